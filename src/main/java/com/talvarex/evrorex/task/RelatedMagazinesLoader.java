/*
 * Fetches magazines related to a given one in the background and delivers at most five of them,
 * with the caller's source name, to a RelatedMagazinesListener. Either constructor sets the
 * listener and starts the task right away. fetchRelatedMagazines returns the parsed reply or null.
 * handleRelatedResponse trims the hits or substitutes an empty response, so the listener, when
 * present, is always called.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Coroutine-based AsyncTask for loading related magazines.
 * Uses callback interface to deliver results.
 */
public class RelatedMagazinesLoader extends CoroutineAsyncTask {
    
    public interface RelatedMagazinesListener {
        /**
         * Called when related magazines data is loaded.
         * @param magDataResponse the loaded data, or an empty response on failure
         * @param sourceName the source identifier passed to constructor
         */
        void onRelatedLoaded(MagDataResponse magDataResponse, String sourceName);
    }

    private RelatedMagazinesListener listener;
    private Context context;
    /**
     * Passed back unchanged with every result, so the listener can tell which request a result
     * belongs to.
     */
    private String sourceName = "";

    /**
     * Casts the context to the listener, so the context must implement RelatedMagazinesListener.
     * The four string arguments become params[0..3] for the API call.
     */
    public RelatedMagazinesLoader(Context context, String specialid, String magid, String islist, String magListArray, String sourceName) {
        super("MagazineRelated");
        this.context = context;
        this.listener = (RelatedMagazinesListener) context;
        this.sourceName = sourceName;
        execute(new String[]{specialid, magid, islist, magListArray});
    }

    /**
     * Fetches related magazines from API.
     */
    public MagDataResponse fetchRelatedMagazines(String... params) {
        // Makes a blocking call for the background step. The arguments go in constructor order:
        // specialid, magid, islist, magListArray.
        Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsWithCache(context)
                .getMagazineRelated(params[0], params[1], params[2], params[3]);
        try {
            Response<MagDataResponse> res = call.execute();
            if (res.isSuccessful() && res.body() != null) {
                return res.body();
            } else {
                String reqUrl = String.valueOf(res.code());
                // The URL for the failure report is read from the raw response's request.
                String req_URL = res.raw().request().url().toString();
                EventTracker tracker = new EventTracker();
                Exception ex = new Exception("MagazineRelated API failed | API URL: " + req_URL);
                tracker.trackError(ex, reqUrl, req_URL);
            }
        } catch (Exception ex) {
            // call is assigned before the try, so its request URL is available here.
            String req_URL = call.request().url().toString();
            EventTracker tracker = new EventTracker();
            Exception exception = new Exception(ex.getMessage() + " | API URL: " + req_URL);
            tracker.trackError(exception, "EXCEPTION", req_URL);
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchRelatedMagazines((String[]) params);
    }

    @Override
    public void onPostExecute(Object magData) {
        handleRelatedResponse((MagDataResponse) magData);
    }

    public void handleRelatedResponse(MagDataResponse magDataResponse) {
        super.onPostExecute(magDataResponse);

        // With no listener, nothing is delivered.
        if (listener == null) {
            return;
        }

        if (magDataResponse != null) {
            List<MagData> magDataList = magDataResponse.getHits();
            int i = 0;
            List<MagData> listNs = new ArrayList<MagData>();
            // Keeps at most the first five hits: 8 hits become 5, and 3 hits stay 3. The same
            // response object is reused with the trimmed list.
            for (MagData value : magDataList) {
                listNs.add(value);
                i++;
                if (i == 5) {
                    break;
                }
            }
            magDataResponse.setHits(listNs);
            listener.onRelatedLoaded(magDataResponse, sourceName);
        } else {
            // Return empty result
            MagDataResponse emptyResponse = new MagDataResponse();
            if (listener != null) {
                listener.onRelatedLoaded(emptyResponse, sourceName);
            }
        }
    }

    /**
     * Variant for a HomeFragmentNew host, which is assigned as the listener directly. Otherwise it
     * matches the first constructor and also starts the task at once.
     */
    public RelatedMagazinesLoader(Context context, HomeFragmentNew fragment, String specialid, String magid, String islist, String magListArray, String sourceName) {
        super("MagazineRelated");
        this.listener = fragment;
        this.sourceName = sourceName;
        this.context = context;
        execute(new String[]{specialid, magid, islist, magListArray});
    }
}
