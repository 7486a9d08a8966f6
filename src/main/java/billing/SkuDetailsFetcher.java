/*
 * Runs two product-details queries one after the other with the same ids: first as subscriptions,
 * then as one-time products. The callback is called once, after both queries have answered.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the store for the given product ids, as subscriptions and as one-time products, and hands
 * both maps (keyed by product id; null when the store found none) to the callback.
 */
public class SkuDetailsFetcher {

    public void fetchProductDetails(BillingClient billingClient, List<String> productIds, PlaceOrderCallback callback) {
        // The in-app query starts only inside the subscription query's result, so the two maps
        // reach the callback together.
        query(billingClient, productIds, BillingClient.ProductType.SUBS, subs ->
                query(billingClient, productIds, BillingClient.ProductType.INAPP, inApp ->
                        callback.onProductDetailsLoaded(subs, inApp)));
    }

    private interface MapResult {
        void onResult(Map<String, ProductDetails> products);
    }

    private void query(BillingClient billingClient, List<String> productIds, String type, MapResult result) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsResult) -> {
            // The map stays null unless the store answered OK with at least one product. A failed
            // query or an empty product list yields null, not an empty map.
            Map<String, ProductDetails> map = null;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsResult != null) {
                for (ProductDetails details : detailsResult.getProductDetailsList()) {
                    if (map == null) map = new HashMap<>();
                    map.put(details.getProductId(), details);
                }
            }
            // The map is passed on whatever the response code, so the chain continues even when
            // one query fails.
            result.onResult(map);
        });
    }
}
