/*
 * Runs one magazine search and shows its results in the host fragment. doInBackground calls
 * fetchMagazines, which builds request parameters from the fragment's store, age rating and region
 * plus the constructor's filters. It then runs the Retrofit call and copies the page counters into
 * the fragment. onPostExecute hands the list to showResults, which either installs a new adapter
 * with a scroll listener for visibility tracking or shows a message, and then calls
 * onSearchFinished. onPreExecute shows the loading view before any of this.
 */
package com.talvarex.evrorex.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.utils.UtilsKt;

import app.adapters.UnlimitedMagazineAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

class MagazineSearchTask extends CoroutineAsyncTask
{
    final String categoryId;
    final FragmentHost fragment;

    final String collections;
    final String lang;

    final String query;
    MagazineSearchTask(FragmentHost fragment, String name, String categoryId, String collections, String lang, String query) {
        super(name);
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.collections = collections;
        this.lang = lang;
        this.query = query;
    }

    /**
     * Returns the hits of the requested page, or null when the call or reading its result throws;
     * a null body also ends in null, because getHits on it throws and the exception is caught.
     */
    public List fetchMagazines(Void... params) {
        String gold="1";
        HashMap<String, String> request = new HashMap();
        request.put("categoryID",categoryId);
        request.put("storeID",fragment.storeId);
        // The request always asks for page 0; the page the server reports back becomes both
        // currentPage and pageCursor.
        request.put("page","0");
        request.put("age_rating",fragment.ageRating);
        request.put("collections",collections);
        request.put("lang",lang);
        request.put("ver","3");
        request.put("query",query);
        // Only the "BS" store region adds an exclude_cat filter; the emptiness check comes first,
        // so equals is never called on a null region.
        if(!TextUtils.isEmpty(fragment.prefs.getStoreRegion()) && fragment.prefs.getStoreRegion().equals("BS"))
        {
            request.put("exclude_cat","154,52");
        }
        request.put("gold",gold);
        Log.e("search",(new JSONObject(request)).toString());
        // execute() runs the call synchronously on the calling thread, so this method belongs in
        // the doInBackground step.
        Call magazinesBasedOnCategory =  ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnCategory(request);
        try
        {
            MagDataResponse result= (MagDataResponse) magazinesBasedOnCategory.execute().body();

            List<MagData> hits = new ArrayList<>();
            if(hits.size()==0)
            {
                hits = result.getHits();
                fragment.currentPage=result.getPage();
                fragment.pageCursor= fragment.currentPage;

                fragment.totalPages= result.getNbPages();
                return hits;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    public Object doInBackground( Object[] params)
    {
        return fetchMagazines((Void[])params);
    }


    public void showResults( List result) {
        super.onPostExecute(result);
        // Results are dropped when the host activity is gone or finishing, since every view
        // touched below belongs to it; onSearchFinished is skipped in that case too.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;

        // Three outcomes: null means the fetch failed, an empty list means no matches, and
        // anything else is shown in the list.
        if (result != null)
        {
            if (result.size() > 0)
            {
                fragment.emptyView.setVisibility(View.GONE);
                fragment.resultsView.setVisibility(View.VISIBLE);
                // Each search builds a new adapter around its own result list, replacing the one
                // from the previous search.
                fragment.adapter = new UnlimitedMagazineAdapter(fragment.getActivity(), result,
                        UtilsKt.getCurrentSection(),"");
                fragment.resultsView.setAdapter(fragment.adapter);
                fragment.resultsView.addOnScrollListener(new VisibleRangeScrollListener( this,result));

                fragment.adapter.notifyDataSetChanged();

            }
            else
            {
                fragment.showMessage( fragment.getContext().getResources().getString(R.string.no_magazines_found));
            }
        }
        else
        {
            fragment.showMessage(fragment.getContext().getResources().getString(R.string.error_fetching));
        }
        fragment.onSearchFinished();
    }

    @Override
    public void onPostExecute(Object result){

        showResults((List) result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The results and empty views are hidden only when loadingView exists.
        if (fragment.loadingView != null)
        {
            fragment.loadingView.setVisibility(View.VISIBLE);
            fragment.resultsView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.GONE);
        }
    }

}
