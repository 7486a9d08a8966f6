/*
 * Holds four strings, forexPrice, forexDcr, currencyCodes and currencySymbol, each with a getter
 * and a setter. An instance can be Java-serialized or passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must use the same field order, and CREATOR
 * rebuilds instances from a parcel.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ForexPrice implements Serializable, Parcelable {
    private String forexPrice;
    private String forexDcr;
    private String currencyCodes;
    private String currencySymbol;

    /**
     * The no-argument constructor leaves all four fields null until the setters run.
     */
    public ForexPrice() {
    }

    /**
     * Reads forexPrice, forexDcr, currencyCodes and currencySymbol in the order writeToParcel
     * writes them. A new field must go at the same position in both methods, or later values shift
     * into the wrong fields.
     */
    protected ForexPrice(Parcel in) {
        forexPrice = in.readString();
        forexDcr = in.readString();
        currencyCodes = in.readString();
        currencySymbol = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(forexPrice);
        dest.writeString(forexDcr);
        dest.writeString(currencyCodes);
        dest.writeString(currencySymbol);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors, since only strings are written.
        return 0;
    }

    public static final Creator<ForexPrice> CREATOR = new Creator<ForexPrice>() {
        @Override
        public ForexPrice createFromParcel(Parcel in) {
            return new ForexPrice(in);
        }

        @Override
        public ForexPrice[] newArray(int size) {
            return new ForexPrice[size];
        }
    };

    public String getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(String forexPrice) {
        this.forexPrice = forexPrice;
    }

    public String getForexDcr() {
        return forexDcr;
    }

    public void setForexDcr(String forexDcr) {
        this.forexDcr = forexDcr;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }

    public void setCurrencyCodes(String currencyCodes) {
        this.currencyCodes = currencyCodes;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
