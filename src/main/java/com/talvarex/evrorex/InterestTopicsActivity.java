/*
 * Lets the user edit story languages and followed topics on a two-tab pager backed by fragment
 * pages. Each selection or deselection reported by a page is recorded in the added and removed
 * lists. When onFragmentCreated finds the grid page, it wires that page's continue button. The
 * button checks for a network connection and requires at least four saved category ids. It then
 * runs a background task that records the change and sets result 115, and afterwards a snackbar is
 * shown, the category names are logged to Flurry and the screen finishes.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.FollowingTopicsFragment;
import com.talvarex.evrorex.fragment.InterestGridFragment;
import com.talvarex.evrorex.fragment.StoriesLanguageFragment;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterestTopicsActivity extends AppCompatActivity implements InterestGridFragment.OnInterestChangeListener {
    /**
     * The pager widget that holds the languages and topics pages.
     */
    private ViewPager viewPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private TopicsPagerAdapter pagerAdapter;
    /**
     * Opened in onCreate after the views are set up; only the continue handler reads it, for user
     * details and category names.
     */
    private MagazineDatabase dbHelper;

    /**
     * Assigned only inside onFragmentCreated, which is why every use checks it for null first.
     */
    private TextView continueButton;
    private LinearLayout mainContent;

    /**
     * Preference key set to true whenever the continue task records a change.
     */
    private final String interestChangedKey = "myinterest_changed";
    private TabLayout tabLayout;
    /**
     * Categories selected since the last save, and categories deselected since then;
     * onCategorySelectionChanged moves entries between the two, and the background save clears
     * both.
     */
    private ArrayList addedTopics = new ArrayList();
    private ArrayList removedTopics = new ArrayList();

    /**
     * Builds a new helper on each call and opens its database only when it is not already open.
     */
    private void openDatabase() {
        dbHelper = new MagazineDatabase(InterestTopicsActivity.this);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.user_choice_pager);
        tabLayout = (TabLayout) findViewById(R.id.interest_topics_TabLayout);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        // The two tabs match the adapter's two pages: tab 0 is languages and tab 1 is topics.
        tabLayout.addTab(
                tabLayout.newTab().setText(getResources().getString(R.string.languages).toUpperCase()));
        tabLayout
                .addTab(tabLayout.newTab().setText(getResources().getString(R.string.my_topics).toUpperCase()));
        pagerAdapter = new TopicsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swipes move the tab indicator through this listener, and tab taps move the pager through
        // the listener below, so both stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Setting a listener to clicks on tabs
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Switches pages without a smooth-scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showSnackbar(final String text) {
        Snackbar snackbar = Snackbar
                .make(mainContent, "" + text, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // Restyles the snackbar's built-in message view with yellow text and fill gravity.
        TextView snackTxt = (TextView) sbView.findViewById(R.id.snackbar_text);
        snackTxt.setGravity(Gravity.FILL);
        snackTxt.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Four or more selected categories give the active color, matching the at-least-four rule
        // in the continue handler. For example, a count of 4 gives magColor and a count of 3 gives
        // my_interest_color.
        if (count > 3 && continueButton != null)
            continueButton.setBackgroundColor(getResources().getColor(R.color.magColor));
        else if (continueButton != null)
            continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 111 result for request 111 reloads the pages; because getItemPosition returns
        // POSITION_NONE, notifyDataSetChanged rebuilds both of them.
        if (requestCode == 111 && resultCode == 111) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes a View so it fits a click-handler signature, then runs the normal back handling.
     */
    public void onBackPressed(View view) {
        InterestTopicsActivity.this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talvarex.evrorex.R.layout.activity_interest_topics);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HashMap<String, String> trackPageInfo = new HashMap<>();
        trackPageInfo.put("OS", "Android");
        trackPageInfo.put("Page", "Stories Edit Page");
        AppUtils.trackPageView(InterestTopicsActivity.this, trackPageInfo);
        // initViews must come after setContentView because it looks views up; the database is
        // opened afterwards, before the user can press continue.
        initViews();
        openDatabase();
    }

    @Override
    public void onCategorySelectionChanged(String favCategory, boolean added) {
        // Moves a category from one pending list to the other. For example, selecting "A" and then
        // deselecting it leaves addedTopics empty and removedTopics ["A"]. Adding does not check
        // for an existing entry, so selecting twice adds "A" twice, and each remove drops only one
        // occurrence.
        if (added) {
            if (removedTopics.contains(favCategory)) {
                removedTopics.remove(favCategory);
            }
            addedTopics.add(favCategory);
        } else {
            if (addedTopics.contains(favCategory)) {
                addedTopics.remove(favCategory);
            }
            removedTopics.add(favCategory);
        }
    }

    @Override
    public void onFragmentCreated(String fragmentName) {
        // Compares fully qualified class names, ignoring case; notices from any other fragment are
        // ignored.
        if (fragmentName.equalsIgnoreCase(InterestGridFragment.class.getName())) {
            if (pagerAdapter != null) {
                // Looks up the page at position 2 by its recorded tag. getFragmentAt returns null
                // if no fragment was ever instantiated there, and the view check covers a fragment
                // whose view does not exist yet.
                InterestGridFragment fragment = (InterestGridFragment) pagerAdapter.getFragmentAt(2);
                if (fragment != null && fragment.getView()!= null) {
                    continueButton = (TextView) fragment.getView().findViewById(R.id.continueBtn);
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            HashMap<String, String> eventInfo = new HashMap<>();
                            eventInfo.putAll(new HashMap<String, String>() {
                                {
                                    put("OS", "Android");
                                    put("Engagement", "SE - Interests Save");
                                    put("Page", "Stories Edit Page");
                                }
                            });
                            AppUtils.trackEngagement(InterestTopicsActivity.this, eventInfo);
                            // Without an active transport nothing is saved, and only a no-internet
                            // snackbar is shown.
                            if (AppUtils.hasActiveTransport(InterestTopicsActivity.this)) {
                                UserPrefs.getInstance(InterestTopicsActivity.this).setBoolean("myinterest_selected", false);
                                UserPrefs.getInstance(InterestTopicsActivity.this).setBoolean("refresh_myinterest", false);
                                // The saved order is a comma-separated id list. "3,7,9,12" splits
                                // into four ids and passes the check below, while "3,7,9" gives
                                // three and shows the choose-at-least-four message.
                                String[] favCatArray = UserPrefs.getInstance(InterestTopicsActivity.this).getStringPref("mag_orderid").split(",");
                                final String selectedCategories = UserPrefs.getInstance(InterestTopicsActivity.this).getStringPref("mag_orderid");
                                // Keeps a copy of the current order under mag_temp_selected before
                                // the task runs.
                                UserPrefs.getInstance(InterestTopicsActivity.this).putStringValue("mag_temp_selected", UserPrefs.getInstance(InterestTopicsActivity.this).getStringPref("mag_orderid"));
                                String timeStampLong = String.valueOf(System.currentTimeMillis() / 1000);
                                if (favCatArray != null && favCatArray.length >= 4) {
                                    // The uuid is captured as final for the task, while the
                                    // profile push uses the separate user id and runs only when
                                    // that id exists.
                                    final String userId = dbHelper.getUserDetails().getUuID();
                                    if (dbHelper.getUserDetails().getUserID() != null) {
                                        AppUtils.pushProfileData(InterestTopicsActivity.this, dbHelper.getUserDetails().getUserID());
                                    }
                                    // Task params arrive as (userId, selectedCategories,
                                    // timeStampLong); doInBackground reads only the first two.
                                    new CoroutineAsyncTask<String, Void, Void>("mContinueBtn") {
                                        // Written in doInBackground and read in onPostExecute; it
                                        // alone decides whether the screen finishes.
                                        boolean changesSaved = false;

                                        @Override
                                        public Void doInBackground(String... params) {
                                            // With no pending additions or removals nothing is
                                            // recorded, changesSaved stays false, and the activity
                                            // stays open.
                                            if (addedTopics.size() > 0 || removedTopics.size() > 0) {
                                                // A non-empty uuid clears both pending lists, sets
                                                // the changed flag and reports result 115 to the
                                                // caller.
                                                if (params[0] != null && !params[0].equalsIgnoreCase("")) {
                                                    try {
                                                        removedTopics.clear();
                                                        addedTopics.clear();
                                                        changesSaved = true;
                                                        UserPrefs.getInstance(InterestTopicsActivity.this).setBoolean(interestChangedKey, true);
                                                        InterestTopicsActivity.this.setResult(115, new Intent());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ErrorReporter.logException(e);
                                                    }
                                                } else {
                                                    // A null or empty uuid instead writes the selected
                                                    // order (params[1]) back to mag_orderid and flags
                                                    // the change, without clearing the lists.
                                                    changesSaved = true;
                                                    UserPrefs.getInstance(InterestTopicsActivity.this).putStringValue("mag_orderid", params[1]);
                                                    UserPrefs.getInstance(InterestTopicsActivity.this).setBoolean(interestChangedKey, true);
                                                    InterestTopicsActivity.this.setResult(115, new Intent());
                                                }
                                            }
                                            return null;
                                        }

                                        @Override
                                        public void onPostExecute(Void integer) {
                                            super.onPostExecute(integer);
                                            if (changesSaved) {
                                                changesSaved = false;
                                                InterestTopicsActivity.this.showSnackbar(InterestTopicsActivity.this.getResources().getString(R.string.interest_changed));
                                                // Joins display names in saved order; for "3,7" the
                                                // result is name(3) + "," + name(7), with no leading
                                                // comma.
                                                String[] mag_order_array = selectedCategories.split(",");
                                                String selectedCatName = "";
                                                for (int i = 0; i < mag_order_array.length; i++) {
                                                    if (i != 0)
                                                        selectedCatName += "," + dbHelper.getCategoryName(mag_order_array[i]);
                                                    else
                                                        selectedCatName = dbHelper.getCategoryName(mag_order_array[i]);
                                                }
                                                // Flurry logging needs a uuid; a session is opened
                                                // and closed around the single log call, and a
                                                // failure is reported without stopping finish.
                                                if (userId != null) {
                                                    AnalyticsConfig.getApiKey();
                                                    try {
                                                        FlurryAgent.onStartSession(InterestTopicsActivity.this);
                                                        FlurryTracker mFlurryTracker = new FlurryTracker(InterestTopicsActivity.this);
                                                        mFlurryTracker.logMyInterests(userId, selectedCatName);
                                                        FlurryAgent.onEndSession(InterestTopicsActivity.this);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ErrorReporter.logException(e);
                                                    }
                                                }
                                                // Finishing here, only after a recorded change, is
                                                // what delivers result 115 to the caller.
                                                InterestTopicsActivity.this.finish();
                                            }
                                        }
                                    }.execute(userId, selectedCategories, timeStampLong);
                                } else {
                                    InterestTopicsActivity.this.showSnackbar(InterestTopicsActivity.this.getResources().getString(R.string.choose_atleast_4category));
                                }
                            } else {
                                InterestTopicsActivity.this.showSnackbar(InterestTopicsActivity.this.getResources().getString(R.string.no_internet));
                            }
                        }
                    });
                    TextView mMyInterest = (TextView) fragment.getView().findViewById(R.id.mTxtLabel);
                    TextView mMyInterestTitle = (TextView) fragment.getView().findViewById(R.id.mTxtMyInterest);
                    TextView swipeView = (TextView) fragment.getView().findViewById(R.id.swipe_textView);
                    // Hides the grid fragment's label, title and swipe hint on this screen.
                    mMyInterest.setVisibility(View.GONE);
                    swipeView.setVisibility(View.GONE);
                    mMyInterestTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pager adapter for the languages and topics pages.
     */
    private class TopicsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to the fragment tag recorded in instantiateItem, so getFragmentAt can
         * find the live fragment; a recreated page overwrites its entry.
         */
        private Map fragmentTags;
        private FragmentManager fragmentManager;

        public TopicsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new HashMap();
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // recreate all pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass creates or restores the fragment and gives it a tag; recording it
            // here is the only place the tag map is filled.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                String tag = ((Fragment) item).getTag();
                fragmentTags.put(position, tag);
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the language page with a "position" argument of 2, and position 1
            // gives the followed-topics page with 1; any other position yields null.
            switch (position) {
                case 0:
                    Bundle languageBundle = new Bundle();
                    languageBundle.putInt("position", 2);
                    Fragment fragment1 = StoriesLanguageFragment.newInstance();
                    fragment1.setArguments(languageBundle);
                    return fragment1;
                case 1:
                    Bundle followingBundle = new Bundle();
                    followingBundle.putInt("position", 1);
                    Fragment fragment = FollowingTopicsFragment.newInstance();
                    fragment.setArguments(followingBundle);
                    return fragment;
            }
            return null;
        }

        public Fragment getFragmentAt(int pos) {
            // Returns null for a position that was never instantiated; otherwise the
            // FragmentManager lookup can still return null if that fragment is gone.
            String tag = (String) fragmentTags.get(pos);
            if (tag == null) {
                return null;
            } else {
                return fragmentManager.findFragmentByTag(tag);
            }
        }
    }

}
