/*
 * Every listener here is called at once on the caller's thread, before the method returns, unlike
 * the real helper, which answers later from the bound billing service or a background thread.
 */
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the helper around Play's legacy in-app billing service, which can't be had here.
 * Setup always reports the billing service unavailable and no purchase goes through, so every
 * purchase path answers unpaid.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(unavailable());
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), new Inventory());
        }
    }

    /**
     * This stub does not check that setup succeeded; the real helper throws IllegalStateException
     * when a purchase starts before setup, while this one only reports billing unavailable.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String itemType,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable(), null);
        }
    }

    /** No purchase flow was started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable());
        }
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        if (listener != null) {
            List<IabResult> results = new ArrayList<>();
            for (int i = 0; i < purchases.size(); i++) {
                results.add(unavailable());
            }
            listener.onConsumeMultiFinished(purchases, results);
        }
    }

    /** Setup never succeeds, so no product listing was fetched. */
    public SkuDetails getSKUDetails(String sku, boolean isSubscription) {
        return null;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }
}
