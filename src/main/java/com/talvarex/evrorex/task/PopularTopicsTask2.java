/*
 * Fetches a list of recommended keywords for a user and category on a background thread and
 * reports them to a listener. start takes the fragment, which must implement TopicsListener, and
 * launches the task with the user and category IDs. fetchPopularTopics runs the API call only when
 * a network transport is active. It returns the response body, or null on failure. The result
 * comes back through onPostExecute, which hands it to the listener.
 */
package com.talvarex.evrorex.task;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class PopularTopicsTask2 extends CoroutineAsyncTask {

    private TopicsListener listener;
    private Fragment fragment;

    public PopularTopicsTask2(String debugName) {
        super(debugName);
    }

    /**
     * params[0] is the user ID and params[1] the category ID, in the order start passes them. The
     * fixed third argument is sent unchanged.
     */
    public ArrayList fetchPopularTopics(String... params) {
        if (AppUtils.hasActiveTransport(fragment.getActivity())) {
            ApiServices services = ApiServiceFactory.maglistsV1Service();
            Call<ArrayList<String>> call = services.getArticlesRecommendedKeyword(params[0], params[1], "8.70.0");
            try {
                Response<ArrayList<String>> response = call.execute();
                // A successful response may still carry a null body, which the listener then
                // receives.
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    String message = String.valueOf(response.code());
                    String urlString = response.raw().request().url().toString();
                    new EventTracker().trackError(new Exception("Popular topics API failed: " + urlString), message, urlString);
                }
            } catch (Exception e) {
                // Getting the request URL can itself throw, so it gets its own try. If it fails,
                // the error is reported with an empty URL.
                String urlString;
                try {
                    urlString = call.request().url().toString();
                } catch (Exception e2) {
                    urlString = "";
                    e2.printStackTrace();
                }
                new EventTracker().trackError(new Exception("Popular topics API failed: " + urlString, e), "0", urlString);
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchPopularTopics((String[]) objects);
    }

    /**
     * The fragment is cast to TopicsListener, so a fragment that does not implement it throws
     * ClassCastException before the task starts.
     */
    public void start(String userID, String categoryID, Fragment fragment) {
        listener = (TopicsListener) fragment;
        this.fragment = fragment;
        execute(new String[]{userID, categoryID});
    }

    @Override
    public void onPostExecute(Object list) {
        // Delegates to the typed overload so the listener gets the list, or null.
        onPostExecute((ArrayList<String>) list);
    }

    public void onPostExecute(ArrayList<String> list) {
        super.onPostExecute(list);
        if (listener != null)
            listener.onTopicsLoaded(list);
    }

    public interface TopicsListener {
        void onTopicsLoaded(ArrayList<String> topics);
    }
}
