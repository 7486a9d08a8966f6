/*
 * Drives the search screen: an idle view of popular topics, recent searches, languages, popular
 * magazines, collections and categories, and a result list with magazine, article, discover and
 * tags tabs. onCreate reads the user from the database, builds views and adapters, then starts a
 * chain of loads in which most sections, once loaded, start the next. Every query change cancels
 * the stored Retrofit calls, empties the shared lists and fetches page zero of the selected tab.
 * Each fetch stages a page in a pending list that showResults appends to the shown list. Scroll
 * listeners request further pages and buffer impressions, which onPause flushes.
 */
package com.talvarex.evrorex.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapters.CategoryAdapter;
import adapters.FilterEvents;
import app.adapters.MagazineContentAdapter;

import init.AppInitializer;

import searchadapters.ArticlesAdapter;
import adapter.SearchConnectAdapter;
import adapter.DiscoverAdapter;
import adapter.MagazineHitAdapter;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.AnalyticsKeys;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.GridSpacingItemDecoration;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.MagazineCategoryDetailActivity;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.ReaderClips;
import com.talvarex.evrorex.models.SearchedHistory;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.search.model.MagHit;
import com.talvarex.evrorex.search.model.MagResponse;
import com.talvarex.evrorex.search.model.PopularKeywords;
import com.talvarex.evrorex.search.model.SearchClips;
import com.talvarex.evrorex.search.model.SearchConnectResponse;
import com.talvarex.evrorex.search.model.SearchModel;
import com.talvarex.evrorex.search.model.SearchUser;
import com.talvarex.evrorex.search.model.discoverpages.DiscoverResponse;
import com.talvarex.evrorex.search.model.discoverpages.Hit;
import com.talvarex.evrorex.task.CollectionsTask;
import com.talvarex.evrorex.task.PopularCategoriesTask;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.DeviceUtils;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.talvarex.evrorex.api.ApiClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import app.database.MagazineDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapters, the filter dialog and the background tasks report back through the listener interfaces
 * implemented here, so their taps and loaded data land in this activity's methods. The two
 * AbsListView.OnScrollListener methods have empty bodies. The scroll work is done by the
 * RecyclerView listeners added in setupResultsList and addPaginationListener.
 */
public class SearchNewActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        AbsListView.OnScrollListener, DiscoverAdapter.DiscoverClickListener, ArticlesAdapter.ArticleClickListener,
        MagazineHitAdapter.MagazineClickListener, SearchFilterFragment.FilterListener,
        CollectionsTask.CollectionsListener, PopularCategoriesTask.SearchCategoryCallback,
        FilterEvents.FilterChangeListener {
    private ArticlesAdapter articlesAdapter;
    private DiscoverAdapter discoverAdapter;
    /**
     * Each Call field keeps the last request of its kind that was enqueued, so resetResults can
     * cancel it before a new query or tab starts. Only the latest one is kept: a second enqueue of
     * the same kind replaces the reference, and the earlier call can no longer be cancelled from
     * here.
     */
    private Call magazinesCall;
    private Call articlesCall;
    private Call discoverCall;
    private Call pendingCall;
    private String screenType;
    private Call connectCall;
    /**
     * Filled by getCleverTapId in onCreate and sent as the ctp parameter of every discover
     * request. It stays empty when the lookup throws.
     */
    private String cleverTapId = "";
    private FrameLayout progressLayout;
    /**
     * Opened in initUser and shared by the user lookup, the categories task, the discover reader
     * task and every impression write through UtilsKt.
     */
    private MagazineDatabase userSession;
    private LinearLayout mainLayout;
    private UserDetails userDetails;
    private UserPrefs prefsManager;
    private TextView clearRecentText;
    private Button magazinesButton;
    private ScrollView searchScrollView;
    private Button scrollTopButton;
    private LinearLayout searchLayout;
    private RecyclerView recentSearchesRecycler;
    private RecyclerView popularMagazinesRecycler;
    private RecyclerView popularCategoriesRecycler;
    private RecyclerView popularTopicsRecycler;
    private Button articlesButton;
    private RecyclerView collectionsRecycler;
    private Button discoverButton;
    private RecyclerView popularLanguagesRecycler;
    private Button tagsButton;
    private Button filterButton;
    private SearchView searchView;
    private RecyclerView resultsRecycler;
    private LinearLayout recentSearchesLayout;
    private GridLayoutManager gridLayoutManager;
    private TextView clearFiltersText;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayout closeButton;
    private LinearLayout filterLayout;
    TextView noResultsText;
    private LinearLayout languageFilterLayout;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout magazineFilterLayout;
    private Button optionsButton;
    private TextView languageFilterText;
    private ImageView searchIcon;
    private TextView magazineFilterText;
    private LinearLayout popularLanguagesLayout;
    private LinearLayout popularCategoriesLayout;
    /**
     * Page count of the last response. Pagination requests another page only while this is greater
     * than currentPage plus one. The article, magazine, discover and tags fetches set it, and so
     * does the popular magazines task in its background step.
     */
    private int totalPages;
    private LinearLayout popularTopicsLayout;
    /**
     * Zero-based page of the last response, written by the same places as totalPages. Pagination
     * reads it to compute requestedPage.
     */
    private int currentPage;
    private LinearLayout popularMagazinesLayout;
    /**
     * loadTab sets its category and language to null on each tab restart. It is created at the end
     * of onCreate, after initViews.
     */
    private SearchModel searchModel;
    private LinearLayout collectionsLayout;
    private LinearLayout keywordsLayout;
    private RecyclerView usersRecycler;
    private LinearLayout magazinesLayout;
    private RecyclerView clipsRecycler;
    private TagContainerLayout popularKeywordsTags;
    private NestedScrollView nestedScrollView;
    private TagContainerLayout filterTags;
    private TagContainerLayout collectionsTags;
    private SearchConnectAdapter connectAdapter;
    private TagContainerLayout languagesTags;
    private String uniqueId;
    private AppInitializer appInitializer;
    private MagazineHitAdapter magazinesAdapter;
    /**
     * The list type setupResultsList last applied, in singular form ("magazine", "articles",
     * "discover", "tags"). onConfigurationChanged rebuilds the grid only while it is "magazine".
     */
    private String resultType = "";
    private final int pageLimit;
    /**
     * Page number the pagination listener last asked for, which it always sets to currentPage plus
     * one. resetResults puts it back to zero.
     */
    private int requestedPage;
    /**
     * Cursor string for the tags tab, copied from the clip response. An empty value means no
     * further tags page will be requested.
     */
    private String nextPage;
    /**
     * The lists from here down to tagItems are handed to the adapters in initViews, so they must
     * be cleared and filled in place. Replacing one of the adapter-held lists with a new object
     * would leave its adapter showing the old one.
     */
    private List magazineItems;
    private List articleItems;
    /**
     * Pending lists hold the page a fetch just received until showResults appends it to the shown
     * list. A non-empty pending list makes a later response for the same tab be dropped.
     */
    private List pendingMagazines;
    List searchResults;
    private List pendingArticles;
    private List clipItems;
    private List userItems;
    /**
     * Unlike the other pending lists, fetchDiscover replaces this one with the response's hit list
     * rather than filling it, so later clears act on that list object.
     */
    private List pendingDiscover;
    private List discoverItems;
    private List tagItems;
    /**
     * Set true by the first query change, and nothing in this class sets it back. While true,
     * pagination sends the text in the search view; otherwise it sends an empty query.
     */
    private boolean isSearching;
    /**
     * Selected categories and languages. loadTab empties both each time a tab restarts.
     */
    private List selectedCategories;
    private List selectedLanguages;
    private final int portraitSpan;
    private final int landscapeSpan;
    private final int largePortraitSpan;
    private final int largeLandscapeSpan;
    private String storeId;
    private String countryCode;
    private String storeName;
    /**
     * Tab the user picked, in plural form for magazines ("magazines", "articles", "discover",
     * "tags"). Pagination, refreshSearch and onQueryTextChange branch on it, and the filter button
     * works only for "magazines".
     */
    private String selectedTab;
    private String userId;
    /**
     * Passed to every logSearchTerm call. onQueryTextChange sets it to the query, or to "0" when a
     * topic tap matches a trending topic.
     */
    private String searchKeyword;
    /**
     * Trending topic strings taken from the popular keywords response. The topics row shows them,
     * and onQueryTextChange compares topic taps against them.
     */
    List trendingTopics;
    /**
     * "topic" marks a query set by a topic tap or an incoming key. The next onQueryTextChange
     * switches to the articles tab, fetches articles and empties this field again.
     */
    private String searchSource;
    /**
     * Both come from the launching intent, through the "activity" and "key" extras. applySearchKey
     * prefills the search only when both are non-empty, and a "profile" origin changes the search
     * hint.
     */
    private String fromActivity;
    private String searchKey;
    private List recentHistory;
    /**
     * Read by showRecentSearches, which reverses the stored history while this is false. It is set
     * to false before each call.
     */
    private boolean historyReversed;
    /**
     * One-shot flag. A popular magazine tap sets it false so onMagazineClick skips the history
     * write, and onMagazineClick sets it back to true after each click.
     */
    private boolean saveToHistory;
    /**
     * Language code sent as lang in magazine searches; an empty value leaves the parameter out.
     * goldFilter is "1" or "0" and is always sent.
     */
    private String languageFilter;
    private String goldFilter;
    /**
     * Emptied by the filter dialog's apply and clear actions and by the clear-all text. Because it
     * is final, it is emptied rather than replaced.
     */
    final List selectedFilters;
    /**
     * Guards tags pagination so that only one connect request is in flight. The scroll listener
     * sets it false before fetching, and a fetchConnect response sets it true again.
     */
    private boolean canLoadMore;
    /**
     * One impression buffer shared by the result list, recent searches and popular magazines
     * listeners. collectVisibleAnalytics adds to it, and each listener's clearImpressions writes
     * it to the database and empties it.
     */
    private ArrayList visibleImpressions;
    /**
     * Last non-null MagHit passed to onMagazineClick.
     */
    private MagHit lastMagHit;

    /**
     * Initial values are assigned here, including the four final span fields and pageLimit.
     * searchKeyword starts at "0", the same value onQueryTextChange uses for a query that matches
     * a trending topic.
     */
    public SearchNewActivity() {
        pageLimit = 50;
        requestedPage = 0;
        nextPage = "";
        magazineItems = new ArrayList<>();
        articleItems = new ArrayList<>();
        pendingMagazines = new ArrayList<>();
        searchResults = new ArrayList<>();
        pendingArticles = new ArrayList<>();
        clipItems = new ArrayList<>();
        userItems = new ArrayList<>();
        pendingDiscover = new ArrayList<>();
        discoverItems = new ArrayList<>();
        tagItems = new ArrayList<>();
        isSearching = false;
        selectedCategories = new ArrayList<>();
        selectedLanguages = new ArrayList<>();
        portraitSpan = 3;
        landscapeSpan = 5;
        largePortraitSpan = 4;
        largeLandscapeSpan = 6;
        storeId = "";
        countryCode = "";
        storeName = "";
        selectedTab = "";
        userId = "";
        searchKeyword = "0";
        trendingTopics = new ArrayList<>();
        searchSource = "";
        fromActivity = "";
        searchKey = "";
        recentHistory = new ArrayList<>();
        historyReversed = false;
        saveToHistory = true;
        languageFilter = "";
        goldFilter = "0";
        selectedFilters = new ArrayList<>();
        canLoadMore = true;
        visibleImpressions = new ArrayList<>();
        lastMagHit = null;
    }

    /**
     * Shows the languages row, then continues the idle-screen chain by loading popular magazines.
     * That load runs even when the list is null or empty, in which case the row stays hidden.
     */
    private void showPopularLanguages(List languages) {
        if (languages != null && languages.size() > 0) {
            List storeLanguages = new ArrayList<>();
            for (GetLanguages language : (List<GetLanguages>) languages) {
                // Only entries whose store id is "1" are kept. The row's adapter and the tag click
                // handler both index this filtered list, so a tapped position maps to the same
                // language in both.
                if (language.getStore_id().equalsIgnoreCase("1")) {
                    storeLanguages.add(language);
                }
            }
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popularLanguagesRecycler.setLayoutManager(manager);
            popularLanguagesRecycler.setHasFixedSize(true);
            popularLanguagesRecycler.setAdapter(new LanguagesAdapter(storeLanguages, this));
            popularLanguagesLayout.setVisibility(View.VISIBLE);
            // Display names get an upper-case first letter, so "english" becomes "English". A
            // one-letter name is kept as it is.
            ArrayList displayNames = new ArrayList<>();
            ArrayList languageNames = new ArrayList<>();
            for (GetLanguages language : (List<GetLanguages>) storeLanguages) {
                String lang = language.getLang();
                languageNames.add(lang);
                if (lang.length() >= 2) {
                    displayNames.add(lang.substring(0, 1).toUpperCase() + lang.substring(1));
                    continue;
                }
                displayNames.add(lang);
            }
            if (displayNames.size() > 9) {
                displayNames.subList(9, displayNames.size() - 1).clear();
            }
            // A language tag tap records an engagement event, then opens the category detail
            // screen with flag 4 and the tapped language's code and display name. It starts under
            // request code 104 with the enter and exit animations.
            languagesTags.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagLongClick(int position, String text) {}

                @Override
                public void onTagCrossClick(int position) {}

                @Override
                public void onTagClick(int position, String text) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Category Page");
                    map.put("Engagement", "Search Page - Languages - Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("language", ((GetLanguages) storeLanguages.get(position)).getLang_code());
                    intent.putExtra("language_display_name", ((GetLanguages) storeLanguages.get(position)).getLang());
                    SearchNewActivity.this.startActivityForResult(intent, 104);
                    SearchNewActivity.this.overridePendingTransition(com.talvarex.evrorex.R.anim.enter,
                            com.talvarex.evrorex.R.anim.exit);
                }
            });
            popularLanguagesLayout.setVisibility(View.VISIBLE);
        }
        loadPopularMagazines();
    }

    /**
     * Restarts the given tab from its first page. Results and pending pages are cleared and
     * in-flight calls cancelled, and selected categories and languages are emptied on both the
     * lists and searchModel; then one fetch starts. Callers pass the singular "magazine" here.
     * "articles" and "discover" follow, and anything else, which is the tags tab, falls to the
     * last branch.
     */
    private void loadTab(String tab) {
        resetResults();
        selectedCategories.clear();
        selectedLanguages.clear();
        searchModel.setCat(null);
        searchModel.setLang(null);
        boolean isMagazine = tab.equalsIgnoreCase("magazine");
        Integer firstPage = 0;
        if (isMagazine) {
            // An empty query fetches the first page unfiltered; otherwise the current text is
            // sent. The same split repeats for each tab.
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                fetchMagazines(firstPage, "");
            } else {
                fetchMagazines(firstPage, searchView.getQuery().toString());
            }
        } else if (tab.equalsIgnoreCase("articles")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                fetchArticles(firstPage, "");
            } else {
                fetchArticles(firstPage, searchView.getQuery().toString());
            }
        } else if (tab.equalsIgnoreCase("discover")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                fetchDiscover(0, "");
            } else {
                fetchDiscover(0, searchView.getQuery().toString());
            }
        } else if (searchView.getQuery().toString().equalsIgnoreCase("")) {
            // nextPage is empty at this point because resetResults just cleared it, so the tags
            // fetch starts from the first page.
            fetchConnect(nextPage, "", true);
        } else {
            fetchConnect(nextPage, searchView.getQuery().toString(), true);
        }
    }

    /**
     * Shows the language and gold chips that match the applied filters and sets the filter
     * button's look. Because && binds tighter than ||, clear-all appears when the first language
     * is not "All" or when gold is "1". For example, language "All" with gold "1" shows clear-all
     * and the gold chip but not the language chip.
     */
    private void showFilterChips(List list, String gold) {
        if (list != null && list.size() > 0 && !((GetLanguages) list.get(0)).getLang().equalsIgnoreCase("All")
                || gold.equalsIgnoreCase("1")) {
            clearFiltersText.setVisibility(View.VISIBLE);
        }
        if (list != null && list.size() > 0 && !((GetLanguages) list.get(0)).getLang().equalsIgnoreCase("All")) {
            languageFilterLayout.setVisibility(View.VISIBLE);
            // The chip shows the language's display name, while onFilterApplied stores the
            // language's code in languageFilter.
            languageFilterText.setText("" + ((GetLanguages) list.get(0)).getLang());
        } else {
            languageFilterLayout.setVisibility(View.GONE);
        }
        if (gold.equalsIgnoreCase("1")) {
            magazineFilterLayout.setVisibility(View.VISIBLE);
            magazineFilterText.setText("Magazines (Gold)");
        } else {
            magazineFilterLayout.setVisibility(View.GONE);
        }
        // Removing the language chip clears languageFilter and reruns the search before the chip
        // is hidden, so the follow-up check sees only whether the gold chip is left.
        languageFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchNewActivity.this.languageFilter = "";
                SearchNewActivity.this.refreshSearch();
                SearchNewActivity.this.languageFilterLayout.setVisibility(View.GONE);
                if (SearchNewActivity.this.magazineFilterLayout.getVisibility() != View.VISIBLE
                        && SearchNewActivity.this.languageFilterLayout.getVisibility() != View.VISIBLE) {
                    SearchNewActivity.this.filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
                    SearchNewActivity.this.clearFiltersText.setVisibility(View.GONE);
                    SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
                } else {
                    SearchNewActivity.this.filterButton
                            .setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search_filled);
                    // languageFilter was just set to empty, so this holds only when gold is still
                    // on; the filter row then stays visible.
                    if (!SearchNewActivity.this.languageFilter.equalsIgnoreCase("All")
                            && !SearchNewActivity.this.languageFilter.equalsIgnoreCase("")
                            || SearchNewActivity.this.goldFilter.equalsIgnoreCase("1")) {
                        SearchNewActivity.this.filterLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Removing the gold chip resets goldFilter to "0", reruns the search, hides the chip and
        // rechecks what is left, mirroring the language chip.
        magazineFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchNewActivity.this.goldFilter = "0";
                SearchNewActivity.this.refreshSearch();
                SearchNewActivity.this.magazineFilterLayout.setVisibility(View.GONE);
                if (SearchNewActivity.this.magazineFilterLayout.getVisibility() != View.VISIBLE
                        && SearchNewActivity.this.languageFilterLayout.getVisibility() != View.VISIBLE) {
                    SearchNewActivity.this.filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
                    SearchNewActivity.this.clearFiltersText.setVisibility(View.GONE);
                    SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
                } else {
                    SearchNewActivity.this.filterButton
                            .setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search_filled);
                    // goldFilter is now "0", so the row stays only while a language other than
                    // "All" is still applied.
                    if (!SearchNewActivity.this.languageFilter.equalsIgnoreCase("All")
                            && !SearchNewActivity.this.languageFilter.equalsIgnoreCase("")
                            || SearchNewActivity.this.goldFilter.equalsIgnoreCase("1")) {
                        SearchNewActivity.this.filterLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Final state after the chips were set. With neither chip visible, the plain filter icon
        // returns and the clear-all text and filter row hide; otherwise the filled icon shows.
        if (magazineFilterLayout.getVisibility() != View.VISIBLE && languageFilterLayout.getVisibility() != View.VISIBLE) {
            filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
            clearFiltersText.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        } else {
            filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search_filled);
            if (!languageFilter.equalsIgnoreCase("All") && !languageFilter.equalsIgnoreCase("")
                    || goldFilter.equalsIgnoreCase("1")) {
                filterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels every stored call and empties all shown and pending lists. Retrofit reports a
     * cancelled enqueued call through onFailure, which here only closes the spinner, so an old
     * query's pending response does not add items after the reset.
     */
    private void resetResults() {
        if (magazinesCall != null) {
            magazinesCall.cancel();
        }
        if (articlesCall != null) {
            articlesCall.cancel();
        }
        if (discoverCall != null) {
            discoverCall.cancel();
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (connectCall != null) {
            connectCall.cancel();
        }
        // Page state goes back to the start, so the next fetch and pagination begin from page zero
        // and an empty tags cursor.
        requestedPage = 0;
        nextPage = "";
        magazineItems.clear();
        articleItems.clear();
        discoverItems.clear();
        tagItems.clear();
        pendingMagazines.clear();
        pendingArticles.clear();
        pendingDiscover.clear();
        clipItems.clear();
        userItems.clear();
        // All four adapters are told to redraw, since their lists were emptied in place above.
        magazinesAdapter.notifyDataSetChanged();
        articlesAdapter.notifyDataSetChanged();
        discoverAdapter.notifyDataSetChanged();
        connectAdapter.notifyDataSetChanged();
    }

    /**
     * Points the shared result RecyclerView at the adapter and layout manager for one tab, then
     * replaces its scroll listeners. The staggered span comes from the screen_type resource and
     * the orientation. A value of "1" gives 2, "2" gives 3 in portrait and 4 in landscape, and any
     * other value gives 4 in portrait and 5 in landscape.
     */
    private void setupResultsList(int portraitColumns, int landscapeColumns, String type) {
        int staggeredSpan;
        if (getResources().getString(com.talvarex.evrorex.R.string.screen_type).equalsIgnoreCase("1")) {
            staggeredSpan = 2;
        } else if (getResources().getString(com.talvarex.evrorex.R.string.screen_type).equalsIgnoreCase("2")) {
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                staggeredSpan = 3;
            } else {
                staggeredSpan = 4;
            }
        } else if (Configuration.ORIENTATION_PORTRAIT != getResources().getConfiguration().orientation) {
            staggeredSpan = 5;
        } else {
            staggeredSpan = 4;
        }
        this.resultType = type;
        if (type.equalsIgnoreCase("magazine")) {
            // Magazine columns and spacing come from setupMagazineGrid, which picks them from the
            // screen type and orientation.
            setupMagazineGrid();
            resultsRecycler.setAdapter(magazinesAdapter);
        } else if (type.equalsIgnoreCase("articles")) {
            // Articles and discover use the grid manager with the given column counts. The callers
            // pass 1 and 1, which gives a single column.
            createLayoutManagers(staggeredSpan, portraitColumns, landscapeColumns);
            resultsRecycler.setHasFixedSize(true);
            resultsRecycler.setLayoutManager(gridLayoutManager);
            resultsRecycler.setAdapter(articlesAdapter);
        } else if (type.equalsIgnoreCase("discover")) {
            createLayoutManagers(staggeredSpan, portraitColumns, landscapeColumns);
            resultsRecycler.setHasFixedSize(true);
            resultsRecycler.setLayoutManager(gridLayoutManager);
            resultsRecycler.setAdapter(discoverAdapter);
        } else {
            // The tags tab shows the staggered manager. Both managers are still rebuilt because
            // the pagination listener reads gridLayoutManager for every tab.
            createLayoutManagers(staggeredSpan, portraitColumns, landscapeColumns);
            resultsRecycler.setAdapter(connectAdapter);
            resultsRecycler.setLayoutManager(staggeredLayoutManager);
            resultsRecycler.setItemAnimator(null);
        }
        // Impression tracking for the result list. Listeners from an earlier call are removed
        // first, so only the current tab's listeners stay attached.
        resultsRecycler.clearOnScrollListeners();
        resultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Hands the shared buffer to runDbTask with mode 1, then empties it. It returns null
            // to satisfy the Kotlin Unit callback type.
            private Unit clearImpressions() {
                UtilsKt.runDbTask(SearchNewActivity.this.userSession, 1,
                        SearchNewActivity.this.visibleImpressions);
                SearchNewActivity.this.visibleImpressions.clear();
                return null;
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // The tags list lays out in staggered columns: the first and last positions fully shown in any column.
                boolean staggered = layoutManager instanceof StaggeredGridLayoutManager;
                int findFirstCompletelyVisibleItemPosition = staggered ? Arrays.stream(((StaggeredGridLayoutManager) layoutManager)
                        .findFirstCompletelyVisibleItemPositions(null)).min().orElse(-1) : ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                int findLastCompletelyVisibleItemPosition = staggered ? Arrays.stream(((StaggeredGridLayoutManager) layoutManager)
                        .findLastCompletelyVisibleItemPositions(null)).max().orElse(-1) : ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                // Either position is -1 when no item is fully visible, and then nothing is
                // recorded.
                if (findFirstCompletelyVisibleItemPosition != -1 && findLastCompletelyVisibleItemPosition != -1) {
                    ArrayList list;
                    String section;
                    // type is the argument this listener was created with, so the section follows
                    // the tab that was set up, not later changes to selectedTab.
                    if (type.equalsIgnoreCase("magazine")) {
                        // A copy of the live list is taken, so the sublist handed on is not a view
                        // over a list that later fetches clear and refill.
                        list = new ArrayList<>(SearchNewActivity.this.magazineItems);
                        section = "Magazine";
                    } else if (type.equalsIgnoreCase("articles")) {
                        list = new ArrayList<>(SearchNewActivity.this.articleItems);
                        section = "Articles";
                    } else if (type.equalsIgnoreCase("discover")) {
                        list = new ArrayList<>(SearchNewActivity.this.discoverItems);
                        section = "Discover";
                    } else {
                        list = new ArrayList<>(SearchNewActivity.this.userItems);
                        section = "Connect";
                    }
                    if (!list.isEmpty()) {
                        // The positions are the shown list's, e.g. the tags' header and clips, which the list of
                        // users doesn't hold in full.
                        // subList's end is exclusive, so one is added to take in the last visible item.
                        int end = Math.min(findLastCompletelyVisibleItemPosition + 1, list.size());
                        // The start is clamped to end, so positions past the list give an empty
                        // range. With 40 users and visible positions 45 to 50, end is 40 and the
                        // range is 40 to 40.
                        UtilsKt.collectVisibleAnalytics(list.subList(Math.min(findFirstCompletelyVisibleItemPosition, end),
                                end), -1, section,
                                SearchNewActivity.this.visibleImpressions, "0",
                                findFirstCompletelyVisibleItemPosition, findLastCompletelyVisibleItemPosition,
                                () -> clearImpressions());
                    }
                }
            }
        });
        // Any touch on the results hides the keyboard. Returning false leaves the event for the
        // list, so it still scrolls.
        resultsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ((InputMethodManager) SearchNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
        // Adds the pagination listener; the one of an earlier call went with the clear above.
        addPaginationListener();
        new LinearSmoothScroller(this) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
                return 1.0F / metrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };
        // Jumps straight back to the first result, with no smooth scroll.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchNewActivity.this.resultsRecycler.scrollToPosition(0);
            }
        });
    }

    /**
     * Requests one page of articles for the store, page number, query and age rating. A response
     * is staged only when pendingArticles is empty. Pagination empties that list right after
     * enqueueing, and Retrofit delivers the callback later on the main thread, so a page it asked
     * for passes the check. A duplicate request for the same page finds the earlier page already
     * staged and is dropped.
     */
    private void fetchArticles(Integer page, String query) {
        displayFragmentProgress();
        (articlesCall = ApiClient.getArticlesService().getArticleBySearch(storeId, String.valueOf(page), query,
                userDetails.getAgeRating(), "8.66.2")).enqueue(new Callback<GetDetailedArticles>() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                SearchNewActivity.this.closeFragmentProgress();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null body or a null article list only closes the spinner; the shown list keeps
                // what it has.
                if (response.body() != null && ((GetDetailedArticles) response.body()).getmArticlesList() != null) {
                    ArrayList<Articles> list = ((GetDetailedArticles) response.body()).getmArticlesList();
                    if (SearchNewActivity.this.pendingArticles.size() == 0) {
                        // An empty page on an empty staging list counts as no results, so a
                        // no-result event is tracked and the message is shown.
                        if (list.size() == 0) {
                            SearchNewActivity.this.trackNoResult("Articles");
                            SearchNewActivity.this.noResultsText.setVisibility(View.VISIBLE);
                            SearchNewActivity.this.closeFragmentProgress();
                        } else {
                            SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                        }
                        // Page count and page number arrive as strings here and are parsed with
                        // Integer.valueOf.
                        SearchNewActivity.this.totalPages =
                                Integer.valueOf(((GetDetailedArticles) response.body()).getNbPages());
                        SearchNewActivity.this.currentPage =
                                Integer.valueOf(((GetDetailedArticles) response.body()).getPage());
                        SearchNewActivity.this.pendingArticles.clear();
                        SearchNewActivity.this.pendingArticles.addAll(list);
                        // showResults appends the staged page and closes the spinner; an empty
                        // page only closes the spinner.
                        if (SearchNewActivity.this.pendingArticles != null
                                && SearchNewActivity.this.pendingArticles.size() > 0) {
                            SearchNewActivity.this.showResults();
                        } else {
                            SearchNewActivity.this.closeFragmentProgress();
                        }
                    } else {
                        SearchNewActivity.this.closeFragmentProgress();
                    }
                } else {
                    SearchNewActivity.this.closeFragmentProgress();
                }
            }
        });
    }

    /**
     * Requests users and clips for the tags tab. storeID falls back to "4" when the user has none,
     * and nextpage carries the cursor from the last response. The response's users and clips are
     * appended to userItems and clipItems, so a first load relies on resetResults having emptied
     * them.
     */
    private void fetchConnect(String page, String query, boolean firstLoad) {
        displayFragmentProgress();
        ApiServices services = ApiClient.getConnectService();
        HashMap<String, String> map = new HashMap<>();
        map.put("storeID", userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase("")
                ? userDetails.getStoreID() : "4");
        map.put("query", query);
        map.put("nextpage", page);
        map.put("age_rating", userDetails.getAgeRating());
        (connectCall = services.getUsersAndClips(map)).enqueue(new Callback<SearchConnectResponse>() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                SearchNewActivity.this.closeFragmentProgress();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null body skips to the re-arm of canLoadMore and the spinner close at the end.
                if (response.body() != null) {
                    SearchConnectResponse connectResponse = (SearchConnectResponse) response.body();
                    List users = new ArrayList<>();
                    List<SearchUser> searchUser = connectResponse.getSearchUser();
                    int startIndex = 0;
                    List<SearchUser> searchUsers;
                    if (searchUser != null) {
                        searchUsers = connectResponse.getSearchUser();
                        // All users are copied first. Then each one whose name appears in the
                        // comma-separated blocked list is removed from the copy. For example, a
                        // blocked list "ann,bo" splits into ["ann","bo"] and drops users named
                        // exactly ann or bo.
                        users.addAll(searchUsers);
                        for (int index = 0; index < searchUsers.size(); index++) {
                            if (Arrays.asList(AppUtils.getBlockedUsers(SearchNewActivity.this).split(","))
                                    .contains(searchUsers.get(index).getName())) {
                                users.remove(searchUsers.get(index));
                            }
                        }
                    } else {
                        searchUsers = new ArrayList<>();
                    }
                    List<SearchClips> searchClips;
                    if (connectResponse.getSearchClipsResponse() != null
                            && connectResponse.getSearchClipsResponse().getSearchClips() != null) {
                        searchClips = connectResponse.getSearchClipsResponse().getSearchClips();
                    } else {
                        searchClips = new ArrayList<>();
                    }
                    // Results count as found when there is at least one clip or one user. The user
                    // count is taken before blocked users are removed.
                    if (searchClips != null && searchClips.size() != 0 || searchUsers.size() != 0) {
                        SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                    } else {
                        SearchNewActivity.this.noResultsText.setVisibility(View.VISIBLE);
                        SearchNewActivity.this.closeFragmentProgress();
                    }
                    List clips = new ArrayList<>();
                    if (searchClips != null && searchClips.size() > 0) {
                        // Page fields and the cursor are only updated when the response has clips,
                        // so a users-only response leaves the previous values in place.
                        SearchNewActivity.this.totalPages = connectResponse.getSearchClipsResponse().getNbPages();
                        SearchNewActivity.this.currentPage = connectResponse.getSearchClipsResponse().getPage();
                        if (connectResponse.getSearchClipsResponse().getNextpage() != null
                                && !connectResponse.getSearchClipsResponse().getNextpage().equals("")) {
                            SearchNewActivity.this.nextPage = connectResponse.getSearchClipsResponse().getNextpage();
                        } else {
                            SearchNewActivity.this.nextPage = "";
                        }
                        int size;
                        // startIndex and endIndex mark where this batch falls in the combined clip
                        // list. A first load of 10 clips gives 0 to 9, while 20 clips already
                        // shown plus 10 new gives 20 to 29. Both counts include clips that are
                        // dropped below for blocked nicknames.
                        if (firstLoad) {
                            size = searchClips.size();
                        } else {
                            startIndex = SearchNewActivity.this.clipItems.size();
                            size = SearchNewActivity.this.clipItems.size() + searchClips.size();
                        }
                        int endIndex = size - 1;
                        for (SearchClips clip : searchClips) {
                            // Clips from a nickname in the blocked list are skipped. Each kept
                            // clip becomes a ReaderClips that carries its batch's page data, range
                            // and cursor alongside the clip fields.
                            if (!Arrays.asList(AppUtils.getBlockedUsers(SearchNewActivity.this).split(","))
                                    .contains(clip.getNickname())) {
                                ReaderClips readerClip;
                                clips.add(readerClip = new ReaderClips(clip.getImage(), 0, String.valueOf(clip.getAd()),
                                        clip.getMagName(), clip.getIid(), clip.getThumbImage(),
                                        clip.getDescription(), clip.getMid(), String.valueOf(clip.getIsGold()),
                                        String.valueOf(clip.getImageWidth()),
                                        String.valueOf(SearchNewActivity.this.totalPages),
                                        String.valueOf(clip.getTotalLikes()), clip.getView(),
                                        String.valueOf(clip.getImageHeight()), clip.getIssueName(),
                                        clip.getNickname(), clip.getPage(), clip.getCid(), clip.getProfileImage(),
                                        clip.getProfileThumb(), false, Float.valueOf(0.0F), 0, clip.getColorCode(),
                                        SearchNewActivity.this.currentPage, startIndex, endIndex,
                                        String.valueOf(clip.getAgeRat()),
                                        clip.getCat(), clip.getLang(), clip.getCon(), clip.getHashtag(),
                                        searchClips.size(), SearchNewActivity.this.nextPage, "",
                                        clip.getVerifiedProfile().booleanValue()));
                            }
                        }
                    }
                    // The new items are appended to the lists the adapter already holds, then
                    // refreshData hands it those lists and the query.
                    SearchNewActivity.this.clipItems.addAll(clips);
                    SearchNewActivity.this.userItems.addAll(users);
                    Log.v("SearchConnect", "secondset" + clips.size());
                    SearchNewActivity.this.connectAdapter.refreshData(SearchNewActivity.this.userItems, query,
                            SearchNewActivity.this.clipItems);
                }
                // A response, with or without a body, re-arms tags pagination. onFailure only
                // closes the spinner and leaves canLoadMore as the scroll listener set it.
                SearchNewActivity.this.canLoadMore = true;
                SearchNewActivity.this.closeFragmentProgress();
            }
        });
    }

    /**
     * Runs CollectionsTask for the user's store. Its result arrives in onCollectionsLoaded, which
     * continues the idle-screen chain.
     */
    private void loadCollections() {
        new CollectionsTask(userDetails.getStoreID(), this, this).execute(new Void[0]);
    }

    /**
     * Fetches the store list in the background and stores the name of the first store whose
     * country code matches countryCode, ignoring case. With no match, an empty list or a failed
     * request, storeName keeps its previous value. fetchDiscover reads the field on each request,
     * but DiscoverAdapter received whatever string storeName held when initViews ran.
     */
    private void loadStoreName() {
        new CoroutineAsyncTask("getCountryName") {
            @Override
            public Object doInBackground(Object[] params) {
                return fetchStores((Void[]) params);
            }

            public List fetchStores(Void... params) {
                List<Stores> list = new ArrayList<>();
                try {
                    // Any exception is printed and the empty list from above is returned, which
                    // applyStores then ignores.
                    list = (List) ApiClient.getStoresService().getStores().execute().body();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return list;
            }

            public void applyStores(List list) {
                if (list != null && list.size() > 0) {
                    Iterator iterator = list.iterator();
                    Stores stores;
                    // Walks the stores until a country code matches. Reaching the end without a
                    // match returns early and leaves storeName unchanged.
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        stores = (Stores) iterator.next();
                    } while (!stores.getCountry_code().equalsIgnoreCase(SearchNewActivity.this.countryCode));
                    SearchNewActivity.this.storeName = stores.getStore_name();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                applyStores((List) result);
            }

            @Override
            public void onPreExecute() {}
        }.execute(new Void[0]);
    }

    /**
     * Opens the database and derives the store, user and country values that the requests use.
     * storeId falls back to "4", userId to "0" when empty or "0", and countryCode to "US". It must
     * run before initViews and the idle-screen loads, which read userDetails and storeId.
     */
    private void initUser() {
        (userSession = new MagazineDatabase(this)).openDatabase();
        userDetails = userSession.getUserDetails();
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            storeId = userDetails.getStoreID();
        } else {
            storeId = "4";
        }
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }
        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        } else {
            countryCode = "US";
        }
        // Runs after countryCode is set, since the store match uses it.
        loadStoreName();
        prefsManager = new UserPrefs(this);
    }

    /**
     * Requests one page of discover hits. It sends query q, page p, page size l of 50, the age
     * rating, the store name as country, the CleverTap id, and the store id as Con.
     */
    private void fetchDiscover(int page, String query) {
        displayFragmentProgress();
        HashMap<String, String> map = new HashMap<>();
        map.put("q", query);
        map.put("p", String.valueOf(page));
        map.put("l", String.valueOf(50));
        map.put("age_rating", userDetails.getAgeRating());
        map.put("country", storeName);
        map.put("ctp", cleverTapId);
        map.put("Con", storeId);
        (discoverCall = ApiClient.getDiscoverService().getDiscoverPages(map)).enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                SearchNewActivity.this.closeFragmentProgress();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.body() != null) {
                    // A total of zero tracks a no-result event and shows the message; the shown
                    // list is left as it is.
                    if (((DiscoverResponse) response.body()).getTotal() == 0) {
                        SearchNewActivity.this.trackNoResult("Discover");
                        SearchNewActivity.this.noResultsText.setVisibility(View.VISIBLE);
                        SearchNewActivity.this.closeFragmentProgress();
                    } else {
                        SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                        // As with articles, only an empty staging list takes the response.
                        // Pagination clears it right after enqueueing, so a duplicate response for
                        // the same page finds it filled and only closes the spinner.
                        if (SearchNewActivity.this.pendingDiscover.size() == 0) {
                            SearchNewActivity.this.pendingDiscover = ((DiscoverResponse) response.body()).getHits();
                            SearchNewActivity.this.totalPages = ((DiscoverResponse) response.body()).getNbPages();
                            SearchNewActivity.this.currentPage = ((DiscoverResponse) response.body()).getPage();
                            // showResults appends the newly staged hits and also closes the spinner.
                            SearchNewActivity.this.showResults();
                        } else {
                            SearchNewActivity.this.closeFragmentProgress();
                        }
                    }
                } else {
                    SearchNewActivity.this.closeFragmentProgress();
                }
            }
        });
    }

    /**
     * Requests one page of magazine hits. The language filter is sent only when non-empty, while
     * the gold filter and ver=3 are always sent. These are the only fetches that carry the
     * filters.
     */
    private void fetchMagazines(Integer page, String query) {
        displayFragmentProgress();
        try {
            ApiServices services = ApiClient.getMagazinesService();
            HashMap<String, String> map = new HashMap<>();
            map.put("storeID", userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase("")
                    ? userDetails.getStoreID() : "4");
            map.put("query", query);
            map.put("page", String.valueOf(page));
            map.put("age_rating", userDetails.getAgeRating());
            String language = this.languageFilter;
            if (language != null && !language.equalsIgnoreCase("")) {
                map.put("lang", this.languageFilter);
            }
            map.put("gold", goldFilter);
            map.put("ver", "3");
            (magazinesCall = services.getMagazinesForSearch(map)).enqueue(new Callback<MagResponse>() {
                @Override
                public void onFailure(Call call, Throwable throwable) {
                    SearchNewActivity.this.closeFragmentProgress();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // An empty or null hit list tracks a no-result event and shows the message,
                    // but the page fields below are still read from the body.
                    if (response != null && response.body() != null) {
                        List<MagHit> hits = ((MagResponse) response.body()).getHits();
                        if (hits != null && hits.size() != 0) {
                            SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                        } else {
                            SearchNewActivity.this.trackNoResult("Magazine");
                            SearchNewActivity.this.noResultsText.setVisibility(View.VISIBLE);
                            SearchNewActivity.this.closeFragmentProgress();
                        }
                        SearchNewActivity.this.totalPages = ((MagResponse) response.body()).getNbPages();
                        SearchNewActivity.this.currentPage = ((MagResponse) response.body()).getPage();
                        // Emptying the article staging list here keeps showResults, which appends
                        // all three staging lists, from adding article items to this page.
                        SearchNewActivity.this.pendingArticles.clear();
                        // Hits are staged only when no earlier magazine page is still waiting,
                        // which drops a duplicate response for a page already staged.
                        if (SearchNewActivity.this.pendingMagazines.size() == 0) {
                            if (hits != null && hits.size() > 0) {
                                SearchNewActivity.this.pendingMagazines.addAll(hits);
                            }
                            if (SearchNewActivity.this.pendingMagazines != null
                                    && SearchNewActivity.this.pendingMagazines.size() > 0) {
                                SearchNewActivity.this.showResults();
                            }
                        }
                    } else {
                        SearchNewActivity.this.noResultsText.setVisibility(View.VISIBLE);
                        SearchNewActivity.this.closeFragmentProgress();
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError while building or enqueueing the request is printed, and the
            // spinner is closed.
            error.printStackTrace();
            closeFragmentProgress();
        }
    }

    /**
     * Last step of the idle-screen chain. It starts PopularCategoriesTask, whose result arrives in
     * onSearchCategories, and creates the database here if initUser has not yet set it.
     */
    private void loadCategories() {
        if (userSession == null) {
            userSession = new MagazineDatabase(this);
        }
        new PopularCategoriesTask(this, userSession).execute(new String[0]);
    }

    /**
     * Fetches popular keywords for the store in English and starts the idle-screen chain. The
     * post-execute step always calls showPopularKeywords, which goes on to recent searches. The
     * spinner shows before the request and closes when it returns.
     */
    private void loadPopularKeywords() {
        new CoroutineAsyncTask("getPopularKeywords") {
            @Override
            public Object doInBackground(Object[] params) {
                return fetchKeywords((Void[]) params);
            }

            public List fetchKeywords(Void... params) {
                HashMap<String, String> map = new HashMap<>();
                map.put("sid", SearchNewActivity.this.storeId);
                map.put("dev_lang", "en");
                map.put("news_lang", "en");
                Call<List<PopularKeywords>> popularKeywords = ApiClient.getKeywordsService().getPopularKeywords(map);
                try {
                    // An empty or null body, or an IOException, makes the step return null.
                    List<PopularKeywords> list = (List) popularKeywords.execute().body();
                    if (list != null && list.size() > 0) {
                        return list;
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            public void showKeywords(List list) {
                // A null list (an IOException, or an empty or null body) shows no popular
                // topics. The rest of the idle-screen chain, starting with recent searches, still
                // runs.
                if (list != null) {
                    SearchNewActivity.this.closeFragmentProgress();
                    SearchNewActivity.this.showPopularKeywords(list);
                } else {
                    SearchNewActivity.this.closeFragmentProgress();
                    SearchNewActivity.this.showPopularKeywords(new ArrayList<>());
                }
                super.onPostExecute(list);
            }

            @Override
            public void onPostExecute(Object result) {
                showKeywords((List) result);
            }

            @Override
            public void onPreExecute() {
                SearchNewActivity.this.displayFragmentProgress();
                super.onPreExecute();
            }
        }.execute(new Void[0]);
    }

    /**
     * Fetches the language list for the store "1" branch of showRecentSearches. When the result is
     * null or empty, showPopularLanguages is not called, so the popular magazines, collections and
     * categories loads that it starts do not run.
     */
    private void loadPopularLanguages() {
        new CoroutineAsyncTask("getPopularLanguages") {
            @Override
            public Object doInBackground(Object[] params) {
                return fetchLanguages((Void[]) params);
            }

            public List fetchLanguages(Void... params) {
                try {
                    List<GetLanguages> list = (List) ApiClient.getStoresService().getLanguage().execute().body();
                    if (list != null) {
                        list.size();
                    }
                    return list;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return null;
                }
            }

            public void showLanguages(List list) {
                super.onPostExecute(list);
                if (list != null && list.size() > 0) {
                    SearchNewActivity.this.showPopularLanguages(list);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                showLanguages((List) result);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute(new Void[0]);
    }

    /**
     * Fetches popular magazines with categoryID "BS", the user's store and age rating, and ver=3,
     * then shows them as a horizontal row. The background step also writes currentPage and
     * totalPages, the same fields result pagination reads.
     */
    private void loadPopularMagazines() {
        new CoroutineAsyncTask("getPopularMagazines") {
            @Override
            public Object doInBackground(Object[] params) {
                return fetchMagazines((Void[]) params);
            }

            public List fetchMagazines(Void... params) {
                HashMap<String, String> map = new HashMap<>();
                map.put("storeID", SearchNewActivity.this.userDetails.getStoreID());
                map.put("categoryID", "BS");
                map.put("age_rating", SearchNewActivity.this.userDetails.getAgeRating());
                map.put("ver", "3");
                Call<MagDataResponse> magazinesBasedOnCategory =
                        ApiClient.getMagazinesService().getMagazinesBasedOnCategory(map);
                try {
                    MagDataResponse response = (MagDataResponse) magazinesBasedOnCategory.execute().body();
                    if (new ArrayList<>().size() == 0) {
                        // A null body makes this call throw. The exception is printed and null
                        // returned, so the row stays hidden.
                        List<MagData> hits = response.getHits();
                        SearchNewActivity.this.currentPage = response.getPage();
                        SearchNewActivity.this.totalPages = response.getNbPages();
                        return hits;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            // Only a non-empty list fills the row, attaches impression tracking and loads
            // collections. An empty or null result stops the idle-screen chain here.
            public void showMagazines(List magazines) {
                super.onPostExecute(magazines);
                if (magazines != null && magazines.size() > 0) {
                    LinearLayoutManager manager = new LinearLayoutManager(SearchNewActivity.this);
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    SearchNewActivity.this.popularMagazinesRecycler.setLayoutManager(manager);
                    SearchNewActivity.this.popularMagazinesRecycler.setHasFixedSize(true);
                    SearchNewActivity.this.popularMagazinesRecycler
                            .setAdapter(new PopularMagazinesAdapter(magazines, SearchNewActivity.this));
                    // Earlier impression listeners are removed first, so reloading the row does
                    // not leave several listeners reporting the same items.
                    SearchNewActivity.this.popularMagazinesRecycler.clearOnScrollListeners();
                    SearchNewActivity.this.popularMagazinesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Impression tracking for the popular magazines row, reported under
                        // "Popular On Evrorex".
                        private Unit clearImpressions() {
                            UtilsKt.runDbTask(SearchNewActivity.this.userSession, 1,
                                    SearchNewActivity.this.visibleImpressions);
                            SearchNewActivity.this.visibleImpressions.clear();
                            return null;
                        }

                        @Override
                        public void onScrolled(RecyclerView view, int dx, int dy) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                            if (layoutManager == null) {
                                return;
                            }
                            int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int findLastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                            if (findFirstCompletelyVisibleItemPosition != -1
                                    && findLastCompletelyVisibleItemPosition != -1) {
                                ArrayList list = new ArrayList<>(magazines);
                                if (!list.isEmpty()) {
                                    // subList's end is exclusive, so one is added to take in the last visible item.
                                    UtilsKt.collectVisibleAnalytics(list.subList(findFirstCompletelyVisibleItemPosition,
                                            findLastCompletelyVisibleItemPosition + 1), -1, "Popular On Evrorex",
                                            SearchNewActivity.this.visibleImpressions, "0",
                                            findFirstCompletelyVisibleItemPosition,
                                            findLastCompletelyVisibleItemPosition, () -> clearImpressions());
                                }
                            }
                        }
                    });
                    SearchNewActivity.this.popularMagazinesLayout.setVisibility(View.VISIBLE);
                    SearchNewActivity.this.loadCollections();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                showMagazines((List) result);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute(new Void[0]);
    }

    /**
     * Reads the saved history JSON and shows it newest first in the recent searches row. It then
     * continues the idle-screen chain with languages for store "1", or with popular magazines for
     * any other store.
     */
    private void showRecentSearches() {
        Gson gson = new Gson();
        String history = prefsManager.getSearchedHistory();
        if (history != null && !history.equalsIgnoreCase("")) {
            // The TypeToken carries the generic list type, so Gson builds SearchedHistory objects
            // rather than plain maps.
            Type historyType = new TypeToken<List<SearchedHistory>>() {}.getType();
            // The old list is emptied and then replaced by the parsed one. When the stored string
            // is empty, the list from the last call is kept.
            recentHistory.clear();
            recentHistory = (List) gson.fromJson(history, historyType);
        }
        List list = recentHistory;
        if (list != null && list.size() > 0) {
            // saveSearchHistory appends the newest entry last, so reversing puts it first: a
            // stored [A,B,C] shows as C, B, A.
            if (!historyReversed) {
                Collections.reverse(recentHistory);
            }
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recentSearchesRecycler.setLayoutManager(manager);
            recentSearchesRecycler.setHasFixedSize(true);
            recentSearchesRecycler.setAdapter(new RecentSearchesAdapter(recentHistory, this));
            // Earlier impression listeners are removed before one is added to the recent searches
            // row; visible items are reported under the same section name as popular magazines.
            recentSearchesRecycler.clearOnScrollListeners();
            recentSearchesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private Unit clearImpressions() {
                    UtilsKt.runDbTask(SearchNewActivity.this.userSession, 1,
                            SearchNewActivity.this.visibleImpressions);
                    SearchNewActivity.this.visibleImpressions.clear();
                    return null;
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int findLastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (findFirstCompletelyVisibleItemPosition != -1 && findLastCompletelyVisibleItemPosition != -1) {
                        ArrayList historyItems = new ArrayList<>(SearchNewActivity.this.recentHistory);
                        if (!historyItems.isEmpty()) {
                            // subList's end is exclusive, so one is added to take in the last visible item.
                            UtilsKt.collectVisibleAnalytics(historyItems.subList(findFirstCompletelyVisibleItemPosition,
                                    findLastCompletelyVisibleItemPosition + 1), -1, "Popular On Evrorex",
                                    SearchNewActivity.this.visibleImpressions, "0",
                                    findFirstCompletelyVisibleItemPosition,
                                    findLastCompletelyVisibleItemPosition, () -> clearImpressions());
                        }
                    }
                }
            });
            recentSearchesLayout.setVisibility(View.VISIBLE);
        } else {
            recentSearchesLayout.setVisibility(View.GONE);
        }
        // Store "1" takes the languages branch, which loads popular magazines itself once
        // languages arrive. Other stores hide the languages row and load magazines directly.
        UserDetails details = userDetails;
        if (details != null && details.getStoreID() != null && userDetails.getStoreID().equalsIgnoreCase("1")) {
            loadPopularLanguages();
        } else {
            popularLanguagesLayout.setVisibility(View.GONE);
            loadPopularMagazines();
        }
    }

    /**
     * Binds every view and hides the idle sections until their data arrives. It builds the four
     * result adapters over the shared lists, sets up the magazine grid as the default tab, and
     * wires the tab, filter, search, close and clear buttons. It runs after initUser, since the
     * discover adapter takes storeName and the tab setup reads screenType.
     */
    private void initViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(com.talvarex.evrorex.R.id.search_coordinator_layout);
        resultsRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.magHitGridRecyclerView);
        noResultsText = (TextView) findViewById(com.talvarex.evrorex.R.id.txt_noMags);
        recentSearchesRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.recent_searches_recyclerview);
        recentSearchesLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.recent_searches_layout);
        popularMagazinesRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.popular_magazines_recyclerview);
        popularCategoriesRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.popular_categories_recyclerview);
        popularTopicsRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.popular_topics_recyclerview);
        collectionsRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.collections_recyclerview);
        popularLanguagesRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.popular_languages_recyclerview);
        usersRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.searchUsersRecyclerview);
        clipsRecycler = (RecyclerView) findViewById(com.talvarex.evrorex.R.id.searchClipsRecyclerview);
        (nestedScrollView = (NestedScrollView) findViewById(com.talvarex.evrorex.R.id.nestedScrollView)).setVisibility(View.GONE);
        (optionsButton = (Button) findViewById(com.talvarex.evrorex.R.id.btn_options)).setVisibility(View.GONE);
        closeButton = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.btn_close);
        searchIcon = (ImageView) findViewById(com.talvarex.evrorex.R.id.btn_search);
        (filterButton = (Button) findViewById(com.talvarex.evrorex.R.id.search_filter)).setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
        magazinesButton = (Button) findViewById(com.talvarex.evrorex.R.id.btn_show_magazines);
        articlesButton = (Button) findViewById(com.talvarex.evrorex.R.id.btn_show_articles);
        discoverButton = (Button) findViewById(com.talvarex.evrorex.R.id.btn_show_discover);
        tagsButton = (Button) findViewById(com.talvarex.evrorex.R.id.btn_show_tags);
        keywordsLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.keywords_linear_layout);
        magazinesLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.magazines_linear_layout);
        popularKeywordsTags = (TagContainerLayout) findViewById(com.talvarex.evrorex.R.id.popular_keywords_tag_layout);
        filterTags = (TagContainerLayout) findViewById(com.talvarex.evrorex.R.id.search_filters_tag_layout);
        collectionsTags = (TagContainerLayout) findViewById(com.talvarex.evrorex.R.id.collections_tag_layout);
        languagesTags = (TagContainerLayout) findViewById(com.talvarex.evrorex.R.id.popular_languages_tag_layout);
        progressLayout = (FrameLayout) findViewById(com.talvarex.evrorex.R.id.search_new_animate_layout);
        mainLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.search_layout_main);
        clearFiltersText = (TextView) findViewById(com.talvarex.evrorex.R.id.clear_all_filters);
        languageFilterLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.layout_lang_filter);
        magazineFilterLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.layout_mag_filter);
        filterLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.layout_fliter_main);
        languageFilterText = (TextView) findViewById(com.talvarex.evrorex.R.id.txt_lang_filter);
        magazineFilterText = (TextView) findViewById(com.talvarex.evrorex.R.id.txt_mag_filter);
        (popularLanguagesLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.layout_popular_languages))
                .setVisibility(View.GONE);
        popularCategoriesLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.popular_categories_layout);
        popularTopicsLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.popular_topics_layout);
        popularMagazinesLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.popular_magazines_layout);
        (this.collectionsLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.collections_layout)).setVisibility(View.GONE);
        popularMagazinesLayout.setVisibility(View.GONE);
        popularTopicsLayout.setVisibility(View.GONE);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLayout.setVisibility(View.GONE);
        clearRecentText = (TextView) findViewById(com.talvarex.evrorex.R.id.clear_recent_searches);
        searchScrollView = (ScrollView) findViewById(com.talvarex.evrorex.R.id.search_Scroll_view);
        scrollTopButton = (Button) findViewById(com.talvarex.evrorex.R.id.btn_to_scroll_top);
        searchLayout = (LinearLayout) findViewById(com.talvarex.evrorex.R.id.searchlayout);
        scrollTopButton.setVisibility(View.GONE);
        // Adapters are given the field lists themselves. Everything afterwards mutates those lists
        // and then calls notifyDataSetChanged or refreshData.
        magazinesAdapter = new MagazineHitAdapter(magazineItems, this);
        articlesAdapter = new ArticlesAdapter(articleItems, this, this);
        discoverAdapter = new DiscoverAdapter(storeName, discoverItems, this);
        connectAdapter = new SearchConnectAdapter(userItems, clipItems, this, "", new SearchConnectAdapter.ClickCallback() {
            @Override
            public void onItemClicked() {}
        });
        // With no network, the message view shows the no-internet text. The idle-screen loads
        // still start afterwards.
        if (!AppUtils.isNetworkAvailable(this)) {
            noResultsText.setVisibility(View.VISIBLE);
            noResultsText.setText(getResources().getString(com.talvarex.evrorex.R.string.no_internet));
        }
        // A screenType of "1" passes 3 and 5 columns, and any other value passes 4 and 6.
        if (screenType.equalsIgnoreCase("1")) {
            setupResultsList(3, 5, "magazine");
        } else {
            setupResultsList(4, 6, "magazine");
        }
        // A tap on the search icon records the tap, moves focus to the search view and forces the
        // soft keyboard open.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Search Page");
                map.put("Engagement", "Search Page - Search Click");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.searchView.setFocusable(true);
                SearchNewActivity.this.searchView.requestFocus();
                ((InputMethodManager) SearchNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchNewActivity.this.onBackPressed();
            }
        });
        // The filter dialog opens only on the magazines tab; taps on other tabs do nothing.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SearchNewActivity.this.selectedTab.equalsIgnoreCase("magazines")) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Search Page");
                    map.put("Engagement", "Search Page - Filter Icon Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    SearchNewActivity.this.showFilterDialog();
                }
            }
        });
        // The screen opens on the magazines tab, so that tab's engagement event is sent and its
        // button is styled as selected once here.
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Landing Page", "Search Page");
        map.put("Engagement", "Search Page - Magazines");
        map.put("Page", "Search Page");
        AppUtils.trackEngagement(this, map);
        selectedTab = "magazines";
        magazinesButton.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.white));
        magazinesButton.setBackground(getResources().getDrawable(com.talvarex.evrorex.R.drawable.magazine_button_left_corner));
        try {
            // All four tab buttons share one typeface from assets. If loading it fails, the
            // buttons keep their default font.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "Hind-Medium.ttf");
            magazinesButton.setTypeface(typeface);
            articlesButton.setTypeface(typeface);
            discoverButton.setTypeface(typeface);
            tagsButton.setTypeface(typeface);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Restyles the buttons, rebuilds the grid for magazines and restarts the tab from page
        // zero. The filter row comes back if a language other than "All", or the gold filter, is
        // still applied.
        magazinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Search Page");
                map.put("Engagement", "Search Page - Magazines");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.optionsButton.setVisibility(View.GONE);
                SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                SearchNewActivity.this.selectedTab = "magazines";
                SearchNewActivity.this.magazinesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.white));
                SearchNewActivity.this.magazinesButton.setBackground(SearchNewActivity.this.getResources()
                        .getDrawable(com.talvarex.evrorex.R.drawable.magazine_button_left_corner));
                SearchNewActivity.this.articlesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.articlesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.discoverButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.discoverButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.tagsButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.tagsButton.setBackground(SearchNewActivity.this.getResources()
                        .getDrawable(com.talvarex.evrorex.R.color.fullTransparent));
                if (SearchNewActivity.this.screenType.equalsIgnoreCase("1")) {
                    SearchNewActivity.this.setupResultsList(3, 5, "magazine");
                } else {
                    SearchNewActivity.this.setupResultsList(4, 6, "magazine");
                }
                SearchNewActivity.this.loadTab("magazine");
                if (!SearchNewActivity.this.languageFilter.equalsIgnoreCase("All")
                        && !SearchNewActivity.this.languageFilter.equalsIgnoreCase("")
                        || SearchNewActivity.this.goldFilter.equalsIgnoreCase("1")) {
                    SearchNewActivity.this.filterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The articles, discover and tags tabs hide the filter row, since only fetchMagazines
        // sends the filters.
        articlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Search Page");
                map.put("Engagement", "Search Page - Stories");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.optionsButton.setVisibility(View.GONE);
                SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                SearchNewActivity.this.selectedTab = "articles";
                SearchNewActivity.this.magazinesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.magazinesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.articlesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.white));
                SearchNewActivity.this.articlesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.discoverButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.discoverButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.tagsButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.tagsButton.setBackground(SearchNewActivity.this.getResources()
                        .getDrawable(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.setupResultsList(1, 1, "articles");
                SearchNewActivity.this.loadTab("articles");
                SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
            }
        });
        discoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Search Page");
                map.put("Engagement", "Search Page - Discover");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.optionsButton.setVisibility(View.GONE);
                SearchNewActivity.this.noResultsText.setVisibility(View.GONE);
                SearchNewActivity.this.selectedTab = "discover";
                SearchNewActivity.this.magazinesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.magazinesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.articlesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.articlesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.discoverButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.white));
                SearchNewActivity.this.discoverButton.setBackground(SearchNewActivity.this.getResources()
                        .getDrawable(com.talvarex.evrorex.R.drawable.discover_button_right_corner));
                SearchNewActivity.this.tagsButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.tagsButton.setBackground(SearchNewActivity.this.getResources()
                        .getDrawable(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.setupResultsList(1, 1, "discover");
                SearchNewActivity.this.loadTab("discover");
                SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
            }
        });
        // Unlike the other tabs, this handler leaves the options button and the no-results message
        // as they are.
        tagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "Search Page - Hashtag");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.selectedTab = "tags";
                SearchNewActivity.this.magazinesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.magazinesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.articlesButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.articlesButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.discoverButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.magColor));
                SearchNewActivity.this.discoverButton.setBackgroundColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.fullTransparent));
                SearchNewActivity.this.tagsButton.setTextColor(SearchNewActivity.this.getResources()
                        .getColor(com.talvarex.evrorex.R.color.white));
                SearchNewActivity.this.tagsButton.setBackground(SearchNewActivity.this.getResources()
                        .getDrawable(com.talvarex.evrorex.R.drawable.discover_button_right_corner));
                SearchNewActivity.this.setupResultsList(1, 1, "tags");
                SearchNewActivity.this.loadTab("tags");
                SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
            }
        });
        // Search view setup runs after the tab buttons exist, because query changes restyle them.
        setupSearchView();
        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) SearchNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        // Clearing recent searches records an engagement event and writes an empty history.
        clearRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Search Page");
                map.put("Engagement", "Search Page - Recent Searches - Clear All");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.clearSearchHistory();
            }
        });
        // Touching the idle scroll view hides the keyboard when some view has focus. Returning
        // false lets the scroll go on.
        searchScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) SearchNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (SearchNewActivity.this.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(SearchNewActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        clearFiltersText.setVisibility(View.GONE);
        // Clear-all resets both filters and the selected filter list, reruns the search, and hides
        // every chip along with the filter row.
        clearFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchNewActivity.this.languageFilter = "";
                SearchNewActivity.this.goldFilter = "0";
                SearchNewActivity.this.selectedFilters.clear();
                SearchNewActivity.this.refreshSearch();
                SearchNewActivity.this.filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
                SearchNewActivity.this.clearFiltersText.setVisibility(View.GONE);
                SearchNewActivity.this.languageFilterLayout.setVisibility(View.GONE);
                SearchNewActivity.this.magazineFilterLayout.setVisibility(View.GONE);
                SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends one card_view event per stored impression model, with params built by
     * buildAnalyticsParams, then calls runDbTask with mode 3. Nothing is sent when userDetails is
     * null. A failure on one model is printed, and the loop moves on to the next.
     */
    private Unit sendImpressions(String source, String sessionId, ArrayList impressions) {
        for (AnalyticsModel model : (ArrayList<AnalyticsModel>) impressions) {
            if (userDetails != null) {
                try {
                    Map map = UtilsKt.buildAnalyticsParams(model);
                    UtilsKt.trackUserEvent(this, "card_view", userDetails, source, sessionId, map, false);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        UtilsKt.runDbTask(userSession, 3, null);
        return null;
    }

    /**
     * Callback handed to dispatchResult in onPause. It loads the stored impression models from the
     * database and passes them to sendImpressions, together with the source and session id it
     * received. The count argument is not read.
     */
    private Unit onImpressionsFlushed(Integer count, String source, String sessionId) {
        UtilsKt.loadAnalyticsModels(userSession,
                (Function1<ArrayList, Unit>) list -> sendImpressions(source, sessionId, list));
        return null;
    }

    /**
     * When the screen was opened from elsewhere with a search key, the key is put into the search
     * view without submitting. The text change reaches onQueryTextChange, which sees searchSource
     * "topic" and switches to the articles tab.
     */
    private void applySearchKey() {
        String from = fromActivity;
        if (from != null && !from.equalsIgnoreCase("")) {
            String key = searchKey;
            if (key != null && !key.equalsIgnoreCase("")) {
                searchSource = "topic";
                keywordsLayout.setVisibility(View.GONE);
                searchView.setQuery(searchKey, false);
                magazinesLayout.setVisibility(View.VISIBLE);
                optionsButton.setVisibility(View.GONE);
            }
        }
    }

    // Reads the current date fields for short terms without using them.
    private void logSearchTerm(String term, String type, String keyword) {
        if (term.length() < 250) {
            Date date = new Date();
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            instance.get(5);
            instance.get(2);
            instance.get(1);
        }
    }

    /**
     * Adds the listener that loads further pages and shows or hides the scroll-to-top button. The
     * grid tabs use gridLayoutManager; the tags tab uses staggeredLayoutManager and the nextPage
     * cursor.
     */
    private void addPaginationListener() {
        RecyclerView.OnScrollListener paginationListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                int childCount = SearchNewActivity.this.gridLayoutManager.getChildCount();
                int itemCount = SearchNewActivity.this.gridLayoutManager.getItemCount();
                // This position counts partly visible items, unlike the completely visible
                // positions the impression listener uses.
                int findFirstVisibleItemPosition = SearchNewActivity.this.gridLayoutManager.findFirstVisibleItemPosition();
                if (findFirstVisibleItemPosition >= 10) {
                    SearchNewActivity.this.scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    SearchNewActivity.this.scrollTopButton.setVisibility(View.GONE);
                }
                if (!SearchNewActivity.this.selectedTab.equalsIgnoreCase("tags")) {
                    // Fires when the last item is laid out: with 50 items, 12 children and the
                    // first visible at 38, 12 plus 38 equals 50. The next page is currentPage plus
                    // one, requested only while below totalPages. With 4 pages, current page 2
                    // requests page 3, and current page 3 requests nothing.
                    if (childCount + findFirstVisibleItemPosition == itemCount) {
                        if (SearchNewActivity.this.selectedTab.equalsIgnoreCase("magazines")) {
                            SearchNewActivity.this.requestedPage = SearchNewActivity.this.currentPage;
                            SearchNewActivity.this.requestedPage += 1;
                            if (SearchNewActivity.this.totalPages > SearchNewActivity.this.requestedPage) {
                                if (SearchNewActivity.this.isSearching) {
                                    // The staging list is cleared right after enqueueing. The
                                    // response arrives later, finds the list empty and stages the
                                    // new page.
                                    SearchNewActivity.this.fetchMagazines(SearchNewActivity.this.requestedPage,
                                            SearchNewActivity.this.searchView.getQuery().toString());
                                    SearchNewActivity.this.pendingMagazines.clear();
                                } else {
                                    SearchNewActivity.this.fetchMagazines(SearchNewActivity.this.requestedPage, "");
                                    SearchNewActivity.this.pendingMagazines.clear();
                                }
                            }
                        } else if (SearchNewActivity.this.selectedTab.equalsIgnoreCase("articles")) {
                            SearchNewActivity.this.requestedPage = SearchNewActivity.this.currentPage;
                            SearchNewActivity.this.requestedPage += 1;
                            if (SearchNewActivity.this.totalPages > SearchNewActivity.this.requestedPage) {
                                if (SearchNewActivity.this.isSearching) {
                                    SearchNewActivity.this.fetchArticles(SearchNewActivity.this.requestedPage,
                                            SearchNewActivity.this.searchView.getQuery().toString());
                                    SearchNewActivity.this.pendingArticles.clear();
                                } else {
                                    SearchNewActivity.this.fetchArticles(SearchNewActivity.this.requestedPage, "");
                                    SearchNewActivity.this.pendingArticles.clear();
                                }
                            }
                        } else if (SearchNewActivity.this.selectedTab.equalsIgnoreCase("discover")) {
                            SearchNewActivity.this.requestedPage = SearchNewActivity.this.currentPage;
                            SearchNewActivity.this.requestedPage += 1;
                            if (SearchNewActivity.this.totalPages > SearchNewActivity.this.requestedPage) {
                                if (SearchNewActivity.this.isSearching) {
                                    SearchNewActivity.this.fetchDiscover(SearchNewActivity.this.requestedPage,
                                            SearchNewActivity.this.searchView.getQuery().toString());
                                    SearchNewActivity.this.pendingDiscover.clear();
                                } else {
                                    SearchNewActivity.this.fetchDiscover(SearchNewActivity.this.requestedPage, "");
                                    SearchNewActivity.this.pendingDiscover.clear();
                                }
                            }
                        }
                    }
                } else if (SearchNewActivity.this.selectedTab.equalsIgnoreCase("tags")) {
                    int staggeredChildCount = SearchNewActivity.this.staggeredLayoutManager.getChildCount();
                    int staggeredItemCount = SearchNewActivity.this.staggeredLayoutManager.getItemCount();
                    // Only the first column's first visible position is used, or 0 when the array
                    // is empty.
                    int[] firstPositions = SearchNewActivity.this.staggeredLayoutManager.findFirstVisibleItemPositions(null);
                    int firstVisible;
                    if (firstPositions != null && firstPositions.length > 0) {
                        firstVisible = firstPositions[0];
                    } else {
                        firstVisible = 0;
                    }
                    Log.v("SearchConnect", "visible" + staggeredChildCount + "pastvisible" + firstVisible + "total"
                            + staggeredItemCount);
                    // Tags load more when the laid-out children reach the item count. canLoadMore
                    // drops to false before the cursor is checked, so with an empty cursor it
                    // stays false until the next connect response.
                    if (SearchNewActivity.this.canLoadMore && staggeredChildCount + firstVisible >= staggeredItemCount) {
                        SearchNewActivity.this.canLoadMore = false;
                        if (SearchNewActivity.this.nextPage != null && !SearchNewActivity.this.nextPage.equals("")) {
                            if (SearchNewActivity.this.isSearching) {
                                SearchNewActivity.this.fetchConnect(SearchNewActivity.this.nextPage,
                                        SearchNewActivity.this.searchView.getQuery().toString(), false);
                            } else {
                                SearchNewActivity.this.fetchConnect(SearchNewActivity.this.nextPage, "", false);
                            }
                        }
                    }
                    // The button appears after 15 items here, against 10 on the grid tabs.
                    if (firstVisible >= 15) {
                        SearchNewActivity.this.scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        SearchNewActivity.this.scrollTopButton.setVisibility(View.GONE);
                    }
                }
            }
        };
        resultsRecycler.addOnScrollListener(paginationListener);
    }

    /**
     * Reruns the current tab from page zero after a filter change, but only when there is query
     * text. An empty query leaves the idle view as it is, and the tags tab is not refetched here.
     */
    private void refreshSearch() {
        if (searchView.getQuery().toString() != null && !searchView.getQuery().toString().equals("")) {
            resetResults();
            if (selectedTab.equalsIgnoreCase("magazines")) {
                fetchMagazines(0, searchView.getQuery().toString());
            } else if (selectedTab.equalsIgnoreCase("articles")) {
                fetchArticles(0, searchView.getQuery().toString());
            } else if (selectedTab.equalsIgnoreCase("discover")) {
                fetchDiscover(0, searchView.getQuery().toString());
            }
        }
    }

    /**
     * Appends every staging list to its shown list, redraws the three grid adapters and closes the
     * spinner. It needs the other tabs' staging lists to be empty, which resetResults provides on
     * each tab switch and query change. The staging lists keep their content afterwards, and the
     * pending checks in the fetches depend on that.
     */
    final void showResults() {
        magazineItems.addAll(pendingMagazines);
        magazinesAdapter.notifyDataSetChanged();
        articleItems.addAll(pendingArticles);
        articlesAdapter.notifyDataSetChanged();
        discoverItems.addAll(pendingDiscover);
        discoverAdapter.notifyDataSetChanged();
        closeFragmentProgress();
    }

    /**
     * Writes the JSON of an empty list back, so the next showRecentSearches parses nothing and
     * hides the row. The row is also hidden at once.
     */
    private void clearSearchHistory() {
        Gson gson = new Gson();
        List list = new ArrayList<>();
        String history = prefsManager.getSearchedHistory();
        if (history != null && !history.equalsIgnoreCase("")) {
            list = (List) gson.fromJson(history, new TypeToken<List<SearchedHistory>>() {}.getType());
        }
        if (list != null && list.size() > 0) {
            list.clear();
        }
        String json = gson.toJson(list);
        prefsManager.setSearchedHistory(json);
        recentSearchesLayout.setVisibility(View.GONE);
    }

    /**
     * Adds a magazine to the recent-search history kept as JSON in preferences, newest last and at
     * most eight entries.
     */
    private void saveSearchHistory(String magazineId, String magazineName) {
        Gson gson = new Gson();
        List list = new ArrayList<>();
        SearchedHistory history = new SearchedHistory();
        history.setMagId(magazineId);
        history.setMagName(magazineName);
        String stored = prefsManager.getSearchedHistory();
        if (stored != null && !stored.equalsIgnoreCase("")) {
            list = (List) gson.fromJson(stored, new TypeToken<List<SearchedHistory>>() {}.getType());
        }
        list.removeIf(entry -> ((SearchedHistory) entry).getMagName().equals(history.getMagName()));
        list.add(history);
        if (list.size() > 8) {
            list.remove(0);
        }
        // An earlier entry with the same magazine name is removed before the new one is added, so
        // reopening a magazine moves it to the most recent end. Example: [A,B,C] plus B gives
        // [A,C,B]. With eight stored, [A..H] plus B gives [A,C..H,B]. De-duplication below keeps
        // the first entry per magazine name.
        List unique = new ArrayList<>();
        // For each entry, finding a kept entry with the same name, or one equal to it, jumps to
        // the next entry. Only entries with no such match are added.
        outer: for (SearchedHistory entry : (List<SearchedHistory>) list) {
            for (SearchedHistory kept : (List<SearchedHistory>) unique) {
                if (!kept.getMagName().equals(entry.getMagName()) && !kept.equals(entry)) {
                    continue;
                }
                continue outer;
            }
            unique.add(entry);
        }
        String json = gson.toJson(unique);
        prefsManager.setSearchedHistory(json);
    }

    /**
     * Handles a topic passed in the selectedTopic extra. It sends the popular-topic event, marks
     * the query as a topic, puts it in the search view, logs it to Flurry, and calls logSearchTerm
     * with type "1". selectedTab is not set here; onQueryTextChange moves to articles because of
     * the topic source.
     */
    private void selectTopic(String topic) {
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Landing Page", "Button");
        map.put("Section", "Popular Topics");
        map.put("Page", "Search");
        AppUtils.trackEngagement(this, map);
        searchSource = "topic";
        searchView.setQuery(topic, false);
        optionsButton.setVisibility(View.GONE);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLayout.setVisibility(View.VISIBLE);
        // Each Flurry log is bracketed by its own start and end session calls.
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logPopularTopic("" + topic);
        FlurryAgent.onEndSession(this);
        logSearchTerm(topic, "1", searchKeyword);
    }

    /**
     * Fades the dimmed content back to full opacity over the short animation time and the spinner
     * out over the long one. The spinner is set GONE only when its fade ends. Nothing runs once
     * the activity is finishing.
     */
    final void closeFragmentProgress() {
        if (!isFinishing()) {
            mainLayout.animate().alpha(1.0F).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressLayout.animate().alpha(0.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    SearchNewActivity.this.progressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sends a No Result search event with the content type, the user's age rating and the current
     * query text.
     */
    private void trackNoResult(String type) {
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Event", "No Result");
        map.put("Type", type);
        map.put("age_rating", userDetails.getAgeRating());
        map.put("Keyword", searchView.getQuery().toString());
        AppUtils.trackSearch(this, map);
    }

    /**
     * Dims the content to 30 percent and fades the spinner in. The spinner becomes VISIBLE only
     * when its fade-in ends, and nothing runs once the activity is finishing.
     */
    private void displayFragmentProgress() {
        if (!isFinishing()) {
            mainLayout.animate().alpha(0.3F).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressLayout.animate().alpha(1.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    SearchNewActivity.this.progressLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Builds the magazine grid. The first item decoration is removed so that repeated calls from
     * tab switches and rotation do not stack spacing. screenType "1" gives 2 columns, "2" gives 3
     * in portrait and 5 in landscape, and "3" gives 4 and 6. Any other value adds no decoration
     * and keeps the existing gridLayoutManager.
     */
    private void setupMagazineGrid() {
        if (resultsRecycler.getItemDecorationCount() > 0) {
            resultsRecycler.removeItemDecorationAt(0);
        }
        if (screenType.equalsIgnoreCase("1")) {
            // Spacing is converted from dp to pixels, and each screen type uses its own constant
            // from MagazineContentAdapter.
            resultsRecycler.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_SMALL), true, 0));
            gridLayoutManager = new GridLayoutManager(this, 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            int spanCount;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 3;
            } else {
                spanCount = 5;
            }
            resultsRecycler.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(MagazineContentAdapter.PAGE_SIZE_MEDIUM), true, 0));
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        } else if (screenType.equalsIgnoreCase("3")) {
            int spanCount;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 4;
            } else {
                spanCount = 6;
            }
            resultsRecycler.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(MagazineContentAdapter.PAGE_SIZE_LARGE), true, 0));
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        }
        resultsRecycler.setHasFixedSize(true);
        resultsRecycler.setLayoutManager(gridLayoutManager);
    }

    /**
     * Both managers are made new on each call. The grid takes the portrait or the landscape column
     * count, while the staggered manager takes the same span in either orientation.
     */
    private void createLayoutManagers(int staggeredSpan, int portraitColumns, int landscapeColumns) {
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            gridLayoutManager = new GridLayoutManager(this, portraitColumns);
            staggeredLayoutManager = new StaggeredGridLayoutManager(staggeredSpan, 1);
        } else {
            gridLayoutManager = new GridLayoutManager(this, landscapeColumns);
            staggeredLayoutManager = new StaggeredGridLayoutManager(staggeredSpan, 1);
        }
        staggeredLayoutManager.setGapStrategy(2);
    }

    /**
     * Configures the search view: searchable info from the SearchManager, always expanded, no
     * submit button, and this activity as the query listener. The text field is styled with a font
     * from assets, a text direction by locale, a tinted close icon and a grey cursor.
     */
    private void setupSearchView() {
        searchView = (SearchView) findViewById(com.talvarex.evrorex.R.id.magazine_searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        // The inner text field is found by id, so its font, hint, colours, size and padding can be
        // set directly.
        EditText text = (EditText) searchView.findViewById(com.talvarex.evrorex.R.id.search_src_text);
        text.setTypeface(Typeface.createFromAsset(getAssets(), "Hind-Light.ttf"));
        // A layout direction of 1 from the default locale takes the first text direction branch;
        // any other value takes the second.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            text.setTextDirection(4);
        } else {
            text.setTextDirection(3);
        }
        ((ImageView) searchView.findViewById(com.talvarex.evrorex.R.id.search_close_btn))
                .setColorFilter(getResources().getColor(com.talvarex.evrorex.R.color.search_close_color),
                PorterDuff.Mode.SRC_ATOP);
        try {
            // The cursor drawable is set through reflection on a TextView field. Where the field
            // cannot be found or set, the exception is printed and the default cursor stays.
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            declaredField.set(text, com.talvarex.evrorex.R.drawable.grey_cursor);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // When opened from the profile screen, the hint asks what to post; otherwise the general
        // search hint shows.
        if (fromActivity.equalsIgnoreCase("profile")) {
            text.setHint(getString(com.talvarex.evrorex.R.string.what_post_today));
        } else {
            text.setHint(getString(com.talvarex.evrorex.R.string.search_hint_new_1));
        }
        text.setHintTextColor(getResources().getColor(com.talvarex.evrorex.R.color.colorHalfTransparent));
        if (AppCompatDelegate.getDefaultNightMode() == 2) {
            text.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.white87));
        } else {
            text.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.black));
        }
        text.setTextSize(14.0F);
        text.setCursorVisible(true);
        text.setPadding(0, 0, 0, 0);
    }

    /**
     * Any exception leaves cleverTapId empty, and that value is then put into discover requests.
     */
    private void getCleverTapId() {
        try {
            cleverTapId = CleverTapAPI.getDefaultInstance(this).getCleverTapID();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows popular topics for the idle screen, then continues the chain with recent searches and
     * applies any incoming search key. The keywords section becomes visible only while the search
     * box is empty, so text typed during loading keeps it hidden.
     */
    private void showPopularKeywords(List list) {
        if (searchView.getQuery().toString().equalsIgnoreCase("")) {
            keywordsLayout.setVisibility(View.VISIBLE);
        }
        // The last keyword entry with a non-empty trending list wins. Entries [a: 3 topics, b:
        // empty, c: 2 topics] leave c's two topics. When no entry has topics, trendingTopics keeps
        // its earlier value.
        for (PopularKeywords keywords : (List<PopularKeywords>) list) {
            if (keywords.getTrendingArticles() != null && keywords.getTrendingArticles().size() > 0) {
                this.trendingTopics = keywords.getTrendingArticles();
            }
        }
        List topics = this.trendingTopics;
        if (topics != null && topics.size() > 0) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popularTopicsRecycler.setLayoutManager(manager);
            popularTopicsRecycler.setHasFixedSize(true);
            popularTopicsRecycler.setAdapter(new TopicsAdapter(this.trendingTopics, this));
            popularTopicsLayout.setVisibility(View.VISIBLE);
        }
        // A keyword tag tap sets the topic source and the articles tab before putting the text in
        // the search view, so the query change that follows fetches articles.
        popularKeywordsTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {}

            @Override
            public void onTagCrossClick(int position) {}

            @Override
            public void onTagClick(int position, String text) {
                HashMap map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Search Page");
                map.put("Engagement", "Search Page - Popular Topics Click");
                map.put("Page", "Search Page");
                AppUtils.trackEngagement(SearchNewActivity.this, map);
                SearchNewActivity.this.searchSource = "topic";
                SearchNewActivity.this.selectedTab = "articles";
                SearchNewActivity.this.searchView.setQuery(text, false);
                SearchNewActivity.this.optionsButton.setVisibility(View.GONE);
                SearchNewActivity.this.keywordsLayout.setVisibility(View.GONE);
                SearchNewActivity.this.magazinesLayout.setVisibility(View.VISIBLE);
                FlurryAgent.onStartSession(SearchNewActivity.this);
                new FlurryTracker(SearchNewActivity.this).logPopularTopic("" + text);
                FlurryAgent.onEndSession(SearchNewActivity.this);
                SearchNewActivity.this.logSearchTerm(text, "1", SearchNewActivity.this.searchKeyword);
                SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
            }
        });
        // Recent searches run before applySearchKey, so the idle chain has already started when an
        // incoming key moves the screen to results.
        historyReversed = false;
        showRecentSearches();
        applySearchKey();
    }

    /**
     * Opens the filter dialog with the current language and gold values. Its choice comes back
     * through onFilterApplied or onFilterCleared.
     */
    private void showFilterDialog() {
        SearchFilterFragment.newInstance(languageFilter, goldFilter).show(getSupportFragmentManager(), "filter");
    }

    /**
     * End of the idle-screen chain: a non-empty list shows the categories row, and anything else
     * hides it.
     */
    @Override
    public void onSearchCategories(ArrayList list) {
        if (list != null && list.size() > 0) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popularCategoriesRecycler.setLayoutManager(manager);
            popularCategoriesRecycler.setHasFixedSize(true);
            popularCategoriesRecycler.setAdapter(new CategoryAdapter(list, this, "Search"));
            popularCategoriesLayout.setVisibility(View.VISIBLE);
        } else {
            popularCategoriesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the filter dialog's result. The first selected language sets languageFilter and
     * goldFilter is stored, then the chips are redrawn and the current tab is refetched.
     */
    @Override
    public void onFilterApplied(List list, String goldFilter) {
        if (list != null && list.size() > 0) {
            selectedFilters.clear();
            filterTags.removeAllTags();
            // The code of the first selected language becomes the filter. A code of "All" is
            // turned into the empty string, so fetchMagazines then sends no lang parameter.
            if (!(languageFilter = ((GetLanguages) list.get(0)).getLang_code()).equalsIgnoreCase("")
                    && languageFilter.equalsIgnoreCase("All")) {
                languageFilter = "";
            }
            filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search_filled);
        } else {
            languageFilter = "";
            filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
        }
        if (goldFilter.equalsIgnoreCase("1")) {
            filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search_filled);
        } else {
            filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
        }
        // The field is updated before showFilterChips, so its final visibility check sees the
        // new goldFilter.
        this.goldFilter = goldFilter;
        showFilterChips(list, goldFilter);
        refreshSearch();
    }

    /**
     * Rounds dp times the display density; for example, 8 dp at density 2.75 gives 22 px. Any
     * exception returns 0.
     */
    public int dpToPx(int dp) {
        try {
            return Math.round(dp * getResources().getDisplayMetrics().density);
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Runs on every change of the search text, including changes made by setQuery. Each call
     * empties the results, updates searchKeyword and handles a topic source by moving to articles.
     * It then switches between the idle view for empty text and the result view, fetches page zero
     * of the selected tab for non-empty text, and records the search.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        resetResults();
        if (searchSource.equalsIgnoreCase("topic")) {
            // Each topic before a match sets searchKeyword to the query, and a match sets "0" and
            // stops. With topics [x,y] and query "y", it goes "y" then "0". A query matching no
            // topic ends as the query, and an empty topic list leaves the earlier value.
            for (String topic : (List<String>) trendingTopics) {
                if (topic.equalsIgnoreCase(query)) {
                    searchKeyword = "0";
                    break;
                }
                searchKeyword = query;
            }
        } else {
            searchKeyword = query;
        }
        logSearchTerm(query, "3", searchKeyword);
        String source = searchSource;
        // A topic source restyles the buttons for articles, sets up the single-column article list
        // and starts the article fetch. It then clears the source, so later edits take the normal
        // path.
        if (source != null && !source.equalsIgnoreCase("") && searchSource.equalsIgnoreCase("topic")) {
            magazinesButton.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.magColor));
            magazinesButton.setBackgroundColor(getResources().getColor(com.talvarex.evrorex.R.color.fullTransparent));
            articlesButton.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.white));
            articlesButton.setBackgroundColor(getResources().getColor(com.talvarex.evrorex.R.color.magColor));
            discoverButton.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.magColor));
            discoverButton.setBackgroundColor(getResources().getColor(com.talvarex.evrorex.R.color.fullTransparent));
            tagsButton.setTextColor(getResources().getColor(com.talvarex.evrorex.R.color.magColor));
            tagsButton.setBackgroundColor(getResources().getColor(com.talvarex.evrorex.R.color.fullTransparent));
            setupResultsList(1, 1, "articles");
            fetchArticles(0, searchView.getQuery().toString());
            searchSource = "";
            selectedTab = "articles";
        }
        // Clearing the text returns to the idle view and calls showRecentSearches, which starts
        // the languages or magazines loads again. The filter row comes back if filters are still
        // applied.
        if (query.equalsIgnoreCase("")) {
            closeFragmentProgress();
            historyReversed = false;
            showRecentSearches();
            magazinesLayout.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            noResultsText.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.VISIBLE);
            scrollTopButton.setVisibility(View.GONE);
            if (!languageFilter.equalsIgnoreCase("All") && !languageFilter.equalsIgnoreCase("")
                    || goldFilter.equalsIgnoreCase("1")) {
                filterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-empty text shows the results area and the scroll-to-top button at once, before
            // any result arrives.
            optionsButton.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.GONE);
            magazinesLayout.setVisibility(View.VISIBLE);
            scrollTopButton.setVisibility(View.VISIBLE);
        }
        // From now on, pagination sends the search view's text with each page request.
        isSearching = true;
        if (!query.equalsIgnoreCase("")) {
            if (selectedTab.equalsIgnoreCase("magazines")) {
                fetchMagazines(0, searchView.getQuery().toString());
            } else if (selectedTab.equalsIgnoreCase("articles")) {
                fetchArticles(0, searchView.getQuery().toString());
            } else if (selectedTab.equalsIgnoreCase("discover")) {
                fetchDiscover(0, searchView.getQuery().toString());
            } else {
                // The tags tab uses nextPage, which resetResults has just emptied, so its search
                // starts from the first page.
                fetchConnect(nextPage, searchView.getQuery().toString(), true);
            }
        }
        // The discover adapter gets the raw text, including an empty one.
        discoverAdapter.setQuery(query);
        // The search is recorded on every change, including an empty one, along with a Flurry
        // keyword log inside its own session.
        UtilsKt.trackSearch(this, UserPrefs.getInstance(this).getEventSection(), query, userDetails, "search");
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logSearchedKeyword("" + query);
        FlurryAgent.onEndSession(this);
        return true;
    }

    /**
     * Submitting only hides the keyboard. Returning false leaves the submit to SearchView's
     * default handling, and results are fetched by onQueryTextChange as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Shows the collections row, then always loads categories to finish the idle-screen chain,
     * even for an empty or null list.
     */
    @Override
    public void onCollectionsLoaded(ArrayList list) {
        if (list != null && list.size() > 0) {
            ArrayList displayNames = new ArrayList<>();
            ArrayList collections = new ArrayList<>();
            for (Object item : list) {
                // Each task result is turned into its name with toString.
                String name = item.toString();
                collections.add(name);
                // Names get an upper-case first letter, so "travel" becomes "Travel". Names
                // shorter than two characters are kept as they are.
                if (name.length() >= 2) {
                    displayNames.add(name.substring(0, 1).toUpperCase() + name.substring(1));
                    continue;
                }
                displayNames.add(name);
            }
            // At most nine names are shown; twelve names keep the first nine.
            if (displayNames.size() > 9) {
                displayNames.subList(9, displayNames.size()).clear();
            }
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            collectionsRecycler.setLayoutManager(manager);
            collectionsRecycler.setHasFixedSize(true);
            collectionsRecycler.setAdapter(new CollectionsAdapter(displayNames, this));
            this.collectionsLayout.setVisibility(View.VISIBLE);
            // The tag listener reads the unmodified collection names, so the collection extra
            // carries each name as the task returned it.
            collectionsTags.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagLongClick(int position, String text) {}

                @Override
                public void onTagCrossClick(int position) {}

                @Override
                public void onTagClick(int position, String text) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Category Page");
                    map.put("Engagement", "Search Page - Collections - Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("collection", (String) collections.get(position));
                    SearchNewActivity.this.startActivityForResult(intent, 104);
                    SearchNewActivity.this.overridePendingTransition(com.talvarex.evrorex.R.anim.enter,
                            com.talvarex.evrorex.R.anim.exit);
                }
            });
        }
        loadCategories();
    }

    /**
     * Handles a discover hit tap. It adds the magazine to recent searches and records search,
     * engagement and card_click events with the hit's issue details and position. It then opens
     * the reader, or asks a new user to log in.
     */
    @Override
    public void onDiscoverHitClick(String magazineId, String magazineName, String editionId, String page, Hit hit,
            int position) {
        saveSearchHistory(magazineId, magazineName);
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Event", "Click");
        map.put("Type", "Discover");
        map.put("ItemID", magazineId);
        map.put("ItemName", magazineName);
        map.put("Keyword", searchView.getQuery().toString());
        AppUtils.trackSearch(this, map);
        HashMap engagementMap = new HashMap<>();
        engagementMap.put("OS", "Android");
        engagementMap.put("Type", "Magazine Reader Page");
        engagementMap.put("Engagement", "Search Page - Discover - Magazine Click");
        engagementMap.put("Page", "Search Page");
        AppUtils.trackEngagement(this, engagementMap);
        UserPrefs.getInstance(this).setEventSection(AnalyticsKeys.SEARCH);
        // The card_click model takes the magazine id from the hit's issue and the name from its
        // magazine details, plus the list position.
        UtilsKt.trackDataItem(this, UserPrefs.getInstance(this).getEventSection(),
                new AnalyticsModel(String.valueOf(hit.getIssue().getMagId()), hit.getMagDetails().getMagName(),
                hit.getIssue().getIssName(), "", "issues", "", "0", String.valueOf(position), "",
                UtilsKt.getCurrentSection(), null, null, null, null, null), userDetails, "card_click", true);
        // Guest "evrivo" users open the reader directly, and new users get the login dialog
        // instead. Everyone else opens the reader the same way as guests.
        if (UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "").equalsIgnoreCase("1")) {
            new CoroutineAsyncTask("onDiscoverDetailTapped") {
                @Override
                public Object doInBackground(Object[] params) {
                    return prepareIntent((String[]) params);
                }

                // Runs off the main thread because it reads the issue from the database first.
                // The params order is magazineId, editionId, page, magazineName, matching the
                // execute call.
                public Intent prepareIntent(String... params) {
                    SearchNewActivity.this.userSession.getIssues(params[0], "", params[1]);
                    Intent intent = new Intent(SearchNewActivity.this, PDFActivity.class);
                    intent.putExtra("magazineName", params[3]);
                    intent.putExtra("magazineId", params[0]);
                    intent.putExtra("editionId", params[1]);
                    intent.putExtra("page", params[2]);
                    intent.putExtra("user_selected", "bookmark");
                    intent.putExtra("comingFrom", "search-pdf");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(67108864);
                    return intent;
                }

                public void openReader(Intent intent) {
                    super.onPostExecute(intent);
                    // The task can finish after the user has left, so the reader opens only while
                    // the activity is still running and an intent was built.
                    if (!SearchNewActivity.this.isFinishing() && intent != null) {
                        SearchNewActivity.this.startActivity(intent);
                    }
                }

                @Override
                public void onPostExecute(Object result) {
                    openReader((Intent) result);
                }
            }.execute(new String[]{magazineId, editionId, page, magazineName});
        } else if (UserPrefs.getInstance(this).getStringPref("isNewUser").equals("1")) {
            AppUtils.showLoginForPurchase(this);
        } else {
            // Same task as the guest branch: the reader opens at the given magazine, edition and
            // page.
            new CoroutineAsyncTask("onDiscoverDetailTapped") {
                @Override
                public Object doInBackground(Object[] params) {
                    return prepareIntent((String[]) params);
                }

                public Intent prepareIntent(String... params) {
                    SearchNewActivity.this.userSession.getIssues(params[0], "", params[1]);
                    Intent intent = new Intent(SearchNewActivity.this, PDFActivity.class);
                    intent.putExtra("magazineName", params[3]);
                    intent.putExtra("magazineId", params[0]);
                    intent.putExtra("editionId", params[1]);
                    intent.putExtra("page", params[2]);
                    intent.putExtra("user_selected", "bookmark");
                    intent.putExtra("comingFrom", "search-pdf");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(67108864);
                    return intent;
                }

                public void openReader(Intent intent) {
                    super.onPostExecute(intent);
                    if (!SearchNewActivity.this.isFinishing() && intent != null) {
                        SearchNewActivity.this.startActivity(intent);
                    }
                }

                @Override
                public void onPostExecute(Object result) {
                    openReader((Intent) result);
                }
            }.execute(new String[]{magazineId, editionId, page, magazineName});
        }
    }

    /**
     * Handles a magazine tap from results, recent searches or popular magazines. It records search
     * and engagement events, adds the magazine to history unless saveToHistory was cleared, and
     * records a card_click built from the MagHit or the MagData. It then opens the issue screen
     * with the magazine id.
     */
    @Override
    public void onMagazineClick(String magazineId, String magazineName, boolean fromSearch, MagHit magHit,
            MagData data, int position) {
        // Only a non-null hit replaces the stored one, so popular magazine taps, which pass null,
        // keep the earlier value.
        if (magHit != null) {
            this.lastMagHit = magHit;
        }
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Event", "Click");
        map.put("Type", "Magazine");
        map.put("ItemID", magazineId);
        map.put("ItemName", magazineName);
        map.put("Keyword", searchView.getQuery().toString());
        AppUtils.trackSearch(this, map);
        HashMap engagementMap = new HashMap<>();
        engagementMap.put("OS", "Android");
        engagementMap.put("Landing Page", "Magazine Page");
        engagementMap.put("Engagement", "Search Page - Magazines - Magazine Click");
        engagementMap.put("Page", "Search Page");
        AppUtils.trackEngagement(this, engagementMap);
        // A cleared flag skips this one write. The flag is set back right after, so the next click
        // is saved again.
        if (saveToHistory) {
            saveSearchHistory(magazineId, magazineName);
        }
        saveToHistory = true;
        UserPrefs.getInstance(this).setEventSection(AnalyticsKeys.SEARCH);
        if (magHit != null) {
            // The first language of the hit is used, or an empty string for an empty list. Recent
            // search taps build their MagHit with an empty language list, so they take the
            // empty-string path.
            String language = !magHit.getLang().isEmpty() ? (String) magHit.getLang().get(0) : "";
            UtilsKt.trackDataItem(this, UserPrefs.getInstance(this).getEventSection(),
                    new AnalyticsModel(magHit.getObjectID(), magHit.getMagName(), "", language, "magazine",
                    String.valueOf(magHit.getAgeRat()), "0", String.valueOf(position), "",
                    UtilsKt.getCurrentSection(), null, null, null, null, null),
                    userDetails, "card_click", true);
        } else if (data != null) {
            // Popular magazine taps pass MagData instead. Its issue id goes into the event, and
            // the language is left empty.
            UtilsKt.trackDataItem(this, UserPrefs.getInstance(this).getEventSection(),
                    new AnalyticsModel(data.getObjectID(), data.getMagName(), data.getIssueId(), "", "magazine", "",
                    "0", String.valueOf(position), "", UtilsKt.getCurrentSection(), null, null, null, null, null),
                    userDetails, "card_click", true);
        }
        // The issue screen gets only the magazine id; the other arguments affect the events alone.
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magazineId);
        startActivity(intent);
    }

    /**
     * Passes the filter switch to the articles adapter once it exists.
     */
    @Override
    public void onFilterChanged(boolean enabled) {
        ArticlesAdapter adapter = articlesAdapter;
        if (adapter != null) {
            adapter.refresh(enabled);
        }
    }

    /**
     * Same reset as the clear-all text: both filters and the selected list are cleared, the search
     * reruns, and every chip and the filter row hide.
     */
    @Override
    public void onFilterCleared() {
        languageFilter = "";
        goldFilter = "0";
        selectedFilters.clear();
        refreshSearch();
        filterButton.setBackgroundResource(com.talvarex.evrorex.R.drawable.filter_search);
        clearFiltersText.setVisibility(View.GONE);
        languageFilterLayout.setVisibility(View.GONE);
        magazineFilterLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
    }

    /**
     * Records a Close search event with the current text and hides the keyboard if a focused view
     * has a window. It then finishes with the exit animations.
     */
    @Override
    public void onBackPressed() {
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Event", "Close");
        map.put("Keyword", searchView.getQuery().toString());
        AppUtils.trackSearch(this, map);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
        overridePendingTransition(com.talvarex.evrorex.R.anim.exit_finish, com.talvarex.evrorex.R.anim.enter_finish);
    }

    /**
     * Only the magazine tab is rebuilt on rotation, with the columns and spacing setupMagazineGrid
     * picks for the screen type. The first visible item is re-scrolled into view. Other tabs keep
     * their existing manager.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The position is read before setupMagazineGrid replaces gridLayoutManager, since the new
        // manager starts with no layout.
        int findFirstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        if (resultType.equalsIgnoreCase("magazine")) {
            setupMagazineGrid();
            resultsRecycler.setAdapter(magazinesAdapter);
            gridLayoutManager.scrollToPosition(findFirstVisibleItemPosition);
        }
    }

    /**
     * Reads screen_type first and, for "1", fixes the screen orientation before the layout is set.
     * The order afterwards matters. initUser provides the user and store values, getCleverTapId
     * the id for discover, initViews the views and adapters, and loadPopularKeywords starts the
     * idle-screen chain. searchModel is created last, and only later tab taps read it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if ((screenType = getResources().getString(com.talvarex.evrorex.R.string.screen_type)).equalsIgnoreCase("1")) {
            setRequestedOrientation(1);
        }
        setContentView(com.talvarex.evrorex.R.layout.activity_search_new);
        uniqueId = DeviceUtils.generateId();
        appInitializer = new AppInitializer(this);
        // Both extras are read before initViews, because setupSearchView picks the hint from
        // fromActivity and applySearchKey uses searchKey.
        if (getIntent().hasExtra("key")) {
            searchKey = getIntent().getStringExtra("key");
        }
        if (getIntent().hasExtra("activity")) {
            fromActivity = getIntent().getStringExtra("activity");
        }
        initUser();
        getCleverTapId();
        initViews();
        loadPopularKeywords();
        searchModel = new SearchModel();
        // A selectedTopic extra goes straight into the search as a topic query.
        if (getIntent().hasExtra("selectedTopic")) {
            selectTopic(getIntent().getStringExtra("selectedTopic"));
        }
    }

    /**
     * Sets the event section to search and has dispatchResult flush the stored impressions.
     * dispatchResult calls onImpressionsFlushed with the count, source and session id. The
     * superclass call comes last.
     */
    @Override
    public void onPause() {
        UserPrefs.getInstance(this).setEventSection(AnalyticsKeys.SEARCH);
        UtilsKt.dispatchResult(userSession, UtilsKt.getCurrentSection(),
                UserPrefs.getInstance(this).getEventSection(),
                (Function3<Integer, String, String, Unit>) (count, source, sessionId) ->
                        onImpressionsFlushed(count, source, sessionId));
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * The current section becomes mg_search unless a deep link or push notification set it. The
     * event section is always set to search.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink")
                && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection("mg_search");
        }
        UserPrefs.getInstance(this).setEventSection(AnalyticsKeys.SEARCH);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Handles an article tap. It records search and engagement events and a card_click built from
     * the article, then opens the article reader or asks a new user to log in.
     */
    @Override
    public void onArticleClicked(ArrayList list, int position) {
        HashMap map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Event", "Click");
        map.put("Type", "Articles");
        map.put("ItemID", ((Articles) list.get(position)).getMagid());
        map.put("ItemName", ((Articles) list.get(position)).getMagname());
        map.put("Keyword", searchView.getQuery().toString());
        AppUtils.trackSearch(this, map);
        HashMap engagementMap = new HashMap<>();
        engagementMap.put("OS", "Android");
        engagementMap.put("Landing Page", "Stories Reader Page");
        engagementMap.put("Engagement", "Search Page - Stories - Stories Click");
        engagementMap.put("Page", "Search Page");
        AppUtils.trackEngagement(this, engagementMap);
        Articles articles = (Articles) list.get(position);
        UserPrefs.getInstance(this).setEventSection(AnalyticsKeys.SEARCH);
        UtilsKt.trackDataItem(this, UserPrefs.getInstance(this).getEventSection(),
                new AnalyticsModel(articles.getMagid(), articles.getMagname(), articles.getArtid(),
                articles.getLangCode(), "article", String.valueOf(articles.getAgerate()), "0",
                String.valueOf(position), "", UtilsKt.getCurrentSection(), null, null, null, null, null),
                userDetails, "card_click", true);
        // Same three-way access rule as discover: guest evrivo opens the article, a new user is
        // asked to log in, and everyone else opens it.
        if (UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "").equalsIgnoreCase("1")) {
            Intent intent = new Intent(this, ArticleActivity.class);
            // The whole list is passed with the tapped position, and the reader starts under
            // request code 600.
            intent.putExtra("articlemodel", list);
            intent.putExtra("position", position);
            intent.putExtra("isFrom", "Search");
            startActivityForResult(intent, 600);
            overridePendingTransition(com.talvarex.evrorex.R.anim.enter, com.talvarex.evrorex.R.anim.exit);
        } else if (UserPrefs.getInstance(this).getStringPref("isNewUser").equals("1")) {
            AppUtils.showLoginForPurchase(this);
        } else {
            Intent intent = new Intent(this, ArticleActivity.class);
            intent.putExtra("articlemodel", list);
            intent.putExtra("position", position);
            intent.putExtra("isFrom", "Search");
            startActivityForResult(intent, 600);
            overridePendingTransition(com.talvarex.evrorex.R.anim.enter, com.talvarex.evrorex.R.anim.exit);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Horizontal row of trending topic strings. A tap behaves like a popular keyword tag tap.
     */
    private class TopicsAdapter extends RecyclerView.Adapter {
        private List items;
        private Context context;

        public TopicsAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bind(ViewHolder holder, int position) {
            holder.nameText.setText("" + (String) this.items.get(position));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Search Page");
                    map.put("Engagement", "Search Page - Popular Topics Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    SearchNewActivity.this.searchSource = "topic";
                    SearchNewActivity.this.selectedTab = "articles";
                    // selectedTab and searchSource are set before setQuery, so the resulting query
                    // change fetches articles for the topic.
                    SearchNewActivity.this.searchView.setQuery((CharSequence) TopicsAdapter.this.items.get(position), false);
                    SearchNewActivity.this.optionsButton.setVisibility(View.GONE);
                    SearchNewActivity.this.keywordsLayout.setVisibility(View.GONE);
                    SearchNewActivity.this.magazinesLayout.setVisibility(View.VISIBLE);
                    FlurryAgent.onStartSession(SearchNewActivity.this);
                    new FlurryTracker(SearchNewActivity.this).logPopularTopic("" + (String) TopicsAdapter.this.items.get(position));
                    FlurryAgent.onEndSession(SearchNewActivity.this);
                    SearchNewActivity.this.logSearchTerm((String) TopicsAdapter.this.items.get(position), "1",
                            SearchNewActivity.this.searchKeyword);
                    SearchNewActivity.this.filterLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // The topic and collection rows inflate the same search_tags_list item layout.
            View view = LayoutInflater.from(group.getContext())
                    .inflate(com.talvarex.evrorex.R.layout.search_tags_list, group, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ViewHolder) holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout layout;

            public ViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(com.talvarex.evrorex.R.id.txt_name);
                layout = (LinearLayout) view.findViewById(com.talvarex.evrorex.R.id.layout_main);
            }
        }
    }

    /**
     * Horizontal row of recent searches, showing each magazine's cover and name, with cover sizes
     * taken from the screen.
     */
    private class RecentSearchesAdapter extends RecyclerView.Adapter {
        private FrameLayout.LayoutParams layoutParams;
        private List items;
        private Context context;
        private DisplayMetrics displayMetrics;
        ImageLoader imageLoader;
        private CdnUrls imageUrlHelper;

        public RecentSearchesAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
            displayMetrics = new DisplayMetrics();
            imageLoader = new ImageLoader(context);
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The metrics filled just above are replaced inside setupLayoutParams, which fills a
            // new DisplayMetrics object of its own.
            setupLayoutParams(context);
            imageUrlHelper = new CdnUrls(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bind(ViewHolder holder, int position) {
            SearchedHistory history = (SearchedHistory) this.items.get(position);
            // The cover URL is built from the magazine id alone, since the history stores only the
            // id and name.
            String coverUrl = imageUrlHelper.magazineCoverUrl(history.getMagId());
            holder.nameText.setText(history.getMagName());
            imageLoader.loadImage(coverUrl, holder.coverImage);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Magazine Page");
                    map.put("Engagement", "Search Page - Recent Searches - Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    // A tap builds a minimal MagHit from the stored id and name, with an empty
                    // language list, and goes through onMagazineClick like a search result.
                    MagHit hit = new MagHit();
                    hit.setMagName(history.getMagName());
                    hit.setObjectID(history.getMagId());
                    hit.setObjectID(history.getMagId());
                    hit.setLang(new ArrayList<>());
                    SearchNewActivity.this.onMagazineClick(history.getMagId(), history.getMagName(), true, hit, null,
                            position);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext())
                    .inflate(com.talvarex.evrorex.R.layout.recent_searches, group, false);
            return new ViewHolder(view);
        }

        /**
         * Sizes the cover from the display in pixels, using integer division. A portrait phone of
         * height 2000 gets height 2000/4 = 500 and width 500/5*4 = 400. Screen types "2" and "3"
         * use height/5, giving 400 by 320. Landscape uses width/6.5 by height/3, so 2000 by 1200
         * gives 307 by 400.
         */
        public void setupLayoutParams(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            displayMetrics = metrics;
            AppUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
            if (context != null) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                String screenType = context.getResources().getString(com.talvarex.evrorex.R.string.screen_type);
                if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    if (!screenType.equals("2") && !screenType.equals("3")) {
                        layoutParams = new FrameLayout.LayoutParams(
                                displayMetrics.heightPixels / 4 / 5 * 4, displayMetrics.heightPixels / 4);
                    } else {
                        layoutParams = new FrameLayout.LayoutParams(
                                displayMetrics.heightPixels / 5 / 5 * 4, displayMetrics.heightPixels / 5);
                    }
                } else {
                    layoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5),
                            displayMetrics.heightPixels / 3);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ViewHolder) holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView coverImage;
            private TextView nameText;
            private LinearLayout layout;

            public ViewHolder(View view) {
                super(view);
                coverImage = (ImageView) view.findViewById(com.talvarex.evrorex.R.id.img_recent_seraches);
                nameText = (TextView) view.findViewById(com.talvarex.evrorex.R.id.magazineName);
                layout = (LinearLayout) view.findViewById(com.talvarex.evrorex.R.id.layout);
                // layoutParams is null only when setupLayoutParams got a null context, and then
                // the cover keeps its layout's own size.
                if (RecentSearchesAdapter.this.layoutParams != null) {
                    coverImage.setLayoutParams(RecentSearchesAdapter.this.layoutParams);
                }
            }
        }
    }

    /**
     * Horizontal row of collection names. A tap opens the category detail screen for that
     * collection with flag 4, under request code 104.
     */
    private class CollectionsAdapter extends RecyclerView.Adapter {
        private List items;
        private Context context;

        public CollectionsAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bind(ViewHolder holder, int position) {
            holder.nameText.setText("" + (String) this.items.get(position));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "Search Page - Collections Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("collection", (String) CollectionsAdapter.this.items.get(position));
                    SearchNewActivity.this.startActivityForResult(intent, 104);
                    SearchNewActivity.this.overridePendingTransition(com.talvarex.evrorex.R.anim.enter,
                            com.talvarex.evrorex.R.anim.exit);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext())
                    .inflate(com.talvarex.evrorex.R.layout.search_tags_list, group, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ViewHolder) holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout layout;

            public ViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(com.talvarex.evrorex.R.id.txt_name);
                layout = (LinearLayout) view.findViewById(com.talvarex.evrorex.R.id.layout_main);
            }
        }
    }

    /**
     * Horizontal row of languages. A tap opens the category detail screen filtered to that
     * language's code, as the language tag handler does.
     */
    private class LanguagesAdapter extends RecyclerView.Adapter {
        private List items;
        private Context context;

        public LanguagesAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
        }

        public void bind(ViewHolder holder, int position) {
            GetLanguages language = (GetLanguages) this.items.get(position);
            holder.nameText.setText("" + language.getLang());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Category Page");
                    map.put("Engagement", "Search Page - Languages - Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("language", language.getLang_code());
                    intent.putExtra("language_display_name", language.getLang());
                    SearchNewActivity.this.startActivityForResult(intent, 104);
                    SearchNewActivity.this.overridePendingTransition(com.talvarex.evrorex.R.anim.enter,
                            com.talvarex.evrorex.R.anim.exit);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext())
                    .inflate(com.talvarex.evrorex.R.layout.search_lang_list, group, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ViewHolder) holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout layout;

            public ViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(com.talvarex.evrorex.R.id.txt_name);
                layout = (LinearLayout) view.findViewById(com.talvarex.evrorex.R.id.layout_main);
            }
        }
    }

    /**
     * Horizontal row of popular magazines with cover thumbnails.
     */
    private class PopularMagazinesAdapter extends RecyclerView.Adapter {
        private FrameLayout.LayoutParams layoutParams;
        private List items;
        private Context context;
        private DisplayMetrics displayMetrics;
        private ImageLoader imageLoader;
        private CdnUrls imageUrlHelper;

        public PopularMagazinesAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
            displayMetrics = new DisplayMetrics();
            imageLoader = new ImageLoader(context);
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            setupLayoutParams(context);
            imageUrlHelper = new CdnUrls(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bind(ViewHolder holder, int position) {
            MagData magazine = (MagData) this.items.get(position);
            holder.nameText.setText(magazine.getMagName());
            // Covers come from the thumbnail URL of the magazine's image path, not from the id as
            // in recent searches.
            String coverUrl = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());
            imageLoader.loadImage(coverUrl, holder.coverImage);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Magazine Page");
                    map.put("Engagement", "Search Page - Popular Magazines Click");
                    map.put("Page", "Search Page");
                    AppUtils.trackEngagement(SearchNewActivity.this, map);
                    // Keeps this tap out of the recent-search history; onMagazineClick resets
                    // the flag afterwards.
                    SearchNewActivity.this.saveToHistory = false;
                    SearchNewActivity.this.onMagazineClick(magazine.getObjectID(), magazine.getMagName(), false, null,
                            magazine, position);
                    // The tap is logged to Flurry inside its own session, then through
                    // logSearchTerm with type "2".
                    FlurryAgent.onStartSession(SearchNewActivity.this);
                    new FlurryTracker(SearchNewActivity.this).logMagazine("" + magazine.getMagName(), magazine.getObjectID());
                    FlurryAgent.onEndSession(SearchNewActivity.this);
                    SearchNewActivity.this.logSearchTerm(magazine.getMagName(), "2", SearchNewActivity.this.searchKeyword);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext())
                    .inflate(com.talvarex.evrorex.R.layout.recent_searches, group, false);
            return new ViewHolder(view);
        }

        /**
         * Sizes covers in pixels; integer division runs before the multiplication by 4.5. A
         * portrait phone of height 2000 gives width 2000/4/5 = 100, times 4.5 = 450, and height
         * 2000/3.5 = 571. Screen types "2" and "3" give 360 by 444, and landscape with width 2000
         * also gives 360 by 444, computed from the width.
         */
        public void setupLayoutParams(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            displayMetrics = metrics;
            if (context != null) {
                AppUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
            }
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            context.getResources().getString(com.talvarex.evrorex.R.string.screen_type);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            int width;
            double height;
            double base;
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (!context.getResources().getString(com.talvarex.evrorex.R.string.screen_type).equals("2")
                        && !context.getResources().getString(com.talvarex.evrorex.R.string.screen_type).equals("3")) {
                    width = (int) (heightPixels / 4 / 5 * 4.5);
                    height = heightPixels / 3.5;
                } else {
                    width = (int) (heightPixels / 5 / 5 * 4.5);
                    base = heightPixels;
                    height = base / 4.5;
                }
            } else {
                width = (int) (widthPixels / 5 / 5 * 4.5);
                base = widthPixels;
                height = base / 4.5;
            }
            layoutParams = new FrameLayout.LayoutParams(width, (int) height);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ViewHolder) holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView coverImage;
            private TextView nameText;
            private LinearLayout layout;

            public ViewHolder(View view) {
                super(view);
                coverImage = (ImageView) view.findViewById(com.talvarex.evrorex.R.id.img_recent_seraches);
                nameText = (TextView) view.findViewById(com.talvarex.evrorex.R.id.magazineName);
                layout = (LinearLayout) view.findViewById(com.talvarex.evrorex.R.id.layout);
                if (PopularMagazinesAdapter.this.layoutParams != null) {
                    coverImage.setLayoutParams(PopularMagazinesAdapter.this.layoutParams);
                }
            }
        }
    }
}
