/*
 * Fetches a page of personalized articles on a background thread and hands it to one listener on
 * the main thread. Each constructor starts the request itself, so creating the object is enough to
 * run it. The home form always starts at offset "0" and wraps the result into a home section,
 * while the list form sends a caller-given offset and forwards the raw response. A failed response
 * or an exception is reported to EventTracker and yields null, which suppresses the callback
 * entirely.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.models.HomeSection;
import android.content.Context;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.ArticleListFragment;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Loads the personalized "articles for you" list for the home and article list screens.
 */
public class ArticlesForYouTask extends CoroutineAsyncTask<String, Void, GetDetailedArticles> {

    // callback interface for article list results
    public interface ArticlesListener {
        void onArticlesLoaded(GetDetailedArticles articles, int requestId);
        void onEmptyList(ArrayList<HomeSection> emptyList);
    }

    /**
     * Collects the home section built in deliverArticles; after a delivery it holds at most one
     * section.
     */
    private ArrayList articles = new ArrayList();
    private ArticlesListener listener;
    private Context context;
    /**
     * Chooses the callback in deliverArticles: true routes to onEmptyList, false to
     * onArticlesLoaded.
     */
    private boolean showEmpty = false;
    private String offset = "0"; // start from beginning

    public ArticlesForYouTask(HomeFragmentNew fragment, String key, String url, String uuid, Context ctx) {
        super("GetArticlesTask");
        listener = fragment;
        context = ctx;
        showEmpty = true;
        // fetchArticles reads these arguments positionally as params[0] to params[2], so their
        // order here matters.
        execute(key, url, uuid);
    }

    public GetDetailedArticles fetchArticles(String... params) {
        String apiKey = params[0];
        String uuid = params[1];
        String appVersion = params[2];

        // Uses the cached dev service; offset is the field set by the constructor, "0" for the
        // home form.
        Call<GetDetailedArticles> articlesForYouCall =
                ApiServiceFactory.devCachedService(context)
                        .getArticlesForYou(apiKey, "en", appVersion, offset, uuid, "1", "8.70.0");

        try {
            retrofit2.Response<GetDetailedArticles> response = articlesForYouCall.execute();
            // Only a 2xx response returns its body, and a null body then suppresses the callback
            // like a failure.
            if (response.isSuccessful()) {
                GetDetailedArticles getDetailedArticles = response.body();
                return getDetailedArticles;
            } else {
                String errorCode = String.valueOf(response.code());
                String requestUrl = articlesForYouCall.request().url().toString();
                EventTracker tracker = new EventTracker();
                tracker.trackError(new Exception("getArticlesForYou API failed"), errorCode, requestUrl);
            }

        } catch (Exception e) {
            // The ternary avoids failing on the URL lookup while reporting the exception, and
            // falls back to a fixed marker instead.
            String requestUrl = articlesForYouCall.request() != null
                    ? articlesForYouCall.request().url().toString()
                    : "UNKNOWN_URL";

            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "EXCEPTION", requestUrl);
        }

        // Reached after every tracked failure; deliverArticles treats null as no result and calls
        // no listener.
        return null;
    }

    // runs on background thread
    @Override
    public GetDetailedArticles doInBackground(String... params) {
        return fetchArticles(params);
    }

    public void deliverArticles(GetDetailedArticles getDetailedArticles) {
        super.onPostExecute(getDetailedArticles);
        if (listener != null && getDetailedArticles != null) {
            // showEmpty is true only from the home constructor. The listener then receives the
            // loaded articles as one "Stories for you" section of type 2, or no section when none
            // came back.
            if (showEmpty) {
                if (getDetailedArticles.getmArticlesList() != null && !getDetailedArticles.getmArticlesList().isEmpty()) {
                    articles.add(new HomeSection(context.getString(R.string.stories_for_you), "", 2, getDetailedArticles.getmArticlesList(), true));
                }
                listener.onEmptyList(articles);
            } else {
                // The list form passes the whole response on with the fixed request id 14.
                listener.onArticlesLoaded(getDetailedArticles, 14);
            }
        }
    }

    // receives result on main thread
    @Override
    public void onPostExecute(GetDetailedArticles getDetailedArticles) {
        deliverArticles(getDetailedArticles);
    }

    // constructor for article list with a start offset
    public ArticlesForYouTask(ArticlesListener fragment, String key, String url, String uuid, Context ctx, String offsetId) {
        super("GetArticlesTask");
        listener = fragment;
        context = ctx;
        offset = offsetId;
        showEmpty = false;
        // Starts immediately, like the home form; offsetId replaces the default "0" as the request
        // offset.
        execute(key, url, uuid);
    }
}
