/*
 * Presents a subscription paywall with plan cards and drives an in-app subscription purchase from
 * a button tap to server confirmation. onCreate binds the views, reads the signed-in user and a
 * display currency from the app database, then fetches plan prices from the server in the
 * background, lets store SKU prices override them and shows them after a one-second delay. A
 * purchase tap chooses a SKU, asks the server to open an order while fetching that SKU's store
 * details, and once the server returns an order id launches the billing flow with it. Billing and
 * sync callbacks then update the order record kept through hawkStore, sync the purchase with the
 * server and show result dialogs, with orderPending blocking a second order while one is open.
 * Guests first go through a payment launcher that hands back a user before the purchase restarts.
 */
package com.talvarex.evrorex.goldpayment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.fragment.PurchaseCancelDialog;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.SubscriptionPricesAndIdentifiers;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.PurchaseSyncTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.PriceIdentifiers;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import billing.BillingAvailabilityCallback;
import billing.BillingEventListener;
import billing.BillingManager;
import billing.PurchaseEventListener;
import billing.SkuDetailsFetcher;

import app.database.MagazineDatabase;

import launcher.PaymentLauncher;

import network.ApiClient;

import payment.InitPlaceOrderTask;


import com.talvarex.evrorex.goldpayment.PaymentProgressDialog;

import store.StoreDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the listener interfaces of the payment launcher, both purchase sync tasks, the order
 * initialisation task, the billing events and the purchase dialog, so each asynchronous step of a
 * purchase calls back into this one instance and shares its fields, chiefly orderPending,
 * pendingOrderResponse, skuDetailsById and duration.
 */
public class GoldPaymentActivity extends AppCompatActivity implements PaymentLauncher.PaymentLauncherListener,
        PurchaseSyncTask.PurchaseListener, View.OnClickListener, BillingEventListener, PurchaseEventListener,
        InitPlaceOrderTask.InitPlaceOrderListener, payment.PurchaseSyncTask.PurchaseSyncListener,
        PurchaseDialogFragment.PurchaseCallback {
    private CardView familyCard;
    private CardView personalCard;
    private UserDetails userDetails;
    private String currencyCode;
    private String currencyRate;
    private MagazineDatabase googleDatabase;
    /**
     * Request and reply of the most recent order passed to launchPurchase; retryPayment relaunches
     * this pair, and the failure path takes the order id to update or delete from
     * pendingOrderResponse.
     */
    private InitPlaceOrderRequest pendingOrderRequest;
    private StoreDatabase storeHelper;
    private InitPlaceOrderResponseNew pendingOrderResponse;
    /**
     * Price text of the main card: the family price when the family plan is enabled, otherwise the
     * one-year price. parsePrices expects it as a currency symbol, a space and an amount, such as
     * "$ 59.99".
     */
    private String primaryPrice;
    private BillingManager billingManager;
    private String personalPrice;
    private String monthlyPrice;
    private HawkUtil hawkStore;
    private String monthlyPriceValue;
    private String primaryPriceValue;
    private String personalPriceValue;
    private String priceCurrency;
    private String familyIdentifier;
    private String personalIdentifier;
    private ImageView closeButton;
    private ImageView familySelectedIcon;
    private ImageView personalSelectedIcon;
    private LinearLayout goldLayout;
    private LinearLayout limitedOfferLayout;
    private RelativeLayout goldFrameLayout;
    private FrameLayout animateLayout;
    private TextView unlimitedAccessText;
    private RelativeLayout personalAccessLayout;
    private TextView trialInfoText;
    private RelativeLayout familyAccessLayout;
    private TextView familyPriceText;
    private IabHelper billingHelper;
    private TextView familySaveText;
    private String skuId;
    private TextView personalPriceText;
    private String selectedIdentifier;
    private TextView personalSaveText;
    private String purchaseType;
    private TextView familyOriginalPriceText;
    private TextView personalOriginalPriceText;
    private String currentSku;
    private String magazineId;
    private String planType;
    /**
     * Price drawn struck through in red as the original price on both cards; it is only displayed
     * and never split by parsePrices.
     */
    private String yearlyPriceFull;
    private PaymentProgressDialog progressDialog;
    /**
     * Posted one second after prices are applied; when it runs it draws the prices and removes
     * whatever runnable this field then holds from the handler queue.
     */
    private Runnable priceRefreshTask;
    private TextView termsText;
    private TextView limitedOfferText;
    private Bundle pendingBundle;
    private Button trialButton;
    private Button subscribeButton;
    /**
     * Exchange-rate rows for the user's country; only the first row's currency code and rate are
     * used.
     */
    private ArrayList<Forex> forexRates = new ArrayList<>();
    /**
     * True while the family card is selected. It starts true to match the green family icon set in
     * initViews, and the two card listeners flip it together with the icons.
     */
    private boolean familySelected = true;
    private boolean planChosen = false;
    /**
     * Sent as the order duration and used to label analytics: "6" is set by the yearly, family and
     * personal paths and selects the one-year label, "2" by the monthly path and selects the
     * one-month label.
     */
    private String duration = "2";
    public final String paymentModeKey;
    private String paymentStatus;
    private String screenType;
    private String magazineName;
    private final String referralType;
    private final String personalType;
    private final String familyType;
    private final String yearlyType;
    private Handler handler;
    private String goldSkuId;
    private boolean fromMagClevertap;
    private boolean useOfferSkus;
    /**
     * While true, the next store details that arrive without purchase details go to skuDetailsMap
     * for display prices instead of replacing skuDetailsById.
     */
    private boolean awaitingSkuDetails;
    /**
     * Store details keyed by SKU that applySkuPrices reads to replace the server prices shown on
     * the cards.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    /**
     * Elapsed-realtime stamp of the last click onClick accepted, used for its one-second debounce.
     */
    private long lastClickTime;
    /**
     * While true, back presses are swallowed with a toast; a result for request code 120 clears
     * it.
     */
    private boolean purchaseInProgress;
    /**
     * Set just before an order request is sent and cleared by the purchase outcome callbacks;
     * while it is set, startPurchase sends no second order for a signed-in user.
     */
    private boolean orderPending;
    /**
     * Decides whether the error dialog receives the billing result and whether a failed order
     * record is kept. It starts true, onPurchaseFailed sets it false after handling each failure,
     * and the already-owned path sets it from the result of a purchase query.
     */
    private boolean includeBillingResult;
    /**
     * Store details keyed by SKU that launchPurchase needs before it can start the billing flow,
     * and from which analytics take the amount; filled by onSkuDetailsLoaded.
     */
    private Map<String, SkuDetails> skuDetailsById;
    private String appVersionName;
    private int appVersionCode;

    /**
     * Defaults are set when the activity object is built, before any lifecycle callback. The
     * handler binds to the looper of the constructing thread, the main thread for an activity, so
     * the delayed price refresh runs on the thread that owns the views.
     */
    public GoldPaymentActivity() {
        paymentModeKey = "PAYMENT_MODE";
        paymentStatus = "0";
        screenType = "1";
        magazineName = "";
        referralType = "REFERRAL";
        personalType = "PERSONAL";
        familyType = "FAMILY";
        yearlyType = "YEARLY";
        handler = new Handler();
        goldSkuId = "com.andr.magz.sub.10.gold";
        fromMagClevertap = false;
        useOfferSkus = false;
        awaitingSkuDetails = false;
        skuDetailsMap = new HashMap<>();
        lastClickTime = 0L;
        purchaseInProgress = false;
        orderPending = false;
        includeBillingResult = true;
        skuDetailsById = new HashMap<>();
        appVersionName = "";
        appVersionCode = 0;
    }

    /**
     * Appends label and makes it clickable; start must be the builder length before the append so
     * the span covers exactly the label, which is why showPrices passes builder.length().
     */
    private void appendLink(SpannableStringBuilder builder, int start, String label) {
        builder.append(label);
        builder.setSpan(new LinkSpan(label), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Fallback prices used when the price request fails or returns nothing; all but
     * yearlyPriceFull follow the symbol, space, amount form that parsePrices splits. The main
     * price is 59.99 with the family plan enabled and 99.99 without it.
     */
    private void setDefaultPrices() {
        currencyCode = "USD";
        if (AppUtils.isFamilyPlanEnabled(this)) {
            primaryPrice = "$ 59.99";
        } else {
            primaryPrice = "$ 99.99";
        }
        monthlyPrice = "$ 9.99";
        personalPrice = "$ 49.99";
        yearlyPriceFull = "$99.99";
    }

    /**
     * Fades the page in, hides the loading overlay once its own fade ends, and shows a progress
     * dialog kept in progressDialog so closeFragmentProgress can dismiss it later. Nothing happens
     * while the activity is finishing.
     */
    private void showLoading(String message) {
        if (!isFinishing()) {
            goldFrameLayout.animate().alpha(1.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            animateLayout.animate().alpha(1.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    animateLayout.setVisibility(View.GONE);
                }
            });
            showProgress(message);
        }
    }

    /**
     * Shows a message dialog that is not stored in progressDialog, so closeFragmentProgress does
     * not dismiss it.
     */
    private void showMessage(String message) {
        PaymentProgressDialog.newInstance(message, false).show(getSupportFragmentManager(), "progress");
    }

    /**
     * Releases the helper if one exists and clears the field, so a repeated call, as from
     * onDestroy, does nothing further.
     */
    private void disposeBillingHelper() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * The trial goes through the same purchase path as a monthly plan; onClick has already put the
     * monthly SKU in skuId.
     */
    private void startTrial(int paymentType) {
        purchaseMonthly(paymentType);
    }

    /**
     * Sends an analytics event for the card choice, then fills skuId and planType for the current
     * pricing mode; with proceed true it continues into the matching purchase method, which reads
     * skuId. useOfferSkus switches to the offer SKUs, and onClick clears it before calling here.
     */
    private void subscribeYearly(int paymentType, boolean proceed) {
        // Analytics only: one of four events, by selected card and by whether the screen was
        // opened with the sendMagclevertap extra.
        if (familySelected) {
            if (fromMagClevertap) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Payment Page");
                map.put("Action", "MGP - Family Access");
                map.put("Page", "Mgz Gold Subscription Page");
                AppUtils.trackPayment(this, map);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Payment Page");
                map.put("Action", "GP - Family Access");
                map.put("Page", "Gold Subscription Page");
                AppUtils.trackPayment(this, map);
            }
        } else if (fromMagClevertap) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Type", "Payment Page");
            map.put("Action", "MGP - Single Access");
            map.put("Page", "Mgz Gold Subscription Page");
            AppUtils.trackPayment(this, map);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Type", "Payment Page");
            map.put("Action", "GP - Single Access");
            map.put("Page", "Gold Subscription Page");
            AppUtils.trackPayment(this, map);
        }
        // With the family plan enabled the selected card picks the family or personal SKU;
        // otherwise a single yearly plan is sold.
        if (AppUtils.isFamilyPlanEnabled(this)) {
            if (familySelected) {
                if (!useOfferSkus) {
                    skuId = PriceIdentifiers.familySku;
                } else {
                    skuId = PriceIdentifiers.familyOfferSku;
                }
                planType = "FAMILY";
                if (proceed) {
                    purchaseFamily(paymentType);
                }
            } else {
                if (!useOfferSkus) {
                    skuId = PriceIdentifiers.personalSku;
                } else {
                    skuId = PriceIdentifiers.personalOfferSku;
                }
                planType = "PERSONAL";
                if (proceed) {
                    purchasePersonal(paymentType);
                }
            }
        } else {
            // Alternate pricing takes precedence over the card choice. Without it and without the
            // family card selected, skuId keeps its previous value; familySelected starts true and
            // only the personal card, hidden in this mode, clears it.
            if (AppUtils.isAlternatePricing(this)) {
                skuId = PriceIdentifiers.yearlyAltSku;
            } else if (familySelected) {
                if (!useOfferSkus) {
                    skuId = PriceIdentifiers.yearlySku;
                } else {
                    skuId = PriceIdentifiers.yearlyOfferSku;
                }
            }
            planType = "YEARLY";
            if (proceed) {
                purchaseYearly(paymentType);
            }
        }
    }

    /**
     * The event is logged between opening and closing an analytics session for this activity.
     */
    private void logSubscribeEvent(String type) {
        AnalyticsConfig.init();
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logGoldSubscribe(magazineName, type);
        FlurryAgent.onEndSession(this);
    }

    private void logScreen() {
        new FlurryTracker(this).logScreen("GoldPaymentActivity");
    }

    /**
     * Builds the store database on a pool thread; storeHelper stays null until that finishes, and
     * syncPurchases passes whatever value it holds at the time.
     */
    private void initStoreDatabase() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                storeHelper = new StoreDatabase(GoldPaymentActivity.this);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Re-reads the user and starts a purchase sync; used when request 120 returns result 101.
     */
    private void reloadUserAndSync() {
        userDetails = googleDatabase.getUserDetails();
        syncPurchases();
    }

    // Prices arrive as "<symbol> <amount>"; split them into symbol and amount
    private void parsePrices() {
        // Example: "$ 59.99" splits on whitespace into "$" and "59.99", and "€ 1,299" gives "€"
        // and "1299" once commas are removed. priceCurrency ends with the symbol of personalPrice,
        // the last one parsed.
        try {
            primaryPriceValue = primaryPrice.split("\\s")[1].replace(",", "");
            priceCurrency = primaryPrice.split("\\s")[0].replace(",", "");
            monthlyPriceValue = monthlyPrice.split("\\s")[1].replace(",", "");
            priceCurrency = monthlyPrice.split("\\s")[0].replace(",", "");
            personalPriceValue = personalPrice.split("\\s")[1].replace(",", "");
            priceCurrency = personalPrice.split("\\s")[0].replace(",", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces server prices with store SKU prices where details exist, then schedules showPrices.
     * Each replacement needs a non-null, non-empty formatted price; the numeric value comes from
     * the micros amount and priceCurrency from the SKU's currency code.
     */
    private void applySkuPrices() {
        if (skuDetailsMap != null) {
            SkuDetails details;
            // The monthly SKU follows the same priority as the trial button in onClick: promo
            // first, then alternate pricing, then standard.
            if (AppUtils.isMonthlyPromoEnabled(this)) {
                details = skuDetailsMap.get(PriceIdentifiers.monthlyPromoSku);
            } else if (AppUtils.isAlternatePricing(this)) {
                details = skuDetailsMap.get(PriceIdentifiers.monthlyAltSku);
            } else {
                details = skuDetailsMap.get(PriceIdentifiers.monthlySku);
            }
            if (details != null && details.getPrice() != null && !details.getPrice().equalsIgnoreCase("")) {
                monthlyPrice = details.getPrice();
                // Example: 59990000 micros divided by 1E6 gives "59.99"; the trial button text is
                // also rebuilt from these details.
                monthlyPriceValue = String.valueOf(Float.parseFloat(String.valueOf(details.getPriceAmountMicros())) / 1E06F);
                priceCurrency = details.getPriceCurrencyCode();
                trialButton.setText(AppUtils.getTrialButtonText(this, details));
            }
            if (AppUtils.isFamilyPlanEnabled(this)) {
                SkuDetails familyDetails = skuDetailsMap.get(PriceIdentifiers.familySku);
                if (familyDetails != null && familyDetails.getPrice() != null && !familyDetails.getPrice().equalsIgnoreCase("")) {
                    primaryPrice = familyDetails.getPrice();
                    primaryPriceValue = String.valueOf(Float.parseFloat(String.valueOf(familyDetails.getPriceAmountMicros())) / 1E06F);
                    priceCurrency = familyDetails.getPriceCurrencyCode();
                }
                SkuDetails personalDetails = skuDetailsMap.get(PriceIdentifiers.personalSku);
                if (personalDetails != null && personalDetails.getPrice() != null && !personalDetails.getPrice().equalsIgnoreCase("")) {
                    personalPrice = personalDetails.getPrice();
                    personalPriceValue = String.valueOf(Float.parseFloat(String.valueOf(personalDetails.getPriceAmountMicros())) / 1E06F);
                    priceCurrency = personalDetails.getPriceCurrencyCode();
                }
            } else {
                SkuDetails yearlyDetails;
                if (AppUtils.isAlternatePricing(this)) {
                    yearlyDetails = skuDetailsMap.get(PriceIdentifiers.yearlyAltSku);
                } else {
                    yearlyDetails = skuDetailsMap.get(PriceIdentifiers.yearlySku);
                }
                if (yearlyDetails != null && yearlyDetails.getPrice() != null && !yearlyDetails.getPrice().equalsIgnoreCase("")) {
                    primaryPrice = yearlyDetails.getPrice();
                    yearlyPriceFull = yearlyDetails.getPrice();
                    primaryPriceValue = String.valueOf(Float.parseFloat(String.valueOf(yearlyDetails.getPriceAmountMicros())) / 1E06F);
                    priceCurrency = yearlyDetails.getPriceCurrencyCode();
                }
            }
            // The struck-through original price is taken from the standard yearly SKU whenever its
            // details exist, after the branches above, so it can replace the alternate yearly
            // price set there.
            SkuDetails yearlyDetails = skuDetailsMap.get(PriceIdentifiers.yearlySku);
            if (yearlyDetails != null && yearlyDetails.getPrice() != null && !yearlyDetails.getPrice().equalsIgnoreCase("")) {
                yearlyPriceFull = yearlyDetails.getPrice();
            }
        }
        // A new runnable is made on each call. Example: two calls 200 ms apart post R1 then R2 and
        // leave R2 in the field; R1 runs first, draws the latest prices and removes R2, so the
        // prices are drawn once.
        priceRefreshTask = new Runnable() {
            @Override
            public void run() {
                showPrices();
                handler.removeCallbacks(priceRefreshTask);
            }
        };
        handler.postDelayed(priceRefreshTask, 1000L);
    }

    /**
     * Requests plan prices for currencyCode on a pool thread and applies them on the main thread.
     * Either outcome ends with parsePrices then applySkuPrices, which schedules showPrices, so the
     * page is revealed whether or not the request succeeds.
     */
    private void fetchPrices() {
        new AsyncTask<Void, Void, SubscriptionPricesAndIdentifiers>() {
            @Override
            protected SubscriptionPricesAndIdentifiers doInBackground(Void... params) {
                try {
                    ApiServices services = ApiClient.getApiServices();
                    HashMap<String, String> query = new HashMap<>();
                    query.put("cur", currencyCode);
                    // A null body, like an exception, leads to the fallback prices in
                    // onPostExecute.
                    return (SubscriptionPricesAndIdentifiers) services.getGoldPriceForSubscription(query).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    setDefaultPrices();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SubscriptionPricesAndIdentifiers identifiers) {
                super.onPostExecute(identifiers);
                // With the family plan enabled the main card shows the family price; the one-year
                // price still becomes the struck-through original price.
                if (identifiers != null) {
                    if (AppUtils.isFamilyPlanEnabled(GoldPaymentActivity.this)) {
                        primaryPrice = identifiers.getFamilyPrice();
                    } else {
                        primaryPrice = identifiers.getOneYearPrice();
                    }
                    monthlyPrice = identifiers.getOneMonthPrice();
                    personalPrice = identifiers.getPersonalPrice();
                    yearlyPriceFull = identifiers.getOneYearPrice();
                    parsePrices();
                    applySkuPrices();
                } else {
                    setDefaultPrices();
                    parsePrices();
                    applySkuPrices();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Asks the store for one SKU's details; the reply arrives in onSkuDetailsLoaded, which, unless
     * awaitingSkuDetails is set, places it in skuDetailsById for launchPurchase.
     */
    private void querySkuDetails(String sku) {
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        new SkuDetailsFetcher().fetch(billingManager.getBillingClient(), skus, this);
    }

    /**
     * Reverse of showLoading: fades the overlay out over the long animation time, hides it at the
     * end and dismisses the tracked progress dialog.
     */
    private void closeFragmentProgress() {
        if (!isFinishing()) {
            goldFrameLayout.animate().alpha(1.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            animateLayout.animate().alpha(0.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    animateLayout.setVisibility(View.GONE);
                }
            });
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    // dismissAllowingStateLoss lets this run from billing callbacks that arrive
                    // after the activity state has been saved, where a plain dismiss would throw.
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Reloads the user and runs a purchase sync for it with the saved user token and the store
     * database built by initStoreDatabase; user details must exist in the database because their
     * ids are read here.
     */
    private void syncPurchases() {
        userDetails = googleDatabase.getUserDetails();
        PurchaseSyncTask syncTask = new PurchaseSyncTask();
        syncTask.setup(this, storeHelper, googleDatabase, userDetails.getUserID(), userDetails.getUuID(),
                UserPrefs.getInstance(this).getUserTokenFrom(this), null);
        syncTask.start();
    }

    /**
     * Binds the plan views, opens the app database and loads the user, picks the display currency,
     * wires the click handlers and adapts the cards to the pricing mode, then starts the price
     * request. It relies on the offer views and overlay having been bound in onCreate first.
     */
    private void initViews() {
        (goldLayout = (LinearLayout) findViewById(R.id.parent_gold_layout)).setVisibility(View.GONE);
        unlimitedAccessText = (TextView) findViewById(R.id.txt_unlimited_access);
        trialInfoText = (TextView) findViewById(R.id.txt_after_free_trail);
        familyPriceText = (TextView) findViewById(R.id.txt_family_access_price);
        (familySaveText = (TextView) findViewById(R.id.txt_family_access_save_price)).setText("Save 39%");
        personalPriceText = (TextView) findViewById(R.id.txt_personal_access_price);
        (personalSaveText = (TextView) findViewById(R.id.txt_personal_access_save_price)).setText("Save 64%");
        termsText = (TextView) findViewById(R.id.txt_terms_and_conditions);
        trialButton = (Button) findViewById(R.id.btn_try_free_for_30_days);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe_now);
        familyCard = (CardView) findViewById(R.id.card_view_family_access);
        personalCard = (CardView) findViewById(R.id.card_view_personal_access);
        personalAccessLayout = (RelativeLayout) findViewById(R.id.personal_access_relative_layout);
        familyAccessLayout = (RelativeLayout) findViewById(R.id.family_access_relative_layout);
        closeButton = (ImageView) findViewById(R.id.close_dialog);
        familySelectedIcon = (ImageView) findViewById(R.id.img_family_access_selected_img);
        personalSelectedIcon = (ImageView) findViewById(R.id.img_personal_access_selected_img);
        familySelectedIcon.setVisibility(View.VISIBLE);
        personalSelectedIcon.setVisibility(View.VISIBLE);
        familyOriginalPriceText = (TextView) findViewById(R.id.txt_family_access_original_price);
        personalOriginalPriceText = (TextView) findViewById(R.id.txt_personal_access_original_price);
        // The database is opened only when the helper's connection is not already open.
        if (!(googleDatabase = new MagazineDatabase(this)).getDatabase().isOpen()) {
            googleDatabase.openDatabase();
        }
        initStoreDatabase();
        UserDetails details = userDetails = googleDatabase.getUserDetails();
        // The first forex row for the user's country sets the currency code and rate used for the
        // price request; with no rows it falls back to USD at rate 1.
        if ((forexRates = googleDatabase.getForexRates(details.getCountry_Code())).size() == 0) {
            currencyCode = "USD";
            currencyRate = "1";
        } else {
            currencyCode = forexRates.get(0).getCurrencyCode();
            currencyRate = forexRates.get(0).getDcr();
        }
        trialButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        familySelectedIcon.setImageResource(R.drawable.select_green);
        // Tapping a card only records the choice and swaps the icons; the purchase itself starts
        // from the subscribe button.
        personalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                familySelected = false;
                planChosen = true;
                personalSelectedIcon.setImageResource(R.drawable.select_green);
                familySelectedIcon.setImageResource(R.drawable.select_grey);
            }
        });
        familyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                familySelected = true;
                planChosen = true;
                personalSelectedIcon.setImageResource(R.drawable.select_grey);
                familySelectedIcon.setImageResource(R.drawable.select_green);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without the family plan there is one yearly card, so the personal card, save label and
        // original price are hidden; with it the limited-offer banner is shown.
        if (!AppUtils.isFamilyPlanEnabled(this)) {
            personalCard.setVisibility(View.GONE);
            familySaveText.setVisibility(View.GONE);
            familyOriginalPriceText.setVisibility(View.GONE);
        } else {
            personalCard.setVisibility(View.VISIBLE);
            showLimitedOffer();
        }
        showUnlimitedAccessText();
        fetchPrices();
    }

    /**
     * A user counts as signed in when the id is non-null, non-empty and not "0"; an id of "0" is
     * treated as a guest and sent through the guest flow.
     */
    private boolean isLoggedIn() {
        UserDetails details = userDetails;
        return details != null && details.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Family and personal purchases use the skuId chosen in subscribeYearly and duration "6".
     */
    private void purchaseFamily(int paymentType) {
        purchaseType = "Gold";
        selectedIdentifier = familyIdentifier;
        duration = "6";
        startPurchase(skuId, paymentType);
    }

    /**
     * Sends a banner-click event before starting the one-year purchase with the skuId chosen in
     * subscribeYearly.
     */
    private void purchaseYearly(int paymentType) {
        duration = "6";
        purchaseType = "Gold";
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "Banner");
        map.put("Event", "Subscribe now");
        map.put("Button", "1 year with family");
        AppUtils.trackBannerClicked(this, map);
        startPurchase(skuId, paymentType);
    }

    /**
     * Monthly purchases use duration "2", which labels their analytics with the one-month event.
     */
    private void purchaseMonthly(int paymentType) {
        purchaseType = "Gold";
        duration = "2";
        startPurchase(skuId, paymentType);
    }

    private void purchasePersonal(int paymentType) {
        purchaseType = "Gold";
        selectedIdentifier = personalIdentifier;
        duration = "6";
        startPurchase(skuId, paymentType);
    }

    /**
     * Keeps the dialog in progressDialog so closeFragmentProgress can dismiss it; each call
     * replaces the previous reference.
     */
    private void showProgress(String message) {
        (progressDialog = PaymentProgressDialog.newInstance(message, true)).show(getSupportFragmentManager(), "progress");
    }

    /**
     * Shows the offer banner and picks its text from the time left until the configured end: under
     * two whole days a live countdown, two or three days a day count, otherwise, or once the end
     * has passed, the plain text.
     */
    private void showLimitedOffer() {
        limitedOfferLayout.setVisibility(View.VISIBLE);
        limitedOfferText.setText("Hurry, Limited period offer.");
        long offerEndTime = AppUtils.getOfferEndTime(this);
        long currentTimeMillis = System.currentTimeMillis();
        if (offerEndTime > currentTimeMillis) {
            long remaining = offerEndTime - currentTimeMillis;
            long remainingDays = TimeUnit.MILLISECONDS.toDays(remaining);
            // toDays truncates, so 47 hours left counts as 1 day and gets the countdown, whose
            // hour field can then show up to 47.
            if (remainingDays < 2L) {
                new CountDownTimer(remaining, 1000L) {
                    @Override
                    public void onFinish() {
                        limitedOfferText.setText("Hurry, Limited period offer.");
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Object[] parts = new Object[3];
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        // Example: 3,723,000 ms left gives 1 hour, 62 - 60 = 2 minutes and 3723 -
                        // 3720 = 3 seconds, shown as "01h 02m 03s".
                        parts[0] = unit.toHours(millisUntilFinished);
                        parts[1] = unit.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(unit.toHours(millisUntilFinished));
                        parts[2] = unit.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millisUntilFinished));
                        String countdown = String.format("%02dh %02dm %02ds", parts);
                        String text = "Hurry, Offer ends in " + countdown;
                        SpannableString spannable = new SpannableString(text);
                        // The colour span starts at text length minus countdown length, so only
                        // the time at the end of the line is coloured.
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.articleColor)),
                                text.length() - countdown.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        limitedOfferText.setText(spannable);
                    }
                }.start();
            } else if (remainingDays < 4L) {
                limitedOfferText.setText("Hurry, Limited period offer ends in " + remainingDays + " days");
            }
        }
    }

    /**
     * Run by priceRefreshTask on the main thread: fills the trial line, card prices,
     * struck-through original price and terms text, then reveals the plan layout and hides the
     * overlay. userDetails must be set, since its uuid feeds the trial check.
     */
    private void showPrices() {
        // Trial wording is used only with no monthly promo, no alternate pricing and no trial
        // recorded for this user; otherwise the button becomes a buy button and the line shows the
        // monthly price.
        if (!AppUtils.isMonthlyPromoEnabled(this) && !AppUtils.isAlternatePricing(this)
                && !googleDatabase.hasTrialBeenUsed(userDetails.getUuID(), "1")) {
            getResources().getString(R.string.after_free_trial);
            trialInfoText.setText(Html.fromHtml(String.format(getResources().getString(R.string.after_free_trial),
                    monthlyPrice)));
        } else {
            trialButton.setText(getResources().getString(R.string.buy_now));
            String text = "  Family Access, Share with 4 family members at <font color='#f7d406'>" + monthlyPrice + "</font> / month";
            trialInfoText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        }
        // The red and strikethrough spans both cover the whole of yearlyPriceFull.
        SpannableString originalPrice = new SpannableString(yearlyPriceFull);
        originalPrice.setSpan(new ForegroundColorSpan(Color.RED), 0, yearlyPriceFull.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPrice.setSpan(new StrikethroughSpan(), 0, yearlyPriceFull.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (AppUtils.isFamilyPlanEnabled(this)) {
            familyOriginalPriceText.setText(originalPrice);
            personalOriginalPriceText.setText(originalPrice);
        }
        familyPriceText.setText("" + primaryPrice);
        personalPriceText.setText("" + personalPrice);
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append("If you choose to purchase a subscription, payment will be charged to your google play store account, and your account will be charged within 24 hours prior to the end of the current period. Auto-renewal may be turned off at any time by going to your subscription in the google play store after purchase. For more information, please visit our ");
        // Each link is appended at the current end so its span covers just its label; the LinkSpan
        // label decides which page opens.
        appendLink(builder, builder.length(), "Privacy Policy");
        builder.append(" & ");
        appendLink(builder, builder.length(), "Terms of Use");
        // Without LinkMovementMethod the clickable spans are drawn but taps do not reach them.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(builder);
        goldLayout.setVisibility(View.VISIBLE);
        animateLayout.setVisibility(View.GONE);
    }

    /**
     * The magazine count comes from the first app config row, or "7,500" when there is none; users
     * whose store id is in the news store list also see newspapers mentioned.
     */
    private void showUnlimitedAccessText() {
        ArrayList<AppConfigModel> configs = googleDatabase.getAppConfigs();
        String mags;
        if (configs != null && configs.size() > 0) {
            mags = configs.get(0).getMags();
        } else {
            mags = "7,500";
        }
        List storeIds = AppUtils.getNewsStoreIds(this);
        UserDetails details = userDetails;
        String text = details != null && details.getStoreID() != null && storeIds != null && storeIds.contains(userDetails.getStoreID())
                ? "Unlimited access to " + mags + "+ magazines, newspapers and curated Premium Stories"
                : "Unlimited access to " + mags + "+ magazines and curated Premium Stories";
        unlimitedAccessText.setText(text);
    }

    /**
     * Passes the chosen SKU and the parsed currency to the cancellation dialog.
     */
    private void showPurchaseCancelDialog() {
        new PurchaseCancelDialog(skuId, "Gold", priceCurrency).show(getSupportFragmentManager(), "purchase_cancel");
    }

    /**
     * Starts the billing flow for an order the server has opened. It needs store details for the
     * request's SKU in skuDetailsById; without them, or on any exception, it clears orderPending,
     * closes the progress and deletes the order record. On success the pair is kept for
     * retryPayment and an "initiated" event is sent.
     */
    private void launchPurchase(InitPlaceOrderRequest request, InitPlaceOrderResponseNew orderResponse) {
        try {
            Map<String, SkuDetails> detailsMap = skuDetailsById;
            if (detailsMap != null && detailsMap.size() > 0) {
                // The details come from the querySkuDetails call startPurchase made alongside the
                // order request, so if that store reply has not arrived when the order reply does,
                // the order is dropped here.
                SkuDetails details = skuDetailsById.get(request.getSku());
                if (details != null) {
                    pendingOrderRequest = request;
                    pendingOrderResponse = orderResponse;
                    Log.e("initPlaceOrderResponse", orderResponse.toString());
                    // The payload joins device id, user id and user unique id with "|", e.g.
                    // "abc|42|u-1", and the server order id is passed to the flow with it.
                    String payload = request.getDeviceId() + "|" + request.getUserId() + "|" + request.getUserUniqueId();
                    // The progress closes before the billing screen is launched.
                    closeFragmentProgress();
                    billingManager.launchPurchaseFlow(this, details, payload, orderResponse.getOrderId());
                    // Stores the SKU details against the server order id in the local order store.
                    hawkStore.insertOrderSku(orderResponse.getOrderId(), details);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("Action", "initiated");
                    map.put("Payment mode", "Google");
                    map.put("Page", "Home Subscription Page");
                    StringBuilder builder;
                    // Duration "6" labels the event as one year; any other value labels it as one
                    // month.
                    if (duration.equals("6")) {
                        builder = new StringBuilder();
                        builder.append("Gold - ");
                        builder.append(getResources().getString(R.string.one_year_event));
                    } else {
                        builder = new StringBuilder();
                        builder.append("Gold - ");
                        builder.append(getResources().getString(R.string.one_month_event));
                    }
                    map.put("Purchase Type", builder.toString());
                    map.put("sku", skuId);
                    map.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                    if (isLoggedIn()) {
                        map.put("uid", userDetails.getUserID());
                    } else {
                        map.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(this, map);
                } else {
                    orderPending = false;
                    closeFragmentProgress();
                    hawkStore.deleteOrder(orderResponse.getOrderId());
                }
            } else {
                orderPending = false;
                closeFragmentProgress();
                hawkStore.deleteOrder(orderResponse.getOrderId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            orderPending = false;
            closeFragmentProgress();
            hawkStore.deleteOrder(orderResponse.getOrderId());
        }
    }

    /**
     * Signed-in users get an order request sent to the server and a parallel store-details query;
     * guests go to startGuestFlow; with no network nothing is sent. A signed-in repeat call while
     * orderPending is set sends nothing, but the analytics at the end still run because they only
     * test orderPending.
     */
    private void startPurchase(String sku, int paymentType) {
        paymentStatus = "-1";
        if (AppUtils.isNetworkAvailable(this)) {
            if (!isLoggedIn()) {
                // The guest flow carries skuId in its bundle, and onUserReady passes it back into
                // this method.
                startGuestFlow(skuId, paymentType);
            } else if (!orderPending) {
                UserPrefs.getInstance(this).putString("PAYMENT_MODE", "GoogleInApp");
                // An empty SKU shows an error and returns before orderPending is set, so no order
                // is opened.
                if (sku == null || sku.isEmpty()) {
                    showMessage(getResources().getString(R.string.some_thing_went_wrong));
                    return;
                }
                this.currentSku = sku;
                showLoading(getResources().getString(R.string.verfying_your_purchase));
                // Store details and the server order are requested concurrently; launchPurchase
                // looks up this SKU's details when the order reply arrives.
                querySkuDetails(this.currentSku);
                // Set before the request is sent so a second tap during the round trip cannot open
                // a second order.
                orderPending = true;
                UserPrefs.getInstance(this).putString("PAYMENT_MODE", "GoogleInApp");
                String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
                InitPlaceOrderRequest request = new InitPlaceOrderRequest();
                request.setDeviceId(deviceId);
                request.setSku(this.currentSku);
                request.setUserId(userDetails.getUserID());
                request.setUserUniqueId(userDetails.getUuID());
                request.setType("gold");
                request.setApp("newsdeck");
                request.setDuration(duration);
                request.setPackageName(getApplicationContext().getPackageName());
                // Timestamp in whole seconds, e.g. 12,345,678 ms becomes "12345".
                request.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000L));
                // A currency saved under sku_currency wins; otherwise the currency chosen from the
                // forex rates in initViews is sent.
                request.setCurrency(UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currencyCode));
                request.setAmount(String.valueOf(0));
                Device device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                device.setCountry(userDetails.getCountry_Code());
                device.setOs("Android");
                device.setOsVersion(Build.VERSION.RELEASE);
                device.setAppVersion(appVersionName);
                device.setAppVersionCode(String.valueOf(appVersionCode));
                request.setDevice(device);
                request.setToken(UserPrefs.getInstance(this).getUserTokenFrom(this));
                // The task replies through this activity's listener methods; a reply whose status
                // is "True" continues in launchPurchase.
                InitPlaceOrderTask orderInitTask = new InitPlaceOrderTask("OrderInitTask", UserPrefs.getInstance(GoldPaymentActivity.this).getStringWithDefault("login_partner_id", ""));
                orderInitTask.setListener(this);
                orderInitTask.execute(request);
            }
        }
        if (orderPending) {
            logScreen();
            logSubscribeEvent(purchaseType);
        }
    }

    /**
     * Shows the loading overlay and hands the SKU and payment type to the payment launcher in a
     * bundle; onUserReady receives that bundle back with a user and restarts startPurchase from
     * it.
     */
    private void startGuestFlow(String identifier, int paymentType) {
        showLoading("Loading...");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSub", false);
        bundle.putString("identifier", identifier);
        bundle.putInt("paymentType", paymentType);
        new PaymentLauncher(this, bundle);
    }

    /**
     * Called when a purchase acknowledgement finishes. Only a purchased state clears orderPending
     * and sets the stored order status to 6; while an acknowledgement-pending dialog is showing,
     * another is shown under the same tag with the acknowledged purchase.
     */
    @Override
    public void onPurchaseAcknowledged(Object result) {
        closeFragmentProgress();
        if (result instanceof Purchase) {
            Purchase purchase = (Purchase) result;
            if (purchase.getPurchaseState() == 1) {
                orderPending = false;
                hawkStore.updateOrderStatus(purchase.getOrderId(), 6);
                DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    new PurchaseDialogFragment(false, this, true, purchase)
                            .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    /**
     * Checked against isFinishing because it shows a dialog fragment.
     */
    @Override
    public void onSyncFailed() {
        if (!isFinishing()) {
            closeFragmentProgress();
            showMessage(getResources().getString(R.string.is_purchased_failed));
        }
    }

    /**
     * Builds a "cancelled" or "failure" analytics map, replaces any visible error dialog and shows
     * a new one with the purchases and the map. Cancellations, code 1, are not sent to analytics
     * here, though the map still goes to the dialog.
     */
    public void showPurchaseError(BillingResult billingResult, List<Purchase> purchases) {
        // The billing result is only handed to the dialog when it may be retried or the user cancelled
        int showResult = !includeBillingResult && billingResult.getResponseCode() != 1 ? 0 : 1;
        HashMap<String, Object> map = new HashMap<>();
        map.put("Action", billingResult.getResponseCode() == 1 ? "cancelled" : "failure");
        map.put("Page", "Home Subscription Page");
        map.put("Payment mode", "Google");
        StringBuilder builder;
        Resources resources;
        int eventResId;
        if (duration.equals("6")) {
            builder = new StringBuilder();
            builder.append("Gold - ");
            resources = getResources();
            eventResId = R.string.one_year_event;
        } else {
            builder = new StringBuilder();
            builder.append("Gold - ");
            resources = getResources();
            eventResId = R.string.one_month_event;
        }
        map.put("Purchase Type", builder.append(resources.getString(eventResId)).toString());
        String fallbackNote = "NA";
        // The amount is logged in whole units by long division, e.g. 59990000 micros logs 59, and
        // only when the first purchased SKU has known details.
        if (purchases != null && purchases.size() > 0) {
            Map<String, SkuDetails> detailsMap = skuDetailsById;
            if (detailsMap != null && detailsMap.size() != 0 && purchases.get(0).getSkus().size() > 0
                    && skuDetailsById.containsKey(purchases.get(0).getSkus().get(0))) {
                map.put("Amount", skuDetailsById.get(purchases.get(0).getSkus().get(0)).getPriceAmountMicros() / 1000000L);
            }
            map.put("Transaction ID", !purchases.get(0).getOrderId().isEmpty() ? purchases.get(0).getOrderId() : "NA");
        } else {
            map.put("Transaction ID", "NA");
        }
        map.put("sku", skuId);
        map.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
        if (isLoggedIn()) {
            map.put("uid", userDetails.getUserID());
        } else {
            map.put("uid", "Guest");
        }
        if (billingResult.getResponseCode() != 1) {
            // An empty debug message is logged as "NA".
            map.put("notes", !billingResult.getDebugMessage().isEmpty() ? billingResult.getDebugMessage() : fallbackNote);
            AppUtils.trackPayment(this, map);
        }
        // Any visible error dialog is dismissed first so only one is on screen.
        DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
        }
        PurchaseDialogFragment errorDialog;
        (errorDialog = new PurchaseDialogFragment(showResult == 0 ? null : billingResult, purchases, false, this, map))
                .show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Called from the purchase dialog; relaunches the billing flow for the last order without
     * asking the server for a new one, and does nothing if no order has been launched.
     */
    @Override
    public void retryPayment() {
        if (pendingOrderRequest != null && pendingOrderResponse != null) {
            showLoading(getResources().getString(R.string.please_wait_loading));
            launchPurchase(pendingOrderRequest, pendingOrderResponse);
        }
    }

    /**
     * Called with a purchase once the network is reported available: clears orderPending, syncs
     * the purchase with the server and sets its order status to 4.
     */
    @Override
    public void onInternetConnected(Purchase purchase) {
        orderPending = false;
        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
        new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(GoldPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
        hawkStore.updateOrderStatus(purchase.getOrderId(), 4);
    }

    /**
     * Server verification reply; the order record is deleted and the success dialog shown only
     * when status is true and the result is a Purchase, while a false status only closes the
     * progress and clears orderPending.
     */
    @Override
    public void onPurchaseVerified(Object result, JsonObject response) {
        closeFragmentProgress();
        orderPending = false;
        if (response.get("status").getAsBoolean() && result instanceof Purchase) {
            hawkStore.deleteOrder(((Purchase) result).getOrderId());
            new PurchaseDialogFragment("Newsdeck GOLD", "", true, this).show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    /**
     * The server did not open an order: the user is reloaded, orderPending cleared and the init
     * failure dialog shown.
     */
    @Override
    public void onPurchaseInitFailed() {
        closeFragmentProgress();
        userDetails = AppUtils.getUserDetails(this);
        orderPending = false;
        new PurchaseDialogFragment(false, this).show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * After a sync, a recorded guest purchase sends the user to sign in; otherwise the verifying
     * overlay is shown and the activity finishes. Both paths set result 66.
     */
    @Override
    public void onIssueSyncCompleted(boolean closed) {
        if (hasGuestPurchase()) {
            setResult(66);
            openLogin();
            finish();
        } else {
            showLoading(getResources().getString(R.string.verfying_your_purchase));
            setResult(66);
            finish();
        }
    }

    /**
     * Only a status of "True", in any letter case, continues; launchPurchase runs before the order
     * id is inserted into the local store.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew orderResponse) {
        if (orderResponse.getStatus().equalsIgnoreCase("True")) {
            launchPurchase(request, orderResponse);
            hawkStore.insertOrder(orderResponse.getOrderId());
        }
    }

    /**
     * Purchase-flow details take precedence; price-only replies go to skuDetailsMap when awaited
     * and otherwise replace skuDetailsById. A reply with both maps null changes nothing.
     */
    @Override
    public void onSkuDetailsLoaded(Map<String, SkuDetails> purchaseDetails, Map<String, SkuDetails> priceDetails) {
        if (purchaseDetails != null) {
            skuDetailsById = purchaseDetails;
        } else if (priceDetails != null) {
            if (awaitingSkuDetails) {
                skuDetailsMap = priceDetails;
                awaitingSkuDetails = false;
            } else {
                skuDetailsById = priceDetails;
            }
        }
    }

    /**
     * Needs a saved guest order id, a saved guest unique id and a non-empty uuid on the current
     * user; userDetails must be non-null.
     */
    public boolean hasGuestPurchase() {
        String orderId = UserPrefs.getInstance(this).getStringWithDefault("guest_purchase_order_id", "");
        String guestUniqueId = UserPrefs.getInstance(this).getStringWithDefault("guest_user_unique_id", "");
        return !orderId.isEmpty() && !userDetails.getUuID().isEmpty() && !guestUniqueId.isEmpty();
    }

    /**
     * Shows the Check Network dialog holding the purchase.
     */
    @Override
    public void onInternetNotConnected(Purchase purchase) {
        new PurchaseDialogFragment(purchase, false, true, this).show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * Handles a billing failure: marks the order status 3, shows the error dialog and reports the
     * failure code and message to the server. For an already-owned item the dialog waits for a
     * purchase query and appears only when that query finds nothing.
     */
    @Override
    public void onPurchaseFailed(final BillingResult billingResult, final List<Purchase> purchases) {
        closeFragmentProgress();
        userDetails = AppUtils.getUserDetails(this);
        hawkStore.updateOrderStatus(pendingOrderResponse.getOrderId(), 3);
        // 7: the item is already owned
        if (billingResult.getResponseCode() == 7) {
            billingManager.queryPurchases(new BillingAvailabilityCallback() {
                @Override
                public void onResult(BillingResult result, boolean found) {
                    if (!found) {
                        // The dialog gets the billing result here only when the purchase query
                        // itself returned code 0.
                        includeBillingResult = result.getResponseCode() == 0;
                        showPurchaseError(billingResult, purchases);
                    }
                }
            });
        } else {
            // The local order is deleted on a cancel, or on any failure once an earlier failure
            // has cleared includeBillingResult; the first non-cancel failure keeps it. Example: a
            // first code 6 keeps the order, a second code 6 deletes it.
            if (!includeBillingResult || billingResult.getResponseCode() == 1) {
                hawkStore.deleteOrder(pendingOrderResponse.getOrderId());
            }
            showPurchaseError(billingResult, purchases);
        }
        // Reset once this failure is handled, so a later failure takes the no-result path; the
        // already-owned callback runs afterwards and sets it again from its own query.
        includeBillingResult = false;
        orderPending = false;
        // Reports the failure to the server as a transaction error tagged with the server order
        // id, the billing code and debug message, and the device details.
        if (pendingOrderResponse != null) {
            UserDetails details = googleDatabase.getUserDetails();
            String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
            HandleTransaction transaction = new HandleTransaction();
            transaction.setMagOrderId(pendingOrderResponse.getOrderId());
            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            error.setMessage(billingResult.getDebugMessage());
            transaction.setError(error);
            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(details.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            transaction.setDevice(device);
            Log.e("handleTransaction", transaction.toString());
            String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
            new payment.PurchaseSyncTask(this, transaction, token, UserPrefs.getInstance(GoldPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
        }
    }

    /**
     * The guest flow finished with a user: the bundle is kept and startPurchase restarts with the
     * identifier and payment type it carried.
     */
    @Override
    public void onUserReady(UserDetails details, Bundle bundle) {
        if (!isFinishing()) {
            closeFragmentProgress();
            userDetails = details;
            this.pendingBundle = bundle;
            startPurchase(bundle.getString("identifier"), this.pendingBundle.getInt("paymentType"));
        }
    }

    /**
     * Opens the sign-in screen with request code 500; a 111 result reloads the user in
     * onActivityResult.
     */
    public void openLogin() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, LoginNewActivity.class);
            intent.putExtra("fromActivity", "Register");
            startActivityForResult(intent, 500);
        }
    }

    /**
     * Billing update for a purchase: records it locally with 1 when purchased and 2 otherwise,
     * then syncs a completed purchase or shows the processing dialog for any other state, and
     * sends a success or failure event. Any exception only clears orderPending.
     */
    @Override
    public void onPurchaseUpdated(Purchase purchase) {
        if (purchase != null) {
            try {
                hawkStore.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
                if (purchase.getPurchaseState() == 1) {
                    // runOnUiThread runs the overlay at once when already on the main thread and
                    // posts it otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(getResources().getString(R.string.verfying_your_purchase));
                        }
                    });
                    orderPending = false;
                    DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    // The server sync needs both a network and a reachable internet; otherwise the
                    // acknowledgement-pending dialog is shown with the purchase.
                    if (AppUtils.isNetworkAvailable(this) && AppUtils.isInternetReachable(this)) {
                        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                        new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(GoldPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
                        hawkStore.updateOrderStatus(purchase.getOrderId(), 4);
                    } else {
                        new PurchaseDialogFragment(false, this, true, purchase)
                                .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    // Any state other than purchased, such as pending: the processing dialog
                    // replaces any visible one and the purchase is still synced with the server.
                    orderPending = false;
                    closeFragmentProgress();
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    new PurchaseDialogFragment(null, purchases, false, this).show(getSupportFragmentManager(), "Purchase Processing");
                    String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    new payment.PurchaseSyncTask(this, purchase, token, UserPrefs.getInstance(GoldPaymentActivity.this).getStringWithDefault("login_partner_id", "")).execute();
                }
                HashMap<String, Object> map = new HashMap<>();
                // A purchase that is not yet purchased is logged as a failure with the note
                // "Payment Pending".
                if (purchase.getPurchaseState() == 1) {
                    map.put("Action", "success");
                } else {
                    map.put("Action", "failure");
                    map.put("notes", "Payment Pending");
                }
                map.put("Page", "Home Subscription Page");
                map.put("Payment mode", "Google");
                StringBuilder builder;
                if (duration.equals("6")) {
                    builder = new StringBuilder();
                    builder.append("Gold - ");
                    builder.append(getResources().getString(R.string.one_year_event));
                } else {
                    builder = new StringBuilder();
                    builder.append("Gold - ");
                    builder.append(getResources().getString(R.string.one_month_event));
                }
                map.put("Purchase Type", builder.toString());
                Map<String, SkuDetails> detailsMap = skuDetailsById;
                if (detailsMap != null && detailsMap.size() != 0 && purchase.getSkus().size() > 0
                        && skuDetailsById.containsKey(purchase.getSkus().get(0))) {
                    // Amount in whole units by long division, e.g. 4990000 micros logs 4.
                    map.put("Amount", skuDetailsById.get(purchase.getSkus().get(0)).getPriceAmountMicros() / 1000000L);
                }
                map.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : "NA");
                map.put("sku", skuId);
                map.put("currency", UserPrefs.getInstance(this).getStringWithDefault("sku_currency", "NA"));
                if (isLoggedIn()) {
                    map.put("uid", userDetails.getUserID());
                } else {
                    map.put("uid", "Guest");
                }
                AppUtils.trackPayment(this, map);
            } catch (Exception e) {
                orderPending = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Request 500 with result 111 reloads the user. Request 121 with 111 reloads the user and
     * finishes with result 66 if gold access is active, else restarts the purchase with the chosen
     * SKU and payment type 1. Request 120 syncs on 101, shows the cancel dialog on 102 and always
     * clears purchaseInProgress.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && resultCode == 111) {
            userDetails = googleDatabase.getUserDetails();
        } else if (requestCode == 121 && resultCode == 111) {
            UserDetails details = userDetails = googleDatabase.getUserDetails();
            if (googleDatabase.hasActiveGoldAccess(details.getUuID(), "1")) {
                setResult(66);
                finish();
            } else {
                if (skuId != null && !skuId.equals("")) {
                    startPurchase(skuId, 1);
                    logScreen();
                    logSubscribeEvent(purchaseType);
                }
            }
        } else if (requestCode == 120) {
            if (resultCode == 101) {
                showLoading("Verifying Your Purchase... Please Wait");
                reloadUserAndSync();
            } else if (resultCode == 102) {
                userDetails = AppUtils.getUserDetails(this);
                showPurchaseCancelDialog();
            }
            purchaseInProgress = false;
        }
    }

    /**
     * Back is blocked with a toast while purchaseInProgress is set.
     */
    @Override
    public void onBackPressed() {
        if (!purchaseInProgress) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.verfying_your_purchase), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes the subscribe and trial buttons; any other view reaching here does nothing beyond
     * updating the debounce time.
     */
    @Override
    public void onClick(View view) {
        // Example: taps at 5000 ms and 5600 ms; the second is ignored because 600 is under 1000,
        // and since lastClickTime stays 5000 a tap at 6100 is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id != R.id.btn_subscribe_now) {
            if (id == R.id.btn_try_free_for_30_days) {
                if (AppUtils.isNetworkAvailable(this)) {
                    if (fromMagClevertap) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", "Payment Page");
                        map.put("Action", "MGP - Try Free For 30 Days");
                        map.put("Page", "Mgz Gold Subscription Page");
                        AppUtils.trackPayment(this, map);
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", "Payment Page");
                        map.put("Action", "GP - Try Free For 30 Days");
                        map.put("Page", "Gold Subscription Page");
                        AppUtils.trackPayment(this, map);
                    }
                    // Picks the monthly SKU by the same priority applySkuPrices uses for the trial
                    // price: promo, then alternate pricing, then standard.
                    if (AppUtils.isMonthlyPromoEnabled(this)) {
                        skuId = PriceIdentifiers.monthlyPromoSku;
                    } else if (AppUtils.isAlternatePricing(this)) {
                        skuId = PriceIdentifiers.monthlyAltSku;
                    } else {
                        skuId = PriceIdentifiers.monthlySku;
                    }
                    startTrial(1);
                } else {
                    showMessage(getResources().getString(R.string.no_internet));
                }
            }
        } else {
            // Clearing useOfferSkus makes subscribeYearly choose the regular SKUs.
            useOfferSkus = false;
            if (AppUtils.isNetworkAvailable(this)) {
                subscribeYearly(1, true);
            } else {
                showMessage(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }

    /**
     * Sets up a fullscreen window without a title; the title request has to come before
     * setContentView, so it runs first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenType = getResources().getString(R.string.screen_type);
        setContentView(R.layout.activity_gold_payment);
        hawkStore = HawkUtil.getInstance(this);
        // The presence of sendMagclevertap selects the "MGP" event names and magazine page name
        // for payment-page analytics.
        if (getIntent().hasExtra("sendMagclevertap")) {
            fromMagClevertap = true;
        }
        // These views are bound before initViews because it can call showLimitedOffer and starts
        // the price steps that use them.
        goldFrameLayout = (RelativeLayout) findViewById(R.id.gold_frame_layout);
        animateLayout = (FrameLayout) findViewById(R.id.gold_animate_layout);
        limitedOfferLayout = (LinearLayout) findViewById(R.id.limited_offer_layout);
        limitedOfferText = (TextView) findViewById(R.id.limited_offer);
        animateLayout.setVisibility(View.VISIBLE);
        // Version name and code go into the device details of order and failure reports; if the
        // lookup fails they stay "" and 0.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViews();
        // Extras are read after initViews, and magazineName is used later when a purchase logs its
        // subscribe event.
        if (getIntent() != null && getIntent().hasExtra("magazineId")) {
            magazineId = getIntent().getStringExtra("magazineId");
        }
        if (getIntent() != null && getIntent().hasExtra("magazineName")) {
            magazineName = getIntent().getStringExtra("magazineName");
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "Gold Payment Page");
        AppUtils.trackPageView(this, map);
    }

    /**
     * Releases the billing helpers when the activity is destroyed, each only if it exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeBillingHelper();
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    /**
     * Flags the home screen for refresh even while finishing, then finishes with result 65 if
     * still active.
     */
    @Override
    public void onSyncCompleted() {
        UserPrefs.getInstance(this).putBoolean("home_fragment_refresh", true);
        if (!isFinishing()) {
            purchaseInProgress = false;
            setResult(65);
            finish();
        }
    }

    /**
     * Same handling as onIssueSyncCompleted: sign-in for a recorded guest purchase, otherwise the
     * verifying overlay, both finishing with result 66.
     */
    @Override
    public void onSubSyncCompleted(boolean dismissed) {
        if (hasGuestPurchase()) {
            setResult(66);
            openLogin();
            finish();
        } else {
            showLoading(getResources().getString(R.string.verfying_your_purchase));
            setResult(66);
            finish();
        }
    }

    /**
     * Clickable span for the terms links; the label given in showPrices decides which page opens.
     */
    private class LinkSpan extends ClickableSpan {
        String label;

        LinkSpan(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View view) {
            // Labels are compared ignoring case; any label other than the privacy one opens the
            // terms page in WebPageActivity.
            if (label.equalsIgnoreCase("Privacy Policy")) {
                Intent intent = new Intent(GoldPaymentActivity.this, WebPageActivity.class)
                        .putExtra("url", "http://www.newsdeck.example/privacy-policy");
                startActivity(intent);
            } else {
                Intent intent = new Intent(GoldPaymentActivity.this, WebPageActivity.class)
                        .putExtra("url", "http://www.newsdeck.example/terms-and-conditions");
                startActivity(intent);
            }
        }

        /**
         * Links are drawn underlined in the accent colour instead of the default link style.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setUnderlineText(true);
            paint.setColor(getResources().getColor(R.color.magazineAscentColor));
        }
    }
}
