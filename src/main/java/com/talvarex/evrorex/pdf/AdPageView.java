package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * An advertisement page of an issue in the reader. It shows the ad picture that the reader made
 * from the campaign's PDF: adPath/campaignId/campaignId in portrait, ..._land in landscape.
 */
public abstract class AdPageView extends ViewGroup {

    protected final ImageView entireView;
    protected String adPath;
    protected String campaignId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadGeneration;

    public AdPageView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        entireView = new ImageView(context);
        entireView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(entireView);
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Forgets the picture shown before the view was reused for another ad. */
    public void resetPage() {
        loadGeneration++;
        entireView.setImageBitmap(null);
    }

    /** Loads the ad picture off the main thread and shows it. */
    public void setPageTempImage(String adPath, String campaignId) {
        this.adPath = adPath;
        this.campaignId = campaignId;
        final int generation = ++loadGeneration;
        final File file = new File(adPath + "/" + campaignId + "/" + campaignId + (isPortrait() ? "" : "_land"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) {
                            entireView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /** Loads the ad picture again, as after its download has finished. */
    public void updatePage() {
        if (campaignId != null) {
            setPageTempImage(adPath, campaignId);
        }
    }

    /** Drops the ad picture; the view shows nothing until it is loaded again. */
    public void releasePage() {
        resetPage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        entireView.layout(0, 0, right - left, bottom - top);
    }
}
