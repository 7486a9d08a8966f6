/*
 * Shows a grid of magazines whose source depends on the integer flag passed in the arguments.
 * Flags 1 and 2 show lists handed over in the arguments, and flag 5 shows page data already held
 * or an empty message. Other flags fetch pages of a category from the server. onCreate opens the
 * database and reads the user details before loadArguments, which takes store, age rating and
 * language from them. The first page is fetched on a background thread, and later pages are
 * requested from a scroll listener using the currentPage and totalPages recorded from each
 * response, with loadingPage keeping next-page requests to one at a time.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.MagazineGridAdapter;
import com.talvarex.evrorex.adapters.MagazineSyncManager;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.SearchMagazinesModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.MProgress;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.ScrollStateListener;
import com.talvarex.evrorex.views.NavigationCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MagazineContentFragment extends Fragment {
    /**
     * List taken from the arguments when flag is 2 or 5; for other flags it stays null.
     */
    private ArrayList<Magazines> interestMagazines;
    private RecyclerView magazineGrid;
    private GridLayoutManager gridLayoutManager;
    /**
     * Starts as an empty list from the constructor and is replaced by the argument list when flag
     * is 1.
     */
    private ArrayList<SearchMagazinesModel.Magazines> searchMagazines;
    private MagazineDatabase dbHelper;
    /**
     * Null until ensureDatabase runs; loadArguments reads from it, so ensureDatabase must be
     * called first.
     */
    private UserDetails userDetails = null;
    /**
     * Set to "FE" when the fragment has no arguments; the request builders replace "FE" with "F"
     * in this field before sending it.
     */
    private String categoryId = "";
    private FrameLayout progressLayout;
    private MagazineSyncManager syncManager;
    private TextView emptyMessage;
    private String categoryName;
    /**
     * Page count and page index reported by the most recent response; the scroll listener asks for
     * currentPage + 1 only while that is below totalPages.
     */
    private int totalPages;
    private int currentPage;
    private HomeCallback scrollCallbacks;
    private NavigationCallbacks navigationCallbacks;
    private Button scrollTopButton;
    private ViewPager viewPager;

    public MagazineContentFragment()
    {
        searchMagazines = new ArrayList<SearchMagazinesModel.Magazines>();
    }
    private String country_code = "";
    private String store_id = "";
    private String age_rating = "";
    private String language = "";
    private String keyword = "";
    /**
     * Chooses where the grid's data comes from; -1 until an argument sets it.
     */
    private int flag = -1;
    private MagazineGridAdapter adapter;
    private ArrayList<Magazines> magazineList=new ArrayList<>();

    private final int pageSize=50;
    /**
     * Page index sent by fetchMagazines, so the first request asks for page 0; the scroll listener
     * later moves it forward.
     */
    private int pageNumber=0;
    /**
     * True from the moment a next-page request starts until its result reaches the main thread;
     * while true the scroll listener starts no new request.
     */
    private boolean loadingPage = false;
    /**
     * Holds the hits of the last page loaded by loadPage; loadPage stores a response here only
     * while the list is empty.
     */
    private List<MagData> magDataList =new ArrayList<>();


    /**
     * Reads categoryId and flag, then the list that belongs to the flag; flag 4 and unlisted flags
     * read nothing more. The list casts are unchecked and trust the sender's Serializable type.
     */
    private void loadArguments() {

        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryid");
            flag = getArguments().getInt("flag");



            if (flag == 1) {
                searchMagazines= (ArrayList<SearchMagazinesModel.Magazines>) getArguments().getSerializable("mSearchMagazineModel");


            }
            else if (flag == 2) {
                interestMagazines = (ArrayList<Magazines>) getArguments().getSerializable("myInterestModel");

            }
            else if (flag == 4) {
                // nothing to read for this flag
            }
            else if (flag == 5) {
                interestMagazines = (ArrayList<Magazines>) getArguments().getSerializable("myInterestModel");
            }

        } else {
            categoryId = "FE";
        }

        country_code = userDetails.getCountry_Code();
        store_id = userDetails.getStoreID();
        // The default value stands for all languages, which the request builders treat as no
        // language filter.
        language = UserPrefs.getInstance(getActivity())
                .getString("store_language", "mag_lang='All'") + "";
        age_rating = userDetails.getAgeRating();

    }

    /**
     * ensureDatabase must come before loadArguments because loadArguments reads userDetails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureDatabase();
        loadArguments();
        // Callbacks are set only under HomeActivity, and the casts assume it implements both
        // interfaces; under any other host they stay null and the scroll hide/show calls do
        // nothing.
        if (getActivity() instanceof HomeActivity) {
            scrollCallbacks = (HomeCallback) getActivity();
            navigationCallbacks = (NavigationCallbacks) getActivity();
        }


}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.magazine_content, container, false);
        magazineGrid = rootView.findViewById(R.id.magazineGrid);
        emptyMessage = rootView.findViewById(R.id.noMagazineFound);
        // Column count comes from integer resources chosen by the current orientation;
        // refreshGridLayout repeats this choice.
        if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
        }
        magazineGrid.setHasFixedSize(true);
        magazineGrid.setLayoutManager(gridLayoutManager);
        progressLayout = rootView.findViewById(R.id.progressLayout);
        scrollTopButton=rootView.findViewById(R.id.btn_to_scroll_top);

        MProgress progress = rootView.findViewById(R.id.progress_wheel);
        progress.setBarColor(R.color.magazineColor);

        // Every flag except 3 clears the content layout's padding; for flag 3 the padding from the
        // layout file stays.
        if(flag != 3){
            FrameLayout frameLayout =  rootView.findViewById(R.id.magazineContentLayout);
            frameLayout.setPadding(0,0,0,0);
        }

        // Forwards the listener's hide and show events to the host so it can hide or reveal its
        // own views while the grid scrolls.
        magazineGrid.setOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {
                if (scrollCallbacks != null){
                    scrollCallbacks.hideViews();
                }
            }

            @Override
            public void onShow() {
                if (scrollCallbacks != null){
                    scrollCallbacks.showViews();
                }
            }
        });
        return rootView;
    }


    /**
     * Builds the helper only when userDetails or dbHelper is missing, opens the database if it is
     * closed, then loads the user details; once both are set, further calls do nothing.
     */
    public void ensureDatabase() {
        if (userDetails == null || dbHelper == null) {
            dbHelper = new MagazineDatabase(getActivity());
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }
            userDetails = dbHelper.getUserDetails();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Flag 1 passes the search list in the adapter's second argument. Nothing is fetched, so
        // the progress overlay is hidden at once, and an empty list brings up the no-magazines
        // message.
        if(flag==1)
        {
            adapter=new MagazineGridAdapter(getActivity(),searchMagazines , null,flag,categoryName);
            magazineGrid.setAdapter(adapter);
            hideContent(magazineGrid, progressLayout);
            showEmptyState(searchMagazines,"");
        }
        else if(flag==2){

            adapter  = new MagazineGridAdapter(getActivity(), null, interestMagazines,flag,categoryName);
            magazineGrid.setAdapter(adapter);
            hideContent(magazineGrid, progressLayout);
            showEmptyState(interestMagazines,"");
        }
        else {
            // On first creation magDataList is still empty, so this case usually falls through to
            // the interestMagazines check. An empty interestMagazines list shows the no-magazines
            // message, because magazineList is passed and it starts empty.
            if (flag == 5) {

                if(magDataList!=null&&magDataList.size()>0){
                    adapter=new MagazineGridAdapter(getActivity(), magDataList,flag,categoryName);
                    magazineGrid.setAdapter(adapter);
                }
                else if(interestMagazines.size()==0){
                     showEmptyState(magazineList, "");
                }
            }
            else if (AppUtils.isNetworkAvailable(getContext())){
                fetchMagazines();

            }else {
                showEmptyState(null,getActivity().getResources().getString(R.string.no_internet));
            }
            // Loads the next page once the last row becomes visible
            magazineGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // End of list is reached when first visible position plus visible child count
                    // reaches the item count; for example 40 + 12 >= 52 with 52 items.
                    int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();

                    // The scroll-to-top button depends only on the adapter holding 10 or more
                    // items, not on how far the user has scrolled.
                    if (totalItemCount >= 10) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }


                    // Example: currentPage 0 and totalPages 3 request page 1; once page 2 arrives
                    // currentPage is 2, and 3 is not below 3, so loading stops.
                    if (!loadingPage && (pastVisibleItems + visibleItemCount) >= totalItemCount) {

                            pageNumber=currentPage;
                            pageNumber=pageNumber+1;
                            if(totalPages>pageNumber){
                                // Cleared so that loadPage will store the next response. Without a
                                // network loadingPage stays false, so a later scroll event tries
                                // again.
                                magDataList.clear();
                                if(AppUtils.isNetworkAvailable(
                                        getActivity())) {
                                    loadingPage = true;
                                    loadPage(pageNumber);
                                }
                            }


                    }
                }

            });
        }


        new LinearSmoothScroller(getActivity()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        // Scrolls back to the first item with a smooth scroll on the grid.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                magazineGrid.smoothScrollToPosition(0);
            }
        });

    }


    /**
     * Releases the sync manager, if one is set, when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (syncManager != null) syncManager.release();
    }

    /**
     * Does nothing when the fragment is detached. A null list shows the message and changes its
     * text only when reason is non-empty, and an empty list sets the no-magazines text. A list
     * with items changes nothing, and the grid is never made visible again here.
     */
    private void showEmptyState(List mags, String reason) {
        if (isAdded()) {
            if (mags == null) {
                emptyMessage.setVisibility(View.VISIBLE);
                if (!reason.equalsIgnoreCase("")) {
                    emptyMessage.setText("" + reason);
                }
                magazineGrid.setVisibility(View.GONE);
            } else if (mags.size() == 0) {
                emptyMessage.setText(getResources().getString(R.string.no_magazines_found));
                emptyMessage.setVisibility(View.VISIBLE);
                magazineGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the request on AsyncTask's thread pool rather than its default serial executor, so it
     * can run alongside other tasks; the result is applied on the main thread.
     */
    private void fetchMagazines() {
//Load the current page of the selected category
        new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showContent(magazineGrid, progressLayout);

            }

            @Override
            protected List<MagData> doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(List<MagData> magData) {
                showResult(magData);
            }

            protected List<MagData> loadInBackground(Void... params) {
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("storeID", store_id);
                // The swap writes back into the categoryId field, so later database lookups and
                // requests use "F".
                if (categoryId.equalsIgnoreCase("FE")) {
                    categoryId = "F";
                }
                params2.put("categoryID", categoryId);
                params2.put("page", String.valueOf(pageNumber));
                params2.put("age_rating", age_rating);
                // The lang parameter is left out when the language is null or means all languages.
                if (!(language == null || language.equalsIgnoreCase("mag_lang='All'") || language.equalsIgnoreCase("All"))) {
                    params2.put("lang", language);
                }
                // Sends gold "1" when the showMagazines preference equals "2", otherwise "0".
                params2.put("gold", UserPrefs.getInstance(getContext()).getStringPref("showMagazines").equals("2") ? "1" : "0");

                Call<MagDataResponse> call = ApiClient.getApi().getMagazinesBasedOnCategory(params2);
                try {
                    // Blocking call, allowed because it runs on the worker thread. Any exception,
                    // including a null body, is caught and null is returned, which leads to the
                    // empty state.
                    Response<MagDataResponse> response = call.execute();
                    MagDataResponse magDataResponse=response.body();
                    List<MagData> magData =new ArrayList<>();
                    // magData is new and empty here, so the response's hits, page and page count
                    // are taken on every successful call.
                    if (magData.size() == 0) {

                        magData=magDataResponse.getHits();
                        // These fields are written on the worker thread and read by the scroll
                        // listener on the main thread.
                        currentPage=magDataResponse.getPage();
                        totalPages=magDataResponse.getNbPages();
                        return magData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Looks up the category name in the database and falls back to the "categoryName"
            // argument when the lookup gives an empty string. It then builds a new adapter for the
            // first page.
            protected void showResult(List<MagData> magazines) {
                super.onPostExecute(magazines);
                if (magazines != null&&magazines.size() > 0) {
                    categoryName = dbHelper.getCategoryName(categoryId);
                    if (categoryName.isEmpty() && getArguments().containsKey("categoryName")) {
                        categoryName = getArguments().getString("categoryName");
                    }
                    adapter=new MagazineGridAdapter(getActivity(), magazines,flag,categoryName);
                    magazineGrid.setAdapter(adapter);
                } else {
                    showEmptyState(magazines, "");
                }
                // The progress overlay is hidden whether or not magazines arrived.
                hideContent(magazineGrid, progressLayout);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The parameter shadows the field of the same name; the query matches fetchMagazines except
     * for the page sent.
     */
    private void loadPage(int pageNumber) {
        new AsyncTask<Void, Void, List<MagData>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showContent(magazineGrid, progressLayout);
            }

            @Override
            protected List<MagData> doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(List<MagData> magData) {
                showResult(magData);
            }

            protected List<MagData> loadInBackground(Void... params) {
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("storeID", store_id);
                if (categoryId.equalsIgnoreCase("FE")) {
                    categoryId = "F";
                }
                params2.put("categoryID", categoryId);
                params2.put("page", String.valueOf(pageNumber));
                params2.put("age_rating", age_rating);
                if (!(language == null || language.equalsIgnoreCase("mag_lang='All'") || language.equalsIgnoreCase("All"))) {
                    params2.put("lang", language);
                }
                params2.put("gold", UserPrefs.getInstance(getContext()).getStringPref("showMagazines").equals("2") ? "1" : "0");

                Call<MagDataResponse> call = ApiClient.getApi().getMagazinesBasedOnCategory(params2);
                try {
                    Response<MagDataResponse> response = call.execute();
                    MagDataResponse magDataResponse=response.body();

                    // The scroll listener clears magDataList before calling, so this branch runs.
                    // The returned list is magDataList itself, which the adapter then receives
                    // through addMagazines.
                    if (magDataList.size() == 0) {
                        magDataList=magDataResponse.getHits();
                        currentPage=magDataResponse.getPage();
                        totalPages=magDataResponse.getNbPages();
                        return magDataList;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void showResult(List<MagData> magazines) {
                super.onPostExecute(magazines);
                // Reset on the main thread even when the request failed, so a later scroll can
                // request the page again.
                loadingPage = false;
                if (magazines!= null&&magazines.size() > 0) {
                    adapter.addMagazines(magazines);
                }
                hideContent(magazineGrid, progressLayout);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Dims the grid to 0.3 alpha and fades the progress view in over the platform's short
     * animation time. The progress view is set visible only when its fade ends.
     */
    private void showContent(final RecyclerView contentView, final View progressView) {
        if (progressView == null || contentView == null) {
            return;
        }
        contentView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        progressView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     progressView.setVisibility(View.VISIBLE);
                                 }
                             }
                );
    }

    /**
     * Reverses showContent over the long animation time and sets the progress view to GONE once
     * its fade ends. The isAdded check is needed because Fragment.getResources throws when the
     * fragment is not attached.
     */
    private void hideContent(final RecyclerView contentView, final View progressView) {
        if (isAdded()) {
            if (progressView == null || contentView == null) {
                return;
            }
            contentView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            progressView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Installs a new layout manager for the current orientation. The scroll listener reads the
     * gridLayoutManager field on each event, so it uses the new manager.
     */
    public void refreshGridLayout() {
        if (isAdded()) {
            if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
            }
            magazineGrid.setHasFixedSize(true);
            magazineGrid.setLayoutManager(gridLayoutManager);
            // A sync manager, when present, gets the current activity and is refreshed after the
            // layout change.
            if (syncManager != null) {
                syncManager.setActivity(getActivity());
                syncManager.refresh();
            }
        }
    }


    public void setViewPager(ViewPager viewPager){
    this.viewPager = viewPager;
    }


}
