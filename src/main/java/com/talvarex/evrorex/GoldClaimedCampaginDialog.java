/*
 * Shows a gold-subscription offer screen with a monthly and a yearly button, and runs the Google
 * Play purchase for the product the user picks. A click chooses a product id and analytics labels,
 * then startPurchase requests product details and asks the server to create an order through
 * InitPlaceOrderTask, logging in as a guest first when there is no usable user id.
 * onInitPlaceOrder hands the order to launchBillingFlow, which only opens Play billing if
 * onProductDetailsLoaded has already stored that product's details. Billing results come back
 * through onPurchaseCompleted or onPurchaseFailed; completed purchases are cached in HawkUtil,
 * synced with PurchaseSyncTask, checked through subscription.verifyPurchase, and removed from the
 * cache in onPurchaseVerified. The flags purchaseInProgress, autoPurchase and isFirstAttempt,
 * together with the pending order pair, carry state between these callbacks, and
 * PurchaseDialogFragment tags decide which result dialog is replaced or dismissed.
 */
package com.talvarex.evrorex;

import app.database.MagazineDatabase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineTask;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.GoldSubscription;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import billing.PlaceOrderCallback;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;
import billing.SkuDetailsFetcher;

/**
 * Implements the click, order-creation, billing, sync and dialog callback interfaces, so one
 * activity receives every step of the purchase; each listener passed in this class is this
 * activity.
 */
public class GoldClaimedCampaginDialog extends AppCompatActivity implements GoldSubscription.OnSubscriptionListener, View.OnClickListener, PlaceOrderCallback, BillingCallback, InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback {
    /**
     * Opened in initData and read again by several callbacks to refresh userDetails after login,
     * sync or a returning activity.
     */
    private MagazineDatabase userDatabase;
    /**
     * Built in initData with progressDialog passed in, so onCreate must create the dialog first;
     * its verifyPurchase runs after each purchase sync.
     */
    private GoldSubscription subscription;
    private ProgressDialog progressDialog;
    private ProgressBar progress;
    private IabHelper iabHelper;
    private UserDetails userDetails;
    private LinearLayout or_layout, limited_offer_layout;
    private RelativeLayout offer_price_btn;
    private TextView offer_price;
    private String currency;
    /**
     * Set together with pendingResponse only when launchBillingFlow finds product details, so
     * retryPayment can relaunch the same order and onPurchaseFailed can report that order's id.
     */
    private InitPlaceOrderRequest pendingRequest;
    private InitPlaceOrderResponseNew pendingResponse;
    /**
     * The last product id passed to startPurchase; onActivityResult reuses it to resume a
     * purchase, and every payment event records it.
     */
    private String sku;
    private String yearlySku;
    private BillingLifecycle billingManager;
    /**
     * Read from the "referral" preferences in onCreate; any non-zero value makes the monthly
     * button buy the paid monthly product instead of a trial.
     */
    private long goldClaimedTime;
    private SharedPreferences preferences;
    private TextView subDescription, cancelText, limited_offer, oneMonthDesc, referral_claim_des;
    private Button subPriceButton;
    private HawkUtil hawk;
    /**
     * This field alone picks the one-month or one-year Purchase Type label in payment events; the
     * duration argument of startPurchase goes into the order request instead.
     */
    private String duration = "2";
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * trialState is compared with statusTwo and statusThree to pick the "FreeTrial No CC"
     * engagement labels; it starts at statusNone.
     */
    private final int statusNone = 0;
    private final int statusOne = 1;
    private final int statusTwo = 2;
    private final int statusThree = 3;
    private int trialState = 0;
    /**
     * The elapsedRealtime value of the last accepted click, which onClick uses to drop repeated
     * taps.
     */
    private long lastClickTime = 0;
    /**
     * Set before a purchase that onActivityResult restarts; while it is true onBackPressed does
     * nothing, and only onSubscriptionResult clears it.
     */
    private boolean autoPurchase = false;
    /**
     * True from the order request until a billing, sync or failure result arrives; startPurchase
     * checks it to decide whether to record the purchase source.
     */
    private boolean purchaseInProgress = false;
    /**
     * Read by showPurchaseError: while it is true, the error result is passed to the failure
     * dialog. onPurchaseFailed sets it to false after each failure.
     */
    private boolean isFirstAttempt = true;
    /**
     * Maps a product id to its ProductDetails. launchBillingFlow and the Amount fields cast the
     * values to ProductDetails, so only such values may be stored here.
     */
    private Map skuDetailsMap = new HashMap();
    private String appVersionName = "";
    private int appVersionCode = 0;

    private void initData() {
        // get database instance
        userDatabase = new MagazineDatabase(GoldClaimedCampaginDialog.this);
        // Opens the database only when it is closed, so a handle that is already open is reused.
        if (!userDatabase.getDatabase().isOpen()) userDatabase.openDatabase();
        // userDetails must be loaded before bindViews, because bindViews reads its country code to
        // pick the banner image.
        userDetails = userDatabase.getUserDetails();
        bindViews();
        subscription = new GoldSubscription(GoldClaimedCampaginDialog.this, progressDialog, userDatabase, new app.evrorex.client.MagazineApiClient(GoldClaimedCampaginDialog.this));
        subscription.setUserDetails(userDetails);
        // Without billing support the activity finishes right after its views and subscription
        // helper are set up.
        if (!AppUtils.isBillingSupported(this)) {
            finish();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void ensureUserLoaded() {
        if (userDatabase == null) {
            MagazineDatabase helper = new MagazineDatabase(this);
            if (!helper.getDatabase().isOpen()) helper.openDatabase();
        }
        // A null userDetails is read again from userDatabase, for example after a guest login that
        // returned no user.
        if (userDetails == null) {
            userDetails = userDatabase.getUserDetails();
        }
    }

    private void disposeBilling() {
        // Disposes the helper only if one exists, then clears the field so later calls skip it.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    private void trackPopupShown() {
        // Logs this screen to Flurry; startPurchase and onActivityResult call it once a purchase
        // has started.
        new FlurryTracker(GoldClaimedCampaginDialog.this).logScreen("GoldClaimedCampaginDialog");
    }

    /**
     * Requests details for a single product id; the results arrive through onProductDetailsLoaded,
     * with this activity as the callback.
     */
    private void fetchSkuDetails(String sku) {
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        new SkuDetailsFetcher().fetchProductDetails(billingManager.getClient(), skus, this);
    }

    /**
     * Used when there is no usable user id: logs in as a guest in the background, then calls
     * startPurchase again with duration type 1 and the same duration.
     */
    private void loginGuestThenPurchase(final String productSku, final String duration) {
        new CoroutineTask<Void, Void, Void>("guestLogin") {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The progress bar stays visible for the whole guest login and is hidden once the
                // login returns.
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Replaces userDetails with the result of the guest login, using the stored
                // android id and the current user's country code; the result may be null.
                userDetails = AppUtils.loginAsGuest(GoldClaimedCampaginDialog.this, UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getStringPref("androidid"), userDetails.getCountry_Code());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                progress.setVisibility(View.GONE);
                // The purchase restarts only when the login produced a non-empty user id;
                // otherwise the bar is hidden and nothing else happens.
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("")) {
                    startPurchase(productSku, 1, duration);
                }
            }
        }.execute();
    }

    private void bindViews() {
        progress = (ProgressBar) findViewById(R.id.progress);
        subDescription = (TextView) findViewById(R.id.sub_description);
        referral_claim_des = (TextView) findViewById(R.id.referral_gold_claim_des);
        limited_offer = (TextView) findViewById(R.id.limited_offer);
        cancelText = (TextView) findViewById(R.id.mBtnCancel);
        subPriceButton = (Button) findViewById(R.id.sub_price_btn);
        offer_price_btn = findViewById(R.id.offer_price_btn);
        offer_price = findViewById(R.id.offer_price);
        or_layout = findViewById(R.id.or_layout);
        limited_offer_layout = findViewById(R.id.limited_offer_layout);
        oneMonthDesc = findViewById(R.id.one_month_desc);
        ImageView main_image = findViewById(R.id.mImgBanner_back);
        // Users in India get a different banner. The comparison is exact, so a country code of
        // "in" keeps the default image.
        if (userDetails.getCountry_Code().equals("IN")) {
            main_image.setImageResource(R.drawable.new_gold_popup_img_in);
        }
        // Both price buttons share onClick, which applies the double-tap guard. Cancel goes
        // through onBackPressed so that its analytics run.
        subPriceButton.setOnClickListener(this);
        offer_price_btn.setOnClickListener(this);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private boolean isLoggedIn() {
        // A user id of "0" counts as not logged in, as do null and empty ids; such users go
        // through the guest login in startPurchase.
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Runs one purchase attempt: remembers the product id, requests its details, then either asks
     * the server to create an order or logs in as a guest first.
     */
    private void startPurchase(String productSku, int duration_type, String duration) {
        this.sku = productSku;

        // Makes sure userDetails is present before isLoggedIn and the request fields read it.
        ensureUserLoaded();

        // Requested before the empty-id check and before any login, so the details can be stored
        // while the server order is being created; launchBillingFlow needs them later.
        fetchSkuDetails(sku);
        if (isLoggedIn()) {
            // A null or empty product id stops here with a toast, before any progress dialog or
            // order request.
            if (productSku == null || productSku.isEmpty()) {
                Toast.makeText(GoldClaimedCampaginDialog.this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            showProgress();
            purchaseInProgress = true;
            // Records Google in-app as the payment mode in user preferences.
            UserPrefs.getInstance(GoldClaimedCampaginDialog.this).putString(paymentModeKey, "GoogleInApp");
            String androidId = Settings.Secure.getString(GoldClaimedCampaginDialog.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            InitPlaceOrderRequest request = new InitPlaceOrderRequest();

            request.setDeviceId(androidId);
            request.setSku(sku);
            request.setUserId(userDetails.getUserID());
            request.setUserUniqueId(userDetails.getUuID());
            request.setType("gold");
            request.setApp("evrorex");
            request.setDuration(duration);
            request.setPackageName(getApplicationContext().getPackageName());
            // The timestamp is in whole seconds; for example 5500 ms becomes "5" through long
            // division.
            request.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
            // The currency comes from the sku_currency preference, with the currency field as the
            // default.
            request.setCurrency(UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getStringWithDefault("sku_currency", currency));
            request.setAmount(String.valueOf(0));

            Device device = new Device();
            device.setDeviceId(androidId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            request.setDevice(device);

            String token = UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getUserTokenFrom(GoldClaimedCampaginDialog.this);
            request.setToken(token);
            // The order is created by this task, and its response comes back through
            // onInitPlaceOrder on this listener.
            InitPlaceOrderTask placeOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getStringWithDefault("login_partner_id", ""));
            placeOrderTask.setListener(GoldClaimedCampaginDialog.this);
            placeOrderTask.execute(request);
        } else {
            loginGuestThenPurchase(productSku, duration);
        }

        // True only when the logged-in branch above ran, or an earlier attempt is still marked in
        // progress. On the guest path, the source is recorded when the retried startPurchase call
        // reaches this point.
        if (purchaseInProgress) {
            AppUtils.setPurchaseSource(GoldClaimedCampaginDialog.this, "Gold_Ad_Popup");
            trackPopupShown();
        }
    }

    private void subscribeMonthly() {
        // The monthly button buys the paid monthly product once a trial has been used or a
        // referral gold-claim time is stored; otherwise it offers a trial. For example, an unused
        // trial with goldClaimedTime 0 tracks "MG Pop Up - Try Free" and buys trialSku or
        // alternateTrialSku.
        boolean isPromoClickThrough = AppUtils.isTrialConsumed(GoldClaimedCampaginDialog.this) || (goldClaimedTime != 0);
        if (!isPromoClickThrough) {
            HashMap<String, String> props = new HashMap<>();
            props.put("OS", "Android");
            props.put("Landing Page", "Gold Subscription Page");
            props.put("Engagement", "MG Pop Up - Try Free");
            props.put("Page", "MG Pop Up");
            AppUtils.trackEngagement(GoldClaimedCampaginDialog.this, props);
        } else {
            HashMap<String, String> props = new HashMap<>();
            props.put("OS", "Android");
            props.put("Landing Page", "Gold Subscription Page");
            if (trialState == statusTwo || trialState == statusThree) {
                props.put("Engagement", "MG Pop Up - Subscribe - FreeTrial No CC");
            } else {
                props.put("Engagement", "MG Pop Up - Subscribe");
            }
            props.put("Page", "MG Pop Up");
            AppUtils.trackEngagement(GoldClaimedCampaginDialog.this, props);
        }
        try {
            // The Flurry session is opened and closed around a single event. A failure in any
            // tracking call is caught, so the purchase below still starts.
            FlurryAgent.onStartSession(this);
            FlurryTracker logger = new FlurryTracker(GoldClaimedCampaginDialog.this);
            logger.logEvent("Subscribe");
            FlurryAgent.onEndSession(this);
            HashMap<String, String> properties = new HashMap<>();
            properties.put("OS", "Android");
            properties.put("Page", "Auto");
            properties.put("Event", "Subscribe now");
            properties.put("Button", "1 month");
            AppUtils.trackEngagement(GoldClaimedCampaginDialog.this, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isPromoClickThrough) {
            // Every monthly path passes duration "2"; only subscribeYearly passes "6".
            startPurchase(ProductIds.monthlySku, 1, "2");
        } else {
            if (AppUtils.useAlternateTrialSku(GoldClaimedCampaginDialog.this)) {
                startPurchase(ProductIds.alternateTrialSku, 1, "2");
            } else {
                startPurchase(ProductIds.trialSku, 1, "2");
            }
        }
    }

    private void subscribeYearly() {
        HashMap<String, String> props = new HashMap<>();
        props.put("OS", "Android");
        props.put("Landing Page", "Gold Subscription Page");
        // trialState picks the "FreeTrial No CC" label when it is statusTwo or statusThree.
        if (trialState == statusTwo || trialState == statusThree) {
            props.put("Engagement", "MG Pop Up - 1 Year Access - FreeTrial No CC");
        } else {
            props.put("Engagement", "MG Pop Up - 1 Year Access");
        }
        props.put("Page", "MG Pop Up");
        AppUtils.trackEngagement(GoldClaimedCampaginDialog.this, props);

        startPurchase(yearlySku, 1, "6");
    }

    private void showProgress() {
        // Shows the shared dialog only when it is not already visible, so repeated calls from
        // several callbacks do not stack shows.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Opens the Play billing screen for an order the server has created. It needs the details for
     * the request's sku to be in skuDetailsMap already; missing details or any exception end the
     * attempt by clearing purchaseInProgress and the progress dialog.
     */
    private void launchBillingFlow(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponseNew) {
        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                ProductDetails productDetails = (ProductDetails) skuDetailsMap.get(initPlaceOrderRequest.getSku());

                if (productDetails != null) {
                    // The order pair is kept only once billing is about to open, which is what
                    // retryPayment and onPurchaseFailed rely on.
                    pendingRequest = initPlaceOrderRequest;
                    pendingResponse = initPlaceOrderResponseNew;
                    Log.e("initPlaceOrderResponse", initPlaceOrderResponseNew.toString());
                    // Dismissed before the billing flow opens; onPurchaseCompleted shows it again
                    // when a result arrives.
                    dismissProgress();
                    // The account string joins the device id, user id and unique id with "|". For
                    // example, device "abc", user "42" and unique id "u7" give "abc|42|u7". The
                    // server order id is passed alongside it.
                    String obfuscatedAccountId = initPlaceOrderRequest.getDeviceId() + "|" + initPlaceOrderRequest.getUserId() + "|" + initPlaceOrderRequest.getUserUniqueId();
                    billingManager.launchBillingFlow(this, productDetails, obfuscatedAccountId, initPlaceOrderResponseNew.getOrderId());

                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Action", "initiated");
                    props.put("Payment mode", "Google");
                    props.put("Page", "Gold Popup Page");

                    // The label follows the duration field: "6" gives the one-year label, and any
                    // other value gives the one-month label.
                    if (duration.equals("6")) {
                        props.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
                    } else {
                        props.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                    }

                    props.put("sku", sku);
                    props.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                    if (isLoggedIn()) {
                        props.put("uid", userDetails.getUserID());
                    } else {
                        props.put("uid", "Guest");
                    }

                    AppUtils.trackPayment(GoldClaimedCampaginDialog.this, props);
                } else {
                    purchaseInProgress = false;
                    dismissProgress();
                }
            } else {
                purchaseInProgress = false;
                dismissProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Billing_Error", ex.getMessage());
            purchaseInProgress = false;
            dismissProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes are handled, and both act only on result code 111. The user row is
        // read again so the subscription check sees current data.
        if (requestCode == 500) {
            if (resultCode == 111) {
                userDetails = userDatabase.getUserDetails();
                // An active subscription for this user's unique id with type "1" closes the screen
                // without setting a result code.
                if (userDatabase.isSubscriptionActive(userDetails.getUuID(), "1")) {
                    finish();
                }
            }
        } else if (requestCode == 121) {
            if (resultCode == 111) {
                userDetails = userDatabase.getUserDetails();
                if (userDatabase.isSubscriptionActive(userDetails.getUuID(), "1")) {
                    // Returns result 66 when the subscription is already active; otherwise the
                    // remembered sku is bought again with duration "2".
                    setResult(66);
                    finish();
                } else {
                    if (sku != null && !sku.equals("")) {
                        // Set before startPurchase, so back presses are ignored while this resumed
                        // purchase runs.
                        autoPurchase = true;
                        startPurchase(sku, 1, "2");
                        AppUtils.setPurchaseSource(GoldClaimedCampaginDialog.this, "Gold_Ad_Popup");
                        trackPopupShown();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While autoPurchase is true, back is ignored entirely, with no analytics and no super
        // call. Only onSubscriptionResult clears it.
        if (!autoPurchase) {
            // Any tracking failure is swallowed, so super.onBackPressed still closes the screen.
            try {
                FlurryAgent.onStartSession(this);
                FlurryTracker logger = new FlurryTracker(GoldClaimedCampaginDialog.this);
                logger.logEvent("Not Now");
                FlurryAgent.onEndSession(this);
                HashMap<String, String> properties = new HashMap<>();
                properties.put("OS", "Android");
                properties.put("Page", "Auto");
                properties.put("Event", "Not Now");
                properties.put("Button", "1 month");
                AppUtils.trackEngagement(GoldClaimedCampaginDialog.this, properties);

                HashMap<String, String> props = new HashMap<>();
                props.put("OS", "Android");
                props.put("Landing Page", "Gold Subscription Page");
                if (trialState == statusTwo || trialState == statusThree) {
                    props.put("Engagement", "MG Pop Up - Not Now - FreeTrial No CC");
                } else {
                    props.put("Engagement", "MG Pop Up - Not Now");
                }
                props.put("Page", "MG Pop Up");
                AppUtils.trackEngagement(GoldClaimedCampaginDialog.this, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onProductDetailsLoaded(Map skuDetailsMap, Map skuDetailsMapGold) {
        // The first map wins whenever it is non-null, even if it is empty; the gold map is used
        // only when the first is null. If both are null, the old map stays.
        if (skuDetailsMap != null) {
            this.skuDetailsMap = skuDetailsMap;
        } else if (skuDetailsMapGold != null) {
            this.skuDetailsMap = skuDetailsMapGold;
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a click less than 1000 ms after the last accepted one. For example, with the last
        // click at 5000, a tap at 5600 is ignored, while a tap at 6100 is handled and becomes the
        // new mark.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        int i = v.getId();
        // These are two separate checks, but a view has one id, so at most one purchase path runs
        // per click.
        if (i == R.id.offer_price_btn) {
            subscribeYearly();
        }

        if (i == R.id.sub_price_btn) {
            subscribeMonthly();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because bindViews looks up views in it.
        setContentView(R.layout.gold_claimed_reminder);
        // Touches outside the window do not close it, so the user leaves through cancel or back.
        this.setFinishOnTouchOutside(false);

        hawk = HawkUtil.getInstance(this);
        preferences = getSharedPreferences("referral", Context.MODE_PRIVATE);

        try {
            // The version name and code fill the device block of order and failure reports; if the
            // lookup fails, they stay "" and 0.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        goldClaimedTime = preferences.getLong("referral_goldClaimed_new", 0);

        // Built before initData because GoldSubscription receives it there; back and outside
        // touches cannot cancel it.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.verfying_your_purchase));

        initData();
    }

    @Override
    protected void onDestroy() {
        // The IabHelper is disposed only for the Google store with billing supported, while the
        // billing manager's connection is closed whenever one exists.
        if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isBillingSupported(this)) {
            disposeBilling();
        }
        if (billingManager != null) {
            billingManager.closeConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onInternetConnected(Purchase purchase) {
        // Clears the in-progress flag and sends the purchase to the server with the current token
        // and login partner id.
        purchaseInProgress = false;
        String token = UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getUserTokenFrom(GoldClaimedCampaginDialog.this);
        new PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
    }

    @Override
    public void onInternetNotConnected(Purchase purchase) {
        // Without a network connection the purchase is handed to a "Check Network" dialog, which
        // gets this activity as its callback.
        PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment(purchase, false, true, this);
        purchaseResultDialog.show(getSupportFragmentManager(), "Check Network");
    }

    @Override
    public void onIssueSyncCompleted(boolean success) {
        // After a sync the user row is read again and the purchase is verified with the current
        // token; both sync callbacks do the same, whatever the success value is.
        showProgress();
        userDetails = userDatabase.getUserDetails();
        subscription.verifyPurchase(UserPrefs.getInstance(this).getUserTokenFrom(this));
    }

    @Override
    public void onSubSyncCompleted(boolean success) {
        showProgress();
        userDetails = userDatabase.getUserDetails();
        subscription.verifyPurchase(UserPrefs.getInstance(this).getUserTokenFrom(this));
    }

    @Override
    public void retryPayment() {
        // Only an order that was already launched can be retried; without one nothing happens and
        // no dialog appears.
        if (pendingRequest != null && pendingResponse != null) {
            showProgress();
            launchBillingFlow(pendingRequest, pendingResponse);
        }
    }

    @Override
    public void onPurchaseFailed(BillingResult errorResult, List<com.android.billingclient.api.Purchase> purchases) {
        dismissProgress();
        userDetails = AppUtils.getUserDetails(this);
        // Code 7 is ITEM_ALREADY_OWNED in Play Billing. In that case the account's purchases are
        // queried, and the error dialog appears only if none is found there.
        if (errorResult.getResponseCode() == 7) {
            billingManager.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult checkResult, boolean isPurchaseFoundInAccount) {
                    if (!isPurchaseFoundInAccount)
                    {
                        // isFirstAttempt follows the query result: it is true when the query
                        // returned OK (0), which makes showPurchaseError pass the error result to
                        // its dialog.
                        isFirstAttempt = checkResult.getResponseCode() == 0;
                        showPurchaseError(errorResult, purchases);
                    }
                }
            });
        } else {
            showPurchaseError(errorResult, purchases);
        }
        // Set to false after a failure, so a later non-cancel failure shows the dialog without an
        // error result. For example, a first failure with code 6 passes the result, and a second
        // failure with code 6 passes null.
        isFirstAttempt = false;
        purchaseInProgress = false;
        // When a server order exists, the failure is reported to the server as a HandleTransaction
        // with the order id, the Play response code, the debug message and the device details.
        if (pendingResponse != null) {
            UserDetails userDetails = userDatabase.getUserDetails();
            String androidid = Settings.Secure.getString(GoldClaimedCampaginDialog.this.getContentResolver(), Settings.Secure.ANDROID_ID);

            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingResponse.getOrderId());

            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(errorResult.getResponseCode()));
            error.setMessage(errorResult.getDebugMessage());
            handleTransaction.setError(error);

            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(androidid);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);

            Log.e("handleTransaction", handleTransaction.toString());
            String token = UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getUserTokenFrom(GoldClaimedCampaginDialog.this);
            new PurchaseSyncTask(this, handleTransaction, token, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
        }
    }

    public void showPurchaseError(BillingResult errorResult, List<com.android.billingclient.api.Purchase> purchases) {
        // Code 1 is USER_CANCELED. purchaseExists is true for a non-cancel error once the first
        // attempt is over, and then the dialog gets null instead of errorResult.
        boolean purchaseExists = !isFirstAttempt && errorResult.getResponseCode() != 1;
        HashMap<String, Object> props = new HashMap<>();
        props.put("Action", errorResult.getResponseCode() == 1 ? "cancelled" : "failure");
        props.put("Page", "Gold Popup Page");
        props.put("Payment mode", "Google");
        if (duration.equals("6")) {
            props.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
        } else {
            props.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
        }
        if (purchases != null && purchases.size() > 0) {
            if (skuDetailsMap != null && skuDetailsMap.size() != 0 && purchases.get(0).getProducts().size() > 0 && skuDetailsMap.containsKey(purchases.get(0).getProducts().get(0))) {
                // The amount is the first pricing phase of the first subscription offer, in whole
                // currency units: micros divided by 1000000 with integer division, so 129990000
                // becomes 129.
                props.put("Amount", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(purchases.get(0).getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000);
            }
            // Play's order id is preferred; an empty one falls back to the server order id from
            // pendingResponse.
            props.put("Transaction ID", !purchases.get(0).getOrderId().isEmpty() ? purchases.get(0).getOrderId() : pendingResponse.getOrderId());
        } else {
            props.put("Transaction ID", pendingResponse.getOrderId());
        }
        props.put("sku", sku);
        props.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
        if (isLoggedIn()) {
            props.put("uid", userDetails.getUserID());
        } else {
            props.put("uid", "Guest");
        }
        // Cancellations are not sent to payment tracking; other errors carry the debug message, or
        // "NA" when it is empty.
        if (errorResult.getResponseCode() != 1) {
            props.put("notes", !errorResult.getDebugMessage().isEmpty() ? errorResult.getDebugMessage() : "NA");
            AppUtils.trackPayment(GoldClaimedCampaginDialog.this, props);
        }
        // Any open "Purchase Error" dialog is closed first, so only one such dialog is on screen.
        DialogFragment fragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            fragment.dismiss();
        }

        PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment(!purchaseExists ? errorResult : null, purchases, false, this, props);
        purchaseResultDialog.show(getSupportFragmentManager(), "Purchase Error");
    }

    @Override
    public void onPurchaseAcknowledged(Object o) {
        dismissProgress();
        if (o instanceof Purchase) {
            Purchase purchase = (Purchase) o;
            // State 1 is PURCHASED. The new dialog is shown only when a "Payment Acknowledgement
            // Pending" dialog is already showing.
            if (purchase.getPurchaseState() == 1) {
                purchaseInProgress = false;
                DialogFragment paymentPending = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (paymentPending != null && paymentPending.getDialog() != null && paymentPending.getDialog().isShowing()) {
                    PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment(false, this, true, purchase);
                    purchaseResultDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        // A null purchase is ignored, with no dialog, sync or tracking.
        if (purchase == null) {
            return;
        }

        try {
            showProgress();
            // The purchase is stored locally under purchase.getOrderId() before any sync. onPurchaseVerified
            // deletes it by the same key, so the entry stays if the sync never reports success.
            hawk.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
            // The cache above stores state 1 as 1 and every other state as 2. A PURCHASED item (1)
            // is synced at once when online; any other state, such as PENDING (2), shows the
            // processing dialog and is still synced.
            if (purchase.getPurchaseState() == 1) {
                purchaseInProgress = false;
                // Any earlier "Purchase Processing" dialog is closed, so the outcome replaces it.
                DialogFragment paymentPending = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                if (paymentPending != null && paymentPending.getDialog() != null && paymentPending.getDialog().isShowing()) {
                    paymentPending.dismiss();
                }
                // When offline, the purchase waits in a "Payment Acknowledgement Pending" dialog
                // instead of being synced, and it stays in the local cache.
                if (!AppUtils.isNetworkAvailable(this) || !AppUtils.isNetworkAvailable(this)) {
                    PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment(false, this, true, purchase);
                    purchaseResultDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                } else {
                    String token = UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getUserTokenFrom(GoldClaimedCampaginDialog.this);
                    new PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
                }
            } else {
                purchaseInProgress = false;
                dismissProgress();
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                DialogFragment paymentPending = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                if (paymentPending != null && paymentPending.getDialog() != null && paymentPending.getDialog().isShowing()) {
                    paymentPending.dismiss();
                }
                PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment(null, purchases, false, this);
                purchaseResultDialog.show(getSupportFragmentManager(), "Purchase Processing");


                String token = UserPrefs.getInstance(GoldClaimedCampaginDialog.this).getUserTokenFrom(GoldClaimedCampaginDialog.this);
                new PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
            }

            HashMap<String, Object> props = new HashMap<>();

            // A purchase that is not yet PURCHASED is tracked as a failure with the note "Payment
            // Pending".
            if (purchase.getPurchaseState() == 1) {
                props.put("Action", "success");
            } else {
                props.put("Action", "failure");
                props.put("notes", "Payment Pending");
            }
            props.put("Page", "Gold Popup Page");
            props.put("Payment mode", "Google");
            if (duration.equals("6")) {
                props.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
            } else {
                props.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
            }
            // The amount depends on the product type: "subs" reads the first pricing phase of the
            // first offer, and "inapp" reads the one-time offer. Both divide micros by 1000000, so
            // 4990000 gives 4. Products missing from skuDetailsMap get no Amount.
            if (skuDetailsMap != null && skuDetailsMap.size() != 0 && purchase.getProducts().size() > 0 && skuDetailsMap.containsKey(purchase.getProducts().get(0)) && ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("subs")) {
                props.put("Amount", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000);
            } else if (skuDetailsMap != null && skuDetailsMap.size() != 0 && purchase.getProducts().size() > 0 && skuDetailsMap.containsKey(purchase.getProducts().get(0)) && ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("inapp")) {
                props.put("Amount", ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
            }

            props.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : pendingResponse.getOrderId());
            props.put("sku", sku);
            props.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
            if (isLoggedIn()) {
                props.put("uid", userDetails.getUserID());
            } else {
                props.put("uid", "Guest");
            }
            AppUtils.trackPayment(GoldClaimedCampaginDialog.this, props);
        } catch (Exception ex) {
            // Any exception while caching, syncing or tracking clears the in-progress flag, so a
            // new attempt can be recorded.
            purchaseInProgress = false;
            ex.printStackTrace();
        }
    }

    @Override
    public void onPurchaseVerified(Object o, JsonObject response) {
        dismissProgress();
        purchaseInProgress = false;
        // Only a response whose status is true, for a Purchase, removes the cached order and shows
        // the success dialog; anything else just closes the progress dialog.
        if (response.get("status").getAsBoolean() && o instanceof Purchase) {
            Purchase purchase = (Purchase) o;
            hawk.deleteOrder(purchase.getOrderId());
            PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment("Evrorex GOLD", "", true, this);
            purchaseResultDialog.show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    @Override
    public void onPurchaseInitFailed() {
        // Order creation failed, so the progress dialog and the in-progress flag are cleared
        // before the init-failure dialog appears.
        dismissProgress();
        userDetails = AppUtils.getUserDetails(this);
        purchaseInProgress = false;
        PurchaseDialogFragment purchaseResultDialog = new PurchaseDialogFragment(false, this);
        purchaseResultDialog.show(getSupportFragmentManager(), "Purchase Init Failure");

    }

    @Override
    public void onSubscriptionResult(String successMsg) {
        // Ends the flow: clears autoPurchase, which lets back presses work again, and returns
        // result 65 to the caller.
        progressDialog.dismiss();
        autoPurchase = false;
        setResult(65);
        finish();
    }

    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponseNew) {
        // Only a status of "True", in any letter case, launches billing; any other status leaves
        // the progress dialog and purchaseInProgress as startPurchase set them.
        if (initPlaceOrderResponseNew.getStatus().equalsIgnoreCase("True")) {
            launchBillingFlow(initPlaceOrderRequest, initPlaceOrderResponseNew);
        }
    }

    /**
     * Nothing happens when billing becomes ready; product details are requested for each purchase
     * in startPurchase.
     */
    @Override
    public void onBillingReady() {

    }

    /** The gold subscription form asks for the date of birth; the date goes to AppUtils.dateSetListener. */
    @Override
    public void onDetailsChanged() {
        // The picker opens on the date held in AppUtils.year, month and day.
        android.app.DatePickerDialog datePicker = new android.app.DatePickerDialog(this,
                AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.day);
        // Dates after the current moment cannot be picked.
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePicker.show();
    }
}
