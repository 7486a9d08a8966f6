package com.talvarex.evrorex.pdf

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import bookmark.AddBookmarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.evrorex.client.AppShareHelper
import app.evrorex.client.DatabaseHelper
import com.android.billingclient.api.Purchase
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.AsyncTaskStatus
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.hawk.HawkUtil
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.Stopwatch
import com.talvarex.evrorex.utils.Values
import com.talvarex.evrorex.utils.getCampaignId
import com.talvarex.evrorex.views.LoadingDialog
import com.talvarex.evrorex.workmanager.DownloadScheduler
import com.flurry.android.FlurryAgent
import com.evrorex.pdfium.PdfiumCore
import app.database.MagazineDatabase
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import purchase.PurchaseSyncTask
import reader.articles.EZReaderPlusDialogListener
import app.tier.TierResolver

/**
 * PDF reader activity; pages are rendered through PdfiumCore.
 */
class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback,
    EZReaderPlusDialogListener, AddBookmarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {

    private val readerId: String
    private val appContext: Context
    private val maxPages: Int
    private val startPage: Int
    private var isActive: Boolean = false
    private var isDestroyed: Boolean = false
    private var currentPage: Int = 0
    private var imageView: ImageView? = null
    private var busy: Boolean = false
    private var handler: Handler? = null
    private var connectivityReceiver: ConnectivityReceiver? = null
    private var flagP1: Boolean = false
    private var currentTask: CoroutineAsyncTask? = null
    private var startTime: Long = 0
    private var contentKey2: String? = null
    private val readTimer = Stopwatch()
    private var issueId: String? = null
    private var readType: String? = null
    private var parentActivity: PDFActivity? = null
    private var userId: String? = null
    private var isBookmarked: Boolean = false
    private var isFromShare = false
    private var awaitingConnection: Boolean = false

    private var imageUrl: String? = null
    private var imageUrl2: String? = null
    private var magazineName: String? = null
    private var contentKey: String? = null
    private var mHasToShowSubscription: Boolean = false
    private var isLibrary: Boolean = false
    private var libraryId: String? = null
    private var magazineName2: String? = null
    private var isIssueScreen: Boolean = false
    private var goldFlag: String? = null

    private var isDownloaded2: Boolean = false
    private var guestEvrivo: String? = null
    private var accessMessage: String? = null

    private var formatType: String? = null
    private var loadTask: LoadTask? = null

    private lateinit var documentHelper: ImageLoader

    private var hasContinueReading: Boolean = false

    private var recyclerView: RecyclerView? = null

    private var pendingTask: PageRenderer? = null

    private val bookmarkList: ArrayList<Any?>
    private val visitedPages: ArrayList<Any?>
    private var bookmarkPageNo: String? = null

    private var pdfiumCore: PdfiumCore? = null
    private var bitmap: Bitmap? = null

    private var magazineId2: String? = null
    private var issueId2: String? = null

    private var progressDialog: LoadingDialog? = null
    private var progressDialog2: ProgressDialog? = null

    private var magazineData: ArrayList<GetMagazineData>? = null

    private var database: MagazineDatabase? = null

    private var userDetails: UserDetails? = null

    private lateinit var analytics: DatabaseHelper
    private val articles: ArrayList<Articles> = ArrayList()
    private var readerView: ReaderView? = null

    private lateinit var issueSharePrefs: SharedPreferences
    private lateinit var issueShareEditor: SharedPreferences.Editor

    private lateinit var analyticsHelper: AppShareHelper
    private var hawkUtil: HawkUtil? = null
    private var platform: String? = null
    private var androidId: String? = null
    private var issueFormat: String? = null
    private var country: String? = null
    private var categoryId: String? = null
    private var articleId: String? = null
    private var deviceType: String? = null

    private var fileName2: String? = null
    private lateinit var appValues: Values
    private var isDownloaded: Boolean = false

    private var flagH: Boolean = false
    private var lastPageIndex: Int = 0
    private var displayMetrics: DisplayMetrics? = null

    private var displayHeight: Int = 0

    private var appVersionName: String? = null

    private var sourceType: String? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var currentPage4 = 0
    private var currentPage5 = 0

    private var gender: String? = null
    private var viewMode = 0

    private val calendar: Lazy<Calendar> = lazy {
        Calendar.getInstance()
    }
    private var orientation: String? = null
    private var hasToShowSubscription: Boolean = false
    private var bottomBar: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null

    private var pageIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf)

        // The timer starts before any setup, so the duration read in onDestroy covers the whole
        // session.
        readTimer.start()

        documentHelper = ImageLoader(applicationContext)

        // A "sizeData" broadcast stores the received intent and reloads the PDF.
        f3.a_2.b(appContext).c(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                pendingIntent = intent
                reloadPdf()
            }
        }, IntentFilter("sizeData"))

        // When the native library cannot be loaded, the error is only logged and pdfiumCore stays
        // null. Anything that renders pages must cope with that.
        try {
            pdfiumCore = PdfiumCore(this)
        } catch (e: UnsatisfiedLinkError) {
            ErrorLogger.logException(e)
        }

        hawkUtil = HawkUtil.getInstance(this)
        issueSharePrefs = getSharedPreferences("ISSUE_SHARE_COUNT", MODE_PRIVATE)
        issueShareEditor = issueSharePrefs.edit()
        database = MagazineDatabase(this)
        // The database must be opened before getUserDetails and getMagazineData are called.
        database!!.openDatabase()
        analytics = DatabaseHelper(this)

        userDetails = database!!.getUserDetails()

        // isFromShare is read from the "showcase_shown_forclips" preference, which defaults to
        // false.
        isFromShare = PreferenceStore.getInstance(this).getBoolean("showcase_shown_forclips", false)

        window.setBackgroundDrawable(
            d2.b_2.g(this, R.drawable.background_black_and_white_drawable)
        )

        // Non-subscribers get FLAG_SECURE, which blocks screenshots and screen recording and
        // blanks the window in the recent-apps list.
        if (!isSubscribed()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        magazineName2 = resources.getString(
            R.string.try_frer_for_7_days_now
        )
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            appVersionName = pInfo.versionName
            lastPageIndex = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.logException(e)
        }

        // Created in onCreate, so it is bound to the main thread's looper.
        handler = Handler()

        // A restored instance is never rebuilt from its saved state. It finishes and relaunches
        // with the same intent, so the new instance gets a null bundle and takes the full setup
        // path below. The connectivity receiver after this branch is still registered on both
        // paths.
        if (savedInstanceState != null) {
            val `in` = intent
            finish()
            startActivity(`in`)
        } else {

            viewMode = resources.configuration.orientation
            // Page mode 3 is only reachable through the stored "reader_page_mode" preference. When
            // the preference is unset, the current orientation value is used instead.
            busy = PreferenceStore.getInstance(this@PDFActivity)
                    .getIntWithDefault("reader_page_mode", viewMode) == 3
            // Fullscreen and keep-screen-on are applied only on a fresh creation, not on the
            // relaunching path.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )

            parentActivity = this

            // An empty "magazineName" extra is ignored, so magazineName stays null.
            if ((intent != null) && intent.hasExtra("magazineName") &&
                intent.getStringExtra("magazineName") != ""
            ) {
                magazineName = intent
                    .getStringExtra("magazineName")
            }

            magazineId2 =
                intent.getStringExtra("magazineId") ?: ""
            issueId2 = intent.getStringExtra("editionId") ?: ""


            if ((intent != null) && intent.hasExtra("do_not_show") &&
                intent.getStringExtra("do_not_show") != ""
            ) {
                if (intent.getStringExtra("do_not_show") == "false")
                    hasContinueReading = false
            }

            if ((intent.action != null) && (intent.action == "ezReadthumbRedirection") &&
                intent.hasExtra("pdfPos")
            ) {
                // "pdfPos" is only honoured with the "ezReadthumbRedirection" action. Otherwise
                // the reader opens at page index 0.
                pageIndex = intent.getIntExtra("pdfPos", 0)
            }


            // The shop is fetched only when a network transport is active and "is_shop_enabled",
            // which defaults to 1, equals 1.
            if (AppUtils.hasActiveTransport(this) && PreferenceStore.getInstance(
                    this
                )
                    .getIntWithDefault("is_shop_enabled", 1) == 1
            ) {
                fetchRichMediaShop()
            }

            isLibrary = intent.getBooleanExtra("isLib", false)
            // Marks the home continue-reading list for a refresh.
            PreferenceStore.getInstance(this)
                .setBoolean("home_contimue_read_refresh", true)
            guestEvrivo = PreferenceStore.getInstance(this).getStringWithDefault("guest_evrivo", "")
            FlurryAgent.onStartSession(this)
            if (intent.hasExtra("readType")) readType = intent.getStringExtra("readType")
            // The preference is written even when the "readType" extra is absent, so the stored
            // value can be null.
            PreferenceStore.getInstance(this).putStringValue(
                "Article_Read_Type", intent
                    .getStringExtra("readType")
            )
            if (isLibrary) libraryId = intent.getStringExtra("libraryId")
            if (intent.hasExtra("isIssueScreen")) isIssueScreen =
                intent.getBooleanExtra("isIssueScreen", false)
            if (intent.hasExtra("hasToShowSubscription")) {
                hasToShowSubscription = intent
                    .getBooleanExtra("hasToShowSubscription", false)
                mHasToShowSubscription = intent.getBooleanExtra("hasToShowSubscription", false)
            }
            analyticsHelper = AppShareHelper(this)
            platform = "Android"
            androidId = Settings.Secure.getString(
                parentActivity!!.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // Day of week runs 1..7 with Sunday as 1. The hour on the next line runs 0..23.
            issueFormat = "" + calendar2.get(Calendar.DAY_OF_WEEK)
            contentKey2 = "" + calendar2.get(Calendar.HOUR_OF_DAY)

            val isSub: Boolean = intent.getBooleanExtra("isSub", false)
            // If "user_selected" is absent, string concatenation turns the null into the text
            // "null".
            sourceType = ("" + intent.getStringExtra("user_selected"))
            progressDialog = (
                    LoadingDialog(this)
                    )
            progressDialog!!.setCanceledOnTouchOutside(false)

            // This value is reported as "islatest" in the onDestroy analytics map.
            bookmarkPageNo = if (isSub) "1" else "0"

            appValues = Values.getInstance()
            // The pattern uses the default locale, so the month abbreviation follows the device
            // language.
            categoryId = SimpleDateFormat("dd-MMM-yyyy").format(Date())
            startTime = System.currentTimeMillis()
            this.displayMetrics = DisplayMetrics()
            // getRealMetrics reports the full physical display, including the status and
            // navigation bar areas.
            windowManager.defaultDisplay.getRealMetrics(this.displayMetrics)
            val width = this.displayMetrics!!.widthPixels
            val height = this.displayMetrics!!.heightPixels
            Math.sqrt(
                Math.pow(
                    width.toDouble() / this.displayMetrics!!.xdpi.toDouble(),
                    2.0
                ) + Math.pow(
                    height.toDouble() / this.displayMetrics!!.ydpi.toDouble(),
                    2.0
                )
            )
            this.fileName2 = getString(R.string.screen_type)
            screenHeight = this.displayMetrics!!.heightPixels
            screenWidth = this.displayMetrics!!.widthPixels
            viewMode = resources.configuration.orientation
            // currentPage4 and displayHeight always hold the portrait width and height, whatever
            // the current rotation. A 1080x2400 screen gives 1080 and 2400 in portrait. In
            // landscape the real metrics are 2400x1080, which still gives 1080 and 2400.
            if (viewMode == Configuration.ORIENTATION_PORTRAIT) {
                currentPage4 = screenWidth
                displayHeight = screenHeight
            } else {
                currentPage4 = screenHeight
                displayHeight = screenWidth
            }

            // "1" means portrait, and "3" means landscape with page mode 3. Everything else,
            // including undefined orientation, maps to "2".
            orientation = if (viewMode == Configuration.ORIENTATION_PORTRAIT) {
                "1"
            } else if (viewMode == Configuration.ORIENTATION_LANDSCAPE && busy) {
                "3"
            } else {
                "2"
            }
            // Only a screen_type resource equal to "1" counts as "Mobile". Any other value means
            // "Tablet".
            deviceType = if (fileName2 == "1") "Mobile" else "Tablet"
            if (userDetails != null) {
                country = userDetails!!.country_Code
                gender = userDetails!!.gender
                articleId = "" + userDetails!!.year
            }
            initViews()

            // There are three user cases. Publishers set isDownloaded2. Other users with a
            // non-empty userID set isBookmarked. Everyone else is treated as user "0".
            if (((userDetails!!).isPublisher != null && (userDetails!!).isPublisher == "1")) {
                isDownloaded2 = true
                userId = "" + database!!.getUserDetails().userID
            } else if (((userDetails!!).userID != null && (userDetails!!).userID != null && !userDetails!!.userID.equals(
                    ""
                ))
            ) {
                userId = "" + database!!.getUserDetails().userID
                isBookmarked = true
            } else {
                userId = "0"
            }

            magazineData = database!!.getMagazineData(magazineId2)
            // With no cached magazine row, metadata is fetched first instead of loading the issue
            // here.
            if (((magazineData != null) && !magazineData!!.isEmpty())) {
                val category = magazineData?.get(0)?.pcat

                // The latest issue of a gold magazine in category 154 needs an access check first
                if (category == "154" && (magazineData?.get(0)?.latest_issue_id
                        ?: "") == this.issueId2 && (magazineData?.get(0)?.mag_gold.equals("1"))
                ) {
                    // Active gold access loads the issue straight away. Without it, when Smart
                    // Zone access is missing and the launch did not come from "fromSRZ", the issue
                    // list is fetched instead. In every other case the issue loads.
                    if (database != null && database?.hasActiveGoldAccess(
                            userDetails?.uuID ?: "", "1"
                        ) == true
                    ) {
                        loadIssueDetails(savedInstanceState)
                    } else if (!database!!.isEvriVoAccessible(magazineId2) &&
                        !intent.getBooleanExtra("fromSRZ", false)
                    ) {

                        goldFlag = magazineData?.get(0)?.mag_gold ?: ""
                        val mDownloadTask = IssuesLoaderTask("GetMagazineIssuesTask")
                        mDownloadTask.attachActivity(
                            appContext, true
                        )
                        mDownloadTask.execute(magazineId2 ?: "")

                    } else {
                        loadIssueDetails(savedInstanceState)
                    }
                } else {
                    loadIssueDetails(savedInstanceState)
                }

            } else {
                // The metadata task is only started while the activity is not finishing.
                if (!isFinishing) {
                    val mDownloadTask = MagazineMetaDataTask("GetMagazineMetaDataTask")
                    mDownloadTask.attach(this)
                    mDownloadTask.execute(magazineId2)
                }
            }
        }
        // Listens for network connectivity changes
        connectivityReceiver = ConnectivityReceiver(this)
        try {
            this.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(
                android.R.id.content
            )
        ) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(v, insets)
        }
    }


    override fun onCreateDialog(id: Int): Dialog? {
        if (id == REQUEST_CODE_PAGE) {

            val year = AppUtils.year
            val pickerDialog = DatePickerDialog(
                this@PDFActivity, AppUtils.dateSetListener, year, year, AppUtils.day
            )
            // Dates after the current moment cannot be picked.
            pickerDialog.datePicker.maxDate = System.currentTimeMillis()
            return pickerDialog
        }
        return null
    }

    override fun onDestroy() {

        println("Lifecycle : OnDestroy Called")

        val totalDuration = "Duration : ${readTimer.formatElapsed()} "
        println(totalDuration)

        // With no articles loaded, magid, issid and totalpages fall back to "0". "pagesread" is
        // the size of bookmarkList.
        val analytics = mapOf(
            "magid" to (articles.firstOrNull()?.magid ?: "0"),
            "issid" to (articles.firstOrNull()?.issueid ?: "0"),
            "readtype" to TierResolver.tierLabel(readType).lowercase(),
            "duration" to readTimer.formatElapsed(),
            "totalpages" to (articles.firstOrNull()?.totalPages ?: "0"),
            "time" to calendar2.get(Calendar.HOUR_OF_DAY).toString(),
            "formattype" to (formatType ?: ""),
            "islatest" to bookmarkPageNo,
            "readtype_id" to (if (isLibrary) {
                libraryId ?: ""
            } else {
                ""
            }),
            "pagesread" to bookmarkList.size.toString()
        )

        DownloadScheduler.cancelDownloads()
        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog!=null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        // Set before pages are released, so other code can tell teardown has started.
        isDestroyed = true

        val reader = this.readerView
        if (reader != null) {
            val views = reader.displayedViews
            val size = views.size()
            val rev: Int = reader.displayedViewIndex
            (-1..<2).forEach { offset ->
                when (val v = views[rev + offset]) {
                    is PageView -> {
                        (v as PDFPageView).releasePage()
                    }

                    is AdPageView -> {
                        v as AdPDFPageView
                        trackAdCampaign(v.getCampaignTrack())
                        v.releaseAd()
                    }

                    is WebPageView -> {
                        v.also {
                            trackAdCampaign(v.getCampaignTrack())
                            v.setPage("0", null)
                        }
                    }
                }
            }
        }
        // Only an unfinished renderer is stopped. Its running flag is cleared before the cancel,
        // and the reference is dropped afterwards.
        if ((pendingTask != null) && pendingTask!!.status != AsyncTaskStatus.FINISHED) {
            pendingTask!!.setRunning(false)
            pendingTask!!.cancel(true)
            pendingTask = null
        }
        database = null

        // File forwarding runs off the main thread, and only for network-loaded issues whose URL
        // is non-empty. When it finishes, the task clears its own reference.
        currentTask = object : CoroutineAsyncTask("mDestroyTask") {
            override fun doInBackground(vararg params: Void?): Void? {
                if (isNetworkLoaded() && issueUrl != null) {
                    val sequence: CharSequence? = issueUrl
                    if (sequence!!.length != 0) {
                        forwardFile(File(issueUrl!!))
                    }
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                setAsyncTask(null)
            }
        }
        currentTask!!.execute()
        // The receiver was registered in onCreate on both the fresh and the relaunch path.
        unregisterReceiver(connectivityReceiver)
        super.onDestroy()
    }

    /**
     * The pending-connection flag is cleared first. The purchase is then synced with the current
     * user token, campaign id and login partner id.
     */
    override fun onInternetConnected(purchase: Purchase) {
        awaitingConnection = false

        val updatedToken: String = PreferenceStore.getInstance(this)
            .getUserTokenFrom(this)
        val loginPartnerId: String =
            PreferenceStore.getInstance(this@PDFActivity)
                .getStringPref("login_partner_id")
        val purchaseSyncTask: PurchaseSyncTask =
            PurchaseSyncTask(
                this@PDFActivity, purchase, updatedToken,
                getCampaignId(), loginPartnerId
            )
        purchaseSyncTask.executeTask()
    }

    companion object {
        private val REQUEST_CODE_PAGE: Int

        /**
         * The result is five characters drawn at random from chars, followed by the Unix time in
         * seconds. For example, "k2Rw9" plus "1712345678" gives a 15-character id.
         */
        private fun buildId(): String {
            val chars = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val stringBuilder = StringBuilder()
            val rand = Random()
            (0..4).forEach { _ ->
                stringBuilder.append(chars[rand.nextInt(chars.length)])
            }
            val unixTime = (System.currentTimeMillis() / 1000).toString()
            return stringBuilder.toString() + unixTime
        }
    }
}
