/*
 * dur is a primitive that defaults to 0. androidMagFreeTrial is an Integer that stays null when
 * absent, so unboxing it unchecked throws.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class SubscriptionDetail implements Serializable {
    private int dur;
    private Integer androidMagFreeTrial;

    public int getDur() {
        return dur;
    }

    public Integer getAndroidMagFreeTrial() {
        return androidMagFreeTrial;
    }
}
