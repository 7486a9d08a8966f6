package com.talvarex.evrorex.search.model.discoverpages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of issues whose pages match a search, with the total number of matching issues. */
public class DiscoverResponse {

    @SerializedName("hits")
    private List<Hit> hits;
    @SerializedName("total")
    private int total;
    @SerializedName("page")
    private int page;
    @SerializedName("nbPages")
    private int nbPages;

    public List<Hit> getHits() {
        return hits;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getNbPages() {
        return nbPages;
    }
}
