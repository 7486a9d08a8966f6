/*
 * Shows one article as a scrolling view and splits it into estimated pages. The article is fetched
 * in the background and its HTML is parsed with Jsoup into contentMap, an ordered map of keyed
 * blocks: title, sub_title, author, image_N, paragraph_N, share_article and next_article.
 * layoutPages then inflates one view per block into contentLayout. At the same time it moves a
 * virtual cursor word by word using Paint metrics, recording page starts in pageBreaks and image
 * rectangles in pageBlocks for the ArticlePageAdapter renderer. The expected call order is
 * bindArticle, then setTextList, which runs setKeywords, buildContent and layoutPages before
 * setting up the renderer and calling pagerHelper.onPagesReady. Scrolling updates the page label
 * and a per-article read-page count in UserPrefs, keyword buttons follow or unfollow topics
 * locally and remotely, and share buttons hand a downloaded thumbnail to ShareHelper.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.adapters.ArticlePageAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.ArticleKeyword;
import com.talvarex.evrorex.models.DynamoDbUpdation;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.ImageModel;
import com.talvarex.evrorex.models.Images;
import com.talvarex.evrorex.models.PhotoGalleryValues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ArticleParentViewPager;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.MProgress;
import com.talvarex.evrorex.views.ObservableScrollView;
import com.talvarex.evrorex.views.ScrollListener;
import com.talvarex.evrorex.views.fonts.FontLoader;
import com.talvarex.evrorex.views.fonts.HeadingFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;

/**
 * A FrameLayout that holds both the inflated article views and the pagination state; it receives
 * share-button clicks through View.OnClickListener and scroll events through ScrollListener.
 */
public class ArticleFragmentNew extends FrameLayout implements View.OnClickListener,ScrollListener {

    /**
     * Column modes for compact two-column pagination; allowsColumn treats only the right column,
     * value 2, as a place where a page may end early in compact mode.
     */
    private static final int LAYOUT_COLUMN_LEFT = 1;
    private static final int LAYOUT_COLUMN_RIGHT = 2;

    /**
     * Filled by the background fetch in getArticles and read by bindArticle and setTextList on the
     * UI thread; a failed fetch leaves it as it was.
     */
    private GetArticle article;
    private ArticleNavigator navigator;

    private MProgress progressView;
    /**
     * Copied from article by bindArticle with a "" + prefix, so a null source value becomes the
     * text "null".
     */
    private String contentHtml,titleText,shortDescText,bylineText,imageUrl;

    private String magazineLabel;

    private String articleType;

    /**
     * Each Point is (index of a contentMap entry, index of a word within it) where a new page
     * starts; buildContent resets it to a single (0,0), and computeImageRect can push (-1,-1) for
     * an image taller than the screen.
     */
    private ArrayList<Point> pageBreaks;
    /**
     * Index of the first contentMap entry that layoutPages processes.
     */
    private int startItem;
    /**
     * Word index at which the first processed entry resumes; layoutPages resets it to 0 after each
     * entry, so only the first entry can start mid-way.
     */
    private int startWordIndex;
    private int columnMode;
    /**
     * Style flags kept by applyStyleTags across words and across entries, so an opening tag in one
     * word styles the following words until its closing tag is seen.
     */
    private boolean boldOn;
    private boolean italicOn;
    private boolean linkOn;
    private boolean highlightOn;


    private AppCompatTextView emptyView,titleView,authorView;
    /**
     * The page string resource with its last character dropped; it prefixes every "N/M" page
     * label.
     */
    String pageLabel;
    private ArticleParentViewPager articlePager;
    private ArticlePageAdapter renderer;
    private ImageView magazineIcon;
    ImageView facebookButton;
    ImageView twitterButton;
    ImageView mailButton;
    ImageView whatsappButton;
    ImageView moreButton;

    private Context context;

    /**
     * Told through onPagesReady once setTextList has built the pages.
     */
    private ArticlePageListener pagerHelper;

    private String magazineName;
    /**
     * The text before its first "!@#" separator is shown as the next-article link; it must not be
     * null when lastItem is false.
     */
    public String nextArticleData;
    /**
     * One Images entry per page start (no image, index -1) or per floating image (one URL and
     * rect, numbered by imageCounter), in the order the layout creates them.
     */
    private ArrayList<Images> pageBlocks;
    private MagazineDatabase database;
    /**
     * Insertion order is the reading order: layoutPages looks up the i-th entry through
     * keySet().toArray()[i], and entry types are told apart by substrings of their keys.
     */
    public LinkedHashMap<String,Object> contentMap;

    public Articles articleInfo;
    private LinearLayout gold_bottom_layout;
    private ImageLoader imageLoader;
    private String layoutStyle;

    private int pagerPosition;
    private TextView magazineName_tv, pageNumber_tv;
    private int contentWidth;
    private int screenHeight;
    private int imageCounter;
    private int statusBarHeight;
    private int toolbarHeight;
    private Paint currentPaint;
    private Paint headlinePaint;
    private Paint bodyPaint;
    private Paint shortDescPaint;
    private Paint authorPaint;
    private Paint captionPaint;
    private Paint boldPaint;
    private Paint italicPaint;
    private Paint footerPaint;

    /**
     * Gallery entries in reading order: the lead image first when imageUrl is non-empty, then each
     * inline image with a non-empty src, matching the ids layoutPages gives to image views.
     */
    public ArrayList<PhotoGalleryValues> galleryValues;
    /**
     * Set once the keyword block height has been reserved, so the reservation happens on one page
     * only.
     */
    private boolean keywordsPlaced;
    /**
     * Static, so a change affects every instance; true selects two-column pagination for body
     * text.
     */
    public static boolean compactLayout;
    private int gutter;
    /**
     * When true, buildContent adds no next_article entry, so no next-article link is shown.
     */
    private boolean lastItem;
    private int paddingInner;
    private int paddingOuter;
    private int lineSpacing;
    private ArrayList<String> followedKeywords;
    private String keywordsText;
    /**
     * Page index where the keyword block was reserved; setTextList passes it to the renderer only
     * when the article has more than two keywords.
     */
    private int keywordIndex;
    ArrayList<ArticleKeyword> keywords;
    private LoadingDialog loadingDialog;



    /**
     * setTextList compares this against "Magazine" without a null check, so it must be set before
     * the article is bound.
     */
    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    /**
     * shareLayout is the anchor that ShareHelper uses for its messages.
     */
    private LinearLayout contentLayout,shareLayout;
    private LinearLayout shareBar;
    private UserDetails userDetails;

    /**
     * Set on the UI thread in shareArticle before the share task starts, and read later in
     * publishShare.
     */
    String shareUrl;
    String shareTitle;
    String shareDesc;
    /**
     * Counts page changes seen by onScrollChanged; it is stored in UserPrefs under the article id.
     */
    private int readPageCount ;
    private LinearLayout articleCountLayout;



    /**
     * Every share button sends its click here; the view id chooses the share target in
     * publishShare, and shareDesc is refreshed from the article's short description first.
     */
    @Override
    public void onClick(View v) {
        shareDesc = Html.fromHtml(articleInfo.getShort_desc()).toString();
        shareArticle(v.getId());

    }

    /**
     * Builds the share link from the magazine, issue and article ids, then downloads the thumbnail
     * in the background and passes link, title, description and image file to ShareHelper. Without
     * a network connection only a snackbar is shown, and nothing happens when articleInfo is null.
     */
    public void shareArticle(final int viewId) {
        if (articleInfo!=null) {
            shareUrl = "http://www.reader.example/articles/" + articleInfo.getMagid() + "/" + articleInfo.getIssueid() + "/" + articleInfo.getArtid() + "?mg_pf=android_reader";
            // Spaces become %20 and each apostrophe gets a backslash, so an id such as "a b" turns
            // into "a%20b" in the link.
            shareUrl = shareUrl.replace(" ", "%20").replace("'", "\\'");
            shareUrl = shareUrl.trim();
            // The user id is added as a query parameter only when it is present, non-empty and not
            // "0".
            if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")){
                shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();
            }
            shareTitle = articleInfo.getTitle().replace("&amp;","&").replace("'","'");

            shareDesc = Html.fromHtml(articleInfo.getShort_desc()).toString();
            // The thumbnail download needs the network, so the whole share flow is skipped
            // offline.
            if (AppUtils.isNetworkAvailable(getContext())) {
                AsyncTask<Void, Void, File> fileAsyncTask = new AsyncTask<Void, Void, File>() {

                    // Created when the task object is built on the UI thread and shown in
                    // onPreExecute, before any background work starts.
                    ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.Theme_PurchaseMessage);

                    @Override
                    protected File doInBackground(Void... params) {

                        // Runs off the UI thread, so the network download and the file write in
                        // buildShareFile do not block the screen.
                        return buildShareFile(params);
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        // Runs on the UI thread, where it is allowed to dismiss the dialog and
                        // start the share.
                        publishShare(file);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                    protected File buildShareFile(Void... params) {

                        Bitmap b = null;
                        ImageLoader imageLoader = new ImageLoader(context);
                        try {
                            articleInfo.getThumb();
                            imageLoader.loadBitmapSync(articleInfo.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            // This bitmap comes from reading the thumbnail URL as a stream; an
                            // IOException leaves b null, and BitmapFactory.decodeStream also
                            // returns null for data it cannot decode.
                            InputStream in = (InputStream) new URL(articleInfo.getThumb()).getContent();
                            b = BitmapFactory.decodeStream(in);
                            in.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The share image always goes to one fixed file in a hidden folder on
                        // external storage. It is deleted first, so each share overwrites the
                        // last, and it is written as JPEG at quality 80. If the download fails, b
                        // stays null, the write fails inside its try, and null is returned, so the
                        // share goes on without the image.
                        String extr = Environment.getExternalStorageDirectory().toString();
                        File mFolder = new File(extr + "/.ReaderShare");
                        mFolder.mkdirs();
                        String s = "shareNews.jpg";
                        File f = new File(mFolder, s);
                        if (f.exists()) {
                            f.delete();
                        }
                        try (FileOutputStream fos = new FileOutputStream(f)) {
                            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                        return f;
                    }

                    // Dismisses the progress dialog, then picks the share action by button id. f
                    // may be null when the image could not be written, and the "" + suffixes turn
                    // null text into "null".
                    protected void publishShare(File f){
                        super.onPostExecute(f);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ShareHelper shareHelper = new ShareHelper(context, shareDesc + "",
                                shareTitle + "", shareUrl + "", shareLayout, f, "Article Sharing");
                        // An id of -1 shows a "nothing to share" message, and ids not listed fall
                        // through to default and do nothing.
                        switch (viewId) {
                            case -1:
                                shareHelper.showMessage(shareLayout,"No Items found to share!.");
                                break;

                            case R.id.article_facebook:
                                shareHelper.shareToFacebook();
                                break;

                            case R.id.article_twitter:
                                shareHelper.shareToTwitter();
                                break;

                            case R.id.article_mail:
                                shareHelper.shareByMail("article");
                                break;

                            case R.id.article_watsapp:
                                shareHelper.shareToWhatsapp();
                                break;

                            case R.id.article_more:
                                shareHelper.shareToOthers();
                                break;

                            default:
                                break;
                        }
                    }
                };

                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of waiting its turn on the default serial executor.
                fileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        }

    }

    /**
     * The snackbar is anchored on the view with the Material container id found inside this view,
     * with its text in white and FILL_VERTICAL gravity; a null message shows as "null".
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(com.google.android.material.R.id.container), "" + message, Snackbar.LENGTH_LONG);
        View snackBarLayout = snackbar.getView();
        TextView textView = (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Stores the raw comma-separated keyword text and the followed list, clears keywords and
     * refills it through getKeywords. It must run before layoutPages, which reads keywords when it
     * lays out the third body paragraph.
     */
    public void setKeywords(String keywordString,ArrayList<String> keywords, int lastPosition) {
        this.keywordsText = keywordString;
        this.followedKeywords = keywords;
        this.database = database;
        this.keywordIndex = lastPosition;
        this.keywords = new ArrayList<>();
        getKeywords();
    }
    /**
     * Adds one ArticleKeyword per comma-separated entry; setKeywords empties the list first, and
     * calling this again appends duplicates. split always yields at least one entry, so an empty
     * keyword string gives one keyword with empty text. The followed state is looked up with the
     * untrimmed entry. Each entry opens a new MagazineDatabase, and the last one stays in database
     * for followKeyword.
     */
    public ArrayList<ArticleKeyword> getKeywords(){
        String[] keywordArray = getKeywordList();
        for (int i = 0; i < keywordArray.length; i++) {
            ArticleKeyword keyword = new ArticleKeyword();
            database = new MagazineDatabase(getContext());
            if(!database.getDatabase().isOpen()){
                database.openDatabase();
            }
            keyword.setFollowed(database.isKeywordFollowed(keywordArray[i]));
            keyword.setKeyWord(keywordArray[i]);
            keywords.add(keyword);
        }
        return keywords;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b"; keywordsText must be set
     * first.
     */
    public String[] getKeywordList(){
        String setTags = keywordsText;
        String[] s = setTags.split(",");

        return s;
    }

    /**
     * Fetches the full article from the url stored in articleInfo. On success the UI thread calls
     * bindArticle, and otherwise the empty view shows "no article" or "no internet". With an empty
     * url nothing is requested and the empty view stays hidden.
     */
    private void getArticles() {
        if (AppUtils.isNetworkAvailable(context)){
            emptyView.setVisibility(View.GONE);

            if (articleInfo.getUrl()!=null && !articleInfo.getUrl().equals("")) {
                final String[] request = {articleInfo.getUrl() + ""};
                AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }

                    @Override
                    protected Void doInBackground(String... strings) {

                        ApiServices apiServices = ApiClient.getArticleApi();
                        try {
                            // The first character of the url is dropped before the call, so
                            // "/path/x" is requested as "path/x"; a one-character url becomes "".
                            String articleUrl = request[0].substring(1,request[0].length());
                            Call<GetArticle> call = apiServices.getDetailedArticle(articleUrl);
                            // execute() blocks this background thread; body() is null for a
                            // non-success response, and any exception is printed and leaves
                            // article unchanged.
                            article = call.execute().body();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {

                        // The UI is only touched while context is set, because the task can finish
                        // after the view has been torn down.
                        if (context != null) {
                            if (article != null) {
                                bindArticle();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                // Network state is checked again so that a failure caused by
                                // losing the connection during the request shows the no-internet
                                // message.
                                if (AppUtils.isNetworkAvailable(context)) {
                                    emptyView.setText(getResources().getString(R.string.no_article_found) + "");
                                } else {
                                    emptyView.setText(getResources().getString(R.string.no_internet) + "");
                                }

                            }
                            hideProgress();
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        }else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.no_internet) + "");
        }
    }

    private void showFollowMessage(boolean isFollow, String keyword) {

        if (isFollow){
            showSnackbar("You are now following "+keyword);
        }else {
            showSnackbar("You are not following "+keyword);
        }

    }

    /**
     * The caller has already flipped keyword's followed flag. A followed keyword is saved locally
     * with the current time in seconds and the user uuid (action "1"); otherwise it is removed
     * (action "2"). followedKeywords is then reloaded, and the change is sent to the follow API
     * only when online. database is the last MagazineDatabase opened by getKeywords, so
     * getKeywords must have run.
     */
    private void followKeyword(ArticleKeyword keyword) {
        String action = "";
        if (keyword.isFollowed()) {
            // Milliseconds divided by 1000 give whole seconds, for example 5999 ms becomes 5.
            database.addFollowedKeyword(keyword.getKeyWord(), String.valueOf(System.currentTimeMillis() / 1000), database.getUserDetails().getUuID(),"");
            action = "1";
        } else {
            database.removeFollowedKeyword(keyword.getKeyWord());
            action = "2";
        }
        String type = "0";
        followedKeywords = database.getFollowedKeywords(database.getUserDetails().getUuID());
        if (AppUtils.isNetworkAvailable(getContext())){
            loadingDialog = new LoadingDialog(getContext(),true);
            AsyncTask<String, Void, DynamoDbUpdation> task = new AsyncTask<String, Void, DynamoDbUpdation>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
                @Override
                protected DynamoDbUpdation doInBackground(String... params) {
                    // The six params follow the order passed to executeOnExecutor below: "en",
                    // user uuid, action, type "0", trimmed keyword and "android".
                    Call<DynamoDbUpdation> call = ApiClient.getFollowApi().deleteFollowing(params[0], params[1], params[2], params[3], params[4], params[5]);
                    try {
                        DynamoDbUpdation tempUpdation = call.execute().body();
                        return tempUpdation;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }



                @Override
                protected void onPostExecute(DynamoDbUpdation dynamoDbUpdation) {
                    // Apart from closing the loading dialog, the response is not used, so a failed
                    // remote update does not undo the local database change.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.onPostExecute(dynamoDbUpdation);

                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"en",database.getUserDetails().getUuID(), action, type, keyword.getKeyWord().trim(),
                    "android");
        }

    }

    /**
     * Runs the whole build after an article is bound: keywords, content map, view layout and page
     * breaks, count view, labels, then renderer setup. onPagesReady fires before the global layout
     * listener, which only runs after the views have been measured.
     */
    public void setTextList(String articleTextValue) {
        followedKeywords = database.getFollowedKeywords(database.getUserDetails().getUuID());
        setKeywords(article.getKeywords(), followedKeywords, keywordIndex);

        buildContent();
        layoutPages();


        setArticleCountView();

        scrollView.getViewTreeObserver();

        if (getMagazineName().equals("Magazine")){
            magazineIcon.setVisibility(VISIBLE);
            magazineName_tv.setText(getResources().getString(R.string.magazine1));
        }else {
            magazineIcon.setVisibility(GONE);
            // A magazine or issue id of "0" means there is nothing to name, so the label is made
            // invisible.
            if (!articleInfo.getMagid().equals("0")&&!articleInfo.getIssueid().equals("0")){
                magazineName_tv.setText(magazineLabel);
            }else {
                magazineName_tv.setVisibility(INVISIBLE);
            }
        }
        pageLabel = getResources().getString(R.string.page);
        // Removes the last character of the page string resource; a five-character string keeps
        // its first four.
        pageLabel = pageLabel.substring(0, pageLabel.length() - 1);
        // Starts as "1/N" where N is the number of recorded page breaks, until the layout listener
        // replaces it with a count based on measured heights.
        pageNumber_tv.setText(pageLabel + " 1/" + pageBreaks.size());

        renderer.setPages(pageBreaks,contentMap,pageBlocks);
        renderer.setContext(context);
        renderer.setHeightOffset(getHeightOffset());
        renderer.setArticleInfo(articleInfo);
        // The keyword page index is passed only when the keyword text has more than two
        // comma-separated entries; "a,b,c" passes keywordIndex, while "a,b" passes -1.
        if (article.getKeywords().split(",").length>2){
            renderer.setKeywords(article.getKeywords(),keywordIndex);
        }else {
            renderer.setKeywords(article.getKeywords(),-1);
        }
        ViewTreeObserver observer = contentLayout.getViewTreeObserver();


        // Runs once after layout, then removes itself. pageCount uses integer division, for
        // example 5000 / 1200 gives 4, and the label shows (pageCount - pageCount + 1), which is
        // page 1. A viewport height of 0 skips the division.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The scroll view's only child holds all article views, so its height is the full
                // content height.
                contentHeight = scrollView.getChildAt(0).getHeight();
                viewportHeight = ((View) scrollView.getParent()).getHeight();

                if (viewportHeight!=0) {
                    pageCount = contentHeight / viewportHeight;
                    pageNumber_tv.setText(pageLabel + " " + (pageCount - contentHeight / viewportHeight + 1) + "/" + pageCount);
                }
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        pagerHelper.onPagesReady();

    }

    /**
     * Fills contentMap from contentHtml. First come the header entries, keyed with 0, and a lead
     * gallery entry; then one numbered entry per paragraph, image or ordered list in document
     * order; last come the share marker and, unless lastItem, the next-article entry. A single
     * counter i numbers the paragraph, image and list entries, so p, img, p become paragraph_1,
     * image_2, paragraph_3.
     */
    private void buildContent() {
        galleryValues.clear();
        Elements es = Jsoup.parse(contentHtml).body().getAllElements();

        float x=0,y=0;
        try {
            // Preferred image width and height; missing or non-numeric values fall back to 0 and
            // 0.
            x = Float.parseFloat(article.getPrefimgwidth());
            y =  Float.parseFloat(article.getPrefimgheight());
        }catch (Exception e){
            x = 0;
            y = 0;
        }

        // A landscape lead image, for example 800 by 600, is placed before the title. An equal or
        // portrait size, including 0 by 0, puts it after the author and adds an empty page block.
        if (x>y){
            contentMap.put("image_" +0, new ImageModel(imageUrl,"", x,y,false));
            contentMap.put("title_" +0, Html.fromHtml(titleText));
            contentMap.put("sub_title_" +0, Html.fromHtml(cleanEntities(shortDescText).replace("<p>","").replace("</p>","")).toString());
            contentMap.put("author_" +0, bylineText);
            // Each rebuild resets the page breaks to one page starting at entry 0, word 0.
            pageBreaks.clear();
            pageBreaks.add(new Point(0, 0));
        }
        else {
            contentMap.put("title_" + 0, Html.fromHtml(titleText));
            contentMap.put("sub_title_" + 0, Html.fromHtml(cleanEntities(shortDescText).replace("<p>","").replace("</p>","")).toString());
            contentMap.put("author_" +0, bylineText);
            contentMap.put("image_" + 0, new ImageModel(imageUrl, "", x,y,false));
            pageBreaks.clear();
            pageBreaks.add(new Point(0, 0));
            // Only the portrait branch adds an initial empty page block to pageBlocks.
            startNewPage();
        }
        // The lead gallery entry carries the share title, description and link so the gallery can
        // share the article too.
        PhotoGalleryValues values = new PhotoGalleryValues();
        values.setShareTitle(articleInfo.getTitle().replace("&amp;","&").replace("'","'"));
        values.setShareShortDesc(articleInfo.getShort_desc().replace("&nbsp;"," "));
        String url = "http://www.reader.example/articles/" + articleInfo.getMagid() + "/"+articleInfo.getIssueid()+"/" + articleInfo.getArtid() +"?mg_pf=android_reader";
        url = url.replace(" ", "%20").replace("'", "\\'");
        url = url.trim();
        if (userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")){
            url = url + "&utm_ID=" + userDetails.getUserID();
        }
        values.setShareUrl(url);
        values.setmUrl(imageUrl);
        values.setmTitle("Blah Blah");
        // An empty lead image url adds no gallery entry, so inline images then start at gallery
        // position 0.
        if (!imageUrl.equals(""))
            galleryValues.add(values);


        int i = 0;
        // getAllElements lists every element, including nested ones, so a <strong> inside a <p> is
        // visited again after its paragraph; such children match no branch below and add nothing.
        for (Element e : es) {
            // Elements whose e.tagName() contains "body" or "div", or whose e.html() contains "&lt;" or
            // "&gt;", add nothing.
            if (e.tagName().contains("body")||e.html().contains("&lt;")||e.html().contains("&gt;")||e.tagName().contains("div")) {

                // skip wrapper elements and escaped markup

            }
            else if(e.select("p").size()>0 && e.select("p").text().length()>0){
                ++i;
                String paragraphText;

                // For paragraphs with spans only the plain text is kept, so inline markup inside
                // them is dropped.
                if (e.select("p").select("span").size()>0){
                    paragraphText = e.select("p").text();
                }
                else if (e.select("p").select("a").size()>0){
                    String s1 = e.select("p").text();
                    String s = "<a> "+e.select("a").text()+" </a>";
                    paragraphText = s1.replace(e.select("a").text(),s);
                }else if(e.select("p").select("img").size()>0){
                    if (e.select("p").text().trim().length()>0){
                        paragraphText = e.select("p").text();
                    }else {
                        continue;
                    }
                }else if (e.select("p").select("strong").size()>0){
                    if (e.select("strong").size()>0){
                        e.select("strong").removeAttr("style");
                    }
                    // A space is put before each closing em and strong tag so the tag splits off
                    // as its own word: "<strong>Bold</strong> text" becomes "<strong>Bold
                    // </strong> text", which splits into "<strong>Bold", "</strong>" and "text".
                    paragraphText = e.select("p").html().replace("&nbsp;", " ")
                            .replace("</em>", " </em>")
                            .replace("</strong>", " </strong>")
                            .replace("&amp;", "&")
                            .replace("<br>","").replace("</br>","");
                }else{
                    if (e.select("strong").size()>0){
                        e.removeAttr("style");
                    }
                    paragraphText = e.select("p").html().replace("&nbsp;", " ")
                            .replace("</em>", " </em>")
                            .replace("</strong>", " </strong>")
                            .replace("&amp;", "&")
                            .replace("<br>","").replace("</br>","");
                }


                contentMap.put("paragraph_" + i, paragraphText);

            }
            else if (e.select("p").size()>0 && e.select("p").text().length()==0){
                continue;
            }
            else if (e.tagName().equalsIgnoreCase("a")) {
                continue;
            }
            else if (e.select("img").size() > 0) {

                ImageModel model = new ImageModel();
                model.setText(e.attr("alt"));
                try {
                    if (e.attr("owidth").equalsIgnoreCase("")){
                        model.setOwidth(0);
                    }else {
                        model.setOwidth(Float.parseFloat(stripTags(e.attr("owidth"))));
                    }

                }catch (Exception e1){
                    e1.printStackTrace();
                    model.setOwidth(0);
                }
                try {
                    if (e.attr("oheight").equalsIgnoreCase("")){
                        model.setOheight(0);
                    }else {
                        model.setOheight(Float.parseFloat(stripTags(e.attr("oheight"))));
                    }

                }catch (Exception e2){
                    e2.printStackTrace();
                    model.setOheight(0);
                }
                model.setSrc(e.attr("src"));
                // An image without src still gets a contentMap entry but no gallery entry, and
                // layoutPages adds no view for it.
                if (!model.getSrc().equals("")){
                    PhotoGalleryValues photoGalleryValues = new PhotoGalleryValues();
                    photoGalleryValues.setmUrl(model.getSrc());
                    photoGalleryValues.setmTitle("Blah Blah");
                    galleryValues.add(photoGalleryValues);
                }
                contentMap.put("image_" + ++i, model);

            }  else if (e.select("ol").size() > 0 && e.select("ol").text().length()>0) {

                String paragraphText = e.select("ol").text();
                contentMap.put("paragraph_" + ++i, paragraphText);

            }

        }


        // Keyed with the last counter value; the share and next-article entries are always last,
        // which layoutPages relies on when it looks at the final key.
        contentMap.put("share_article_" + i, "");

        if(!lastItem)
            contentMap.put("next_article_" + i, nextArticleData);
    }


    /**
     * "&amp;" becomes a space and "&quot;" is removed. The patterns contain no regex
     * metacharacters, so replaceAll matches them literally.
     */
    private String cleanEntities(String html) {

        html = html.replaceAll("&nbsp;", " ");
        html = html.replaceAll("&quot;", "");
        html = html.replaceAll("&amp;", " ");
        html = html.replaceAll("&rsquo;", "'");
        html = html.replaceAll("&#39;", "'");
        html = html.replaceAll("&#8203;", "");
        return html;
    }

    // Strips short tags, a leading tag fragment and some entities from an attribute value.
    private String stripTags(String html) {

        // Tags with at most one character inside, such as <p> or <b>, are replaced by a space. The
        // next pattern removes from a "<" up to a newline, and replaceFirst removes everything up
        // to and including the first ">". A plain value such as "640" passes through unchanged.
        html = html.replaceAll("<(.?)\\>", " ");
        html = html.replaceAll("<(.*?)\\\n", " ");
        html = html.replaceFirst("(.*?)\\>", " ");
        html = html.replaceAll("&nbsp;", " ");
        html = html.replaceAll("&amp;", " ");
        html = html.replaceAll("\"", "");
        html = html.replaceAll("&#8203;", "");

        return html;
    }


    /**
     * Both fields are set to the same list in layoutPages, so placeFloatingImage removing its head
     * also shrinks imageList.
     */
    List<ImageModel> floatingImages;
    List<ImageModel> imageList;

    /**
     * Builds the views and the page estimate in one pass. Each contentMap entry from startItem
     * onward is inflated into contentLayout, while a cursor (cursorX, cursorY) advances by
     * measured word widths and line heights. When the cursor passes the page bottom, a (entry,
     * word) page break and a page block are recorded. A break at the share marker leaves the
     * labelled block, and with it the share bar and next-article views.
     */
    private void layoutPages() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Text sizes are the dimension resource in pixels, truncated to int, plus the user's
        // textSize offset; 48.0 px with an offset of 4 gives 52.
        int textSize =  (int) getResources().getDimension(R.dimen.article_text_size) + UserPrefs.getInstance(getContext()).getInt("textSize",0);
        getResources().getDimension(R.dimen.article_text_size);

        int titleTS =  (int) getResources().getDimension(R.dimen.article_title_size) + UserPrefs.getInstance(getContext()).getInt("textSize",0);

        int descTS =  (int) getResources().getDimension(R.dimen.article_shortdesc_size) + UserPrefs.getInstance(getContext()).getInt("textSize",0);

        float leftMargin = getInnerPaddingLeft();
        float topMargin = getInnerPaddingTop();

        float cursorX = leftMargin;
        float cursorY = topMargin;

        // Collect the images from the start item onwards.
        floatingImages = imageList = new ArrayList<ImageModel>();
        for(int i=startItem; i<contentMap.size(); i++) {
            Object item = contentMap.keySet().toArray()[i];
            if (contentMap.get(item) instanceof ImageModel) {
                ImageModel imgModel = (ImageModel) contentMap.get(item);
                imageList.add(imgModel);
            }

        }

        shareTitle = articleInfo.getTitle().replace("&amp;","&").replace("'","'");


        // break layoutPage jumps past the end of this block, skipping the remaining entries, the
        // share bar and the next-article views.
        layoutPage:
        {
            int i=startItem;

            // Y position where the right column restarts in compact mode, so it begins below a
            // full-width headline; it is reset to 0 at each new page.
            float headLinePosition = 0f;

            // Counts image views that are actually added; each view id is that count, starting at
            // 0, and is used as the gallery position on tap.
            int imageNumber = 0;
            // Counts body entries only; the related-keywords block is added after the third one.
            int textNumber = 0;
            for(i=startItem; i<contentMap.size(); i++) {
                Object item = contentMap.keySet().toArray()[i];
                if (contentMap.get(item) instanceof ImageModel) {
                    ImageModel imgModel = (ImageModel) contentMap.get(item);

                    final View container = layoutInflater.inflate(R.layout.article_image, null, false);
                    final ImageView imageView = (ImageView) container.findViewById(R.id.articlemobile_image);

                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    imageView.setId(imageNumber);

                    // getContext() is cast to Activity, so this view must live in an Activity; no
                    // load starts while it is finishing.
                    if(!((Activity) getContext()).isFinishing()) {
                        imageLoader.loadImage(imgModel.getSrc(), imageView);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only articles with flag 1 open the photo gallery on tap, and a
                            // preference is set to record that the gallery was opened.
                            if (articleInfo.getFlag() == 1) {
                                int i = imageView.getId();
                                Intent galleryIntent = new Intent(context, PhotoGalleryActivity.class);
                                galleryIntent.putExtra("images", galleryValues);
                                galleryIntent.putExtra("tappedPosition", i);
                                UserPrefs.getInstance(context).putBoolean("photoGalleryActivity", true);
                                getContext().startActivity(galleryIntent);
                            }
                        }
                    });
                    contentLayout.setGravity(Gravity.CENTER);
                    if(!imgModel.getSrc().equals("")) {
                        contentLayout.addView(container);
                        imageNumber=imageNumber+1;
                    }

                } else if (item.toString().contains("share_article")){

                    currentPaint.measureText("Share Article ");
                    float tempHeight = cursorY + (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                    // The page bottom used throughout is screen height minus inner top padding,
                    // outer bottom padding, status and tool bar height and two line spacings; for
                    // example 1920 - 20 - 10 - 200 - 16 = 1674.
                    if (tempHeight >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2 && allowsColumn(columnMode)) {
                        startNewPage();
                        pageBreaks.add(new Point(i, 0));
                        break layoutPage;
                    }
                    tempHeight = tempHeight + getInnerPaddingTop();
                    if (tempHeight >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2 && allowsColumn(columnMode)) {
                        startNewPage();
                        pageBreaks.add(new Point(i, 0));
                        break layoutPage;
                    }

                    float tempHeight1 = tempHeight + AppUtils.scaleToDensity(40, context) + (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                    if (tempHeight1 >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2 && allowsColumn(columnMode)) {
                        startNewPage();
                        pageBreaks.add(new Point(i, 0));
                        break layoutPage;
                    }
                    cursorY = tempHeight1 + getInnerPaddingTop();
                    if (cursorY >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2 && allowsColumn(columnMode)) {
                        startNewPage();
                        pageBreaks.add(new Point(i, 0));
                        break layoutPage;
                    }

                    } else if (item.toString().contains("next_article")) {
                    // the next-article link is added after the loop

                    } else {
                    // "sub_title" must be tested before "title" because the key "sub_title_0" also
                    // contains "title".
                    if (item.toString().contains("sub_title")){
                        currentPaint = shortDescPaint;

                        final View containerTitle = layoutInflater.inflate(R.layout.mobile_article_layout, null, false);
                        final TextView titleText = (TextView) containerTitle.findViewById(R.id.mobilearticle_text);
                        titleText.setTypeface(FontLoader.getTypeface(getContext()));
                        titleText.setTextColor(Color.GRAY);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTS);
                        titleText.setLineSpacing(3, 1);
                        titleText.setText(Html.fromHtml(contentMap.get(item).toString()));

                        contentLayout.addView(containerTitle);
                    }else if (item.toString().contains("title")){
                        currentPaint = headlinePaint;

                        final View containerTitle = layoutInflater.inflate(R.layout.mobile_article_layout, null, false);
                        final TextView titleText = (TextView) containerTitle.findViewById(R.id.mobilearticle_text);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTS);
                        titleText.setTypeface(HeadingFont.getTypeface(getContext()));
                        titleText.setTextColor(Color.parseColor("#101010"));
                        titleText.setText(Html.fromHtml(contentMap.get(item).toString()));
                        contentLayout.addView(containerTitle);
                        // After the headline, one short-description line height is added to the
                        // cursor.
                        cursorY += -shortDescPaint.getFontMetrics().ascent + shortDescPaint.descent();
                    }else if (item.toString().contains("author")){
                        currentPaint = authorPaint;
                        final View containerTitle = layoutInflater.inflate(R.layout.mobile_article_layout, null, false);
                        final TextView titleText = (TextView) containerTitle.findViewById(R.id.mobilearticle_text);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTS);
                        titleText.setTypeface(FontLoader.getTypeface(getContext()));
                        titleText.setTextColor(getContext().getResources().getColor(R.color.articleColor));
                        // An author text of one character or less adds no view, but its words are
                        // still measured below.
                        if (contentMap.get(item).toString().length() > 1){
                            titleText.setText(Html.fromHtml(contentMap.get(item).toString()));
                            contentLayout.addView(containerTitle);
                        }
                    } else {
                        currentPaint = bodyPaint;
                        final View containerText = layoutInflater.inflate(R.layout.mobile_article_layout,null,false);
                        final TextView bodyText = (TextView) containerText.findViewById(R.id.mobilearticle_text);
                        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                        bodyText.setTypeface(FontLoader.getTypeface(getContext()));
                        bodyText.setTextColor(Color.BLACK);
                        bodyText.setText(Html.fromHtml(contentMap.get(item).toString()));
                        contentLayout.addView(containerText);
                        // After the third body entry, a related-topics block with up to four
                        // keyword rows is inserted.
                        if (textNumber == 2){
                            final View containerRelatedText = layoutInflater.inflate(R.layout.related_topics,null,false);
                            final TextView relatedText1 = (TextView) containerRelatedText.findViewById(R.id.related_textone);
                            final TextView relatedText2 = (TextView) containerRelatedText.findViewById(R.id.related_texttwo);
                            final TextView relatedText3 = (TextView) containerRelatedText.findViewById(R.id.related_textthree);
                            final TextView relatedText4 = (TextView) containerRelatedText.findViewById(R.id.related_textfour);

                            final Button relatedButton1 = (Button) containerRelatedText.findViewById(R.id.topicsone_button);
                            final Button relatedButton2 = (Button) containerRelatedText.findViewById(R.id.topicstwo_button);
                            final Button relatedButton3 = (Button) containerRelatedText.findViewById(R.id.topicsthree_button);
                            final Button relatedButton4 = (Button) containerRelatedText.findViewById(R.id.topicsfour_button);

                            final LinearLayout firstLinearLayout = (LinearLayout) containerRelatedText.findViewById(R.id.first_linear_topics);
                            final LinearLayout secondLinearLayout = (LinearLayout) containerRelatedText.findViewById(R.id.second_linear_topics);
                            final LinearLayout thirdLinearLayout = (LinearLayout) containerRelatedText.findViewById(R.id.thirdlinear_topics);
                            final LinearLayout fourthLinearLayout = (LinearLayout) containerRelatedText.findViewById(R.id.fourthlinear_topics);

                            // Keywords fill rows one to four and any beyond four are ignored.
                            // Words longer than 22 characters are cut to 20 plus "...", so a
                            // 25-character keyword shows 23 characters. A row stays visible only
                            // when its word is longer than one character, and the first keyword
                            // hides rows two to four until later keywords show them.
                            for (int k=0;k<keywords.size();k++){
                                String word;
                                if (keywords.get(k).getKeyWord().length()>22){
                                    word = keywords.get(k).getKeyWord().substring(0, 20) + "...";
                                }else {
                                    word = keywords.get(k).getKeyWord();
                                }
                                if (k==0){
                                    relatedText1.setText(word);
                                    if (keywords.get(k).isFollowed()) {
                                        relatedButton1.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        relatedButton1.setTextColor(Color.parseColor("#FFFFFF"));
                                        relatedButton1.setText(getResources().getString(R.string.unfollow));
                                    } else {
                                        relatedButton1.setBackgroundResource(R.drawable.rounded_button);
                                        relatedButton1.setTextColor(Color.parseColor("#CE4234"));
                                        relatedButton1.setText(getResources().getString(R.string.follow));
                                    }
                                    if (word.length()>1){
                                        firstLinearLayout.setVisibility(VISIBLE);
                                    }else {
                                        firstLinearLayout.setVisibility(GONE);
                                    }
                                    secondLinearLayout.setVisibility(GONE);
                                    thirdLinearLayout.setVisibility(GONE);
                                    fourthLinearLayout.setVisibility(GONE);

                                }else if (k==1){
                                    relatedText2.setText(word);
                                    secondLinearLayout.setVisibility(VISIBLE);
                                    thirdLinearLayout.setVisibility(GONE);
                                    fourthLinearLayout.setVisibility(GONE);
                                    if (keywords.get(k).isFollowed()) {
                                        relatedButton2.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        relatedButton2.setTextColor(Color.parseColor("#FFFFFF"));
                                        relatedButton2.setText(getResources().getString(R.string.unfollow));
                                    } else {
                                        relatedButton2.setBackgroundResource(R.drawable.rounded_button);
                                        relatedButton2.setTextColor(Color.parseColor("#CE4234"));
                                        relatedButton2.setText(getResources().getString(R.string.follow));
                                    }
                                    if (word.length()>1){
                                        secondLinearLayout.setVisibility(VISIBLE);
                                    }else {
                                        secondLinearLayout.setVisibility(GONE);
                                    }
                                }else if (k==2){
                                    relatedText3.setText(word);
                                    fourthLinearLayout.setVisibility(GONE);
                                    if (keywords.get(k).isFollowed()) {
                                        relatedButton3.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        relatedButton3.setTextColor(Color.parseColor("#FFFFFF"));
                                        relatedButton3.setText(getResources().getString(R.string.unfollow));
                                    } else {
                                        relatedButton3.setBackgroundResource(R.drawable.rounded_button);
                                        relatedButton3.setTextColor(Color.parseColor("#CE4234"));
                                        relatedButton3.setText(getResources().getString(R.string.follow));
                                    }
                                    if (word.length()>1){
                                        thirdLinearLayout.setVisibility(VISIBLE);
                                    }else {
                                        thirdLinearLayout.setVisibility(GONE);
                                    }
                                }else if(k==3){
                                    relatedText4.setText(word);
                                    if (keywords.get(k).isFollowed()) {
                                        relatedButton4.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        relatedButton4.setTextColor(Color.parseColor("#FFFFFF"));
                                        relatedButton4.setText(getResources().getString(R.string.unfollow));
                                    } else {
                                        relatedButton4.setBackgroundResource(R.drawable.rounded_button);
                                        relatedButton4.setTextColor(Color.parseColor("#CE4234"));
                                        relatedButton4.setText(getResources().getString(R.string.follow));
                                    }
                                    if (word.length()>1){
                                        fourthLinearLayout.setVisibility(VISIBLE);
                                    }else {
                                        fourthLinearLayout.setVisibility(GONE);
                                    }
                                }
                            }

                            // Works only online. It flips the first keyword's followed flag and
                            // the button style, puts the same object back at index 0, then lets
                            // followKeyword update the database and server and shows a message.
                            // Its row is hidden when the keyword list is empty.
                            relatedButton1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isNetworkAvailable(getContext())){
                                        ArticleKeyword keywordTemp = keywords.get(0);
                                        if (keywordTemp.isFollowed()){
                                            keywordTemp.setFollowed(false);
                                            relatedButton1.setBackgroundResource(R.drawable.rounded_button);
                                            relatedButton1.setTextColor(Color.parseColor("#CE4234"));
                                            relatedButton1.setText(getResources().getString(R.string.follow));
                                        }
                                        else {
                                            keywordTemp.setFollowed(true);
                                            relatedButton1.setBackgroundResource(R.drawable.orange_rounded_corner);
                                            relatedButton1.setTextColor(Color.parseColor("#FFFFFF"));
                                            relatedButton1.setText(getResources().getString(R.string.unfollow));
                                        }
                                        keywords.remove(0);
                                        keywords.add(0,keywordTemp);

                                        ArticleKeyword finalKeyword = keywordTemp;
                                        if (finalKeyword != null) {
                                            followKeyword(finalKeyword);
                                            showFollowMessage(finalKeyword.isFollowed(),finalKeyword.getKeyWord());
                                            invalidate();
                                        }
                                    }else {
                                        showSnackbar(getResources().getString(R.string.please_check_your_internet));
                                    }


                                }
                            });
                            // Same toggle as the first button, for the keyword at index 1.
                            relatedButton2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isNetworkAvailable(getContext())) {
                                        ArticleKeyword keywordTemp = keywords.get(1);
                                        if (keywordTemp.isFollowed()){
                                            keywordTemp.setFollowed(false);
                                            relatedButton2.setBackgroundResource(R.drawable.rounded_button);
                                            relatedButton2.setTextColor(Color.parseColor("#CE4234"));
                                            relatedButton2.setText(getResources().getString(R.string.follow));
                                        }
                                        else {
                                            keywordTemp.setFollowed(true);
                                            relatedButton2.setTextColor(Color.parseColor("#ffffff"));
                                            relatedButton2.setBackgroundResource(R.drawable.orange_rounded_corner);
                                            relatedButton2.setText(getResources().getString(R.string.unfollow));
                                        }
                                        keywords.remove(1);
                                        keywords.add(1,keywordTemp);

                                        ArticleKeyword finalKeyword = keywordTemp;
                                        if (finalKeyword != null) {
                                            followKeyword(finalKeyword);
                                            showFollowMessage(finalKeyword.isFollowed(),finalKeyword.getKeyWord());
                                            invalidate();
                                        }
                                    }else {
                                        showSnackbar(getResources().getString(R.string.please_check_your_internet));
                                    }

                                }
                            });
                            // Same toggle as the first button, for the keyword at index 2.
                            relatedButton3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isNetworkAvailable(getContext())) {
                                        ArticleKeyword keywordTemp = keywords.get(2);
                                        if (keywordTemp.isFollowed()){
                                            keywordTemp.setFollowed(false);
                                            relatedButton3.setBackgroundResource(R.drawable.rounded_button);
                                            relatedButton3.setTextColor(Color.parseColor("#CE4234"));
                                            relatedButton3.setText(getResources().getString(R.string.follow));
                                        }
                                        else {
                                            keywordTemp.setFollowed(true);
                                            relatedButton3.setBackgroundResource(R.drawable.orange_rounded_corner);
                                            relatedButton3.setTextColor(Color.parseColor("#FFFFFF"));
                                            relatedButton3.setText(getResources().getString(R.string.unfollow));
                                        }
                                        keywords.remove(2);
                                        keywords.add(2,keywordTemp);

                                        ArticleKeyword finalKeyword = keywordTemp;
                                        if (finalKeyword != null) {
                                            followKeyword(finalKeyword);
                                            showFollowMessage(finalKeyword.isFollowed(),finalKeyword.getKeyWord());
                                            invalidate();
                                        }
                                    }else {
                                        showSnackbar(getResources().getString(R.string.please_check_your_internet));
                                    }


                                }
                            });
                            // Same toggle as the first button, for the keyword at index 3.
                            relatedButton4.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isNetworkAvailable(getContext())) {
                                        ArticleKeyword keywordTemp = keywords.get(3);
                                        if (keywordTemp.isFollowed()){
                                            keywordTemp.setFollowed(false);
                                            relatedButton4.setBackgroundResource(R.drawable.rounded_button);
                                            relatedButton4.setTextColor(Color.parseColor("#CE4234"));
                                            relatedButton4.setText(getResources().getString(R.string.follow));
                                        }
                                        else {
                                            keywordTemp.setFollowed(true);
                                            relatedButton4.setBackgroundResource(R.drawable.orange_rounded_corner);
                                            relatedButton4.setTextColor(Color.parseColor("#FFFFFF"));
                                            relatedButton4.setText(getResources().getString(R.string.unfollow));
                                        }
                                        keywords.remove(3);
                                        keywords.add(3,keywordTemp);
                                        ArticleKeyword finalKeyword = keywordTemp;
                                        if (finalKeyword != null) {
                                            followKeyword(finalKeyword);
                                            showFollowMessage(finalKeyword.isFollowed(),finalKeyword.getKeyWord());
                                            invalidate();
                                        }
                                    }else {
                                        showSnackbar(getResources().getString(R.string.please_check_your_internet));
                                    }

                                }
                            });
                            // With a single keyword the block is added only if its display word is
                            // longer than one character; an empty keyword string splits into one
                            // "" entry and adds no block. With several keywords it is always
                            // added.
                            if (keywords.size()==1) {
                                String word = keywords.get(0).getKeyWord().length() > 22
                                        ? keywords.get(0).getKeyWord().substring(0, 20) + "..."
                                        : keywords.get(0).getKeyWord();
                                if (word.length()>1)
                                    contentLayout.addView(containerRelatedText);
                            }else {
                                contentLayout.addView(containerRelatedText);
                            }

                        }
                        textNumber = textNumber + 1;
                    }

                    // Words are split on single spaces; startWordIndex lets the first entry resume
                    // at the word where a previous page break was recorded.
                    String[] words = contentMap.get(item).toString().split(" ");
                    for (int j = startWordIndex; j < words.length; j++) {
                        // The width is measured without the style tags. applyStyleTags may also
                        // switch currentPaint to bold or italic, so the width follows the word's
                        // style.
                        float wordWidth = currentPaint.measureText(applyStyleTags(words[j]) + " ");
                        // Compact mode lays out body text in two half-width columns, while
                        // headline, author and short description always span the full width.
                        if (compactLayout) {
                            if (currentPaint != headlinePaint && currentPaint != authorPaint && currentPaint != shortDescPaint) {
                                switch(columnMode) {
                                    case LAYOUT_COLUMN_LEFT:
                                        // The left column wraps at half the screen width minus the
                                        // gutter; for a 1080 px screen and a 20 px gutter it wraps
                                        // at 520.
                                        if (cursorX + wordWidth > getScreenWidth() / 2 - gutter) {
                                            cursorX = getInnerPaddingLeft();
                                            if (currentPaint != shortDescPaint) {
                                                cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing;
                                            } else {
                                                cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                            }
                                        }
                                        // When the left column is full, text moves to the right
                                        // column at half the screen width, starting below
                                        // headLinePosition.
                                        if (cursorY >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2) {
                                            columnMode = LAYOUT_COLUMN_RIGHT;
                                            cursorX = getScreenWidth() / 2;
                                            cursorY = getInnerPaddingTop() + headLinePosition;
                                        }
                                        break;

                                    case LAYOUT_COLUMN_RIGHT:
                                        if (cursorX + wordWidth > getScreenWidth() - gutter) {
                                            cursorX = getScreenWidth() / 2;
                                            if (currentPaint != shortDescPaint) {
                                                cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing;
                                            } else {
                                                cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                            }
                                        }
                                        // When the right column is full, a new page starts in the
                                        // left column. If floating images remain, the first one is
                                        // placed at the top of the page and text continues below
                                        // it and its caption. A result of -1 means the image fills
                                        // its own page, so another page is started after it.
                                        if (cursorY >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2) {
                                            columnMode = LAYOUT_COLUMN_LEFT;
                                            cursorX = getInnerPaddingLeft();
                                            cursorY = getInnerPaddingTop();
                                            if (floatingImages.size()>0) {
                                                Point floatLoc = placeFloatingImage((int) cursorX, (int) cursorY);
                                                cursorX = floatLoc.x;
                                                cursorY = floatLoc.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getInnerPaddingTop());
                                                if (cursorX == -1) {
                                                    cursorX = getInnerPaddingLeft();
                                                    cursorY = getInnerPaddingTop();
                                                    pageBreaks.add(new Point(i, j));
                                                    startNewPage();
                                                    headLinePosition = 0;
                                                } else {
                                                    pageBreaks.add(new Point(i, j));
                                                    headLinePosition = floatLoc.y;
                                                }
                                            }else {
                                                startNewPage();
                                                pageBreaks.add(new Point(i, j));
                                                // On the third or fourth page start, height is
                                                // reserved once for the keyword block. The height is
                                                // the number of non-blank keywords among the first
                                                // four (3 is raised to 3.3), times a footer line
                                                // height plus 50 dp, or 37 dp for layout style "1".
                                                // For 2 keywords, a 30 px line and 50 dp equal to
                                                // 100 px, this gives 260.
                                                if((pageBreaks.size()==3 && !keywordsPlaced) ||
                                                        (pageBreaks.size()==4 && !keywordsPlaced)){

                                                    String[] keywordArray = article.getKeywords().split(",");
                                                    float height = 0;
                                                    if (keywordArray.length>4){
                                                        for (int i1 = 0; i1 < 4; i1++) {
                                                            if (!keywordArray[i1].trim().equalsIgnoreCase(""))
                                                                height += 1;
                                                        }
                                                    }else {
                                                        for (int i1 = 0; i1 < keywordArray.length; i1++) {
                                                            if (!keywordArray[i1].trim().equalsIgnoreCase(""))
                                                                height += 1;
                                                        }
                                                    }
                                                    if (height==3)
                                                        height=3.3f;

                                                    float absHeight = (-footerPaint.getFontMetrics().ascent + footerPaint.descent() + AppUtils.scaleToDensity(50, getContext())) * height;

                                                    // The rect is used only to measure the reserved
                                                    // height; style "2" adds absHeight twice plus three
                                                    // inner top paddings, and a style other than "1",
                                                    // "2" or "3" reserves nothing.
                                                    RectF rect = new RectF();
                                                    if (layoutStyle.equalsIgnoreCase("1")) {
                                                        absHeight = (-footerPaint.getFontMetrics().ascent + footerPaint.descent() + AppUtils.scaleToDensity(37, getContext())) * height;
                                                    }
                                                    float keywordHeight = 0f;
                                                    if (layoutStyle.equalsIgnoreCase("1")) {
                                                        rect.set(getPaddingLeft(), cursorY, getPaddingLeft() + getWidth() - getPaddingLeft() * 2
                                                                , absHeight + cursorY);
                                                        keywordHeight = (rect.height() + getInnerPaddingTop() * 2);
                                                    } else if(layoutStyle.equalsIgnoreCase("2")){
                                                        rect.set(getInnerPaddingLeft(), cursorY, getInnerPaddingLeft() + getWidth() - getInnerPaddingLeft() * 2
                                                                , cursorY + absHeight + getInnerPaddingTop());
                                                        keywordHeight = (rect.height() + absHeight + getInnerPaddingTop() * 2);
                                                    }else if(layoutStyle.equalsIgnoreCase("3")){
                                                        rect.set(getPaddingLeft(), cursorY, getWidth() / 2 - gutter
                                                                , absHeight + cursorY + getPaddingTop());
                                                        keywordHeight = (rect.height() + getInnerPaddingTop() * 2);
                                                        // In style "3", while the cursor is in the right
                                                        // column, only one inner top padding is reserved.
                                                        if (columnMode==LAYOUT_COLUMN_RIGHT){
                                                            keywordHeight = getInnerPaddingTop();
                                                        }

                                                    }

                                                    cursorY = cursorY + keywordHeight;
                                                    keywordsPlaced = true;
                                                    // The block's page is the index of the last recorded
                                                    // break, which setTextList passes to the renderer.
                                                    keywordIndex = pageBreaks.size() - 1;
                                                }
                                                headLinePosition = 0;
                                            }
                                        }
                                        break;
                                }
                            } else {
                                // Full-width header text wraps at the screen width minus the inner
                                // left padding.
                                if (cursorX + wordWidth > getScreenWidth() - getInnerPaddingLeft()) {
                                    cursorX = getInnerPaddingLeft();
                                    if (currentPaint != shortDescPaint) {
                                        cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing;
                                    } else {
                                        cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                    }
                                }
                                // Tracks the position just below the current header line: the
                                // ascent plus only half the descent, since the division applies to
                                // descent alone.
                                headLinePosition = cursorY + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() / 2);
                                if (cursorY >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2) {
                                    cursorX = getInnerPaddingLeft();
                                    cursorY = getInnerPaddingTop();

                                    if (floatingImages.size()>0) {
                                        Point floatLoc = placeFloatingImage((int) cursorX, (int) cursorY);
                                        cursorX = floatLoc.x;
                                        cursorY = floatLoc.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getInnerPaddingTop());
                                        if (cursorX == -1) {
                                            cursorX = getInnerPaddingLeft();
                                            cursorY = getInnerPaddingTop();
                                            pageBreaks.add(new Point(i, j));
                                            startNewPage();
                                        } else {
                                            pageBreaks.add(new Point(i, j));
                                        }
                                        // Setting wordWidth to 0 keeps the cursor at the page
                                        // start, so the word that overflowed begins the new page.
                                        wordWidth = 0;
                                        headLinePosition = 0;
                                    }else {
                                        startNewPage();
                                        pageBreaks.add(new Point(i, j));
                                        wordWidth = 0;
                                        headLinePosition = 0;
                                    }
                                }
                            }
                        } else {
                            // In single-column mode the keyword reservation is checked before
                            // every word, so it happens at the first word measured after the third
                            // page break has been recorded. The height rules match the compact
                            // branch above.
                            if((pageBreaks.size()==3 && !keywordsPlaced) ||
                                    (pageBreaks.size()==4 && !keywordsPlaced)){

                                String[] keywordArray = article.getKeywords().trim().split(",");
                                float height = 0;
                                if (keywordArray.length>4){
                                    for (int i1 = 0; i1 < 4; i1++) {
                                        if (!keywordArray[i1].trim().equalsIgnoreCase(""))
                                            height += 1;
                                    }
                                }else {
                                    for (int i1 = 0; i1 < keywordArray.length; i1++) {
                                        if (!keywordArray[i1].trim().equalsIgnoreCase(""))
                                            height += 1;
                                    }
                                }
                                if (height==3)
                                    height=3.3f;


                                float absHeight = (-footerPaint.getFontMetrics().ascent + footerPaint.descent() + AppUtils.scaleToDensity(50, getContext())) * height;

                                RectF rect = new RectF();
                                if (layoutStyle.equalsIgnoreCase("1")) {
                                    absHeight = (-footerPaint.getFontMetrics().ascent + footerPaint.descent() + AppUtils.scaleToDensity(37, getContext())) * height;
                                }
                                float keywordHeight = 0f;
                                if (layoutStyle.equalsIgnoreCase("1")) {
                                    rect.set(getPaddingLeft(), cursorY, getPaddingLeft() + getWidth() - getPaddingLeft() * 2
                                            , absHeight + cursorY);
                                    keywordHeight = (rect.height() + getInnerPaddingTop() * 2);
                                } else if(layoutStyle.equalsIgnoreCase("2")){
                                    rect.set(getInnerPaddingLeft(), cursorY, getInnerPaddingLeft() + getWidth() - getInnerPaddingLeft() * 2
                                            , cursorY + absHeight + getInnerPaddingTop());
                                    keywordHeight = (rect.height() + absHeight + getInnerPaddingTop() * 2);
                                }else if(layoutStyle.equalsIgnoreCase("3")){
                                    rect.set(getPaddingLeft(), cursorY, getWidth() / 2 - gutter
                                            , absHeight + cursorY + getPaddingTop());
                                    keywordHeight = (rect.height() + getInnerPaddingTop() * 2);
                                    if (columnMode==LAYOUT_COLUMN_RIGHT){
                                        keywordHeight = getInnerPaddingTop();
                                    }

                                }

                                cursorY = cursorY + keywordHeight;
                                keywordsPlaced = true;
                                keywordIndex = pageBreaks.size() - 1;
                            }
                            if (cursorX + wordWidth > getScreenWidth() - getInnerPaddingLeft()) {
                                cursorX = getInnerPaddingLeft();
                                if (currentPaint != shortDescPaint) {
                                    cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing;
                                } else {
                                    cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                }
                            }
                            // In single-column mode text after a floating image resumes at the
                            // image bottom plus the inner top padding, with no extra line height.
                            if (cursorY >= getScreenHeight() - getInnerPaddingTop() - getOuterPaddingBottom() - getHeightOffset() - lineSpacing * 2) {
                                cursorX = getInnerPaddingLeft();
                                cursorY = getInnerPaddingTop();
                                if (floatingImages.size() > 0) {
                                    Point floatLoc = placeFloatingImage((int) cursorX, (int) cursorY);
                                    cursorX = floatLoc.x;
                                    cursorY = floatLoc.y + getInnerPaddingTop();
                                    if (cursorX == -1) {
                                        cursorX = getInnerPaddingLeft();
                                        cursorY = getInnerPaddingTop();
                                        pageBreaks.add(new Point(i, j));
                                        startNewPage();
                                    } else {
                                        pageBreaks.add(new Point(i, j));
                                    }
                                } else {
                                    startNewPage();
                                    pageBreaks.add(new Point(i, j));
                                }
                                headLinePosition = 0;

                            }
                        }

                        cursorX += wordWidth;
                    }
                    // After each entry, a headline adds one line height minus lineSpacing, a short
                    // description adds one line height plus lineSpacing plus 2, and any other
                    // entry adds two line heights, closing the last line and leaving a blank line.
                    if (currentPaint == headlinePaint) {
                        cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent() - lineSpacing;
                    } else if (currentPaint == shortDescPaint) {
                        cursorY += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing + 2;
                    }else{
                        cursorY = cursorY + (-currentPaint.getFontMetrics().ascent + currentPaint.descent()) + (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                    }

                }

                // The next entry starts at the beginning of whichever column the cursor ended in.
                if (columnMode == LAYOUT_COLUMN_LEFT) {
                    cursorX = getInnerPaddingLeft();
                } else {
                    cursorX = getScreenWidth() / 2;
                }

                startWordIndex = 0;
            }
            // The share bar is added after all entries; each of its buttons routes through onClick
            // to shareArticle with its own id.
            final View containerShare = layoutInflater.inflate(R.layout.articleshare_layout,null,false);
            shareBar = (LinearLayout) containerShare.findViewById(R.id.sharelinear);
            facebookButton = (ImageView) containerShare.findViewById(R.id.article_facebook);
            twitterButton = (ImageView) containerShare.findViewById(R.id.article_twitter);
            mailButton = (ImageView) containerShare.findViewById(R.id.article_mail);
            whatsappButton = (ImageView) containerShare.findViewById(R.id.article_watsapp);
            moreButton = (ImageView) containerShare.findViewById(R.id.article_more);

            facebookButton.setOnClickListener(this);
            twitterButton.setOnClickListener(this);
            mailButton.setOnClickListener(this);
            whatsappButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            facebookButton.setBackgroundColor(Color.parseColor("#3a5795"));
            twitterButton.setBackgroundColor(Color.parseColor("#26a9e1"));
            mailButton.setBackgroundColor(Color.parseColor("#e56948"));
            whatsappButton.setBackgroundColor(Color.parseColor("#3eae31"));
            moreButton.setBackgroundColor(Color.parseColor("#bdbdbd"));
            contentLayout.addView(containerShare);

            // contentMap always holds the header entries, so s is at least 1. The next-article
            // views are added only when the final key is the next_article entry.
            int s = contentMap.size();

            if(contentMap.keySet().toArray()[s-1].toString().contains("next_article")) {
                final View nextArticle1 = layoutInflater.inflate(R.layout.mobile_article_layout,null,false);
                final TextView nextArticle1Text = (TextView) nextArticle1.findViewById(R.id.mobilearticle_text);
                nextArticle1Text.setTypeface(FontLoader.getTypeface(getContext()));
                nextArticle1Text.setTextColor(getResources().getColor(R.color.articleColor));
                nextArticle1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTS);
                nextArticle1Text.setText(getResources().getString(R.string.next_article));
                contentLayout.addView(nextArticle1);

                final View nextArticle = layoutInflater.inflate(R.layout.next_article,null,false);
                final TextView nextArticleText = (TextView) nextArticle.findViewById(R.id.nextarticle_title);
                nextArticleText.setTypeface(FontLoader.getTypeface(getContext()));
                nextArticleText.setTextColor(Color.WHITE);
                nextArticleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTS);
                // Only the text before the first "!@#" separator is shown, rendered as HTML and
                // followed by a space.
                nextArticleText.setText(Html.fromHtml(nextArticleData.toString().split("!@#")[0]+" "));
                nextArticleText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.openNextArticle();

                    }
                });
                contentLayout.addView(nextArticle);

            }
        }
    }

    /**
     * In compact mode a page may end early only while the cursor is in the right column; in
     * single-column mode it always may.
     */
    private boolean allowsColumn(int columnMode) {
        if (compactLayout) {
            return columnMode == 2;
        }
        return true;
    }

    /**
     * Places the first pending floating image at the top of a page and removes it from the list.
     * For a landscape image, or one no taller than the screen, it records the image block and
     * returns the inner left padding with the y below the image and its caption. A portrait image
     * taller than the screen is also recorded, but (-1,-1) is returned so the caller gives it a
     * page of its own.
     */
    private Point placeFloatingImage(int x, int y) {
        int x0d = getInnerPaddingLeft();
        Rect box = computeImageRect(floatingImages.get(0));
        int cursorY = box.bottom;
        addImageBlock(floatingImages.get(0).getSrc(), floatingImages.get(0).getText(), box);



        if (floatingImages.get(0).getOwidth() > floatingImages.get(0).getOheight() || !(floatingImages.get(0).getOheight()>screenHeight)) {

            if (!floatingImages.get(0).getText().equals("")) {
                TextPaint capPaint = new TextPaint(captionPaint);
                // The caption is wrapped at the screen width minus twice the inner padding, and
                // each wrapped line adds one caption line height; three lines of 30 px move the
                // cursor down by 90.
                StaticLayout capText = new StaticLayout(floatingImages.get(0).getText(), capPaint, getScreenWidth() - getInnerPaddingLeft() * 2, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
                int numLines = capText.getLineCount();
                for (int l = 0; l < numLines; l++) {
                    cursorY = (int) (cursorY + (-capPaint.getFontMetrics().ascent + capPaint.descent()));
                    int sidx = capText.getLineStart(l);
                    int eidx = capText.getLineEnd(l);
                }
            }


            floatingImages.remove(0);

            return new Point(x0d, cursorY);
        }
        floatingImages.remove(0);
        return new Point(-1, -1);
    }

    /**
     * Records one image and its rectangle as a page block, numbered by imageCounter, which
     * increases after each use.
     */
    private void addImageBlock(String src, String text, Rect r) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(src);
        ArrayList<Rect> rectList = new ArrayList<Rect>();
        rectList.add(r);
        Images tempImages = new Images(imageUrls, rectList, imageCounter++, text);
        pageBlocks.add(tempImages);
    }

    /**
     * An empty block with index -1 marks the start of a page without an image, keeping pageBlocks
     * in step with the page starts.
     */
    private void startNewPage(){
        ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<Rect> rectList = new ArrayList<Rect>();
        Images tempImages = new Images(imageUrls,rectList,-1,"");
        pageBlocks.add(tempImages);
    }

    /**
     * Removes inline style markers from one word and updates the style flags, which persist into
     * later words. Combined tags are tested before single ones, and only one branch runs per word.
     * Finally italic wins over bold and bold over highlight; when no flag is set the paint stays
     * as it was, which the closing branches reset to bodyPaint. "<strong>Bold" returns "Bold" with
     * boldPaint, and a following "</strong>" returns "" with bodyPaint.
     */
    private String applyStyleTags(String words){
        if (words.contains("<strong><em>")){

            boldOn = true; words = words.replace("<strong><em>","");
            if (words.contains("</em>")){
                italicOn = false; words = words.replace("</em>","");
            }
            if (words.contains("<em>")){
                boldOn = true; words = words.replace("<em>","");
            }
            if (words.contains("</strong>")){
                boldOn = false; words = words.replace("</strong>","");
            }
        }

        //Check for </em></strong> combination
        else if (words.contains("</em></strong>")){
            boldOn = false; words = words.replace("</em></strong>","");
            currentPaint = bodyPaint;
        }

        //Check for <em><strong> combination
        else if (words.contains("<em><strong>")){
            italicOn = true; words = words.replace("<em><strong>","");
            if (words.contains("<strong>")){
                boldOn = true; words = words.replace("<strong>","");
            }
            else if (words.contains("<em>")){
                italicOn = true; words = words.replace("<em>","");
            }
        }


        //Check for <a>
        else if (words.contains("<a>")){
            linkOn = true; words = words.replace("<a>","");
        }

        //Check for </a>
        else if (words.contains("</a>")){
            linkOn = false; words = words.replace("</a>","");
            currentPaint = bodyPaint;
        }

        //Check for ending italics
        else if (words.contains("</em>")){
            italicOn = false; words = words.replace("</em>","").replace("<em>","");
            currentPaint = bodyPaint;
            if (words.contains("</strong>")){
                boldOn = false; words = words.replace("</strong>","");
            }
            if (words.contains("<strong>")){
                boldOn = true; words = words.replace("<strong>","");
            }
        }

        //Check for ending bold
        else if (words.contains("</strong>")){
            boldOn = false; words = words.replace("</strong>","").replace("<em>","");
            currentPaint = bodyPaint;
            if (words.contains("</em>")){
                italicOn = false; words = words.replace("</em>","");
            }
            if (words.contains("<strong>")){
                boldOn = true; words = words.replace("<strong>","");
            }
        }
// else they are starting a tag
        //Check for opening bold
        else if (words.contains("<strong>")){
            boldOn = true; words = words.replace("<strong>","");
            if (words.contains("<em>")){
                boldOn = true; words = words.replace("<em>","");
            }
        }
        //Check for opening italics tag
        else if (words.contains("<em>")){
            italicOn = true; words = words.replace("<em>","");
            if (words.contains("<strong>")){
                italicOn = true; words = words.replace("<strong>","");
            }
        }
        //Check for </strong></em> combination
        else if (words.contains("</strong></em>")){
            italicOn = false; words = words.replace("</strong></em>","");
            currentPaint = bodyPaint;
        }


        if (italicOn)
            currentPaint = italicPaint;
        else if (boldOn)
            currentPaint = boldPaint;
        else if (highlightOn)
            currentPaint = boldPaint;

        return words;
    }

    /**
     * Scales an image to the content width or screen height and returns its rectangle as (left,
     * top, right, bottom). Landscape images wider than the content are shown at full width from
     * (0,0): 2000 by 1000 in a 1000 px column gives (0,0,1000,500). Landscape images between half
     * and full width use the width minus two inner paddings, and smaller ones use two thirds of
     * the width, centred with the outer padding on top.
     */
    private Rect computeImageRect(Object tempImage) {

        int x;
        int y;
        ImageModel imgTemp = ((ImageModel) tempImage);
        getInnerPaddingLeft();
        getInnerPaddingTop();
        float imgWidth = imgTemp.getOwidth();
        float imgHeight = imgTemp.getOheight();
        int x0pi;
        int y0pi;
        if (imgWidth > imgHeight){
            if (imgWidth > contentWidth){
                float newImgWidth = contentWidth;
                x = (int) newImgWidth;
                y = (int) (imgHeight * newImgWidth / imgWidth);
                x0pi = 0;
                y0pi = 0;
            }
            else if (imgWidth < contentWidth && imgWidth > contentWidth / 2){
                float newImgWidth = contentWidth - getInnerPaddingLeft() * 2;
                x0pi = (int) (contentWidth - newImgWidth) / 2;
                y0pi = getOuterPaddingBottom();
                x = (int) (contentWidth + newImgWidth) / 2;
                y = (int) (imgHeight * newImgWidth / imgWidth) + getOuterPaddingBottom();
            }
            else{
                float newImgWidth = contentWidth * 2 / 3;
                x0pi = (int) (contentWidth - newImgWidth) / 2;
                y0pi = getOuterPaddingBottom();
                x = (int) (contentWidth + newImgWidth) / 2;
                y = (int) (imgHeight * newImgWidth / imgWidth) + getOuterPaddingBottom();
            }
        }
        else{
            // Portrait or square images taller than the screen are fitted to the screen height
            // minus the bar offset and two inner paddings, and a (-1,-1) marker is added to
            // pageBreaks. Portrait images between half and full content width use the same fitted
            // height, and others use half the screen height minus the bar offset, each centred
            // horizontally.
            if (imgHeight > screenHeight){
                float newImgHeight = screenHeight - getHeightOffset() - getInnerPaddingTop() * 2;
                float newImgWidth = imgWidth * newImgHeight / imgHeight;
                x0pi = (int) ((contentWidth - newImgWidth) / 2.0f);
                y0pi = getOuterPaddingBottom();
                x = (int) ((contentWidth + newImgWidth) / 2.0f);
                y = (int) newImgHeight + getOuterPaddingBottom();
                pageBreaks.add(new Point(-1,-1));
            }
            else if (imgWidth < contentWidth && imgWidth > contentWidth / 2){
                float newImgHeight = screenHeight - getHeightOffset() - getInnerPaddingTop() * 2;
                float newImgWidth = imgWidth * newImgHeight / imgHeight;
                x0pi = (int) ((contentWidth - newImgWidth) / 2.0f);
                y0pi = getOuterPaddingBottom();
                x = (int) ((contentWidth + newImgWidth) / 2.0f);
                y = (int) newImgHeight + getOuterPaddingBottom();

            }else{
                float newImgHeight = screenHeight / 2 - getHeightOffset();
                float newImgWidth = imgWidth * newImgHeight / imgHeight;
                x0pi = (int) (contentWidth - newImgWidth) / 2;
                y0pi = getOuterPaddingBottom();
                x = (int) (contentWidth + newImgWidth) / 2;
                y = (int) newImgHeight + getOuterPaddingBottom();
            }

        }

        return new Rect(x0pi,y0pi,x,y);

    }


    /**
     * Display width in pixels, or 0 once context is null; the screen height below follows the same
     * rule.
     */
    private int getScreenWidth() {
        if(context!=null)
            return getResources().getDisplayMetrics().widthPixels;
        else return 0;
    }

    private int getScreenHeight() {
        if(context!=null)
            return getResources().getDisplayMetrics().heightPixels;
        else return 0;
    }

    /**
     * Outer paddings share paddingOuter and inner paddings share paddingInner, so the left and top
     * inner paddings are always equal.
     */
    private int getOuterPaddingBottom() {
        return paddingOuter;
    }
    private int getInnerPaddingTop() {
        return paddingInner;
    }
    private int getOuterPaddingRight() {
        return paddingOuter;
    }

    private int getInnerPaddingLeft() {
        return paddingInner;
    }

    private int availableArticles;

    /**
     * The number of articles still available is the stored total minus the stored count read, for
     * example 10 - 3 = 7; the result is also kept in availableArticles.
     */
    public int getCountAvail(){
        int no = UserPrefs.getInstance(context).getInt("num_articles");

        availableArticles = UserPrefs.getInstance(context).getInt("total_articles") - no;
        return availableArticles;
    }
    /**
     * The vertical space taken by the status bar and tool bar, removed from every page-height
     * limit.
     */
    private int getHeightOffset() {
        return statusBarHeight + toolbarHeight;
    }



    /**
     * Articles with flag 1 hide the article-count bar; any other flag shows it.
     */
    public void setArticleCountView() {

        if(articleInfo.getFlag() == 1){
            articleCountLayout.setVisibility(GONE);
        }else{
            articleCountLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Copies the fetched article's texts into the fields with "" + so that none of them is null,
     * clears a byline of "null", hands the article to the pager adapter, builds the content and
     * scrolls to the top. It runs on the UI thread from the fetch task's onPostExecute.
     */
    private void bindArticle(){

        articleType = article.getaType();
        magazineLabel = "" + article.getMagazineName();
        titleText = "" + article.getTitle();
        shortDescText = "" + article.getShortDesc();
        bylineText = "" + article.getMagzByline();
        if (bylineText == null || bylineText.equals("null"))
            bylineText = "";
        imageUrl = "" + article.getPrefImg();
        contentHtml = "" + article.getArticleContent();

        ((ArticlePagerAdapter) articlePager.getAdapter()).setArticle(article, pagerPosition);
        setTextList(contentHtml);

        scrollView.scrollTo(0,0);
    }

    /**
     * Refreshes the count first; 0 gives a fixed message, and otherwise the two string resources
     * wrap the number, for example "<you_have> 7 <free_articles_tap_to_read>".
     */
    public String getArticleText() {

        getCountAvail();
        if(availableArticles == 0){
            return "You have read your full articles!";
        }
        else
            return context.getResources().getString(R.string.you_have)  + " " +
                    availableArticles + " " +context.getResources().getString(R.string.free_articles_tap_to_read);
    }

    /**
     * Fades the progress view in over the system long animation time and keeps it visible when the
     * animation ends.
     */
    private void showProgress() {
        if(progressView!=null){
            progressView.setVisibility(View.VISIBLE);
            progressView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Fades the progress view out and sets it to GONE only when the animation ends, so it
     * disappears after the fade.
     */
    private void hideProgress() {
        if(progressView!=null){
            progressView.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Must be set before buildContent runs, because it decides whether a next_article entry is
     * added.
     */
    public void setLastItem(boolean lastItem){
        this.lastItem = lastItem;
    }
    /**
     * Sizes the title and author views of the bottom bar. Layout style "1" stacks them vertically
     * with 27 dp side margins. Other styles place them side by side, with a width taken from
     * contentWidth: a third or 1/4.5 on screen type 1, and 1/3.5 or a fifth otherwise, depending
     * on whether the style is "2". For example contentWidth 900 with style "2" on screen type 1
     * gives 300, passed through scaleToDensity.
     */
    public void setGoldBottom(){
        LinearLayout.LayoutParams pf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gold_bottom_layout.setLayoutParams(pf);
        int padding = (int) AppUtils.scaleToDensity(7, context);
        int textPadding;
        int getWidth;
        LinearLayout.LayoutParams title_lp, author_lp;
        if(layoutStyle.equals("1")) {
            gold_bottom_layout.setOrientation(LinearLayout.VERTICAL);
            int padLeftRight = (int) AppUtils.scaleToDensity(27, context);
            int padTopBottom = (int) AppUtils.scaleToDensity(5, context);
            textPadding = (int) AppUtils.scaleToDensity(7, context);
            title_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            author_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            title_lp.setMargins(padLeftRight, padTopBottom, padLeftRight, padTopBottom);
            author_lp.setMargins(padLeftRight, padTopBottom, padLeftRight, (int) AppUtils.scaleToDensity(10, context));
        }else {
            gold_bottom_layout.setOrientation(LinearLayout.HORIZONTAL);
            gold_bottom_layout.setPadding(padding, (int) AppUtils.scaleToDensity(20, context), padding, (int) AppUtils.scaleToDensity(20, context));
            if (AppUtils.getScreenType(context) == 1) {
                if(layoutStyle.equals("2")) {
                    getWidth = (int) AppUtils.scaleToDensity((contentWidth / 3), context);
                }else{
                    getWidth = (int) AppUtils.scaleToDensity((contentWidth / 4.5f), context);
                }
            } else {
                if(layoutStyle.equals("2")) {
                    getWidth = (int) AppUtils.scaleToDensity((contentWidth / 3.5f), context);
                }else{
                    getWidth = (int) AppUtils.scaleToDensity((contentWidth / 5), context);
                }
            }
            int margin = (int) AppUtils.scaleToDensity(5, context);
            textPadding = (int) AppUtils.scaleToDensity(10, context);
            title_lp = new LinearLayout.LayoutParams(getWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            author_lp = new LinearLayout.LayoutParams(getWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            title_lp.setMargins(margin, textPadding, margin, textPadding);
            author_lp.setMargins(margin, textPadding, margin, (int) AppUtils.scaleToDensity(10, context));
        }

        titleView.setLines(2);
        authorView.setSingleLine(true);
        authorView.setPadding(textPadding,textPadding,textPadding,textPadding);
        titleView.setLayoutParams(title_lp);
        authorView.setLayoutParams(author_lp);
        titleView.setGravity(Gravity.CENTER);
        authorView.setGravity(Gravity.CENTER);

    }

    /**
     * Scroll and paging state; pageCount and viewportHeight are set by the layout listener in
     * setTextList and read on every scroll.
     */
    int contentHeight;
    int scrollY;
    ObservableScrollView scrollView;
    int viewportHeight;
    int pageCount;

    @Override
    public void onScrollChanged(ObservableScrollView ignored, int l, final int scrollY, int oldl, int oldt) {
        pageNumber_tv.setText(pageLabel + " " + (pageCount - (contentHeight - scrollY) / viewportHeight + 1) + "/" + pageCount);
        int articleID = (pageCount - (contentHeight - scrollY) / viewportHeight + 1);
        int articlePID = UserPrefs.getInstance(getContext()).getInt("pageNumber");
        // The "pageNumber" preference is a single key shared by all articles. Each time the page
        // differs from the stored one, readPageCount increases and is saved under the article id.
        UserPrefs.getInstance(getContext()).putInt("pageNumber", articleID);
        if (articlePID !=articleID) {
             readPageCount = readPageCount + 1;
            UserPrefs.getInstance(context).putInt(articleInfo.getArtid(), readPageCount);
        }
        this.scrollY = scrollY;
    }

    /**
     * Passes a null Context to FrameLayout; none of the fields are set up by this constructor.
     */
    protected ArticleFragmentNew() {
        super(null);
    }


}
