/*
 * Runs the app's main screen: a bottom navigation bar swaps one fragment at a time into a
 * container, a drawer header shows account and gold status, and a bottom banner promotes
 * subscriptions. Each tab-opening method sets currentNavItem, builds a fresh fragment and nulls
 * the other tab fields. The navigation listener skips rebuilding the shown tab unless
 * resetNavigationIndex has first zeroed currentNavItem. Purchases come from billing callbacks, are
 * stored by HawkUtil and sent to PurchaseSyncTask, and settle in onPurchaseVerified, while
 * onActivityResult dispatches on the codes of screens started here. onCreate loads userDetails
 * before the drawer and navigation setup that read it.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import evrivo.EvriVoFilterSheet;
import evrivo.EvriVoHomeFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.DhServices;
import com.talvarex.evrorex.category.CategoryActivity;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.download.ConnectionChangeReceiver;
import com.talvarex.evrorex.filter_global.FilterActivityNew;
import com.talvarex.evrorex.fragment.ArticleFragment;
import com.talvarex.evrorex.fragment.FragmentHost;
import com.talvarex.evrorex.fragment.GoldPriceVodafoneFragment;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.fragment.MyCollectionFragmentNew;
import com.talvarex.evrorex.fragment.NewsPaperFragment;
import com.talvarex.evrorex.fragment.UnlimitedFilter;
import com.talvarex.evrorex.geofencing.fragment.GeofenceDialogFragment;
import com.talvarex.evrorex.geofencing.fragment.EvriVoFragment;
import com.talvarex.evrorex.geofencing.mylocation.GeoModel;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.ClipsProfileDetailsModel;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.task.CheckSyncTask;
import com.talvarex.evrorex.task.GeoFenceTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.task.RelatedMagazinesLoader;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.trendingclips.ClipProfileActivity;
import com.talvarex.evrorex.utils.ActivityHolder;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.CouponDateHelper;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.GoldSubscription;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.InterstitialGate;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.NotificationHelper;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UserTypeTracer;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.BannerViewNewCustom;
import com.talvarex.evrorex.views.MainActivityCallback;
import com.talvarex.evrorex.views.OfferTextView;
import com.talvarex.evrorex.views.StorageSheetFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;
import com.evrorex.googleinapp.billing.models.InitUpgradeResponse;

import app.adapters.HomeFeedAdapter;
import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.PurchaseCallback;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;
import fonts.SecondaryFontLoader;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;
import payment.UpgradeOptionsTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements the callback interfaces of its fragments, background tasks, billing helpers and
 * dialogs, so each of them reports back to this one instance. Many of those callbacks end by
 * resetting currentNavItem and clicking a bottom-navigation item. That reuses the tab-opening path
 * of the item listener rather than swapping fragments directly.
 */
public class HomeActivity extends AppCompatActivity
        implements MenuItem.OnMenuItemClickListener,
        BannerViewNewCustom.OnBannerSelectedListener,
        ActionCallbacks, GoldSubscription.OnSubscriptionListener,
        SyncTask.SyncCompletedListener,
        GoldPriceVodafoneFragment.VodafoneOfferListener,
        GeofenceDialogFragment.StartReadingListener,
        UpgradeOptionsTask.UpgradeOptionsListener,
        EvriVoFragment.EvriVoListener,
        EvriVoHomeFragment.EvriVoHomeListener,
        DrawerLayout.DrawerListener,
        ArticleFragment.OnArticleMenuListener,
        HomeFragmentNew.NavigationListener, MainActivityCallback,
        HomeFeedAdapter.HomeActionListener,
        RelatedMagazinesLoader.RelatedMagazinesListener,
        EvriVoFilterSheet.FilterListener,
        SkuDetailsCallback,
        PurchaseCallback,
        InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback, GuestLoginTask.GuestLoginListener, CheckSyncTask.CheckSyncListener, ConnectionChangeReceiver.ConnectivityListener {

    /**
     * Static, so it survives recreate() and any new instance. onBackPressed compares it with the
     * current time and allows exit only when two home-tab back presses fall within 2000 ms.
     */
    private static long lastBackPressTime;
    public static String storeId = "0";
    /**
     * Request code shared by the search launches and the clip profile screen. When either returns,
     * onActivityResult refreshes the home feed's continue-reading, favourite and bookmark sections
     * and may start related-magazine loads.
     */
    public static int activityRequestCode = 104;
    private Context context;
    private TextView usernameText;
    private GoldSubscription goldSubscription;
    String referrer;
    private TextView likesCountText;
    private TextView goldStatusText;
    private TextView goldDescText;
    /**
     * Billing wrapper set up by initBilling, which runs from initManagers in onCreate and again on
     * each resume. onPause closes its connection, and initBilling reconnects whenever the client
     * is missing or not ready.
     */
    private BillingLifecycle billingHelper;
    OfferTextView exclusiveOfferView;
    private HawkUtil hawkUtil;
    ImageLoader imageLoader;
    private ImageView doubleArrowImage;
    /**
     * Badge refresher for push broadcasts. Both it and connectionReceiver are registered in
     * onResume and unregistered in onPause, so they only deliver while the screen is in front.
     */
    private PushReceiver pushReceiver;
    /**
     * Calls updateGoldStatus on each broadcast it gets; onDestroy unregisters it from
     * LocalBroadcastManager.
     */
    private BroadcastReceiver refreshReceiver;
    private ConnectionChangeReceiver connectionReceiver;
    private IntentFilter pushFilter;
    private TextView notificationCountText;
    private BottomNavigationView bottomNavigation;
    /**
     * Launcher used by launchParentalControl. Like updateLauncher, it is registered in onCreate,
     * since registerForActivityResult must be called before the activity is started.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Tab fragments. Each tab-opening method assigns its own field and nulls the other tab fields.
     * The non-null one tells the item listener which tab is being left, and lets callbacks forward
     * to a fragment only while it is live.
     */
    private HomeFragmentNew homeFragment;
    private ArticleFragment articlesFragment;
    private EvriVoHomeFragment srzFragment;
    /**
     * Receives the in-app update flow's result. Any non-null result resumes the deferred referral
     * routing when mag_temp_selected holds a selection.
     */
    ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    private View headerView;
    private LinearLayout nicknameLayout;
    private LottieAnimationView animationView;
    /**
     * Boxed flag set in onCreate: true when an af_sub1 value is stored. animateBannerOnLayout
     * keeps the bottom banner gone while it is true.
     */
    private Boolean hasAfSub;
    private DrawerLayout drawerLayout;
    private MagazineDatabase database;
    private EvriVoFragment geoFragment;
    /**
     * The screen_type resource string. "1" locks portrait and sends "phone" in the help URL, while
     * other values send "tablet". Result code 118 finishes the activity only when it is not "1".
     */
    private String screenType;
    private UserDetails userDetails;
    TextView offerTextView;
    private NewsPaperFragment newspaperFragment;
    private LinearLayout tryFreeLayout;
    private MyCollectionFragmentNew myCollectionsFragment;
    private LinearLayout upgradeLayout;
    private FragmentHost unlimitedFragment;
    private LinearLayout referEarnLayout;
    /**
     * The "referral" preferences file. onCreate and handleReferralIntent read referrer from it,
     * referral_goldClaimed_new in it gates the referral page, and openSrzFragment clears the saved
     * referrer coordinates in it.
     */
    private SharedPreferences prefs;
    private LinearLayout bottomBannerLayout;
    /**
     * True only when updateProfileHeader found active type "1" gold access. onCreate reads it for
     * the referral page check after setupNavigationDrawer has already run updateProfileHeader, so
     * the value is current there.
     */
    private boolean isGold;
    private GoldPriceVodafoneFragment subscriptionDialog;
    private AppUpdateManager appUpdateManager;
    private ProgressDialog progressDialog;
    /**
     * Update thresholds from the stored update_priority JSON, both -1 when none is stored.
     * checkForAppUpdate compares the fixed number 860331 against them.
     */
    int flexibleUpdateVersion;
    /**
     * Built on a background thread by initDynamoDb and read from other threads, so volatile makes
     * the write visible. It is null until that task ends. initManagers runs while the task may
     * still be working, so it may pass null to its GoldSubscription.
     */
    private volatile MagazineApiClient dynamoClient;
    int immediateUpdateVersion;
    private TextView followersCountText;
    private TextView followingCountText;
    public final String paymentMode = "PAYMENT_MODE";
    boolean pendingFlag = false;
    /**
     * The last purchase sent to PurchaseSyncTask from onPurchaseComplete. The guest login path
     * reads it to sync the same order, and a verified purchase clears it.
     */
    private Purchase pendingPurchase = null;
    private String afSub1 = "";
    /**
     * Raw list of Category rows for store "1", filled by setupNavigationDrawer. onMenuItemClick
     * indexes it with the clicked item's id, so menu ids must equal list positions.
     */
    private ArrayList categories = new ArrayList<>();
    private String googleAdId = "";
    /**
     * App config rows loaded in initManagers. Only element 0 is read: by shareApp for the trial
     * days and magazine count, and by the two header-flag methods, which return false when the
     * list is empty.
     */
    private ArrayList appConfigs = new ArrayList<>();
    /**
     * Set by openArticlesFromPending. openArticleTab consumes it only while the home item is
     * selected; otherwise it stays set.
     */
    private boolean openArticlesPending = false;
    private final Location location = null;
    String goldOfferPrice = "";
    /**
     * Decides whether the next declined-purchase dialog offers a retry. It starts true, and
     * onPurchasesReceived sets it false after each result. The already-owned path later sets it
     * from whether the consume query returned OK.
     */
    private boolean retryAllowed = true;
    /**
     * Product details keyed by product id. onPurchaseVerified reads it to put the price into
     * payment analytics, and it is passed to EventTracker with each purchase outcome.
     */
    private final Map<String, ProductDetails> skuDetailsMap = new HashMap<>();
    DecimalFormat priceFormat = new DecimalFormat("#,###,###");
    /**
     * Menu id of the tab last opened, or 0 after resetNavigationIndex. The item listener compares
     * the clicked id with it to skip rebuilding the shown tab, and updateGoldBanner picks its
     * texts by it.
     */
    int currentNavItem = 0;
    String monthlyPrice = "";
    String limitedOfferPeriod = "";
    /**
     * Starts true and is cleared once refreshNicknameStats sees a nickname, so drawer openings
     * fetch profile stats at most once. Result code 2 sets it again.
     */
    private boolean nicknameCheckPendingFlag = true;
    String goldOfferText = "";
    String oldGoldOfferPrice = "";
    /**
     * Set whenever a banner text is shown and cleared by the tab-opening methods.
     * animateBannerOnLayout reveals the bottom banner only while it is true.
     */
    boolean goldOfferShown = false;
    /**
     * Articles inner tab to select on the next articles open. openArticlesFragment hands it over
     * in the fragment bundle and clears it. Reselecting an articles tab that is already shown
     * passes it to selectTab instead.
     */
    private String pendingTab = null;
    /**
     * Age rating taken from the intent given to launchParentalControl. It is forwarded as a string
     * to the PIN screen that the launcher's result may open.
     */
    private int ageRating = 0;
    /**
     * Limits the parental PIN screen to one launch for this activity instance.
     */
    private boolean parentalPinShown = false;

    /**
     * Order matters here. The database and userDetails come before everything that reads them, and
     * the two result launchers are registered while still in onCreate. The drawer is built before
     * the bottom navigation, because tab code writes into header views such as offerTextView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityHolder.Companion.getInstance().setActivity(this);
        imageLoader = new ImageLoader(getApplicationContext());
        setContentView(R.layout.activity_home);
        UtilsKt.setCurrentTab("home");
        pushReceiver = new PushReceiver();

        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only result code 111 acts. The flag is set before the launch, so a 111
                    // result from any later parental-control launch does not open the PIN screen
                    // again. The PIN screen is started through the older startActivityForResult
                    // path with request code 901.
                    if (result.getResultCode() == 111 && !parentalPinShown) {
                        parentalPinShown = true;
                        Intent i = new Intent(this, ComposeMainActivity.class);
                        i.putExtra("parental_control_pin", true);
                        i.putExtra("ageRate", String.valueOf(ageRating));
                        startActivityForResult(i, 901);
                    }
                }
        );
        // Created here but only registered in onResume, with a connectivity filter, and
        // unregistered in onPause.
        connectionReceiver = new ConnectionChangeReceiver(this);
        pushFilter = new IntentFilter();
        pushFilter.addAction("com.evrorex.pushreceived");

        // One dialog shared by purchase verification and the sync flows. It cannot be cancelled by
        // back or an outside tap, so it stays until a callback such as onPurchaseVerified or
        // onSyncCompleted dismisses it.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.verfying_your_purchase));

        // Offer prices stored by ExclusiveOfferListener on an earlier run; both are empty strings
        // until a price has been fetched.
        goldOfferPrice = UserPrefs.getInstance(this).getStringWithDefault("gold_offer_price", "");
        oldGoldOfferPrice = UserPrefs.getInstance(this).getStringWithDefault("gold_offer_old_price", "");

        // The database must be open before getUserDetails. The userDetails loaded here is read by
        // most of the setup below and by the drawer and banner code.
        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen())
            database.openDatabase();
        userDetails = database.getUserDetails();
        // Runs before the rest of setup and may already start the payment screen when both
        // discount-coupon flags are set. It clears the first-time flag, so this happens only once.
        checkDiscountCoupon();

        Intent intent = getIntent();
        // Reactivation push: logs the open, then sets gold_offer_user and stores the offer link.
        // That flag later switches the drawer and banner texts to the three-month offer and adds
        // reactivation tracking to the banner click.
        if (intent.hasExtra("3-months-reactivation-offer")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "Push Notification");
            map.put("Action", "3 Month Activation");
            map.put("Page", "Home Page");
            map.put("uid", isLoggedIn() ? userDetails.getUserID() : "0");
            AppUtils.trackReactivationOffer(this, map);
            UserPrefs.getInstance(this).setBoolean("gold_offer_user", true);
            UserPrefs.getInstance(this).putStringValue("offer_deeplink", intent.getStringExtra("3-months-reactivation-offer"));
        }

        // initDynamoDb and fetchGoogleAdId work in the background, while initManagers runs
        // synchronously between them. The GoldSubscription built by initManagers may therefore see
        // no client yet; it is rebuilt when initDynamoDb finishes.
        initDynamoDb();
        initManagers();
        fetchGoogleAdId();

        boolean isLogin = getIntent().getBooleanExtra("is_login", false);

        // A login request for a logged-out user first removes the extra from the current intent,
        // so later reads of getIntent find no request. It then opens the login screen without a
        // request code.
        if (isLogin && !isLoggedIn()) {
            getIntent().removeExtra("is_login");
            Intent signInIntent = new Intent(this, LoginNewActivity.class);
            signInIntent.putExtra("is_login", true);
            startActivity(signInIntent);

        } else if (isLogin && isLoggedIn()) {
            Toast.makeText(this, "You are already logged in", Toast.LENGTH_LONG).show();
        }

        screenType = getResources().getString(R.string.screen_type);
        // The portrait lock applies only when screen_type is "1"; other screen types keep the
        // system orientation.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bottomBannerLayout = findViewById(R.id.layout_bottom_banner);
        animationView = findViewById(R.id.animationView);

        // Drives whether the bottom banner may appear: any stored af_sub1 value keeps it hidden.
        afSub1 = UserPrefs.getInstance(this).getStringWithDefault("af_sub1", "");
        if (afSub1.isEmpty()) {
            hasAfSub = Boolean.FALSE;
        } else {
            hasAfSub = Boolean.TRUE;
        }

        // With a stored campaign, the Lottie icon shows for one minute only after the campaign end
        // time and only when no end text is set. Before the end it stays hidden. ed_time is in
        // seconds, so "1000" becomes 1,000,000 ms before the comparison with the clock.
        String campaign = AppUtils.getCampaign(this);
        if (!campaign.isEmpty()) {
            AppConfigModel.Campaigns campaigns = new Gson().fromJson(campaign, AppConfigModel.Campaigns.class);
            long endTimeMillis = Long.parseLong(campaigns.getEd_time()) * 1000L;

            if (System.currentTimeMillis() > endTimeMillis) {
                if (campaigns.getEnd_text() != null && !TextUtils.isEmpty(campaigns.getEnd_text())) {
                    animationView.setVisibility(View.GONE);
                } else {
                    animationView.setVisibility(View.VISIBLE);
                    startAnimationTimer();
                }
            } else {
                animationView.setVisibility(View.GONE);
            }

            // The animation file is chosen by the user's country code: "IN", in any case, gets the
            // India variant, and any other or missing code gets the other one.
            if (userDetails != null &&
                    userDetails.getCountry_Code() != null &&
                    !TextUtils.isEmpty(userDetails.getCountry_Code()) &&
                    userDetails.getCountry_Code().equalsIgnoreCase("IN")) {
                animationView.setAnimation(R.raw.referindia);
            } else {
                animationView.setAnimation(R.raw.referusa);
            }
        } else {
            animationView.setVisibility(View.GONE);
        }

        // Registered in onCreate like the other launcher. startAppUpdateFlow passes it to the
        // update manager, so the update screen's result returns here.
        updateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    if (result != null) {
                        try {
                            if (!UserPrefs.getInstance(this).getStringPref("mag_temp_selected").isEmpty()) {
                                handleDeferredPurchase();
                            }
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                }
        );

        // Re-reads the campaign at click time instead of using the one parsed above, so a campaign
        // removed since creation makes the click do nothing.
        animationView.setOnClickListener(v -> {
            String campaign1 = AppUtils.getCampaign(HomeActivity.this);
            if (!campaign1.isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Refer And Earn");
                map.put("Engagement", "HP - Animation Icon Click");
                map.put("Page", "Home Page");
                AppUtils.trackEngagement(HomeActivity.this, map);
                AppConfigModel.Campaigns campaigns1 = new Gson().fromJson(campaign1, AppConfigModel.Campaigns.class);
                Intent shareIntent = new Intent(context, SharingActivity.class);
                shareIntent.setData(Uri.parse(campaigns1.getDeeplink()));
                context.startActivity(shareIntent);
            }
        });

        // Chooses one route by the first match, in this order: active campaign without gold;
        // Indian-currency free trial with a coupon; logged-in email-only user who has not claimed
        // gold (mobile-link login); email-only user who has claimed; unclaimed users without the
        // offer; then everyone else. Every route except the mobile-link one and the Indian
        // settings route ends in openSubscriptionPayment tagged "Home Banner".
        bottomBannerLayout.setOnClickListener(v -> {
            // Defaults to "0", so a user with no stored claim is treated as unclaimed by every
            // test below.
            String goldClaimed2 = UserPrefs.getInstance(this).getStringWithDefault("goldFreeTrialClaimedNew", "0");
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) &&
                    !database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                openSubscriptionPayment("Home Banner");
                return;
            }
            if (AppUtils.isIndianCurrency(this) &&
                    database.isFreeTrialActive(userDetails.getUuID(), "1") &&
                    CouponDateHelper.INSTANCE.hasDiscountCoupon(this)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Gold Subscription Page");
                map.put("Engagement", "UP - Gold Free");
                map.put("Page", "Unlimited Page");
                AppUtils.trackEngagement(HomeActivity.this, map);
                openSubscriptionPayment("Home Banner");
                return;
            }
            // Needs a logged-in user with an email but no mobile number, an unclaimed free trial,
            // no reactivation offer and Indian currency. Such users are asked to link a mobile
            // number instead of paying.
            if (isLoggedIn() && userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().isEmpty() && (userDetails.getUsrMob() == null || userDetails.getUsrMob().isEmpty()) && goldClaimed2.equals("0")
                    && !UserPrefs.getInstance(this).getBoolean("gold_offer_user", false) && AppUtils.isIndianCurrency(this)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Gold Subscription Page");
                map.put("Engagement", "UP - Gold Free");
                map.put("Page", "Unlimited Page");
                AppUtils.trackEngagement(HomeActivity.this, map);
                startMobileLinkLogin();
                return;
            }
            // Same email-only profile, but the trial was claimed ("1"), so the user goes straight
            // to payment whatever the currency.
            if (isLoggedIn() && userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().isEmpty() && (userDetails.getUsrMob() == null || userDetails.getUsrMob().isEmpty()) && goldClaimed2.equals("1")
                    && !UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Gold Subscription Page");
                map.put("Engagement", "UP - Gold Subscribe Now");
                map.put("Page", "Unlimited Page");
                AppUtils.trackEngagement(HomeActivity.this, map);
                openSubscriptionPayment("Home Banner");
                return;
            }
            // Unclaimed users without the reactivation offer. The guest_evrivo flag sends them to
            // payment. Otherwise Indian-currency users go through onOpenSettings, which opens
            // settings when logged in and sign-up when not.
            if (!goldClaimed2.equals("1") && !UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                if (UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "").equalsIgnoreCase("1")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Gold Subscription Page");
                    map.put("Engagement", "UP - Gold Free");
                    map.put("Page", "Unlimited Page");
                    AppUtils.trackEngagement(HomeActivity.this, map);
                    openSubscriptionPayment("Home Banner");
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", "Gold Subscription Page");
                map.put("Engagement", "UP - Gold Free");
                map.put("Page", "Unlimited Page");
                AppUtils.trackEngagement(HomeActivity.this, map);
                if (AppUtils.isIndianCurrency(this)) {
                    onOpenSettings();
                    return;
                }
                openSubscriptionPayment("Home Banner");
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Gold Subscription Page");
            map.put("Engagement", "UP - Gold Subscribe Now");
            map.put("Page", "Unlimited Page");
            AppUtils.trackEngagement(HomeActivity.this, map);
            // Reactivation-offer users get an extra event with their uid, or "0" for guests,
            // before the same payment route.
            if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("Type", "UP - Gold 3 Month Page");
                map1.put("Action", "UP - Banner Click");
                map1.put("Page", "Unlimited Page");
                map1.put("uid", isLoggedIn() ? userDetails.getUserID() : "0");
                AppUtils.trackReactivationOffer(HomeActivity.this, map1);
            }
            openSubscriptionPayment("Home Banner");
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        appUpdateManager = AppUpdateManagerFactory.create(this);
        goldStatusText = findViewById(R.id.goldStatusText);
        exclusiveOfferView = findViewById(R.id.goldStatusOffer);
        goldDescText = findViewById(R.id.goldDesc);
        drawerLayout = findViewById(R.id.drawer_layout);
        doubleArrowImage = findViewById(R.id.img_double_right_arrow);
        // The activity listens to its own drawer. onDrawerOpened refreshes profile stats, and
        // onDrawerClosed ends the hamburger page-duration tracking.
        drawerLayout.addDrawerListener(this);

        // Referrer text stored in the "referral" file, or empty. Later checks test it for partner
        // and deep-link markers.
        prefs = getSharedPreferences("referral", Context.MODE_PRIVATE);
        referrer = prefs.getString("referrer", "");
        System.out.println("@@@@@@@ Referrer: " + referrer);
        referrer = prefs.getString("referrer", "");

        // Records whether the referrer names the partner marker tested here. commit() writes
        // synchronously, unlike apply(), so the value is on disk when this returns.
        SharedPreferences.Editor editor = getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isAccentureLogin", referrer.contains("accenture"));
        editor.commit();
        boolean isAccentureUser = context.getSharedPreferences("AccentureUser", Context.MODE_PRIVATE)
                .getBoolean("isAccentureLogin", false);

        // True for a user with no id whose referrer carries either partner marker. It is false if
        // the separate partner flag is set or the referrer also mentions srz or smartreading.
        // Users for whom it is true are sent to login at once.
        boolean isAccentureLoggedOut = (userDetails == null ||
                userDetails.getUserID() == null ||
                userDetails.getUserID().isEmpty()) &&
                (referrer.contains("accenture") || referrer.contains("indianarmy")) &&
                !isAccentureUser &&
                !referrer.contains("srz") &&
                !referrer.contains("smartreading");

        if (isAccentureLoggedOut) {
            openLogin();
        }

        applyMenuMargins();

        // Must run before setupBottomNavigation. The drawer creates headerView and offerTextView,
        // which the tab-opening methods write through updateGoldBanner once the intent navigation
        // clicks a tab.
        setupNavigationDrawer();

        // The upgrade check runs only online and only while upgrade_sku_type is unknown.
        // onUpgradeResponse stores that type, so later creations skip the request.
        if (AppUtils.hasActiveTransport(this) &&
                UserPrefs.getInstance(this).getStringWithDefault("upgrade_sku_type", "").isEmpty()) {
            checkUpgradeOptions();
        }

        // The license preference defaults to true under this device's id, so the license service
        // is bound on every creation until a false value is stored under that key.
        if (getSharedPreferences("license", Context.MODE_PRIVATE)
                .getBoolean(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), true)) {
            new LicenseChecker(this).bindLicenseService();
        }

        // Crashlytics calls are wrapped so that a reporting failure is only logged and does not
        // stop onCreate.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("HomeActivity", toString());
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        // The user id reaches Crashlytics only for a logged-in user; "0" and empty ids count as
        // logged out.
        if (userDetails != null &&
                userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            try {
                FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        // The referral page opens only when the referral flag is set, the user is not gold and no
        // gold claim timestamp is stored (0). It fades in and returns with request code 1230.
        long goldClaimed = prefs.getLong("referral_goldClaimed_new", 0L);
        if (AppUtils.isReferralFlagSet(this) && !isGold && goldClaimed == 0L) {
            startActivityForResult(new Intent(this, ReferralWebPageActivity.class), 1230);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        UserPrefs userPrefs = UserPrefs.getInstance(this);
        // Marks the referral event as shown once a referrer is known; this class never sets it
        // back.
        if (!referrer.isEmpty() && !userPrefs.getBoolean("referral_event_show", false)) {
            userPrefs.setBoolean("referral_event_show", true);
        }
        // Videos start muted on each creation of this screen, whatever the user chose before.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("IS_VIDEO_MUTED", true)
                .apply();

        // Counts this creation as one app launch in UserPrefs.
        incrementLaunchCount();
        // Marks the initial tab and, through handleIntentNavigation, opens the tab the launch
        // intent asks for.
        setupBottomNavigation();

        // The storage sheet appears when the app object reports usage over its limit and the
        // warning has not been shown yet.
        EvrorexApp app = (EvrorexApp) getApplication();
        boolean hasSeenWarning = userPrefs.isStorageWarningShown();
        if (app.storageUsed > app.storageLimit && !hasSeenWarning) {
            new StorageSheetFragment().show(getSupportFragmentManager(), "storage");
        }

        // The stored priority JSON must hold both keys as integers. Example: an
        // android_min_immediate of 860400 makes 860331 <= 860400 true, so checkForAppUpdate starts
        // the immediate flow.
        String priority = UserPrefs.getInstance(this).getStringWithDefault("update_priority", "");
        if (!priority.isEmpty()) {
            JsonObject obj = new Gson().fromJson(priority, JsonObject.class);
            flexibleUpdateVersion = obj.get("android_min_flexible").getAsInt();
            immediateUpdateVersion = obj.get("android_min_immediate").getAsInt();
        } else {
            flexibleUpdateVersion = -1;
            immediateUpdateVersion = -1;
        }

        // A continue-reading launch opens collections directly and skips the price fetch.
        // currentNavItem is not set to the collections id here, so a later tap on that tab still
        // passes the listener's guard and builds a new fragment.
        if (intent.hasExtra("fromContinueReading")) {
            // Open My Collections directly instead of loading the home page
            myCollectionsFragment = new MyCollectionFragmentNew();
            replaceFragment(myCollectionsFragment);
            homeFragment = null;
            articlesFragment = null;
            srzFragment = null;
            newspaperFragment = null;
            unlimitedFragment = null;
            bottomNavigation.setSelectedItemId(R.id.navigation_my_collections);
            UserPrefs.getInstance(this).setEventSection(AppConstants.SECTION_MY_COLLECTIONS);
        } else {
            fetchPricesFromServer();
        }

        // From Android 13, posting notifications needs a runtime permission. It is requested only
        // when the stored enableNotificationPrompt is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                UserPrefs.getInstance(this).getInt("enableNotificationPrompt") == 1) {
            NotificationHelper.requestPostNotificationPermission(this, 1);
        }

        // Kept in a field so onDestroy can unregister it from LocalBroadcastManager.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateGoldStatus();
            }
        };
    }

    /**
     * Builds the drawer header: inflates it, wires each row to an analytics event plus its screen,
     * and styles the campaign row. It then fills the profile area through updateProfileHeader and
     * the gold row through updateGoldStatus. It stores headerView, offerTextView, upgradeLayout,
     * referEarnLayout and tryFreeLayout, which later refresh methods reuse. Each call inflates
     * another header into the NavigationView.
     */
    private void setupNavigationDrawer() {
        // Store "1" categories feed onMenuItemClick, which reads them by menu item id.
        categories = database.getCategories("1");
        NavigationView navigationView = findViewById(R.id.navigation_view);
        headerView = navigationView.inflateHeaderView(R.layout.navigation_header);
        offerTextView = headerView.findViewById(R.id.offer_txt);
        SwitchCompat themeToggle = headerView.findViewById(R.id.dark_theme);
        themeToggle.setTypeface(SecondaryFontLoader.loadFont(this));
        ImageView nightModeImg = headerView.findViewById(R.id.img_night_mode);

        UserPrefs userPrefs = UserPrefs.getInstance(context);
        boolean isDarkTheme = userPrefs.getBooleanDefaultFalse("dark_theme_enabled");

        themeToggle.setChecked(isDarkTheme);
        if (isDarkTheme) {
            nightModeImg.setImageResource(R.drawable.hamburger_moon);
        } else {
            nightModeImg.setImageResource(R.drawable.hamburger_sun);
        }

        // isPressed is true only for a user's touch, so the setChecked call above neither saves a
        // theme nor recreates. A real toggle stores the choice, tells the application, closes the
        // drawer and recreates so that the new theme applies.
        themeToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    AppUtils.trackUiModeChange(this, "Dark");
                    nightModeImg.setImageResource(R.drawable.hamburger_moon);
                } else {
                    AppUtils.trackUiModeChange(this, "Light");
                    nightModeImg.setImageResource(R.drawable.hamburger_sun);
                }
                userPrefs.setBoolean("dark_theme_enabled", isChecked);
                ((EvrorexApp) getApplicationContext()).setDarkTheme(isChecked);
                drawerLayout.closeDrawer(GravityCompat.START);
                reloadActivity();
            }
        });

        LinearLayout profileHeaderLayout = headerView.findViewById(R.id.navigation_header);
        profileHeaderLayout.setOnClickListener(v -> {
            HashMap<String, String> map12 = new HashMap<>();
            map12.put("OS", "Android");
            map12.put("Landing Page", "My Account Page");
            map12.put("Engagement", "HBP - User Profile");
            map12.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map12);

            // Leaving from the collections tab clears collection_store_instance, as each drawer
            // row that starts another screen does.
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            }

            // Uses request code 119; a result code 115 from it makes onActivityResult rebuild the
            // selected tab.
            startActivityForResult(new Intent(this, ComposeMainActivity.class).putExtra("SHOW_SETTINGS", true), 119);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            drawerLayout.closeDrawers();

            HashMap<String, String> map13 = new HashMap<>();
            map13.put("OS", "Android");
            map13.put("Page", "Settings");
            AppUtils.trackPageView(context, map13);
        });

        nicknameLayout = headerView.findViewById(R.id.navigation_nickname_layout);
        nicknameLayout.setOnClickListener(v -> {
            HashMap<String, String> nicknameMap = new HashMap<>();
            nicknameMap.put("OS", "Android");
            nicknameMap.put("Landing Page", "Connect Page");
            nicknameMap.put("Engagement", "HBP - Connect Profile");
            nicknameMap.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, nicknameMap);

            // A missing nickname is sent as an empty string rather than null.
            String nickName = userDetails.getNickName() != null ? userDetails.getNickName() : "";
            Intent intent = new Intent(context, ClipProfileActivity.class);
            intent.putExtra("nick_name", nickName);
            // Uses the shared request code, so the return refreshes the home sections the same way
            // a search return does.
            startActivityForResult(intent, activityRequestCode);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            drawerLayout.closeDrawers();
        });

        RelativeLayout settingsLayout = headerView.findViewById(R.id.navigation_settings_layout);
        settingsLayout.setOnClickListener(v -> {
            HashMap<String, String> map12 = new HashMap<>();
            map12.put("OS", "Android");
            map12.put("Landing Page", "Settings Page");
            map12.put("Engagement", "HBP - Settings");
            map12.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map12);

            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            }

            Intent intent = new Intent(this, ComposeMainActivity.class);
            intent.putExtra("SHOW_SETTINGS", true);
            startActivityForResult(intent, 119);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            drawerLayout.closeDrawers();

            HashMap<String, String> map13 = new HashMap<>();
            map13.put("OS", "Android");
            map13.put("Page", "Settings");
            AppUtils.trackPageView(context, map13);
        });

        RelativeLayout notificationLayout = headerView.findViewById(R.id.navigation_notification_layout);
        notificationCountText = headerView.findViewById(R.id.navigation_notification_count_textview);
        updateNotificationBadge();
        notificationLayout.setOnClickListener(v -> {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Notification Page");
            map.put("Engagement", "HBP - Notification");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);

            // Request code 780 has no branch of its own; whatever result code the notification
            // screen returns goes through the general result dispatch.
            startActivityForResult(new Intent(this, NotificationCenterActivity.class), 780);
            drawerLayout.closeDrawers();
        });

        LinearLayout helpLayout = headerView.findViewById(R.id.navigation_help_layout);
        upgradeLayout = headerView.findViewById(R.id.navigation_upgrade_layout);

        LinearLayout shareEvrorexLayout = headerView.findViewById(R.id.navigation_share_layout);
        referEarnLayout = headerView.findViewById(R.id.navigation_refer_earn);
        // Looks up the same id as referEarnLayout, so both names point at one view. The styling
        // and click listener below apply to the refer row, and onResume later replaces that
        // listener and sets its visibility.
        LinearLayout campaignLayout = headerView.findViewById(R.id.navigation_refer_earn);
        ImageView referImageView = headerView.findViewById(R.id.navigation_refer_earn_imageview);
        TextView referTextView = headerView.findViewById(R.id.navigation_refer_earn_textview);
        LinearLayout badgeLayout = headerView.findViewById(R.id.navigation_refer_earn_badge);

        refreshUserDetails();
        // A stored "subscription" type lets updateUpgradeVisibility decide. Any other stored type
        // hides the upgrade row. With nothing stored, the row keeps its inflated visibility.
        if (!UserPrefs.getInstance(this).getStringPref("upgrade_sku_type").isEmpty() && UserPrefs.getInstance(this).getStringPref("upgrade_sku_type") != null) {
            if (UserPrefs.getInstance(this).getStringPref("upgrade_sku_type").equalsIgnoreCase("subscription")) {
                updateUpgradeVisibility();
            } else {
                upgradeLayout.setVisibility(View.GONE);
            }
        }

        String campaign = AppUtils.getCampaign(this);
        if (!campaign.isEmpty()) {
            AppConfigModel.Campaigns campaigns = new Gson().fromJson(campaign, AppConfigModel.Campaigns.class);
            AppConfigModel.Menu camData = campaigns.getMenu();
            // The campaign's menu block styles the row only when it is present and not entirely
            // empty. Colours are parsed from strings, with a separate dark-theme colour.
            if (camData != null && !camData.isAllEmpty()) {

                if (isDarkTheme) {
                    referEarnLayout.setBackgroundColor(Color.parseColor(camData.getBgcolor_dark()));
                } else {
                    referEarnLayout.setBackgroundColor(Color.parseColor(camData.getBgcolor()));
                }
                campaignLayout.setVisibility(View.VISIBLE);

                if (camData.getName() != null)
                    referTextView.setText(camData.getName());

                referTextView.setTextColor(Color.parseColor(camData.getTextcolor()));
                if (camData.getImg() != null && !camData.getImg().isEmpty())
                    imageLoader.loadImageNewGrey(camData.getImg(), referImageView);

                // The badge shows only when the campaign marks it "1"; without a campaign it is
                // hidden below.
                if (camData.getBadge() != null && camData.getBadge().equals("1")) {
                    badgeLayout.setVisibility(View.VISIBLE);
                }
                campaignLayout.setOnClickListener(v -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "HBP - " + campaigns.getName());
                    map.put("Page", "Hamburger Page");
                    map.put("Landing Page", campaigns.getName());
                    AppUtils.trackEngagement(context, map);
                    Intent intent = new Intent(context, SharingActivity.class);
                    intent.setData(Uri.parse(campaigns.getDeeplink()));
                    context.startActivity(intent);
                });
            }
        } else {
            badgeLayout.setVisibility(View.GONE);
        }

        upgradeLayout.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "HBP - Gold Upgrade Page");
            map.put("Engagement", "Upgrade");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(HomeActivity.this, map);
            startGoldUpgrade();
        });

        // Builds the help page URL from slash-separated segments in a fixed order: account id,
        // platform, device type, two fixed words, locale, unique id, the fixed number 860331, OS
        // release, device id, store id and token. Each user-derived segment falls back to "0" when
        // missing.
        helpLayout.setOnClickListener(view -> {
            drawerLayout.closeDrawers();
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Help Page");
            map.put("Engagement", "HBP - Help");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(HomeActivity.this, map);

            HashMap<String, String> map1 = new HashMap<>();
            map1.put("OS", "Android");
            map1.put("Page", "Help");
            AppUtils.trackPageView(HomeActivity.this, map1);

            // The database is reopened if it was closed, and the user is reloaded, so the URL
            // reflects the current login.
            if (!database.getDatabase().isOpen())
                database.openDatabase();
            refreshUserDetails();

            String token = UserPrefs.getInstance(context).getUserTokenFrom(context);
            String tokenValue = (token == null || token.isEmpty()) ? "0" : token;

            // The locale defaults to "en" when the user never picked a language.
            String locale = UserPrefs.getInstance(context).getStringWithDefault("lang_selected", "en");

            String userId = userDetails != null && userDetails.getUuID() != null &&
                    !userDetails.getUuID().equals("0") && !userDetails.getUuID().isEmpty()
                    ? userDetails.getUuID() : "0";

            String stores = userDetails != null && userDetails.getStoreID() != null
                    ? userDetails.getStoreID() : "0";

            String appVersion = String.valueOf(860331);

            String androidVersion = Build.VERSION.RELEASE;
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // Screen type "1" sends "phone"; every other type sends "tablet".
            String deviceName = getResources().getString(R.string.screen_type).equals("1")
                    ? "phone" : "tablet";

            String accountId = userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                    ? userDetails.getUserID() : "0";

            String url = "https://help.app.example/helpandsupport/"
                    + accountId + "/android/" + deviceName + "/normal/st/" + locale + "/" + userId + "/" + appVersion + "/"
                    + androidVersion + "/" + deviceId + "/" + stores + "/" + tokenValue;

            Intent helpIntent = new Intent(HomeActivity.this, WebPageActivity.class);
            helpIntent.putExtra("url", url);
            startActivity(helpIntent);
        });

        shareEvrorexLayout.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Engagement", "HBP - Share");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);

            // The drawer is closed, only if it is open, before the share chooser appears.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            shareApp();
        });

        LinearLayout freeMagZoneLayout = headerView.findViewById(R.id.navigation_freemag_zone_layout);
        // Hidden for users whose store id is known and is not "1"; a missing user or store id
        // leaves the row visible.
        if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase("1")) {
            freeMagZoneLayout.setVisibility(View.GONE);
        }

        freeMagZoneLayout.setOnClickListener(view -> {
            drawerLayout.closeDrawers();
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Stories Page");
            map.put("Engagement", "HBP - Trending News");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);
            openStoriesSection();
        });
        updateProfileHeader();

        // Menu items of the NavigationView only close the drawer; returning true marks the item as
        // handled.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            drawerLayout.closeDrawers();
            return true;
        });

        RelativeLayout categoriesLayout = headerView.findViewById(R.id.navigation_categories_layout);
        RelativeLayout languagesLayout = headerView.findViewById(R.id.navigation_languages_layout);
        categoriesLayout.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Category Listing Page");
            map.put("Engagement", "HBP - Category");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);
            startActivity(new Intent(this, CategoryActivity.class).putExtra("isFrom", "0"));
        });
        languagesLayout.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Language Page");
            map.put("Engagement", "HBP - Language");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);
            startActivity(new Intent(this, CategoryListingActivity.class).putExtra("isFrom", "1"));
        });

        LinearLayout aboutLayout = headerView.findViewById(R.id.navigation_about_layout);
        aboutLayout.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "About Page");
            map.put("Engagement", "HBP - Category");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);
            startActivity(new Intent(this, AboutEvrorexActivity.class));
        });

        // tryFreeLayout must be set before updateGoldStatus, which toggles it.
        tryFreeLayout = headerView.findViewById(R.id.layout_try_free);
        updateGoldStatus();
    }

    /**
     * Reloads the user and rebuilds the current tab; currentNavItem is zeroed first so that the
     * click passes the listener's guard. Home and articles both land on home and reset the login
     * preference, collections and unlimited rebuild themselves, and the srz tab is left as it is.
     * The drawer header is refreshed last.
     */
    private void refreshNavigation() {
        resetNavigationIndex();

        // Creates and opens a database if the field was never set, before refreshUserDetails reads
        // it.
        if (this.database == null) {
            this.database = new MagazineDatabase(this);
            if (!this.database.getDatabase().isOpen())
                this.database.openDatabase();
        }
        refreshUserDetails();
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_home) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            resetLoginPreference();
        } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_articles) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            resetLoginPreference();
        } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
        } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_unlimited) {
            bottomNavigation.findViewById(R.id.navigation_unlimited).performClick();
        }
        updateProfileHeader();
    }

    /**
     * Acts only for a logged-in user with the home tab live: it reloads the home bookmarks section
     * without forcing it and clears bookmark_click. Otherwise it does nothing.
     */
    private void resetBookmarkState() {
        if (userDetails != null &&
                userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty()) {
            if (homeFragment != null) {
                homeFragment.loadBookmarksSection(false);
                UserPrefs.getInstance(this).setBoolean("bookmark_click", false);
            }
        }
    }

    /**
     * Opens login in mobile-link mode with request code 111. That result refreshes navigation and
     * rechecks the discount coupon.
     */
    private void startMobileLinkLogin() {
        startActivityForResult(new Intent(HomeActivity.this, LoginNewActivity.class).putExtra("fromActivity", "showMobileLink"), 111);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Fills the bottom banner and shows it. A null title uses the read-it-all text, and a null
     * price is chosen by currency: Indian users get a fixed rupee line. Offer users get the
     * limited-offer text followed by limitedOfferPeriod and a percent sign, so a period of "50"
     * gives "...50%". Others get monthlyPrice and the per-month text. isBoldText enlarges the
     * title to 20 sp and shrinks the price to 14 sp, and nothing here resets those sizes.
     */
    private void showGoldOffer(CharSequence title, String price, Boolean isBoldText) {
        goldDescText.setVisibility(View.VISIBLE);
        goldDescText.setText(title == null ? context.getResources().getString(R.string.read_it_all_text) : title);
        if (isBoldText) {
            goldStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            goldDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        }
        goldStatusText.setVisibility(View.VISIBLE);
        exclusiveOfferView.setVisibility(View.GONE);
        if (AppUtils.isIndianCurrency(this)) {
            goldStatusText.setText(price == null ? "Starting at \u20b9399.00/month" : price);
        } else if (AppUtils.isGoldOfferAvailable(this)) {
            goldStatusText.setText(price == null
                    ? String.format("%s%s%%", getResources().getString(R.string.limited_period_offer), limitedOfferPeriod)
                    : price);
        } else {
            goldStatusText.setText(price == null
                    ? String.format("Starting at %s%s", monthlyPrice, getResources().getString(R.string.per_monthly))
                    : price);
        }

        // goldOfferShown must be set before showBottomBar, whose layout listener checks it when
        // revealing the banner.
        goldOfferShown = true;
        showBottomBar();
    }

    /**
     * Opens the stories deep link saved as spl_news_section JSON through SharingActivity, with
     * storiesType 10. With no saved section or an empty link nothing happens.
     */
    private void openStoriesSection() {
        String newsSectionJson = UserPrefs.getInstance(context).getStringWithDefault("spl_news_section", "");
        if (!newsSectionJson.isEmpty()) {
            AppConfigModel.NewsSection newsSection = new Gson().fromJson(newsSectionJson, AppConfigModel.NewsSection.class);
            String deeplink1 = newsSection.getDeeplink().replaceAll("/", "/");
            if (!deeplink1.isEmpty()) {
                Intent shareIntent = new Intent(HomeActivity.this, SharingActivity.class);
                shareIntent.setData(Uri.parse(deeplink1));
                shareIntent.putExtra("storiesType", 10);
                startActivity(shareIntent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }

    /**
     * Slides the banner back to its laid-out position (translation 0), where it rests while the
     * bottom bar is hidden.
     */
    private void showBottomBanner() {
        bottomBannerLayout.animate()
                .translationY(0.0F)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    /**
     * Waits for the next layout pass so the bottom bar's height is known, and removes itself so it
     * runs once. It then lifts the banner by that height over 250 ms to sit above the bar; a 168
     * px bar gives translationY -168. At the start of the animation the banner is made visible
     * only if goldOfferShown is set and no af_sub1 value is stored.
     */
    private void animateBannerOnLayout() {
        bottomNavigation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomNavigation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float height = bottomNavigation.getHeight();
                bottomBannerLayout.animate().translationY(-height).setDuration(250L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (goldOfferShown)
                            bottomBannerLayout.setVisibility(hasAfSub.booleanValue() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Replays purchases that onPurchaseComplete stored locally and that were not yet verified. With
     * none stored, it only queries the billing client. Each stored purchase gets its own
     * PurchaseSyncTask. OutOfMemoryError is an Error, not an Exception, so it has its own catch.
     */
    private void syncPendingPurchases() {
        try {
            ArrayList<Purchase> pendingPurchases = hawkUtil.getPendingPurchase();

            if (pendingPurchases == null || pendingPurchases.isEmpty()) {
                // With nothing stored, a purchase query still runs, but the callback given here
                // ignores its results.
                billingHelper.queryPurchases((billingResult1, purchases1) -> {
                });
                return;
            }

            for (int i = 0; i < pendingPurchases.size(); i++) {
                Purchase purchase1 = pendingPurchases.get(i);

                // The token and partner id are read per purchase, each from the current UserPrefs
                // values.
                String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                String loginPartnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");

                // Null entries are skipped. Each other stored purchase gets its own sync task,
                // which reports back to this activity as its listener.
                if (purchase1 != null) {
                    String campaignId = UtilsKt.getCampaignId();
                    new PurchaseSyncTask(HomeActivity.this, purchase1, userToken, campaignId, loginPartnerId).execute();
                }
            }
        } catch (OutOfMemoryError oom) {
            ErrorReporter.logException(oom);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    private void resetLoginPreference() {
        UserPrefs.getInstance(this).putInt("login", 0);
    }

    /**
     * Shows the drawer's upgrade row based on the type "1" gold record with the largest getSd()
     * value. Its getMids() string is split on "_". Segment 0 sets the stored purchased_platform
     * (segment 1 then decides iOS, else Web) and must be "1" for the row to show. Segments 3 and 4
     * and the record's day span decide the rest. Example: "1_0_0_1_1" shows the row for a 30-day
     * span and hides it for a 365-day span.
     */
    private void updateUpgradeVisibility() {

        // Any of these hides the row: no user or unique id, no active type "1" access, or no gold
        // records.
        if (userDetails == null || userDetails.getUuID() == null) {
            upgradeLayout.setVisibility(View.GONE);
            return;
        }

        if (!database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            upgradeLayout.setVisibility(View.GONE);
            return;
        }

        ArrayList<GetMagGold> goldPurchases = database.getMagGold(userDetails.getUuID(), "1");

        if (goldPurchases.isEmpty()) {
            upgradeLayout.setVisibility(View.GONE);
            return;
        }

        // Latest start date first
        Collections.sort(goldPurchases, (o1, o2) -> {
            long t1 = Long.parseLong(o1.getSd());
            return Long.compare(Long.parseLong(o2.getSd()), t1);
        });

        // An empty getMids() string has no segments to read, so it hides the row.
        if (goldPurchases.get(0).getMids().equalsIgnoreCase("")) {
            upgradeLayout.setVisibility(View.GONE);
            return;
        }

        String[] data = goldPurchases.get(0).getMids().split("_");

        UserPrefs.getInstance(this).putStringValue(
                "purchased_platform",
                data[0].equals("1") ? "Android"
                        : data[1].equals("1") ? "iOS" : "Web"
        );

        if (!data[0].equalsIgnoreCase("1")) {
            upgradeLayout.setVisibility(View.GONE);
            return;
        }

        long startDate = Long.parseLong(goldPurchases.get(0).getSd());
        // The difference is read as seconds, and TimeUnit.convert truncates. So 2,764,800 s is
        // exactly 32 days, and 2,851,199 s still counts as 32.
        long diffDays = TimeUnit.DAYS.convert(
                Long.parseLong(goldPurchases.get(0).getEd()) - startDate,
                TimeUnit.SECONDS
        );

        // A "0" in segment 3 or 4 shows the row. The checks below then only matter when both
        // segments are non-zero, where "1" and "1" hides the row for spans over 32 days.
        if (data[3].equalsIgnoreCase("0") || data[4].equalsIgnoreCase("0")) {
            upgradeLayout.setVisibility(View.VISIBLE);
        }

        if (!data[3].equalsIgnoreCase("0") && !data[4].equalsIgnoreCase("0")) {
            if (data[3].equalsIgnoreCase("1") && data[4].equalsIgnoreCase("0")) {
                if (diffDays <= 32L) {
                    upgradeLayout.setVisibility(View.VISIBLE);
                    return;
                }
                upgradeLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (data[3].equalsIgnoreCase("1") && data[4].equalsIgnoreCase("1")) {
                if (diffDays <= 32L) {
                    upgradeLayout.setVisibility(View.VISIBLE);
                    return;
                }
                upgradeLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (diffDays <= 32L) {
            upgradeLayout.setVisibility(View.VISIBLE);
            return;
        }
        upgradeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Zeroing currentNavItem makes the next item click rebuild its tab, because the listener
     * compares the clicked id with it. Callers do this before performClick whenever they want a
     * fresh fragment.
     */
    private void resetNavigationIndex() {
        currentNavItem = 0;
    }

    /**
     * Asks the Play update manager for update info. When an update is available, the immediate
     * flow starts if 860331 is at or below immediateUpdateVersion. Otherwise the flexible flow
     * starts if 860331 is at or below flexibleUpdateVersion or either threshold is -1. Example:
     * thresholds of 860000 immediate and 860500 flexible give the flexible flow. Failures are only
     * logged. The srz location fetch starts at once, before the update info arrives.
     */
    final void checkForAppUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                appUpdateInfo.availableVersionCode();
                if (860331 <= immediateUpdateVersion) {
                    startAppUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
                    return;
                }

                if (860331 <= flexibleUpdateVersion || flexibleUpdateVersion == -1 || immediateUpdateVersion == -1) {
                    startAppUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE);
                }
            }
        }).addOnFailureListener(ErrorReporter::logException);

        fetchEvriVoLocation(null, false);
    }

    /**
     * recreate() rebuilds the activity so that its resources pick up the newly chosen theme.
     */
    private void reloadActivity() {
        recreate();
    }

    /**
     * Sets the bottom banner texts for the current tab. On the unlimited tab it walks the offers
     * in priority order. On the home tab it only handles reactivation-offer users, and every other
     * tab is left unchanged. It returns at once while context is still null.
     */
    final void updateGoldBanner() {

        if (context == null) return;

        UserPrefs userPrefs = UserPrefs.getInstance(context);
        CouponDateHelper dateHelper = CouponDateHelper.INSTANCE;
        String cancelledMillisStr = userPrefs.getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0");

        if (currentNavItem == R.id.navigation_unlimited) {

            String goldFreeTrialClaimed = UserPrefs.getInstance(this).getStringWithDefault("goldFreeTrialClaimedNew", "0");

            // Java binds && tighter than ||, so this reads as (campaign active and no gold) or a
            // discount coupon. A coupon alone is enough for the subscribe prompt.
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) && !database.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    || dateHelper.hasDiscountCoupon(this)) {
                showFreeTrialPrompt("Subscribe Now", R.string.dont_miss_unlimited_reading);
                return;
            }
            if (database.isFreeTrialActive(userDetails.getUuID(), "1") && AppUtils.isIndianCurrency(context)
                    || dateHelper.hasDiscountCoupon(this)) {
                showFreeTrialPrompt(context.getResources().getString(R.string.your_free_trial_ends_soon), R.string.dont_miss_unlimited_reading);
                return;
            }

            // The double arrow appears only with the two prompts above.
            doubleArrowImage.setVisibility(View.GONE);

            // Active gold hides the banner. A stored cancellation still within date brings the
            // banner back with a days-remaining title, because showGoldOffer sets goldOfferShown
            // again.
            if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                goldOfferShown = false;
                bottomBannerLayout.setVisibility(View.GONE);

                if (dateHelper.isNonZeroDate(cancelledMillisStr) &&
                        dateHelper.describeDate(cancelledMillisStr).equals("within date")) {
                    showGoldOffer(
                            context.getString(R.string.your_free_trial_ends_in_days,
                                    Integer.valueOf(dateHelper.daysSince(cancelledMillisStr))),
                            "Don't miss out on unlimited reading. Subscribe Now", Boolean.TRUE
                    );
                }
            } else if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                showExclusiveOffer();
            } else if (goldFreeTrialClaimed.equals("1")) {
                showGoldOffer(null, null, Boolean.FALSE);
            } else if (isLoggedIn() && (userDetails.getUsrEmail() == null || userDetails.getUsrEmail().isEmpty())) {
                if (isLoggedIn() && (userDetails.getUsrEmail() == null || userDetails.getUsrEmail().isEmpty()
                        || userDetails.getUsrMob() != null || !userDetails.getUsrMob().isEmpty())) {
                    goldDescText.setVisibility(View.VISIBLE);
                    goldStatusText.setVisibility(View.VISIBLE);
                    exclusiveOfferView.setVisibility(View.GONE);
                    goldOfferShown = true;
                    showBottomBar();
                } else {
                    goldDescText.setVisibility(View.VISIBLE);
                    goldStatusText.setVisibility(View.VISIBLE);
                    exclusiveOfferView.setVisibility(View.GONE);
                    goldDescText.setText(context.getResources().getString(R.string.read_it_all_text));
                    goldStatusText.setText(getResources().getString(R.string.unlimited_offer));
                    goldOfferShown = true;
                    showBottomBar();
                }
            } else {
                goldDescText.setVisibility(View.VISIBLE);
                goldStatusText.setVisibility(View.VISIBLE);
                exclusiveOfferView.setVisibility(View.GONE);
                goldDescText.setText(context.getResources().getString(R.string.read_it_all_text));
                goldStatusText.setText(getResources().getString(R.string.unlimited_offer));
                goldOfferShown = true;
                showBottomBar();
            }

            // The special-trial flag overrides the status and drawer offer texts after whichever
            // branch above ran.
            if (UserPrefs.getInstance(this).getBoolean("gold_special_trial_user", false)) {
                goldStatusText.setText(getResources().getString(R.string.unlimited_offer_90));
                offerTextView.setText(getResources().getString(R.string.unlimited_offer_90));
            }

        } else if (currentNavItem == R.id.navigation_home &&
                UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
            if (offerTextView != null && !goldOfferPrice.isEmpty()) {
                offerTextView.setText(String.format("3 Months for %s", goldOfferPrice));
                return;
            }
            showExclusiveOffer();
        }
    }

    /**
     * Turns a selected_tab name into the collections page index stored under "collection".
     * Example: "bookmarks" gives 5, and an unknown name gives 0. onShowAll and onViewAllFeatured
     * store 3 and 2, the same values as "purchased" and "favorites".
     */
    private int getTabIndex(String tab) {
        switch (tab) {
            case "clips":
                return 1;
            case "favorites":
                return 2;
            case "purchased":
                return 3;
            case "articles":
                return 4;
            case "bookmarks":
                return 5;
            case "topics":
                return 6;
            case "hashtags":
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Marks the item named by the BTM_NAV extra, defaulting to home, and records the event
     * section. On the first setup the item listener is not attached yet, so this only highlights
     * an item and opens no fragment.
     */
    final void selectInitialTab() {
        Intent intent = getIntent();

        if (Objects.equals(intent.getStringExtra("BTM_NAV"), "BTM_NAV_HOME")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_home);
            UserPrefs.getInstance(getBaseContext()).setEventSection(AppConstants.SECTION_HOME);
        } else if (Objects.equals(intent.getStringExtra("BTM_NAV"), "BTM_NAV_STORIES")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_articles);
            UserPrefs.getInstance(getBaseContext()).setEventSection(AppConstants.SECTION_STORIES);
        } else if (Objects.equals(intent.getStringExtra("BTM_NAV"), "BTM_NAV_UNLIMITED")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_unlimited);
            UserPrefs.getInstance(getBaseContext()).setEventSection(AppConstants.SECTION_UNLIMITED);
        } else {
            bottomNavigation.setSelectedItemId(R.id.navigation_home);
            UserPrefs.getInstance(getBaseContext()).setEventSection(AppConstants.SECTION_HOME);
        }
    }

    /**
     * The default title "SRZ" is sent as "srz"; any other title, such as a retitled item's, is
     * sent unchanged.
     */
    private void sendSrzEngagement(String mainTitle) {
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("feature_name", mainTitle.equals("SRZ") ? "srz" : mainTitle);
        map3.put("interaction_type", "action");
        map3.put("feature_type", "bottombar");
        map3.put("ui_type", "fullscreen");
        map3.put("action", "click");
        map3.put("campaign_id", UtilsKt.getCampaignId());
        map3.put("readtype", "");
        map3.put("section", "srz");
        UtilsKt.trackUserEvent(context, "engagement", userDetails, null, "mg_srz", map3, true);
    }

    /**
     * popBackStack only queues a pop, so the count does not drop during the loop and one pop is
     * queued per entry. The loop is skipped while finishing and once state is saved, because
     * popping after that throws IllegalStateException.
     */
    private void popBackStackAll() {
        try {
            if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /** The gold banner's double arrow, which the home feed reads before it opens a magazine. */
    public ImageView doubleRightArrow() {
        return doubleArrowImage;
    }

    /**
     * Shows a two-line prompt: the headline in semibold 20 sp and the string resource dontMiss in
     * light 16 sp, with the double arrow visible. The fonts are read from assets on each call.
     */
    private void showFreeTrialPrompt(String headline, int dontMiss) {
        Typeface semiBold = Typeface.createFromAsset(getAssets(), "Hind-Semibold.ttf");
        Typeface light = Typeface.createFromAsset(getAssets(), "Hind-Light.ttf");
        goldDescText.setVisibility(View.VISIBLE);
        goldDescText.setTypeface(semiBold);
        goldDescText.setTextSize(20.0F);
        doubleArrowImage.setVisibility(View.VISIBLE);
        goldDescText.setText(headline);
        goldStatusText.setTypeface(light);
        goldStatusText.setTextSize(16.0F);
        goldStatusText.setVisibility(View.VISIBLE);
        exclusiveOfferView.setVisibility(View.GONE);
        goldStatusText.setText(context.getResources().getString(dontMiss));
        goldOfferShown = true;
        showBottomBar();
    }

    /**
     * From the home tab with openArticlesPending set, the flag is consumed, the articles tab opens
     * and the live fragment is given the tab directly. Otherwise the tab is stored in pendingTab.
     * The articles open then passes it to the new fragment, or to selectTab when articles is
     * already current.
     */
    private void openArticleTab(String tabValue) {
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_home && openArticlesPending) {
            openArticlesPending = false;
            bottomNavigation.findViewById(R.id.navigation_articles).performClick();
            if (articlesFragment != null) {
                articlesFragment.selectTab(tabValue);
            }
        } else {
            pendingTab = tabValue;
            bottomNavigation.findViewById(R.id.navigation_articles).performClick();
        }
    }

    /**
     * Sets the drawer's try-free row and offer text from the user's gold access. Active gold hides
     * try-free and leaves only the cancellation check. Otherwise the text is buy-now for an active
     * campaign, the three-month price for offer users, and a currency-based trial text for the
     * rest. It needs headerView, so it only works after setupNavigationDrawer.
     */
    private void updateGoldStatus() {

        RelativeLayout goldLayout = headerView.findViewById(R.id.navigation_gold_layout);

        if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            if (tryFreeLayout != null) {
                tryFreeLayout.setVisibility(View.GONE);
            }
            showTryFreeIfExpired(goldLayout);
            return;
        }

        if (tryFreeLayout != null) {
            tryFreeLayout.setVisibility(View.VISIBLE);
        }

        if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) &&
                !database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {

            if (offerTextView != null) {
                offerTextView.setText(getResources().getString(R.string.buy_now));
            }

        } else if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {

            if (offerTextView != null) {
                offerTextView.setText(String.format("3 Months for%s", goldOfferPrice));
            }

        } else {

            if (offerTextView != null) {

                if (AppUtils.isIndianCurrency(this)) {

                    // Indian-currency guests without a coupon are told to claim the free trial;
                    // logged-in users and coupon holders see try-gold.
                    offerTextView.setText(
                            (!isLoggedIn() && !CouponDateHelper.INSTANCE.hasDiscountCoupon(this))
                                    ? getResources().getString(R.string.claim_free_trial)
                                    : getResources().getString(R.string.try_gold)
                    );

                } else {
                    offerTextView.setText(
                            getResources().getString(R.string.try_free)
                    );
                }
            }
        }
    }

    /**
     * Reloads user details on a background thread. publishProgress then hands the home rebuild to
     * the UI thread while the two config reloads continue in the background; the rebuild is
     * skipped if the activity is finishing. Result code 116 starts this.
     */
    private void refreshHomeAsync() {
        new CoroutineAsyncTask<Void, Void, Void>("filterAsync") {
            @Override
            public Void doInBackground(Void... voids) {
                refreshUserDetails();
                publishProgress();
                DhServices.getConfigStore().reload();
                DhServices.refreshConfig();
                return null;
            }

            @Override
            public void onProgressUpdate(Void... values) {
                if (!isFinishing()) {
                    resetNavigationIndex();
                    bottomNavigation.findViewById(R.id.navigation_home).performClick();
                }
            }
        }.execute();
    }

    /**
     * Logs the drawer gold click as a free-trial click when no referral claim or referral flag
     * exists, and otherwise as a plain gold click. It adds the reactivation event for offer users,
     * then opens payment tagged "Home Navigation bar".
     */
    private void trackGoldClick() {
        if (prefs.getLong("referral_goldClaimed_new", 0L) == 0L && !AppUtils.isReferralFlagSet(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Payment Page");
            map.put("Engagement", "HBP - Gold Free");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Landing Page", "Payment Page");
            map.put("Engagement", "HBP - Gold");
            map.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map);
        }

        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "HBP - Gold 3 Month Page");
            map.put("Action", "HBP - Click");
            map.put("Page", "Hamburger Page");
            map.put("uid", isLoggedIn() ? userDetails.getUserID() : "0");
            AppUtils.trackReactivationOffer(this, map);
        }

        openSubscriptionPayment("Home Navigation bar");
    }

    private void applyMenuMargins() {
        if (screenType.equalsIgnoreCase("3")) {
            int margin = (int) AppUtils.scaleToDensity(20.0F, this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(margin, 0, margin, margin);
        }
    }

    /**
     * Sets item 3's visibility and the canShowNews flag, marks the initial tab, bolds the item
     * labels, attaches the item listener and then applies the intent's navigation extras. Because
     * the listener is attached after selectInitialTab, the first setup opens fragments only
     * through handleIntentNavigation's clicks. Result code 121 runs it again.
     */
    final void setupBottomNavigation() {

        if (this.database == null) {
            this.database = new MagazineDatabase(this);
            if (!this.database.getDatabase().isOpen())
                this.database.openDatabase();
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        List availableStoreIds = AppUtils.getAvailableCountries(context);

        // Every branch shows item 3; only canShowNews differs. It is true when the store id is in
        // the available-country list or is one of the fixed ids below. Example: store "26" outside
        // the list still gives true, while store "5" outside it gives false.
        if (userDetails != null && userDetails.getStoreID() != null &&
                availableStoreIds != null && availableStoreIds.contains(userDetails.getStoreID())) {
            bottomNavigation.getMenu().getItem(3).setVisible(true);
            UserPrefs.getInstance(this).setBoolean("canShowNews", true);
        } else if (userDetails != null && userDetails.getStoreID() != null &&
                (userDetails.getStoreID().equalsIgnoreCase("1") ||
                        userDetails.getStoreID().equalsIgnoreCase("8") ||
                        userDetails.getStoreID().equalsIgnoreCase("9") ||
                        userDetails.getStoreID().equalsIgnoreCase("10") ||
                        userDetails.getStoreID().equalsIgnoreCase("26") ||
                        userDetails.getStoreID().equalsIgnoreCase("39") ||
                        userDetails.getStoreID().equalsIgnoreCase("41") ||
                        userDetails.getStoreID().equalsIgnoreCase("43"))) {
            bottomNavigation.getMenu().getItem(3).setVisible(true);
            UserPrefs.getInstance(this).setBoolean("canShowNews", true);
        } else {
            bottomNavigation.getMenu().getItem(3).setVisible(true);
            UserPrefs.getInstance(this).setBoolean("canShowNews", false);
        }
        selectInitialTab();
        if (getIntent().hasExtra("fromContinueReading")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_my_collections);
            UserPrefs.getInstance(this).setEventSection(AppConstants.SECTION_MY_COLLECTIONS);
        }
        if (bottomNavigation.getChildCount() > 0) {
            if (bottomNavigation.getChildCount() > 0) {
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
                String ref = prefs.getString("referrer", "");
                // The srz item is retitled for the partner referrer tested here, while its deep
                // link is still pending.
                if (ref.contains("splogin") && ref.contains("tcs") && DeepLinkPrefs.isSrzDeepLinkPending()) {
                    bottomNavigation.getMenu().findItem(R.id.navigation_srz).setTitle("TCS");
                }

                // Uses the Material library's internal large-label id. The instanceof check skips
                // any item whose view does not expose that label as a TextView.
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                    View labelView = itemView.findViewById(R.id.navigation_bar_item_large_label_view);
                    if (labelView instanceof TextView) {
                        TextView labelText = (TextView) labelView;
                        labelText.setPadding(0, 0, 0, 0);
                        labelText.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            bottomNavigation.setOnItemSelectedListener(item -> {
                // Pops the previous tab's back stack before any replacement, so fragments pushed
                // inside one tab do not survive a tab change.
                popBackStackAll();

                String fromTab;
                String CurrentTabName;
                // Labels the tab being left by the first non-null fragment field, in this order.
                // The label only feeds the footer analytics, and an empty label skips the event.
                if (homeFragment != null) {
                    fromTab = "HP";
                    CurrentTabName = "Home Page";
                } else if (articlesFragment != null) {
                    fromTab = "StoryP";
                    CurrentTabName = "Stories Page";
                } else if (srzFragment != null || geoFragment != null) {
                    fromTab = "SRZ";
                    CurrentTabName = "SRZ Page";
                } else if (newspaperFragment != null) {
                    fromTab = "NP";
                    CurrentTabName = "Newspaper Page";
                } else if (myCollectionsFragment != null) {
                    fromTab = "MC";
                    CurrentTabName = "My Collections Page";
                } else if (unlimitedFragment != null) {
                    fromTab = "UP";
                    CurrentTabName = "Unlimited Page";
                } else {
                    fromTab = "";
                    CurrentTabName = "";
                }

                // Runs before the switch, so the unlimited fragment learns whether it was the tab
                // being left. The value is true only when no field earlier in the chain above is
                // set.
                if (unlimitedFragment != null) {
                    boolean selected = CurrentTabName.equals("Unlimited Page");
                    unlimitedFragment.setUnlimitedSelected(selected);
                }

                switch (item.getItemId()) {
                    case R.id.navigation_articles:
                        if (!CurrentTabName.isEmpty()) {
                            HashMap<String, String> map3 = new HashMap<>();
                            map3.put("OS", "Android");
                            map3.put("Landing Page", "Article Page");
                            map3.put("Engagement", fromTab + " - Footer - Stories");
                            map3.put("Page", CurrentTabName);
                            AppUtils.trackEngagement(context, map3);
                        }
                        // Reselecting articles does not rebuild; it only switches the live
                        // fragment's inner tab to pendingTab.
                        if (currentNavItem == R.id.navigation_articles) {
                            if (articlesFragment != null) {
                                articlesFragment.selectTab(pendingTab);
                            }
                            break;
                        }
                        // Each newly opened tab starts with an empty search filter; the unlimited
                        // tab leaves the filter as it is.
                        UserPrefs.getInstance(this).setSearchFilter("");
                        openArticlesFragment();
                        break;
                    case R.id.navigation_home:
                        if (!CurrentTabName.isEmpty()) {
                            HashMap<String, String> map1 = new HashMap<>();
                            map1.put("OS", "Android");
                            map1.put("Landing Page", "Home Page");
                            map1.put("Engagement", fromTab + " - Footer - Home");
                            map1.put("Page", CurrentTabName);
                            AppUtils.trackEngagement(context, map1);
                        }
                        if (currentNavItem != R.id.navigation_home) {
                            UserPrefs.getInstance(this).setSearchFilter("");
                            openHomeFragment();
                        }
                        break;
                    case R.id.navigation_my_collections:
                        if (!CurrentTabName.isEmpty()) {
                            HashMap<String, String> map4 = new HashMap<>();
                            map4.put("OS", "Android");
                            map4.put("Landing Page", "My Collections Page");
                            map4.put("Engagement", fromTab + " - Footer - My Collections");
                            map4.put("Page", CurrentTabName);
                            AppUtils.trackEngagement(context, map4);
                        }
                        if (currentNavItem != R.id.navigation_my_collections) {
                            UserPrefs.getInstance(this).setSearchFilter("");
                            openMyCollections(false);
                        }
                        break;
                    case R.id.navigation_srz: {
                        if (!CurrentTabName.isEmpty()) {
                            HashMap<String, String> map123 = new HashMap<>();
                            map123.put("OS", "Android");
                            map123.put("Landing Page", "SRZ Page");
                            map123.put("Engagement", fromTab + " - Footer - SRZ");
                            map123.put("Page", CurrentTabName);
                            AppUtils.trackEngagement(context, map123);
                        }
                        // requireNonNull throws if the item has no title, which ends the listener
                        // for that click.
                        String mainTitle = Objects.requireNonNull(item.getTitle()).toString();
                        if (currentNavItem != R.id.navigation_srz) {
                            UserPrefs.getInstance(this).setSearchFilter("");
                            sendSrzEngagement(mainTitle);
                            openSrzFragment();
                        }
                        break;
                    }
                    case R.id.navigation_unlimited:
                        if (!CurrentTabName.isEmpty()) {
                            HashMap<String, String> map2 = new HashMap<>();
                            map2.put("OS", "Android");
                            map2.put("Landing Page", "Unlimited Page");
                            map2.put("Engagement", fromTab + " - Footer - Unlimited");
                            map2.put("Page", CurrentTabName);
                            AppUtils.trackEngagement(context, map2);
                        }
                        if (currentNavItem != R.id.navigation_unlimited) {
                            showUnlimitedPage();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true tells the view to show the item as selected.
                return true;
            });

            handleIntentNavigation();
        }
    }

    /**
     * Refreshes the drawer header from the database. It reloads userDetails, then picks the gold
     * row and offer text in priority order: campaign, Indian trial with coupon, logged-in user by
     * gold type, guest. For logged-in users it fills the name, avatar and counts, and it ends with
     * updateGoldBanner. It returns at once until headerView exists, and looks its views up again
     * on each call.
     */
    private void updateProfileHeader() {

        if (headerView == null) return;
        View logo = headerView.findViewById(R.id.txtEvrorex);
        ImageView imgView = headerView.findViewById(R.id.imgGold);
        usernameText = headerView.findViewById(R.id.username);
        offerTextView = headerView.findViewById(R.id.offer_txt);
        usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        TextView profileText = headerView.findViewById(R.id.profile);
        followersCountText = headerView.findViewById(R.id.followers_count_text);
        followingCountText = headerView.findViewById(R.id.following_count_text);
        likesCountText = headerView.findViewById(R.id.likes_count_text);
        ImageView profileImageView = headerView.findViewById(R.id.profile_image);
        RelativeLayout gold = headerView.findViewById(R.id.navigation_gold_layout);
        // Each call installs a new click listener that replaces the previous one, so repeated
        // refreshes do not stack handlers.
        gold.setOnClickListener(view -> {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            trackGoldClick();
        });

        refreshUserDetails();

        // An active campaign wins only when the user has neither type "1" nor type "2" access.
        if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) &&
                !database.hasActiveGoldAccess(userDetails.getUuID(), "1") &&
                !database.hasActiveGoldAccess(userDetails.getUuID(), "2")) {

            tryFreeLayout = headerView.findViewById(R.id.layout_try_free);
            gold.setVisibility(View.VISIBLE);
            tryFreeLayout.setVisibility(View.VISIBLE);
            if (offerTextView != null)
                offerTextView.setText(getResources().getString(R.string.buy_now));

        } else if (AppUtils.isIndianCurrency(this) && database.isFreeTrialActive(userDetails.getUuID(), "1")
                && CouponDateHelper.INSTANCE.hasDiscountCoupon(this)) {

            tryFreeLayout = headerView.findViewById(R.id.layout_try_free);
            gold.setVisibility(View.VISIBLE);
            tryFreeLayout.setVisibility(View.VISIBLE);
            if (offerTextView != null)
                offerTextView.setText(getResources().getString(R.string.buy_now));

        } else if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            Log.v("ISGold User", "ISGold USer");
            if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                UserTypeTracer.markGoldUser();
                Log.v("ISGold User Next", "ISGold USer Next");
                isGold = true;
                profileImageView.setBackgroundResource(R.drawable.gold_background);
                profileText.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
                gold.setVisibility(View.GONE);
                resetLoginPreference();
                showTryFreeIfExpired(gold);
            } else if (database.hasActiveGoldAccess(userDetails.getUuID(), "2")) {
                UserTypeTracer.markGoldLiteUser();
                isGold = false;
                profileImageView.setBackgroundResource(R.drawable.goldlite_background);
                profileText.setText("Zinely Gold Lite");
                imgView.setVisibility(View.GONE);
                logo.setVisibility(View.GONE);
                profileText.setVisibility(View.VISIBLE);
                resetLoginPreference();
                showTryFreeIfExpired(gold);
            } else {
                UserTypeTracer.markLoggedInUser();
                isGold = false;
                profileImageView.setBackgroundResource(0);
                profileText.setText(getResources().getString(R.string.profile));
                gold.setVisibility(View.VISIBLE);
                imgView.setVisibility(View.GONE);
                logo.setVisibility(View.GONE);
                profileText.setVisibility(View.VISIBLE);
                showTryFreeIfExpired(gold);
            }

            // The display name is the email, falling back to the mobile number and then to the
            // guest text.
            String email = userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().isEmpty() ? userDetails.getUsrEmail() : userDetails.getUsrMob();
            if (email != null && !email.isEmpty()) {
                usernameText.setText(email);
            } else {
                usernameText.setText(getResources().getString(R.string.guest));
            }
            // Repeats updateGoldStatus's offer-text rules for logged-in users, so the header
            // matches whichever of the two ran last.
            if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                if (tryFreeLayout != null)
                    tryFreeLayout.setVisibility(View.GONE);
                showTryFreeIfExpired(gold);
            } else {
                if (tryFreeLayout != null)
                    tryFreeLayout.setVisibility(View.VISIBLE);

                if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) &&
                        !database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                    if (offerTextView != null)
                        offerTextView.setText(getResources().getString(R.string.buy_now));
                } else if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                    if (offerTextView != null)
                        offerTextView.setText(String.format("3 Months for%s", goldOfferPrice));
                } else {
                    if (offerTextView != null) {
                        if (AppUtils.isIndianCurrency(this)) {
                            offerTextView.setText(
                                    (!isLoggedIn() && !CouponDateHelper.INSTANCE.hasDiscountCoupon(this))
                                            ? getResources().getString(R.string.claim_free_trial)
                                            : getResources().getString(R.string.try_gold)
                            );
                        } else {
                            offerTextView.setText(getResources().getString(R.string.try_free));
                        }
                    }
                }
            }
            String fbId = UserPrefs.getInstance(this).getStringWithDefault("fbId", "");
            // A stored picture URL is loaded with no disk or memory cache, so each refresh fetches
            // it again and a changed picture at the same URL appears.
            if (userDetails.getProfilePicUrl() != null && !userDetails.getProfilePicUrl().equalsIgnoreCase("")) {
                Glide.with(context)
                        .load(userDetails.getProfilePicUrl())
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.profile_circle)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true))
                        .into(profileImageView);
            } else if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && !userDetails.getIsFBUser().equals("0") && fbId.length() > 1) {
                imageLoader.loadCircleProfile("http://graph.facebook.com/" + userDetails.getFb_graphid() + "/picture?width=128&height=128", profileImageView);
            } else {
                profileImageView.setImageResource(R.drawable.profile_circle);
            }
            // Missing or empty counts show "-" until fetchProfileDetails writes real numbers.
            if (userDetails.getFollowersCount() != null && !userDetails.getFollowersCount().equals("")) {
                followersCountText.setText(userDetails.getFollowersCount());
            } else {
                followersCountText.setText("-");
            }
            if (userDetails.getFollowingCount() != null && !userDetails.getFollowingCount().equals("")) {
                followingCountText.setText(userDetails.getFollowingCount());
            } else {
                followingCountText.setText("-");
            }
            if (userDetails.getLikesCount() != null && !userDetails.getLikesCount().equals("")) {
                likesCountText.setText(userDetails.getLikesCount());
            } else {
                likesCountText.setText("-");
            }
        } else {
            // Guests get the default avatar and profile texts; their offer text follows the same
            // rules as for logged-in users.
            UserTypeTracer.markGuestUser();
            isGold = false;
            usernameText.setText(getResources().getString(R.string.guest));
            profileText.setText(getResources().getString(R.string.profile));
            profileImageView.setImageResource(R.drawable.profile_circle);
            profileImageView.setBackgroundResource(0);
            gold.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            profileText.setVisibility(View.VISIBLE);

            if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                if (tryFreeLayout != null)
                    tryFreeLayout.setVisibility(View.GONE);
                showTryFreeIfExpired(gold);
            } else {
                if (tryFreeLayout != null)
                    tryFreeLayout.setVisibility(View.VISIBLE);
                if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) &&
                        !database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                    if (offerTextView != null)
                        offerTextView.setText(getResources().getString(R.string.buy_now));
                } else if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                    if (offerTextView != null)
                        offerTextView.setText(String.format("3 Months for%s", goldOfferPrice));
                } else {
                    if (offerTextView != null) {
                        if (AppUtils.isIndianCurrency(this)) {
                            offerTextView.setText(
                                    (!isLoggedIn() && !CouponDateHelper.INSTANCE.hasDiscountCoupon(this))
                                            ? getResources().getString(R.string.claim_free_trial)
                                            : getResources().getString(R.string.try_gold)
                            );
                        } else {
                            offerTextView.setText(getResources().getString(R.string.try_free));
                        }
                    }
                }
            }
        }

        updateGoldBanner();
    }

    /**
     * Zeroes currentNavItem so that any tab click below builds a fresh fragment, and shows the
     * gold popup if the intent asks for it. It then clicks the first tab whose extra matches, in
     * the order written. With no matching extra, nothing is clicked and no fragment is opened
     * here.
     */
    private void handleIntentNavigation() {

        resetNavigationIndex();

        if (getIntent().hasExtra("showGoldPopup")
                && getIntent().getBooleanExtra("showGoldPopup", false)) {

            // A popup opened from a notification marks that notification read by its uniqId.
            if (getIntent().hasExtra("uniqId")) {
                String uniqId = getIntent().getStringExtra("uniqId");
                if (uniqId != null && !uniqId.isEmpty()) {
                    database.markNotificationRead(uniqId);
                }
            }

            showGoldPopup(true);
            // The popup extra is switched off on the current intent, so a later run, for example
            // after result code 121, does not show the popup twice.
            getIntent().putExtra("showGoldPopup", false);
        }

        if (getIntent().hasExtra("isGeoFence")
                && getIntent().getBooleanExtra("isGeoFence", false)) {

            bottomNavigation.findViewById(R.id.navigation_srz).performClick();

        } else if (getIntent().hasExtra("magazineHomePage")
                && getIntent().getBooleanExtra("magazineHomePage", false)) {

            bottomNavigation.findViewById(R.id.navigation_home).performClick();

        } else if (hasArticleHomeExtra()) {

            bottomNavigation.findViewById(R.id.navigation_articles).performClick();

        } else if (getIntent().hasExtra("mycollections")
                && getIntent().getBooleanExtra("mycollections", false)) {

            // The selected_tab name becomes the collections page index before the tab opens and
            // reads it.
            if (getIntent().hasExtra("selected_tab")) {
                UserPrefs.getInstance(context)
                        .putInt("collection", getTabIndex(getIntent().getStringExtra("selected_tab")));
            }

            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();

        } else if (getIntent().hasExtra("articleCategory")
                && getIntent().getBooleanExtra("articleCategory", false)) {

            bottomNavigation.findViewById(R.id.navigation_articles).performClick();

        } else if (getIntent().hasExtra("fragment")
                && getIntent().getStringExtra("fragment").equals("smartreadingzone")) {

            bottomNavigation.findViewById(R.id.navigation_srz).performClick();

        } else if (getIntent().hasExtra("fragment")
                && getIntent().getStringExtra("fragment").equals("magazines")) {

            bottomNavigation.findViewById(R.id.navigation_home).performClick();

        } else if (getIntent().hasExtra("fragment")
                && getIntent().getStringExtra("fragment").equals("mycollections")) {

            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();

        } else if (getIntent().hasExtra("fragment")
                && getIntent().getStringExtra("fragment").equals("unlimited")) {

            bottomNavigation.findViewById(R.id.navigation_unlimited).performClick();
        }
    }

    /**
     * Maps each currency to a locale that uses it. A later locale overwrites an earlier one for
     * the same currency. A locale without a currency, such as a language-only one, is skipped.
     */
    public static Map getCurrencyLocaleMap() {
        Map<Currency, Locale> map = new HashMap<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                map.put(Currency.getInstance(locale), locale);
            } catch (Exception e) {
                // Many available locales have no country, so this is expected and not reported.
                continue;
            }
        }
        return map;
    }

    /**
     * Builds the share text from config element 0's trial days and magazine count. With no stored
     * config, get(0) throws, the catch logs it and no chooser opens.
     */
    private void shareApp() {
        try {
            String shareText = "Download the Zinely app and get "
                    + ((AppConfigModel) appConfigs.get(0)).getFree_trial() +
                    " days of free unlimited access to "
                    + ((AppConfigModel) appConfigs.get(0)).getMags() +
                    "+ magazines, newspapers and curated premium stories! https://www.app.example/app?pid=hamb-page&c=shareappand";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share Zinely App");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Share with"));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Returns the currency's symbol as written in a locale that uses it, or else the code itself;
     * null or empty input gives "". Example: "EUR" gives "€" from a euro-country locale, while an
     * unknown code makes Currency.getInstance throw and the code comes back unchanged. The locale
     * map is rebuilt on each call.
     */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            if (currencyCode == null || currencyCode.isEmpty())
                return "";
            Currency currencyInstance;
            Map localMap;
            try {
                currencyInstance = Currency.getInstance(currencyCode);
                localMap = getCurrencyLocaleMap();
                Locale envLocal = localMap != null ? (Locale) localMap.get(currencyInstance) : null;

                if (currencyInstance == null || envLocal == null)
                    return currencyCode;
            } catch (Exception e) {
                ErrorReporter.logException(e);
                return currencyCode;
            }
            return currencyInstance.getSymbol((Locale) localMap.get(currencyInstance));
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return currencyCode;
        }
    }

    /**
     * Routes a pending deep-link referrer. An splogin referrer without the excluded marker sends
     * logged-out users to login and selects the srz tab for the partner referrer. A
     * smartreadingzone referrer opens srz while the validity lasts or for up to ten referral
     * opens, then falls back to home. Any other referrer clears the pending link.
     */
    private void handleReferralIntent() {

        resetNavigationIndex();

        String ref = prefs.getString("referrer", "");

        if (ref.contains("splogin")
                && !ref.contains("vodafone")
                && DeepLinkPrefs.isSrzDeepLinkPending()) {

            if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.equals("0")) {
                UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
                startActivityForResult(new Intent(HomeActivity.this, LoginNewActivity.class), 111);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

            if (ref.contains("splogin") && ref.contains("tcs")) {
                bottomNavigation.setSelectedItemId(R.id.navigation_srz);
                UserPrefs.getInstance(this).setEventSection(AppConstants.SECTION_SRZ);
                bottomNavigation.getMenu().findItem(R.id.navigation_srz).setTitle("TCS");
                bottomNavigation.findViewById(R.id.navigation_srz).performClick();
            }

        } else if (ref.contains("smartreadingzone") && DeepLinkPrefs.isSrzDeepLinkPending()) {
            int currentCount = UserPrefs.getInstance(this).getIntWithDefault("evrivo_referral_count", 0);

            // evrivo_valdity is in seconds, so the clock is divided by 1000.
            if (UserPrefs.getInstance(this).getLong("evrivo_valdity") > System.currentTimeMillis() / 1000L) {

                bottomNavigation.findViewById(R.id.navigation_srz).performClick();

            } else if (currentCount < 10) {

                // Counts referral opens: a stored count of 9 becomes 10 and srz opens, while a
                // count of 10 fails the test and the user lands on home.
                UserPrefs.getInstance(this).putInt("evrivo_referral_count", currentCount + 1);
                bottomNavigation.findViewById(R.id.navigation_srz).performClick();

            } else if (userDetails != null &&
                    userDetails.getUuID() != null &&
                    !userDetails.getUuID().isEmpty() &&
                    database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {

                bottomNavigation.setSelectedItemId(R.id.navigation_home);
                openHomeFragment();

            } else {
                bottomNavigation.setSelectedItemId(R.id.navigation_home);
                openHomeFragment();
            }

        } else {
            DeepLinkPrefs.clearSrzDeepLink();
        }
    }

    /**
     * Asks the server for upgrade options, but only for a logged-in type "1" gold user whose first
     * gold record has getMids() segment 0 equal to "1" and segment 3 or 4 equal to "0". The
     * request carries device, user, currency and version details. The answer comes to
     * onUpgradeResponse, this class's UpgradeOptionsListener callback. Offline users get a
     * snackbar instead.
     */
    private void checkUpgradeOptions() {
        String versionName = "";
        int versionCode;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
            // A missing package record is logged and sent as version code 0 with an empty version
            // name.
            versionCode = 0;
        }
        try {
            if (isLoggedIn() && database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {

                ArrayList<GetMagGold> subscriptions = database.getMagGold(userDetails.getUuID(), "1");

                if (!subscriptions.isEmpty() &&
                        !subscriptions.get(0).getMids().equalsIgnoreCase("")) {

                    String[] data = subscriptions.get(0).getMids().split("_");

                    if (data[0].equalsIgnoreCase("1") &&
                            (data[3].equalsIgnoreCase("0") || data[4].equalsIgnoreCase("0"))) {

                        if (AppUtils.hasActiveTransport(this)) {
                            String androiddeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("deviceId", androiddeviceID);
                            map.put("userId", userDetails.getUserID());
                            map.put("userUniqueId", userDetails.getUuID());
                            map.put("app", "evrorex");
                            map.put("currency", UserPrefs.getInstance(this).getStringPref("sku_currency"));
                            map.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
                            map.put("country", userDetails.getCountry_Code());
                            map.put("os", "Android");
                            map.put("osVersion", Build.VERSION.RELEASE);
                            map.put("appVersion", versionName);
                            map.put("appVersionCode", String.valueOf(versionCode));
                            map.put("token", UserPrefs.getInstance(this).getUserTokenFrom(this));
                            String loginPartnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                            UpgradeOptionsTask upgradeOptionsTask =
                                    new UpgradeOptionsTask("UpgradeOptionsTask", loginPartnerId);
                            upgradeOptionsTask.setContext(this);
                            upgradeOptionsTask.setParams(map);
                            upgradeOptionsTask.execute();
                        } else {
                            showSnackbar(getResources().getString(R.string.please_check_your_internet));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    final boolean hasArticleHomeExtra() {
        return getIntent().hasExtra("articleHomePage") && getIntent().getBooleanExtra("articleHomePage", false);
    }

    /**
     * Builds the API client off the UI thread. On completion it replaces the GoldSubscription that
     * initManagers created, this time with the client set.
     */
    private void initDynamoDb() {
        new CoroutineAsyncTask<Void, Void, Void>("getDynamoDBInstance") {
            @Override
            public Void doInBackground(Void... params) {
                dynamoClient = new MagazineApiClient(HomeActivity.this);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                goldSubscription = new GoldSubscription(HomeActivity.this, progressDialog, database, dynamoClient);
                goldSubscription.setUserDetails(userDetails);
            }
        }.execute();
    }

    /**
     * Delegates to handleReferralIntent. It is called when the update screen or request 233
     * returns while mag_temp_selected holds a selection.
     */
    final void handleDeferredPurchase() {
        handleReferralIntent();
    }

    /**
     * Reads the advertising id on a background thread and stores it under googleId once done; the
     * googleAdId field is written from that background thread.
     */
    private void fetchGoogleAdId() {
        new CoroutineAsyncTask<String, Void, String>("getGoogleAdId") {
            @Override
            public String doInBackground(String... params) {
                googleAdId = AppUtils.getAdvertisingId(HomeActivity.this);
                return googleAdId;
            }

            @Override
            public void onPostExecute(String adId) {
                super.onPostExecute(adId);
                UserPrefs.getInstance(HomeActivity.this).putStringValue("googleId", googleAdId);
            }
        }.execute();
    }

    final boolean hasUnlimitedFragmentExtra() {
        return getIntent().hasExtra("fragment") && Objects.equals(getIntent().getStringExtra("fragment"), "unlimted");
    }

    private void handleOrderResponse(InitPlaceOrderRequest orderRequest, InitPlaceOrderResponseNew orderResponse) {
    }

    /**
     * Starts the price fetch task with this activity; onCreate skips it for a continue-reading
     * launch.
     */
    private void fetchPricesFromServer() {
        new FetchGoldPricesTask(this, "getPricesFromServer").execute();
    }

    /**
     * Records the purchase source, then opens the payment screen with request code 55 for a user
     * with an id who is not a guest-purchase user (or has no unique id), or for anyone holding the
     * discountcoupon flag. Everyone else goes to login with request code 111. A result code of 65
     * or 66 from request 55 starts the subscription sync.
     */
    private void openSubscriptionPayment(String source) {
        AppUtils.savePurchaseType(this, source);
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.equals("0")
                && (userDetails.getUuID() == null || !AppUtils.isGuestPurchaseUser(this, userDetails))
                || UserPrefs.getInstance(this).getBoolean("discountcoupon", false)) {
            Intent intent = new Intent(context, SubscriptionPaymentIndiaActivityNew.class);
            intent.putExtra("magazineId", "");
            intent.putExtra("magazineName", "");
            startActivityForResult(intent, 55);
            return;
        }
        startActivityForResult(new Intent(this, LoginNewActivity.class), 111);
    }

    /**
     * Sets the stored first-run flags to false, reloads the user, starts billing and loads the app
     * configs. It runs in onCreate after initDynamoDb has started, so the GoldSubscription built
     * here may get a null client; initDynamoDb's completion replaces it.
     */
    private void initManagers() {
        hawkUtil = HawkUtil.getInstance(this);
        UserPrefs.getInstance(this).setBoolean("APP_FIRST_TIME", false);
        UserPrefs.getInstance(this).setBoolean("APP_FIRST_TIME_V6", false);
        UserPrefs.getInstance(this).setBoolean("APP_FIRST_TIME_V8.60", false);
        UserPrefs.getInstance(this).setBoolean("APP_FIRST_TIME_V8.13.3", false);
        UserPrefs.getInstance(this).setBoolean("APP_FIRST_TIME_V8.17.1", false);
        UserPrefs.getInstance(this).setBoolean("APP_FIRST_TIME_V8.22.1", false);
        refreshUserDetails();
        initBilling();

        try {
            // A null userDetails makes this throw; the catch only logs it and setup continues.
            FirebaseCrashlytics.getInstance().setCustomKey("UserDetails", userDetails.getUserID());
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // clear() empties the old list before the database returns a new one that replaces the
        // field.
        appConfigs.clear();
        appConfigs = database.getAppConfigs();
        goldSubscription = new GoldSubscription(this, progressDialog, database, dynamoClient);
        goldSubscription.setUserDetails(userDetails);
    }

    /**
     * Fetches the user's profile counts by token and nickname on a background thread; any failure
     * gives null and changes nothing. On success the counts are saved to the user details table
     * and shown. The name gets a tick only for a verified profile.
     */
    private void fetchProfileDetails() {
        new CoroutineAsyncTask<Void, Void, ClipsProfileDetailsModel>("getProfileDetails") {

            @Override
            public ClipsProfileDetailsModel doInBackground(Void... params) {
                try {
                    return ApiServiceFactory.clipService()
                            .getConnectProfileDetails(UserPrefs.getInstance(HomeActivity.this).getUserTokenFrom(HomeActivity.this),
                                    userDetails.getNickName()).execute().body();
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    return null;
                }
            }

            @Override
            public void onPostExecute(ClipsProfileDetailsModel clipsprofileDetailsModel) {
                super.onPostExecute(clipsprofileDetailsModel);
                if (clipsprofileDetailsModel != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("following_count", Long.valueOf(clipsprofileDetailsModel.getFollowing_count()));
                    contentValues.put("followers_count", Long.valueOf(clipsprofileDetailsModel.getFollowers_count()));
                    contentValues.put("total_likes", Long.valueOf(clipsprofileDetailsModel.getTotal_likes()));
                    // Builds a database handle if the field is null when the result arrives.
                    if (database == null) {
                        database = new MagazineDatabase(HomeActivity.this);
                        database.openDatabase();
                    }
                    if (contentValues.size() > 0)
                        database.saveUserDetails(contentValues);
                    followersCountText.setText(String.format("%d", Long.valueOf(clipsprofileDetailsModel.getFollowers_count())));
                    followingCountText.setText(String.format("%d", Long.valueOf(clipsprofileDetailsModel.getFollowing_count())));
                    likesCountText.setText(String.format("%d", Long.valueOf(clipsprofileDetailsModel.getTotal_likes())));
                    if (clipsprofileDetailsModel.isVerifiedProfile()) {
                        usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hamburger_tick, 0);
                    } else {
                        usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Hides the campaign animation after 60 seconds; the tick callback does nothing.
     */
    private void startAnimationTimer() {
        new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Starts the Play update flow of the given type with updateLauncher, so its result returns to
     * that launcher. A failure to start is only logged.
     */
    private void startAppUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateLauncher,
                    AppUpdateOptions.newBuilder(updateType).build()
            );
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Starts a subscription reload sync for the current user, passing this activity as the
     * SyncCompletedListener.
     */
    private void syncSubscriptions() {
        SyncTask task = new SyncTask();
        task.startSync(this, null, null, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        task.startReloadSync();
    }

    /**
     * Opens the separate payment activity with request code 310 and isGold set to the offer type,
     * "1", "2" or "3", from the three offer callbacks. Result 311 verifies the purchase and result
     * 312 shows the failure dialog.
     */
    private void openFortumoPayment(String type) {
        Intent intent = new Intent(this, FortumoPaymentActivity.class);
        intent.putExtra("isGold", type);
        startActivityForResult(intent, 310);
    }

    /**
     * Same setup as syncSubscriptions, but runs the purchase sync with true.
     */
    private void syncIssues() {
        SyncTask task = new SyncTask();
        task.startSync(this, null, null, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        task.startPurchaseSync(true);
    }

    private void incrementLaunchCount() {
        int count = UserPrefs.getInstance(this).getAppCount();
        UserPrefs.getInstance(this).setAppCount(count + 1);
    }

    /**
     * Counts unread notifications up to the current time in seconds and shows the count, capped as
     * "100+". Example: 37 shows "37", exactly 100 shows "100", 150 shows "100+", and 0 hides the
     * badge. Nothing happens while finishing.
     */
    private void updateNotificationBadge() {
        if (!isFinishing()) {
            int count = database.countUnreadNotifications(String.valueOf(System.currentTimeMillis() / 1000L));
            String no = "" + count;
            if (count > 0) {
                String label = count > 100 ? "100+" : no;
                notificationCountText.setVisibility(View.VISIBLE);
                notificationCountText.setText(label);
                return;
            }
            notificationCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches to parentFrameLayout with yellow text. The message is concatenated to "", so a null
     * message shows as "null".
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentFrameLayout), "" + message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Slides the bottom bar back to its laid-out position and makes it visible as the animation
     * starts. It then schedules animateBannerOnLayout to lift the banner above the bar.
     */
    public final void showBottomBar() {
        bottomNavigation.animate().translationY(0.0F).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        });
        animateBannerOnLayout();
    }

    /**
     * When a non-zero cancellation time is stored, shows the gold row and try-free row with the
     * buy-now text, even for an active gold user.
     */
    private void showTryFreeIfExpired(RelativeLayout goldLayout) {
        UserPrefs userPrefs = UserPrefs.getInstance(context);
        if (CouponDateHelper.INSTANCE.isNonZeroDate(userPrefs.getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0"))) {
            tryFreeLayout = headerView.findViewById(R.id.layout_try_free);
            goldLayout.setVisibility(View.VISIBLE);
            tryFreeLayout.setVisibility(View.VISIBLE);
            offerTextView.setVisibility(View.VISIBLE);
            if (offerTextView != null)
                offerTextView.setText(getResources().getString(R.string.buy_now));
        }
    }

    /**
     * The dialog uses the light device theme; if building it fails, a toast with the same message
     * is shown instead.
     */
    private void showPaymentFailedDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle(getResources().getString(R.string.sorry));
            builder.setMessage(getResources().getString(R.string.payment_failed));
            builder.setPositiveButton(getResources().getString(R.string.ok_small), (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Slides the bar down by its own height and removes it at the end, while showBottomBanner
     * returns the banner to translation 0, where the bar was.
     */
    public void hideBottomBar() {
        bottomNavigation.animate().translationY(bottomNavigation.getHeight()).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomNavigation.setVisibility(View.GONE);
            }
        });
        showBottomBanner();
    }

    /**
     * Creates the billing helper when absent, and initializes it again whenever its client is
     * missing or not ready. Once billing reports ready, pending purchases are replayed on the UI
     * thread. The payu flag from the database is passed as a boolean.
     */
    private void initBilling() {
        try {
            if (billingHelper == null) {
                billingHelper = new BillingLifecycle(this).getInstance();
            }
            // Reconnect only when the client is missing or not ready
            if (billingHelper.getClient() == null || !billingHelper.isReady()) {
                billingHelper = new BillingLifecycle(this).getInstance();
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
                                syncPendingPurchases();
                            }
                        });
                    }
                }, this, UtilsKt.getPayuFlag(database) == 1);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * With a nickname, it fetches profile counts once, only when online, and clears the pending
     * flag either way. Without a nickname it shows zeros and leaves the flag set.
     */
    private void refreshNicknameStats() {

        if (!nicknameCheckPendingFlag)
            return;

        if (userDetails != null &&
                userDetails.getNickName() != null &&
                !userDetails.getNickName().isEmpty()) {
            if (AppUtils.hasActiveTransport(context)) {
                fetchProfileDetails();
            }
            nicknameCheckPendingFlag = false;
            return;
        }

        followersCountText.setText("0");
        followingCountText.setText("0");
        likesCountText.setText("0");
    }

    /**
     * An id of "0", in any case, counts as logged out.
     */
    private boolean isLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Opens a fresh articles fragment. For a launch with articleHomePage, a tab extra overrides
     * pendingTab and is removed so later opens do not reuse it. pendingTab is then handed over in
     * the bundle and cleared. The banner is hidden and refilled by updateGoldBanner.
     */
    private void openArticlesFragment() {

        if (isFinishing()) {
            return;
        }

        homeFragment = null;
        srzFragment = null;
        newspaperFragment = null;
        myCollectionsFragment = null;
        unlimitedFragment = null;

        currentNavItem = R.id.navigation_articles;
        articlesFragment = new ArticleFragment();

        if (hasArticleHomeExtra()) {
            if (getIntent().getStringExtra("tab") != null)
                pendingTab = getIntent().getStringExtra("tab");
            getIntent().removeExtra("tab");
        }

        Bundle bundle = new Bundle();
        bundle.putString("tab", pendingTab);
        pendingTab = null;
        articlesFragment.setArguments(bundle);
        replaceFragment(articlesFragment);

        goldOfferShown = false;
        bottomBannerLayout.setVisibility(View.GONE);
        updateGoldBanner();
        UserPrefs.getInstance(this).putBoolean("IS_FROM_SRZ", Boolean.FALSE);
    }

    /**
     * commit() must run before the activity's state is saved, or it throws IllegalStateException.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_main_new_layout, fragment);
        transaction.commit();
    }

    /**
     * Opens a fresh collections fragment; the bookmarks argument tells it to start on bookmarks.
     * The other tab fields are nulled after the replacement.
     */
    private void openMyCollections(boolean bookmarks) {

        if (isFinishing()) {
            return;
        }

        currentNavItem = R.id.navigation_my_collections;
        myCollectionsFragment = new MyCollectionFragmentNew();
        myCollectionsFragment = new MyCollectionFragmentNew();

        Bundle args = new Bundle();
        args.putBoolean("bookmarks", bookmarks);
        myCollectionsFragment.setArguments(args);

        replaceFragment(myCollectionsFragment);

        homeFragment = null;
        articlesFragment = null;
        srzFragment = null;
        newspaperFragment = null;
        unlimitedFragment = null;

        goldOfferShown = false;
        bottomBannerLayout.setVisibility(View.GONE);
        updateGoldBanner();
        UserPrefs.getInstance(this).putBoolean("IS_FROM_SRZ", Boolean.FALSE);
    }

    /**
     * Opens a fresh home fragment whose refresh callback is onRefreshRequested, which opens the
     * drawer through refreshOnReturn. The banner is hidden and refilled by updateGoldBanner.
     */
    private void openHomeFragment() {

        if (isFinishing()) {
            return;
        }

        currentNavItem = R.id.navigation_home;
        homeFragment = new HomeFragmentNew(this::onRefreshRequested);
        replaceFragment(homeFragment);

        articlesFragment = null;
        srzFragment = null;
        newspaperFragment = null;
        myCollectionsFragment = null;
        unlimitedFragment = null;

        goldOfferShown = false;
        bottomBannerLayout.setVisibility(View.GONE);
        updateGoldBanner();
        UserPrefs.getInstance(this).putBoolean("IS_FROM_SRZ", Boolean.FALSE);
    }

    /**
     * Shows the exclusive-offer banner view and asks billing for the offer product plus the
     * monthly product in the user's currency. ExclusiveOfferListener stores and shows the offer
     * price when it arrives.
     */
    private void showExclusiveOffer() {
        goldDescText.setText(getResources().getString(R.string.exclusive_offer));
        goldDescText.setVisibility(View.VISIBLE);
        goldStatusText.setVisibility(View.GONE);
        exclusiveOfferView.setVisibility(View.VISIBLE);
        List<String> productIds = new ArrayList<>();
        productIds.add(ProductIds.GOLD_OFFER);
        if (AppUtils.isIndianCurrency(this)) {
            productIds.add(ProductIds.GOLD_MONTHLY_INR);
        } else {
            productIds.add(ProductIds.GOLD_MONTHLY);
        }
        new SkuDetailsFetcher().querySkuDetailsSubs(billingHelper.getClient(), productIds, new ExclusiveOfferListener(this));
    }

    /**
     * Picks the srz screen from stored state. A stored name whose validity, in seconds, is still
     * ahead opens the home fragment with the user's country; a validity 1,000 s past now
     * qualifies, one equal to now does not. Otherwise used referrer coordinates are cleared and
     * the smart reading table is emptied. The location fragment then opens, the age rating is
     * cleared and arrival notifications are re-enabled.
     */
    private void openSrzFragment() {

        if (isFinishing()) return;

        currentNavItem = R.id.navigation_srz;

        long currentTime = System.currentTimeMillis() / 1000L;
        String storedSrzName = UserPrefs.getInstance(this).getStringPref("evrivo_name");
        long storedSrzValidity = UserPrefs.getInstance(this).getLong("evrivo_valdity");

        if (!storedSrzName.isEmpty() && storedSrzValidity > currentTime) {
            Bundle args = new Bundle();
            args.putString("country", userDetails.getCountry_Code());
            srzFragment = new EvriVoHomeFragment();
            srzFragment.setArguments(args);
            replaceFragment(srzFragment);
        } else {
            if (UserPrefs.getInstance(context).getBoolean("evrivo_latlng_used", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("referrer_lat", "");
                editor.putString("referrer_lng", "");
                editor.apply();
            }

            // Uses its own database handle just to clear the smart reading rows.
            MagazineDatabase evriVoDb = new MagazineDatabase(this);
            if (!evriVoDb.getDatabase().isOpen())
                evriVoDb.openDatabase();
            evriVoDb.clearSmartReading();

            geoFragment = new EvriVoFragment();
            replaceFragment(geoFragment);

            UserPrefs.getInstance(context).putStringValue("evrivo_age_rating", "");
            UserPrefs.getInstance(context).setBoolean("evrivo_notification", true);
        }

        homeFragment = null;
        articlesFragment = null;
        newspaperFragment = null;
        myCollectionsFragment = null;
        unlimitedFragment = null;

        goldOfferShown = false;
        bottomBannerLayout.setVisibility(View.GONE);
        updateGoldBanner();
    }

    /**
     * Opens a FragmentHost with an UnlimitedFilter argument. Unlike the other tabs, it leaves
     * goldOfferShown and the banner visibility to updateGoldBanner, whose unlimited branch sets
     * them.
     */
    private void showUnlimitedPage() {

        if (isFinishing()) {
            return;
        }

        currentNavItem = R.id.navigation_unlimited;

        unlimitedFragment = new FragmentHost();
        Bundle args = new Bundle();
        args.putParcelable("FILTER", new UnlimitedFilter());
        unlimitedFragment.setArguments(args);

        replaceFragment(unlimitedFragment);

        homeFragment = null;
        articlesFragment = null;
        srzFragment = null;
        myCollectionsFragment = null;
        newspaperFragment = null;

        updateGoldBanner();
        UserPrefs.getInstance(this).putBoolean("IS_FROM_SRZ", Boolean.FALSE);
    }

    /**
     * Online users get the upgrade plan screen; offline users get the offline try-again prompt.
     */
    private void startGoldUpgrade() {
        if (AppUtils.hasActiveTransport(this)) {
            startActivity(new Intent(this, UpgradeGoldPlanActivity.class));
            return;
        }
        new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.OFFLINE_UPGRADE_TRY_AGAIN)
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Opening the drawer from a fragment goes through refreshOnReturn, which also refreshes the
     * profile stats and the badge.
     */
    @Override
    public void openDrawer() {
        refreshOnReturn();
    }

    /**
     * Stores collections page 3, the index getTabIndex gives for "purchased", then clicks the tab.
     */
    @Override
    public void onShowAll() {
        UserPrefs.getInstance(context).putInt("collection", 3);
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    public void onNudgeToggled(boolean enabled) {
        CampaignSkuUtils.INSTANCE.setMonitorEnabled(enabled);
    }

    /**
     * Removes the first matching entry from the comma-separated mag_orderid list and writes the
     * result to both keys, flagging the change. Example: "3,5,7" without "5" becomes "3,7".
     * Offline, nothing changes.
     */
    @Override
    public void onInterestRemoved(String orderId) {
        if (AppUtils.hasActiveTransport(this)) {
            UserPrefs pr = UserPrefs.getInstance(this);
            String myInterest = pr.getStringPref("mag_orderid");
            ArrayList<String> mylist = new ArrayList<>(Arrays.asList(myInterest.split(",")));
            mylist.remove(orderId);
            StringBuilder builder = new StringBuilder();
            for (String orderIds : mylist) {
                if (builder.length() == 0) {
                    builder.append(orderIds);
                    continue;
                }
                builder.append(",");
                builder.append(orderIds);
            }
            pr.putStringValue("mag_orderid", builder.toString());
            pr.putStringValue("mag_temp_selected", builder.toString());
            pr.setBoolean("myinterest_changed", true);
        }
    }

    /**
     * Builds a notification from the first item of the model. Its intent carries isGeoFence, which
     * handleIntentNavigation turns into an srz click, plus a title chosen by transition. It is
     * posted only while evrivo_notification is on and the referrer carries neither partner marker.
     * An arrival then turns the flag off until openSrzFragment sets it again. The arrival or
     * departure text is also shown in the app.
     */
    public void showGeoNotification(Context context, GeoModel model, String geofenceTransition) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("isGeoFence", true);

        if (geofenceTransition.equals("Arrival")) {
            intent.putExtra("title", model.getData().get(0).getWelcome());
        } else if (geofenceTransition.equals("Departure")) {
            intent.putExtra("title", model.getData().get(0).getThankmsg());
        }

        intent.putExtra("imageUrl", model.getData().get(0).getIcon_url());

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int sdkInt = Build.VERSION.SDK_INT;
        PendingIntent contentIntent;
        // From Android 12 a PendingIntent must declare mutability, hence FLAG_IMMUTABLE. Request
        // code 0 means all these notifications share one PendingIntent slot, so FLAG_UPDATE_CURRENT
        // puts the new extras in it.
        if (sdkInt >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        new NotificationCompat.Builder(context);
        Notification notification;
        // Up to Android 6 the builder is used without a channel. From Android 8 the channel is
        // created first; creating an existing channel again only updates its name.
        if (sdkInt <= Build.VERSION_CODES.M) {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0L)
                    .setContentTitle("Zinely")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(model.getData().get(0).getNotification()))
                    .setContentText(model.getData().get(0).getNotification())
                    .setContentIntent(contentIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        } else {
            String channelId = "evrivo_zone";
            if (sdkInt >= Build.VERSION_CODES.O) {
                NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                channelManager.createNotificationChannel(new NotificationChannel(channelId, "Reading zones", NotificationManager.IMPORTANCE_DEFAULT));
            }
            notification = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(model.getData().get(0).getNotification()))
                    .setContentText(model.getData().get(0).getNotification())
                    .setContentIntent(contentIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        }
        if (UserPrefs.getInstance(this.context).getBoolean("evrivo_notification", true)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
                // The id comes from the clock cast to int, so posts made at different moments get
                // different ids and do not replace each other.
                notificationManager.notify("=RadarReceiver", (int) System.currentTimeMillis(), notification);
            }
            if (geofenceTransition.equals("Arrival")) {
                UserPrefs.getInstance(this.context).setBoolean("evrivo_notification", false);
            }
            if (geofenceTransition.equals("Arrival")) {
                onArrivalNotify(model.getData().get(0).getWelcome(), model.getData().get(0).getIcon_url(), geofenceTransition);
            } else if (geofenceTransition.equals("Departure")) {
                onArrivalNotify(model.getData().get(0).getThankmsg(), model.getData().get(0).getIcon_url(), geofenceTransition);
            }
        }
    }

    /** The collections tab; the home screen's offline button has chosen its "on my device" page. */
    public void openDownloads() {
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    @Override
    public void onViewAllFeatured() {
        UserPrefs.getInstance(context).putInt("collection", 2);
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    /**
     * Zeroes currentNavItem, sets the pending flag and clicks articles. The flag stays set until
     * openArticleTab consumes it from the home tab.
     */
    public void openArticlesFromPending() {
        resetNavigationIndex();
        openArticlesPending = true;
        bottomNavigation.findViewById(R.id.navigation_articles).performClick();
    }

    /**
     * Dismisses the progress dialog. For a purchased item, it shows the acknowledgement dialog
     * again only while one with the same tag is on screen.
     */
    @Override
    public void onPurchaseAcknowledged(Object obj) {
        progressDialog.dismiss();
        if (obj instanceof Purchase) {
            Purchase purchase = (Purchase) obj;
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    new PurchaseDialogFragment(false, this, true, purchase)
                            .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    /**
     * Brings the bottom bar back; onBackPressed calls it when the bar was hidden.
     */
    @Override
    public void onRetry() {
        showBottomBar();
    }

    public void openHome() {
        resetNavigationIndex();
        bottomNavigation.findViewById(R.id.navigation_home).performClick();
    }

    public void openMyCollectionsTab() {
        resetNavigationIndex();
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    /**
     * Reopens the database and reloads the user first, so a login made elsewhere counts. Logged-in
     * users open settings with request 119; others open sign-up with request 111.
     */
    public void openSettingsOrLogin() {
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
            UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
        }
        if (database != null) {
            database.openDatabase();
            userDetails = database.getUserDetails();
        }
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("0") && !userDetails.getUserID().isEmpty()) {
            UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            Intent intent = new Intent(this, ComposeMainActivity.class);
            intent.putExtra("SHOW_SETTINGS", true);
            startActivityForResult(intent, 119);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            return;
        }
        UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
        startActivityForResult(new Intent(this, LoginNewActivity.class).putExtra("fromActivity", "showsignup"), 111);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onGuestLoginFailed() {
    }

    /**
     * Forwards the filter only while the srz home fragment is attached and its tab is selected;
     * otherwise the filter is dropped.
     */
    @Override
    public void onFilterApplied(String title, String url) {
        if (srzFragment != null && srzFragment.isAdded() && bottomNavigation.getSelectedItemId() == R.id.navigation_srz) {
            srzFragment.applyFilter(title, url);
        }
    }

    /**
     * Opens the drawer and treats it as a page view. It refreshes profile stats and sets the
     * hamburger section, unless a deep-link or push section is active. It then logs the page view
     * and updates the badge. During an active campaign without gold, the offer text becomes
     * buy-now.
     */
    public void refreshOnReturn() {
        refreshNicknameStats();
        drawerLayout.openDrawer(GravityCompat.START);
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection(AppConstants.SECTION_HAMBURGER);
        }
        UtilsKt.trackEventBasic(this, "page_view", userDetails, null, UserPrefs.getInstance(this).getEventSection(), true, AppConstants.SECTION_HAMBURGER.replaceFirst("^mg_", ""));
        updateNotificationBadge();

        if (CampaignSkuUtils.INSTANCE.isCampaignActive(this) && !database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            TextView view = headerView.findViewById(R.id.offer_txt);
            offerTextView = view;
            if (view != null)
                view.setText(getResources().getString(R.string.buy_now));
        }
    }

    /**
     * Acts by the banner's type string. "2" opens the magazine with request 505, "1" the category,
     * "3" and "5" the gold popup, "6" a web page with the unit id as its URL, and "11" a library
     * by ban id. Other types, and positions past the end of the list, do nothing. Where analytics
     * sit in a try block, a failure is only logged and the navigation still happens.
     */
    @Override
    public void onBannerSelected(ArrayList bann, int position) {
        if (position < bann.size()) {
            Banners banners = (Banners) bann.get(position);
            String bannerType = banners.getType();
            String id = banners.getUnit_id();
            String name = banners.getName();
            if (bannerType.equals("2")) {
                Intent intent = new Intent(this, IssueActivityNew.class);
                intent.putExtra("magazine_id", id);
                try {
                    FlurryAgent.onStartSession(this);
                    new FlurryTracker(this).logBannerClick("MagazineBanner");
                    FlurryAgent.onEndSession(this);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Name", "MagazineBanner");
                    map.put("ID", id);
                    map.put("Type", "Magazine");
                    map.put("OS", "Android");
                    AppUtils.trackBannerClicked(this, map);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                startActivityForResult(intent, 505);
            } else if (bannerType.equals("1")) {
                Intent intent = new Intent(this, MagazineCategoryDetailActivity.class);
                intent.putExtra("categoryname", name);
                intent.putExtra("categoryid", id);
                intent.putExtra("position", 0);
                intent.putExtra("flag", 4);
                try {
                    FlurryAgent.onStartSession(this);
                    new FlurryTracker(this).logBannerClick("MagazineCategoryBanner");
                    FlurryAgent.onEndSession(this);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Name", "MagazineCategoryBanner");
                    map.put("ID", id);
                    map.put("Type", "Category");
                    map.put("OS", "Android");
                    AppUtils.trackBannerClicked(this, map);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                startActivity(intent);
            } else if (bannerType.equals("3") || bannerType.equals("5")) {
                showGoldPopup(true);
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Name", "ZinelyGold");
                    map.put("ID", id);
                    map.put("Type", "Magazine");
                    map.put("OS", "Android");
                    AppUtils.trackBannerClicked(this, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bannerType.equals("6")) {
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", id);
                try {
                    FlurryAgent.onStartSession(this);
                    new FlurryTracker(this).logBannerClick("MagazineWebLinkBanner");
                    FlurryAgent.onEndSession(this);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Name", "MagazineWebLinkBanner");
                    map.put("ID", id);
                    map.put("Type", "Link");
                    map.put("OS", "Android");
                    AppUtils.trackBannerClicked(this, map);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                startActivity(intent);
            } else if (bannerType.equals("11")) {
                String libraryId = banners.getBan_id();
                startActivity(new Intent(this, LibraryMagazineActivity.class).putExtra("libraryId", libraryId)
                        .putExtra("libraryName", name).putExtra("libraryType", bannerType));
                HashMap<String, String> map = new HashMap<>();
                map.put("Name", name);
                map.put("ID", libraryId);
                map.put("Type", "Library");
                map.put("OS", "Android");
                AppUtils.trackBannerClicked(this, map);
            }
        }
    }

    @Override
    public void onRefresh() {
        hideBottomBar();
    }

    /** Called by a story card that opens no article. The home screen plays nothing itself, so it has no playback state to refresh. */
    public void refreshPlaybackState() {
    }

    public void onRefreshRequested() {
        refreshOnReturn();
    }

    /**
     * Shows a passcode prompt naming the stored srz location. The buttons are views inside the
     * layout, not dialog buttons, so a wrong code leaves the prompt open with a toast. An exact
     * match stores evrivo_verified, shows the arrival dialog and closes the prompt.
     */
    public void showPasscodeDialog(String passcode, String welcomeText, String iconUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
        View view = getLayoutInflater().inflate(R.layout.passcode_alert, null);
        builder.setView(view);
        EditText passcodeEditText = view.findViewById(R.id.passcode_edit);
        Button okButton = view.findViewById(R.id.oklayout);
        Button cancelButton = view.findViewById(R.id.cancellayout);
        TextView alertTextView = view.findViewById(R.id.alert);
        String evrivoName = UserPrefs.getInstance(context).getStringPref("evrivo_name");
        alertTextView.setText(String.format("%s %s %s", getResources().getString(R.string.enter_passcode), evrivoName,
                getResources().getString(R.string.enter_passcode_1)));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passcodeText = passcodeEditText.getText().toString();
                if (passcodeText != null && passcodeText.equals(passcode)) {
                    UserPrefs.getInstance(HomeActivity.this.context).setBoolean("evrivo_verified", true);
                    GeofenceDialogFragment.newInstance(welcomeText, iconUrl, "Arrival").show(getSupportFragmentManager(), "");
                    alertDialog.dismiss();
                    return;
                }
                Toast.makeText(HomeActivity.this.context, R.string.wrong_passcode, Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Adds one section titled with the hit title to the home feed when the response has hits. It
     * then reloads favourites in every case except a null response.
     */
    @Override
    public void onRelatedLoaded(MagDataResponse response, String hitTitle) {

        if (response == null) return;

        if (response.getHits() != null && !response.getHits().isEmpty()) {

            ArrayList<HomeSection> sectionList = new ArrayList<>();

            if (!response.getHits().isEmpty()) {
                sectionList.add(new HomeSection(
                        getResources().getString(R.string.home_because) + " " + hitTitle,
                        "",
                        9,
                        (ArrayList) response.getHits(),
                        true
                ));
            } else {
                sectionList.add(new HomeSection(
                        getResources().getString(R.string.home_because),
                        "",
                        8,
                        (ArrayList) response.getHits(),
                        false
                ));
            }

            if (homeFragment != null) {
                homeFragment.addBecauseSection(sectionList, hitTitle);
            }
        }

        reloadSections();
    }

    @Override
    public void clearRecentlyVisited() {
        if (homeFragment != null)
            homeFragment.loadRecentlyVisitedSection();
    }

    @Override
    public void showUpgradePage() {
        openSubscriptionPayment("Home Header");
    }

    /**
     * Closes any error dialog that is showing, so only one is on screen, then shows a new one. The
     * billing result is passed only when a retry is allowed or the user cancelled; otherwise null
     * is passed. Example: the first failure passes the result, while a later non-cancel failure,
     * after onPurchasesReceived cleared retryAllowed, passes null.
     */
    public void showDeclinedPurchase(BillingResult result, List purchases) {
        boolean isRetry = retryAllowed || result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED;
        DialogFragment purchase = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (purchase != null && purchase.getDialog() != null && purchase.getDialog().isShowing()) {
            purchase.dismiss();
        }
        new PurchaseDialogFragment(isRetry ? result : null, purchases, false, this).show(getSupportFragmentManager(), "Purchase Error");
    }

    public void reloadSections() {
        if (homeFragment != null)
            homeFragment.loadFavoriteSection();
    }

    /**
     * Opens payment once for a coupon: both flags must be set, and the first-time flag is cleared
     * before the screen opens so later calls skip it. Users with active type "1" gold are skipped.
     * With no user loaded, the gold check is skipped.
     */
    public void checkDiscountCoupon() {
        if (userDetails == null) {
            if (UserPrefs.getInstance(this).getBoolean("discountcoupon", false) &&
                    UserPrefs.getInstance(this).getBoolean("discountcouponFirstTime", false)) {
                UserPrefs.getInstance(this).putBoolean("discountcouponFirstTime", Boolean.FALSE);
                openSubscriptionPayment("Home Banner");
            }
        } else {
            if (database != null && !database.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    && UserPrefs.getInstance(this).getBoolean("discountcoupon", false)
                    && UserPrefs.getInstance(this).getBoolean("discountcouponFirstTime", false)) {
                UserPrefs.getInstance(this).putBoolean("discountcouponFirstTime", Boolean.FALSE);
                openSubscriptionPayment("Home Banner");
            }
        }
    }

    @Override
    public void onArrivalNotify(String title, String iconUrl, String transition) {
        handleEvriVo(title, iconUrl, transition);
    }

    /**
     * Reads the stored passcode, welcome text and icon saved by the last srz fetch.
     */
    @Override
    public void onEvriVoPasscodeRequested() {
        String passcode = UserPrefs.getInstance(context).getStringWithDefault("evrivo_passcode", "");
        String imageUrl = UserPrefs.getInstance(context).getStringWithDefault("evrivo_icon", "");
        showPasscodeDialog(passcode, UserPrefs.getInstance(context).getStringWithDefault("evrivo_welcome", ""), imageUrl);
    }

    @Override
    public void onEvriVoSpinner(String passcode, String welcomeText) {
        EvriVoFilterSheet.newInstance(passcode, welcomeText).show(getSupportFragmentManager(), "filter");
    }

    /**
     * Acts only on a true status for a Purchase. It deletes the stored order so
     * syncPendingPurchases will not replay it, and logs the payment, plus the reactivation event
     * for offer users. It keeps the order id for a guest buyer, clears pendingPurchase and shows
     * success.
     */
    @Override
    public void onPurchaseVerified(Object purchaseObj, JsonObject responseBody) {
        progressDialog.dismiss();
        if (responseBody.get("status").getAsBoolean() && purchaseObj instanceof Purchase) {
            Purchase purchase = (Purchase) purchaseObj;
            hawkUtil.deleteOrder(purchase.getOrderId());
            HashMap map = new HashMap<>();
            map.put("Action", "success");
            map.put("Page", "Home Page");
            map.put("Payment mode", "Google");
            if (purchase != null) {
                if (skuDetailsMap != null && !skuDetailsMap.isEmpty() && !purchase.getProducts().isEmpty()
                        && skuDetailsMap.containsKey(purchase.getProducts().get(0))
                        && skuDetailsMap.get(purchase.getProducts().get(0)).getProductType().equals(BillingClient.ProductType.SUBS)) {
                    // Micros are divided by 1,000,000 in integer arithmetic, so 399,000,000 gives
                    // 399 and 99,990,000 gives 99.
                    map.put("Amount", skuDetailsMap.get(purchase.getProducts().get(0)).getSubscriptionOfferDetails().get(0)
                            .getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000L);
                } else if (skuDetailsMap != null && !skuDetailsMap.isEmpty() && !purchase.getProducts().isEmpty()
                        && skuDetailsMap.containsKey(purchase.getProducts().get(0))
                        && skuDetailsMap.get(purchase.getProducts().get(0)).getProductType().equals(BillingClient.ProductType.INAPP)) {
                    map.put("Amount", skuDetailsMap.get(purchase.getProducts().get(0)).getOneTimePurchaseOfferDetails()
                            .getPriceAmountMicros() / 1000000L);
                }
                map.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : "NA");
            }
            map.put("sku", purchase.getProducts().get(0));
            map.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));

            if (isLoggedIn()) {
                map.put("uid", userDetails.getUserID());
            } else {
                map.put("uid", "Guest");
            }
            AppUtils.trackPayment(this, map);
            if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                map.remove("Page");
                map.put("Page", "Gold 3 Month Page");
                AppUtils.trackReactivationOffer(this, map);
            }
            // A stored guest unique id means a guest made the purchase. Keeping the order id lets
            // hasGuestPurchasePending send that user to sign-up after the sync.
            if (!UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                UserPrefs.getInstance(this).putStringValue("guest_purchase_order_id", purchase.getOrderId());
            }
            pendingPurchase = null;
            new PurchaseDialogFragment("", "", true, this).show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    /**
     * With no stored passcode the dialog opens at once; otherwise the passcode prompt comes first
     * and shows the dialog on a match.
     */
    public void handleEvriVo(String title, String content, String imageUrl) {
        String passcode = UserPrefs.getInstance(context).getStringWithDefault("evrivo_passcode", "");
        if (passcode.isEmpty()) {
            GeofenceDialogFragment.newInstance(title, content, imageUrl).show(getSupportFragmentManager(), "");
            return;
        }
        showPasscodeDialog(passcode, title, content);
    }

    @Override
    public void onLiteOfferRequested() {
        openFortumoPayment("2");
    }

    public int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Without transition options search opens plainly; with them, the launch carries the options
     * bundle.
     */
    @Override
    public void onResult(ActivityOptionsCompat options) {
        if (options == null) {
            openSearch(0);
            return;
        }
        openSearchWithTransition(0, options);
    }

    /**
     * Keeps whatever user details clearUserSession returns.
     */
    public void onUserReloaded() {
        userDetails = AppUtils.clearUserSession(this);
    }

    public void onArticleHamburgerClicked() {
    }

    @Override
    public void openMenu() {
        refreshOnReturn();
    }

    /**
     * Creates a location task whose callback stores the first returned zone in UserPrefs: id,
     * validity, messages, banner, name (keeping the previous one), access type, age rating,
     * passcode, times and icon. Validity is now plus time_access seconds, in epoch seconds, so a
     * time_access of 3600 puts it an hour ahead. The arrival notification follows. An exception
     * leaves in place the keys written before it.
     */
    public void fetchEvriVoLocation(Location location, boolean latLngUsed) {
        new GeoFenceTask(this, location, "Arrival") {
            @Override
            public void onGeoModelReceived(GeoModel model) {
                if (model != null && model.getData().size() > 0) {
                    try {
                        Context ctx = HomeActivity.this.context;
                        String libId = model.getData().get(0).getLib_id();
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_id", libId);
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.SECOND, model.getData().get(0).getTime_access());
                        long validity = calendar.getTimeInMillis() / 1000L;
                        // Partner-referred users keep a separate library id and have no validity
                        // stored, so the srz validity checks see the old value.
                        if (HomeActivity.this.referrer.contains("tcs") && HomeActivity.this.referrer.contains("splogin")) {
                            UserPrefs.getInstance(ctx).putStringValue("tcs_lib_id", libId);
                        }
                        if (!HomeActivity.this.referrer.contains("tcs")) {
                            UserPrefs.getInstance(ctx).putLong("evrivo_valdity", validity);
                        }
                        if (latLngUsed) {
                            UserPrefs.getInstance(ctx).setBoolean("evrivo_latlng_used", latLngUsed);
                        }
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_thanks_msg", model.getData().get(0).getThankmsg());
                        // location is the parameter here; checkForAppUpdate passes null, so no
                        // coordinates are stored on that path.
                        if (location != null) {
                            UserPrefs.getInstance(ctx).putStringValue("evrivo_lat", String.valueOf(location.getLatitude()));
                            UserPrefs.getInstance(ctx).putStringValue("evrivo_long", String.valueOf(location.getLongitude()));
                        }
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_libId", model.getData().get(0).getLib_id());
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_banner", model.getData().get(0).getImage_url());
                        String lastName = UserPrefs.getInstance(ctx).getStringWithDefault("evrivo_name", "");
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_lastlocation_name", lastName);
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_name", model.getData().get(0).getLoc_name());
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_accesstype", model.getData().get(0).getAccess_type());
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_age_rating", model.getData().get(0).getAgeRating());
                        HomeActivity.this.showGeoNotification(ctx, model, "Arrival");
                        // goldplus zones store their comma-separated magazine list split into ids;
                        // goldLimited zones store the excluded list as given.
                        if (model.getData().get(0).getAccess_type().equals("goldplus")
                                && model.getData().get(0).getGoldplusMags() != null) {
                            HomeActivity.this.database.saveSmartReadingIds(model.getData().get(0).getGoldplusMags().split(","));
                        } else if (model.getData().get(0).getAccess_type().equals("goldLimited")
                                && model.getData().get(0).getExcludedMid() != null) {
                            HomeActivity.this.database.saveSmartReadingIds(model.getData().get(0).getExcludedMid());
                        }
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_passcode", model.getData().get(0).getPasscode());
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_starttime", model.getData().get(0).getStart_time());
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_endtime", model.getData().get(0).getEnd_time());
                        UserPrefs.getInstance(ctx).putStringValue("evrivo_icon", model.getData().get(0).getIcon_url());
                        UserPrefs.getInstance(HomeActivity.this).putStringValue("evrivo_welcome", model.getData().get(0).getWelcome());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                }
            }
        };
    }

    /**
     * Logs the popup page view, then picks a route. An available gold offer goes to payment, and a
     * partner referral opens the partner price dialog. All others log a banner click and go to
     * payment.
     */
    public void showGoldPopup(boolean show) {
        HashMap<String, String> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "Mag Subscription popup - Gold");
        AppUtils.trackPageView(this, map);
        if (AppUtils.isGoldOfferAvailable(this)) {
            try {
                openSubscriptionPayment("Home Banner");
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            return;
        }
        if (AppUtils.isVodafoneSpReferral(this)) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            subscriptionDialog = GoldPriceVodafoneFragment.newInstance(false);
            subscriptionDialog.show(supportFragmentManager, "gold_vodafone_subscription");
            return;
        }
        try {
            FlurryAgent.onStartSession(this);
            new FlurryTracker(this).logBannerClick("GoldBanner");
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        openSubscriptionPayment("Home Banner");
    }

    /**
     * Opens home without clicking the item, so the selected item and its analytics stay unchanged.
     */
    public void onOpenHome() {
        openHomeFragment();
    }

    /**
     * Shows the bar again and expands the collections app bar when that tab is live.
     */
    @Override
    public void onDone() {
        showBottomBar();
        MyCollectionFragmentNew collectionsFragment = this.myCollectionsFragment;
        if (collectionsFragment != null) {
            collectionsFragment.setAppBarExpanded(true);
        }
    }

    public String getCurrentPrice() {
        return goldOfferPrice;
    }

    /**
     * Stores each non-null purchase locally first, with state 1 for purchased and 2 otherwise, so
     * syncPendingPurchases can replay it. When online, it is remembered in pendingPurchase and
     * synced now. A purchased item closes the processing dialog and, when fully offline, shows
     * acknowledgement pending. Any other state shows the processing dialog. Payment tracking runs
     * unless an exception returned early.
     */
    @Override
    public void onPurchaseComplete(Purchase purchase) {
        if (purchase != null) {
            try {
                // runOnUiThread runs the show at once on the UI thread and posts it from any other
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase,
                        purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 1 : 2);
                if (AppUtils.hasActiveTransport(this)) {
                    String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    String loginPartnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                    pendingPurchase = purchase;
                    String campaignId = UtilsKt.getCampaignId();
                    new PurchaseSyncTask(this, purchase, userToken, campaignId, loginPartnerId).execute();
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    DialogFragment processing = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (processing != null && processing.getDialog() != null && processing.getDialog().isShowing()) {
                        processing.dismiss();
                    }
                    if (!AppUtils.hasActiveTransport(this) && !AppUtils.isNetworkAvailable(this)) {
                        new PurchaseDialogFragment(false, this, true, purchase)
                                .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    DialogFragment processing = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (processing != null && processing.getDialog() != null && processing.getDialog().isShowing()) {
                        processing.dismiss();
                    }
                    new PurchaseDialogFragment(null, purchases, false, this).show(getSupportFragmentManager(), "Purchase Processing");
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                return;
            }
        }
        try {
            new EventTracker().trackPayment(null, "", purchase, skuDetailsMap, null);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onViewAllMore() {
        UserPrefs.getInstance(this).setShowPurchased(true);
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            handleOrderResponse(request, response);
        }
    }

    public UserDetails refreshUserDetails() {
        return userDetails = database.getUserDetails();
    }

    /**
     * Stores the active plan's type, "subscription" or otherwise "singlepayment", so later resumes
     * skip checkUpgradeOptions. A single payment hides the upgrade row. The home fragment then
     * refreshes its upgrade banner.
     */
    @Override
    public void onUpgradeResponse(HashMap request, InitUpgradeResponse responseBody) {
        if (responseBody != null && responseBody.isStatus() && responseBody.getData().getActivePlan().getSkuType() != null
                && !responseBody.getData().getActivePlan().getSkuType().isEmpty()) {
            if (responseBody.getData().getActivePlan().getSkuType().equalsIgnoreCase("subscription")) {
                UserPrefs.getInstance(context).putStringValue("upgrade_sku_type", "subscription");
            } else {
                UserPrefs.getInstance(context).putStringValue("upgrade_sku_type", "singlepayment");
                upgradeLayout.setVisibility(View.GONE);
            }
            if (homeFragment != null) {
                homeFragment.updateUpgradeBanner();
            }
        }
    }

    @Override
    public void onSkuDetailsLoaded(Map subMap, Map inAppMap) {
    }

    /**
     * Starts login without a request code, so its return does not reach onActivityResult.
     */
    public void openLogin() {
        startActivity(new Intent(this, LoginNewActivity.class));
    }

    @Override
    public void openLoginPage() {
        openLogin();
    }

    /**
     * Hands the search launch to InterstitialGate.runAfterAd. The launch always uses
     * activityRequestCode, so its return goes through that branch of onActivityResult;
     * NO_ANIMATION and CLEAR_TOP are set on the intent.
     */
    public void openSearch(int requestCode) {
        InterstitialGate.getInstance().runAfterAd(this, () -> {
            Intent intent = new Intent(HomeActivity.this, SearchNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, activityRequestCode);
            HashMap<String, String> map = new HashMap<>();
            map.put("Page", "Search");
            map.put("OS", "Android");
            AppUtils.trackPageView(this, map);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("OS", "Android");
            map1.put("Landing Page", "Search Page");
            map1.put("Engagement", "HP - Search Top Bar");
            map1.put("Page", "Home Page");
            AppUtils.trackEngagement(this, map1);
        });
    }

    @Override
    public void openSearch(ActivityOptionsCompat options) {
        onResult(options);
    }

    @Override
    public void openMagazines() {
        openSrzFragment();
    }

    /**
     * Same as openSearch, but passes the transition options as the start bundle.
     */
    public void openSearchWithTransition(int requestCode, ActivityOptionsCompat options) {
        InterstitialGate.getInstance().runAfterAd(this, () -> {
            Intent intent = new Intent(HomeActivity.this, SearchNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, activityRequestCode, options.toBundle());
            HashMap<String, String> map = new HashMap<>();
            map.put("Page", "Search");
            map.put("OS", "Android");
            AppUtils.trackPageView(this, map);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("OS", "Android");
            map1.put("Landing Page", "Search Page");
            map1.put("Engagement", "HP - Search Top Bar");
            map1.put("Page", "Home Page");
            AppUtils.trackEngagement(this, map1);
        });
    }

    /**
     * A bundle with isguest starts the check-sync task and stops there. Otherwise the guest
     * becomes the current user and the registration is logged. The unique id is stored for
     * hasGuestPurchasePending, and pendingPurchase is synced with a session string of device id,
     * user id and unique id joined by "|".
     */
    @Override
    public void onGuestLoginSuccess(UserDetails details, Bundle bundle) {
        if (bundle != null && bundle.getString("isguest") != null && !TextUtils.isEmpty(bundle.getString("isguest"))) {
            new CheckSyncTask(this, this).execute();
            return;
        }
        if (!isFinishing()) {
            userDetails = details;
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Action", "Success");
            map.put("Type", "Guest");
            AppUtils.trackLogin(this, map, details.getUserID(), "");
            new AppsFlyerTracker(this).logRegistration(map);
            UserPrefs.getInstance(this).putStringValue("guest_user_unique_id", details.getUuID());
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String loginPartnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
            if (!isFinishing()) {
                String sessionId = deviceId + "|" + details.getUserID() + "|" + details.getUuID();
                Purchase purchase = pendingPurchase;
                new PurchaseSyncTask(this, purchase, "", purchase.getOrderId(), sessionId, loginPartnerId).execute();
            }
        }
    }

    public void onOpenSettings() {
        openSettingsOrLogin();
    }

    /**
     * Handles a failed or declined purchase: dismisses progress, replaces userDetails with what
     * clearUserSession returns, and shows the declined dialog. For an already-owned item it first
     * queries purchases and shows the dialog only when consuming fails. retryAllowed is then set
     * false, so later dialogs pass no result unless the consume path resets it.
     */
    @Override
    public void onPurchasesReceived(BillingResult billingResult, List purchases) {
        progressDialog.dismiss();
        userDetails = AppUtils.clearUserSession(this);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingHelper.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult consumeResult, boolean isSuccess) {
                    if (!isSuccess) {
                        retryAllowed = consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        showDeclinedPurchase(billingResult, purchases);
                    }
                }
            });
        } else {
            showDeclinedPurchase(billingResult, purchases);
        }
        retryAllowed = false;
        new EventTracker().trackPayment(null, "", null, skuDetailsMap, null);
    }

    /**
     * Dispatches mostly on result code, whatever the request. Checks run in order and several can
     * match. Those before the result-101 check never return, while most later branches return and
     * so end the method. Request 233 is tested last, outside the block, so a returning branch
     * skips it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request 55 is the payment screen; a result of 65 or 66 from it shows progress and
            // syncs subscriptions.
            if (requestCode == 55 && (resultCode == 65 || resultCode == 66)) {
                runOnUiThread(() -> progressDialog.show());
                syncSubscriptions();
            }
            // Handles the parental PIN result: logs the signal with the rating extras, shows the
            // returned message if there is one, and opens home without clicking the navigation
            // item.
            if (resultCode == 901) {
                HashMap<String, String> map = new HashMap<>();
                map.put("signal_type", "parental_control");
                map.put("signal_status", "1");
                map.put("referrer", data.getStringExtra("ratingFrom"));
                map.put("section", UserPrefs.getInstance(this).getEventSection().replaceFirst("^mg_", ""));
                map.put("value", data.getStringExtra("ageRate"));
                UtilsKt.trackUserEvent(this, "user_signals", userDetails, null, UserPrefs.getInstance(this).getEventSection(), map, true);
                String message = data.getStringExtra("message");
                if (message != null) {
                    showSnackbar(message);
                }
                onOpenHome();
            }
            if (resultCode == 601) {
                if (articlesFragment != null) {
                    articlesFragment.refreshContent();
                }
            }
            if (resultCode == 116) {
                refreshHomeAsync();
            }
            // Passes a "gold" price identifier back and finishes with 101. finish() does not end
            // this method, so the result-101 branch below still verifies the purchase.
            if (requestCode == 120 && resultCode == 101) {
                Intent resultIntent = new Intent();
                if (data.hasExtra("priceIdentifier")
                        && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                    resultIntent.putExtra("priceIdentifier", "" + data.getStringExtra("priceIdentifier"));
                }
                setResult(101, resultIntent);
                finish();
            }
            // After search or the clip profile screen, refreshes home sections according to the
            // stored flags. With continue-reading refresh on, up to two downloaded issues each get
            // a loading section titled from getMn() and a related-magazines loader with this
            // activity as listener; a list of 5 gives two loaders. Otherwise favourites reload.
            if (requestCode == activityRequestCode) {
                boolean continueReadRefresh = UserPrefs.getInstance(this).getBoolean("home_contimue_read_refresh", false);
                if (continueReadRefresh) {
                    UserPrefs.getInstance(this).setBoolean("home_contimue_read_refresh", false);
                    if (homeFragment != null) {
                        homeFragment.loadContinueReadingSection();
                    }
                }
                if (UserPrefs.getInstance(this).getBoolean("home_favourite_refresh", false)) {
                    UserPrefs.getInstance(this).setBoolean("home_favourite_refresh", false);
                    if (homeFragment != null) {
                        homeFragment.loadFavoriteSection();
                    }
                }
                resetBookmarkState();
                String goldType = database.hasActiveGoldAccess(userDetails.getUuID(), "1") ? "1" : "2";
                new ArrayList<>();
                ArrayList<OnMyDevice> list = database.getDownloadedIssues("1", userDetails.getAgeRating());
                int size = list.size();
                if (size > 2) {
                    size = 2;
                }
                if (!list.isEmpty() && continueReadRefresh) {
                    for (int i = 0; i < size; i++) {
                        int next = i + 1;
                        String nextName = list.size() > next ? list.get(next).getMn() : "";
                        ArrayList emptyList = new ArrayList<>();
                        ArrayList<HomeSection> sections = new ArrayList<>();
                        sections.add(new HomeSection(getResources().getString(R.string.home_because) + " "
                                + list.get(i).getMn(), "BECAUSE YOU READ " + nextName, 8, emptyList, false));
                        if (homeFragment != null) {
                            homeFragment.addLoadingSection(sections, list.get(i).getMn());
                        }
                        new RelatedMagazinesLoader(this, list.get(i).getMid(), goldType, userDetails.getStoreID(), userDetails.getAgeRating(),
                                list.get(i).getMn());
                    }
                } else {
                    reloadSections();
                }
            }
            if (requestCode == 145) {
                if (homeFragment != null) {
                    homeFragment.loadContinueReadingSection();
                }
                if (UserPrefs.getInstance(this).getBoolean("bookmark_click", false)) {
                    resetBookmarkState();
                }
                if (UserPrefs.getInstance(this).getBoolean("home_favourite_refresh", false)) {
                    UserPrefs.getInstance(this).setBoolean("home_favourite_refresh", false);
                    if (homeFragment != null) {
                        homeFragment.loadFavoriteSection();
                    }
                }
            }
            // Clicks the selected item without zeroing currentNavItem, so for most tabs the
            // listener only pops the back stack and logs the footer event.
            if (resultCode == 420) {
                BottomNavigationView view = bottomNavigation;
                view.findViewById(view.getSelectedItemId()).performClick();
            }
            if (resultCode == 101) {
                goldSubscription.verifyPurchase(UserPrefs.getInstance(this).getUserTokenFrom(this));
                return;
            }
            // After login or filters: restores the srz coordinates when they come back on the srz
            // tab, and rebuilds navigation. From collections it opens search, and then it rechecks
            // the coupon.
            if (resultCode == 111) {
                if (bottomNavigation.getSelectedItemId() == R.id.navigation_srz && data != null
                        && data.hasExtra("latitude") && data.hasExtra("longitude")) {
                    if (geoFragment != null) {
                        geoFragment.restoreSavedLocation(data.getStringExtra("latitude"), data.getStringExtra("longitude"));
                    }
                }
                refreshNavigation();
                if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                    startActivity(new Intent(context, SearchNewActivity.class));
                }
                checkDiscountCoupon();
                return;
            }
            if (resultCode == 421 || resultCode == 422) {
                return;
            }
            // Only results from settings (request 119) or request 190 rebuild the selected tab;
            // other requests ignore 115.
            if (resultCode == 115) {
                if (requestCode != 119 && requestCode != 190) {
                    return;
                }
                resetNavigationIndex();
                BottomNavigationView view = bottomNavigation;
                view.findViewById(view.getSelectedItemId()).performClick();
                return;
            }
            // Finishes when fewer than four items are selected and the screen type is not "1".
            // Example: "a,b,c" splits into 3 and finishes; an empty string splits into 1.
            if (resultCode == 118) {
                if (!isFinishing() && UserPrefs.getInstance(this).getStringPref("mag_temp_selected").split(",").length < 4 && !screenType.equals("1")) {
                    finish();
                }
                return;
            }
            // Rebuilds the collections pager after a download only when the collections tab is
            // live and the download value is not "0".
            if (resultCode == 150) {
                if (data.hasExtra("download") && !data.getStringExtra("download").equals("0")) {
                    data.getExtras().getString("editionId");
                    if (data.getExtras().getString("download").equals("0") || myCollectionsFragment == null
                            || bottomNavigation.getSelectedItemId() != R.id.navigation_my_collections) {
                        return;
                    }
                    myCollectionsFragment.setupPager();
                }
                return;
            }
            // Clicks collections when its item is selected or its fragment exists; otherwise
            // nothing happens.
            if (resultCode == 140) {
                if (bottomNavigation.getSelectedItemId() != R.id.navigation_my_collections && myCollectionsFragment == null) {
                    return;
                }
                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
                return;
            }
            if (resultCode == 1) {
                refreshNavigation();
                return;
            }
            // Result 2 re-arms the nickname check, so the next drawer opening fetches stats again.
            if (resultCode == 2) {
                nicknameCheckPendingFlag = true;
                refreshNavigation();
                return;
            }
            // Result 781 shows the gold popup and then continues to the later checks.
            if (resultCode == 781) {
                showGoldPopup(true);
            }
            // Closes the partner price dialog if it is visible, then verifies the purchase.
            if (resultCode == 311) {
                if (subscriptionDialog != null && subscriptionDialog.isVisible()) {
                    subscriptionDialog.dismiss();
                    subscriptionDialog = null;
                }
                goldSubscription.verifyPurchase(UserPrefs.getInstance(this).getUserTokenFrom(this));
                return;
            }
            if (resultCode == 312) {
                showPaymentFailedDialog();
                return;
            }
            if (resultCode == 126) {
                showGoldPopup(true);
                return;
            }
            // Stores the reactivation offer when present, then recreates so every text picks it
            // up.
            if (resultCode == 508) {
                if (data != null && data.hasExtra("3-months-reactivation-offer")) {
                    UserPrefs.getInstance(this).setBoolean("gold_offer_user", true);
                    UserPrefs.getInstance(this).putStringValue("offer_deeplink", data.getStringExtra("3-months-reactivation-offer"));
                }
                recreate();
                return;
            }
            if (resultCode == 127) {
                openArticleTab(data.getStringExtra("tab"));
                return;
            }
            // Clicks the srz tab when its fragment exists. Otherwise it clears srz_not_now, opens
            // srz directly and marks its item and section.
            if (resultCode == 128) {
                if (srzFragment != null) {
                    bottomNavigation.findViewById(R.id.navigation_srz).performClick();
                    return;
                }
                UserPrefs.getInstance(this).setBoolean("srz_not_now", false);
                openSrzFragment();
                bottomNavigation.setSelectedItemId(R.id.navigation_srz);
                UserPrefs.getInstance(this).setEventSection(AppConstants.SECTION_SRZ);
                return;
            }
            // Opens articles with no tab; a categoryId extra clicks articles once more.
            if (resultCode == 129) {
                openArticleTab(null);
                if (data.hasExtra("categoryId")) {
                    bottomNavigation.findViewById(R.id.navigation_articles).performClick();
                }
                return;
            }
            if (requestCode == 120 && resultCode == 102) {
                userDetails = AppUtils.clearUserSession(this);
            }
            // Result 121 runs setupBottomNavigation again, which re-attaches the listener and
            // repeats the intent navigation.
            if (resultCode == 121) {
                setupBottomNavigation();
            }
        }
        // Runs after the block, so a result handled by a returning branch above never reaches it.
        if (requestCode == 233 && !UserPrefs.getInstance(this).getStringPref("mag_temp_selected").isEmpty()) {
            handleDeferredPurchase();
        }
    }

    /**
     * A fragment reporting itself available takes the back press. Otherwise an open drawer closes,
     * and on unlimited the inner back stack pops first. Any tab other than home goes to home,
     * showing the bar first if it is hidden. On home, a second press within 2000 ms exits: presses
     * at t and t+1500 ms exit, while t+2500 ms shows the hint again.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
        if (currentFragment instanceof AvailabilityCheck && ((AvailabilityCheck) currentFragment).isAvailable()) {
            return;
        }

        // Zeroed before the home clicks below, so they rebuild the home fragment.
        resetNavigationIndex();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_unlimited) {
            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                getSupportFragmentManager().popBackStack();
                return;
            }
            if (bottomNavigation.getVisibility() == View.GONE) {
                onRetry();
            }
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            return;
        }
        if (bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
            if (bottomNavigation.getVisibility() == View.GONE) {
                onRetry();
            }
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            return;
        }
        if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
            finishAffinity();
        } else {
            showSnackbar(getResources().getString(R.string.press_onceagain_exit));
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 999 is the date picker from onDetailsChanged. Its maximum date is now, so
        // future dates cannot be picked.
        if (id == 999) {
            int year = AppUtils.year;
            DatePickerDialog dialog = new DatePickerDialog(this, AppUtils.dateSetListener, year, AppUtils.month, AppUtils.day);
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dialog;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Ends the hamburger page-duration tracking and returns the section to home, unless a
     * deep-link or push section is active.
     */
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        UtilsKt.trackPageDurationBasic(this, "page_view", userDetails, null, UserPrefs.getInstance(this).getEventSection(), true, AppConstants.SECTION_HAMBURGER.replaceFirst("^mg_", ""));
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection(AppConstants.SECTION_HOME);
        }
    }

    /**
     * Each drawer opening may fetch profile stats, but only while the nickname check is pending.
     */
    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        refreshNicknameStats();
    }

    /**
     * The connectivity receiver hands back an unsynced purchase once the device is online, and it
     * is synced with the current token and partner id.
     */
    @Override
    public void onInternetConnected(Purchase purchase) {
        String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
        String loginPartnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
        new PurchaseSyncTask(this, purchase, userToken, UtilsKt.getCampaignId(), loginPartnerId).execute();
    }

    @Override
    public void onInternetNotConnected(Purchase purchase) {
        new PurchaseDialogFragment(purchase, false, true, this).show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * A guest who bought is sent to sign-up first; everyone else gets the progress dialog and the
     * purchase sync.
     */
    @Override
    public void onIssueSyncCompleted(boolean b) {
        if (hasGuestPurchasePending()) {
            UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            startActivityForResult(new Intent(this, LoginNewActivity.class).putExtra("fromActivity", "showsignup"), 111);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            return;
        }
        runOnUiThread(() -> progressDialog.show());
        syncIssues();
    }

    /**
     * Order 0 items open the news side menu with the item id. Order 1 items open the category at
     * the item id's position in categories. Returning false leaves the click unconsumed, so the
     * menu's default handling also runs.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getOrder() == 0) {
            UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            startActivityForResult(new Intent(this, NewsSideMenuActivity.class).putExtra("fragmentid", item.getItemId()), 1009);
        } else if (item.getOrder() == 1) {
            int itemId = item.getItemId();
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Page", "MagCategory - " + item.getTitle().toString().trim());
            AppUtils.trackPageView(this, map);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("OS", "Android");
            map1.put("Landing Page", "Category Page");
            map1.put("Engagement", "HBP - " + ((Category) categories.get(itemId)).getName());
            map1.put("Page", "Hamburger Page");
            AppUtils.trackEngagement(context, map1);
            startActivity(new Intent(this, MagazineCategoryDetailActivity.class).putExtra("position", itemId)
                    .putExtra("categoryname", ((Category) categories.get(itemId)).getName()).putExtra("categorymodel", categories)
                    .putExtra("flag", 0));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        return false;
    }

    /**
     * Keeping the new intent means later getIntent reads see its extras; nothing here reruns
     * handleIntentNavigation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Unregistering a receiver that is not registered throws, so both calls share a catch that
     * only logs. The billing connection closes here, and initBilling reopens it on resume.
     */
    @Override
    protected void onPause() {
        try {
            if (pushReceiver != null) {
                unregisterReceiver(pushReceiver);
            }
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        super.onPause();
        if (billingHelper != null)
            billingHelper.closeConnection();
        UserPrefs.getInstance(this).setBoolean("hasRefreshMyCollection", false);
    }

    /**
     * For request 0, a denied storage permission that the system will no longer ask about leads to
     * a dialog. Its allow button opens this app's settings page, kept out of recents.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(getResources().getString(R.string.permission_required));
            alertDialog.setMessage(getResources().getString(R.string.pemission_message));

            alertDialog.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * news_download defaults to true. A stored false is reset, and with collections live its pager
     * is rebuilt.
     */
    @Override
    protected void onRestart() {
        updateNotificationBadge();
        if (!UserPrefs.getInstance(this).getBooleanDefaultTrue("news_download")) {
            UserPrefs.getInstance(this).setBoolean("news_download", true);
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                if (myCollectionsFragment != null)
                    myCollectionsFragment.setupPager();
            }
        }
        super.onRestart();
    }

    /**
     * Reconnects billing, refreshes the header and upgrade row, and registers both receivers. It
     * then rebuilds collections, or srz once its validity has expired, and home when a refresh was
     * requested. It ends by wiring the refer row and recreating once when a campaign was
     * activated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initBilling();
        updateProfileHeader();

        if (AppUtils.hasActiveTransport(this) &&
                UserPrefs.getInstance(this).getStringWithDefault("upgrade_sku_type", "").isEmpty()) {
            checkUpgradeOptions();
        }

        initBilling();
        updateUpgradeVisibility();

        if (UserPrefs.getInstance(this).isLoginTClips()) {
            UserPrefs.getInstance(this).setLoginTClips(Boolean.FALSE);
            refreshNavigation();
        }

        try {
            if (pushReceiver != null && pushFilter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(pushReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(pushReceiver, pushFilter);
                }
            }

            if (connectionReceiver != null) {
                IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(connectionReceiver, netFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(connectionReceiver, netFilter);
                }
            }

            // Collections is rebuilt on every resume. srz is rebuilt only when a stored name has a
            // validity behind the clock, for example 100 s in the past, so openSrzFragment
            // switches to the location flow.
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                resetNavigationIndex();
                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
            } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_srz) {
                if (bottomNavigation.getVisibility() == View.GONE) {
                    onRetry();
                }
                long currentSeconds = System.currentTimeMillis() / 1000L;
                String evrivoName = UserPrefs.getInstance(this).getStringPref("evrivo_name");
                long evrivoValdity = UserPrefs.getInstance(this).getLong("evrivo_valdity");
                if (!evrivoName.isEmpty() && evrivoValdity < currentSeconds) {
                    resetNavigationIndex();
                    bottomNavigation.findViewById(R.id.navigation_srz).performClick();
                }
            }

            // currentNavItem is not zeroed, so with home current the click only pops the back
            // stack; the flag is cleared either way.
            if (UserPrefs.getInstance(this).getBoolean("home_fragment_refresh", false)) {
                if (bottomNavigation.getSelectedItemId() == R.id.navigation_home) {
                    bottomNavigation.findViewById(R.id.navigation_home).performClick();
                }
                UserPrefs.getInstance(this).setBoolean("home_fragment_refresh", false);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        userDetails = refreshUserDetails();

        // The refer row shows only when a campaign is stored, and this listener replaces the one
        // setupNavigationDrawer set on the same view.
        String campaign = AppUtils.getCampaign(this);
        if (!campaign.isEmpty()) {
            referEarnLayout.setVisibility(View.VISIBLE);
            referEarnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "HBP - Refer And Earn");
                    map.put("Page", "Hamburger Page");
                    map.put("Landing Page", "Refer And Earn");
                    AppUtils.trackEngagement(HomeActivity.this.context, map);
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    AppConfigModel.Campaigns campaigns = new Gson().fromJson(campaign, AppConfigModel.Campaigns.class);
                    Intent shareIntent = new Intent(HomeActivity.this.context, SharingActivity.class);
                    shareIntent.setData(Uri.parse(campaigns.getDeeplink()));
                    HomeActivity.this.context.startActivity(shareIntent);
                }
            });
        } else {
            referEarnLayout.setVisibility(View.GONE);
        }
        // A campaign activated elsewhere triggers one recreate; the flag is cleared first so the
        // new instance does not loop.
        if (UtilsKt.getCampaignActive()) {
            UtilsKt.setCampaignActive(false);
            recreate();
        }
    }

    /**
     * A guest who bought is sent to sign-up first; everyone else gets the progress dialog and the
     * subscription sync.
     */
    @Override
    public void onSubSyncCompleted(boolean b) {
        if (hasGuestPurchasePending()) {
            UserPrefs.getInstance(this).setBoolean("collection_store_instance", false);
            startActivityForResult(new Intent(this, LoginNewActivity.class).putExtra("fromActivity", "showsignup"), 111);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            return;
        }
        runOnUiThread(() -> progressDialog.show());
        syncSubscriptions();
    }

    /**
     * Closes the progress dialog and rebuilds home with a fresh header.
     */
    @Override
    public void onSyncCompleted() {
        progressDialog.dismiss();
        resetNavigationIndex();
        updateProfileHeader();
        bottomNavigation.findViewById(R.id.navigation_home).performClick();
    }

    @Override
    public void openSearch() {
        openSearch(0);
    }

    /** The magazines tab's header banner: on when the stored app config names a default or store banner. */
    public boolean isHeaderBannerEnabled() {
        if (appConfigs == null || appConfigs.isEmpty()) return false;
        AppConfigModel config = (AppConfigModel) appConfigs.get(0);
        return (config.getDefault_banner() != null && !config.getDefault_banner().isEmpty())
                || (config.getBanners() != null && !config.getBanners().isEmpty());
    }

    /** The magazines tab's header text: on when the stored app config has a home text. */
    public boolean isHeaderTextEnabled() {
        if (appConfigs == null || appConfigs.isEmpty()) return false;
        AppConfigModel config = (AppConfigModel) appConfigs.get(0);
        return config.getHomeTexts() != null && !config.getHomeTexts().isEmpty();
    }

    /**
     * True only when a guest order id, the current user's unique id and the stored guest unique id
     * are all non-empty.
     */
    public boolean hasGuestPurchasePending() {
        String guestOrderId = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String guestUniqueId = UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "");
        return !guestOrderId.isEmpty() && !userDetails.getUuID().isEmpty() && !guestUniqueId.isEmpty();
    }

    /**
     * Clears the stored filters and reloads the continue-reading section when home is live.
     */
    @Override
    public void clearReadingHistory() {
        resetNavigationIndex();
        database.clearFilters();
        if (homeFragment != null)
            homeFragment.loadContinueReadingSection();
    }

    @Override
    public void openFilterPage() {
        startActivityForResult(new Intent(this, FilterActivityNew.class), 111);
    }

    @Override
    public void startReading() {
        resetNavigationIndex();
        bottomNavigation.findViewById(R.id.navigation_srz).performClick();
    }

    @Override
    public void onTrialOfferRequested() {
        openFortumoPayment("3");
    }

    @Override
    public void onSubscriptionResult(String response) {
        progressDialog.dismiss();
        resetNavigationIndex();
        updateProfileHeader();
        bottomNavigation.findViewById(R.id.navigation_home).performClick();
    }

    /**
     * Saves the age rating first, because the launcher's result callback reads it when opening the
     * PIN screen.
     */
    public void launchParentalControl(Intent intent) {
        ageRating = intent.getIntExtra("ageRating", 0);
        activityResultLauncher.launch(intent);
    }

    /**
     * Clears the smart reading rows and swaps in a new location fragment without touching
     * currentNavItem or the other tab fields.
     */
    public void onGeofenceRequested() {
        if (!isFinishing()) {
            MagazineDatabase evriVoDb = new MagazineDatabase(this);
            if (!evriVoDb.getDatabase().isOpen())
                evriVoDb.openDatabase();
            evriVoDb.clearSmartReading();
            geoFragment = new EvriVoFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_main_new_layout, geoFragment);
            transaction.commit();
        }
    }

    /**
     * Appends the order id to the comma-separated mag_orderid list and stores it under both keys.
     * It then uploads the list on a background thread with the user's unique id and the time in
     * seconds. Example: "3,5" plus "7" gives "3,5,7". The upload is skipped for an empty unique
     * id; offline, nothing changes.
     */
    @Override
    public void onInterestAdded(String orderId) {
        if (AppUtils.hasActiveTransport(this)) {
            String[] params = new String[3];
            StringBuilder builder = new StringBuilder();
            UserPrefs userPrefs = UserPrefs.getInstance(this);
            builder.append(userPrefs.getStringPref("mag_orderid"));
            builder.append(",");
            builder.append(orderId);
            userPrefs.putStringValue("mag_orderid", builder.toString());
            userPrefs.putStringValue("mag_temp_selected", builder.toString());
            userPrefs.setBoolean("myinterest_changed", true);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            CoroutineAsyncTask<String, Void, Void> task = new CoroutineAsyncTask<String, Void, Void>("addInterest") {
                @Override
                public Void doInBackground(String... values) {
                    String uuid = values[0];
                    if (uuid != null && !uuid.equalsIgnoreCase("")) {
                        try {
                            dynamoClient.addInterest(values[0], values[1], values[2], userPrefs.getUserTokenFrom(HomeActivity.this),
                                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }
            };
            // The unique id is read on the UI thread before the task starts.
            params[0] = database.getUserDetails().getUuID();
            params[1] = builder.toString();
            params[2] = timestamp;
            task.execute(params);
        }
    }

    @Override
    public void onOneMonthOfferRequested() {
        openFortumoPayment("1");
    }

    /**
     * showDialog(999) goes through onCreateDialog, which builds the date picker.
     */
    @Override
    public void onDetailsChanged() {
        showDialog(999);
    }

    @Override
    public void onStart2() {
        refreshOnReturn();
    }

    @Override
    public void onCheckSyncCompleted(CheckSyncResponse response, String result) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void retryPayment() {
    }

    /**
     * Runs the base push handling, then refreshes the drawer badge.
     */
    class PushReceiver extends PushBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            updateNotificationBadge();
        }
    }

    /**
     * Receives the exclusive-offer product from billing and keeps its price, which the drawer then
     * shows as "3 Months for <price>" (the same text used when a price is already stored).
     */
    static class ExclusiveOfferListener implements SkuDetailsCallback {
        private final HomeActivity activity;

        ExclusiveOfferListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSkuDetailsLoaded(Map<String, ProductDetails> inAppMap, Map<String, ProductDetails> subsMap) {
            ProductDetails offer = null;
            // The offer is looked up among subscriptions first, then among one-time products.
            // Nothing happens if neither has it or the activity is finishing.
            if (subsMap != null) offer = subsMap.get(ProductIds.GOLD_OFFER);
            if (offer == null && inAppMap != null) offer = inAppMap.get(ProductIds.GOLD_OFFER);
            if (offer == null || activity.isFinishing()) return;
            // A one-time product gives its formatted price; a subscription gives the formatted
            // price of its first offer's first pricing phase.
            String price = offer.getOneTimePurchaseOfferDetails() != null
                    ? offer.getOneTimePurchaseOfferDetails().getFormattedPrice()
                    : offer.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            // The price goes to the field and to UserPrefs, so a later onCreate starts with it.
            activity.goldOfferPrice = price;
            UserPrefs.getInstance(activity).putStringValue("gold_offer_price", price);
            if (activity.offerTextView != null) {
                activity.offerTextView.setText(String.format("3 Months for %s", price));
            }
        }
    }
}
