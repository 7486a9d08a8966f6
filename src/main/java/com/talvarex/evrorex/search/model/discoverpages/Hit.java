/*
 * Gson model for one search hit in the discover-pages results: the annotated fields are filled
 * from the JSON keys named in @SerializedName, and each nested issue, magazine and page object is
 * parsed by its own model class. clickedPage has neither annotation and holds a page number that
 * the app sets itself; when Gson is built to take only @Expose fields, it stays out of the JSON.
 */
package com.talvarex.evrorex.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Hit {

    @SerializedName("fIn")
    @Expose
    private int fIn;
    @SerializedName("issue")
    @Expose
    private Issue issue;
    /**
     * The JSON key has a leading underscore, so only the annotation links "_score" to this field.
     */
    @SerializedName("_score")
    @Expose
    private double score;
    @SerializedName("magDetails")
    @Expose
    private MagDetails magDetails;
    @SerializedName("pages")
    @Expose
    private List<Page> pages = null;

    /**
     * Not part of the JSON mapping; holds whichever page the user picked from this hit, and it
     * defaults to 0 until setClickedPage is called.
     */
    private int clickedPage;

    public int getClickedPage() {
        return clickedPage;
    }

    public void setClickedPage(int clickedPage) {
        this.clickedPage = clickedPage;
    }

    public int getFIn() {
        return fIn;
    }

    public void setFIn(int fIn) {
        this.fIn = fIn;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public MagDetails getMagDetails() {
        return magDetails;
    }

    public void setMagDetails(MagDetails magDetails) {
        this.magDetails = magDetails;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
