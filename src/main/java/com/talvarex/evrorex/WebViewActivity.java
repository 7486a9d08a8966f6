/*
 * Runs a purchase checkout inside a WebView and reports the outcome to the calling activity
 * through result codes. onCreate reads purchase details from intent extras, builds a checkout
 * address for item type 1, 2 or 3, and either loads it or posts a body to it. As each page starts
 * loading, its address is checked for success, failure and cancel markers. Success may record a
 * tracked gold purchase and save the user, then returns 101 with details; failure returns -101 and
 * stays open; cancel returns 102 and closes. For a new user buying gold, failure, cancel, back or
 * the header tap call unlinkUser, which resets stored account preferences once the server
 * confirms.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.tier.UrlConfig;
import crypto.CryptoUtil;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Status;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.PurchaseLogger;
import com.talvarex.evrorex.utils.UserPrefs;
import com.facebook.FacebookSdk;

import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
    WebView webView;
    private ProgressBar progressBar;
    private FrameLayout menuLayout;
    /**
     * Intent extras; priceIdentifier "gold" turns on unlinking, user saving and the fixed gold
     * checkout.
     */
    String itemId, subscription, issueId, priceIdentifier, magId, paymentUrl;
    private LinearLayout searchLinear;
    private LinearLayout titleHeader;
    private ImageView backArrow;
    private TextView progressText;
    private FrameLayout progressLayout;
    private UserDetails userDetails;
    private boolean failed = false;
    private String email = "";
    /**
     * Defaults to "1"; only "6" changes the gold checkout target.
     */
    private String duration = "1";
    private String postData = "";
    private String userId = "";
    private String uuid = "";
    /**
     * Filled from preferences in onCreate; "1" marks a new user and is the only value that lets
     * unlinkUser act.
     */
    private String isNewUser = "";

    private void unlinkUser() {
        // Acts only for the gold tier with isNewUser "1"; every other purchase skips the server
        // call.
        if (priceIdentifier.equals("gold") && isNewUser != null && isNewUser.equals("1")) {
            new CoroutineAsyncTask<Void, Void, Void>("resetUserWenAutoLogin") {

                @Override
                public Void doInBackground(Void... voids) {

                    // Runs on a background thread, where execute() blocks until the server
                    // answers.
                    ApiServices apiService = ApiServiceFactory.servicesHost();
                    try {

                        final Status status = apiService.unlinkusr(uuid).execute().body();
                        // Only a status of "1" sets uid and uuid to "0", clears email and sets
                        // isNewUser to "0"; any other reply or a null body leaves preferences
                        // unchanged.
                        if (status != null && status.getStatus().equals("1")) {
                            UserPrefs.getInstance(WebViewActivity.this).putStringValue("uid", "0");
                            UserPrefs.getInstance(WebViewActivity.this).putStringValue("uuid", "0");
                            UserPrefs.getInstance(WebViewActivity.this).putStringValue("email", "");
                            UserPrefs.getInstance(WebViewActivity.this).putStringValue("isNewUser", "0");
                        }

                    } catch (IOException e) {
                        // A network failure is only printed, so preferences stay as they were.
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }
    }

    private void saveUserToDatabase() {

        // Gold only. If the stored user row already has a real id, meaning not empty and not "0",
        // only is_new_user is written.
        if (priceIdentifier.equals("gold") && userDetails != null && userDetails.getUserID() != null
                && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
            ContentValues cValues = new ContentValues();
            // The "" + prefix turns a null isNewUser into the text "null" instead of failing.
            cValues.put("is_new_user", "" + isNewUser);
            MagazineDatabase magazineDatabase = new MagazineDatabase(WebViewActivity.this);
            if (!magazineDatabase.getDatabase().isOpen()) {
                magazineDatabase.openDatabase();
            }
            magazineDatabase.saveUserDetails(cValues);

        } else {

            // Also reached when userDetails is null. A full row is written only if the intent gave
            // a user id other than "0" and isNewUser is "0" or "1"; fields the checkout does not
            // know get "0" or blank defaults.
            if (priceIdentifier.equals("gold") && userId != null && !userId.equals("0")
                    && isNewUser != null && (isNewUser.equals("0") || isNewUser.equals("1"))) {

                ContentValues cValues = new ContentValues();
                cValues.put("uuid", "" + uuid);
                cValues.put("user_id", "" + userId);
                cValues.put("is_publisher", "0");
                cValues.put("lib_usr_id", "0");
                cValues.put("is_fb_usr", "0");
                cValues.put("usr_f_name", "");
                cValues.put("usr_email", "" + email);
                cValues.put("usr_img", "");
                cValues.put("fb_graph_id", "");
                cValues.put("is_new_user", "" + isNewUser);

                MagazineDatabase magazineDatabase = new MagazineDatabase(WebViewActivity.this);
                if (!magazineDatabase.getDatabase().isOpen()) {
                    magazineDatabase.openDatabase();
                }
                magazineDatabase.saveUserDetails(cValues);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super finishes the activity first; the unlink request then still runs in the background.
        super.onBackPressed();

        try {
            unlinkUser();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview_activity);

        // Opened here so that getUserDetails below can read the user row.
        MagazineDatabase magazineDatabase = new MagazineDatabase(WebViewActivity.this);
        if (!magazineDatabase.getDatabase().isOpen()) {
            magazineDatabase.openDatabase();
        }

        String str_screen_layout = getResources().getString(R.string.screen_type);
        // A screen_type resource of "1" fixes portrait; any other value follows the sensor.
        if (str_screen_layout.equalsIgnoreCase("1"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        FrameLayout menuBtn = (FrameLayout) findViewById(R.id.menuButton);
        menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
        searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
        titleHeader = (LinearLayout) findViewById(R.id.titleHeader);
        progressLayout = (FrameLayout) findViewById(R.id.progressLay);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar_Horizontal);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setVisibility(View.VISIBLE);
        searchLinear.setVisibility(View.GONE);
        menuBtn.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progress_txt);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUserAgentString("1");
        webView.getSettings().setBuiltInZoomControls(true);

        // A missing or empty email becomes "", and a missing or empty duration becomes "1".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email"))
            email = getIntent().getExtras().getString("email", "");

        if (email == null || email.equals(""))
            email = "";

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("duration"))
            duration = getIntent().getExtras().getString("duration", "1");

        if (duration == null || duration.equals(""))
            duration = "1";

        // userId has no default and may be null; saveUserToDatabase checks for that.
        userId = getIntent().getStringExtra("userId");
        magId = getIntent().getStringExtra("magId");
        issueId = getIntent().getStringExtra("issueId");
        String subscDuration = getIntent().getStringExtra("subscDuration");
        String price = getIntent().getStringExtra("editionPrice");
        // Strips thousands separators before splitting, e.g. "INR 1,299" becomes "INR 1299".
        price = price.replace(",", "");
        // Splitting on the space gives the currency at [0] and the amount at [1], e.g. "INR" and
        // "1299"; item types 1 and 2 need that space, or index 1 is out of range.
        String priceIsNewsStand[] = price.split(" ");
        subscription = getIntent().getStringExtra("subscription");
        itemId = getIntent().getStringExtra("itemId");
        String isNewstand = getIntent().getStringExtra("isNewstand");
        // Must be present, because unlinkUser, saveUserToDatabase and the page callbacks compare
        // it without a null check.
        priceIdentifier = getIntent().getStringExtra("priceIdentifier");
        String cc_code = getIntent().getStringExtra("cc_code");
        getIntent().getStringExtra("reference");
        getIntent().getStringExtra("deviceName");
        getIntent().getStringExtra("deviceLanguage");
        String localCurrency = getIntent().getStringExtra("local_cur");
        String localPrice = getIntent().getStringExtra("local_price");

        try {
            // isNewUser and uuid are read before the Facebook check, so they keep their values
            // even if userDetails is null and that check throws into the catch.
            userDetails = magazineDatabase.getUserDetails();
            isNewUser = UserPrefs.getInstance(WebViewActivity.this).getStringWithDefault("isNewUser", "0");
            uuid = UserPrefs.getInstance(WebViewActivity.this).getStringWithDefault("uuid", "0");

            // Purchase logging happens only for users flagged as Facebook users, using the flurry
            // extra and the cleaned price.
            if (userDetails.getIsFBUser().equals("1")) {
                String flurryName = getIntent().getStringExtra("flurry");
                PurchaseLogger purchaseLogger = new PurchaseLogger(this);
                purchaseLogger.logPurchase(flurryName, price);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // Tapping the header acts like back: it unlinks when applicable, then closes.
        titleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlinkUser();
                WebViewActivity.this.finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                final String completed_sucess = getString(R.string.purchase_completed_successfully);
                final String purchase_failed = getString(R.string.purchase_failed);
                final String purchase_cancelled = getString(R.string.purchase_cancelled);

                super.onPageStarted(view, url, favicon);

                // Markers are tested against the whole address in the order success, failure,
                // cancel, so an address containing both "success" and "cancel" counts as success.
                if (url.contains("success")) {
                    // Gold purchases succeed without a toast; every other tier shows the success
                    // message.
                    if (!priceIdentifier.equals("gold")) {
                        Toast.makeText(WebViewActivity.this, completed_sucess, Toast.LENGTH_LONG).show();
                    }

                    if (priceIdentifier.equalsIgnoreCase(ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU)) {
                        // Takes the text after "receipt=", e.g. ".../success?receipt=R42" gives
                        // "R42"; without that marker index 1 is out of range.
                        String successUrl[] = url.split("receipt=");
                        GoldPurchaseTracker goldPurchaseTracker = new GoldPurchaseTracker(WebViewActivity.this);
                        goldPurchaseTracker.trackPurchase("399", "Gold Tap Joy",
                                successUrl[1], userId, "INR");
                        SharedPreferences eNoteIssuePref = getSharedPreferences("referral", 0);
                        SharedPreferences.Editor editor = eNoteIssuePref.edit();
                        // Clears the referral flag; commit writes synchronously, before the
                        // activity finishes.
                        editor.putBoolean("referral", false);
                        editor.commit();
                    }

                    // Runs on the main thread before the result is set, so the row is written
                    // before the caller resumes.
                    saveUserToDatabase();

                    Intent intent = new Intent();
                    intent.putExtra("subscription", "" + subscription);
                    intent.putExtra("issueId", "" + issueId);
                    intent.putExtra("priceIdentifier", "" + priceIdentifier);
                    // Code 101 tells the caller the purchase completed; the "" + prefixes turn
                    // null extras into "null".
                    setResult(101, intent);
                    finish();

                } else if (url.contains("failure")) {

                    Toast.makeText(WebViewActivity.this, purchase_failed, Toast.LENGTH_LONG).show();
                    // Failure sets -101 but does not finish, so the failure page stays visible
                    // until the user leaves.
                    setResult(-101);
                    failed = true;
                    unlinkUser();
                } else if (url.contains("cancel")) {

                    Toast.makeText(WebViewActivity.this, purchase_cancelled, Toast.LENGTH_LONG).show();
                    // Code 102 marks a cancellation, and the activity closes right away.
                    setResult(102);
                    unlinkUser();
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // An exact, case-insensitive match of the configured web page address opens in
                // WebPageActivity instead; returning true stops this WebView from loading it.
                if (url.equalsIgnoreCase(UrlConfig.links.webPageUrl())) {

                    Intent i = new Intent(WebViewActivity.this, WebPageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("url", url);
                    startActivity(i);
                    return true;
                } else {
                    // Any other address keeps loading inside this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar follows load progress and drops back to 0 once a page reports 100, so it
                // looks empty when idle.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }
            }
        });


        // itemId picks the checkout: "1" and "2" send a GET with the parsed currency and amount,
        // and "3" handles gold and other tiers; any other value loads nothing.
        if (itemId.equals("1")) {
            paymentUrl = "https://payment.newsstand.example/android/index.php" + "?user_id=" + userId + "&mag_id=" + magId + "&issue_id=" + issueId + "&duration=" + subscDuration + "&price=" + priceIsNewsStand[1] + "&is_newstand=" + isNewstand + "&currency=" + priceIsNewsStand[0] + "&cc_code=" + cc_code + "&local_cur=" + localCurrency + "&local_price=" + localPrice;

            webView.loadUrl(paymentUrl);
        } else if (itemId.equals("2")) {
            // Book checkouts report subscription "0" back to the caller.
            subscription = "0";
            paymentUrl = "https://www.newsstand.example/book_checkout_v4.php" + "?user_id=" + userId + "&book_id=" + magId + "&is_newstand=" + isNewstand + "&currency=" + priceIsNewsStand[0] + "&price=" + priceIsNewsStand[1];

            webView.loadUrl(paymentUrl);

        } else if (itemId.equals("3")) {
            if (priceIdentifier.equalsIgnoreCase("gold")) {
                // Gold sends fixed currency and price values, not the parsed edition price, as a
                // POST body.
                postData = "&email=" + email + "&user_id=" + userId + "&currency=" + "USD" + "&price=" + "5.99" + "&cc_code=" + cc_code + "&local_cur=" + "INR" + "&local_price=" + "399";
                // Duration "6" posts to paygold with "&duration=6" appended; any other duration
                // posts the same body to guestgold.
                if (duration != null && duration.equals("6")) {
                    paymentUrl = "https://payment.newsstand.example/android/paygold";
                    webView.postUrl("https://payment.newsstand.example/android/paygold", CryptoUtil.getBytes(postData + "&duration=6", "base64"));
                } else {
                    paymentUrl = "https://payment.newsstand.example/android/guestgold";
                    webView.postUrl("https://payment.newsstand.example/android/guestgold", CryptoUtil.getBytes(postData, "base64"));
                }
            } else {
                // Non-gold tiers load a GET form with the tier name as type and trail set to 1.
                paymentUrl = "https://services.newsstand.example/services/mobile/v4/nl/braintree/payment_form.php" + "?user_id=" + userId + "&country=" + cc_code + "&type=" + priceIdentifier + "&trail=" + 1;
                webView.loadUrl(paymentUrl);
            }
        }
    }
}
