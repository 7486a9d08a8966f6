/*
 * Supplies the pages of a ViewPager banner carousel, each one a LinearLayout wrapping one image
 * whose height is worked out once from the real display size, the screen_type string resource and
 * the orientation. The constructor copies the banner list, measures the screen, then creates the
 * ImageLoader that instantiateItem uses to fetch each banner image. With no banners the pager
 * still gets one blue placeholder page. A tap on a banner reports the whole list and the tapped
 * index to the context, when the context implements the banner-selection listener.
 */
package com.talvarex.evrorex.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.DebugLog;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * Shallow copy taken in the constructor, so adding or removing items in the caller's list
     * later does not change the page count; items are cast to Banners when pages are built.
     */
    private ArrayList banners;

    private float screenWidth, bannerHeight;
    public Context context;

    /**
     * Stays null unless the context implements this listener, and while null, taps on banners are
     * ignored.
     */
    private com.talvarex.evrorex.views.BannerViewNewCustom.OnBannerSelectedListener pageListener;
    private ImageLoader imageLoader;

    private String screenType;
    private int orientation;

    private final String resourcePrefix = "android.resource://";
    private final String pathSeparator = "/";

    private ArrayList<String> resources = new ArrayList<String>();

    public BannerPagerAdapter(Context context, ArrayList banners) {

        this.context = context;
        this.banners = banners;
        this.banners = (ArrayList) banners.clone();

        // Must run before any page is built, since instantiateItem reads bannerHeight.
        initDimensions();
        imageLoader = new ImageLoader(context);
    }

    /**
     * Any exception, including a ClassCastException when the context is not an Activity, is caught
     * below and leaves the sizes at 0 and the listener unset, so banners get zero height.
     */
    private void initDimensions() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            Point size = new Point();
            try {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                // getRealSize reports the whole display including system bars; where the method is
                // missing, the NoSuchMethodError is logged and both sizes stay 0.
                display.getRealSize(size);
                bannerHeight = size.y;
                screenWidth = size.x;
            } catch (NoSuchMethodError e) {
                DebugLog.info("error", "it can't work");
            }


            screenType = context.getString(R.string.screen_type);
            orientation = context.getResources().getConfiguration().orientation;

            //==============Initialize the banner listener======================//
            if (context instanceof com.talvarex.evrorex.views.BannerViewNewCustom.OnBannerSelectedListener) {
                pageListener = (com.talvarex.evrorex.views.BannerViewNewCustom.OnBannerSelectedListener) context;
            }

            // Scales the display height against a 1024-pixel portrait or 768-pixel landscape
            // reference: a 2048-pixel portrait display with screen type 1 gives 2048 / 1024 * 190
            // = 380 pixels, and a 1536-pixel landscape display gives 1536 / 768 * 240 = 480.
            if (Configuration.ORIENTATION_PORTRAIT == AppUtils.getOrientation(context)) {
                if (screenType.equalsIgnoreCase("1")) {
                    bannerHeight = bannerHeight / 1024 * 190;
                } else if (screenType.equalsIgnoreCase("2")) {
                    bannerHeight = bannerHeight / 1024 * 210;
                } else {
                    bannerHeight = bannerHeight / 1024 * 220;
                }
            } else {
                bannerHeight = bannerHeight / 768 * 240;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // One page for an empty list, so the pager shows the placeholder built in instantiateItem
        // instead of nothing.
        if (banners.size() == 0)
            return 1;
        else
            return banners.size();
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The cast holds because both branches of instantiateItem return a LinearLayout as the
        // page key.
        view.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void startUpdate(View container) {
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view;

        if (banners.size() == 0) {
            Log.d(BannerPagerAdapter.class.getSimpleName(), "URL 0");

            ImageView imageView = new ImageView(context);
            imageView.setId(position);
            imageView.setBackgroundColor(Color.BLUE);
            imageView.setAdjustViewBounds(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) bannerHeight);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            imageView.setLayoutParams(lp);

            LinearLayout linearLayout = new LinearLayout(context);

            linearLayout.addView(imageView, lp);
            container.addView(linearLayout);
            view = linearLayout;

        } else {
            Log.d(BannerPagerAdapter.class.getSimpleName(), "URL " + banners.size());
            Log.d(BannerPagerAdapter.class.getSimpleName(), "URL " + banners.get(position));

            MImageView imageView = new MImageView(context);
            // The id carries the page position, which the click handler reads back as the banner
            // index.
            imageView.setId(position);

            imageView.setAdjustViewBounds(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
            lp.gravity = Gravity.CENTER;

            imageView.setLayoutParams(lp);

            //=================Load banner====================================================//
            String image = ((Banners) banners.get(position)).getImage();

            imageLoader.loadImageGreyPlaceholder(image, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is the position set above, so tapping the third banner passes index 2
                    // along with the whole copied list.
                    int id = v.getId();
                    if (pageListener != null) {
                        pageListener.onBannerSelected(banners, id);
                    }
                }
            });

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
            linearLayout.setLayoutParams(lp1);
            linearLayout.setId(position);

            linearLayout.addView(imageView);
            container.addView(linearLayout);
            view = linearLayout;

        }

        // The LinearLayout serves both as the view added to the container and as the key object
        // that isViewFromObject and destroyItem receive.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
