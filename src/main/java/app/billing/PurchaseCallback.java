/*
 * Receives purchase outcomes from BillingLifecycle: whole results for error codes or missing
 * lists, and single purchases otherwise.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {

    void onPurchasesReceived(com.android.billingclient.api.BillingResult result, List<com.android.billingclient.api.Purchase> purchases);

    void  onPurchaseComplete(Purchase purchase);

}
