package com.talvarex.evrorex.search.model.discoverpages;

import com.google.gson.annotations.SerializedName;

/** A page of an issue that matches a search, with the matching text. */
public class Page {

    @SerializedName("page")
    private int page;
    @SerializedName("highLight")
    private String highLight;

    public int getPage() {
        return page;
    }

    public String getHighLight() {
        return highLight;
    }
}
