/*
 * Shows one magazine's page: the newest issue with its cover, price, download and read controls,
 * then rows of earlier issues, articles, special issues, related magazines, trending clips and
 * popular categories. Loading starts in onViewCreated with an issue-details fetch. Its result in
 * showIssueDetails binds the top issue and starts a chain in which each listener callback starts
 * the next fetch, until showPopularCategories hides the progress layout. Prices, purchase notices
 * and download events arrive later and update either the top-issue controls or the two issue
 * adapters. User actions go to the hosting activity through IssueActionListener, which onAttach
 * takes from the activity and onDetach clears.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.listeners.IssueActionListener;
import com.talvarex.evrorex.adapters.ArticlesAdapter;
import com.talvarex.evrorex.adapters.CategoriesAdapter;
import com.talvarex.evrorex.adapters.IssuesAdapter;
import com.talvarex.evrorex.adapters.MagazinesAdapter;
import com.talvarex.evrorex.adapters.SpecialIssuesAdapter;
import com.talvarex.evrorex.adapters.TrendingClipsAdapter;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.TrendingClips;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.task.FetchArticlesTask;
import com.talvarex.evrorex.task.FetchCategoriesTask;
import com.talvarex.evrorex.task.FetchIssueDetailsTask;
import com.talvarex.evrorex.task.FetchIssueHolderTask;
import com.talvarex.evrorex.task.FetchIssuesTask;
import com.talvarex.evrorex.task.FetchRelatedMagazinesTask;
import com.talvarex.evrorex.task.FetchSpecialIssuesTask;
import com.talvarex.evrorex.task.FetchTrendingClipsTask;
import com.talvarex.evrorex.task.SetFavouriteTask;
import com.talvarex.evrorex.utils.ApiAsyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.ImageUrlUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.MImageView;
import com.googleinappbilling.util.IabHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragment is the listener for all of its fetch tasks and adapters, so results can arrive
 * after the view or activity is gone; most callbacks check isAdded before touching views for that
 * reason. goldUser, goldStatus, userDetails and magazineData are shared by the top-issue controls
 * and the adapter listeners. bindIssueDetails, configureSubscriptionLayout and onPurchaseNotified
 * write them, and every access decision reads them.
 */
public class IssueMobileFragmentNew extends Fragment implements
        View.OnClickListener, TrendingClipsAdapter.TrendingClipsListener,
        FetchSpecialIssuesTask.IssueDetailsCallback,
        FetchCategoriesTask.CategoriesTaskListener, FetchIssuesTask.Listener,
        FetchRelatedMagazinesTask.RelatedMagazinesListener,
        FetchTrendingClipsTask.RecentIssuesListener,
        SetFavouriteTask.FavouriteListener,
        FetchIssueDetailsTask.IssueDetailsListener,
        FetchArticlesTask.ArticlesTaskListener {

    /**
     * Set in onAttach. It is used to build image URLs, to start the issue-holder task and to build
     * the reader intent, so those paths need the fragment to be attached first.
     */
    private Context context;
    private String magazineId;
    /**
     * When non-empty, showIssueDetails goes straight to the reader for this edition, at
     * sharingPageNo or at page "0" when that is empty, and then finishes the host activity.
     */
    private String sharingId;
    private String sharingPageNo;
    private String libraryId;
    /**
     * articlePath is sent with the articles fetch and replaced by the path that showArticles
     * receives; it survives recreation through onSaveInstanceState. clipAvailable is copied from
     * the magazine metadata, and the trending clips row is shown only when it equals "1".
     */
    private String articlePath = "", clipAvailable = "", defaultText = "";
    /**
     * Starts at "0". Set to "1", "2" or "3" from the holder or from a purchase notice. For a gold
     * user, "1" and "2" pick access options "1" and "2"; any other value with goldUser true
     * requests nothing.
     */
    private String goldStatus = "0";
    private String magazineName;
    /**
     * Taken from the first non-special price result and passed, together with displayPrice, when
     * the top price button is tapped; it stays false until prices arrive.
     */
    private boolean paymentThroughGoogle;
    private String defaultOption = "1";
    private String issueId;
    private ForexPrice forexPrice;

    private MImageView coverImage;
    private String issueImage;
    private String issueName;
    private String issueDescription;
    private AppCompatTextView issueDateText;
    private AppCompatTextView magazineNameText;
    private RelativeLayout topCardLayout;
    private int screenWidth;
    private int screenHeight;
    private AppCompatButton priceButton;
    private AppCompatButton specialIssueLoadMoreButton;
    private AppCompatButton trendingClipsLoadMoreButton;
    private RecyclerView issuesRecyclerView;
    private RecyclerView articlesRecyclerView;
    private RecyclerView specialIssueRecyclerView;
    private RecyclerView otherMagazineRecyclerView;
    private RecyclerView trendingClipsRecyclerView;
    private RecyclerView popularCategoriesRecyclerView;
    private LinearLayout issuesLayout;
    private LinearLayout articlesLayout;
    private LinearLayout specialIssueLayout;
    private LinearLayout otherMagazineLayout;
    private LinearLayout trendingClipsLayout;
    private LinearLayout popularCategoriesLayout;

    private LinearLayout mainLayout;
    private TextView downloadPercentageText;
    private LinearLayout previewLayout, subscribeLayout, goldStripeLayout;
    private RelativeLayout readLayout;
    private FrameLayout downloadLayout;
    private ProgressBar downloadProgress;
    private ImageView downloadIcon, downloadCompleteIcon;
    private ImageView favouriteImage;
    private AppCompatTextView offer_text;
    /**
     * Reloaded from the database for the magazine after download events and handed to the
     * adapters. Each reload first clears the old list and then swaps in the list the database
     * returns.
     */
    private ArrayList<String> downloadedIssueIds = new ArrayList<String>();
    private LinearLayout downloadPercentageLayout;
    private AppCompatButton subscribeButton;
    private LinearLayout goldLiteLayout, offerLayout;
    private FrameLayout goldIconLayout;
    private GetMagazineData magazineData;
    private MagazineDatabase mDatabaseHelper;
    private ImageLoader mSessionHelper;
    private IssuesAdapter issuesAdapter;
    private SpecialIssuesAdapter specialIssuesAdapter;
    /**
     * Text of the first price from showPrices, forwarded as the buy option by the top price
     * button. It is null until the first non-special price result arrives.
     */
    private String displayPrice;
    /**
     * Sent with every issue-details fetch: "0" after onCreate, "1" after the view is destroyed,
     * "2" from refreshIssues. With "2" and an existing issues adapter, showIssueDetails refreshes
     * that adapter instead of creating a new one.
     */
    private String refreshState = "1";
    private IssueActionListener actionListener;
    private UserDetails userDetails;
    private TextView goldTypeText;
    /**
     * Request code for the reader launched by openBookmarkedPage.
     */
    private final int requestCode = 250;
    private IabHelper billingHelper;
    /**
     * Set to true in bindIssueDetails and configureSubscriptionLayout, and no line in this class
     * sets it back to false. Once one load or purchase notice marks the user as gold, later
     * decisions keep treating the user as gold.
     */
    private boolean goldUser;
    private RequestManager glideManager;
    /**
     * Price of the first entry in the holder's price list. configureSubscriptionLayout takes it
     * both on bind and after a purchase notice; an empty value or "free" sends it down the
     * no-price branch.
     */
    private String issuePrice;
    private RelativeLayout progressLayout;
    /**
     * First issue of the latest list. Its download-percentage string drives the top download icons
     * in bindIssueDetails, onResume, onIssuesLoaded and the download callbacks.
     */
    private Issues currentIssue;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment IssueMobileFragmentNew.
     */
    public static IssueMobileFragmentNew newInstance(String param1, String param2, String param3) {
        // These three keys match what onCreate and onSaveInstanceState use, so renaming one on
        // either side breaks the restore path.
        IssueMobileFragmentNew fragment = new IssueMobileFragmentNew();
        Bundle args = new Bundle();
        args.putString("arg_magazine_id", param1);
        args.putString("arg_sharing_id", param2);
        args.putString("arg_sharing_pgno", param3);
        fragment.setArguments(args);
        return fragment;
    }

    public IssueMobileFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments because it also holds the articlePath
        // returned by the last articles fetch. A fresh start gets only the three ids and keeps
        // articlePath empty.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("arg_magazine_id");
            sharingId = savedInstanceState.getString("arg_sharing_id");
            sharingPageNo = savedInstanceState.getString("arg_sharing_pgno");
            articlePath = savedInstanceState.getString("arg_article_path");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("arg_magazine_id");
            sharingId = getArguments().getString("arg_sharing_id");
            sharingPageNo = getArguments().getString("arg_sharing_pgno");
        }


        // Marks a first load. onViewCreated sends this value with the issue-details fetch.
        refreshState = "0";

        // One database helper per fragment, opened only when it is not already open. onViewCreated
        // and the download callbacks use it to read downloaded edition ids.
        mDatabaseHelper = new MagazineDatabase(getActivity());
        if (!mDatabaseHelper.getDatabase().isOpen()) {
            mDatabaseHelper.openDatabase();
        }
        mSessionHelper = new ImageLoader(getActivity());
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Glide is bound to this fragment's lifecycle and shared with the row adapters. onDetach
        // destroys it and nulls it.
        glideManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views, sets layout managers and routes clicks to onClick. No data is bound
        // here; every section stays in its layout's default state until showIssueDetails runs.
        View rootView = inflater.inflate(R.layout.fragment_issue_mobile_fragment_new, container, false);

        topCardLayout = (RelativeLayout) rootView.findViewById(R.id.top_view_mobile_card_view);
        issueDateText = (AppCompatTextView) rootView.findViewById(R.id.topissue_date);
        magazineNameText = (AppCompatTextView) rootView.findViewById(R.id.top_issue_magazine_name);
        // Empty by default. A value longer than two characters hides the download control for
        // users whose gold status is not "1" or "2" (see configureSubscriptionLayout).
        libraryId = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_libId", "");
        offer_text = (AppCompatTextView) rootView.findViewById(R.id.top_issue_mobile_offertextView);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.top_issue_mobile_mainLayout);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.top_issue_previewLayout);
        subscribeLayout = (LinearLayout) rootView.findViewById(R.id.top_issue_subscribe_Layout);
        articlesLayout = (LinearLayout) rootView.findViewById(R.id.mobile_fragment_articles_layout);
        specialIssueLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_special_issue_layout);
        otherMagazineLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_other_magazine_layout);
        trendingClipsLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_trending_clips_layout);
        popularCategoriesLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_popular_categories_layout);
        offerLayout = (LinearLayout) rootView.findViewById(R.id.top_issue_mobile_offerlayout);
        goldLiteLayout = (LinearLayout) rootView.findViewById(R.id.top_issue_goldLiteLayout);
        readLayout = (RelativeLayout) rootView.findViewById(R.id.top_issue_Read_Layout);
        goldStripeLayout = (LinearLayout) rootView.findViewById(R.id.issue_gold_stripe_layout);
        issuesLayout = (LinearLayout) rootView.findViewById(R.id.mobile_fragment_issues_layout);
        downloadLayout = (FrameLayout) rootView.findViewById(R.id.top_issue_read_layout_downloadLayout);
        downloadIcon = (ImageView) rootView.findViewById(R.id.top_issue_mobile_readLayout_download);
        downloadCompleteIcon = (ImageView) rootView.findViewById(R.id.top_issue_mobile_readLayout_download_complete);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.top_issue_read_Layout_downloadProgress);
        downloadPercentageLayout = (LinearLayout) rootView.findViewById(R.id.mobile_top_issue_download_percentage_layout);
        downloadPercentageText = (TextView) rootView.findViewById(R.id.mobile_top_issue_download_percentage);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);

        LinearLayout goldBannerLayout = (LinearLayout) rootView.findViewById(R.id.issue_gold_banner_main_layout);
        goldTypeText = (TextView) rootView.findViewById(R.id.mTextGoldType);
        goldBannerLayout.setOnClickListener(this);
        goldIconLayout = (FrameLayout) rootView.findViewById(R.id.issue_gold_icon);

        LinearLayout descriptionLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        descriptionLayout.setOnClickListener(this);

        favouriteImage = (ImageView) rootView.findViewById(R.id.mobile_favourite_imageview);
        coverImage = (MImageView) rootView.findViewById(R.id.topIssue_mobile_imageView);
        coverImage.setOnClickListener(this);
        issuesRecyclerView = (RecyclerView) rootView.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
        // Each of the six rows gets its own horizontal LinearLayoutManager, because a RecyclerView
        // layout manager can be attached to only one RecyclerView at a time. setHasFixedSize tells
        // the RecyclerView that adapter changes do not change its own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        issuesRecyclerView.setLayoutManager(layoutManager);
        issuesRecyclerView.setHasFixedSize(true);

        articlesRecyclerView = (RecyclerView) rootView.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(layoutManager1);
        articlesRecyclerView.setHasFixedSize(true);

        specialIssueRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        specialIssueRecyclerView.setLayoutManager(layoutManager2);
        specialIssueRecyclerView.setHasFixedSize(true);

        otherMagazineRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherMagazineRecyclerView.setLayoutManager(layoutManager3);
        otherMagazineRecyclerView.setHasFixedSize(true);

        trendingClipsRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_trending_clips_recycler_view_list);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity());
        layoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingClipsRecyclerView.setLayoutManager(layoutManager4);
        trendingClipsRecyclerView.setHasFixedSize(true);

        popularCategoriesRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_popular_categories_recycler_view_list);
        LinearLayoutManager layoutManager5 = new LinearLayoutManager(getActivity());
        layoutManager5.setOrientation(LinearLayoutManager.HORIZONTAL);
        popularCategoriesRecyclerView.setLayoutManager(layoutManager5);
        popularCategoriesRecyclerView.setHasFixedSize(true);

        priceButton = (AppCompatButton) rootView.findViewById(R.id.top_issue_price);
        // Placeholder label until showPrices replaces it with the first issue's price.
        priceButton.setText(getResources().getString(R.string.buy));
        priceButton.setOnClickListener(this);

        specialIssueLoadMoreButton = (AppCompatButton) rootView.findViewById(R.id.issue_fragment_special_issue_load_more);
        specialIssueLoadMoreButton.setOnClickListener(this);

        trendingClipsLoadMoreButton = (AppCompatButton) rootView.findViewById(R.id.issue_fragment_trending_clips_load_more);
        trendingClipsLoadMoreButton.setOnClickListener(this);

        AppCompatButton readmoredissuebtn = (AppCompatButton) rootView.findViewById(R.id.mobile_fragment_issues_load_more);
        readmoredissuebtn.setOnClickListener(this);

        AppCompatButton articleButton = (AppCompatButton) rootView.findViewById(R.id.mobile_fragment_article_load_more);
        articleButton.setOnClickListener(this);

        AppCompatButton previewtxt = (AppCompatButton) rootView.findViewById(R.id.top_issue_preview_textView);
        previewtxt.setOnClickListener(this);

        AppCompatButton readtxt = (AppCompatButton) rootView.findViewById(R.id.top_issue_read_Layout_read);
        readtxt.setOnClickListener(this);

        subscribeButton = (AppCompatButton) rootView.findViewById(R.id.top_issue_preview_subscribe);
        subscribeButton.setOnClickListener(this);

        AppCompatButton previewButton = (AppCompatButton) rootView.findViewById(R.id.top_issue_gold_lite_preview_textView);
        previewButton.setOnClickListener(this);

        AppCompatButton goldTextView = (AppCompatButton) rootView.findViewById(R.id.top_issue_gold_lite_add_gold_lite);
        goldTextView.setOnClickListener(this);
        goldTextView.setText("+" + getResources().getString(R.string.evrorex_gold_lite_alert));

        LinearLayout showmoreoptions = (LinearLayout) rootView.findViewById(R.id.mobile_showmore);
        showmoreoptions.setOnClickListener(this);

        LinearLayout favouritelayout = (LinearLayout) rootView.findViewById(R.id.mobile_favourite_layout);
        favouritelayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FetchIssueDetailsTask fetchIssueDetailsTask = new FetchIssueDetailsTask(this);
        // The task receives this fragment as its listener, together with the magazine id, "11" and
        // the current refreshState, which is "0" on first creation. It runs on the shared
        // AsyncTask thread pool, so it can overlap other fetches.
        fetchIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                magazineId, "11", refreshState);

        downloadedIssueIds.clear();
        // Filled on the calling thread before this method returns. The issue and special-issue
        // adapters are created later and receive this list through setDownloadedIds.
        downloadedIssueIds = mDatabaseHelper.getDownloadedIssueIds(magazineId, "1");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement IssueActionListener, or this cast throws
        // ClassCastException. When the context is not an Activity the listener stays null, and
        // every guarded listener call below is skipped.
        if (context instanceof Activity)
            actionListener = (IssueActionListener) getActivity();

        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view is rebuilt without a new onCreate, as when the fragment returns from the
        // back stack, onViewCreated sends "1" instead of "0".
        refreshState = "1";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapters are released and nulled, so later download, price and purchase callbacks
        // skip them instead of updating dead views.
        if (issuesAdapter != null) {
            issuesAdapter.release();
            issuesAdapter = null;
        }

        if (specialIssuesAdapter != null) {
            specialIssuesAdapter.release();
            specialIssuesAdapter = null;
        }

        if (glideManager != null) {
            // glideManager.onDestroy stops this manager's image requests. Nulling it afterwards
            // means any later Glide use from this fragment fails.
            glideManager.onDestroy();
        }
        glideManager = null;
        actionListener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // articlePath is saved together with the three ids, so that onCreate can restore all four.
        outState.putString("arg_article_path", articlePath);
        outState.putString("arg_magazine_id", magazineId);
        outState.putString("arg_sharing_id", sharingId);
        outState.putString("arg_sharing_pgno", sharingPageNo);
    }

    @Override
    public void showIssueDetails(IssueDetailsHolder issueDetailsHolder) {
        // Starts a holder fetch every time details arrive, before the checks below, even when the
        // holder is null or the fragment is detached. fetchIssueDetails itself needs only an
        // activity.
        fetchIssueDetails();

        if (isAdded() && issueDetailsHolder != null) {
            magazineData = issueDetailsHolder.getMetaData();

            userDetails = issueDetailsHolder.getUserDetails();

            // Because of the short-circuit ||, userDetails is read only when buy-now is off. In
            // that case the holder must carry user details, or getUuID fails. A database status
            // "1" for the user's uuid also switches the banner label.
            if (AppUtils.isBuyNowEnabled(getActivity()) || mDatabaseHelper.checkUserStatus(userDetails.getUuID(), "1")) {
                goldTypeText.setText(getResources().getString(R.string.buy_now));
            }

            if (magazineData != null) {
                magazineName = magazineData.getMag_Name();
                clipAvailable = magazineData.getIsClipAvailable();
                actionListener.setMagazineName(magazineName);

                // Records the first issue's cover as a recent magazine, only when the list has at
                // least one entry.
                if (issueDetailsHolder.getIssueList() != null && issueDetailsHolder.getIssueList().size() > 0) {
                    AppUtils.saveRecentMagazine(magazineId, magazineName,
                            issueDetailsHolder.getIssueList().get(0).getEditionImage(), getActivity());
                }
                // bindIssueDetails reads entry 0 of both the issue list and the price list, so
                // both must be non-empty when metadata is present.
                bindIssueDetails(issueDetailsHolder);

                // With only one issue the row is hidden and the issue appears only on the top
                // card.
                if (issueDetailsHolder.getIssueList().size() > 1) {
                    // Turning off change animations stops the cross-fade that notifyItemChanged
                    // would play on each price or progress update. The cast throws if the animator
                    // is not a SimpleItemAnimator or is null; that is caught, and the row keeps
                    // working with default animations.
                    try {
                        ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only a refreshIssues reload reuses the existing adapter. Every other load
                    // builds a new adapter from the holder and attaches it to the row.
                    if (issuesAdapter != null && refreshState.equals("2")) {
                        issuesAdapter.refresh();
                    } else {
                        issuesAdapter = new IssuesAdapter(getActivity(), true, glideManager, issueDetailsHolder);
                        issuesRecyclerView.setAdapter(issuesAdapter);
                    }
                    issuesAdapter.setDownloadedIds(downloadedIssueIds);
                    // The listener is set again on each load, so the closures always read the
                    // current userDetails, goldUser and goldStatus fields rather than values
                    // captured earlier.
                    issuesAdapter.setListener(new IssuesAdapter.IssueListener() {
                        @Override
                        public void onIssueRead(String editionId) {
                            openIssueSection(editionId, "1");
                        }

                        @Override
                        public void onPriceClick(boolean isGoogleBilling,Issues issue, String option) {
                            handleIssueClick(issue, option, isGoogleBilling);
                        }

                        @Override
                        public void onDescriptionClick(String magazineName, String magazineLogo, String issueName, String editionDescription) {
                            openIssueDetail(magazineName, magazineLogo, issueName, editionDescription);
                        }

                        @Override
                        public void onLoginRequired() {
                            if (actionListener != null) {
                                actionListener.showLogin();
                            }
                        }

                        @Override
                        public void onNewUser() {
                            if (actionListener != null) {
                                actionListener.showNewUserAlert();
                            }
                        }

                        // New users (pref "isNewUser" equal to "1") get a dialog. A logged-in user
                        // is one with a user id that is non-null, non-empty and not "0". For a
                        // gold user, status "1" or "2" maps to the same option, and any other
                        // status requests nothing. A non-gold user gets "3" when subscribed to the
                        // edition, "4" when it was bought singly, otherwise "5". Example: edition
                        // in the single-purchase list only, goldUser false, so option "4".
                        @Override
                        public void onIssueAccess(Issues issue, ArrayList<String> subscribedIssuesArray, ArrayList<String> singleIssuePurchase) {
                            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                AppUtils.showNewUserDialog(getActivity());
                            } else {
                                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                                    if (issue != null) {
                                        if (goldUser) {
                                            if (goldStatus.equalsIgnoreCase("1")) {
                                                requestIssueAccess(issue, "1", userDetails.getUserID());
                                            } else if (goldStatus.equalsIgnoreCase("2")) {
                                                requestIssueAccess(issue, "2", userDetails.getUserID());
                                            }
                                        } else {
                                            if (subscribedIssuesArray.contains(issue.getEditionId())) {
                                                requestIssueAccess(issue, "3", userDetails.getUserID());
                                            } else if (singleIssuePurchase.contains(issue.getEditionId())) {
                                                requestIssueAccess(issue, "4", userDetails.getUserID());
                                            } else {
                                                requestIssueAccess(issue, "5", userDetails.getUserID());
                                            }
                                        }
                                    }
                                } else {
                                    if (actionListener != null) {
                                        actionListener.showLogin();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    issuesLayout.setVisibility(View.GONE);
                }

                // A shared link jumps straight to the reader and finishes the host activity; the
                // price request below is still started first.
                if (sharingId != null && !sharingId.isEmpty()) {
                    if (sharingPageNo != null && !sharingPageNo.isEmpty()) {
                        openBookmarkedPage(sharingId, sharingPageNo, "");
                    } else {
                        openBookmarkedPage(sharingId, "0", "");
                    }
                }

                // Prices are requested for the whole regular list, positions 0 to the list size,
                // for example 0 to 6 for six issues. showPrices hands the same range back to the
                // issues adapter, and the special flag false routes the result there.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(issueDetailsHolder.getIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(issueDetailsHolder.getIssueList());
                loadPrices(getPriceFromIdentifier);

            } else {
                // Holder present but without metadata counts as a failure, the same as a null
                // holder or a detached fragment.
                if (actionListener != null) {
                    actionListener.onIssueDetailsFailed();
                }
            }
        } else {
            if (actionListener != null) {
                actionListener.onIssueDetailsFailed();
            }
        }

        // Runs on every path, including failure, so the host's progress indicator is always
        // dismissed once details arrive.
        if (actionListener != null) {
            actionListener.hideProgress();
        }
    }

    @Override
    public void showMessage(String message) {
        if (actionListener != null) {
            actionListener.showMessage(message);
        }
    }

    private void fetchIssueDetails() {
        if (getActivity() != null) {
            String scType = "";
            // The screen_type resource selects the platform string sent to the server: "1" gives
            // "android", any other value gives "androidtab".
            if (getResources().getString(R.string.screen_type).equals("1")) {
                scType = "android";
            } else {
                scType = "androidtab";
            }
            String[] data = new String[]{magazineId, scType, ""};
            // Only the context is passed to the task, not this fragment.
            new FetchIssueHolderTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    private void updateFavouriteIcon(boolean isFavourite){
        if (isFavourite) {
            favouriteImage.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteImage.setImageResource(R.drawable.favourite);
        }
    }

    private void bindIssueDetails(final IssueDetailsHolder issueDetailsHolder) {
        if (issueDetailsHolder != null) {
            forexPrice = issueDetailsHolder.getForexPrice();
            issuesLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);

            if (magazineData != null) {

                // dontAnimate disables Glide's fade-in, so the cover appears without a transition.
                RequestOptions options = new RequestOptions().dontAnimate();

                glideManager.load(ImageUrlUtils.getImageUrl(context, issueDetailsHolder.getIssueList().get(0).getEditionImage()))
                        .apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(coverImage);

                issueDateText.setText(issueDetailsHolder.getIssueList().get(0).getEditionName());

                // Entry 0 is the newest issue. From here on, the top card, issueId, issueImage and
                // currentIssue all describe it.
                currentIssue = (Issues) issueDetailsHolder.getIssueList().get(0);
                issueId = issueDetailsHolder.getIssueList().get(0).getEditionId();
                issueImage = ImageUrlUtils.getImageUrl(context, issueDetailsHolder.getIssueList().get(0).getEditionImage());
                if (actionListener != null) {
                    // The host gets user details, forex data, metadata and the cover URL before
                    // any prices are known.
                    actionListener.updateMagazineDetails(userDetails, forexPrice, magazineData, issueImage);
                }
                issueName = issueDetailsHolder.getIssueList().get(0).getEditionName();
                issueDescription = issueDetailsHolder.getIssueList().get(0).getEditionDescription();
                issuePrice = issueDetailsHolder.getIssuePriceList().get(0).getPrice();

                // A non-numeric percentage throws NumberFormatException, which is caught, and the
                // bar keeps its previous value.
                try {
                    downloadProgress.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the exact string "100" counts as complete; for example "99" shows the
                // download icon instead of the completed one.
                if (currentIssue.getDownloadPercentage().equals("100")) {
                    downloadPercentageLayout.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    downloadCompleteIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadCompleteIcon.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }

                // Status "1" or "2" marks a gold user. "3" only records the status. Any other
                // status falls back to the geo-based flag, which marks a gold user with status
                // "1". configureSubscriptionLayout below still receives the holder's raw status,
                // so a geo-based gold user's panel layout follows that raw value.
                if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("1") || issueDetailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
                        goldUser = true;
                    goldStatus = issueDetailsHolder.getGoldStatus();
                } else if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else {
                    if (issueDetailsHolder.isGeoBasedGoldUser()) {
                        goldUser = true;
                        goldStatus = "1";
                    }
                }

                // The click captures this holder. A later reload replaces the listener, so each
                // click acts on the holder that was bound last.
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For a logged-in user, the tap requests access to the top issue through
                        // selectIssue. Tracking fires only while the icon still shows the plain
                        // download drawable, detected by comparing drawable constant states; pause
                        // or complete icons do not count.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            selectIssue(issueId, issueDetailsHolder);
                            try {
                                if (downloadIcon.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download).getConstantState()) {
                                    HashMap<String, Object> map = new HashMap();
                                    map.put("OS", "Android");
                                    map.put("Action", "MP - Download Click");
                                    map.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(getActivity(), map);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            requireLogin();
                        }
                    }
                });

                // mag_gold "1" shows both the gold stripe and the gold icon, and "0" hides the
                // icon. Any other value leaves both views as they were.
                if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                    goldStripeLayout.setVisibility(View.VISIBLE);
                    goldIconLayout.setVisibility(View.VISIBLE);
                } else if (magazineData.getMag_gold().equalsIgnoreCase("0")) {
                    goldIconLayout.setVisibility(View.GONE);
                }

                updateFavouriteIcon(issueDetailsHolder.isFavourite());

                configureSubscriptionLayout(issueDetailsHolder.getGoldStatus(), issueDetailsHolder.getSubscribedIssueListArray(), issueDetailsHolder.getSingleIssuePurchasedList(), issuePrice);


                // Starts the section chain. With articles: articles, then special issues or
                // related magazines or trending clips. With only special issues: special issues.
                // With neither: related magazines, then trending clips, then categories.
                if (magazineData.getIsArticleAvailable().equals("1")) {
                    FetchArticlesTask fetchArticlesTask = new FetchArticlesTask();
                    fetchArticlesTask.fetch(this, magazineId, "0", articlePath, getContext());
                } else if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                    // This fragment is passed as the task's callback, with the magazine id and
                    // "10".
                    FetchSpecialIssuesTask fetchSpecialIssuesTask = new FetchSpecialIssuesTask(this, magazineId, "10");
                } else {
                    loadRelatedMagazines();
                }
            }
        }
    }

    /**
     * Finds the first issue whose edition id matches, ignoring case; with no match nothing
     * happens. The option mapping is the same as the row listener's, using the holder's purchase
     * lists. userDetails is read without a null check, so callers must have checked login first,
     * as the download click does.
     */
    public void selectIssue(final String editionId, final IssueDetailsHolder issueDetailsHolder) {
        if (!UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
            Issues issue = null;
            for (int i = 0; i < issueDetailsHolder.getIssueList().size(); i++) {
                if (issueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
                    issue = issueDetailsHolder.getIssueList().get(i);
                    break;
                }
            }
            if (issue != null) {
                if (goldUser) {
                    if (goldStatus.equalsIgnoreCase("1")) {
                        requestIssueAccess(issue, "1", userDetails.getUserID());
                    } else if (goldStatus.equalsIgnoreCase("2")) {
                        requestIssueAccess(issue, "2", userDetails.getUserID());
                    }
                } else {
                    if (issueDetailsHolder.getSubscribedIssueListArray().contains(issue.getEditionId())) {
                        requestIssueAccess(issue, "3", userDetails.getUserID());
                    } else if (issueDetailsHolder.getSingleIssuePurchasedList().contains(issue.getEditionId())) {
                        requestIssueAccess(issue, "4", userDetails.getUserID());
                    } else {
                        requestIssueAccess(issue, "5", userDetails.getUserID());
                    }
                }
            }
        } else {
            AppUtils.showNewUserDialog(getActivity());
        }

    }

    /**
     * Decides which of the read, preview, subscribe, gold-lite and offer panels show, and sets the
     * mainLayout weight sum for each combination. Example: status "3", price "49", magazine gold
     * "1", edition not bought singly: the gold-lite panel and stripe show, the others hide, and
     * the weight sum is 103.
     */
    private void configureSubscriptionLayout(String goldStatus, ArrayList<String> subscribedArrayList, ArrayList<String> singleIssuePurchase, String displayPrice) {
        // Mirrors the status handling in bindIssueDetails, so a purchase notice can turn the user
        // into a gold user without a reload.
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2")) {
            goldUser = true;
            this.goldStatus = goldStatus;
        } else if (goldStatus.equalsIgnoreCase("3")) {
            this.goldStatus = goldStatus;
        }
        // Download is hidden for status "4", or when the library id is longer than two characters
        // and the status is neither "1" nor "2". Example: libraryId "abc" with status "3" hides
        // it; with status "1" it stays.
        if (goldStatus.equalsIgnoreCase("4") || (libraryId != null && libraryId.length() > 2 && !(goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2")))) {
            downloadLayout.setVisibility(View.GONE);
        }
        // Statuses "1", "2" and "4", or a top edition in the subscribed list, mean the user can
        // read the issue: only the read panel shows, and the gold stripe hides when the magazine
        // is gold.
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || subscribedArrayList.contains(issueId)) {
            if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                goldStripeLayout.setVisibility(View.GONE);
            }
            readLayout.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.GONE);
            goldLiteLayout.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.GONE);
            mainLayout.setWeightSum(108);
        } else {
            // The paid branch needs the edition not to be bought singly and a non-empty price
            // other than "free" (compared ignoring case). Otherwise the free or already-bought
            // layout below applies.
            if (!singleIssuePurchase.contains(issueId) && displayPrice != null && !displayPrice.isEmpty() && !displayPrice.equalsIgnoreCase("free")) {
                if (goldStatus.equalsIgnoreCase("3") && magazineData.getMag_gold().equalsIgnoreCase("1")) {
                    goldStripeLayout.setVisibility(View.VISIBLE);
                    readLayout.setVisibility(View.GONE);
                    subscribeLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);
                    goldLiteLayout.setVisibility(View.VISIBLE);
                    mainLayout.setWeightSum(103);
                } else {
                    // Notes count as present unless they are null, empty, or the literal text
                    // "null"; present notes fill and show the offer strip.
                    if (magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {

                        if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            mainLayout.setWeightSum(111);
                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.GONE);
                            offerLayout.setVisibility(View.VISIBLE);
                            offer_text.setText(magazineData.getMag_Notes());
                        } else {
                            mainLayout.setWeightSum(123);
                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            offerLayout.setVisibility(View.VISIBLE);
                            offer_text.setText(magazineData.getMag_Notes());
                        }
                    } else {

                        if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.GONE);
                            mainLayout.setWeightSum(103);
                        } else {
                            // A list containing "expired" must hold the expiry time at index 1 as
                            // unix seconds; a shorter list or a non-numeric entry throws. Example:
                            // "1500" becomes 1500000 milliseconds before formatting as dd-MM-yyyy.
                            if (subscribedArrayList != null && subscribedArrayList.size() > 0) {
                                if (subscribedArrayList.contains("expired")) {
                                    // onClick compares this text to "Renew Now" ignoring case to
                                    // choose which tracking action to send.
                                    subscribeButton.setText("RENEW NOW");
                                    offerLayout.setVisibility(View.VISIBLE);
                                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                    // the expiry entry holds a unix timestamp in seconds
                                    calendar.setTimeInMillis(Long.parseLong(subscribedArrayList.get(1)) * 1000);
                                    final String styledDate = DateFormat.format("dd-MM-yyyy", calendar).toString();
                                    // The HTML shows the label in grey and the date in red;
                                    // Html.fromHtml turns the font tags into styled spans.
                                    String modifiedText = "<font color='#C9CACA'>Your subscription expired on </font>" + "<font color='#C0392B'>" + styledDate + "</font>";
                                    offer_text.setText(Html.fromHtml(modifiedText));

                                }
                            }
                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            readLayout.setVisibility(View.GONE);
                            mainLayout.setWeightSum(115);
                        }
                    }
                }
            } else {
                // The issue is free or already bought, so the preview and gold-lite panels hide
                // and read always shows. Subscribe shows only when the magazine offers
                // subscriptions ("1").
                goldLiteLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);

                if (magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {
                    if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")) {
                        readLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(128);
                    } else {
                        readLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(116);
                    }
                } else {
                    if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")) {
                        readLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(120);
                    } else {
                        readLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(105);
                    }
                }
            }
        }
    }

    private void ensureBillingHelper() {
        // The billing helper is taken from the host only when the host is an IssueActivityNew; on
        // any other host it stays null and is passed on as null.
        if (billingHelper == null && getActivity() instanceof IssueActivityNew) {
            billingHelper = ((IssueActivityNew) getActivity()).getBillingHelper();
        }
    }

    private void loadPrices(GetPriceFromIdentifier priceFromIdentifier) {
        ensureBillingHelper();
        // The task receives this fragment as its listener, plus the billing helper, the forex data
        // from the last bind and the range to price.
        FetchIssuesTask fetchIssuesTask = new FetchIssuesTask(this, billingHelper, forexPrice, priceFromIdentifier);
    }

    @Override
    public void showArticles(GetDetailedArticles getDetailedArticles, String articlePath) {
        if(isAdded()) {
            if (getDetailedArticles != null) {
                if (getDetailedArticles.getmArticlesList() != null && getDetailedArticles.getmArticlesList().size() > 0) {
                    // The returned path replaces the old one, so the next articles fetch and any
                    // saved state use it.
                    this.articlePath = articlePath;
                    articlesLayout.setVisibility(View.VISIBLE);
                    RecyclerView articleList = articlesRecyclerView;
                    // A new adapter is made for each result; article taps go to the host with the
                    // tapped position and the full list.
                    final ArticlesAdapter articlesAdapter = new ArticlesAdapter(getContext(), glideManager, getDetailedArticles.getmArticlesList());
                    articleList.setAdapter(articlesAdapter);
                    articlesAdapter.setListener(new ArticlesAdapter.ArticleClickListener() {
                        @Override
                        public void onArticleClick(int pos, ArrayList<Articles> articlesList) {
                            if (actionListener != null) {
                                actionListener.openArticle(pos, articlesList);
                            }
                        }
                    });
                }
            }

            // After articles the chain moves to special issues when available, then to related
            // magazines if the metadata lists any, and otherwise to trending clips.
            if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                FetchSpecialIssuesTask fetchSpecialIssuesTask = new FetchSpecialIssuesTask(this, magazineId, "10");
            } else {
                if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                    loadRelatedMagazines();
                } else {
                    loadTrendingClips();
                }
            }
        }
    }

    @Override
    public void showSpecialIssues(IssueDetailsHolder issueDetailsHolder) {
        if(isAdded()) {
            if (issueDetailsHolder != null) {
                // When the special issue list is null or empty, the chain goes on to related
                // magazines, or to trending clips when there are none.
                if (issueDetailsHolder.getSpecialIssueList() != null && issueDetailsHolder.getSpecialIssueList().size() > 0) {
                    specialIssueLayout.setVisibility(View.VISIBLE);

                    try {
                        ((SimpleItemAnimator) specialIssueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A fresh adapter on each result. It gets the library id and the current
                    // downloaded ids, so its download controls match the database at bind time.
                    specialIssuesAdapter = new SpecialIssuesAdapter(getActivity(), glideManager, issueDetailsHolder, false);
                    specialIssueRecyclerView.setAdapter(specialIssuesAdapter);
                    specialIssuesAdapter.setLibraryId(libraryId);
                    specialIssuesAdapter.setDownloadedIds(downloadedIssueIds);
                    specialIssuesAdapter.setListener(new SpecialIssuesAdapter.OnIssueActionListener() {
                        @Override
                        public void onIssueRead(String editionId) {
                            openIssueSection(editionId, "1");
                        }

                        @Override
                        public void onPriceClick(boolean isGoogleBilling,Issues issue, String option) {
                            handleIssueClick(issue, option,isGoogleBilling);
                        }

                        @Override
                        public void onDescriptionClick(String sectionId, String editionDescription) {
                            openIssueDetail("", "", sectionId, editionDescription);
                        }

                        @Override
                        public void onLoginRequired() {
                            if (actionListener != null) {
                                actionListener.showLogin();
                            }
                        }

                        @Override
                        public void onNewUser() {
                            if (actionListener != null) {
                                actionListener.showNewUserAlert();
                            }
                        }

                        @Override
                        public void onIssueAccess(Issues issueTemp, ArrayList<String> subscribedIssuesArray, ArrayList<String> singleIssuePurchase) {
                            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                AppUtils.showNewUserDialog(getActivity());
                            } else {
                                if (issueTemp != null) {
                                    if (goldUser) {
                                        if (goldStatus.equalsIgnoreCase("1")) {
                                            requestIssueAccess(issueTemp, "1", userDetails.getUserID());
                                        } else if (goldStatus.equalsIgnoreCase("2")) {
                                            requestIssueAccess(issueTemp, "2", userDetails.getUserID());
                                        }
                                    } else {
                                        if (subscribedIssuesArray.contains(issueTemp.getEditionId())) {
                                            requestIssueAccess(issueTemp, "3", userDetails.getUserID());
                                        } else if (singleIssuePurchase.contains(issueTemp.getEditionId())) {
                                            requestIssueAccess(issueTemp, "4", userDetails.getUserID());
                                        } else {
                                            requestIssueAccess(issueTemp, "5", userDetails.getUserID());
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // The view-all button is only ever made visible here, never hidden, so it
                    // stays shown after a later result without the flag.
                    if (issueDetailsHolder.isHasToShowSpecialIssueViewAll()) {
                        specialIssueLoadMoreButton.setVisibility(View.VISIBLE);
                    }

                    // Related magazines load only when the metadata lists some; their callback
                    // continues to trending clips.
                    if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                        loadRelatedMagazines();
                    }

                    // The special flag true makes showPrices route the result to
                    // specialIssuesAdapter over positions 0 to the special list size.
                    GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                    getPriceFromIdentifier.setStartPosition(0);
                    getPriceFromIdentifier.setEndPosition(issueDetailsHolder.getSpecialIssueList().size());
                    getPriceFromIdentifier.setSpecialIssue(true);
                    getPriceFromIdentifier.setIssuesArrayList(issueDetailsHolder.getSpecialIssueList());
                    loadPrices(getPriceFromIdentifier);
                } else if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                    loadRelatedMagazines();
                } else {
                    loadTrendingClips();
                }
            }
        }
    }

    @Override
    public void showOtherMagazines(ArrayList<Magazines> otherMagazines) {
        if(isAdded()) {
            if (otherMagazines != null && otherMagazines.size() > 0) {
                otherMagazineLayout.setVisibility(View.VISIBLE);
                otherMagazineRecyclerView.setAdapter(new MagazinesAdapter(otherMagazines, getActivity()));
            }
            loadTrendingClips();
        }
    }

    private void loadRelatedMagazines() {
        if(isAdded()) {
            FetchRelatedMagazinesTask relatedMagazinesTask = new FetchRelatedMagazinesTask();
            relatedMagazinesTask.setListener(this, getActivity());
            // The task runs on the AsyncTask pool with the magazine id; showOtherMagazines is the
            // continuation.
            relatedMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        }
    }

    private void loadTrendingClips() {

        if(isAdded()) {
            // With a null or empty magazine id the chain stops here, so neither the clips nor the
            // categories are fetched.
            if (magazineId != null && !magazineId.equalsIgnoreCase("")) {

                FetchTrendingClipsTask fragmentIssueTask_trendingclips = new FetchTrendingClipsTask();
                fragmentIssueTask_trendingclips.setListener(this, getActivity());
                fragmentIssueTask_trendingclips.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, clipAvailable);
            }
        }

    }

    @Override
    public void showTrendingClips(ArrayList<TrendingClips> trendingClips) {

        if(isAdded()) {
            // Real clips show only when the list is non-empty and the magazine allows clips. With
            // clips allowed but none returned, a single placeholder clip with id "0", the issue
            // cover and the name "temp" fills the row.
            if (trendingClips != null && trendingClips.size() > 0 && clipAvailable.equals("1")) {
                trendingClipsLayout.setVisibility(View.VISIBLE);
                trendingClipsRecyclerView.setAdapter(new TrendingClipsAdapter(trendingClips, getActivity(), this));
            } else {
                if (clipAvailable.equals("1")) {
                    trendingClipsLayout.setVisibility(View.VISIBLE);
                    TrendingClips newClip = new TrendingClips();
                    newClip.setMid("0");
                    newClip.setImage(issueImage);
                    newClip.setMagName("temp");
                    ArrayList<TrendingClips> clipsArrayList = new ArrayList<>();
                    clipsArrayList.add(newClip);
                    trendingClipsRecyclerView.setAdapter(new TrendingClipsAdapter(clipsArrayList, getActivity(), this));
                } else {
                    trendingClipsLayout.setVisibility(View.GONE);
                }
            }

            // Categories get their own database instance, opened here, rather than
            // mDatabaseHelper, and the task runs on ApiAsyncTask's pool instead of AsyncTask's.
            MagazineDatabase db = new MagazineDatabase(getActivity());
            db.openDatabase();

            FetchCategoriesTask fetchCategoriesTask = new FetchCategoriesTask(this, db);
            fetchCategoriesTask.executeOnExecutor(ApiAsyncTask.threadPoolExecutor);
        }
    }

    @Override
    public void openReader() {
        // Opens the top issue with read limit "0", the same call the preview button makes.
        openIssueSection(issueId, "0");
    }

    @Override
    public void showPopularCategories(ArrayList<Category> categories) {
        // The progress layout hides before the list is checked, so an empty or null result still
        // ends the loading state. There is no isAdded check here, unlike the other callbacks.
        progressLayout.setVisibility(View.GONE);
        if (categories != null && categories.size() > 0) {
            popularCategoriesLayout.setVisibility(View.VISIBLE);
            CategoriesAdapter categoriesAdapter = new CategoriesAdapter(categories, getActivity(), "");
            popularCategoriesRecyclerView.setAdapter(categoriesAdapter);
        }

    }

    private void handleIssueClick(Issues issue, String option, boolean isGoogleBilling) {
        UserDetails userDetails = this.userDetails;
        // Purchase needs a user id that is non-null, non-empty and not "0". The option and billing
        // flag go unchanged to the host; otherwise the host shows login.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (actionListener != null) {
                actionListener.buyIssue(option, issue, isGoogleBilling);
            }
        } else {
            if (actionListener != null) {
                actionListener.showLogin();
            }
        }
    }

    private void openIssueSection(String editionId, String readLimit) {
        if (actionListener != null) {
            // The magazine name comes from metadata, so this needs magazineData to be set. Rows
            // pass read limit "1", and the top controls pass "0".
            actionListener.openIssue(magazineData.getMag_Name(), editionId, readLimit);
        }
    }

    private void openIssueDetail(String name, String mag_image, String issueName, String issueDescription) {
        if (actionListener != null) {
            actionListener.showIssueDescription(name, mag_image, issueName, issueDescription);
        }
    }

    private void toggleFavourite() {
        if(isAdded()) {
            UserDetails userDetails = this.userDetails;
            // Only a logged-in user can toggle favourites. The host shows progress, and
            // onFavouriteChanged hides it when the task answers.
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {

                if (actionListener != null) {
                    actionListener.showProgress();
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Favorite");
                map.put("Action", "MP - Favorite Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);


                // The user id sent is read from the "uid" preference, not from userDetails; the
                // device is identified by its ANDROID_ID.
                String mUserId = UserPrefs.getInstance(getContext()).getStringPref("uid");
                String mDeviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                SetFavouriteTask setFavouriteTask = new SetFavouriteTask();
                setFavouriteTask.setFavourite(this, magazineId, mUserId, magazineName, mDeviceId);
            } else {
                if (actionListener != null) {
                    actionListener.showLogin();
                }
            }
        }
    }

    /**
     * Applies a purchase without reloading. It takes the new user details, redraws the top panels
     * using issuePrice (the holder's price, not displayPrice), updates the favourite icon and both
     * adapters, and pushes the new state to the host.
     */
    public void onPurchaseNotified(PurchaseNotifyModel purchaseNotifyModel) {
        if(isAdded()) {
            this.userDetails = purchaseNotifyModel.getUserDetails();
            configureSubscriptionLayout(purchaseNotifyModel.getGoldStatus(), purchaseNotifyModel.getSubscribedIssueList(), purchaseNotifyModel.getSingleIssuePurchase(), issuePrice);
            updateFavouriteIcon(purchaseNotifyModel.isFavourite());

            if (issuesAdapter != null) {
                issuesAdapter.updatePurchase(purchaseNotifyModel);
            }

            if (specialIssuesAdapter != null) {
                specialIssuesAdapter.updatePurchase(purchaseNotifyModel);
            }

            if (actionListener != null) {
                actionListener.updateMagazineDetails(userDetails, forexPrice, magazineData, issueImage);
            }
        }
    }

    private boolean isNewUser() {
        // A missing preference reads as "0", so a user counts as new only when the stored value is
        // "1", ignoring case.
        String isNewUser = UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0");
        if (isNewUser.equalsIgnoreCase("1")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topIssue_mobile_imageView:
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Action", "MP - Image Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                // New users get the host's alert, and logged-in users open the issue with read
                // limit "0".
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                        openIssueSection(issueId, "0");
                    } else {

                        // Current time in seconds, to compare with the stored validity value read
                        // as a long.
                        long time = System.currentTimeMillis() / 1000L;
                        String evriVoName = UserPrefs.getInstance(context).getStringPref("evrivo_name");
                        long evriVoValidity = UserPrefs.getInstance(context).getLong("evrivo_valdity");

                        // The login prompt shows only when the stored name check passes, the
                        // stored validity is still later than now, and there is no usable user id;
                        // in every other case the issue opens with read limit "0".
                        if ((evriVoName != "" && evriVoValidity > time) && (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.equals("0"))) {
                            if (actionListener != null) {
                                actionListener.showLogin();
                            }
                        } else {
                            openIssueSection(issueId, "0");
                        }
                    }
                }
                break;

            case R.id.top_issue_price:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Payment Page");
                map.put("Action", "MP - Price Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    // Passes the top issue with the first price text and billing flag from
                    // showPrices; before any price arrives, displayPrice is still null.
                    handleIssueClick(currentIssue, displayPrice, paymentThroughGoogle);
                }

                break;

            case R.id.top_issue_read_Layout_read:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MP - Read Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    // Unlike a cover tap, read always needs a logged-in user; otherwise login
                    // shows.
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                        openIssueSection(issueId, "0");
                    } else {
                        if (actionListener != null) {
                            actionListener.showLogin();
                        }
                    }

                }
                break;
            case R.id.mobile_favourite_layout:
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    toggleFavourite();
                }
                break;
            case R.id.issue_fragment_special_issue_load_more:
                HashMap<String, Object> map4 = new HashMap<>();
                map4.put("OS", "Android");
                map4.put("Type", "List All Special Issues");
                map4.put("Action", "MP - Special Issues - View All");
                map4.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map4);
                if (actionListener != null) {
                    actionListener.showAllSpecialIssues();
                }
                break;
            case R.id.mobile_fragment_issues_load_more:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "List All Issues");
                map.put("Action", "MP - Recent Issue - View All");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                if (actionListener != null) {
                    actionListener.showAllIssues();
                }
                break;
            case R.id.mobile_showmore:
                if (actionListener != null) {
                    actionListener.showMoreOptions(issueImage, 4);
                }
                break;

            case R.id.top_issue_preview_subscribe:
                // The tracking action depends on whether configureSubscriptionLayout switched the
                // button to renew; both paths then open subscription offers with the magazine's
                // cdn version and gold flag.
                if(subscribeButton.getText().toString().equalsIgnoreCase("Renew Now")) {
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("OS", "Android");
                    map2.put("Type", "Subscription Offers Page");
                    map2.put("Action", "MP - Renew Now Click");
                    map2.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), map2);
                }else {
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("OS", "Android");
                    map2.put("Type", "Subscription Offers Page");
                    map2.put("Action", "MP - Subscribe Click");
                    map2.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), map2);
                }
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.openSubscription(magazineData.getMag_cdn_ver(), magazineData.getMag_gold());
                    }
                }
                break;
            case R.id.top_issue_preview_textView:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MP - Preview Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                // Preview opens straight away with read limit "0", with no new-user check, unlike
                // the gold-lite preview below.
                openIssueSection(issueId, "0");
                break;

            case com.talvarex.evrorex.R.id.top_issue_gold_lite_preview_textView:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MP - Preview Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    openIssueSection(issueId, "0");
                }
                break;

            case com.talvarex.evrorex.R.id.top_issue_gold_lite_add_gold_lite:
                if (isNewUser()) {
                    if (actionListener != null) {
                        actionListener.showNewUserAlert();
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.addGoldLite(userDetails);
                    }
                }
                break;
            case R.id.issue_gold_banner_main_layout:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Gold Subscription Page");
                map.put("Action", "MP - Try it for Free");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                if (actionListener != null) {
                    actionListener.openGoldSubscription();
                }
                break;

            case R.id.mobile_fragment_article_load_more:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Article Page");
                map.put("Action", "MP - Recent Articles - View All");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                if (actionListener != null) {
                    actionListener.showAllArticles();
                }
                break;

            case R.id.info_layout:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Action", "MP - Issue Description Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), map);
                // A null magazine name becomes "", and the magazine description is passed where
                // the row listeners pass a logo.
                openIssueDetail(magazineData.getMag_Name() == null ? "" : magazineData.getMag_Name(), magazineData.getMag_description(), issueName, issueDescription);
                break;


        }
    }

    @Override
    public void showPrices(GetPriceResult priceResult) {
        if(isAdded()) {
            // Special results update only the special adapter's range. Regular results also set
            // the top button from entry 0, so the result list must be non-empty; the issues
            // adapter gets the same start and end positions that were requested.
            if (priceResult.isSpecialIssue()) {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.updatePrices(priceResult.getPriceArrayList(), priceResult.getStartPosition(), priceResult.getEndPosition());
                }
            } else {
                displayPrice = priceResult.getPriceArrayList().get(0).getPrice();
                priceButton.setText(priceResult.getPriceArrayList().get(0).getPrice());
                paymentThroughGoogle = priceResult.getPriceArrayList().get(0).isPaymentThroughGoogle();
                if (issuesAdapter != null) {
                    issuesAdapter.updatePrices(priceResult.getPriceArrayList(), priceResult.getStartPosition(), priceResult.getEndPosition());
                }
            }
        }
    }

    @Override
    public void onFavouriteChanged(boolean isFavourite) {
        if(isAdded()) {
            if (actionListener != null) {
                actionListener.hideProgress();
            }

            // Sets a shared preference flag so that other screens can tell the favourite state
            // changed.
            UserPrefs.getInstance(getActivity()).putBoolean("home_favourite_refresh", true);

            updateFavouriteIcon(isFavourite);
        }
    }

    public void openBookmarkedPage(String editionId, String pageNo, String startPage) {
        // An empty startPage makes hasToShowSubscription false. The reader opens at pageNo with
        // the "bookmark" selection, and the host activity finishes right after the launch.
        Intent i = buildPdfIntent(magazineName, magazineId, editionId, startPage);
        i.putExtra("user_selected", "bookmark");
        i.putExtra("page", pageNo);
        i.putExtra("isIssueScreen", true);
        startActivityForResult(i, requestCode);
        getActivity().finish();
    }

    private Intent buildPdfIntent(String mName, String magazineId, String eId, String startPage) {
        Intent i = new Intent(context, PDFActivity.class);
        i.putExtra("magazineName", mName);
        i.putExtra("magazineId", magazineId);
        // Concatenating with "" turns a null edition id into the text "null".
        i.putExtra("editionId", eId + "");
        // Only a startPage of exactly "0" (ignoring case) asks the reader to show subscription;
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing reader instance in the task and closes
        // activities above it.
        if (startPage.equalsIgnoreCase("0")) {
            i.putExtra("hasToShowSubscription", true);
        } else {
            i.putExtra("hasToShowSubscription", false);
        }
        i.setAction(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    private void requestIssueAccess(Issues selectedIssue, String accessOption, String userId) {
        if (actionListener != null) {
            // The magazine id is stamped on the issue only when a host listener exists, but the
            // calls below read the listener without that guard.
            selectedIssue.setMid(magazineId);
        }
        // An issue whose special flag is "1" is passed as special; the last argument is always
        // true from this fragment.
        if (selectedIssue.getIsSpecialIssue() != null && selectedIssue.getIsSpecialIssue().equalsIgnoreCase("1")) {
            actionListener.handleIssueAccess(selectedIssue, accessOption, userId, true, true);
        } else {
            actionListener.handleIssueAccess(selectedIssue, accessOption, userId, false, true);
        }
    }

    private void requireLogin() {
        if (actionListener != null) {
            actionListener.showLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the top download icons with currentIssue, because download events may have
        // changed it while the fragment was paused.
        if (currentIssue != null) {
            if (currentIssue.getDownloadPercentage().equals("100")) {
                downloadPercentageLayout.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadCompleteIcon.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else {
                downloadCompleteIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onDownloadFinished(String editionId, String midReceived, boolean isSpecial) {
        // The top issue switches to the completed state and its stored percentage becomes "100",
        // so onResume keeps that state. Other editions reload the downloaded ids for the magazine
        // in the event and mark the matching adapter's item.
        if (editionId.equals(issueId)) {
            downloadPercentageLayout.setVisibility(View.GONE);
            currentIssue.setDownnloadPercentage("100");
            downloadProgress.setVisibility(View.GONE);
            downloadCompleteIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadedIssueIds.clear();
            downloadedIssueIds = mDatabaseHelper.getDownloadedIssueIds(midReceived, "1");
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.markDownloaded(editionId);
                    issuesAdapter.setDownloadedIds(downloadedIssueIds);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.markDownloaded(editionId);
                    specialIssuesAdapter.setDownloadedIds(downloadedIssueIds);
                }
            }
        }
    }

    public void refreshIssues() {
        // "2" makes showIssueDetails reuse the existing issues adapter, and the downloaded ids are
        // reloaded so the adapter receives them on bind.
        refreshState = "2";
        FetchIssueDetailsTask fetchIssueDetailsTask = new FetchIssueDetailsTask(this);
        fetchIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                magazineId, "11", refreshState);
        downloadedIssueIds.clear();
        downloadedIssueIds = mDatabaseHelper.getDownloadedIssueIds(magazineId, "1");
    }

    public void onDownloadQueued(String editionId, String midReceived, boolean isSpecial) {
        // Other editions reload the downloaded ids and redraw just that item. The top issue shows
        // the waiting text and the pause icon until progress events arrive.
        if (!editionId.equals(issueId)) {
            downloadedIssueIds.clear();
            downloadedIssueIds = mDatabaseHelper.getDownloadedIssueIds(midReceived, "1");
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadedIds(downloadedIssueIds);
                    issuesAdapter.refreshItem(editionId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setDownloadedIds(downloadedIssueIds);
                    specialIssuesAdapter.refreshItem(editionId);
                }
            }
        } else {
            downloadPercentageLayout.setVisibility(View.VISIBLE);
            downloadPercentageText.setText(getResources().getString(R.string.waitingtodownload));
            downloadIcon.setImageResource(R.drawable.pause);
        }
    }

    public void onDownloadProgress(Intent intent, String midReceived, String editionId, boolean isSpecial) {
        // The "download" extra wins over "process_progress". Either value must parse as an integer
        // or parseInt throws. Example: "45" sets the bar to 45 and the text to the downloading
        // label followed by " 45%".
        if (editionId.equals(issueId)) {
            downloadPercentageLayout.setVisibility(View.VISIBLE);
            if (intent.getStringExtra("download") != null) {
                currentIssue.setDownnloadPercentage(intent.getStringExtra("download"));
                downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                downloadIcon.setImageResource(R.drawable.pause);
                downloadPercentageText.setText(getResources().getString(R.string.downloading) + " " + intent.getStringExtra("download") + "%");
            } else {
                currentIssue.setDownnloadPercentage(intent.getStringExtra("process_progress"));
                downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                downloadPercentageText.setText(getResources().getString(R.string.downloading) + " " + intent.getStringExtra("process_progress") + "%");
                downloadIcon.setImageResource(R.drawable.pause);

            }
        } else {
            // For other editions the whole intent goes to the matching adapter, which reads its
            // own extras.
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.updateProgress(intent, editionId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.updateProgress(intent, editionId);
                }
            }
        }
    }


    @Override
    public void onIssuesLoaded(ArrayList<Issues> issuesArrayList) {
        // Runs only while an issues adapter exists and the fragment is attached. The first issue
        // becomes currentIssue and the list replaces the adapter's issues. Unlike
        // bindIssueDetails, a "100" percentage here does not hide the percentage layout.
        if (issuesAdapter != null && isAdded()) {
            if (issuesArrayList != null && issuesArrayList.size() > 0) {

                currentIssue = issuesArrayList.get(0);

                try {
                    downloadProgress.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentIssue.getDownloadPercentage().equals("100")) {
                    downloadProgress.setVisibility(View.GONE);
                    downloadCompleteIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadCompleteIcon.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }

                if (issuesAdapter != null) {
                    issuesAdapter.setIssues(issuesArrayList, true);
                }

                issuesAdapter.setIssues(issuesArrayList,true);
            }
        }
    }

    /**
     * An empty result leaves the screen unchanged.
     */
    @Override
    public void onEmpty() {

    }

    public void onDownloadReset(String midReceived, String editionId, boolean isSpecial) {
        // The top issue goes back to the download drawable, which also re-enables the
        // download-click tracking that compares against it. Other editions reload the downloaded
        // ids and redraw their item.
        if (editionId.equals(issueId)) {
            downloadIcon.setImageResource(R.drawable.download);
        } else {
            downloadedIssueIds.clear();
            downloadedIssueIds = mDatabaseHelper.getDownloadedIssueIds(midReceived, "1");
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadedIds(downloadedIssueIds);
                    issuesAdapter.refreshItem(editionId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setDownloadedIds(downloadedIssueIds);
                    specialIssuesAdapter.refreshItem(editionId);
                }
            }
        }
    }
}
