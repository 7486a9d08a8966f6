/*
 * Requests a translation of one article into a given language and delivers the translated details
 * to the hosting context. Construction starts the task at once with an empty argument array, so
 * every input travels through the fields set beforehand. translateArticle posts the ids and
 * language to the cookie-authenticated translate endpoint. A status of "1" yields a file path,
 * which is either returned directly as content or fetched as a full TranslatedArticleDetails from
 * the article host. Failures are tracked through EventTracker and end in null, which the listener
 * also receives together with the requested language code.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.TranslatedArticleDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.EventTracker;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleTranslateTask extends CoroutineAsyncTask {

    public interface ArticleTranslateListener {
        void onArticleTranslated(TranslatedArticleDetails translatedText, String languageCode);
    }

    private Context context;
    private ArticleTranslateListener listener;
    String magazineId;
    String issueId;
    String articleId;
    String langCode;
    boolean contentOnly;

    public ArticleTranslateTask(Context context, String magazineId, String issueId,
                                 String articleId, String langCode, boolean contentOnly) {
        super("ArticleTranslateTask");
        // The context must implement ArticleTranslateListener, or this cast throws
        // ClassCastException.
        listener = (ArticleTranslateListener) context;
        this.context = context;
        this.magazineId = magazineId;
        this.issueId = issueId;
        this.articleId = articleId;
        this.langCode = langCode;
        this.contentOnly = contentOnly;
        // execute comes last so that every field above is set before translateArticle reads them.
        execute(new String[0]);
    }

    public TranslatedArticleDetails translateArticle(String... params) {
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("mid", magazineId);
        requestBody.put("issid", issueId);
        requestBody.put("artid", articleId);
        requestBody.put("langCode", langCode);
        requestBody.put("vr", "8.70.0");

        Call<JsonObject> call = ApiServiceFactory.cookieAuthService(context).articleTranslate(requestBody);
        try {
            Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                JsonObject body = response.body();
                TranslatedArticleDetails details = new TranslatedArticleDetails();

                // A successful response with no body returns an empty details object rather than
                // null.
                if (body == null) return details;

                String url = "https://articles.newsstand.example";
                // The test-key flag selects the other article host. That same prefix is stripped
                // from filepath and, for contentOnly, put back in front of it.
                if (AnalyticsConfig.useTestKey) {
                    url = "https://articles.audiostand.example";
                }

                if (body.has("status") && body.get("status").getAsString().equals("1")) {
                    // Stripping the host prefix leaves a path relative to it, e.g.
                    // "<host>/a/b.json" becomes "/a/b.json", which is then passed to
                    // getTranslatedDetailedArticle.
                    String filePath = body.get("filepath").getAsString().replace(url, "");

                    // contentOnly skips the second request and returns only the full URL, marked
                    // as translated.
                    if (contentOnly) {
                        details.setArticleTranslated(true);
                        details.setContent(url + filePath);
                        return details;
                    }

                    Call<TranslatedArticleDetails> detailCall = ApiServiceFactory.magArticlesHostService()
                            .getTranslatedDetailedArticle(filePath);
                    Response<TranslatedArticleDetails> detailResponse = detailCall.execute();

                    // Only the body of the second response is used: a null body is returned as
                    // null, and otherwise it is tagged with the requested language code.
                    TranslatedArticleDetails translatedDetails = detailResponse.body();
                    if (translatedDetails != null) {
                        translatedDetails.setLangCode(langCode);
                    }
                    return translatedDetails;
                } else {
                    // A successful call whose status is missing or not "1" is tracked as
                    // INVALID_STATUS and yields null.
                    String api = call.request().url().toString();
                    new EventTracker().trackError(new Exception("articleTranslate status failed"),
                            "INVALID_STATUS", api);
                }
            } else {
                String code = String.valueOf(response.code());
                String api = call.request().url().toString();
                new EventTracker().trackError(new Exception("articleTranslate API failed"), code, api);
            }
        } catch (Exception e1) {
            String api = call.request().url().toString();
            new EventTracker().trackError(e1, "EXCEPTION", api);
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return translateArticle((String[]) objects);
    }

    public void deliverTranslation(TranslatedArticleDetails result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onArticleTranslated(result, langCode);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverTranslation((TranslatedArticleDetails) o);
    }
}
