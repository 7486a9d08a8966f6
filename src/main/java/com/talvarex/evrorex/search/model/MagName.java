package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The highlighted magazine name of a hit. */
public class MagName implements Serializable {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
