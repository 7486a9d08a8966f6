/*
 * Fetches the details of one issue by id from the magazine services API and passes the result to a
 * listener. Callers use start, which stores the listener and runs the task with the id as its only
 * argument. fetchIssue then makes one synchronous Retrofit call. Failures are tracked via
 * EventTracker and produce null, which the listener still receives.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class GetIssueDetailsTask extends CoroutineAsyncTask {

    private IssueDetailsListener listener;

    public interface IssueDetailsListener {
        void onIssueLoaded(CurrentIssue issue);
    }

    public GetIssueDetailsTask(String name) {
        super(name);
    }

    public CurrentIssue fetchIssue(String... params) {
        ApiServices services = ApiServiceFactory.evrorexMagServices();
        String issueId = params[0];
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("issid", issueId);
        // call stays null if building the request throws, which is why the catch block falls back
        // to an empty API string.
        Call<CurrentIssue> call = null;

        try {
            call = services.getIssueDetails(requestBody);
            Response<CurrentIssue> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                CurrentIssue issue = response.body();
                // The requested id is copied into editionId on the returned object.
                issue.setEditionId(issueId);
                return issue;
            } else {
                // Both an unsuccessful status and a successful response with an empty body end
                // here and are tracked with the HTTP code.
                String code = String.valueOf(response.code());
                String api = call.request().url().toString();
                new EventTracker().trackError(new Exception("API Error"), code, api);
            }
        } catch (Exception e) {
            String api = call != null ? call.request().url().toString() : "";
            new EventTracker().trackError(e, "-1", api);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchIssue((String[]) objects);
    }

    public void start(String issueId, IssueDetailsListener listener) {
        this.listener = listener;
        // The listener is set before execute so that onPostExecute can deliver to it.
        execute(new String[]{issueId});
    }

    public void deliverIssue(CurrentIssue result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onIssueLoaded(result);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverIssue((CurrentIssue) o);
    }
}
