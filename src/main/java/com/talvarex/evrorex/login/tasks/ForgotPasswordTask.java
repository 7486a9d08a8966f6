/*
 * Requests a password-reset email for one address from the production web user service and reports
 * the response to a listener. setParams must run before the task executes, because doInBackground
 * reads the stored email. onPostExecute forwards the result to IForgotPasswordTask when one is
 * set.
 */
package com.talvarex.evrorex.login.tasks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.ForgotPassword;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ForgotPasswordTask extends CoroutineAsyncTask<Void, Void, ForgotPassword> {
    private IForgotPasswordTask iForgotPasswordTask;
    private Context context;
    private String email;

    public ForgotPasswordTask(@NonNull String tag) {
        super(tag);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public void setParams(IForgotPasswordTask iForgotPasswordTask, Context context, String email) {
        this.iForgotPasswordTask = iForgotPasswordTask;
        this.context = context;
        this.email = email;
    }

    @Override
    public ForgotPassword doInBackground(Void[] params) {
        try {
            ApiServices apiServices = ApiServiceFactory.webUserProdService();
            HashMap<String, String> data = new HashMap<>();
            // The email is the only field in the request body map; if setParams was never called,
            // it is sent as null.
            data.put("email", email);
            Call<ForgotPassword> call = apiServices.forgotPassword(data);
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(ForgotPassword forgotPassword) {
        super.onPostExecute(forgotPassword);

        if (iForgotPasswordTask != null) {
            iForgotPasswordTask.onVerificationEmailSent(forgotPassword);
        }

    }

    public interface IForgotPasswordTask {

        void onVerificationEmailSent(ForgotPassword forgotPassword);
    }

}
