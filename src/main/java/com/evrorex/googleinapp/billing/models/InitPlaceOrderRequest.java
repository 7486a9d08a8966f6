/*
 * Collects everything the place-order call needs before a store purchase: who is buying (the user,
 * account and Google ids), what is bought (the SKU, type, duration, and magazine and issue ids),
 * the price (currency and amount), attribution (the referrer, campaign and A/B test values), and
 * the Device block. It is a mutable Serializable bean that a caller fills through its setters and
 * then sends. Every field except upgrade is a String or a Device and starts out null.
 */
package com.evrorex.googleinapp.billing.models;

import java.io.Serializable;

/**
 * Gson model: the body of the place-order call that opens an order before a store purchase.
 */
public class InitPlaceOrderRequest implements Serializable {

    /**
     * The top-level deviceId is a separate field from the deviceId inside the Device block, so
     * setting one does not set the other.
     */
    private String deviceId;
    private String sku;
    private String userId;
    private String userUniqueId;
    private String type;
    private String app;
    private String duration;
    private String abtesting;
    private String referrer;
    private String referrerId;
    private String googleId;
    private String paymentOption;
    private String packageName;
    /**
     * The timestamp, currency and amount are held as strings, so the caller decides their format,
     * for example "4.99" in place of a number.
     */
    private String timeStamp;
    private String currency;
    private String amount;
    /**
     * The nested Device object prints through its own toString in this class's toString.
     */
    private Device device;
    private String token;
    /**
     * This is the only snake_case field, and its accessors are named getCampaign_id and
     * setCampaign_id to match.
     */
    private String campaign_id;
    /**
     * Upgrade is a primitive, so a request that never calls setUpgrade carries false, not null.
     */
    private boolean upgrade;
    private String magId;
    private String issueId;
    private String accountId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserUniqueId() {
        return userUniqueId;
    }

    public void setUserUniqueId(String userUniqueId) {
        this.userUniqueId = userUniqueId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAbtesting() {
        return abtesting;
    }

    public void setAbtesting(String abtesting) {
        this.abtesting = abtesting;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrerId() {
        return referrerId;
    }

    public void setReferrerId(String referrerId) {
        this.referrerId = referrerId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the token and the nested device. Null
        // fields appear as "null".
        return "InitPlaceOrderRequest{deviceId=" + deviceId + ", sku=" + sku + ", userId=" + userId + ", userUniqueId=" + userUniqueId + ", type=" + type + ", app=" + app + ", duration=" + duration + ", abtesting=" + abtesting + ", referrer=" + referrer + ", referrerId=" + referrerId + ", googleId=" + googleId + ", paymentOption=" + paymentOption + ", packageName=" + packageName + ", timeStamp=" + timeStamp + ", currency=" + currency + ", amount=" + amount + ", device=" + device + ", token=" + token + ", campaign_id=" + campaign_id + ", upgrade=" + upgrade + ", magId=" + magId + ", issueId=" + issueId + ", accountId=" + accountId + "}";
    }
}
