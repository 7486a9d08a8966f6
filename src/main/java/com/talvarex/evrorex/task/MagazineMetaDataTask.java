/*
 * Loads metadata for one magazine id, using the local database as a cache. When the database
 * reports the stored metadata as stale, the task fetches it from the API, replaces the stored row
 * and converts the response into a one-element list; otherwise it returns the stored list. attach
 * must run before execution, because it creates the database and casts the context to the
 * listener. The completion step delivers the first list element, or null when nothing was loaded.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.MagazineMetaDataNew;
import com.talvarex.evrorex.utils.EventTracker;

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MagazineMetaDataTask extends CoroutineAsyncTask {

    private MagazineDataListener listener;
    private MagazineDatabase database;


    public interface MagazineDataListener {
        void onMagazineDataLoaded(GetMagazineData magazineData);
    }

    public MagazineMetaDataTask(String taskName) {
        super(taskName);
    }

    // 🔁 Converts API response to local model list
    private ArrayList<GetMagazineData> toMagazineDataList(MagazineMetaDataNew meta) {
        ArrayList<GetMagazineData> list = new ArrayList<>();
        if (meta != null) {
            GetMagazineData data = new GetMagazineData(
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", ""
            );

            data.setMag_Name(meta.getMagazineName());
            data.setAge_rate(meta.getAgeRate());
            data.setMag_gold(meta.getIsGold() + "");
            data.setMag_description(meta.getMagazineDescription());
            data.setMag_Notes(meta.getNotes());
            data.setIsCouponAvailable(meta.getIsCouponAvailable());
            data.setIsSpecialIssueAvailable(meta.getIsSpecialEditionAvailable());
            data.setPublisherName(meta.getPublisherName());
            data.setMagLanguage(meta.getMagazineLanguage());
            data.setMagCountry(meta.getCountry());

            // A missing or empty clip flag becomes "1.0" instead of being stored blank.
            if (meta.getIsClipAvailable() == null || meta.getIsClipAvailable().equals("")) {
                data.setIsClipAvailable("1.0");
            } else {
                data.setIsClipAvailable(meta.getIsClipAvailable());
            }

            data.setIsSubAvailable(meta.getIsSubscriptionAvailable());
            data.setNewsFeedId(meta.getNewsfeedID().trim());
            data.setGeoBlock(meta.getGeoblock());
            data.setKeywords(meta.getKeywords());
            data.setPcat(meta.getPcat());
            data.setScat(meta.getScat());
            data.setIsAdsupported(meta.getIsAdsupported());
            data.setRelatedMagazines(meta.getRelatedMagazines());
            data.setLangCode(meta.getLangCode());
            data.setOriginCode(meta.getOriginCode());
            data.setPubId(meta.getPubId());
            data.setBlockedPages(meta.getBlockedPages());
            data.setPageFrequency(meta.getPageFrequency());
            data.setIsArticleAvailable(meta.getIsArticleAvailable());
            data.setAnd_lst_mag_img(meta.getImage());
            data.setLatest_issue_id(meta.getEdition_id());
            data.setLatestIssueName(meta.getLatestIssueName());
            data.setMagUrl(meta.getMagURL());

            list.add(data);
        }
        return list;
    }

    /**
     * Only magId[0] is used; it drives the staleness check, the API parameter and the cache
     * lookup.
     */
    public ArrayList<GetMagazineData> fetchMagazineMetaData(String... magId) {
        // Open DB
        database.openDatabase();

        try {
            if (database.isMetadataStale(magId[0])) {
                ApiServices service = ApiServiceFactory.evrorexMagServicesTimed();
                HashMap<String, String> params = new HashMap<>();
                params.put("mid", magId[0]);

                Call<MagazineMetaDataNew> call = service.getMagMetaData(params);
                try {
                    Response<MagazineMetaDataNew> response = call.execute();

                    // On a failed or empty response the task returns null instead of the stale
                    // cached data, so the listener receives null.
                    if (!response.isSuccessful() || response.body() == null) {

                        String statusCode = String.valueOf(response.code());
                        String apiUrl = call.request().url().toString();

                        new EventTracker()
                                .trackError(
                                        new Exception("GetMagazineMetaData API failed"),
                                        statusCode,
                                        apiUrl
                                );

                        return null;
                    }
                    MagazineMetaDataNew metadata = response.body();
                    // Deleting before saving keeps a single stored metadata row for this id.
                    database.deleteMagazineMetadata(magId[0]);
                    database.saveMagazineMetaData(magId[0], metadata);

                    return toMagazineDataList(metadata);
                } catch (Exception e) {
                    call.request();
                    String apiUrl = call.request().url().toString();

                    new EventTracker()
                            .trackError(
                                    e,
                                    "EXCEPTION",
                                    apiUrl
                            );

                    e.printStackTrace();
                    return null;
                }
            } else {
                // The fresh-cache path returns whatever the database lookup gives, which may be an
                // empty list.
                return database.getMagazineData(magId[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchMagazineMetaData((String[]) params);
    }


    /**
     * Must be called before the task runs; the context has to implement MagazineDataListener or
     * the cast throws ClassCastException.
     */
    public void attach(Context context) {
        database = new MagazineDatabase(context);
        listener = (MagazineDataListener) context;
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((ArrayList) result);
    }

    public void onPostExecute(ArrayList result) {
        super.onPostExecute(result);
        // Both a null and an empty list are delivered as null.
        if (result != null && result.size() > 0) {
            if (listener != null) {
                listener.onMagazineDataLoaded((GetMagazineData) result.get(0));
            }
        } else {
            if (listener != null) {
                listener.onMagazineDataLoaded(null);
            }
        }
    }
}
