/*
 * Hosts a tabbed ViewPager of MagazineContentFragment pages whose source depends on the "flag"
 * intent extra, held in tabMode: a full category list, search results, a user-interest list, or a
 * single named category (some opened from a push). onCreate styles the status bar and toolbar,
 * opens the database, then calls loadIntentData, which reads the extras, adds tabs and calls
 * setupViewPager to pick the start page and link tabs to pages. In some modes an app-indexing
 * client is built in onCreate and started and ended in onStart and onStop. The inner adapter reads
 * the activity's tabMode, categories, categoryId and the two maps each time it creates a page.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.fragment.MagazineContentFragment;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.SearchMagazinesModel;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MagazineCategoryActivity extends AppCompatActivity {
    private MagazineDatabase dbHelper;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private MagazinePagerAdapter pagerAdapter;
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<SearchMagazinesModel.Magazines> mSearchMagazineModel = new ArrayList<>();
    private ArrayList<Magazines> mMyInterestModel;
    private GoogleApiClient appIndexClient;
    private String contentName, pageUrl, contentDescription, contentType,categoryName;
    /**
     * Replaced in loadIntentData by the "flag" extra, or -1 when that extra is absent.
     */
    private int tabMode = 0;
    private String screenType, categoryId;
    /**
     * Both maps are keyed by category id; getItem passes null to the fragment for any id without
     * an entry.
     */
    private ArrayMap<String, ArrayList<Magazines>> mMagazinesByCategory = new ArrayMap<>();
    private ArrayMap<String, Integer> mMagazineCount = new ArrayMap<>();

    /**
     * A value of 1 means the screen was opened from search, which turns off app indexing.
     */
    private int fromSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magcategory);
        setStatusBarColor(R.color.magazineStatusColor);
        screenType = MagazineCategoryActivity.this.getResources().getString(R.string.screen_type);
        // A screen_type resource of "1" locks portrait and uses a smaller negative toolbar margin
        // than other screen types.
        if (screenType.equals("1")) {
            MagazineCategoryActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        if (!screenType.equals("1")) {
            params.setMargins(-25, 0, 0, 0);
        } else {
            params.setMargins(-5, 0, 0, 0);
        }
        dbHelper = new MagazineDatabase(this);
        // Opens the database only if it is not already open; onDestroy closes it.
        if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
        // Must follow the database setup, because mode 4 loads its categories from dbHelper.
        loadIntentData();
        // This is the raw extra, not the position setupViewPager may later correct by category
        // name, so the indexed category can differ from the page shown.
        int position = getIntent().getIntExtra("position", 0);
        fromSearch = getIntent().getIntExtra("from_search",0);
        if(fromSearch!=1 && tabMode!=5) {
            // In modes 1, 2 and 11 categories stays the initial empty list, so no indexing client
            // is built. In mode 0 the extra may be null, which is why null is checked.
            if(categories!=null && categories.size()>0) {
                appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
                contentName = categories.get(position).getName();
                contentDescription = "Periodix -" + categories.get(position).getName();
                contentType = "http://schema.org/Magazine";
                pageUrl = ("http://www.periodix.example/magazine/cat/" + categories.get(position).getCategory_id() + "/" + contentName);
                // Spaces are encoded first, then straight and curly apostrophes become a backslash
                // and a straight apostrophe. For example, "Kids' World" becomes "Kids'%20World"
                // and then "Kids\'%20World".
                pageUrl = pageUrl.replace(" ", "%20");
                pageUrl = pageUrl.replace("'", "\\'").replace("\u2019", "\\'");
            }
        }
    }

    private void loadIntentData() {
        // -1 when absent, which matches none of the branches below, so no tabs are added before
        // setupViewPager.
        tabMode = getIntent().getIntExtra("flag", -1);
        if (tabMode == 0) {
            categories = (ArrayList<Category>) getIntent().getSerializableExtra("categorymodel");
            addCategoryTabs();
        } else if (tabMode == 1) {
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            String key = getIntent().getStringExtra("key");
            mSearchMagazineModel = (ArrayList<SearchMagazinesModel.Magazines>) getIntent().getSerializableExtra("categorymodel");
            tabLayout.addTab(tabLayout.newTab().setText(key));
        } else if (tabMode == 2) {
            mMyInterestModel = (ArrayList<Magazines>) getIntent().getSerializableExtra("categorymodel");
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
        } else if (tabMode == 4) {
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            // The special "Popular on evrorex" category gets one tab. Any other name, or a null
            // name, loads the category list from the database and builds a tab for each category.
            if(categoryName!=null && !categoryName.equalsIgnoreCase("") && categoryName.equalsIgnoreCase("Popular on evrorex")) {
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.addTab(tabLayout.newTab().setText(categoryName));
            }else{
                categories = dbHelper.getCategories("1");
                addCategoryTabs();
            }
            // For a push open, the notification is marked read here when a uniqId is given, and
            // the open is logged with the push message.
            if (getIntent().hasExtra("isPush")) {
                if (getIntent().hasExtra("uniqId")) {
                    String uniqId = getIntent().getStringExtra("uniqId");
                    if(dbHelper!=null) {
                      dbHelper.markNotificationRead(uniqId);
                    }
                }
                String data = getIntent().getStringExtra("message");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_message", data);
                // report the push-notification open to AppsFlyer
                AppsFlyerLib.getInstance().logEvent(MagazineCategoryActivity.this, "af_opened_from_push_notification", eventValue);
            }
        } else if(tabMode ==5){
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            categories = (ArrayList<Category>) getIntent().getSerializableExtra("categorymodel");
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
            // Mode 5 logs the push open but leaves marking it read to the uniqId block below.
            if (getIntent().hasExtra("isPush")) {
                String data = getIntent().getStringExtra("message");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_message", data);
                AppsFlyerLib.getInstance().logEvent(MagazineCategoryActivity.this, "af_opened_from_push_notification", eventValue);
            }
        }else if(tabMode ==11){
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
        }
        // Runs after every branch so the pager always exists, even when no tabs were added.
        setupViewPager();
        // Uses a separate helper instance and closes its database after marking. In mode 4 a push
        // notification is therefore marked read twice.
        if (getIntent().hasExtra("uniqId")) {
            String notif_id = getIntent().getStringExtra("uniqId");
            if(notif_id != null && !notif_id.isEmpty()) {
                MagazineDatabase dbHelper = new MagazineDatabase(MagazineCategoryActivity.this);
                if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
                dbHelper.markNotificationRead(notif_id);
                dbHelper.getDatabase().close();
            }
        }
    }

    private void addCategoryTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are added in list order, so a tab's index equals its categories index, which
        // onTabSelected and getItem rely on.
        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }
    }

    private void setupViewPager() {
        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // A case-insensitive name match overrides the position extra and the first match wins. If
        // nothing matches, the extra is kept.
        if(categoryName!=null && !categoryName.equalsIgnoreCase("") && !categoryName.equalsIgnoreCase("Popular on evrorex")) {
            for (int i = 0; i <= categories.size() - 1; i++) {
                if (categories.get(i).getName().equalsIgnoreCase(categoryName)) {
                    position=i;
                    break;
                }
            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MagazinePagerAdapter(getSupportFragmentManager(), MagazineCategoryActivity.this, viewPager);
        viewPager.setAdapter(pagerAdapter);

        // Tabs and pages are linked both ways only in modes 0 and 4 when the category is not the
        // special one; other modes show a single tab.
        if (tabMode == 0 || tabMode == 4) {
            if (categoryName == null || (categoryName!=null && !categoryName.equalsIgnoreCase("Popular on evrorex"))) {
                showCategoryName(categories.get(position).getName());
                // Swiping the pager updates the selected tab, and the listener below moves the
                // pager when a tab is tapped.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                        // Each selection opens an analytics session, records the category name and
                        // closes the session.
                        String flurryKey = AnalyticsConfig.getApiKey();
                        FlurryAgent.onStartSession(MagazineCategoryActivity.this,flurryKey);
                        FlurryTracker analyticsTracker = new FlurryTracker(MagazineCategoryActivity.this);
                        analyticsTracker.trackCategory(categories.get(tab.getPosition()).getName());
                        FlurryAgent.onEndSession(MagazineCategoryActivity.this);
                        showCategoryName(categories.get(tab.getPosition()).getName());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            }
        }
        // Set after the adapter is attached so the start page can be created.
        viewPager.setCurrentItem(position);
    }

private void setStatusBarColor(int colorId) {
        // Lollipop and later colour the status bar directly, KitKat uses the tint helper, and
        // older versions leave it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorId));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper tinter = new StatusBarHelper(this);
            tinter.setStatusBarTintEnabled(true);
            tinter.setStatusBarTintColor(getResources().getColor(colorId));
        }
    }

    /**
     * Reads contentName, contentDescription and pageUrl, which are set only where onCreate builds
     * appIndexClient. onStart and onStop call this only when that client is non-null.
     */
    public Action buildAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName(contentName)
                .setDescription(contentDescription)
                .setUrl(Uri.parse(pageUrl)).build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Mode 4 is excluded here, so an indexing client built for mode 4 in onCreate is never
        // connected.
        if(tabMode!=4 && fromSearch!=1) {
            if (appIndexClient != null && tabMode!=5) {
                appIndexClient.connect();
                AppIndex.AppIndexApi.start(appIndexClient, buildAppIndexAction());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Uses the same conditions as onStart, so end is called exactly when start was called,
        // before disconnecting.
        if(tabMode!=4 && fromSearch!=1) {
            if (appIndexClient != null && tabMode!=5) {
                AppIndex.AppIndexApi.end(appIndexClient, buildAppIndexAction());
                appIndexClient.disconnect();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (dbHelper != null) dbHelper.getDatabase().close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opening from a push with isPush set to "1" launches SplashActivity before this screen
        // finishes, so going back lands at the app's start rather than leaving the app.
        if(getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")){
            Intent home = new Intent(this, SplashActivity.class);
            startActivity(home);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // notifyDataSetChanged makes the pager call getItemPosition for each live page, which
        // refreshes its grid for the new configuration.
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();

        super.onConfigurationChanged(newConfig);
    }

    private void showCategoryName(String categoryName) {
    }

    /**
     * Creates a new fragment for each requested position. The fragment's arguments depend on
     * tabMode, and it is handed the pager.
     */
    public class MagazinePagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        ViewPager viewPager;

        public MagazinePagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
            super(fm);
            this.context = context;
            this.viewPager = viewPager;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new MagazineContentFragment();
            Bundle data = new Bundle();
            if (tabMode == 1) {
                data.putSerializable("mSearchMagazineModel", mSearchMagazineModel);
                data.putString("categoryid", "0");
                data.putInt("flag", tabMode);
            } else if (tabMode == 2) {
                data.putSerializable("myInterestModel", mMyInterestModel);
                data.putInt("flag", tabMode);
            } else if (tabMode == 4) {
                if(categoryName!=null && categoryName.equalsIgnoreCase("Popular on evrorex")){
                    data.putString("categoryid", "" + categoryId);
                    data.putInt("flag", tabMode);
                    data.putSerializable("magazineList", mMagazinesByCategory.get(categoryId));
                    data.putSerializable("magazineCount", mMagazineCount.get(categoryId));
                }else {
                    categoryId = categories.get(position).getCategory_id();
                    data.putString("categoryid", "" + categoryId);
                    data.putInt("flag", tabMode);
                    data.putSerializable("magazineList", mMagazinesByCategory.get(categoryId));
                    data.putSerializable("magazineCount", mMagazineCount.get(categoryId));
                }
            } else if(tabMode == 5){
                data.putString("categoryid", "" + categoryId);
                data.putInt("flag", tabMode);
                data.putSerializable("magazineList", mMagazinesByCategory.get(categoryId));
                data.putSerializable("magazineCount", mMagazineCount.get(categoryId));
                // In mode 5 the category list is passed under the "myInterestModel" key, the same
                // key mode 2 uses for its magazine list.
                data.putSerializable("myInterestModel", categories);
            }else if(tabMode == 11){
                data.putString("categoryid", "" + categoryId);
                data.putInt("flag", tabMode);
                data.putSerializable("magazineList", mMagazinesByCategory.get(categoryId));
                data.putSerializable("magazineCount", mMagazineCount.get(categoryId));
            } else{
                categoryId = categories.get(position).getCategory_id();
                data.putString("categoryid", "" + categoryId);
                data.putInt("flag", tabMode);
                data.putSerializable("magazineList", mMagazinesByCategory.get(categoryId));
                data.putSerializable("magazineCount", mMagazineCount.get(categoryId));
            }
            ((MagazineContentFragment) fragment).setViewPager(this.viewPager);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            // A layout with one tab always gives one page, whatever the per-mode size. For
            // example, mode 1 with 30 search results still shows one page. Modes 5 and 11 get
            // their page only through this rule.
            if(tabLayout != null && tabLayout.getTabCount() == 1) return 1;
            if (tabMode == 0)
                return categories.size();
            else if (tabMode == 1)
                return mSearchMagazineModel.size();
            else if (tabMode == 2)
                return mMyInterestModel.size();
            else if (tabMode == 4)
                return categories.size();
            else
                return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Refreshes the grid, then returns the default result, so existing fragments are kept
            // rather than rebuilt.
            if (object instanceof MagazineContentFragment) ((MagazineContentFragment) object).refreshGridLayout();
            return super.getItemPosition(object);
        }
    }
}
