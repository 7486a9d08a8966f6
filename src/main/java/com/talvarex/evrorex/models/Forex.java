package com.talvarex.evrorex.models;

import java.io.Serializable;

/** A currency rate: rate converts a USD price, dcr is the display conversion rate. */
public class Forex implements Serializable {
    private String currencyCode;
    private String rate;
    private String dcr;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRate() {
        return rate;
    }

    public String getDcr() {
        return dcr;
    }
}
