/*
 * Holds one bookmark record as a set of String fields, each defaulting to an empty string, so
 * getters return "" rather than null until something else is stored. Values come in either through
 * the individual setters or through the twelve-argument constructor, which fills every field
 * except ad.
 */
package com.talvarex.evrorex.models;

public class Bookmarks {

    /**
     * Id is capitalized, so setId and the constructor assign it without a this qualifier.
     */
    private String  uid="", bp="", it="", Id="", tit="", mid="", ft="", pi="", bd="", iss_id="", bt="", pr="",ad="";

    /**
     * Leaves every field at its "" default.
     */
    public Bookmarks() {
    }

    public String getAd() {
        return ad;
    }

    public String getBd() {
        return bd;
    }

    public String getBp() {
        return bp;
    }

    public String getBt() {
        return bt;
    }

    public String getFt() {
        return ft;
    }

    public String getId() {
        return Id;
    }

    public String getIss_id() {
        return iss_id;
    }

    public String getIt() {
        return it;
    }

    public String getMid() {
        return mid;
    }

    public String getPi() {
        return pi;
    }

    public String getPr() {
        return pr;
    }

    public String getTit() {
        return tit;
    }

    public String getUid() {
        return uid;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Arguments are positional Strings in the order uid, bp, it, id, tit, mid, ft, pi, bd, iss_id,
     * bt, pr, so a swapped pair still compiles. Passing null stores null and replaces the ""
     * default. ad is not a parameter and stays "" unless setAd is called.
     */
    public Bookmarks(String uid, String bp, String it, String id, String tit, String mid, String ft, String pi, String bd, String iss_id, String bt, String pr) {
        this.uid = uid;
        this.bp = bp;
        this.it = it;
        Id = id;
        this.tit = tit;
        this.mid = mid;
        this.ft = ft;
        this.pi = pi;
        this.bd = bd;
        this.iss_id = iss_id;
        this.bt = bt;
        this.pr = pr;
    }
}
