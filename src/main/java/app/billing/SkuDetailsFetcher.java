package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsFetcher implements m7.h_2 {

    private SkuDetailsCallback callback;


    @Override
    public void a(com.android.billingclient.api.d_2 billingResult,
                  com.android.billingclient.api.h_2 skuDetailsResult) {
        if(billingResult == null){
            Log.wtf("SkuDetails", "onSkuDetailsResponse: null BillingResult");
            return;
        }


        int responseCode = billingResult.c();
        String debugMessage = billingResult.a();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                List <com.android.billingclient.api.f_2> skuDetailsList = skuDetailsResult.a();

                if (skuDetailsList == null) {
                    Log.w("SkuDetails", "onSkuDetailsResponse: null SkuDetails list");
                    callback.onSkuDetailsLoaded(null, null);
                } else {
                    Map<String, com.android.billingclient.api.f_2> inappSkuDetailsListResult = null;
                    Map<String, com.android.billingclient.api.f_2> subsSkuDetailsListResult = null;
                    for (com.android.billingclient.api.f_2 skuDetails: (List<com.android.billingclient.api.f_2>) skuDetailsResult.a()) {
                        if(skuDetails.d().equals(BillingClient.ProductType.INAPP)){
                            if(inappSkuDetailsListResult == null) inappSkuDetailsListResult = new HashMap<>();
                            inappSkuDetailsListResult.put(skuDetails.c(), skuDetails);
                        }else if(skuDetails.d().equals(BillingClient.ProductType.SUBS)){
                            if(subsSkuDetailsListResult == null) subsSkuDetailsListResult = new HashMap<>();
                            subsSkuDetailsListResult.put(skuDetails.c(), skuDetails);
                        }
                    }
                    callback.onSkuDetailsLoaded(inappSkuDetailsListResult, subsSkuDetailsListResult);
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

     public  void querySkuDetailsInApp(BillingClient billingClient, List<String> itemList, SkuDetailsCallback callback) {
        try {
            Log.d("SkuDetails", "querySkuDetails");
            this.callback = callback;
            if (itemList.size()>0) {
                List<com.android.billingclient.api.g_2.b_2> products = new ArrayList<>();
                for (String itemId : itemList) {
                    com.android.billingclient.api.g_2.b_2 product = com.android.billingclient.api.g_2.b_2.a().b(itemId).c(BillingClient.ProductType.INAPP).a();
                    products.add(product);
                }
                com.android.billingclient.api.g_2 params = com.android.billingclient.api.g_2.a()
                        .b(products)
                        .a();
                Log.i("SkuDetails", "querySkuDetailsAsync");
                billingClient.i(params, this);
            }
            else{
                callback.onSkuDetailsLoaded(null, null);
                }
    } catch (Exception e) {
        e.printStackTrace();
    }
}


    public void querySkuDetailsSubs(BillingClient billingClient, List<String> itemList, SkuDetailsCallback callback) {
        Log.d("SkuDetails", "querySkuDetails");
        this.callback = callback;
        if (itemList.size()>0) {
            List<com.android.billingclient.api.g_2.b_2> products = new ArrayList<>();
            for (String itemId : itemList) {
                com.android.billingclient.api.g_2.b_2 product = com.android.billingclient.api.g_2.b_2.a().b(itemId).c(BillingClient.ProductType.SUBS).a();
                products.add(product);
            }
            com.android.billingclient.api.g_2 params = com.android.billingclient.api.g_2.a()
                    .b(products)
                    .a();
            Log.i("SkuDetails", "querySkuDetailsAsync");
            billingClient.i(params, this);
        }
        else{
            callback.onSkuDetailsLoaded(null, null);
        }
    }
    public void querySingleSkuDetails(BillingClient billingClient, String itemID, SkuDetailsCallback callback) {
        Log.d("SkuDetails", "querySkuDetails");
        this.callback = callback;
        if (!itemID.equals("")) {
                // build the product from the item id
                com.android.billingclient.api.g_2.b_2 product = com.android.billingclient.api.g_2.b_2.a().b(itemID).c(BillingClient.ProductType.INAPP).a();
                List<com.android.billingclient.api.g_2.b_2> products = new ArrayList<>();
                products.add(product);


                // build the query from the product list
                com.android.billingclient.api.g_2 params  = com.android.billingclient.api.g_2.a()
                        .b(products)
                        .a();


                // query the Google Play Store
                Log.i("SkuDetails", "querySkuDetailsAsync");
                billingClient.i( params , this);
        }
        else{
            callback.onSkuDetailsLoaded(null, null);
                }
    }

}
