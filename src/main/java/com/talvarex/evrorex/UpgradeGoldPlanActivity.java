/*
 * Runs the Gold plan upgrade screen. After a connectivity check it connects Google Play Billing
 * and asks the server which plan the user holds through UpgradeOptionsTask. It then prices and
 * shows yearly and monthly upgrade choices for the base, offline-reading or family-sharing tier. A
 * purchase goes through startPurchase, which loads the product details and registers a server
 * order with InitPlaceOrderTask; processPlaceOrder then launches the Play flow, and results return
 * through onPurchaseComplete or onPurchasesReceived and are handed to PurchaseSyncTask. SyncTask
 * completion callbacks chain further syncs until onSyncCompleted sets the activity result and
 * finishes. Mutable fields such as duration, selectedPlan, the SKU detail maps and the pending
 * order pair carry state between these asynchronous callbacks, and tracking events go out at each
 * step.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.PurchaseCallback;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.tier.UrlConfig;
import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;

import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;
import payment.UpgradeOptionsTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.GetUserPurchasesTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.views.AddButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;
import com.evrorex.googleinapp.billing.models.InitUpgradeResponse;

import com.talvarex.evrorex.goldpayment.PaymentProgressDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class UpgradeGoldPlanActivity extends AppCompatActivity implements SyncTask.SyncCompletedListener,
        GetUserPurchasesTask.PurchasesListener,
        View.OnClickListener, SkuDetailsCallback,
        PurchaseCallback, PurchaseSyncTask.PurchaseSyncListener,  InitPlaceOrderTask.InitPlaceOrderListener, UpgradeOptionsTask.UpgradeOptionsListener, PurchaseDialogFragment.PurchaseCallback {

    /**
     * Purchase-tracking SKUs: whenever a plan was picked and duration is not "6", the monthly one
     * is reported, otherwise the yearly one. After login they also choose which identifier the web
     * payment receives.
     */
    private String yearSku;
    private String monthSku;
    /**
     * Add-on tier codes stored in selectedPlan: 0 is the base Gold plan, 1 adds offline reading
     * and 2 adds family sharing. updatePlanButtons also marks the offline button as added when
     * family is chosen.
     */
    public static int STATE_NONE = 0;
    public static int STATE_OFFLINE = 1;
    public static int STATE_FAMILY = 2;

    public final String paymentModeKey = "PAYMENT_MODE";
    private FrameLayout animateLayout;
    private ProgressBar progressWheel;
    private NestedScrollView contentScroll;
    private LinearLayout oneMonthOrLayout,noInternetLayout;
    private RelativeLayout familyAccessLayout;
    private RelativeLayout offlineReadingLayout;
    private LinearLayout infoLayout;
    private FrameLayout parentLayout;
    private int appVersionCode;
    private String appVersionName = "";
    private BillingLifecycle billingHelper;
    private MagazineDatabase dataManager;
    private MagazineApiClient dynamoHelper;
    private UserPrefs prefs;
    /**
     * Stays an empty JsonObject when the "payment_gateway" preference is blank or fails to parse
     * in onCreate.
     */
    private JsonObject paymentGatewayConfig = new JsonObject();
    private HawkUtil hawkUtil;
    private String pageSource = "";
    private String alternatePlanName = "";
    private String fromActivity = "";
    /**
     * Guards startPurchase so a second order cannot start while one is in flight. It becomes true
     * once an order request is sent and is cleared by the failure, completion and sync callbacks.
     */
    private boolean isProcessing;
    /**
     * While true, the next subscription detail result from onSkuDetailsLoaded is kept in
     * subsSkuDetails and the flag is reset, instead of the result landing in inAppSkuDetails.
     */
    private boolean pendingPriceLoad = false;
    private PaymentProgressDialog progressFragment;
    private boolean planSelected = false;
    private String editionName;
    private boolean subscriptionFlow;
    private boolean awaitingResult = false;
    /**
     * Blocks the back button in onBackPressed while true. It is set when the web payment screen is
     * launched, and cleared by that screen's result (request 120) or by onSyncCompleted.
     */
    private boolean isVerifyingPurchase = false;
    private TextView yearPriceText;
    private TextView monthPriceText;
    private TextView yearlySaveText;
    /**
     * Sent as local_price to the web payment, formatted with wholeFormat as "99", whenever
     * duration is not "6".
     */
    private double defaultPrice = 99.0;
    private TextView cancelAnytimeText;
    private String pageName = "Gold Upgrade Page";
    private String currency;
    private TextView currentPriceText;
    private String abTesting = "";
    /**
     * Adds the OneYearFreeTrial extra to the web payment intent; onClick resets it to false on
     * every tap it handles.
     */
    private boolean oneYearTrial = false;
    /**
     * Set by onInitPlaceOrder from the ordered subscription SKU and passed to the success dialog.
     * familyPlanSelected also sends the user to settings after the final sync.
     */
    private boolean defaultPlanSelected=false,offlinePlanSelected=false,familyPlanSelected=false;
    private FrameLayout noteContainer;
    private ConstraintLayout oneYearButton, oneMonthButton;
    private AddButton offlineButton;
    private AddButton familyButton;
    /**
     * Current add-on tier, one of the STATE_ values; the offline and family buttons cycle it and
     * updatePlanButtons stores it.
     */
    private int selectedPlan = STATE_NONE;
    /**
     * Forwarded as a string "paymentType" extra when the web payment starts after a login result.
     */
    private int paymentType = 0;
    private int counter = 1;
    private UserDetails userDetails;
    /**
     * Product id to ProductDetails map filled by onSkuDetailsLoaded. Subscription details are also
     * stored here, so processPlaceOrder, failure tracking and success tracking all look the
     * ordered SKU up in this one map.
     */
    private Map inAppSkuDetails = new HashMap();
    private Map subsSkuDetails = new HashMap();

    /**
     * True when the active plan spans more than 32 days (see applyUpgradeResponse); it steers
     * which buttons appear and whether the current price reads as yearly or monthly.
     */
    private boolean longTermFlag=false;
    /**
     * "6" marks the one-year choice and "2" the one-month choice; the plan buttons set it before
     * each purchase, and it defaults to the yearly value.
     */
    private String duration = "6";
    /**
     * Read from the "goldoneyear" preference. When non-empty, the year button always buys this
     * SKU, and price display reads the yearly price from its details.
     */
    private String goldOneYearSku = "";
    /**
     * Assigned in onUpgradeResponse before applyUpgradeResponse runs. Purchase, pricing and
     * tracking code read the active plan's SKU, SKU type and purchase token from it.
     */
    private InitUpgradeResponse upgradeResponse;
    /**
     * Starts true and is set false at the end of each onPurchasesReceived. When false,
     * handlePurchaseFailure hands the billing result to the error dialog only for user
     * cancellations.
     */
    private boolean showErrorDialog = true;
    /**
     * Active plan from the last successful upgrade response; isSubscriptionPlan and
     * updatePlanButtons read it, so they must run after applyUpgradeResponse.
     */
    InitUpgradeResponse.ActivePlan activePlan;
    private TextView termsText;
    /**
     * Whole-unit price of the displayed monthly SKU, truncated from micros when prices load; the
     * web payment sends it as local_price for the yearly duration.
     */
    int monthlyPrice;
    /**
     * Last order request and server response, kept by processPlaceOrder so retryPayment can
     * relaunch billing and failure handling can report the order id.
     */
    private InitPlaceOrderRequest pendingRequest;
    private InitPlaceOrderResponseNew pendingResponse;


    /**
     * Sets up a full-screen, title-less layout, reads app version and stored configuration, and
     * opens the local database. Either the upgrade UI loads or, without a network transport, a
     * tap-to-retry panel appears. The retry path runs the same initBilling and bindViews pair as
     * the online path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upgrade_gold_plan);
        prefs = UserPrefs.getInstance(this);
        hawkUtil = HawkUtil.getInstance(this);

        // If the package lookup fails, appVersionName stays "" and appVersionCode stays 0, and
        // those values are sent with orders and tracking.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A malformed stored JSON string is caught and leaves paymentGatewayConfig as the empty
        // object.
        try {
            String paymentGatewayJSON = UserPrefs.getInstance(getApplicationContext()).getStringWithDefault("payment_gateway", "");
            if (!paymentGatewayJSON.isEmpty()) {
                Gson gson = new Gson();
                paymentGatewayConfig = gson.fromJson(paymentGatewayJSON, JsonObject.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressWheel = findViewById(R.id.progress_wheel);
        contentScroll = findViewById(R.id.nested_layout);
        animateLayout = findViewById(R.id.gold_animate_layout);
        parentLayout=findViewById(R.id.parentFrameLayout);
        noInternetLayout=findViewById(R.id.noInternet);
        animateLayout.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay clickable, so it absorbs taps instead of
        // letting them reach the controls underneath while loading.
        animateLayout.setOnClickListener(view -> {

        });
        goldOneYearSku =UserPrefs.getInstance(this).getStringWithDefault("goldoneyear","");
        abTesting=prefs.getStringWithDefault("dh_campaign","");


        dataManager = new MagazineDatabase(this);
        // The shared database handle may already be open; it is only reopened when closed, and
        // later queries such as getUserDetails depend on it.
        if (!dataManager.getDatabase().isOpen()) {
            dataManager.openDatabase();
        }

        currentPriceText = findViewById(R.id.currentPrice);


        TextView offlineText = findViewById(R.id.offline_textView);
        TextView familyText = findViewById(R.id.family_textView);
        TextView addNoteText = findViewById(R.id.txtAddNote);

        String offlineReadingText = getResources().getString(R.string.offline_Reading_text);
        String offlineReadingText1 = getResources().getString(R.string.download_titles_and_read_on);
        String offlineReadingText2 = getResources().getString(R.string.the_go_without_internet);
        String familyAccessText = getResources().getString(R.string.family_access_small);
        String familyAccessText1 = getResources().getString(R.string.share_your_subscription_with);
        String familyAccessText2 = getResources().getString(R.string.four_family_members);
        String note = getResources().getString(R.string.note);
        String addNoteString = getResources().getString(R.string.price_difference_will_be_charged_by_google);
        // Builds HTML blocks with a bold heading and a small body. FROM_HTML_MODE_LEGACY is used
        // on API 24 and above, and the one-argument fromHtml below that.
        String offlineReadingFullText = "<b>" + offlineReadingText + "</b>" + "<br>" + "</br>" + "<small>" + offlineReadingText1 + "<br>" + offlineReadingText2 + "</br>" + "</small>";
        String familyAccessFullText = "<b>" + familyAccessText + "</b>" + "<br>" + "</br>" + "<small>" + familyAccessText1 + "<br>" + "</br>" + familyAccessText2 + "</small>";

        String addNoteFullText = "<b> " + "<font color=\"#1253B5\"" + ">" + note + "</font>" + "</b>" + addNoteString;

        Spanned offlineText1, familyAccessText1span,addNoteTextSpan;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            offlineText1 = Html.fromHtml(offlineReadingFullText, Html.FROM_HTML_MODE_LEGACY);
            familyAccessText1span = Html.fromHtml(familyAccessFullText, Html.FROM_HTML_MODE_LEGACY);
            addNoteTextSpan = Html.fromHtml(addNoteFullText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            offlineText1 = Html.fromHtml(offlineReadingFullText);
            familyAccessText1span = Html.fromHtml(familyAccessFullText);
            addNoteTextSpan = Html.fromHtml(addNoteFullText);
        }

        offlineText.setText(offlineText1);
        familyText.setText(familyAccessText1span);
        addNoteText.setText(addNoteTextSpan);


        // Offline at start: billing and views are left uninitialised and only the no-internet
        // panel shows.
        if(!AppUtils.hasActiveTransport(this)){
            animateLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);

        }else {

            initBilling();

            bindViews();
        }



        // Tapping the panel retries only once a transport is present. Each successful tap runs
        // initBilling and bindViews again, which creates a new BillingLifecycle and starts a new
        // upgrade-options request.
        noInternetLayout.setOnClickListener(view ->{
            if(AppUtils.hasActiveTransport(this)) {
                noInternetLayout.setVisibility(View.GONE);
                animateLayout.setVisibility(View.VISIBLE);
                initBilling();

                bindViews();
            }

    });


        // Remembered so onSyncCompleted can target its result intent at the issue or PDF screen.
        if (getIntent() != null && getIntent().hasExtra("from_activity")) {
            fromActivity = getIntent().getStringExtra("from_activity");
        }

        HashMap<String, Object> pageViewParams = new HashMap<>();
        pageViewParams.put("OS", "Android");
        pageViewParams.put("Page", pageName);
        AppUtils.trackPageView(this, pageViewParams);
    }
    /**
     * Clickable span for the terms text. Its label chooses the page to open, and it draws
     * underlined in the app accent colour.
     */
    private class TermsLinkSpan extends ClickableSpan {
        String linkName;

        TermsLinkSpan(String linkName) {
            super();
            this.linkName = linkName;
        }

        @Override
        public void onClick(View widget) {
            // Matches the displayed label against the literal "Privacy Policy", ignoring case; any
            // other label opens the terms-of-use page.
            if (linkName.equalsIgnoreCase("Privacy Policy")) {
                String url = UrlConfig.links.privacyPolicyUrl();
                Intent intent = new Intent(UpgradeGoldPlanActivity.this, WebPageActivity.class)
                        .putExtra("url", url);
                startActivity(intent);

            } else {
                String url = UrlConfig.links.termsOfUseUrl();
                Intent intent = new Intent(UpgradeGoldPlanActivity.this, WebPageActivity.class)
                        .putExtra("url", url);
                startActivity(intent);

            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.magazineAscentColor));
        }


    }

    /**
     * Appends text and covers exactly that appended range with a link span and a colour span. The
     * caller must pass the builder's length before the append: with "abc" in the builder, start is
     * 3 and "Terms" is spanned over 3 to 8. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends outside
     * the link.
     */
    private void appendClickableLink(SpannableStringBuilder spanStrBuilder, int start, String text) {
        spanStrBuilder.append(text);
        spanStrBuilder.setSpan(new TermsLinkSpan(text), start, spanStrBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), start, spanStrBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Closes the Play Billing connection if initBilling ever ran; it is called on back navigation
     * and when a sync finishes.
     */
    private void releaseBilling() {
        if (billingHelper != null) {
            billingHelper.closeConnection();
        }
    }

    /**
     * Maps each Currency to a Locale that uses it, so symbols can be shown the way that country
     * writes them. The TreeMap orders keys by ISO code because Currency has no natural ordering.
     */
    abstract static class CurrencySymbols {
        // currencies ordered by their ISO code
        public static SortedMap currencyLocales = new TreeMap<>(new Comparator<Currency>() {
            @Override
            public int compare(Currency first, Currency second) {
                return first.getCurrencyCode().compareTo(second.getCurrencyCode());
            }
        });

        static {

            // Currency.getInstance(Locale) throws for locales without a country or currency, and
            // those are logged and skipped. When several locales share a currency, the last one
            // iterated replaces the earlier entry.
            for (Locale locale : Locale.getAvailableLocales()) {
                try {
                    Currency currency = Currency.getInstance(locale);
                    currencyLocales.put(currency, locale);

                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }

        /**
         * Returns "$" for "USD" and otherwise the symbol in the mapped locale. An unknown code, or
         * a currency with no mapped locale (getSymbol then receives null), lands in the catch and
         * returns the code itself; for example "XYZ" yields "XYZ".
         */
        public static String symbolFor(String currencyCode) {
            try {
                Currency currency = Currency.getInstance(currencyCode);
                if(currencyCode.equals("USD"))
                    return "$";
                else
                    return currency.getSymbol((Locale) currencyLocales.get(currency));
            } catch (Exception err) {
                ErrorReporter.logException(err);
                return currencyCode;
            }
        }
    }

    /**
     * Fades the overlay to full opacity and hides it when the animation ends. A non-empty message
     * also opens the payment progress dialog, while an empty one only runs the animation. Nothing
     * happens once the activity is finishing.
     */
    private void showProgress(String message) {
        if(!isFinishing()) {
            animateLayout.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);

                        }
                    });
            if(!message.isEmpty()) {
                showProgressDialog(message);
            }
        }
    }

    /**
     * Swaps the content for the overlay and spinner; the message argument is not used. hideLoading
     * reverses exactly these three views.
     */
    private void showLoading(String message) {
        contentScroll.setVisibility(View.GONE);
        animateLayout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
    }
    private void logFlurryEvent(String eventName, String message, String paymentMode) {
        FlurryTracker flurryTracker = new FlurryTracker(this);
        flurryTracker.logGoogleInapp("UpgradeGoldPlanActivity", eventName, message ,paymentMode);
    }

    private void logPageEvent() {
        FlurryTracker flurryTracker = new FlurryTracker(this);
        flurryTracker.logPurchasingItem("UpgradeGoldPlanActivity");
    }

    private void logPaymentEvent( String message) {
        FlurryTracker flurryTracker = new FlurryTracker(this);
        flurryTracker.logPurchaseSuccess("UpgradeGoldPlanActivity", message);

    }


    /**
     * Requests upgrade options for the signed-in user. Its UpgradeOptionsTask reports back through
     * onUpgradeResponse or onUpgradeUnavailable. It needs userDetails, set in bindViews, and runs
     * at the end of bindViews.
     */
    private void fetchUpgradeOptions() {
        try {
            // Without a network the screen stays in its loading state and only a snackbar tells
            // the user.
            if (!AppUtils.hasActiveTransport(this)) {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
                showLoading("");
                return;
            }
           showLoading("");

            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceId", androidId);
            params.put("userId", userDetails.getUserID());
            params.put("userUniqueId", userDetails.getUuID());
            params.put("app", "evrorex");
            // Prefers the currency saved under "sku_currency" and falls back to the forex currency
            // resolved in bindViews.
            params.put("currency",UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currency));
            params.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
            params.put("country", userDetails.getCountry_Code());
            params.put("os", "Android");
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("appVersion", appVersionName);
            params.put("appVersionCode", String.valueOf(appVersionCode));
            params.put("token", UserPrefs.getInstance(this).getUserTokenFrom(this));

            String logPartnerId = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");


            if(AppUtils.hasActiveTransport(this)) {
                UpgradeOptionsTask upgradeOptionsTask = new UpgradeOptionsTask("UpgradeOptionsTask",logPartnerId);
                upgradeOptionsTask.setContext(this);
                upgradeOptionsTask.setParams(params);
                upgradeOptionsTask.execute();
            }



        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Builds the API client off the main thread, so dynamoHelper stays null until the task body
     * has run; syncSubscriptionPurchases passes whatever value it holds at that moment.
     */
    private void initDynamoDb() {
        CoroutineAsyncTask<Void, Void, Void> task = new CoroutineAsyncTask<Void, Void, Void>("getDynamoDBInstance") {
            @Override
            public Void doInBackground(Void... voids) {
                dynamoHelper = new MagazineApiClient(UpgradeGoldPlanActivity.this);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Looks up one one-time product; the result arrives in this activity's onSkuDetailsLoaded and
     * fills inAppSkuDetails.
     */
    private void queryInAppProduct(final String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        fetcher.querySingleSkuDetails(billingHelper.getClient(), sku, this);
    }

    /**
     * Looks up a subscription product with the same callback; onSkuDetailsLoaded also stores
     * subscription results in inAppSkuDetails unless pendingPriceLoad is set.
     */
    private void querySubscriptionProduct(final String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        fetcher.querySkuDetailsSubs(billingHelper.getClient(), skuList, this);
    }

    /**
     * Reloads the user from the database, then runs a Gold sync with the API client and database.
     * The issue and subscription syncs below pass null for both instead.
     */
    private void syncSubscriptionPurchases() {
        userDetails = dataManager.getUserDetails();
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, dynamoHelper, dataManager, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startGoldSync();
    }

    private void syncIssuePurchases() {

        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startPurchaseSync(true);
    }

    private void syncWithFlag() {

        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startSubscriptionSync(true);
    }


    /**
     * Shows the scrollable content and hides the overlay and spinner; pricing callbacks and
     * upgrade responses call it once data is on screen.
     */
    private void hideLoading() {
       contentScroll.setVisibility(View.VISIBLE);
        animateLayout.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * wholeFormat prints whole numbers with half-even rounding, so 16.75 becomes "17" and 99.0
     * becomes "99". groupedFormat adds locale grouping, so 12999 becomes "12,999".
     */
    DecimalFormat wholeFormat = new DecimalFormat("#");
    DecimalFormat groupedFormat = new DecimalFormat("#,###,###");


    /**
     * Web checkout path: a logged-in user goes to PaymentWebViewActivity with request code 120 and
     * a tracking event marks the payment as initiated. Anyone else goes to login with request code
     * 121, and onActivityResult resumes from there.
     */
    private void startPaymentWebView(String identifier, String paymentTime) {
        planSelected = true;

        String uuId = userDetails.getUserID();
        String emailId = userDetails.getUsrEmail();

        if (isLoggedIn()) {
            isVerifyingPurchase = true;


            UserPrefs.getInstance(this).putStringValue("PAYMENT_MODE", "Brain Tree");
            Intent intent = new Intent(UpgradeGoldPlanActivity.this, PaymentWebViewActivity.class);
            intent.putExtra("userId", uuId);
            intent.putExtra("Identifier", identifier);
            intent.putExtra("issueId", "0");
            intent.putExtra("subscDuration", "");
            intent.putExtra("editionPrice", "");
            intent.putExtra("subscription", "2");
            intent.putExtra("itemId", "3");
            intent.putExtra("isNewstand", "0");
            intent.putExtra("priceIdentifier", identifier);
            intent.putExtra("cc_code", userDetails.getCountry_Code());
            intent.putExtra("local_cur", "INR");
            intent.putExtra("email", emailId);
            // For duration "6" this sends monthlyPrice; for any other duration it sends
            // defaultPrice through wholeFormat, so "99".
            intent.putExtra("local_price", String.valueOf(duration.equals("6") ? monthlyPrice : wholeFormat.format(defaultPrice)));
            intent.putExtra("duration", duration);
            intent.putExtra("flurry", "MD_SubsPop_Gold");
            intent.putExtra("paymentType", paymentTime);
            intent.putExtra("fromActivity", "SubscriptionPaymentIndiaActivity");
            if(oneYearTrial){
                intent.putExtra("OneYearFreeTrial",true);
            }
            // isVerifyingPurchase was set above, so back navigation stays blocked until the
            // request-120 result comes back.
            startActivityForResult(intent, 120);

            HashMap<String, Object> params = new HashMap<>();
            params.put("Action", "initiated");
            params.put("Page", pageName);
            params.put("Payment mode", "CCAvenue");
            params.put("Purchase Type", duration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
            params.put("sku", identifier);
            params.put("Previous sku", ProductIds.defaultMonthInApp);
            params.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
            if (isLoggedIn()) {
                params.put("uid", userDetails.getUserID());
            } else {
                params.put("uid", "Guest");
            }
            AppUtils.trackPayment(this, params);
        } else {
            Intent intent1 = new Intent(UpgradeGoldPlanActivity.this, LoginNewActivity.class);
            startActivityForResult(intent1, 121);
        }
    }

    /**
     * Creates the billing wrapper with this activity as purchase callback. The final flag is true
     * only when the database's PayU flag equals 1.
     */
    private void initBilling() {
        this.billingHelper = new BillingLifecycle(this, this);
        billingHelper.initialize(new BillingCallback() {

            @Override
            public void onDefaultBilling() {

            }

            @Override
            public void onAlternateBilling() {
                System.out.println("Alternate Billing");
            }


        }, UpgradeGoldPlanActivity.this, UtilsKt.getPayuFlag(dataManager) == 1);
    }

    /**
     * Binds the plan UI and wires its buttons, resolves the display currency from stored forex
     * rates, and builds the terms text with two links. It ends by requesting upgrade options, so
     * the price and visibility logic only runs once the server answers.
     */
    private void bindViews() {
        findViewById(R.id.button_close).setOnClickListener(this);
        termsText=findViewById(R.id.txt_terms_and_conditions_gold);
        familyAccessLayout = findViewById(R.id.rl_familyaccess);
        offlineReadingLayout = findViewById(R.id.rl_offlinereading);
        oneMonthOrLayout = findViewById(R.id.ll_one_month_or_layout);
        noteContainer=findViewById(R.id.fl_addNote);
        infoLayout=findViewById(R.id.ll_info_textView);
        yearPriceText = findViewById(R.id.price_textView);
        monthPriceText = findViewById(R.id.price_textView_2);
        yearlySaveText = findViewById(R.id.txtYearlySavePer);

        cancelAnytimeText=findViewById(R.id.txt_CancelAnytime);
        familyButton = findViewById(R.id.btnFSharingEnable);
        offlineButton = findViewById(R.id.btnOfflineEnable);



        oneYearButton = findViewById(R.id.btnOneYearPayment);
        oneMonthButton = findViewById(R.id.btnStartOneMonthPayment);

        // Yearly purchase: duration becomes "6". A stored goldOneYearSku wins; otherwise the SKU
        // follows the selected tier and whether the active plan is a subscription. If no upgrade
        // response has arrived yet, the in-app branch is taken.
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planSelected =true;
                duration = "6";
                if(upgradeResponse!=null && upgradeResponse.getData().getActivePlan().getSkuType().equals("subscription")) {

                    if (goldOneYearSku != null && !TextUtils.isEmpty(goldOneYearSku)) {
                        startPurchase(goldOneYearSku, 0);
                    } else {
                        startPurchase(selectedPlan == STATE_FAMILY ? ProductIds.familyYearSub : (selectedPlan == STATE_OFFLINE ? ProductIds.offlineYearSub : ProductIds.defaultYearSub), 0);
                    }
                }
                else{
                    if(goldOneYearSku != null && !TextUtils.isEmpty(goldOneYearSku)){
                        startPurchase(goldOneYearSku, 0);
                    }else {
                        startPurchase(selectedPlan == STATE_FAMILY ? ProductIds.familyYearInApp : (selectedPlan == STATE_OFFLINE ? ProductIds.offlineYearInApp : ProductIds.defaultYearInApp), 0);
                    }

                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Landing Page", "Payment Page");
                params.put("Engagement", "GUP - One Year");
                params.put("Page", pageName);
                AppUtils.trackEngagement(UpgradeGoldPlanActivity.this, params);
            }
        });
        // Monthly purchase: duration becomes "2" and paymentTime 1, with the SKU chosen from
        // selectedPlan and the active plan's SKU type.
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planSelected=true;
                duration = "2";
                if(upgradeResponse!=null && upgradeResponse.getData().getActivePlan().getSkuType().equals("subscription")) {
                    startPurchase(selectedPlan == STATE_FAMILY ? ProductIds.familyMonthSub : ProductIds.offlineMonthSub, 1);
                }
                else{
                    startPurchase(selectedPlan == STATE_FAMILY ? ProductIds.offlineMonthInApp : ProductIds.familyMonthInApp, 1);
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Landing Page", "Payment Page");
                params.put("Engagement", "GUP - One Month");
                params.put("Page", pageName);
                AppUtils.trackEngagement(UpgradeGoldPlanActivity.this, params);
            }
        });

        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Offline toggle: none becomes offline, while offline or family both fall back to
               // none.
               selectedPlan =  selectedPlan == STATE_FAMILY ? STATE_NONE : (selectedPlan == STATE_OFFLINE ? STATE_NONE : STATE_OFFLINE);
               updatePlanButtons(selectedPlan);
            }

        });

        familyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Family toggle: none or offline become family, and family steps back to offline.
                selectedPlan = selectedPlan == STATE_NONE ? STATE_FAMILY : (selectedPlan == STATE_OFFLINE ? STATE_FAMILY : (selectedPlan == STATE_FAMILY ? STATE_OFFLINE : STATE_NONE));

               updatePlanButtons(selectedPlan);
            }

        });
        initDynamoDb();

        // userDetails is loaded here and is needed by fetchUpgradeOptions, startPurchase and
        // isLoggedIn.
        userDetails = dataManager.getUserDetails();
        ArrayList<Forex> forexList = dataManager.getForexRates(userDetails.getCountry_Code());

        // No stored forex rate for the user's country means "USD"; otherwise the first rate's
        // currency code is used.
        if (forexList.size() == 0) {
            this.currency = "USD";
        } else {
            currency = forexList.get(0).getCurrencyCode();

            try {
                if ((forexList.size() > 0)) {
                    currency = forexList.get(0).getCurrencyCode();
                }
            }
            catch(Exception e){
                e.printStackTrace();
                currency="USD";
            }
        }

        SpannableStringBuilder termsAndConditionsSpan = new SpannableStringBuilder("");
        // Parts in order: plain lead-in, privacy link, plain " & ", terms link. start is used as
        // an array index stepping 1, 2, 3 over them.
        String[] textString = new String[]{getResources().getString(R.string.if_you_choose_to_purchase_payment_will_be_charged), getResources().getString(R.string.privacy_policy), " & ", getResources().getString(R.string.terms_of_use)};

        int start = 0;
        termsAndConditionsSpan.append(textString[0]);
        ++start;
        this.appendClickableLink(termsAndConditionsSpan, termsAndConditionsSpan.length(), textString[start]);
        ++start;
        termsAndConditionsSpan.append(textString[start]);
        ++start;
        this.appendClickableLink(termsAndConditionsSpan, termsAndConditionsSpan.length(), textString[start]);

        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(termsAndConditionsSpan);
        fetchUpgradeOptions();
    }

    /**
     * A null, empty or "0" user id counts as not logged in.
     */
    private boolean isLoggedIn() {
        return (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"));
    }

    /**
     * Each call creates and shows a new dialog tagged "progress" and keeps only the latest in
     * progressFragment.
     */
    private void showProgressDialog(String message) {
        progressFragment = PaymentProgressDialog.newInstance(message, true);
        progressFragment.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Fades the overlay out and dismisses the progress dialog if attached.
     * dismissAllowingStateLoss avoids a crash when this runs after the activity state was saved.
     */
    private void closeFragmentProgress() {
        if (!isFinishing()) {
            animateLayout.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);
                        }
                    });
            if (!isFinishing()) {
                if (progressFragment != null && progressFragment.isAdded()) {
                    progressFragment.dismissAllowingStateLoss();
                }
            }
        }

    }

    /**
     * Shows "your current plan" with its price. It queries details for the active SKU and the Gold
     * one-year SKU, using the subscription or in-app query according to the active plan's type. It
     * reads upgradeResponse, so it must run after that field is set.
     */
    private void loadCurrentPlanPrice() {

        List<String> skuList = new ArrayList<>();
        skuList.add(upgradeResponse.getData().getActivePlan().getSku());
        skuList.add(goldOneYearSku);
        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        SkuDetailsCallback skuDetailsCallback = new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map inAppSkuDetails, Map subsSkuDetails) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProductDetails skuDetails = null;
                        try {

                            // When the in-app map is non-null the subscription map is never
                            // consulted, even if it holds the SKU.
                            if (inAppSkuDetails != null) {
                                skuDetails = (ProductDetails) inAppSkuDetails.get(upgradeResponse.getData().getActivePlan().getSku());

                            } else if (subsSkuDetails != null) {
                                skuDetails = (ProductDetails) subsSkuDetails.get(upgradeResponse.getData().getActivePlan().getSku());
                            }

                            if (skuDetails != null) {
                                // Micros are divided as integers, so 149990000 becomes 149 and
                                // fractions are dropped. A missing offer list or price phase
                                // throws a NullPointerException, which is caught below and leaves
                                // the text unchanged.
                                int price = (int) (skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000);
                                String formattedPrice;
                                // Indian-currency users see a symbol from CurrencySymbols plus a
                                // grouped whole number, for example "₹1,499". Everyone else sees
                                // Play's formatted price string.
                                if (AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this)) {
                                    String currencySymbol = CurrencySymbols.symbolFor(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                    formattedPrice = currencySymbol + groupedFormat.format(price);
                                } else {
                                    formattedPrice = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                }
                                // The suffix follows longTermFlag: a plan longer than 32 days is
                                // labelled yearly, otherwise monthly.
                                String curPlan = getResources().getString(R.string.your_current_plan) + "- <font color=\"#1253B5\">" + (longTermFlag ? formattedPrice + getResources().getString(R.string.year) : formattedPrice + getResources().getString(R.string.per_monthly) ) + "</font>";
                                Spanned currentPlan;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    currentPlan = Html.fromHtml(curPlan, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    currentPlan = Html.fromHtml(curPlan);
                                }
                                currentPriceText.setText(currentPlan);
                            }
                        }
                        catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        if (upgradeResponse.getData().getActivePlan().getSkuType().equalsIgnoreCase("subscription")) {
            fetcher.querySkuDetailsSubs(billingHelper.getClient(), skuList, skuDetailsCallback);
        } else {
            fetcher.querySkuDetailsInApp(billingHelper.getClient(), skuList, skuDetailsCallback);
        }
    }

    /**
     * Stores the tier, updates both add-on buttons, chooses which purchase buttons and notes are
     * visible, and picks the SKUs to price. It then queries their details and fills in the yearly
     * price, monthly price and savings percentage. It needs activePlan and upgradeResponse, so it
     * only runs after applyUpgradeResponse.
     */
    private void updatePlanButtons(int selectedPlan) {
        this.selectedPlan = selectedPlan;
        String yearlySku;
        String monthlySku;
        if (selectedPlan == STATE_FAMILY) {
            offlineButton.setAdded(true);
            familyButton.setAdded(true);

            if(isSubscriptionPlan()) {
                // Family yearly SKU: subscription users in Indian currency, or outside it with the
                // Gold offer available, get familyYearSub; other subscription users get
                // familyYearStandard; in-app users get familyYearInApp.
                if(AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this) || (!AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this) && AppUtils.isGoldOfferAvailable(this))) {
                    yearlySku = ProductIds.familyYearSub;
                }else {
                    yearlySku = ProductIds.familyYearStandard;
                }
            }else{
                yearlySku = ProductIds.familyYearInApp;
            }

            if(isSubscriptionPlan()) {
                monthlySku = ProductIds.familyMonthSub;
            }else {
                monthlySku = ProductIds.familyMonthInApp;
            }


            // Only the yearly button shows when exactly one of "plan already has family sharing"
            // and "plan is long term" holds. Both true hides every purchase button; neither shows
            // both buttons.
            if((activePlan.isFamilySharing() && !longTermFlag)||(!activePlan.isFamilySharing() && longTermFlag)){
                oneMonthButton.setVisibility(View.GONE);
                infoLayout.setVisibility(View.INVISIBLE);
                oneMonthOrLayout.setVisibility(View.INVISIBLE);
                oneYearButton.setVisibility(View.VISIBLE);
                yearlySaveText.setVisibility(View.VISIBLE);
                cancelAnytimeText.setVisibility(View.VISIBLE);

            }else if(activePlan.isFamilySharing() && longTermFlag) {
                oneMonthButton.setVisibility(View.GONE);
                infoLayout.setVisibility(View.INVISIBLE);
                oneMonthOrLayout.setVisibility(View.INVISIBLE);
                oneYearButton.setVisibility(View.GONE);
                yearlySaveText.setVisibility(View.GONE);
                cancelAnytimeText.setVisibility(View.GONE);

            }else{
                oneMonthButton.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                oneMonthOrLayout.setVisibility(View.VISIBLE);
                oneYearButton.setVisibility(View.VISIBLE);
                yearlySaveText.setVisibility(View.VISIBLE);
                cancelAnytimeText.setVisibility(View.VISIBLE);
            }

        } else if (selectedPlan == STATE_OFFLINE) {
            // Offline tier follows the family logic with the offline-access flag, except the first
            // case hides the info and "or" rows entirely rather than keeping their space.
            offlineButton.setAdded(true);
            familyButton.setAdded(false);
            if (isSubscriptionPlan() && (AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this) ||(!AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this) && AppUtils.isGoldOfferAvailable(this)))) {
                yearlySku = ProductIds.offlineYearSub;
            }else {
                yearlySku = ProductIds.offlineYearStandard;
            }

            if(isSubscriptionPlan()) {
                monthlySku = ProductIds.offlineMonthSub;
            }else{
                monthlySku = ProductIds.offlineMonthInApp;
            }

            if((activePlan.isOfflineAccess() && !longTermFlag)|| (!activePlan.isOfflineAccess() && longTermFlag)){
                oneMonthButton.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                oneMonthOrLayout.setVisibility(View.GONE);
                oneYearButton.setVisibility(View.VISIBLE);
                yearlySaveText.setVisibility(View.VISIBLE);
                cancelAnytimeText.setVisibility(View.VISIBLE);

            }else if(activePlan.isOfflineAccess() && longTermFlag) {
                oneMonthButton.setVisibility(View.GONE);
                infoLayout.setVisibility(View.INVISIBLE);
                oneMonthOrLayout.setVisibility(View.INVISIBLE);
                oneYearButton.setVisibility(View.GONE);
                yearlySaveText.setVisibility(View.GONE);
                cancelAnytimeText.setVisibility(View.GONE);
            }
            else{
                oneMonthButton.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                oneMonthOrLayout.setVisibility(View.VISIBLE);
                oneYearButton.setVisibility(View.VISIBLE);
                yearlySaveText.setVisibility(View.VISIBLE);
                cancelAnytimeText.setVisibility(View.VISIBLE);
            }

        } else if (selectedPlan == STATE_NONE) {
            // Base tier: a short plan offers only the yearly upgrade. A long-term plan hides it
            // and leaves both SKUs empty, so only goldOneYearSku is queried.
            offlineButton.setAdded(false);
            familyButton.setAdded(false);
            if(!longTermFlag) {
                oneMonthButton.setVisibility(View.GONE);
                infoLayout.setVisibility(View.INVISIBLE);
                oneMonthOrLayout.setVisibility(View.INVISIBLE);
                oneYearButton.setVisibility(View.VISIBLE);
                yearlySaveText.setVisibility(View.VISIBLE);
                cancelAnytimeText.setVisibility(View.VISIBLE);

                yearlySku = (isSubscriptionPlan() ? ProductIds.defaultYearSub : ProductIds.defaultYearInApp);
                monthlySku = (isSubscriptionPlan() ? ProductIds.defaultMonthSub : ProductIds.defaultMonthInApp);
            }else{
                oneYearButton.setVisibility(View.GONE);
                yearlySaveText.setVisibility(View.GONE);
                cancelAnytimeText.setVisibility(View.GONE);
                yearlySku = "";
                monthlySku ="";
            }

        }
        else{
            // Any other tier value prices nothing but goldOneYearSku.
            yearlySku = "";
            monthlySku ="";
        }

        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        List<String> skuList = new ArrayList<>();
        if (!yearlySku.isEmpty()) {
            skuList.add(yearlySku);
        }
        if (!monthlySku.isEmpty()) {
            skuList.add(monthlySku);
        }

        // goldOneYearSku is always added, because the yearly price and savings below are read from
        // its details rather than from yearlySku.
        skuList.add(goldOneYearSku);

        String finalMonthlySku = monthlySku;
        SkuDetailsCallback callback = new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map inAppSkuDetails, Map subsSkuDetails) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                        ProductDetails skuDetails = null;
                        ProductDetails skuDetailsOneMonth = null;
                        // finalMonthlySku is an effectively-final copy so the callback can read
                        // it. As in loadCurrentPlanPrice, the subscription map is used only when
                        // the in-app map is null.
                        if (inAppSkuDetails != null) {
                            skuDetails = (ProductDetails) inAppSkuDetails.get(goldOneYearSku);
                            skuDetailsOneMonth = (ProductDetails) inAppSkuDetails.get(finalMonthlySku);
                        } else if (subsSkuDetails != null) {
                            skuDetails = (ProductDetails) subsSkuDetails.get(goldOneYearSku);
                            skuDetailsOneMonth = (ProductDetails) subsSkuDetails.get(finalMonthlySku);

                        }

                        if (skuDetails != null) {
                            int yearlyPrice = (int) (skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000);

                            // Same display rule as loadCurrentPlanPrice: symbol plus grouped whole
                            // number for Indian currency, Play's formatted price otherwise.
                            String formattedYearlyPrice = (AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this)) ? CurrencySymbols.symbolFor(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()) + groupedFormat.format(yearlyPrice) : skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

                            yearPriceText.setText(String.format(getResources().getString(R.string.upgrade_year), formattedYearlyPrice));

                        }

                        // The monthly price and savings need both the monthly and the yearly
                        // details; with either missing they keep their previous text.
                        if (skuDetailsOneMonth != null && skuDetails != null) {
                            int monthlyPrice = (int) (skuDetailsOneMonth.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000);

                            String formattedMonthlyPrice = (AppUtils.isIndianCurrency(UpgradeGoldPlanActivity.this)) ? CurrencySymbols.symbolFor(skuDetailsOneMonth.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()) + groupedFormat.format(monthlyPrice) : skuDetailsOneMonth.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();


                            monthPriceText.setText(String.format(getResources().getString(R.string.upgrade_month), formattedMonthlyPrice));

                            // Also stores the truncated monthly price in the field, which
                            // startPaymentWebView forwards as local_price.
                            UpgradeGoldPlanActivity.this.monthlyPrice =(int) skuDetailsOneMonth.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()/1000000;
                            // twelve monthly payments, computed in float precision
                            double yearly_valueDB = Double.parseDouble(String.valueOf(skuDetailsOneMonth.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / (float) 1000000 * 12));
                            String yearly_value;
                            // Arabic UI: the twelve-month total is formatted to one decimal with
                            // Arabic symbols and parsed back with the same formatter, so 1199.88
                            // becomes 1199.9. A parse failure is printed and leaves the savings
                            // text unchanged.
                            if (getResources().getConfiguration().locale
                                    .getLanguage().equals("ar")) {

                                DecimalFormatSymbols symbols
                                        = new DecimalFormatSymbols(new Locale("ar"));
                                NumberFormat formatter
                                        = new DecimalFormat("0.0", symbols);

                                String formatted_zeroDB = formatter.format(yearly_valueDB);   // Arabic numerals
                                double arabic_value;
                                double totalSaving;
                                try {
                                    arabic_value = formatter.parse(formatted_zeroDB).doubleValue();
                                    // Savings percent is 100 minus yearly price × 100 /
                                    // twelve-month total. With a 999 yearly price and a 100
                                    // monthly price: 100 − 999 × 100 / 1200 = 16.75, shown as
                                    // "17%".
                                    totalSaving = (100 - (Double.parseDouble(String.valueOf(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / (float) 1000000))) * (100 / (arabic_value)));
                                    yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), wholeFormat.format(totalSaving)+"%"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other locales round the twelve-month total to a whole number
                                // first, so 1199.88 becomes 1200 before the savings formula runs.
                                yearly_value = wholeFormat.format(yearly_valueDB);
                                yearly_valueDB = (Double.parseDouble(yearly_value));
                                double effectivePrice = yearly_valueDB;
                                double totalSaving = (100 - (Double.parseDouble(String.valueOf(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / (float) 1000000))) * (100 / (effectivePrice)));
                                yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), wholeFormat.format(totalSaving)+"%"));
                            }
                        }
                        // Loading is cleared only after a successful price callback; an exception
                        // above is printed and leaves the loading state on screen.
                        closeFragmentProgress();
                        hideLoading();

                    }
                    catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Picks the query kind from the active plan's SKU type, matching the subscription or
        // in-app SKUs chosen above.
        if(upgradeResponse.getData().getActivePlan().getSkuType().equalsIgnoreCase("subscription") ) {
            fetcher.querySkuDetailsSubs(billingHelper.getClient(), skuList, callback);
        }else{
           fetcher.querySkuDetailsInApp(billingHelper.getClient(), skuList, callback);

        }
        // The note shows while either purchase button is visible and is hidden when both are gone.
        if(oneYearButton.getVisibility() ==View.VISIBLE || oneMonthButton.getVisibility() == View.VISIBLE ) {
            noteContainer.setVisibility(View.VISIBLE);
        }else if (oneYearButton.getVisibility() ==View.GONE && oneMonthButton.getVisibility() == View.GONE){
            noteContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Launches the Play purchase for an order the server accepted. It needs the ordered SKU's
     * details already in inAppSkuDetails, loaded by the query startPurchase fires alongside the
     * order request. If they have not arrived, or anything throws, it resets isProcessing and
     * closes the progress UI without launching.
     */
    private void processPlaceOrder(InitPlaceOrderRequest initOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse){
        try {
            if (inAppSkuDetails != null && inAppSkuDetails.size()>0) {
                ProductDetails skuDetails = (ProductDetails) inAppSkuDetails.get(initOrderRequest.getSku());

                if (skuDetails != null) {
                    // Kept so retryPayment can relaunch with the same order and failure handlers
                    // can report its id.
                    pendingRequest = initOrderRequest;
                    pendingResponse = initPlaceOrderResponse;
                    Log.e("initPlaceOrderResponse", initPlaceOrderResponse.toString());
                    closeFragmentProgress();


                    // The account identifier passed to Play is "deviceId|userId|userUniqueId",
                    // with "|Guest" added and the order id saved when a guest unique id is stored.
                    String guestPurchaseId = initOrderRequest.getDeviceId() + "|" + initOrderRequest.getUserId() + "|" + initOrderRequest.getUserUniqueId();

                    if (!UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                        guestPurchaseId += "|Guest";
                        UserPrefs.getInstance(UpgradeGoldPlanActivity.this).putStringValue("guest_purchase_order_id", initPlaceOrderResponse.getOrderId());
                    }


                    // A subscription with a stored purchase token goes through the subscription
                    // flow, which receives that token. Everything else, including a subscription
                    // with an empty token, uses the plain billing flow.
                    if (upgradeResponse.getData().getActivePlan().getSkuType().equalsIgnoreCase("subscription") && !upgradeResponse.getData().getActivePlan().getPurchaseToken().isEmpty() ) {
                        billingHelper.launchSubscriptionFlow(UpgradeGoldPlanActivity.this, skuDetails, guestPurchaseId, initPlaceOrderResponse.getOrderId(),upgradeResponse.getData().getActivePlan().getPurchaseToken());
                    } else  {
                        billingHelper.launchBillingFlow(UpgradeGoldPlanActivity.this, skuDetails, guestPurchaseId, initPlaceOrderResponse.getOrderId());
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Action", "initiated");
                    params.put("Page", pageName);
                    if (planSelected) {
                        params.put("Payment mode", "google");
                        params.put("Purchase Type", duration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));

                    }
                    // planSelected with any duration other than "6" reports monthSku; every other
                    // case reports yearSku.
                    String sku = planSelected && !duration.equals("6") ? monthSku : yearSku;
                    params.put("sku", sku);
                    params.put("Previous sku", upgradeResponse.getData().getActivePlan().getSku());
                    params.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));

                    if (isLoggedIn()) {
                        params.put("uid", userDetails.getUserID());
                    } else {
                        params.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(UpgradeGoldPlanActivity.this, params);
                } else {
                    // The SKU's details are missing, so the purchase cannot launch; clearing the
                    // flag lets the user tap again.
                    isProcessing = false;
                    closeFragmentProgress();
                }


            } else {
                isProcessing = false;
                closeFragmentProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            isProcessing = false;
            closeFragmentProgress();
        }
    }

    /**
     * Starts a Google Play purchase. It fires the product-details query and the server order
     * request together, shows a progress dialog and sets isProcessing. onInitPlaceOrder then
     * continues through processPlaceOrder. Guests go to GuestLoginTask instead, and without a
     * network transport only a toast appears.
     */
    private void startPurchase(final String sku, final int paymentTime) {
        if (AppUtils.hasActiveTransport(this)) {
            planSelected = true;
            // Taps made while an order is already being processed are ignored.
            if (!isProcessing) {
                if (isLoggedIn()) {
                    // Reads upgradeResponse without a null check, so it runs only after the
                    // upgrade response has arrived.
                    if ( upgradeResponse.getData().getActivePlan().getSkuType().equalsIgnoreCase("subscription")) {
                        querySubscriptionProduct(sku);

                    } else {
                        queryInAppProduct(sku);

                    }
                    showProgress(getResources().getString(R.string.verfying_your_purchase));
                    isProcessing = true;

                    UserPrefs.getInstance(this).putStringValue("PAYMENT_MODE", "GoogleInApp");
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    InitPlaceOrderRequest initPlaceOrderParams = new InitPlaceOrderRequest();
                    initPlaceOrderParams.setDeviceId(androidId);
                    // The campaign id is attached only when non-empty, and the referrer is taken
                    // from the "referral" preferences, "" if absent.
                    if (!UtilsKt.getCampaignId().isEmpty()) {
                        initPlaceOrderParams.setCampaign_id(UtilsKt.getCampaignId());
                    }
                    initPlaceOrderParams.setSku(sku);
                    initPlaceOrderParams.setUserId(userDetails.getUserID());
                    initPlaceOrderParams.setUserUniqueId(userDetails.getUuID());
                    initPlaceOrderParams.setType("gold");
                    initPlaceOrderParams.setApp("evrorex");
                    initPlaceOrderParams.setUpgrade(true);

                    SharedPreferences referralPrefs = getSharedPreferences("referral", Context.MODE_PRIVATE);
                    if (referralPrefs != null) {
                        initPlaceOrderParams.setReferrer(referralPrefs.getString("referrer_api", ""));
                    }

                    initPlaceOrderParams.setDuration(duration);
                    initPlaceOrderParams.setAbtesting(abTesting);
                    initPlaceOrderParams.setPaymentOption("NA");
                    initPlaceOrderParams.setPackageName(getApplicationContext().getPackageName());
                    // Timestamp in whole seconds: 12345678 milliseconds becomes "12345".
                    initPlaceOrderParams.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                    initPlaceOrderParams.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency",currency));

                    int monthlyPrice = 0;

                    String amount = String.valueOf(monthlyPrice);

                    initPlaceOrderParams.setAmount(amount);

                    Device device = new Device();
                    device.setDeviceId(androidId);
                    device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                    device.setCountry(userDetails.getCountry_Code());
                    device.setOs("Android");
                    device.setOsVersion(Build.VERSION.RELEASE);
                    device.setAppVersion(appVersionName);
                    device.setAppVersionCode(String.valueOf(appVersionCode));
                    initPlaceOrderParams.setDevice(device);

                    initPlaceOrderParams.setToken(UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getUserTokenFrom(UpgradeGoldPlanActivity.this));

                    String logPartnerId = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("login_partner_id", "");

                    InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", logPartnerId);
                    initPlaceOrderTask.setListener(UpgradeGoldPlanActivity.this);
                    initPlaceOrderTask.execute(initPlaceOrderParams);

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackPurchaseInitiated(initPlaceOrderParams, "", "");
                } else {
                    // Guest path: shows a "Loading" progress and builds a GuestLoginTask carrying
                    // the SKU, a Gold flag, duration "6" and the payment type.
                    showProgress("Loading");
                    Bundle guestLoginParams = new Bundle();
                    guestLoginParams.putBoolean("isSub", false);
                    guestLoginParams.putBoolean("isGold", true);
                    guestLoginParams.putString("subDuration", "6");
                    guestLoginParams.putString("identifier", sku);
                    guestLoginParams.putInt("paymentType", paymentTime);

                    GuestLoginTask guestLoginTask = new GuestLoginTask(this, guestLoginParams);
                }
            }
        } else {
            // Offline: nothing is started and isProcessing keeps its earlier value.
            Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
        // The purchasing event is logged only while an order is in flight, including one left
        // running from before.
        if(isProcessing){
            logPageEvent();
        }
    }

    /**
     * Long snackbar with an OK action and up to four lines of yellow text.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(parentLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Messages containing "Upgrade" close the screen when OK is tapped, as the
                        // unavailable-upgrade message does.
                        if (message.contains("Upgrade")) {
                            finish();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setGravity(Gravity.FILL);
        snackbarText.setTextColor(Color.YELLOW);
        snackbarText.setMaxLines(4);
        snackbar.show();
    }

    /**
     * Called once Play acknowledges a purchase. A completed purchase clears isProcessing, and if
     * the acknowledgement-pending dialog is showing, a fresh pending dialog for this purchase is
     * shown under the same tag.
     */
    @Override
    public void onPurchaseAcknowledged(Object purchaseObject) {
        closeFragmentProgress();
        if (purchaseObject instanceof Purchase) {
            Purchase purchase = (Purchase) purchaseObject;
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                isProcessing = false;

                PurchaseDialogFragment pendingAcknowledgementDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");

                if (pendingAcknowledgementDialog != null && pendingAcknowledgementDialog.getDialog() != null && pendingAcknowledgementDialog.getDialog().isShowing()) {
                    PurchaseDialogFragment pendingDialog = new PurchaseDialogFragment(false, UpgradeGoldPlanActivity.this, true, purchase);
                    pendingDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");

                }
            }
        }
    }

    /**
     * Records a failed or cancelled Play purchase and replaces any visible error dialog with a new
     * one. The order id comes from the first purchase, or from pendingResponse when no purchase or
     * id is available; pendingResponse must be set for that fallback.
     */
    public void handlePurchaseFailure(BillingResult billingResult, List purchases) {

        // With showErrorDialog false, only a user cancellation still passes the billing result to
        // the dialog; other results pass null.
        boolean isErrorShow = showErrorDialog;

        if(!showErrorDialog){
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                isErrorShow = true;
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("Action", billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? "cancelled" : "failure");
        params.put("Page", pageName);

        if (planSelected) {
            params.put("Payment mode", "google");
            params.put("Purchase Type", duration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));

        }
        // Amount is added only when the first purchase's first product is in inAppSkuDetails, read
        // from its first subscription price phase and truncated to whole units.
        if(purchases!=null && purchases.size() > 0) {
            if (inAppSkuDetails!=null && inAppSkuDetails.size()!=0 && ((Purchase) purchases.get(0)).getProducts().size() > 0 && inAppSkuDetails.containsKey(((Purchase) purchases.get(0)).getProducts().get(0))) {
                ProductDetails skuDetails = (ProductDetails) inAppSkuDetails.get(((Purchase) purchases.get(0)).getProducts().get(0));
                params.put("Amount", skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000);
            }
            params.put("Transaction ID", !((Purchase) purchases.get(0)).getOrderId().isEmpty() ? ((Purchase) purchases.get(0)).getOrderId() : pendingResponse.getOrderId());
        }
        else{
            params.put("Transaction ID", pendingResponse.getOrderId());
        }
        String sku = planSelected && !duration.equals("6") ? monthSku : yearSku;
        params.put("sku", sku);
        params.put("Previous sku", upgradeResponse.getData().getActivePlan().getSku());
        params.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));

        if (isLoggedIn()) {
            params.put("uid", userDetails.getUserID());
        } else {
            params.put("uid", "Guest");
        }

        // Cancellations are not tracked here; failures are sent with Play's debug message as
        // notes, or "NA" when that is empty.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            params.put("notes", !billingResult.getDebugMessage().isEmpty() ? billingResult.getDebugMessage() : "NA");
            AppUtils.trackPayment(UpgradeGoldPlanActivity.this, params);

            AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker(this);
            appsFlyerTracker.addPlatformInfo(UpgradeGoldPlanActivity.this, params);
        }

        // Dismissing the old dialog first keeps at most one visible error dialog under the
        // "Purchase Error" tag.
        PurchaseDialogFragment errorDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (errorDialog != null && errorDialog.getDialog() != null && errorDialog.getDialog().isShowing()) {
            errorDialog.dismiss();
        }

        PurchaseDialogFragment purchaseErrorDialog = new PurchaseDialogFragment(!isErrorShow ?  null: billingResult, purchases, false, UpgradeGoldPlanActivity.this, params);
        purchaseErrorDialog.show(getSupportFragmentManager(), "Purchase Error");

    }


    /**
     * Closes the screen when the purchases report gives a Gold status of "1", "2" or "4".
     */
    @Override
    public void onPurchasesLoaded(PurchaseNotifyModel purchaseNotifyModel) {
        String goldStatus = purchaseNotifyModel.getGoldStatus();

        if ((goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4"))) {
            finish();
        }
    }


    /**
     * PurchaseSyncTask's result. The progress UI closes on the main thread and isProcessing is
     * cleared. Only a true "status" with a Play Purchase removes the stored order and shows the
     * success dialog, naming "1 Year"/"1 Month Newsleaf Gold" by duration when a plan was chosen.
     */
    @Override
    public void onPurchaseVerified(Object purchaseObject, JsonObject purchaseResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeFragmentProgress();
            }
        });
       isProcessing = false;
        // Reads "status" as a boolean; a missing key throws here.
        if(purchaseResponse.get("status").getAsBoolean()) {
            if (purchaseObject instanceof Purchase) {
                Purchase purchase = (Purchase) purchaseObject;
                hawkUtil.deleteOrder(purchase.getOrderId());
                getResources().getString(R.string.app_name);
                String magPlanName = "";
                if (planSelected) {
                    subscriptionFlow = true;
                    editionName = "";
                    magPlanName = duration.equals("6") ? "1 Year Newsleaf Gold" : "1 Month Newsleaf Gold";

                } else {
                    // Without a chosen plan, the dialog uses alternatePlanName and the
                    // non-subscription sync path follows later.
                    subscriptionFlow = false;
                    magPlanName = alternatePlanName;
                }


                PurchaseDialogFragment success = new PurchaseDialogFragment(magPlanName, editionName, true, UpgradeGoldPlanActivity.this ,defaultPlanSelected,offlinePlanSelected,familyPlanSelected);
                success.show(getSupportFragmentManager(), "Purchase Success");
            }
        }
    }

    /**
     * The order request failed: clears the user session, resets the processing flag and shows the
     * init-failure dialog.
     */
    @Override
    public void onPurchaseInitFailed() {
        closeFragmentProgress();
        userDetails = AppUtils.clearUserSession(this);
        isProcessing = false;
        new PurchaseDialogFragment(false, UpgradeGoldPlanActivity.this).show(getSupportFragmentManager(), "Purchase Init Failure");

    }

    /**
     * True only when a guest order id, the current user's unique id and a stored guest unique id
     * are all non-empty; onSyncCompleted then opens registration.
     */
    public boolean hasGuestPurchasePending() {
        String guestOrderId = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String guestId = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("guest_user_unique_id", "");
        if(!guestOrderId.isEmpty() && !userDetails.getUuID().isEmpty() && !guestId.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads activePlan, so it must run after applyUpgradeResponse; a case-insensitive
     * "subscription" SKU type returns true.
     */
    public boolean isSubscriptionPlan() {

        if (activePlan.getSkuType().equalsIgnoreCase("subscription")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a message containing "Upgrade", so its OK action also finishes, and closes the screen
     * on its own after 2000 ms.
     */
    @Override
    public void onUpgradeUnavailable() {
        closeFragmentProgress();
        hideLoading();
        showSnackbar("Upgrade option not available for this subscription");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
        Log.e("InitUpgradeResponse", "InitUpgradeResponseFailed");
    }

    /**
     * Applies the server's view of the active plan. It derives longTermFlag from the plan's start
     * and end, hides add-ons already owned, decides whether the monthly option can show, loads the
     * current plan price, and selects the tier matching the plan. Family sharing outranks offline
     * access.
     */
    public void applyUpgradeResponse(InitUpgradeResponse initUpgradeRsp) {
         activePlan = initUpgradeRsp.getData().getActivePlan();

        // Start and end are parsed as epoch seconds, and a non-numeric value throws. A span of 30
        // days (2592000 s) gives 30 and false; 365 days gives true; 32.9 days truncates to 32 and
        // is still false.
        long startDate = Long.parseLong(activePlan.getStartDate());
        long endDate = Long.parseLong(activePlan.getEndDate());
        long diff = endDate - startDate;
        long diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.SECONDS);
        longTermFlag = diffInDays>32;

        // The family and offline rows are hidden whenever the plan already includes that add-on,
        // whatever its length.
        familyAccessLayout.setVisibility((activePlan.isFamilySharing() || (!longTermFlag && activePlan.isFamilySharing())) ?View.GONE :View.VISIBLE);
        offlineReadingLayout.setVisibility((activePlan.isOfflineAccess() || (!longTermFlag && activePlan.isOfflineAccess())) ?View.GONE :View.VISIBLE);

        // The monthly option is hidden for long-term plans and for plans that already have both
        // add-ons.
        if(longTermFlag || (activePlan.isOfflineAccess() && activePlan.isFamilySharing())||(activePlan.isOfflineAccess() && activePlan.isFamilySharing() && !longTermFlag)){

            oneMonthButton.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            oneMonthOrLayout.setVisibility(View.GONE);
        }else{
            oneMonthButton.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            oneMonthOrLayout.setVisibility(View.VISIBLE);
        }

        loadCurrentPlanPrice();

        int planIndex = STATE_NONE;
        if (activePlan.isFamilySharing()) {
            planIndex = STATE_FAMILY;
        } else if (activePlan.isOfflineAccess()) {
            planIndex = STATE_OFFLINE;
        }



        updatePlanButtons(planIndex);





    }

    /**
     * Handles Play's purchase result. The purchase is stored locally as 1 (purchased) or 2 (other
     * state) and sent to PurchaseSyncTask for server handling, or held in a pending dialog when
     * offline. An event with amount and USD pricing goes to tracking and to the AppsFlyer logger
     * chosen by duration. Any exception only clears isProcessing.
     */
    @Override
    public void onPurchaseComplete(Purchase purchase) {
        try {
        // The forex rate comes from the first stored rate for the user's country and stays "" when
        // none exists, which skips USD pricing.
        String forex = "";
        if (userDetails != null && userDetails.getCountry_Code() != null) {
            ArrayList<Forex> storedForexRates = dataManager.getForexRates(userDetails.getCountry_Code());
            if (storedForexRates != null && storedForexRates.size() > 0) {
                forex = storedForexRates.get(0).getDcr();
            }
        }

        if (purchase != null) {

            hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase,  purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 1 : 2);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // This callback may arrive off the main thread, so the progress UI is posted to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getResources().getString(R.string.verfying_your_purchase));
                    }
                });
                                    isProcessing = false;
                PurchaseDialogFragment processingDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                if (processingDialog != null && processingDialog.getDialog() != null && processingDialog.getDialog().isShowing()) {
                    processingDialog.dismiss();
                }

                // Completed purchase: it syncs right away only when a transport exists and the
                // internet is reachable; otherwise the acknowledgement-pending dialog keeps the
                // purchase for later.
                if(AppUtils.hasActiveTransport(this) && AppUtils.isInternetReachable(this)) {
                    String uuID = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getUserTokenFrom(UpgradeGoldPlanActivity.this);
                    String logPartnerId = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("login_partner_id", "");
                    String campaignId = UtilsKt.getCampaignId();
                    PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(UpgradeGoldPlanActivity.this, purchase, uuID, campaignId, logPartnerId);
                    purchaseSyncTask.execute();
                }else{

                    PurchaseDialogFragment pendingDialog = new PurchaseDialogFragment(false, UpgradeGoldPlanActivity.this, true, purchase);
                    pendingDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");

                }

            } else {
                // A pending purchase shows the processing dialog with the server order id, so
                // pendingResponse must be set, and is still sent to PurchaseSyncTask.
                isProcessing = false;
                closeFragmentProgress();

                List<Purchase> purchaseList1 = new ArrayList<>();
                purchaseList1.add(purchase);
                PurchaseDialogFragment processingDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                if (processingDialog != null && processingDialog.getDialog() != null && processingDialog.getDialog().isShowing()) {
                    processingDialog.dismiss();
                }

                PurchaseDialogFragment processingDialog1 = new PurchaseDialogFragment(null, purchaseList1, false, UpgradeGoldPlanActivity.this, pendingResponse.getOrderId(), "google");
                processingDialog1.show(getSupportFragmentManager(), "Purchase Processing");

                String uuID = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getUserTokenFrom(UpgradeGoldPlanActivity.this);
                String logPartnerId = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("login_partner_id", "");
                String campaignId = UtilsKt.getCampaignId();
                PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(UpgradeGoldPlanActivity.this, purchase, uuID, campaignId, logPartnerId);
                purchaseSyncTask.execute();


            }

            HashMap<String, Object> params = new HashMap<>();
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                params.put("Action", "success");
            } else {
                params.put("Action", "failure");
                params.put("notes", "Payment Pending");
            }
            params.put("Page", pageName);
            if (planSelected) {
                params.put("Payment mode", "google");
                params.put("Purchase Type", duration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));

            }
            // Amount depends on the stored product type: "subs" uses the first subscription price
            // phase, "inapp" the one-time offer, both truncated from micros. For example, 999 with
            // a forex rate of 0.012 gives USDPricing 11.988.
            if (inAppSkuDetails != null && inAppSkuDetails.size()!=0 && purchase.getProducts().size() > 0 && inAppSkuDetails.containsKey(purchase.getProducts().get(0)) && ((ProductDetails) inAppSkuDetails.get(purchase.getProducts().get(0))).getProductType().equals("subs")) {
                ProductDetails skuDetails = (ProductDetails) inAppSkuDetails.get(purchase.getProducts().get(0));
                params.put("Amount", skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000);
                if (!forex.isEmpty()) {
                    params.put("USDPricing", (skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000) * Double.parseDouble(forex));
                }
            } else if (inAppSkuDetails != null && inAppSkuDetails.size()!=0 && purchase.getProducts().size() > 0 && inAppSkuDetails.containsKey(purchase.getProducts().get(0)) && ((ProductDetails) inAppSkuDetails.get(purchase.getProducts().get(0))).getProductType().equals("inapp")) {
                params.put("Amount", ((ProductDetails) inAppSkuDetails.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
                if (!forex.isEmpty()) {
                    params.put("USDPricing", (((ProductDetails) inAppSkuDetails.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000) * Double.parseDouble(forex));
                }
            }
            // An empty Play order id falls back to the server's order id.
            params.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : pendingResponse.getOrderId());
            String sku = planSelected && !duration.equals("6") ? monthSku : yearSku;
            params.put("sku", sku);
            params.put("Previous sku", upgradeResponse.getData().getActivePlan().getSku());
            params.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));

            if (isLoggedIn()) {
                params.put("uid", userDetails.getUserID());
            } else {
                params.put("uid", "Guest");
            }
            AppUtils.trackPayment(UpgradeGoldPlanActivity.this, params);

            AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker(this);
            // Duration "6" logs a yearly purchase and "2" a subscription purchase when a plan was
            // chosen; otherwise the magazine purchase logger receives pageSource and
            // alternatePlanName.
            if(planSelected && duration.equals("6")){
                appsFlyerTracker.logYearlyPurchase(params.containsKey("Amount") ? String.valueOf(params.get("Amount")) : "NA", (String) params.get("Purchase Type"), (String) params.get("Payment mode"), (String) params.get("uid"), (String) params.get("currency"),selectedPlan, params.containsKey("USDPricing") ? String.valueOf(params.get("USDPricing")) : "NA", params);

            }else if(planSelected && duration.equals("2")){
                appsFlyerTracker.logSubscriptionPurchase(params.containsKey("Amount") ? String.valueOf(params.get("Amount")) : "NA", (String) params.get("Purchase Type"), (String) params.get("Payment mode"), (String) params.get("uid"), (String) params.get("currency"),selectedPlan, params.containsKey("USDPricing") ? String.valueOf(params.get("USDPricing")) : "NA", params);

            }else{
                appsFlyerTracker.logMagazinePurchase(params.containsKey("Amount") ? String.valueOf(params.get("Amount")) : "NA", (String) params.get("Purchase Type"), (String) params.get("Payment mode"), pageSource, alternatePlanName, "NA", (String) params.get("currency"), params.containsKey("USDPricing") ? String.valueOf(params.get("USDPricing")) : "NA", params);

            }

            appsFlyerTracker.addPlatformInfo(UpgradeGoldPlanActivity.this, params);
        }

        EventTracker eventTracker = new EventTracker();
        eventTracker.trackPayment(null, "", purchase, inAppSkuDetails, pendingRequest);
        }catch(Exception e){
            isProcessing = false;
            e.printStackTrace();
        }
    }

    /**
     * Server answer to the order request. It records which add-on subscription was ordered for the
     * success dialog and settings redirect, and continues to processPlaceOrder only when status
     * equals "True", ignoring case. Other statuses leave isProcessing set.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse) {
        if (initPlaceOrderRequest != null) {
            if (initPlaceOrderRequest.getSku() != null) {
                // Only the subscription SKU constants are matched here; any other SKU sets no plan
                // flag.
                if (initPlaceOrderRequest.getSku().equalsIgnoreCase(ProductIds.offlineMonthSub) || initPlaceOrderRequest.getSku().equalsIgnoreCase(ProductIds.offlineYearSub)) {
                    offlinePlanSelected=true;
                } else if (initPlaceOrderRequest.getSku().equalsIgnoreCase(ProductIds.familyMonthSub) || initPlaceOrderRequest.getSku().equalsIgnoreCase(ProductIds.familyYearSub)) {
                    familyPlanSelected = true;
                } else if (initPlaceOrderRequest.getSku().equalsIgnoreCase(ProductIds.defaultYearSub)) {
                    defaultPlanSelected=true;
                }
            }
        }

        if (initPlaceOrderResponse.getStatus().equalsIgnoreCase("True")) {
            processPlaceOrder(initPlaceOrderRequest, initPlaceOrderResponse);
        }
    }

    /**
     * Stores and applies a successful upgrade response, then shows the content. A null or false
     * response changes nothing, so the loading view stays.
     */
    @Override
    public void onUpgradeResponse(HashMap requestParams, InitUpgradeResponse initUpgradeResponse) {

        if(initUpgradeResponse!=null&&initUpgradeResponse.isStatus()) {
            upgradeResponse = initUpgradeResponse;
            applyUpgradeResponse(initUpgradeResponse);
            hideLoading();
        }
    }

    /**
     * Shared result for single-product lookups. In-app details replace inAppSkuDetails.
     * Subscription details go to subsSkuDetails only when pendingPriceLoad is set, and otherwise
     * also replace inAppSkuDetails, so later lookups use that map whatever the product type.
     */
    @Override
    public void onSkuDetailsLoaded(Map inAppSkuDetails, Map subsSkuDetails) {
        if (inAppSkuDetails != null) {
            this.inAppSkuDetails = inAppSkuDetails;
        } else if (subsSkuDetails != null) {
            if (pendingPriceLoad) {
                this.subsSkuDetails = subsSkuDetails;
                pendingPriceLoad = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                return;
            }
            this.inAppSkuDetails = subsSkuDetails;
        }
    }

    public void onCloseRequested() {
    }

    /**
     * Opens registration with request code 500; onActivityResult then reloads the user and fetches
     * purchases.
     */
    public void startRegisterFlow() {
        if (!isFinishing()) {
            Intent registerIntent = new Intent(UpgradeGoldPlanActivity.this, LoginNewActivity.class);
            registerIntent.putExtra("fromActivity", "Register");
            startActivityForResult(registerIntent, 500);
        }
    }

    /**
     * Play reported a failed or cancelled purchase. It clears the session and the saved guest
     * order id and reports the failure. When an order was placed, it sends Play's error code and
     * message to PurchaseSyncTask as a HandleTransaction.
     */
    @Override
    public void onPurchasesReceived(BillingResult billingResult, List purchases) {

        closeFragmentProgress();
        userDetails = AppUtils.clearUserSession(this);
        UserPrefs.getInstance(this).putStringValue("guest_purchase_order_id", "");


        // ITEM_ALREADY_OWNED first queries existing purchases; the failure dialog is shown only if
        // nothing was consumed, and only an OK query result keeps the full error dialog.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingHelper.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult billingResult1, boolean isConsumed) {
                    if (!isConsumed) {
                        showErrorDialog = billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        handlePurchaseFailure(billingResult, purchases);
                    }
                }
            });

        } else {
            handlePurchaseFailure(billingResult, purchases);

        }
        // Runs right after the calls above, so the next failure dialog shows details only for
        // cancellations unless the already-owned path sets the flag again.
        showErrorDialog = false;
        isProcessing = false;



        // The user is reloaded from the database into a local variable, because the session was
        // cleared above.
        if (pendingResponse != null) {
            UserDetails userDetails = dataManager.getUserDetails();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingResponse.getOrderId());

            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            error.setMessage(billingResult.getDebugMessage());
            handleTransaction.setError(error);

            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(androidId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);

            Log.e("handleTransaction", handleTransaction.toString());

            String uuID = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getUserTokenFrom(UpgradeGoldPlanActivity.this);
            String logPartnerId = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("login_partner_id", "");

            PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(UpgradeGoldPlanActivity.this, handleTransaction, uuID, logPartnerId);
            purchaseSyncTask.execute();
        }


        EventTracker eventTracker = new EventTracker();
        eventTracker.trackPayment(null, "", null, inAppSkuDetails, pendingRequest);
    }

    /**
     * Routes results from registration (500), login (121) and the web payment screen (120). Code
     * 111 marks a completed login or registration. For 120, 101 means paid, 103 failure and 102
     * cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After registration, the user is reloaded and GetUserPurchasesTask reports back through
        // onPurchasesLoaded, which may finish the screen.
        if (requestCode == 500 && resultCode == 111) {
            if (!dataManager.getDatabase().isOpen()) {
                dataManager.openDatabase();
            }
            userDetails = dataManager.getUserDetails();
            GetUserPurchasesTask getUserPurchasesTask = new GetUserPurchasesTask(this);
            getUserPurchasesTask.execute(pageSource);
        } else if (requestCode == 121 && resultCode == 111) {
            // After login, a user who already has active Gold returns result 66 and leaves.
            // Otherwise web checkout resumes, but only when both yearSku and monthSku are set.
            userDetails = dataManager.getUserDetails();
            if(dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1")){
                setResult(66);
                finish();

            }else if (yearSku == null || yearSku.equals("") || monthSku == null || monthSku.equals("")) {

            } else {
                isVerifyingPurchase = true;
                startPaymentWebView(duration.equals("6") ? yearSku : monthSku, String.valueOf(paymentType));
                logPageEvent();
            }

        }else if (requestCode == 120) {
            // A subscription value of "1" logs the Braintree payment and starts a subscription
            // sync. Any other value shows the success dialog and tracks a ccavenue payment with
            // the returned transaction id.
            if (resultCode == 101) {
                // data and its extras are read without null checks, so the payment screen must
                // return them with these result codes.
                String subscription = data.getExtras().getString("subscription");
                String txnId = data.getExtras().getString("txnId", "NA");
                if (subscription.equals("1")) {
                    logPaymentEvent("Braintree: " + userDetails.getUserID());
                    logFlurryEvent(getResources().getString(R.string.subscription_), "", getResources().getString(R.string.flurry_payment_mode_braintree));

                    syncWithFlag();
                }else{

                    String magPlanName = "";
                    if (planSelected) {
                        subscriptionFlow = true;
                        editionName = "";
                        magPlanName = duration.equals("6") ? "1 Year Newsleaf Gold" : "1 Month Newsleaf Gold";

                    } else {
                        subscriptionFlow = false;
                        magPlanName = alternatePlanName;
                    }

                    PurchaseDialogFragment success = new PurchaseDialogFragment(magPlanName, editionName, true, UpgradeGoldPlanActivity.this ,defaultPlanSelected,offlinePlanSelected,familyPlanSelected);
                    success.show(getSupportFragmentManager(), "Purchase Success");

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Action", "success");
                    params.put("Page", pageName);
                    params.put("Payment mode", "ccavenue");
                    params.put("Transaction ID", txnId);
                    params.put("Purchase Type", duration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
                    String sku = planSelected && !duration.equals("6") ? monthSku : yearSku;
                    params.put("sku", sku);
                    params.put("Previous sku", ProductIds.defaultMonthInApp);
                    params.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));

                    if (isLoggedIn()) {
                        params.put("uid", userDetails.getUserID());
                    } else {
                        params.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(UpgradeGoldPlanActivity.this, params);
                }
            }else if(resultCode == 103||resultCode == 102) {
                // Failure or cancellation clears the session and shows the error dialog. Only
                // failures (103) are tracked, with the returned error message as notes.
                userDetails = AppUtils.clearUserSession(this);
                String errorMsg = data.getExtras().getString("error", "NA");
                HashMap<String, Object> params = new HashMap<>();
                params.put("Action", resultCode == 103 ? "failure" : "cancelled");
                params.put("Page", pageName);
                params.put("Payment mode", "ccavenue");
                params.put("Purchase Type", duration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
                String sku = planSelected && !duration.equals("6") ? monthSku : yearSku;
                params.put("sku", sku);
                params.put("Previous sku", ProductIds.defaultMonthInApp);
                params.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));

                if (isLoggedIn()) {
                    params.put("uid", userDetails.getUserID());
                } else {
                    params.put("uid", "Guest");
                }

                if (resultCode !=102) {
                    params.put("Transaction ID", "NA");
                    params.put("notes", errorMsg);
                    AppUtils.trackPayment(this, params);
                }

                PurchaseDialogFragment errorDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
                if (errorDialog != null && errorDialog.getDialog() != null && errorDialog.getDialog().isShowing()) {
                    errorDialog.dismiss();
                }

                new PurchaseDialogFragment(resultCode, false, this, params).show(getSupportFragmentManager(), "Purchase Error");
            }
            // Any request-120 result, including unrecognised result codes, unblocks back
            // navigation.
            isVerifyingPurchase = false;
        }
    }

    /**
     * Back is ignored with a toast while a web payment is being verified; otherwise the activity
     * closes and the billing connection is released.
     */
    @Override
    public void onBackPressed() {
        if (!isVerifyingPurchase) {
            super.onBackPressed();
            releaseBilling();

        } else {
            Toast.makeText(this, getResources().getString(R.string.verfying_your_purchase), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each click clears oneYearTrial. Close goes through onBackPressed when pageSource is empty
     * and onCloseRequested otherwise.
     */
    @Override
    public void onClick(View view) {
        oneYearTrial = false;
        int id = view.getId();
        if (id == R.id.button_close) {
            if (pageSource.isEmpty()) {
                onBackPressed();
            } else {
                onCloseRequested();
            }
        } else if (id == R.id.btnOpenGoldPayment) {
            openGoldPayment();
        }
    }

    public void openGoldPayment() {
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Network is back for a held purchase, so it is resent to PurchaseSyncTask with the user
     * token, campaign id and partner id.
     */
    @Override
    public void onInternetConnected(Purchase purchase) {
        isProcessing = false;
        String uuID = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getUserTokenFrom(UpgradeGoldPlanActivity.this);
        String logPartnerId = UserPrefs.getInstance(UpgradeGoldPlanActivity.this).getStringWithDefault("login_partner_id", "");
        String campaignId = UtilsKt.getCampaignId();
        PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(UpgradeGoldPlanActivity.this, purchase, uuID, campaignId, logPartnerId);
        purchaseSyncTask.execute();
    }

    /**
     * Still offline: the purchase stays held in a "Check Network" dialog.
     */
    @Override
    public void onInternetNotConnected(Purchase purchase) {
        PurchaseDialogFragment pendingDialog = new PurchaseDialogFragment(purchase, false, true, UpgradeGoldPlanActivity.this);
        pendingDialog.show(getSupportFragmentManager(), "Check Network");
    }


    /**
     * Releases billing, shows verification progress and starts an issue-purchase sync, which calls
     * back into this listener.
     */
    @Override
    public void onIssueSyncCompleted(boolean isSuccessful) {
        releaseBilling();
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        syncIssuePurchases();


    }

    /**
     * Releases billing and continues with the Gold sync for plan purchases or a subscription sync
     * otherwise; subscriptionFlow is set when the success dialog is built.
     */
    @Override
    public void onSubSyncCompleted(boolean isSuccessful) {
        releaseBilling();
        showProgress(getResources().getString(R.string.verfying_your_purchase));

        if (subscriptionFlow) {
            syncSubscriptionPurchases();
        } else {
            syncWithFlag();
        }
    }


    /**
     * Last step of the sync chain. It flags the home screen for refresh, returns result 65 with
     * the edition name, and finishes. Before finishing, a guest purchase opens registration and a
     * family plan opens settings.
     */
    @Override
    public void onSyncCompleted() {

        UserPrefs.getInstance(this).setBoolean("home_fragment_refresh", true);

        if (!isFinishing()) {
            isVerifyingPurchase = false;
            isProcessing = false;
            if (planSelected) {
                editionName = "Newsleaf GOLD";
            }

            // The result intent targets the issue or PDF screen by fromActivity; otherwise a plain
            // intent carries the edition name.
            if (fromActivity.equalsIgnoreCase("issue")) {
                Intent intent = new Intent(this, IssueActivityNew.class);
                setResult(65, intent.putExtra("edition_name", editionName));
            } else if (fromActivity.equalsIgnoreCase("pdf")) {
                Intent intent = new Intent(this, PDFActivity.class);
                setResult(65, intent.putExtra("edition_name", editionName));
            } else {
                setResult(65, new Intent().putExtra("edition_name", editionName));
            }
            if (hasGuestPurchasePending()) {
                startRegisterFlow();
            }

            if (familyPlanSelected) {

                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("fromupgrade", "fromupgrade");
                startActivity(intent);
            }

            finish();


        }
    }

    /**
     * Relaunches billing for the stored order without a new server order; it does nothing if no
     * order was placed.
     */
    @Override
    public void retryPayment() {

        if (pendingRequest != null && pendingResponse != null) {
            showProgress(getResources().getString(R.string.please_wait_loading));
            processPlaceOrder(pendingRequest, pendingResponse);
        }


    }
}
