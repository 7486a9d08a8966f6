/*
 * Read-only set of four price strings: one month, one year, personal and family. None has a
 * setter, so all stay null unless filled by reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class SubscriptionPricesAndIdentifiers implements Serializable {
    private String oneMonthPrice;
    private String oneYearPrice;
    private String personalPrice;
    private String familyPrice;

    public String getOneMonthPrice() {
        return oneMonthPrice;
    }

    public String getOneYearPrice() {
        return oneYearPrice;
    }

    public String getPersonalPrice() {
        return personalPrice;
    }

    public String getFamilyPrice() {
        return familyPrice;
    }
}
