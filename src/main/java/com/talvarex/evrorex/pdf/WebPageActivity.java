/*
 * Shows the web page named by the "url" extra in a WebView with JavaScript, zoom controls and a
 * fixed user agent string, and keeps every followed link inside that view. The chrome client
 * drives a progress overlay that shows the load percentage. When a page finishes, its title is
 * written to the title view. The menu button closes the screen, and refresh loads the starting url
 * again.
 */
package com.talvarex.evrorex.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvarex.evrorex.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageActivity extends Activity 
{
	WebView webView;
	String url;
	ImageButton menuButton;
	ImageView refreshButton;
	TextView titleView;
	
	private FrameLayout progressLayout;
	private ProgressBar progressBar;
	private TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.magflywebview);
		 webView =  (WebView) findViewById(R.id.webview);
		 menuButton = (ImageButton) findViewById(R.id.menuButton);
		 refreshButton = (ImageView) findViewById(R.id.refresh);
		 
		 titleView = (TextView) findViewById(R.id.magfly_txtview);
		 
		 progressLayout = (FrameLayout) findViewById(R.id.progressLay);
		 progressBar = (ProgressBar) findViewById(R.id.payment_progressed);
		 progressText = (TextView) findViewById(R.id.progress_txt);
		 
		 url = getIntent().getStringExtra("url");
		 
		 webView.getSettings().setLoadsImagesAutomatically(true);
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.getSettings().setUserAgentString("1");
		 webView.getSettings().setBuiltInZoomControls(true);
		 	
		 webView.setWebViewClient(new MyBrowser());
	        
		 
		 webView.setWebChromeClient(new WebChromeClient() {
			    @Override
			    public void onProgressChanged(WebView view, int progress) {
			      super.onProgressChanged(view, progress);
			      progressText.setText(Integer.toString(progress)+"%");
			      // The overlay is shown only while it is hidden and loading is under 100, so a
			      // reload or a link brings it back. For example, progress 40 sets "40%" and makes
			      // the overlay visible, and progress 100 hides it.
			      if(progress<100&&progressLayout.getVisibility()==View.GONE){
			    	  progressLayout.setVisibility(View.VISIBLE);
			      }
			      if ( progress==100){
			    	  progressLayout.setVisibility(View.GONE);
			      }
			    }
			  });
		 
		 menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		 refreshButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This reloads the url from the intent, not the page the user has navigated to
					// since.
					webView.loadUrl(url);
				}
			});
		    webView.loadUrl(url);
	}
    
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
            // Loading the link here and returning true keeps navigation inside this WebView rather
            // than handing it to another app.
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
	    	  titleView.setText(view.getTitle());
	       }
    
        
    }

}
