/*
 * Runs the magazine screen. It works out which magazine to show from extras, stored id mappings or
 * a deep link, and hosts the detail, issue-list, special-issue, story-list and
 * MagazineIssuesFragment screens in one container. It routes live and replayed download broadcasts
 * to whichever fragment sits there. Google Play purchases run in order: InitPlaceOrderTask creates
 * a server order, onInitPlaceOrder passes it to startGooglePurchase, which needs the product in
 * skuDetailsMap, and the billing outcome arrives in onPurchaseComplete or onPurchasesReceived
 * before PurchaseSyncTask reports it. Fields such as userDetails, magazineData, duration, sku,
 * pendingResponse and purchaseInProgress carry state between these asynchronous callbacks.
 */
package com.talvarex.evrorex;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.talvarex.evrorex.fragment.ArticleListFragment;
import com.talvarex.evrorex.fragment.GoldPriceVodafoneFragment;
import com.talvarex.evrorex.fragment.IssueListFragment;
import com.talvarex.evrorex.fragment.MagazineDetailFragment;
import com.talvarex.evrorex.fragment.MagazineIssueFragment;
import com.talvarex.evrorex.fragment.MagazineIssuesFragment;
import com.talvarex.evrorex.fragment.SpecialIssueListFragment;
import com.talvarex.evrorex.fragment.SubscriptionOffersFragment;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.models.DHShareModel;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.Format;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetMagazineSeiSample;
import com.talvarex.evrorex.models.GoldLiteResult;
import com.talvarex.evrorex.models.IsIssuePurchased;
import com.talvarex.evrorex.models.IssueSharingProperty;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.task.AddMagazineToGoldLiteTask;
import com.talvarex.evrorex.task.CheckSyncTask;
import com.talvarex.evrorex.task.GetIssueDetailsTask;
import com.talvarex.evrorex.task.GetUserPurchasesTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.task.IsIssuePurchasedTask;
import com.talvarex.evrorex.task.PriceIdentifierResolver;
import com.talvarex.evrorex.task.ShareImageTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.ShareBroadcastReceiver;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.views.AdjustSizeScroll;
import com.talvarex.evrorex.views.GoldLiteDialog;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.workmanager.DownloadScheduler;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.PurchaseCallback;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import callback.HostCallback;
import app.crypto.StringUtils;
import app.database.MagazineDatabase;
import download.DownloadTask;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;
import app.evrorex.client.AppShareHelper;

import java.util.Objects;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for many tasks, fragments and dialogs at once, so most public methods are
 * callbacks entered from other components. They share the fields below instead of passing state,
 * and many begin with an isFinishing check because results can arrive after the screen has started
 * closing.
 */
public class IssueActivityNew extends AppCompatActivity implements GetUserPurchasesTask.PurchasesListener, SyncTask.SyncCompletedListener, SubscriptionOffersFragment.SubscriptionPlanListener, GuestLoginTask.GuestLoginListener, ShareImageTask.ShareImageListener, GoldPriceVodafoneFragment.VodafoneOfferListener, GoldLiteDialog.GoldLiteListener, AddMagazineToGoldLiteTask.AddToGoldLiteListener, HostCallback, SkuDetailsCallback,
        PurchaseCallback, InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback, GoogleSearchDataExtraction.SearchDataListener, CheckSyncTask.CheckSyncListener {

    /**
     * Preference key under which "GoogleInApp" is stored each time startSinglePurchase or
     * startSubscriptionPurchase begins a Google order.
     */
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * Result code 150. onActivityResult sets shouldRefresh when it sees it. It also rewrites most
     * other result codes to this value while the "purchase" preference is 1.
     */
    private final int resultPaymentOk = 150;
    /**
     * Request code for FortumoPaymentActivity, paired with resultFortumoOk (311). Only that pair
     * dismisses the gold and payment dialogs and starts a full account sync in onActivityResult.
     */
    private final int requestFortumoGold = 310;
    private final int resultFortumoOk = 311;
    /**
     * Starts from the "magazine_name" extra. It is overwritten from magazineData in
     * sendMagazineAnalytics and by onMagazineNameChanged, and it feeds share text, login extras,
     * PDF extras and analytics.
     */
    String magazineName = "";
    private String editionName = "";
    /**
     * position and issueId are filled from the guest-login bundle in onGuestLoginSuccess, and
     * onCheckSyncCompleted later reopens that issue with them.
     */
    private String position = "";
    private String issueId = "";
    private String pageNumberValue = "";
    private LinearLayout parentLayout;
    private TextView failureTextView;
    /**
     * Set from the "magazine_id" extra, then possibly replaced by the Newspaper_Preference
     * mapping, a share deep link path or onMagazineIdFound. Requests, fragments and purchases in
     * this screen are keyed on the final value.
     */
    String magazineId;
    /**
     * A non-empty value adds the isLib extras to PDF intents and is passed to the list fragments
     * and to the server purchase check. onCreate decides its precedence.
     */
    private String libraryId = "";
    private String guestEvrivo;
    private ProgressBar progressBar;
    /**
     * Its currency codes are the fallback currency of an order request when no "sku_currency"
     * preference is stored, so it must be set before a purchase starts.
     */
    private ForexPrice forexPrice;
    private String imageUrl;
    /**
     * Set by onMagazineDataLoaded. Until then onIssueSelected and openLoginScreen do nothing,
     * while the result-77 and purchase-verified paths read it directly.
     */
    private GetMagazineData magazineData;
    /**
     * Replaced as a whole by onMagazineDataLoaded, by guest login and by each
     * AppUtils.clearUserSession call after a billing failure, so a reference taken earlier can go
     * stale.
     */
    private UserDetails userDetails;
    /**
     * Purchase length code: "0" for a single issue, and "6", "5", "4" or "2" for subscriptions as
     * mapped in startSubscriptionPurchase. Reports read 6 as one year, 5 as six months, 4 as three
     * months and any other non-zero value as one month.
     */
    private String duration = "0";
    private final int paymentTypeSingle = 1;
    private final int paymentTypeSubscription = 2;
    private String editionId = "";
    /**
     * paymentDialog and goldDialog are dismissed and cleared when the requestFortumoGold result
     * comes back with resultFortumoOk.
     */
    private SubscriptionOffersFragment paymentDialog;
    private GoldPriceVodafoneFragment goldDialog;
    /**
     * Last fragment given to replaceFragment. onPurchasesLoaded dispatches to it, while download
     * routing asks the fragment manager instead. popBackStack does not update this field, so the
     * two lookups can disagree.
     */
    private Fragment currentFragment;
    private MagazineDetailFragment issueMobileFragment;
    boolean isGold;
    /**
     * Edition name of the current purchase, set from the single-issue product or from a result-65
     * "edition_name" extra. onPurchaseVerified uses it to decide isGold and the success dialog
     * title.
     */
    private String editionName2;
    /**
     * issueId2 and pageNumber come from extras or a deep link and are passed to
     * MagazineDetailFragment.newInstance. Empty strings mean none were given.
     */
    private String issueId2 = "";
    private String pageNumber = "";
    /**
     * Product id recorded in purchase events. For single issues it can come from
     * PriceIdentifierResolver, while the order request and the skuDetailsMap lookup use the
     * edition price identifier.
     */
    private String sku;
    /**
     * Magazine description copied from magazineData, which buildAppIndexAction puts on the indexed
     * Thing.
     */
    private String description;
    /**
     * Set after a request-250 result or a 150 result. When billing becomes ready, the callback in
     * initBilling reloads the current fragment if this is true.
     */
    private boolean shouldRefresh = false;
    /**
     * Set by markFinishing through refreshIssues. When the screen closes with an empty back stack
     * and is not the task root, it selects result 420 instead of 421.
     */
    private boolean finishWithResult = false;
    /**
     * onMagazineDataLoaded calls sendMagazineAnalytics only while this is true. That method clears
     * it, so later reloads of the magazine data do not resend the view events.
     */
    private boolean needsInfoLoad = true;
    /**
     * Built in onCreate as non-cancellable, so neither back nor a touch outside closes it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Opened in onCreate before initBilling, which reads the payment flag from it. It is also the
     * source of cached purchases, download urls, forex rates and sample keys.
     */
    MagazineDatabase database;
    /**
     * Created together in registerDownloadReceiver. onResume registers the receiver again and
     * onPause unregisters it only when both exist, so the two must stay null or non-null together.
     */
    private IntentFilter receiverFilter = null;
    private IssueActivityReceiver receiver = null;
    /**
     * purchaseInProgress blocks a second order while one is open and is cleared by outcome
     * callbacks such as onPurchasesReceived and onPurchaseVerified. purchaseCancelable decides in
     * reportPurchaseError whether the error dialog receives the billing result.
     */
    private boolean purchaseInProgress = false, purchaseCancelable = true;
    private BillingLifecycle billingHelper;
    /**
     * Maps a product id to its ProductDetails. onSkuDetailsLoaded replaces the whole map, and
     * startGooglePurchase gives up quietly when the sku of the order is not a key in it.
     */
    private Map skuDetailsMap = new HashMap();
    ComposeView toolbarView;
    /**
     * Read from the package info in onCreate and copied into each device record sent with orders
     * and transaction reports.
     */
    private String appVersionName = "";
    private int appVersionCode = 0;
    private final int paymentTypeGold = 3;
    /**
     * Issue list from onMagazineDataLoaded. onResume refreshes its download percentages and
     * replays them as broadcasts, and buildPdfIntent uses it for the selected issue and for the
     * subscription dialog rule.
     */
    private ArrayList downloadingIssues = new ArrayList();
    /**
     * Set to true when the server reports an issue as purchased in checkIssuePurchased.
     */
    private boolean isIssuePurchased = false;
    private String campaignSource = "";
    /**
     * Deep link data from the launching intent, or null. onMagazineIdFound reads its last path
     * segment.
     */
    private Uri intentUri;
    /**
     * Order request and server response of the last launched billing flow, stored in
     * startGooglePurchase just before the flow starts. retryPayment reuses them, and the failure
     * and completion paths read the server order id from pendingResponse.
     */
    private InitPlaceOrderRequest pendingRequest;
    private InitPlaceOrderResponseNew pendingResponse;
    /**
     * Holds each completed Google purchase under its order id, from onPurchaseComplete until
     * onPurchaseVerified deletes it.
     */
    private HawkUtil storage;
    private boolean paymentInProgress;
    /**
     * Arguments returned by guest login, read back to resume the issue check or the subscription
     * purchase.
     */
    private Bundle savedBundle;
    /**
     * apiClient and shareUrl are set by sendMagazineAnalytics for app indexing. onStop ends the
     * indexing action only while the client is connected.
     */
    private GoogleApiClient apiClient;
    private String shareUrl;

    public IssueActivityNew() {
    }

    /**
     * Re-queues an issue whose edition is already listed as downloading, using the download url
     * the database stored for it. An empty url means nothing to resume, and nothing is queued. The
     * task id joins the edition and magazine ids: edition "501" and magazine "12" give
     * "501,12,1,1". Unlike enqueueIssueDownload, it passes no storage path, secret or page count.
     */
    private void enqueueDownload(String editionId, String mid, boolean isSpecial) {
        String downloadUrl = database.getDownloadUrl(mid, "1", editionId);
        if (!downloadUrl.equals("")) {
            DownloadTask task = new DownloadTask(
                    downloadUrl,
                    null,
                    null,
                    null,
                    null,
                    editionId + "," + mid + ",1,1",
                    editionId,
                    true,
                    isSpecial,
                    null,
                    null,
                    null,
                    121,
                    4
            );

            DownloadScheduler.INSTANCE.startDownload(this, task);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the magazine description dialog. bodyText serves as the title, and the intro text is
     * included only when that title is non-empty. The header label and description are added only
     * when the description is non-empty. With title "X", intro "Hi", header "About" and
     * description "Text", the body renders "Hi", two breaks, bold "About", two breaks, then
     * "Text".
     */
    private void showIssueDescription(final String bodyText, String introText, String headerLabel, String description, final String publisherName, final String publisherUrl) {
        final Dialog descriptionDialog = new Dialog(this);
        descriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        descriptionDialog.setCanceledOnTouchOutside(true);
        descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        descriptionDialog.setContentView(R.layout.issue_description);

        // Caps the scroll area at three quarters of the screen height, so on a screen 2000 pixels
        // tall the description scrolls once it passes 1500.
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        AdjustSizeScroll scrollView = (AdjustSizeScroll) descriptionDialog.findViewById(R.id.mag_description_scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setMaxHeight((int) (deviceHeight * 0.75));
        TextView descriptionTextView = (TextView) descriptionDialog.findViewById(R.id.mag_description_value);
        TextView titleTextView = (TextView) descriptionDialog.findViewById(R.id.txtMagazineName);
        TextView publisherNameTextView = (TextView) descriptionDialog.findViewById(R.id.txt_publisher_name);
        ImageView closeButton = (ImageView) descriptionDialog.findViewById(R.id.imgClose);

        // The publisher row depends only on publisherUrl. Without a url it is hidden even when a
        // name exists, so the click listener below fires only when a url is present.
        if ((publisherUrl == null) || publisherUrl.equals("")) {
            publisherNameTextView.setVisibility(View.GONE);
        } else {
            publisherNameTextView.setText(publisherName);
            publisherNameTextView.setVisibility(View.VISIBLE);
        }

        // Opens the category page of the publisher, with publisherUrl as the slug, under request
        // 250, so onActivityResult sets shouldRefresh on return.
        publisherNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Engagement", "MP - Publisher Name");
                eventMap.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getApplicationContext(), eventMap);
                Intent intent = new Intent(IssueActivityNew.this, MagazineCategoryDetailActivity.class);
                intent.putExtra("position", "0");
                intent.putExtra("publisher_name", publisherName);
                intent.putExtra("slug", publisherUrl);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 250);
            }
        });
        titleTextView.setText("" + bodyText);
        scrollView.scrollTo(0, 0);
        String introPrefix = "";

        if (!bodyText.equalsIgnoreCase("")) {
            introPrefix = introText + "<br /> <br />";
        }

        if (!(description != null) || description.equalsIgnoreCase("")) {
            descriptionTextView.setText(Html.fromHtml(introPrefix));
        } else {
            descriptionTextView.setText(Html.fromHtml(introPrefix + "<b>" + headerLabel + "</b> <br /> <br />" + description));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionDialog.dismiss();
            }
        });

        descriptionDialog.show();
    }

    /**
     * Hides the fragment container and shows the message in its place. Load failures and the age
     * block both use it.
     */
    private void showFailure(String message) {
        parentLayout.setVisibility(View.GONE);
        failureTextView.setVisibility(View.VISIBLE);
        failureTextView.setText(message);
    }

    /**
     * The snackbar stays until its OK action is tapped. The message is wrapped in white font
     * markup and parsed as HTML, so any markup inside the message is interpreted as well.
     */
    private void showSnackbar(String message) {
        String colored = "<font color=\"#ffffff\">" + message + "</font>";
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.issue_activity_new_parent), Html.fromHtml(colored), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Must run before displayFragmentProgress or closeFragmentProgress, which both use
     * progressBar.
     */
    private void bindViews() {
        toolbarView = findViewById(R.id.issue_new_activity_toolbar);
        progressBar = findViewById(R.id.issue_new_activity_progress);
        ImageView imageView = findViewById(R.id.back);
        parentLayout = findViewById(R.id.issue_new_activity_parent);
        failureTextView = findViewById(R.id.issue_new_activity_failure_text_view);
    }

    private void trackEvent(String purchaseType, String productName, String paymentMode) {
        new FlurryTracker(this).logGoogleInapp("IssueActivityNew", purchaseType, productName, paymentMode);
    }

    /**
     * Wraps the event in its own Flurry session start and end, recording the purchase category
     * against the current magazineName.
     */
    private void trackFlurryEvent(String purchaseType) {
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logSourceCategory(magazineName, purchaseType);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Marks a payment as started and logs it. startSinglePurchase and startSubscriptionPurchase
     * call it only once they find purchaseInProgress set.
     */
    private void startPaymentTracking() {
        paymentInProgress = true;
        new FlurryTracker(this).logPurchasingItem("IssueActivityNew");
    }

    /**
     * Logs a purchase success. Callers pass a label with the user id appended, not a bare id.
     */
    private void trackBraintreeEvent(String userId) {
        new FlurryTracker(this).logPurchaseSuccess("IssueActivityNew", userId);
    }

    /**
     * Shows the progress bar and fetches the edition's details in the background. The result goes
     * to an IssueLoadCallback that carries the special, subscribe, source and category values
     * forward.
     */
    private void downloadIssue(String editionId, boolean isSpecial, String category, String source, boolean shouldSubscribe) {
        displayFragmentProgress();

        GetIssueDetailsTask task = new GetIssueDetailsTask("GetMagCurrentIssueTask");
        task.start(editionId, new IssueLoadCallback(this, isSpecial, shouldSubscribe, source, category));
    }

    /**
     * Builds the PDF reader intent. It first decides whether the reader should show its
     * subscription dialog, then sends a card-click event for the chosen issue. position indexes
     * issues and must parse as an integer inside the list whenever issues is non-empty. The
     * billing connection is closed before returning, and onResume reopens it through initBilling
     * only when downloadingIssues is empty.
     */
    private Intent buildPdfIntent(String magazineName, String magazineId, String editionId, String position, String primaryCategory, ArrayList<Issues> issues, Boolean isSpecialIssue) {
        Intent pdfIntent = new Intent(this, PDFActivity.class);
        // Checks the cached subscriptions twice, first the extras list and then the items list,
        // each filtered by this edition and magazine.
        final MagazineDatabase.ListHolder cachedPurchases = database.getSubscriptions(null);
        Purchases goldPurchase = (Purchases) cachedPurchases.extras.stream()
                .filter(new PurchaseKeyPredicate(editionId, magazineId))
                .findFirst()
                .orElse(null);
        Purchases standardPurchase = (Purchases) cachedPurchases.items.stream()
                .filter(new PurchaseFilterPredicate(editionId, magazineId))
                .findFirst()
                .orElse(null);

        // The dialog flag is set only when the user owns neither kind of cached purchase and lacks
        // active gold access. The primary category must also be "154", and the chosen edition must
        // be the first one in issues.
        if (goldPurchase == null
                && standardPurchase == null
                && !issues.isEmpty()
                && !database.hasActiveGoldAccess(userDetails.getUuID(), "1")
                && primaryCategory.equals("154")
                && Objects.equals(editionId, issues.get(0).getEditionId())
                && issues.stream().filter(new IssueMatchPredicate(editionId)).toList().toArray().length > 0) {
            pdfIntent.putExtra("showDialog", true);
            UtilsKt.setEnabled(true);
        }

        // The reported position is empty for the first issue and the position string otherwise, so
        // position "3" on a list whose first edition differs reports "3". Special issues report
        // "Special Issues" as their category instead of the carousel section.
        if (!issues.isEmpty()) {
            Issues selectedIssue = issues.get(Integer.parseInt(position));
            String category = selectedIssue.getCarouselSection();
            String categoryName = isSpecialIssue ? "Special Issues" : category;
            String itemPosition = Objects.equals(selectedIssue.getEditionId(), issues.get(0).getEditionId())
                    ? ""
                    : position;

            UtilsKt.sendDataItemEvent(this,
                    UserPrefs.getInstance(this).getEventSection(),
                    new AnalyticsModel(magazineId,
                            selectedIssue.getEditionName(),
                            selectedIssue.getEditionId(),
                            magazineData.getLangCode(),
                            "issues",
                            "",
                            "0",
                            itemPosition,
                            categoryName,
                            UtilsKt.getCurrentSection(),
                            null,
                            null, null, null, null, null
                    ),
                    userDetails,
                    "card_click",
                    true,
                    "mdp",
                    UserPrefs.getInstance(this).getEventSection().replaceFirst("^mg_", "")
            );
        }

        pdfIntent.putExtra("magazineName", magazineName);
        pdfIntent.putExtra("magazineId", magazineId);
        pdfIntent.putExtra("editionId", "" + editionId);
        // Only position "0" asks the reader to show subscription options.
        pdfIntent.putExtra("hasToShowSubscription", position.equalsIgnoreCase("0"));

        // Library extras are added only for a non-empty libraryId, so a blank id opens the reader
        // without them.
        if (libraryId != null && !libraryId.isEmpty()) {
            pdfIntent.putExtra("isLib", true);
            pdfIntent.putExtra("libraryId", libraryId);
        }

        pdfIntent.putExtra("fromSRZ", getIntent().getBooleanExtra("fromSRZ", false));
        pdfIntent.setAction(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (billingHelper != null) {
            billingHelper.closeConnection();
        }

        return pdfIntent;
    }

    /**
     * Asks the billing client for the details of one product, with this activity as the
     * SkuDetailsCallback. startSinglePurchase calls it before placing the server order, because
     * startGooglePurchase later needs that product in skuDetailsMap.
     */
    private void requestPurchaseStatus(String sku) {
        List<String> productIds = new ArrayList<>();
        productIds.add(sku);

        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        fetcher.querySingleSkuDetails(billingHelper.getClient(), sku, this);
    }

    /**
     * Runs a full account sync followed by a gold sync. userDetails must be non-null here.
     */
    private void refreshUserAccount() {
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(
                this,
                null,
                null,
                userDetails.getUserID(),
                userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this),
                null
        );
        syncTask.startGoldSync();
    }

    /**
     * Runs a reload sync, skipped when there is no user or user id, so callers can use it after
     * any result without checking first.
     */
    private void syncIfUserKnown() {
        if (userDetails != null && userDetails.getUserID() != null) {
            SyncTask syncTask = new SyncTask();
            syncTask.startSync(
                    this,
                    null,
                    null,
                    userDetails.getUserID(),
                    userDetails.getUuID(),
                    UserPrefs.getInstance(this).getUserTokenFrom(this),
                    null
            );
            syncTask.startReloadSync();
        }
    }

    /**
     * Runs a purchase sync after a single-issue result for request 120. Like the other sync
     * helpers, it needs userDetails set.
     */
    private void syncUserSingle() {
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(
                this,
                null,
                null,
                userDetails.getUserID(),
                userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this),
                null
        );
        syncTask.startPurchaseSync(true);
    }

    /**
     * Runs a subscription sync after a subscription result for request 120.
     */
    private void syncUserSubscription() {
        SyncTask userSyncTask = new SyncTask();
        userSyncTask.startSync(
                this,
                null,
                null,
                userDetails.getUserID(),
                userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this),
                null
        );
        userSyncTask.startSubscriptionSync(true);
    }

    /**
     * Sends a card-click event for the chosen story, then routes it. position is both the list
     * index and the reported item position. Request 250 lets onActivityResult set shouldRefresh
     * and, when home_fragment_refresh is set, restart this screen.
     */
    private void openArticle(ArrayList articles, int position) {
        if (!isFinishing()) {
            Articles selectedArticle = (Articles) articles.get(position);
            UtilsKt.sendDataItemEvent(
                    IssueActivityNew.this,
                    UserPrefs.getInstance(this).getEventSection(),
                    new AnalyticsModel(
                            magazineId,
                            selectedArticle.getMagname(),
                            selectedArticle.getIssueid(),
                            selectedArticle.getLangCode(),
                            "issues",
                            selectedArticle.getAgerate(),
                            "0",
                            String.valueOf(position), "Recent Stories", UtilsKt.getCurrentSection(), null, null, null, null, null, null
                    ), userDetails, "card_click", true, "mdp",
                    UserPrefs.getInstance(this).getEventSection().replaceFirst("^mg_", ""));
            // Evrivo guests open the article directly. New users ("isNewUser" is "1") are sent
            // to login instead. Everyone else opens it normally.
            String guestEvrivo = UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "0");
            if (guestEvrivo.equalsIgnoreCase("1")) {
                Intent intent = new Intent(this, ArticleActivity.class);
                intent.putExtra("articlemodel", articles);
                intent.putExtra("position", position);
                intent.putExtra("from", "articles");
                intent.putExtra("isFrom", "Trending Stories");
                startActivityForResult(intent, 250);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                return;
            }
            String isNewUser = UserPrefs.getInstance(this).getStringWithDefault("isNewUser", "0");
            if (isNewUser.equals("1")) {
                openLoginScreen();
                return;
            }
            Intent intent = new Intent(this, ArticleActivity.class);
            intent.putExtra("articlemodel", articles);
            intent.putExtra("position", position);
            intent.putExtra("from", "articles");
            intent.putExtra("isFrom", "Trending Stories");
            startActivityForResult(intent, 250);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Replays one download state into the fragment currently in the container. The
     * "zero_pdf_position" extra is split on commas, so "501,12" gives edition "501" and magazine
     * "12". A missing extra, or a value without a second part, throws inside the try and is
     * logged, leaving an id empty, so the method returns without routing. IssueActivityReceiver
     * repeats this logic for live broadcasts, so a change must be made in both places.
     */
    private void dispatchDownloadBroadcast(Intent intent) {
        if (intent == null || !intent.getAction().equals("com.talvarex.evrorex")) {
            return;
        }
        int type = intent.getIntExtra("type", -1);
        String editionId = "", magId = "";
        boolean isSpecialIssue = false;
        try {
            String positionData = intent.getStringExtra("zero_pdf_position");
            if (!positionData.equalsIgnoreCase("")) {
                String[] editionData = positionData.split(",");
                editionId = editionData[0];
                magId = positionData.split(",")[1];
            }
            isSpecialIssue = intent.getBooleanExtra("is_special_issue", false);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (editionId.isEmpty() || magId.isEmpty()) {
            return;
        }
        // Type 0 routes to progress, 1 to completion, 4 to a pause and 6 to a queued download. Any
        // other type, including the default -1, does nothing. Only the fragment currently in the
        // container hears about it.
        switch (type) {
            case 0:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                if (fragment != null) {
                    if (fragment instanceof MagazineDetailFragment) {
                        ((MagazineDetailFragment) fragment).onDownloadProgress(intent, magId, editionId, isSpecialIssue);
                    } else if (fragment instanceof MagazineIssueFragment) {
                        ((MagazineIssueFragment) fragment).onDownloadProgressIntent(intent, magId, editionId, isSpecialIssue);
                    } else if (fragment instanceof IssueListFragment) {
                        ((IssueListFragment) fragment).forwardIntent(intent, magId, editionId);
                    } else if (fragment instanceof SpecialIssueListFragment) {
                        ((SpecialIssueListFragment) fragment).forwardPurchaseIntent(intent, magId, editionId);
                    }
                }
                break;

            case 1:
                fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                if (fragment != null) {
                    if (fragment instanceof MagazineDetailFragment) {
                        ((MagazineDetailFragment) fragment).onDownloadComplete(editionId, magId, isSpecialIssue);
                    } else if (fragment instanceof MagazineIssueFragment) {
                        ((MagazineIssueFragment) fragment).onIssueDownloadComplete(editionId, magId, isSpecialIssue);
                    } else if (fragment instanceof IssueListFragment) {
                        ((IssueListFragment) fragment).showSearchResults(editionId, magId);
                    } else if (fragment instanceof SpecialIssueListFragment) {
                        ((SpecialIssueListFragment) fragment).replaceIssuesForLibrary(editionId, magId);
                    }
                }
                break;

            case 4:
                fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                if (fragment != null) {
                    // The pause callbacks take the magazine id before the edition id, which is
                    // the reverse of the completion and queued callbacks.
                    if (fragment instanceof MagazineDetailFragment) {
                        ((MagazineDetailFragment) fragment).updateDownloadedIssue(magId, editionId, isSpecialIssue);
                    } else if (fragment instanceof MagazineIssueFragment) {
                        ((MagazineIssueFragment) fragment).onIssueDownloadedUpdate(magId, editionId, isSpecialIssue);
                    } else if (fragment instanceof IssueListFragment) {
                        ((IssueListFragment) fragment).showFilteredIssues(magId, editionId);
                    } else if (fragment instanceof SpecialIssueListFragment) {
                        ((SpecialIssueListFragment) fragment).replaceIssuesForEdition(magId, editionId);
                    }
                }
                break;

            case 6:
                fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                if (fragment != null) {
                    if (fragment instanceof MagazineDetailFragment) {
                        ((MagazineDetailFragment) fragment).onDownloadStateChange(editionId, magId, isSpecialIssue);
                    } else if (fragment instanceof MagazineIssueFragment) {
                        ((MagazineIssueFragment) fragment).onIssueDownloadPaused(editionId, magId, isSpecialIssue);
                    } else if (fragment instanceof IssueListFragment) {
                        ((IssueListFragment) fragment).showSortedIssues(editionId, magId);
                    } else if (fragment instanceof SpecialIssueListFragment) {
                        ((SpecialIssueListFragment) fragment).replaceIssuesForSlug(editionId, magId);
                    }
                }
                break;

        }
    }

    /**
     * Receives live download broadcasts for the action "com.talvarex.evrorex". As an inner class
     * it uses the outer activity's fragment manager, so it routes to whatever fragment this screen
     * currently shows.
     */
    class IssueActivityReceiver extends DownloadReceiver {

        /**
         * Same parsing and routing as dispatchDownloadBroadcast: only types 0, 1, 4 and 6 are
         * handled, pause calls take the magazine id first, and nothing is routed when either id is
         * empty.
         */
        private void dispatchDownloadIntent(Intent intent) {
            if (intent == null || !intent.getAction().equals("com.talvarex.evrorex")) {
                return;
            }
            int type = intent.getIntExtra("type", -1);
            String editionId = "", magId = "";
            boolean isSpecialIssue = false;
            try {
                String positionData = intent.getStringExtra("zero_pdf_position");
                if (!positionData.equalsIgnoreCase("")) {
                    String[] editionData = positionData.split(",");
                    editionId = editionData[0];
                    magId = positionData.split(",")[1];
                }
                isSpecialIssue = intent.getBooleanExtra("is_special_issue", false);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            if (editionId.isEmpty() || magId.isEmpty()) {
                return;
            }
            switch (type) {
                case 0:
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                    if (fragment != null) {
                        if (fragment instanceof MagazineDetailFragment) {
                            ((MagazineDetailFragment) fragment).onDownloadProgress(intent, magId, editionId, isSpecialIssue);
                        } else if (fragment instanceof MagazineIssueFragment) {
                            ((MagazineIssueFragment) fragment).onDownloadProgressIntent(intent, magId, editionId, isSpecialIssue);
                        } else if (fragment instanceof IssueListFragment) {
                            ((IssueListFragment) fragment).forwardIntent(intent, magId, editionId);
                        } else if (fragment instanceof SpecialIssueListFragment) {
                            ((SpecialIssueListFragment) fragment).forwardPurchaseIntent(intent, magId, editionId);
                        }
                    }
                    break;

                case 1:
                    fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                    if (fragment != null) {
                        if (fragment instanceof MagazineDetailFragment) {
                            ((MagazineDetailFragment) fragment).onDownloadComplete(editionId, magId, isSpecialIssue);
                        } else if (fragment instanceof MagazineIssueFragment) {
                            ((MagazineIssueFragment) fragment).onIssueDownloadComplete(editionId, magId, isSpecialIssue);
                        } else if (fragment instanceof IssueListFragment) {
                            ((IssueListFragment) fragment).showSearchResults(editionId, magId);
                        } else if (fragment instanceof SpecialIssueListFragment) {
                            ((SpecialIssueListFragment) fragment).replaceIssuesForLibrary(editionId, magId);
                        }
                    }
                    break;

                case 4:
                    fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                    if (fragment != null) {
                        if (fragment instanceof MagazineDetailFragment) {
                            ((MagazineDetailFragment) fragment).updateDownloadedIssue(magId, editionId, isSpecialIssue);
                        } else if (fragment instanceof MagazineIssueFragment) {
                            ((MagazineIssueFragment) fragment).onIssueDownloadedUpdate(magId, editionId, isSpecialIssue);
                        } else if (fragment instanceof IssueListFragment) {
                            ((IssueListFragment) fragment).showFilteredIssues(magId, editionId);
                        } else if (fragment instanceof SpecialIssueListFragment) {
                            ((SpecialIssueListFragment) fragment).replaceIssuesForEdition(magId, editionId);
                        }
                    }
                    break;

                case 6:
                    fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                    if (fragment != null) {
                        if (fragment instanceof MagazineDetailFragment) {
                            ((MagazineDetailFragment) fragment).onDownloadStateChange(editionId, magId, isSpecialIssue);
                        } else if (fragment instanceof MagazineIssueFragment) {
                            ((MagazineIssueFragment) fragment).onIssueDownloadPaused(editionId, magId, isSpecialIssue);
                        } else if (fragment instanceof IssueListFragment) {
                            ((IssueListFragment) fragment).showSortedIssues(editionId, magId);
                        } else if (fragment instanceof SpecialIssueListFragment) {
                            ((SpecialIssueListFragment) fragment).replaceIssuesForSlug(editionId, magId);
                        }
                    }
                    break;

            }
        }

        /**
         * The parent receiver handles the broadcast first, and routing to the fragments follows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            dispatchDownloadIntent(intent);
        }
    }

    /**
     * Lets fragments close the billing connection.
     */
    public void releaseBilling() {
        if (billingHelper != null) billingHelper.closeConnection();
    }

    /**
     * Reuses one BillingLifecycle instance and returns early when its client already exists and is
     * ready. Otherwise it initializes with the flag from UtilsKt.getPayuFlag, read from the
     * database, which is why onCreate opens the database first. The ready callback runs on the UI
     * thread and reloads the current fragment only when an earlier result set shouldRefresh.
     * Exceptions are printed and swallowed, which can leave billingHelper not ready.
     */
    private void initBilling() {
        try {
            if (billingHelper == null) {
                billingHelper = new BillingLifecycle(this).getInstance();
            }
            if (billingHelper.getClient() != null && billingHelper.isReady()) {
                return;
            }
            billingHelper.initialize(new BillingCallback() {
                @Override
                public void onAlternateBilling() {
                    System.out.println("Alternate Billing");
                }

                @Override
                public void onBillingReady() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shouldRefresh) {
                                refreshFragmentAfterPurchase();
                            }
                        }
                    });
                }
            }, this, (UtilsKt.getPayuFlag(database) == 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the package manager knows the package. A NameNotFoundException means it is
     * not installed.
     */
    private boolean isPackageInstalled(String pkg) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A null, empty or "0" user id counts as logged out. Most events then report "Guest" or "0"
     * instead of an id.
     */
    private boolean isLoggedIn() {
        return userDetails != null
                && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    private void shareViaFacebook(String imageUrl, String title, String link) {
        ShareDialog dialog = new ShareDialog(this);
        dialog.show(
                // The served Facebook SDK's link share takes its title, description and image
                // from the linked page.
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .build()
        );
    }

    /**
     * Shares the link as text with the screenshot attached. The chooser reports the chosen target
     * to ShareBroadcastReceiver through the PendingIntent from createShareSender. Any failure,
     * including a chooser that cannot start, is printed and ignored, and no share event is logged.
     */
    private void shareGeneric(String url, Uri screenshotUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name)
            );
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            startActivity(Intent.createChooser(shareIntent, "Share image", createShareSender().getIntentSender()));
            FlurryAgent.onStartSession(getApplicationContext());
            new FlurryTracker(getApplicationContext()).logShare("MagazineSharing ", "Other");
            FlurryAgent.onEndSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, because task callbacks can arrive
     * after that. On devices whose Build.BRAND equals the checked string, the change is posted to
     * the UI thread. Elsewhere the view is changed on the calling thread.
     */
    final void closeFragmentProgress() {
        if (isFinishing() || isDestroyed()) return;
        if (Build.BRAND.equals("HUAWEI")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shares through the first resolved activity whose class name contains the word checked below,
     * pinning the chooser to that component. It starts from the application context, so
     * FLAG_ACTIVITY_NEW_TASK is required. When the package is installed but no activity name
     * matches, nothing starts and nothing is logged. When the package is not installed, a snackbar
     * says so.
     */
    private void shareToTwitter(String url, Uri screenshotUri) {
        if (isPackageInstalled("com.twitter.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.name.contains("twitter")) {
                    ActivityInfo activityInfo = info.activityInfo;
                    ComponentName cn = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    getApplicationContext().startActivity(
                            Intent.createChooser(intent, "Share with", createShareSender().getIntentSender())
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    );
                    FlurryAgent.onStartSession(getApplicationContext());
                    String flurryMessage = "twitter";
                    new FlurryTracker(getApplicationContext()).logShare("MagazineSharing", flurryMessage);
                    FlurryAgent.onEndSession(getApplicationContext());
                    break;
                }
            }
        } else {
            String errorMessage = getResources().getString(R.string.twiiter_not_found);
            showSnackbar(errorMessage);
        }
    }

    /**
     * Skips the view change once the activity is finishing or destroyed.
     */
    private void displayFragmentProgress() {
        if (isFinishing() || isDestroyed()) return;
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Targets the package directly and attaches the screenshot. When the package is missing, or
     * starting the chooser throws, a snackbar explains instead.
     */
    private void shareToWhatsapp(String link, Uri screenshotUri) {
        if (isPackageInstalled("com.whatsapp")) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                shareIntent.setType("image/*");
                startActivity(
                        Intent.createChooser(shareIntent, "Share image", createShareSender().getIntentSender())
                );
                FlurryAgent.onStartSession(getApplicationContext());
                String appName = "whatsapp";
                new FlurryTracker(getApplicationContext()).logShare("MagazineSharing ", appName);
                FlurryAgent.onEndSession(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = getResources().getString(R.string.some_thing_went_wrong);
                showSnackbar(errorMessage);
            }
        } else {
            String appName = getResources().getString(R.string.whatsapp_not_found);
            showSnackbar(appName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("@@@vback", "yes");
        finishActivity();
    }

    private void finishActivity() {
        // When the back stack count is above zero, popBackStack() is called and the activity stays open. Otherwise the
        // screen closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            displayFragmentProgress();
            getSupportFragmentManager().popBackStack();
        } else {
            if (billingHelper != null) billingHelper.closeConnection();
            // At the task root the splash screen is started first, so leaving this screen does not
            // end the task. Otherwise the caller receives 420 when markFinishing ran, and 421 in
            // all other cases.
            if (isTaskRoot()) {
                startActivity(
                        new Intent(this, SplashActivity.class)
                );
            } else if (finishWithResult) {
                setResult(420, new Intent());
            } else {
                setResult(421);
            }
            // If the transition finish fails, a plain finish closes the screen.
            try {
                supportFinishAfterTransition();
            } catch (Exception e) {
                finish();
            }
        }
    }

    /**
     * The toolbar home button uses the same close logic as back, and the super call still runs
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the magazine-view events in three separate try blocks, so a failure in the server log
     * does not stop the tracker events or app indexing. Logged-out users report user id "0". The
     * timestamp is whole seconds, so 12345678 ms gives "12345". A non-numeric age rating throws in
     * Integer.valueOf, which skips both tracker calls of the second block.
     */
    private void sendMagazineAnalytics(UserDetails userDetails, GetMagazineData magazineData) {
        String userId = "0";
        if (isLoggedIn()) {
            userId = userDetails.getUserID();
        }
        String screenType = "Tablet";
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            screenType = "Mobile";
        }
        String countryCode = userDetails.getCountry_Code();
        try {
            AppShareHelper helper = new AppShareHelper(this);
            helper.logMagazineView(magazineId, userId, screenType, "Android", "" + (System.currentTimeMillis() / 1000), countryCode, "0", "0");
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        try {
            HashMap<String, Object> mixPanelData = new HashMap<>();
            mixPanelData.put("MagazineID", magazineId);
            mixPanelData.put("Magazine Name", magazineName);
            mixPanelData.put("OS", "Android");
            mixPanelData.put("Magazine Language", magazineData.getMagLanguage());
            if ((magazineData.getPcat() == null) || magazineData.getPcat().equals("")) {
                mixPanelData.put("Primary Category", "0");
            } else {
                mixPanelData.put("Primary Category", magazineData.getPcat());
            }
            if ((magazineData.getScat() == null) || magazineData.getScat().equals("")) {
                mixPanelData.put("Secondary Category", "0");
            } else {
                mixPanelData.put("Secondary Category", magazineData.getScat());
            }
            if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                mixPanelData.put("Is Gold", 1);
            } else {
                mixPanelData.put("Is Gold", 0);
            }
            mixPanelData.put("Age Rating", Integer.valueOf(magazineData.getAge_rate()));
            AppUtils.trackMagazineViewed(this, mixPanelData);
            new FlurryTracker(this).logMagazine(magazineName, magazineId);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        // shareUrl and description must be set before buildAppIndexAction runs, because it reads
        // them along with magazineName. The url is the site base plus magUrl, or "share/mag/" plus
        // the id when magUrl is empty. needsInfoLoad is cleared even when magazineData is null.
        try {
            if (magazineData != null) {
                apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
                shareUrl = "https://www.evrorex.com/";
                if ((magazineData.getMagUrl() != null) && !magazineData.getMagUrl().isEmpty()) {
                    shareUrl += magazineData.getMagUrl();
                } else {
                    shareUrl += "share/mag/" + magazineId;
                }
                description = magazineData.getMag_description();
                magazineName = magazineData.getMag_Name();
                apiClient.connect();
                AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
            }
            needsInfoLoad = false;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * add is true only for the first detail fragment. That fragment is added without an animation
     * or a back stack entry, so back from it closes the screen. Other fragments replace it with a
     * fade and a back stack entry named "null", which finishActivity pops.
     */
    private void replaceFragment(Fragment fragment, String tag, boolean add) {
        if (isFinishing()) return;
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (add) {
            transaction.add(R.id.issue_new_activity_parent, fragment, tag);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.issue_new_activity_parent, fragment, tag);
            transaction.addToBackStack("null");
        }
        transaction.commit();
    }

    /**
     * Hides the progress bar and shows the load failure in place of the content.
     */
    @Override
    public void onLoadFailed(String errorMessage) {
        if (isFinishing()) return;
        closeFragmentProgress();
        showFailure(errorMessage);
    }

    /**
     * Creates the detail fragment from the current magazineId, issueId2, pageNumber and the
     * fromSRZ extra, so all of them must be final before this is called.
     */
    private void showIssueFragment() {
        issueMobileFragment = MagazineDetailFragment.newInstance(magazineId, issueId2,
                pageNumber, getIntent().getBooleanExtra("fromSRZ", false));
        replaceFragment(issueMobileFragment, "IssueMobileFragmentNew", true);
    }

    /**
     * Returns true when either the issue id or the magazine id matches, not only when both do.
     * Objects.equals treats two nulls as equal, so a purchase without an issue id matches a null
     * issueId.
     */
    public static boolean matchesExtraPurchase(String issueId, String magazineId, Purchases purchases) {
        return Objects.equals(purchases.getIssueId(), issueId) || Objects.equals(purchases.getMagId(), magazineId);
    }

    /**
     * Applies the same either-id test as matchesExtraPurchase.
     */
    public static boolean matchesItemPurchase(String issueId, String magazineId, Purchases purchases) {
        return Objects.equals(purchases.getIssueId(), issueId) || Objects.equals(purchases.getMagId(), magazineId);
    }

    /**
     * Null-safe comparison of an issue's edition id with the given one.
     */
    public static boolean matchesEdition(String editionId, Issues issues) {
        return Objects.equals(issues.getEditionId(), editionId);
    }

    /**
     * Handles results from the login, PDF reader, subscription, payment, article and publisher
     * screens. While the "purchase" preference is 1, any result except 77, 65, 66 and 421 is first
     * rewritten to 150 and the preference cleared. That 150 then sets shouldRefresh, unless the
     * request code is 55, whose branch ignores it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (UserPrefs.getInstance(IssueActivityNew.this).getIntWithDefault("purchase", 0) == 1
                && resultCode != 77
                && resultCode != 65
                && resultCode != 66
                && resultCode != 421) {
            UserPrefs.getInstance(IssueActivityNew.this).putInt("purchase", 0);
            resultCode = 150;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Result 111 flags the home screen for refresh and reloads purchases. It also lets the
        // current fragment reload when that fragment was waiting on a login or a logged-out
        // favourite attempt.
        if (resultCode == 111) {
            UserPrefs.getInstance(IssueActivityNew.this).setBoolean("home_fragment_refresh", true);
            refreshIssues(null);
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
            if (fragment != null) {
                if (fragment instanceof MagazineDetailFragment) {
                    MagazineDetailFragment issueFragment = (MagazineDetailFragment) fragment;
                    if (issueFragment.loginPrompted) {
                        issueFragment.reloadUserData();
                    }
                } else if (fragment instanceof MagazineIssueFragment) {
                    MagazineIssueFragment issueFragment = (MagazineIssueFragment) fragment;
                    if (issueFragment.isLoggedOutFavouriteAttempt) {
                        issueFragment.refreshOnResume();
                    }
                }
            }
        } else if (resultCode == 77) {
            int readCount = UserPrefs.getInstance(IssueActivityNew.this).getIntWithDefault("magz_read_count", 1);
            Intent intent = buildPdfIntent(magazineName, magazineId, issueId, pageNumberValue, magazineData.getPcat(), downloadingIssues, false);
            startActivityForResult(intent, 250);
            String uniqueIds = UserPrefs.getInstance(IssueActivityNew.this).getStringWithDefault("magz_read_list", "");
            JsonObject readObj;
            if (!uniqueIds.isEmpty()) {
                Gson gson = new Gson();
                readObj = gson.fromJson(uniqueIds, JsonObject.class);
                if (!readObj.has(issueId)) {
                    UserPrefs.getInstance(IssueActivityNew.this).putInt("magz_read_count", readCount + 1);
                    readObj.addProperty(issueId, readCount + 1);
                }
            } else {
                readObj = new JsonObject();
                readObj.addProperty(issueId, readCount);
            }
            UserPrefs.getInstance(IssueActivityNew.this).putStringValue("magz_read_list", readObj.toString());
        } else {
            // Results from the subscription screen. Result 65 can also carry the chosen edition
            // name, and both results show progress and run a reload sync.
            if (requestCode == 55) {
                if (resultCode == 65) {
                    if (data != null && data.hasExtra("edition_name")) {
                        editionName2 = data.getStringExtra("edition_name");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayProgress();
                        }
                    });
                    syncIfUserKnown();
                } else if (resultCode == 66) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayProgress();
                        }
                    });
                    syncIfUserKnown();
                }
            } else if (requestCode == 120 && resultCode == 101) {
                Bundle rb = data.getExtras();
                String subscription = rb.getString("`subscription`");
                if (subscription != null && subscription.equals("0")) {
                    trackBraintreeEvent("Braintree: " + userDetails.getUserID());
                    trackEvent(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    displayFragmentProgress();
                    syncUserSingle();
                } else if (subscription.equals("1")) {
                    trackBraintreeEvent("Braintree: " + userDetails.getUserID());
                    trackEvent(getResources().getString(R.string.subscription_), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    displayFragmentProgress();
                    syncUserSubscription();
                } else {
                    trackBraintreeEvent("Braintree: " + userDetails.getUserID());
                    displayFragmentProgress();
                    refreshUserAccount();
                }
            } else if (requestCode == requestFortumoGold && resultCode == resultFortumoOk) {
                if ((goldDialog != null) && goldDialog.isVisible()) {
                    goldDialog.dismiss();
                    goldDialog = null;
                }
                if ((paymentDialog != null) && paymentDialog.isVisible()) {
                    paymentDialog.dismissIfAdded();
                    paymentDialog = null;
                }
                displayFragmentProgress();
                refreshUserAccount();
            } else if (requestCode == 120 && resultCode == 102) {
                userDetails = AppUtils.clearUserSession(this);
                closeFragmentProgress();
            } else if (requestCode == 250 || resultCode == resultPaymentOk) {
                shouldRefresh = true;
            }
        }
        // After any request-250 result, a pending home refresh restarts this screen with its
        // original intent.
        if (requestCode == 250 && UserPrefs.getInstance(this).getBoolean("home_fragment_refresh", false)) {
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Reopens the issue saved from the guest-login bundle once the sync check ends, whatever the
     * response. issueId is passed in as the edition id.
     */
    @Override
    public void onCheckSyncCompleted(CheckSyncResponse response, String message) {
        onIssueSelected(magazineName, issueId, position, false);
    }

    /**
     * New users go to login. Others get the gold-lite dialog when a network transport is active,
     * and a connectivity snackbar otherwise.
     */
    @Override
    public void onUserNotReady(UserDetails userDetails) {
        if (isFinishing()) return;
        if (UserPrefs.getInstance(IssueActivityNew.this).getStringPref("isNewUser").equals("1")) {
            openLoginScreen();
        } else {
            if (AppUtils.hasActiveTransport(IssueActivityNew.this)) {
                GoldLiteDialog dialog = new GoldLiteDialog(IssueActivityNew.this, magazineId, magazineName);
                dialog.show();
            } else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }

    /**
     * Only a status of "True", ignoring case, continues to the Google billing flow. Any other
     * status returns without further action.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            startGooglePurchase(request, response);
        }
    }

    /**
     * Stores what the detail fragment loaded and tags crash reports with the country and, for
     * logged-in users, the user id. userDetails must be non-null. The view analytics run only on
     * the first load in this activity.
     */
    @Override
    public void onMagazineDataLoaded(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData magazineData, String imageUrl, ArrayList issues, String campaignSource) {
        this.userDetails = userDetails;
        this.forexPrice = forexPrice;
        this.imageUrl = imageUrl;
        this.magazineData = magazineData;
        downloadingIssues = issues;
        this.campaignSource = campaignSource;
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("CountryCode", userDetails.getCountry_Code());
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            try {
                FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
        if (needsInfoLoad) {
            sendMagazineAnalytics(userDetails, magazineData);
        }
    }

    /**
     * Opens the PDF reader for the chosen issue once magazineData exists. Before that, the tap is
     * ignored.
     */
    @Override
    public void onIssueSelected(String name, String editionId, String position, Boolean isSpecialIssue) {
        if (magazineData != null) {
            Intent intent = buildPdfIntent(name, magazineId, editionId, position, magazineData.getPcat(), downloadingIssues, isSpecialIssue);
            startActivityForResult(intent, 250);
            return;
        }
    }

    /**
     * Shows progress and swaps in the full issue list, which back can pop.
     */
    @Override
    public void onIssueFragmentRequested() {
        displayFragmentProgress();
        IssueListFragment fragment = IssueListFragment.newInstance(magazineId, libraryId, getIntent().getBooleanExtra("fromSRZ", false));
        replaceFragment(fragment, "IssueFragmentNew", false);
    }

    /**
     * Builds the view action from the current magazineName, description and shareUrl. onStop ends
     * indexing with an action built again from the same fields.
     */
    public Action buildAppIndexAction() {
        Thing thing = new Thing.Builder()
                .setName(magazineName)
                .setDescription(description)
                .setUrl(Uri.parse(shareUrl))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(thing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Hands the refreshed purchase state to currentFragment, the last fragment set by
     * replaceFragment. Other fragment types are ignored.
     */
    @Override
    public void onPurchasesLoaded(PurchaseNotifyModel purchaseNotifyModel) {
        if (isFinishing()) return;
        closeFragmentProgress();
        if (currentFragment != null) {
            if (currentFragment instanceof MagazineDetailFragment) {
                ((MagazineDetailFragment) currentFragment).onPurchaseUpdated(purchaseNotifyModel);
            } else if (currentFragment instanceof MagazineIssueFragment) {
                ((MagazineIssueFragment) currentFragment).onPurchaseNotified(purchaseNotifyModel);
            } else if (currentFragment instanceof IssueListFragment) {
                ((IssueListFragment) currentFragment).onPurchaseNotified(purchaseNotifyModel);
            } else if (currentFragment instanceof SpecialIssueListFragment) {
                ((SpecialIssueListFragment) currentFragment).notifyPurchaseUpdate(purchaseNotifyModel);
            }
        }
    }

    /**
     * Logs a failed magazine-id extraction with the message, the user id when logged in and the
     * device id, then shows the failure screen.
     */
    @Override
    public void onError(String errorMessage) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("Action", "Extracting Magazine Id");
        eventMap.put("Page", "Magazine Page");
        eventMap.put("Type", "Error");
        eventMap.put("Msg", errorMessage);
        if (isLoggedIn()) {
            eventMap.put("UserId", userDetails.getUserID());
        }
        eventMap.put("DeviceId", AppUtils.getDeviceId(this));
        AppUtils.sendLogEvent(this, eventMap);
        onLoadFailed(errorMessage);
    }

    /**
     * Records the page, then shows the gold offer dialog when AppUtils.isVodafoneSpReferral
     * reports that case, and otherwise goes through showGoldPopup.
     */
    @Override
    public void onGoldStripClicked() {
        recordPageView("Gold Strip");
        if (AppUtils.isVodafoneSpReferral(this)) {
            FragmentManager fm = getSupportFragmentManager();
            goldDialog = GoldPriceVodafoneFragment.newInstance(false);
            goldDialog.show(fm, "gold_vodafone_subscription");
        } else {
            showGoldPopup();
        }
    }

    private void showGoldPopup() {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Page", "Mag Subscription popup - Gold");
        if (AppUtils.isGoldOfferAvailable(this)) {
            openSubscriptionScreen(0);
        } else {
            openSubscriptionScreen(0);
        }
    }

    /**
     * Closes billing before leaving and starts the subscription screen under request 55, so
     * results 65 and 66 trigger a reload sync on return.
     */
    private void openSubscriptionScreen(int mode) {
        if (billingHelper != null) billingHelper.closeConnection();
        Intent intent = new Intent(this, SubscriptionPaymentIndiaActivityNew.class);
        intent.putExtra("isFromIssueActivity", "yes");
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("magazineName", magazineName);
        startActivityForResult(intent, 55);
    }

    /**
     * A null result or status shows a generic error. Status "1" runs a full account sync and keeps
     * the progress bar up. Any other status shows the server message, or a generic one when the
     * message is empty.
     */
    @Override
    public void onGoldLiteResult(GoldLiteResult result) {
        if (isFinishing()) return;
        if ((result == null) || (result.getStatus() == null)) {
            closeFragmentProgress();
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            return;
        }
        if (result.getStatus().equalsIgnoreCase("1")) {
            refreshUserAccount();
        } else {
            closeFragmentProgress();
            String message = (result.getMsg() != null) && !result.getMsg().isEmpty() ? result.getMsg() : getResources().getString(R.string.some_thing_went_wrong);
            showSnackbar(message);
        }
    }

    /**
     * Shows progress and adds the current magazine to gold-lite in the background, with this
     * activity as the listener for the outcome.
     */
    @Override
    public void onGoldLiteConfirmed() {
        if (isFinishing()) return;
        displayFragmentProgress();
        AddMagazineToGoldLiteTask goldLiteTask = new AddMagazineToGoldLiteTask(this);
        goldLiteTask.execute(new String[]{magazineId});
    }

    /**
     * Reloads the fragment in the container after a purchase. Progress is shown for the detail,
     * issue and issue-list fragments, but not for the special-issue list.
     */
    public void refreshFragmentAfterPurchase() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
        if (fragment != null) {
            if (fragment instanceof MagazineDetailFragment) {
                displayFragmentProgress();
                ((MagazineDetailFragment) fragment).loadIssues("2");
            } else if (fragment instanceof MagazineIssueFragment) {
                displayFragmentProgress();
                ((MagazineIssueFragment) fragment).reloadArticles();
            } else if (fragment instanceof IssueListFragment) {
                displayFragmentProgress();
                ((IssueListFragment) fragment).reloadIssues();
            } else if (fragment instanceof SpecialIssueListFragment) {
                ((SpecialIssueListFragment) fragment).reloadSpecialIssues();
            }
        }
    }

    /**
     * Replaces skuDetailsMap instead of merging, preferring productDetails. subscriptionDetails is
     * used only when productDetails is null, and two nulls keep the previous map.
     */
    @Override
    public void onSkuDetailsLoaded(Map productDetails, Map subscriptionDetails) {
        if (productDetails != null) {
            skuDetailsMap = productDetails;
        } else if (subscriptionDetails != null) {
            skuDetailsMap = subscriptionDetails;
        }
    }

    /**
     * Handles a billing failure or cancellation. The stored session is cleared first, so the
     * report uses the userDetails that AppUtils.clearUserSession returns.
     */
    @Override
    public void onPurchasesReceived(final BillingResult billingResult, final List purchases) {
        hideProgress();
        userDetails = AppUtils.clearUserSession(this);
        // When getResponseCode() is 7, the error is reported only from inside the queryPurchases callback, and
        // only when that callback gets isError false. There, purchaseCancelable comes from the
        // consume result's getResponseCode() being 0. For any other value the error is reported at once.
        if (billingResult.getResponseCode() == 7) {
            billingHelper.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult consumeResult, boolean isError) {
                    if (!isError) {
                        purchaseCancelable = consumeResult.getResponseCode() == 0;
                        reportPurchaseError(billingResult, purchases);
                    }
                }
            });
        } else {
            reportPurchaseError(billingResult, purchases);
        }
        purchaseCancelable = false;
        purchaseInProgress = false;
        // Only an order the server already created in startGooglePurchase is reported back. The
        // report carries that order id, the billing result's getResponseCode() and getDebugMessage() as code and message, and
        // this device's details.
        if (pendingResponse != null) {
            // The device record repeats the fields sent with the order, taking the country from
            // the database user.
            UserDetails userDetails = database.getUserDetails();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(androidId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            error.setMessage(billingResult.getDebugMessage());
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingResponse.getOrderId());
            handleTransaction.setError(error);
            handleTransaction.setDevice(device);
            Log.e("handleTransaction", handleTransaction.toString());
            String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
            String partnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
            PurchaseSyncTask syncTask = new PurchaseSyncTask(this, handleTransaction, token, partnerId);
            syncTask.execute(new String[0]);
        }
        // The payment tracker is called for each outcome that reaches here, with a null purchase.
        new EventTracker().trackPayment(null, "", null, skuDetailsMap, pendingRequest);
    }

    /**
     * Builds the failure or cancel event and shows the purchase error dialog. The dialog gets the
     * billing result only when shouldFinish holds, that is when purchaseCancelable is true or the
     * user cancelled. The purchase type follows duration exactly as in startGooglePurchase.
     */
    public void reportPurchaseError(BillingResult billingResult, List purchases) {
        // 1 is the user-cancelled response code
        boolean shouldFinish = purchaseCancelable || (billingResult.getResponseCode() == 1);
        String purchaseType;
        String transactionId;
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("Action", (billingResult.getResponseCode() == 1) ? "cancelled" : "failure");
        eventMap.put("Page", "Magazine Page");
        eventMap.put("Payment mode", "Google");
        if (duration.equals("0")) {
            eventMap.put("Purchase Type", "Magazine - Single Issue");
            eventMap.put("issueid", editionId);
        } else {
            if (duration.equals("6")) {
                purchaseType = getResources().getString(R.string.one_year_event);
            } else if (duration.equals("5")) {
                purchaseType = getResources().getString(R.string.six_months_event);
            } else if (duration.equals("4")) {
                purchaseType = getResources().getString(R.string.three_months_event);
            } else {
                purchaseType = getResources().getString(R.string.one_month_event);
            }
            eventMap.put("Purchase Type", "Magazine Subscription - " + purchaseType);
        }
        eventMap.put("mid", magazineId);
        // Amount is the first pricing phase of the first subscription offer, in whole units.
        // Micros are divided by 1,000,000 as longs, so 149990000 gives 149. The transaction id
        // prefers the purchase's order id and falls back to the server order id.
        if ((purchases != null) && (purchases.size() > 0)) {
            if ((skuDetailsMap != null) && (skuDetailsMap.size() != 0)) {
                if ((((Purchase) purchases.get(0)).getProducts().size() > 0) && (skuDetailsMap.containsKey(((Purchase) purchases.get(0)).getProducts().get(0)))) {
                    eventMap.put("Amount", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(((Purchase) purchases.get(0)).getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000L);
                }
            }
            transactionId = !((Purchase) purchases.get(0)).getOrderId().isEmpty() ? ((Purchase) purchases.get(0)).getOrderId() : pendingResponse.getOrderId();
            eventMap.put("Transaction ID", transactionId);
        } else {
            eventMap.put("Transaction ID", pendingResponse.getOrderId());
        }
        eventMap.put("sku", sku);
        eventMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
        if (isLoggedIn()) {
            eventMap.put("uid", userDetails.getUserID());
        } else {
            eventMap.put("uid", "Guest");
        }
        // Results with getResponseCode() equal to 1 are not sent to trackPayment or AppsFlyer and carry no
        // notes. Only the dialog below sees them.
        if (billingResult.getResponseCode() != 1) {
            String notes = billingResult.getDebugMessage().isEmpty() ? "NA" : billingResult.getDebugMessage();
            eventMap.put("notes", notes);
            AppUtils.trackPayment(this, eventMap);
            new AppsFlyerTracker(this).addPlatformInfo(this, eventMap);
        }
        // Any error dialog already showing is dismissed first, so only one "Purchase Error" dialog
        // is visible.
        DialogFragment oldDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if ((oldDialog != null) && (oldDialog.getDialog() != null) && oldDialog.getDialog().isShowing()) {
            oldDialog.dismiss();
        }
        PurchaseDialogFragment error = new PurchaseDialogFragment(shouldFinish ? billingResult : null, purchases, false, this, eventMap);
        error.show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Builds the share link with a campaign source and, for logged-in users, a utm_term holding
     * the user id. Target 1 uses the Facebook link share directly. Other targets first render a
     * share image in ShareImageTask, which receives the image url, title, target and link in that
     * order. Only spaces in the image url are encoded, so "a b.jpg" becomes "a%20b.jpg". A null
     * image url shares nothing.
     */
    private void shareMagazine(String imageUrl, int target) {
        if (imageUrl != null) {
            String shareImageUrl = imageUrl.replaceAll(" ", "%20");
            String shareLink;
            if ((magazineData.getMagUrl() != null) && !magazineData.getMagUrl().isEmpty()) {
                shareLink = "https://www.evrorex.com/" + magazineData.getMagUrl() + "?utm_source=android_evrorex";
            } else {
                shareLink = "https://www.evrorex.com/share/mag/" + magazineId + "?utm_source=android_evrorex";
            }
            if (isLoggedIn()) {
                shareLink += "&utm_term=" + userDetails.getUserID();
            }
            String shareTitle = getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name);
            if (target == 1) {
                shareViaFacebook(imageUrl, shareTitle, shareLink);
            } else {
                displayFragmentProgress();
                ShareImageTask shareImageTask = new ShareImageTask(this);
                shareImageTask.execute(new String[]{shareImageUrl, shareTitle, String.valueOf(target), shareLink});
            }
        }
    }

    /**
     * Target 2 goes to shareToTwitter, target 3 to shareToWhatsapp, and any other value to the
     * generic chooser.
     */
    @Override
    public void onShareImageReady(IssueSharingProperty props) {
        if (isFinishing()) return;
        closeFragmentProgress();
        int target = props.getShareBy();
        String link = props.getShareUrl();
        if (target == 2) {
            shareToTwitter(link, props.getScreenShotUri());
        } else if (target == 3) {
            shareToWhatsapp(link, props.getScreenShotUri());
        } else {
            shareGeneric(link, props.getScreenShotUri());
        }
    }

    private void recordPageView(String page) {
        AppUtils.savePurchaseType(this, page);
    }

    /**
     * isGold is a plan code passed through unchanged: the trial, one-month and lite callbacks send
     * "3", "1" and "2".
     */
    private void openFortumoPayment(String isGold) {
        Intent fortumoIntent = new Intent(this, FortumoPaymentActivity.class);
        fortumoIntent.putExtra("isGold", isGold);
        startActivityForResult(fortumoIntent, requestFortumoGold);
    }

    /**
     * Registers the download receiver again, then replays the stored download percentage of each
     * issue as a broadcast to the current fragment. "100" becomes a completion (type 1), and any
     * other non-empty value except "0" becomes progress (type 0) with that percentage. Empty or
     * "0" adds no type, so the default -1 makes dispatchDownloadBroadcast ignore it. Billing is
     * initialized here only when the list is empty.
     */
    @Override
    protected void onResume() {
        try {
            if ((receiver != null) && (receiverFilter != null)) {
                ContextCompat.registerReceiver(this, receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (!downloadingIssues.isEmpty()) {
            ArrayList<Issues> newDownloadPercentageIssues = new ArrayList<>(UtilsKt.mergeDownloadPercentages(IssueActivityNew.this, downloadingIssues));
            downloadingIssues.clear();
            downloadingIssues.addAll(newDownloadPercentageIssues);

            // Each replayed intent carries the comma-joined edition and magazine ids that
            // dispatchDownloadBroadcast splits.
            for (Issues issues : (ArrayList<Issues>) downloadingIssues) {
                Intent intent = new Intent("com.talvarex.evrorex");
                if (Objects.equals(issues.getDownnloadPercentage(), "100")) {
                    intent.putExtra("type", 1);
                } else if (!Objects.equals(issues.getDownnloadPercentage(), "100")) {
                    if (!issues.getDownnloadPercentage().isEmpty() && !Objects.equals(issues.getDownnloadPercentage(), "0")) {
                        intent.putExtra("type", 0);
                        intent.putExtra("process_progress", issues.getDownnloadPercentage());
                    }

                } else {
                    intent.putExtra("type", 4);
                }
                intent.putExtra("is_special_issue", issues.getIsSpecialIssue());
                intent.putExtra("zero_pdf_position", issues.getEditionId() + "," + issues.getMid());
                dispatchDownloadBroadcast(intent);
            }

        } else {
            initBilling();
        }

        super.onResume();
    }

    /**
     * Starts a single-issue Google purchase. duration is reset to "0" first so the reports treat
     * it as a single issue, and purchaseInProgress stops a second tap from placing another order.
     * The server order uses the edition price identifier, and startGooglePurchase looks up that
     * same id in skuDetailsMap. The sku field may hold the resolver's value and appears only in
     * events.
     */
    private void startSinglePurchase(Issues product, boolean isPaymentThroughGoogle, String usdPrice) {
        duration = "0";
        purchaseCancelable = true;
        displayProgress();
        if (product != null) {
            if (!purchaseInProgress) {
                purchaseInProgress = true;
                UserPrefs.getInstance(this).putStringValue(paymentModeKey, "GoogleInApp");
                editionId = product.getEditionId();
                editionName2 = product.getEditionName();
                String userId = "";
                // A missing user or user id falls back to the database user, which then replaces
                // userDetails.
                if ((userDetails != null) && (userDetails.getUserID() != null)) {
                    userId = userDetails.getUserID();
                } else {
                    userDetails = database.getUserDetails();
                    userId = userDetails.getUserID();
                }
                if (isPaymentThroughGoogle) {
                    sku = product.getEditionPriceIdentifier();
                } else {
                    String edition_price = product.getEditionPrice();
                    PriceIdentifierResolver priceResolver = new PriceIdentifierResolver();
                    sku = priceResolver.resolve(this, edition_price);
                }
                requestPurchaseStatus(product.getEditionPriceIdentifier());
                String skuValue = product.getEditionPriceIdentifier();
                String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                initPlaceOrderRequest.setDeviceId(androidId);
                if (!UtilsKt.getCampaignId().isEmpty())
                    initPlaceOrderRequest.setCampaign_id(UtilsKt.getCampaignId());
                initPlaceOrderRequest.setSku(skuValue);
                initPlaceOrderRequest.setUserId(userId);
                initPlaceOrderRequest.setUserUniqueId(userDetails.getUuID());
                initPlaceOrderRequest.setMagId(magazineId);
                initPlaceOrderRequest.setIssueId(product.getEditionId());
                initPlaceOrderRequest.setType("magazine_singleissue");
                initPlaceOrderRequest.setApp("evrorex");
                String code = getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");
                if (!code.equals("")) {
                    initPlaceOrderRequest.setReferrerId(code);
                }
                initPlaceOrderRequest.setDuration(duration);
                initPlaceOrderRequest.setPackageName(this.getApplicationContext().getPackageName());
                initPlaceOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
                // Currency falls back to the currency codes of forexPrice when "sku_currency" is
                // unset, and the timestamp is whole seconds.
                initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", forexPrice.getCurrencyCodes()));
                initPlaceOrderRequest.setAmount(String.valueOf(usdPrice));
                initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
                Device device = new Device();
                device.setDeviceId(androidId);
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                device.setCountry(userDetails.getCountry_Code());
                device.setOs("Android");
                device.setOsVersion(Build.VERSION.RELEASE);
                device.setAppVersion(appVersionName);
                device.setAppVersionCode(String.valueOf(appVersionCode));
                initPlaceOrderRequest.setDevice(device);
                String partnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", partnerId);
                initPlaceOrderTask.setListener(this);
                initPlaceOrderTask.execute(new InitPlaceOrderRequest[]{initPlaceOrderRequest});
                new EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, "", duration);
            }
        } else {
            hideProgress();
            String errorMessage = getResources().getString(R.string.some_thing_went_wrong);
            showSnackbar(errorMessage);
        }
        // Tracking runs whenever purchaseInProgress is true after the block above, including when
        // an earlier purchase set it and this call placed no order.
        if (purchaseInProgress) {
            startPaymentTracking();
            String purchaseType;
            purchaseType = getResources().getString(R.string.single_issues);
            trackFlurryEvent(purchaseType);
        }
    }

    /**
     * Starts a subscription Google purchase. subDuration is compared with localized labels: one
     * year gives "6", six months "5", three months "4" and one month "2". A label that matches
     * none leaves duration as the previous purchase set it. Logged-out users get a guest login
     * instead, with the arguments bundled under the keys that onGuestLoginSuccess reads to call
     * this method again.
     */
    private void startSubscriptionPurchase(String usdPrice, String localPrice, String subDuration, String subPriceIdentiefier, boolean isPaymentThroughGoogle, int paymentType) {
        purchaseCancelable = true;
        displayProgress();
        if (subDuration.equals("0")) {
            duration = "0";
        } else if (subDuration.equals("" + getResources().getString(R.string.one_year))) {
            duration = "6";
        } else if (subDuration.equals("" + getResources().getString(R.string.six_months))) {
            duration = "5";
        } else if (subDuration.equals("" + getResources().getString(R.string.three_months))) {
            duration = "4";
        } else if (subDuration.equals("" + getResources().getString(R.string.one_month))) {
            duration = "2";
        }
        if (!purchaseInProgress) {
            if (isLoggedIn()) {
                purchaseInProgress = true;
                UserPrefs.getInstance(this).putStringValue(paymentModeKey, "GoogleInApp");
                // Unlike the single-issue path, no product details are requested here, so the sku
                // must already be in skuDetailsMap for startGooglePurchase to launch.
                sku = subPriceIdentiefier;
                String userId = userDetails.getUserID();
                String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                InitPlaceOrderRequest request = new InitPlaceOrderRequest();
                request.setDeviceId(androidId);
                if (!UtilsKt.getCampaignId().isEmpty())
                    request.setCampaign_id(UtilsKt.getCampaignId());
                request.setSku(subPriceIdentiefier);
                request.setUserId(userId);
                request.setUserUniqueId(userDetails.getUuID());
                request.setMagId(magazineId);
                request.setType("magazine_subscription");
                request.setApp("evrorex");
                request.setDuration(duration);
                String code = getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");
                if (!code.equals("")) {
                    request.setReferrerId(code);
                }

                request.setPackageName(this.getApplicationContext().getPackageName());
                request.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
                request.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", forexPrice.getCurrencyCodes()));
                request.setAmount(String.valueOf(usdPrice));
                Device device = new Device();
                device.setDeviceId(androidId);
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                device.setCountry(userDetails.getCountry_Code());
                device.setOs("Android");
                device.setOsVersion(Build.VERSION.RELEASE);
                device.setAppVersion(appVersionName);
                device.setAppVersionCode(String.valueOf(appVersionCode));
                request.setDevice(device);
                request.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
                String partnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", partnerId);
                initPlaceOrderTask.setListener(this);
                initPlaceOrderTask.execute(new InitPlaceOrderRequest[]{request});
                new EventTracker().trackPurchaseInitiated(request, "", duration);
            } else {
                displayFragmentProgress();
                Bundle args = new Bundle();
                args.putBoolean("isSub", true);
                args.putString("usdPrice", usdPrice);
                args.putString("localPrice", localPrice);
                args.putString("subDuration", subDuration);
                args.putString("subPriceRident", subPriceIdentiefier);
                args.putBoolean("isPaymentThroughGoogle", isPaymentThroughGoogle);
                args.putInt("paymentType", paymentType);
                GuestLoginTask login = new GuestLoginTask(IssueActivityNew.this, args);
                purchaseInProgress = false;
            }
        }
        if (purchaseInProgress) {
            startPaymentTracking();
            String purchaseType;
            purchaseType = getResources().getString(R.string.subscription);
            trackFlurryEvent(purchaseType);
        }

    }

    /**
     * Launches the Google billing flow for a placed order. The product must already be in
     * skuDetailsMap under the sku of the request. If it is not, if the map is empty, or if
     * anything throws, purchaseInProgress is cleared and the progress bar hidden without any
     * message. pendingRequest and pendingResponse are stored before launching, so later callbacks
     * and retryPayment can find the order.
     */
    private void startGooglePurchase(InitPlaceOrderRequest request, InitPlaceOrderResponseNew res) {
        try {
            if ((skuDetailsMap != null) && !skuDetailsMap.isEmpty()) {
                ProductDetails productDetail = (ProductDetails) skuDetailsMap.get(request.getSku());
                if (productDetail != null) {
                    pendingRequest = request;
                    pendingResponse = res;
                    hideProgress();
                    // The payload joins the device id, user id and unique id with bars, so "d1",
                    // "42" and "u9" give "d1|42|u9".
                    String developerPayload = request.getDeviceId() + "|" + request.getUserId() + "|" + request.getUserUniqueId();
                    billingHelper.launchBillingFlow(this, productDetail, developerPayload, res.getOrderId());
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("Action", "initiated");
                    eventMap.put("Payment mode", "Google");
                    eventMap.put("Page", "Magazine Page");
                    if (duration.equals("0")) {
                        eventMap.put("Purchase Type", "Magazine - Single Issue");
                        eventMap.put("issueid", editionId);
                    } else {
                        String purchaseType;
                        if (duration.equals("6")) {
                            purchaseType = getResources().getString(R.string.one_year_event);
                        } else if (duration.equals("5")) {
                            purchaseType = getResources().getString(R.string.six_months_event);
                        } else if (duration.equals("4")) {
                            purchaseType = getResources().getString(R.string.three_months_event);
                        } else {
                            purchaseType = getResources().getString(R.string.one_month_event);
                        }

                        eventMap.put("Purchase Type", "Magazine Subscription - " + purchaseType);
                    }
                    eventMap.put("mid", magazineId);
                    eventMap.put("sku", sku);
                    eventMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                    if (isLoggedIn()) {
                        eventMap.put("uid", userDetails.getUserID());
                    } else {
                        eventMap.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(this, eventMap);
                    return;
                }
                purchaseInProgress = false;
                hideProgress();
                return;
            }
            purchaseInProgress = false;
            hideProgress();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            purchaseInProgress = false;
            hideProgress();
        }
    }

    /**
     * Logs the gold page view. It then shows the gold offer dialog for the referral case reported
     * by AppUtils.isVodafoneSpReferral, or opens the subscription screen.
     */
    @Override
    public void onGoldPlanSelected() {
        if (isFinishing()) return;
        recordPageView("IssueActivity - Subscribe");
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Page", "Mag Subscription popup - Gold");
        AppUtils.trackPageView(this, eventMap);
        if (AppUtils.isVodafoneSpReferral(this)) {
            FragmentManager fm = getSupportFragmentManager();
            goldDialog = GoldPriceVodafoneFragment.newInstance(false);
            goldDialog.show(fm, "gold_vodafone_subscription");
        } else {
            openSubscriptionScreen(1);
        }
    }

    /**
     * Handles a purchase returned by the billing flow. dcr is the rate in the first forex row for
     * the user's country, or empty when the user, country or rates are missing, in which case no
     * USDPricing is reported. A null purchase skips the store, sync, dialogs and events and
     * reaches only the final payment tracker call. Any exception clears purchaseInProgress and is
     * logged.
     */
    @Override
    public void onPurchaseComplete(final Purchase purchase) {
        try {
            String usdPrice = "NA";
            String dcr;
            ArrayList countryData;
            if ((userDetails != null) && (userDetails.getCountry_Code() != null)
                    && (countryData = database.getForexRates(userDetails.getCountry_Code())) != null
                    && (countryData.size() > 0)) {
                dcr = ((Forex) countryData.get(0)).getDcr();
            } else {
                dcr = "";
            }
            if (purchase != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayProgress();
                    }
                });
                // The purchase is stored under getOrderId() before the server sync starts, with type 1 when
                // getPurchaseState() is 1 and 2 otherwise. onPurchaseVerified deletes it under the same key once
                // the server status is true.
                storage.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
                // The sync is attempted only with an active transport. Without one, the getPurchaseState() == 1
                // path below shows the pending acknowledgement dialog, but only when
                // isInternetReachable also fails.
                if (AppUtils.hasActiveTransport(this)) {
                    String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    String partnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                    PurchaseSyncTask syncTask = new PurchaseSyncTask(this, purchase, userToken, UtilsKt.getCampaignId(), partnerId);
                    syncTask.execute(new String[0]);
                }
                // Purchase state 1 (purchased) dismisses the processing dialog. Any other state is
                // treated as pending, and the processing dialog is shown again with the purchase.
                if (purchase.getPurchaseState() == 1) {
                    purchaseInProgress = false;
                    DialogFragment oldDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if ((oldDialog != null) && (oldDialog.getDialog() != null) && oldDialog.getDialog().isShowing()) {
                        oldDialog.dismiss();
                    }
                    if (!AppUtils.hasActiveTransport(this) && !AppUtils.isInternetReachable(this)) {
                        PurchaseDialogFragment error = new PurchaseDialogFragment(false, this, true, purchase);
                        error.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    purchaseInProgress = false;
                    closeFragmentProgress();
                    List purchases = new ArrayList<>();
                    purchases.add(purchase);
                    DialogFragment oldDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if ((oldDialog != null) && (oldDialog.getDialog() != null) && oldDialog.getDialog().isShowing()) {
                        oldDialog.dismiss();
                    }
                    PurchaseDialogFragment error = new PurchaseDialogFragment(null, purchases, false, this);
                    error.show(getSupportFragmentManager(), "Purchase Processing");
                }
                // A purchased state reports success. Anything else reports failure with the note
                // "Payment Pending".
                HashMap<String, Object> eventMap = new HashMap<>();
                if (purchase.getPurchaseState() == 1) {
                    eventMap.put("Action", "success");
                } else {
                    eventMap.put("Action", "failure");
                    eventMap.put("notes", "Payment Pending");
                }
                eventMap.put("Page", "Magazine Page");
                eventMap.put("Payment mode", "Google");
                if (duration.equals("0")) {
                    eventMap.put("Purchase Type", "Magazine - Single Issue");
                    eventMap.put("issueid", editionId);
                } else {
                    String purchaseType;
                    if (duration.equals("6")) {
                        purchaseType = getResources().getString(R.string.one_year_event);
                    } else if (duration.equals("5")) {
                        purchaseType = getResources().getString(R.string.six_months_event);
                    } else if (duration.equals("4")) {
                        purchaseType = getResources().getString(R.string.three_months_event);
                    } else {
                        purchaseType = getResources().getString(R.string.one_month_event);
                    }
                    eventMap.put("Purchase Type", "Magazine Subscription - " + purchaseType);
                }
                eventMap.put("mid", magazineId);

                // Subscriptions read the first pricing phase of the first offer, and one-time
                // products read their one-time offer price. Both divide micros by 1,000,000 as whole numbers. USDPricing
                // multiplies that whole amount by dcr. Example: 149 with a dcr of 0.012 gives
                // 1.788.
                if ((skuDetailsMap != null) && (skuDetailsMap.size() != 0) && (purchase.getProducts().size() > 0) && (skuDetailsMap.containsKey(purchase.getProducts().get(0))) && (((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("subs"))) {
                    eventMap.put("Amount", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000L);
                    if (!dcr.isEmpty()) {
                        eventMap.put("USDPricing", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000L * Double.parseDouble(dcr));
                    }
                } else if ((skuDetailsMap != null) && (skuDetailsMap.size() != 0) && (purchase.getProducts().size() > 0) && (skuDetailsMap.containsKey(purchase.getProducts().get(0))) && (((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("inapp"))) {
                    eventMap.put("Amount", ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L);
                    if (!dcr.isEmpty()) {
                        eventMap.put("USDPricing", ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L * Double.parseDouble(dcr));
                    }
                }
                // An empty getOrderId() falls back to the server order id, so pendingResponse must be set
                // for that case.
                eventMap.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : pendingResponse.getOrderId());
                eventMap.put("sku", sku);
                eventMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                if (isLoggedIn()) {
                    eventMap.put("uid", userDetails.getUserID());
                } else {
                    eventMap.put("uid", "Guest");
                }
                AppUtils.trackPayment(this, eventMap);
                AppsFlyerTracker flyerTracker = new AppsFlyerTracker(this);
                // AppsFlyerTracker receives the amount and the USD pricing as strings, or "NA"
                // when they are missing, because usdPrice stays "NA" in this method.
                flyerTracker.logMagazinePurchase(eventMap.containsKey("Amount") ? String.valueOf(eventMap.get("Amount")) : "NA", (String) eventMap.get("Purchase Type"), (String) eventMap.get("Payment mode"), magazineId, magazineName, duration, (String) eventMap.get("currency"), (eventMap.containsKey("USDPricing")) ? String.valueOf(eventMap.get("USDPricing")) : usdPrice, eventMap);
                flyerTracker.addPlatformInfo(this, eventMap);

            }
            EventTracker eventTracker = new EventTracker();
            eventTracker.trackPayment(null, "", purchase, skuDetailsMap, pendingRequest);
        } catch (Exception e) {
            purchaseInProgress = false;
            ErrorReporter.logException(e);
        }
    }

    /**
     * Returns true only when a guest order id, a guest unique id and the current user's unique id
     * are all non-empty. userDetails must be non-null.
     */
    public boolean hasGuestPurchase() {
        boolean isGuestPurchase = false;
        String order_id = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String user_unique_id = UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "");
        if (!order_id.isEmpty() && !userDetails.getUuID().isEmpty() && !user_unique_id.isEmpty()) {
            isGuestPurchase = true;
        }
        return isGuestPurchase;
    }

    @Override
    public void hideProgress() {
        closeFragmentProgress();
    }

    @Override
    public void onSinglePurchaseSelected(String price, Issues product, boolean isPaymentThroughGoogle) {
        if (isFinishing()) return;
        startSinglePurchase(product, isPaymentThroughGoogle, price);
    }

    /**
     * Server order creation failed. The session is cleared, purchaseInProgress is freed so the
     * user can try again, and the init failure dialog is shown.
     */
    @Override
    public void onPurchaseInitFailed() {
        hideProgress();
        userDetails = AppUtils.clearUserSession(this);
        purchaseInProgress = false;
        PurchaseDialogFragment error = new PurchaseDialogFragment(false, this);
        error.show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    @Override
    public void onPurchaseVerified(Object purchase, JsonObject jsonObject) {
        // The dialog title stays "Evrorex GOLD" only when editionName2 is null and the magazine's
        // gold flag is "1". Otherwise it is empty. When editionName2 is set, isGold is true only
        // when it equals "Evrorex GOLD", ignoring case.
        purchaseInProgress = false;
        // A true status for a billing purchase removes the stored order, which pairs with the
        // insert in onPurchaseComplete, and shows the success dialog. Any other outcome only hides
        // progress.
        if (jsonObject.get("status").getAsBoolean() && purchase instanceof Purchase) {
            storage.deleteOrder(((Purchase) purchase).getOrderId());
            String editionName = "Evrorex GOLD";
            if ((editionName2 != null) && !editionName2.equals("") && editionName2.equalsIgnoreCase("Evrorex GOLD")) {
                isGold = true;
            } else {
                isGold = false;
            }
            hideProgress();
            if ((editionName2 == null) && magazineData.getMag_gold().equals("1")) {
                isGold = true;
            } else {
                if ((editionName2 == null) && magazineData.getMag_gold().equals("0")) {
                    isGold = false;
                }
                editionName = "";
            }
            PurchaseDialogFragment paymentDialog = new PurchaseDialogFragment(editionName, editionName2, true, this);
            paymentDialog.show(getSupportFragmentManager(), "Purchase Success");
        } else {
            hideProgress();
        }
    }

    /**
     * Runs the purchase sync again once the network is back.
     */
    @Override
    public void onInternetConnected(Purchase purchase) {
        purchaseInProgress = false;
        String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
        String partnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
        PurchaseSyncTask syncTask = new PurchaseSyncTask(this, purchase, userToken, UtilsKt.getCampaignId(), partnerId);
        syncTask.execute(new String[0]);
    }

    /**
     * Shows a network dialog that carries the purchase.
     */
    @Override
    public void onInternetNotConnected(Purchase purchase) {
        PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(purchase, false, true, this);
        dialogFragment.show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * Retries the Google purchase with the last order request and response.
     */
    @Override
    public void retryPayment() {
        // Does nothing until a flow has been launched once, and the product must still be in
        // skuDetailsMap.
        if ((pendingRequest != null) && (pendingResponse != null)) {
            displayProgress();
            startGooglePurchase(pendingRequest, pendingResponse);
        }
    }

    /**
     * A stored guest purchase sends the user to registration with result 66 and closes this
     * screen. Otherwise progress is shown and a reload sync starts.
     */
    @Override
    public void onSubSyncCompleted(boolean status) {
        if (hasGuestPurchase()) {
            setResult(66);
            if (!isFinishing()) {
                Intent loginActivity = new Intent(this, LoginNewActivity.class);
                loginActivity.putExtra("fromActivity", "Register");
                loginActivity.putExtra("issue", false);
                startActivityForResult(loginActivity, 500);
                finish();
            }
        } else {
            displayProgress();
            syncIfUserKnown();
        }
    }

    @Override
    public void onSyncCompleted() {
        // Reloads purchases after a sync unless the screen is closing.
        if (isFinishing()) return;
        refreshIssues(null);
    }

    @Override
    public void onTrialOfferRequested() {
        openFortumoPayment("3");
    }

    @Override
    public void onOneMonthOfferRequested() {
        openFortumoPayment("1");
    }

    @Override
    public void onLiteOfferRequested() {
        openFortumoPayment("2");
    }

    /**
     * Builds the PendingIntent that the share choosers use to report the chosen target, carrying
     * the magazine share model. Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one
     * PendingIntent and replaces its extras. FLAG_IMMUTABLE is required on Android 12 and later.
     */
    public PendingIntent createShareSender() {
        DHShareModel model = new DHShareModel(userDetails, "", magazineId, "magazine", "1");
        Intent intent = new Intent(this, ShareBroadcastReceiver.class);
        intent.putExtra("DHShareModel", model);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public BillingLifecycle getBillingHelper() {
        return billingHelper;
    }

    /**
     * Stores the id resolved from the deep link. The link's last path segment becomes the issue id
     * when it is all digits, so a segment "123" gives issueId2 "123", while a name segment leaves
     * issueId2 unchanged.
     */
    @Override
    public void onMagazineIdFound(String magazineId) {
        this.magazineId = magazineId;
        if (TextUtils.isDigitsOnly(intentUri.getLastPathSegment())) {
            issueId2 = intentUri.getLastPathSegment();
        }
        loadIssueFragment();
    }

    /**
     * Shows the detail fragment unless the screen is already closing.
     */
    private void loadIssueFragment() {
        if (isFinishing()) return;
        showIssueFragment();
    }

    @Override
    public void onArticleIdFound(String articleId) {

    }

    /**
     * Shows progress, marks that the caller should receive result 420, and reloads this magazine's
     * purchases in the background with this activity as the listener.
     */
    private void refreshIssues(Intent intent) {
        displayFragmentProgress();
        markFinishing();
        GetUserPurchasesTask purchasesTask = new GetUserPurchasesTask(this);
        purchasesTask.execute(new String[]{magazineId});
    }


    public void markFinishing() {
        finishWithResult = true;
    }

    /**
     * Stores the guest user and the bundle. When the bundle holds a guest flag, an issue id and a
     * position, a sync check runs and onCheckSyncCompleted reopens that issue. When the bundle
     * marks a subscription, the subscription purchase restarts with the saved values.
     */
    @Override
    public void onGuestLoginSuccess(UserDetails userDetails, Bundle args) {
        if (isFinishing()) return;
        this.userDetails = userDetails;
        savedBundle = args;
        String isGuest = args.getString("isguest", "");
        issueId = savedBundle.getString("issueId", "");
        position = savedBundle.getString("position", "");
        if ((isGuest != null) && !TextUtils.isEmpty(isGuest) && (issueId != null) && !TextUtils.isEmpty(issueId) && (position != null) && !TextUtils.isEmpty(position)) {
            CheckSyncTask syncTask = new CheckSyncTask(this, this);
            syncTask.execute(new Void[0]);
        }
        if (savedBundle.getBoolean("isSub", false)) {
            startSubscriptionPurchase(savedBundle.getString("usdPrice"), savedBundle.getString("localPrice"), savedBundle.getString("subDuration"), savedBundle.getString("subPriceRident"), savedBundle.getBoolean("isPaymentThroughGoogle"), savedBundle.getInt("paymentType"));
        }
    }

    @Override
    public void onGuestLoginFailed() {
        // Hides progress and reports the failed guest login in a snackbar.
        if (isFinishing()) return;
        closeFragmentProgress();
        String message = getResources().getString(R.string.is_purchased_failed);
        showSnackbar(message);
    }

    @Override
    public void onLoginDismissed() {
        // When a login prompt is dismissed, the full login screen opens, unless the screen is
        // closing.
        if (isFinishing()) return;
        openLoginScreen();
    }

    /**
     * Ends the app indexing action and disconnects only while the client is connected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
            apiClient.disconnect();
        }
    }

    /**
     * Undoes the registration made in onResume. Both steps run only when the receiver and the
     * filter exist.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            if (receiverFilter != null) unregisterReceiver(receiver);
        }
    }

    /**
     * Cancels scheduled work through DownloadScheduler and clears the stored deep link through
     * DeepLinkPrefs.clearSrzDeepLink. unregisterReceiver throws IllegalArgumentException when
     * onPause has already unregistered the receiver, so the call sits in a try.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadScheduler.INSTANCE.cancelDownloads();
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        DeepLinkPrefs.clearSrzDeepLink();
    }

    /**
     * Creates and registers the receiver once. Later calls do nothing because receiver is already
     * set.
     */
    public void registerDownloadReceiver() {
        try {
            if (receiver == null) {
                receiver = new IssueActivityReceiver();
                receiverFilter = new IntentFilter();
                receiverFilter.addAction("com.talvarex.evrorex");
                ContextCompat.registerReceiver(this, receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Needs magazineData for the gold flag, so it does nothing before the data loads. Request 500
     * has no branch of its own in onActivityResult.
     */
    @Override
    public void openLoginScreen() {
        if (isFinishing()) return;
        if (magazineData == null) return;
        Intent loginActivity = new Intent(this, LoginNewActivity.class);
        loginActivity.putExtra("fromActivity", "Register");
        loginActivity.putExtra("issue", true);
        loginActivity.putExtra("img_url", imageUrl);
        loginActivity.putExtra("mag_name", magazineName);
        loginActivity.putExtra("is_gold", magazineData.getMag_gold());
        startActivityForResult(loginActivity, 500);
    }

    /**
     * Runtime errors while building the dialog are logged instead of crashing the screen.
     */
    @Override
    public void showDescriptionDialog(String descriptionTitle, String titleText, String sectionTitle, String description, String publisherName, String publisherUrl) {
        try {
            if (isFinishing()) return;
            showIssueDescription(descriptionTitle, titleText, sectionTitle, description, publisherName, publisherUrl);
        } catch (RuntimeException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void displayProgress() {
        displayFragmentProgress();
    }

    @Override
    public void onPurchaseAcknowledged(Object purchase) {
        hideProgress();
        // Only getPurchaseState() == 1 purchases are handled. The pending dialog is shown again only when one
        // with the same tag is already showing.
        if (purchase instanceof Purchase && (((Purchase) purchase).getPurchaseState() == 1)) {
            purchaseInProgress = false;
            DialogFragment oldDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
            if ((oldDialog != null) && (oldDialog.getDialog() != null) && oldDialog.getDialog().isShowing()) {
                PurchaseDialogFragment error = new PurchaseDialogFragment(false, this, true, (Purchase) purchase);
                error.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
            }
        }
    }

    @Override
    public void onMagazinePlanSelected(String plan) {

    }

    /**
     * Replaces the container with the story list for this magazine, with stories type 1. Back
     * returns to the previous fragment.
     */
    @Override
    public void onArticlesRequested() {
        Fragment storiesFragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("title", magazineName);
        args.putInt("storiesType", 1);
        storiesFragment.setArguments(args);
        replaceFragment(storiesFragment, "ArticleListFragment", false);
    }

    @Override
    public void onArticleSelected(int position, ArrayList articles) {
        openArticle(articles, position);
    }

    /**
     * Closes billing first. Users without an id, or users with an email who count as
     * guest-purchase users, go to login under request 111, whose result reloads purchases. Others
     * open the subscription screen under request 55, and only position "0" passes the magazine and
     * edition ids.
     */
    @Override
    public void onSubscribeRequested(String editionId, String position) {
        recordPageView("Magazine Detail Page");
        if (billingHelper != null) billingHelper.closeConnection();
        if ((userDetails.getUserID() == null) || userDetails.getUserID().equals("") || userDetails.equals("0") || (((userDetails.getUsrEmail() != null) && !userDetails.getUsrEmail().isEmpty()) && AppUtils.isGuestPurchaseUser(this, userDetails))) {
            startActivityForResult(new Intent(this, LoginNewActivity.class), 111);
        } else {
            Intent intent = new Intent(this, SubscriptionPaymentIndiaActivityNew.class);
            if (position.equals("0")) {
                intent.putExtra("magazineId", magazineId);
                intent.putExtra("editionId", editionId);
            }
            intent.putExtra("from_activity", "issue");
            startActivityForResult(intent, 55);
        }
    }

    /**
     * Swaps in the special-issue list, which back can pop.
     */
    @Override
    public void onSpecialIssuesRequested() {
        SpecialIssueListFragment fragment = SpecialIssueListFragment.newInstance(magazineId, magazineName, getIntent().getBooleanExtra("fromSRZ", false));
        replaceFragment(fragment, "SpecialIssueFragmentNew", false);
    }

    @Override
    public void onShareTapped(String source, int platform) {
        if (isFinishing()) return;
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Engagement", "MP - Share");
        eventMap.put("Page", "Magazine Page");
        AppUtils.trackEngagement(getApplicationContext(), eventMap);
        shareMagazine(source, platform);
    }

    /**
     * Swaps in MagazineIssuesFragment with the magazine data already loaded, under the geo-block
     * tag.
     */
    @Override
    public void onGeoBlocked(GetMagazineData magazineData) {
        displayFragmentProgress();
        MagazineIssuesFragment fragment = MagazineIssuesFragment.newInstance(magazineId, libraryId, getIntent().getBooleanExtra("fromSRZ", false), magazineData);
        replaceFragment(fragment, "GeoBlockMagListFragmentNew", false);
    }

    /**
     * Keeps magazineName, used in shares, login and events, in step with the toolbar title.
     */
    @Override
    public void onMagazineNameChanged(String name) {
        magazineName = name;
        UtilsKt.setComposeToolbar(toolbarView, magazineId, name);
    }

    /**
     * Handles an issue tap after broadcasting "com.android.cancel". An edition the database lists
     * as downloading is re-queued from its stored url. Otherwise the download percentage decides:
     * empty or "0" starts a fresh fetch, "100" does nothing, and any partial value fetches again.
     * Both fetches need an active transport, and without one a toast asks the user to check the
     * connection.
     */
    @Override
    public void onIssueTapped(Issues issue, String source, String category, boolean isSpecial, boolean shouldSubscribe) {
        Intent cancelIntent = new Intent("com.android.cancel");
        sendBroadcast(cancelIntent);

        List<String> downloadingEditionIds = database.getDownloadingEditionIds(issue.getMid(), "1");

        if (downloadingEditionIds.contains(issue.getEditionId())) {
            enqueueDownload(issue.getEditionId(), issue.getMid(), isSpecial);
        } else if (issue.getDownloadPercentage().isEmpty() || issue.getDownloadPercentage().equalsIgnoreCase("0")) {
            if (AppUtils.hasActiveTransport(this)) {
                downloadIssue(issue.getEditionId(), isSpecial, category, source, shouldSubscribe);
            } else {
                String message = getResources().getString(R.string.please_check_your_internet);
                showToast(message);
            }
        } else if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
            // Issue already downloaded — do nothing
        } else if (AppUtils.hasActiveTransport(this)) {
            downloadIssue(issue.getEditionId(), isSpecial, category, source, shouldSubscribe);
        } else {
            String message = getResources().getString(R.string.please_check_your_internet);
            showToast(message);
        }
    }

    /**
     * Replaces the content with the age-rating block message.
     */
    @Override
    public void onBlockedByAgeRate() {
        if (!isFinishing()) {
            String errorMessage = getResources().getString(R.string.blocked_under_age_rate_new);
            showFailure(errorMessage);
        }
    }

    /**
     * Sets up storage, the database, version info and the loading dialog, then resolves the
     * magazine and issue ids before any fragment is shown. Order matters: the database opens
     * before initBilling reads its flag, and bindViews runs before displayFragmentProgress uses
     * progressBar. The download receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_new);
        UtilsKt.setCurrentTab("mdp");
        storage = HawkUtil.getInstance(this);

        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen())
            database.openDatabase();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
        }

        loadingDialog = new LoadingDialog(IssueActivityNew.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Phones, marked by a screen_type of "1", are locked to portrait.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getIntent().hasExtra("magazine_id")) {
            magazineId = getIntent().getStringExtra("magazine_id");
        }
        if (getIntent().hasExtra("magazine_name"))
            magazineName = getIntent().getStringExtra("magazine_name");
        // Unless the screen was opened from favourites, a Newspaper_Preference entry keyed by the
        // magazine id replaces that id.
        boolean fromFav = getIntent().getBooleanExtra("from_fav", false);
        if (!fromFav) {
            SharedPreferences mappingPrefs = getSharedPreferences("Newspaper_Preference", Context.MODE_PRIVATE);
            String mappedId = mappingPrefs.getString(magazineId, "");
            if (!mappedId.isEmpty()) {
                magazineId = mappedId;
            }
        }

        // Opening a magazine removes it from the stored "newIssues" list. The home favourites
        // refresh flag is set only when the id was in that list.
        String newIssuesJson = UserPrefs.getInstance(this).getStringWithDefault("newIssues", "");
        if (!newIssuesJson.isEmpty()) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            List<String> newIssues = gson.fromJson(newIssuesJson, listType);
            if (newIssues.contains(magazineId)) {
                newIssues.remove(magazineId);
                newIssuesJson = gson.toJson(newIssues);
                UserPrefs.getInstance(this).putStringValue("newIssues", newIssuesJson);
                UserPrefs.getInstance(this).setBoolean("home_favourite_refresh", true);
            }
        }

        // libraryId precedence, lowest to highest: evrivo_libId pref, then the libraryId extra,
        // then evrivo_id when guest_evrivo is "1".
        libraryId = UserPrefs.getInstance(this).getStringWithDefault("evrivo_libId", "");
        guestEvrivo = UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "");
        if (getIntent().hasExtra("libraryId"))
            libraryId = getIntent().getStringExtra("libraryId");
        if (getIntent().hasExtra("issueId"))
            issueId2 = getIntent().getStringExtra("issueId");
        if (getIntent().hasExtra("pNo"))
            pageNumber = getIntent().getStringExtra("pNo");
        if (guestEvrivo.equalsIgnoreCase("1"))
            libraryId = UserPrefs.getInstance(this).getStringWithDefault("evrivo_id", "");

        initBilling();

        bindViews();
        displayFragmentProgress();

        // Deep links log their utm source, medium and campaign, with "NA" when one is absent. The
        // type comes from utm_source, or is "Push" when a uniqId extra is present, or "External"
        // otherwise.
        intentUri = getIntent().getData();
        if (intentUri != null) {
            HashMap<String, String> deepLinkData = new HashMap<>();
            for (String queryParam : intentUri.getQueryParameterNames().toArray(new String[intentUri.getQueryParameterNames().size()])) {
                if (queryParam.equalsIgnoreCase("utm_source") || queryParam.equalsIgnoreCase("utm_medium") || queryParam.equalsIgnoreCase("utm_campaign")) {
                    deepLinkData.put(queryParam, intentUri.getQueryParameter(queryParam));
                }
            }
            deepLinkData.put("Page", "Magazine Page");
            deepLinkData.put("url", intentUri.toString());
            if (deepLinkData.containsKey("utm_source")) {
                deepLinkData.put("Type", deepLinkData.get("utm_source"));
            } else {
                deepLinkData.put("Type", getIntent().hasExtra("uniqId") ? "Push" : "External");
            }

            AppUtils.putIfAbsent(deepLinkData, "utm_source", "NA");
            AppUtils.putIfAbsent(deepLinkData, "utm_medium", "NA");
            AppUtils.putIfAbsent(deepLinkData, "utm_campaign", "NA");

            AppUtils.trackDeeplink(this, deepLinkData);

            // Share links take the magazine id from the third path segment. Five segments add an
            // issue and a page, and four add only the issue, so /share/a/12/501/7 gives magazine
            // 12, issue 501 and page 7. Other links with three to six segments go to
            // GoogleSearchDataExtraction with this activity as its listener. Anything else shows
            // the current magazine.
            List<String> pathSegments = intentUri.getPathSegments();
            if (!pathSegments.isEmpty() && pathSegments.get(0).equalsIgnoreCase("share")) {
                magazineId = pathSegments.get(2);
                if (pathSegments.size() == 5) {
                    issueId2 = pathSegments.get(3);
                    pageNumber = pathSegments.get(4);
                } else if (pathSegments.size() == 4) {
                    issueId2 = pathSegments.get(3);
                }
                loadIssueFragment();
            } else if (pathSegments.size() > 2 && pathSegments.size() <= 6) {
                GoogleSearchDataExtraction searchTask = new GoogleSearchDataExtraction(this);
                searchTask.fetchMagazineId(intentUri.getPathSegments());
            } else {
                loadIssueFragment();
            }
        } else {
            loadIssueFragment();
        }

        // Tags crash reports with the magazine id as it stands now. For links sent to the search
        // lookup, this is still the value from before the lookup.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("MagazineId", magazineId);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        registerDownloadReceiver();
    }

    /**
     * Works like onSubSyncCompleted, except that the guest case goes through openLoginScreen,
     * which does nothing before magazineData loads, and the screen finishes either way.
     */
    @Override
    public void onIssueSyncCompleted(boolean success) {
        if (hasGuestPurchase()) {
            setResult(66);
            openLoginScreen();
            finish();
        } else {
            displayProgress();
            syncIfUserKnown();
        }
    }

    /**
     * Queues a full issue download from the first format of the issue. StringUtils.buildIssuePath
     * builds the url, with http upgraded to https. When isSei is "1", a stored sample key must be
     * appended, taken from the saved edition samples or decrypted from the magazine's sample.
     * Without one the method returns and nothing is queued. Files go under
     * storagePath/magazine/magazine/edition. The task id joins the edition, the magazine, "1" and
     * the format type with commas.
     */
    final void enqueueIssueDownload(CurrentIssue issue, boolean isSpecial, String editionId) {
        if (issue != null) {
            List<Format> formats = issue.getFormats();
            String issuePath = formats.get(0).getPath();
            String issThree = String.valueOf(issue.getFormats().get(0).getIssthree());
            String numberOfPages = String.valueOf(issue.getFormats().get(0).getNumberPages());
            String formatType = issue.getFormats().get(0).getFormatType();
            String downloadUrl = StringUtils.buildIssuePath(issuePath, editionId).replace("http://", "https://");
            String _secret = "";
            if (String.valueOf(issue.getFormats().get(0).getIsSei()).equalsIgnoreCase("1")) {
                if (database.isEditionPresent(editionId)) {
                    ArrayList sei_samples = database.getSeiSamples(editionId);
                    if (sei_samples != null && sei_samples.size() > 0) {
                        GetMagazineSeiSample sample = (GetMagazineSeiSample) sei_samples.get(0);
                        downloadUrl += "/" + sample.getFp();
                    } else {
                        return;
                    }
                } else {
                    if (database.hasEdition(issue.getMagazineId(), editionId)) {
                        Values values = Values.getInstance();
                        String fp = StringUtils.decrypt(((GetMagazineSeiSample) database.getMagazineSeiSamples(issue.getMagazineId(), editionId).get(0)).getFp(), editionId, values.seiAKey());
                        downloadUrl += "/" + fp;
                    } else {
                        return;
                    }
                }
            }

            // When issthree is "1", the secret comes from buildIssuePath with an empty path.
            // Otherwise the url is rebuilt through the multi-argument URI constructor, which
            // percent-encodes characters such as spaces, so "a b.pdf" becomes "a%20b.pdf". A parse
            // failure is logged and the url kept as it was.
            if (issThree.equalsIgnoreCase("1")) {
                _secret = StringUtils.buildIssuePath("", editionId);
            } else {
                try {
                    URL parsed = new URL(downloadUrl);
                    URI uri = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(), parsed.getPath(), parsed.getQuery(), parsed.getRef());
                    downloadUrl = uri.toURL().toString();
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                _secret = "";
            }

            try {
                // Only format type "2" is treated as non-PDF, and a null type counts as PDF.
                boolean isPdf = formatType == null || !formatType.equals("2");
                DownloadTask task = new DownloadTask(
                        downloadUrl,
                        EvrorexApp.storagePath + "/" + issue.getMagazineId() + "/" + issue.getMagazineId() + "/" + editionId,
                        issue.getMagazineId() + "/" + issue.getMagazineId() + "/" + editionId,
                        _secret,
                        numberOfPages,
                        editionId + "," + issue.getMagazineId() + ",1," + formatType,
                        editionId,
                        isPdf,
                        isSpecial,
                        issue.getEditionName(),
                        magazineName,
                        magazineId,
                        121,
                        6
                );
                DownloadScheduler.INSTANCE.startDownload(this, task);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Checks the issue's purchase status with the server and starts the download when it is purchased.
     */
    public void checkIssuePurchased(
            final CurrentIssue issue,
            final boolean isSpecial,
            final String source,
            final String category,
            final boolean saveToDatabase
    ) {
        // Gathers the device id, the push token (default "0"), the version code, the user token
        // and the stored referrer for the server purchase check. A failed version lookup sends an
        // empty version.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceToken = UserPrefs.getInstance(this).getStringWithDefault("reg_id", "0");

        String appVersion;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
            appVersion = "";
        }
        String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
        SharedPreferences preferences = getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referralSource = preferences.getString("referrer", "");
        IsIssuePurchasedTask purchasedTask = new IsIssuePurchasedTask("IsIssuePurchasedTask");
        purchasedTask.checkPurchase(
                userToken,
                source,
                issue.getMagazineId(),
                issue.getEditionId(),
                deviceId,
                libraryId,
                category,
                deviceToken,
                appVersion,
                referralSource,
                new IsIssuePurchasedTask.IsIssuePurchasedListener() {

                    @Override
                    public void onPurchaseChecked(IsIssuePurchased response) {
                        if (response != null) {

                            // Result "1" means purchased. Editions whose isSei is "1" store the
                            // returned keys, the issue is saved to the device list with today's
                            // date in dd-MMM-yyyy form when saveToDatabase is set, and the
                            // download is queued. Other results toast the server message unless it
                            // is empty or "0". Progress is hidden after all these branches.
                            if (response.getResult().equals("1")) {
                                isIssuePurchased = true;
                                String editionId = issue.getEditionId();
                                String isSei = String.valueOf(issue.getFormats().get(0).getIsSei());
                                if (isSei != null && isSei.equals("1")) {
                                    database.saveEditionDetail(issue.getMagazineId(), editionId, response.getFp(), response.getPw());
                                }
                                if (saveToDatabase) {
                                    try {
                                        String dateString = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
                                        String timeStamp = "" + System.currentTimeMillis();
                                        database.saveOnMyDevice(issue.getMagazineId(), issue.getEditionId(),
                                                "1", dateString,
                                                issue.getEditionName(),
                                                magazineName, issue.getFormats().get(0).getFormatType(), timeStamp, "", category
                                                , issue.getNew_imgPath(), false);
                                    } catch (Exception e) {
                                        ErrorReporter.logException(e);
                                    }
                                }

                                enqueueIssueDownload(issue, isSpecial, issue.getEditionId());

                            } else {
                                String checkMsg = response.getMsg();
                                if (checkMsg != null && !checkMsg.isEmpty() && !checkMsg.equals("0")) {
                                    showToast(response.getMsg());
                                } else {
                                    String msg = getResources().getString(R.string.error_fetching);
                                    showToast(msg);
                                }
                            }
                        } else {
                            String msg = getResources().getString(R.string.error_fetching);
                            showToast(msg);
                        }
                        closeFragmentProgress();
                    }
                }
        );
    }

}
