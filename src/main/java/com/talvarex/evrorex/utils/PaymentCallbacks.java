package com.talvarex.evrorex.utils;

/**
 * A screen that sells plans: the purchase the user asked for, by kind, with the payment option
 * (1 the store subscription, 2 to 4 the web payment's card, net banking and wallet), the product
 * identifier, the e-mail and the magazine id; and a payment the user cancelled.
 */
public interface PaymentCallbacks {

    void onGoldPurchaseRequested(int plan, String identifier, String email, String magId);

    void onIssuePurchaseRequested(int plan, String identifier, String email, String magId);

    void onPlanPurchaseRequested(int plan, String identifier, String email, String magId, String price, boolean isSubscription);

    void onMagazinePurchaseRequested(int plan, String identifier, String email, String magId);

    void onSubscriptionPurchaseRequested(int plan, String identifier, String email, String magId);

    void onLitePurchaseRequested(int plan, String identifier, String email, String magId);

    void onPaymentCancelled();
}
