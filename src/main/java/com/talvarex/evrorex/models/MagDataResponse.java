/*
 * Holds one page of results: a status, the current page and total page count as ints, a simtitle
 * string, the MagData hits and a Fact. Only hits has a setter, so a caller can replace the hit
 * list while the paging values stay as they were.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

/** A page of magazines from the search service, with the category facts and paging. */
public class MagDataResponse implements Serializable {
    private String status;
    private int nbPages;
    private int page;
    private String simtitle;
    private List<MagData> hits;
    private Fact fact;

    public String getStatus() {
        return status;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }

    public String getSimtitle() {
        return simtitle;
    }

    public List<MagData> getHits() {
        return hits;
    }

    public void setHits(List<MagData> hits) {
        this.hits = hits;
    }

    public Fact getFact() {
        return fact;
    }
}
