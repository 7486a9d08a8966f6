/*
 * Gson model for the _highlightResult object of a search hit, holding only its magName entry. It
 * is Serializable because ArticleHit, itself Serializable, holds one in a field.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HighlightResult implements Serializable{
    @SerializedName("magName")
    @Expose
    private MagName magName;


    public MagName getMagName() {
        return magName;
    }

    public void setMagName(MagName magName) {
        this.magName = magName;
    }


}
