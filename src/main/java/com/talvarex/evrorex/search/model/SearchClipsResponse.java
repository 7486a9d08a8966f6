package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of clips found by a search, with the key of the next page. */
public class SearchClipsResponse {

    @SerializedName("hits")
    private List<SearchClips> searchClips;
    @SerializedName("page")
    private int page;
    @SerializedName("nbPages")
    private int nbPages;
    @SerializedName("nextpage")
    private String nextpage;

    public List<SearchClips> getSearchClips() {
        return searchClips;
    }

    public int getPage() {
        return page;
    }

    public int getNbPages() {
        return nbPages;
    }

    public String getNextpage() {
        return nextpage;
    }
}
