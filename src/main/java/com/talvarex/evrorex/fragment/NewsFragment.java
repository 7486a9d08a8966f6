/*
 * Shows live news categories for the chosen language and country as tabs over a ViewPager. When
 * the view is first built with an active transport, it fetches the categories from the CDN
 * service, caches a non-empty result to a per-language file and builds the tabs. A failure, an
 * empty result or no transport falls back to that cached file, or shows a retry layout whose click
 * repeats the same check. The root view is kept for the fragment's lifetime, so loading runs once
 * per instance. Selecting a tab moves the pager and logs engagement and Flurry events.
 */
package com.talvarex.evrorex.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.models.LiveCategory;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;

import app.adapters.LiveCategoryPagerAdapter;
import app.database.MagazineDatabase;
import app.evrorex.client.AppShareHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends Fragment {

    /**
     * Inflated once and reused; on later onCreateView calls it is detached from its old parent,
     * because a view can belong to only one parent.
     */
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout noInternetLayout;
    private String androidId;
    private UserDetails userDetails;
    private String userId;
    private AppShareHelper newsStore;
    private String language;
    /**
     * Stays "IN" unless the arguments bundle has a "country" key; the same value goes to the
     * category request and the pager adapter.
     */
    private String country = "IN";
    private FrameLayout animateLayout;
    private TextView failureTextView;
    /**
     * Replaced on each setupTabs call and kept so onDetach can clear its live models.
     */
    private LiveCategoryPagerAdapter pagerAdapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null) {
            if (getArguments().containsKey("country"))
                country = getArguments().getString("country");
        }
        MagazineDatabase dbHelper = new MagazineDatabase(getActivity());
        if(dbHelper.getDatabase().isOpen()){
            dbHelper.openDatabase();
        }
        // Read once at creation; setupTabs derives userId from it.
        userDetails = dbHelper.getUserDetails();
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        newsStore = new AppShareHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // First creation inflates the view and starts loading; a later call, such as on return
        // from the back stack, reuses the view with its tabs already set up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_fragment, container, false);

            animateLayout = rootView.findViewById(R.id.news_fragment_animate_layout);
            viewPager = rootView.findViewById(R.id.live_fragment_viewpager);
            tabLayout = rootView.findViewById(R.id.live_fragment_sliding_tabs);
            noInternetLayout = rootView.findViewById(R.id.noInternet);
            failureTextView = rootView.findViewById(R.id.news_fragment_failure_text_view);
            // Defaults to "en" and also names the cache file, so reads and writes for one language
            // hit the same file.
            language = UserPrefs.getInstance(getActivity()).getStringWithDefault("lang_selected","en");
            if (AppUtils.hasActiveTransport(getActivity())) {
                // Loading indicator; the request callback hides it on both success and failure.
                animateLayout.setVisibility(View.VISIBLE);
                loadLiveCategories(language);
            }else{
                showError();
            }
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs on every view creation; the new listener replaces the old one.
        setupRetryClick();
        return rootView;
    }

    /**
     * Handles a path that exists as a plain file: for example, a file at storagePath/news makes
     * mkdirs do nothing and isDirectory return false, so the file is deleted and the directory is
     * created.
     */
    private void ensureDirectory(String filePath) {
        File today = new File(filePath);
        if (!today.exists()) {
            today.mkdirs();
        }if (!today.isDirectory()) {
            today.delete();
            today.mkdirs();
        }
    }

    /**
     * Common fallback for no transport, an empty response and a failed request; a cached list with
     * at least one entry is shown as tabs, otherwise the pager is hidden and the retry layout
     * appears.
     */
    private void showError(){
        List<LiveCategory> cachedCategory = readCachedCategories();
        if (cachedCategory != null && cachedCategory.size() != 0) {
            setupTabs(cachedCategory);
        } else {
            viewPager.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            failureTextView.setText(getActivity().getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    private void loadLiveCategories(String language) {

        // Runs asynchronously; the pager stays empty until the callback calls setupTabs or
        // showError.
        Call<List<LiveCategory>> liveCategoriesCall = ApiServiceFactory.cdnLiveService().getLiveCategories(language, country);
        liveCategoriesCall.enqueue(new Callback<List<LiveCategory>>() {
            @Override
            public void onResponse(Call<List<LiveCategory>> call, Response<List<LiveCategory>> response) {
                // The response can arrive after the fragment is detached, when getActivity would
                // be null; isAdded skips all view work in that case.
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    // An empty list is handled as a failure and is never cached, so an earlier
                    // good cache survives an empty response.
                    if (response.body() != null && response.body().size() > 0) {
                        cacheCategories(response.body());
                        setupTabs(response.body());
                    } else {
                        showError();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<LiveCategory>> call, Throwable t) {
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    t.printStackTrace();
                    showError();
                }
            }
        });
    }

    private void setupRetryClick() {
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the pager before the transport check; if there is no transport and no
                // cache, showError hides it again.
                noInternetLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                if (AppUtils.hasActiveTransport(getActivity())) {
                    loadLiveCategories(language);
                }else{
                    showError();
                }
            }
        });

    }

    private void trackCategoryVisit(String category_id){
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

    }

    private List<LiveCategory> readCachedCategories() {
        // Same path cacheCategories writes to, keyed by the current language.
        String filePath = EvrorexApp.storagePath + "/news/" + language;

        try (FileInputStream fis = new FileInputStream(filePath);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (List<LiveCategory>) ois.readObject();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Categories are cached per language so they can be shown when offline
    private void cacheCategories(List<LiveCategory> categories) {

        String filePath = EvrorexApp.storagePath + "/news";
        // The directory must exist before the language name is appended, or FileOutputStream
        // cannot create the file.
        ensureDirectory(filePath);
        filePath += "/" + language;

        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(categories);
            // Closing the object stream also closes the underlying file stream.
            oos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null when no tabs were ever built, for example when no categories could be loaded.
        if(pagerAdapter!=null){
            pagerAdapter.clearLiveModels();
        }
    }

    public void setupTabs(final List<LiveCategory> categories) {
        // Clears earlier tabs so a second call, such as after a retry, does not add duplicates.
        tabLayout.removeAllTabs();

        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }

        // userId becomes "0" when the stored id is null, empty or already "0".
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }

        pagerAdapter = new LiveCategoryPagerAdapter(getChildFragmentManager(), categories,viewPager,language,country);
        viewPager.setAdapter(pagerAdapter);
        // The first category is shown without any tab selection, so its engagement event is logged
        // here.
        if(categories.size()>0) {
            HashMap<String, String> category_details = new HashMap<>();
            category_details.put("OS", "Android");
            category_details.put("Landing Page", "News Page");
            category_details.put("Engagement", "News Page - " + categories.get(0).getName());
            category_details.put("Page", "News Page");
            AppUtils.trackEngagement(getActivity(), category_details);
            trackCategoryVisit(categories.get(0).getCategory_id());
        }
        tabLayout.setVisibility(View.VISIBLE);

        // Swipes update the selected tab, and the listener below moves the pager on tab taps,
        // which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HashMap<String, String> category_details = new HashMap<>();
                category_details.put("OS", "Android");
                category_details.put("Landing Page", "News Page");
                category_details.put("Engagement", "News Page - " + tab.getText());
                category_details.put("Page", "News Page");
                AppUtils.trackEngagement(getActivity(), category_details);
                viewPager.setCurrentItem(tab.getPosition());
                if(categories.size()>0) {
                    trackCategoryVisit(categories.get(tab.getPosition()).getCategory_id());
                }

                // A Flurry session is opened and closed around this single log call; exceptions
                // are caught so a tracking failure cannot break the tab switch.
                try {
                    FlurryAgent.onStartSession(getActivity());
                    FlurryTracker flurryTracker = new FlurryTracker(getActivity());
                    flurryTracker.logNewsCategory(categories.get(tab.getPosition()).getName(), language);
                    FlurryAgent.onEndSession(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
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
