/*
 * Hosts a three-page ViewPager for groups, top users and friends, kept in step with a TabLayout in
 * both directions. onCreate reads the screen type and device id and builds a loading dialog.
 * onCreateView loads the stored user, starts a background device registration when a uuid exists,
 * and builds the pager. onActivityCreated then adds the tab labels. HomePagerAdapter creates each
 * page with the same argument set and keeps a reference to it, so the page-selection listener can
 * ask the shown page to reload. The top-users and friends pages reload only while their preference
 * flag is true, and the flag is cleared after the load.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.ChangeDevice;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class FollowingHomeFragment extends Fragment {
    View rootView;
    /**
     * These child references are set by HomePagerAdapter.getItem and stay null until the pager
     * creates that page, which is why every use checks for null.
     */
    FollowingTopUsersFragment topUsersFragment;
    FollowingFriendsFragment friendsFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView noInternetText;
    private String screenType;
    private UserDetails userDetails;
    private MagazineDatabase dbHelper;
    private LinearLayout noInternetLayout;
    private String uuid = "";
    private String storeId;
    private String androidId;
    private MagazineDatabase contentDatabase;
    private LoadingDialog loadingDialog;
    private Context context;
    private String communityLanguage;
    private String userStoreId;
    private HomePagerAdapter pagerAdapter;
    private FollowingRecommendFragment recommendFragment;
    /**
     * Its length is the adapter's page count, so each title needs a matching branch in getItem,
     * and tab index equals page index.
     */
    private String[] tabTitles = {"Groups", "TOP USERS", "FRIENDS"};
    private ArrayList<GroupsModel> groupList = new ArrayList<GroupsModel>();
    private ArrayList<GroupsModel> followedGroupList = new ArrayList<GroupsModel>();
    private ArrayList<GroupsModel> otherGroupList = new ArrayList<GroupsModel>();
    private ArrayList<TopUserModel> topUserList = new ArrayList<TopUserModel>();
    private ArrayList<TopUserModel> friendList = new ArrayList<TopUserModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenType = getActivity().getResources().getString(R.string.screen_type);
        context = getContext();
        androidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (getActivity() != null) {
            contentDatabase = new MagazineDatabase(getActivity());
        }
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.followinghome_fragment, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.mTabLyout);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        noInternetText = (TextView) rootView.findViewById(R.id.noInternetText);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
        setupRetryListener();

        // Falls back to "en" when no community language has been saved.
        communityLanguage = UserPrefs.getInstance(context).getStringWithDefault("community_lang_selected", "en");

        dbHelper = new MagazineDatabase(getActivity());
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        userDetails = dbHelper.getUserDetails();
        if (userDetails != null) {
            userStoreId = userDetails.getStoreID();
            uuid = userDetails.getUuID();
            // Device registration runs only when a stored user exists and its uuid is non-null.
            if (uuid != null) {
                registerDevice();
            }
        }


        // Builds the pager on the groups page before the tabs exist; onActivityCreated adds them
        // afterwards.
        setupViewPager(0);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tabs are added in tabTitles order, so tab position and page position match, which both
        // the tab listener and the page listener rely on.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void refreshContent() {
        // The groups refresh is attempted only with a network connection, but the pager is rebuilt
        // below either way.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (null != recommendFragment) {
                recommendFragment.refreshGroups();
            }
        }

        if (null != groupList) {
            setupViewPager(0);
        } else {
            viewPager.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }


    public void setupViewPager(int position) {
        // getChildFragmentManager throws when the fragment is not attached, so nothing is rebuilt
        // unless isAdded is true.
        if (isAdded()) {
            // storeId falls back to "4" when there is no user or its store id is null or empty;
            // getItem passes this value to every page.
            if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
                storeId = userDetails.getStoreID();
            } else {
                storeId = "4";
            }
            pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
            // Clearing first stops repeated setupViewPager calls from stacking one more tab-sync
            // listener each time.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // ViewPager keeps this single listener apart from the list filled by
            // addOnPageChangeListener, so the tab-sync listener and this one both receive page
            // events.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int pagePosition) {
                    if (pagePosition == 0) {
                        if (null != recommendFragment) {
                            // The groups page is only asked to refresh if the community has
                            // changed; whether it reloads is decided inside that fragment.
                            recommendFragment.refreshIfCommunityChanged();
                        }
                    } else if (pagePosition == 1) {
                        if (null != topUsersFragment) {
                            // For example, with "topuser" true, selecting page 1 calls
                            // loadTopUsers and then stores false. Later visits do not reload until
                            // the flag is set true again.
                            if (UserPrefs.getInstance(context).getBoolean("topuser")) {
                                topUsersFragment.loadTopUsers();
                                UserPrefs.getInstance(context).putBoolean("topuser", false);
                            }
                        }
                    } else if (pagePosition == 2) {
                        if (null != friendsFragment) {
                            // Same pattern as the top-users page, gated on the "fbfriends" flag.
                            if (UserPrefs.getInstance(context).getBoolean("fbfriends")) {
                                friendsFragment.loadFriends();
                                UserPrefs.getInstance(context).putBoolean("fbfriends", false);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    private void setupRetryListener() {
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Creates each page on demand and stores it in the matching field of the outer fragment, so
     * later callbacks can reach it.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // All three branches pass the same keys with catid fixed at "1". Country_Code and
            // userId are null when no user is stored.
            if (position == 0) {
                recommendFragment = new FollowingRecommendFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putString("storeid", storeId);
                args.putString("catid", "1");
                args.putString("Country_Code", userDetails != null ? userDetails.getCountry_Code() : null);
                args.putString("userId", userDetails != null ? userDetails.getUuID() : null);
                recommendFragment.setArguments(args);
                return recommendFragment;
            } else if (position == 1) {
                topUsersFragment = new FollowingTopUsersFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putString("storeid", storeId);
                args.putString("catid", "1");
                args.putString("Country_Code", userDetails != null ? userDetails.getCountry_Code() : null);
                args.putString("userId", userDetails != null ? userDetails.getUuID() : null);
                topUsersFragment.setArguments(args);
                return topUsersFragment;
            } else if (position == 2) {
                friendsFragment = new FollowingFriendsFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putString("storeid", storeId);
                args.putString("catid", "1");
                args.putString("Country_Code", userDetails != null ? userDetails.getCountry_Code() : null);
                args.putString("userId", userDetails != null ? userDetails.getUuID() : null);
                friendsFragment.setArguments(args);
                return friendsFragment;
            }
            // getCount returns 3, so positions stay within 0 to 2 and this return is not reached.
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }


    /**
     * Runs on the thread-pool executor, so it can run alongside other AsyncTasks instead of
     * waiting behind them.
     */
    private void registerDevice() {
        new AsyncTask<Void, Void, ChangeDevice>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ChangeDevice doInBackground(Void... params) {
                return sendChangeDevice(params);
            }

            protected ChangeDevice sendChangeDevice(Void... params) {
                // Sends "0" as the registration id when none has been saved.
                String regid = UserPrefs.getInstance(getContext()).getStringWithDefault("reg_id", "0");
                String an_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                String uuid = "";
                if (userDetails != null) {

                    // The uuid is sent only when the user also has a user id; otherwise an empty
                    // string is sent.
                    if (null != userDetails.getUserID() && userDetails != null) {
                        uuid = userDetails.getUuID();
                    }
                }
                ChangeDevice ct;
                try {
                    Call<ChangeDevice> call = ApiClient.getApiService().changeDevice(regid, an_id, uuid);
                    // A synchronous Retrofit call, which is allowed here only because
                    // doInBackground runs off the main thread.
                    Response<ChangeDevice> response = call.execute();
                    ct = response.body();

                } catch (Exception e) {
                    e.printStackTrace();
                    ct = null;
                }
                return ct;
            }

            @Override
            protected void onPostExecute(ChangeDevice changeDevice) {
                // The result goes to onChangeDeviceResult, which only passes it on to the base
                // onPostExecute.
                onChangeDeviceResult(changeDevice);
            }

            protected void onChangeDeviceResult(ChangeDevice changeDevice) {
                super.onPostExecute(changeDevice);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
