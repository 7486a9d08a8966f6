/*
 * Plain holder for seven independent price-display strings, all null until set. No value is
 * derived from another, so setting displayPrice leaves priceInUsd and currencySymbol unchanged.
 */
package com.talvarex.evrorex.models;

public class DisplayGoldPrice {

    private String identifier;
    private String title;
    private String currencyCode;
    private String displayPrice;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getFreeTrial() {
        return freeTrial;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the stored text as it was set; nothing here converts currencies.
     */
    public String getPriceInUsd() {
        return priceInUsd;
    }

    public String getTitle() {
        return title;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setFreeTrial(String freeTrial) {
        this.freeTrial = freeTrial;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPriceInUsd(String priceInUsd) {
        this.priceInUsd = priceInUsd;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DisplayGoldPrice() {
    }

    /**
     * These three fields are ordinary instance fields even though they are declared after the
     * methods. Their position in the class body changes neither their null default nor the
     * getters' access to them.
     */
    private String currencySymbol;
    private String freeTrial;
    private String priceInUsd;

}
