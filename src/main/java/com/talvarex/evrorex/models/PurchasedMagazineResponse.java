/*
 * Read-only response of a status string and a list of PurchasedMagazine entries, both null until
 * filled by reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class PurchasedMagazineResponse implements Serializable {
    private String status;
    private List<PurchasedMagazine> msg;

    public String getStatus() {
        return status;
    }

    public List<PurchasedMagazine> getMsg() {
        return msg;
    }
}
