/*
 * Shows the user's collection as a tabbed ViewPager, where an integer section id (1 magazines, 2
 * topics, 3 articles, 4 news, 5 bookmarks) picks the pager adapter and the tab titles.
 * onActivityCreated reads "position" from the arguments, passes it to showCollection, and then
 * links pager and tabs so that swiping and tapping stay in step, with each tab choice sent as a
 * page view. A download receiver, registered in onResume and unregistered in onStop, passes
 * download events to the magazines or bookmarks adapter according to currentSection. UserPrefs
 * flags carry state between calls: a pending page position, a continue-reading flag, and the flags
 * that decide whether child fragments are dropped when state is saved.
 */
package com.talvarex.evrorex.fragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvarex.evrorex.DownloadReceiver;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.b.NewsPagerAdapter2;
import com.talvarex.evrorex.b.BookmarksPagerAdapter;
import com.talvarex.evrorex.b.MagazinesPagerAdapter;
import com.talvarex.evrorex.b.ArticlesPagerAdapter;
import com.talvarex.evrorex.b.TopicsPagerAdapter;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.HomeCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment showing the user's collection sections in tabs
 */
public class MyCollectionFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Section id last passed to showCollection. It starts at 0, which no branch uses, so the first
     * call with ids 1 to 5 always rebuilds the tabs.
     */
    private int currentSection;
    private MagazinesPagerAdapter magazinesAdapter;
    private TopicsPagerAdapter topicsAdapter;
    private ArticlesPagerAdapter articlesAdapter;
    private BookmarksPagerAdapter bookmarksAdapter;
    private NewsPagerAdapter2 newsAdapter;

    /**
     * Last tab position the user chose. Each new adapter is moved back to this page, so the
     * position survives switching sections.
     */
    private int selectedTab;
    private String pageTitle;

    /**
     * Magazine-section tab titles, filled in onCreate. Array order is the order in which
     * populateTabs adds the tabs.
     */
    private String[] tabTitles = new String[7];
    private String[] topicTitles = new String[1];
    private String[] articleTitles = new String[1];
    private String[] newsTitles = new String[2];

    /**
     * Stays null unless the host activity is a HomeActivity. It is called on every tab selection.
     */
    private HomeCallback homeCallback;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onResume so that receiver and filter exist when they are registered.
        initReceiver();

        if (getActivity() instanceof HomeActivity) {
            homeCallback = (HomeCallback) getActivity();
        }

        // Titles are read from resources once per creation, so a locale change only takes effect
        // when the fragment is created again.
        tabTitles[0] = getActivity().getResources().getString(R.string.on_my_device);
        tabTitles[1] = getActivity().getResources().getString(R.string.faves);
        tabTitles[2] = getActivity().getResources().getString(R.string.purchased);
        tabTitles[3] = getActivity().getResources().getString(R.string.saved_articles);
        tabTitles[4] = getActivity().getResources().getString(R.string.clips);
        tabTitles[5] = getActivity().getResources().getString(R.string.bookmarks);
        tabTitles[6] = getActivity().getResources().getString(R.string.my_topics);

        topicTitles[0] = getActivity().getResources().getString(R.string.my_topics);
        articleTitles[0] = getActivity().getResources().getString(R.string.saved_articles);
        newsTitles[0] = getActivity().getResources().getString(R.string.saved_news);
        newsTitles[1] = getActivity().getResources().getString(R.string.sources);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapters and for UserPrefs in onResume, which do not use
        // getActivity().
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.collection_fragment, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.collectionTabLyout);
        viewPager = (ViewPager) rootView.findViewById(R.id.collectionViewPager);

        return rootView;
    }

    /**
     * Method to request the grid data for required mode
     */
    public void showCollection(int id) {
        // Without this guard, getActivity and getChildFragmentManager are not usable before attach
        // or after detach.
        if (isAdded()) {
            // onSaveInstanceState reads this flag to decide whether to remove child fragments.
            UserPrefs.getInstance(getActivity()).putBoolean("hasRefreshMyCollection", true);

            // Tabs are rebuilt only when the section changes. A repeat call with the same id keeps
            // the tabs but still installs a fresh adapter below.
            if (currentSection != id) {
                populateTabs(id);
            }

            currentSection = id;

            if (id == 1) { //Magazines tab
                // Every call builds a new adapter on the child fragment manager, replacing
                // whatever the pager held.
                magazinesAdapter = new MagazinesPagerAdapter(getChildFragmentManager(), context);
                viewPager.setAdapter(magazinesAdapter);
                // When continueReadViewAll is present and true, selectedTab is not restored and
                // the pager keeps the page the new adapter starts on.
                if (!getArguments().containsKey("continueReadViewAll")
                        || !getArguments().getBoolean("continueReadViewAll")) {
                    viewPager.setCurrentItem(selectedTab);
                }

                // clicked_collection_pos is a one-shot request where -1 means none. For example, a
                // stored 2 selects page 2 and is then reset to -1, so it applies only once.
                if (UserPrefs.getInstance(getActivity()).getIntWithDefault("clicked_collection_pos", -1) != -1) {
                    selectPage(UserPrefs.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    UserPrefs.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }

            } else if (id == 2) {
                topicsAdapter = new TopicsPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(topicsAdapter);
                viewPager.setCurrentItem(selectedTab);

                if (UserPrefs.getInstance(getActivity()).getIntWithDefault("clicked_collection_pos", -1) != -1) {
                    selectPage(UserPrefs.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    UserPrefs.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }

            } else if (id == 3) {
                articlesAdapter = new ArticlesPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(articlesAdapter);
                viewPager.setCurrentItem(selectedTab);

                if (UserPrefs.getInstance(getActivity()).getIntWithDefault("clicked_collection_pos", -1) != -1) {
                    selectPage(UserPrefs.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    UserPrefs.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }

            } else if (id == 4) {
                newsAdapter = new NewsPagerAdapter2(getChildFragmentManager());
                viewPager.setAdapter(newsAdapter);
                viewPager.setCurrentItem(selectedTab);

                if (UserPrefs.getInstance(getActivity()).getIntWithDefault("clicked_collection_pos", -1) != -1) {
                    selectPage(UserPrefs.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    UserPrefs.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }

            } else if (id == 5) {
                // Unlike the other sections, bookmarks ignore any pending clicked_collection_pos.
                bookmarksAdapter = new BookmarksPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(bookmarksAdapter);
                viewPager.setCurrentItem(selectedTab);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Child fragments are removed only when the screen is not locked, hasRefreshMyCollection
        // is true (default true) and collection_store_instance is already true. In every other
        // case only collection_store_instance is set to true. For example, with the flag false,
        // the first save sets it and a later unlocked save removes the children.
        KeyguardManager myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if (!myKM.inKeyguardRestrictedInputMode()) {
            if (UserPrefs.getInstance(getActivity()).getBoolean("hasRefreshMyCollection", true)) {
                if (UserPrefs.getInstance(getActivity()).getBooleanDefaultFalse("collection_store_instance")) {
                    removeFragments(getChildFragmentManager());
                } else {
                    UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", true);
                }
            } else {
                UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", true);
            }
        } else {
            UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", true);
        }

        // super runs last, after any removal transaction has been queued.
        super.onSaveInstanceState(outState);
    }

    /**
     * Removes every non-null child fragment in one transaction. commitAllowingStateLoss lets it go
     * ahead even after the manager's state is saved, where commit would throw.
     */
    private void removeFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();

        // A null or empty list skips building a transaction.
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : fragments) {
                if (f != null) {
                    ft.remove(f);
                }
            }
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        // Drops the adapter references on detach. Each one is created again by the next
        // showCollection call.
        if (bookmarksAdapter != null) {
            bookmarksAdapter = null;
        }

        if (newsAdapter != null) {
            newsAdapter = null;
        }

        if (magazinesAdapter != null) {
            magazinesAdapter = null;
        }

        if (topicsAdapter != null) {
            topicsAdapter = null;
        }

        if (articlesAdapter != null) {
            articlesAdapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getInt returns 0 when "position" is missing. Id 0 matches no branch, so no adapter is
        // set and the tabs stay unchanged.
        if (getArguments() != null) {
            showCollection(getArguments().getInt("position"));
        }

        //Setup listener for pager changes and tab selection
        setupTabListener();
    }

    /**
     * Also sets pageTitle, the prefix of every tracked page name. Any other id, including 5,
     * clears the tabs, adds none and leaves pageTitle unchanged.
     */
    private void populateTabs(int id) {
        tabLayout.removeAllTabs();

        if (id == 1) {
            pageTitle = "My Magazines";

            for (int i = 0; i < tabTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
            }
        } else if (id == 2) {
            pageTitle = "My Topics";

            for (int i = 0; i < topicTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(topicTitles[i]));
            }
        } else if (id == 3) {
            pageTitle = "My Articles";

            for (int i = 0; i < articleTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(articleTitles[i]));
            }
        } else if (id == 4) {
            pageTitle = "My News";

            for (int i = 0; i < newsTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(newsTitles[i]));
            }
        }
    }

    private void setupTabListener() {
        // Page swipes move the tab indicator through this listener, while the tab listener below
        // moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The position is stored so that the next showCollection reopens this tab.
                        viewPager.setCurrentItem(tab.getPosition(), true);
                        selectedTab = tab.getPosition();

                        homeCallback.onCollectionTabSelected();

                        // The page name joins the section and tab, for example "My Magazines - "
                        // followed by the selected tab's text.
                        HashMap params = new HashMap<>();
                        params.put("OS", "Android");
                        params.put("Page", pageTitle + " - " + tab.getText());
                        AppUtils.trackPageView(getContext(), params);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Do nothing
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Do nothing
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the magazines and bookmarks sections are refreshed on a configuration change.
        if (currentSection == 1) {
            magazinesAdapter.refresh();
        } else if (currentSection == 5) {
            bookmarksAdapter.refresh();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        // Registered on every resume and matched by the unregister in onStop, so broadcasts arrive
        // only while the fragment is started.
        getActivity().registerReceiver(receiver, filter);

        // continue_read is a one-shot flag: it moves to the first page, refreshes the magazines
        // adapter if one exists, and is reset to false.
        if (Boolean.valueOf(UserPrefs.getInstance(context).getBoolean("continue_read", false))) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            if (magazinesAdapter != null) {
                magazinesAdapter.refresh();
            }
            UserPrefs.getInstance(context).putBoolean("continue_read", false);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        // If unregistering throws, the error is printed and the receiver reference is cleared.
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
            receiver = null;
        }
        super.onStop();
    }

    /**
     * Initialize receiver for download receiver
     */
    private MyReceiver receiver = null;
    /**
     * Matches only broadcasts whose action is the app's package name, the same action
     * handleBroadcast checks again.
     */
    private IntentFilter filter = null;

    private void initReceiver() {
        receiver = new MyReceiver();
        filter = new IntentFilter();
        filter.addAction("com.talvarex.evrorex");
    }

    /**
     * DownloadReceiver's own handling runs first, and only then does this fragment's dispatch run.
     * Exceptions from the dispatch are logged to ErrorReporter rather than thrown back into the
     * broadcast.
     */
    public class MyReceiver extends DownloadReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            try {
                handleBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }
        }

        private void handleBroadcast(Intent intent) {
            if (null != intent && intent.getAction().equals("com.talvarex.evrorex")) {
                // -1 means the broadcast carried no type, and such a broadcast is dropped below.
                int type = intent.getIntExtra("type", -1); //Type of broadcast
                String magId = "";
                String positionString = "";
                try {
                    // The extra holds comma-separated fields, and the first field is the magazine
                    // id. For example, "123,4" gives magId "123". A missing extra throws, the
                    // error is logged, and magId stays empty.
                    positionString = intent.getStringExtra("zero_pdf_position");
                    magId = positionString.split(",")[0];
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                }

                // Drops a broadcast that has no position, an empty id, or no type. For example, a
                // position of "" splits to one empty field and ends here.
                if (positionString == null || positionString.equals("") || magId.equals("") || type == -1) {
                    return;
                }

                // Type 0 goes to onDownloadCompleted, 1 to onDownloadFailed, 4 to
                // onDownloadProgress and 6 to onPdfCorrupted. Other types are ignored, and only
                // sections 1 and 5 receive any event.
                switch (type) {
                    case 0:
                        if (currentSection == 1) {
                            magazinesAdapter.onDownloadCompleted(magId, intent);
                        } else if (currentSection == 5) {
                            bookmarksAdapter.onDownloadCompleted(magId, intent);
                        }
                        break;
                    case 1:
                        if (currentSection == 1) {
                            magazinesAdapter.onDownloadFailed(magId);
                        } else if (currentSection == 5) {
                            bookmarksAdapter.onDownloadFailed(magId);
                        }
                        break;
                    case 4:
                        if (currentSection == 1) {
                            magazinesAdapter.onDownloadProgress(magId, intent);
                        } else if (currentSection == 5) {
                            bookmarksAdapter.onDownloadProgress(magId, intent);
                        }
                        break;
                    case 6:
                        if (magazinesAdapter != null && currentSection == 1) {
                            magazinesAdapter.onPdfCorrupted(magId);
                        } else if (currentSection == 5) {
                            bookmarksAdapter.onPdfCorrupted(magId);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Moves the pager without animation. It is used for pending clicked_collection_pos requests
     * and can be called from outside.
     */
    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 421 triggers a refresh, and only when a magazines adapter exists.
        if (resultCode == 421) {
            if (magazinesAdapter != null) {
                magazinesAdapter.refresh();
            }
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
