/*
 * Bundles a UserDetails object, two lists of strings, a status string and a favourite flag into
 * one object. Each getter returns the stored reference itself, so changes made to a returned list
 * show up in this model as well.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;

public class PurchaseNotifyModel {

    /**
     * Object fields start null and isFavourite starts false. A list read before its setter runs is
     * null, not an empty list.
     */
    private UserDetails userDetails;
    private ArrayList<String> subscribedIssueList;
    private ArrayList<String> singleIssuePurchase;
    private String goldStatus;
    private boolean isFavourite;

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public String getGoldStatus() {
        return goldStatus;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }


    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * The setter is named setIsFavourite, while the getter is isFavourite.
     */
    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
