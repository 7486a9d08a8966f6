/*
 * Shows a referral web page in a WebView and sends the user to the subscription payment screen
 * when the page navigates to one special purchase address. The address of the page is built from
 * the user's store ID and the currency code of the user's country. The class also serves as the
 * listener for the billing wrapper, the order and sync tasks and the purchase dialogs. An accepted
 * order response leads startPurchase to launch the billing flow, using product details cached by
 * onSkuDetailsLoaded. Completion, failure and verification callbacks then show
 * PurchaseDialogFragment dialogs, record or delete the order through HawkUtil, start
 * PurchaseSyncTask uploads and send tracking maps. The fields placeOrderRequest,
 * placeOrderResponse, skuDetailsMap, processing and cancelAllowed carry state between these
 * callbacks, so product details must arrive before a purchase can launch.
 */
package com.talvarex.evrorex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.PurchaseCallback;
import app.billing.SkuDetailsCallback;
import app.database.MagazineDatabase;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;

import com.android.billingclient.api.BillingClient;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.Values;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralWebPageActivity extends AppCompatActivity implements SkuDetailsCallback, PurchaseCallback, InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback {

    /**
     * Created in initViews and shared by showProgress and dismissProgress; both helpers check for
     * null, so calls made before initViews do nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set up in onCreate with the licensing key; its purchase listener consumes each successful
     * purchase.
     */
    private IabHelper iabHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    WebView webView;
    ImageView backArrow;
    SharedPreferences preferences;
    private AppBarLayout appBarLayout;
    /**
     * Saved by startPurchase only once product details for the SKU are found; retryPayment
     * relaunches from it and placeOrderResponse, and EventTracker receives it with each payment
     * event.
     */
    private InitPlaceOrderRequest placeOrderRequest;
    /**
     * Fixed mobile browser user-agent string applied to the WebView in initViews.
     */
    private final String userAgent="Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
    private UserDetails userDetails;
    private MagazineDatabase database;
    private BillingLifecycle billingHelper;
    private final int purchaseRequestCode =10001;
    /**
     * Reported as the "sku" in every tracking map, whichever product was actually bought.
     */
    private String sku = ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU;
    private ArrayList<Forex> forexList = new ArrayList<>();
    /**
     * Filled in initViews from the first forex rate, or "USD" when there is none, and used as the
     * last segment of the page address.
     */
    String currencyCode = "";
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * Its order ID is passed into the billing flow and, after a failure, sent in the
     * HandleTransaction report.
     */
    private InitPlaceOrderResponseNew placeOrderResponse;
    private HawkUtil hawkUtil;
    /**
     * logError reports only while this is true and clears it at once, so one failure is reported
     * each time it is set.
     */
    private boolean shouldLogError;
    /**
     * Cleared on each path that completes, fails or abandons a purchase attempt.
     */
    private boolean processing;
    /**
     * Maps a product ID to a Play Billing ProductDetails; raw types, so values are cast on each
     * read. It stays empty until onSkuDetailsLoaded replaces it.
     */
    private Map skuDetailsMap = new HashMap();
    /**
     * Filled from PackageInfo in onCreate and kept as "" and 0 if the lookup fails; both go into
     * the device block of failure reports.
     */
    private String versionName = "";
    private int versionCode = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only for a cached user whose ID is non-null, non-empty and not "0"; for ID "0" the
     * tracking maps record the uid as "Guest".
     */
    private boolean isUserLoggedIn() {
        return userDetails != null
                && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Launches the billing flow only if skuDetailsMap holds ProductDetails for the request's SKU.
     * An empty map, a missing entry or any exception clears processing and hides progress without
     * launching anything. On success the request and response are kept for retryPayment before the
     * flow starts.
     */
    private void startPurchase(InitPlaceOrderRequest placeOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse) {
        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                com.android.billingclient.api.ProductDetails productDetails = (com.android.billingclient.api.ProductDetails) skuDetailsMap.get(placeOrderRequest.getSku());
                if (productDetails != null) {
                    this.placeOrderRequest = placeOrderRequest;
                    this.placeOrderResponse = initPlaceOrderResponse;
                    Log.e("initPlaceOrderResponse", initPlaceOrderResponse.toString());
                    dismissProgress();
                    // This local shadows the userDetails field, which is why the tracking code
                    // below uses this.userDetails. Example: device "d1", user "42", unique "u9"
                    // give "d1|42|u9", and a stored guest unique ID turns it into
                    // "d1|42|u9|Guest".
                    String userDetails = placeOrderRequest.getDeviceId() + "|" + placeOrderRequest.getUserId() + "|" + placeOrderRequest.getUserUniqueId();
                    if (!UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                        userDetails = userDetails + "|Guest";
                        // Stored only for guests; onPurchasesReceived resets it to "" after a
                        // failed or cancelled flow.
                        UserPrefs.getInstance(this).putStringValue("guest_purchase_order_id", initPlaceOrderResponse.getOrderId());
                    }
                    billingHelper.launchBillingFlow(this, productDetails, userDetails, initPlaceOrderResponse.getOrderId());

                    // Records the "initiated" event; no amount or transaction ID exists yet at
                    // this stage.
                    HashMap hashMap = new HashMap();
                    hashMap.put("Action", "initiated");
                    hashMap.put("Payment mode", "Google");
                    hashMap.put("Page", "Referral Page");
                    hashMap.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                    hashMap.put("sku", sku);
                    hashMap.put("currency", UserPrefs.getInstance(ReferralWebPageActivity.this).getStringWithDefault("sku_currency", "NA"));
                    if (isUserLoggedIn())
                        hashMap.put("uid", this.userDetails.getUserID());
                    else
                        hashMap.put("uid", "Guest");
                    AppUtils.trackPayment(ReferralWebPageActivity.this, hashMap);
                } else {
                    processing = false;
                    dismissProgress();
                }
            } else {
                processing = false;
                dismissProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Billing_Error", ex.getMessage());
            processing = false;
            dismissProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the database must be open before initViews, which reads user details and
        // forex rates from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_webpage);

        hawkUtil = HawkUtil.getInstance(ReferralWebPageActivity.this);
        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        try {
            // Version data for failure reports; a missing package leaves the defaults in place.
            PackageInfo pInfo = ReferralWebPageActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Loads the referral page, so it needs the database opened above.
        initViews();

        String key = Values.getInstance().licensingKey();
        iabHelper = new IabHelper(this, key);

        // The setup result is not acted upon
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                result.isSuccess();
            }
        });


        // A failure goes to logError with an empty error code; on success the purchase is consumed
        // with a null listener, so the consume result is not observed here.
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    logError(result.getMessage(), "");
                } else {
                    iabHelper.consumeAsync(info, null);
                }
            }
        };


    }

    /**
     * Configures the WebView, then picks the currency and loads the page. Precondition: the
     * database returns a non-null user, because its country code and store ID are read without a
     * null check.
     */
    public void initViews() {

        preferences=getApplicationContext().getSharedPreferences("referral",MODE_PRIVATE);
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        webView=(WebView)findViewById(R.id.referral_webpage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(userAgent);
        backArrow=(ImageView)findViewById(R.id.referral_backarrow);

        loadUserDetails();
        // The cleared list is replaced by the one returned from the database for the user's
        // country.
        forexList.clear();
        forexList= database.getForexRates(userDetails.getCountry_Code());
        // Fall back to USD when no forex rate exists for the user's country
        if (forexList.size() == 0) {
            currencyCode = "USD";
        } else {
            // When several rates are returned, only the first one's currency code is used.
            currencyCode = forexList.get(0).getCurrencyCode();
        }

        String store_ID=userDetails.getStoreID();

        // The path ends with the store ID and then the currency code; for example, store "7" with
        // "INR" ends in "/7/INR".
        webView.loadUrl("https://mobile.publisher.example/mgnew/adnetwork_mobile/" + store_ID + "/" + currencyCode);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReferralWebPageActivity.this.finish();
            }
        });

        // Sends every navigation from the page through HtmlViewWebClient, which checks for the
        // purchase address.
        webView.setWebViewClient(new HtmlViewWebClient());

    }
    /**
     * Refreshes the cached userDetails field from the database and returns it; a null result is
     * stored as-is.
     */
    public UserDetails loadUserDetails() {
        userDetails = database.getUserDetails();
        return userDetails;
    }

    /**
     * Intercepts a single address; every other URL is left to the WebView.
     */
    class HtmlViewWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // An exact, case-insensitive comparison of the whole URL, so a URL with a query string
            // or a different scheme does not match and loads normally.
            if(url.equalsIgnoreCase("http://www.publisher.example/mg_special_purchase")){

                // The purchase type is saved before the payment screen starts; the referral
                // activity then finishes, so Back does not return to this page.
                AppUtils.savePurchaseType(ReferralWebPageActivity.this, "RefferalTapjoy");

                Intent i=new Intent(ReferralWebPageActivity.this,SubscriptionPaymentIndiaActivityNew.class);
                i.putExtra("magazineId","");
                i.putExtra("magazineName","");
                startActivity(i);
                ReferralWebPageActivity.this.finish();
                return true;

            }else{

                // The default WebViewClient returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view,url);

            }

        }
    }

    /**
     * One-shot reporter: it sends one purchase-failure event to FlurryTracker and disarms itself
     * until shouldLogError is set again.
     */
    private void logError(String errorMessage, String errorCode) {
        if (shouldLogError) {
            shouldLogError = false;
            new FlurryTracker(this).logPurchaseFailed("ReferralWebPageActivity", errorMessage, errorCode);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Only a status of "True", in any letter case, goes on to startPurchase; any other status
     * returns without further action here.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest placeOrderRequest, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            startPurchase(placeOrderRequest, response);

        }
    }

    /**
     * Replaces the cached user with the value returned by clearUserSession and shows the failure
     * dialog, which offers retryPayment.
     */
    @Override
    public void onPurchaseInitFailed() {
        dismissProgress();
        userDetails = AppUtils.clearUserSession(this);
        processing = false;
        PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(false, this);
        dialogFragment.show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * Starts true. showPurchaseError reads it to decide whether the billing result is handed to
     * the error dialog, and onPurchasesReceived sets it to false after each failure.
     */
    private boolean cancelAllowed = true;

    /**
     * A true status for a Play Billing Purchase removes the stored order from HawkUtil and shows
     * the success dialog; any other outcome only hides progress and clears processing.
     */
    @Override
    public void onPurchaseVerified(Object tObj, JsonObject response) {
        dismissProgress();
        processing = false;
        if (response.get("status").getAsBoolean()) {
            if (tObj instanceof com.android.billingclient.api.Purchase) {
                hawkUtil.deleteOrder(((com.android.billingclient.api.Purchase) tObj).getOrderId());
                PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(getResources().getString(R.string.app_name), "", true, ReferralWebPageActivity.this);
                dialogFragment.show(getSupportFragmentManager(), "Purchase Success");
            }
        }
    }

    /**
     * State 1 is the PURCHASED state of the Play Billing library. A new "Payment Acknowledgement
     * Pending" dialog is shown only while one with that tag is already visible.
     */
    @Override
    public void onPurchaseAcknowledged(Object tObj) {
        dismissProgress();
        if (tObj instanceof com.android.billingclient.api.Purchase) {
            com.android.billingclient.api.Purchase postBackResponse = (com.android.billingclient.api.Purchase) tObj;
            if (postBackResponse.getPurchaseState() == 1) {
                processing = false;

                PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment)
                        getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
                    PurchaseDialogFragment dialogFragment =
                            new PurchaseDialogFragment(false, this, true, postBackResponse);
                    dialogFragment.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }

    }

    private void onSyncResult(boolean isSuccess) {

    }

    /**
     * Does nothing while the dialog is already showing, so the message is not changed. For
     * example, "verifying" requested during a visible "please wait" leaves "please wait" on
     * screen.
     */
    private void showProgress(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * Works only after startPurchase has saved both the request and the response, that is, after
     * product details were found once; otherwise it returns silently.
     */
    @Override
    public void retryPayment() {
        if (placeOrderRequest != null && placeOrderResponse != null) {
            showProgress(getResources().getString(R.string.please_wait_loading));
            startPurchase(placeOrderRequest, placeOrderResponse);
        }
    }

    /**
     * Purchase details win over consumable details; if both maps are null, the previous map is
     * kept.
     */
    @Override
    public void onSkuDetailsLoaded(Map purchaseSkuDetails, Map consumeSkuDetails) {
        if (purchaseSkuDetails != null) {
            skuDetailsMap = purchaseSkuDetails;
        } else if (consumeSkuDetails != null) {
            skuDetailsMap = consumeSkuDetails;
        }
    }

    /**
     * Records the order in HawkUtil, then branches on the purchase state. A purchased order is
     * synced at once when the network is usable, or the pending dialog is shown. Any other state
     * shows "Purchase Processing" and syncs anyway. Finally a tracking event with the amount, when
     * known, is sent.
     */
    @Override
    public void onPurchaseComplete(com.android.billingclient.api.Purchase purchase) {
        try {
            if (purchase != null) {
                showProgress(getResources().getString(R.string.verfying_your_purchase));
                // State 1 (purchased) is stored as 1, and anything else, such as pending 2 or
                // unspecified 0, is stored as 2.
                hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
                if (purchase.getPurchaseState() == 1) {
                    processing = false;
                    PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
                        purchaseDialog.dismiss();
                    }
                    // Both an active transport and actual reachability are required before
                    // syncing; otherwise the pending dialog holds the purchase for a later retry.
                    if (AppUtils.hasActiveTransport(this) && AppUtils.isInternetReachable(this)) {
                        String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                        String userSource = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                        PurchaseSyncTask syncTask = new PurchaseSyncTask(this, purchase, userToken, UtilsKt.getCampaignId(), userSource);
                        syncTask.execute(new String[0]);
                    } else {
                        PurchaseDialogFragment dialogFragment =
                                new PurchaseDialogFragment(false, this, true, purchase);
                        dialogFragment.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    processing = false;
                    dismissProgress();
                    List<com.android.billingclient.api.Purchase> purchaseList = new ArrayList<>();
                    purchaseList.add(purchase);
                    // An existing "Purchase Processing" dialog is dismissed first, so the new one
                    // with the same tag does not stack on top of it.
                    PurchaseDialogFragment processingFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (processingFragment != null && processingFragment.getDialog() != null && processingFragment.getDialog().isShowing()) {
                        processingFragment.dismiss();
                    }
                    final PurchaseDialogFragment dialogFragment =
                            new PurchaseDialogFragment(null, purchaseList, false, this);
                    dialogFragment.show(getSupportFragmentManager(), "Purchase Processing");
                    String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    String userSource = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                    PurchaseSyncTask syncTask = new PurchaseSyncTask(this, purchase, userToken, UtilsKt.getCampaignId(), userSource);
                    // In this branch the sync is started without any network check.
                    syncTask.execute(new String[0]);
                }
                HashMap hashMap = new HashMap();
                if (purchase.getPurchaseState() == 1) {
                    hashMap.put("Action", "success");
                } else {
                    hashMap.put("Action", "failure");
                    hashMap.put("notes", "Payment Pending");
                }
                hashMap.put("Page", "Referral Page");
                hashMap.put("Payment mode", "Google");
                hashMap.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                if (skuDetailsMap != null && skuDetailsMap.size() != 0) {
                    if (purchase.getProducts().size() > 0 && skuDetailsMap.containsKey(purchase.getProducts().get(0))
                            && ((com.android.billingclient.api.ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals(BillingClient.ProductType.SUBS)) {
                        // The amount comes from the first pricing phase of the first subscription
                        // offer, using integer division of micros, so 9,990,000 micros gives 9 and
                        // the fraction is dropped.
                        hashMap.put("Amount", ((com.android.billingclient.api.ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1_000_000);
                    } else if (purchase.getProducts().size() > 0 && skuDetailsMap.containsKey(purchase.getProducts().get(0))
                            && ((com.android.billingclient.api.ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals(BillingClient.ProductType.INAPP)) {
                        hashMap.put("Amount", ((com.android.billingclient.api.ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1_000_000);
                    }
                }
                // An empty order ID is recorded as "NA".
                hashMap.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : "NA");
                hashMap.put("sku", sku);
                hashMap.put("currency", UserPrefs.getInstance(ReferralWebPageActivity.this).getStringWithDefault("sku_currency", "NA"));
                if (isUserLoggedIn())
                    hashMap.put("uid", this.userDetails.getUserID());
                else
                    hashMap.put("uid", "Guest");
                AppUtils.trackPayment(ReferralWebPageActivity.this, hashMap);
            }
            // Runs even when purchase is null, outside the null check above.
            new EventTracker().trackPayment(null, "", purchase, skuDetailsMap, this.placeOrderRequest);
        } catch (Exception ex) {
            // Any exception, such as a missing offer list, clears processing and is only printed.
            processing = false;
            ex.printStackTrace();
        }
    }

    /**
     * The billing result goes to the error dialog only when cancelAllowed is true or the user
     * cancelled; otherwise the dialog gets null. A cancel is tracked as "cancelled" but not sent,
     * while every other code sends a "failure" event with the debug message, or "NA" when it is
     * empty.
     */
    public void showPurchaseError(final com.android.billingclient.api.BillingResult errorMessage, List<com.android.billingclient.api.Purchase> purchaseList) {

        boolean allowExitApp = cancelAllowed || errorMessage.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED;
        HashMap hashMap = new HashMap();
        hashMap.put("Action", errorMessage.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? "cancelled" : "failure");
        hashMap.put("Page", "Referral Page");
        hashMap.put("Payment mode", "Google");
        hashMap.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
        if (purchaseList != null && purchaseList.size() > 0) {
            if (skuDetailsMap != null && skuDetailsMap.size() != 0 && purchaseList.get(0).getProducts().size() > 0 &&
                    skuDetailsMap.containsKey(purchaseList.get(0).getProducts().get(0))) {
                // The amount is read from the first subscription offer's first phase, in whole
                // units after integer division by 1,000,000.
                hashMap.put("Amount", ((com.android.billingclient.api.ProductDetails) skuDetailsMap.get(purchaseList.get(0).getProducts().get(0))).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1_000_000);
            }
            hashMap.put("Transaction ID", !purchaseList.get(0).getOrderId().isEmpty() ? purchaseList.get(0).getOrderId() : "NA");
        } else {
            hashMap.put("Transaction ID", "NA");
        }
        hashMap.put("sku", sku);
        hashMap.put("currency", UserPrefs.getInstance(ReferralWebPageActivity.this).getStringWithDefault("sku_currency", "NA"));
        if (isUserLoggedIn())
            hashMap.put("uid", this.userDetails.getUserID());
        else
            hashMap.put("uid", "Guest");

        if (errorMessage.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            hashMap.put("notes", !errorMessage.getDebugMessage().isEmpty() ? errorMessage.getDebugMessage() : "NA");
            AppUtils.trackPayment(ReferralWebPageActivity.this, hashMap);
        }

        // Any visible "Purchase Error" dialog is closed before the new one is shown under the same
        // tag.
        PurchaseDialogFragment errorFragment = (PurchaseDialogFragment)
                getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (errorFragment != null && errorFragment.getDialog() != null && errorFragment.getDialog().isShowing()) {
            errorFragment.dismiss();
        }
        PurchaseDialogFragment dialogFragment =
                new PurchaseDialogFragment(allowExitApp ? errorMessage : null, purchaseList, false, this, hashMap);
        dialogFragment.show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Handles a failed or cancelled billing flow. It clears the session and the guest order ID,
     * then shows the error dialog. For ITEM_ALREADY_OWNED it shows the dialog only after
     * queryPurchases reports a failed consume. If an order was placed, it uploads an error report
     * built from the order ID, the billing code and device details.
     */
    @Override
    public void onPurchasesReceived(final com.android.billingclient.api.BillingResult errorMessage, final List<com.android.billingclient.api.Purchase> purchaseList) {
        dismissProgress();
        userDetails = AppUtils.clearUserSession(this);
        UserPrefs.getInstance(ReferralWebPageActivity.this).putStringValue("guest_purchase_order_id", "");

        if (errorMessage.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingHelper.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(com.android.billingclient.api.BillingResult billingResult, boolean consumeSuccess) {
                    if (!consumeSuccess) {
                        // Set inside the callback just before showPurchaseError, so the dialog
                        // sees this value rather than the false written below.
                        cancelAllowed = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        showPurchaseError(errorMessage, purchaseList);
                    }
                }
            });
        } else {
            showPurchaseError(errorMessage, purchaseList);
        }

        // Runs right after the error dialog is requested on the direct path, which has already
        // read the earlier value.
        cancelAllowed = false;
        processing = false;

        if (placeOrderResponse != null) {
            // Read fresh from the database after the session was cleared above; the returned user
            // must be non-null for its country code.
            UserDetails user = database.getUserDetails();
            String deviceId = Settings.Secure.getString(ReferralWebPageActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(placeOrderResponse.getOrderId());
            HandleTransaction.Error err = new HandleTransaction.Error();
            // The numeric response code as text; for example, ITEM_ALREADY_OWNED (7) is sent as
            // "7".
            err.setErrorCode(String.valueOf(errorMessage.getResponseCode()));
            err.setMessage(errorMessage.getDebugMessage());
            handleTransaction.setError(err);
            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(user.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(versionName);
            device.setAppVersionCode(String.valueOf(versionCode));
            handleTransaction.setDevice(device);
            Log.e("handleTransaction", handleTransaction.toString());
            String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
            String userSource = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
            PurchaseSyncTask syncTask = new PurchaseSyncTask(this, handleTransaction, userToken, userSource);
            syncTask.execute(new String[0]);
        }
        // Reports the failure to EventTracker with no purchase, whether or not an order existed.
        new EventTracker().trackPayment(null, "", null, skuDetailsMap, this.placeOrderRequest);
    }

    /**
     * Keeps the verification progress visible; on success it reports an issue sync to onSyncResult
     * with false.
     */
    @Override
    public void onIssueSyncCompleted(boolean isSuccess) {
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        if (isSuccess) {
            onSyncResult(false);
        }
    }

    /**
     * The same as onIssueSyncCompleted, but it passes true to mark a subscription sync.
     */
    @Override
    public void onSubSyncCompleted(boolean isSuccess) {
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        if (isSuccess) {
            onSyncResult(true);
        }
    }

    /**
     * Shows the "Check Network" dialog holding the purchase, so the sync can be resubmitted
     * through onInternetConnected.
     */
    @Override
    public void onInternetNotConnected(com.android.billingclient.api.Purchase purchase) {
        PurchaseDialogFragment dialogFragment =
                new PurchaseDialogFragment(purchase, false, true, this);
        dialogFragment.show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * Resubmits the purchase sync with the current user token, campaign ID and login partner ID.
     */
    @Override
    public void onInternetConnected(com.android.billingclient.api.Purchase purchase) {
        processing = false;
        String userToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
        String userSource = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
        PurchaseSyncTask syncTask = new PurchaseSyncTask(this, purchase, userToken, UtilsKt.getCampaignId(), userSource);
        syncTask.execute(new String[0]);
    }

}
