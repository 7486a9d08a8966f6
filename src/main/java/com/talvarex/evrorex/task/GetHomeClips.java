/*
 * Loads home-screen reader clips from a remote service and hands them to a callback as one home
 * section. execute stores the context, user details and listener, then requestHomeClips builds
 * query parameters and sends the request asynchronously. A response with hits drops clips whose
 * nickname is on the blocked list and delivers the rest in a single HomeSection. Empty,
 * unsuccessful or failed requests are logged to analytics and answered with an empty list through
 * notifyEmptyResult. The clips list is created once per instance and added to on each successful
 * response.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.models.HomeSection;
import android.content.Context;
import android.os.Bundle;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.models.ReaderClips;
import com.talvarex.evrorex.models.ReaderClipsResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetHomeClips {

    private ArrayList clips;
    private Context context;
    private ClipsCallback listener;
    private UserDetails userDetails;
    /**
     * Stays empty unless a specific store language is sent; it is only read for the analytics
     * bundle.
     */
    private String language = "";

    public GetHomeClips() {

        this.clips = new ArrayList();
    }

    public interface ClipsCallback {

        void onClipsLoaded(ArrayList<HomeSection> aliClips);

    }

    /**
     * A null listener keeps any listener stored by an earlier call; userDetails must not be null,
     * because requestHomeClips reads it at once.
     */
    public void execute(ClipsCallback listener, Context context, UserDetails mDetails) {
        this.context = context;
        this.userDetails = mDetails;
        if (listener != null) {
            this.listener = listener;
        }
        requestHomeClips();
    }

    private void requestHomeClips() {

        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("age_rating", userDetails.getAgeRating());
        mMap.put("storeID", userDetails.getStoreID());
        mMap.put("splcat", "fe");
        // The default is the "all languages" form, so a missing preference sends no lang
        // parameter.
        String lang = "" + UserPrefs.getInstance(context).getStringWithDefault("store_language", "mag_lang='All'");

        // Both spellings of "all", "mag_lang='All'" and "All", compared case-insensitively, mean
        // no language filter. Any other stored value is sent as the lang parameter exactly as
        // stored.
        if (!lang.equalsIgnoreCase("mag_lang=" + "'" + "All" + "'") &&
                !lang.equalsIgnoreCase("All"))
         {
             mMap.put("lang", lang);
             language = lang;
        }

        Call<ReaderClipsResponse> mCall = ApiServiceFactory.clipService().getHomeClips(mMap);
        // Retrofit on Android delivers these callbacks on the main thread, so the listener can
        // update UI directly.
        mCall.enqueue(new Callback<ReaderClipsResponse>() {
            @Override
            public void onResponse(Call<ReaderClipsResponse> call, Response<ReaderClipsResponse> response) {
                // Anything short of a body with a non-empty hits list, including non-2xx responses
                // whose body is null, goes to the else branch.
                if (response != null && response.body()!=null && response.body().getHits() != null && response.body().getHits().size() > 0) {
                    ReaderClipsResponse mReader = response.body();
                    List<ReaderClips> examples = new ArrayList<>();
                    ArrayList mArrayList = new ArrayList();
                    if (mReader.getHits() != null && mReader.getHits().size() > 0) {
                        examples.addAll(mReader.getHits());
                        for (ReaderClips clip : examples) {
                            // Each clip is stamped with the page data of this response. Positions
                            // and totals count every hit, including clips dropped below as
                            // blocked: for 10 hits with 2 blocked, 8 clips are added and each has
                            // last position 9 and total 10.
                            clip.setTempPage(mReader.getPage());
                            clip.setTmpNextPage(mReader.getNextpage());
                            clip.setFirstPosition(0);
                            clip.setLastPosition((mReader.getHits().size() - 1));
                            clip.setTotalRecords(mReader.getHits().size());


                            // The blocked list is read and split again for each clip, and a match
                            // requires exact equality with the nickname.
                            List<String> blockedUsers = Arrays.asList(AppUtils.getBlockedUsers(context).split(","));
                            if (!blockedUsers.contains(clip.getNickname())) {
                                clips.add(clip);
                            }

                        }
                        // the home that asked without an activity (it was left before) gets no section
                        if (context != null) mArrayList.add(new HomeSection(context.getString(R.string.clips), "", 15, clips, true));
                        if (listener != null) {
                            listener.onClipsLoaded(mArrayList);
                        }
                    }
                } else {

                    try {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("ReqUrl", "" + call.request().url());
                        // If response is null, this line throws; the catch reports the exception
                        // and the empty result below is still delivered.
                        mBundle.putString("RespCode", "" + response.code());
                        mBundle.putString("RespMsg", "" + response.message());
                        mBundle.putString("StoreId", "" + userDetails.getStoreID());
                        mBundle.putString("Lang", "" + language);
                        mBundle.putString("AgeRating", "" + userDetails.getAgeRating());
                        if(context!=null) {
                            ((EvrorexApp)context.getApplicationContext()).getFirebaseAnalytics()
                                    .logEvent("HOMECLIPSSUCCESS", mBundle);
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                    // Outside the try block, so the listener is answered even when building or
                    // logging the bundle fails.
                    notifyEmptyResult();

                }
            }


            @Override
            public void onFailure(Call<ReaderClipsResponse> call, Throwable t) {
                // Covers network errors and responses that could not be converted; after
                // reporting, the listener receives an empty list as in the no-hits case.
                ErrorReporter.logException(t);
                try {
                        Bundle mBundle=new Bundle();
                        mBundle.putString("ReqUrl", "" + call.request().url());
                        mBundle.putString("FailureMsg", "" + t.getLocalizedMessage());
                        if(context!=null) {
                            ((EvrorexApp)context.getApplicationContext()).getFirebaseAnalytics()
                                    .logEvent("HOMECLIPSFAILURE", mBundle);
                        }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                notifyEmptyResult();
            }

        });
    }

    /**
     * Sends a list with no sections, so callers can recognise "nothing loaded" by its size of
     * zero.
     */
    private void notifyEmptyResult() {
        if (listener != null) {
            ArrayList lisArr = new ArrayList();
            listener.onClipsLoaded(lisArr);
        }
    }
}
