/*
 * Keeps a magazine entry in short fields mid, mn, mg, ar, lang, an_lii, an_lmi and objectID,
 * alongside image path, gold flag, issue and name fields, every one a String that starts as null.
 * mid, mn, mg, an_lii, an_lmi and objectID have getter and setter pairs, ar and lang have getters
 * only, and the fields from new_imgPath through editionName are filled through setters.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

/** A magazine as the lists show it: id, name, gold flag and latest issue. */
public class Magazines implements Serializable {
    /**
     * mid and objectID are separate fields with separate setters, so setting one leaves the other
     * unchanged.
     */
    private String mid;
    private String mn;
    private String mg;
    private String ar;
    private String lang;
    private String an_lii;
    private String an_lmi;
    private String objectID;
    private String new_imgPath;
    private String isGold;
    /**
     * issueId, issueImage and issueName are each set on their own; nothing here ties them to
     * an_lii or an_lmi, so keeping them consistent is up to the caller.
     */
    private String issueId;
    private String issueImage;
    private String issueName;
    private String magName;
    private String editionName;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getMg() {
        return mg;
    }

    public void setMg(String mg) {
        this.mg = mg;
    }

    public String getAr() {
        return ar;
    }

    public String getLang() {
        return lang;
    }

    public String getAn_lii() {
        return an_lii;
    }

    public void setAn_lii(String an_lii) {
        this.an_lii = an_lii;
    }

    public String getAn_lmi() {
        return an_lmi;
    }

    public void setAn_lmi(String an_lmi) {
        this.an_lmi = an_lmi;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public void setNew_imgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setIssueImage(String issueImage) {
        this.issueImage = issueImage;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }
}
