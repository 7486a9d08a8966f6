/*
 * Hosts one web page inside the PDF reader: a hand-laid ViewGroup holding a WebView and, on top, a
 * centred spinner with percentage text. setPage configures the WebView and records the URL but
 * shows only a blank or waiting page. settled later loads the real URL, starts the ad-session
 * clock and notifies the PDFActivity. Swipes on the WebView become page turns on the ReaderView.
 * Touched links go to an outside viewer or to WebPageActivity, and HTML5 full-screen video is
 * handed to VideoPlayer. Flags shared with the inner clients (progress, pageLoaded, touched,
 * navigationLocked) decide when links are handled. The context is cast to PDFActivity and the
 * container to ReaderView without checks.
 */
package com.talvarex.evrorex.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.evrorex.client.AppShareHelper;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AdvertisementCampignTrack;
import com.talvarex.evrorex.models.Interactive;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.views.MProgress;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

@SuppressLint({ "SetJavaScriptEnabled", "ViewConstructor" })
public class WebPageView extends ViewGroup {
	private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
	private TouchWebView webView;
	private final Context context;
	private ViewGroup reader;
	// pageUrl with each '#' turned into "%23". settled loads it and logWebLinkOpen reports it.
	private String  encodedUrl = "";
	private int width;
	private int height;
	// Set by settled so later settle calls do not reload the page. Only clearLoading resets it.
	boolean loading;
	private CustomChromeClient chromeClient;
	private String pageUrl = "";
	private String layoutMode = "";
	
	// Finger-down and finger-up points written by TouchWebView.dispatchTouchEvent to measure a
	// swipe.
	private float downX = 0;
	private float downY = 0;
	private float touchX = 0;
	private float touchY = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	private boolean pageLoaded;
	private MProgress progressBar;
	// Counts "mgevent" taps on a page with an interactive. It is reset on each settled load and
	// reported by buildAdTrack.
	private int adClicks;
	private String deviceKey;
	// Unix seconds when the real page was settled. setPage sets it to -1, which buildAdTrack
	// treats as no session.
	private long sessionStart;
	// Set by any touch on the WebView and cleared by shouldOverrideUrlLoading. Navigations that do
	// not follow a touch, such as script redirects, are therefore left to load in place.
	private boolean touched = false;
	// While set, ordinary links are still consumed but do not open WebPageActivity. settled and
	// resumePage clear it.
	private boolean navigationLocked = false;
	private Interactive interactive;
	// Last value from onProgressChanged, from 0 to 100. Link handling, pausing and link logging
	// all require exactly 100.
	private int progress;
	boolean customViewShown;
	private TextView progressText;
	private LinearLayout progressContainer;
	// 100 px in portrait and 0 otherwise, read once in the constructor. onLayout insets the
	// WebView by this amount at both top and bottom.
	private int topOffset;
	private AppShareHelper statsLogger;
	private String screenType;

	public WebPageView(Context context,ViewGroup readerContainer, String layoutMode){
		super(context);
		this.context=context;
		this.layoutMode=layoutMode;
		this.reader=readerContainer;
		this.deviceKey = AnalyticsConfig.getApiKey();
		webView = new TouchWebView(context);
		addView(webView, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		statsLogger = new AppShareHelper(context);
		// A screen_type of "1" gives "Mobile"; any other value gives "Tablet".
		screenType = (getResources().getString(R.string.screen_type).equals("1")) ? "Mobile" : "Tablet";
		progressBar = new MProgress(context);
		progressBar.spin();
		progressBar.setCircleRadius(70);
		progressBar.setBarColor(Color.RED);
		this.topOffset = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 100 : 0;

		this.progressContainer = new LinearLayout(context);
		this.progressContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.progressContainer.setOrientation(LinearLayout.VERTICAL);
		this.progressContainer.setGravity(Gravity.CENTER);
		this.progressContainer.addView(this.progressBar);
		this.progressText = new TextView(context);
		this.progressText.setTextColor(Color.RED);
		this.progressText.setGravity(Gravity.CENTER);
		this.progressContainer.addView(this.progressText);
		addView(this.progressContainer);
	}

	private void logWebLinkOpen(){
		// Logs only once the page has fully loaded. Local "file" URLs are reported with an empty
		// path. Each call sends one stats row with the current Unix seconds and one Flurry event
		// inside its own short session.
		if(progress==100){
			String path = encodedUrl.startsWith("file") ? "" : encodedUrl;
			statsLogger.trackEvent(((PDFActivity)context).getMagazineId(),
					((PDFActivity)context).getMagazineName(),
					((PDFActivity)context).getIssueId(),
					"1","0", ((PDFActivity)context).getPageNumber() + "", screenType, "Android",
					System.currentTimeMillis()/1000 + "",
					readerUserId(),
					"WebLink", path);
			FlurryAgent.onStartSession(context);
			FlurryTracker tracker = new FlurryTracker(context);
			tracker.logInteractivePage(((PDFActivity)context).getMagazineId(),((PDFActivity)context).getIssueId(),((PDFActivity)context).getPageNumber()+"",path);
			FlurryAgent.onEndSession(context);
		}
	}

	// The reader's user id, or "0" for a reader without one, as the reader keeps it. The activity's
	// own getUserId() is the Android user's number.
	private String readerUserId(){
		UserDetails details = ((PDFActivity)context).getUserDetails();
		String id = details != null ? details.getUserID() : null;
		return id == null || id.isEmpty() ? "0" : id;
	}

	// Builds five random characters from the alphabet followed by the current Unix seconds, so two
	// keys made in the same second differ only in the random part.
	private static String getRandamKey(){
		StringBuilder key = new StringBuilder();
		Random rand = new Random();
		String chars = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for(int i=0;i<5;i++)
			key.append(chars.charAt(rand.nextInt(chars.length())));
		String ts = System.currentTimeMillis()/1000 + "";
		return (key+ts);
	}

	public void clearLoading(){
		loading = false;
	}

	public void lockNavigation(){
		navigationLocked = true;
	}

	public void hideCustomView(){
		// Acts only while a video is marked shown and clears the mark first, so repeated calls
		// signal the WebView once.
		if(customViewShown) {
			customViewShown = false;
			chromeClient.onHideCustomView();
		}	
	}

	public void loadScript(final String scriptUrl){
		// Replaces the content with an empty, margin-free body that loads the given script, so the
		// script alone decides what appears.
		String data = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='"+ scriptUrl +"'></script></body></html>";
		webView.loadData(data, "text/html", "utf-8");
	}

	public void pauseWebView() {		
		// A page that is still loading is not paused and keeps running.
		if (pageLoaded && progress == 100) {		
			webView.onPause();
		}
	}

	public void resumePage() {			
		webView.onResume();
		// Coming back to the page also lifts any navigation lock.
		navigationLocked = false;
	}

	/** The reader has moved on from this page: its video is closed and the page paused. */
	public void updatePage() {
		hideCustomView();
		pauseWebView();
	}

	/** A web page has no easy-read areas; it is only drawn again. */
	public void refreshEasyReadAreas() {
		invalidate();
	}

	/**
	 * Builds the advertisement campaign track for this page
	 * @return AdvertisementCampignTrack, or null when nothing is tracked
	 */
	public AdvertisementCampignTrack buildAdTrack() {
		// Requires a real URL, a started session and an interactive. For example, settled at 1000
		// s and built at 1045 s after 3 clicks gives count "3" and session "45".
		if (!pageUrl.equalsIgnoreCase("0") && sessionStart != -1 && interactive != null) {
			AdvertisementCampignTrack adtrack = new AdvertisementCampignTrack();
			adtrack.setInteractive(interactive);
			adtrack.setCount("" + adClicks);
			adtrack.setSession("" + (System.currentTimeMillis() / 1000 - sessionStart));
			return adtrack;
		}
		return null;
	}

	@Override
	  protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    // In portrait, for example at 1080×1920, the WebView spans y 100 to 1820. A spinner
	    // measured at 200 px square sits at x 440 to 640. The progress container always covers the
	    // whole view.
	    width = r - l;
	    height = b - t;

	    if(webView!=null)
	    	webView.layout(0,topOffset,width, height-topOffset);
	    if(progressContainer!=null)
	    	progressContainer.layout( 0,0,width,height);
	    if(progressBar!=null){
	    	int col = progressBar.getMeasuredWidth();
	    	int row = progressBar.getMeasuredHeight();
	    	progressBar.layout((width-col)/2,(height-row)/2,(width+col)/2,(height+row)/2);
	    }
	    if(progressText!=null){
	    	int col = progressText.getMeasuredWidth();
	    	int row = progressText.getMeasuredHeight();
	    	progressText.layout((width-col)/2,(height-row)/2,(width+col)/2,(height+row)/2);
	    }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		Point trueSize = new Point();
		
		// The width comes from the real display size, which includes system bars, and the height
		// from the usable size. These are used only when a spec is UNSPECIFIED; otherwise the spec
		// sizes are taken.
		display.getRealSize(size);
		display.getSize(trueSize);
		width = size.x;
		height = trueSize.y;
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int measuredWidth = (widthMode == MeasureSpec.UNSPECIFIED) ? width : widthSize;
		int measuredHeight = (heightMode == MeasureSpec.UNSPECIFIED) ? height : heightSize;
		this.setMeasuredDimension(measuredWidth, measuredHeight);
		
		// progress views are sized from the display, not from the measure specs
		if (progressBar != null)
			progressBar.measure(Math.min(width, height)/2, Math.min(width,height)/2 | MeasureSpec.AT_MOST);
		if (progressText != null)
			progressText.measure(Math.min(width, height)/2, Math.min(width,height)/2 | MeasureSpec.AT_MOST);
	}
	
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public void setPage(String pageUrl,Interactive ip){

		// New clients are created on every call, and hideCustomView always talks to the latest
		// chromeClient.
		webView.setWebViewClient(new HtmlViewWebClient());
		chromeClient = new CustomChromeClient();
		webView.setWebChromeClient(chromeClient);
		// Together with overview mode and the wide viewport below, the page starts zoomed out to
		// fit its width.
		webView.setInitialScale(1);
		webView.clearFormData();
		webView.clearHistory();
		webView.clearCache(true);
		webView.setVerticalScrollBarEnabled(false);
		this.interactive = ip;
		sessionStart = -1;
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setBackgroundColor(Color.BLACK);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.getSettings().setJavaScriptEnabled(true);



		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowContentAccess(false);


		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(false);



		pageLoaded=false;
		this.pageUrl = pageUrl;

		// "0" marks a page whose URL is not known yet, and the waiting message is shown at once.
		// For any other URL the WebView is only cleared here; settled loads the page.
		if(pageUrl.equals("0")){
			String data = "<html><head><style>html { display:table;text-align:center; width:100%; height:100%; border:0px solid red;}body { display:table-row; vertical-align:middle;font-size:2em; text-align:center }html, body { }</style></head><body><div style='display:table-cell; vertical-align:middle; text-align:center;'>Please wait while loading...</div></body></html>";
			webView.loadData(data, "text/html", "utf-8");
		}
		else {
			webView.loadUrl("about:blank");
			encodedUrl = pageUrl.replace("#", "%23");
		}

		// Returns false so the WebView still handles the touch itself; the listener only marks
		// that the user touched the page.
		webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                ((WebView)view).getHitTestResult();
				touched = true;
                return false;
            }
        });

		this.requestLayout();
	}

	// Called when the reader rests on this page. It loads only while loading is false, so
	// clearLoading must run before a later settle can load again. The navigation lock is lifted on
	// every call.
	public void settled(){
		navigationLocked = false;
		if(!loading){
			adClicks = 0;
			loading=true;
			if(pageUrl.equals("0")) {
				String data = "<html><head><style>html { display:table;text-align:center; width:100%; height:100%; border:0px solid red;}body { display:table-row; vertical-align:middle;font-size:2em; text-align:center }html, body { }</style></head><body><div style='display:table-cell; vertical-align:middle; text-align:center;'>Please wait while loading...</div></body></html>";
				webView.loadData(data, "text/html", "utf-8");
			}
			else {
				// Clearing to about:blank first keeps the previous page from showing while the new
				// URL loads.
				webView.loadUrl("about:blank");
				encodedUrl = encodedUrl.replace("#", "%23");
				webView.loadUrl(encodedUrl);
			}
			((PDFActivity)context).onWebPageSettled();
			// The session clock starts only for a real URL. The placeholder page leaves
			// sessionStart at -1.
			if (!pageUrl.equalsIgnoreCase("0"))
				sessionStart = System.currentTimeMillis() / 1000;
		}
	}

	class HtmlViewWebClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			url.equals("http://yoururl.com");
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			// Together with progress 100, this gates link handling and pausing.
			pageLoaded =true;						
		}

		private void recordEvrorexAdStream(String url, boolean custom) {
			boolean tabletVersion = !getResources().getString(R.string.screen_type).equalsIgnoreCase("1");
			
			Calendar calendar = Calendar.getInstance();
			long ts = System.currentTimeMillis();	
			
			Date dt = new Date();
			calendar.setTime(dt);

			int day = calendar.get(Calendar.DAY_OF_MONTH); 			
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				final String url) {
			// Links are handled only after a full load and a user touch. Otherwise false lets the
			// WebView load the URL in place. touched is cleared so one touch handles one
			// navigation.
			if(progress == 100 && pageLoaded && touched){
				touched = false;
				// The custom scheme is always consumed. It counts as an ad click only when the
				// page has an interactive.
				if (url.startsWith("mgevent")) {
					if (interactive == null){
						url.split(":");
					} else {
						recordEvrorexAdStream(url.toString(), true);
						adClicks ++;
					}
					return true;
				}
				// PDF files, store links and YouTube URLs are opened by an outside app through
				// ACTION_VIEW and then logged.
				if(url.endsWith(".pdf") || url.startsWith("market") || url.contains("youtube.com")) {
					if(pageLoaded){
						Uri source = Uri.parse(url);
					    Intent intent = new Intent(Intent.ACTION_VIEW, source);
					    context.startActivity(intent);	
					    logWebLinkOpen();
					    return true;
					} else {
						FlurryAgent.onStartSession(context);
						FlurryTracker tracker = new FlurryTracker(context);
						tracker.logInteractivePage(((PDFActivity)context).getMagazineId(),((PDFActivity)context).getIssueId(),((PDFActivity)context).getPageNumber()+"", url);
						FlurryAgent.onEndSession(context);
					}
					return false;
				} else {
					/*registers advertisement click session */
					if (interactive != null)
						recordEvrorexAdStream(url.toString(), false);
				}
			
				// Every other link is consumed, whether or not it opens WebPageActivity, so the
				// embedded page never navigates away itself.
				if (!navigationLocked) {
					Intent intent = new Intent(context,WebPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("url",url);
					logWebLinkOpen();
					context.startActivity(intent);
				}
				return true;
			}
			return false;
		}

		
		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, encodedUrl, favicon);
		}
	}

	// Turns swipes on the page into page turns on the reader. Every path still passes the event on
	// to the WebView.
	private class TouchWebView extends WebView {

		public TouchWebView(Context context) {
			super(context);
			
		}

	
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// A move counts only along its larger axis. Vertical mode needs more than 30 px and
			// horizontal mode more than 15 px. For example, a finger going from x 500 to 480 gives
			// deltaX -20, which means next page normally and previous page when layoutMode is "1".
			// In vertical mode, moving down turns to the previous page.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{			
					downX=event.getX();
					downY=event.getY();			
				}
				break;
			case MotionEvent.ACTION_UP:{
					touchX=event.getX();
					touchY=event.getY();
					deltaX = touchX - downX;
					deltaY = touchY - downY;
					if(ReaderView.vertical){
						if(Math.abs(deltaY) >Math.abs(deltaX)){
							//vertical
							if(deltaY>30) {
								((ReaderView) reader).scrollToPrevious();
                                return super.dispatchTouchEvent(event);
							}else if(deltaY<-30) {
								((ReaderView) reader).scrollToNext();
                                return super.dispatchTouchEvent(event);
							}
						}
					}else{
						if(Math.abs(deltaX)>Math.abs(deltaY)){
							//horizontal
							if(layoutMode.equalsIgnoreCase("1")){
								//reversed direction
								if(deltaX<-15) {
									((ReaderView) reader).scrollToPrevious();
                                    return super.dispatchTouchEvent(event);
								}
								else if(deltaX>15) {
									((ReaderView) reader).scrollToNext();
                                    return super.dispatchTouchEvent(event);
								}

							}else{
								//normal direction
								if(deltaX>15) {
									((ReaderView) reader).scrollToPrevious();
                                    return super.dispatchTouchEvent(event);
								}
								else if(deltaX<-15) {
									((ReaderView) reader).scrollToNext();
                                    return super.dispatchTouchEvent(event);
								}
	
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(event);
		}

	
	}

	// Drives the progress overlay, the activity title and full-screen video for the WebView.
	private class CustomChromeClient extends WebChromeClient{

		private Bitmap defaultPoster;
		private View loadingView;

		@Override
		  public Bitmap getDefaultVideoPoster() {
			// The poster is decoded on first request and reused afterwards.
			if (defaultPoster == null)
				defaultPoster = BitmapFactory.decodeResource(getResources(), R.drawable.magshadow);
			return defaultPoster;
		  }

		  @Override
		  public View getVideoLoadingProgressView() {
		    if (loadingView == null) {
		      LayoutInflater.from(context);
		    }
		    return loadingView;
		  }

		@Override
		public void onHideCustomView() {
			try {
				// A missing callback, for example when no video was shown, throws here and is
				// logged instead of crashing.
				customViewCallback.onCustomViewHidden();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.logException(e);
			}
		}		

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the spinner and text are hidden. Any lower value shows them and restarts the
			// spin, so a new load brings them back.
			progressText.setText(newProgress + "%");
			progressBar.setProgress(newProgress);
			progress=newProgress;
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
			} else {
				progressBar.spin();
				progressBar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			((Activity)context).setTitle(title);            
		}

		@Override
		public void onShowCustomView(View gettarget, CustomViewCallback myCustomViewCallback) {
			try {
				// Reaches the WebView's internal video player through reflection to read its
				// MediaPlayer and Uri. Any failure is logged and the method returns without
				// storing the callback or marking a video shown.
				Class<?> videoPlayerClassField = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
				Field thisClass = videoPlayerClassField.getDeclaredField("this$0");
				thisClass.setAccessible(true);
				Field mPlayerVolume = thisClass.getType().getSuperclass().getDeclaredField("mPlayer");
				mPlayerVolume.setAccessible(true);
				Field mEndSignal = thisClass.getType().getSuperclass().getDeclaredField("mUri");
				mEndSignal.setAccessible(true);


				FrameLayout parent = (FrameLayout) gettarget;
				Object target = parent.getChildAt(0);
			    Object mPlayerVolumeObject = thisClass.get(target);

			    MediaPlayer mp = (MediaPlayer) mPlayerVolume.get(mPlayerVolumeObject);

			    // A playing video passes its position and is stopped. A paused one passes its
			    // position only if it is partway through, otherwise 0.
			    int currentPosition = 0;
			    if(mp.isPlaying()) {
			    	currentPosition = mp.getCurrentPosition();
			    	mp.stop();
		    
			    } else {
			    	if(mp.getCurrentPosition() != mp.getDuration() && mp.getCurrentPosition() > 0){
			    		currentPosition = mp.getCurrentPosition();
			    	}
			    }
			    
			    Uri uri=(Uri)mEndSignal.get(mPlayerVolumeObject);
			    
			    // Stored only once the player has been read, so hideCustomView later signals the
			    // WebView to close its full-screen view.
			    customViewCallback = myCustomViewCallback;
			    customViewShown=true;

			    // VideoPlayer receives the media path, the start position in milliseconds and
			    // source 1, and is started for result code 1.
			    Intent playvideo = new Intent(context, VideoPlayer.class);
				playvideo.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				playvideo.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				playvideo.putExtra("path",uri.getPath() );
				playvideo.putExtra("duration", currentPosition);
				playvideo.putExtra("source", 1);

				((Activity)context).startActivityForResult(playvideo, 1);


			} 
			catch(Exception e)  {
				e.printStackTrace();
				ErrorReporter.logException(e);
				return;
			}


		}
	}
}
