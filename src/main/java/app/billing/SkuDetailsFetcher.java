/*
 * Queries Play product details and hands them to a SkuDetailsCallback as two maps keyed by product
 * id, one for one-time products and one for subscriptions. Each query method stores its callback
 * in one shared field and registers this object as the response listener, so every response goes
 * to whichever callback was stored last; overlapping queries on one instance all report to the
 * latest caller. An empty id list or an empty id reports two nulls at once without querying. Error
 * responses also report two nulls, while a canceled response or any unlisted code is only logged.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsFetcher implements com.android.billingclient.api.ProductDetailsResponseListener {

    /**
     * Overwritten by each query method before its request goes out, and read by
     * onProductDetailsResponse.
     */
    private SkuDetailsCallback callback;


    @Override
    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                  com.android.billingclient.api.QueryProductDetailsResult skuDetailsResult) {
        // A null result is logged and the callback is not called.
        if(billingResult == null){
            Log.wtf("SkuDetails", "onSkuDetailsResponse: null BillingResult");
            return;
        }


        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                List <com.android.billingclient.api.ProductDetails> skuDetailsList = skuDetailsResult.getProductDetailsList();

                // An OK response without a list reports two nulls, the same as a failed query.
                if (skuDetailsList == null) {
                    Log.w("SkuDetails", "onSkuDetailsResponse: null SkuDetails list");
                    callback.onSkuDetailsLoaded(null, null);
                } else {
                    // The maps are created lazily, so a type with no products stays null rather
                    // than empty. For example, a response with two in-app products and no
                    // subscriptions yields a two-entry in-app map and a null subscription map.
                    Map<String, com.android.billingclient.api.ProductDetails> inappSkuDetailsListResult = null;
                    Map<String, com.android.billingclient.api.ProductDetails> subsSkuDetailsListResult = null;
                    // Products of any other type are dropped, and a repeated product id keeps the
                    // last entry put into the map.
                    for (com.android.billingclient.api.ProductDetails skuDetails: (List<com.android.billingclient.api.ProductDetails>) skuDetailsResult.getProductDetailsList()) {
                        if(skuDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                            if(inappSkuDetailsListResult == null) inappSkuDetailsListResult = new HashMap<>();
                            inappSkuDetailsListResult.put(skuDetails.getProductId(), skuDetails);
                        }else if(skuDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
                            if(subsSkuDetailsListResult == null) subsSkuDetailsListResult = new HashMap<>();
                            subsSkuDetailsListResult.put(skuDetails.getProductId(), skuDetails);
                        }
                    }
                    callback.onSkuDetailsLoaded(inappSkuDetailsListResult, subsSkuDetailsListResult);
                }
                break;
            // Connection, availability, item, developer and general errors all report two nulls,
            // so callers cannot tell them apart from an empty result.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                callback.onSkuDetailsLoaded(null, null);
                break;
            // A canceled response is logged without calling the callback.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // Any other code, for example ITEM_ALREADY_OWNED, is logged at wtf level and the
            // callback is not called.
            default:
                Log.wtf("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

     /**
      * Builds one INAPP product entry per id and sends them all in one query. Exceptions, such as
      * those from a null list or client, are caught and printed, and then the callback is never
      * called.
      */
     public  void querySkuDetailsInApp(BillingClient billingClient, List<String> itemList, SkuDetailsCallback callback) {
        try {
            Log.d("SkuDetails", "querySkuDetails");
            this.callback = callback;
            if (itemList.size()>0) {
                List<com.android.billingclient.api.QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String itemId : itemList) {
                    com.android.billingclient.api.QueryProductDetailsParams.Product product = com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(itemId).setProductType(BillingClient.ProductType.INAPP).build();
                    products.add(product);
                }
                com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
                Log.i("SkuDetails", "querySkuDetailsAsync");
                billingClient.queryProductDetailsAsync(params, this);
            }
            else{
                callback.onSkuDetailsLoaded(null, null);
                }
    } catch (Exception e) {
        e.printStackTrace();
    }
}


    /**
     * Same as the in-app query but with type SUBS and without the try block, so a null list or
     * client throws straight to the caller.
     */
    public void querySkuDetailsSubs(BillingClient billingClient, List<String> itemList, SkuDetailsCallback callback) {
        Log.d("SkuDetails", "querySkuDetails");
        this.callback = callback;
        if (itemList.size()>0) {
            List<com.android.billingclient.api.QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String itemId : itemList) {
                com.android.billingclient.api.QueryProductDetailsParams.Product product = com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(itemId).setProductType(BillingClient.ProductType.SUBS).build();
                products.add(product);
            }
            com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();
            Log.i("SkuDetails", "querySkuDetailsAsync");
            billingClient.queryProductDetailsAsync(params, this);
        }
        else{
            callback.onSkuDetailsLoaded(null, null);
        }
    }
    /**
     * Queries a single in-app product; a successful response fills only the in-app map. A null id
     * throws NullPointerException at the equals check.
     */
    public void querySingleSkuDetails(BillingClient billingClient, String itemID, SkuDetailsCallback callback) {
        Log.d("SkuDetails", "querySkuDetails");
        this.callback = callback;
        if (!itemID.equals("")) {
                // build the product from the item id
                com.android.billingclient.api.QueryProductDetailsParams.Product product = com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(itemID).setProductType(BillingClient.ProductType.INAPP).build();
                List<com.android.billingclient.api.QueryProductDetailsParams.Product> products = new ArrayList<>();
                products.add(product);


                // build the query from the product list
                com.android.billingclient.api.QueryProductDetailsParams params  = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();


                // query the Google Play Store
                Log.i("SkuDetails", "querySkuDetailsAsync");
                billingClient.queryProductDetailsAsync( params , this);
        }
        else{
            callback.onSkuDetailsLoaded(null, null);
                }
    }

}
