/*
 * Fetches the popular search keywords for a store and wraps them as one home section. The caller
 * constructs the task and must start it; an empty store id defaults to "4". A non-empty successful
 * response yields a one-section list. An empty body, a failed response or an I/O error yields
 * null, which deliverTopics replaces with an empty list before calling the listener.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.search.model.PopularKeywords;
import com.talvarex.evrorex.utils.EventTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Loads the popular keywords for a store.
 */
public class PopularTopicsTask extends CoroutineAsyncTask<String, Void, List> {

    // callback for popular topics result
    public interface TopicsListener {
        void onTopics(List topics);
    }

    private TopicsListener listener;
    private Context context;
    String storeId;

    // constructor that wires listener, store, and context
    public PopularTopicsTask(HomeFragmentNew fragment, String storeID, Context ctx) {
        super("GetPopularTopics");
        listener = fragment;
        this.storeId = storeID;
        this.context = ctx;
    }

    public List fetchTopics(String... params) {
        HashMap<String, String> queryParams = new HashMap();
        if (storeId == null || storeId.equalsIgnoreCase("")) storeId = "4";
        queryParams.put("sid", storeId);
        // Device and news languages are fixed to English.
        queryParams.put("dev_lang", "en");
        queryParams.put("news_lang", "en");

        // The cached service receives sid and both language keys as the query map.
        Call<List<PopularKeywords>> call = ApiServiceFactory.devMobileV4ClCached(context).getPopularKeywords(queryParams);

        try {
            retrofit2.Response<List<PopularKeywords>> response = call.execute();

            if (response.isSuccessful()) {
                // A successful but null or empty body falls through to null, like a failure.
                List body = response.body();
                if (body != null && !body.isEmpty()) {
                    // the home feed adds its sections: the topics are one popular-topics row (type 6)
                    ArrayList<HomeSection> sections = new ArrayList<>();
                    sections.add(new HomeSection("", "", 6, new ArrayList<>(body), false));
                    return sections;
                }
            } else {
                String errorCode = String.valueOf(response.code());
                // The URL here comes from the request of the raw OkHttp response, not from the
                // call.
                String requestUrl = response.raw().request().url().toString();
                EventTracker tracker = new EventTracker();
                tracker.trackError(
                        new Exception("Popular topics API failed"),
                        errorCode,
                        requestUrl
                );
            }

        } catch (IOException e) {

            // Only IOException is handled; it is tracked with code "-1" and the call's URL.
            String requestUrl = call.request().url().toString();
            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "-1", requestUrl);

        }

        return null;
    }

    // runs on background thread
    @Override
    public List doInBackground(String... params) {
        return fetchTopics(params);
    }

    public void deliverTopics(List trendingTopics) {
        super.onPostExecute(trendingTopics);
        // The listener receives either the one-section list or an empty list, never null.
        if (listener != null && trendingTopics != null) {
            listener.onTopics(trendingTopics);
        } else if (listener != null) {
            ArrayList emptyList = new ArrayList();
            listener.onTopics(emptyList);
        }
    }

    // receives result on main thread
    @Override
    public void onPostExecute(List trendingTopics) {
        deliverTopics(trendingTopics);
    }
}
