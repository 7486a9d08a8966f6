/*
 * Shows a refer-and-earn web page in a full-screen WebView and turns the page's navigations to
 * special event URLs into native actions. onCreate reads the user and app config from the local
 * database, sets up the WebView, and loads the intent's url extra with the token, user id and
 * country or currency appended. HtmlViewWebClient intercepts event URLs: login opens the login
 * screen for a result, share builds a short Firebase dynamic link and opens a share chooser, back
 * closes the screen, and every event with an action is logged. A successful login result recreates
 * the activity, so onCreate runs again and rereads the user from the database.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.MagazineDatabase;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ReferEarnWebPageActivity extends Activity {

	private String userAgent;
	private SwipeRefreshLayout swipeRefreshLayout;
	private WebView webView;
	private String currency;
	private ProgressBar progressBar;
	private MagazineDatabase dataStore;
	private UserDetails userDetails;
	private UserPrefs prefs;
	// Set from the intent extra with spaces encoded; the query parameters are appended with no
	// separator, so the extra needs to end in "?" or "&".
	private String url = "";
	private String pendingAction = "";
	private String pageName = "";
	// Filled by the share event and trimmed to the last path segment before shareReferralLink
	// reads it.
	private String referCode="";
	// Shown in the share text; replaced by the first app config's value in onCreate when one
	// exists.
	private String magazineCount="10,000";

	// Handles the page's navigations: event URLs become native actions and are consumed, other
	// URLs load normally, and a finished load hides the progress bar and the swipe spinner.
	class HtmlViewWebClient extends WebViewClient {

		/**
		 * The share URL embeds the user id and refer code and is shortened asynchronously; the
		 * chooser opens only in the success callback. A null userDetails throws inside the try and
		 * is only printed, so nothing is shared.
		 */
		private void shareReferralLink(){
			try{
				String referAppShareUrl="https://www.readerapp.example/?invitedby="
				+userDetails.getUserID()+"&refercode="+referCode+
						"&utm_source=referandearn&" +
						"utm_medium="+userDetails.getUserID();
				Uri referAppUri=Uri.parse(referAppShareUrl);
				FirebaseDynamicLinks.getInstance().createDynamicLink()
						.setLink(referAppUri)
						.setDomainUriPrefix("https://share.readerapp.example")
						.setAndroidParameters(
								new DynamicLink.AndroidParameters.Builder(getPackageName())
										.setMinimumVersion(7599)
										.build())
						.setIosParameters(
								new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
										.setAppStoreId("YOUR_APP_STORE_ID")
										.setMinimumVersion("8.40")
										.build())
						.buildShortDynamicLink()
						.addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
							@Override
							public void onSuccess(ShortDynamicLink shortDynamicLink) {
								try{
									Uri shortLink = shortDynamicLink.getShortLink();
									String shareLinkText = "Hey, download the ReaderApp app and claim your ReaderApp Plus trial" +
											" to enjoy reading "+magazineCount+" magazines and newspapers for FREE." +
											" Download now  ";
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									sendIntent.putExtra(Intent.EXTRA_TEXT, shareLinkText+shortLink.toString());
									startActivity(Intent.createChooser(sendIntent, "Share link!"));
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						})
						.addOnFailureListener(new OnFailureListener(){
							@Override
							public void onFailure(@NonNull Exception e) {
								e.printStackTrace();
								Toast.makeText(ReferEarnWebPageActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
							}
						});
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Ends both the first-load progress bar and the spinner started by a swipe refresh.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Only the two mobileevents prefixes are checked; any other URL falls through to
			// return false and loads in the WebView.
			if (url.startsWith("https://mobile.readerapp.example/mobileevents") ||
					url.startsWith("https://mobile-dev.readerapp.example/mobileevents")) {
				Uri uri=Uri.parse(url);
				String event=uri.getQueryParameter("event");
				// Without an event parameter the URL is not consumed and loads normally.
				if (event!=null){
					switch (event){
						case "login":
								pendingAction=uri.getQueryParameter("action");
								startActivityForResult(new Intent(ReferEarnWebPageActivity.this, LoginNewActivity.class), 500);
							break;
						case "notify":
							logPromotionClick(uri.getQueryParameter("action"));
							logEngagement(uri.getQueryParameter("action"));
							break;
						case "share":
							String referCodeUrl=uri.getQueryParameter("url");
							// An empty url parameter opens login; a missing one (null) goes to the
							// else branch, logs the action, and stops at the check below without
							// sharing.
							if ("".equals(referCodeUrl)){
								startActivityForResult(new Intent(ReferEarnWebPageActivity.this, LoginNewActivity.class), 500);
							}else{
								logPromotionClick(uri.getQueryParameter("action"));
								logEngagement(uri.getQueryParameter("action"));
								referCode=referCodeUrl;
								// Codes without a "/" or without "referandearn" are stored as
								// given but nothing is shared.
								if (referCode!=null && !TextUtils.isEmpty(referCode)
										&&referCode.contains("/") && referCode.contains("referandearn")){
									// The refer code is the last path segment of the shared url
									String[] refer_codes=referCode.split("/");
									referCode=refer_codes[refer_codes.length-1];
									Log.d("****","shouldOverrideUrlLoading1: "+referCodeUrl);
									Log.d("****","shouldOverrideUrlLoading2: "+referCode);
									shareReferralLink();
								}
							}
							break;
						// Closes the screen directly, without stepping back through web history as
						// onBackPressed does.
						case "back":
							logPromotionClick("back");
							logEngagement("back");
							finish();
							break;
						default:
							logPromotionClick(uri.getQueryParameter("action"));
							logEngagement(uri.getQueryParameter("action"));
							break;
					}
					// Every recognised event URL is consumed here, so the WebView never navigates
					// to it.
					return true;
				}
			}
			return false;
		}
	}

	// Called from onCreate and from swipe refresh; without a url extra nothing loads. Example: a
	// user with id and country "IN" gets url + "os=android&token=<token>&userId=<id>&cc=IN", a
	// user with only a country omits userId, and otherwise cc is the stored currency, "" by
	// default.
	private void loadReferralUrl() {
		if (getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
			if (url != null) {
				// replaceAll takes a regex, but a single space matches literally, so each space
				// becomes %20.
				url = url.replaceAll(" ", "%20");
				if (userDetails != null && userDetails.getUserID() != null &&
						!TextUtils.isEmpty(userDetails.getUserID()) &&
						userDetails.getCountry_Code() != null &&
						!TextUtils.isEmpty(userDetails.getCountry_Code())) {
					String fullUrl = url + ("os=android&token=") + UserPrefs.getInstance(this).getUserTokenFrom(this) + "&userId=" + userDetails.getUserID()
							+"&cc="+userDetails.getCountry_Code();
					webView.loadUrl(fullUrl);
				}else if (userDetails != null && userDetails.getCountry_Code() != null &&
						!TextUtils.isEmpty(userDetails.getCountry_Code())){
					String fullUrl = url + ("os=android&token=") + UserPrefs.getInstance(this).getUserTokenFrom(this)+
							"&cc="+userDetails.getCountry_Code();
					webView.loadUrl(fullUrl);
				}else {
					String fullUrl = url + ("os=android&token=") + UserPrefs.getInstance(this).getUserTokenFrom(this)+
							"&cc="+currency;
					webView.loadUrl(fullUrl);
				}
			}
		}
	}

	// Skips null actions; pageName is "" until the name extra is read at the end of onCreate.
	private void logPromotionClick(String action) {
		if (action != null) {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("OS", "Android");
			hashMap.put("Name", pageName);
			hashMap.put("Promotion Click", action);
			AppUtils.trackContest(ReferEarnWebPageActivity.this, hashMap);
		}
	}

	// Skips null values, so events without an action send nothing.
	private void logEngagement(String engagement) {
		if (engagement != null) {
			HashMap<String, String> properties = new HashMap<>();
			properties.put("OS", "Android");
			properties.put("Landing Page", "Refer And Earn");
			properties.put("Engagement", engagement);
			properties.put("Page", "Refer And Earn Page");
			AppUtils.trackEngagement(this, properties);
		}
	}

	// Reacts only to request 500 with result 111. Each branch recreates the activity so onCreate
	// rereads userDetails and reloads the page; two of them also set home_fragment_refresh in
	// prefs.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the login screen: reload the page
		if (requestCode == 500 && resultCode == 111) {
			if (userDetails != null && userDetails.getUserID() != null &&
					!TextUtils.isEmpty(userDetails.getUserID()) &&
					userDetails.getCountry_Code() != null &&
					!TextUtils.isEmpty(userDetails.getCountry_Code())) {
				UserPrefs.getInstance(this).setBoolean("home_fragment_refresh", true);
				recreate();
			}else if (userDetails != null && userDetails.getCountry_Code() != null &&
					!TextUtils.isEmpty(userDetails.getCountry_Code())){
				String token =UserPrefs.getInstance(this).getUserTokenFrom(this);
				String countryCode=userDetails.getCountry_Code();
				recreate();
			}else {
				UserPrefs.getInstance(this).setBoolean("home_fragment_refresh", true);
				recreate();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through web history first; only when none is left does the screen close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// As the last activity in its task, the splash screen is started so closing this page
			// does not leave the app.
			if (isTaskRoot()) {
				startActivity(new Intent(this, SplashActivity.class));
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are set before setContentView so the layout is shown full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.refer_earn_webview);
		// A fixed user agent string that replaces the WebView default below.
		userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv)"
				+ " AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65"
				+ " Mobile Safari/537.36";

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webview);

		dataStore = new MagazineDatabase(this);
		// The database is opened if needed before the user and config reads that follow.
		if (!dataStore.getDatabase().isOpen()) {
			dataStore.openDatabase();
		}
		userDetails = dataStore.getUserDetails();
		ArrayList<AppConfigModel> appConfigModels=dataStore.getAppConfigs();

		if (appConfigModels!=null && appConfigModels.size()>0){
			magazineCount=appConfigModels.get(0).getMags();
		}
		// The client is attached before any load, so event URLs are intercepted from the first
		// page.
		webView.setWebViewClient(new HtmlViewWebClient());
		webView.getSettings().setDomStorageEnabled(true);

		prefs = UserPrefs.getInstance(ReferEarnWebPageActivity.this);
		// Used as the cc parameter when the user has no country code.
		currency = prefs.getStringWithDefault("sku_currency","");
		webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Every load, including swipe refresh, fetches from the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowContentAccess(true);

		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setUserAgentString(userAgent);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadReferralUrl();
			}
		});

		// First load; userDetails, currency and the client must be set up before this call.
		loadReferralUrl();

		// Read after the first load, but before any event callback can use it, since those only
		// fire from later user interaction.
		if (getIntent().hasExtra("name")){
			pageName=getIntent().getStringExtra("name");
		}

		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("OS", "Android");
		properties.put("Page", pageName);
		AppUtils.trackPageView(this, properties);
	}
}
