/*
 * Sends the user's email, mobile number and name, plus device, app-version, push-token, language
 * and referral details, to the email-update endpoint on a background worker, then reports the
 * result through a listener. setParams must run before the task, since both background and
 * completion code read the fields it sets. doInBackground yields the parsed body, or null when the
 * call throws or the reply has no body. onPostExecute branches on status, existing email and uuid.
 * It copies the requested mobile number into the reply before a success callback, and records
 * every failure in analytics.
 */
package com.talvarex.evrorex.login.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.OtpVerify;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


import retrofit2.Call;
import retrofit2.Response;

public class UpdateEmailTask extends CoroutineAsyncTask<Void, Void, OtpVerify> {
    /**
     * Optional listener; every call on it is guarded by a null check.
     */
    private IUpdateEmailTask iUpdateEmailTask;
    private Context context;
    private String mobileNumber, emailId, name, countryCode, cleverTapId, userId;

    public UpdateEmailTask(@NonNull String id) {
        super(id);
    }

    /**
     * Falls back to a fixed message when msg is null or empty, then logs an error event tagged
     * with the update-email action, the login page and the device id.
     */
    private void sendClevertapLog(String msg) {
        if (msg == null || msg.equals("")) {
            msg = "Error fetching details from server. Please try again after some time";
        }
        HashMap<String, Object> clevertapHashmap = new HashMap<>();
        clevertapHashmap.put("Action", "Update Email");
        clevertapHashmap.put("Msg", msg);
        clevertapHashmap.put("Page", "Login Page");
        clevertapHashmap.put("Type", "Error");
        clevertapHashmap.put("DeviceId", AppUtils.getDeviceId(context));
        AppUtils.sendLogEvent(context, clevertapHashmap);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Stores the callback, context and request values for the later phases; it must be called
     * before the task is executed.
     */
    public void setParams(IUpdateEmailTask iUpdateEmailTask, Context context, String mobileNumber, String emailId, String name,
                          String countryCode, String cleverTapId, String userId) {
        this.iUpdateEmailTask = iUpdateEmailTask;
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.emailId = emailId;
        this.name = name;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
        this.userId = userId;
    }

    @Override
    public OtpVerify doInBackground(Void... voids) {
        try {
            String uid = "";
            // The uid sent is exactly the userId given to setParams, with no preference lookup.
            uid = userId;
            //getting shared preference referrer which come from google play referral link
            SharedPreferences referrerPrefs;
            referrerPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referrer = "";
            String googleReferrer = "";
            if (referrerPrefs != null) {
                // Play referral data is stored under "referrer" but sent as google_referrer; the
                // in-app referral under "referrer_api" is sent as referrer.
                googleReferrer = referrerPrefs.getString("referrer", "");
                //getting shared preference referrer which come from we app referral link
                referrer = referrerPrefs.getString("referrer_api", "");
            }
            //preparing hashmap to pass through model class to send to url

            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String regid = "";
            // "0" is sent as the token when no "reg_id" value is stored.
            String fcmToken = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");
            regid = fcmToken;

            String langCode = Locale.getDefault().getLanguage();
            // Defaults to "en" if the default locale reports no language.
            if (langCode == null || langCode.equalsIgnoreCase(""))
                langCode = "en";

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("email", emailId);
            nameValuePairs.put("mob", mobileNumber);
            nameValuePairs.put("name", name);
            nameValuePairs.put("app_version", versionName);
            nameValuePairs.put("auto_login", "");
            nameValuePairs.put("cc", countryCode);
            nameValuePairs.put("dev", "android");
            nameValuePairs.put("token", regid);
            // type, auto_login and isLib are sent as empty strings rather than left out.
            nameValuePairs.put("type", "");
            nameValuePairs.put("udid", android_id);
            nameValuePairs.put("uid", uid);
            nameValuePairs.put("ctp", cleverTapId);
            nameValuePairs.put("referrer", referrer);
            nameValuePairs.put("google_referrer", googleReferrer);
            nameValuePairs.put("isLib", "");
            nameValuePairs.put("device_name", Build.DEVICE);
            nameValuePairs.put("lang", langCode);

            SharedPreferences referSharedPref = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE);
            String userReferralCode = referSharedPref.getString("usr_ref", "");
            // The stored user referral code is attached only when it is non-empty.
            if (!userReferralCode.equals("")) {
                nameValuePairs.put("usr_ref", userReferralCode);
            }
            // The useTestKey flag chooses the auth service; the same choice is made in the other
            // login tasks.
            ApiServices api = AnalyticsConfig.useTestKey ? ApiServiceFactory.authServiceDefault() : ApiServiceFactory.authServiceAlt();
            Call<OtpVerify> data = api.updateEmail(nameValuePairs);
            Log.e("updateemail", nameValuePairs.keySet().toString());
            // This synchronous call must stay off the main thread; a non-2xx reply gives a null
            // body, and that null is handled like a thrown exception.
            Response<OtpVerify> response = data.execute();
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(OtpVerify otpVerify) {
        super.onPostExecute(otpVerify);
        if (otpVerify != null) {
            // Logs the whole parsed reply through its toString.
            Log.e("updaemailres", otpVerify.toString());
            // A reply counts as success only with status "1" (any case). An existing-email value
            // wins over a uuid, and a uuid of "0" or "" counts as failure.
            if (otpVerify.getStatus() != null && otpVerify.getStatus().equalsIgnoreCase("1")) {
                if (otpVerify.getExistEmail() != null && !otpVerify.getExistEmail().isEmpty() && !otpVerify.getExistEmail().equalsIgnoreCase("")) {
                    if (iUpdateEmailTask != null) {
                        // The mobile number from setParams is written into the reply before it is
                        // handed over. This happens only when a listener exists, because the copy
                        // sits inside the null check.
                        otpVerify.setMob(mobileNumber);
                        iUpdateEmailTask.isEmailExists(otpVerify);
                    }
                } else if (otpVerify.getUuid() != null && !otpVerify.getUuid().isEmpty() && !otpVerify.getUuid().equalsIgnoreCase("") && !otpVerify.getUuid().equalsIgnoreCase("0")) {
                    if (iUpdateEmailTask != null) {
                        otpVerify.setMob(mobileNumber);
                        iUpdateEmailTask.isNewEmail(otpVerify);
                    }
                } else {
                    if (iUpdateEmailTask != null) {
                        // Uses the server's msg when present and otherwise the error_fetching
                        // string. The analytics event still gets the raw msg and relies on
                        // sendClevertapLog's fallback.
                        iUpdateEmailTask.isEmailVerificationFailed(otpVerify.getMsg() != null ? otpVerify.getMsg() : context.getResources().getString(R.string.error_fetching));

                    }
                    sendClevertapLog(otpVerify.getMsg());
                }
            } else {
                if (iUpdateEmailTask != null) {
                    iUpdateEmailTask.isEmailVerificationFailed(otpVerify.getMsg() != null ? otpVerify.getMsg() : context.getResources().getString(R.string.error_fetching));

                }
                sendClevertapLog(otpVerify.getMsg());
            }
        } else {
            // The empty string triggers sendClevertapLog's fixed fallback text; the listener gets
            // the localized error_fetching string instead.
            sendClevertapLog("");
            if (iUpdateEmailTask != null)
                iUpdateEmailTask.isEmailVerificationFailed(context.getResources().getString(R.string.error_fetching));
        }
    }

    public interface IUpdateEmailTask {
        void isEmailVerificationFailed(String msg);

        void isEmailExists(OtpVerify otpVerify);

        void isNewEmail(OtpVerify otpVerify);
    }
}
