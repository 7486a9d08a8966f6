/*
 * Downloads the user's preference JSON and saves it as a string in UserPrefs. Callers use start,
 * which sets the context before running the task with the user id. fetchUserPreference needs that
 * context for its network check, and deliverPreference needs it for UserPrefs. When AppUtils
 * reports no active transport, the request is skipped and null is returned.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetUserPreferenceTask extends CoroutineAsyncTask {
    private Context context;

    public GetUserPreferenceTask(String name) {
        super(name);
    }

    public JsonObject fetchUserPreference(String... params) {
        // Without an active transport no request is made and nothing is tracked.
        if (AppUtils.hasActiveTransport(context)) {
            String userId = params[0];
            Call<JsonObject> getCall = ApiServiceFactory.maglistsV1Service()
                    .getUserPreference(userId);
            try {
                Response<JsonObject> result = getCall.execute();
                if (result.isSuccessful() && result.body() != null) {
                    return result.body();
                } else {
                    // Here the URL is taken from the raw OkHttp request behind the response.
                    String api = result.raw().request().url().toString();
                    String error = String.valueOf(result.code());
                    new EventTracker().trackError(new Exception("GetUserPreference API failed"), error, api);
                }
            } catch (Exception e1) {
                String api = getCall != null && getCall.request() != null ? getCall.request().url().toString() : "Unknown API";
                new EventTracker().trackError(e1, "-1", api);
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchUserPreference((String[]) objects);
    }

    public void start(String userId, Context context) {
        this.context = context;
        execute(new String[]{userId});
    }

    public void deliverPreference(JsonObject result) {
        super.onPostExecute(result);
        // A null result leaves the previously saved preference untouched.
        if (result != null) {
            // The JSON is stored through toString, so readers must parse it again.
            UserPrefs.getInstance(context).setUserPreference(result.toString());
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverPreference((JsonObject) o);
    }
}
