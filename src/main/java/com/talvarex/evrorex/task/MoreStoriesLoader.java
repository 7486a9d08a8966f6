/*
 * Fetches more articles for a magazine in the background and passes the list to an
 * ArticleWebViewLayout, if that layout still exists. The layout is held through a WeakReference.
 * fetchMoreStories returns null on any failure, and that null is still delivered to the layout.
 */
package com.talvarex.evrorex.task;

import android.util.Log;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.ArticleWebViewLayout;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Coroutine-based AsyncTask for loading more stories.
 */
public class MoreStoriesLoader extends CoroutineAsyncTask {
    private UserDetails userDetails;
    /**
     * Held weakly so that a pending task does not keep the layout reachable. The reference may be
     * cleared by the time results arrive.
     */
    private WeakReference layoutRef;

    public MoreStoriesLoader(ArticleWebViewLayout layout, UserDetails userDetails) {
        super("GetMoreStoriesTask");
        this.layoutRef = new WeakReference<>(layout);
        this.userDetails = userDetails;
    }

    public ArrayList fetchMoreStories(String... params) {
        Log.i("current thread - ", "GetMoreStoriesTask " + Thread.currentThread().getName());
        Log.i("@@@@@morestories", "background" + System.currentTimeMillis());
        // params[0] to params[2] are passed in order, followed by "0", the user's age rating and a
        // fixed version string. userDetails must be non-null, because it is read before the try.
        Call<GetDetailedArticles> call = ApiServiceFactory.maglistsV1Service().getArticleByMagazine(
                params[0],
                params[1],
                params[2],
                "0",
                userDetails.getAgeRating(),
                "8.70.0"
        );
        try {
            Response<GetDetailedArticles> storiesRes = call.execute();
            if (storiesRes.isSuccessful() && storiesRes.body() != null) {
                GetDetailedArticles detailedArticles = storiesRes.body();
                // Returns the article list from the body, which may itself be null.
                return detailedArticles.getmArticlesList();
            } else {
                String reqUrl = String.valueOf(storiesRes.code());
                String req_URL = call.request().url().toString();
                EventTracker tracker = new EventTracker();
                Exception ex = new Exception("getArticleByMagazine API failed");
                tracker.trackError(ex, reqUrl, req_URL);
            }
        } catch (Exception ex) {
            // Exceptions are tracked with code "-1". The URL stays empty only if no call exists.
            String req_URL = "";
            if (call != null) {
                req_URL = call.request().url().toString();
            }
            EventTracker tracker = new EventTracker();
            tracker.trackError(ex, "-1", req_URL);
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchMoreStories((String[]) params);
    }

    @Override
    public void onPostExecute(Object articles) {
        // The cast selects the ArrayList overload below, so this override does not call itself.
        onPostExecute((ArrayList) articles);
    }

    public void onPostExecute(ArrayList lstResult) {
        super.onPostExecute(lstResult);
        Log.i("@@@@@morestories", "finished" + System.currentTimeMillis());
        ArticleWebViewLayout webViewLayout = (ArticleWebViewLayout) layoutRef.get();
        // Skips delivery when the layout has been garbage-collected.
        if (webViewLayout != null)
            webViewLayout.setMoreStories(lstResult);
    }
}
