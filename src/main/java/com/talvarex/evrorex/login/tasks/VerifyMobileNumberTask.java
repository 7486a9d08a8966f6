/*
 * Checks a mobile number with the server before OTP login by posting the device's Android ID, the
 * number, the OTP flow name and a fixed Firebase marker. setParams must be called first.
 * doInBackground returns the parsed reply, or null on any exception or bodyless reply.
 * onPostExecute then calls onVerificationSuccess with the reply's mobExist value, or
 * onVerificationFailed with a message.
 */
package com.talvarex.evrorex.login.tasks;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.OtpVerify;
import com.talvarex.evrorex.utils.AnalyticsConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyMobileNumberTask extends CoroutineAsyncTask<Void, Void, OtpVerify> {
    private IVerifyMobileNumberTask iVerifyMobileNumberTask;
    private Context context;
    private String mobileNumber;
    private String otpFlow;

    public VerifyMobileNumberTask(@NonNull String id) {
        super(id);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Stores the listener, the context used for the device id and error text, and the request
     * values; it must run before the task executes.
     */
    public void setParams(IVerifyMobileNumberTask iVerifyMobileNumberTask, Context context, String mobileNumber, String otpFlow) {
        this.iVerifyMobileNumberTask = iVerifyMobileNumberTask;
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.otpFlow = otpFlow;
    }

    @Override
    public OtpVerify doInBackground(Void... voids) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            //preparing hashmap to pass through model class to send to url
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("devId", android_id);
            nameValuePairs.put("mob", mobileNumber);

            nameValuePairs.put("otpFlow", otpFlow);
            // isFireBase is always sent as "1".
            nameValuePairs.put("isFireBase", "1");
            ApiServices api = AnalyticsConfig.useTestKey ? ApiServiceFactory.authServiceDefault() : ApiServiceFactory.authServiceAlt();
            Call<OtpVerify> data = api.verifyMobileNumber(nameValuePairs);

            // Blocking call, made on the worker; a non-2xx reply yields a null body and takes the
            // same path as an exception.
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
            // Unlike the email tasks, this comparison is case-sensitive, so only exactly "1"
            // counts as success.
            if (otpVerify.getStatus() != null && otpVerify.getStatus().equals("1")) {
                if (iVerifyMobileNumberTask != null)
                    iVerifyMobileNumberTask.onVerificationSuccess(otpVerify.getMobExist());
            } else {
                if (iVerifyMobileNumberTask != null)
                    iVerifyMobileNumberTask.onVerificationFailed(otpVerify.getMessage());
            }
        } else {
            // With no reply at all, the localized error_fetching string is reported.
            if (iVerifyMobileNumberTask != null)
                iVerifyMobileNumberTask.onVerificationFailed(context.getResources().getString(R.string.error_fetching));

        }
    }

    public interface IVerifyMobileNumberTask {
        void onVerificationSuccess(String mobExist);
        void onVerificationFailed(String msg);
    }
}
