/*
 * Shows a paged grid of items for category "154", fetched from a remote list service using the
 * store, language, age rating and a "gold" flag from preferences. initViews wires the views, reads
 * the store from the local database and the language from preferences, then loads page 0 as a full
 * load. Scrolling to the end of the grid requests the next page while it is below totalPages and
 * appends it to the adapter. The filter screen can change the language and store through
 * onActivityResult, and either change triggers a new full load. loadGeneration counts full loads,
 * so a page request that started before a newer full load throws its result away.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.NewsPaperFilterActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;

import app.adapters.NewspaperAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class NewsPaperFragment extends Fragment {

    /**
     * onActivityResult matches this code to recognise the filter screen's result.
     */
    private static int FILTER_REQUEST_CODE = 754;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private NewspaperAdapter magazineAdapter;
    /**
     * Holds the page last fetched by loadMoreMagazines. The scroll listener clears it before each
     * request, and the background step stores a page only when it is empty.
     */
    private List magazines;
    private ProgressBar progressBar;
    private ActionCallbacks homeListener;
    private TextView emptyMessageView;
    private Button scrollTopButton;
    private String categoryId="";
    private ImageView menuButton,searchButton,filterButton;
    /**
     * Paging state from the latest stored response. The next page requested is lastResponsePage +
     * 1, and only while that is below totalPages.
     */
    private int currentPage;
    private int totalPages;
    private int selectedLangPosition=0;
    private int selectedCountryPosition=0;
    /**
     * True while a page request is in flight. It blocks further end-of-list requests until
     * onPostExecute resets it.
     */
    private boolean isLoadingMore;
    private int lastResponsePage;
    private String filterFlag = "";
    private String storeId;
    private UserDetails userDetails;
    private String ageRating;
    private MagazineDatabase database;
    private String langCode = "";
    /**
     * Incremented on the main thread by each full load and read by background steps, which is why
     * it is volatile.
     */
    private volatile int loadGeneration;

    public NewsPaperFragment() {
        categoryId = "154";
        magazines = new ArrayList();
        isLoadingMore = false;
    }

    /**
     * Bumping loadGeneration first makes any page request still running discard its result. The
     * grid is hidden behind the progress bar, page 0 is fetched, and on success a new adapter
     * replaces the old one.
     */
    private void loadMagazinesForCategory(String category) {
        loadGeneration++;
        new CoroutineAsyncTask<Void, Void, List>("getMagazineForCategories") {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public List doInBackground(Void... params) {
                try {
                    // userDetails must already be set, which initViews does before calling
                    // loadMagazines.
                    ageRating = userDetails.getAgeRating();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("storeID", storeId);
                    hashMap.put("categoryID", category);
                    hashMap.put("page", String.valueOf(0));
                    hashMap.put("age_rating", ageRating);
                    hashMap.put("ver", "3");
                    // The "All" values, including the default "mag_lang='All'", add no lang
                    // parameter, so no language filter is sent.
                    if (langCode != null &&
                            !langCode.equalsIgnoreCase("mag_lang='All'") &&
                                    !langCode.equalsIgnoreCase("All")) {
                        hashMap.put("lang", langCode);
                    }
                    // gold is "1" only when the showMagazines preference equals "2"; otherwise it
                    // is "0".
                    hashMap.put("gold", UserPrefs.getInstance(getContext()).getStringPref("showMagazines").equals("2") ? "1" : "0");
                    MagDataResponse response = ApiServiceFactory.evrorexMaglistsDefault()
                            .getMagazinesBasedOnCategory(hashMap)
                            .execute().body();
                    List magsList = new ArrayList();
                    if (magsList.size() == 0) {
                        // Paging state is taken from this first response. For example, page 0 with
                        // nbPages 5 lets the scroll listener later request pages 1 through 4.
                        magsList = response.getHits();
                        lastResponsePage = response.getPage();
                        currentPage = lastResponsePage;
                        totalPages = response.getNbPages();
                    }
                    return magsList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(List listData) {
                super.onPostExecute(listData);
                // Skips all view updates once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (listData != null) {
                    if (listData.size() > 0) {
                        List tempList = listData;
                        emptyMessageView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The grid gets a fresh adapter; later pages are appended to this one by
                        // loadMoreMagazines.
                        magazineAdapter = new NewspaperAdapter(tempList, getContext(), NewsPaperFragment.this);
                        recyclerView.setAdapter(magazineAdapter);
                        magazineAdapter.notifyDataSetChanged();
                    } else {
                        showMessage(getResources().getString(R.string.no_news_found));
                    }
                } else {
                    showMessage(getResources().getString(R.string.error_fetching));
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Captures the generation when the request starts. If a full load begins before the response
     * arrives, both the background step and onPostExecute drop the page, and isLoadingMore is
     * still reset so paging can resume.
     */
    private void loadMoreMagazines(int page) {
        final int generation = loadGeneration;
        new CoroutineAsyncTask<Void, Void, List>("getRemainingMagazinesBasedOnCategory") {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public List doInBackground(Void... params) {
                ageRating = userDetails.getAgeRating();
                HashMap hashMap = new HashMap();
                hashMap.put("storeID", storeId);
                hashMap.put("categoryID", categoryId);
                hashMap.put("page", String.valueOf(page));
                hashMap.put("ver", "3");
                hashMap.put("age_rating", ageRating);
                if (langCode != null &&
                        !langCode.equalsIgnoreCase("mag_lang='All'") &&
                                !langCode.equalsIgnoreCase("All")) {
                    hashMap.put("lang", langCode);
                }
                hashMap.put("gold", UserPrefs.getInstance(getContext()).getStringPref("showMagazines").equals("2") ? "1" : "0");
                Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnCategory(hashMap);
                try {
                    MagDataResponse response = call.execute().body();
                    // Stores the page only when the caller has cleared magazines and no full load
                    // has started since. Otherwise it returns null and nothing is appended.
                    if (magazines.size() == 0 && generation == loadGeneration) {
                        magazines = response.getHits();
                        lastResponsePage = response.getPage();
                        totalPages = response.getNbPages();
                        return magazines;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(List result) {
                super.onPostExecute(result);
                if (generation != loadGeneration) {
                    isLoadingMore = false;
                    return;
                }
                if (result != null) {
                    if (result.size() > 0) {
                        // Appends to the adapter built by the last full load, so the grid grows
                        // instead of being replaced.
                        magazineAdapter.addItems(result);
                    }
                }
                progressBar.setVisibility(View.GONE);
                isLoadingMore = false;
            }
        }.execute();
    }

    /**
     * Replaces the grid with a text message. It does nothing when the fragment is not added,
     * because it needs resources and views.
     */
    private void showMessage(String message) {
        if (!isAdded()) {
            return;
        }
        emptyMessageView.setText(message);
        emptyMessageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Reads the filter screen's choices. The filter icon switches to its marked drawable when the
     * language position is not 0 or a country position other than -1 is returned. A full reload
     * starts only when the language code (ignoring case) or the store id differs from the current
     * one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NewsPaperFragment.FILTER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String langCodeFull = data.getStringExtra("lang_code");
                selectedLangPosition = data.getIntExtra("selected_lang_position", 0);
                selectedCountryPosition = data.getIntExtra("selected_country_position", -1);
                // The "store_id" extra carries the store id, which becomes storeId below.
                String categoryID = data.getStringExtra("store_id");
                if (selectedLangPosition != 0 || selectedCountryPosition != -1) {
                    filterButton.setImageResource(R.drawable.filter_new);
                } else {
                    filterButton.setImageResource(R.drawable.filter);
                }
                if (!langCodeFull.equalsIgnoreCase(langCode) || !categoryID.equals(storeId)) {
                    langCode = langCodeFull;
                    storeId = categoryID;
                    loadMagazines();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new database helper is created when either the helper or the cached user details are
        // missing, and opened if closed. This happens before initViews reads the user details from
        // it.
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        if (database == null || userDetails == null) {
            database = new MagazineDatabase(getContext());
            if (!database.getDatabase().isOpen())
                database.openDatabase();
        }
        initViews(rootView);
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("OS", "Android");
        eventValue.put("Page", "NewsPapers Page");
        AppUtils.trackPageView(getActivity(),eventValue);
        return rootView;
    }

    /**
     * Public entry for a full reload. Offline, it shows the no-internet message instead and leaves
     * the current adapter untouched.
     */
    public void loadMagazines() {
        if (AppUtils.hasActiveTransport(getContext())) {
            loadMagazinesForCategory(categoryId);
        } else {
            showMessage(getResources().getString(R.string.no_internet));
            progressBar.setVisibility(View.GONE);
        }
    }

    public void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.news_recycler);
        emptyMessageView = (TextView) view.findViewById(R.id.news_noMagazineFound);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        menuButton = (ImageView) view.findViewById(R.id.img_open_menu);
        searchButton = (ImageView) view.findViewById(R.id.img_open_search);
        filterButton = (ImageView) view.findViewById(R.id.filter_lang);
        // The column count depends on the screen_type resource. "1" gives 2 columns; "2" gives 3
        // in portrait and 4 in landscape; "3" gives 4 in portrait and 6 in landscape; any other
        // value gives 2.
        String screenType = getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            int grid_count = 4;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                grid_count = 3;
            }
            gridLayoutManager = new GridLayoutManager(getContext(), grid_count);
        } else if (screenType.equalsIgnoreCase("3")) {
            int grid_count = 4;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                grid_count = 6;
            }
            gridLayoutManager = new GridLayoutManager(getContext(), grid_count);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Engagement", "NP - Hamburger");
                eventValue.put("Page", "Newspaper Page");
                eventValue.put("Landing Page", "Hamburger Page");
                AppUtils.trackEngagement(getActivity(),eventValue);
                // The host reaction happens only when the activity is a HomeActivity; the event is
                // tracked either way.
                if (homeListener != null)
                    homeListener.onStart2();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the menu button, tracking also happens only when a host listener exists.
                if (homeListener != null) {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Landing Page", "Search Page");
                    eventValue.put("Engagement", "NP - Search Top Bar");
                    eventValue.put("Page", "Newspaper Page");
                    AppUtils.trackEngagement(getActivity(),eventValue);
                    homeListener.onResult(null);
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Landing Page", "Newspaper Filter Page");
                eventValue.put("Engagement", "NP - Filter");
                eventValue.put("Page", "Newspaper Page");
                AppUtils.trackEngagement(getActivity(),eventValue);
                // Sends the current choices under the same extra keys that onActivityResult reads
                // back; the result returns with FILTER_REQUEST_CODE.
                Intent intent = new Intent(getActivity(), NewsPaperFilterActivity.class);
                intent.putExtra("lang_code", langCode);
                intent.putExtra("selected_lang_position", selectedLangPosition);
                intent.putExtra("store_id", storeId);
                intent.putExtra("selected_country_position", selectedCountryPosition);
                startActivityForResult(intent, FILTER_REQUEST_CODE);
            }
        });

        // homeListener is set only for a HomeActivity host; for any other host the button and
        // hide/show callbacks do nothing.
        if (getActivity() instanceof HomeActivity)
            homeListener = (ActionCallbacks) getActivity();

        // Store id comes from the saved user details and is the default until the filter screen
        // returns another.
        userDetails = database.getUserDetails();
        storeId = userDetails.getStoreID();

        // filterFlag is "" for preference "1" and "1" for "2". Any other value keeps its previous
        // value.
        if (UserPrefs.getInstance(getActivity()).getStringPref("filteredMagazines").equalsIgnoreCase("1")) {
            filterFlag = "";
        } else if (UserPrefs.getInstance(getActivity()).getStringPref("filteredMagazines").equalsIgnoreCase("2")) {
            filterFlag = "1";
        }

        // Defaults to "mag_lang='All'", which the request builders treat as "no language filter".
        langCode = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");

        // The first full load starts before the scroll listeners are attached.
        loadMagazines();

        // setOnScrollListener holds a single listener; the paging listener below is added next to
        // it with addOnScrollListener, so both run.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (homeListener != null)
                    homeListener.onRefresh();
            }

            @Override
            public void onShow() {
                if (homeListener != null)
                    homeListener.onRetry();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end is reached when the first visible index plus the visible child count
                // equals the item count. For example, with 20 items, first visible 14 and 6
                // children, 14 + 6 = 20.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                // to scroll to top
                if (firstVisibleItemPosition >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && !isLoadingMore) {
                    // Derived from the last stored response rather than from currentPage. For
                    // example, lastResponsePage 0 with totalPages 5 requests page 1, and the next
                    // stored response advances it.
                    currentPage = lastResponsePage;
                    currentPage++;
                    if (totalPages > currentPage) {
                        // Cleared so the background step's empty check lets the new page be
                        // stored.
                        magazines.clear();
                        if (AppUtils.hasActiveTransport(getActivity())) {
                            // isLoadingMore is set only when a request really starts. Offline,
                            // nothing is marked and the next scroll event tries again.
                            isLoadingMore = true;
                            loadMoreMagazines(currentPage);
                        }
                    }
                }
            }
        });

        new LinearSmoothScroller(getActivity()){
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first item at once, without animation.
                recyclerView.scrollToPosition(0);
            }
        });

    }

}
