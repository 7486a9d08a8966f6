/*
 * Serializable bag of display strings for a popup: prices, an offer deadline, a description and an
 * expiredDialog marker. Every field starts non-null, so a fresh instance can be shown without null
 * checks. The setters still accept null and store it as given. toString lists each field in
 * declaration order for logging.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GoldClaimedPopupModel implements Serializable {

    private String oneMonthPrice = "";
    private String offerPrice="";
    private String offerTillValid = "";
    /**
     * description defaults to a single space rather than an empty string, unlike the price and
     * date fields.
     */
    private String description = " ";
    private String savePrice = "";
    private String originalPrice = "";
    /**
     * expiredDialog starts as the string "-1" rather than empty, so an instance whose value was
     * never set can be told apart from one set to an empty string.
     */
    private String expiredDialog = "-1";

    public String getDescription() {
        return description;
    }

    public String getExpiredDialog() {
        return expiredDialog;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getOfferTillValid() {
        return offerTillValid;
    }

    public String getOneMonthPrice() {
        return oneMonthPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getSavePrice() {
        return savePrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiredDialog(String expiredDialog) {
        this.expiredDialog = expiredDialog;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public void setOfferTillValid(String offerTillValid) {
        this.offerTillValid = offerTillValid;
    }

    public void setOneMonthPrice(String oneMonthPrice) {
        this.oneMonthPrice = oneMonthPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setSavePrice(String savePrice) {
        this.savePrice = savePrice;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes except expiredDialog, which is printed bare; a
        // default instance ends with expiredDialog=-1.
        return "GoldClaimedPopupModel{" +
                "oneMonthPrice='" + oneMonthPrice + '\'' +
                ", offerPrice='" + offerPrice + '\'' +
                ", offerTillValid='" + offerTillValid + '\'' +
                ", description='" + description + '\'' +
                ", savePrice='" + savePrice + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", expiredDialog=" + expiredDialog +
                '}';
    }
}
