/*
 * Shows community groups in two grids, groups the user follows and groups recommended to them,
 * both filled from a single server fetch. refreshGroups reads the language preference and the
 * stored user, then fetchGroups calls the API off the main thread and splits the response into the
 * followed and recommended lists that both adapters share. The adapters call back into the
 * fragment to follow a group, open a group's or a user's posts, ask for login, or push updated
 * lists, and each list update is forwarded to one of the adapters. Returning activities and the
 * "communitychange" preference decide when the lists are fetched again.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talvarex.evrorex.CommunityUserPostsActivity;
import com.talvarex.evrorex.FollowingLoginActivity;
import com.talvarex.evrorex.PostListingActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.FollowingGroupsAdapter;
import com.talvarex.evrorex.adapters.RecommendedGroupsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.FollowingGroupDetails;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HeaderScrollListener;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.MProgress;
import com.talvarex.evrorex.views.ScrollCallback;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements all six adapter callback interfaces so both adapters can use this one fragment as
 * their listener; every activity it starts uses request code 55.
 */
public class FollowingRecommendFragment extends Fragment implements FollowingGroupsAdapter.GroupClickListener, FollowingGroupsAdapter.GroupsListener, FollowingGroupsAdapter.JoinListener, RecommendedGroupsAdapter.UserClickListener, RecommendedGroupsAdapter.GroupsRefreshListener, RecommendedGroupsAdapter.FollowListener {
    private Context context;
    private NestedScrollView scrollView;
    /**
     * Opened on demand: each use checks isOpen and opens the database if needed before reading
     * user details.
     */
    private MagazineDatabase userDbHelper;
    private UserDetails userDetails;
    private ProgressBar progressBar;
    private MProgress recommendedProgress;
    /**
     * Set only when the hosting activity implements HeaderScrollListener; scroll events are
     * dropped while it is null.
     */
    private HeaderScrollListener listener;

    private List<FollowingGroupDetails> followingDetails = new ArrayList<>();

    private View rootView;
    /**
     * userId starts from the "userId" argument, is replaced by the stored user's id in
     * refreshGroups, and is blanked there when no "fbId" preference is stored.
     */
    private String userId, screenType, storeId, countryCode, languageCode;
    private RecyclerView recommendRecycler, followingRecycler;
    private LinearLayout followingLayout, recommendedLayout, alertLayout;

    private LoadingDialog loadingDialog;

    /**
     * followedGroups and recommendedGroups are rebuilt on each successful fetch and replaced by
     * reference when an adapter reports new lists; the adapters are given these same list objects.
     */
    private List<GroupsModel> recommendedGroups = new ArrayList<>();
    private List<GroupsModel> followedGroups = new ArrayList<>();
    /**
     * Holds the last successful response before it is split into the two lists.
     */
    private List<GroupsModel> fetchedGroups = new ArrayList<>();
    Integer[] colorIds = {R.color.colorPrimary, R.color.articleColor, R.color.colorAccent, R.color.colorPrimaryDark, R.color.navigationBarColor,
            R.color.settingsColor, R.color.newsColorDetailSearch, R.color.red, R.color.newsRippleColor, R.color.homeStatusColorBlack, R.color.homeAscentColor,
            R.color.collectionAscentColor, R.color.magazineAscentColor, R.color.homeColor, R.color.crop__button_bar, R.color.selected_bg};

    private FollowingGroupsAdapter followingAdapter = null;
    private RecommendedGroupsAdapter recommendedAdapter;
    /**
     * itemWidth is the pixel width of one grid cell, recomputed by updateGridLayout and handed to
     * both adapters.
     */
    int screenHeight, itemWidth;

    /**
     * Order matters: rootView, alertLayout and context must be set before setupViews, which
     * creates the LoadingDialog, hides the alert and finds the recyclers and scroll view;
     * updateGridLayout needs those recyclers, and refreshGroups needs userDbHelper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.following_group, container, false);
        rootView = view;
        followingDetails = new ArrayList<>();
        // Arguments are required, since getString is called on the bundle without a null check.
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        alertLayout = (LinearLayout)view.findViewById(R.id.alertlayoutfollow);
        followingLayout = (LinearLayout) view.findViewById(R.id.followinglinear);
        recommendedLayout = (LinearLayout) view.findViewById(R.id.recommended_linear);
        countryCode = bundle.getString("Country_Code");
        context = getActivity();
        recommendedGroups = new ArrayList<>();
        followedGroups = new ArrayList<>();
        screenType = getActivity().getResources().getString(R.string.screen_type);
        setupViews();
        userDbHelper = new MagazineDatabase(getActivity());
        // The helper's database may start closed, so it is opened before the first read.
        if (!userDbHelper.getDatabase().isOpen()) {
            userDbHelper.openDatabase();
        }
        userDetails = userDbHelper.getUserDetails();

        progressBar = (ProgressBar) view.findViewById(R.id.following_progressbar);
        // This bar spins indefinitely with the webview_progress drawable; list loading is shown by
        // recommendedProgress instead.
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.webview_progress));
        if (getActivity() instanceof HeaderScrollListener)
            listener = (HeaderScrollListener) getActivity();
        updateGridLayout();
        recommendedProgress = (MProgress) view.findViewById(R.id.progress_wheelrecommended);
        recommendedProgress.setBarColor(getResources().getColor(R.color.communityProfileViewColor));
        String fbId = UserPrefs.getInstance(getContext()).getStringPref("fbId");
        // With no "fbId" preference the followed list starts empty.
        if (fbId == null || fbId.equals("")) {
            followedGroups = new ArrayList<>();
            followedGroups.clear();
        }
        // Scroll direction from the outer scroll view is forwarded to the host activity's
        // onContentScrollUp and onContentScrollDown.
        scrollView.setOnScrollChangeListener(new ScrollCallback() {
            @Override
            public void onScrollUp() {
                if (listener != null)
                    listener.onContentScrollUp();
            }

            @Override
            public void onScrollDown() {
                if (listener != null)
                    listener.onContentScrollDown();
            }
        });


        // Starts the first load; both grids stay empty until the fetch returns.
        refreshGroups();

        return view;
    }

    /**
     * Sends a follow or unfollow request on the thread pool, so it can run alongside a fetchGroups
     * task; the LoadingDialog is shown while it runs.
     */
    @Override
    public void followGroup(final String groupId, final String type, final String followStatus) {
        // Captured before the task starts so the background thread reads a final copy rather than
        // the field, which refreshGroups may overwrite.
        final String fallbackUserId = userId;
        new AsyncTask<String, Void, UserFollow>() {

            @Override
            protected UserFollow doInBackground(String... params) {
                UserFollow userFollow = null;
                try {
                    ApiServices services = ApiClient.getServices();
                    // Opens its own helper instead of using userDbHelper; the request uses the
                    // stored user's id when a row exists, otherwise the captured userId.
                    MagazineDatabase followDbHelper = new MagazineDatabase(getActivity());
                    if (!followDbHelper.getDatabase().isOpen()) {
                        followDbHelper.openDatabase();
                    }
                    UserDetails followUserDetails = followDbHelper.getUserDetails();

                    String followUserId = fallbackUserId;
                    if (followUserDetails != null) {
                        // Uses the stored user's id for this request only.
                        followUserId = followUserDetails.getUuID();
                    }
                    Call<UserFollow> call = services.usrFollow(groupId, followUserId, type, followStatus);
                    Response<UserFollow> response = call.execute();
                    userFollow = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Only a null result (failed call or empty body) triggers a full reload, and only
                // while attached; a non-null response causes no reload here.
                if (userFollow == null && isAdded()) {
                    refreshGroups();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridLayout();
    }

    /**
     * Picks the column count from the screen_type resource and orientation: "1" uses 2 columns,
     * "2" uses 3 in portrait and 4 in landscape, "3" uses 4 and 6; any other value sets no layout
     * manager and sizes items for 2 columns.
     */
    private void updateGridLayout() {
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // Column count also used below to size the items
        int spanCount = 2;
        if (screenType.equalsIgnoreCase("1")) {
            GridLayoutManager recommendedLayoutManager = new GridLayoutManager(getContext(), 2);
            recommendRecycler.setLayoutManager(recommendedLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            GridLayoutManager followingLayoutManager = new GridLayoutManager(getContext(), 2);
            followingRecycler.setLayoutManager(followingLayoutManager);
        } else if (screenType.equalsIgnoreCase("2")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                spanCount = 3;
            else
                spanCount = 4;
            GridLayoutManager recommendedLayoutManager = new GridLayoutManager(getContext(), spanCount);

            recommendRecycler.setLayoutManager(recommendedLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            GridLayoutManager followingLayoutManager = new GridLayoutManager(getContext(), spanCount);
            followingRecycler.setLayoutManager(followingLayoutManager);
        } else if (screenType.equalsIgnoreCase("3")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                spanCount = 4;
            else
                spanCount = 6;
            GridLayoutManager recommendedLayoutManager = new GridLayoutManager(getContext(), spanCount);
            recommendRecycler.setLayoutManager(recommendedLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            GridLayoutManager followingLayoutManager = new GridLayoutManager(getContext(), spanCount);
            followingRecycler.setLayoutManager(followingLayoutManager);

        }
        // Cell width is the screen width minus the R.dimen.dp5 dimension, split evenly across
        // columns: for example 1080 px wide, a 15 px dimension and 3 columns give (1080 - 15) / 3
        // = 355 px, with integer division dropping the remainder.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        itemWidth = displayMetrics.widthPixels;
        itemWidth -= (int) getResources().getDimension(R.dimen.dp5);
        itemWidth /= spanCount;
    }

    /**
     * Needs rootView, context and alertLayout already set by onCreateView; the alert layout always
     * starts hidden.
     */
    public void setupViews() {
        loadingDialog = new LoadingDialog(context);
        alertLayout.setVisibility(View.GONE);
        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recommendrecycle);
        // Nested scrolling is off on both grids so the outer NestedScrollView does the scrolling
        // and reports its direction to the listener.
        recommendRecycler.setNestedScrollingEnabled(false);
        followingRecycler = (RecyclerView) rootView.findViewById(R.id.following_recycle);
        followingRecycler.setNestedScrollingEnabled(false);
        screenType = getActivity().getResources().getString(R.string.screen_type);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.followingscroll);
        if (followedGroups != null && followedGroups.size() < 0) {
            followingLayout.setVisibility(View.GONE);
        }
        if (recommendedGroups != null && recommendedGroups.size() < 0) {
            recommendedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateGroupLists(List<GroupsModel> followedDetails, List<GroupsModel> recommendedGroups) {
        this.followedGroups = followedDetails;
        this.recommendedGroups = recommendedGroups;
        if (recommendedAdapter != null) {
            recommendedAdapter.setGroups(followedDetails, recommendedGroups);
        }

        if (followedDetails.size() > 0) {
            followingLayout.setVisibility(View.VISIBLE);
        } else {
            followingLayout.setVisibility(View.GONE);
        }
        if (recommendedGroups.size() > 0) {
            recommendedLayout.setVisibility(View.VISIBLE);
        } else {
            recommendedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshGroupLists(List<GroupsModel> followedDetails, List<GroupsModel> recommendedGroups) {
        this.followedGroups = followedDetails;
        this.recommendedGroups = recommendedGroups;
        if (followingAdapter != null) {
            followingAdapter.setGroups(followedDetails, recommendedGroups);
        }

        if (followedDetails.size() > 0) {
            followingLayout.setVisibility(View.VISIBLE);
        } else {
            followingLayout.setVisibility(View.GONE);
        }

        if (recommendedGroups.size() > 0) {
            recommendedLayout.setVisibility(View.VISIBLE);
        } else {
            recommendedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void openLoginForGroup(String grpId, String type, String followStatus, List<GroupsModel> followedDetails, List<GroupsModel> recommendedGroups) {
        String fbId = UserPrefs.getInstance(getContext()).getStringPref("fbId");
        if (fbId == null || fbId.equals("")) {
            Intent intent = new Intent(getContext(), FollowingLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("grpId", grpId);
            intent.putExtra("type", type);
            intent.putExtra("followStatus", followStatus);
            startActivityForResult(intent, 55);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 55 is shared by the login, group and user-posts screens, so any of them
        // returning lands here; whenever result data comes back, a follow is sent using its grpId,
        // type and followStatus extras.
        if (requestCode == 55) {
            if (data != null) {
                followGroup(data.getStringExtra("grpId"), data.getStringExtra("type"), data.getStringExtra("followStatus"));
            }
            // The list is reloaded only if the "communitychange" flag is set; the language "All"
            // maps to an empty filter, as in refreshGroups.
            languageCode = UserPrefs.getInstance(context).getStringWithDefault("community_lang_selected", "All");
            if (languageCode.equals("All"))
                languageCode = "";
            if (!userDbHelper.getDatabase().isOpen()) {
                userDbHelper.openDatabase();
            }

            userDetails = userDbHelper.getUserDetails();
            if (userDetails != null) {
                userId = userDetails.getUuID();
                storeId = userDetails.getStoreID();
            }
            if (UserPrefs.getInstance(getContext()).getBoolean("communitychange")) {
                fetchGroups(userId, String.valueOf(System.currentTimeMillis()), storeId, languageCode);

            }

        }
    }

    /**
     * Always fetches: reads the language, refreshes userId and storeId from the database, blanks
     * userId when no "fbId" is stored, and clears the "communitychange" flag first, so a following
     * refreshIfCommunityChanged does not fetch again for the same flag.
     */
    public void refreshGroups() {
        languageCode = UserPrefs.getInstance(context).getStringWithDefault("community_lang_selected", "All");
        // The "All" choice is sent as an empty string; any specific language code passes through
        // unchanged.
        if (languageCode.equals("All"))
            languageCode = "";
        if (!userDbHelper.getDatabase().isOpen()) {
            userDbHelper.openDatabase();
        }

        userDetails = userDbHelper.getUserDetails();
        // Without a user row, userId and storeId keep their previous values, and storeId stays
        // null until one is read.
        if (userDetails != null) {
            userId = userDetails.getUuID();
            storeId = userDetails.getStoreID();
        }

        String fbId = UserPrefs.getInstance(getContext()).getStringPref("fbId");
        if (fbId == null || fbId.equals("")) {
            userId = "";
        }

        UserPrefs.getInstance(context).putBoolean("communitychange", false);
        // The current time in milliseconds is sent as the timestamp argument on each fetch.
        fetchGroups(userId, String.valueOf(System.currentTimeMillis()), storeId, languageCode);
    }

    @Override
    public void openGroup(String follows, String posts, String grpId, String title, String isFollow, String type) {
        // Logs the click to Flurry, then opens the group's posts with the card's counts and follow
        // state as string extras.
        FlurryAgent.logEvent("GROUPCLICK");
        Intent intent = new Intent(context, PostListingActivity.class);
        intent.putExtra("follows", follows);
        intent.putExtra("post", posts);
        intent.putExtra("groupId", grpId);
        intent.putExtra("title", title);
        intent.putExtra("isFollow", isFollow);
        intent.putExtra("type", type);
        startActivityForResult(intent, 55);

    }

    @Override
    public void openUserPosts(String topUserId, String uIsFollow) {
        Intent i = new Intent(context, CommunityUserPostsActivity.class);
        i.putExtra("topUserId", topUserId);
        i.putExtra("userIsFollow", uIsFollow);
        startActivityForResult(i, 55);
    }

    /**
     * Loads all groups on the thread pool, splits them into followed and recommended lists, shows
     * each section only when it has items, and creates the adapters on the first success or
     * updates them afterwards. Callers here pass the language code as the fourth argument, which
     * goes to the API in its countryCode position.
     */
    public void fetchGroups(final String userId, final String timeStamp, final String storeId, final String countryCode) {
        new AsyncTask<String, Void, List<GroupsModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Spinner shown on the main thread before the request starts.
                if (recommendedProgress != null)
                    recommendedProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<GroupsModel> doInBackground(String... strings) {
                List<GroupsModel> groups = null;
                try {
                    ApiServices services = ApiClient.getGroupServices();
                    String currentUserId = userId;
                    // The stored user's id overrides the userId argument when present, and both
                    // give way to an empty id when no "fbId" preference is stored.
                    if (userDetails != null && userDetails.getUuID() != null)
                        currentUserId = userDetails.getUuID();
                    // Maps the screen_type resource to the API's type value: "1" is sent as "2",
                    // "2" and "3" are sent as "1", and any other value is sent unchanged.
                    String type = screenType;
                    if (type.equals("1"))
                        type = "2";
                    else if (type.equals("2") || type.equals("3"))
                        type = "1";
                    String fbId = UserPrefs.getInstance(getContext()).getStringPref("fbId");
                    if (fbId == null || fbId.equals("")) {
                        currentUserId = "";
                    }
                    Call<List<GroupsModel>> call = services.getAllGroups(currentUserId, timeStamp, storeId, countryCode, type);
                    Response<List<GroupsModel>> response = call.execute();
                    groups = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return groups;
            }

            @Override
            protected void onPostExecute(List<GroupsModel> groups) {
                super.onPostExecute(groups);
                // A fragment that is no longer attached, or a failed or empty-bodied call (null),
                // leaves the lists, adapters and layouts untouched.
                if (isAdded() && groups != null) {
                    // New lists are built instead of clearing the old ones, since the adapters
                    // still hold references to the lists they were given earlier.
                    recommendedGroups = new ArrayList<>();
                    followedGroups = new ArrayList<>();
                    fetchedGroups = new ArrayList<>();
                    fetchedGroups.addAll(groups);


                        if (fetchedGroups.size() > 0 && fetchedGroups != null) {
                            for (int i = 0; i < fetchedGroups.size(); i++) {

                                // Each group lands in at most one list: type "2" always counts as
                                // followed; otherwise isFollow "0" means recommended and "1"
                                // followed, and any other value drops the group. String.valueOf
                                // lets these checks work whether the getters return numbers or
                                // strings.
                                if (String.valueOf(fetchedGroups.get(i).getType()).equals("2")) {
                                    followedGroups.add(fetchedGroups.get(i));
                                } else if (String.valueOf(fetchedGroups.get(i).getIsFollow()).equals("0")) {
                                    recommendedGroups.add(fetchedGroups.get(i));
                                } else if (String.valueOf(fetchedGroups.get(i).getIsFollow()).equals("1")) {
                                    followedGroups.add(fetchedGroups.get(i));
                                }
                            }
                        }

                if (followedGroups != null && followedGroups.size() > 0) {
                    followingLayout.setVisibility(View.VISIBLE);
                } else {
                    followingLayout.setVisibility(View.GONE);
                }

                if (recommendedGroups != null && recommendedGroups.size() > 0) {
                    recommendedLayout.setVisibility(View.VISIBLE);
                } else {
                    recommendedLayout.setVisibility(View.GONE);
                }
                // The first successful fetch creates both adapters with the shared lists, the
                // current userId and this fragment as their listeners; later fetches pass the new
                // lists and the current itemWidth to updateGroups.
                if (recommendedAdapter == null) {
                    recommendedAdapter = new RecommendedGroupsAdapter(context, FollowingRecommendFragment.this, FollowingRecommendFragment.this,
                            recommendedGroups, followedGroups, userId, FollowingRecommendFragment.this, itemWidth);

                    recommendRecycler.setAdapter(recommendedAdapter);
                } else {
                    recommendedAdapter.updateGroups(itemWidth, followedGroups, recommendedGroups);
                }
                if (followingAdapter == null) {
                    followingAdapter = new FollowingGroupsAdapter(context, FollowingRecommendFragment.this, followedGroups, recommendedGroups, FollowingRecommendFragment.this, FollowingRecommendFragment.this, itemWidth);
                    followingRecycler.setAdapter(followingAdapter);
                } else {
                    followingAdapter.updateGroups(itemWidth, followedGroups, recommendedGroups);
                }
                }
                // Hidden once the fetch has finished, whether or not it succeeded.
                recommendedProgress.setVisibility(View.GONE);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches with the userId, storeId and languageCode last stored in fields, then clears the
     * flag; does nothing when detached or when the flag is unset.
     */
    public void refreshIfCommunityChanged() {
        if (isAdded() && UserPrefs.getInstance(context).getBoolean("communitychange")) {
            fetchGroups(userId, String.valueOf(System.currentTimeMillis()), storeId, languageCode);
            UserPrefs.getInstance(context).putBoolean("communitychange", false);
        }
    }

}
