/*
 * Fetches one article in the background and hands it to the Context that created the task, which
 * must implement ArticleDetailsCallback. The constructor stores the IDs and starts execution
 * immediately, passing the magazine, issue and article IDs as task parameters. doInBackground
 * forwards them to fetchArticle, and onPostExecute forwards the result to deliverArticle, which
 * builds the article's relative JSON path before calling back.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.utils.EventTracker;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleDetailsTask extends CoroutineAsyncTask {

    private String magazineId;
    private String issueId;
    private String articleId;
    private ArticleDetailsCallback callback;
    private String schema = "";

    public interface ArticleDetailsCallback {
        void onArticleLoaded(GetArticle response);
        void onArticleFailed();
    }

    /**
     * The cast throws ClassCastException if the context does not implement the callback. All
     * fields are assigned before execute, so the background and delivery steps see them.
     */
    public ArticleDetailsTask(Context context, String magId, String issueId, String articleId, String schema) {
        super("GetArticleDetailsTask");
        this.callback = (ArticleDetailsCallback) context;
        this.magazineId = magId;
        this.issueId = issueId;
        this.articleId = articleId;
        this.schema = schema;
        execute(new String[]{magId, issueId, articleId});
    }

    /**
     * params must hold the magazine, issue and article IDs in that order. Returns the body on
     * success, and returns null after reporting to EventTracker on an HTTP error or exception.
     */
    public GetArticle fetchArticle(String... params) {
        ApiServices appservice = ApiServiceFactory.magArticlesHostService();

        Call<GetArticle> call = appservice.getDetailedArticleShare(params[0], params[1], params[2]);

        try {
            Response<GetArticle> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            String errorCode = String.valueOf(response.code());
            String finalUrl = call.request().url().toString();

            EventTracker tracker = new EventTracker();
            tracker.trackError(new Exception("getDetailedArticleShare API failed"), errorCode, finalUrl);
        } catch (Exception exception) {
            String attemptUrl = call.request() != null
                    ? call.request().url().toString()
                    : "UNKNOWN_URL";

            EventTracker tracker = new EventTracker();
            tracker.trackError(exception, "EXCEPTION", attemptUrl);
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchArticle((String[]) params);
    }

    /**
     * A null article means the fetch failed. Example: magazine "m1", issue "i2" and article "a3"
     * give "/articles/m1/i2/a3/a3.json". The schema string only sets the hasSchema flag, and
     * nothing is delivered when callback is null.
     */
    public void deliverArticle(GetArticle article) {
        super.onPostExecute(article);
        if (callback != null) {
            if (article != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("/articles/")
                        .append(magazineId)
                        .append("/")
                        .append(issueId)
                        .append("/");

                if (!schema.isEmpty()) {
                    sb.append(articleId + "/" + articleId + ".json");
                    article.setHasSchema(true);
                } else {
                    sb.append(articleId + "/" + articleId + ".json");
                    article.setHasSchema(false);
                }
                article.setArtUrl(sb.toString());
                callback.onArticleLoaded(article);
            } else {
                callback.onArticleFailed();
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        deliverArticle((GetArticle) result);
    }
}
