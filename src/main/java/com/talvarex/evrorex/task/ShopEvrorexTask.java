/*
 * Fetches one page of shop items for a store and delivers them either to the home screen or to the
 * shop list screen. Each constructor starts the task with the store ID and page and records which
 * listener to use. showInHome selects the delivery path in onPostExecute. loadShopEvrorex returns
 * the parsed list, or null after logging the failure.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.ShopEvrorexListActivity;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.ShopEvrorexModel;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ShopEvrorexTask extends CoroutineAsyncTask {

    /**
     * Stays true for the home fragment constructor; the list activity constructor sets it to
     * false.
     */
    private boolean showInHome = true;
    private ShopEvrorexListener shopListener;
    private HomeShopListener homeListener;

    private Context context;


    public ShopEvrorexTask(HomeFragmentNew fragment, String storeID, String page, Context context) {
        super("GetShopEvrorexTask");
        this.execute(new String[]{storeID, page});
        this.context = context;
        this.homeListener = fragment;
    }

    public ShopEvrorexTask(ShopEvrorexListActivity activity, String storeID, String page) {
        super("GetShopEvrorexTask");
        this.execute(new String[]{storeID, page});
        this.context = activity;
        this.shopListener = activity;
        showInHome = false;
    }


    /**
     * strings[0] is the store ID and strings[1] the page, matching the two-element array built by
     * both constructors.
     */
    public ArrayList loadShopEvrorex(String... strings) {

        ApiServices apiService = ApiServiceFactory.evrorexMagServices();

        HashMap<String, String> params = new HashMap<>();

        params.put("store_id", strings[0]);
        params.put("page", strings[1]);

        Call<ArrayList<ShopEvrorexModel>> call = apiService.getShopEvrorex(params);
        try {
            Response<ArrayList<ShopEvrorexModel>> response = call.execute();

            if (response.isSuccessful() && response.body() != null) {

                return response.body();
            } else {
                String statusCode = String.valueOf(response.code());
                String url = response.raw().request().url().toString();
                new EventTracker().trackError(new Exception("getShopEvrorex API failed"), statusCode, url);
            }
        } catch (Exception e) {
            // If reading the request URL fails as well, the exception is still reported, with an
            // empty URL and code "0".
            String url = "";

            try {
                url = call.request().url().toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            new EventTracker().trackError(new Exception("getShopEvrorex API exception: " + url, e), "0", url);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return loadShopEvrorex((String[]) objects);
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((ArrayList) o);
    }

    /**
     * The home path always builds exactly one section, even when the fetch failed. The list path
     * passes the raw result to its listener, and that result may be null.
     */
    public void onPostExecute(ArrayList result) {
        super.onPostExecute(result);

        if (showInHome) {

            ArrayList<HomeSection> sectionList = new ArrayList<>();

            // section type 21 shows the shop items, 8 the empty state
            if (result != null && result.size() > 0) {
                HomeSection shopEvrorex = new HomeSection(context.getResources().getString(R.string.home_shop_evrorex), "", 21, result, true);
                sectionList.add(shopEvrorex);
            }
            else{
                // Reached with either a null result or an empty list, and that value is stored in
                // the section unchanged.
                HomeSection shopEvrorex = new HomeSection(context.getResources().getString(R.string.home_shop_evrorex), "", 8, result, true);
                sectionList.add(shopEvrorex);
            }
            if (homeListener != null)
                homeListener.onHomeShopLoaded(sectionList);
        } else {
            if (shopListener != null)
                shopListener.onShopEvrorexLoaded(result);
        }
    }

    /**
     * Implemented by the list activity and called with the raw page result.
     */
    public interface ShopEvrorexListener {
        void onShopEvrorexLoaded(ArrayList list);
    }

    /**
     * Implemented by the home fragment and called with a single-section list.
     */
    public interface HomeShopListener {
        void onHomeShopLoaded(ArrayList<HomeSection> list);
    }
}
