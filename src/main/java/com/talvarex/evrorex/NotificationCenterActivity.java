/*
 * Shows the push-notification inbox kept in the local database and sends a tapped notification to
 * the screen its type or deep link names. onCreate calls initialize, which opens the database,
 * reads the user, wires the views through setupViews and starts loadNotifications. That background
 * task drops expired rows, sorts the rest newest first and hands them to the adapter, and a
 * PushReceiver registered in onResume runs it again whenever a push broadcast arrives. Taps come
 * back through onNotificationRead, which switches on the notification type: plain types start an
 * activity from a payload split on a separator, and deep links go through handleDeepLink.
 * handleDeepLink parses the URI, fills analytics maps, and then starts a screen, returns a result
 * code to the caller and finishes, or falls back to the splash screen.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NotificationAdapter;
import app.database.MagazineDatabase;
import org.jsoup.Jsoup;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.DetailArticleModel;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.PushNotificationModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.news.detail.DhNewsDetailActivity;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Element;

import retrofit2.Call;

/**
 * Acts as the click listener for the delete icon, as the adapter's callback target for taps and
 * deletions, and as the listener that receives ids resolved by GoogleSearchDataExtraction.
 */
public class NotificationCenterActivity extends AppCompatActivity implements View.OnClickListener, NotificationAdapter.NotificationClickListener, GoogleSearchDataExtraction.SearchDataListener {

    /**
     * Created at the end of onCreate, after initialize has already started the first load.
     */
    private LoadingDialog progressView;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout parentLayout;
    /**
     * Created once in initialize and reused for every read and write here, including the work done
     * inside the background tasks of loadNotifications.
     */
    private MagazineDatabase dbHelper;
    /**
     * Read in initialize and read again in onActivityResult; the settings icon uses it to choose
     * between the preferences screen and the login screen.
     */
    private UserDetails userDetails;
    private RelativeLayout failureLayout;

    /**
     * Built in initialize, registered in onResume and unregistered in onPause, so the list
     * refreshes on incoming pushes only while this screen is in the foreground.
     */
    private PushReceiver pushReceiver;
    private IntentFilter receiverFilter;

    private Paint paint = new Paint();
    private TextView clearAllText, cancelText;
    /**
     * Its visibility doubles as the select-mode flag: onBackPressed and onClick check it to decide
     * whether to leave select mode.
     */
    private RelativeLayout deleteLayout;

    private ImageView deleteImage, settingsImage;
    private TextView markAsReadText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_push);
        // When the screen_type resource is "1", the screen is locked to portrait.
        if (getResources().getString(R.string.screen_type).equals("1")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        HashMap<String, String> page = new HashMap<>();
        page.put("OS", "Android");
        page.put("Page", "Notification Page");
        AppUtils.trackPageView(this, page);
        // Must follow setContentView, because setupViews looks up views in this layout and the
        // load started at the end of initialize animates them.
        initialize();
        progressView = new LoadingDialog(this);
    }

    /**
     * Looks up the views, installs an empty adapter and wires every click handler. The adapter is
     * set before any load, which displayFragmentProgress relies on when it picks its starting
     * opacity.
     */
    @SuppressLint("WrongConstant")
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.notification_activity_toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.notification_activity_push_list);
        deleteImage = findViewById(R.id.notification_activity_msgdelete);
        settingsImage = findViewById(R.id.notification_activity_notf_pref);
        deleteImage = findViewById(R.id.notification_activity_msgdelete);
        deleteImage.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Starts empty; loadNotifications fills it later through replaceNotifications.
        adapter = new NotificationAdapter(this, new ArrayList<PushNotificationModel>());
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.notification_activity_progress);
        parentLayout = findViewById(R.id.notification_activity_parent);
        failureLayout = findViewById(R.id.notification_activity_failure_layout);
        clearAllText = findViewById(R.id.clear_all_txt);
        cancelText = findViewById(R.id.cancel_txt);
        deleteLayout = findViewById(R.id.delete_layout);
        markAsReadText = findViewById(R.id.txtMarkAsRead);


        // Cancel leaves select mode by hiding the delete bar and switching the adapter out of
        // selection.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> engagement = new HashMap<>();
                engagement.put("OS", "Android");
                engagement.put("Engagement", "Cancel Click");
                engagement.put("Page", "Notification Page");
                AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                deleteLayout.setVisibility(View.GONE);
                adapter.setSelectMode(false);
            }
        });

        // Clear-all asks for confirmation first, and each dialog button logs its own engagement
        // event before acting.
        clearAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> engagement = new HashMap<>();
                engagement.put("OS", "Android");
                engagement.put("Engagement", "Clear All Click");
                engagement.put("Page", "Notification Page");
                AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationCenterActivity.this, R.style.AlertDialogCustom);
                alertDialogBuilder.setMessage(NotificationCenterActivity.this.getResources().getString(R.string.clear_notifications));
                alertDialogBuilder.setPositiveButton(NotificationCenterActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> engagement = new HashMap<>();
                        engagement.put("OS", "Android");
                        engagement.put("Engagement", "Clear All Click - Yes");
                        engagement.put("Page", "Notification Page");
                        AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                        // Type "1" makes the background task delete every stored notification and
                        // return an empty list, so the screen ends on the empty state.
                        loadNotifications("1");
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setNegativeButton(NotificationCenterActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> engagement = new HashMap<>();
                        engagement.put("OS", "Android");
                        engagement.put("Engagement", "Clear All Click - Cancel");
                        engagement.put("Page", "Notification Page");
                        AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A logged-in user goes to notification preferences with request code 780, anyone else
        // goes to login with request code 782; onActivityResult reads the user details again
        // afterwards.
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> engagement = new HashMap<>();
                engagement.put("OS", "Android");
                engagement.put("Landing Page", "Notification Settings Page");
                engagement.put("Engagement", "Notification Settings Click");
                engagement.put("Page", "Notification Page");
                AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                // Counts as logged in only when the user id is non-null, not "0" and not empty;
                // for example an id of "0" opens the login screen.
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("0") && !userDetails.getUserID().equals("")) {
                    Intent i = new Intent(NotificationCenterActivity.this, NotificationPreferencesActivity.class);
                    startActivityForResult(i, 780);
                    NotificationCenterActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    Intent i = new Intent(NotificationCenterActivity.this, LoginNewActivity.class);
                    startActivityForResult(i, 782);
                    NotificationCenterActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // Mark-all-as-read is also confirmed through a dialog before any row changes.
        markAsReadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> engagement = new HashMap<>();
                engagement.put("OS", "Android");
                engagement.put("Engagement", "Mark All As Read Click");
                engagement.put("Page", "Notification Page");
                AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationCenterActivity.this, R.style.AlertDialogCustom);
                alertDialogBuilder.setMessage(NotificationCenterActivity.this.getResources().getString(R.string.are_you_sure_markread_this_notifications));
                alertDialogBuilder.setPositiveButton(NotificationCenterActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> engagement = new HashMap<>();
                        engagement.put("OS", "Android");
                        engagement.put("Engagement", "Mark All As Read Click - Yes");
                        engagement.put("Page", "Notification Page");
                        AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                        // Marks every row currently held by the adapter, in both the database and
                        // the list.
                        markAllAsRead();
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setNegativeButton(NotificationCenterActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> engagement = new HashMap<>();
                        engagement.put("OS", "Android");
                        engagement.put("Engagement", "Mark All As Read Click - Cancel");
                        engagement.put("Page", "Notification Page");
                        AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
        });
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing library screen in the task instead of
     * stacking a second one.
     */
    private void openLibrary(String message, String libraryId, String libraryName) {
        Intent intent = new Intent(this, LibraryMagazineActivity.class);
        intent.putExtra("libraryName", libraryName);
        intent.putExtra("libraryId", libraryId);
        intent.putExtra("message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The article extra stays empty and the position is 0; the magazine, issue and article ids
     * alone tell the reader what to open.
     */
    private void openArticle(String magId, String issueId, String artId) {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("article", "");
        intent.putExtra("position", 0);
        intent.putExtra("from", "shared_articles");
        intent.putExtra("isFrom", "Inner Notification");
        intent.putExtra("mag_id", magId);
        intent.putExtra("issue_id", issueId);
        intent.putExtra("art_id", artId);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Fetches one news article in the background and, on the main thread, wraps it in a
     * one-article NewsLiveModel for openNewsDetail. The three arguments reach the task in order as
     * params[0], params[1] and params[2].
     */
    private void loadNewsArticle(String catId, String articleSrcId, String url) {
        new CoroutineAsyncTask("getDetailedNews") {

            public NewsArticleHolder fetchArticle(String... params) {
                // params[0] is the first argument, which handleDeepLink passes as the combined
                // category-and-path id.
                Call<DetailArticleModel> detailedNewsCall = ApiServiceFactory.newsFeedsService().getNewsArticle(params[0]);

                try {
                    // The Retrofit call runs synchronously on the background thread; any exception
                    // is printed and null is returned, and onArticleLoaded then does nothing.
                    DetailArticleModel articleModel = detailedNewsCall.execute().body();

                    NewsArticleHolder holder = new NewsArticleHolder();
                    holder.setModel(articleModel);
                    holder.setSrcId(params[1]);
                    holder.setUrl(params[2]);
                    return holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The cast works because execute is given a String[] below.
            @Override
            public Object doInBackground(Object[] params) {
                return fetchArticle((String[]) params);
            }

            // Only a result with a non-empty detail list opens anything, and only the first detail
            // entry is used.
            public void onArticleLoaded(NewsArticleHolder result) {
                super.onPostExecute(result);

                if (result != null && result.getModel() != null && result.getModel().getDetail() != null && !result.getModel().getDetail().isEmpty()) {
                    DetailArticleModel articleModel = result.getModel();
                    // Remains empty when the body holds no image, so the article then has an empty
                    // thumbnail.
                    String url = "";

                    NewsLiveModel newsLiveModel = new NewsLiveModel();
                    ArrayList<NewsLiveModel.Article> articleList = new ArrayList<>();
                    NewsLiveModel articles = newsLiveModel;
                    // Article is an inner class, so it has to be created through an existing
                    // NewsLiveModel instance.
                    NewsLiveModel.Article article = articles.new Article();
                    article.setSrc_id(result.getSrcId());
                    article.setUrl(result.getUrl());
                    article.setSrcname(articleModel.getDetail().get(0).getSrcname());

                    String title = articleModel.getDetail().get(0).getBody();
                    // Strips markup to get a plain preview. Tags and leftover fragments become
                    // spaces, and &nbsp; and &amp; become spaces.
                    title = title.replaceAll("<(.*?)\\>", " ");
                    // Replaces a '<' whose tag is cut off by a line break, up to that break.
                    title = title.replaceAll("<(.*?)\\\n", " ");
                    // Replaces the first leftover '>' together with the text before it on the same
                    // line.
                    title = title.replaceFirst("(.*?)\\>", " ");
                    title = title.replaceAll("&nbsp;", " ");
                    title = title.replaceAll("&amp;", " ");
                    // The "..." is always appended: a 120-character preview becomes 123
                    // characters, and a 500-character one is cut to 300 plus the ellipsis.
                    title = title.substring(0, Math.min(300, title.length())) + "...";

                    // thumbnail is the first image found in the article body
                    Iterator iterator = Jsoup.parse(articleModel.getDetail().get(0).getBody()).body().children().iterator();
                    while (iterator.hasNext()) {
                        Element element = (Element) iterator.next();
                        if (element.html().contains("img")) {
                            url = element.select("img").attr("src");
                            break;
                        }
                    }

                    article.setThumb(url);
                    article.setShortDesc(title);
                    // The saved time from the detail becomes the article date shown by the detail
                    // screen.
                    article.setDate(articleModel.getDetail().get(0).getSavedtime());
                    articleList.add(article);
                    newsLiveModel.setArticles(articleList);

                    openNewsDetail(newsLiveModel);
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(Object result) {
                // Casts the untyped result back to the holder built by fetchArticle, which may be
                // null.
                onArticleLoaded((NewsArticleHolder) result);
            }
        }.execute(new String[]{catId, articleSrcId, url});
    }

    /**
     * Splits on the literal "@@#" separator, so "a@@#b@@#c" gives three fields. Callers read fixed
     * positions, so a payload has to carry at least as many fields as its caller reads.
     */
    private String[] splitPayload(String data) {
        return data.split("@@#");
    }

    /**
     * Load push notifications into recycler view adapter
     */

    private void loadNotifications(String type) {
        // Type "0" reloads the list after purging expired rows, and type "1" deletes everything;
        // both paths end in onPostExecute, which refreshes the UI.
        new CoroutineAsyncTask("getPushNotifications") {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Dims the list and shows the spinner before the background work starts.
                displayFragmentProgress();
            }

            // Runs off the main thread: it deletes expired notifications, reads the list again,
            // and sorts it newest first by pd.
            public ArrayList fetchNotifications(String... params) {
                if (params[0].equals("1")) {
                    // An empty id is what the clear-all path passes for deleting every stored
                    // notification.
                    dbHelper.deleteNotification("");
                    return new ArrayList<String>();
                }

                ArrayList<PushNotificationModel> notifications = dbHelper.getNotifications();
                ArrayList<String> deleteList = new ArrayList<>();
                // Current time in whole seconds, the unit each ed value is compared in.
                Long tsLong = System.currentTimeMillis() / 1000;

                for (int i = 0; i < notifications.size(); i++) {
                    PushNotificationModel model = notifications.get(i);
                    Long expirationDate = Long.valueOf(model.getEd());
                    // Strictly earlier only: with ed 1000 and now 2000 the row is deleted, while a
                    // row whose ed equals now is kept.
                    if (expirationDate.compareTo(tsLong) < 0) {
                        deleteList.add(model.getUniqId());
                    }
                }

                // The list is read again only when something was deleted, so the usual case costs
                // a single query.
                if (deleteList.size() > 0) {
                    dbHelper.deleteNotifications(deleteList);
                    notifications = dbHelper.getNotifications();
                }

                if (notifications != null && notifications.size() > 0) {
                    Collections.sort(notifications, new Comparator<PushNotificationModel>() {
                        @Override
                        public int compare(PushNotificationModel o1, PushNotificationModel o2) {
                            return compareByPd(o1, o2);
                        }

                        public int compareByPd(PushNotificationModel model1, PushNotificationModel model2) {

                            // pd is parsed as a number and compared in reverse, so pd values 300,
                            // 100 and 200 end up ordered 300, 200, 100.
                            Long pd1 = Long.valueOf(model1.getPd());
                            Long pd2 = Long.valueOf(model2.getPd());
                            // descending order
                            return pd2.compareTo(pd1);
                        }
                    });
                }

                return notifications;
            }

            @Override
            public Object doInBackground(Object[] params) {
                return fetchNotifications((String[]) params);
            }

            @Override
            public void onPostExecute(Object result) {
                // The cast makes Java pick the ArrayList overload below rather than recursing into
                // this one.
                onPostExecute((ArrayList) result);
            }

            public void onPostExecute(ArrayList result) {
                super.onPostExecute(result);

                // The task can finish after the user has left, so views are only touched while the
                // activity is not finishing.
                if (!NotificationCenterActivity.this.isFinishing()) {
                    // An empty or null result hides mark-as-read and shows the empty layout; the
                    // spinner is faded out in both cases.
                    if (result != null && result.size() > 0) {
                        adapter.replaceNotifications((ArrayList) result);
                        showList();
                        markAsReadText.setVisibility(View.VISIBLE);
                    } else {
                        markAsReadText.setVisibility(View.GONE);
                        showEmptyState();
                    }
                    closeFragmentProgress();
                }
            }
        }.execute(new String[]{type});
    }

    // open url in app's browser
    private void openInternalBrowser(String url) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing in-app browser in the task.
        Intent webIntent = new Intent(NotificationCenterActivity.this, WebPageActivity.class);
        webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (url.startsWith("http") || url.startsWith("https")) {
            webIntent.putExtra("url", url);
        } else {
            url = "http://" + url;
            webIntent.putExtra("url", url);
        }
        startActivity(webIntent);
    }

    /**
     * The message extra is passed through unchanged for the related-topic screen.
     */
    private void openRelatedTopic(String message, String topic) {
        Intent intent = new Intent(this, RelatedTopicActivity.class);
        intent.putExtra("keyword", topic);
        intent.putExtra("message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Uses the same extras as openNewsPush apart from msg: a one-article model, position 0,
     * loadedCount -1, no category, English, fragment position 1.
     */
    private void openNewsDetail(NewsLiveModel newsLiveModel) {
        Intent intent = new Intent(NotificationCenterActivity.this, DetailedNewsActivity.class);
        intent.putExtra("newsModel", newsLiveModel);
        intent.putExtra("tappedPosition", 0);
        intent.putExtra("loadedCount", -1);
        intent.putExtra("categoryId", "");
        intent.putExtra("language", "en");
        intent.putExtra("fragmentPosition", 1);
        startActivity(intent);
    }

    /**
     * pageNo is passed as given and may be null or empty when the link carried no page.
     */
    private void openIssueWithPage(String mag_id, String issue_id, String pageNo) {
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", mag_id);
        intent.putExtra("issueId", issue_id);
        intent.putExtra("pNo", pageNo);
        intent.putExtra("isNewIssue", true);
        startActivity(intent);
    }

    /**
     * Same as openIssueWithPage but without a page extra.
     */
    private void openIssue(String mag_id, String issue_id) {
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", mag_id);
        intent.putExtra("issueId", issue_id);
        intent.putExtra("isNewIssue", true);
        startActivity(intent);
    }

    /**
     * Uses flag 4 like openOfferCategory, but without the slide transition.
     */
    private void openCategory(String categoryId, String categoryName) {
        Intent intent = new Intent(this, MagazineCategoryDetailActivity.class);
        intent.putExtra("categoryname", categoryName);
        intent.putExtra("categoryid", categoryId);
        intent.putExtra("position", 0);
        intent.putExtra("flag", 4);
        startActivity(intent);
    }

    /**
     * The counter follows the adapter's list order, so each database update and adapter update
     * refers to the same item; everything runs on the main thread.
     */
    private void markAllAsRead() {
        ArrayList<PushNotificationModel> pushNotifications = adapter.getNotifications();
        int position = 0;
        for (PushNotificationModel model : pushNotifications) {
            markItemRead(position, model.getUniqId());
            position++;
        }
    }

    /**
     * Reads four fields from the payload, in order: category id, category name, list type and
     * flag; the flag must parse as an int or parseInt throws.
     */
    private void openCategoryPush(String[] splitData) {
        String catId = splitData[0];
        String catName = splitData[1];
        String listType = splitData[2];
        String flag = splitData[3];

        Intent intent = new Intent(NotificationCenterActivity.this, MagazineCategoryDetailActivity.class); // redirecting to
        // category screen
        intent.putExtra("categoryname", catName);
        intent.putExtra("categoryid", catId);
        intent.putExtra("position", 0);
        intent.putExtra("flag", Integer.parseInt(flag));
        startActivity(intent);
    }

    /**
     * Reads six fields from the payload, in order: thumbnail, time, source name, URL, source id
     * and message.
     */
    private void openNewsPush(String[] splitData) {
        String thumb = "", time = "", srcName = "", url = "", srcId = "", message = "";
        thumb = splitData[0];
        time = splitData[1];
        srcName = splitData[2];
        url = splitData[3];
        srcId = splitData[4];
        message = splitData[5];

        Intent intent = new Intent(NotificationCenterActivity.this, DetailedNewsActivity.class);
        NewsLiveModel newsLiveModel = new NewsLiveModel();
        ArrayList<NewsLiveModel.Article> articleList = new ArrayList<>();
        NewsLiveModel.Article article = newsLiveModel.new Article();
        article.setThumb(thumb);
        article.setAddeddate(time);
        article.setSrcname(srcName);
        article.setUrl(url);
        article.setSrc_id(srcId);

        articleList.add(article);
        newsLiveModel.setArticles(articleList);
        intent.putExtra("newsModel", newsLiveModel);
        intent.putExtra("tappedPosition", 0);
        intent.putExtra("categoryId", "");
        intent.putExtra("loadedCount", -1);
        intent.putExtra("fragmentPosition", 1);
        intent.putExtra("language", "en");
        intent.putExtra("msg", message);
        startActivity(intent);
    }

    /**
     * Updates the database by unique id and the adapter by position; the caller must pass a
     * matching pair.
     */
    private void markItemRead(int position, String uniqId) {
        dbHelper.markNotificationRead(uniqId);
        adapter.markItemRead(position);
    }

    /**
     * Fades the progress view out and the list back in.
     */

    private void closeFragmentProgress() {
        // Animations on a finishing activity are skipped.
        if (!NotificationCenterActivity.this.isFinishing()) {
            // Brings the list back to full opacity while the spinner fades out, and the spinner is
            // set to GONE only once its fade ends.
            parentLayout.animate().alpha(1.0f).setDuration(this.getResources()
                    .getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            if (progressBar != null) {
                progressBar.animate().alpha(0.0f).setDuration(this.getResources()
                        .getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The order matters: the user is read from the database, the views must exist before
     * loadNotifications, and its onPreExecute animates parentLayout and progressBar.
     */
    private void initialize() {
        pushReceiver = new PushReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.evrorex.pushreceived");

        // setup database reference
        if (dbHelper == null) {
            dbHelper = new MagazineDatabase(NotificationCenterActivity.this);
            // Opens the database only when the helper reports that it is not open yet.
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }
        }

        // retrieve user details
        userDetails = dbHelper.getUserDetails();

        // set up ui
        setupViews();

        // load notifications from database and update ui
        loadNotifications("0");
    }

    /**
     * Routes a deep-link notification by the URI host and then by its path segments. urlMap
     * gathers the UTM values, a Type and a Page for Flurry, and engagement gathers the engagement
     * event. Any exception while routing sends the user to the splash screen.
     */
    private void handleDeepLink(PushNotificationModel model) {

        // For deep-link notifications the data field holds the link URI as a string.
        String deepLink = model.getData();
        HashMap<String, String> urlMap = new HashMap<>();
        HashMap<String, String> engagement = new HashMap<>();
        engagement.put("OS", "Android");
        engagement.put("Engagement", "Notification Click");
        engagement.put("Page", "Notification Page");
        try {
            Uri uri = Uri.parse(deepLink);
            if (uri != null) {
                String[] values = uri.getQueryParameterNames().toArray(new String[uri.getQueryParameterNames().size()]);
                for (String key : values) {
                    // Keeps only the three UTM parameters, matched case-insensitively; for example
                    // "?utm_source=push&x=1" puts only utm_source=push into the map.
                    if (key.equalsIgnoreCase("utm_source") || key.equalsIgnoreCase("utm_medium") || key.equalsIgnoreCase("utm_campaign"))
                        urlMap.put(key, uri.getQueryParameter(key));
                }
                urlMap.put("url", uri.toString());
                // Type is taken before the "NA" defaults below are filled in; otherwise a link
                // without utm_source would log Type as "NA" instead of "Notification".
                if (urlMap.containsKey("utm_source")) {
                    urlMap.put("Type", urlMap.get("utm_source"));
                } else {
                    urlMap.put("Type", "Notification");
                }
                // Missing UTM keys become "NA", so the logged map always carries all three.
                AppUtils.putIfAbsent(urlMap, "utm_source", "NA");
                AppUtils.putIfAbsent(urlMap, "utm_medium", "NA");
                AppUtils.putIfAbsent(urlMap, "utm_campaign", "NA");

                // A link without a host gives null here; the comparison below then throws and the
                // catch block sends the user to the splash screen.
                String host = uri.getHost();
                // The magazine host reads the mid, issueId and pNo query parameters and opens the
                // issue at that page.
                if (host.equalsIgnoreCase("magazine")) {
                    String mag_id = uri.getQueryParameter("mid");
                    String issue_id = uri.getQueryParameter("issueId");
                    String pNo = uri.getQueryParameter("pNo");
                    engagement.put("Landing Page", "Magazine Detail Page");
                    urlMap.put("Page", "Magazine Detail Page");
                    openIssueWithPage(mag_id, issue_id, pNo);
                } else if (host.equalsIgnoreCase("catergory")) {
                    String catId = uri.getQueryParameter("mid");
                    String catName = uri.getQueryParameter("catName");
                    engagement.put("Landing Page", "Category Page");
                    urlMap.put("Page", "Category Page");
                    openCategory(catId, catName);
                } else if (host.equalsIgnoreCase("www.zinebox.example")) {
                    List<String> params = uri.getPathSegments();
                    if (params != null && params.size() > 0) {

                        // Articles and stories links need a second segment; "news" and "topics"
                        // read a third one, and any other second segment needs at least four
                        // segments in total.
                        if (params.get(0).equalsIgnoreCase("articles") || params.get(0).equalsIgnoreCase("stories")) {

                            if (params.size() > 1) {
                                urlMap.put("Page", "Stories Reader Page");
                                if (params.get(1).equalsIgnoreCase("news")) {

                                    // Requires a third path segment holding the article id.
                                    Intent intent = new Intent(NotificationCenterActivity.this, DhNewsDetailActivity.class);
                                    intent.putExtra("articleId", params.get(2));
                                    startActivity(intent);

                                } else if (params.get(1).equalsIgnoreCase("topics")) {

                                    Intent intent = new Intent(NotificationCenterActivity.this, ArticleListNewActivity.class);
                                    // The stories type is copied from the intent that started this
                                    // activity, with a default of 3.
                                    intent.putExtra("storiesType", getIntent().getIntExtra("storiesType", 3));
                                    intent.putExtra("title", params.get(2)); // title
                                    intent.putExtra("sub_title", "");
                                    intent.putExtra("topicsFollow", params.get(2)); // topic to follow
                                    intent.putExtra("isOneKeyword", true);
                                    startActivity(intent);
                                    finish();

                                } else if (params.size() > 3) {

                                    String magId = params.get(1);
                                    String issueId = params.get(2);
                                    String artId = params.get(3);

                                    // A magazine or issue segment made only of letters, spaces and
                                    // hyphens is a name, not an id: "daily-news" matches but
                                    // "12345" does not. Names are resolved through
                                    // GoogleSearchDataExtraction, which answers through
                                    // onMagazineIdFound, onArticleIdFound or onError.
                                    boolean isMagIdName = magId.matches("^[a-zA-Z -]+$");
                                    boolean isIssueIdName = issueId.matches("^[a-zA-Z -]+$");

                                    if (isMagIdName || isIssueIdName) {
                                        new GoogleSearchDataExtraction(this).fetchArticleById(uri);
                                    } else {
                                        openArticle(magId, issueId, artId);
                                    }
                                }
                            }


                        } else if (params.get(0).equalsIgnoreCase("ecommerce")) {

                            // Only the ecommerce/list path opens the shop list; other ecommerce
                            // paths open nothing.
                            if (params.size() > 1 && params.get(1).equalsIgnoreCase("list")) {

                                urlMap.put("Page", "Shop On Zinebox Page");
                                startActivity(new Intent(NotificationCenterActivity.this, ShopEvrorexListActivity.class));
                                finish();
                            }

                        } else if (params.get(0).equalsIgnoreCase("news")) {
                            // The second segment is the category id and the remaining segments are
                            // joined again with "/". For /news/12/a/b this gives catId "12", url
                            // "a/b" and the id "12/a/b"; for /news/12 it gives url "" and the id
                            // "12/".
                            String catId = params.get(1);
                            String url = "";
                            for (int i = 2; i < params.size(); i++) {
                                if (i != 2)
                                    url += "/";
                                url += params.get(i);
                            }
                            String newsArticleId = catId + "/" + url;
                            engagement.put("Landing Page", "News Page");
                            urlMap.put("Page", "News Page");
                            // The article is fetched in the background; this method carries on and
                            // logs tracking before the fetch finishes.
                            loadNewsArticle(newsArticleId, catId, url);
                        } else if (params.get(0).equalsIgnoreCase("search")) {
                            engagement.put("Landing Page", "Search Page");
                            urlMap.put("Page", "Search Page");
                            // Requires a second segment, which is trimmed and handed to search as
                            // the selected topic.
                            String topic = params.get(1).trim();

                            Intent intent = new Intent(NotificationCenterActivity.this, SearchNewActivity.class);
                            intent.putExtra("selectedTopic", topic);
                            // setFlags replaces any existing flags, and addFlags then adds
                            // CLEAR_TOP on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (params.get(0).equalsIgnoreCase("family_sharing")) {
                            engagement.put("Landing Page", "Family Sharing Page");
                            urlMap.put("Page", "Family Sharing Page");

                            // Opens settings on the family-sharing tab and asks it to start the
                            // previous activity when it closes.
                            Intent intent = new Intent(NotificationCenterActivity.this, SettingsActivity.class);
                            intent.putExtra("displayTab", "familyShare");
                            intent.putExtra("hasToStartPreviousActivity", true);
                            startActivity(intent);
                            NotificationCenterActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else if (params.get(0).equalsIgnoreCase("internalbrowser")) {
                            // The target comes from the url query parameter; a missing one makes
                            // openInternalBrowser throw, and the catch block then sends the user
                            // to the splash screen.
                            String url = Uri.parse(uri.toString()).getQueryParameter("url");
                            urlMap.put("Page", "Internal Browser");
                            openInternalBrowser(url);
                        } else if (params.get(0).equalsIgnoreCase("externalbrowser")) {
                            // A missing url query parameter makes openExternalBrowser do nothing.
                            String url = Uri.parse(uri.toString()).getQueryParameter("url");
                            urlMap.put("Page", "External Browser");
                            openExternalBrowser(url);
                        } else if (params.get(0).equalsIgnoreCase("magazineHomePage")) {
                            urlMap.put("Page", "Home Page");
                            Intent intent = new Intent();
                            setResult(125, intent);
                            finish();
                            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (params.get(0).equalsIgnoreCase("magztergold") && params.size() > 1 && params.get(1).equalsIgnoreCase("3-months-reactivation-offer")
                                && !UserPrefs.getInstance(NotificationCenterActivity.this).getBoolean("gold_offer_user", false)) {
                            urlMap.put("Page", "Home Page - 3 Month Offer");
                            Intent intent = new Intent();
                            intent.putExtra("3-months-reactivation-offer", uri.toString());
                            setResult(508, intent);
                            finish();
                            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (params.get(0).equalsIgnoreCase("magztergold") && params.size() > 1 && params.get(1).equalsIgnoreCase("yearly-offer")) {
                            urlMap.put("Page", "Gold Subscription Page");
                            // The four query parameters are stored in UserPrefs before the payment
                            // screen starts; any missing one is stored as null.
                            Uri myUri = Uri.parse(uri.toString());
                            Intent goldOffer = new Intent(NotificationCenterActivity.this, SubscriptionPaymentIndiaActivityNew.class);
                            UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("identifier", myUri.getQueryParameter("identifier"));
                            UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("expiry_time", myUri.getQueryParameter("expiryTime"));
                            UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("expiry_text", myUri.getQueryParameter("expiryText"));
                            UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("offer_text", myUri.getQueryParameter("offerText"));
                            startActivity(goldOffer);
                            finish();
                        } else if (params.get(0).equalsIgnoreCase("articleHomePage")) {
                            urlMap.put("Page", "Home Page - Stories");
                            Intent intent = new Intent();
                            if (params.size() > 1) {
                                intent.putExtra("tab", params.get(1));
                            }
                            setResult(127, intent);
                            finish();
                            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (params.get(0).equalsIgnoreCase("srzHomePage")) {
                            urlMap.put("Page", "Home Page - SRZ");
                            Intent intent = new Intent();
                            setResult(128, intent);
                            finish();
                            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (params.get(0).equalsIgnoreCase("category")) {
                            String cat_id = params.get(1);
                            String cat_name = params.get(2);
                            urlMap.put("Page", "Category Magazine Page");
                            openCategory(cat_id, cat_name);
                        } else if (params.get(0).equalsIgnoreCase("magazineSubscriptionPage")) {
                            String mag_id = params.get(1);
                            String issue_id = params.get(2);
                            urlMap.put("Page", "Magazine - Subscription");
                            openIssue(mag_id, issue_id);
                        } else if (params.get(0).equalsIgnoreCase("articleCategorypage")) {
                            String catId = params.get(1);
                            urlMap.put("Page", "Home - Stories Category Page");
                            returnCategory(catId);
                        } else if (params.get(0).equalsIgnoreCase("gold")) {
                            String issueId = "";
                            String magId = "";

                            if (params.size() > 2) {
                                magId = params.get(1);
                                issueId = params.get(2);
                            }

                            engagement.put("Landing Page", "Gold Payment Page");
                            urlMap.put("Page", "Home Page - Gold Popup");
                            openGoldPayment(magId, issueId);
                        } else if (params.get(0).equalsIgnoreCase("coupon")) {
                            String couponCode = "";

                            if (params.size() > 1)
                                couponCode = params.get(1);

                            urlMap.put("Page", "Settings - Coupon");
                            openCoupon(couponCode);
                        } else if (params.get(0).equalsIgnoreCase("offer")) {
                            String catId = params.get(1);
                            String catName = params.get(2);
                            urlMap.put("Page", "Category Magazine Page");
                            // openOfferCategory takes the name first, matching its own parameter
                            // order.
                            openOfferCategory(catName, catId);
                        } else if (params.get(0).equalsIgnoreCase("library")) {
                            String message = params.get(1);
                            String lib_id = params.get(2);
                            String lib_name = params.get(3);
                            urlMap.put("Page", "Library Magazine");
                            openLibrary(message, lib_id, lib_name);
                        } else if (params.get(0).equalsIgnoreCase("relatedkeywords")) {
                            String message = params.get(1);
                            String topic = params.get(2);
                            urlMap.put("Page", "Related Topic Page");
                            openRelatedTopic(message, topic);
                        } else if (params.size() > 1 && params.get(1).equalsIgnoreCase("mag")) {
                            engagement.put("Landing Page", "Magazine Detail Page");
                            urlMap.put("Page", "Magazine Detail Page");

                            String mag_id = "";
                            String issue_id = "";
                            String pNo = "";

                            mag_id = params.get(2);

                            // the link may also carry the issue id and page number
                            if (params.size() == 5) {
                                issue_id = params.get(3);
                                pNo = params.get(4);
                            } else if (params.size() == 4) {
                                issue_id = params.get(3);
                            }

                            openIssueWithPage(mag_id, issue_id, pNo);
                        } else if (params.get(0).equalsIgnoreCase("share")) {

                            if (params.get(1).equalsIgnoreCase("clip")) {
                                engagement.put("Landing Page", "Clip Reader Page");
                                urlMap.put("Page", "Clip Reader Page");
                                String articleName = params.get(2);

                                if (params.size() > 3) {
                                    if (params.get(3).equalsIgnoreCase("comments")) {
                                        engagement.put("Landing Page", "Comments Page");
                                        urlMap.put("Page", "Comments Page");
                                    }
                                } else
                                    urlMap.put("Page", "Clip Reader Page");
                            }
                        } else if (params.get(0).equalsIgnoreCase("u")) {
                            engagement.put("Landing Page", "Clip Profile Page");
                            urlMap.put("Page", "Clip Profile Page");
                            String profileName = params.get(1);
                        } else if (params.get(0).equalsIgnoreCase("hashtag")) {
                            engagement.put("Landing Page", "Hash Tag Page");
                            urlMap.put("Page", "Hash Tag Page");
                            String tag = params.get(1);
                        } else if (params.get(0).equalsIgnoreCase("payment")) {

                            // Handles three payment subpaths; goldpopup clears campaignViewDate
                            // before opening HomeActivity, and web passes the whole link as
                            // primary_url.
                            if (params.size() > 1) {
                                if (params.get(1).equalsIgnoreCase("gold")) {
                                    urlMap.put("Page", "Gold Subscription Page");
                                    startActivity(new Intent(NotificationCenterActivity.this, SubscriptionPaymentIndiaActivityNew.class));
                                } else if (params.get(1).equalsIgnoreCase("goldpopup")) {
                                    urlMap.put("Page", "Gold Home Page");
                                    UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("campaignViewDate", "");
                                    startActivity(new Intent(NotificationCenterActivity.this, HomeActivity.class));
                                } else if (params.get(1).equalsIgnoreCase("web")) {

                                    urlMap.put("Page", "Gold Claim Page");
                                    startActivity(new Intent(NotificationCenterActivity.this, GoldCliamWebViewActivity.class).putExtra("primary_url", uri.toString()));
                                }
                            }
                        } else if (params.get(0).equalsIgnoreCase("gold") || params.get(0).equalsIgnoreCase("magztergold")) {
                            urlMap.put("Page", "Gold Subscription Page");
                            startActivity(new Intent(NotificationCenterActivity.this, SubscriptionPaymentIndiaActivityNew.class));
                        } else if (params.get(0).equalsIgnoreCase("referandearn")) {
                            // The campaign is stored as JSON; an empty string means there is no
                            // campaign and nothing is opened.
                            String data = AppUtils.getCampaign(NotificationCenterActivity.this);
                            if (!data.equals("")) {
                                urlMap.put("Page", "Referrer Page");
                                AppConfigModel.Campaigns campgain = new Gson().fromJson(data, AppConfigModel.Campaigns.class);
                                Intent intent = new Intent(NotificationCenterActivity.this, ReferEarnWebPageActivity.class);
                                intent.putExtra("url", campgain.getUrl());
                                intent.putExtra("name", campgain.getName());
                                startActivity(intent);
                            }
                        } else {
                            urlMap.put("Page", "Splash Page");
                            startActivity(new Intent(NotificationCenterActivity.this, SplashActivity.class));
                            finish();
                        }
                    } else {
                        urlMap.put("Page", "Splash Page");
                        startActivity(new Intent(NotificationCenterActivity.this, SplashActivity.class));
                        finish();
                    }

                } else {
                    urlMap.put("Page", "Splash Page");
                    startActivity(new Intent(NotificationCenterActivity.this, SplashActivity.class));
                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            urlMap.put("Page", "Splash Page");
            startActivity(new Intent(NotificationCenterActivity.this, SplashActivity.class));
            finish();
        }

        // A short Flurry session is opened just to log this click; tracking failures are caught so
        // they cannot stop the rest of the method.
        try {
            FlurryAgent.onStartSession(this);
            if (urlMap.containsKey("Type") && urlMap.get("Type") != null) {
                new FlurryTracker(this).logNotificationClicked(deepLink, urlMap.get("Type").toString(), model.getUniqId(), "From Notification Page");
            } else
                new FlurryTracker(this).logNotificationClicked(deepLink, "", model.getUniqId(), "From Notification Page");
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged last, so it includes the Landing Page set by whichever branch ran, when that
        // branch set one.
        AppUtils.trackEngagement(this, engagement);
    }

    /**
     * Shows the notification list and hides the empty state
     */
    private void showList() {
        // The delete icon is shown only alongside a non-empty list.
        parentLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
        deleteImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the delete icon keeps select mode from being entered when there is nothing to delete.
     */
    private void showEmptyState() {
        parentLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        deleteImage.setVisibility(View.GONE);
    }

    /**
     * Opens settings on the coupon tab with the code prefilled; the code may be empty.
     */
    public void openCoupon(String couponCode) {
        Intent intent = new Intent(NotificationCenterActivity.this, SettingsActivity.class);
        intent.putExtra("couponCode", couponCode);
        intent.putExtra("displayTab", "coupon");
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Refreshes the app configuration in the background and then finishes this screen in every
     * case. It first returns result 126 when the check says the gold payment should be shown.
     */
    @SuppressLint("StaticFieldLeak")
    public void openGoldPayment(final String magId, final String issueId) {

        new CoroutineAsyncTask("generateGoldPush") {
            public Boolean checkGoldStatus(Void... params) {
                try {
                    // The stored default store is sent with the configuration request.
                    String defaultStore = UserPrefs.getInstance(NotificationCenterActivity.this).getStringPref("defaultStore");
                    ApiServices service = ApiServiceFactory.devMobileV4ClService();

                    Call<AppConfigModel> goldCall;

                    // AnalyticsConfig.useTestKey switches the request to the test configuration
                    // endpoint.
                    if (AnalyticsConfig.useTestKey)
                        goldCall = service.getAppConfigAndroidTest(defaultStore, String.valueOf(860331));
                    else
                        goldCall = service.getAppConfigAndroid(defaultStore, String.valueOf(860331), "", "android");

                    // Runs synchronously on the background thread; a null body skips the saving
                    // below and the check returns false.
                    AppConfigModel body = goldCall.execute().body();
                    // Uses its own MagazineDatabase instance, opened here when needed.
                    MagazineDatabase db = new MagazineDatabase(NotificationCenterActivity.this);
                    if (!db.getDatabase().isOpen())
                        db.openDatabase();
                    if (body != null) {
                        // The gold magazine count is cleared before the new configuration is
                        // saved.
                        db.clearGoldMagazineCount();
                        db.saveAppConfig(body.getIssues(), body.getMags(), body.getFree_trial(), new ArrayList<>(), body.getDefault_banner(), body.getHomeTexts(), body.getIssueTexts(), body.getIsTrialAvailable(), body.getIsPayu(), body.getParental_control());
                        UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("isGoldOfferAvailable", body.getIsGoldOfferAvailable());
                        UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("isFreeTrialAvailable", body.getIsTrialAvailable());
                        UserPrefs.getInstance(NotificationCenterActivity.this).putStringValue("isFamilyOfferAvailable", body.getIsOfferAvailable());

                        UserDetails user = db.getUserDetails();

                        // Returns true for a visitor (user id null, empty or "0") or for a user
                        // without active gold access; a user with access, a null body or any
                        // exception gives false.
                        if (user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0")) {
                            return true;
                        } else {
                            boolean isValidFreeGold = db.hasActiveGoldAccess(user.getUuID(), "1");
                            if (!isValidFreeGold)
                                return true;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public Object doInBackground(Object[] params) {
                // The cast works because execute is given a Void[] below.
                return checkGoldStatus((Void[]) params);
            }

            public void onCheckComplete(Boolean isValidUser) {
                super.onPostExecute(isValidUser);

                // checkGoldStatus never returns null, so unboxing here is sound.
                if (isValidUser) {
                    Intent intent = new Intent();
                    NotificationCenterActivity.this.setResult(126, intent);
                    NotificationCenterActivity.this.finish();
                } else {
                    NotificationCenterActivity.this.finish();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                onCheckComplete((Boolean) result);
            }
        }.execute(new Void[0]);

    }

    public void openExternalBrowser(String url) {
        if (url != null) {
            Intent intent;
            if (url.startsWith("http") || url.startsWith("https")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
            }
            startActivity(intent);
        }

    }

    /**
     * Same extras as openCategory, plus the slide-in transition.
     */
    public void openOfferCategory(String name, String id) {

        Intent intent = new Intent(this, MagazineCategoryDetailActivity.class);
        intent.putExtra("categoryname", name);
        intent.putExtra("categoryid", id);
        intent.putExtra("position", 0);
        intent.putExtra("flag", 4);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Deletes one row by unique id from the database and by position from the adapter, then
     * switches to the empty state when the list is left empty.
     */
    @Override
    public void onNotificationSelected(PushNotificationModel model, int position) {
        HashMap<String, String> engagement = new HashMap<>();
        engagement.put("OS", "Android");
        engagement.put("Engagement", "Delete Item Click");
        engagement.put("Page", "Notification Page");
        AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);

        dbHelper.deleteNotification(model.getUniqId());
        adapter.removeNotification(position);
        if (adapter.getNotifications() == null || adapter.getNotifications().size() == 0) {
            markAsReadText.setVisibility(View.GONE);
            showEmptyState();
        }
    }

    /**
     * Called when GoogleSearchDataExtraction cannot resolve a link; the user is sent to the splash
     * screen and this screen finishes.
     */
    @Override
    public void onError(String message) {
        startActivity(new Intent(NotificationCenterActivity.this, SplashActivity.class));
        finish();
    }

    /**
     * Handles redirecting the user with notifications and logs users actions with notifications
     *
     * @param model to extract data
     */

    @Override
    public void onNotificationRead(int position, PushNotificationModel model) {
        // The engagement event is logged here for every type except "-1", because handleDeepLink
        // logs its own.
        String uniqId = model.getUniqId();
        String type = model.getType();
        String data = model.getData();
        if (!type.equals("-1")) {
            HashMap<String, String> engagement = new HashMap<>();
            engagement.put("OS", "Android");
            engagement.put("Engagement", "Notification Click");
            engagement.put("Page", "Notification Page");
            AppUtils.trackEngagement(NotificationCenterActivity.this, engagement);
        }

        // Each handled type marks the item read in the database and in the adapter.
        switch (type) {
            case "-1":   // deep link
                // A deep link with no data is only marked read.
                if (data != null && !data.isEmpty())
                    handleDeepLink(model);

                markItemRead(position, uniqId);
                break;
            case "2":
                Intent issueIntent = new Intent(NotificationCenterActivity.this, IssueActivityNew.class);
                issueIntent.putExtra("magazine_id", data);
                startActivity(issueIntent);

                markItemRead(position, uniqId);
                break;
            case "3":
                // Type 3 carries the six-field news payload that openNewsPush expects.
                String[] splitData = splitPayload(data);

                markItemRead(position, uniqId);
                openNewsPush(splitData);
                break;
            case "4":
                String[] catData = splitPayload(data);
                markItemRead(position, uniqId);
                openCategoryPush(catData);
                break;

            case "5":
                // Type 5 carries the library id and then its name.
                String[] lib_data = splitPayload(data);
                markItemRead(position, uniqId);
                Intent libraryIntent = new Intent(NotificationCenterActivity.this, LibraryMagazineActivity.class);
                libraryIntent.putExtra("libraryId", lib_data[0]);
                libraryIntent.putExtra("libraryName", lib_data[1]);
                startActivity(libraryIntent);
                break;
            case "6":

                markItemRead(position, uniqId);
                Intent topicIntent = new Intent(NotificationCenterActivity.this, RelatedTopicActivity.class);
                // Type 6 uses the raw data as the topic keyword.
                topicIntent.putExtra("keyword", data);
                startActivity(topicIntent);
                break;
            case "7":
                // Type 7 needs three fields, in order: magazine id, issue id and article id.
                String[] articleData = splitPayload(data);
                String magId = articleData[0];
                String issueId = articleData[1];
                String articleId = articleData[2];
                markItemRead(position, uniqId);
                openArticle(magId, issueId, articleId);
                break;

            case "8":
                markItemRead(position, uniqId);
                // Returns result 781 to the caller and closes this screen.
                setResult(781, new Intent());
                finish();
                overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                break;
            case "15":
                markItemRead(position, uniqId);
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", data);
                startActivity(intent);
                break;
            case "16":
                markItemRead(position, uniqId);
                // Hands the data to whichever app handles ACTION_VIEW for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(data));
                startActivity(i);
                break;

            // Unknown types open nothing and are not marked read.
            default:
                break;
        }
        // Runs after every type, including unknown ones.
        new EventTracker().trackNotificationOpened(model.getRemoteDataMap(), "action", "inbox_click");
    }

    @Override
    public void onMagazineIdFound(String mag_id) {
        Intent intent = new Intent(NotificationCenterActivity.this, IssueActivityNew.class);
        intent.putExtra("magazine_id", mag_id);
        startActivity(intent);
    }

    @Override
    public void onArticleIdFound(String articleId) {
        // Expects "magazine/issue/article": "5/6/7" opens article 7, and fewer than three parts
        // opens nothing.
        String[] strings = articleId.split("/");

        if (strings.length > 2) {
            Intent intent = new Intent(NotificationCenterActivity.this, ArticleActivity.class);
            intent.putExtra("article", "");
            intent.putExtra("position", 0);
            intent.putExtra("mag_id", strings[0]);
            intent.putExtra("issue_id", strings[1]);
            intent.putExtra("art_id", strings[2]);
            intent.putExtra("from", "shared_articles");
            intent.putExtra("isFromNotification", 1);
            startActivity(intent);
        }
    }

    /**
     * Called from loadNotifications before each load. Since setupViews installs the adapter before
     * the first load, the list is normally dimmed to half opacity rather than hidden.
     */
    public void displayFragmentProgress() {
        // check to see whether recycler view has adapter set
        // if yes, cross fade between list and progress view, if no, just apply animation to progress view
        float start = 0.0f;

        if (recyclerView.getAdapter() != null) {
            start = 0.5f;
        }

        // reduce the opacity of the list while the loading indicator is shown
        parentLayout.animate().alpha(start).setDuration(getResources()
                .getInteger(android.R.integer.config_longAnimTime)).setListener(null);

        // show loading view indicator by increasing its opacity
        progressBar.animate().alpha(1.0f).setDuration(getResources()
                .getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The spinner becomes VISIBLE only when its fade-in ends.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login result (request 782, result 111) the helper is created if it is missing.
        if (requestCode == 782 && resultCode == 111) {
            if (dbHelper == null) {
                dbHelper = new MagazineDatabase(NotificationCenterActivity.this);
            }
        }
        // The user is read again after every result, so a login done in between is seen by the
        // next settings click.
        userDetails = dbHelper.getUserDetails();
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves select mode; the second one closes the screen.
        if (deleteLayout.getVisibility() == View.VISIBLE) {
            deleteLayout.setVisibility(View.GONE);
            adapter.setSelectMode(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
        }

    }

    @Override
    public void onClick(View v) {
        // The delete icon toggles select mode, and the engagement event is logged only when
        // entering it.
        if (v.getId() == R.id.notification_activity_msgdelete) {
            if (deleteLayout.getVisibility() == View.VISIBLE) {
                deleteLayout.setVisibility(View.GONE);
                adapter.setSelectMode(false);
            } else {

                HashMap<String, String> engagement = new HashMap<>();
                engagement.put("OS", "Android");
                engagement.put("Engagement", "Delete Click");
                engagement.put("Page", "Notification Page");
                AppUtils.trackEngagement(this, engagement);
                deleteLayout.setVisibility(View.VISIBLE);
                adapter.setSelectMode(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishes on the toolbar home button, then still lets the superclass handle the item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the error is caught and
        // printed.
        try {
            if (pushReceiver != null)
                unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (pushReceiver != null && receiverFilter != null) {
                // From Android 8 on, the receiver is registered as not exported, so only
                // broadcasts from this app reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(pushReceiver, receiverFilter, RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(pushReceiver, receiverFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnCategory(String categoryId) {

        // Hands the category id back to the caller with result 129 and finishes.
        Intent intent = new Intent();
        intent.putExtra("categoryId", categoryId);
        setResult(129, intent);
        finish();
    }


    /**
     * Broadcast receiver that reloads the notifications when a push notification arrives
     */

    class PushReceiver extends PushBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The base receiver handles the broadcast first; the reload with "0" then purges
            // expired rows and sorts the list again.
            super.onReceive(context, intent);
            loadNotifications("0");
        }
    }

    /**
     * Carries the fetched article model, along with the source id and URL, from the background
     * fetch to onArticleLoaded.
     */
    class NewsArticleHolder {
        private DetailArticleModel model;
        private String srcId;
        private String url;

        public DetailArticleModel getModel() {
            return model;
        }

        public String getSrcId() {
            return srcId;
        }

        public String getUrl() {
            return url;
        }

        public void setModel(DetailArticleModel model) {
            this.model = model;
        }

        public void setSrcId(String srcId) {
            this.srcId = srcId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
