package com.talvarex.evrorex.search.model.discoverpages;

import com.google.gson.annotations.SerializedName;

/** The magazine of an issue found by a page search. */
public class MagDetails {

    @SerializedName("magId")
    private int magId;
    @SerializedName("magName")
    private String magName;
    @SerializedName("isGold")
    private boolean isGold;

    public int getMagId() {
        return magId;
    }

    public String getMagName() {
        return magName;
    }

    public boolean isGold() {
        return isGold;
    }
}
