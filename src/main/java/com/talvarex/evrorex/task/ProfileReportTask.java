/*
 * Submits a report about a user or clip and tells a listener whether it went through. The
 * constructor packs the report fields into an array and starts the task. sendReport maps them into
 * a request body and sends it to the Dev or live clip service, depending on the test flag.
 * deliverReport then calls the listener with the response, or with a failure.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.EventTracker;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileReportTask extends CoroutineAsyncTask {


    private ProfileReportListener listener;
    private UserDetails userDetails;

    public ProfileReportTask(ProfileReportListener listener, String reason, String nickname, String messageId, String clipId, String device, String clipFlag, UserDetails userDetails, String report){
        super("ProfileReportTask");
        this.listener = listener;
        this.userDetails = userDetails;
        // The array order differs from the constructor's parameter order. sendReport reads index 0
        // as reason, 1 device, 2 nickname, 3 clipId, 4 messageId, 5 clipFlag and 6 report.
        execute(new String[]{reason, device, nickname, clipId, messageId, clipFlag, report});
    }

    @Override
    public Object doInBackground(Object[] params) {
        return sendReport((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverReport((JsonObject) result);
    }

    public JsonObject sendReport(String... params){
        HashMap<String, String> body = new HashMap<>();
        body.put("clipId", params[3]);
        // The reporter's id comes from the stored user details, not from the parameters.
        body.put("userId", userDetails.getUuID());
        body.put("nickname", params[2]);
        body.put("messageId", params[4]);
        body.put("report", params[6]);
        body.put("reason", params[0]);
        body.put("device", params[1]);
        body.put("os", "Android");


        Call<JsonObject> call;
        if (AnalyticsConfig.useTestKey) {
            // clipFlag is passed separately as the first argument and is not part of the body.
            call = ApiServiceFactory.clipReportDevService().clipFlagReport(params[5], body);
        }else{
            call = ApiServiceFactory.clipService().clipFlagReport(params[5], body);
        }


        try{
            Response<JsonObject> response = call.execute();
            if (response.isSuccessful() && response.body() != null){
                return response.body();
            }else{
                String errorCode = String.valueOf(response.code());
                // On a non-success response the URL is taken from the raw response's request and
                // is also appended to the exception message.
                String url = response.raw().request().url().toString();
                new EventTracker().trackError(new Exception("ProfileReport API failed | API URL: " + url), errorCode, url);
            }
        }catch (Exception e){
            String url = call.request().url().toString();
            new EventTracker().trackError(new Exception(e.getMessage() + " | API URL: " + url), "EXCEPTION", url);
        }
        return null;
    }

    public void deliverReport(JsonObject response){
        super.onPostExecute(response);
        if(listener != null){
            if(response != null){
                listener.onReportSent(response);
            }else{
                // A null response, whether from an error status, an empty body or an exception, is
                // reported with an empty message.
                listener.onReportFailed("");
            }
        }
    }

    public interface ProfileReportListener{
        void onReportSent(JsonObject response);
        void onReportFailed(String message);
    }
}
