/*
 * Shows a web payment page in a WebView and turns the URLs it redirects to into activity results.
 * onCreate sets up the views and the WebView and reads the stored user and the "isNewUser" and
 * "uuid" preferences. It then loads the "primary_url" extra with a userId query parameter added.
 * As each page starts, a URL containing "success" saves the user record and finishes with result
 * 101, "failure" sets -101, and "cancel" sets 102 and finishes. On back, header tap, failure and
 * cancel, resetUserOnExit may unlink a new user's uuid on the server and clear the stored login
 * preferences.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Toast;

import analytics.Analytics;

import app.database.MagazineDatabase;
import app.tier.UrlConfig;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Status;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.PurchaseLogger;
import com.talvarex.evrorex.utils.UserPrefs;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
public class GoldCliamWebViewActivity extends Activity {

    private LinearLayout titleHeader;
    private ImageView backArrow;
    WebView webView;
    private ProgressBar progressBar;
    /**
     * priceIdentifier starts as "gold". That value hides the success toast, and saveUserRecord and
     * resetUserOnExit need it before they do anything.
     */
    String primaryUrl, subscriptionType, issueId, priceIdentifier = "gold";

    private LinearLayout searchLayout;
    private UserDetails userDetails;
    /**
     * defaultNewUserFlag is the isNewUser value, "1", at which leaving the page unlinks the user;
     * isNewUser and uuid are filled from preferences in onCreate.
     */
    private String userEmail = "", userFirstName = "", userId = "", uuid = "", isNewUser="", defaultNewUserFlag = "1";

    /**
     * super finishes the activity first. The reset only starts a background request, and any
     * exception from it is logged rather than thrown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            resetUserOnExit();
        }catch (Exception e){
            ErrorReporter.logException(e);
        }
    }

    String flurryId = "";
    String referralId = "";
    String referrer = "", campaign="", source="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is sent as the userId parameter when the stored user has no id.
        String retrivedUserId = "0";
        // This must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.webview_activity);
        HashMap<String, String> screenNameParams2 = new HashMap<>();
        screenNameParams2.put("OS", "Android");
        screenNameParams2.put("Page", "OffersWebPaymentPage");
        AppUtils.trackPageView(this, screenNameParams2);
        MagazineDatabase magazineDatabase = new MagazineDatabase(this);
        // The database is opened here so that getUserDetails can read from it below.
        if (!magazineDatabase.getDatabase().isOpen()) {
            magazineDatabase.openDatabase();
        }
        // A screen_type resource of "1" locks portrait; any other value lets the sensor decide.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        FrameLayout menuLayout = (FrameLayout) findViewById(R.id.menuButton);
        searchLayout = (LinearLayout) findViewById(R.id.searchLinear);
        titleHeader = (LinearLayout) findViewById(R.id.titleHeader);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar_Horizontal);
        backArrow = (ImageView) this.findViewById(R.id.backArrow);
        backArrow.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        webView = findViewById(R.id.webview);
        // The loaded page may run scripts and open windows from script, and file access is allowed
        // as well.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUserAgentString("1");
        webView.getSettings().setBuiltInZoomControls(true);
        try {

            if (getIntent().hasExtra("primary_url")) {
                primaryUrl = getIntent().getStringExtra("primary_url");
            }

            userDetails = magazineDatabase.getUserDetails();
            // Both fall back to "0" when the preference is missing.
            isNewUser = UserPrefs.getInstance(this).getStringWithDefault("isNewUser", "0");
            uuid = UserPrefs.getInstance(this).getStringWithDefault("uuid", "0");

            // Facebook users (flag "1") get a purchase log with the "flurry" extra and the current
            // flurryId. A failure anywhere in this try is only logged, which leaves later fields
            // at their defaults.
            if(userDetails.getIsFBUser().equals("1")) {
                PurchaseLogger purchaseLogger = new PurchaseLogger(this);
                purchaseLogger.logPurchase(getIntent().getStringExtra("flurry"), flurryId);
            }

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

        // Tapping the header resets a new user and closes the page without setting a result.
        titleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUserOnExit();
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // This runs for every page the WebView starts loading, and the outcome comes from
            // substring matches on the URL. "success" is tested first, so a URL containing both
            // "success" and "cancel" counts as a success.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String purchase_completed_successfully = getString(R.string.purchase_completed_successfully);
                String purchase_failed = getString(R.string.purchase_failed);
                String purchase_cancelled = getString(R.string.purchase_cancelled);
                super.onPageStarted(view, url, favicon);

                // The payment page reports its outcome through the URL it redirects to
                if (url.contains("success")) {
                    if (!priceIdentifier.equals("gold"))
                        Toast.makeText(GoldCliamWebViewActivity.this, purchase_completed_successfully, Toast.LENGTH_LONG).show();
                    // For this SKU the receipt id is the text after the first "receipt=", and a
                    // URL without it throws here. The id is logged with a fixed price, currency
                    // and product name. The "referral" flag is then cleared with commit, which
                    // writes it synchronously before the activity finishes.
                    if (priceIdentifier.equalsIgnoreCase(ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU)) {
                        String productId = "", price = "", currency = "", receiptId = "";
                        String[] tokens = url.split("receipt=");
                        receiptId = tokens[1];
                        price = "399";
                        currency = "INR";
                        productId = "Gold Tap Joy";
                        AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker(GoldCliamWebViewActivity.this);
                        appsFlyerTracker.logMonthlyFreeTrial(price, productId, receiptId, userId, currency);
                        SharedPreferences sharedPreferences = getSharedPreferences("referral", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("referral", false);
                        editor.commit();
                    }


                    saveUserRecord();

                    Intent mResultIntent = new Intent();
                    mResultIntent.putExtra("subscription", "" + subscriptionType);
                    mResultIntent.putExtra("issueId", "" + issueId);
                    mResultIntent.putExtra("priceIdentifier", "" + priceIdentifier);
                    // Result code 101 and the three extras reach the starting activity once
                    // finish() completes.
                    setResult(101, mResultIntent);
                    finish();
                } else if (url.contains("failure")) {
                    Toast.makeText(GoldCliamWebViewActivity.this, purchase_failed, Toast.LENGTH_LONG).show();

                    // On failure the activity stays open on the current page; only success and
                    // cancel call finish().
                    setResult(-101);
                    resetUserOnExit();
                } else if (url.contains("cancel")) {
                    Toast.makeText(GoldCliamWebViewActivity.this, purchase_cancelled, Toast.LENGTH_LONG).show();
                    setResult(102);
                    resetUserOnExit();
                    finish();
                }

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);


            }

            // Both error overrides only defer to the default handling, which cancels the load on
            // an SSL error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);


            }

            // A link equal, ignoring case, to the configured links URL opens in WebPageActivity
            // instead, and returning true stops this WebView from loading it. SINGLE_TOP reuses
            // that activity if it is already on top.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equalsIgnoreCase(UrlConfig.links.getUrl())) {
                    Intent webPage = new Intent(GoldCliamWebViewActivity.this, WebPageActivity.class);
                    webPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    webPage.putExtra("url", url);
                    startActivity(webPage);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Every override here defers to the default behaviour except progress reporting.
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
                progressBar.setProgress(newProgress);
                // At 100 the bar is reset to 0, so a finished load shows an empty bar.
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }
            }
        });


        if (userDetails.getUserID() != null) {
            retrivedUserId = userDetails.getUserID();
        }

        Uri uri = Uri.parse(primaryUrl);

        // Append the user id, joining it to any existing query string
        try {
            // For example, ".../pay?plan=m" becomes ".../pay?plan=m&userId=42" and ".../pay"
            // becomes ".../pay?userId=42".
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if(queryParameterNames.size() > 0)
                webView.loadUrl(primaryUrl + "&userId=" + retrivedUserId);
            else
                webView.loadUrl(primaryUrl + "?userId=" + retrivedUserId);

        }catch (Exception exception){
            // getQueryParameterNames throws for an opaque URI such as a mailto: link; the fallback
            // then adds "?" no matter what the URL already holds.
            exception.printStackTrace();
            webView.loadUrl(primaryUrl + "?userId=" + retrivedUserId);
        }
    }

    /**
     * Writes the user to the local database only when priceIdentifier is "gold". A stored user
     * with a real id (not null, empty or "0") only has is_new_user updated. Otherwise, if userId
     * is not "0" and isNewUser is "0" or "1", a full row is saved from the fields with zeroed
     * flags and an empty name and image, and the analytics user id is set.
     */
    private void saveUserRecord() {

        if (priceIdentifier.equals("gold") && userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {

                ContentValues cv = new ContentValues();
                cv.put("is_new_user", "" + isNewUser);
                // The database is reopened if it is closed, the same way onCreate does it.
                MagazineDatabase magazineDatabase = new MagazineDatabase(this);

                if (!magazineDatabase.getDatabase().isOpen()) {
                    magazineDatabase.openDatabase();
                }

                magazineDatabase.saveUserDetails(cv);


        }
        else if(priceIdentifier.equals("gold")
                && userId != null && !userId.equals("0") && isNewUser!=null && (isNewUser.equals("0") || isNewUser.equals("1"))) {

            ContentValues cv = new ContentValues();
            cv.put("uuid", "" + uuid);
            cv.put("user_id", "" + userId);
            cv.put("is_publisher", "" + 0);
            cv.put("lib_usr_id", "" + 0);
            cv.put("is_fb_usr", "" + 0);
            cv.put("usr_f_name", "" + "");
            cv.put("usr_email", "" + userEmail);
            cv.put("usr_img", "" + "");
            cv.put("fb_graph_id", "" + "");
            cv.put("is_new_user", "" + isNewUser);

            MagazineDatabase magazineDatabase = new MagazineDatabase(this);

            if (!magazineDatabase.getDatabase().isOpen()) {
                magazineDatabase.openDatabase();
            }

            magazineDatabase.saveUserDetails(cv);
            Analytics.setUserId(userId);
        }

    }

    /**
     * Runs only for "gold" when isNewUser equals "1". The unlink request goes out on a background
     * task and nothing waits for it. When the server answers with status "1", the uid and uuid
     * preferences go back to "0", email to empty and isNewUser to "0". An IOException is printed
     * and leaves the preferences as they were.
     */
    private  void resetUserOnExit(){
        if(priceIdentifier.equals("gold")){
            if(isNewUser!=null && isNewUser.equals(defaultNewUserFlag))
            {
                new CoroutineAsyncTask<Void, Void, Void>("resetUserWenAutoLogin") {
                    @Override
                    public Void doInBackground(Void... voids) {
                        ApiServices apiServices = ApiServiceFactory.servicesHost();
                        Call<Status> callback = apiServices.unlinkusr(uuid);
                        try {
                            Response<Status> response = callback.execute();
                            Status status = response.body();
                            if(status != null && status.getStatus().equals("1")){
                                UserPrefs.getInstance(GoldCliamWebViewActivity.this).putStringValue("uid", "0");
                                UserPrefs.getInstance(GoldCliamWebViewActivity.this).putStringValue("uuid", "0");
                                UserPrefs.getInstance(GoldCliamWebViewActivity.this).putStringValue("email", "");
                                UserPrefs.getInstance(GoldCliamWebViewActivity.this).putStringValue("isNewUser", "0");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

}
