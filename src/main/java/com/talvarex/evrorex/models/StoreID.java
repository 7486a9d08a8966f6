/*
 * Read-only pair of store_id and country_code strings, null until filled by reflection or
 * deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class StoreID implements Serializable {
    private String store_id;
    private String country_code;

    public String getStore_id() {
        return store_id;
    }

    public String getCountry_code() {
        return country_code;
    }
}
