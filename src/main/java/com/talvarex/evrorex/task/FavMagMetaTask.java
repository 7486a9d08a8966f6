/*
 * Refreshes stored magazine metadata for every magazine the user has favourited, purchased or
 * subscribed to. The constructor opens the database and reads the user details, and doInBackground
 * needs them for the age rating and the user id. IDs come from the favourites, the age-filtered
 * subscriptions and the first magGold row, and a set removes duplicates before they are copied
 * into magIds. loadMagMetaFrom then walks that list one index at a time. It skips IDs whose stored
 * metadata is still fresh and fetches the rest.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.MagazineMetaDataNew;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class FavMagMetaTask extends CoroutineAsyncTask {

    /**
     * Ordered list of IDs to process, filled once in doInBackground from the favMagIds set, so its
     * order follows the HashSet's iteration order.
     */
    private List magIds = new ArrayList();
    /**
     * Position of the ID being processed; loadMagMetaFrom sets it to its argument on every call.
     */
    private int index = 0;
    private Context context;
    private MagazineDatabase magDb;
    private UserDetails userDetails;
    private List purchasedMags;
    private List subscriptions;
    /**
     * Collects IDs from all sources, so a magazine that appears in several of them is fetched only
     * once.
     */
    private Set favMagIds;

    public FavMagMetaTask(Context context) {
        super("GetFavNSubscribedMagMetaTask");
        this.context = context;
        purchasedMags = new ArrayList();
        subscriptions = new ArrayList();
        favMagIds = new HashSet();
        initMagDb();
    }

    /**
     * Each call handles one index and then calls itself with the next one, stopping once the index
     * passes the last element. The recursion depth therefore grows with the number of IDs. An ID
     * containing a comma is skipped without a request.
     */
    private void loadMagMetaFrom(int start) {
        index = start;

        if (index <= (magIds.size() - 1)) {
            if (!((String)magIds.get(index)).contains(",")) {
                if (!magDb.isMetadataStale((String) magIds.get(index))) {
                    loadMagMetaFrom(index + 1);
                    return;
                }
                ApiServices apiService;
                Call<MagazineMetaDataNew> call;
                MagazineMetaDataNew result = null;

                apiService = ApiServiceFactory.evrorexMagServicesTimed();

                HashMap<String, String> params = new HashMap<>();

                params.put("mid", String.valueOf(magIds.get(index)));
                call = apiService.getMagMetaData(params);
                try {
                    Response<MagazineMetaDataNew> response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        result = response.body();
                        // A status of "1" stores the record under the magazine ID returned by the
                        // server. Any other status removes the subscription for the requested ID.
                        if (result != null && result.getStatus() != null && result.getStatus().equalsIgnoreCase("1")) {
                            magDb.saveMagazineMetaData(result.getMagId(), result);
                        } else {
                            magDb.deleteSubscription(String.valueOf(magIds.get(index)));
                        }
                    } else {
                        // HTTP failures only log and leave the database unchanged, and the walk
                        // still moves on to the next ID.
                        String statusCode = String.valueOf(response.code());
                        String url = call.request() != null ? call.request().url().toString() : "UNKNOWN_URL";
                        new EventTracker().trackError(new Exception("GetMagMetaData API failed"), statusCode, url);
                    }
                } catch (Exception e) {
                    String url = call.request() != null ? call.request().url().toString() : "UNKNOWN_URL";
                    new EventTracker().trackError(e, "EXCEPTION", url);
                }

                loadMagMetaFrom(index + 1);
            } else {
                loadMagMetaFrom(index + 1);
            }
        }
    }



    /**
     * Runs from the constructor because doInBackground dereferences userDetails for the age rating
     * and the user id.
     */
    private void initMagDb() {
        magDb = new MagazineDatabase(context);
        magDb.openDatabase();

        userDetails = magDb.getUserDetails();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return doInBackground((Void[]) objects);
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((Void) o);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public Void doInBackground(Void... params) {

        /*
         * Get the Fav Mag IDs
         * Get the Purchased Mag Ids
         * Get the MagMeta for them
         * Store them in DB
         * */

        purchasedMags = magDb.getFavorites();
        subscriptions = magDb.getSubscriptions(userDetails.getAgeRating()).purchases;

        ArrayList<GetMagGold> data = magDb.getMagGold(userDetails.getUuID(),"2");

        // Only the first row's comma-separated mids are used, and an empty string adds nothing.
        // For example, "12,34" adds "12" and "34" to the set.
        if(data.size() > 0){
            if(!data.get(0).getMids().equalsIgnoreCase("")){

                String[] split = data.get(0).getMids().split(",");

                for (String s : split) {
                    favMagIds.add(s);
                }
            }
        }
        if ((purchasedMags != null && purchasedMags.size() > 0) || (subscriptions != null && subscriptions.size() > 0)) {


            // Subscriptions are appended to the favourites list so that one loop adds every
            // purchase's magazine ID to the set. When both lists are empty, the else branch uses
            // only the magGold IDs.
            purchasedMags.addAll(subscriptions);
            Iterator it = purchasedMags.iterator();

            while (it.hasNext()) {
                Purchases p = (Purchases) it.next();
                favMagIds.add(p.getMagId());
            }

            for (Iterator iterator = favMagIds.iterator(); iterator.hasNext();) {

                String s = (String) iterator.next();
                magIds.add(s);
            }
        }else{
            if(favMagIds != null && favMagIds.size() > 0){
                for (Iterator iterator = favMagIds.iterator(); iterator.hasNext();) {

                    String s = (String) iterator.next();
                    magIds.add(s);
                }
            }
        }
        // index is still 0 here, so the walk starts at the first ID.
        if (magIds != null && magIds.size() > 0)
            loadMagMetaFrom(index);

        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}
