package com.talvarex.evrorex.models;

import java.io.Serializable;

/** One ad page view reported to the ad tracker: the interactive shown, the session and the count. */
public class AdvertisementCampignTrack implements Serializable {
    private Interactive interactive;
    private String session;
    private String count;

    public Interactive getInteractive() {
        return interactive;
    }

    public void setInteractive(Interactive interactive) {
        this.interactive = interactive;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
