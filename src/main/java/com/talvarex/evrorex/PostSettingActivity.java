/*
 * Shows a group's notification settings screen: three mutually exclusive check boxes for the
 * notification level, a list of the group's users and a follow/unfollow button. onCreate reads the
 * session user's id from the local database and the group id, type and follow state from the
 * intent. It then starts two background loads on the thread pool, one for the user list and one
 * for the saved level, and both share one loading dialog. Tapping a box sends its level code and
 * then checks only that box. The follow button toggles membership over the network and, on
 * success, stores the new state as the activity result.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.appbar.AppBarLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talvarex.evrorex.adapters.FollowingFriendsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.PostSetting;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.views.CircleCheckBox;
import com.talvarex.evrorex.views.LoadingDialog;

import java.util.List;

import retrofit2.Call;

/**
 * Acts as the listener for FollowingFriendsAdapter, so taps on rows in the user list call back
 * into openFollowLogin and openUserPosts here.
 */
public class PostSettingActivity extends AppCompatActivity implements FollowingFriendsAdapter.FriendActionListener {
    private UserDetails userDetails;
    private MagazineDatabase sessionStore;
    /**
     * Stays empty when there is no stored user or the stored user has no id. Every request below
     * sends it as the user id.
     */
    private String userUuid = "";
    private Toolbar toolbar;
    private Button followButton;
    private Context context;
    private String groupId;
    private String entryType;
    /**
     * Holds "0" for not following; any other value is shown as following. It starts from the
     * "isFollow" extra and is rewritten only after a successful toggle.
     */
    private String followStatus;
    /**
     * Written on the background thread in toggleFollow and read in its onPostExecute. This is the
     * text the button shows after a successful toggle.
     */
    private String followLabel;
    private RecyclerView recyclerView;
    /**
     * Each box stands for one level code sent to the server: all is "1", important is "2" and once
     * a day is "0".
     */
    private CircleCheckBox allUpdateCheckBox, importantUpdateCheckBox, onceDayCheckBox;
    private LoadingDialog loadingDialog;
    private FollowingFriendsAdapter groupUsersAdapter;

    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_setting);
        context = this;
        sessionStore = new MagazineDatabase(getApplicationContext());
        // The database must be open before getUserDetails can read from it.
        if (!sessionStore.getDatabase().isOpen()) {
            sessionStore.openDatabase();
        }
        userDetails = sessionStore.getUserDetails();
        if (userDetails != null) {
            if (userDetails.getUuID() != null) {
                userUuid = userDetails.getUuID();
            }
        }

        loadingDialog = new LoadingDialog(this);
        // groupId and type are sent unchanged in the requests. isFollow must be present, because
        // it is compared with equals below and a missing extra would throw.
        groupId = getIntent().getStringExtra("groupId");
        entryType = getIntent().getStringExtra("type");
        followStatus = getIntent().getStringExtra("isFollow");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.postsetting_recycler);
        allUpdateCheckBox = (CircleCheckBox) findViewById(R.id.checkbox_allupdate);
        importantUpdateCheckBox = (CircleCheckBox) findViewById(R.id.checkbox_importantupdate);
        onceDayCheckBox = (CircleCheckBox) findViewById(R.id.checkbox_onceday);
        toolbar = (Toolbar) findViewById(R.id.postsetting_toolbar);
        recyclerView.setLayoutManager(layoutManager);
        followButton = (Button) findViewById(R.id.settingbuttonfollow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        recyclerView.setNestedScrollingEnabled(false);
        // Both loads run at the same time on the thread pool. Each shows the shared dialog if it
        // is hidden and dismisses it when done, so whichever finishes first hides it.
        loadGroupUsers();
        loadPostSetting();
        applyStatusBarColor(R.color.followingStatusColor);

        // Only "0" gives the Follow label; "1" or any other value gives UnFollow.
        if (followStatus.equals("0")) {
            followButton.setText("Follow");
        } else {
            followButton.setText("UnFollow");
        }
        // This second call sets the colour that stays, replacing the one applied just above.
        applyStatusBarColor(R.color.followingPink);

        allUpdateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task with userUuid and groupId as strings[0] and
                // strings[1], and sends level "1". The response body is read and then discarded.
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        Call<UserFollow> user_follow_call;
                        user_follow_call = ApiClient.getNotificationServices().updateCommunityNotification(strings[0], strings[1], "1");
                        try {
                            user_follow_call.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // onPostExecute runs even when the request threw, because the exception is
                        // caught in doInBackground. The boxes therefore follow the tap, not the
                        // server's reply.
                        allUpdateCheckBox.setChecked(true);
                        importantUpdateCheckBox.setChecked(false);
                        onceDayCheckBox.setChecked(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userUuid, groupId);
            }
        });

        importantUpdateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        Call<UserFollow> user_follow_call;
                        // Same flow as the all-updates box, with level code "2".
                        user_follow_call = ApiClient.getNotificationServices().updateCommunityNotification(strings[0], strings[1], "2");
                        try {
                            user_follow_call.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        importantUpdateCheckBox.setChecked(true);
                        allUpdateCheckBox.setChecked(false);
                        onceDayCheckBox.setChecked(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userUuid, groupId);


            }
        });

        onceDayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        Call<UserFollow> user_follow_call;
                        // Same flow again, with level code "0".
                        user_follow_call = ApiClient.getNotificationServices().updateCommunityNotification(strings[0], strings[1], "0");
                        try {
                            user_follow_call.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onceDayCheckBox.setChecked(true);
                        allUpdateCheckBox.setChecked(false);
                        importantUpdateCheckBox.setChecked(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userUuid, groupId);


            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three preference flags are written at once, before the toggle request finishes,
        // whatever its outcome. entryType must not be null, or the equals check throws.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(groupId, entryType);
                UserPrefs.getInstance(context).putBoolean("communitychange", true);
                // Type "2" also flags the top-user and friends lists, on top of the community flag
                // set for every type.
                if (entryType.equals("2")) {
                    UserPrefs.getInstance(context).putBoolean("topuser", true);
                    UserPrefs.getInstance(context).putBoolean("fbfriends", true);

                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog a load may still be showing before the activity's window is torn
        // down.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Fetches the saved level for this user and group; the task takes no arguments and reads the
     * fields directly.
     */
    public void loadPostSetting() {

        new AsyncTask<String, Void, PostSetting>() {
            @Override
            protected PostSetting doInBackground(String... strings) {
                PostSetting postSetting_call_response = null;
                Call<PostSetting> postSetting_call;
                try {
                    postSetting_call = ApiClient.getNotificationServices().getPostNotificationSetting(userUuid, groupId);
                    postSetting_call_response = postSetting_call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return postSetting_call_response;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }

            }

            @Override
            protected void onPostExecute(PostSetting postset) {
                super.onPostExecute(postset);
                if (postset != null) {
                    // Picks the box from the status: "0" checks once a day, "1" checks all, and
                    // any other value checks important. For example, "1" checks the all-updates
                    // box one second later. The status must not be null, or equalsIgnoreCase
                    // throws.
                    if (postset.getNotification_status().equalsIgnoreCase("0")) {

                        // The Handler is created in onPostExecute, which runs on the main thread,
                        // so the delayed check runs on the UI thread after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onceDayCheckBox.setChecked(true);
                                allUpdateCheckBox.setChecked(false);
                                importantUpdateCheckBox.setChecked(false);
                            }
                        }, 1000);
                    } else if (postset.getNotification_status().equalsIgnoreCase("1")) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allUpdateCheckBox.setChecked(true);
                                importantUpdateCheckBox.setChecked(false);
                                onceDayCheckBox.setChecked(false);
                            }
                        }, 1000);

                    } else {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                importantUpdateCheckBox.setChecked(true);
                                allUpdateCheckBox.setChecked(false);
                                onceDayCheckBox.setChecked(false);
                            }
                        }, 1000);

                    }
                }
                // Runs even when the fetch returned null, so a failed load still clears the dialog
                // and leaves the boxes unchanged.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the group's users by groupId and userUuid. It runs from onCreate and again after the
     * follow-login screen returns.
     */
    public void loadGroupUsers() {
        new AsyncTask<String, Void, List<TopUserModel>>() {
            @Override
            protected List<TopUserModel> doInBackground(String... strings) {
                List<TopUserModel> postSetting_call_response = null;
                Call<List<TopUserModel>> postSetting_call;
                try {
                    postSetting_call = ApiClient.getApiServices().getUsersInGroup(groupId, userUuid);
                    postSetting_call_response = postSetting_call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return postSetting_call_response;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }

            }

            @Override
            protected void onPostExecute(List<TopUserModel> response) {
                super.onPostExecute(response);
                // A null body, a failed call or an empty list hides the list. Otherwise a new
                // adapter replaces any earlier one, with this activity as its listener.
                if (response != null && response.size() > 0) {
                    groupUsersAdapter = new FollowingFriendsAdapter(getApplicationContext(), response, PostSettingActivity.this);
                    recyclerView.setAdapter(groupUsersAdapter);
                    groupUsersAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * From Lollipop on, it colours the status bar and, if set, the app bar. On KitKat it uses
     * StatusBarHelper's tint instead; older versions are left unchanged.
     */
    private void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
            if (appBarLayout != null) {
                appBarLayout.setBackgroundColor(getResources().getColor(color));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(color));
        }
    }

    @Override
    public void openFollowLogin(String groupId, String entryType, String isFollow) {
        // The extras here use the keys "grpId", "type" and "followStatus". Request code 56 makes
        // onActivityResult reload the user list.
        Intent intent = new Intent(this, FollowingLoginActivity.class);
        intent.putExtra("grpId", groupId);
        intent.putExtra("type", entryType);
        intent.putExtra("followStatus", isFollow);
        startActivityForResult(intent, 56);
    }

    @Override
    public void openUserPosts(String userId, String isFollow) {
        // Request code 57 has no branch in onActivityResult, so its result changes nothing on this
        // screen.
        Intent intent = new Intent(this, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", userId);
        intent.putExtra("userIsFollow", isFollow);
        startActivityForResult(intent, 57);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code for request 56, including a cancelled screen.
        if (requestCode == 56) {
            loadGroupUsers();
        }
    }

    /**
     * The parameters shadow the fields of the same name; the request uses the passed values.
     */
    public void toggleFollow(final String groupId, final String entryType) {

        new AsyncTask<String, Void, UserFollow>() {
            @Override
            protected UserFollow doInBackground(String... strings) {
                UserFollow user_follow = null;
                Call<UserFollow> user_follow_call;
                try {
                    // Re-reads the session user on the background thread, so userUuid is refreshed
                    // before the request.
                    userDetails = sessionStore.getUserDetails();
                    if (userDetails != null) {
                        userUuid = userDetails.getUuID();
                    }

                    ApiServices services = ApiClient.getApiServices();
                    // followStatus, the button text and the activity result change only on a
                    // "Success" status. Values other than "0" or "1" send no request and return
                    // null.
                    if (followStatus.equals("0")) {
                        // user is not following the topic-> FOLLOW
                        // Action code "1" follows and "2" unfollows. The new label is staged in
                        // followLabel and applied on the UI thread in onPostExecute.
                        user_follow_call = services.usrFollow(groupId, userUuid, entryType, "1");
                        // The call runs synchronously, which is allowed here because
                        // doInBackground is off the main thread. If execute throws, followLabel
                        // keeps its old value and the task returns null. An error response gives a
                        // null body, so the new label is never applied.
                        user_follow = user_follow_call.execute().body();
                        followLabel = "UnFollow";
                    } else if (followStatus.equals("1")) {
                        // user is following the topic-> UNFOLLOW
                        user_follow_call = services.usrFollow(groupId, userUuid, entryType, "2");
                        user_follow = user_follow_call.execute().body();
                        followLabel = "Follow";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return user_follow;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }

            @Override
            protected void onPostExecute(UserFollow response) {
                super.onPostExecute(response);
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The status must equal "Success" exactly, in this case.
                if (response != null && response.getStatus() != null) {
                    if (response.getStatus().equals("Success")) {

                        // Derives the new state from the staged label. For example, a user
                        // starting at "0" who follows successfully gets followLabel "UnFollow", so
                        // followStatus becomes "1". The button then reads UnFollow, and the result
                        // extra "settingisFollow" holds "1".
                        followStatus = followLabel.equals("UnFollow") ? "1" : "0";
                        followButton.setText(followLabel);
                        Intent intent = new Intent();
                        intent.putExtra("settingisFollow", followStatus);
                        // setResult only records code 58 and the intent; the caller gets them when
                        // this activity finishes.
                        setResult(58, intent);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
