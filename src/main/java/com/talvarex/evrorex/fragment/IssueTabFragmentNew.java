/*
 * Shows one magazine's detail page: a header for its latest issue, then horizontal strips of
 * issues, articles, special issues, related magazines, trending clips and categories. Loading
 * starts in onViewCreated with an issue-details fetch. Its callback fills the header and starts a
 * chain in which each task's callback starts the next one: articles, special issues, related
 * magazines, trending clips, then categories, skipping any step the magazine lacks. Prices,
 * downloads, purchases and favourites change shared fields such as editionId, currentIssue,
 * goldUser, goldStatus and subscribedIssueIds, which later clicks read. Navigation, login,
 * purchase and download are handed to the host activity through IssueActionListener, and the host
 * pushes download and purchase changes back through the public update methods.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.CategoriesAdapter;
import com.talvarex.evrorex.adapters.MagazineGridAdapter;
import com.talvarex.evrorex.adapters.ArticlesAdapter;
import com.talvarex.evrorex.adapters.IssuesAdapter;
import com.talvarex.evrorex.adapters.SpecialIssuesAdapter;
import com.talvarex.evrorex.adapters.TrendingClipsAdapter;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.listeners.IssueActionListener;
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
import com.talvarex.evrorex.utils.ImageUrlUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.googleinappbilling.util.IabHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the listener for every fetch task it starts, so each async result comes back
 * to a method on this class. The host activity must implement IssueActionListener, because
 * onAttach casts it to that type.
 */
public class IssueTabFragmentNew extends Fragment implements View.OnClickListener, FetchSpecialIssuesTask.IssueDetailsCallback, FetchCategoriesTask.CategoriesTaskListener, FetchIssuesTask.Listener,
        FetchArticlesTask.ArticlesTaskListener, FetchRelatedMagazinesTask.RelatedMagazinesListener, FetchTrendingClipsTask.RecentIssuesListener, TrendingClipsAdapter.TrendingClipsListener,
        SetFavouriteTask.FavouriteListener, FetchIssueDetailsTask.IssueDetailsListener {

    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState; renaming one key in
     * only one of those places would lose that value when the fragment is recreated.
     */
    private static final String ARG_MAGAZINE_ID = "arg_magazine_id";
    private static final String ARG_PATH = "arg_article_path";
    private static final String ARG_SHARING_ID = "arg_sharing_id";
    private static final String ARG_SHARING_PG_NO = "arg_sharing_pgno";
    /**
     * Request code for the reader started by openBookmarkedPage; the hosting activity finishes
     * right after that start, so no result is handled here.
     */
    private final int activityRequestCode = 250;
    private ImageView favouriteImageView, downloadIcon, downloadCompleteIcon;
    private AppCompatImageView issueImageView;
    private RecyclerView articlesRecyclerView, specialIssuesRecyclerView, trendingRecyclerView, categoriesRecyclerView,
            otherMagazinesRecyclerView, issuesRecyclerView;
    private AppCompatTextView magazineTitleView, editionNameView, publisherNameView, descriptionView, offerDescriptionView, offerTextView;
    private AppCompatButton readSubscribeButton, previewSubscribeButton, priceButton, specialIssueLoadMoreButton, trendingLoadMoreButton;
    private LinearLayout articlesLayout, specialIssuesLayout, otherMagazinesLayout, trendingClipsLayout, popularCategoriesLayout, mainLayout, previewLayout, goldLiteLayout, readLayout, offerLayout, descriptionLayout, issuesLayout, goldStripeLayout;
    /**
     * Filled in onCreate, then overwritten in onCreateView, where the two values are swapped in
     * landscape before the header height is computed.
     */
    private int screenWidth, screenHeight;
    private ProgressBar downloadProgressBar;
    private FrameLayout progressLayout, goldImageLayout;
    private TextView downloadPercentageText;
    private RelativeLayout progressOverlay, downloadPercentageLayout;
    private RequestManager imageLoader;
    /**
     * Host activity seen as IssueActionListener; set in onAttach and cleared in onDetach, which is
     * why most callbacks check it for null before use.
     */
    private IssueActionListener callbacks;
    private GetMagazineData magazineData;
    /**
     * State shared across the async callbacks. editionId, editionName, editionDescription,
     * highResImage and price describe the first issue in the list, set in populateIssueDetails.
     * accessStatus is written only when updateAccessState grants full access. goldStatus starts at
     * "0", so createPdfIntent and the download routing have a value to compare before any server
     * status arrives.
     */
    private String magazineId, articlePath = "", clipsAvailable = "", magazineName, sharingId, sharingPageNo, editionId, priceText, editionName, evrivoLibId = "",
            editionDescription, highResImage, accessStatus = "", price, goldStatus = "0";
    private Context context;
    private UserDetails userDetails;
    /**
     * goldUser is only ever set to true here and is never cleared. paymentViaGoogle and priceText
     * hold the header price from the last non-special onPricesLoaded, and the price button click
     * reads them.
     */
    private boolean paymentViaGoogle, goldUser;
    /**
     * Taken lazily from IssueActivityNew by initBillingHelper; it stays null under any other host
     * and is passed to FetchIssuesTask either way.
     */
    private IabHelper billingHelper;
    private MagazineDatabase databaseHelper;
    /**
     * Edition ids read from the local database with the flag "1". The list is replaced, not edited
     * in place, each time a download state changes, and then handed again to whichever adapter
     * shows that edition.
     */
    private ArrayList<String> subscribedIssueIds = new ArrayList<>();
    private SpecialIssuesAdapter specialIssuesAdapter;
    private IssuesAdapter issuesAdapter;
    /**
     * The first issue in the list. The download handlers change its percentage in place, and
     * onResume reads it back to choose between the download and complete icons.
     */
    private Issues currentIssue;
    private ForexPrice forexPrice;
    /**
     * Passed as the third argument of the issue-details fetch. onCreate sets it to "0",
     * onDestroyView to "1" so a view rebuilt from the back stack sends "1", and refreshIssues to
     * "2". On "2", onIssueDetailsLoaded refreshes the existing issues adapter instead of building
     * a new one.
     */
    private String pageState = "1";

    /**
     * Puts the magazine id and the optional share id and page number into the arguments bundle, so
     * they survive recreation. onCreate reads them back only when there is no saved state.
     */
    public static IssueTabFragmentNew newInstance(String magazineId, String shareId, String pageNo) {
        IssueTabFragmentNew fragment = new IssueTabFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_MAGAZINE_ID, magazineId);
        args.putString(ARG_SHARING_ID, shareId);
        args.putString(ARG_SHARING_PG_NO, pageNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saved state is read before arguments because it also holds articlePath, which the arguments
     * never carry. The database is opened here so onViewCreated and the download handlers can
     * query edition ids straight away. The Glide request manager is tied to this fragment and
     * released in onDetach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString(ARG_MAGAZINE_ID);
            articlePath = savedInstanceState.getString(ARG_PATH);
            sharingId = savedInstanceState.getString(ARG_SHARING_ID);
            sharingPageNo = savedInstanceState.getString(ARG_SHARING_PG_NO);
        } else if (getArguments() != null) {
            magazineId = getArguments().getString(ARG_MAGAZINE_ID);
            sharingId = getArguments().getString(ARG_SHARING_ID);
            sharingPageNo = getArguments().getString(ARG_SHARING_PG_NO);
        }
        pageState = "0";
        databaseHelper = new MagazineDatabase(getActivity());
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.openDatabase();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        imageLoader = Glide.with(this);
    }

    /**
     * Binds every view and click target, then sizes the header from the screen. In landscape,
     * width and height are swapped before scaling, so the header is sized from the screen width.
     * For example, a 1920x1080 landscape screen with a screen_type other than "2" gets a header
     * 1920 * 0.36 = 691 pixels high. The same screen in portrait gets 1920 * 0.34 = 652.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);
        favouriteImageView = (ImageView) rootView.findViewById(R.id.tab_favourite_imageView);

        goldImageLayout = (FrameLayout) rootView.findViewById(R.id.tab_top_issue_gold_imageView);
        issueImageView = (AppCompatImageView) rootView.findViewById(R.id.tab_top_issue_imageView);
        issueImageView.setOnClickListener(this);
        magazineTitleView = (AppCompatTextView) rootView.findViewById(R.id.tab_top_magazine_title);
        evrivoLibId = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_libId", "");
        magazineTitleView.setVisibility(View.GONE);
        editionNameView = (AppCompatTextView) rootView.findViewById(R.id.tab_top_editionName);
        publisherNameView = (AppCompatTextView) rootView.findViewById(R.id.tab_top_publisherName);
        offerTextView = (AppCompatTextView) rootView.findViewById(R.id.tab_top_magazine_offer_offertextView);
        descriptionView = (AppCompatTextView) rootView.findViewById(R.id.tab_top_magazineDescription);
        descriptionView.setOnClickListener(this);
        offerDescriptionView = (AppCompatTextView) rootView.findViewById(R.id.tab_top_magazine_offer_magazineDescription);
        offerDescriptionView.setOnClickListener(this);
        goldStripeLayout = rootView.findViewById(R.id.issue_gold_stripe_layout);
        articlesLayout = rootView.findViewById(R.id.mobile_fragment_articles_layout);
        specialIssuesLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_special_issue_layout);
        otherMagazinesLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_other_magazine_layout);
        trendingClipsLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_trending_clips_layout);
        popularCategoriesLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_popular_categories_layout);
        mainLayout = rootView.findViewById(R.id.tab_top_issue_main_layout);
        previewLayout = rootView.findViewById(R.id.tab_top_issue_preview_layout);
        goldLiteLayout = rootView.findViewById(R.id.tab_top_issue_gold_lite_layout);
        readLayout = rootView.findViewById(R.id.tab_top_issue_Read_layout);
        offerLayout = rootView.findViewById(R.id.tab_top_magazine_offer_layout);
        descriptionLayout = rootView.findViewById(R.id.tab_top_magazine_description_layout);
        issuesLayout = rootView.findViewById(R.id.mobile_fragment_issues_layout);
        progressLayout = rootView.findViewById(R.id.tab_top_issue_read_progress_layout);
        downloadIcon = (ImageView) rootView.findViewById(R.id.tab_top_issue_read_download);
        downloadCompleteIcon = (ImageView) rootView.findViewById(R.id.tab_top_issue_read_complete);
        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.tab_top_issue_read_progressBar);
        downloadPercentageText = rootView.findViewById(R.id.tab_top_issue_download_percentage);
        downloadPercentageLayout = rootView.findViewById(R.id.tab_top_issue_download_percentage_lay);
        progressOverlay = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        readSubscribeButton = (AppCompatButton) rootView.findViewById(R.id.tab_top_issue_read_layout_subscribe);
        readSubscribeButton.setOnClickListener(this);
        previewSubscribeButton = (AppCompatButton) rootView.findViewById(R.id.tab_top_issue_preview_subscribe);
        previewSubscribeButton.setOnClickListener(this);
        priceButton = (AppCompatButton) rootView.findViewById(R.id.tab_top_view_single_price);
        priceButton.setOnClickListener(this);
        specialIssueLoadMoreButton = rootView.findViewById(R.id.issue_fragment_special_issue_load_more);
        specialIssueLoadMoreButton.setOnClickListener(this);
        trendingLoadMoreButton = rootView.findViewById(R.id.issue_fragment_trending_clips_load_more);
        trendingLoadMoreButton.setOnClickListener(this);
        issuesRecyclerView = (RecyclerView) rootView.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
        LinearLayoutManager llmIssue = new LinearLayoutManager(getActivity());
        llmIssue.setOrientation(LinearLayoutManager.HORIZONTAL);
        issuesRecyclerView.setLayoutManager(llmIssue);
        issuesRecyclerView.setHasFixedSize(true);

        articlesRecyclerView = (RecyclerView) rootView.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        LinearLayoutManager llmArticle = new LinearLayoutManager(getActivity());
        llmArticle.setOrientation(LinearLayoutManager.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(llmArticle);
        articlesRecyclerView.setHasFixedSize(true);

        specialIssuesRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager llmSpecial = new LinearLayoutManager(getActivity());
        llmSpecial.setOrientation(LinearLayoutManager.HORIZONTAL);
        specialIssuesRecyclerView.setLayoutManager(llmSpecial);
        specialIssuesRecyclerView.setHasFixedSize(true);

        otherMagazinesRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager llmMag = new LinearLayoutManager(getActivity());
        llmMag.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherMagazinesRecyclerView.setLayoutManager(llmMag);
        otherMagazinesRecyclerView.setHasFixedSize(true);

        trendingRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_trending_clips_recycler_view_list);
        LinearLayoutManager llmTrend = new LinearLayoutManager(getActivity());
        llmTrend.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingRecyclerView.setLayoutManager(llmTrend);
        trendingRecyclerView.setHasFixedSize(true);
        categoriesRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_popular_categories_recycler_view_list);
        LinearLayoutManager llmCategory = new LinearLayoutManager(getActivity());
        llmCategory.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoriesRecyclerView.setLayoutManager(llmCategory);
        categoriesRecyclerView.setHasFixedSize(true);
        LinearLayout goldArticleLayout = (LinearLayout) rootView.findViewById(R.id.issue_gold_banner_main_layout);
        TextView mTextGoldType = (TextView) rootView.findViewById(R.id.mTextGoldType);
        // The gold banner label is changed to the buy-now text only when AppUtils.showBuyNow says
        // so; otherwise the layout's own text stays.
        if (AppUtils.showBuyNow(getActivity())) {
            mTextGoldType.setText(getResources().getString(R.string.buy_now));
        }
        goldArticleLayout.setOnClickListener(this);
        AppCompatButton previewText = (AppCompatButton) rootView.findViewById(R.id.tab_top_issue_preview_textview);
        previewText.setOnClickListener(this);
        AppCompatButton mobile_fragment_issues_load_more = (AppCompatButton) rootView.findViewById(R.id.mobile_fragment_issues_load_more);
        mobile_fragment_issues_load_more.setOnClickListener(this);
        AppCompatButton mobile_fragment_article_load_more = (AppCompatButton) rootView.findViewById(R.id.mobile_fragment_article_load_more);
        mobile_fragment_article_load_more.setOnClickListener(this);
        LinearLayout facebookLayout = (LinearLayout) rootView.findViewById(R.id.tab_facebook_layout);
        facebookLayout.setOnClickListener(this);
        LinearLayout twitterLayout = (LinearLayout) rootView.findViewById(R.id.tab_twitter_layout);
        twitterLayout.setOnClickListener(this);
        LinearLayout whatsappLayout = (LinearLayout) rootView.findViewById(R.id.tab_whatsapp_layout);
        whatsappLayout.setOnClickListener(this);
        LinearLayout showMoreLayout = (LinearLayout) rootView.findViewById(R.id.tab_showMore_layout);
        showMoreLayout.setOnClickListener(this);
        LinearLayout favouriteLayout = (LinearLayout) rootView.findViewById(R.id.tab_favourite_layout);
        favouriteLayout.setOnClickListener(this);
        AppCompatButton glTextview = (AppCompatButton) rootView.findViewById(R.id.tab_top_issue_gold_lite_preview_textview);
        glTextview.setOnClickListener(this);
        AppCompatButton glAddGoldText = (AppCompatButton) rootView.findViewById(R.id.tab_top_issue_gold_lite_add_gold_lite);
        // The gold lite button text is built at runtime so a plus sign comes before the localised
        // alert string.
        glAddGoldText.setText("+" + getResources().getString(R.string.evrorex_gold_lite_alert));
        glAddGoldText.setOnClickListener(this);
        AppCompatButton readTextview = (AppCompatButton) rootView.findViewById(R.id.tab_top_issue_read_readTextview);
        readTextview.setOnClickListener(this);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // The screen_type resource picks the header fraction. A value of "2" gets a taller
            // share of the screen (0.38 portrait, 0.45 landscape) than any other value (0.34,
            // 0.36).
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.38)));
            } else {
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
            }
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.45)));
            } else
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.36)));

        }
        return rootView;
    }

    /**
     * Starts loading once the view exists, because the details callback writes straight into the
     * views bound in onCreateView. The subscribed ids are loaded in the same step; the details
     * fetch runs on a thread pool and its callback arrives on the main thread afterwards, where it
     * hands this list to the adapters.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FetchIssueDetailsTask fetchIssueDetailsTask = new FetchIssueDetailsTask(this);
        fetchIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId,"11",pageState);
        subscribedIssueIds.clear();
        subscribedIssueIds = databaseHelper.getEditionIds(magazineId, "1");
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * IssueActionListener. The plain context is kept separately because createPdfIntent and
     * fetchMagazineMeta use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            callbacks = (IssueActionListener) getActivity();
        }
        this.context = context;
    }

    /**
     * Releases both adapters and the Glide request manager and clears callbacks, so results that
     * arrive after detaching find null adapters and a null host. The isAdded checks in the
     * callbacks depend on this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issuesAdapter != null) {
            issuesAdapter.release();
            issuesAdapter = null;
        }
        if (specialIssuesAdapter != null) {
            specialIssuesAdapter.release();
            specialIssuesAdapter = null;
        }
        if (imageLoader != null) {
            imageLoader.onDestroy();
        }

        imageLoader = null;
        callbacks = null;
    }

    /**
     * Marks that the view is gone while the fragment instance lives on, so the next onViewCreated
     * asks for details with state "1" instead of "0".
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageState = "1";
    }

    /**
     * Saves articlePath along with the launch values so a recreated fragment passes the same path
     * to FetchArticlesTask.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_PATH, articlePath);
        outState.putString(ARG_MAGAZINE_ID, magazineId);
        outState.putString(ARG_SHARING_ID, sharingId);
        outState.putString(ARG_SHARING_PG_NO, sharingPageNo);
    }

    /**
     * Entry point of the loading chain. The magazine metadata fetch is started first, even when
     * the holder is null or the fragment is detached. The page is then built only if the user's
     * age rating allows the magazine; otherwise the host is told the magazine is age restricted.
     * The host's progress is hidden in both cases, but only when the holder is non-null and the
     * fragment is attached.
     */
    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder holder) {
        fetchMagazineMeta();
        if (isAdded() && holder != null) {
            magazineData = holder.getMetaData();
            userDetails = holder.getUserDetails();
            // Age ratings compare as integers after blanks and "0" default to 8. For example, a
            // user rating of "0" becomes 8, and a magazine rated "12" gives 12 > 8, so this branch
            // is skipped and onAgeRestricted runs.
            if (magazineData != null && isAgeAllowed(userDetails.getAgeRating(), magazineData.getAge_rate())) {
                magazineName = magazineData.getMag_Name();
                clipsAvailable = magazineData.getIsClipAvailable();
                callbacks.onMagazineNameLoaded(magazineName);
                // The first issue's image is stored as the cover for the recent-magazine entry, so
                // this needs a non-empty issue list.
                if (holder.getIssueList() != null && holder.getIssueList().size() > 0) {
                    AppUtils.saveRecentMagazine(magazineId, magazineName, holder.getIssueList().get(0).getEditionImage(), getActivity());
                }
                populateIssueDetails(holder);
                // The issues strip appears only when there are at least two issues. With a single
                // issue, only the header shows it and the strip is hidden below.
                if (holder.getIssueList().size() > 1) {
                    // Change animations are switched off so per-item price and progress updates do
                    // not flash. The cast is wrapped because the recycler's item animator may not
                    // be a SimpleItemAnimator.
                    try {
                        ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On a refresh (state "2") the existing adapter is reused, which keeps its
                    // scroll position and attached listeners. Every other load builds a new
                    // adapter from the holder.
                    if (issuesAdapter != null && pageState.equals("2")) {
                        issuesAdapter.refreshData();
                    } else {
                        issuesAdapter = new IssuesAdapter(getActivity(), true, imageLoader, holder);
                        issuesRecyclerView.setAdapter(issuesAdapter);
                    }
                    issuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                    issuesAdapter.setIssueListener(new IssuesAdapter.IssueListener() {
                        @Override
                        public void onReadIssue(String editionId) {
                            openIssueReader(editionId, "1");
                        }

                        @Override
                        public void onBuyIssue(boolean paymentThroughGoogle, Issues issues, String price) {
                            handleIssueClick(issues, price, paymentThroughGoogle);
                        }

                        @Override
                        public void onShowDescription(String issueName, String description, String editionName, String editionDescription) {
                            openArticle(issueName, description, editionName, editionDescription);
                        }

                        @Override
                        public void onLoginRequired() {
                            if (callbacks != null) {
                                callbacks.showLogin();
                            }
                        }

                        @Override
                        public void onNewUser() {
                            if (callbacks != null) {
                                callbacks.showNewUserPrompt();
                            }
                        }

                        // Routes the tapped issue to the host's download with an access code. A
                        // gold user sends the stored gold status "1" or "2", and any other stored
                        // status sends nothing. Everyone else sends "3" for a subscribed edition,
                        // "4" for a purchased one, and "5" otherwise. goldUser and goldStatus are
                        // read at tap time, so the latest values from updateAccessState apply.
                        @Override
                        public void onDownloadIssue(Issues currentIssue, ArrayList<String> subscribedIds, ArrayList<String> purchaseIds) {
                            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                AppUtils.showNewUserDialog(getActivity());
                            } else {
                                if (currentIssue != null) {
                                    if (goldUser) {
                                        if (goldStatus.equalsIgnoreCase("1")) {
                                            openIssueDownload(currentIssue, "1", userDetails.getUserID());
                                        } else if (goldStatus.equalsIgnoreCase("2")) {
                                            openIssueDownload(currentIssue, "2", userDetails.getUserID());
                                        }
                                    } else {
                                        if (subscribedIds.contains(currentIssue.getEditionId())) {
                                            openIssueDownload(currentIssue, "3", userDetails.getUserID());
                                        } else if (purchaseIds.contains(currentIssue.getEditionId())) {
                                            openIssueDownload(currentIssue, "4", userDetails.getUserID());
                                        } else {
                                            openIssueDownload(currentIssue, "5", userDetails.getUserID());
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    issuesLayout.setVisibility(View.GONE);
                }
                // A shared link opens the reader straight away at the shared page, or page "0"
                // when none was given. openBookmarkedPage finishes the host activity, so the rest
                // of this screen is not kept.
                if (sharingId != null && !sharingId.isEmpty()) {
                    if (sharingPageNo != null && !sharingPageNo.isEmpty()) {
                        openBookmarkedPage(sharingId, sharingPageNo, "");
                    } else {
                        openBookmarkedPage(sharingId, "0", "");
                    }
                }
                // Asks for prices for the whole issue list, from 0 to its size, flagged as not
                // special. onPricesLoaded later uses the first price for the header button and
                // gives the rest to the issues adapter.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(holder.getIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(holder.getIssueList());
                loadPrices(getPriceFromIdentifier);
            } else {
                if (callbacks != null)
                    callbacks.onAgeRestricted();
            }
            if (callbacks != null)
                callbacks.hideProgress();
        }
    }

    /**
     * Reports the failure text to the host; nothing on screen is reset, and the chain stops here.
     */
    @Override
    public void onIssueDetailsError(String error_message) {
        if (callbacks != null)
            callbacks.showError(error_message);
    }

    /**
     * Opens the reader on a given page. An empty gold status makes createPdfIntent set
     * hasToShowSubscription to false, because only "0" sets it to true. The host activity is
     * finished right after the start, so this fragment goes away with it.
     */
    public void openBookmarkedPage(String shareId, String pgNo, String gold_status) {
        Intent pdfIntent = createPdfIntent(magazineName, magazineId, shareId, gold_status);
        pdfIntent.putExtra("user_selected", "bookmark");
        pdfIntent.putExtra("page", pgNo);
        pdfIntent.putExtra("isIssueScreen", true);
        startActivityForResult(pdfIntent, activityRequestCode);
        getActivity().finish();
    }


    /**
     * Builds the reader intent shared by the bookmark path. editionId is concatenated with an
     * empty string, so a null id becomes the text "null" instead of a missing extra. CLEAR_TOP
     * brings an existing reader instance to the top instead of stacking another one.
     */
    private Intent createPdfIntent(String magazineName, String mid, String editionId, String goldStatus) {

        Intent pdfIntent = new Intent(context, PDFActivity.class);
        pdfIntent.putExtra("magazineName", magazineName);
        pdfIntent.putExtra("magazineId", mid);
        pdfIntent.putExtra("editionId", "" + editionId);
        if (goldStatus.equalsIgnoreCase("0")) {
            pdfIntent.putExtra("hasToShowSubscription", true);
        } else {
            pdfIntent.putExtra("hasToShowSubscription", false);
        }
        pdfIntent.setAction(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return pdfIntent;
    }

    /**
     * Asks for magazine metadata with a device type derived from screen_type: "1" maps to
     * "android" and any other value to "androidtab". It needs an attached activity for the
     * resources, so it does nothing when detached.
     */
    private void fetchMagazineMeta() {
        if (getActivity() != null) {
            String type = getResources().getString(R.string.screen_type).equals("1") ? "android" : "androidtab";
            String[] values = {magazineId, type, ""};
            new FetchIssueHolderTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values);
        }
    }

    /**
     * The articles strip is shown only for a non-empty list, and its path is kept for saved state.
     * Whether or not articles arrived, the chain continues to the next step.
     */
    @Override
    public void onArticlesLoaded(GetDetailedArticles magazineArticles, String path) {
        if (isAdded()) {
            if (magazineArticles != null) {
                if (magazineArticles.getmArticlesList() != null && magazineArticles.getmArticlesList().size() > 0) {
                    // Stored so onSaveInstanceState can keep it and a later FetchArticlesTask load
                    // receives the same path.
                    articlePath = path;
                    articlesLayout.setVisibility(View.VISIBLE);
                    ArticlesAdapter adapter = new ArticlesAdapter(getContext(), imageLoader, magazineArticles.getmArticlesList());
                    articlesRecyclerView.setAdapter(adapter);
                    adapter.setArticleClickListener(new ArticlesAdapter.ArticleClickListener() {
                        @Override
                        public void onArticleClick(int position, ArrayList<Articles> articlesArrayList) {
                            if (callbacks != null) {
                                callbacks.openArticles(position, articlesArrayList);
                            }
                        }
                    });
                }
            }
            // Special issues come next when the magazine has them; otherwise the chain goes
            // straight to related magazines, or to trending clips when there are none.
            if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                new FetchSpecialIssuesTask(this, magazineId, "10");
            } else {
                if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                    loadRelatedMagazines();
                } else {
                    loadRecentIssues();
                }
            }
        }
    }

    /**
     * The special issues strip. Its prices return through onPricesLoaded with the special flag
     * set, and the chain moves on to related magazines; an empty list goes to trending clips when
     * there are no related magazines.
     */
    @Override
    public void onSpecialIssuesLoaded(IssueDetailsHolder holder) {
        // Shows the special issues strip with its own adapter and listener, which follow the same
        // rules as the issues strip, plus the library id. When the list is non-empty, the chain
        // continues only if related magazines exist; otherwise it stops after this strip's prices.
        if (isAdded() && holder != null) {
            if (holder.getSpecialIssueList() != null && holder.getSpecialIssueList().size() > 0) {
                specialIssuesLayout.setVisibility(View.VISIBLE);
                try {
                    ((SimpleItemAnimator) specialIssuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                specialIssuesAdapter = new SpecialIssuesAdapter(getActivity(), imageLoader, holder, false);
                specialIssuesRecyclerView.setAdapter(specialIssuesAdapter);
                specialIssuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                specialIssuesAdapter.setLibraryId(evrivoLibId);
                specialIssuesAdapter.setIssueListener(new SpecialIssuesAdapter.OnIssueActionListener() {
                    @Override
                    public void onReadIssue(String editionId) {
                        openIssueReader(editionId, "1");
                    }

                    @Override
                    public void onBuyIssue(boolean paymentThroughGoogle, Issues issues, String price) {
                        handleIssueClick(issues, price, paymentThroughGoogle);
                    }

                    @Override
                    public void onShowDescription(String editionName, String editionDescription) {
                        openArticle("", "", editionName, editionDescription);
                    }

                    @Override
                    public void onLoginRequired() {
                        if (callbacks != null) {
                            callbacks.showLogin();
                        }
                    }

                    @Override
                    public void onNewUser() {
                        if (callbacks != null) {
                            callbacks.showNewUserPrompt();
                        }
                    }

                    // Same access-code routing as the issues strip: "1"/"2" for gold users, then
                    // "3", "4" or "5" by subscription, purchase or neither. The goldUser and
                    // goldStatus fields are read at tap time.
                    @Override
                    public void onDownloadIssue(Issues currentIssue, ArrayList<String> subscribedIds, ArrayList<String> purchaseIds) {
                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (currentIssue != null) {
                                if (goldUser) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        openIssueDownload(currentIssue, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        openIssueDownload(currentIssue, "2", userDetails.getUserID());
                                    }
                                } else {
                                    if (subscribedIds.contains(currentIssue.getEditionId())) {
                                        openIssueDownload(currentIssue, "3", userDetails.getUserID());
                                    } else if (purchaseIds.contains(currentIssue.getEditionId())) {
                                        openIssueDownload(currentIssue, "4", userDetails.getUserID());
                                    } else {
                                        openIssueDownload(currentIssue, "5", userDetails.getUserID());
                                    }
                                }
                            }
                        }
                    }
                });
                // The view-all button is shown only when the holder asks for it, and nothing here
                // hides it again.
                if (holder.isHasToShowSpecialIssueViewAll()) {
                    specialIssueLoadMoreButton.setVisibility(View.VISIBLE);
                }
                if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                    loadRelatedMagazines();
                }
                // Prices for special issues go out flagged as special, so onPricesLoaded sends
                // them to the special issues adapter and leaves the header price unchanged.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(holder.getSpecialIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(true);
                getPriceFromIdentifier.setIssuesArrayList(holder.getSpecialIssueList());
                loadPrices(getPriceFromIdentifier);
            } else if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                loadRelatedMagazines();
            } else {
                loadRecentIssues();
            }
        }
    }

    /**
     * Shows the related magazines grid only for a non-empty list. Trending clips are requested
     * whether the list was null, empty or filled, so the chain always moves on while the fragment
     * is attached.
     */
    @Override
    public void onRelatedMagazinesLoaded(final ArrayList<Magazines> magazinesArrayList) {
        if (isAdded()) {
            if (magazinesArrayList != null) {
                if (magazinesArrayList.size() > 0) {
                    otherMagazinesLayout.setVisibility(View.VISIBLE);
                    otherMagazinesRecyclerView.setAdapter(new MagazineGridAdapter(getActivity(), null, magazinesArrayList, 2, "Related magazines"));
                }
            }
            loadRecentIssues();
        }
    }

    /**
     * Blank, null or "0" ratings on either side become 8 before comparing, and the magazine is
     * allowed when its rating is no higher than the user's. For example, a user at "16" and a
     * magazine at "18" gives 18 <= 16, which is false. A non-numeric rating makes Integer.parseInt
     * throw NumberFormatException.
     */
    private boolean isAgeAllowed(String fromFile, String fromServer) {
        String userAge = fromFile;
        String magAge = fromServer;

        if (userAge == null || userAge.isEmpty() || userAge.equals("0")) {
            userAge = "8";
        }

        if (magAge == null || magAge.isEmpty() || magAge.equals("0")) {
            magAge = "8";
        }

        int user_rate = Integer.parseInt(userAge);
        int mag_rate = Integer.parseInt(magAge);

        return mag_rate <= user_rate;
    }

    /**
     * Fetches the billing helper only once, from IssueActivityNew. Under any other host it stays
     * null.
     */
    private void initBillingHelper() {
        if (billingHelper == null) {
            if (getActivity() instanceof IssueActivityNew) {
                billingHelper = ((IssueActivityNew) getActivity()).getIabHelper();
            }
        }
    }

    /**
     * The billing helper must be fetched before the task is built, because the task receives it
     * along with the forex price from populateIssueDetails. onPricesLoaded reads the start, end
     * and special flag from its result to choose which adapter gets the prices.
     */
    private void loadPrices(GetPriceFromIdentifier pricesTask) {
        initBillingHelper();
        new FetchIssuesTask(this, billingHelper, forexPrice, pricesTask);
    }

    private void setFavouriteIcon(boolean isFavourite) {
        if (isFavourite) {
            favouriteImageView.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteImageView.setImageResource(R.drawable.favourite);
        }
    }

    /**
     * Fills the header from the first issue, sets the gold state, wires the download tap, and
     * applies access rules. It then starts the next step of the chain: articles if available, else
     * special issues, else related magazines, else trending clips. editionId must be set before
     * updateAccessState runs, because access checks compare against it.
     */
    private void populateIssueDetails(final IssueDetailsHolder holder) {
        if (holder != null) {
            forexPrice = holder.getForexPrice();
            if (magazineData != null && holder.getIssueList() != null && holder.getIssueList().size() > 0) {
                imageLoader.load(ImageUrlUtils.getImageUrl(getContext(), holder.getIssueList().get(0).getEditionImage())).into(issueImageView);
                magazineTitleView.setText(magazineData.getMag_Name());

                String editionNameText = holder.getIssueList().get(0).getEditionName();
                // The edition name is followed by language and country. The name part gets the
                // darker colour and the rest the lighter one. For example, "Issue 7 |
                // English,France" colours characters 0 to 7 dark and 7 to the end light.
                SpannableString string = new SpannableString(editionNameText + " | " + magazineData.getMagLanguage() + "," + magazineData.getMagCountry());
                string.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, (editionNameText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), (editionNameText).length(), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The same HTML, with bold magazine and issue headings, feeds both description
                // views, so either layout that updateAccessState shows has the same text.
                String mag_notes = "<b>" + getResources().getString(R.string.magdescription) + ":" +
                        "</b><br/>" + magazineData.getMag_description() +
                        "<br/><b>" + getResources().getString(R.string.issuedescription) + ":</b><br/>" +
                        holder.getIssueList().get(0).getEditionDescription();
                // Notes count as absent when null, empty or the literal text "null", which is the
                // same test hasMagazineNotes applies when choosing the offer layout.
                String mag_offers = (magazineData.getMag_Notes() != null) && (!magazineData.getMag_Notes().isEmpty()) && (!magazineData.getMag_Notes().equalsIgnoreCase("null")) ?
                        magazineData.getMag_Notes() :
                        "";
                descriptionView.setText(Html.fromHtml(mag_notes));
                offerDescriptionView.setText(Html.fromHtml(mag_notes));
                offerTextView.setText("" + mag_offers);
                publisherNameView.setText(getActivity().getString(R.string.publishedby) + ": " + magazineData.getPublisherName());
                editionNameView.setText(editionNameText);
                // Status "1" or "2" marks a gold user with that status. "3" records the status
                // without gold. Any other status makes a geo-based gold user a gold user with
                // status "1". updateAccessState later receives the holder's raw status, so the
                // layouts follow that raw value while download routing uses the fields set here.
                if (holder.getGoldStatus().equalsIgnoreCase("1") || holder.getGoldStatus().equalsIgnoreCase("2")) {
                    goldUser = true;
                    goldStatus = holder.getGoldStatus();
                } else if (holder.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else {
                    if (holder.isGeoBasedGoldUser()) {
                        goldUser = true;
                        goldStatus = "1";
                    }
                }
                progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user counts as logged in only with a non-null, non-empty id other than
                        // "0". Others are sent to login instead of starting a download.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !(userDetails.getUserID()).equals("0")) {
                            openIssue(editionId, holder);
                            try {
                                // Comparing constant states tells whether the icon still shows the
                                // download drawable and not pause. Only then is the tap logged as
                                // a download click. resetDownloadState sets the download drawable
                                // back, which allows logging again.
                                Drawable.ConstantState mDrawableCurrentState = downloadIcon.getDrawable().getConstantState();
                                Drawable.ConstantState mDrawableStartingState = getResources().getDrawable(R.drawable.download).getConstantState();
                                if (mDrawableCurrentState == mDrawableStartingState) {
                                    HashMap<String, Object> eventValue = new HashMap<>();
                                    eventValue.put("OS", "Android");
                                    eventValue.put("Action", "MP - Download Click");
                                    eventValue.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(getActivity(), eventValue);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestLogin();
                        }
                    }
                });

                currentIssue = holder.getIssueList().get(0);
                editionId = holder.getIssueList().get(0).getEditionId();
                highResImage = holder.getIssueList().get(0).getHighRes();
                editionName = holder.getIssueList().get(0).getEditionName();
                editionDescription = holder.getIssueList().get(0).getEditionDescription();
                // Header price comes from the first entry of the price list, so a holder with
                // issues but an empty price list would fail here.
                price = holder.getIssuePriceList().get(0).getPrice();
                // The host gets the header info only when a forex price is present.
                // onPurchaseUpdated sends it without that check.
                if (callbacks != null && forexPrice != null) {
                    callbacks.onIssueInfoLoaded(userDetails, forexPrice, magazineData, highResImage);
                }
                // A non-numeric percentage leaves the bar at its current value. The next check
                // still compares the raw text against "100".
                try {
                    downloadProgressBar.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentIssue.getDownloadPercentage().equals("100")) {
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadCompleteIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadCompleteIcon.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }

                // The gold stripe and badge are shown here for gold magazines, but
                // updateAccessState, called a few lines later, hides the stripe again when it
                // grants access or shows gold lite.
                if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                    goldStripeLayout.setVisibility(View.VISIBLE);
                    goldImageLayout.setVisibility(View.VISIBLE);
                }
                setFavouriteIcon(holder.isFavourite());
                updateAccessState(holder.getGoldStatus(), holder.getSubscribedIssueListArray(), holder.getSingleIssuePurchasedList(), price);
                // Articles are requested only when the flag is exactly "1". A null flag skips to
                // the special issues check, and so on down to trending clips.
                if (magazineData.getIsArticleAvailable() != null && magazineData.getIsArticleAvailable().equals("1")) {
                    new FetchArticlesTask().load(this, magazineId, "0", articlePath, getContext());
                } else if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                    new FetchSpecialIssuesTask(this, magazineId, "10");
                } else {
                    if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()) {
                        loadRelatedMagazines();
                    } else {
                        loadRecentIssues();
                    }
                }
            }
        }
    }

    /**
     * Finds the issue with the given edition id by a case-insensitive linear scan; with no match
     * nothing happens. It then applies the same access codes as the strip listeners, but takes the
     * subscribed and purchased lists from the holder instead of from the adapter.
     */
    public void openIssue(String issueId, IssueDetailsHolder holder) {
        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
            AppUtils.showNewUserDialog(getActivity());
        } else {
            Issues currentIssue = null;
            for (int i = 0; i < holder.getIssueList().size(); i++) {
                if (holder.getIssueList().get(i).getEditionId().equalsIgnoreCase(issueId)) {
                    currentIssue = holder.getIssueList().get(i);
                    break;
                }
            }
            if (currentIssue != null) {
                if (goldUser) {
                    if (goldStatus.equalsIgnoreCase("1")) {
                        openIssueDownload(currentIssue, "1", userDetails.getUserID());
                    } else if (goldStatus.equalsIgnoreCase("2")) {
                        openIssueDownload(currentIssue, "2", userDetails.getUserID());
                    }
                } else {
                    if (holder.getSubscribedIssueListArray().contains(currentIssue.getEditionId())) {
                        openIssueDownload(currentIssue, "3", userDetails.getUserID());
                    } else if (holder.getSingleIssuePurchasedList().contains(currentIssue.getEditionId())) {
                        openIssueDownload(currentIssue, "4", userDetails.getUserID());
                    } else {
                        openIssueDownload(currentIssue, "5", userDetails.getUserID());
                    }
                }
            }
        }
    }

    /**
     * Same null, empty and literal "null" test used for the offer text, so the offer layout only
     * appears when that text has content.
     */
    private boolean hasMagazineNotes() {
        return magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !(magazineData.getMag_Notes().equalsIgnoreCase("null"));
    }

    /**
     * Controls the subscribe button on the read layout; it throws if the subscription flag is
     * null.
     */
    private boolean hasSubscriptionAvailable() {
        return magazineData.getIsSubAvailable().equalsIgnoreCase("1");
    }

    // Shows the read, preview or gold lite controls depending on how the user may access the latest issue
    private void updateAccessState(String goldStatus, ArrayList<String> subscribedIds, ArrayList<String> purchaseIds, String price) {
        // Gold status "1" or "2" sets goldUser and stores the status, and "3" stores the status
        // only. goldUser is never cleared, so a later non-gold status leaves an earlier gold flag
        // in place.
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2")) {
            goldUser = true;
            this.goldStatus = goldStatus;
        } else if (goldStatus.equalsIgnoreCase("3")) {
            this.goldStatus = goldStatus;
        }
        // The download area is hidden for status "4", and for non-gold users when the stored
        // library id is longer than two characters. This method never makes it visible again.
        if (!goldStatus.equalsIgnoreCase("4")) {
            if (evrivoLibId != null && evrivoLibId.length() > 2
                    && !goldStatus.equalsIgnoreCase("1")
                    && !goldStatus.equalsIgnoreCase("2")) {
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        // Reading is allowed for status "1", "2" or "4", a subscribed or purchased latest edition,
        // or a blank or free price (compared without case, so "Free" counts). For example, status
        // "0" with price "2.99" and neither list holding editionId falls to the preview and price
        // layout below.
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") ||
                subscribedIds.contains(editionId) || purchaseIds.contains(editionId) ||
                price == null || price.isEmpty() || price.equalsIgnoreCase("free")) {
            // Full access (gold, status "4" or subscribed) records accessStatus and hides all
            // purchase controls. A purchased or free edition also shows the read layout, but keeps
            // the offer text and, when the magazine has a subscription, the subscribe button.
            if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") ||
                    subscribedIds.contains(editionId)) {
                accessStatus = goldStatus;
                priceButton.setVisibility(View.INVISIBLE);
                goldStripeLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                goldLiteLayout.setVisibility(View.GONE);
                offerLayout.setVisibility(View.GONE);
                readSubscribeButton.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.VISIBLE);
            } else {
                priceButton.setVisibility(View.INVISIBLE);
                goldLiteLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                if (hasMagazineNotes()) {
                    descriptionLayout.setVisibility(View.GONE);
                    offerLayout.setVisibility(View.VISIBLE);
                } else {
                    offerLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
                if (hasSubscriptionAvailable()) {
                    readSubscribeButton.setVisibility(View.VISIBLE);
                } else {
                    readSubscribeButton.setVisibility(View.GONE);
                }
                readLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // Status "3" with no access shows the gold lite controls instead of preview and price.
            // Every other status shows the preview layout and the single-issue price button.
            if (goldStatus.equalsIgnoreCase("3")) {
                goldStripeLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                priceButton.setVisibility(View.INVISIBLE);
                previewLayout.setVisibility(View.GONE);
                if (hasMagazineNotes()) {
                    descriptionLayout.setVisibility(View.GONE);
                    offerLayout.setVisibility(View.VISIBLE);
                } else {
                    offerLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                }

                goldLiteLayout.setVisibility(View.VISIBLE);

            } else {
                readLayout.setVisibility(View.GONE);
                goldLiteLayout.setVisibility(View.GONE);
                if (hasMagazineNotes()) {
                    descriptionLayout.setVisibility(View.GONE);
                    offerLayout.setVisibility(View.VISIBLE);
                } else {
                    offerLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
                previewLayout.setVisibility(View.VISIBLE);
                priceButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Guarded by isAdded because it runs from async callbacks. Its result goes to
     * onRelatedMagazinesLoaded, which always moves on to trending clips.
     */
    private void loadRelatedMagazines() {
        if (isAdded()) {
            FetchRelatedMagazinesTask fetchRelatedMagazinesTask = new FetchRelatedMagazinesTask();
            fetchRelatedMagazinesTask.setListener(this, getActivity());
            fetchRelatedMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        }
    }

    /**
     * Passes the clip availability flag saved from the metadata. With a null or empty magazine id
     * nothing is requested, so categories never load and the progress overlay stays visible.
     */
    private void loadRecentIssues() {
        if (isAdded()) {
            if (magazineId != null && !magazineId.equalsIgnoreCase("")) {
                FetchTrendingClipsTask fetchTrendingClipsTask = new FetchTrendingClipsTask();
                fetchTrendingClipsTask.setListener(this, getActivity());
                fetchTrendingClipsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, clipsAvailable);
            }
        }
    }

    /**
     * An empty or null result still shows the section, with a single placeholder clip (mid "0",
     * image "temp"), so the adapter renders its empty state. Categories are then loaded with a
     * freshly opened database helper, which is the last step of the chain.
     */
    @Override
    public void onTrendingClipsLoaded(ArrayList<TrendingClips> trendingClipsArrayList) {
        if (isAdded()) {
            if (trendingClipsArrayList != null && trendingClipsArrayList.size() > 0) {
                trendingClipsLayout.setVisibility(View.VISIBLE);
                TrendingClipsAdapter trendingClipsAdapter = new TrendingClipsAdapter(trendingClipsArrayList, getActivity(), this);
                trendingRecyclerView.setAdapter(trendingClipsAdapter);
            } else {
                trendingClipsLayout.setVisibility(View.VISIBLE);
                TrendingClips trendingClipsArrayList1 = new TrendingClips();
                trendingClipsArrayList1.setMid("0");
                trendingClipsArrayList1.setImage("temp");
                ArrayList<TrendingClips> pass = new ArrayList<>();
                pass.add(trendingClipsArrayList1);
                TrendingClipsAdapter trendingClipsAdapter = new TrendingClipsAdapter(pass, getActivity(), this);
                trendingRecyclerView.setAdapter(trendingClipsAdapter);
            }
            MagazineDatabase helper = new MagazineDatabase(getActivity());
            helper.openDatabase();
            new FetchCategoriesTask(this, helper).executeOnExecutor(ApiAsyncTask.EXECUTOR);
        }
    }

    @Override
    public void onViewAllClips() {

    }

    /**
     * Called from the trending clips adapter; opens the header edition at page "0".
     */
    @Override
    public void onReadIssueClick() {
        openIssueReader(editionId, "0");
    }

    /**
     * The last step of the chain, so the progress overlay is hidden here whether or not any
     * categories came back. The categories section is shown only for a non-empty list.
     */
    @Override
    public void onCategoriesLoaded(ArrayList<Category> categoryArrayList) {
        progressOverlay.setVisibility(View.GONE);
        if (categoryArrayList != null && categoryArrayList.size() > 0) {
            popularCategoriesLayout.setVisibility(View.VISIBLE);
            CategoriesAdapter categoriesAdapter = new CategoriesAdapter(categoryArrayList, getActivity(), "");
            categoriesRecyclerView.setAdapter(categoriesAdapter);
        }

    }

    /**
     * Every tap logs an engagement event where noted, then defers to the host. Most actions first
     * check for a new user through the preferences flag. Reading from the header and the cover
     * image also needs a logged-in user id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issue_gold_banner_main_layout:
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "Gold Subscription Page");
                eventValue.put("Action", "MP - Try it for Free");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (callbacks != null) {
                    callbacks.openGoldSubscription();
                }
                break;
            case R.id.tab_top_issue_gold_lite_add_gold_lite:
                if (isNewUser()) {
                    if (callbacks != null)
                        callbacks.showNewUserPrompt();
                } else {
                    if (callbacks != null)
                        callbacks.addGoldLite(userDetails);
                }
                break;
            // Both subscribe buttons share this case, but only the preview one logs an event. A
            // new user gets the new-user prompt instead of the subscription screen.
            case R.id.tab_top_issue_preview_subscribe:
            case R.id.tab_top_issue_read_layout_subscribe:
                if (v.getId() == R.id.tab_top_issue_preview_subscribe) {
                    eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Type", "Subscription Offers Page");
                    eventValue.put("Action", "MP - Subscribe Click");
                    eventValue.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), eventValue);
                }
                if (isNewUser()) {
                    if (callbacks != null)
                        callbacks.showNewUserPrompt();
                } else {
                    if (callbacks != null)
                        callbacks.openSubscription(magazineData.getMag_cdn_ver(), magazineData.getMag_gold());
                }
                break;
            // Buys the header issue with the price text and Google-payment flag from the last
            // non-special onPricesLoaded. Before those prices arrive, priceText is null and
            // paymentViaGoogle is false.
            case R.id.tab_top_view_single_price:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "Payment Page");
                eventValue.put("Action", "MP - Price Click");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (isNewUser()) {
                    if (callbacks != null)
                        callbacks.showNewUserPrompt();
                } else {
                    handleIssueClick(currentIssue, priceText, paymentViaGoogle);
                }
                break;
            // The share cases send the high-resolution image with a code chosen by the tapped
            // layout: 1 Facebook, 2 Twitter, 3 WhatsApp, 4 show more.
            case R.id.tab_twitter_layout:
                if (callbacks != null) {
                    callbacks.share(highResImage, 2);
                }
                break;
            case R.id.tab_favourite_layout:
                onFavouriteClick();
                break;
            case R.id.tab_showMore_layout:
                if (callbacks != null) {
                    callbacks.share(highResImage, 4);
                }
                break;
            case R.id.tab_facebook_layout:
                if (callbacks != null) {
                    callbacks.share(highResImage, 1);
                }
                break;
            case R.id.tab_whatsapp_layout:
                if (callbacks != null) {
                    callbacks.share(highResImage, 3);
                }
                break;
            case R.id.mobile_fragment_issues_load_more:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "List All Issues");
                eventValue.put("Action", "MP - Recent Issue - View All");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (callbacks != null) {
                    callbacks.showAllIssues();
                }
                break;
            case R.id.mobile_fragment_article_load_more:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "Article Page");
                eventValue.put("Action", "MP - Recent Articles - View All");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (callbacks != null) {
                    callbacks.showAllArticles();
                }
                break;
            case R.id.issue_fragment_special_issue_load_more:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "List All Special Issues");
                eventValue.put("Action", "MP - Special Issues - View All");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (callbacks != null) {
                    callbacks.showAllSpecialIssues();
                }
                break;
            case R.id.tab_top_issue_read_readTextview:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "Magazine Reader Page");
                eventValue.put("Action", "MP - Read Click");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (isNewUser()) {
                    if (callbacks != null)
                        callbacks.showNewUserPrompt();
                } else {
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !(userDetails.getUserID()).equalsIgnoreCase("0")) {
                        openIssueReader(editionId, "0");
                    } else {
                        callbacks.showLogin();
                    }
                }
                break;
            // Preview buttons open the reader at page "0" with no login or new-user check, unlike
            // the read button.
            case R.id.tab_top_issue_gold_lite_preview_textview:
            case R.id.tab_top_issue_preview_textview:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "Magazine Reader Page");
                eventValue.put("Action", "MP - Preview Click");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                openIssueReader(editionId, "0");
                break;
            case R.id.tab_top_magazineDescription:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Action", "MP - Issue Description Click");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                openArticle(magazineData.getMag_Name(), magazineData.getMag_description(), editionName, editionDescription);
                break;
            case R.id.tab_top_magazine_offer_magazineDescription:
                openArticle(magazineData.getMag_Name(), magazineData.getMag_description(), editionName, editionDescription);
                break;
            // For a paid price, only accessStatus "4" needs a logged-in user; other statuses open
            // the reader directly. A blank or free price always needs login. For example, price
            // "Free" with user id "0" goes to showLogin.
            case R.id.tab_top_issue_imageView:
                eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Action", "MP - Image Click");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), eventValue);
                if (price != null && !price.isEmpty() && !price.equalsIgnoreCase("free")) {
                    if (accessStatus != null) {
                        if (accessStatus.equalsIgnoreCase("4")) {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !(userDetails.getUserID()).equalsIgnoreCase("0")) {
                                openIssueReader(editionId, "0");
                            } else {
                                callbacks.showLogin();
                            }
                        } else {
                            openIssueReader(editionId, "0");
                        }
                    } else {
                        openIssueReader(editionId, "0");
                    }
                } else {
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !(userDetails.getUserID()).equalsIgnoreCase("0")) {
                        openIssueReader(editionId, "0");
                    } else {
                        callbacks.showLogin();
                    }
                }
                break;
        }
    }

    /**
     * Sets a preference flag so the home screen knows to refresh its favourites. It also hides the
     * progress that onFavouriteClick showed, then updates the icon.
     */
    @Override
    public void onFavouriteUpdated(boolean isFavourite) {
        if (isAdded()) {
            UserPrefs.getInstance(getActivity()).putBoolean("home_favourite_refresh", true);
            if (callbacks != null)
                callbacks.hideProgress();
            setFavouriteIcon(isFavourite);
        }
    }

    private void requestLogin() {
        if (callbacks != null)
            callbacks.showLogin();
    }

    /**
     * Syncs the header icons with currentIssue, whose percentage the download handlers may have
     * changed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentIssue != null) {
            if (currentIssue.getDownloadPercentage().equals("100")) {
                downloadProgressBar.setVisibility(View.GONE);
                downloadCompleteIcon.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else {
                downloadCompleteIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If the finished edition is the header issue, its percentage is set to "100" so onResume
     * keeps showing the complete icon. Otherwise subscribed ids are reloaded for the given
     * magazine id and the matching adapter is told, chosen by the special flag.
     */
    public void updateDownloadState(String editionId, String mid, boolean isSpecial) {
        if (editionId.equals(this.editionId)) {
            downloadPercentageLayout.setVisibility(View.INVISIBLE);
            currentIssue.setDownnloadPercentage("100");
            downloadProgressBar.setVisibility(View.GONE);
            downloadCompleteIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            if (subscribedIssueIds == null ) {
                subscribedIssueIds = new ArrayList<>();
            }
            subscribedIssueIds.clear();
            subscribedIssueIds = databaseHelper.getEditionIds(mid, "1");
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.onDownloadComplete(editionId);
                    issuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.onDownloadComplete(editionId);
                    specialIssuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                }
            }
        }
    }

    /**
     * The header issue shows the waiting text with the pause icon. Any other edition refreshes the
     * subscribed ids from the database and then updates that edition's state in the issues or
     * special issues adapter.
     */
    public void updateQueuedState(String editionId, String mid, boolean isSpecial) {
        if (!editionId.equals(this.editionId)) {
            subscribedIssueIds.clear();
            subscribedIssueIds = databaseHelper.getEditionIds(mid, "1");
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                    issuesAdapter.updateIssueState(editionId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                    specialIssuesAdapter.updateIssueState(editionId);
                }
            }
        } else {
            downloadPercentageLayout.setVisibility(View.VISIBLE);
            downloadPercentageText.setText(getResources().getString(R.string.waitingtodownload));
            downloadIcon.setImageResource(R.drawable.pause);
        }
    }

    /**
     * The "download" extra wins over "process_progress". Whichever is used must hold an integer
     * string, because Integer.parseInt throws on null or non-numeric text. Editions other than the
     * header issue are sent to the adapter chosen by the special flag.
     */
    public void handleDownloadProgress(Intent intent, String mId, String editionId, boolean isSpecialIssue) {
        if (editionId.equals(this.editionId)) {
            downloadPercentageLayout.setVisibility(View.VISIBLE);
            if (intent.getStringExtra("download") != null) {
                currentIssue.setDownnloadPercentage(intent.getStringExtra("download"));
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                downloadIcon.setImageResource(R.drawable.pause);
                downloadPercentageText.setText(getResources().getString(R.string.downloading) + " " + intent.getStringExtra("download") + "%");
            } else {

                currentIssue.setDownnloadPercentage(intent.getStringExtra("process_progress"));
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                downloadPercentageText.setText(getResources().getString(R.string.downloading) + " " + intent.getStringExtra("process_progress") + "%");
                downloadIcon.setImageResource(R.drawable.pause);

            }
        } else {
            if (isSpecialIssue) {
                if (specialIssuesAdapter != null) specialIssuesAdapter.updateProgress(intent, editionId);
            } else {
                if (issuesAdapter != null) issuesAdapter.updateProgress(intent, editionId);
            }
        }
    }

    /**
     * A missing preference counts as "0", so only a stored "1" marks a new user.
     */
    private boolean isNewUser() {
        return UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Passes the chosen issue, price text and payment path to the host's purchase flow only for a
     * logged-in user id. Everyone else goes to login.
     */
    private void handleIssueClick(Issues selectedIssue, String price, boolean paymentThroughgoogle) {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (callbacks != null) {
                callbacks.purchaseIssue(price, selectedIssue, paymentThroughgoogle);
            }
        } else {
            if (callbacks != null)
                callbacks.showLogin();
        }
    }

    /**
     * The magazine id is stamped on the issue before handing it on, so the host knows its
     * magazine. The special flag is "1" in the issue's own field, and the last argument is always
     * true.
     */
    private void openIssueDownload(Issues selectedIssue, String priceId, String uid) {
        if (callbacks != null) {
            selectedIssue.setMid(magazineId);
        }
        if (selectedIssue.getIsSpecialIssue() != null && selectedIssue.getIsSpecialIssue().equalsIgnoreCase("1"))
            callbacks.downloadIssue(selectedIssue, priceId, uid, true, true);
        else
            callbacks.downloadIssue(selectedIssue, priceId, uid, false, true);
    }

    /**
     * Needs magazineData loaded, because the reader is opened with the magazine name taken from
     * it.
     */
    private void openIssueReader(String issueId, String pagePosition) {
        if (callbacks != null) {
            callbacks.openReader(magazineData.getMag_Name(), issueId, pagePosition);
        }
    }

    private void openArticle(String magazineTitle, String magDesc, String editionName, String editionDesc) {
        if (callbacks != null) {
            callbacks.showDescription(magazineTitle, magDesc, editionName, editionDesc);
        }
    }

    /**
     * Only a logged-in user who is not new sends the favourite request. The request carries the
     * device's ANDROID_ID and the stored user token, and its result returns to onFavouriteUpdated.
     */
    private void onFavouriteClick() {
        if (isAdded()) {
            if (isNewUser()) {
                if (callbacks != null)
                    callbacks.showNewUserPrompt();
            } else {
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !(userDetails.getUserID()).equalsIgnoreCase("0")) {
                    if (callbacks != null)
                        callbacks.showProgress();
                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Type", "Favorite");
                    eventValue.put("Action", "MP - Favorite Click");
                    eventValue.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), eventValue);
                    String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String token = UserPrefs.getInstance(getContext()).getUserTokenFrom(getContext());
                    new SetFavouriteTask().setFavourite(this, magazineId, token, magazineName, deviceId);
                } else {
                    if (callbacks != null)
                        callbacks.showLogin();
                }
            }
        }
    }

    /**
     * Called by the host after a purchase. It replaces the user details, reapplies access rules
     * with the stored header price, updates both adapters, and sends the header info to the host
     * again, even when forexPrice is null.
     */
    public void onPurchaseUpdated(PurchaseNotifyModel purchaseNotifyModel) {
        if (isAdded()) {
            this.userDetails = purchaseNotifyModel.getUserDetails();
            updateAccessState(purchaseNotifyModel.getGoldStatus(), purchaseNotifyModel.getSubscribedIssueList(), purchaseNotifyModel.getSingleIssuePurchase(), price);
            setFavouriteIcon(purchaseNotifyModel.isFavourite());
            if (issuesAdapter != null) {
                issuesAdapter.onPurchaseUpdated(purchaseNotifyModel);
            }
            if (specialIssuesAdapter != null) {
                specialIssuesAdapter.onPurchaseUpdated(purchaseNotifyModel);
            }
            if (callbacks != null) {
                callbacks.onIssueInfoLoaded(userDetails, forexPrice, magazineData, highResImage);
            }
        }
    }

    /**
     * The special flag routes prices to the special adapter. Otherwise the first entry sets the
     * header price and payment path and the whole range goes to the issues adapter, so a
     * non-special result must hold at least one price.
     */
    @Override
    public void onPricesLoaded(GetPriceResult getPriceResult) {
        if (isAdded()) {
            if (getPriceResult.isSpecialIssue()) {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setPrices(getPriceResult.getPriceArrayList(), getPriceResult.getStartPosition(), getPriceResult.getEndPosition());
                }
            } else {
                priceText = getPriceResult.getPriceArrayList().get(0).getPrice();
                priceButton.setText(getPriceResult.getPriceArrayList().get(0).getPrice());
                paymentViaGoogle = getPriceResult.getPriceArrayList().get(0).isPaymentThroughGoogle();
                if (issuesAdapter != null) {
                    issuesAdapter.setPrices(getPriceResult.getPriceArrayList(), getPriceResult.getStartPosition(), getPriceResult.getEndPosition());
                }
            }
        }
    }

    /**
     * The header issue gets its download icon back, which also lets the next download tap be
     * logged again. Other editions refresh subscribed ids and adapter state, as in
     * updateQueuedState.
     */
    public void resetDownloadState(String mId, String editionId, boolean isSpecial) {
        if (editionId.equals(this.editionId)) {
            downloadIcon.setImageResource(R.drawable.download);
        } else {
            subscribedIssueIds.clear();
            subscribedIssueIds = databaseHelper.getEditionIds(mId, "1");
            if (!isSpecial) {
                if (issuesAdapter != null) {
                    issuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                    issuesAdapter.updateIssueState(editionId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setSubscribedIssueIds(subscribedIssueIds);
                    specialIssuesAdapter.updateIssueState(editionId);
                }
            }
        }
    }

    /**
     * Sets state "2" before fetching, so onIssueDetailsLoaded reuses the existing issues adapter.
     * That callback runs populateIssueDetails again, which restarts the whole chain from articles.
     */
    public void refreshIssues() {
        pageState = "2";
        FetchIssueDetailsTask fetchIssueDetailsTask = new FetchIssueDetailsTask(this);
        fetchIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId,"11",pageState);
        subscribedIssueIds.clear();
        subscribedIssueIds = databaseHelper.getEditionIds(magazineId, "1");
    }

    /**
     * Acts only when an issues adapter already exists and the list is non-empty. The first issue
     * becomes currentIssue, the header progress is updated from it, and the list is passed to the
     * adapter.
     */
    @Override
    public void onIssuesLoaded(ArrayList<Issues> issuesArrayList) {
        if (issuesAdapter != null) {
            if (isAdded() && issuesArrayList != null && issuesArrayList.size() > 0) {
                currentIssue = issuesArrayList.get(0);
                try {
                    downloadProgressBar.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentIssue.getDownloadPercentage().equals("100")) {
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadCompleteIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadCompleteIcon.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
                if (issuesAdapter != null) {
                    issuesAdapter.setIssues(issuesArrayList, true);
                }
                issuesAdapter.setIssues(issuesArrayList, true);
            }
        }
    }
}
