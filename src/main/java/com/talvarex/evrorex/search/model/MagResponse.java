/*
 * Gson fills the magazine hits and the page counters from a search response. Page and nbPages read
 * as 0 when their keys are missing.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of magazine search results. */
public class MagResponse {

    @SerializedName("hits")
    private List<MagHit> hits;
    @SerializedName("page")
    private int page;
    @SerializedName("nbPages")
    private int nbPages;

    public List<MagHit> getHits() {
        return hits;
    }

    public int getPage() {
        return page;
    }

    public int getNbPages() {
        return nbPages;
    }
}
