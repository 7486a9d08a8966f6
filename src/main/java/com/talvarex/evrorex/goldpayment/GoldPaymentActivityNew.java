package com.talvarex.evrorex.goldpayment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.PurchaseCallback;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.evrorex.client.MagazineApiClient;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.AppsFlyerTracker;
import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew;
import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.SubscriptionPlanFragment2;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.ApplyCouponRequest;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.ApplyCouponTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.task.PriceIdentifierResolver;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.ComposeStateHolder;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.AddButton;
import com.talvarex.evrorex.views.OfferTextView;
import com.talvarex.evrorex.views.StrikeThroughSpan;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import app.tier.UrlConfig;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.goldpayment.PaymentProgressDialog;

import java.util.Objects;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;

/**
 * Every billing, order, sync, guest-login, dialog and plan-fragment callback in the implements
 * list lands on this one instance, so they all read and write the same fields, and none of the
 * methods below is synchronized.
 */
public class GoldPaymentActivityNew extends AppCompatActivity implements GuestLoginTask.GuestLoginListener, SyncTask.SyncCompletedListener, View.OnClickListener, SkuDetailsCallback, PurchaseCallback, InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback, SubscriptionPlanFragment2.SubscriptionPlanListener {

    private TextView monthlySavePercentText;
    private TextView yearlySavePercentText;
    private TextView saveYearlyButtonText;
    private TextView saveButtonText;
    private TextView monthlyCouponEffectiveText;
    private TextView yearlyCouponEffectiveText;
    private ConstraintLayout oneMonthButton;
    private ConstraintLayout oneYearButton;
    private ConstraintLayout offerButton;
    private ConstraintLayout sixMonthButton;
    private ConstraintLayout saveMonthlyView;
    private ConstraintLayout saveYearlyView;
    private ConstraintLayout monthCouponApplied;
    private ConstraintLayout sixMonthCouponApplied;
    private ConstraintLayout yearCouponApplied;
    private ConstraintLayout goldLayout;
    private ConstraintLayout planMainLayout;
    private OfferTextView offerTextView;
    private TextView cancelAnytimeOfferText;
    private ImageView closeButton;
    private ImageView closeMainButton;
    private FrameLayout goldFrameLayout;
    private FrameLayout animateLayout;
    private LinearLayout infoLayout;
    private LinearLayout oneMonthOrLayout;
    private LinearLayout noInternetLayout;
    private AddButton familySharingButton;
    private TextView yearlySaveText;
    private TextView yearlyPriceText;
    private TextView monthlyPriceText;
    private TextView cancelAnytimeText;
    private TextView billingInfoText;
    private TextView freeTrialDesc;
    private TextView yearFreeTrialDesc;
    private TextView sixMonthPriceText;
    private TextView yearlySaveLabel;
    private ComposeView couponCompose;
    private ComposeView explorePlanCompose;

    /**
     * Current user, reloaded from the database or AppUtils in several callbacks. isLoggedIn,
     * hasGuestPurchasePending and the order builders read it, and several of them dereference it
     * without a null check, so it must be loaded before they run.
     */
    private UserDetails userDetails;
    private String currencyCode;
    private MagazineDatabase database;
    private MagazineApiClient apiClient;
    /**
     * Value of the "af_sub1" preference, read in bindViews. When it is non-empty, the
     * PLAN_TYPE_THIRD price layout prices the monthly plan from GOLD_ONE_MONTH_REFERRAL instead of
     * the configured monthly SKU.
     */
    private String afSub1 = "";
    /**
     * Boxed flag recomputed from afSub1 at the start of each PLAN_TYPE_THIRD redraw; it is unboxed
     * in the same method right after, so it is assigned before every read.
     */
    private Boolean hasAfSub1;
    /**
     * SKU reported as "sku" in payment events and used as the fallback by the six-month and yearly
     * buttons when their own SKU is empty. updatePriceViews, the campaign expiry receiver and the
     * plan and issue callbacks overwrite it.
     */
    private String currentIdentifier = "";
    /**
     * Monthly SKU chosen by updatePriceViews: the campaign or coupon SKU in goldOneMonthSku when
     * set, otherwise the default, international or referral product id.
     */
    private String oneMonthIdentifier = "";
    private String flurryEventName;
    /**
     * Gold plan length code, sent as the order duration and used for event names. The buttons and
     * the plan-card callback set "2" for monthly, "5" for six months and "6" for yearly; the
     * three-month offer button also sets "6". It starts at "2".
     */
    private String goldDuration = "2";
    int yearlyPrice;
    /**
     * Last SKU chosen for purchase; startPurchase sends it as the order SKU and queries its
     * product details.
     */
    private String selectedSku;
    private boolean goldPurchased;
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * Magazine purchase length code: "0" for a single issue, and "2", "4", "5" and "6" for the
     * one-month, three-month, six-month and one-year labels mapped in onPlanSelected.
     * startPurchase sets "-1" for Gold orders, which the event builders only read on their
     * non-gold branch.
     */
    private String subscriptionDuration = "0";
    private String magazineId = "";
    private String magazineName = "";
    private String editionId;
    private String fromActivity = "";
    /**
     * Becomes true when the launch extras say "from_activity" is "issue" or
     * has_to_show_subscription is set, and is handed to SubscriptionPlanFragment2.
     */
    private boolean showSubscription = false;
    private boolean hasToShowSubscription = false;
    /**
     * The dialog opened by showProgressDialog. closeFragmentProgress dismisses only this instance,
     * so a dialog from showErrorDialog under the same "progress" tag stays on screen.
     */
    private PaymentProgressDialog progressFragment;
    private boolean sendMagCleverTap = false;
    private String goldOneMonthSku;
    private String goldOneYearSku;
    private String goldSixMonthSku;
    private String liteOneMonthSku;
    private String liteOneYearSku;
    private boolean extraFlag = false;
    /**
     * Set by refreshSkuList and cleared by onSkuDetailsLoaded. While it is true, the next
     * second-argument map fills skuDetailsMap and triggers a price redraw; otherwise that map
     * replaces productDetailsMap.
     */
    private boolean skuRefreshPending = false;
    /**
     * Product details from the full refreshSkuList query, keyed by product id. The price texts,
     * the offer layout and the computeGoldDiscount calls read from here.
     */
    private Map<String, ProductDetails> skuDetailsMap = new HashMap<>();
    /**
     * While true, onBackPressed refuses to close the page; onActivityResult and onSyncCompleted
     * clear it.
     */
    private boolean verifyingPurchase = false;
    /**
     * Guard against placing a second order. It is set when an order request is sent and cleared on
     * the success, failure and verification paths; while it is true, startPurchase, onPlanSelected
     * and onSingleIssueSelected send no new order.
     */
    private boolean purchaseInProgress = false;
    /**
     * Request and response of the last order the server accepted, stored by onPlaceOrderSuccess.
     * retryPayment replays them, and the failure paths fall back to the response's order id as the
     * transaction id.
     */
    private InitPlaceOrderRequest placeOrderRequest;
    private InitPlaceOrderResponseNew placeOrderResponse;
    /**
     * Decides whether showPurchaseError passes the BillingResult to the error dialog for
     * non-cancel codes. It starts true and onPurchasesReceived sets it false after each failure,
     * so later failures pass it only when the code-7 consume check sets it again.
     */
    private boolean showBillingError = true;
    private BillingLifecycle billingLifecycle;
    /**
     * Product details used to launch the billing flow and to read purchase amounts. The first map
     * of each onSkuDetailsLoaded call replaces it, and so does the second map when no full refresh
     * is pending.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    private String issueId;
    private String editionName;
    /**
     * Local store of purchase records: an order is inserted when Play returns it and deleted once
     * the server confirms it.
     */
    private HawkUtil hawkUtil;
    /**
     * Version name and code read in onCreate and copied into the device block of every order
     * request and failure report.
     */
    private String appVersionName = "";
    private int appVersionCode = 0;
    /**
     * Selects which half of updatePriceViews runs. PLAN_TYPE_THIRD fills the classic month, year
     * and six-month texts; any other value also builds the Compose plan cards. It is also the
     * default AppsFlyer plan type for Gold purchases.
     */
    private int pageType = SubscriptionPaymentIndiaActivityNew.PLAN_TYPE_THIRD;
    private String pageName = "Gold Payment Page";
    /**
     * Magazine rows loaded when billing becomes ready in magazine mode; the first row supplies
     * magazineName and the gold flag.
     */
    ArrayList<GetMagazineData> magazineResponse = null;
    /**
     * Gold flag sent to the login screen; onBillingReady changes it to "0" only when the
     * magazine's mag_gold is "0".
     */
    private String isGold = "1";
    /**
     * Value of the "identifier" preference. When non-empty it becomes the yearly SKU in the
     * PLAN_TYPE_THIRD layout and is added to every full SKU query.
     */
    private String savedIdentifier = "";
    /**
     * True for Gold orders (set by startPurchase and the six-month button) and false for magazine
     * orders; the event builders and onPurchaseVerified choose their names from it.
     */
    private boolean isGoldPurchase = false;
    /**
     * Starts true and is cleared by updatePriceViews once the monthly product shows no free-trial
     * text. Nothing in this class sets it back, and onPurchaseComplete uses it to pick
     * PLAN_TYPE_SIXTH for monthly Gold.
     */
    private boolean hasFreeTrial = true;
    /**
     * One-shot request read at the end of onSkuDetailsLoaded to redraw prices after the next
     * details load.
     */
    private boolean refreshPricesOnLoad = false;
    /**
     * Result of CampaignSkuUtils.isCampaignActive, refreshed in onCreate and when the campaign
     * expires. It decides whether coupon bookkeeping uses the "campaign..." or the "config..."
     * preference keys, and it gates the campaign price formats.
     */
    boolean campaignActive = false;
    private boolean couponApplied = false;
    /**
     * Plan length the applied coupon targets, parsed from the coupon response; -1 means no coupon.
     * The Gold paths test 2, 5 and 6, and the Lite cards test 0 and 1.
     */
    private int couponDuration = -1;
    /**
     * Copied into couponState's enabled flag by updateCouponViews.
     */
    private boolean couponError = false;
    /**
     * Coupon text last applied or removed; used as feature_type in remove events and passed to the
     * purchase trackers.
     */
    private String couponCode = "";
    /**
     * Trial duration from the last coupon response, as text, passed to the purchase trackers.
     */
    private String trialDuration = "";
    private String sixMonthPriceLabel = "";
    private String monthPriceLabel = "";
    private String yearPriceLabel = "";
    /**
     * Formats with no fraction digits, so a discount of 24.6 formats as "25"; used for the coupon
     * "Save N%" labels.
     */
    DecimalFormat wholeNumberFormat = new DecimalFormat("#");
    private BroadcastReceiver campaignStartReceiver;
    /**
     * Compose state shared by the coupon field and the plan cards: text holds the coupon message,
     * visible follows couponApplied and enabled follows couponError. bindViews creates it.
     */
    private ComposeStateHolder couponState;
    /**
     * Nudge prices filled by PlanPriceManager's callback and read through
     * CampaignSkuUtils.getNudgeValue with keys such as "YEAR", "MONTH" and "SIX_MONTH". A
     * non-empty map switches the price texts to the campaign format; it is cleared on campaign
     * expiry and on coupon failures outside a campaign.
     */
    HashMap campaignPrices = new HashMap<>();
    /**
     * Preference wrapper set at the start of onCreate; other code still calls
     * UserPrefs.getInstance directly.
     */
    private UserPrefs prefs;
    private String selectedPlanName = "";
    /**
     * Set when a plan card's first argument contains "Lite" and not reset, so later success events
     * in the same activity also use the Lite plan name.
     */
    private boolean isLitePlan = false;

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives fetcher results. A non-null first map replaces productDetailsMap. When it is null,
     * the second map goes to skuDetailsMap if a refreshSkuList query is pending, which also closes
     * progress and redraws the Gold page; otherwise it replaces productDetailsMap.
     */
    @Override
    public void onSkuDetailsLoaded(Map detailsMap, Map fallbackMap) {
        if (detailsMap != null) {
            productDetailsMap = detailsMap;
        } else if (fallbackMap != null) {
            if (skuRefreshPending) {
                skuDetailsMap = fallbackMap;
                skuRefreshPending = false;
                // View work is wrapped in runOnUiThread so it runs on the main thread whichever
                // thread delivers this callback.
                runOnUiThread(() -> {
                    closeFragmentProgress();
                    // Only the Gold page redraws here; in magazine mode this step just closes the
                    // progress state.
                    if (magazineId.isEmpty()) {
                        // Offer users see the three-month offer layout instead of the regular
                        // prices, and the return skips updatePriceViews.
                        if (UserPrefs.getInstance(GoldPaymentActivityNew.this).getBoolean("gold_offer_user", false)) {
                            showGoldOfferLayout();
                            return;
                        }
                        updatePriceViews();
                    }
                });
            } else {
                productDetailsMap = fallbackMap;
            }
        }
        // Runs after either branch, so a requested price redraw happens on whichever details load
        // comes next.
        if (refreshPricesOnLoad) {
            updatePriceViews();
            refreshPricesOnLoad = false;
        }
    }

    /**
     * Span for one policy link in the terms text; a tap opens WebPageActivity with a URL from
     * UrlConfig.
     */
    private class PolicyLinkSpan extends ClickableSpan {
        String linkTitle;

        PolicyLinkSpan(String linkTitle) {
            this.linkTitle = linkTitle;
        }

        @Override
        public void onClick(View widget) {
            // Matching is on the literal text "Privacy Policy", ignoring case; every other title
            // opens the terms-of-use URL.
            if (linkTitle.equalsIgnoreCase("Privacy Policy")) {
                String url = UrlConfig.INSTANCE.getPrivacyPolicyUrl();
                startActivity(new Intent(GoldPaymentActivityNew.this, WebPageActivity.class).putExtra("url", url));
            } else {
                String url = UrlConfig.INSTANCE.getTermsOfUseUrl();
                startActivity(new Intent(GoldPaymentActivityNew.this, WebPageActivity.class).putExtra("url", url));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Underlined and drawn in the accent color; appendPolicyLink also adds a
            // ForegroundColorSpan over the same range.
            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.magazineAscentColor));
        }
    }

    /**
     * Switches the Gold page to the three-month offer. The month and year buttons and their texts
     * are hidden, the offer button shown, family sharing marked included, and the offer price
     * filled when skuDetailsMap holds the offer product.
     */
    private void showGoldOfferLayout() {
        oneMonthButton.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        oneMonthOrLayout.setVisibility(View.GONE);
        oneYearButton.setVisibility(View.INVISIBLE);
        yearlySaveText.setVisibility(View.INVISIBLE);
        cancelAnytimeText.setVisibility(View.INVISIBLE);
        offerButton.setVisibility(View.VISIBLE);
        cancelAnytimeOfferText.setVisibility(View.VISIBLE);
        familySharingButton.setAdded(true);
        familySharingButton.setEnabled(true);
        ((TextView) familySharingButton.getView().findViewById(R.id.text)).setText(getResources().getString(R.string.included));

        // Only the offer key is checked; when it is missing, the offer view keeps whatever text it
        // already had.
        if (skuDetailsMap != null && !skuDetailsMap.isEmpty() && skuDetailsMap.containsKey(ProductIds.GOLD_THREE_MONTH_OFFER)) {
            ProductDetails offerDetails = skuDetailsMap.get(ProductIds.GOLD_THREE_MONTH_OFFER);
            ProductDetails monthDetails = skuDetailsMap.get(ProductIds.GOLD_ONE_MONTH);
            // Each price comes from the first pricing phase of the first subscription offer.
            String priceTag = offerDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

            // Struck-out comparison price is three monthly payments. With a monthly price of
            // 4,990,000 micros, 4.99 × 3 = 14.97, which the "#" format below shows as "15".
            float amount = monthDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000F * 3F;
            NumberFormat df = new DecimalFormat("#");
            // The comparison price takes its symbol from the offer's currency code, so both
            // products are shown in that currency.
            offerTextView.setOfferText(getResources().getString(R.string.three_month_sub), getCurrencySymbol(offerDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()) + df.format(amount), priceTag);
        }
        // Reveals the Gold layout and drops the loading overlay, because this path does not go
        // through updatePriceViews, which does the same at its end.
        goldLayout.setVisibility(ConstraintLayout.VISIBLE);
        animateLayout.setVisibility(ConstraintLayout.GONE);
    }

    /**
     * Asks the fetcher for one in-app product with this activity as SkuDetailsCallback, so the
     * result comes to onSkuDetailsLoaded and lands in productDetailsMap unless a full refresh is
     * still pending.
     */
    private void queryInAppProduct(String identifier) {
        new ArrayList<>().add(identifier);
        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        fetcher.querySingleSkuDetails(billingLifecycle.getClient(), identifier, this);
    }

    /**
     * Starts a server sync for the user loaded from the database, with its id, unique id and
     * token, then the Gold sync. It passes this activity, which implements
     * SyncTask.SyncCompletedListener, and uses apiClient, so initDataStore's background task must
     * have created it.
     */
    private void refreshUserSession() {
        userDetails = database.getUserDetails();
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, apiClient, database, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startGoldSync();
    }

    /**
     * Server verdict on a purchase. Progress and purchaseInProgress are cleared first. Only a true
     * "status" for a Purchase deletes the stored order and shows the success dialog, so a false
     * status leaves the order in hawkUtil and shows nothing.
     */
    @Override
    public void onPurchaseVerified(Object purchase, JsonObject responseBody) {
        closeFragmentProgress();
        purchaseInProgress = false;
        if (responseBody.get("status").getAsBoolean() && purchase instanceof Purchase) {
            hawkUtil.deleteOrder(((Purchase) purchase).getOrderId());
            String planName = isLitePlan ? "Evrorex Gold Lite" : "Evrorex Gold";
            String event;
            // Gold titles come from goldDuration: "6" gives "1 Year Evrorex Gold", "2" gives "1
            // Month Evrorex Gold", and any other code, such as "5", gives "6 Months Evrorex Gold",
            // each with "Lite" in the name when isLitePlan is set.
            if (isGoldPurchase) {
                goldPurchased = true;
                editionName = "";
                event = goldDuration.equals("6") ? ("1 Year " + planName) :
                        goldDuration.equals("2") ? ("1 Month " + planName) :
                                ("6 Months " + planName);
            } else {
                event = magazineName;
            }

            // A non-empty uid other than "0" sets "guest_purchase" to "1".
            String uId = UserPrefs.getInstance(this).getStringWithDefault("uid", "");
            if (uId != null) {
                if (!uId.isEmpty()) {
                    if (!uId.equals("0")) {
                        UserPrefs.getInstance(this).putString("guest_purchase", "1");
                    }
                }
            }
            PurchaseDialogFragment mPurchaseDialogFragment = new PurchaseDialogFragment(event, editionName, true, this);
            mPurchaseDialogFragment.show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    /**
     * The order could not be started: progress and the in-progress flag are cleared, the user
     * reloaded, and a failure dialog shown.
     */
    @Override
    public void onPurchaseInitFailed() {
        closeFragmentProgress();
        userDetails = AppUtils.getUserDetails(GoldPaymentActivityNew.this);
        purchaseInProgress = false;
        PurchaseDialogFragment mPurchaseDialogFragment = new PurchaseDialogFragment(false, this);
        mPurchaseDialogFragment.show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * For a purchase whose getPurchaseState() is 1, an acknowledgement-pending dialog still on screen is replaced
     * by a fresh one for this purchase. Nothing is shown if none is visible.
     */
    @Override
    public void onPurchaseAcknowledged(Object purchase) {
        closeFragmentProgress();
        if (purchase instanceof Purchase) {
            // State 1 is the purchased state in Play Billing; for any other state
            // purchaseInProgress and the dialogs are left as they are.
            if (((Purchase) purchase).getPurchaseState() == 1) {
                purchaseInProgress = false;

                PurchaseDialogFragment mPurchaseDialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (mPurchaseDialogFragment != null) {
                    if (mPurchaseDialogFragment.getDialog() != null) {
                        if (mPurchaseDialogFragment.getDialog().isShowing()) {
                            PurchaseDialogFragment mPurchaseDialFragment = new PurchaseDialogFragment(false, GoldPaymentActivityNew.this, true, (Purchase) purchase);
                            mPurchaseDialFragment.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a purchase returned by billing. The order goes into hawkUtil before any network
     * call, with status 1 when getPurchaseState() is 1 and 2 otherwise. It stays there until onPurchaseVerified
     * deletes it on a true server status. Any exception clears purchaseInProgress and is only
     * logged.
     */
    @Override
    public void onPurchaseComplete(Purchase purchase) {
        try {
            String dcrNew;
            ArrayList<Forex> forexList;
            // USD conversion rate: the dcr of the first forex row for the user's country, or ""
            // when there is no user, country or row, which later leaves out the USDPricing field.
            if (userDetails != null && userDetails.getCountry_Code() != null
                    && (forexList = database.getForexRates(userDetails.getCountry_Code())) != null
                    && forexList.size() > 0) {
                dcrNew = forexList.get(0).getDcr();
            } else {
                dcrNew = "";
            }

            if (purchase != null) {
                hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
                // The verifying progress is posted to the main thread.
                runOnUiThread(() -> showProgress(getResources().getString(R.string.verfying_your_purchase)));

                // Only a guest flow, where onGuestLoginSuccess stored "guest_user_unique_id",
                // records the order id; hasGuestPurchasePending later needs both keys to send the
                // user to login after the sync.
                if (!UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                    UserPrefs.getInstance(this).putString("guest_purchase_order_id", purchase.getOrderId());
                }
                // The server sync runs only when online. Offline, a purchase whose getPurchaseState() is 1 shows
                // the acknowledgement-pending dialog instead, unless acknowledgement is skipped.
                if (AppUtils.isNetworkAvailable(this)) {
                    String auth_token = UserPrefs.getInstance(this).getUserTokenFrom(GoldPaymentActivityNew.this);
                    String login_partner_id = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");

                    PurchaseSyncTask sync_task = new PurchaseSyncTask(GoldPaymentActivityNew.this, purchase, auth_token, UtilsKt.getCampaignId(), login_partner_id);
                    sync_task.execute();
                }

                if (purchase.getPurchaseState() == 1) {
                    purchaseInProgress = false;

                    // A "Purchase Processing" dialog still on screen is dismissed because the
                    // purchase is no longer pending.
                    PurchaseDialogFragment mPurchaseDialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (mPurchaseDialogFragment != null) {
                        if (mPurchaseDialogFragment.getDialog() != null) {
                            if (mPurchaseDialogFragment.getDialog().isShowing()) {
                                mPurchaseDialogFragment.dismiss();
                            }
                        }
                    }

                    if (!AppUtils.isNetworkAvailable(this) && !AppUtils.isAcknowledgementSkipped(this)) {
                        PurchaseDialogFragment mPurchaseDialFragment = new PurchaseDialogFragment(false, GoldPaymentActivityNew.this, true, purchase);
                        mPurchaseDialFragment.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    // Pending purchase: progress is closed and a fresh "Purchase Processing"
                    // dialog is shown for this single purchase after any visible one with that tag
                    // is dismissed.
                    purchaseInProgress = false;
                    closeFragmentProgress();
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);

                    PurchaseDialogFragment mPurchaseDialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (mPurchaseDialogFragment != null) {
                        if (mPurchaseDialogFragment.getDialog() != null) {
                            if (mPurchaseDialogFragment.getDialog().isShowing()) {
                                mPurchaseDialogFragment.dismiss();
                            }
                        }
                    }

                    PurchaseDialogFragment mProcessingFragment = new PurchaseDialogFragment(null, purchases, false, this);
                    mProcessingFragment.show(getSupportFragmentManager(), "Purchase Processing");
                }

                HashMap<String, Object> actionProps = new HashMap<>();
                // Tracked as success only when getPurchaseState() is 1; otherwise it is a failure noted as
                // "Payment Pending".
                if (purchase.getPurchaseState() == 1) {
                    actionProps.put("Action", "success");
                } else {
                    actionProps.put("Action", "failure");
                    actionProps.put("notes", "Payment Pending");
                }
                actionProps.put("Page", "Subscription Page");
                actionProps.put("OS", "Android");
                actionProps.put("Payment mode", "Google");
                if (isGoldPurchase) {
                    actionProps.put("Purchase Type", goldDuration.equals("6") ? ("Gold - " + getResources().getString(R.string.one_year_event)) : ("Gold - " + getResources().getString(R.string.one_month_event)));
                } else {
                    if (subscriptionDuration.equals("0")) {
                        actionProps.put("Purchase Type", "Magazine - Single Issue");
                        actionProps.put("issueid", issueId);
                    } else {
                        actionProps.put("Purchase Type", "Magazine Subscription - " + (subscriptionDuration.equals("6") ? getResources().getString(R.string.one_year_event) :
                                subscriptionDuration.equals("5") ? getResources().getString(R.string.six_months_event) :
                                        subscriptionDuration.equals("4") ? getResources().getString(R.string.three_months_event) :
                                                getResources().getString(R.string.one_month_event)));
                    }
                    actionProps.put("mid", magazineId);
                }
                // Amounts come from the first product in the purchase: subscriptions use the first
                // phase of the first offer, in-app products the one-time offer. Dividing by
                // 1000000L is integer division, so 4,990,000 micros gives 4, and with a dcr of
                // "0.012" USDPricing becomes 4 × 0.012 = 0.048.
                if (productDetailsMap != null && !productDetailsMap.isEmpty() && !purchase.getProducts().isEmpty() && productDetailsMap.containsKey(purchase.getProducts().get(0))
                        && productDetailsMap.get(purchase.getProducts().get(0)).getProductType().equals("subs")) {
                    actionProps.put("Amount", productDetailsMap.get(purchase.getProducts().get(0)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000L);

                    if (!dcrNew.isEmpty()) {
                        double new_amount = productDetailsMap.get(purchase.getProducts().get(0)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000L * Double.parseDouble(dcrNew);
                        actionProps.put("USDPricing", new_amount);
                    }
                } else if (productDetailsMap != null && !productDetailsMap.isEmpty() && purchase.getProducts().size() > 0 && productDetailsMap.containsKey(purchase.getProducts().get(0)) && productDetailsMap.get(purchase.getProducts().get(0)).getProductType().equals("inapp")) {
                    actionProps.put("Amount", productDetailsMap.get(purchase.getProducts().get(0)).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L);

                    if (!dcrNew.isEmpty()) {
                        double new_amount = productDetailsMap.get(purchase.getProducts().get(0)).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L * Double.parseDouble(dcrNew);
                        actionProps.put("USDPricing", new_amount);
                    }
                }
                // The Play order id is used when non-empty; otherwise the server order id from
                // placeOrderResponse.
                actionProps.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : placeOrderResponse.getOrderId());
                actionProps.put("sku", currentIdentifier);
                // Currency is the one stored under "sku_currency", or "NA" when none is stored.
                actionProps.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                if (isLoggedIn()) {
                    actionProps.put("uid", userDetails.getUserID());
                } else {
                    actionProps.put("uid", "Guest");
                }

                AppUtils.trackPayment(this, actionProps);
                AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker(this);

                // For the yearly intro and standard yearly SKUs, the AppsFlyer page type is
                // PLAN_TYPE_FOURTH. Other yearly SKUs use PLAN_TYPE_FIFTH for
                // gold-offer users and pageType otherwise. Monthly purchases use
                // PLAN_TYPE_SIXTH while hasFreeTrial holds. Every other duration,
                // six-month Gold included, goes through logMagazinePurchase.
                if (isGoldPurchase && goldDuration.equals("6")) {
                    if (currentIdentifier.equals(ProductIds.GOLD_ONE_YEAR_INTRO) || currentIdentifier.equals(ProductIds.GOLD_ONE_YEAR)) {
                        appsFlyerTracker.logYearlyPurchase(String.valueOf(actionProps.containsKey("Amount") ? actionProps.get("Amount") : "NA"), (String) actionProps.get("Purchase Type"), (String) actionProps.get("Payment mode"),
                                (String) actionProps.get("uid"), (String) actionProps.get("currency"), SubscriptionPaymentIndiaActivityNew.PLAN_TYPE_FOURTH, actionProps.containsKey("USDPricing") ? String.valueOf(actionProps.get("USDPricing")) : "NA", actionProps);
                    } else {
                        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                            appsFlyerTracker.logYearlyPurchase(String.valueOf(actionProps.containsKey("Amount") ? actionProps.get("Amount") : "NA"), (String) actionProps.get("Purchase Type"), (String) actionProps.get("Payment mode"),
                                    (String) actionProps.get("uid"), (String) actionProps.get("currency"), SubscriptionPaymentIndiaActivityNew.PLAN_TYPE_FIFTH, actionProps.containsKey("USDPricing") ? String.valueOf(actionProps.get("USDPricing")) : "NA", actionProps);
                        } else {
                            appsFlyerTracker.logYearlyPurchase(String.valueOf(actionProps.containsKey("Amount") ? actionProps.get("Amount") : "NA"), (String) actionProps.get("Purchase Type"), (String) actionProps.get("Payment mode"),
                                    (String) actionProps.get("uid"), (String) actionProps.get("currency"), pageType, actionProps.containsKey("USDPricing") ? String.valueOf(actionProps.get("USDPricing")) : "NA", actionProps);
                        }
                    }
                } else if (isGoldPurchase && goldDuration.equals("2")) {
                    if (hasFreeTrial) {
                        appsFlyerTracker.logSubscriptionPurchase(String.valueOf(actionProps.containsKey("Amount") ? actionProps.get("Amount") : "NA"), (String) actionProps.get("Purchase Type"), (String) actionProps.get("Payment mode"),
                                (String) actionProps.get("uid"), (String) actionProps.get("currency"), SubscriptionPaymentIndiaActivityNew.PLAN_TYPE_SIXTH, actionProps.containsKey("USDPricing") ? String.valueOf(actionProps.get("USDPricing")) : "NA", actionProps);
                    } else {
                        appsFlyerTracker.logSubscriptionPurchase(String.valueOf(actionProps.containsKey("Amount") ? actionProps.get("Amount") : "NA"), (String) actionProps.get("Purchase Type"), (String) actionProps.get("Payment mode"),
                                (String) actionProps.get("uid"), (String) actionProps.get("currency"), pageType, actionProps.containsKey("USDPricing") ? String.valueOf(actionProps.get("USDPricing")) : "NA", actionProps);
                    }
                } else {
                    appsFlyerTracker.logMagazinePurchase(String.valueOf(actionProps.containsKey("Amount") ? actionProps.get("Amount") : "NA"), (String) actionProps.get("Purchase Type"), (String) actionProps.get("Payment mode"), magazineId, magazineName, subscriptionDuration, (String) actionProps.get("currency"), actionProps.containsKey("USDPricing") ? String.valueOf(actionProps.get("USDPricing")) : "NA", actionProps);
                }
                // Gold-offer users get a second event with Page renamed to "Gold 3 Month Page".
                // The rename also changes what addPlatformInfo below receives.
                if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                    actionProps.remove("Page");
                    actionProps.put("Page", "Gold 3 Month Page");
                    AppUtils.trackGoldPopup(this, actionProps);
                }
                appsFlyerTracker.addPlatformInfo(GoldPaymentActivityNew.this, actionProps);
            }
            // Runs outside the null check, so a null purchase is also passed to the payment
            // tracker.
            new EventTracker().trackPayment(trialDuration, couponCode, purchase, productDetailsMap, placeOrderRequest);

        } catch (Exception e) {
            purchaseInProgress = false;
            ErrorReporter.logException(e);
        }
    }

    public boolean hasGuestPurchasePending() {
        String guestPurchase = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String guestUniqueId = UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "");
        return !guestPurchase.isEmpty() && !userDetails.getUuID().isEmpty() && !guestUniqueId.isEmpty();
    }

    @Override
    public void onGuestLoginSuccess(UserDetails details, Bundle bundle) {
        if (!isFinishing()) {
            closeFragmentProgress();
            this.userDetails = details;
            HashMap<String, Object> actionProps = new HashMap<>();
            actionProps.put("OS", "Android");
            actionProps.put("Action", "Success");
            actionProps.put("Type", "Guest");
            AppUtils.trackLogin(this, actionProps, details.getUserID(), "");
            new AppsFlyerTracker(this).logLogin(actionProps);
            UserPrefs.getInstance(this).putString("guest_user_unique_id", details.getUuID());
            String sku = bundle.getString("identifier");
            int paymentType = bundle.getInt("paymentType");
            startPurchase(sku, paymentType);
        }
    }

    @Override
    public void onPurchasesReceived(BillingResult result, List purchases) {
        closeFragmentProgress();
        this.userDetails = AppUtils.getUserDetails(this);
        UserPrefs.getInstance(this).putString("guest_purchase_order_id", "");
        UserPrefs.getInstance(this).putString("guest_user_unique_id", "");
        if (result.getResponseCode() == 7) {
            billingLifecycle.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult consumeResult, boolean purchaseConsumed) {
                    if (!purchaseConsumed) {
                        // The dialog gets the BillingResult only when the purchase query itself
                        // answered with code 0.
                        showBillingError = consumeResult.getResponseCode() == 0;
                        showPurchaseError(result, purchases);
                    }
                }
            });
        } else {
            showPurchaseError(result, purchases);
        }
        // Runs right after the calls above, so later non-cancel failures pass the BillingResult
        // only when the code-7 consume check sets the flag again.
        showBillingError = false;
        purchaseInProgress = false;
        // With a server order open, the failure is sent back: a HandleTransaction carries the
        // order id, the Play code and debug message and the device block, and PurchaseSyncTask
        // sends it. The user is read fresh from the database, so a user row must exist.
        if (placeOrderResponse != null) {
            UserDetails userData = database.getUserDetails();
            String deviceID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(placeOrderResponse.getOrderId());
            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(result.getResponseCode()));
            error.setMessage(result.getDebugMessage());
            handleTransaction.setError(error);
            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceID);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userData.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);
            Log.e("handleTransaction", handleTransaction.toString());

            String auth_token = UserPrefs.getInstance(GoldPaymentActivityNew.this).getUserTokenFrom(GoldPaymentActivityNew.this);
            String login_partner_id = UserPrefs.getInstance(GoldPaymentActivityNew.this).getStringWithDefault("login_partner_id", "");

            PurchaseSyncTask sync_task = new PurchaseSyncTask(GoldPaymentActivityNew.this, handleTransaction, auth_token, login_partner_id);
            sync_task.execute();
        }

        // The payment tracker records the failure with a null purchase.
        new EventTracker().trackPayment(trialDuration, couponCode, null, productDetailsMap, placeOrderRequest);
    }

    /**
     * Tracks the billing failure and shows the error dialog. Code 1, user cancellation in Play
     * Billing, counts as "cancelled" and every other code as "failure". The nudge event goes out
     * for every code, the payment and AppsFlyer events only for non-cancel codes, and offer users
     * also get the gold popup event with the renamed page.
     */
    public void showPurchaseError(BillingResult result, List purchases) {
        // The result reaches the dialog when showBillingError is true or the user cancelled;
        // otherwise the dialog receives null for it.
        boolean hasTobeShown = (showBillingError || (result.getResponseCode() == 1));
        Map<String, Object> actionProps = buildNudgeProperties(result.getResponseCode());
        UtilsKt.trackUserEvent(GoldPaymentActivityNew.this,
                "engagement",
                userDetails,
                null,
                prefs.getEventSection(),
                actionProps,
                true);
        HashMap<String, Object> actionProps1 = new HashMap<>();
        actionProps1.put("Action", (result.getResponseCode() == 1 ? "cancelled" : "failure"));
        actionProps1.put("Page", "Subscription Page");
        actionProps1.put("Payment mode", "Google");
        if (isGoldPurchase) {
            actionProps1.put("Purchase Type", goldDuration.equals("6") ? ("Gold - " + getResources().getString(R.string.one_year_event)) : ("Gold - " + getResources().getString(R.string.one_month_event)));
        } else {
            if (subscriptionDuration.equals("0")) {
                actionProps1.put("Purchase Type", "Magazine - Single Issue");
                actionProps1.put("issueid", issueId);
            } else {
                actionProps1.put("Purchase Type", "Magazine Subscription - " + (subscriptionDuration.equals("6") ? getResources().getString(R.string.one_year_event) :
                        subscriptionDuration.equals("5") ? getResources().getString(R.string.six_months_event) :
                                subscriptionDuration.equals("4") ? getResources().getString(R.string.three_months_event) :
                                        getResources().getString(R.string.one_month_event)));
            }
            actionProps1.put("mid", magazineId);
        }
        // With purchases, the transaction id is the first purchase's order id, or the server order
        // id when that is empty; without purchases placeOrderResponse must be non-null.
        if (purchases != null && !purchases.isEmpty()) {
            Purchase firstPurchase = (Purchase) purchases.get(0);
            if (productDetailsMap != null && !productDetailsMap.isEmpty()) {
                if (!firstPurchase.getProducts().isEmpty() && productDetailsMap.containsKey(firstPurchase.getSkus().get(0))) {
                    actionProps1.put("Amount", productDetailsMap.get(firstPurchase.getProducts().get(0)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000L);
                }
            }
            actionProps1.put("Transaction ID", !firstPurchase.getOrderId().isEmpty() ? firstPurchase.getOrderId() : placeOrderResponse.getOrderId());
        } else {
            actionProps1.put("Transaction ID", placeOrderResponse.getOrderId());
        }
        actionProps1.put("sku", currentIdentifier);
        actionProps1.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
        if (isLoggedIn()) {
            actionProps1.put("uid", userDetails.getUserID());
        } else {
            actionProps1.put("uid", "Guest");
        }
        actionProps1.put("OS", "Android");
        if (result.getResponseCode() != 1) {
            // Notes join code and debug message: code 6 with message "Error" gives "6-Error", and
            // an empty message gives "6-NA".
            actionProps1.put("notes", !result.getDebugMessage().isEmpty() ? result.getResponseCode() + "-" + result.getDebugMessage() : result.getResponseCode() + "-NA");
            AppUtils.trackPayment(this, actionProps1);
            new AppsFlyerTracker(this).addPlatformInfo(GoldPaymentActivityNew.this, actionProps1);
        }

        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
            actionProps1.remove("Page");
            actionProps1.put("Page", "Gold 3 Month Page");
            AppUtils.trackGoldPopup(this, actionProps1);
        }
        // Only one "Purchase Error" dialog is kept: a visible one is dismissed before the new one
        // is shown.
        PurchaseDialogFragment dailogue = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (dailogue != null) {
            if (dailogue.getDialog() != null) {
                if (dailogue.getDialog().isShowing()) {
                    dailogue.dismiss();
                }
            }
        }
        PurchaseDialogFragment mPurchaseDialogFragment = new PurchaseDialogFragment(hasTobeShown ? result : null, purchases, false, this, actionProps1);
        mPurchaseDialogFragment.show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * A missing user, a null or empty id, or an id of "0" counts as not logged in; the order paths
     * use this to choose between a real order and guest login or the login screen.
     */
    private boolean isLoggedIn() {
        return userDetails != null &&
                (userDetails.getUserID() != null &&
                        !userDetails.getUserID().isEmpty() &&
                        !userDetails.getUserID().equalsIgnoreCase("0"));
    }

    /**
     * The billing connection is closed and result code 66 set whatever the success flag says. A
     * pending guest purchase opens the login screen before finishing; otherwise the verifying
     * progress is shown while the activity closes.
     */
    @Override
    public void onIssueSyncCompleted(boolean success) {
        this.releaseBilling();
        if (hasGuestPurchasePending()) {
            setResult(66);
            launchLoginActivity();
            finish();
        } else {
            showProgress(getResources().getString(R.string.verfying_your_purchase));
            setResult(66);
            finish();
        }
    }

    /**
     * Same outcome as onIssueSyncCompleted, for the subscription sync.
     */
    @Override
    public void onSubSyncCompleted(boolean success) {
        this.releaseBilling();
        if (hasGuestPurchasePending()) {
            setResult(66);
            launchLoginActivity();
            finish();
        } else {
            showProgress(getResources().getString(R.string.verfying_your_purchase));
            setResult(66);
            finish();
        }
    }

    /**
     * The home refresh flag is written even when the activity is already finishing; only clearing
     * verifyingPurchase, result code 65 and finish depend on that check.
     */
    @Override
    public void onSyncCompleted() {
        UserPrefs.getInstance(this).putBoolean("home_fragment_refresh", true);
        if (!isFinishing()) {
            verifyingPurchase = false;
            setResult(65);
            finish();
        }
    }

    /**
     * Replays the last accepted order, so the retry launches billing with the same server order id
     * instead of creating a new order; before any order exists nothing happens.
     */
    @Override
    public void retryPayment() {
        if (placeOrderRequest != null && placeOrderResponse != null) {
            showProgress(getResources().getString(R.string.please_wait_loading));
            onPlaceOrderSuccess(placeOrderRequest, placeOrderResponse);
        }
    }

    /**
     * Request code 500 is the login screen opened by launchLoginActivity and only reloads the
     * user. For 121 with result 111, a user who now has Gold access of type "1" closes with 66,
     * otherwise the purchase for currentIdentifier restarts. For 120, result 101 reloads and
     * syncs, 102 reloads the user, and any result clears verifyingPurchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 500 && resultCode == 111) {
            userDetails = database.getUserDetails();
        } else if (requestCode == 121 && resultCode == 111) {
            userDetails = database.getUserDetails();
            boolean hasPurchased = database.hasActiveGoldAccess(userDetails.getUuID(), "1");
            if (hasPurchased) {
                setResult(66);
                finish();
            } else {
                if (currentIdentifier != null && !currentIdentifier.isEmpty()) {
                    startPurchase(currentIdentifier, 1);
                    endAnalyticsSession();
                    trackPurchaseFlow(flurryEventName);
                }
            }
        } else if (requestCode == 120) {
            if (resultCode == 101) {
                showProgress("Verifying Your Purchase... Please Wait");
                reloadUserAndSync();
            } else if (resultCode == 102) {
                userDetails = AppUtils.getUserDetails(this);
            }
            verifyingPurchase = false;
        }
    }

    private void reloadUserAndSync() {
        userDetails = database.getUserDetails();
        refreshUserSession();
    }

    /**
     * While verifyingPurchase is true the back action only shows a toast; otherwise the activity
     * closes and the billing connection is released.
     */
    @Override
    public void onBackPressed() {
        if (!verifyingPurchase) {
            super.onBackPressed();
            releaseBilling();
        } else {
            Toast.makeText(GoldPaymentActivityNew.this, getResources().getString(R.string.verfying_your_purchase), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new EventTracker().init();
        new EventTracker().reset();
        setContentView(R.layout.activity_gold_payment_new);

        // prefs must be set before the campaign receivers, coupon handlers and event code below
        // read it.
        prefs = UserPrefs.getInstance(this);

        // With a campaign response, an "offerExpiry" broadcast reloads the campaign month and year
        // SKUs, saves them to the shared keys and refreshes product details. A second
        // "offerExpiry" receiver is registered further down under the same condition, so each
        // broadcast runs both.
        if (UtilsKt.getCampaignResponse() != null) {
            LocalBroadcastManager.getInstance(GoldPaymentActivityNew.this).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    goldOneYearSku = CampaignSkuUtils.INSTANCE.getOneYearSku(context);
                    currentIdentifier = CampaignSkuUtils.INSTANCE.getOneYearSku(context);

                    goldOneMonthSku = CampaignSkuUtils.INSTANCE.getOneMonthSku(context);
                    oneMonthIdentifier = CampaignSkuUtils.INSTANCE.getOneMonthSku(context);

                    UserPrefs.getInstance(GoldPaymentActivityNew.this).putString("goldonemonth", goldOneMonthSku);
                    UserPrefs.getInstance(GoldPaymentActivityNew.this).putString("goldoneyear", goldOneYearSku);
                    refreshSkuList();
                }
            }, new IntentFilter("offerExpiry"));
        }

        // The database is opened if needed before anything reads users, forex rates or magazines
        // from it.
        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        // apiClient is created on a background task, so it stays null until that task has run.
        initDataStore();

        hawkUtil = HawkUtil.getInstance(this);

        Intent ii = getIntent();

        if (ii.hasExtra("sendMagclevertap")) {
            sendMagCleverTap = true;
        }

        savedIdentifier = UserPrefs.getInstance(this).getStringWithDefault("identifier", "");
        try {
            // If the package cannot be read, the version fields keep "" and 0 and the error is
            // reported.
            PackageInfo pInfo = GoldPaymentActivityNew.this.getPackageManager().getPackageInfo(GoldPaymentActivityNew.this.getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
        }

        goldLayout = findViewById(R.id.goldLayout);
        FrameLayout priceLayout = findViewById(R.id.subscribe_price_list);
        closeButton = findViewById(R.id.button_close);

        closeMainButton = (ImageView) findViewById(R.id.btn_close_main);
        freeTrialDesc = findViewById(R.id.txtFreeTrailDesc);
        yearFreeTrialDesc = findViewById(R.id.txtYrFreeTrailDesc);
        sixMonthPriceText = findViewById(R.id.price_six_month_textView);
        saveYearlyButtonText = findViewById(R.id.txtButtonSaveYearly);
        saveButtonText = findViewById(R.id.txtButtonSave);
        yearlySaveLabel = findViewById(R.id.txtYearlySavePer);
        noInternetLayout = findViewById(R.id.noInternet);
        animateLayout = findViewById(R.id.gold_animate_layout);
        goldFrameLayout = findViewById(R.id.gold_frame_layout);
        sixMonthButton = findViewById(R.id.btnSixMonthPayment);
        billingInfoText = findViewById(R.id.txtCancelAnytime);
        oneYearButton = findViewById(R.id.btnOneYearPayment);

        explorePlanCompose = findViewById(R.id.explore_plan);

        // The classic plan layout is hidden and the Compose explore-plan view shown, so the plan
        // cards built in updatePriceViews are what the user sees.
        planMainLayout = findViewById(R.id.cl_plan_main);
        planMainLayout.setVisibility(View.GONE);
        explorePlanCompose.setVisibility(View.VISIBLE);

        // Restores SKUs saved by a campaign or coupon. The fallback is the current field value,
        // which is still null here, so a missing key leaves the field null.
        goldOneMonthSku = UserPrefs.getInstance(this).getStringWithDefault("goldonemonth", goldOneMonthSku);
        goldOneYearSku = UserPrefs.getInstance(this).getStringWithDefault("goldoneyear", goldOneYearSku);

        if (ii != null) {

            // A non-empty magazineId extra puts the page in magazine mode: Gold layout hidden,
            // price list and the main close button shown. Without it the Gold layout is shown and
            // the price list hidden.
            if (ii.hasExtra("magazineId") && ii.getStringExtra("magazineId") != null && !ii.getStringExtra("magazineId").isEmpty()) {
                magazineId = ii.getStringExtra("magazineId");
                if (magazineId == null || !magazineId.isEmpty()) {
                    goldLayout.setVisibility(ConstraintLayout.GONE);
                    priceLayout.setVisibility(FrameLayout.VISIBLE);
                    closeMainButton.setVisibility(View.VISIBLE);
                }
            } else {
                goldLayout.setVisibility(ConstraintLayout.VISIBLE);
                priceLayout.setVisibility(FrameLayout.GONE);
            }
            if (ii.hasExtra("magazineName")) {
                magazineName = ii.getStringExtra("magazineName");
            }
            if (ii.hasExtra("editionId")) {
                editionId = ii.getStringExtra("editionId");
            }
            if (ii.hasExtra("from_activity")) {
                fromActivity = ii.getStringExtra("from_activity");
            }
            if (ii.hasExtra("has_to_show_subscription")) {
                hasToShowSubscription = ii.getBooleanExtra("has_to_show_subscription", false);
            }
            // A from_activity of "issue", ignoring case, or the explicit extra asks the price-list
            // fragment to show subscriptions.
            if ((fromActivity != null && fromActivity.equalsIgnoreCase("issue")) || hasToShowSubscription) {
                showSubscription = true;
            }
        }

        // Offline, every content layout is hidden and only the no-internet view shown. Billing
        // setup and bindViews are skipped, so the views bound there stay null until a retry
        // succeeds.
        if (!AppUtils.isNetworkAvailable(this)) {
            goldLayout.setVisibility(ConstraintLayout.GONE);
            priceLayout.setVisibility(FrameLayout.GONE);
            animateLayout.setVisibility(FrameLayout.GONE);

            noInternetLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            setupBillingClient();
            bindViews();
        }
        // A tap retries only once the network is back; it shows the loading layout, tracks the
        // retry and runs the same setup as the online path.
        noInternetLayout.setOnClickListener(v -> {
            if (AppUtils.isNetworkAvailable(GoldPaymentActivityNew.this)) {
                noInternetLayout.setVisibility(LinearLayout.GONE);
                animateLayout.setVisibility(FrameLayout.VISIBLE);
                goldLayout.setVisibility(ConstraintLayout.GONE);
                HashMap<String, Object> actionProps = new HashMap<>();
                actionProps.put("interaction_type", "action");
                actionProps.put("action", "No Internet - Retry");
                actionProps.put("ui_type", "fullscreen");
                actionProps.put("feature_type", "plans_page");
                new EventTracker().trackEvent(actionProps);

                setupBillingClient();
                bindViews();
            }
        });

        HashMap<String, Object> actionProps = new HashMap<>();
        actionProps.put("OS", "Android");
        actionProps.put("Page", "Gold Payment Page");

        AppUtils.trackPageView(this, actionProps);

        // Campaign path: PlanPriceManager fills campaignPrices, the SKU monitor starts, and after
        // 1100 ms on the main thread the SKUs are reread from preferences and product details
        // refreshed. This delayed refresh stands in for the one onBillingReady skips when a
        // campaign response exists.
        if (UtilsKt.getCampaignResponse() != null) {
            PlanPriceManager.INSTANCE.startBilling(this, map -> campaignPrices.putAll(map));

            CampaignSkuUtils.INSTANCE.setCampaignValid(true);
            CampaignSkuUtils.INSTANCE.startMonitor(this);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                goldOneMonthSku = prefs.getStringWithDefault("goldonemonth", "");
                goldOneYearSku = prefs.getStringWithDefault("goldoneyear", "");
                goldSixMonthSku = prefs.getStringWithDefault("goldsixmonth", "");
                refreshSkuList();
            }, 1100);

            // A campaign six-month SKU adds the six-month button; the yearly button is restyled
            // and given width 0, which ConstraintLayout treats as match-constraints, and a dp72
            // height.
            if (CampaignSkuUtils.INSTANCE.getSixMonthSku(this) != null && !CampaignSkuUtils.INSTANCE.getSixMonthSku(this).isEmpty()) {
                sixMonthButton.setVisibility(ConstraintLayout.VISIBLE);
                goldSixMonthSku = CampaignSkuUtils.INSTANCE.getSixMonthSku(this);
                oneYearButton.setBackgroundResource(R.drawable.black_box_year_non_india);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) oneYearButton.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = Math.round(getResources().getDimension(R.dimen.dp72));
                oneYearButton.setLayoutParams(layoutParams);
            }

            campaignActive = CampaignSkuUtils.INSTANCE.isCampaignActive(this);

            // Campaign end: the campaign is marked invalid, the six-month button hidden, the
            // yearly button restyled with a start margin, nudge prices cleared and campaignActive
            // rechecked. The new SKUs are saved only if all three are non-null, and product
            // details are refreshed either way.
            LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    CampaignSkuUtils.INSTANCE.setCampaignValid(false);
                    sixMonthButton.setVisibility(ConstraintLayout.GONE);
                    oneYearButton.setBackgroundResource(R.drawable.yellow_box_year_non_india);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) oneYearButton.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = Math.round(getResources().getDimension(R.dimen.dp72));
                    layoutParams.setMarginStart(Math.round(getResources().getDimension(R.dimen.dp10)));
                    oneYearButton.setLayoutParams(layoutParams);
                    campaignPrices.clear();
                    campaignActive = CampaignSkuUtils.INSTANCE.isCampaignActive(GoldPaymentActivityNew.this);
                    final String yearPrice = CampaignSkuUtils.INSTANCE.getOneYearSku(context);
                    final String monthPrice = CampaignSkuUtils.INSTANCE.getOneMonthSku(context);
                    final String sixMonthPrice = CampaignSkuUtils.INSTANCE.getSixMonthSku(context);
                    if (yearPrice != null && monthPrice != null && sixMonthPrice != null) {
                        prefs.putString("goldonemonth", monthPrice);
                        prefs.putString("goldoneyear", yearPrice);
                        prefs.putString("goldsixmonth", sixMonthPrice);
                    } else {
                        Log.w("CampaignDebug", "One or more SKU identifiers are null \u2014 skipping preference update");
                    }
                    refreshSkuList();
                }
            }, new IntentFilter("offerExpiry"));
        }

        // Campaign start broadcasts go to CampaignStartReceiver, kept in a field so onDestroy can
        // unregister it.
        campaignStartReceiver = new CampaignStartReceiver(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(campaignStartReceiver, new IntentFilter("campaignStart"));
    }

    /**
     * A coupon still applied has its SKUs rolled back in the shared preference keys, so the coupon
     * SKUs do not carry over to the next visit.
     */
    @Override
    protected void onDestroy() {
        CampaignSkuUtils.INSTANCE.stopMonitor();

        LocalBroadcastManager.getInstance(GoldPaymentActivityNew.this).unregisterReceiver(campaignStartReceiver);
        if (couponApplied) {
            resetCouponPreferences();
        }
        super.onDestroy();
    }

    /**
     * Clears purchaseInProgress and sends the purchase to the server again through
     * PurchaseSyncTask with the current token, campaign id and partner id.
     */
    @Override
    public void onInternetConnected(Purchase purchase) {
        purchaseInProgress = false;
        String auth_token = UserPrefs.getInstance(GoldPaymentActivityNew.this).getUserTokenFrom(GoldPaymentActivityNew.this);
        String login_partner_id = UserPrefs.getInstance(GoldPaymentActivityNew.this).getStringWithDefault("login_partner_id", "");
        PurchaseSyncTask sync_task = new PurchaseSyncTask(GoldPaymentActivityNew.this, purchase, auth_token, UtilsKt.getCampaignId(), login_partner_id);
        sync_task.execute();
    }

    /**
     * Shows a "Check Network" dialog for the purchase instead of syncing it.
     */
    @Override
    public void onInternetNotConnected(Purchase purchase) {
        PurchaseDialogFragment mIAcknowledgementFragment = new PurchaseDialogFragment(purchase, false, true, this);
        mIAcknowledgementFragment.show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * The campaign monitor stops when the page is paused; in this class only onCreate starts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CampaignSkuUtils.INSTANCE.stopMonitor();
    }

    /**
     * Reports how long the page was on screen each time it stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        UtilsKt.trackPageDurationBasic(GoldPaymentActivityNew.this, "page_view", userDetails, null, UserPrefs.getInstance(GoldPaymentActivityNew.this).getEventSection(), true, null);
    }

    /**
     * Only a status equal to "True", ignoring case, continues to the billing launch; any other
     * status stops here.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            onPlaceOrderSuccess(request, response);
        }
    }

    /**
     * The failure dialog is shown only while the activity is not finishing.
     */
    @Override
    public void onGuestLoginFailed() {
        if (!isFinishing()) {
            closeFragmentProgress();
            showErrorDialog(getResources().getString(R.string.is_purchased_failed));
        }
    }

    /**
     * Launches Play billing for an order the server accepted. The SKU's details must already be in
     * productDetailsMap, which the query started just before the order fills; if they are missing,
     * the in-progress flag and progress are cleared and nothing launches. On launch, the order is
     * kept for retryPayment and the initiated events are tracked.
     */
    private void onPlaceOrderSuccess(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response) {
        try {
            if (productDetailsMap != null && !productDetailsMap.isEmpty()) {
                ProductDetails skuDetails = productDetailsMap.get(request.getSku());
                if (skuDetails != null) {
                    placeOrderRequest = request;
                    placeOrderResponse = response;
                    Log.e("initPlaceOrderResponse", response.toString());
                    try {
                        // Payload is deviceId|userId|uniqueId, with "|Guest" added for a guest
                        // flow, for example "d1|42|u7|Guest".
                        String developerPayload = request.getDeviceId() + "|" + request.getUserId() + "|" + request.getUserUniqueId();
                        if (!UserPrefs.getInstance(GoldPaymentActivityNew.this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                            developerPayload += "|Guest";
                        }

                        closeFragmentProgress();

                        // The billing launch response code becomes a nudge event: 0 is tracked as
                        // a view, 1 as user_cancelled, and other codes without an action.
                        Map<String, Object> actionProps = buildNudgeProperties(billingLifecycle.launchBillingFlow(this, skuDetails, developerPayload, response.getOrderId()));

                        UtilsKt.trackUserEvent(GoldPaymentActivityNew.this,
                                "engagement",
                                userDetails,
                                null,
                                prefs.getEventSection(),
                                actionProps,
                                true);

                        HashMap<String, Object> actionProps1 = new HashMap<>();
                        actionProps1.put("OS", "Android");
                        actionProps1.put("Page", "Payment Page");
                        AppUtils.trackPageView(this, actionProps1);
                        HashMap<String, Object> actionProps2 = new HashMap<>();
                        actionProps2.put("Action", "initiated");
                        actionProps2.put("OS", "Android");
                        actionProps2.put("Payment mode", "Google");
                        actionProps2.put("Page", "Subscription Page");
                        if (isGoldPurchase) {
                            actionProps2.put("Purchase Type", goldDuration.equals("6") ? ("Gold - " + getResources().getString(R.string.one_year_event)) : ("Gold - " + getResources().getString(R.string.one_month_event)));
                        } else {
                            if (subscriptionDuration.equals("0")) {
                                actionProps2.put("Purchase Type", "Magazine - Single Issue");
                                actionProps2.put("issueid", issueId);
                            } else {
                                actionProps2.put("Purchase Type", "Magazine Subscription - " + (subscriptionDuration.equals("6") ? getResources().getString(R.string.one_year_event) :
                                        subscriptionDuration.equals("5") ? getResources().getString(R.string.six_months_event) :
                                                subscriptionDuration.equals("4") ? getResources().getString(R.string.three_months_event) :
                                                        getResources().getString(R.string.one_month_event)));
                            }
                            actionProps2.put("mid", magazineId);
                        }
                        actionProps2.put("sku", currentIdentifier);

                        actionProps2.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                        if (isLoggedIn()) {
                            actionProps2.put("uid", userDetails.getUserID());
                        } else {
                            actionProps2.put("uid", "Guest");
                        }

                        AppUtils.trackPayment(this, actionProps2);
                        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                            actionProps2.remove("Page");
                            actionProps2.put("Page", "Gold 3 Month Page");
                            AppUtils.trackGoldPopup(this, actionProps2);
                        }
                    } catch (Exception e) {
                        // An error after the details were found resets the flow the same way as
                        // missing details.
                        ErrorReporter.logException(e);
                        purchaseInProgress = false;
                        closeFragmentProgress();
                    }
                } else {
                    purchaseInProgress = false;
                    closeFragmentProgress();
                }
            } else {
                purchaseInProgress = false;
                closeFragmentProgress();
            }

        } catch (Exception e) {
            ErrorReporter.logException(e);
            purchaseInProgress = false;
            closeFragmentProgress();
        }
    }

    /**
     * Shown under the "progress" tag and kept in progressFragment so closeFragmentProgress can
     * dismiss it.
     */
    private void showProgressDialog(String message) {
        progressFragment = PaymentProgressDialog.newInstance(message, true);
        progressFragment.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Maps an ISO currency code to a display symbol. Null or empty gives "", "PHP" gives the peso
     * sign directly, other codes use java.util.Currency in the default locale (e.g. "USD" gives
     * "$" in a US locale), and a code Currency rejects, such as "QQQ", comes back unchanged.
     */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            if (currencyCode == null || currencyCode.isEmpty()) {
                return "";
            }

            if ("PHP".equalsIgnoreCase(currencyCode)) {
                return "\u20B1";
            }

            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return currencyCode != null ? currencyCode : "";
        }
    }

    /**
     * Redraws the Gold prices from skuDetailsMap. The PLAN_TYPE_THIRD branch fills the month, year
     * and six-month texts; any other page type fills the same texts from international SKUs and
     * also builds the Compose plan cards with coupon and campaign savings. Both end by revealing
     * the Gold layout and hiding the loading overlay.
     */
    private void updatePriceViews() {
        // "#.##" keeps up to two decimals for the effective monthly price, so 59.88 / 12 shows
        // "4.99"; "#" rounds savings percentages to whole numbers.
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormat df1 = new DecimalFormat("#");

        if (pageType == SubscriptionPaymentIndiaActivityNew.PLAN_TYPE_THIRD) {
            familySharingButton.setAdded(true);
            oneMonthButton.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            oneMonthOrLayout.setVisibility(View.VISIBLE);

            if (skuDetailsMap != null) {
                // The yearly SKU is the saved identifier when there is one; otherwise low-price
                // regions and users not eligible for the intro offer get GOLD_ONE_YEAR and the
                // rest GOLD_ONE_YEAR_INTRO.
                if (!savedIdentifier.isEmpty()) {
                    currentIdentifier = savedIdentifier;
                } else {
                    if (AppUtils.isLowPriceRegion(this) || !AppUtils.isIntroOfferEligible(this)) {
                        currentIdentifier = ProductIds.GOLD_ONE_YEAR;
                    } else {
                        currentIdentifier = ProductIds.GOLD_ONE_YEAR_INTRO;
                    }
                }
                String yearlySku = goldOneYearSku;
                // A non-empty goldOneYearSku from a campaign or coupon decides which details are
                // shown, while currentIdentifier keeps the choice above.
                ProductDetails yearDetails = (yearlySku != null && !TextUtils.isEmpty(yearlySku)) ? skuDetailsMap.get(goldOneYearSku) : skuDetailsMap.get(currentIdentifier);
                hasAfSub1 = afSub1.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
                // Without an af_sub1 value the monthly SKU is the campaign or coupon SKU, else
                // GOLD_ONE_MONTH; with one it is the referral SKU.
                if (!hasAfSub1) {
                    if (goldOneMonthSku != null && !TextUtils.isEmpty(goldOneMonthSku)) {
                        oneMonthIdentifier = goldOneMonthSku;
                    } else {
                        oneMonthIdentifier = ProductIds.GOLD_ONE_MONTH;
                    }
                } else {
                    oneMonthIdentifier = ProductIds.GOLD_ONE_MONTH_REFERRAL;
                }
                ProductDetails oneMonthDetails = skuDetailsMap.get(oneMonthIdentifier);
                ProductDetails sixMonthDetails = skuDetailsMap.get(goldSixMonthSku);
                if (yearDetails != null) {
                    try {
                        // AppUtils.selectOffer picks the pricing phase shown; its micros are
                        // divided by 1,000,000 for the amount and by a further 12 for the
                        // effective monthly price.
                        ProductDetails.PricingPhase yearlyPhase = AppUtils.selectOffer(yearDetails.getSubscriptionOfferDetails());
                        String price_return = yearlyPhase.getFormattedPrice();
                        yearPriceLabel = yearlyPhase.getFormattedPrice();

                        float amount = yearlyPhase.getPriceAmountMicros() / 1000000F;
                        double eff_price = amount / 12F;
                        String yearPlan, monthPlan;
                        String advert_detail_principal_plan_str = AppUtils.getFreeTrialText(this, yearDetails);
                        // Without free-trial text the yearly label uses the campaign format when
                        // nudge prices exist, or the price with its effective monthly price; with
                        // trial text it is the trial text followed by the price per year, and the
                        // trial description is shown.
                        if (advert_detail_principal_plan_str.isEmpty()) {
                            if (campaignPrices != null && !campaignPrices.isEmpty()) {
                                String new_price = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "YEAR");
                                DecimalFormat intFormat = new DecimalFormat("#,###");
                                // "#,###" adds grouping and no decimals, so 1999.0 shows as
                                // "1,999".
                                String formattedAmount = intFormat.format(amount);
                                yearPlan = getCurrencySymbol(yearlyPhase.getPriceCurrencyCode()) + formattedAmount;
                                monthPlan = getCurrencySymbol(yearlyPhase.getPriceCurrencyCode()) + df1.format(eff_price);
                                // && binds tighter than ||, so this reads (campaign active and SKU
                                // valid for code 6) or (coupon applied for code 6); either shows
                                // the nudge price struck through in red before the regular yearly
                                // price.
                                if (campaignActive && CampaignSkuUtils.INSTANCE.isSkuValid(this, 6) || couponApplied && couponDuration == 6) {
                                    String amiemi = yearPlan;
                                    String strikeThrough = " " + String.format(getResources().getString(R.string.yearly_price), amiemi);
                                    SpannableStringBuilder spannable = new SpannableStringBuilder();

                                    SpannableString plan3 = new SpannableString(new_price);
                                    plan3.setSpan(new StrikeThroughSpan(Color.RED), 0, plan3.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    spannable.append(plan3).append(strikeThrough);
                                    yearlyPriceText.setText(spannable);
                                } else {
                                    yearlyPriceText.setText(String.format(getResources().getString(R.string.yearly_price), yearPlan));
                                }
                            } else {
                                yearlyPriceText.setText(String.format(getResources().getString(R.string.yearly_effective_price), price_return, getCurrencySymbol(yearlyPhase.getPriceCurrencyCode()) + df.format(eff_price)));
                            }
                            yearFreeTrialDesc.setVisibility(ConstraintLayout.GONE);
                        } else {
                            yearlyPriceText.setText(String.format("%s %s", advert_detail_principal_plan_str, price_return + getResources().getString(R.string.year)));
                            yearFreeTrialDesc.setVisibility(ConstraintLayout.VISIBLE);
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }
                // Monthly and savings texts need both products, because savings compare twelve
                // monthly payments with the yearly price.
                if (oneMonthDetails != null && yearDetails != null) {
                    String free_trial_principal_plan_str = AppUtils.getFreeTrialText(this, oneMonthDetails);
                    if (free_trial_principal_plan_str.isEmpty()) {
                        // Once false, hasFreeTrial stays false for later redraws and purchases in
                        // this activity.
                        hasFreeTrial = false;
                        freeTrialDesc.setVisibility(ConstraintLayout.GONE);
                    } else {
                        freeTrialDesc.setVisibility(ConstraintLayout.VISIBLE);
                    }

                    ProductDetails.PricingPhase monthlyPricingDetails = AppUtils.selectOffer(oneMonthDetails.getSubscriptionOfferDetails());

                    ProductDetails.PricingPhase yearlyPricingDetails = AppUtils.selectOffer(yearDetails.getSubscriptionOfferDetails());
                    String finalPrice = monthlyPricingDetails.getFormattedPrice();
                    monthPriceLabel = monthlyPricingDetails.getFormattedPrice();

                    if (campaignPrices != null && !campaignPrices.isEmpty()) {
                        String new_price = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "MONTH");
                        // Same precedence as the yearly check, for duration code 2.
                        if (campaignActive && CampaignSkuUtils.INSTANCE.isSkuValid(this, 2) || couponApplied && couponDuration == 2) {

                            String amiemi = finalPrice;
                            String strikeThrough = " " + String.format(getResources().getString(R.string.monthly_effective_price), amiemi);
                            SpannableStringBuilder spannable = new SpannableStringBuilder();

                            SpannableString plan1 = new SpannableString(new_price);
                            plan1.setSpan(new StrikeThroughSpan(Color.RED), 0, plan1.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            spannable.append(plan1).append(strikeThrough);
                            monthlyPriceText.setText(spannable);
                        } else {
                            String planStr = " " + String.format(getResources().getString(R.string.monthly_effective_price), finalPrice);
                            monthlyPriceText.setText(planStr);
                        }
                    } else {
                        // Without campaign prices the monthly text is the trial text, the price
                        // and the per-month suffix; an empty trial text leaves a leading space.
                        monthlyPriceText.setText(String.format("%s %s", AppUtils.getFreeTrialText(this, oneMonthDetails), finalPrice + getResources().getString(R.string.per_monthly)));
                    }

                    // Savings compare twelve monthly payments with the yearly price. With 9.99 a
                    // month (119.88 a year) and 59.99 a year, 100 − 59.99 × 100 / 119.88 ≈ 49.96,
                    // which "#" shows as "50%".
                    double oneMonthPrice = (monthlyPricingDetails.getPriceAmountMicros() / 1000000F) * 12F;
                    double calculateperc = 100.0 - (yearlyPricingDetails.getPriceAmountMicros() / 1000000F) * (100.0 / oneMonthPrice);
                    yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), df1.format(calculateperc) + "%"));
                }

                // Six-month text uses UtilsKt.formatPrice and the "SIX_MONTH" nudge; the billing
                // note is the same resource in both branches.
                if (sixMonthDetails != null) {
                    ProductDetails.PricingPhase six_month_principal_plan = AppUtils.selectOffer(sixMonthDetails.getSubscriptionOfferDetails());
                    String getAdditionalPrice = UtilsKt.formatPrice(six_month_principal_plan);
                    this.sixMonthPriceLabel = UtilsKt.formatPrice(six_month_principal_plan);

                    if (campaignPrices != null && !campaignPrices.isEmpty()) {
                        String new_price = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "SIX_MONTH");
                        if (campaignActive && CampaignSkuUtils.INSTANCE.isSkuValid(this, 5) || couponApplied && couponDuration == 5) {
                            String amiemi = getAdditionalPrice;
                            // Newlines are stripped from the six-month resource so the struck and
                            // regular prices stay on one line.
                            String strikeThrough = " " + String.format(getResources().getString(R.string.six_month_effective_price).replace("\n", ""), amiemi);
                            SpannableStringBuilder spannable = new SpannableStringBuilder();

                            SpannableString plan2 = new SpannableString(new_price);
                            plan2.setSpan(new StrikeThroughSpan(Color.RED), 0, plan2.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            spannable.append(plan2).append(strikeThrough);
                            sixMonthPriceText.setText(spannable);
                        } else {
                            sixMonthPriceText.setText(String.format(getResources().getString(R.string.six_month_effective_price).replace("\n", ""), getAdditionalPrice));
                        }
                        billingInfoText.setText(R.string.billed_quarterly_or_yearly_no_commitments_cancel_anytime);
                    } else {
                        billingInfoText.setText(R.string.billed_quarterly_or_yearly_no_commitments_cancel_anytime);
                        sixMonthPriceText.setText(String.format(getResources().getString(R.string.six_month_effective_price), getAdditionalPrice));
                    }
                }
            }
        } else {

            familySharingButton.setAdded(true);
            oneMonthButton.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            oneMonthOrLayout.setVisibility(View.GONE);

            if (skuDetailsMap != null) {
                // International yearly SKU: low-price regions get GOLD_ONE_YEAR_INTL_LOW,
                // intro-eligible users GOLD_ONE_YEAR_INTL_INTRO and the rest GOLD_ONE_YEAR_INTL.
                if (AppUtils.isLowPriceRegion(this)) {
                    currentIdentifier = ProductIds.GOLD_ONE_YEAR_INTL_LOW;
                } else {
                    if (AppUtils.isIntroOfferEligible(this)) {
                        currentIdentifier = ProductIds.GOLD_ONE_YEAR_INTL_INTRO;
                    } else {
                        currentIdentifier = ProductIds.GOLD_ONE_YEAR_INTL;
                    }
                }
                ProductDetails yearDetails = skuDetailsMap.get(currentIdentifier);

                // Monthly SKU is the campaign or coupon one when set, else GOLD_ONE_MONTH_INTL;
                // af_sub1 plays no part in this branch.
                if (goldOneMonthSku != null && !TextUtils.isEmpty(goldOneMonthSku)) {
                    oneMonthIdentifier = goldOneMonthSku;
                } else {
                    oneMonthIdentifier = ProductIds.GOLD_ONE_MONTH_INTL;
                }

                ProductDetails oneMonthDetails = skuDetailsMap.get(oneMonthIdentifier);
                ProductDetails sixMonthDetails = skuDetailsMap.get(goldSixMonthSku);

                ProductDetails liteOneMonthDetails = skuDetailsMap.get(liteOneMonthSku);
                ProductDetails liteOneYearDetails = skuDetailsMap.get(liteOneYearSku);

                // Default yearly price text, replaced by the formatted yearly price when the
                // yearly details load.
                String price_return = "89.99";
                if (yearDetails != null) {
                    try {
                        ProductDetails.PricingPhase yearlyPhase = AppUtils.selectOffer(yearDetails.getSubscriptionOfferDetails());
                        price_return = yearlyPhase.getFormattedPrice();
                        yearPriceLabel = yearlyPhase.getFormattedPrice();

                        float amount = yearlyPhase.getPriceAmountMicros() / 1000000F;
                        double eff_price = amount / 12F;
                        String yearPlan, monthPlan;
                        String advert_detail_principal_plan_str = AppUtils.getFreeTrialText(this, yearDetails);
                        if (advert_detail_principal_plan_str.isEmpty()) {
                            if (campaignPrices != null && !campaignPrices.isEmpty()) {
                                String new_price = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "YEAR");
                                DecimalFormat intFormat = new DecimalFormat("#,###");
                                String formattedAmount = intFormat.format(amount);
                                yearPlan = getCurrencySymbol(yearlyPhase.getPriceCurrencyCode()) + formattedAmount;
                                monthPlan = getCurrencySymbol(yearlyPhase.getPriceCurrencyCode()) + df1.format(eff_price);
                                if (campaignActive && CampaignSkuUtils.INSTANCE.isSkuValid(this, 6) || couponApplied && couponDuration == 6) {
                                    String amiemi = yearPlan;
                                    String strikeThrough = " " + String.format(getResources().getString(R.string.yearly_price), amiemi);
                                    SpannableStringBuilder spannable = new SpannableStringBuilder();

                                    SpannableString plan3 = new SpannableString(new_price);
                                    plan3.setSpan(new StrikeThroughSpan(Color.RED), 0, plan3.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    spannable.append(plan3).append(strikeThrough);
                                    yearlyPriceText.setText(spannable);
                                } else {
                                    yearlyPriceText.setText(String.format(getResources().getString(R.string.yearly_price), yearPlan));
                                }
                            } else {
                                yearlyPriceText.setText(String.format(getResources().getString(R.string.yearly_effective_price), price_return, getCurrencySymbol(yearlyPhase.getPriceCurrencyCode()) + df.format(eff_price)));
                            }
                            yearFreeTrialDesc.setVisibility(ConstraintLayout.GONE);
                        } else {
                            yearlyPriceText.setText(String.format("%s %s", advert_detail_principal_plan_str, price_return + getResources().getString(R.string.year)));
                            yearFreeTrialDesc.setVisibility(ConstraintLayout.VISIBLE);
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }
                if (oneMonthDetails != null && yearDetails != null) {

                    String free_trial_principal_plan_str = AppUtils.getFreeTrialText(this, oneMonthDetails);

                    if (free_trial_principal_plan_str.isEmpty()) {
                        hasFreeTrial = false;
                        freeTrialDesc.setVisibility(ConstraintLayout.GONE);
                    } else {
                        freeTrialDesc.setVisibility(ConstraintLayout.VISIBLE);
                    }
                    ProductDetails.PricingPhase monthlyPricingDetails = AppUtils.selectOffer(oneMonthDetails.getSubscriptionOfferDetails());
                    ProductDetails.PricingPhase yearlyPricingDetails = AppUtils.selectOffer(yearDetails.getSubscriptionOfferDetails());
                    String finalPrice = monthlyPricingDetails.getFormattedPrice();
                    monthPriceLabel = monthlyPricingDetails.getFormattedPrice();

                    if (campaignPrices != null && !campaignPrices.isEmpty()) {
                        String new_price = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "MONTH");
                        if (campaignActive && CampaignSkuUtils.INSTANCE.isSkuValid(this, 2) || couponApplied && couponDuration == 2) {

                            String amiemi = finalPrice;
                            String strikeThrough = " " + String.format(getResources().getString(R.string.monthly_effective_price), amiemi);
                            SpannableStringBuilder spannable = new SpannableStringBuilder();

                            SpannableString plan1 = new SpannableString(new_price);
                            plan1.setSpan(new StrikeThroughSpan(Color.RED), 0, plan1.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            spannable.append(plan1).append(strikeThrough);
                            monthlyPriceText.setText(spannable);
                        } else {
                            String planStr = " " + String.format(getResources().getString(R.string.monthly_effective_price), finalPrice);
                            monthlyPriceText.setText(planStr);
                        }

                    } else {
                        monthlyPriceText.setText(String.format("%s %s", AppUtils.getFreeTrialText(this, oneMonthDetails), finalPrice + getResources().getString(R.string.per_monthly)));
                    }

                    double oneMonthPrice = (monthlyPricingDetails.getPriceAmountMicros() / 1000000F) * 12F;

                    double calculateperc = 100.0 - (yearlyPricingDetails.getPriceAmountMicros() / 1000000F) * (100.0 / oneMonthPrice);

                    yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), df1.format(calculateperc) + "%"));

                }

                if (sixMonthDetails != null) {
                    ProductDetails.PricingPhase six_month_principal_plan = AppUtils.selectOffer(sixMonthDetails.getSubscriptionOfferDetails());
                    String getAdditionalPrice = UtilsKt.formatPrice(six_month_principal_plan);
                    this.sixMonthPriceLabel = UtilsKt.formatPrice(six_month_principal_plan);

                    if (campaignPrices != null && !campaignPrices.isEmpty()) {
                        String new_price = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "SIX_MONTH");
                        if (campaignActive && CampaignSkuUtils.INSTANCE.isSkuValid(this, 5) || couponApplied && couponDuration == 5) {
                            String amiemi = getAdditionalPrice;
                            String strikeThrough = " " + String.format(getResources().getString(R.string.six_month_effective_price), amiemi);
                            SpannableStringBuilder spannable = new SpannableStringBuilder();

                            SpannableString plan2 = new SpannableString(new_price);
                            plan2.setSpan(new StrikeThroughSpan(Color.RED), 0, plan2.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            spannable.append(plan2).append(strikeThrough);
                            sixMonthPriceText.setText(spannable);
                        } else {
                            sixMonthPriceText.setText(String.format(getResources().getString(R.string.six_month_effective_price).replace("\n", ""), getAdditionalPrice));
                        }

                        billingInfoText.setText(R.string.billed_quarterly_or_yearly_no_commitments_cancel_anytime);
                    } else {

                        billingInfoText.setText(R.string.billed_quarterly_or_yearly_no_commitments_cancel_anytime);
                        sixMonthPriceText.setText(String.format(getResources().getString(R.string.six_month_effective_price), getAdditionalPrice));
                    }
                }

                // One card per plan family is built for the Compose view: Gold when any Gold
                // product loaded, and Lite when a Lite product loaded and the user has no type "2"
                // access.
                ArrayList<ExplorePlanModel> planModels = new ArrayList<>();
                if (oneMonthDetails != null || yearDetails != null || sixMonthDetails != null) {
                    LinkedHashMap<String, Integer> benefits1 = new LinkedHashMap<>();
                    benefits1.put("Read 10,000+ magazines  & newspapers", R.drawable.ic_check);
                    benefits1.put("Access curated premium stories", R.drawable.ic_check);
                    benefits1.put("Offline Reading", R.drawable.ic_check);
                    benefits1.put("Share with 4 family members", R.drawable.ic_check);

                    // readersList maps each SKU to (plan type, plan price, monthly price); plans
                    // holds (plan type, nudge price, savings percent) rows for the savings shown
                    // on the cards.
                    HashMap<String, Triple<String, String, String>> readersList = new HashMap<>();
                    ArrayList<Triple<String, String, Double>> plans = new ArrayList<>();
                    if (oneMonthDetails != null && yearDetails != null) {

                        ProductDetails.PricingPhase monthlyPricingDetails = AppUtils.selectOffer(oneMonthDetails.getSubscriptionOfferDetails());

                        ProductDetails.PricingPhase yearlyPricingDetails = AppUtils.selectOffer(yearDetails.getSubscriptionOfferDetails());
                        String finalPrice = UtilsKt.formatPrice(monthlyPricingDetails);
                        yearlyPrice = (int) yearlyPricingDetails.getPriceAmountMicros() / 1000000;

                        double amount = yearlyPricingDetails.getPriceAmountMicros() / 1000000F;
                        readersList.put(goldOneMonthSku, new Triple<>("monthly", finalPrice, finalPrice));
                        readersList.put(goldOneYearSku, new Triple<>("yearly", price_return, finalPrice));

                        double oneMonthPrice = (monthlyPricingDetails.getPriceAmountMicros() / 1000000F) * 12F;

                        String new_price_1 = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "MONTH");
                        String new_price_2 = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "YEAR");
                        double calculateperc = 100.0 - amount * (100.0 / oneMonthPrice);
                        // Without coupon or campaign only the yearly row is added, with the plain
                        // savings. A coupon for code 6 or 2 adds only that plan's row with
                        // computeGoldDiscount's percentage, and a campaign without a matching
                        // coupon adds both the monthly and yearly rows.
                        if (!couponApplied && !campaignActive) {
                            plans.add(new Triple<>("yearly", new_price_2, calculateperc));
                        } else if (couponDuration == 6) {
                            // getSecond() is cast to Integer, so computeGoldDiscount must return
                            // an Integer percentage in that slot.
                            Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, df1, 6).getSecond()).doubleValue();
                            plans.add(new Triple<>("yearly", new_price_2, calculates));
                        } else if (couponDuration == 2) {
                            Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, df1, 2).getSecond()).doubleValue();
                            plans.add(new Triple<>("monthly", new_price_1, calculates));
                        } else if (campaignActive) {
                            Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, true, prefs, df1, 2).getSecond()).doubleValue();
                            plans.add(new Triple<>("monthly", new_price_1, calculates));

                            calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, df1, 6).getSecond()).doubleValue();
                            plans.add(new Triple<>("yearly", new_price_2, calculates));
                        }
                    }

                    // Six-month savings compare the six-month price with twelve monthly payments;
                    // the monthly details are read here without a null check, so they must be
                    // present.
                    if (sixMonthDetails != null) {
                        ProductDetails.PricingPhase six_month_principal_plan = AppUtils.selectOffer(sixMonthDetails.getSubscriptionOfferDetails());
                        ProductDetails.PricingPhase monthlyPricingDetails = AppUtils.selectOffer(oneMonthDetails.getSubscriptionOfferDetails());

                        String getAdditionalPrice = UtilsKt.formatPrice(six_month_principal_plan);
                        String finalPrice = UtilsKt.formatPrice(monthlyPricingDetails);

                        String new_price_2 = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "SIX_MONTH");

                        double oneMonthPrice = (monthlyPricingDetails.getPriceAmountMicros() / 1000000F) * 12F;

                        readersList.put(goldSixMonthSku, new Triple<>("six_month", getAdditionalPrice, finalPrice));
                        double amount = six_month_principal_plan.getPriceAmountMicros() / 1000000F;

                        // Without coupon or campaign the row carries the six-month price and plain
                        // savings; a code-5 coupon or an active campaign uses the nudge price and
                        // computeGoldDiscount for code 5.
                        if (!couponApplied && !campaignActive) {
                            double calculations = 100.0 - amount * (100.0 / oneMonthPrice);
                            plans.add(new Triple<>("yearly", getAdditionalPrice, calculations));
                        } else if (couponDuration == 5) {
                            Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, df1, 5).getSecond()).doubleValue();
                            plans.add(new Triple<>("six_month", new_price_2, calculates));
                        } else if (campaignActive) {
                            Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, true, prefs, df1, 5).getSecond()).doubleValue();
                            plans.add(new Triple<>("six_month", new_price_2, calculates));
                        }
                    }

                    planModels.add(new ExplorePlanModel("Evrorex Gold Subscription", R.drawable.evrorex_gold, benefits1, readersList, plans));
                }

                // The Lite card is left out for users whose database record shows active access of
                // type "2".
                if ((liteOneMonthDetails != null || liteOneYearDetails != null) && !database.hasActiveGoldAccess(database.getUserDetails().getUuID(), "2")) {
                    String new_price_lite_2 = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "LITE_YEAR");
                    String new_price_lite_1 = CampaignSkuUtils.INSTANCE.getNudgeValue(campaignPrices, "LITE_MONTH");

                    HashMap<String, Triple<String, String, String>> readersList = new HashMap<>();
                    ArrayList<Triple<String, String, Double>> plans = new ArrayList<>();

                    LinkedHashMap<String, Integer> benefits1 = new LinkedHashMap<>();
                    benefits1.put("Read any 3 magazines/newspapers", R.drawable.ic_check);
                    benefits1.put("Offline Reading", R.drawable.ic_check);
                    benefits1.put("No commitments, cancel anytime", R.drawable.ic_check);

                    if (liteOneMonthDetails != null) {
                        String finalPrice = UtilsKt.formatPrice(AppUtils.selectOffer(liteOneMonthDetails.getSubscriptionOfferDetails()));
                        readersList.put(liteOneMonthSku, new Triple<>("monthly", finalPrice, finalPrice));

                        // A Lite monthly row appears only with a coupon or campaign and a
                        // couponDuration of 0.
                        if ((couponApplied || campaignActive) && couponDuration == 0) {
                            Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, df1, 0).getSecond()).doubleValue();
                            plans.add(new Triple<>("monthly", new_price_lite_1, calculates));
                        }
                    }

                    if (liteOneYearDetails != null) {
                        ProductDetails.PricingPhase liteOneYearPricingDetails = AppUtils.selectOffer(liteOneYearDetails.getSubscriptionOfferDetails());

                        if (liteOneMonthDetails != null) {
                            ProductDetails.PricingPhase liteOneMonthPricingDetails = AppUtils.selectOffer(liteOneMonthDetails.getSubscriptionOfferDetails());

                            double liteAmount = liteOneYearPricingDetails.getPriceAmountMicros() / 1000000F;
                            double oneMonthPrice = (liteOneMonthPricingDetails.getPriceAmountMicros() / 1000000F) * 12F;

                            String finalPrice = UtilsKt.formatPrice(liteOneMonthPricingDetails);
                            readersList.put(liteOneYearSku, new Triple<>("yearly", price_return, finalPrice));

                            // The Lite yearly row shows plain savings except for a code-1 coupon,
                            // which uses computeGoldDiscount.
                            if (!couponApplied && !campaignActive) {
                                double calculateperc = 100.0 - liteAmount * (100.0 / oneMonthPrice);
                                plans.add(new Triple<>("yearly", new_price_lite_2, calculateperc));
                            } else if (couponDuration == 1) {
                                Double calculates = ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, df1, 1).getSecond()).doubleValue();
                                plans.add(new Triple<>("yearly", new_price_lite_2, calculates));
                            } else {
                                double calculateperc = 100.0 - liteAmount * (100.0 / oneMonthPrice);
                                plans.add(new Triple<>("yearly", new_price_lite_2, calculateperc));
                            }
                        }
                    }
                    planModels.add(new ExplorePlanModel("Evrorex Gold Lite Subscription", R.drawable.ic_mag_gold_lite, benefits1, readersList, plans));
                }
                // The cards report coupon actions and plan picks through this callback: onResult
                // applies or removes a coupon, onPurchaseResult starts the purchase.
                UtilsKt.setExplorePlanCompose(explorePlanCompose, couponState, planModels, new com.talvarex.evrorex.utils.PurchaseCallback() {
                    @Override
                    public void onResult(boolean removed, String code) {
                        // Removal tracks a failure event, clears the coupon text and flags, drops
                        // nudge prices outside a campaign, rolls back the SKU preferences while
                        // couponDuration still holds the old code, then resets it to -1 and
                        // refreshes details and badges.
                        if (!removed) {
                            applyCoupon(code);
                        } else {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("feature_name", "coupon");
                            map.put("interaction_type", "action");
                            map.put("feature_type", couponCode);
                            map.put("action", "remove");
                            map.put("section", prefs.getEventSection().replaceFirst("^mg_", ""));
                            map.put("status", "failure");
                            map.put("message", "Failure - Coupon Removed");
                            UtilsKt.trackUserEvent(GoldPaymentActivityNew.this,
                                    "engagement",
                                    userDetails,
                                    null,
                                    prefs.getEventSection(),
                                    map,
                                    true);
                            couponState.getText().setValue("");
                            couponApplied = false;
                            couponError = false;
                            if (!campaignActive) {
                                campaignPrices.clear();
                            }
                            resetCouponPreferences();

                            couponDuration = -1;
                            refreshSkuList();
                            updateCouponViews();
                        }
                        couponCode = code;
                        couponCode = code;
                    }

                    @Override
                    public void onPurchaseResult(String coupon, String sku, Triple triple) {
                        int item;
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("interaction_type", "action");
                        map.put("ui_type", "fullscreen");
                        map.put("referrer", UtilsKt.getCurrentTab());
                        map.put("feature_type", "plans_page");

                        if (coupon.contains("Lite")) {
                            isLitePlan = true;
                        }
                        // The plan type picks goldDuration: "six_month" gives "5", "yearly" "6"
                        // and "monthly" "2"; an unknown type leaves goldDuration unchanged and
                        // adds no action key.
                        switch ((String) triple.component1()) {
                            case "six_month":
                                item = 0;
                                break;
                            case "yearly":
                                item = 1;
                                break;
                            case "monthly":
                                item = 2;
                                break;
                            default:
                                item = -1;
                                break;
                        }
                        switch (item) {
                            case 0:
                                goldDuration = "5";
                                map.put("action", "6_month_submit");
                                break;

                            case 1:
                                goldDuration = "6";
                                map.put("action", "1_year_submit");
                                break;

                            case 2:
                                goldDuration = "2";
                                map.put("action", "1_month_submit");
                                break;

                            default:
                                break;
                        }
                        new EventTracker().trackEvent(map);

                        // Location 0 is only used if startPurchase needs a guest login.
                        startPurchase(sku, 0);
                    }
                });
            }
        }
        // During a campaign the regular yearly savings label is hidden.
        if (campaignActive) {
            yearlySaveLabel.setVisibility(View.INVISIBLE);
        }
        // Coupon badges are redrawn after each price redraw while a coupon is applied.
        if (couponApplied) updateCouponViews();

        goldLayout.setVisibility(ConstraintLayout.VISIBLE);
        animateLayout.setVisibility(FrameLayout.GONE);
    }

    /**
     * Rolls back the gold SKUs a coupon replaced, using couponDuration, so it must run before that
     * is reset. During a campaign only the coupon's plan is restored, in field and preference,
     * from the "campaign..." key applyCoupon saved; outside one, the field for the coupon's plan
     * and all three preference keys are restored from the "config..." keys.
     */
    private void resetCouponPreferences() {
        if (campaignActive) {
            if (couponDuration == 6) {
                prefs.putString("goldoneyear", prefs.getStringPref("campaigngoldoneyear"));
                goldOneYearSku = prefs.getStringPref("campaigngoldoneyear");
            }
            if (couponDuration == 2) {
                prefs.putString("goldonemonth", prefs.getStringPref("campaigngoldonemonth"));
                goldOneMonthSku = prefs.getStringPref("campaigngoldonemonth");
            }
            if (couponDuration == 5) {
                goldSixMonthSku = prefs.getStringPref("campaigngoldsixmonth");
                prefs.putString("goldsixmonth", prefs.getStringPref("campaigngoldsixmonth"));
            }
        } else {
            if (couponDuration == 6) {
                goldOneYearSku = prefs.getStringPref("configgoldoneyear");
            }
            if (couponDuration == 2) {
                goldOneMonthSku = prefs.getStringPref("configgoldonemonth");
            }
            if (couponDuration == 5) {
                goldSixMonthSku = prefs.getStringPref("configgoldsixmonth");
            }
            prefs.putString("goldonemonth", prefs.getStringPref("configgoldonemonth"));
            prefs.putString("goldoneyear", prefs.getStringPref("configgoldoneyear"));
            prefs.putString("goldsixmonth", prefs.getStringPref("configgoldsixmonth"));
        }
    }

    /**
     * Shows the coupon badge for couponDuration after hiding the yearly effective-price text. Code
     * 2 shows the month badge, 5 the six-month badge and save label when the campaign has a
     * six-month SKU, 6 the year badge with a save label, and any other value hides every badge and
     * save label; the coupon field flags are then synced.
     */
    private void updateCouponViews() {
        yearlyCouponEffectiveText.setVisibility(View.GONE);
        switch (couponDuration) {
            case 2:
                monthCouponApplied.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams param_3 = (ConstraintLayout.LayoutParams) monthCouponApplied.getLayoutParams();
                param_3.verticalBias = 0.3f;
                monthCouponApplied.setLayoutParams(param_3);
                break;
            case 5:
                if (CampaignSkuUtils.INSTANCE.getSixMonthSku(this) != null && !CampaignSkuUtils.INSTANCE.getSixMonthSku(this).isEmpty()) {
                    sixMonthCouponApplied.setVisibility(View.VISIBLE);
                    saveButtonText.setVisibility(View.VISIBLE);
                    Pair plan3 = UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, wholeNumberFormat, couponDuration);
                    // The label uses computeGoldDiscount's second value, e.g. "Save 25%".
                    saveButtonText.setText("Save " + plan3.getSecond() + "%");
                }
                break;
            case 6:
                yearCouponApplied.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) yearCouponApplied.getLayoutParams();
                Pair plan = UtilsKt.computeGoldDiscount(skuDetailsMap, campaignPrices, campaignActive, prefs, wholeNumberFormat, couponDuration);
                // With the six-month button on screen the saving sits on the yearly button;
                // otherwise the save view shows the percentage and the effective price, e.g.
                // "Effective price - $4/month".
                if (sixMonthButton.isShown()) {
                    saveYearlyButtonText.setVisibility(View.VISIBLE);
                    param.verticalBias = 0.25f;
                    saveYearlyButtonText.setText("Save " + plan.getSecond() + "%");
                } else {
                    saveYearlyView.setVisibility(View.VISIBLE);
                    yearlyCouponEffectiveText.setVisibility(View.VISIBLE);
                    param.verticalBias = 0.25f;
                    param.horizontalBias = 0.9f;
                    yearlySavePercentText.setText("Save " + plan.getSecond() + "%");
                    yearlyCouponEffectiveText.setText("Effective price - " + (String) plan.getFirst() + "/month");
                }
                yearCouponApplied.setLayoutParams(param);
                break;
            default:
                monthCouponApplied.setVisibility(View.GONE);
                sixMonthCouponApplied.setVisibility(View.GONE);
                yearCouponApplied.setVisibility(View.GONE);
                saveButtonText.setVisibility(View.GONE);
                saveYearlyButtonText.setVisibility(View.GONE);
                saveMonthlyView.setVisibility(View.GONE);
                saveYearlyView.setVisibility(View.GONE);
                break;
        }

        couponState.getVisible().setValue(couponApplied);
        couponState.getEnabled().setValue(couponError);
    }

    /**
     * Creates the billing lifecycle once and initializes it only when there is no client or it is
     * not ready, so the retry tap does not reconnect a ready client. isCampaign is true when PayU
     * details exist and the PayU flag is 1.
     */
    private void setupBillingClient() {
        if (billingLifecycle == null) {
            billingLifecycle = new BillingLifecycle(this).getInstance();
        }

        if (billingLifecycle.getClient() == null || !billingLifecycle.isReady()) {
            boolean isCampaign = !database.getPayuDetails().isEmpty() && UtilsKt.getPayuFlag(database) == 1;

            billingLifecycle.initialize(new BillingCallback() {
                                            @Override
                                            public void onAlternateBilling() {
                                                System.out.println("Alternate Billing");
                                            }

                                            @Override
                                            public void onBillingReady() {

                                                // Without a campaign response the SKU list is
                                                // queried as soon as billing is ready; with one, the
                                                // delayed refresh set up in onCreate does it.
                                                if (UtilsKt.getCampaignResponse() == null) {
                                                    refreshSkuList();
                                                }
                                                // Magazine mode: the price-list fragment is
                                                // attached, and the first magazine row supplies the
                                                // gold flag and the name.
                                                if (!magazineId.isEmpty()) {
                                                    showPriceListFragment();
                                                    magazineResponse = database.getMagazineData(magazineId);
                                                    if (magazineResponse != null && !magazineResponse.isEmpty()) {
                                                        if (magazineResponse.get(0).getMag_gold().equalsIgnoreCase("0")) {
                                                            isGold = magazineResponse.get(0).getMag_gold();
                                                        }
                                                    }
                                                    if (magazineResponse != null && !magazineResponse.isEmpty()) {
                                                        magazineName = magazineResponse.get(0).getMag_Name();
                                                    }
                                                }
                                            }
                                        }, this, isCampaign
            );
        }
    }

    /**
     * Appends title and covers it with the click span and a light-blue color; start must be the
     * length before the append. With 40 characters already present, a 14-character title spans 40
     * to 54.
     */
    private void appendPolicyLink(SpannableStringBuilder spannable, int start, String title) {
        spannable.append(title);
        spannable.setSpan(new PolicyLinkSpan(title), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Closes the Play connection when one was created; called on back and after a sync.
     */
    private void releaseBilling() {
        if (billingLifecycle != null) {
            billingLifecycle.closeConnection();
        }
    }

    /**
     * Binds the Gold page views and their click handlers, loads the currency, draws the first
     * price or offer layout, and sets up the coupon field and the feature and terms texts. The
     * loading animation starts first, and the price redraw or onSkuDetailsLoaded ends it.
     */
    private void bindViews() {

        TextView termsTextView = findViewById(R.id.txt_terms_and_conditions_gold);

        familySharingButton = findViewById(R.id.btnFSharingEnable);

        // Family sharing is shown as included unless it is restricted or the region is low-price.
        if (!AppUtils.isFamilySharingRestricted(this) && !AppUtils.isLowPriceRegion(this)) {
            familySharingButton.setEnabled(true);
            ((TextView) familySharingButton.getView().findViewById(R.id.text)).setText(getResources().getString(R.string.included));
        }

        monthlyPriceText = findViewById(R.id.price_textView_2);
        cancelAnytimeText = findViewById(R.id.txtCancelAnytime);
        yearlyPriceText = findViewById(R.id.price_textView);
        yearlySaveText = findViewById(R.id.txtYearlySavePer);
        infoLayout = findViewById(R.id.info_textView);
        oneMonthOrLayout = findViewById(R.id.one_month_or_layout);
        oneMonthButton = findViewById(R.id.btnStartPayment);
        oneYearButton = findViewById(R.id.btnOneYearPayment);
        offerButton = findViewById(R.id.btnStartPaymentOffer);
        saveMonthlyView = findViewById(R.id.save_monthly_view);
        saveYearlyView = findViewById(R.id.save_yearly_view);
        monthlySavePercentText = saveMonthlyView.findViewById(R.id.txt_save_percentage);
        monthlyCouponEffectiveText = saveMonthlyView.findViewById(R.id.txt_coupon_effective);
        yearlySavePercentText = saveYearlyView.findViewById(R.id.txt_save_percentage);
        yearlyCouponEffectiveText = saveYearlyView.findViewById(R.id.txt_coupon_effective);
        offerTextView = findViewById(R.id.offerTextViewLayout);
        cancelAnytimeOfferText = findViewById(R.id.txtCancelAnytimeOffer);

        // An empty message animates the overlay without opening a progress dialog.
        showProgress("");
        // Monthly button: duration "2", and the campaign or coupon monthly SKU when set, else the
        // one updatePriceViews chose.
        oneMonthButton.setOnClickListener(v -> {

            HashMap<String, Object> actionProps = new HashMap<>();

            actionProps.put("OS", "Android");
            actionProps.put("Landing Page", "Payment Page");
            actionProps.put("Engagement", "GPP - One Month");
            actionProps.put("Page", pageName);
            AppUtils.trackEngagement(this, actionProps);

            goldDuration = "2";
            HashMap<String, Object> actionProps1 = new HashMap<>();
            actionProps1.put("interaction_type", "action");
            actionProps1.put("action", "GPP - One Month");
            actionProps1.put("ui_type", "fullscreen");
            actionProps1.put("feature_type", "plans_page");
            selectedPlanName = "Monthly";
            new EventTracker().trackEvent(actionProps1);
            if (goldOneMonthSku != null && !TextUtils.isEmpty(goldOneMonthSku)) {
                startPurchase(goldOneMonthSku, 1);
            } else {
                startPurchase(oneMonthIdentifier, 1);
            }
        });

        // Six-month button: marks a Gold purchase, duration "5", and uses the six-month SKU or,
        // when none is set, currentIdentifier.
        sixMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, Object> actionProps = new HashMap<>();
                actionProps.put("OS", "Android");
                actionProps.put("Landing Page", "Payment Page");
                actionProps.put("Engagement", "GPP - Six Month");
                actionProps.put("Page", pageName);
                AppUtils.trackEngagement(GoldPaymentActivityNew.this, actionProps);

                isGoldPurchase = true;

                goldDuration = "5";

                HashMap<String, Object> actionProps1 = new HashMap<>();
                actionProps1.put("interaction_type", "action");
                actionProps1.put("action", "GPP - Six Month");
                actionProps1.put("ui_type", "fullscreen");
                actionProps1.put("feature_type", "plans_page");
                selectedPlanName = "6 Months";
                new EventTracker().trackEvent(actionProps1);

                if (goldSixMonthSku != null && !TextUtils.isEmpty(goldSixMonthSku)) {
                    startPurchase(goldSixMonthSku, 1);
                } else {
                    startPurchase(currentIdentifier, 1);
                }
            }
        });

        // Yearly button: duration "6", and the campaign or coupon yearly SKU when set, else
        // currentIdentifier.
        oneYearButton.setOnClickListener(v -> {

            HashMap<String, Object> actionProps = new HashMap<>();
            actionProps.put("OS", "Android");
            actionProps.put("Landing Page", "Payment Page");
            actionProps.put("Engagement", "GPP - One Year");
            actionProps.put("Page", pageName);

            HashMap<String, Object> actionProps1 = new HashMap<>();
            actionProps1.put("interaction_type", "action");
            actionProps1.put("action", "GPP - One Year");
            actionProps1.put("ui_type", "fullscreen");
            actionProps1.put("feature_type", "plans_page");

            new EventTracker().trackEvent(actionProps1);
            AppUtils.trackEngagement(this, actionProps);
            goldDuration = "6";
            selectedPlanName = "Yearly";

            if (goldOneYearSku != null && !TextUtils.isEmpty(goldOneYearSku)) {
                startPurchase(goldOneYearSku, 1);
            } else {
                startPurchase(currentIdentifier, 1);
            }
        });

        // Offer button buys GOLD_THREE_MONTH_OFFER with duration "6", so the order duration and
        // success title follow the yearly values.
        offerButton.setOnClickListener(v -> {

            HashMap<String, Object> actionProps = new HashMap<>();
            actionProps.put("OS", "Android");
            actionProps.put("Landing Page", "Payment Page");
            actionProps.put("Engagement", "GPP - 3 Month Offer");
            actionProps.put("Page", pageName);

            HashMap<String, Object> actionProps1 = new HashMap<>();
            actionProps1.put("interaction_type", "action");
            actionProps1.put("action", "GPP - 3 Month Offer");
            actionProps1.put("ui_type", "fullscreen");
            actionProps1.put("feature_type", "plans_page");
            selectedPlanName = "Quarterly";

            new EventTracker().trackEvent(actionProps1);
            AppUtils.trackEngagement(this, actionProps);

            goldDuration = "6";

            startPurchase(ProductIds.GOLD_THREE_MONTH_OFFER, 1);
        });

        closeButton.setOnClickListener(v -> onBackPressed());
        closeMainButton.setOnClickListener(v -> onBackPressed());
        userDetails = database.getUserDetails();

        // The event section becomes the Gold payment source unless the page was opened from a deep
        // link or push notification.
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection(AppConstants.SOURCE_GOLD_PAYMENT);
        }
        UtilsKt.trackEventBasic(GoldPaymentActivityNew.this, "page_view", userDetails, null, UserPrefs.getInstance(this).getEventSection(), true, null);
        afSub1 = UserPrefs.getInstance(this).getStringWithDefault("af_sub1", "");

        // Order currency falls back to "USD" when no forex row exists for the user's country; the
        // stored "sku_currency" takes precedence when orders are built.
        ArrayList<Forex> forexList = database.getForexRates(userDetails.getCountry_Code());
        if (forexList.isEmpty()) {
            currencyCode = "USD";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
        }

        // Only the Gold page draws prices here; skuDetailsMap may still be empty, and
        // onSkuDetailsLoaded redraws once the full query returns.
        if (magazineId.isEmpty()) {
            if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                showGoldOfferLayout();
            } else {
                updatePriceViews();
            }
        }
        TextView family_textView = findViewById(R.id.family_textView);
        TextView offline_textView = findViewById(R.id.offline_textView);
        String strong_family_access_header = getString(R.string.family_access_small);
        String family_access_header = getString(R.string.share_your_subscription_with);
        String family_access_subheader = getString(R.string.four_family_members);
        String strong_offline_access_header = getString(R.string.offline_Reading_text);
        String offline_access_haeder = getString(R.string.download_titles_and_read_on);
        String offline_access_subheader = getString(R.string.the_go_without_internet);

        couponCompose = findViewById(R.id.coupon_compose);
        couponCompose.setVisibility(View.VISIBLE);

        monthCouponApplied = findViewById(R.id.month_coupon_applied);
        yearCouponApplied = findViewById(R.id.year_coupon_applied);
        sixMonthCouponApplied = findViewById(R.id.six_month_coupon_applied);

        // The coupon state is created even when the coupon field is not attached, because
        // updateCouponViews and the plan cards write to it.
        couponState = new ComposeStateHolder();
        // The coupon field is attached only when the "discountcoupon" preference is true; its
        // handler does the same apply and remove steps as the plan-card callback.
        if (UserPrefs.getInstance(this).getBoolean("discountcoupon", false)) {
            UtilsKt.setCouponCompose(couponCompose, couponState, (Function2<Boolean, String, Unit>) (removed, code) -> {
                if (!removed) {
                    applyCoupon(code);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("feature_name", "coupon");
                    map.put("interaction_type", "action");
                    map.put("feature_type", couponCode);
                    map.put("action", "remove");
                    map.put("section", prefs.getEventSection().replaceFirst("^mg_", ""));
                    map.put("status", "failure");
                    map.put("message", "Failure - Coupon Removed");
                    UtilsKt.trackUserEvent(GoldPaymentActivityNew.this, "engagement", userDetails, null, prefs.getEventSection(), map, true);
                    couponState.getText().setValue("");
                    couponApplied = false;
                    couponError = false;
                    if (!campaignActive) {
                        campaignPrices.clear();
                    }
                    resetCouponPreferences();
                    couponDuration = -1;
                    refreshSkuList();
                    updateCouponViews();
                }
                couponCode = code;
                // The handler is a Kotlin Function2 returning Unit, and null is returned from the
                // Java lambda.
                return null;
            });
        }

        // From API 24 Html.fromHtml takes a mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            offline_textView.setText(Html.fromHtml(buildHtmlLabel(strong_offline_access_header, offline_access_haeder + "<br>" + offline_access_subheader + "</br>"), Html.FROM_HTML_MODE_LEGACY));

            family_textView.setText(Html.fromHtml(buildHtmlLabel(strong_family_access_header, family_access_header + "<br>" + family_access_subheader + "</br>"), Html.FROM_HTML_MODE_LEGACY));

            TextView read_textView = findViewById(R.id.read_textView);
            read_textView.setText(Html.fromHtml(getString(R.string.pop_txt_html), Html.FROM_HTML_MODE_LEGACY));

            TextView access_now = findViewById(R.id.access_textView);
            access_now.setText(Html.fromHtml(getString(R.string.curated_articles_html), Html.FROM_HTML_MODE_LEGACY));

        } else {
            offline_textView.setText(Html.fromHtml(buildHtmlLabel(strong_offline_access_header, offline_access_haeder + "<br>" + offline_access_subheader + "</br>")));
            family_textView.setText(Html.fromHtml(buildHtmlLabel(strong_family_access_header, family_access_header + "<br>" + family_access_subheader + "</br>")));

            TextView read_textView = findViewById(R.id.read_textView);
            read_textView.setText(Html.fromHtml(getString(R.string.pop_txt_html)));

            TextView access_now = findViewById(R.id.access_textView);
            access_now.setText(Html.fromHtml(getString(R.string.curated_articles_html)));
        }

        // Terms text: the charge notice, then the privacy policy link, " & " and the terms-of-use
        // link.
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        spannable.append(getResources().getString(R.string.if_you_choose_to_purchase_payment_will_be_charged));

        String privacyPolicyTitle = getResources().getString(R.string.privacy_policy);
        appendPolicyLink(spannable, spannable.length(), privacyPolicyTitle);

        spannable.append(" & ");
        String termsOfUseTitle = getResources().getString(R.string.terms_of_use);

        appendPolicyLink(spannable, spannable.length(), termsOfUseTitle);

        // LinkMovementMethod is what lets taps on the ClickableSpan reach PolicyLinkSpan.onClick.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(spannable);
    }

    /**
     * Ends the loading state: the Gold frame fades to full opacity, the overlay fades out and is
     * set GONE when its fade ends, and the progress dialog is dismissed. Nothing happens once the
     * activity is finishing.
     */
    private void closeFragmentProgress() {
        if (!isFinishing()) {
            goldFrameLayout.animate().
                    alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            animateLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);
                        }
                    });
            if (!isFinishing()) {
                if (progressFragment != null && progressFragment.isAdded()) {
                    // dismissAllowingStateLoss lets this run after the activity saved its state
                    // without throwing.
                    progressFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    private void initDataStore() {
        new CoroutineAsyncTask<Void, Void, Void>("getDynamoDBInstance") {

            @Override
            public Void doInBackground(Void... voids) {
                apiClient = new MagazineApiClient(GoldPaymentActivityNew.this);
                return null;
            }
        }.execute();
    }

    /**
     * Wraps a bold title and a small subtitle: ("Offline", "Read") gives
     * "<b>Offline</b><br></br><small>Read</small>".
     */
    private String buildHtmlLabel(String title, String subtitle) {
        return "<b>" + title + "</b>" + "<br></br>" + "<small>" + subtitle + "</small>";
    }

    /**
     * Starts the loading state: both frames fade to full opacity and, for a non-empty message, a
     * progress dialog opens. Skipped once the activity is finishing.
     */
    private void showProgress(String message) {

        if (!isFinishing()) {
            goldFrameLayout.animate().
                    alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            animateLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
            if (!message.isEmpty()) {
                showProgressDialog(message);
            }
        }
    }

    /**
     * Shows message in a PaymentProgressDialog under the "progress" tag; closeFragmentProgress
     * does not dismiss it, because progressFragment is not updated.
     */
    private void showErrorDialog(String message) {
        PaymentProgressDialog mDialogFragment = PaymentProgressDialog.newInstance(message, false);
        mDialogFragment.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Opens a Flurry session, logs event under magazineName and closes the session.
     */
    private void trackPurchaseFlow(String event) {
        AnalyticsConfig.init();
        FlurryAgent.onStartSession(this);
        FlurryTracker mFlurryTracker = new FlurryTracker(this);
        mFlurryTracker.logEvent(magazineName, event);
        FlurryAgent.onEndSession(this);
    }

    private void endAnalyticsSession() {
        FlurryTracker mFlurryTracker = new FlurryTracker(this);
        mFlurryTracker.logScreen("GoldPaymentActivity");
    }

    /**
     * Puts the magazine price list in subscribe_price_list; commitAllowingStateLoss keeps the
     * commit from throwing if billing becomes ready after the state was saved.
     */
    private void showPriceListFragment() {
        Fragment mFragment = SubscriptionPlanFragment2.newInstance(magazineId, editionId, showSubscription);
        getSupportFragmentManager().beginTransaction().replace(R.id.subscribe_price_list, mFragment, mFragment.getTag()).commitAllowingStateLoss();
    }

    /**
     * Builds the os_payment_prompt nudge event from a Play response code: 0 is a view with an
     * empty action, 1 a user_cancelled action, and other codes carry only the base fields.
     */
    private static Map<String, Object> buildNudgeProperties(int billingCode) {
        Map<String, Object> nudgeProps = new HashMap<>();
        nudgeProps.put("feature_name", "nudge");
        nudgeProps.put("feature_type", "os_payment_prompt");
        nudgeProps.put("ui_type", "popup");
        nudgeProps.put("referrer", UtilsKt.getCurrentTab());
        if (billingCode == 0) {
            nudgeProps.put("interaction_type", "view");
            nudgeProps.put("action", "");
        } else if (billingCode == 1) {
            nudgeProps.put("interaction_type", "action");
            nudgeProps.put("action", "user_cancelled");
        }
        return nudgeProps;
    }

    /**
     * Nothing happens when the price list reports no plans.
     */
    @Override
    public void onPlansEmpty() {
    }

    /**
     * Queries one subscription product with this activity as SkuDetailsCallback, so the result
     * reaches onSkuDetailsLoaded.
     */
    private void queryProductDetails(String sku) {
        List<String> product_ids = new ArrayList<>();
        product_ids.add(sku);
        SkuDetailsFetcher fetcher = new SkuDetailsFetcher();
        fetcher.querySkuDetailsSubs(billingLifecycle.getClient(), product_ids, this);
    }

    /**
     * Single-issue purchase from the price list. It needs a network connection, a logged-in user
     * and no forced login, otherwise it shows a toast or the login screen. The order type is
     * "magazine_singleissue" with duration "0" and the fragment's amount, and the product is
     * queried as an in-app item before the order goes out.
     */
    @Override
    public void onSingleIssueSelected(Issues item, boolean isAddBtnSelected, String amountTag) {
        if (AppUtils.isNetworkAvailable(this)) {
            isGoldPurchase = false;
            if (isLoggedIn()) {
                if (!AppUtils.requiresLogin(GoldPaymentActivityNew.this)) {

                    // Progress appears even when a purchase is already in progress and this call
                    // places no order.
                    showProgress(getResources().getString(R.string.verfying_your_purchase));
                    currentIdentifier = item.getEditionPriceIdentifier();
                    Log.e("currentIdentifier", currentIdentifier);
                    subscriptionDuration = "0";
                    if (!purchaseInProgress) {
                        purchaseInProgress = true;
                        UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");
                        issueId = item.getEditionId();
                        editionName = item.getEditionName();
                        // A user without an id is reloaded from the database, which also replaces
                        // userDetails for the rest of the request.
                        String uid = userDetails != null && userDetails.getUserID() != null
                                ? userDetails.getUserID()
                                : (userDetails = database.getUserDetails()).getUserID();
                        // selectedSku is the edition's identifier for the add button, otherwise
                        // whatever PriceIdentifierResolver maps the edition price to; the order
                        // itself uses the edition's identifier in both cases.
                        if (isAddBtnSelected) {
                            selectedSku = item.getEditionPriceIdentifier();
                        } else {
                            String itemAmount = item.getEditionPrice();
                            selectedSku = new PriceIdentifierResolver().resolve(this, itemAmount);
                        }
                        queryInAppProduct(item.getEditionPriceIdentifier());
                        String skuList = item.getEditionPriceIdentifier();

                        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        InitPlaceOrderRequest request = new InitPlaceOrderRequest();
                        request.setDeviceId(deviceID);
                        if (!UtilsKt.getCampaignId().isEmpty()) {
                            request.setCampaign_id(UtilsKt.getCampaignId());
                        }
                        request.setSku(skuList);
                        request.setUserId(uid);
                        request.setUserUniqueId(userDetails.getUuID());
                        request.setMagId(magazineId);

                        SharedPreferences mSharedPreferences = getSharedPreferences("referral", MODE_PRIVATE);
                        if (mSharedPreferences != null) {
                            request.setReferrer(mSharedPreferences.getString("referrer_api", ""));
                        }
                        request.setIssueId(item.getEditionId());
                        request.setType("magazine_singleissue");
                        request.setApp("evrorex");

                        String refer_id_1 = this.getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");

                        if (!refer_id_1.isEmpty()) {
                            request.setReferrerId(refer_id_1);
                        }

                        request.setDuration(subscriptionDuration);
                        request.setPackageName(getApplicationContext().getPackageName());
                        request.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                        request.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                        request.setAmount(String.valueOf(amountTag));
                        request.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));

                        Device device = new Device();
                        device.setDeviceId(deviceID);
                        device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                        device.setCountry(userDetails.getCountry_Code());
                        device.setOs("Android");
                        device.setOsVersion(Build.VERSION.RELEASE);
                        device.setAppVersion(appVersionName);
                        device.setAppVersionCode(String.valueOf(appVersionCode));
                        request.setDevice(device);

                        String login_partner_id = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                        InitPlaceOrderTask placeOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", login_partner_id);
                        placeOrderTask.setListener(GoldPaymentActivityNew.this);
                        placeOrderTask.execute(request);

                        new EventTracker().trackPurchaseInitiated(request, this.couponCode, this.trialDuration);
                    }
                } else {
                    launchLoginActivity();
                }
                // Flurry tracking runs whenever an order is in progress, including one started by
                // an earlier call.
                if (purchaseInProgress) {
                    endAnalyticsSession();
                    trackPurchaseFlow(getResources().getString(R.string.single_issues));
                }
            } else {
                launchLoginActivity();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Magazine subscription picked in the price list. The duration label is compared with the
     * one_year, six_months, three_months and one_month strings to give "6", "5", "4" and "2"; "0"
     * stays "0", and an unmatched label keeps the previous code. The product query starts before
     * the login checks.
     */
    @Override
    public void onPlanSelected(String amount, String currency, String duration, String sku, boolean isAddBtnSelected, int paymentInitiated) {
        if (AppUtils.isNetworkAvailable(this)) {
            currentIdentifier = sku;
            Log.e("currentIdentifier", sku);
            editionName = "";
            isGoldPurchase = false;
            if (duration.equals("0")) {
                subscriptionDuration = "0";
            } else if (duration.equals(getResources().getString(R.string.one_year))) {
                subscriptionDuration = "6";
            } else if (duration.equals(getResources().getString(R.string.six_months))) {
                subscriptionDuration = "5";
            } else if (duration.equals(getResources().getString(R.string.three_months))) {
                subscriptionDuration = "4";
            } else if (duration.equals(getResources().getString(R.string.one_month))) {
                subscriptionDuration = "2";
            }
            if (!purchaseInProgress) {
                queryProductDetails(sku);

                // A guest, or a user who must log in again, is sent to the login screen instead of
                // placing an order.
                if (isLoggedIn()) {
                    if (!AppUtils.requiresLogin(this)) {
                        showProgress(getResources().getString(R.string.verfying_your_purchase));
                        purchaseInProgress = true;
                        UserPrefs.getInstance(GoldPaymentActivityNew.this).putString(paymentModeKey, "GoogleInApp");
                        selectedSku = sku;
                        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        InitPlaceOrderRequest request = new InitPlaceOrderRequest();
                        request.setDeviceId(deviceID);
                        if (!UtilsKt.getCampaignId().isEmpty()) {
                            request.setCampaign_id(UtilsKt.getCampaignId());
                        }
                        request.setSku(sku);
                        request.setUserId(userDetails.getUserID());
                        request.setUserUniqueId(userDetails.getUuID());
                        request.setMagId(magazineId);

                        SharedPreferences mSharedPreferences = getSharedPreferences("referral", MODE_PRIVATE);
                        if (mSharedPreferences != null) {
                            request.setReferrer(mSharedPreferences.getString("referrer_api", ""));
                        }

                        request.setType("magazine_subscription");
                        request.setApp("evrorex");
                        String refer_id_1 = this.getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");

                        if (!refer_id_1.isEmpty()) {
                            request.setReferrerId(refer_id_1);
                        }

                        request.setDuration(subscriptionDuration);
                        request.setPackageName(getApplicationContext().getPackageName());
                        request.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                        request.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                        request.setAmount(String.valueOf(amount));
                        Device device = new Device();
                        device.setDeviceId(deviceID);
                        device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                        device.setCountry(userDetails.getCountry_Code());
                        device.setOs("Android");
                        device.setOsVersion(Build.VERSION.RELEASE);
                        device.setAppVersion(appVersionName);
                        device.setAppVersionCode(String.valueOf(appVersionCode));
                        request.setDevice(device);
                        request.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
                        String login_partner_id = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                        InitPlaceOrderTask placeOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", login_partner_id);
                        placeOrderTask.setListener(this);
                        placeOrderTask.execute(request);

                        new EventTracker().trackPurchaseInitiated(request, this.couponCode, this.trialDuration);

                    } else {
                        launchLoginActivity();
                    }
                } else {
                    launchLoginActivity();
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
        if (purchaseInProgress) {
            endAnalyticsSession();
            trackPurchaseFlow(getResources().getString(R.string.subscription));
        }
    }

    /**
     * Opens login with request code 500, which onActivityResult handles by reloading the user.
     */
    public void launchLoginActivity() {
        if (!isFinishing()) {
            Intent loginIntent = new Intent(GoldPaymentActivityNew.this, LoginNewActivity.class);
            loginIntent.putExtra("fromActivity", "Register");
            loginIntent.putExtra("is_gold", isGold);
            startActivityForResult(loginIntent, 500);
        }
    }

    /**
     * Starts a Gold purchase for iden_id after resetting subscriptionDuration. Offline shows a
     * toast. When AppUtils.canPurchase allows it, a guest goes through startGuestPurchase with
     * location, while a logged-in user with no open order gets the product query and a "gold"
     * order with goldDuration and amount "0", answered in onInitPlaceOrder.
     */
    private void startPurchase(String iden_id, int location) {
        subscriptionDuration = "-1";

        if (AppUtils.isNetworkAvailable(GoldPaymentActivityNew.this)) {
            if (AppUtils.canPurchase(this)) {
                isGoldPurchase = true;
                // Guests go through guest login first, and purchaseInProgress is not checked on
                // that path; onGuestLoginSuccess calls this method again.
                if (!isLoggedIn()) {
                    startGuestPurchase(iden_id, location);
                } else if (!purchaseInProgress) {
                    UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");

                    // An empty SKU shows an error dialog before any flag is set.
                    if (iden_id == null || iden_id.isEmpty()) {
                        showErrorDialog(getResources().getString(R.string.some_thing_went_wrong));
                        return;
                    }
                    selectedSku = iden_id;

                    showProgress(getResources().getString(R.string.verfying_your_purchase));

                    // The product details must be in productDetailsMap by the time the order
                    // succeeds, so the query starts before the order request.
                    queryProductDetails(selectedSku);

                    purchaseInProgress = true;
                    UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");

                    String deviceID = Settings.Secure.getString(GoldPaymentActivityNew.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                    InitPlaceOrderRequest request = new InitPlaceOrderRequest();
                    request.setDeviceId(deviceID);
                    request.setSku(selectedSku);
                    if (!UtilsKt.getCampaignId().isEmpty()) {
                        request.setCampaign_id(UtilsKt.getCampaignId());
                    }
                    request.setUserId(userDetails.getUserID());
                    request.setUserUniqueId(userDetails.getUuID());

                    SharedPreferences mSharedPreferences = getSharedPreferences("referral", MODE_PRIVATE);
                    if (mSharedPreferences != null) {
                        request.setReferrer(mSharedPreferences.getString("referrer_api", ""));
                    }
                    request.setType("gold");
                    request.setApp("evrorex");
                    request.setDuration(goldDuration);
                    String refer_id_1 = this.getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");

                    if (!refer_id_1.isEmpty()) {
                        request.setReferrerId(refer_id_1);
                    }
                    request.setGoogleId(UserPrefs.getInstance(this).getStringWithDefault("googleId", ""));

                    request.setPackageName(getApplicationContext().getPackageName());
                    request.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                    request.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                    request.setAmount("" + 0);
                    Device device = new Device();
                    device.setDeviceId(deviceID);
                    device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                    device.setCountry(userDetails.getCountry_Code());
                    device.setOs("Android");
                    device.setOsVersion(Build.VERSION.RELEASE);
                    device.setAppVersion(appVersionName);
                    device.setAppVersionCode(String.valueOf(appVersionCode));
                    request.setDevice(device);
                    request.setToken(UserPrefs.getInstance(this).getUserTokenFrom(GoldPaymentActivityNew.this));
                    String login_partner_id = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");

                    InitPlaceOrderTask placeOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", login_partner_id);
                    placeOrderTask.setListener(GoldPaymentActivityNew.this);
                    placeOrderTask.execute(request);

                    new EventTracker().trackPurchaseInitiated(request, this.couponCode, this.trialDuration);
                }
            }
        } else {
            Toast.makeText(GoldPaymentActivityNew.this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
        if (purchaseInProgress) {
            endAnalyticsSession();

            trackPurchaseFlow(flurryEventName);
        }
    }

    /**
     * Guest login for a purchase: the SKU and payment type go in the bundle that
     * onGuestLoginSuccess reads to resume, and the outcome arrives in onGuestLoginSuccess or
     * onGuestLoginFailed.
     */
    private void startGuestPurchase(String identifier, int paymentInit) {
        showProgress("Loading...");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSub", false);
        bundle.putString("identifier", identifier);
        bundle.putInt("paymentType", paymentInit);
        new GuestLoginTask(this, bundle);
    }

    /**
     * Validates a coupon with the server and, on success, swaps in its SKU for the plan it
     * targets; nudge prices are fetched again first. The duration picks the plan: "2" monthly and
     * "6" yearly are accepted, "5" only when the campaign has a six-month SKU, and other codes are
     * rejected. A discount SKU is preferred over a base SKU, and every outcome sends a coupon
     * engagement event.
     */
    private void applyCoupon(String couponText) {
        PlanPriceManager.INSTANCE.startBilling(this, map -> campaignPrices.putAll(map));

        showProgress("Applying Coupon...");
        ApplyCouponRequest request = new ApplyCouponRequest(couponText, "android", "8.70.0");
        new ApplyCouponTask("ApplyCoupon", couponResponse -> {
            closeFragmentProgress();
            HashMap<String, Object> map = new HashMap<>();
            map.put("feature_name", "coupon");
            map.put("interaction_type", "action");
            map.put("feature_type", couponText);
            map.put("action", "apply");
            map.put("section", prefs.getEventSection().replaceFirst("^mg_", ""));

            if (couponResponse != null) {
                // trialDuration is updated for any non-null response, accepted or not.
                trialDuration = String.valueOf(couponResponse.getTrialDuration());
                if (Boolean.TRUE.equals(couponResponse.getStatus())) {
                    if (couponResponse.getAttributes() != null && couponResponse.getAttributes().getDiscountSku() != null && !couponResponse.getAttributes().getDiscountSku().getAndroid().isBlank()) {
                        if (Objects.equals(couponResponse.getDuration(), "2")) {
                            goldOneMonthSku = couponResponse.getAttributes().getDiscountSku().getAndroid();
                            if (campaignActive) {
                                // The SKU being replaced is saved under a "campaign..." or
                                // "config..." key first, so resetCouponPreferences can restore it.
                                prefs.putString("campaigngoldonemonth", prefs.getStringPref("goldonemonth"));
                            } else {
                                prefs.putString("configgoldonemonth", prefs.getStringPref("goldonemonth"));
                            }
                            prefs.putString("goldonemonth", couponResponse.getAttributes().getDiscountSku().getAndroid());
                            couponState.getText().setValue("This coupon is valid only for the monthly plan");

                            couponApplied = true;
                            couponError = false;
                            couponDuration = Integer.parseInt(couponResponse.getDuration());

                            updateCouponViews();

                            map.put("message", "Coupon Applied");
                            map.put("status", "success");
                        } else if (Objects.equals(couponResponse.getDuration(), "6")) {
                            if (campaignActive) {
                                prefs.putString("campaigngoldoneyear", prefs.getStringPref("goldoneyear"));
                            } else {
                                prefs.putString("configgoldoneyear", prefs.getStringPref("goldoneyear"));
                            }
                            goldOneYearSku = couponResponse.getAttributes().getDiscountSku().getAndroid();
                            prefs.putString("goldoneyear", couponResponse.getAttributes().getDiscountSku().getAndroid());
                            couponState.getText().setValue("This coupon is valid only for the annual plan");

                            couponApplied = true;
                            couponError = false;
                            couponDuration = Integer.parseInt(couponResponse.getDuration());
                            updateCouponViews();

                            map.put("message", "Coupon Applied");
                            map.put("status", "success");
                        } else if (Objects.equals(couponResponse.getDuration(), "5")) {
                            if (CampaignSkuUtils.INSTANCE.getSixMonthSku(GoldPaymentActivityNew.this) != null && !CampaignSkuUtils.INSTANCE.getSixMonthSku(GoldPaymentActivityNew.this).isEmpty()) {
                                if (campaignActive) {
                                    prefs.putString("campaigngoldsixmonth", prefs.getStringPref("goldsixmonth"));
                                } else {
                                    prefs.putString("configgoldsixmonth", prefs.getStringPref("goldsixmonth"));
                                }
                                goldSixMonthSku = couponResponse.getAttributes().getDiscountSku().getAndroid();
                                couponState.getText().setValue("This coupon is valid only for the half yearly plan");
                                prefs.putString("goldsixmonth", couponResponse.getAttributes().getDiscountSku().getAndroid());

                                couponApplied = true;
                                couponError = false;
                                couponDuration = Integer.parseInt(couponResponse.getDuration());
                                updateCouponViews();

                                map.put("message", "Coupon Applied");
                                map.put("status", "success");
                            } else {
                                // Rejection: the field shows the message, the coupon is marked not
                                // applied, and nudge prices are dropped outside a campaign.
                                couponState.getEnabled().setValue(true);
                                couponState.getVisible().setValue(false);
                                couponState.getText().setValue("This coupon code is not valid for available plans");
                                couponApplied = false;
                                couponDuration = -1;
                                map.put("status", "failure");
                                map.put("message", "This coupon code is not valid for available plans");
                                if (!campaignActive) {
                                    campaignPrices.clear();
                                }
                            }
                        } else {
                            couponState.getEnabled().setValue(true);
                            couponState.getVisible().setValue(false);
                            couponState.getText().setValue("This coupon code is not valid for available plans");
                            couponApplied = false;
                            couponDuration = -1;
                            if (!campaignActive) {
                                campaignPrices.clear();
                            }
                            map.put("status", "failure");
                            map.put("message", "This coupon code is not valid for available plans");
                        }
                    } else if (couponResponse.getAttributes() != null && couponResponse.getAttributes().getBaseSku() != null && !couponResponse.getAttributes().getBaseSku().getAndroid().isBlank()) {

                        // The base-SKU path repeats the discount-SKU steps: the replaced SKU is
                        // saved, the base SKU written to field and preference, and code 5 needs a
                        // campaign six-month SKU.
                        if (Objects.equals(couponResponse.getDuration(), "2")) {
                            goldOneMonthSku = couponResponse.getAttributes().getBaseSku().getAndroid();
                            if (campaignActive) {
                                prefs.putString("campaigngoldonemonth", prefs.getStringPref("goldonemonth"));
                            } else {
                                prefs.putString("configgoldonemonth", prefs.getStringPref("goldonemonth"));
                            }
                            prefs.putString("goldonemonth", couponResponse.getAttributes().getBaseSku().getAndroid());
                            couponState.getText().setValue("This coupon is valid only for the monthly plan");

                            map.put("message", "Coupon Applied");
                            map.put("status", "success");
                            couponApplied = true;
                            couponError = false;
                            couponDuration = Integer.parseInt(couponResponse.getDuration());
                            updateCouponViews();

                        } else if (Objects.equals(couponResponse.getDuration(), "6")) {
                            goldOneYearSku = couponResponse.getAttributes().getBaseSku().getAndroid();
                            if (campaignActive) {
                                prefs.putString("campaigngoldoneyear", prefs.getStringPref("goldoneyear"));
                            } else {
                                prefs.putString("configgoldoneyear", prefs.getStringPref("goldoneyear"));
                            }
                            prefs.putString("goldoneyear", couponResponse.getAttributes().getBaseSku().getAndroid());
                            couponState.getText().setValue("This coupon is valid only for the yearly plan");
                            couponApplied = true;
                            couponError = false;
                            couponDuration = Integer.parseInt(couponResponse.getDuration());
                            updateCouponViews();

                            map.put("message", "Coupon Applied");
                            map.put("status", "success");
                        } else if (Objects.equals(couponResponse.getDuration(), "5")) {
                            if (CampaignSkuUtils.INSTANCE.getSixMonthSku(GoldPaymentActivityNew.this) != null && !CampaignSkuUtils.INSTANCE.getSixMonthSku(GoldPaymentActivityNew.this).isEmpty()) {
                                goldSixMonthSku = couponResponse.getAttributes().getBaseSku().getAndroid();
                                if (campaignActive) {
                                    prefs.putString("campaigngoldsixmonth", prefs.getStringPref("goldsixmonth"));
                                } else {
                                    prefs.putString("configgoldsixmonth", prefs.getStringPref("goldsixmonth"));
                                }
                                prefs.putString("goldsixmonth", couponResponse.getAttributes().getBaseSku().getAndroid());
                                couponState.getText().setValue("This coupon is valid only for the half yearly plan");

                                couponApplied = true;
                                couponError = false;
                                couponDuration = Integer.parseInt(couponResponse.getDuration());
                                updateCouponViews();

                                map.put("message", "Coupon Applied");
                                map.put("status", "success");
                            } else {
                                couponState.getEnabled().setValue(true);
                                couponState.getVisible().setValue(false);
                                map.put("status", "failure");
                                map.put("message", "This coupon code is not valid for available plans");
                                couponState.getText().setValue("This coupon code is not valid for available plans");
                                couponApplied = false;
                                couponDuration = -1;
                                if (!campaignActive) {
                                    campaignPrices.clear();
                                }
                            }
                        } else {
                            couponState.getEnabled().setValue(true);
                            couponState.getVisible().setValue(false);
                            map.put("status", "failure");
                            map.put("message", "This coupon code is not valid for available plans");
                            couponState.getText().setValue("This coupon code is not valid for available plans");
                            couponApplied = false;
                            couponDuration = -1;
                            if (!campaignActive) {
                                campaignPrices.clear();
                            }
                        }
                    }

                    // Product details are queried again only when a coupon was applied and at
                    // least one gold SKU is set. When status is true but neither SKU is present,
                    // the coupon state is left as it was.
                    if (couponApplied && ((goldOneMonthSku != null && !goldOneMonthSku.isBlank())
                            || (goldOneYearSku != null && !goldOneYearSku.isBlank())
                            || (goldSixMonthSku != null && !goldSixMonthSku.isBlank()))) {
                        refreshSkuList();
                    }
                } else {
                    // A false status: the server's error message is shown and tracked when it has
                    // one, and the coupon is cleared.
                    couponState.getEnabled().setValue(true);
                    couponState.getVisible().setValue(false);
                    map.put("status", "failure");
                    if (couponResponse.getErrors() != null && couponResponse.getErrors().getMessage() != null) {
                        map.put("message", couponResponse.getErrors().getMessage());
                        couponState.getText().setValue(couponResponse.getErrors().getMessage());
                    }
                    couponApplied = false;
                    couponDuration = -1;
                    if (!campaignActive) {
                        campaignPrices.clear();
                    }
                }
            } else {
                // No response at all: a failure with "Unknown error occured" is tracked and the
                // coupon text cleared, while couponApplied and couponDuration keep their values.
                couponState.getEnabled().setValue(true);
                couponState.getVisible().setValue(false);
                map.put("status", "failure");
                map.put("message", "Unknown error occured");
                couponState.getText().setValue("");
                if (!campaignActive) {
                    campaignPrices.clear();
                }
            }

            UtilsKt.trackUserEvent(GoldPaymentActivityNew.this,
                    "engagement",
                    userDetails,
                    null,
                    prefs.getEventSection(),
                    map,
                    true);
        }).execute(request);
    }

    /**
     * Queries details for every SKU the page may show and marks the result as a full refresh, so
     * onSkuDetailsLoaded stores it in skuDetailsMap and redraws. The six-month and Lite SKUs are
     * reread from preferences, replacing the fields, while the month and year SKUs come from the
     * fields and are added even when null or empty. billingLifecycle must exist, so
     * setupBillingClient runs first.
     */
    final void refreshSkuList() {
        skuRefreshPending = true;
        List<String> allIds = new ArrayList<>();
        allIds.add(goldOneMonthSku);
        allIds.add(goldOneYearSku);
        goldSixMonthSku = prefs.getStringWithDefault("goldsixmonth", "");
        liteOneMonthSku = prefs.getStringWithDefault("liteonemonth", "");
        liteOneYearSku = prefs.getStringWithDefault("liteoneyear", "");

        if (goldSixMonthSku != null && !goldSixMonthSku.isEmpty()) {
            allIds.add(goldSixMonthSku);
        }

        allIds.add(ProductIds.GOLD_ONE_YEAR_INTL_LOW);
        allIds.add(ProductIds.GOLD_ONE_MONTH_INTL_LOW);
        allIds.add(ProductIds.GOLD_ONE_MONTH_INTL);
        allIds.add(ProductIds.GOLD_ONE_MONTH);
        allIds.add(ProductIds.GOLD_ONE_YEAR);
        allIds.add(ProductIds.GOLD_ONE_YEAR_INTRO);
        allIds.add(ProductIds.GOLD_ONE_YEAR_INTL);
        allIds.add(ProductIds.GOLD_ONE_YEAR_INTL_INTRO);
        allIds.add(ProductIds.GOLD_THREE_MONTH_OFFER);
        allIds.add(ProductIds.GOLD_ONE_MONTH_REFERRAL);
        allIds.add(liteOneMonthSku);
        allIds.add(liteOneYearSku);

        allIds.add("com.autorenew.test");
        // The saved identifier is queried too, so the PLAN_TYPE_THIRD layout can price it.
        if (!savedIdentifier.isEmpty()) {
            allIds.add(savedIdentifier);
        }
        SkuDetailsFetcher fetcher_weekly = new SkuDetailsFetcher();
        fetcher_weekly.querySkuDetailsSubs(billingLifecycle.getClient(), allIds, this);
    }

    /**
     * Returns the billing lifecycle this page uses; null before setupBillingClient has run.
     */
    public BillingLifecycle getBillingLifecycle() {
        return billingLifecycle;
    }
}
