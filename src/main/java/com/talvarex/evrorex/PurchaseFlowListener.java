package com.talvarex.evrorex;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Map;

/**
 * The reader screen's side of a gold purchase started from a story: the offer tapped, the store's
 * products and purchases, and the payment outcome for analytics.
 */
public interface PurchaseFlowListener {

    void onSubscribeClick();

    void onPaymentClick(int type, String first, String second, String third);

    void onSkuDetailsLoaded(Map<String, ProductDetails> skuMap, Map<String, ProductDetails> inAppMap);

    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);

    void onPurchaseCompleted(Purchase purchase);

    void onBillingServiceDisconnected();

    void onBillingError(int code);

    void onPaymentSuccess(int type, String first, String second, String third);

    void onPaymentFailed(int type, String first, String second, String third);

    void onPaymentPending(int type, String first, String second, String third);

    void onPaymentCancelled(int type, String first, String second, String third);

    void onPaymentStatusChanged(int type, String first, String second, String third, String fourth, boolean status);
}
