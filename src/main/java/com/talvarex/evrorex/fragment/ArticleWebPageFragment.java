/*
 * Renders one article as a page inside the article pager. It is a FrameLayout that inflates its
 * own layout, loads the article from the API (or a saved copy when offline) and fills an HTML
 * asset template shown in a WebView. initView must run first: it builds the views and starts
 * fetchArticle, whose result goes through reloadArticle to setData and then to the free-article
 * and gold gating in updateArticleAccessUi. Links tapped in the page come back through
 * HtmlViewWebClient, which routes sharing, topic follows, shoppable tags and magazine opening.
 * When a page finishes loading, the more-stories list loads, followed by the related-stories list.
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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ArticleCardAdapter;
import adapters.ArticleCardListener;

import com.talvarex.evrorex.ArticleWebPagerAdapter;
import com.talvarex.evrorex.ArticleViewObserver;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.ReaderCallback;
import com.talvarex.evrorex.ShareHelper;
import com.talvarex.evrorex.SpeechService;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.ArticleKeyword;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.GetSubscribedIssues;
import com.talvarex.evrorex.models.Prefimgshoppable;
import com.talvarex.evrorex.models.TranslatedArticleDetails;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.ProductBottomSheetFragment;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ArticleParentViewPager;
import com.talvarex.evrorex.views.CustomWebView;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.ObservableScrollView;
import com.talvarex.evrorex.views.ScrollListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import org.jsoup.Jsoup;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

import com.talvarex.evrorex.task.FavMagMetaTask;
import com.talvarex.evrorex.task.FavoriteToggleTask;

/**
 * Besides the UI listeners, favourite-toggle results arrive in onToggled and card list changes
 * arrive in onItemsChanged. The class carries state from the first load through every later
 * re-render, so most methods assume initView has already run.
 */
public class ArticleWebPageFragment extends FrameLayout implements View.OnClickListener, ScrollListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SeekBar.OnSeekBarChangeListener, FavoriteToggleTask.ToggleListener, ArticleCardListener.ItemsChangeListener {

    // Font size levels: 0..4 map to 50..90 percent
    private static int maxFontLevel = 4;
    /**
     * Left at its default of 0, so font levels run from 0 to maxFontLevel, and both bounds are
     * checked by the font dialog buttons.
     */
    private static int minFontLevel;

    private LinearLayout loginPromptLayout;
    private TextView relatedStoriesTitle;
    private String shareDescription;
    private TextView moreStoriesTitle;
    private String shareTitle;
    private LinearLayout favLayout;
    private String shareUrl;
    private LinearLayout bottomBarLayout;
    private LinearLayout addFavLayout;
    // Blur layout for loading state
    private LinearLayout blurLayout;
    private ImageView favImage;
    private boolean isLastItem;
    private NestedScrollView nestedScrollView;
    /**
     * Holds whichever card adapter was created last. When both lists load, the related-stories
     * adapter replaces the more-stories one, so onItemsChanged refreshes only that list.
     */
    ArticleCardAdapter storyAdapter;
    private RecyclerView moreStoriesRecycler;
    private RecyclerView relatedStoriesRecycler;
    private RelativeLayout nextArrowLayout;
    /**
     * Mirrors the "article_count" preference. updateArticleAccessUi and isArticleFree re-read it,
     * and consumeFreeArticle increments it and writes it back.
     */
    private int freeArticlesRead;
    private TextView favText;
    private LinearLayout webViewParent;
    /**
     * Copied from the loaded article in setData. The value "0" means the article has no magazine,
     * and then the favourite button and the more-stories list are skipped.
     */
    public String magazineId;
    public String issueId;
    private Button tryFreeButton;
    private TextView loginText;
    public String issueName;
    private TextView magazinesCountText;
    public String coverImage;
    /**
     * Replaced by a fresh instance in reloadWebView, so code should read this field each time
     * rather than keep its own reference.
     */
    private CustomWebView webView;
    private LinearLayout paginationMenu;
    /**
     * Fixed string assigned in initView and applied by setupWebView to each WebView created for
     * this page.
     */
    private String userAgent;
    private RelativeLayout articleLoginLayout;
    /**
     * One instance is shared by the first WebView and by every replacement built in reloadWebView.
     */
    private FullscreenChromeClient chromeClient;
    private ReaderCallback readerCallback;
    /**
     * Stored when the page enters full-screen video and called back in onHideCustomView to let the
     * WebView restore itself.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private AppCompatTextView goldLabelText;
    private AppCompatTextView freeReadText;
    private UserDetails userDetails;
    private AppCompatButton loginButton;
    private MagazineDatabase dbHelper;
    private ArticleViewObserver nextArticleListener;
    /**
     * 1 unlocks the whole article and 0 applies the free-article rules. initView sets it from the
     * local subscription check, setAccessMode can overwrite it, and updateArticleAccessUi raises
     * it to 1 for logged-in users when free article access is enabled.
     */
    private int userType;
    private ArrayList<ArticleKeyword> keywords;
    private RelativeLayout goldBottomLayout;
    /**
     * Resource string compared with "1" and "2" to choose between full-width and fractional
     * layouts for the gold strip and the magazine popup.
     */
    private String screenType;
    private Dialog fontSizeDialog;
    private AppCompatTextView noInternetText;
    private TextView magazineNameView;
    private Dialog magazinePopup;
    private ImageView backArrow;
    /**
     * Null until fetchArticle succeeds or a saved copy is read. setData, updateArticleAccessUi,
     * buildArticleScript and the shoppable link handlers dereference it, so they run only after a
     * load.
     */
    private GetArticle fullArticle;
    private AppCompatButton freeContinueButton;
    private ProgressBar progressBar;
    /**
     * Set to getContext() in initView and used as the host activity by most handlers, so it is
     * null before initView.
     */
    private Context hostContext;
    private RelativeLayout snackbarAnchor;
    private LoadingDialog loadingDialog;
    public RelativeLayout freeArticleLayout;
    /**
     * The pending auto-dismiss for the font dialog. showFontDialogDelayed cancels the previous one
     * before posting a new one.
     */
    private Runnable hideFontDialogTask;
    private LinearLayout goldLayout;
    /**
     * Set by buildArticleScript when a topic mentions covid-19 for a non-gold user. It lets
     * requestAudioPlayback play without consuming a free article.
     */
    private boolean isCovidArticle = false;
    public String magazineName = "";
    public String startPage = "0";
    private Boolean shareArticleEnabled = Boolean.FALSE;
    /**
     * Becomes true once the article content is unlocked and is not set back to false in this
     * class. The scroll listener and onPageFinished read it to decide whether the gold prompts
     * apply.
     */
    private Boolean accessGranted = Boolean.FALSE;
    /**
     * Screen width in pixels, filled only when the trial is consumed and screenType is "1".
     * Otherwise it stays 0.
     */
    private int goldWidth = 0;
    private int screenHeight = 0;
    /**
     * Created on the thread that constructs the view and used only to post the font dialog's
     * auto-dismiss.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last formatted template. A non-null value tells reloadWebView that setData has
     * succeeded before, so the page can be rendered again.
     */
    private String renderedHtml = null;
    /**
     * Together with footerVisible, records which bottom-bar state was last sent, so the scroll
     * listener calls toggleBottomBar only when the state changes rather than on every scroll step.
     */
    private boolean headerVisible = true;
    private boolean footerVisible = true;
    /**
     * Set when free access requires a login and the login layout is shown. From then on the scroll
     * listener leaves the bottom bar alone.
     */
    private boolean blockedByGold = false;

    // Size values passed into the article template
    float titleDp = 75f, shortDescDp = 48f, bylineDp = 45f, prefImgDp = 60f, shareDp = 48f,
            nextDp = 54f, contentDp = 69f, thumbDp = 42f, relatedDp = 60f, moreDp = 60f,
            paddingDp = 20f, smallDp = 18f, lineDp = 16f, iconDp = 18f, navDp = 48f, footerDp = 57f;

    /**
     * Index from 0 to 4 into the font steps, read from the preferences in initView through
     * getFontSize and changed by the font dialog buttons.
     */
    private int fontLevel = 0;
    private boolean navHidden = false;
    /**
     * Set once setupFavouriteButton completes after the page has loaded.
     */
    public boolean contentReady = false;
    // true once the page holds a full article that speech can read
    public boolean ttsAvailable = false;
    /**
     * Starts as "en", is replaced by the loaded article's language code, and is replaced again by
     * applyTranslation.
     */
    public String langCode = "en";
    private Context fragmentContext;
    private Articles article;
    /**
     * This page's index in the pager. It is passed to the adapter's addArticle and to the speech
     * service as the current position.
     */
    private int articlePosition;
    private int articleCount;
    /**
     * Receives the constructor's issueUrl argument. An empty value hides both the next-article
     * arrow and the template's next-article element.
     */
    private String nextArticleId;
    private String contentParam;
    private ArticleParentViewPager pager;
    public String sourceTag;
    /**
     * Stays 0 when the theme does not resolve actionBarSize.
     */
    private int actionBarHeight;
    private int bottomPadding;
    /**
     * Also switched on by buildArticleScript for covid-19 articles, which then skip the gold and
     * free-article gates.
     */
    private boolean forceFree;
    private ImageLoader imageLoader;
    /**
     * Set only when the host context implements the interface, so each use is null-checked.
     */
    private ReaderNavigationListener navigationListener;

    public ArticleWebPageFragment(Context context, Articles article, int pageNo,
                                  ArticleParentViewPager pager, int count, String issueUrl,
                                  String authType, boolean forceFree, String sourceTag) {
        // The constructor only stores arguments and derived sizes. No views exist until the
        // adapter calls initView.
        super(context);
        this.fragmentContext = context;
        this.article = article;
        this.articlePosition = pageNo;
        this.articleCount = count;
        this.nextArticleId = issueUrl;
        this.contentParam = authType;
        this.pager = pager;
        this.sourceTag = sourceTag;

        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, and actionBarHeight
        // then keeps its default of 0.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Converts 38 density-independent units into pixels for the current screen.
        bottomPadding = (int) AppUtils.scaleToDensity(38, context);
        this.forceFree = forceFree;
        // Used later to load the cover image into the magazine popup.
        this.imageLoader = new ImageLoader(getContext());

        // The host activity may take navigation callbacks (free limit reached, login required).
        // Any other context leaves the listener null.
        if (context instanceof ReaderNavigationListener) {
            this.navigationListener = (ReaderNavigationListener) context;
        }
    }

    /**
     * Dims the control that can go no further. At level 4 the enlarge text is dimmed and the
     * shrink text is full, at level 0 the reverse, and in between both are full.
     */
    private void updateFontSizeColors(AppCompatTextView big_font_text, AppCompatTextView small_font_text) {
        if (fontLevel == maxFontLevel) {
            big_font_text.setTextColor(ContextCompat.getColor(fragmentContext, R.color.font_size_dialog_color_dim));
            small_font_text.setTextColor(ContextCompat.getColor(fragmentContext, R.color.font_size_dialog_color_full));
        } else if (fontLevel == minFontLevel) {
            big_font_text.setTextColor(ContextCompat.getColor(fragmentContext, R.color.font_size_dialog_color_full));
            small_font_text.setTextColor(ContextCompat.getColor(fragmentContext, R.color.font_size_dialog_color_dim));
        } else {
            big_font_text.setTextColor(ContextCompat.getColor(fragmentContext, R.color.font_size_dialog_color_full));
            small_font_text.setTextColor(ContextCompat.getColor(fragmentContext, R.color.font_size_dialog_color_full));
        }
    }

    /**
     * Called from onPageFinished, so it runs on every page load, including the reloads after a
     * font change, and each run fetches the more-stories list again.
     */
    private void setupFavouriteButton() {
        // If magazineId is still null when this runs, the exception is caught and printed, and
        // both contentReady and the bottom bar stay unchanged.
        try {
            // Articles without a magazine skip both the favourite button and the more-stories
            // list.
            if (!magazineId.equals("0")) {

                // A magazine already stored as a favourite hides the add control. Otherwise it
                // shows the outline star and the add label.
                if (dbHelper.isFavourite(magazineId)) {
                    addFavLayout.setVisibility(GONE);
                } else {
                    favText.setText(getResources().getString(R.string.add_to_favourites));
                    favImage.setImageResource(R.drawable.art_star_outline);
                }
                addFavLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> eventProperties = new HashMap<>();
                        eventProperties.put("OS", "Android");
                        eventProperties.put("Action", "SRP - More Stories From - Add to Favorites Click");
                        eventProperties.put("Page", "Stories Reader Page");
                        AppUtils.trackEngagement(fragmentContext, eventProperties);
                        addToFavourites();
                    }
                });
                // Starts the chain that loads more stories from this magazine and then related
                // stories.
                getArticlesFromMagazine();
            }
            // Marks the page as ready even when the magazine branch was skipped.
            contentReady = true;
            bottomBarLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clamps the content to one screen height and shows a blur strip a quarter of that height, so
     * a locked article shows only its top. For a 2000 px screen the parent becomes 2000 px and the
     * blur 500 px. restoreContentHeight undoes this.
     */
    private void adjustBlurLayoutHeight() {
        // The cast needs hostContext to be an Activity, so this must run after initView has set
        // it.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) hostContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        webViewParent.getLayoutParams().height = height;
        webViewParent.requestLayout();
        blurLayout.getLayoutParams().height = height / 4;
        blurLayout.requestLayout();
        blurLayout.setVisibility(VISIBLE);
    }

    /**
     * Builds a fresh dialog on every call and places it under the toolbar's font-size action,
     * which is why the context must be an ArticleActivity that contains that view.
     */
    private void showFontSizeDialog() {
        this.fontSizeDialog = new Dialog(getContext());
        this.fontSizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_font_sizes, null);
        this.fontSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.fontSizeDialog.setContentView(dialogView);
        LinearLayout rootView = (LinearLayout) dialogView.findViewById(R.id.root);
        AppCompatTextView bigFontText = (AppCompatTextView) dialogView.findViewById(R.id.big_font);
        AppCompatTextView smallFontText = (AppCompatTextView) dialogView.findViewById(R.id.small_font);

        Window window = this.fontSizeDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        int[] location = new int[2];
        View actionView = ((ArticleActivity) getContext()).findViewById(R.id.action_font_size);
        // Screen position of the toolbar action is needed because the dialog window is placed in
        // absolute screen coordinates (gravity top-left).
        actionView.getLocationOnScreen(location);
        int actionViewX = location[0];
        int actionViewY = location[1];

        Point point = new Point();
        ((ArticleActivity) getContext()).getWindowManager().getDefaultDisplay().getSize(point);
        // The root is measured before the dialog is shown so that its width is known for centring.
        rootView.measure(point.x, point.y);

        // Centres the dialog under the action. With the action at x=900 and 100 px wide, and the
        // dialog 300 px wide, x = 900 + 50 - 150 = 800.
        attributes.x = (actionViewX + (actionView.getMeasuredWidth() / 2)) - (rootView.getMeasuredWidth() / 2);
        // Places the top of the dialog at the vertical centre of the action view.
        attributes.y = actionViewY + (actionView.getMeasuredHeight() / 2);
        window.setAttributes(attributes);

        updateFontSizeColors(bigFontText, smallFontText);

        bigFontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound: at level 4 the click does nothing. Otherwise the new level is
                // saved, which rebuilds the WebView, and the button colours are refreshed.
                if ((fontLevel + 1) <= maxFontLevel) {
                    fontLevel = fontLevel + 1;
                    setFontSize(fontLevel);
                    updateFontSizeColors(bigFontText, smallFontText);
                }
            }
        });

        smallFontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: at level 0 the click does nothing.
                if ((fontLevel - 1) >= minFontLevel) {
                    fontLevel = fontLevel - 1;
                    setFontSize(fontLevel);
                    updateFontSizeColors(bigFontText, smallFontText);
                }
            }
        });

        this.fontSizeDialog.show();
    }

    public void showSnackbar(String message) {
        // Prefixing with an empty string turns a null message into the text "null" instead of
        // failing.
        Snackbar snackbar = Snackbar.make(snackbarAnchor, "" + message, Snackbar.LENGTH_LONG);
        TextView view = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        view.setGravity(Gravity.FILL_VERTICAL);
        view.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Save the magazine as a favourite on the server, or ask the user to log in first
     */
    private void addToFavourites() {
        // A missing user, a null or empty id, or the id "0" counts as a guest. The magazine id and
        // name are parked on the activity and login starts with request code 111.
        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
            ((ArticleActivity) hostContext).pendingUrl = magazineId;
            ((ArticleActivity) hostContext).pendingCode = magazineName;
            ((ArticleActivity) hostContext).startActivityForResult(new Intent(hostContext, LoginNewActivity.class), 111);
        } else {
            // Nothing happens for a magazine that is already a favourite.
            if (!dbHelper.isFavourite(magazineId)) {
                Log.v("Article", "mProgress");
                // An existing dialog that is not showing is reused. In every other case a new one
                // is created and shown.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else {
                    loadingDialog = new LoadingDialog(getContext(), true);
                    loadingDialog.show();
                }
                String authToken = UserPrefs.getInstance(getContext()).getUserTokenFrom(getContext());
                String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // The task reports back through onToggled, which dismisses this dialog.
                new FavoriteToggleTask("UpdateUserFavourite").executeFromWebView(ArticleWebPageFragment.this, magazineId, authToken, magazineName, androidId);
            }
        }
    }

    private void getArticlesFromMagazine() {
        // Fetches other articles from the same magazine off the main thread. The arguments are
        // "1", the magazine id and the current article id.
        new AsyncTask<String, ArrayList<Articles>, ArrayList<Articles>>() {

            @Override
            protected ArrayList<Articles> doInBackground(String... params) {
                ArrayList<Articles> articlesList = null;
                // When offline, null is returned and the lists stay hidden.
                if (AppUtils.isNetworkAvailable(fragmentContext)) {

                    // params[0] is "1", params[1] the magazine id and params[2] the article id.
                    // The user's age rating is sent with the request.
                    Call<GetDetailedArticles> retrofitResponse = ApiClient.getArticleApi().getArticleByMagazine(params[0], params[1], params[2], "0", userDetails.getAgeRating(), "8.43.3");
                    try {
                        // A null body makes the next line throw. The catch turns that into a null
                        // result.
                        GetDetailedArticles getMagazineDetail = retrofitResponse.execute().body();
                        articlesList = getMagazineDetail.getmArticlesList();
                        return articlesList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return articlesList;

            }

            @Override
            protected void onPostExecute(ArrayList<Articles> articles) {
                super.onPostExecute(articles);
                // Keeps at most the first four articles. Six results give the first four, and two
                // results give both.
                if (articles != null && articles.size() > 0) {
                    ArrayList<Articles> sublist = new ArrayList<>();
                    if (articles.size() == 1) {
                        sublist.addAll(articles.subList(0, 1));
                    } else if (articles.size() == 2) {
                        sublist.addAll(articles.subList(0, 2));
                    } else if (articles.size() == 3) {
                        sublist.addAll(articles.subList(0, 3));
                    } else if (articles.size() == 4) {
                        sublist.addAll(articles.subList(0, 4));
                    } else {
                        sublist.addAll(articles.subList(0, 4));
                    }
                    // This adapter becomes storyAdapter until the related-stories load replaces
                    // it.
                    storyAdapter = new ArticleCardAdapter(fragmentContext, sublist, " More Stories From", ArticleWebPageFragment.this);

                    moreStoriesRecycler.setAdapter(storyAdapter);
                    moreStoriesTitle.setVisibility(View.VISIBLE);
                    moreStoriesRecycler.setVisibility(View.VISIBLE);
                    favLayout.setVisibility(View.VISIBLE);
                    // The section title shows the magazine name.
                    moreStoriesTitle.setText(magazineName);

                }
                // Related stories load after this step whether or not the magazine list had
                // results. An empty keyword string is sent when no keywords are available.
                if (fullArticle != null && fullArticle.getKeywords() != null) {
                    loadRelatedStories(fullArticle.getKeywords());
                } else {
                    loadRelatedStories("");
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", magazineId, article.getArtid());

    }

    /**
     * Maps the stored percentage to a level: 50→0, 60→1, 70→2, 80→3, 90→4. Any other value,
     * including an unset one, gives 0.
     */
    private int getFontSize() {
        UserPrefs prefHelper = UserPrefs.getInstance(this.fragmentContext);
        if (prefHelper.getFontSize() == 50) {
            return 0;
        }
        if (prefHelper.getFontSize() == 60) {
            return 1;
        }
        if (prefHelper.getFontSize() == 70) {
            return 2;
        }
        if (prefHelper.getFontSize() == 80) {
            return 3;
        }
        if (prefHelper.getFontSize() == 90) {
            return 4;
        }
        return 0;
    }

    /**
     * Convenience method to get current Height
     *
     * @return int - Screen Height
     */
    private int getHeight1() {
        // Returns 0 when no context was supplied. Otherwise it returns the display height in
        // pixels.
        if (fragmentContext != null) {

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            return displaymetrics.heightPixels;

        }
        return 0;
    }

    /**
     * Convenience method to get current width
     *
     * @return int - Screen width
     */
    private int getWidth1() {
        // Returns 0 when no context was supplied. Otherwise it returns the display width in
        // pixels.
        if (fragmentContext != null) {

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            return displaymetrics.widthPixels;

        }
        return 0;
    }

    /*
     * Reload the webview by removing it from the view
     * and adding another one
     */
    private void reloadWebView() {
        // Swaps in a fresh WebView with the same settings instead of reloading the old one, then
        // renders again with the font size now stored in the preferences.
        webViewParent.removeView(webView);
        webView = new CustomWebView(getContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webViewParent.addView(webView);
        setupWebView(webView);
        // Re-renders only when a page was built before, so a font change before the article has
        // loaded just leaves an empty WebView.
        if (renderedHtml != null) {
            setData(fullArticle);
        }
    }

    /**
     * Adjust the WebView's height by removing the hiding around it
     */
    private void restoreContentHeight() {
        // Undoes adjustBlurLayoutHeight: the content grows to its natural height and the blur
        // strip is removed.
        webViewParent.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        webViewParent.requestLayout();
        blurLayout.setVisibility(GONE);
    }

    /**
     * Load an article content from server
     *
     * @param articleUrl - Article Url
     */
    private void fetchArticle(String articleUrl) {
        // Loads the full article on a pool thread. Any failure yields null.
        new AsyncTask<String, Void, GetArticle>() {
            @Override
            protected GetArticle doInBackground(String... params) {
                Call<GetArticle> retrofitResponse = ApiClient.getContentApi().getDetailedArticle(params[0]);
                try {
                    return retrofitResponse.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetArticle article) {
                super.onPostExecute(article);
                // A null result leaves the page as it was, with the progress bar still visible and
                // no no-internet message.
                if (article != null) {
                    fullArticle = article;
                    langCode = fullArticle.getLangcode();
                    // Renders the article and then applies the access gating.
                    reloadArticle();

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl);
    }

    /**
     * Load the stories related to the article
     */
    private void loadRelatedStories(String keywords) {
        // The arguments are, in order, "1", the magazine id, the article id and the keywords.
        new AsyncTask<String, ArrayList<Articles>, ArrayList<Articles>>() {

            @Override
            protected ArrayList<Articles> doInBackground(String... params) {
                ArrayList<Articles> articlesList = null;
                if (AppUtils.isNetworkAvailable(fragmentContext)) {

                    // Arguments are passed to the API reordered: "1", keywords, article id,
                    // magazine id.
                    Call<GetDetailedArticles> retrofitResponse = ApiClient.getArticleApi().getRelatedArticles(params[0], params[3], params[2], params[1], "0", userDetails.getAgeRating(), "8.43.3");
                    try {
                        GetDetailedArticles getMagazineDetail = retrofitResponse.execute().body();
                        articlesList = getMagazineDetail.getmArticlesList();
                        return articlesList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return articlesList;

            }

            @Override
            protected void onPostExecute(ArrayList<Articles> articles) {
                super.onPostExecute(articles);
                // Uses the same cap of four cards as the more-stories list.
                if (articles != null && articles.size() > 0) {
                    ArrayList<Articles> sublist = new ArrayList<>();
                    if (articles.size() == 1) {
                        sublist.addAll(articles.subList(0, 1));
                    } else if (articles.size() == 2) {
                        sublist.addAll(articles.subList(0, 2));
                    } else if (articles.size() == 3) {
                        sublist.addAll(articles.subList(0, 3));
                    } else if (articles.size() == 4) {
                        sublist.addAll(articles.subList(0, 4));
                    } else {
                        sublist.addAll(articles.subList(0, 4));
                    }
                    // Replaces the more-stories adapter in storyAdapter, so later item-change
                    // callbacks refresh this list.
                    storyAdapter = new ArticleCardAdapter(fragmentContext, sublist, "Related Stories", ArticleWebPageFragment.this);
                    relatedStoriesRecycler.setAdapter(storyAdapter);
                    relatedStoriesTitle.setVisibility(View.VISIBLE);
                    relatedStoriesRecycler.setVisibility(View.VISIBLE);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", magazineId, article.getArtid(), keywords);

    }

    public static String toPlainText(String html) {
        // Jsoup drops the markup and joins the text content. Speech uses this so tags are not read
        // aloud.
        return Jsoup.parse(html).text();
    }

    /**
     * Fill the article template and load it into the WebView
     */
    private void setData(GetArticle article) {
        // Starts empty, so when the template cannot be read or formatted an empty page is loaded.
        String html = "";
        String title = article.getTitle();
        String shortDesc = article.getShortDesc();
        String magzByline = article.getMagzByline();
        String prefImg = article.getPrefImg();
        String articleContent = article.getArticleContent();
        // Copies the article's identity into fields that the popup, favourite, read-magazine and
        // share handlers read later.
        magazineId = article.getMagazineID();
        magazineName = article.getMagazineName();
        issueId = article.getIssueID();
        issueName = article.getIssueName();
        coverImage = article.getCoverImage();
        startPage = article.getStart();
        // Marks speech as available before rendering.
        ttsAvailable = true;
        // Gold users and forced-free articles hide every gate before the page is drawn.
        if (userType == 1 || forceFree) {
            goldLayout.setVisibility(GONE);
            goldBottomLayout.setVisibility(GONE);
            articleLoginLayout.setVisibility(GONE);
        }
        // A magazine named "Magazine" shows a back arrow. In initView, tapping the name then
        // closes the activity instead of opening the popup.
        if (magazineName.equals("Magazine")) {
            backArrow.setVisibility(VISIBLE);
            magazineNameView.setText(getResources().getString(R.string.magazine1));
        } else {
            backArrow.setVisibility(GONE);
            // The magazine name shows only when both the magazine id and the issue id are real
            // (not "0"). Otherwise the name and the favourite control are hidden.
            if (!magazineId.equals("0") && !issueId.equals("0")) {
                magazineNameView.setText(magazineName);
            } else {
                magazineNameView.setVisibility(INVISIBLE);
                addFavLayout.setVisibility(GONE);
            }
        }
        ((ArticleWebPagerAdapter) pager.getAdapter()).addArticle(article, articlePosition);
        try {
            // Reads the whole template asset into memory and decodes it with the platform's
            // default charset.
            InputStream stream = getContext().getAssets().open("articlesample.html");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String template = new String(buffer);
            // Any value other than "1", including null, adds the hide class to the shopping info
            // block.
            if (!"1".equals(article.getShoppable())) {
                template = template.replace("mzstoryreader__magInfo__shoppinginfo", "mzstoryreader__magInfo__shoppinginfo hide");
            }
            // Only a shoppable value of "1" shows the shopping indicator on the activity.
            if (article.getShoppable() != null
                    && (!article.getShoppable().equals("") && article.getShoppable().equals("1"))) {
                ((ArticleActivity) hostContext).showShoppableIndicator();
            }
            String script = buildArticleScript(article);
            Log.d(ArticleWebPageFragment.class.getSimpleName(), "Script : " + script);
            // The stored percentage becomes a factor, so 70 gives 0.7.
            float scale = UserPrefs.getInstance(hostContext).getFontSize() / 100.0F;
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            // Adjusts the factor by screen density bucket. At density 2.75 and 70 percent the
            // factor becomes 0.7 × 1.4 = 0.98, and below density 2.0 it becomes 0.7 × 0.9 = 0.63.
            if (scaledDensity < 2.0F) {
                scale = (float) (scale * 0.9);
            } else if (scaledDensity >= 2.0F && scaledDensity < 2.5) {
                scale *= 1.0F;
            } else if (scaledDensity >= 2.5 && scaledDensity < 3.0F) {
                scale = (float) (scale * 1.4);
            } else if (scaledDensity >= 3.0F && scaledDensity < 3.5) {
                scale = (float) (scale * 1.6);
            } else if (scaledDensity >= 3.5) {
                scale = (float) (scale * 1.9);
            }
            // Each size is divided by the density and truncated, then scaled. At density 2.75 the
            // title gets toDp(75) = 27, and 27 × 0.98 = 26.46, which truncates to 26.
            int titleSize = (int) (toDp(titleDp) * scale);
            int shortDescSize = (int) (toDp(shortDescDp) * scale);
            int bylineSize = (int) (toDp(bylineDp) * scale);
            int prefImgSize = (int) (toDp(prefImgDp) * scale);
            int shareSize = (int) (toDp(shareDp) * scale);
            int nextSize = (int) (toDp(nextDp) * scale);
            int contentSize = (int) (toDp(contentDp) * scale);
            int thumbSize = (int) (toDp(thumbDp) * scale);
            int relatedSize = (int) (toDp(relatedDp) * scale);
            int shareSize2 = (int) (toDp(shareDp) * scale);
            // Line height and icon size are not scaled. The icon becomes 18 × 0.8 = 14.4,
            // truncated to 14.
            int lineSize = (int) lineDp;
            int iconSize = (int) (iconDp * 0.8);
            int navSize = (int) (toDp(navDp) * scale);
            int footerSize = (int) (toDp(footerDp) * scale);
            article.getLangcode().equalsIgnoreCase("ta");
            // Only an explicit night-mode setting adds the dark class. Follow-system and day modes
            // give an empty attribute.
            String modeClass = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? "class=\"darkMode\"" : "";
            // The argument order must match the positional placeholders in the asset template.
            // Inserting a value anywhere shifts everything after it, and a missing argument raises
            // an exception that leaves the empty page.
            html = String.format(template, modeClass, title, shortDesc, magzByline, prefImg, articleContent,
                    getResources().getString(R.string.share_article), "articlefacebook://",
                    "articletwiter://", "articlemail://", "articlewhatsapp://", "articlemore://",
                    getResources().getString(R.string.next_article), nextArticleId, script, titleSize,
                    shortDescSize, bylineSize, prefImgSize, shareSize,
                    "file:///android_asset/Hind-Regular.ttf", nextSize, contentSize,
                    thumbSize, relatedSize, shareSize2, sourceTag, paddingDp,
                    smallDp, lineSize, iconSize, navSize, footerSize);
            if (html != null) {
                // Recording the result lets reloadWebView rebuild the page after a font change.
                renderedHtml = html;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a null base URL, links and custom schemes the page triggers come back through
        // HtmlViewWebClient.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Reload content in the webview based on the fontsize selected by user
     *
     * @param fontSize font level
     */
    private void setFontSize(int fontSize) {
        // Saves the level as a percentage (level × 10 + 50) and rebuilds the WebView. Levels
        // outside 0 to 4 change nothing.
        if (fontSize == 0) {
            UserPrefs.getInstance(fragmentContext).setFontSize(50);
            reloadWebView();
        } else if (fontSize == 1) {
            UserPrefs.getInstance(fragmentContext).setFontSize(60);
            reloadWebView();
        } else if (fontSize == 2) {
            UserPrefs.getInstance(fragmentContext).setFontSize(70);
            reloadWebView();
        } else if (fontSize == 3) {
            UserPrefs.getInstance(fragmentContext).setFontSize(80);
            reloadWebView();
        } else if (fontSize == 4) {
            UserPrefs.getInstance(fragmentContext).setFontSize(90);
            reloadWebView();
        }
    }

    private void setupWebView(CustomWebView webView) {
        webView.setBackgroundColor(ContextCompat.getColor(fragmentContext, R.color.background_black_white));
        // Each WebView gets its own client. The chrome client is shared.
        webView.setWebViewClient(new HtmlViewWebClient());
        webView.setWebChromeClient(chromeClient);
        WebSettings webSettings = webView.getSettings();

        // JavaScript must be on for the injected script that adds topics, shoppable tags and the
        // follow toggling.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUserAgentString(userAgent);
        // Initial scale 1 together with the wide viewport and overview mode lets the template's
        // own sizes control the layout.
        webView.setInitialScale(1);
        webView.setLongClickable(false);


        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        // Move events are consumed so that the WebView does not scroll itself and the surrounding
        // NestedScrollView scrolls instead. Taps still reach the WebView, so links work.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    /**
     * Flips the follow state in the local database first and only then tells the server. The page
     * is updated after the request returns.
     */
    private void toggleTopicFollow(String keyword) {
        boolean isFollowed = dbHelper.isTopicFollowed(keyword);
        String followingStr;
        // The server type is "2" for unfollow and "1" for follow.
        if (isFollowed) {
            followingStr = "2";
            HashMap eventProperties = new HashMap();
            eventProperties.put("OS", "Android");
            eventProperties.put("Action", "SRP - Related Topics - UnFollow");
            eventProperties.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(hostContext, eventProperties);
            dbHelper.unfollowTopic(keyword.trim());
        } else {
            followingStr = "1";
            HashMap eventProperties = new HashMap();
            eventProperties.put("OS", "Android");
            eventProperties.put("Action", "SRP - Related Topics - Follow");
            eventProperties.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(hostContext, eventProperties);
            // The follow time is stored in seconds, for example 1700000000123 ms becomes
            // 1700000000.
            dbHelper.followTopic(keyword, String.valueOf(System.currentTimeMillis() / 1000L), dbHelper.getUserDetails().getUuID(), "");
        }
        // When offline the local state has already changed, but neither the server nor the page's
        // button is updated.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            return;
        }
        // Created here and shown in onPreExecute on the main thread.
        loadingDialog = new LoadingDialog(getContext(), true);
        new AsyncTask<String, Void, Following>() {
            // Fields are read by position from the arguments: language, user id, type, keyword, OS
            // name and device id.
            public Following doInBackground(String... strArr) {
                UserId user = new UserId();
                user.setLang(strArr[0]);
                user.setUid(strArr[1]);
                user.setType(strArr[2]);
                user.setKeyword(strArr[3]);
                user.setOs(strArr[4]);
                user.setUdid(strArr[5]);
                String accessToken = UserPrefs.getInstance(fragmentContext).getUserTokenFrom(fragmentContext);
                Call<Following> followingRetrofitResponse = ApiClient.getUserApi().addToFollowOrUnFollow(accessToken, user);
                try {
                    return followingRetrofitResponse.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // The server result is not inspected. A failure (null) still dismisses the dialog and
            // flips the button in the page.
            public void onPostExecute(Following following) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Escape the topic so it cannot break out of the JavaScript string
                String topicId = keyword.replace(" ", "").replace("\\", "\\\\").replace("\"", "\\\"");
                // The new state is passed as the string "true" or "false", which handleFollow
                // compares against 'true'.
                webView.loadUrl("javascript:handleFollow(\"" + topicId + "\",\"" + !isFollowed + "\")");
                super.onPostExecute(following);
            }

            public void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"en", dbHelper.getUserDetails().getUuID(), followingStr, keyword.trim(), "android", Settings.Secure.getString(fragmentContext.getContentResolver(), Settings.Secure.ANDROID_ID)});
    }

    /**
     * Check if user has purchased the provided magazine
     * and whether it hasn't expired yet.
     *
     * @param magazineId     Magazine index
     * @param issueStartDate time to check, in seconds
     * @return boolean as specified
     */
    private boolean hasActiveSubscription(String magazineId, Long issueStartDate) {
        // Returns true when the given time falls inside any stored subscription range for the
        // magazine, both ends included.
        ArrayList<GetSubscribedIssues> subscribedIssues = dbHelper.getSubscribedIssues(magazineId);
        Boolean cond = false;
        if (subscribedIssues != null && subscribedIssues.size() > 0) {
            for (int i = 0; i < subscribedIssues.size(); i++) {
                try {
                    // Long.compareTo returns -1, 0 or 1. A date before the start (-1) or after the
                    // end (1) skips that entry. With start 100, end 200 and date 150 the checks
                    // give 1 and -1, so the range matches.
                    int issueStartTime = issueStartDate.compareTo(subscribedIssues.get(i).getStartDate());
                    int issueEndTime = issueStartDate.compareTo(subscribedIssues.get(i).getEndDate());
                    if (issueStartTime == -1 || issueEndTime == 1) {
                        continue;
                    } else {
                        cond = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a missing date, returns false at once without checking
                    // the remaining entries.
                    return false;
                }
            }
        }

        return cond;
    }

    /**
     * Share article content
     *
     * @param shareOption - share options
     */
    public void shareArticle(final int shareOption) {
        // Nothing happens when no article is attached.
        if (this.article != null) {
            // Builds the public story link from the magazine, issue and article ids, with spaces
            // encoded as %20 and single quotes backslash-escaped.
            this.shareUrl = ("http://www.reader.example/stories/" + this.article.getMagid() + "/" + this.article.getIssueid() + "/" + this.article.getArtid() + "?mg_pf=android_reader").replace(" ", "%20").replace("'", "\\'").trim();
            // Logged-in users get their id appended as a tracking parameter.
            if (this.userDetails != null && this.userDetails.getUserID() != null && !this.userDetails.getUserID().isEmpty() && !this.userDetails.getUserID().equalsIgnoreCase("0")) {
                this.shareUrl += "&utm_ID=" + this.userDetails.getUserID();
            }
            // Decodes the ampersand entity in the title, so "Food &amp; Drink" becomes "Food &
            // Drink".
            this.shareTitle = this.article.getTitle().replace("&amp;", "&").replace("'", "'");
            if (shareOption == R.id.article_mail) {
                this.shareDescription = Html.fromHtml(this.article.getShort_desc()).toString();
            } else {
                this.shareDescription = Html.fromHtml(this.article.getShort_desc()).toString();
            }

            // Offline shows a snackbar and does not share.
            if (AppUtils.isNetworkAvailable(getContext())) {
                new AsyncTask<Void, Void, File>() {
                    @Override
                    protected File doInBackground(Void... voidArr) {
                        ImageLoader loader = new ImageLoader(hostContext);
                        try {
                            article.getThumb();
                            loader.preload(article.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        Bitmap bm = null;
                        try {
                            InputStream content = (InputStream) FirebasePerfUrlConnection.getContent(new URL(article.getThumb()));
                            bm = BitmapFactory.decodeStream(content);
                            content.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        // The share image goes to one fixed file, which each share deletes and
                        // rewrites.
                        File shareDir = new File(EvrorexApp.storagePath + "/.ReaderShare");
                        shareDir.mkdirs();
                        File shareFile = new File(shareDir, "shareNews.jpg");
                        if (shareFile.exists()) {
                            shareFile.delete();
                        }
                        // try-with-resources closes the stream even when compression fails.
                        try (FileOutputStream out = new FileOutputStream(shareFile)) {
                            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            // Without the image (bm is null when the download failed) the share
                            // goes on without an attachment.
                            return null;
                        }
                        return shareFile;
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        // Skips the share when the host context is gone, leaving the progress bar
                        // as it was.
                        if (hostContext != null) {
                            progressBar.setVisibility(View.GONE);
                            ShareHelper mShareHelper = new ShareHelper(hostContext, "" + shareDescription, "" + shareTitle, "" + shareUrl, snackbarAnchor, file, "Article Sharing");
                            HashMap eventProperties;
                            // Each share target calls its ShareHelper method and logs a matching
                            // engagement event. An unknown id does nothing.
                            switch (shareOption) {
                                case -1:
                                    mShareHelper.showMessage(snackbarAnchor, "No Items found to share!.");
                                    return;
                                case R.id.article_facebook:
                                    mShareHelper.shareToFacebook();
                                    eventProperties = new HashMap();
                                    eventProperties.put("OS", "Android");
                                    eventProperties.put("Action", "ARP \u2013 Share - Footer - Facebook");
                                    eventProperties.put("Page", "Article Reader Page");
                                    AppUtils.trackEngagement(hostContext, eventProperties);
                                    return;
                                case R.id.article_mail:
                                    mShareHelper.shareByMail("article");
                                    eventProperties = new HashMap();
                                    eventProperties.put("OS", "Android");
                                    eventProperties.put("Action", "ARP \u2013 Share - Footer - Email");
                                    eventProperties.put("Page", "Article Reader Page");
                                    AppUtils.trackEngagement(hostContext, eventProperties);
                                    return;
                                case R.id.article_more:
                                    mShareHelper.shareToOthers();
                                    eventProperties = new HashMap();
                                    eventProperties.put("OS", "Android");
                                    eventProperties.put("Action", "ARP \u2013 Share - Footer");
                                    eventProperties.put("Page", "Article Reader Page");
                                    AppUtils.trackEngagement(hostContext, eventProperties);
                                    return;
                                case R.id.article_twitter:
                                    mShareHelper.shareToTwitter();
                                    eventProperties = new HashMap();
                                    eventProperties.put("OS", "Android");
                                    eventProperties.put("Action", "ARP \u2013 Share - Footer - Twitter");
                                    eventProperties.put("Page", "Article Reader Page");
                                    AppUtils.trackEngagement(hostContext, eventProperties);
                                    return;
                                case R.id.article_watsapp:
                                    mShareHelper.shareToWhatsapp();
                                    eventProperties = new HashMap();
                                    eventProperties.put("OS", "Android");
                                    eventProperties.put("Action", "ARP \u2013 Share - Footer - Whatsapp");
                                    eventProperties.put("Page", "Article Reader Page");
                                    AppUtils.trackEngagement(hostContext, eventProperties);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                showSnackbar(getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Starts audio playback when the article is accessible; otherwise consumes a
     * free article or reports that the free limit is reached.
     */
    public void requestAudioPlayback(String text, String articleId, String currentLang,
                                     String currentVoice, String langAvl) {
        // When free article access is on, guests cannot play audio. Both callbacks fire: free
        // limit reached, then login required.
        if (dbHelper.isFreeAccessEnabled("Article")) {
            if (userDetails == null || userDetails.getUserID() == null
                    || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                if (navigationListener != null) {
                    navigationListener.onFreeLimitReached();
                    navigationListener.onLoginRequired();
                }
                return;
            }
        }
        // Audio plays when text is present and any of these holds: the article is already free for
        // this user, the user is gold, the language flag is "1", or the article is a covid-19
        // story.
        if (text != null && (isArticleFree(articleId)
                || userType == 1
                || langAvl.equalsIgnoreCase("1")
                || isCovidArticle)) {
            playAudio(toPlainText(text), currentLang, currentVoice);
        } else {
            // Below 10 reads, a free article is consumed and the call repeats. Consuming adds the
            // id to the read list, so with non-null text the repeat passes isArticleFree and
            // plays.
            if (freeArticlesRead < 10) {
                if (consumeFreeArticle(articleId)) {
                    requestAudioPlayback(text, articleId, currentLang, currentVoice, langAvl);
                } else if (navigationListener != null) {
                    navigationListener.onFreeLimitReached();
                }
            } else {
                // At 10 or more reads a gold-only toast shows and the free-limit callback fires.
                Toast.makeText(fragmentContext, getResources().getString(R.string.audio_gold), Toast.LENGTH_SHORT).show();
                if (navigationListener != null) {
                    navigationListener.onFreeLimitReached();
                }
            }
        }
    }

    /**
     * Resume the speech service if it is running, otherwise start it for the current article
     *
     * @param text - text to be spoken; nothing happens when null
     */
    public void startSpeechService(String text) {
        // A null text does nothing.
        if (text != null) {
            ArticleActivity mainActivity = (ArticleActivity) hostContext;
            // A running service is sent the play action to resume. Otherwise a new session starts,
            // and only if the full article has loaded.
            if (ArticleActivity.ttsServiceRunning) {
                Intent intent = new Intent(hostContext, SpeechService.class).setAction("action_play");
                hostContext.startService(intent);
            } else {
                if (fullArticle != null) {
                    Intent intent = new Intent(hostContext, SpeechService.class);
                    // Passes the URLs of every article in the pager along with this page's
                    // position, so the service can move on to neighbouring articles.
                    ArrayList<Articles> articles = ((ArticleWebPagerAdapter) pager.getAdapter()).articles;
                    ArrayList<String> urlList = new ArrayList<>();
                    for (int i = 0; i < articles.size(); i++) {
                        urlList.add(articles.get(i).getUrl());
                    }
                    intent.putExtra("user_type", userType);
                    intent.putExtra("current_article", fullArticle);
                    intent.putExtra("current_position", articlePosition);
                    intent.putStringArrayListExtra("article_url_list", urlList);
                    hostContext.startService(intent);
                }
            }
        }
    }

    /**
     * Play audio for the given text; language and voice are not used.
     *
     * @param text     Text to be spoken
     * @param language Audio language
     * @param voice    Audio voice
     */
    public void playAudio(String text, String language, String voice) {
        // Speech is delegated to the service, which receives the article itself rather than the
        // given text, language or voice.
        startSpeechService(text);
    }

    /**
     * Show an Alert Box with a custom message
     *
     * @param msg Message string
     */
    public void showMessageDialog(String msg) {
        // Builds a one-button dialog whose button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentContext, R.style.Theme_pdfPreview);
        builder.setMessage(msg);
        builder.setPositiveButton(fragmentContext.getResources().getString(R.string.ok_small), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Consumes 1 free article and shows up the content
     *
     * @return Boolean
     */
    public boolean consumeFreeArticle(String articleID) {
        // Guests are blocked once they have read 4 or more free articles. Logged-in users are not
        // capped here, because the 10-article cap is checked by the callers.
        Boolean condition = false;
        if ((freeArticlesRead >= 4 && (userDetails == null || userDetails.getUserID() == null
                || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")))) {
            condition = true;
        }
        // A guest with 3 reads is allowed: the gates are hidden, the count becomes 4 and is saved,
        // so the next attempt is blocked.
        if (!condition) {
            freeArticleLayout.setVisibility(View.GONE);
            goldBottomLayout.setVisibility(View.GONE);
            articleLoginLayout.setVisibility(GONE);
            freeArticlesRead += 1;
            UserPrefs.getInstance(getContext()).putInt("article_count", freeArticlesRead);
            accessGranted = true;
            String articlesReadStr = UserPrefs.getInstance(getContext()).getStringPref("free_article_id");
            // A stored list longer than one character gets the id appended after a comma. An empty
            // value is replaced by the id alone.
            if (articlesReadStr.length() > 1) {
                articlesReadStr = articlesReadStr + "," + articleID;
            } else {
                articlesReadStr = articleID;
            }
            UserPrefs.getInstance(getContext()).putString("free_article_id", articlesReadStr);
            // Reveals the full content by undoing the blur clamp.
            restoreContentHeight();
            return true;
        } else {
            ArticleActivity mainActivity = (ArticleActivity) hostContext;
            // Stops the activity's speech state and opens login with flags that reuse an existing
            // login screen, using request code 111.
            mainActivity.ttsPlaying = false;
            Intent intent = new Intent(hostContext, LoginNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivity.startActivityForResult(intent, 111);
            return false;
        }

    }

    @Override
    public void onItemsChanged(boolean added) {
        // Refreshes only the adapter held in storyAdapter.
        if (storyAdapter != null) {
            storyAdapter.refreshItems(added);
        }
    }

    /**
     * Show/hide the license layouts depending on whether the article is free
     *
     * @param articleId article id
     */
    public boolean checkFreeArticleAccess(String articleId, int tempFontSize) {
        // AppUtils decides whether the article is already free. If not, the full gating runs. The
        // returned flag may still be false after gating.
        if (!AppUtils.isFreeArticle(getContext(), articleId)) {
            updateArticleAccessUi();
        } else {
            freeArticleLayout.setVisibility(View.GONE);
            goldBottomLayout.setVisibility(View.GONE);
            goldLayout.setVisibility(View.GONE);
            articleLoginLayout.setVisibility(GONE);
            accessGranted = true;
            restoreContentHeight();
        }
        return accessGranted;
    }

    /**
     * Update the UI around license limits based on free articles read and usertype
     */
    public void updateArticleAccessUi() {
        // Re-reads the free count so that reads made on other pages are counted.
        freeArticlesRead = UserPrefs.getInstance(getContext()).getInt("article_count", 0);
        // Shoppable articles (value "1") and forced-free articles are unlocked outright by the
        // last branch.
        if (!fullArticle.getShoppable().equals("1") && !forceFree) {
            // Non-gold users with free article access off and fewer than 10 reads: a subscription
            // to this magazine unlocks the article, otherwise the free-article prompt shows.
            if (userType != 1 && !dbHelper.isFreeAccessEnabled("Article") && freeArticlesRead < 10) {
                if (hasActiveSubscription(magazineId, System.currentTimeMillis() / 1000L)) {
                    freeArticleLayout.setVisibility(View.GONE);
                    goldBottomLayout.setVisibility(View.GONE);
                    articleLoginLayout.setVisibility(GONE);
                    goldLayout.setVisibility(GONE);
                    accessGranted = true;
                    restoreContentHeight();
                } else {
                    freeArticleLayout.setVisibility(VISIBLE);
                    // A guest with 4 or more reads gets the login variant of the prompt and the
                    // method returns early, so the per-user text below is not set.
                    if (freeArticlesRead >= 4) {
                        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                            freeReadText.setText(String.format(fragmentContext.getResources().getString(R.string.you_read), freeArticlesRead));
                            freeContinueButton.setText(getResources().getString(R.string.login));
                            goldBottomLayout.setVisibility(GONE);
                            articleLoginLayout.setVisibility(GONE);
                            nestedScrollView.setFocusableInTouchMode(false);
                            return;
                        }
                    }
                    // Both logged-in users and guests see the count of free reads used. Guests
                    // also get the login prompt.
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                        freeReadText.setText(String.format(fragmentContext.getResources().getString(R.string.you_read1), freeArticlesRead));
                    } else {
                        loginPromptLayout.setVisibility(VISIBLE);
                        freeReadText.setText(String.format(fragmentContext.getResources().getString(R.string.you_read1), freeArticlesRead));
                    }
                }
            } else if (userType != 1 && !dbHelper.isFreeAccessEnabled("Article") && freeArticlesRead >= 10) {
                if (hasActiveSubscription(magazineId, System.currentTimeMillis() / 1000L)) {
                    freeArticleLayout.setVisibility(View.GONE);
                    goldBottomLayout.setVisibility(View.GONE);
                    articleLoginLayout.setVisibility(GONE);
                    goldLayout.setVisibility(GONE);
                    accessGranted = true;
                    restoreContentHeight();
                } else {
                    freeArticleLayout.setVisibility(View.GONE);
                    goldLabelText.setText(Html.fromHtml("  You've reached your limit on free stories."));
                    goldLabelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readerCallback != null) {
                                readerCallback.openGoldSubscription();
                            }
                        }
                    });
                    goldBottomLayout.setVisibility(VISIBLE);
                    goldLayout.setVisibility(VISIBLE);
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                        loginPromptLayout.setVisibility(GONE);
                    } else {
                        loginPromptLayout.setVisibility(VISIBLE);
                    }
                    articleLoginLayout.setVisibility(GONE);
                    nestedScrollView.setFocusableInTouchMode(false);
                }
            } else if (userType != 1 && !forceFree) {
                if (dbHelper.isFreeAccessEnabled("Article")) {
                    // Logged-in users are promoted to full access for this page.
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                        userType = 1;
                        goldBottomLayout.setVisibility(View.GONE);
                        articleLoginLayout.setVisibility(View.GONE);
                        restoreContentHeight();
                    } else {
                        // Guests see the login layout, the bottom bar is hidden and later scroll
                        // events stop toggling it.
                        goldBottomLayout.setVisibility(GONE);
                        articleLoginLayout.setVisibility(VISIBLE);
                        goldLayout.setVisibility(View.GONE);
                        blockedByGold = true;
                        if (this.readerCallback != null) {
                            this.readerCallback.toggleBottomBar(false);
                        }
                    }
                }
            } else {
                // Gold users see no gates.
                goldLayout.setVisibility(View.GONE);
                goldBottomLayout.setVisibility(View.GONE);
                articleLoginLayout.setVisibility(View.GONE);
                restoreContentHeight();
            }
        } else {
            freeArticleLayout.setVisibility(View.GONE);
            goldBottomLayout.setVisibility(View.GONE);
            articleLoginLayout.setVisibility(GONE);
            goldLayout.setVisibility(View.GONE);
            accessGranted = true;
            restoreContentHeight();
        }
    }

    /**
     * Display an already-translated article.
     */
    public void applyTranslation(TranslatedArticleDetails translatedArticleDetails, String languageCode) {
        // Mutates the loaded article in place, so later re-renders such as font changes keep the
        // translation. Only setData runs, so the access layouts stay as they were.
        this.langCode = languageCode;
        fullArticle.setTitle(translatedArticleDetails.getTitle());
        fullArticle.setShortDesc(translatedArticleDetails.getShortDesc());
        fullArticle.setArticleContent(translatedArticleDetails.getContent());
        fullArticle.setLangcode(languageCode);
        setData(fullArticle);
    }

    public Articles getCurrentArticle() {
        return article;
    }

    public GetArticle getFullArticle() {
        return fullArticle;
    }

    /** 1 gives the full article (gold or subscribed magazine), 0 the free-article rules. */
    public void setAccessMode(int accessMode) {
        this.userType = accessMode;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Toggle the font size dialog and hide it again after five seconds.
     */
    public void showFontDialogDelayed(int source) {
        if (UserPrefs.getInstance(fragmentContext).getFontSize() != 50
                && UserPrefs.getInstance(fragmentContext).getFontSize() != 60
                && UserPrefs.getInstance(fragmentContext).getFontSize() != 70
                && UserPrefs.getInstance(fragmentContext).getFontSize() != 80) {
            UserPrefs.getInstance(fragmentContext).getFontSize();
        }
        // Toggles the dialog: an open one is closed, otherwise a new one is shown.
        if (fontSizeDialog != null && fontSizeDialog.isShowing()) {
            fontSizeDialog.dismiss();
        } else {
            showFontSizeDialog();
        }
        // Cancels any earlier timer so only the latest five-second countdown runs.
        handler.removeCallbacks(hideFontDialogTask);
        hideFontDialogTask = new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss while the activity is finishing. Dismissing a dialog that is
                // already closed has no effect.
                if (!((Activity) fragmentContext).isFinishing()) {
                    fontSizeDialog.dismiss();
                }
                handler.removeCallbacks(hideFontDialogTask);
            }
        };
        handler.postDelayed(hideFontDialogTask, 5000L);
    }

    /**
     * Show No internet message
     */
    public void showNoInternet() {
        // Swaps the WebView and spinner for the offline message.
        noInternetText.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public String buildArticleScript(GetArticle data) {
        StringBuffer relatedTopics = new StringBuffer();
        data.getMagzByline();
        // Starts a fresh list that parseKeywords appends to.
        keywords = new ArrayList<>();
        boolean noMagazine = data.getMagazineID().equals("0");
        String feature = "no";
        String isCovidLinkAvailable = "false";
        // Only articles with both a magazine and an issue get the related-topics block and the
        // magazine header.
        if (!noMagazine && !data.getIssueID().equals("0")) {
            // Requires the first parsed keyword to be longer than one character. An empty keyword
            // string splits into one empty entry and falls to the else branch.
            if ((keywords = parseKeywords(data.getKeywords().trim())).size() > 0 && keywords.get(0).getKeyWord().length() > 1) {
                relatedTopics.append("<h2>Related Topics</h2>");
                feature = buildMagazineHeader(data);
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i).getKeyWord().trim();
                    // For non-gold users, a covid-19 topic makes the article free, flags a pending
                    // load on the activity and turns on the info box.
                    if (keyword.toLowerCase().contains("covid-19") && userType != 1) {
                        forceFree = true;
                        isCovidArticle = true;
                        ((ArticleActivity) hostContext).pendingLoad = true;
                        isCovidLinkAvailable = "true";
                    }
                    // Each row's id is the keyword with whitespace removed, which is what
                    // toggleTopicFollow uses when calling handleFollow. The backslash-quote
                    // sequences keep the attribute quotes intact inside the JavaScript string
                    // literal the markup is placed in.
                    relatedTopics.append(String.format(keywords.get(i).isFollowed()
                                    ? "<div id=\\\"%s\\\" class=\\\"topiRow added\\\"><span>%s</span> <a href=\\\"followunfollow://%s\\\">Following</a></div>"
                                    : "<div id=\\\"%s\\\" class=\\\"topiRow\\\"><span>%s</span> <a href=\\\"followunfollow://%s\\\">Follow</a></div>",
                            encodeForScriptMarkup(keyword.replaceAll("\\s+", "")), encodeForScriptMarkup(keyword), encodeForScriptMarkup(keyword)));
                }
            } else {
                // The sentinel "no" tells the script to leave the block out.
                relatedTopics.append("no");
                feature = buildMagazineHeader(data);
            }
        } else {
            relatedTopics.append("no");
        }
        StringBuffer script = new StringBuffer();
        // The script waits for DOMContentLoaded and then another 500 ms before changing the page.
        script.append("<script>document.addEventListener('DOMContentLoaded',function(){setTimeout(function(){");
        // An empty next id hides the template's next-article element.
        if (nextArticleId.equals("")) {
            script.append("document.getElementsByClassName('nxtArticle')[0].style.display='none';");
        }
        Gson gsonData = new Gson();

        // Gson serializes the shoppable tags, with "[]" and "{}" as defaults that match what
        // addShoppableTagsForMainImage and addShoppableTagsForOtherImages expect. Tag positions
        // are scaled from the source image to the displayed one: coord x 200 on a 1000 px source
        // shown at 500 px lands at offsetLeft + 100, minus 17 to centre the 40 px icon. Other
        // images get ids from their file names without extension, so the tag keys can find them.
        String scriptTag = "var canShowInfoBox='" + isCovidLinkAvailable + "'; var prefImgShopTags = "
                + (fullArticle.getPrefimgshoppable() != null ? gsonData.toJson(fullArticle.getPrefimgshoppable()) : "[]")
                + " ;var otherImgShopTags = "
                + (fullArticle.getOtherimgshoppable() != null ? gsonData.toJson(fullArticle.getOtherimgshoppable()) : "{}")
                + " ;var rel_topics = document.createElement('div');rel_topics.setAttribute('class', 'rel_topics');var relHTMLtxt = '"
                + relatedTopics
                + "';if (relHTMLtxt != 'no') { rel_topics.innerHTML = relHTMLtxt}var mag_FeaName = document.createElement('div');mag_FeaName.setAttribute('class', 'magFeaName');var magHtmlTxt = \""
                + feature
                + "\";if (magHtmlTxt != 'no') { mag_FeaName.innerHTML = magHtmlTxt}"
                + "var device_Height = window.screen.height;var device_Width = window.screen.width;var device_3rd_page = device_Height * 2;var device_4th_page = device_Height * 3;if (device_Width >= 768) { device_3rd_page = device_Height;device_4th_page = device_Height * 2}"
                + "var topSec_Height = document.getElementById('topSection').clientHeight;var wrp_tags = document.getElementsByClassName('wrp');var wrp_tags_p = wrp_tags[0].getElementsByTagName('p');wrp_tags[0].insertBefore(rel_topics, wrp_tags_p[wrp_tags_p.length]);wrp_tags[0].insertBefore(mag_FeaName,wrp_tags_p[wrp_tags_p.length]);"
                + "var calc_Height = 0; try { for (var i = 0; i < wrp_tags_p.length; i++) {if (i == 0) { calc_Height += topSec_Height + wrp_tags_p[i].clientHeight} else { calc_Height += wrp_tags_p[i].clientHeight}if (calc_Height < device_3rd_page) {if (relHTMLtxt != 'no') { }}else if (calc_Height > (device_4th_page + (device_Height / 3)) || calc_Height < (device_Height * 4) && false) {if (magHtmlTxt != 'no') { }}}} catch (e) { console.log(e) }"
                + "var getMagCov_div = document.getElementsByClassName('imgSec')[0];var getMagCov_img = getMagCov_div.getElementsByTagName('img')[0];var getOri_img = getMagCov_img.getAttribute('data-imgsrc');getMagCov_img.setAttribute('src', getOri_img);addShoppableTagsForMainImage(prefImgShopTags);addShoppableTagsForOtherImages(otherImgShopTags);showInfoBox(canShowInfoBox)},500)});"
                + "function handleFollow(topic,isFollowing){var elm=document.getElementById(topic);if(elm){if(isFollowing=='true'){elm.classList.remove('added');elm.classList.add('added');elm.children[1].innerHTML='Following'}else{elm.classList.remove('added');elm.children[1].innerHTML='Follow'}}}"
                + "function addShoppableTagsForMainImage(data){var mainImg=document.getElementsByClassName('mainImg_chk')[0];mainImg.parentElement.style.position='relative';if(data&&data.length){data.map(function(v,i){var anchor=document.createElement('a');anchor.href='shoppable://prefImg/'+i;anchor.classList.add('shoppingTag');var img=document.createElement('img');img.src=v.tagColor==1 ? 'file:///android_res/drawable/price_tag_white.png' :'file:///android_res/drawable/price_tag_black.png';var coord=v.coord.split(',');var newPostition={height:coord[1]/(v.height/mainImg.height),width:mainImg.offsetLeft+coord[0]/(v.width/mainImg.width),imgWidth:40,imgHeight:40};img.style.position='absolute';img.style.top=newPostition.height-17+'px';img.style.left=newPostition.width-17+'px';img.style.setProperty('width',newPostition.imgWidth+'px','important');img.style.setProperty('height',newPostition.imgHeight+'px','important');anchor.append(img);mainImg.parentElement.appendChild(anchor)})}}"
                + "function addShoppableTagsForOtherImages(data){var imgs=document.getElementsByTagName('img');if(Object.keys(data).length==0){return false}for(var i=0;i<imgs.length;i++){var imgElm=imgs[i];var srcSplit=imgElm.src.split('/');var fileName=srcSplit[srcSplit.length-1];var fileNameSplit=fileName.split('.');var id=fileNameSplit.splice(0,fileNameSplit.length-1).join('.');imgElm.id=id}for(var idx in data){var tags=data[idx];var elmImg=document.getElementById(idx);elmImg.parentElement.style.position='relative';tags.map(function(v,i){var anchor=document.createElement('a');anchor.href='shoppable://otherImg/'+idx+'/'+i;anchor.classList.add('shoppingTag');var img=document.createElement('img');img.src= v.tagColor==1 ? 'file:///android_res/drawable/price_tag_white.png' : 'file:///android_res/drawable/price_tag_black.png'; var coord=v.coord.split(',');var newPostition={height:coord[1]/(v.height/elmImg.height),width:elmImg.offsetLeft+coord[0]/(v.width/elmImg.width),imgWidth:40,imgHeight:40};img.style.position='absolute';img.style.top=newPostition.height-17+'px';img.style.left=newPostition.width-17+'px';img.style.setProperty('width',newPostition.imgWidth+'px','important');img.style.setProperty('height',newPostition.imgHeight+'px','important');img.setAttribute('data-json',JSON.stringify(v));anchor.append(img);elmImg.parentElement.appendChild(anchor)})}}"
                + "function showInfoBox(canShow) {if(canShow!='true'){return false;}var infoBox = document.createElement('section'); var infoBoxContainer = document.createElement('section');var infoBoxTitle = document.createElement('section');infoBox.setAttribute('class', 'info_box');infoBoxContainer.setAttribute('class', 'info_box--container');infoBoxTitle.setAttribute('class', 'info_box--title');infoBoxTitle.innerHTML =  '&#9432; We\\'re offering this story for free so that you can stay updated on the COVID-19 outbreak';infoBoxContainer.appendChild(infoBoxTitle);infoBox.appendChild(infoBoxContainer);document.getElementById('topSection').appendChild(infoBox);}"
                + "function removeElementsByClass(className){var elements=document.getElementsByClassName(className);while(elements.length>0){elements[0].parentNode.removeChild(elements[0])}}</script>";
        // The opening script text is emitted first, then the variables and functions.
        return script.append(scriptTag).toString();
    }

    /**
     * Encode plain text for use inside markup that is held in a JavaScript string literal
     */
    private static String encodeForScriptMarkup(String value) {
        // Null becomes an empty string.
        if (value == null) {
            return "";
        }
        // HTML-encodes the text first and then escapes backslashes and line terminators for the
        // surrounding JavaScript literal. For example a<b becomes a&lt;b, and x\y becomes x\\y.
        return TextUtils.htmlEncode(value).replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public void onToggled(boolean isAdded) {
        // Relies on addToFavourites having created and shown the loading dialog before the task
        // started.
        loadingDialog.dismiss();
        addFavLayout.setVisibility(GONE);

        showMessageDialog(magazineName + " " + fragmentContext.getResources().getString(R.string.favorite_added));
        // Sets a preference flag for a home favourites refresh and starts the metadata task.
        UserPrefs.getInstance(fragmentContext).putBoolean("home_favourite_refresh", true);
        new FavMagMetaTask(hostContext).execute();
    }

    /**
     * Split keywords (which are represented as csv string) into proper Keywords
     *
     * @param keywords Keyword string
     * @return String[]
     */
    public String[] splitKeywords(String keywords) {
        // An empty string yields one empty element, not an empty array.
        return (keywords.split(","));
    }

    @Override
    public void onClick(View view) {
        // Clicks routed to this view close the font dialog.
        fontSizeDialog.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes an open font dialog when the pager removes this page.
        if (this.fontSizeDialog != null && this.fontSizeDialog.isShowing()) {
            this.fontSizeDialog.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("EEEEE", event.getX() + " " + event.getY());
        return super.onTouchEvent(event);
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        utteranceId.equals("FINISHED");
    }

    /**
     * Build keyword entries from the comma separated keyword string,
     * marking the ones the user already follows
     *
     * @param keywordString String of keywords
     * @return ArrayList of keywords
     */
    public ArrayList<ArticleKeyword> parseKeywords(String keywordString) {

        // Each keyword's HTML entities are decoded before the follow lookup, so "Food &amp; Drink"
        // is checked as "Food & Drink". Results are appended to the keywords field, which must
        // already be a list.
        for (String keyword : splitKeywords(keywordString)) {
            ArticleKeyword key = new ArticleKeyword();
            // dbHelper is replaced with a freshly opened instance.
            dbHelper = new MagazineDatabase(getContext());
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }

            boolean followed = dbHelper.isTopicFollowed(Html.fromHtml(keyword).toString());
            key.setFollowed(followed);
            key.setKeyWord(Html.fromHtml(keyword).toString());
            keywords.add(key);
        }
        return this.keywords;
    }


    public String buildMagazineHeader(GetArticle fullArticle) {
        // The two resource strings become part of the format pattern. The featured text's
        // placeholders take the third and fourth arguments (issue name, then magazine name), and a
        // literal percent sign in either resource would have to be written %%.
        return String.format("<div class=\\\"imgSec\\\"><a href=\\\"readthismagazine://\\\"><img src=\\\"%s\\\" data-imgSrc=\\\"%s\\\"></a></div><div class=\\\"desDiv\\\"><div class=\\\"desDiv2\\\"><p>" + getResources().getString(R.string.article_featured) + "</p><a href=\\\"readthismagazine://\\\">" + getResources().getString(R.string.read_this_magazine) + "</a></div></div>", encodeForScriptMarkup(fullArticle.getCoverImage()), encodeForScriptMarkup(fullArticle.getCoverImage()), encodeForScriptMarkup(fullArticle.getIssueName()), encodeForScriptMarkup(fullArticle.getMagazineName()));
    }

    public void setGoldBottom() {
        LinearLayout.LayoutParams lparams_gold;
        LinearLayout.LayoutParams lparams_gold_big;
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        AppUtils.scaleToDensity(7.0f, this.fragmentContext);

        // Screen type "1" uses full width with 27 unit side margins. Other types take a fraction
        // of goldWidth.
        if (screenType.equals("1")) {
            int margin_small = (int) AppUtils.scaleToDensity(27.0f, fragmentContext);
            int margin_small_top_bottom = (int) AppUtils.scaleToDensity(5.0f, fragmentContext);
            AppUtils.scaleToDensity(7.0f, fragmentContext);
            lparams_gold = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams_gold_big = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams_gold.setMargins(margin_small, margin_small_top_bottom, margin_small, margin_small_top_bottom);
            lparams_gold_big.setMargins(margin_small, margin_small_top_bottom, margin_small, (int) AppUtils.scaleToDensity(10.0f, fragmentContext));
        } else {
            int width_for_goldbottom;
            if (AppUtils.getDeviceType(fragmentContext) == 1) {
                if (screenType.equals("2")) {
                    // (float) (goldWidth / 3) divides as integers before converting, so 1000 gives
                    // 333, while goldWidth / 3f gives 333.33.
                    width_for_goldbottom = (int) AppUtils.scaleToDensity((float) (goldWidth / 3), fragmentContext);
                } else {
                    width_for_goldbottom = (int) AppUtils.scaleToDensity(goldWidth / 3f, fragmentContext);
                }
            } else if (screenType.equals("2")) {
                width_for_goldbottom = (int) AppUtils.scaleToDensity(goldWidth / 3.5f, fragmentContext);
            } else {
                width_for_goldbottom = (int) AppUtils.scaleToDensity((float) (goldWidth / 5), fragmentContext);
            }
            int margin_small = (int) AppUtils.scaleToDensity(5.0f, fragmentContext);
            int alpha_pixel_for_goldbottom = (int) AppUtils.scaleToDensity(10.0f, fragmentContext);
            lparams_gold = new LinearLayout.LayoutParams(width_for_goldbottom, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams_gold_big = new LinearLayout.LayoutParams(width_for_goldbottom, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams_gold.setMargins(margin_small, alpha_pixel_for_goldbottom, margin_small, alpha_pixel_for_goldbottom);
            lparams_gold_big.setMargins(margin_small, alpha_pixel_for_goldbottom, margin_small, (int) AppUtils.scaleToDensity(10.0f, fragmentContext));
        }

    }

    /**
     * Should be called if this article is the last one in the list
     *
     * @param isLastItem is last Item
     */
    public void setLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
    }

    /**
     * Set Magazine name
     *
     * @param mName - Magazine Name
     */
    public void setMagazineName(String mName) {
        this.magazineName = mName;
    }

    /**
     * Check whether the user may read this article: gold user, free access,
     * or the article is already in the read list
     */
    public boolean isArticleFree(String articleId) {
        // Also refreshes freeArticlesRead from the preferences as a side effect.
        freeArticlesRead = UserPrefs.getInstance(getContext()).getInt("article_count", 0);
        Boolean isFree = false;
        String articlesReadStr = UserPrefs.getInstance(getContext()).getStringPref("free_article_id");
        // The read list is stored as comma-separated ids. For "12,40,7", the id "40" counts as
        // already read.
        String[] articleList = articlesReadStr.split(",");
        for (int i = 0; i < articleList.length; i++) {
            if (articleList[i].equals(articleId)) {
                isFree = true;
            }
        }
        // Access is granted to gold users, when free article access is on, or when the id is in
        // the read list.
        return userType == 1 || dbHelper.isFreeAccessEnabled("Article") || isFree;
    }

    /**
     * Init View once adapter calls it
     */
    public void initView() {
        // Must run before any other method that reads views, the database or the user. The adapter
        // calls it once the page is created.
        dbHelper = new MagazineDatabase(getContext());
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        userDetails = dbHelper.getUserDetails();
        setupHooks();
        if (getContext() instanceof ArticleViewObserver) {
            this.nextArticleListener = (ArticleViewObserver) getContext();
        }

        if (fragmentContext instanceof ReaderCallback) {
            readerCallback = (ReaderCallback) fragmentContext;
        }
        screenType = getResources().getString(R.string.screen_type);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached at the end of setup with addView.
        View carouselView = inflater.inflate(R.layout.article_webview_new, null);
        webViewParent = carouselView.findViewById(R.id.web_view_parent);
        articleLoginLayout = carouselView.findViewById(R.id.article_login_layout);
        hostContext = getContext();
        // A placeholder dialog so the name-click handler can call isShowing before the first popup
        // is built.
        magazinePopup = new Dialog(fragmentContext);
        shareArticleEnabled = UserPrefs.getInstance(fragmentContext)
                .getBoolean("shareArticle", false);
        goldBottomLayout = carouselView.findViewById(R.id.goldBottomLayout);
        goldLabelText = carouselView.findViewById(R.id.txtGoldLable);
        noInternetText = carouselView.findViewById(R.id.nointernet);
        backArrow = carouselView.findViewById(R.id.backarrow);
        loginButton = carouselView.findViewById(R.id.article_login_button);
        freeReadText = carouselView.findViewById(R.id.article_free_read);
        freeContinueButton = carouselView.findViewById(R.id.article_free_continue_button);
        relatedStoriesTitle = carouselView.findViewById(R.id.related_stories);
        moreStoriesTitle = carouselView.findViewById(R.id.more_stores_title);
        nextArrowLayout = carouselView.findViewById(R.id.nextArrowLayout);
        favLayout = carouselView.findViewById(R.id.fav_layout);
        addFavLayout = carouselView.findViewById(R.id.add_fav_lay);
        bottomBarLayout = carouselView.findViewById(R.id.bottomBarLayout);
        blurLayout = (LinearLayout) carouselView.findViewById(R.id.layout_blur);
        tryFreeButton = carouselView.findViewById(R.id.btn_try_free_for_30_days);
        magazinesCountText = carouselView.findViewById(R.id.txtMagazinesCount);

        favText = carouselView.findViewById(R.id.txtFav);
        loginText = carouselView.findViewById(R.id.txtLogin);
        favLayout.setVisibility(GONE);
        bottomBarLayout.setVisibility(GONE);
        favImage = carouselView.findViewById(R.id.fav_image);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ArticleActivity) hostContext).startActivityForResult(new Intent(hostContext, LoginNewActivity.class), 111);
            }
        });
        progressBar = carouselView.findViewById(R.id.progress);
        // Only when the trial is consumed on screen type "1" does goldWidth take the screen width.
        if (AppUtils.isTrialConsumed(fragmentContext) && screenType.equals("1")) {
            goldWidth = getWidth1();
        }
        screenHeight = getHeight1();
        setGoldBottom();
        nestedScrollView = carouselView.findViewById(R.id.nestedScrollView);
        userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
        // Must exist before setupWebView, which attaches it to the WebView.
        chromeClient = new FullscreenChromeClient();
        snackbarAnchor = carouselView.findViewById(R.id.ishopping_relative);
        paginationMenu = carouselView.findViewById(R.id.paginationMenu);
        magazineNameView = carouselView.findViewById(R.id.magName);
        freeArticleLayout = carouselView.findViewById(R.id.freearticle_layout);
        goldLayout = carouselView.findViewById(R.id.parent_gold_layout);
        loginPromptLayout = carouselView.findViewById(R.id.gold_layout_login);
        dbHelper = new MagazineDatabase(hostContext);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        userDetails = dbHelper.getUserDetails();
        // A subscription of type "1" for this user gives full access (userType 1).
        if (dbHelper.hasSubscription(userDetails.getUuID(), "1")) {
            userType = 1;
        } else {
            userType = 0;
        }
        // Creates the first WebView. reloadWebView replaces it later in the same parent.
        webView = new CustomWebView(getContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webViewParent.addView(webView);
        setupWebView(webView);
        addView(carouselView);
        fontLevel = getFontSize();
        // Online with an article: fetch from the API. Offline with a user id: try the saved copy.
        // In any other case, including no saved copy, the offline message shows.
        if (AppUtils.isNetworkAvailable(getContext()) && article != null) {
            fetchArticle(article.getUrl());
        } else if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            fullArticle = dbHelper.getSavedArticle(userDetails.getUuID(), article.getArtid());
            if (fullArticle != null) {
                reloadArticle();
            } else showNoInternet();
        } else {
            showNoInternet();
        }
        paginationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (readerCallback != null) {
                    readerCallback.onPaginationMenuClick();
                }
            }
        });
        magazineNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "Magazine" placeholder closes the reader. For other names, offline taps do
                // nothing and an open popup is not rebuilt.
                if (magazineName.equals("Magazine")) {
                    ((ArticleActivity) fragmentContext).closeActivity();
                } else if (AppUtils.isNetworkAvailable(getContext())) {
                    if (!magazinePopup.isShowing()) {
                        // Rebuilds the popup on every opening so it shows the current magazine
                        // fields.
                        magazinePopup = new Dialog(fragmentContext);
                        magazinePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        magazinePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        magazinePopup.setContentView(R.layout.article_magazine_popup);
                        ImageView magImgView = (ImageView) magazinePopup.findViewById(R.id.mag_img);
                        LinearLayout magazineCloseBtn = (LinearLayout) magazinePopup.findViewById(R.id.magazine_closebtn);
                        magazineCloseBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (magazinePopup.isShowing()) {
                                    magazinePopup.dismiss();
                                }
                            }
                        });
                        imageLoader.loadImage(coverImage, magImgView);
                        // The cover is 120 by 170 density units with 10 unit margins on the left,
                        // top and bottom.
                        LinearLayout.LayoutParams lparams_mag_pop = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(120.0f, fragmentContext), (int) AppUtils.scaleToDensity(170.0f, fragmentContext));
                        int margin_lparms_pop = (int) AppUtils.scaleToDensity(10.0f, fragmentContext);
                        lparams_mag_pop.leftMargin = margin_lparms_pop;
                        lparams_mag_pop.topMargin = margin_lparms_pop;
                        lparams_mag_pop.bottomMargin = margin_lparms_pop;
                        magImgView.setLayoutParams(lparams_mag_pop);
                        ((TextView) magazinePopup.findViewById(R.id.magazineTitle)).setText(magazineName);
                        ((TextView) magazinePopup.findViewById(R.id.magazineTitleTxt)).setText(Html.fromHtml(String.format(getResources().getString(R.string.article_featured), issueName, magazineName)));
                        ((TextView) magazinePopup.findViewById(R.id.readBtn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Guests are sent to login when free article access is on. Others
                                // open the issue at the article's start page with request code
                                // 102.
                                if (dbHelper.isFreeAccessEnabled("Article")
                                        && (userDetails == null
                                        || userDetails.getUserID() == null
                                        || userDetails.getUserID().isEmpty()
                                        || userDetails.getUserID().equals("0"))) {
                                    if (navigationListener != null) {
                                        navigationListener.onLoginRequired();
                                    }
                                } else {
                                    Intent i = new Intent(fragmentContext, IssueActivityNew.class);
                                    i.putExtra("magazine_id", magazineId);
                                    i.putExtra("issueId", issueId);
                                    i.putExtra("pNo", startPage);
                                    ((Activity) fragmentContext).startActivityForResult(i, 102);
                                }
                            }
                        });
                        ScrollView magLayout = (ScrollView) magazinePopup.findViewById(R.id.layout_magazine);
                        LinearLayout.LayoutParams lparam;
                        // Screen type "1" uses the full width. Other types use 60 percent of the
                        // screen width.
                        if (screenType.equalsIgnoreCase("1")) {
                            lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            lparam = new LinearLayout.LayoutParams((int) (AppUtils.getScreenSize(fragmentContext).x * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        lparam.gravity = Gravity.CENTER;
                        magLayout.setLayoutParams(lparam);
                        magazinePopup.show();
                    }
                }
            }
        });
        // Refreshes the activity's adapter before consuming a free article for this page.
        freeContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ArticleActivity) fragmentContext).refreshAdapter();
                consumeFreeArticle(article.getArtid());
            }
        });

        moreStoriesRecycler = carouselView.findViewById(R.id.more_stores_recycler);
        relatedStoriesRecycler = carouselView.findViewById(R.id.related_stories_recycler);
        // Single-column grids, so the cards stack vertically.
        GridLayoutManager glm = new GridLayoutManager(
                fragmentContext, 1);
        GridLayoutManager glm1 = new GridLayoutManager(
                fragmentContext, 1);
        moreStoriesRecycler.setLayoutManager(glm);
        relatedStoriesRecycler.setLayoutManager(glm1);

        // An empty next id hides the arrow.
        if (nextArticleId.equalsIgnoreCase("") || nextArticleId == null) {
            nextArrowLayout.setVisibility(GONE);
        } else {
            nextArrowLayout.setVisibility(VISIBLE);
        }
        nextArrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap eventProperties = new HashMap();
                eventProperties.put("OS", "Android");
                eventProperties.put("Action", "SRP - Next Click");
                eventProperties.put("Page", "Stories Reader Page");
                eventProperties.put("Type", "Stories Reader Page");
                AppUtils.trackEngagement(fragmentContext, eventProperties);
                nextArticleListener.showNextArticle();
            }
        });


        // Once the trial is used, the button offers a subscription instead of the free trial. Both
        // paths open the gold subscription screen.
        if (AppUtils.isTrialConsumed(hostContext)) {
            tryFreeButton.setText(getResources().getString(R.string.subscribe_now));
        }

        tryFreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isTrialConsumed(fragmentContext)) {
                    HashMap eventProperties = new HashMap();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Gold Subscription Page");
                    eventProperties.put("Action", "SRP - Try Free for 30 Days");
                    eventProperties.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(fragmentContext, eventProperties);

                } else {
                    HashMap eventProperties = new HashMap();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Gold Subscription Page");
                    eventProperties.put("Action", "SRP - Subscribe");
                    eventProperties.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(fragmentContext, eventProperties);
                }

                if (readerCallback != null) {
                    readerCallback.openGoldSubscription();
                }
            }
        });


        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ArticleActivity) hostContext).startActivityForResult(new Intent(hostContext, LoginNewActivity.class), 111);
            }
        });


        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                           int oldScrollX, int oldScrollY) {
                    // Runs only for locked non-gold pages that are not waiting on a login.
                    if (!blockedByGold && userType == 0 && !accessGranted) {
                        Rect rect = new Rect();
                        nestedScrollView.getHitRect(rect);

                        // getLocalVisibleRect updates rect, so the checks run in this exact order
                        if (favLayout.getLocalVisibleRect(rect) && !goldLayout.getLocalVisibleRect(rect)
                                || !goldLayout.getLocalVisibleRect(rect)
                                && (moreStoriesRecycler.getLocalVisibleRect(rect)
                                || relatedStoriesRecycler.getLocalVisibleRect(rect))) {
                            // When the card lists or the favourite row are on screen and the gold
                            // layout is not, the bottom bar is shown once. Scrolling back away
                            // hides it once.
                            if (readerCallback != null) {
                                if (headerVisible) {
                                    readerCallback.toggleBottomBar(true);
                                }
                                headerVisible = false;
                                footerVisible = true;
                            }
                        } else {
                            if (readerCallback != null) {
                                if (footerVisible) {
                                    readerCallback.toggleBottomBar(false);
                                }
                                footerVisible = false;
                                headerVisible = true;
                            }
                        }
                    }
                }
            });
        }
        // Starts the page clamped to one screen with the blur strip until access is granted.
        adjustBlurLayoutHeight();
        ArrayList<AppConfigModel> appConfigModel = dbHelper.getAppConfig();

        // A fallback count string is used when no app configuration row exists.
        String mags = "7,500";
        if (appConfigModel != null && appConfigModel.size() > 0) {
            mags = appConfigModel.get(0).getMags();
        }
        magazinesCountText.setText(String.format(getResources().getString(R.string.read_stories), mags));

    }

    public void pauseSpeech() {
        // Asks the speech service to pause through a start command.
        Intent intent = new Intent(hostContext, SpeechService.class).setAction("action_pause");
        hostContext.startService(intent);
    }

    public int toDp(float dpValue) {
        // Divides by the scaled density and truncates. At density 3, 69 gives 23, and at 2.75 it
        // gives 25.
        float scale = this.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue / scale);
    }

    public void reloadArticle() {
        // Renders first, so fullArticle and its identity fields are set before the access check
        // reads them.
        setData(fullArticle);
        checkFreeArticleAccess(article.getArtid(), UserPrefs.getInstance(hostContext).getFontSize());
    }

    public void setupHooks() {
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {

    }

    public void resetState() {

    }

    @Override
    public void onInit(int status) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Implemented by the host activity to react when a free limit is hit or a login is needed.
     */
    public interface ReaderNavigationListener {
        void onFreeLimitReached();

        void onLoginRequired();
    }

    /**
     * Puts HTML5 full-screen video on top of the activity by adding the page's custom view to the
     * decor view, and removes it when playback leaves full screen.
     */
    private class FullscreenChromeClient extends WebChromeClient {
        private View customView;

        @Override
        public void onHideCustomView() {
            // Removes the overlay and then lets the WebView restore itself. A failing callback is
            // caught and printed.
            if (customView != null) {
                ((FrameLayout) ((Activity) fragmentContext).getWindow().getDecorView()).removeView(customView);
                customView = null;
            }
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception fv) {
                fv.printStackTrace();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // Reflection into a platform-internal video class. Any failure is caught and
                // printed, and the overlay logic below still runs.
                Field f = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView").getDeclaredField("this$0");
                f.setAccessible(true);
                Field playerField = f.getType().getSuperclass().getDeclaredField("mPlayer");
                playerField.setAccessible(true);
                Field uriField = f.getType().getSuperclass().getDeclaredField("mUri");
                uriField.setAccessible(true);
                Object videoSurfaceView = f.get(((FrameLayout) view).getChildAt(0));

                MediaPlayer player = (MediaPlayer) playerField.get(videoSurfaceView);
                if (player.isPlaying()) {
                    player.stop();
                    player.getCurrentPosition();
                } else if (!(player.getCurrentPosition() == player.getDuration() || player.getCurrentPosition() <= 0)) {
                    player.getCurrentPosition();
                }


                Uri uri = (Uri) uriField.get(videoSurfaceView);

                customViewCallback = callback;
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // A second full-screen request while one is showing is rejected at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customViewCallback = callback;
            customView = view;
            ((FrameLayout) ((Activity) fragmentContext).getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * WebView client for the HTML content
     */
    class HtmlViewWebClient extends WebViewClient {
        public HtmlViewWebClient() {
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // The spinner hides as soon as the first frame of the page is visible.
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Locked pages for non-gold users show the gold layout after load. Guests also see the
            // login prompt.
            if (userType == 0 && !accessGranted) {
                goldLayout.setVisibility(VISIBLE);
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    loginPromptLayout.setVisibility(GONE);
                } else {
                    loginPromptLayout.setVisibility(VISIBLE);
                }
            }
            // Runs after every load, which also restarts the more-stories and related-stories
            // loads.
            setupFavouriteButton();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // PDFs, store links and certain video links open outside the app in a new task.
            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google.com") || url.contains("youtube.com")) {
                fragmentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } else if (url.startsWith("shoppable://prefImg/")) {
                String index = url.substring(20);
                ProductBottomSheetFragment dialog = new ProductBottomSheetFragment(fullArticle.getPrefimgshoppable()[Integer.parseInt(index)], issueId);
                ArticleActivity activity = (ArticleActivity) fragmentContext;
                dialog.show(activity.getSupportFragmentManager(), "ecommerce");
                return true;
            } else if (url.startsWith("shoppable://otherImg/")) {
                String path = url.substring(21);
                String[] ids = path.split("/");
                Prefimgshoppable[] tagArr = fullArticle.getOtherimgshoppable().get(ids[0]);
                Prefimgshoppable currentElm = null;
                // An image without tags consumes the click silently.
                if (tagArr == null) {
                    return true;
                }
                if (ids.length > 1) {
                    currentElm = tagArr[Integer.parseInt(ids[1])];
                } else {
                    currentElm = tagArr[0];
                }
                new ProductBottomSheetFragment(currentElm, issueId).show(((ArticleActivity) fragmentContext).getSupportFragmentManager(), "ecommerce");
                return true;
            } else if (url.startsWith("mailto")) {
                // Mail links and app-store links of the other store scheme are consumed without
                // opening anything.
                return true;
            } else {
                if (url.startsWith("itms-apps")) {
                    return true;
                }
                // New users are asked to log in. Others stop speech and open the PDF reader using
                // the last three path segments as magazine, edition and page, so a path ending in
                // /m1/e2/5 opens page 5.
                if (url.contains("https://www.reader.example/share/")) {
                    if (UserPrefs.getInstance(hostContext).getStringPref("isNewUser").equals("1")) {
                        if (ArticleWebPageFragment.this.navigationListener != null) {
                            ArticleWebPageFragment.this.navigationListener.onLoginRequired();
                        }
                    } else {
                        HashMap eventProperties = new HashMap();
                        eventProperties.put("OS", "Android");
                        eventProperties.put("Action", "SRP - Read Full story");
                        eventProperties.put("Page", "Stories Reader Page");
                        eventProperties.put("Type", "Magazine Reader Page");
                        AppUtils.trackEngagement(hostContext, eventProperties);
                        ((ArticleActivity) fragmentContext).stopSpeech();

                        UserPrefs.getInstance(hostContext).putInt("purchase", 1);
                        Uri aUrl = Uri.parse(url);
                        List<String> url_paths = aUrl.getPathSegments();
                        aUrl.getQueryParameter("mid");
                        aUrl.getQueryParameter("issueId");
                        aUrl.getQueryParameter("pNo");
                        Intent intent = new Intent(fragmentContext, PDFActivity.class);
                        intent.putExtra("magazineId", url_paths.get(url_paths.size() - 3));
                        intent.putExtra("editionId", url_paths.get(url_paths.size() - 2));
                        intent.putExtra("page", url_paths.get(url_paths.size() - 1));
                        intent.putExtra("user_selected", "bookmark");
                        fragmentContext.startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith("articlefacebook://")) {
                    // Each share scheme in the template footer maps to its share option id.
                    shareArticle(R.id.article_facebook);
                    return true;
                } else if (url.startsWith("articletwiter://")) {
                    shareArticle(R.id.article_twitter);
                    return true;
                } else if (url.startsWith("articlemail://")) {
                    shareArticle(R.id.article_mail);
                    return true;
                } else if (url.startsWith("articlewhatsapp://")) {
                    shareArticle(R.id.article_watsapp);
                    return true;
                } else if (url.startsWith("articlemore://")) {
                    shareArticle(R.id.article_more);
                    return true;
                } else if (url.startsWith("followunfollow://")) {
                    // Following a topic requires a user id. Without one the login callback fires.
                    if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty()) {
                        if (ArticleWebPageFragment.this.navigationListener != null) {
                            ArticleWebPageFragment.this.navigationListener.onLoginRequired();
                        }
                        return true;
                    }
                    // The keyword is the text after the scheme, with HTML entities decoded before
                    // it is toggled.
                    String[] parts = url.split("://");
                    String rawKeyword = parts[1];
                    String formattedKeyword = Html.fromHtml(rawKeyword).toString();
                    toggleTopicFollow(formattedKeyword);
                    return true;
                } else if (url.startsWith("nextarticle://")) {
                    nextArticleListener.showNextArticle();
                    return true;
                } else if (url.startsWith("readthismagazine://")) {
                    // Same access rule as the share link. Others stop speech and open the issue at
                    // the article's start page.
                    if (UserPrefs.getInstance(hostContext).getStringPref("isNewUser").equals("1")) {
                        if (ArticleWebPageFragment.this.navigationListener != null) {
                            ArticleWebPageFragment.this.navigationListener.onLoginRequired();
                        }
                    } else {
                        HashMap eventProperties = new HashMap();
                        eventProperties.put("OS", "Android");
                        eventProperties.put("Action", "SRP - Read Magazine - Button Click");
                        eventProperties.put("Page", "Stories Reader Page");
                        eventProperties.put("Type", "Magazine Reader Page");
                        AppUtils.trackEngagement(hostContext, eventProperties);
                        ((ArticleActivity) fragmentContext).stopSpeech();
                        Intent intent = new Intent(hostContext,
                                IssueActivityNew.class);
                        intent.putExtra("magazine_id", magazineId);
                        intent.putExtra("issueId", issueId);
                        intent.putExtra("pNo", startPage);
                        fragmentContext.startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith("https://") || url.startsWith("http://")) {
                    Uri aUrl = Uri.parse(url);
                    // A shop link carrying mg_id is logged as an ecommerce event and the parameter
                    // is removed before opening. For "...?a=1&mg_id=55" the opened URL is
                    // "...?a=1". The removal only matches when mg_id is preceded by "&".
                    String trackId = aUrl.getQueryParameter("mg_id");
                    if (trackId != null && !trackId.equals("")) {
                        HashMap eventProperties = new HashMap();
                        eventProperties.put("OS", "Android");
                        eventProperties.put("Name", "SRP - Shop Now");
                        eventProperties.put("IssueId", issueId);
                        eventProperties.put("Url", url);
                        eventProperties.put("UniqId", trackId);
                        eventProperties.put("Title", "");
                        eventProperties.put("Page No", "");
                        eventProperties.put("Page", "Stories Reader Page");
                        AppUtils.trackEcommerce(hostContext, eventProperties);
                        url = url.replace("&mg_id=" + trackId, "");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragmentContext.startActivity(intent);
                    return true;
                } else {
                    // Any other scheme opens inside the app's own web page screen.
                    Intent intent = new Intent(hostContext, WebPageActivity.class);
                    intent.putExtra("url", url);
                    fragmentContext.startActivity(intent);
                    return true;
                }
            }
        }
    }
}
