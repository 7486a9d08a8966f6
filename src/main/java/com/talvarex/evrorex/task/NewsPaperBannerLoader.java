/*
 * Refreshes newspaper banners from the API in the background, stores them in the local database,
 * and then shows banners chosen from that database for the user's access level.
 * fetchBannersFromApi loads the user record into a field and saves the API list.
 * handleBannerResult then sets bannerType from gold-access checks and passes the database query
 * result to showBanners, which subclasses provide. The API list only signals that the step
 * finished: even offline, the stored banners are still read and shown.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

import app.database.MagazineDatabase;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Coroutine-based abstract AsyncTask for loading newspaper banners.
 * Subclasses must implement showBanners().
 */
public abstract class NewsPaperBannerLoader extends CoroutineAsyncTask {
    private Context context;
    private MagazineDatabase database;
    /**
     * Set in handleBannerResult just before loadNewsPaperBanners reads it, to 3, 2 or 5 depending
     * on the access checks.
     */
    private int bannerType;
    /**
     * Loaded during the background step and reused in the result step, so fetchBannersFromApi must
     * run before handleBannerResult.
     */
    private UserDetails userDetails;

    public NewsPaperBannerLoader(Context context) {
        super("GetNewsPaperBanner");
        this.context = context;
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen())
            database.openDatabase();
    }

    /**
     * Load banners from database.
     */
    private ArrayList loadNewsPaperBanners() {
        // Queries stored banners for the current bannerType, with the time in whole seconds. For
        // example, 123456789 ms becomes "123456". Both screen types send the same arguments, and
        // type "1", the type fetchBannersFromApi saves them under.
        if (context != null) {
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                return database.getBanners("8", (System.currentTimeMillis() / 1000) + "",
                        userDetails.getStoreID(), bannerType, "1");
            } else {
                return database.getBanners("8", (System.currentTimeMillis() / 1000) + "",
                        userDetails.getStoreID(), bannerType, "1");
            }
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchBannersFromApi((Void[]) params);
    }

    /**
     * Fetches banners from API and saves to database.
     */
    public List fetchBannersFromApi(Void... params) {
        // Read before the network check, so the result step has the user record even when offline.
        // This happens outside the try, so a failure here propagates.
        userDetails = database.getUserDetails();
        List<Banners> banners = new ArrayList<>();
        // With no active network, an empty list is returned at once. The list is non-null, so
        // stored banners are still shown.
        if (!AppUtils.hasActiveTransport(context)) {
            return banners;
        }
        ApiServices apiServices = ApiServiceFactory.devMobileV4ClService();
        SharedPreferences preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        // Sends the referrer saved under "referrer_banner" in the "referral" preferences, or an
        // empty string if none was stored.
        Call<List<Banners>> bannersNewsPaper = apiServices.getBannersNewsPaper(userDetails.getCountry_Code(), userDetails.getStoreID(), "1", "android", preferences.getString("referrer_banner", ""), "7");
        try {
            Response<List<Banners>> resBanners = bannersNewsPaper.execute();
            if (resBanners.isSuccessful() && resBanners.body() != null) {
                banners = resBanners.body();
                // Saved under type "1" and the user's store ID, the same values
                // loadNewsPaperBanners queries with.
                database.saveNewspaperBanners(banners, "1", userDetails.getStoreID());
            } else {
                String reqUrl = String.valueOf(resBanners.code());
                String req_URL = bannersNewsPaper.request().url().toString();
                EventTracker tracker = new EventTracker();
                Exception ex = new Exception("getBannersNewsPaper API failed");
                tracker.trackError(ex, reqUrl, req_URL);
                return banners;
            }
            return banners;
        } catch (Exception e) {
            // Exceptions are tracked with code "-1". Every path in this method returns a non-null
            // list.
            String req_URL = "";
            if (bannersNewsPaper != null) {
                req_URL = bannersNewsPaper.request().url().toString();
            }
            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "-1", req_URL);
            e.printStackTrace();
        }
        return banners;
    }

    @Override
    public void onPostExecute(Object result) {
        handleBannerResult((List) result);
    }

    public void handleBannerResult(List result) {
        super.onPostExecute(result);
        if (result != null) {
            // Access for "1" gives type 3. Otherwise, access for "2" or "4" gives type 2.
            // Everything else, including an empty UUID, gives type 5.
            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                    bannerType = 3;
                } else if (database.hasActiveGoldAccess(userDetails.getUuID(), "2") || database.hasActiveGoldAccess(userDetails.getUuID(), "4")) {
                    bannerType = 2;
                } else {
                    bannerType = 5;
                }
            } else {
                bannerType = 5;
            }
            // Shows what the database holds, not the list returned by the API.
            showBanners(loadNewsPaperBanners());
        }
    }

    /**
     * Called with the loaded banners. Subclasses must implement.
     */
    public abstract void showBanners(List banners);
}
