/*
 * Signs the device in as a guest in the background and reports the outcome to the hosting screen.
 * The constructor starts the task at once with the device's Android ID. guestLogin then runs off
 * the main thread and calls the guest auth endpoint (the dev variant when the test key flag is on)
 * with that ID and the stored country code. When it gets a usable user ID, it writes the IDs to
 * preferences and the local database and writes the token to shared preferences. The token field
 * carries state from the background step to handleLoginResult, which counts a result as success
 * only when both user details and a token came back.
 */
package com.talvarex.evrorex.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import app.database.MagazineDatabase;
import app.crypto.StringUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class GuestLoginTask extends CoroutineAsyncTask {
    /**
     * Set by casting the constructor's Context, so that context must implement GuestLoginListener
     * or the constructor throws ClassCastException.
     */
    private GuestLoginListener listener;
    private MagazineDatabase dataStore;
    private Bundle loginArgs;
    /**
     * Written in guestLogin only when the response carries a non-empty token. handleLoginResult
     * reads it to decide success, so a response without a token ends in onGuestLoginFailed even
     * though the user was already saved.
     */
    private String token;
    private UserPrefs prefs;
    private Context context;

    public interface GuestLoginListener {
        void onGuestLoginSuccess(UserDetails user, Bundle args);
        void onGuestLoginFailed();
    }

    public GuestLoginTask(Context context, Bundle extras) {
        super("GuestLoginTask");
        this.listener = (GuestLoginListener) context;
        this.dataStore = new MagazineDatabase(context);
        this.loginArgs = extras;
        this.prefs = UserPrefs.getInstance(context);
        // Starts the task before the constructor returns; the ANDROID_ID secure setting becomes
        // params[0], the guest identifier sent to the server.
        this.execute(new String[]{Settings.Secure.getString(context.getContentResolver(), "android_id")});
        this.context = context;
    }

    private void sendClevertapLog(String serverMessage) {
        // A null or empty server message is replaced with a generic retry text, so the logged
        // event always has a message.
        String msg = (serverMessage == null || serverMessage.equals("")) ? "Error fetching details from server. Please try again after some time" : serverMessage;
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Action", "Guest Auth");
        eventMap.put("Msg", msg);
        eventMap.put("Page", "Login Page");
        eventMap.put("Type", "Error");
        eventMap.put("DeviceId", AppUtils.getDeviceId(context));
        AppUtils.sendLogEvent(context, eventMap);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return guestLogin((String[]) params);
    }

    public UserDetails guestLogin(String... params) {
        dataStore.openDatabase();
        ApiServices webService = ApiServiceFactory.servicesHost();
        Call<UserNew> guestLoginResponse = null;
        try {
            UserDetails userDetails = dataStore.getUserDetails();
            // Both endpoints take the same arguments; only the flag chooses which one is called.
            if (AnalyticsConfig.useTestKey)
                guestLoginResponse = webService.guestAuthDev(params[0], userDetails.getCountry_Code(), "Android");
            else
                guestLoginResponse = webService.guestAuth(params[0], userDetails.getCountry_Code(), "Android");

            // Runs the request synchronously on this background thread; network errors throw and
            // land in the catch below, which falls through to return null.
            Response<UserNew> user = guestLoginResponse.execute();
            if (user.isSuccessful() && user.body() != null) {
                UserNew userNew = user.body();
                String uid = StringUtils.valueOrDefault(userNew.getUserId(), "");
                String uuid = StringUtils.valueOrDefault(userNew.getUuid(), "");
                // An empty ID or the literal "0" means no guest account was created. Nothing is
                // stored, and an error event carrying the server's message is logged instead.
                if (uid != null && !uid.isEmpty() && !uid.equals("0")) {
                    prefs.putStringValue("uid", uid);
                    prefs.putStringValue("uuid", uuid);
                    // Email is cleared and the user is marked as new, since a guest account has no
                    // email.
                    prefs.putStringValue("email", "");
                    prefs.putStringValue("isNewUser", "1");

                    ContentValues values = new ContentValues();
                    values.put("user_id", uid);
                    values.put("uuid", uuid);
                    dataStore.saveUserDetails(values);
                    if (userNew.getToken() != null && !userNew.getToken().isEmpty()) {
                        token = userNew.getToken();
                        context.getSharedPreferences("usersync", Context.MODE_PRIVATE)
                                .edit().putString("MGZ_TKN", token).apply();
                    }
                    // Re-reads the stored row so the caller gets the details as saved, including
                    // the new user_id and uuid.
                    return dataStore.getUserDetails();
                } else {
                    sendClevertapLog(userNew.getMsg());
                }
            } else {
                // Call a logging method with error code and url
                String code = String.valueOf(user.code());
                // The URL comes from the raw response, so the tracked error shows which endpoint
                // failed along with the HTTP code.
                String url = user.raw().request().url().toString();
                EventTracker tracker = new EventTracker();
                tracker.trackError(new Exception("GuestLogin API failed | API URL: " + url), code, url);

            }

        } catch (Exception e) {
            // Log exception with API URL
            String url = guestLoginResponse != null ? guestLoginResponse.request().url().toString() : "UNKNOWN";
            // guestLoginResponse is still null when the failure happened before the call was
            // built, for example in getUserDetails, so the URL is reported as UNKNOWN.
            EventTracker tracker = new EventTracker();
            tracker.trackError(new Exception(e.getMessage() + " | API URL: " + url), "EXCEPTION", url);

        }
        // Reached on every failure path: an unsuccessful HTTP status, an empty body, a rejected
        // user ID, or an exception.
        return null;
    }

    public void handleLoginResult(UserDetails userDetails) {
        super.onPostExecute(userDetails);
        if (userDetails == null) {
            if (listener != null)
                listener.onGuestLoginFailed();
        } else {
            // A user row without a token still counts as a failed login.
            if (token != null && !token.equalsIgnoreCase("")) {
                if (listener != null)
                    listener.onGuestLoginSuccess(userDetails, loginArgs);
            } else {
                if (listener != null)
                    listener.onGuestLoginFailed();
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        handleLoginResult((UserDetails) result);
    }
}
