package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.ItemSpacingDecoration;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import app.adapters.IssueListAdapter2;
import app.adapters.RelatedMagazinesAdapter4;
import callback.HostCallback;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Lists the magazines of a geo category in a grid and loads further pages on scroll.
 */
public class MagazineIssuesFragment extends Fragment {
    // ArrayList to hold the issue list items
    private ArrayList issues = new ArrayList();

    private GridLayoutManager gridLayoutManager; // Layout manager for the RecyclerView
    private boolean loading = false; // Flag to track if loading is in progress
    private int totalPages;
    private int currentPage;
    private Button scrollTopButton; // Button to scroll to the top of the list
    private RequestManager glideManager; // Glide request manager
    private String magazineId, libraryIdArg; // Magazine and library IDs
    private String screenType; // Screen type
    private HostCallback listener; // Callback for host activity
    private RecyclerView issuesRecyclerView; // RecyclerView to display the list of issues
    private IssueListAdapter2 currentTask;
    private boolean busy = false, paused = false;
    /**
     * Read from the arguments in onCreate, so a fragment that the system recreates has it too.
     * onViewCreated and the requests read magazineData.
     */
    private GetMagazineData magazineData; // Magazine data and library ID set by newInstance
    private static String libraryId;
    private Context context;
    private String selectedCategory = "0";

    private RelatedMagazinesAdapter4 geoAdapter;
    private UserDetails userDetails;
    private MagazineDatabase localDb;
    private ArrayList geoIssues = new ArrayList();

    // Parameter keys
    private int pageIndex = 0;
    private static final String ARG_MAGAZINE_ID = "arg_magazineId";
    private static final String ARG_LIBRARY_ID = "arg_library_id";
    private static final String ARG_MAGAZINE_DATA = "arg_magazine_data";
    private static final String FROM_SRZ = "from_srz";
    private String screenState = "1";
    private boolean fromSearchResults = false;

    private void loadGeoCategory(String categoryId) {
        // Loads the first page ("0") and installs a new adapter for its hits. An empty or failed
        // response leaves the current adapter in place.
        CoroutineAsyncTask<Void, Void, MagDataResponse> task = new CoroutineAsyncTask<Void, Void, MagDataResponse>("getMagazinesGeoBlockCategory") {

            @Override
            public MagDataResponse doInBackground(Void... params) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("storeID", userDetails.getStoreID());
                map.put("categoryID", categoryId);
                map.put("page", "0");
                map.put("age_rating", userDetails.getAgeRating());
                map.put("ver", "3");
                map.put("isGeoBlock", true);
                map.put("mid", magazineId);

                String lang = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
                // The language is sent only when the stored preference is neither the default nor
                // "All".
                if (lang != null && !lang.equalsIgnoreCase("mag_lang='All'") && !lang.equalsIgnoreCase("All"))
                    map.put("lang", lang);

                // gold is "1" when mag_gold is "1" or "2", and "0" otherwise.
                map.put("gold", (magazineData.getMag_gold().equals("2") || magazineData.getMag_gold().equals("1")) ? "1" : "0");
                Log.e("search", new JSONObject(map).toString());
                Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnGeoBlock(map);
                MagDataResponse response;
                try {
                    // A null body throws in the lines below, and the task then returns null. The
                    // freshly created list is empty, so the paging fields are always taken from
                    // the response.
                    response = call.execute().body();
                    ArrayList issues = new ArrayList();
                    if ((issues.size()) == 0) {
                        currentPage = response.getPage();
                        pageIndex = currentPage;
                        totalPages = response.getNbPages();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return response;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(MagDataResponse response) {
                super.onPostExecute(response);
                if (response != null && response.getHits() != null && response.getHits().size() > 0) {
                    ArrayList issues = new ArrayList(response.getHits());
                    geoAdapter = new RelatedMagazinesAdapter4(issues, getActivity());
                    issuesRecyclerView.setAdapter(geoAdapter);
                }

            }
        };
        task.execute();
    }

    /**
     * Fetches a further page of magazines from a specific geo category and adds them to the list.
     *
     * @param categoryId The ID of the geo category to fetch magazines from.
     * @param page       The page number to fetch.
     */
    private void loadMoreGeoIssues(String categoryId, int page) {
        // Same request as loadGeoCategory, but for a given page, whose hits are appended to the
        // existing geoAdapter.
        CoroutineAsyncTask<Void, Void, MagDataResponse> task = new CoroutineAsyncTask<Void, Void, MagDataResponse>("getRemMagazinesGeoBlockCategory") {

            @Override
            public MagDataResponse doInBackground(Void... params) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("storeID", userDetails.getStoreID());
                map.put("categoryID", categoryId);
                map.put("page", String.valueOf(page));
                map.put("age_rating", userDetails.getAgeRating());
                map.put("ver", "3");
                map.put("isGeoBlock", true);
                map.put("mid", magazineId);

                String lang = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
                if (lang != null && !lang.equalsIgnoreCase("mag_lang='All'") && !lang.equalsIgnoreCase("All"))
                    map.put("lang", lang);

                map.put("gold", (magazineData.getMag_gold().equals("2") || magazineData.getMag_gold().equals("1")) ? "1" : "0");
                Log.e("search", new JSONObject(map).toString());
                Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnGeoBlock(map);
                MagDataResponse response;
                try {
                    response = call.execute().body();
                    ArrayList issues = new ArrayList();
                    if ((issues.size()) == 0) {
                        currentPage = response.getPage();
                        pageIndex = currentPage;
                        totalPages = response.getNbPages();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return response;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(MagDataResponse response) {
                super.onPostExecute(response);
                // loading is cleared whatever the answer, so a later scroll can ask again.
                loading = false;
                if (response != null && response.getHits() != null && response.getHits().size() > 0) {
                    geoAdapter.addMagazines(response.getHits());
                }
            }
        };
        task.execute();

    }

    /**
     * Factory method to create a new instance of the fragment with given parameters.
     *
     * @param magazineId        Magazine ID.
     * @param libraryId         Library ID.
     * @param fromSearchResults Flag stored under the from_srz argument.
     * @param magDataResponse   Magazine data used for the category requests.
     * @return Instance of MagazineIssuesFragment with the provided arguments.
     */
    public static MagazineIssuesFragment newInstance(String magazineId, String libraryId, boolean fromSearchResults, GetMagazineData magDataResponse) {
        MagazineIssuesFragment fragment = new MagazineIssuesFragment();
        // libraryId is stored statically as well as in the arguments. The arguments survive
        // recreation, but the static field keeps only the latest value.
        MagazineIssuesFragment.libraryId = libraryId;
        Bundle args = new Bundle();
        args.putString(ARG_MAGAZINE_ID, magazineId);
        args.putString(ARG_LIBRARY_ID, libraryId);
        args.putParcelable(ARG_MAGAZINE_DATA, magDataResponse);
        args.putBoolean(FROM_SRZ, fromSearchResults);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Lifecycle method called when the fragment is attached to an activity.
     * Initializes the listener for host callbacks.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // listener is assigned only when the context is an Activity.
        if (activity instanceof Activity)
            listener = (HostCallback) getActivity();
        this.context = activity;
    }

    /**
     * Lifecycle method called when the fragment is created.
     * Reads the arguments, initializes the Glide manager and loads the user details from the database.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Retrieve the fragment arguments
        if (getArguments() != null) {
            magazineId = getArguments().getString(ARG_MAGAZINE_ID);
            libraryIdArg = getArguments().getString(ARG_LIBRARY_ID);
            magazineData = getArguments().getParcelable(ARG_MAGAZINE_DATA);

            fromSearchResults = getArguments().getBoolean(FROM_SRZ);
        }
        glideManager = Glide.with(this);
        new com.bumptech.glide.request.RequestOptions();
        screenState = "0";
        localDb = new MagazineDatabase(getActivity());
        if (!localDb.getDatabase().isOpen()) {
            localDb.openDatabase();
        }
        userDetails = localDb.getUserDetails();
    }

    /**
     * Lifecycle method called when the fragment's view is created.
     * Initializes the RecyclerView, its layout and scroll handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);

        screenType = getResources().getString(R.string.screen_type);
        // Initialize the RecyclerView
        issuesRecyclerView = view.findViewById(R.id.issues_fragment_recycler_view_list);
        issuesRecyclerView.setHasFixedSize(true);
        scrollTopButton = view.findViewById(R.id.btn_to_scroll_top);

        // Set layout based on screen type

        if (screenType.equalsIgnoreCase("1")) {
            // Columns depend on screen_type. "1" gives 2 columns. "2" gives 3 columns in portrait
            // and 4 in landscape. "3" gives 4 columns in portrait and 6 in landscape. Any other
            // value sets no layout manager.
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(5));
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (screenType.equalsIgnoreCase("2")) {
            int columnCount = 4;
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(10));
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = 3;
            }
            gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (screenType.equalsIgnoreCase("3")) {

            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(15));
            gridLayoutManager = new GridLayoutManager(getActivity(), this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        }
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    glideManager.resumeRequests();
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    glideManager.pauseRequests();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = issuesRecyclerView.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button shows once the first visible position is 10 or more.
                if (firstVisibleItem >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }

                // The next page loads when the last item is on screen. For example, with first 20,
                // 6 visible children and 26 items, page currentPage + 1 is requested, but only if
                // it is below totalPages and no load is running.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && !loading) {

                    pageIndex = currentPage;
                    pageIndex = pageIndex + 1;
                    if (totalPages > pageIndex) {
                        if (AppUtils.hasActiveTransport(getActivity())) {
                            // Set before the request, so further scroll events do not request the
                            // same page again.
                            loading = true;
                            loadMoreGeoIssues(magazineData.getPcat(), pageIndex);

                        }
                    }

                }
            }
        };
        issuesRecyclerView.addOnScrollListener(scrollListener);


        // SmoothScroller for smooth scrolling
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 320 dpi this is about 0.003 ms, so 1000 px take
                // roughly 3 ms.
                return 1f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        // Set click listener for scroll to top button
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issuesRecyclerView.scrollToPosition(0);
            }
        });
        // Track analytics
        HashMap m = new HashMap();
        m.put("OS", "Android");
        m.put("Page", "Magazine List Page");
        AppUtils.trackPageView(getActivity(), m);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        screenState = "1";
    }

    /**
     * Lifecycle method called when the fragment is detached from an activity.
     * Clears the adapter lists, releases the Glide manager and drops the host callback.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the adapter's lists and drops the host callback, so neither stays referenced
        // after detach.
        if (currentTask != null) {
            currentTask.clearAllLists();
            currentTask = null;
        }
        if (glideManager != null)
            glideManager.pauseRequests();
        listener = null;
    }


    /**
     * Lifecycle method called when the fragment is resumed.
     * Sets the event section in preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set the event section to indicate the list screen

        UserPrefs.getInstance(this.context).setEventSection(AppConstants.MAGAZINE_LIST_SECTION);
    }

    /**
     * Lifecycle method called after the view is created.
     * Loads the magazines of the category from the server.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        glideManager.resumeRequests();
        // magazineData comes from the arguments that newInstance set, because its category id
        // drives the first load.
        loadGeoCategory(magazineData.getPcat());
    }


}
