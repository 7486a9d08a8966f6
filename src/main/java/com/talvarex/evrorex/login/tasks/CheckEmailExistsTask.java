/*
 * Asks the backend whether an email address is registered and hands the answer back to the calling
 * context. excecuteTask stores the context, country code and cleverTapId, then starts the task
 * with the email as its only parameter. doInBackground makes a blocking Retrofit call, and
 * onPostExecute passes the parsed EmailExists, or null, to the context through
 * EmailExistsTaskInterface together with the email.
 */
package com.talvarex.evrorex.login.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.loginnew.model.EmailExists;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;

import app.crypto.StringUtils;

import java.util.Locale;

import retrofit2.Call;

public class CheckEmailExistsTask extends CoroutineAsyncTask<String, Void, EmailExists> {
    private Context mContext;
    private String email, countryCode, cleverTapId;
    private EmailExistsTaskInterface emailExistsTaskResult;

    public CheckEmailExistsTask(@NonNull String tag) {
        super(tag);
    }

    /**
     * The context must implement EmailExistsTaskInterface, or the cast throws ClassCastException
     * before the task starts. The email is not stored here; doInBackground reads it back from
     * params[0].
     */
    public void excecuteTask(Context mContext, String email, String countryCode, String cleverTapId) {
        emailExistsTaskResult = ((EmailExistsTaskInterface) mContext);
        this.mContext = mContext;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
        execute(email);
    }

    @Override
    public EmailExists doInBackground(String[] params) {
        String currentLangCode = Locale.getDefault().getLanguage();
        this.email = params[0];

        // An empty language from the default Locale falls back to "en", so the request always
        // carries a language code.
        if (currentLangCode == null || currentLangCode.equalsIgnoreCase("")) {
            currentLangCode = "en";
        }

        String en_email = StringUtils.encrypt(params[0]);
        try {
            String udid = "";
            ApiServices apiServices;
            if (AnalyticsConfig.useTestKey) {
                apiServices = ApiServiceFactory.soundzterMobileV4NlService();
            } else {
                apiServices = ApiServiceFactory.mobileV4NlService();
            }
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String version = pInfo.versionName;
            udid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String reg_id = UserPrefs.getInstance(mContext).getStringWithDefault("reg_id", "0");

            String userId = "";
            // uid is sent only when the guest_purchase pref is exactly "1"; otherwise an empty
            // string goes through StringUtils.encrypt.
            if (UserPrefs.getInstance(mContext).getStringPref("guest_purchase").equals("1"))
                userId = UserPrefs.getInstance(mContext).getStringPref("uid");

            Call<EmailExists> emailExistsCall = apiServices.checkEmailExistsOrNot(en_email, udid, reg_id, "android",
                    countryCode, version, "", StringUtils.encrypt(userId), cleverTapId, "0", "0",
                    Build.MANUFACTURER + " " + Build.MODEL, currentLangCode);
            // With the test key, the dev endpoint call replaces the one built just above, using
            // the same arguments.
            if (AnalyticsConfig.useTestKey) {
                emailExistsCall = apiServices.checkEmailExistsOrNotDev(en_email, udid, reg_id, "android",
                        countryCode, version, "", StringUtils.encrypt(userId), cleverTapId, "0", "0", Build.MANUFACTURER + " " + Build.MODEL, currentLangCode);
            }
            return emailExistsCall.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(EmailExists emailExists) {
        super.onPostExecute(emailExists);
        if (emailExistsTaskResult != null) {
            emailExistsTaskResult.emailExistsTaskResult(emailExists, email);
        }
    }

    public interface EmailExistsTaskInterface {
        void emailExistsTaskResult(EmailExists emailExists, String email);
    }
}
