/*
 * Gathers what an issue list needs into one mutable holder: regular and special issues with their
 * price lists, purchase and subscription id lists, downloads in progress, magazine metadata, forex
 * price, user details, and gold, favourite and library state. Most fields have a getter and a
 * setter, so the holder can be filled step by step. sharingProperty, goldMessage, libraryId,
 * geoBasedGoldUser, singleIssuePurchase and the start and end positions have getters only, so no
 * method here changes them.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

/** What an issue list shows for one magazine: its issues, prices, purchases, gold access and downloads. */
public class IssueDetailsHolder implements Serializable {
    /**
     * Typed as Issues, while the price and special-issue lists are raw ArrayLists, so nothing here
     * constrains what those hold.
     */
    private ArrayList<Issues> issueList;
    private ArrayList issuePriceList;
    private ArrayList specialIssueList;
    private ArrayList specialIssuePriceList;
    // a list that a loader leaves unset (a guest's purchases, the special issues' subscriptions) is empty: the adapters add it whole
    private ArrayList<String> singleIssuePurchasedList = new ArrayList<>();
    private ArrayList<String> subscribedIssueListArray = new ArrayList<>();
    /**
     * Unlike the two lists above it has no initializer, so it is null until
     * setDownloadingArrayList runs, and readers must allow for that.
     */
    private ArrayList<String> downloadingArrayList;
    /**
     * A separate field from singleIssuePurchasedList: it has no setter and no initializer, and no
     * method of this class assigns it.
     */
    private ArrayList<String> singleIssuePurchase;
    private GetMagazineData metaData;
    private ForexPrice forexPrice;
    private UserDetails userDetails;
    private SharingProperty sharingProperty;
    private String goldStatus;
    private String goldType;
    private String goldMessage;
    /**
     * Defaults to 0 until setExpiryDate is called; this class stores the long exactly as given and
     * applies no unit conversion.
     */
    private long expiryDate;
    private String libraryId;
    /**
     * Defaults to false, and is read through isFavourite and written through setIsFavourite.
     */
    private boolean isFavourite;
    private boolean geoBasedGoldUser;
    /**
     * Defaults to false, so the special-issue view-all entry stays off unless
     * setHasToShowSpecialIssueViewAll(true) is called.
     */
    private boolean hasToShowSpecialIssueViewAll;
    /**
     * Both positions default to 0, and since they have getters only, no method here moves them
     * from what they were given.
     */
    private int startPosition;
    private int endPosition;

    public ArrayList<Issues> getIssueList() {
        return issueList;
    }

    public void setIssueList(ArrayList<Issues> issueList) {
        this.issueList = issueList;
    }

    public ArrayList getIssuePriceList() {
        return issuePriceList;
    }

    public void setIssuePriceList(ArrayList issuePriceList) {
        this.issuePriceList = issuePriceList;
    }

    public ArrayList getSpecialIssueList() {
        return specialIssueList;
    }

    public void setSpecialIssueList(ArrayList specialIssueList) {
        this.specialIssueList = specialIssueList;
    }

    public ArrayList getSpecialIssuePriceList() {
        return specialIssuePriceList;
    }

    public void setSpecialIssuePriceList(ArrayList specialIssuePriceList) {
        this.specialIssuePriceList = specialIssuePriceList;
    }

    public ArrayList<String> getSingleIssuePurchasedList() {
        return singleIssuePurchasedList;
    }

    /**
     * Replaces the list reference outright, so passing null discards the empty list the field
     * starts with.
     */
    public void setSingleIssuePurchasedList(ArrayList<String> singleIssuePurchasedList) {
        this.singleIssuePurchasedList = singleIssuePurchasedList;
    }

    public ArrayList<String> getSubscribedIssueListArray() {
        return subscribedIssueListArray;
    }

    public void setSubscribedIssueListArray(ArrayList<String> subscribedIssueListArray) {
        this.subscribedIssueListArray = subscribedIssueListArray;
    }

    public ArrayList<String> getDownloadingArrayList() {
        return downloadingArrayList;
    }

    public void setDownloadingArrayList(ArrayList<String> downloadingArrayList) {
        this.downloadingArrayList = downloadingArrayList;
    }

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public GetMagazineData getMetaData() {
        return metaData;
    }

    public void setMetaData(GetMagazineData metaData) {
        this.metaData = metaData;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public SharingProperty getSharingProperty() {
        return sharingProperty;
    }

    public String getGoldStatus() {
        return goldStatus;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }

    public String getGoldType() {
        return goldType;
    }

    public void setGoldType(String goldType) {
        this.goldType = goldType;
    }

    public String getGoldMessage() {
        return goldMessage;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isGeoBasedGoldUser() {
        return geoBasedGoldUser;
    }

    public boolean isHasToShowSpecialIssueViewAll() {
        return hasToShowSpecialIssueViewAll;
    }

    public void setHasToShowSpecialIssueViewAll(boolean hasToShowSpecialIssueViewAll) {
        this.hasToShowSpecialIssueViewAll = hasToShowSpecialIssueViewAll;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }
}
