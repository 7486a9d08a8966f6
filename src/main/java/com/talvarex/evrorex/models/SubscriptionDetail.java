package com.talvarex.evrorex.models;

import java.io.Serializable;

public class SubscriptionDetail implements Serializable {
    private String dur;
    private String androidMagFreeTrial;

    public String getDur() {
        return dur;
    }

    public String getAndroidMagFreeTrial() {
        return androidMagFreeTrial;
    }
}
