/*
 * Write-only: code fills an instance through the setters, and Gson turns it into JSON under the
 * short keys below. There are no getters, so the values leave the object only through
 * serialization.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

/** A search click sent to the search log: event, type and value, query, user, country, platform. */
public class MagLog {

    /**
     * Any field whose setter is never called stays null, and Gson's default settings leave null
     * fields out of the JSON, so that key is simply absent.
     */
    @SerializedName("event")
    private String event;
    @SerializedName("value")
    private String value;
    @SerializedName("type")
    private String type;
    @SerializedName("mn")
    private String mn;
    @SerializedName("ad")
    private String ad;
    @SerializedName("ct")
    private String ct;
    @SerializedName("pt")
    private String pt;
    @SerializedName("q")
    private String q;
    @SerializedName("ctp")
    private String ctp;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }
}
