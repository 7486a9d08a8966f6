/*
 * Renders one article page of a swipeable reader inside a WebView and wires the page's links back
 * to native screens. setData stores the article summary and listeners, then initViews rebuilds the
 * child views, reads the user and gold status from the local database, and either fetches the full
 * article through ArticleDetailTask or loads a saved copy when offline. loadArticleData decides
 * access from purchases, subscriptions, gold status and a metered free-article count kept in
 * UserPrefs, and loadArticleHtml fills an asset template with String.format plus a JSON payload.
 * The page reports taps through custom URL schemes handled in HtmlViewWebClient. Later content
 * such as more stories, related stories, follow state and the free-read text is pushed into the
 * page by calling functions on the page's JavaScript articleReader object.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.talvarex.evrorex.ActionCallback;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.ArticlePagerAdapter;
import com.talvarex.evrorex.ArticleViewCallback;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.ShareIntentBuilder;
import com.talvarex.evrorex.SpeechService;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.ArticleKeyword;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetSubscribedIssues;
import com.talvarex.evrorex.models.Prefimgshoppable;
import com.talvarex.evrorex.models.TranslatedArticleDetails;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.ProductBottomSheetFragment;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.ArticleDetailTask;
import com.talvarex.evrorex.task.FavMagMetaTask;
import com.talvarex.evrorex.task.FavoriteToggleTask;
import com.talvarex.evrorex.task.MoreStoriesLoader;
import com.talvarex.evrorex.task.RelatedStoriesTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.CustomWebView;
import app.database.MagazineDatabase;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

/**
 * Acts as the ToggleListener for FavoriteToggleTask, so the result of addToFavourites comes back
 * through onToggled. The constructors already run initViews with no article set, which shows the
 * no-internet view until setData supplies an article and runs initViews again.
 */
public class ArticleWebViewLayout extends FrameLayout implements FavoriteToggleTask.ToggleListener {

    /**
     * Implemented by the host screen. setupData calls loadCover with the magazine cover, the
     * banner URL (or an empty string) and the start page, and the scroll callback in setupWebView
     * calls setHeaderVisible.
     */
    public interface CoverListener {
        void loadCover(String nCoverImage, String articleCover, int position, int pageNo, String label);

        void setHeaderVisible(boolean headerVisible);

    }

    /**
     * Called with true just before a tapped more-stories or related-stories link opens a new
     * ArticleActivity.
     */
    public interface ArticleOpenListener {
        void onArticleOpen(boolean isOpen);
    }

    private AppCompatTextView noInternetView;

    private ProgressBar progressBar;
    private Context context;
    public GetArticle article;
    /**
     * Holds at most four Articles after setMoreStories; the same list is passed as the intent
     * extra when an openmstories link is tapped, so card indexes must match its order.
     */
    private ArrayList moreStories;
    /**
     * Set by onShowCustomView only after the reflection steps succeed, and used by
     * onHideCustomView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private CoordinatorLayout coordinatorLayout;
    private UserDetails user;
    /**
     * Set by hasCovidKeyword for non-gold users; when true, loadArticleHtml skips the paywall
     * block and playArticle allows speech.
     */
    public boolean covidFound = false;

    /**
     * Builds the thumbnail URLs used by the story cards.
     */
    private CdnUrls htmlImageEncoder;
    private CoverListener coverListener;
    private ArticleOpenListener articleOpenListener;

    private ArticleViewCallback readerListener;
    private ActionCallback nextArticleListener;
    private ViewPager2 viewPager;
    private CustomWebView webView;
    private MagazineDatabase dbHelper;
    private String fromScreen;
    public String magazineName = "";
    public String magazineId = "";
    public String issueId = "";
    public String startPage = "0";
    public String issueName, coverImage, source;
    private int position;
    /**
     * Once true, loadArticleHtml renders the full article without the paywall block.
     */
    public Boolean freeArticle = false;
    /**
     * Holds the last formatted page. It stays null until one render succeeds, and reloadArticle
     * re-renders only when it is non-null.
     */
    private String loadedHtml = null;
    /**
     * Set by updateAccessState for guests when the Article feature is accessible;
     * consumeFreeArticle then sends the user to login instead of counting a free read.
     */
    private boolean loginRequired = false;

    private Dialog fontDialog;
    /**
     * Base icon sizes. loadArticleHtml divides them by scaledDensity and multiplies by the
     * font-size factor before placing them in the template.
     */
    float imageWidthDp = 48;
    float imageHeightDp = 60;

    private String shareUrl, shareText, shareTitle;
    private int userType;
    private Articles currentArticle;
    /**
     * Bounds for fontSizeIndex. The five levels 0 to 4 map to stored font sizes 50, 60, 70, 80 and
     * 90 in setFontSize and getFontSize.
     */
    private static int minFontLevel = 0, maxFontLevel = 4;
    private int fontSizeIndex = 0;
    /**
     * Becomes true once the WebView reports 100 percent progress. It gates toggleFontDialog and
     * updateFreeReadText.
     */
    public boolean pageLoaded = false;
    /**
     * Related stories for this article, capped at four by setRelatedArticles; openrstories link
     * indexes point into this list.
     */
    private ArrayList relatedArticles;
    private boolean isLastItem;
    private String continueLabel = "Continue";
    /**
     * Both flags are set by updateAccessState. showUnlimitedOffer adds a login line to the paywall
     * block; limitReached switches getNonGoldHtmlContinue to a variant without the continue link.
     */
    private boolean showUnlimitedOffer, limitReached = false;
    /**
     * Message about how many free stories were read. It is built from a string resource and the
     * current count.
     */
    private String freeReadText;
    /**
     * True when the user may see the whole article. loadArticleHtml checks it together with
     * freeArticle and covidFound.
     */
    public boolean fullArticleShown = false;

    /**
     * Stores the "yes" or "no" value last sent to the template as showFullArticle; "no" lets
     * updateFreeReadText update the paywall text.
     */
    private String fullArticleHtml = "";
    private boolean forceFree;
    /**
     * Comes from the isFreeCover argument of setData or from hasCovidKeyword. updateAccessState
     * grants full access when it is set.
     */
    private ImageLoader imageHelper;
    /**
     * Mirrors the UserPrefs "article_count" value. Several methods refresh it before comparing
     * with the free limit of 10.
     */
    private int articleCount;
    /**
     * Language of the loaded article. It is refreshed from the article on every render and
     * overwritten by applyTranslation.
     */
    public String languageCode = "en";


    /**
     * Re-renders with the stored article so a new font size takes effect. Before the first
     * successful render, loadedHtml is null and nothing happens.
     */
    private void reloadArticle() {
        if (loadedHtml != null) {
            loadArticleHtml(article, currentArticle);
        }
    }

    /**
     * Only flips the flag; the page changes on the next render.
     */
    public void setExpandWebView(boolean b) {
        fullArticleShown = b;

    }

    public void setFreeArticle(Boolean free) {
        freeArticle = free;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    /**
     * Pushes a fresh free-read message into an already loaded page without reloading it. This
     * happens only when the page finished loading and the paywall was shown. For example, with a
     * stored count of 3, the you_read1 resource is formatted with 3 and passed to
     * articleReader.setArticleFreeRead. The text is placed between double quotes inside the
     * JavaScript URL.
     */
    public void updateFreeReadText() {
        if (pageLoaded && fullArticleHtml.equals("no")) {
            articleCount = UserPrefs.getInstance(getContext()).getIntWithDefault("article_count", 0);

            freeReadText = String.format(context.getResources().getString(R.string.you_read1), articleCount);
            webView.loadUrl("javascript:articleReader.setArticleFreeRead(\"" + freeReadText + "\")");
        }
    }

    /**
     * Decides whether the full article or a paywall is shown, and which paywall text and offer
     * apply. Shoppable articles (shoppable "1") and forceFree always unlock and return early.
     * Non-gold users without Article feature access are split by the free limit of 10: an active
     * subscription, a gold magazine or a purchased issue unlocks the article, otherwise only texts
     * and flags are set. Gold users are unlocked. If the Article feature is accessible, guests
     * must log in and signed-in users are promoted to userType 1 for this view.
     */
    private void updateAccessState() {
        articleCount = UserPrefs.getInstance(getContext()).getIntWithDefault("article_count", 0);
        if (
                (article != null && article.getShoppable() != null && article.getShoppable().equals("1"))
                        || forceFree
        ) {
            freeArticle = true;
            fullArticleShown = true;
            return;
        }
        if (userType != 1 && !dbHelper.isEvriVoAccessible("Article") && articleCount < 10) {
            // Dates are compared in Unix seconds, which is why the millisecond clock is divided by
            // 1000.
            boolean isSubscribed = isSubscribedIssue(magazineId, System.currentTimeMillis() / 1000L);
            boolean isGoldMagazine = isInGoldMagazine(magazineId, System.currentTimeMillis() / 1000L);
            boolean isBuyIssue = isIssuePurchased(magazineId, issueId);
            if (isSubscribed || isGoldMagazine || isBuyIssue) {
                freeArticle = true;
                fullArticleShown = true;
            } else {
                if (articleCount >= 10 && (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0"))) {
                    freeReadText = String.format(context.getResources().getString(R.string.you_read), articleCount);
                    continueLabel = getResources().getString(R.string.login);
                } else if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equals("0")) {
                    freeReadText = String.format(context.getResources().getString(R.string.you_read1), articleCount);
                } else {
                    showUnlimitedOffer = true;
                    freeReadText = String.format(context.getResources().getString(R.string.you_read1), articleCount);
                }
            }
        } else if (userType != 1 && !dbHelper.isEvriVoAccessible("Article") && articleCount >= 10) {
            boolean isSubscribed = isSubscribedIssue(magazineId, System.currentTimeMillis() / 1000L);
            boolean isGoldMagazine = isInGoldMagazine(magazineId, System.currentTimeMillis() / 1000L);
            boolean isBuyIssue = isIssuePurchased(magazineId, issueId);
            if (isSubscribed || isGoldMagazine || isBuyIssue) {
                freeArticle = true;
                fullArticleShown = true;
            } else {
                limitReached = true;
                freeReadText = "You've reached your limit on free stories.";
                if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equals("0")) {
                    showUnlimitedOffer = false;
                } else {
                    showUnlimitedOffer = true;
                }
            }
        } else if (userType == 1 || forceFree) {
            fullArticleShown = true;
        } else
            if (dbHelper.isEvriVoAccessible("Article")) {
                if (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0")) {
                    loginRequired = true;
                    if (readerListener != null) {

                        readerListener.onNetworkStateChanged(false);

                    }

                    freeReadText = context.getResources().getString(R.string.you_read_srz);
                    continueLabel = getResources().getString(R.string.login);
                } else {
                    userType = 1;
                    fullArticleShown = true;
                }
            }
    }

    /**
     * Starts the background fetch of the full article for the given URL, handing this layout to
     * ArticleDetailTask. initViews calls it only when the network is available.
     */
    private void fetchArticle(String url) {
        new ArticleDetailTask(this, context).execute(url);
    }

    /**
     * Returns "yes" or "no" for the template's canShowInfoBox field. Articles with magazine or
     * issue id "0" are skipped. The check on the first keyword's length skips articles with no
     * keywords, because splitting an empty string yields one empty entry. A case-insensitive
     * "covid-19" match for a non-gold user sets forceFree, covidFound and the activity's
     * premiumRequired before returning "yes"; gold users always get "no".
     */
    private String hasCovidKeyword(GetArticle articleContent) {

        if (articleContent.getMagazineID().equals("0") || articleContent.getIssueID().equals("0"))
            return "no";
        String tagKeywords = articleContent.getKeywords().trim();

        ArrayList keywords = buildKeywordList(tagKeywords);
        if (keywords.size() > 0 && ((ArticleKeyword) keywords.get(0)).getKeyWord().length() > 1) {
            for (int i = 0; i < keywords.size(); i++) {
                if (((ArticleKeyword) keywords.get(i)).getKeyWord().trim().toLowerCase().contains("covid-19")) {
                    if (userType != 1) {
                        forceFree = true;
                        covidFound = true;
                        ((ArticleActivity) context).premiumRequired = true;

                        return "yes";
                    }
                }
            }
        }
        return "no";
    }

    /**
     * Returns "no" when the magazine or issue id is "0"; otherwise the featured-magazine block
     * from getFeaturedHtml.
     */
    private String getFeaturedInMagazine(GetArticle article) {
        if (article.getMagazineID().equals("0") || article.getIssueID().equals("0"))
            return "no";

        String tagKeywords = article.getKeywords().trim();
        ArrayList keywords = buildKeywordList(tagKeywords);
        if (keywords.size() > 0 && ((ArticleKeyword) keywords.get(0)).getKeyWord().length() > 1) {
            return getFeaturedHtml(article);
        }
        return getFeaturedHtml(article);
    }

    /**
     * Rebuilt on each getFollowingKeywords call and reflects the follow state at render time.
     */
    private ArrayList keywordList;

    /**
     * Builds the Related Topics HTML, or "no" when there are no usable keywords or the ids are
     * "0". Each row's id is the topic with all whitespace removed and escaped. Its link carries
     * the Uri-encoded topic. For "Space Travel" the id is "SpaceTravel" and the link ends in
     * "Space%20Travel". Followed topics get the "added" class and the "Following" label.
     * toggleFollow later addresses the row by the name with spaces removed, which matches this id
     * for ordinary spaces.
     */
    private String getFollowingKeywords(GetArticle article) {

        StringBuffer followingKeywords = new StringBuffer();
        keywordList = new ArrayList();

        if (article.getMagazineID().equals("0") || article.getIssueID().equals("0")) {
            followingKeywords.append("no");
            return followingKeywords.toString();
        }

        String tagKeywords = article.getKeywords().trim();
        keywordList = buildKeywordList(tagKeywords);
        if (keywordList.size() > 0 && ((ArticleKeyword) keywordList.get(0)).getKeyWord().length() > 1) {
            followingKeywords.append("<h2>Related Topics</h2>");
            for (int i = 0; i < keywordList.size(); i++) {
                String topicName = ((ArticleKeyword) keywordList.get(i)).getKeyWord().trim();
                boolean followingTopic = ((ArticleKeyword) keywordList.get(i)).isFollowed();
                String data = "<div id=\"%s\" class=\"topiRow\"><span>%s</span> <a href=\"followunfollow://%s\">Follow</a></div>";
                if (followingTopic) {
                    data = "<div id=\"%s\" class=\"topiRow added\"><span>%s</span> <a href=\"followunfollow://%s\">Following</a></div>";
                }
                String topicnameNew = topicName.replaceAll("\\s+", "");
                followingKeywords.append(String.format(data, Entities.escape(topicnameNew), Entities.escape(topicName), Uri.encode(topicName)));
            }
        } else {
            followingKeywords.append("no");
        }
        return followingKeywords.toString();
    }

    private String buildMoreStoriesHtml(ArrayList articles) {
        Element parent = new Element("section");
        parent.addClass("stories_top_block");


        for (int i = 0; i < articles.size(); i++) {
            Articles item = (Articles) articles.get(i);
            Element childDiv = parent.appendElement("section");
            childDiv.addClass("stories_block");

            Element childDiv2 = childDiv.appendElement("section");
            childDiv2.addClass("stories_block__inner");

            Element childDiv3 = childDiv2.appendElement("section");
            childDiv3.addClass("stories_description");

            Element h2 = childDiv3.appendElement("h2");
            h2.addClass("stories_magname");
            Element anchor = h2.appendElement("a");
            anchor.attr("href", "openmstories://" + i);
            anchor.text(item.getMagname().toUpperCase(Locale.ENGLISH));

            Element h3 = childDiv3.appendElement("h3");
            h3.addClass("stories_title");
            Element anchor2 = h3.appendElement("a");
            anchor2.attr("href", "openmstories://" + i);
            anchor2.text(item.getTitle());

            Element p = childDiv3.appendElement("p");
            p.addClass("stories_heading_shortdesc");
            Element anchor3 = p.appendElement("a");
            anchor3.addClass("stories_heading_shortdesc");
            anchor3.attr("href", "openmstories://" + i);
            anchor3.text(item.getShort_desc());

            Element p2 = childDiv3.appendElement("p");
            p2.addClass("stories_readtime");
            Element clockIcon = p2.appendElement("i");
            clockIcon.addClass("far fa-clock");
            // Element.text replaces the paragraph's children with the formatted read time.
            p2.text(AppUtils.formatReadTime(context, item.getTime_read()));


            Element imgDiv = childDiv2.appendElement("section");
            imgDiv.addClass("stories_img");
            Element anchor1 = imgDiv.appendElement("a");
            anchor1.attr("href", "openmstories://" + i);
            Element img = anchor1.appendElement("img");
            img.addClass("stories_thumb");
            // If the thumbnail fails to load, the image column is hidden and the description gets
            // bottom padding so the card still lays out.
            img.attr("onerror", "this.parentNode.parentNode.style.display=\"none\"; this.parentNode.parentNode.parentNode.firstElementChild.style.paddingBottom=\"25px\"");
            // Removes the space before ".jpg" and any newlines from the image name before building
            // the thumbnail URL.
            img.attr("src", htmlImageEncoder.articleThumbUrl(item.getBase_img().replaceAll(" .jpg", ".jpg").replaceAll("\n", "")));


        }
        return parent.toString();
    }

    /**
     * Starts RelatedStoriesTask only when the network is available, passing "1", the magazine id,
     * the current article id and the keyword string. currentArticle must be set.
     */
    private void fetchRelatedStories(String keywords) {
        if (AppUtils.isNetworkAvailable(context)) {
            new RelatedStoriesTask(this, user).execute("1", magazineId, currentArticle.getArtid(), keywords);
        }
    }

    private String buildRelatedStoriesHtml(ArrayList articles) {
        Element parent = new Element("section");
        parent.addClass("stories_top_block");

        for (int i = 0; i < articles.size(); i++) {
            Articles item = (Articles) articles.get(i);
            Element childDiv = parent.appendElement("section");
            childDiv.addClass("stories_block");

            Element childDiv2 = childDiv.appendElement("section");
            childDiv2.addClass("stories_block__inner");


            Element childDiv3 = childDiv2.appendElement("section");
            childDiv3.addClass("stories_description");

            Element h2 = childDiv3.appendElement("h2");
            h2.addClass("stories_magname");
            Element anchor = h2.appendElement("a");
            anchor.attr("href", "openrstories://" + i);
            anchor.text(item.getMagname().toUpperCase(Locale.ENGLISH));

            Element h3 = childDiv3.appendElement("h3");
            h3.addClass("stories_title");
            Element anchor2 = h3.appendElement("a");
            anchor2.attr("href", "openrstories://" + i);
            anchor2.text(item.getTitle());


            Element p = childDiv3.appendElement("p");
            p.addClass("stories_heading_shortdesc");
            Element anchor3 = p.appendElement("a");
            anchor3.addClass("stories_heading_shortdesc");
            anchor3.attr("href", "openrstories://" + i);
            anchor3.text(item.getShort_desc());


            Element p2 = childDiv3.appendElement("p");
            p2.addClass("stories_readtime");
            Element clockIcon = p2.appendElement("i");
            clockIcon.addClass("far fa-clock");
            p2.text(AppUtils.formatReadTime(context, item.getTime_read()));


            Element imgDiv = childDiv2.appendElement("section");
            imgDiv.addClass("stories_img");
            Element anchor1 = imgDiv.appendElement("a");
            anchor1.attr("href", "openrstories://" + i);
            Element img = anchor1.appendElement("img");
            img.addClass("stories_thumb");
            img.attr("onerror", "this.parentNode.parentNode.style.display=\"none\"; this.parentNode.parentNode.parentNode.firstElementChild.style.paddingBottom=\"25px\"");
            img.attr("src", htmlImageEncoder.articleThumbUrl(item.getBase_img().replaceAll(" .jpg", ".jpg").replaceAll("\n", "")));

        }
        return parent.toString();
    }

    /**
     * Parses the article HTML with jsoup and returns only its visible text, so speech does not
     * read tags.
     */
    public static String sanitize(String articleContent) {
        return org.jsoup.Jsoup.parse(articleContent).text();
    }

    /**
     * Follows or unfollows a topic based on the local database state. The local row is changed
     * first, and the server is told only when the network is up. Type "1" means follow and "2"
     * means unfollow. When offline, only the database changes and the page's button is left as it
     * was.
     */
    private void toggleFollow(String topicName) {
        String type;
        boolean isFollowed = dbHelper.isFollowing(topicName);
        if (isFollowed) {
            HashMap<String, Object> map = new HashMap();
            map.put("OS", "Android");
            map.put("Engagement", "SRP - Related Topics - UnFollow");
            map.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(context, map);
            dbHelper.deleteFollowing(topicName.trim());
            type = "2";
        } else {
            HashMap<String, Object> map = new HashMap();
            map.put("OS", "Android");
            map.put("Engagement", "SRP - Related Topics - Follow");
            map.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(context, map);
            dbHelper.saveNewsFollowing(topicName, String.valueOf(System.currentTimeMillis() / 1000L), dbHelper.getUserDetails().getUuID(), "");
            type = "1";
        }

        if (AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(VISIBLE);
            // The page is updated after the call whether or not the server answered, since a
            // failed request returns null.
            new CoroutineAsyncTask<String, Void, Following>("insertOrDeleteFollowing") {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    if (progressBar!=null) {
                        progressBar.setVisibility(VISIBLE);

                    }
                }

                @Override
                public void onPostExecute(Following result) {

                    if (progressBar!=null) {
                        progressBar.setVisibility(GONE);

                    }
                    Gson gson = new Gson();
                    // Gson.toJson turns both values into quoted, escaped JavaScript string
                    // literals. The second argument is the new state, "true" after a follow and
                    // "false" after an unfollow.
                    String followScript = "articleReader.handleFollow(" + gson.toJson(topicName.replace(" ", "")) + "," + gson.toJson(String.valueOf(!isFollowed)) + ")";
                    webView.evaluateJavascript(followScript, null);
                    super.onPostExecute(result);
                }

                @Override
                public Following doInBackground(String... params) {
                    // Parameter order here must match the execute arguments: language, user uuid,
                    // type, topic, OS and the device ANDROID_ID.
                    UserId user = new UserId();
                    user.setLang(params[0]);
                    user.setUid(params[1]);
                    user.setType(params[2]);
                    user.setKeyword(params[3]);
                    user.setOs(params[4]);
                    user.setUdid(params[5]);

                    Call<Following> call = ApiServiceFactory.
                            userMetaServiceByFlag()
                            .addToFollowOrUnFollow(UserPrefs.getInstance(context).getUserTokenFrom(context), user);

                    try {
                        Following response = call.execute().body();
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }


            }.execute(
                    "en", dbHelper.getUserDetails().getUuID(), type, topicName.trim(), "android", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
            );
        }


    }


    /**
     * Returns false for a user without a uuid. Otherwise it scans the gold records of type "2",
     * whose mids field is a comma-separated id list. Exact string matching is used: for mids
     * "12,45,78", id "45" matches but "4" does not. Any exception ends the scan with false.
     */
    private boolean isInGoldMagazine(String mId_, Long currentDate) {
        boolean isMagazineFound = false;
        if (user == null || user.getUuID() == null || user.getUuID().isEmpty() || user.getUuID().equals("0"))
            return false;
        ArrayList arr_GoldMagazineDetails = dbHelper.getMagGold(user.getUuID(), "2");
        if (arr_GoldMagazineDetails != null && arr_GoldMagazineDetails.size() > 0) {
            for (int i = 0; i < arr_GoldMagazineDetails.size(); i++) {
                try {
                    String[] mag_ids = ((GetMagGold) arr_GoldMagazineDetails.get(i)).getMids().split(",");
                    for (String s : mag_ids) {
                        if (s.equals(mId_)) {
                            isMagazineFound = true;
                            break;
                        }
                    }
                    if (isMagazineFound) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isMagazineFound = false;
                    break;
                }
            }
        } else {
            isMagazineFound = false;
        }

        return isMagazineFound;
    }

    /**
     * Checks whether the issue id is in the locally stored purchased issues of the magazine,
     * ignoring case. An exception ends the loop with false.
     */
    private boolean isIssuePurchased(String mid, String issueId) {
        boolean isIssuePurchased = false;
        ArrayList<String> purchasedIssues = dbHelper.getPurchasedIssueIds(mid);
        if (purchasedIssues != null && purchasedIssues.size() > 0) {
            for (int i = 0; i < purchasedIssues.size(); i++) {
                try {
                    if (purchasedIssues.get(i).equalsIgnoreCase(issueId)) {
                        isIssuePurchased = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isIssuePurchased = false;
                    break;
                }
            }
        }
        return isIssuePurchased;
    }

    /**
     * An issue counts as subscribed if now lies between a record's start and end dates, both
     * inclusive. Long.compareTo yields -1, 0 or 1. For start 100, end 200 and now 150, startId is
     * 1 and endId is -1, so the result is true. For now 250, endId is 1 and the record does not
     * match. An exception ends the scan with false.
     */
    private boolean isSubscribedIssue(String mId_, Long currentDate) {
        boolean isMagazineFound = false;
        ArrayList arr_SubscribedIssues = dbHelper.getSubscribedIssues(mId_);
        if (arr_SubscribedIssues != null && arr_SubscribedIssues.size() > 0) {
            for (int i = 0; i < arr_SubscribedIssues.size(); i++) {
                try {
                    int startId = currentDate.compareTo(((GetSubscribedIssues) arr_SubscribedIssues.get(i)).getStartDate());
                    int endId = currentDate.compareTo(((GetSubscribedIssues) arr_SubscribedIssues.get(i)).getEndDate());
                    isMagazineFound = startId != -1 && endId != 1;
                    if (isMagazineFound) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isMagazineFound = false;
                    break;
                }
            }
        } else {
            isMagazineFound = false;
        }
        return isMagazineFound;
    }

    /**
     * Treats a user as signed in with a non-empty id other than "0", or with an email and no
     * mobile number.
     */
    private boolean isSignedIn() {
        return ((user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equalsIgnoreCase("0")) || (user.getUsrEmail() != null && !user.getUsrEmail().isEmpty() && (user.getUsrMob() == null || user.getUsrMob().isEmpty())));
    }

    /**
     * Turns the stored font size into the dialog index: 50 gives 0 and 90 gives 4. Any other
     * stored value, including unset, gives index 0. This is the inverse of setFontSize.
     */
    private int getFontSize() {
        UserPrefs prefs = UserPrefs.getInstance(context);
        if (prefs.getFontSize() == 50)
            return 0;
        else if (prefs.getFontSize() == 60)
            return 1;
        else if (prefs.getFontSize() == 70)
            return 2;
        else if (prefs.getFontSize() == 80)
            return 3;
        else if (prefs.getFontSize() == 90)
            return 4;
        return 0;
    }


    /**
     * Reads the magazine count from the first stored app config row, falling back to "10,000". The
     * value goes into the read_stories text of the paywall.
     */
    private String getMagazineCount() {
        ArrayList configs = dbHelper.getAppConfigs();
        if (configs != null && configs.size() > 0) {
            AppConfigModel appConfigModel = (AppConfigModel) configs.get(0);
            return appConfigModel.getMags();
        }
        return "10,000";
    }

    private String getMoreStoriesHeader() {

        Element parent = new Element("section");
        parent.addClass("favo__main");

        Element childDiv = parent.appendElement("section");
        childDiv.addClass("favo__title__block");

        Element h1 = childDiv.appendElement("h1");
        h1.addClass("stories_main_block_h1");
        h1.text("More Stories From");

        Element magTitle = childDiv.appendElement("h1");
        magTitle.addClass("stories_magname__title");
        magTitle.text(magazineName);

        Element btnDiv = parent.appendElement("div");
        btnDiv.attr("id", "119");
        btnDiv.addClass("add__favorites");

        Element btnDivSpan = btnDiv.appendElement("span");
        Element starIcon = btnDivSpan.appendElement("img");

        starIcon.attr("src", "file:///android_res/drawable/art_star_outline.png");

        Element btnDivAnchor = btnDiv.appendElement("a");
        btnDivAnchor.attr("href", "addtofavorite://119");
        btnDivAnchor.text(context.getResources().getString(R.string.add_to_favourites));


        return parent.toString();
    }


    /**
     * Only delegates to the unlimited-access variant.
     */
    private String getNonGoldHtml() {
        return getNonGoldHtmlUnlimitedAccess();
    }

    private String getNonGoldHtmlContinue() {
        String freeReadHeader = "<section class= \"continue__reading\">" +
                "    <ul class=\"continue__reading__ul\">" +
                "        <li class=\"continue__reading__ul__li\"><span><img src=\"file:///android_res/drawable/article_read_icon.png\"></span></li>" +
                "        <li class=\"continue__reading__ul__li\"><p id=\"articleFreeReadText\" >" + freeReadText + "</p></li>" +
                "        <li class=\"continue__reading__ul__li\"><a class=\"contune__btn\" href=\"continuestories://ArtID\">Continue</a></li>" +
                "    </ul>" +
                "</section>";
        // When the limit is reached, the same block is built without the continue link, leaving
        // only the message.
        if (limitReached) {
            freeReadHeader = "<section class= \"continue__reading\">" +
                    "    <ul class=\"continue__reading__ul\">" +
                    "        <li class=\"continue__reading__ul__li\"><span><img src=\"file:///android_res/drawable/article_read_icon.png\"></span></li>" +
                    "        <li class=\"continue__reading__ul__li\"><p>" + freeReadText + "</p></li>" +
                    "    </ul>" +
                    "</section>";
        }
        return freeReadHeader;
    }

    private String getNonGoldHtmlUnlimitedAccess() {
        String getUnlimitedTitle;
        boolean showSubscribeOffer = AppUtils.isTrialConsumed(context)
                || AppUtils.isPromoOfferUser(context)||AppUtils.isSpecialOfferUser(context)||UserPrefs.getInstance(context).getBoolean("gold_offer_user",false);
        if (showSubscribeOffer) {
            if (!isSignedIn()) {
                getUnlimitedTitle = getResources().getString(R.string.unlimited_offer);
            } else {
                getUnlimitedTitle = getResources().getString(R.string.buy_now);
            }
        } else {
            getUnlimitedTitle = "Start Your Free Trial";
        }
        String unlimited_gold = getResources().getString(R.string.unlimited_gold);
        String curated_articles = getResources().getString(R.string.curated_articles_new);
        String over_magazines = String.format(getResources().getString(R.string.read_stories), getMagazineCount());
        String share_with = getResources().getString(R.string.share_with_4);
        String cancel_anytime = getResources().getString(R.string.cancel_subscription);
        String goldDrawable = "file:///android_res/drawable/gold_icon_subscription.png";

        String darkMode = "file:///android_res/drawable/gold_icon_subscription_white_2.png";
        String smallGoldDrawable = "file:///android_res/drawable/tick_black.png";
        String href = "login://";
        if (isSignedIn())
            href = "freetrial://ArtID";
        String freeReadHeader = "<section class=\"get__unlimited__access\">" +
                "    <img class=\"lightmodeimg\" src=\"" + goldDrawable + "\">" +
                "    <img class=\"darkmodeimg\" src=\"" + darkMode + "\">" +
                "    <h2>" + unlimited_gold + "</h2>" +
                "    <a class=\"free__trial__btn\" href=\"" + href + "\">" + getUnlimitedTitle + "</a>" +
                "    <ul class=\"free__trial__ul\">" +
                "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + curated_articles + "</li>" +
                "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + over_magazines + "</li>" +
                "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + share_with + "</li>" +
                "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + cancel_anytime + "</li>" +
                "    </ul>" +
                "</section>";
        if (showUnlimitedOffer) {
            freeReadHeader = "<section class=\"get__unlimited__access\">" +
                    "    <img class=\"lightmodeimg\" src=\"" + goldDrawable + "\">" +
                    "    <img class=\"darkmodeimg\" src=\"" + darkMode + "\">" +
                    "    <h2>" + unlimited_gold + "</h2>" +
                    "    <a class=\"free__trial__btn\" href=\"" + href + "\">" + getUnlimitedTitle + "</a>" +
                    "    <ul class=\"free__trial__ul\">" +
                    "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + curated_articles + "</li>" +
                    "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + over_magazines + "</li>" +
                    "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + share_with + "</li>" +
                    "        <li class=\"free__trial__li\"><span><img src=\"" + smallGoldDrawable + "\"></span>" + cancel_anytime + "</li>" +
                    "    </ul>" +
                    "    <p><a href=\"login://\">Login </a>if you're already a subscriber</p>" +
                    "</section>";
        }
        return freeReadHeader;
    }

    private String getRelatedStoriesHeader() {

        Element parent = new Element("section");
        parent.addClass("favo__main");

        Element childDiv = parent.appendElement("section");
        childDiv.addClass("favo__title__block");

        Element h1 = childDiv.appendElement("h1");
        h1.addClass("stories_main_block_h1");
        h1.text("Related Stories");

        return parent.toString();
    }

    /**
     * Renders the article into the WebView. It records the article in the pager adapter at this
     * position, reads the asset template, computes the icon size, colours and access flags, fills
     * the template, and loads it. Every caller passes the article field itself, so the direct
     * reads of this.article below see the same object. If anything in the try block throws, data
     * stays empty, a blank page is loaded and loadedHtml keeps its previous value.
     * readerListener.onLoadFinished is called in every case.
     */
    private void loadArticleHtml(GetArticle article, Articles currentArticle) {
        String nTitle = article.getTitle();
        String nShortDesc = article.getShortDesc();
        String nAuthor = article.getMagzByline();
        String nImage = article.getPrefImg();
        String nContent = article.getArticleContent();
        String data = "";
        UtilsKt.setLanguageCode(article.getLangcode());

        languageCode = article.getLangcode();

        ((ArticlePagerAdapter) viewPager.getAdapter()).putArticle(article, position);
        try {
            // Reads the whole template in one read sized by available(), then decodes it with the
            // default charset.
            InputStream is = getContext().getAssets().open("articletemplate.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String htmlContent = new String(buffer);

            // Shoppable articles hide the activity's save action.
            if (article.getShoppable() != null && !article.getShoppable().equals("")) {
             if(article.getShoppable().equals("1")) {

                 ((ArticleActivity) context).hideSaveAction();
            }
            }
            // The stored font size is turned into a factor, then scaled by screen density bands.
            // For a size of 70 and a scaledDensity of 2.75, the factor is 0.7 times 1.4, or 0.98.
            // The width is then (int)(17 * 0.98) = 16, since pxToDp(48) is 17. The height is
            // (int)(21 * 0.98) = 20.
            int w = UserPrefs.getInstance(context).getFontSize();
            float sP = w / 100f;

            float density = getResources().getDisplayMetrics().scaledDensity;
            if (density < 2) {
                sP *= 0.9;
            } else if (density >= 2 && density < 2.5) {
                sP *= 1;
            } else if (density >= 2.5 && density < 3) {
                sP *= 1.4;
            } else if (density >= 3 && density < 3.5) {
                sP *= 1.6;
            } else if (density >= 3.5) {
                sP *= 1.9;
            }
            int imageWidth = (int) (pxToDp(imageWidthDp) * sP);
            int imageHeight = (int) (
                    pxToDp(imageHeightDp) * sP);
            boolean isFavourite = false;
            // The favourite state is only looked up for articles with real magazine and issue ids;
            // otherwise the page gets "no".
            if (!magazineId.equals("0") && !issueId.equals("0")) {
                isFavourite = dbHelper.hasFavorite(magazineId);
            }
            String backgroundColor2 = "#1253b5";

            String nightMode = "no";
            // Only an explicit MODE_NIGHT_YES counts as dark mode; any other default night mode
            // gives the light colours and "no".
            int mode = AppCompatDelegate.getDefaultNightMode();
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                backgroundColor2 = "#67B1FF";
                nightMode = "yes";
            }
            // every accent colour of the template follows the night mode colour
            String backgroundColor1 = backgroundColor2;
            String titleColor = backgroundColor2;
            String authorColor = backgroundColor2;
            String lastArticle = "";

            // Must run before the paywall decision below, because it may set covidFound and
            // forceFree.
            String showInfobox = hasCovidKeyword(article);


            String showEcommerce = "no";
            if (article.getShoppable() != null && !article.getShoppable().equalsIgnoreCase("") && article.getShoppable().equalsIgnoreCase("1"))
                showEcommerce = "yes";
            Gson gson = new Gson();
            // Defaults keep the page's shoppable fields valid JSON ("[]" and "{}") when the
            // article has no shoppable data.
            String prefimgshoppable = "[]";
            String otherimgshoppable = "{}";
            if (this.article.getPrefimgshoppable() != null)
                prefimgshoppable = gson.toJson(this.article.getPrefimgshoppable());
            if (this.article.getOtherimgshoppable() != null)
                otherimgshoppable = gson.toJson(this.article.getOtherimgshoppable());

            String goldHtml = "";
            fullArticleHtml = "no";
            // The paywall HTML is built only when none of the three unlocking flags is set.
            // fullArticleHtml records the choice for the template and for updateFreeReadText.
            if (!fullArticleShown && !freeArticle && !covidFound) {
                goldHtml = getNonGoldHtml();
            } else {
                fullArticleHtml = "yes";
            }

            JsonObject dataJson = new JsonObject();
            // Double quotes in the title and description become single quotes before being placed
            // in the JSON payload.
            dataJson.addProperty("title", nTitle.replace("\"", "'"));
            dataJson.addProperty("shortDes", nShortDesc.replace("\"", "'"));
            dataJson.addProperty("authorName", nAuthor);
            dataJson.addProperty("featuredInMagazine", getFeaturedInMagazine(article));
            dataJson.addProperty("followingKeywords", getFollowingKeywords(article));
            dataJson.addProperty("isDarkMode", nightMode);
            dataJson.addProperty("isFavourite", (isFavourite ? "yes" : "no"));
            dataJson.addProperty("isLastArticle", lastArticle);
            dataJson.addProperty("rechable", "" + 1);
            dataJson.addProperty("canShowInfoBox", showInfobox);
            dataJson.addProperty("showFullArticle", fullArticleHtml);
            dataJson.addProperty("nonGoldHtml", goldHtml);
            dataJson.addProperty("isShopEnabled", showEcommerce);
            dataJson.addProperty("prefimgshoppable", prefimgshoppable);
            dataJson.addProperty("otherimgshoppable", otherimgshoppable);
            dataJson.addProperty("magName", this.article.getMagazineName());
            dataJson.addProperty("issueName", this.article.getIssueName());

            // The template is a Java format string. Its placeholders must match these 21 arguments
            // in order, and any literal percent sign in it must be written as %% or format throws
            // and a blank page loads. The JsonObject is inserted through its toString form.
            data = String.format(htmlContent,
                    imageWidth,
                    imageHeight,
                    source,
                    "file:///android_res/drawable/previous_ovrly.png",
                    imageHeight,
                    backgroundColor2,
                    backgroundColor1,
                    titleColor,
                    authorColor,

                    backgroundColor1,
                    backgroundColor1,
                    backgroundColor2,
                    nTitle,
                    nShortDesc,
                    nImage,
                    nContent,
                    "",
                    "",
                    "",
                    dataJson);
            loadedHtml = data;


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.i("@@@@@" + article.getMagzTitle(), "loading data" + System.currentTimeMillis());

        // Loading with no base URL; every render replaces the whole page, so sections added by
        // JavaScript must be added again in onPageFinished.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        // Resets the global language code to "en" when the summary article has no language,
        // otherwise to this article's code.
        UtilsKt.setLanguageCode(currentArticle.getLanguage() == null ? "en" : languageCode);
        readerListener.onLoadFinished();

    }

    /**
     * Divides by scaledDensity and truncates. For example, 48 at a density of 3.0 gives 16.
     */
    public int pxToDp(float px) {
        int dp = (int) (px / getResources().getDisplayMetrics().scaledDensity);
        return dp;
    }

    /**
     * Dims the button that cannot move further. At level 4 the enlarge button is dimmed, at level
     * 0 the shrink button is dimmed, and in between both are fully coloured.
     */
    private void updateFontSizeColors(AppCompatTextView big_font, AppCompatTextView small_font) {

        if (fontSizeIndex == maxFontLevel) {
            big_font.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.font_size_dialog_color_dim));
            small_font.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.font_size_dialog_color_full));

        } else if (fontSizeIndex == minFontLevel) {
            big_font.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.font_size_dialog_color_full));
            small_font.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.font_size_dialog_color_dim));

        } else {
            big_font.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.font_size_dialog_color_full));
            small_font.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.font_size_dialog_color_full));

        }

    }


    /**
     * Articles already unlocked through AppUtils.isFreeArticle skip the access checks. All others
     * recompute access first. Either way nothing renders until the full article has been fetched
     * into the article field.
     */
    public void loadArticleData() {

        if (AppUtils.isFreeArticle(getContext(), currentArticle.getArtid())) {
            freeArticle = true;
            if (article!=null)
            {
                loadArticleHtml(article, currentArticle);

            }
        } else {

            updateAccessState();
            if (article!=null)
            {

                loadArticleHtml(article, currentArticle);
            }

        }
    }


    /**
     * Shows a long snackbar with white, vertically filled text on the coordinator layout.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg + "", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Stores the size for the given level (50 + 10 × level) and re-renders. Levels outside 0 to 4
     * are ignored.
     */
    private void setFontSize(int fontSize) {
        if (fontSize == 0) {
            UserPrefs.getInstance(context).setFontSize(50);
            reloadArticle();

        } else if (fontSize == 1) {
            UserPrefs.getInstance(context).setFontSize(60);
            reloadArticle();
        } else if (fontSize == 2) {
            UserPrefs.getInstance(context).setFontSize(70);
            reloadArticle();
        } else if (fontSize == 3) {
            UserPrefs.getInstance(context).setFontSize(80);
            reloadArticle();
        } else if (fontSize == 4) {
            UserPrefs.getInstance(context).setFontSize(90);
            reloadArticle();

        }

    }

    /**
     * Replaces the article and renders it without re-running the access checks in loadArticleData.
     */
    public void setArticleAndReload(GetArticle article) {

        languageCode = article.getLangcode();
        this.article = article;
        loadArticleHtml(article, currentArticle);
    }

    /**
     * JavaScript must stay enabled, since the template and every articleReader call depend on it.
     * File access lets the page reference local images. A fixed mobile user agent, wide viewport
     * and initial scale 1 set how the page is laid out.
     */
    private void setupWebView(final CustomWebView webView) {
        webView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.background_black_white));
        webView.setWebViewClient(new HtmlViewWebClient());
        webView.setWebChromeClient(new FullscreenChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        {
            settings.setUseWideViewPort(true);
            settings.setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        }
        webView.setInitialScale(1);
        webView.setLongClickable(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollContainer(false);
        Log.e("WebViewActivity", "UA: " + settings.getUserAgentString());

        // A growing vertical offset means the user scrolled down, which hides the header;
        // scrolling up shows it again, and equal offsets change nothing.
        webView.setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                if (t > oldt) {
                    coverListener.setHeaderVisible(false);
                } else if (t < oldt) {
                    coverListener.setHeaderVisible(true);
                }

                Log.d("TAG", "We Scrolled etc...");
            }
        });
    }

    /**
     * A guest is sent to login with request code 111 after the magazine id and name are parked on
     * the activity. A signed-in user starts FavoriteToggleTask only if the magazine is not already
     * a favourite, and the result arrives in onToggled.
     */
    private void addToFavourites() {
        if (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equalsIgnoreCase("0")) {
            ((ArticleActivity) context).pendingUrl = magazineId;
            ((ArticleActivity) context).pendingCode = magazineName;
            Intent intent = new Intent(context, LoginNewActivity.class);
            ((ArticleActivity) context).startActivityForResult(intent, 111);
            return;
        }
        if (!dbHelper.hasFavorite(magazineId)) {
            Log.v("Article", "mProgress");
            if (progressBar != null) progressBar.setVisibility(VISIBLE);
            String token = UserPrefs.getInstance(getContext()).getUserTokenFrom(getContext());
            String device_id = Settings.Secure.getString(
                    getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            new FavoriteToggleTask("UpdateUserFavourite").executeFromWebView(this, magazineId, token, magazineName, device_id);
        }
    }


    /**
     * Handles page load progress and every navigation the article page tries to make.
     */
    private class HtmlViewWebClient extends WebViewClient {
        public HtmlViewWebClient() {
            super();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // Hides the spinner once progress passes 10 percent, and marks the page loaded only at
            // 100.
            if (webView.getProgress() > 10) {
                progressBar.setVisibility(GONE);
            }

            if (webView.getProgress() == 100) {
                Log.i("@@@@@", "onpagefinished" + System.currentTimeMillis());
                pageLoaded = true;
            }
            // After a re-render the cached lists are injected again directly; otherwise the
            // more-stories request is started, which feeds setMoreStories and then the related
            // stories.
            if (moreStories != null && moreStories.size() > 0 && relatedArticles != null && relatedArticles.size() > 0) {
                addMoreStoriesToPage();
                addRelatedStoriesToPage();
            } else {
                fetchArticleMeta();
            }


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.i("@@@@", "onpagestarted" + System.currentTimeMillis());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }


        /**
         * Matches on URL prefixes in order, and every branch returns true, so the WebView never
         * navigates itself. More specific checks must stay ahead of the generic http and https
         * branch, such as the file, store and video links and the share link.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri;
            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google.com") || url.contains("youtube.com")) {
                uri = Uri.parse(url);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
                return true;
            }else if (url.startsWith("shoppable://prefImg/")) {
                int index = Integer.parseInt(url.substring(20));
                ProductBottomSheetFragment bottomSheetFragment = new ProductBottomSheetFragment(article.getPrefimgshoppable()[index], issueId);
                bottomSheetFragment.show(((ArticleActivity) context).getSupportFragmentManager(), "ecommerce");
                return true;
            }else if (url.startsWith("shoppable://otherImg/")) {
                // After the 21-character prefix, "3/1" selects image key "3" and product 1, while
                // "3" alone selects product 0. An unknown key opens nothing but still consumes the
                // tap.
                String positions = url.substring(21);
                String[] splitPositions = positions.split("/");
                String imgIndex = splitPositions[0];

                Prefimgshoppable[] reqPrefImgsShoppable = article.getOtherimgshoppable().get(imgIndex);
                if (reqPrefImgsShoppable != null) {
                    ProductBottomSheetFragment bottomSheetFragment = null;
                    if (splitPositions.length > 1) {
                        String imgsIndex = splitPositions[1];
                        bottomSheetFragment = new ProductBottomSheetFragment(reqPrefImgsShoppable[Integer.parseInt(imgsIndex)], issueId);
                    } else {
                        bottomSheetFragment = new ProductBottomSheetFragment(reqPrefImgsShoppable[0], issueId);
                    }
                    bottomSheetFragment.show(((ArticleActivity) context).getSupportFragmentManager(), "ecommerce");
                }
                return true;
            }else if (url.startsWith("mailto"))
                return true;
            else if (url.startsWith("itms-apps")) {
                return true;
            } else if (url.contains("https://www.folio.example/share/")) {

                String isNew = UserPrefs.getInstance(context).getStringPref("isNewUser");

                // New users are handed to readerListener.onRetry. Others open the magazine reader
                // using the last three path segments as magazine, edition and page: a path ending
                // in 12/345/7 opens page 7 of edition 345 of magazine 12.
                if (isNew.equals("1")) {
                    if (readerListener != null)
                        readerListener.onRetry();
                } else {

                    HashMap<String, Object> map = new HashMap();
                    map.put("OS", "Android");
                    map.put("Engagement", "SRP - Read Full story");
                    map.put("Page", "Stories Reader Page");
                    map.put("Landing Page", "Magazine Reader Page");
                    AppUtils.trackEngagement(context, map);
                    ((ArticleActivity) context).stopSpeech();
                    Uri parsedUri = Uri.parse(url);
                    List<String> parts = parsedUri.getPathSegments();
                    parsedUri.getQueryParameter("mid");
                    parsedUri.getQueryParameter("issueId");
                    parsedUri.getQueryParameter("pNo");
                    int len = parts.size();

                    Intent pdfIntent = new Intent(context, PDFActivity.class);
                    pdfIntent.putExtra("magazineId", parts.get(len - 3));
                    pdfIntent.putExtra("editionId", parts.get(len - 2));
                    pdfIntent.putExtra("page", parts.get(len - 1));
                    pdfIntent.putExtra("user_selected", "bookmark");
                    context.startActivity(pdfIntent);

                }
                return true;
            }
            else if (url.startsWith("articlefacebook://")) {
                share(R.id.article_facebook);
                return true;

            } else if (url.startsWith("articletwiter://")) {
                share(R.id.article_twitter);
                return true;

            } else if (url.startsWith("articlemail://")) {
                share(R.id.article_mail);
                return true;

            } else if (url.startsWith("articlewhatsapp://")) {
                share(R.id.article_watsapp);
                return true;

            } else if (url.startsWith("articlemore://")) {
                share(R.id.article_more);
                return true;

            } else if (url.startsWith("followunfollow://")) {

                // Users without an id are handed to onRetry. Otherwise the topic is Uri-decoded
                // and HTML entities are turned back into text before toggling.
                if (user.getUserID() == null || user.getUserID().isEmpty()) {
                    if (readerListener != null)
                        readerListener.onRetry();

                } else {
                    String[] arr = url.split("://");
                    String topicName = Html.fromHtml(Uri.decode(arr[1])).toString();
                    toggleFollow(topicName);
                }
                return true;
            } else if (url.startsWith("addtofavorite://119")) {
                HashMap<String, Object> map = new HashMap();
                map.put("OS", "Android");
                map.put("Engagement", "SRP - More Stories From - Add to Favorites Click");
                map.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(context, map);
                addToFavourites();
                return true;
            } else if (url.startsWith("openmstories://")) {
                HashMap<String, Object> map = new HashMap();
                map.put("OS", "Android");
                map.put("Landing Page", "Stories Reader Page");
                map.put("Engagement", "SRP -  More Stories From - Story Click");
                map.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(context, map);
                // Any running speech service is told to delete its session before another article
                // opens. Android O and later require startForegroundService for this.
                ArticleActivity.ttsServiceRunning = false;
                if (UserPrefs.getInstance(context).getBoolean("tts_service_running", false)) {
                    Intent intent = new Intent(context, SpeechService.class).setAction("action_delete");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
                articleOpenListener.onArticleOpen(true);
                // The number after the scheme is the card index from buildMoreStoriesHtml; the
                // whole moreStories list and this index are passed so the new reader opens at that
                // story.
                String[] arr = url.split("://");
                int index = Integer.parseInt(arr[1]);  //index start from zero
                Intent intent = new Intent(context, ArticleActivity.class);
                intent.putExtra("articlemodel", moreStories);
                intent.putExtra("position", index);
                intent.putExtra("from", "articles");
                intent.putExtra("isFrom", "More Stories From");
                ((Activity) context).startActivityForResult(intent, 600);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                return true;
            } else if (url.startsWith("openrstories://")) {
                HashMap<String, Object> map = new HashMap();
                map.put("OS", "Android");
                map.put("Landing Page", "Stories Reader Page");
                map.put("Engagement", "SRP -  Related Stories - Story Click");
                map.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(context, map);
                ArticleActivity.ttsServiceRunning = false;
                if (UserPrefs.getInstance(context).getBoolean("tts_service_running", false)) {
                    Intent intent = new Intent(context, SpeechService.class).setAction("action_delete");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
                articleOpenListener.onArticleOpen(true);
                String[] arr = url.split("://");
                // The index comes from buildRelatedStoriesHtml and selects the position in
                // relatedArticles.
                int index = Integer.parseInt(arr[1]);  //index start from zero
                Intent intent = new Intent(context, ArticleActivity.class);
                intent.putExtra("articlemodel", relatedArticles);
                intent.putExtra("position", index);
                intent.putExtra("from", "articles");
                intent.putExtra("isFrom", "Related Stories");
                ((Activity) context).startActivityForResult(intent, 600);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                return true;
            } else if (url.startsWith("nextarticle://")) {
                HashMap<String, Object> map = new HashMap();
                map.put("OS", "Android");
                map.put("Engagement", "SRP - Next Article");
                map.put("Page", "Stories Reader Page");
                map.put("Landing Page", "Stories Reader Page");
                AppUtils.trackEngagement(context, map);
                // nextArticleListener is set in initViews only when the context implements
                // ActionCallback.
                nextArticleListener.onActionComplete();
                return true;
            } else if (url.startsWith("readthismagazine://")) {
                String isGuest = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");

                // Guest readers of the feature go straight to the issue screen. Other new users go
                // to onRetry, and everyone else opens the issue at startPage, which defaults to
                // "0".
                if (isGuest.equals("1")) {
                    HashMap<String, Object> map = new HashMap();
                    map.put("OS", "Android");
                    map.put("Engagement", "SRP - Read Magazine - Button Click");
                    map.put("Page", "Stories Reader Page");
                    map.put("Landing Page", "Magazine Reader Page");
                    AppUtils.trackEngagement(context, map);
                    ((ArticleActivity) context).stopSpeech();
                    Intent pdfIntent = new Intent(context, IssueActivityNew.class);
                    pdfIntent.putExtra("magazine_id", magazineId);
                    pdfIntent.putExtra("issueId", issueId);
                    pdfIntent.putExtra("pNo", startPage);


                    context.startActivity(pdfIntent);

                } else {

                    String isNew = UserPrefs.getInstance(context).getStringPref("isNewUser");

                    if (isNew.equals("1")) {
                        if (readerListener != null)
                            readerListener.onRetry();
                    } else {
                        HashMap<String, Object> map = new HashMap();
                        map.put("OS", "Android");
                        map.put("Engagement", "SRP - Read Magazine - Button Click");
                        map.put("Page", "Stories Reader Page");
                        map.put("Landing Page", "Magazine Reader Page");
                        AppUtils.trackEngagement(context, map);
                        ((ArticleActivity) context).stopSpeech();

                        Intent pdfIntent = new Intent(context, IssueActivityNew.class);
                        pdfIntent.putExtra("magazine_id", magazineId);
                        pdfIntent.putExtra("issueId", issueId);
                        pdfIntent.putExtra("pNo", startPage);


                        context.startActivity(pdfIntent);

                    }

                }
                return true;
            } else if (url.startsWith("continuestories://ArtID")) {
                // Counts a free read and re-renders with the full text, or sends a guest to login
                // when the limit or login rule applies.
                consumeFreeArticle(currentArticle.getArtid());
                return true;
            } else if (url.startsWith("freetrial://ArtID")) {

                // Only the analytics label differs between trial and subscribe taps; both continue
                // through readerListener.onShareRequested.
                if (!AppUtils.isTrialConsumed(context)) {
                    HashMap<String, Object> map = new HashMap();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Gold Subscription Page");
                    map.put("Engagement", "SRP - Try Free for 30 Days");
                    map.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(context, map);
                } else {
                    HashMap<String, Object> map = new HashMap();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Gold Subscription Page");
                    map.put("Engagement", "SRP - Subscribe");
                    map.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(context, map);
                }
                if (readerListener != null) {
                    readerListener.onShareRequested();
                }
                return true;
            } else if (url.startsWith("login://")) {
                Intent intent = new Intent(context, LoginNewActivity.class);
                ((ArticleActivity) context).startActivityForResult(intent, 111);
                return true;

            } else if (url.startsWith("https://") || url.startsWith("http://")) {

                Uri parsedUri = Uri.parse(url);
                // A shop link's mg_id parameter is reported to ecommerce tracking and then
                // removed. A link ending in "?a=1&mg_id=55" is opened as "?a=1".
                String mgId = parsedUri.getQueryParameter("mg_id");

                if (mgId != null && !mgId.equals("")) {
                    HashMap<String, Object> map = new HashMap();
                    map.put("OS", "Android");
                    map.put("Name", "SRP - Shop Now");
                    map.put("IssueId", issueId);
                    map.put("Url", url);
                    map.put("UniqId", mgId);
                    map.put("Title", "");
                    map.put("Page No", "");
                    map.put("Page", "Stories Reader Page");
                    AppUtils.trackEcommerce(context, map);
                    url = url.replace("&mg_id=" + mgId, "");

                }

                uri = Uri.parse(url);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(webIntent);
                return true;

            } else {

                // Any other scheme opens the app's own web page screen.
                Intent intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
                return true;
            }

        }
    }

    /**
     * Chrome client whose only custom behaviour concerns HTML5 fullscreen video.
     */
    private class FullscreenChromeClient extends WebChromeClient {
        public FullscreenChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {

            super.onProgressChanged(view, progress);
        }

        // Stops the legacy HTML5 fullscreen video player through reflection
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Any failure along the reflection path, such as a missing class or field, is caught
            // and logged, leaving customViewCallback unchanged.
            try {

                Class VSClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
                Field VSthis = VSClass.getDeclaredField("this$0");
                VSthis.setAccessible(true);

                Class HTML5Class = VSthis.getType().getSuperclass();
                Field fPlayer = HTML5Class.getDeclaredField("mPlayer");
                fPlayer.setAccessible(true);

                Field fUri = HTML5Class.getDeclaredField("mUri");
                fUri.setAccessible(true);

                Object htmlVSobj = VSthis.get(((FrameLayout) view).getChildAt(0));
                MediaPlayer mPlayer = (MediaPlayer) fPlayer.get(htmlVSobj);

                // A playing video is stopped; the position reads do not change any state.
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.getCurrentPosition();

                } else if (mPlayer.getCurrentPosition() != mPlayer.getDuration() && mPlayer.getCurrentPosition() > 0) {
                    mPlayer.getCurrentPosition();
                }

                Uri videoUri = (Uri) fUri.get(htmlVSobj);
                customViewCallback = callback;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // If no callback was ever stored, the resulting exception is caught and logged.
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a simple message dialog in the app's preview theme with a single OK button.
     */
    public void showMessage(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.Theme_pdfPreview);
        b.setMessage(message);
        b.setPositiveButton(context.getResources().getString(R.string.ok_small), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        b.create().show();
    }

    /**
     * Returns false and opens login when a guest hits the login rule or the free limit of 10.
     * Otherwise it counts one more free read, records the article id, unlocks this article,
     * re-renders it and returns true.
     */
    public boolean consumeFreeArticle(String aid) {
        if (loginRequired || articleCount >= 10) {
            if (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0")) {
                ArticleActivity a = ((ArticleActivity) context);
                a.ttsPlaying = false;
                Intent intent = new Intent(context, LoginNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                a.startActivityForResult(intent, 111);
                return false;
            }
        }

        articleCount++;
        UserPrefs.getInstance(getContext()).putInt("article_count", articleCount);
        freeArticle = true;
        String articleCounter = UserPrefs.getInstance(getContext()).getStringPref("free_article_id");
        // Appends to the comma-separated id list; a stored value of one character or less is
        // replaced. For example, "101" plus "205" becomes "101,205". Ids are not checked for
        // duplicates.
        if (articleCounter.length() > 1) {
            articleCounter += "," + aid;
        } else {
            articleCounter = aid;
        }
        UserPrefs.getInstance(getContext()).putString("free_article_id", articleCounter);

        if (article != null) {
            loadArticleHtml(article, currentArticle);
        }

        return true;

    }

    /**
     * Overwrites the title, description, content and language of the loaded article in place with
     * the translated text and re-renders it.
     */
    public void applyTranslation(TranslatedArticleDetails response, String languageCode, Articles currentArticle) {
        this.languageCode = languageCode;
        article.setTitle(response.getTitle());
        article.setShortDesc(response.getShortDesc());
        article.setArticleContent(response.getContent());
        article.setLangcode(languageCode);
        if (article != null) {
            loadArticleHtml(article, currentArticle);
        }
    }

    /**
     * Does nothing until the page has finished loading; a second call while the dialog is showing
     * closes it.
     */
    public void toggleFontDialog() {
        if (!pageLoaded)
            return;

        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
            return;
        }

        showFontSizeDialog();
    }

    /**
     * Builds a transparent, title-less dialog anchored near the toolbar's font icon. Its x offset
     * is the icon's left edge plus half the icon's width minus half the dialog's measured width,
     * and its y offset is the icon's top plus half its height. If the icon is missing, the window
     * keeps its default offsets.
     */
    private void showFontSizeDialog() {
        fontDialog = new Dialog(getContext());
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View v = inflater.inflate(R.layout.dialog_font_sizes, null);
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        fontDialog.setContentView(v);
        LinearLayout root = (LinearLayout) v.findViewById(R.id.root);

        AppCompatTextView big = (AppCompatTextView) v.findViewById(R.id.big_font);
        AppCompatTextView small = (AppCompatTextView) v.findViewById(R.id.small_font);

        Window window = fontDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int[] fontImgLoc = new int[2];

        ArticleActivity a = (ArticleActivity) getContext();
        View fontImageView = a.findViewById(R.id.action_font_size);
        if (fontImageView != null) {
            fontImageView.getLocationOnScreen(fontImgLoc);
            int x = fontImgLoc[0];
            int y = fontImgLoc[1];
            Point size = new Point();
            a.getWindowManager().getDefaultDisplay().getSize(size);
            int width = size.x;
            int height = size.y;
            root.measure(width, height);
            wlp.x = x + fontImageView.getMeasuredWidth() / 2 - root.getMeasuredWidth() / 2;
            wlp.y = y + fontImageView.getMeasuredHeight() / 2;
            window.setAttributes(wlp);
        }

        updateFontSizeColors(big, small);
        big.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v2) {
                // Each step persists the new size, re-renders the article and recolours the
                // buttons; steps beyond the bounds are ignored.
                if (fontSizeIndex + 1 <= maxFontLevel) {
                    fontSizeIndex += 1;
                    setFontSize(fontSizeIndex);
                    updateFontSizeColors(big, small);

                }
            }
        });
        small.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v2) {
                if (fontSizeIndex - 1 >= minFontLevel) {
                    fontSizeIndex -= 1;
                    setFontSize(fontSizeIndex);
                    updateFontSizeColors(big, small);
                }
            }
        });
        fontDialog.show();
    }

    /**
     * Shows only the no-internet view by hiding the WebView and the spinner.
     */
    public void showNoInternet() {
        noInternetView.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Splits on commas without trimming, so an empty string yields one empty entry.
     */
    public String[] splitKeywords(String keywords) {
        return keywords.split(",");
    }

    /**
     * Opens the database on demand because it may be called during rendering. Entities are decoded
     * before the follow lookup, so "R&amp;D" is stored and looked up as "R&D". Entries keep any
     * surrounding spaces.
     */
    public ArrayList buildKeywordList(String keywords) {
        ArrayList list = new ArrayList();
        String[] keywordArray = splitKeywords(keywords);

        for (String keyword : keywordArray) {
            ArticleKeyword articleKeyword = new ArticleKeyword();
            if (dbHelper == null) {
                dbHelper = new MagazineDatabase(getContext());
            }
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }
            articleKeyword.setFollowed(dbHelper.isFollowing(Html.fromHtml(keyword).toString()));
            articleKeyword.setKeyWord(Html.fromHtml(keyword).toString());
            list.add(articleKeyword);
        }
        return list;
    }

    public String getFeaturedHtml(GetArticle article) {
        return String.format("<div class=\"imgSec\"><a href=\"readthismagazine://\"><img src=\"%s\" data-imgSrc=\"%s\"></a>" +
                        "</div><div class=\"desDiv\"><div class=\"desDiv2\"><p>" + getResources().getString(R.string.article_featured) +
                        "</p><a href=\"readthismagazine://\">" + getResources().getString(R.string.read_this_magazine) + "</a></div></div>",
                article.getCoverImage(), article.getCoverImage(), article.getIssueName(), article.getMagazineName());
    }

    /**
     * Also refreshes articleCount as a side effect, which playArticle relies on. An article is
     * accessible for gold users, when the Article feature is accessible, or when its id exactly
     * matches an entry in the stored free-article list.
     */
    public boolean isArticleAccessible(String aId) {
        articleCount = UserPrefs.getInstance(getContext()).getIntWithDefault("article_count", 0);
        Boolean accessible = false;
        String articleCounter = UserPrefs.getInstance(getContext()).getStringPref("free_article_id");
        String[] articles = articleCounter.split(",");
        for (int i = 0; i < articles.length; i++) {
            if (articles[i].equals(aId))
                accessible = true;
        }
        return userType == 1 || dbHelper.isEvriVoAccessible("Article") || accessible;

    }


    public void setupData(GetArticle article) {
        magazineId = article.getMagazineID();
        magazineName = article.getMagazineName();
        issueId = article.getIssueID();
        issueName = article.getIssueName();
        coverImage = article.getCoverImage();
        // A start page of "-1" or an empty value keeps the previous startPage; the value must
        // parse as an integer below.
        if (article.getStart() != null && !TextUtils.isEmpty(article.getStart()) && !article.getStart().equals("-1"))
            startPage = article.getStart();

        // The banner URL is the CDN base (the staging one when the test key is on) followed by
        // magazine, issue and article ids and the cover file name, such as 12/34/56/c.jpg.
        String bannerCdn = "https://articles.folio.example/articles/";
        if (AnalyticsConfig.useTestKey)
            bannerCdn = "https://articles.folio-staging.example/articles/";

        if (article.getArtCover() != null && !TextUtils.isEmpty(article.getArtCover())) {
            coverListener.loadCover(article.getCoverImage(), bannerCdn + "" + article.getMagazineID() + "/" + article.getIssueID() + "/" + article.getArticleID() + "/" + article.getArtCover(), position, Integer.parseInt(startPage), "NA");
        } else {
            coverListener.loadCover(article.getCoverImage(), "", position, Integer.parseInt(startPage), "NA");
        }
        languageCode = article.getLangcode();
        // Renders the article and then requests a redraw of this layout.
        loadArticleData();
        invalidate();

    }

    /**
     * Keeps a copy of at most the first four stories; for seven items only the first four are
     * kept. A null or empty list leaves the previous list in place. Related stories are requested
     * afterwards.
     */
    public void setMoreStories(ArrayList articles) {
        if (articles != null && articles.size() > 0) {
            this.moreStories = new ArrayList(articles.subList(0, Math.min(articles.size(), 4)));

        }
        addMoreStoriesToPage();
        refreshRelatedSections();
    }

    private void addMoreStoriesToPage() {
        if (moreStories != null && moreStories.size() > 0) {
            String html = getMoreStoriesHeader() + buildMoreStoriesHtml(moreStories);

            // Double quotes become single quotes so the HTML fits inside the double-quoted
            // JavaScript argument.
            html = html.replace("\"", "'");
            webView.loadUrl("javascript:articleReader.addMorestories(\"" + html + "\")");
        }
        // Hides the page's add-to-favourites button when the magazine is already a favourite, even
        // without story cards.
        if (dbHelper.hasFavorite(magazineId)) {
            webView.loadUrl("javascript:articleReader.hideFavouriteLayout()");

        }
    }

    /**
     * Uses an empty keyword string when the article or its keywords are missing.
     */
    public void refreshRelatedSections() {
        if (article == null || article.getKeywords() == null) {
            fetchRelatedStories("");
        } else {
            fetchRelatedStories(article.getKeywords());
        }
    }

    /**
     * Keeps a copy of at most four related stories and injects them; a null or empty list keeps
     * the previous one.
     */
    public void setRelatedArticles(ArrayList articles) {

        if (articles != null && articles.size() > 0) {
            this.relatedArticles = new ArrayList(articles.subList(0, Math.min(4, articles.size())));
        }
        addRelatedStoriesToPage();
    }

    private void addRelatedStoriesToPage() {

        if (relatedArticles != null && relatedArticles.size() > 0) {
            String html = getRelatedStoriesHeader() + buildRelatedStoriesHtml(relatedArticles);
            html = html.replace("\"", "'");
            webView.loadUrl("javascript:articleReader.addRelatedstories(\"" + html + "\")");
        }
    }


    /**
     * Starts speech when the article is readable. Guests with Article feature access are sent
     * through onBookmarkToggled and onRetry. Under the free limit it consumes a free read and
     * calls itself again; the id is then in the free list, so with non-null content the second
     * call reaches the speech branch. Past the limit it shows the audio gold message.
     */
    public void playArticle(String content, String Id, String free) {
        if (dbHelper.isEvriVoAccessible("Article")) {
            if (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0")) {
                if (readerListener != null) {
                    readerListener.onBookmarkToggled();
                    readerListener.onRetry();

                }
                return;
            }
        }

        if (content != null && (isArticleAccessible(Id) || userType == 1 || free.equalsIgnoreCase("1") || covidFound)) {

            startSpeech(sanitize(content));
        } else if (articleCount < 10) {

            if (consumeFreeArticle(Id)) {
                playArticle(content, Id, free);
                return;
            }
            if (readerListener != null) {
                readerListener.onBookmarkToggled();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.audio_gold), Toast.LENGTH_SHORT).show();
            if (readerListener != null) {
                readerListener.onBookmarkToggled();
            }
        }

    }

    public void startSpeech(String content) {
        if (content != null) {


            // If the activity reports a running speech service, it is just told to play. Otherwise
            // a new service start receives the user type, the article, its position and the URLs
            // of every article in the pager.
            ArticleActivity a = (ArticleActivity) context;
            if (a.ttsServiceRunning) {
                Intent intent = new Intent(context, SpeechService.class).setAction("action_play");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

            } else {
                if (article != null) {


                    Intent intent = new Intent(context, SpeechService.class);
                    ArrayList<String> articleUlrs = new ArrayList<>();
                    ArrayList<Articles> articles = ((ArticlePagerAdapter) viewPager.getAdapter()).getArticles();
                    for (int i = 0; i < articles.size(); i++) {
                        articleUlrs.add(articles.get(i).getUrl());
                    }

                    intent.putExtra("user_type", userType);
                    intent.putExtra("current_article", article);
                    intent.putExtra("current_position", position);
                    intent.putStringArrayListExtra("article_url_list", articleUlrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }

                }
            }
        }
    }

    /**
     * Sends a pause action to the speech service, using a foreground start on Android O and later.
     */
    public void pauseSpeech() {
        Intent intent = new Intent(context, SpeechService.class).setAction("action_pause");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds the share link from the magazine, issue and article ids with a platform tag, plus the
     * user id for signed-in users. Spaces become %20 and apostrophes are backslash-escaped.
     * Offline, only a snackbar is shown.
     */
    public void share(int id) {
        if (currentArticle != null) {

            shareUrl = "http://www.folio.example/stories/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid() + "/" + currentArticle.getArtid() + "?mg_pf=android_folio";
            shareUrl = shareUrl.replace(" ", "%20");
            shareUrl = shareUrl.replace("'", "\\'");
            shareUrl = shareUrl.trim();


            if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equalsIgnoreCase("0")) {
                shareUrl += "&utm_ID=" + user.getUserID();
            }


            shareTitle = currentArticle.getTitle().replace("&amp;","&");
            shareTitle = shareTitle.replace("'", "'");

            if (id == R.id.article_mail) {
                shareText = android.text.Html.fromHtml(currentArticle.getShort_desc()).toString();
            } else {
                shareText = android.text.Html.fromHtml(currentArticle.getShort_desc()).toString();
            }

            if (AppUtils.isNetworkAvailable(getContext())) {


                CoroutineAsyncTask<Void, Void, File> shareTask = new CoroutineAsyncTask<Void, Void, File>("share") {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(VISIBLE);
                    }

                    @Override
                    public File doInBackground(Void... voids) {
                        ImageLoader loader = new ImageLoader(context);

                        try {
                            currentArticle.getThumb();
                            loader.loadBitmapSync(currentArticle.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Bitmap bmp = null;
                        try {
                            URL url = new URL(currentArticle.getThumb());
                            InputStream input = (InputStream) FirebasePerfUrlConnection.getContent(url);
                            bmp = BitmapFactory.decodeStream(input);
                            input.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File file = null;
                        String root = EvrorexApp.storagePath;

                        File myDir = new File(root + "/.FolioShare");
                        myDir.mkdirs();
                        String fname = "shareNews" + ".jpg";

                        file = new File(myDir, fname);
                        if (file.exists()) {
                            file.delete();
                        }
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return file;
                    }

                    @Override
                    public void onPostExecute(File result) {
                        super.onPostExecute(result);
                        File file = result;
                        if (context == null) {
                            return;
                        }

                        progressBar.setVisibility(GONE);


                        String pageNo = "";
                        ShareIntentBuilder shareUtil = new ShareIntentBuilder(context,
                                "" + shareText, "" + shareTitle, "" + shareUrl, coordinatorLayout, file, "Article Sharing");
                        // Chooses the share target from the button id and logs the matching
                        // engagement; -1 shows a nothing-to-share message.
                        switch (id) {

                            case R.id.article_facebook:
                                shareUtil.shareOnFacebook();
                                HashMap<String, Object> map = new HashMap();
                                map.put("OS", "Android");
                                map.put("Engagement", "ARP – Share - Footer - Facebook");
                                map.put("Page", "Article Reader Page");
                                AppUtils.trackEngagement(context, map);
                                break;
                            case R.id.article_twitter:
                                shareUtil.shareOnTwitter();
                                HashMap<String, Object> map5 = new HashMap();
                                map5.put("OS", "Android");
                                map5.put("Engagement", "ARP – Share - Footer - Twitter");
                                map5.put("Page", "Article Reader Page");
                                AppUtils.trackEngagement(context, map5);
                                break;
                            case R.id.article_mail:
                                shareUtil.shareByEmail("article");
                                HashMap<String, Object> map1 = new HashMap();
                                map1.put("OS", "Android");
                                map1.put("Engagement", "ARP – Share - Footer - Email");
                                map1.put("Page", "Article Reader Page");
                                AppUtils.trackEngagement(context, map1);
                                break;
                            case R.id.article_watsapp:
                                shareUtil.shareOnWhatsapp();
                                HashMap<String, Object> map2 = new HashMap();
                                map2.put("OS", "Android");
                                map2.put("Engagement", "ARP – Share - Footer - Whatsapp");
                                map2.put("Page", "Article Reader Page");
                                AppUtils.trackEngagement(context, map2);

                                break;
                            case R.id.article_more:

                                UserDetails userDetails = user != null ? user : null;
                                shareUtil.shareViaChooser(userDetails, magazineId == null ? "" : magazineId, currentArticle != null && currentArticle.getArtid() != null ? currentArticle.getArtid() : "", currentArticle != null && currentArticle.getArticletype() != null ? currentArticle.getArticletype() : "", currentArticle.getPgno() != null ? currentArticle.getPgno() + "" : pageNo);
                                HashMap<String, Object> map3 = new HashMap();
                                map3.put("OS", "Android");
                                map3.put("Engagement", "ARP – Share - Footer");
                                map3.put("Page", "Article Reader Page");
                                AppUtils.trackEngagement(context, map3);
                                break;
                            case -1:
                                shareUtil.showSnackbar(coordinatorLayout, "No Items found to share!.");
                                break;

                        }

                    }
                };
                shareTask.execute();

            } else {
                showSnackbar(getResources().getString(R.string.no_internet));
            }
        }
    }

    public Articles getCurrentArticle() {
        return currentArticle;
    }

    /**
     * Hides the spinner and the page's favourite button, confirms the addition, flags the home
     * screen to refresh favourites and reloads the favourite magazine metadata.
     */
    @Override
    public void onToggled(boolean saved) {

        progressBar.setVisibility(GONE);
        webView.loadUrl("javascript:articleReader.hideFavouriteLayout()");
        showMessage(magazineName + " " + context.getResources().getString(R.string.favorite_added));
        UserPrefs.getInstance(context).setBoolean("home_favourite_refresh", true);
        new FavMagMetaTask(context).execute();
    }

    /**
     * Closes an open font dialog so it does not outlive the detached page.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fontDialog != null && fontDialog.isShowing())
            fontDialog.dismiss();
    }

    /**
     * Starts MoreStoriesLoader only when the network is available, passing "1", the magazine id
     * and the article id; currentArticle must be set.
     */
    public void fetchArticleMeta() {
        if (AppUtils.isNetworkAvailable(context)) {
            new MoreStoriesLoader(this, user).execute("1", magazineId, currentArticle.getArtid());
        }

    }

    /**
     * Callable from page JavaScript through the annotation; it prints any non-null HTML to
     * standard output.
     */
    @JavascriptInterface
    public void processHTML(final String html) {
        if (html == null)
            return;
        System.out.println(html);
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    /**
     * Stores the article summary, pager, listeners and source, then rebuilds the views. This
     * second initViews run is the one that has an article to fetch or load. forceFree comes from
     * isFreeCover, and readerListener is set only when the context implements ArticleViewCallback.
     */
    public void setData(Context context, Articles article, int pos, ViewPager2 pager, String from, boolean isFreeCover, String source, CoverListener coverListener, ArticleOpenListener articleOpenListener) {
        this.currentArticle = article;
        this.position = pos;
        fromScreen = from;
        this.viewPager = pager;
        this.coverListener = coverListener;
        this.articleOpenListener = articleOpenListener;
        this.source = source;
        TypedValue typedValue = new TypedValue();

        forceFree = isFreeCover;
        if (context instanceof ArticleViewCallback) {
            readerListener = (ArticleViewCallback) context;
        }
        initViews();
    }

    /**
     * All constructors run initViews before setData, so the no-internet view shows until an
     * article is supplied.
     */
    public ArticleWebViewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public ArticleWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each call replaces every child view with a freshly inflated layout and WebView. Gold status
     * comes from hasActiveGoldAccess with type "1". With a network the article is fetched.
     * Offline, a signed-in user's saved copy is shown when present, and otherwise the no-internet
     * view is shown.
     */
    public void initViews() {
        context = getContext();
        if (dbHelper == null) {
            dbHelper = new MagazineDatabase(getContext());
        }
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        user = dbHelper.getUserDetails();
        htmlImageEncoder=new CdnUrls(getContext());

        imageHelper = new ImageLoader(context.getApplicationContext());


        if (getContext() instanceof ActionCallback) {
            nextArticleListener = (ActionCallback) getContext();
        }

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.article_webview_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        noInternetView = view.findViewById(R.id.nointernet);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.mainLayout);


        user = dbHelper.getUserDetails();
        if (dbHelper.hasActiveGoldAccess(user.getUuID(), "1")) {
            userType = 1;
        } else {
            userType = 0;
        }


        webView = view.findViewById(R.id.webView);
        setupWebView(webView);

        removeAllViews();
        addView(view);

        // The dialog level starts from the stored font size so the enlarge and shrink limits match
        // what is displayed.
        fontSizeIndex = getFontSize();
        if (currentArticle != null) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                fetchArticle(currentArticle.getUrl());
            } else {
                if (user.getUserID() != null && !user.getUserID().equals("")) {
                    article = dbHelper.getSavedArticle(user.getUuID(), currentArticle.getArtid());
                    if (article != null) {
                        setupData(article);
                        loadArticleData();
                    } else {
                        showNoInternet();
                    }

                } else {
                    showNoInternet();

                }
            }
        } else {
            showNoInternet();
        }

    }

    /**
     * Shared by all constructors.
     */
    private void init() {


        initViews();
    }
}
