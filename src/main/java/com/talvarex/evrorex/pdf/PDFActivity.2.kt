package com.talvarex.evrorex.pdf

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseHandler
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.hawk.HawkUtil
import com.talvarex.evrorex.models.Bookmarks
import com.talvarex.evrorex.models.CurrentIssue
import com.talvarex.evrorex.models.ForexPrice
import com.talvarex.evrorex.models.Interactive
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.readershopmod.RichMediaShopModel
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.MathUtil
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.ReaderHelper
import com.talvarex.evrorex.utils.Stopwatch
import com.talvarex.evrorex.utils.Values
import com.talvarex.evrorex.views.LoadingDialog
import com.google.android.material.snackbar.Snackbar
import com.evrorex.pdfium.PdfDocument
import com.evrorex.pdfium.PdfiumCore
import controller.PageController
import controller.ReaderController
import app.database.MagazineDatabase
import reader.articles.EZReaderPlusDialogListener
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import kotlin.math.min
import tracking.EventTracker
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * Reader screen for one issue. It receives results from the bookmark, favourite, metadata,
 * issue-list and purchase tasks through the listener interfaces it implements, so those callbacks
 * all arrive on this instance.
 */
class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseHandler.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {

    companion object {
        private const val REQUEST_CODE_LOGIN = 999
        private const val REQUEST_CODE_PERMISSION = 2524

        // Five random letters or digits followed by the current time in seconds
        private fun generateUniqueId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // The alphabet string is 59 characters long, so nextInt(59) returns 0 to 58 and
                // can reach every character without going out of range.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            // This is seconds, not milliseconds. Two ids made within the same second differ only
            // in their five-character random prefix.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + timestamp
        }
    }

    private var isReaderReady: Boolean = false
    private var currentPageIndex: Int = 0
    private var appValues: Values? = null
    private var bottomBarLayout: LinearLayout? = null
    private var tapPromptStep: Int = 0
    private var previousPageIndex: Int = 0
    private var downloadPercentageLayout: LinearLayout? = null
    private var bookmarkLayout: LinearLayout? = null
    private var tapTargetPrompt: MaterialTapTargetPrompt? = null
    private var isControlsVisible: Boolean = false
    private var viewSwitcher: ViewSwitcher? = null
    private var shareLayout: LinearLayout? = null
    private var savedState: Bundle? = null
    private var isSinglePageMode: Boolean = false
    private var pageNumberText: TextView? = null
    private var textViewLayout: LinearLayout? = null
    private var orientationMode: Int = 0
    private var closeIcon: ImageView? = null
    private var magazineTitleText: TextView? = null
    private var issueFolder: File? = null
    private var pageCount: Int = 0
    private var loadingProgress: ProgressBar? = null
    private var issueTitleText: TextView? = null
    private var isPromptShown: Boolean = false
    private var downloadStatusText: TextView? = null
    private var progressText: TextView? = null
    private var isLandscape: Boolean = false
    private var isThumbnailVisible: Boolean = false
    private var downloadProgress: Int = 0
    private var shareIcon: ImageView? = null
    private var handler: Handler? = null
    private var formatType: String? = null
    private var currentTask: CoroutineAsyncTask<*, *, *>? = null
    private var sessionStartTime: Long = 0
    private var hideControlsRunnable: Runnable? = null
    private var isDownloadCompleted: Boolean = false
    private var currencyRates: DoubleArray? = null
    private var showPromptRunnable: Runnable? = null
    private var isPurchased: Boolean = false
    private var thumbnailWidth: Int = 0
    private var progressRunnable: Runnable? = null
    private var magazineName: String? = null
    private var thumbnailHeight: Int = 0
    private var activity: PDFActivity? = null
    private var isSnackbarShown: Boolean = false
    private var issueName: String? = null
    private var downloadedPageCount: Int = 0
    private var ezReadIcon: ImageView? = null
    private var coverImageUrl: String? = null
    private var userDetails: UserDetails? = null
    private var readerSettingsSheet: ReaderSettingsSheet? = null
    private var publishedDate: String? = null
    private var rootLayout: RelativeLayout? = null
    private var isSubscribed: Boolean = false
    private var connectivityReceiver: ConnectivityReceiver? = null
    private var controlLayout: LinearLayout? = null
    private var isGoldUser: Boolean = false
    private var snackbar: Snackbar? = null
    private var isFreeIssue: Boolean = false
    private var pageScale: Float = 0f
    private var isPreview: Boolean = false
    private var isShopEnabled: Boolean = false
    private var selectedPosition: Int = 0
    private var isFromLibrary: Boolean = false
    private var shopModel: RichMediaShopModel? = null
    private var easyReadLoadTask: EasyReadLoadTask? = null
    private var isShopLoaded: Boolean = false
    private var clipShareTask: ClipShareTask? = null
    private var isBookmarkPage: Boolean = false
    private var languageCode: String? = null
    private var issueDialogFragment: IssueDialogFragment? = null
    private var currentPageId: String? = null
    private var pageRenderer: PageRenderer? = null
    private var isArticleMode: Boolean = false
    private var shareTask: ShareTask? = null
    private var readerHelper: ReaderHelper? = null
    private var editionId: String? = null
    private var publisherName: String? = null
    private var thumbnailProgress: ProgressBar? = null
    private var thumbnailAdapter: ThumbnailAdapter? = null
    private var pageController: PageController? = null
    private var currentIssue: CurrentIssue? = null
    private var coverImage: ImageView? = null
    private var eventTracker: EventTracker? = null
    private var categoryId: String? = null
    private var isNightMode: Boolean = false
    private var isActivityVisible: Boolean = false
    private var pageIds: Array<String>? = null
    private var magazineLanguage: String? = null
    private var downloadStartTime: Long = 0
    private var shareUrl: String? = null
    private var displayMetrics: DisplayMetrics? = null
    private var lastClickTime: Long = 0
    private var thumbnailList: RecyclerView? = null
    private var hawkUtil: HawkUtil? = null
    private var articleRecyclerView: RecyclerView? = null
    private var purchaseType: String? = null
    private var retryCount: Int = 0
    private var subscriptionPrice: String? = null
    private var composeView: ComposeView? = null
    private var issuePath: String? = null
    private var bottomMenuLayout: LinearLayout? = null
    private var pendingIntent: Intent? = null
    private var pdfFilePath: String? = null
    private var favoriteLayout: LinearLayout? = null
    private var isTextSearchOpen: Boolean = false
    private var actionButton: Button? = null
    private var issueCoverUrl: String? = null
    private var priceIdentifier: String? = null
    private var isDownloading: Boolean = false
    private var isScreenResumed: Boolean = false
    private var totalPages: Int = 0
    private var articleId: String? = null
    private var productSku: String? = null
    private var adIndicator: ImageView? = null
    private var isShareInProgress: Boolean = false
    private var currentPage: Int = 0
    private var bookmarkIcon: ImageView? = null
    private var pageAdapter: PageAdapter? = null
    private var publisherId: String? = null
    private var screenWidth: Int = 0
    private var thumbnailPosition: Int = 0
    private var isFavorite: Boolean = false
    private var isAutoScroll: Boolean = false
    private var screenHeight: Int = 0
    private var thumbnailOffset: Int = 0
    private var goldPrice: String? = null
    private var isInMultiWindow: Boolean = false
    private var pageWidth: Int = 0
    private var topBarLayout: LinearLayout? = null
    private var forexPrice: ForexPrice? = null
    private var pageHeight: Int = 0
    private var settingsIcon: ImageView? = null
    private var settingsLayout: LinearLayout? = null
    private var isActivityResultPending: Boolean = false
    private var pageBitmap: Bitmap? = null
    private var downloadLayout: LinearLayout? = null
    private var countryCode: String? = null
    private var progressLayout: LinearLayout? = null
    private var loadingDialog: LoadingDialog? = null
    private var userCountry: String? = null
    private var searchLayout: LinearLayout? = null
    private var pdfiumCore: PdfiumCore? = null
    private var pageNames: Array<String>? = null
    private var scrollSwitchLayout: LinearLayout? = null
    private var isOffline: Boolean = false
    private var progressDialog: ProgressDialog? = null
    private var isPurchaseFlow: Boolean = false
    private var interactiveList: ArrayList<Any>? = null
    private var database: MagazineDatabase? = null
    private var isRestored: Boolean = false
    private var issueFormat: String? = null
    private var landscapeOptionsView: LinearLayout? = null
    private var readerController: ReaderController? = null
    private var issueDate: String? = null
    private var readerView: ReaderView? = null
    private var mainLayout: RelativeLayout? = null
    private var pageOffset: Int = 0
    private var rootView: View? = null
    private var bookmarkCount: Int = 0
    private var isFullscreen: Boolean = false
    private var sharedPreferences: SharedPreferences? = null
    private var pagesAdded: Int = 0
    private var isScrollMode: Boolean = false
    private var purchaseName: String? = null
    private var articleLayout: LinearLayout? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var visiblePageCount: Int = 0
    private var loadedPageCount: Int = 0
    private var clipLayout: LinearLayout? = null
    private var isFirstLaunch: Boolean = false
    private val paymentModeKey: String = "PAYMENT_MODE"
    private val context: Context = this
    private val subscribeRequestCode: Int = 219
    private val purchaseRequestCode: Int = 220
    private val cropRequestCode: Int = 6709
    private val shareRequestCode: Int = 6710
    private var showControls: Boolean = true
    private var isFirstLoad: Boolean = true
    private var displayPrice: String = "$ 9.99"
    private var priceText: String = ""
    private var magazineId2: String = ""
    private var issueId2: String = ""
    /**
     * Groups thousands, so 1234567 becomes "1,234,567". The pattern has no decimal places, so any
     * fraction is rounded away.
     */
    private var numberFormat: DecimalFormat = DecimalFormat("#,###,###")
    private var searchQuery: String = ""
    private var pageTitle: String = ""
    private var articleList: ArrayList<String?> = ArrayList()
    private var pageTimes: ArrayList<Any> = ArrayList()
    private var visitedPages: ArrayList<Any> = ArrayList()
    private val articles: ArrayList<Any> = ArrayList()
    private var lastReadPage: String = "0"
    private var issueTitle: String = ""
    private var readingProgress: String = "0"
    private var currentFilePath: String = ""
    private var bookmarkList2: ArrayList<Bookmarks> = ArrayList()
    private var offlineBookmarks: ArrayList<Any> = ArrayList()
    private var primaryCategory: String = ""
    private var secondaryCategory: String = ""
    private var categoryName: String = ""
    private var magazineDescription: String = ""
    private var issueDescription: String = ""
    private var publisherLogo: String = ""
    private var eventName: String = ""
    private var eventValue: String = ""
    private val eventList: ArrayList<Any> = ArrayList()
    private var bookmarkFileType: String = "1"
    private var sessionId: String = ""
    private var platform: String = "Android"
    private var goldFlag: String = "0"
    private var deviceId: String = ""
    private var trialDays: String = "7"
    private var pageRating: String = "0"
    private var articleAvailable: String = "0"
    private val defaultValue: String = "0"
    private val matchedArticles: ArrayList<Any> = ArrayList()
    private var hasContinueReading: Boolean = true
    private var appVersionName: String = ""
    private val mediaTitle: String = ""
    private val pageList: ArrayList<Any> = ArrayList()
    private val bookmarkedPages: ArrayList<String> = ArrayList()
    private var showCoverHint: Boolean = true
    private val issueList: ArrayList<Any> = ArrayList()
    private val priceList: ArrayList<Any> = ArrayList()
    private var currencyCode: String = "USD"
    private var exchangeRate: String = "1"
    private var currencyMultiplier: String = "1"
    private var localPrice: String = ""
    private var localCurrency: String = ""
    private var priceSymbol: String = ""
    private val coverUrl: String = ""
    private val imageUrl: String = ""
    private val thumbnailUrl: String = ""
    private var shopLabel: String = ""
    private var ratingLabel: String = ""
    private var magazineCategory: String = ""
    private var ageRating: String = ""
    private val bannerUrl: String = ""
    private val layoutMode: String = "2"
    private val shareList: ArrayList<Any> = ArrayList()
    private val clipList: ArrayList<Any> = ArrayList()
    private val articleTitles: ArrayList<Any> = ArrayList()
    private val articleIds: ArrayList<Any> = ArrayList()
    private var dialogCount: String = "0"
    private var subscriptionLabel: String = ""
    private var offerText: String = ""
    private var offerCode: String = ""
    private var promoText: String = ""
    private var promoCode: String = ""
    private var canShowPrompt: Boolean = true
    private val isShopFeatureEnabled: Boolean = true
    private val eventParams: MutableMap<String, String> = HashMap()
    private val stopwatch: Stopwatch = Stopwatch()
    private var readerSource: String = ""
    private val issueCalendar: Calendar by lazy { getCalendar() }
    /**
     * Registered in a property initializer so the launcher exists before the activity reaches
     * STARTED, because AndroidX rejects registration after that point.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    /**
     * Rebuilds bookmarkList2 and bookmarkedPages for this issue. The database field and its
     * getUserDetails() result must be non-null, or the !! calls throw.
     */
    private fun reloadBookmarks() {
        if (AppUtils.isNetworkAvailable(this)) {
            // Entries saved while offline are kept per issue under "Bookmark-" plus the issue id.
            // They are only read when a network is available.
            val bookmarks = PreferenceStore.getInstance(this).getStringSet("Bookmark-" + issueId2, null)

            if (bookmarks != null && bookmarks.isNotEmpty()) {
                for (bookmarkString in bookmarks) {
                    try {
                        // Each entry holds fields joined by "___", and trailing empty fields are
                        // dropped. An entry with fewer than two fields throws on bookmarkData[1],
                        // and the catch skips only that entry.
                        val bookmarkData = bookmarkString.split("___".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        DeleteOfflineBookMarkTask(
                            bookmarkData[1],
                            bookmarkData[0],
                            this,
                            userDetails,
                            magazineId2,
                            issueId2,
                            formatType,
                            this
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Cleared first because bookmarkedPages is appended to below. Without this, a second call
        // would list every page twice.
        bookmarkList2.clear()
        bookmarkedPages.clear()

        userDetails = database!!.getUserDetails()
        bookmarkList2 = database!!.getBookmarks(
            database!!.getUserDetails().uuID,
            bookmarkFileType,
            issueId2,
            userDetails!!.ageRating
        )

        for (i in bookmarkList2.indices) {
            val bookmarks = bookmarkList2[i]

            // A bookmark whose id has the form "0_offline_<iss_id>_<pi>" was created locally. It
            // is passed to AddOfflineBookMarkTask together with its list index i.
            if (bookmarks.id == "0_offline_" + bookmarks.iss_id + "_" + bookmarks.pi) {
                try {
                    AddOfflineBookMarkTask(
                        bookmarks.pi,
                        i,
                        context,
                        userDetails,
                        magazineId2,
                        issueId2,
                        formatType,
                        this
                    )
                        .execute()
                } catch (e: Exception) {
                    // A failure for one offline bookmark is logged and the loop continues. Its
                    // page is still added below.
                    e.printStackTrace()
                }
            }

            // Every bookmark's page is added, offline or not, so bookmarkedPages lines up one to
            // one, in order, with bookmarkList2.
            bookmarkedPages.add(bookmarks.pi)
        }
    }

    /**
     * Sums the articleList entries as floats, caps the sum at 7200 and rounds it to two decimals.
     * A null entry throws at !!, and a non-numeric one throws NumberFormatException. For example,
     * "30.5" and "12.25" give 42.75, and entries summing to 8000 give 7200.
     */
    private fun calculateTotalDuration(): String {
        var totalDuration = 0.0f

        val size = articleList.size
        for (i in 0 until size) {
            val duration = articleList[i]!!
            totalDuration += duration.toFloat()
        }

        val MAX_ARTICLE_DURATION = 7200f

        if (totalDuration > MAX_ARTICLE_DURATION) {
            totalDuration = MAX_ARTICLE_DURATION
        }

        return MathUtil.round(totalDuration, 2).toString()
    }

    /**
     * Turns detected shop items into tappable links on their pages, building one set of rectangles
     * for portrait and one for landscape. The result must not be null, and an empty data list adds
     * nothing.
     */
    private fun applyShopItems(result: RichMediaShopModel?) {
        // Reference page size whose aspect ratio is fitted to the screen. Box coordinates are
        // scaled from each item's own width and height further down, not from these values.
        val modelWidth = 3516f
        val modelHeight = 4729f

        val maxX1 = screenWidth.toFloat()
        val maxY1 = screenHeight.toFloat()


        // Calculate target size for portrait
        val portraitScale = min(maxX1 / modelWidth, maxY1 / modelHeight)
        // Fits the page inside the screen while keeping its aspect ratio. On a 1080 x 1920 screen
        // the scale is min(0.307, 0.406) = 0.307, giving about 1080 x 1452 after truncation.
        val targetPortrait = Point(
            (modelWidth * portraitScale).toInt(),
            (modelHeight * portraitScale).toInt()
        )

        // Calculate target size for landscape
        val landscapeScale = min(maxY1 / modelWidth, maxX1 / modelHeight)
        // Screen width and height swap roles here so the page is fitted as if the device were
        // turned sideways. On the same 1080 x 1920 screen the scale is min(0.546, 0.228) = 0.228,
        // giving roughly 802 x 1080.
        val targetLandscape = Point(
            (modelWidth * landscapeScale).toInt(),
            (modelHeight * landscapeScale).toInt()
        )


        for (temp in result!!.data) {

            val portraitLinks = ArrayList<PdfDocument.Link>()
            val landscapeLinks = ArrayList<PdfDocument.Link>()

            // objectId is one-based, while page indexes are zero-based. A null objectId throws at
            // !!, and a non-numeric one throws NumberFormatException.
            val modelPageNo = temp.objectId!!.toInt() - 1

            for (model in temp.detectedItems) {


                val bbox = model.box

                // Portrait mapping
                val portraitScaleX = targetPortrait.x / temp.width.toFloat()
                // These factors map the item's own width and height onto the fitted portrait size.
                // A zero width or height produces an infinite float rather than an exception.
                val portraitScaleY = targetPortrait.y / temp.height.toFloat()

                // The box is [x, y, width, height], so right and bottom add the size to the
                // origin. Each value is truncated to a whole number before scaling: [100.7, 50.2,
                // 200.9, 80.4] gives left 100, top 50, right 300, bottom 130.
                val tempLeft = bbox[0].toInt()
                val tempTop = bbox[1].toInt()
                val tempRight = bbox[0].toInt() + bbox[2].toInt()
                val tempBottom = bbox[1].toInt() + bbox[3].toInt()

                /** portrait rectangle */
                val portraitRect = RectF(
                    tempLeft * portraitScaleX,
                    tempTop * portraitScaleY,
                    tempRight * portraitScaleX,
                    tempBottom * portraitScaleY
                )

                // Only the first product of each detected item becomes a link. An empty products
                // list throws here and ends the whole call, so later pages get no links.
                val product = model.products[0]
                val linkUrl = product.buyUrl

                // An item without a buy URL is skipped in both orientations, since the landscape
                // branch checks the same value.
                if (linkUrl != null) {
                    val portraitLink = PdfDocument.Link(
                        portraitRect,
                        modelPageNo,
                        linkUrl,
                        product,
                        model.tagColor
                    )
                    portraitLink.h(temp.objectId, temp.creativeId, temp.id)
                    portraitLinks.add(portraitLink)
                }

                // Landscape mapping
                val landscapeScaleX = targetLandscape.x / temp.width.toFloat()
                // Same mapping as for portrait, but onto the landscape fitted size, so the two
                // rectangles differ only in scale.
                val landscapeScaleY = targetLandscape.y / temp.height.toFloat()

                /** landscape rectangle */
                val landscapeRect = RectF(
                    tempLeft * landscapeScaleX,
                    tempTop * landscapeScaleY,
                    tempRight * landscapeScaleX,
                    tempBottom * landscapeScaleY
                )

                if (linkUrl != null) {
                    val landscapeLink = PdfDocument.Link(
                        landscapeRect,
                        modelPageNo,
                        linkUrl,
                        product,
                        model.tagColor
                    )
                    landscapeLink.h(temp.objectId, temp.creativeId, temp.id)
                    landscapeLinks.add(landscapeLink)
                }
            }

            // Attach BOTH portrait and landscape links
            pdfiumCore!!.J(modelPageNo, portraitLinks, 1)
            // Runs once per data entry. Either list may be empty when none of that page's items
            // had a buy URL.
            pdfiumCore!!.J(modelPageNo, landscapeLinks, 2)
        }
    }

    private fun refreshEzreadIcon() {
        if (PreferenceStore.getInstance(this).getBoolean("show_ezread_info", true)) {
            adIndicator!!.setVisibility(View.GONE)
        } else {
            adIndicator!!.setVisibility(View.GONE)
        }
    }

    private fun trackInteraction(url: String, hasToSplit: Boolean, interactive: Interactive?){

        val screenType = resources.getString(R.string.screen_type)
        val isFullScreenType = screenType.equals("1", ignoreCase = true)

        val currentTimestamp = System.currentTimeMillis() / 1000

        val currentDate = Date()
        val calendar = Calendar.getInstance()
        calendar.setTime(currentDate)

        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)



    }
}
