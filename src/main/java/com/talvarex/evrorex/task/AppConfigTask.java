/*
 * Downloads the app configuration with a blocking network call and stores it: lists go to the
 * database, and flags and JSON-encoded sections go to preferences. It then starts a background
 * gold-offer check and notifies the caller. A caller uses loadAppConfig, which records the
 * callback and runs fetchAppConfig on the calling thread. fetchAppConfig loads the stored user
 * details into a field that the background check reads later to decide whether to mark the user as
 * new. The gold-offer check writes referral preferences and an offer end date in milliseconds,
 * derived from seconds returned by the server.
 */
package com.talvarex.evrorex.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.VerifyUser;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ArrayUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class AppConfigTask {

    private final Context context;
    /**
     * Filled by fetchAppConfig from the database and read later by the background gold-offer
     * check, which treats null as having no stored user.
     */
    UserDetails userDetails;
    private final UserPrefs prefs;
    /**
     * Not final because fetchAppConfig replaces a null store with a database it creates and opens
     * itself.
     */
    private MagazineDatabase dataStore;
    /**
     * Set by loadAppConfig before fetchAppConfig runs, and invoked only after a successful
     * response with a non-null body.
     */
    ConfigCallback callback;

    /**
     * Not called when the config request fails or throws, so callers get no signal in those cases.
     */
    public interface ConfigCallback {
        void onConfigLoaded();
    }

    public AppConfigTask(Context context, MagazineDatabase dataStore, UserPrefs prefs) {
        this.context = context;
        this.dataStore = dataStore;
        this.prefs = prefs;
    }
    /**
     * Runs a background verify request, but only for the country codes "IN" or "INR"; a null or
     * other country does nothing. The claim flag and expiry give a local result, checkMagOffer.
     * When enableRead is "1" and that result is "0", a user with no usable ID is marked as new.
     * Results go to preferences only, and the post-execute step does nothing beyond the base
     * class.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkGoldOffer(String country, String enableRead) {
            new CoroutineAsyncTask("checkEnableRead") {
            // The Object-typed overrides forward to the typed Void overloads below, which hold the
            // actual work.
            @Override
            public Object doInBackground(Object[] params) {
                return doInBackground((Void[]) params);
            }

            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            public Void doInBackground(Void... voids){
                if(country != null && (country.equals("IN")||country.equals("INR"))){
                    String checkMagOffer;
                    ApiServices authService;

                    // The test flag selects which auth service answers the verify request.
                    if(AnalyticsConfig.useTestKey){
                        authService = ApiServiceFactory.soundzterAuthService();
                    }else{
                        authService = ApiServiceFactory.authServiceAlt();
                    }
                    try {
                        // The Android ID and advertising ID identify the device to the verify
                        // endpoint; the synchronous execute is used because this runs inside
                        // doInBackground.
                        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("devId", deviceId);
                        params.put("googleId", AppUtils.getAdvertisingId(context));
                        Call<VerifyUser> call = authService.getVerifyUser(params);
                        Response<VerifyUser> response = call.execute();
                        final VerifyUser authResponse = response.body();
                        // There are three outcomes. A non-null goldClaimed value starts as the
                        // result. A body whose status is "0" gives "0". Anything else, including a
                        // null body, gives "1". A claim other than "1", or "1" with no expiry,
                        // keeps the server's value.
                        if (authResponse != null && authResponse.getGoldClaimed()!=null) {
                            checkMagOffer = authResponse.getGoldClaimed();
                            if(authResponse.getGoldClaimed().equals("1")){
                                if(authResponse.getGoldValidTill()!=null){
                                    SharedPreferences referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor referralEditor = referralPrefs.edit();

                                    Long currentTime = System.currentTimeMillis();
                                    long goldValidTill = authResponse.getGoldValidTill()*1000L; //to convert seconds to milliseconds
                                    // Expired gold flags the referral, records the expiry and
                                    // reports "1", whatever the seven-day window yields.
                                    if (currentTime > goldValidTill) {
                                        referralEditor.putBoolean("referral", true);
                                        referralEditor.putLong("referral_goldClaimed_new", goldValidTill);
                                        referralEditor.apply();
                                        // gold period is over: the offer stays open for seven more days
                                        long newGoldValidTill = addSevenDays(goldValidTill);
                                        // Example: with expiry on day 0 and now on day 5, the
                                        // window ends on day 7, so the offer is stored as
                                        // available. On day 8 nothing is written here, and the
                                        // values fetchAppConfig stored just before remain.
                                        if(newGoldValidTill>currentTime){
                                            prefs.putStringValue("isGoldOfferAvailable", "1");
                                            prefs.putLongObject("isGoldOfferAvailableED", newGoldValidTill);
                                        }
                                        checkMagOffer = "1";
                                    }else {
                                        // While gold is still valid, only the expiry is stored and
                                        // "0" is reported.
                                        AppUtils.getTimeDifference(goldValidTill, currentTime, TimeUnit.DAYS);
                                        referralEditor.putLong("referral_goldClaimed_new", goldValidTill);
                                        referralEditor.apply();
                                        checkMagOffer = "0";
                                    }
                                }
                            }
                        }else if(authResponse!=null && authResponse.getStatus().equals("0")){
                            checkMagOffer = "0";
                        }else{
                            checkMagOffer = "1";
                        }
                        // Marks the user as new only when the read button is enabled, the claim
                        // result is "0", and there is no stored user, no ID, an empty ID or an ID
                        // of "0" in any letter case.
                        if(enableRead.equals("1")){
                            if(checkMagOffer.equals("0")) {
                                if (userDetails == null || userDetails.getUserID() == null ||
                                        userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
                                    prefs.putStringValue("isNewUser", "1");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including a network error, is only printed; preferences
                        // already written before the failure stay written.
                        e.printStackTrace();
                    }
                }
                return null;
            }

            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
            }
        }.execute(new Void[0]);
    }

    /**
     * Adds seven calendar days in the default time zone. Across a daylight-saving change, the
     * result can differ by an hour from adding 7 × 86,400,000 ms.
     */
    private long addSevenDays(long goldValidTill) {
        Calendar newTime = Calendar.getInstance();
        newTime.setTimeZone(TimeZone.getDefault());
        newTime.setTimeInMillis(goldValidTill);
        newTime.add(Calendar.DAY_OF_MONTH, 7);
        return newTime.getTimeInMillis();
    }

    /**
     * Blocks the calling thread on the config request. On success with a body, it stamps the fetch
     * time, replaces the gold magazine count and stored config in the database, copies flags and
     * sections into preferences, and starts the gold-offer check before calling back. An
     * unsuccessful response or an exception is reported to EventTracker with a code and URL, and
     * the callback is then skipped.
     */
    private void fetchAppConfig() {
        // A null store from the constructor is replaced by a newly opened database, which is kept
        // for later calls.
        if(dataStore==null){
            dataStore = new MagazineDatabase(context);
            dataStore.openDatabase();
        }
        userDetails = dataStore.getUserDetails();
        // Country and referrer come from the UserPrefs singleton rather than the injected prefs
        // field; the country is also used for the free-trial restriction below.
        String userCountry = UserPrefs.getInstance(context).getStringPref("defaultStore");
        String referrer = UserPrefs.getInstance(context).getStringPref("referrer_value");

        ApiServices appservice = ApiServiceFactory.serviceAt("https://services.app.example/services/mobile/v4/cl/");
        Call<AppConfigModel> call = appservice.getAppConfigAndroid(userCountry, String.valueOf(860331), referrer, "Android");

        try {
            Response<AppConfigModel> response = call.execute();
            if (response.isSuccessful()) {
                AppConfigModel appConfig = response.body();
                if(appConfig != null) {
                    // Stored in whole seconds as text; for example, 1,700,000,000,123 ms becomes
                    // "1700000000".
                    long currentTimeSeconds = System.currentTimeMillis() / 1000;
                    prefs.putStringValue("app_config_time", String.valueOf(currentTimeSeconds));

                    dataStore.clearGoldMagazineCount();

                    // The fourth list argument is always passed empty.
                    dataStore.saveAppConfig(appConfig.getIssues(), appConfig.getMags(), appConfig.getFree_trial(),
                            new ArrayList<>(), appConfig.getDefault_banner(), appConfig.getHomeTexts(), appConfig.getIssueTexts(),
                            appConfig.getIsTrialAvailable(), appConfig.getIsPayu(), appConfig.getParental_control());

                    if(appConfig.getPayment_gateway()!=null){
                        prefs.putStringValue("payment_gateway", appConfig.getPayment_gateway().toString());
                    }
                    prefs.putStringValue("isFreeTrialAvailable", appConfig.getIsTrialAvailable());
                    prefs.putStringValue("isFamilyOfferAvailable", appConfig.getIsOfferAvailable());
                    prefs.putStringValue("ver", appConfig.getVer());
                    prefs.putStringValue("ver_msg", appConfig.getVer_msg());
                    // The server's gold-offer values are written first, and checkGoldOffer may
                    // overwrite them later with a seven-day window. The end date arrives in
                    // seconds and is stored in milliseconds.
                    prefs.putStringValue("isGoldOfferAvailable", appConfig.getIsGoldOfferAvailable());
                    prefs.putLongObject("isGoldOfferAvailableED", appConfig.getGldOffEd()*1000L);
                    prefs.putInt("enableNotificationPrompt",appConfig.getEnableNotificationPrompt());
                    prefs.putStringValue("adultRestrictCountries",appConfig.getAdultRestrictCountries());


                    Gson gson = new Gson();
                    String adultRestrict = "" + appConfig.getAdult_restrict();
                    prefs.putStringValue("adult_restrict",adultRestrict);

                    // Each optional section is stored as JSON, and a missing section writes an
                    // empty string, so data from an earlier fetch is cleared. The newspaper list
                    // is the one exception: when it is absent, the previous value remains.
                    if(appConfig.getNews_section()!=null) {
                        String splnewsSection = gson.toJson(appConfig.getNews_section());
                        prefs.putStringValue("spl_news_section", splnewsSection);
                    }else{
                        prefs.putStringValue("spl_news_section", "");
                    }
                    if(appConfig.getNewspaper()!=null) {
                        String newspaper = gson.toJson(appConfig.getNewspaper());
                        prefs.putStringValue("newspaperAvailableCountries", newspaper);
                    }

                    if(appConfig.getHome_highlight()!=null) {
                        String splHomeSection = gson.toJson(appConfig.getHome_highlight());
                        prefs.putStringValue("spl_home_section", splHomeSection);
                    }else{
                        prefs.putStringValue("spl_home_section", "");
                    }

                    if(appConfig.getStories_section()!=null) {
                        String splStoriesSection = gson.toJson(appConfig.getStories_section());
                        prefs.putStringValue("spl_stories_section", splStoriesSection);
                    }else{
                        prefs.putStringValue("spl_stories_section", "");
                    }

                    if(appConfig.getCampaigns()!=null) {
                        String campaign = gson.toJson(appConfig.getCampaigns());
                        prefs.putStringValue("campaign", campaign);
                    }else{
                        prefs.putStringValue("campaign", "");
                    }

                    if(appConfig.getDynamicCampaigns()!=null) {
                        String dynamiccampaign = gson.toJson(appConfig.getDynamicCampaigns());
                        prefs.putStringValue("dynamiccampaign", dynamiccampaign);
                    }else{
                        prefs.putStringValue("dynamiccampaign", "");
                    }
                    // noFreeTrial is a comma-separated country list compared entry by entry with
                    // the store country. For example, "US,GB" with country "GB" sets the
                    // restriction. When the list is absent, the earlier flag is left unchanged.
                    if(appConfig.getNoFreeTrial()!=null) {
                        List<String> noFreeTrialList = ArrayUtils.asFixedList(appConfig.getNoFreeTrial().split(","));
                        if(noFreeTrialList.contains(userCountry)){
                            prefs.setBoolean("isFreeTrialRestricted", true);
                        }else{
                            prefs.setBoolean("isFreeTrialRestricted", false);
                        }
                    }

                    // Gold product identifiers are written under two keys each, and a missing
                    // identifier keeps its previous values. Lite identifiers differ: when their
                    // block is absent, both keys are removed.
                    if (appConfig.getIdentifiers() != null) {
                        String goldonemonth = appConfig.getIdentifiers().getOneMonth();
                        String goldoneyear = appConfig.getIdentifiers().getOneYear();

                        Log.d("@@@123", "getAppConfig: "+(goldonemonth != null ? goldonemonth : "null"));
                        Log.d("@@@123", "getAppConfig: "+(goldoneyear != null ? goldoneyear : "null"));

                        if (goldonemonth != null) {
                            prefs.putStringValue("goldonemonth", goldonemonth);
                            prefs.putStringValue("configgoldonemonth", goldonemonth);
                        }
                        if (goldoneyear != null) {
                            prefs.putStringValue("goldoneyear", goldoneyear);
                            prefs.putStringValue("configgoldoneyear", goldoneyear);
                        }
                    } else {
                        Log.d("@@@123", "getAppConfig: appConfig or identifiers is null");
                    }

                    if (appConfig.getLiteIdentifiers() != null){
                        String liteonemonth = appConfig.getLiteIdentifiers().getOneMonth();
                        String liteoneyear = appConfig.getLiteIdentifiers().getOneYear();
                        if (liteonemonth != null) {
                            prefs.putStringValue("liteonemonth", liteonemonth);
                        }
                        if (liteoneyear != null) {
                            prefs.putStringValue("liteoneyear", liteoneyear);
                        }
                    }else{
                        prefs.remove("liteonemonth");
                        prefs.remove("liteoneyear");
                        Log.d("@@@123", "getAppConfig: appConfig or lite identifiers is null");
                    }

                    // The gold check uses the stored SKU currency when Play Services are available
                    // and the currency is non-empty. Otherwise, or if reading it throws, it falls
                    // back to the user's country code.
                    if (AppUtils.isGooglePlayServicesAvailable2(context)) {
                        try {
                            String skuCurrency = prefs.getStringWithDefault("sku_currency", "");

                            if (!skuCurrency.isEmpty()) {
                                checkGoldOffer(skuCurrency, appConfig.getEnableReadButton());
                            }else{
                                checkGoldOffer(userDetails.getCountry_Code(), appConfig.getEnableReadButton());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            checkGoldOffer(userDetails.getCountry_Code(), appConfig.getEnableReadButton());
                        }
                    }
                    else {
                        checkGoldOffer(userDetails.getCountry_Code(), appConfig.getEnableReadButton());
                    }
                    // Called right after the background gold check is started, so it can run
                    // before that check has written its preferences.
                    callback.onConfigLoaded();
                }
            } else {
                // An HTTP error is reported with its status code and the final request URL, and
                // the callback is not invoked.
                String errorCode = String.valueOf(response.code());
                String finalUrl = call.request().url().toString();

                EventTracker tracker = new EventTracker();
                tracker.trackError(new Exception("getAppConfig API failed"), errorCode, finalUrl);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // The request is checked for null so that error reporting still has a URL to log.
            String attemptUrl = call.request() != null
                    ? call.request().url().toString()
                    : "UNKNOWN_URL";

            EventTracker tracker = new EventTracker();
            tracker.trackError(exception, "EXCEPTION", attemptUrl);
        }
    }

    /**
     * The callback is stored first because fetchAppConfig invokes it. The whole fetch, including
     * the network call, runs on the caller's thread.
     */
    public void loadAppConfig(ConfigCallback callback) {
        this.callback = callback;
        fetchAppConfig();
    }

}
