package app.billing;

import java.util.Map;

public interface SkuDetailsCallback {
    void onSkuDetailsLoaded(Map<String, com.android.billingclient.api.f_2> skuDetailsList, Map<String, com.android.billingclient.api.f_2> subDetailsList);
}
