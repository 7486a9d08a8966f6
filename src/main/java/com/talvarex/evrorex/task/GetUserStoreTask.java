/*
 * Resolves the user's store and country, saves them to the local database and preferences, checks
 * whether that store is among the news countries, and notifies the hosting context. init must be
 * called before execute, because it supplies the context, database helper, preferences and
 * listener that every step uses. fetchAndSaveStore asks the store endpoint and falls back to store
 * "4" with country US when the list is empty. It then runs checkNewsCountry and refreshes the
 * DhServices config. doInBackground retries that whole sequence once and, if both attempts throw,
 * saves the fallback store alone; onPostExecute notifies any listener set.
 */
package com.talvarex.evrorex.task;

import android.content.ContentValues;
import android.content.Context;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.DhServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.StoreID;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetUserStoreTask extends CoroutineAsyncTask<Void, Void, Void> {

    private StoreListener listener;
    Context context;
    private MagazineDatabase dataHelper;
    private UserPrefs preferences;

    public GetUserStoreTask() {
        super("GetUserStoreTask");
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            fetchAndSaveStore();
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failure anywhere in fetchAndSaveStore reruns the whole sequence, including a
            // failure in the news check after the store was already saved.
            try {
                fetchAndSaveStore();
            } catch (Exception e2) {
                e2.printStackTrace();
                // This last fallback saves only the store and the default country; the news check
                // and the config refresh are skipped.
                ContentValues values = new ContentValues();
                values.put("store_id", "4");
                values.put("country_code", "US");
                preferences.putStringValue("defaultStore", "US");
                dataHelper.saveUserDetails(values);
            }
        }
        return null;
    }

    private void fetchAndSaveStore() throws IOException {
        Call<List<StoreID>> storeCall = ApiServiceFactory.servicesHost().getStoreId();
        // Only the body is read; a null or empty list takes the fallback branch below.
        List<StoreID> stores = storeCall.execute().body();
        ContentValues values = new ContentValues();
        if (stores != null && stores.size() > 0) {
            values.put("store_id", stores.get(0).getStore_id());
            values.put("country_code", stores.get(0).getCountry_code());
            preferences.putStringValue("defaultStore", stores.get(0).getCountry_code());
            // GET_STORE_ID is cleared only when the server supplied a store, not on fallback.
            preferences.setBoolean("GET_STORE_ID", false);
        } else {
            values.put("store_id", "4");
            values.put("country_code", "US");
            preferences.putStringValue("defaultStore", "US");
        }
        dataHelper.saveUserDetails(values);
        // The news check uses the store id just saved, whether it came from the server or the
        // fallback.
        checkNewsCountry(values.getAsString("store_id"));
        DhServices.refreshConfig();
    }

    // Sets the "news" flag when the store id is listed among the remote news countries
    private void checkNewsCountry(String storeId) throws IOException {
        try {
            // news is reset to 0 first, so it stays 0 when the request fails, the body is empty,
            // the JSON is malformed or no key matches.
            preferences.putInt("news", 0);
            URL url = new URL("http://cdn.newsstand.example/webservices/getCountries.php");
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Both timeouts are 50000 ms, that is 50 seconds.
            con.setReadTimeout(50000);
            con.setConnectTimeout(50000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            Reader reader = new InputStreamReader(con.getInputStream(), "UTF-8");
            // The whole response is read, 500 characters at a time, then the connection is closed.
            char[] buffer = new char[500];
            StringBuilder text = new StringBuilder();
            int n;
            while ((n = reader.read(buffer)) != -1) text.append(buffer, 0, n);
            reader.close();
            con.disconnect();
            String response = text.toString().trim();
            if (!response.isEmpty()) {
                // The raw response is kept in preferences even if the parsing below fails.
                preferences.putStringValue("getnewscountries", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("stores");
                    // Only the first object in stores is read, and its keys are compared with the
                    // store id. Example: keys "4" and "12" with storeId "12" set news to 1.
                    JSONObject jsonobj = (JSONObject) jsonArray.get(0);
                    Iterator<String> iterator = jsonobj.keys();
                    while (iterator.hasNext()) {
                        String checkStoreId = iterator.next().toString();
                        if (storeId.equals(checkStoreId)) {
                            preferences.putInt("news", 1);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are swallowed here. Other exceptions reach the outer catch,
                    // which rethrows them so that doInBackground can retry.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void init(Context context, MagazineDatabase dataHelper) {
        this.context = context;
        // The context must implement StoreListener, or this cast throws ClassCastException.
        listener = (StoreListener) context;
        this.dataHelper = dataHelper;
        preferences = UserPrefs.getInstance(context);
    }

    public interface StoreListener {
        void onStoreSet();
    }

    @Override
    public void onPostExecute(Void o) {
        super.onPostExecute(o);
        if (listener != null) {
            listener.onStoreSet();
        }
    }
}
