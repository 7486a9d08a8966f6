/*
 * Pairs a list of Articles with a list of PdfClips. Both start as empty lists, and the getters
 * hand back the live lists, so a caller that adds to them changes this object.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;

public class PdfHighlights {

    public ArrayList<Articles> Articles = new ArrayList<>();
    public ArrayList<PdfClips> clips = new ArrayList<>();

    public ArrayList<Articles> getArticles() {
        return Articles;
    }

    public ArrayList<PdfClips> getClips() {
        return clips;
    }

    public void setArticles(ArrayList<Articles> articles) {
        Articles = articles;
    }

    public void setClips(ArrayList<PdfClips> clips) {
        this.clips = clips;
    }
}
