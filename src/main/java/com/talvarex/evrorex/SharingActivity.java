/*
 * Routes an incoming link or push-notification tap to the matching screen, records where the link
 * led, and then closes itself. onCreate first checks that languages and categories are stored
 * locally. If they are not, the link is parked in preferences and the splash screen takes over;
 * otherwise short links are expanded through their redirect and all other links go to
 * handleDeepLink. handleDeepLink picks a branch by host and then by path segments and calls the
 * open helpers, which put a "Page" value into the shared analyticsParams map before
 * finishWithAnalytics reports the map and finishes. Some branches first load data on a background
 * task (a news article, the app config, gold access or a search lookup) and navigate from its
 * callback, and the database field is reassigned in several places and read later by the store and
 * category callbacks.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.DetailArticleModel;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.PlanDetails;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.news.detail.DhNewsDetailActivity;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.task.AppConfigTask;
import com.talvarex.evrorex.task.CategoriesLanguageTask;
import com.talvarex.evrorex.task.GetUserStoreTask;
import com.talvarex.evrorex.trendingclips.ClipProfileActivity;
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity;
import com.talvarex.evrorex.trendingclips.HashTagDetailsActivity;
import com.talvarex.evrorex.trendingclips.TrendingClipsReaderActivity;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import app.database.MagazineDatabase;

import org.jsoup.Jsoup;

import deeplink.DeepLinkRoute;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Response;

public class SharingActivity extends Activity implements GoogleSearchDataExtraction.SearchDataListener, GetUserStoreTask.StoreListener, CategoriesLanguageTask.TaskListener {
    /**
     * Copied from the "fromHelp" extra in handleDeepLink. When true, openMagazineIssue and
     * openMagazineSubscription leave out the "isPush" extra, and the subscription opener also
     * leaves out "isMagazineSubscription".
     */
    boolean fromHelp = false;
    /**
     * Receives the "uniqId" extra in handleDeepLink, so it is null when that extra is absent. A
     * non-empty value makes the 3-month offer open HomeActivity instead of the splash screen and
     * makes openArticle report "Push" rather than "Deep Link".
     */
    String pushId = "";
    /**
     * handleDeepLink, openLoginOrSubscription and ensureDatabaseOpen each replace this field with
     * a fresh MagazineDatabase. startConfigLoad and onStoreSet read whichever instance was
     * assigned last, so they depend on handleDeepLink having set it first.
     */
    MagazineDatabase database;
    /**
     * Raw map that becomes the deep link analytics event: the utm keys, "url", "Type" and "Page".
     * Each navigation path overwrites "Page", so the event carries the last value put before
     * finishWithAnalytics runs.
     */
    HashMap analyticsParams = new HashMap();
    /**
     * Assigned in onCreate and used there only, to park a link that cannot be routed yet.
     */
    private UserPrefs preferences;

    /**
     * The arguments swap roles here: keyword goes into the "message" extra and keywordName into
     * the "keyword" extra. For the path relatedkeywords/abc/Tech the caller passes "abc" as
     * keyword and "Tech" as keywordName, so the screen gets keyword "Tech" and message "abc".
     */
    private void openRelatedTopic(String keyword, String keywordName) {
        analyticsParams.put("Page", "Related Topic Page");
        Intent intent = new Intent(SharingActivity.this, RelatedTopicActivity.class);
        intent.putExtra("keyword", keywordName);
        intent.putExtra("isPush", "1");
        intent.putExtra("message", keyword);
        // CLEAR_TOP with SINGLE_TOP reuses an existing RelatedTopicActivity instance in the task
        // and clears the screens above it, rather than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finishWithAnalytics();
    }


    /**
     * Sends campaign links, and a successful result for request code 111, to login or to the
     * subscription page, depending on whether the stored user has an id.
     */
    private void openLoginOrSubscription() {
        database = new MagazineDatabase(SharingActivity.this);
        // A MagazineDatabase is created fresh here, so it is opened only when its underlying
        // SQLite handle is not open yet.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        Intent intent_issue;
        // Only a stored user row with a null or empty id goes to login. If no user row exists at
        // all, getUserDetails returns null and the subscription page opens instead.
        if (database.getUserDetails() != null && (database.getUserDetails().getUserID() == null || database.getUserDetails().getUserID().isEmpty())) {

            intent_issue = new Intent(SharingActivity.this, LoginNewActivity.class);

        } else {
            intent_issue = new Intent(SharingActivity.this, SubscriptionPaymentIndiaActivityNew.class);
            // The plan is optional and comes from the launching intent. When present, its first
            // plan's Android discount SKU is stored as "identifier" for the subscription page to
            // read.
            PlanDetails planItem = getIntent().getParcelableExtra("planItem");
            if (planItem != null) {
                UserPrefs.getInstance(SharingActivity.this).putStringValue("identifier", planItem.getPlans().get(0).getDiscountSku().getAndroid());
            }

        }
        startActivity(intent_issue);
        finishWithAnalytics();
    }

    /**
     * Wraps the single fetched article in a NewsLiveModel and opens it as if it were the first
     * item of a list. The extras are fixed: tapped position 0, loaded count -1, no category,
     * English, fragment 1, and the notification flag set to 1.
     */
    private void openNewsDetail(NewsLiveModel newsModel) {
        analyticsParams.put("Page", "News Detail");
        Intent intent = new Intent(SharingActivity.this, DetailedNewsActivity.class);
        intent.putExtra("newsModel", newsModel);
        intent.putExtra("tappedPosition", 0);
        intent.putExtra("loadedCount", -1);
        intent.putExtra("categoryId", "");
        intent.putExtra("language", "en");
        intent.putExtra("fragmentPosition", 1);
        intent.putExtra("isFromNotification", 1);
        startActivity(intent);
        finishWithAnalytics();
    }

    private void openMagazineIssue(String mid, String issueId, String pageNo) {
        /*OS - Android
            Landing Page - Magazine
        Section - Push*/
        HashMap parms = new HashMap();
        // Engagement event sent before navigation, separate from the deep link event that
        // finishWithAnalytics sends later.
        parms.put("OS", "Android");
        parms.put("Landing Page", "Magazine");
        parms.put("Section", "Push");
        AppUtils.trackEngagement(SharingActivity.this, parms);
        analyticsParams.put("Page", "Magazine Page");
        // The two branches differ only in the "isPush" extra, which a help-screen launch leaves
        // out. Both pass the page number as "pNo" and mark the issue as new.
        if (fromHelp) {
            Intent intent_issue = new Intent(SharingActivity.this, IssueActivityNew.class);
            intent_issue.putExtra("magazine_id", mid);
            intent_issue.putExtra("issueId", issueId);
            intent_issue.putExtra("pNo", pageNo);
            intent_issue.putExtra("isNewIssue", true);
            startActivity(intent_issue);
            finishWithAnalytics();
        } else {
            Intent intent_issue = new Intent(SharingActivity.this, IssueActivityNew.class);
            intent_issue.putExtra("magazine_id", mid);
            intent_issue.putExtra("issueId", issueId);
            intent_issue.putExtra("pNo", pageNo);
            intent_issue.putExtra("isPush", "1");
            intent_issue.putExtra("isNewIssue", true);
            startActivity(intent_issue);
            finishWithAnalytics();
        }
    }

    /**
     * Like openMagazineIssue but without a page number. Outside the help flow it also sets
     * "isMagazineSubscription", so the same issue screen is opened in subscription mode.
     */
    private void openMagazineSubscription(String mid, String issueId) {
        /*OS - Android
            Landing Page - Magazine
        Section - Push*/
        HashMap parms = new HashMap();
        parms.put("OS", "Android");
        parms.put("Landing Page", "Magazine");
        parms.put("Section", "Push");
        AppUtils.trackEngagement(SharingActivity.this, parms);
        analyticsParams.put("Page", "Magazine - Subscription");
        if (fromHelp) {
            Intent intent_issue = new Intent(SharingActivity.this, IssueActivityNew.class);
            intent_issue.putExtra("magazine_id", mid);
            intent_issue.putExtra("issueId", issueId);
            intent_issue.putExtra("isNewIssue", true);
            startActivity(intent_issue);
            finishWithAnalytics();
        } else {
            Intent intent_issue = new Intent(SharingActivity.this, IssueActivityNew.class);
            intent_issue.putExtra("magazine_id", mid);
            intent_issue.putExtra("issueId", issueId);
            intent_issue.putExtra("isPush", "1");
            intent_issue.putExtra("isNewIssue", true);
            intent_issue.putExtra("isMagazineSubscription", true);
            startActivity(intent_issue);
            finishWithAnalytics();
        }
    }

    /**
     * Opens the category magazine list with flag 4 and position 0; the id and name come straight
     * from the link and may be null when a query parameter is missing.
     */
    private void openCategoryMagazines(String catId, String catName) {
        analyticsParams.put("Page", "Category Magazine Page");
        Intent intent = new Intent(SharingActivity.this, MagazineCategoryDetailActivity.class);
        intent.putExtra("categoryname", catName);
        intent.putExtra("categoryid", catId);
        intent.putExtra("position", 0);
        intent.putExtra("flag", 4);
        intent.putExtra("isPush", "1");
        startActivity(intent);
        finishWithAnalytics();
    }


    /**
     * Routes a link in four stages: collect analytics fields, mark a push notification read if
     * there is one, choose a branch by host (and for the main web hosts by path segment), then
     * handle the "fromDownload" extra. Most branches start a screen and finish through
     * finishWithAnalytics. A few wait for a background task to navigate, and a few start a screen
     * without finishing. The exception is declared for callers; onCreate and expandShortUrl catch
     * any exception and fall back to the splash screen.
     */
    private void handleDeepLink(Uri data) throws UnsupportedEncodingException {
        Log.d("DeepLink", "Received URL: " + data.toString());
        // The extra is read only when present, so fromHelp keeps its false default otherwise.
        if (getIntent().hasExtra("fromHelp"))
            fromHelp = getIntent().getBooleanExtra("fromHelp", false);

        database = new MagazineDatabase(SharingActivity.this);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        // The query parameter names are copied into an array so the loop below can look each one
        // up by name.
        String paramsArray[] = data.getQueryParameterNames().toArray(new String[data.getQueryParameterNames().size()]);
        String dataString = data.getHost();

        Log.d("DeepLink", "Received Host: " + dataString);

        for (String params : paramsArray) {
            Log.d("DeepLink", "Received Data: " + params);
            // Only the three utm parameters are copied into analytics, case-insensitively, and
            // under the parameter name exactly as it appears in the link.
            if (params.equalsIgnoreCase("utm_source") || params.equalsIgnoreCase("utm_medium") || params.equalsIgnoreCase("utm_campaign")) {
                analyticsParams.put(params, data.getQueryParameter(params));
            }
        }
        // The full link is always recorded, whatever branch is taken below.
        analyticsParams.put("url", data.toString());
        // This is for the Push notification or from outside the app
        if ((pushId = getIntent().getStringExtra("uniqId")) != null) {
            analyticsParams.put("Type", "Push");
            database = new MagazineDatabase(this);
            if (!database.getDatabase().isOpen()) {
                database.openDatabase();
            }
            database.markNotificationRead(pushId);
            // The Flurry session is opened only around this one event. Any failure is printed and
            // ignored so that routing still goes on.
            try {
                FlurryAgent.onStartSession(this);
                FlurryTracker tracker = new FlurryTracker(SharingActivity.this);
                tracker.logNotificationClicked(data.toString(), "", pushId, "From Notification");
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            analyticsParams.put("Type", "External");
        }

        // A utm_source value replaces the Push/External type. For example, a push that carries
        // utm_source=mail is reported with Type "mail".
        if (analyticsParams.containsKey("utm_source")) {
            analyticsParams.remove("Type");
            analyticsParams.put("Type", analyticsParams.get("utm_source"));
        }

        // Default values for untracked links
        AppUtils.putIfAbsent(analyticsParams, "utm_source", "NA");
        AppUtils.putIfAbsent(analyticsParams, "utm_medium", "NA");
        AppUtils.putIfAbsent(analyticsParams, "utm_campaign", "NA");

        // Magazine links carry the magazine id, issue id and page number as query parameters
        // "mid", "issueId" and "pNo".
        if (dataString.equalsIgnoreCase("magazine")) {
            String mid = data.getQueryParameter("mid");
            String issueId = data.getQueryParameter("issueId");
            String pNo = data.getQueryParameter("pNo");
            openMagazineIssue(mid, issueId, pNo);
        } else if (dataString.equalsIgnoreCase("catergory") || dataString.equalsIgnoreCase("category")) {
            String catId = data.getQueryParameter("mid");
            String catName = data.getQueryParameter("catName");
            openCategoryMagazines(catId, catName);
        } else if (dataString.equalsIgnoreCase("files.publisher.example")) {
            if (hasExtraFlag("fromCampaign")) {
                openLoginOrSubscription();
            } else {
                analyticsParams.put("Page", "Splash Page");
                startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                finishWithAnalytics();
            }
        } else if (dataString.equalsIgnoreCase("www.publisher.example") || dataString.equalsIgnoreCase("apphelp.publisher.example") || dataString.equalsIgnoreCase("https://www.publisher.example/plum")) {

            // Main web and help hosts. The link is parsed again into uri, which the yearly-offer
            // branch further down uses to read its offer parameters.
            Uri uri = Uri.parse(data.toString());
            String modeAutoOpen2 = uri.getQueryParameter("mode");
            if (hasExtraFlag("fromCampaign")) {
                openLoginOrSubscription();
            } else {
                // A non-empty "mode" parameter hands the whole link to an external browser, and
                // the method returns before any path routing.
                if (modeAutoOpen2 != null && !modeAutoOpen2.isEmpty()) {
                    Log.d("@@@", "handleIntent234: " + data.toString());
                    openExternalBrowser(data.toString());
                    return;
                }


                // The default route is the link's own path, for example articles/m1/i2/a3 gives
                // four segments.
                List<String> pathSegments = data.getPathSegments();
                Log.d("@@@@@@@@@@", "handleIntent234: " + pathSegments);

                // A non-empty target_url parameter replaces the route with that URL's path. If the
                // target has no path, or parsing it throws, the link's own segments are used
                // again.
                String target_url = data.getQueryParameter("target_url");
                if (target_url != null) {
                    try {
                        if (!target_url.equals("")) {
                            Uri parse = Uri.parse(target_url);
                            pathSegments = parse.getPathSegments();
                            if (pathSegments.size() == 0) {
                                pathSegments = data.getPathSegments();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pathSegments = data.getPathSegments();
                    }
                }
                // Any link with no path segments, such as the bare host, goes to the splash screen
                // in the final else branch.
                if (pathSegments != null && pathSegments.size() > 0) {
                    AppUtils.logMessage("Segment -> " + pathSegments.get(0));
                    Log.d("DeepLink", "Segment: " + pathSegments.get(0));
                    boolean isSrz = true;
                    if (!pathSegments.isEmpty()) {
                        // Only the first two segments are checked. srzHomePage or x/srz-page set
                        // the flag to false, while a/b/srz keeps it true because the third segment
                        // is never looked at.
                        for (int i = 0; i < Math.min(2, pathSegments.size()); i++) {
                            String segment = pathSegments.get(i);
                            Log.d("IS_SRZ_DEEPLINK", "Segment: " + segment);
                            if (segment != null && segment.toLowerCase(Locale.ROOT).contains("srz")) {
                                isSrz = false; // Presence of "srz" means isSrz should be false
                                break;
                            }
                        }
                    }
                    // Stored before dispatch, so every screen opened from the branches below can
                    // read the flag.
                    UserPrefs.getInstance(SharingActivity.this).putBoolean("IS_SRZ_DEEPLINK", isSrz);
                    if (pathSegments.get(0).equalsIgnoreCase("user")) {
                        // The OTP login needs at least five segments, laid out as
                        // user/otplogin/email/otp/... The password is taken only when there are
                        // exactly six. For user/otplogin/e/o/x/p the result is email "e", otp "o"
                        // and userpass "p"; the fifth segment is skipped. Any other user path
                        // falls through with no navigation.
                        if (pathSegments.size() > 4 && pathSegments.get(1).equalsIgnoreCase("otplogin")) {
                            String email = pathSegments.get(2);
                            String otp = pathSegments.get(3);
                            String userpass = "";
                            if (pathSegments.size() == 6 && pathSegments.get(5) != null) {
                                userpass = pathSegments.get(5);
                            }

                            analyticsParams.put("Page", "Login Page");
                            Intent intent_issue = new Intent(SharingActivity.this, LoginNewActivity.class);
                            intent_issue.putExtra("emailId", email);
                            intent_issue.putExtra("otp", otp);
                            intent_issue.putExtra("userpass", userpass);
                            startActivity(intent_issue);
                            finishWithAnalytics();

                        }
                    } else if (pathSegments.get(0).equalsIgnoreCase("articles") || pathSegments.get(0).equalsIgnoreCase("stories")) {
                        // Handles "articles" and "stories" links. The second segment selects a
                        // news article, a topic list, or a magazine article identified by the next
                        // three segments.
                        if (pathSegments.size() > 1) {
                            // News articles take their id from the third segment and open the news
                            // detail screen. No "Page" value is set, so the previous value, if
                            // any, is reported.
                            if (pathSegments.get(1).equalsIgnoreCase("news")) {
                                Intent intent = new Intent(this, DhNewsDetailActivity.class);
                                intent.putExtra("articleId", pathSegments.get(2));
                                startActivity(intent);
                                finishWithAnalytics();
                            } else if (pathSegments.get(1).equalsIgnoreCase("topics")) {
                                analyticsParams.put("Page", "Stories Page");
                                Intent intent = new Intent(SharingActivity.this, ArticleListNewActivity.class);
                                intent.putExtra("storiesType", getIntent().getIntExtra("storiesType", 3));
                                intent.putExtra("title", pathSegments.get(2));
                                intent.putExtra("sub_title", "");
                                intent.putExtra("topicsFollow", pathSegments.get(2));
                                intent.putExtra("isOneKeyword", true);
                                startActivity(intent);
                                finishWithAnalytics();

                            } else {

                                // Magazine articles need at least four segments:
                                // articles/mid/issueId/articleId. Shorter paths fall through with
                                // no navigation.
                                if (pathSegments.size() > 3) {

                                    String mid = pathSegments.get(1);
                                    String issueId = pathSegments.get(2);
                                    String articleId = pathSegments.get(3);
                                    // When the magazine or issue segment contains only letters,
                                    // spaces and hyphens, for example my-magazine, it is treated
                                    // as a readable name rather than an id. The link is then
                                    // passed to GoogleSearchDataExtraction, with this activity as
                                    // its listener; otherwise the ids open the article directly.
                                    if (mid.matches("^[a-zA-Z -]+$") || issueId.matches("^[a-zA-Z -]+$")) {
                                        GoogleSearchDataExtraction googleSearchDataExtraction = new GoogleSearchDataExtraction(this);
                                        googleSearchDataExtraction.fetchArticleById(data);
                                    } else {
                                        openArticle(mid, issueId, articleId);
                                    }
                                }
                            }
                        }
                    } else if (pathSegments.get(0).equalsIgnoreCase("news")) {
                        // A news path has the form news/srcId/path... The source id is the second
                        // segment and the remaining segments are joined back together with
                        // slashes.
                        String newsSrcId = pathSegments.get(1);
                        String newsUrl = "";

                        // For news/src42/a/b the loop gives newsUrl "a/b", so finalUrl is
                        // "src42/a/b". That is the request path, while src42 and a/b are passed on
                        // separately to build the article model.
                        for (int i = 2; i < pathSegments.size(); i++) {
                            if (i != 2)
                                newsUrl += "/";
                            newsUrl += pathSegments.get(i);
                        }
                        String finalUrl = newsSrcId + "/" + newsUrl;
                        // With no active network nothing is fetched, nothing is started and the
                        // activity stays open.
                        if (AppUtils.hasActiveTransport(SharingActivity.this)) {
                            fetchDetailedNews(finalUrl, newsSrcId, newsUrl);
                        }
                    } else if (pathSegments.get(0).equalsIgnoreCase("search")) {
                        // The topic is the trimmed second segment. setFlags replaces the flags
                        // with NO_ANIMATION and addFlags then adds CLEAR_TOP to it.
                        String topic = pathSegments.get(1).trim();
                        analyticsParams.put("Page", "Search Page");
                        Intent intent_search = new Intent(SharingActivity.this, SearchNewActivity.class);
                        intent_search.putExtra("selectedTopic", topic);
                        intent_search.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent_search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_search);
                        finishWithAnalytics();
                    } else if (pathSegments.get(0).equalsIgnoreCase("family_sharing")) {
                        // Opens the family sharing settings through the Compose host, with the
                        // route name taken from the DeepLinkRoute enum constant.
                        analyticsParams.put("Page", "Settings - Family Sharing Page");
                        Intent intent = new Intent(SharingActivity.this, ComposeMainActivity.class);
                        intent.putExtra("displayTab", "familyShare");
                        intent.putExtra("compose_deeplink_route", DeepLinkRoute.SETTINGS_FAMILY_SHARING.name());
                        intent.putExtra("displayTab", "familyShare");
                        intent.putExtra("hasToStartPreviousActivity", true);
                        startActivity(intent);
                        finishWithAnalytics();
                    } else if (pathSegments.get(0).equalsIgnoreCase("internalbrowser")) {
                        // The internal browser opens the URL given in the link's "url" query
                        // parameter, not the link itself.
                        Uri uri1 = Uri.parse(data.toString());
                        String url = uri1.getQueryParameter("url");
                        openInternalBrowser(url);
                    } else if (pathSegments.get(0).equalsIgnoreCase("externalbrowser")) {
                        // Same as the internal browser case, but the "url" parameter is handed to
                        // another app through openExternalBrowser.
                        Uri uri1 = Uri.parse(data.toString());
                        String url = uri1.getQueryParameter("url");
                        openExternalBrowser(url);
                    } else if (pathSegments.get(0).equalsIgnoreCase("magazineHomePage")) {
                        // Lands on the home screen with the magazine home flag set.
                        analyticsParams.put("Page", "Home Page");
                        Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                        intent.putExtra("magazineHomePage", true);
                        startActivity(intent);
                        finishWithAnalytics();
                    } else if (pathSegments.size() == 2 && pathSegments.get(0).equalsIgnoreCase("magztergold") && pathSegments.get(1).equalsIgnoreCase("3-months-reactivation-offer")) {
                        // Matches only this exact two-segment offer path. The full link is passed
                        // along so the target screen can read the offer parameters.
                        analyticsParams.put("Page", "Home Page - 3 Month Offer");
                        Intent intent;
                        // A push tap (non-empty pushId) goes straight to HomeActivity. An external
                        // link goes through the splash screen first.
                        if (this.pushId != null && !this.pushId.isEmpty()) {
                            intent = new Intent(SharingActivity.this, HomeActivity.class);
                        } else {
                            intent = new Intent(SharingActivity.this, SplashActivity.class);
                        }
                        intent.putExtra("3-months-reactivation-offer", data.toString());
                        startActivity(intent);
                        finishWithAnalytics();

                    } else if (pathSegments.size() == 2 && pathSegments.get(0).equalsIgnoreCase("magztergold") && pathSegments.get(1).equalsIgnoreCase("yearly-offer")) {
                        // Yearly offer: the offer identifier, expiry time, expiry text and offer
                        // text are read from the query string (through uri) and stored in
                        // preferences before the subscription screen opens. A missing parameter is
                        // stored as null.
                        analyticsParams.put("Page", "Gold Subscription Page");
                        Intent intent = new Intent(SharingActivity.this, SubscriptionPaymentIndiaActivityNew.class);
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("identifier", uri.getQueryParameter("identifier"));
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("expiry_time", uri.getQueryParameter("expiryTime"));
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("expiry_text", uri.getQueryParameter("expiryText"));
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("offer_text", uri.getQueryParameter("offerText"));
                        startActivity(intent);
                        finishWithAnalytics();


                    } else if (pathSegments.get(0).equalsIgnoreCase("articleHomePage")) {
                        // The optional second segment picks the stories tab, for example
                        // articleHomePage/latest passes "latest".
                        analyticsParams.put("Page", "Home Page - Stories");
                        Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                        intent.putExtra("articleHomePage", true);
                        if (pathSegments.size() > 1) {
                            intent.putExtra("tab", pathSegments.get(1));
                        }
                        startActivity(intent);
                        finishWithAnalytics();
                    } else if (pathSegments.get(0).equalsIgnoreCase("forgot_password")) {
                        // The whole link, not a query parameter, is opened in the internal
                        // browser. It already starts with a scheme, so openInternalBrowser adds no
                        // prefix.
                        openInternalBrowser(data.toString());

                    } else if (pathSegments.get(0).equalsIgnoreCase("srzHomePage")) {
                        // This home variant is selected by the "isGeoFence" extra.
                        analyticsParams.put("Page", "Home Page - SRZ");
                        Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                        intent.putExtra("isGeoFence", true);
                        startActivity(intent);
                        finishWithAnalytics();
                    } else if (pathSegments.get(0).equalsIgnoreCase("newsPaperHomePage")) {
                        // Opens the home screen on its newspaper section.
                        analyticsParams.put("Page", "Home Page - News");
                        Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                        intent.putExtra("newsPaperHomePage", true);
                        startActivity(intent);
                        finishWithAnalytics();
                    } else if (pathSegments.get(0).equalsIgnoreCase("category")) {
                        // Path form category/id/name: the second segment is the category id and
                        // the third is the name.
                        openCategoryMagazines(pathSegments.get(1), pathSegments.get(2));
                    } else if (pathSegments.get(0).equalsIgnoreCase("magazineSubscriptionPage")) {
                        // Path form magazineSubscriptionPage/mid/issueId.
                        openMagazineSubscription(pathSegments.get(1), pathSegments.get(2));
                    } else if (pathSegments.get(0).equalsIgnoreCase("articleCategorypage")) {
                        // The second segment is the stories category id, shown on the home screen.
                        openArticleCategory(pathSegments.get(1));
                    } else if (pathSegments.get(0).equalsIgnoreCase("gold")) {
                        Uri uri1 = Uri.parse(data.toString());
                        String modeAutoOpen3 = uri1.getQueryParameter("mode");
                        if (modeAutoOpen3 != null && !modeAutoOpen3.isEmpty()) {
                            Log.d("@@@", "handleIntent234: " + data.toString());
                            openExternalBrowser(data.toString());
                        }
                        String source = "";

                        String campaign = "";

                        // Source and campaign are read only when there are at least three
                        // segments: gold/a/b gives source "a" and campaign "b". Shorter paths
                        // leave both empty.
                        if (pathSegments.size() > 2) {
                            source = pathSegments.get(1);
                            campaign = pathSegments.get(2);
                        }

                        analyticsParams.put("Page", "Gold Subscription Page");
                        // Campaign launches go to login or subscription. Otherwise
                        // generateGoldPush refreshes the app config and chooses between the home
                        // screen and the gold popup once it completes.
                        if (hasExtraFlag("fromCampaign")) {
                            openLoginOrSubscription();
                        } else {
                            generateGoldPush(source, campaign);
                        }

                    } else if (pathSegments.get(0).equalsIgnoreCase("coupon")) {
                        // Coupon links are always opened in an external browser, unchanged.
                        openExternalBrowser(data.toString());


                    } else if (pathSegments.get(0).equalsIgnoreCase("offer")) {
                        // Path form offer/X/Y. openCategoryMagazine takes the name first, so the
                        // category name becomes "Y" and the category id becomes "X".
                        String offerText = pathSegments.get(1);
                        openCategoryMagazine(pathSegments.get(2), offerText);
                    } else if (pathSegments.get(0).equalsIgnoreCase("library")) {
                        // Path form library/keyword/libraryId/libraryName; fewer than four
                        // segments make get throw.
                        openLibraryMagazine(pathSegments.get(1), pathSegments.get(2), pathSegments.get(3));

                    } else if (pathSegments.get(0).equalsIgnoreCase("relatedkeywords")) {
                        // Path form relatedkeywords/keyword/name, passed to openRelatedTopic in
                        // that order.
                        String keyword = pathSegments.get(2);
                        openRelatedTopic(pathSegments.get(1), keyword);
                    } else if (!pathSegments.get(0).equalsIgnoreCase("login") && !pathSegments.get(0).equalsIgnoreCase("splogin")) {
                        // Signup opens the home screen in login mode. A non-empty "mode" also
                        // hands the link to an external browser first.
                        if (pathSegments.get(0).equalsIgnoreCase("signup")) {
                            Uri uri1 = Uri.parse(data.toString());
                            String modeAutoOpen4 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen4 != null && !modeAutoOpen4.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            }
                            openLoginHome();

                        } else if (pathSegments.size() > 1 && pathSegments.get(1).equalsIgnoreCase("mag")) {

                            // Path form x/mag/mid[/issueId[/page]]. With five segments both the
                            // issue and the page are set, with four only the issue, and with three
                            // both stay empty, so the issue screen opens without a specific issue
                            // or page.
                            String mid = pathSegments.get(2);
                            String issueId = "";
                            String pageno = "";
                            if (pathSegments.size() == 5) {
                                issueId = pathSegments.get(3);
                                pageno = pathSegments.get(4);

                            } else if (pathSegments.size() == 4) {
                                issueId = pathSegments.get(3);
                            }
                            openMagazineIssue(mid, issueId, pageno);
                        } else if (pathSegments.get(0).equalsIgnoreCase("preview")) {

                            // Preview links have the form preview/mid/issueId and open the issue
                            // with no page number.
                            String mid = pathSegments.get(1);
                            String issueId = pathSegments.get(2);
                            String pageno = "";
                            openMagazineIssue(mid, issueId, pageno);
                        } else if (pathSegments.get(0).equalsIgnoreCase("u")) {
                            //clipprofile page
                            if (pathSegments.size() >= 1) {
                                // Clip profile: u/nick opens that user's profile, and a bare u
                                // opens the profile screen without a nick name.
                                ensureDatabaseOpen(data);
                                analyticsParams.put("Page", "Clip Profile Page");
                                if (pathSegments.size() > 1) {
                                    startActivity(new Intent(SharingActivity.this,
                                            ClipProfileActivity.class).putExtra("nick_name", pathSegments.get(1)));
                                    finishWithAnalytics();
                                } else {
                                    startActivity(new Intent(SharingActivity.this,
                                            ClipProfileActivity.class));
                                    finishWithAnalytics();
                                }
                            }
                        } else if (pathSegments.get(0).equalsIgnoreCase("connect")) {

                            // Connect links route to follow lists or profile tabs by the second
                            // segment. A bare "connect" path does nothing.
                            Uri uri1 = Uri.parse(data.toString());
                            String modeAutoOpen5 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen5 != null && !modeAutoOpen5.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            }
                            if (pathSegments.size() > 1) {
                                ensureDatabaseOpen(data);

                                UserDetails userDetails = null;
                                String page = pathSegments.get(1);
                                // Each follow list is chosen by follow_status: 2 for
                                // who-to-follow, 0 for followers, 1 for following. A user without
                                // a nick name is sent to the splash screen instead.
                                if (page.equals("whotofollow")) {
                                    userDetails = database.getUserDetails();
                                    analyticsParams.put("Page", "Followers List Page");
                                    if (userDetails != null && userDetails.getNickName() != null && !userDetails.getNickName().equals("")) {
                                        Intent intent = new Intent(SharingActivity.this,
                                                FollowersListActivity.class);
                                        intent.putExtra("follow_status", 2);
                                        intent.putExtra("nick_name", userDetails.getNickName());
                                        startActivity(intent);
                                        finishWithAnalytics();
                                    } else {
                                        //login flow
                                        startActivity(new Intent(SharingActivity.this,
                                                SplashActivity.class));
                                        finishWithAnalytics();
                                    }

                                } else if (page.equals("createprofile")) {
                                    // Users who already have a nick name see their clip profile;
                                    // users without one see the clips onboarding screen.
                                    analyticsParams.put("Page", "Create Profile Page");
                                    userDetails = database.getUserDetails();
                                    if (userDetails.getNickName() != null && !userDetails.getNickName().equals(""))
                                        startActivity(new Intent(SharingActivity.this,
                                                ClipProfileActivity.class).putExtra("nick_name", userDetails.getNickName()));
                                    else
                                        startActivity(new Intent(SharingActivity.this,
                                                GetStartedClipsActivity.class));
                                    finishWithAnalytics();

                                } else if (page.equals("followers")) {
                                    // Followers list uses follow_status 0 and needs a stored nick
                                    // name, just like the who-to-follow case.
                                    analyticsParams.put("Page", "Followers List Page");
                                    //followers page
                                    userDetails = database.getUserDetails();
                                    if (userDetails != null && userDetails.getNickName() != null && !userDetails.getNickName().equals("")) {
                                        Intent intent = new Intent(SharingActivity.this,
                                                FollowersListActivity.class);
                                        intent.putExtra("follow_status", 0);
                                        intent.putExtra("nick_name", userDetails.getNickName());
                                        startActivity(intent);
                                        finishWithAnalytics();
                                    } else {
                                        startActivity(new Intent(SharingActivity.this,
                                                SplashActivity.class));
                                        finishWithAnalytics();

                                    }
                                } else if (page.equals("following")) {
                                    //following page
                                    analyticsParams.put("Page", "Followers List Page");
                                    // Following list uses follow_status 1.
                                    userDetails = database.getUserDetails();
                                    if (userDetails != null && userDetails.getNickName() != null && !userDetails.getNickName().equals("")) {
                                        Intent intent = new Intent(SharingActivity.this,
                                                FollowersListActivity.class);
                                        intent.putExtra("follow_status", 1);
                                        intent.putExtra("nick_name", userDetails.getNickName());
                                        startActivity(intent);
                                        finishWithAnalytics();
                                    } else {
                                        startActivity(new Intent(SharingActivity.this,
                                                SplashActivity.class));
                                        finishWithAnalytics();

                                    }
                                } else {
                                    // Any other connect page opens the profile screen on a tab:
                                    // myposts gives 2, discover gives 1, anything else gives 0.
                                    analyticsParams.put("Page", "Clip Profile Page");
                                    //profile page
                                    Intent homeactivity = new Intent(SharingActivity.this,
                                            ClipProfileActivity.class);
                                    if (page.equalsIgnoreCase("myposts")) {
                                        homeactivity.putExtra("focused_tab", 2);
                                    } else if (page.equalsIgnoreCase("discover")) {
                                        homeactivity.putExtra("focused_tab", 1);
                                    } else {
                                        homeactivity.putExtra("focused_tab", 0);
                                    }
                                    startActivity(homeactivity);
                                    finishWithAnalytics();

                                }
                            }

                        } else if (pathSegments.get(0).equalsIgnoreCase("hashtag")) {
                            // Hashtag links need a second segment naming the tag. A bare hashtag
                            // path sets the page label but opens nothing.
                            Uri uri1 = Uri.parse(data.toString());
                            String modeAutoOpen = uri1.getQueryParameter("mode");
                            if (modeAutoOpen != null && !modeAutoOpen.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            }
                            analyticsParams.put("Page", "Hashtag Detail Page");
                            if (pathSegments.size() > 1) {
                                ensureDatabaseOpen(data);
                                String hashTag = pathSegments.get(1);
                                Intent intent = new Intent(SharingActivity.this,
                                        HashTagDetailsActivity.class);
                                intent.putExtra("hashtag", hashTag);
                                startActivity(intent);
                                finishWithAnalytics();

                            }
                        } else if (pathSegments.get(0).equalsIgnoreCase("share")) {

                            // Share links are routed by the second segment, which is read without
                            // a size check, to collections, category or collection lists, clips,
                            // the unlimited tab, or the clip actions of any other share type.
                            Uri uri1 = Uri.parse(data.toString());
                            String modeAutoOpen6 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen6 != null && !modeAutoOpen6.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            }

                            // Opens the home screen's collections view. The tab choice is
                            // explained by the comment inside.
                            if (pathSegments.get(1).equalsIgnoreCase("mycollection")) {
                                analyticsParams.put("Page", "Home - My Collection Page");
                                Intent intent = new Intent(SharingActivity.this,
                                        HomeActivity.class);
                                intent.putExtra("mycollections", true);

                                if (pathSegments.size() > 1) {
                                    // The tab named after "mycollection"; a bare link passes
                                    // "mycollection" itself, which opens the first tab.
                                    intent.putExtra("selected_tab", pathSegments.get(pathSegments.size() > 2 ? 2 : 1));

                                }

                                startActivity(intent);
                                finishWithAnalytics();

                            } else if (pathSegments.get(1).equalsIgnoreCase("cat") || pathSegments.get(1).equalsIgnoreCase("collections")) {
                                // Category and collection shares open the category list with empty
                                // category fields and the third segment passed as "collection".
                                Uri uri11 = Uri.parse(data.toString());
                                String modeAutoOpen = uri11.getQueryParameter("mode");
                                if (modeAutoOpen != null && !modeAutoOpen.isEmpty()) {
                                    Log.d("@@@", "handleIntent234: " + data.toString());
                                    openExternalBrowser(data.toString());
                                }
                                analyticsParams.put("Page", "Category Magzine Page");
                                Intent intent = new Intent(SharingActivity.this, MagazineCategoryDetailActivity.class);
                                intent.putExtra("categoryname", "");
                                intent.putExtra("categoryid", "");
                                intent.putExtra("position", 0);
                                intent.putExtra("flag", 4);
                                intent.putExtra("collection", pathSegments.get(2));
                                intent.putExtra("isPush", "1");
                                startActivity(intent);
                                finishWithAnalytics();
                            } else if (pathSegments.get(1).equalsIgnoreCase("clip")) {
                                // Clip shares: share/clip/cid opens the clip reader. A fourth
                                // segment "comments" opens the reader on the comments, and any
                                // other fourth segment opens the list of users who liked the clip.
                                Uri uri12 = Uri.parse(data.toString());
                                String modeAutoOpen1 = uri12.getQueryParameter("mode");
                                if (modeAutoOpen1 != null && !modeAutoOpen1.isEmpty()) {
                                    Log.d("@@@", "handleIntent234: " + data.toString());
                                    openExternalBrowser(data.toString());
                                }
                                String cid = pathSegments.get(2);
                                if (pathSegments.size() > 3) {
                                    String from = pathSegments.get(3);
                                    if (from.equalsIgnoreCase("comments")) {
                                        analyticsParams.put("Page", "Clip Comment Page");
                                        Intent intent = new Intent(SharingActivity.this,
                                                TrendingClipsReaderActivity.class);
                                        intent.putExtra("cid", cid);
                                        intent.putExtra("from", "notification_comments");
                                        startActivity(intent);
                                    } else {
                                        //Posts and comments - Liked Page
                                        analyticsParams.put("Page", "Clip Liked Page");
                                        Intent intent = new Intent(SharingActivity.this,
                                                FollowersListActivity.class);
                                        intent.putExtra("clipId", cid);
                                        startActivity(intent);
                                        finishWithAnalytics();
                                    }
                                } else {
                                    ensureDatabaseOpen(data);
                                    analyticsParams.put("Page", "Clip Reader Page");
                                    //clip reader page
                                    Intent intent = new Intent(SharingActivity.this,
                                            TrendingClipsReaderActivity.class);
                                    intent.putExtra("cid", cid);
                                    intent.putExtra("from", "notification");
                                    startActivity(intent);
                                    finishWithAnalytics();
                                }
                            } else if (pathSegments.get(1).equalsIgnoreCase("unlimited")) {
                                // The unlimited share opens the home screen on its unlimited tab
                                // through two extras.
                                Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                                intent.putExtra("fragment", "unlimited");
                                intent.putExtra("BTM_NAV", "BTM_NAV_UNLIMITED");
                                startActivity(intent);
                            } else {
                                // Any other share type takes the clip id from the third segment. A
                                // fourth segment opens the likes list, otherwise the clip reader
                                // opens.
                                String cid = pathSegments.get(2);
                                if (pathSegments.size() > 3) {
                                    //Posts and comments - Liked Page
                                    analyticsParams.put("Page", "Clip Liked Page");
                                    Intent intent = new Intent(SharingActivity.this,
                                            FollowersListActivity.class);
                                    intent.putExtra("clipId", cid);
                                    startActivity(intent);
                                    finishWithAnalytics();
                                } else {
                                    ensureDatabaseOpen(data);
                                    //clip reader page
                                    analyticsParams.put("Page", "Clip Reader Page");
                                    Intent intent = new Intent(SharingActivity.this,
                                            TrendingClipsReaderActivity.class);
                                    intent.putExtra("cid", cid);
                                    intent.putExtra("from", "notification");
                                    startActivity(intent);
                                    finishWithAnalytics();

                                }
                            }

                        } else if (pathSegments.get(0).equalsIgnoreCase("offers")) {
                            // Offers links show the whole link in the gold claim web view under
                            // "primary_url".
                            Uri uri1 = Uri.parse(data.toString());
                            String modeAutoOpen7 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen7 != null && !modeAutoOpen7.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            }
                            analyticsParams.put("Page", "Gold Claim Page");
                            startActivity(new Intent(SharingActivity.this, GoldCliamWebViewActivity.class)
                                    .putExtra("primary_url", data.toString()));
                            finishWithAnalytics();

                        } else if (pathSegments.get(0).equalsIgnoreCase("payment")) {

                            // Payment links: payment/gold opens the subscription page,
                            // payment/goldpopup opens the home screen, and any other second
                            // segment shows the whole link in the gold claim web view. A bare
                            // payment path opens the home screen.
                            Uri uri1 = Uri.parse(data.toString());
                            String modeAutoOpen8 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen8 != null && !modeAutoOpen8.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            }
                            if (pathSegments.size() > 1) {
                                if (pathSegments.get(1).equalsIgnoreCase("gold")) {
                                    analyticsParams.put("Page", "Gold Subscription Page");
                                    startActivity(new Intent(SharingActivity.this, SubscriptionPaymentIndiaActivityNew.class));
                                    finishWithAnalytics();
                                } else if (pathSegments.get(1).equalsIgnoreCase("goldpopup")) {
                                    // Clearing campaignViewDate before opening the home screen
                                    // resets the stored campaign view date.
                                    analyticsParams.put("Page", "Gold Home Page");
                                    UserPrefs.getInstance(SharingActivity.this).putStringValue("campaignViewDate", "");
                                    startActivity(new Intent(SharingActivity.this, HomeActivity.class));
                                } else {
                                    // Only the "web" variant sets the gold claim page label. Other
                                    // variants keep whatever "Page" value was already there.
                                    if (pathSegments.get(1).equalsIgnoreCase("web")) {
                                        analyticsParams.put("Page", "Gold Claim Page");
                                    }
                                    startActivity(new Intent(SharingActivity.this, GoldCliamWebViewActivity.class).putExtra("primary_url", data.toString()));
                                }
                            } else {
                                analyticsParams.put("Page", "Home Page");
                                startActivity(new Intent(SharingActivity.this, HomeActivity.class));
                            }
                            // Reached by all payment variants, so the activity finishes whichever
                            // screen was started.
                            finishWithAnalytics();

                        } else if (pathSegments.get(0).equalsIgnoreCase("gold")) {

                            Uri uri1 = Uri.parse(data.toString());
                            Log.d("@@@", "handleIntent2344: " + data.toString());
                            String modeAutoOpen8 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen8 != null && !modeAutoOpen8.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            } else {
                                analyticsParams.put("Page", "Gold Subscription Page");
                                startActivity(new Intent(SharingActivity.this, SubscriptionPaymentIndiaActivityNew.class));
                                finishWithAnalytics();
                            }

                        } else if (pathSegments.get(0).equalsIgnoreCase("magztergold")) {

                            // Reached for this first segment with any path except the two
                            // two-segment offers matched earlier. A non-empty "mode" sends the
                            // link to a browser; otherwise the subscription page opens.
                            Uri uri1 = Uri.parse(data.toString());
                            Log.d("@@@", "handleIntent2344: " + data.toString());
                            String modeAutoOpen8 = uri1.getQueryParameter("mode");
                            if (modeAutoOpen8 != null && !modeAutoOpen8.isEmpty()) {
                                Log.d("@@@", "handleIntent234: " + data.toString());
                                openExternalBrowser(data.toString());
                            } else {
                                analyticsParams.put("Page", "Gold Subscription Page");
                                startActivity(new Intent(SharingActivity.this, SubscriptionPaymentIndiaActivityNew.class));
                                finishWithAnalytics();
                            }

                        } else if (pathSegments.get(0).equalsIgnoreCase("ecommerce")) {
                            // Only ecommerce/list opens the shop list. Other ecommerce paths set
                            // the page label and open nothing.
                            analyticsParams.put("Page", "Shop On Readora Page");
                            if (pathSegments.size() > 1 && pathSegments.get(1).equalsIgnoreCase("list")) {
                                startActivity(new Intent(SharingActivity.this, ShopEvrorexListActivity.class));
                                finishWithAnalytics();
                            }
                        } else if (pathSegments.get(0).equalsIgnoreCase("discountcoupon")) {
                            // Discount coupon links run the first-run migrations, and any
                            // exception is printed and ignored. fetchAppConfig then loads the
                            // config on another thread and opens the home screen from its
                            // callback.
                            try {
                                runFirstTimeMigrations();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fetchAppConfig();
                            // Both coupon flags are written right away, while the config is still
                            // loading, so they are set before the home screen starts.
                            UserPrefs.getInstance(SharingActivity.this).putBoolean("discountcoupon", true);
                            UserPrefs.getInstance(SharingActivity.this).putBoolean("discountcouponFirstTime", true);
                        } else if (pathSegments.get(0).equalsIgnoreCase("referandearn")) {
                            // The campaign is a JSON string. When it is not empty, Gson turns it
                            // into a Campaigns object whose url and name open the referral web
                            // page. An empty string sends the user to the splash screen.
                            String campaigns = AppUtils.getCampaign(SharingActivity.this);
                            if (!campaigns.equals("")) {
                                analyticsParams.put("Page", "Referrer Page");
                                AppConfigModel.Campaigns campaigns_obj = new Gson().fromJson(campaigns, AppConfigModel.Campaigns.class);
                                Intent intent = new Intent(SharingActivity.this, ReferEarnWebPageActivity.class);
                                intent.putExtra("url", campaigns_obj.getUrl());
                                intent.putExtra("name", campaigns_obj.getName());
                                startActivity(intent);
                                finishWithAnalytics();

                            } else {
                                analyticsParams.put("Page", "Splash Page");
                                startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                                finishWithAnalytics();

                            }
                        } else if (pathSegments.get(0).equalsIgnoreCase("publishers")) {
                            analyticsParams.put("Page", "Publisher Magazine Page");
                            String publisherName = "";
                            // The publisher slug's hyphens become spaces. For big-media-house the
                            // loop builds "big media house " with a trailing space. A single word
                            // such as news, or an empty segment, is used unchanged. The raw slug
                            // is also passed as "slug".
                            String[] split = pathSegments.get(1).split("-");
                            if (pathSegments.get(1).isEmpty() || split.length <= 1) {
                                publisherName = pathSegments.get(1);
                            } else {
                                for (String word : split) {
                                    publisherName = String.format("%s%s ", publisherName, word);
                                }
                            }
                            Intent intent = new Intent(this, MagazineCategoryDetailActivity.class);
                            intent.putExtra("position", "0");
                            intent.putExtra("publisher_name", publisherName);
                            intent.putExtra("slug", pathSegments.get(1));
                            intent.putExtra("flag", 0);
                            startActivity(intent);
                            finishWithAnalytics();
                        } else if (pathSegments.get(0).equalsIgnoreCase("Newsstand")) {
                            // Matched case-insensitively, so any capitalisation restarts at the
                            // splash screen.
                            analyticsParams.put("Page", "Splash Page");
                            startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                            finishWithAnalytics();
                        } else if (data.toString().contains("splogin")) {
                            // Matches "splogin" anywhere in the full link string, query included,
                            // for example a later segment or a parameter value.
                            analyticsParams.put("Page", "Splash Page");
                            startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                            finishWithAnalytics();
                        } else {
                            // Unknown first segments are looked up when the path has three to six
                            // segments. For en/some-mag/issue, fetchGoogleSearchDetails sees a
                            // first segment shorter than four characters and looks up the magazine
                            // id. Shorter or longer paths are opened in an external browser.
                            if (pathSegments.size() > 2 && (pathSegments.size() <= 6)) {
                                fetchGoogleSearchDetails(data);
                            } else {
                                openExternalBrowser(data.toString());

                            }
                        }
                    } else {
                        // First segment "login" or "splogin": a non-empty "mode" also hands the
                        // link to a browser, and the home screen then opens in login mode.
                        Uri uri1 = Uri.parse(data.toString());
                        String modeAutoOpen9 = uri1.getQueryParameter("mode");

                        if (modeAutoOpen9 != null && !modeAutoOpen9.isEmpty()) {
                            Log.d("@@@", "handleIntent234: " + data.toString());
                            openExternalBrowser(data.toString());
                        }

                        openLoginHome();
                    }
                } else {
                    // No segments, even after any target_url fallback, send the user to the splash
                    // screen.
                    AppUtils.logMessage("Segment -> Empty");
                    Log.d("DeepLink", "Segment: Empty");
                    analyticsParams.put("Page", "Splash Page");
                    startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                    finishWithAnalytics();
                }
            }
        } else if (dataString.equalsIgnoreCase("publisher.example")) {
            // The bare domain behaves like the files host: login or subscription for campaign
            // launches, the splash screen otherwise.
            if (hasExtraFlag("fromCampaign")) {
                openLoginOrSubscription();
            } else {
                analyticsParams.put("Page", "Splash Page");
                startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                finishWithAnalytics();
            }
        } else {
            // Any unrecognised host restarts the app at the splash screen.
            analyticsParams.put("Page", "Splash Page");
            startActivity(new Intent(SharingActivity.this, SplashActivity.class));
            finishWithAnalytics();
        }
        // Opened from a downloaded issue
        if (getIntent().hasExtra("fromDownload")) {
            // This block runs after the host dispatch above, whichever branch ran, and takes
            // everything from intent extras rather than from the link.
            String mid = getIntent().getStringExtra("magazine_id");
            String issueId = getIntent().getStringExtra("issueId");
            String mgName = getIntent().getStringExtra("magazine_name");
            String from = getIntent().getStringExtra("to");
            // A "to" value of "home" opens the on-device tab of the collections view. Any other
            // value opens the downloaded issue directly in the PDF reader.
            if (!from.equalsIgnoreCase("") && from.equalsIgnoreCase("home")) {
                analyticsParams.put("Page", "Home  - OnMyDevice Page");
                Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                intent.putExtra("mycollections", true);
                intent.putExtra("selected_tab", "onmydevice");
                startActivity(intent);
                finishWithAnalytics();
            } else {
                analyticsParams.put("Page", "Magazine Reader Page");
                Intent intent_pdf = new Intent(SharingActivity.this,
                        PDFActivity.class);
                intent_pdf.putExtra("magazineName", mgName);
                intent_pdf.putExtra("magazineId", mid);
                intent_pdf.putExtra("editionId", "" + issueId);
                intent_pdf.putExtra("comingFrom", "onmydevice");

                startActivity(intent_pdf);
                finishWithAnalytics();
            }
        }

    }


    /**
     * Writes a default user row for first installs: age settings from the referral preferences
     * (defaults "8" and "0"), store "4" and country "US". It also sets the "defaultStore"
     * preference that generateGoldPush reads as the store id.
     */
    private void seedDefaultValues() {
        MagazineDatabase magDb = new MagazineDatabase(SharingActivity.this);
        if (!magDb.getDatabase().isOpen()) {
            magDb.openDatabase();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("referral", MODE_PRIVATE);
        ContentValues cv = new ContentValues();
        cv.put("age_rating", sharedPreferences.getString("referrer_age_rating", "8"));
        cv.put("age_block", sharedPreferences.getString("referrer_age_block", "0"));
        cv.put("mag_lst_ad_dt", "1483747220");
        // Both refresh markers are set to the current time in milliseconds, as strings.
        cv.put("update_mag_banner_cat", "" + System.currentTimeMillis());
        cv.put("update_magazines_for_category", "" + System.currentTimeMillis());
        cv.put("store_id", "4");
        cv.put("country_code", "US");
        UserPrefs.getInstance(this).putStringValue("defaultStore", "US");
        magDb.saveUserDetails(cv);
        // Clearing "db" means runFirstTimeMigrations will skip migrateLegacyDatabase on later
        // runs.
        UserPrefs.getInstance(SharingActivity.this).setBoolean("db", false);
    }

    /**
     * Renames the folder at folderName to a hidden ".Evrorex" folder beside it and, on success,
     * saves the new path.
     */
    private void renameStorageDirectory(String folderName) {
        new CoroutineAsyncTask<String, Void, String>("renameRootDirectory") {
            @WorkerThread
            @Nullable
            protected String renameDirectory(@NonNull String... dir) {
                try {
                    // For /storage/x/Old the target becomes /storage/x/.Evrorex under the same
                    // parent.
                    File fileRoot = new File(dir[0]);
                    String parent = fileRoot.getParent();
                    File renamed = new File(parent,".Evrorex");
                    // renameTo reports failure by returning false, for example when the target
                    // already exists. An empty result then means nothing is saved.
                    if (!fileRoot.renameTo(renamed))
                        return "";
                    return renamed.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Nullable
            @Override
            public String doInBackground(@NonNull String[] strings) {
                // Delegates to the worker-thread helper with the folder path as its only argument.
                return renameDirectory(strings);
            }

            @MainThread
            protected void onRenamed(@Nullable String s) {
                // Only a non-empty path is saved, so both a failed rename and an exception leave
                // the stored storage path as it was.
                super.onPostExecute(s);
                if (s != null && !s.isEmpty())
                    saveUserStorage(s);
            }

            @Override
            public void onPostExecute(@Nullable String s) {
                onRenamed(s);
            }
        }.execute(folderName);
    }

    /**
     * Keeps the stored preference and the application's live storage path in step. Both must
     * change together, or the next launch would read a different folder.
     */
    private void saveUserStorage(@NonNull final String userStorage) {
        UserPrefs.getInstance(this).putStringValue("user_storage", userStorage);
        ((EvrorexApp) getApplicationContext()).setStoragePath(userStorage);
    }

    private void runFirstTimeMigrations() {
        // The ANDROID_ID is stored on every migration run, overwriting any earlier value.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UserPrefs.getInstance(this).putStringValue("androidid", android_id);

        // Moves an older storage folder to the hidden storage folder
        String prevStorageFolder = UserPrefs.getInstance(this).getStringWithDefault("user_storage", "");
        // A storage path that does not yet contain ".Evrorex" is moved to the hidden folder. The
        // rename runs in the background, so initStorage below may still see the old path.
        if (prevStorageFolder != null && !prevStorageFolder.isEmpty() && !prevStorageFolder.contains(".Evrorex")) {
            renameStorageDirectory(prevStorageFolder);
        }
        // initStorage starts the category and language load when online, and otherwise resolves
        // the storage path right away.
        initStorage();
        // Continues the migrations

        if (UserPrefs.getInstance(this).getBooleanDefaultTrue("APP_FIRST_TIME")
                && UserPrefs.getInstance(SharingActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME_V6")) {
            // Both first-time flags default to true when never written. Seeding and the store
            // lookup run only with an active network; offline, this run skips both.
            if (AppUtils.hasActiveTransport(this)) {
                seedDefaultValues();
                runPostMigrationTask();
            }
        } else {
            // "db" defaults to true, so the legacy database is migrated until seedDefaultValues or
            // a successful migration clears the flag.
            if (UserPrefs.getInstance(SharingActivity.this).getBooleanDefaultTrue("db")) {
                migrateLegacyDatabase();
            }

            // initStorage runs a second time on this path, after any database migration.
            initStorage();
            // The post-migration store lookup runs while this flag is unset or true.
            if (UserPrefs.getInstance(SharingActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME_V8.60")) {
                runPostMigrationTask();
            }
        }

        try {
            // The version code is stored as a string. A failure is only logged, because the
            // migrations above have already run.
            UserPrefs.getInstance(SharingActivity.this).putStringValue("versioncode", "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Does nothing once the activity is finishing. Online it starts the category and language
     * task, which uses the database field set by handleDeepLink; offline it falls back to
     * ensureStorage.
     */
    private void initStorage() {
        if (!isFinishing()) {
            if (AppUtils.hasActiveTransport(this))
                startConfigLoad();
            else ensureStorage();
        }
    }

    // Reopens the database when a link was received.
    private void ensureDatabaseOpen(Uri data) {
        // A null link leaves the database field as it was. Otherwise a new instance replaces it.
        if (data != null) {
            database = new MagazineDatabase(SharingActivity.this);
            if (!database.getDatabase().isOpen()) {
                database.openDatabase();
            }
        }
    }

    /**
     * Uses the saved storage path when there is one. Otherwise it saves the application's own
     * folder, whatever buildStorageInfo returns.
     */
    private void resolveStoragePath() {
        if (!isFinishing()) {
            String store = UserPrefs.getInstance(this).getStringWithDefault("user_storage", "");

            // An empty stored path means none was saved yet. The branch saves one and returns, so
            // the application path is set inside saveUserStorage.
            if (store.isEmpty()) {
                SplashActivity.AppStartConfig appStartConfig = null;
                appStartConfig = buildStorageInfo();
                if (appStartConfig != null) {
                    String configValue = ((EvrorexApp)getApplication()).getEvrorexFolder();
                    saveUserStorage(configValue);
                } else {
                    String configValue = ((EvrorexApp)getApplication()).getEvrorexFolder();
                    saveUserStorage(configValue);
                }
                return;
            }

            ((EvrorexApp) getApplicationContext()).setStoragePath(store);
        }
    }

    /**
     * Guards resolveStoragePath on the activity still running.
     */
    private void ensureStorage() {
        if (!isFinishing()) {
            resolveStoragePath();
        }
    }

    /**
     * Picks a lookup by path shape and passes this activity as the listener. The callbacks
     * onArticleIdFound and onMagazineIdFound navigate, and the no-match case goes to onError and
     * the splash screen.
     */
    private void fetchGoogleSearchDetails(Uri data) {
        GoogleSearchDataExtraction googleSearchDataExtraction = new GoogleSearchDataExtraction(this);
        List<String> strings = data.getPathSegments();
        // article/x is looked up by article id. Otherwise three or more segments with a first
        // segment under four characters, such as en/some-mag/issue, are looked up by magazine.
        if (strings.size() > 1 && strings.get(0).equals("article")) {
            googleSearchDataExtraction.fetchArticleById(data);
        } else if (strings.size() > 2 && strings.get(0).length() < 4) {
            googleSearchDataExtraction.fetchMagazineId(strings);
        } else {
            onError("Error fetching details from server. Please try again after some time");
        }
    }

    /**
     * Copies six news tables from the legacy database file into evrorex.db, deletes the old file,
     * drops obsolete tables, and clears the "db" flag.
     */
    private void migrateLegacyDatabase() {

        // getDatabasePath only builds the file path and does not create the file. ATTACH needs
        // that full path.
        String destPath = getDatabasePath("magzterlive.db").toString(); // Full path of the database file

        SQLiteDatabase db = openOrCreateDatabase("evrorex.db", MODE_PRIVATE, null);
        try {
            // ATTACH lets one connection read the old file as tempDb, so each copy runs as a
            // single SQL statement.
            db.execSQL("ATTACH DATABASE '" + destPath + "' AS tempDb");

            // Copy data in new tables
            db.execSQL("CREATE TABLE IF NOT EXISTS main.news_category AS SELECT * FROM tempDb.category_table");
            // IF NOT EXISTS leaves an existing target table as it is, so running this again does
            // not duplicate rows. CREATE TABLE ... AS SELECT copies columns and rows but not keys
            // or indexes.
            db.execSQL("CREATE TABLE IF NOT EXISTS main.news_following AS SELECT * FROM tempDb.following_table");
            db.execSQL("CREATE TABLE IF NOT EXISTS main.news_language AS SELECT * FROM tempDb.language_table");
            db.execSQL("CREATE TABLE IF NOT EXISTS main.news_saved_articles AS SELECT * FROM tempDb.save_table");
            db.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source AS SELECT * FROM tempDb.live_source_table");
            db.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source_dynamodb AS SELECT * FROM tempDb.live_source_table_dynamodb");

            // The old file is detached before it is deleted, so the open connection no longer
            // refers to it.
            db.execSQL("DETACH tempDb");


            deleteDatabase("magzterlive.db");

            // These drops run on evrorex.db itself, not on the detached file.
            db.execSQL("DROP TABLE IF EXISTS book_cat");
            db.execSQL("DROP TABLE IF EXISTS pub_Book_Details");
            db.execSQL("DROP TABLE IF EXISTS gold_analytics_table");
            db.execSQL("DROP TABLE IF EXISTS publisher_magazine_table");
            db.execSQL("DROP TABLE IF EXISTS publisher_magazine_issues_table");
            db.execSQL("DROP TABLE IF EXISTS publisher_book_table");
        } finally {
            // The connection is closed even when a statement throws. The exception still reaches
            // the caller.
            db.close();
        }

        // The flag is cleared only after every statement succeeded. After a failure the migration
        // is tried again on a later run.
        UserPrefs.getInstance(SharingActivity.this).setBoolean("db", false);
    }

    /**
     * Reloads the app config for the stored default store on a background task. It then opens the
     * home screen, with the gold popup when the user is logged out or lacks gold access. The
     * source and campaign arguments are not read.
     */
    public void generateGoldPush(final String from, final String to) {
        new CoroutineAsyncTask<Void, Void, Boolean>("generateGoldPush") {
            @WorkerThread
            @Nullable
            protected Boolean evaluateGoldPush(@Nullable Void... v) {
                // The store id is the "defaultStore" preference that seedDefaultValues sets to
                // "US" on first install.
                String store_id = UserPrefs.getInstance(SharingActivity.this).getStringPref("defaultStore");
                try {
                    ApiServices apiService = ApiServiceFactory.devMobileV4ClService();
                    // AnalyticsConfig.useTestKey switches to the test config endpoint.
                    Call<AppConfigModel> call = AnalyticsConfig.useTestKey ? apiService.getAppConfigAndroidTest(store_id, String.valueOf(860331))
                            : apiService.getAppConfigAndroid(store_id, String.valueOf(860331), "", "android");
                    Response<AppConfigModel> response = call.execute();
                    AppConfigModel body = response.body();
                    MagazineDatabase database = new MagazineDatabase(SharingActivity.this);
                    if (!database.getDatabase().isOpen())
                        database.openDatabase();

                    // A null body skips every database and preference update and returns false, so
                    // the home screen opens without the popup.
                    if (body != null) {
                        // Gold magazine counts are cleared before the new config is saved.
                        database.clearGoldMagazineCount();
                        database.saveAppConfig(body.getIssues(), body.getMags(), body.getFree_trial(),
                                new ArrayList<>(), body.getDefault_banner(),
                                body.getHomeTexts(), body.getIssueTexts(), body.getIsTrialAvailable(), body.getIsPayu(), body.getParental_control());
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("isFreeTrialAvailable", body.getIsTrialAvailable());
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("isGoldOfferAvailable", body.getIsGoldOfferAvailable());
                        UserPrefs.getInstance(SharingActivity.this).putStringValue("isFamilyOfferAvailable", body.getIsOfferAvailable());

                        UserDetails userDetails = database.getUserDetails();
                        // Show the gold popup to logged-out users and to users without gold access
                        if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                            // A user id of "0" counts as logged out, just like a null or empty
                            // one.
                            return true;
                        }
                        // Gold access is checked for the user's UUID with the argument "1". A user
                        // without it also gets the popup.
                        if (!database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                            return true;
                        }
                    }

                } catch (Exception e) {
                    // Any network, parsing or database error is only printed and ends as false, so
                    // the user still reaches the home screen.
                    e.printStackTrace();
                }
                return false;
            }

            @Nullable
            @Override
            public Boolean doInBackground(@Nullable Void[] objects) {
                return evaluateGoldPush(objects);
            }

            @MainThread
            protected void onGoldPushEvaluated(@Nullable Boolean aBoolean) {
                // Both outcomes open HomeActivity with CLEAR_TOP and SINGLE_TOP and finish. Only
                // the popup case adds "showGoldPopup" and a page label.
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    analyticsParams.put("Page", "Home Page - Gold Popup");
                    Intent issue = new Intent(SharingActivity.this, HomeActivity.class);
                    issue.putExtra("showGoldPopup", true);
                    issue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(issue);
                    finishWithAnalytics();


                } else {

                    startActivity(new Intent(SharingActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finishWithAnalytics();
                }
            }

            @Override
            public void onPostExecute(@Nullable Boolean aBoolean) {
                onGoldPushEvaluated(aBoolean);
            }
        }.execute();
    }

    /**
     * Turns a short link into its target by reading the redirect's Location header, then routes
     * the target through handleDeepLink. A target on the short-link host is not expanded again.
     */
    private void expandShortUrl(String url) {
        new CoroutineAsyncTask<Void, Void, String>("expandUrlAndProceed") {
            @MainThread
            protected void onRedirectResolved(@Nullable String url) {
                // A null result (network error, malformed URL, or no Location header) opens the
                // splash screen.
                super.onPostExecute(url);
                if (url == null) {
                    // Start a default activity
                    startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                    finishWithAnalytics();
                    return;
                }
                try {
                    Uri data = Uri.parse(url);
                    // handleDeepLink runs on the main thread here, just as in onCreate. Any
                    // exception it throws opens the splash screen.
                    handleDeepLink(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                    finishWithAnalytics();
                }
            }

            // Redirects are turned off so that the Location header of the first response can be
            // read instead of following it. Reading the header field makes HttpURLConnection send
            // the request.
            @WorkerThread
            protected String resolveRedirect(Void... s) {
                URL mUrl;
                String path = null;
                try {
                    mUrl = new URL(url);
                    // The connection is opened with Proxy.NO_PROXY, bypassing any system proxy,
                    // and wrapped for Firebase performance monitoring.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection(Proxy.NO_PROXY));
                    connection.setInstanceFollowRedirects(false);
                    path = connection.getHeaderField("Location");
                    connection.disconnect();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return path;
            }

            @Nullable
            @Override
            public String doInBackground(@Nullable Void[] voids) {
                return resolveRedirect(voids);
            }

            @Override
            public void onPostExecute(@Nullable String s) {
                onRedirectResolved(s);
            }
        }.execute();
    }

    /**
     * Path form library/keyword/libraryId/libraryName. The keyword becomes "message", and
     * CLEAR_TOP with SINGLE_TOP reuses an existing library screen.
     */
    private void openLibraryMagazine(String keyword, String libraryId, String libraryName) {
        analyticsParams.put("Page", "Library Magazine");
        Intent intent = new Intent(SharingActivity.this, LibraryMagazineActivity.class);
        intent.putExtra("libraryName", libraryName);
        intent.putExtra("libraryId", libraryId);
        intent.putExtra("isPush", "1");
        intent.putExtra("message", keyword);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finishWithAnalytics();
    }

    @Override
    public void onTaskComplete() {

    }

    @Override
    public void onProgress(String[] progress) {

    }

    /**
     * Called once GetUserStoreTask has set the store. It logs the install to Flurry with the
     * country code of the user row in the database field.
     */
    @Override
    public void onStoreSet() {
        if (!isFinishing()) {
            FlurryAgent.onStartSession(this);
            new FlurryTracker(this).logInstall(database.getUserDetails().getCountry_Code());
            FlurryAgent.onEndSession(this);
        }
    }

    /**
     * The message is not shown. Every error sends the user to the splash screen and reports the
     * splash page.
     */
    @Override
    public void onError(String message) {
        analyticsParams.put("Page", "Splash Page");
        startActivity(new Intent(SharingActivity.this, SplashActivity.class));
        finishWithAnalytics();
    }

    /**
     * Runs on a new single-thread executor. The callback passed to loadAppConfig opens the home
     * screen and finishes; if an exception is thrown, the activity stays open.
     */
    private void fetchAppConfig() {
        Executors.newSingleThreadExecutor().execute(() -> {
            // Load the App Config list
            try {
                Log.d("API Call", "App Config");
                // A separate database instance is opened for this worker thread, leaving the
                // database field alone.
                MagazineDatabase database = new MagazineDatabase(this);
                database.openDatabase();
                AppConfigTask appConfigTask = new AppConfigTask(this, database, UserPrefs.getInstance(this));
                appConfigTask.loadAppConfig(() -> {
                    System.out.println("Closed");
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finishWithAnalytics();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Called with the magazine id found by the search lookup. It opens the issue screen with only
     * that id.
     */
    @Override
    public void onMagazineIdFound(String mid) {
        Log.d("Deeplink", "Mgazine extracted" + mid);
        analyticsParams.put("Page", "Magazine Page");
        Intent intent_issue = new Intent(
                SharingActivity.this, IssueActivityNew.class);
        intent_issue.putExtra("magazine_id", mid);
        startActivity(intent_issue);
        finishWithAnalytics();
    }

    /**
     * aid is expected as mag/issue/article, for example m1/i2/a3 opens article a3 of issue i2 in
     * magazine m1, starting a new task. Fewer than three parts opens the stories home instead.
     */
    @Override
    public void onArticleIdFound(String aid) {
        analyticsParams.put("Page", "Stories Page");
        String[] mArray = aid.split("/");
        if (mArray.length > 2) {
            Intent intent = new Intent(SharingActivity.this, ArticleActivity.class);
            intent.putExtra("article", "");
            intent.putExtra("position", 0);
            intent.putExtra("mag_id", mArray[0]);
            intent.putExtra("issue_id", mArray[1]);
            intent.putExtra("art_id", mArray[2]);
            intent.putExtra("from", "shared_articles");
            intent.putExtra("isFromNotification", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishWithAnalytics();
        } else {
            Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
            intent.putExtra("articleHomePage", true);
            startActivity(intent);
            finishWithAnalytics();
        }
    }

    /**
     * Opens the home screen on the stories category given by catId.
     */
    public void openArticleCategory(String catId) {
        analyticsParams.put("Page", "Home - Stories Category Page");
        Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
        intent.putExtra("categoryId", catId);
        intent.putExtra("articleCategory", true);
        startActivity(intent);
        finishWithAnalytics();
    }

    /**
     * Returns false when the intent has no extras or the flag is missing.
     */
    private boolean hasExtraFlag(String flag) {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.getBoolean(flag, false);
    }

    /**
     * Fetches a news article on a background task and opens it as a one-item news list. url is the
     * full request path, while newsSrcId and newsUrl travel with the result to fill in the article
     * model.
     */
    private void fetchDetailedNews(String url, String newsSrcId, String newsUrl) {
        new CoroutineAsyncTask<String, Void, SharingActivity.ArticleFetchResult>("getDetailedNews") {
            @WorkerThread
            @Nullable
            protected SharingActivity.ArticleFetchResult fetchArticle(@NonNull String[] url) {
                // The three execute arguments arrive in order: the request path, then the source
                // id, then the article URL part.
                Call<DetailArticleModel> news = ApiServiceFactory.newsFeedsService().getNewsArticle(url[0]);
                try {
                    // A null response body still yields a non-null result with a null detail,
                    // which the main-thread step reports as an error.
                    DetailArticleModel result = news.execute().body();
                    SharingActivity.ArticleFetchResult articleFetchResult = new SharingActivity.ArticleFetchResult();
                    articleFetchResult.setDetail(result);
                    articleFetchResult.setSrcId(url[1]);
                    articleFetchResult.setUrl(url[2]);
                    return articleFetchResult;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Nullable
            @Override
            public SharingActivity.ArticleFetchResult doInBackground(@NonNull String[] strings) {
                return fetchArticle(strings);
            }

            @MainThread
            protected void onArticleFetched(@Nullable SharingActivity.ArticleFetchResult articleFetchResult) {
                super.onPostExecute(articleFetchResult);
                // A null result means the request threw. Both it and an empty detail list end in
                // onError and the splash screen.
                if (articleFetchResult != null) {
                    DetailArticleModel detailArticleModel = articleFetchResult.getDetail();
                    if (detailArticleModel == null || detailArticleModel.getDetail() == null || detailArticleModel.getDetail().isEmpty()) {
                        onError("Error fetching details from server. Please try again after some time");
                        return;
                    }
                    NewsLiveModel newsLiveModel = new NewsLiveModel();
                    ArrayList<NewsLiveModel.Article> articles = new ArrayList<>();
                    NewsLiveModel.Article article = newsLiveModel.new Article();
                    article.setSrc_id(articleFetchResult.getSrcId());
                    article.setUrl(articleFetchResult.getUrl());
                    article.setSrcname(detailArticleModel.getDetail().get(0).getSrcname());
                    // Tags and the nbsp and amp entities are replaced by spaces. For example,
                    // <p>Hi</p> becomes " Hi ".
                    String shortDesc = detailArticleModel.getDetail().get(0).getBody().replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " ");
                    // The text is cut to at most 300 characters, and "..." is always added, so "
                    // Hi " becomes " Hi ...".
                    shortDesc = shortDesc.substring(0, Math.min(300, shortDesc.length())) + "...";
                    String thumb = "";
                    // The thumbnail is the src of the first img inside the first top-level body
                    // element whose HTML contains "img". It stays empty when there is none.
                    for (Element element : Jsoup.parse(detailArticleModel.getDetail().get(0).getBody()).body().children()) {
                        if (element.html().contains("img")) {
                            thumb = element.select("img").attr("src");
                            break;
                        }
                    }

                    article.setThumb(thumb);
                    article.setShortDesc(shortDesc);
                    article.setDate(detailArticleModel.getDetail().get(0).getSavedtime());
                    articles.add(article);
                    newsLiveModel.setArticles(articles);
                    openNewsDetail(newsLiveModel);
                } else {
                    onError("Error fetching details from server. Please try again after some time");
                }
            }

            @Override
            public void onPostExecute(@Nullable SharingActivity.ArticleFetchResult articleFetchResult) {
                onArticleFetched(articleFetchResult);
            }
        }.execute(url, newsSrcId, newsUrl);
    }

    /**
     * Only RESULT_OK for request code 111 leads to login or subscription. Any other result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                openLoginOrSubscription();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, so this runs
        // first.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        preferences = UserPrefs.getInstance(this);

        // A local database instance, kept apart from the database field, used only for the catalog
        // check.
        MagazineDatabase database = new MagazineDatabase(SharingActivity.this);
        database.openDatabase();

        // Without languages and categories the link is kept and the app starts from the splash screen
        if (database.getLanguages().isEmpty() || database.getCategories("1").isEmpty()) {
            // The link is stored with a navigate flag so that it can be routed after the splash
            // screen loads the missing data. A launch without a link just restarts the app.
            Uri data = getIntent().getData();
            if (data != null) {
                preferences.putStringValue("key_pending_deeplink", data.toString());
                preferences.putBoolean("key_should_navigate_deeplink", true);
            }

            Intent intent = new Intent(SharingActivity.this, SplashActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the whole task. Plain finish is used, so no deep
            // link analytics are sent for this launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else {

            Intent intent1 = getIntent();
            if (intent1 != null) {
                try {
                    // The AppsFlyer call is isolated in its own try block, so even a Throwable
                    // from it does not stop routing.
                    AppsFlyerLib.getInstance().performOnDeepLinking(intent1, this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                Log.e("@@@@sharing", "yes");
                Uri data = getIntent().getData();
                // Links on the short-link host are expanded first. Everything else, including a
                // null link, goes straight to handleDeepLink.
                if (data != null && data.getHost() != null && data.getHost().equals("shortlink.example")) {
                    expandShortUrl(data.toString());
                } else {
                    // With no data handleDeepLink throws on its first use of the link, and the
                    // catch below opens the splash screen.
                    handleDeepLink(data);
                }

            } catch (Exception e) {
                e.printStackTrace();
                startActivity(new Intent(SharingActivity.this, SplashActivity.class));
                finishWithAnalytics();
            }
        }
    }

    /**
     * Carries the fetched article together with the source id and URL part from the background
     * step to the main-thread step that builds the news model.
     */
    class ArticleFetchResult {
        private DetailArticleModel detail;
        private String srcId;
        private String url;

        public DetailArticleModel getDetail() {
            return detail;
        }

        public String getSrcId() {
            return srcId;
        }

        public String getUrl() {
            return url;
        }

        public void setDetail(DetailArticleModel detail) {
            this.detail = detail;
        }

        public void setSrcId(String srcId) {
            this.srcId = srcId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Opens a magazine article. A shopping launch keeps the current task and reports a
     * non-notification source; all other launches clear the task.
     */
    private void openArticle(String mid, String issueId, String articleId) {
        analyticsParams.put("Page", "Stories Page");
        Intent intent = new Intent(SharingActivity.this, ArticleActivity.class);
        boolean isFromNotification = true;
        // Only the exact string "yes" (any case) in "fromShopping" counts as a shopping launch.
        if (getIntent().hasExtra("fromShopping") && getIntent().getStringExtra("fromShopping").equalsIgnoreCase("yes")) {
            intent.putExtra("from_sub", "shop");
            isFromNotification = false;
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        HashMap parms = new HashMap();
        parms.put("OS", "Android");
        parms.put("Landing Page", "Articles");
        parms.put("Section", "Push");
        AppUtils.trackEngagement(SharingActivity.this, parms);
        intent.putExtra("article", "");
        intent.putExtra("position", 0);
        intent.putExtra("mag_id", mid);
        intent.putExtra("issue_id", issueId);
        intent.putExtra("art_id", articleId);
        intent.putExtra("from", "shared_articles");


        intent.putExtra("isFromNotification", isFromNotification ? 1 : 0);
        String source;
        // The source is "Push" when a push id was read in handleDeepLink, otherwise "Deep Link".
        if (pushId != null && !pushId.isEmpty()) {
            source = "Push";
        } else {
            source = "Deep Link";
        }
        intent.putExtra("isFrom", source);

        startActivity(intent);
        finishWithAnalytics();
    }

    /**
     * Builds a start config from the application's storage root, marked as not from cache. It
     * never returns null.
     */
    private SplashActivity.AppStartConfig buildStorageInfo() {
        SplashActivity.AppStartConfig appStartConfig;
        String source = "";
        try {
            source = ((EvrorexApp) getApplication()).getStorageRoot();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            // After a logged failure the same call is tried once more. A second exception
            // propagates to the caller.
            String configValue = ((EvrorexApp)getApplication()).getStorageRoot();
            source = configValue;
        }
        appStartConfig = new SplashActivity.AppStartConfig();
        appStartConfig.setSource(source);
        appStartConfig.setFromCache(false);
        return appStartConfig;
    }

    /**
     * Passes the activity as listener and the database field, so the field must already be set by
     * handleDeepLink.
     */
    private void startConfigLoad() {
        CategoriesLanguageTask categoriesLanguageTask = new CategoriesLanguageTask();
        categoriesLanguageTask.setup(SharingActivity.this, database);
        categoriesLanguageTask.execute();
    }

    /**
     * Runs the store lookup on its own database instance. Its completion reaches onStoreSet.
     */
    private void runPostMigrationTask() {
        MagazineDatabase database1 = new MagazineDatabase(SharingActivity.this);
        if (!database1.getDatabase().isOpen()) {
            database1.openDatabase();
        }
        GetUserStoreTask getUserStoreTask = new GetUserStoreTask();
        getUserStoreTask.init(SharingActivity.this, database1);
        getUserStoreTask.execute();
    }

    private void openInternalBrowser(String data) {
        analyticsParams.put("Page", "Internal Browser");
        Intent intent = new Intent(SharingActivity.this, WebPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(data.startsWith("http") || data.startsWith("https"))) {
            data = "http://" + data;
        }
        intent.putExtra("url", data);
        intent.putExtra("isPush", "1");
        startActivity(intent);
        finishWithAnalytics();
    }

    /**
     * Runs on a relaunch while this activity is on top of its task. It records the push click with
     * CleverTap and passes the intent to AppsFlyer, and any Throwable from either call is printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            CleverTapAPI.getDefaultInstance(this).pushNotificationClickedEvent(intent.getExtras());
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Sets the preference-held event section to the deep link section on every resume.
        super.onResume();
        UserPrefs.getInstance(SharingActivity.this).setEventSection(AppConstants.DEEPLINK_SECTION);
    }

    public void openExternalBrowser(String url) {
        if (url != null) {
            try {
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    url = "http://" + url;
                }
                analyticsParams.put("Page", "External Browser");

                // The selector is a bare browsable http view, so the system picks only apps that
                // handle any http link, such as browsers. The main intent then delivers the real
                // URL to the chosen app.
                Intent li = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse("http://"));
                final Intent chooserIntent = new Intent();

                chooserIntent.addCategory(Intent.CATEGORY_BROWSABLE).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)).setSelector(li);

                startActivity(chooserIntent);
                finishWithAnalytics();
            } catch (Exception e) {
                // A failed launch, for example when no browser is installed, is logged, and the
                // activity stays open without finishing.
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Opens the home screen in login mode. The activity is not finished here.
     */
    public void openLoginHome() {
        analyticsParams.put("Page", "Login Page");
        Intent open_home = new Intent(SharingActivity.this, HomeActivity.class);
        open_home.putExtra("is_login", true);
        startActivity(open_home);
    }

    /**
     * Takes the category name first and the id second, the reverse of openCategoryMagazines, with
     * the same extras otherwise.
     */
    public void openCategoryMagazine(String catName, String catId) {
        analyticsParams.put("Page", "Category Magazine Page");
        Intent intent = new Intent(SharingActivity.this, MagazineCategoryDetailActivity.class);
        intent.putExtra("categoryname", catName);
        intent.putExtra("categoryid", catId);
        intent.putExtra("position", 0);
        intent.putExtra("flag", 4);
        intent.putExtra("isPush", "1");
        startActivity(intent);
        finishWithAnalytics();
    }

    /**
     * Sends analyticsParams as the deep link event and then finishes. Screens opened after this
     * call are not reported.
     */
    public void finishWithAnalytics() {
        AppUtils.trackDeeplink(this, analyticsParams);
        finish();
    }


}
