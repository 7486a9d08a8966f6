/*
 * Verifies a user's password against the server on a background thread, sending the credentials
 * along with device, language and referral details, and reports the result through a callback.
 * setParams has to be called before the task starts, since the background and result steps both
 * read the fields it fills. doInBackground builds the form map, selects the auth service by the
 * test flag, calls verifyPassword synchronously and returns the body, or null if anything throws.
 * onPostExecute then chooses success or failure and logs failures as an error event.
 */
package com.talvarex.evrorex.login.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.OtpVerify;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * The parsed reply is the result; a null result means the request or parsing did not produce a
 * body.
 */
public class VerifyPasswordTask extends CoroutineAsyncTask<Void, Void, OtpVerify> {

    /**
     * Receives the single success or failure callback; a null listener means the outcome is only
     * logged.
     */
    private IVerifyPasswordTask iVerifyPasswordTask;
    private Context context;
    /**
     * Filled by setParams and copied into the request map unchanged.
     */
    private String emailId, password, userId, mobileNumber, countryCode, cleverTapId;

    public VerifyPasswordTask(@NonNull String fragmentId) {
        super(fragmentId);
    }

    /**
     * Call before starting the task; context is used both off and on the result thread.
     */
    public void setParams(IVerifyPasswordTask iVerifyPasswordTask, Context context, String userId,
            String mobileNumber, String emailId, String password, String countryCode, String cleverTapId) {
        this.iVerifyPasswordTask = iVerifyPasswordTask;
        this.context = context;
        this.userId = userId;
        this.mobileNumber = mobileNumber;
        this.emailId = emailId;
        this.password = password;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs the network call synchronously; any exception, such as missing package info or a
     * connection error, is printed and turned into null.
     */
    @Override
    public OtpVerify doInBackground(Void... voids) {
        try {
            String email = emailId;
            String mobile = mobileNumber;
            if (UserPrefs.getInstance(context).getStringPref("guest_purchase").equals("1"))
                UserPrefs.getInstance(context).getStringPref("uid");
            // Empty defaults keep the referrer keys present in the request even when no referral
            // data was saved.
            String referrer = "";
            String gReferrer = "";
            SharedPreferences pref = context
                    .getSharedPreferences("referral", Context.MODE_PRIVATE);
            if (pref != null) {
                gReferrer = pref.getString("referrer", "");
                referrer = pref.getString("referrer_api", "");
            }
            String app_version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            String udid = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Uses "0" as the token when no registration id is stored.
            String token = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");

            // An empty language code from the default locale is replaced with "en".
            String langStr = java.util.Locale.getDefault().getLanguage();
            if (langStr==null||langStr.equalsIgnoreCase("")){
                langStr = "en";
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("mob", mobile);
            params.put("pass", password);
            params.put("app_version", app_version);
            params.put("auto_login", "");
            params.put("cc", countryCode);
            params.put("dev", "android");
            params.put("token", token);
            params.put("type", "");
            params.put("udid", udid);
            params.put("uid", userId);
            params.put("ctp", cleverTapId);
            params.put("referrer", referrer);
            params.put("google_referrer", gReferrer);
            params.put("isLib", "");
            params.put("device_name", android.os.Build.DEVICE);
            params.put("lang", langStr);

            // The referral code is sent only when one was saved; an empty value leaves the key out
            // entirely.
            SharedPreferences sharedPreferences= context.getSharedPreferences("refer_earn",Context.MODE_PRIVATE);
            String user_referral_code = sharedPreferences.getString("usr_ref","");
            if(!user_referral_code.equals(""))
                params.put("usr_ref", user_referral_code);

            // the password is left out of the logged parameters
            HashMap<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("pass");

            Call<OtpVerify> verifyPassword;
            ApiServices apiService;
            // Both branches log the password-free map and build the same verifyPassword call; the
            // test flag only picks which service instance is used.
            if (AnalyticsConfig.useTestKey) {
                apiService = ApiServiceFactory.soundzterAuthService();
                Log.e("verifypass", new JSONObject(loggedParams).toString());
                verifyPassword = apiService.verifyPassword(params);
            } else {
                apiService = ApiServiceFactory.authServiceAlt();
                Log.e("verifypass", new JSONObject(loggedParams).toString());
                verifyPassword = apiService.verifyPassword(params);
            }
            // Blocks for the reply; body() is null when the server answers with a non-2xx status,
            // and that case is reported as a fetch error.
            return verifyPassword.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts as success only when status equals "1" ignoring case and uuid is non-null, non-empty
     * and not "0"; a reply with status "0" or uuid "" is a failure that shows the server's
     * message.
     */
    @Override
    public void onPostExecute(OtpVerify otpVerify) {
        super.onPostExecute(otpVerify);
        if (otpVerify != null) {
            if (otpVerify.getStatus() != null && otpVerify.getStatus().equalsIgnoreCase("1") && otpVerify.getUuid() != null
                    && !otpVerify.getUuid().equalsIgnoreCase("") && !otpVerify.getUuid().equalsIgnoreCase("0")) {
                if (iVerifyPasswordTask != null) {
                    iVerifyPasswordTask.isLoginSuccess(otpVerify);
                }
            } else {
                if (iVerifyPasswordTask != null) {
                    // Shows the server's msg, or the localized fetch-error text when msg is null.
                    String message = otpVerify.getMsg() != null ? otpVerify.getMsg() : context.getResources().getString(R.string.error_fetching);
                    iVerifyPasswordTask.isLoginFailed(message);
                }
                // Passes the raw msg; a null or empty one is replaced by a default English message
                // inside sendClevertapLog.
                sendClevertapLog(otpVerify.getMsg());
            }
        } else {
            if (iVerifyPasswordTask != null) {
                iVerifyPasswordTask.isLoginFailed(context.getResources().getString(R.string.error_fetching));
            }
            // An empty message makes the event fall back to the default text.
            sendClevertapLog("");
        }
    }

    /**
     * Assembles a fixed error event with action, message, page, type and device id, and sends it
     * through AppUtils.sendLogEvent; used only when login fails.
     */
    private void sendClevertapLog(String msg) {
        String errorMsg = (msg != null && !msg.equals("")) ? msg : "Error fetching details from server. Please try again after some time";
        HashMap<String, Object> eventHashMap = new HashMap<>();
        eventHashMap.put("Action", "Verify Password");
        eventHashMap.put("Msg", errorMsg);
        eventHashMap.put("Page", "Login Page");
        eventHashMap.put("Type", "Error");
        eventHashMap.put("DeviceId", AppUtils.getDeviceId(context));
        AppUtils.sendLogEvent(context, eventHashMap);
    }

    /**
     * The caller implements this: success hands over the full reply, and failure only a message to
     * display.
     */
    public interface IVerifyPasswordTask {
        void isLoginSuccess(OtpVerify otpVerify);

        void isLoginFailed(String msg);
    }
}
