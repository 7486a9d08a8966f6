/*
 * Asks the isMagLite endpoint for a GoldLiteResult for one magazine id and hands the answer to the
 * hosting context. fetchGoldLite opens the local database, reads the user and their gold entries
 * for the argument "2", and sends the start and end of the entry with the newest start date
 * together with the user's uuid and the magazine id. It makes one synchronous Retrofit call.
 * doInBackground feeds the task arguments to fetchGoldLite, and onPostExecute passes whatever came
 * back, including null, to the listener.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GoldLiteResult;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import app.database.MagazineDatabase;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AddMagazineToGoldLiteTask extends CoroutineAsyncTask {

    private Context context;
    private MagazineDatabase dataHelper;
    private AddToGoldLiteListener listener;

    public interface AddToGoldLiteListener {
        void onGoldLiteResult(GoldLiteResult result);
    }

    public AddMagazineToGoldLiteTask(Context context) {
        super("AddMagazineToGoldLiteTask");
        this.context = context;
        // The context must implement AddToGoldLiteListener, or this cast throws ClassCastException
        // during construction.
        this.listener = (AddToGoldLiteListener) context;
        dataHelper = new MagazineDatabase(context);
    }

    public GoldLiteResult fetchGoldLite(String... args) {
        dataHelper.openDatabase();
        UserDetails user = dataHelper.getUserDetails();

        ArrayList<GetMagGold> goldMags = dataHelper.getMagGold(user.getUuID(), "2");
        // Newest start date first
        goldMags.sort((gold1, gold2) -> {
            // Start dates are compared as parsed longs rather than strings, so a start date of 10
            // ranks ahead of 9, which a string comparison would reverse.
            long issue1Sd = Long.parseLong(gold1.getSd());
            long issue2Sd = Long.parseLong(gold2.getSd());
            return Long.compare(issue2Sd, issue1Sd);
        });

        // With no gold entries no request is made and the method returns null.
        if (!goldMags.isEmpty()) {
            // args[0] is the magazine id, supplied through doInBackground from the task's
            // arguments.
            String magId = args[0];
            Call<GoldLiteResult> call = ApiServiceFactory.servicesHost().isMagLite(
                    goldMags.get(0).getSd(),
                    String.valueOf(goldMags.get(0).getEd()),
                    user.getUuID(),
                    magId
            );
            try {
                Response<GoldLiteResult> response = call.execute();
                // A non-2xx response is tracked with its HTTP code and request URL and then falls
                // through to return null. Exceptions from the call are tracked the same way with
                // the code EXCEPTION.
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    String code = String.valueOf(response.code());
                    String api = call.request().url().toString();
                    new EventTracker().trackError(new Exception("isMagLite API failed"), code, api);
                }
            } catch (Exception e1) {
                String api = call.request().url().toString();
                new EventTracker().trackError(e1, "EXCEPTION", api);
            }
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchGoldLite((String[]) objects);
    }

    public void deliverResult(GoldLiteResult result) {
        super.onPostExecute(result);
        // The listener is called even when the result is null, so it must handle a skipped or
        // failed check.
        if (listener != null) {
            listener.onGoldLiteResult(result);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverResult((GoldLiteResult) o);
    }
}
