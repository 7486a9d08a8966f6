/*
 * Sells gold plans, magazine subscriptions and single issues. It prices plans from Play Billing
 * product details and places a backend order before each Play billing sheet opens. At startup
 * initBillingClient and loadCampaignConfig run, and onBillingReady calls loadPlanDetails, whose
 * result goes to onSkuDetailsLoaded and then updatePriceLabels. A purchase runs
 * startGooglePurchase, InitPlaceOrderTask, onInitPlaceOrder, handlePlaceOrderResponse,
 * onPurchaseComplete, PurchaseSyncTask and onPurchaseVerified, and the sync callbacks end in
 * onSyncCompleted, which sets the result and finishes. isVerifyingPurchase holds off a second
 * start, planDuration with selectedSku and selectedMonthlySku picks the SKU and analytics labels,
 * and coupons swap plan SKU preferences that revertCouponPrefs restores.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PaymentTypeAdapter;
import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.tier.UrlConfig;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.goldpayment.PaymentProgressDialog;
import app.evrorex.client.MagazineApiClient;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.SubscriptionPlanFragment;
import com.talvarex.evrorex.fragment.SubscriptionPlanFragment2;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.ApplyCouponRequest;
import com.talvarex.evrorex.models.Attributes;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PaymentType;
import com.talvarex.evrorex.models.PlansItem;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel;
import com.talvarex.evrorex.models.payment.PaymentOrderStatusRequest;
import com.talvarex.evrorex.models.payment.PaymentUrlRequest;
import com.talvarex.evrorex.models.payment.PaymentUrlResponse;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.ApplyCouponTask;
import com.talvarex.evrorex.task.GetUserPurchasesTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.task.InitPaymentOrderTask;
import com.talvarex.evrorex.task.OrderStatusTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.ComposeStateHolder;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.PurchaseCallback;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.IncludedButton;
import com.talvarex.evrorex.views.OfferTextView;
import com.talvarex.evrorex.views.StrikeThroughSpan;
import com.flurry.android.FlurryAgent;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Triple;

/**
 * The activity is the listener for every task, fragment and billing callback it starts. Results
 * come back as method calls on this same instance, and those methods read and write the shared
 * fields below. Which callback fires therefore depends on which field values the earlier step left
 * behind: planDuration, isGoldFlow, durationType, selectedSku and pendingOrderResponse in
 * particular.
 */
public class SubscriptionPaymentIndiaActivityNew extends AppCompatActivity implements GuestLoginTask.GuestLoginListener,
        SyncTask.SyncCompletedListener, SubscriptionPlanFragment2.SubscriptionPlanListener,
        GetUserPurchasesTask.PurchasesListener, View.OnClickListener, SkuDetailsCallback, BillingCallback, app.billing.PurchaseCallback,
        InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener,
        PurchaseDialogFragment.PurchaseCallback, SubscriptionPlanFragment.SubscriptionPlanTappedListener {

    /**
     * PLAN_TYPE_FIRST is left at the int default 0, so the six values run 0 to 5. They are mutable
     * statics, not constants. planType is compared against the first three to pick the basic,
     * offline or family SKU variant. PLAN_TYPE_FOURTH and PLAN_TYPE_FIFTH are used only as plan
     * indexes passed to logYearlyPurchase in onPurchaseComplete.
     */
    public static int PLAN_TYPE_FIRST;
    public static int PLAN_TYPE_SECOND = 1;
    public static int PLAN_TYPE_THIRD = 2;
    public static int PLAN_TYPE_FOURTH = 3;
    public static int PLAN_TYPE_FIFTH = 4;
    public static int PLAN_TYPE_SIXTH = 5;

    private FrameLayout nonGoldPriceListLayout;
    private String issueEditionId;
    private ComposeView explorePlanView;
    private UserDetails userDetails;
    private String editionName;
    private String currencyCode;
    private ActivityResultLauncher<Intent> paymentLauncher;
    private MagazineDatabase dataManager;
    private MagazineApiClient dynamoDbHelper;
    private BroadcastReceiver campaignReceiver;
    private RecyclerView paymentTypeList;
    private FrameLayout goldAnimateLayout;
    private LinearLayout infoLayout;
    private LinearLayout oneMonthOrLayout;
    private LinearLayout noInternetLayout;
    private OfferTextView offerTextView;
    /**
     * SKU of the longer plan in the current flow: yearly in startPurchaseFlow, six-month for type
     * 2, the three-month offer, or a magazine identifier in onPlanSelected and
     * onSingleIssueSelected. When planDuration is "6", the purchase and the analytics "sku" use
     * this field instead of selectedMonthlySku.
     */
    private String selectedSku;
    /**
     * Set only in handlePlaceOrderResponse, together with pendingOrderResponse, once an order
     * exists for a SKU with loaded details. onPurchaseComplete and onPurchasesReceived pass it to
     * EventTracker.trackPayment.
     */
    private InitPlaceOrderRequest pendingOrderRequest;
    private String selectedMonthlySku;
    private InitPlaceOrderResponseNew pendingOrderResponse;
    private String alternateMonthlySku;
    /**
     * monthlyPlanSku, yearlyPlanSkuValue, sixMonthPlanSku and the two lite SKUs are reloaded from
     * preferences on every non-campaign loadPlanDetails call. updatePriceLabels uses them as keys
     * into skuDetailsMap. applyCoupon also writes them directly before the reload.
     */
    private String monthlyPlanSku;
    private View goldPlanView;
    private View landingPageView;
    private String yearlyPlanSkuValue;
    private BillingLifecycle billingManager;
    /**
     * Set by onPurchaseVerified and the web-payment success path. onSubSyncCompleted uses it to
     * choose restoreUserAndSync over syncPurchases, and onSyncCompleted uses it to decide whether
     * to write upgrade_sku_type.
     */
    private boolean goldPurchaseDone;
    private String sixMonthPlanSku;
    private String liteMonthlySku;
    private String liteYearlySku;
    private HawkUtil hawkUtil;
    private PaymentTypeAdapter paymentTypeAdapter;
    private TextView termsText;
    private TextView termsGoldText;
    private TextView cancelAnytimeOfferText;
    private TextView renewsAtPriceText;
    private TextView priceText;
    private UserPrefs preferences;
    private TextView priceTextSecond;
    private TextView yearlySaveText;
    private TextView cancelAnytimeText;
    private TextView sixMonthPriceText;
    private TextView monthlySavePercentText;
    private TextView yearlySavePercentText;
    private TextView saveYearlyText;
    private TextView saveMonthlyText;
    private TextView monthlyCouponEffectiveText;
    private TextView yearlyCouponEffectiveText;
    private ConstraintLayout oneYearButton;
    private IncludedButton offlineEnableButton;
    private ConstraintLayout oneMonthButton;
    private IncludedButton familySharingButton;
    /**
     * Whole currency units, not micros. Every assignment divides micros by 1,000,000 with long
     * division, so 1,188,990,000 micros stores 1188. startBraintreePayment sends this value as
     * local_price for yearly plans.
     */
    int yearlyPriceMicros;
    private ConstraintLayout threeMonthOfferButton;
    private ImageView closeMainButton;
    /**
     * Same unit as yearlyPriceMicros: the six-month price in whole units, written by
     * updatePriceLabels when a six-month product is loaded.
     */
    int sixMonthPriceMicros;
    private ConstraintLayout sixMonthButton;
    private ConstraintLayout saveMonthlyView;
    private ConstraintLayout saveYearlyView;
    private ConstraintLayout monthCouponApplied;
    private String editionId;
    private ConstraintLayout sixMonthCouponApplied;
    private ConstraintLayout yearCouponApplied;
    private PaymentProgressDialog progressFragment;
    private ConstraintLayout planMainLayout;
    private FrameLayout paymentTypeLayout;
    private ComposeView couponComposeView;
    /**
     * The button handlers and onPurchaseResult set "2" for monthly, "5" for six months and "6" for
     * yearly. Analytics treats anything other than "6" as the one-month label. onAlternateBilling
     * parses it with Integer.parseInt, so it must stay numeric.
     */
    private String planDuration = "2";
    private boolean isLiteSelected = false;
    public final String paymentModeKey = "PAYMENT_MODE";
    private String magazineId = "";
    private String magazineName = "";
    private String fromActivity = "";
    /**
     * Set by loadPlanDetails just before the batch query. onSkuDetailsLoaded then stores the next
     * skuMap as skuDetailsMap, the pricing map, and clears the flag. Any later skuMap goes to
     * productDetailsMap, the map used to launch billing.
     */
    private boolean awaitingSkuDetails = false;
    /**
     * Duration code for the magazine flows. onPlanSelected maps the tapped label to "6", "5", "4"
     * or "2", and single issues use "0". The order request and every "Purchase Type" label branch
     * on it.
     */
    private String durationType = "0";
    private boolean isGoldFlow = false;
    private boolean offerFlow = false;
    /**
     * While true, onBackPressed shows a toast instead of closing. startBraintreePayment sets it,
     * any request-120 result clears it, and onSyncCompleted clears it.
     */
    private boolean purchaseInProgress = false;
    private String pageName = "Gold Payment Page";
    private String goldParam = "1";
    /**
     * Reset to false at the start of every onClick, and read only by startBraintreePayment to add
     * the OneYearFreeTrial extra.
     */
    private boolean oneYearFreeTrial = false;
    private boolean showSubscriptionFromIssue = false;
    private boolean hasToShowSubscription = false;
    /**
     * Guard against starting two purchases. It is set when an order request is sent and cleared by
     * every completion, failure and cancel callback. startGooglePurchase takes the guest-login
     * path while it is true, and onPlanSelected and onSingleIssueSelected skip the order.
     */
    private boolean isVerifyingPurchase = false;
    /**
     * Read by handleBillingError. When it is false and the user did not cancel, the error dialog
     * gets a null BillingResult. onPlanSelected and onSingleIssueSelected set it true, and
     * onPurchasesReceived sets it false after reporting.
     */
    private boolean billingResultValid = true;
    /**
     * productDetailsMap holds details from single-SKU queries and is what handlePlaceOrderResponse
     * launches billing with. skuDetailsMap holds the batch from loadPlanDetails and feeds the
     * price labels. Both are raw Maps keyed by SKU, with ProductDetails values cast on read.
     */
    private Map productDetailsMap = new HashMap<>();
    private Map skuDetailsMap = new HashMap<>();
    /**
     * This private field is only read; no statement in this class assigns it. It therefore stays
     * PLAN_TYPE_THIRD, and every planType ternary resolves to its last arm: the family or generic
     * gold SKU, or savedIdentifier.
     */
    private int planType = PLAN_TYPE_THIRD;
    /**
     * The paymentMode of the last startGooglePurchase call. onSyncCompleted stores "subscription"
     * for 0 and "singlepayment" for anything else.
     */
    private int paymentTypeIndex = 0;
    /**
     * Index into paymentTypes. It starts at 0, matching "Credit Card", the only entry created
     * checked. startGooglePurchase sends the name of paymentTypes.get(paymentMode) as the payment
     * option.
     */
    private int selectedPaymentType = 0;
    ArrayList magazineList = null;
    List paymentTypes = new ArrayList<>();
    private String appVersionName = "";
    /**
     * The "identifier" preference read in onCreate. When it is non-empty, it replaces the family
     * or yearly SKU for PLAN_TYPE_THIRD and is added to every SKU query.
     */
    private String savedIdentifier = "";
    private int appVersionCode = 0;
    private String campaignsJson = "";
    private String campaignName = "";
    /**
     * dhCampaignMonthly, dhCampaignOffline and dhCampaignFamily are filled by loadCampaignConfig
     * from the matched dynamic campaign. They are used only when campaignId and the stored
     * dh_camp_name are both non-empty.
     */
    private String dhCampaignMonthly = "";
    private String dhCampaignOffline = "";
    private String dhCampaignFamily = "";
    private String dhCampaignExtra = "";
    private String campaignId = "";
    /**
     * Maps a SKU to an int gateway flag. getGatewayFlag returns the stored flag or 1 when the SKU
     * is absent. If the config preference is missing or does not parse, the object stays empty and
     * every SKU goes to Play Billing.
     */
    private JsonObject paymentGatewayConfig = new JsonObject();
    /**
     * The defaults agree with each other: 1,188 a year divided by 12 is the 99.0 per month below.
     * updatePriceLabels overwrites both once prices load.
     */
    private String formattedYearlyPrice = "1,188";
    private String sixMonthFormattedPrice = "";
    private double effectivePricePerMonth = 99.0;
    /**
     * The "#" pattern drops decimals using DecimalFormat's default half-even rounding, so 50.25
     * prints "50" and 98.5 prints "98".
     */
    DecimalFormat priceFormat = new DecimalFormat("#");
    private boolean firstLoad = true;
    boolean isCampaignUser = false;
    private boolean couponApplied = false;
    /**
     * -1 means no coupon. A successful applyCoupon sets it to the response duration: 2, 5 or 6 for
     * monthly, six-month and yearly gold. updatePriceLabels also compares it with 0 and 1 for the
     * lite plans.
     */
    private int couponDuration = -1;
    private boolean couponFailed = false;
    private String couponType = "";
    /**
     * Created in loadCampaignConfig only when the "discountcoupon" preference is true, and reset
     * to null in updatePriceLabels when it is false. Every coupon path dereferences it, so those
     * paths need the preference on.
     */
    private ComposeStateHolder couponViewModel = null;
    /**
     * Filled by the PlanPriceManager.startBilling callbacks. CampaignSkuUtils.getNudgeValue reads
     * strike-through prices from it. When it is non-empty, updatePriceLabels switches to the
     * strike-through label layouts. Coupon failures clear it for non-campaign users.
     */
    HashMap nudgeParams = new HashMap<>();
    private String couponTrialDuration = "";
    private String selectedPlanLabel = "";

    /**
     * The dialog is not stored in progressFragment, so closeFragmentProgress cannot dismiss it.
     * onPlansEmpty uses it to leave a failure message on screen.
     */
    private void showProgressDialog(String message) {
        PaymentProgressDialog.newInstance(message, false).show(getSupportFragmentManager(), "progress");
    }

    private void logFlurryEvent(String eventName, String eventKey, String eventValue) {
        new FlurryTracker(this).logEvent("SubscriptionPaymentIndiaActivity", eventName, eventKey, eventValue);
    }

    /**
     * Opens and closes a Flurry session around a single subscription event, after
     * AnalyticsConfig.init, so the event is sent even though no session is held open for the
     * activity.
     */
    private void trackFlurrySession(String magName) {
        AnalyticsConfig.init();
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logSubscriptionEvent(magazineName, magName);
        FlurryAgent.onEndSession(this);
    }

    private void endTrackingEvent() {
        new FlurryTracker(this).endTimedEvent("SubscriptionPaymentIndiaActivity");
    }

    private void startTrackingEvent(String duration) {
        new FlurryTracker(this).startTimedEvent("SubscriptionPaymentIndiaActivity", duration);
    }

    /**
     * Builds MagazineApiClient off the main thread. dynamoDbHelper stays null until the background
     * step finishes, and restoreUserAndSync passes whatever value it holds at that moment.
     */
    private void initDynamoDb() {
        new CoroutineAsyncTask<Void, Void, Void>("getDynamoDBInstance") {
            @Override
            public Void doInBackground(Void... params) {
                dynamoDbHelper = new MagazineApiClient(SubscriptionPaymentIndiaActivityNew.this);
                return null;
            }
        }.execute();
    }

    /**
     * Picks the SKU and gateway for a gold plan button. When the dynamic campaign is active, it
     * uses the dh campaign SKUs. Otherwise type 0 means monthly, 2 means six-month and any other
     * value means yearly. A non-empty goldonemonth, goldsixmonth or goldoneyear preference
     * overrides the computed SKU. paymentType 0 always goes to Play; other payment types use
     * getGatewayFlag, where 1 means Play and any other value means startBraintreePayment. Example:
     * the month button with no campaign and an empty goldonemonth gives selectedMonthlySku
     * GOLD_MONTHLY, and because planDuration is "2", startGooglePurchase(GOLD_MONTHLY, 0).
     */
    private void startPurchaseFlow(int paymentType, int type) {
        if (!campaignId.isEmpty() && !preferences.getStringWithDefault("dh_camp_name", "").equalsIgnoreCase("")) {
            if (paymentType == 0) {
                // savedIdentifier takes precedence over the campaign family SKU for the yearly
                // slot. The monthly slot below never uses it.
                selectedSku = planType == PLAN_TYPE_FIRST ? dhCampaignMonthly : (planType == PLAN_TYPE_SECOND ? dhCampaignOffline : (!savedIdentifier.isEmpty() ? savedIdentifier : dhCampaignFamily));
                selectedMonthlySku = planType == PLAN_TYPE_FIRST ? dhCampaignMonthly : (planType == PLAN_TYPE_SECOND ? dhCampaignOffline : dhCampaignFamily);
                startGooglePurchase(planDuration.equals("6") ? selectedSku : selectedMonthlySku, paymentType);
            } else {
                selectedSku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_YEARLY_BASIC_ALT : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_YEARLY_OFFLINE_ALT : ProductIds.GOLD_YEARLY_ALT);
                selectedMonthlySku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_MONTHLY_BASIC_ALT : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_MONTHLY_OFFLINE_ALT : ProductIds.GOLD_MONTHLY_ALT);
                selectedMonthlySku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_MONTHLY_BASIC_ALT : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_MONTHLY_OFFLINE_ALT : ProductIds.GOLD_MONTHLY_ALT);
                // getGatewayFlag reads selectedSku or selectedMonthlySku, so both must be assigned
                // before this check, as they are on the lines above.
                if (getGatewayFlag() == 1) {
                    startGooglePurchase(planDuration.equals("6") ? selectedSku : selectedMonthlySku, paymentType);
                } else {
                    startBraintreePayment(planDuration.equals("6") ? selectedSku : selectedMonthlySku, String.valueOf(paymentType));
                }
            }

            // The engagement value is read from the visible price text after the purchase has
            // started. It reflects whatever updatePriceLabels last displayed.
            String monthlyText = priceTextSecond.getText().toString();
            String engagementValue = Objects.equals(planDuration, "6") ? priceText.getText().toString() : monthlyText;

            HashMap<String, String> engageMap = new HashMap<>();
            engageMap.put("OS", "Android");
            engageMap.put("Engagement", engagementValue);
            engageMap.put("Page", pageName);
            engageMap.put("Landing Page", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
            engageMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                engageMap.put("uid", userDetails.getUserID());
            } else {
                engageMap.put("uid", "Guest");
            }
            AppUtils.trackEngagement(this, engageMap);
            // Returning here keeps the shared engagement block at the end of the method from
            // logging a second event for the campaign path.
            return;
        }

        if (paymentType == 0) {
            if (type == 0) {
                selectedSku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_YEARLY_BASIC : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_YEARLY_OFFLINE : (!savedIdentifier.isEmpty() ? savedIdentifier : ProductIds.GOLD_FAMILY_PLAN));
                selectedMonthlySku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_MONTHLY_BASIC : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_MONTHLY_OFFLINE : ProductIds.GOLD_MONTHLY);
                String oneMonthPlan = preferences.getStringWithDefault("goldonemonth", "");
                if (oneMonthPlan != null && !oneMonthPlan.isEmpty()) {
                    startGooglePurchase(oneMonthPlan, paymentType);
                } else {
                    startGooglePurchase(planDuration.equals("6") ? selectedSku : selectedMonthlySku, paymentType);
                }
            } else if (type == 2) {
                selectedSku = sixMonthPlanSku;
                alternateMonthlySku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_MONTHLY_BASIC : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_MONTHLY_OFFLINE : ProductIds.GOLD_MONTHLY);
                String sixMonthPlan = preferences.getStringWithDefault("goldsixmonth", "");
                if (sixMonthPlan != null && !sixMonthPlan.isEmpty()) {
                    startGooglePurchase(sixMonthPlan, paymentType);
                } else {
                    startGooglePurchase(planDuration.equals("5") ? selectedSku : alternateMonthlySku, paymentType);
                }
            } else {
                selectedSku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_YEARLY_BASIC : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_YEARLY_OFFLINE : (!savedIdentifier.isEmpty() ? savedIdentifier : ProductIds.GOLD_YEARLY));
                selectedMonthlySku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_MONTHLY_BASIC : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_MONTHLY_OFFLINE : ProductIds.GOLD_MONTHLY);
                String oneYearPlan = preferences.getStringWithDefault("goldoneyear", "");
                if (oneYearPlan != null && !oneYearPlan.isEmpty()) {
                    startGooglePurchase(oneYearPlan, paymentType);
                } else {
                    startGooglePurchase(planDuration.equals("6") ? selectedSku : selectedMonthlySku, paymentType);
                }
            }
        } else {
            // Non-Play payment types use the _ALT SKU family, and the chosen SKU is then sent to
            // Play or to the web flow according to the gateway flag.
            selectedSku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_YEARLY_BASIC_ALT : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_YEARLY_OFFLINE_ALT : ProductIds.GOLD_YEARLY_ALT);
            selectedMonthlySku = planType == PLAN_TYPE_FIRST ? ProductIds.GOLD_MONTHLY_BASIC_ALT : (planType == PLAN_TYPE_SECOND ? ProductIds.GOLD_MONTHLY_OFFLINE_ALT : ProductIds.GOLD_MONTHLY_ALT);
            if (getGatewayFlag() == 1) {
                if (type == 0) {
                    String oneMonthBt = preferences.getStringWithDefault("goldonemonth", "");
                    if (oneMonthBt != null && !oneMonthBt.isEmpty()) {
                        startGooglePurchase(oneMonthBt, paymentType);
                    } else {
                        startGooglePurchase(planDuration.equals("6") ? selectedSku : selectedMonthlySku, paymentType);
                    }
                } else {
                    String oneYearPlanBt = preferences.getStringWithDefault("goldoneyear", "");
                    if (oneYearPlanBt != null && !oneYearPlanBt.isEmpty()) {
                        startGooglePurchase(oneYearPlanBt, paymentType);
                    } else {
                        startGooglePurchase(planDuration.equals("6") ? selectedSku : selectedMonthlySku, paymentType);
                    }
                }
            } else if (type == 0) {
                String oneMonthBt = preferences.getStringWithDefault("goldonemonth", "");
                if (oneMonthBt != null && !oneMonthBt.isEmpty()) {
                    startBraintreePayment(oneMonthBt, String.valueOf(paymentType));
                } else {
                    startBraintreePayment(planDuration.equals("6") ? selectedSku : selectedMonthlySku, String.valueOf(paymentType));
                }
            } else {
                String oneYearPlanBt = preferences.getStringWithDefault("goldoneyear", "");
                if (oneYearPlanBt != null && !oneYearPlanBt.isEmpty()) {
                    startBraintreePayment(oneYearPlanBt, String.valueOf(paymentType));
                } else {
                    startBraintreePayment(planDuration.equals("6") ? selectedSku : selectedMonthlySku, String.valueOf(paymentType));
                }
            }
        }

        // Engagement tracking for the non-campaign path runs after the purchase call has been
        // made, using the same fields as the campaign block.
        String monthlyText = priceTextSecond.getText().toString();
        String engagementValue = Objects.equals(planDuration, "6") ? priceText.getText().toString() : monthlyText;

        HashMap<String, String> engageMap = new HashMap<>();
        engageMap.put("OS", "Android");
        engageMap.put("Engagement", engagementValue);
        engageMap.put("Page", pageName);
        engageMap.put("Landing Page", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
        engageMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
            engageMap.put("uid", userDetails.getUserID());
        } else {
            engageMap.put("uid", "Guest");
        }
        AppUtils.trackEngagement(this, engageMap);
    }

    /**
     * Builds the SKU list for one batch subscription-details query. Its result reaches
     * onSkuDetailsLoaded, which routes it to skuDetailsMap because awaitingSkuDetails is set
     * first. It is called from onCreate, onBillingReady, coupon apply and remove, and the
     * offerExpiry receiver. Re-reading preferences on each call is what makes coupon or campaign
     * SKU swaps show up in the prices. If billingManager or its client is null, no query runs and
     * awaitingSkuDetails stays true.
     */
    final void loadPlanDetails() {
        awaitingSkuDetails = true;
        List<String> skuList = new ArrayList<>();
        // Campaign mode queries only the three campaign SKUs, plus savedIdentifier below. None of
        // the standard gold or lite SKUs are priced in this mode.
        if (!campaignId.isEmpty() && !preferences.getStringWithDefault("dh_camp_name", "").equalsIgnoreCase("")) {
            skuList.add(dhCampaignMonthly);
            skuList.add(dhCampaignOffline);
            skuList.add(dhCampaignFamily);
        } else {
            monthlyPlanSku = preferences.getStringWithDefault("goldonemonth", "");
            yearlyPlanSkuValue = preferences.getStringWithDefault("goldoneyear", "");
            sixMonthPlanSku = preferences.getStringWithDefault("goldsixmonth", "");
            liteMonthlySku = preferences.getStringWithDefault("liteonemonth", "");
            liteYearlySku = preferences.getStringWithDefault("liteoneyear", "");
            skuList.add(monthlyPlanSku);
            skuList.add(yearlyPlanSkuValue);
            // Lite SKUs are queried when there is no campaign response at all, or when the first
            // nudge campaign lists a plan whose base SKU contains "lite". Blank lite preferences
            // are never added.
            if (UtilsKt.getCampaignResponse() == null) {
                if (!liteMonthlySku.isBlank()) {
                    skuList.add(liteMonthlySku);
                }
                if (!liteYearlySku.isBlank()) {
                    skuList.add(liteYearlySku);
                }
            } else if (UtilsKt.getCampaignResponse() != null && UtilsKt.getCampaignResponse().getNudgeCampaigns() != null
                    && !UtilsKt.getCampaignResponse().getNudgeCampaigns().isEmpty()
                    && UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0) != null
                    && UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails() != null
                    && UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getPlans() != null) {
                // Lite plans are queried only when the nudge campaign offers one
                for (PlansItem plan : UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getPlans()) {
                    // The match is case-insensitive through toLowerCase. The break adds the lite
                    // SKUs at most once, even when several lite plans are listed.
                    if (plan != null && plan.getBaseSku() != null && plan.getBaseSku().getAndroid() != null
                            && plan.getBaseSku().getAndroid().toLowerCase().contains("lite")) {
                        if (!liteMonthlySku.isBlank()) {
                            skuList.add(liteMonthlySku);
                        }
                        if (!liteYearlySku.isBlank()) {
                            skuList.add(liteYearlySku);
                        }
                        break;
                    }
                }
            }
            if (sixMonthPlanSku != null && !sixMonthPlanSku.isEmpty()) {
                skuList.add(sixMonthPlanSku);
            }

            // The fixed ProductIds are always queried in non-campaign mode. This is how
            // showThreeMonthOffer finds GOLD_THREE_MONTH_OFFER and GOLD_MONTHLY in skuDetailsMap.
            skuList.add(ProductIds.GOLD_YEARLY_BASIC);
            skuList.add(ProductIds.GOLD_YEARLY_OFFLINE);
            skuList.add(ProductIds.GOLD_YEARLY);
            skuList.add(ProductIds.GOLD_MONTHLY_BASIC);
            skuList.add(ProductIds.GOLD_MONTHLY_OFFLINE);
            skuList.add(ProductIds.GOLD_MONTHLY);
            skuList.add(ProductIds.GOLD_THREE_MONTH_OFFER);
        }

        if (!savedIdentifier.isEmpty()) {
            skuList.add(savedIdentifier);
        }
        if (billingManager != null && billingManager.getClient() != null) {
            new SkuDetailsFetcher().querySkuDetailsSubs(billingManager.getClient(), skuList, this);
        }
    }

    /**
     * Queries a single SKU through querySingleSkuDetails. The answer comes back through
     * onSkuDetailsLoaded, which stores it as productDetailsMap whether it arrives as productMap
     * or, once no batch is awaited, as skuMap.
     */
    private void queryProductDetails(String skuId) {
        new ArrayList<>().add(skuId);
        new SkuDetailsFetcher().querySingleSkuDetails(billingManager.getClient(), skuId, this);
    }

    /**
     * Builds the engagement map for the Play payment sheet. Response code 0
     * (BillingResponseCode.OK) becomes a "view" with an empty action, and 1 (USER_CANCELED)
     * becomes a "user_cancelled" action. Any other code keeps only the four common keys, with no
     * interaction_type.
     */
    private static Map buildNudgeParams(int responseCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("feature_name", "nudge");
        params.put("feature_type", "os_payment_prompt");
        params.put("ui_type", "popup");
        params.put("referrer", UtilsKt.getCurrentTab());
        if (responseCode == 0) {
            params.put("interaction_type", "view");
            params.put("action", "");
            return params;
        }
        if (responseCode == 1) {
            params.put("interaction_type", "action");
            params.put("action", "user_cancelled");
        }
        return params;
    }

    /**
     * Despite its name, it sends a one-item list to querySkuDetailsSubs, so the SKU is looked up
     * as a subscription. Like queryProductDetails, its result ends up in productDetailsMap when no
     * batch is pending.
     */
    private void queryInAppDetails(String skuId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        new SkuDetailsFetcher().querySkuDetailsSubs(billingManager.getClient(), skuList, this);
    }

    /**
     * Reloads the user from the database and runs the gold sync with the API client and database.
     * Only onSubSyncCompleted calls it, after a gold purchase. Completion arrives through the
     * SyncCompletedListener callbacks.
     */
    private void restoreUserAndSync() {
        userDetails = dataManager.getUserDetails();
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, dynamoDbHelper, dataManager, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startGoldSync();
    }

    /**
     * Starts the purchase sync without a database or API client. onIssueSyncCompleted calls it
     * after closing the billing connection.
     */
    private void syncSubscriptions() {
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startPurchaseSync(true);
    }

    /**
     * Starts the subscription sync. It is used after a non-gold purchase in onSubSyncCompleted and
     * after a web subscription success in onActivityResult.
     */
    private void syncPurchases() {
        SyncTask syncTask = new SyncTask();
        syncTask.startSync(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.startSubscriptionSync(true);
    }

    /**
     * Web payment path. A logged-in user opens PaymentWebViewActivity with request code 120, and
     * onActivityResult handles 101, 102 and 103 for that code. Otherwise LoginNewActivity opens
     * with request code 121, and onActivityResult then retries with the stored SKUs. userDetails
     * is read before the login check, so it must be non-null on entry.
     */
    private void startBraintreePayment(String englishVal, String gateway) {
        isGoldFlow = true;
        String userId = userDetails.getUserID();
        String email = userDetails.getUsrEmail();

        if (isUserLoggedIn()) {
            // Set before launching so the back button stays blocked until onActivityResult clears
            // it for request 120.
            purchaseInProgress = true;
            UserPrefs.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");
            Intent intent = new Intent(SubscriptionPaymentIndiaActivityNew.this, PaymentWebViewActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("Identifier", englishVal);
            intent.putExtra("issueId", "0");
            intent.putExtra("subscDuration", "");
            intent.putExtra("editionPrice", "");
            intent.putExtra("subscription", "2");
            intent.putExtra("itemId", "3");
            intent.putExtra("isNewstand", "0");
            intent.putExtra("priceIdentifier", englishVal);
            intent.putExtra("cc_code", userDetails.getCountry_Code());
            intent.putExtra("local_cur", "INR");
            intent.putExtra("email", email);
            // Yearly sends yearlyPriceMicros in whole units, for example 1188. Other durations
            // send effectivePricePerMonth with no decimals, for example 99.0 becomes "99".
            // updatePriceLabels may have overwritten that field with the six-month monthly price.
            intent.putExtra("local_price", String.valueOf(planDuration.equals("6") ? (Object) yearlyPriceMicros : (Object) priceFormat.format(effectivePricePerMonth)));
            intent.putExtra("duration", planDuration);
            intent.putExtra("flurry", "MD_SubsPop_Gold");
            intent.putExtra("paymentType", gateway);
            intent.putExtra("fromActivity", "SubscriptionPaymentIndiaActivity");

            if (oneYearFreeTrial) {
                intent.putExtra("OneYearFreeTrial", true);
            }

            startActivityForResult(intent, 120);

            HashMap<String, String> paymentHashMap = new HashMap<>();
            paymentHashMap.put("Action", "initiated");
            paymentHashMap.put("Page", "Subscription Page");
            paymentHashMap.put("Payment mode", "CCAvenue");
            paymentHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
            paymentHashMap.put("sku", englishVal);
            paymentHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
            if (isUserLoggedIn()) {
                paymentHashMap.put("uid", userDetails.getUserID());
            } else {
                paymentHashMap.put("uid", "Guest");
            }
            AppUtils.trackPayment(this, paymentHashMap);

            // Gold offer users get the same payment map a second time, under the "Gold 3 Month
            // Page" page name, through trackGoldPopup.
            if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                paymentHashMap.remove("Page");
                paymentHashMap.put("Page", "Gold 3 Month Page");
                AppUtils.trackGoldPopup(this, paymentHashMap);
            }
            return;
        }
        startActivityForResult(new Intent(SubscriptionPaymentIndiaActivityNew.this, LoginNewActivity.class), 121);
    }

    /**
     * Used when a dynamic campaign is active, where the yearly button and its savings text do not
     * apply and the renewal text is shown instead.
     */
    private void hideGoldViews() {
        oneMonthOrLayout.setVisibility(View.GONE);
        oneYearButton.setVisibility(View.GONE);
        yearlySaveText.setVisibility(View.GONE);
        cancelAnytimeText.setVisibility(View.GONE);
        renewsAtPriceText.setVisibility(View.VISIBLE);
    }

    /**
     * Creates BillingLifecycle with this activity as its purchase listener and passes an anonymous
     * BillingCallback to initialize. Its last argument turns on the alternate-billing hook only
     * when getPayuFlag reports 1 and the page was not opened for an issue subscription.
     */
    private void initBillingClient() {
        billingManager = new BillingLifecycle(this, this);
        billingManager.initialize(new BillingCallback() {
            // Alternate billing path: requests a payment URL from the backend and opens it through
            // launchPaymentScreen. Integer.parseInt runs on planDuration and the user id, so both
            // must be numeric strings or this throws before any request is sent.
            @Override
            public void onAlternateBilling() {
                PaymentUrlRequest paymentUrlRequest = new PaymentUrlRequest(
                        Integer.parseInt(planDuration),
                        "android",
                        String.valueOf(860331),
                        "checkout",
                        1,
                        Integer.parseInt(userDetails.getUserID()),
                        1
                );
                // A null response counts as a failure: it is tracked and the failure dialog is
                // shown. Otherwise the URL opens in ComposeMainActivity, and paymentLauncher's
                // callback in onCreate handles the outcome.
                new InitPaymentOrderTask("initPayment", new InitPaymentOrderTask.InitOrderListener() {
                    @Override
                    public void onInitOrderResult(PaymentUrlResponse paymentUrlResponse) {
                        closeFragmentProgress();
                        isVerifyingPurchase = false;
                        if (paymentUrlResponse == null) {
                            HashMap<String, String> failureParams = new HashMap<>();
                            failureParams.put("Action", "failure");
                            failureParams.put("Page", "Subscription Page");
                            failureParams.put("Payment mode", "payu");
                            failureParams.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
                            failureParams.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
                            failureParams.put("currency", UserPrefs.getInstance(SubscriptionPaymentIndiaActivityNew.this).getStringWithDefault("sku_currency", "NA"));
                            if (isUserLoggedIn()) {
                                failureParams.put("uid", userDetails.getUserID());
                            } else {
                                failureParams.put("uid", "Guest");
                            }
                            AppUtils.trackPayment(SubscriptionPaymentIndiaActivityNew.this, failureParams);
                            showPurchaseResult(false, "", false);
                            return;
                        }
                        launchPaymentScreen(paymentUrlResponse);
                    }
                }).start(new PaymentUrlRequest[]{paymentUrlRequest});

                // The progress overlay is shown after the task starts. onInitOrderResult closes it
                // whether or not a URL came back.
                showProgress(getResources().getString(R.string.initiating_your_purchase));
            }

            // Runs on the UI thread because it touches views. It prices the plans, then shows the
            // magazine's subscription fragment when a magazineId was passed, or otherwise the gold
            // plans.
            @Override
            public void onBillingReady() {
                runOnUiThread(() -> {
                    loadPlanDetails();
                    if (!magazineId.equals("")) {
                        magazineList = dataManager.getMagazineData(magazineId);
                        // A magazine whose gold flag is "0" copies that flag into goldParam, which
                        // later goes to the login screen as is_gold.
                        if (magazineList != null && magazineList.size() > 0
                                && ((GetMagazineData) magazineList.get(0)).getMag_gold().equalsIgnoreCase("0")) {
                            goldParam = ((GetMagazineData) magazineList.get(0)).getMag_gold();
                        }
                        if (magazineList != null && magazineList.size() > 0) {
                            magazineName = ((GetMagazineData) magazineList.get(0)).getMag_Name();
                        }
                        showSubscribeFragment();
                    } else {
                        showGoldPlans();
                    }

                    // The same "0" flag switches the page to the non-gold price list and hides
                    // every gold layout and the loading overlay.
                    if (magazineList != null && magazineList.size() > 0
                            && ((GetMagazineData) magazineList.get(0)).getMag_gold().equalsIgnoreCase("0")) {
                        nonGoldPriceListLayout.setVisibility(View.VISIBLE);
                        closeMainButton.setVisibility(View.VISIBLE);
                        goldPlanView.setVisibility(View.GONE);
                        landingPageView.setVisibility(View.GONE);
                        goldAnimateLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, this, UtilsKt.getPayuFlag(dataManager) == 1 && !showSubscriptionFromIssue);
    }

    /**
     * Despite its name, this also binds most views, wires the buttons and payment-type list, loads
     * the user and currency, and builds the legal text. onCreate calls it after initBillingClient
     * when online, and the no-internet retry calls it again.
     */
    private void loadCampaignConfig() {
        campaignsJson = AppUtils.getDynamicCampaigns(this);
        campaignId = preferences.getStringWithDefault("dh_campaign", "");
        try {
            if (!campaignsJson.equals("")) {
                // The dynamic campaigns JSON is parsed as an array. Any parse or field error is
                // caught and printed, which leaves the dh campaign fields empty, and the method
                // goes on binding views.
                AppConfigModel.DynamicCampaign[] campaigns = new Gson().fromJson(campaignsJson, AppConfigModel.DynamicCampaign[].class);
                if (!campaignId.isEmpty()) {
                    for (AppConfigModel.DynamicCampaign item : campaigns) {
                        // A campaign matches when its name, with each run of whitespace replaced
                        // by "_", equals the stored campaign id. For example, "Winter Deal"
                        // matches "Winter_Deal".
                        if (item.getCampaignName().replaceAll("\\s+", "_").equals(campaignId)) {
                            preferences.putString("dh_camp_name", item.getCampaignName());
                            preferences.putString("dh_free_trial", item.getFreeTrial());

                            AppConfigModel.DynamicCampaign.Identifiers identifiers = item.getIdentifiers();
                            if (identifiers != null && identifiers.getDefaultIdentifiers() != null) {
                                // An identifier id is matched by substring, so one id can set more
                                // than one preference. Those preferences are read back into
                                // dhCampaignMonthly, dhCampaignOffline and dhCampaignFamily just
                                // below.
                                for (AppConfigModel.DynamicCampaign.Identifier identifier : identifiers.getDefaultIdentifiers()) {
                                    String id = identifier.getId();
                                    String value = identifier.getValue();
                                    if (id.contains("goldOneMonthBasic")) {
                                        preferences.putString("dh_29_online", value);
                                    }
                                    if (id.contains("goldOneMonthOffline")) {
                                        preferences.putString("dh_45_wof", value);
                                    }
                                    if (id.contains("goldOneMonthFamilySharing")) {
                                        preferences.putString("dh_59_wf", value);
                                    }
                                }
                            }

                            dhCampaignMonthly = preferences.getStringWithDefault("dh_29_online", "");
                            dhCampaignOffline = preferences.getStringWithDefault("dh_45_wof", "");
                            dhCampaignFamily = preferences.getStringWithDefault("dh_59_wf", "");
                            campaignName = preferences.getStringWithDefault("dh_camp_name", "");
                            campaignId = preferences.getStringWithDefault("dh_campaign", "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        termsText = findViewById(R.id.txt_terms_and_conditions);
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.closePaymentType).setOnClickListener(this);
        findViewById(R.id.btnOpenGoldPayment).setOnClickListener(this);
        termsGoldText = findViewById(R.id.txt_terms_and_conditions_gold);
        closeMainButton = findViewById(R.id.btn_close_main);
        renewsAtPriceText = findViewById(R.id.tv_renews_at_price);
        couponComposeView = findViewById(R.id.coupon_compose);

        TextView accessTextView = findViewById(R.id.textView22);
        TextView familyTextViews = findViewById(R.id.family_textView);
        TextView offlineTextViews = findViewById(R.id.offline_textView);
        String familyAccess = getResources().getString(R.string.family_access_small);
        String familyStr = getResources().getString(R.string.share_your_subscription_with);
        String fourFamilyMember = getResources().getString(R.string.four_family_members);
        String heading = getResources().getString(R.string.offline_Reading_text);
        String offlineReadingStr = getResources().getString(R.string.download_titles_and_read_on);
        String toGO = getResources().getString(R.string.the_go_without_internet);

        couponComposeView.setVisibility(View.VISIBLE);
        monthCouponApplied = findViewById(R.id.month_coupon_applied);
        yearCouponApplied = findViewById(R.id.year_coupon_applied);
        sixMonthCouponApplied = findViewById(R.id.six_month_coupon_applied);
        // The coupon view model exists only when the "discountcoupon" preference is on.
        // updateCouponViews and the coupon callbacks rely on that.
        if (UserPrefs.getInstance(this).getBoolean("discountcoupon", false)) {
            couponViewModel = new ComposeStateHolder();
        }

        String htmlOfflineText = buildPriceHtml(heading, offlineReadingStr + "<br>" + toGO + "</br>");
        String htmlFamilyText = buildPriceHtml(familyAccess, familyStr + "<br>" + fourFamilyMember + "</br>");
        String htmlAccessText = buildPriceHtml(familyAccess, familyStr + "<br>" + fourFamilyMember + "</br>");

        // From API 24 the two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY is used. Older
        // versions fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            offlineTextViews.setText(Html.fromHtml(htmlOfflineText, Html.FROM_HTML_MODE_LEGACY));
            familyTextViews.setText(Html.fromHtml(htmlFamilyText, Html.FROM_HTML_MODE_LEGACY));
            accessTextView.setText(Html.fromHtml(htmlAccessText, Html.FROM_HTML_MODE_LEGACY));
            TextView textViewRead = findViewById(R.id.read_textView);
            textViewRead.setText(Html.fromHtml(getString(R.string.pop_txt_html), Html.FROM_HTML_MODE_LEGACY));
            TextView textViewDesc = findViewById(R.id.txtdesc1);
            textViewDesc.setText(Html.fromHtml(getString(R.string.pop_txt_html), Html.FROM_HTML_MODE_LEGACY));
            TextView textViewAccDesc = findViewById(R.id.access_textView);
            textViewAccDesc.setText(Html.fromHtml(getString(R.string.curated_articles_html), Html.FROM_HTML_MODE_LEGACY));
            TextView curatedTextView = findViewById(R.id.textView21);
            curatedTextView.setText(Html.fromHtml(getString(R.string.curated_articles_html), Html.FROM_HTML_MODE_LEGACY));
        } else {
            offlineTextViews.setText(Html.fromHtml(htmlOfflineText));
            familyTextViews.setText(Html.fromHtml(htmlFamilyText));
            accessTextView.setText(Html.fromHtml(htmlAccessText));
            TextView textViewRead = findViewById(R.id.read_textView);
            textViewRead.setText(Html.fromHtml(getString(R.string.pop_txt_html)));
            TextView textViewDesc = findViewById(R.id.txtdesc1);
            textViewDesc.setText(Html.fromHtml(getString(R.string.pop_txt_html)));
            TextView textViewAccDesc = findViewById(R.id.access_textView);
            textViewAccDesc.setText(Html.fromHtml(getString(R.string.curated_articles_html)));
            TextView curatedTextView = findViewById(R.id.textView21);
            curatedTextView.setText(Html.fromHtml(getString(R.string.curated_articles_html)));
        }

        closeMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        priceText = findViewById(R.id.price_textView);
        priceTextSecond = findViewById(R.id.price_textView_2);
        sixMonthPriceText = findViewById(R.id.price_six_month_textView);
        saveYearlyText = findViewById(R.id.txtButtonSaveYearly);
        saveMonthlyText = findViewById(R.id.txtButtonSave);
        yearlySaveText = findViewById(R.id.txtYearlySavePer);
        familySharingButton = findViewById(R.id.btnFSharingEnable);
        offlineEnableButton = findViewById(R.id.btnOfflineEnable);
        threeMonthOfferButton = findViewById(R.id.btnStartPaymentOffer);
        saveMonthlyView = findViewById(R.id.save_monthly_view);
        saveYearlyView = findViewById(R.id.save_yearly_view);
        monthlySavePercentText = saveMonthlyView.findViewById(R.id.txt_save_percentage);
        monthlyCouponEffectiveText = saveMonthlyView.findViewById(R.id.txt_coupon_effective);
        yearlySavePercentText = saveYearlyView.findViewById(R.id.txt_save_percentage);
        yearlyCouponEffectiveText = saveYearlyView.findViewById(R.id.txt_coupon_effective);
        offerTextView = findViewById(R.id.offerTextViewLayout);
        cancelAnytimeOfferText = findViewById(R.id.txtCancelAnytimeOffer);
        cancelAnytimeText = findViewById(R.id.txtCancelAnytime);
        infoLayout = findViewById(R.id.info_textView);
        oneMonthOrLayout = findViewById(R.id.one_month_or_layout);

        oneYearButton = findViewById(R.id.btnOneYearPayment);
        oneMonthButton = findViewById(R.id.btnStartPayment);
        sixMonthButton = findViewById(R.id.btnSixMonthPayment);
        explorePlanView = findViewById(R.id.explore_plan);

        paymentTypeLayout = findViewById(R.id.layout_payment_type);
        // Closes the payment-type panel and starts the yearly flow (type 1) with the payment type
        // chosen in the list.
        Button contButton = findViewById(R.id.cont_button);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentTypeLayout.setVisibility(View.GONE);
                startPurchaseFlow(selectedPaymentType, 1);
            }
        });
        paymentTypeList = findViewById(R.id.paymentTypeList);
        paymentTypeList.setHasFixedSize(true);
        paymentTypeList.setNestedScrollingEnabled(false);
        paymentTypeList.setLayoutManager(new LinearLayoutManager(this));

        // The order of this list matters: selectedPaymentType and startGooglePurchase's
        // paymentMode index into it. Only index 0 starts checked, which matches
        // selectedPaymentType's initial 0.
        paymentTypes.add(new PaymentType("Credit Card", R.drawable.cc_icon, true));
        paymentTypes.add(new PaymentType("Debit Card", R.drawable.dc_icon, false));
        paymentTypes.add(new PaymentType("UPI", R.drawable.upi_icon, false));
        paymentTypes.add(new PaymentType("Wallets", R.drawable.wallet_icon, false));
        paymentTypes.add(new PaymentType("Net Banking", R.drawable.net_banking_icon, false));
        paymentTypeAdapter = new PaymentTypeAdapter(paymentTypes, new PaymentTypeAdapter.PaymentTypeListener() {
            @Override
            public void onPaymentTypeClicked(int itemPos) {
                // Tapping the already checked row does nothing. Otherwise the checks swap and the
                // whole list is rebound.
                if (itemPos != selectedPaymentType) {
                    PaymentType selectedType = (PaymentType) paymentTypes.get(selectedPaymentType);
                    PaymentType tappedType = (PaymentType) paymentTypes.get(itemPos);

                    selectedType.setChecked(false);
                    tappedType.setChecked(true);
                    selectedPaymentType = itemPos;

                    paymentTypeAdapter.notifyDataSetChanged();
                }
            }
        });
        paymentTypeList.setAdapter(paymentTypeAdapter);

        // planDuration is set to "6" before startYearlyPurchase because startPurchaseFlow and
        // getGatewayFlag read it to choose between selectedSku and selectedMonthlySku.
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> financialMap = new HashMap<>();
                financialMap.put("OS", "Android");
                financialMap.put("Landing Page", "Payment Page");
                financialMap.put("Engagement", "GPP - One Year");
                financialMap.put("Page", pageName);

                Map<String, Object> interactionType = new HashMap<>();
                interactionType.put("interaction_type", "action");
                interactionType.put("action", "1_year_submit");
                interactionType.put("ui_type", "fullscreen");
                interactionType.put("referrer", UtilsKt.getCurrentTab());
                interactionType.put("feature_type", "plans_page");
                selectedPlanLabel = "Yearly";
                new EventTracker().trackInteraction(interactionType);
                AppUtils.trackEngagement(SubscriptionPaymentIndiaActivityNew.this, financialMap);
                isGoldFlow = true;
                planDuration = "6";
                startYearlyPurchase();
            }
        });

        // planDuration "5" with type 2 makes startPurchaseFlow buy sixMonthPlanSku when no
        // goldsixmonth preference overrides it.
        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> engageMap = new HashMap<>();
                engageMap.put("OS", "Android");
                engageMap.put("Landing Page", "Payment Page");
                engageMap.put("Engagement", "GPP - Six Month");
                engageMap.put("Page", pageName);
                AppUtils.trackEngagement(SubscriptionPaymentIndiaActivityNew.this, engageMap);
                isGoldFlow = true;
                planDuration = "5";
                Map<String, Object> interactionType = new HashMap<>();
                interactionType.put("interaction_type", "action");
                interactionType.put("action", "6_month_submit");
                interactionType.put("ui_type", "fullscreen");
                interactionType.put("referrer", UtilsKt.getCurrentTab());
                interactionType.put("feature_type", "plans_page");
                selectedPlanLabel = "6 Months";
                new EventTracker().trackInteraction(interactionType);
                startPurchaseFlow(0, 2);
            }
        });

        // planDuration "2" with type 0 selects the monthly SKU, or the goldonemonth preference
        // when that is set.
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> engageMap = new HashMap<>();
                engageMap.put("OS", "Android");
                engageMap.put("Landing Page", "Payment Page");
                engageMap.put("Engagement", "GPP - One Month");
                engageMap.put("Page", pageName);
                AppUtils.trackEngagement(SubscriptionPaymentIndiaActivityNew.this, engageMap);
                isGoldFlow = true;
                planDuration = "2";
                Map<String, Object> interactionType = new HashMap<>();
                interactionType.put("interaction_type", "action");
                interactionType.put("action", "1_month_submit");
                interactionType.put("referrer", UtilsKt.getCurrentTab());
                interactionType.put("ui_type", "fullscreen");
                interactionType.put("feature_type", "plans_page");
                selectedPlanLabel = "Monthly";
                new EventTracker().trackInteraction(interactionType);
                startPurchaseFlow(0, 0);
            }
        });

        // This bypasses startPurchaseFlow and buys the three-month offer SKU directly.
        // planDuration is "6", so analytics reports selectedSku, which is the offer SKU, under the
        // one-year label.
        threeMonthOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> engageMap = new HashMap<>();
                engageMap.put("OS", "Android");
                engageMap.put("Landing Page", "Payment Page");
                engageMap.put("Engagement", "GPP - 3 Month Offer");
                engageMap.put("Page", pageName);
                AppUtils.trackEngagement(SubscriptionPaymentIndiaActivityNew.this, engageMap);
                isGoldFlow = true;
                planDuration = "6";
                selectedSku = ProductIds.GOLD_THREE_MONTH_OFFER;

                Map<String, Object> ownNudgeMap = new HashMap<>();
                ownNudgeMap.put("interaction_type", "action");
                ownNudgeMap.put("action", "3_month_submit");
                ownNudgeMap.put("ui_type", "fullscreen");
                ownNudgeMap.put("referrer", UtilsKt.getCurrentTab());
                ownNudgeMap.put("feature_type", "plans_page");
                selectedPlanLabel = "Quarterly";
                new EventTracker().trackInteraction(ownNudgeMap);

                startGooglePurchase(ProductIds.GOLD_THREE_MONTH_OFFER, 0);
            }
        });

        // Only the gold page (no magazineId) sets up prices here. skuDetailsMap may still be empty
        // at this point, and then updatePriceLabels finds no products and only toggles visibility.
        if (magazineId.equals("")) {
            if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                showThreeMonthOffer();
            } else {
                updatePriceLabels();
            }
        }
        // Started here, so dynamoDbHelper may still be null if a gold sync starts very early.
        initDynamoDb();

        // Everything below dereferences userDetails, so getUserDetails must return a user at this
        // point.
        userDetails = dataManager.getUserDetails();
        // A page reached from a deep link or push notification keeps that section, so analytics
        // are still attributed to it.
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection(AppConstants.PLANS_PAGE_SOURCE);
        }

        UtilsKt.trackEventBasic(this, "page_view", userDetails, null, UserPrefs.getInstance(this).getEventSection(), true, null);

        // Falls back to "USD" when no forex row exists for the user's country. Otherwise the first
        // row's currency code is used, and it is the default when the sku_currency preference is
        // absent.
        ArrayList currency = dataManager.getForexRates(userDetails.getCountry_Code());
        if (currency.isEmpty()) {
            currencyCode = "USD";
        } else {
            currencyCode = ((Forex) currency.get(0)).getCurrencyCode();
            try {
                if (!currency.isEmpty()) {
                    currencyCode = ((Forex) currency.get(0)).getCurrencyCode();
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                currencyCode = "USD";
            }
        }

        if (!campaignName.isEmpty() && !campaignId.isEmpty() && !preferences.getStringWithDefault("dh_camp_name", "").equalsIgnoreCase("")) {
            hideGoldViews();
        }

        // The legal text is built as spans. appendLegalLink is given the length before each
        // append, so each span covers only its own link text.
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        ssb.append(getResources().getString(R.string.if_you_choose_to_purchase_payment_will_be_charged));
        appendLegalLink(ssb, ssb.length(), getResources().getString(R.string.privacy_policy));
        ssb.append(" & ");
        appendLegalLink(ssb, ssb.length(), getResources().getString(R.string.terms_of_use));
        // LinkMovementMethod is required for the ClickableSpan links to receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsGoldText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(ssb);
        termsGoldText.setText(ssb);

        // The older plan layout is hidden in favour of the Compose explore-plan view that
        // updatePriceLabels fills.
        planMainLayout.setVisibility(View.GONE);
        explorePlanView.setVisibility(View.VISIBLE);
    }

    /**
     * A user id of "0" counts as logged out, the same as a null or empty id.
     */
    private boolean isUserLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Picks the container from the magazine's gold flag: "0" uses the non-gold list, anything else
     * the gold list. One specific magazine id is forced to "0" first. The fragment is not added
     * yet, so getTag() returns null and it is placed without a tag.
     */
    private void showSubscribeFragment() {
        Fragment newFragment = SubscriptionPlanFragment.newInstance(magazineId, editionId, showSubscriptionFromIssue);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (magazineList != null && magazineList.size() > 0) {
            if (magazineId != null && !magazineId.isEmpty() && magazineId.equalsIgnoreCase("29971")) {
                ((GetMagazineData) magazineList.get(0)).setMag_gold("0");
            }
        }

        if (magazineList != null && magazineList.size() > 0 && ((GetMagazineData) magazineList.get(0)).getMag_gold().equalsIgnoreCase("0")) {
            transaction.replace(R.id.non_gold_subscribe_price_list, newFragment, newFragment.getTag());
        } else {
            transaction.replace(R.id.subscribe_price_list, newFragment, newFragment.getTag());
        }
        transaction.commit();
    }

    /**
     * Type 1 falls into startPurchaseFlow's yearly branch. retryPayment reuses this method.
     */
    private void startYearlyPurchase() {
        startPurchaseFlow(selectedPaymentType, 1);
    }

    /**
     * Stores the dialog in progressFragment so closeFragmentProgress can dismiss it. A second call
     * replaces the reference, and any earlier dialog is then no longer tracked.
     */
    private void showLoadingDialog(String message) {
        progressFragment = PaymentProgressDialog.newInstance(message, true);
        progressFragment.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Fills the price texts from skuDetailsMap. It has a campaign branch keyed by planType, and a
     * default branch that sets the yearly, monthly and six-month labels and builds the gold and
     * lite ExplorePlanModel list for the Compose view. A missing product only skips its label.
     * Prices come from AppUtils.selectOffer's pricing phase and are converted from micros by
     * dividing by 1,000,000.
     */
    private void updatePriceLabels() {
        NumberFormat.getNumberInstance(Locale.US);

        if (!campaignId.isEmpty() && !preferences.getStringWithDefault("dh_camp_name", "").equalsIgnoreCase("")) {
            if (planType == PLAN_TYPE_SECOND) {
                if (skuDetailsMap != null) {
                    ProductDetails offlineProduct = (ProductDetails) skuDetailsMap.get(dhCampaignOffline);
                    ProductDetails offlineFamily = (ProductDetails) skuDetailsMap.get(dhCampaignOffline);
                    if (offlineProduct != null) {
                        ProductDetails.PricingPhase formattedOffline = AppUtils.selectOffer(offlineProduct.getSubscriptionOfferDetails());
                        // Example: 2,388,000,000 micros gives 2388 in yearlyPriceMicros and 2388 /
                        // 12 = 199 in effectivePricePerMonth, shown with "#" as ₹199.
                        yearlyPriceMicros = (int) (formattedOffline.getPriceAmountMicros() / 1000000L);
                        formattedYearlyPrice = formattedOffline.getFormattedPrice();
                        effectivePricePerMonth = formattedOffline.getPriceAmountMicros() / 1000000F / 12.0;
                        priceText.setText(String.format(getResources().getString(R.string.yearly_effective_price), formattedYearlyPrice, "₹" + priceFormat.format(effectivePricePerMonth)));
                    }

                    if (offlineFamily != null && offlineProduct != null) {
                        ProductDetails.PricingPhase formattedOffline = AppUtils.selectOffer(offlineFamily.getSubscriptionOfferDetails());
                        ProductDetails.PricingPhase formattedFamily = AppUtils.selectOffer(offlineProduct.getSubscriptionOfferDetails());
                        String offlinePrice = formattedOffline.getFormattedPrice();
                        yearlyPriceMicros = (int) (formattedFamily.getPriceAmountMicros() / 1000000L);
                        priceTextSecond.setText(String.format("%s %s", AppUtils.getFreeTrialText(this, offlineFamily), offlinePrice + getResources().getString(R.string.per_monthly)));
                        // In campaign mode each plan type shows a fixed renewal amount, not a
                        // value taken from product details.
                        renewsAtPriceText.setText("Renews at ₹299" + getResources().getString(R.string.per_monthly));
                        // The savings percent is 100 minus the yearly price as a share of twelve
                        // monthly payments. For example, a monthly price of 199 gives 2388, and a
                        // yearly price of 1188 gives 100 − 49.75 = 50.25, shown as "50%".
                        double totalMonthlyCost = formattedOffline.getPriceAmountMicros() / 1000000F * 12.0F;
                        double offlineDiscount = 100.0 - formattedFamily.getPriceAmountMicros() / 1000000F * (100.0 / totalMonthlyCost);
                        yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), priceFormat.format(offlineDiscount) + "%"));
                    }
                }
            } else if (planType == PLAN_TYPE_THIRD) {
                if (skuDetailsMap != null) {
                    ProductDetails familyProduct;
                    // A saved identifier is priced in place of the campaign family SKU, as in
                    // startPurchaseFlow.
                    if (!savedIdentifier.isEmpty()) {
                        familyProduct = (ProductDetails) skuDetailsMap.get(savedIdentifier);
                    } else {
                        familyProduct = (ProductDetails) skuDetailsMap.get(dhCampaignFamily);
                    }
                    ProductDetails offlineFamily = (ProductDetails) skuDetailsMap.get(dhCampaignFamily);
                    if (familyProduct != null) {
                        ProductDetails.PricingPhase formattedOffline = AppUtils.selectOffer(familyProduct.getSubscriptionOfferDetails());
                        yearlyPriceMicros = (int) (formattedOffline.getPriceAmountMicros() / 1000000L);
                        formattedYearlyPrice = formattedOffline.getFormattedPrice();
                        effectivePricePerMonth = formattedOffline.getPriceAmountMicros() / 1000000F / 12.0;
                        priceText.setText(String.format(getResources().getString(R.string.yearly_effective_price), formattedYearlyPrice, "₹" + priceFormat.format(effectivePricePerMonth)));
                    }

                    if (offlineFamily != null && familyProduct != null) {
                        ProductDetails.PricingPhase formattedOffline = AppUtils.selectOffer(offlineFamily.getSubscriptionOfferDetails());
                        ProductDetails.PricingPhase formattedFamily = AppUtils.selectOffer(familyProduct.getSubscriptionOfferDetails());
                        String offlinePrice = formattedOffline.getFormattedPrice();
                        yearlyPriceMicros = (int) (formattedFamily.getPriceAmountMicros() / 1000000L);
                        priceTextSecond.setText(String.format("%s %s", AppUtils.getFreeTrialText(this, offlineFamily), offlinePrice + getResources().getString(R.string.per_monthly)));
                        renewsAtPriceText.setText("Renews at ₹399" + getResources().getString(R.string.per_monthly));
                        double totalMonthlyCost = formattedOffline.getPriceAmountMicros() / 1000000F * 12.0F;
                        double offlineDiscount = 100.0 - formattedFamily.getPriceAmountMicros() / 1000000F * (100.0 / totalMonthlyCost);
                        yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), priceFormat.format(offlineDiscount) + "%"));
                    }
                }
            } else {
                if (skuDetailsMap != null) {
                    ProductDetails monthlyProduct = (ProductDetails) skuDetailsMap.get(dhCampaignMonthly);
                    ProductDetails monthlyFamily = (ProductDetails) skuDetailsMap.get(dhCampaignMonthly);
                    if (monthlyProduct != null) {
                        ProductDetails.PricingPhase formattedOffline = AppUtils.selectOffer(monthlyProduct.getSubscriptionOfferDetails());
                        yearlyPriceMicros = (int) (formattedOffline.getPriceAmountMicros() / 1000000L);
                        formattedYearlyPrice = formattedOffline.getFormattedPrice();
                        effectivePricePerMonth = formattedOffline.getPriceAmountMicros() / 1000000F / 12.0;
                        priceText.setText(String.format(getResources().getString(R.string.yearly_effective_price), formattedYearlyPrice, "₹" + priceFormat.format(effectivePricePerMonth)));
                    }

                    if (monthlyFamily != null && monthlyProduct != null) {
                        ProductDetails.PricingPhase formattedOffline = AppUtils.selectOffer(monthlyFamily.getSubscriptionOfferDetails());
                        ProductDetails.PricingPhase formattedFamily = AppUtils.selectOffer(monthlyProduct.getSubscriptionOfferDetails());
                        String offlinePrice = formattedOffline.getFormattedPrice();
                        yearlyPriceMicros = (int) (formattedFamily.getPriceAmountMicros() / 1000000L);
                        priceTextSecond.setText(String.format("%s %s", AppUtils.getFreeTrialText(this, monthlyFamily), offlinePrice + getResources().getString(R.string.per_monthly)));
                        renewsAtPriceText.setText("Renews at ₹199" + getResources().getString(R.string.per_monthly));
                        double totalMonthlyCost = formattedOffline.getPriceAmountMicros() / 1000000F * 12.0F;
                        double offlineDiscount = 100.0 - formattedFamily.getPriceAmountMicros() / 1000000F * (100.0 / totalMonthlyCost);
                        yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), priceFormat.format(offlineDiscount) + "%"));
                    }
                }
            }
        } else if (skuDetailsMap != null) {
            // A lookup returns null when the SKU was not queried or Play returned no details for
            // it. An empty preference also yields no entry.
            ProductDetails yearlyPriceAndroid = (ProductDetails) skuDetailsMap.get(yearlyPlanSkuValue);
            ProductDetails monthlyPriceAndroid = (ProductDetails) skuDetailsMap.get(monthlyPlanSku);
            ProductDetails sixMonthPriceAndroid = (ProductDetails) skuDetailsMap.get(sixMonthPlanSku);
            ProductDetails liteMonthlyProduct = (ProductDetails) skuDetailsMap.get(liteMonthlySku);
            ProductDetails liteYearlyProduct = (ProductDetails) skuDetailsMap.get(liteYearlySku);

            if (yearlyPriceAndroid != null) {
                ProductDetails.PricingPhase formattedYearly = AppUtils.selectOffer(yearlyPriceAndroid.getSubscriptionOfferDetails());
                yearlyPriceMicros = (int) (formattedYearly.getPriceAmountMicros() / 1000000L);
                formattedYearlyPrice = formattedYearly.getFormattedPrice();
                effectivePricePerMonth = formattedYearly.getPriceAmountMicros() / 1000000F / 12.0;
                // With nudge prices present, the yearly label may lead with a red struck-through
                // price from the nudge map. Java binds && before ||, so the condition is (campaign
                // user and SKU valid for 6) or couponDuration 6.
                if (nudgeParams != null && !nudgeParams.isEmpty()) {
                    CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                    String yearlyStrikePrice = campaignSkuUtils.getNudgeValue(nudgeParams, "YEAR");
                    // "#,###" groups thousands, so 1188 becomes "₹1,188".
                    String yearlyPrice = "₹" + new DecimalFormat("#,###").format(yearlyPriceMicros);
                    priceFormat.format(effectivePricePerMonth);
                    if (isCampaignUser && campaignSkuUtils.isSkuValid(this, 6) || couponDuration == 6) {
                        String yearlyEffectivePricePart2 = " " + String.format(getResources().getString(R.string.yearly_price), yearlyPrice);
                        SpannableStringBuilder ssbYearly = new SpannableStringBuilder();
                        SpannableString strikeYearly = new SpannableString(yearlyStrikePrice);
                        strikeYearly.setSpan(new StrikeThroughSpan(Color.RED), 0, strikeYearly.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssbYearly.append(strikeYearly).append(yearlyEffectivePricePart2);
                        priceText.setText(ssbYearly);
                    } else {
                        priceText.setText(String.format(getResources().getString(R.string.yearly_price), yearlyPrice));
                    }
                } else {
                    priceText.setText(String.format(getResources().getString(R.string.yearly_effective_price), formattedYearlyPrice, "₹" + priceFormat.format(effectivePricePerMonth)));
                }
            }

            // The monthly label needs both products, because the savings line compares the monthly
            // price with the yearly price.
            if (monthlyPriceAndroid != null && yearlyPriceAndroid != null) {
                ProductDetails.PricingPhase formattedMonthly = AppUtils.selectOffer(monthlyPriceAndroid.getSubscriptionOfferDetails());
                ProductDetails.PricingPhase formattedYearly = AppUtils.selectOffer(yearlyPriceAndroid.getSubscriptionOfferDetails());
                String monthlyPrice = UtilsKt.formatPrice(formattedMonthly);
                yearlyPriceMicros = (int) (formattedYearly.getPriceAmountMicros() / 1000000L);
                if (nudgeParams != null && !nudgeParams.isEmpty()) {
                    CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                    String nudgeAmount = campaignSkuUtils.getNudgeValue(nudgeParams, "MONTH");
                    priceFormat.format(yearlyPriceMicros);
                    // This is read as (campaign user and SKU valid for 2) or (coupon applied for
                    // duration 2). Only then is the monthly nudge price struck through.
                    if (isCampaignUser && campaignSkuUtils.isSkuValid(this, 2) || couponApplied && couponDuration == 2) {
                        String monthlyEffectivePrice = " " + String.format(getResources().getString(R.string.monthly_effective_price), monthlyPrice);
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        SpannableString strike = new SpannableString(nudgeAmount);
                        strike.setSpan(new StrikeThroughSpan(Color.RED), 0, strike.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(strike).append(monthlyEffectivePrice);
                        priceTextSecond.setText(ssb);
                    } else {
                        priceTextSecond.setText(" " + String.format(getResources().getString(R.string.monthly_effective_price), monthlyPrice));
                    }
                } else {
                    priceTextSecond.setText(String.format("%s %s", AppUtils.getFreeTrialText(this, monthlyPriceAndroid), monthlyPrice + getResources().getString(R.string.per_monthly)));
                }

                double totalMonthlyCost = formattedMonthly.getPriceAmountMicros() / 1000000F * 12.0F;
                double offlineDiscount = 100.0 - formattedYearly.getPriceAmountMicros() / 1000000F * (100.0 / totalMonthlyCost);
                yearlySaveText.setText(String.format(getResources().getString(R.string.yearly_save_effective_price), priceFormat.format(offlineDiscount) + "%"));
                // Campaign and coupon users get savings from the coupon badges instead, so the
                // generic yearly savings text is hidden.
                if (isCampaignUser || couponApplied) {
                    yearlySaveText.setVisibility(View.GONE);
                }
            }

            // The Compose plan list gets a gold entry when any of the three gold products loaded.
            // planMapContent maps each SKU to (plan type, price, effective monthly price), and
            // timeLineDataList holds the savings badges.
            ArrayList<ExplorePlanModel> plans = new ArrayList<>();
            if (monthlyPriceAndroid != null || yearlyPriceAndroid != null || sixMonthPriceAndroid != null) {
                // LinkedHashMap keeps the features in insertion order for display.
                LinkedHashMap<String, Integer> goldFeatures = new LinkedHashMap<>();
                goldFeatures.put("Read 10,000+ magazines  & newspapers", R.drawable.ic_check);
                goldFeatures.put("Access curated premium stories", R.drawable.ic_check);
                goldFeatures.put("Offline Reading", R.drawable.ic_check);
                goldFeatures.put("Share with 4 family members", R.drawable.ic_check);
                goldFeatures.put("No commitments, cancel anytime", R.drawable.ic_check);
                LinkedHashMap planMapContent = new LinkedHashMap<>();
                ArrayList timeLineDataList = new ArrayList<>();

                if (monthlyPriceAndroid != null && yearlyPriceAndroid != null) {
                    ProductDetails.PricingPhase formattedMonthly = AppUtils.selectOffer(monthlyPriceAndroid.getSubscriptionOfferDetails());
                    ProductDetails.PricingPhase formattedYearly = AppUtils.selectOffer(yearlyPriceAndroid.getSubscriptionOfferDetails());
                    String monthlyPrice = UtilsKt.formatPrice(formattedMonthly);
                    String yearlyPrice = UtilsKt.formatPrice(formattedYearly);
                    yearlyPriceMicros = (int) (formattedYearly.getPriceAmountMicros() / 1000000L);
                    double yearlyPriceValue = formattedYearly.getPriceAmountMicros() / 1000000F;
                    double totalMonthlyCost = formattedMonthly.getPriceAmountMicros() / 1000000F * 12.0F;
                    String monthlyEffectivePrice = UtilsKt.formatAmount(yearlyPriceValue / 12.0, formattedMonthly.getFormattedPrice());

                    // The monthly entry uses its own price as its effective price. The yearly
                    // entry's effective price is the yearly price divided by 12, formatted by
                    // formatAmount with the monthly formatted price as its second argument.
                    planMapContent.put(monthlyPlanSku, new Triple<>("monthly", monthlyPrice, monthlyPrice));
                    planMapContent.put(yearlyPlanSkuValue, new Triple<>("yearly", yearlyPrice, monthlyEffectivePrice));
                    CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                    String monthlySkuPercent = campaignSkuUtils.getNudgeValue(nudgeParams, "MONTH");
                    String yearlySkuPercent = campaignSkuUtils.getNudgeValue(nudgeParams, "YEAR");
                    double monthlySkuWiseDiscount = 100.0 - yearlyPriceValue * (100.0 / totalMonthlyCost);

                    // Without a coupon or campaign, one yearly badge carries the plain savings
                    // percent when it is above zero. Otherwise couponDuration 6 or 2 picks
                    // computeGoldDiscount for that duration, and a campaign user without a
                    // matching coupon gets both monthly and yearly badges.
                    if (!couponApplied && !isCampaignUser) {
                        if (monthlySkuWiseDiscount > 0.0) {
                            timeLineDataList.add(new Triple("yearly", yearlySkuPercent, Double.valueOf(monthlySkuWiseDiscount)));
                        }
                    } else if (couponDuration == 6) {
                        if (((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 6).getSecond()).doubleValue() > 0.0) {
                            timeLineDataList.add(new Triple("yearly", yearlySkuPercent,
                                    Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 6).getSecond()).doubleValue())));
                        }
                    } else if (couponDuration == 2) {
                        if (((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 2).getSecond()).doubleValue() > 0.0) {
                            timeLineDataList.add(new Triple("monthly", monthlySkuPercent,
                                    Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 2).getSecond()).doubleValue())));
                        }
                    } else if (isCampaignUser) {
                        if (((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 2).getSecond()).doubleValue() > 0.0) {
                            timeLineDataList.add(new Triple("monthly", monthlySkuPercent,
                                    Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, true, preferences, priceFormat, 2).getSecond()).doubleValue())));
                        }
                        if (((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 6).getSecond()).doubleValue() > 0.0) {
                            timeLineDataList.add(new Triple("yearly", yearlySkuPercent,
                                    Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 6).getSecond()).doubleValue())));
                        }
                    }
                }

                // The six-month block also reads the monthly product, so the monthly SKU must be
                // in skuDetailsMap whenever the six-month SKU is.
                if (sixMonthPriceAndroid != null) {
                    ProductDetails.PricingPhase formattedSixMonth = AppUtils.selectOffer(sixMonthPriceAndroid.getSubscriptionOfferDetails());
                    ProductDetails.PricingPhase formattedMonthly = AppUtils.selectOffer(monthlyPriceAndroid.getSubscriptionOfferDetails());
                    String sixMonthPrice = UtilsKt.formatPrice(formattedSixMonth);
                    UtilsKt.formatPrice(formattedMonthly);
                    String sixMonthSkuPercent = CampaignSkuUtils.INSTANCE.getNudgeValue(nudgeParams, "SIX_MONTH");
                    double totalMonthlyCost = formattedMonthly.getPriceAmountMicros() / 1000000F * 12.0F;
                    double sixMonthPriceValue = formattedSixMonth.getPriceAmountMicros() / 1000000F;
                    String sixMonthEffectivePrice = UtilsKt.formatAmount(sixMonthPriceValue / 12.0, formattedSixMonth.getFormattedPrice());

                    planMapContent.put(sixMonthPlanSku, new Triple<>("six_month", sixMonthPrice, sixMonthEffectivePrice));
                    // This is read as (no coupon and not a campaign user) or (computeGoldDiscount
                    // for 5 not above zero). In that case the savings badge compares the six-month
                    // price with twelve monthly payments. For example, 899 against 2388 gives 100
                    // − 37.65 = 62.35.
                    if (!couponApplied && !isCampaignUser
                            || !(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 5).getSecond()).doubleValue() > 0.0)) {
                        double sixMonthWiseDiscount = 100.0 - sixMonthPriceValue * (100.0 / totalMonthlyCost);
                        if (sixMonthWiseDiscount > 0.0) {
                            timeLineDataList.add(new Triple("yearly", sixMonthPrice, Double.valueOf(sixMonthWiseDiscount)));
                        }
                    } else if (couponDuration == 5) {
                        timeLineDataList.add(new Triple("six_month", sixMonthSkuPercent,
                                Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 5).getSecond()).doubleValue())));
                    } else if (isCampaignUser) {
                        timeLineDataList.add(new Triple("six_month", sixMonthSkuPercent,
                                Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, true, preferences, priceFormat, 5).getSecond()).doubleValue())));
                    }
                }
                plans.add(new ExplorePlanModel("Evrorex GOLD Subscription", R.drawable.evrorex_gold, goldFeatures, planMapContent, timeLineDataList));
            }

            MagazineDatabase dbInstance = dataManager;
            // The lite card is left out when hasActiveGoldAccess reports true for the user's uuid
            // with type "2".
            boolean hasLiteSubscription = dbInstance.hasActiveGoldAccess(dbInstance.getUserDetails().getUuID(), "2");

            if ((liteMonthlyProduct != null || liteYearlyProduct != null) && !hasLiteSubscription) {
                CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                String liteYearlyPercent = campaignSkuUtils.getNudgeValue(nudgeParams, "LITE_YEAR");
                String liteMonthlyPercent = campaignSkuUtils.getNudgeValue(nudgeParams, "LITE_MONTH");
                LinkedHashMap liteMapContent = new LinkedHashMap<>();
                ArrayList goldLiteTimelineData = new ArrayList<>();
                LinkedHashMap<String, Integer> goldLiteFeatures = new LinkedHashMap<>();
                goldLiteFeatures.put("Read any 3 magazines/newspapers", R.drawable.ic_check);
                goldLiteFeatures.put("Offline Reading", R.drawable.ic_check);
                goldLiteFeatures.put("No commitments, cancel anytime", R.drawable.ic_check);

                if (liteMonthlyProduct != null) {
                    String monthlyPrice = UtilsKt.formatPrice(AppUtils.selectOffer(liteMonthlyProduct.getSubscriptionOfferDetails()));
                    liteMapContent.put(liteMonthlySku, new Triple<>("monthly", monthlyPrice, monthlyPrice));
                    // A lite monthly badge appears only for a coupon or campaign user whose
                    // couponDuration is 0 and whose computeGoldDiscount for 0 is positive.
                    if ((couponApplied || isCampaignUser) && couponDuration == 0
                            && ((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 0).getSecond()).doubleValue() > 0.0) {
                        goldLiteTimelineData.add(new Triple("monthly", liteMonthlyPercent,
                                Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 0).getSecond()).doubleValue())));
                    }
                }
                if (liteYearlyProduct != null) {
                    ProductDetails.PricingPhase formattedYearly = AppUtils.selectOffer(liteYearlyProduct.getSubscriptionOfferDetails());
                    String yearlyPrice = UtilsKt.formatPrice(formattedYearly);
                    if (liteMonthlyProduct != null) {
                        ProductDetails.PricingPhase formattedMonthly = AppUtils.selectOffer(liteMonthlyProduct.getSubscriptionOfferDetails());
                        double yearlyPriceValue = formattedYearly.getPriceAmountMicros() / 1000000F;
                        double totalMonthlyCost = formattedMonthly.getPriceAmountMicros() / 1000000F * 12.0F;
                        String monthlyEffectivePrice = UtilsKt.formatAmount(yearlyPriceValue / 12.0, formattedMonthly.getFormattedPrice());
                        liteMapContent.put(liteYearlySku, new Triple<>("yearly", yearlyPrice, monthlyEffectivePrice));

                        if (!couponApplied && !isCampaignUser) {
                            // Lite yearly savings are measured against twelve monthly payments.
                            // For example, 99 × 12 = 1188 against 799 gives (1188 − 799) / 1188 ×
                            // 100 ≈ 32.74.
                            double yearlyPercentData = (totalMonthlyCost - yearlyPriceValue) / totalMonthlyCost * 100.0;
                            if (yearlyPercentData > 0.0) {
                                goldLiteTimelineData.add(new Triple("yearly", liteYearlyPercent, Double.valueOf(yearlyPercentData)));
                            }
                        } else if (couponDuration == 1) {
                            if (((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 1).getSecond()).doubleValue() > 0.0) {
                                goldLiteTimelineData.add(new Triple("yearly", liteYearlyPercent,
                                        Double.valueOf(((Integer) UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, 1).getSecond()).doubleValue())));
                            }
                        } else {
                            double yearlyPercentData = (totalMonthlyCost - yearlyPriceValue) / totalMonthlyCost * 100.0;
                            if (yearlyPercentData > 0.0) {
                                goldLiteTimelineData.add(new Triple("yearly", liteYearlyPercent, Double.valueOf(yearlyPercentData)));
                            }
                        }
                    }
                }
                plans.add(new ExplorePlanModel("Evrorex GOLD Lite Subscription", R.drawable.ic_mag_gold_lite, goldLiteFeatures, liteMapContent, goldLiteTimelineData));
            }

            // With the coupon feature off, the Compose view gets a null model and shows no coupon
            // entry.
            if (!UserPrefs.getInstance(this).getBoolean("discountcoupon", false)) {
                couponViewModel = null;
            }
            UtilsKt.setExplorePlanCompose(explorePlanView, couponViewModel, plans, new PurchaseCallback() {
                // isCouponPresent false means a code was submitted, so it is applied. True means
                // the current coupon is being removed: tracked, cleared, preferences restored and
                // prices reloaded.
                @Override
                public void onResult(boolean isCouponPresent, String couponCode) {
                    if (!isCouponPresent) {
                        applyCoupon(couponCode);
                    } else {
                        Map<String, Object> ownNudgeMap = new HashMap<>();
                        ownNudgeMap.put("feature_name", "coupon");
                        ownNudgeMap.put("interaction_type", "action");
                        ownNudgeMap.put("feature_type", couponType);
                        ownNudgeMap.put("action", "remove");
                        ownNudgeMap.put("section", preferences.getEventSection().replaceFirst("^mg_", ""));
                        ownNudgeMap.put("status", "failure");
                        ownNudgeMap.put("message", "Failure - Coupon Removed");
                        UtilsKt.trackUserEvent(SubscriptionPaymentIndiaActivityNew.this, "engagement", userDetails, null,
                                preferences.getEventSection(), ownNudgeMap, true);

                        couponViewModel.getText().setValue("");
                        couponApplied = false;
                        couponFailed = false;
                        if (!isCampaignUser) {
                            nudgeParams.clear();
                        }
                        // This must run before couponDuration is reset, because revertCouponPrefs
                        // branches on the old duration. loadPlanDetails then reads the restored
                        // SKUs.
                        revertCouponPrefs();
                        couponDuration = -1;
                        loadPlanDetails();
                        updateCouponViews();
                    }
                    // The code is kept for analytics: EventTracker calls pass couponType, and the
                    // remove event uses it as its feature_type.
                    couponType = couponCode;
                    couponType = couponCode;
                }

                // Maps the plan type in prop.getFirst() to planDuration and the tracked action,
                // then buys the tapped SKU directly with payment mode 0. selectedSku and
                // selectedMonthlySku are not changed here, so the analytics sku in
                // startGooglePurchase still comes from them.
                @Override
                public void onPurchaseResult(String planName, String skuCode, Triple prop) {
                    Map<String, Object> interactionType = new HashMap<>();
                    interactionType.put("interaction_type", "action");
                    interactionType.put("ui_type", "fullscreen");
                    interactionType.put("referrer", UtilsKt.getCurrentTab());
                    interactionType.put("feature_type", "plans_page");
                    // isLiteSelected is only ever set to true. Once a lite plan is tapped, the
                    // success message and coupon texts name the Lite plan for the rest of this
                    // activity.
                    if (planName.contains("Lite")) {
                        isLiteSelected = true;
                    }
                    String value = (String) prop.getFirst();
                    switch (value) {
                        case "six_month":
                            planDuration = "5";
                            interactionType.put("action", "6_month_submit");
                            break;
                        case "yearly":
                            planDuration = "6";
                            interactionType.put("action", "1_year_submit");
                            break;
                        case "monthly":
                            planDuration = "2";
                            interactionType.put("action", "1_month_submit");
                            break;
                        default:
                            break;
                    }
                    new EventTracker().trackInteraction(interactionType);
                    startGooglePurchase(skuCode, 0);
                }
            });

            // This overwrites effectivePricePerMonth with the six-month price divided by 6, for
            // example 899 / 6 ≈ 149.83. startBraintreePayment reads that value for non-yearly
            // plans whenever a six-month product loaded.
            if (sixMonthPriceAndroid != null) {
                ProductDetails.PricingPhase formattedSixMonth = AppUtils.selectOffer(sixMonthPriceAndroid.getSubscriptionOfferDetails());
                sixMonthPriceMicros = (int) (formattedSixMonth.getPriceAmountMicros() / 1000000L);
                sixMonthFormattedPrice = UtilsKt.formatPrice(formattedSixMonth);
                effectivePricePerMonth = formattedSixMonth.getPriceAmountMicros() / 1000000F / 6.0;
                if (nudgeParams != null && !nudgeParams.isEmpty()) {
                    CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                    String sixMonthSkuPercent = campaignSkuUtils.getNudgeValue(nudgeParams, "SIX_MONTH");
                    priceFormat.format(yearlyPriceMicros);
                    priceFormat.format(effectivePricePerMonth);
                    // This is read as (campaign user and SKU valid for 5) or (coupon applied for
                    // duration 5), the same rule as the other labels.
                    if (isCampaignUser && campaignSkuUtils.isSkuValid(this, 5) || couponApplied && couponDuration == 5) {
                        String sixMonthEffectivePrice = " " + String.format(getResources().getString(R.string.six_month_effective_price).replace("\n", ""), sixMonthFormattedPrice);
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        SpannableString strike = new SpannableString(sixMonthSkuPercent);
                        strike.setSpan(new StrikeThroughSpan(Color.RED), 0, strike.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(strike).append(sixMonthEffectivePrice);
                        sixMonthPriceText.setText(ssb);
                    } else {
                        sixMonthPriceText.setText(String.format(getResources().getString(R.string.six_month_effective_price), sixMonthFormattedPrice));
                    }
                    cancelAnytimeText.setText(R.string.billed_quarterly_or_yearly_no_commitments_cancel_anytime);
                } else {
                    cancelAnytimeText.setText(R.string.billed_quarterly_or_yearly_no_commitments_cancel_anytime);
                    sixMonthPriceText.setText(String.format(getResources().getString(R.string.six_month_effective_price), sixMonthFormattedPrice));
                }
            }
        }

        if (isCampaignUser) {
            yearlySaveText.setVisibility(View.INVISIBLE);
        }
        // Coupon badges are laid out again after every repricing, since the label texts above have
        // just been replaced.
        if (couponApplied) {
            updateCouponViews();
        }
        goldPlanView.setVisibility(View.VISIBLE);
        goldAnimateLayout.setVisibility(View.GONE);
    }

    /**
     * Campaign users get back only the SKU for the coupon's duration, from its "campaign…" backup.
     * Everyone else gets all three SKUs back from the "config…" backups. applyCoupon writes those
     * backups just before overwriting the live preference.
     */
    private void revertCouponPrefs() {
        if (isCampaignUser) {
            if (couponDuration == 2) {
                preferences.putString("goldonemonth", preferences.getStringPref("campaigngoldonemonth"));
            }
            if (couponDuration == 6) {
                preferences.putString("goldoneyear", preferences.getStringPref("campaigngoldoneyear"));
            }
            if (couponDuration == 5) {
                preferences.putString("goldsixmonth", preferences.getStringPref("campaigngoldsixmonth"));
            }
            return;
        }
        preferences.putString("goldonemonth", preferences.getStringPref("configgoldonemonth"));
        preferences.putString("goldoneyear", preferences.getStringPref("configgoldoneyear"));
        preferences.putString("goldsixmonth", preferences.getStringPref("configgoldsixmonth"));
    }

    /**
     * Replaces the plan buttons with the three-month offer. The offer text compares the offer's
     * first pricing phase with three monthly payments, for example 199 × 3 = 597, shown as "₹597".
     * Only the offer SKU is checked before reading GOLD_MONTHLY, so both must be loaded together.
     */
    private void showThreeMonthOffer() {
        oneMonthButton.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        oneMonthOrLayout.setVisibility(View.GONE);
        oneYearButton.setVisibility(View.INVISIBLE);
        yearlySaveText.setVisibility(View.INVISIBLE);
        cancelAnytimeText.setVisibility(View.INVISIBLE);
        threeMonthOfferButton.setVisibility(View.VISIBLE);
        cancelAnytimeOfferText.setVisibility(View.VISIBLE);
        offlineEnableButton.setEnabled(true);
        familySharingButton.setEnabled(true);
        if (skuDetailsMap != null && skuDetailsMap.size() > 0 && skuDetailsMap.containsKey(ProductIds.GOLD_THREE_MONTH_OFFER)) {
            ProductDetails threeMonthProduct = (ProductDetails) skuDetailsMap.get(ProductIds.GOLD_THREE_MONTH_OFFER);
            ProductDetails monthlyProduct = (ProductDetails) skuDetailsMap.get(ProductIds.GOLD_MONTHLY);
            String threeMonthPrice = threeMonthProduct.getSubscriptionOfferDetails().get(0).getPricingPhases()
                    .getPricingPhaseList().get(0).getFormattedPrice();
            float threeMonthRegularPrice = monthlyProduct.getSubscriptionOfferDetails().get(0).getPricingPhases()
                    .getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000F * 3.0F;
            NumberFormat formatter = new DecimalFormat("#");
            offerTextView.setOfferText(getResources().getString(R.string.three_month_sub), "₹" + formatter.format(threeMonthRegularPrice), threeMonthPrice);
        }
        goldPlanView.setVisibility(View.VISIBLE);
        goldAnimateLayout.setVisibility(View.GONE);
    }

    /**
     * Fades the loading overlay out over the platform's long animation time and hides it when the
     * animation ends. dismissAllowingStateLoss lets this run after the activity state has been
     * saved. Nothing runs once the activity is finishing.
     */
    private void closeFragmentProgress() {
        if (!isFinishing()) {
            goldAnimateLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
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
     * Opens the Play billing sheet for a placed order. The SKU's details must already be in
     * productDetailsMap from the query started with the order. If they are missing, the flow ends
     * quietly, clearing the flag and closing the progress overlay. The account id is
     * device|user|uuid, with "|Guest" added after a guest login. Any exception resets the same
     * state.
     */
    private void handlePlaceOrderResponse(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew response) {
        try {
            if (productDetailsMap == null || productDetailsMap.isEmpty()) {
                isVerifyingPurchase = false;
                closeFragmentProgress();
                return;
            }
            ProductDetails productDetails = (ProductDetails) productDetailsMap.get(initPlaceOrderRequest.getSku());
            if (productDetails == null) {
                isVerifyingPurchase = false;
                closeFragmentProgress();
                return;
            }
            // Stored for the callbacks that follow the billing sheet: onPurchaseComplete,
            // onPurchasesReceived and handleBillingError all read the order id from here.
            pendingOrderRequest = initPlaceOrderRequest;
            pendingOrderResponse = response;
            Log.e("initPlaceOrderResponse", response.toString());
            closeFragmentProgress();

            String accountId = initPlaceOrderRequest.getDeviceId() + "|" + initPlaceOrderRequest.getUserId() + "|"
                    + initPlaceOrderRequest.getUserUniqueId();
            if (!UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                accountId = accountId + "|Guest";
            }
            // The launch response code becomes a view event (0) or a user_cancelled event (1)
            // through buildNudgeParams.
            Map ownNudgeMap = buildNudgeParams(billingManager.launchBillingFlow(this, productDetails, accountId, response.getOrderId()));
            UtilsKt.trackUserEvent(this, "engagement", userDetails, null, preferences.getEventSection(), ownNudgeMap, true);

            HashMap<String, String> financialDataHashMap = new HashMap<>();
            financialDataHashMap.put("OS", "Android");
            financialDataHashMap.put("Page", "Payment Page");
            AppUtils.trackPageView(this, financialDataHashMap);

            HashMap<String, String> param = new HashMap<>();
            param.put("Action", "initiated");
            param.put("Page", "Subscription Page");
            // For gold only the one-year and one-month labels exist, so a six-month purchase is
            // labelled one month. For magazines the label comes from durationType.
            if (isGoldFlow) {
                param.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
            } else {
                param.put("Payment mode", "Google");
                if (durationType.equals("0")) {
                    param.put("Purchase Type", "Magazine - Single Issue");
                    param.put("issueid", issueEditionId);
                } else {
                    param.put("Purchase Type", "Magazine Subscription - " + (durationType.equals("6")
                            ? getResources().getString(R.string.one_year_event)
                            : durationType.equals("5")
                            ? getResources().getString(R.string.six_months_event)
                            : durationType.equals("4")
                            ? getResources().getString(R.string.three_months_event)
                            : getResources().getString(R.string.one_month_event)));
                }
                param.put("mid", magazineId);
            }
            param.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
            param.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
            if (isUserLoggedIn()) {
                param.put("uid", userDetails.getUserID());
            } else {
                param.put("uid", "Guest");
            }
            if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                param.remove("Page");
                param.put("Page", "Gold 3 Month Page");
                AppUtils.trackGoldPopup(this, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            isVerifyingPurchase = false;
            closeFragmentProgress();
        }
    }

    /**
     * Starts a gold Play purchase. With no network it only shows a toast. A logged-in user with no
     * purchase being verified gets a product query and an order request, and the answer arrives in
     * onInitPlaceOrder. In every other case a guest login starts, and onGuestLoginSuccess calls
     * back here with the bundle's identifier and paymentType.
     */
    private void startGooglePurchase(String identifier, int paymentMode) {
        isGoldFlow = true;
        paymentTypeIndex = paymentMode;
        if (AppUtils.isNetworkAvailable(this)) {
            if (!isVerifyingPurchase) {
                if (isUserLoggedIn()) {
                    if (paymentMode == 0) {
                        // The detail query runs alongside the order request.
                        // handlePlaceOrderResponse needs its result in productDetailsMap when the
                        // order returns.
                        queryInAppDetails(identifier);
                    } else {
                        queryProductDetails(identifier);
                    }
                    // Set after the query starts. A second tap before the order finishes goes to
                    // the guest-login branch instead of placing another order.
                    isVerifyingPurchase = true;

                    HashMap<String, String> param = new HashMap<>();
                    param.put("Action", "initiated");
                    param.put("Page", "Subscription Page");
                    param.put("Payment mode", "payu/Google");
                    // Even for gold, the "Purchase Type" here comes from durationType, which only
                    // the magazine flows set.
                    if (durationType.equals("0")) {
                        param.put("Purchase Type", "Magazine - Single Issue");
                        param.put("issueid", issueEditionId);
                    } else {
                        String durationGold;
                        if (durationType.equals("6")) {
                            durationGold = getResources().getString(R.string.one_year_event);
                        } else if (durationType.equals("5")) {
                            durationGold = getResources().getString(R.string.six_months_event);
                        } else if (durationType.equals("4")) {
                            durationGold = getResources().getString(R.string.three_months_event);
                        } else {
                            durationGold = getResources().getString(R.string.one_month_event);
                        }
                        param.put("Purchase Type", "Magazine Subscription - " + durationGold);
                    }
                    param.put("mid", magazineId);
                    param.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
                    param.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                    if (isUserLoggedIn()) {
                        param.put("uid", userDetails.getUserID());
                    } else {
                        param.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(this, param);

                    showProgress(getResources().getString(R.string.initiating_your_purchase));
                    UserPrefs.getInstance(this).putString("PAYMENT_MODE", "GoogleInApp");

                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                    initPlaceOrderRequest.setDeviceId(deviceId);
                    if (!UtilsKt.getCampaignId().isEmpty()) {
                        initPlaceOrderRequest.setCampaign_id(UtilsKt.getCampaignId());
                    }
                    initPlaceOrderRequest.setSku(identifier);
                    initPlaceOrderRequest.setUserId(userDetails.getUserID());
                    initPlaceOrderRequest.setUserUniqueId(userDetails.getUuID());
                    initPlaceOrderRequest.setType("gold");
                    initPlaceOrderRequest.setApp("evrorex");
                    initPlaceOrderRequest.setDuration(planDuration);
                    initPlaceOrderRequest.setAbtesting(campaignId);
                    SharedPreferences referrer = getSharedPreferences("referral", Context.MODE_PRIVATE);
                    if (referrer != null) {
                        initPlaceOrderRequest.setReferrer(referrer.getString("referrer_api", ""));
                    }
                    String referrerUrl = getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");
                    if (!referrerUrl.equals("")) {
                        initPlaceOrderRequest.setReferrerId(referrerUrl);
                    }
                    initPlaceOrderRequest.setAccountId(deviceId + "|" + userDetails.getUserID() + "|" + userDetails.getUuID());
                    initPlaceOrderRequest.setGoogleId(UserPrefs.getInstance(this).getStringWithDefault("googleId", ""));
                    // paymentMode must be a valid index into paymentTypes (0 to 4), or this
                    // throws.
                    initPlaceOrderRequest.setPaymentOption(((PaymentType) paymentTypes.get(paymentMode)).getTypeName());
                    initPlaceOrderRequest.setPackageName(getApplicationContext().getPackageName());
                    // The timestamp is sent in whole seconds by dividing milliseconds by 1000.
                    initPlaceOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                    initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                    initPlaceOrderRequest.setAmount(String.valueOf(0));

                    Device device = new Device();
                    device.setDeviceId(deviceId);
                    device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                    device.setCountry(userDetails.getCountry_Code());
                    device.setOs("Android");
                    device.setOsVersion(Build.VERSION.RELEASE);
                    device.setAppVersion(appVersionName);
                    device.setAppVersionCode(String.valueOf(appVersionCode));
                    initPlaceOrderRequest.setDevice(device);
                    initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));

                    String loginPartnerID = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                    InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", loginPartnerID);
                    initPlaceOrderTask.setListener(this);
                    initPlaceOrderTask.execute(new InitPlaceOrderRequest[]{initPlaceOrderRequest});
                    new EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, couponType, couponTrialDuration);
                } else {
                    showProgress(getString(R.string.loading___));
                    Bundle data = new Bundle();
                    data.putBoolean("isSub", false);
                    data.putBoolean("isGold", true);
                    // onGuestLoginSuccess reads only isSub, isGold, identifier and paymentType for
                    // gold, so subDuration here has no effect on the replay.
                    data.putString("subDuration", "6");
                    data.putString("identifier", identifier);
                    data.putInt("paymentType", paymentMode);
                    new GuestLoginTask(this, data);
                }
            } else {
                showProgress(getString(R.string.loading___));
                Bundle data = new Bundle();
                data.putBoolean("isSub", false);
                data.putBoolean("isGold", true);
                data.putString("subDuration", "6");
                data.putString("identifier", identifier);
                data.putInt("paymentType", paymentMode);
                new GuestLoginTask(this, data);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }

        // This also fires when isVerifyingPurchase was already true on entry, not only when this
        // call set it.
        if (isVerifyingPurchase) {
            endTrackingEvent();
        }
    }

    /**
     * Opens the payment URL inside ComposeMainActivity. paymentLauncher, registered in onCreate,
     * receives the result and checks the order status.
     */
    private void launchPaymentScreen(PaymentUrlResponse response) {
        Intent intent = new Intent(this, ComposeMainActivity.class);
        intent.putExtra("PAYMENT_SCREEN", true);
        intent.putExtra("PAYMENT_URL", response.getPaymentLink());
        paymentLauncher.launch(intent);
    }

    /**
     * Shows the coupon badge for couponDuration 2, 5 or 6 and hides all badges otherwise.
     * computeGoldDiscount returns (effective monthly price, percent). The yearly badge uses inline
     * savings text when the six-month button is shown, or the separate save view with the
     * effective price when it is not. couponViewModel must be non-null, which requires the
     * discountcoupon preference.
     */
    private void updateCouponViews() {
        yearlyCouponEffectiveText.setVisibility(View.GONE);
        switch (couponDuration) {
            case 2: {
                monthCouponApplied.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParamsMonth = (ConstraintLayout.LayoutParams) monthCouponApplied.getLayoutParams();
                layoutParamsMonth.horizontalBias = 0.3f;
                monthCouponApplied.setLayoutParams(layoutParamsMonth);
                break;
            }
            case 5: {
                CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                // The six-month badge appears only when the campaign provides a six-month SKU.
                // Otherwise couponDuration 5 shows nothing here.
                if (campaignSkuUtils.getSixMonthSku(this) != null && !campaignSkuUtils.getSixMonthSku(this).isEmpty()) {
                    sixMonthCouponApplied.setVisibility(View.VISIBLE);
                    saveMonthlyText.setVisibility(View.VISIBLE);
                    Pair itemData = UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, couponDuration);
                    saveMonthlyText.setText("Save " + itemData.getSecond() + "%");
                }
                break;
            }
            case 6: {
                yearCouponApplied.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParamsYear = (ConstraintLayout.LayoutParams) yearCouponApplied.getLayoutParams();
                Pair itemData = UtilsKt.computeGoldDiscount(skuDetailsMap, nudgeParams, isCampaignUser, preferences, priceFormat, couponDuration);
                if (sixMonthButton.isShown()) {
                    saveYearlyText.setVisibility(View.VISIBLE);
                    layoutParamsYear.horizontalBias = 0.25f;
                    saveYearlyText.setText("Save " + itemData.getSecond() + "%");
                } else {
                    saveYearlyView.setVisibility(View.VISIBLE);
                    yearlyCouponEffectiveText.setVisibility(View.VISIBLE);
                    layoutParamsYear.horizontalBias = 0.25f;
                    layoutParamsYear.verticalBias = 0.9f;
                    yearlySavePercentText.setText("Save " + itemData.getSecond() + "%");
                    yearlyCouponEffectiveText.setText("Effective price - " + (String) itemData.getFirst() + "/month");
                }
                yearCouponApplied.setLayoutParams(layoutParamsYear);
                break;
            }
            default:
                monthCouponApplied.setVisibility(View.GONE);
                sixMonthCouponApplied.setVisibility(View.GONE);
                yearCouponApplied.setVisibility(View.GONE);
                saveMonthlyText.setVisibility(View.GONE);
                saveYearlyText.setVisibility(View.GONE);
                saveMonthlyView.setVisibility(View.GONE);
                saveYearlyView.setVisibility(View.GONE);
                break;
        }

        // The Compose coupon field's visible flag follows couponApplied, and its enabled flag
        // follows couponFailed.
        couponViewModel.getVisible().setValue(couponApplied);
        couponViewModel.getEnabled().setValue(couponFailed);
    }

    /**
     * offset must be the builder length before the append, so the click and colour spans cover
     * exactly the appended text. LegalLinkSpan chooses its target from the same text.
     */
    private void appendLegalLink(SpannableStringBuilder ssb, int offset, String text) {
        ssb.append(text);
        ssb.setSpan(new LegalLinkSpan(text), offset, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), offset, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sends the code and checks the response. On success it takes the discount SKU, or failing
     * that the base SKU, for duration 2, 6 or 5. It backs up the live SKU preference into a
     * campaign… or config… key, writes the new SKU, sets couponApplied and couponDuration, and
     * reprices. Duration 5 needs a campaign six-month SKU. Other durations, a false status and a
     * null response each set a failure message. An event is tracked in every case.
     */
    private void applyCoupon(String couponCode) {
        // The nudge prices are requested again, so the strike-through labels have values once the
        // coupon reprices the page.
        PlanPriceManager.INSTANCE.startBilling(this, map -> nudgeParams.putAll(map));
        showProgress("Applying Coupon...");
        ApplyCouponRequest request = new ApplyCouponRequest(couponCode, "android", "8.70.0");
        new ApplyCouponTask("ApplyCoupon", response -> {
            closeFragmentProgress();

            Map<String, Object> params = new HashMap<>();
            params.put("feature_name", "coupon");
            params.put("interaction_type", "action");
            params.put("feature_type", couponCode);
            params.put("action", "apply");
            params.put("section", preferences.getEventSection().replaceFirst("^mg_", ""));

            String planLabel = "Evrorex GOLD";
            if (isLiteSelected) {
                planLabel = "Evrorex GOLD" + " Lite";
            }
            if (response != null) {
                couponTrialDuration = String.valueOf(response.getTrialDuration());
                if (Boolean.TRUE.equals(response.getStatus())) {
                    Attributes attributes = response.getAttributes();
                    if (attributes != null && response.getAttributes().getDiscountSku() != null
                            && !response.getAttributes().getDiscountSku().getAndroid().isBlank()) {
                        // The backup is written before the live preference is overwritten. If the
                        // order were reversed, revertCouponPrefs would restore the coupon SKU
                        // instead of the original.
                        if (Objects.equals(response.getDuration(), "2")) {
                            monthlyPlanSku = response.getAttributes().getDiscountSku().getAndroid();
                            if (isCampaignUser) {
                                preferences.putString("campaigngoldonemonth", preferences.getStringPref("goldonemonth"));
                            } else {
                                preferences.putString("configgoldonemonth", preferences.getStringPref("goldonemonth"));
                            }
                            preferences.putString("goldonemonth", response.getAttributes().getDiscountSku().getAndroid());
                            couponViewModel.getText().setValue("This coupon is valid only for the " + planLabel + " monthly plan");
                            couponApplied = true;
                            couponFailed = false;
                            // couponDuration becomes the numeric duration (2, 5 or 6), which
                            // updateCouponViews and updatePriceLabels branch on.
                            couponDuration = Integer.parseInt(response.getDuration());
                            updateCouponViews();
                            params.put("message", "Coupon Applied");
                            params.put("status", "success");
                        } else if (Objects.equals(response.getDuration(), "6")) {
                            if (isCampaignUser) {
                                preferences.putString("campaigngoldoneyear", preferences.getStringPref("goldoneyear"));
                            } else {
                                preferences.putString("configgoldoneyear", preferences.getStringPref("goldoneyear"));
                            }
                            yearlyPlanSkuValue = response.getAttributes().getDiscountSku().getAndroid();
                            preferences.putString("goldoneyear", response.getAttributes().getDiscountSku().getAndroid());
                            couponViewModel.getText().setValue("This coupon is valid only for the " + planLabel + " annual plan");
                            couponApplied = true;
                            couponFailed = false;
                            couponDuration = Integer.parseInt(response.getDuration());
                            updateCouponViews();
                            params.put("message", "Coupon Applied");
                            params.put("status", "success");
                        } else if (Objects.equals(response.getDuration(), "5")) {
                            CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                            if (campaignSkuUtils.getSixMonthSku(this) != null && !campaignSkuUtils.getSixMonthSku(this).isEmpty()) {
                                if (isCampaignUser) {
                                    preferences.putString("campaigngoldsixmonth", preferences.getStringPref("goldsixmonth"));
                                } else {
                                    preferences.putString("configgoldsixmonth", preferences.getStringPref("goldsixmonth"));
                                }
                                sixMonthPlanSku = response.getAttributes().getDiscountSku().getAndroid();
                                couponViewModel.getText().setValue("This coupon is valid only for the " + planLabel + " half yearly plan");
                                preferences.putString("goldsixmonth", response.getAttributes().getDiscountSku().getAndroid());
                                couponApplied = true;
                                couponFailed = false;
                                couponDuration = Integer.parseInt(response.getDuration());
                                updateCouponViews();
                                params.put("message", "Coupon Applied");
                                params.put("status", "success");
                            } else {
                                couponViewModel.getEnabled().setValue(Boolean.TRUE);
                                couponViewModel.getVisible().setValue(Boolean.FALSE);
                                couponViewModel.getText().setValue("This coupon code is not valid for available plans");
                                couponApplied = false;
                                couponDuration = -1;
                                params.put("status", "failure");
                                params.put("message", "This coupon code is not valid for available plans");
                                if (!isCampaignUser) {
                                    nudgeParams.clear();
                                }
                            }
                        } else {
                            couponViewModel.getEnabled().setValue(Boolean.TRUE);
                            couponViewModel.getVisible().setValue(Boolean.FALSE);
                            couponViewModel.getText().setValue("This coupon code is not valid for available plans");
                            couponApplied = false;
                            couponDuration = -1;
                            if (!isCampaignUser) {
                                nudgeParams.clear();
                            }
                            params.put("status", "failure");
                            params.put("message", "This coupon code is not valid for available plans");
                        }
                    } else if (response.getAttributes() != null && response.getAttributes().getBaseSku() != null
                            && !response.getAttributes().getBaseSku().getAndroid().isBlank()) {
                        if (Objects.equals(response.getDuration(), "2")) {
                            monthlyPlanSku = response.getAttributes().getBaseSku().getAndroid();
                            if (isCampaignUser) {
                                preferences.putString("campaigngoldonemonth", preferences.getStringPref("goldonemonth"));
                            } else {
                                preferences.putString("configgoldonemonth", preferences.getStringPref("goldonemonth"));
                            }
                            preferences.putString("goldonemonth", response.getAttributes().getBaseSku().getAndroid());
                            couponViewModel.getText().setValue("This coupon is valid only for the " + planLabel + " monthly plan");
                            couponApplied = true;
                            couponFailed = false;
                            couponDuration = Integer.parseInt(response.getDuration());
                            updateCouponViews();
                            params.put("message", "Coupon Applied");
                            params.put("status", "success");
                        } else if (Objects.equals(response.getDuration(), "6")) {
                            yearlyPlanSkuValue = response.getAttributes().getBaseSku().getAndroid();
                            if (isCampaignUser) {
                                preferences.putString("campaigngoldoneyear", preferences.getStringPref("goldoneyear"));
                            } else {
                                preferences.putString("configgoldoneyear", preferences.getStringPref("goldoneyear"));
                            }
                            preferences.putString("goldoneyear", response.getAttributes().getBaseSku().getAndroid());
                            couponViewModel.getText().setValue("This coupon is valid only for the " + planLabel + " yearly plan");
                            couponApplied = true;
                            couponFailed = false;
                            couponDuration = Integer.parseInt(response.getDuration());
                            updateCouponViews();
                            params.put("message", "Coupon Applied");
                            params.put("status", "success");
                        } else if (Objects.equals(response.getDuration(), "5")) {
                            CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
                            if (campaignSkuUtils.getSixMonthSku(this) != null && !campaignSkuUtils.getSixMonthSku(this).isEmpty()) {
                                sixMonthPlanSku = response.getAttributes().getBaseSku().getAndroid();
                                if (isCampaignUser) {
                                    preferences.putString("campaigngoldsixmonth", preferences.getStringPref("goldsixmonth"));
                                } else {
                                    preferences.putString("configgoldsixmonth", preferences.getStringPref("goldsixmonth"));
                                }
                                preferences.putString("goldsixmonth", response.getAttributes().getBaseSku().getAndroid());
                                couponViewModel.getText().setValue("This coupon is valid only for the  " + planLabel + " half yearly plan");
                                couponApplied = true;
                                couponFailed = false;
                                couponDuration = Integer.parseInt(response.getDuration());
                                updateCouponViews();
                                params.put("message", "Coupon Applied");
                                params.put("status", "success");
                            } else {
                                couponViewModel.getEnabled().setValue(Boolean.TRUE);
                                couponViewModel.getVisible().setValue(Boolean.FALSE);
                                params.put("status", "failure");
                                params.put("message", "This coupon code is not valid for available plans");
                                couponViewModel.getText().setValue("This coupon code is not valid for available plans");
                                couponApplied = false;
                                couponDuration = -1;
                                if (!isCampaignUser) {
                                    nudgeParams.clear();
                                }
                            }
                        } else {
                            couponViewModel.getEnabled().setValue(Boolean.TRUE);
                            couponViewModel.getVisible().setValue(Boolean.FALSE);
                            params.put("status", "failure");
                            params.put("message", "This coupon code is not valid for available plans");
                            couponViewModel.getText().setValue("This coupon code is not valid for available plans");
                            couponApplied = false;
                            couponDuration = -1;
                            if (!isCampaignUser) {
                                nudgeParams.clear();
                            }
                        }
                    }
                    // A reload is needed so the swapped SKU gets priced and becomes the key
                    // updatePriceLabels looks up.
                    if (couponApplied && (!monthlyPlanSku.isBlank() || !yearlyPlanSkuValue.isBlank() || !sixMonthPlanSku.isBlank())) {
                        loadPlanDetails();
                    }
                } else {
                    couponViewModel.getEnabled().setValue(Boolean.TRUE);
                    couponViewModel.getVisible().setValue(Boolean.FALSE);
                    params.put("status", "failure");
                    // A server error message replaces the field text only when the server sends
                    // one. Otherwise the previous text stays.
                    if (response.getErrors() != null && response.getErrors().getMessage() != null) {
                        params.put("message", response.getErrors().getMessage());
                        couponViewModel.getText().setValue(response.getErrors().getMessage());
                    }
                    couponApplied = false;
                    couponDuration = -1;
                    if (!isCampaignUser) {
                        nudgeParams.clear();
                    }
                }
            } else {
                // A null response is a failure with an empty message shown to the user.
                couponViewModel.getEnabled().setValue(Boolean.TRUE);
                couponViewModel.getVisible().setValue(Boolean.FALSE);
                params.put("status", "failure");
                params.put("message", "Unknown error occured");
                couponViewModel.getText().setValue("");
                if (!isCampaignUser) {
                    nudgeParams.clear();
                }
            }
            UtilsKt.trackUserEvent(this, "engagement", userDetails, null, preferences.getEventSection(), params, true);
        }).execute(new ApplyCouponRequest[]{request});
    }

    /**
     * Looks up the gateway flag for the SKU matching planDuration: selectedSku for "6",
     * selectedMonthlySku otherwise. A SKU absent from the config gives 1, which routes to Play. A
     * configured value other than 1 sends startPurchaseFlow to the web payment path.
     */
    private int getGatewayFlag() {
        String skuKey = planDuration.equals("6") ? selectedSku : selectedMonthlySku;
        if (paymentGatewayConfig.has(skuKey)) {
            return paymentGatewayConfig.get(skuKey).getAsInt();
        }
        return 1;
    }

    /**
     * Produces a bold title, a line break and a small description for Html.fromHtml.
     */
    private String buildPriceHtml(String title, String description) {
        return "<b>" + title + "</b><br></br><small>" + description + "</small>";
    }

    /**
     * Closes the Play connection. It is called on back and before the sync steps, once billing is
     * no longer needed.
     */
    private void destroyBilling() {
        if (billingManager != null) {
            billingManager.closeConnection();
        }
    }

    /**
     * Fades the loading overlay in over the short animation time and opens a tracked loading
     * dialog. The animator keeps one listener, so this listener replaces any earlier one, and it
     * hides the layout when the fade ends.
     */
    private void showProgress(String progressMsg) {
        if (!isFinishing()) {
            goldAnimateLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
                        }
                    });
            showLoadingDialog(progressMsg);
        }
    }

    /**
     * Asks the backend for the order's status after the web payment screen returns. The dialog
     * reports success only when paid is true, the transaction id is non-blank and the status is 1.
     * The "Action" field is "success" whenever all three fields are present. The backend's error
     * text is shown only when showError is true. Either way, isVerifyingPurchase is cleared.
     */
    public void checkPaymentStatus(String orderId) {
        new OrderStatusTask(this, "fetchPaymentStatus", result -> {
            HashMap<String, String> financialDataHashMap = new HashMap<>();
            financialDataHashMap.put("Page", "Subscription Page");
            financialDataHashMap.put("Payment mode", "payu");
            financialDataHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
            financialDataHashMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
            financialDataHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
            if (isUserLoggedIn()) {
                financialDataHashMap.put("uid", userDetails.getUserID());
            } else {
                financialDataHashMap.put("uid", "Guest");
            }
            isVerifyingPurchase = false;
            if (result != null) {
                if (result.getPaid() != null && result.getTransId() != null && result.getStatus() != null) {
                    financialDataHashMap.put("Action", "success");
                    financialDataHashMap.put("Transaction ID", result.getTransId());
                    boolean successPayment = Boolean.TRUE.equals(result.getPaid()) && !result.getTransId().isBlank() && result.getStatus() == 1;
                    showPurchaseResult(successPayment, "", false);
                } else if (Boolean.TRUE.equals(result.getShowError())) {
                    financialDataHashMap.put("Action", "failure");
                    showPurchaseResult(false, result.getError(), false);
                } else {
                    financialDataHashMap.put("Action", "failure");
                    showPurchaseResult(false, "", false);
                }
            } else {
                financialDataHashMap.put("Action", "failure");
                showPurchaseResult(false, "", false);
            }
            AppUtils.trackPayment(this, financialDataHashMap);
        }).start(new PaymentOrderStatusRequest[]{new PaymentOrderStatusRequest(2, orderId)});
    }

    /**
     * Closes the progress overlay through a Handler on the calling thread's looper. For a
     * purchased item it clears the verify flag. When a "Payment Acknowledgement Pending" dialog is
     * showing, it shows another one under that tag with this purchase.
     */
    @Override
    public void onPurchaseAcknowledged(Object purchaseResult) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                closeFragmentProgress();
            }
        });
        if (purchaseResult instanceof Purchase) {
            Purchase purchase = (Purchase) purchaseResult;
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                isVerifyingPurchase = false;
                DialogFragment dialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    new PurchaseDialogFragment(false, this, true, purchase)
                            .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    /**
     * Exposes the billing lifecycle to collaborators that hold this activity.
     */
    public BillingLifecycle getBillingManager() {
        return billingManager;
    }

    /**
     * Closes the overlay and leaves a non-dismissing failure message from showProgressDialog.
     */
    @Override
    public void onPlansEmpty() {
        if (!isFinishing()) {
            closeFragmentProgress();
            showProgressDialog(getResources().getString(R.string.is_purchased_failed));
        }
    }

    /**
     * Runs after login through GetUserPurchasesTask. The page finishes when the gold status is
     * "1", "2" or "4", or when the edition is already subscribed. Otherwise, if the edition was
     * bought as a single issue, the subscribe fragment is shown; if not, the page stays as it is.
     */
    @Override
    public void onPurchasesLoaded(PurchaseNotifyModel subscriptionModel) {
        String subscriptionStatus = subscriptionModel.getGoldStatus();
        if (!subscriptionStatus.equalsIgnoreCase("1") && !subscriptionStatus.equalsIgnoreCase("2")
                && !subscriptionStatus.equalsIgnoreCase("4")
                && !subscriptionModel.getSubscribedIssueList().contains(editionId)) {
            if (subscriptionModel.getSingleIssuePurchase().contains(editionId)) {
                showSubscribeFragment();
            }
            return;
        }
        finish();
    }

    /**
     * True only when a guest order id, the current user's uuid and the stored guest uuid are all
     * non-empty. onPurchaseComplete writes the order id after a guest purchase, and
     * onPurchasesReceived clears both guest preferences.
     */
    public boolean hasGuestPurchasePending() {
        String orderId = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String unique = UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "");
        return !orderId.isEmpty() && !userDetails.getUuID().isEmpty() && !unique.isEmpty();
    }

    /**
     * Handles the backend's verdict on a purchase. The JSON must contain "status". On true, it
     * stores goldType from the first item (parse errors are ignored), drops the order from the
     * local HawkUtil store, builds the success message and shows it. A false status only closes
     * the overlay and clears the flag.
     */
    @Override
    public void onPurchaseVerified(Object purchaseResult, JsonObject result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeFragmentProgress();
            }
        });
        isVerifyingPurchase = false;
        if (result.get("status").getAsBoolean() && purchaseResult instanceof Purchase) {
            try {
                if (result.get("data").isJsonObject()) {
                    JsonArray items = result.get("data").getAsJsonObject().get("items").getAsJsonArray();
                    if (!items.isEmpty()) {
                        UserPrefs.getInstance(this).putString("goldType", items.get(0).getAsJsonObject().get("goldType").getAsString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            hawkUtil.deleteOrder(((Purchase) purchaseResult).getOrderId());
            getResources().getString(R.string.app_name);
            String upsellText = isLiteSelected ? "Evrorex Gold Lite" : "Evrorex Gold";
            String message;
            if (isGoldFlow) {
                goldPurchaseDone = true;
                editionName = "";
                // The message follows planDuration: "6" gives 1 Year, "2" gives 1 Month, and any
                // other value, including "5", gives 6 Months.
                if (planDuration.equals("6")) {
                    message = "1 Year " + upsellText;
                } else if (planDuration.equals("2")) {
                    message = "1 Month " + upsellText;
                } else {
                    message = "6 Months " + upsellText;
                }
            } else {
                goldPurchaseDone = false;
                message = magazineName;
            }
            String uid = UserPrefs.getInstance(this).getStringWithDefault("uid", "");
            // A stored uid that is non-empty and not "0" marks guest_purchase as "1".
            if (uid != null && !uid.isEmpty() && !uid.equals("0")) {
                UserPrefs.getInstance(this).putString("guest_purchase", "1");
            }
            new PurchaseDialogFragment(message, editionName, true, this).show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    /**
     * The order request failed: the overlay closes, the user reloads, the verify flag clears and
     * the init-failure dialog is shown.
     */
    @Override
    public void onPurchaseInitFailed() {
        closeFragmentProgress();
        userDetails = AppUtils.getUserDetails(this);
        isVerifyingPurchase = false;
        new PurchaseDialogFragment(false, this).show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * Only one "Purchase Error" dialog is kept: any showing one is dismissed first. The success
     * text only distinguishes "1 year" from "1 month". On failure, non-empty notes replace the
     * default text. backPressed passes result code 102 to the dialog instead of 0.
     */
    public void showPurchaseResult(boolean paymentSuccessFlag, String notes, boolean backPressed) {
        DialogFragment dialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            dialogFragment.dismiss();
        }

        String duration = planDuration.equals("6") ? "1 year" : "1 month";
        String purchaseResultMessage = String.format(getString(R.string.subscription_success_description), duration);
        if (!paymentSuccessFlag) {
            purchaseResultMessage = getString(R.string.subscription_failure_description);
            if (!notes.isEmpty()) {
                purchaseResultMessage = notes;
            }
        }
        int resultCode = backPressed ? 102 : 0;
        new PurchaseDialogFragment(true, paymentSuccessFlag, this, purchaseResultMessage, resultCode).show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Magazine subscription chosen in the plan fragment. subDuration is matched against localized
     * labels to set durationType. An unmatched label keeps the previous value. Details are queried
     * before the login check, and guests and logged-out users are sent to login without an order.
     */
    @Override
    public void onPlanSelected(String amount, String localPrice, String subDuration, String identifier, boolean isPaymentThroughGoogle, int paymentType) {
        if (AppUtils.isNetworkAvailable(this)) {
            selectedSku = identifier;
            billingResultValid = true;
            isGoldFlow = false;
            Log.e("currentIdentifier", identifier);
            editionName = "";
            // "0" is matched literally; the other durations are compared with the localized label
            // strings.
            if (subDuration.equals("0")) {
                durationType = "0";
            } else if (subDuration.equals("" + getResources().getString(R.string.one_year))) {
                durationType = "6";
            } else if (subDuration.equals("" + getResources().getString(R.string.six_months))) {
                durationType = "5";
            } else if (subDuration.equals("" + getResources().getString(R.string.three_months))) {
                durationType = "4";
            } else if (subDuration.equals("" + getResources().getString(R.string.one_month))) {
                durationType = "2";
            }
            if (!isVerifyingPurchase) {
                queryInAppDetails(identifier);
                if (isUserLoggedIn()) {
                    if (!AppUtils.isGuestUser(this)) {
                        showProgress(getResources().getString(R.string.verfying_your_purchase));
                        isVerifyingPurchase = true;
                        UserPrefs.getInstance(this).putString("PAYMENT_MODE", "GoogleInApp");
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                        initPlaceOrderRequest.setDeviceId(deviceId);
                        if (!UtilsKt.getCampaignId().isEmpty()) {
                            initPlaceOrderRequest.setCampaign_id(UtilsKt.getCampaignId());
                        }
                        initPlaceOrderRequest.setSku(identifier);
                        initPlaceOrderRequest.setUserId(userDetails.getUserID());
                        initPlaceOrderRequest.setUserUniqueId(userDetails.getUuID());
                        initPlaceOrderRequest.setMagId(magazineId);
                        SharedPreferences referrer = getSharedPreferences("referral", Context.MODE_PRIVATE);
                        if (referrer != null) {
                            initPlaceOrderRequest.setReferrer(referrer.getString("referrer_api", ""));
                        }
                        initPlaceOrderRequest.setAbtesting(campaignId);
                        initPlaceOrderRequest.setType("magazine_subscription");
                        initPlaceOrderRequest.setApp("evrorex");
                        String referrerUrl = getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");
                        if (!referrerUrl.equals("")) {
                            initPlaceOrderRequest.setReferrerId(referrerUrl);
                        }
                        initPlaceOrderRequest.setDuration(durationType);
                        initPlaceOrderRequest.setPackageName(getApplicationContext().getPackageName());
                        initPlaceOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                        initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                        initPlaceOrderRequest.setAmount(String.valueOf(amount));

                        Device device = new Device();
                        device.setDeviceId(deviceId);
                        device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                        device.setCountry(userDetails.getCountry_Code());
                        device.setOs("Android");
                        device.setOsVersion(Build.VERSION.RELEASE);
                        device.setAppVersion(appVersionName);
                        device.setAppVersionCode(String.valueOf(appVersionCode));
                        initPlaceOrderRequest.setDevice(device);
                        initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
                        new EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, couponType, couponTrialDuration);

                        String loginPartnerID = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                        InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", loginPartnerID);
                        initPlaceOrderTask.setListener(this);
                        initPlaceOrderTask.execute(new InitPlaceOrderRequest[]{initPlaceOrderRequest});
                    } else {
                        showLoginScreen();
                    }
                } else {
                    showLoginScreen();
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }

        // Flurry events fire only when an order is being verified, which includes one already
        // running on entry.
        if (isVerifyingPurchase) {
            endTrackingEvent();
            trackFlurrySession(getResources().getString(R.string.subscription));
        }
    }

    /**
     * Swaps the landing page for the gold plans; showLandingPage does the reverse.
     */
    public void showGoldPlans() {
        goldPlanView.setVisibility(View.VISIBLE);
        landingPageView.setVisibility(View.GONE);
    }

    /**
     * A Play purchase returned. It is stored locally as state 1 (purchased) or 2 (otherwise) and
     * sent to the backend when online. A purchased item clears the verify flag, and a pending one
     * shows the processing dialog with the order id. Payment analytics and the AppsFlyerTracker
     * events follow. Any exception, including a null pendingOrderResponse where one is needed, is
     * caught and clears the verify flag.
     */
    @Override
    public void onPurchaseComplete(Purchase purchase) {
        try {
            String usdFallback = "NA";
            String dcr;
            ArrayList forexList;
            // dcr comes from the first forex row for the user's country. It stays empty when none
            // exists, and then no USDPricing is recorded.
            if (userDetails != null && userDetails.getCountry_Code() != null
                    && (forexList = dataManager.getForexRates(userDetails.getCountry_Code())) != null && forexList.size() > 0) {
                dcr = ((Forex) forexList.get(0)).getDcr();
            } else {
                dcr = "";
            }
            if (purchase != null) {
                // After a guest login the order id is kept, so hasGuestPurchasePending can send
                // the user to log in after sync.
                if (!UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "").isEmpty()) {
                    UserPrefs.getInstance(this).putString("guest_purchase_order_id", purchase.getOrderId());
                }
                hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 1 : 2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getResources().getString(R.string.verfying_your_purchase));
                    }
                });
                if (AppUtils.isNetworkAvailable(this)) {
                    String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    String loginPartnerID = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                    String campaign = UtilsKt.getCampaignId();
                    new PurchaseSyncTask(this, purchase, token, campaign, loginPartnerID).execute();
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isVerifyingPurchase = false;
                    DialogFragment dialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                        dialogFragment.dismiss();
                    }
                    // The pending-acknowledgement dialog appears only when there is no network.
                    // The sync task above has already been skipped in that case.
                    if (!AppUtils.isNetworkAvailable(this) && !AppUtils.isNetworkAvailable(this)) {
                        new PurchaseDialogFragment(false, this, true, purchase)
                                .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    isVerifyingPurchase = false;
                    closeFragmentProgress();
                    List purchases = new ArrayList<>();
                    purchases.add(purchase);
                    DialogFragment dialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                        dialogFragment.dismiss();
                    }
                    // A pending purchase shows the processing dialog with the backend order id and
                    // the selected payment type's name.
                    String orderId = pendingOrderResponse.getOrderId();
                    String typeName = ((PaymentType) paymentTypes.get(selectedPaymentType)).getTypeName();
                    new PurchaseDialogFragment(null, purchases, false, this, orderId, typeName)
                            .show(getSupportFragmentManager(), "Purchase Processing");
                }

                HashMap financialDataHashMap = new HashMap<>();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    financialDataHashMap.put("Action", "success");
                } else {
                    financialDataHashMap.put("Action", "failure");
                    financialDataHashMap.put("notes", "Payment Pending");
                }
                financialDataHashMap.put("Page", "Subscription Page");
                if (isGoldFlow) {
                    financialDataHashMap.put("Payment mode", "Google");
                    financialDataHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
                } else {
                    financialDataHashMap.put("Payment mode", "Google");
                    if (durationType.equals("0")) {
                        financialDataHashMap.put("Purchase Type", "Magazine - Single Issue");
                        financialDataHashMap.put("issueid", issueEditionId);
                    } else {
                        financialDataHashMap.put("Purchase Type", "Magazine Subscription - " + (durationType.equals("6")
                                ? getResources().getString(R.string.one_year_event)
                                : durationType.equals("5") ? getResources().getString(R.string.six_months_event)
                                : durationType.equals("4") ? getResources().getString(R.string.three_months_event)
                                : getResources().getString(R.string.one_month_event)));
                    }
                    financialDataHashMap.put("mid", magazineId);
                }
                if (productDetailsMap != null && productDetailsMap.size() != 0 && purchase.getProducts().size() > 0
                        && productDetailsMap.containsKey(purchase.getProducts().get(0))
                        && ((ProductDetails) productDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("subs")) {
                    long priceMicros = ((ProductDetails) productDetailsMap.get(purchase.getProducts().get(0))).getSubscriptionOfferDetails().get(0)
                            .getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                    // Long division truncates. For example, 1,188,990,000 micros is recorded as
                    // 1188, and with a dcr of 0.012 the USDPricing becomes 14.256.
                    financialDataHashMap.put("Amount", priceMicros / 1000000L);
                    if (!dcr.isEmpty()) {
                        financialDataHashMap.put("USDPricing", priceMicros / 1000000L * Double.parseDouble(dcr));
                    }
                } else if (productDetailsMap != null && productDetailsMap.size() != 0 && purchase.getProducts().size() > 0
                        && productDetailsMap.containsKey(purchase.getProducts().get(0))
                        && ((ProductDetails) productDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("inapp")) {
                    long priceMicros = ((ProductDetails) productDetailsMap.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    financialDataHashMap.put("Amount", priceMicros / 1000000L);
                    if (!dcr.isEmpty()) {
                        financialDataHashMap.put("USDPricing", priceMicros / 1000000L * Double.parseDouble(dcr));
                    }
                }
                financialDataHashMap.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : pendingOrderResponse.getOrderId());
                financialDataHashMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
                financialDataHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                if (isUserLoggedIn()) {
                    financialDataHashMap.put("uid", userDetails.getUserID());
                } else {
                    financialDataHashMap.put("uid", "Guest");
                }
                AppUtils.trackPayment(this, financialDataHashMap);

                String amount = financialDataHashMap.containsKey("Amount") ? String.valueOf(financialDataHashMap.get("Amount")) : "NA";
                String usdPricing = financialDataHashMap.containsKey("USDPricing") ? String.valueOf(financialDataHashMap.get("USDPricing")) : usdFallback;
                AppsFlyerTracker eventLogger = new AppsFlyerTracker(this);
                // For yearly gold, the plan index passed to the logger depends on the SKU. Any
                // yearly SKU other than GOLD_YEARLY and GOLD_YEARLY_LEGACY logs PLAN_TYPE_FIFTH
                // for gold offer users, or planType for everyone else. GOLD_YEARLY and
                // GOLD_YEARLY_LEGACY log PLAN_TYPE_FOURTH.
                if (isGoldFlow && planDuration.equals("6")) {
                    if (!selectedSku.equals(ProductIds.GOLD_YEARLY) && !selectedSku.equals(ProductIds.GOLD_YEARLY_LEGACY)) {
                        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                            eventLogger.logYearlyPurchase(amount, (String) financialDataHashMap.get("Purchase Type"),
                                    (String) financialDataHashMap.get("Payment mode"), (String) financialDataHashMap.get("uid"),
                                    (String) financialDataHashMap.get("currency"), PLAN_TYPE_FIFTH, usdPricing, financialDataHashMap);
                        } else {
                            eventLogger.logYearlyPurchase(amount, (String) financialDataHashMap.get("Purchase Type"),
                                    (String) financialDataHashMap.get("Payment mode"), (String) financialDataHashMap.get("uid"),
                                    (String) financialDataHashMap.get("currency"), planType, usdPricing, financialDataHashMap);
                        }
                    } else {
                        eventLogger.logYearlyPurchase(amount, (String) financialDataHashMap.get("Purchase Type"),
                                (String) financialDataHashMap.get("Payment mode"), (String) financialDataHashMap.get("uid"),
                                (String) financialDataHashMap.get("currency"), PLAN_TYPE_FOURTH, usdPricing, financialDataHashMap);
                    }
                } else if (isGoldFlow && planDuration.equals("2")) {
                    eventLogger.logSubscriptionPurchase(amount, (String) financialDataHashMap.get("Purchase Type"),
                            (String) financialDataHashMap.get("Payment mode"), (String) financialDataHashMap.get("uid"),
                            (String) financialDataHashMap.get("currency"), planType, usdPricing, financialDataHashMap);
                } else {
                    eventLogger.logMagazinePurchase(amount, (String) financialDataHashMap.get("Purchase Type"),
                            (String) financialDataHashMap.get("Payment mode"), magazineId, magazineName, durationType,
                            (String) financialDataHashMap.get("currency"), usdPricing, financialDataHashMap);
                }
                if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                    financialDataHashMap.remove("Page");
                    financialDataHashMap.put("Page", "Gold 3 Month Page");
                    AppUtils.trackGoldPopup(this, financialDataHashMap);
                }
                eventLogger.addPlatformInfo(this, financialDataHashMap);
            }
            // This runs even when purchase is null, so the payment event is sent for every
            // callback.
            new EventTracker().trackPayment(couponTrialDuration, couponType, purchase, productDetailsMap, pendingOrderRequest);
        } catch (Exception e) {
            isVerifyingPurchase = false;
            e.printStackTrace();
        }
    }

    /**
     * Only a status of "True", in any case, continues to billing and records the order locally.
     * Any other status returns without touching state.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            handlePlaceOrderResponse(initPlaceOrderRequest, response);
            hawkUtil.insertOrder(response.getOrderId());
        }
    }

    /**
     * Swaps back to the magazine landing page; the close button uses it when a magazineId is set.
     */
    public void showLandingPage() {
        goldPlanView.setVisibility(View.GONE);
        landingPageView.setVisibility(View.VISIBLE);
    }

    /**
     * Single-issue purchase from the subscription fragment. It needs a network and a logged-in,
     * non-guest user. When no purchase is being verified, it queries the issue's SKU and places a
     * magazine_singleissue order that carries the issue id and the local price.
     */
    @Override
    public void onSingleIssueSelected(Issues issue, boolean isPaymentThroughGoogle, String localPrice) {
        if (AppUtils.isNetworkAvailable(this)) {
            billingResultValid = true;
            isGoldFlow = false;
            if (isUserLoggedIn()) {
                if (!AppUtils.isGuestUser(this)) {
                    showProgress(getResources().getString(R.string.verfying_your_purchase));
                    selectedSku = issue.getEditionPriceIdentifier();
                    Log.e("currentIdentifier", selectedSku);
                    durationType = "0";
                    if (!isVerifyingPurchase) {
                        isVerifyingPurchase = true;
                        UserPrefs.getInstance(this).putString("PAYMENT_MODE", "GoogleInApp");
                        issueEditionId = issue.getEditionId();
                        editionName = issue.getEditionName();
                        // If userDetails or its id is null, the user is reloaded from the
                        // database, and later lines use the reloaded object.
                        String userId = userDetails != null && userDetails.getUserID() != null ? userDetails.getUserID()
                                : (userDetails = dataManager.getUserDetails()).getUserID();
                        queryProductDetails(issue.getEditionPriceIdentifier());
                        String subscriptionIdentifier = issue.getEditionPriceIdentifier();
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                        initPlaceOrderRequest.setDeviceId(deviceId);
                        if (!UtilsKt.getCampaignId().isEmpty()) {
                            initPlaceOrderRequest.setCampaign_id(UtilsKt.getCampaignId());
                        }
                        initPlaceOrderRequest.setSku(subscriptionIdentifier);
                        initPlaceOrderRequest.setUserId(userId);
                        initPlaceOrderRequest.setUserUniqueId(userDetails.getUuID());
                        SharedPreferences referrer = getSharedPreferences("referral", Context.MODE_PRIVATE);
                        if (referrer != null) {
                            initPlaceOrderRequest.setReferrer(referrer.getString("referrer_api", ""));
                        }
                        initPlaceOrderRequest.setMagId(magazineId);
                        initPlaceOrderRequest.setAbtesting(campaignId);
                        initPlaceOrderRequest.setIssueId(issue.getEditionId());
                        initPlaceOrderRequest.setType("magazine_singleissue");
                        initPlaceOrderRequest.setApp("evrorex");
                        String referrerUrl = getBaseContext().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "");
                        if (!referrerUrl.equals("")) {
                            initPlaceOrderRequest.setReferrerId(referrerUrl);
                        }
                        initPlaceOrderRequest.setDuration(durationType);
                        initPlaceOrderRequest.setPackageName(getApplicationContext().getPackageName());
                        initPlaceOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                        initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                        initPlaceOrderRequest.setAmount(localPrice);
                        initPlaceOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));

                        Device device = new Device();
                        device.setDeviceId(deviceId);
                        device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                        device.setCountry(userDetails.getCountry_Code());
                        device.setOs("Android");
                        device.setOsVersion(Build.VERSION.RELEASE);
                        device.setAppVersion(appVersionName);
                        device.setAppVersionCode(String.valueOf(appVersionCode));
                        initPlaceOrderRequest.setDevice(device);

                        String loginPartnerID = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
                        InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", loginPartnerID);
                        initPlaceOrderTask.setListener(this);
                        initPlaceOrderTask.execute(new InitPlaceOrderRequest[]{initPlaceOrderRequest});
                        new EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, couponType, couponTrialDuration);
                    }
                } else {
                    showLoginScreen();
                }
                if (isVerifyingPurchase) {
                    endTrackingEvent();
                    trackFlurrySession(getResources().getString(R.string.single_issues));
                }
                return;
            }
            showLoginScreen();
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * productMap always goes to productDetailsMap. A skuMap becomes skuDetailsMap when a batch is
     * awaited, and in that case prices or the three-month offer are redrawn on the UI thread for
     * the gold page only. Any other skuMap goes to productDetailsMap. The first callback also
     * calls updatePriceLabels directly on the thread the callback arrives on.
     */
    @Override
    public void onSkuDetailsLoaded(Map productMap, Map skuMap) {
        if (productMap != null) {
            productDetailsMap = productMap;
        } else if (skuMap != null) {
            if (awaitingSkuDetails) {
                skuDetailsMap = skuMap;
                awaitingSkuDetails = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (magazineId.isEmpty()) {
                            if (UserPrefs.getInstance(SubscriptionPaymentIndiaActivityNew.this).getBoolean("gold_offer_user", false)) {
                                showThreeMonthOffer();
                                return;
                            }
                            updatePriceLabels();
                        }
                    }
                });
            } else {
                productDetailsMap = skuMap;
            }
        }

        if (firstLoad) {
            updatePriceLabels();
            firstLoad = false;
        }
    }

    /**
     * Uses request code 500. onActivityResult answers a 111 result by reloading the user and
     * checking purchases. goldParam tells the login screen which page opened it.
     */
    public void showLoginScreen() {
        if (!isFinishing()) {
            Intent intent = new Intent(SubscriptionPaymentIndiaActivityNew.this, LoginNewActivity.class);
            intent.putExtra("fromActivity", "Register");
            intent.putExtra("is_gold", goldParam);
            startActivityForResult(intent, 500);
        }
    }

    /**
     * Closes the overlay and reports the failed purchase. Nothing is retried.
     */
    @Override
    public void onGuestLoginFailed() {
        if (isFinishing()) return;
        closeFragmentProgress();
        Toast.makeText(this, getResources().getString(R.string.is_purchased_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replays the purchase that needed a login, using the bundle saved by the caller. isSub calls
     * onPlanSelected, isGold calls startGooglePurchase, and anything else calls
     * onSingleIssueSelected with the parcelled issue. Each replay reads this.userDetails, so it is
     * assigned before the branch.
     */
    @Override
    public void onGuestLoginSuccess(UserDetails userDetails, Bundle data) {
        if (!isFinishing()) {
            closeFragmentProgress();
            this.userDetails = userDetails;

            HashMap<String, String> financialDataHashMap = new HashMap<>();
            financialDataHashMap.put("OS", "Android");
            financialDataHashMap.put("Action", "Success");
            financialDataHashMap.put("Type", "Guest");
            AppUtils.logGuestLoginEvent(this, financialDataHashMap, userDetails.getUserID(), "");
            new AppsFlyerTracker(this).logLogin(financialDataHashMap);
            // Once stored, this id adds "|Guest" to the billing account id, and onPurchaseComplete
            // then keeps the order id.
            UserPrefs.getInstance(this).putString("guest_user_unique_id", userDetails.getUuID());

            if (!isFinishing()) {
                boolean isSub = data.getBoolean("isSub", false);
                boolean isGold = data.getBoolean("isGold", false);
                if (isSub) {
                    onPlanSelected(data.getString("usdPrice"), data.getString("localPrice"),
                            data.getString("subDuration"), data.getString("subPriceRident"),
                            data.getBoolean("isPaymentThroughGoogle"),
                            data.getInt("paymentType"));
                    return;
                }
                if (isGold) {
                    startGooglePurchase(data.getString("identifier"), data.getInt("paymentType"));
                    return;
                }
                onSingleIssueSelected((Issues) data.getParcelable("issue"), true, data.getString("localPrice"));
            }
        }
    }

    /**
     * The billing sheet ended without a purchase, or with an error. ITEM_ALREADY_OWNED first
     * queries existing purchases and reports an error only if that query fails. On the direct
     * path, handleBillingError reads billingResultValid before the reset below. Either way, the
     * failure is sent to the backend with the pending order id.
     */
    @Override
    public void onPurchasesReceived(BillingResult billingResult, List purchases) {
        closeFragmentProgress();
        new EventTracker().trackPayment(couponTrialDuration, couponType, null, productDetailsMap, pendingOrderRequest);
        userDetails = AppUtils.getUserDetails(this);
        UserPrefs.getInstance(this).putString("guest_purchase_order_id", "");
        UserPrefs.getInstance(this).putString("guest_user_unique_id", "");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingManager.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult queryResult, boolean success) {
                    if (!success) {
                        // Validity follows the query's own response code, so the error dialog gets
                        // the real result only when that query returned OK.
                        billingResultValid = queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        handleBillingError(billingResult, purchases);
                    }
                }
            });
        } else {
            handleBillingError(billingResult, purchases);
        }

        billingResultValid = false;
        isVerifyingPurchase = false;

        // Without a placed order there is nothing to report. With one, the error code and debug
        // message go to the backend through PurchaseSyncTask.
        if (pendingOrderResponse != null) {
            UserDetails loggedInUser = dataManager.getUserDetails();
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingOrderResponse.getOrderId());

            HandleTransaction.Error errorDetails = new HandleTransaction.Error();
            errorDetails.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            errorDetails.setMessage(billingResult.getDebugMessage());
            handleTransaction.setError(errorDetails);
            handleTransaction.setAbtesting(campaignId);

            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(loggedInUser.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);
            String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
            String loginPartnerID = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
            new PurchaseSyncTask(this, handleTransaction, token, loginPartnerID).execute();
        }
    }

    /**
     * Request 500 with result 111: reloads the user and checks purchases. Request 121 with result
     * 111: finishes with result 66 when hasActiveGoldAccess reports true for type "1", or retries
     * the web payment with the stored SKUs. Request 120 handles the web payment outcome and always
     * clears purchaseInProgress.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 500 && resultCode == 111) {
            if (!dataManager.getDatabase().isOpen()) {
                dataManager.openDatabase();
            }
            userDetails = dataManager.getUserDetails();
            new GetUserPurchasesTask(this).execute(new String[]{magazineId});
            return;
        }
        if (requestCode == 121 && resultCode == 111) {
            userDetails = dataManager.getUserDetails();
            if (dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                setResult(66);
                finish();
                return;
            }
            if (selectedSku != null && !selectedSku.equals("") && selectedMonthlySku != null && !selectedMonthlySku.equals("")) {
                purchaseInProgress = true;
                startBraintreePayment(planDuration.equals("6") ? selectedSku : selectedMonthlySku, String.valueOf(selectedPaymentType));
                endTrackingEvent();
            }
        } else if (requestCode == 120) {
            if (resultCode == 101) {
                // Result codes 101, 102 and 103 read extras from data, so the web payment screen
                // must return an Intent with them.
                String txnSubscription = data.getExtras().getString("subscription");
                String transId = data.getExtras().getString("txnId", "NA");
                // A "subscription" extra of "1" means a magazine subscription: it is synced
                // without a success dialog here. Any other value shows the gold or magazine
                // success dialog and tracks the payment.
                if (txnSubscription.equals("1")) {
                    startTrackingEvent("Braintree: " + userDetails.getUserID());
                    logFlurryEvent(getResources().getString(R.string.subscription_), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    syncPurchases();
                } else {
                    String upsellText = isLiteSelected ? "Evrorex Gold Lite" : "Evrorex Gold";
                    String message;
                    if (isGoldFlow) {
                        goldPurchaseDone = true;
                        editionName = "";
                        if (planDuration.equals("6")) {
                            message = "1 Year " + upsellText;
                        } else if (planDuration.equals("2")) {
                            message = "1 Month " + upsellText;
                        } else {
                            message = "6 Months " + upsellText;
                        }
                    } else {
                        goldPurchaseDone = false;
                        message = magazineName;
                    }
                    new PurchaseDialogFragment(message, editionName, true, this).show(getSupportFragmentManager(), "Purchase Success");

                    HashMap<String, String> financialDataHashMap = new HashMap<>();
                    financialDataHashMap.put("Action", "success");
                    financialDataHashMap.put("Page", "Subscription Page");
                    financialDataHashMap.put("Payment mode", "ccavenue");
                    financialDataHashMap.put("Transaction ID", transId);
                    financialDataHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
                    financialDataHashMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
                    financialDataHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                    if (isUserLoggedIn()) {
                        financialDataHashMap.put("uid", userDetails.getUserID());
                    } else {
                        financialDataHashMap.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(this, financialDataHashMap);

                    if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                        financialDataHashMap.remove("Page");
                        financialDataHashMap.put("Page", "Gold 3 Month Page");
                        AppUtils.trackGoldPopup(this, financialDataHashMap);
                    }
                }
            } else if (resultCode == 103 || resultCode == 102) {
                userDetails = AppUtils.getUserDetails(this);
                String message = data.getExtras().getString("error", "NA");
                HashMap<String, String> financialDataHashMap = new HashMap<>();
                financialDataHashMap.put("Action", resultCode == 103 ? "failure" : "cancelled");
                financialDataHashMap.put("Page", "Gold Plan Page");
                financialDataHashMap.put("Payment mode", "ccavenue");
                financialDataHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
                financialDataHashMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
                financialDataHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                if (isUserLoggedIn()) {
                    financialDataHashMap.put("uid", userDetails.getUserID());
                } else {
                    financialDataHashMap.put("uid", "Guest");
                }
                // Only result 103 is tracked as a payment failure. Result 102 records "cancelled"
                // in the map but sends no payment event; it only drives the dialog below.
                if (resultCode != 102) {
                    financialDataHashMap.put("Transaction ID", "NA");
                    financialDataHashMap.put("notes", message);
                    AppUtils.trackPayment(this, financialDataHashMap);

                    if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
                        financialDataHashMap.remove("Page");
                        financialDataHashMap.put("Page", "Gold 3 Month Page");
                        AppUtils.trackGoldPopup(this, financialDataHashMap);
                    }
                }

                DialogFragment dialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
                if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismiss();
                }
                new PurchaseDialogFragment(resultCode, false, this, financialDataHashMap).show(getSupportFragmentManager(), "Purchase Error");
            }
            purchaseInProgress = false;
        }
    }

    /**
     * While a payment is in progress, back only shows a toast. Otherwise the activity closes and
     * the billing connection is released.
     */
    @Override
    public void onBackPressed() {
        if (!purchaseInProgress) {
            super.onBackPressed();
            destroyBilling();
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.verfying_your_purchase), Toast.LENGTH_SHORT).show();
    }

    /**
     * oneYearFreeTrial is reset on every click of these shared buttons. The gold plan buttons use
     * their own listeners and are not routed through here.
     */
    @Override
    public void onClick(View view) {
        oneYearFreeTrial = false;

        Map<String, Object> ownNudgeMap = new HashMap<>();
        ownNudgeMap.put("interaction_type", "action");
        ownNudgeMap.put("ui_type", "fullscreen");
        ownNudgeMap.put("feature_type", "plans_page");
        ownNudgeMap.put("referrer", UtilsKt.getCurrentTab());

        switch (view.getId()) {
            case R.id.btnOpenGoldPayment:
                showGoldPlans();
                return;
            case R.id.btn_close:
                onBackPressed();
                return;
            // On the gold page, close leaves the activity. On a magazine page, it returns to the
            // landing view.
            case R.id.button_close: {
                ownNudgeMap.put("action", "close");
                new EventTracker().trackInteraction(ownNudgeMap);
                if (magazineId.isEmpty()) {
                    onBackPressed();
                    return;
                }
                showLandingPage();
                return;
            }
            case R.id.closePaymentType:
                paymentTypeLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * The order here matters. The window feature must come before setContentView, and the launcher
     * must be registered during creation. preferences and hawkUtil are set before
     * loadCampaignConfig and loadPlanDetails read them, and the database opens before billing
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptionpayment_india);
        new EventTracker().initSession();
        new EventTracker().trackPlansPageView();
        // Outcome of the payment screen. RESULT_OK with initPlayInApp switches to Play for the SKU
        // matching planDuration. Any other RESULT_OK checks the order status by orderId.
        // RESULT_CANCELED shows the failure dialog with the back-press code. Any other result is
        // tracked as a failure.
        paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            closeFragmentProgress();
            HashMap<String, String> financialDataHashMap = new HashMap<>();
            financialDataHashMap.put("Page", "Subscription Page");
            financialDataHashMap.put("Payment mode", "payu");
            financialDataHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
            financialDataHashMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
            financialDataHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
            if (isUserLoggedIn()) {
                financialDataHashMap.put("uid", userDetails.getUserID());
            } else {
                financialDataHashMap.put("uid", "Guest");
            }
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    if (result.getData().getBooleanExtra("initPlayInApp", false)) {
                        // The flag is cleared first because startGooglePurchase takes the
                        // guest-login path while it is true.
                        isVerifyingPurchase = false;
                        startGooglePurchase(!planDuration.equals("6") ? selectedMonthlySku : selectedSku, 0);
                        return;
                    }
                    checkPaymentStatus(result.getData().getStringExtra("orderId"));
                }
                return;
            }
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                showPurchaseResult(false, "", true);
                return;
            }
            isVerifyingPurchase = false;
            financialDataHashMap.put("Action", "failure");
            if (result.getData() != null) {
                if (result.getData().getBooleanExtra("showDialog", false)) {
                    showPurchaseResult(false, "", false);
                }
            } else {
                showPurchaseResult(false, "", false);
            }
            AppUtils.trackPayment(this, financialDataHashMap);
        });

        preferences = UserPrefs.getInstance(this);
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
            // Java binds && before ||, so this is (fromActivity is "issue") or
            // hasToShowSubscription. Either one turns off alternate billing in initBillingClient.
            if (fromActivity != null && fromActivity.equalsIgnoreCase("issue") || hasToShowSubscription) {
                showSubscriptionFromIssue = true;
            }
        }

        // Read before loadPlanDetails and startPurchaseFlow, which both substitute it for the
        // family or yearly SKU.
        savedIdentifier = UserPrefs.getInstance(this).getStringWithDefault("identifier", "");

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
        }

        try {
            // A missing or invalid gateway config leaves the empty JsonObject, and then
            // getGatewayFlag returns 1 for every SKU.
            String configStr = UserPrefs.getInstance(getApplicationContext()).getStringWithDefault("payment_gateway", "");
            if (!configStr.isEmpty()) {
                paymentGatewayConfig = new Gson().fromJson(configStr, JsonObject.class);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        ShapeableImageView bgImage = findViewById(R.id.bgImage);
        float radius = getResources().getDimension(R.dimen.dp58);
        bgImage.setShapeAppearanceModel(bgImage.getShapeAppearanceModel()
                .toBuilder()
                .setTopRightCorner(CornerFamily.ROUNDED, radius)
                .build());

        // The overlay stays visible as a loading state until updatePriceLabels or
        // showThreeMonthOffer hides it.
        goldAnimateLayout = findViewById(R.id.gold_animate_layout);
        goldAnimateLayout.setVisibility(View.VISIBLE);

        landingPageView = findViewById(R.id.layout_goldplan_india_landingpage);
        planMainLayout = findViewById(R.id.cl_plan_main);
        goldPlanView = findViewById(R.id.layout_goldplan_india);
        nonGoldPriceListLayout = findViewById(R.id.non_gold_subscribe_price_list);
        noInternetLayout = findViewById(R.id.noInternet);
        explorePlanView = findViewById(R.id.explore_plan);

        dataManager = new MagazineDatabase(this);
        if (!dataManager.getDatabase().isOpen()) {
            dataManager.openDatabase();
        }

        // Offline, billing and the view setup in loadCampaignConfig are skipped. The retry
        // listener below runs both once a network is present.
        if (!AppUtils.isNetworkAvailable(this)) {
            goldPlanView.setVisibility(View.GONE);
            nonGoldPriceListLayout.setVisibility(View.GONE);
            goldAnimateLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        } else {
            initBillingClient();
            loadCampaignConfig();
        }

        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(SubscriptionPaymentIndiaActivityNew.this)) {
                    noInternetLayout.setVisibility(View.GONE);
                    goldAnimateLayout.setVisibility(View.VISIBLE);
                    goldPlanView.setVisibility(View.GONE);
                    Map<String, Object> interactionType = new HashMap<>();
                    interactionType.put("interaction_type", "action");
                    interactionType.put("action", "No Internet - Retry");
                    interactionType.put("ui_type", "fullscreen");
                    interactionType.put("feature_type", "plans_page");
                    interactionType.put("referrer", UtilsKt.getCurrentTab());
                    new EventTracker().trackInteraction(interactionType);
                    initBillingClient();
                    loadCampaignConfig();
                }
            }
        });

        // This runs even offline. billingManager is then null, so no query starts and
        // awaitingSkuDetails stays set for the next call.
        loadPlanDetails();

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("OS", "Android");
        eventParams.put("Page", pageName);
        AppUtils.trackPageView(this, eventParams);

        // With a campaign response, nudge prices and campaign plans are fetched and monitored. A
        // campaign six-month SKU shows the six-month button, narrows the yearly button and becomes
        // sixMonthPlanSku.
        if (UtilsKt.getCampaignResponse() != null) {
            PlanPriceManager.INSTANCE.startBilling(this, map -> nudgeParams.putAll(map));
            CampaignSkuUtils campaignSkuUtils = CampaignSkuUtils.INSTANCE;
            campaignSkuUtils.fetchPlanDetails(this, false);
            campaignSkuUtils.startMonitor(this);
            sixMonthButton = findViewById(R.id.btnSixMonthPayment);
            oneYearButton = findViewById(R.id.btnOneYearPayment);

            if (campaignSkuUtils.getSixMonthSku(this) != null && !campaignSkuUtils.getSixMonthSku(this).isEmpty()) {
                sixMonthButton.setVisibility(View.VISIBLE);
                sixMonthPlanSku = campaignSkuUtils.getSixMonthSku(this);
                oneYearButton.setBackgroundResource(R.drawable.black_box_year_non_india);
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) oneYearButton.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = Math.round(getResources().getDimension(R.dimen.dp72));
                oneYearButton.setLayoutParams(layoutParams);
            }
            isCampaignUser = campaignSkuUtils.isCampaignActive(this);

            // When the "offerExpiry" broadcast arrives, the campaign plans are refetched and the
            // page returns to the non-campaign layout. The campaign SKUs are written into the plan
            // preferences only when all three are non-null. Prices then reload.
            LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    CampaignSkuUtils campaignUtils = CampaignSkuUtils.INSTANCE;
                    campaignUtils.fetchPlanDetails(context, true);
                    sixMonthButton.setVisibility(View.GONE);
                    oneYearButton.setBackgroundResource(R.drawable.yellow_box_year_non_india);
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) oneYearButton.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = Math.round(getResources().getDimension(R.dimen.dp72));
                    layoutParams.setMarginStart(Math.round(getResources().getDimension(R.dimen.dp10)));
                    oneYearButton.setLayoutParams(layoutParams);
                    nudgeParams.clear();
                    isCampaignUser = campaignUtils.isCampaignActive(SubscriptionPaymentIndiaActivityNew.this);

                    String oneYearSkuIdentifier = campaignUtils.getOneYearSku(context);
                    String oneMonthSkuIdentifier = campaignUtils.getOneMonthSku(context);
                    String sixMonthSkuIdentifier = campaignUtils.getSixMonthSku(context);
                    if (oneYearSkuIdentifier != null && oneMonthSkuIdentifier != null && sixMonthSkuIdentifier != null) {
                        preferences.putString("goldonemonth", oneMonthSkuIdentifier);
                        preferences.putString("goldoneyear", oneYearSkuIdentifier);
                        preferences.putString("goldsixmonth", sixMonthSkuIdentifier);
                    } else {
                        Log.w("CampaignDebug", "One or more SKU identifiers are null — skipping preference update");
                    }
                    loadPlanDetails();
                }
            }, new IntentFilter("offerExpiry"));
        } else {
            planMainLayout.setVisibility(View.GONE);
            explorePlanView.setVisibility(View.VISIBLE);
        }
        // Registered for "campaignStart" and unregistered in onDestroy.
        campaignReceiver = new CampaignStartReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(campaignReceiver, new IntentFilter("campaignStart"));
    }

    /**
     * Coupon SKUs swapped into preferences are restored here, so they do not outlive this page.
     */
    @Override
    protected void onDestroy() {
        CampaignSkuUtils.INSTANCE.stopMonitor();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(campaignReceiver);
        if (couponApplied) {
            revertCouponPrefs();
        }
        DeepLinkPrefs.clearSrzDeepLink();
        super.onDestroy();
    }

    /**
     * Retries the backend sync of a purchase once the network is back.
     */
    @Override
    public void onInternetConnected(Purchase purchase) {
        isVerifyingPurchase = false;
        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
        String loginPartnerID = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "");
        new PurchaseSyncTask(this, purchase, token, UtilsKt.getCampaignId(), loginPartnerID).execute();
    }

    @Override
    public void onInternetNotConnected(Purchase purchase) {
        new PurchaseDialogFragment(purchase, false, true, this).show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * Issue sync finished. Billing is closed and the subscription sync starts, with the overlay
     * shown meanwhile.
     */
    @Override
    public void onIssueSyncCompleted(boolean success) {
        destroyBilling();
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        syncSubscriptions();
    }

    /**
     * Sends the page duration and stops the campaign monitor started in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UtilsKt.trackPageDurationBasic(this, "page_view", userDetails, null, UserPrefs.getInstance(this).getEventSection(), true, null);
        CampaignSkuUtils.INSTANCE.stopMonitor();
    }

    /**
     * After subscription sync, a gold purchase runs restoreUserAndSync, and anything else runs
     * syncPurchases.
     */
    @Override
    public void onSubSyncCompleted(boolean success) {
        destroyBilling();
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        if (goldPurchaseDone) {
            restoreUserAndSync();
            return;
        }
        syncPurchases();
    }

    /**
     * Last step of a purchase. Home is flagged to refresh, the flags are cleared, and result 65
     * returns with the edition name, which is "Evrorex GOLD" for gold. A pending guest purchase
     * opens the login screen before the activity finishes.
     */
    @Override
    public void onSyncCompleted() {
        UserPrefs.getInstance(this).putBoolean("home_fragment_refresh", true);
        if (goldPurchaseDone) {
            UserPrefs.getInstance(this).putString("upgrade_sku_type", paymentTypeIndex == 0 ? "subscription" : "singlepayment");
        }
        if (!isFinishing()) {
            purchaseInProgress = false;
            isVerifyingPurchase = false;
            if (isGoldFlow) {
                editionName = "Evrorex GOLD";
            }
            if (fromActivity.equalsIgnoreCase("issue")) {
                setResult(65, new Intent(this, IssueActivityNew.class).putExtra("edition_name", editionName));
            } else if (fromActivity.equalsIgnoreCase("pdf")) {
                setResult(65, new Intent(this, PDFActivity.class).putExtra("edition_name", editionName));
            } else {
                setResult(65, new Intent().putExtra("edition_name", editionName));
            }
            if (hasGuestPurchasePending()) {
                showLoginScreen();
            }
            finish();
        }
    }

    /**
     * The retry from the purchase dialog always restarts the yearly flow with the selected payment
     * type.
     */
    @Override
    public void retryPayment() {
        startYearlyPurchase();
    }

    /**
     * Reports a failed or cancelled Play purchase. showResult is 0 only when billingResultValid is
     * false and the code is not USER_CANCELED, and then the dialog gets a null BillingResult.
     * Example: valid false with code 6 gives 0, while code 1 gives 1. Cancels are not sent as
     * payment events. The transaction id falls back to pendingOrderResponse, which must then be
     * non-null.
     */
    public void handleBillingError(BillingResult billingResult, List purchases) {
        int showResult = !billingResultValid && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED ? 0 : 1;
        HashMap financialDataHashMap = new HashMap<>();
        Map nudgeMap = buildNudgeParams(billingResult.getResponseCode());
        UtilsKt.trackUserEvent(this, "engagement", userDetails, null, preferences.getEventSection(), nudgeMap, true);

        financialDataHashMap.put("Action", billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? "cancelled" : "failure");
        financialDataHashMap.put("Page", "Subscription Page");
        if (isGoldFlow) {
            financialDataHashMap.put("Payment mode", "Google");
            financialDataHashMap.put("Purchase Type", planDuration.equals("6") ? "Gold - " + getResources().getString(R.string.one_year_event) : "Gold - " + getResources().getString(R.string.one_month_event));
        } else {
            financialDataHashMap.put("Payment mode", "Google");
            if (durationType.equals("0")) {
                financialDataHashMap.put("Purchase Type", "Magazine - Single Issue");
                financialDataHashMap.put("issueid", issueEditionId);
            } else {
                String durationGold;
                if (durationType.equals("6")) {
                    durationGold = getResources().getString(R.string.one_year_event);
                } else if (durationType.equals("5")) {
                    durationGold = getResources().getString(R.string.six_months_event);
                } else if (durationType.equals("4")) {
                    durationGold = getResources().getString(R.string.three_months_event);
                } else {
                    durationGold = getResources().getString(R.string.one_month_event);
                }
                financialDataHashMap.put("Purchase Type", "Magazine Subscription - " + durationGold);
            }
            financialDataHashMap.put("mid", magazineId);
        }

        if (purchases != null && purchases.size() > 0) {
            Purchase firstPurchase = (Purchase) purchases.get(0);
            if (productDetailsMap != null && productDetailsMap.size() != 0 && firstPurchase.getProducts().size() > 0
                    && productDetailsMap.containsKey(firstPurchase.getProducts().get(0))) {
                // The amount reads the subscription offer's first pricing phase, so it assumes the
                // product is a subscription.
                financialDataHashMap.put("Amount", ((ProductDetails) productDetailsMap.get(firstPurchase.getProducts().get(0)))
                        .getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)
                        .getPriceAmountMicros() / 1000000L);
            }
            financialDataHashMap.put("Transaction ID", !firstPurchase.getOrderId().isEmpty() ? firstPurchase.getOrderId() : pendingOrderResponse.getOrderId());
        } else {
            financialDataHashMap.put("Transaction ID", pendingOrderResponse.getOrderId());
        }
        financialDataHashMap.put("sku", isGoldFlow && !planDuration.equals("6") ? selectedMonthlySku : selectedSku);
        financialDataHashMap.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
        if (isUserLoggedIn()) {
            financialDataHashMap.put("uid", userDetails.getUserID());
        } else {
            financialDataHashMap.put("uid", "Guest");
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            financialDataHashMap.put("notes", !billingResult.getDebugMessage().isEmpty()
                    ? billingResult.getResponseCode() + "-" + billingResult.getDebugMessage()
                    : billingResult.getResponseCode() + "-NA");
            AppUtils.trackPayment(this, financialDataHashMap);
            new AppsFlyerTracker(this).addPlatformInfo(this, financialDataHashMap);
        }

        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
            financialDataHashMap.remove("Page");
            financialDataHashMap.put("Page", "Gold 3 Month Page");
            AppUtils.trackGoldPopup(this, financialDataHashMap);
        }

        DialogFragment dialogFragment = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            dialogFragment.dismiss();
        }
        new PurchaseDialogFragment(showResult == 0 ? null : billingResult, purchases, false, this, financialDataHashMap)
                .show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Each link span opens WebPageActivity. Text equal to "Privacy Policy", ignoring case, opens
     * the privacy URL, and any other text opens the terms URL. This match depends on the localized
     * string matching that phrase.
     */
    private class LegalLinkSpan extends ClickableSpan {
        String linkType;

        LegalLinkSpan(String type) {
            this.linkType = type;
        }

        @Override
        public void onClick(View widget) {
            if (linkType.equalsIgnoreCase("Privacy Policy")) {
                String privacyPolicyUrl = UrlConfig.INSTANCE.getPrivacyUrl();
                Map<String, Object> interactionType = new HashMap<>();
                interactionType.put("interaction_type", "action");
                interactionType.put("action", "Privacy Policy");
                interactionType.put("ui_type", "fullscreen");
                interactionType.put("feature_type", "plans_page");
                interactionType.put("referrer", UtilsKt.getCurrentTab());
                new EventTracker().trackInteraction(interactionType);
                Intent intent = new Intent(SubscriptionPaymentIndiaActivityNew.this, WebPageActivity.class).putExtra("url", privacyPolicyUrl);
                startActivity(intent);
                return;
            }
            String termsUrlStr = UrlConfig.INSTANCE.getTermsUrl();
            Map<String, Object> interactionType = new HashMap<>();
            interactionType.put("interaction_type", "action");
            interactionType.put("action", "Terms and conditions");
            interactionType.put("ui_type", "fullscreen");
            interactionType.put("feature_type", "plans_page");
            interactionType.put("referrer", UtilsKt.getCurrentTab());
            new EventTracker().trackInteraction(interactionType);
            Intent intent = new Intent(SubscriptionPaymentIndiaActivityNew.this, WebPageActivity.class).putExtra("url", termsUrlStr);
            startActivity(intent);
        }

        /**
         * Draws the link underlined, in the app's accent colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(SubscriptionPaymentIndiaActivityNew.this.getResources().getColor(R.color.magazineAscentColor));
        }
    }
}
