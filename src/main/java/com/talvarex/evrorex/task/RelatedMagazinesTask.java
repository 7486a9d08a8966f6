/*
 * Fetches the magazines related to one magazine ID and converts them into Magazines entries,
 * keeping only those allowed for the user's age rating. attach must be called before execution,
 * because it picks the listener and creates the database that doInBackground opens to read user
 * details. queryRelatedMagazines returns the hits, or null on any failure. onPostExecute converts
 * each hit, keeps those that AppUtils.isAgeAllowed accepts, and calls the listener with the list,
 * which is empty when nothing came back.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedMagazinesTask extends CoroutineAsyncTask<String, Void, ArrayList> {

    private RelatedMagazinesListener listener;
    private MagazineDatabase session;
    private UserDetails userDetails;
    private Context context;

    /**
     * The given string is passed to the superclass as the task's name.
     */
    public RelatedMagazinesTask(String toString) {
        super(toString);
    }


    /**
     * Posts only the magazine ID. It returns a new list holding the hits on success, or null after
     * reporting any HTTP error or exception to EventTracker.
     */
    private ArrayList queryRelatedMagazines(String mid, String storeID) {

        HashMap<String, String> postData = new HashMap<>();
        postData.put("mid", mid);

        Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsDefault().getRelatedMagazinesBasedOnCategory(postData);
        Response<MagDataResponse> response = null;
        try {
            response = call.execute();

            if(response.isSuccessful() && response.body() != null) {
                MagDataResponse data = response.body();
                List<MagData> magDataLst = data.getHits();
                return new ArrayList<>(magDataLst);
            }else {
                String m = String.valueOf(response.code());
                String url = response.raw().request().url().toString();
                new EventTracker().trackError(
                        new Exception("Related Magazines API failed"),
                        m,
                        url
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            String url = "";
            try {
                url = call.request().url().toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            new EventTracker().trackError(
                    new Exception("Related Magazines API failed: " + url, e),
                    "0",
                    url
            );
        }
        return null;
    }

    @Override
    public ArrayList doInBackground(String... params) {
        // Opens the database created in attach; params[0] is the magazine ID, and the user details
        // read here are reused for the age check in onPostExecute.
        session.openDatabase();
        userDetails = session.getUserDetails();
        return queryRelatedMagazines(params[0], userDetails.getStoreID());
    }

    /**
     * A non-null fragment must implement RelatedMagazinesListener; otherwise the context must, or
     * the cast throws ClassCastException.
     */
    public void attach(Fragment fragment, Context context) {
        if (fragment != null)
            this.listener = (RelatedMagazinesListener) fragment;
        else
            this.listener = (RelatedMagazinesListener) context;

        session = new MagazineDatabase(context);
        this.context = context;
    }

    @Override
    public void onPostExecute(ArrayList magazineList) {
        super.onPostExecute(magazineList);
        ArrayList relatedMagList = new ArrayList();
        if (magazineList != null && magazineList.size() > 0) {
            // Only the gold flag, name, image path and object ID are copied from each hit.
            for (MagData data : (ArrayList<MagData>) magazineList) {
                Magazines magazines = new Magazines();
                magazines.setMg(data.getIsGold());
                magazines.setMn(data.getMagName());
                magazines.setAn_lmi(data.getNew_imgPath());
                magazines.setMid(data.getObjectID());

                // Hits whose age rating isAgeAllowed rejects for the user's rating are dropped, so
                // the list can be shorter than the response.
                if (AppUtils.isAgeAllowed(userDetails.getAgeRating(), data.getAgeRat())) {
                    relatedMagList.add(magazines);
                }
            }
        }

        if (listener != null) {
            listener.onRelatedMagazinesLoaded(relatedMagList);
        }
    }

    public interface RelatedMagazinesListener {
        void onRelatedMagazinesLoaded(ArrayList relatedMagazines);
    }


}
