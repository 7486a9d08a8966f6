/*
 * Shows a campaign pop-up that either sells the Gold subscription or opens a magazine category,
 * depending on the campagin extra. onCreate reads the launch extras and picks the layout. It then
 * calls initViews, which loads the user and exchange rate from the local database, sizes the
 * banner and panel from the screen width and, on the Google store path, prepares prices and the
 * in-app billing helper. setupListeners then wires the buttons. Most purchase paths end in
 * startGoldPurchase, which opens Google Play billing, a payment web view or a web checkout.
 * Results come back through onActivityResult, the billing listener and the payment callbacks,
 * which close the pop-up with result code 101 on success.
 */
package com.talvarex.evrorex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.GoldSubscription;
import com.talvarex.evrorex.utils.InstallmentDialog;
import com.talvarex.evrorex.utils.PaymentCallbacks;
import com.talvarex.evrorex.utils.Values;
import com.flurry.android.FlurryAgent;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.evrorex.client.MagazineApiClient;
import app.database.MagazineDatabase;

/**
 * Implements the subscription listener and payment callbacks so that purchase requests and results
 * reach this activity. Only onGoldPurchaseRequested, onSubscriptionResult and onDetailsChanged
 * act; the other callbacks have empty bodies.
 */
public class CampaginDialog extends AppCompatActivity implements GoldSubscription.OnSubscriptionListener, PaymentCallbacks {

    private ImageView bannerImage, titleImage, vodafoneBanner;
    private TextView descriptionText, acceptButton, cancelButton, oneYearButton, limitedOfferText, vodafoneDescText, remindText, cancelAnytimeText, afterTrialText;
    private LinearLayout goldParentLayout, cancelLayout, offerLayout;
    private MagazineDatabase dbHelper;
    private UserDetails userDetails;
    private Values values;
    private GoldSubscription goldSubscription;
    private DisplayMetrics displayMetrics;
    private ProgressDialog progressDialog;
    /**
     * onCreate overwrites campaignType with the campagin extra. The accept button runs the
     * purchase flow only for "Gold" and sends any other value to the category screen.
     */
    private String description, acceptText, cancelText, imageUrl, campaignType = "";
    private String categoryName = "", categoryId = "";
    private String freeTrialText = "";
    /**
     * Filled from the priceForOneYear extra and formatted into the get_1_year_access label when
     * the yearly offer is shown.
     */
    private String priceForOneYear = "";
    private String screenType;
    private String platform;
    private IabHelper iabHelper;
    /**
     * SKU of the Play purchase being launched. It is set just before launchPurchaseFlow so that
     * the single retry uses the same product.
     */
    private String pendingSku;
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;
    /**
     * Both come as strings from the first forex row, or "USD" and "1" when there is none, and
     * computePrices parses the rate as a float.
     */
    private String currencyCode, currencyRate;
    /**
     * Written only by computePrices, as the local monthly and yearly amounts.
     */
    private String monthlyPrice, yearlyPrice;
    private ProgressBar progressBar;

    /**
     * Codes for the activity started by startFortumoPayment: 310 is the request, 311 success and
     * 312 failure. 102 is the cancel result checked for the payment web view request 120.
     */
    private final int REQUEST_FORTUMO = 310, RESULT_FORTUMO_OK = 311, RESULT_FORTUMO_FAILED = 312,
            RESULT_PAYMENT_CANCELLED = 102;
    /**
     * Passed to launchPurchaseFlow, so the billing result comes back to onActivityResult under
     * this request code.
     */
    private final int REQUEST_IAB_PURCHASE = 10001;

    private final int NO_RESULT = -1;
    /**
     * Only the first row is read, for the currency code and rate.
     */
    private ArrayList<Forex> forexList = new ArrayList<>();

    /**
     * Key under which openPaymentWebView stores the chosen payment mode in UserPrefs.
     */
    public final String PAYMENT_MODE_KEY="PAYMENT_MODE";

    /**
     * Must run after setContentView and after onCreate has filled screenType, description,
     * priceForOneYear, freeTrialText, acceptText and cancelText, because it reads all of them.
     */
    private void initViews() {
        dbHelper = new MagazineDatabase(CampaginDialog.this);
        // The database is reopened if closed, because every query below depends on it.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        userDetails = dbHelper.getUserDetails();

        // Rates are looked up by the user's country code. With no row the currency falls back to
        // USD at rate 1, and computePrices then uses its fixed 9.99 monthly price.
        forexList = dbHelper.getForexRates(userDetails.getCountry_Code());
        if (forexList.size() == 0) {
            currencyCode = "USD";
            currencyRate = "1";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
            currencyRate = forexList.get(0).getDcr();
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        vodafoneBanner = findViewById(R.id.mImgBannerVoda);
        bannerImage = (ImageView) findViewById(R.id.mImgBanner);
        titleImage = (ImageView) findViewById(R.id.mTxtTitle);
        descriptionText = (TextView) findViewById(R.id.mTxtDescription);
        acceptButton = (TextView) findViewById(R.id.mBtnAccpet);
        cancelButton = (TextView) findViewById(R.id.mBtnCancel);
        cancelAnytimeText = findViewById(R.id.cancel_anytime);
        afterTrialText = findViewById(R.id.after_free_trial);
        remindText = findViewById(R.id.txtRemind);
        remindText.setVisibility(View.GONE);
        goldParentLayout = (LinearLayout) findViewById(R.id.mLinearGoldParent);
        cancelLayout = (LinearLayout) findViewById(R.id.mLinearCancel);
        offerLayout = findViewById(R.id.offer_layout);
        oneYearButton = findViewById(R.id.mbtn_oneyear);
        limitedOfferText = findViewById(R.id.limitedoffer);
        vodafoneDescText = findViewById(R.id.vodafone_offer_lite_desc);
        progressBar = findViewById(R.id.progress);

        // An empty free trial text hides both the after-trial line and the cancel-anytime line;
        // otherwise the text is shown as HTML.
        if (freeTrialText.equals("")) {
            afterTrialText.setVisibility(View.GONE);
            cancelAnytimeText.setVisibility(View.GONE);
        } else {
            afterTrialText.setText(Html.fromHtml(freeTrialText));
        }

        // The alternate banner extra swaps the main banner for the second banner, shows the title
        // image and spacer, and hides the trial lines. Because it runs after the trial block, it
        // overrides that block.
        if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
            bannerImage.setVisibility(View.GONE);
            vodafoneBanner.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.VISIBLE);

           findViewById(R.id.mImgVodaDummyView).setVisibility(View.VISIBLE);
            afterTrialText.setVisibility(View.GONE);
            cancelAnytimeText.setVisibility(View.GONE);

        }

        // With screen_type "1" the heights follow the screen width and the int casts truncate. For
        // a 1080 px width the plain banner is 1080/1.5 = 720 px tall. The alternate banner is
        // 1080/1.3 = 830 px tall, and the panel is 1080/1.2 = 900 px wide.
        if (screenType.equals("1")) {
            if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (displayMetrics.widthPixels / 1.3)));
                vodafoneBanner.setLayoutParams(imageLayoutParams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((int) (displayMetrics.widthPixels / 1.2)), ViewGroup.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (displayMetrics.widthPixels / 1.5)));
                bannerImage.setLayoutParams(imageLayoutParams);
            }
        } else if (screenType.equals("2")) {
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (displayMetrics.widthPixels / 2.5)));
                bannerImage.setLayoutParams(imageLayoutParams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((int) (displayMetrics.widthPixels / 1.7)), ViewGroup.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                bannerImage.setLayoutParams(imageLayoutParams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(params);
            }
        } else {
            if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (displayMetrics.widthPixels / 2.5)));
                    vodafoneBanner.setLayoutParams(imageLayoutParams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((int) (displayMetrics.widthPixels / 1.8)), ViewGroup.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                    vodafoneBanner.setLayoutParams(imageLayoutParams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);
                }
            } else {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (displayMetrics.widthPixels / 2.5)));
                    bannerImage.setLayoutParams(imageLayoutParams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((int) (displayMetrics.widthPixels / 1.8)), ViewGroup.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                    bannerImage.setLayoutParams(imageLayoutParams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);
                }
            }
        }

        // With the alternate banner extra the description is followed by a red struck-through
        // price, a space, a second red HTML price and the per_monthly text plus "!". The spans
        // from 0 to 8 cover all eight characters of the first price string.
        if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
            try {
                SpannableString planPrice = new SpannableString("\u20b9 249.00");
                planPrice.setSpan(new ForegroundColorSpan(Color.RED), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setSpan(new StrikethroughSpan(), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Spanned oldPrice = Html.fromHtml("<font color='red'> \u20b9 49.00</font>");

                CharSequence newDescription = TextUtils.concat(Html.fromHtml(description), planPrice, " ", oldPrice, getResources().getString(R.string.per_monthly) + "!");
                descriptionText.setText(newDescription);
            } catch (Exception e) {
                e.printStackTrace();
                String newDescription = description + "<font color='red'> \u20b9 49.00</font>" + getResources().getString(R.string.per_monthly) + "!";
                descriptionText.setText(Html.fromHtml(newDescription));
            }
        } else {
            descriptionText.setText(Html.fromHtml(description));
        }

        // The yearly offer needs all four of these conditions: no alternate banner extra,
        // installment plan off, yearly offer on, and no trial history of type "1" for this uuid.
        // Then the accept button reads try_free_30_days_now and the offer row shows; otherwise the
        // accept label comes from the accept extra.
        if (!getIntent().hasExtra("vodafone") && !getIntent().getBooleanExtra("vodafone", false)
                && !AppUtils.isInstallmentPlanEnabled(this) && AppUtils.isYearlyOfferEnabled(this)
                && !dbHelper.hasTrialHistory(userDetails.getUuID(), "1")) {
            acceptButton.setText(getResources().getString(R.string.try_free_30_days_now));
            offerLayout.setVisibility(View.VISIBLE);
            oneYearButton.setText(Html.fromHtml(String.format(getResources().getString(R.string.get_1_year_access), priceForOneYear)));
            limitedOfferText.setVisibility(View.VISIBLE);
        } else {
            offerLayout.setVisibility(View.GONE);
            acceptButton.setText(acceptText);
        }

        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Landing Page", "Gold Subscription Page");
                params.put("Engagement", "MG Pop Up - 1 Year Access");
                params.put("Page", "MG Pop Up");
                AppUtils.trackEngagement(CampaginDialog.this, params);

                // A user ID that is null, empty or "0" counts as signed out. A signed-in user buys
                // GOLD_YEARLY as plan 1, which startGoldPurchase sends to Play billing on the
                // Google path.
                if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    startGoldPurchase(" ", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_YEARLY, 1, "");
                } else {
                    // A signed-out user on the Google store with Play services gets a background
                    // guest sign-in and then the purchase. Otherwise the login screen opens with
                    // request 111, and onActivityResult reloads the user when it returns.
                    if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isPlayServicesAvailable(CampaginDialog.this)) {
                        CoroutineTask<Void, Void, Void> coroutineTask = new CoroutineTask<Void, Void, Void>("mbtnOneyear") {

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public Void doInBackground(Void... voids) {
                                // Replaces the userDetails field with the guest account, reusing
                                // the country code of the previous details.
                                userDetails = AppUtils.performGuestAuth(CampaginDialog.this, UserPrefs.getInstance(CampaginDialog.this).getStringPref("androidid"), userDetails.getCountry_Code());
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // On a usable guest ID the purchase continues with store "gold",
                                // and startGoldPurchase hides the spinner when it launches
                                // billing. Otherwise only the spinner is hidden and the pop-up
                                // stays open.
                                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("")) {
                                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_YEARLY, 1, "");
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        };
                        coroutineTask.execute();
                    } else {
                        startActivityForResult(new Intent(CampaginDialog.this, LoginNewActivity.class).putExtra("fromActivity", "Register"), 111);
                    }
                }
            }
        });

        cancelButton.setText(cancelText);
        // GoldSubscription receives the progress dialog, so onCreate must create that dialog
        // before it calls initViews.
        goldSubscription = new GoldSubscription(CampaginDialog.this, progressDialog, dbHelper, new MagazineApiClient(CampaginDialog.this));
        goldSubscription.setUserDetails(userDetails);
        goldParentLayout.setVisibility(View.VISIBLE);

        // Prices and billing are prepared only on the Google path. values must be set before
        // setupIabHelper reads the licensing key. A setup exception is only printed, and
        // startGoldPurchase answers a null helper with an error toast.
        if(AnalyticsConfig.getStoreName().equals("Google")  && AppUtils.isPlayServicesAvailable(this)) {
            computePrices();
            values = Values.getInstance();
            try {
                setupIabHelper();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after initViews, since the listeners use its views, dbHelper and userDetails.
     */
    private void setupListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The engagement event is sent only while the button text equals the try_free_30
                // string; the purchase logic below runs whatever the label.
                if (acceptButton.getText().toString().equals(getResources().getString(R.string.try_free_30))) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Landing Page", "Gold Subscription Page");
                    params.put("Engagement", "MG Pop Up - Try Free");
                    params.put("Page", "MG Pop Up");
                    AppUtils.trackEngagement(CampaginDialog.this, params);
                }
                // The alternate banner extra skips the Gold logic and starts the carrier payment:
                // isGold is "3" when the lite offer is enabled and "2" when it is not.
                if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                    if (AppUtils.isLiteOfferEnabled(CampaginDialog.this)) {
                        startFortumoPayment("3");
                    } else {
                        startFortumoPayment("2");
                    }
                } else {
                    if (campaignType.equals("Gold")) {

                        // A non-empty user ID goes straight to tracking and then to purchase.
                        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                            // Tracking is wrapped in try so that an analytics failure cannot stop
                            // the purchase below.
                            try {
                                FlurryAgent.onStartSession(CampaginDialog.this);
                                new FlurryTracker(CampaginDialog.this).logEvent("Subscribe");
                                FlurryAgent.onEndSession(CampaginDialog.this);
                                HashMap<String, String> maps = new HashMap<>();
                                maps.put("OS", "Android");
                                maps.put("Page", "Auto");
                                maps.put("Event", "Subscribe now");
                                maps.put("Button", "1 month");
                                AppUtils.trackPayment(CampaginDialog.this, maps);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // With the installment plan on, country code "IN" opens
                            // InstallmentDialog for gold1month and other countries buy
                            // GOLD_MONTHLY_OFFER. With it off the product is GOLD_MONTHLY. Both
                            // are plan 1 purchases.
                            if (AppUtils.isInstallmentPlanEnabled(CampaginDialog.this)) {
                                if (userDetails.getCountry_Code().equals("IN")) {
                                    InstallmentDialog dialog = new InstallmentDialog(CampaginDialog.this, "", "", "gold1month");
                                    dialog.show();
                                } else {
                                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY_OFFER, 1, "");
                                }
                            } else {
                                startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY, 1, "");
                            }
                        } else {
                            if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isPlayServicesAvailable(CampaginDialog.this)) {
                                // Same guest sign-in as the one-year button. It returns the
                                // details, so the onPostExecute parameter is the object just
                                // stored in the field.
                                CoroutineTask<Void, Void, UserDetails> coroutineTask = new CoroutineTask<Void, Void, UserDetails>("mFromWhereGold") {

                                    @Override
                                    public void onPreExecute() {
                                        super.onPreExecute();
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public UserDetails doInBackground(Void... voids) {
                                        userDetails = AppUtils.performGuestAuth(CampaginDialog.this, UserPrefs.getInstance(CampaginDialog.this).getStringPref("androidid"), userDetails.getCountry_Code());
                                        return userDetails;
                                    }

                                    @Override
                                    public void onPostExecute(UserDetails userDetails) {
                                        super.onPostExecute(userDetails);
                                        // The result is dropped if the activity is already
                                        // finishing, for example when the user left while sign-in
                                        // ran.
                                        if (!isFinishing()) {
                                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("")) {
                                                try {
                                                    FlurryAgent.onStartSession(CampaginDialog.this);
                                                    new FlurryTracker(CampaginDialog.this).logEvent("Subscribe");
                                                    FlurryAgent.onEndSession(CampaginDialog.this);
                                                    HashMap<String, String> maps = new HashMap<>();
                                                    maps.put("OS", "Android");
                                                    maps.put("Page", "Auto");
                                                    maps.put("Event", "Subscribe now");
                                                    maps.put("Button", "1 month");
                                                    AppUtils.trackPayment(CampaginDialog.this, maps);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ErrorReporter.logException(e);
                                                }
                                                if (AppUtils.isInstallmentPlanEnabled(CampaginDialog.this)) {
                                                    if (userDetails.getCountry_Code().equals("IN")) {
                                                        InstallmentDialog dialog = new InstallmentDialog(CampaginDialog.this, "", "", "gold1month");
                                                        dialog.show();
                                                    } else {
                                                        startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY_OFFER, 1, "");
                                                    }
                                                } else {
                                                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY, 1, "");
                                                }
                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                };
                                coroutineTask.execute();
                            } else {
                                startActivityForResult(new Intent(CampaginDialog.this, LoginNewActivity.class).putExtra("fromActivity", "Register"), 111);
                            }
                        }
                    } else {
                        // A non-Gold campaign closes the pop-up and opens the category screen. The
                        // category name and id come from the extras, or stay "" when absent;
                        // position is 0 and flag is 4.
                        finish();
                        Intent intent = new Intent(CampaginDialog.this, MagazineCategoryDetailActivity.class);
                        intent.putExtra("categoryname", categoryName);
                        intent.putExtra("categoryid", categoryId);
                        intent.putExtra("position", 0);
                        intent.putExtra("flag", 4);
                        startActivity(intent);
                    }
                }
            }
        });
        // "Not Now" logs the Flurry event, the engagement and the payment event, then closes. The
        // try lets finish run even if tracking throws.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FlurryAgent.onStartSession(CampaginDialog.this);
                    new FlurryTracker(CampaginDialog.this).logEvent("Not Now");
                    FlurryAgent.onEndSession(CampaginDialog.this);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Landing Page", "Home Page");
                    params.put("Engagement", "MG Pop Up - Not Now");
                    params.put("Page", "MG Pop Up");
                    AppUtils.trackEngagement(CampaginDialog.this, params);
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("OS", "Android");
                    maps.put("Page", "Auto");
                    maps.put("Event", "Not Now");
                    maps.put("Button", "1 month");
                    AppUtils.trackPayment(CampaginDialog.this, maps);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                }
                finish();
            }
        });

        // The remind link shows only when the database holds magazines for the user's age rating.
        ageRatingList = dbHelper.getMagazinesByAgeRating(userDetails.getAgeRating()).items;
        if (ageRatingList != null && ageRatingList.size() > 0) {
            remindText.setVisibility(View.VISIBLE);
        } else {
            remindText.setVisibility(View.GONE);
        }
        remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Landing Page", "Home Page");
                params.put("Engagement", "MG Pop Up - Remind me after 1 month");
                params.put("Page", "MG Pop Up");
                AppUtils.trackEngagement(CampaginDialog.this, params);

                // Turns the campaign off and stores the current time in milliseconds as the remind
                // time before closing.
                UserPrefs.getInstance(CampaginDialog.this).setCampaignEnabled(false);
                UserPrefs.getInstance(CampaginDialog.this).setCampaignRemindTime(System.currentTimeMillis());
                finish();
            }
        });
    }

    /**
     * Filled in setupListeners from the age-rating query; only its size is checked.
     */
    private List<?> ageRatingList = new ArrayList<>();

    /**
     * Shown by startFortumoPayment when Wi-Fi is connected. OK opens the system Settings screen
     * and Cancel only dismisses. If the dialog cannot be built or shown, the enable_mobile toast
     * appears instead.
     */
    private void showVodafoneDataDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            dialog.setTitle("Enable Vodafone mobile data");
            dialog.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.enable_mobile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True from startFlurryEvent until the first endFlurryEvent, so that each started timed event
     * ends at most once.
     */
    private boolean trackingActive = false;

    /**
     * Nulling the field after dispose lets later null checks see that no helper exists.
     */
    private void disposeIabHelper() {
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }

    /**
     * Ends the "CampaignDialog" timed event with a reason and a product ID. It does nothing when
     * no event is running, so repeated cancel or failure reports do not end it twice.
     */
    private void endFlurryEvent(String event_name, String productId) {
        if (trackingActive) {
            trackingActive = false;
            new FlurryTracker(this).endTimedEvent("CampaignDialog", event_name, productId);
        }
    }

    private void startFlurryEvent() {
        trackingActive = true;
        new FlurryTracker(this).startTimedEvent("CampaignDialog");
    }

    /**
     * Converts base prices into the local currency with rate × base, rounded to two decimals. For
     * INR at rate "1.5": 1.5 × 399 = 598.5, × 100 = 59850 after rounding, / 100 gives "598.5". The
     * String.format value is replaced, so the string can show fewer than two decimals. The yearly
     * INR base is 999 with the yearly offer and 3999.00 without it.
     */
    private void computePrices() {
        if (currencyCode.equals("INR")) {
            String rupeeBasePriceString = String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("399.00"));
            String basePriceYear = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "999" : "3999.00";
            rupeeBasePriceString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat("399.00") * 100.0) / 100.0;
            String rupeeBasePrice = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat(basePriceYear) * 100.0) / 100.0;
            monthlyPrice = rupeeBasePriceString;
            yearlyPrice = rupeeBasePrice;
        } else if (currencyCode.equals("ZAR")) {
            String landBasePriceString = String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("79.99"));
            String landBasePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "449" : "699";
            landBasePriceString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat("79.99") * 100.0) / 100.0;
            landBasePriceYearString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat(landBasePriceYearString) * 100.0) / 100.0;
            monthlyPrice = landBasePriceString;
            yearlyPrice = landBasePriceYearString;
        } else if (currencyCode.equals("AUD")) {
            String basePriceString = String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));
            String basePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "49.99" : "99.99";
            basePriceString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat("9.99") * 100.0) / 100.0;
            basePriceYearString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat(basePriceYearString) * 100.0) / 100.0;
            monthlyPrice = basePriceString;
            yearlyPrice = basePriceYearString;
        } else if (currencyCode.equals("SGD")) {
            String basePriceString = String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));
            String basePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "49.99" : "99.99";
            basePriceString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat("9.99") * 100.0) / 100.0;
            basePriceYearString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat(basePriceYearString) * 100.0) / 100.0;
            monthlyPrice = basePriceString;
            yearlyPrice = basePriceYearString;
        } else if (currencyCode.equals("GBP")) {
            String basePriceString = String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));
            String basePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "49.99" : "99.99";
            basePriceString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat("9.99") * 100.0) / 100.0;
            basePriceYearString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat(basePriceYearString) * 100.0) / 100.0;
            monthlyPrice = basePriceString;
            yearlyPrice = basePriceYearString;
        } else if (currencyCode.equals("USD")) {
            String basePriceString, basePriceYearString;
            basePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "49.99" : "99.99";
            basePriceString = "9.99";
            monthlyPrice = basePriceString;
            yearlyPrice = basePriceYearString;
        } else if (currencyCode.equals("EUR")) {
            String basePriceString = String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));
            String basePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "49.99" : "99.99";
            basePriceString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat("9.99") * 100.0) / 100.0;
            basePriceYearString = "" + Math.round(Float.parseFloat(currencyRate) * Float.parseFloat(basePriceYearString) * 100.0) / 100.0;
            monthlyPrice = basePriceString;
            yearlyPrice = basePriceYearString;
        } else {
            String basePriceString, basePriceYearString;
            basePriceYearString = AppUtils.isYearlyOfferEnabled(CampaginDialog.this) ? "49.99" : "99.99";
            basePriceString = "9.99";
            monthlyPrice = basePriceString;
            yearlyPrice = basePriceYearString;
        }
    }

    /**
     * Stores the payment mode in UserPrefs, then opens the payment web view for a Gold
     * subscription with request 120. paymentType carries the plan number from startGoldPurchase
     * and mid the magazine id; onActivityResult handles result 101 for this request.
     */
    private void openPaymentWebView(String userId, String identifier, String email, String paymentType, String mid) {
        UserPrefs.getInstance(this).putString(PAYMENT_MODE_KEY, "Brain Tree");

        Intent i = new Intent(this, PaymentWebViewActivity.class);
        i.putExtra("userId", userId);
        i.putExtra("magId", mid);
        i.putExtra("issueId", "0");
        i.putExtra("subscDuration", "");
        i.putExtra("editionPrice", "");
        i.putExtra("subscription", "2");
        i.putExtra("itemId", "3");
        i.putExtra("isNewstand", "0");
        i.putExtra("priceIdentifier", identifier);
        i.putExtra("cc_code", userDetails.getCountry_Code());
        i.putExtra("email", email);
        i.putExtra("flurry", "MD_SubsPop_Gold");
        i.putExtra("paymentType", paymentType);
        startActivityForResult(i, 120);
    }

    /**
     * Needs values to be non-null, because the licensing key comes from it.
     */
    private void setupIabHelper() {
        String licenseKey = values.licensingKey();
        iabHelper = new IabHelper(this, licenseKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

            }
        });

        // A failed purchase ends the timed event with the billing message. A successful one is
        // consumed asynchronously with no callback, so this listener does not itself close the
        // pop-up.
        purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure()) {
                    endFlurryEvent(result.getMessage(), "");
                } else {
                    iabHelper.consumeAsync(purchase, null);
                }

            }
        };
    }

    /**
     * Uses only plan and magId from the request; the product is always GOLD_MONTHLY_OFFER with the
     * stored user's ID and email. Plan 1 goes to Play billing and any other plan to the payment
     * web view.
     */
    @Override
    public void onGoldPurchaseRequested(final int plan, String identifier, final String email, String magId) {
        startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY_OFFER, plan, magId);
    }

    /**
     * This and the following purchase callbacks take no action in this activity.
     */
    @Override
    public void onIssuePurchaseRequested(int plan, String identifier, String email, String magId) {

    }

    @Override
    public void onPlanPurchaseRequested(int plan, String identifier, String email, String magId, String price, boolean isSubscription) {

    }

    @Override
    public void onMagazinePurchaseRequested(int plan, String identifier, String email, String magId) {

    }

    @Override
    public void onSubscriptionPurchaseRequested(int plan, String identifier, String email, String magId) {

    }

    @Override
    public void onLitePurchaseRequested(int plan, String identifier, String email, String magId) {

    }

    /**
     * Checks run in order: the user ID must not be null, empty or "0"; on the Google path the
     * billing helper must exist; for plan 1 the SKU must be non-empty. Each failed check shows a
     * toast and returns before the purchase source is recorded.
     */
    private void startGoldPurchase(String store, String userId, String email, String identifier, int plan, String mIdForPreview) {

        if (userId == null || userId.isEmpty() || userId.equals("0")) {
            Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        if(AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isPlayServicesAvailable(this)) {

            if (iabHelper == null) {
                Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }


            // Only plan 1 goes through Play billing as a "subs" purchase, tagged with the user ID.
            if (plan == 1) {
                if (identifier == null || identifier.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                pendingSku = identifier;
                String accountId = userDetails.getUserID();

                try {
                    // Hides the spinner that the guest sign-in tasks showed, before the billing
                    // screen appears.
                    progressBar.setVisibility(View.GONE);
                    iabHelper.launchPurchaseFlow(this, pendingSku, REQUEST_IAB_PURCHASE, "subs", purchaseListener, accountId);
                } catch (Exception e) {
                    e.printStackTrace();

                    // flagEndAsync clears the helper's in-progress flag so that one retry can
                    // start. A second failure shows a toast and returns without recording the
                    // purchase source or starting the timed event.
                    iabHelper.flagEndAsync();
                    try {
                        iabHelper.launchPurchaseFlow(this, pendingSku, REQUEST_IAB_PURCHASE, "subs", purchaseListener, accountId);
                    } catch (Exception e1) {
                        Toast.makeText(this, "Please Retry In A Few Seconds..", Toast.LENGTH_SHORT).show();
                        iabHelper.flagEndAsync();
                        e1.printStackTrace();
                        return;
                    }
                }
            } else {
                // Other plans open the payment web view, passing the plan number as the payment
                // type.
                openPaymentWebView(userId, "", email, String.valueOf(plan), mIdForPreview);
            }
        } else {
            // Outside the Google path the web checkout opens with request 120, and the store
            // argument goes out as the price identifier.
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("userId", userId);
            i.putExtra("magId", "");
            i.putExtra("issueId", "");
            i.putExtra("subscDuration", "");
            i.putExtra("editionPrice", "");
            i.putExtra("subscription", "2");
            i.putExtra("itemId", "3");
            i.putExtra("isNewstand", "0");
            i.putExtra("priceIdentifier", store);
            i.putExtra("cc_code", userDetails.getCountry_Code());
            i.putExtra("email", email);
            i.putExtra("dration", "1");
            i.putExtra("flurry", "Gold_Ad_Popup");
            startActivityForResult(i, 120);

        }
        // Reached by every path that launched a purchase screen. The timed event started here is
        // ended by a billing failure or a user cancel.
        AppUtils.setPurchaseSource(this, "Gold_Ad_Popup");
        startFlurryEvent();
    }

    /**
     * The payment screen starts only when Wi-Fi is not connected. With Wi-Fi on, the user is asked
     * to switch to mobile data, and the REQUEST_FORTUMO branches of onActivityResult handle the
     * result.
     */
    private void startFortumoPayment(String isGold) {
        if (!AppUtils.isWifiConnected(CampaginDialog.this)) {
            Intent intent = new Intent(CampaginDialog.this, FortumoPaymentActivity.class);
            intent.putExtra("isGold", isGold);
            startActivityForResult(intent, REQUEST_FORTUMO);
        } else {
            showVodafoneDataDialog();
        }
    }

    /**
     * Shown when the carrier payment returns its failure code; if the dialog cannot be shown, the
     * payment_failed toast appears instead.
     */
    private void showPaymentFailedDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            dialog.setTitle(getResources().getString(R.string.sorry));
            dialog.setMessage(getResources().getString(R.string.payment_failed));
            dialog.setPositiveButton(getResources().getString(R.string.ok_small), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (requestCode == REQUEST_IAB_PURCHASE && resultCode == RESULT_CANCELED) {
                endFlurryEvent(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = AppUtils.getUserDetails(this);
            } else if (requestCode == 120 && resultCode == RESULT_PAYMENT_CANCELLED) {
                endFlurryEvent(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = AppUtils.getUserDetails(this);
            }
        } else {
            // On the Google path the billing helper sees every result first and is rebuilt if
            // null; only results it does not claim reach super.
            if(AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isPlayServicesAvailable(this)) {
                if (iabHelper == null) {
                    setupIabHelper();
                }
                if (!iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            }else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
            // The branches below read or need the returned intent, so they are skipped when it is
            // null.
            if (intent != null) {
                // A successful carrier payment closes the pop-up with 101.
                if (requestCode == REQUEST_FORTUMO && resultCode == RESULT_FORTUMO_OK) {
                    setResult(101, new Intent());
                    finish();
                } else if (requestCode == REQUEST_FORTUMO && resultCode == RESULT_FORTUMO_FAILED) {
                    showPaymentFailedDialog();
                } else if (requestCode == 111 && resultCode == 111) {
                    userDetails = dbHelper.getUserDetails();
                    if (dbHelper.isGoldSubscribed(userDetails.getUuID(), "1")) {
                        finish();
                    }
                } else if (requestCode == 120 && resultCode == 101) {
                    Intent intentResult = new Intent();
                    if (intent.hasExtra("priceIdentifier") &&
                            intent.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                        intentResult.putExtra("priceIdentifier", "" + intent.getStringExtra("priceIdentifier"));
                    }
                    setResult(101, intentResult);
                    finish();

                } else if (requestCode == REQUEST_IAB_PURCHASE && resultCode == RESULT_CANCELED) {
                    endFlurryEvent(getResources().getString(R.string.flurry_record_user_cancelled), "");
                    userDetails = AppUtils.getUserDetails(this);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity. The tracking after it repeats the Flurry and
        // payment events of "Not Now", without the engagement event.
        super.onBackPressed();
        try {
            FlurryAgent.onStartSession(CampaginDialog.this);
            new FlurryTracker(CampaginDialog.this).logEvent("Not Now");
            FlurryAgent.onEndSession(CampaginDialog.this);
            HashMap<String, String> maps = new HashMap<>();
            maps.put("OS", "Android");
            maps.put("Page", "Auto");
            maps.put("Event", "Not Now");
            maps.put("Button", "1 month");
            AppUtils.trackPayment(CampaginDialog.this, maps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-cancelable progress dialog, created before initViews because GoldSubscription
        // receives it there.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        screenType = getResources().getString(R.string.screen_type);
        campaignType = getIntent().getStringExtra("campagin");
        // A layout is set only for the "Gold" and "category" campaigns, and initViews finds its
        // views in that layout.
        if (campaignType != null && !campaignType.equalsIgnoreCase("")) {
            if (campaignType.equals("Gold") || campaignType.equals("category")) {
                setContentView(R.layout.campagin_gold);
            }
        }

        platform = AnalyticsConfig.getPlatform();


        // On screen type "1" the activity is locked to portrait, but only below Android O.
        if (getResources().getString(R.string.screen_type).equals("1")) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // These extras are read before initViews because it reads them.
        description = getIntent().getStringExtra("description");
        priceForOneYear = getIntent().getStringExtra("priceForOneYear");
        freeTrialText = getIntent().getStringExtra("freetrail");
        acceptText = getIntent().getStringExtra("accept");
        cancelText = getIntent().getStringExtra("cancel");
        imageUrl = getIntent().getStringExtra("imageURL");

        if (getIntent().hasExtra("categoryname"))
            categoryName = getIntent().getStringExtra("categoryname");
        if (getIntent().hasExtra("categoryid"))
            categoryId = getIntent().getStringExtra("categoryid");
        initViews();
        setupListeners();

        // The page view is logged after the views and listeners are ready.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("Page", "Mag Subscription popup - Gold");
        maps.put("OS", "Android");
        AppUtils.trackPageView(CampaginDialog.this, maps);
    }

    @Override
    protected void onDestroy() {
        // The helper is disposed only on the Google path, the only path where it is created.
        if(AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isPlayServicesAvailable(this)) {
            disposeIabHelper();
        }
        super.onDestroy();
    }

    // Payments callback
    @Override
    public void onSubscriptionResult(String value) {
        // Any subscription result closes the pop-up with 101, the code the other success paths
        // return; value is not read.
        setResult(101, new Intent());
        finish();
    }

    @Override
    public void onPaymentCancelled() {

    }

    /** The gold subscription form asks for the date of birth; the date goes to AppUtils.dateSetListener. */
    @Override
    public void onDetailsChanged() {
        // The picker opens on the year, month and day held in AppUtils.
        android.app.DatePickerDialog datePicker = new android.app.DatePickerDialog(this,
                AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.day);
        // The maximum date is now, so a future date cannot be picked.
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePicker.show();
    }
}
