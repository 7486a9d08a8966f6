package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import reader.articles.EZReaderPlusDialogListener
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.CurrentIssue
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.setDialogContent
import com.talvarex.evrorex.utils.setTooltipContent
import controller.ReaderController
import app.database.MagazineDatabase
import java.util.Random

class PDFActivity : AppCompatActivity(), EZReaderPlusDialogListener, ReaderSettingsSheet.ReaderSettingsListener, IssueDialogFragment.OnConfirmListener, FavoriteToggleTask.ToggleListener, AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener, MagazineMetaDataTask.MagazineDataListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener, PurchaseDialogFragment.PurchaseCallback{
    private var database: MagazineDatabase? = null
    private var pdfView: ReaderView? = null
    private var addedPageCount = 0
    private var screenWidth = 0
    private var magazineId: String? = null
    private var currentPage = 0
    private var isFullscreen = false
    private var bookmarkIcon: ImageView? = null
    private var isBookmarkedState = false
    private var currentIssue: CurrentIssue? = null
    private var isBookmarked = false
    private var isBookmarked2 = false
    private var isBookmarked3 = false
    private var category: String? = null
    private var pageNumber: String? = null
    private var orientation = ""
    private var viewMode = 0
    private var authToken: String? = null
    private var userDetails: UserDetails? = null
    private var currentPage2 = 0
    private var issueId: String? = null
    private var libraryId: String? = null
    private var country: String? = null
    private var bottomLayout: LinearLayout? = null
    private var rootView: View? = null
    private var defaultEditionId: String? = null
    private var readType: String? = null
    private var bottomBar: LinearLayout? = null
    private var bookmarkFileType: String? = null
    private var pendingIntent: Intent? = null
    private lateinit var composeView: ComposeView
    private var bottomBarLayout2: LinearLayout? = null
    private var extraButtonsLayout: LinearLayout? = null
    private var landscapeOptionsView: LinearLayout? = null
    private var magazineData: ArrayList<GetMagazineData>? = null
    private var scrollSwitchLayout: LinearLayout? = null
    private var isDownloading2 = false
    private var hideRunnable2: Runnable? = null
    private var handler: Handler? = null
    private var primaryCategory: String? = null
    private var parentActivity: PDFActivity? = null
    private var isDialogDismissed = false
    private var lastDisplayedPage = 0
    private var magazineName = ""
    private var cropMode: String? = null
    private var readerController: ReaderController? = null
    private var pageCount = 0
    private var pageIndex = 0
    private var isLoaded = false
    private var isPaused = false
    private var isReady = false
    private var isZoomed = false
    private var isFirstLoad = false
    private var isPending = false
    private var editionId: String? = null
    private var issueName: String? = null
    private var publisherId: String? = null
    private var pageTitle: String? = null
    private var pageItems: ArrayList<Any> = ArrayList()
    private val pageOffset = 0

    companion object IdGenerator {
        // Five random letters or digits followed by the current time in seconds.
        private fun buildId(): String {
            val id = StringBuilder()
            // Matches the length of the character set below, so every index from 0 to 58 picks a
            // character.
            val length = 59
            val random = Random()
            // Five iterations (0..4) give a five-character prefix before the seconds timestamp.
            for (i in 0..4) {
                val randomIndex = random.nextInt(length)
                val chars =
                    "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                val randomChar = chars[randomIndex]
                id.append(randomChar)
            }
            val epoch = (System.currentTimeMillis() / 1000).toString()
            return id.toString() + epoch
        }
    }

    // Hides both bar layouts and cancels the pending auto-hide callback.
    private fun hideBars() {
        extraButtonsLayout!!.visibility = View.GONE
        bottomBarLayout2!!.visibility = View.GONE
        // Removing the pending runnable stops a scheduled auto-hide from firing after the bars are
        // already hidden.
        if (handler != null && hideRunnable2 != null) {
            handler!!.removeCallbacks(hideRunnable2!!)
        }
    }

    // Switches between single and double page mode and stores the current page for the new mode.
    private fun onViewModeToggle(v: View?) {
        // isDownloading2 acts as the single-page flag here: false means this tap switches into
        // single-page mode.
        if (!isDownloading2) {
            val eventData = HashMap<String, String>().apply {
                put("OS", "Android")
                put("Engagement", "MRP - Toggle Single View")
                put("Page", "Magazine Reader Page")
            }
            AppUtils.trackEngagement(this, eventData)
            isDownloading2 = true
            // Orientation is only overridden in view mode 2: "3" for single page, "2" for double
            // page.
            if (viewMode == 2) orientation = "3"
            // In single-page mode the minimum zoom is raised to the reader's zoom limit;
            // double-page mode goes back to 1.0.
            ReaderView.minScale = ReaderView.zoomLimit
            landscapeOptionsView!!.findViewById<ImageView>(R.id.single_double_page_image)
                .setImageResource(R.drawable.single_page_mode)

        } else {
            val eventData = HashMap<String, String>().apply {
                put("OS", "Android")
                put("Engagement", "MRP - Toggle Double View")
                put("Page", "Magazine Reader Page")
            }
            AppUtils.trackEngagement(this, eventData)
            isDownloading2 = false

            if (viewMode == 2) orientation = "2"
            ReaderView.minScale = 1.0f
            landscapeOptionsView!!.findViewById<ImageView>(R.id.single_double_page_image)
                .setImageResource(R.drawable.double_page_mode)
        }

        if (pdfView!!.displayedView is PageView) (pdfView!!.displayedView as PageView).applyPageMode()
        if (pdfView != null) {
            val editor = getPreferences(Context.MODE_PRIVATE).edit()
            // In view mode 1, or view mode 2 in single-page mode, the saved page comes from
            // lastDisplayedPage instead of the live view index. Both subtract the inserted pages,
            // e.g. view index 7 with 2 added pages stores page 5.
            if (viewMode != 1 && (viewMode != 2 || !isDownloading2)) {
                editor.putInt(
                    "page" + magazineId + issueId,
                    pdfView!!.displayedViewIndex - addedPageCount
                )
            } else editor.putInt(
                "page" + magazineId + issueId,
                lastDisplayedPage - addedPageCount
            )
            // The added-page count is saved beside the page so the stored index can be shifted
            // back when it is read.
            editor.putInt("currentAddPageCount", addedPageCount)
            editor.putInt(
                "currentOrientation" + magazineId + issueId,
                orientation.toInt()
            )
            editor.apply()
            UserPrefs.getInstance(this).putInt("reader_page_mode", orientation.toInt())
        }
        // Runs after the preferences above have been applied, so it sees the page saved for the
        // new mode.
        restoreDisplayedPage()
    }

    private fun onScrollToggle(v: View?) {
        pdfView!!.toggleVertical()
        // Read after toggleVertical(), so the stored flag matches the new scroll direction.
        UserPrefs.getInstance(this).setBoolean("pdf_vertical_scroll", ReaderView.vertical)
        val switchImage = scrollSwitchLayout!!.findViewById<ImageView>(R.id.scroll_switch_image)
        if (ReaderView.vertical) {
            val eventData = HashMap<String, String>().apply {
                put("OS", "Android")
                put("Landing Page", "Magazine Reader Page")
                put("Engagement", "MRP - Scroll - Vertical")
                put("Page", "Magazine Reader Page")
            }
            AppUtils.trackEngagement(this, eventData)
            switchImage.setImageResource(R.drawable.scroll_up_down)
        } else {
            val eventData = HashMap<String, String>().apply {
                put("OS", "Android")
                put("Landing Page", "Magazine Reader Page")
                put("Engagement", "MRP - Scroll - Horizontal")
                put("Page", "Magazine Reader Page")
            }
            AppUtils.trackEngagement(this, eventData)
            switchImage.setImageResource(R.drawable.scroll_left_right)
        }
    }

    private fun onShareClick(v: View?) {
        val eventData = HashMap<String, String>().apply {
            put("OS", "Android")
            put("Engagement", "MRP - Share")
            put("Page", "Magazine Reader Page")
        }
        AppUtils.trackEngagement(this, eventData)
        shareCurrentPage("0")
    }

    // Cropping needs a signed-in user with an email and user id; otherwise the login screen opens.
    private fun onCropClick(v: View?) {
        val eventData = HashMap<String, String>().apply {
            put("OS", "Android")
            put("Landing Page", "Magazine Reader Page")
            put("Engagement", "MRP - Crop")
            put("Page", "Magazine Reader Page")
        }
        AppUtils.trackEngagement(this, eventData)
        // Without an active connection neither the user lookup nor the login screen is reached;
        // only the snackbar is shown.
        if (AppUtils.hasActiveTransport(this)) {
            userDetails = database!!.getUserDetails()
            // Both email and user id must be non-empty; a user missing either is sent to the login
            // screen with request code 500.
            if (!userDetails!!.usrEmail.isNullOrEmpty() && !userDetails!!.userID.isNullOrEmpty()) {
                cropMode = "crop"
                sharePage()
            } else startActivityForResult(
                Intent(this, LoginNewActivity::class.java).putExtra(
                    "fromActivity",
                    "Register"
                ), 500
            )
        } else showSnackbar(resources.getString(R.string.no_internet), rootView)
    }

    private fun onSearchClick(v: View?) {
        val eventData2 = HashMap<String, String>().apply {
            put("OS", "Android")
            put("Engagement", "MRP - SearchClick")
            put("Page", "Magazine Reader Page")
            put("Magazine Name", magazineName)
        }
        AppUtils.trackEngagement(this, eventData2)
        startActivity(
            Intent(this, PDFSearchActivity::class.java).putExtra(
                "issueid",
                issueId
            ).putExtra("country", country)
        )
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun onBookmarkClick(v: View?) {
        val eventData = HashMap<String, String>().apply {
            put("OS", "Android")
            put("Landing Page", "Magazine Reader Page")
            put("Engagement", "MRP - Bookmark")
            put("Page", "Magazine Reader Page")
        }
        AppUtils.trackEngagement(this, eventData)
        UserPrefs.getInstance(this).setBoolean("bookmark_click", true)
        val view = pdfView!!.displayedView
        // Only PageView pages can be bookmarked. When isBookmarked is false, the login screen
        // opens instead of the bookmark check.
        if (view is PageView) {
            if (isBookmarked) checkPageBookmarks()
            else openLoginScreen()
        }
        else showSnackbar(resources.getString(R.string.this_page_cannot_be_bookmarked), rootView)
    }

    private fun onRetryClick(v: View?) {
        // Retry and download both go through the same connectivity check and the same favorite
        // action.
        if (AppUtils.hasActiveTransport(this)) onFavoriteClicked()
        else showSnackbar(resources.getString(R.string.no_internet), rootView)
    }

    private fun onDownloadClick(v: View?) {
        if (AppUtils.hasActiveTransport(this)) onFavoriteClicked()
        else showSnackbar(resources.getString(R.string.no_internet), rootView)
    }

    // Shows the text-selection showcase: first the intro dialog, then a tooltip over the
    // largest highlighted area that fits on the displayed page.
    private fun showSelectionShowcase() {
        parentActivity?.intent?.let { intent ->
            if (intent.getBooleanExtra("showDialog", false) && !isFullscreen) {
                if (UserPrefs.getInstance(this)
                        .getBoolean("showcase_text_selection_longpress", false)
                ) {
                    val showLash = findViewById<View>(R.id.docname_layout1)
                    if (showLash == null || showLash.visibility != View.VISIBLE) {
                        // The intro dialog is shown only for category 154 when the user lacks
                        // status "1"; a missing uuID is checked as an empty id.
                        if((primaryCategory?:"") == "154" && database!=null && !database?.checkUserStatus(userDetails?.uuID?:"","1")!!) {
                            if(readType == "7"&&magazineData?.get(0)?.mag_gold=="1") {
                                if (this::composeView.isInitialized && !isFullscreen) {
                                    composeView.setDialogContent {
                                        isFullscreen = true
                                        // The dialog callback sets isFullscreen before calling
                                        // back in. The intro-dialog branch then no longer matches,
                                        // and the call goes on to the tooltip part.
                                        showSelectionShowcase()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        pendingIntent?.let { intent ->
            val data =
                intent.getParcelableArrayListExtra<RectF>("data")?.toCollection(ArrayList())
            val zoomed = intent.getBooleanExtra("zoomed", false)
            if (data != null && UserPrefs.getInstance(this)
                    .getBoolean("showcase_text_selection_longpress", false)
            ) {
                val showLash = findViewById<View>(R.id.docname_layout1)
                if (showLash != null && showLash.visibility != View.VISIBLE) {
                    // The first page (index 0) never gets a tooltip, and an empty rectangle list
                    // gives nothing to point at.
                    if (pdfView!!.displayedViewIndex == 0 || data.isEmpty()) return@let
                    val view = pdfView!!.displayedView as? PDFPageView
                    // A displayed view that is not a PDFPageView, or has no bitmap, gives a 0 x 0
                    // bounds, so the filter below passes only rectangles that are zero-sized at
                    // the origin.
                    val (viewWidth, viewHeight) = view?.bitMapSize?.let {
                        Pair(it.width.toFloat(), it.height.toFloat())
                    } ?: Pair(0f, 0f)

                    // Keeps only rectangles fully inside the bitmap. For example, with a 1000 x
                    // 1400 bitmap, a rectangle from (900, 0) to (1100, 50) is dropped because its
                    // right edge is past 1000.
                    val data1 = data.filter { rect ->
                        rect.left >= 0 && rect.top >= 0
                                && rect.right <= viewWidth
                                && rect.bottom <= viewHeight
                    }

                    // The area decides which rectangle is picked. maxByOrNull returns null when
                    // nothing passed the filter, and then no tooltip is shown.
                    val biggest = data1.maxByOrNull { rect ->
                        (rect.width() * rect.height())
                    }

                    biggest?.let { rect ->
                        if((primaryCategory?:"") == "154" && database?.checkUserStatus(userDetails?.uuID?:"","1") != true) {
                            if (parentActivity?.intent?.getBooleanExtra("showDialog", false) == true) {
                                 if (isFullscreen && !isDialogDismissed) {
                                     composeView.setTooltipContent(
                                         arrayListOf(rect), viewHeight, viewWidth, zoomed, {
                                             isDialogDismissed = true
                                         })
                                 }
                                 // Returning here stops the general tooltip below from showing a
                                 // second time for the same rectangle.
                                 return@let
                             }
                        }
                        // isDialogDismissed is set only by the tooltip's dismiss callback, so once
                        // dismissed the tooltip is not shown again for this activity.
                        if(!isDialogDismissed) {
                            composeView.setTooltipContent(
                                arrayListOf(rect), viewHeight, viewWidth, zoomed, {
                                    isDialogDismissed = true
                                })
                        }
                    }
                }
            }
        }
    }

}
