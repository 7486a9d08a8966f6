/*
 * Supplies a ViewPager with banner pages, each a LinearLayout wrapping an image sized to a height
 * derived from the real screen size. The constructor copies the banner list and computes that
 * height once in initSizes. instantiateItem then builds pages on demand and loads each image
 * through the shared ImageLoader, and destroyItem removes them. getCount and the modulo in
 * instantiateItem together let an adapter marked infinite show an effectively endless strip that
 * wraps over the real banners, while an empty list still yields one placeholder page.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.DebugLog;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.views.MImageView;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

	public Context context = null;
	private ArrayList banners = new ArrayList();
	private boolean infinite;
	private float screenWidth;
	// Holds the real screen height until it is scaled to the banner height
	private float bannerHeight;
	private String screenType;
	private int orientation;
	private ImageLoader imageLoader;
	private final String resourcePrefix = "android.resource://";
	private final String pathSeparator = "/";

	/**
	 * initSizes casts the context to Activity, so it must be one. Only the shallow clone is kept,
	 * so adding or removing entries in the caller's list later does not change the pages.
	 */
	public BannerPagerAdapter(Context context, ArrayList banners) {
		this.context = context;
		this.banners = banners;
		this.banners = (ArrayList) banners.clone();
		initSizes();
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Reads the full physical display size via getRealSize. If that method is missing, the
	 * NoSuchMethodError is caught and screenWidth and bannerHeight keep 0. The height is then
	 * scaled by a factor chosen by screen_type and orientation: a 2048-pixel-tall portrait screen
	 * with type "1" gives 2048 / 1024 * 190 = 380, and a 1080-pixel-tall landscape screen gives
	 * 1080 / 768 * 240 = 337.5.
	 */
	private void initSizes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		Point point = new Point();
		try {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getRealSize(point);
			screenWidth = point.x;
			bannerHeight = point.y;
		} catch (NoSuchMethodError ignore) {
			DebugLog.info("error", "it can't work");
		}

		screenType = context.getString(R.string.screen_type);

		// Checks the orientation of the screen
		orientation = context.getResources().getConfiguration().orientation;
		// The branch is decided by AppUtils.getOrientation, not by the orientation field stored
		// just above.
		if (Configuration.ORIENTATION_PORTRAIT == AppUtils
				.getOrientation(context)) {

			if (screenType.equalsIgnoreCase("1")) {

				bannerHeight = (bannerHeight / 1024f) * 190f;
			} else if (screenType.equalsIgnoreCase("2")) {
				bannerHeight = (bannerHeight / 1024f) * 210f;
			} else {
				bannerHeight = (bannerHeight / 1024f) * 220f;
			}
		} else {

			bannerHeight = (bannerHeight / 768f) * 240f;
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}

	@Override
	public void startUpdate(View container) {
		super.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	/**
	 * A single banner gives one page and an empty list gives one placeholder page. Only with two
	 * or more banners does the infinite flag switch the count to Integer.MAX_VALUE.
	 */
	@Override
	public int getCount() {
		if (banners.size() == 1) {
			return banners.size();
		} else if (banners.size() == 0) {
			return 1;
		} else if (infinite) {
			return Integer.MAX_VALUE;
		} else
			return banners.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With no banners, a blue ImageView at the banner height stands in, wrapped in a
		// LinearLayout so the cast in destroyItem still holds.
		if (0 == banners.size()) {
			final ImageView iv = new ImageView(context);
			iv.setId(position);

			iv.setBackgroundColor(Color.BLUE);
			iv.setAdjustViewBounds(true);
			LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) bannerHeight);
			imgparams.gravity = Gravity.CENTER_HORIZONTAL;
			iv.setLayoutParams(imgparams);

			ViewGroup layout = new LinearLayout(context);
			layout.addView(iv, imgparams);
			container.addView(layout);
			return layout;
		} else {

			// Wraps the pager position onto a real banner: with 3 banners, position 7 shows banner
			// 1. bannerCount is non-zero here because the empty case is handled above.
			int i = position % (bannerCount());
			final MImageView iv = new MImageView(context);

			iv.setScaleType(ScaleType.MATRIX);
			LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) bannerHeight);
			imgparams.gravity = Gravity.CENTER;
			iv.setLayoutParams(imgparams);

			imageLoader.loadImageNoFade(((Banners) banners.get(i)).getImage(), iv);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					arg0.getId();
				}
			});

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) bannerHeight);

			layout.setLayoutParams(layoutParams);

			// The page id is the banner index, not the pager position, so repeated pages of one
			// banner share an id.
			layout.setId(i);
			layout.addView(iv);

			container.addView(layout);
			return layout;
		}

	}

	/**
	 * Identity works because instantiateItem returns the very layout it added to the container.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	public int bannerCount() {
		return banners.size();
	}

	/**
	 * Returns this for chaining; getCount reads the flag on every call.
	 */
	public BannerPagerAdapter setInfinite(boolean infinite) {
		this.infinite = infinite;
		return this;
	}

}
