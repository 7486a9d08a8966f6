/*
 * Shows one magazine's page: a top issue with its cover and its read, preview, subscribe and price
 * controls, then horizontal rows of recent issues, articles, special issues, related magazines and
 * popular categories. Loading is a chain of background tasks. onViewCreated starts
 * MagIssueDisplayTask, and onDetailsLoaded fills the top block and the issue row. The next load
 * then depends on flags in the magazine data, and each callback starts the one after it, ending
 * with the category row. Prices come from a Play billing product query, with a forex conversion of
 * the listed price when the store has no entry. Clicks, purchases, logins and downloads go to the
 * hosting activity through HostCallback, and the host pushes download progress and purchase
 * changes back through the public methods. The state the click handlers read (magazineData,
 * issueDetailsHolder, selectedIssue, editionId, goldStatus) is filled by onDetailsLoaded, so those
 * handlers expect that callback to have run.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.models.DownloadAndReadPercentage;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.task.MagIssueDisplayTask;
import com.talvarex.evrorex.task.MagazineArticlesTask;
import com.talvarex.evrorex.task.IssueDetailsLoader;
import com.talvarex.evrorex.task.RelatedMagazinesTask;
import com.talvarex.evrorex.task.FavoriteToggleTask;
import com.talvarex.evrorex.task.PopularCategoriesTask;
import com.talvarex.evrorex.task.AdCampaignTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.EditionListFragment;

import app.adapters.ArticlesAdapter2;
import app.adapters.CategoryAdapter;
import app.adapters.IssueListAdapter;
import app.adapters.IssueListAdapter3;
import app.adapters.RelatedMagazinesAdapter2;
import app.billing.BillingLifecycle;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.database.MagazineDatabase;

import callback.HostCallback;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fonts.SecondaryFontLoader;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Every task listener interface is implemented here, so each background load reports straight back
 * to this page. The order in which those callbacks arrive decides which rows become visible.
 */
public class MagazineIssueFragment extends Fragment implements MagIssueDisplayTask.IssueDisplayListener, MagazineArticlesTask.ArticlesListener, IssueDetailsLoader.IssueDetailsListener, RelatedMagazinesTask.RelatedMagazinesListener, FavoriteToggleTask.ToggleListener, View.OnClickListener, PopularCategoriesTask.SectionCallback {
    /**
     * Read from both the fragment arguments and the saved state. The same key must be used when a
     * caller builds the arguments.
     */
    public static final String ARG_MAGAZINE_ID          = "arg_magazine_id";
    /**
     * Only written by onSaveInstanceState and read back in onCreate. The arguments never carry an
     * article path.
     */
    private static final String ARG_ARTICLE_PATH        = "arg_article_path";

    /**
     * The host activity, cast in onAttach and set to null again in onDetach. That is why almost
     * every use is wrapped in a null check.
     */
    private HostCallback listener;
    private IssueListAdapter issuesAdapter;
    private ImageView topIssueImageView;
    private AppCompatTextView topIssueDateText;
    /**
     * Package-private because TooltipShowRunnable reads it to place and highlight its popup.
     */
    ImageView datePicker;
    /**
     * Read from preferences each time the view is built. A value longer than two characters hides
     * the download control unless the gold status is "1" or "2" (see updateActionButtons).
     */
    private String evrivoLibId;
    /**
     * When this preference equals "1", the read, favourite and download handlers go to their
     * action without the isNewUser branch. Downloads then always use status "5".
     */
    private String guestEvrivo;
    private AppCompatButton subscribeButton;
    private LinearLayout articlesLayout;
    private LinearLayout mainLayout;
    private LinearLayout offerLayout;
    private TextView offerText;
    private RelativeLayout readLayout;
    private String magazineId;
    private MagazineDatabase database;
    private IssueDetailsHolder issueDetailsHolder;
    private GetMagazineData magazineData;
    private LinearLayout goldLiteLayout;
    /**
     * Holds the edition IDs that database.getDownloadingEditionIds returns for this magazine, not
     * magazine records. Both issue adapters get it so they can mark rows that are still
     * downloading. It is read again from the database on each download event.
     */
    private ArrayList relatedMagazines                              = new ArrayList();
    private RecyclerView issuesRecyclerView;
    private RecyclerView articlesRecyclerView;
    private RecyclerView specialIssuesRecyclerView;
    private RecyclerView otherMagazinesRecyclerView;
    private RecyclerView trendingClipsRecyclerView;
    private RecyclerView popularCategoriesRecyclerView;
    private LinearLayout specialIssueLayout;
    private LinearLayout otherMagazineLayout;
    private LinearLayout trendingClipsLayout;
    private LinearLayout popularCategoriesLayout;
    private IssueListAdapter3 specialIssueAdapter;
    /**
     * Stage value passed to the loading tasks. It is "1" at construction and after onDestroyView,
     * "0" after onCreate, and "2" after reloadArticles. onDetailsLoaded reuses the existing issues
     * adapter only when the stage is "2".
     */
    private String loadState = "1";
    private LinearLayout previewLayout;
    private LinearLayout subscribeLayout;
    /**
     * Gold status copied from the loaded details. With isGoldUser true, the download handlers act
     * only when this is "1" or "2"; any other value leaves the tap without an action.
     */
    private String goldStatus = "0";
    private String goldStatusAlt = "1";
    private boolean isGoldUser;
    private UserDetails userDetails;
    private TextView downloadPercentageText;
    private ProgressBar downloadProgress;
    private ImageView specialIssuesLoadMore;
    private ImageView trendingClipsLoadMore;
    private LinearLayout downloadPercentageLayout;
    private AppCompatButton priceButton;
    private RelativeLayout progressLayout;
    private RelativeLayout editionsLayout;
    private TextView editionSelectedText;
    private FrameLayout downloadLayout;
    private ImageView downloadImage;
    private ImageView downloadCompleteImage;
    private LinearLayout issuesLayout;
    private ImageLoader utils;
    /**
     * The first issue of the loaded list, shown in the top block. Download callbacks write its
     * percentage in place, and onResume reads it to restore the download icons.
     */
    private Issues selectedIssue;
    /**
     * Edition ID of the top issue. The read, preview and download controls act on it, and the
     * download events compare against it to decide whether the top block or a list row changes.
     */
    private String editionId;
    private AppCompatTextView publisherNameText;
    private AppCompatTextView magazineDescriptionText;
    /**
     * Public. Set to true when toggleFavourite has to send the user to login, and reset by
     * refreshOnResume.
     */
    public boolean isLoggedOutFavouriteAttempt = false;
    private FrameLayout goldIcon;
    private ImageView favouriteImageView;
    private MaterialTapTargetPrompt tapTargetPrompt;
    /**
     * Becomes true once the favourite prompt reports state 2. After that, favourite clicks are
     * tracked as showcase clicks instead of with the usual engagement map.
     */
    private boolean favouriteShowcaseShown = false;
    /**
     * Request code used when openBookmarkedPage starts the PDF reader.
     */
    private final int pdfRequestCode                                = 250;
    /**
     * Taken lazily from the hosting IssueActivityNew by ensureBillingClient. It stays null under
     * any other host.
     */
    private BillingLifecycle billingManager;
    private String pendingValue = "";
    private RequestManager requestManager;
    private String pcat;
    private String magazineName;
    private String editionImage;
    private String editionName;
    private String editionPrice;
    /**
     * Price label of the first regular issue, stored by applyIssuePrices. It stays null until a
     * price result arrives and is handed on when the price button is pressed.
     */
    private String priceText;
    private String articlePath = "";
    /**
     * Whether the top issue's price came from the store query rather than from the forex fallback.
     * It is sent with the price button's purchase request.
     */
    private boolean isPaymentThroughGoogle;
    /**
     * Set by checkGoldLiteStatus while the view is built. Both flags are passed by value into the
     * issue adapters' constructors, so a later change does not reach adapters that already exist.
     */
    private boolean hasSubscription = false;
    private boolean hasGoldSubscription = false;
    /**
     * Exchange rate and currency symbol taken from the details in showIssueDetails.
     * loadIssuePrices returns without querying while this or its rate is missing.
     */
    private ForexPrice forexPrice;
    /**
     * Shared edition and page read from the arguments and saved state. When the edition is
     * present, onDetailsLoaded opens that page in the reader.
     */
    private String sharingId, sharingPageNo;
    private int screenWidth, screenHeight;
    private String isClipAvailable = "";
    private String editionDescription;
    private ComposeView composeView;
    private TextView goldTypeText;
    /**
     * Package-private so TooltipShowRunnable can use it. It is set in onAttach and is not cleared
     * anywhere in this class.
     */
    Context context;

    /**
     * contains all issues contained in this magazine
     */
    ArrayList issueList = new ArrayList();

    /**
     * No-argument constructor the framework uses to recreate the fragment. The magazine ID arrives
     * through the arguments under ARG_MAGAZINE_ID.
     */
    public MagazineIssueFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Casts getActivity(), not the context argument. A host Activity that does not
            // implement HostCallback fails here with a ClassCastException.
            this.listener = (HostCallback) getActivity();
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a recreated page keeps the article
        // path saved in onSaveInstanceState. On a first creation articlePath keeps its empty
        // default.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString(ARG_MAGAZINE_ID);
            sharingId = savedInstanceState.getString("arg_sharing_id");
            sharingPageNo = savedInstanceState.getString("arg_sharing_pgno");
            articlePath = savedInstanceState.getString(ARG_ARTICLE_PATH);

        } else {
            if (getArguments() != null) {
                magazineId = getArguments().getString(ARG_MAGAZINE_ID);
                sharingId = getArguments().getString("arg_sharing_id");
                sharingPageNo = getArguments().getString("arg_sharing_pgno");
            }
        }
        // Set to "0" whatever was restored. onDestroyView later puts it back to "1", and
        // reloadArticles sets "2".
        loadState = "0";
        database = new MagazineDatabase(getActivity());

        // The database is opened only when the underlying connection is not already open, before
        // the user is read from it.
        if(!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        // Starting user for checkGoldLiteStatus in onCreateView. onDetailsLoaded, refreshOnResume
        // and onPurchaseNotified later replace it.
        userDetails = database.getUserDetails();

        utils = new ImageLoader(getActivity());
        // Raw pixel size at creation time. adjustLayoutSizes overwrites both on tablets and swaps
        // them in landscape.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Glide bound to this fragment's lifecycle. It is shared with both issue adapters, then
        // paused and dropped in onDetach.
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v;
        // The screen_type string resource picks the layout: "1" gives the phone layout and any
        // other value the tablet one. isTabletScreen applies the same test later, so the two
        // always agree.
        if(getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            v = inflater.inflate(R.layout.fragment_issue_mobile_fragment_new, container, false);

        } else {
            v = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);
        }

        topIssueDateText = (AppCompatTextView) v.findViewById(R.id.topissue_date);
        datePicker = (ImageView) v.findViewById(R.id.date_picker);
        // Both preference values are read once per view. A change made while the view exists is
        // not seen until the view is rebuilt.
        evrivoLibId = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_libId", "");
        guestEvrivo = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");
        //setting offer text view
        offerText = (TextView) v.findViewById(R.id.top_issue_mobile_offertextView);

        //top_issue_mobile_mainLayout
        mainLayout = (LinearLayout) v.findViewById(R.id.top_issue_mobile_mainLayout);


        //top_issue_previewLayout
        previewLayout = (LinearLayout) v.findViewById(R.id.top_issue_previewLayout);


        subscribeLayout = (LinearLayout) v.findViewById(R.id.top_issue_subscribe_Layout);
        //mobile_fragment_articles_layout
        articlesLayout = (LinearLayout) v.findViewById(R.id.mobile_fragment_articles_layout);
        specialIssueLayout= (LinearLayout)v.findViewById(R.id.issue_fragment_special_issue_layout);
        otherMagazineLayout= (LinearLayout)v.findViewById(R.id.issue_fragment_other_magazine_layout);
        trendingClipsLayout = (LinearLayout) v.findViewById(R.id.issue_fragment_trending_clips_layout);
        popularCategoriesLayout = (LinearLayout) v.findViewById(R.id.issue_fragment_popular_categories_layout);
        //top_issue_mobile_offerlayout
        offerLayout = (LinearLayout) v.findViewById(R.id.top_issue_mobile_offerlayout);
        //top_issue_goldLiteLayout
        goldLiteLayout = (LinearLayout) v.findViewById(R.id.top_issue_goldLiteLayout);
        //top_issue_Read_Layout
        readLayout = (RelativeLayout) v.findViewById(R.id.top_issue_Read_Layout);

        issuesLayout = (LinearLayout) v.findViewById(R.id.mobile_fragment_issues_layout);
        editionsLayout = (RelativeLayout) v.findViewById(R.id.mobile_fragment_editions_layout);

        editionSelectedText = (TextView) v.findViewById(R.id.edition_selected);
       //top_issue_read_layout_downloadLayout
        downloadLayout = (FrameLayout) v.findViewById(R.id.top_issue_read_layout_downloadLayout);
        //top_issue_mobile_readLayout_download
        downloadImage = (ImageView) v.findViewById(R.id.top_issue_mobile_readLayout_download);
        //top_issue_mobile_readLayout_download_complete
        downloadCompleteImage = (ImageView) v.findViewById(R.id.top_issue_mobile_readLayout_download_complete);
        //top_issue_read_Layout_downloadProgress
        downloadProgress = (ProgressBar) v.findViewById(R.id.top_issue_read_Layout_downloadProgress);
        //mobile_top_issue_download_percentage_layout
        downloadPercentageLayout = (LinearLayout) v.findViewById(R.id.mobile_top_issue_download_percentage_layout);
        //mobile_top_issue_download_percentage
        downloadPercentageText = (TextView) v.findViewById(R.id.mobile_top_issue_download_percentage);
        //progress_layout
        progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);

        // These views exist only in the tablet layout, so on phones they are not looked up and
        // stay null. showIssueDetails writes to them only under the same tablet test.
        if (isTabletScreen()) {
            //tab_publisherName
            publisherNameText = (AppCompatTextView) v.findViewById(R.id.tab_top_publisherName);
            //tab_magazineDescription
            magazineDescriptionText = (AppCompatTextView) v.findViewById(R.id.tab_top_magazineDescription);

            LinearLayout layoutDetail = (LinearLayout ) v.findViewById(R.id.tab_top_magazine_description_layout);
            layoutDetail.setOnClickListener(this);
        }
        LinearLayout goldBannerLayout = (LinearLayout) v.findViewById(R.id.issue_gold_banner_main_layout);
        //mTextGoldType
        goldTypeText = (TextView) v.findViewById(R.id.mTextGoldType);
        goldBannerLayout.setOnClickListener(this);
        goldIcon = (FrameLayout) v.findViewById(R.id.issue_gold_icon);

        //info_layout
        ImageView infoImage = (ImageView) v.findViewById(R.id.info_layout);
        infoImage.setOnClickListener(this);
        //mobile_favourite_imageview
        favouriteImageView = (ImageView) v.findViewById(R.id.mobile_favourite_imageview);
        favouriteImageView.setOnClickListener(this);
        //topIssue_mobile_imageView
        topIssueImageView = (ImageView) v.findViewById(R.id.topIssue_mobile_imageView);
        topIssueImageView.setOnClickListener(this);
        issuesRecyclerView = (RecyclerView) v.findViewById(R.id.mobile_fragment_issues_recycler_view_list);

        LinearLayoutManager mLayoutManager
                = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        issuesRecyclerView.setLayoutManager(mLayoutManager);
        issuesRecyclerView.setHasFixedSize(true);
        articlesRecyclerView = (RecyclerView) v.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        LinearLayoutManager articleLayoutManager
                = new LinearLayoutManager(getActivity());
        articleLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(articleLayoutManager);
        articlesRecyclerView.setHasFixedSize(true);
        specialIssuesRecyclerView= (RecyclerView)v.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager specialMagLayoutManager = new LinearLayoutManager(getActivity());
        specialMagLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        specialIssuesRecyclerView.setLayoutManager(specialMagLayoutManager);
        specialIssuesRecyclerView.setHasFixedSize(true);
        otherMagazinesRecyclerView= (RecyclerView)v.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager otherMagLayoutManager = new LinearLayoutManager(getActivity());
        otherMagLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        otherMagazinesRecyclerView.setLayoutManager(otherMagLayoutManager);
        otherMagazinesRecyclerView.setHasFixedSize(true);
        //clips layout
        trendingClipsRecyclerView = (RecyclerView) v.findViewById(R.id.issue_fragment_trending_clips_recycler_view_list);
        LinearLayoutManager clipLayoutManager = new LinearLayoutManager(getActivity());
        clipLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        trendingClipsRecyclerView.setLayoutManager(clipLayoutManager);
        trendingClipsRecyclerView.setHasFixedSize(true);
        popularCategoriesRecyclerView = (RecyclerView) v.findViewById(R.id.issue_fragment_popular_categories_recycler_view_list);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity());
        categoryLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        popularCategoriesRecyclerView.setLayoutManager(categoryLayoutManager);
        popularCategoriesRecyclerView.setHasFixedSize(true);

        // Shows the generic buy label until applyIssuePrices replaces it with the first regular
        // issue's price.
        priceButton = (AppCompatButton) v.findViewById(R.id.top_issue_price);
        priceButton.setText(getResources().getString(R.string.buy));
        priceButton.setOnClickListener(this);
        specialIssuesLoadMore = (ImageView) v.findViewById(R.id.issue_fragment_special_issue_load_more);
        specialIssuesLoadMore.setOnClickListener(this);
        trendingClipsLoadMore = (ImageView) v.findViewById(R.id.issue_fragment_trending_clips_load_more);
        trendingClipsLoadMore.setOnClickListener(this);

        final AppCompatButton buttonIssuesMore = (AppCompatButton) v.findViewById(R.id.mobile_fragment_issues_load_more);
        buttonIssuesMore.setOnClickListener(this);

        //mobile_fragment_articles_load_more
        AppCompatButton buttonArticlesMore = (AppCompatButton) v.findViewById(R.id.mobile_fragment_article_load_more);
        buttonArticlesMore.setOnClickListener(this);

        AppCompatButton buttonPreview = (AppCompatButton) v.findViewById(R.id.top_issue_preview_textView);
        buttonPreview.setOnClickListener(this);


        AppCompatButton buttonRead = (AppCompatButton) v.findViewById(R.id.top_issue_read_Layout_read);
        buttonRead.setOnClickListener(this);
        subscribeButton = (AppCompatButton) v.findViewById(R.id.top_issue_preview_subscribe);
        subscribeButton.setOnClickListener(this);

        AppCompatButton buttonGoldLitePreview = (AppCompatButton) v.findViewById(R.id.top_issue_gold_lite_preview_textView);
        buttonGoldLitePreview.setOnClickListener(this);

        AppCompatButton buttonGoldLitePrice = (AppCompatButton) v.findViewById(R.id.top_issue_gold_lite_add_gold_lite);
        buttonGoldLitePrice.setOnClickListener(this);
        buttonGoldLitePrice.setText("+"+getResources().getString(R.string.evrorex_gold_lite_alert));
        // With a stored upgrade_sku_type, the gold-lite check runs only when that type is
        // "subscription"; any other stored type sets hasSubscription to false. With no type
        // stored, the check runs anyway.
        if(!UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").isEmpty() && UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type")!= null) {
            if (UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").equalsIgnoreCase("subscription")) {
                checkGoldLiteStatus();
            }else{
                hasSubscription = false;
            }
        } else {
            checkGoldLiteStatus();
        }

        // Runs before any data arrives, so the cover card size depends only on the screen size and
        // orientation.
        adjustLayoutSizes();
        // Posted to the icon's message queue so the tooltip reads the icon's width and screen
        // position after the view has been laid out.
        datePicker.post(new TooltipShowRunnable(this));

        // Each tap finds the compose view again and fills it with a calendar for this magazine,
        // starting at the current time in milliseconds.
        datePicker.setOnClickListener(view -> {
            composeView = v.findViewById(R.id.composeView);
            System.out.println("DatePicker : clicked");
            long defaultDateMillis = System.currentTimeMillis();
            UtilsKt.setCalendarContent(this.composeView, magazineId, magazineName, defaultDateMillis, (start, end, issueIdsInRange) -> {
                // Only a callback that carries both ends of a range opens the range picker
                // activity. The issue IDs in the range are not used, and the lambda returns null
                // as its result.
                if (start != null && end != null) {
                    openDateRangePicker(start, end);
                }
                return null;
            });
        });

        return v;
    }

    /**
     * Both adapters are cleared and Glide is paused before the references are dropped. Callbacks
     * that arrive after detach then find null adapters and a null listener, and skip that work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issuesAdapter != null) {
            issuesAdapter.resetIssues();
            issuesAdapter = null;
        }
        if (specialIssueAdapter != null) {
            specialIssueAdapter.clearAll();
            specialIssueAdapter = null;
        }
        if (requestManager != null) {
            requestManager.pauseRequests();
        }

        requestManager = null;
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts the stage back to "1". If the view is rebuilt, onDetailsLoaded then creates a fresh
        // issues adapter instead of notifying the one bound to the old RecyclerView.
        loadState = "1";
    }

    /**
     * Reads the publisher name and slug from magazineData, so onDetailsLoaded must have filled it.
     * Special-issue rows call this with an empty title and slug.
     */
    private void openIssueDescription(final String title, final String slug, final String issueName, final String issueDescription){
        if (listener != null) {
            listener.showDescriptionDialog(title, slug, issueName, issueDescription, magazineData.getPublisherName(), magazineData.getPublisherSlug());
        }
    }

    /**
     * One handler for every clickable view in the layout. Most branches first send an engagement
     * map, then route on the guest flag, on isNewUser, and on whether userDetails holds a real
     * user ID, meaning one that is not null, empty or "0".
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.topIssue_mobile_imageView:
                HashMap<String, String> trackImage = new HashMap<String, String>();
                trackImage.put("OS", "Android");
                trackImage.put("Engagement", "MP - Image Click");
                trackImage.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackImage);
                // For the cover tap, guests read at once, new users take the login-dismissed path
                // and signed-in users read. Everyone else is sorted by the stored evrivo name and
                // validity below.
                if (guestEvrivo.equalsIgnoreCase("1")) {
                    openReader(editionId, "0", false);
                } else {
                    if(isNewUser()) {
                        if (listener != null) {
                            listener.onLoginDismissed();
                        }
                    }else {
                        if ((userDetails != null) && (userDetails.getUserID() != null) && (!userDetails.getUserID().isEmpty()) && (!userDetails.getUserID().equalsIgnoreCase("0"))){
                            openReader(editionId, "0", false);
                        } else {
                            // The stored validity is compared in seconds, so the current time is
                            // divided by 1000. For example, a validity of 1900000000 against a
                            // current time of 1800000000 seconds is still in the future, and the
                            // login screen opens.
                            long sysTime = System.currentTimeMillis() / 1000;
                            String evriVoName = UserPrefs.getInstance(context).getStringPref("evrivo_name");
                            long evriVoValidity = UserPrefs.getInstance(context).getLong("evrivo_valdity");

                            if (evriVoName != "" && (evriVoValidity > sysTime) && (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.equals("0"))) {
                                if (listener != null) {
                                    listener.openLoginScreen();
                                }
                            } else {
                                // Otherwise a top issue that was bought, has no price or is marked
                                // free sends the user to login. A paid issue not yet bought opens
                                // the reader. With no details loaded yet, the reader opens as
                                // well.
                                if (issueDetailsHolder != null && (issueDetailsHolder.getSingleIssuePurchasedList().contains(editionId) || editionPrice == null || editionPrice.isEmpty() || editionPrice.equalsIgnoreCase("free"))) {
                                    if (listener != null) {
                                        listener.openLoginScreen();
                                    }
                                } else {
                                    openReader(editionId, "0", false);
                                }
                            }
                        }
                    }
                }
                break;
            // The three view-all buttons only track the tap and hand off to the host. The full
            // lists are opened by the host.
            case R.id.mobile_fragment_issues_load_more:
                HashMap<String, String> trackIssueViewAll = new HashMap<String, String>();
                trackIssueViewAll.put("OS", "Android");
                trackIssueViewAll.put("Landing Page", "List All Issues");
                trackIssueViewAll.put("Engagement", "MP - Recent Issue - View All");
                trackIssueViewAll.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackIssueViewAll);
                if (listener != null) {
                  listener.onIssueFragmentRequested();
                }
                break;

            case R.id.issue_fragment_special_issue_load_more:
                HashMap<String, String> trackSpecialIssueViewAll = new HashMap<String, String>();
                trackSpecialIssueViewAll.put("OS", "Android");
                trackSpecialIssueViewAll.put("Landing Page", "List All Special Issues");
                trackSpecialIssueViewAll.put("Engagement", "MP - Special Issues - View All");
                trackSpecialIssueViewAll.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackSpecialIssueViewAll);
                if (listener != null) {
                    listener.onSpecialIssuesRequested();
                }
                break;
            case R.id.mobile_fragment_article_load_more:
                HashMap<String, String> trackArticleViewAll = new HashMap<String, String>();
                trackArticleViewAll.put("OS", "Android");
                trackArticleViewAll.put("Landing Page", "Article Page");
                trackArticleViewAll.put("Engagement", "MP - Recent Articles - View All");
                trackArticleViewAll.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackArticleViewAll);
                if (listener != null) {
                   listener.onArticlesRequested();
                }
                break;
            case R.id.top_issue_preview_textView:
                HashMap<String, String> trackPreviewClick = new HashMap<String, String>();
                trackPreviewClick.put("OS", "Android");
                trackPreviewClick.put("Landing Page", "Magazine Reader Page");
                trackPreviewClick.put("Engagement", "MP - Preview Click");
                trackPreviewClick.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackPreviewClick);

                // The preview opens the reader for the top issue without any login or new-user
                // check.
                openReader(editionId, "0", false);
                break;
            case R.id.top_issue_preview_subscribe:
                // The event name is chosen by matching the button's current text against the
                // labels updateActionButtons may have set. The tracked event therefore follows
                // whichever label is showing: renew, a free-trial label, or the default.
                if (subscribeButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.renew_now))) {
                    HashMap<String, String> trackRenew = new HashMap<String, String>();
                    trackRenew.put("OS", "Android");
                    trackRenew.put("Landing Page", "Subscription Offers Page");
                    trackRenew.put("Engagement", "MP - Renew Now Click");
                    trackRenew.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), trackRenew);
                } else if (subscribeButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.try_frer_for_7_days_now))
                        || subscribeButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.try_free_30_days_now))) {
                    HashMap<String, String> trackTry = new HashMap<String, String>();
                    trackTry.put("OS", "Android");
                    trackTry.put("Landing Page", "Subscription Offers Page");
                    trackTry.put("Engagement", "MP - Try Free for 7 Days");
                    trackTry.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), trackTry);
                } else {
                    HashMap<String, String> trackSubscribe = new HashMap<String, String>();
                    trackSubscribe.put("OS", "Android");
                    trackSubscribe.put("Landing Page", "Subscription Offers Page");
                    trackSubscribe.put("Engagement", "MP - Subscribe Click");
                    trackSubscribe.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), trackSubscribe);
                }
                if(isNewUser()) {
                    if (listener != null) {
                        listener.onLoginDismissed();
                    }
                }else {
                    if (listener != null) {
                        // Passes the magazine's CDN version and mag_gold value from magazineData,
                        // so the details must have loaded first.
                        listener.onSubscribeRequested(magazineData.getMag_cdn_ver(), magazineData.getMag_gold());
                    }
                }
                break;
            case R.id.top_issue_gold_lite_preview_textView:
                HashMap<String, String> trackGoldLitePreviewClick = new HashMap<String, String>();
                trackGoldLitePreviewClick.put("OS", "Android");
                trackGoldLitePreviewClick.put("Landing Page", "Magazine Reader Page");
                trackGoldLitePreviewClick.put("Engagement", "MP - Preview Click");
                trackGoldLitePreviewClick.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackGoldLitePreviewClick);
                if(isNewUser()) {
                    if (listener != null) {
                        listener.onLoginDismissed();
                    }
                }else {
                    openReader(editionId, "0", false);
                }
                break;
            case R.id.mobile_favourite_imageview:
                    // Guests go straight to toggleFavourite. That method still sends anyone
                    // without a real user ID to the login screen.
                    if(guestEvrivo.equalsIgnoreCase("1")) {
                        toggleFavourite();
                    }
                    else if(isNewUser()) {
                                if (listener != null) {
                                    listener.onLoginDismissed();
                                }
                            } else {
                                toggleFavourite();
                            }

                       break;
            case R.id.top_issue_read_Layout_read:
                HashMap<String, String> trackReadClick = new HashMap<String, String>();
                trackReadClick.put("OS", "Android");
                trackReadClick.put("Landing Page", "Magazine Reader Page");
                trackReadClick.put("Engagement", "MP - Read Click");
                trackReadClick.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackReadClick);
                // Read follows the same guest, new-user and real-user-ID routing as the cover tap,
                // but without the evrivo validity and price checks.
                if(guestEvrivo.equalsIgnoreCase("1")) {
                    openReader(editionId, "0", false);
                }
                else if(isNewUser()) {
                    if (listener != null) {
                        listener.onLoginDismissed();
                    }
                }else {
                    if ((userDetails != null) && (userDetails.getUserID() != null) && (!userDetails.getUserID().isEmpty()) && (!userDetails.getUserID().equalsIgnoreCase("0"))){
                        openReader(editionId, "0", false);
                    } else {
                        if (listener != null) {
                            listener.openLoginScreen();
                        }
                    }
                }
                break;
            // Sends the selectedIssue, price label and payment route that applyIssuePrices stored.
            // Before any prices arrive, priceText is still null.
            case R.id.top_issue_price:
                HashMap<String, String> trackPriceClick = new HashMap<String, String>();
                trackPriceClick.put("OS", "Android");
                trackPriceClick.put("Landing Page", "Payment Page");
                trackPriceClick.put("Engagement", "MP - Price Click");
                trackPriceClick.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackPriceClick);
                if(isNewUser()) {
                    if (listener != null) {
                        listener.onLoginDismissed();
                    }
                }else{
                    handleIssueClick(selectedIssue, priceText, isPaymentThroughGoogle);
                }
                break;
            // A signed-in user is handed to the host through onUserNotReady together with the
            // current userDetails.
            case R.id.top_issue_gold_lite_add_gold_lite:
                if(isNewUser()) {
                    if (listener != null) {
                        listener.onLoginDismissed();
                    }
                }else{
                    if (listener != null) {
                        listener.onUserNotReady(userDetails);
                    }
                }
                break;
            // The tablet description block and the phone info icon do the same thing. The title
            // falls back to an empty string when the magazine name is null.
            case R.id.tab_top_magazine_description_layout:
                HashMap<String, String> track = new HashMap<String, String>();
                track.put("OS", "Android");
                track.put("Engagement", "MP - Issue Description Click");
                track.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), track);
                openIssueDescription(magazineData.getMag_Name() != null ? magazineData.getMag_Name() : "", magazineData.getMag_description(), editionName, editionDescription);
                break;
            case R.id.info_layout:
                HashMap<String, String> trackDescriptionClick = new HashMap<String, String>();
                trackDescriptionClick.put("OS", "Android");
                trackDescriptionClick.put("Engagement", "MP - Issue Description Click");
                trackDescriptionClick.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackDescriptionClick);
                openIssueDescription(magazineData.getMag_Name() != null ? magazineData.getMag_Name() : "", magazineData.getMag_description(), editionName, editionDescription);
                break;
            // The gold banner only tracks the tap and tells the host through onGoldStripClicked.
            case R.id.issue_gold_banner_main_layout:
                HashMap<String, String> trackGitFree = new HashMap<String, String>();
                trackGitFree.put("OS", "Android");
                trackGitFree.put("Landing Page", "Gold Subscription Page");
                trackGitFree.put("Engagement", "MP - Try it for Free");
                trackGitFree.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), trackGitFree);
                if (listener != null) {
                    listener.onGoldStripClicked();
                }
                break;
        }

    }

    /**
     * Load failures reported through this callback leave the page as it is; nothing is hidden or
     * shown.
     */
    @Override
    public void onLoadFailed() {

    }

    /**
     * Callback for the special-issue load started from showIssueDetails or onArticlesLoaded. With
     * no special issues the row stays hidden and nothing else starts here, so related magazines
     * and categories are not loaded along this path.
     */
    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder mIssueDetailsHolder) {
        if (isAdded()) {

            if ((mIssueDetailsHolder != null) && (mIssueDetailsHolder.getSpecialIssueList() != null) && (mIssueDetailsHolder.getSpecialIssueList().size() > 0)) {
                specialIssueLayout.setVisibility(View.VISIBLE);
                // Change animations are turned off so price and progress updates to a row redraw
                // in place. If the animator is not a SimpleItemAnimator, the failed cast is caught
                // and printed.
                try {
                    ((SimpleItemAnimator) specialIssuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new adapter is built for each load, taking the subscription flags as they are
                // at this moment.
                specialIssueAdapter = new IssueListAdapter3(false, getActivity(),  requestManager, mIssueDetailsHolder, false, hasSubscription, hasGoldSubscription, getParentFragmentManager());
                specialIssuesRecyclerView.setAdapter(specialIssueAdapter);
                // Shares the list of downloading edition IDs so rows that are already downloading
                // show it from the start.
                specialIssueAdapter.setActiveDownloads(relatedMagazines);

                specialIssueAdapter.setListener(new IssueListAdapter3.IssueActionListener() {
                    @Override
                    public void onDownload(Issues issue, ArrayList subscribed, ArrayList purchased) {
                        // Download status for a special-issue row. Guests get "5". Gold users get
                        // "1" or "2" from goldStatus. Others get "3" when subscribed, "4" when
                        // bought and "5" otherwise. New users see the purchase login instead.
                        if (guestEvrivo.equalsIgnoreCase("1")) {
                            startIssueAction(issue,"5", userDetails.getUserID());
                        }else {
                            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                AppUtils.showLoginForPurchase(getActivity());
                            } else {
                                if (issue != null) {
                                    if (isGoldUser) {
                                        if (goldStatus.equalsIgnoreCase("1")) {
                                            startIssueAction(issue, "1", userDetails.getUserID());
                                        } else if (goldStatus.equalsIgnoreCase("2")) {
                                            startIssueAction(issue,"2", userDetails.getUserID());
                                        }
                                    } else {
                                        if (subscribed.contains(issue.getEditionId())) {
                                            startIssueAction(issue,"3", userDetails.getUserID());
                                        } else if (purchased.contains(issue.getEditionId())) {
                                            startIssueAction(issue,"4", userDetails.getUserID());
                                        } else {
                                            startIssueAction(issue,"5", userDetails.getUserID());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onShowDescription(String issueName, String issueDescription) {
                      openIssueDescription( "","",issueName,issueDescription);
                    }

                    @Override
                    public void onPurchase(boolean m, Issues i, String s) {
                        handleIssueClick(i, s, m);
                    }

                    @Override
                    public void onRead(String s) {
                        // Rows open the reader with "1" and true, while the top block passes "0"
                        // and false.
                        openReader(s, "1", true);
                    }

                    @Override
                    public void onLogin() {
                        if(listener != null){
                            listener.openLoginScreen();
                        }
                    }

                    @Override
                    public void onSignUp() {
                      if(listener != null){
                        listener.onLoginDismissed();
                      }
                    }

                });

                // The view-all arrow appears only when the holder asks for it. It is never hidden
                // again here.
                if(mIssueDetailsHolder.isHasToShowSpecialIssueViewAll()){
                    specialIssuesLoadMore.setVisibility(View.VISIBLE);
                }
                // Related magazines load from here only when special issues exist and the metadata
                // lists related magazines.
                if (magazineData != null && magazineData.getRelatedMagazines() != null && !magazineData.getRelatedMagazines().isEmpty()){
                    loadRelatedMagazines();
                }

                // Asks for prices for the whole special list in one query, positions 0 to size.
                // The special flag makes applyIssuePrices send the result to the special adapter.
                GetPriceFromIdentifier mGetPriceFromIdentifier = new GetPriceFromIdentifier();
                mGetPriceFromIdentifier.setStartPosition(0);
                mGetPriceFromIdentifier.setEndPosition(mIssueDetailsHolder.getSpecialIssueList().size());
                mGetPriceFromIdentifier.setSpecialIssue(true);
                mGetPriceFromIdentifier.setIssuesArrayList(mIssueDetailsHolder.getSpecialIssueList());
                loadIssuePrices(mGetPriceFromIdentifier);

            }


        }
    }

    /**
     * Last step of the loading chain. The progress layout is hidden whether or not any categories
     * came back.
     */
    @Override
    public void onSectionCategories(ArrayList categories) {
        progressLayout.setVisibility(View.GONE);
        if ((categories != null) && (categories.size() > 0)) {
           popularCategoriesLayout.setVisibility(View.VISIBLE);

            CategoryAdapter evrorexCatAdapter = new CategoryAdapter(categories, getActivity(),"");
            popularCategoriesRecyclerView.setAdapter(evrorexCatAdapter);
        }
    }

    @Override
    public void onIssueMapReady(HashMap hashMap) {

    }

    /**
     * The map is keyed by edition ID and holds DownloadAndReadPercentage values. The top issue's
     * entry sets its download and read percentages and the progress bar, and a download value of
     * "100" swaps the download icon for the completed one.
     */
    @Override
    public void onDownloadPercentagesReady(HashMap produced) {
        if (isAdded()) {
            if ((produced != null) && (produced.size() > 0)) {


                selectedIssue.setDownnloadPercentage(((DownloadAndReadPercentage) produced.get(selectedIssue.getEditionId())).getDownloadPercentage());
                selectedIssue.setReadPercentage(((DownloadAndReadPercentage) produced.get(selectedIssue.getEditionId())).getReadPercentage());
                // A non-numeric percentage only skips the bar update. The icon choice below still
                // runs.
                try {
                    downloadProgress.setProgress(Integer.parseInt(selectedIssue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (selectedIssue.getDownloadPercentage().equals("100")) {
                    downloadProgress.setVisibility(View.GONE);
                    downloadCompleteImage.setVisibility(View.VISIBLE);
                    downloadImage.setVisibility(View.GONE);
                } else {
                    downloadCompleteImage.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                }

                // The whole map is also forwarded so each row in the issues list can show its own
                // percentages.
                if (issuesAdapter != null) {
                    issuesAdapter.updateDownloadPercentages(produced);
                }
            }
        }
    }



    /**
     * Main result of MagIssueDisplayTask. Hiding the host's progress and starting the stats
     * request happen before the isAdded check, so they run even for a detached page.
     */
    @Override
    public void onDetailsLoaded(IssueDetailsHolder mIssueDetailsHolder) {


        if(listener != null) {
            listener.hideProgress();
        }
        loadMagazineStats();


        // A null holder, and a holder without metadata, are both reported to the host as
        // onBlockedByAgeRate.
        if (isAdded() && (mIssueDetailsHolder != null)) {
            // Shared state for later callbacks and clicks is set here, before any row is built.
            this.issueDetailsHolder = mIssueDetailsHolder;
            issueList = issueDetailsHolder.getIssueList();
            magazineData = issueDetailsHolder.getMetaData();
            userDetails = issueDetailsHolder.getUserDetails();
            // A set referral flag, or active gold access of type "1" for this user, changes the
            // gold banner text to the buy label.
            if(AppUtils.isReferralFlagSet(getActivity()) || database.hasActiveGoldAccess(userDetails.getUuID(),"1")){
                goldTypeText.setText(getResources().getString(R.string.buy_now));
            }
            if (magazineData != null) {
                magazineName = this.magazineData.getMag_Name();
                isClipAvailable = magazineData.getIsClipAvailable();

                listener.onMagazineNameChanged(magazineName);
                if ((mIssueDetailsHolder.getIssueList() != null) && (mIssueDetailsHolder.getIssueList().size() > 0)) {
                    // The first issue's cover image is stored with the search history entry, and
                    // only when the list is not empty.
                    AppUtils.saveSearchHistory(magazineId, magazineName, mIssueDetailsHolder.getIssueList().get(0).getEditionImage(), getActivity());
                }
                // showIssueDetails also starts the articles, special-issue or related-magazine
                // load, so that load begins before the issue row is bound.
                showIssueDetails(mIssueDetailsHolder);
                setupOtherEditions(mIssueDetailsHolder);

                // With one issue or none, the row is hidden, since that issue is already shown in
                // the top block.
                if (mIssueDetailsHolder.getIssueList().size() > 1) {

                    try {
                        ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only a reload at stage "2" that still has an adapter is notified in place.
                    // Any other stage builds a new adapter with the current subscription flags.
                    if ((issuesAdapter != null) && loadState.equals("2") ) {
                        issuesAdapter.notifyDataSetChanged();
                    } else {
                        issuesAdapter = new IssueListAdapter(
                                getActivity(),
                                requestManager,
                                mIssueDetailsHolder,
                                false,
                                hasSubscription,
                                hasGoldSubscription,
                                getParentFragmentManager());
                        issuesRecyclerView.setAdapter(issuesAdapter);
                    }

                    // The downloading IDs and the listener are set again on every load, including
                    // when the adapter is reused.
                    issuesAdapter.setDownloadingIds(relatedMagazines);
                    issuesAdapter.setListener(new IssueListAdapter.Listener() {
                        @Override
                        public void onIssueInfo(String langcountry, String magslug, String edittionName, String editiondesc) {
                            openIssueDescription(langcountry, magslug, edittionName, editiondesc);
                        }

                        @Override
                        public void onLoginRequired() {
                            if (listener != null) {
                                listener.openLoginScreen();
                            }
                        }

                        @Override
                        public void onPriceSelected(boolean m, Issues i, String s) {
                            handleIssueClick(i,s,m);
                        }

                        @Override
                        public void onNewUser() {
                            if(listener != null) {
                                listener.onLoginDismissed();
                            }
                        }

                        @Override
                        public void onIssueOpen(Issues i) {
                            if ((i != null) && (i.getEditionId() != null)) {
                                // Tapping a row opens its edition with "1", unlike the top block's
                                // "0".
                                openReader(i.getEditionId(), "1", false);
                            }
                        }

                        // Same status choice as the special-issue rows. The difference is an added
                        // check that sends users without a real user ID to the login screen.
                        @Override
                        public void onDownloadRequested(Issues i, ArrayList s, ArrayList p) {
                            if (guestEvrivo.equalsIgnoreCase("1")) {
                                startIssueAction(i,"5", userDetails.getUserID());
                            }else {
                                if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                    AppUtils.showLoginForPurchase(getActivity());
                                } else {
                                    if ((userDetails != null) && (userDetails.getUserID() != null) && (!userDetails.getUserID().isEmpty()) && (!userDetails.getUserID().equalsIgnoreCase("0"))) {

                                        if (i != null) {

                                            if (isGoldUser) {

                                                if (goldStatus.equalsIgnoreCase("1")) {
                                                    startIssueAction(i, "1", userDetails.getUserID());
                                                } else if (goldStatus.equalsIgnoreCase("2")) {
                                                    startIssueAction(i, "2", userDetails.getUserID());
                                                }
                                            } else {
                                                if (s.contains(i.getEditionId())) {
                                                    startIssueAction(i, "3", userDetails.getUserID());
                                                } else if (p.contains(i.getEditionId())) {
                                                    startIssueAction(i, "4", userDetails.getUserID());
                                                } else {
                                                    startIssueAction(i, "5", userDetails.getUserID());
                                                }
                                            }
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.openLoginScreen();
                                        }
                                    }
                                }
                            }
                        }


                    });
                } else {
                    issuesLayout.setVisibility(View.GONE);
                }

                // A shared link opens that edition at once, and a missing page number becomes "0".
                // openBookmarkedPage also finishes the current activity.
                if ((sharingId != null) && !sharingId.isEmpty()) {
                    if ((sharingPageNo != null) && !sharingPageNo.isEmpty()) {
                        openBookmarkedPage(sharingId, sharingPageNo,"");
                    } else {
                        openBookmarkedPage(sharingId, "0","");
                    }
                }

                // Prices are requested for every regular issue. Entry 0 of the result also fills
                // the top price button.
                GetPriceFromIdentifier mGetPriceFromIdentifier = new GetPriceFromIdentifier();
                mGetPriceFromIdentifier.setStartPosition(0);
                mGetPriceFromIdentifier.setEndPosition(mIssueDetailsHolder.getIssueList().size());
                mGetPriceFromIdentifier.setSpecialIssue(false);
                mGetPriceFromIdentifier.setIssuesArrayList(mIssueDetailsHolder.getIssueList());
                loadIssuePrices(mGetPriceFromIdentifier);

            } else {
                if (listener != null){
                    listener.onBlockedByAgeRate();
                }
            }
        } else {
            if (listener != null){
                listener.onBlockedByAgeRate();
            }
        }

    }

    /**
     * The billing helper belongs to IssueActivityNew and is fetched only once. Under any other
     * host billingManager stays null.
     */
    private void ensureBillingClient() {
        if ((billingManager == null) && (getActivity() instanceof IssueActivityNew)) {
            billingManager = ((IssueActivityNew) getActivity()).getBillingHelper();
        }
    }

    /**
     * Builds one query for every paid issue and turns each issue into a SingleIssuePrice in list
     * order, so position i of the result matches issue i. The issues are copied into a new list
     * first, so changes to the holder's list during the query do not shift positions.
     */
    private void loadIssuePrices(final GetPriceFromIdentifier mGetPriceFromIdentifier) {
        ensureBillingClient();

        ArrayList<String> identifiers = new ArrayList<String>();
        final ArrayList prices = new ArrayList();
        final ArrayList<Issues> issues = new ArrayList<Issues>(mGetPriceFromIdentifier.getIssuesArrayList());

        // Without exchange data nothing is queried and the price labels keep their current text.
        if ((forexPrice == null) || (forexPrice.getForexPrice() == null)) {
            return;
        }

        // The rate is parsed once, before the query. A non-numeric rate throws here.
        final float fPrice = Float.parseFloat(forexPrice.getForexPrice());
        for (Issues sInfo : issues) {

            // Free issues are detected by substring in three spellings only: FREE, Free and free.
            // Those issues, and ones whose identifier is com.talvarex.notavailable, are left out of the
            // store query.
            if (!sInfo.getEditionPrice().contains("FREE") && !sInfo.getEditionPrice().contains("Free") && !sInfo.getEditionPrice().contains("free")) {

                if (!sInfo.getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                    identifiers.add(sInfo.getEditionPriceIdentifier());
                }
            }
        }

        // The callback's thread is not relied on, so the finished result is posted to the main
        // thread through runOnUiThread.
        SkuDetailsFetcher skuDetailsFetcher = new SkuDetailsFetcher();
        skuDetailsFetcher.querySkuDetailsInApp(billingManager.getClient(), identifiers, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map skuDetails, Map subs) {

                // Free issues get an empty price but still add an entry, so positions stay aligned
                // with the issue list.
                for (final Issues sInfo : issues) {
                    SingleIssuePrice mSingleIssuePrice = new SingleIssuePrice();
                    if (!sInfo.getEditionPrice().contains("FREE") && !sInfo.getEditionPrice().contains("Free") && !sInfo.getEditionPrice().contains("free")) {

                        // The map is keyed by product identifier. An identifier left out of the
                        // query, or not returned by the store, gives null here and falls through
                        // to the forex price.
                        com.android.billingclient.api.ProductDetails details = skuDetails == null ? null : (com.android.billingclient.api.ProductDetails) skuDetails.get(sInfo.getEditionPriceIdentifier());

                        // Have we been able to fetch any price for this identifier?
                        if (details != null) {
                            // A store price uses its own formatted string, currency included, and
                            // marks the purchase as going through Google.
                            mSingleIssuePrice.setPrice(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            mSingleIssuePrice.setPaymentThroughGoogle(true);
                        } else {
                            // The fallback multiplies the listed price by the rate and rounds to
                            // two decimals. For example, price "2.5" and rate 83.4 give 2.5 × 83.4
                            // × 100 = 20850, round to 20850, divide by 100 to get 208.5, and show
                            // the symbol, a space and 208.5. The conversion drops trailing zeros,
                            // so 208.50 also prints as 208.5.
                            String localisedPrice = String.valueOf(Math.round(Float.parseFloat(sInfo.getEditionPrice()) * fPrice * 100.00) / 100.00);
                            mSingleIssuePrice.setPrice(forexPrice.getCurrencySymbol() + " " + localisedPrice);
                            mSingleIssuePrice.setPaymentThroughGoogle(false);
                        }
                    } else {
                        mSingleIssuePrice.setPrice("");
                        mSingleIssuePrice.setPaymentThroughGoogle(false);
                    }
                    prices.add(mSingleIssuePrice);
                }

                // The start, end and special flag are carried back so the result reaches the right
                // adapter and range.
                final GetPriceResult mGetPriceResult = new GetPriceResult();
                mGetPriceResult.setStartPosition(mGetPriceFromIdentifier.getStartPosition());
                mGetPriceResult.setEndPosition(mGetPriceFromIdentifier.getEndPosition());
                mGetPriceResult.setSpecialIssue(mGetPriceFromIdentifier.isSpecialIssue());
                mGetPriceResult.setPriceArrayList(prices);

                // A page detached while the query ran drops the result.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyIssuePrices(mGetPriceResult);
                    }
                });
            }
        });

    }

    /**
     * Public; loadIssuePrices calls it on the main thread. Regular results start at position 0, so
     * entry 0 is the top issue, and its label and payment route are stored for the price button.
     */
    public void applyIssuePrices(GetPriceResult mGetPriceResult) {
        if (isAdded()) {
            if (mGetPriceResult.isSpecialIssue()) {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.replacePrices(mGetPriceResult.getPriceArrayList(), mGetPriceResult.getStartPosition(), mGetPriceResult.getEndPosition());
                }
            } else {

                priceText = ((SingleIssuePrice) mGetPriceResult.getPriceArrayList().get(0)).getPrice();
                priceButton.setText(((SingleIssuePrice) mGetPriceResult.getPriceArrayList().get(0)).getPrice());
                isPaymentThroughGoogle = ((SingleIssuePrice) mGetPriceResult.getPriceArrayList().get(0)).isPaymentThroughGoogle();

                if (issuesAdapter != null) {
                    issuesAdapter.updatePrices(mGetPriceResult.getPriceArrayList(), mGetPriceResult.getStartPosition(), mGetPriceResult.getEndPosition());
                }
            }
        }

    }

    /**
     * Fills the top block from the first issue, then starts the next load in the chain. It reads
     * index 0 of both the issue list and the issue price list, so both must be non-empty.
     */
    private void showIssueDetails(final IssueDetailsHolder mIssueDetailsHolder) {

        if (mIssueDetailsHolder != null) {
            forexPrice = mIssueDetailsHolder.getForexPrice();
            issuesLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            if (magazineData != null) {
                RequestOptions options = new RequestOptions().dontAnimate();
                new CdnUrls(context);

               // Both listener methods return false, which lets Glide set the image, or handle the
               // failure, itself.
               requestManager
                       .load(CdnUrls.thumbnailUrl(mIssueDetailsHolder.getIssueList().get(0).getEditionImage()))
                       .apply(options)
                       .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                       })
                        .into(topIssueImageView);

                topIssueDateText.setText(mIssueDetailsHolder.getIssueList().get(0).getEditionName());

                selectedIssue = mIssueDetailsHolder.getIssueList().get(0);
                editionId = mIssueDetailsHolder.getIssueList().get(0).getEditionId();
                editionImage = CdnUrls.thumbnailUrl(mIssueDetailsHolder.getIssueList().get(0).getEditionImage());
                if(listener != null) {
                    // The host receives the user, rates, metadata, cover URL and full issue list
                    // as soon as the top issue is known.
                    listener.onMagazineDataLoaded(userDetails, forexPrice, magazineData, editionImage, issueList, mIssueDetailsHolder.getGoldStatus());
                }
                editionName = mIssueDetailsHolder.getIssueList().get(0).getEditionName();
                editionDescription = mIssueDetailsHolder.getIssueList().get(0).getEditionDescription();
                // The price as listed in the details, read before any store query.
                // updateActionButtons and the cover tap test it for empty or "free".
                editionPrice = ((SingleIssuePrice) mIssueDetailsHolder.getIssuePriceList().get(0)).getPrice();
                // An empty percentage skips the bar, and a non-numeric one is caught. The icon
                // choice below compares against "100" either way.
                try {
                    if (!selectedIssue.getDownloadPercentage().equals("")) {
                        downloadProgress.setProgress(Integer.parseInt(selectedIssue.getDownloadPercentage()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (selectedIssue.getDownloadPercentage().equals("100")) {
                    downloadPercentageLayout.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    downloadCompleteImage.setVisibility(View.VISIBLE);
                    downloadImage.setVisibility(View.GONE);
                } else {
                    downloadCompleteImage.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                }

                if (isTabletScreen()) {

                    // Builds the edition name plus language and country in one string, with spans
                    // split at the name's length. A six-character name gives spans 0 to 6 and 6 to
                    // the end.
                    String editionName = mIssueDetailsHolder.getIssueList().get(0).getEditionName();
                    String lanCountryStr = editionName + " | " + magazineData.getMagLanguage() + "," + magazineData.getMagCountry();
                    SpannableString ss = new SpannableString(lanCountryStr);

                     // Set text color for substring
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, editionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Set text color for the rest of the string
                   ss.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), editionName.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Description in HTML with bold headings and line breaks. The magazine and
                    // issue texts are inserted as they are, so any markup inside them is rendered
                    // too.
                    String tabDesc = "<b>" + getResources().getString(R.string.magdescription) + ":</b>"
                            + "<br/>"+(magazineData.getMag_description())+"<br/>"
                            +"<b>"+getResources().getString(R.string.issuedescription) + ":</b>"+"<br/>" +
                            (mIssueDetailsHolder.getIssueList().get(0).getEditionDescription());
                    magazineDescriptionText.setText(Html.fromHtml(tabDesc));
                    publisherNameText.setText(getActivity().getString(R.string.publishedby) + ": " + magazineData.getPublisherName());
                    topIssueDateText.setText(editionName);
                }

                // Status "1" or "2" marks a gold user, and "3" only records the status. Any other
                // value falls back to the geo flag, which makes the user gold with status "1".
                if (mIssueDetailsHolder.getGoldStatus().equalsIgnoreCase("1") || mIssueDetailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
                    isGoldUser = true;
                    goldStatus = mIssueDetailsHolder.getGoldStatus();
                } else if (mIssueDetailsHolder.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else {
                    if (mIssueDetailsHolder.isGeoBasedGoldUser()) {
                        isGoldUser = true;
                        goldStatus = "1";
                    }
                }

                // For the download icon, guests download directly and others need a real user ID
                // or are sent to login. The download starts first; the engagement event is then
                // sent only when the icon still shows the download drawable, compared by constant
                // state.
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (guestEvrivo.equalsIgnoreCase("1")) {
                            onIssueDownloadClick(editionId,mIssueDetailsHolder);
                            try {
                                if (downloadImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download).getConstantState()) {
                                    HashMap<String, String> trackDownload = new HashMap<String, String>();
                                    trackDownload.put("OS", "Android");
                                    trackDownload.put("Engagement", "MP - Download Click");
                                    trackDownload.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(getActivity(), trackDownload);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            if ((userDetails != null) && (userDetails.getUserID() != null) && (!userDetails.getUserID().isEmpty()) && (!userDetails.getUserID().equalsIgnoreCase("0"))) {
                                onIssueDownloadClick(editionId, mIssueDetailsHolder);
                                try {
                                    if (downloadImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download).getConstantState()) {
                                        HashMap<String, String> trackDownload = new HashMap<String, String>();
                                        trackDownload.put("OS", "Android");
                                        trackDownload.put("Engagement", "MP - Download Click");
                                        trackDownload.put("Page", "Magazine Page");
                                        AppUtils.trackEngagement(getActivity(), trackDownload);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                promptLogin();
                            }
                        }
                    }
                });
                // mag_gold "1" shows the gold icon over the cover and "0" hides it. Any other
                // value leaves it as the layout set it.
                if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                    goldIcon.setVisibility(View.VISIBLE);
                } else if (magazineData.getMag_gold().equalsIgnoreCase("0")) {
                    goldIcon.setVisibility(View.GONE);
                }
                pcat = mIssueDetailsHolder.getMetaData().getPcat();

                // The favourite prompt is shown once, only while the user has no favourites and a
                // user ID other than "0". After that the fav_showcase preference stays true.
                setFavouriteIcon(mIssueDetailsHolder.isFavourite());
                if(!UserPrefs.getInstance(getActivity()).getBoolean("fav_showcase", false) && (database.getFavoritesCount() == 0) && (userDetails.getUserID() != null) && (!userDetails.getUserID().equals("0"))){
                    showFavouriteTooltip();
                }
                // Uses the listed editionPrice, not the store price, to decide whether the issue
                // counts as paid.
                updateActionButtons(mIssueDetailsHolder.getGoldStatus(),mIssueDetailsHolder.getSubscribedIssueListArray(),mIssueDetailsHolder.getSingleIssuePurchasedList(),editionPrice,mIssueDetailsHolder.getExpiryDate());

                // Next load in the chain: articles when available, otherwise special issues,
                // otherwise related magazines. onArticlesLoaded and onIssueDetailsLoaded carry the
                // chain on from there.
                if (magazineData.getIsArticleAvailable().equals("1")) {
                   new MagazineArticlesTask("GetMagazineArticles").start(this, this.magazineId, "0", articlePath, getContext());
                } else if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                    new IssueDetailsLoader(MagazineIssueFragment.this, magazineId,"10",loadState);
                } else {
                    loadRelatedMagazines();
                }
            }
        }
    }

    /**
     * The preference is written right after show(), so the prompt is not offered again even if the
     * user leaves the page while it is open.
     */
    private void showFavouriteTooltip() {

       tapTargetPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(R.id.mobile_favourite_imageview)
                .setPrimaryText(getResources().getString(R.string.fav_show_case_test))
                .setPrimaryTextTypeface(SecondaryFontLoader.loadTypeface(getActivity()))
                .setPrimaryTextSize(R.dimen.sp16)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // On state 2 the prompt is tracked as shown, and later favourite clicks
                        // are tracked as showcase clicks.
                        if (state == 2) {
                            AppUtils.trackFavoriteEngagement(getActivity(), "ShowCase - Fav");
                            favouriteShowcaseShown = true;

                        }
                    }
                })
                 .show();
        UserPrefs.getInstance(getActivity()).setBoolean("fav_showcase", true);

    }

    /**
     * Adds a full-screen dim view to the window's decor view, with a rounded transparent hole over
     * anchoredView. CLEAR mode erases pixels on the view's own layer, which is why the view is
     * given a hardware layer.
     */
    final void showTooltipOverlay(Activity activity, View anchoredView) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

        View overlay = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#B3000000")); // semi-transparent black
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

                // Punch hole
                if (anchoredView != null) {
                    // The hole follows the anchor's position on screen. For example, an anchor at
                    // (900, 140) sized 48 by 48 clears 900 to 948 across and 140 to 188 down, with
                    // 24-pixel corners.
                    int[] location = new int[2];
                    anchoredView.getLocationOnScreen(location);

                    int left = location[0];
                    int top = location[1];
                    int right = left + anchoredView.getWidth();
                    int bottom = top + anchoredView.getHeight();

                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                    RectF bounds = new RectF(left, top, right, bottom);
                    float cornerRadius = 24f;

                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, clearPaint);
                }
            }
        };

        // The tag is how removeTooltipOverlay finds this view again.
        overlay.setTag("tooltipDimOverlay");
        overlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rootView.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Removes only the first view carrying the tag. Calling it when no overlay exists does
     * nothing.
     */
    final void removeTooltipOverlay(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = rootView.findViewWithTag("tooltipDimOverlay");
        if (overlay != null) rootView.removeView(overlay);
    }

    private void promptLogin() {
        if (listener != null){
            listener.openLoginScreen();
        }
    }

    /**
     * Reads the first gold record of type "1" and splits its mids on "_". "1_a_b_0_0" sets
     * hasSubscription true, while "1_a_b_1_0" and "1_a_b_1_1" set it false. "2_a_b_0_0" sets
     * hasGoldSubscription true. A record must have at least five parts for index 4 to be read.
     */
    private void checkGoldLiteStatus() {
        if ((userDetails != null) && (userDetails.getUuID() != null)) {
            if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                ArrayList magGoldList = database.getMagGold(userDetails.getUuID(), "1");
                // No record, or an empty mids string, counts as no subscription.
                if (magGoldList.size() <= 0 || ((GetMagGold) magGoldList.get(0)).getMids().equalsIgnoreCase("")) {
                    hasSubscription = false;
                    return;
                }
                String[] mids = ((GetMagGold) magGoldList.get(0)).getMids().split("_");
                if (mids[0].equalsIgnoreCase("1")) {
                    if (mids[3].equalsIgnoreCase("0") && mids[4].equalsIgnoreCase("0")) {
                        hasSubscription = true;
                    } else if (mids[3].equalsIgnoreCase("1") && mids[4].equalsIgnoreCase("0")) {
                        hasSubscription = false;
                    } else if (mids[3].equalsIgnoreCase("1") && mids[4].equalsIgnoreCase("1")) {
                        hasSubscription = false;
                    }
                } else if (mids[3].equalsIgnoreCase("0") && mids[4].equalsIgnoreCase("0")) {
                    hasGoldSubscription = true;
                }
            } else {
                hasSubscription = false;
            }
        }
    }

    /**
     * Tapping an edition starts a new IssueActivityNew for that magazine ID and finishes the
     * current activity. With no other editions the row is hidden.
     */
    private void setupOtherEditions(final IssueDetailsHolder mIssueDetailsHolder) {
           if(mIssueDetailsHolder.getMetaData().getOtherEditions()!= null && mIssueDetailsHolder.getMetaData().getOtherEditions().size() > 0){
               editionsLayout.setVisibility(View.VISIBLE);
               final EditionListFragment.OnEditionSelectedListener onEditionSelected = new EditionListFragment.OnEditionSelectedListener() {
                @Override
                public void onEditionSelected(String editionId) {
                    Intent i = new Intent(context, IssueActivityNew.class);
                    i.putExtra("magazine_id", editionId);

                    context.startActivity(i);
                    getActivity().finish();
                }
            };
               editionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new list dialog is built for each tap, always under the tag "dialog"; the
                    // lookup below depends on that tag.
                    EditionListFragment editionListFragment = new EditionListFragment(context, mIssueDetailsHolder.getMetaData().getOtherEditions());
                    editionListFragment.show(getChildFragmentManager(), "dialog");
                    editionListFragment.setListener(onEditionSelected);
                }
            });
               // A list of editions that the system restored with the page takes this page's listener again.
               Fragment shownEditions = getChildFragmentManager().findFragmentByTag("dialog");
               if (shownEditions instanceof EditionListFragment) {
                   ((EditionListFragment) shownEditions).setListener(onEditionSelected);
               }

        }
        else{
            editionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which action block shows (read, preview, subscribe, gold lite, offer) and the main
     * layout's weight sum. It can set isGoldUser to true but never back to false. The goldStatus
     * parameter hides the field, hence this.goldStatus.
     */
    private void updateActionButtons (String goldStatus ,ArrayList SubscribedIssueListArray, ArrayList SingleIssuePurchaseList, String editionPrice ,long expiryDate) {
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2")) {
            isGoldUser = true;
            this.goldStatus = goldStatus;
        } else if (goldStatus.equalsIgnoreCase("3")) {
            this.goldStatus = goldStatus;
        }

        // Status "4" always hides the download control. With a stored library ID longer than two
        // characters, it is also hidden for any status other than "1" or "2".
        if(goldStatus.equalsIgnoreCase("4")){
            downloadLayout.setVisibility(View.GONE);
        } else {
            if ((evrivoLibId != null) && (evrivoLibId.length() > 2)) {
                if (!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2")) {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        }

        // Gold statuses "1", "2" and "4", or a subscribed top issue, take this branch. Block
        // visibilities change only when mag_gold is "1", but the weight sum is set to 108 either
        // way.
        if(goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4")|| SubscribedIssueListArray.contains(editionId)){
            // Gold user or subscribed issue
            if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                if(magazineData.getMag_gold().equalsIgnoreCase("0") && !SubscribedIssueListArray.contains(editionId)){
                    readLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.VISIBLE);
                    subscribeLayout.setVisibility(View.VISIBLE);
                } else {
                    readLayout.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.GONE);
                    goldLiteLayout.setVisibility(View.GONE);
                    subscribeLayout.setVisibility(View.GONE);
                }
            }
            mainLayout.setWeightSum(108f);
        } else {
            // Not gold user
            if(!SingleIssuePurchaseList.contains(editionId) && editionPrice != null && !editionPrice.isEmpty() && !editionPrice.equalsIgnoreCase("free")) {
                if (goldStatus.equalsIgnoreCase("3") && magazineData.getMag_gold().equalsIgnoreCase("1")) {
                    readLayout.setVisibility(View.GONE);
                    subscribeLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);
                    goldLiteLayout.setVisibility(View.VISIBLE);
                    mainLayout.setWeightSum(103f);
                } else if(magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")){
                    if(magazineData.getIsSubAvailable().equalsIgnoreCase("0")){
                        mainLayout.setWeightSum(111f);
                        previewLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.GONE);
                        offerLayout.setVisibility(View.VISIBLE);
                        offerText.setText(magazineData.getMag_Notes());
                    }else {
                        mainLayout.setWeightSum(123f);
                        previewLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        offerLayout.setVisibility(View.VISIBLE);
                        offerText.setText(magazineData.getMag_Notes());
                    }

                } else if (magazineData.getIsSubAvailable().equalsIgnoreCase("0")) {
                    previewLayout.setVisibility(View.VISIBLE);
                    subscribeLayout.setVisibility(View.GONE);
                    mainLayout.setWeightSum(103f);
                } else {
                    // A non-zero expiry is in seconds and is multiplied by 1000 for the calendar,
                    // so 1700000000 becomes 1700000000000 ms. It turns the button into renew and
                    // shows the date as dd-MM-yyyy in the offer row.
                    if (expiryDate != 0) {
                        subscribeButton.setText(context.getResources().getString(R.string.renew_now));
                        offerLayout.setVisibility(View.VISIBLE);

                        Calendar expCal = Calendar.getInstance(Locale.ENGLISH);
                        expCal.setTimeInMillis(expiryDate * 1000);
                        String expiryDateStr = DateFormat.format("dd-MM-yyyy", expCal).toString();
                        String subscribeStrLeft ="<font color='#C9CACA'>"+ context.getResources().getString(R.string.subscribtion_expiry)+"</font>";
                        String subscribeStrRight = " "+expiryDateStr;

                        String subscribeExpiryStr = subscribeStrLeft + "<font color='#C0392B'>"+subscribeStrRight+"</font>";

                        offerText.setText(Html.fromHtml(subscribeExpiryStr));

                    } else {
                        // Only trial values "7" and "30" change the label. Other non-empty values
                        // keep the current text.
                        if (!(magazineData.getFreeTrialAvailable() == null || magazineData.getFreeTrialAvailable().equals(""))) {
                            if (magazineData.getFreeTrialAvailable().equals("7")) {
                                subscribeButton.setText(context.getResources().getString(R.string.try_frer_for_7_days_now));
                            } else if (magazineData.getFreeTrialAvailable().equals("30")) {
                                subscribeButton.setText(context.getResources().getString(R.string.try_free_30_days_now));
                            }

                        }
                    }
                    previewLayout.setVisibility(View.VISIBLE);
                    subscribeLayout.setVisibility(View.VISIBLE);
                    readLayout.setVisibility(View.GONE);
                    mainLayout.setWeightSum(115f);
                }
            } else {
                // Bought, free or price-less issue: read is shown, and subscribe is added when
                // isSubAvailable is "1". Magazine notes raise the weight sum in both cases.
                goldLiteLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                if(magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")){
                    if(magazineData.getIsSubAvailable().equalsIgnoreCase("1")){
                        readLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(128f);
                    } else {
                        readLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(116f);
                    }
                }else {
                    if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")) {
                        readLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(120f);
                    } else {
                        readLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(105f);
                    }
                }
            }
        }
    }

    /**
     * Public. Reopens the database if needed, reloads the user and calls toggleFavourite, which
     * sends a favourite update for a signed-in user and otherwise opens the login screen again.
     */
    public void refreshOnResume() {
        if (isAdded()) {
            if (database == null) {
                database = new MagazineDatabase(getActivity());

            }

            if(!database.getDatabase().isOpen()) {
                database.openDatabase();
            }
            isLoggedOutFavouriteAttempt = false;
            userDetails = database.getUserDetails();
            toggleFavourite();
        }
    }

    /**
     * Sends the magazine, user token, name and ANDROID_ID to FavoriteToggleTask. The answer
     * arrives in onToggled, which hides the progress shown here.
     */
    private void toggleFavourite() {

        if (isAdded()) {
            if ((userDetails != null) && (userDetails.getUserID() != null) && (!userDetails.getUserID().isEmpty()) && (!userDetails.getUserID().equalsIgnoreCase("0"))) {
                if (listener != null) {
                    listener.displayProgress();
                }
                if (favouriteShowcaseShown) {
                    AppUtils.trackFavoriteEngagement(getActivity(), "ShowCase - Favorite Clicked");
                } else {
                    HashMap<String, String> trackAFav = new HashMap<String, String>();
                    trackAFav.put("OS", "Android");
                    trackAFav.put("Landing Page", "Favorite");
                    trackAFav.put("Engagement", "MP - Favorite Click");
                    trackAFav.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), trackAFav);
                }
                String selectedUserToken = UserPrefs.getInstance(getContext()).getUserTokenFrom(getContext());
                String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                FavoriteToggleTask evrorexFavouritesTask = new FavoriteToggleTask("UpdateUserFavourite");
                evrorexFavouritesTask.executeFromFragment(this, magazineId, selectedUserToken, magazineName, deviceId);

            } else {
                if (listener != null) {
                    isLoggedOutFavouriteAttempt = true;
                    listener.openLoginScreen();
                }
            }
        }
    }

    /**
     * The icon shows only the state given to it. The stored favourite state comes from the
     * details, a purchase notice or a toggle answer.
     */
    private void setFavouriteIcon(boolean isFavourite) {
        if (isFavourite) {
            favouriteImageView.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteImageView.setImageResource(R.drawable.favourite);
        }
    }

    /**
     * Dates are passed as LocalDate.toString text, in yyyy-MM-dd form, with the magazine ID.
     */
    private void openDateRangePicker(LocalDate startDate, LocalDate endDate){
        Intent intent = new Intent(requireContext(), ComposeMainActivity.class);
        intent.putExtra("DATE_PICKER", true);
        intent.putExtra("startDate", startDate.toString());
        intent.putExtra("endDate", endDate.toString());
        intent.putExtra("magazineId",magazineId);
        startActivity(intent);
    }

    /**
     * Any screen_type other than "1" counts as a tablet, including "2" and "3", which
     * adjustLayoutSizes sizes differently.
     */
    private boolean isTabletScreen() {

        boolean isTablet=false;

        if(!getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {

            isTablet = true;
        }

        return isTablet;
    }


    /**
     * Categories are loaded next even when no related magazines came back.
     */
    @Override
    public void onRelatedMagazinesLoaded ( ArrayList magazines){
        if (isAdded()) {
            if ((magazines != null) && (magazines.size() > 0)) {
                otherMagazineLayout.setVisibility(View.VISIBLE);
                String pcat = "";
                if ((magazineData != null) && (magazineData.getPcat() != null)) {
                    pcat = magazineData.getPcat();
                }
                RelatedMagazinesAdapter2 otherMagazineAdapter = new RelatedMagazinesAdapter2(magazines, getActivity(), pcat);
                otherMagazinesRecyclerView.setAdapter(otherMagazineAdapter);
            }
            loadPurchasedIssues();
        }
    }

    /**
     * Opens its own database instance for the category task. The result arrives in
     * onSectionCategories.
     */
    private void loadPurchasedIssues () {
        MagazineDatabase mdb = new MagazineDatabase(getActivity());
        mdb.openDatabase();

        new PopularCategoriesTask(this, mdb, context).execute();
    }

    /**
     * Public entry for a purchase change pushed by the host. It refreshes the buttons with expiry
     * 0, so no renew label appears, updates the favourite icon and both adapters, then sends the
     * data to the host again. Stored magazine data is used when none has loaded yet.
     */
    public void onPurchaseNotified (PurchaseNotifyModel  purchaseNotifyModel) {
        if (isAdded()) {
            userDetails = purchaseNotifyModel.getUserDetails();
            if (magazineData == null) {
                ArrayList magazineDataTemp = database.getMagazineData(magazineId);
                if ((magazineDataTemp != null) && (magazineDataTemp.size() > 0)) {
                    magazineData = (GetMagazineData) magazineDataTemp.get(0);
                }
            }
            updateActionButtons(purchaseNotifyModel.getGoldStatus(), purchaseNotifyModel.getSubscribedIssueList(), purchaseNotifyModel.getSingleIssuePurchase(),editionPrice,0);
            setFavouriteIcon(purchaseNotifyModel.isFavourite());
            if (issuesAdapter != null) {
                issuesAdapter.setPurchaseInfo(purchaseNotifyModel);
            }
            if (specialIssueAdapter != null) {
                specialIssueAdapter.updatePurchases(purchaseNotifyModel);
            }
            if(listener != null) {
                listener.onMagazineDataLoaded(userDetails, forexPrice, magazineData, editionImage, issueList, issueDetailsHolder.getGoldStatus());
            }
        }
    }

    /**
     * Writes home_favourite_refresh to preferences and shows the state the task returned.
     */
    @Override
    public void onToggled(boolean isToggled) {
        if (isAdded()) {
            if(listener != null) {
                listener.hideProgress();
            }
            UserPrefs.getInstance(getActivity()).setBoolean("home_favourite_refresh",true);
            setFavouriteIcon(isToggled);
        }
    }


    /**
     * For the top issue only the icon returns to the download drawable. For another edition the
     * downloading IDs are read again from the database, pushed to the adapters, and the changed
     * row is redrawn.
     */
    public void onIssueDownloadedUpdate(String mid, String iid, boolean specialIssue) {
        if (iid.equals(editionId)) {
            downloadImage.setImageResource(R.drawable.download);
        } else {
            relatedMagazines.clear();
            relatedMagazines = database.getDownloadingEditionIds(mid, "1");
            if (specialIssue && issuesAdapter != null) {
                issuesAdapter.setDownloadingIds(relatedMagazines);
            }
            if (!specialIssue && specialIssueAdapter != null) {
                specialIssueAdapter.setActiveDownloads(relatedMagazines);
            }

            if (!specialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(relatedMagazines);
                    issuesAdapter.notifyEditionChanged(iid);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.setActiveDownloads(relatedMagazines);
                    specialIssueAdapter.notifyEditionChanged(iid);
                }
            }
        }
    }

    /**
     * Progress arrives in the "download" extra, or in "process_progress" when that is absent.
     * Either value is parsed as a whole percentage and shown as the downloading label followed by,
     * for example, 45%. Other editions are forwarded with the raw intent to the matching adapter.
     */
    public void onDownloadProgressIntent(Intent s, String mid, String iid, boolean isSpecialIssue) {
        if (iid.equals(editionId)) {
            downloadPercentageLayout.setVisibility(View.VISIBLE);

            if (s.getStringExtra("download") != null) {
                selectedIssue.setDownnloadPercentage(s.getStringExtra("download"));
                downloadProgress.setProgress(Integer.parseInt(s.getStringExtra("download")));
                downloadImage.setImageResource(R.drawable.pause);
                downloadPercentageText.setText(getResources().getString(R.string.downloading) + " " + s.getStringExtra("download") + "%");
            } else {
                selectedIssue.setDownnloadPercentage(s.getStringExtra("process_progress"));
                downloadProgress.setProgress(Integer.parseInt(s.getStringExtra("process_progress")));
                downloadPercentageText.setText(getResources().getString(R.string.downloading) + " " + s.getStringExtra("process_progress") + "%");
                downloadImage.setImageResource(R.drawable.pause);
            }
        } else {
            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.updateDownloadProgress(s, iid);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.updateDownloadProgress(s, iid);
                }
            }
        }
    }

    /**
     * The top issue is set to "100" so onResume keeps showing the completed icon. For other
     * editions, the matching adapter marks the row complete and receives the refreshed downloading
     * IDs.
     */
    public void onIssueDownloadComplete(String mid, String iid, boolean isSpecialIssue) {
        if (mid.equals(editionId)) {
            downloadPercentageLayout.setVisibility(View.GONE);
            selectedIssue.setDownnloadPercentage("100");
            downloadProgress.setVisibility(View.GONE);
            downloadCompleteImage.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
        } else {
            relatedMagazines.clear();
            relatedMagazines = database.getDownloadingEditionIds(iid, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.markEditionDownloaded(mid);
                    issuesAdapter.setDownloadingIds(relatedMagazines);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.markDownloadComplete(mid);
                    specialIssueAdapter.setActiveDownloads(relatedMagazines);
                }
            }
        }
    }

    /**
     * The top issue shows the waiting text with the pause icon. For other editions, the matching
     * adapter's row is refreshed.
     */
    public void onIssueDownloadPaused(String mid, String iid, boolean isSpecialIssue) {
        if (mid.equals(editionId)) {

            downloadPercentageLayout.setVisibility(View.VISIBLE);
            downloadPercentageText.setText(getResources().getString(R.string.waitingtodownload));
            downloadImage.setImageResource(R.drawable.pause);
        } else {
            relatedMagazines.clear();
            relatedMagazines = database.getDownloadingEditionIds(iid, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(relatedMagazines);
                    issuesAdapter.notifyEditionChanged(mid);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.setActiveDownloads(relatedMagazines);
                    specialIssueAdapter.notifyEditionChanged(mid);
                }
            }
        }
    }

    /**
     * Sends the magazine ID, a device type of "android" or "androidtab" taken from screen_type,
     * and an empty third value to AdCampaignTask. It runs on every details load.
     */
    private void loadMagazineStats() {
        if (getActivity() != null) {

            String deviceType;
            if (getResources().getString(R.string.screen_type).equals("1")) {
                deviceType = "android";
            } else {
                deviceType = "androidtab";
            }

            String[] datax = {magazineId, deviceType, ""};
            new AdCampaignTask(this.context).execute(datax);
        }
    }

    /**
     * Keeps the article path returned with the list so it is saved with the page state. The chain
     * then moves on to special issues or related magazines whether or not any articles came back.
     */
    @Override
    public void onArticlesLoaded(GetDetailedArticles getDetailedArticles, final String articlePath) {
        if (isAdded()) {
            if ((getDetailedArticles != null) && (getDetailedArticles.getmArticlesList() != null) && (getDetailedArticles.getmArticlesList().size() > 0)) {
                this.articlePath = articlePath;
                articlesLayout.setVisibility(View.VISIBLE);
                ArticlesAdapter2 mArticlesAdapter = new ArticlesAdapter2(getContext(), getDetailedArticles.getmArticlesList());
                articlesRecyclerView.setAdapter(mArticlesAdapter);
                mArticlesAdapter.setListener(new ArticlesAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(int articlePosition, ArrayList mCustomArticlesList) {
                        if(listener != null) {
                            listener.onArticleSelected(articlePosition, mCustomArticlesList);
                        }
                    }
                });
            }

            if(magazineData.getIsSpecialIssueAvailable().equals("1")) {
                new IssueDetailsLoader(MagazineIssueFragment.this, magazineId,"10",loadState);
            }else{
                loadRelatedMagazines();
            }
        }

    }



    /**
     * Task errors go to the host with their message. This page does not change its own views.
     */
    @Override
    public void onError(String errorMessage) {
        if(listener!= null){
            listener.onLoadFailed(errorMessage);
        }
    }

    /**
     * Tablets only. The cover is sized as a 3:4 card: a quarter of the screen height for
     * screen_type "2" or "3", a third otherwise. With integer division, height 2000 and type "2"
     * give 500 by (500/4)*3 = 375; any other type gives 666 by 498. The gold icon gets the same
     * size.
     */
    public void adjustLayoutSizes() {
        DisplayMetrics mDisplayMetrics

                = getResources().getDisplayMetrics();

        if (isTabletScreen()) {
            int cardLayoutWidth = 0;
            int cardLayoutHeight = 0;

            if (getActivity().getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {

                screenWidth = mDisplayMetrics.widthPixels;
                screenHeight = mDisplayMetrics.heightPixels;

                if (getActivity().getResources().getString(R.string.screen_type).equals("2") || getActivity().getResources().getString(R.string.screen_type).equals("3")) {
                    cardLayoutHeight = screenHeight / 4;
                    cardLayoutWidth = ((screenHeight / 4) / 4) * 3;
                } else {

                    cardLayoutHeight = screenHeight / 3;
                    cardLayoutWidth = ((screenHeight / 3) / 4) * 3;
                }

                topIssueImageView.setLayoutParams(new FrameLayout.LayoutParams(cardLayoutWidth, cardLayoutHeight));
                goldIcon.setLayoutParams(new FrameLayout.LayoutParams(cardLayoutWidth, cardLayoutHeight));


            }
            else {

                // In landscape the width and height values are swapped, so the card is sized from
                // the longer side in both orientations.
                screenHeight = mDisplayMetrics.widthPixels;
                screenWidth = mDisplayMetrics.heightPixels;

                if (getActivity().getResources().getString(R.string.screen_type).equals("2") || getActivity().getResources().getString(R.string.screen_type).equals("3")) {
                    cardLayoutHeight = screenHeight / 4;
                    cardLayoutWidth = ((screenHeight / 4) / 4) * 3;
                } else {
                    cardLayoutHeight = screenHeight / 3;
                    cardLayoutWidth = ((screenHeight / 3) / 4) * 3;
                }

                topIssueImageView.setLayoutParams(new FrameLayout.LayoutParams(cardLayoutWidth, cardLayoutHeight));
                goldIcon.setLayoutParams(new FrameLayout.LayoutParams(cardLayoutWidth, cardLayoutHeight));
            }
        }
    }

    /**
     * All reader opens go through the host with the magazine name, so magazineData must already be
     * loaded.
     */
    private void openReader(String editionId, String hasToShowSubscription, Boolean issueIntent) {
        if (listener != null) {
            listener.onIssueSelected(magazineData.getMag_Name(), editionId, hasToShowSubscription, issueIntent);
        }
    }

    /**
     * Starts the PDF reader in bookmark mode at the given page, then finishes the current
     * activity.
     */
    public void openBookmarkedPage(String iid, String pageNo, String hasToShowSubscription) {

        Intent mIntent = createPdfIntent(magazineName, magazineId, iid, hasToShowSubscription);
        mIntent.putExtra("user_selected", "bookmark");
        mIntent.putExtra("page", pageNo);
        mIntent.putExtra("isIssueScreen", true);
        startActivityForResult(mIntent, pdfRequestCode);
        getActivity().finish();
    }


    /**
     * "0" maps to hasToShowSubscription true and any other value to false, so the empty string
     * from openBookmarkedPage gives false. CLEAR_TOP removes activities above an existing reader
     * in the task.
     */
    private Intent createPdfIntent(String magazineName1, String magazineId1, String editionId1, String hasToShowSubscription1) {

        Intent mIntent = new Intent(context, PDFActivity.class);
        mIntent.putExtra("magazineName", magazineName1);
        mIntent.putExtra("magazineId", magazineId1);
        // Concatenating with "" turns a null ID into the text "null" instead of a null extra.
        mIntent.putExtra("editionId", "" + editionId1);
        if (hasToShowSubscription1.equalsIgnoreCase("0")) {
            mIntent.putExtra("hasToShowSubscription", true);
        } else {
            mIntent.putExtra("hasToShowSubscription", false);
        }
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return mIntent;
    }

    /**
     * A missing preference defaults to "0", which counts as not new.
     */
    private boolean isNewUser() {
       return UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Public reload. It sets stage "2" so onDetailsLoaded notifies the existing issues adapter,
     * runs the details task again with execute, and refreshes the downloading IDs.
     */
    public void reloadArticles() {
        loadState = "2";
        ensureBillingClient();
        new MagIssueDisplayTask(this).execute(new String[]{magazineId, "11", loadState});
        relatedMagazines.clear();

        relatedMagazines = database.getDownloadingEditionIds(magazineId, "1");
    }


    /**
     * Skipped when the page is detached. The result comes back in onRelatedMagazinesLoaded.
     */
    private void loadRelatedMagazines() {
        if (isAdded()) {
            RelatedMagazinesTask mRelatedMagazinesTask = new RelatedMagazinesTask("GetRelatedMagazinesTask");
            mRelatedMagazinesTask.attach(this, getActivity());
            mRelatedMagazinesTask.execute(new String[]{magazineId});

        }
    }

    /**
     * Searches only the regular issue list, comparing IDs without regard to case, and stops at the
     * first match. An ID not in that list leads to no action. The status rule is the same as for
     * the list rows.
     */
    public void    onIssueDownloadClick(String iid, IssueDetailsHolder mIssueDetailsHolder){
        if(guestEvrivo.equalsIgnoreCase("1")) {
            boolean foundEdition = false;
            Issues selectedIssue = null;
            int i = 0;
            while (i < mIssueDetailsHolder.getIssueList().size() && !foundEdition) {
                if (mIssueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(iid)) {
                    foundEdition = true;
                    selectedIssue = mIssueDetailsHolder.getIssueList().get(i);
                }
                i++;
            }

            if (selectedIssue != null) {
                startIssueAction(selectedIssue,"5", userDetails.getUserID());
            }
        }
        else {
            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                AppUtils.showLoginForPurchase(getActivity());
            } else {
                boolean foundEdition = false;
                Issues selectedIssue = null;
                int i = 0;
                while (i < mIssueDetailsHolder.getIssueList().size() && !foundEdition) {
                    if (mIssueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(iid)) {
                        foundEdition = true;
                        selectedIssue = mIssueDetailsHolder.getIssueList().get(i);
                    }
                    i++;
                }

                if (selectedIssue != null) {
                    if (isGoldUser) {
                        if (goldStatus.equalsIgnoreCase("1")) {
                            startIssueAction(selectedIssue,"1", userDetails.getUserID());
                        } else if (goldStatus.equalsIgnoreCase("2")) {
                            startIssueAction(selectedIssue,"2", userDetails.getUserID());
                        }
                    } else {
                        if (mIssueDetailsHolder.getSubscribedIssueListArray().contains(selectedIssue.getEditionId())) {
                            startIssueAction(selectedIssue,"3", userDetails.getUserID());
                        } else if (mIssueDetailsHolder.getSingleIssuePurchasedList().contains(selectedIssue.getEditionId())) {
                            startIssueAction(selectedIssue,"4", userDetails.getUserID());
                        } else {
                            startIssueAction(selectedIssue,"5", userDetails.getUserID());
                        }
                    }
                }
            }
        }
    }

    /**
     * Stamps the issue with this magazine's ID and tells the host. An issue whose isSpecialIssue
     * is "1" passes true as the fourth argument.
     */
    private void startIssueAction(Issues issue, String status, String userId) {
        if (listener != null) {
            issue.setMid(magazineId);
        }
        if (issue.getIsSpecialIssue() != null && issue.getIsSpecialIssue().equalsIgnoreCase("1")) {
            listener.onIssueTapped(issue, status, userId, true, true);
            return;
        }
        listener.onIssueTapped(issue, status, userId, false, true);
    }

    /**
     * A purchase needs a real user ID, otherwise the login screen opens. The host receives the
     * arguments in the order price, issue, payment route.
     */
    private void handleIssueClick(Issues i, String p, boolean m) {
        if ((userDetails != null) && (userDetails.getUserID() != null) && (!userDetails.getUserID().isEmpty()) && (!userDetails.getUserID().equalsIgnoreCase("0"))) {
            if (listener != null) {
                listener.onSinglePurchaseSelected(p, i, m);
            }
        } else {
            if (listener != null) {
                listener.openLoginScreen();
            }
        }
    }

    /**
     * Saves the same four values onCreate reads back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_ARTICLE_PATH, articlePath);

        outState.putString(ARG_MAGAZINE_ID, this.magazineId);
        outState.putString("arg_sharing_id", sharingId);
        outState.putString("arg_sharing_pgno", sharingPageNo);
    }

    /**
     * Starts the loading chain each time the view is created, passing the current stage. The
     * downloading IDs are read before any result arrives so the adapters can use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new MagIssueDisplayTask(this).executeOnExecutor(new String[]{magazineId, "11", loadState});
        relatedMagazines.clear();
        relatedMagazines = database.getDownloadingEditionIds(magazineId, "1");
    }


    /**
     * Reapplies the download icons from selectedIssue, which survives while the view is rebuilt.
     * Before the first load it is null and nothing changes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (selectedIssue != null) {
            if (selectedIssue.getDownloadPercentage().equals("100")) {
                downloadPercentageLayout.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadCompleteImage.setVisibility(View.VISIBLE);
                downloadImage.setVisibility(View.GONE);
            } else {
                downloadCompleteImage.setVisibility(View.GONE);
                downloadImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
