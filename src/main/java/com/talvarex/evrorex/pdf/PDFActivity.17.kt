package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import reader.articles.EZReaderPlusDialogListener
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.PreferenceStore
import app.database.MagazineDatabase
import java.io.File
import java.util.Random
import app.tabs.TabAdapter
import tabs.TabSource

class PDFActivity : AppCompatActivity(),
    FavoriteToggleTask.ToggleListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    MagazineMetaDataTask.MagazineDataListener,
    IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseHost,
    EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {

    companion object {
        /**
         * Returns five random characters from charset followed by the current Unix time in whole
         * seconds. For example, 12,345,678 ms gives the suffix "12345".
         */
        private fun generate(): String {
            val charset = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val length = 5
            val builder = StringBuilder()
            val rand = Random()
            for (i in 0 until length) {
                val randIndex = rand.nextInt(charset.length)
                val char = charset[randIndex]
                builder.append(char)
            }
            return builder.toString() + ((System.currentTimeMillis() / 1000).toString())
        }
    }

    private var landscapeOptionsView: LinearLayout? = null
    private var viewSwitcher: ViewSwitcher? = null
    private var downloadPercentageLayout: LinearLayout? = null
    private var docNameView: TextView? = null
    private var imageView: ImageView? = null
    private var pageIndicatorText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var authorText: TextView? = null
    private var pageLabel: TextView? = null
    private var currentPageText: TextView? = null
    private var catalogIcon: ImageView? = null
    private var clipPageNo = 0
    private var issueId: String? = null
    private var settingsIcon: ImageView? = null
    private var userDetails: UserDetails? = null
    private var rootLayout: RelativeLayout? = null
    private var hasToShowSubscription = false
    private var articleId: String? = null
    private var progressBar2: ProgressBar? = null
    private var adapter: ThumbnailAdapter? = null
    private var binding: TabAdapter? = null
    private var isActive = false
    private var cacheTimestamp = 0L
    private var thumbnailList: RecyclerView? = null
    private var recyclerView: RecyclerView? = null
    private var androidId: String? = null
    private var composeView: ComposeView? = null
    private var extraButtonsLayout: LinearLayout? = null
    private var bottomBarLayout2: LinearLayout? = null
    private var actionButton: Button? = null
    private var issueTitle: String? = null
    private var magazineName: String? = null
    private var screenWidth: Int = 0
    private var adIndicator: ImageView? = null
    private var totalPages = 0
    private var downloadButton: LinearLayout? = null
    private var pageBitmap: Bitmap? = null
    private var bottomLayout2: LinearLayout? = null
    private var isBookmarked = false
    private var database: MagazineDatabase? = null
    private var pdfPath: String? = null
    private var docNameLayout: LinearLayout? = null
    private var readerView: ReaderView? = null
    private var rootView: View? = null
    private var currentMode = 0
    private var optionsContainer: LinearLayout? = null
    private var viewMode: Int = 0
    private val sessionName: String
    private val appContext: Context = this
    private var contentKey: String? = null
    private var magazineId2: String? = null
    private var orientationFlag: String? = null
    private var bookmarkFileType: String? = null
    private var goldFlag: String? = null
    private val articles2: ArrayList<Any>? = ArrayList()

    fun setupViews() {
        // The current static value is the default, so with no saved preference the scroll
        // direction stays as it is.
        ReaderView.vertical = PreferenceStore.getInstance(this).getBoolean("pdf_vertical_scroll", ReaderView.vertical)
        // A null articleId compares unequal, so it gets the non-mobile layout.
        if (articleId.equals("1", true)) {
            rootView = layoutInflater.inflate(R.layout.pdfactivity_buttons_mobile, null)
            docNameView = rootView!!.findViewById<TextView>(R.id.docNameText)
        }
        else {
            rootView = layoutInflater.inflate(R.layout.pdfactivity_buttons, null)
            docNameView = rootView!!.findViewById<TextView>(R.id.docNameText)
        }
        progressBar = rootView!!.findViewById<ProgressBar>(R.id.pdf_progress)
        pageLabel = rootView!!.findViewById<TextView>(R.id.txt_water_mark)
        pageLabel!!.visibility = View.GONE
        imageView = rootView!!.findViewById<ImageView>(R.id.mainbookmark)
        // This uses totalPages as it is at this call, which is 0 if it has not been set yet.
        progressBar!!.max = totalPages
        optionsContainer = rootView!!.findViewById<LinearLayout>(R.id.shareLayout)
        pageIndicatorText = rootView!!.findViewById<TextView>(R.id.storiesCount)
        authorText = rootView!!.findViewById<TextView>(R.id.pageNumber1)
        viewSwitcher = rootView!!.findViewById<ViewSwitcher>(R.id.switcher)
        viewSwitcher!!.visibility = View.INVISIBLE
        currentPageText = rootView!!.findViewById<TextView>(R.id.downloadShow)
        docNameLayout = rootView!!.findViewById<LinearLayout>(R.id.docname_layout)
        extraButtonsLayout = rootView!!.findViewById<LinearLayout>(R.id.buttonextra)
        bottomBarLayout2 = rootView!!.findViewById<LinearLayout>(R.id.button_ezread_full)
        adIndicator = rootView!!.findViewById<ImageView>(R.id.img_ezread_info)
        val closeButtonLayout = rootView!!.findViewById<LinearLayout>(R.id.closeButton_layout)
        progressBar2 = rootView!!.findViewById<ProgressBar>(R.id.progress)
        thumbnailList = rootView!!.findViewById<RecyclerView>(R.id.gallery_thumbnails)
        recyclerView = rootView!!.findViewById<RecyclerView>(R.id.tab_recycler_view)
        adapter = ThumbnailAdapter()
        binding = TabAdapter(TabSource.loadTabs(), articleId) { index -> scrollThumbnail(index) }
        recyclerView?.adapter = binding
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Keep the tab strip and the thumbnail list scrolling together.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                binding?.updateVisibleIndicators(recyclerView)
                // The tab indicators update on every scroll. The mirrored scroll only runs while
                // isLoadingPending is false, and searchMode is true just for the length of
                // scrollBy.
                if (!isLoadingPending) {
                    searchMode = true
                    thumbnailList?.scrollBy(dx, dy)
                    searchMode = false
                }
            }
        })
        thumbnailList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs only while isBookmarkedState is false. clipMode is true just for the length
                // of the mirrored scrollBy.
                if (!isBookmarkedState) {
                    clipMode = true
                    this@PDFActivity.recyclerView?.scrollBy(dx, dy)
                    clipMode = false
                }
            }
        })
        downloadButton = rootView!!.findViewById<LinearLayout>(R.id.downloadButton)
        thumbnailList!!.adapter = adapter
        // The cast and !! throw unless the thumbnail list already has a CenterLayoutManager. Flag
        // "1" reverses the thumbnail order.
        if (orientationFlag == "1") {
            (thumbnailList!!.layoutManager as CenterLayoutManager?)!!.reverseLayout = true
        }
        rootLayout = rootView!!.findViewById<RelativeLayout>(R.id.lowerButtons)
        actionButton = rootView!!.findViewById<Button>(R.id.interactive_button)
        actionButton!!.visibility = View.GONE
        downloadPercentageLayout = rootView!!.findViewById(R.id.downloadPercentage_layout)
        bottomLayout2 = rootView!!.findViewById(R.id.table_of_contents)
        settingsIcon = rootView!!.findViewById(R.id.img_settings)
        catalogIcon = rootView!!.findViewById(R.id.imgCatalog)

        // The icon is only ever shown here, never hidden, so a visibility set in the layout holds
        // when articles2 is empty.
        if ((articles2?.size ?: 0) > 0) {
            catalogIcon?.visibility = View.VISIBLE
        }
        catalogIcon!!.setOnClickListener { view -> onEzReadTocClick(view) }
        bottomLayout2!!.setOnClickListener { view -> onTocClick(view) }

        // Inflate the reader options layout that matches the current view mode.
        val inflatedOptionsView: View
        // Mode 2 uses the landscape options layout, centred horizontally only.
        if (viewMode == 2) {
            inflatedOptionsView = LayoutInflater.from(appContext).inflate(R.layout.pdf_reader_options_land, null)
            optionsContainer!!.gravity = Gravity.CENTER_HORIZONTAL
        } else {
            inflatedOptionsView = LayoutInflater.from(appContext).inflate(R.layout.pdf_reader_options_new, null)
            optionsContainer!!.gravity = Gravity.CENTER
        }
        // bindViews must set landscapeOptionsView from this inflated view, or the !! below throws.
        optionsContainer!!.addView(inflatedOptionsView)
        bindViews(inflatedOptionsView)
        if (viewMode == 2) {
            landscapeOptionsView!!.visibility = View.VISIBLE
        } else {
            landscapeOptionsView!!.visibility = View.GONE
        }

        // A touch that barely moves counts as a tap on the options area.
        optionsContainer!!.setOnTouchListener(object : View.OnTouchListener {
            private var x: Float = 0.0f
            private var y: Float = 0.0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Returning true for every event, ACTION_DOWN included, is what lets this listener
                // receive the matching ACTION_UP.
                if (event.actionMasked == MotionEvent.ACTION_DOWN)
                {
                    this.x = event.x
                    this.y = event.y
                }
                else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    val deltaX = event.x - x
                    val deltaY = event.y - y
                    // Both deltas must be within ±10 px, inclusive. Down at (100,200) and up at
                    // (108,195) gives 8 and -5, so it counts as a tap.
                    if (deltaX >= -10 && deltaX <= 10 && deltaY >= -10 && deltaY <= 10)
                    {
                        showControls()
                    }
                }
                return true
            }
        })
        adIndicator!!.setOnClickListener { view -> onEzReadInfoClick(view) }
        extraButtonsLayout!!.setOnClickListener { view -> onEzReadPlusClick(view) }
        bottomBarLayout2!!.setOnClickListener { view -> onEzreadClicked(view) }
        closeButtonLayout.setOnClickListener { view -> onCloseClick(view) }
        actionButton!!.setOnClickListener { view -> onInteractiveClick(view) }
        rootView!!.findViewById<View>(R.id.headerText).setOnClickListener { view -> onHeaderClick(view) }
        downloadButton!!.setOnClickListener { view -> onPageTurnClick(view) }
        // Type "2" hides clipping, bookmarks and search. A null type leaves them visible.
        if (bookmarkFileType.equals("2", true)) {
            rootView!!.findViewById<View>(R.id.img_clipping).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.bookmarklay).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.searchlay).visibility = View.GONE
        }

        settingsIcon!!.setOnClickListener { view -> onSettingsClick(view) }
    }

    fun getCurrentPageIndex(): Int {
        // The page index is kept in clipPageNo.
        return clipPageNo
    }

    fun startSubscription(isGoldAvailable: String) {
        // Ignore repeated calls within one second
        if (SystemClock.elapsedRealtime() - cacheTimestamp < 1000L) {
            return
        }

        cacheTimestamp = SystemClock.elapsedRealtime()
        // The purchase flow opens before the analytics and the payment or login routing below.
        openPurchase("From PDF Page")

        when {
            // The gold trial event is sent only when gold is available and the currency is not
            // Indian. Every other case is tracked as a price click.
            isGoldAvailable.equals("1", true) && !AppUtils.isIndianCurrency(this) -> {
                val eventData = HashMap<String, String>().apply {
                    put("OS", "Android")
                    put("Landing Page", "Gold Subscription Page")
                    put("Engagement", "MRP - Try Free For 30 Days")
                    put("Page", "Magazine Reader Page")
                }
                AppUtils.trackPageView(appContext, eventData)
            }
            else -> {
                val eventData = HashMap<String, String>().apply {
                    put("OS", "Android")
                    put("Landing Page", "Payment Page")
                    put("Engagement", "MRP - Price Click")
                    put("Page", "Magazine Reader Page")
                }
                AppUtils.trackPageView(appContext, eventData)
            }
        }

        if (PreferenceStore.getInstance(this).getBoolean("gold_offer_user", false)) {
            val eventData = HashMap<String, String>().apply {
                put("Type", "MRP - Gold 3 Month Page")
                put("Action", "MRP - Click")
                put("Page", "Magazine Reader Page")
                // "0" is sent when there is no valid user id.
                put("uid", if (hasValidUserId()) userDetails!!.userID else "0")
            }
            AppUtils.trackReactivationOffer(this, eventData)
        }

        if (magazineId2.isNullOrEmpty().not() && magazineId2.equals("29971", true) && userDetails != null &&
            (userDetails?.mag_gold_lst_ad_dt == null || userDetails?.mag_gold_lst_ad_dt.equals("0", true))
        ) {
            // This method never resets goldFlag, so once "0" it stays "0" for later calls. Only
            // while it is "0" do the magazine and edition ids go into the payment intent.
            goldFlag = "0"
        }

        // userDetails is refreshed only after the goldFlag check above, so that check sees the
        // earlier value and the login check below sees the refreshed one. If both are null, the !!
        // below throws.
        if (database != null) {
            userDetails = database?.userDetails
        }

        // A non-empty userID goes to payment only if there is no uuID or the user is not a guest
        // purchaser. Anyone else is sent to login first.
        if (userDetails!!.userID != null && userDetails!!.userID != "" && (userDetails!!.uuID == null || !AppUtils.isGuestPurchaseUser(this, userDetails))) {
            Intent(this, SubscriptionPaymentIndiaActivityNew::class.java).apply {
                if (goldFlag == "0") {
                    putExtra("magazineId", magazineId2)
                    putExtra("editionId", issueId)
                }
                putExtra("from_activity", "pdf")
                putExtra("has_to_show_subscription", hasToShowSubscription)
                // Payment returns with request code 55, and login with 111.
                startActivityForResult(this, 55)
            }
        } else {
            Intent(this, LoginNewActivity::class.java).let {
                startActivityForResult(it, 111)
            }
        }
    }

    protected fun openMediaFile(fileName: String, pageNo: String, isAd: Boolean) {
        // This keeps the text after the first ':', so "video:clip.mp4" gives "clip.mp4". With no
        // ':', indexOf is -1 and the whole name is kept. A name ending in ':' gives an empty
        // string, and nothing is opened.
        val sourceParts = fileName.substring(fileName.indexOf(':') + 1)
        if (!sourceParts.isNullOrEmpty()) {
            val mediaPath = "$pdfPath/$sourceParts"
            if (!mediaPath.isNullOrEmpty()) {
                val file = File(mediaPath)
                // A local file plays at once. Otherwise the relative name is passed on to
                // playRichMedia.
                if (file.exists()) {
                    val mediaPlayerIntent = Intent(this, VideoPlayer::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("path", mediaPath)
                        putExtra("duration", 0)
                        putExtra("source", 0)
                    }
                    startActivity(mediaPlayerIntent)

                    // Ad media is played but never reported as a link tap.
                    if (!isAd) {
                        handleLinkTap(sourceParts, mediaPath, false)
                    }
                } else {
                    playRichMedia(sourceParts, pageNo)
                }
            }
        }
    }

    fun getReaderView(): ReaderView? = readerView

    fun getPageBitmap(): Bitmap? = pageBitmap
}
