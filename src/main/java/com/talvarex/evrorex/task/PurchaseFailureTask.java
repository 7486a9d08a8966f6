/*
 * Sends a purchase-failure event, with a reason and device details, to the event tracking service.
 * The constructor stores the user details and starts the task. sendFailureReason builds the
 * request through buildFailureRequest and runs it. No result reaches callers; only errors show,
 * through EventTracker.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class PurchaseFailureTask extends CoroutineAsyncTask {

    private UserDetails userDetails;

    public PurchaseFailureTask(String reason, String udid, String type, UserDetails userDetails){
        super("PurchaseFailureSendReasonTask");
        this.userDetails = userDetails;
        // Index 0 is the reason, 1 the device id and 2 the type, as buildFailureRequest reads
        // them.
        execute(new String[]{reason, udid, type});
    }

    @Override
    public Object doInBackground(Object[] params) {
        return sendFailureReason((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResponse((JsonObject) result);
    }

    private Call buildFailureRequest(String[] params) {
        HashMap<String, String> map = new HashMap<>();
        // The index and event names are fixed for every report; country, store and user id come
        // from the stored user details.
        map.put("index", "failedPurchases");
        map.put("event", "unabletopurchase");
        map.put("reason", params[0]);
        map.put("type", params[2]);
        map.put("country", userDetails.getCountry_Code());
        map.put("storeId", userDetails.getStoreID());
        map.put("uid", userDetails.getUuID());
        map.put("device", params[1]);
        map.put("os", "Android");
        return ApiServiceFactory.trackEventsService().getPurchasePopupFailure(map);
    }

    public JsonObject sendFailureReason(String... params){
        Call callAPI = buildFailureRequest(params);
        try{
            Response<JsonObject> response = callAPI.execute();
            if (response.isSuccessful()){
                // Returns null on success just as on failure, so deliverResponse always receives
                // null.
                return null;
            }else{
                String errorCode = String.valueOf(response.code());
                String url = response.raw().request().url().toString();
                new EventTracker().trackError(new Exception("PurchaseFailureSendReason API failed | API URL: " + url), errorCode, url);
            }
        }catch (Exception e){
            String url = callAPI.request().url().toString();
            // The exception message is joined with the request URL before it is tracked.
            new EventTracker().trackError(new Exception(e.getMessage() + " | API URL: " + url), "EXCEPTION", url);
        }
        return null;
    }

    public void deliverResponse(JsonObject response){
        super.onPostExecute(response);
    }
}
