/*
 * Shows a grid of magazines for one category, collection, language, publisher or persona, with
 * removable filter chips, a search bar and page-by-page loading. onCreate reads the intent extras
 * and the stored user details into fields, and then initViews seeds the first chip and starts the
 * first load. loadMagazines fetches page 0 off the main thread, then rebuilds the chip row of
 * available filters and replaces the grid adapter. Scrolling to the end calls
 * loadRemainingMagazines, which appends later pages. Selecting or removing a chip rebuilds the
 * shared filter fields (categoryId, collectionName/collectionCodes, languageCode/languageCodes,
 * hasLanguageFilter) from selectedItems and reloads from page 0.
 */
package com.talvarex.evrorex;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CollectionsAdapter;
import app.adapters.MagazineContentAdapter;
import app.adapters.SelectedCollectionsAdapter;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.CatData;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.CollectionsData;
import com.talvarex.evrorex.models.LangData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MagazineCategoryDetailActivity extends AppCompatActivity implements CollectionsAdapter.CollectionClickListener, SelectedCollectionsAdapter.RemoveCollectionListener, View.OnClickListener, androidx.appcompat.widget.SearchView.OnQueryTextListener {
    /**
     * Age rating and store id come from the user details read in onCreate and are sent with every
     * request.
     */
    private String ageRating;
    /**
     * Holds only the call started by loadRemainingMagazines, so that resetResults can cancel a
     * page request that is still running.
     */
    private Call magazinesCall;
    private String storeId;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView magazinesView;
    /**
     * Buffer for one extra page: the scroll listener clears it before each paging request, and
     * loadRemainingMagazines fills it only while it is empty.
     */
    private List magazines = new ArrayList();
    /**
     * Chips the user has picked, each tagged "cat", "lang" or empty for a named collection. Both
     * selected-chip adapters are built on this same list, so every change must notify both.
     */
    private List selectedItems = new ArrayList();
    private List collectionItems = new ArrayList();
    private String categoryName = "";
    private String categoryTitle = "Category";
    private String personaName = "";
    private String collectionName = "";
    private String pubSlug = "";
    private String publisherName = "";
    private String languageCode = "";
    private String languageDisplayName = "";
    private RecyclerView selectedItemsView;
    private RecyclerView selectedItemsAlterView;
    private RecyclerView availableItemsView;
    /**
     * Page index and page count as reported by the server; the scroll listener compares them to
     * decide whether another page exists.
     */
    private int currentPage;
    private MagazineDatabase dataManager;
    private UserDetails userDetails;
    private Button scrollTopButton;
    private ImageView backNavigation;
    private ImageView searchIcon;
    private SearchView searchView;
    private LinearLayout searchLayout;
    private RelativeLayout detailParentLayout;
    private ProgressBar progressBar;
    private LinearLayout mainLayout;
    private TextView statusText;
    private Button clearButton;
    private int totalPages;
    private String screenType;
    /**
     * Comma-joined language codes and collection names last built from the chips; only
     * loadRemainingMagazines reads them, so paging keeps the same filters as the page-0 request.
     */
    String languageCodes = "";
    String collectionCodes = "";

    /**
     * Undoes displayFragmentProgress by fading the content back to full opacity and hiding the
     * spinner. It does nothing once the activity is finishing, so a late callback does not touch
     * views that are being torn down.
     */
    private void closeFragmentProgress() {
        if (!isFinishing()) {
            detailParentLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The category id resolved from the intent and the local database. categoryId starts from it
     * and is later rewritten from the chips.
     */
    private String requestedCategoryId = "";
    private String categoryId;
    private MagazineContentAdapter magazinesAdapter;
    /**
     * Language sent with page-0 loads when no language chip is picked. It may come from the store
     * language preference or the launching language, and it is cleared after an empty filtered
     * result.
     */
    private String languageFilter = "";
    private ArrayList<Category> categories = new ArrayList<>();
    private String storeLanguageFilter = "";
    private SelectedCollectionsAdapter selectedAdapter;
    private SelectedCollectionsAdapter selectedAlterAdapter;
    /**
     * True while at least one "lang" chip is selected. It makes paging send languageCodes instead
     * of languageFilter.
     */
    private boolean hasLanguageFilter = false;
    /**
     * Guards against firing a second page request while the list stays scrolled to the end. It is
     * set before loadRemainingMagazines starts and cleared when that task posts its result.
     */
    private boolean isLoadingMore = false;
    /**
     * Hits of the most recent page-0 response; the grid adapter is built directly on this list.
     */
    private List magazineHits = new ArrayList();
    private boolean isPersona = false;

    /**
     * Clears the results before a fresh search or a close of the search bar. It cancels any paging
     * request still in flight so its page cannot be appended to the new results, resets the page
     * counter, empties both result lists and refreshes the grid.
     */
    private void resetResults() {
        Call call = this.magazinesCall;
        if (call != null) {
            call.cancel();
        }
        this.pageNumber = 0;
        magazineHits.clear();
        this.magazines.clear();

        if (magazinesAdapter != null) {
            magazinesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Dims the content to 30% opacity and shows the spinner while a request runs. Each loader
     * calls it in onPreExecute and calls closeFragmentProgress when it finishes.
     */
    private void displayFragmentProgress() {
        if (!isFinishing()) {
            detailParentLayout.animate()
                    .alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches page 0 for the given category ids, collection names, language codes and search text,
     * then redraws the filter chips and the grid. Callers pass the filters explicitly instead of
     * reading the fields, so a chip change can load before or while the fields are updated.
     */
    private void loadMagazines(final String categId, final String colName, final String lanFilter, final String val) {
        new CoroutineAsyncTask<Void, Void, MagDataResponse>("getMagazinesBasedOnCategory") {
            // Set when the request throws, so onPostExecute can tell a network failure apart from
            // a response with no body.
            private boolean noConnection = false;

            @Override
            public MagDataResponse doInBackground(Void... voids) {
                Call<MagDataResponse> magazineDataCall = null;
                // Persona screens send personaCat and leave out categoryID, collections and gold;
                // every other screen sends all three.
                HashMap<String, String> map = new HashMap<>();
                map.put("pubSlug", pubSlug);
                if (!isPersona) {
                    map.put("categoryID", categId);
                }
                map.put("storeID", storeId);
                map.put("page", "0");
                map.put("age_rating", ageRating);
                map.put("lang", lanFilter);
                map.put("ver", "3");
                map.put("query", val);

                if (isPersona) {
                    map.put("personaCat", personaName);
                } else {
                    // gold is "1" only when the showMagazines preference holds a value other than
                    // the default "1".
                    String gold = "0";
                    if (!UserPrefs.getInstance(MagazineCategoryDetailActivity.this).getStringWithDefault("showMagazines", "1").equals("1")) {
                        gold = "1";
                    }
                    map.put("collections", colName);
                    map.put("gold", gold);

                }
                Log.e("search", (new JSONObject(map)).toString());
                magazineDataCall = ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnCategory(map);
                try {
                    // Runs synchronously on the background thread; any exception is treated as
                    // having no connection.
                    Response<MagDataResponse> magDataResponse = magazineDataCall.execute();
                    return magDataResponse.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    noConnection = true;
                    // Views may only change on the main thread, so the offline message is posted
                    // there. onPostExecute then receives null and shows the same message again
                    // using noConnection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            availableItemsView.setVisibility(View.GONE);
                            magazinesView.setVisibility(View.GONE);
                            statusText.setText(getResources().getString(R.string.no_internet));
                            statusText.setVisibility(View.VISIBLE);
                        }
                    });
                }
                return null;
            }

            @Override
            public void onPostExecute(MagDataResponse magDataResponse) {
                super.onPostExecute(magDataResponse);
                showMagazines(magDataResponse);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                displayFragmentProgress();
            }

            // Builds the list of available filter chips in a fixed order: categories first (tagged
            // "cat"), then the server's collections as they arrive, then languages (tagged
            // "lang"). Missing facet lists fall back to empty lists, so a response with no facets
            // just hides the chip row.
            private void showMagazines(MagDataResponse magDataResponse) {
                if (magDataResponse != null) {
                    List<CollectionsData> collectionData = new ArrayList<>();
                    List<CollectionsData> collectionsData = new ArrayList<>();
                    List<CatData> mferCatData = new ArrayList<>();
                    List<LangData> mferLangData = new ArrayList<>();
                    magazineHits.clear();
                    // The list was cleared just above, so this branch runs for every non-null
                    // response and replaces the hits, the page index and the page count.
                    if (magazineHits.size() == 0) {
                        magazineHits = magDataResponse.getHits();
                        currentPage = magDataResponse.getPage();
                        totalPages = magDataResponse.getNbPages();
                        if (magDataResponse.getFact() != null) {
                            if (magDataResponse.getFact().getCollections() != null) {
                                collectionData = magDataResponse.getFact().getCollections();
                            }
                            if (magDataResponse.getFact().getCat() != null) {
                                mferCatData = magDataResponse.getFact().getCat();
                            }
                            if (magDataResponse.getFact().getLang() != null) {
                                mferLangData = magDataResponse.getFact().getLang();
                            }
                        }
                    }
                    if (mferCatData != null && mferCatData.size() > 0) {
                        for (CatData catData : mferCatData) {
                            CollectionsData newCatColl = new CollectionsData();
                            newCatColl.setBelongsTo("cat");
                            newCatColl.setCode(catData.getCode());
                            newCatColl.setName(catData.getName());
                            collectionsData.add(newCatColl);
                        }
                    }
                    collectionsData.addAll(collectionData);
                    if (mferLangData != null && mferLangData.size() > 0) {
                        for (LangData langData : mferLangData) {
                            CollectionsData newLangColl = new CollectionsData();
                            newLangColl.setBelongsTo("lang");
                            newLangColl.setCode(langData.getCode());
                            newLangColl.setName(langData.getName());
                            collectionsData.add(newLangColl);
                        }
                    }
                    if (collectionsData.size() > 0) {
                        CollectionsAdapter collectionsAdapter = new CollectionsAdapter(collectionsData, MagazineCategoryDetailActivity.this);
                        availableItemsView.setAdapter(collectionsAdapter);
                        // While search is open or on a persona screen the chip row is filled but
                        // stays hidden; toggleSearch shows it again when search closes.
                        if (!isSearchVisible() && !isPersona) {
                            availableItemsView.setVisibility(View.VISIBLE);
                            availableItemsView.setAnimation(AnimationUtils.loadAnimation(MagazineCategoryDetailActivity.this, R.anim.slide_in_from_right));
                        }
                    } else {
                        availableItemsView.setVisibility(View.GONE);
                    }
                    if (magazineHits != null && magazineHits.size() > 0) {
                        // The layout is rebuilt on every load, since the column count depends on
                        // screen type and on the current orientation.
                        setupMagazineLayout(categId);
                        magazinesAdapter = new MagazineContentAdapter(MagazineCategoryDetailActivity.this, magazineHits, categoryName, "");
                        magazinesView.setAdapter(magazinesAdapter);
                        magazinesView.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    } else {
                        magazinesView.setVisibility(View.GONE);
                        availableItemsView.setVisibility(View.GONE);
                        statusText.setText(getResources().getString(R.string.no_magazines_found));
                        statusText.setVisibility(View.VISIBLE);
                        // When a language filter produced no hits, the filter is dropped and the
                        // clear button is offered. For example, a store language of "fr" that
                        // matches nothing shows "no magazines found", clears languageFilter and
                        // shows the button.
                        if (languageFilter == null || languageFilter.equalsIgnoreCase("")) {
                            clearButton.setVisibility(View.GONE);
                        } else {
                            languageFilter = "";
                            clearButton.setVisibility(View.VISIBLE);
                        }

                    }

                } else {
                    availableItemsView.setVisibility(View.GONE);
                    magazinesView.setVisibility(View.GONE);
                    statusText.setText(getResources().getString(noConnection ? R.string.no_internet : R.string.no_magazines_found));
                    statusText.setVisibility(View.VISIBLE);

                }

                closeFragmentProgress();

            }
        }.execute();

    }

    /**
     * The next page to request. The scroll listener sets it to currentPage + 1, and resetResults
     * sets it back to 0.
     */
    private int pageNumber = 0;

    /**
     * Binds the views, wires scrolling, back navigation and the clear button, seeds the first chip
     * and starts the first load. It needs the fields that onCreate fills from the intent, so
     * onCreate calls it only after they are set.
     */
    private void initViews() {
        searchIcon = findViewById(R.id.img_search);
        searchView = findViewById(R.id.magazine_searchView);
        searchLayout = findViewById(R.id.mainSearchLayout);
        detailParentLayout = findViewById(R.id.magazine_detail_parent_layout);
        progressBar = findViewById(R.id.category_detail_progress);
        progressBar.setVisibility(View.GONE);
        mainLayout = findViewById(R.id.layout_main);
        selectedItemsView = findViewById(R.id.recyclerview_selected_items);
        selectedItemsAlterView = findViewById(R.id.recyclerview_selected_items_alter);
        availableItemsView = findViewById(R.id.recyclerview_available_items);
        magazinesView = findViewById(R.id.recyclerview_category_magazines);
        magazinesView.setVisibility(View.GONE);
        availableItemsView.setVisibility(View.GONE);
        scrollTopButton = findViewById(R.id.btn_to_scroll_top);
        backNavigation = findViewById(R.id.img_back_navigation);
        statusText = findViewById(R.id.txt_status);
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        availableItemsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedItemsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedItemsAlterView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        magazinesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions come from the grid manager set by setupMagazineLayout, which exists
                // once the first non-empty load has run.
                int visibleItemCount=gridLayoutManager.getChildCount();
                int totalItemCount=gridLayoutManager.getItemCount();
                int pastVisibleItems=gridLayoutManager.findFirstVisibleItemPosition();
                // The scroll-to-top button appears once the first visible item is at position 10
                // or later.
                if (pastVisibleItems >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // Load the next page once the end of the list is reached
                if ((visibleItemCount+pastVisibleItems)==totalItemCount) {
                    if (!isLoadingMore) {
                        // With currentPage 0 and totalPages 3, page 1 is requested. With
                        // currentPage 2, pageNumber becomes 3, and since 3 > 3 fails, nothing more
                        // is fetched.
                        pageNumber = currentPage;
                        pageNumber++;
                        if (totalPages>pageNumber){
                            // loadRemainingMagazines keeps a page only while this buffer is empty,
                            // so the buffer must be cleared first.
                            magazines.clear();
                            // Without an active network nothing is requested and isLoadingMore
                            // stays false, so the next scroll event tries again.
                            if (AppUtils.hasActiveTransport(MagazineCategoryDetailActivity.this)) {
                                isLoadingMore = true;
                                loadRemainingMagazines(pageNumber, searchView.getQuery().toString());
                            }
                        }
                    }
                }
            }
        });


        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(MagazineCategoryDetailActivity.this) {
                    @Override
                    protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                        // Makes the smooth-scroll time per pixel the inverse of the screen density
                        // in dpi.
                        return 1f / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

        scrollTopButton.setOnClickListener(v -> {
            magazinesView.scrollToPosition(0);
        });

        // While search is open, back closes it, logs the search keyword, drops the query results
        // and reloads the current filters with no query. Otherwise it acts as a normal back press.
        backNavigation.setOnClickListener(view -> {
            if (isSearchVisible()) {
                HashMap<String, String> segment = new HashMap<>();
                segment.put("OS", "Android");
                segment.put("Event", "Close");
                segment.put("Page", "Category Page");
                segment.put("Keyword", searchView.getQuery().toString());
                AppUtils.trackSearch(MagazineCategoryDetailActivity.this, segment);
                toggleSearch();
                resetResults();
                if (collectionName == null || collectionName.equalsIgnoreCase("")) {
                    collectionName = "";
                }
                if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                    languageFilter = languageCode;
                } else {
                    languageFilter = languageCode;
                }
                loadMagazines(categoryId, collectionName, languageFilter, "");
            } else {
                onBackPressed();
            }
        });
        // The stored store language applies only when it is set and is not one of the "all
        // languages" values, including the default "mag_lang='All'".
        if (storeLanguageFilter != null && !storeLanguageFilter.equalsIgnoreCase("") && !storeLanguageFilter.equalsIgnoreCase("mag_lang='All'") && !storeLanguageFilter.equalsIgnoreCase("All")) {
            languageFilter = storeLanguageFilter;
        }

        // The first chip is the screen's own filter. It is tagged as a collection (empty tag) when
        // opened for a collection, "lang" when opened for a language, and "cat" otherwise. Its
        // code is the language code for a language chip and the category id otherwise.
        CollectionsData collectionsData = new CollectionsData();
        collectionsData.setName(categoryName + "");
        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            collectionsData.setBelongsTo("");
        } else if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
            collectionsData.setBelongsTo("lang");

        } else {
            collectionsData.setBelongsTo("cat");
        }
        collectionsData.setisFirst(true);
        collectionsData.setCode(("lang".equals(collectionsData.getBelongsTo()) ? languageCode : categoryId) + "");
        selectedItems.add(collectionsData);
        selectedAdapter = new SelectedCollectionsAdapter(selectedItems, this, this);
        selectedAlterAdapter = new SelectedCollectionsAdapter(selectedItems, this, this);
        selectedItemsView.setAdapter(selectedAdapter);
        selectedItemsAlterView.setAdapter(selectedAlterAdapter);

        if (AppUtils.hasActiveTransport(this)) {
            if (collectionName == null || collectionName.equalsIgnoreCase("")) {
                collectionName = "";
            }
            // An explicit language from the intent takes priority over the store language for the
            // first load.
            if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                languageFilter = languageCode;
            }
            loadMagazines(categoryId, collectionName, languageFilter, "");
        } else {
            statusText.setText(getResources().getString(R.string.no_internet));
            statusText.setVisibility(View.VISIBLE);
        }

        // When opened from a push notification, the section is recorded and, if the notification
        // carries an id, it is marked read in the local database.
        if (getIntent().hasExtra("isPush")) {
            UtilsKt.setCurrentSection("mg_pushNotification");
            if (getIntent().hasExtra("uniqId")) {
                String uniqId = getIntent().getStringExtra("uniqId");
                if (dataManager != null) {
                    dataManager.markNotificationRead(uniqId);
                }
            }
        }
        // The clear button resets the search text. A screen opened for a language goes back, since
        // its only filter produced nothing. Otherwise it reloads using languageCode, which no
        // longer carries the language filter that showMagazines just dropped.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                if (getIntent().hasExtra("language_display_name")) {
                    languageDisplayName = "";
                }
                if (getIntent().hasExtra("language")) {
                    onBackPressed();
                } else {
                    loadMagazines(categoryId, collectionName, languageCode, "");

                }

            }
        });
        logSelectedFilters();

    }

    /**
     * Fetches the given page with the filters stored in the fields, and appends its hits to the
     * existing grid adapter. The result is null on any failure or when the buffer was not empty;
     * in that case nothing is appended, but isLoadingMore is still cleared.
     */
    private void loadRemainingMagazines(final int page, final String val) {
        new CoroutineAsyncTask<Void, Void, List>("getRemainingMagazinesBasedOnCategory") {
            @Override
            public List doInBackground(Void... voids) {

                Call<MagDataResponse> magazineDataCall = null;
                HashMap<String, String> map = new HashMap<>();
                // Unlike the page-0 request, pubSlug is sent only when it is non-empty.
                if (pubSlug != null && !pubSlug.equals("")) {
                    map.put("pubSlug", pubSlug);
                }
                map.put("storeID", storeId);
                if (!isPersona) {
                    map.put("categoryID", categoryId);
                }
                map.put("page", String.valueOf(page));
                map.put("age_rating", ageRating);
                map.put("ver", "3");
                map.put("query", val);
                // With a language chip selected, paging uses the joined chip codes; otherwise it
                // uses the same languageFilter as the first page.
                if (hasLanguageFilter) {
                    map.put("lang", languageCodes);
                } else {
                    map.put("lang", languageFilter);
                }
                if (isPersona) {
                    map.put("personaCat", personaName);
                } else {
                    map.put("collections", collectionCodes);
                    String gold = "1";
                    if (UserPrefs.getInstance(MagazineCategoryDetailActivity.this).getStringWithDefault("showMagazines", "1").equals("1")) {
                        gold = "0";
                    }
                    map.put("gold", gold);
                }
                magazineDataCall = ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnCategory(map);
                // Kept so that resetResults can cancel this request if the user starts a new
                // search before it returns.
                magazinesCall = magazineDataCall;
                try {
                    Response<MagDataResponse> magDataResponse = magazineDataCall.execute();
                    MagDataResponse response = magDataResponse.body();
                    // The scroll listener clears this buffer before starting the task, so normally
                    // the page is taken here and the page counters move forward.
                    if (magazines.size() == 0) {
                        magazines = response.getHits();
                        currentPage = response.getPage();
                        totalPages = response.getNbPages();
                        return magazines;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                displayFragmentProgress();
            }

            @Override
            public void onPostExecute(List magazines1) {
                super.onPostExecute(magazines1);
                showRemainingMagazines(magazines1);
            }

            private void showRemainingMagazines(List magazines1) {
                if (magazines1 != null && magazines1.size() > 0) {
                    magazinesAdapter.addMagazines(magazines1);
                }
                // Cleared in every case, so the next time the list reaches its end another page
                // can be requested.
                isLoadingMore = false;
                closeFragmentProgress();
            }
        }.execute();
    }

    /**
     * Search counts as open while its bar is visible; loaders and back navigation use this to
     * decide which views to show.
     */
    private boolean isSearchVisible() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends the names of all selected chips as one comma-joined action. For example, chips
     * "Business" and "English" give "Business,English"; the trailing comma is removed, and no
     * chips gives an empty string.
     */
    private void logSelectedFilters() {
        StringBuilder listBuilder = new StringBuilder();
        for (CollectionsData item : (List<CollectionsData>) selectedItems) {
            listBuilder.append(item.getName()).append(",");
        }
        if (listBuilder.length() > 0) {
            listBuilder.deleteCharAt(listBuilder.length() - 1);
        }
        String selectedList = listBuilder.toString();
        // Log the selected list
        Log.d("SelectedList", "Selected items: " + selectedList);
        HashMap<String, Object> event = new HashMap<>();
        event.put("feature_name", "page");
        event.put("interaction_type", "action");
        event.put("feature_type", "magazine_filter");
        event.put("ui_type", "fullscreen");
        event.put("action", selectedList);
        new EventTracker().trackEvent(event);
    }

    /**
     * Sets the grid's column count and spacing by the screen_type resource: "1" gives 2 columns;
     * "2" gives 3 columns in portrait and 5 in landscape; "3" gives 4 and 6. The existing
     * decoration is removed first, so repeated loads do not stack spacing.
     */
    private void setupMagazineLayout(String categId) {
        if (magazinesView.getItemDecorationCount() > 0) {
            magazinesView.removeItemDecorationAt(0);
        }
        if (screenType.equalsIgnoreCase("1")) {
            magazinesView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_SMALL), true, 0));
            gridLayoutManager = new GridLayoutManager(this, 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            int magazinesCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
            magazinesView.addItemDecoration(new GridSpacingItemDecoration(magazinesCount, dpToPx(MagazineContentAdapter.PAGE_SIZE_MEDIUM), true, 0));
            gridLayoutManager = new GridLayoutManager(this, magazinesCount);
        } else if (screenType.equalsIgnoreCase("3")) {
            int magazinesCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;
            magazinesView.addItemDecoration(new GridSpacingItemDecoration(magazinesCount, dpToPx(MagazineContentAdapter.PAGE_SIZE_LARGE), true, 0));
            gridLayoutManager = new GridLayoutManager(this, magazinesCount);
        }
        magazinesView.setHasFixedSize(true);
        magazinesView.setLayoutManager(gridLayoutManager);

    }

    /**
     * Only the search icon is acted on in onClick; clicks on the search bar reach onClick but
     * change nothing.
     */
    private void setListeners() {
        searchIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

    }

    /**
     * Configures the search field each time search opens: no submit button, no full-screen
     * keyboard, the text direction of the current locale, a hint naming the category, and colours
     * for the close icon, hint and text.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        EditText searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTypeface(Typeface.createFromAsset(getAssets(), "Hind-Light.ttf"));
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            searchAutoComplete.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            searchAutoComplete.setTextDirection(View.TEXT_DIRECTION_LTR);

        }
        searchAutoComplete.setHint("Search " + this.categoryName + " magazines");
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // Swap the cursor drawable through reflection
        try {
            Field e = TextView.class.getDeclaredField("mCursorDrawableRes");
            e.setAccessible(true);
            e.set(searchAutoComplete, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));

        // Mode 2 is AppCompatDelegate.MODE_NIGHT_YES, so a forced night theme gets light text and
        // any other mode gets black text.
        if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() == 2) {
            searchAutoComplete.setTextColor(getResources().getColor(R.color.white87));
        } else {
            searchAutoComplete.setTextColor(getResources().getColor(R.color.black));
        }

        searchAutoComplete.setTextSize(14);
        searchAutoComplete.setCursorVisible(true);
        searchAutoComplete.setPadding(0, 0, 0, 0);

    }


    /**
     * Switches between browsing and searching. Opening search shows the second selected-chip row
     * in place of the first, hides the available chips, focuses the field and raises the keyboard.
     * Closing reverses this and empties the query.
     */
    private void toggleSearch() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            selectedItemsView.setVisibility(View.VISIBLE);
            selectedItemsAlterView.setVisibility(View.GONE);
            availableItemsView.setVisibility(View.VISIBLE);
            availableItemsView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
            searchView.setQuery("", true);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            selectedItemsView.setVisibility(View.GONE);
            selectedItemsAlterView.setVisibility(View.VISIBLE);
            availableItemsView.setVisibility(View.GONE);
            searchView.setFocusable(true);
            searchView.requestFocus();
            InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inp.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
            setupSearchView();

        }

    }

    /**
     * Records an engagement event whose landing page is Language, Category or Collection,
     * depending on the chip's tag. It then adds the chip and rebuilds the filters from every
     * selected chip. For example, chips [cat "12", lang "en", collection "Travel"] give categoryId
     * "12", languageCode "en" and collectionName "Travel".
     */
    @Override
    public void onCollectionSelected(CollectionsData collectionsData, int position) {
        if (collectionsData.getBelongsTo() != null && collectionsData.getBelongsTo().equalsIgnoreCase("lang")) {
            HashMap<String, String> segment = new HashMap<>();
            segment.put("OS", "Android");
            segment.put("Engagement", "CP - " + categoryTitle + " - " + collectionsData.getName());
            segment.put("Page", "Category Page");
            segment.put("Landing Page", "Language");
            AppUtils.trackEngagement(MagazineCategoryDetailActivity.this, segment);

        } else if (collectionsData.getBelongsTo() != null && collectionsData.getBelongsTo().equalsIgnoreCase("cat")) {
            HashMap<String, String> segment = new HashMap<>();
            segment.put("OS", "Android");
            segment.put("Engagement", "CP - " + categoryTitle + " - " + collectionsData.getName());
            segment.put("Page", "Category Page");
            segment.put("Landing Page", "Category");
            AppUtils.trackEngagement(MagazineCategoryDetailActivity.this, segment);

        } else if (collectionsData.getBelongsTo() == null || collectionsData.getBelongsTo().equalsIgnoreCase("")) {
            HashMap<String, String> segment = new HashMap<>();
            segment.put("OS", "Android");
            segment.put("Engagement", "CP - " + categoryTitle + " - " + collectionsData.getName());
            segment.put("Page", "Category Page");
            segment.put("Landing Page", "Collection");
            AppUtils.trackEngagement(MagazineCategoryDetailActivity.this, segment);

        }

        // The chip is appended without a duplicate check, so picking the same chip twice puts it
        // in the list twice.
        selectedItems.add(collectionsData);
        selectedAdapter.notifyDataSetChanged();
        selectedAlterAdapter.notifyDataSetChanged();
        logSelectedFilters();
        StringBuffer collections = new StringBuffer();
        StringBuffer languages = new StringBuffer();
        StringBuffer categories = new StringBuffer();
        if (selectedItems != null && selectedItems.size() > 0) {
            for (CollectionsData colData : (List<CollectionsData>) selectedItems) {
                // Chips with an empty or null tag are named collections and contribute their name;
                // tagged chips contribute their code.
                if (colData.getBelongsTo() != null && !colData.getBelongsTo().equalsIgnoreCase("")) {
                    if (colData.getBelongsTo() != null && colData.getBelongsTo().equalsIgnoreCase("lang")) {
                        languages.append(colData.getCode()).append(",");
                    } else if (colData.getBelongsTo() != null && colData.getBelongsTo().equalsIgnoreCase("cat")) {
                        String catCode = colData.getCode();
                        // Category chips with an empty code are skipped, so they do not add a
                        // stray comma entry.
                        if (!catCode.equals(""))
                            categories.append(colData.getCode()).append(",");
                    }
                } else {
                    collections.append(colData.getName()).append(",");
                }
            }
            if (collections.length() > 0) {
                collections = collections.deleteCharAt(collections.length() - 1);
                if (!collections.toString().equalsIgnoreCase("")) {
                    collectionName = collections.toString();
                    collectionCodes = collections.toString();
                } else {
                    collectionName = "";
                    collectionCodes = "";
                }

            } else {
                collectionName = "";
                collectionCodes = "";
            }
            if (languages.length() > 0) {
                languages = languages.deleteCharAt(languages.length() - 1);
                if (!languages.toString().equalsIgnoreCase("")) {
                    languageCode = languages.toString();
                    languageCodes = languages.toString();
                    hasLanguageFilter = true;
                } else {
                    languageCode = "";
                    languageCodes = "";
                    hasLanguageFilter = false;
                }
            } else {
                languageCode = "";
                languageCodes = "";
                hasLanguageFilter = false;
            }
            // When no category chip has a code, categoryId keeps its previous value.
            if (categories.length() > 0) {
                categories = categories.deleteCharAt(categories.length() - 1);
                categoryId = categories.toString();
            }
            // With no language chip, the load falls back to languageFilter and copies it into both
            // language fields, so paging later sends the same language.
            if (!hasLanguageFilter) {
                languageCode = languageFilter;
                languageCodes = languageFilter;
                loadMagazines(categoryId, collections.toString(), languageCodes, "");
            } else {
                loadMagazines(categoryId, collections.toString(), languages.toString(), "");
            }
        } else {
            loadMagazines(categoryId, "", "", "");
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        resetResults();
        if (collectionName == null || collectionName.equalsIgnoreCase("")) {
            collectionName = "";
        }
        if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
            languageFilter = languageCode;
        } else {
            languageFilter = "";
        }

        loadMagazines(categoryId, collectionName, languageFilter, query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        View view = getCurrentFocus();
        if (view != null && TextUtils.isEmpty(newText)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen. For example, 8dp at a
     * density of 2.0 is 16px.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));

        }
        super.onBackPressed();
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_search) {
            toggleSearch();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getResources().getString(R.string.screen_type);
        // Screen type "1" is locked to portrait, which is why its grid has a single fixed column
        // count.
        if (screenType.equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_magazine_category_detail);
        getWindow().getSharedElementEnterTransition().setDuration(450);
        getWindow().getSharedElementReturnTransition().setDuration(450);
        // The database must be open before user details and categories are read below; store id
        // and age rating for every request come from these user details.
        dataManager = new MagazineDatabase(this);
        dataManager.openDatabase();
        userDetails = dataManager.getUserDetails();
        if (getIntent().hasExtra("categoryname")) {
            this.categoryName = getIntent().getStringExtra("categoryname");
        }
        if (getIntent().hasExtra("collection")) {
            this.collectionName = getIntent().getStringExtra("collection");
        }
        if (getIntent().hasExtra("categoryid")) {
            this.requestedCategoryId = getIntent().getStringExtra("categoryid");
        }
        if (getIntent().hasExtra("language")) {
            this.languageCode = getIntent().getStringExtra("language");
        }
        if (getIntent().hasExtra("language_display_name")) {
            this.languageDisplayName = getIntent().getStringExtra("language_display_name");
        }
        if (getIntent().hasExtra("slug")) {
            this.pubSlug = getIntent().getStringExtra("slug");
        }
        if (getIntent().hasExtra("publisher_name")) {
            this.publisherName = getIntent().getStringExtra("publisher_name");
        }
        if (getIntent().hasExtra("persona_name")) {
            this.personaName = getIntent().getStringExtra("persona_name");
        }
        categories = dataManager.getCategories("1");
        for (Category category : categories) {
            if (category.getName().equalsIgnoreCase(categoryName)) {
                requestedCategoryId = category.getCategory_id();
                break;
            }
        }
        if (categoryName != null && categoryName.equalsIgnoreCase(getResources().getString(R.string.home_newarrival))) {
            this.requestedCategoryId = "NA";
            this.categoryName = getResources().getString(R.string.home_newarrival);
            categoryTitle = "New Arrivals";
        }
        if (categoryName != null && categoryName.equalsIgnoreCase(getResources().getString(R.string.home_topfree))) {
            this.requestedCategoryId = "TF";
            this.categoryName = getResources().getString(R.string.home_topfree);
            categoryTitle = "Top Free Titles";
        } else if (categoryName != null && categoryName.equalsIgnoreCase(getResources().getString(R.string.home_popular_evrorex))) {
            this.requestedCategoryId = "BS";
            this.categoryName = getResources().getString(R.string.home_popular_evrorex);
            categoryTitle = "Popular On Readstand";
        } else if (categoryName != null && categoryName.equalsIgnoreCase("BFSI")) {
            this.requestedCategoryId = requestedCategoryId;
            this.categoryName = categoryName;
        }
        isPersona = getIntent().getBooleanExtra("is_persona", false);
        // A null id falls back to "BS" even on persona screens; an empty id does so only when this
        // is not a persona screen.
        if (requestedCategoryId == null || (requestedCategoryId.equalsIgnoreCase("") && !isPersona)) {
            this.requestedCategoryId = "BS";
            this.categoryName = getResources().getString(R.string.home_popular_evrorex);
            categoryTitle = "Popular On Readstand";
        }
        if (pubSlug != null && !pubSlug.equals("")) {
            this.requestedCategoryId = "";
            this.categoryName = publisherName;
            categoryTitle = "Popular On " + pubSlug;
        }

        this.categoryId = requestedCategoryId;
        this.storeId = userDetails.getStoreID();
        this.ageRating = userDetails.getAgeRating();
        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            this.categoryId = "";
            this.categoryName = collectionName;
        }
        if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
            this.categoryId = "";
            this.categoryName = languageDisplayName;
        }
        // Paging uses collectionCodes, so it starts as the launching collection until chips change
        // it.
        this.collectionCodes = collectionName;
        // Prefixing "" turns a null preference into the string "null" instead of null, so the
        // checks in initViews never see null.
        storeLanguageFilter = "" + UserPrefs.getInstance(this).getStringWithDefault("store_language", "mag_lang='All'");
        // initViews must come after the fields above are filled, since it builds the first chip
        // and fires the first load from them.
        initViews();
        setListeners();
        HashMap<String, String> segment = new HashMap<>();
        segment.put("OS", "Android");
        segment.put("Page", categoryTitle + " Page");
        AppUtils.trackPageView(MagazineCategoryDetailActivity.this, segment);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCollectionRemoved(CollectionsData collectionsData, int position) {
        if (selectedItems != null && selectedItems.size() > 0) {
            selectedItems.remove(position);
            selectedAdapter.notifyDataSetChanged();
            selectedAlterAdapter.notifyDataSetChanged();
            StringBuffer c = new StringBuffer();
            StringBuffer l = new StringBuffer();
            StringBuffer ca = new StringBuffer();
            for (CollectionsData colData : (List<CollectionsData>) selectedItems) {
                if (colData.getBelongsTo() != null && !colData.getBelongsTo().equalsIgnoreCase("")) {
                    if (colData.getBelongsTo() != null && colData.getBelongsTo().equalsIgnoreCase("lang")) {
                        l.append(colData.getCode()).append(",");
                    } else if (colData.getBelongsTo() != null && colData.getBelongsTo().equalsIgnoreCase("cat")) {
                        if (!colData.getCode().isEmpty()) {
                            ca.append(colData.getCode()).append(",");
                        }

                    }
                } else {
                    c.append(colData.getName()).append(",");
                }
            }
            if (c.length() > 0) {
                c = c.deleteCharAt(c.length() - 1);
                collectionName = c.toString();
                collectionCodes = c.toString();
            } else {
                collectionName = "";
                collectionCodes = "";
            }
            if (l.length() > 0) {
                l = l.deleteCharAt(l.length() - 1);
                if (!l.toString().equalsIgnoreCase("")) {
                    languageCode = l.toString();
                    languageCodes = l.toString();
                    hasLanguageFilter = true;
                } else {
                    languageCode = "";
                    languageCodes = "";
                    hasLanguageFilter = false;
                }
            } else {
                languageCode = "";
                languageCodes = "";
                hasLanguageFilter = false;
            }
            if (ca.length() > 0) {
                ca = ca.deleteCharAt(ca.length() - 1);
                categoryId = ca.toString();
            } else {
                categoryId = "";
            }
            // A single remaining collection chip loads with whatever languages were joined, which
            // are none in that case. Otherwise, with no language chip, both language fields are
            // emptied. Unlike onCollectionSelected, this does not fall back to languageFilter.
            if (selectedItems.size() == 1 && !collectionName.equals("")) {
                loadMagazines(categoryId, c.toString(), l.toString(), "");
            } else if (!hasLanguageFilter) {
                languageCode = "";
                languageCodes = "";
                loadMagazines(categoryId, c.toString(), languageCodes, "");
            } else {
                loadMagazines(categoryId, c.toString(), l.toString(), "");

            }

        } else {
            languageCodes = "";
            categoryId = "";
            collectionCodes = "";
            loadMagazines("", "", "", "");
        }
    }

}
