/*
 * Holds one purchase's text fields and a subscription flag, and bases equality on magId alone. Two
 * instances with the same magId are equal even when issueId, issName or the other fields differ,
 * so List methods such as contains and indexOf treat them as the same entry.
 */
package com.talvarex.evrorex.models;

public class Purchases {
    private String issueId = "";
    private String magId = "";
    /**
     * Unlike the other strings this one has no initializer, so it stays null until it is set.
     */
    private String magAdddedDate;
    private String imagePath = "";
    private boolean subscription = false;
    private String magName = "";
    private String downloadPercentage = "0";

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIssName() {
        return issName;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getMagAdddedDate() {
        return magAdddedDate;
    }

    public String getMagId() {
        return magId;
    }

    public String getMagName() {
        return magName;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIssName(String issName) {
        this.issName = issName;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setMagAdddedDate(String magAdddedDate) {
        this.magAdddedDate = magAdddedDate;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    /**
     * Declared below the methods but initialized with the other fields when an instance is
     * created, so getIssName returns "" before any set.
     */
    private String issName = "";

    /**
     * The getClass comparison means a subclass instance never equals a plain Purchases. Example:
     * magId "7" with issueId "a" and magId "7" with issueId "b" give true, while magIds "7" and
     * "8" give false.
     */
    @Override
    public boolean equals(Object o) {
        if (this.getClass() == o.getClass()) {
            Purchases purchases = (Purchases) o;
            if (this.magId.equals(purchases.magId)) {
                return true;
            }
        }
        return false;
    }
}
