/*
 * Shows the magazines of one library in a grid, with a search box and page-by-page loading as the
 * user scrolls. newInstance stores the library id and name as arguments, onCreate reads them, and
 * onCreateView wires the views, builds the grid and starts the first request. loadLibraryMagazines
 * fills the empty adapter for the initial list or a submitted search. The scroll listener calls
 * loadRemainingMagazines for later pages. Both loaders write currentPage and totalPages, and the
 * scroll listener reads them to pick the next page. Each search submit bumps searchGeneration so
 * that paging results started under an older search are dropped.
 */
package com.talvarex.evrorex.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.utils.AppUtils;

import app.adapters.MagazineContentAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Also registered as an AbsListView scroll listener, but both of those callbacks are empty; paging
 * is driven by the RecyclerView listener added in onCreateView.
 */
public class LibraryDetailFragment extends Fragment implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

    /**
     * Set in onAttach, which runs before onCreateView, so the search view and loaders can use it.
     */
    private Context context;
    private SearchView searchView;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noResultsText;
    private Button scrollTopButton;
    private MagazineContentAdapter magazineAdapter;
    /**
     * currentPage and totalPages come from the last response's page and nbPages; nextPage is
     * recomputed from currentPage on each scroll that reaches the end.
     */
    private int currentPage, totalPages, nextPage = 0;
    /**
     * Set while a page request is running so that repeated end-of-list scroll events don't start
     * overlapping page loads.
     */
    private boolean loadingPage;
    /**
     * Read inside doInBackground and compared with a value captured when the page request started,
     * so it is volatile.
     */
    private volatile int searchGeneration;
    /**
     * Only the first-page or search request is stored here, so onQueryTextSubmit can cancel it.
     */
    private Call currentCall;
    /**
     * searchQuery may be null before the first submit; the paging request then sends no query.
     */
    private String searchQuery, screenType, libraryId, libraryName;
    /**
     * Holds the hits of the last page request; the scroll listener clears it before each page
     * request, and loadRemainingMagazines only accepts a response while it is empty.
     */
    private List magazines = new ArrayList();

    /**
     * Sends libId as libID and query as the search query, with an empty string meaning no filter.
     * Without a network transport it shows the no-internet message and sends no request.
     */
    private void loadLibraryMagazines(String libId, String libName, final String query) {
        // Checked on the calling thread before any task starts, so offline nothing is queued and
        // the list keeps its current contents.
        if(!AppUtils.hasActiveTransport(context)) {
            progressBar.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
            noResultsText.setText(R.string.no_internet);
        } else {
            new CoroutineAsyncTask<String, Void, List<MagData>>("getLibraryMagazines") {

                @Override
                public List<MagData> doInBackground(String... strArr) {
                    List<MagData> list = null;
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("libID", strArr[0]);
                    hashMap.put("query", query);
                    // Kept in the field before execute so a later submit can cancel this exact
                    // call.
                    currentCall = ApiServiceFactory.evrorexMaglistsService().getLibraryMagazines(hashMap);

                    MagDataResponse magDataResponse;
                    try {
                        // A failed or cancelled call throws and becomes null here; body() is also
                        // null for a non-successful HTTP response, so both lead to the "no
                        // magazines" message.
                        magDataResponse = (MagDataResponse) currentCall.execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        magDataResponse = null;
                    }
                    if(magDataResponse != null) {
                        list = new ArrayList<>();
                        if (list.size() == 0) {
                            list = magDataResponse.getHits();
                            // Recording the page numbers here lets scrolling continue from this
                            // response, for example page 0 of 3 makes page 1 the next request.
                            currentPage = magDataResponse.getPage();
                            totalPages = magDataResponse.getNbPages();
                        }
                    }
                    return list;
                }

                @Override
                public void onPostExecute(List<MagData> list) {
                    super.onPostExecute(list);
                    noResultsText.setVisibility(View.GONE);
                    // An empty hit list and a failed request are shown the same way, as no
                    // magazines found.
                    if (list != null && !(list.size() <= 0)) {
                        magazineAdapter.addMagazines(list);
                    } else {
                        noResultsText.setVisibility(View.VISIBLE);
                        noResultsText.setText(R.string.no_magazines_found);
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                    noResultsText.setVisibility(View.GONE);
                }
            }.execute(libId, libName);
        }
    }

    /**
     * Requests the given page, adding the current searchQuery only when it is non-empty so that paging
     * keeps the same filter. Failures and empty pages add nothing and show no message.
     */
    private void loadRemainingMagazines(String libId, String libName, final int page) {
        // Offline, the no-internet text is shown even though earlier pages stay in the list.
        if(!AppUtils.hasActiveTransport(context)) {
            progressBar.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
            noResultsText.setText(R.string.no_internet);
        } else {
            // Set before the task starts so the next scroll event already sees a load in progress;
            // it is cleared only in onPostExecute.
            loadingPage = true;
            // Captured now so that if a search is submitted while this page loads, the old page's
            // results are not added to the new search.
            final int generation = searchGeneration;
            new CoroutineAsyncTask<String, Void, List<MagData>>("getRemainingLibraryMagazines") {

                @Override
                public List<MagData> doInBackground(String... strArr) {
                    List<MagData> list = null;
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("libID", strArr[0]);
                    hashMap.put("page", String.valueOf(page));
                    // Sends the active search filter so later pages match the first one; null and
                    // empty queries are both left out.
                    if(searchQuery != null && !searchQuery.equals("") && searchQuery.length() > 0) {
                        hashMap.put("query", searchQuery);
                    }
                    Call<MagDataResponse> libraryMagazines = ApiServiceFactory.evrorexMaglistsService().getLibraryMagazines(hashMap);

                    MagDataResponse magDataResponse;
                    try {
                        magDataResponse = libraryMagazines.execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        magDataResponse = null;
                    }
                    // The response is taken only if the scroll listener's clear left magazines
                    // empty and no new search has started since the request began.
                    if(magDataResponse != null && magazines.size() == 0 && generation == searchGeneration) {
                        magazines = magDataResponse.getHits();
                        list = magazines;
                        currentPage = magDataResponse.getPage();
                        totalPages = magDataResponse.getNbPages();
                    }
                    return list;
                }

                @Override
                public void onPostExecute(List<MagData> list) {
                    super.onPostExecute(list);
                    loadingPage = false;
                    // The generation is checked again here because a search may have been
                    // submitted after doInBackground finished.
                    if (list != null && !(list.size() <= 0) && generation == searchGeneration) {
                        magazineAdapter.addMagazines(list);
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }
            }.execute(libId, libName);
        }
    }

    /**
     * Rebuilds the grid for the device size bucket in screenType and the current orientation. Old
     * decorations are removed first so repeated calls, as on a configuration change, don't stack
     * spacing. For "2" a portrait screen gets 3 columns and landscape 4. Any other screenType adds
     * no decoration and keeps the previous layoutManager, which is null on the first call.
     */
    private void updateLayoutManager() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        if (screenType.equalsIgnoreCase("1")) {
            // The spacing is the adapter's size constant converted from dp to pixels with dpToPx.
            recyclerView.addItemDecoration(new com.talvarex.evrorex.GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_SMALL), true, 0));
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            recyclerView.addItemDecoration(new com.talvarex.evrorex.GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_MEDIUM), true, 0));
            layoutManager = new GridLayoutManager(getActivity(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4);
        } else if (screenType.equalsIgnoreCase("3")) {
            recyclerView.addItemDecoration(new com.talvarex.evrorex.GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_LARGE), true, 0));
            layoutManager = new GridLayoutManager(getActivity(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * The empty constructor lets the framework recreate the fragment; its arguments are restored
     * from the bundle set in newInstance.
     */
    public LibraryDetailFragment() {
    }

    /**
     * Passing the id and name as arguments, not constructor parameters, keeps them across fragment
     * recreation.
     */
    public static Fragment newInstance(String libId, String libName) {
        Fragment libraryDetailFragment = new LibraryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("libId", libId);
        bundle.putString("libName", libName);
        libraryDetailFragment.setArguments(bundle);
        return libraryDetailFragment;
    }

    /**
     * Needs context from onAttach and the activity's component name, so it runs from onCreateView.
     * The listener set here routes submits to onQueryTextSubmit.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen edit field in
        // landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setFocusable(true);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf");
        searchEditText.setTypeface(font);
        ImageView searchClose = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        // Swap the cursor drawable through reflection, as there is no public setter for it
        try{
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEditText,R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchEditText.setHint(getResources().getString(R.string.search_magazines_dot));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        // Uses the app-wide default night mode setting, not the current configuration, to pick
        // white or black text.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            searchEditText.setTextColor(getResources().getColor(R.color.white87));
        } else {
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        // The single-argument setTextSize uses scaled pixels, so this is 14sp.
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0,0,0,0);
    }

    /**
     * Returning true tells SearchView the submit was handled, so it does not perform its default
     * search action. The adapter is cleared before the new request, so old results never mix with
     * the new ones.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        noResultsText.setVisibility(View.GONE);
        searchQuery = s;
        // Bumped before anything else, so a page task that is still running fails its generation
        // check and its results are dropped.
        searchGeneration++;
        if (currentCall != null) {
            currentCall.cancel();
        }
        // A null or empty submit reloads the unfiltered library by sending an empty query.
        if(s == null || s.equals("")) {
            magazineAdapter.clearMagazines();
            magazineAdapter.notifyDataSetChanged();
            loadLibraryMagazines(libraryId, libraryName, "");
        } else {
            magazineAdapter.clearMagazines();
            magazineAdapter.notifyDataSetChanged();
            loadLibraryMagazines(libraryId, libraryName, s);
        }

        return true;
    }

    /**
     * Returning false leaves typing to SearchView's default handling; no request is made until
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    /**
     * Rounds to the nearest pixel, for example 8dp at density 2.625 gives 21px.
     */
    public int dpToPx(int i) {
        return Math.round(i * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Runs when the configuration change is delivered to this fragment instead of recreating its
     * view, so the column count follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        updateLayoutManager();
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen type string comes from resources, so the resource qualifiers decide which
        // grid branch updateLayoutManager takes.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        // Without arguments libraryId and libraryName stay null and are sent as they are.
        if (getArguments() != null) {
            libraryId = getArguments().getString("libId");
            libraryName = getArguments().getString("libName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_detail, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.library_magazine_list_view);
        progressBar = (ProgressBar) view.findViewById(R.id.library_detail_progress);
        noResultsText = (TextView) view.findViewById(R.id.library_detail_internet_text_view);
        noResultsText.setVisibility(View.GONE);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        scrollTopButton.setVisibility(View.GONE);
        searchView = (SearchView) view.findViewById(R.id.lib_magazine_searchView);
        setupSearchView();
        updateLayoutManager();
        // Starts empty and is filled by onPostExecute of the loaders.
        magazineAdapter = new MagazineContentAdapter(getActivity(), new ArrayList<>(), "", libraryId);
        recyclerView.setAdapter(magazineAdapter);
        // The first request sends an empty query, the same as an empty search submit.
        loadLibraryMagazines(libraryId, libraryName, "");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                // Uses the field layoutManager, which updateLayoutManager may replace, so it
                // always reads the grid currently attached.
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The jump-to-top button shows once the first visible position is 10 or more, for
                // example after scrolling past five rows of a 2-column grid.
                if (findFirstVisibleItemPosition >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // Reached the end of the list: load the next page if there is one
                if (childCount + findFirstVisibleItemPosition == itemCount) {
                    // The next page is one past the last page received: with currentPage 0 and
                    // totalPages 3, page 1 is requested, and with totalPages 1 nothing more is
                    // loaded.
                    nextPage = currentPage;
                    nextPage++;
                    if (totalPages > nextPage && !loadingPage)  {
                        // Emptying magazines here is what lets loadRemainingMagazines accept the
                        // coming response.
                        magazines.clear();
                        if (AppUtils.hasActiveTransport(getActivity())) {
                            loadRemainingMagazines(libraryId, libraryName, nextPage);
                        }
                    }
                }
            }
        });

        // Returning -1 from getVerticalSnapPreference is SNAP_TO_START, which aligns the target
        // item with the top of the list.
        final LinearSmoothScroller lsmSmoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The value is milliseconds per pixel, so at 480 dpi each pixel takes about
                // 0.002ms.
                return 1.0f / ((float) displayMetrics.densityDpi);
            }
        };
        // scrollToPosition jumps straight to the first item with no animation.
        scrollTopButton.setOnClickListener((v -> {
            recyclerView.scrollToPosition(0);
        }));
        return view;
    }
}
