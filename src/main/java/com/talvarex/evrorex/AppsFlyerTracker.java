/*
 * Sends analytics events through the AppsFlyer SDK singleton, passing the Context stored at
 * construction to every call. Each purchase method builds a fresh parameter map and logs it under
 * the SDK's standard purchase event. It then logs the same map under a custom name picked from
 * plan type, plan code or content type, though for magazines that second event can be skipped.
 * Login, registration and the srz methods forward a caller's map unchanged. addPlatformInfo fills
 * a caller's map with platform and version keys, which three purchase methods can merge in through
 * their trailing HashMap argument.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.os.Build;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {

    /**
     * Plan codes compared with plan_type in logSubscriptionPurchase; MEDIUM and SHORT both end in
     * mg_1month there.
     */
    public static int PLAN_TYPE_MEDIUM=2;
   public  static int PLAN_TYPE_SHORT=1;
    public static int PLAN_TYPE_TRIAL=5;
    /**
     * Set once in the constructor and passed to every logEvent call.
     */
    Context context;

    public AppsFlyerTracker(Context context) {
        this.context =context;
    }

    /**
     * Writes three entries into pMap in place, overwriting same-named keys; a null map is skipped
     * and any exception is only printed, so the caller gets no failure signal.
     */
    public void addPlatformInfo(Context mContext,HashMap pMap)
    {

        try{
            String appVersion="8.70.0";

            if(pMap!=null)
            {
                pMap.put("Platform", "Android");
                pMap.put("Version",appVersion);
                pMap.put("OSVersion", Build.VERSION.RELEASE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Zero-revenue USD purchase with a fixed content type; one map instance goes to both the
     * standard purchase event and mg_freetrial_mobile.
     */
    public void logGoldFreeTrial(
            String af_payment_info_available,
            String af_content_id) {

        Map<String, Object> eventValues = new HashMap<String, Object>();

        eventValues.put(AFInAppEventParameterName.REVENUE, "0");
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, "Gold FreeTrial No CC");
        eventValues.put(AFInAppEventParameterName.PAYMENT_INFO_AVAILABLE, af_payment_info_available);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, af_content_id);
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValues.put("af_param_1", "USD");
        eventValues.put("af_param_2", "NA");

        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.PURCHASE, eventValues);
        AppsFlyerLib.getInstance().logEvent(
                context, "mg_freetrial_mobile", eventValues);


    }

    /**
     * The custom event name is picked in two stages: plan_type sets a base name, then a plan_code
     * equal to zero as a number overrides it. Example: plan_type 5 with plan_code "0.00" gives
     * mg_1month_freetrial, while plan_code "A12" fails to parse, is printed, and leaves
     * mg_freetrial.
     */
    public void logSubscriptionPurchase(
            String revenue,
            String contentType,
            String payment_Info_Available,
            String content_Id,
            String currency,
            int plan_type,String plan_code,HashMap hmapPlatformInfo
    ) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValues.put(AFInAppEventParameterName.PAYMENT_INFO_AVAILABLE, payment_Info_Available);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, content_Id);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValues.put("af_param_1", "USD");
        eventValues.put("af_param_2", plan_code);
        // Merged last, so its keys replace any set above; a null map makes HashMap.putAll throw
        // NullPointerException, uncaught here, and no event is logged.
        eventValues.putAll(hmapPlatformInfo);
        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.PURCHASE, eventValues);
        // Kept for MEDIUM, SHORT and any plan_type outside the three constants, such as 3.
        String eventMinor="mg_1month";

        if(plan_type==PLAN_TYPE_MEDIUM)
        {
            eventMinor="mg_1month";
        }
        else if(plan_type==PLAN_TYPE_SHORT)
        {
            eventMinor="mg_1month";
        }
        else if(plan_type==PLAN_TYPE_TRIAL)
        {
            eventMinor="mg_freetrial";
        }

        try
        {
            // Checked for every plan_type, so it overrides the trial name as well; "-0" also
            // matches because -0.0 == 0.0, and a null plan_code throws NullPointerException into
            // the catch.
            if(Double.parseDouble(plan_code)==0.0 )
            {
                eventMinor="mg_1month_freetrial";
            }
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }


        AppsFlyerLib.getInstance().logEvent(context,
                eventMinor, eventValues);

    }
    /**
     * Same two-event pattern, but the custom name depends on plan_code alone: mg_1year_freetrial
     * when it parses to zero, otherwise mg_1year, also when parsing fails.
     */
    public void logYearlyPurchase(
            String revenue,
            String contentType,
            String payment_Info_Available,
            String content_Id,
            String currency,
            int plan_type,String plan_code,HashMap hmapPlatformInfo
    ) {
        Map<String, Object> eventValues = new HashMap<String, Object>();

        eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValues.put(AFInAppEventParameterName.PAYMENT_INFO_AVAILABLE, payment_Info_Available);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, content_Id);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValues.put("af_param_1", "USD");
        eventValues.put("af_param_2", plan_code);
        eventValues.putAll(hmapPlatformInfo);
        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.PURCHASE, eventValues);
        String eventMinor="mg_1year";

        try
        {
            if(Double.parseDouble(plan_code)==0.0 )
            {
                eventMinor="mg_1year_freetrial";
            }
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }
        AppsFlyerLib.getInstance().logEvent(context,
                eventMinor, eventValues);

    }
   /**
    * Forwards the caller's map untouched under the standard login event.
    */
   public void logLogin(Map params)
   {
       AppsFlyerLib.getInstance().logEvent(context,
               AFInAppEventType.LOGIN, params);

   }
    /**
     * quantity is sent as af_param_2 and description under the standard key; planCode only steers
     * which custom event follows and is never put in the map.
     */
    public void logMagazinePurchase(
            String revenue,
            String contentType,
            String payment_Info_Available,
            String content_Id,
            String description,
            String planCode,
            String currency,
            String quantity,HashMap hmapPlatformInfo

    ) {
        Map<String, Object> eventValues = new HashMap<String, Object>();

        eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValues.put(AFInAppEventParameterName.PAYMENT_INFO_AVAILABLE, payment_Info_Available);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, content_Id);
        eventValues.put(AFInAppEventParameterName.DESCRIPTION, description);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValues.put("af_param_1", "USD");
        eventValues.put("af_param_2", quantity);

        eventValues.putAll(hmapPlatformInfo);

        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.PURCHASE, eventValues);

        // A null contentType skips any custom event; content types matching neither test below
        // also log only the purchase event.
        if(contentType!=null) {

            if (contentType.equals("Magazine - Single Issue")) {
                AppsFlyerLib.getInstance().logEvent(context,
                        "magazine_singleissue", eventValues);


            } else if (contentType.contains("Magazine Subscription")) {
                // Only 2, 4, 5 and 6 produce magazine_subscription, and any other code such as 3
                // adds nothing; a null planCode throws NullPointerException here, after the
                // purchase event was already sent.
                if (planCode.equals("0")) {
                    // plan code "0" logs no subscription event

                } else if (planCode.equals("2")) {
                    AppsFlyerLib.getInstance().logEvent(context,
                            "magazine_subscription", eventValues);
                } else if (planCode.equals("4")) {
                    AppsFlyerLib.getInstance().logEvent(context,
                            "magazine_subscription", eventValues);

                } else if (planCode.equals("5")) {

                    AppsFlyerLib.getInstance().logEvent(context,
                            "magazine_subscription", eventValues);

                } else if (planCode.equals("6")) {
                    AppsFlyerLib.getInstance().logEvent(context,
                            "magazine_subscription", eventValues);

                }
            }
        }

    }
    public void logRegistration(Map params)
    {
        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.COMPLETE_REGISTRATION, params);
    }
    /**
     * Forwards the map under srz_activated_automatic; logSrzActivatedManually differs only in the
     * event name.
     */
    public void logSrzActivatedAutomatic(Map params)
    {
        AppsFlyerLib.getInstance().logEvent(context,
                "srz_activated_automatic", params);
    }
    public void logSrzActivatedManually(Map params)
    {
        AppsFlyerLib.getInstance().logEvent(context,
                "srz_activated_manually", params);
    }
    /**
     * Like logGoldFreeTrial but with caller revenue and content type, and mg_1month as the second
     * event; currency stays fixed to USD and af_param_2 to NA.
     */
    public void logMonthlyFreeTrial(String af_revenue, String af_content_type,String af_payment_info_available,String af_content_id,String af_description)
    {
        Map<String, Object> eventValues = new HashMap<String, Object>();

        eventValues.put(AFInAppEventParameterName.REVENUE, af_revenue);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, af_content_type);
        eventValues.put(AFInAppEventParameterName.PAYMENT_INFO_AVAILABLE, af_payment_info_available);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, af_content_id);
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValues.put("af_param_1", "USD");
        eventValues.put("af_param_2", "NA");

        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.PURCHASE, eventValues);
        AppsFlyerLib.getInstance().logEvent(
                context, "mg_1month", eventValues);

    }
}
