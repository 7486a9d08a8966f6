/*
 * Loads one article's details in the background and passes them to an article web-view layout.
 * fetchArticle runs the Retrofit call synchronously. It returns the body on a successful response
 * and null otherwise, and reports each failure to EventTracker. showArticle then receives that
 * result after execution and either fills the layout or, when there is no usable short
 * description, logs an analytics event carrying the requested id.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.ArticleWebViewLayout;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EvrorexApp;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleDetailTask extends CoroutineAsyncTask {
    Context context;

    /**
     * Held weakly so a pending task does not keep the layout alive; if the layout has been
     * collected when the result arrives, the result is dropped.
     */
    private final WeakReference layoutRef;
    /**
     * Filled while the request is built, so showArticle can put the requested id into the
     * analytics event when the article is unusable.
     */
    String articleId = "";

    public ArticleDetailTask(ArticleWebViewLayout issuePageLayout, Context context) {
        super("GetArticlesDetailTask");
        layoutRef = new WeakReference(issuePageLayout);
        this.context = context;
    }

    public GetArticle fetchArticle(String... strings) {
        Log.i("current thread - ", "GetArticlesDetailTask " + Thread.currentThread().getName());
        Log.i("@@@@@detailarticle", "background" + System.currentTimeMillis());
        GetArticle article = null;

        // strings[0] is the article id; the assignment inside the argument list records it in
        // articleId as a side effect.
        Call<GetArticle> articleResultCall = ApiServiceFactory.magArticlesHostService().getDetailedArticle(articleId = strings[0]);
        try {
            Response<GetArticle> articleResponse = articleResultCall.execute();
                if (articleResponse.isSuccessful()) {
                    article = articleResponse.body();
                } else {
                    // On an unsuccessful reply the HTTP status and request URL are reported, and
                    // article stays null.
                    String code = String.valueOf(articleResponse.code());
                    String requestUrl = articleResultCall.request().url().toString();
                    EventTracker tracker = new EventTracker();
                    tracker.trackError(new Exception("getDetailedArticle API failed"),code,requestUrl);
                }
        } catch (Exception e) {
            articleResultCall.request();
            String requestUrl = articleResultCall.request().url().toString();
            EventTracker tracker = new EventTracker();
            // Network or parsing exceptions are reported with the literal code "EXCEPTION" in
            // place of a status.
            tracker.trackError(e,"EXCEPTION",requestUrl);
        }
        return article;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchArticle((String[]) objects);
    }

    public void showArticle(GetArticle article) {
        super.onPostExecute(article);
        Log.i("@@@@@detailarticle", "finished" + System.currentTimeMillis());

        // Both a null article, which any failed fetch yields, and an article without a short
        // description go to the analytics branch.
        if (article != null && article.getShortDesc() != null && !(article.getShortDesc().isEmpty()) && !article.getShortDesc().equals("")) {
            // Copies the short description into sDesc and the article content into content before
            // the article is handed to the layout.
            article.setsDesc(article.getShortDesc());
            article.setContent(article.getArticleContent());

            ArticleWebViewLayout view = (ArticleWebViewLayout) layoutRef.get();
            if (view != null) {
                view.article = article;
                view.setupData(article);

            }

        } else {
            try {
                Bundle bnd_fire_base = new Bundle();
            // Prefixing with an empty string turns a null id into the text "null" instead of
            // failing.
            bnd_fire_base.putString("ReqUrl", "" + articleId);
            ((EvrorexApp) context.getApplicationContext()).getFirebaseAnalytics().logEvent("GETARTICLEDETAILS", bnd_fire_base);

            } catch (Exception e){
                // Errors from the cast to EvrorexApp or the analytics call are logged rather than
                // thrown.
                ErrorReporter.logException(e);
            }
        }
    }


    @Override
    public void onPostExecute(Object o) {
        showArticle((GetArticle) o);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
