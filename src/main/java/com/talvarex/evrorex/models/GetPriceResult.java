/*
 * Carries the outcome of a price lookup: the per-issue prices, plus range and special-issue fields
 * matching those of GetPriceFromIdentifier, so an answer can be paired with the slice it covers.
 * The issue lists, gold-user flag, forex price, metadata, user details and gold status have
 * getters only, so within this class only the prices, the range and the special-issue flag can
 * change after the object exists.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The prices found for a GetPriceFromIdentifier request, with the part of the list they belong to. */
public class GetPriceResult implements Serializable {
    /**
     * The one typed list here, holding SingleIssuePrice; issues and specialIssueList are raw
     * lists, so their element types are fixed only by whoever fills them.
     */
    private ArrayList<SingleIssuePrice> priceArrayList;
    private ArrayList issues;
    private ArrayList specialIssueList;
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;
    private boolean geoBasedGoldUser;
    private ForexPrice forexPrice;
    private GetMagazineData metaData;
    private UserDetails userDetails;
    private String goldStatus;

    public ArrayList<SingleIssuePrice> getPriceArrayList() {
        return priceArrayList;
    }

    public void setPriceArrayList(ArrayList<SingleIssuePrice> priceArrayList) {
        this.priceArrayList = priceArrayList;
    }

    public ArrayList getIssues() {
        return issues;
    }

    public ArrayList getSpecialIssueList() {
        return specialIssueList;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }

    public boolean isGeoBasedGoldUser() {
        return geoBasedGoldUser;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public GetMagazineData getMetaData() {
        return metaData;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public String getGoldStatus() {
        return goldStatus;
    }
}
