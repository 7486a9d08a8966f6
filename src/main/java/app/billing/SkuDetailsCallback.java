/*
 * Receives product details split by type and keyed by product id; either map may be null.
 */
package app.billing;

import java.util.Map;

public interface SkuDetailsCallback {
    void onSkuDetailsLoaded(Map<String, com.android.billingclient.api.ProductDetails> skuDetailsList, Map<String, com.android.billingclient.api.ProductDetails> subDetailsList);
}
