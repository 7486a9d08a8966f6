/*
 * Runs a start-up background job that loads app configuration, refreshes the cached categories and
 * languages once their cache windows have passed, revalidates a referral sp-login, and may adopt a
 * pending telco referral user. setup must be called before execution, because it supplies the
 * Context (which must implement TaskListener), the database, the user preferences and the referral
 * SharedPreferences that every step reads. doInBackground runs the steps in a fixed order. Each
 * step sits in its own try block, so a failure in one step does not skip the ones after it. When a
 * session is cleared, progress updates carry a URL and format pair for each queued download, and
 * onPostExecute tells the listener that the work has finished.
 */
package com.talvarex.evrorex.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.AccentureModel;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.DownloadingList;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.workmanager.MagGoldLiteCleanupWorker;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;

import java.util.Objects;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Takes no input and returns no result; all of its work is side effects on the database and
 * preferences, plus String progress values sent to the listener.
 */
public class CategoriesLanguageTask extends CoroutineAsyncTask<Void, String, Void> {
    private Context context;

    /**
     * Implemented by the Context given to setup. onProgress gets one {url, formatType} pair per
     * pending download after a forced logout, and onTaskComplete is called from onPostExecute.
     */
    public interface TaskListener {
        void onProgress(String[] data);

        void onTaskComplete();
    }


    private TaskListener listener;
    /**
     * Supplied by setup; if it is null, doInBackground creates and opens its own database.
     */
    private MagazineDatabase session;
    private UserPrefs prefs;
    private Resources resources;
    /**
     * Read once at the start of doInBackground and never re-read, so checkTelcoReferralUser still
     * sees the user ID from before any session clearing done by checkSpLoginValidity.
     */
    private UserDetails userDetails;
    /**
     * The "referral" SharedPreferences file, which holds the referrer string, the sp-login token
     * and its expiry, and the referral age settings.
     */
    private SharedPreferences referralPrefs;


    /**
     * Forwards each published String array unchanged to the listener, if one is set.
     */
    @Override
    public void onProgressUpdate(String... data) {
        super.onProgressUpdate(data);
        if (listener != null) {
            listener.onProgress(data);
        }
    }

    /**
     * Has no arguments; setup must run before execute, since every step reads fields that setup
     * assigns.
     */
    public CategoriesLanguageTask() {
        super("GetCategoriesLanguageTask");
    }

    @Override
    public Void doInBackground(Void... voids) {

        // This happens only if setup was given a null database; the task then opens its own
        // connection.
        if (session == null) {
            session = new MagazineDatabase(context);
            session.openDatabase();
        }
        // Some steps use this snapshot, while fetchCategories reads the store ID fresh from the
        // database.
        userDetails = session.getUserDetails();


        // initialize
        try {
            initUser();
        } catch (java.net.SocketTimeoutException e) {

            // A timeout while loading config is logged as a warning event with the device and user
            // IDs, and the remaining steps still run.
            HashMap<String, String> map = new HashMap<>();
            map.put("Action", "App Not opening");
            map.put("Msg", "TimeOut");
            map.put("Type", "Warning");
            map.put("DeviceId", AppUtils.getDeviceId(context));
            map.put("UserId", userDetails.getUserID());
            AppUtils.sendLogEvent(context, map);

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Categories
        try {
            // Categories and languages each have their own cache timestamp, so either one may be
            // refreshed while the other is skipped.
            fetchCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Languages
        try {
            fetchLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // check sp-login validity



        try {
            // Can clear the whole local user session and publish the pending downloads through
            // onProgressUpdate.
            checkSpLoginValidity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs last, after the sp-login check, and acts only when no real user is logged in.
            checkTelcoReferralUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Acts only for a telco sp referral that has a stored referral uid and no logged-in user. It
     * fetches gold entitlements for the stored referral uuid. If any come back, that referral user
     * becomes the current user; if not, the stored referral IDs are dropped once they are older
     * than five hours.
     */
    private void checkTelcoReferralUser() {
        if (AppUtils.isVodafoneSpReferral(context)) {
            String vuid = prefs.getStringWithDefault("vodafone_uid","");

            if(vuid!=null && !vuid.isEmpty()){
                // Proceeds only when the user ID is null, empty or "0"; "0" is the logged-out
                // value that clearUserSession writes to prefs.
                if(!(userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0") )){
                    String vuuid = prefs.getStringWithDefault("vodafone_uuid","");
                    ArrayList<GetMagGold> magGoldLst = new MagazineApiClient(context).getMagGold2(vuuid, "0",UserPrefs.getInstance(context).getUserTokenFrom(context),
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

                      // A non-empty list confirms the referral user. The uid and uuid go into
                      // prefs and the user table, the magazine tables are cleared, the gold list
                      // is saved, goldType is taken from the first entry, and a cleanup worker is
                      // queued for that uuid.
                      if(magGoldLst!=null && magGoldLst.size()>0){
                          UserPrefs.getInstance(context).putStringValue("uid",vuid);
                          UserPrefs.getInstance(context).putStringValue("uuid",vuuid);
                          UserPrefs.getInstance(context).putStringValue("email","");
                          UserPrefs.getInstance(context).putStringValue("isNewUser","1");
                          //userdetails table
                          ContentValues contentValues = new ContentValues();
                          contentValues.put("user_id",vuid);
                          contentValues.put("uuid",vuuid);
                          session.saveUserDetails(contentValues);
                          session.clearMagazineTables();
                          UserPrefs.getInstance(context).putStringValue("goldType",magGoldLst.get(0).getType());
                          session.saveMagGold(vuuid,magGoldLst);
                          MagGoldLiteCleanupWorker.enqueueCleanup(context,vuuid);
                      }else{

                          // The stored referral timestamp is in epoch seconds. For example, stored
                          // 1000 and now 19001 gives a diff of 18001, which is more than 18000, so
                          // the uid, uuid and timestamp are cleared. With no timestamp at all, the
                          // uid and uuid are cleared at once.
                          String timeStamp = prefs.getStringWithDefault("vodafone_time","");

                          if(timeStamp!=null&&!timeStamp.isEmpty()){
                             // A non-numeric value makes parseLong throw; that exception is caught
                             // around this call in doInBackground.
                             long timestampLong = Long.parseLong(timeStamp);
                              long now = System.currentTimeMillis()/1000;
                              long diff = now - timestampLong;
                                if(diff>18000){ // 5 Hrs
                                    UserPrefs.getInstance(context).putStringValue("vodafone_uid","");
                                    UserPrefs.getInstance(context).putStringValue("vodafone_uuid","");
                                    UserPrefs.getInstance(context).putStringValue("vodafone_time","");
                                }
                          }else{
                              UserPrefs.getInstance(context).putStringValue("vodafone_uid","");
                              UserPrefs.getInstance(context).putStringValue("vodafone_uuid","");
                          }

                      }
                }



            }

        }
    }

    /**
     * Initialize app/user configuration.
     */
    private void initUser() throws SocketTimeoutException {
        // Delegates to AppConfigTask.loadAppConfig with an empty callback. The declared
        // SocketTimeoutException is the one that the timeout branch in doInBackground catches.
        AppConfigTask appConfigTask = new AppConfigTask(context,session,prefs);
        appConfigTask.loadAppConfig(new AppConfigTask.ConfigCallback() {
            @Override
            public void onConfigLoaded() {
                // Config loaded successfully
            }
        });
    }

    /**
     * Fetch categories if cache is expired.
     */
    private void fetchCategories() {
        // category_time holds the epoch seconds of the last non-empty save. For example, if it was
        // saved at 1000, a run at 11000 sees 1000+10800=11800 > 11000 and returns early, while a
        // run at 12000 fetches again.
        String categoryTime = prefs.getStringWithDefault("category_time", "");

        if (!categoryTime.isEmpty()) {
            Long categoryServerTime = System.currentTimeMillis() / 1000;
            Long categoryLocalTime = Long.parseLong(categoryTime) + 10800; // 3 hours in seconds

            if (categoryLocalTime.compareTo(categoryServerTime) > 0) return;
        }

        System.out.println("Get Category Called");

        ApiServices apiService = ApiServiceFactory.servicesHost();
        HashMap<String, Object> params = new HashMap<>();

        // Language



        String deviceLang = Locale.getDefault().getLanguage();
        // An empty language code falls back to "en".
        if (deviceLang == null || deviceLang.equalsIgnoreCase("")) {
            deviceLang = "en";
        }

        // adult_restrict=1 is sent for AED or SAR currency, or for USD when the defaultStore pref
        // equals one entry of the comma-separated adultRestrictCountries pref. Any other currency
        // sends no adult_restrict key.
        String defaultCurrency = prefs.getStringWithDefault("sku_currency", "USD");



        if (defaultCurrency.equals("AED") || defaultCurrency.equals("SAR")) {
            params.put("adult_restrict", 1);
        } else if (defaultCurrency.equals("USD")) {
            String defaultStore = UserPrefs.getInstance(context).getStringPref("defaultStore");
            List<String> lstRestrictCountries = Arrays.asList(UserPrefs.getInstance(context).getStringPref("adultRestrictCountries").split(","));

            // An empty pref splits into one empty string, so the loop still runs once, and that
            // entry matches only an empty defaultStore.
            if (!lstRestrictCountries.isEmpty()) {
                for (int i = 0; i < lstRestrictCountries.size(); i++) {
                    AppUtils.logMessage("lstRestrictCountries.get(i): " + lstRestrictCountries.get(i) + "Default Store : " + defaultStore);
                    if (defaultStore.equals(lstRestrictCountries.get(i))) {
                        AppUtils.logMessage("lstRestrictCountries.get(i) = Restricted : " + lstRestrictCountries.get(i));
                        params.put("adult_restrict", 1);
                    }
                }
            }
        }



        params.put("lang", deviceLang);
        // sid is read fresh from the database rather than from the userDetails snapshot.
        params.put("sid", session.getUserDetails().getStoreID());

        Call<List<Category>> call = apiService.getCategories(params);
        Response<List<Category>> response;
        try {
            response = call.execute();
            List<Category> data = response.body();

            // A missing or empty body leaves category_time unchanged, so the next run tries again.
            if (data != null && data.size() > 0) {
                session.saveCategories("1", data);
                prefs.putStringValue("category_time", String.valueOf(System.currentTimeMillis() / 1000));
            }

        } catch (Exception e) {

            // Network and parse errors are reported to EventTracker with the request URL and are
            // not rethrown.
            String url = call.request() != null
                    ? call.request().url().toString()
                    : "UNKNOWN_URL";

            new EventTracker().trackError(e, "EXCEPTION", url);

        }
    }

    /**
     * Fetch languages if cache is expired.
     */
    private void fetchLanguages() {
        // Uses the same cache scheme as fetchCategories, with a 86400-second window. For example,
        // if saved at 1000, the fetch is skipped until now reaches 87400.
        String languageTime = prefs.getStringWithDefault("language_time", "");

        if (!languageTime.isEmpty()) {
            Long languageServerTime = System.currentTimeMillis() / 1000;
            Long languageLocalTime = Long.parseLong(languageTime) + 86400; // 24 hours in seconds

            if (languageLocalTime.compareTo(languageServerTime) > 0) return;
        }


        Call<List<GetLanguages>> call = ApiServiceFactory.evrorexMagServices().getLanguage();
        Response<List<GetLanguages>> response;
        try {
            response = call.execute();
            List<GetLanguages> data = response.body();

            if (data != null && data.size() > 0) {
                // The list is sorted by the natural ordering of GetLanguages before it is stored.
                Collections.sort(data);
                session.saveLanguages(data);
                prefs.putStringValue("language_time", String.valueOf(System.currentTimeMillis() / 1000));
            }

        } catch (Exception e) {

            String url = call.request() != null
                    ? call.request().url().toString()
                    : "UNKNOWN_URL";

            new EventTracker().trackError(e, "EXCEPTION", url);

        }
    }

    /**
     * Validate the current sp-login token and synchronize user state if logged out.
     */
    private void checkSpLoginValidity() {

        // Runs only when the referrer contains "splogin" but not the telco marker, and only after
        // the stored expiry in epoch seconds has passed. An expiry that was never set counts as 0,
        // so the check runs right away.
        String referrer = referralPrefs.getString("referrer", "");
        if (referrer.contains("splogin") && !referrer.contains("vodafone") && System.currentTimeMillis() / 1000 > referralPrefs.getLong("accentureExpiryTime", 0)) {
            // The screen_type resource value "1" means "mobile"; any other value means "tablet".
            String screenType = resources.getString(R.string.screen_type).equals("1") ? "mobile" : "tablet";
            String osType = "android";
            // The deviceId sent here is the manufacturer and model text, not a hardware
            // identifier.
            String deviceId = Build.MANUFACTURER + " " + Build.MODEL;
            String accessToken = referralPrefs.getString("accentureToken", "");
            String customerId = userDetails.getUserID();

            Call<AccentureModel> call = ApiServiceFactory.servicesHost().accentureUserValidityCheck(accessToken, customerId, osType, screenType, deviceId, referrer);
            Response<AccentureModel> response = null;
            try {
                response = call.execute();

                AccentureModel data = response.body();

                if (data != null) {
                    String failureTitle = data.getFailuretitle();
                    String failureMessage = data.getFailuremessage();

                    // A user ID other than "0" combined with an empty or "0" refresh token leads
                    // to clearUserSession. Each pending download is then published as a {url,
                    // formatType} pair.
                    if (!Objects.equals(data.getUserId(), "0") && (data.getRefresh_token().isEmpty() || data.getRefresh_token().equals("0"))) {
                        clearUserSession();

                        ArrayList<DownloadingList> downloadingList = session.getDownloadingList();
                        if (downloadingList != null && downloadingList.size() > 0) {
                            for (DownloadingList obj : downloadingList) {
                                String[] strings = {obj.getUrl(), obj.getFormatType()};
                                publishProgress(strings);
                            }
                        }
                    }

                    // The failure title and message are stored only when both are non-empty.
                    if (failureMessage != null && !failureMessage.isEmpty() && failureTitle != null && !failureTitle.isEmpty()) {
                        prefs.putStringValue("splogin_message", failureMessage);
                        prefs.putStringValue("splogin_title", failureTitle);
                    }

                    // The expiry and token are saved for every non-null body, so the next check
                    // waits until the new expiry; getExpires must be numeric text.
                    SharedPreferences.Editor editor = referralPrefs.edit();
                    editor.putLong("accentureExpiryTime", Long.parseLong(data.getExpires()));
                    editor.putString("accentureToken", data.getRefresh_token());
                    editor.commit();

                    // For "tcs" sp-login referrers the same expiry is also stored as
                    // evrivo_valdity.
                    if (referrer.contains("splogin") && referrer.contains("tcs")) {
                        prefs.putLongObject("evrivo_valdity", Long.parseLong(data.getExpires()));
                    }
                }
            } catch (Exception e) {
                // Any exception inside the request block is reported with the request URL and is
                // not rethrown.
                String url = call.request().url().toString();

                new EventTracker().trackError(e, "EXCEPTION", url);
            }

        }
    }

    /**
     * Clear user-specific local data when session is invalidated.
     */
    private void clearUserSession() {

        // Signs out of the Facebook login when is_fb_usr is "1". When it is "2", it signs out of
        // Firebase, but only if the current Firebase user has a phone number or an email.
        if (userDetails.getIsFBUser().equals("1")) LoginManager.getInstance().logOut();
        else if (userDetails.getIsFBUser().equals("2")) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                if (FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null || FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {
                    FirebaseAuth.getInstance().signOut();
                }
            }
        }
        // Blanks the identity columns of the user table and resets the list timestamps and
        // is_new_user to "0".
        ContentValues values = new ContentValues();
        values.put("uuid", "");
        values.put("user_id", "");
        values.put("is_publisher", "");
        values.put("lib_usr_id", "");
        values.put("is_fb_usr", "");
        values.put("usr_f_name", "");
        values.put("usr_email", "");
        values.put("usr_img", "");
        values.put("bookmark_lst_ad_dt", "0");
        values.put("fav_lst_ad_dt", "0");
        values.put("pur_lst_ad_dt", "0");
        values.put("sub_lst_ad_dt", "0");
        values.put("mag_gold_lst_ad_dt", "0");
        values.put("is_new_user", "0");

        // The age rating comes from the referral's age limit when one is set, otherwise from the
        // user's current rating. For example, an empty limit and a user rating of "5" keeps "5".
        String ageRate = referralPrefs.getString("referrer_age_limit", "");

        if (ageRate == null || ageRate.isEmpty()) {
            if (!userDetails.getAgeRating().equals("8"))
                ageRate = userDetails.getAgeRating();
            else ageRate = "8";
        }

        values.put("age_rating", ageRate);
        // age_block is taken from the referral prefs and defaults to "0".
        String ageBlock = referralPrefs.getString("referrer_age_block", "0");
        values.put("age_block", ageBlock);

        prefs.putStringValue("parental_age", "");

        // Parental control is marked selected only when the resulting rating is "8".
        prefs.setBoolean("selected_parental_control", ageRate.equals("8"));

        // Saves the blanked user row, then clears the purchase, subscription, magazine, favourite,
        // library and downloaded-item data.
        session.saveUserDetails(values);
        session.clearPurchases();
        session.clearSubscriptions();
        session.clearMagazineTables();
        session.clearFavorites2();
        session.clearBookPurchases();
        session.clearFavorites();
        session.resetDownloadedItems();
        session.clearLiveSource();
        session.clearPurchasedArticles();
        session.clearLibraryUsers();
        prefs.setBoolean("selected_parental_control", ageRate.equals("8"));
        prefs.putStringValue("parental_age", "");
        // The prefs are left in the logged-out state: login 1, uid and uuid "0", an empty email
        // and isNewUser "0".
        prefs.putInt("login", 1);
        prefs.putStringValue("uid", "0");
        prefs.putStringValue("uuid", "0");
        prefs.putStringValue("email", "");
        prefs.putStringValue("isNewUser", "0");

    }

    /**
     * Notifies the listener once all five steps have returned.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onTaskComplete();
        }
    }


    /**
     * Must be called before execute. The Context must implement TaskListener, otherwise the cast
     * throws ClassCastException.
     */
    public void setup(Context context, MagazineDatabase session) {
        this.context = context;
        listener = (TaskListener) context;
        referralPrefs = context.getSharedPreferences("referral",
                Context.MODE_PRIVATE);
        prefs = UserPrefs.getInstance(context);
        resources = context.getResources();
        this.session = session;
    }


}
