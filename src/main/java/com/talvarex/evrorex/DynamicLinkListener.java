/*
 * Consumes the result of a Firebase deferred dynamic link lookup started by SplashActivity and
 * turns the link's query string into stored referral state and analytics events. onSuccess casts
 * the payload and hands it to handleLinkData. A first pass copies every query parameter into a
 * referrer map, routes selected ones into referral preferences, UserPrefs or the user_details
 * table, and gathers UTM values into a deep-link tracking map, then tracks both maps. A second
 * pass looks at the whole link to store a refer code, flag a reactivation offer or save the
 * encoded query as the referrer. It writes through the activity's referralPrefs and
 * referEarnPrefs, so those must be set before a link arrives.
 */
package com.talvarex.evrorex;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.HashMap;

class DynamicLinkListener implements OnSuccessListener {
    final SplashActivity splashActivity;
    /**
     * Device identifier sent as deviceId in every referrer event; SplashActivity passes
     * Settings.Secure.ANDROID_ID here.
     */
    final String androidId;
    DynamicLinkListener(SplashActivity activity, String androidId) {
        this.splashActivity = activity;
        this.androidId = androidId;
    }
    /**
     * Accepts null: with no pending link, deepLink stays null and every branch below is skipped.
     * deepLink is assigned before the try, so a failure while reading parameters is logged and the
     * link-type checks further down still run on the same link.
     */
    public void handleLinkData(PendingDynamicLinkData data) {
        Uri deepLink = null;
        // referrerDetails receives every query parameter plus deviceId and the full link;
        // parameters receives only the url, a Type label, a Page and the three UTM keys.
        HashMap<String,String>referrerDetails = new HashMap<>();
        HashMap<String ,String> parameters=new HashMap<>();
        if (data != null) {
            deepLink = data.getLink();
            if (deepLink != null) {
                try {
                    SharedPreferences.Editor editor = this.splashActivity.referralPrefs.edit();
                    referrerDetails.put("deviceId", this.androidId);

                    referrerDetails.put("ReferrerValue", deepLink.toString());

                    // The parameter names come from a set, so a name repeated in the query appears
                    // once, and getQueryParameter below returns only its first value.
                    String[] params = deepLink.getQueryParameterNames().toArray(new String[deepLink.getQueryParameterNames().size()]);

                    Log.d("Deeplink Data  ", "Firebase Deferred" + params);

                    parameters.put("url", deepLink.toString());
                    // Type starts as External and is replaced by the utm_source value after the
                    // loop when one was collected.
                    parameters.put("Type", "External");

                    for (String key : params) {

                        referrerDetails.put(key, deepLink.getQueryParameter(key));

                        // UTM keys are matched case-insensitively but stored under the spelling
                        // found in the link, so utm_Source is stored as utm_Source and the
                        // case-sensitive containsKey check after the loop does not see it.
                        if (key.equalsIgnoreCase("utm_source") || key.equalsIgnoreCase("utm_medium") || key.equalsIgnoreCase("utm_campaign")) {
                            parameters.put(key, deepLink.getQueryParameter(key));
                        }

                        //storing referral query parameters
                        if (key.equalsIgnoreCase("banner")) {
                            // At most one branch of this chain runs per key. Each value is applied
                            // as soon as it is read, so every recognised key before a failing one
                            // is already persisted.
                            editor.putString("referrer_banner", deepLink.getQueryParameter(key));
                            editor.apply();
                        } else if (key.equalsIgnoreCase("lat")) {
                            editor.putString("referrer_lat", deepLink.getQueryParameter(key));
                            editor.apply();
                        } else if (key.equalsIgnoreCase("lng")) {
                            editor.putString("referrer_lng", deepLink.getQueryParameter(key));
                            editor.apply();
                        } else if (key.equalsIgnoreCase("lang")) {
                            // lang is written twice: as the store language in UserPrefs and as
                            // referrer_lang in referral preferences.
                            UserPrefs.getInstance(this.splashActivity).putStringValue("store_language", deepLink.getQueryParameter(key));
                            editor.putString("referrer_lang", deepLink.getQueryParameter(key));
                            editor.apply();
                        } else if (key.equalsIgnoreCase("age_rating")) {
                            editor.putString("referrer_age_rating", deepLink.getQueryParameter(key));
                            editor.apply();

                            // Besides the preference, the age rating goes straight into
                            // user_details through a new MagazineDatabase handle, opened if
                            // needed; when the table does not exist yet nothing is written there.
                            MagazineDatabase db = new MagazineDatabase(this.splashActivity);
                            if (!db.getDatabase().isOpen()) db.openDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("age_rating", deepLink.getQueryParameter(key));
                            if (db.tableExists("user_details", true)) {
                                db.saveUserDetails(cv);
                            }

                        } else if (key.equalsIgnoreCase("ageBlocked")) {
                            editor.putString("referrer_age_block", deepLink.getQueryParameter(key));
                            editor.apply();

                            MagazineDatabase db = new MagazineDatabase(this.splashActivity);
                            if (!db.getDatabase().isOpen()) db.openDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("age_block", deepLink.getQueryParameter(key));
                            if (db.tableExists("user_details", true)) db.saveUserDetails(cv);

                        } else if (key.equalsIgnoreCase("ageLimit")) {
                            editor.putString("referrer_age_limit", deepLink.getQueryParameter(key));
                            editor.apply();
                        } else if (key.equalsIgnoreCase("isBlockGoldPopup")) {
                            editor.putString("referrer_block_gold_popup", deepLink.getQueryParameter(key));
                            editor.apply();
                        } else if (key.equalsIgnoreCase("identifier")) {
                            // These four offer keys go only to UserPrefs, not to referral
                            // preferences.
                            UserPrefs.getInstance(this.splashActivity).putStringValue("identifier", deepLink.getQueryParameter(key));
                        } else if (key.equalsIgnoreCase("expiryTime")) {
                            UserPrefs.getInstance(this.splashActivity).putStringValue("expiry_time", deepLink.getQueryParameter(key));
                        } else if (key.equalsIgnoreCase("expiryText")) {
                            UserPrefs.getInstance(this.splashActivity).putStringValue("expiry_text", deepLink.getQueryParameter(key));
                        } else if (key.equalsIgnoreCase("offerText")) {
                            UserPrefs.getInstance(this.splashActivity).putStringValue("offer_text", deepLink.getQueryParameter(key));
                        }
                        // catId is a separate if, so it is checked for every key whether or not
                        // the chain above matched.
                        if (key.equalsIgnoreCase("catId")) {
                            editor.putString("referrerCatId", deepLink.getQueryParameter(key));
                            editor.apply();
                        }
                    }

                    // Example: ?utm_source=mail&lang=en makes Type mail instead of External,
                    // stores en under store_language and referrer_lang, and passes utm_medium and
                    // utm_campaign to putIfAbsent with NA.
                    if(parameters.containsKey("utm_source")){
                        parameters.remove("Type");
                        parameters.put("Type",parameters.get("utm_source"));
                    }
                    parameters.put("Page", "Home Page");
                    AppUtils.putIfAbsent(parameters,"utm_source","NA");
                    AppUtils.putIfAbsent(parameters,"utm_medium","NA");
                    AppUtils.putIfAbsent(parameters,"utm_campaign","NA");
                    //Utm tracking
                    AppUtils.trackDeeplink(this.splashActivity, parameters);
                    AppUtils.trackReferrer(this.splashActivity, referrerDetails);
                    // The raw encoded query, such as utm_source=mail&lang=en, is kept as referrer;
                    // SplashActivity reads this key in onCreate and checkEvriVoValidity on a later
                    // launch.
                    if (deepLink.getEncodedQuery() != null) {
                        editor.putString("referrer", deepLink.getEncodedQuery());
                        editor.apply();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }

        // Only one of these three link types is handled, in this order. getBooleanQueryParameter
        // treats invitedby as true when it is present with any value other than false or 0.
        if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
            String refercode = deepLink.getQueryParameter("refercode");
            try {
                String usr_token_usr = UserPrefs.getInstance(this.splashActivity).getUserTokenFrom(this.splashActivity);
                // The refer code is stored only when no user token is saved, so a link opened by a
                // signed-in user leaves refer_earn unchanged.
                if (TextUtils.isEmpty(usr_token_usr)) {
                    SharedPreferences.Editor editor = this.splashActivity.referEarnPrefs.edit();
                    editor.putString("usr_ref", refercode);
                    editor.apply();
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        } else if (deepLink != null && deepLink.toString().contains("3-months-reactivation-offer")) {
            HashMap parameters2 = new HashMap();
            parameters2.put("Type", "Deep Link");
            parameters2.put("Action", "3 Month Activation");
            parameters2.put("Page", "Home Page");
            // uid falls back to 0 when hasUserId rejects the loaded user details.
            parameters2.put("uid", this.splashActivity.hasUserId()?this.splashActivity.userDetails.getUserID():"0");
            AppUtils.trackReactivationOffer(this.splashActivity, parameters2);
            UserPrefs.getInstance(this.splashActivity).setBoolean("gold_offer_user", true);
            UserPrefs.getInstance(this.splashActivity).putStringValue("offer_deeplink", deepLink.toString());
        } else if (deepLink != null && ((deepLink.toString().contains("splogin") && !deepLink.toString().contains("vodafone")) || deepLink.toString().contains("smartreadingzone"))) {
            // deepLink is reassigned above, so it is not effectively final; this copy lets the
            // lambda capture it.
            Uri link = deepLink;
            splashActivity.runOnUiThread(()->{
            SharedPreferences.Editor editor = this.splashActivity.referralPrefs.edit();
            if (link.getEncodedQuery() != null) {
                editor.putString("referrer", link.getEncodedQuery());
                editor.apply();
            }});
        }
    }

    @Override
    public void onSuccess(Object o) {
        handleLinkData((PendingDynamicLinkData) o);
    }
}
