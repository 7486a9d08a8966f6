/*
 * Shows a vertical list of users linked to the signed-in user, either their followers or the
 * accounts they follow, chosen by the "follower" intent extra. onCreate opens the local database
 * to read the stored user's id, sets up the toolbar and list views, then calls loadFollowers.
 * loadFollowers runs a background task that re-reads the user, picks the matching service call and
 * passes the result to the main thread. There the adapter is created on the first load and updated
 * on later ones, and the empty-state text and the list swap visibility. The activity is registered
 * as the adapter's action listener, but both callbacks do nothing.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvarex.evrorex.adapters.FollowingFriendsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.views.MProgress;

import java.util.List;

import retrofit2.Call;

public class GetUserFollower extends AppCompatActivity implements FollowingFriendsAdapter.FriendActionListener {

    private RecyclerView followerList;
    private MProgress progressBar;
    private TextView emptyText;
    private TextView titleText;

    private Toolbar toolbar;
    /**
     * Stays empty unless the intent supplies "follower"; only the exact, case-sensitive values
     * "follower" and "following" select a service call.
     */
    private String followType = "";
    private FollowingFriendsAdapter adapter;
    private MagazineDatabase storage;
    private UserDetails currentUser;
    /**
     * Stays empty when no user is stored or the stored user has no id, and is then sent to the
     * service as is.
     */
    private String userUuid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getfollowers);

        storage = new MagazineDatabase(this);
        // The database is opened only if it is not already open, and this must happen before
        // getUserDetails reads from it.
        if (!storage.getDatabase().isOpen()) storage.openDatabase();
        currentUser = storage.getUserDetails();
        if (currentUser != null && null != currentUser.getUuID()) userUuid = currentUser.getUuID();



        setStatusBarColor(R.color.followingStatusColor);
        titleText = (TextView) findViewById(R.id.getfollowertext);
        toolbar = (Toolbar) findViewById(R.id.community_user_post_activity_toolbar);
        followerList = (RecyclerView) findViewById(R.id.getuser_follow);
        progressBar = (MProgress) findViewById(R.id.progress_wheelgetuser);
        emptyText = (TextView) findViewById(R.id.getfollowers_internetcheck);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        followerList.setLayoutManager(linearLayoutManager);
        // The 3.0 value goes through AppUtils.scaleToDensity and is cast to int, which drops any
        // fraction of a pixel.
        int spacingInPixels = (int) AppUtils.scaleToDensity(3.0F, getApplicationContext());
        followerList.addItemDecoration(new GetUserFollower.SpaceDecoration(spacingInPixels));


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // One extra both chooses the request and becomes the title, for example "following" is
        // shown as "FOLLOWING".
        if (getIntent().getStringExtra("follower") != null) {
            followType = getIntent().getStringExtra("follower");
            titleText.setText(String.valueOf(followType).toUpperCase());
        }
        loadFollowers();
    }

    @Override
    public void openUserPosts(String userId, String followerId) {

    }

    @Override
    public void openFollowLogin(String userId, String followerName, String followerCount) {

    }

    /**
     * Gives each row top and bottom spacing; with spacing 3 the first row gets 6 above and 3
     * below, every other row 3 and 3, so adjacent rows end up 6 pixels apart.
     */
    public class SpaceDecoration extends RecyclerView.ItemDecoration {
        private int spacing;


        public SpaceDecoration(int spacing) {
            this.spacing = spacing;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // the first item gets double top spacing
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.getTitle();
        // The toolbar's back arrow closes the screen, but the call still falls through to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadFollowers() {

        // Raw AsyncTask: the empty String[] passed to executeOnExecutor arrives as params, so the
        // String[] cast holds. The thread-pool executor lets it run alongside other tasks.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fetchFollowersInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onFollowersLoaded((List) result);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            // Any exception is caught and yields null, including the NullPointerException thrown
            // when followType matches neither value and serviceCall stays null; onFollowersLoaded
            // treats null like an empty list.
            protected List<TopUserModel> fetchFollowersInBackground(String... params) {
                List<TopUserModel> followers = null;
                try {
                    // re-read the current user before calling the service
                    currentUser = storage.getUserDetails();
                    // Runs on the worker thread and writes activity fields that onCreate also
                    // wrote on the main thread.
                    if (currentUser != null && currentUser.getUuID() != null) userUuid = currentUser.getUuID();


                    ApiServices service = ApiClient.getUserService();
                    Call<List<TopUserModel>> serviceCall = null;
                    if (followType.equals("follower"))
                        serviceCall = service.getUserFollower(userUuid);
                    else if (followType.equals("following"))
                        serviceCall = service.getUserFollowing(userUuid);
                    followers = serviceCall.execute().body();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return followers;
            }

            // The super call reaches AsyncTask's default onPostExecute, which does nothing.
            protected void onFollowersLoaded(List<TopUserModel> result) {
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    // The adapter is built once and reused afterwards, so repeated loads replace
                    // its list rather than rebinding the RecyclerView.
                    if (followerList.getAdapter() == null) {
                        adapter = new FollowingFriendsAdapter(getApplicationContext(), result, GetUserFollower.this);
                        followerList.setAdapter(adapter);
                    } else {
                        adapter.updateList(result);
                    }
                    emptyText.setVisibility(View.GONE);
                    followerList.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    followerList.setVisibility(View.GONE);
                }

                // The progress wheel is hidden on both the filled and the empty path.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //code for status bar color

    private void setStatusBarColor(int white) {

        // The argument is a color resource id. API 21 and later colour the window's status bar
        // directly, API 19 to 20 use StatusBarHelper's tint, and older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(white));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper tintManager = new StatusBarHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(white));
        }

    }


}
