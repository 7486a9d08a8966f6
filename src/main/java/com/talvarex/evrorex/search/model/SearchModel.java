/*
 * Setter-only request body: code sets the category and language lists, and Gson writes them as cat
 * and lang. A list that is never set stays null.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The category and language filters of a search. */
public class SearchModel {

    @SerializedName("cat")
    private List<String> cat;
    @SerializedName("lang")
    private List<String> lang;

    public void setCat(List<String> cat) {
        this.cat = cat;
    }

    public void setLang(List<String> lang) {
        this.lang = lang;
    }
}
