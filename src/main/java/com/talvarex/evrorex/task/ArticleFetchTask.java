/*
 * Loads detailed articles for a language and hands them to the fragment that started the load.
 * start stores the user, page, language and fragment, then runs the task. fetchArticles performs a
 * blocking request using those fields, and deliverArticles reports the result to the fragment as
 * an ArticleFetchListener. start must be called before the task runs, because fetchArticles reads
 * the fragment and user fields that start sets.
 */
package com.talvarex.evrorex.task;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleFetchTask extends CoroutineAsyncTask {

    private Fragment fragment;
    private ArticleFetchListener listener;
    UserDetails userDetails;
    private int page;
    private String language;


    /**
     * The name only goes to the base class; an instance has no user, fragment or listener until
     * start is called.
     */
    public ArticleFetchTask(String name) {
        super(name);
    }

    public GetDetailedArticles fetchArticles(String... params) {
        // Without an active network transport no request is made and null is returned, and the
        // listener is still called, with null.
        if (!AppUtils.hasActiveTransport(fragment.getActivity())) {
            return null;
        }

        ApiServices service = ApiServiceFactory.maglistsV1Service();
        // The query sends the user's store and age rating, params[0] as the language, and a fixed
        // "vr" value.
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("storeID", userDetails.getStoreID());
        params1.put("age_rating", userDetails.getAgeRating());
        params1.put("lang", params[0]);
        params1.put("vr", "8.70.0");

        Call<GetDetailedArticles> nearByCall = service.getArticlesbyLang(params1);

        try {
            Response<GetDetailedArticles> result = nearByCall.execute();
            if (result.isSuccessful() && result.body() != null) {
                return result.body();
            } else {
                String errorCode = String.valueOf(result.code());
                String url = nearByCall.request().url().toString();
                new EventTracker().trackError(new Exception("getArticlesbyLang API failed"), errorCode, url);
            }
        } catch (Exception ex) {
            // The exception path reports code "-1", while a non-success response reports its HTTP
            // status.
            String url = nearByCall != null ? nearByCall.request().url().toString() : "";
            new EventTracker().trackError(ex, "-1", url);
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchArticles((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverArticles((GetDetailedArticles) result);
    }


    public void start(UserDetails userDetails, String lang, int page, Fragment fragment){
        this.userDetails = userDetails;
        // Throws ClassCastException unless the fragment implements ArticleFetchListener.
        this.listener = (ArticleFetchListener) fragment;
        this.fragment = fragment;
        this.page = page;
        this.language = lang;
        execute(new String[]{lang, page+""});
    }

    /**
     * Receives null when there is no network or the request fails, so listeners must handle a null
     * result. page and language come from the fields set in start, not from the response.
     */
    public void deliverArticles(GetDetailedArticles result){
        super.onPostExecute(result);
        if(listener != null){
            listener.onArticlesLoaded(result, page, language);
        }
    }

    public interface ArticleFetchListener{
        void onArticlesLoaded(GetDetailedArticles result, int page, String language);
    }
}
