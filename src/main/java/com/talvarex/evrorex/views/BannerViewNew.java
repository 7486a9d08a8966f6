/*
 * An auto-scrolling banner pager that builds an infinite BannerPagerAdapter from its banner list.
 * Construction starts auto scroll with a 4000 ms interval and keeps three pages off screen.
 * setBanners swaps the list and builds a new adapter.
 */
package com.talvarex.evrorex.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;

import app.adapters.BannerPagerAdapter;

import java.util.ArrayList;

public class BannerViewNew extends AutoScrollViewPager {
    private Context context;
    private ArrayList banners;
    private float bannerHeight;

    public interface OnBannerClickListener {
    }

    public BannerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        banners = new ArrayList<>();
        this.context = context;
        initView();

    }

    public BannerViewNew(Context context) {
        super(context);
        banners = new ArrayList<>();
        this.context = context;
        initView();
    }

    /**
     * The context must be an Activity, or these casts throw.
     */
    public void getMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = 0;
        Point size = new Point();
        try {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
            height = size.y;
        } catch (NoSuchMethodError e) {
            ErrorReporter.logException(e);
        }
        int getOrientation = AppUtils.getOrientation(context);
        // Example: a reported height of 2048 with orientation 1 and screen_type 1 gives 2048 /
        // 1024 * 190 = 380; any other orientation scales by 240 per 768.
        if (1 == getOrientation) {
            if (context.getString(R.string.screen_type).equalsIgnoreCase("1")) {
                bannerHeight = ((float) height / 1024) * 190;
            } else if (context.getString(R.string.screen_type).equalsIgnoreCase("2")) {
                bannerHeight = ((float) height / 1024) * 210;
            } else {
                bannerHeight = ((float) height / 1024) * 220;
            }
        } else {
            bannerHeight = ((float) height / 768) * 240;
        }
    }

    public void initView() {
        setOffscreenPageLimit(3);
        startAutoScroll(4000);
        setAutoScrollDurationFactor(10);
        setInterval(4000);
    }

    public void setAdapter() {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(context, banners);
        bannerPagerAdapter.setInfinite(true);
        setAdapter(bannerPagerAdapter);
        // Starts at the position equal to the banner count rather than at 0, for example position
        // 5 for five banners.
        setCurrentItem(banners.size());
    }

    /**
     * Replaces the shown banners and builds a new pager adapter for them.
     */
    public void setBanners(ArrayList banners) {
        this.banners = banners;
        setAdapter();
    }

}
