package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.MagazinePagerAdapter;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;

import java.util.HashMap;

/**
 * This fragment holds the pager and tab layout of the magazine screen
 */
public class MagazineFragment extends Fragment {

	// the tablayout and pager
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private View bannerView, rootView;
	private LinearLayout listLayout;
	private FrameLayout animateLayout;

	// the initial height of banner based on screen resolution
	private float bannerHeight;

	// titles for the tab pager
	private String[] tabTitles=new String[5];

	// determines whether a tab needs to be reselected on resume
	private boolean restoreTab;
	private boolean hideTabs;
	// stores the tab to be selected on resume
	private int savedTab;

	// the adapter instance
	private MagazinePagerAdapter pagerAdapter;

	// the page change listener currently registered on the pager
	private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the screen type determines whether the interest screen will be populated or not
		final String isEdition = "" +getActivity().getResources().getString(R.string.screen_type);
		// The value "1" puts a My Interest tab in front, giving five tabs; any other screen type
		// gives four.
		if (isEdition.equals("1")) {
			tabTitles = new String[5];
			tabTitles[0] = getActivity().getResources().getString(R.string.my_interest);
			tabTitles[1] = getActivity().getResources().getString(R.string.featured);
			tabTitles[2] = getActivity().getResources().getString(R.string.international);
			tabTitles[3] = getActivity().getResources().getString(R.string.top_free);
			tabTitles[4] = getActivity().getResources().getString(R.string.new_arrivals);
		} else {
			tabTitles = new String[4];
			tabTitles[0] = getActivity().getResources().getString(R.string.featured);
			tabTitles[1] = getActivity().getResources().getString(R.string.international);
			tabTitles[2] = getActivity().getResources().getString(R.string.top_free);
			tabTitles[3] = getActivity().getResources().getString(R.string.new_arrivals);
		}

		// create a new adapter
		pagerAdapter = new MagazinePagerAdapter(getChildFragmentManager());
		// init/ reset the type for adapter
		pagerAdapter.setScreenType(isEdition);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the current tab index
		restoreTab = true;
		// The index is kept in a field, not in outState, so it is restored only when this same
		// instance resumes. viewPager must already exist, so onCreateView must have run.
		savedTab = viewPager.getCurrentItem();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (restoreTab) {
			// select the previous tab on resume
			viewPager.setCurrentItem(savedTab);
			restoreTab = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(isAdded()) {
			// reset the pager adapter
			setupPager(pagerAdapter);
			final Handler handler = new Handler();
			// The overlay brought in by crossFadeIn fades out 2500 ms later. crossFadeOut checks
			// isAdded again because the fragment may have left its activity by then.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					crossFadeOut(listLayout, animateLayout);
				}
			}, 2500);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the views
		rootView = inflater.inflate(R.layout.magazine_fragment, container, false);
		tabLayout =  rootView.findViewById(R.id.magazineTab);
		viewPager =  rootView.findViewById(R.id.contentViewPager);
		bannerView =  rootView.findViewById(R.id.bannerFragment);
		listLayout = rootView.findViewById(R.id.mLinearMagazine);
		animateLayout = rootView.findViewById(R.id.magazine_list_animate_layout);
		// Dims the list to 30% opacity and raises the overlay to full opacity until the delayed
		// crossFadeOut in onActivityCreated reverses it.
		crossFadeIn(listLayout, animateLayout);

		// setup the banner space offset
		setupBannerMargins();
		// add the tabs
		populateTabs();

		if (hideTabs) {
			tabLayout.setVisibility(LinearLayout.GONE);
		}
		return rootView;
	}

	/**
	 * setup the offset for the banner
	 */
	private void setupBannerMargins() {

		// compute the height of the banner
		computeBannerHeight();

		// We initialize the parent layout params of the child banner fragment
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 5dp margin on every side
		int left = (int) AppUtils.scaleToDensity(5, getActivity());
		int top = (int) AppUtils.scaleToDensity(5, getActivity());
		layoutParams.setMargins(left, top, left, top);

		// apply the layout params
		bannerView.setLayoutParams(layoutParams);
	}

	/**
	 * compute the initial height of the banner
	 */
	public void computeBannerHeight() {
		int screenHeight;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// getRealSize exists from API 17 and counts the full display. Older versions fall back to
		// heightPixels from the display metrics.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			Point realSize=new Point();
			try{
				getActivity().getWindowManager().getDefaultDisplay().getRealSize(realSize);
				screenHeight=realSize.y;
			}catch(NoSuchMethodError e){
				ErrorReporter.logException(e);
				screenHeight=0;
			}

		}else{
			DisplayMetrics displayMetrics1 = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);

			screenHeight=displayMetrics1.heightPixels;
		}
		// Portrait scales against a 1024 px reference height and landscape against 768 px. For
		// example, a 2048 px portrait screen with screen type "1" gives 2048 / 1024 * 230 = 460
		// px, and a 1536 px landscape screen gives 1536 / 768 * 240 = 480 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (getActivity().getString(R.string.screen_type).equalsIgnoreCase("1")) {
				bannerHeight = (screenHeight / 1024f) * 230;
			} else if (getActivity().getString(R.string.screen_type).equalsIgnoreCase("2")) {
				bannerHeight = (screenHeight / 1024f) * 235;
			} else {
				bannerHeight = (screenHeight / 1024f) * 240;
			}
		} else {
			bannerHeight = (screenHeight / 768f) * 240;
		}

	}

	/**
	 * add the tabs
	 */
	private void populateTabs() {
		// Existing tabs are removed first so that a refresh does not append a second set.
		tabLayout.removeAllTabs();
		for (int i = 0; i < tabTitles.length; i++) {
			tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
		}
	}

	/**
	 * this method ensures that the adapter has been set to the pager
	 *
	 * @param pagerAdapter
	 */
	private void setupPager(final MagazinePagerAdapter pagerAdapter) {
		// set the adapter
		viewPager.setAdapter(pagerAdapter);

		// select the first tab by default
		viewPager.setCurrentItem(0);

		// Each call replaces both the tab selection listener and the page change listener.
		pagerAdapter.notifyDataSetChanged();

		// add the page change listener to update tabs as user swipes
		if (pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
		viewPager.addOnPageChangeListener(pageChangeListener);

		// add the tab change listener to update pager as user selects a tab
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				final HashMap<String, String> customAttributes = new HashMap<>();
				customAttributes.put("OS", "Android");
				customAttributes.put("Page", "Magazine - " + tab.getText());
				AppUtils.trackEngagement(MagazineFragment.this.getContext(), customAttributes);
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * this method refreshes the interest screen
	 * when the screen is visible
	 * provided the screen type is set to 1
	 *
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onCreate, while there is no activity or adapter yet, so both
		// are checked. The interest page refreshes only for screen type "1" and only once the
		// adapter has created it.
		if (getActivity() != null && pagerAdapter != null) {
			final String isEdition = "" + getActivity().getResources().getString(R.string.screen_type);
			if (isVisibleToUser && isEdition.equalsIgnoreCase("1") && pagerAdapter.getInterestFragment() != null) {
				((MagazineInterestFragment) pagerAdapter.getInterestFragment()).showInterestOrLoad();
			}
		}
	}

	/**
	 * this method repopulates the tabs
	 * and sets a new adapter to the pager
	 *
	 * @param currentTabIndex
	 */
	public void refreshPager(final int currentTabIndex) {
		// re populate the tabs
		populateTabs();

		// populateTabs above runs even when the fragment is not added, so tabLayout must already
		// be inflated. The new adapter starts again from the first tab.
		if (isAdded()) {
			pagerAdapter = new MagazinePagerAdapter(getChildFragmentManager());
			pagerAdapter.setScreenType(getActivity().getResources().getString(R.string.screen_type));
			setupPager(pagerAdapter);
		}
	}
	private void crossFadeIn(final View imageView, final View e) {

		imageView.animate().alpha(0.3f).setDuration(getResources().getInteger(
				android.R.integer.config_shortAnimTime))
				.setListener(null);

		e.animate().alpha(1f).setDuration(getResources().getInteger(
				android.R.integer.config_shortAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(final Animator animation) {
						e.setVisibility(View.VISIBLE);
					}
				});
	}

	private void crossFadeOut(final View imageView, final View e) {
		if(isAdded()) {
			imageView.animate().alpha(1f).setDuration(getResources().getInteger(
					android.R.integer.config_longAnimTime))
					.setListener(null);

			e.animate().alpha(0f).setDuration(getResources().getInteger(
					android.R.integer.config_longAnimTime))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(final Animator animation) {
							e
									.setVisibility(
											View.GONE);
						}
					});
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// pagerAdapter is created in onCreate, so this expects onCreate to have run.
		pagerAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

}
