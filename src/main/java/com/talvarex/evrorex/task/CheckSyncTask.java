/*
 * Builds a sync request from the stored user, device identity, referral prefs, the first
 * live-notification settings row and the CleverTap ID, and posts it synchronously with the stored
 * user token. The response is then applied to prefs and to the local user row, and its status
 * decides token handling: "Refresh" stores the returned token under MGZ_TKN in the "usersync"
 * prefs, "Logout" blanks that key, and "Failure" clears the last-updated stamps. The completion
 * step stores the partner id, hands the result and the current token to the listener, and starts a
 * preferences refresh for the user. The currentUser field carries the user loaded in the
 * background step over to that completion step.
 */
package com.talvarex.evrorex.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.GetLiveNotification;
import com.talvarex.evrorex.models.GetSync;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.UserPrefs;

import app.database.MagazineDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class CheckSyncTask extends CoroutineAsyncTask {

    /**
     * Used for prefs, the content resolver, the package manager and database access throughout the
     * background step.
     */
    private final Context context;

    private final CheckSyncListener listener;

    public interface CheckSyncListener {
        void onCheckSyncCompleted(CheckSyncResponse response, String token);
    }

    /**
     * Opened in the constructor, so the live-notification settings and the user-details save in
     * the background step can use it without opening it again.
     */
    MagazineDatabase database;
    /**
     * Loaded in the background step and read again in handleSyncResponse to decide whether to
     * start GetUserPreferenceTask.
     */
    UserDetails currentUser;

    public CheckSyncTask(Context context, CheckSyncListener listener) {
        super("CheckSyncTask");
        this.context = context;
        this.listener = listener;
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen())
            database.openDatabase();

    }

    public CheckSyncResponse doInBackground(Void... voids) {
        ApiServices userMetaService = ApiServiceFactory.userMetaServiceWithLogging(context);
        CheckSyncResponse checkSyncResponse = null;

        try {
            // Resets the cancellation pref to "0" before the request; it keeps that value if the
            // call fails or returns no body, and is overwritten only when a response arrives.
            UserPrefs.getInstance(context).putStringValue("SUBSCRIPTION_CANCELLED_MILLIS","0");
            MagazineDatabase magazineDatabase = new MagazineDatabase(context);
            if (!magazineDatabase.getDatabase().isOpen())
                magazineDatabase.openDatabase();

            currentUser = magazineDatabase.getUserDetails();
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceName = Build.MANUFACTURER;

            String deviceModel = Build.MODEL;

            String referrer = "";
            String referrerApi = "";
            SharedPreferences referrerpref = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            if(referrerpref!=null) {
                referrer = referrerpref.getString("referrer","");
                referrerApi = referrerpref.getString("referrer_api","");
            }

            // Both stay "0" unless a stored user has a non-empty uuid, so an anonymous device
            // syncs with uuid "0" and user id "0".
            String userId = "0";
            String uuid = "0";

            if (currentUser != null && currentUser.getUuID() != null && !currentUser.getUuID().isEmpty()){
                uuid = currentUser.getUuID();
                userId = currentUser.getUserID();
            }

            new ArrayList<>();

            // Falls back to "0" when no push registration id has been stored.
            String gcm_regId = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");

            String timeZone = TimeZone.getDefault().getID();


            //get country and language
            if( currentUser==null)
                currentUser = database.getUserDetails();
            String external_id = "";
            if( currentUser.getUuID() != null && !currentUser.getUuID().equals("") && !currentUser.getUuID().equals("0")) {
                external_id = currentUser.getUuID();
            }
            String country = currentUser.getCountry_Code();
            String userLanguage = Locale.getDefault().getLanguage();
            if( userLanguage == null || userLanguage.equals(""))
                userLanguage = "en";
            // Both values are epoch seconds; the calendar's GMT zone does not change
            // getTimeInMillis, so utcunixTime matches unixTime except when the clock ticks between
            // the two reads.
            String unixTime = System.currentTimeMillis() / 1000L + "";
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long currentMilliseconds = calendar.getTimeInMillis();
            long utcunixTime = currentMilliseconds/1000;

            // live notification settings
            ArrayList<GetLiveNotification> liveNotificationSettingsArr= database.getLiveNotifications();
            String bn = "1";
            String limit = "1";
            String sel = "1,1,1,1";
            String time = "";

            // Only the first settings row is consulted, and each field replaces its default ("1",
            // "1", "1,1,1,1") only when it is non-null and non-empty.
            if( liveNotificationSettingsArr.size()>0 && liveNotificationSettingsArr.get(0).getBn() !=null &&  !liveNotificationSettingsArr.get(0).getBn().equals(""))
                bn = liveNotificationSettingsArr.get(0).getBn();

            if( liveNotificationSettingsArr.size()>0 && liveNotificationSettingsArr.get(0).getLimit() !=null &&  !liveNotificationSettingsArr.get(0).getLimit().equals(""))
                limit = liveNotificationSettingsArr.get(0).getLimit();

            if( liveNotificationSettingsArr.size()>0 && liveNotificationSettingsArr.get(0).getSel() !=null &&  !liveNotificationSettingsArr.get(0).getSel().equals(""))
                sel = liveNotificationSettingsArr.get(0).getSel();

            // A stored time string is sent as is; only the default list is converted to GMT below.
            if( liveNotificationSettingsArr.size()>0 && liveNotificationSettingsArr.get(0).getTime() !=null &&  !liveNotificationSettingsArr.get(0).getTime().equals(""))
                time = liveNotificationSettingsArr.get(0).getTime();
            else {
                // default: every hour of the day, as quoted GMT hours
                time = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00";
                String[] numbersArr = time.split(",");
                StringBuilder cld = new StringBuilder();
                for (int j = 0; j < numbersArr.length; j++) {
                    String timeStr = numbersArr[j];
                    Date date = new Date();
                    // setHours sets the hour in the device's local zone, and the GMT formatter
                    // then gives the matching GMT hour; on a device at UTC+2, "01" becomes "23"
                    // and "02" becomes "00".
                    date.setHours(Integer.parseInt(timeStr));

                    SimpleDateFormat sdf = new SimpleDateFormat("HH");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    cld.append("\"" + sdf.format(date) + "\"");
                    cld.append(",");
                }
                // Removes the trailing comma, leaving 24 quoted, comma-separated hours such as
                // "23","00",... .
                time = cld.toString().substring(0, cld.length() - 1);
            }

            String clevertap_id = "";
            // Caches the CleverTap ID in prefs; a failure is only logged, and the request below
            // reads the pref, so a value cached by an earlier run is still sent.
            try {
                CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(this.context.getApplicationContext());
                clevertap_id = cleverTapAPI.getCleverTapID();
                UserPrefs.getInstance(this.context).putStringValue("clevertapID",clevertap_id);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                String version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) { ex.printStackTrace();}

            // The user's own referral code, read from the "refer_earn" prefs and sent as the last
            // argument; it defaults to an empty string.
            SharedPreferences sharedPreferences = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE);
            String usr_refer = sharedPreferences.getString("usr_ref","");

            // A NameNotFoundException from the versionName lookup in this call reaches the outer
            // catch, so the task returns null without sending the request.
            GetSync getSync = new GetSync(uuid, userId, deviceId, "android", "1",
                    gcm_regId, country, userLanguage,timeZone, unixTime, utcunixTime+"",
                    time, limit,sel,bn, UserPrefs.getInstance(this.context).getStringPref("clevertapID"),
                    this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName,
                    referrerApi,
                    referrer,
                    usr_refer
            );

            Log.e("getSync",getSync.toString());

            // Runs on the calling thread; any network or conversion error lands in the outer catch
            // and the task returns null.
            Call<CheckSyncResponse> call = userMetaService.checkSync(UserPrefs.getInstance(context).getUserTokenFrom(context),getSync);
            Response<CheckSyncResponse> response = call.execute();
            // A null body, as with a non-2xx response, skips all the handling below and leads to a
            // null result.
            checkSyncResponse = response.body();

            if( checkSyncResponse != null) {
                Log.w("CheckSyncResponse",checkSyncResponse.getMsg().toString());
                // Collects only the fields the server actually filled, so saveUserDetails never
                // overwrites stored values with blanks, and it is skipped entirely when nothing
                // was collected.
                ContentValues values = new ContentValues();
                if( checkSyncResponse.getNickname() != null && ! checkSyncResponse.getNickname().equalsIgnoreCase(""))
                    values.put("nick_name", checkSyncResponse.getNickname());

                UserPrefs.getInstance(context).putStringValue("SUBSCRIPTION_CANCELLED_MILLIS",checkSyncResponse.getMsg().getMg_google_trial());
                // A missing, empty or "0" value leaves any isGoldAd already stored unchanged.
                if (checkSyncResponse.getMsg() != null
                        && checkSyncResponse.getMsg().getIsGoldAd() != null
                        && !checkSyncResponse.getMsg().getIsGoldAd().equalsIgnoreCase("")
                        && !checkSyncResponse.getMsg().getIsGoldAd().equalsIgnoreCase("0")
                                                ) {
                    UserPrefs.getInstance(context).putStringValue("isGoldAd", checkSyncResponse.getMsg().getIsGoldAd());
                }

                if (checkSyncResponse.getMsg() != null && checkSyncResponse.getMsg().getProfile_path() != null && !checkSyncResponse.getMsg().getProfile_path().equalsIgnoreCase("")) {
                    values.put("profile_pic_url", checkSyncResponse.getMsg().getProfile_path());
                }
                // A rating is written to both age_rating and parental_age; when it is absent, only
                // age_rating is cleared and parental_age keeps its last value.
                if (checkSyncResponse.getMsg() != null && checkSyncResponse.getMsg().getAge_rating() != null && !checkSyncResponse.getMsg().getAge_rating().equalsIgnoreCase("")) {
                    UserPrefs.getInstance(context).putStringValue("age_rating", ""+checkSyncResponse.getMsg().getAge_rating());
                    UserPrefs.getInstance(context).putStringValue("parental_age",""+checkSyncResponse.getMsg().getAge_rating());

                    values.put("age_rating", ""+checkSyncResponse.getMsg().getAge_rating());
                }else {
                    UserPrefs.getInstance(context).putStringValue("age_rating", "");
                }
                if( database == null){
                    database = new MagazineDatabase(context);
                    database.openDatabase();
                }
                if( values.size() > 0)
                    database.saveUserDetails(values);
                // Success and Refresh are matched case-insensitively, Logout and Failure only with
                // exact case, so any other status string changes no token or timestamp.
                if( !checkSyncResponse.getStatus().equalsIgnoreCase("Success") && !checkSyncResponse.getStatus().equalsIgnoreCase("Refresh") ){
                    if( checkSyncResponse.getStatus().equals("Logout") ) {
                        // Clear the stored user token on logout
                        SharedPreferences syncPreferences = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = syncPreferences.edit();
                        editor.putString("MGZ_TKN", "");
                        // commit writes synchronously, so the blanked token is on disk before the
                        // listener reads the token in the completion step.
                        editor.commit();
                    }
                    else if( checkSyncResponse.getStatus().equals("Failure") ) {
                        // Blanks the last-updated stamps for favourites, bookmarks, clips,
                        // articles, single issues, magazine subscriptions and gold, and resets the
                        // cancellation pref set earlier from the response.
                        UserPrefs.getInstance(context).setFavLastUpdated("");
                        UserPrefs.getInstance(context).setBookmarkLastUpdated("");
                        UserPrefs.getInstance(context).setClipsLastUpdated("");
                        UserPrefs.getInstance(context).setArticleLastUpdated("");
                        UserPrefs.getInstance(context).setSingleIssueLud("");
                        UserPrefs.getInstance(context).setMagSubscriptionLud("");
                        UserPrefs.getInstance(context).setGoldLastUpdated("");
                        UserPrefs.getInstance(context).putStringValue("SUBSCRIPTION_CANCELLED_MILLIS","0");

                    }


                }else if( checkSyncResponse.getStatus().equalsIgnoreCase("Refresh")){
                    String key = checkSyncResponse.getUser_token();
                    // A Refresh without a token leaves the stored token untouched.
                    if( key != null && !key.equalsIgnoreCase("")) {
                        SharedPreferences syncPreferences = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = syncPreferences.edit();
                        editor.putString("MGZ_TKN", key);
                        editor.commit();
                    }
                }
                // The response is returned whatever its status; callers must check getStatus
                // themselves.
                return checkSyncResponse;
            }



        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }


    /**
     * Receives null when the background step failed or got no body; the listener is still called
     * with that null.
     */
    public void handleSyncResponse(CheckSyncResponse result) {
        super.onPostExecute(result);

        if (result != null && result.getPartnerId() != null) {
            UserPrefs.getInstance(context).putStringValue("login_partner_id", result.getPartnerId());
        }

        if (listener != null) {

            // The token is read when the task completes, not when it started, so a token changed
            // in the background step is what the listener receives.
            String userToken = UserPrefs.getInstance(context).getUserTokenFrom(context);
            if( result != null && result.getPartnerId() !=null)
                UserPrefs.getInstance(context).putStringValue("login_partner_id",result.getPartnerId());
            listener.onCheckSyncCompleted(result, userToken);

            // Refresh the user's preferences
            if( currentUser != null && currentUser.getUserID() != null && !currentUser.getUserID().equals("")){
                GetUserPreferenceTask getUserPreferenceTask= new GetUserPreferenceTask("GetUserPreferenceTask");
                getUserPreferenceTask.start(currentUser.getUuID(),context);
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        handleSyncResponse((CheckSyncResponse) result);
    }


}
