/*
 * Fetches the list of story languages for the user's country from a remote service on a background
 * task and passes it to a callback. The constructor stores its arguments and starts the task
 * immediately, so creating the object is enough to run it. doInBackground opens the local database
 * for the user details, sends the request synchronously, and returns the body as a list, or null
 * when the call is unsuccessful or throws. Errors are reported through EventTracker before null is
 * returned, and onPostExecute passes the result, null included, to the callback.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StoriesLanguagesTask extends CoroutineAsyncTask<Void, Void, ArrayList> {
    private LanguagesCallback callback;
    private Context context;
    private MagazineDatabase dataAccess;
    private boolean transFlag;

    public interface LanguagesCallback {
        void onLanguagesLoaded(ArrayList aryLang);
    }

    public StoriesLanguagesTask(Context context, LanguagesCallback listener, boolean transFlag) {
        super("GetStoriesLanguagesTask");
        this.callback = listener;
        this.context = context;
        this.transFlag = transFlag;
        // The fields are assigned before execute is called, so the background step already sees
        // the context and flag.
        this.execute();
    }

    @Override
    public ArrayList doInBackground(Void... voids) {
        dataAccess = new MagazineDatabase(context);
        dataAccess.openDatabase();
        UserDetails userDetails = dataAccess.getUserDetails();
        ArrayList<NewsLanguageModel> aryLanguages = null;

        ApiServices mLanguageServices = ApiServiceFactory.evrorexMagServices();
        Call<List<NewsLanguageModel>> callLanguages = null;

        try {
            HashMap<String, String> mapLanguage = new HashMap<>();
            // getUserDetails is called outside the try block, but this dereference is inside it: a
            // null userDetails throws here and ends in the catch with status "-1" and an empty
            // url, because the call was never created.
            mapLanguage.put("cc", userDetails.getCountry_Code());
            if(transFlag){
                // "trans=1" is added only when requested; otherwise the query carries just the
                // country code.
                mapLanguage.put("trans", "1");
            }
            callLanguages = mLanguageServices.getStoriesLang(mapLanguage);
            Response<List<NewsLanguageModel>> response = callLanguages.execute();
            if (response.isSuccessful() && response.body() != null) {
                // Copied into a new ArrayList, because the callback takes an ArrayList while the
                // service returns a List. A successful empty body gives an empty list, not null.
                aryLanguages = new ArrayList<>(response.body());
            } else {
                // A non-2xx response or a missing body is reported with its HTTP code, and the
                // result stays null.
                String status = String.valueOf(response.code());
                String url = "";
                try {
                    url = response.raw().request().url().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new EventTracker().trackError(new Exception("getStoriesLang API failed"), status, url);
            }
        } catch (Exception e) {
            String url = "";
            if (callLanguages != null) {
                try {
                    url = callLanguages.request().url().toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // "-1" marks failures that have no HTTP status, such as network or parsing errors.
            new EventTracker().trackError(e, "-1", url);
            e.printStackTrace();
            aryLanguages = null;
        }

        return aryLanguages;
    }

    @Override
    public void onPostExecute(ArrayList arrayList) {
        super.onPostExecute(arrayList);
        // Receives null on any failure, so the callback must handle a null list.
        if (this.callback != null) {
            this.callback.onLanguagesLoaded(arrayList);
        }
    }
}
