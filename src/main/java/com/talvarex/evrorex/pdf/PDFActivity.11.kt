package com.talvarex.evrorex.pdf

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import reader.articles.EZReaderPlusDialogListener
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.evrorex.client.DatabaseHelper
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.trendingclips.PostClipActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.UserPrefs
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.SnackbarLayout
import app.database.MagazineDatabase
import java.io.File
import java.util.HashMap
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {

    private var userDetails: UserDetails? = null

    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var issueId: String? = null
    private var pdfPath: String? = null

    private var pageList2: ArrayList<PdfItem?> = ArrayList<PdfItem?>()
    private val articleList2: ArrayList<PdfItem> = ArrayList<PdfItem>()
    private var category: String? = null
    private var shareUrlValue: String? = null

    private val author: String?
    private var magazineRackType: String? = null
    private var isSubscribed = false

    private var issueName: String? = null
    private var showArticles = false
    private var goldFlag: String? = null
    private var cdnVersion: String? = null
    private var lastPage: String? = null
    private var articleAvailable: String? = null
    private var mTitle: String? = null
    private var magazineName: String? = null

    private var primaryCategory: String? = null
    private var secondaryCategory: String? = null
    private var ageRating: String? = null
    private var magazineLanguage: String? = null
    private var magazineOrigin: String? = null

    private var authToken: String? = null

    private var contentKey: String? = null
    private var pageTag: String? = null
    private var bookmarkList: ArrayList<Any>? = null

    private var isDownloaded = false

    private var isBookmarked3 = false

    private var currentPage3 = 0

    private var database: MagazineDatabase? = null

    private var bottomBar2: LinearLayout? = null

    private var bottomLayout2: LinearLayout? = null

    private var thumbnailList: RecyclerView? = null

    private var savedState: Bundle? = null

    private var dialogFragment: ReaderSettingsSheet? = null

    private val REQUEST_CODE_PAGE: Int
    private val clipRequestCode: Int

    // Reader state
    private var magazineData: ArrayList<GetMagazineData?>? = null
    private var readerView: ReaderView? = null
    private var rootLayout2: RelativeLayout? = null

    // Mode control
    private var isBookmarked4 = false
    private var currentMode = 0
    private var viewMode = 0
    private var isOffline = false

    // UI state
    private var currentPage5 = 0

    private var isDownloading2 = false

    private var isFullscreen = false
    private var isLinkPageJump = false
    private var cacheFile: File? = null

    // Snackbar
    private var snackbar: Snackbar? = null

    // Pending tasks
    private var pendingTask: PageRenderer? = null
    private var fetchTask: ClipShareTask? = null

    private var analytics: DatabaseHelper? = null

    private var isSubscribed2 = false

    /**
     * Routes a tapped link. An empty url is a plain tap that shows controls. Otherwise it is a
     * media marker, an in-issue page jump, an email, or a web address. For MEDIA links pageNo must
     * parse as an Int index into articleList2.
     */
    private fun checkUrlFromNative(urlFromNative: String, pageNo: String, isAd: Boolean) {
        println("@@@ checkUrlFromNative $pageNo")
        var url = urlFromNative
        if (!url.equals("", ignoreCase = true)) {
            // The page's article is flagged as having video, so later lookups at that index see
            // it.
            if (url.startsWith("MEDIA:")) {
                openMediaFile(url, pageNo, false)
                articleList2[pageNo.toInt()].setVideoAvailable(true)
                return
            }
            if (!url.startsWith("https://")
                && !url.startsWith("http://")
                && !url.startsWith("www")
                && !url.startsWith("Http://")
                && !url.startsWith("Https://")
            ) {
                // Any other non-web scheme, including one starting with "shopping", ends here with
                // no action.
                if (!url.startsWith("pageto")
                    && !url.startsWith("page to")
                    && !url.startsWith("mailto")
                    && !isValidEmail(url)
                ) {
                    url.startsWith("shopping")
                    return
                }
                val parts = Regex(":").split(url, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (isValidEmail(parts[1])) {
                    if (!isAd) {
                        handleLinkTap(url, pageNo, false)
                    }
                    sendMail(parts[1])
                    return
                }
                try {
                    isLinkPageJump = true
                    // trim drops spaces and control characters, so " 12" parses as 12. Text that
                    // isn't a number falls to the catch, which only logs it.
                    val pageNumber = parts[1].trim { it <= ' ' }.toInt()
                    // Pages without a local file shift the reader index
                    var offset: Int
                    // offset counts pages with an empty devicePath, up to and including the page
                    // whose title equals pageNumber. For example, devicePaths "", "a", "" with the
                    // match at index 2 give offset 2. If no title matches, every empty page is
                    // counted.
                    if (currentMode != 0) {
                        var index = 0
                        while (index < pageList2.size) {
                            try {
                                // Titles that are not numbers are skipped rather than ending the
                                // search.
                                if (pageList2[index]!!.title.toInt() == pageNumber) {
                                    break
                                }
                            } catch (e: NumberFormatException) {
                            }
                            index++
                        }
                        if (index >= 0) {
                            offset = 0
                            var i = 0
                            while (i < pageList2.size) {
                                if (pageList2[i]!!.devicePath == "") {
                                    offset++
                                }
                                if (i == index) {
                                    break
                                }
                                i++
                            }
                        } else {
                            offset = 0
                        }
                    } else {
                        offset = 0
                    }
                    // In viewMode 1, or mode 2 while downloading, the index is pageNumber - 1
                    // (page 7 -> 6). Otherwise it is pageNumber / 2 (page 7 -> 3).
                    val targetPage = if (viewMode != 1 && (viewMode != 2 || !isDownloading2)) {
                        pageNumber / 2
                    } else {
                        pageNumber - 1
                    }
                    if (!isAd) {
                        // The tap is recorded against the computed reader index, not the source
                        // page number.
                        handleLinkTap(url, "" + (targetPage + offset), false)
                    }
                    readerView!!.setDisplayedViewIndex(targetPage + offset)
                    thumbnailList!!.scrollToPosition(readerView!!.displayedViewIndex + offset)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                }
                return
            }
            // "www" links get an http scheme. A capitalised "Http" is lowercased wherever it
            // appears in the string.
            if (url.startsWith("www")) {
                url = "http://" + url
            } else if (url.startsWith("Http://") || url.startsWith("Https://")) {
                url = url.replace("Http", "http")
            }
            // Links to .pdf files go to whatever app handles ACTION_VIEW instead of
            // WebPageActivity.
            if (url.endsWith(".pdf")) {
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                return
            }
            if (!isAd) {
                handleLinkTap(url, pageNo, false)
            }
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
            overridePendingTransition(R.anim.bottom_totop, R.anim.bottom_totop)
            return
        }
        // Fullscreen state picks which controls routine runs for a plain tap.
        if (!isFullscreen) {
            showControls2()
            return
        }
        showControls()
    }

    companion object {
        private val REQUEST_CODE: Int

        /**
         * Five characters drawn from the alphabet string, then Unix time in seconds. For example,
         * "aB3xZ" followed by the seconds digits.
         */
        private fun buildId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0..4) {
                val randomChar =
                    "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length)]
                builder.append(randomChar)
            }
            return builder.toString() + (System.currentTimeMillis() / 1000).toString()
        }

        /**
         * Records the engagement event before opening the settings sheet. The sheet is kept in
         * dialogFragment and shown under the tag "pdf_settings".
         */
        private fun onSettingsClick(activity: PDFActivity, view: View?) {
            val data: HashMap<String, String> = HashMap()
            data.put("OS", "Android")
            data.put("Landing Page", "Magazine Reader Page")
            data.put("Engagement", "MRP - Settings")
            data.put("Page", "Magazine Reader Page")
            AppUtils.trackEngagement(
                activity,
                data
            )

            activity.dialogFragment =
                ReaderSettingsSheet.newInstance(ReaderView.vertical, activity.issueId)
            activity.dialogFragment!!.show(
                activity.supportFragmentManager,
                "pdf_settings"
            )
        }

        private fun onPageTurnClick(activity: PDFActivity, view: View?) {
            // Same mode test as the link jump. In the halved-index modes the displayed view must
            // be a PDFPageView.
            if (activity.viewMode != 1 && (activity.viewMode != 2 || !activity.isDownloading2)) {
                val pageNumber = (activity.readerView!!.displayedView as PDFPageView).pageNumber
                val pagePosition = (activity.readerView!!.displayedView as PDFPageView).pagePosition
                DeletePageFilesTask(activity, pageNumber, pagePosition)
                    .execute(pageNumber, pagePosition)
                return
            }
            val totalCount: Int = activity.readerView!!.displayedViewIndex
            // Converts the reader index to a file index. For example, index 10 with
            // countLocalPagesBefore returning 3 gives 7.
            val localIndex: Int = activity.readerView!!.displayedViewIndex -
                    activity.countLocalPagesBefore(activity.readerView!!.displayedViewIndex)
            // Runs only when both "<n>.pdf" and the "<n>" entry exist under pdfPath.
            if (File(activity.pdfPath + "/" + localIndex + ".pdf").exists()
                && File(activity.pdfPath + "/" + localIndex).exists()
            ) {
                // pendingTask is created once and then reused.
                if (activity.pendingTask == null) {
                    activity.pendingTask = com.talvarex.evrorex.pdf.PageRenderer()
                }
                CacheDeleteTask(activity, localIndex, totalCount)
                    .execute(totalCount, localIndex)
            }
        }
    }

    /**
     * Reads only the first entry of magazineData. If the list is empty or that entry is null,
     * nothing is applied, but the read count is still updated.
     */
    private fun applyMagazineData() {
        try {
            if (magazineData!!.size > 0 && null != magazineData!!.get(0)) {
                goldFlag = magazineData!!.get(0)?.mag_gold
                cdnVersion = magazineData!!.get(0)?.mag_cdn_ver
                lastPage = magazineData!!.get(0)?.pageFrequency

                articleAvailable = magazineData!!.get(0)?.isArticleAvailable
                primaryCategory = magazineData!!.get(0)?.pcat
                secondaryCategory = magazineData!!.get(0)?.scat
                ageRating = magazineData!!.get(0)?.age_rate
                magazineLanguage = magazineData!!.get(0)?.magLanguage
                magazineOrigin = magazineData!!.get(0)?.originCode
                // magazineName must already be non-null. The server name fills it only when it is
                // empty.
                if (magazineName!!.isEmpty()) {
                    magazineName = magazineData!!.get(0)?.mag_Name
                }
                // Values other than "0" or "1" leave isSubscribed as it was.
                if ("0".equals(magazineData!!.get(0)?.isSubAvailable, ignoreCase = true)) {
                    isSubscribed = false
                } else if ("1".equals(magazineData!!.get(0)?.isSubAvailable, ignoreCase = true)) {
                    isSubscribed = true
                }
                // A non-empty latest_issue_id overrides the flag above. isSubscribed is true only
                // when a subscription is available and issueId2 is that latest issue.
                if (null != magazineData!!.get(0)?.latest_issue_id) {
                    if ("" != magazineData!!.get(0)!!
                            .latest_issue_id
                    ) {
                        if ("1".equals(magazineData!!.get(0)!!.isSubAvailable, ignoreCase = true)) {
                            isSubscribed = issueId2.equals(
                                magazineData!!.get(0)!!.latest_issue_id,
                                ignoreCase = true
                            )
                        } else {
                            isSubscribed = false
                        }
                    }
                }
                if (userDetails != null) {
                    if (!AppUtils.isAgeAllowed(
                            userDetails!!.getAgeRating(),
                            ageRating
                        )
                    ) {
                        // Age blocking returns before the reader is set up, but it still updates
                        // the read count.
                        if (!isFinishing) {
                            showErrorScreen(resources.getString(R.string.blocked_under_age_rate_new))
                        }
                        updateReadCount()
                        return
                    }
                }
                if (null != magazineData!!.get(0)?.geoBlock) {
                    if ("" != magazineData!!.get(0)!!
                            .geoBlock
                    ) {
                        val blockedCountry = magazineData!!.get(0)!!
                            .geoBlock

                        val currentCountry = UserPrefs.getInstance(this@PDFActivity)
                            .getString("defaultStore")

                        // This is a substring test. A blockedCountry of "US,IN" with store "IN"
                        // blocks the reader.
                        if (blockedCountry.contains(currentCountry)) {
                            if (!isFinishing) {
                                showErrorScreen(resources.getString(R.string.geo_block_text))
                            }
                        } else {
                            setupReader(savedState)
                        }
                    } else {
                        setupReader(savedState)
                    }
                } else {
                    setupReader(savedState)
                }
            }
            // Runs whether or not setupReader was reached.
            updateReadCount()

        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logException(e)
        }
    }

    private fun openPostClip() {
        try {
            // The slash index is taken from the %20-encoded string and used on that same string.
            // For example, ".../my clip.jpg" gives "my%20clip.jpg".
            val lastPos: Int = cacheFile.toString().replace(" ", "%20")
                .lastIndexOf('/')

            // Nothing opens unless authToken is already non-null. After this point it holds the
            // encoded file name.
            if (authToken != null) {
                authToken = cacheFile.toString().replace(" ", "%20")
                    .substring(lastPos + 1)

                // This authority must match a FileProvider declared for the app, or getUriForFile
                // throws.
                val authority = packageName + ".clipsprovider"
                val contentUri: Uri = FileProvider.getUriForFile(
                    this@PDFActivity,
                    authority,
                    cacheFile!!
                )

                val intent: Intent = Intent(
                    this@PDFActivity,
                    PostClipActivity::class.java
                )
                intent.putExtra("clip_url", contentUri.toString())
                intent.putExtra("mClippingImagePath", cacheFile.toString())
                intent.putExtra("itemType", magazineId2)
                intent.putExtra("magazineId", magazineId2)
                intent.putExtra("magazineName", magazineName)
                intent.putExtra("issueId", issueId)
                intent.putExtra("issueName", issueName)
                intent.putExtra("mTitle", mTitle)
                intent.putExtra("pdfTitle", category)
                intent.putExtra("pageno", currentPage3.toString())
                intent.putExtra("author", author)
                // The result returns to onActivityResult under clipRequestCode.
                startActivityForResult(intent, clipRequestCode)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logException(e)
        }
    }

    private fun showSnackbar(view: View?, message: String?, duration: Int) {
        // Returns silently when the activity is finishing, no view is given, or the root layout is
        // not set.
        if (isFinishing || view == null || rootLayout2 == null) {
            return
        }

        try {
            // "" + message turns null into the text "null". That built-in text is hidden below, so
            // only tvText shows the real message.
            snackbar = Snackbar.make(view, "" + message, duration)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val snackbarLayout = snackbar!!.getView() as SnackbarLayout
            // Zero padding lets the custom view fill the whole bar.
            snackbarLayout.setPadding(0, 0, 0, 0)
            snackbarLayout.setBackgroundColor(Color.BLACK)

            val textView = snackbarLayout
                .findViewById<View>(R.id.snackbar_text) as TextView
            // INVISIBLE keeps the built-in text's space in the layout, unlike GONE.
            textView.visibility = View.INVISIBLE

            val layoutInflater: LayoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customView = layoutInflater.inflate(R.layout.snackbar_view, null)

            val tvText = customView.findViewById<TextView>(R.id.text)
            tvText.text = message

            val dismissButton = customView.findViewById<View>(R.id.dismiss) as TextView
            dismissButton.setOnClickListener { view ->
                dismissSnackbar(this, view)
            }

            val retryButton = customView.findViewById<View>(R.id.retry) as TextView
            retryButton.setOnClickListener { view ->
                retryDownload(this, view)
            }

            snackbarLayout.addView(customView, params)
            snackbar!!.show()
        } catch (e: Exception) {
            // Failures to build the bar are logged, and no message is shown.
            ErrorLogger.logException(e)
        }
    }
}
