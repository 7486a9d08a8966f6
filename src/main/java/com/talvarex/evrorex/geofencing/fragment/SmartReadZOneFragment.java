/*
 * Shows a grid of magazines for a library zone, with a title bar that swaps for a search bar, and
 * hands menu, map and passcode actions to the host through SmartReadListener. Loading runs in
 * AsyncTasks on the thread pool executor: loadMagazines fetches the first page for a query, and
 * loadMoreMagazines fetches later pages when the scroll listener sees the last item on screen.
 * Paging uses serverPage and totalPages, taken from the last accepted response. Each query change
 * bumps loadGeneration, cancels the pending first-page call and clears the adapter, so results
 * from older tasks are dropped. userDetails must be loaded before any fetch because both tasks
 * read its age rating.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import app.evrivo.MagazineAdapter;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;
import com.talvarex.evrorex.views.ScrollStateListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the magazines of the library zone stored under "evrivo_libId". Page 0 is fetched on
 * open and on every query change, and later pages are fetched as the grid is scrolled to its end.
 */
public class SmartReadZOneFragment extends Fragment implements SearchView.OnQueryTextListener {

    private View rootView;
    private Context context;
    private ImageView searchButton;
    private int initialPage = 0;
    private Button scrollTopButton;
    private GridLayoutManager gridLayoutManager;
    private int pageLimit = 200;
    private HomeCallback homeCallback;
    /**
     * Page count from the last accepted response; a further page is requested only while
     * serverPage + 1 is below it.
     */
    private int totalPages;
    /**
     * Index of the last page the server reported in its response, not the index that was
     * requested.
     */
    private int serverPage;
    private ImageView menuButton;
    private int prefetchCount = 5;
    private LinearLayout noInternetLayout;
    private LinearLayout searchLayout;
    private LinearLayout magazineLayout;
    private TextView noMagazinesText;
    private SearchView searchView;
    private MagazineAdapter adapter;
    private ImageView searchCloseButton;
    private RecyclerView recyclerView;
    private int currentPage = 0;
    private ImageView mapButton;
    private FrameLayout magazineAnimateLayout;
    private RelativeLayout titleLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set only when the attached context implements SmartReadListener; the click handlers check it
     * for null before use.
     */
    private SmartReadListener listener;
    /**
     * Both are filled lazily by loadUserDetails; userDetails supplies the age rating sent with
     * every request.
     */
    private MagazineDatabase dbHelper = null;
    private UserDetails userDetails = null;
    /**
     * List handed to the adapter when the view is created; it is cleared together with the adapter
     * on every query change.
     */
    private List<MagData> magazineList = new ArrayList<>();
    /**
     * Consulted by showEmptyState and onConfigurationChanged; the grid is rebuilt on a
     * configuration change only while this list holds items.
     */
    private ArrayList cachedMagazines = new ArrayList();
    /**
     * Holds the latest extra page; the scroll listener clears it before each fetch because the
     * background task takes the response only when this list is empty.
     */
    private List<MagData> pagedMagazines = new ArrayList<>();
    /**
     * True while a next-page task is running; it keeps the scroll listener from starting a second
     * one and is reset when that task posts its result.
     */
    private boolean loadingMore = false;
    private EvrorexTextViewHindSemiBold libraryNameText;
    private String countryCode;
    /**
     * Latest search text from onQueryTextChange; page fetches reuse it and send it only when it is
     * non-empty.
     */
    private String query;
    /**
     * Written by updateHeaderHeight from the real screen height.
     */
    private float headerOffset;
    /**
     * Retrofit call of the most recent first-page request, kept so that a query change can cancel
     * an in-flight search.
     */
    private Call<MagDataResponse> pendingCall;
    /**
     * Bumped on every query change. Tasks started under an older value discard their results.
     */
    private int loadGeneration = 0;

    /**
     * Callbacks the host activity implements for actions this fragment cannot perform itself.
     */
    public interface SmartReadListener {

        void openMenu();

        void openMap();

        void requestPasscode();
    }

    /**
     * Captures the host as SmartReadListener when it implements it, and keeps the context for
     * system services, preferences and engagement tracking.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SmartReadListener) {
            listener = (SmartReadListener) context;
        }
        this.context = context;
    }

    /**
     * Order matters here: views are bound before configureLayout, loadUserDetails runs before
     * loadMagazines because the task reads userDetails, and the adapter exists before the first
     * result arrives and is added to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.smartreadzone, container, false);
        magazineLayout = (LinearLayout) rootView.findViewById(R.id.smart_mLinearMagazine);
        magazineAnimateLayout = (FrameLayout) rootView.findViewById(R.id.smart_magazine_list_animate_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.evrivo_recycler);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.smart_noInternet);
        scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);
        menuButton = (ImageView) rootView.findViewById(R.id.img_open_menu);
        searchButton = (ImageView) rootView.findViewById(R.id.img_open_search);
        mapButton = (ImageView) rootView.findViewById(R.id.img_open_map);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.titlelayout);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.searchlayout);
        searchView = (SearchView) rootView.findViewById(R.id.lib_magazine_searchView);
        searchCloseButton = (ImageView) rootView.findViewById(R.id.search_close);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        libraryNameText = (EvrorexTextViewHindSemiBold) rootView.findViewById(R.id.txt_lib_name);
        configureLayout();

        // Logs an engagement event, then lets the host open its menu.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("OS", "Android");
                props.put("Action", "SRZ - Hamburger");
                props.put("Page", "SRZ Page");
                props.put("Type", "Hamburger Page");
                AppUtils.trackEngagement(context, props);
                if (listener != null) {
                    listener.openMenu();
                }
            }
        });

        // Swaps the title bar for the search bar after logging the tap.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("OS", "Android");
                props.put("Action", "SRZ - Search Top Bar");
                props.put("Type", "Search Page");
                props.put("Page", "SRZ Page");
                AppUtils.trackEngagement(context, props);
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
            }
        });

        // The map button is hidden when the stored referrer contains both "splogin" and "tcs"; a
        // missing value defaults to empty, which leaves the button shown.
        SharedPreferences referralPref = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referralData = referralPref.getString("referrer", "");

        if (referralData.contains("splogin") && referralData.contains("tcs")) {
            mapButton.setVisibility(View.GONE);
        }

        // The map opens only when a listener is set and the network is up; otherwise the tap only
        // logs the event.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("OS", "Android");
                props.put("Action", "SRZ - Location Click");
                props.put("Type", "Location");
                props.put("Page", "SRZ Page");
                AppUtils.trackEngagement(context, props);
                if (listener != null) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        listener.openMap();
                    }
                }
            }
        });

        noMagazinesText = (TextView) rootView.findViewById(R.id.smartread_noMagazineFound);
        // Column count comes from integer resources chosen by orientation; onConfigurationChanged
        // repeats the same choice.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Hides the host's bottom bar and the keyboard when scrolling hides content, and shows the
        // bar again on the reverse; homeCallback is null unless the host is HomeActivity.
        recyclerView.setOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {
                if (homeCallback != null) {
                    homeCallback.hideBottomBar();
                }
                hideKeyboard();
            }

            @Override
            public void onShow() {
                if (homeCallback != null) {
                    homeCallback.showBottomBar();
                }
            }
        });

        loadUserDetails();
        String libraryName = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_name", "") + "";
        libraryNameText.setVisibility(View.VISIBLE);
        libraryNameText.setText(libraryName + "");
        adapter = new MagazineAdapter(getContext(), this, magazineList, searchView);
        recyclerView.setAdapter(adapter);

        // First page for an empty query; the task still sends the empty string as the query
        // parameter.
        loadMagazines("");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                // The jump-to-top button appears once the first visible position reaches 10 and
                // hides again below that.
                if (pastVisiblesItems >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // The end counts as reached when the first visible position plus the child count
                // equals the item count. For example, with 12 items, first visible 8 and 4
                // children, 8 + 4 = 12 and a fetch is considered. The next page is serverPage + 1:
                // with serverPage 0 and totalPages 3, page 1 is requested; at serverPage 2, page 3
                // is not below 3, so paging stops.
                if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    if (!loadingMore) {
                        currentPage = serverPage;
                        currentPage = currentPage + 1;
                        if (totalPages > currentPage) {
                            pagedMagazines.clear();
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                loadingMore = true;
                                loadMoreMagazines(currentPage);
                            }
                        }
                    }
                }
            }
        });
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            // snap to start
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi each pixel takes 1/480 ms, so one inch of
                // scroll takes about 1 ms.
                return 1.0f / (displayMetrics.densityDpi);
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first item without animating.
                recyclerView.scrollToPosition(0);
            }
        });

        setupSearchView();

        // Clearing non-empty text fires onQueryTextChange with an empty string, which reloads the
        // unfiltered first page; then the title bar comes back.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);

            }
        });

        // Any touch on the content dismisses the keyboard; returning false lets the touch carry on
        // to the views below.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // When offline, loadMagazines above starts no task, so this shows the no-internet text and
        // hides the search bar instead.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            noMagazinesText.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            noMagazinesText.setText(getActivity().getResources().getString(R.string.no_internet));
        } else {

            searchLayout.setVisibility(View.VISIBLE);
            noMagazinesText.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Needs the focused view's window token, so it does nothing when no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Ties the SearchView to the activity's searchable configuration and registers this fragment
     * for text changes, then styles the inner text and close views.
     */
    private void setupSearchView() {
        // Get the search manager to attach the searchable info.
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        // REGISTERING THIS FRAGMENT AS THE QUERY LISTENER
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Reaches the SearchView's inner text field and close button by their appcompat ids.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf");
        searchEditText.setTypeface(tf);
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // SETTING COLOR FILTER TO THE CLOSE BUTTON OF SEARCH VIEW
        closeButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // Sets TextView's private cursor drawable through reflection; if the field cannot be
        // reached, the error is printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText.setHint(getResources().getString(R.string.search_magazines)); // Search Hint
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent)); // Search Hint Text Color
        searchEditText.setTextColor(getResources().getColor(R.color.black)); // Search Text Color
        // Text size in scaled pixels, the default unit of setTextSize(float).
        searchEditText.setTextSize(14); // Search text size
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    /**
     * The cast assumes that HomeActivity implements HomeCallback; any other host leaves
     * homeCallback null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            homeCallback = (HomeCallback) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dims the content to 0.3 alpha and fades the loading overlay to opaque over the short
     * animation time; the overlay becomes VISIBLE only when its fade ends.
     */
    private void crossfadeToLoading(final View contentView, final View loadingView) {
        contentView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        loadingView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Computes headerOffset, then builds margin params from 5 units scaled by
     * AppUtils.scaleToDensity.
     */
    private void configureLayout() {
        updateHeaderHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int px = (int) AppUtils.scaleToDensity(5, getActivity());
        int px4dp = (int) AppUtils.scaleToDensity(5, getActivity());
        layoutParams.setMargins(px, px4dp, px, px4dp);
    }

    /**
     * Scales a reference height: in portrait a 1024-pixel screen gives 230, 235 or 240 by
     * screen_type, and in landscape a 768-pixel screen gives 240. For example, a 2048-pixel
     * portrait screen of type "1" gives 2048 / 1024 × 230 = 460, and a 1536-pixel landscape screen
     * gives 1536 / 768 × 240 = 480.
     */
    public void updateHeaderHeight() {

        int heightPixels = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // From API 17, getRealSize gives the full height including system bars; if the method is
        // missing, the error is logged and heightPixels stays 0, so headerOffset becomes 0.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            Point realSize = new Point();
            try {
                getActivity().getWindowManager().getDefaultDisplay().getRealSize(realSize);
                heightPixels = realSize.y;
            } catch (NoSuchMethodError e) {
                ErrorReporter.logException(e);
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            heightPixels = dm.heightPixels;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getActivity().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                headerOffset = (heightPixels / 1024f) * 230f;
            } else if (getActivity().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                headerOffset = (heightPixels / 1024f) * 235f;
            } else {
                headerOffset = (heightPixels / 1024f) * 240f;
            }
        } else {
            headerOffset = (heightPixels / 768f) * 240f;
        }
    }

    /**
     * Opens the database only when it is closed and reads the user details once; later calls reuse
     * the loaded object.
     */
    public void loadUserDetails() {
        if (userDetails == null || dbHelper == null) {
            dbHelper = new MagazineDatabase(getActivity());
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }
            userDetails = dbHelper.getUserDetails();
            countryCode = userDetails.getCountry_Code();
        }
    }

    /**
     * Fetches the first page for searchQuery off the main thread and shows it, or the empty state;
     * when offline nothing is started and the current view stays as it is.
     */
    private void loadMagazines(final String searchQuery) {
        if (AppUtils.isNetworkAvailable(context)) {
            new AsyncTask<String, String, List<MagData>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    crossfadeToLoading(recyclerView, magazineAnimateLayout);
                }

                // Field initializers run when loadMagazines builds the task on the main thread, so
                // this captures the generation current at that call.
                private final int generation = loadGeneration;
                private int page;
                private int nbPages;
                private boolean received;

                protected List<MagData> doInBackground(String... magQueries) {
                    HashMap<String, String> queries = new HashMap<String, String>();
                    // The language defaults to "mag_lang='All'"; "lang" is sent only when the
                    // stored value is neither that default nor "All", ignoring case.
                    String storeLanguage = UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'") + "";
                    queries.put("libID", UserPrefs.getInstance(getContext()).getStringWithDefault("evrivo_libId", ""));
                    if (!(storeLanguage == null || storeLanguage.equalsIgnoreCase("mag_lang='All'") || storeLanguage.equalsIgnoreCase("All"))) {
                        queries.put("lang", storeLanguage);
                    }
                    // This task always requests page 0; later pages go through loadMoreMagazines.
                    queries.put("page", String.valueOf(0));
                    queries.put("age_rate", userDetails.getAgeRating());
                    queries.put("query", searchQuery);
                    ApiServices apiService = ApiClient.getApiServices();
                    // Stored so onQueryTextChange can cancel it; a cancelled call throws from
                    // execute, the exception is caught, and the task returns null.
                    pendingCall = apiService.getGeoFenceMagazines(queries);
                    MagDataResponse magDataResponse = null;
                    try {
                        Response<MagDataResponse> resp = pendingCall.execute();
                        magDataResponse = resp.body();
                        List<MagData> magDataList = new ArrayList<>();
                        if (magDataResponse != null) {
                            if (magDataList == null || magDataList.size() == 0) {
                                magDataList = magDataResponse.getHits();
                                // Page numbers stay in task fields and are copied to the fragment
                                // only on the main thread in onPostExecute.
                                page = magDataResponse.getPage();
                                nbPages = magDataResponse.getNbPages();
                                received = true;
                                return magDataList;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null body or any failure returns null, which leads to the empty state.
                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> magDatas) {
                    // A query changed after this task started, so its result belongs to an older
                    // search and is dropped.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Only a successful response updates paging state; after a failure the
                    // previous serverPage and totalPages stay.
                    if (received) {
                        serverPage = page;
                        totalPages = nbPages;
                    }
                    showResults(magDatas);
                }

                // Asks the host for the passcode on every non-empty load while a passcode is
                // stored and not yet verified; an empty or failed load shows the empty state
                // instead, and the overlay fades out in both cases.
                protected void showResults(List<MagData> magazinesList) {
                    super.onPostExecute(magazinesList);
                    if (magazinesList != null && magazinesList.size() > 0) {
                        String libPasscode = UserPrefs.getInstance(getContext()).getStringWithDefault("evrivo_passcode", "");
                        boolean libVerified = UserPrefs.getInstance(getContext()).getBoolean("evrivo_verified", false);

                        // check passcode
                        if(!libPasscode.equals("") && !libVerified) {
                            listener.requestPasscode();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        noMagazinesText.setVisibility(View.GONE);
                        adapter.addMagazines(magazinesList, searchView);
                    } else {
                        showEmptyState(cachedMagazines);
                    }
                    crossfadeToContent(recyclerView, magazineAnimateLayout);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches one further page for the current query and adds it to the grid; unlike
     * loadMagazines, the call is not stored, so it is not cancelled, and a stale result is dropped
     * by the generation check.
     */
    private void loadMoreMagazines(final int pageNumber) {
        if (AppUtils.isNetworkAvailable(context)) {
            new AsyncTask<String, String, List<MagData>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    crossfadeToLoading(recyclerView, magazineAnimateLayout);
                }

                private final int generation = loadGeneration;
                private int page;
                private int nbPages;
                private boolean received;

                @Override
                protected List<MagData> doInBackground(String... magQueries) {
                    HashMap<String, String> queries = new HashMap<String, String>();
                    String storeLanguage = UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'") + "";
                    queries.put("libID", UserPrefs.getInstance(getContext()).getStringWithDefault("evrivo_libId", ""));
                    if (!(storeLanguage == null || storeLanguage.equalsIgnoreCase("mag_lang='All'") || storeLanguage.equalsIgnoreCase("All"))) {
                        queries.put("lang", storeLanguage);
                    }
                    queries.put("page", String.valueOf(pageNumber));
                    queries.put("age_rate", userDetails.getAgeRating());
                    // The query is sent only when it is non-empty, so paging through an unfiltered
                    // list omits the parameter.
                    if(query != null) {
                        if (!query.equals("")) {
                            if (query.length() > 0) {
                                queries.put("query", query);
                            }
                        }
                    }
                    ApiServices apiService = ApiClient.getApiServices();
                    Call<MagDataResponse> call = apiService.getGeoFenceMagazines(queries);
                    MagDataResponse magDataResponse = null;
                    try {
                        Response<MagDataResponse> magDatasResponse = call.execute();
                        magDataResponse = magDatasResponse.body();
                        if (magDataResponse != null) {
                            // The scroll listener clears pagedMagazines before each fetch; the
                            // list is then replaced by the hits list of the response.
                            if (pagedMagazines.size() == 0) {
                                pagedMagazines = magDataResponse.getHits();
                                page = magDataResponse.getPage();
                                nbPages = magDataResponse.getNbPages();
                                received = true;
                                return pagedMagazines;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> magDatas) {
                    // loadingMore is still reset for a stale result so that paging can resume
                    // under the new query.
                    if (generation != loadGeneration) {
                        loadingMore = false;
                        return;
                    }
                    if (received) {
                        serverPage = page;
                        totalPages = nbPages;
                    }
                    showResults(magDatas);
                }

                // An empty or failed page leaves the grid as it is, with no empty-state message;
                // loadingMore is reset only here and on the stale path.
                protected void showResults(List<MagData> magazinesList) {
                    super.onPostExecute(magazinesList);
                    if (magazinesList != null && magazinesList.size() > 0) {
                        adapter.addMagazines(magazinesList, searchView);
                    }
                    crossfadeToContent(recyclerView, magazineAnimateLayout);
                    loadingMore = false;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Skipped once the fragment is detached, since getResources needs an attached context;
     * otherwise it restores full alpha and fades the overlay out, hiding it with GONE when the
     * fade ends.
     */
    private void crossfadeToContent(final View contentView, final View loadingView) {
        if (isAdded()) {
            contentView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            loadingView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * A null list shows the check-your-internet message, an empty list shows no-magazines-found,
     * and a non-empty list leaves the views unchanged.
     */
    private void showEmptyState(ArrayList magazinesList) {

        if (isAdded()) {
            if (magazinesList == null) {
                noMagazinesText.setText(R.string.please_check_your_internet);
                noMagazinesText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                if (magazinesList.size() == 0) {
                    noMagazinesText.setText(R.string.no_magazines_found);
                    noMagazinesText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Every text change starts a fresh search: the generation bump marks running tasks as stale,
     * the pending first-page call is cancelled, the grid is cleared and page 0 is requested.
     * Returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        query = s;
        loadGeneration++;
        if(pendingCall != null) {
            pendingCall.cancel();
        }
        if (s != null && s.equals("")) {
            magazineList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            loadMagazines("");
        } else {
            magazineList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            loadMagazines(s);
        }
        return true;
    }

    /**
     * Returning false lets the SearchView apply its default submit action; results already follow
     * each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Rebuilds the grid with the column count for the new orientation only while cachedMagazines
     * holds items, binding a new adapter to that list and restoring the first visible position
     * captured beforehand; otherwise the old layout manager stays.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
        if (cachedMagazines != null && cachedMagazines.size() > 0) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new MagazineAdapter(getContext(), this, cachedMagazines, searchView);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(scrollPosition);
        }
    }
}
