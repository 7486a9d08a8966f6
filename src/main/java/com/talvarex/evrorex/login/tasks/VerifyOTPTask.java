/*
 * Submits an entered OTP together with the signed-in Firebase user's profile and ID token, device,
 * app-version and referral details to the Firebase OTP verification endpoint on a background
 * worker. setParams must run first and must be given an Activity, which is held weakly for the
 * completion step. After a successful reply the worker clears the isMobExists preference when it
 * was "0". onPostExecute does nothing if the activity has been collected. Otherwise it records
 * goldFreeTrialClaimedNew and calls emailAlreadyLinked, onOTPVerificationSuccess or
 * onOTPVerificationFailed, logging failures to analytics.
 */
package com.talvarex.evrorex.login.tasks;

import android.app.Activity;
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
import com.google.firebase.auth.FirebaseUser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyOTPTask extends CoroutineAsyncTask<Void, Void, OtpVerify> {
    private IVerifyOTPTask iVerifyOTPTask;
    private Context context;
    private String mobileNumber, OTP, countryCode, cleverTapId, userId, idToken;
    private FirebaseUser firebaseUser;
    /**
     * Held weakly so the pending task does not keep the Activity alive; once it is collected,
     * onPostExecute skips every callback and log.
     */
    private WeakReference<Activity> mActivity;


    public VerifyOTPTask(@NonNull String id) {
        super(id);
    }

    /**
     * No fallback is applied here; the callers pass either the server message or a fixed text.
     */
    private void sendClevertapLog(String msg) {
        HashMap<String, Object> clevertapHashmap = new HashMap<>();
        clevertapHashmap.put("Action", "Mobile Firebase Auth");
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

    public void setParams(IVerifyOTPTask iVerifyOTPTask, Context context, String mobileNumber, String OTP, String countryCode,
                          String cleverTapId, String userId, FirebaseUser firebaseUser, String idToken) {
        this.iVerifyOTPTask = iVerifyOTPTask;
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.OTP = OTP;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
        this.userId = userId;
        this.firebaseUser = firebaseUser;
        this.idToken = idToken;
        // The context is cast to Activity here, outside any try block, so passing a non-Activity
        // context throws ClassCastException from setParams itself.
        mActivity = new WeakReference<>((Activity) context);
    }

    @Override
    public OtpVerify doInBackground(Void... voids) {
        try {
            String uid = "";
            // uid is sent only for a guest purchase marked "1"; otherwise it stays an empty
            // string.
            if ((UserPrefs.getInstance(context).getStringPref("guest_purchase")).equals("1")) {
                uid = UserPrefs.getInstance(context).getStringPref("uid");
            }
            //getting shared preference referrer which come from google play referral link
            SharedPreferences referrerPrefs;
            referrerPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referrer = "";
            String googleReferrer = "";
            String referral_code = "";
            if (referrerPrefs != null) {
                googleReferrer = referrerPrefs.getString("referrer", "");
                //getting shared preference referrer which come from we app referral link
                referrer = referrerPrefs.getString("referrer_api", "");
                referral_code = referrerPrefs.getString("usr_ref", "");
            }
            //preparing hashmap to pass through model class to send to url
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The numeric version code is sent as "v", next to the version name in app_version.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String regid = "";
            String fcmToken = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");
            regid = fcmToken;

            String langCode = Locale.getDefault().getLanguage();
            if (langCode == null || langCode.equalsIgnoreCase(""))
                langCode = "en";

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("otp", OTP);
            nameValuePairs.put("mob", mobileNumber);
            nameValuePairs.put("app_version", versionName);
            nameValuePairs.put("v", String.valueOf(versionCode));
            nameValuePairs.put("auto_login", "");
            nameValuePairs.put("cc", countryCode);
            nameValuePairs.put("dev", "android");
            nameValuePairs.put("token", regid);
            nameValuePairs.put("type", "");
            nameValuePairs.put("udid", android_id);
            nameValuePairs.put("uid", uid);
            nameValuePairs.put("ctp", cleverTapId);
            nameValuePairs.put("referrer", referrer);
            nameValuePairs.put("google_referrer", googleReferrer);
            nameValuePairs.put("isLib", "");
            nameValuePairs.put("device_name", Build.DEVICE);
            nameValuePairs.put("lang", langCode);

            // firebaseUser must be non-null. A null user throws NullPointerException inside the
            // try, so the task returns null and the listener receives the generic error.
            nameValuePairs.put("fbUniqueId", firebaseUser.getUid());
            nameValuePairs.put("fbProviderId", firebaseUser.getProviderId());
            // The anonymous flag is encoded as "1" or "0".
            if (firebaseUser.isAnonymous()) {
                nameValuePairs.put("fbIsAnonymous", "1");
            } else {
                nameValuePairs.put("fbIsAnonymous", "0");
            }
            // Display name and phone number are sent exactly as Firebase returns them, possibly
            // null, while photo URL and email are normalized to "" when absent.
            nameValuePairs.put("fbDisplayName", firebaseUser.getDisplayName());
            if (firebaseUser.getPhotoUrl() != null && !firebaseUser.getPhotoUrl().toString().isEmpty()) {
                nameValuePairs.put("fbPhotoUrl", firebaseUser.getPhotoUrl().toString());
            } else {
                nameValuePairs.put("fbPhotoUrl", "");
            }
            if (firebaseUser.getEmail() != null && !firebaseUser.getEmail().isEmpty()) {
                nameValuePairs.put("fbEmail", firebaseUser.getEmail());
            } else {
                nameValuePairs.put("fbEmail", "");
            }
            nameValuePairs.put("fbPhoneNumber", firebaseUser.getPhoneNumber());
            nameValuePairs.put("fbIdToken", idToken);

            // isMobExists defaults to "1", and only an explicit "0" sends userId as newUid. The
            // flag is removed only after the server reports success, so a retry still sends it.
            String mobExist = UserPrefs.getInstance(context).getStringWithDefault("isMobExists", "1");
            if (mobExist.equals("0")) {
                nameValuePairs.put("newUid", userId);
            } else {
                nameValuePairs.put("newUid", "0");
            }
            SharedPreferences referSharedPref = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE);
            String userReferralCode = referSharedPref.getString("usr_ref", "");
            // As in the email tasks, usr_ref is attached only when a non-empty code is saved under
            // "refer_earn".
            if (!userReferralCode.equals("")) {
                nameValuePairs.put("usr_ref", userReferralCode);
            }
            ApiServices api = AnalyticsConfig.useTestKey ? ApiServiceFactory.authServiceDefault() : ApiServiceFactory.authServiceAlt();
            // This is a blocking call on the worker. Its body is null for a non-2xx reply, which
            // also leaves isMobExists untouched.
            Call<OtpVerify> data = api.verifyOTPFirebase(nameValuePairs);
            Response<OtpVerify> response = data.execute();
            OtpVerify body = response.body();
            if (mobExist.equals("0") && body != null && "1".equalsIgnoreCase(body.getStatus())) {
                UserPrefs.getInstance(context).removePref("isMobExists");
            }
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(OtpVerify otpVerify) {
        super.onPostExecute(otpVerify);
        Activity activity = mActivity.get();
        if (activity != null) {
            if (otpVerify != null) {
                Log.e("OtpVerify", otpVerify.toString());
                // A reply with status "1" is split by uuid. A uuid that is non-empty and not "0"
                // means the account is already linked, and the free-trial flag is set to "1". For
                // example, uuid "0" gives onOTPVerificationSuccess with the flag set to "0".
                if (otpVerify.getStatus() != null && otpVerify.getStatus().equalsIgnoreCase("1")) {
                    if (otpVerify.getUuid() != null && !otpVerify.getUuid().equalsIgnoreCase("") && !otpVerify.getUuid().equalsIgnoreCase("0")) {
                        if (iVerifyOTPTask != null) {
                            // The preference is written only when a listener is present, because
                            // the write sits inside the null check.
                            UserPrefs.getInstance(context).putStringValue("goldFreeTrialClaimedNew","1");
                            iVerifyOTPTask.emailAlreadyLinked(otpVerify);
                        }
                    } else {
                        if (iVerifyOTPTask != null) {
                            UserPrefs.getInstance(context).putStringValue("goldFreeTrialClaimedNew","0");
                            iVerifyOTPTask.onOTPVerificationSuccess(otpVerify);
                        }
                    }
                } else {
                    // A non-empty server message is shown and logged as is; otherwise the
                    // localized error_fetching text goes to the listener and a fixed English text
                    // goes to analytics.
                    if (otpVerify.getMsg() != null && !otpVerify.getMsg().equals("")) {
                        if (iVerifyOTPTask != null)
                            iVerifyOTPTask.onOTPVerificationFailed(otpVerify.getMsg() + "");
                        sendClevertapLog(otpVerify.getMsg());
                    } else {
                        if (iVerifyOTPTask != null)
                            iVerifyOTPTask.onOTPVerificationFailed(activity.getResources().getString(R.string.error_fetching));

                        sendClevertapLog("Error fetching details from server. Please try again after some time");
                    }
                }
            } else {
                // No reply, whether from an exception or a null body, is reported with the
                // activity's error_fetching string and the same fixed analytics text.
                if (iVerifyOTPTask != null)
                    iVerifyOTPTask.onOTPVerificationFailed(activity.getResources().getString(R.string.error_fetching));
                sendClevertapLog("Error fetching details from server. Please try again after some time");
            }
        }
    }

    /**
     * Exactly one of these methods is called per run, and only while the Activity is still
     * reachable.
     */
    public interface IVerifyOTPTask {
        void onOTPVerificationFailed(String msg);

        void onOTPVerificationSuccess(OtpVerify otpVerify);

        void emailAlreadyLinked(OtpVerify otpVerify);
    }
}
