/*
 * Gson maps a magazine record onto these fields by key. The setters for id, name and languages let
 * other code fill an instance by hand, while the remaining fields can be set only by parsing.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A magazine found by search; the recent-search list builds one from the id and name alone. */
public class MagHit {

    @SerializedName("objectID")
    private String objectID;
    @SerializedName("magName")
    private String magName;
    /**
     * A primitive int, so a record without isGold reads as 0 here.
     */
    @SerializedName("isGold")
    private int isGold;
    @SerializedName("new_imgPath")
    private String new_imgPath;
    @SerializedName("lang")
    private List<String> lang;
    /**
     * Kept as Integer rather than int, so a missing or null AgeRat stays null instead of becoming
     * 0; unboxing it without a check would throw.
     */
    @SerializedName("AgeRat")
    private Integer ageRat;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public int getIsGold() {
        return isGold;
    }

    public String getNew_imgPath() {
        return new_imgPath;
    }

    public List<String> getLang() {
        return lang;
    }

    public void setLang(List<String> lang) {
        this.lang = lang;
    }

    public Integer getAgeRat() {
        return ageRat;
    }
}
