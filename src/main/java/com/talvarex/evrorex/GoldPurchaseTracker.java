package com.talvarex.evrorex;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a gold purchase completed on the web checkout to AppsFlyer as a purchase event: revenue,
 * plan name, the checkout's receipt id, the user and the currency.
 */
public class GoldPurchaseTracker {

    private final Context context;

    public GoldPurchaseTracker(Context context) {
        this.context = context;
    }

    public void trackPurchase(String revenue, String contentType, String receiptId, String userId, String currency) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, receiptId);
        eventValues.put("af_customer_user_id", userId);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValues);
    }
}
