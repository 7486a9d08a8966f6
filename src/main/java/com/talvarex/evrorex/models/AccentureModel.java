package com.talvarex.evrorex.models;

import java.io.Serializable;

/** The partner login check's answer: the user id and token on success, a title and message on failure. */
public class AccentureModel implements Serializable {
    private String userId;
    private String expires;
    private String refresh_token;
    private String failuretitle;
    private String failuremessage;

    public String getUserId() {
        return userId;
    }

    public String getExpires() {
        return expires;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getFailuretitle() {
        return failuretitle;
    }

    public String getFailuremessage() {
        return failuremessage;
    }
}
