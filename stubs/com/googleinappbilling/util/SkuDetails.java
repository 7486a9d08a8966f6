package com.googleinappbilling.util;

/**
 * Part of the stand-in for the legacy in-app billing helper (see IabHelper): one product's listing as
 * the store reports it, its formatted price and its price in micro-units of the currency.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final String mPriceMicro;

    public SkuDetails(String sku, String price, String priceMicro) {
        mSku = sku;
        mPrice = price;
        mPriceMicro = priceMicro;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getmPriceMicro() {
        return mPriceMicro;
    }
}
