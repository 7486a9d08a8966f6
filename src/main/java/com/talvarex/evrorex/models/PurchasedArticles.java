/*
 * Holds five strings, artid, mid, issid, arturl and pf, each starting empty, with a getter and
 * setter for each and no other logic.
 */
package com.talvarex.evrorex.models;

public class PurchasedArticles {
    /**
     * The empty-string defaults mean a field that was never set reads back as "" rather than null.
     */
    private String artid ="" ;
    private String mid ="" ;
    private String issid="" ;
    private String arturl="" ;
    private String pf="" ;

    public String getArtid() {
        return artid;
    }

    public String getArturl() {
        return arturl;
    }

    public String getIssid() {
        return issid;
    }

    public String getMid() {
        return mid;
    }

    public String getPf() {
        return pf;
    }
    public void setArtid(String artid) {
        this.artid = artid;
    }
    public void setArturl(String arturl) {
        this.arturl = arturl;
    }
    public void setIssid(String issid) {
        this.issid = issid;
    }
    public void setMid(String mid) {
        this.mid = mid;
    }
    public void setPf(String pf) {
        this.pf = pf;
    }
}
