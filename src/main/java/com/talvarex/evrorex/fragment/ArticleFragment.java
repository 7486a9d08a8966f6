/*
 * Shows the stories screen: a toolbar with menu, interests and search buttons, an
 * unread-notification badge, and a two-page ViewPager kept in step with a TabLayout. onAttach
 * takes the host as the menu and search listener. onCreate opens the database, loads the user
 * details and reads the feed settings. onCreateView then wires the buttons and calls setupTabs,
 * which depends on that earlier state because the second page reads the store ID and the tab flag.
 * onResume refreshes the badge each time the screen returns. selectTab and refreshContent are
 * public entry points, and setupTabs also calls selectTab with the "tab" argument.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.models.UserDetails;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.utils.DhFeedConfigStore;
import com.talvarex.evrorex.utils.AppContextHolder;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

/**
 * Hosts two tabs: "For You" at position 0 and a second tab titled News or Latest, depending on
 * appSettings.getUseDhTab(). The tab labels, the pager titles, the page arguments and selectTab
 * all branch on that same flag, so a change to one must be made in all of them.
 */
public class ArticleFragment extends Fragment {
	/**
	 * Implemented by the host; the menu and search buttons forward to it, and the menu tap logs an
	 * engagement event first.
	 */
	public interface OnArticleMenuListener{
		void openMenu();
		void openSearch();
	}

	private Context context;
	private OnArticleMenuListener listener;

	private DhFeedConfigStore appSettings;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ArticlePagerAdapter pagerAdapter;
	View rootView;
	private MagazineDatabase userSession;
	private UserDetails userDetails;
	private RelativeLayout tabsLayout;
	private FrameLayout animateLayout;
	private TextView tvNotificationCount;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The host must implement OnArticleMenuListener; otherwise this cast throws
		// ClassCastException during attach.
		listener = (OnArticleMenuListener)context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database is opened only when it is not already open, and the user details are read
		// once here and kept for the pager, which passes their store ID to the second page.
		userSession = new MagazineDatabase(getActivity());
		if (!userSession.getDatabase().isOpen()) {
			userSession.openDatabase();
		}
		userDetails = userSession.getUserDetails();
		// Falls back to the application context when no activity is available, so appSettings is
		// set before setupTabs reads getUseDhTab.
		appSettings =
				DhFeedConfigStore.fromContext(getActivity() == null ? AppContextHolder.INSTANCE.getAppContext() : getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.articles_fragment, container, false);
		tabLayout = (TabLayout) rootView.findViewById(R.id.articleTabLyout);
		viewPager = (ViewPager) rootView.findViewById(R.id.articleViewPager);

		ImageView imgOpenMenu = (ImageView)rootView.findViewById(R.id.img_open_menu);
		ImageView imgOpenInterest = (ImageView)rootView.findViewById(R.id.img_open_interest);
		ImageView imgOpenSearch = (ImageView)rootView.findViewById(R.id.img_open_search);
		tabsLayout = rootView.findViewById(R.id.layout_tabs);
		animateLayout = (FrameLayout) rootView.findViewById(R.id.article_animate_layout);
		tvNotificationCount = (TextView) rootView.findViewById(R.id.navigation_notification_count_textview);

		// The menu and interests buttons get click handlers only when a listener is set; the
		// search button below is wired regardless and checks the listener at click time.
		if(listener != null) {
			imgOpenMenu.setOnClickListener(v ->{

				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("OS", "Android");
				hashMap.put("Engagement", "StoryP - Hamburger");
				hashMap.put("Page", "Stories Page");
				hashMap.put("Landing Page","Hamburger Page");
				AppUtils.trackEngagement(context,hashMap);

				listener.openMenu();
			});

			imgOpenInterest.setOnClickListener(v -> {
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("OS", "Android");
				hashMap.put("Engagement", "StoryP - My Interests Icon Click");
				hashMap.put("Page", "Stories Page");
				hashMap.put("Landing Page","Hamburger Page");
				AppUtils.trackEngagement(context,hashMap);

				// The activity, not this fragment, starts ComposeMainActivity, so the result for
				// request code 190 goes to the host activity's onActivityResult.
				Intent intent = new Intent(context, ComposeMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SHOW_LANGUAGE",true);
				intent.putExtra("forceCategory",true);
				((Activity)context).startActivityForResult(intent, 190);
			});
		}
		imgOpenSearch.setOnClickListener(v -> {
			if (listener != null) {
				listener.openSearch();
			}
		});

		// setupTabs uses tabLayout, viewPager, tabsLayout and animateLayout, so it must run after
		// every findViewById above.
		setupTabs();
		UserPrefs pref = UserPrefs.getInstance(getActivity());
		pref.putBoolean("IS_FROM_SRZ", false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the stored SRZ deep link when the fragment itself is destroyed, not merely when
		// its view goes away.
		DeepLinkPrefs.clearSrzDeepLink();
	}

	private void updateNotificationCount() {
		if (getActivity() == null || getActivity().isFinishing()) return;

		// The cutoff passed to countUnreadNotifications is the current time in whole epoch
		// seconds, as a decimal string.
		long currentEpochSecond = System.currentTimeMillis() / 1000;
		String today = String.valueOf(currentEpochSecond);

		int unseenCountInt = userSession.countUnreadNotifications(today);
		String unseenCountStr = unseenCountInt + "";
		// Counts above 100 show as "100+": 101 gives "100+" while 100 stays "100"; zero or below
		// hides the badge.
		if (unseenCountInt > 0) {
			if (unseenCountInt > 100) {
				unseenCountStr = "100+";
			}

			tvNotificationCount.setVisibility(View.VISIBLE);
			tvNotificationCount.setText(unseenCountStr);
		} else {
			tvNotificationCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateNotificationCount();
	}


	public class ArticlePagerAdapter extends FragmentPagerAdapter {

		public ArticlePagerAdapter(FragmentManager fm) {
			// The 1 is FragmentPagerAdapter's behavior flag that lets only the current page's
			// fragment reach the RESUMED state.
			super(fm, 1);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// The inherited result keeps the existing page fragments in place, so refreshContent's
			// notifyDataSetChanged re-reads count and titles without rebuilding pages.
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0){
				return getResources().getString(R.string.for_you);
			}else {
				return appSettings.getUseDhTab() ? getResources().getString(R.string.news) : getResources().getString(R.string.latest);
			}
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0){
				return ForYouFragment.newInstance();
			}else {
				// Every position other than 0 builds a fresh LatestFragment whose arguments carry
				// the user's store ID and category 0, plus storiesType and the configured tab name
				// only when the tab flag is on.
				Fragment fragment = new LatestFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putString("storeid", userDetails.getStoreID());
				bundle.putString("catid", "0");
				bundle.putString("catName", "Latest");
				if (appSettings.getUseDhTab()){
					bundle.putInt("storiesType", 16);
					bundle.putString("title", appSettings.getTabName());
				}
				fragment.setArguments(bundle);
				return fragment;
			}
		}
	}

	public void refreshContent (){
		if (isAdded()){
			// Does nothing until the fragment is attached.
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public void selectTab (String tabType){
		if (viewPager != null) {
			// Matching ignores case, and a name counts only if it fits the current flag: with the
			// flag on, "News" selects page 1 but "latest" falls through to page 0. Null and
			// unknown names also give page 0.
			if(tabType == null || tabType.equalsIgnoreCase("foryou")) {
				viewPager.setCurrentItem(0);
			}else if(appSettings.getUseDhTab() && tabType.equalsIgnoreCase("news")){
				viewPager.setCurrentItem(1);
			}else if(!appSettings.getUseDhTab() && tabType.equalsIgnoreCase("latest")){
				viewPager.setCurrentItem(1);
			} else{
				viewPager.setCurrentItem(0);
			}
		}
	}

	public void setupTabs(){
		if (isAdded()) {
			// Tabs and adapter are built only while attached; the two visibility changes at the
			// end of the method run either way.
			tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.for_you)));
			if (appSettings.getUseDhTab()) {
				tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.news)));
			} else {
				tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.latest)));
			}

			pagerAdapter = new ArticlePagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// Runs after setAdapter so that page 1 exists when setCurrentItem is called.
			selectTab(getArguments() == null ? null : getArguments().getString("tab"));

			tabLayout.setVisibility(View.VISIBLE);
			// This page listener moves the tab indicator on swipes, and the tab listener below
			// moves the pager on taps, keeping the two in step.
			viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
			// setupWithViewPager repopulates the tabs from the adapter's page titles, so the
			// titles returned by getPageTitle must match the labels added above.
			tabLayout.setupWithViewPager(viewPager);
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					Log.i("ArticleFragment", "onTabSelected: " + tab.getPosition());
					viewPager.setCurrentItem(tab.getPosition());
					// Page 1 is logged as "StoryP - Latest" even when its tab is titled News.
					if (tab.getPosition() == 0){
						HashMap<String,String> hashMap = new HashMap<>();
						hashMap.put("OS","Android");
						hashMap.put("Engagement", "StoryP - For You");
						hashMap.put("Page", "Stories Page");

						AppUtils.trackEngagement(getContext(),hashMap);
					}else {
						HashMap<String,String> hashMap = new HashMap<>();
						hashMap.put("OS","Android");
						hashMap.put("Engagement", "StoryP - Latest");
						hashMap.put("Page", "Stories Page");

						AppUtils.trackEngagement(getContext(),hashMap);
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					Log.i("ArticleFragment", "onTabUnselected: ");
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
					Log.i("ArticleFragment", "onTabReselected: ");
				}
			});
		}

		tabsLayout.setVisibility(View.VISIBLE);
		animateLayout.setVisibility(View.GONE);
	}
}
