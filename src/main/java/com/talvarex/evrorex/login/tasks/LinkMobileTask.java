/*
 * Links an OTP-verified mobile number and a Firebase user to the current account by posting a
 * large form map to the auth service. The server's answer is routed to an ILinkMobTask listener.
 * setParams must run first: it stores the inputs and a weak Activity reference that doInBackground
 * and onPostExecute rely on. doInBackground gathers the app version, device id, prefs, referral
 * data and Firebase profile fields, then makes a blocking call. onPostExecute picks a callback
 * from the status and uuid, and logs failures as analytics events.
 */
package com.talvarex.evrorex.login.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.OtpVerify;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.firebase.auth.FirebaseUser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

public class LinkMobileTask extends CoroutineAsyncTask<Void, Void, OtpVerify> {
    private ILinkMobTask iLinkMobTask;
    private Context context;
    /**
     * Held weakly so a finished task does not keep the Activity alive; onPostExecute skips every
     * callback once the reference has been cleared.
     */
    private WeakReference<Activity> mActivity;
    private String mobileNumber;
    private String OTP;
    private UserDetails userDetails;
    private String countryCode;
    private String cleverTapId;
    private FirebaseUser firebaseUser;
    private String idToken;


    public LinkMobileTask(@NonNull String tag) {
        super(tag);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The context must be an Activity, since it is cast for the weak reference. userDetails and
     * firebaseUser must be non-null, because doInBackground dereferences both, and any exception
     * there turns the result into null.
     */
    public void setParams(ILinkMobTask iLinkMobTask, Context context, String mobileNumber, String OTP, String countryCode, String cleverTapId, UserDetails userDetails, FirebaseUser firebaseUser, String idToken) {
        this.iLinkMobTask = iLinkMobTask;
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.OTP = OTP;
        this.userDetails = userDetails;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
        this.firebaseUser = firebaseUser;
        this.idToken = idToken;
        mActivity = new WeakReference<>((Activity) context);

    }

    @Override
    public OtpVerify doInBackground(Void[] params) {
        try {

            String userId = "";
            // uid is sent only for a guest purchase, when the pref reads exactly "1"; otherwise
            // the field stays empty.
            if (UserPrefs.getInstance(context).getStringPref("guest_purchase").equals("1"))
                userId = UserPrefs.getInstance(context).getStringPref("uid");

            String referrer_name = "";
            String referrer_api = "";
            // The referral prefs cross over: the stored "referrer" goes out as google_referrer,
            // and "referrer_api" goes out as referrer. Both default to empty.
            SharedPreferences sharedPref = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                referrer_name = sharedPref.getString("referrer", "");
                referrer_api = sharedPref.getString("referrer_api", "");
            }
            String verCode = "";
            String verName = "";
            String deviceId = "";
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = pInfo.versionName;
            // verCode is the integer version code as text, and verName is the display string; both
            // come from this app's own package info.
            verCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String reg_id = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");
            String currentLangCode = Locale.getDefault().getLanguage();
            if (currentLangCode == null || currentLangCode.equalsIgnoreCase("")) {
                currentLangCode = "en";
            }
            // Defaults to "0" when the free-trial flag was never stored.
            String trailStatus = UserPrefs.getInstance(context).getStringWithDefault("goldFreeTrialClaimedNew", "0");
            ApiServices ApiServices;
            // The test key switches to the test auth service; both are ApiServices, so the same
            // linkMob call is used either way.
            if (AnalyticsConfig.useTestKey) {
                ApiServices = ApiServiceFactory.soundzterAuthService();
            } else {
                ApiServices = ApiServiceFactory.authServiceAlt();
            }
            HashMap<String, String> jsonObj = new HashMap<>();
            jsonObj.put("otp", OTP);
            jsonObj.put("mob", mobileNumber);
            jsonObj.put("app_version", verName);
            jsonObj.put("v", String.valueOf(verCode));
            // auto_login, type and isLib are always sent as empty strings.
            jsonObj.put("auto_login", "");
            jsonObj.put("cc", countryCode);
            jsonObj.put("dev", "android");
            jsonObj.put("token", reg_id);
            jsonObj.put("type", "");
            jsonObj.put("udid", deviceId);
            jsonObj.put("uid", userDetails.getUserID());
            jsonObj.put("uuid", userDetails.getUuID());
            jsonObj.put("email", userDetails.getUsrEmail());
            jsonObj.put("goldTrialClaimed", trailStatus);
            jsonObj.put("ctp", cleverTapId);
            jsonObj.put("referrer", referrer_api);
            jsonObj.put("google_referrer", referrer_name);
            jsonObj.put("isLib", "");
            jsonObj.put("device_name", Build.DEVICE);
            jsonObj.put("lang", currentLangCode);
            jsonObj.put("fbUniqueId", firebaseUser.getUid());
            jsonObj.put("fbProviderId", firebaseUser.getProviderId());
            // fbIsAnonymous is encoded as "1" or "0" from isAnonymous.
            if (firebaseUser.isAnonymous())
                jsonObj.put("fbIsAnonymous", "1");
            else
                jsonObj.put("fbIsAnonymous", "0");
            jsonObj.put("fbDisplayName", firebaseUser.getDisplayName());
            // The photo URL and email fall back to an empty string when null or blank, while the
            // display name and phone number are put as returned and may be null.
            if (firebaseUser.getPhotoUrl() != null && !firebaseUser.getPhotoUrl().toString().isEmpty())
                jsonObj.put("fbPhotoUrl", firebaseUser.getPhotoUrl().toString());
            else
                jsonObj.put("fbPhotoUrl", "");
            if (firebaseUser.getEmail() != null && !firebaseUser.getEmail().isEmpty())
                jsonObj.put("fbEmail", firebaseUser.getEmail());
            else
                jsonObj.put("fbEmail", "");
            jsonObj.put("fbPhoneNumber", firebaseUser.getPhoneNumber());
            jsonObj.put("fbIdToken", idToken);
            // A one-shot flag. When it is "0", newUid is the current user id and the pref is
            // removed only after the server reports success, so a retry still sends it.
            boolean mobExist = UserPrefs.getInstance(context).getStringWithDefault("isMobExists", "1").equals("0");
            if (mobExist) {
                jsonObj.put("newUid", userDetails.getUserID());
            } else {
                jsonObj.put("newUid", "0");
            }
            SharedPreferences sharedPrefs = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE);
            String usr_ref = sharedPrefs.getString("usr_ref", "");
            // usr_ref is added only when non-empty, so otherwise the key is absent rather than
            // blank.
            if (!usr_ref.equals("")) {
                jsonObj.put("usr_ref", usr_ref);
            }
            JSONObject jObject = new JSONObject(jsonObj);

            Call<OtpVerify> linkMobCall = ApiServices.linkMob(jsonObj);
            OtpVerify body = linkMobCall.execute().body();
            if (mobExist && body != null && "1".equalsIgnoreCase(body.getStatus())) {
                UserPrefs.getInstance(context).removePref("isMobExists");
            }
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(OtpVerify otp) {
        super.onPostExecute(otp);
        Context context;
        // Nothing is reported if the Activity is gone. This local context shadows the field and
        // holds the live Activity.
        if ((context = mActivity.get()) != null) {
            if (otp != null) {
                Log.e("OtpVerify", otp.toString());
                if (otp.getStatus() != null && otp.getStatus().equalsIgnoreCase("1")) {
                    // Status "1" with a uuid that is neither empty nor "0" goes to
                    // emailAlreadyLinked. Status "1" with uuid "0" or an empty uuid goes to
                    // onOTPVerificationSuccess.
                    if (otp.getUuid() != null && !otp.getUuid().equalsIgnoreCase("") && !otp.getUuid().equalsIgnoreCase("0")) {
                        if (iLinkMobTask != null) {
                            iLinkMobTask.emailAlreadyLinked(otp);
                        }
                    } else {
                        if (iLinkMobTask != null) {
                            iLinkMobTask.onOTPVerificationSuccess(otp);
                        }
                    }
                } else {
                    // Any other status is a failure. The server's message is shown when present,
                    // otherwise the error_fetching string, and either way the message is logged.
                    if (otp.getMsg() != null && !otp.getMsg().equals("")) {
                        if (iLinkMobTask != null) {
                            iLinkMobTask.onOTPVerificationFailed("" + otp.getMsg());
                        }
                        sendClevertapLog(otp.getMsg());

                    } else {
                        if (iLinkMobTask != null) {
                            iLinkMobTask.onOTPVerificationFailed(context.getResources().getString(R.string.error_fetching));
                        }
                        // The log gets a fixed English text rather than the localized resource
                        // string shown to the user.
                        String errorMsg = "Error fetching details from server. Please try again after some time";
                        sendClevertapLog(errorMsg);
                    }
                }
            } else {
                // A null response, from an exception or an empty body, takes the same error path
                // as a failed status without a message.
                if (iLinkMobTask != null) {
                    iLinkMobTask.onOTPVerificationFailed(context.getResources().getString(R.string.error_fetching));
                }
                String errorMsg = "Error fetching details from server. Please try again after some time";
                sendClevertapLog(errorMsg);
            }
        }
    }

    /**
     * Sends an error event tagged with the mobile Firebase auth action, the login page and the
     * device id. It uses the context stored by setParams, not the Activity reference.
     */
    private void sendClevertapLog(String msg) {

        HashMap<String, String> logEvent = new HashMap<>();
        logEvent.put("Action", "Mobile Firebase Auth");
        logEvent.put("Msg", msg);
        logEvent.put("Page", "Login Page");
        logEvent.put("Type", "Error");
        logEvent.put("DeviceId", AppUtils.getDeviceId(context));
        AppUtils.sendLogEvent(context, logEvent);
    }

    /**
     * At most one of these methods is called per run, and only while the Activity is still
     * reachable.
     */
    public interface ILinkMobTask {
        void onOTPVerificationSuccess(OtpVerify otp);

        void emailAlreadyLinked(OtpVerify otp);

        void onOTPVerificationFailed(String msg);
    }
}
