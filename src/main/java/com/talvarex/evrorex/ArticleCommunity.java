/*
 * Shows an overlay view centred on a point and index taken from the launching intent, optionally
 * in full screen. It records that the first-time guide has been shown, and closes when the layout
 * is tapped or onClicked runs.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.talvarex.evrorex.utils.UserPrefs;

public class ArticleCommunity extends Activity {

	private RelativeLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("isFullScreen")) {
			// Full screen is applied only when the extra exists and is true, and before
			// setContentView so the window flags affect the first layout.
			if (getIntent().getBooleanExtra("isFullScreen", false)) {
				this.getWindow()
						.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		setContentView(R.layout.article_circle_draw);
	    layout=(RelativeLayout)findViewById(R.id.articlecircleoverlayout);
		ArticleOverlay overlay= (ArticleOverlay) findViewById(R.id.circleView1);
		
		// Absent extras give index 1 and coordinates (-1, -1).
		overlay.setCenter(getIntent().getIntExtra("i", 1),getIntent().getFloatExtra("x", -1),getIntent().getFloatExtra("y", -1));
		UserPrefs preferenceStore = UserPrefs.getInstance(ArticleCommunity.this);
		// Written during onCreate, so the guide counts as seen even if the user leaves without
		// tapping.
		preferenceStore.putBoolean("toolkit_firstTime", false);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Has the public View-argument form used by android:onClick handlers, and closes the screen
	 * like the layout click.
	 */
	public void onClicked(View view){
		finish();
	}
}
