/*
 * Shows a list of stories for a magazine, category, language or topic, or acts as the landing
 * point for an article link opened from outside the app. When the launch intent carries a URI, it
 * reports deep-link tracking and then either opens ArticleActivity with the IDs taken from the
 * path or hands the link to GoogleSearchDataExtraction to resolve. In that case it never builds
 * the list. Otherwise it fills the header from extras and adds ArticleListFragment, with arguments
 * taken from the first matching extra. For a single-keyword topic it offers a follow button that
 * runs FollowTopicTask and stores the result in MagazineDatabase.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.fragment.ArticleListFragment;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FollowTopicTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Both listener interfaces point back here: follow results arrive in onFollowChanged, and link
 * resolution arrives in onArticleIdFound or onError.
 */
public class ArticleListNewActivity extends AppCompatActivity implements FollowTopicTask.FollowTopicListener, GoogleSearchDataExtraction.SearchDataListener {
    private MagazineDatabase database;
    private ProgressBar progressBar;
    private UserDetails user;
    private FrameLayout articleListFrame;
    private TextView failureTextView, followButton;
    /**
     * Set only when the intent carries "topicsFollow"; the follow click handler and
     * onFollowChanged both read it.
     */
    private String topicsFollow;
    private LoadingDialog helper;
    /**
     * Opens one article from a deep link or push and closes this screen, so back navigation never
     * returns to the empty list.
     */
    private void openArticle(String magId, String issueId, String articleId) {
        Intent newIntent = new Intent(ArticleListNewActivity.this,
                ArticleActivity.class);
        int isFromNotification = 1;
        // A shopping launch keeps the current task and marks isFromNotification 0; every other
        // launch clears the task so the article becomes its root.
        if (getIntent().hasExtra("fromShopping") &&
                getIntent().getStringExtra("fromShopping").equalsIgnoreCase("yes")) {
            newIntent.putExtra("from_sub", "shop");
            isFromNotification = 0;
        } else {
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        HashMap<String, Object> propertiesTemp = new HashMap<String, Object>();
        propertiesTemp.put("OS", "Android");
        propertiesTemp.put("Landing Page", "Articles");
        propertiesTemp.put("Section", "Push");
        AppUtils.trackEngagement(ArticleListNewActivity.this, propertiesTemp);
        newIntent.putExtra("article", "");
        newIntent.putExtra("position", 0);
        newIntent.putExtra("mag_id", magId);
        newIntent.putExtra("issue_id", issueId);
        newIntent.putExtra("art_id", articleId);
        newIntent.putExtra("from", "shared_articles");
        newIntent.putExtra("isFromNotification", isFromNotification);
        // uniqId comes from the "uniqId" extra and may be null; null or empty is reported as "Deep
        // Link", anything else as "Push".
        if (uniqId != null && !uniqId.isEmpty()) {
            newIntent.putExtra("isFrom", "Push");
        } else {
            newIntent.putExtra("isFrom", "Deep Link");
        }
        startActivity(newIntent);
        finish();
    }

    /**
     * Treats a missing user, a null or empty ID, and the ID "0" all as logged out.
     */
    private boolean isUserLoggedIn() {
        return user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID()
                .equalsIgnoreCase("0");
    }

    /**
     * Overwritten in onCreate by getStringExtra, so after creation it can be null.
     */
    String uniqId = "";

    /**
     * popBack true adds the fragment into article_list_frame with no back-stack entry; false
     * replaces the whole parent with a fade and pushes a back-stack entry.
     */
    private void showFragment(Fragment fragment, String tag, boolean popBack) {
        if (isFinishing()) {
            return;
        }else {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (popBack) {
                transaction.add(R.id.article_list_frame, fragment, tag);
            } else {
                transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out);
                transaction.replace(R.id.issue_new_activity_parent, fragment, tag);
                transaction.addToBackStack("null");
            }
            transaction.commit();
        }

    }


    /**
     * Swaps the list for the failure text, then reports the message; the user ID is attached only
     * when isUserLoggedIn passes.
     */
    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        articleListFrame.setVisibility(View.GONE);
        failureTextView.setVisibility(View.VISIBLE);
        failureTextView.setText(message);
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("Action", "Extracting Article Id");
        props.put("Page", "Article Page");
        props.put("Type", "Error");
        props.put("Msg", message);
        if (isUserLoggedIn()) {
            props.put("UserId", user.getUserID());
        }
        props.put("DeviceId", AppUtils.getDeviceId(ArticleListNewActivity.this));
        AppUtils.trackTechError(ArticleListNewActivity.this, props);
    }

    @Override
    public void onMagazineIdFound(String magazineId) {

    }

    /**
     * Expects "mag/issue/article"; for example "12/34/56" opens article 56 of issue 34 in magazine
     * 12. Fewer than three parts, including the empty string, which splits to one element, fall
     * back to the home screen.
     */
    @Override
    public void onArticleIdFound(String path) {
        String[] splits = path.split("/");

        if (splits.length > 2) {
            Intent newIntent = new Intent(ArticleListNewActivity.this,
                    ArticleActivity.class);
            newIntent.putExtra("article", "");
            newIntent.putExtra("position", 0);
            newIntent.putExtra("mag_id", splits[0]);
            newIntent.putExtra("issue_id", splits[1]);
            newIntent.putExtra("art_id", splits[2]);
            newIntent.putExtra("from", "shared_articles");
            newIntent.putExtra("isFromNotification", 1);
            startActivity(newIntent);
            finish();
        } else {
            Intent intent = new Intent(ArticleListNewActivity.this, HomeActivity.class);
            intent.putExtra("articleHomePage", true);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Reloads the user when the result code is 111; onResume re-reads the user as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            user = database.getUserDetails();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("@@@@artlist","yes");

        // When this is the only activity in the task, going back starts SplashActivity instead of
        // leaving the app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list_new);
        database = new MagazineDatabase(this);
        // The database is opened before getUserDetails reads from it.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        user = database.getUserDetails();
        helper = new LoadingDialog(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        TextView subTitle = (TextView) findViewById(R.id.sub_title);
        followButton = (TextView) findViewById(R.id.follow_button);
        articleListFrame = (FrameLayout) findViewById(R.id.article_list_frame);
        failureTextView = (TextView) findViewById(R.id.failure_text_view);
        progressBar = (ProgressBar) findViewById(R.id.issue_new_activity_progress);
        uniqId = getIntent().getStringExtra("uniqId");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Deep-link launch: only utm_source, utm_medium and utm_campaign are kept from the query,
        // matched case-insensitively but stored under their original spelling.
        Uri uriData = getIntent().getData();
        if (uriData != null) {
            HashMap<String, String> data = new HashMap<>();
            String key;
            String[] keyNames = uriData.getQueryParameterNames()
                    .toArray(new String[uriData.getQueryParameterNames().size()]);
            for (String s : keyNames) {
                key = s;
                if (key.equalsIgnoreCase("utm_source") || key.equalsIgnoreCase("utm_medium") ||
                        key.equalsIgnoreCase("utm_campaign")) {
                    data.put(key, uriData.getQueryParameter(key));
                }
            }
            data.put("Page", "Stories Reader Page");
            data.put("url", uriData.toString());
            // containsKey is case-sensitive, so only a lowercase "utm_source" becomes the Type;
            // otherwise Type is "Push" when a uniqId extra exists, else "External".
            if (data.containsKey("utm_source")) {
                data.put("Type", data.get("utm_source"));
            } else {
                data.put("Type", (getIntent().hasExtra("uniqId")) ? "Push" : "External");
            }
            AppUtils.putDefault(data, "utm_source", "NA");
            AppUtils.putDefault(data, "utm_medium", "NA");
            AppUtils.putDefault(data, "utm_campaign", "NA");
            AppUtils.trackDeeplink(this, data);
            // Segment 0 is skipped. For example, "/a/12/34/56" gives magId 12, issueId 34 and
            // articleId 56. Fewer than four segments go straight to the home fallback.
            List<String> pathSegments = uriData.getPathSegments();
            if (pathSegments.size() < 4) {
                onArticleIdFound("");
                return;
            }
            String magId = pathSegments.get(1);
            String issueId = pathSegments.get(2);
            String articleId = pathSegments.get(3);
            // An ID made only of letters, spaces or hyphens is a text slug rather than a number,
            // so the link is resolved by GoogleSearchDataExtraction while the progress bar shows.
            if (magId.matches("^[a-zA-Z -]+$") || issueId.matches("^[a-zA-Z -]+$")) {
                progressBar.setVisibility(View.VISIBLE);
                GoogleSearchDataExtraction extraction = new GoogleSearchDataExtraction(this);
                extraction.fetchArticleById(uriData);
            } else {
                openArticle(magId, issueId, articleId);
            }
            // The deep-link path ends here, so no list fragment is added.
            return;
        } else {
            // "Top News", in any case, is shown as "TRENDING NEWS"; other titles are shown
            // unchanged.
            title.setText(getIntent().getStringExtra("title").equalsIgnoreCase("Top News") ?
                    "TRENDING NEWS" : getIntent().getStringExtra("title"));

            // The subtitle is hidden when the extra is absent, null or empty.
            if (getIntent().hasExtra("sub_title") && getIntent().getStringExtra("sub_title") != null) {
                if (getIntent().getStringExtra("sub_title").equals("")) {
                    subTitle.setVisibility(View.GONE);
                } else {
                    subTitle.setText(getIntent().getStringExtra("sub_title"));
                }
            } else {
                subTitle.setVisibility(View.GONE);
            }

        }

        Bundle args = new Bundle();
        Fragment fragment = new ArticleListFragment();
        // Defaults to story type 5 when the intent sets none.
        args.putInt("storiesType", getIntent().getIntExtra("storiesType", 5));
        args.putString("title", getIntent().getStringExtra("title"));
        args.putString("catName", getIntent().getStringExtra("catName"));
        // The list reads the store as "storeid" and its category or topic as "catid"; without
        // either it lists the stories for the user's interests ("recom").
        args.putString("storeid", user.getStoreID());
        args.putString("catid", "recom");
        // Only the first present extra among magazineId, categoryId, languageCode and topicsFollow
        // is applied; categoryId and topicsFollow replace the "recom" default.
        if (getIntent().hasExtra("magazineId")) {
            args.putString("magazineId", getIntent().getStringExtra("magazineId"));
        } else if (getIntent().hasExtra("categoryId")) {
            args.putString("catid", getIntent().getStringExtra("categoryId"));
        } else if (getIntent().hasExtra("languageCode")) {
            args.putString("languageCode", getIntent().getStringExtra("languageCode"));
        } else if (getIntent().hasExtra("topicsFollow")) {
            topicsFollow = getIntent().getStringExtra("topicsFollow");
            args.putString("catid", topicsFollow);
            // The button appears only for a one-keyword topic that the database does not already
            // list as followed, and never on "Top News".
            if (getIntent().hasExtra("isOneKeyword") &&
                    !database.isFollowing(topicsFollow) &&
                    !getIntent().getStringExtra("title").equalsIgnoreCase("Top News")) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" requests a follow
                        HashMap<String, Object> properties = new HashMap<String, Object>();
                        properties.put("OS", "Android");
                        properties.put("Engagement", "TopicStories - Follow");
                        properties.put("Page", "TopicStories");
                        AppUtils.trackEngagement(ArticleListNewActivity.this, properties);
                        if (isUserLoggedIn()) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The activity is passed as the FollowTopicListener, so the outcome
                            // comes back through onFollowChanged.
                            new FollowTopicTask(ArticleListNewActivity.this, ArticleListNewActivity.this,
                                    topicsFollow, "1", user.getUuID(), "en");
                        } else {
                            // A logged-out user is sent to login; on return, onResume reloads
                            // the user.
                            startActivityForResult(
                                    new Intent(ArticleListNewActivity.this,
                                            LoginNewActivity.class).putExtra("fromActivity", "Register"), 111);
                        }
                    }
                });
            }
        }
        // popBack is true here, so the list is added into article_list_frame without a back-stack
        // entry.
        fragment.setArguments(args);
        showFragment(fragment, "ArticleListFragment", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, including the finish calls after opening an article.
        DeepLinkPrefs.clearSrzDeepLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user on every resume, so login done elsewhere is picked up before the next
        // isUserLoggedIn check.
        user = database.getUserDetails();
    }

    /**
     * The progress bar is hidden whatever the outcome; only a "Success" status for action "1"
     * hides the button and saves the follow.
     */
    @Override
    public void onFollowChanged(Following following, String action) {
        progressBar.setVisibility(View.GONE);
        if (following.getStatus() != null && following.getStatus().equals("Success")) {
            if (action.equals("1")) {
                // store in the db
                followButton.setVisibility(View.GONE);
                // The timestamp is stored in whole seconds; for example, 1234567 ms becomes
                // "1234".
                database.saveNewsFollowing(topicsFollow,
                        String.valueOf(System.currentTimeMillis() / 1000),
                        user.getUuID(),
                        ""
                );
            }
        }
        // The server message is toasted on both success and failure whenever it is present.
        if (following.getMsg() != null) {
            Toast.makeText(this, following.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
