/*
 * Shows one post opened from a notification, with a follow button for its group. onCreate reads
 * the post id, group id, type and follow flag from the intent, fills the header texts and button
 * label, then starts loadPosts. loadPosts fetches the post detail for the stored user in the
 * background and shows it through PostAdapter only when its status is "1". The button sends the
 * follow or unfollow request at once if preferences hold a Facebook id; otherwise it opens the
 * login screen with request 57, and onActivityResult sends the follow afterwards. followFlag is
 * the shared state: "0" shows Follow, "1" UnFollow, "2" hides the button.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvarex.evrorex.adapters.PostAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.task.FollowTask;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PostNotificationActivity extends AppCompatActivity implements PostAdapter.PostAdapterListener,FollowTask.FollowUserTaskListener  {

    private Context context;
    private UserDetails currentUser;
    private MagazineDatabase storage;

    /**
     * Starts as the "userId" extra, but loadPostsInBackground replaces it with the stored user's
     * id, or with an empty string when none is stored, and followUser sends whichever value it
     * holds at that moment.
     */
    private String userId = "";
    private String storeId;
    private String postId = "";
    private String typeValue,title,groupId;
    private ArrayList<PostModels> posts = new ArrayList<>();
    private TextView emptyText;
    private String emptyValue = "";
    private RecyclerView postList;
    private RecyclerView.LayoutManager layoutManager;
    private PostAdapter postAdapter;
    /**
     * Read from the "isFollow" extra and compared with equals in onCreate, so the extra must be
     * present or onCreate throws a NullPointerException.
     */
    private String followFlag;
    private TextView followersText,postText,postTitleView;
    ImageView settingsButton;
    private String followType;
    /**
     * The label the button takes after a successful request; it is null until the first request
     * returns and is passed to the login screen in that state.
     */
    private String followStatus;
    private Button followButton;

    private String langCode;
    private LoadingDialog loadingDialog;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_following);
        context = this;

        langCode = UserPrefs.getInstance(context).getStringWithDefault("community_lang_selected", "All");
        // The stored "All" choice becomes an empty language code.
        if (langCode.equals("All")) langCode = "";

        setStatusBarColor(R.color.followingStatusColor);

        // postId stays empty when the extra is missing or null, and is then sent to getPostDetails
        // as is.
        if(getIntent().hasExtra("notificationPostId") && getIntent().getStringExtra("notificationPostId") != null)
            postId = getIntent().getStringExtra("notificationPostId");
        followType = getIntent().getStringExtra("follow");
        title = getIntent().getStringExtra("title");
        userId = getIntent().getStringExtra("userId");
        typeValue = getIntent().getStringExtra("typeValue");
        groupId = getIntent().getStringExtra("groupId");
        followFlag = getIntent().getStringExtra("isFollow");





        storage= new MagazineDatabase(getApplicationContext());



        postList = (RecyclerView) findViewById(R.id.article_following_list);
        layoutManager = new LinearLayoutManager(this);
        postList.setLayoutManager(layoutManager);
        followersText = (TextView) findViewById(R.id.followerstxt);
        postText = (TextView) findViewById(R.id.posttxt);
        postTitleView = (TextView) findViewById(R.id.posttitle);
        followButton = (Button)findViewById(R.id.buttonfollow);

        // postTitleView and titleView are looked up from the same view id, so both setText calls
        // write the same title to one view.
        titleView = (TextView) findViewById(R.id.posttitle);
        // String concatenation turns a follow count of "12" into "12 Followers"; a missing extra
        // shows "null Followers".
        followersText.setText(followType+ " Followers");
        postTitleView.setText(title);
        titleView.setText(title);

        settingsButton = (ImageView) findViewById(R.id.following_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.post_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        loadingDialog = new LoadingDialog(this);
        emptyText = (TextView) findViewById(R.id.article_nopost);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty "fbId" preference counts as signed in. setResult(55) is set straight
                // away, before the request has finished or succeeded.
                String facebookToken = UserPrefs.getInstance(PostNotificationActivity.this).getStringPref("fbId");
                if(null!=facebookToken && !facebookToken.equals("")) {
                    followUser(groupId,typeValue);
                    setResult(55);

                }
                else {
                    Intent intentauthen = new Intent(context, FollowingLoginActivity.class);
                    intentauthen.putExtra("grpId",groupId);
                    intentauthen.putExtra("type",typeValue);
                    intentauthen.putExtra("followStatus",followStatus);
                    // The login screen gets the group, type and current followStatus; its outcome
                    // arrives in onActivityResult under request code 57.
                    startActivityForResult(intentauthen,57);
                }
            }
        });


        // A flag other than "0", "1" or "2" leaves the button with the text from the layout.
        if(followFlag.equals("0"))
        {
            followButton.setText("Follow");
        }
        else if(followFlag.equals("1"))
        {
            followButton.setText("UnFollow");
        }
        else if(followFlag.equals("2"))
        {
          followButton.setVisibility(View.GONE);
        }
         loadPosts();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intentSetting = new Intent(context,PostSettingActivity.class);
                intentSetting.putExtra("groupId",groupId);
                intentSetting.putExtra("type",typeValue);
                intentSetting.putExtra("isFollow",followFlag);
                startActivity(intentSetting);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });


    }


    private void setStatusBarColor(int white) {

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

    /**
     * followingId is the group id and currentFlag goes to usrFollow as its third argument. The
     * fourth argument is "1" to follow when followFlag is "0" and "2" to unfollow when it is "1".
     * With flag "2" no call is made and nothing changes.
     */
    public void followUser(final String followingId,final String currentFlag){

        new AsyncTask(){
            @Override
            protected UserFollow doInBackground(Object[] params) {
                return followInBackground((String[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onFollowResult((UserFollow)result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(loadingDialog != null && ! loadingDialog.isShowing()) loadingDialog.show();
            }

            protected UserFollow followInBackground(String... params)
            {
                UserFollow response = null;
                try{

                    ApiServices service = ApiClient.getUserService();
                    Call<UserFollow> serviceCall = null;
                    if(followFlag.equals("0")) {
                        // followFlag and the button text change only when the reply status is
                        // "Success".
                        serviceCall = service.usrFollow(followingId, userId, currentFlag, "1");
                        response = serviceCall.execute().body();
                        // followStatus is set whenever execute returns without throwing, whatever
                        // status the reply carries; onFollowResult checks that status.
                        followStatus = "UnFollow";
                    } else if(followFlag.equals("1")){

                        serviceCall = service.usrFollow(followingId, userId, currentFlag, "2");
                        response = serviceCall.execute().body();
                        followStatus = "Follow";

                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                return response;
            }

            protected void onFollowResult(UserFollow result)
            {
                super.onPostExecute(result);
                if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                if(null!=result && result.getStatus() !=null)
                {
                    if(result.getStatus().equals("Success")) {
                        // Worked through: flag "0", a successful reply, followStatus "UnFollow"
                        // sets the flag to "1" and the button to UnFollow, so the next tap sends
                        // "2".
                        followFlag = followStatus.equals("UnFollow") ? "1" : "0";
                        followButton.setText(followStatus);
                    }

                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void loadPosts()
    {

        new AsyncTask(){

            @Override
            protected List<PostModels.Post> doInBackground(Object[] params) {
                return loadPostsInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onPostsLoaded((List)result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(loadingDialog != null && ! loadingDialog.isShowing()) loadingDialog.show();
            }

            protected List<PostModels.Post> loadPostsInBackground(String... params)
            {
                PostNotificationActivity.this.posts = new ArrayList<>();
                List<PostModels.Post> posts = null;
                try{
                    ApiServices service = ApiClient.getPostService();
                    if (!storage.getDatabase().isOpen()) {
                        storage.openDatabase();
                    }

                    currentUser = storage.getUserDetails();
                    // userId is cleared before the stored user is read, so without a stored user
                    // the request goes out with an empty id and the intent's value is lost.
                    userId = "";
                    if (null != currentUser) {
                        userId = currentUser.getUuID();
                        storeId = currentUser.getStoreID();
                    }
                    Call<PostModels> postsCall = service.getPostDetails(postId,userId);
                    PostModels response = postsCall.execute().body();
                    // A null response body throws a NullPointerException here; it is caught, null
                    // is returned and the empty text is shown.
                    posts = response.getPost();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                return posts;
            }

            protected void onPostsLoaded(List<PostModels.Post> result)
            {
                super.onPostExecute(result);
                 if(null!=result && result.size() >0)
                {

                    ArrayList<PostModels.Post> posts11 = new ArrayList<>();
                    posts11 = (ArrayList<PostModels.Post>) result;
                    String status = "";
                    // Only the first post's status decides. Any status other than "1" shows
                    // neither the list nor the empty text, and a null status throws on the main
                    // thread.
                    status = result.get(0).getStatus();
                    if(status.equals("1")) {
                        postList.setVisibility(View.VISIBLE);

                        // The last argument is half the list's current width in pixels, for
                        // example 1080 becomes 540.
                        postAdapter = new PostAdapter(context, result, PostNotificationActivity.this, postList.getWidth() / 2);
                        postList.setAdapter(postAdapter);
                    }
                }
                else
                {
                    emptyText.setVisibility(View.VISIBLE);
                }
                // The follow and load tasks share one loading dialog, so whichever finishes first
                // dismisses it for both.
                if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }



    /**
     * This callback and the empty ones at the end of the class have no effect on this screen.
     */
    @Override
    public void onPostIconLoaded(Drawable logo, PostModels.Post post) {

    }

    @Override
    public void onArticleOpen(String pageNo, String magazineId, String issueId) {
        // A FollowTask is built with the page, magazine and issue, and the instance is not kept.
        new FollowTask(this,pageNo,magazineId,issueId);

    }

    @Override
    public void onIssueOpen(String magazineId, String issueTitle, String thumbUrl) {
        // issueTitle is stored under the "issueId" key and thumbUrl under "pNo", the keys
        // IssueActivityNew reads.
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magazineId);
        intent.putExtra("issueId", issueTitle);
        intent.putExtra("pNo", thumbUrl);
        startActivity(intent);
    }

    @Override
    public void onUserPostsOpen(String comm, String imgUrl) {
        Intent intent = new Intent(context, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", comm);
        intent.putExtra("isLike", imgUrl);
        startActivity(intent);
    }

    @Override
    public void onLikesOpen(String comm) {
        // userId is refreshed from the stored user when one has been loaded; otherwise the current
        // value is sent.
        if (currentUser != null) userId = currentUser.getUuID();
        Intent intent = new Intent(this, GetLikesActivity.class);
        intent.putExtra("postUserId", comm);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed, since a dialog still showing
        // then makes Android report a leaked window.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 57 is the login screen opened by the follow button. The follow is sent after the
        // stored user is reloaded, once the login has stored a Facebook id (the login screen
        // sets no result code).
        if(requestCode==57)
            {
                // storage is normally set in onCreate; this guard recreates it if it is null here.
                if (storage == null) storage = new MagazineDatabase(getApplicationContext());
                if(!storage.getDatabase().isOpen()) storage.openDatabase();
                // get uuid and store id
                currentUser = storage.getUserDetails();
                if(null!=currentUser)
                {
                    userId = currentUser.getUuID();
                    storeId = currentUser.getStoreID();
                }

            String facebookToken = UserPrefs.getInstance(PostNotificationActivity.this).getStringPref("fbId");
            // The retried follow passes "1" as the third argument, where the button path passes
            // typeValue.
            if(null!=facebookToken && !facebookToken.equals("")) followUser(groupId,"1");
        }

    }

    @Override
    public void onArticleAction(Context context, GetArticle p, String userId, String followerId, String followerName, String followerCount) {

    }

    @Override
    public void onShareRequested(String url, String username, String imageUrl, String hashtag) {

    }

    @Override
    public void onArticleSelected(GetArticle article) {

    }



    @Override
    public void openFollowingLogin() {

    }

    @Override
    public void onRefreshRequested() {

    }
}
