/*
 * Shows the circle-overlay layout centred on the "x" and "y" float extras from the launching
 * intent, stores "toolkit_firstTime" as false in the user preferences, and closes when the overlay
 * or the onClicked handler is tapped.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvarex.evrorex.utils.UserPrefs;

public class CommunityActivity extends Activity {
    private RelativeLayout overlayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_circle_draw);
        overlayLayout = (RelativeLayout)findViewById(R.id.circleoverlayout);
        CircleOverlayView circleoverlayView= (CircleOverlayView)findViewById(R.id.circleView);
        UserPrefs.getInstance(this).putBoolean("toolkit_firstTime", false);

        CircleOverlayView circleOverlayView = (CircleOverlayView)findViewById(R.id.circleView);
        // The first argument is passed as false, and each coordinate falls back to -1 when its
        // extra is missing.
        circleOverlayView.setCenter(false,getIntent().getFloatExtra("x",-1),getIntent().getFloatExtra("y",-1));
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Has the public View-argument signature that an XML onClick attribute needs; it ignores the
     * view and closes the screen.
     */
    public void onClicked(View v){

        finish();
    }
}
