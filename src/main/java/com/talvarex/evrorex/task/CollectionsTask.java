/*
 * Fetches a user's collections through a cached API service on a background thread and hands them
 * to a listener when it finishes. doInBackground delegates to loadCollections, which returns the
 * parsed body, or null after reporting the failure to EventTracker. onPostExecute casts that
 * result and passes it to deliverCollections, which always gives the listener a non-null list.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.CollectionsModel;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class CollectionsTask extends CoroutineAsyncTask {
    String userId;
    Context context;
    private CollectionsListener listener;

    public CollectionsTask(String userId, Context context, CollectionsListener listener) {
        super("GetCollections");
        this.userId = userId;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs synchronously on the worker thread. A non-2xx status or an empty body is reported with
     * its status code and request URL, and a thrown exception is reported with the tag
     * "EXCEPTION". Both of these paths return null.
     */
    public CollectionsModel loadCollections(Void... voids) {

        Call<CollectionsModel> call = ApiServiceFactory.evrorexMaglistsCached(context).getCollections(userId);
        try {
            Response<CollectionsModel> response = call.execute();

            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            } else {
                String statusCode = String.valueOf(response.code());
                call.request();
                String url = call.request().url().toString();
                new EventTracker().trackError(new Exception("GetCollections API failed"), statusCode, url);
            }
        } catch (Exception e) {
            call.request();
            String url = call.request().url().toString();
            new EventTracker().trackError(e, "EXCEPTION", url);
        }
        return null;
    }


    /**
     * A null result, or a result whose collection list is null, is replaced by a fresh empty list,
     * so the listener never receives null. With no listener registered, nothing is delivered.
     */
    public void deliverCollections(CollectionsModel result) {
        super.onPostExecute(result);
        ArrayList list;
        if (result != null) list = result.getCollections();
        list = new ArrayList<>();

        if (listener != null && result != null && result.getCollections() != null) {
            listener.onCollectionsLoaded(result.getCollections());
        } else {

            list = new ArrayList<>();

            if (listener != null) listener.onCollectionsLoaded(list);

        }
    }

    public interface CollectionsListener {
        void onCollectionsLoaded(ArrayList list);
    }

    @Override
    public Object doInBackground(Object[] strings) {
        return loadCollections((Void[]) strings);
    }

    @Override
    public void onPostExecute(Object o) {
        deliverCollections((CollectionsModel) o);
    }
}
