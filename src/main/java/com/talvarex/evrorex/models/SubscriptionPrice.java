/*
 * Holds a magazine's price summary and, for each of four plan lengths (one, three and six months,
 * one year), an ident, sub and type string. The summary fields have setters and can be adjusted
 * after loading. The per-plan strings and numOfIss have no setters, so they arrive only by
 * reflection or deserialization. Prices, percentages and issue counts are all text, so any
 * arithmetic must parse them.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

/** A magazine's subscription plans and the prices shown for them. */
public class SubscriptionPrice implements Serializable {
    /**
     * These summary strings have no format enforced here, so a caller that compares or formats
     * them must parse them and handle non-numeric or null text.
     */
    private String subscriptionPrice;
    private String subscriptionDuration;
    private String subscriptionNoOfIssue;
    private String localPrice;
    private String usdSubPrice;
    private String pricePerIssue;
    private String priceRident;
    private String savePercentage;
    /**
     * Stays null until filled. The list may hold several NumOfIss entries, and nothing here picks
     * one.
     */
    private List<NumOfIss> numOfIss;
    /**
     * Each plan length has three strings, read through its three getters. For example, the
     * one-month plan is onemonthident, onemonthsub and onemonthtype, and none can be changed after
     * loading.
     */
    private String onemonthident;
    private String onemonthsub;
    private String onemonthtype;
    private String threemonthident;
    private String threemonthsub;
    private String threemonthtype;
    private String sixmonthident;
    private String sixmonthsub;
    private String sixmonthtype;
    private String oneyearident;
    private String oneyearsub;
    private String oneyeartype;
    private String freeTrialAvailable;
    /**
     * A primitive, so it reads false until set or filled.
     */
    private boolean paymentThroughGoogle;

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public String getSubscriptionDuration() {
        return subscriptionDuration;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }

    public String getSubscriptionNoOfIssue() {
        return subscriptionNoOfIssue;
    }

    public void setSubscriptionNoOfIssue(String subscriptionNoOfIssue) {
        this.subscriptionNoOfIssue = subscriptionNoOfIssue;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public String getUsdSubPrice() {
        return usdSubPrice;
    }

    public void setUsdSubPrice(String usdSubPrice) {
        this.usdSubPrice = usdSubPrice;
    }

    public String getPricePerIssue() {
        return pricePerIssue;
    }

    public void setPricePerIssue(String pricePerIssue) {
        this.pricePerIssue = pricePerIssue;
    }

    public String getPriceRident() {
        return priceRident;
    }

    public void setPriceRident(String priceRident) {
        this.priceRident = priceRident;
    }

    public String getSavePercentage() {
        return savePercentage;
    }

    public void setSavePercentage(String savePercentage) {
        this.savePercentage = savePercentage;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here.
     */
    public List<NumOfIss> getNumOfIss() {
        return numOfIss;
    }

    public String getOnemonthident() {
        return onemonthident;
    }

    public String getOnemonthsub() {
        return onemonthsub;
    }

    public String getOnemonthtype() {
        return onemonthtype;
    }

    public String getThreemonthident() {
        return threemonthident;
    }

    public String getThreemonthsub() {
        return threemonthsub;
    }

    public String getThreemonthtype() {
        return threemonthtype;
    }

    public String getSixmonthident() {
        return sixmonthident;
    }

    public String getSixmonthsub() {
        return sixmonthsub;
    }

    public String getSixmonthtype() {
        return sixmonthtype;
    }

    public String getOneyearident() {
        return oneyearident;
    }

    public String getOneyearsub() {
        return oneyearsub;
    }

    public String getOneyeartype() {
        return oneyeartype;
    }

    /**
     * Despite the is prefix, this returns the raw string, not a boolean. Callers must compare the
     * text and expect null when it is absent.
     */
    public String isFreeTrialAvailable() {
        return freeTrialAvailable;
    }

    public void setFreeTrialAvailable(String freeTrialAvailable) {
        this.freeTrialAvailable = freeTrialAvailable;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    /** The number of issues each plan length brings. */
    public static class NumOfIss implements Serializable {
        /**
         * Issue counts per plan length, one string for each of the four lengths. The class is
         * static, so it serializes without an outer SubscriptionPrice.
         */
        private String one_month;
        private String three_month;
        private String six_month;
        private String one_year;

        public String getOne_month() {
            return one_month;
        }

        public String getThree_month() {
            return three_month;
        }

        public String getSix_month() {
            return six_month;
        }

        public String getOne_year() {
            return one_year;
        }
    }
}
