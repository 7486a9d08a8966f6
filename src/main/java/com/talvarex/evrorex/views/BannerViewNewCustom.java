/*
 * An auto-scrolling pager for a list of Banners, set up like BannerViewNew but with cycling on,
 * border animation off and an adapter that is not marked infinite. The adapter's context is passed
 * in with each setBanners call instead of being stored, and getCurrentBanner returns the list that
 * was last passed in.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Banners;

import java.util.ArrayList;

public class BannerViewNewCustom extends AutoScrollViewPager {
    private ArrayList banners;
    private float bannerHeight;

    /**
     * A callback for a selected banner that gets the full list and the selected position.
     */
    public interface OnBannerSelectedListener {
        void onBannerSelected(ArrayList bannersList, int position);
    }

    public BannerViewNewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        banners = new ArrayList<>();
        initView();

    }

    public BannerViewNewCustom(Context context) {
        super(context);
        banners = new ArrayList<>();
        initView();
    }

    private void getMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Point size = new Point();
        size.x = dm.widthPixels;
        size.y = dm.heightPixels;
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Example: a height of 1024 gives 150
        // for screen_type 1 and 180 otherwise, while in landscape a height of 768 gives 240.
        if (1 == this.getResources().getConfiguration().orientation) {
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                bannerHeight = ((float) size.y / 1024) * 150;
            } else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                bannerHeight = ((float) size.y / 1024) * 180;

            } else {
                bannerHeight = ((float) size.y / 1024) * 180;
            }
        } else {
            bannerHeight = ((float) size.y / 768) * 240;
        }
    }

    private void initView() {
        setOffscreenPageLimit(3);
        startAutoScroll(4000);
        setAutoScrollDurationFactor(10);
        setInterval(4000);
        setCycle(true);
        setBorderAnimation(false);

    }

    private void setAdapter(Context context) {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(context, banners);
        setAdapter(bannerPagerAdapter);
        // Opens at the position equal to the list size, as BannerViewNew does.
        setCurrentItem(banners.size());
    }

    /**
     * Replaces the shown banners and builds a new pager adapter for them.
     */
    public void setBanners(Context context, ArrayList<Banners> banners) {
        this.banners = banners;
        setAdapter(context);
    }

    public ArrayList<Banners> getCurrentBanner() {
        return banners;
    }
}
