/*
 * Wraps a list of TrendingClips hits. hits stays null until it is set, and toString prints it
 * through the list's own toString.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;

public class TrendingClipsResponse {

    private ArrayList<TrendingClips> hits;

    public ArrayList<TrendingClips> getHits() {
        return hits;
    }

    public void setHits(ArrayList<TrendingClips> hits) {
        this.hits = hits;
    }

    @Override
    public String toString() {
        return "TrendingClipsResponse{" +
                "hits=" + hits +
                '}';
    }
}
