/*
 * Hosts the collection screen: a ViewPager of seven child pages with matching tabs, a menu button
 * and an unread-notification badge. onCreate builds the broadcast receiver and the seven tab
 * titles; onCreateView opens the database, adds tabs and the pager adapter, and wires tab
 * selection. Tab changes, onResume and onPause send analytics only for pages that implement
 * MarkerInterface, with a page event for the page shown and a duration event for the page left.
 * The receiver is registered in onResume and unregistered in onPause, and forwards broadcasts to
 * the pager adapter by type. onSaveInstanceState may remove every child fragment depending on the
 * lock screen and two preference flags.
 */
package com.talvarex.evrorex.fragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.DownloadReceiver;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.adapters.MainPagerAdapter;
import app.database.MagazineDatabase;

import java.util.HashMap;
import java.util.List;

public class MyCollectionFragmentNew extends Fragment
{
    private ViewPager viewPager;
    private ActionCallbacks homeNavigator;
    private String pageTitle;
    private AppBarLayout appBarLayout;
    /**
     * Index matches tab and pager position; tabNames[position] lowercased is the label sent with
     * page analytics.
     */
    private final String[] tabNames = new String[7];
    private MainPagerAdapter pagerAdapter;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    private MyReceiver receiver = null;
    private IntentFilter intentFilter = null;
    private Context context;
    private TabLayout tabLayout;
    private TextView notificationCount;
    private MagazineDatabase database;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initReceiver();

        if (getActivity() instanceof HomeActivity)
            homeNavigator = (ActionCallbacks) getActivity();

        if (getActivity() != null) {
            // Titles are stored in the same order addTabs adds the tabs, positions 0 to 6.
            tabNames[0] = getActivity().getResources().getString(R.string.on_my_device);
            tabNames[1] = getActivity().getResources().getString(R.string.clips);
            tabNames[2] = getActivity().getResources().getString(R.string.faves);
            tabNames[3] = getActivity().getResources().getString(R.string.purchased);
            tabNames[4] = getActivity().getResources().getString(R.string.saved_articles);
            tabNames[5] = getActivity().getResources().getString(R.string.bookmarks);
            tabNames[6] = getActivity().getResources().getString(R.string.my_topics);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.collection_fragment, container, false);
        tabLayout = view.findViewById(R.id.collectionTabLyout);
        viewPager = view.findViewById(R.id.collectionViewPager);
        notificationCount = view.findViewById(R.id.navigation_notification_count_textview);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        // ViewPager raises a limit below 1 to 1, so one page on each side of the current one is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);

        view.findViewById(R.id.img_open_menu).setOnClickListener(view1 -> {
            HashMap<String, String> params = new HashMap();
            params.put("OS", "Android");
            params.put("Engagement", "MC - Hamburger");
            params.put("Page", "My Collections Page");
            params.put("Landing Page", "Hamburger Page");
            AppUtils.trackEngagement(context, params);

            // The menu button logs an engagement event and calls onStart2 on the host only when
            // hosted by HomeActivity.
            if (homeNavigator != null) {
                homeNavigator.onStart2();
            }
        });

        // Opened here for updateNotificationBadge, which queries it in onResume.
        database = new MagazineDatabase(getContext());
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        // setupPager must run before setupTabListener and the setCurrentItem below, since both
        // need the tabs and adapter in place.
        setupPager();
        setupTabListener();

        // Jumps once to page 5 and clears the flag. The page listener selects tab 5, so
        // onTabSelected stores 5 under "collection" and onResume restores the same page.
        if (UserPrefs.getInstance(context).isBookmarksViewAll())
        {
            viewPager.setCurrentItem(5);
            UserPrefs.getInstance(context).setBoolean("bookmarks_viewall", false);
        }

        return view;
    }

    /**
     * Maps a tab position to a fixed key string; any position outside 0 to 6 falls back to
     * "on_my_device".
     */
    private static String tabKey(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) return "on_my_device";
        else if (tab.getPosition() == 1) return "clips";
        else if (tab.getPosition() == 2) return "favorites";
        else if (tab.getPosition() == 3) return "purchased";
        else if (tab.getPosition() == 4) return "saved_stories";
        else if (tab.getPosition() == 5) return "boomarks";
        else if (tab.getPosition() == 6) return "my_topics";
        else return "on_my_device";
    }

    /**
     * Asks the adapter for the page object at a position through instantiateItem and casts it to
     * Fragment, so its MarkerInterface type can be checked.
     */
    private Fragment getFragmentAt(int position) {
        return (Fragment) pagerAdapter.instantiateItem(viewPager, position);
    }

    private void setupTabListener() {
        // Swipes select the matching tab through this listener, so onTabSelected runs for swipes
        // as well as taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // -1 until the first selection, so the first selection sends only the new page's
            // event.
            int lastPosition = -1;
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
                // Each selection calls onRetry on the host, expands the app bar without animation
                // and saves the position under "collection" for onResume.
                homeNavigator.onRetry();
                appBarLayout.setExpanded(true, false);

                UserPrefs.getInstance(context).putInt("collection", tab.getPosition());
                HashMap params = new HashMap();
                params.put("OS", "Android");
                params.put("Landing Page", tab.getText());
                params.put("Engagement", "MC - " +tab.getText());
                params.put("Page", "My Collections Page");
                AppUtils.trackEngagement(context, params);

                String tabKey = tabKey(tab);
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("OS", "Android");
                // pageTitle is set by addTabs, giving labels such as "My Magazines - " followed by
                // the tab text.
                params2.put("Page", pageTitle+" - "+tab.getText());
                AppUtils.trackPageView(getContext(),params2);

                int newPosition = tab.getPosition();
                int oldTabId = viewPager.getId();

                // Moving from tab 1 to tab 3 sends a duration event labelled tabNames[1]
                // lowercased, then a page event labelled tabNames[3] lowercased.
                if (lastPosition != -1 && lastPosition != newPosition) {
                    Fragment lastFragment = getFragmentAt(lastPosition);
                    if (lastFragment instanceof MarkerInterface) {
                        UtilsKt.trackPageDurationBasic(context, "page_view", null, null, AppConstants.COLLECTION_SECTION, true, tabNames[lastPosition].toLowerCase());
                    }
                }
                Fragment currentFragment = getFragmentAt(newPosition);
                if (currentFragment instanceof MarkerInterface) {
                    UtilsKt.trackEventBasic(context, "page_view", null, null, AppConstants.COLLECTION_SECTION, true, tabNames[newPosition].toLowerCase());
                }

                lastPosition = newPosition;
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabKey(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * true sends a page event and false a duration event for the currently selected tab's page, so
     * onResume and onPause bracket the visible page's time.
     */
    private void trackPageView(boolean isForeground) {
        int tabPosition = tabLayout.getSelectedTabPosition();
        Fragment currentFragment = getFragmentAt(tabPosition);
        if (currentFragment instanceof MarkerInterface) {
            if (isForeground) {
                UtilsKt.trackEventBasic(context, "page_view", null, null, AppConstants.COLLECTION_SECTION, true , tabNames[tabPosition].toLowerCase());
            } else {
                UtilsKt.trackPageDurationBasic(context, "page_view", null, null, AppConstants.COLLECTION_SECTION, true, tabNames[tabPosition].toLowerCase());
            }
        }
    }

    /**
     * Returns early when not attached. Setting hasRefreshMyCollection to true lets
     * onSaveInstanceState remove child fragments; tabs are added before the adapter is attached.
     */
    public void setupPager()
    {
        if(!isAdded())
            return;

        UserPrefs.getInstance(getActivity()).setBoolean("hasRefreshMyCollection", true);
        addTabs();

        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
    }

    public void setAppBarExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 421 makes every page refresh through notifyDataSetChanged; other results are
        // ignored.
        if (resultCode == 421) {

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The pager adapter is refreshed before the superclass handles the new configuration.
        pagerAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        com.talvarex.evrorex.utils.ResourceCleaner.release();
    }

    @Override
    public void onDetach()
    {
        // Cleared on detach; the null checks before later pagerAdapter uses depend on this.
        pagerAdapter = null;
        super.onDetach();
    }

    public void onPause()
    {
        super.onPause();
        // Matches the registration in onResume so the receiver is active only while the screen is
        // in the foreground.
        if (getActivity() != null && receiver != null)
        {
            getActivity().unregisterReceiver(receiver);
        }

        trackPageView(false);
    }

    public void onResume()
    {
        // A section already set to "mg_deeplink" or "mg_pushNotification" is kept; every other
        // value is replaced with "mg_collection".
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection("mg_collection");
        }
        UserPrefs.getInstance(requireContext()).setEventSection(AppConstants.COLLECTION_SECTION);
        try
        {
            // On API 26 and later the flags overload registers the receiver as not exported; any
            // registration failure is logged instead of thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else
            {
                getActivity().registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e)
        {
            ErrorReporter.logException(e);
        }

        // The continue_read flag forces the first page and a refresh, then is cleared; otherwise
        // the tab saved under "collection" is restored, defaulting to 0.
        if (UserPrefs.getInstance(context).getBoolean("continue_read", false))
        {
            if (viewPager != null)
                viewPager.setCurrentItem(0);
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
            UserPrefs.getInstance(context).setBoolean("continue_read", false);
        }else
        {
            int currentlyOpenedItem = UserPrefs.getInstance(context).getIntWithDefault("collection", 0);
            if (viewPager != null) {
                viewPager.setCurrentItem(currentlyOpenedItem);
            }
        }

        super.onResume();

        updateNotificationBadge();

        // Runs after super.onResume and the badge update so the page event is sent for the tab
        // just restored.
        trackPageView(true);
    }

    /**
     * Counts unread notifications with the current time in whole seconds, passed as a string. A
     * count of 150 shows "100+", exactly 100 shows "100", and 0 hides the badge; nothing runs
     * while the activity is finishing.
     */
    private void updateNotificationBadge() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            String key = String.valueOf(System.currentTimeMillis() / 1000);
            int unreadNotificationCount = database.countUnreadNotifications(key);

            String unreadCount = unreadNotificationCount + "";
            if (unreadNotificationCount > 0) {

                if (unreadNotificationCount > 100) {
                    unreadCount = "100+";
                }
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(unreadCount);
            } else {
                notificationCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the title used in page-view labels, then adds one tab per stored title in index order.
     */
    private void addTabs()
    {
        pageTitle = "My Magazines";
        for (String tabName : tabNames)
        {
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }
    }

    /**
     * When the device is not locked and both hasRefreshMyCollection and collection_store_instance
     * are true (the latter defaulting to true), every child fragment is removed. In each other
     * case collection_store_instance is set to true, so a false value only skips one removal.
     */
    public void onSaveInstanceState(Bundle outState) {
        KeyguardManager myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if (!myKM.inKeyguardRestrictedInputMode()) {
            if (UserPrefs.getInstance(getActivity()).getBoolean("hasRefreshMyCollection", true)) {
                if (UserPrefs.getInstance(getActivity()).getBooleanDefaultTrue("collection_store_instance")) {
                    removeAllFragments(getChildFragmentManager());
                } else {
                    UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", true);
                }
            } else {
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", true);
            }
        } else {
            UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", true);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Removes each non-null child fragment in a single transaction. commitAllowingStateLoss is
     * used because this runs during state saving, where commit throws IllegalStateException.
     */
    private void removeAllFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments == null || fragments.isEmpty())
            return;

        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    private void initReceiver()
    {
        receiver = new MyReceiver();
        intentFilter = new IntentFilter();
        // The single action added here is the same one handleIntent checks for.
        intentFilter.addAction("com.talvarex.evrorex");
    }

    public class MyReceiver extends DownloadReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The superclass handles the broadcast first; any exception from the forwarding below
            // is logged rather than propagated.
            super.onReceive(context, intent);
            try
            {
                handleIntent(intent);
            } catch (Exception e)
            {
                ErrorReporter.logException(e);
            }

        }

        private void handleIntent(Intent intent)
        {
            if (intent != null && intent.getAction() != null)
            {
                if (intent.getAction().equals("com.talvarex.evrorex"))
                {
                    // Only the first comma-separated field of zero_pdf_position is used, so
                    // "12,abc" gives "12". A missing extra leaves both strings empty, and the
                    // broadcast is ignored.
                    String pdfPosition = "";
                    String zeroPdfPosition = "";
                    int type = intent.getIntExtra("type", -1);
                    try
                    {
                        zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                        if (zeroPdfPosition != null) {
                            pdfPosition = zeroPdfPosition.split(",")[0];
                        } else {
                            zeroPdfPosition = "";
                        }
                    } catch (Exception e)
                    {
                        ErrorReporter.logException(e);
                    }

                    if (!zeroPdfPosition.isEmpty() && !pdfPosition.isEmpty())
                    {
                        // A missing type extra gives -1, which is ignored like any type not
                        // handled by the switch.
                        if (type != -1)
                        {
                            // 0 means progress, 1 completed, 4 paused and 6 queued. Any other
                            // type is ignored.
                            switch (type)
                            {
                                case 0:
                                    pagerAdapter.dispatchSearch(pdfPosition, intent);
                                    break;
                                case 1:
                                    pagerAdapter.dispatchQuery(pdfPosition);
                                    break;
                                case 4:
                                    pagerAdapter.dispatchResult(pdfPosition, intent);
                                    break;
                                case 6:
                                    if (pagerAdapter != null) {
                                        pagerAdapter.dispatchUpdate(pdfPosition);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
}
