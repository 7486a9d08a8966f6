/*
 * Loads recommended reads for a store, a user and an age rating, and delivers them as one home
 * section. The constructor starts execution itself with those three values, so doInBackground
 * reads them by position. onPostExecute passes the result to the fragment, which acts as the
 * listener. Failures are reported to EventTracker and produce an empty list.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.GeoBlockStoriesFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RecommendedReadsTask extends CoroutineAsyncTask<String, Void, ArrayList> {

    private RecommendedReadsListener listener;
    private Context context;
    private ArrayList recommendations = new ArrayList();

    /**
     * storeId, uid and ageRate become params[0], params[1] and params[2] in doInBackground, in
     * that order.
     */
    public RecommendedReadsTask(GeoBlockStoriesFragment fragment, String storeId, String uid, String ageRate, Context mContext) {
        super("GetRecommendedReads");
        this.execute(storeId, uid, ageRate);
        this.context = mContext;
        this.listener =   fragment;
    }

    @Override
    public ArrayList doInBackground(String... params) {
        ArrayList sectionList = new ArrayList();


        ApiServices apiService = ApiServiceFactory.maglistsV1Service();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("storeID", params[0]);
        postData.put("uid", params[1]);
        postData.put("ageRate", params[2]);

        Call<GetDetailedArticles> call = apiService.getRecomonddedReads(postData);

        try {
            Response<GetDetailedArticles> response = call.execute();

            if(response.isSuccessful() && response.body() != null) {
                GetDetailedArticles data = response.body();
                ArrayList<Articles> articlesList = data.getmArticlesList();

                // When articles are present, the section uses type 2 and the topics subtitle. When
                // there are none, it uses type 8, no subtitle and the same list, which may be
                // null.
                if(articlesList != null && articlesList.size() > 0){
                    HomeSection recommended = new HomeSection(context.getResources().getString(R.string.home_recommended_read), context.getResources().getString(R.string.home_basedon_topics), 2, articlesList, false);
                    sectionList.add(recommended);
                }else{
                    HomeSection recommended = new HomeSection(context.getResources().getString(R.string.home_recommended_read), "", 8, articlesList, false);
                    sectionList.add(recommended);
                }
            }else {
                // For an unsuccessful response or an empty body, the error is reported with the
                // HTTP status code.
                String m = String.valueOf(response.code());
                String url = response.raw().request().url().toString();
                new EventTracker().trackError(
                        new Exception("Recommended Reads API failed"),
                        m,
                        url
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
            String url = "";
            // The URL lookup has its own try block, so the failure can still be reported, with an
            // empty URL if the lookup fails.
            try {
                url = call.request().url().toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            new EventTracker().trackError(
                    new Exception("Recommended Reads API failed: " + url, e),
                    "0",
                    url
            );
        }

        return sectionList;
    }

    @Override
    public void onPostExecute(ArrayList sectionList) {
        super.onPostExecute(sectionList);

        if (listener != null) {
            // A null result is replaced with an empty list, so the listener always gets a non-null
            // list.
            if (sectionList != null) {
                listener.onRecommendedReadsLoaded(sectionList);
            } else {
                listener.onRecommendedReadsLoaded(new ArrayList());
            }
        }
    }

    public interface RecommendedReadsListener {
        void onRecommendedReadsLoaded(ArrayList sectionList);
    }
}
