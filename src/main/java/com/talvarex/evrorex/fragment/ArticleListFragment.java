/*
 * Shows a vertical feed of text and video articles for either one magazine issue or one store
 * category, and requests further pages from the API as the user reaches the end. onActivityCreated
 * picks the source. Issue mode reads the local database first and fetches again when the stored
 * copy is stale. Category mode requests page 0, or falls back to a serialized file cache when
 * offline. loadArticles runs fetchArticles on a thread pool and passes each page to showArticles,
 * which appends it both to the fragment's articles list and to the ArticleAdapter's own copy, so
 * positions match in both. Scroll callbacks drive paging, the scroll-to-top button, the interest
 * banner and video autoplay through one shared videoPlayerManager, which onPause stops and onStop
 * resets.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.ArticleVideoActivity;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.IssueArticleDetails;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.VideoViewHolder;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.Logger;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.MProgress;
import com.talvarex.evrorex.views.MyCustomLayoutManager;
import com.talvarex.evrorex.views.MyInterestPopUp;
import com.talvarex.evrorex.views.ScrollStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;

/**
 * Expects arguments before it is attached: either a "magazineId" key, or "position", "storeid",
 * "catid" and "catName". onCreate reads them unconditionally, so an arguments bundle must be
 * present.
 */
public class ArticleListFragment extends Fragment {


    /**
     * Tapping this icon records an engagement event and then opens the interest picker through
     * openInterestPicker.
     */
    public ImageView addInterestView;
    /**
     * Category id, sent as the third fetch parameter. The value "recom" switches fetchArticles to
     * the recommendations endpoint, and the id also names the cache file inside the store
     * directory.
     */
    private String catId;
    /**
     * Store id, sent as the first fetch parameter in both modes and used as the cache directory
     * name.
     */
    private String storeId;
    /**
     * Defaults to 1 and is overwritten only in category mode. The value 0 shows the interest
     * banner at creation and lets the scroll handlers slide it in and out.
     */
    private int position = 1;
    private String catName;
    private MagazineDatabase database;
    private UserDetails userDetails;
    /**
     * Adapter position of the row last started, either by autoplay or by its play button, and -1
     * before any start. Autoplay skips this row, and onPause resets the player flags of its
     * holder.
     */
    private int playingPosition = -1;
    /**
     * A non-empty value selects issue mode, which brings database caching, the magazine endpoint
     * and the three-hour staleness check. An empty value means category mode.
     */
    private String magazineId = "";
    RelativeLayout interestLayout;
    private ImageLoader imageLoader;
    private Button scrollTopButton;
    private Typeface typeface;
    private String screenType;
    private RecyclerView recyclerView;
    private LinearLayout noInternetLayout;
    private FrameLayout animateLayout;
    private MProgress progressWheel;
    private MyCustomLayoutManager layoutManager;
    /**
     * Kept in the same order as the adapter list (see the autoplay scan). Database and file-cache
     * loads replace it, except where they are appended to an adapter that already exists.
     */
    ArrayList<Articles> articles = new ArrayList<>();

    /**
     * Row height in pixels, set by applyScreenOrientation. Both holder types size their frame and
     * image to it, so it must be set in onCreate before any holder is created.
     */
    private int itemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen_type string resource drives row height, the orientation lock and the text
        // sizes. The value "1" gets the smallest sizes and a portrait lock.
        screenType = getActivity().getResources().getString(R.string.screen_type);


        imageLoader = new ImageLoader(getContext());

        // Loaded once here and applied to every row title in onCreateViewHolder.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Oswald-Regular.ttf");
        // The presence of the magazineId key, not its value, selects the mode. In issue mode
        // position keeps its default of 1, so the interest banner stays hidden.
        if (getArguments().containsKey("magazineId")) {
            magazineId = getArguments().getString("magazineId");
        } else {
            position = getArguments().getInt("position");
            storeId = getArguments().getString("storeid");
            catId = getArguments().getString("catid");
            catName = getArguments().getString("catName");
        }


        // Must run after screenType is read, since it branches on that value.
        applyScreenOrientation();

        // scrollCallback stays null when the host does not implement HomeCallback. The scroll
        // direction handlers then skip both the callback and the banner animation.
        if (getActivity() instanceof HomeCallback) {
            scrollCallback = (HomeCallback) getActivity();
        }

        // The database is opened here if needed. It is used on the main thread for the user
        // details and later from the background tasks.
        database = new MagazineDatabase(getActivity());
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }


        // The user details supply the age rating sent with every fetch. fetchArticles dereferences
        // them, so this must return a value before the first load.
        userDetails = database.getUserDetails();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.article_listview, container, false);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.mArticleListView);

        layoutManager = new MyCustomLayoutManager(getActivity());

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(0);


        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
        animateLayout = (FrameLayout) rootView.findViewById(R.id.article_list_animate_layout);
        progressWheel = (MProgress) rootView.findViewById(R.id.progress_wheel);
        addInterestView = (ImageView) rootView.findViewById(R.id.addmemberr);
        scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);
        interestLayout = (RelativeLayout) rootView.findViewById(R.id.addinterest_layout);
        // Banner visibility is fixed from position at creation. Later changes come only from the
        // scroll direction handlers.
        if (position == 0) {
            interestLayout.setVisibility(View.VISIBLE);

        } else {

            interestLayout.setVisibility(View.GONE);
        }
        // Retry handler for the offline panel. With a network it requests page 0 again. Offline it
        // tries the file cache and either shows those rows or keeps the panel on screen.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {

                    loadArticles("0");
                } else {
                    ArrayList<Articles> savedArticles = loadCachedArticles();
                    if (savedArticles != null && savedArticles.size() > 0) {
                        noInternetLayout.setVisibility(View.GONE);
                        if (recyclerView.getAdapter() == null) {
                            // The fragment list gets a fresh copy, and the adapter copies
                            // savedArticles into its own list, so both start with the same rows in
                            // the same order.
                            articles = new ArrayList<>(savedArticles);
                            adapter = new ArticleAdapter(getActivity(), savedArticles);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // When an adapter is already attached, the cached rows are appended
                            // after the existing ones in both lists, so the indices still match.
                            articles.addAll(savedArticles);
                            adapter.addArticles(savedArticles);
                        }
                    } else {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        addInterestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields of the engagement event. A failure while tracking is only printed and
                // does not stop the picker from opening.
                HashMap<String, Object> credentialsMap = new HashMap<String, Object>();
                credentialsMap.put("OS", "Android");
                credentialsMap.put("Action", "AP - My Interests Click");
                credentialsMap.put("Page", "Article Page");
                credentialsMap.put("Type", "My Interests Page");
                try {
                    AppUtils.trackEngagement(getActivity(), credentialsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openInterestPicker();
            }
        });
        // Passes direction events from the custom listener to the host. On the first tab it also
        // hides the interest banner on the way down and shows it on the way up.
        final ScrollStateListener mScrollListener = new ScrollStateListener() {

            @Override
            public void onScrollDown() {

                if (scrollCallback != null) {
                    scrollCallback.onListScrollDown();


                    if (position == 0) {
                        hideInterestLayout();
                    }
                }

            }


            @Override
            public void onScrollUp() {

                if (scrollCallback != null) {
                    scrollCallback.onListScrollUp();

                    if (position == 0) {
                        showInterestLayout();
                    }

                }

            }


        };
        // setOnScrollListener installs the direction listener and addOnScrollListener below adds a
        // second one, so both receive every scroll.
        recyclerView.setOnScrollListener(mScrollListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The child count approximates the rows on screen. Together with the first visible
                // position it tells whether the last row is showing.
                int visibleItemCount = ArticleListFragment.this.recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // Example: once row 10 is the first visible row, the button appears, and back at
                // row 9 or above it hides again.
                if (pastVisiblesItems >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // load the next page once the end of the list is reached
                if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    // A nextPage above 0 means the server reported more rows, and the loading flag
                    // blocks duplicate requests while a page is in flight. Example: with 20 rows,
                    // first visible 17 and 3 children, the sum is 20, so page nextPage is
                    // requested.
                    if (nextPage > 0 && !loading) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            loadArticles("" + nextPage);
                        }
                    }
                }
            }

            // Autoplay runs only when the list settles and AppUtils allows it. Only video rows
            // count, and the row already at playingPosition is skipped. A fully visible video
            // plays at once and ends the scan. Rows over 50% are compared: a later row with a
            // lower percentage than the recorded one plays the recorded row, and one with an equal
            // or higher percentage becomes the new record. A record not yet played when the scan ends
            // plays then.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                // The autoplay preference is checked on every state change, and only the idle
                // state is handled.
                if (AppUtils.isAutoPlayAllowed(getActivity())) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:

                            // An empty list means no rows are bound yet, so there is nothing to
                            // measure.
                            if (articles.isEmpty()) {
                                break;
                            }
                            // A targetPos of -1 means no candidate above 50% has been recorded. A
                            // targetPerc of -1 makes the first such candidate always become the
                            // record.
                            int targetPos = -1;
                            int targetPerc = -1;
                            for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                                // Holders are looked up by adapter position, so these indices
                                // match the articles field only while the fragment list and the
                                // adapter list keep the same order.
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                                if (vh instanceof VideoViewHolder) {
                                    VideoViewHolder holder = (VideoViewHolder) vh;
                                    int percents = getVisibilityPercent(holder.video_frame);
                                    // Returning here skips the check after the loop, so a fully
                                    // visible video is played even when a partial candidate was
                                    // recorded earlier in the scan.
                                    if (percents == 100 && playingPosition != i) {
                                        playVideo(vh, i);
                                        playingPosition = i;
                                        return;
                                    } else if (percents > 50 && playingPosition != i) {

                                        if (targetPerc > percents) {
                                            vh = recyclerView.findViewHolderForAdapterPosition(targetPos);
                                            playVideo(vh, targetPos);
                                            playingPosition = targetPos;
                                        } else {
                                            targetPos = i;
                                            targetPerc = percents;
                                        }
                                    }
                                }
                            }
                            // This check avoids restarting the record when it was already played
                            // during the scan. Example: rows at 60% and then 80% leave the 80% row
                            // as the record, and it is played here.
                            if (targetPos != -1 && playingPosition != targetPos) {
                                playVideo(recyclerView.findViewHolderForAdapterPosition(targetPos), targetPos);
                                playingPosition = targetPos;
                            }
                            break;
                    }
                }
            }
        });
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }
        };
        // Smooth-scrolls the list to row 0. The scroll listener then hides the button once the
        // first visible row is below 10.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops whatever the shared manager is playing. It then clears the paused and prepared
        // flags of the last started row, so a later tap on its button does not take the
        // isPausedAndPrepared resume path.
        videoPlayerManager.stopAnyPlayback();
        // findViewHolderForAdapterPosition returns null for a row that is off screen. The
        // instanceof test then fails and nothing is reset.
        if (playingPosition != -1) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(playingPosition);
            if (vh instanceof VideoViewHolder) {
                VideoViewHolder holder = (VideoViewHolder) vh;
                holder.videoView.setPaused(false);
                holder.videoView.setPrepared(false);
            }
        }

    }

    /**
     * Callers must pass a VideoViewHolder for targetPos. The spinner replaces the play button
     * until onVideoPreparedMainThread swaps them back. The URL comes from the fragment list, which
     * is why that list must follow the adapter's order.
     */
    private void playVideo(RecyclerView.ViewHolder vh, int targetPos) {

        VideoViewHolder holder = (VideoViewHolder) vh;
        holder.progress.setVisibility(View.VISIBLE);
        holder.btn_play_pause.setVisibility(View.GONE);
        // Stopping first keeps at most one row playing through this manager.
        videoPlayerManager.stopAnyPlayback();
        videoPlayerManager.playNewVideo(null, holder.videoView, articles.get(targetPos).getUrl());

    }

    /**
     * One player manager is shared by autoplay, the row play buttons, onPause and onStop, and
     * every start in this class calls stopAnyPlayback first. The item-change listener does
     * nothing.
     */
    private final com.volokh.danylo.video_player_manager.manager.VideoPlayerManager<com.volokh.danylo.video_player_manager.meta.MetaData> videoPlayerManager = new com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager(new com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener() {
        @Override
        public void onPlayerItemChanged(com.volokh.danylo.video_player_manager.meta.MetaData mPlayerMessageState) {

        }
    });
    private int scrollOffset = 0;
    /**
     * Scratch rectangle reused by every visibility measurement. The two partly-visible helpers
     * read it, so their results hold only right after getLocalVisibleRect has filled it.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Returns the share of the view's height that is on screen, as a whole percentage, taken from
     * its local visible rectangle. A null view gives 0.
     */
    public int getVisibilityPercent(final View currentView) {
        int percent = 0;

        if (null != currentView) {


            com.volokh.danylo.video_player_manager.utils.Logger.v("@@@", ">> getVisibilityPercents currentView " + currentView);

            // Fills visibleRect in the view's own coordinates, so top is the number of pixels cut
            // off above and bottom is where the visible part ends.
            currentView.getLocalVisibleRect(visibleRect);

            com.volokh.danylo.video_player_manager.utils.Logger.v("@@@@", "getVisibilityPercents mCurrentViewRect " +
                    "top " + visibleRect.top +
                    ", left " + visibleRect.left +
                    ", bottom " + visibleRect.bottom +
                    ", right " + visibleRect.right);

            final int viewHeight = currentView.getHeight();
            com.volokh.danylo.video_player_manager.utils.Logger.v("@@@@", "getVisibilityPercents height " + viewHeight);

            // Top clipped: with height 400 and top 100 the result is (400 - 100) * 100 / 400 = 75.
            // Bottom clipped: bottom 300 gives 300 * 100 / 400 = 75. Otherwise the result is 100.
            // Integer division rounds down, so height 1000 with top 1 reports 99 and does not
            // count as fully visible.
            if (isTopPartlyVisible()) {

                percent = ((viewHeight - visibleRect.top) * 100) / viewHeight;
            } else if (isBottomPartlyVisible(viewHeight)) {
                percent = (visibleRect.bottom * 100) / viewHeight;
            } else {
                percent = 100;
            }

            com.volokh.danylo.video_player_manager.utils.Logger.v("@@@@", "<< getVisibilityPercents, percents " + percent);
        }

        return percent;
    }

    private boolean isBottomPartlyVisible(final int viewHeight) {
        // True when the visible part ends inside the view, which means its lower edge is clipped.
        return visibleRect.bottom > 0 && visibleRect.bottom < viewHeight;
    }

    private boolean isTopPartlyVisible() {
        // A positive top means the upper edge of the view is clipped.
        return visibleRect.top > 0;
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * The host activity when it implements HomeCallback, otherwise null; set in onCreate.
     */
    private HomeCallback scrollCallback;

    /**
     * Slides the banner up by five times its own height over 300 ms and holds that position with
     * fill-after. It marks the banner GONE when the animation ends.
     */
    private void hideInterestLayout() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                , 0.0f
                , Animation.RELATIVE_TO_SELF
                , 0.0f
                , Animation.RELATIVE_TO_SELF
                , 0.0f
                , Animation.RELATIVE_TO_SELF
                , -5.0f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        interestLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                interestLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * All four deltas are zero, so for 300 ms the banner is drawn at its laid-out place, which
     * replaces the translation left by hideInterestLayout. It becomes VISIBLE when the animation
     * ends.
     */
    private void showInterestLayout() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                , 0.0f
                , Animation.RELATIVE_TO_SELF
                , 0.0f
                , Animation.RELATIVE_TO_SELF
                , 0.0f
                , Animation.RELATIVE_TO_SELF
                , 0.0f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        interestLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                interestLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts the picker through the host activity with request code 190, so the result goes to the
     * activity's onActivityResult rather than to this fragment. Offline it only shows a toast.
     */
    private void openInterestPicker() {

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The collection_store_instance preference is set to false before each launch.
            UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
            Intent intent = new Intent(getActivity(), MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivityForResult(intent, 190);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Paging cursor. It is 0 before the first response, goes up by one each time the server
     * answers next "1", and becomes -1 otherwise, which stops onScrolled from requesting more.
     * Example: page 0 with next "1" sets it to 1, so the next request asks for page "1".
     */
    private int nextPage;
    /**
     * Set in onPreExecute and cleared only when showArticles receives a non-empty page. While it
     * is true, onScrolled requests nothing.
     */
    private boolean loading;
    /**
     * Created by whichever load path first has rows. Later paths append to it through addArticles
     * instead of replacing it.
     */
    private ArticleAdapter adapter;

    /**
     * Fetches one page off the main thread. pageId is the page number as a string, with "0" for
     * the first page. The thread-pool executor lets it run alongside the issue-cache task.
     */
    private void loadArticles(String pageId) {


        new AsyncTask<String, ArrayList<Articles>, ArrayList<Articles>>() {

            @Override
            protected ArrayList<Articles> doInBackground(String... params) {


                return fetchArticles(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Articles> articles) {
                showArticles(articles);
            }

            @Override
            protected void onProgressUpdate(ArrayList<Articles>[] values) {
                publishArticles(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dims the list and shows the progress wheel before the request starts.
                showLoading(recyclerView, animateLayout);
                loading = true;
            }

            protected void publishArticles(ArrayList<Articles>... values) {
                super.onProgressUpdate(values);
            }

            protected void showArticles(ArrayList<Articles> articles) {
                super.onPostExecute(articles);

                // The fragment may have been detached while the request ran, and in that case no
                // view or resource is touched.
                if (!isAdded()) {
                    return;
                }
                if (articles != null && articles.size() > 0) {
                    // The field can be null after a failed cache read was assigned to it, so it is
                    // recreated before the page is appended.
                    if (ArticleListFragment.this.articles == null) {
                        ArticleListFragment.this.articles = new ArrayList<>();
                    }
                    ArticleListFragment.this.articles.addAll(articles);


                    // The first non-empty page creates the adapter. Later pages are appended, and
                    // notifyDataSetChanged rebinds every row.
                    if (recyclerView.getAdapter() == null) {
                        adapter = new ArticleAdapter(getActivity(), articles);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.addArticles(articles);
                    }
                    loading = false;
                    hideLoading(recyclerView, animateLayout);

                } else {

                    // An empty or failed result shows the offline panel only when the network is
                    // down. With a network, the list stays as it was.
                    if (!AppUtils.isNetworkAvailable(getActivity())) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else {
                        noInternetLayout.setVisibility(View.GONE);
                    }

                    hideLoading(recyclerView, animateLayout);
                }
            }

            // params: store id, page, category id
            protected ArrayList<Articles> fetchArticles(String... params) {


                // Offline it returns null at once, and showArticles turns that into the offline
                // panel.
                if (AppUtils.isNetworkAvailable(getActivity())) {


                    ApiServices apiService = ApiClient.getApiServices();

                    Call<GetDetailedArticles> call = null;
                    // Issue mode uses the magazine endpoint. Category mode uses the
                    // recommendations endpoint when catId is "recom" and the plain category
                    // endpoint otherwise. params[1] is the page, and every call passes the user's
                    // age rating.
                    if (magazineId != null && !magazineId.isEmpty()) {
                        call = ApiClient.getArticleApi().getArticleByMagazine(params[0], magazineId, "", params[1], userDetails.getAgeRating(), "8.70.0");
                    } else {
                        if (params[2].equalsIgnoreCase("recom")) {
                            // For recommendations, the mag_orderid preference is sent where the
                            // category id would go.
                            String recomurl = UserPrefs.getInstance(getActivity()).getStringPref("mag_orderid");
                            call = apiService.getArticlesForYou(params[0], "en", recomurl, params[1], userDetails.getAgeRating(), "0", "8.70.0");
                        } else {
                            call = apiService.getArticles(params[0], "en", params[2], params[1], userDetails.getAgeRating());
                        }


                    }
                    try {
                        // The call runs synchronously, which is allowed because this is the task's
                        // background thread. A null body makes getNext throw, and that lands in
                        // the catch below.
                        GetDetailedArticles response = call.execute().body();
                        // nextPage moves by one for each successful response rather than following
                        // the page that was requested.
                        if (response.getNext().equalsIgnoreCase("1")) {
                            nextPage = nextPage + 1;
                        } else {
                            nextPage = -1;
                        }


                        // Issue mode saves the page to the database. Category mode overwrites the
                        // single cache file for this store and category with only this page's
                        // rows.
                        if (magazineId != null && !magazineId.isEmpty()) {
                            // Page 0 clears the issue's stored rows and saves the current time in
                            // milliseconds together with nextPage and the next flag. Later pages
                            // pass "0" in the time slot and then add their rows.
                            if (params[1].equalsIgnoreCase("0")) {
                                database.deleteIssueArticles(magazineId);
                                String ts = "" + System.currentTimeMillis();
                                database.saveIssueArticleDetails(magazineId, ts, "" + nextPage, response.getNext());
                            } else {

                                database.saveIssueArticleDetails(magazineId, "0", "" + nextPage, response.getNext());
                            }
                            database.insertArticles(response.getmArticlesList());
                        } else {
                            saveCachedArticles(response.getmArticlesList());
                        }

                        return response.getmArticlesList();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure in issue mode, the rows already in the database are
                        // returned instead, and nextPage is set to -1 so no further pages are
                        // requested.
                        if (magazineId != null && !magazineId.isEmpty()) {
                            ArrayList<Articles> storedArticles = loadArticlesFromDatabase(magazineId);
                            if (storedArticles != null && storedArticles.size() > 0) {
                                nextPage = -1;
                                return storedArticles;
                            }
                        }
                    }


                }
                // Null covers being offline, failures in category mode, and failures in issue mode
                // when nothing is stored.
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, pageId, catId);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Example: screenType "2" gives 400 scaled by AppUtils.scaleToDensity, and any value other
     * than "1" or "2" gives 500. Only "1" also locks the activity to portrait.
     */
    private void applyScreenOrientation() {
        if (screenType.equals("1")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            itemHeight = (int) AppUtils.scaleToDensity(300.0F, getActivity());
        } else if (screenType.equals("2")) {

            itemHeight = (int) AppUtils.scaleToDensity(400.0F, getActivity());
        } else {

            itemHeight = (int) AppUtils.scaleToDensity(500.0F, getActivity());
        }

    }

    /**
     * Fades the list to 30% opacity and the overlay to full opacity over the short system
     * duration. The overlay and the wheel become visible only when that fade ends.
     */
    private void showLoading(View content, final View loadingView) {

        content.animate().alpha(0.3f).setDuration(getResources().getInteger(
                android.R.integer.config_shortAnimTime)).setListener(null);
        loadingView.animate().alpha(1f).setDuration(getResources().getInteger(
                android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * getResources needs an attached fragment, so nothing runs once it is detached. It restores
     * the list to full opacity and hides the overlay and the wheel after the long system duration.
     */
    private void hideLoading(View content, final View loadingView) {

        if (isAdded()) {
            content.animate().alpha(1f).setDuration(getResources().getInteger(
                    android.R.integer.config_longAnimTime)).setListener(null);
            loadingView.animate().alpha(0f).setDuration(getResources().getInteger(
                    android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressWheel.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);

                }
            });
        }

    }

    /**
     * The first load starts here, once the views exist, because every path touches recyclerView or
     * noInternetLayout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);




        // Issue mode reads the stored issue off the main thread before deciding whether to show it
        // or fetch again.
        if (magazineId != null && !magazineId.isEmpty()) {


            new AsyncTask<String, ArticleListFragment.LoadResult, ArticleListFragment.LoadResult>() {
                @Override
                protected LoadResult doInBackground(String... params) {


                    return loadResult(params);
                }

                @Override
                protected void onPostExecute(LoadResult loadResult) {
                    applyResult(loadResult);
                }

                // Runs on the background thread. It reads the issue record and its stored rows,
                // assigns those rows to the articles field, and sets status "1" to fetch again or
                // "0" to show the rows as they are.
                protected ArticleListFragment.LoadResult loadResult(String... params) {

                    ArticleListFragment.LoadResult loadResult = new ArticleListFragment.LoadResult();
                    IssueArticleDetails issueDetails = loadIssueDetails(params[0]);
                    articles = loadArticlesFromDatabase(params[0]);
                    // A missing record, or one without a magazine id, means nothing usable is
                    // stored, which gives null rows with status "1".
                    if (issueDetails != null && issueDetails.getMagazineId() != null && !issueDetails.getMagazineId().isEmpty()) {
                        // Restores the paging cursor saved with the last fetch, so scrolling
                        // continues from where that fetch ended.
                        nextPage = Integer.parseInt(issueDetails.getLoadedCount());
                        long updatedTime = Long.parseLong(issueDetails.getUpdatedTime());
                        Logger.INSTANCE.logDebug("Evrorex", "" + (System.currentTimeMillis() - updatedTime));

                        // cached issue articles older than three hours are reloaded
                        if ((System.currentTimeMillis() - updatedTime) > (1000 * 60 * 60 * 3)) {
                            // Example: updated four hours ago gives 14,400,000 ms, above the
                            // 10,800,000 ms limit, so the status is "1". Two hours ago gives "0".
                            // Both cases keep the stored rows in the result.
                            loadResult.setStatus("1");
                            loadResult.setArticles(articles);
                        } else {
                            loadResult.setStatus("0");
                            loadResult.setArticles(articles);

                        }

                    } else {
                        loadResult.setArticles((ArrayList<Articles>) null);
                        loadResult.setStatus("1");

                    }
                    return loadResult;
                }

                // Runs on the main thread and returns early once the fragment is detached. A null
                // result does nothing.
                protected void applyResult(ArticleListFragment.LoadResult result) {
                    super.onPostExecute(result);

                    if (!isAdded()) {
                        return;
                    }
                    if (result != null) {
                        if (result.getArticles() != null) {
                            // Stale issue with a network: the cursor and the list are reset, so
                            // page 0 replaces the stored rows. Without a network the category file
                            // cache is tried instead.
                            if (result.getStatus().equalsIgnoreCase("1")) {
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    noInternetLayout.setVisibility(View.GONE);
                                    nextPage = 0;
                                    articles = new ArrayList<>();
                                    loadArticles("0");
                                } else {

                                    articles = loadCachedArticles();
                                    if (articles != null && articles.size() > 0) {
                                        noInternetLayout.setVisibility(View.GONE);
                                        if (recyclerView.getAdapter() == null) {
                                            adapter = new ArticleAdapter(getActivity(), articles);
                                            recyclerView.setAdapter(adapter);
                                        } else {
                                            adapter.addArticles(articles);
                                        }
                                    } else {
                                        noInternetLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                // Fresh stored rows are shown directly. The articles field already
                                // holds those same rows from loadResult, so autoplay indices line
                                // up.
                                if (recyclerView.getAdapter() == null) {
                                    adapter = new ArticleAdapter(getActivity(), result.getArticles());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.addArticles(result.getArticles());
                                }
                            }
                        } else {
                            // No stored rows: page 0 is fetched when online, and otherwise the
                            // code falls back to the file cache or the offline panel.
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                noInternetLayout.setVisibility(View.GONE);

                                loadArticles("0");
                            } else {
                                articles = loadCachedArticles();
                                if (articles != null && articles.size() > 0) {
                                    noInternetLayout.setVisibility(View.GONE);
                                    if (recyclerView.getAdapter() == null) {
                                        adapter = new ArticleAdapter(getActivity(), articles);
                                        recyclerView.setAdapter(adapter);
                                    } else {
                                        adapter.addArticles(articles);
                                    }
                                } else {
                                    noInternetLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        }


                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        } else {

            // Category mode skips the database and goes straight to the network or the file cache.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                noInternetLayout.setVisibility(View.GONE);

                loadArticles("0");
            } else {
                articles = loadCachedArticles();
                if (articles != null && articles.size() > 0) {
                    noInternetLayout.setVisibility(View.GONE);
                    if (recyclerView.getAdapter() == null) {
                        adapter = new ArticleAdapter(getActivity(), articles);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.addArticles(articles);
                    }
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * This and loadArticlesFromDatabase are plain database reads, both called from loadResult on
     * the background thread.
     */
    private IssueArticleDetails loadIssueDetails(String magId) {

        return database.getIssueArticleDetails(magId);


    }

    private ArrayList<Articles> loadArticlesFromDatabase(String magId) {


        return database.getIssueArticles(magId);

    }

    /**
     * Carries the background decision to applyResult: status "1" means fetch again and "0" means
     * show the stored rows. The defaults are an empty list and "0".
     */
    private class LoadResult {
        private ArrayList<Articles> articles = new ArrayList<>();
        private String status = "0";

        public ArrayList<Articles> getArticles() {
            return articles;
        }

        public void setArticles(ArrayList<Articles> articles) {
            this.articles = articles;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Holder for text-article rows. It holds two sets of texts, normal and read, and both are
     * filled on bind. The frame and the thumbnail are forced to itemHeight.
     */
    public class ArticleRowHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public FrameLayout frameParent;
        public TextView magazineNameView;
        public TextView timeView;
        public View articleView;
        public LinearLayout normalLayout;

        public LinearLayout readLayout;
        public TextView readTitleView;
        public TextView readMagazineNameView;
        public TextView readTimeView;


        public ArticleRowHolder(final View v) {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.mArticleImage);
            frameParent = (FrameLayout) v.findViewById(R.id.mFrameParent);

            articleView = (View) v.findViewById(R.id.mViewArticle);
            magazineNameView = (TextView) v.findViewById(R.id.mTxtArticleMagName);
            titleView = (TextView) v.findViewById(R.id.mTxtArticleTitle);
            timeView = (TextView) v.findViewById(R.id.mTxtArticleTime);

            normalLayout = (LinearLayout) v.findViewById(R.id.normal_layout);
            readMagazineNameView = (TextView) v.findViewById(R.id.read_mTxtArticleMagName);
            readTitleView = (TextView) v.findViewById(R.id.read_mTxtArticleTitle);
            readTimeView = (TextView) v.findViewById(R.id.read_mTxtArticleTime);
            readLayout = (LinearLayout) v.findViewById(R.id.read_layout);
            // Heights are fixed in pixels when the holder is created, so all rows share the one
            // height chosen by screen type.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            frameParent.setLayoutParams(params);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

            thumbnail.setLayoutParams(params1);


        }
    }

    /**
     * Resets the shared player; onPause has already stopped playback by this point.
     */
    @Override
    public void onStop() {
        super.onStop();

        videoPlayerManager.resetMediaPlayer();

    }

    /**
     * Copies the given rows into its own list, so callers must append to the fragment's list in
     * step to keep positions matching. getItemViewType returns the position itself, so each
     * position has its own view type and a holder is only rebound to the position it was created
     * for.
     */
    private class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Articles> articles = new ArrayList<>();
        private Context context;

        public ArticleAdapter(Context context, ArrayList<Articles> articles) {
            this.context = context;
            this.articles.addAll(articles);
        }

        /**
         * Appends and rebinds everything. No duplicates are removed, so rows passed twice appear
         * twice.
         */
        public void addArticles(ArrayList<Articles> articles) {
            this.articles.addAll(articles);
            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {

            return articles.size();
        }

        // the view type is the item position, so the article type is read from it
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An aType of "0" builds a text row, and any other value builds a video row.
            if (articles.get(viewType).getaType().equals("0")) {
                View rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.article_row, parent, false);
                final ArticleRowHolder vh = new ArticleRowHolder(rootView);


                // Text sizes in sp: screen type "1" uses 15 and 23 for the name and the title and
                // 12 and 15 for the read texts; other types use 16 and 33, and 13 and 25.
                if (!screenType.equals("1")) {


                    vh.magazineNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

                    vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33f);
                    vh.readMagazineNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);

                    vh.readTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);

                } else {


                    vh.magazineNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

                    vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
                    vh.readMagazineNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    vh.readTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);


                }

                vh.titleView.setTypeface(typeface);

                return vh;
            } else {
                View rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.articlevideo, parent, false);
                // The video holder receives itemHeight directly, and the holder is also stored as
                // the root view's tag.
                final VideoViewHolder holder = new VideoViewHolder(rootView, itemHeight);
                rootView.setTag(holder);

                if (!screenType.equals("1")) {
                    holder.mTxtArticleMagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    holder.mTxtArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33f);
                } else {
                    holder.mTxtArticleMagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    holder.mTxtArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
                }

                holder.mTxtArticleTitle.setTypeface(typeface);

                // These callbacks run on the main thread and keep the cover, the video view and
                // the play button in step with the player state.
                holder.videoView.addMediaPlayerListener(new com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                    @Override
                    public void onVideoSizeChangedMainThread(int what, int extra) {

                        holder.videoView.updateTextureViewSize();


                    }

                    @Override
                    public void onVideoPreparedMainThread() {
                        // When the video is prepared, the cover is hidden, the video is shown and
                        // the button becomes pause, replacing the spinner set by playVideo or by
                        // the play tap.
                        holder.mVideoCover.setVisibility(View.GONE);
                        holder.videoView.setVisibility(View.VISIBLE);
                        holder.btn_play_pause.setImageResource(R.drawable.pause);
                        holder.btn_play_pause.setTag("pause");

                        holder.progress.setVisibility(View.GONE);
                        holder.btn_play_pause.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onBufferingUpdateMainThread(int percents) {

                    }

                    @Override
                    public void onVideoCompletionMainThread() {
                        holder.mVideoCover.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.INVISIBLE);
                        holder.btn_play_pause.setImageResource(R.drawable.play);
                        holder.btn_play_pause.setTag("play");
                        holder.btn_play_pause.setVisibility(View.VISIBLE);
                        // Clearing the prepared flag after completion or a stop makes the next tap
                        // go through playNewVideo instead of start.
                        holder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onVideoStoppedMainThread() {
                        holder.mVideoCover.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.INVISIBLE);
                        holder.btn_play_pause.setImageResource(R.drawable.play);
                        holder.btn_play_pause.setTag("play");
                        holder.btn_play_pause.setVisibility(View.VISIBLE);
                        holder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onErrorMainThread(int what, int extra) {
                        // An error changes only the prepared flag; the row's views are left as
                        // they are.
                        holder.videoView.setPrepared(false);
                    }
                });
                return holder;
            }

        }

        /**
         * Cancels any Glide request on the thumbnail or the video cover and blanks the image, so a
         * holder in the pool keeps no picture.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {

            if (holder != null) {
                if (holder instanceof ArticleRowHolder) {
                    ImageView imageView = ((ArticleRowHolder) holder).thumbnail;

                    if (imageView != null) {
                        Glide.with(context).clear(imageView);

                        imageView.setImageDrawable(null);
                        imageView.setImageBitmap(null);
                    }
                } else if (holder instanceof VideoViewHolder) {
                    ImageView imageView = ((VideoViewHolder) holder).mVideoCover;

                    if (imageView != null) {
                        Glide.with(context).clear(imageView);

                        imageView.setImageDrawable(null);
                        imageView.setImageBitmap(null);
                    }
                }
            }

            super.onViewRecycled(holder);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ArticleRowHolder) {
                // Text holders bind only when the row's aType is "0".
                if (articles.get(position).getaType().equals("0")) {
                    ArticleRowHolder ai = (ArticleRowHolder) holder;
                    // The first row hides articleView, and every other row shows it.
                    if (position == 0) {
                        ai.articleView.setVisibility(View.GONE);
                    } else {
                        ai.articleView.setVisibility(View.VISIBLE);
                    }

                    // The magazine name is upper-cased with the English locale and joined to the
                    // issue name, so "Travel" and "Issue 4" give "TRAVEL | Issue 4". The normal
                    // and read texts receive the same values.
                    ai.magazineNameView.setText(articles.get(position).getMagname().toUpperCase(Locale.ENGLISH) + " | " + articles.get(position).getIssuename());

                    ai.titleView.setText(articles.get(position).getTitle());
                    ai.timeView.setText(AppUtils.formatReadTime(getActivity(), articles.get(position).getTime_read()));

                    ai.readMagazineNameView.setText(articles.get(position).getMagname().toUpperCase(Locale.ENGLISH) + " | " + articles.get(position).getIssuename());
                    ai.readTitleView.setText(articles.get(position).getTitle());
                    ai.readTimeView.setText(AppUtils.formatReadTime(getActivity(), articles.get(position).getTime_read()));


                    // The thumbnail loads only when its URL is non-null and non-empty.
                    if (articles.get(position).getThumb() != null && !articles.get(position).getThumb().equalsIgnoreCase("")) {
                        imageLoader.loadImage(articles.get(position).getThumb(), ai.thumbnail);
                    }
                    ai.frameParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserPrefs appPref = UserPrefs.getInstance(context);
                            // When the isNewUser preference is "1", the tap goes to
                            // AppUtils.handleNewUser instead of opening anything.
                            if (appPref.getStringWithDefault("isNewUser", "0").equals("1")) {
                                AppUtils.handleNewUser(context);
                            } else {

                                if (articles.get(position).getaType().equals("0")) {
                                    String articleid = articles.get(position).getArtid();
                                    ArrayList<Articles> normaillist = new ArrayList<>();
                                    Integer nlist = 0;
                                    // only text articles are passed to the reader
                                    for (int i = 0; i < articles.size(); i++) {
                                        if (articles.get(i).getaType().equals("0")) {
                                            normaillist.add(articles.get(i));

                                        }
                                    }
                                    // Finds the tapped article's index in the text-only list by
                                    // article id, and with duplicate ids the last match wins.
                                    // Example: rows [text A, video V, text B] and a tap on B give
                                    // the list [A, B] and index 1.
                                    for (int i = 0; i < normaillist.size(); i++) {
                                        if (articleid.equals(normaillist.get(i).getArtid())) {
                                            nlist = i;
                                        }
                                    }


                                    HashMap<String, Object> credentialsMap = new HashMap<String, Object>();
                                    credentialsMap.put("OS", "Android");
                                    credentialsMap.put("Type", "Article Reader Page");
                                    credentialsMap.put("Action", "AP - " + catName + " - Article Click");
                                    credentialsMap.put("Page", "Article Page");

                                    AppUtils.trackEngagement(getActivity(), credentialsMap);

                                    // The reader gets the text-only list and the index, and "from"
                                    // tells it whether the host is the issue screen. Request code
                                    // 600 delivers the result to this fragment's onActivityResult.
                                    Intent i = new Intent(context, ArticleActivity.class);
                                    i.putExtra("articlemodel", normaillist);
                                    i.putExtra("position", nlist);
                                    if (getActivity() instanceof IssueActivityNew) {
                                        i.putExtra("from", "pdf");
                                    } else {
                                        i.putExtra("from", "articles");
                                    }

                                    startActivityForResult(i, 600);

                                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

                                } else if (articles.get(position).getaType().equals("1")) {
                                    Intent intent = new Intent(getActivity(), ArticleVideoActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }


            } else if (holder instanceof VideoViewHolder) {

                final VideoViewHolder item = (VideoViewHolder) holder;

                imageLoader.loadImage(articles.get(position).getThumb(), item.mVideoCover);

                // The issue suffix is added only when the issue name is non-empty, giving "NEWS"
                // alone or "NEWS | Issue 4".
                item.mTxtArticleMagName.setText(new StringBuilder().append(articles.get(position).getMagname().toUpperCase(Locale.ENGLISH))
                        .append(articles.get(position).getIssuename().equals("") ? "" : (" | " + articles.get(position).getIssuename())).toString());
                item.mTxtArticleTitle.setText(articles.get(position).getTitle());

                item.mTxtArticleTime.setText(AppUtils.formatVideoReadTime(articles.get(position).getTime_read()));

                // Tapping the frame opens the reader when the type is text and the video screen
                // when it is "1". Both receive the full adapter list and this row's position.
                item.video_frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (articles.get(position).getaType().equals("0")) {
                            sendSectionAnalytics();
                            Intent i = new Intent(context, ArticleActivity.class);
                            i.putExtra("articlemodel", articles);
                            i.putExtra("position", position);
                            if (getActivity() instanceof IssueActivityNew) {
                                i.putExtra("from", "pdf");
                            } else {
                                i.putExtra("from", "articles");
                            }

                            startActivityForResult(i, 600);

                            ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

                        } else if (articles.get(position).getaType().equals("1")) {
                            Intent intent = new Intent(getActivity(), ArticleVideoActivity.class);
                            intent.putExtra("articlemodel",articles);
                            intent.putExtra("position", position);
                            intent.putExtra("from", "articles");
                            startActivity(intent);
                        }

                    }
                });
                item.btn_play_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The button tag holds the state: "pause" means the video is playing and
                        // the tap pauses it. Otherwise the tap resumes a paused, prepared video or
                        // starts a new one with the spinner showing.
                        if (item.btn_play_pause.getTag().equals(String.valueOf("pause"))) {
                            item.videoView.pause();
                            item.btn_play_pause.setImageResource(R.drawable.play);
                            item.btn_play_pause.setTag("play");
                        } else {
                            if (item.videoView.isPausedAndPrepared()) {
                                item.videoView.start();
                            } else {
                                videoPlayerManager.stopAnyPlayback();
                                videoPlayerManager.playNewVideo(null, item.videoView, articles.get(position).getUrl());
                                item.progress.setVisibility(View.VISIBLE);
                                item.btn_play_pause.setVisibility(View.GONE);
                            }
                            item.btn_play_pause.setImageResource(R.drawable.pause);
                            item.btn_play_pause.setTag("pause");
                        }


                        // Both branches record this row, so autoplay will not restart it and
                        // onPause resets its flags.
                        playingPosition = position;
                    }
                });
            }


        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Engagement event sent when a text article is tapped in a video row, tagged with the category
     * name.
     */
    private void sendSectionAnalytics() {
        HashMap<String, Object> credentialsMap = new HashMap<String, Object>();
        credentialsMap.put("OS", "Android");
        credentialsMap.put("Type", "Articles");
        credentialsMap.put("Section", catName);
        credentialsMap.put("Page", "Articles");
        AppUtils.trackEngagement(getActivity(), credentialsMap);
    }

    /**
     * Makes sure path is a directory. It creates the directory when missing, and when a plain file
     * holds the name it deletes the file and creates the directory.
     */
    private void ensureDirectory(String path) {
        File indexFile = new File(path);
        if (!indexFile.exists()) {
            indexFile.mkdirs();
        }
        if (!indexFile.isDirectory()) {
            indexFile.delete();
            indexFile.mkdirs();
        }
    }

    /**
     * Reads the row list that saveCachedArticles wrote to storage/articles/storeId/catId. A
     * missing or unreadable file returns null, and callers treat that like an empty cache.
     */
    private ArrayList<Articles> loadCachedArticles() {
        String BASE_PATH = EvrorexApp.storagePath + "/articles/" + storeId + "/" + catId;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(BASE_PATH);
            ObjectInputStream in = new ObjectInputStream(fis);
            // The cast is unchecked, so the file must hold an ArrayList of Articles as written by
            // saveCachedArticles.
            return (ArrayList<Articles>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void saveCachedArticles(ArrayList<Articles> articles) {
        // Without both ids there is no cache path. An empty page is never written, so it cannot
        // replace rows already cached.
        if (catId == null || storeId == null) {

            return;
        }
        if (articles == null || articles.size() <= 0) {
            return;
        }
        try {
            // Only the store directory is ensured, and the category id becomes the file name
            // inside it.
            String BASE_PATH = EvrorexApp.storagePath + "/articles/" + storeId;
            ensureDirectory(BASE_PATH);
            BASE_PATH = BASE_PATH + "/" + catId;
            try {
                FileOutputStream fos = new FileOutputStream(BASE_PATH);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Serialization requires Articles to be Serializable. Failures during the write
                // are only printed, while failures before it are also sent to ErrorReporter.
                os.writeObject(articles);
                os.flush();
                os.close();
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }

    }
}
