/*
 * Gson fills these fields from a search response by the key in each SerializedName, and code reads
 * them only through getters.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of article search results. */
public class ArticleResponse {

    /**
     * Stays null, not an empty list, when the response has no hits key.
     */
    @SerializedName("hits")
    private List<ArticleHit> hits;
    @SerializedName("nbHits")
    private int nbHits;
    @SerializedName("page")
    private int page;
    @SerializedName("nbPages")
    private int nbPages;

    public List<ArticleHit> getHits() {
        return hits;
    }

    public int getNbHits() {
        return nbHits;
    }

    public int getPage() {
        return page;
    }

    public int getNbPages() {
        return nbPages;
    }
}
