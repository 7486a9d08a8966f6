package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.AddBookMarkModel
import com.talvarex.evrorex.models.Bookmarks
import com.talvarex.evrorex.models.GetMagGold
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.GetSubscribedIssues
import com.talvarex.evrorex.models.Issues
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.DebugLog
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.MathUtil
import com.talvarex.evrorex.utils.SessionFlags
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(),
    MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseCallback,
    EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {

    private var busy = false
    private var scrollSwitchLayout: LinearLayout? = null
    private var viewSwitcher: ViewSwitcher? = null
    private var savedState: Bundle? = null
    private var docNameText: TextView? = null
    private var pagePosition = 0
    private var handler: Handler? = null
    private var formatType: String? = null
    private var hideRunnable: Runnable? = null
    private var showRunnable: Runnable? = null
    private var currentPage3 = 0
    private var hideRunnable2: Runnable? = null
    private var documentTitle: String? = null
    private var parentActivity: PDFActivity? = null
    private var userDetails: UserDetails? = null
    private var dialogFragment: ReaderSettingsSheet? = null
    private var rootLayout: RelativeLayout? = null
    private var isBookmarked = false
    private var isPaused = false
    private var isDownloaded = false
    private var clipShareTask: ClipShareTask? = null
    private var loadTask: LoadTask? = null
    private var bookmarkButton: ImageView? = null
    private var thumbnailList: RecyclerView? = null
    private var contentKey: String? = null
    private var composeView: ComposeView? = null
    private var magazineName2: String? = null
    private var bookTitle: String? = null
    private var flagP = false
    private var page = 0
    private var easyRead: LinearLayout? = null
    private var pageBitmap: Bitmap? = null
    private var textSelectionBtn: LinearLayout? = null
    private var progressDialog: LoadingDialog? = null
    private var topLayout: LinearLayout? = null
    private var isHighlightMode = false
    private var magazineData: ArrayList<GetMagazineData?>? = null
    private var database: MagazineDatabase? = null
    private var docNameLayout: LinearLayout? = null
    private var mReaderView: ReaderView? = null
    private var optionsContainer: LinearLayout? = null
    private val appContext: Context
    private var isPreview = false
    private var sid: String? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    var sessionTime: String = ""
    var currentFilePath: String = ""
    private var articleList: ArrayList<String> = ArrayList()
    private var magazineName: String? = null
    private var fileName2: String? = null
    private var bookmarkList2: ArrayList<Bookmarks> = ArrayList()
    private val bookmarkEntries: ArrayList<Bookmarks> = ArrayList()
    private var bookmarkFileType: String? = null
    private var goldFlag: String? = null
    private var readType: String? = null
    private var accessMessage: String? = null
    private var authToken: String? = null
    private var isEasyRead = false
    private val bookmarkedPages: ArrayList<String> = ArrayList()
    private var articleAvailable: String? = null
    private var downloadKey: String? = null

    companion object {
        // Five random characters followed by the current time in epoch seconds
        private fun generateRandomKey(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // The bound 59 equals the length of the character string, so any index 0..58 can
                // be chosen.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            // The key is 5 characters plus the decimal digits of epoch seconds. With a ten-digit
            // second count, that is 15 characters.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            return "$builder$timestamp"
        }
    }

    fun getUserDetails(): UserDetails? {
        return userDetails
    }

    fun stopPageRendering() {
        // Rendering is stopped only when the current view is a PageView. Other view types are left
        // running.
        if (mReaderView!!.displayedView is PageView) {
            val view = mReaderView!!.displayedView as PageView
            view.stopLoading()
            view.clearRendering()
            view.renderTask?.isCancelled = true
        }
    }

    override fun onAddBookMarkResult(model: AddBookMarkModel?, selectedPgNo: String) {
        // The loading dialog is dismissed only while the activity is not finishing, so its window
        // is not touched during teardown.
        if (!isFinishing) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }
        val isOffline = !AppUtils.hasActiveTransport(this)
        // Because && binds tighter than ||, being offline alone is enough to store the bookmark
        // locally, even when model is null or its status is not "Success".
        if (model != null && model.status == "Success" || isOffline) {
            val bookmarks = Bookmarks()
            val epochSeconds = System.currentTimeMillis() / 1000
            // This throws if userDetails has not been set before a bookmark result arrives.
            bookmarks.uid = userDetails!!.uuID
            bookmarks.bp = "1"
            bookmarks.it = bookmarkFileType
            if (isOffline) {
                // Offline bookmarks get a synthetic id built from issue and page. For example,
                // issue "123" and page "4" give "0_offline_123_4".
                bookmarks.id = "0_offline_$issueId2" + "_" + selectedPgNo
            } else {
                if (model != null) {
                    bookmarks.id = model.msg.id
                }
            }
            bookmarks.tit = magazineName
            bookmarks.mid = magazineId2
            bookmarks.ft = formatType
            bookmarks.pi = selectedPgNo
            bookmarks.bd = epochSeconds.toString()
            bookmarks.iss_id = issueId2
            bookmarks.bt = "1"
            bookmarkEntries.add(bookmarks)
            // The in-memory lists, the page indicator and tracking are only updated when a
            // database is set. Without one, the bookmark is held only in bookmarkEntries.
            if (database != null) {
                // bookmarkEntries keeps every bookmark added by this activity, so index 0 is the
                // first one added, not the current one. The insert and save calls that follow then
                // write the whole list.
                database!!.deleteBookmarkSub(bookmarkEntries.get(0).id)
                database!!.insertBookmarks(bookmarkEntries, "1")
                database!!.saveBookmarks(bookmarkEntries)
                bookmarkList2.add(bookmarks)
                bookmarkedPages.add(selectedPgNo)
                updatePageIndicator2()
                val props = HashMap<String, String?>()
                props["Magazine ID"] = magazineId2
                props["Issue ID"] = issueId2
                props["Page Number"] = selectedPgNo
                props["Action"] = "Added"
                props["OS"] = "Android"
                AppUtils.trackBookmarked(appContext, props)
            }
        }
    }

    fun readFileBytes(file: File): ByteArray {
        var fileContent = ByteArray(0)
        try {
            val stream = FileInputStream(file)
            // The buffer is sized from available() and filled by one read. On IOException an empty
            // array is returned.
            fileContent = ByteArray(stream.available())
            stream.read(fileContent)
            return fileContent
        } catch (e: IOException) {
            e.printStackTrace()
            ErrorLogger.logException(e)
        }
        return fileContent
    }

    fun setSessionActive(busytext: Boolean) {
        this.busy = busytext
    }

    fun setDatabase(database: MagazineDatabase?) {
        this.database = database
    }

    fun recordSessionTime(sessionTime: String) {
        // sessionTime must use exactly this pattern, including the single-letter day and the two
        // spaces. Otherwise parsing fails, startDate stays null and the !! below throws.
        val format = SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS")
        val now = format.format(Date())
        DebugLog.debug("Final", sessionTime + "/" + now)
        val startDate: Date? = try {
            format.parse(sessionTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
        var endDate: Date? = null
        try {
            endDate = format.parse(now)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The difference is in milliseconds and is converted to seconds. For example, 10:00:00.000
        // to 10:00:12.500 gives 12.5.
        val elapsed = (endDate!!.time - startDate!!.time).toFloat() / 1000.0f
        // A negative span (clock change) or one above 100 seconds is recorded as 100. For example,
        // 150 s becomes 100.0.
        val seconds = if (elapsed < 0.0f || elapsed > 100.0f) 100.0f else elapsed
        articleList.add("" + MathUtil.roundTo(seconds, 2))
    }

    fun setIssueTitle(editionPublished: String?) {
        this.documentTitle = editionPublished
    }

    override fun onScrollModeChanged() {
        mReaderView!!.toggleScrollDirection()
        // The preference is saved after the toggle, so it stores the new direction.
        UserPrefs.getInstance(this).saveBoolean("pdf_vertical_scroll", ReaderView.isVerticalScroll)
        val scrollImage = scrollSwitchLayout!!.findViewById<ImageView>(R.id.scroll_switch_image)
        if (ReaderView.isVerticalScroll) {
            val props = HashMap<String, String>()
            props["OS"] = "Android"
            props["Landing Page"] = "Magazine Reader Page"
            props["Engagement"] = "MRP - Scroll - Vertical"
            props["Page"] = "Magazine Reader Page"
            AppUtils.trackEngagement(this, props)
            // The settings sheet is updated only while it is attached.
            if (dialogFragment != null && dialogFragment!!.isAdded) {
                dialogFragment!!.setVerticalScroll(true)
                return
            }
        } else {
            val props = HashMap<String, String>()
            props["OS"] = "Android"
            props["Landing Page"] = "Magazine Reader Page"
            props["Engagement"] = "MRP - Scroll - Horizontal"
            props["Page"] = "Magazine Reader Page"
            AppUtils.trackEngagement(this, props)
            if (dialogFragment != null && dialogFragment!!.isAdded) {
                dialogFragment!!.setVerticalScroll(false)
            }
        }
    }

    fun setCurrentPage(pageNumber: Int) {
        this.currentPage3 = pageNumber
    }

    fun hideControls() {
        // This acts only when isDownloaded is true and then clears it, so repeated calls do
        // nothing until the flag is set again.
        if (isDownloaded) {
            // Pending hide and show callbacks are removed before a new hide is scheduled 3000 ms
            // later, so older timers cannot toggle the bars out of order.
            if (handler != null && hideRunnable != null && showRunnable != null) {
                handler!!.removeCallbacks(hideRunnable!!)
                handler!!.removeCallbacks(showRunnable!!)
            }
            hideRunnable2 = Runnable { hideBars() }
            handler!!.postDelayed(hideRunnable2!!, 3000)
            optionsContainer!!.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.pump_disapear
                )
            )
            optionsContainer!!.visibility = View.GONE
            isDownloaded = false
            val animation: Animation =
                TranslateAnimation(0.0f, 0.0f, 0.0f, -viewSwitcher!!.getHeight().toFloat())
            animation.setDuration(200)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    viewSwitcher!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            viewSwitcher!!.startAnimation(animation)
            val animation2: Animation = TranslateAnimation(
                0.0f, 0.0f, 0.0f, (thumbnailList!!.getHeight() + docNameLayout!!.getHeight()).toFloat()
            )
            animation2.duration = 200
            animation2.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    getActionButton()!!.setBackgroundResource(R.drawable.show)
                    thumbnailList!!.visibility = View.GONE
                    if (isRotated) {
                        recyclerView?.visibility = View.GONE
                    }
                    // While topLinear is still visible, the show timer is restarted so it fires
                    // 3000 ms after the bars finish hiding.
                    if (topLinear!!.visibility == View.VISIBLE && handler != null && showRunnable != null) {
                        handler!!.removeCallbacks(showRunnable!!)
                        handler!!.postDelayed(showRunnable!!, 3000)
                    }
                    findViewById<View>(R.id.docname_layout1).visibility = View.GONE
                    // The PDF is reloaded only after the hide animation ends, once the bars are
                    // gone.
                    reloadPdf()
                    getReaderView()!!.setButtonVisible(false)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            rootLayout!!.startAnimation(animation2)
        }
    }

    fun setPageBitmap(bitmap: Bitmap?) {
        pageBitmap = bitmap
    }

    fun setFileType(fileType: String?) {
        formatType = fileType
    }

    fun sendMail(email: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The address is appended without encoding, so it should not contain characters like '&'
        // or '?'.
        val data = "mailto:?subject=" + "&body=" + "&to=" + email
        intent.data = Uri.parse(data)
        // Checking resolveActivity avoids ActivityNotFoundException when no app handles mailto.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(
                this,
                "No email client found on device.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun setPagePosition(position: Int) {
        pagePosition = position
    }

    override fun onIssuesLoaded(issues: ArrayList<Issues>?) {

        if (issues != null && issues.isNotEmpty()) {
            bookTitle = issues[0].editionPublished

            // The database is opened lazily when none was supplied through setDatabase.
            if (database == null) {
                database = MagazineDatabase(appContext)
                database!!.openDatabase()
            }

            database?.let { db ->
                if (isPreview) {
                    // A purchased issue overrides preview first, so the subscription and gold
                    // checks cannot replace readType "4" with "3".
                    if (db.getPurchasedIssueIds(magazineId2).contains(issueId2)) {
                        isPreview = false
                        UserPrefs.getInstance(this)
                            .putBoolean("ispreview", false)
                        readType = "4"
                    } else if (fileName2.equals("0", ignoreCase = true)) {
                        val reformattedStr = bookTitle
                        if (!reformattedStr.isNullOrEmpty()) {
                            // editionPublished is treated as a numeric timestamp here. A
                            // non-numeric value makes toLong throw NumberFormatException.
                            val timeValue = reformattedStr.toLong()
                            val subscriptions: ArrayList<GetSubscribedIssues> = db.getSubscribedIssues(magazineId2)

                            for (i in subscriptions.indices) {
                                val startCompare = timeValue.compareTo(subscriptions[i].startDate.toLong())
                                val endCompare = timeValue.compareTo(subscriptions[i].endDate.toLong())
                                // Long.compareTo returns -1, 0 or 1, so this matches startDate <=
                                // timeValue <= endDate with both ends inclusive. For example,
                                // start 100, end 200 and value 200 is a match.
                                if (startCompare != -1 && endCompare != 1) {
                                    isPreview = false
                                    UserPrefs.getInstance(this).putBoolean("ispreview", false)
                                    readType = "3"
                                    break
                                }
                            }
                        }
                    }
                }

                // Gold access is checked only when goldFlag is "1" and isBookmarked is set.
                if (goldFlag.equals("1", ignoreCase = true) && isBookmarked) {
                    if (db.hasActiveGoldAccess(userDetails!!.uuID, "1")) {
                        isPreview = false
                        UserPrefs.getInstance(this).putBoolean("ispreview", false)
                        readType = "1"
                        UserPrefs.getInstance(this)
                            .putStringValue("Article_Read_Type", "1")
                    } else {
                        val goldList: ArrayList<GetMagGold> = db.getMagGold(userDetails!!.uuID, "2")!!

                        if (!goldList.isEmpty()) {
                            // Only the last gold record's mids is used. Trailing empty items from
                            // split are dropped, so "12,34," gives ["12","34"].
                            val mids = goldList[goldList.size - 1].mids
                            val magazineIds =
                                mids.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()

                            for (id in magazineIds) {
                                if (id == magazineId2) {
                                    isPreview = false
                                    UserPrefs.getInstance(this).putBoolean("ispreview", false)
                                    readType = "2"
                                    // When there is no magazine metadata or no flag,
                                    // articleAvailable falls back to "0", which does not start the
                                    // easy-read load.
                                    articleAvailable = if (magazineData != null && magazineData!!.get(0) != null && magazineData!!.get(
                                            0
                                        )!!.isArticleAvailable != null
                                    ) magazineData!!.get(
                                        0
                                    )!!.isArticleAvailable else "0"
                                    break
                                }
                            }

                            // flagP limits EasyReadLoadTask to one run per activity instance,
                            // however often issues are reloaded.
                            if (articleAvailable != null && articleAvailable == "1" && !flagP) {
                                val loadTask = EasyReadLoadTask()
                                loadTask.execute(issueId2, magazineId2, userDetails!!.storeID)
                                flagP = true
                            }
                        }
                    }
                }

                val filteredIssues: MutableList<Issues> = ArrayList()
                for (issue in issues) {
                    // Issues whose price contains "free" in any case are left out. Locale.ROOT
                    // keeps lowercasing independent of the device language.
                    if (!issue.editionPrice.lowercase(Locale.ROOT).contains("free")) {
                        filteredIssues.add(issue)
                    }
                }

                // The count is taken from paid issues, but the jump picks index 5, the sixth
                // entry, of the full unfiltered list.
                if (filteredIssues.size > 6 && readType == "7") {
                    if (5 < issues.size) {
                        issueId2 = issues[5].editionId
                        SessionFlags.setEnabled(true)
                        parentActivity?.intent?.putExtra("showDialog", true)
                    } else {
                        issueId2 = issues[issues.size - 1].editionId
                        SessionFlags.setEnabled(true)
                        parentActivity?.intent?.putExtra("showDialog", true)
                    }
                }
            }
        }
        // This runs even when issues is null or empty, so details load whether or not the access
        // checks ran.
        loadIssueDetails(savedState)
    }
}
