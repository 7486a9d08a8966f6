package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Map;

/**
 * A screen that sells the gold plan through the store: it gets the products it asked for (subscription
 * and one-time maps, keyed by product id), then the finished or failed purchase.
 */
public interface PlaceOrderCallback {

    void onProductDetailsLoaded(Map skuDetailsMap, Map skuDetailsMapGold);

    void onPurchaseCompleted(Purchase purchase);

    void onPurchaseFailed(BillingResult errorResult, List<Purchase> purchases);
}
