/*
 * Shows a hosted checkout page in a WebView and turns how it ends into an activity result for the
 * caller. onCreate reads the purchase details from the launching Intent, builds a cart URL whose
 * query depends on itemId, appends an optional token and referral code, and loads it. The
 * WebViewClient checks each navigation: URLs starting with success, failure or cancel finish the
 * activity with result code 101, 103 or 102 and matching extras, and any other URL loads normally.
 * When itemId is "3", each outcome is also logged through FlurryTracker, with fromActivity as the
 * source.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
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

import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.facebook.FacebookSdk;

import java.util.Set;

import app.database.MagazineDatabase;

public class PaymentWebViewActivity extends Activity {

    private WebView webView;
    private String paymentUrl ;
    private ImageView backArrow;
    private LinearLayout searchLinear,titleHeader;
    private FrameLayout menuLayout,progressLayout;
    private TextView progressText;
    private String itemId;
    private String subscription;
    private String issueId;
    /**
     * Default used only when the Intent has no "duration" extra; if the extra is present but null
     * or empty it becomes "2" instead, and in the gold branch "2" selects a monthly plan while "1"
     * selects a yearly one.
     */
    private String duration = "1";
    private String email = "";
    private String extraData = "",userId="";
    private String priceIdentifier;
    /**
     * Set only in the itemId "3" branch of onCreate and read again when a success URL arrives,
     * where it must be non-null for the comparison to work.
     */
    String goldIdentifier;
    private UserDetails userDetails;
    private ProgressBar progressBar;
    /**
     * Passed as the first argument of every FlurryTracker call and stays empty when the launching
     * Intent has no "fromActivity" extra.
     */
    private String fromActivity="";


    /**
     * The success path passes a plan label such as "Gold TapJoy" as payAmount, with an empty
     * currency and the payment-mode string as paymentType.
     */
    private void trackPayment(String payAmount, String currency, String paymentType) {


        new FlurryTracker(this).logPaymentType(fromActivity, payAmount, currency, paymentType);

    }

    private void trackPaymentFailure(String reason ,String eventData) {

        new FlurryTracker(this).logPurchaseError(fromActivity, reason, eventData);


    }

    private void trackPaymentUser(String data) {

        new FlurryTracker(this).logPaymentSource(fromActivity, data);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.webview_activity);

        // The database is opened here because userDetails is loaded from it further down, and the
        // user ID and email in that record are later used in the URL and in the tracking events.
        MagazineDatabase db = new MagazineDatabase(PaymentWebViewActivity.this);
        if (!db.getDatabase().isOpen()) {
            db.openDatabase();
        }
        // A screen_type resource of "1" locks the screen to portrait; any other value lets the
        // sensor choose the orientation.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        FrameLayout menuButton = (FrameLayout) findViewById(R.id.menuButton);
        menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
        searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
        titleHeader = (LinearLayout) findViewById(R.id.titleHeader);
        progressLayout = (FrameLayout) findViewById(R.id.progressLay);
        progressBar= (ProgressBar) findViewById(R.id.webview_progressbar_Horizontal);

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setVisibility(View.VISIBLE);
        searchLinear.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progress_txt);
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");

        webView.getSettings().setBuiltInZoomControls(false);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email")) {
            email = getIntent().getExtras().getString("email", "");
        }
        if (email == null || email.equals("")) {
            email = "";
        }
        // If the extra is absent, duration keeps its default "1"; if it is present but null or
        // empty, the check below sets it to "2".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("duration")) {
            duration = getIntent().getExtras().getString("duration", "2");
        }
        if (duration == null || duration.equals("")) {
            duration = "2";
        }
        userId = getIntent().getStringExtra("userId");
        issueId = getIntent().getStringExtra("issueId");
        String subscDuration = getIntent().getStringExtra("subscDuration");
        // The "editionPrice" extra must be supplied. Commas are stripped and the text is split on
        // spaces, so "INR 1,299" becomes ["INR", "1299"], and priceArray[0] ("INR") is sent as the
        // currency.
        String editionPrice = getIntent().getStringExtra("editionPrice").replace(",","");
        String[] priceArray = editionPrice.split(" ");
        subscription = getIntent().getStringExtra("subscription");
        itemId = getIntent().getStringExtra("itemId");
        String isNewstand = getIntent().getStringExtra("isNewstand");


        priceIdentifier= getIntent().getStringExtra("priceIdentifier");
        String cc_code= getIntent().getStringExtra("cc_code");
        String local_cur= getIntent().getStringExtra("local_cur");
        String local_price= getIntent().getStringExtra("local_price");

        if (getIntent().hasExtra("fromActivity")){
            fromActivity=getIntent().getStringExtra("fromActivity");
        }

        String paymentType="";

        if (getIntent().hasExtra("paymentType")){
            paymentType=getIntent().getStringExtra("paymentType");
        }

        // Only paymentType "2", "3" and "4" map to a pymd code; any other value, including a
        // missing extra, leaves pymd empty in the URL.
        String pymd="";
        if (paymentType.equals("2")){
            pymd="dcrd";
        }else if (paymentType.equals("3")){
            pymd="ntbnk";
        }
        else if (paymentType.equals("4")){
            pymd="wlt";
        }
        userDetails = db.getUserDetails();

        // A tap on the header steps back through the page history first; once there is nothing
        // left to go back to, it ends with code 102 and "User Cancelled", the same result the
        // cancel URL gives.
        titleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("error", "User Cancelled");
                    setResult(102, intent);
                    finish();
                }
            }
        });


        // Only shouldOverrideUrlLoading adds behavior; the other overrides just call the default
        // implementation.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                super.onReceivedSslError(view, handler, error);
            }

            // The payment page reports its result by loading a success, failure or cancel URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any exception thrown while the URL is handled, for example from a missing extra,
                // is printed, and false is returned so the WebView loads the URL as usual.
                try {
                    Log.e("PaymentResponse", url);
                    Uri uri = Uri.parse(url);
                    Set<String> args = uri.getQueryParameterNames();
                if (url.startsWith("success")) {

                        if (itemId.equals("3")){
                            String goldPaymentType =getResources().getString(R.string.flurry_payment_type_gold);
                            // A gold purchase whose identifier matches the TapJoy product is
                            // logged as "Gold TapJoy" instead of the default gold payment-type
                            // label.
                            if(goldIdentifier.equalsIgnoreCase(ProductIds.tapJoyGoldIdentifier)){
                                goldPaymentType="Gold TapJoy";
                            }
                            trackPayment(goldPaymentType,"",getResources().getString(R.string.flurry_payment_mode_ccAvenue));
                            trackPaymentUser(getResources().getString(R.string.ccavenue)+" "+userDetails.getUserID());
                        }


                    Intent intent = new Intent();
                        // Concatenating with "" makes a null field arrive as the text "null"
                        // rather than as a missing extra.
                        intent.putExtra("subscription", "" + subscription);
                        intent.putExtra("issueId", "" + issueId);
                        intent.putExtra("priceIdentifier", "" + priceIdentifier);
                        intent.putExtra("txnId", (args.contains("txnId")==true? uri.getQueryParameter("txnId"):"NA"));
                        setResult(101, intent);
                        finish();
                        return true;
                    } else if (url.startsWith("failure")) {
                        if (itemId.equals("3")){

                            trackPaymentFailure(getResources().getString(R.string.ccavenue_failure),getResources().getString(R.string.ccavenue)+" "+userDetails.getUserID());

                        }
                        Intent intent = new Intent();
                        // The page's "error" query parameter is passed back to the caller, or "NA"
                        // if the page sends none, together with failure code 103.
                        intent.putExtra("error", (args.contains("error")==true? uri.getQueryParameter("error"):"NA"));
                        setResult(103, intent);
                        finish();
                        return true;
                    } else if (url.startsWith("cancel")) {
                        if (itemId.equals("3")){

                            trackPaymentFailure(getResources().getString(R.string.ccavenue_cancelled),getResources().getString(R.string.ccavenue)+" "+userDetails.getUserID());

                        }
                        Intent intent = new Intent();
                        intent.putExtra("error", "User Cancelled");
                        setResult(102, intent);
                        finish();
                        return true;
                    } else {
                        // Returning false hands every non-result URL back to the WebView to load.
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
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
                // The bar is set back to 0 once loading reaches 100, so it stays empty between
                // page loads.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                   progressBar.setProgress(0);
                }
            }
        });

        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Branches "1" and "2" build the same URL, except that "2" first forces subscription to
        // "0", which is also what the success result later returns. Gold ("3") sends a generated
        // id as both mag_id and identifier, fixes the currency to INR and sends paymentver=2 in
        // place of pymd. Any other itemId sends empty local_cur and local_price. None of the
        // values are URL-encoded.
        if (itemId.equals("1")) {
            String magId = getIntent().getStringExtra("magId");
            paymentUrl = "https://payment.shop.example/android/cart?user_id=" + userId + "&mag_id="
                    + magId + "&issue_id=" + issueId + "&duration=" + subscDuration + "&price=&is_newstand=" + isNewstand +
                    "&currency=" + priceArray[0] + "&cc_code=" + cc_code + "&local_cur=" + local_cur + "&local_price=" + local_price + "&pymd=" + pymd + "&device_id=" + deviceId + "&version_code=860331&email=" + userDetails.getUsrEmail();
        } else if (itemId.equals("3")) {

            goldIdentifier = getIntent().getStringExtra("Identifier");
            String id = "";


            // For example, duration "2" with local_price "99" gives "goldOneMonth99", and any
            // other duration gives "goldOneYear99".
            if (duration.equals("2")) {
                id = "goldOneMonth" + local_price;
            } else {
                id = "goldOneYear" + local_price;
            }


            paymentUrl = "https://payment.shop.example/android/cart?user_id=" + userId + "&mag_id="
                    + id + "&issue_id=" + issueId + "&duration=" + duration + "&identifier=" + id + "&gold_identifier="+goldIdentifier+"&price=&is_newstand=" + isNewstand +
                    "&currency=INR&cc_code=" + cc_code + "&local_cur=INR&local_price=" + local_price + "&paymentver=2&device_id=" + deviceId + "&version_code=860331&email=" + userDetails.getUsrEmail();
        } else if (itemId.equals("2")) {
            subscription="0";
            String magId = getIntent().getStringExtra("magId");
            paymentUrl = "https://payment.shop.example/android/cart?user_id=" + userId + "&mag_id="
                    + magId + "&issue_id=" + issueId + "&duration=" + subscDuration + "&price=&is_newstand=" + isNewstand +
                    "&currency=" + priceArray[0] + "&cc_code=" + cc_code + "&local_cur=" + local_cur + "&local_price=" + local_price + "&pymd=" + pymd + "&device_id=" + deviceId + "&version_code=860331&email=" + userDetails.getUsrEmail();
        } else {
            String magId = getIntent().getStringExtra("magId");
            paymentUrl = "https://payment.shop.example/android/cart?user_id=" + userId + "&mag_id="
                    + magId + "&issue_id=" + issueId + "&duration=" + subscDuration + "&price=&is_newstand=" + isNewstand +
                    "&currency=" + priceArray[0] + "&cc_code=" + cc_code + "&local_cur=" + "" + "&local_price=" + "" + "&pymd=" + pymd + "&device_id=" + deviceId + "&version_code=860331&email=" + userDetails.getUsrEmail();
        }

        // The login token is appended only when UserPrefs returns a non-empty string.
        String token= UserPrefs.getInstance(this).getUserTokenFrom(this);
        if(!token.equals("")) {
            paymentUrl=paymentUrl+"&token="+token;
        }
        // A referral code saved under "usr_ref" in the "refer_earn" preferences is appended only
        // if one exists.
        String usrRef=this.getSharedPreferences("refer_earn",MODE_PRIVATE).getString("usr_ref","");
        if(!usrRef.equals("")) {
            paymentUrl=paymentUrl+"&usr_ref="+usrRef;
        }
        webView.loadUrl(paymentUrl);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels above 5, the first, non-repeated back key press is consumed and sent to
        // onBackPressed, which does nothing, so the hardware back key cannot leave the page;
        // leaving goes through the header tap or one of the result URLs.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            onBackPressed();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the payment page is shown.
    }

}
