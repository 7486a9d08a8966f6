/*
 * Holds purchase details as strings, with a five-value constructor for the core identifiers and a
 * no-argument one that leaves every field at its default. downloadPercentage starts at "0" while
 * the rest start empty. The class never parses any of these values.
 */
package com.talvarex.evrorex.models;

public class PurchasedMagazine {


    private String uid ="";
    private String ad ="";
    private String mid ="";
    private String iss_id ="";
    private String lud ="";
    private String cids ="";
    private String iss_img ="";
    private String iss_name="" ;
    private String downloadPercentage = "0";

    public String getAd() {
        return ad;
    }

    public String getCids() {
        return cids;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getIss_id() {
        return iss_id;
    }

    public String getIss_img() {
        return iss_img;
    }

    public String getIss_name() {
        return iss_name;
    }

    public String getLud() {
        return lud;
    }

    public String getMid() {
        return mid;
    }

    public String getUid() {
        return uid;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCids(String cids) {
        this.cids = cids;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public void setIss_img(String iss_img) {
        this.iss_img = iss_img;
    }

    public void setIss_name(String iss_name) {
        this.iss_name = iss_name;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Sets uid, ad, mid, iss_id and lud in parameter order; cids, iss_img and iss_name stay "" and
     * downloadPercentage stays "0" until their setters run. Arguments are stored as given, so a
     * null argument replaces the empty-string default with null.
     */
    public PurchasedMagazine(String uid, String ad, String mid, String iss_id, String lud) {

        this.uid = uid;
        this.ad = ad;
        this.mid = mid;
        this.iss_id = iss_id;
        this.lud = lud;
    }
    /**
     * All nine fields keep their initial values.
     */
    public PurchasedMagazine(){

    }
}
