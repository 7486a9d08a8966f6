/*
 * Lets a user buy a magazine subscription, a single issue, or a monthly or yearly Gold plan
 * through Google Play Billing, and then confirms the purchase with the server. onCreate reads the
 * magazine and the caller from the intent. initViews loads the user and exchange rate from the
 * local database, then shows either the price list fragment or the Gold plan rows and fetches
 * their prices. Plan taps and fragment callbacks set shared fields such as currentIdentifier,
 * durationMonths, durationCode and isGoldPurchase, query SKU details and send an init-place-order
 * request; onInitPlaceOrder then launches the billing flow with a SKU found in skuDetailsMap.
 * Billing callbacks send the purchase or the error to the server, and the verification and sync
 * callbacks show a result dialog or finish with a result code, while isVerifyingPurchase keeps a
 * second purchase from starting and isPaymentInFlight blocks the back button.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.fragment.PriceListFragment;
import com.talvarex.evrorex.fragment.PriceListFragment2;
import com.talvarex.evrorex.fragment.PurchaseCancelDialog;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SubscriptionPricesAndIdentifiers;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.PurchaseSyncTask;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.BillingCallbacks;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.PriceIdentifiers;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import network.ApiClient;

import billing.BillingAvailabilityCallback;
import billing.BillingEventListener;
import billing.BillingManager;
import billing.PurchaseEventListener;
import billing.SkuDetailsFetcher;

import app.database.MagazineDatabase;

import payment.PaymentApi;

import payment.InitPlaceOrderTask;


import com.talvarex.evrorex.goldpayment.PaymentProgressDialog;

import tasks.CurrencyConverter;
import tasks.PaymentLauncher;
import tasks.SyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements every listener the purchase pieces report to, so the price list fragment, the login
 * launcher, the order-init task, the sync tasks, the billing manager and the purchase dialogs all
 * call back into this one activity and share its fields.
 */
public class SubscriptionPaymentIndiaActivity extends AppCompatActivity implements PaymentLauncher.PaymentLauncherListener, PurchaseSyncTask.PurchaseListener, PriceListFragment.PriceListListener, BillingCallbacks, SyncTask.SyncListener, View.OnClickListener, BillingEventListener, PurchaseEventListener, InitPlaceOrderTask.InitPlaceOrderListener, payment.PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback {
    /**
     * Display prices kept in the form symbol, whitespace, amount (for example "$ 9.99");
     * parsePrices splits them into priceSymbol and the amount fields below.
     */
    private String monthlyPrice;
    private String personalPrice;
    private String familyPrice;
    /**
     * Kept without a space ("$99.99" in the defaults) and not passed through parsePrices.
     */
    private String oneYearPriceText;
    private String currency;
    /**
     * Written by parsePrices once per parsed price, so it ends up holding the symbol of the last
     * one parsed (the personal price); the purchase-cancel dialog receives it, and it stays null
     * until a parse has run.
     */
    private String priceSymbol;
    /**
     * Bare amounts with grouping commas removed, e.g. "1,299.00" becomes "1299.00".
     */
    private String oneMonthAmount, personalAmount, familyAmount;
    /**
     * magazineId, magazineName and fromActivity start as empty strings so the comparisons in
     * initViews and onSyncCompleted have a value to test when the intent carries no such extra.
     */
    private String magazineId = "", magazineName = "", editionId, priceIdentifier, issueId, fromActivity = "", editionName;
    /**
     * True while the web payment screen is open or being reopened after login; onBackPressed
     * refuses to close the activity while it is set, and the payment result or onSyncCompleted
     * clears it.
     */
    private boolean isPaymentInFlight;
    private TextView termsTextView, oneMonthTextView, oneYearTextView, limitedOfferTextView;
    private RelativeLayout goldFrameLayout;
    private LinearLayout goldContentLayout, goldParentLayout, orLayout, limitedOfferLayout;
    private FrameLayout goldAnimateLayout;
    /**
     * Plan labels that selectPlan copies into planType.
     */
    private final String referralType = "REFERRAL", personalType = "PERSONAL", familyType = "FAMILY", yearlyType = "YEARLY";
    private IabHelper billingHelper;
    /**
     * exchangeRate is a string taken from the stored forex row, or "1" when the user's country has
     * no row or reading it fails.
     */
    private String planType, usdAmount, exchangeRate, localAmount;
    private View familySharingAddon;
    private Handler handler = new Handler();
    private boolean isDiscounted = false;
    private boolean isGoldSubscription, isGoldPurchase = false;
    private boolean isLoadingData = false;
    /**
     * Duration code sent with subscription and single-issue orders: "0" for single issues,
     * otherwise mapped from the duration name in startSubscriptionPurchase.
     */
    private String durationCode = "0";
    /**
     * Preference key under which the chosen payment mode is saved: "GoogleInApp" for billing
     * purchases, a different value for the web payment flow.
     */
    final public String paymentModeKey = "PAYMENT_MODE";
    private MagazineDatabase dataManager;
    private PaymentApi paymentApi;
    private UserDetails userDetails;
    /**
     * Supplies the billing client to the SKU queries, launches the purchase flow and checks owned
     * purchases; onDestroy releases it when it is non-null.
     */
    private BillingManager billingManager;
    /**
     * SKU of the plan being bought; set before each purchase, read again when login returns with
     * request 121, and handed to the purchase-cancel dialog.
     */
    private String currentIdentifier, productName;
    /**
     * Reference to the last progress dialog from showProgressDialog; closeFragmentProgress
     * dismisses only this one, so dialogs from showMessageDialog stay open.
     */
    private PaymentProgressDialog progressDialog;
    private String pageName = "CCAvenue Payment Page";
    /**
     * Duration sent with Gold orders: purchaseOneMonth sets "2" and purchaseOneYear "6";
     * onPurchaseVerified picks the yearly success title when it is "6".
     */
    private String durationMonths = "1";
    /**
     * Starts true; with the family offer active, selectPlan buys the family yearly SKU while this
     * is true and the personal yearly SKU once the add-on panel has been declined.
     */
    private boolean familySharingEnabled = true;
    /**
     * Reset on every plan tap and set only by the free-trial row; the web payment screen receives
     * an extra when it is set.
     */
    private boolean isFreeTrial = false;
    /**
     * Passed to the price list fragment; true when the caller is the issue screen or asked to show
     * the subscription.
     */
    private boolean isFromIssue = false;
    private boolean hasToShowSubscription = false;
    /**
     * Guard for one purchase at a time: startGoldPurchase, startSubscriptionPurchase and
     * purchaseSingleIssue start nothing new while it is true, and each terminal callback
     * (verified, failed, error, no SKU) sets it back to false.
     */
    private boolean isVerifyingPurchase = false;
    /**
     * Order request and server response saved just before the billing flow launches, so
     * retryPayment can relaunch the same order and onBillingError can report the failure against
     * its order id.
     */
    private InitPlaceOrderResponseNew pendingOrderResponse;
    private InitPlaceOrderRequest pendingOrderRequest;
    /**
     * SKU details keyed by product id, filled by onSkuDetailsLoaded; handleOrderResponse launches
     * a purchase only when the order's SKU is present here.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Decides whether the purchase error dialog receives the billing result; set true when a
     * subscription or single-issue purchase starts and cleared after the first billing error.
     */
    private boolean isFirstAttempt = true;

    @Override
    public void onSkuDetailsLoaded(Map<String, SkuDetails> skuDetailsMap, Map<String, SkuDetails> issueSkuDetailsMap) {
        // Prefers the subscription map, falls back to the issue map, and keeps the previous map
        // when both are null; the whole map is replaced, so SKUs from an earlier query are
        // dropped.
        if (skuDetailsMap != null) {
            this.skuDetailsMap = skuDetailsMap;
        } else if (issueSkuDetailsMap != null) {
            this.skuDetailsMap = issueSkuDetailsMap;
        }
    }

    /**
     * textLength must be the builder's length before the append, so the span covers exactly the
     * link text; e.g. a builder of 300 chars plus "Privacy Policy" (14 chars) gets a span from 300
     * to 314.
     */
    private void addClickableLink(SpannableStringBuilder stringBuilder, int textLength, String linkText) {
        stringBuilder.append(linkText);
        stringBuilder.setSpan(new ClickableLink(linkText), textLength, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Span that opens WebPageActivity on the policy page or the terms page, decided by the text it
     * was built with.
     */
    private class ClickableLink extends ClickableSpan {
        String linkText;

        ClickableLink(String txt) {
            linkText = txt;
        }

        @Override
        public void onClick(View view) {
            // Matching is on the link text alone, so any text other than "Privacy Policy",
            // including "Terms of Use", opens the terms page.
            if (linkText.equalsIgnoreCase("Privacy Policy")) {
                Intent intent = new Intent(SubscriptionPaymentIndiaActivity.this, WebPageActivity.class)
                        .putExtra("url", "http://www.periodiq.example/privacy-policy");
                startActivity(intent);
            } else {
                Intent intent = new Intent(SubscriptionPaymentIndiaActivity.this, WebPageActivity.class)
                        .putExtra("url", "http://www.periodiq.example/terms-and-conditions");
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look with an underline in the app's accent colour.
            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.magazineAscentColor));
        }
    }

    /**
     * Fallback USD prices used when the price request throws or returns no body; every value
     * except oneYearPriceText keeps the symbol-space-amount form that parsePrices splits. On a
     * throwing request it runs twice, once in the background catch and once in onPostExecute,
     * writing the same values.
     */
    private void setDefaultPrices() {
        currency = "USD";

        // With the family offer active the family plan defaults to 59.99, otherwise to 99.99.
        if (AppUtils.isFamilyPlanOffer(this)) {
            familyPrice = "$ 59.99";
        } else {
            familyPrice = "$ 99.99";
        }
        monthlyPrice = "$ 9.99";
        personalPrice = "$ 49.99";
        oneYearPriceText = "$99.99";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_subscription_payment_india);

        // Extras are read before initViews because initViews uses magazineId to choose between the
        // price list and the Gold rows, and isFromIssue is handed to the price list fragment.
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
            // Either an issue caller (matched without regard to case) or the
            // has_to_show_subscription flag marks the screen as opened from an issue.
            if ((fromActivity != null && fromActivity.equalsIgnoreCase("issue")) || hasToShowSubscription) {
                isFromIssue = true;
            }

        }

        goldFrameLayout = (RelativeLayout) findViewById(R.id.gold_frame_layout);
        goldContentLayout = (LinearLayout) findViewById(R.id.gold_content_layout);
        goldAnimateLayout = (FrameLayout) findViewById(R.id.gold_animate_layout);
        orLayout = findViewById(R.id.or_layout);
        limitedOfferLayout = findViewById(R.id.limited_offer_layout);
        limitedOfferTextView = findViewById(R.id.limited_offer);

        // The overlay starts visible; initViews hides it again when the magazine's Mag_gold is
        // "0".
        goldAnimateLayout.setVisibility(View.VISIBLE);
        initViews();

        // Records a page view with the OS and this page name.
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", pageName);
        AppUtils.trackPageView(this, map);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the old helper and releases the billing manager when the activity goes away.
        disposeBillingHelper();
        if (billingManager != null) billingManager.destroy();
    }

    private void initViews() {
        goldParentLayout = (LinearLayout) findViewById(R.id.parent_gold_layout);
        // Hidden until initViews finds a magazine whose Mag_gold is "0".
        goldParentLayout.setVisibility(View.GONE);

        termsTextView = (TextView) findViewById(R.id.txt_terms_and_conditions);
        oneMonthTextView = (TextView) findViewById(R.id.one_month_txt);
        oneYearTextView = (TextView) findViewById(R.id.one_year_txt);

        // The database is opened if needed before the user and forex reads below; the country code
        // of the loaded user selects the forex row.
        dataManager = new MagazineDatabase(this);
        if (!dataManager.getDatabase().isOpen()) {
            dataManager.openDatabase();
        }

        // PaymentApi is built on a pool thread, so paymentApi stays null until that task has run;
        // startPurchaseVerification passes the field as it is at call time.
        loadPaymentApi();

        userDetails = dataManager.getUserDetails();

        // No forex row falls back to USD at rate "1"; otherwise the first row gives the currency
        // and its rate, and any exception while reading it reverts to USD and "1".
        ArrayList<Forex> forexList = dataManager.getForexRates(userDetails.getCountry_Code());
        if (forexList.size() == 0) {
            currency = "USD";
            exchangeRate = "1";
        } else {
            currency = forexList.get(0).getCurrencyCode();
            try {
                if (forexList.size() > 0) {
                    String currencyCode = forexList.get(0).getCurrencyCode();
                    currency = currencyCode;
                    // For VND a fixed rate string is used in place of the stored one.
                    if (currencyCode.equalsIgnoreCase("VND")) {
                        exchangeRate = "0.000044";
                    } else {
                        exchangeRate = forexList.get(0).getDcr();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                currency = "USD";
                exchangeRate = "1";
            }
        }

        // The close button goes through onBackPressed, so it is blocked the same way while a web
        // payment is in flight.
        findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionPaymentIndiaActivity.this.onBackPressed();
            }
        });

        // Tapping the add-on panel itself or its "not now" button both turn family sharing off,
        // hide the panel and buy the personal yearly plan; the "yes" button is handled in onClick.
        familySharingAddon = findViewById(R.id.family_sharing_addon);
        familySharingAddon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackFamilySharingNo();
                familySharingEnabled = false;
                familySharingAddon.setVisibility(View.GONE);
                selectPlanAndPurchase();
            }
        });
        familySharingAddon.findViewById(R.id.family_sharing_addon_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackFamilySharingNo();
                familySharingEnabled = false;
                familySharingAddon.setVisibility(View.GONE);
                selectPlanAndPurchase();
            }
        });

        // Stays null when no magazineId was passed, which sends the code below into the Gold
        // branch.
        ArrayList<GetMagazineData> magazineDataList = null;
        // With a magazine, the price list fragment is shown and the stored magazine name replaces
        // the one from the intent.
        if (!magazineId.equals("")) {
            showPriceList();
            magazineDataList = dataManager.getMagazineData(magazineId);
            if (magazineDataList != null && magazineDataList.size() > 0) {
                magazineName = magazineDataList.get(0).getMag_Name();
            }
        } else {
            hideOrView();
        }
        // A magazine whose Mag_gold is "0" shows the parent Gold layout with its content and
        // overlay hidden, and neither plan listeners nor a price fetch are set up; in every other
        // case this activity handles the plan rows and prices are fetched.
        if (magazineDataList != null && magazineDataList.size() > 0 && magazineDataList.get(0).getMag_gold().equalsIgnoreCase("0")) {
            goldParentLayout.setVisibility(View.VISIBLE);
            goldContentLayout.setVisibility(View.GONE);
            goldAnimateLayout.setVisibility(View.GONE);
        } else {
            familySharingAddon.findViewById(R.id.family_sharing_addon_yes).setOnClickListener(this);
            findViewById(R.id.one_month_lay).setOnClickListener(this);
            findViewById(R.id.one_year_lay).setOnClickListener(this);
            findViewById(R.id.one_year_free_trial_lay).setOnClickListener(this);
            // The countdown banner appears only while the family plan offer is active.
            if (AppUtils.isFamilyPlanOffer(this)) {
                showLimitedOffer();
            }
            fetchPrices();
        }

        // Terms text with two tappable spans; LinkMovementMethod is what lets the TextView pass
        // taps to ClickableLink.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
        stringBuilder.append("If you choose to purchase a subscription, payment will be charged to your google play store account, and your account will be charged within 24 hours prior to the end of the current period. Auto-renewal may be turned off at any time by going to your subscription in the google play store after purchase. For more information, please visit our ");
        addClickableLink(stringBuilder, stringBuilder.length(), "Privacy Policy");
        stringBuilder.append(" & ");
        addClickableLink(stringBuilder, stringBuilder.length(), "Terms of Use");
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(stringBuilder);


    }

    /**
     * This method will load the paymentApi in a background thread.
     */
    private void loadPaymentApi() {
        // Uses the thread pool executor so the construction runs without waiting behind AsyncTasks
        // on the default serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                paymentApi = new PaymentApi(SubscriptionPaymentIndiaActivity.this);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isUserLoggedIn() {
        // A user counts as logged in only with a non-null, non-empty user ID other than "0"; e.g.
        // an ID of "0" returns false and the purchase paths open the login screen.
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    private void disposeBillingHelper() {
        // Nulls the field after disposing, so a second call does nothing.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    @Override
    public void onClick(View view) {
        // Cleared first so that only the free-trial row leaves it true.
        isFreeTrial = false;
        HashMap<String, Object> map;
        switch (view.getId()) {
            // The monthly row checks the network here; the yearly rows check it in
            // selectPlanAndPurchase.
            case R.id.one_month_lay:
                if (AppUtils.isNetworkAvailable(this)) {
                    map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Payment Page");
                    map.put("Action", "SPP - One Month");
                    map.put("Page", pageName);
                    AppUtils.trackEngagement(this, map);


                    // The alternate-monthly setting picks between two monthly SKUs; both go
                    // through purchaseOneMonth with payment type 1.
                    if (AppUtils.isAlternateMonthlyPlan(SubscriptionPaymentIndiaActivity.this)) {
                        currentIdentifier = PriceIdentifiers.oneMonthAlternate;
                        purchaseOneMonth(1);
                    } else {
                        currentIdentifier = PriceIdentifiers.oneMonth;
                        purchaseOneMonth(1);
                    }

                } else {
                    showMessageDialog(getResources().getString(R.string.no_internet));
                }
                break;
            // With the family offer active, tapping the yearly row only shows the family add-on
            // panel; the purchase continues from the panel's buttons.
            case R.id.one_year_lay:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Payment Page");
                map.put("Page", pageName);
                if (AppUtils.isFamilyPlanOffer(this)) {
                    map.put("Action", "SPP - One Year - Offer");
                    familySharingAddon.setVisibility(View.VISIBLE);
                } else {
                    map.put("Action", "SPP - One Year");
                    selectPlanAndPurchase();
                }
                AppUtils.trackEngagement(this, map);
                break;
            // Accepting the add-on buys the family yearly plan through selectPlan.
            case R.id.family_sharing_addon_yes:
                HashMap<String, Object> mapV = new HashMap<>();
                mapV.put("OS", "Android");
                mapV.put("Type", "Payment Page");
                mapV.put("Action", "SPP - Family Sharing - Yes");
                mapV.put("Page", pageName);
                AppUtils.trackEngagement(this, mapV);

                familySharingEnabled = true;
                familySharingAddon.setVisibility(View.GONE);
                selectPlanAndPurchase();
                break;
            // The free trial uses the same yearly SKU path; only the flag differs.
            case R.id.one_year_free_trial_lay:
                map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Payment Page");
                map.put("Action", "SPP - One Year - Free Trial");
                map.put("Page", pageName);
                AppUtils.trackEngagement(this, map);
                isFreeTrial = true;
                selectPlanAndPurchase();
                break;
        }
    }

    /**
     * Sends the decline event for the add-on panel; both decline buttons call it before buying the
     * personal plan.
     */
    public void trackFamilySharingNo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Type", "Payment Page");
        map.put("Action", "SPP - Family Sharing - No");
        map.put("Page", pageName);
        AppUtils.trackEngagement(this, map);
    }

    /**
     * Clears isDiscounted so the non-discounted SKU is chosen, then selects and buys with payment
     * type 1 when the network is up.
     */
    private void selectPlanAndPurchase() {
        isDiscounted = false;
        if (AppUtils.isNetworkAvailable(this)) {
            selectPlan(1, true);
        } else {
            showMessageDialog(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Chooses currentIdentifier and planType: family offer with family sharing gives the family
     * yearly SKU, family offer without it the personal yearly SKU, no offer the plain yearly SKU,
     * each with a discounted variant when isDiscounted is set. Example: offer active and "not now"
     * tapped gives personalYearly and PERSONAL. isPurchase false only selects.
     */
    private void selectPlan(int paymentType, boolean isPurchase) {
        if (AppUtils.isFamilyPlanOffer(SubscriptionPaymentIndiaActivity.this)) {
            if (familySharingEnabled) {
                if (!isDiscounted) {
                    currentIdentifier = PriceIdentifiers.familyYearly;
                } else {
                    currentIdentifier = PriceIdentifiers.familyYearlyDiscounted;
                }
                planType = familyType;
                if (isPurchase) {
                    purchaseOneYear(paymentType);
                }
            } else {
                if (!isDiscounted) {
                    currentIdentifier = PriceIdentifiers.personalYearly;
                } else {
                    currentIdentifier = PriceIdentifiers.personalYearlyDiscounted;
                }
                planType = personalType;
                if (isPurchase) {
                    purchaseOneYear(paymentType);
                }
            }
        } else {
            if (!isDiscounted) {
                currentIdentifier = PriceIdentifiers.yearly;
            } else {
                currentIdentifier = PriceIdentifiers.yearlyDiscounted;
            }
            planType = yearlyType;
            if (isPurchase) {
                purchaseOneYear(paymentType);
            }
        }
    }

    /**
     * Buys whatever monthly SKU onClick placed in currentIdentifier, with Gold duration "2".
     */
    private void purchaseOneMonth(int paymentType) {
        productName = "Gold";
        durationMonths = "2";
        startGoldPurchase(currentIdentifier, paymentType);
    }

    /**
     * Buys the yearly SKU selectPlan chose, with Gold duration "6".
     */
    private void purchaseOneYear(int paymentType) {
        durationMonths = "6";
        productName = "Gold";

        startGoldPurchase(currentIdentifier, paymentType);
    }

    @Override
    public void hideOrView() {
        // Also called from initViews when no magazine was passed.
        orLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //if login is success from payment page.
        if (requestCode == 500 && resultCode == 111) {
            if (!dataManager.getDatabase().isOpen()) {
                dataManager.openDatabase();
            }
            userDetails = dataManager.getUserDetails();
            new SyncTask(SubscriptionPaymentIndiaActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        } else if (requestCode == 121 && resultCode == 111) {
            userDetails = dataManager.getUserDetails();
            boolean validGold = dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1");
            if (validGold) {
                setResult(66);
                finish();
            } else {
                if (currentIdentifier != null && !currentIdentifier.equals("")) {
                    isPaymentInFlight = true;
                    openPaymentWebView(currentIdentifier, "1");
                    startTrackingSession();
                    trackSubscriptionSession(productName);
                }
            }
        }
        // braintree
        else if (requestCode == 120) {
            // Request 120 is the web payment screen: 101 shows progress, then either syncs
            // subscriptions (subscription extra "1") or reloads the user and verifies purchases;
            // 102 reloads the user and shows the cancel dialog. Any result code clears
            // isPaymentInFlight.
            if (resultCode == 101) {
                showProgress("Verifying Your Purchase... Please Wait");
                if (data.getExtras().getString("subscription").equals("1")) {
                    logBraintreeEvent("Braintree: " + userDetails.getUserID());
                    logPaymentEvent(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    verifySubscriptionPurchase();
                } else {
                    refreshUserAndVerify();
                }
            } else if (resultCode == 102) {
                userDetails = AppUtils.getUserDetails(this);
                showPurchaseCancel();
            }
            isPaymentInFlight = false;
        }
    }

    /**
     * This method shows the payment web view activity to purchase new subscription from Braintree.
     */
    private void openPaymentWebView(String priceIdentifier, String paymentType) {
        // Sets the in-flight flag and the payment mode before starting the screen; the result
        // comes back in onActivityResult under request 120. The same identifier goes out under
        // both "Identifier" and "priceIdentifier".
        String userId = userDetails.getUserID();
        String email = userDetails.getUsrEmail();

        isPaymentInFlight = true;
        UserPrefs.getInstance(this).putString(paymentModeKey, "Brain Tree");
        Intent intent = new Intent(this, PaymentWebViewActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("Identifier", priceIdentifier);
        intent.putExtra("issueId", "0");
        intent.putExtra("subscDuration", "");
        intent.putExtra("editionPrice", "");
        intent.putExtra("subscription", "2");
        intent.putExtra("itemId", "3");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", priceIdentifier);
        intent.putExtra("cc_code", userDetails.getCountry_Code());
        intent.putExtra("email", email);
        intent.putExtra("duration", durationMonths);
        intent.putExtra("flurry", "MD_SubsPop_Gold");
        intent.putExtra("paymentType", paymentType);
        intent.putExtra("fromActivity", "SubscriptionPaymentIndiaActivity");
        // The free-trial extra is added only when the trial row started this purchase.
        if (isFreeTrial) {
            intent.putExtra("OneYearFreeTrial", true);
        }
        startActivityForResult(intent, 120);
    }

    private void trackSubscriptionSession(String type) {
        // Opens an analytics session just around the one subscription event and closes it right
        // after.
        AnalyticsConfig.init();
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logSubscriptionEvent(magazineName, type);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Track the  subscription flow start event for flurry logging.
     */
    private void startTrackingSession() {
        // Logs this screen as the start of a purchase flow.
        new FlurryTracker(this).logScreen("SubscriptionPaymentIndiaActivity");
    }

    private void logBraintreeEvent(String name) {
        new FlurryTracker(this).logScreenEvent("SubscriptionPaymentIndiaActivity", name);
    }

    private void logPaymentEvent(String type, String name, String paymentMode) {
        new FlurryTracker(this).logPaymentMode("SubscriptionPaymentIndiaActivity", type, name, paymentMode);
    }

    private void showProgressDialog(String message) {
        // Replaces the stored reference; a dialog shown earlier is not dismissed here.
        progressDialog = PaymentProgressDialog.newInstance(message, true);
        progressDialog.show(getSupportFragmentManager(), "progress");
    }

    @Override
    public void onPaymentStarted(int paymentType, String itemType, String magazineId, String issueId) {

    }

    @Override
    public void onPaymentFailedEvent(int paymentType, String itemType, String magazineId, String issueId) {

    }

    @Override
    public void onPaymentSucceededEvent(int paymentType, String itemType, String magazineId, String issueId) {

    }

    @Override
    public void onPaymentRetryEvent(int paymentType, String itemType, String magazineId, String issueId) {

    }

    @Override
    public void onPaymentCanceled(int paymentType, String itemType, String magazineId, String issueId) {

    }

    /**
     * This method will disallow you to cancel the payment when the verification is in progress.
     */
    @Override
    public void onBackPressed() {
        // Only the web payment flag blocks leaving; an open billing verification does not.
        if (!isPaymentInFlight) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.verfying_your_purchase), Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshUserAndVerify() {
        // Reloads the user before verifying, since login or payment may have changed the stored
        // details.
        userDetails = dataManager.getUserDetails();
        startPurchaseVerification();
    }

    private void parsePrices() {
        // Each price is split on whitespace: "$ 9.99" gives "$" and "9.99". A null price or one
        // without a space throws, and the catch leaves every field after the failing one at its
        // old value.
        try {
            familyAmount = familyPrice.split("\\s")[1].replace(",", "");
            priceSymbol = familyPrice.split("\\s")[0].replace(",", "");

            oneMonthAmount = monthlyPrice.split("\\s")[1].replace(",", "");
            priceSymbol = monthlyPrice.split("\\s")[0].replace(",", "");

            personalAmount = personalPrice.split("\\s")[1].replace(",", "");
            priceSymbol = personalPrice.split("\\s")[0].replace(",", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPricesReady() {
    }

    /**
     * This method will fetch the yearly subscription price, monthly subscription/one_month price
     * and the subscription costs.
     */
    private void fetchPrices() {
        // The request runs synchronously on a pool thread with the current currency as "cur"; an
        // exception or a null body falls back to the default prices.
        new AsyncTask<Void, Void, SubscriptionPricesAndIdentifiers>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected SubscriptionPricesAndIdentifiers doInBackground(Void... voids) {
                HashMap<String, String> parameters = null;
                try {
                    ApiServices apiServices = ApiClient.getApiServices();
                    Response<SubscriptionPricesAndIdentifiers> response = null;
                    parameters = new HashMap<>();
                    parameters.put("cur", currency);
                    Call<SubscriptionPricesAndIdentifiers> apiCall = apiServices.getGoldPriceForSubscription(parameters);
                    response = apiCall.execute();
                    return response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    setDefaultPrices();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SubscriptionPricesAndIdentifiers pricesAndIdentifiers) {
                super.onPostExecute(pricesAndIdentifiers);
                if (pricesAndIdentifiers != null) {
                    // With the family offer active the family price comes from the family field,
                    // otherwise from the one-year field.
                    if (AppUtils.isFamilyPlanOffer(SubscriptionPaymentIndiaActivity.this)) {
                        familyPrice = pricesAndIdentifiers.getFamilyPrice();
                    } else {
                        familyPrice = pricesAndIdentifiers.getOneYearPrice();
                    }
                    monthlyPrice = pricesAndIdentifiers.getOneMonthPrice();
                    personalPrice = pricesAndIdentifiers.getPersonalPrice();
                    oneYearPriceText = pricesAndIdentifiers.getOneYearPrice();
                    parsePrices();
                    onPricesReady();
                } else {
                    setDefaultPrices();
                    parsePrices();
                    onPricesReady();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates a new list containing the given identifier.
     * Fetches the SKU details from google play store.
     *
     * @param identifier used to purchase a specific product.
     */
    private void requestSkuDetails(String identifier) {
        // Queries details for one identifier with this activity as the listener.
        List<String> identifierList = new ArrayList<>();
        identifierList.add(identifier);
        new SkuDetailsFetcher().querySkuDetails(billingManager.getBillingClient(), identifier, this);
    }

    /**
     * Query used by the Gold and subscription purchases. It runs alongside the order-init request,
     * so handleOrderResponse can only launch the purchase if these details arrived and were stored
     * in skuDetailsMap first.
     */
    private void requestSkuDetailsList(String identifier) {
        List<String> identifierList = new ArrayList<>();
        identifierList.add(identifier);
        new SkuDetailsFetcher().querySkuDetailsList(billingManager.getBillingClient(), identifierList, this);
    }



    private void startPurchaseVerification() {
        // Reloads the user and syncs all purchases with the server using paymentApi, the database,
        // the IDs and the login token.
        userDetails = dataManager.getUserDetails();
        PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask();
        purchaseSyncTask.setup(this, paymentApi, dataManager, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        purchaseSyncTask.syncPurchases();
    }

    @Override
    public void onPurchaseAcknowledged(Object purchase) {
        // For a purchased item, a fresh acknowledgement-pending dialog with the purchase is shown
        // only when one with that tag is already showing; other states just close the progress.
        closeFragmentProgress();
        if (purchase instanceof Purchase && ((Purchase) purchase).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            isVerifyingPurchase = false;
            PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
            if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
                purchaseDialog = new PurchaseDialogFragment(false, this, true, (Purchase) purchase);
                purchaseDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
            }
        }
    }

    public void showPurchaseError(BillingResult billingResult, List<Purchase> purchase) {

        // The billing result (which lets the dialog offer a resume) is passed on the first
        // attempt, or later when the response code is 1; otherwise the dialog gets null.
        boolean isResumeVisible = false;
        if (isFirstAttempt) {
            isResumeVisible = true;
        } else {
            if (billingResult.getResponseCode() == 1) {
                isResumeVisible = true;
            }
        }

        // A showing error dialog is dismissed first, so only one stays on screen.
        PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (purchaseDialog != null && purchaseDialog.getDialog() != null) {
            if (purchaseDialog.getDialog().isShowing())
                purchaseDialog.dismiss();
        }
        purchaseDialog = new PurchaseDialogFragment(!isResumeVisible ? null : billingResult, purchase, false, this);
        purchaseDialog.show(getSupportFragmentManager(), "Purchase Error");
    }

    @Override
    public void onSubscriptionSelected(int paymentType, String skuAmountInUsd, String skuPriceInSelectedCurrency, String skuDurationName, String skuId, boolean isGoogleInApp) {
        // Forwards the price list fragment's choice without change.
        startSubscriptionPurchase(skuAmountInUsd, skuPriceInSelectedCurrency, skuDurationName, skuId, isGoogleInApp, paymentType);
    }

    @Override
    public void onPurchaseFailed() {
        // Skipped while finishing so no dialog is added to a closing activity.
        if (!isFinishing()) {
            closeFragmentProgress();
            showMessageDialog(getResources().getString(R.string.is_purchased_failed));
        }
    }

    @Override
    public void retryPayment() {
        // Relaunches the saved order without asking the server for a new one; does nothing if no
        // order was saved.
        if (pendingOrderRequest != null && pendingOrderResponse != null) {
            showProgress(getResources().getString(R.string.please_wait_loading));
            handleOrderResponse(pendingOrderRequest, pendingOrderResponse);
        }
    }

    @Override
    public void onPurchaseStatusChecked(PurchaseNotifyModel purchaseNotifyModel) {
        // A gold status of "1", "2" or "4", or an edition found in the subscribed list, closes the
        // screen; an edition found among single-issue purchases shows the price list again.
        String goldStatus = purchaseNotifyModel.getGoldStatus();
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || purchaseNotifyModel.getSubscribedIssueList().contains(editionId)) {
            finish();
        } else if (purchaseNotifyModel.getSingleIssuePurchase().contains(editionId)) {
            showPriceList();
        }
    }

    @Override
    public void onInternetConnected(Purchase purchase) {

        // Sends the purchase held while offline to the server with the login token and the saved
        // partner id, or "" when none is saved.
        isVerifyingPurchase = false;
        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
        payment.PurchaseSyncTask purchaseVerifyTask = new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
        purchaseVerifyTask.execute();
    }

    @Override
    public void onPurchaseVerified(Object purchase, JsonObject jsonObject) {
        // Server status true with a real Purchase shows the success dialog, titled with the yearly
        // or monthly Gold name when durationMonths is or isn't "6", or with the magazine name
        // otherwise; a false status only closes the progress.
        closeFragmentProgress();
        isVerifyingPurchase = false;
        boolean hasPurchaseToVerify = jsonObject.get("status").getAsBoolean();
        if (hasPurchaseToVerify && purchase instanceof Purchase) {
            String magName = getResources().getString(R.string.app_name);
            if (isGoldPurchase) {
                isGoldSubscription = true;
                editionName = "";
                magName = durationMonths.equals("6") ? "1 Year Periodiq Gold" : "1 Month Periodiq Gold";
            } else {
                isGoldSubscription = false;
                magName = magazineName;
            }
            PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(magName, editionName, true, this);
            purchaseDialog.show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    @Override
    public void onPurchaseInitFailed() {
        // The order could not be placed: progress and guard are cleared and the failure dialog is
        // shown.
        closeFragmentProgress();
        isVerifyingPurchase = false;
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(false, this);
        purchaseDialog.show(getSupportFragmentManager(), "Purchase Init Failure");
    }


    @Override
    public void onIssueSyncCompleted(boolean isSuccessful) {
        // Continues after the issue sync: a Gold subscription verifies all purchases, anything
        // else syncs subscriptions, whatever isSuccessful says.
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        if (isGoldSubscription) {
            startPurchaseVerification();
        } else {
            verifySubscriptionPurchase();
        }
    }

    @Override
    public void onSyncCompleted() {
        // Final step: clears both flags and returns result 65 with the edition name; the intent's
        // component follows the caller, and a Gold purchase reports the Gold edition name.
        if (!isFinishing()) {
            isPaymentInFlight = false;
            isVerifyingPurchase = false;
            if (isGoldPurchase) {
                editionName = "Periodiq GOLD";
            }
            if (fromActivity.equalsIgnoreCase("issue")) {
                setResult(65, new Intent(this, IssueActivityNew.class).putExtra("edition_name", editionName));
            } else if (fromActivity.equalsIgnoreCase("pdf")) {
                setResult(65, new Intent(this, PDFActivity.class).putExtra("edition_name", editionName));
            } else {
                setResult(65, new Intent().putExtra("edition_name", editionName));
            }
            finish();
        }
    }

    private void verifyGoldPurchase() {
        // Syncs Gold with the server; unlike startPurchaseVerification, it passes neither
        // paymentApi nor the database.
        PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask();
        purchaseSyncTask.setup(this, null, null, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        purchaseSyncTask.syncGold(true);
    }

    @Override
    public void onSubSyncCompleted(boolean isSuccessful) {
        // After a subscription sync, the Gold state is verified too.
        showProgress(getResources().getString(R.string.verfying_your_purchase));
        verifyGoldPurchase();
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        if (purchase != null) {
            try {
                // The progress is posted to the UI thread so it is shown whichever thread delivers
                // this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getResources().getString(R.string.verfying_your_purchase));
                    }
                });
                // A purchased item drops any processing dialog, then waits in an
                // acknowledgement-pending dialog when offline or when verification is not allowed,
                // and otherwise goes to the server at once.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isVerifyingPurchase = false;
                    PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (purchaseDialog != null && purchaseDialog.getDialog() != null) {
                        if (purchaseDialog.getDialog().isShowing())
                            purchaseDialog.dismiss();
                    }
                    if (!AppUtils.isNetworkAvailable(this) || !AppUtils.canVerifyPurchase(this)) {
                        purchaseDialog = new PurchaseDialogFragment(false, this, true, purchase);
                        purchaseDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    } else {
                        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                        payment.PurchaseSyncTask purchaseVerifyTask = new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
                        purchaseVerifyTask.execute();
                    }
                } else {
                    // Any other state, such as pending, shows a processing dialog for the purchase
                    // and still reports it to the server.
                    isVerifyingPurchase = false;
                    closeFragmentProgress();
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (purchaseDialog != null && purchaseDialog.getDialog() != null) {
                        if (purchaseDialog.getDialog().isShowing())
                            purchaseDialog.dismiss();
                    }
                    purchaseDialog = new PurchaseDialogFragment(null, purchases, false, this);
                    purchaseDialog.show(getSupportFragmentManager(), "Purchase Processing");
                    String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    payment.PurchaseSyncTask purchaseVerifyTask = new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
                    purchaseVerifyTask.execute();
                }
            } catch (Exception e) {
                isVerifyingPurchase = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBillingError(BillingResult billingResult, List<Purchase> purchases) {
        closeFragmentProgress();
        // Already-owned items trigger a check of owned purchases; the error dialog appears from
        // that callback only when it reports billing unavailable, with isFirstAttempt set from
        // whether the check returned OK.
        if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingManager.checkPurchases(new BillingAvailabilityCallback() {
                @Override
                public void onResult(BillingResult result, boolean isBillingAvailable) {
                    if (!isBillingAvailable) {
                        if (result.getResponseCode() == BillingResponseCode.OK) {
                            isFirstAttempt = true;
                        } else {
                            isFirstAttempt = false;
                        }
                        showPurchaseError(billingResult, purchases);
                    }
                }
            });
        } else {
            if (isFirstAttempt) {
                billingResult.getResponseCode();
            }
            showPurchaseError(billingResult, purchases);
        }
        // Runs right after the check is started, before its callback, so the callback's own
        // isFirstAttempt value is the one left in place.
        isFirstAttempt = false;
        isVerifyingPurchase = false;
        // With an order saved, the billing error code and debug message are sent to the server
        // against that order id, together with the device details.
        if (pendingOrderResponse != null) {
            UserDetails userDetails = dataManager.getUserDetails();
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingOrderResponse.getOrderId());

            HandleTransaction.Error err = new HandleTransaction.Error();
            err.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            err.setMessage(billingResult.getDebugMessage());
            handleTransaction.setError(err);

            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion("");
            device.setAppVersionCode(String.valueOf(-1));
            handleTransaction.setDevice(device);
            Log.e("handleTransaction", handleTransaction.toString());
            String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
            payment.PurchaseSyncTask purchaseVerifyTask = new payment.PurchaseSyncTask(SubscriptionPaymentIndiaActivity.this, handleTransaction, token, UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
            purchaseVerifyTask.execute();
        }
    }

    @Override
    public void onInternetNotConnected(Purchase purchase) {
        // Holds the purchase in a network-check dialog so it can be sent once the device is back
        // online.
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(purchase, false, true, this);

        purchaseDialog.show(getSupportFragmentManager(), "Check Network");
    }


    /**
     * Hides the loading overlay and dismisses the progress dialog.
     */
    private void closeFragmentProgress() {
        // Fades the frame in, fades the overlay out over the long animation time and hides it when
        // that ends; the dialog is dismissed only if it is still added.
        if (!isFinishing()) {
            goldFrameLayout.animate().alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            goldAnimateLayout.animate().alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
                        }
                    });

            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onLoginResult(UserDetails user, Bundle bundle) {
        // Resumes the purchase the login launcher paused: "isSub" true calls
        // startSubscriptionPurchase with the values startSubscriptionPurchase wrote into the
        // bundle; otherwise startGoldPurchase gets "identifier" and "paymentType".
        if (!isFinishing()) {
            closeFragmentProgress();
            userDetails = user;
            if (!isFinishing()) {
                if (bundle.getBoolean("isSub", false)) {
                    startSubscriptionPurchase(bundle.getString("usdPrice"), bundle.getString("localPrice"), bundle.getString("subDuration"), bundle.getString("subPriceRident"), bundle.getBoolean("isPaymentThroughGoogle"), bundle.getInt("paymentType"));
                } else {
                    startGoldPurchase(bundle.getString("identifier"), bundle.getInt("paymentType"));
                }
            }
        }
    }

    private void startGoldPurchase(String identifier, int paymentType) {
        // Set before the branch so later callbacks treat this as a Gold purchase even if login
        // comes first.
        isGoldPurchase = true;
        boolean isLoggedIn = isUserLoggedIn();
        // Runs only when logged in and no purchase is open; the else branch opens login with
        // request 121 both when logged out and when a verification is already in progress.
        if (isLoggedIn && !isVerifyingPurchase) {
            // SKU details are requested before the order so they can arrive while the server
            // handles it.
            requestSkuDetailsList(identifier);
            showProgress(getResources().getString(R.string.verfying_your_purchase));
            isVerifyingPurchase = true;
            UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");

            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            InitPlaceOrderRequest placeOrderRequest = new InitPlaceOrderRequest();
            placeOrderRequest.setDeviceId(deviceId);
            placeOrderRequest.setSku(identifier);
            placeOrderRequest.setUserId(userDetails.getUserID());
            placeOrderRequest.setUserUniqueId(userDetails.getUuID());
            placeOrderRequest.setType("gold");
            placeOrderRequest.setApp("evrorex");
            placeOrderRequest.setDuration(durationMonths);
            placeOrderRequest.setPackageName(getApplicationContext().getPackageName());
            // Timestamp in whole seconds, e.g. 12345678 ms becomes "12345".
            placeOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
            // The currency saved under "sku_currency" wins; the forex currency is the fallback.
            placeOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currency));
            // Gold orders are placed with amount "0"; the subscription and single-issue orders
            // send their prices.
            placeOrderRequest.setAmount(String.valueOf(0));

            Device device = new Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion("");
            device.setAppVersionCode(String.valueOf(-1));
            placeOrderRequest.setDevice(device);
            placeOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));


            InitPlaceOrderTask orderInitTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
            orderInitTask.setListener(this);
            orderInitTask.execute(placeOrderRequest);
        } else {
            Intent intent = new Intent(this, LoginNewActivity.class);
            startActivityForResult(intent, 121);
        }

        // Tracking runs only when the guard is set, so an attempt that only opened login is not
        // logged.
        if (isVerifyingPurchase) {
            startTrackingSession();
            trackSubscriptionSession(productName);
        }
    }

    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew orderResponse) {
        // Only a status of "True" (any case) continues; any other status leaves the progress and
        // the guard as they are.
        if (orderResponse.getStatus().equalsIgnoreCase("True")) {
            handleOrderResponse(request, orderResponse);
        }
    }

    private void handleOrderResponse(InitPlaceOrderRequest request, InitPlaceOrderResponseNew orderResponse) {
        // Launches only when the order's SKU is in skuDetailsMap; a missing map, a missing SKU or
        // any exception clears the guard and the progress without launching.
        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                boolean isPurchaseStarted = false;
                SkuDetails skuDetails = skuDetailsMap.get(request.getSku());
                if (skuDetails != null) {
                    pendingOrderRequest = request;
                    pendingOrderResponse = orderResponse;
                    Log.e("initPlaceOrderResponse", orderResponse.toString());
                    closeFragmentProgress();
                    // The account tag joins device id, user id and unique id with "|", e.g.
                    // "d1|42|u9", and the server order id goes along as the second identifier.
                    billingManager.launchPurchaseFlow(this, skuDetails, request.getDeviceId() + "|" + request.getUserId() + "|" + request.getUserUniqueId(), orderResponse.getOrderId());
                    isPurchaseStarted = true;
                }

                if (!isPurchaseStarted) {
                    isVerifyingPurchase = false;
                    closeFragmentProgress();
                }
            } else {
                isVerifyingPurchase = false;
                closeFragmentProgress();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            isVerifyingPurchase = false;
            closeFragmentProgress();
        }
    }


    /**
     * Verifies if the user is logged in or not. If the user is logged in, it moves forward with the google in-app purchase,
     * else starts the login flow with the purchase details.
     */
    @Override
    public void startSubscriptionPurchase(String priceUsd, String selectedCurrencyPrice, String durationString, String identifier, boolean isGoogleInAppPayment, int paymentType) {
        // Each subscription purchase restarts the attempt count and clears the Gold flag.
        currentIdentifier = identifier;
        isFirstAttempt = true;
        isGoldPurchase = false;
        Log.e("currentIdentifier", identifier);

        editionName = "";

        // Maps the duration name to a code: "0" stays "0", the one-year string gives "6", six
        // months "5", three months "4", one month "2"; any other name keeps the previous
        // durationCode.
        if (durationString.equals("0")) {
            durationCode = "0";
        } else if (durationString.equals(getResources().getString(R.string.one_year) + "")) {
            durationCode = "6";
        } else if (durationString.equals(getResources().getString(R.string.six_months) + "")) {
            durationCode = "5";
        } else if (durationString.equals(getResources().getString(R.string.three_months) + "")) {
            durationCode = "4";
        } else if (durationString.equals(getResources().getString(R.string.one_month) + "")) {
            durationCode = "2";
        }

        localAmount = selectedCurrencyPrice;

        // SKU details are requested before the login check, so they are loading even when login
        // comes first.
        if (!isVerifyingPurchase) {
            requestSkuDetailsList(identifier);
            if (isUserLoggedIn()) {
                showProgress(getResources().getString(R.string.verfying_your_purchase));
                isVerifyingPurchase = true;
                UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");
                priceIdentifier = identifier;
                usdAmount = priceUsd;


                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                InitPlaceOrderRequest placeOrderRequest = new InitPlaceOrderRequest();
                placeOrderRequest.setDeviceId(deviceId);
                placeOrderRequest.setSku(identifier);
                placeOrderRequest.setUserId(userDetails.getUserID());
                placeOrderRequest.setUserUniqueId(userDetails.getUuID());
                placeOrderRequest.setMagId(magazineId);
                placeOrderRequest.setType("magazine_subscription");
                placeOrderRequest.setApp("evrorex");
                placeOrderRequest.setDuration(durationCode);
                placeOrderRequest.setPackageName(getApplicationContext().getPackageName());
                placeOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
                placeOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currency));
                placeOrderRequest.setAmount(String.valueOf(priceUsd));


                Device device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                device.setCountry(userDetails.getCountry_Code());
                device.setOs("Android");
                device.setOsVersion(Build.VERSION.RELEASE);
                device.setAppVersion("");
                device.setAppVersionCode(String.valueOf(-1));
                placeOrderRequest.setDevice(device);
                placeOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));

                InitPlaceOrderTask orderInitTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
                orderInitTask.setListener(this);
                orderInitTask.execute(placeOrderRequest);
            } else {
                // Logged-out users get a bundle the login launcher hands back to onLoginResult;
                // the keys here must match the ones read there.
                showProgress("Loading");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSub", true);
                bundle.putString("usdPrice", priceUsd);
                bundle.putString("localPrice", selectedCurrencyPrice);
                bundle.putString("subDuration", durationString);
                bundle.putString("subPriceRident", identifier);
                bundle.putBoolean("isPaymentThroughGoogle", isGoogleInAppPayment);
                bundle.putInt("paymentType", paymentType);

                new PaymentLauncher(this, bundle);

                isVerifyingPurchase = true;
            }
        }

        if (isVerifyingPurchase) {
            startTrackingSession();
            trackSubscriptionSession(getResources().getString(R.string.subscription));
        }
    }


    @Override
    public void purchaseSingleIssue(Issues issues, boolean isInApp, String editionPrice) {
        isFirstAttempt = true;
        isGoldPurchase = false;
        if (isUserLoggedIn()) {
            showProgress(getResources().getString(R.string.verfying_your_purchase));
            currentIdentifier = issues.getEditionPriceIdentifier();
            Log.e("currentIdentifier", currentIdentifier);
            durationCode = "0";
            // The guard is checked after the progress appears, so an already-open purchase closes
            // it and shows an error message instead.
            if (!isVerifyingPurchase) {
                isVerifyingPurchase = true;
                UserPrefs.getInstance(this).putString(paymentModeKey, "GoogleInApp");
                issueId = issues.getEditionId();
                editionName = issues.getEditionName();
                String userId;
                // Falls back to the database when the in-memory user has no ID.
                if (userDetails != null && userDetails.getUserID() != null) {
                    userId = userDetails.getUserID();
                } else {
                    userDetails = dataManager.getUserDetails();
                    userId = userDetails.getUserID();
                }
                // priceIdentifier is the SKU for in-app issues and a converted price otherwise;
                // the order below always uses the edition's SKU.
                if (isInApp) {
                    priceIdentifier = issues.getEditionPriceIdentifier();
                } else {
                    priceIdentifier = new CurrencyConverter().convert(this, issues.getEditionPrice());
                }

                requestSkuDetails(issues.getEditionPriceIdentifier());

                String identifier = issues.getEditionPriceIdentifier();
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                InitPlaceOrderRequest placeOrderRequest = new InitPlaceOrderRequest();
                placeOrderRequest.setDeviceId(deviceId);
                placeOrderRequest.setSku(identifier);
                placeOrderRequest.setUserId(userId);
                placeOrderRequest.setUserUniqueId(userDetails.getUuID());
                placeOrderRequest.setMagId(magazineId);
                placeOrderRequest.setIssueId(issues.getEditionId());
                placeOrderRequest.setType("magazine_singleissue");
                placeOrderRequest.setApp("evrorex");
                placeOrderRequest.setDuration(durationCode);
                placeOrderRequest.setPackageName(getApplicationContext().getPackageName());
                placeOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
                placeOrderRequest.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currency));
                placeOrderRequest.setAmount(String.valueOf(editionPrice));
                placeOrderRequest.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));


                Device device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                device.setCountry(userDetails.getCountry_Code());
                device.setOs("Android");
                device.setOsVersion(Build.VERSION.RELEASE);
                device.setAppVersion("");
                device.setAppVersionCode(String.valueOf(-1));
                placeOrderRequest.setDevice(device);


                InitPlaceOrderTask orderInitTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(SubscriptionPaymentIndiaActivity.this).getStringWithDefault("login_partner_id", ""));
                orderInitTask.setListener(this);
                orderInitTask.execute(placeOrderRequest);
            } else {
                closeFragmentProgress();
                showMessageDialog(getResources().getString(R.string.some_thing_went_wrong));
            }
            // Tracking runs in both logged-in branches, including the one that started nothing.
            startTrackingSession();
            trackSubscriptionSession(getResources().getString(R.string.single_issues));
        } else {
            openLogin();
        }
    }

    public void openLogin() {
        if (!isFinishing()) {
            // Request 500, handled in onActivityResult by reloading the user and syncing.
            Intent intent = new Intent(this, LoginNewActivity.class);
            intent.putExtra("fromActivity", "Register");
            startActivityForResult(intent, 500);
        }
    }

    /**
     * Syncs the user's subscriptions with the server.
     */
    private void verifySubscriptionPurchase() {
        // Runs a subscription sync with the server without paymentApi or the database.
        PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask();
        purchaseSyncTask.setup(this, null, null, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        purchaseSyncTask.syncSubscriptions(true);
    }

    private void showLimitedOffer() {
        // The banner shows the generic text first; it is changed only while the offer end time is
        // still ahead.
        limitedOfferLayout.setVisibility(View.VISIBLE);
        limitedOfferTextView.setText("Hurry, Limited period offer.");
        long millis = AppUtils.getOfferEndTime(this);
        long millisCurrent = System.currentTimeMillis();
        if (millis > millisCurrent) {
            long millisRemaining = millis - millisCurrent;
            long days = TimeUnit.MILLISECONDS.toDays(millisRemaining);
            // Under two days a one-second countdown replaces the text; two or three days show the
            // day count; four or more keep the generic text.
            if (days < 2) {
                new CountDownTimer(millisRemaining, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Hours are the total hours, while minutes and seconds are the remainders;
                        // e.g. 3,723,000 ms gives "01h 02m 03s".
                        String timer = String.format("%02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                        String sourceString = "Hurry, Offer ends in " + timer;

                        SpannableString spannableString = new SpannableString(sourceString);
                        // Colours only the timer part, starting at the text length minus the timer
                        // length.
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.articleColor)), sourceString.length() - timer.length(), sourceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        limitedOfferTextView.setText(spannableString);
                    }

                    @Override
                    public void onFinish() {
                        limitedOfferTextView.setText("Hurry, Limited period offer.");
                    }
                }.start();

            } else {
                if (days < 4)
                    limitedOfferTextView.setText("Hurry, Limited period offer ends in " + days + " days");
            }
        }
    }

    /**
     * This method will open the fragment showing the purchase cancelled message.
     */
    private void showPurchaseCancel() {
        // Clears the Gold flag; the dialog gets the current SKU, the "Gold" label and priceSymbol,
        // which is null until a price parse has run.
        isGoldPurchase = false;
        PurchaseCancelDialog purchaseCancelDialog = new PurchaseCancelDialog(currentIdentifier, "Gold", priceSymbol);
        purchaseCancelDialog.show(getSupportFragmentManager(), "purchase_cancel");
    }

    private void showMessageDialog(String displayMessage) {
        // Not stored in progressDialog, so closeFragmentProgress leaves it open; it shares the
        // "progress" tag with the progress dialog.
        PaymentProgressDialog progress = PaymentProgressDialog.newInstance(displayMessage, false);
        progress.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Shows the loading overlay and a progress dialog with the given message.
     */
    private void showProgress(String message) {
        if (!isFinishing()) {
            // Fades the frame and overlay to full opacity, hides the overlay when its fade ends,
            // then shows the dialog; nothing happens while finishing.
            goldFrameLayout.animate().alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            goldAnimateLayout.animate().alpha(1f)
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
     * Shows the price list fragment for the current magazine.
     */
    private void showPriceList() {
        // Replaces whatever the container holds; a new fragment's getTag() is null, so it is added
        // without a tag.
        Fragment fragment = PriceListFragment2.newInstance(magazineId, editionId, isFromIssue);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.subscribe_price_list, fragment, fragment.getTag());
        ft.commit();
    }
}
