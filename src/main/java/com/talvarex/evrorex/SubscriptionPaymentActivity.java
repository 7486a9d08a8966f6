/*
 * Runs the in-app payment screen for Gold plans, magazine subscriptions and single issues through
 * Google Play Billing. Each purchase starts by building an InitPlaceOrderRequest and sending it
 * through InitPlaceOrderTask. onInitPlaceOrder passes the server reply to processOrderResponse,
 * which matches the SKU against skuDetailsMap (filled by onSkuDetailsLoaded) and launches the
 * billing flow. Results come back through handlePurchaseResult or onPurchaseUpdated, which record
 * the order state in HawkUtil, report analytics and start payment.PurchaseSyncTask for
 * verification. The purchaseInProgress flag stops a second order from starting while one is open,
 * and the shared fields isGoldPurchase, planDuration and durationCode decide how analytics events
 * and success dialogs label the purchase.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.talvarex.evrorex.fragment.PriceListFragment;
import com.talvarex.evrorex.fragment.PurchaseCancelDialog;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.task.PurchaseSyncTask;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.PriceIdentifiers;
import com.talvarex.evrorex.utils.BillingCallbacks;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import billing.BillingAvailabilityCallback;
import billing.BillingEventListener;
import billing.BillingManager;
import billing.PurchaseEventListener;

import payment.InitPlaceOrderTask;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import payments.CurrencyConverter;
import payments.PaymentLauncher;
import payments.SyncTask;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.goldpayment.PaymentProgressDialog;

public class SubscriptionPaymentActivity extends AppCompatActivity
        implements PaymentLauncher.PaymentLauncherListener,
        PurchaseSyncTask.PurchaseListener,
        PriceListFragment.PriceListListener,
        BillingCallbacks, SyncTask.SyncListener,
        View.OnClickListener,
        BillingEventListener,
        PurchaseEventListener,
        InitPlaceOrderTask.InitPlaceOrderListener,
        payment.PurchaseSyncTask.PurchaseSyncListener,
        PurchaseDialogFragment.PurchaseCallback {

    /**
     * Set by showProgressDialog and dismissed by closeFragmentProgress; it is null until progress
     * is first shown.
     */
    private PaymentProgressDialog progressDialog;
    private UserDetails user;
    /**
     * Holds the "from_activity" extra and starts as an empty string, so the comparisons in
     * onSyncCompleted still work when the extra is absent.
     */
    private String fromActivity = "";
    private String editionName;
    private String magazineId = "";
    private String magazineName = "";
    private String editionId;
    private BillingManager billingManager;
    private IabHelper billingHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    /**
     * Set only by the IabHelper finish listener, for a successful purchase made while durationCode
     * is "0"; other successful purchases are consumed instead.
     */
    private Purchase pendingPurchase;
    private String planType;
    /**
     * Preference key under which each order start stores "GoogleInApp".
     */
    public final String paymentModeKey = "PAYMENT_MODE";
    private final String referralType = "REFERRAL";
    private final String personalType = "PERSONAL";
    private final String familyType = "FAMILY";
    private final String yearlyType = "YEARLY";
    /**
     * Gold plan length sent as the order duration. startFamilyPurchase writes "6" and
     * startTrialPurchase writes "2"; analytics label "6" as one year and any other value as one
     * month.
     */
    private String planDuration = "2";
    private Handler handler = new Handler();
    private HawkUtil hawkUtil;


    private database.MagazineDatabase userManager;
    private String issueId;
    /**
     * When true, selectSkuForPlan picks the _ALT identifiers; startSubscribeFlow resets it to
     * false before each selection.
     */
    private boolean useAltPrice = false;
    /**
     * SKU of the purchase being made. It is set by selectSkuForPlan, the trial button,
     * startSubscriptionPurchase and startSingleIssuePurchase, and is reported as "sku" in the
     * payment events.
     */
    private String currentIdentifier;
    private MagazineDatabase dbHelper;
    /**
     * Duration code for magazine purchases: "0" is a single issue, "6" one year, "5" six months,
     * "4" three months and "2" one month, as mapped in startSubscriptionPurchase.
     */
    private String durationCode = "0";
    /**
     * True for Gold purchases and false for magazine ones. It picks Gold or magazine labels in
     * analytics and in the success dialog, and picks between a user reload and a store sync in
     * onIssueSyncCompleted.
     */
    private boolean isGoldPurchase = false;
    private String paymentTypeLabel;
    private boolean billingReady = false;
    private String currencyCode;
    private String exchangeRate;
    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime; onClick uses it to
     * drop taps that come within one second.
     */
    private long lastClickTime = 0;
    /**
     * While true, onBackPressed shows a toast instead of leaving. It is set before the Gold retry
     * on request 121, cleared after request 120 and cleared again in onSyncCompleted.
     */
    private boolean isVerifying = false;
    /**
     * One-shot switch for onSkuDetailsLoaded: when set, the next secondary map is stored in
     * secondarySkuDetails and the flag is cleared.
     */
    private boolean useSecondarySkus = false;
    private Map<String, SkuDetails> secondarySkuDetails = new HashMap<>();
    private String pendingSku;
    private String usdPrice;
    private String localPrice;
    ArrayList<GetMagazineData> magazines = null;
    private FrameLayout paymentSelectionLayout;

    private ImageView personalSelectedImg;
    private ImageView familySelectedImg;
    /**
     * Plan chosen on the family/personal selector; the default is family.
     */
    private boolean isFamilyPlan = true;

    RelativeLayout personalAccessLayout;
    RelativeLayout familyAccessLayout;

    private TextView familyAccessPrice;
    TextView familySavePrice;

    private TextView personalAccessPrice;
    private TextView termsText;
    private TextView tryFreeText;
    private TextView subscribeText;
    private TextView familyOriginalPrice;
    private TextView personalOriginalPrice;

    private LinearLayout parentGoldLayout;
    private LinearLayout orLayout;
    private LinearLayout limitedOfferLayout;
    private RelativeLayout goldFrameLayout;
    private LinearLayout goldContentLayout;
    private FrameLayout goldAnimateLayout;
    private TextView limitedOfferText;

    private String pageName = "Subscription Payment Page";


    /**
     * True when the screen is opened from an issue screen or asked to show subscriptions; it is
     * passed to PriceListFragment.
     */
    private boolean fromIssueFlow = false;
    private boolean hasToShowSubscription = false;

    /**
     * Stops orders from overlapping. It is set when an order request is sent and cleared by the
     * success, failure and verification callbacks.
     */
    private boolean purchaseInProgress = false;
    /**
     * True until the first billing result arrives. On that first failure that is not a cancel, the
     * stored order is kept and the error dialog receives the real BillingResult.
     */
    private boolean isFirstAttempt = true;
    /**
     * SkuDetails keyed by SKU, replaced by onSkuDetailsLoaded. processOrderResponse needs the
     * ordered SKU to be here before billing can launch.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Last order request and server reply that reached processOrderResponse with a known SKU.
     * retryPayment replays them, and onPurchaseUpdated reads the order id from the reply.
     */
    private InitPlaceOrderRequest pendingRequest;
    private InitPlaceOrderResponseNew pendingResponse;
    private String appVersionName = "";
    /**
     * Read from PackageInfo in onCreate and sent in each Device block; they stay "" and 0 if the
     * package lookup fails.
     */
    private int appVersionCode = 0;

    /**
     * Clickable span for the legal links in the terms text; the text it was created with decides
     * which page WebPageActivity opens.
     */
    private class LegalLinkSpan extends ClickableSpan {

        String linkText;

        LegalLinkSpan(String text) {
            this.linkText = text;
        }

        @Override
        public void onClick(View v) {
            // Only "Privacy Policy", compared without regard to case, opens the privacy page; any
            // other text, such as "Terms of Use", opens the terms page.
            if (linkText.equalsIgnoreCase("Privacy Policy")) {
                Intent browserIntent = new Intent(SubscriptionPaymentActivity.this, com.talvarex.evrorex.pdf.WebPageActivity.class).putExtra("url", "http://www.zinebox.example/privacy-policy");
                SubscriptionPaymentActivity.this.startActivity(browserIntent);
            } else {
                Intent browserIntent = new Intent(SubscriptionPaymentActivity.this, com.talvarex.evrorex.pdf.WebPageActivity.class).putExtra("url", "http://www.zinebox.example/terms-and-conditions");
                SubscriptionPaymentActivity.this.startActivity(browserIntent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link underlined in the accent color instead of the default link style.
            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.magazineAscentColor));
        }
    }

    /**
     * Appends linkText and makes it clickable. The index must be the builder's length before the
     * append so the span covers only the new text. For example, a length of 250 plus "Privacy
     * Policy" (14 chars) gives a span from 250 to 264.
     */
    private void addClickableLink(SpannableStringBuilder builder, int index, String linkText) {
        builder.append(linkText);
        builder.setSpan(new com.talvarex.evrorex.SubscriptionPaymentActivity.LegalLinkSpan(linkText), index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Brings the gold frame to full opacity, animates the overlay layout to opacity 1 and then
     * hides it, and opens the progress dialog with the message. Nothing happens once the activity
     * is finishing.
     */
    private void showProgress(String message) {

        if (!isFinishing()) {

            goldFrameLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            goldAnimateLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
                        }
                    });

            showProgressDialog(message);

        }
    }

    /**
     * The dialog shares the "progress" tag with showProgressDialog but is not kept in
     * progressDialog, so closeFragmentProgress does not dismiss it.
     */
    private void showMessageDialog(String message) {
        PaymentProgressDialog.newInstance(message, false).show(getSupportFragmentManager(), "progress");
    }

    /**
     * Disposes the IabHelper if one exists and clears the field, so onActivityResult builds a
     * fresh one on the next result.
     */
    private void releaseBillingHelper() {

        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;

    }

    /**
     * Logs the family or single-access choice, then picks the SKU and plan type. Family plans use
     * the family or personal SKU, regional pricing uses the regional yearly SKU, and otherwise the
     * yearly SKU is used; the _ALT variants apply when useAltPrice is set. The purchase starts
     * only when isPlanSelectedByUser is true. Every branch goes through startFamilyPurchase, so
     * each one gets plan duration "6".
     */
    private void selectSkuForPlan(int paymentType, boolean isPlanSelectedByUser) {

        if (isFamilyPlan) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Type", "Payment Page");
            params.put("Action", "SPP - Gold Family Access");
            params.put("Page", pageName);
            AppUtils.trackEngagement(this, params);

        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Type", "Payment Page");
            params.put("Action", "SPP - Gold Single Access");
            params.put("Page", pageName);
            AppUtils.trackEngagement(this, params);
        }

        // Family availability is checked before regional pricing, so when both apply the family or
        // personal SKUs win. The regional branch has no alternate SKU and ignores useAltPrice.
        if (AppUtils.isFamilyPlanAvailable(this)) {
            if (isFamilyPlan) {
                if (!useAltPrice)
                    currentIdentifier = PriceIdentifiers.FAMILY;
                else
                    currentIdentifier = PriceIdentifiers.FAMILY_ALT;

                planType = familyType;
                if (isPlanSelectedByUser) {
                    startFamilyPurchase(paymentType);
                }
            } else {
                if (!useAltPrice)
                    currentIdentifier = PriceIdentifiers.PERSONAL;
                else
                    currentIdentifier = PriceIdentifiers.PERSONAL_ALT;
                planType = personalType;
                if (isPlanSelectedByUser) {
                    startFamilyPurchase(paymentType);
                }
            }
        } else if (AppUtils.isRegionalPricing(this)) {
            currentIdentifier = PriceIdentifiers.YEARLY_REGIONAL;

            planType = yearlyType;
            if (isPlanSelectedByUser) {
                startFamilyPurchase(paymentType);
            }
        } else {
            if (!useAltPrice) {
                currentIdentifier = PriceIdentifiers.YEARLY;
            } else {
                currentIdentifier = PriceIdentifiers.YEARLY_ALT;
            }
            planType = yearlyType;
            if (isPlanSelectedByUser) {
                startFamilyPurchase(paymentType);
            }
        }
    }

    private void logFlurryPaymentEvent(String paymentType, String source, String status) {
        new FlurryTracker(this).logPaymentType("SubscriptionPaymentActivity", paymentType, source, status);
    }

    /**
     * Starts a Flurry session, logs the purchase against magazineName with the given status, and
     * ends the session in the same call.
     */
    private void logFlurryPurchaseEnd(String status) {
        AnalyticsConfig.init();
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logPurchase(magazineName, status);
        FlurryAgent.onEndSession(this);
    }

    private void logPurchaseEvent(String event, String message) {
        new FlurryTracker(this).logPurchaseError("SubscriptionPaymentActivity", event, message);
    }

    private void beginEventTiming() {
        new FlurryTracker(this).startTimedEvent("SubscriptionPaymentActivity");
    }

    private void logBraintreeEvent(String customerId) {
        new FlurryTracker(this).logPaymentSource("SubscriptionPaymentActivity", customerId);
    }

    /**
     * Builds the MagazineDatabase helper on a pool thread. dbHelper stays null until that task
     * finishes, and startPurchaseSync passes whatever value it holds at that moment.
     */
    private void initCacheInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                dbHelper = new MagazineDatabase(SubscriptionPaymentActivity.this);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refreshes user from the local database, then runs a full purchase sync for that user.
     */
    private void reloadUserAndVerify() {
        user = userManager.getUserDetails();
        startPurchaseSync();
    }

    /**
     * Single-SKU lookup through querySku, with this activity as the receiver of the results.
     */
    private void requestPriceInfo(String identifier) {
        ArrayList<String> identifiers = new ArrayList<>();
        identifiers.add(identifier);
        new billing.SkuDetailsFetcher().querySku(billingManager.getBillingClient(), identifier, this);
    }

    /**
     * List form of the SKU lookup. startPurchaseFlow and startSubscriptionPurchase call it before
     * sending the order, so skuDetailsMap can be filled by the time processOrderResponse runs.
     */
    private void querySkuDetails(String identifier) {
        List<String> identifiers = new ArrayList<>();
        identifiers.add(identifier);
        new billing.SkuDetailsFetcher().querySkus(billingManager.getBillingClient(), identifiers, this);
    }

    /**
     * Reloads the user, then builds a PurchaseSyncTask with both database helpers, the user ids
     * and the token; start() begins the sync, and the task reports back to this activity as its
     * listener.
     */
    private void startPurchaseSync() {

        user = userManager.getUserDetails();
        PurchaseSyncTask task = new PurchaseSyncTask();
        task.init(this, dbHelper,
                userManager, user.getUserID(), user.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);

        task.start();

    }

    /**
     * History-only sync: the task gets no database helpers, only ids and the token. It reads the
     * user field, so the user must already be loaded.
     */
    private void syncPurchaseHistory() {

        PurchaseSyncTask task = new PurchaseSyncTask();
        task.init(this, null,
                null, user.getUserID(), user.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);

        task.syncHistory(true);

    }

    /**
     * Store sync, used for magazine purchases after an issue sync and for subscription results on
     * request 120; like the history sync, it takes only ids and the token.
     */
    private void syncPurchaseFromStore() {

        PurchaseSyncTask task = new PurchaseSyncTask();
        task.init(this, null,
                null, user.getUserID(), user.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);

        task.syncFromStore(true);

    }

    /**
     * Sets up the IabHelper with the license key from Values; billingReady becomes true only when
     * setup succeeds. The finish listener consumes a failed purchase if one came back. It keeps a
     * successful purchase in pendingPurchase when durationCode is "0" and consumes every other
     * successful one.
     */
    private void initBillingHelper() {
        String key = new Values().getLicenseKey();
        billingHelper = new IabHelper(this, key);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    billingReady = true;
                }
            }
        });
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    logPurchaseEvent(result.getMessage(), "");
                    if (info != null) {
                        billingHelper.consumeAsync(info, null);
                    }
                } else {
                    if (durationCode.equals("0")) {
                        pendingPurchase = info;
                    } else {
                        billingHelper.consumeAsync(info, null);
                    }
                }
            }
        };
    }

    /**
     * Binds the plan views and loads the user and the forex rows for the user's country to fill
     * currencyCode and exchangeRate. It also wires the close and backdrop taps and builds the
     * terms text with two clickable links. userManager must already be open, which onCreate makes
     * sure of before calling this.
     */
    private void initViews() {

        parentGoldLayout = (LinearLayout) findViewById(R.id.parent_gold_layout);
        parentGoldLayout.setVisibility(View.GONE);

        familyAccessPrice = (TextView) findViewById(R.id.txt_family_access_price);
        familySavePrice.setText("Save 39%");
        TextView personalSavePrice = (TextView) findViewById(R.id.txt_personal_access_save_price);
        personalSavePrice.setText("Save 64%");
        personalAccessPrice = (TextView) findViewById(R.id.txt_personal_access_price);
        termsText = (TextView) findViewById(R.id.txt_terms_and_conditions);
        tryFreeText = (TextView) findViewById(R.id.btn_try_free_txt);
        subscribeText = (TextView) findViewById(R.id.btn_subscribe_txt);

        paymentSelectionLayout = (FrameLayout) findViewById(R.id.payment_selection_layout);
        familySelectedImg = (ImageView) findViewById(R.id.img_family_access_selected_img);
        personalSelectedImg = (ImageView) findViewById(R.id.img_personal_access_selected_img);

        // Both check marks start visible.
        familySelectedImg.setVisibility(View.VISIBLE);
        personalSelectedImg.setVisibility(View.VISIBLE);

        familyOriginalPrice = (TextView) findViewById(R.id.txt_family_access_original_price);
        personalOriginalPrice = (TextView) findViewById(R.id.txt_personal_access_original_price);

        initCacheInBackground();
        user = userManager.getUserDetails();
        ArrayList<Forex> forexList = userManager.getForexList(user.getCountry_Code());

        // With no forex row the screen falls back to USD at a rate of "1". Otherwise the first row
        // wins and VND gets a fixed rate; any exception while reading the row resets to USD and
        // "1".
        if (forexList.size() == 0) {
            currencyCode = "USD";
            exchangeRate = "1";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();

            try {
                if (forexList.size() > 0) {
                    currencyCode = forexList.get(0).getCurrencyCode();
                    if (currencyCode.equalsIgnoreCase("VND"))
                        exchangeRate = "0.000044";
                    else
                        exchangeRate = forexList.get(0).getDcr();
                }
            } catch (Exception e) {
                e.printStackTrace();
                currencyCode = "USD";
                exchangeRate = "1";
            }

        }

        ImageView closeImg = (ImageView) findViewById(R.id.close_dialog);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the selector backdrop hides the payment selection overlay without buying
        // anything.
        paymentSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentSelectionLayout.setVisibility(View.GONE);
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append("If you choose to purchase a subscription, payment will be charged to your google play store account, and your account will be charged within 24 hours prior to the end of the current period. Auto-renewal may be turned off at" +
                " any time by going to your subscription in the google play store after purchase. For more information, please visit our ");
        addClickableLink(builder, builder.length(), "Privacy Policy");
        builder.append(" & ");
        addClickableLink(builder, builder.length(), "Terms of Use");
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(builder);

    }

    /**
     * Logged in means a user id that is non-null, non-empty and not "0". Guests fail this check,
     * and the magazine order starts send them to the login screen.
     */
    private boolean isLoggedIn() {
        return user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Replaces the price list container with a new PriceListFragment for the current magazine and
     * edition.
     */
    private void showSubscriptionFragment() {

        Fragment subscriptionFragment = PriceListFragment.newInstance(magazineId, editionId, fromIssueFlow);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.subscribe_price_list, subscriptionFragment, subscriptionFragment.getTag());
        trans.commit();
    }

    /**
     * Entry point for the subscribe buttons. It resets useAltPrice and, only when the network is
     * up, selects the plan SKU and starts its purchase with payment type 1.
     */
    private void startSubscribeFlow() {

        useAltPrice = false;

        if (AppUtils.isNetworkAvailable(this)) {
            selectSkuForPlan(1, true);
        } else {
            showMessageDialog(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Trial purchases use plan duration "2" with the SKU the caller has already placed in
     * currentIdentifier.
     */
    private void startTrialPurchase(int paymentType) {

        paymentTypeLabel = "Gold";
        planDuration = "2";
        startPurchaseFlow(currentIdentifier, paymentType);
    }

    /**
     * Counterpart of showProgress. It fades the overlay layout to 0 over the long animation time,
     * hides it, and dismisses progressDialog if it is attached; it is skipped once the activity is
     * finishing.
     */
    private void closeFragmentProgress() {

        if (!isFinishing()) {

            goldFrameLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            goldAnimateLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
                        }
                    });
            if (!isFinishing() && progressDialog != null && progressDialog.isAdded()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shared by all plan selections from selectSkuForPlan. It sets plan duration "6" and starts
     * the Gold order for currentIdentifier.
     */
    private void startFamilyPurchase(int paymentType) {
        planDuration = "6";
        paymentTypeLabel = "Gold";
        startPurchaseFlow(currentIdentifier, paymentType);
    }


    private void showProgressDialog(String message) {
        progressDialog = PaymentProgressDialog.newInstance(message, true);
        progressDialog.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Clears isGoldPurchase and shows the cancel dialog for the current SKU with cancelSource.
     */
    private void showPurchaseCancelDialog() {
        isGoldPurchase = false;
        PurchaseCancelDialog dialog = new PurchaseCancelDialog(currentIdentifier, "Gold", cancelSource);
        dialog.show(getSupportFragmentManager(), "purchase_cancel");
    }

    /**
     * Second step of each order; skuDetailsMap must hold details for the request's SKU. On a match
     * it saves the pair for retryPayment, hides progress and launches billing with the combined id
     * and the server order id. It then logs an "initiated" event and stores the SKU against the
     * order. With no match, an empty map or any exception, it clears purchaseInProgress, hides
     * progress and deletes the stored order.
     */
    private void processOrderResponse(final InitPlaceOrderRequest initPlaceOrderRequest, final InitPlaceOrderResponseNew initPlaceOrderResponse) {

        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                SkuDetails detail = skuDetailsMap.get(initPlaceOrderRequest.getSku());
                if (detail != null) {
                    pendingRequest = initPlaceOrderRequest;
                    pendingResponse = initPlaceOrderResponse;
                    Log.e("initPlaceOrderResponse", initPlaceOrderResponse.toString());
                    // For example, device "abc", user "42" and unique id "u9" give "abc|42|u9".
                    String combinedId = initPlaceOrderRequest.getDeviceId() + "|" + initPlaceOrderRequest.getUserId() + "|" + initPlaceOrderRequest.getUserUniqueId();
                    closeFragmentProgress();
                    billingManager.launchBillingFlow(this, detail, combinedId, initPlaceOrderResponse.getOrderId());
                    HashMap<String, Object> einProperties = new HashMap<>();
                    einProperties.put("Action", "initiated");
                    einProperties.put("Payment mode", "Google");
                    einProperties.put("Page", "Subscription Page");
                    if (isGoldPurchase) {
                        if (planDuration.equals("6")) {
                            einProperties.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
                        } else {
                            einProperties.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                        }
                    } else {
                        if (durationCode.equals("0")) {
                            einProperties.put("Purchase Type", "Magazine - Single Issue");
                            einProperties.put("issueid", issueId);
                        } else {
                            // Maps durationCode "6", "5" and "4" to the year, six-month and
                            // three-month labels; any other code, "2" included, is labelled one
                            // month.
                            String durationText = durationCode.equals("6") ? getResources().getString(R.string.one_year_event) : durationCode.equals("5") ? getResources().getString(R.string.six_months_event) : durationCode.equals("4") ? getResources().getString(R.string.three_months_event) : getResources().getString(R.string.one_month_event);

                            einProperties.put("Purchase Type", "Magazine Subscription - " + durationText);
                        }
                        einProperties.put("mid", magazineId);
                    }
                    einProperties.put("sku", currentIdentifier);
                    // Uses the currency saved under "sku_currency", or "NA" if none was saved.
                    einProperties.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                    if (isLoggedIn()) {
                        einProperties.put("uid", user.getUserID());
                    } else {
                        einProperties.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(this, einProperties);
                    hawkUtil.insertOrderSku(initPlaceOrderResponse.getOrderId(), detail);
                } else {
                    purchaseInProgress = false;
                    closeFragmentProgress();
                    hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
                }
            } else {
                purchaseInProgress = false;
                closeFragmentProgress();
                hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            purchaseInProgress = false;
            closeFragmentProgress();
            hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
        }
    }

    /**
     * Gold order start. A logged-in user with no open order gets a SKU lookup, the progress view,
     * and a gold order request with amount "0" and planDuration. Otherwise it falls back to
     * startNonSubscriptionPurchase, which shows progress and passes the identifier to
     * PaymentLauncher. Timing and purchase events are logged only when an order is open after the
     * branch. isGoldPurchase is set first so later callbacks label the result as Gold.
     */
    private void startPurchaseFlow(String identifier, int paymentType) {
        isGoldPurchase = true;
        if (isLoggedIn() && !purchaseInProgress) {
            querySkuDetails(identifier);
            showProgress(getResources().getString(R.string.verfying_your_purchase));
            purchaseInProgress = true;
            UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");

            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            final InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
            initPlaceOrderRequest.setDeviceId(deviceId);
            initPlaceOrderRequest.setSku(identifier);
            initPlaceOrderRequest.setUserId(user.getUserID());
            initPlaceOrderRequest.setUserUniqueId(user.getUuID());
            initPlaceOrderRequest.setType("gold");
            initPlaceOrderRequest.setApp("evrorex");
            initPlaceOrderRequest.setDuration(planDuration);
            initPlaceOrderRequest.setPackageName(this.getApplicationContext().getPackageName());
            // Seconds since the epoch as text; for example, 123456789 ms becomes "123456".
            initPlaceOrderRequest.setTimeStamp("" + System.currentTimeMillis() / 1000L);
            // A currency saved under "sku_currency" takes priority over the forex currency chosen
            // in initViews.
            initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
            initPlaceOrderRequest.setAmount(String.valueOf(0));
            Device device = new Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            device.setCountry(user.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            initPlaceOrderRequest.setDevice(device);
            initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
            // The task gets the partner id saved at login, or "" when there is none; its reply
            // arrives in onInitPlaceOrder.
            InitPlaceOrderTask orderTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", ""));
            orderTask.setListener(this);
            orderTask.execute(initPlaceOrderRequest);

        } else {
            startNonSubscriptionPurchase(identifier, paymentType);
        }
        if (purchaseInProgress) {
            beginEventTiming();
            logFlurryPurchaseEnd(paymentTypeLabel);
        }
    }

    /**
     * The bundle keys match those read by onUserLoaded, where isSub false sends the request back
     * to startPurchaseFlow.
     */
    private void startNonSubscriptionPurchase(String identifier, int paymentType) {

        showProgress("Loading...");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSub", false);
        bundle.putString("identifier", identifier);
        bundle.putInt("paymentType", paymentType);

        new PaymentLauncher(this, bundle);
    }

    /**
     * Builds a "cancelled" or "failure" event from the billing result and purchases, and reports
     * it only for codes other than cancel. It then closes any showing "Purchase Error" dialog and
     * opens a new one. isNotCancelled is true only after the first attempt and for a code other
     * than 1; in that case the dialog receives null instead of the result.
     */
    public void showPurchaseErrorDialog(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // response code 1: the user cancelled the purchase
        boolean isNotCancelled = !isFirstAttempt && billingResult.getResponseCode() != 1;
        HashMap<String, Object> einProperties = new HashMap<>();
        if (billingResult.getResponseCode() == 1) {
            einProperties.put("Action", "cancelled");
        } else {
            einProperties.put("Action", "failure");
        }
        einProperties.put("Page", "Subscription Page");
        if (isGoldPurchase) {
            einProperties.put("Payment mode", "Google");
            if (planDuration.equals("6")) {
                einProperties.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
            } else {
                einProperties.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
            }
        } else {
            einProperties.put("Payment mode", "Google");
            if (durationCode.equals("0")) {
                einProperties.put("Purchase Type", "Magazine - Single Issue");
                einProperties.put("issueid", issueId);
            } else {
                String durationText = durationCode.equals("6") ? getResources().getString(R.string.one_year_event) : durationCode.equals("5") ? getResources().getString(R.string.six_months_event) : durationCode.equals("4") ? getResources().getString(R.string.three_months_event) : getResources().getString(R.string.one_month_event);
                einProperties.put("Purchase Type", "Magazine Subscription - " + durationText);
            }
            einProperties.put("mid", magazineId);
        }
        // Amount is the price in micros divided by 1,000,000 as a long, so fractions are dropped:
        // 4,990,000 micros gives 4. Only the first product of the first purchase is looked up.
        if (purchases != null && purchases.size() > 0) {
            if (skuDetailsMap != null && skuDetailsMap.size() != 0) {
                if (purchases.get(0).getProducts().size() > 0) {
                    if (skuDetailsMap.containsKey(purchases.get(0).getProducts().get(0))) {
                        einProperties.put("Amount", skuDetailsMap.get(purchases.get(0).getProducts().get(0)).getPriceAmountMicros() / 1000000);
                    }
                }
            }
            // An empty order id is reported as "NA".
            einProperties.put("Transaction ID", (!purchases.get(0).getOrderId().isEmpty()) ? purchases.get(0).getOrderId() : "NA");
        } else {
            einProperties.put("Transaction ID", "NA");
        }
        einProperties.put("sku", currentIdentifier);
        einProperties.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
        if (isLoggedIn()) {
            einProperties.put("uid", user.getUserID());
        } else {
            einProperties.put("uid", "Guest");
        }
        if (billingResult.getResponseCode() != 1) {
            einProperties.put("notes", (!billingResult.getDebugMessage().isEmpty()) ? billingResult.getDebugMessage() : "NA");
            AppUtils.trackPayment(this, einProperties);
        }
        PurchaseDialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
        }
        dialog = new PurchaseDialogFragment((isNotCancelled) ? null : billingResult, purchases, false, this, einProperties);
        dialog.show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Runs after acknowledgement. Only a purchased state clears purchaseInProgress and marks the
     * order with status 6. A new acknowledgement dialog is shown only when one with that tag is
     * already showing.
     */
    @Override
    public void onPurchaseAcknowledged(Object result) {
        closeFragmentProgress();
        if (result instanceof com.android.billingclient.api.Purchase) {
            com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase) result;
            // purchase state 1: purchased
            if (purchase.getPurchaseState() == 1) {
                purchaseInProgress = false;
                hawkUtil.updateOrderStatus(purchase.getOrderId(), 6);
                PurchaseDialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog = new PurchaseDialogFragment(false, this, true, purchase);
                    dialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    /**
     * Plan picks from PriceListFragment go straight to the subscription order start.
     */
    @Override
    public void onPlanSelected(int paymentMode, String price, String currency, String planName, String sku, boolean skusCold) {
        startSubscriptionPurchase(price, currency, planName, sku, skusCold, paymentMode);
    }

    @Override
    public void onPurchaseFailed() {
        if (!isFinishing()) {
            closeFragmentProgress();
            showMessageDialog(getResources().getString(R.string.is_purchased_failed));
        }
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * Replays the last order pair through processOrderResponse; it does nothing if no order has
     * reached the billing step.
     */
    @Override
    public void retryPayment() {
        if (pendingRequest != null && pendingResponse != null) {
            showProgress(getResources().getString(R.string.please_wait_loading));
            processOrderResponse(pendingRequest, pendingResponse);
        }
    }

    private String cancelSource;

    /**
     * Closes the screen when the gold status is "1", "2" or "4", or when the edition is among the
     * subscribed issues. When the edition is only a single-issue purchase, the subscription list
     * is shown instead; any other case leaves the screen as it is.
     */
    @Override
    public void onPurchaseNotified(PurchaseNotifyModel purchaseNotifyModel) {

        String goldStatus = purchaseNotifyModel.getGoldStatus();

        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4")) {
            finish();
        } else if (purchaseNotifyModel.getSubscribedIssueList().contains(editionId)) {
            finish();
        } else if (purchaseNotifyModel.getSingleIssuePurchase().contains(editionId)) {
            showSubscriptionFragment();
        }
    }

    /**
     * A pending purchase now has a connection: the order guard is cleared, the purchase is sent
     * again for verification, and the stored order is marked with status 4.
     */
    @Override
    public void onInternetConnected(com.android.billingclient.api.Purchase purchase) {

        purchaseInProgress = false;
        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
        new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
        hawkUtil.updateOrderStatus(purchase.getOrderId(), 4);

    }

    /**
     * Progress closes and the guard clears in every case. The success dialog and the order
     * deletion happen only when "status" is true and the object is a Play Billing purchase. Gold
     * purchases are named by planDuration, with "6" meaning one year, and their edition name is
     * blanked; magazine purchases use magazineName.
     */
    @Override
    public void onPurchaseVerified(Object purchaseObject, JsonObject response) {

        closeFragmentProgress();
        purchaseInProgress = false;

        if (response.get("status").getAsBoolean() && purchaseObject instanceof com.android.billingclient.api.Purchase) {

            com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase) purchaseObject;
            hawkUtil.deleteOrder(purchase.getOrderId());

            boolean isSuccess = true;

            String productName = getResources().getString(R.string.app_name);

            String issueName = productName;

            if (isGoldPurchase) {
                editionName = "";
                if (planDuration.equals("6")) {
                    issueName = "1 Year Zinebox Gold";
                } else {
                    issueName = "1 Month Zinebox Gold";
                }
            } else {
                issueName = magazineName;
            }

            PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(issueName, editionName, isSuccess, this);
            purchaseDialog.show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    /**
     * True only when the guest order id, the user's unique id and the saved guest unique id are
     * all non-empty; onSyncCompleted then opens the login screen.
     */
    public boolean hasGuestPurchase() {
        String orderId = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String uuid = UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "");
        return (!orderId.isEmpty() && !user.getUuID().isEmpty() && !uuid.isEmpty());
    }

    /**
     * The order start failed: progress closes, the guard clears, the user is reloaded and the init
     * failure dialog appears.
     */
    @Override
    public void onPurchaseInitFailed() {

        closeFragmentProgress();
        purchaseInProgress = false;
        user = AppUtils.getUserDetails(this);
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(false, this);
        purchaseDialog.show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * The isGoldPurchase parameter shadows the field, and the branch reads the field. Gold
     * purchases reload the user and run the full sync; magazine purchases sync from the store.
     */
    @Override
    public void onIssueSyncCompleted(boolean isGoldPurchase) {

        showProgress(getResources().getString(R.string.verfying_your_purchase));
        if (this.isGoldPurchase) {
            reloadUserAndVerify();
        } else {
            syncPurchaseFromStore();
        }
    }

    /**
     * Only a status of "True", compared without regard to case, goes on to billing; the order id
     * is stored after processOrderResponse returns.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            processOrderResponse(request, response);
            hawkUtil.insertOrder(response.getOrderId());
        }
    }

    /**
     * Magazine subscription order start, reached from plan picks and from onUserLoaded. The plan
     * name is matched against string resources to set durationCode, and a name that matches
     * nothing keeps the previous code. With no open order, the SKU lookup starts first. A
     * logged-in user who needs no login then gets a "magazine_subscription" order carrying the
     * price; everyone else goes to the login screen.
     */
    @Override
    public void startSubscriptionPurchase(String price, String currency, String planName, String sku, boolean skusCold, int paymentMode) {

        currentIdentifier = sku;

        Log.e("currentIdentifier", currentIdentifier);

        editionName = "";
        isGoldPurchase = false;

        // "0" marks a single issue; the resource matches set "6", "5", "4" and "2".
        if (planName.equals("0")) {
            durationCode = "0";
        } else if (planName.equals("" + getResources().getString(R.string.one_year))) {
            durationCode = "6";
        } else if (planName.equals("" + getResources().getString(R.string.six_months))) {
            durationCode = "5";
        } else if (planName.equals("" + getResources().getString(R.string.three_months))) {
            durationCode = "4";
        } else if (planName.equals("" + getResources().getString(R.string.one_month))) {
            durationCode = "2";
        }

        // localPrice receives the currency argument.
        localPrice = currency;

        if (!purchaseInProgress) {
            querySkuDetails(sku);
            if (isLoggedIn()) {
                if (!AppUtils.isLoginRequired(this)) {
                    showProgress(getResources().getString(R.string.verfying_your_purchase));
                    purchaseInProgress = true;
                    UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");
                    pendingSku = sku;
                    usdPrice = price;

                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    final InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                    initPlaceOrderRequest.setDeviceId(deviceId);
                    initPlaceOrderRequest.setSku(sku);
                    initPlaceOrderRequest.setUserId(user.getUserID());
                    initPlaceOrderRequest.setUserUniqueId(user.getUuID());
                    initPlaceOrderRequest.setMagId(magazineId);
                    initPlaceOrderRequest.setType("magazine_subscription");
                    initPlaceOrderRequest.setApp("evrorex");
                    initPlaceOrderRequest.setDuration(durationCode);
                    initPlaceOrderRequest.setPackageName(this.getApplicationContext().getPackageName());
                    initPlaceOrderRequest.setTimeStamp("" + System.currentTimeMillis() / 1000L);
                    initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                    initPlaceOrderRequest.setAmount(String.valueOf(price));
                    Device device = new Device();
                    device.setDeviceId(deviceId);
                    device.setDeviceName(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
                    device.setCountry(user.getCountry_Code());
                    device.setOs("Android");
                    device.setOsVersion(Build.VERSION.RELEASE);
                    device.setAppVersion(appVersionName);
                    device.setAppVersionCode(String.valueOf(appVersionCode));
                    initPlaceOrderRequest.setDevice(device);
                    initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));

                    InitPlaceOrderTask orderTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", ""));
                    orderTask.setListener(this);
                    orderTask.execute(initPlaceOrderRequest);

                } else {
                    openLoginScreen();
                }
            } else {
                openLoginScreen();
            }
        }

        // Logged only when this call, or an earlier one, left an order open.
        if (purchaseInProgress) {

            beginEventTiming();
            logFlurryPurchaseEnd(getResources().getString(R.string.subscription));

        }

    }

    /**
     * Primary details, when present, replace skuDetailsMap. Otherwise the secondary map goes to
     * secondarySkuDetails if useSecondarySkus is set (and the flag clears), or it becomes
     * skuDetailsMap. When both are null nothing changes.
     */
    @Override
    public void onSkuDetailsLoaded(Map<String, SkuDetails> skuDetails, Map<String, SkuDetails> secondarySkuDetails) {
        if (skuDetails != null) {
            skuDetailsMap = skuDetails;
        } else if (secondarySkuDetails != null) {
            if (useSecondarySkus) {
                this.secondarySkuDetails = secondarySkuDetails;
                useSecondarySkus = false;
            } else {
                skuDetailsMap = secondarySkuDetails;
            }
        }
    }

    @Override
    public void hideOrLayout() {
        orLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInternetNotConnected(com.android.billingclient.api.Purchase purchase) {
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(purchase, false, true, this);
        purchaseDialog.show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * The billing flow ended without a usable purchase. Progress closes, the stored order gets
     * status 3, and then the error dialog is shown. For code 7 it appears only after the
     * availability check reports billing unavailable; for other codes it appears at once. The
     * first failure that is not a cancel keeps the stored order, while later failures and any
     * cancel delete it. Finally, when an order reply exists, a HandleTransaction carrying the code
     * and debug message is sent for the order.
     */
    @Override
    public void onPurchaseUpdated(final BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        closeFragmentProgress();
        user = AppUtils.getUserDetails(this);
        // Reads pendingResponse, which processOrderResponse sets just before launching billing.
        hawkUtil.updateOrderStatus(pendingResponse.getOrderId(), 3);
        // response code 7: item already owned
        if (billingResult.getResponseCode() == 7) {
            billingManager.checkAvailability(new BillingAvailabilityCallback() {
                @Override
                public void onResult(BillingResult result, boolean billingAvailable) {
                    if (!billingAvailable) {
                        // Response code 0 is the billing library's OK, so a successful
                        // availability query restores first-attempt handling for the dialog.
                        isFirstAttempt = result.getResponseCode() == 0;
                        showPurchaseErrorDialog(billingResult, purchases);
                    }
                }
            });
        } else {
            // Empty branch: on the first failure that is not a cancel, the order record is kept.
            if (isFirstAttempt && billingResult.getResponseCode() != 1) {

            } else {
                hawkUtil.deleteOrder(pendingResponse.getOrderId());
            }
            showPurchaseErrorDialog(billingResult, purchases);
        }
        // Both flags reset whatever the response code, so the next failure takes the later-attempt
        // path.
        isFirstAttempt = false;
        purchaseInProgress = false;
        if (pendingResponse != null) {
            // The report's device block takes its country from the database profile rather than
            // the user field.
            UserDetails currentProfile = userManager.getUserDetails();
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingResponse.getOrderId());
            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            error.setMessage(billingResult.getDebugMessage());
            handleTransaction.setError(error);
            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            device.setCountry(currentProfile.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);
            Log.e("handleTransaction", handleTransaction.toString());
            String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
            new payment.PurchaseSyncTask(this, handleTransaction, token, UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
        }
    }

    /**
     * Single-issue order start. A logged-in user who needs no login gets progress, a SKU lookup
     * and a "magazine_singleissue" order with durationCode "0" and the given amount; everyone else
     * goes to the login screen. pendingSku is the edition identifier when the price changed;
     * otherwise it is a SKU converted from the edition price.
     */
    @Override
    public void startSingleIssuePurchase(Issues issue, boolean issuePriceChanged, String amount) {
        isGoldPurchase = false;
        if (isLoggedIn()) {
            if (!AppUtils.isLoginRequired(this)) {
                showProgress(getResources().getString(R.string.verfying_your_purchase));
                currentIdentifier = issue.getEditionPriceIdentifier();
                Log.e("currentIdentifier", currentIdentifier);

                durationCode = "0";

                // Progress and the SKU are set before this check, so a second tap while an order
                // is open shows progress without sending another order.
                if (!purchaseInProgress) {
                    purchaseInProgress = true;
                    UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");
                    issueId = issue.getEditionId();
                    editionName = issue.getEditionName();
                    String userId = "";
                    // Falls back to the database user when the field or its id is null.
                    if (user != null && user.getUserID() != null) {
                        userId = user.getUserID();
                    } else {
                        user = userManager.getUserDetails();
                        userId = user.getUserID();
                    }

                    if (issuePriceChanged) {
                        pendingSku = issue.getEditionPriceIdentifier();
                    } else {
                        String amt = issue.getEditionPrice();
                        pendingSku = new CurrencyConverter().convert(this, amt);
                    }

                    requestPriceInfo(issue.getEditionPriceIdentifier());
                    String sku = issue.getEditionPriceIdentifier();
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    final InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                    initPlaceOrderRequest.setDeviceId(deviceId);
                    initPlaceOrderRequest.setSku(sku);
                    initPlaceOrderRequest.setUserId(userId);
                    initPlaceOrderRequest.setUserUniqueId(user.getUuID());
                    initPlaceOrderRequest.setMagId(magazineId);
                    initPlaceOrderRequest.setIssueId(issue.getEditionId());
                    initPlaceOrderRequest.setType("magazine_singleissue");
                    initPlaceOrderRequest.setApp("evrorex");
                    initPlaceOrderRequest.setDuration(durationCode);
                    initPlaceOrderRequest.setPackageName(this.getApplicationContext().getPackageName());
                    initPlaceOrderRequest.setTimeStamp("" + System.currentTimeMillis() / 1000L);
                    initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                    initPlaceOrderRequest.setAmount(String.valueOf(amount));
                    initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
                    Device device = new Device();
                    device.setDeviceId(deviceId);
                    device.setDeviceName(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
                    device.setCountry(user.getCountry_Code());
                    device.setOs("Android");
                    device.setOsVersion(Build.VERSION.RELEASE);
                    device.setAppVersion(appVersionName);
                    device.setAppVersionCode(String.valueOf(appVersionCode));
                    initPlaceOrderRequest.setDevice(device);
                    InitPlaceOrderTask orderTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", ""));
                    orderTask.setListener(this);
                    orderTask.execute(initPlaceOrderRequest);

                }

            } else {
                openLoginScreen();
            }

            if (purchaseInProgress) {

                beginEventTiming();
                logFlurryPurchaseEnd(getResources().getString(R.string.single_issues));

            }
        } else {
            openLoginScreen();
        }
    }

    /**
     * Resumes the order that was waiting for user data. With isSub true it rebuilds the
     * subscription arguments from the bundle; otherwise it restarts the Gold flow with the stored
     * identifier and payment type.
     */
    @Override
    public void onUserLoaded(UserDetails user, Bundle bundle) {

        if (!isFinishing()) {

            closeFragmentProgress();
            this.user = user;

            if (!isFinishing()) {
                if (bundle.getBoolean("isSub", false)) {
                    String price = bundle.getString("usdPrice");
                    String currency = bundle.getString("localPrice");
                    String planName = bundle.getString("subDuration");
                    String sku = bundle.getString("subPriceRident");
                    boolean skusCold = bundle.getBoolean("isPaymentThroughGoogle");
                    int paymentMode = bundle.getInt("paymentType");

                    startSubscriptionPurchase(price, currency, planName, sku, skusCold, paymentMode);
                } else {
                    startPurchaseFlow(bundle.getString("identifier"), bundle.getInt("paymentType"));
                }
            }
        }
    }

    /**
     * Request code 500 is the one onActivityResult checks for a successful login before syncing.
     */
    public void openLoginScreen() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, LoginNewActivity.class);
            intent.putExtra("fromActivity", "Register");
            startActivityForResult(intent, 500);
        }
    }

    /**
     * Handles a purchase returned by billing, storing the order with state 1 if purchased and 2
     * otherwise. A purchased one shows progress and closes any processing dialog. If the network
     * and server are reachable it goes to verification with order status 4; if not, an
     * acknowledgement-pending dialog appears. A pending purchase closes progress, shows a
     * processing dialog and is still sent for verification. Either way a "success" or "failure"
     * event is reported; any exception only clears the guard.
     */
    @Override
    public void handlePurchaseResult(com.android.billingclient.api.Purchase purchase) {
        if (purchase != null) {
            try {
                // purchase state 1: purchased, otherwise pending
                hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
                if (purchase.getPurchaseState() == 1) {
                    // runOnUiThread lets this callback show progress from whichever thread
                    // delivers it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(getResources().getString(R.string.verfying_your_purchase));
                        }
                    });
                    purchaseInProgress = false;
                    PurchaseDialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    if (AppUtils.isNetworkAvailable(this) && AppUtils.isServerReachable(this)) {
                        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                        new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
                        hawkUtil.updateOrderStatus(purchase.getOrderId(), 4);
                    } else {
                        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(false, this, true, purchase);
                        purchaseDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    purchaseInProgress = false;
                    closeFragmentProgress();
                    List<com.android.billingclient.api.Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    PurchaseDialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new PurchaseDialogFragment(null, purchases, false, this);
                    dialog.show(getSupportFragmentManager(), "Purchase Processing");
                    String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(SubscriptionPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
                }
                HashMap<String, Object> einProperties = new HashMap<>();
                if (purchase.getPurchaseState() == 1) {
                    einProperties.put("Action", "success");
                } else {
                    einProperties.put("Action", "failure");
                    einProperties.put("notes", "Payment Pending");
                }
                einProperties.put("Page", "Subscription Page");
                if (isGoldPurchase) {
                    einProperties.put("Payment mode", "Google");
                    if (planDuration.equals("6")) {
                        einProperties.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
                    } else {
                        einProperties.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                    }
                } else {
                    einProperties.put("Payment mode", "Google");
                    if (durationCode.equals("0")) {
                        einProperties.put("Purchase Type", "Magazine - Single Issue");
                        einProperties.put("issueid", issueId);
                    } else {
                        String durationText = durationCode.equals("6") ? getResources().getString(R.string.one_year_event) : durationCode.equals("5") ? getResources().getString(R.string.six_months_event) : durationCode.equals("4") ? getResources().getString(R.string.three_months_event) : getResources().getString(R.string.one_month_event);
                        einProperties.put("Purchase Type", "Magazine Subscription - " + durationText);
                    }
                    einProperties.put("mid", magazineId);
                }
                // Same amount rule as in showPurchaseErrorDialog: whole units from micros, using
                // the first product only.
                if (skuDetailsMap != null && skuDetailsMap.size() != 0) {
                    if (purchase.getProducts().size() > 0) {
                        if (skuDetailsMap.containsKey(purchase.getProducts().get(0))) {
                            einProperties.put("Amount", skuDetailsMap.get(purchase.getProducts().get(0)).getPriceAmountMicros() / 1000000);
                        }
                    }
                }
                einProperties.put("Transaction ID", (!purchase.getOrderId().isEmpty()) ? purchase.getOrderId() : "NA");
                einProperties.put("sku", currentIdentifier);
                einProperties.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                if (isLoggedIn()) {
                    einProperties.put("uid", user.getUserID());
                } else {
                    einProperties.put("uid", "Guest");
                }
                AppUtils.trackPayment(this, einProperties);
            } catch (Exception e) {
                purchaseInProgress = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * When IAB is enabled, an IabHelper is built if none exists and sees each result first.
     * Request 500 with 111 reopens the database, reloads the user and syncs the magazine. Request
     * 121 with 111 finishes with 66 when checkUserStatus reports status "1", and otherwise retries
     * Gold for currentIdentifier. Request 120 with 101 shows progress and syncs, while 102 shows
     * the cancel dialog. After that, every result logs a user-cancelled event and reloads the
     * user, whatever its codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (AppUtils.isIabEnabled(this)) {
            if (billingHelper == null) {
                initBillingHelper();
            }
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == 500 && resultCode == 111) {

            if (!userManager.getDatabase().isOpen()) {
                userManager.openDatabase();
            }

            user = userManager.getUserDetails();
            SyncTask task = new SyncTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);

        } else if (requestCode == 121 && resultCode == 111) {

            user = userManager.getUserDetails();

            // Asks the local database whether the user's unique id has status "1"; if so, the
            // screen returns 66 instead of buying again.
            boolean hasGP = userManager.checkUserStatus(user.getUuID(), "1");

            if (hasGP) {

                setResult(66);
                finish();

            } else {

                // A retry needs a non-empty SKU; isVerifying then blocks back presses until
                // onSyncCompleted clears it.
                if (currentIdentifier != null && !currentIdentifier.equals("")) {

                    isVerifying = true;

                    startPurchaseFlow(currentIdentifier, 1);

                    beginEventTiming();
                    logFlurryPurchaseEnd(paymentTypeLabel);
                }
            }
        } else if (requestCode == 120) {

            if (resultCode == 101) {

                showProgress("Verifying Your Purchase... Please Wait");

                // "subscription" equal to "1" takes the store sync path, and any other value
                // reloads the user and runs the full sync. data must carry extras here.
                if (data.getExtras().getString("subscription").equals("1")) {

                    logBraintreeEvent("Braintree: " + user.getUserID());
                    logFlurryPaymentEvent(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));

                    syncPurchaseFromStore();

                } else {

                    reloadUserAndVerify();

                }

            } else if (resultCode == 102) {

                user = AppUtils.getUserDetails(this);
                showPurchaseCancelDialog();
            }

            isVerifying = false;

        }

        logPurchaseEvent(getResources().getString(R.string.flurry_record_user_cancelled), "");
        user = AppUtils.getUserDetails(this);
    }

    /**
     * Back presses are blocked with a toast while isVerifying is true.
     */
    @Override
    public void onBackPressed() {

        if (!isVerifying) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.verfying_your_purchase), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {

        // Taps less than 1000 ms after the last accepted one are ignored; for example, a tap at
        // 5,400 ms after one at 5,000 ms is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.btn_continue:
                paymentSelectionLayout.setVisibility(View.GONE);
                startSubscribeFlow();
                break;
            case R.id.btn_subscribe_now:

                // When family plans are available, Subscribe only opens the plan selector and
                // btn_continue starts the purchase; otherwise Subscribe starts it at once.
                if (AppUtils.isFamilyPlanAvailable(this)) {

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Type", "Payment Page");
                    params.put("Action", "SPP - Subscribe");
                    params.put("Page", pageName);
                    AppUtils.trackEngagement(this, params);

                    paymentSelectionLayout.setVisibility(View.VISIBLE);
                } else {
                    startSubscribeFlow();
                }

                break;
            case R.id.btn_try_free_for_30_days:

                if (AppUtils.isNetworkAvailable(this)) {

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Type", "Payment Page");
                    params.put("Action", "SPP - Try Free For 30 Days");
                    params.put("Page", pageName);
                    AppUtils.trackEngagement(this, params);

                    // Promo pricing is checked before regional pricing, and the default trial SKU
                    // is used when neither applies.
                    if (AppUtils.isPromoPricing(this)) {
                        currentIdentifier = PriceIdentifiers.TRIAL_PROMO;
                        startTrialPurchase(1);
                    } else if (AppUtils.isRegionalPricing(this)) {
                        currentIdentifier = PriceIdentifiers.TRIAL_REGIONAL;
                        startTrialPurchase(1);
                    } else {
                        currentIdentifier = PriceIdentifiers.TRIAL;
                        startTrialPurchase(1);
                    }

                } else {
                    showMessageDialog(getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    /**
     * Reads the magazine, edition and caller extras and the app version, then binds the gold views
     * and opens the user database. The rest of the screen is built in initViews, which depends on
     * that open database and on familySavePrice already being bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_subscription_payment);
        hawkUtil = HawkUtil.getInstance(this);

        if (getIntent() != null) {

            if (getIntent().hasExtra("magazineId")) {
                magazineId = getIntent().getStringExtra("magazineId");
            }

            if (getIntent().hasExtra("magazineName")) {
                magazineName = getIntent().getStringExtra("magazineName");
            }

            if (getIntent().hasExtra("editionId")) {
                editionId = getIntent().getStringExtra("editionId");
            }

            if (getIntent().hasExtra("from_activity")) {
                fromActivity = getIntent().getStringExtra("from_activity");
            }

            if (getIntent().hasExtra("has_to_show_subscription")) {
                hasToShowSubscription = getIntent().getBooleanExtra("has_to_show_subscription", false);
            }

            // && binds more tightly than ||, so the issue flow is on when the caller is "issue" or
            // when the subscription flag is set.
            if (fromActivity != null && fromActivity.equalsIgnoreCase("issue") || hasToShowSubscription) {
                fromIssueFlow = true;
            }
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        goldFrameLayout = (RelativeLayout) findViewById(R.id.gold_frame_layout);
        goldContentLayout = (LinearLayout) findViewById(R.id.gold_content_layout);
        goldAnimateLayout = (FrameLayout) findViewById(R.id.gold_animate_layout);
        orLayout = (LinearLayout) findViewById(R.id.or_layout);
        limitedOfferLayout = (LinearLayout) findViewById(R.id.limited_offer_layout);
        limitedOfferText = (TextView) findViewById(R.id.limited_offer);

        goldAnimateLayout.setVisibility(View.VISIBLE);

        personalAccessLayout = (RelativeLayout) findViewById(R.id.personal_access_relative_layout);
        familyAccessLayout = (RelativeLayout) findViewById(R.id.family_access_relative_layout);
        familySavePrice = (TextView) findViewById(R.id.txt_family_access_save_price);

        userManager = new database.MagazineDatabase(this);

        if (!userManager.getDatabase().isOpen()) {
            userManager.openDatabase();
        }

        initViews();

        HashMap<String, Object> params = new HashMap<>();
        params.put("OS", "Android");
        params.put("Page", pageName);
        AppUtils.trackPageView(this, params);
    }

    /**
     * Releases both billing clients when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBillingHelper();
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    /**
     * Final step after a successful sync. It asks the home screen to refresh, clears the verify
     * and order guards, and returns result 65 with the edition name, or the fixed Gold label for
     * Gold purchases. The class set on the result intent follows fromActivity. A guest purchase
     * opens the login screen before the activity finishes; nothing happens if it is already
     * finishing.
     */
    @Override
    public void onSyncCompleted() {

        UserPrefs.getInstance(this).putBoolean("home_fragment_refresh", true);

        if (!isFinishing()) {

            isVerifying = false;
            purchaseInProgress = false;

            if (isGoldPurchase) {
                editionName = "Zinebox GOLD";
            }

            if (fromActivity.equalsIgnoreCase("issue")) {
                setResult(65, new Intent(this, IssueActivityNew.class).putExtra("edition_name", editionName));
            } else if (fromActivity.equalsIgnoreCase("pdf")) {
                setResult(65, new Intent(this, PDFActivity.class).putExtra("edition_name", editionName));
            } else {
                setResult(65, new Intent().putExtra("edition_name", editionName));
            }

            if (hasGuestPurchase()) {
                openLoginScreen();
            }

            finish();
        }
    }

    /**
     * The subscription sync has finished: show progress and run the history sync.
     */
    @Override
    public void onSubSyncCompleted(boolean isGoldPurchase) {

        showProgress(getResources().getString(R.string.verfying_your_purchase));

        syncPurchaseHistory();
    }


    /**
     * Price callbacks from the price list are accepted and nothing is done with them on this
     * screen.
     */
    @Override
    public void onPriceLoaded(int type, String price, String duration, String currency) {

    }

    @Override
    public void onPriceError(int type, String price, String duration, String currency) {

    }

    @Override
    public void onPriceUpdated(int type, String price, String duration, String currency) {

    }

    @Override
    public void onPriceRefreshed(int type, String price, String duration, String currency) {

    }

    @Override
    public void onPriceLoadFailed(int type, String price, String duration, String currency) {

    }
}
