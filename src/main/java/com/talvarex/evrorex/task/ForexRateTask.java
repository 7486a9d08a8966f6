/*
 * Refreshes currency rates at most once a day. The constructor treats the Context as the listener
 * and compares the stored "forex_time" (in seconds) plus one day with the current time. It then
 * either notifies the listener at once or starts the task itself. In the background,
 * fetchForexRates saves the rates and a new timestamp, and doInBackground retries it once if it
 * throws. onPostExecute notifies the listener whether or not the fetch worked.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import app.database.MagazineDatabase;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ForexRateTask extends CoroutineAsyncTask {
    private MagazineDatabase db;
    private Context context;
    private ForexListener listener;
    private UserPrefs prefs;

    public ForexRateTask(Context context, MagazineDatabase db) {
        super("GetForexRateTask");
        this.context = context;
        this.db = db;
        // The context must implement ForexListener, otherwise this cast throws ClassCastException.
        listener = (ForexListener) context;
        prefs = UserPrefs.getInstance(context);
        String fxtsstr = prefs.getStringWithDefault("forex_time", "");
        if (!fxtsstr.isEmpty()) {
            Long tsticks = System.currentTimeMillis() / 1000;

            Long tsfx = Long.parseLong(fxtsstr);
            // add 1 day
            tsfx = tsfx + 24 * 60 * 60;
            // Example: a stored value of 1000 becomes 87400. At a current time of 50000 the
            // comparison is positive, so the stored rates are kept and no request is made. At
            // 90000 it is negative and the task runs.
            int c = tsfx.compareTo(tsticks);
            // time not passed 1 day
            if (c > 0) {
                if (listener != null) {
                    listener.onForexLoaded();
                }
                return;
            }
        }
        this.execute(new Void[0]);
    }

    public interface ForexListener {
        void onForexLoaded();
    }

    /**
     * The database is opened here only when none was passed in. An empty list counts as a failure,
     * so the timestamp moves forward only when rates are actually saved.
     */
    private void fetchForexRates() throws IOException {
        if (db == null) {
            db = new MagazineDatabase(context);
            db.openDatabase();
        }

        ApiServices apiService = ApiServiceFactory.devMobileV4ClService();
        Call<List<Forex>> call;
        call = apiService.getForexRates();
        try {
            Response<List<Forex>> response = call.execute();

            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                List<Forex> resultList = response.body();
                prefs.putStringValue("forex_time", String.valueOf(System.currentTimeMillis() / 1000));
                db.saveForexRates(resultList,AppUtils.getCurrentTimeMillis());
            } else {
                String statusCode = String.valueOf(response.code());
                String url = call.request() != null ? call.request().url().toString() : "UNKNOWN_URL";
                new EventTracker().trackError(new Exception("Forex API failed"), statusCode, url);
            }
        } catch (Exception e) {
            String url = call.request() != null ? call.request().url().toString() : "UNKNOWN_URL";
            new EventTracker().trackError(e, "EXCEPTION", url);
            // Rethrowing lets doInBackground see the failure and make its single retry. An HTTP
            // error response does not throw, so it is not retried.
            throw e;
        }
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return doInBackground((Void[]) objects);
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((Void) o);
    }

    /**
     * Makes at most two attempts; exceptions from the second attempt are only printed.
     */
    public Void doInBackground(Void... params) {
        try {
            fetchForexRates();
        } catch (Exception e) {
            e.printStackTrace();

            try {
                fetchForexRates();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) listener.onForexLoaded();
    }
}
