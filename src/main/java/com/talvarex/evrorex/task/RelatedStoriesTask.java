/*
 * Loads articles related to the one shown in an ArticleWebViewLayout and hands them back to that
 * layout. doInBackground passes the string arguments to loadRelatedStories, which returns the
 * article list, or null after logging the failure. onPostExecute forwards the result only if the
 * layout is still reachable through the weak reference.
 */
package com.talvarex.evrorex.task;

import android.util.Log;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.ArticleWebViewLayout;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedStoriesTask extends CoroutineAsyncTask {
    /**
     * Held weakly so that a running request does not keep the layout alive.
     */
    private WeakReference layoutRef;
    private UserDetails userDetails;

    public RelatedStoriesTask(ArticleWebViewLayout layout, UserDetails userDetails) {
        super("GetRelatedStoriesTask");
        layoutRef = new WeakReference(layout);
        this.userDetails = userDetails;
    }

    public ArrayList loadRelatedStories(String... strings) {
        Log.i("current thread - ", "GetRelatedStoriesTask " + Thread.currentThread().getName());

        ApiServices apiService;
        Call<GetDetailedArticles> call;

        Log.i("@@@@@related","background"+System.currentTimeMillis());

        apiService = ApiServiceFactory.maglistsV1Service();

        // The caller's strings are passed in the order 0, 3, 2, 1, so at least four values are
        // required. "0" and the version string are fixed.
        call = apiService.getRelatedArticles(strings[0],
                strings[3], strings[2], strings[1], "0", userDetails.getAgeRating(), "8.70.0");
        try {
            Response<GetDetailedArticles> response = call.execute();

            if (response.isSuccessful() && response.body() != null) {


                return response.body().getmArticlesList();
            } else {
                String statusCode = String.valueOf(response.code());
                String url = response.raw().request().url().toString();
                new EventTracker().trackError(new Exception("Related articles API failed"), statusCode, url);
            }
        } catch (Exception e) {
            // If reading the request URL fails as well, the error is still reported, with an empty
            // URL.
            String url = "";

            try {
                url = call.request().url().toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            new EventTracker().trackError(new Exception("Related articles API exception: " + url, e), "0", url);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return loadRelatedStories((String[]) objects);
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((ArrayList) o);
    }

    /**
     * A null result from any failure is still passed to setRelatedArticles. If the layout has
     * already been collected, the result is dropped.
     */
    public void onPostExecute(ArrayList result) {
        super.onPostExecute(result);

        Log.i("@@@@@related","finished"+System.currentTimeMillis());

        ArticleWebViewLayout fragment = (ArticleWebViewLayout) layoutRef.get();
        if (fragment != null) {
            fragment.setRelatedArticles(result);
        }

    }
}
