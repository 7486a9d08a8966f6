/*
 * Fetches the magazines of one category for a home-screen section on a background thread and hands
 * the built section list to a listener. The constructor captures every query and display setting.
 * doInBackground turns these into request fields, fills in defaults, calls the cached maglist
 * service and wraps the hits in a HomeSection whose type depends on the category ID and on whether
 * any hits came back. onPostExecute routes the list to one of four listener callbacks by category
 * ID, and passes the display flags through only for ordinary categories. On an HTTP error or an
 * exception, the list stays empty and the failure is sent to EventTracker.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.util.Log;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryMagazinesTask extends CoroutineAsyncTask<String, Void, ArrayList> {

    private CategoryMagazinesListener listener;


    private String storeId;
    private String ageRating;
    private String language;
    private String categoryId;
    private String sectionTitle;
    private String goldFilter;
    private Context context;
    private Boolean showTitle;
    private int sectionType;

    private int pageIndex;
    private Boolean showAll;
    private Boolean isHidden;
    private Boolean isSelected;

    /**
     * Values are stored as given. The fragment serves as the listener, and i becomes pageIndex,
     * which is passed back through onMagazinesLoaded.
     */
    public CategoryMagazinesTask(String mStoreId,String mAgeRating,String mLanguage,String mCategoryId,
                                 HomeFragmentNew fragment, String mSectionTitle,
                                 String mGoldFilter, Context mContext, Boolean mShowTitle, int mSectionType
    ,Boolean isShowAll,int i,Boolean hidden,Boolean selected) {
        super("GetCategoryBasedMagazine");
        this.storeId = mStoreId;
        this.ageRating = mAgeRating;
        this.language = mLanguage;
        this.categoryId = mCategoryId;
        this.sectionTitle = mSectionTitle;
        this.goldFilter = mGoldFilter;
        this.listener = fragment;
        this.context = mContext;
        this.showTitle = mShowTitle;
        this.sectionType = mSectionType;
        this.pageIndex = i;
        this.showAll = isShowAll;
        this.isHidden = hidden;
        this.isSelected = selected;
        Log.v("GetCat",mCategoryId);
    }

    @Override
    public ArrayList doInBackground(String... params) {

        HashMap<String, String> postData = new HashMap<>();
        // A null or blank store ID falls back to "1".
        if(storeId == null){
            postData.put("storeID", "1");

        }else if(storeId.isBlank()){
            postData.put("storeID", "1");
        }else{
            postData.put("storeID", storeId);
        }
        postData.put("categoryID", categoryId);
        postData.put("page", "0");

        // Only a blank, non-null rating becomes "7"; a null rating is put into the map as null.
        if(ageRating != null && ageRating.isBlank()){
            postData.put("age_rating", "7");
        }else{
            postData.put("age_rating", ageRating);
        }
        postData.put("ver", "3");
        ArrayList sectionList = new ArrayList();


        // lang is left out for null and for either of the two "All" forms, so the request carries
        // no language filter.
        if(language != null && !language.equalsIgnoreCase("mag_lang='All'") && !language.equalsIgnoreCase("All")) {
            postData.put("lang", language);
        }

        // Normalises the gold filter in place: "1" or "2" become "1", and anything else becomes
        // "0". The field must not be null here.
        if(goldFilter.equals("2") || goldFilter.equals("1")) {
            goldFilter = "1";
        } else {
            goldFilter = "0";
        }

        postData.put("gold", goldFilter);

        Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsCached(context).getMagazinesBasedOnCategory(postData);

        try {
            Response<MagDataResponse> response = call.execute();



            if(response.isSuccessful() && response.body() != null) {
                MagDataResponse data = response.body();


                List<MagData> magDataLst = null;

                // Missing hits become an empty list, which leads to the empty-section branch
                // below.
                if (data.getHits() != null) {
                    magDataLst = data.getHits();
                } else {
                    magDataLst = new ArrayList();
                }

                if (magDataLst != null && !magDataLst.isEmpty()) {
                    // BS, NA and TF get fixed titles from resources and their own section type.
                    // Any other ID uses sectionTitle with type 1.
                    switch (categoryId){
                        case "BS":
                            HomeSection homeSection2 = new HomeSection(context.getResources().getString(R.string.home_popular_evrorex), "", 18, (ArrayList) magDataLst, true,categoryId);
                            sectionList.add(homeSection2);
                            break;
                        case "NA":
                            HomeSection homeSection3 = new HomeSection(context.getResources().getString(R.string.home_newarrival), "", 19,(ArrayList) magDataLst, true,categoryId);
                            sectionList.add(homeSection3);
                            break;

                        case "TF":
                            HomeSection homeSection4 = new HomeSection(context.getResources().getString(R.string.home_topfree), "", 26,(ArrayList) magDataLst, true,categoryId);
                            sectionList.add(homeSection4);
                            break;

                        default:
                            HomeSection homeSection = new HomeSection(sectionTitle, "", 1,(ArrayList) magDataLst, true,categoryId);
                            sectionList.add(homeSection);
                            break;
                    }
                } else {
                    // Even with no hits, one section is still added, with type 8, the caller's
                    // title and the empty list.
                    HomeSection homeSection6 = new HomeSection(sectionTitle, "", 8,(ArrayList) magDataLst, true,categoryId);
                    sectionList.add(homeSection6);
                }

            }else {
                // A non-2xx response or an empty body is reported with its HTTP status code, and
                // the section list stays empty.
                String m = String.valueOf(response.code());
                String url = call.request() != null
                        ? call.request().url().toString()
                        : "UNKNOWN_URL";
                new EventTracker().trackError(
                        new Exception("GetCategoryBasedMagazine API failed"),
                        m,
                        url
                );
            }

        } catch (Exception e) {
            String url = call.request() != null
                    ? call.request().url().toString()
                    : "UNKNOWN_URL";

            new EventTracker().trackError(e, "EXCEPTION", url);
        }

        return sectionList;
    }

    @Override
    public void onPostExecute(ArrayList sectionList) {
        super.onPostExecute(sectionList);

        if (listener != null) {
            // The routing matches the switch in doInBackground. For other categories, the third
            // argument is sectionType==3 && showTitle; for example, type 3 with showTitle true
            // gives true, and type 1 gives false.
            if(categoryId.equals("BS")){
                listener.onPopularLoaded(sectionList);
            } else if(categoryId.equals("NA")){
                listener.onNewArrivalsLoaded(sectionList);
            }else if(categoryId.equals("TF")){
                listener.onTopFreeLoaded(sectionList);
            }else{
                Log.v("GEtCatt",sectionTitle);
                listener.onMagazinesLoaded(sectionList,showTitle,(sectionType==3&&showTitle),showAll,sectionType,pageIndex,isHidden);


            }
        }
    }

    public interface CategoryMagazinesListener {
        void onMagazinesLoaded(ArrayList<HomeSection> sectionList,Boolean showTitle,Boolean isShowAll,Boolean isShowAllLayer,int sectionType,int index,Boolean isHidden);
        void onPopularLoaded(ArrayList<HomeSection> sectionList);
        void onNewArrivalsLoaded(ArrayList<HomeSection> sectionList);
        void onTopFreeLoaded(ArrayList<HomeSection> sectionList);
    }
}
