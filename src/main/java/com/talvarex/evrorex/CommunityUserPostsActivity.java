/*
 * Shows one community user's profile as a two-tab pager, Posts and Likes, with both fragments
 * built from ids taken from the intent and the local user database. The activity is the fragments'
 * action listener: it starts follow tasks or a login screen, opens articles, and shares posts. To
 * share, it writes the post's drawable to a JPEG file on a background thread, then opens a share
 * chooser and logs analytics. A static edit button is shown only on the Posts tab after a fragment
 * reports through setEditable that the posts are editable. Clicking it switches the posts
 * fragment's adapter between enabled and disabled.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.fragment.CommunityLikesFragment;
import com.talvarex.evrorex.fragment.CommunityUserPosts;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.IssueSharingProperty;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FollowTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.utils.AppUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CommunityUserPostsActivity extends AppCompatActivity implements com.talvarex.evrorex.listeners.ArticleActionListener, FollowTask.FollowUserTaskListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Stay empty unless a non-empty "topUserId" extra arrives; getItem reads them when each page
     * fragment is created, so they must be set before the pager builds its pages.
     */
    private String topUserId = "", uuid = "", storeId = "";
    /**
     * Holds the Posts fragment most recently created by getItem; a fragment the pager restores
     * from saved state is not assigned here.
     */
    CommunityUserPosts postsFragment;
    private MagazineDatabase userDb;
    /**
     * An empty communityLang stands in for the stored "All" choice; likeFlag is null when the
     * intent has no "isLike" extra.
     */
    private String communityLang = "", likeFlag = "";
    private UserDetails userDetails;
    private String magazineId = "";
    boolean isLoading = false;
    /**
     * Set only through setEditable, and checked on each tab switch to decide whether the Posts tab
     * shows the edit button.
     */
    boolean canEdit = false;
    /**
     * True while the posts fragment's adapter is enabled for editing; every click on the button
     * flips it.
     */
    boolean isEditMode = false;

    public static ImageView modifyPostsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_user_posts);
        // The tabs and pager adapter are set up before the user fields are loaded.
        setupTabs();
        loadUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again here: another instance's onDestroy may have cleared the static button.
        modifyPostsButton = (ImageView) findViewById(R.id.modify_posts);
    }

    @Override
    protected void onDestroy() {
        // The static button is released only if it is still this activity's own.
        if (modifyPostsButton == findViewById(R.id.modify_posts)) {
            modifyPostsButton = null;
        }
        super.onDestroy();
    }

    private void loadUserData() {
        applyStatusBarColor(R.color.followingStatusColor);
        // The database is opened here only if it is not open already, before the user details are
        // read from it.
        userDb = new MagazineDatabase(this);
        if (userDb != null) {
            if (!userDb.getDatabase().isOpen()) {
                userDb.openDatabase();
            }
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("topUserId")) {
                topUserId = getIntent().getStringExtra("topUserId");
            }
        }
        // Read without a hasExtra check, so it may be null.
        likeFlag = getIntent().getStringExtra("isLike");
        // The user details, store id and language are loaded only when a target user id was given;
        // otherwise uuid and storeId stay empty.
        if (topUserId != null && !topUserId.isEmpty()) {
            userDetails = userDb.getUserDetails();
            // uuid is replaced only when the stored value is non-null, but storeId is copied as is
            // and may become null.
            if (userDetails.getUuID() != null) uuid = userDetails.getUuID();
            storeId = userDetails.getStoreID();
            communityLang = UserPrefs.getInstance(getApplicationContext()).getStringWithDefault("community_lang_selected", "All");
            if (communityLang.equals("All")) communityLang = "";
        }
    }

    private void setupTabs() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.community_user_post_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        tabLayout = (TabLayout) findViewById(R.id.community_user_post_sliding_tabs);
        // Tab indexes must match the adapter positions: 0 is Posts and 1 is Likes.
        tabLayout.addTab(tabLayout.newTab().setText("Posts"));
        tabLayout.addTab(tabLayout.newTab().setText("Likes"));

        viewPager = (ViewPager) findViewById(R.id.community_user_post_pager);
        final PostsPagerAdapter pagerAdapter = new PostsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager,
        // which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        modifyPostsButton = (ImageView) findViewById(R.id.modify_posts);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Returns null when that page is not attached or its weak reference was cleared;
                // the instanceof checks below also reject null.
                Fragment fragment = pagerAdapter.getExistingFragment(viewPager.getCurrentItem());

                // Returning to Posts while editable always leaves edit mode and restores the edit
                // icon; any other tab hides the button.
                if (tab.getPosition() == 0 && canEdit) {
                    isEditMode = false;
                    modifyPostsButton.setImageResource(R.drawable.for_you_edit);
                    modifyPostsButton.setVisibility(View.VISIBLE);
                    if (fragment instanceof CommunityUserPosts)
                        ((CommunityUserPosts) fragment).setAdapterEnabled(false);
                } else
                    modifyPostsButton.setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        modifyPostsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click only enables the adapter and leaves the icon as it is; the tick
                // icon comes only from showSavedTick.
                if (!isEditMode) {
                    isEditMode = true;
                    Fragment fragment = pagerAdapter.getExistingFragment(viewPager.getCurrentItem());
                    if (fragment instanceof CommunityUserPosts)
                        ((CommunityUserPosts) fragment).setAdapterEnabled(true);

                } else {
                    isEditMode = false;
                    modifyPostsButton.setImageResource(R.drawable.for_you_edit);
                    Fragment fragment = pagerAdapter.getExistingFragment(viewPager.getCurrentItem());
                    if (fragment instanceof CommunityUserPosts)
                        ((CommunityUserPosts) fragment).setAdapterEnabled(false);
                }
            }
        });
    }

    @Override
    public void startFollowTask(String userId, String userName, String followStatus) {
        // The task gets this activity as its FollowUserTaskListener; no reference to the task is
        // kept here.
        new FollowTask(CommunityUserPostsActivity.this, userId, userName, followStatus);
    }

    @Override
    public void openFollowingLogin(String userId, String userName, String followStatus) {
        // userId goes out as "grpId" and userName as "type"; this class does not override
        // onActivityResult for request code 56.
        Intent intent = new Intent(CommunityUserPostsActivity.this, FollowingLoginActivity.class);
        intent.putExtra("grpId", userId);
        intent.putExtra("type", userName);
        intent.putExtra("followStatus", followStatus);
        startActivityForResult(intent, 56);
    }

    @Override
    public void onArticleAction(Context context, GetArticle article, String uuID, String storeID, String communityLangValue, String isLike) {

    }

    @Override
    public void sharePost(Drawable drawable, PostModels.Post post) {
        // Unpacks the post into the image URL, issue, magazine, type, post id and title expected
        // by shareMagazineLink.
        shareMagazineLink(drawable, post.getImage(), post.getIssid(), post.getMagid(), post.getPosttype(), post.getPostid(), post.getTitle());

    }


    @Override
    public void setEditable(boolean editable) {

        this.canEdit = editable;
        // The button is shown only when editable and the pager is on position 0 (Posts); otherwise
        // it is hidden.
        if (editable && viewPager.getCurrentItem() == 0) {
            modifyPostsButton.setImageResource(R.drawable.for_you_edit);
            modifyPostsButton.setVisibility(View.VISIBLE);
        } else {
            modifyPostsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserActionResult(String postId, String followStatus, String type) {

    }

    public void showSavedTick() {
        // Shows the tick on whichever tab is current, without checking canEdit or the pager
        // position.
        modifyPostsButton.setImageResource(R.drawable.white_tick);
        modifyPostsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onArticleSelected(GetArticle article) {
        Intent mIntent = new Intent(this, ArticleActivity.class);
        mIntent.putExtra("article", article);
        // Always opens at position 0, tagged as coming from shared articles.
        mIntent.putExtra("position", 0);
        mIntent.putExtra("from", "shared_articles");
        startActivity(mIntent);

    }

    @Override
    public void onRefreshRequested() {
        // Only shows the network message; nothing is reloaded here.
        Toast.makeText(this, getResources().getString(R.string.net_toast_article), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the two profile pages and tracks which of them are currently attached, so the tab and
     * button handlers can reach the live fragment.
     */
    private class PostsPagerAdapter extends FragmentStatePagerAdapter {

        // Weak references to the fragments currently attached to the pager, keyed by position
        private final SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

        public PostsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages receive the same five arguments; only position 0 is remembered in
            // postsFragment.
            if (position == 0) {
                postsFragment = CommunityUserPosts.newInstance(uuid, topUserId, likeFlag, storeId, communityLang);
                return postsFragment;
            } else {
                return CommunityLikesFragment.newInstance(uuid, topUserId, likeFlag, storeId, communityLang);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state without calling getItem, so it
            // is recorded here rather than in getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Forgotten before super destroys it, so getExistingFragment never returns a page the
            // pager has let go.
            fragmentRefs.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getExistingFragment(int position) {
            final WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);
            return fragmentWeakReference != null ? fragmentWeakReference.get() : null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs added in setupTabs.
            return 2;
        }


    }


    /**
     * On Lollipop and later the window colours the status bar directly; on KitKat a tint helper
     * does it; on older versions nothing changes.
     */
    private void applyStatusBarColor(int colorID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorID));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper tintHelper = new StatusBarHelper(this);
            tintHelper.setTintEnabled(true);
            tintHelper.setTintColor(getResources().getColor(colorID));
        }
    }

    private void goBack() {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.getTitle();
        switch (id) {
            // The toolbar's back arrow finishes the activity, and super is still called
            // afterwards.
            case android.R.id.home:
                goBack();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void shareMagazineLink(final Drawable drawable, final String uri, final String issueId, final String magId, final String postType, final String postId, final String postTitle) {

        // Spaces in the image URL become %20; magazineId is kept for the analytics event name
        // built in sendShareIntent.
        final String imageUrl = uri.replaceAll(" ", "%20");
        magazineId = magId;

        final String shareMessage;
        // Post type "2" links to the magazine by magId alone; any other type links to the article
        // by magazine, issue and post ids.
        if (postType.equalsIgnoreCase("2")) {
            String url1 = "http://www.pagestand.example/share/mag/" + magId + "?mg_pf=android_pagestand";
            String utmUrl;

            // The user id is added as utm_ID only when it is non-null, non-empty and not "0"; for
            // example, user id 123 adds "&utm_ID=123".
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                utmUrl = url1 + "&utm_ID=" + userDetails.getUserID();
            } else {
                utmUrl = url1;
            }

            shareMessage = getString(R.string.read) + "  on " + getString(R.string.app_name) + " " + utmUrl;
        } else {
            String url1 = "http://www.pagestand.example/articles/" + magId + "/" + issueId + "/" + postId + "?mg_pf=android_pagestand";
            String utmUrl;
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                utmUrl = url1 + "&utm_ID=" + userDetails.getUserID();
            } else {
                utmUrl = url1;
            }

            shareMessage = postTitle + " Read more on Pagestand Community: " + getString(R.string.app_name) + " " + utmUrl;
        }

        // The String[] given as the varargs argument arrives unchanged as the objects array, so
        // the cast in doInBackground holds; index 0 is the image URL and index 1 the message.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                String[] strings = (String[]) objects;
                return createShareImage(strings);
            }

            @Override
            protected void onPostExecute(Object o) {
                onShareImageReady((IssueSharingProperty) o);
            }

            @Override
            protected void onProgressUpdate(Object[] params) {
                Void[] values = (Void[]) params;
                handleProgress(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected IssueSharingProperty createShareImage(String... params) {
                // Each share deletes the last file and writes a new temp.jpg into the same hidden
                // folder on external storage.
                String extr = Environment.getExternalStorageDirectory().toString();
                File mFolder = new File(extr + "/.PagestandShare");
                mFolder.mkdirs();
                File f = new File(mFolder, "temp.jpg");
                if (f.exists())
                    f.delete();

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    ((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                IssueSharingProperty sharingProperty = new IssueSharingProperty();
                sharingProperty.setScreenShotUri(Uri.fromFile(f));
                // params[1] is the share message, which is stored as the share URL.
                sharingProperty.setShareUrl(params[1]);

                return sharingProperty;
            }

            protected void handleProgress(Void... values) {
                super.onProgressUpdate(values);
            }
            // Runs on the main thread through onPostExecute and sends the message captured from
            // the enclosing method together with the saved image URI.
            protected void onShareImageReady(IssueSharingProperty sharingProperty) {
                super.onPostExecute(sharingProperty);
                sendShareIntent(shareMessage, sharingProperty.getScreenShotUri());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imageUrl, shareMessage});

    }

    /**
     * Any exception from the chooser or the tracking calls is caught and printed, so a failure
     * here has no visible effect on the screen.
     */
    private void sendShareIntent(String shareMessage, Uri shareUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The type is text/plain even though an image stream is attached as well.
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.read) + "  on " + getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareUri.toString()));
            startActivity(Intent.createChooser(shareIntent, "Share image"));
            String sessionId = AnalyticsConfig.getApiKey();

            // An analytics session is opened only to log one event named after magazineId, then
            // closed at once.
            FlurryAgent.onStartSession(getApplicationContext(), sessionId);
            FlurryTracker logger = new FlurryTracker(getApplicationContext());
            logger.logEvent("MagazineSharing" + magazineId, "Other");
            FlurryAgent.onEndSession(getApplicationContext());

            // The engagement event always reports type Magazine, whichever post type was shared.
            HashMap<String, Object> eventParam = new HashMap<>();
            eventParam.put("Platform", "More");
            eventParam.put("Type", "Magazine");
            eventParam.put("OS", "Android");
            AppUtils.trackEngagement(getApplicationContext(), eventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
