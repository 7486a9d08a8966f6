/*
 * Fetches the ad campaign for one magazine and caches its interactive items in the local database.
 * fetchCampaign reads the stored user and magazine rows, decides whether a request is allowed,
 * picks one of four endpoints and runs it synchronously. doInBackground hands it the parameter
 * array, and onPostExecute passes the result on through deliverCampaign. The params array must
 * hold the magazine id, category id and page, in that order. Every failure path reports the HTTP
 * code or exception, with the request URL, to EventTracker and returns null.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.AdvertisementCampign;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AdCampaignTask extends CoroutineAsyncTask {

    /**
     * Kept to build a new database helper and to read preferences on each fetch.
     */
    private Context context;
    /**
     * Replaced with a fresh helper on every fetchCampaign call rather than built in the
     * constructor.
     */
    private MagazineDatabase dbHelper;

    public AdCampaignTask(Context context) {
        super("GetAdCampaign");
        this.context = context;
    }

    /**
     * Blocks on the network through Retrofit's execute, so it has to run off the main thread.
     * Returns the parsed campaign, or null when the magazine is unknown, ads are not allowed, or
     * the request fails.
     */
    public AdvertisementCampign fetchCampaign(String... params) {
        dbHelper = new MagazineDatabase(context);
        if (!dbHelper.getDatabase().isOpen())
            dbHelper.openDatabase();

        UserDetails u = dbHelper.getUserDetails();
        String userId = u.getUserID();

        // A missing or empty user id is sent as "0", so the request always carries a value.
        if (userId == null || userId.isEmpty())
            userId = "0";

        String mid = params[0];
        String cat_id = params[1];
        String pg = params[2];

        // Only the first row for this magazine id is used below; a null or empty list skips the
        // request and returns null.
        ArrayList<GetMagazineData> mag = dbHelper.getMagazineData(mid);
        if (mag != null && mag.size() > 0) {

            // True when the isGoldAd preference is "0" or unset, since the default is "0"; any
            // other stored value makes it false.
            boolean isUSua = UserPrefs.getInstance(context).getStringWithDefault("isGoldAd", "0").equals("0");

            // A request is made when the magazine's ad flag is "1" (any case) or when the gold-ad
            // preference is set. For example, with the preference unset and the flag "0", no call
            // is made and null is returned; with the preference "1" and the flag "0", a gold-ad
            // endpoint is still called.
            if ((mag.get(0).getIsAdsupported() != null && !mag.get(0).getIsAdsupported().isEmpty() && mag.get(0).getIsAdsupported().equalsIgnoreCase("1")) || !isUSua) {

                Call<AdvertisementCampign> adCall;
                GetMagazineData m = mag.get(0);
                // The test flag selects the Dev endpoints. In both branches the gold-ad variant is
                // chosen when the preference is set and sends its raw value as the last argument;
                // the other arguments are the same in all four calls.
                if (AnalyticsConfig.useTestKey) {
                    if (!isUSua) {
                        adCall = ApiServiceFactory.adsGetService().getAdCampaignDevWithGoldAd(
                                "0",
                                m.getPcat(),
                                m.getOriginCode(),
                                cat_id,
                                "1",
                                "0",
                                "",
                                m.getMagLanguage(),
                                pg,
                                mid,
                                m.getMag_gold(),
                                "android",
                                "",
                                m.getScat(),
                                u.getStoreID(),
                                u.getCountry_Code(),
                                userId,
                                "en",
                                m.getPubId(),
                                UserPrefs.getInstance(context).getStringWithDefault("isGoldAd", "0"));
                    } else {
                        adCall = ApiServiceFactory.adsGetService().getAdCampaignDev(
                                "0",
                                m.getPcat(),
                                m.getOriginCode(),
                                cat_id,
                                "1",
                                "0",
                                "",
                                m.getMagLanguage(),
                                pg,
                                mid,
                                m.getMag_gold(),
                                "android",
                                "",
                                m.getScat(),
                                u.getStoreID(),
                                u.getCountry_Code(),
                                userId,
                                "en",
                                m.getPubId());
                    }

                } else {
                    ApiServices ser = ApiServiceFactory.adsGetService();
                        if (!isUSua) {
                            adCall = ser.getAdCampaignWithGoldAd(
                                    "0",
                                    m.getPcat(),
                                    m.getOriginCode(),
                                    cat_id,
                                    "1",
                                    "0",
                                    "",
                                    m.getMagLanguage(),
                                    pg,
                                    mid,
                                    m.getMag_gold(),
                                    "android",
                                    "",
                                    m.getScat(),
                                    u.getStoreID(),
                                    u.getCountry_Code(),
                                    userId,
                                    "en",
                                    m.getPubId(),
                                    UserPrefs.getInstance(context).getStringWithDefault("isGoldAd", "0"));

                        } else {
                            adCall = ser.getAdCampaign(
                                    "0",
                                    m.getPcat(),
                                    m.getOriginCode(),
                                    cat_id,
                                    "1",
                                    "0",
                                    "",
                                    m.getMagLanguage(),
                                    pg,
                                    mid,
                                    m.getMag_gold(),
                                    "android",
                                    "",
                                    m.getScat(),
                                    u.getStoreID(),
                                    u.getCountry_Code(),
                                    userId,
                                    "en",
                                    m.getPubId());
                        }
                }


                try {
                    // execute runs the request synchronously on this thread and throws on network
                    // or conversion failure, which lands in the catch below.
                    Response<AdvertisementCampign> adResult = adCall.execute();
                    if (adResult.isSuccessful()) {
                        AdvertisementCampign campaign = adResult.body();
                        // Stored campaigns for this magazine are cleared on any successful
                        // response, so an empty list or a null body leaves no cached items. New
                        // rows are written only when interactives are present.
                        dbHelper.deleteAdCampaign(mid);
                        if (campaign != null && campaign.getInteractives() != null && campaign.getInteractives().size() > 0) {
                            dbHelper.insertAdCampaigns(mid, campaign.getInteractives());
                        }
                        // Can return null when the successful response had no body.
                        return campaign;
                    }else{
                        String errorCode = String.valueOf(adResult.code());
                        String url = adCall.request().url().toString();
                        new EventTracker().trackError(new Exception("GetAdCampaign API failed"), errorCode, url);
                    }
                } catch (Exception ex) {
                    String url = adCall.request().url().toString();
                    new EventTracker().trackError(ex, "EXCEPTION", url);
                }
            }
        }
        return null;
    }

    /**
     * The cast needs the array given to execute to be a String[] at runtime, not merely to hold
     * strings, or it throws ClassCastException.
     */
    @Override
    public Object doInBackground(Object[] params) {
        return fetchCampaign((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        // A null result passes the cast unchanged.
        deliverCampaign((AdvertisementCampign) result);
    }

    /**
     * Only forwards to the base class; this task notifies no listener itself.
     */
    public void deliverCampaign(AdvertisementCampign result){
        super.onPostExecute(result);
    }


}
