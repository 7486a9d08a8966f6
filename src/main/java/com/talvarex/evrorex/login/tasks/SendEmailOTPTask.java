/*
 * Asks the login-auth endpoint to act on an email address and hands the parsed NewlogModel, or
 * null, to a listener. A caller uses one of the two execute overloads, which cast the fragment or
 * activity to ISendEmailOTPTask and store the email, context and ids before starting the task.
 * doInBackground encrypts the email, adds device, locale, version and optional guest uid, and runs
 * the request synchronously, with AnalyticsConfig.useTestKey choosing both the service host and
 * the endpoint. onPostExecute passes the result to the listener unchanged, so the listener must
 * handle null.
 */
package com.talvarex.evrorex.login.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.loginnew.model.NewlogModel;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;

import app.crypto.StringUtils;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class SendEmailOTPTask extends CoroutineAsyncTask<Void, Integer, NewlogModel> {
    private ISendEmailOTPTask iSendEmailOTPTask;
    private String email;
    private Context context;
    private String countryCode;
    private String cleverTapId;

    public interface ISendEmailOTPTask {
        void onSendEmailOTPResult(NewlogModel result);
    }

    public SendEmailOTPTask(@NonNull String scopeName) {
        super(scopeName);
    }

    /**
     * The cast throws ClassCastException before any field is set if the fragment does not
     * implement ISendEmailOTPTask.
     */
    public void execute(Fragment fragment, String email, Context context, String countryCode, String cleverTapId) {
        iSendEmailOTPTask = (ISendEmailOTPTask) fragment;
        this.email = email;
        this.context = context;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
        execute();
    }

    public void execute(Activity activity, String email, Context context, String countryCode, String cleverTapId) {
        iSendEmailOTPTask = (ISendEmailOTPTask) activity;
        this.email = email;
        this.context = context;
        this.countryCode = countryCode;
        this.cleverTapId = cleverTapId;
        execute();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public NewlogModel doInBackground(Void... voids) {
        NewlogModel result = null;
        ApiServices evrorexServices = null;
        try {
            String encryptedEmail = StringUtils.encrypt(email);
            String lang = Locale.getDefault().getLanguage();
            if (lang == null || lang.equalsIgnoreCase("")) {
                lang = "en";
            }
            String verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String andId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String regId = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");

            // A guest uid is sent only when the guest_purchase preference equals "1"; otherwise an
            // empty string is encrypted and sent.
            String uid = UserPrefs.getInstance(context).getStringPref("guest_purchase").equals("1") ? UserPrefs.getInstance(context).getStringPref("uid") : "";
            if (AnalyticsConfig.useTestKey) {
                evrorexServices = ApiServiceFactory.soundzterServicesService();
            } else {
                evrorexServices = ApiServiceFactory.servicesHost();
            }
            Call<NewlogModel> logDetails = evrorexServices.getLoginAuth(encryptedEmail, "1", "0", Build.MANUFACTURER + " " + Build.MODEL, lang, andId, regId, "android", countryCode, verName, "0", StringUtils.encrypt(uid), cleverTapId);
            // With the test flag, the first call is replaced before execution, so only the dev
            // endpoint is contacted.
            if (AnalyticsConfig.useTestKey) {
                logDetails = evrorexServices.getLoginAuthDev(encryptedEmail, "1", "0", Build.MANUFACTURER + " " + Build.MODEL, lang, andId, regId, "android", countryCode, verName, "0", StringUtils.encrypt(uid), cleverTapId);
            }
            Response<NewlogModel> userResponse = logDetails.execute();
            result = userResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also null for non-2xx responses, because Retrofit then returns no body.
        return result;
    }


    @Override
    public void onPostExecute(NewlogModel response) {
        super.onPostExecute(response);
        if (iSendEmailOTPTask != null) {
            iSendEmailOTPTask.onSendEmailOTPResult(response);
        }
    }

}
