/*
 * Plays a YouTube video full screen by loading a small HTML page whose iframe embeds the id passed
 * in the "url" extra. onCreate pads the root view for the system bars, finds the WebView, then
 * builds and loads the page. onResume and onPause forward the lifecycle to the WebView, and back
 * blanks the page before closing.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.InvocationTargetException;

public class YouTubeVideoActivity extends AppCompatActivity
{
    private WebView webView;
    private void loadVideo() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        
        String url = getIntent().getStringExtra("url");
        
        WindowManager wm = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        String sourceUrl = "https://www.youtube.com/embed/" + url + "?version=3&f=videos";
        String header = "";
        String data = header + "<html><body>";
        // The iframe fills the full width and 95% of the page height.
        data += "<iframe width=\"100%\" height=\"" + "95%\" src=\"" + sourceUrl + "\" frameborder=\"0\" allowfullscreen></iframe>";
        data += "</body></html>";
        // Any encoding other than "base64", null included, has the markup read as plain text.
        webView.loadData(data, "text/html",null);
    }

    @Override
    public void onBackPressed() 
    {  
    
        super.onBackPressed();
        
        // Loading about:blank removes the embedded player page, so it stops playing once the
        // activity closes.
        webView.loadUrl("about:blank");  
        
    	this.finish();
    } 
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        // The full-screen flag is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_you_tube_video);

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), new OnApplyWindowInsetsListener()
		{
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
			{
				Insets mInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				// Pads the root by the system bar sizes so the content sits clear of them.
				v.setPadding(mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);

				// Return CONSUMED if you don't want the window insets to keep being
				// passed down to descendant views.
				return insets;
			}
		});
		// webView must be assigned before loadVideo runs, because loadVideo reads it.
		webView = (WebView)findViewById(R.id.web);
		webView.setWebChromeClient(new WebChromeClient());
		
		loadVideo();
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    // Resumes the WebView; this pairs with the pause call in onPause.
	    webView.onResume();
	}
	
	@Override
	public void onPause() 
	{
	    super.onPause();
	    try 
	    {
	        // Calls WebView.onPause through reflection; any reflection failure is silently ignored
	        // and the view keeps running.
	        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);

	    } catch(ClassNotFoundException cnfe) {} 
	      catch(NoSuchMethodException nsme) {}
	      catch(InvocationTargetException ite) {}
	      catch (IllegalAccessException iae) {}
	}    
}
