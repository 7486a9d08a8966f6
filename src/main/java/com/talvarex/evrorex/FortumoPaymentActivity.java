/*
 * Runs a purchase in a full-screen WebView and reports the outcome to the calling activity through
 * result codes. onCreate sets up the WebView, then a background task reads the stored user. When
 * no usable user id exists, the task signs in a guest with the device id. Its onPostExecute either
 * posts the encoded purchase request to the payment page or shows an inline error page. The
 * WebViewClient watches for the success and failure URLs: success returns 311 with the purchase
 * type, while failure, the close button and Back all end in finishWithCancel with 312.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import codec.CryptoUtil;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import androidx.core.graphics.Insets;
import app.database.MagazineDatabase;

import org.json.JSONObject;

public class FortumoPaymentActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Opened in onCreate before the background task starts; only that task reads it.
     */
    private MagazineDatabase database;
    /**
     * Stays null until the user lookup finishes with a usable id, so events logged before then
     * carry "UserId: null".
     */
    private String userId;
    /**
     * Result code sent to the caller when the success URL loads, with the purchase type as an
     * extra.
     */
    private final int successResultCode = 311;
    /**
     * Result code for every cancel path: Back, the close button and the failure URL.
     */
    private final int cancelResultCode = 312;

    /**
     * Raw "isGold" extra. For the logged result, "1" maps to Gold, "2" to Lite and any other value
     * to Red. The same raw value is also posted as the request's type field.
     */
    private String purchaseType;
   // log the event to flurry
    private void logEvent(String userInfo, String url) {
        // Each call starts and ends its own analytics session around the event, so it does not
        // depend on the activity's session state.
        String message = userInfo + " ,Url: " + url;
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logVodafone(message);
        FlurryAgent.onEndSession(this);
    }
  // collect the payment result details
    private void sendPaymentResult(String result, String type) {
        // The referrer defaults to an empty string when the referral preferences hold none.
        String referrer = getSharedPreferences("referral", MODE_PRIVATE).getString("referrer", "");
        try {
            JSONObject details = new JSONObject();
            details.put("Result", result);
            details.put("Type", type);
            details.put("Referrer", referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postPaymentRequest(String uuid, String purchaseType, String countryCode, String device_id) {
        // Joins the fields as key=value pairs with &, e.g. uid=42&type=1&device_id=abc&source=xy;
        // the only caller passes the stored referrer as countryCode, so it lands in source.
        String fortumoUrl = "uid=" + uuid + "&type=" + purchaseType + "&device_id=" + device_id + "&source=" + countryCode;
        // postUrl sends the bytes returned by CryptoUtil.encrypt as the POST body, so the page
        // receives the encoded form rather than the plain string.
        webView.postUrl("https://payment.newsstand.example/fortumo/fortumo_payment_tb.php", CryptoUtil.encrypt(fortumoUrl,"BASE64" ));
    }


    /**
     * Shared exit for Back, the close button and the failure URL. The logged label is "On Back
     * pressed" whichever path calls it. The user session is cleared before the result is set.
     */
    private void finishWithCancel() {
        logEvent("UserId: " + userId, "On Back pressed");
        AppUtils.clearUserSession(this);
        setResult(cancelResultCode, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fortumo_payment_activity);
        // Because the window is full screen, the root is padded by the system bar insets so the
        // close button and page are not drawn under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(i.left, i.top, i.right, i.bottom);
                return insets;
            }
        });
        // Only the screen_type resource value "1" locks portrait; other values leave the
        // orientation free.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        purchaseType = getIntent().getStringExtra("isGold");
        LinearLayout closeBtn = findViewById(R.id.fortumo_closebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("UserId: " + userId, "Close Tapped");
                finishWithCancel();
            }
        });
        progressBar = findViewById(R.id.fortumo_webview_progress);
        webView = (WebView) findViewById(R.id.fortumo_webview);
        // JavaScript, script-opened windows and file access are enabled for the payment page, and
        // the user agent is fixed to a mobile browser string.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar follows page loading and resets to 0 once a load reaches 100, so it
                // appears empty between loads.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }
            }

            // This and the other remaining overrides only call the defaults, so their behaviour is
            // WebChromeClient's own.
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
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The whole URL is compared, ignoring case, so any added query string stops a
                // match. Returning true for the two result URLs stops the WebView from loading
                // them, while every other URL returns false and loads normally.
                if (url.equalsIgnoreCase("https://www.newsstand.example/payment/success")) {
                    logEvent("UserId: " + userId, "SUCCESS");
                    // Label for the logged result: purchaseType "1" gives Gold, "2" gives Lite,
                    // and any other value gives Red.
                    String type = "Red";
                    if (purchaseType.equals("1")) {
                        type = "Gold";
                    } else if (purchaseType.equals("2")) {
                        type = "Lite";
                    }
                    sendPaymentResult("Success", type);
                    // Clears the guest id, uuid and timestamp stored by the user lookup; the
                    // purchase type preference is left as it was.
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_uid", "");
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_uuid", "");
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_time", "");//timeOfPurchase
                    Intent intent = new Intent();
                    // Returns the raw isGold extra, not the mapped label, so the caller gets back
                    // exactly the value it passed.
                    intent.putExtra("purchaseType", getIntent().getStringExtra("isGold"));
                    setResult(successResultCode, intent);
                    finish();
                    return true;
                }
                // Clears the same stored values as success but ends through finishWithCancel, so
                // the caller gets cancelResultCode and the user session is cleared.
                if (url.equalsIgnoreCase("https://www.newsstand.example/payment/vodafone_failure")) {
                    String type = "Red";
                    if (purchaseType.equals("1")) {
                        type = "Gold";
                    } else if (purchaseType.equals("2")) {
                        type = "Lite";
                    }
                    sendPaymentResult("Failure", type);
                    logEvent("UserId: " + userId, "FAILURE");
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_uid", "");
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_uuid", "");
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_time", "");
                    finishWithCancel();
                    return true;
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start is logged with its URL, so each redirect in the payment flow
                // produces its own event.
                logEvent("UserId: " + userId, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });


        // Opened on the main thread before the task starts, because doInBackground reads the user
        // from it off the main thread.
        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen())
            database.openDatabase();

        new CoroutineAsyncTask<Void,Void, String>("FortumoPaymentActivity") {
            @Override
            public String doInBackground(Void... voids) {
                UserDetails userDetails = database.getUserDetails();
                // A user counts as missing when the record or its id is null, or the id is empty
                // or "0". Only then does a guest sign-in run and store the guest id, uuid, time
                // and purchase type.
                if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                    @SuppressLint("HardwareIds") String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    userDetails = AppUtils.performGuestAuth(FortumoPaymentActivity.this, device_id, userDetails.getCountry_Code());
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_uid", userDetails.getUserID());
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_uuid", userDetails.getUuID());
                    // Purchase time is kept in whole seconds: 5999 ms since the epoch becomes "5".
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_time", String.valueOf((System.currentTimeMillis() / 1000)));//timeOfPurchase
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_purchase_type", purchaseType);
                    logEvent("UserId: " + userDetails.getUserID() + ", Uuid: " + userDetails.getUuID(), "");
                } else {
                    // For a user who is already signed in, the purchase type preference is set to
                    // "0" rather than to the real type.
                    UserPrefs.getInstance(FortumoPaymentActivity.this).putStringValue("vodafone_purchase_type", "0");
                    logEvent("UserId: " + userDetails.getUserID() + ", Uuid: " + userDetails.getUuID(), "");
                }
                // onPostExecute treats a null or "0" id as a failed lookup.
                return userDetails.getUserID();
            }

            @Override
            public void onPostExecute(String userId) {
                super.onPostExecute(userId);
                // A null or "0" id shows an inline error page in place of the payment form, and no
                // request is posted; the user can only close or go back.
                if (userId == null || userId.equals("0") ) {
                    webView.loadData("<html><head><style>" +
                                    "html { display:table;text-align:center; width:100%; height:100%; border:0px solid red;}" +
                                    "body { display:table-row; vertical-align:middle;font-size:2em; text-align:center }" +
                                    "html, body { }" +
                                    "</style></head><body><div style='display:table-cell; vertical-align:middle; text-align:center;'>" + "Oops! Something went wrong" + "</div></body></html>",
                            "text/html", "utf-8");
                } else {
                    // This is the only place the field is set, so events logged after this point
                    // carry the real id.
                    FortumoPaymentActivity.this.userId = userId;
                    if (FortumoPaymentActivity.this.userId != null && !FortumoPaymentActivity.this.userId.equalsIgnoreCase("")) {
                        // The stored referrer, empty if none, is posted in the source position of
                        // the request.
                        String sharedcntId = getSharedPreferences("referral", MODE_PRIVATE).getString("referrer", "");
                        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        postPaymentRequest(FortumoPaymentActivity.this.userId, FortumoPaymentActivity.this.purchaseType, sharedcntId, android_id);
                    }
                }
            }
        }.execute();

    }

}
