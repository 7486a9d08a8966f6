/*
 * Loads a page of articles for one home section type and reports them, together with that type, to
 * the fragment that asked for them. Callers create the task with a name and then call startLoad.
 * startLoad stores the user details, fragment, listener and section type, then executes with the
 * object value, the section type and the page. loadArticles checks connectivity, builds shared
 * query parameters and picks one request from the section type. It returns a GetDetailedArticles
 * built from either the articles API or the DhServices feed. deliverArticles passes that result,
 * which may be null, to the listener.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.DhServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.DhApiResponse;
import com.talvarex.evrorex.models.DhFeedData;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class StoriesBasedTypeTask extends CoroutineAsyncTask {
    UserDetails userDetails;
    private StoriesListener listener;
    private Fragment fragment;
    /**
     * Also read in loadArticles to decide whether the stored story language is sent.
     */
    private int sectionType;

    public StoriesBasedTypeTask(String name) {
        super(name);
    }

    /**
     * Relies on startLoad having set fragment and userDetails, and on the fragment still being
     * attached, because its activity supplies connectivity state and preferences. Returns null
     * without a request when there is no active transport.
     */
    public GetDetailedArticles loadArticles(String... strings) {


        if (!AppUtils.hasActiveTransport(this.fragment.getActivity())) {

            return null;
        }
        SharedPreferences settings = this.fragment.getActivity().getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE);

        String personafull = settings.getString("selected", "");

        String storiesLang = UserPrefs.getInstance(this.fragment.getActivity()).getStringWithDefault("stories_lang", "");

        HashMap<String, String> params = new HashMap<>();

        params.put("storeID", userDetails.getStoreID());
        params.put("age_rating", userDetails.getAgeRating());
        params.put("vr", "8.70.0");
        params.put("page", strings[2]);

        // Section 9 sends strings[0] as the language later, so the stored preference is left out
        // for it. Every occurrence of "en" is removed from the stored value, so a stored "en" is
        // sent as an empty lang parameter.
        if (!(storiesLang.equals("") || sectionType == 9)) {
            storiesLang = storiesLang.replace("en", "");
            params.put("lang", storiesLang);
        }

        ApiServices apiService = ApiServiceFactory.maglistsV1Service();
        Call<GetDetailedArticles> secArticlesCall = null;
        Call<DhApiResponse<DhFeedData>> dhFeedCall = null;
        try {

            // strings[1] must parse as an integer; otherwise the NumberFormatException is caught
            // below and logged with an empty URL. Unlisted types leave both calls null, so the
            // method returns null without making a request.
            switch (Integer.parseInt(strings[1])) {
                case 1:
                case 11:
                    // magazine articles
                    params.put("magid", strings[0]);
                    secArticlesCall = apiService.getUserArticlesbyFilter(params);
                    break;
                case 2:
                case 12:
                    // category articles
                    params.put("catID", strings[0]);
                    secArticlesCall = apiService.getUserArticlesbyFilter(params);

                    break;
                case 3:
                case 10:
                    // keyword articles
                    if (strings[0].equalsIgnoreCase("Top News")) {
                        secArticlesCall = apiService.getUserArticlesbyFilterNew(params);
                    } else {
                        params.put("keywords", strings[0]);
                        secArticlesCall = apiService.getUserArticlesbyFilter(params);
                    }
                    break;
                case 4:


                    secArticlesCall = apiService.getTopReadArticles(params);

                    break;
                case 15:
                    // persona articles
                    params.put("personaCat", personafull);
                    secArticlesCall = apiService.getUserArticlesbyFilter(params);
                    break;
                case 6:
                    params.put("recommend", "1");
                    secArticlesCall = apiService.getUserArticlesbyFilter(params);
                    break;
                case 8:
                    params.put("section", "cover stories");
                    secArticlesCall = apiService.getUserArticlesbyFilter(params);
                    break;
                case 9:
                case 13:
                    // articles by language

                    params.put("lang", strings[0]);
                    secArticlesCall = apiService.getArticlesbyLang(params);

                    break;
                case 7:
                    secArticlesCall = apiService.getLatestArticles(params);
                    break;

                // Example: a token of "abc" fetches the next page. A null, empty or "0" token
                // fetches the first feed page for the user's country code.
                case 16:
                    // strings[2] holds the page token
                    if (strings[2] != null && !strings[2].isEmpty() && !strings[2].equals("0")) {
                        dhFeedCall = DhServices.fetchNextPage(strings[2]);
                    } else {
                        dhFeedCall = DhServices.fetchNewsFeed(userDetails.getCountry_Code());
                    }
                    break;
                default:
                    break;
            }

            // At most one of the two calls is built. A failed response is logged and control falls
            // through to return null.
            if (secArticlesCall != null) {
                Response<GetDetailedArticles> response = secArticlesCall.execute();
                if (response.isSuccessful() && response.body() != null) {
                    return response.body();
                } else {
                    String statusCode = String.valueOf(response.code());
                    String url = response.raw().request().url().toString();
                    new EventTracker().trackError(new Exception("Articles API failed"), statusCode, url);
                }
            }

            if (dhFeedCall != null) {
                Response<DhApiResponse<DhFeedData>> dhResponse = dhFeedCall.execute();
                if (dhResponse.isSuccessful() && dhResponse.body() != null) {
                    // DhServices converts the feed into the same GetDetailedArticles shape, so the
                    // listener handles both sources the same way.
                    return DhServices.toDetailedArticles(dhResponse.body());
                } else {
                    String statusCode = String.valueOf(dhResponse.code());
                    String url = dhResponse.raw().request().url().toString();
                    new EventTracker().trackError(new Exception("DH Feed API failed"), statusCode, url);
                }
            }
        } catch (Exception e) {

            // Uses the URL of whichever call was built, and stays empty if the failure happened
            // before either call existed.
            String url = "";
            try {
                if (secArticlesCall != null) {
                    url = secArticlesCall.request().url().toString();
                } else if (dhFeedCall != null) {
                    url = dhFeedCall.request().url().toString();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            new EventTracker().trackError(new Exception("API Exception: " + url, e), "0", url);
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            new EventTracker().trackError(new Exception(oom), "-1", "GetStoriesBasedTypeTask#doInBackground");
            oom.printStackTrace();
            return null;
        }


        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return loadArticles((String[]) objects);
    }


    /**
     * The fragment must implement StoriesListener or this cast throws. The three-element array
     * matches the indexes that loadArticles reads.
     */
    public void startLoad(UserDetails userDetails, String objValue, int sectionType, String pg, Fragment fragment) {
        this.userDetails = userDetails;
        listener = (StoriesListener) fragment;
        this.fragment = fragment;
        this.sectionType = sectionType;
        this.executeOnExecutor(new String[]{objValue, String.valueOf(sectionType), pg});
    }

    /**
     * The section type is passed back with the result, so a listener that started several of these
     * tasks can tell their results apart.
     */
    public void deliverArticles(GetDetailedArticles result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onArticlesLoaded(result, sectionType);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverArticles((GetDetailedArticles) o);
    }

    public interface StoriesListener {
        void onArticlesLoaded(GetDetailedArticles list, int value);
    }
}
