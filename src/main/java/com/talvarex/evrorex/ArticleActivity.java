/*
 * Shows a swipeable pager of articles and runs the reading features around it: a read-aloud
 * player, sharing, saving, translation, read-time logging and a Google Play gold purchase.
 * onCreate calls init, setupToolbarAndViews and loadArticles in that order. loadArticles fills
 * articleList from extras, a stored file, the saved-articles database or a network fetch, then
 * reloadPager works out accessMode and setupPager builds the adapter. pageChangeListener keeps
 * currentIndex, the arrows, the thumbnail strip and readerLog in step, and onPause turns readerLog
 * into read events. Speech runs in SpeechService, which this screen drives with intent actions and
 * which answers over the "SpeechServiceUpdates" local broadcast.
 */
package com.talvarex.evrorex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.talvarex.evrorex.ezreadpluscontents.EZReadPlusContentsActivity;
import com.talvarex.evrorex.fragment.ArticleWebPageFragment;
import com.talvarex.evrorex.fragment.ArticleWebViewLayout;
import com.talvarex.evrorex.goldpayment.GoldPaymentActivityNew;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AddArticle;
import com.talvarex.evrorex.models.AddArticleResponse;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.DeleteArticle;
import com.talvarex.evrorex.models.DeleteArticleResponse;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.KinesisArticleReader;
import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.models.TranslatedArticleDetails;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.PdfItem;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.GoldSubscription;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.loginnew.EmailPreferenceDialog.SyncListener;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.views.ArticleParentViewPager;
import com.talvarex.evrorex.widget.EvrorexWidgetProvider;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import app.database.MagazineDatabase;
import app.adapters.LanguageAdapter;
import d6.TextFormatter;
import com.talvarex.evrorex.api.ApiClient;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import com.talvarex.evrorex.task.FavoriteToggleTask;
import com.talvarex.evrorex.task.ArticleTranslateTask;
import com.talvarex.evrorex.task.StoriesLanguagesTask;
import com.talvarex.evrorex.task.ArticleDetailsTask;

/**
 * Every interface listed here is a callback that this one activity answers. Pages, background
 * tasks, the language list, the purchase dialogs and the billing flow all report back to it, so
 * most of the state below is plain fields shared between those callbacks.
 */
public class ArticleActivity extends AppCompatActivity implements ArticleViewObserver, ReaderCallback, PurchaseFlowListener, GoldSubscription.OnSubscriptionListener, SyncListener, FavoriteToggleTask.ToggleListener, ArticleDetailsTask.ArticleDetailsCallback, ArticleWebPageFragment.ReaderNavigationListener, ArticleTranslateTask.ArticleTranslateListener, StoriesLanguagesTask.LanguagesCallback, LanguageAdapter.LanguageSelectionListener, InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, PurchaseDialogFragment.PurchaseCallback {
    /**
     * Static, so the value outlives this screen and every instance sees it. startTts refreshes it
     * from the "tts_service_running" preference, the "-1" speech broadcast sets it true, and the
     * "0" broadcast, stopTtsService and stopSpeech clear it.
     */
    public static boolean ttsServiceRunning;
    private LinearLayout bottomSheetLayout;
    private LinearLayout expandLayout;
    private LinearLayout collapseLayout;
    private ProgressBar progressBar;
    private ImageView expandArrow;
    private Button trialButton;
    private BottomSheetBehavior bottomSheet;
    private TextView magazinesCountText;
    private ImageView playPauseButton;
    private ImageView mediaCoverImage;
    private ImageView nextButton;
    private ArrayList<NewsLanguageModel> languageModels;
    private Dialog languageDialog;
    private ProgressBar mediaProgress;
    /**
     * The detailed article that the player or the save action works on. Speech, save, the
     * broadcasts and onPause all reassign it from pagerAdapter.getArticle, so read it only right
     * after such a lookup. The code checks it for null because the adapter may have no loaded
     * article at a position.
     */
    private GetArticle currentGetArticle;
    private ImageView ttsSettingsButton;
    private CardView playerControl;
    /**
     * Source list of the pager. loadArticles and onArticleLoaded replace it rather than only
     * editing it, and setupPager hands the current list to the adapter, so positions in this list
     * line up with pager positions.
     */
    private ArrayList<Articles> articleList = new ArrayList<>();
    /**
     * startIndex is the pager position to open at, taken from the "position" extra and clamped by
     * loadArticles. currentIndex follows the pager's current item but is updated only near the end
     * of onPageSelected, so during that method it still holds the page being left.
     */
    private int startIndex = 0, currentIndex = 0;
    private String androidId = "";
    /**
     * Set to 1 when the user has active gold access, or when the current magazine is subscribed
     * and a real user id (not empty or "0") is known; otherwise 0. reloadPager and
     * refreshFavoriteState compute it; the adapter, the player's next and previous buttons and
     * setBottomSheetVisible read it.
     */
    private int accessMode = 0;
    ArticleWebPagerAdapter pagerAdapter;
    public ArticleParentViewPager viewPager;
    /**
     * Receives one page-read record per qualifying readerLog entry when onPause flushes the log.
     */
    private app.evrorex.client.AppShareHelper readLogger;
    private ProgressDialog progressDialog;
    /**
     * Together with pendingOrderResponse, holds the last order that handleOrderSuccess launched.
     * retryPayment replays this pair, and onPurchasesUpdated reports errors against the response's
     * order id.
     */
    private InitPlaceOrderRequest pendingOrderRequest;
    private String deepLinkUrl;
    private String shareDescription;
    /**
     * Only decides which engagement action speakCurrentArticle logs. The first call moves it from
     * START to PAUSE, later calls alternate between PAUSE and PLAY, and it never returns to START
     * while this screen lives.
     */
    private PlaybackState playbackState = PlaybackState.START;
    /**
     * Elapsed-realtime stamp of the last accepted subscribe tap. onSubscribeClick uses it to drop
     * taps that come less than a second apart.
     */
    private long lastClickTime = 0L;
    private GoldSubscription goldSubscription;
    private Values billingValues;
    /**
     * Product details keyed by product id, replaced by onSkuDetailsLoaded. handleOrderSuccess
     * needs the ordered product to be in this map, and the purchase trackers read prices from it.
     */
    private Map<String, ProductDetails> skuDetailsMap = new HashMap<>();
    /**
     * Country sent with page reads by default; init replaces it with the user's country code when
     * that code is non-empty.
     */
    private String countryCode = "US";
    private String deviceId;
    private InitPlaceOrderResponseNew pendingOrderResponse;
    /**
     * Both codes hold the same value. onActivityResult compares them with the result code, not the
     * request code, so any screen that returns 420 triggers the saved-ids and access refresh
     * there.
     */
    int loginRequestCode = 420;
    int subscribeRequestCode = 420;
    private String userId;
    /**
     * Sent with every page-read record; init copies the user's gender and birth year over these
     * "0" defaults.
     */
    private String userGender = "0";
    private String userBirthYear = "0";
    private String storeId;
    private String deviceType;

    /**
     * Filled from the package info in onCreate and sent in the device block of the transaction
     * report that onPurchasesUpdated builds. If the package lookup fails they stay "" and 0.
     */
    private String appVersionName = "";
    private int appVersionCode = 0;

    /**
     * Logs a failure at most once per trackStart. The flag is cleared on the first log, so any
     * further failures before the next trackStart are dropped. The purchase listener passes an
     * empty label.
     */
    private void trackFailure(String action, String label) {
        if (analyticsStarted) {
            analyticsStarted = false;
            new FlurryTracker(this).logFailure("ArticleActivity", action, label);
        }
    }

    /**
     * Arms trackFailure and logs a start event. onActivityResult calls it when it reopens the
     * payment screen.
     */
    private void trackStart() {
        analyticsStarted = true;
        new FlurryTracker(this).logStart("ArticleActivity");
    }

    private TextView mediaTitle;
    public Menu menu;

    /**
     * Starts reading the current page aloud, or points a running service at it. When the stored
     * flag says no service runs, the positions are recorded and refreshSpeech starts the chain
     * that ends in speakCurrentArticleNow. When a running service is on another page, an
     * "action_notify_position" intent carries currentIndex to it. A running service already on
     * this page gets nothing.
     */
    public void startTts() {
        ttsServiceRunning = UserPrefs.getInstance(ArticleActivity.this).getBoolean("tts_service_running", false);
        if (!ttsServiceRunning) {
            mediaProgress.setVisibility(View.VISIBLE);
            // lastViewPosition holds the pager item and playbackPosition holds the page to speak.
            // speakCurrentArticleNow reads playbackPosition to pick the article, so it must be set
            // before refreshSpeech runs.
            lastViewPosition = viewPager.getCurrentItem();
            playbackPosition = currentIndex;
            ttsPlaying = true;
            refreshSpeech();
        } else if (playbackPosition != viewPager.getCurrentItem()) {
            mediaProgress.setVisibility(View.VISIBLE);
            lastViewPosition = viewPager.getCurrentItem();
            final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
            serviceIntent.setAction("action_notify_position");
            serviceIntent.putExtra("position", currentIndex);
            // From API 26 a service that moves to the foreground is started with
            // startForegroundService, and older releases use startService. The same switch appears
            // wherever this screen sends SpeechService an action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

    private ImageLoader imageLoader;
    private String priceAmount;
    private String priceText;
    private String currencyCode;
    private MagazineDatabase dataManager;
    private UserDetails userDetails;
    /**
     * Value of the "from" extra that selects the fetch-by-id route in loadArticles and makes
     * setupPager add the fetched article to the adapter.
     */
    private final String sourceTag = "shared_articles";
    /**
     * Holds one entry per page selection. While the screen runs, each entry's duration holds the
     * wall-clock time its page was selected; onPause turns these stamps into elapsed times and
     * then empties the list.
     */
    private final ArrayList<KinesisArticleReader> readerLog = new ArrayList<>();
    private boolean analyticsStarted = false;
    private int childPosition = 0;
    /**
     * Runs for every page the pager selects. setupPager also calls it by hand for the first page,
     * because setCurrentItem runs there before the listener is added.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {

            // Sets the arrows by position. With 5 articles, position 0 dims (alpha 0.5) and
            // disables the previous arrow, position 4 does the same to the next arrow, and
            // positions 1–3 enable both. A single article hides both arrows. An empty list falls
            // into the position-0 case.
            if (articleList.size() == 1) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else if (position == 0) {
                prevButton.setVisibility(View.VISIBLE);
                prevButton.setAlpha(0.5f);
                prevButton.setEnabled(false);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                nextButton.setAlpha(1f);
            } else if (position == articleList.size() - 1) {
                prevButton.setVisibility(View.VISIBLE);
                prevButton.setEnabled(true);
                prevButton.setAlpha(1f);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setAlpha(0.5f);
                nextButton.setEnabled(false);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setEnabled(true);
                prevButton.setAlpha(1f);
                nextButton.setEnabled(true);
                nextButton.setAlpha(1f);
            }
            // Lets updateThumbnail, called at the end of this method, show the thumbnail strip
            // again after the user closed it on the previous page.
            navVisible = true;

            if (articleList != null && articleList.size() > 0) {

                markArticleRead(position);
                final KinesisArticleReader readerModel = new KinesisArticleReader();
                final Articles article = articleList.get(position);
                // The animator steps forward on each selection. For pages that are neither first
                // nor last the strip is hidden here, but updateThumbnail at the end of this method
                // can show it again when the page has a thumbnail URL.
                if (articleAnimator != null) {
                    articleAnimator.showNext();
                }

                if (position != 0 && position != articleList.size() - 1) {
                    articleAnimator.setVisibility(View.GONE);
                    closeThumbButton.setVisibility(View.GONE);
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                // currentIndex still holds the page being left, so this comparison gives the
                // direction. Leaving page 2 for page 3 logs "SRP - Next Article"; leaving 3 for 2,
                // or reselecting the same page, logs "SRP - Previous Article".
                if (currentIndex < position) {
                    map.put("Action", "SRP - Next Article");
                } else {
                    map.put("Action", "SRP - Previous Article");
                }
                map.put("Page", "Stories Reader Page");
                // The highlight extra wins over the catalog bar. A visible catalog bar marks
                // ezread+ mode, and when neither applies the plain reader type is logged.
                if (getIntent().hasExtra("isHighlight")) {
                    map.put("Type", "ezread+ highlighter");
                } else if (ezReadCatalogLayout.getVisibility() == View.VISIBLE) {
                    map.put("Type", "ezread+");
                } else {
                    map.put("Type", "Stories Reader Page");
                }

                AppUtils.trackEngagement(ArticleActivity.this, map);

                // Logged with the old index still in currentIndex, the new pager item and the
                // stored font size.
                pagerAdapter.logPageView(article.getArtid(), currentIndex, viewPager.getCurrentItem(), UserPrefs.getInstance(ArticleActivity.this).getFontSize());

                // The font-size menu action sets this flag. The first page selected after a size
                // change is rebuilt once so it shows the new size.
                if (fontSizeChanged) {
                    fontSizeChanged = false;
                    pagerAdapter.reloadFragment(position);
                }

                // Updated only after the direction and page-view logging above, because both need
                // the old value.
                currentIndex = viewPager.getCurrentItem();
                pagerAdapter.setCurrentPosition(viewPager.getCurrentItem());
                readerModel.setArticleid(article.getArtid());
                readerModel.setArticlePosition(position);
                readerModel.setMid(article.getMagid());
                readerModel.setIssid(article.getIssueid());
                readerModel.setCatid(article.getMagcat());
                // For now this holds the selection time in milliseconds. onPause subtracts it from
                // the next entry's stamp, or from the pause time, to get the time spent on the
                // page.
                readerModel.setDuration(System.currentTimeMillis());
                readerModel.setArticleTitle(article.getTitle());
                readerModel.setLangCode(article.getLanguage());
                readerModel.setLangName(article.getLangName());
                readerModel.setMagazineName(article.getMagname());
                readerModel.setReadtype(String.valueOf(getReadType(article.getIssueid(), article.getArtid())));
                readerModel.setNumofpages(article.getPgno());
                Date currentTime = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentTime);
                int currentDate = calendar.get(Calendar.DATE);
                // Calendar.MONTH counts from 0, so one is added: a March date gives 2 here and "3"
                // in the record.
                int currentMonth = calendar.get(Calendar.MONTH);
                currentMonth += 1;
                int currentYear = calendar.get(Calendar.YEAR);
                readerModel.setDate("" + currentDate);
                readerModel.setMonth("" + currentMonth);
                readerModel.setYear("" + currentYear);

                readerLog.add(readerModel);

                // showNextArticle sets pendingRefresh, so the adapter is refreshed once after a
                // forward move started by the next button. Swipes and backward moves do not set
                // it.
                if (pagerAdapter != null) {
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        pagerAdapter.notifyDataSetChanged();
                    }
                }

                // An article opened from the home-screen widget is marked read in the database,
                // and the widget's list is told that its data changed.
                if (fromSource.equals("widgets")) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Article Reader Page");
                    hashMap.put("Action", "Widget - Stories For You - Stories Click");
                    hashMap.put("Page", "Widget Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                    article.setIsRead(1);
                    ArrayList<Articles> articles = new ArrayList<>();
                    articles.add(article);
                    dataManager.saveArticleList(articles);
                    // Refresh the home screen widgets so the article shows as read
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    // Collects every placed instance of the widget provider so all of their
                    // article lists are notified together.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                            new ComponentName(getApplicationContext().getPackageName(), EvrorexWidgetProvider.class.getName()));
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
                }
            }
            // Runs even when the list is empty, so the save icon and thumbnail strip follow
            // whatever item the pager now shows.
            updateSaveIcon();
            updateThumbnail();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Route that opened this screen, taken from the "from" extra. The code reacts to "widgets",
     * "shared_articles", "saved_articles" and "pdf"; any other value is treated as a list passed
     * in the intent or a stored file.
     */
    private String fromSource = "articles";
    /**
     * Made visible in init only when the intent carries both a magazine name and an edition name.
     * Its visibility is then read throughout as the sign of ezread+ mode for tracking.
     */
    private LinearLayout ezReadCatalogLayout;
    private ImageView closeFilterButton;
    private LinearLayout rootLayout;
    private HawkUtil hawk;
    Articles currentArticle;
    private BillingLifecycle billingManager;
    private String shareTitle;
    private List<PdfItem> pageModels;

    enum PlaybackState {START, PLAY, PAUSE}

    public boolean ttsPlaying = false;
    private String thumbPrimary = "";
    private String thumbSecondary = "";
    public int lastViewPosition = -1;
    /**
     * Thumbnail URL per pager position, filled by onThumbnailSet and read by updateThumbnail for
     * the current item.
     */
    private final Map<Integer, String> thumbUrls = new HashMap<>();
    /**
     * Becomes false once the collapse button hides the sheet. After that, setBottomSheetVisible no
     * longer touches the sheet on this screen.
     */
    private boolean bottomSheetShown = true;
    /**
     * Set by the "7" speech broadcast. The play, next and previous player buttons do nothing until
     * it is true.
     */
    boolean ttsReady = false;

    /**
     * Article ids the current user has saved, reloaded by reloadSavedIds and empty for a user with
     * no uuid. updateSaveIcon and toggleSaveArticle use it to tell saved articles from unsaved
     * ones.
     */
    private ArrayList<String> savedArticleIds = new ArrayList<>();
    private ImageView thumbImage;
    private LinearLayout bottomBarLayout;
    private ImageButton closeThumbButton;
    private ViewAnimator articleAnimator;
    private ImageView prevButton;

    public boolean pendingLoad = false;
    /** Set by the article view when a keyword makes the article premium for this user. */
    public boolean premiumRequired = false;
    /** Reader fonts by name, handed to the story screen's font preloader. */
    public final Map<String, Typeface> fontMap = new HashMap<>();
    /**
     * An article URL and code waiting for access. When the URL is non-empty and not yet unlocked,
     * refreshFavoriteState sends both to the server; refreshFavoriteState's other branch and
     * onRefresh reset them to "".
     */
    public String pendingUrl = "";
    public String pendingCode = "";
    /**
     * Pager position that the speech service is reading. The speech broadcasts and notification
     * intents move it, and speakCurrentArticleNow reads it.
     */
    public int playbackPosition = 0;
    public final String paymentModeKey = "PAYMENT_MODE";
    private boolean pendingRefresh = false;
    private GoogleApiClient googleClient;

    /**
     * PDF page number per pager position, recorded by onThumbnailSet and passed to the PDF screen
     * when the thumbnail is tapped. A position with no entry passes null.
     */
    private final Map<Integer, Integer> pdfPositions = new HashMap<>();

    /**
     * Needs onCreateOptionsMenu to have run first, since menu is assigned there.
     */
    public void hideSaveAction() {
        menu.findItem(R.id.action_save).setVisible(false);
    }

    /**
     * true shows the progress bar and false hides it.
     */
    public void showLoading(final boolean host) {
        if (host) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    /**
     * Rebuilds the pager's pages by telling its adapter that the data changed.
     */
    public void refreshAdapter() {
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Offline, the thumbnail strip is hidden whatever the argument, and navVisible keeps its old
     * value. Online, navVisible takes the argument, and the strip and its close button follow it.
     */
    @Override
    public void setNavVisible(boolean visible) {
        if (AppUtils.isNetworkAvailable(ArticleActivity.this)) {
            if (visible) {
                navVisible = visible;
                articleAnimator.setVisibility(View.VISIBLE);
                closeThumbButton.setVisibility(View.VISIBLE);
            } else {
                navVisible = visible;
                articleAnimator.setVisibility(View.GONE);
                closeThumbButton.setVisibility(View.GONE);
            }
        } else {
            articleAnimator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the thumbnail strip may be shown. updateThumbnail makes the strip visible only while
     * this is true.
     */
    private boolean navVisible = true;

    /**
     * @return numeric read type used for read logging
     */
    public int getReadType(final String issueId, final String artId) {
        // The checks run in order and the first match wins. For a user without gold or a
        // subscription reading an article whose issue id is "0", the result is 21 even when the
        // screen came from a notification, because the issue check comes first. Past that, the
        // notification extra gives 8, a free article gives 88, and anything else gives 1.
        if (dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            return 4;
        } else if (dataManager.isSubscribedMagazine("Article") && userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            return 20;
        }
        if (issueId.equals("0")) {
            return 21;
        } else if (getIntent().hasExtra("isFromNotification")) {
            return 8;
        } else if (AppUtils.isFreeArticle(ArticleActivity.this, artId)) {
            return 88;
        }
        return 1;
    }

    /**
     * Uses the same first-match order as getReadType, with text labels: premium access, subscribed
     * magazine, notification, a true "isFullRead" extra, free article, then "Preview". onPause
     * puts this label into the read event.
     */
    public String getReadTypeLabel(final String issueId, final String artId) {
        if (dataManager.hasPremiumAccess(userDetails.getUuID(), "1")) {
            return "Gold";
        } else if (dataManager.isSubscribedMagazine(issueId)) {
            return "SRZ";
        } else if (getIntent().hasExtra("isFromNotification")) {
            return "Evrorex Article";
        } else if (getIntent().hasExtra("isFullRead") && getIntent().getBooleanExtra("isFullRead", false)) {
            return "Deeplink free";
        } else if (AppUtils.isFreeArticle(ArticleActivity.this, artId)) {
            return "Free article";
        }
        return "Preview";
    }

    /**
     * init reads the user and wires the views, setupToolbarAndViews creates the pager and the
     * player bar, and loadArticles fills the pager. loadArticles needs both the pager and the
     * store id set in init, so the three calls must keep this order.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WebView webview = new WebView(this);
        }
        super.onCreate(savedInstanceState);
        hawk = HawkUtil.getInstance(this);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A screen_type resource of "1" locks the screen to portrait. init reads the same resource
        // to report "Mobile" rather than "Tablet".
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        // Registered before any speech can start and unregistered in onDestroy, so service updates
        // reach this screen for its whole life.
        LocalBroadcastManager.getInstance(this).registerReceiver(speechReceiver,
                new IntentFilter("SpeechServiceUpdates"));
        // getExtras returns null for an intent without extras. The resulting exception is caught
        // and the defaults stay: route "articles", start position 0 and child position 0.
        try {
            if (getIntent().hasExtra("from")) {
                fromSource = getIntent().getExtras().getString("from", "articles");
            }
            startIndex = getIntent().getExtras().getInt("position", 0);
            childPosition = getIntent().getExtras().getInt("mChildPosition", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reset only on a fresh start. saveArticle and deleteSavedArticle set the flag to 1, so it
        // records whether saves changed since the screen first opened; a recreation keeps the
        // earlier value.
        if (savedInstanceState == null) {
            UserPrefs.getInstance(ArticleActivity.this)
                    .putInt("is_saved_article_changed", 0);
        }
        imageLoader = new ImageLoader(getApplicationContext());
        init();
        setupToolbarAndViews();
        loadArticles();
        if (articleList != null && articleList.size() > 0) {
            currentArticle = articleList.get(startIndex);
            // Deep link used for app indexing. With magazine 12, issue 34 and article 56, the path
            // is stories/12/34/56 followed by mg_pf=[android_evrorex], and a logged-in user 789
            // adds &utm_ID=[789]. Spaces then become %20 and single quotes are escaped.
            deepLinkUrl = "http://www.evrorex.com/stories/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid() + "/" + currentArticle.getArtid() + "?mg_pf=[android_evrorex]";
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                deepLinkUrl = deepLinkUrl + "&utm_ID=[" + userDetails.getUserID() + "]";
            }
            deepLinkUrl = deepLinkUrl.replace(" ", "%20").replace("'", "\\'").trim();
            shareTitle = currentArticle.getTitle();
            // The indexing client is built only when there is an article. onStart and onStop skip
            // indexing when it is null.
            googleClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            shareDescription = shareTitle;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("Page", "Stories Reader Page");
        hashMap.put("OS", "Android");
        AppUtils.trackPageView(ArticleActivity.this, hashMap);
    }

    /**
     * Opens the database, loads the user and every view the reader needs, and wires the navigation
     * buttons. It also derives the ids and defaults that page-read logging and billing use.
     * setupToolbarAndViews and loadArticles run after it and rely on the dataManager and
     * userDetails set here.
     */
    private void init() {

        // Creates the database helper and opens its database only when it is not already open.
        if (!(dataManager = new MagazineDatabase(this)).getDatabase().isOpen()) {
            dataManager.openDatabase();
        }
        userDetails = dataManager.getUserDetails();
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);

        // The device id is written to preferences and read back, so androidId ends up as the
        // stored text. "" + null stores the text "null" when the platform returns no id.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        UserPrefs.getInstance(ArticleActivity.this).putString("androidid", "" + androidId);

        androidId = UserPrefs.getInstance(ArticleActivity.this).getStringPref("androidid");

        rootLayout = findViewById(R.id.swipeParent);
        bottomBarLayout = findViewById(R.id.bottomBarLayout);
        thumbImage = findViewById(R.id.thumb_image);

        closeThumbButton = (ImageButton) findViewById(R.id.btn_close_thumb);

        prevButton = findViewById(R.id.img_prev_button);
        nextButton = findViewById(R.id.img_next_button);
        closeFilterButton = findViewById(R.id.img_close_filter);
        articleAnimator = (ViewAnimator) findViewById(R.id.simpleViewAnimator);

        // Without a network the thumbnail strip cannot load, so the strip and its close button
        // start hidden.
        if (AppUtils.isNetworkAvailable(ArticleActivity.this)) {
            articleAnimator.setVisibility(View.VISIBLE);
        } else {
            articleAnimator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }

        ezReadCatalogLayout = findViewById(R.id.catalogLayout);

        if (getIntent().hasExtra("magazineName") && getIntent().hasExtra("editionName")) {
            ezReadCatalogLayout.setVisibility(View.VISIBLE);
        }
        Animation bottomUp = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_in_left);
        // New thumbnails slide in from the left when the animator steps to its next or previous
        // child.
        articleAnimator.setScrollBarFadeDuration(250);
        articleAnimator.setInAnimation(bottomUp);

        // Opens the contents picker for the current list and PDF pages with request 222.
        // onActivityResult then moves the pager to the article chosen there.
        ezReadCatalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Action", "ezread+ TOC");
                hashMap.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                final String magName = getIntent().hasExtra("magazineName") ? getIntent().getStringExtra("magazineName") : "";
                final String editName = getIntent().hasExtra("editionName") ? getIntent().getStringExtra("editionName") : "";
                startActivityForResult(EZReadPlusContentsActivity.buildPickerIntent(ArticleActivity.this, articleList, magName, editName, pageModels != null ? pageModels : new ArrayList<PdfItem>(), false), 222);
            }
        });

        // The tap is logged as ezread+ navigation or plain reader navigation. showNextArticle then
        // moves the pager and logs its own next-article event as well.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ezReadCatalogLayout.getVisibility() == View.VISIBLE) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "ezread+ next");
                    hashMap.put("Page", "Stories Reader Page");
                    if (getIntent().hasExtra("isHighlight")) {
                        hashMap.put("Type", "ezread+ highlighter");
                    } else {
                        hashMap.put("Type", "ezread+");
                    }
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                } else {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "SRP - Next Click");
                    hashMap.put("Page", "Stories Reader Page");
                    hashMap.put("Type", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                }
                showNextArticle();
            }
        });

        // Opens the same contents picker as the catalog bar, with the same request code, but
        // without the tracking event.
        closeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String magzineName = getIntent().hasExtra("magazineName") ? getIntent().getStringExtra("magazineName") : "";
                final String editionName = getIntent().hasExtra("editionName") ? getIntent().getStringExtra("editionName") : "";
                startActivityForResult(EZReadPlusContentsActivity.buildPickerIntent(ArticleActivity.this, articleList, magzineName, editionName, pageModels != null ? pageModels : new ArrayList<PdfItem>(), false), 222);
            }
        });
        // Hides the thumbnail strip until a later navigation or page selection shows it again.
        closeThumbButton.setOnClickListener(view -> {
            articleAnimator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ezReadCatalogLayout.getVisibility() == View.VISIBLE) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "ezread+ previous");
                    hashMap.put("Page", "Stories Reader Page");
                    if (getIntent().hasExtra("isHighlight")) {
                        hashMap.put("Type", "ezread+ highlighter");
                    } else {
                        hashMap.put("Type", "ezread+");
                    }
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                } else {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "SRP - Previous Click");
                    hashMap.put("Page", "Stories Reader Page");
                    hashMap.put("Type", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                }
                showPreviousArticle();
            }
        });
        // Opens the PDF reader at the page recorded for the current pager item, with request 145.
        // The magazine fields come from currentIndex, which onPageSelected keeps equal to the
        // pager item.
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleList.size() > 0) {
                    Intent pdfIntent = new Intent(ArticleActivity.this, PDFActivity.class);
                    pdfIntent.putExtra("magazineName", articleList.get(currentIndex).getMagname());
                    pdfIntent.putExtra("magazineId", articleList.get(currentIndex).getMagid());
                    pdfIntent.putExtra("editionId", "" + articleList.get(currentIndex).getIssueid());
                    // The map holds an Integer or nothing, so a page without a recorded PDF
                    // position passes null.
                    pdfIntent.putExtra("pdfPos", (Serializable) pdfPositions.get(viewPager.getCurrentItem()));
                    pdfIntent.setAction("ezReadthumbRedirection");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(pdfIntent, 145);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "ezread+ thumb");
                    hashMap.put("Page", "Stories Reader Page");
                    hashMap.put("Type", ezReadCatalogLayout.getVisibility() == View.VISIBLE ? "ezread+" : "Magazine Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                }
            }
        });

        // A non-empty "uniqId" extra is stored in the database; an empty or missing one is
        // ignored.
        if (getIntent().hasExtra("uniqId")) {
            final String uniqId = getIntent().getStringExtra("uniqId");
            if (uniqId != null && !uniqId.isEmpty()) {
                dataManager.saveUniqId(uniqId);
            }
        }

        readLogger = new app.evrorex.client.AppShareHelper(this);
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            this.deviceType = "Mobile";
        } else {
            this.deviceType = "Tablet";
        }
        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            this.countryCode = userDetails.getCountry_Code();
        }
        this.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to "4" when the user has no store id. readArticlesFromFile builds its path
        // from this value, which is one reason init runs before loadArticles.
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            this.storeId = userDetails.getStoreID();
        } else
            storeId = "4";
        // Guests, meaning a null, empty or "0" id, are reported as user "0" in page reads.
        if ((userDetails.getUserID() == null) || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
            userId = "0";
        } else {
            userId = userDetails.getUserID();
        }
        // Gender and birth year are sent with each page-read record that onPause writes.
        if (userDetails != null) {
            userGender = userDetails.getGender();
            userBirthYear = userDetails.getYear();
        } else {
            userGender = "0";
            userBirthYear = "0";
        }
        // The subscription helper gets this screen, its progress dialog and its database. The sync
        // callbacks below call verifyPurchase on it with the stored auth token.
        goldSubscription = new GoldSubscription(this, progressDialog, dataManager, new app.evrorex.client.MagazineApiClient(this));
        goldSubscription.setUserDetails(userDetails);
        // The IabHelper billing is set up only for the Google store with billing enabled.
        // onActivityResult and onDestroy test the same condition before using or disposing of it.
        if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isBillingEnabled(this)) {
            billingValues = Values.getInstance();
            setupBilling();
        }
    }

    /**
     * Handles the status updates that the speech service sends over the local broadcast, keyed by
     * the "SpeechServiceUpdates" extra. Each code sets the playing flags, the icon or the player
     * bar; codes that are not listed are ignored.
     */
    private BroadcastReceiver speechReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent.getAction().equalsIgnoreCase("SpeechServiceUpdates")) {
                final String status = intent.getStringExtra("SpeechServiceUpdates");
                switch (status) {
                    // Code "0" clears both flags and hides the player bar. Codes "1" and "2" only
                    // switch the play icon between its two states.
                    case "0":
                        ttsServiceRunning = false;
                        ttsPlaying = false;
                        playerControl.setVisibility(View.GONE);
                        updatePlayIcon();
                        break;

                    case "1":
                        ttsPlaying = false;
                        updatePlayIcon();
                        break;

                    case "2":
                        ttsPlaying = true;
                        updatePlayIcon();
                        break;

                    // Codes "3" and "4" move the pager to the position the service reports,
                    // keeping the old position if the extra is missing. That article's cover and
                    // title are then shown in the player bar.
                    case "3":
                    case "4":
                        ttsPlaying = true;
                        updatePlayIcon();
                        playbackPosition = intent.getIntExtra("Position", playbackPosition);
                        viewPager.setCurrentItem(playbackPosition, true);
                        currentIndex = playbackPosition;
                        currentGetArticle = pagerAdapter.getArticle(currentIndex);
                        lastViewPosition = viewPager.getCurrentItem();
                        if (currentGetArticle != null) {
                            imageLoader.loadImage(currentGetArticle.getCoverImage(), mediaCoverImage);
                            mediaTitle.setText(Html.fromHtml(currentGetArticle.getTitle()));
                        }
                        break;

                    // Code "5" moves the pager back to currentIndex rather than to a reported
                    // position.
                    case "5":
                        ttsPlaying = true;
                        updatePlayIcon();
                        playbackPosition = currentIndex;
                        viewPager.setCurrentItem(playbackPosition, true);
                        currentGetArticle = pagerAdapter.getArticle(currentIndex);
                        if (currentGetArticle != null) {
                            imageLoader.loadImage(currentGetArticle.getCoverImage(), mediaCoverImage);
                            mediaTitle.setText(Html.fromHtml(currentGetArticle.getTitle()));
                        }
                        break;

                    // Code "7" hides the spinner and lets the player buttons work.
                    case "7":
                        mediaProgress.setVisibility(View.GONE);
                        ttsReady = true;
                        break;

                    case "8":
                        showTtsRestrictedDialog();
                        break;

                    // Code "-1" marks the service as running and also stores that, so startTts and
                    // onResume see it. The bar shows only if playback was requested.
                    case "-1":
                        ttsServiceRunning = true;
                        if (ttsPlaying) {
                            playerControl.setVisibility(View.VISIBLE);
                        } else {
                            playerControl.setVisibility(View.GONE);
                        }
                        UserPrefs.getInstance(ArticleActivity.this)
                                .putBooleanValue("tts_service_running", true);
                        break;

                    // Code "-2" tells the service to delete itself and shows a toast saying the
                    // device has no text-to-speech support.
                    case "-2":
                        playerControl.setVisibility(View.GONE);
                        ttsPlaying = false;
                        final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
                        serviceIntent.setAction("action_delete");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                        Toast.makeText(ArticleActivity.this, "Oops! Your device does not support Text-to-Speech feature.", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Cleared first, so a user without a uuid ends up with an empty list. Otherwise the list is
     * replaced by the database's saved ids for that uuid.
     */
    private void reloadSavedIds() {
        savedArticleIds.clear();

        if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equalsIgnoreCase("")) {
            savedArticleIds = dataManager.getSavedArticleIds(userDetails.getUuID());
        }
    }

    /**
     * Picks the article source by route. The shared route fetches one article in the background
     * and continues in onArticleLoaded or onArticleFailed. The other routes fill articleList at
     * once and call reloadPager directly.
     */
    private void loadArticles() {
        if (getIntent().hasExtra("pagemodel")) {
            // PDF page models, used for thumbnails and passed on to the contents picker.
            pageModels = (ArrayList<PdfItem>) getIntent().getSerializableExtra("pagemodel");
        }
        // Shows progress until the fetch calls back; both callbacks end in reloadPager, whose
        // setupPager hides the progress again.
        if (fromSource.equals(sourceTag)) {
            final String magId = getIntent().getStringExtra("mag_id");
            final String issueId = getIntent().getStringExtra("issue_id");
            final String articleId = getIntent().getStringExtra("art_id");
            showProgress();
            new ArticleDetailsTask(ArticleActivity.this, magId, issueId, articleId, "");
        } else if (fromSource.equals("saved_articles")) {
            // Saved articles of the current user, ordered by the boolean "order" extra.
            articleList = dataManager.getSavedArticleList(userDetails.getUuID(), getIntent().getBooleanExtra("order", false));
            reloadPager();
        } else {
            articleList.clear();
            // With a "fromFile" extra the list is read from the stored file; otherwise it comes
            // from the "articlemodel" extra. Either source may yield null, which becomes an empty
            // list below.
            if (getIntent().hasExtra("fromFile")) {
                articleList = readArticlesFromFile();
            } else {
                articleList = (ArrayList<Articles>) getIntent().getSerializableExtra("articlemodel");
            }
            if (getIntent().hasExtra("position")) {
                startIndex = getIntent().getExtras().getInt("position", 0);
            }
            if (articleList == null) {
                articleList = new ArrayList<>();
            }
            // A start position past the end falls back to 0: position 7 with 5 articles opens the
            // first article.
            if (startIndex > articleList.size() - 1) {
                startIndex = 0;
            }
            // Finds the chosen article's index again while dropping every article whose aType is
            // "1". The i-- keeps the loop on the element that slid into the removed slot. For [A,
            // B(aType 1), C] starting at C (index 2), B is removed at i=1, C moves to 1 and
            // matches, so startIndex becomes 1. With duplicate ids the last match wins.
            if (articleList.size() != 0) {
                final String artId = articleList.get(startIndex).getArtid();
                for (int i = 0; i < articleList.size(); i++) {
                    if (articleList.get(i).getArtid().equals(artId)) {
                        startIndex = i;
                    }
                    if (articleList.get(i).getaType().equals("1")) {
                        articleList.remove(i--);
                    }
                }
                // Clamps after the removals. If the chosen article itself was removed, its old
                // index now points at the next article: starting at B above leaves 1, which is C.
                // An emptied list gives max(0, min(i, -1)) = 0.
                startIndex = Math.max(0, Math.min(startIndex, articleList.size() - 1));
            }
            reloadPager();
        }
    }

    /**
     * Reads a serialized article list from storage/articles/<storeId>/forYou. Any failure, such as
     * a missing file or a wrong type, is printed and null is returned, which loadArticles turns
     * into an empty list.
     */
    private ArrayList<Articles> readArticlesFromFile() {
        final String filePath = EvrorexApp.storagePath + "/articles/" + storeId + "/forYou";
        try (InputStream is = new FileInputStream(filePath);
             ObjectInputStream ois = new ObjectInputStream(is)) {
            return (ArrayList<Articles>) ois.readObject();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the adapter for a refresh on the next page selection, shows the thumbnail strip if
     * online, logs the move and pages forward one item. onPageSelected disables the next arrow on
     * the last page.
     */
    @Override
    public void showNextArticle() {
        pendingRefresh = true;
        navVisible = true;

        if (AppUtils.isNetworkAvailable(ArticleActivity.this)) {
            articleAnimator.setVisibility(View.VISIBLE);
            closeThumbButton.setVisibility(View.VISIBLE);
        } else {
            articleAnimator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("OS", "Android");
        hashMap.put("Action", "SRP - Next Article");
        hashMap.put("Page", "Stories Reader Page");
        hashMap.put("Type", "Stories Reader Page");
        AppUtils.trackEngagement(ArticleActivity.this, hashMap);

        articleAnimator.showNext();

        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    /**
     * Works like showNextArticle but pages one back, with no tracking event and no pending adapter
     * refresh.
     */
    private void showPreviousArticle() {
        navVisible = true;

        if (AppUtils.isNetworkAvailable(ArticleActivity.this)) {
            articleAnimator.setVisibility(View.VISIBLE);
            closeThumbButton.setVisibility(View.VISIBLE);
        } else {
            articleAnimator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }

        articleAnimator.showPrevious();

        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    private String currentSku;
    private IabHelper iabHelper;

    /**
     * Starts the IabHelper with the store's licensing key; the setup result is not read.
     */
    private void setupBilling() {
        String base64Key = billingValues.licensingKey();
        iabHelper = new IabHelper(ArticleActivity.this, base64Key);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final IabResult result) {

            }
        });
        // Purchases that finish through the helper are consumed with no completion listener, and
        // failures go to trackFailure with the helper's message.
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
                if (result.isFailure()) {
                    trackFailure(result.getMessage(), "");
                } else {
                    iabHelper.consumeAsync(info, null);
                }
            }
        };
    }

    /**
     * Handles a translation result from ArticleTranslateTask. The progress bar hides in every
     * case, and the current page applies the text and status code when both the result and the
     * adapter exist.
     */
    @Override
    public void onArticleTranslated(final TranslatedArticleDetails translatedArticleDetails, final String statusCode) {
        dismissProgress();
        if (translatedArticleDetails != null && pagerAdapter != null) {
            ArticleWebPageFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            fragment.applyTranslation(translatedArticleDetails, statusCode);
        }
    }

    /**
     * Shows the language action once at least one language is known; a null or empty list leaves
     * it hidden. The lookup starts from onCreateOptionsMenu after menu is assigned, so menu is set
     * when this runs.
     */
    @Override
    public void onLanguagesLoaded(final ArrayList newsLanguages) {
        if (newsLanguages != null && newsLanguages.size() > 0) {
            menu.findItem(R.id.action_language).setVisible(true);
            languageModels = newsLanguages;
        }
    }

    /**
     * Speech is stopped first because the page text is about to change. A translation is requested
     * only when the chosen code differs from the page's current langCode. currentArticle is set to
     * the current item's article as part of that check.
     */
    @Override
    public void onTransLanguageSelected(NewsLanguageModel selectedLanguage) {
        languageDialog.dismiss();
        if (pagerAdapter != null) {
            playerControl.setVisibility(View.GONE);
            ttsPlaying = false;
            final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
            serviceIntent.setAction("action_delete");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            ArticleWebPageFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null && !selectedLanguage.getLang_code().equals(fragment.langCode) && viewPager != null) {
                if (articleList != null && articleList.size() > viewPager.getCurrentItem()
                        && (currentArticle = articleList.get(viewPager.getCurrentItem())) != null) {
                    showProgress();
                    new ArticleTranslateTask(this, currentArticle.getMagid(), currentArticle.getIssueid(), currentArticle.getArtid(), selectedLanguage.getLang_code(), false);

                    final HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "SRP - Language Translate - " + selectedLanguage.getDisplay_name());
                    hashMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                }
            }
        }
    }

    /**
     * Sends the delete action only when the stored flag says the service runs. It clears the
     * static flag and hides the bar but leaves ttsPlaying unchanged.
     */
    private void stopTtsService() {
        if (UserPrefs.getInstance(ArticleActivity.this)
                .getBoolean("tts_service_running", false)) {
            final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
            serviceIntent.setAction("action_delete");
            startService(serviceIntent);
            ttsServiceRunning = false;
            playerControl.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same stop as stopTtsService, but keyed on the static flag instead of the stored
     * one. Any exception is printed and dropped.
     */
    public void stopSpeech() {
        try {
            if (ttsServiceRunning) {
                ttsServiceRunning = false;
                final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
                serviceIntent.setAction("action_delete");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                playerControl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A gold request from a page opens the same payment screen as the subscribe button.
     */
    @Override
    public void openGoldSubscription() {
        openPaymentScreen();
    }

    /** The page's gold prompt comes into view (false) or the reader has scrolled past it (true). */
    @Override
    public void toggleBottomBar(boolean visible) {
        setBottomSheetVisible(visible);
    }

    /** The page's article menu opens the contents list, as the ezread+ catalog button does. */
    @Override
    public void onPaginationMenuClick() {
        ezReadCatalogLayout.performClick();
    }

    /** Tells the reader that the tags on this article's images lead to its products. */
    public void showShoppableIndicator() {
        showSnackbar("Tap the price tags to shop the products in this story");
    }

    /**
     * Users flagged with the gold offer trigger a popup event first. India users open one payment
     * screen and others open another. Both use request 55, and onActivityResult runs
     * onIssueSyncCompleted on result 65 or 66 from it.
     */
    private void openPaymentScreen() {
        if (UserPrefs.getInstance(ArticleActivity.this)
                .getBoolean("gold_offer_user", false)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Type", "SRP - Gold 3 Month Page");
            hashMap.put("Action", "SRP - Click");
            hashMap.put("Page", "Stories Reader Page");
            hashMap.put("uid", isLoggedIn() ? userDetails.getUserID() : "0");
            AppUtils.trackGoldPopup(ArticleActivity.this, hashMap);
        }
        if (AppUtils.isIndiaUser(ArticleActivity.this)) {
            startActivityForResult(new Intent(ArticleActivity.this, SubscriptionPaymentIndiaActivityNew.class), 55);
        } else {
            startActivityForResult(new Intent(ArticleActivity.this, GoldPaymentActivityNew.class), 55);
        }
    }

    /**
     * Sets up the toolbar, the pager, the bottom sheet and the read-aloud player bar, and wires
     * their listeners. It must run after init and before loadArticles, which needs viewPager.
     */
    private void setupToolbarAndViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.new_back);

        viewPager = (ArticleParentViewPager) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        bottomSheetLayout = (LinearLayout) findViewById(R.id.bottom_sheet_layout);
        // The trial sheet starts hidden.
        bottomSheetLayout.setVisibility(View.GONE);
        expandLayout = findViewById(R.id.layout_expand);
        collapseLayout = findViewById(R.id.layoutCollapse);
        expandArrow = findViewById(R.id.imgExpand);
        trialButton = findViewById(R.id.btn_try_free_for_30_days);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        magazinesCountText = findViewById(R.id.txtMagazinesCount);
        ImageView prevMediaButton = findViewById(R.id.article_media_previous);
        playPauseButton = findViewById(R.id.article_media_play_pause);
        ImageView nextMediaButton = findViewById(R.id.article_media_next);
        mediaCoverImage = findViewById(R.id.article_media_image);
        ImageView closeMediaButton = findViewById(R.id.article_media_close);
        mediaTitle = findViewById(R.id.article_media_title);
        mediaProgress = findViewById(R.id.article_media_progress);
        ttsSettingsButton = findViewById(R.id.tts_settings);
        playerControl = findViewById(R.id.player_control);
        // Focusable and clickable, so the player bar consumes touches on it instead of passing
        // them to the views below.
        playerControl.setFocusable(true);
        playerControl.setClickable(true);
        playerControl.setFocusableInTouchMode(true);
        // The toolbar's back arrow runs the same path as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ArticleActivity.this.onBackPressed();
            }
        });
        // Closing the player hides it, clears the playing flag and asks the service to delete
        // itself, then logs the close.
        closeMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerControl.setVisibility(View.GONE);
                ttsPlaying = false;
                final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
                serviceIntent.setAction("action_delete");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Action", "SRP - TTS - Close");
                hashMap.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(ArticleActivity.this, hashMap);
            }
        });
        // Ignored until the service reports ready. ttsPlaying is flipped first; refreshSpeech then
        // updates the icon, and speakCurrentArticle either speaks or hands off to resumeSpeechAt
        // based on the new flag.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ttsReady) {
                    ttsPlaying = !ttsPlaying;
                    refreshSpeech();
                }
            }
        });
        nextMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ttsReady) {
                    // With access, a next intent goes to the service unless playback is on the
                    // last article or the service is not running; the event is logged either way.
                    // Without access, a shoppable current article ignores the tap, and any other
                    // article shows the restricted dialog and stops speech.
                    if (accessMode == 1) {
                        if (playbackPosition != articleList.size() - 1 && ttsServiceRunning) {
                            mediaProgress.setVisibility(View.VISIBLE);
                            final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
                            serviceIntent.setAction("action_next");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        }
                        final HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("OS", "Android");
                        hashMap.put("Action", "SRP - TTS - Next");
                        hashMap.put("Page", "Stories Reader Page");
                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                    } else if (!currentGetArticle.getShoppable().equalsIgnoreCase("") && currentGetArticle.getShoppable().equalsIgnoreCase("1")) {
                        return;
                    } else {
                        showTtsRestrictedDialog();
                        stopTtsService();
                    }
                }
            }
        });
        // Mirrors the next button. No intent is sent at the first article or when no service runs,
        // and without access the restricted dialog always appears, with no shoppable exception
        // here.
        prevMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ttsReady) {
                    if (accessMode == 1) {
                        if (playbackPosition != 0 && ttsServiceRunning) {
                            mediaProgress.setVisibility(View.VISIBLE);
                            final Intent serviceIntent = new Intent(ArticleActivity.this, SpeechService.class);
                            serviceIntent.setAction("action_previous");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        }
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("OS", "Android");
                        hashMap.put("Action", "SRP - TTS - Previous");
                        hashMap.put("Page", "Stories Reader Page");
                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                    } else {
                        showTtsRestrictedDialog();
                        stopTtsService();
                    }
                }
            }
        });
        // Speech stops before the settings screen opens. The screen gets the current article's
        // language, country and short description, plus the list title at currentIndex.
        ttsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Action", "SRP - TTS - Settings");
                hashMap.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(ArticleActivity.this, hashMap);

                stopTtsService();
                Intent intent = new Intent(ArticleActivity.this, TextToSpeechSettingActivity.class);
                intent.putExtra(TextToSpeechSettingActivity.EXTRA_LANG,
                        currentGetArticle.getLangcode());
                intent.putExtra(TextToSpeechSettingActivity.EXTRA_COUNTRY,
                        currentGetArticle.getCountry());
                intent.putExtra(TextToSpeechSettingActivity.EXTRA_CONTENT,
                        currentGetArticle.getShortDesc());
                intent.putExtra(TextToSpeechSettingActivity.EXTRA_TITLE,
                        articleList.get(currentIndex).getTitle());
                startActivity(intent);
            }
        });
        // A tap on the swipe parent hides it and stores false under "ARTICLE_FIRST_TIME_NEW".
        findViewById(R.id.swipeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPrefs.getInstance(ArticleActivity.this).putBooleanValue("ARTICLE_FIRST_TIME_NEW", false);
                view.setVisibility(View.GONE);
            }
        });
        // The magazine count comes from the first stored app config, or "7,500" when none is
        // stored, and is filled into the sheet's text.
        final String magCount = getMagazineCount();
        magazinesCountText.setText(String.format(getResources().getString(R.string.get_unlimited_stories), magCount));
        // The expand row toggles the sheet between expanded and collapsed.
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // If the sheet is expanded, this collapses it. Otherwise it hides the whole sheet and sets
        // bottomSheetShown to false, so the sheet is not handled again on this screen.
        collapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetShown = false;
                    bottomSheetLayout.setVisibility(View.GONE);
                }
            }
        });
        // Only the arrow image follows the sheet state: the open arrow for collapsed or hidden,
        // and the close arrow for expanded. Dragging and settling states change nothing.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(final View bottomSheet, final int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        expandArrow.setImageResource(R.drawable.arrow_open);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        expandArrow.setImageResource(R.drawable.arrow_close);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        expandArrow.setImageResource(R.drawable.arrow_open);
                        break;
                }
            }

            @Override
            public void onSlide(final View bottomSheet, final float slideOffset) {

            }
        });
        // Later checks overwrite earlier ones, so the gold-offer text wins, then the India text,
        // then the gold or trial-used text. An India user with the gold offer sees subscribe_now.
        if (AppUtils.isGoldUser(ArticleActivity.this) ||
                AppUtils.isTrialConsumed(ArticleActivity.this)) {
            trialButton.setText(getResources().getString(R.string.subscribe_now));
        }
        if (AppUtils.isIndiaUser(ArticleActivity.this)) {
            trialButton.setText(Html.fromHtml(getResources().getString(R.string.go_unlimited)));
        }
        if (UserPrefs.getInstance(ArticleActivity.this)
                .getBoolean("gold_offer_user", false)) {
            trialButton.setText(getResources().getString(R.string.subscribe_now));
        }
        // The tap is logged as a trial tap or a subscribe tap depending on gold state.
        // onSubscribeClick then debounces it and opens the payment screen.
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!AppUtils.isGoldUser(ArticleActivity.this)) {
                    final HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Gold Subscription Page");
                    hashMap.put("Action", "SRP - Try Free for 30 Days - Bottom");
                    hashMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                } else {
                    final HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Gold Subscription Page");
                    hashMap.put("Action", "SRP - Subscribe - Bottom");
                    hashMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                }
                onSubscribeClick();
            }
        });
    }

    /**
     * Shows progress and reloads the saved ids. It then sets accessMode from the magazine of the
     * pager's current item, using an empty id for an empty list, before setupPager builds the
     * adapter with it.
     */
    private void reloadPager() {
        showProgress();
        reloadSavedIds();
        final String magId = articleList.size() > 0 ? articleList.get(viewPager.getCurrentItem()).getMagid() : "";
        if (dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            accessMode = 1;
        } else if (dataManager.isSubscribedMagazine(magId) && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            accessMode = 1;
        } else {
            accessMode = 0;
        }
        setupPager();
    }

    /**
     * Builds a new adapter each time it runs, gives it the current list, user and access mode, and
     * selects startIndex.
     */
    private void setupPager() {
        boolean isShare = false;
        // A full-read extra, or a notification extra of 1, turns on share mode for the adapter and
        // stores "shareArticle" as true. onBackPressed clears that flag when this screen is the
        // task root.
        if (getIntent().hasExtra("isFullRead")) {
            UserPrefs.getInstance(ArticleActivity.this).putBoolean("shareArticle", Boolean.TRUE);
            isShare = true;
        }
        if (getIntent().hasExtra("isFromNotification")) {
            final int notification = getIntent().getIntExtra("isFromNotification", 0);
            if (notification == 1) {
                UserPrefs.getInstance(ArticleActivity.this).putBoolean("shareArticle", Boolean.TRUE);
                isShare = true;
            }
        }
        // Java evaluates the concatenation left to right, so getCurrencySymbol sets priceAmount
        // before it is read. A euro rate gives the label "€ 9.99", and with no rates stored it is
        // "$ 9.99". The label uses the base amount, not the converted priceText.
        pagerAdapter = new ArticleWebPagerAdapter(this, getSupportFragmentManager(), viewPager, childPosition, getCurrencySymbol() + " " + priceAmount, isShare);

        pagerAdapter.setAccessMode(accessMode);
        // The child position from the intent applies to the first adapter only; later rebuilds
        // start at 0.
        childPosition = 0;
        pagerAdapter.setArticles(articleList);
        if (fromSource.equals("pdf")) {
            pagerAdapter.setSourceLabel("Magazine");
        }
        pagerAdapter.setUserDetails(userDetails);
        // On the shared route, the fetched detail is also added to the adapter at index 0.
        if (currentGetArticle != null && fromSource.equals(sourceTag)) {
            pagerAdapter.addArticle(currentGetArticle, 0);
        }
        // setCurrentItem runs before the listener is added, so onPageSelected is called by hand
        // afterwards to log and set up the first page.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(startIndex);
        dismissProgress();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Shares the current article to the chosen target, or toggles its save for action_save. The
     * URL uses the stories/<magazine>/<issue>/<article> path with mg_pf and, for logged-in users,
     * utm_ID, without the brackets the deep link uses. The thumbnail is downloaded off the main
     * thread first so the share can carry it.
     */
    @Override
    public void shareArticle(final int actionId) {
        if ((currentArticle = articleList.get(viewPager.getCurrentItem())) != null) {
            String shareUrl = "http://www.evrorex.com/stories/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid() + "/" + currentArticle.getArtid() + "?mg_pf=android_evrorex";
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();
            }
            String title = currentArticle.getTitle();
            title = title.replace("&amp;", "&").replace("'", "'");
            final String shareText;
            if (actionId == R.id.action_email) {
                shareText = Html.fromHtml(currentArticle.getShort_desc()).toString();
            } else {
                shareText = Html.fromHtml(currentArticle.getShort_desc()).toString();
            }

            String finalShareTitle = title;
            String finalShareUrl = shareUrl;
            // Runs on the thread pool so it does not wait behind other AsyncTasks. Its own dialog
            // shows before the download and hides afterwards.
            new AsyncTask<Void, Void, File>() {
                ProgressDialog dialog = new ProgressDialog(ArticleActivity.this, R.style.Theme_PurchaseMessage);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                protected File doInBackground(final Void... params) {
                    final String imgUrl = currentArticle.getThumb();
                    try {
                        imageLoader.loadBitmapSync(imgUrl);
                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Bitmap bitmap = null;
                    try {
                        URL url = new URL(imgUrl);
                        // The image is fetched again through Firebase Performance's URL wrapper
                        // and decoded; an I/O failure leaves bitmap null.
                        InputStream inputStream = (InputStream) FirebasePerfUrlConnection.getContent(url);
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final String SHARE_CONTENT = EvrorexApp.storagePath;
                    File imageFile;
                    // Uses a fixed file name, so each share overwrites the previous image in the
                    // hidden share folder.
                    File imagePath = new File(SHARE_CONTENT + "/.EvrorexShare");
                    imagePath.mkdirs();
                    imageFile = new File(imagePath, "shareImg.jpg");

                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    try (final FileOutputStream out = new FileOutputStream(imageFile)) {
                        // If the download failed the bitmap is null. The resulting exception is
                        // caught and null is returned, so the share goes on without the image.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return imageFile;
                }

                @Override
                protected void onPostExecute(final File result) {
                    super.onPostExecute(result);
                    // Nothing is shown once the screen is finishing, since the dialog and the
                    // share helper need a live activity.
                    if (!isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        final ShareHelper shareHelper = new ShareHelper(ArticleActivity.this, "" + shareText, "" + finalShareTitle, "" + finalShareUrl, rootLayout, result, "Article Sharing");
                        // -1 shows a no-items message, and action_save toggles the save instead of
                        // sharing.
                        switch (actionId) {
                            case -1:
                                shareHelper.showMessage(rootLayout, "No Items found to share!.");
                                break;

                            case R.id.action_email:
                                shareHelper.shareByEmail("article");
                                break;

                            case R.id.action_facebook:
                                shareHelper.shareToFacebook();
                                break;

                            case R.id.action_more:
                                shareHelper.shareToOthers();
                                break;

                            case R.id.action_save:
                                toggleSaveArticle();
                                break;

                            case R.id.action_twitter:
                                shareHelper.shareToTwitter();
                                break;

                            case R.id.action_whatsapp:
                                shareHelper.shareToWhatsapp();
                                break;

                            default:
                                break;
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the article at currentIndex and logs a start, pause or play event by playbackState,
     * then toggleSpeech does the work. The first call logs Start and sets PAUSE, the second logs
     * Pause and sets PLAY, and the third logs Play and sets PAUSE again.
     */
    private void speakCurrentArticle() {
        currentGetArticle = pagerAdapter.getArticle(currentIndex);

        if (playbackState.equals(PlaybackState.START)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("OS", "Android");
            hashMap.put("Action", "SRP - TTS - Start");
            hashMap.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(ArticleActivity.this, hashMap);
            playbackState = PlaybackState.PAUSE;
        } else if (playbackState.equals(PlaybackState.PAUSE)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("OS", "Android");
            hashMap.put("Action", "SRP - TTS - Pause");
            hashMap.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(ArticleActivity.this, hashMap);
            playbackState = PlaybackState.PLAY;
        } else if (playbackState.equals(PlaybackState.PLAY)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("OS", "Android");
            hashMap.put("Action", "SRP - TTS - Play");
            hashMap.put("Page", "Stories Reader Page");
            AppUtils.trackEngagement(ArticleActivity.this, hashMap);
            playbackState = PlaybackState.PAUSE;
        }
        toggleSpeech();
    }

    /**
     * Decides from the network state and ttsPlaying. Online and playing: speak now, or send the
     * user to login with request 500 if there is no adapter. Not playing: resumeSpeechAt, whatever
     * the network state. Playing but offline: a snackbar only.
     */
    public void toggleSpeech() {
        if (AppUtils.isNetworkAvailable(this) && ttsPlaying) {
            if (pagerAdapter != null) {
                speakCurrentArticleNow();
            } else {
                startActivityForResult(new Intent(ArticleActivity.this, LoginNewActivity.class).
                        putExtra("fromActivity", "Register"), 500);
                ttsPlaying = false;
            }
        } else if (!ttsPlaying) {
            resumeSpeechAt();
        } else {
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    private void updatePlayIcon() {
        if (ttsPlaying) {
            playPauseButton.setImageResource(R.drawable.pause_speech_icon);
        } else {
            playPauseButton.setImageResource(R.drawable.play_speech_icon);
        }
    }

    /**
     * Hands the current page index to the adapter's speakArticle. toggleSpeech and the share path
     * call it when playing is switched off.
     */
    public void resumeSpeechAt() {
        pagerAdapter.speakArticle(currentIndex);
    }

    /**
     * Picks the article by playbackPosition, not by the visible page. The spoken text is the
     * title, short description and body joined with ". ", so title "A", description "B" and body
     * "C" give "A. B. C.". A missing article or title cancels playback and refreshes the menu.
     */
    public void speakCurrentArticleNow() {
        currentGetArticle = pagerAdapter.getArticle(playbackPosition);
        if (currentGetArticle != null && currentGetArticle.getTitle() != null) {
            imageLoader.loadImage(currentGetArticle.getCoverImage(), mediaCoverImage);
            mediaTitle.setText(Html.fromHtml(currentGetArticle.getTitle()));
            // The last argument is "1" when the article is shoppable or free and "" otherwise;
            // everything else sent is the same.
            if (!currentGetArticle.getShoppable().equals("1") && !currentGetArticle.getIsFree().equals("1")) {
                pagerAdapter.speakText(currentGetArticle.getTitle() + ". " + currentGetArticle.getShortDesc() + ". "
                                + currentGetArticle.getArticleContent() + ".", currentGetArticle.getArticleID(),
                        viewPager.getCurrentItem(), currentGetArticle.getCountry(), currentGetArticle.getLangcode(), "");
            } else {
                pagerAdapter.speakText(currentGetArticle.getTitle() + ". " + currentGetArticle.getShortDesc() + ". "
                                + currentGetArticle.getArticleContent() + ".", currentGetArticle.getArticleID(),
                        viewPager.getCurrentItem(), currentGetArticle.getCountry(), currentGetArticle.getLangcode(), "1");
            }
        } else {
            ttsPlaying = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * A page calls this with its two thumbnail URLs and a 1-based PDF page number. A PDF page
     * thumbnail at that number wins; otherwise the secondary URL, then the primary one, is stored
     * for the position. The PDF page number is stored in either case, and the strip is refreshed.
     */
    @Override
    public void onThumbnailSet(String primaryThumb, String secondaryThumb, final int position, final int secondaryPagePosition) {
        thumbPrimary = primaryThumb;
        thumbSecondary = secondaryThumb;
        // Page numbers count from 1, hence the -1: page 3 of a 10-page model reads index 2.
        if (pageModels != null && pageModels.size() > 0 && pageModels.size() >= secondaryPagePosition && pageModels.get(secondaryPagePosition - 1).getThumbNailURL() != null && !TextUtils.isEmpty(pageModels.get(secondaryPagePosition - 1).getThumbNailURL())) {
            thumbUrls.put(position, pageModels.get(secondaryPagePosition - 1).getThumbNailURL());
            pdfPositions.put(position, secondaryPagePosition);
            updateThumbnail();
        } else {
            if (secondaryThumb != null && !TextUtils.isEmpty(secondaryThumb)) {
                thumbUrls.put(position, secondaryThumb);
            } else if (primaryThumb != null && !TextUtils.isEmpty(primaryThumb)) {
                thumbUrls.put(position, primaryThumb);
            }
            pdfPositions.put(position, secondaryPagePosition);
            updateThumbnail();
        }
    }

    /**
     * Shows the strip only when online and when the current item has a non-empty URL. If
     * navVisible is false, the image still loads but the strip's visibility stays as it was.
     */
    private void updateThumbnail() {
        if (AppUtils.isNetworkAvailable(this)) {
            final int index = viewPager.getCurrentItem();

            if (thumbUrls.containsKey(index) && thumbUrls.get(index) != null && !TextUtils.isEmpty(thumbUrls.get(index))) {
                if (navVisible) {
                    if (AppUtils.isNetworkAvailable(ArticleActivity.this)) {
                        articleAnimator.setVisibility(View.VISIBLE);
                        closeThumbButton.setVisibility(View.VISIBLE);
                    } else {
                        articleAnimator.setVisibility(View.GONE);
                        closeThumbButton.setVisibility(View.GONE);
                    }
                }

                imageLoader.loadThumbImage(thumbUrls.get(index), thumbImage);
            } else {
                articleAnimator.setVisibility(View.GONE);
                closeThumbButton.setVisibility(View.GONE);
            }
        } else {
            articleAnimator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to remove the saved article, and only a "Success" status also removes it
     * from the local database. Offline, a snackbar asks for a connection and nothing is sent.
     */
    private void deleteSavedArticle(final String articleId) {
        if (AppUtils.isNetworkAvailable(this)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        DeleteArticle deleteArticle = new DeleteArticle();
                        deleteArticle.setArtid(articleId);
                        deleteArticle.setUid(userDetails.getUuID());
                        deleteArticle.setOs("android");
                        deleteArticle.setVr("8.43.3");
                        deleteArticle.setUdid(Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                        Call<DeleteArticleResponse> call = ApiClient.getService().
                                deleteArticle(UserPrefs.getInstance(ArticleActivity.this)
                                        .getAuthToken(ArticleActivity.this), deleteArticle);
                        DeleteArticleResponse response = call.execute().body();

                        // A null body or a network exception counts as failure, and the local copy
                        // is kept.
                        if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
                            dataManager.deleteSavedArticle2(articleId);
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // On success the changed flag is set, the ids reload and the icon flips; on
                    // failure only the error snackbar shows.
                    if (aBoolean) {
                        UserPrefs.getInstance(ArticleActivity.this).putInt("is_saved_article_changed", 1);
                        reloadSavedIds();
                        updateSaveIcon();
                        showSnackbar(getResources().getString(R.string.article_deleted_to_device));
                    } else {
                        showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            showSnackbar(getResources().getString(R.string.please_check_your_internet));

        }

    }

    /**
     * Saves the current article if its id is not among the saved ids, and removes it otherwise.
     * With no adapter or no uuid, the user is sent to login with request 500 instead.
     */
    private void toggleSaveArticle() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (pagerAdapter == null || userDetails == null || userDetails.getUuID() == null || userDetails.getUuID().equals("")) {
                startActivityForResult(new Intent(ArticleActivity.this, LoginNewActivity.class).
                        putExtra("fromActivity", "Register"), 500);
            } else {
                currentGetArticle = pagerAdapter.getArticle(viewPager.getCurrentItem());
                // A null current article matches neither branch, so nothing happens.
                if (currentGetArticle != null && !savedArticleIds.contains(currentGetArticle.getArticleID())) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "SRP - Story Download");
                    hashMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                    saveArticle(currentGetArticle);

                } else if (currentGetArticle != null && savedArticleIds.size() > 0 &&
                        savedArticleIds.contains(currentGetArticle.getArticleID())) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "SRP – Article Remove");
                    hashMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                    deleteSavedArticle(currentGetArticle.getArticleID());
                }
            }
        } else {
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Posts the article to the server. When the reply marks it both valid and favourite ("1" and
     * "1"), it is stored locally with the list item's URL and logged to Flurry. The pager position
     * is passed as the task parameter.
     */
    private void saveArticle(final GetArticle artList) {
        if (AppUtils.isNetworkAvailable(this)) {
            new AsyncTask<String, Void, Boolean>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    AddArticle addArticle = new AddArticle();
                    addArticle.setArtid(artList.getArticleID());
                    addArticle.setMid(artList.getMagazineID());
                    addArticle.setUid(userDetails.getUuID());
                    addArticle.setIssid(artList.getIssueID());
                    addArticle.setOs("android");
                    addArticle.setVr("8.43.3");
                    addArticle.setUdid(Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    Call<AddArticleResponse> call = ApiClient.getService().addArticle(
                            UserPrefs.getInstance(ArticleActivity.this)
                                    .getAuthToken(ArticleActivity.this), addArticle);
                    AddArticleResponse response;
                    try {

                        response = call.execute().body();

                        if (response != null && response.getIs_valid().equals("1") &&
                                response.getIs_fav_art().equals("1")) {
                            // The index is the pager item captured when the task started, so
                            // swiping during the request still stores the URL of the article that
                            // was saved.
                            dataManager.saveArticleLocally(artList,
                                    articleList.get(Integer.parseInt(params[0])).getUrl(),
                                    userDetails.getUuID());
                            FlurryAgent.onStartSession(ArticleActivity.this);
                            FlurryTracker logger = new FlurryTracker(ArticleActivity.this);
                            logger.logSavedArticle("Articles", "" + artList.getTitle(), "" + artList.getMagazineName());
                            FlurryAgent.onEndSession(ArticleActivity.this);
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        UserPrefs.getInstance(ArticleActivity.this).putInt("is_saved_article_changed", 1);
                        reloadSavedIds();
                        updateSaveIcon();
                        showSnackbar(getResources().getString(R.string.article_downloaded_to_device));
                    } else {
                        showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + viewPager.getCurrentItem());
        } else {
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Uses the filled icon when the current article's id is in savedArticleIds, and the outline
     * icon otherwise, including for an empty list. Does nothing until the menu exists.
     */
    private void updateSaveIcon() {
        if (menu != null) {
            if (savedArticleIds != null && savedArticleIds.size() > 0 && articleList != null && articleList.size() > 0) {
                if (savedArticleIds.contains(articleList.get(viewPager.getCurrentItem()).getArtid())) {
                    Drawable myIcon = getResources().getDrawable(R.drawable.stories_saved);
                    menu.findItem(R.id.action_save).setIcon(myIcon);
                } else {
                    Drawable myIcon = getResources().getDrawable(R.drawable.stories_save);
                    menu.findItem(R.id.action_save).setIcon(myIcon);
                }
            } else {
                Drawable myIcon = getResources().getDrawable(R.drawable.stories_save);
                menu.findItem(R.id.action_save).setIcon(myIcon);
            }
        }
    }

    /**
     * Recalculates access after a login or subscription. If a pending article URL is still locked,
     * the server is asked and onToggled continues from there. Otherwise the pending
     * values are cleared and the adapter is refreshed.
     */
    private void refreshFavoriteState() {
        // Uses the same rule as reloadPager for the magazine of the current item: gold access, or
        // a subscribed magazine with a real user id.
        final String magId = articleList.get(viewPager.getCurrentItem()).getMagid();
        if (dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            accessMode = 1;
        } else if (dataManager.isSubscribedMagazine(magId)) {
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                accessMode = 1;
            } else {
                accessMode = 0;
            }
        } else {
            accessMode = 0;
        }
        if (!pendingUrl.equals("") && !dataManager.isArticleUnlocked(pendingUrl)) {
            String authToken = UserPrefs.getInstance(ArticleActivity.this).getUserTokenFrom(ArticleActivity.this);
            String androidIdValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            new FavoriteToggleTask("UpdateUserFavourite").startWithContext(this, pendingUrl, authToken, pendingCode, androidIdValue);
        } else {
            pendingUrl = "";
            pendingCode = "";
            pagerAdapter.setAccessMode(accessMode);
            pagerAdapter.setUserDetails(userDetails);
            pagerAdapter.notifyDataSetChanged();
        }
        // With access the trial sheet is hidden; without access the sheet keeps its current state.
        if (accessMode == 1) {
            bottomSheetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the pager without animation, and onPageSelected handles the rest.
     */
    private void setPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // A notification tap arrives with action "text_to_speech_notification". The player bar
        // reappears, playback is marked on, and the pager jumps to the position the notification
        // carries.
        if (intent.getAction().equalsIgnoreCase("text_to_speech_notification")) {
            playerControl.setVisibility(View.VISIBLE);
            ttsPlaying = true;
            updatePlayIcon();
            playbackPosition = intent.getIntExtra("Position", playbackPosition);
            viewPager.setCurrentItem(playbackPosition, true);
            currentIndex = playbackPosition;
            currentGetArticle = pagerAdapter.getArticle(currentIndex);
            if (currentGetArticle != null) {
                imageLoader.loadImage(currentGetArticle.getCoverImage(),
                        mediaCoverImage);
                mediaTitle.setText(Html.fromHtml(currentGetArticle.getTitle()));
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // With Google billing on, the IabHelper, created first if needed, gets the result first,
        // and super runs only if the helper did not handle it.
        if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isBillingEnabled(this)) {
            if (iabHelper == null) setupBilling();
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The user is reloaded after every result, because the login and payment screens started
        // from here may have changed it.
        userDetails = dataManager.getUserDetails();
        // Handles a contents-picker result: the chosen article is looked up by id. A missing
        // article, or one not found in the list, gives position 0; picking the article that sits
        // at index 3 opens page 3.
        if (resultCode == RESULT_OK && requestCode == 222) {
            Articles article = (Articles) data.getParcelableExtra("EZREAD_SELECTED_ARTICLE");
            int position = 0;

            if (article != null) {
                for (int index = 0; index < articleList.size(); index++) {
                    if (article.getArtid().equals(articleList.get(index).getArtid())) {
                        position = index;
                        break;
                    }
                }
            }
            setPage(position);
        }

        // After a result of 111 or 420, the saved ids, the save icon and access are recomputed.
        if (resultCode == 111 || resultCode == this.loginRequestCode || resultCode == this.subscribeRequestCode) {
            reloadSavedIds();
            updateSaveIcon();
            refreshFavoriteState();
        }
        // Returning from request 121 with result 111, still without gold and with a product chosen
        // earlier, reopens the payment screen and arms failure tracking.
        if (requestCode == 121 && resultCode == 111) {
            UserDetails details = userDetails = dataManager.getUserDetails();
            if (!dataManager.hasActiveGoldAccess(details.getUuID(), "1")) {
                if (currentSku != null && !currentSku.equals("")) {
                    openPaymentScreen();
                    trackStart();
                }
            }
        }
        // Result 65 or 66 from the payment screen (request 55) starts purchase verification
        // through onIssueSyncCompleted.
        if (requestCode == 55 && (resultCode == 65 || resultCode == 66)) {
            onIssueSyncCompleted(true);
        }
    }

    /**
     * Keeps the menu for later icon updates, sets the save and text-size icons, then starts the
     * language lookup that can reveal the language action.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_detail_article, menu);
        updateSaveIcon();
        // The text-size icon reflects the stored "article_size" flag.
        if (UserPrefs.getInstance(ArticleActivity.this).
                getBoolean("article_size", false)) {
            Drawable myIcon = getResources().getDrawable(R.drawable.text_up);
            menu.findItem(R.id.action_text_size).setIcon(myIcon);
        } else {
            Drawable myIcon = getResources().getDrawable(R.drawable.ic_text_fields);
            menu.findItem(R.id.action_text_size).setIcon(myIcon);
        }
        loadMenuOptions();
        return true;
    }

    /**
     * This screen is passed as the task's callback, and the language list comes back through
     * onLanguagesLoaded.
     */
    private void loadMenuOptions() {
        new StoriesLanguagesTask(this, this, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A user counts as logged in with a non-empty id other than "0"; otherwise the payment events
     * report "Guest".
     */
    private boolean isLoggedIn() {
        return (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0"));
    }

    /**
     * Stores the viewed mark for the article at that position. It needs a valid index, which
     * onPageSelected ensures by requiring a non-empty list.
     */
    private void markArticleRead(final int currentPosition) {
        dataManager.markArticleViewed(articleList.get(currentPosition).getArtid());
    }

    /**
     * fontSizeFirstToggle makes the size event log on every second tap: taps 1 and 3 log nothing,
     * and taps 2 and 4 log "SRP - Font Size".
     */
    private boolean fontSizeFirstToggle = true;
    private boolean fontSizeChanged = false;

    /**
     * Items with an empty title go straight to super. Speech, font size and language have their
     * own branches. Every other item, including the share targets and save, first downloads the
     * thumbnail and then acts by item id.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.toString().equalsIgnoreCase(""))
            return super.onOptionsItemSelected(item);
        final int itemId = item.getItemId();
        // Speech starts only when the current page says it can speak. If the page still shows its
        // free-article banner, a free article is consumed first with ttsPlaying already set, and
        // the adapter refreshes.
        if (itemId == R.id.action_speech) {
            if (pagerAdapter != null) {
                ArticleWebPageFragment articleWebPageFragment;
                articleWebPageFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (articleWebPageFragment != null && articleWebPageFragment.ttsAvailable) {
                    if (articleWebPageFragment.freeArticleLayout.getVisibility() == View.GONE) {
                        startTts();
                    } else {
                        ttsPlaying = true;
                        refreshAdapter();
                        lastViewPosition = viewPager.getCurrentItem();
                        articleWebPageFragment.consumeFreeArticle(articleWebPageFragment.getCurrentArticle().getArtid());
                    }
                }
            }
        } else if (itemId == R.id.action_font_size) {
            // The adapter takes the stored font size, and fontSizeChanged makes the next selected
            // page rebuild.
            if (pagerAdapter != null) {
                fontSizeChanged = true;
                pagerAdapter.setFontSize(UserPrefs.getInstance(ArticleActivity.this).getFontSize());
                menu.findItem(R.id.action_font_size);

                if (fontSizeFirstToggle) {
                    fontSizeFirstToggle = false;
                } else {
                    fontSizeFirstToggle = true;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "SRP - Font Size");
                    map.put("Page", "Stories Reader Page");
                    AppUtils.trackEngagement(ArticleActivity.this, map);
                }
            }
        } else if (itemId == R.id.action_language) {
            // Offline, the language dialog is not opened and a snackbar asks for a connection.
            if (AppUtils.isNetworkAvailable(this)) {
                showLanguageDialog();
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Action", "SRP - Language Translate");
                map.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(ArticleActivity.this, map);
            } else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        } else {
            // currentArticle follows the current item when that item is in range; otherwise the
            // previous value is used.
            if (viewPager != null && articleList != null && articleList.size() > viewPager.getCurrentItem())
                currentArticle = articleList.get(viewPager.getCurrentItem());
            if (currentArticle != null) {
                // Same URL as shareArticle, except that spaces become %20 and quotes are escaped
                // before the user id is added.
                String shareUrl = "http://www.evrorex.com/stories/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid() + "/" + currentArticle.getArtid() + "?mg_pf=android_evrorex";
                shareUrl = shareUrl.replace(" ", "%20").replace("'", "\\'").trim();
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                    shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();
                }
                String title = currentArticle.getTitle();
                title = TextFormatter.encode(title.replace("&amp;", "&").replace("'", "'")).toText();

                final String shareText;
                // Email shares get an introductory sentence before the short description.
                if (itemId == R.id.action_email) {
                    shareText = "A premium magazine article from Evrorex has been shared with you! \n\n" + Html.fromHtml(currentArticle.getShort_desc()).toString();
                } else {
                    shareText = Html.fromHtml(currentArticle.getShort_desc()).toString();
                }
                String finalSharedUrl = shareUrl;
                final String finalShareTitle = title;
                // Unlike shareArticle, this path requires a network and uses the screen's progress
                // bar rather than its own dialog.
                if (AppUtils.isNetworkAvailable(this)) {
                    new AsyncTask<Void, Void, File>() {
                        ProgressDialog dialog = new ProgressDialog(ArticleActivity.this, R.style.Theme_PurchaseMessage);

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress();
                        }

                        @Override
                        protected File doInBackground(final Void... params) {

                            try {
                                currentArticle.getThumb();
                                imageLoader.loadBitmapSync(currentArticle.getThumb());
                            } catch (ExecutionException e1) {
                                e1.printStackTrace();
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            Bitmap bitmap = null;
                            try {
                                URL url = new URL(currentArticle.getThumb());
                                InputStream inputStream = (InputStream) FirebasePerfUrlConnection.getContent(url);
                                bitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imageFile;
                            File imagePath = new File(EvrorexApp.storagePath + "/.EvrorexShare");
                            imagePath.mkdirs();

                            // Uses a time-stamped name, so each share writes a new file instead of
                            // replacing the last one.
                            String FILENAME = System.currentTimeMillis() + ".jpg";
                            imageFile = new File(imagePath, FILENAME);

                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            try (final FileOutputStream out = new FileOutputStream(imageFile)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.flush();
                            } catch (final Exception e) {
                                e.printStackTrace();
                                // bitmap is null when the download failed: share without the image.
                                return null;
                            }
                            return imageFile;
                        }

                        @Override
                        protected void onPostExecute(final File result) {
                            super.onPostExecute(result);
                            // The progress bar is hidden and the target opened only while the
                            // screen is not finishing.
                            if (!isFinishing()) {
                                dismissProgress();
                                final ShareHelper shareHelper = new ShareHelper(ArticleActivity.this, "" + shareText, "" + finalShareTitle, "" + finalSharedUrl, rootLayout, result, "Article Sharing");
                                // If speech is playing, ttsPlaying is cleared and the article is
                                // handed to resumeSpeechAt before the share target opens.
                                if (ttsPlaying) {
                                    ttsPlaying = false;
                                    resumeSpeechAt();
                                }
                                HashMap<String, Object> hashMap;
                                switch (itemId) {
                                    case -1:
                                        shareHelper.showMessage(rootLayout, "No Items found to share!.");
                                        break;

                                    case R.id.action_email:
                                        hashMap = new HashMap<>();
                                        hashMap.put("OS", "Android");
                                        hashMap.put("Action", "SRP – Share - Header - Email");
                                        hashMap.put("Page", "Stories Reader Page");
                                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                                        shareHelper.shareByEmail("article");
                                        break;

                                    case R.id.action_facebook:
                                        shareHelper.shareToFacebook();
                                        hashMap = new HashMap<>();
                                        hashMap.put("OS", "Android");
                                        hashMap.put("Action", "SRP – Share - Header - Facebook");
                                        hashMap.put("Page", "Stories Reader Page");
                                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                                        break;

                                    case R.id.action_more:
                                        hashMap = new HashMap<>();
                                        hashMap.put("OS", "Android");
                                        hashMap.put("Action", "SRP – Share - Header");
                                        hashMap.put("Page", "Stories Reader Page");
                                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                                        shareHelper.shareToOthers();
                                        break;

                                    case R.id.action_save:
                                        toggleSaveArticle();
                                        break;

                                    case R.id.action_twitter:
                                        hashMap = new HashMap<>();
                                        hashMap.put("OS", "Android");
                                        hashMap.put("Action", "SRP – Share - Header - Twitter");
                                        hashMap.put("Page", "Stories Reader Page");
                                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                                        shareHelper.shareToTwitter();
                                        break;

                                    case R.id.action_whatsapp:
                                        hashMap = new HashMap<>();
                                        hashMap.put("OS", "Android");
                                        hashMap.put("Action", "SRP – Share - Header - Whatsapp");
                                        hashMap.put("Page", "Stories Reader Page");
                                        AppUtils.trackEngagement(ArticleActivity.this, hashMap);
                                        shareHelper.shareToWhatsapp();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showSnackbar(getResources().getString(R.string.please_check_your_internet));
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches Play billing for the order the server has just created. The product must be in
     * skuDetailsMap. If it is missing, the map is empty or anything throws, the order is deleted
     * from hawk, purchaseInFlight is cleared and progress hides.
     */
    private void handleOrderSuccess(final InitPlaceOrderRequest orderRequest, final InitPlaceOrderResponseNew initPlaceOrderResponseNew) {
        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                ProductDetails skuDetails = skuDetailsMap.get(orderRequest.getSku());
                if (skuDetails != null) {
                    // Kept so that retryPayment can launch the same order again without
                    // asking the server for a new one.
                    pendingOrderRequest = orderRequest;
                    pendingOrderResponse = initPlaceOrderResponseNew;
                    Log.e("initPlaceOrderResponse", initPlaceOrderResponseNew.toString());
                    dismissProgress();

                    // Account string sent with the billing flow: the device id, user id and user
                    // unique id joined by "|". Values "abc", "42" and "u7" give "abc|42|u7".
                    String obfuscatedAccountId = orderRequest.getDeviceId() + "|" + orderRequest.getUserId() + "|" + orderRequest.getUserUniqueId();
                    billingManager.launchBillingFlow(ArticleActivity.this, skuDetails, obfuscatedAccountId, initPlaceOrderResponseNew.getOrderId());

                    final HashMap<String, Object> map = new HashMap<>();
                    map.put("Action", "initiated");
                    map.put("Payment mode", "Google");
                    map.put("Page", "Article Page");
                    map.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                    map.put("sku", currentSku);
                    map.put("currency", UserPrefs.getInstance(ArticleActivity.this).getStringWithDefault("sku_currency", "NA"));
                    if (isLoggedIn())
                        map.put("uid", userDetails.getUserID());
                    else map.put("uid", "Guest");
                    AppUtils.trackPayment(ArticleActivity.this, map);

                    hawk.insertOrderSku(initPlaceOrderResponseNew.getOrderId(), skuDetails);
                } else {
                    purchaseInFlight = false;
                    dismissProgress();
                    hawk.deleteOrder(initPlaceOrderResponseNew.getOrderId());
                }
            } else {
                purchaseInFlight = false;
                dismissProgress();
                hawk.deleteOrder(initPlaceOrderResponseNew.getOrderId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            purchaseInFlight = false;
            dismissProgress();
            hawk.deleteOrder(initPlaceOrderResponseNew.getOrderId());
        }
    }

    /**
     * Builds the language dialog and places it under the language action. With TOP|LEFT gravity, x
     * and y are offsets from the screen's top left. An action at (900, 60) of size 96, with a
     * 400-pixel-wide list, gives x = 900 + 48 − 200 = 748 and y = 60 + 48 = 108.
     */
    private void showLanguageDialog() {
        languageDialog = new Dialog(this);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(this).
                inflate(R.layout.dialog_regional_languages, null);
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.setContentView(dialogView);
        final LinearLayout root = (LinearLayout) dialogView.findViewById(R.id.root);
        final RecyclerView languageList =
                (RecyclerView) dialogView.findViewById(R.id.regional_language_list);
        // The current page's language is preselected; with no adapter it is "en".
        final String selectedCode = pagerAdapter != null ? pagerAdapter.getFragment(viewPager.getCurrentItem()).langCode : "en";
        final LanguageAdapter adapter = new LanguageAdapter(this, new ArrayList<>(), languageModels, this);
        adapter.setSelectedCode(selectedCode);
        languageList.setHasFixedSize(true);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        languageList.setAdapter(adapter);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!isFinishing())
                    languageDialog.dismiss();
            }
        });
        final Window window = languageDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        window.setGravity(Gravity.TOP | Gravity.LEFT);

        // Position the dialog centred under the language menu action
        final int[] location = new int[2];
        final View v = findViewById(R.id.action_language);
        v.getLocationOnScreen(location);
        final int xStart = location[0];
        final int yStart = location[1];
        Point size = new Point();
        ArticleActivity.this.getWindowManager().getDefaultDisplay().getSize(size);
        int w = size.x;
        int h = size.y;
        root.measure(w, h);
        layoutParams.x = xStart + (v.getMeasuredWidth() / 2)
                - (root.getMeasuredWidth() / 2);
        layoutParams.y = yStart + (v.getMeasuredHeight() / 2);

        window.setAttributes(layoutParams);

        languageDialog.show();
    }

    /**
     * Updates the play icon, then speaks or resumes when an adapter exists.
     */
    private void refreshSpeech() {
        updatePlayIcon();
        if (pagerAdapter != null) {
            speakCurrentArticle();
        }
    }

    /**
     * Starts app indexing for the current article's title, description and deep link when the
     * client exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleClient != null) {
            googleClient.connect();
            AppIndex.AppIndexApi.start(googleClient, buildAppIndexAction());
        }
    }

    /**
     * Ends indexing and saves the adapter's state at currentIndex before the activity stops.
     */
    @Override
    protected void onStop() {
        if (googleClient != null) {
            playerControl.setVisibility(View.GONE);
            AppIndex.AppIndexApi.end(googleClient, buildAppIndexAction());
            googleClient.disconnect();
        }
        if (pagerAdapter != null) {
            pagerAdapter.saveState(currentIndex);
        }
        super.onStop();
    }

    /**
     * Builds a completed view action for the article from the title, description and deep link set
     * in onCreate.
     */
    private Action buildAppIndexAction() {
        final Thing object = new Thing.Builder()
                .setName(shareTitle)
                .setDescription(shareDescription)
                .setUrl(Uri.parse(deepLinkUrl))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Pressing back stores RESULT_OK with an empty intent. onBackPressed may set 601 instead when
     * this screen is not the task root.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Widget launches stop speech on leaving. As the task root, the stored download and share
     * flags are reset and the splash screen starts; otherwise the caller gets result 601. The
     * screen then finishes with the exit animation.
     */
    @Override
    public void onBackPressed() {
        if (fromSource.equals("widgets")) {
            stopTtsService();
        }
        if (isTaskRoot()) {
            UserPrefs.getInstance(ArticleActivity.this).putBooleanValue("news_download", false);
            UserPrefs.getInstance(ArticleActivity.this).putBoolean("shareArticle", Boolean.FALSE);
            startActivity(new Intent(ArticleActivity.this, SplashActivity.class));
        } else {
            final Intent intent = new Intent();
            setResult(601, intent);
        }
        finish();
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    /**
     * Unregisters the speech receiver, stops any speech the stored flag marks as running, and
     * releases both billing helpers.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                speechReceiver);
        stopTtsService();
        if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isBillingEnabled(this))
            disposeBilling();
        if (billingManager != null) {
            billingManager.closeConnection();
        }
        super.onDestroy();
    }

    private void disposeBilling() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    /**
     * A fetched article is converted and appended to the list, and the pager is rebuilt in both
     * cases.
     */
    @Override
    public void onArticleLoaded(final GetArticle articles) {
        currentGetArticle = articles;
        if (articles != null) {
            articleList.add(buildArticleFromGet());
        } else {
            // The callers that start a shared article put "" here, not a list, so anything but a
            // list leaves the pager empty.
            Serializable fallback = getIntent().getSerializableExtra("article");
            articleList = fallback instanceof ArrayList ? (ArrayList<Articles>) fallback : new ArrayList<>();
        }
        reloadPager();
    }

    /** A failed load is handled like an empty one: the "article" extra is shown instead. */
    @Override
    public void onArticleFailed() {
        onArticleLoaded(null);
    }

    /**
     * Logs the coordinates of touches that reach the activity itself, meaning touches that no view
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        Log.e("EEE", pEvent.getX() + " " + pEvent.getY());
        return super.onTouchEvent(pEvent);
    }

    /**
     * Copies the detail's ids, names, thumbnail, description, title and URL into a list item. Each
     * value goes through "" +, so a null field becomes the text "null".
     */
    private Articles buildArticleFromGet() {
        final GetDetailedArticles detail = new GetDetailedArticles();
        final Articles articles = new Articles();
        articles.setArtid("" + currentGetArticle.getArticleID());
        articles.setMagid("" + currentGetArticle.getMagazineID());
        articles.setIssueid("" + currentGetArticle.getIssueID());
        articles.setMagname("" + currentGetArticle.getMagazineName());
        articles.setIssuename("" + currentGetArticle.getIssueName());
        articles.setThumb("" + currentGetArticle.getPrefimg());
        articles.setShort_desc("" + currentGetArticle.getShortDesc());
        articles.setTitle("" + currentGetArticle.getTitle());
        articles.setUrl("" + currentGetArticle.getArtUrl());
        return articles;
    }

    /**
     * Reads the first forex row for the user's country, using rate "1" and USD when there is none.
     * It sets priceAmount, currencyCode and priceText and returns the symbol. priceText is rate ×
     * amount rounded to cents: rate "0.92" on EUR 9.99 gives 9.1908 → 919.08 → 919 → 9.19.
     */
    private String getCurrencySymbol() {
        ArrayList<Forex> forexList = dataManager.getForexRates(userDetails.getCountry_Code());
        String rate;
        String code;
        if (forexList != null && forexList.size() > 0) {
            rate = forexList.get(0).getDcr();
            code = forexList.get(0).getCurrencyCode();
        } else {
            rate = "1";
            code = "USD";
        }
        String symbol = "$";
        switch (code) {
            case "AUD":
                priceAmount = "9.99";
                currencyCode = "AUD";
                priceText = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(priceAmount) * 100.0) / 100.0);
                break;
            case "EUR":
                priceAmount = "9.99";
                currencyCode = "EUR";
                priceText = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(priceAmount) * 100.0) / 100.0);
                symbol = "\u20ac";
                break;
            case "GBP":
                priceAmount = "9.99";
                currencyCode = "GBP";
                priceText = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(priceAmount) * 100.0) / 100.0);
                symbol = "\u00a3";
                break;
            case "INR":
                priceAmount = "399.00";
                currencyCode = "INR";
                priceText = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(priceAmount) * 100.0) / 100.0);
                symbol = "\u20b9";
                break;
            case "SGD":
                priceAmount = "9.99";
                currencyCode = "SGD";
                priceText = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(priceAmount) * 100.0) / 100.0);
                break;
            // USD and any unknown code keep "9.99" unconverted. AUD and SGD convert the price but
            // keep the "$" symbol.
            case "USD":
                priceAmount = "9.99";
                currencyCode = "USD";
                priceText = "9.99";
                break;
            case "ZAR":
                priceAmount = "79.99";
                currencyCode = "ZAR";
                priceText = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(priceAmount) * 100.0) / 100.0);
                symbol = "R";
                break;
            default:
                priceAmount = "9.99";
                currencyCode = "USD";
                priceText = "9.99";
                break;
        }
        return symbol;
    }

    /**
     * Clears the pending URL and code and flags the home screen for a favourites refresh. It then
     * pushes the current access mode and user to the adapter without recomputing them.
     */
    @Override
    public void onRefresh(boolean showProgress) {
        pendingUrl = "";
        pendingCode = "";
        UserPrefs.getInstance(this).putBooleanValue("home_favourite_refresh", true);
        pagerAdapter.setAccessMode(accessMode);
        pagerAdapter.setUserDetails(userDetails);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter gets the mode that refreshFavoriteState has just recalculated. Any exception is
     * reported and the adapter is refreshed anyway.
     */
    @Override
    public void onToggled(boolean isNowFavorite) {
        try {
            showLoading(false);
            // The user is reloaded first, so the saved ids and the access checks below use the
            // stored user.
            userDetails = dataManager.getUserDetails();
            reloadSavedIds();
            updateSaveIcon();
            refreshFavoriteState();
            pagerAdapter.setAccessMode(accessMode);
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only while there is no access and the sheet has not been dismissed; once either
     * condition changes, calls are ignored.
     */
    @Override
    public void setBottomSheetVisible(boolean visible) {
        if (accessMode == 0 && bottomSheetShown) {
            if (visible) {
                bottomSheetLayout.setVisibility(View.GONE);
            } else {
                bottomSheetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the playing flag and sets the speech icon. The icon change is posted with
     * runOnUiThread, which runs at once on the main thread and is queued from any other thread.
     * Before the menu exists, nothing changes.
     */
    @Override
    public void onSpeechStopped() {
        if (menu != null) {
            ttsPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menu.findItem(R.id.action_speech)
                            .setIcon(getResources().getDrawable(R.drawable.group));
                }
            });
        }
    }

    /**
     * The restricted dialog shows the magazine count, the India label text, and a login row for
     * guests only. Each button dismisses the dialog after its action.
     */
    private void showTtsRestrictedDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_text_to_speech_restricted, null);
        TextView txtMagazinesCount = dialogView.findViewById(R.id.txtMagazinesCount);
        final String magCount = getMagazineCount();
        txtMagazinesCount.setText(String.format(getResources().getString(R.string.read_stories), magCount));
        View txtLogin = dialogView.findViewById(R.id.txtLogin);
        Button trialButton = dialogView.findViewById(R.id.btn_try_free_for_30_days);
        if (AppUtils.isIndiaUser(ArticleActivity.this)) {
            trialButton.setText(Html.fromHtml(getResources().getString(R.string.go_unlimited)));
        }
        Button cancel = dialogView.findViewById(R.id.cancel);
        LinearLayout loginLayout = dialogView.findViewById(R.id.gold_layout_login);
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginRequired();
                dialog.dismiss();
            }
        });
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeClick();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * showProgress and dismissProgress only toggle the layout's progress bar, so calls to them
     * need not be paired.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void dismissProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows a long snackbar on the root layout with an OK action that only dismisses it; the
     * message text is yellow and the action white.
     */
    public void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Only id 999, requested by showDatePicker, gets a dialog. It starts at the date stored in
     * AppUtils, reports to AppUtils.dateSetListener, and allows no future date.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        if (id != 999) {
            return null;
        }
        DatePickerDialog datePicker = new DatePickerDialog(this,
                AppUtils.dateSetListener, AppUtils.year, AppUtils.month,
                AppUtils.day);
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePicker;
    }

    /**
     * Flushes readerLog into page-read records, unless the screen was opened from a notification
     * with value 1. Each entry's time spent is the gap to the next entry's selection, or to now
     * for the last entry.
     */
    @Override
    protected void onPause() {

        if (!getIntent().hasExtra("isFromNotification") ||
                (getIntent().getIntExtra("isFromNotification", 0)) != 1) {
            // Entries are converted in order, so entry i still finds entry i+1's raw selection
            // stamp, which changes only on the next pass.
            if (readerLog != null && readerLog.size() > 0) {
                for (int i = 0; i < readerLog.size(); i++) {
                    KinesisArticleReader kinesisArticleReader = readerLog.get(i);
                    currentGetArticle = pagerAdapter.getArticle(kinesisArticleReader.getArticlePosition());
                    // The flip count is looked up per article id from preferences.
                    kinesisArticleReader.setNumofflips("" + UserPrefs.getInstance(ArticleActivity.this).getFlipCount(kinesisArticleReader.getArticleid()));
                    // The selection time is kept in seconds as the datetime before duration is
                    // overwritten.
                    kinesisArticleReader.setDatetime("" + kinesisArticleReader.getDuration() / 1000);
                    // Time spent in hundredths of a second. A page selected at 1,000,000 ms and
                    // left at 1,012,345 ms gives 12,345 ms, stored as 1234.
                    if (i != readerLog.size() - 1) {
                        kinesisArticleReader.setDuration((readerLog.get(i + 1).getDuration() - kinesisArticleReader.getDuration()) / 10);
                    } else {
                        kinesisArticleReader.setDuration((System.currentTimeMillis() - kinesisArticleReader.getDuration()) / 10);
                    }
                    // Only times under 300 seconds (30000 hundredths) are logged at all; longer
                    // entries are dropped.
                    if (kinesisArticleReader.getDuration() < 30000) {
                        String pageTime = ((kinesisArticleReader.getDuration()) + "");
                        // Three or more digits means at least one second, so 1234 becomes "12.34"
                        // and is logged as a read of 12 whole seconds. Shorter times such as 57
                        // skip the page read and the read event but still reach Flurry below.
                        if (pageTime.length() > 2) {
                            // Duration is in hundredths of a second; insert the decimal point
                            pageTime = pageTime.substring(0, (pageTime.length() - 2)) + "." + pageTime.substring((pageTime.length() - 2), pageTime.length());
                            readLogger.recordPageRead(
                                    kinesisArticleReader.getArticleid(),
                                    userId,
                                    kinesisArticleReader.getMid(),
                                    kinesisArticleReader.getIssid(),
                                    storeId,
                                    deviceId,
                                    kinesisArticleReader.getCatid(),
                                    kinesisArticleReader.getReadtype(),
                                    pageTime,
                                    kinesisArticleReader.getNumofpages(),
                                    kinesisArticleReader.getNumofflips(),
                                    deviceType,
                                    "Android",
                                    kinesisArticleReader.getDatetime(),
                                    kinesisArticleReader.getDate(),
                                    kinesisArticleReader.getLangCode(),
                                    kinesisArticleReader.getYear(),
                                    countryCode,
                                    userGender,
                                    userBirthYear,
                                    "0");

                            final HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("MagazineID", kinesisArticleReader.getMid());
                            hashMap.put("ArticleID", kinesisArticleReader.getArticleid());
                            hashMap.put("IssueID", kinesisArticleReader.getIssid());
                            hashMap.put("Read Type", getReadTypeLabel(kinesisArticleReader.getMid(), kinesisArticleReader.getArticleid()));
                            hashMap.put("OS", "Android");
                            hashMap.put("App", "Evrorex");
                            hashMap.put("Category", kinesisArticleReader.getCatid());
                            hashMap.put("Language", kinesisArticleReader.getLangName());
                            if (getIntent().hasExtra("isHighlight")) {
                                hashMap.put("Article Type", "ezread+ highlighter");
                            } else if (ezReadCatalogLayout.getVisibility() == View.VISIBLE) {
                                hashMap.put("Article Type", "ezread+");
                            } else {
                                hashMap.put("Article Type", "Text");
                            }
                            // "From" follows the same order as "Article Type", except that an
                            // "isFrom" extra is used before falling back to the plain "Text".
                            double second = Double.parseDouble(pageTime);
                            if (getIntent().hasExtra("isHighlight")) {
                                hashMap.put("From", "ezread+ highlighter");
                            } else if (ezReadCatalogLayout.getVisibility() == View.VISIBLE) {
                                hashMap.put("From", "ezread+");
                            } else if (getIntent().hasExtra("isFrom") && getIntent().getStringExtra("isFrom") != null) {
                                hashMap.put("From", getIntent().getStringExtra("isFrom"));
                            } else {
                                hashMap.put("From", "Text");
                            }
                            hashMap.put("Read Time", (int) second);
                            AppUtils.trackArticleRead(ArticleActivity.this, hashMap);
                        }
                        // The Flurry read-time event is logged, in its own session, for every
                        // entry under 300 seconds.
                        FlurryAgent.onStartSession(this);
                        FlurryTracker logger = new FlurryTracker(this);
                        logger.logReadTime(kinesisArticleReader.getArticleTitle(), kinesisArticleReader.getMagazineName(), kinesisArticleReader.getReadtype());
                        FlurryAgent.onEndSession(this);
                    }
                }
                // Emptied so a later pause does not log the same entries. The page left open is
                // not added back on resume, so its time after resuming is not recorded until
                // another page is selected.
                readerLog.clear();
            }
        }
        super.onPause();
    }

    /**
     * Restores the adapter's position. When the stored flag says the service runs, it shows the
     * player bar with the play state stored in "tts_article_playing".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null)
            pagerAdapter.setCurrentPosition(currentIndex);

        if (UserPrefs.getInstance(ArticleActivity.this)
                .getBoolean("tts_service_running", false)) {
            playerControl.setVisibility(View.VISIBLE);
            ttsPlaying = UserPrefs.getInstance(ArticleActivity.this)
                    .getBoolean("tts_article_playing", false);
            if (ttsPlaying) {
                playPauseButton.setImageResource(R.drawable.pause_speech_icon);
            } else {
                playPauseButton.setImageResource(R.drawable.play_speech_icon);
            }

        } else {
            playerControl.setVisibility(View.GONE);
        }
    }

    /**
     * Verifies the purchase with the stored auth token in both cases. When login is required the
     * login screen opens first; otherwise the progress bar shows while verification runs.
     */
    @Override
    public void onIssueSyncCompleted(final boolean loginStatus) {
        if (AppUtils.isLoginRequired(this)) {
            onLoginRequired();
            goldSubscription.verifyPurchase(UserPrefs.getInstance(ArticleActivity.this)
                    .getAuthToken(ArticleActivity.this));
        } else {
            showProgress();
            goldSubscription.verifyPurchase(UserPrefs.getInstance(ArticleActivity.this)
                    .getAuthToken(ArticleActivity.this));
        }
    }

    /**
     * Opens login with request 500, the same code used by the save and speech paths.
     */
    @Override
    public void onLoginRequired() {
        startActivityForResult(new Intent(ArticleActivity.this, LoginNewActivity.class).
                putExtra("fromActivity", "Register"), 500);
    }

    /**
     * An offline purchase gets the network-check dialog with the purchase attached.
     */
    @Override
    public void onInternetNotConnected(final com.android.billingclient.api.Purchase purchase) {
        final PurchaseDialogFragment dialog = new PurchaseDialogFragment(purchase, false, true, this);
        dialog.show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * After a subscription sync, the purchase is verified again with the stored auth token.
     */
    @Override
    public void onSubSyncCompleted(final boolean status) {
        showProgress();
        goldSubscription.verifyPurchase(UserPrefs.getInstance(ArticleActivity.this)
                .getAuthToken(ArticleActivity.this));
    }

    /**
     * Every payment prompt from a page goes to the same payment screen; the arguments are not
     * read.
     */
    @Override
    public void onPaymentClick(int type, String first, String second, String third) {
        openPaymentScreen();
    }

    /**
     * The subscription map is used when present. The in-app map is used only when that map is
     * null, and only then is skuDetail taken for currentSku.
     */
    @Override
    public void onSkuDetailsLoaded(final Map<String, ProductDetails> skuMap, final Map<String, ProductDetails> inAppMap) {
        if (skuMap != null) {
            skuDetailsMap = skuMap;
        } else if (inAppMap != null) {
            skuDetailsMap = inAppMap;
            skuDetail = inAppMap.get(currentSku);
        }
    }

    /**
     * Only a status of "True", in any case, launches billing; the order id is then stored in hawk.
     */
    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response) {
        if (response.getStatus().equalsIgnoreCase("True")) {
            handleOrderSuccess(request, response);
            hawk.insertOrder(response.getOrderId());
        }
    }

    /**
     * Clears the in-flight purchase, reloads the user and shows the init-failure dialog.
     */
    @Override
    public void onPurchaseInitFailed() {
        dismissProgress();
        userDetails = AppUtils.getUserDetails(this);
        purchaseInFlight = false;
        PurchaseDialogFragment dialog = new PurchaseDialogFragment(false, this);
        dialog.show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * The success dialog appears only when the server's "status" is true and the object is a Play
     * Billing purchase. The product name is skuDetail's name. When
     * that is unavailable, it falls back to the app name plus " GOLD".
     */
    @Override
    public void onPurchaseVerified(final Object inAppPurchase, final JsonObject responseObject) {
        dismissProgress();
        purchaseInFlight = false;

        if (responseObject.get("status").getAsBoolean() && inAppPurchase instanceof com.android.billingclient.api.Purchase) {
            com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase) inAppPurchase;
            hawk.deleteOrder(purchase.getOrderId());
            String skuDetailString = getResources().getString(R.string.app_name) + " GOLD";
            if (skuDetail != null) {
                try {
                    skuDetailString = skuDetail.getName();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            PurchaseDialogFragment dialog = new PurchaseDialogFragment(skuDetailString, "", true, this);
            dialog.show(getSupportFragmentManager(), "Purchase Success");
        }
    }

    /**
     * Purchase state 1 is Play Billing's PURCHASED. Such an order is set to status 6, and a
     * pending-acknowledgement dialog that is already showing is answered with a new one under the
     * same tag.
     */
    @Override
    public void onPurchaseAcknowledged(final Object result) {
        dismissProgress();
        if (result instanceof com.android.billingclient.api.Purchase) {
            com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase) result;
            if (purchase.getPurchaseState() == 1) {
                purchaseInFlight = false;
                hawk.updateOrderStatus(purchase.getOrderId(), 6);
                DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().
                        findFragmentByTag("Payment Acknowledgement Pending");
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    new PurchaseDialogFragment(false, this, true, purchase)
                            .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    /**
     * Once the device is back online, the purchase is synced with the server and its order is
     * marked status 4.
     */
    @Override
    public void onInternetConnected(com.android.billingclient.api.Purchase purchase) {
        purchaseInFlight = false;
        String authToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
        new PurchaseSyncTask(this, purchase, authToken, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
        hawk.updateOrderStatus(purchase.getOrderId(), 4);
    }

    /**
     * Records the purchase against its order, then branches on the purchase state. Both branches clear
     * purchaseInFlight.
     */
    @Override
    public void onPurchaseCompleted(com.android.billingclient.api.Purchase purchase) {
        if (purchase != null) {
            try {
                showProgress();
                // The order is stored with state 1 for a purchased item and 2 for anything else.
                hawk.insertOrderPurchase(purchase.getOrderId(), purchase, purchase.getPurchaseState() == 1 ? 1 : 2);
                if (purchase.getPurchaseState() == 1) {
                    purchaseInFlight = false;
                    DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    // For a purchased item, when online with acknowledgement enabled, the purchase
                    // is synced and marked status 4; otherwise the pending-acknowledgement dialog
                    // appears.
                    if (AppUtils.isNetworkAvailable(this) && AppUtils.isAcknowledgeEnabled(this)) {
                        String authToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                        new PurchaseSyncTask(this, purchase, authToken, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
                        hawk.updateOrderStatus(purchase.getOrderId(), 4);
                    } else {
                        new PurchaseDialogFragment(false, this, true, purchase)
                                .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }
                } else {
                    // For an item not yet purchased, any processing dialog is replaced by a new
                    // one listing this purchase, and a sync is sent anyway.
                    purchaseInFlight = false;
                    dismissProgress();
                    List<com.android.billingclient.api.Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    new PurchaseDialogFragment(null, purchases, false, this)
                            .show(getSupportFragmentManager(), "Purchase Processing");
                    String authToken = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    new PurchaseSyncTask(this, purchase, authToken, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
                }
                final HashMap<String, Object> map = new HashMap<>();
                if (purchase.getPurchaseState() == 1) {
                    map.put("Action", "success");
                } else {
                    map.put("Action", "failure");
                    map.put("notes", "Payment Pending");
                }
                map.put("Page", "Article Page");
                map.put("Payment mode", "Google");
                map.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
                if (skuDetailsMap != null && skuDetailsMap.size() != 0 && purchase.getSkus().size() > 0
                        && skuDetailsMap.containsKey(purchase.getSkus().get(0))) {
                    // Price micros become whole units by integer division: 9,990,000 micros gives
                    // 9.
                    map.put("Amount", skuDetailsMap.get(purchase.getSkus().get(0)).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L);
                }
                // An empty order id is reported as "NA".
                map.put("Transaction ID", !purchase.getOrderId().isEmpty() ? purchase.getOrderId() : "NA");
                map.put("sku", currentSku);
                map.put("currency", UserPrefs.getInstance(ArticleActivity.this).getStringWithDefault("sku_currency", "NA"));
                if (isLoggedIn()) {
                    map.put("uid", userDetails.getUserID());
                } else {
                    map.put("uid", "Guest");
                }
                AppUtils.trackPayment(ArticleActivity.this, map);
            } catch (Exception e) {
                purchaseInFlight = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Cleared whenever a purchase attempt ends, whether on success, failure, pending or error
     * paths.
     */
    private boolean purchaseInFlight = false;
    /**
     * Starts true and is set to false at the end of each onPurchasesUpdated. It decides whether
     * reportPurchaseError passes the billing result to its dialog, and a false value makes
     * onPurchasesUpdated delete the order.
     */
    private boolean orderRetryAllowed = true;

    /**
     * In-app product for currentSku, set by onSkuDetailsLoaded; its name titles the
     * purchase-success dialog.
     */
    private ProductDetails skuDetail;

    /**
     * Handles a billing result that did not complete a purchase. The order is first marked status
     * 3. An already-owned item re-queries purchases before reporting, while other results report
     * at once. A transaction report with the error code, debug message and device details then
     * goes to the server.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<com.android.billingclient.api.Purchase> purchases) {
        dismissProgress();
        userDetails = AppUtils.getUserDetails(this);
        hawk.updateOrderStatus(pendingOrderResponse.getOrderId(), 3);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingManager.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(final BillingResult availabilityResult, final boolean error) {
                    if (!error) {
                        orderRetryAllowed = availabilityResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        reportPurchaseError(result, purchases);
                    }
                }
            });

        } else {
            // The order is deleted when a retry is not allowed or the user cancelled; otherwise it
            // stays in hawk.
            if (!orderRetryAllowed || result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                hawk.deleteOrder(pendingOrderResponse.getOrderId());

            reportPurchaseError(result, purchases);
        }
        // Both flags are reset after every result.
        orderRetryAllowed = false;
        purchaseInFlight = false;

        if (pendingOrderResponse != null) {
            UserDetails details = dataManager.getUserDetails();
            String androidIdValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(pendingOrderResponse.getOrderId());
            HandleTransaction.Error errorResponse = new HandleTransaction.Error();
            errorResponse.setErrorCode(String.valueOf(result.getResponseCode()));
            errorResponse.setMessage(result.getDebugMessage());
            handleTransaction.setError(errorResponse);
            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(androidIdValue);
            // The device name is the manufacturer and the model joined by a space.
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(details.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);
            Log.e("handleTransaction", handleTransaction.toString());
            String authToken = UserPrefs.getInstance(this).getUserTokenFrom(this);

            new PurchaseSyncTask(this, handleTransaction, authToken, UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")).execute();
        }
    }

    /**
     * Builds the payment event and the error dialog for a failed or cancelled purchase.
     * Cancellations show the result but are not tracked; other failures are tracked with the debug
     * message, or "NA" when it is empty.
     */
    public void reportPurchaseError(final BillingResult billingResult, final List<com.android.billingclient.api.Purchase> purchaseList) {

        // The billing result reaches the dialog when a retry is allowed or the user cancelled;
        // otherwise the dialog gets null in its place.
        boolean showResult = orderRetryAllowed || (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("Action", billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? "cancelled" : "failure");
        map.put("Page", "Article Page");
        map.put("Payment mode", "Google");
        map.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_month_event));
        if (purchaseList != null && purchaseList.size() > 0) {
            if (skuDetailsMap != null && skuDetailsMap.size() != 0 && purchaseList.get(0).getSkus().size() > 0
                    && skuDetailsMap.containsKey(purchaseList.get(0).getSkus().get(0))) {
                map.put("Amount", skuDetailsMap.get(purchaseList.get(0).getSkus().get(0)).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L);
            }
            map.put("Transaction ID", !purchaseList.get(0).getOrderId().isEmpty() ? purchaseList.get(0).getOrderId() : "NA");
        } else {
            map.put("Transaction ID", "NA");
        }
        map.put("sku", currentSku);
        map.put("currency", UserPrefs.getInstance(ArticleActivity.this).getStringWithDefault("sku_currency", "NA"));
        if (isLoggedIn()) {
            map.put("uid", userDetails.getUserID());
        } else {
            map.put("uid", "Guest");
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            map.put("notes", !billingResult.getDebugMessage().isEmpty() ? billingResult.getDebugMessage() : "NA");
            AppUtils.trackPayment(ArticleActivity.this, map);
        }
        // A visible error dialog is dismissed before the new one is shown under the same tag.
        DialogFragment dialog = (PurchaseDialogFragment) getSupportFragmentManager().
                findFragmentByTag("Purchase Error");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
        }
        PurchaseDialogFragment errorDialog = new PurchaseDialogFragment(showResult ? billingResult : null, purchaseList, false, this, map);
        errorDialog.show(getSupportFragmentManager(), "Purchase Error");
    }

    /**
     * Returns the first app config's magazine count, or "7,500" when no config is stored.
     */
    private String getMagazineCount() {
        ArrayList<AppConfigModel> configModelArrayList = dataManager.getAppConfigs();
        return configModelArrayList != null && configModelArrayList.size() > 0 ? configModelArrayList.get(0).getMags() : "7,500";
    }

    /**
     * Shows dialog 999, which onCreateDialog builds.
     */
    @Override
    public void showDatePicker() {
        showDialog(999);
    }

    /**
     * The gold state has been synced from the server ("1" gold found, "0" none, "" failed): access
     * is worked out again from the local store and the pages are rebuilt.
     */
    @Override
    public void onSubscriptionResult(String resultCode) {
        dismissProgress();
        userDetails = dataManager.getUserDetails();
        if (!articleList.isEmpty()) {
            refreshFavoriteState();
        }
    }

    /** The email preference dialog has saved the logged-in user: the pages follow that user. */
    @Override
    public void syncEmailPrefWithActivity() {
        userDetails = dataManager.getUserDetails();
        reloadSavedIds();
        updateSaveIcon();
        if (!articleList.isEmpty()) {
            refreshFavoriteState();
        }
    }

    /**
     * The page refused speech because the free articles are used up or a login is needed; the
     * page itself shows the message or the login screen, so only the player state is reset here.
     */
    @Override
    public void onFreeLimitReached() {
        ttsPlaying = false;
        updatePlayIcon();
        mediaProgress.setVisibility(View.GONE);
    }

    /** Shows the given article in the speech player bar: its cover and title. */
    void setupMediaControls(Articles article) {
        imageLoader.loadImage(article.getCoverImage(), mediaCoverImage);
        mediaTitle.setText(Html.fromHtml(article.getTitle()));
    }

    /** Text match of ArticleSameTextFilter: the two strings are equal (both null counts as equal). */
    static boolean isSameText(String target, String text) {
        return TextUtils.equals(target, text);
    }

    /** Text match of ArticleEqualToStringFilter, the same equality as isSameText. */
    static boolean isEqualToString(String target, String text) {
        return TextUtils.equals(target, text);
    }

    /** Text match of ArticleSameValueFilter, the same equality as isSameText. */
    static boolean isSameValue(String target, String text) {
        return TextUtils.equals(target, text);
    }

    /** The gold subscription form asks for the date of birth. */
    @Override
    public void onDetailsChanged() {
        showDatePicker();
    }

    /**
     * Drops taps that come less than 1000 ms after the last accepted one. For taps at 10,000,
     * 10,600 and 11,100 ms of elapsed time, the second is dropped and the third, 1,100 ms after
     * the first, goes through. Accepted taps log a banner click and open the payment screen.
     */
    @Override
    public void onSubscribeClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "Banner");
        map.put("Event", "Subscribe now");
        map.put("Button", "1 month");
        AppUtils.trackBannerClicked(ArticleActivity.this, map);
        openPaymentScreen();
    }

    /**
     * Finishes without the result and splash handling that onBackPressed does.
     */
    @Override
    public void finishFromBackAction() {
        finish();
    }

    /**
     * Replays the last launched order without asking the server for a new one; nothing happens if
     * no order has been launched yet.
     */
    @Override
    public void retryPayment() {
        if (pendingOrderRequest != null && pendingOrderResponse != null) {
            showProgress();
            handleOrderSuccess(pendingOrderRequest, pendingOrderResponse);
        }
    }

    /**
     * These billing and payment events leave the screen unchanged; purchases are handled in
     * onPurchasesUpdated, onPurchaseCompleted and the verification callbacks.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPaymentFailed(int type, String first, String second, String third) {
    }

    @Override
    public void onPaymentStatusChanged(int type, String first, String second, String third, String fourth, boolean status) {
    }

    @Override
    public void onPaymentPending(int type, String first, String second, String third) {
    }

    @Override
    public void onPaymentCancelled(int type, String first, String second, String third) {
    }

    @Override
    public void onBillingError(int code) {
    }

    @Override
    public void onPaymentSuccess(int type, String first, String second, String third) {
    }
}
