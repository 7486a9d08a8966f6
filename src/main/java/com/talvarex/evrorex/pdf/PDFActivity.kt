package com.talvarex.evrorex.pdf

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import java.io.File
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
import com.talvarex.evrorex.R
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
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.Stopwatch
import com.talvarex.evrorex.utils.Values
import com.talvarex.evrorex.views.LoadingDialog
import com.google.android.material.snackbar.Snackbar
import com.evrorex.pdfium.PdfDocument
import com.evrorex.pdfium.PdfiumCore
import app.database.MagazineDatabase
import reader.articles.EZReaderPlusDialogListener
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import kotlin.math.min
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import android.util.Pair
import app.gardevio.ArticlePageTopicTask
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.compose.ComposeMainActivity
import com.talvarex.evrorex.compose.data.model.EzReadContentDataModel
import com.talvarex.evrorex.ezreadpluscontents.EZReadPlusContentsActivity
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.AdvertisementPage
import com.talvarex.evrorex.pdf.newimageview.TextWord
import com.talvarex.evrorex.utils.ErrorReporter
import com.google.gson.Gson
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.utils.setComposeContent
import com.talvarex.evrorex.utils.setMultiTargetTooltip
import android.os.Build
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.AdvertisementCampignTrack
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.utils.EvrorexApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.crypto.StringUtils
import java.util.ArrayList
import java.util.HashMap
import android.text.TextUtils
import com.talvarex.evrorex.models.Forex
import com.talvarex.evrorex.models.IssueVersionNew
import com.talvarex.evrorex.models.PdfClips
import com.talvarex.evrorex.utils.ArrayUtils
import android.app.Dialog
import com.talvarex.evrorex.coroutineAsyncTask.AsyncTaskStatus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.content.DialogInterface
import app.evrorex.client.DatabaseHelper
import com.talvarex.evrorex.ActivityTableOfContents
import com.talvarex.evrorex.UpdateEmailDialog
import com.flurry.android.FlurryAgent
import com.google.gson.JsonObject
import reader.articles.EzReadInfoDialog
import media.FileArray
import media.FileDictionary
import media.FileKey
import media.FileObject
import media.FileReference
import media.FileString
import media.PdfDocument as MediaPdfDocument
import java.io.IOException
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.net.Uri
import app.bookmark.AddBookMarkTask.AddBookMarkListener
import app.bookmark.DeleteBookMarkTask.BookMarkDeleteListener
import app.bookmark.AddOfflineBookMarkTask.OfflineBookMarkAddListener
import app.bookmark.DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener
import com.talvarex.evrorex.PurchaseDialogFragment.PurchaseCallback
import com.talvarex.evrorex.fragment.IssueDialogFragment.OnConfirmListener
import com.talvarex.evrorex.fragment.ReaderSettingsSheet.ReaderSettingsListener
import com.talvarex.evrorex.task.FavoriteToggleTask.ToggleListener
import com.talvarex.evrorex.task.IssuesLoaderTask.IssuesListener
import com.talvarex.evrorex.task.MagazineMetaDataTask.MagazineDataListener
import java.text.ParseException
import java.text.SimpleDateFormat
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.talvarex.evrorex.trendingclips.PostClipActivity
import com.google.android.material.snackbar.Snackbar.SnackbarLayout
import android.provider.Settings
import android.view.Gravity
import androidx.core.view.WindowInsetsCompat
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.utils.sendDHEvent
import reader.articles.ArticleListDialog
import app.tabs.TabAdapter
import android.os.ParcelFileDescriptor
import com.talvarex.evrorex.models.GetKinesis
import media.FileName
import media.FileStream
import media.IndirectReference
import media.MediaFileReader
import java.io.FileNotFoundException
import java.io.FileOutputStream
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.Toast
import com.talvarex.evrorex.models.AddBookMarkModel
import com.talvarex.evrorex.models.GetMagGold
import com.talvarex.evrorex.models.GetSubscribedIssues
import com.talvarex.evrorex.models.Issues
import com.talvarex.evrorex.utils.DebugLog
import java.io.FileInputStream
import java.util.Locale
import android.graphics.PointF
import android.util.Log
import com.talvarex.evrorex.models.DeleteBookmark
import com.talvarex.evrorex.models.Formats
import com.talvarex.evrorex.pdf.newimageview.TextChar
import kotlin.math.floor
import android.view.Window
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import androidx.appcompat.app.AlertDialog
import com.talvarex.evrorex.trendingclips.PostClipDialog
import com.talvarex.evrorex.api.ApiClientHolder
import com.talvarex.evrorex.api.ApiServices
import com.talvarex.evrorex.models.IsIssuePurchased
import com.talvarex.evrorex.utils.ProductIds
import java.util.HashSet
import org.json.JSONObject
import android.content.res.Configuration
import android.view.WindowManager
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.view.ViewCompat
import app.evrorex.client.AppShareHelper
import com.android.billingclient.api.Purchase
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.getCampaignId
import com.talvarex.evrorex.workmanager.DownloadScheduler
import payment.PurchaseSyncTask
import app.tier.TierResolver
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.view.KeyEvent
import android.view.Menu
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.ShortcutHelper
import com.talvarex.evrorex.search.SearchNewActivity
import android.widget.FrameLayout
import android.app.PendingIntent
import android.net.NetworkInfo
import com.talvarex.evrorex.models.DHShareModel
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.utils.ShareBroadcastReceiver
import java.lang.ref.WeakReference
import java.util.LinkedList
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import android.os.StatFs
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import android.os.CountDownTimer
import unzip.ZipExtractor
import fonts.SecondaryFontLoader
import fonts.TypefaceProvider
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import android.widget.BaseAdapter
import com.talvarex.evrorex.clip.CropImage
import com.talvarex.evrorex.clip.CropImageView
import com.talvarex.evrorex.models.CropimageDetailsModel
import java.io.BufferedOutputStream
import androidx.core.content.ContextCompat

/**
 * Reader screen for one issue. It receives results from the bookmark, favourite, metadata,
 * issue-list and purchase tasks through the listener interfaces it implements, so those callbacks
 * all arrive on this instance.
 */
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
    IssuesLoaderTask.IssuesListener,
    PurchaseSyncTask.PurchaseSyncListener {

    public class DeletePageFilesTask internal constructor(private val activity: PDFActivity, private val firstPage: Int, private val secondPage: Int) : CoroutineAsyncTask<Int?, Void?, Void>("loadPDFmdownloadButtonelse") {

        // Removes the extracted files of a page, and of the page after it, whose PDF file is already present
        override fun doInBackground(vararg params: Int?): Void? {

            // An index of -1 skips cleanup for this page, but the following page can still be
            // cleaned below.
            if (params[0] == null || params[0] != -1) {

                // Extracted files are removed only when the page's .pdf is present beside them.
                if (File(activity.getIssueUrl() + "/" + params[0] + ".pdf").exists()) {

                    if (File(activity.getIssueUrl() + "/" + params[0]).exists()) {
                        File(activity.getIssueUrl() + "/" + params[0]).delete()
                    }

                    if (File(activity.getIssueUrl() + "/" + params[0] + "_1").exists()) {
                        File(activity.getIssueUrl() + "/" + params[0] + "_1").delete()
                    }
                }
            }

            // Index 0 never cleans a following page. The following page is also skipped when
            // params[1] doubled equals the page total, e.g. params[1] = 10 with 18 pages plus 2
            // extra.
            if (params[0] == null || params[0] != 0) {
                if (params[1] == null || params[1]!! * 2 != activity.getPageCount() + activity.getExtraPageCount()) {
                    if (File(activity.getIssueUrl() + "/" + params[0]?.plus(1) + ".pdf").exists()) {

                        if (File(activity.getIssueUrl() + "/" + params[0]?.plus(1)).exists()) {
                            File(activity.getIssueUrl() + "/" + params[0]?.plus(1)).delete()
                        }

                        if (File(activity.getIssueUrl() + "/" + params[0]?.plus(1) + "_1").exists()) {
                            File(activity.getIssueUrl() + "/" + params[0]?.plus(1) + "_1").delete()
                        }
                    }
                }
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // Runs after the deletions, and reloads with the constructor's pages rather than the
            // params.
            activity.updateDisplayedPage(firstPage, secondPage, true)
        }

    }


    companion object {
        private const val TAG = "PDFActivity"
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
        // Five random characters followed by the current time in seconds.
        private fun generateSessionId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + timestamp
        }

        private fun onBookmarkClicked(activity: PDFActivity, v: View) {
            val hashMap = HashMap<String, String>()
            hashMap["OS"] = "Android"
            hashMap["Landing Page"] = "Button"
            hashMap["Section"] = "Bookmarks"
            hashMap["Page"] = "Reader"
            // Engagement is tracked on every click, before the page type is checked.
            AppUtils.trackEngagement(activity, hashMap)

            // Only page views can be bookmarked. Other displayed views show a message instead.
            if (activity.readerView!!.displayedView is PageView) {
                // Without the bookmark flag, the user is sent to login rather than to the bookmark
                // check.
                if (!activity.isBookmarked) {
                    activity.openLoginScreen()
                } else {
                    activity.checkPageBookmarks()
                }
            } else {
                activity.showSnackbar(
                    activity.resources.getString(R.string.this_page_cannot_be_bookmarked),
                    activity.rootView
                )
            }
        }
        fun getMagazineList(pdfActivity: PDFActivity): ArrayList<GetMagazineData>? {
            return pdfActivity.magazineData
        }

        fun setZoomLevel(pdfActivity: PDFActivity, zoomLevel: Float) {
            pdfActivity.pageScale = zoomLevel
        }

        fun getArticles(pdfActivity: PDFActivity): ArrayList<Articles> {
            return pdfActivity.articles2
        }

        fun setLoadTask(pdfActivity: PDFActivity, loadTask: PageRenderer?) {
            pdfActivity.loadTask = loadTask
        }

        /**
         * Each access returns a new Calendar set to the current time.
         */
        private val calendar: Calendar
            get() = Calendar.getInstance()

        fun getToolbarLayout(pdfActivity: PDFActivity): LinearLayout? {
            return pdfActivity.downloadPercentageLayout
        }

        fun setFullscreen(pdfActivity: PDFActivity, fullscreen: Boolean) {
            pdfActivity.fullscreen = fullscreen
        }
        // Five random alphanumeric characters followed by the Unix time in seconds.
        private fun generateId(): String {
            val characters =
                "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val builder = StringBuilder()
            val random = Random()
            for (i in 0..4) {
                builder.append(characters[random.nextInt(characters.length)])
            }
            // A seconds value of 10 digits gives a 15-character id; ids made in the same second
            // differ only in the five random characters.
            val timeStamp = System.currentTimeMillis() / 1000
            builder.append(timeStamp.toString())
            return builder.toString()
        }

        private fun dismissDialog(dialog: Dialog, view: View) = dialog.dismiss()

        /**
         * These companion accessors give the other parts of the class access to private state.
         * Each one maps to the field in its body, whatever the name suggests.
         */
        fun getLoadingDialog(activity: PDFActivity): LoadingDialog? = activity.loadingDialog

        fun getPageSwitcher(activity: PDFActivity): ViewSwitcher? = activity.viewSwitcher

        fun getShareTask(activity: PDFActivity): PageRenderer? = activity.pendingTask

        fun setCurrentIssue(activity: PDFActivity, value: CurrentIssue) { activity.currentIssue = value }

        /**
         * The three hide helpers have identical bodies. Each leaves the overlays visible while
         * isDownloaded is true.
         */
        private fun hideOverlays(activity: PDFActivity) {
            if (!activity.isDownloaded) {
                activity.extraButtonsLayout!!.visibility = View.GONE
                activity.bottomBarLayout2!!.visibility = View.GONE
            }
        }

        private fun hideOverlaysNow(activity: PDFActivity) {
            if (!activity.isDownloaded) {
                activity.extraButtonsLayout!!.visibility = View.GONE
                activity.bottomBarLayout2!!.visibility = View.GONE
            }
        }

        private fun hideOverlaysDelayed(activity: PDFActivity) {
            if (!activity.isDownloaded) {
                activity.extraButtonsLayout!!.visibility = View.GONE
                activity.bottomBarLayout2!!.visibility = View.GONE
            }
        }

        /**
         * An empty or "0" count hides the extra buttons instead of showing a number. Otherwise the
         * count shows and hideRunnable2 is posted 3 s later.
         */
        private fun showIndicatorAndHide(str: String, activity: PDFActivity) {
            if (str.isEmpty() || str == "0") {
                activity.extraButtonsLayout!!.visibility = View.GONE
            } else {
                activity.extraButtonsLayout!!.visibility = View.VISIBLE
                activity.bottomBarLayout2!!.visibility = View.GONE
                activity.pageIndicatorText!!.text = str
                activity.handler!!.postDelayed(activity.hideRunnable2!!, 3000L)
            }
            // This runs after either branch, so the bottom bar ends hidden unless isDownloaded is
            // set.
            if (!activity.isDownloaded) activity.bottomBarLayout2!!.visibility = View.GONE
        }

        private fun showIndicatorAndHideAlt(str: String, activity: PDFActivity) {
            if (str.isEmpty() || str == "0") {
                activity.extraButtonsLayout!!.visibility = View.GONE
            } else {
                activity.extraButtonsLayout!!.visibility = View.VISIBLE
                activity.bottomBarLayout2!!.visibility = View.GONE
                activity.pageIndicatorText!!.text = str
                activity.handler!!.postDelayed(activity.hideRunnable2!!, 3000L)
            }
            if (!activity.isDownloaded) activity.bottomBarLayout2!!.visibility = View.GONE
        }

        fun setCurrentPageLabel(activity: PDFActivity, value: String) { activity.currentPageLabel = value }

        /**
         * Writes defaultEditionId.
         */
        fun setShareName(activity: PDFActivity, value: String) { activity.defaultEditionId = value }

        fun getProgressDialog(activity: PDFActivity): ProgressDialog? = activity.progressDialog2

        /**
         * Returns issueName, not issueId2.
         */
        fun getIssueId(activity: PDFActivity): String? = activity.issueName

        fun getPageCountText(activity: PDFActivity): TextView? = activity.authorText

        fun getCurrentPageText(activity: PDFActivity): TextView? = activity.currentPageText

        fun setCurrentPosition(activity: PDFActivity, value: Int) { activity.currentPosition = value }

        fun trackAdvertisement(activity: PDFActivity, value: AdvertisementCampignTrack) {
            activity.trackAdCampaign(value)
        }

        fun setBookTitle(activity: PDFActivity, value: String) { activity.bookTitle = value }

        fun handleResultCallback(activity: PDFActivity, result: ActivityResult) = activity.handleActivityResult(result)

        fun setAutoHide(activity: PDFActivity, value: Boolean) { activity.flagA = value }

        fun getThumbnailAdapter(activity: PDFActivity): ThumbnailAdapter? = activity.adapter

        fun getFileType(activity: PDFActivity): String? = activity.formatType

        /**
         * Writes editionName.
         */
        fun setShareUrl(activity: PDFActivity, value: String) { activity.editionName = value }

        /**
         * adIndicator is hidden only while the thumbnail list is gone. Otherwise it is left as it
         * is.
         */
        private fun hideJumpButton(activity: PDFActivity) {
            if (activity.thumbnailList!!.visibility == View.GONE) {
                activity.adIndicator!!.visibility = View.GONE
            }
        }

        /**
         * Writes isBookmarkShown.
         */
        fun setFlipping(activity: PDFActivity, value: Boolean) { activity.isBookmarkShown = value }

        fun setFragment(activity: PDFActivity, value: androidx.fragment.app.DialogFragment) { activity.dialogFragment = value }
        private const val READ_COUNT_KEY = "magz_read_count"
        private const val SKIP_COUNT_KEY = "magz_skip_read_count"
        private const val READ_LIST_KEY = "magz_read_list"
        private const val PREFS_REFERRAL = "referral"
        private const val KEY_REFERRER = "referrer"
        private val FILENAME_CHARS = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        private val UPDATE_EMAIL_REQUEST_CODE = 5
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

        // Five random alphanumeric characters followed by the current Unix time in seconds
        private fun generateRandomId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // The alphabet string has 59 characters, and nextInt(59) returns 0..58, so every
                // index is valid.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            // Milliseconds are divided by 1000 to give whole seconds. For example, 1500 ms becomes
            // "1", so the id is five characters followed by the seconds digits.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + timestamp
        }

        /**
         * This replaces the stored task reference without cancelling the previous task.
         */
        fun setAsyncTask(mainActivity: PDFActivity, asyncTask: CoroutineAsyncTask<*, *, *>?) {
            mainActivity.currentTask = asyncTask

        }


        private fun onEzreadClicked(mainActivity: PDFActivity?, view: View?) {
            // The EZ read contents open, and the engagement is tracked, only while the bottom bar
            // is visible. A null activity or unset bottomBarLayout2 throws here.
            if (mainActivity!!.bottomBarLayout2!!.visibility == View.VISIBLE) {
                mainActivity.openEzReadContents()
                val properties = java.util.HashMap<String, String>()
                properties["OS"] = "Android"
                properties["Engagement"] = "ezread+ listing"
                properties["Page"] = "Magazine Reader Page"
                properties["Landing Page"] = "ezread+"
                AppUtils.trackEngagement(
                    mainActivity,
                    properties
                )
            }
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
                val pageNumber = (activity.readerView!!.displayedView as PDFPageView).pageNumber.toInt()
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
                    activity.pendingTask = activity.PageRenderer()
                }
                CacheDeleteTask(activity, localIndex, totalCount)
                    .execute(totalCount, localIndex)
            }
        }

        private fun cancelDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        private fun dismissSnackbar(activity: PDFActivity, view: View) {
            // This throws if no snackbar has been shown yet.
            activity.snackbar!!.dismiss()
        }

        /**
         * With one page per view (viewMode 1) the target index is pageList.size; otherwise it is
         * half that. For example, 20 pages gives index 20 or 10.
         */
        private fun jumpToPage(activity: PDFActivity, dialog: DialogInterface, which: Int) {
            if (activity.readerView != null) {
                if (activity.viewMode == 1) {
                    activity.readerView!!.setDisplayedViewIndex(activity.pageList.size)
                } else {
                    activity.readerView!!.setDisplayedViewIndex(activity.pageList.size / 2)
                }
            }
        }

        private fun retryDownload(activity: PDFActivity, view: View) {
            // A new PageRenderer is started only when none is pending and a transport is active.
            // With a task already pending, the snackbar is just dismissed.
            if (activity.pendingTask == null) {
                if (AppUtils.hasActiveTransport(activity)) {
                    activity.snackbar!!.dismiss()
                    activity.pendingTask = activity.PageRenderer()
                    activity.pendingTask!!.execute()
                } else {
                    // Without connectivity the indefinite snackbar stays up until the user acts on
                    // it again.
                    activity.showSnackbar(
                        activity.rootView,
                        activity.resources.getString(R.string.no_internet_pdf_download),
                        Snackbar.LENGTH_INDEFINITE
                    )
                }
            } else {
                if (AppUtils.hasActiveTransport(activity)) {
                    activity.snackbar!!.dismiss()
                } else {
                    activity.showSnackbar(
                        activity.rootView,
                        activity.resources.getString(R.string.no_internet_pdf_download),
                        Snackbar.LENGTH_INDEFINITE
                    )
                }
            }
        }

        private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemInsets =
                insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the bottom padding is replaced, using the value read from the insets; left, top
            // and right keep their current padding.
            view.setPadding(
                view.paddingLeft, view.paddingTop, view.paddingRight, systemInsets.bottom
            )
            // Returning the insets unchanged lets child views still receive them.
            return insets
        }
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
        /**
         * Request code for the reload flow, checked against result 111.
         */
        private val RELOAD_REQUEST_CODE = 2000
        private val REQUEST_CODE_PAGE = 0
        /**
         * Builds an identifier of five random characters followed by the current Unix time in seconds.
         */
        private val id: String
            get() {
                val builder = StringBuilder()
                val random = Random()
                for (i in 0..4) {
                    // The bound 59 equals the length of the character string, so every index from
                    // 0 to 58 can be drawn. The result is always five characters followed by the
                    // epoch seconds, e.g. five letters then a ten-digit number.
                    builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
                }
                return builder.toString() + (System.currentTimeMillis() / 1000).toString()
            }

        /**
         * Writes isRotated, the flag for an issue with a topic tab strip.
         */
        fun setDownloading(activity: PDFActivity, value: Boolean) { activity.isRotated = value }

        fun getSourceId(activity: PDFActivity): String? = activity.sourceType

        /**
         * Writes isSearchEnabled from the issue's isIndexed flag.
         */
        fun setTapTargetVisible(activity: PDFActivity, value: Boolean) { activity.isSearchEnabled = value }

        /**
         * The default preferences, the store UserPrefs writes "user_storage" to.
         */
        fun getPreferences2(activity: PDFActivity): SharedPreferences? =
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity)

        fun getPdfUrl(activity: PDFActivity): String? = activity.pdfUrl

        /**
         * Reads downloadedPageCount, the number of pages the download has loaded so far.
         */
        fun getPendingPage(activity: PDFActivity): Int = activity.downloadedPageCount

        fun setCurrentPage(activity: PDFActivity, value: Int) { activity.downloadedPageCount = value }

        fun getLastVisiblePage(activity: PDFActivity): Int = activity.lastDisplayedPage
    }

    val isReaderReady: Boolean get() = isDownloaded
    private var currentPageIndex: Int = 0
    var appValues: Values? = null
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
    private var shareTask: PageRenderer? = null
    private var editionId: String? = null
    private var publisherName: String? = null
    private var thumbnailProgress: ProgressBar? = null
    private var thumbnailAdapter: ThumbnailAdapter? = null
    private var currentIssue: CurrentIssue? = null
    private var coverImage: ImageView? = null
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
    private var favIcon: ImageView? = null
    private var pageAdapter: PdfPageAdapter? = null
    private var publisherId: String? = null
    private var screenWidth: Int = 0
    private var thumbnailPosition: Int = 0
    private var isFavorite: Boolean = false
    private var isAutoScroll: Boolean = false
    private var screenHeight: Int = 0
    private var thumbnailOffset: Int = 0
    private var goldPrice: String? = null
    private var isInMultiWindow: Boolean = false
    var pageWidth: Int=0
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
    var pdfiumCore: PdfiumCore? = null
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
    private val articles: ArrayList<Articles> = ArrayList()
    private var lastReadPage: String = "0"
    private var issueTitle: String = ""
    private var readingProgress: String = "0"
    var currentFilePath: String = ""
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
    private val eventList = ArrayList<GetKinesis>()
    private var bookmarkFileType: String = "1"
    private var sessionId: String = ""
    private var platform: String = "Android"
    private var goldFlag: String = "0"
    private var deviceId: String = ""
    private var trialDays: String = "7"
    private var pageRating: String = "0"
    private var articleAvailable: String = "0"
    private lateinit var defaultValue: String
    private val matchedArticles: ArrayList<Articles> = ArrayList()
    private var hasContinueReading: Boolean = true
    private var appVersionName: String = ""
    private val mediaTitle: String = ""
    private var pageList: ArrayList<PdfItem?> = ArrayList()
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

    private var imageUrl: String? = null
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
            handleActivityResult(result)
        }

    /**
     * Rebuilds bookmarkList2 and bookmarkedPages for this issue. The database field and its
     * getUserDetails() result must be non-null, or the !! calls throw.
     */
    private fun reloadBookmarks() {
        if (AppUtils.isNetworkAvailable(this)) {
            // Entries saved while offline are kept per issue under "Bookmark-" plus the issue id.
            // They are only read when a network is available.
            val bookmarks = UserPrefs.getInstance(this).getStringSet("Bookmark-" + issueId2, null)

            if (bookmarks != null && bookmarks.isNotEmpty()) {
                for (bookmarkString in bookmarks) {
                    try {
                        // Each entry holds fields joined by "___", and trailing empty fields are
                        // dropped. An entry with fewer than two fields throws on bookmarkData[1],
                        // and the catch skips only that entry.
                        val bookmarkData = (bookmarkString as String).split("___".toRegex())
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
                            .execute()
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
                    portraitLink.setProductIds(temp.objectId, temp.creativeId, temp.id)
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
                    landscapeLink.setProductIds(temp.objectId, temp.creativeId, temp.id)
                    landscapeLinks.add(landscapeLink)
                }
            }

            // Attach BOTH portrait and landscape links
            pdfiumCore!!.setProductLinks(modelPageNo, portraitLinks, 1)
            // Runs once per data entry. Either list may be empty when none of that page's items
            // had a buy URL.
            pdfiumCore!!.setProductLinks(modelPageNo, landscapeLinks, 2)
        }
    }

    private fun refreshEzreadIcon() {
        if (UserPrefs.getInstance(this).getBoolean("show_ezread_info", true)) {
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
    private var clippingLayout: LinearLayout? = null
    private var innerShareLayout: LinearLayout? = null
    private var topOptionsLayout: LinearLayout? = null
    private var shareShowMoreLayout: LinearLayout? = null
    private var favLayout: LinearLayout? = null
    private var favLayoutDummy: LinearLayout? = null
    private var bookmarkButton: ImageView? = null
    private var favButton: ImageView? = null
    private var favButtonDummy: ImageView? = null
    var catalogIcon: ImageView? = null
    private var bookmarkImage: ImageView? = null
    // the magazine's id as the intent gives it (magazineId2): the stored issue, favourite and shortcut read it here
    internal val magazineId: String? get() = magazineId2
    internal var issueId: String? = null
    var documentName: String? = null
    private var isBookmarked: Boolean = false

    var pageIndex: Int
        get() {
            return currentPage
        }
        set(value) { currentPage = value }
    private var spreadFirstPage: Int = 0
    private var clipPageNo: Int = 0
    private var viewMode: Int = 0
    private val articleList2: ArrayList<PdfItem> = ArrayList()
    private var adPages: ArrayList<AdvertisementPage>? = null
    private lateinit var pageNumbersL: Array<String?>
    private val articles2 = ArrayList<Articles>()
    private val articleResults: ArrayList<PdfClips> = ArrayList()
    private val activityLauncher: ActivityResultLauncher<Intent> get() = activityResultLauncher

    private fun buildPageList() {
        this.pageList.clear()
        this.articleList2.clear()
        for (i1 in 0 until this.totalPages) {
            val pdfItem: PdfItem
            if (this.isPreview) {
                // Preview page ids are 1-based while file names are 0-based, so id "3" reads file
                // "2_1". A non-numeric id throws NumberFormatException.
                pdfItem = PdfItem(this.pageIds!![i1], "pdf", "" + (Integer.parseInt(pageIds!![i1]) - 1), "", "file://" + documentName + "/" + (Integer.parseInt(pageIds!![i1]) - 1) + "_1", "" + (Integer.parseInt(pageIds!![i1]) - 1) + "_1", "", false, null, "", false)
            } else {
                // Without a preview, titles are 1-based and file names 0-based, so position 2 gets
                // title "3" and path documentName/2_1.
                pdfItem = PdfItem(
                    ""+ (i1 + 1),
                    "pdf",
                    "" +
                            i1,
                    "",
                    "file://" + documentName + "/" + i1 + "_1",
                    "" + i1 + "_1",
                    "",
                    false,
                    null,
                    "",
                    false
                )
            }
            pageList.add(pdfItem)
            articleList2.add(pdfItem)
        }
        if (!isPreview && adPages != null) {
            // Ad pages are inserted after the page they belong to, shifted by the ads already added.
            var adPageOffset = 0
            val adCount = adPages!!.size
            for (adIndex in 0 until adCount) {
                for (i2 in 0 until totalPages) {
                    // Throws NumberFormatException if an ad's page is not an integer.
                    if (Integer.parseInt(adPages!![adIndex].page) != i2) {
                        continue
                    }
                    val adPage = adPages!![adIndex]
                    var pdfItem: PdfItem? = null
                    if (adPage.pagetype.contains("2")) {
                        pdfItem = PdfItem(adPage.title, "zip", "", adPage.url, "", "", this.adPages!![adIndex].page, false, null, "", false)
                    } else if (AppUtils.hasActiveTransport(this)) {
                        pdfItem = PdfItem(adPage.title, "url", "", adPage.url, "", "", this.adPages!![adIndex].page, false, null, "", false)
                    }
                    if (pdfItem != null) {
                        // i2 + adPageOffset places the ad after the ads already added. This holds
                        // only when ads arrive in ascending page order.
                        pageList.add(i2 + adPageOffset, pdfItem)
                        pageIndex++
                        adPageOffset++
                    }
                    // Only the first page that matches is used, and an ad whose page is not in 0
                    // until totalPages is never added.
                    break
                }
            }
        }
        // Sized for every PDF page plus every inserted ad page.
        pageNumbersL = arrayOfNulls<String>(totalPages + pageIndex)
        var spreadIndex = 1
        while (spreadIndex < totalPages / 2 + pageIndex + 1) {
            try {
                // Index 2n-1 is the left page of spread n, since entry 0 stands alone; pageOffset
                // pulls the index back one step for every ad label already used.
                val pdfItem = pageList[spreadIndex * 2 - 1 - pageOffset]!!
                spreadFirstPage = Integer.parseInt(pdfItem.title)
                // A numeric title n labels the spread "n-(n+1)", so title "2" gives "2-3". Entry 0
                // of pageNumbersL is never set.
                pageNumbersL[spreadIndex] = "" + spreadFirstPage + "-" + ((spreadFirstPage + 1))
            } catch (ex: Exception) {
                ex.printStackTrace()
                ErrorReporter.logException(ex)
                try {
                    val pdfItem = pageList[spreadIndex * 2 - 1 - pageOffset]!!
                    pageNumbersL[spreadIndex] = "" + pdfItem.title
                    pageOffset++
                } catch (ex1: Exception) {
                    ex1.printStackTrace()
                    ErrorReporter.logException(ex)
                }
            }
            spreadIndex++
        }
        if (articles2 != null && articles2.size > 0) {
            markEasyReadArticles(articles2)
            if (this.catalogIcon != null) {
                catalogIcon!!.setVisibility(View.VISIBLE)
            }
        }
        if (!articleList2.isEmpty()) {
            ArticlePageTopicTask(
                this,
                issueId ?: "",
                articleList2.size,
                object : ArticlePageTopicTask.TopicsListener {
                    override fun onTopicsLoaded(tabs: List<app.gardevio.TopicTab>, issueId: String) {
                        // The task finishes after the activity may have closed, so its views are
                        // not touched then.
                        if (isFinishing || isDestroyed) return

                        val tabRecyclerView = findViewById<RecyclerView>(R.id.tab_recycler_view)
                        val docNameLayout = findViewById<View>(R.id.docname_layout1)

                        // Tabs appear only when there are at least two and the user has active
                        // gold access. With one tab or none, the document name is shown.
                        if (tabs.size > 1) {
                            setDownloading(this@PDFActivity, true)

                            this@PDFActivity.binding?.setTabs(tabs)

                            if (isReaderReady) {
                                val bookmarkDb = database
                                if (bookmarkDb != null) {
                                    val hasAccess = bookmarkDb.hasActiveGoldAccess(getUserDetails()?.uuID ?: "", "1")

                                    if (hasAccess) {
                                        tabRecyclerView?.visibility = View.VISIBLE
                                        docNameLayout?.visibility = View.GONE
                                    }
                                }
                            }
                        } else {
                            setDownloading(this@PDFActivity, false)
                            if (isReaderReady) {
                                tabRecyclerView?.visibility = View.GONE
                                docNameLayout?.visibility = View.VISIBLE
                            }
                        }

                        // The loading dialog is hidden in both branches.
                        getLoadingDialog(this@PDFActivity)?.hide()
                        getThumbnailAdapter(this@PDFActivity)?.notifyDataSetChanged()
                    }
                }
            ).execute()
        }
    }

    private fun exitReader(pdfload: Boolean) {
        // Both flags are saved before either exit path runs.
        UserPrefs.getInstance(this).setBoolean("home_fragment_refresh", true)
        UserPrefs.getInstance(this).putInt("purchase", 1)
        if (pdfload) {
            // Result code 150 is set before finish so the caller receives it, and the same intent
            // then starts the reader again.
            setResult(150, buildResultIntent())
            finish()
            startActivity(intent)
        } else {
            val intent = Intent(this, IssueActivityNew::class.java)
            intent.putExtra("magazine_id", magazineId)
            intent.putExtra("issueId", "" + issueId)
            // The issue screen is opened on page "0".
            intent.putExtra("pNo", "0")
            intent.setAction("android.intent.action.VIEW")
            startActivity(intent)
            finish()
        }
    }

    private fun restoreDisplayedPage() {
        ReaderView.scale = ReaderView.minScale
        viewMode = 2
        // Pages without a device path (ad pages) shift the index of the page to restore.
        val downloadingCount = if (pageIndex == 0) 0 else if (!isDownloading) readerView!!.displayedViewIndex else readerView!!.displayedViewIndex * 2 - 1
        var pendingCount = 0
        for (i1 in 0 until downloadingCount) {
            if (i1 < pageList.size && pageList[i1]!!.getDevicePath() == "") {
                pendingCount++
            }
        }
        readerView?.setAdapter(this.pageAdapter)
        this.pageAdapter!!.notifyDataSetChanged()
        // While isDownloading, page clipPageNo maps to spread position clipPageNo*2-1 less the ad
        // entries before it, and is kept at 0 or above.
        if (isDownloading) readerView!!.displayedViewIndex = if (clipPageNo * 2 - 1 - pendingCount >= 0) clipPageNo * 2 - 1 - pendingCount else 0
        else readerView!!.displayedViewIndex = if ((clipPageNo - pendingCount) % 2 == 0) (clipPageNo - pendingCount) / 2 + pendingCount else (clipPageNo - pendingCount) / 2 + 1 + pendingCount
    }

    private fun openEzReadContents() {
        // Bookmarked issues go to the compose screen with the ids as JSON. Any other case opens
        // the clip contents screen and waits on request code 222.
        if (isBookmarked) {
            val ezReadContentDataModel = EzReadContentDataModel(issueId, magazineId)
            val json = Gson().toJson(ezReadContentDataModel)
            val intent = Intent(this, ComposeMainActivity::class.java)
            intent.putExtra("navEzReadContentExtra", json)
            activityLauncher.launch(intent)
            return
        }
        val intentBuildIntentWithClips = EZReadPlusContentsActivity.buildIntentWithClips(
            this,
            articles2!!,
            articleResults,
            magazineName,
            issueName,
            articleList2,
            isPreview
        )
        startActivityForResult(intentBuildIntentWithClips, 222)

    }

    private fun sendErrorEvent(url: String?, errorMsg: String?) {
        var responseError = errorMsg
        // A null or empty message falls back to a generic text so the event always has a message.
        if (responseError == null || responseError == "") {
            responseError = "Error fetching details from server. Please try again after some time"
        }
        val map = HashMap<String, String?>()
        map.put("Action", url)
        map.put("Msg", responseError)
        map.put("Page", "Magazine Reader Page")
        map.put("Type", "Error")
        map.put("DeviceId", AppUtils.getDeviceId(context))
        // Throws if userDetails has not been loaded yet.
        map.put("UserId", this.userDetails!!.userID)
        AppUtils.sendLogEvent(context, map)
    }

    private fun openLoginScreen() {
        val intent = Intent(this, LoginNewActivity::class.java)
        intent.putExtra("fromIssueActivity", "IssueScreen")
        intent.putExtra("fromActivity", "Register")
        // Request code 500 identifies the login result when it returns.
        startActivityForResult(intent, 500)
    }

    private fun bindViews(view: View?) {
        // The view must not be null, and the casts below throw if a layout id is missing or has
        // another type.
        scrollSwitchLayout = view!!.findViewById<LinearLayout>(R.id.layout_switch_scroll)
        clippingLayout = view.findViewById<LinearLayout>(R.id.img_clipping)
        innerShareLayout = view.findViewById<LinearLayout>(R.id.inner_share_layout)
        topOptionsLayout = view.findViewById<LinearLayout>(R.id.top_options_layout)
        shareShowMoreLayout = view.findViewById<LinearLayout>(R.id.reader_share_showmore_layout)
        bookmarkLayout = view.findViewById<LinearLayout>(R.id.bookmarklay)
        favLayout = view.findViewById<View>(R.id.favlay) as LinearLayout
        favLayoutDummy = view.findViewById<View>(R.id.favlay_dummy) as LinearLayout
        searchLayout = view.findViewById<LinearLayout>(R.id.searchlay)
        bookmarkButton = view.findViewById<ImageView>(R.id.bookmarkButton)
        // the bookmark image takes taps as its layout does (onBookmarkClicked)
        bookmarkImage = bookmarkButton
        favButton = view.findViewById<View>(R.id.fav_button) as ImageView
        favButtonDummy = view.findViewById<View>(R.id.fav_button_dummy) as ImageView
        // the favourite icons that updateFavoriteIcons keeps in the same state
        favIcon = favButton
        favIconDummy = favButtonDummy
        val layoutSwitchLandscape = view.findViewById<LinearLayout>(R.id.single_double_page_switch)
        landscapeOptionsView = layoutSwitchLandscape
        // the option bar's parts as showControls and the page callbacks switch them: the bar (its
        // orientation), the share item that goes with the clip tool, the search and the dummy favourite
        bottomBar = topOptionsLayout
        bottomBarLayout = topOptionsLayout
        bottomBar2 = shareShowMoreLayout
        bottomMenuLinear = searchLayout
        bottomLayout = favLayoutDummy
        // The single-page icon is shown only in view mode 2 while isDownloading.
        if (viewMode == 2 && isDownloading) {
            layoutSwitchLandscape!!.findViewById<ImageView>(R.id.single_double_page_image)!!
                .setImageResource(R.drawable.single_page_mode)
        }
        val imageView = scrollSwitchLayout!!.findViewById<ImageView>(R.id.scroll_switch_image)
        if (ReaderView.vertical) {
            imageView!!.setImageResource(R.drawable.scroll_up_down)
        } else {
            imageView!!.setImageResource(R.drawable.scroll_left_right)
        }
        scrollSwitchLayout!!.setOnClickListener(View.OnClickListener { v: View -> onScrollToggle(v) })
        shareShowMoreLayout!!.setOnClickListener(View.OnClickListener { v: View -> onShareClick(v) })
        clippingLayout!!.setOnClickListener(View.OnClickListener { v: View -> onCropClick(v) })
        bookmarkLayout!!.setOnClickListener(View.OnClickListener { v: View -> onBookmarkClick(v) })
        favLayout!!.setOnClickListener(View.OnClickListener { v: View -> onDownloadClick(v) })
        favLayoutDummy!!.setOnClickListener(View.OnClickListener { v: View -> onRetryClick(v) })
        searchLayout!!.setOnClickListener(View.OnClickListener { v: View -> onSearchClick(v) })
        landscapeOptionsView!!.setOnClickListener(View.OnClickListener { v: View -> onViewModeToggle(v) })
        // bookmarkImage and database must be set before this runs, or the !! throws.
        bookmarkImage!!.setOnClickListener(View.OnClickListener { v: View -> onBookmarkClicked(this, v) })
        updateFavoriteIcons(database!!.hasFavorite(magazineId))
    }

    // Gives all words the same top and bottom edges.
    private fun alignWordRects(words: Array<TextWord>) {
        // A maxBottom of 0 means no word has been read yet, so the first word sets both edges. An
        // empty array changes nothing.
        var minTop = 0f
        var maxBottom = 0f
        for (word in words) {
            if (maxBottom == 0f) {
                maxBottom = word.bottom
                minTop = word.top
            } else {
                maxBottom = Math.min(word.bottom.toDouble(), maxBottom.toDouble()).toFloat()
                minTop = Math.min(word.top.toDouble(), minTop.toDouble()).toFloat()
            }
        }
        for (word in words) {
            word.top = minTop
            word.bottom = maxBottom
        }
    }

    private fun showEcommerceDialog(link: Pair<*, *>?) {
        // Throws if link is null or its second value is not an EcommerceLink.
        val ecommerceLink = link!!.second as PdfDocument.EcommerceLink
        // The sheet is shown before the tag click is tracked.
        PurchaseSheetFragment.newInstance(ecommerceLink).show(supportFragmentManager, "ecommerce")
        val map = HashMap<String, String?>()
        map.put("OS", "Android")
        map.put("Name", "MRP - Tag Click")
        map.put("Page No", ecommerceLink.pageNo)
        map.put("IssueId", ecommerceLink.issueId)
        map.put("UniqId", ecommerceLink.uniqId)
        map.put("Title", ecommerceLink.product.getTitle())
        map.put("Url", ecommerceLink.product.getBuyUrl())
        map.put("Page", "Magazine Reader Page")
        AppUtils.trackEcommerce(this, map)
    }
    // the reader view that the activity creates (readerView), under the name these handlers use
    private val pdfView: ReaderView? get() = readerView
    private var addedPageCount: Int = 0
    private var isBookmarkedState = false
    private var clipMode = false


    var isBookmarked2: Boolean = false
    private var isNewEzreadUi = false
    // the issue's name (the title's second part, the saved edition name, the bookmark's subtitle), set as issueName
    private val category: String? get() = issueName
    private var pageNumber: String? = null
    private var orientation: String? = null
    private var authToken: String? = null
    private var currentPage2 = 0
    private var libraryId: String? = null
    private var country: String? = null
    private var bottomLayout: LinearLayout? = null
    private var defaultEditionId: String? = null
    // no "readType" extra is the empty type, which setupReader sends through the preview check
    private var readType: String? = ""
    private var bottomBar: LinearLayout? = null


    var bottomBarLayout2: LinearLayout? = null
    private var extraButtonsLayout: LinearLayout? = null
    private var magazineData: ArrayList<GetMagazineData>? = null
    private var isDownloading2: Boolean = false
    private var hideRunnable2: Runnable? = null
    private var parentActivity: PDFActivity? = null
    private var isDialogDismissed = false
    private var lastDisplayedPage = 0
    private var cropMode: String? = null
    private var isLoaded: Boolean = false
    private var isPaused = false
    private var isReady: Boolean = false
    private var isZoomed = false
    private var isPending = false
    private var pageItems: ArrayList<PdfItem?> = ArrayList()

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
            landscapeOptionsView!!.findViewById<ImageView>(R.id.single_double_page_image)!!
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
            landscapeOptionsView!!.findViewById<ImageView>(R.id.single_double_page_image)!!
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
                orientation!!.toInt()
            )
            editor.apply()
            UserPrefs.getInstance(this).putInt("reader_page_mode", orientation!!.toInt())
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
            switchImage!!.setImageResource(R.drawable.scroll_up_down)
        } else {
            val eventData = HashMap<String, String>().apply {
                put("OS", "Android")
                put("Landing Page", "Magazine Reader Page")
                put("Engagement", "MRP - Scroll - Horizontal")
                put("Page", "Magazine Reader Page")
            }
            AppUtils.trackEngagement(this, eventData)
            switchImage!!.setImageResource(R.drawable.scroll_left_right)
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
        val eventData = HashMap<String, String>().apply {
            put("OS", "Android")
            put("Engagement", "MRP - SearchClick")
            put("Page", "Magazine Reader Page")
            put("Magazine Name", magazineName ?: "")
        }
        AppUtils.trackEngagement(this, eventData)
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
        if (AppUtils.hasActiveTransport(this)) toggleFavourite()
        else showSnackbar(resources.getString(R.string.no_internet), rootView)
    }

    private fun onDownloadClick(v: View?) {
        if (AppUtils.hasActiveTransport(this)) toggleFavourite()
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
                        if((primaryCategory?:"") == "154" && database!=null && !database?.hasActiveGoldAccess(userDetails?.uuID?:"","1")!!) {
                            if(readType == "7"&&magazineData?.get(0)?.mag_gold=="1") {
                                if (composeView != null && !isFullscreen) {
                                    setComposeContent(composeView!!) {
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
                        kotlin.Pair(it.width.toFloat(), it.height.toFloat())
                    } ?: kotlin.Pair(0f, 0f)

                    // Keeps only rectangles fully inside the bitmap. For example, with a 1000 x
                    // 1400 bitmap, a rectangle from (900, 0) to (1100, 50) is dropped because its
                    // right edge is past 1000.
                    val insideRects = data.filter { rect ->
                        rect.left >= 0 && rect.top >= 0
                                && rect.right <= viewWidth
                                && rect.bottom <= viewHeight
                    }

                    // The area decides which rectangle is picked. maxByOrNull returns null when
                    // nothing passed the filter, and then no tooltip is shown.
                    val biggest = insideRects.maxByOrNull { rect ->
                        (rect.width() * rect.height())
                    }

                    biggest?.let { rect ->
                        if((primaryCategory?:"") == "154" && database?.hasActiveGoldAccess(userDetails?.uuID?:"","1") != true) {
                            if (parentActivity?.intent?.getBooleanExtra("showDialog", false) == true) {
                                 if (isFullscreen && !isDialogDismissed) {
                                     setMultiTargetTooltip(
                                         composeView!!, arrayListOf(rect), viewHeight, viewWidth, zoomed, {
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
                            setMultiTargetTooltip(
                                composeView!!, arrayListOf(rect), viewHeight, viewWidth, zoomed, {
                                    isDialogDismissed = true
                                })
                        }
                    }
                }
            }
        }
    }
    private var busy: Boolean = false
    private var cacheFile: File? = null
    private var userId: String? = null
    private var lastPageTitle: String? = null
    private var loadTask: PageRenderer? = null


    var isActive = false
    private var androidId: String? = null
    private var contentKey: String? = null
    private var sourceType: String? = null
    private var isBookmarked4: Boolean = false

    private var isDownloading4: Boolean = false
    private var logPurchaseFailure = false
    private var downloadButton: LinearLayout? = null
    private var articleCount: Int = 0
    var bottomLayout2: LinearLayout? = null
    private var bottomBar2: LinearLayout? = null
    private var isDownloaded2: Boolean = false
    private var progressDialog2: ProgressDialog? = null
    private var isLocked = false
    private var pdfPath: String? = null
    private var fileName: String? = null
    private var initialPage: Int = 0
    private var documentTitle: String? = null
    private var orientationFlag: String? = null
    var editionName: String? = null
    private var shareUrlValue: String? = null
    private var purchaseLabel: String? = null
    private var fingerprint: String? = null
    var password: String? = null
    private var magazineOrigin: String? = null
    private var shareLink: String? = null
    private var mTitle: String? = null
    private var bookmarkPageNo: String? = null

    private fun trackAdCampaign(advertisementCampignTrack: AdvertisementCampignTrack?) {
        if (advertisementCampignTrack != null) {
            object : CoroutineAsyncTask<AdvertisementCampignTrack?, Void?, Void?>("adCampaignTrack") {
                override fun doInBackground(vararg params: AdvertisementCampignTrack?): Void? {
                    try {
                        var platform = "androidtab"
                        // Device type "1" reports as "android"; every other value reports as
                        // "androidtab".
                        if (deviceType.equals("1", ignoreCase = true)) {
                            platform = "android"
                        }
                        val db = database!!
                        val magazineData = db.getMagazineData(magazineId)
                        val interactive = params[0]!!.interactive
                        // The campaign is only reported when stored data exists for the magazine,
                        // because publisher and origin codes come from its first row.
                        if (magazineData != null && magazineData.size > 0) {
                            ApiServiceFactory.adsService().trackAdCampaign(
                                interactive.campid,
                                generateSessionId(),
                                magazineData[0].pubId,
                                interactive.aid,
                                userDetails!!.uuID,
                                platform,
                                "android",
                                deviceId,
                                interactive.interid,
                                magazineId,
                                pageIndex.toString() + "",
                                params[0]!!.session,
                                "0",
                                userDetails!!.country_Code,
                                magazineData[0].originCode,
                                userDetails!!.storeID,
                                params[0]!!.count.toString() + "", getEditionName2()
                            ).execute().body()
                        }
                    } catch (e: Exception) {
                        // Any failure, including a null user or a failed request, is logged here
                        // and not rethrown.
                        ErrorReporter.logException(e)
                    }
                    return null
                }
            }.execute(advertisementCampignTrack)
        }
    }

    /**
     * Marks reader pages that belong to an article as easy-read, and records one article entry for
     * each matched page.
     */
    private fun markEasyReadArticles(tempArticleList: ArrayList<Articles>) {
        for (pos in tempArticleList.indices) {
            val pageList = tempArticleList[pos].pgno
            var page = ArrayList<String>()
            val pageString = tempArticleList[pos].pages
            if (pageString != null && pageString.isNotEmpty()) {
                // Trailing empty pieces are dropped, so "3,4,5," yields the three pages "3", "4"
                // and "5".
                val data = pageString.split(",")
                page = ArrayList(data.dropLastWhile { it.isEmpty() })
            } else {
                // With no page list, pages are counted up from pgno: pgno "10" and totalPages 3
                // give "10", "11" and "12". A non-numeric pgno or totalPages throws
                // NumberFormatException.
                val count = tempArticleList[pos].totalPages.toInt()
                for (j in 0 until count) {
                    page.add(pageList.toInt().plus(j).toString() + "")
                }
            }
            for (pg in articleList2.indices) {
                val item = articleList2[pg]
                for (pdfPageNo in page) {
                    // A page matches by its title, ignoring case. One Articles entry is added per
                    // matched page, so an article spanning three matched pages adds three entries.
                    if (item.title.equals(pdfPageNo, ignoreCase = true)) {
                        item.isEasyRead = true
                        val articles = Articles().apply {
                            this.pgno = pdfPageNo
                            url = tempArticleList[pos].url
                            magid = tempArticleList[pos].magid
                            issueid = tempArticleList[pos].issueid
                            issuename = tempArticleList[pos].issuename
                            artid = tempArticleList[pos].artid
                            magcat = tempArticleList[pos].magcat
                            title = tempArticleList[pos].title
                            short_desc = tempArticleList[pos].short_desc
                            thumb = tempArticleList[pos].thumb
                            format = tempArticleList[pos].format
                            date = tempArticleList[pos].date
                            magname = tempArticleList[pos].magname
                            setaType(tempArticleList[pos].getaType())
                            agerate = tempArticleList[pos].agerate
                            language = tempArticleList[pos].language
                            totalPages = tempArticleList[pos].totalPages
                            this.pages = tempArticleList[pos].pages
                            coverImage = tempArticleList[pos].coverImage
                            artCover = tempArticleList[pos].artCover
                            isHasSchema = tempArticleList[pos].isHasSchema
                        }
                        this.articles.add(articles)
                    }
                }
            }
        }
    }

    private fun saveCurrentIssue(b: CurrentIssue) {
        if (database == null) {
            // The database is opened once and kept for later calls.
            database = MagazineDatabase(this)
            database!!.openDatabase()
        }

        // The write runs on its own thread so the caller does not wait on storage.
        object : Thread() {
            override fun run() {
                database!!.saveIssue(magazineId, issueDate, b)
            }
        }.start()
    }

    private fun logPurchase(purchaseType: String, purchaseData: String?, paymentMode: String) {
        FlurryTracker(this).logGoogleInapp("PdfActivity", purchaseType, purchaseData, paymentMode)
    }

    private fun logPaymentError(errorMessage: String, paymentData: String) {
        // This is a one-shot flag: only the first failure after it is set gets logged, and later
        // ones are ignored until it is set again.
        if (logPurchaseFailure) {
            logPurchaseFailure = false
            FlurryTracker(this).logPurchaseFailed("PdfActivity", errorMessage, paymentData)
        }
    }

    /**
     * Setup order matters: preview mode and paths are settled before bookmarks reload, before the
     * page count is parsed, and before the reader starts.
     */
    private fun setupReader(savedInstanceState: Bundle?) {

        if (orientationFlag.isNullOrEmpty()) {
            orientationFlag = "0"
        }

        // Type "2" always reads in full. "7", "3", "16" and the empty string go through the
        // preview check. Any other type leaves isPreview unchanged.
        if (readType == "2") {
            isPreview = false
        } else if (readType == "7" || readType == "" || readType == "3" || readType == "16") {
            resolvePreview()
        }

        // When the magazine and issue ids are equal, files go under the "Books" folder instead of
        // the per-issue folder.
        if (magazineId2 == issueId2) {
            pdfPath =
                EvrorexApp.storagePath + "/" + "Books" + "/" + magazineId2 + "/" + magazineId2 + "/" + issueId2
        } else if (isPreview && editionName == "1") {
            pdfPath =
                EvrorexApp.storagePath + "/" + magazineId2 + "/" + magazineId2 + "/" + issueId2 + "/" + "preview"
            pdfPath =
                EvrorexApp.storagePath + "/" + magazineId2 + "/" + magazineId2 + "/" + issueId2 + "/preview"
            // documentName keeps the issue folder while pdfPath points at its "preview" subfolder.
            documentName =
                EvrorexApp.storagePath + "/" + magazineId2 + "/" + magazineId2 + "/" + issueId2
        } else {
            pdfPath =
                EvrorexApp.storagePath + "/" + magazineId2 + "/" + magazineId2 + "/" + issueId2
        }

        // documentName falls back to pdfPath when it is null or empty.
        if (documentName != null) {
            if (documentName!!.isEmpty()) {
                documentName = pdfPath
            }
        } else {
            documentName = pdfPath
        }

        reloadBookmarks()

        // the reader's progress dialog (page share and clip, bookmarks, favourite, shop), which showProgressMessage words
        progressDialog = ProgressDialog(this, R.style.Theme_PurchaseMessage)
        progressDialog2 = ProgressDialog(this, R.style.Theme_PurchaseMessage)
        progressDialog2?.setCanceledOnTouchOutside(false)
        progressDialog2?.isIndeterminate = true
        progressDialog2?.setMessage(getString(R.string.verfying_your_purchase))

        busy = false

        if (!isPreview && contentKey != null) {
            // Outside preview the page count comes from contentKey. Surrounding whitespace is
            // ignored, but non-numeric text throws.
            totalPages = contentKey!!.trim { it <= ' ' }.toInt()
        } else {
            if (lastPageTitle != null) {
                if (lastPageTitle!!.isEmpty()) {
                    lastPageTitle = "1"
                }
            } else {
                lastPageTitle = "1"
            }

            // Every path that reaches this branch ends up in preview mode, and the flag is also
            // written to preferences.
            isPreview = true
            UserPrefs.getInstance(this).putBoolean("ispreview", true)

            // Spaces and dots are removed before splitting, and trailing empty pieces are dropped:
            // " 1, 2, 3," gives three page ids and totalPages 3.
            val data = lastPageTitle!!.trim { it <= ' ' }
                .replace(" ", "").replace(".", "")
                .split(",")
            val sb = data.dropLastWhile { it.isEmpty() }.toTypedArray()

            pageIds = sb
            totalPages = sb.size
        }

        // The article count is the page count plus any extra entries in adPages.
        articleCount = totalPages

        if (adPages != null && adPages!!.size > 0) {
            articleCount = totalPages + adPages!!.size
        }

        val targetFile = File(pdfPath)
        if (!targetFile.exists()) {
            targetFile.mkdirs()
        }

        // If the path exists as a plain file, it is cleared away so the directory can be created
        // in its place.
        if (!targetFile.isDirectory) {
            renameAndDelete(targetFile)
            targetFile.mkdirs()
        }

        buildPageList()

        if (!isPreview && editionName == "1") {
            // This branch dereferences database, so it must already be open. Locally stored values
            // are used as they are. Values found through hasEdition are decrypted with the issue
            // id and the two keys. With neither, purchase is checked first.
            if (database!!.isEditionPresent(issueId2)) {
                val list = database!!.getSeiSamples(issueId2)
                fingerprint = list[0].fp
                password = list[0].pw
                initReader(null)
                fetchDecryptedUrl(documentTitle, issueId2)
            } else if (database!!.hasEdition(magazineId2, issueId2)) {
                val list = database!!.getMagazineSeiSamples(magazineId2, issueId2)
                fingerprint = StringUtils.decrypt(list[0].fp, issueId2, appValues!!.seiAKey())
                password = StringUtils.decrypt(list[0].pw, issueId2, appValues!!.seiBKey())
                initReader(null)
                fetchDecryptedUrl(documentTitle, issueId2)
            } else {
                val deviceName = Build.MANUFACTURER + " " + Build.MODEL
                checkIssuePurchased(
                    bookmarkFileType,
                    userId,
                    issueId2,
                    "0",
                    androidId,
                    deviceName,
                    "android",
                    readType,
                    magazineId2,
                    libraryId
                )
            }
        } else {
            initReader(savedInstanceState)
            // Ids are compared ignoring case here, unlike the exact comparison that chose pdfPath.
            if (magazineId2.equals(issueId2, ignoreCase = true)) {
                fetchDecryptedUrl(documentTitle, magazineId2)
            } else {
                fetchDecryptedUrl(documentTitle, issueId2)
            }
        }

        if (readType == "1") {
            purchaseLabel = "Periodix Gold"
        } else if (readType == "2") {
            purchaseLabel = "Periodix Lite"
        } else if (readType == "3") {
            purchaseLabel = "Subscription"
        } else if (readType == "4") {
            purchaseLabel = "Single Issue"
        } else if (readType == "5") {
            purchaseLabel = "Free Issue"
        } else if (readType == "6") {
            purchaseLabel = "Public Library"
        } else if (readType == "7") {
            purchaseLabel = "Preview"
        }

        if (isPreview) {
            FlurryTracker(this).logMagazineReaderPreview(magazineName, category)
        } else {
            FlurryTracker(this).logMagazineReaderPurchased(magazineName, category)
        }
        mTitle = "$magazineName $issueName"
        shareLink = "https://www.periodix.example/share/mag/$magazineId2/$issueId2/1"

        // A null id or user detail throws inside this block, so any keys after it are skipped
        // without stopping setup.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("MagazineId", magazineId2!!)
            FirebaseCrashlytics.getInstance().setCustomKey("EditionID", issueId2!!)
            FirebaseCrashlytics.getInstance().setCustomKey("CountryCode", userDetails!!.country_Code)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only a non-empty user id other than "0" is reported as the crash user.
        if (userDetails != null && userDetails!!.userID != null && userDetails!!.userID.isNotEmpty() && userDetails!!.userID != "0") {
            try {
                FirebaseCrashlytics.getInstance().setUserId(userDetails!!.userID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A missing preference counts as enabled.
        if (UserPrefs.getInstance(this).getIntWithDefault("is_shop_enabled", 1) == 1) {
            checkLatestIssueAvailable()
        }
    }

    /**
     * loadCurrencyData appends to prices and identifiers without clearing them, so a second call
     * duplicates every entry.
     */
    private val prices = ArrayList<String>()
    private val identifiers = ArrayList<String>()

    var imageView: ImageView? = null
    private var fullscreen = false
    private var flagTwo: Boolean = false
    private var fileName2: String? = null
    private var dcrRate: String? = null
    private var currencySymbol: String? = null
    private fun loadCurrencyData() {
        // populate forex price with currency data
        val currencyIdentifier: Array<String> = resources.getStringArray(R.array.identifier)
        val currencyRate: Array<String> = resources.getStringArray(R.array.price)
        val currencyCodes: Array<String> = resources.getStringArray(R.array.currencycode)
        val currencySigns: Array<String> = resources.getStringArray(R.array.currencysign)
        val codes = arrayListOf<String>()
        val signs = arrayListOf<String>()

        for (identifier in currencyIdentifier) {
            // Each resource entry may hold several comma-separated values, and they are flattened
            // in order. dropLastWhile drops trailing empties, so "a,b," gives two items.
            val individualIdentifiers: List<String> = identifier.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (individualIdentifier in individualIdentifiers) {
                identifiers.add(individualIdentifier)
            }
        }
        for (rate in currencyRate) {
            val individualRates: List<String> = rate.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (individualPrice in individualRates) {
                prices.add(individualPrice)
            }
        }

        for (code in currencyCodes) {
            val individualCodes: List<String> = code.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (individualCode in individualCodes) {
                codes.add(individualCode)
            }
        }
        for (sign in currencySigns) {
            val individualSigns: List<String> = sign.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (individualSign in individualSigns) {
                signs.add(individualSign)
            }
        }
        currencyRates = DoubleArray(prices.size)

        currencyRates!!.apply {
            for (i in prices.indices) {
                set(i, prices[i].toDouble())
            }
        }
        // Sorting puts the rates in ascending order, so currencyRates[i] no longer lines up with
        // identifiers[i] or prices[i].
        ArrayUtils.sortDoubles(currencyRates)

        // database and userDetails must already be set, or the !! throws.
        val forexRate: List<Forex>? = database!!.getForexRates(userDetails!!.country_Code)
        // An empty or null rate list for the country means USD at a rate of 1.
        if (forexRate == null || forexRate.isEmpty()) {
            currencyCode = "USD"
            exchangeRate = "1"
            dcrRate = "1"
        } else {
            try {
                if (forexRate.isNotEmpty()) {
                    currencyCode = (forexRate[0].currencyCode)
                    exchangeRate = forexRate[0].rate
                    // VND always gets this fixed dcr, and the stored dcr for that currency is
                    // ignored.
                    dcrRate = if ("VND".equals(currencyCode, ignoreCase = true)) {

                            "0.000044"

                    } else {
                        forexRate[0].dcr
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
                currencyCode = "USD"
                exchangeRate = "1"
                dcrRate = "1"
            }
        }

        // The fallback must run before the symbol lookup: signs[currencyIndex] throws if the code
        // is absent, so USD itself must be listed in the currencycode resource. The codes and
        // signs lists are read as parallel lists, so the Nth code pairs with the Nth sign.
        if (codes.indexOf(currencyCode) < 0) {
            currencyCode = "USD"
            exchangeRate = "1"
            dcrRate = "1"
        }
        val currencyIndex = codes.indexOf(currencyCode)
        currencySymbol = signs[currencyIndex]

        forexPrice = ForexPrice()
        forexPrice?.currencySymbol = (currencySymbol)
        forexPrice?.currencyCodes = (currencyCode)
        forexPrice?.forexDcr = (dcrRate)
        forexPrice?.forexPrice = (exchangeRate)
        // currency data loading end
    }

    private fun openPurchase(purchaseType: String) {
        AppUtils.savePurchaseType(this, purchaseType)
    }


    private fun isValidEmail(email: String): Boolean {
        return email.matches(
            "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$".toRegex()
        )
    }

    private fun checkLatestIssueAvailable() {
        // This runs only with a matching "home-continue" extra, compared without regard to case,
        // and only when hasContinueReading is set.
        if (hasContinueReading && intent != null && intent.hasExtra("home-continue")) {
            if ("continue-reading".equals(intent.getStringExtra("home-continue"), ignoreCase = true)) {
                object : CoroutineAsyncTask<Void, Void, IssueVersionNew?>("isNewIssueAvailableToRead") {

                    override fun doInBackground(vararg voids: Void): IssueVersionNew? {
                        try {
                            val mParams = HashMap<String, String?>()
                            mParams["mid"] = magazineId
                            val mService = ApiServiceFactory.evrorexMagServices()
                            val call = mService.getMagIssues(mParams)
                            // Any exception yields null, and onPostExecute then does nothing.
                            return call.execute().body()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }
                    }

                    public override fun onPostExecute(ivn: IssueVersionNew?) {
                        super.onPostExecute(ivn)
                        val editionDetails = if (ivn != null) ivn.edtDetails else null
                        if (ivn != null) {
                            if (editionDetails != null && editionDetails.isNotEmpty()) {
                                this@PDFActivity.tagName = editionDetails[0].editionId
                            }
                        }
                        if (ivn != null) {
                            if (editionDetails != null && editionDetails.isNotEmpty()) {
                                // if db is null initialize it
                                if (database == null) {
                                    setDatabase(MagazineDatabase(this@PDFActivity))
                                    database!!.openDatabase()
                                    setUserDetails(database!!.userDetails)
                                }
                                val offlineItemsList = database!!.getOnMyDeviceList2(
                                    this@PDFActivity.searchQuery, getUserDetails()!!.ageRating
                                )
                                // No dialog is shown when nothing is downloaded, or when the
                                // current issue already appears among the downloads.
                                if (offlineItemsList != null && offlineItemsList.isNotEmpty()) {
                                    var downloadedIssues = ""
                                    for (aI in offlineItemsList) {
                                        downloadedIssues = String.format(
                                            "%s%s,", downloadedIssues, aI.eid
                                        )
                                    }
                                    // This is a substring test against the joined "eid1,eid2,"
                                    // string, not an exact match on each entry.
                                    if (!downloadedIssues.contains(
                                            (this@PDFActivity.issueName!!)
                                        )
                                    ) {
                                        var message = resources.getString(R.string.read_the_latest_issue)
                                        // The first magazine having other editions switches the
                                        // dialog text to the news variant.
                                        if (getMagazineList(this@PDFActivity)!![0] != null && getMagazineList(
                                                this@PDFActivity
                                            )!![0].otherEditions != null && getMagazineList(
                                                this@PDFActivity
                                            )!![0].otherEditions.isNotEmpty()
                                        ) {
                                            message =
                                                resources.getString(R.string.read_the_latest_issue_news)
                                        }
                                        setFragment(
                                            this@PDFActivity,
                                            IssueDialogFragment.newInstance(message)
                                        )
                                        this@PDFActivity.dialogFragment!!.show(
                                            supportFragmentManager, "new_issue"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }.execute()
            }
        }
    }

    private fun processArticlesAndClips() {
        val isEzReadEnabled = UserPrefs.getInstance(
            this
        ).getIntWithDefault("is_ezread_enabled", 1)

        // The preference defaults to 1, so EZ reading is on when it is unset.
        if (isEzReadEnabled == 1) {
            // Register article titles and clips with the renderer
            for (article in articles2) {
                if (!TextUtils.isEmpty(article.titleCoords)) {
                    val coordinates = article.titleCoords.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    // A title needs exactly six non-empty comma fields. Anything else becomes six
                    // empty strings, so the all{} check fails and the article is skipped.
                    val clipCoordinates = if (coordinates.size == 6) coordinates else List(6) { "" }

                    if (clipCoordinates.all { it.isNotEmpty() }) {
                        if (coordinates.size == 6) {
                            // toFloat throws NumberFormatException on a non-numeric field, and the
                            // exception is not caught here.
                            val left = coordinates[0].toFloat()
                            val top = coordinates[1].toFloat()
                            val right = coordinates[2].toFloat()
                            val bottom = coordinates[3].toFloat()
                            val pageIndex0 = coordinates[4].toFloat()
                            val bookPageNo = coordinates[5].toFloat()

                            // The page is taken from titlePage first, then the first entry of
                            // pages, then pgno.
                            val pageIndex = when {
                                !article.titlePage.isNullOrEmpty() -> article.titlePage.toInt()
                                !article.pages.isNullOrEmpty() -> article.pages.split(",")[0].toInt()
                                else -> article.pgno.toInt()
                            }
                            pdfiumCore?.let { core ->
                                core.addArticle(article)
                            }
                        }
                        pdfiumCore!!.addArticle(article)
                    }
                }
            }

            for (clip in articleResults) {
                if (!TextUtils.isEmpty(clip.coords)) {
                    val clipCoordinates = clip.coords.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    val coordinates = if (clipCoordinates.size == 6) clipCoordinates else List(6) { "" }

                    if (coordinates.all { it.isNotEmpty() }) {
                        // A clip is registered only when it has six non-empty coordinate fields
                        // and no article id.
                        if (clip.artid.isEmpty()) pdfiumCore!!.addPdfClip(clip)
                    }
                }
            }

            // Only a PageView is redrawn, so the new titles and clips appear at once.
            if (readerView?.displayedView is PageView) {
                showSelectionShowcase()
                (readerView!!.displayedView as PageView).invalidate()
            }
        }
    }
    /**
     * The constructor is private, so ids come only through generate with an existing instance.
     */
    class IdGenerator private constructor() {

        private val id: String
            get() {
                val randomString = StringBuilder()
                val tempString = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                val random = Random()
                // 0..4 is inclusive, giving five random characters.
                for (i in 0..4) {
                    randomString.append(tempString[random.nextInt(tempString.length)])
                }
                val timeMilli = System.currentTimeMillis()
                val timestamp = timeMilli / 1000
                // The result is five random characters followed by the Unix time in seconds. Two
                // ids made in the same second differ only in the random part.
                return randomString.toString() + timestamp.toString()
            }

        companion object {
            fun generate(idGenerator: IdGenerator): String {
                return idGenerator.id
            }
        }
    }
    private var displayWidth = 0
    private var pageIndicatorText: TextView? = null
    private var authorText: TextView? = null
    private var currentPageText: TextView? = null
    private var currentPage3: Int = 0
    private var hideRunnable: Runnable? = null
    private var isBookmarkShown = false
    private var showRunnable: Runnable? = null
    private var isDownloaded: Boolean = false
    private var pageTask: ShareTask? = null
    private var pendingTask: PageRenderer? = null
    private var adapter: ThumbnailAdapter? = null
    private var isFinal = false
    private var bookTitle: String? = null

    private var flagA: Boolean = false
    private var displayHeight: Int = 0
    private var currentPageLabel: String? = null
    private var totalPageCount = 0
    private var topBar2: LinearLayout? = null
    private var currentPosition = 0
    private var destinationType: String? = null

    private fun cancelPageTask() {
        val task = pendingTask
        // Only a renderer that has not finished is stopped. It is told to stop looping before it
        // is cancelled. A finished task stays referenced in pendingTask.
        if (task != null && task.status != AsyncTaskStatus.FINISHED) {
            task.setRunning(false)
            task.cancel(true)
            pendingTask = null
        }
    }

    /**
     * Updates the overlay that shows how many articles are on the displayed page(s)
     * and schedules hiding the overlays again.
     */
    private fun updatePageIndicator() {
        // Does nothing until articles are loaded and the reader view exists.
        if (articles2.size > 0 && readerView != null) {
            val useArticles: ArrayList<Int> = ArrayList()
            val displayedPos = readerView!!.displayedViewIndex
            // Blank pages before the displayed view are discounted, so subtractedPosition counts
            // real pages or spreads.
            val subtractedPosition = displayedPos - countBlankPagesBefore()
            // Page numbers collected in useArticles are 1-based, while articleList2 is indexed
            // from 0. In two-page mode spread 3 shows pages 6 and 7, which are articleList2[5] and
            // articleList2[6].
            val firstPage = subtractedPosition * 2
            val secondPage = firstPage + 1
            // In two-page mode a spread shows two pages; otherwise a single page is checked.
            val usePageValue: Boolean = if (viewMode == 2 && !isDownloading2 && subtractedPosition != 0 &&
                (secondPage < articleList2.size || (articleList2.size % 2 != 0 && secondPage == articleList2.size))) {
                // Both pages have been added to useArticles before the easy-read flag is read from
                // articleList2.
                if (subtractedPosition < articleList2.size) {
                    useArticles.add(firstPage)
                    useArticles.add(secondPage)
                    (articleList2[firstPage - 1] as PdfItem).isEasyRead ||
                            (articleList2[firstPage] as PdfItem).isEasyRead
                } else {
                    false
                }
            } else {
                // Single page: view 3 is articleList2[3] and is reported as page 4. In two-page
                // mode a spread that fails the pair test above falls back to its left page only:
                // spread 3 uses index 5 and reports page 6.
                var num = subtractedPosition
                if (viewMode == 2 && subtractedPosition != 0 && !isDownloading2) {
                    num = subtractedPosition * 2 - 1
                }
                if (num < articleList2.size) {
                    useArticles.add(if (viewMode == 2 && subtractedPosition != 0 && !isDownloading2) {
                        subtractedPosition * 2
                    } else {
                        subtractedPosition + 1
                    })
                    (articleList2[num] as PdfItem).isEasyRead
                } else {
                    false
                }
            }
            // pageStr is the article count for the pages in useArticles, as text. "0" or empty
            // means nothing is on the page.
            val pageStr = filterArticlesForPages(articles2, useArticles).toString()
            // Three outcomes follow. On the cover or a repeat of currentPageIndex, the bottom bar
            // shows and the count appears after 4 s. A nonzero count shows at once and is re-shown
            // after 4 s. An easy-read page with no counted articles shows "1" and hides after 3 s.
            if (subtractedPosition == 0 || subtractedPosition == currentPageIndex) {
                if (currentPageIndex != 0) {
                    currentPageIndex = 0
                }
                bottomBarLayout2!!.visibility = View.VISIBLE
                extraButtonsLayout!!.visibility = View.GONE
                // Pending show and hide callbacks are cleared so only the timers posted below
                // fire. Clearing is skipped while any of the four runnables is still null.
                if (handler != null && hideRunnable != null && showRunnable != null && hideRunnable2 != null) {
                    handler!!.removeCallbacks(hideRunnable!!)
                    handler!!.removeCallbacks(showRunnable!!)
                    handler!!.removeCallbacks(hideRunnable2!!)
                }
                // hideRunnable2 is reassigned before the 4 s delay ends, so showIndicatorAndHide
                // posts this block's hider. handler must already be set, since it is dereferenced
                // unconditionally.
                showRunnable = Runnable { showIndicatorAndHide(pageStr, this@PDFActivity) }
                hideRunnable2 = Runnable { hideOverlays(this@PDFActivity) }
                handler!!.postDelayed(showRunnable!!, 4000L)
            } else if (pageStr.isNotEmpty() && pageStr != "0") {
                bottomBarLayout2!!.visibility = View.GONE
                extraButtonsLayout!!.visibility = View.VISIBLE
                pageIndicatorText!!.text = pageStr
                if (handler != null && hideRunnable != null && showRunnable != null && hideRunnable2 != null) {
                    handler!!.removeCallbacks(hideRunnable!!)
                    handler!!.removeCallbacks(showRunnable!!)
                    handler!!.removeCallbacks(hideRunnable2!!)
                }
                // Assigned before showRunnable runs, because showIndicatorAndHideAlt posts
                // activity.hideRunnable2 3 s after it shows the count.
                hideRunnable2 = Runnable { hideOverlaysNow(this@PDFActivity) }
                showRunnable = Runnable { showIndicatorAndHideAlt(pageStr, this@PDFActivity) }
                handler!!.postDelayed(showRunnable!!, 4000L)
            } else if (usePageValue) {
                bottomBarLayout2!!.visibility = View.GONE
                extraButtonsLayout!!.visibility = View.VISIBLE
                pageIndicatorText!!.text = "1"
                if (handler != null && hideRunnable != null && showRunnable != null && hideRunnable2 != null) {
                    handler!!.removeCallbacks(hideRunnable!!)
                    handler!!.removeCallbacks(showRunnable!!)
                    handler!!.removeCallbacks(hideRunnable2!!)
                }
                hideRunnable2 = Runnable { hideOverlaysDelayed(this@PDFActivity) }
                handler!!.postDelayed(hideRunnable2!!, 3000L)
            }
        }
    }

    /**
     * Highlights [position] in the thumbnail adapter, then smoothly scrolls the
     * thumbnail list to it.
     */
    private fun scrollToPage(position: Int, isDoublePage: Boolean) {
        // The highlight is set before scrolling. The list's layout manager must be a
        // CenterLayoutManager, or the cast throws.
        adapter!!.highlightPage(position, isDoublePage)
        (thumbnailList!!.layoutManager as CenterLayoutManager)
            .smoothScrollToPosition(thumbnailList, null, position)
    }

    /**
     * Loads the rich media shop details for the issue and dismisses the loading dialog
     * when the request ends.
     */
    private fun fetchRichMediaShop() {
        ApiServiceFactory.evrorexMagServices().getRichMediaShopDetails(issueId2)
            .enqueue(object : Callback<RichMediaShopModel?> {
                override fun onResponse(call: Call<RichMediaShopModel?>, response: Response<RichMediaShopModel?>) {
                    val model = response.body()
                    // The model is stored before onRichMediaResult runs, so that handler can read
                    // it back.
                    if (model != null && model.getData() != null) {
                        shopModel = model
                        isShopLoaded = true
                        applyShopItems(model)
                    } else {
                        // A response with no body or no data is only logged, with the request URL,
                        // HTTP code and message. Logging errors are swallowed so the dialog below
                        // is still dismissed.
                        try {
                            val url = call.request().url
                            val bundle = Bundle()
                            bundle.putString("ReqUrl", "$url")
                            bundle.putString("RespCode", "${response.code()}")
                            bundle.putString("RespMsg", "${response.message()}")
                            (applicationContext as EvrorexApp).getFirebaseAnalytics().logEvent("ECOMMERCELINKSUCCESS", bundle)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The loading dialog is dismissed on both the response and the failure path,
                    // but not once the activity is finishing.
                    if (!this@PDFActivity.isFinishing && getLoadingDialog(this@PDFActivity) != null && getLoadingDialog(this@PDFActivity)!!.isShowing) {
                        getLoadingDialog(this@PDFActivity)!!.dismiss()
                    }
                }

                override fun onFailure(call: Call<RichMediaShopModel?>, t: Throwable) {
                    ErrorReporter.logException(t)
                    // Analytics errors are caught so the dialog dismissal below always runs.
                    try {
                        val bundle = Bundle()
                        bundle.putString("ReqUrl", "${call.request().url}")
                        bundle.putString("FailureMsg", "${t.localizedMessage}")
                        (this@PDFActivity.applicationContext as EvrorexApp).getFirebaseAnalytics().logEvent("ECOMMERCELINKFAILURE", bundle)
                    } catch (e: Exception) {
                        ErrorReporter.logException(e)
                    }
                    if (!this@PDFActivity.isFinishing && getLoadingDialog(this@PDFActivity) != null && getLoadingDialog(this@PDFActivity)!!.isShowing) {
                        getLoadingDialog(this@PDFActivity)!!.dismiss()
                    }
                }
            })
    }

    /**
     * Shares the currently visible page via the selected share target.
     */
    private fun shareCurrentPage(shareType: String) {
        // Each failed check shows its own snackbar: no network, a view that is not a page, or a
        // page bitmap not yet loaded.
        if (AppUtils.hasActiveTransport(this)) {
            val view = readerView!!.getDisplayedView()
            if (view is PageView) {
                pageBitmap = (view as PDFPageView).m.getBitmap()
                if (pageBitmap != null) {
                    // The share is recorded with currentPage3 before the share task starts.
                    handleLinkTap("PageShared", "$currentPage3", true)
                    // A share still in progress is cancelled, so only one ShareTask runs at a
                    // time.
                    if (pageTask != null) {
                        pageTask!!.cancel(true)
                        pageTask = null
                    }
                    pageTask = ShareTask()
                    pageTask!!.execute(shareType)
                } else {
                    showSnackbar(this@PDFActivity.resources.getString(R.string.page_not_yet_downloaded), rootView)
                }
            } else {
                showSnackbar(this@PDFActivity.resources.getString(R.string.this_page_cannot_be_shared), rootView)
            }
        } else {
            showSnackbar(this@PDFActivity.resources.getString(R.string.no_internet), rootView)
        }
    }
    private var language: String? = null
    private var startTime: Long = 0
    private var hasToUpdate = false
    private var configChanged = false
    private var isLibrary: Boolean = false
    private var guestEvrivo: String? = null
    private var dialogFragment: androidx.fragment.app.DialogFragment? = null
    private var recyclerView: RecyclerView? = null
    private var tagName: String? = null
    private var isHighlightMode = false
    private var isViewerReady = false
    private var favIconDummy: ImageView? = null
    private var useComposeEzRead = false
    private var isMenuVisible: Boolean = false
    private var isTextSelectionEnabled = false
    private var analytics: DatabaseHelper? = null
    private var openedFrom: String? = null
    private lateinit var logTag: String
    @get:JvmName("applicationContextValue")
    private val appContext: Context get() = applicationContext
    private var startPage = 0
    private var maxPagesLocal = 0

    @get:JvmName("isRestrictedIssue")
    var isRestricted: Boolean
        get() = restricted
        set(value) { restricted = value }
    private var ageRatingText: String? = null
    // a book's author; nothing sets it for a magazine issue
    private var author: String? = null
    private val calendar: Lazy<Calendar> = lazy { Calendar.getInstance() }

    /**
     * Reads only the annotations on page 1 that carry a DATA entry. Returns null when there are
     * none or an IOException occurs; other exceptions propagate after the document is released in
     * finally.
     */
    fun parseRectangles(filePath: String, seiPassword: String): ArrayList<TextSelection>? {
        var rects: ArrayList<TextSelection>? = null
        var doc: MediaPdfDocument? = null
        try {
            // The password is passed as its UTF-8 bytes.
            doc = MediaPdfDocument(filePath, seiPassword.toByteArray(charset("UTF-8")))
            val page = doc.getPage(1)
            if (page.contains(FileKey.ANNOTS)) {
                val arr = page.getArray(FileKey.ANNOTS)
                for (i in 0 until arr.size()) {
                    val item = arr.getDictionary(i)
                    if (item.contains(FileKey.DATA)) {
                        val rect = item.getArray(FileKey.RECT)
                        val dataDict = item.getDictionary(FileKey.DATA)
                        var maxValue: Double = 0.0
                        var currentText = ""
                        var selectedText = ""
                        val strokeDict = dataDict.getDictionary(FileKey.CONTENT)
                        val qp = strokeDict.get(FileKey.ITEMS) as FileArray
                        val items = qp.items() as ArrayList<FileObject>
                        // Keep the text that precedes the part with the largest size value
                        for (k in items.indices) {
                            val quadPoint = items[k]
                            if (quadPoint.isReference || quadPoint.isStream) {
                                val quads = MediaPdfDocument.resolve(quadPoint) as FileDictionary
                                val srefo = quads.getDictionary(FileKey.PROPERTIES)
                                val sRefOo = srefo.getReference(FileKey.REFERENCE) as FileReference
                                val sRef = MediaPdfDocument.resolve(sRefOo) as FileDictionary
                                val sValue = sRef.getNumber(FileKey.SIZE).value()
                                // Strict comparison keeps the first of equal sizes, and sizes at
                                // or below 0 are never chosen. Example: "A", ref(size 10), "B",
                                // ref(size 12) selects "B"; with no positive size the text stays
                                // empty.
                                if (maxValue < sValue) {
                                    maxValue = sValue
                                    selectedText = currentText
                                }
                            } else if (quadPoint.isString) {
                                currentText = (quadPoint as FileString).value()
                            }
                        }
                        if (rects == null) rects = ArrayList()
                        val selection = TextSelection()
                        selection.text = selectedText
                        val bounds = RectF()
                        // PDF Rect arrays are [left, bottom, right, top] in y-up page space, so
                        // index 3 goes to top and index 1 to bottom. The stored top is therefore
                        // numerically larger than bottom.
                        bounds.left = rect.getValue(0).toString().toFloat()
                        bounds.top = rect.getValue(3).toString().toFloat()
                        bounds.right = rect.getValue(2).toString().toFloat()
                        bounds.bottom = rect.getValue(1).toString().toFloat()
                        selection.bounds = bounds
                        rects.add(selection)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ErrorReporter.logException(e)
        } finally {
            doc?.run {
                releaseCache()
                releaseFonts()
                close()
            }
        }
        return rects
    }

    private fun onShowcaseDismiss(dialog: DialogInterface?) {
        // The flag is saved before branching, so it is set on both paths. A preview opened from
        // bookmarks goes to the purchase dialog instead of the next showcase.
        UserPrefs.getInstance(this).setBoolean("showcase_text_selection_longpress", true)
        if (isPreview && openedFrom.equals("bookmark", ignoreCase = true)) {
            showPurchaseDialog()
        } else {
            showSelectionShowcase()
        }
    }

    private fun hideHintIfListHidden() {
        // Requires thumbnailList and adIndicator to be initialised.
        if (thumbnailList!!.visibility == View.GONE) {
            adIndicator!!.visibility = View.GONE
        }
    }

    private val isEditionUnread: Boolean
        get() {
            val unreadEditionIds = UserPrefs.getInstance(this@PDFActivity).getStringWithDefault(READ_LIST_KEY, "")!!
            // An empty list yields false, so the first edition ever opened does not count as
            // unread here.
            if (unreadEditionIds.isEmpty())
                return false
            val editionIds = Gson().fromJson(unreadEditionIds, JsonObject::class.java)
            return !editionIds.has(issueId2)
        }

    private fun updateReadCount() {
        if (!isPreview) {
            val p = UserPrefs.getInstance(this@PDFActivity)
            val skipCount = p.getIntWithDefault(SKIP_COUNT_KEY, 1)
            var readCount = p.getIntWithDefault(READ_COUNT_KEY, 1)
            if (userDetails!!.usrEmail.isNullOrEmpty()) {
                // Ask for an e-mail address when the user has none and opens an edition not yet counted
                if (p.getIntWithDefault(READ_COUNT_KEY, 1) > 3 && isEditionUnread && !guestEvrivo.equals("1")) {
                    startActivityForResult(Intent(this@PDFActivity, UpdateEmailDialog::class.java), UPDATE_EMAIL_REQUEST_CODE)
                }
            }
            // Once both thresholds are passed, the read list and count stay frozen.
            if (readCount > 3 && skipCount > 10) {
                return
            }
            val unreadEditionIds = p.getStringWithDefault(READ_LIST_KEY, "")!!
            val editionIds: JsonObject
            if (unreadEditionIds.isEmpty()) {
                editionIds = JsonObject()
                // The first recorded edition is stored with the count before the increment, while
                // later new editions store the incremented count. Example from the default of 1:
                // count becomes 2 with edition -> 1, then the next new edition gives count 3 with
                // edition -> 3.
                p.putInt(READ_COUNT_KEY, readCount + 1)
                editionIds.addProperty(issueId2, readCount)
            } else {
                editionIds = Gson().fromJson(unreadEditionIds, JsonObject::class.java)
                // An edition already in the list does not raise the count. The list is still
                // rewritten unchanged below.
                if (!editionIds.has(issueId2)) {
                    p.putInt(READ_COUNT_KEY, ++readCount)
                    editionIds.addProperty(issueId2, readCount)
                }
            }
            p.putStringValue(READ_LIST_KEY, editionIds.toString())
        }
    }

    private fun scrollThumbnail(position: Int) {
        thumbnailList?.smoothScrollToPosition(position)
    }

    private fun onEzReadContentsClick(view: View) {
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Engagement"] = "ezread+ TOC"
        map["Page"] = "Magazine Reader Page"
        map["Landing Page"] = "ezread+"
        AppUtils.trackEngagement(this, map)
        // The compose path sends the ids as JSON in an extra and returns before the other screen
        // is opened. The other path requires articleList to be set.
        if (useComposeEzRead) {
            val model = EzReadContentDataModel(issueId2, magazineId2)
            val json = Gson().toJson(model)
            val contentIntent = Intent(this, ComposeMainActivity::class.java)
            contentIntent.putExtra("navEzReadContentExtra", json)
            activityLauncher.launch(contentIntent)
            return
        }
        startActivity(
            EZReadPlusContentsActivity.buildIntentWithClips(
                this, articles, articleResults, magazineName, issueName, articleList2, isPreview
            )
        )
    }

    private fun showProgressMessage(userMessage: String) {
        // Does nothing when there is no dialog. While the dialog is showing, the message is not
        // replaced.
        if (progressDialog != null) {
            if (!progressDialog!!.isShowing) {
                progressDialog!!.setMessage(userMessage)
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.isIndeterminate = false
                progressDialog!!.show()
            }
        }
    }

    private fun checkPreviewState() {
        // Library access is resolved only for source types "0" and "1", with evrivo access or
        // the fromSRZ extra.
        if (sourceType.equals("0", ignoreCase = true) || sourceType.equals("1", ignoreCase = true)) {
            if (database!!.isEvriVoAccessible(magazineId2) || intent.getBooleanExtra("fromSRZ", false)) {
                val pref = this@PDFActivity.getSharedPreferences(PREFS_REFERRAL, Context.MODE_PRIVATE)
                val referer = pref.getString(KEY_REFERRER, "")!!
                val prefs = UserPrefs.getInstance(this@PDFActivity)
                // The library id comes from "tcs_lib_id" only when the referrer contains both
                // "splogin" and "tcs".
                libraryId = if (referer.contains("splogin") && referer.contains("tcs")) {
                    prefs.getStringWithDefault("tcs_lib_id", "")
                } else {
                    prefs.getStringWithDefault("evrivo_libId", "")
                }
                if (libraryId!!.isEmpty() && libraryId == "0") {
                    UserPrefs.getInstance(this@PDFActivity).setBooleanValue("ispreview", true)
                    isPreview = true
                } else {
                    isPreview = false
                    UserPrefs.getInstance(this@PDFActivity).setBooleanValue("ispreview", false)
                    readType = "16"
                }
            }
        }
        val appAgeRate = UserPrefs.getInstance(appContext).getStringPref("evrivo_age_rating")
        val userAgeRate = UserPrefs.getInstance(appContext).getStringWithDefault("filter_age", "8")
        val age = AppUtils.parseIntSafe(appAgeRate)
        val age1 = AppUtils.parseIntSafe(userAgeRate)
        // A zero from either side counts as unset, so the other value is used; otherwise the
        // stricter one wins. Examples: 0 and 8 give 8, while 12 and 8 give 8.
        val age2 = if (age == 0 || age1 == 0) Math.max(age, age1) else Math.min(age, age1)
        // This check can only switch preview on and never clears it.
        if (database!!.isEvriVoAccessible(magazineId2)) {
            if (!AppUtils.isAgeAllowed(age2.toString(), ageRating)) {
                isPreview = true
                UserPrefs.getInstance(this@PDFActivity).setBooleanValue("ispreview", true)
            }
        }
    }

    private fun onTableOfContentsClick(view: View) {
        FlurryAgent.onStartSession(appContext)
        FlurryTracker(appContext).logTocTapped()
        FlurryAgent.onEndSession(appContext)
        val tocIntent = Intent(this, ActivityTableOfContents::class.java)
        tocIntent.putExtra("magazineId", magazineId2)
        tocIntent.putExtra("editionId", issueId2)
        // startPage is used as the request code, so the result handler has to match that same
        // value.
        startActivityForResult(tocIntent, startPage)
    }

    private fun onEzReadInfoClick(view: View) {
        val map: MutableMap<String, String> = HashMap()
        map["OS"] = "Android"
        map["Landing Page"] = "Magazine Reader Page"
        map["Engagement"] = "MRP - EZRead Info Popup"
        map["Page"] = "Magazine Reader Page"
        EzReadInfoDialog.newInstance().show(supportFragmentManager, null)
        adIndicator!!.visibility = View.GONE
        UserPrefs.getInstance(this).setShowEzReadInfo(false)
    }

    private fun updateFavoriteIcons(isFav: Boolean) {
        if (isFav) {
            // Both icon sets are always kept in the same state.
            favIcon!!.setImageResource(R.drawable.pdf_fav_selected)
            favIconDummy!!.setImageResource(R.drawable.pdf_fav_selected)
        } else {
            favIcon!!.setImageResource(R.drawable.pdf_fav)
            favIconDummy!!.setImageResource(R.drawable.pdf_fav)
        }

    }

    private fun onEzReadPlusClick(view: View) {
        openArticleReader()
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Engagement"] = "ezread+"
        map["Page"] = "Magazine Reader Page"
        map["Landing Page"] = "ezread+"
        AppUtils.trackEngagement(this, map)
    }

    private fun startLoadTask() {
        // A new renderer starts only when none is pending and the configuration changed. It is
        // stored before execute, so repeat calls do not start a second one.
        if (pendingTask == null) {
            if (configChanged) {
                val task = PageRenderer()
                pendingTask = task
                task.execute()
            }
        }
    }

    private fun buildResultIntent(): Intent {
        val result = Intent()
        if (!isPreview) {
            var downloadProgress = 0
            if (fullscreen) {
                // Download progress is recorded only in fullscreen. Being on the last index counts
                // as 100; otherwise, page 5 of 20 gives 25.
                downloadProgress = if (currentPage == totalPages - 1)
                    100
                else
                    currentPage * 100 / totalPages
            }
            if (downloadProgress > 100) {
                currentPosition = 100
            }
            val db = database!!
            // When the magazine and issue ids match, the entry is saved with type "2" and the id
            // in both slots. This is skipped for library or already downloaded items.
            if (magazineId2 == issueId2) {
                if (!isLibrary && !isDownloaded) {
                    val magId = magazineId2
                    db.saveOnMyDevice(magId, magId, "2", categoryId, category, magazineName, "1", startTime.toString(), author, "", languageCode, true)
                    if (downloadProgress != 0) {
                        db.updateDownloadPercent(magId, magId, "2", downloadProgress.toString())
                    }
                }
            } else {
                if (!isDownloaded) {
                    if (downloadProgress != 0) {
                        db.updateEditionDownloadPercent(magazineId2, issueId2, downloadProgress.toString())
                    }
                    if (readerView != null) {
                        db.saveOnMyDevice(magazineId2, issueId2, "1", categoryId, category, magazineName, "1", startTime.toString(), "", readType, languageCode, true)
                    }
                    if (downloadProgress != 0) {
                        db.updateDownloadPercent(magazineId2, issueId2, "1", downloadProgress.toString())
                    }
                }
            }
            result.putExtra("download", downloadProgress.toString())
            var readerProgress = 0
            // lastReadPage is compared as 1-based, so reaching the last page gives 100. Otherwise,
            // 10 of 40 pages gives 10 * 100 / 40 = 25. Integer division needs totalPages above 0.
            if (lastReadPage.toInt() - 1 == totalPages - 1) {
                readerProgress = 100
            } else {
                readerProgress = lastReadPage.toInt() * 100 / totalPages
            }
            val previousProgress = db.getReadIssue(issueId2)
            if (previousProgress != null && previousProgress.readPercentage != "") {
                // The stored read percentage only grows, because a lower value is not written. An
                // empty stored value counts as no record, and the stored value must parse as an
                // integer.
                if (readerProgress >= previousProgress.readPercentage.toInt()) {
                    db.saveReadPercent(magazineId2, issueId2, "1", readerProgress.toString())
                }
            } else {
                db.saveReadPercent(magazineId2, issueId2, "1", readerProgress.toString())
            }
            result.putExtra("download", downloadProgress.toString())
            result.putExtra("read", readerProgress.toString())
        } else {
            result.putExtra("download", "0")
            result.putExtra("read", "0")
        }
        result.putExtra("editionId", issueId2)
        result.putExtra("hasToUpdate", hasToUpdate)
        result.putExtra("isPreview", isPreview)
        return result
    }

    private var pageSource: String? = null
    private var downloadTask: DynamicDownloadTask? = null

    /**
     * The issue detail fields that getIssueDetails fills from the server or the stored issue.
     * pdfUrl holds the format's issthree flag ("1" sends page downloads through the bucket named
     * by storeTitle), contentKey its page count and lastPageTitle its preview page list.
     */
    private var pdfUrl: String? = null
    private var storeTitle: String? = null
    private var isSearchEnabled: Boolean = false
    // Set when the issue has two or more topic tabs, which turns on the tab strip layout.
    private var isRotated: Boolean = false
    // A page index queued for the renderer to fetch before it goes on in order; 0 means none.
    private var pendingPageIndex: Int = 0
    private var pendingPage: Int = 0
    private var topLinear: View? = null
    private var bottomLinear: View? = null
    private var pageLayout: View? = null
    private val calendar2: Calendar get() = Companion.calendar

    // The decrypted folder segment of an encrypted issue's page files (the fp value).
    private var shareText: String
        get() = fingerprint ?: ""
        set(value) { fingerprint = value }

    private fun setPdfName(editionName: String?) { issueName = editionName }
    private fun setPreview(previewPages: String?) { lastPageTitle = previewPages }
    private fun setSessionTimeOrPublished(published: String?) { bookTitle = published }
    private fun setEditionCount(issthree: String?) { pdfUrl = issthree }
    private fun setPageSource(imagePath: String?) { pageSource = imagePath }
    private fun setStoreTitle(bucketName: String?) { storeTitle = bucketName }
    private fun setPageTitle(numberOfPages: String?) { contentKey = numberOfPages }
    private fun setThumbnails(advPages: ArrayList<AdvertisementPage>?) { adPages = advPages }
    private fun setSharePath(isSpecialIssue: String?) { fileName2 = isSpecialIssue }
    private fun setSessionTime(editionId: String?) { issueId = editionId }
    private fun setIssueSource(source: String?) { readerSource = source ?: "" }
    private fun setPageOffset(page: Int) { pendingPageIndex = page }
    // A verified purchase leaves the issue's pages waiting for download.
    private fun setDownloadPending(pending: Boolean) { isPending = pending }
    // A new reader starts with no crop selection pending.
    private fun initClipMode() { cropMode = null }

    // Pages beyond the issue's own: the ad pages placed between them.
    fun getExtraPageCount(): Int = adPages?.size ?: 0

    /**
     * Whether the pages are fetched from the network while reading: true unless the stored
     * download of this issue is complete.
     */
    fun isNetworkLoaded(): Boolean = currentIssue?.downnloadPercentage != "100"

    // Results of the launcher-started EZ read contents screens arrive as request 222.
    private fun handleActivityResult(result: ActivityResult) {
        onActivityResult(222, result.resultCode, result.data)
    }

    /**
     * The issue is neither free nor covered by gold: it opens as a preview, unless the library
     * (evrivo) access stored for the magazine lifts it. The purchase and subscription checks in
     * resolvePreview run after this.
     */
    private fun handlePreviewAccess() {
        isPreview = true
        UserPrefs.getInstance(this).putBoolean("ispreview", true)
        checkPreviewState()
    }

    // Restarts the page download after the connection returns.
    private fun startPageRenderer() {
        pendingTask = PageRenderer()
        pendingTask!!.execute()
    }

    // Members used by PurchaseCheckTask.
    internal var mediaLocation: File?
        get() = issueFolder
        set(value) { issueFolder = value }
    internal var pagepos: Int
        get() = downloadedPageCount
        set(value) { downloadedPageCount = value }
    internal var magazineDatabase: MagazineDatabase?
        get() = database
        set(value) { database = value }
    internal val databaseContext: Context get() = this
    internal var isLoadingTimerRunning: Boolean = false

    internal fun setIsIssuePurchased(purchased: Boolean) { isPurchased = purchased }

    // The running page download, which the purchase check stops before it resets the position.
    internal fun getEcomDetailSync(): PageRenderer? = pendingTask

    internal fun setEcomDetailSync(task: PageRenderer?) { pendingTask = task }

    internal fun showMessage(message: String) = forwardMessage(message)

    // The issue is not bought: the message is shown and the purchase options are offered.
    internal fun onIssueNotPurchased(message: String) {
        forwardMessage(message)
        showPurchaseDialog()
    }

    internal fun logResponse(tag: String, response: String?) {
        DebugLog.debug(TAG, "$tag: $response")
    }

    override fun onPurchaseVerified(purchase: Any?, response: JsonObject?) {
        progressDialog2?.dismiss()
        if (response != null && response.get("status")?.asBoolean == true && purchase is Purchase) {
            hawkUtil?.deleteOrder(purchase.orderId)
            PurchaseDialogFragment(resources.getString(R.string.app_name) + " GOLD", "", true, this)
                .show(supportFragmentManager, "Purchase Success")
        }
    }

    override fun onPurchaseAcknowledged(purchase: Any?) {
        progressDialog2?.dismiss()
        if (purchase is Purchase && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            hawkUtil?.updateOrderStatus(purchase.orderId, 6)
        }
    }







    /**
     * This loads the current issue's details from the network, and from the local database if that
     * yields nothing. The shared issue fields are then filled, and the loading dialog is shown
     * before the task and dismissed after it.
     */
    private fun getIssueDetails(savedInstanceState: Bundle?) {

        bookmarkFileType = "1"
        @SuppressLint("StaticFieldLeak")
        val task = object : CoroutineAsyncTask<Void, Void, CurrentIssue?>("getMagIssueDetails") {
            override fun doInBackground(vararg params: Void): CurrentIssue? {
                // With no active transport, the task returns null before any request.
                // onPostExecute then reads the issue from the local database instead.
                if (!AppUtils.hasActiveTransport(this@PDFActivity)) {
                    return null
                }
                try {
                    val apiServices =
                        ApiServiceFactory.evrorexMagServices()

                    val params = java.util.HashMap<String, String>()
                    params["issid"] = getEditionName2() ?: ""
                    // execute() is the blocking Retrofit call, so it must stay inside
                    // doInBackground. body() is null for a non-success response, which also leads
                    // to the database fallback.
                    val currentIssue = apiServices.getIssueDetails(params).execute().body()


                    // formats[0] assumes the response has at least one format. An empty list
                    // throws, and the catch below turns that into a null result. onPostExecute
                    // then falls back to the database.
                    if (currentIssue != null) {
                        setPdfName(currentIssue.editionName)
                        setPreview(
                            currentIssue.formats[0].preview
                        )
                        setSessionTimeOrPublished(currentIssue.editionPublished.toString())
                        setEditionCount(
                            currentIssue.formats[0].issthree.toString()
                        )
                        setPageSource(currentIssue.new_imgPath)
                        setShareUrl(this@PDFActivity, currentIssue.formats[0].isSei.toString())
                        setStoreTitle(
                            currentIssue.formats[0].bucketname
                        )
                        setIssueTitle(currentIssue.formats[0].path)
                        setPageTitle(
                            currentIssue.formats[0].numberPages.toString()
                        )
                        setFileType(
                            currentIssue.formats[0].formatType
                        )

                        currentFilePath = currentIssue.editionPrice
                        // Thumbnails are replaced only when the response has at least one ad page.
                        // A null or empty list leaves the previous thumbnails in place.
                        if (currentIssue.advPages != null && currentIssue.advPages.size > 0) {
                            setThumbnails(currentIssue.advPages)
                        }
                        setSharePath(currentIssue.isSpecialIssue)
                        setSelectedPage(currentIssue.formats[0].isRhtLft)
                        setShareName(this@PDFActivity, currentIssue.editionDescription)
                        setSessionTime(getEditionName2())
                        setIssueSource(getSourceId(this@PDFActivity))
                        setTapTargetVisible(this@PDFActivity, currentIssue.isIndexed)
                        setCurrentIssue(this@PDFActivity, currentIssue)
                        // editionId is overwritten with the requested id, even if the response
                        // carried a different value, before the issue goes to onPostExecute.
                        currentIssue.editionId=getEditionName2()
                        return currentIssue
                    } else {
                        return null
                    }
                } catch (e: Exception) {
                    ErrorReporter.logException(e)
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // The loading dialog is shown only if it exists and is not already visible, so
                // repeated calls do not stack it.
                if (getLoadingDialog(this@PDFActivity)!=null && !getLoadingDialog(this@PDFActivity)!!.isShowing)
                    getLoadingDialog(this@PDFActivity)!!.show()
            }

            override fun onPostExecute(result: CurrentIssue?) {
                super.onPostExecute(result)
                // Returning here also skips the page-view tracking and the loading-dialog
                // dismissal at the end of this method.
                if (isFinishing) return
                if (result != null) {
                    saveCurrentIssue(result)
                    applyMagazineData()
                } else {//try to find in DB
                    // The database is opened lazily on the first fallback and kept in database
                    // for later calls.
                    if (database == null) {
                        database = MagazineDatabase(this@PDFActivity)
                        database!!.openDatabase()
                    }
                    val dbIssuesList = (database!!.getIssues(
                        getMagazineId(),
                        "0",
                        getEditionName2()
                    )
                            )
                    if (dbIssuesList != null && dbIssuesList.size > 0) {
                        // Only the first stored row is used, and only if it has at least one
                        // format. Otherwise an error message is shown instead.
                        if (dbIssuesList[0].formats != null && dbIssuesList[0].formats.size > 0) {
                            setPdfName(dbIssuesList[0].editionName);
                            setPageSource(dbIssuesList[0].editionImage);
                            setPreview(dbIssuesList[0].formats[0].preview);
                            setSessionTimeOrPublished(dbIssuesList[0].editionPublished);
                            // The format fields are copied only when hasAllFormatFields() passes.
                            // Inside that block, null values become "" rather than leaving the
                            // previous setting.
                            if (hasAllFormatFields(dbIssuesList[0].formats)) {
                                setEditionCount(dbIssuesList[0].formats[0].issthree ?: "")
                                // The share URL is updated only for a non-empty is_sei, which
                                // ignores case. An empty or null value keeps whatever was set
                                // before.
                                if (dbIssuesList[0].formats[0].is_sei != null && !dbIssuesList[0].formats[0].is_sei.equals(
                                        "",
                                        true
                                    )
                                ) {
                                    setShareUrl(this@PDFActivity, dbIssuesList[0].formats[0].is_sei)
                                }
                                setStoreTitle(dbIssuesList[0].formats[0].bucketname ?: "")
                                setIssueTitle(dbIssuesList[0].formats[0].path ?: "")
                                setPageTitle(dbIssuesList[0].formats[0].number_pages ?: "")
                                setFileType(dbIssuesList[0].formats[0].format_type ?: "")


                                setSelectedPage(dbIssuesList[0].formats[0].is_rht_lft ?: "")
                            }
                            currentFilePath = dbIssuesList[0].editionPrice
                            if (dbIssuesList[0].advPages != null && dbIssuesList[0].advPages.size > 0) {
                                setThumbnails(dbIssuesList[0].advPages);
                            }
                            setSharePath(dbIssuesList[0].isSpecialIssue);
                            setShareName(this@PDFActivity, dbIssuesList[0].editionDescription);
                            setSessionTime(dbIssuesList[0].editionId)
                            setIssueSource(getSourceId(this@PDFActivity))
                            // Flipping is enabled only when the stored downloadPercentage is
                            // exactly "0".
                            if (dbIssuesList[0].downloadPercentage == "0") {
                                setFlipping(this@PDFActivity, true)
                            }
                            val currentIssueObj = dbIssuesList[0]
                            // When the network result is null, a new CurrentIssue is filled field
                            // by field from the first stored row. Numeric text fields are parsed
                            // only when non-empty. A non-blank, non-numeric value throws
                            // NumberFormatException from toLong or toInt.
                            setCurrentIssue(this@PDFActivity, CurrentIssue())
                            currentIssue!!.editionId = currentIssueObj.editionId
                            currentIssue!!.editionName =
                                currentIssueObj.editionName
                            currentIssue!!.editionDescription =
                                currentIssueObj.editionDescription
                            currentIssue!!.editionImage =
                                currentIssueObj.editionImage

                            if (currentIssueObj.editionPublished != null && !currentIssueObj.editionPublished.equals(
                                    "",
                                    true
                                )
                            )
                                currentIssue!!.editionPublished =
                                    currentIssueObj.editionPublished.toLong()
                            if (currentIssueObj.numberofSupplements != null && !currentIssueObj.numberofSupplements.equals(
                                    "",
                                    true
                                )
                            )
                                currentIssue!!.numberofSupplements =
                                    currentIssueObj.numberofSupplements.toInt()
                            if (currentIssueObj.is_portrait != null && !currentIssueObj.is_portrait.equals(
                                    "",
                                    true
                                )
                            )
                                currentIssue!!.isPortrait =
                                    currentIssueObj.is_portrait.toInt()
                            if (currentIssueObj.is_lndscape != null && !currentIssueObj.is_lndscape.equals(
                                    "",
                                    true
                                )
                            )
                                currentIssue!!.isLndscape =
                                    currentIssueObj.is_lndscape.toInt()
                            currentIssue!!.isSharing =
                                currentIssueObj.is_sharing
                            currentIssue!!.isPreviewAvailable =
                                currentIssueObj.isPreviewAvailable
                            currentIssue!!.editionPriceIdentifier =
                                currentIssueObj.editionPriceIdentifier
                            currentIssue!!.editionPrice =
                                currentIssueObj.editionPrice
                            currentIssue!!.downnloadPercentage =
                                currentIssueObj.downnloadPercentage
                            currentIssue!!.isSpecialIssue =
                                currentIssueObj.isSpecialIssue
                            currentIssue!!.isEzreadAvailable =
                                currentIssueObj.is_ezreadAvailable
                            currentIssue!!.newsIdentifier =
                                currentIssueObj.newsIdentifier
                            applyMagazineData()
                        } else {
                            // The message depends on connectivity at the moment of failure.
                            // Without transport it asks the user to check the connection, and
                            // otherwise it reports a fetch error.
                            if (!AppUtils.hasActiveTransport(this@PDFActivity))
                                forwardMessage(
                                    context.resources.getString(R.string.please_check_your_internet)
                                )
                            else
                                forwardMessage(
                                    context.resources.getString(R.string.error_fetching)
                                )
                        }
                    } else {
                        if (!AppUtils.hasActiveTransport(this@PDFActivity))
                            forwardMessage(
                                context.resources.getString(R.string.please_check_your_internet)
                            )
                        else
                            forwardMessage(
                                context.resources.getString(R.string.error_fetching)
                            )
                    }
                }
                if (getFileType(this@PDFActivity) == "1" || getFileType(this@PDFActivity) == "2" || getFileType(
                        this@PDFActivity
                    ) == "3" || getFileType(this@PDFActivity) == "4"
                    || getFileType(this@PDFActivity) == "5" || getFileType(this@PDFActivity) == "6" || getFileType(
                        this@PDFActivity
                    ) == "7"
                    || getFileType(this@PDFActivity) == "16"
                ) {
                } else {
                }

                // The page view is tracked after every completion, whether the issue came from the
                // network, the database, or neither.
                val properties = HashMap<String, String?>()
                properties["Page"] = "Magazine Reader Page"
                properties["OS"] = "Android"
                AppUtils.trackPageView(context, properties)
                // The dialog is dismissed only while the activity is neither finishing nor
                // destroyed, so it never dismisses a dialog whose window is already gone.
                if (!isFinishing && getLoadingDialog(this@PDFActivity) != null && getLoadingDialog(this@PDFActivity)!!.isShowing && !isDestroyed)
                    getLoadingDialog(this@PDFActivity)!!.dismiss()

            }
        }
        task.execute()
    }



    private fun updateSubscription(isSubs: Boolean) {

    }
    private var autoFit: Boolean = false

    private var firstTime = true

    private var fetchTask: ClipShareTask? = null

    private var selectedIndex = 0
    private var issueSharePrefs: SharedPreferences? = null
    private var currentMode: Int = 0
    private var issueShareEditor: SharedPreferences.Editor? = null

    private var isFromShare = false
    private var touchRunnable: Runnable? = null

    private fun resolvePreview() {
        if (database == null) {
            database = MagazineDatabase(this)
            database!!.openDatabase()
            userDetails = database!!.userDetails
        }
        if (currentFilePath.contains("free") || currentFilePath.contains("Free") || currentFilePath.contains(
                "FREE"
            )
        ) {
            if (isBookmarked) {
                isPreview = false
                UserPrefs.getInstance(this).putBoolean("ispreview", false)
                readType = "5"
            }
        }
        else if (goldFlag.equals("1", ignoreCase = true) && isBookmarked) {
            val gold = database!!.hasActiveGoldAccess(userDetails!!.uuID, "1")
            if (gold) {
                isPreview = false
                UserPrefs.getInstance(this).putBoolean("ispreview", false)
                readType = "1"
                UserPrefs.getInstance(this).putStringValue("Article_Read_Type", "1")
            } else {
                val goldList = database!!.getMagGold(userDetails!!.uuID, "2")
                if (goldList.size > 0) {
                    // Only the last gold entry in the list is consulted; earlier entries are
                    // ignored.
                    val goldItem = goldList[goldList.size - 1]
                    val ids =
                        goldItem.mids.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (mid in ids) {
                        if (mid == magazineId2) {
                            isPreview = false
                            UserPrefs.getInstance(this).putBoolean("ispreview", false)
                            readType = "2"
                            articleAvailable = magazineData?.get(0)?.isArticleAvailable ?: "0"
                            break
                        }
                    }
                }
                // The preview fallback runs only when no magazine id in that entry matched (a match
                // sets readType "2"), including when there is no gold-lite entry at all.
                if (readType != "2") {
                    handlePreviewAccess()
                }
            }
        }
        else {
            handlePreviewAccess()
        }
        // Purchase and subscription checks run after the branches above and can still lift preview
        // in any of them.
        if (isPreview) {
            if (database!!.getPurchasedIssueIds(magazineId2).contains(issueId2)) {
                isPreview = false
                UserPrefs.getInstance(this).putBoolean("ispreview", false)
                readType = "4"
            } else if (fileName2.equals("0", ignoreCase = true)) {
                if (bookTitle != null && !bookTitle!!.isEmpty()) {
                    // bookTitle must be a numeric string here; toLong throws NumberFormatException
                    // otherwise.
                    val issueTime = bookTitle!!.toLong()
                    val issues = database!!.getSubscribedIssues(magazineId2)
                    for (i in issues.indices) {
                        val startTime = issues[i].startDate.toLong()
                        val startCompare = java.lang.Long.valueOf(issueTime).compareTo(startTime)
                        val endTime = issues[i].endDate.toLong()
                        val endCompare = java.lang.Long.valueOf(issueTime).compareTo(endTime)
                        // Long.compareTo yields only -1, 0 or 1, so this accepts startDate <=
                        // issueTime <= endDate, inclusive at both ends.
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

        // isHighlightMode is set afterwards so the load task starts at most once per activity
        // instance.
        if (articleAvailable == "1" && !isHighlightMode) {
            val task = EasyReadLoadTask()
            task.execute(issueId2, magazineId2, userDetails!!.storeID)
            println("PdfActivity EasyReader called $issueId2,$magazineId2")
            isHighlightMode = true
        }

        if (isPreview && this.sourceType.equals("bookmark", ignoreCase = true) && isFromShare) {
            showPurchaseDialog()
        }
    }

    private fun checkShareLimit(): Boolean {
        // A failure in analytics logging is only logged and never stops the limit check.
        try {
            FlurryAgent.onStartSession(this)
            val tracker = FlurryTracker(this)
            tracker.logShareIssue(userDetails!!.userID, issueId2)
            FlurryAgent.onEndSession(this)
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }

        val prefs = issueSharePrefs

        var counter = prefs!!.getInt(issueId2, 0)

        val df = SimpleDateFormat("dd/MM/yyyy")

        val now = Calendar.getInstance().time
        val Currentdate = df.format(now)

        val prevDate = prefs!!.getString("Date-$issueId2", "")

        // The counter resets only when the stored date is an earlier day; a date that fails to
        // parse keeps the old count.
        if (prevDate != "") {
            try {
                val d1 = SimpleDateFormat("dd/MM/yyyy").parse(prevDate)
                val d2 = SimpleDateFormat("dd/MM/yyyy").parse(Currentdate)

                if (d2.after(d1) && d2 != d1) {

                    counter = 0

                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // Ten shares per issue per day: with counter at 10 the dialog is shown, false is returned
        // and nothing is written.
        if (counter >= 10) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
            builder.setTitle(this.resources.getString(R.string.sharing_limit_reached))
            builder.setMessage(this.resources.getString(R.string.already_shared))
            builder.setPositiveButton(this.resources.getString(R.string.ok_small)) { dialog, which ->
                dismissDialog(
                    dialog,
                    which
                )
            }

            val alert = builder.create()
            alert.show()
            return false
        } else {
            val editor = issueShareEditor

            // The count and today's date are written together so the next call can tell whether
            // the day has changed; apply writes asynchronously.
            editor!!.putInt(issueId2, counter + 1)

            editor.putString("Date-$issueId2", Currentdate)

            editor.apply()


            return true
        }

    }

    private fun elapsedSeconds(): String {
        // Integer division truncates, e.g. 2999 ms gives "2".
        return ((System.currentTimeMillis() - startTime) / 1000).toString()
    }

    private fun refreshBookmarkIcon() {
        if (database == null) {
            database = MagazineDatabase(this)
            database!!.openDatabase()
        }
        bookmarkedPages.clear()
        bookmarkList2 = database!!.getBookmarks(
            database!!.userDetails.uuID,
            bookmarkFileType,
            issueId2,
            userDetails!!.ageRating
        )
        for (bookmark in bookmarkList2) {
            bookmarkedPages.add(bookmark.pi)
        }
        if (this.findViewById<View?>(R.id.bookmarkButton) != null) {
            bookmarkButton = this.findViewById<View?>(R.id.bookmarkButton) as ImageView?
            // Index of the facing page in a two-page spread
            var pi = 0
            // pi is only paired when the current page is not among the last currentMode entries;
            // otherwise it stays 0 and page 0 is checked as the facing page.
            if (currentPage < pageList.size - currentMode) {
                // Even pages pair with the next page and odd pages with the previous one, e.g. 4
                // pairs with 5 and 7 pairs with 6.
                pi = if (currentPage % 2 == 0) {
                    currentPage + 1
                } else {
                    currentPage - 1
                }
            }
            val nextPi = pi.toString()
            if (!bookmarkedPages.contains("" + currentPage) && !bookmarkedPages.contains(nextPi)) {
                bookmarkButton!!.setImageResource(R.drawable.bookmark)
            } else if (currentPage > pageList.size || pi > pageList.size) {
                bookmarkButton!!.setImageResource(R.drawable.bookmark_done)
            } else {
                // Each index is bounds-checked before use, and only "pdf" items turn the icon on;
                // if neither page is a "pdf" item, the icon keeps its previous image.
                if (currentPage < pageList.size) {
                    val item = pageList[currentPage]

                    if (item!!.type == "pdf") bookmarkButton!!.setImageResource(R.drawable.bookmark_done)
                }
                if (pi < pageList.size) {
                    val item = pageList[pi]

                    if (item!!.type == "pdf") bookmarkButton!!.setImageResource(R.drawable.bookmark_done)
                }
            }
        }
    }

    private fun saveOrientationAndFinish(view: View?) {
        val prefs = getPreferences(MODE_PRIVATE)

        val edit = prefs.edit()
        // Orientation is saved per magazine and issue; orientation must hold an integer string by
        // now, since toInt throws on "".
        edit.putInt(
            "currentOrientation" + magazineId2 + issueId2,
            orientation!!.toInt()
        )
        edit.apply()
        // View mode 1 leaves the global page mode untouched; the global orientation is written in
        // every mode.
        if (this.viewMode != 1)
            UserPrefs.getInstance(this).putInt("reader_page_mode", orientation!!.toInt())
        UserPrefs.getInstance(this).putInt("reader_orientation",orientation!!.toInt())

        // Bookmark callers outside the issue screen get result code 104 with an empty Intent; all
        // others get 150 with the built intent.
        if (this.sourceType.equals("bookmark", ignoreCase = true) && !isIssueScreen) {
            buildResultIntent()
            setResult(104, Intent())
            finish()
        } else {
            val intent = buildResultIntent()
            setResult(150, intent)
            finish()
        }
    }

    private fun showHud(view: View?) {
        if (isDownloaded) {
            actionButton!!.setBackgroundResource(R.drawable.hide)
            showControls()
        } else {
            actionButton!!.setBackgroundResource(R.drawable.show)
            showControls()
        }
    }
    private var isIssueScreen: Boolean = false

    private fun openPlayStore(dialog: DialogInterface, which: Int) {
        val packageName = this.packageName
        // The market: scheme needs an installed store app; without one the web listing is opened
        // instead.
        try {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
        dialog.cancel()
        finish()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onExitClick(view: View?) {

        // After more than 10 app launches, outside preview, the first time this runs sets the flag
        // and returns, so the reader stays open.
        if (UserPrefs.getInstance(this).getAppCount() > 10 && !isPreview && UserPrefs.getInstance(this).isFirstTime()==false) {
            UserPrefs.getInstance(this).setFirstTime(true)
            return
        }
        var time = System.currentTimeMillis() - UserPrefs.getInstance(this).getRateUsTime()
        // 15 days in milliseconds is 1,296,000,000; past that, outside preview and with the rate
        // dialog flag set, exit is skipped.
        if (time > (15L * 24L * 60L * 60L * 1000L) && !isPreview && UserPrefs.getInstance(
                this
            ).isRateDialogShown()!!
        ) return

        if (this.sourceType.equals("bookmark", ignoreCase = true) && !isIssueScreen) {
            buildResultIntent()
            setResult(104, Intent())
            finish()
        } else {
            val intent = buildResultIntent()
            setResult(150, intent)
            finish()
        }
    }
    private var magazineRackType: String? = null
    private var showArticles = false
    private var cdnVersion: String? = null
    private var lastPage: String? = null
    private var pageTag: String? = null

    private val bookmarkList: ArrayList<GetKinesis> = ArrayList()

    /**
     * Along with initialPage, purchaseRequestCode and maxPages, this is compared against activity request
     * or result codes in onActivityResult.
     */
    private var clipRequestCode = 0
    private var rootLayout2: RelativeLayout? = null
    private var isLinkPageJump = false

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
                        while (index < pageList.size) {
                            try {
                                // Titles that are not numbers are skipped rather than ending the
                                // search.
                                if (pageList[index]!!.title.toInt() == pageNumber) {
                                    break
                                }
                            } catch (e: NumberFormatException) {
                            }
                            index++
                        }
                        if (index >= 0) {
                            offset = 0
                            var i = 0
                            while (i < pageList.size) {
                                if (pageList[i]!!.devicePath == "") {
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
                    ErrorReporter.logException(e)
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
            showControls()
            return
        }
        showControls()
    }

    /**
     * Reads only the first entry of magazineData. If the list is empty or that entry is null,
     * nothing is applied, but the read count is still updated.
     */
    private fun applyMagazineData() {
        try {
            if (magazineData!!.size > 0 && null != magazineData!!.get(0)) {
                goldFlag = magazineData!!.get(0)?.mag_gold ?: ""
                cdnVersion = magazineData!!.get(0)?.mag_cdn_ver
                lastPage = magazineData!!.get(0)?.pageFrequency

                articleAvailable = magazineData!!.get(0)?.isArticleAvailable ?: ""
                primaryCategory = magazineData!!.get(0)?.pcat ?: ""
                secondaryCategory = magazineData!!.get(0)?.scat ?: ""
                ageRating = magazineData!!.get(0)?.age_rate ?: ""
                magazineLanguage = magazineData!!.get(0)?.magLanguage
                magazineOrigin = magazineData!!.get(0)?.originCode
                // The server name fills magazineName only when the intent gave none or an empty
                // one.
                if (magazineName.isNullOrEmpty()) {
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
            ErrorReporter.logException(e)
        }
    }

    private fun openPostClip() {
        try {
            // The slash index is taken from the %20-encoded string and used on that same string.
            // For example, ".../my clip.jpg" gives "my%20clip.jpg".
            val lastPos: Int = cacheFile.toString().replace(" ", "%20")
                .lastIndexOf('/')

            // Nothing opens without the cropped clip file. After this point authToken holds the
            // encoded file name.
            if (cacheFile != null) {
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
            ErrorReporter.logException(e)
        }
    }

    /** Tells the user of a failed request. */
    private fun forwardMessage(message: String) = showSnackbar(rootView, message, Snackbar.LENGTH_LONG)

    /** The short form the page actions use: message first, shown for LENGTH_LONG. */
    private fun showSnackbar(message: String?, view: View?) = showSnackbar(view, message, Snackbar.LENGTH_LONG)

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
            tvText!!.text = message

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
            ErrorReporter.logException(e)
        }
    }

    /**
     * The directory is moved to a new name with a millisecond suffix before deleting. For example,
     * "issue" becomes "issue12345", so deletion runs on a path distinct from the original.
     */
    private fun renameAndDelete(dir: File) {
        val suffix = System.currentTimeMillis()
        val to = File(dir.absolutePath + suffix)
        dir.renameTo(to)
        deleteRecursive(to)
    }

    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.exists()) {
            // listFiles gives null for a plain file or on an I/O error. Then the method returns
            // without deleting anything.
            val children = fileOrDirectory.listFiles() ?: return
            // Children go first because File.delete only removes an empty directory.
            for (child in children) if (child.isDirectory) {
                deleteRecursive(child)
            } else {
                child.delete()
            }
        }
        fileOrDirectory.delete()
    }

    private fun openArticleReader() {
        var reader = HashMap<String?,String?>()
        reader["OS"] = "Android"
        reader["Landing Page"] = "Article Reader Page"
        reader["Engagement"] = "MRP - ezRead"
        reader["Page"] = "Magazine Reader Page"
        AppUtils.trackEngagement(this, reader)
        var currentPage: Int
        if (viewMode != 1 && (viewMode != 2 || !isDownloading2)) {
            // In the two-page spread each view index holds two pages, less any blank pages before
            // it. For example, index 3 with one blank gives page 5, or 6 when isNextPage marks the
            // right-hand page.
            currentPage = readerView!!.getDisplayedViewIndex() * 2 - countBlankPagesBefore()
            if (isNextPage) {
                currentPage++
            }
        } else {
            // Single-page layout is one page per view index, counted from 1. For example, index 3
            // with one blank before it gives page 3.
            currentPage = readerView!!.getDisplayedViewIndex() + 1 - countBlankPagesBefore()
        }
        var index = 0
        for (i in articles2.indices) {
            val articles = articles2[i]
            val pgno = articles.pgno.toIntOrNull() ?: continue
            val noPage = articles.totalPages.toInt()
            // An article covers the half-open range from pgno up to pgno + totalPages. For
            // example, pgno 4 with 3 pages matches pages 4, 5 and 6. If no article matches, index
            // stays 0.
            if (currentPage >= pgno && currentPage < pgno + noPage) {
                index = i
                break
            }
        }
        // The Flurry session is opened just around the single log call and closed right after it.
        FlurryAgent.onStartSession(appContext)
        FlurryTracker(appContext).logEasyReadTapped()
        FlurryAgent.onEndSession(appContext)
        // With several articles matched, the user picks one from the list dialog instead of the
        // reader opening directly.
        if (matchedArticles.size > 1) {
            val dialogFragment = ArticleListDialog.newInstance(
                matchedArticles, articles2, articleResults, magazineName, issueName, articleList2
            )
            dialogFragment.show(supportFragmentManager, null)
        } else {
            if (matchedArticles.isNotEmpty()) {
                if (articles2.isNotEmpty()) {
                    val article = matchedArticles[0]
                    // This overrides the page-based index with the single matched article's
                    // position. indexOf gives -1 when that article is not in articles2.
                    index = articles2.indexOf(article)
                }
            }
            val articleIntent = Intent(applicationContext, ArticleActivity::class.java)
            articleIntent.putExtra("articlemodel", articles2)
            articleIntent.putExtra("readType", readType)
            articleIntent.putExtra("pdfClips", articleResults)
            articleIntent.putExtra("pagemodel", articleList2)
            articleIntent.putExtra("position", index)
            // Full read is flagged only for readType "3" or "4". A null readType sets neither.
            if (readType.equals("3", ignoreCase = true) ||
                readType.equals("4", ignoreCase = true)
            ) articleIntent.putExtra("isFullRead", true)
            articleIntent.putExtra("from", "pdf")
            articleIntent.putExtra("magazineName", magazineName)
            articleIntent.putExtra("magazineId", magazineId2)
            articleIntent.putExtra("editionName", issueName)
            articleIntent.putExtra("editionId", issueId2)
            articleIntent.putExtra("isFrom", "Reader")
            articleIntent.putExtra("isNewEzreadUi", isNewEzreadUi)
            startActivity(articleIntent)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    private fun sharePage() {
        if (readerView!!.getDisplayedView() !is PageView) {
            isPageNotReady = true
            showOkSnackbar(resources.getString(R.string.this_page_cannot_be_shared), rootView)
            return
        }
        val pageView = readerView!!.getDisplayedView() as PDFPageView
        val bitmap = pageView.m.bitmap
        pageBitmap = bitmap
        // pageBitmap is stored before this check, so it may hold a null or recycled bitmap when
        // sharing is refused.
        if (bitmap == null || bitmap.isRecycled) {
            isPageNotReady = true
            showOkSnackbar(resources.getString(R.string.page_not_yet_downloaded), rootView)
            return
        }
        handleLinkTap("PageShared", "" + currentPage3, true)
        // Any earlier share task is cancelled and dropped, so only one ClipShareTask runs at a
        // time.
        if (fetchTask != null) {
            fetchTask!!.cancel(true)
            fetchTask = null
        }
        showProgressMessage(resources.getString(R.string.com_facebook_loading))
        fetchTask = ClipShareTask()
        fetchTask!!.execute()
    }

    private fun updatePageLabel(page: Int) {
        try {
            if (viewMode == 1 ||
                viewMode == 2 && isDownloading2
            ) {
                // Index -1 or past pageList leaves the label unchanged.
                if (page == -1 || page >= pageList.size) return
                authorText!!.text = pageList[page]!!.title + "/" + totalPages
            } else {
                if (page == 0) {
                    authorText!!.text = totalPages.toString() + "/" + totalPages
                    return
                }
                // In spread mode index 0 is labelled as the last page, and index totalPages / 2 +
                // currentMode as page 1. For example, 20 pages with currentMode 1 puts "1/20" at
                // index 11.
                if (page == totalPages / 2 + currentMode) {
                    authorText!!.text = "1/" + totalPages
                    return
                }
                authorText!!.text = pageNumbersL[page] + '/' + totalPages
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }

    private fun showOkSnackbar(text: String, view: View?) {
        // The snackbar is skipped while finishing, or when the anchor view or root layout is
        // absent.
        if (isFinishing) return
        if (view == null) return
        if (rootLayout2 == null) return
        try {
            val snackbar = Snackbar.make(view, "" + text, Snackbar.LENGTH_LONG)
            snackbar.setActionTextColor(Color.WHITE)
            // The empty listener is there only so an OK button appears; tapping a Snackbar action
            // dismisses it.
            snackbar.setAction(
                resources.getString(R.string.ok_small)
            ) { }
            val sbView = snackbar.view
            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
            textView!!.gravity = Gravity.FILL
            textView!!.setTextColor(Color.YELLOW)
            snackbar.show()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    /**
     * This replaces the whole content view. The header, its title and the back arrow all close the
     * activity.
     */
    private fun showErrorScreen(message: String) {
        val layout = LinearLayout(this)
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        )
        layout.orientation = LinearLayout.VERTICAL
        val messageView = TextView(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = 10
        params.rightMargin = 10
        params.weight = 1.0f
        params.gravity = Gravity.CENTER
        messageView.layoutParams = params
        messageView.gravity = Gravity.CENTER
        messageView.text = message
        messageView.textSize = 16.0f
        messageView.setTextColor(resources.getColor(R.color.background_white_black))
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val header = inflater.inflate(R.layout.home_titlebar, findViewById<ViewGroup>(R.id.header))
        header.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleToDensity(60.0f, this).toInt()
        )
        val backArrow = header.findViewById<ImageView>(R.id.backArrow)
        backArrow!!.visibility = View.VISIBLE
        header.setOnClickListener { finish() }
        backArrow!!.setOnClickListener { finish() }
        header.findViewById<View>(R.id.headerText)!!.setOnClickListener { finish() }
        header.findViewById<View>(R.id.searchLinear)!!.visibility = View.GONE
        header.findViewById<View>(R.id.btnSearchButton)!!.visibility = View.GONE
        header.findViewById<View>(R.id.btnLogin)!!.visibility = View.GONE
        header.findViewById<View>(R.id.menuButton)!!.visibility = View.GONE
        layout.addView(header)
        layout.addView(messageView)
        setContentView(layout)
        val errorEvent = HashMap<String?, String?>()
        errorEvent["Action"] = "Pdf Error"
        errorEvent["Page"] = "Magazine Reader Page"
        errorEvent["Type"] = "Error"
        errorEvent["Msg"] = message
        // UserId is added only when hasValidUserId passes; DeviceId is always sent.
        if (hasValidUserId()) {
            errorEvent["UserId"] = userDetails!!.userID
        }
        errorEvent["DeviceId"] = AppUtils.getDeviceId(this)
        AppUtils.trackTechError(this, errorEvent)
    }

    private fun buildReaderIntent(
        magazineName: String?,
        magazineId: String?,
        issueId: String?,
        position: String
    ): Intent {
        val readerIntent = Intent(this, PDFActivity::class.java)
        readerIntent.putExtra("magazineName", magazineName)
        readerIntent.putExtra("magazineId", magazineId)
        readerIntent.putExtra("editionId", "" + issueId)
        // Only position "0" asks the new reader to show the subscription prompt.
        if (position.equals("0", ignoreCase = true)) {
            readerIntent.putExtra("hasToShowSubscription", true)
        } else {
            readerIntent.putExtra("hasToShowSubscription", false)
        }
        // Library extras are forwarded only for library issues.
        if (isLibrary) {
            readerIntent.putExtra("isLib", true)
            readerIntent.putExtra("libraryId", libraryId)
        }
        // The fromSRZ flag is copied from the intent that started this activity.
        readerIntent.putExtra("fromSRZ", intent.getBooleanExtra("fromSRZ", false))
        readerIntent.putExtra("do_not_show", "false")
        return readerIntent
    }

    /**
     * This does nothing while finishing. A user who is not logged in is sent to the login screen
     * instead.
     */
    private fun toggleFavourite() {
        if (!isFinishing) {
            if (isLoggedIn) {
                val engagement = HashMap<String?, String?>()
                engagement["OS"] = "Android"
                engagement["Landing Page"] = "Magazine Reader Page"
                engagement["Engagement"] = "MRP - Favorite"
                engagement["Page"] = "Magazine Reader Page"
                AppUtils.trackEngagement(this, engagement)
                // With no articles loaded, all three event fields are sent as empty strings.
                val eventParams = mapOf(
                    "articleid" to if (articles.isNotEmpty()) articles[0].artid.toString() else "",
                    "magid" to if (articles.isNotEmpty()) articles[0].magid.toString() else "",
                    "formattype" to if (articles.isNotEmpty()) articles[0].format.toString() else ""
                )
                sendDHEvent(
                    this, "favorite", userDetails, null,
                    UserPrefs.getInstance(appContext).getEventSection(), eventParams, false
                )
                // The refresh flag is set before the toggle request is made, whatever its outcome.
                UserPrefs.getInstance(this).setBoolean("home_favourite_refresh", true)
                if (progressDialog != null) {
                    progressDialog!!.show()
                }
                val userId = UserPrefs.getInstance(this).getStringPref("uid")
                val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                FavoriteToggleTask("UpdateUserFavourite").startWithContext(this, magazineId2, userId, magazineName, androidId)
                return
            }
            openLoginScreen()
        }
    }

    /**
     * Set when sharing is refused because the page is not a shareable or loaded page.
     */
    private var isPageNotReady = false

    /**
     * Whether the favourite can be toggled directly; otherwise the login screen is opened
     */
    private var isLoggedIn = false

    private var articleId2: String? = null
    private var idList: ArrayList<String>? = null

    private var bottomMenuLinear: LinearLayout? = null
    private var binding: TabAdapter? = null

    private var isNextPage = false
    private var dialogFragment2: IssueDialogFragment? = null

    private var isPageLoadOn = false

    private var hasToShowEzRead = false
    var decimalFormat: DecimalFormat? = null
    private var interactiveFlag: String? = null
    private var lastSessionTime: String? = null
    @set:JvmName("setSessionTimeValue")
    var sessionTime: String = ""
    private var flagH: Boolean = false
    private val itemList = ArrayList<Any>()
    private var pageHeights: ArrayList<String> = ArrayList()
    private var lastPageIndex: Int = 0
    private var interactiveMode: Boolean = false
    private lateinit var magazineName2: String
    private var currentPage4: Int = 0
    private var accessMessage: String? = null

    private var mPage = 0
    private var textColor: String? = null


    fun handleLinkTap(name: String?, pageNo: String?, isFromShare: Boolean) {

        // With no name and no page number there is nothing to record. A null name outside the
        // share path throws on name!! and leaves through the catch without adding an event.
        if (name == null && pageNo == null) {
            return
        }
        try {
            isDownloading4 = true
            if (isFromShare) {
                eventName = name ?: ""
                eventValue = "0"
                pageHeights.add("0")
            } else {

                // Media links record the whole "MEDIA:" name as the value. Any name containing
                // "mp3" counts as audio, and every other media link counts as video. Unlike the
                // other link kinds, media links add no entry to pageHeights.
                if (name!!.startsWith("MEDIA:")) {
                    if (name.contains("mp3"))
                        eventName = "AudioTapped"
                    else
                        eventName = "VideoTapped"
                    eventValue = name
                } else {
                    if (name.startsWith("pageto")) {
                        eventName = "PageLink"
                        eventValue = pageNo ?: ""
                    } else if (name.startsWith("mailto")) {
                        eventName = "Mail"
                        val webSiteLink = "" + name
                        eventValue = webSiteLink
                    } else {
                        eventName = "WebLink"
                        val webSiteLink = "" + name
                        eventValue = webSiteLink
                    }

                    pageHeights.add("0")

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
            return
        }
        // Taps on web or ad pages are marked interactive ("1"). Taps on every other page view are
        // marked "0".
        interactiveFlag = if (readerView!!.displayedView is WebPageView) {
            "1"
        } else if (readerView!!.displayedView is AdPageView) {
            "1"
        } else {
            "0"
        }

        val getKinesis = GetKinesis()
        getKinesis.orientation = orientation
        getKinesis.isInteractive = interactiveFlag
        val newPageIndex = "" + currentPage3
        getKinesis.pageNo = newPageIndex
        // The time is stored in whole seconds since the epoch.
        getKinesis.dateTime = "" + System.currentTimeMillis() / 1000
        // The value is never left empty or null. Both cases are stored as "0".
        if (eventValue !== null) {
            if (eventValue == "") {
                getKinesis.value = "0"
            } else {
                getKinesis.value = eventValue
            }
        } else {
            getKinesis.value = "0"
        }
        getKinesis.eventName = eventName
        eventList.add(getKinesis)


    }

    /**
     * Pulls the embedded media file named mediaPath out of page 1 of the issue PDF named by
     * filePath, writes it under issueUrl, then opens VideoPlayer on it. Nothing is played if the
     * name isn't found.
     */
    private fun playRichMedia(mediaPath: String, filePath: String) {

        object : CoroutineAsyncTask<String?, String?, String?>("writeRichMedia") {
            override fun doInBackground(vararg params: String?): String? {

                var path = ""
                var doc: MediaFileReader? = null

                try {
                    // When editionName is "1" the document is opened with password as its key;
                    // otherwise the key comes from values.
                    val key = if (editionName == "1") password else appValues!!.wordKey()

                    val pdfPath = getIssueUrl() + "/" +params[1]+".pdf"
                    doc = MediaFileReader(pdfPath, key!!.toByteArray())
                    val cat = doc.getPageN(1)

                    // Only annotations with rich media content are searched. The first name that
                    // matches, ignoring case, ends the search in that annotation.
                    if (cat.contains(FileName.ANNOTATIONS)) {
                        val names = cat.getAsArray(FileName.ANNOTATIONS)
                        val size = names.size()
                        for(incr in 0  until size) {
                            val e = names.getAsDict(incr)
                            if (e.contains(FileName.RICH_MEDIA_CONTENT)) {
                                val d = e.getAsDict(FileName.RICH_MEDIA_CONTENT)
                                val efd = d.getAsDict(FileName.ASSETS)
                                val embeddedFilesArray = efd.getDirectObject(FileName.NAMES) as FileArray
                                val embeddedFiles = embeddedFilesArray.getArrayList() as ArrayList<FileObject>
                                val embeddedFilesSize = embeddedFiles.size
                                var currentFileName = ""

                                // entries alternate between a file name string and its file specification
                                for (j in 0 until embeddedFilesSize) {
                                    // A dictionary or indirect entry belongs to the string that
                                    // came before it. One reached before any name has been seen is
                                    // compared as "", so it never matches a real media name.
                                    if (embeddedFiles[j].isDictionary() || embeddedFiles[j].isIndirect()) {
                                        if (currentFileName.equals(mediaPath, ignoreCase = true)) {
                                            val EFDictionary = MediaFileReader.resolveObject(embeddedFiles[j]) as FileDictionary
                                            val ff = EFDictionary.getAsDict(FileName.EMBEDDED_FILES)
                                            val fefobj = ff.getAsIndirectObject(FileName.FILE) as IndirectReference
                                            val filestream = MediaFileReader.resolveReference(fefobj) as FileDictionary
                                            val streamBytes = MediaFileReader.getStreamBytes(filestream as FileStream)
                                            // Both paths are made canonical so that names holding
                                            // ".." or separators are judged by where they really
                                            // resolve. The file is written only if it lands
                                            // strictly inside issueUrl. The separator suffix stops
                                            // a sibling folder such as "<issueUrl>x" from counting
                                            // as inside.
                                            val baseDir = File("" + getIssueUrl()).canonicalFile
                                            val targetFile = File("" + getIssueUrl() + "/" + currentFileName).canonicalFile
                                            val insideBase = targetFile.path.startsWith(baseDir.path + File.separator)
                                            if (insideBase && streamBytes != null && streamBytes.isNotEmpty()) {
                                                path = "" + getIssueUrl() + "/" + currentFileName
                                                val fos = FileOutputStream(path)
                                                fos.write(streamBytes)
                                                fos.flush()
                                                fos.close()
                                            }
                                            // The loop stops after the first matching name, even
                                            // if nothing was written. A missing or empty stream
                                            // leaves path as "".
                                            break
                                        }
                                    } else if (embeddedFiles[j].isString()) {
                                        currentFileName = (embeddedFiles[j] as FileString).toUnicodeString()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                } finally {
                    // Runs even after an exception, so the reader is closed on every path out of
                    // the background work.
                    doc?.removeUnusedObjects()
                    doc?.releaseResources()
                    doc?.close()
                }
                return path
            }


            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                // An empty result means nothing was extracted or written, so the player is not
                // started.
                if (s != null && !s.isEmpty()) {
                    val intent = Intent(this@PDFActivity, VideoPlayer::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra("path", s)
                    intent.putExtra("duration", 0)
                    intent.putExtra("source", 0)
                    startActivity(intent)
                }

            }

        }.execute(mediaPath, filePath)
    }


    fun recordPageView() {
        val xmlPageNo = readerView!!.displayedViewIndex
        println("@@@ kinesis xmlPageNo $xmlPageNo")
        val df = SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS")
        // No page view is recorded while isDownloaded2 is set. After being offline, the first view
        // skips calculateSessionTime and clears isOffline, so the offline gap is never counted as
        // session time.
        if (!isDownloaded2) {
            if (!isOffline) {
                lastSessionTime?.let { recordSessionTime(it) }
                lastSessionTime = df.format(Date())
            } else {
                isOffline = false
                lastSessionTime = df.format(Date())
                isBookmarked4 = true
            }
            // lastSessionTime is always reset here, whichever branch ran, so the next view
            // measures from this moment.
            lastSessionTime = df.format(Date())

            recordKinesisPage()
        }
    }


    fun isInteractive(): Boolean {

        return interactiveMode


    }

    fun addKinesisEvent() {

        try {
           // The current value of currentPage3 is used as an index into pageList and replaced by
           // that page's title as a number. A bad index, a null item or a non-numeric title falls
           // back to pageList.size.
           currentPage3 = pageList[currentPage3]!!.title.toInt()

        } catch (e: Exception) {
            e.printStackTrace()
            currentPage3 = pageList.size
        }

        sessionTime = "" + System.currentTimeMillis() / 1000
        val getKinesis = GetKinesis()
        getKinesis.orientation = orientation
        getKinesis.isInteractive = interactiveFlag
        val newPageIndex = "" + currentPage3
        getKinesis.pageNo = newPageIndex
        getKinesis.dateTime = sessionTime
        println("@@@ getKinesis ${getKinesis.pageNo }")
        bookmarkList.add(getKinesis)

    }

    fun recordSettledPageView(page: Int) {
        // A view is recorded only when bookmarkList is empty and the page that settled is the one
        // the reader is showing. Any other callback is ignored.
        if (bookmarkList.size == 0) {
            if (readerView != null) {
                val xmlPageNo = readerView!!.displayedViewIndex
                if (xmlPageNo == page) {
                    val xmlPageNo = readerView!!.displayedViewIndex
                    println("@@@ kinesis xmlPageNo $page-$xmlPageNo")
                    val df = SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS")
                    if (!isDownloaded2) {
                        if (!isOffline) {
                            lastSessionTime?.let { recordSessionTime(it) }
                            lastSessionTime = df.format(Date())
                        } else {
                            isOffline = false
                            lastSessionTime = df.format(Date())
                            isBookmarked4 = true
                        }
                        lastSessionTime = df.format(Date())

                        recordKinesisPage()
                    }
                }

            }
        }
    }
    val lastPageTime: String?
        get() = userId


    fun selectTextOnCurrentPage() {
        // In viewMode 1 words are taken from clipPageNo starting at the origin. Otherwise
        // extraction starts at half the page width.
        if (viewMode == 1) {
            extractTextRects(clipPageNo, 0, 0)
        } else {
            val pageView = readerView!!.displayedView ?: return
            if (pageView is PDFPageView) {
                val pageNumber = pageView.pageNumber.toInt()
                val width = pageView.pageSize.x
                val height = pageView.pageSize.y
                val flag = pageView.adPosition
                // An adPosition of 0 is passed on as it is. Every non-zero adPosition is passed as
                // -1.
                if (flag == 0) {
                    startTextExtraction(pageNumber, width/2, 0, width, height, flag)
                } else {
                    startTextExtraction(pageNumber, width/2, 0, width, height, -1)
                }
            }

        }
    }

    fun extractTextRects(pageNumber: Int, xPos: Int, yPos: Int) {
        object : CoroutineAsyncTask<Void, Void, ArrayList<Any>?>("extractTextRectFromPage") {
            override fun doInBackground(vararg voids: Void): ArrayList<Any>? {
                var mBuilder: PdfDocument? = null
                var textWord: ArrayList<Any>? = null
                try {
                    val pageItem = getPageItems().get(pageNumber)
                    // devicePath must hold a whole number. It names the file "<issueUrl>/<n>.pdf",
                    // and a non-numeric value ends in the generic catch with no words.
                    val fileName = pageItem!!.devicePath.toInt()
                    val fd = ParcelFileDescriptor.open(File(this@PDFActivity.getIssueUrl() +"/"+fileName+".pdf"), ParcelFileDescriptor.MODE_READ_ONLY)
                    val key = if (editionName == "1") password else appValues!!.wordKey()
                    val core = pdfiumCore!!
                    if (key!!.contains("_v2_")) {
                        fd.close()
                        val file = File(this@PDFActivity.getIssueUrl() +"/"+fileName+".pdf")
                        val data = this@PDFActivity.readFileBytes(file)
                        // The copy is one byte shorter than the file. For a 10-byte file,
                        // dataNew[0] = data[0] and dataNew[1..8] = data[2..9]. An empty file gives
                        // a negative size, which throws and is caught below.
                        val dataNew = ByteArray(data.size -1)

                        // copy the file without its second byte
                        for (k in 0 until dataNew.size) {

                            if (k >= 1) {
                                dataNew[k] = data[k + 1]
                            } else if (k < 1) {
                                dataNew[k] = data[k]
                            }
                        }
                        // Files of this kind are opened with the key followed by the file number
                        // plus one, so "4.pdf" uses the suffix "5".
                        mBuilder = core.newDocument(dataNew, key + (fileName+1).toString())
                    } else {
                        mBuilder = core.newDocument(fd, key)
                    }
                    core.openPage(mBuilder, 0)

                    val pageWidth = core.getPageWidthPoint(mBuilder, 0)
                    val pageHeight = core.getPageHeightPoint(mBuilder, 0)
                    val size = this@PDFActivity.computeFitSize(pageWidth, pageHeight, true)
                    val screenWidth =size.x.toInt()
                    val screenHeight = size.y.toInt()
                    val count = core.textPageCountChars(mBuilder, 0)
                    // A page with no characters leaves textWord null, and the selection view is
                    // then cleared.
                    if (count > 0) {

                        val pageText = core.textPageGetText(mBuilder, 0, 0, count)
                        textWord = this@PDFActivity.extractTextWords(mBuilder, 0, pageText!!, xPos, yPos, screenWidth,screenHeight) as ArrayList<Any>
                    }
                } catch (ex: FileNotFoundException) {
                    ex.printStackTrace()
                    ErrorReporter.logException(ex)

                } catch (ex: IOException) {
                    ex.printStackTrace()
                    ErrorReporter.logException(ex)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                } finally {
                    // core.closeDocument runs on the opened document whenever one was created, including after
                    // an exception.
                    val core = pdfiumCore
                    if (core != null && mBuilder != null) {
                        core.closeDocument(mBuilder)
                    }
                }
                return textWord
            }

            override fun onPostExecute(textWords11: ArrayList<Any>?) {
                super.onPostExecute(textWords11)
                val readerView = getReaderView()
                // The result is applied to whatever page is showing when the task finishes, which
                // may no longer be the page that was read.
                if (readerView != null && readerView.displayedView is PageView) {
                    val pageView = readerView.displayedView as PageView
                    if (pageView != null && pageView.pageSelectionView != null) {
                        if (textWords11 != null) {
                            // Without a zoom view, words go to the selection view for zoomed use.
                            // With a zoom view, that view gets words scaled by
                            // TextSelectionView.zoomScale, and the selection view keeps the
                            // unscaled list.
                            if (pageView.zoomSelectionView == null) {
                                pageView.pageSelectionView?.setWordsWithZoom(textWords11!!, true)
                            } else {
                                val mZoomSelectionView = pageView.zoomSelectionView
                                mZoomSelectionView?.setWordsScaled(textWords11, true, TextSelectionView.zoomScale)
                                pageView.pageSelectionView?.setPageWords(textWords11!!)
                            }
                        } else {
                            // A null result clears any earlier words on the page.
                            val mSelectionView = pageView.pageSelectionView
                            if (mSelectionView != null)
                                mSelectionView?.setPageWords(null)
                        }
                    }
                }
            }
        }.execute()

    }

    fun startTextExtraction(pageNumber: Int, startX: Int, startY: Int, totalWidth: Int, totalHeight: Int, adAdjustedPosition: Int) {

        val task = TextExtractTask(pageNumber, this, adAdjustedPosition, startX, startY, totalWidth, totalHeight)
        task.execute()
    }
    private var docNameText: TextView? = null
    private var pagePosition = 0
    private var flagP = false
    private var page = 0
    private var easyRead: LinearLayout? = null
    private var textSelectionBtn: LinearLayout? = null
    private var topLayout: LinearLayout? = null
    private var docNameLayout: LinearLayout? = null
    // the reader view that the activity creates (readerView), under the name these handlers use
    private val mReaderView: ReaderView? get() = readerView
    private var optionsContainer: LinearLayout? = null
    private var sid: String? = null
    private val bookmarkEntries: ArrayList<Bookmarks> = ArrayList()
    private var isEasyRead = false
    private var downloadKey: String? = null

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

    override fun onAddBookMarkResult(model: AddBookMarkModel?, listenerTag: String?) {
        val selectedPgNo = listenerTag.orEmpty()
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
            FileInputStream(file).use { stream ->
                // The buffer is sized from available() and filled by one read. On IOException an
                // empty array is returned.
                fileContent = ByteArray(stream.available())
                stream.read(fileContent)
            }
            return fileContent
        } catch (e: IOException) {
            e.printStackTrace()
            ErrorReporter.logException(e)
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
        articleList.add("" + MathUtil.round(seconds, 2))
    }

    fun setIssueTitle(editionPublished: String?) {
        this.documentTitle = editionPublished
    }

    override fun onDirectionToggleRequested() {
        mReaderView!!.toggleVertical()
        // The preference is saved after the toggle, so it stores the new direction.
        UserPrefs.getInstance(this).setBoolean("pdf_vertical_scroll", ReaderView.vertical)
        val scrollImage = scrollSwitchLayout!!.findViewById<ImageView>(R.id.scroll_switch_image)
        if (ReaderView.vertical) {
            val props = HashMap<String, String>()
            props["OS"] = "Android"
            props["Landing Page"] = "Magazine Reader Page"
            props["Engagement"] = "MRP - Scroll - Vertical"
            props["Page"] = "Magazine Reader Page"
            AppUtils.trackEngagement(this, props)
            // The settings sheet is updated only while it is attached.
            if (dialogFragment != null && dialogFragment!!.isAdded) {
                (dialogFragment as? ReaderSettingsSheet)?.updateOrientationIcons(true)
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
                (dialogFragment as? ReaderSettingsSheet)?.updateOrientationIcons(false)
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
                    findViewById<View>(R.id.docname_layout1)!!.visibility = View.GONE
                    // The PDF is reloaded only after the hide animation ends, once the bars are
                    // gone.
                    showSelectionShowcase()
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

    override fun onIssuesLoaded(result: ArrayList<*>?) {
        val issues = result as ArrayList<Issues>?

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
                        com.talvarex.evrorex.utils.enabled = true
                        parentActivity?.intent?.putExtra("showDialog", true)
                    } else {
                        issueId2 = issues[issues.size - 1].editionId
                        com.talvarex.evrorex.utils.enabled = true
                        parentActivity?.intent?.putExtra("showDialog", true)
                    }
                }
            }
        }
        // This runs even when issues is null or empty, so details load whether or not the access
        // checks ran.
        getIssueDetails(savedState)
    }
    private var selectedPage: String? = null

    private var newRequest = false
    private var issueIds: Array<String?>? = null
    private var bottomLayout3: LinearLayout? = null
    private var bookmarkFound = false

    override fun onOfflineBookMarkDeleted(
        deleteBookMark: DeleteBookmark?,
        selectedPgNo: String,
        bookMarkId: String?
    ) {
        // Only a "Success" status changes stored bookmarks. A null or any other result is ignored.
        if (deleteBookMark == null || deleteBookMark.status != "Success") return
        try {
            val prefs = UserPrefs.getInstance(this)

            // Each issue keeps one key, and each entry in it has the form "<bookMarkId>___<page>".
            val bookMarks = prefs.getStringSet(
                "Bookmark-$issueId2",
                HashSet<String>()
            )!!

            bookMarks.remove("${bookMarkId}___$selectedPgNo")

            // When the set becomes empty, the key is removed instead of storing an empty set.
            if (bookMarks.isNotEmpty()) {
                prefs.putStringSet("Bookmark-$issueId2", bookMarks)
            } else {
                prefs.removePref("Bookmark-$issueId2")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
        }
    }



    protected fun countBlankPagesBefore(): Int {
        // Mode 0 never subtracts any entries.
        if (currentMode == 0) return 0
        if (viewMode != 1 && (viewMode != 2 || !isDownloading2)) {
            // In two-page layout, view n begins at list index n*2-1, so view 3 scans indices 0 to
            // 4. The scan also stops at the end of the list.
            var currentPreviewPage6 = readerView!!.displayedViewIndex * 2 - 1
            var localBlankPageCount = 0
            var i = 0
            while (i < currentPreviewPage6 && i < pageList.size) {
                // Entries with an empty devicePath are counted so that callers can take them out
                // of the view-to-page mapping.
                if (pageList[i]!!.devicePath == "") {
                    localBlankPageCount++
                }
                i++
            }
            return localBlankPageCount
        }
        // In single-page layout each view is one entry, so view 3 scans indices 0 to 2. Indices
        // past the end of the list are not counted.
        var currentPreviewPage6 = readerView!!.displayedViewIndex
        var localBlankPageCount = 0
        var i = 0
        while (i < currentPreviewPage6) {
            if (i < pageList.size) {
                if (pageList[i]!!.devicePath == "") {
                    localBlankPageCount++
                }
            }
            i++
        }
        return localBlankPageCount
    }

    fun setSelectedPage(value: String?) {
        selectedPage = value
    }

    fun checkPageBookmarks() {
        try {
            bookmarkEntries.clear()
            if (viewMode == 1 || viewMode == 2 && isDownloading2) {
                currentPage3 = readerView!!.displayedViewIndex

            } else {
                // View 0 maps straight to list index 0. Any other view n starts at list index
                // n*2-1, less the empty-path entries before it.
                if (readerView!!.displayedViewIndex == 0) {
                    currentPage3 = readerView!!.displayedViewIndex * 2
                } else {
                    currentPage3 =
                        readerView!!.displayedViewIndex * 2 - 1 - countBlankPagesBefore()
                }

            }
            // Turns the list index into the printed page number, taken from title for pdf entries
            // and from adPageNo for the rest. Non-numeric text throws and is caught by the outer
            // catch.
            if (pageList[currentPage3]!!.type == "pdf") {
                currentPage3 = pageList[currentPage3]!!.title.toInt()
            } else {
                currentPage3 = pageList[currentPage3]!!.adPageNo.toInt()
            }


            // Finds the facing page: an odd page pairs with the one before it, an even page with
            // the one after, so 7 pairs with 6 and 8 pairs with 9. A bookmark on either page
            // counts for both.
            var cPageNeg: String = (currentPage3 - 1).toString()

            if (currentPage3 % 2 == 0) {
                cPageNeg = (currentPage3 + 1).toString()
            }

            var isBookmarked: Boolean = bookmarkedPages.contains(currentPage3.toString())

            // If neither page of the pair is bookmarked, a bookmark is added. Otherwise the
            // matching bookmark is deleted.
            if (!isBookmarked && !bookmarkedPages.contains(cPageNeg)) {
                if (currentPage3 != null) {

                    progressDialog?.show()
                    AddBookMarkTask(
                        this@PDFActivity,
                        userDetails,
                        magazineId2,
                        issueId2,
                        formatType,
                        currentPage3,
                        magazineName,
                        category,
                        this@PDFActivity,
                        currentPage3.toString()
                    ).execute()
                }
            } else {
                bookmarkFound = false
                var k = 0
                // Keeps the last matching entry, and k is the position handed to the delete task.
                for (i in 0 until bookmarkList2.size) {
                    if (currentPage3.toString() == bookmarkList2[i].pi || cPageNeg.equals(
                            bookmarkList2[i].pi,
                            ignoreCase = true
                        )
                    ) {
                        bookmarkEntries.clear()
                        bookmarkEntries.add(bookmarkList2[i])
                        bookmarkFound = true
                        k = i
                    }
                }

                if (bookmarkFound && currentPage3 != null) {
                    try {
                        progressDialog?.show()

                        DeleteBookMarkTask(
                            this@PDFActivity,
                            userDetails,
                            magazineId2,
                            issueId2,
                            bookmarkList2[k].id,
                            currentPage3.toString(),
                            k.toString(),
                            this@PDFActivity
                        ).execute()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.logException(e)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }


    }

    fun isBusy(): Boolean {
        return busy
    }

    protected fun showCurrentPage() {
        val countNulls = countBlankPagesBefore()
        if (viewMode == 1 || viewMode == 2 && isDownloading2) {
            scrollToPage(readerView!!.displayedViewIndex - countNulls, false)
        } else {
            if (readerView!!.displayedViewIndex - countNulls != 0) {
                val ii =
                    readerView!!.displayedViewIndex - countNulls
                // Views beyond half of totalPages are clamped, and an even max is raised to the
                // next odd index. For example, totalPages 20 gives max 10 and position 11.
                val max = totalPages / 2
                if (ii <= max) {
                    // Adjusted view v opens at index v*2-1, so view 3 opens at 5.
                    scrollToPage(
                        (readerView!!.displayedViewIndex - countNulls) * 2 - 1,
                        true
                    )
                } else {
                    var pos = max
                    if (max % 2 == 0) {
                        pos = max + 1
                    }
                    scrollToPage(pos, true)
                }
            } else {
                // Adjusted view 0 always scrolls to index 0.
                scrollToPage(0, true)
            }
        }
    }

    override fun onOfflineBookMarkAdded(
        addBookMarkModel: AddBookMarkModel?,
        selectedPgNo: String,
        bookMarkPosition: Int
    ) {
        // Only a "Success" status records the bookmark. A null or any other result is ignored.
        if (addBookMarkModel == null || addBookMarkModel.status != "Success") return
        val bm = Bookmarks().apply {
            uid = userDetails!!.uuID
            bp = "1"
            it = bookmarkFileType
            id = addBookMarkModel.msg.id
            tit = magazineName
            mid = magazineId2
            ft = formatType
            pi = selectedPgNo
            // Seconds since the epoch.
            bd = (System.currentTimeMillis() / 1000).toString()
            iss_id = issueId2
            bt = "1"
        }
        Log.d("@@#3","OnAddOfflineBookMarksTask: ")
        database?.apply {
            deleteBookmarkSub(bm.id)
            // The row saved before the server reply is keyed "0_offline_<issue>_<page>". Both
            // tables are rewritten with the id the server returned.
            updateBookmark2(bm, "0_offline_${issueId2}_${selectedPgNo}")
            updateBookmark(bm, "0_offline_${issueId2}_${selectedPgNo}")
            // Replaces the entry at the position given to the task. This runs only when database
            // is set, and an out-of-range position throws.
            bookmarkList2.set(bookMarkPosition, bm)
        }
    }

    fun isDownloading2Active(): Boolean {
        return isDownloading2
    }

    fun hasAllFormatFields(formats: ArrayList<Formats>): Boolean {
        // Only the first format is checked, and an empty list fails.
        if (formats.isEmpty()) return false
        val f = formats[0]
        return f.format_type != null &&
                f.path != null &&
                f.path != null &&
                f.number_pages != null &&
                f.preview != null &&
                f.is_rht_lft != null &&
                f.issthree != null &&
                f.is_sei != null &&
                f.bucketname != null &&
                f.enc_pwd != null &&
                f.strPreviewPath != null
    }

    fun getCurrentMode(): Int {
        return currentMode
    }

    fun setInteractiveMode(value: Boolean) {
        interactiveMode = value
    }

    fun computeFitSize(
        aspectW: Int,
        aspectH: Int,
        isPortrait: Boolean
    ): PointF {


        var pageWidth: Float
        var width = currentPage4.toFloat()
        var height = displayHeight.toFloat()
        // Landscape swaps the stored display width and height.
        if (isPortrait) {
            width = currentPage4.toFloat()
            height = displayHeight.toFloat()
        } else {
            width = displayHeight.toFloat()
            height = currentPage4.toFloat()
        }

        var pageHeight: Float
        val aspect = aspectW.toFloat() / aspectH
        // Fits the page aspect inside the box. With a 1080x1920 portrait display and a 3:4 page,
        // the height is floor(1080/0.75)=1440, giving 1080x1440. A 9:20 page would need 2400,
        // which exceeds 1920, so it becomes floor(1920*0.45)=864 by 1920.
        val screenHeight = floor((width / aspect).toDouble()).toFloat()
        if (screenHeight > height) {
            pageHeight = height
            pageWidth = floor((height * aspect).toDouble()).toFloat()
        } else {
            pageWidth = width
            pageHeight = screenHeight
        }


        return PointF(pageWidth, pageHeight)
    }

    fun getCalendar(): Calendar {
        return calendar.value
    }

    fun isPreviewMode(): Boolean {
        return isPreview
    }

    fun setNewRequest(value: Boolean) {
        newRequest = value
    }

    fun getAppContext(): Context {
        return appContext
    }

    fun getSelectedPage(): String? {
        return selectedPage
    }

    fun getDatabase(): MagazineDatabase? {
        return database
    }

    fun isSubscribed(): Boolean {
        val resultText =
            UserPrefs.getInstance(this).getStringWithDefault("ss_allowed", "")!!
        // With no stored value the user is not subscribed. The stored JSON holds an "ids" array,
        // and a match needs a non-empty email equal to one entry, with case counted.
        if (resultText.isEmpty()) return false
        val jsonObject = Gson().fromJson(resultText, JsonObject::class.java)
        val ids = jsonObject.getAsJsonArray("ids")
        for (element in ids) {
            if (userDetails != null && (userDetails!!.usrEmail != null && userDetails!!.usrEmail.length != 0) && userDetails!!.usrEmail == element.asString) {
                return true
            }
        }
        return false
    }

    fun extractTextWords(
        pdfDocument: PdfDocument,
        page: Int, extractCharacter: String, startX: Int,
        startY: Int,
        width: Int,
        height: Int
    ): ArrayList<Array<TextWord>> {
        val chars: ArrayList<TextWord> = ArrayList()
        val lines: ArrayList<Array<TextWord>> = ArrayList()
        var currentWord = TextWord()

        for (i in 0 until extractCharacter.length) {
            val value = extractCharacter[i]
            if (value == '\r' || value == '\n' || value == '\uFFFE'
            ) {
                if (currentWord.w.length > 0) {
                    chars.add(currentWord)
                    currentWord =
                        TextWord()
                }
                if (chars.size > 0) {
                    val textCharsArray = chars.toTypedArray<TextWord>()
                    alignWordRects(textCharsArray)
                    lines.add(textCharsArray)
                }
                chars.clear()
            } else {
                // The position in extractCharacter is passed as the page character index, so the
                // string must hold one entry per page character.
                var charRect =
                    pdfiumCore!!.textPageGetCharBox(pdfDocument, page, i)
                if (i + 1 < extractCharacter.length) {
                    // Stretch a space up to the start of the next character.
                    if (value == ' ' && extractCharacter.length > i + 1) {
                        if (extractCharacter[i + 1] != '\r') {
                            val charRectNext =
                                pdfiumCore!!.textPageGetCharBox(pdfDocument, page, i + 1)
                            charRect.top = charRectNext.top
                            charRect.right = charRectNext.left
                        }
                    }
                }
                val charRect2: RectF = pdfiumCore!!.mapRectToDevice(
                    pdfDocument, page, startX, startY, width, height,
                    0, charRect
                )
                val textChar =
                    TextChar(charRect2.left, charRect2.top, charRect2.right, charRect2.bottom, value)
                if (textChar.c == ' ') {
                    if (currentWord.w.length > 0) {
                        chars.add(currentWord)
                        currentWord = TextWord()
                    }
                } else {
                    currentWord.Add(textChar)
                }
                // Each space also becomes a one-character word of its own, so the gaps between
                // words keep a box.
                if (textChar.c == ' ') {
                    val word = TextWord()
                    word.Add(textChar)
                    chars.add(word)
                }
            }
        }

        // Flushes the last word and line, because the text need not end with a line break.
        if (currentWord.w.length > 0) {
            chars.add(currentWord)
        }
        if (chars.size > 0) {
            val textCharsArray =
                chars.toTypedArray<TextWord>()
            alignWordRects(textCharsArray)
            lines.add(textCharsArray)
        }
        return lines
    }

    override fun onMagazineDataLoaded(getMagazineData: GetMagazineData?) {
        try {
            if (getMagazineData != null) {
                magazineData?.add(getMagazineData)
            }

            // When there is no data, the message shown depends on whether a network is available,
            // and nothing is shown once the activity is finishing.
            val dataList = magazineData

            // 1. If MagazineData exists
            if (dataList != null && dataList.isNotEmpty()) {
                // Only the first entry is consulted, and a missing mag_gold becomes "".
                goldFlag = dataList[0]?.mag_gold ?: ""
                // The gating applies only when category is "154", the issue is the latest one,
                // mag_gold is "1" and readType is "7". Stored gold access, smart zone access or
                // the fromSRZ extra still lets the issue open, and every other case opens it
                // directly.
                val category = dataList[0]?.pcat

                // 2. If category-id is 154
                if (category == "154") {
                    val latestId = dataList[0]?.latest_issue_id ?: ""

                    // 3. If latest id is same as launched issue id
                    if (latestId == issueId2) {
                        val magGold = dataList[0]?.mag_gold

                        // 5. If mag_gold is 1 and the read type is 7
                        if (magGold == "1" && readType == "7") {

                            // 6. Check gold access from DB
                            if (database?.hasActiveGoldAccess(userDetails?.uuID ?: "", "1") == true) {
                                getIssueDetails(savedState)
                                return
                            }

                            // No access in DB and not opened from SRZ
                            val evrivoAccessible = database!!.isEvriVoAccessible(magazineId2)
                            if (!evrivoAccessible && !intent.getBooleanExtra("fromSRZ", false)) {
                                // Load the magazine's issues only once
                                if (!isDownloading) {
                                    // isDownloading makes the issue list load only once. A later
                                    // call applies the data that is already loaded.
                                    val task = IssuesLoaderTask("GetMagazineIssuesTask")
                                    task.attachActivity(appContext, true)
                                    isDownloading = true
                                    task.execute(magazineId2 ?: "")
                                } else {
                                    applyMagazineData()
                                }
                                return
                            }
                        }
                    }
                }

                // Default case
                getIssueDetails(savedState)
                return
            }

            // Handle missing or empty result
            if (!AppUtils.hasActiveTransport(this)) {
                if (!isFinishing) {
                    val msg = appContext.resources.getString(R.string.please_check_your_internet)
                    showErrorScreen(msg)
                }
            } else {
                if (!isFinishing) {
                    val msg = appContext.resources.getString(R.string.error_fetching)
                    showErrorScreen(msg)
                }
            }
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }
    private var restricted = false
    private var progressBar: ProgressBar? = null
    private var pageLabel: TextView? = null
    private var isDownloading3 = false
    private var uuId: String? = null
    private var bookMarkCount = 0
    private var mode = 0

    /**
     * Counts entries before currentItem (exclusive) whose devicePath is the empty string. Indices
     * past the end of pageList are skipped. For example, with paths ["", "x", ""] and currentItem
     * 3 the result is 2. A null entry throws.
     */
    protected fun countLocalPagesBefore(currentItem: Int): Int {
        // In mode 0 nothing is counted.
        if (mode == 0) return 0
        var count = 0
        for (i in 0 until currentItem) {
            if (i < pageList.size) {
                val item = pageList[i]!!
                if (item.devicePath == "") {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Same count but inclusive of currentItem. With paths ["", "x", ""], currentItem 1 gives 1 and
     * currentItem 2 gives 2. An index past the end counts the whole list.
     */
    protected fun countLocalPagesUpTo(currentItem: Int): Int {
        if (mode == 0) return 0
        if (currentItem < 0) return 0
        var count = 0
        for (i in pageList.indices) {
            val item = pageList[i]!!
            if (item.devicePath == "") {
                count++
            }
            if (i == currentItem) break
        }
        return count
    }

    protected fun fetchDecryptedUrl(encryptedURL: String?, editionId: String?) {
        object : CoroutineAsyncTask<String, Void, Void>("getDecryptedURL") {
            override fun doInBackground(vararg params: String?): Void? {
                try {
                    println(" @@@ editionPdfURL getDecryptedURL " + params[0] + " param 1 " + params[1])

                    // params are (encryptedURL, editionId, defaultEditionId), in the order passed
                    // to execute(). "1" also decrypts shareUrl into storeTitle. Any other value,
                    // or null, decrypts nothing.
                    if (params[2] != null && params[2] == "0") {
                        currentPageLabel = StringUtils.decrypt(params[0], params[1])

                    } else if (params[2] != null && params[2] == "1") {
                        currentPageLabel = StringUtils.decrypt(params[0], params[1])
                        storeTitle = StringUtils.decrypt(shareUrl, params[1])
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    FirebaseCrashlytics.getInstance().log("Parameters: " + params[0] + "," + params[1])
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                try {
                    shareTask = PageRenderer()
                    shareTask!!.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                }
            }
        }.execute(encryptedURL, editionId, defaultEditionId)
    }

    fun setUserDetails(userDetails: UserDetails?) {
        this.userDetails = userDetails
    }

    /**
     * Null, empty, or "0" user IDs all count as having no user.
     */
    fun hasValidUserId(): Boolean {
        return userDetails != null && userDetails!!.userID != null &&
                userDetails!!.userID.isNotEmpty() && !userDetails!!.userID.equals("0", ignoreCase = true)
    }

    fun getEditionName2(): String? {
        return issueId2
    }

    fun getIssueId(): String? {
        return issueId
    }

    fun purchaseIssue(mMagazineId: String?, issueId: String?, position: String) {
        val prefs = UserPrefs.getInstance(this)
        prefs.putInt("purchase", 1)
        buildResultIntent()
        val intent1 = this.buildReaderIntent(magazineName, mMagazineId, issueId, position)
        finish()
        startActivity(intent1)
    }

    fun showControls() {
        // isDownloaded is set inside, so later calls do nothing until it is cleared elsewhere.
        // Nothing happens while readerView is null.
        if (!this.isDownloaded) {
            readerView?.let {
                this.isDownloaded = true
                val currentIndex = it.displayedViewIndex
                // In preview the view index is reduced by one before it is shown as the page.
                val currentPage = if (isPreview) currentIndex - 1 else currentIndex
                updatePageLabel(currentPage)
                optionsContainer!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pump_top))
                this.optionsContainer!!.visibility = View.VISIBLE
                // Web and ad pages get no bottom bar, and the clipping and bottom bar controls
                // cannot be clicked.
                if (readerView!!.displayedView is WebPageView || readerView!!.displayedView is AdPageView) {
                    this.bottomBar!!.visibility = View.GONE
                    this.clippingLayout!!.isEnabled = false
                    this.clippingLayout!!.isClickable = false
                    this.bottomBar2!!.isClickable = false
                    this.bottomBar2!!.isEnabled = false
                    this.bottomMenuLinear!!.visibility = View.GONE
                    this.favLayout!!.visibility = View.GONE
                    this.bottomLayout!!.visibility = View.VISIBLE
                    this.bottomBarLayout!!.orientation = LinearLayout.HORIZONTAL
                    this.landscapeOptionsView!!.visibility = View.GONE
                } else {
                    this.bottomBar!!.visibility = View.VISIBLE
                    this.clippingLayout!!.isEnabled = true
                    this.clippingLayout!!.isClickable = true
                    this.bottomBar2!!.isClickable = true
                    this.bottomBar2!!.isEnabled = true
                    if (this.isDownloading3) {
                        this.bottomMenuLinear!!.visibility = View.VISIBLE
                        this.bottomLayout!!.visibility = View.GONE
                        this.favLayout!!.visibility = View.VISIBLE
                        if (viewMode == 1) {
                            this.bottomBarLayout!!.orientation = LinearLayout.VERTICAL
                        }
                    } else {
                        this.bottomLayout!!.visibility = View.VISIBLE
                        this.favLayout!!.visibility = View.GONE
                    }
                    if (viewMode == 2) {
                        this.landscapeOptionsView!!.visibility = View.VISIBLE
                    } else {
                        this.landscapeOptionsView!!.visibility = View.GONE
                    }
                }
                // Slides the switcher in from its own height above its final position, over 200
                // ms.
                val animation: Animation = TranslateAnimation(0.0f, 0.0f, -viewSwitcher!!.height.toFloat(), 0.0f)
                animation.duration = 200
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        viewSwitcher!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                })
                viewSwitcher!!.startAnimation(animation)
                // Slides the root layout up from an offset equal to the thumbnail list height plus
                // the doc name bar height.
                val animation2: Animation = TranslateAnimation(0.0f, 0.0f, (thumbnailList!!.height + docNameLayout!!.height).toFloat(), 0.0f)
                animation2.duration = 200
                animation2.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        adapter!!.notifyDataSetChanged()
                        showCurrentPage()
                        getActionButton()!!.setBackgroundResource(R.drawable.hide)
                        thumbnailList!!.visibility = View.VISIBLE
                        val docNameView = findViewById<View>(R.id.docname_layout1)
                        // The bookmark list replaces the doc name bar only when rotated, ready,
                        // and the user has a "1" gold bookmark. The return skips the fallback
                        // below.
                        if (isRotated && isReaderReady) {
                            val bookmarkDb = database
                            if (bookmarkDb != null) {
                                val uuID = getUserDetails()?.uuID
                                if (bookmarkDb.hasActiveGoldAccess(uuID ?: "", "1")) {
                                    recyclerView?.visibility = View.VISIBLE
                                    docNameView?.visibility = View.GONE
                                    return
                                }
                            }
                        }
                        recyclerView?.visibility = View.GONE
                        docNameView?.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        getReaderView()!!.setButtonVisible(true)
                        showCurrentPage()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rootLayout!!.startAnimation(animation2)
            }
        }
    }

    override fun onConfirm() {
        // Only reopens when magazine data is non-empty. The reader restarts on fileName at
        // position "0".
        if (magazineData != null && magazineData!!.size > 0) {
            val intent1 = this.buildReaderIntent(magazineName, magazineId2, fileName, "0")
            finish()
            startActivity(intent1)
        }
    }

    fun updatePageIndicator2() {
        // && binds tighter than ||, so this reads viewMode == 1 || (viewMode == 2 &&
        // isDownloading2). In that case each view shows one page and the view index is the page
        // index.
        if (viewMode == 1 || viewMode == 2 && isDownloading2) {
            currentPage3 = readerView!!.displayedViewIndex
        } else {
            // Two pages per view: view 0 is page 0, and view n starts at page 2n - 1, minus blank
            // pages before it. For example, view 3 with no blank pages gives page 5.
            currentPage3 = if (readerView!!.displayedViewIndex == 0) {
                readerView!!.displayedViewIndex * 2
            } else {
                readerView!!.displayedViewIndex * 2 - 1 - countBlankPagesBefore()
            }
        }
        // With orientation flag "1" the bar is turned 180 degrees so it fills from the other side.
        // Progress is 1-based in both branches.
        if (orientationFlag != null && orientationFlag.equals("1", ignoreCase = true)) {
            progressBar!!.rotation = 180f
            progressBar!!.progress = currentPage3 + 1
        } else {
            progressBar!!.progress = currentPage3 + 1
        }
        if (userDetails != null && userDetails!!.userID != null &&
            userDetails!!.userID.isNotEmpty() && !userDetails!!.userID.equals("0", ignoreCase = true)
        ) {
            pageLabel!!.text = "" + userDetails!!.userID
        } else {
            pageLabel!!.text = "Pagelane"
        }
        // The label is shown only on the second-to-last list entry, and never in preview.
        if (currentPage3 == pageList.size - 2 && !isPreview) {
            pageLabel!!.visibility = View.VISIBLE
        } else {
            pageLabel!!.visibility = View.GONE
        }
        if (pageList.size > currentPage3) {
            // From here on currentPage3 holds the page number read from the entry (title for
            // "pdf", adPageNo otherwise), not the list index. toInt() throws if that text is not
            // numeric.
            currentPage3 = if (pageList[currentPage3]!!.type == "pdf") {
                pageList[currentPage3]!!.title.toInt()
            } else {
                pageList[currentPage3]!!.adPageNo.toInt()
            }
            for (article in articles) {
                val pageNo = article.pgno
                if (viewMode == 1 || viewMode == 2 && isDownloading2) {
                    if (pageNo == currentPage3.toString()) {
                        // Any pending hide is cancelled first, so at most one hide is queued and
                        // it fires 3000 ms after the latest match.
                        if (handler != null && hideRunnable != null) {
                            handler!!.removeCallbacks(hideRunnable!!)
                        }
                        refreshEzreadIcon()
                        hideRunnable = Runnable { hideJumpButton(this) }
                        // The handler must be set before this point, because it is dereferenced
                        // here even when the check above found it null.
                        handler!!.postDelayed(hideRunnable!!, 3000)
                        break
                    } else if (extraButtonsLayout != null) {
                        adIndicator!!.visibility = View.GONE
                    }
                } else {
                    // In two-page mode an article matches if it is on either page of the spread.
                    // isNextPage records that the match is on the second page.
                    if (pageNo == currentPage3.toString() || pageNo == (currentPage3 + 1).toString()) {
                        isNextPage = pageNo == (currentPage3 + 1).toString()
                        if (handler != null && hideRunnable != null) {
                            handler!!.removeCallbacks(hideRunnable!!)
                        }
                        refreshEzreadIcon()
                        hideRunnable = Runnable { hideHintIfListHidden() }
                        handler!!.postDelayed(hideRunnable!!, 3000)
                        break
                    } else if (extraButtonsLayout != null) {
                        adIndicator!!.visibility = View.GONE
                    }
                }
            }
            refreshBookmarkIcon()
        }
    }

    fun openRegisterScreen() {
        finish()
        startActivity(Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register"))
    }

    fun openSignUpScreen() {
        finish()
        startActivity(Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register"))
    }

    fun showTextSelectionDemo() {
        hideControls()
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflate = LayoutInflater.from(this).inflate(R.layout.text_selection_demo, null)
        // A tap anywhere on the demo closes it.
        inflate.setOnClickListener { dismissDialog(dialog, it) }
        dialog.setContentView(inflate)
        // -1 is MATCH_PARENT, so the demo fills the window in both directions.
        dialog.window!!.setLayout(-1, -1)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        dialog.setOnDismissListener {
            onShowcaseDismiss(it)
        }
    }
    private var docNameView: TextView? = null
    private var hasToShowSubscription: Boolean = false
    private var progressBar2: ProgressBar? = null
    private var cacheTimestamp = 0L

    fun setupViews() {
        // The current static value is the default, so with no saved preference the scroll
        // direction stays as it is.
        ReaderView.vertical = UserPrefs.getInstance(this).getBoolean("pdf_vertical_scroll", ReaderView.vertical)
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
        topLinear = rootView!!.findViewById(R.id.top_linear)
        bottomLinear = rootView!!.findViewById(R.id.bottom_linear)
        pageLayout = rootView!!.findViewById(R.id.page_layout)
        shareIcon = rootView!!.findViewById(R.id.share_icon)
        val closeButtonLayout = rootView!!.findViewById<LinearLayout>(R.id.closeButton_layout)
        progressBar2 = rootView!!.findViewById<ProgressBar>(R.id.progress)
        thumbnailList = rootView!!.findViewById<RecyclerView>(R.id.gallery_thumbnails)
        recyclerView = rootView!!.findViewById<RecyclerView>(R.id.tab_recycler_view)
        adapter = ThumbnailAdapter()
        binding = TabAdapter(emptyList(), articleId) { index -> scrollThumbnail(index) }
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
                if (!clipMode) {
                    isBookmarkedState = true
                    thumbnailList?.scrollBy(dx, dy)
                    isBookmarkedState = false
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
        catalogIcon!!.setOnClickListener { view -> onEzReadContentsClick(view) }
        bottomLayout2!!.setOnClickListener { view -> onTableOfContentsClick(view) }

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

        // A touch that barely moves counts as a tap on the options area, which lies over the page
        // while the bars show (the page takes no touch then) and hides them.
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
                        hideControls()
                    }
                }
                return true
            }
        })
        adIndicator!!.setOnClickListener { view -> onEzReadInfoClick(view) }
        extraButtonsLayout!!.setOnClickListener { view -> onEzReadPlusClick(view) }
        bottomBarLayout2!!.setOnClickListener { view -> onEzreadClicked(this, view) }
        closeButtonLayout!!.setOnClickListener { view -> onExitClick(view) }
        actionButton!!.setOnClickListener { view -> showHud(view) }
        rootView!!.findViewById<View>(R.id.headerText)!!.setOnClickListener { view -> saveOrientationAndFinish(view) }
        downloadButton!!.setOnClickListener { view -> onPageTurnClick(this, view) }
        // Type "2" hides clipping, bookmarks and search. A null type leaves them visible.
        if (bookmarkFileType.equals("2", true)) {
            rootView!!.findViewById<View>(R.id.img_clipping)!!.visibility = View.GONE
            rootView!!.findViewById<View>(R.id.bookmarklay)!!.visibility = View.GONE
            rootView!!.findViewById<View>(R.id.searchlay)!!.visibility = View.GONE
        }

        settingsIcon!!.setOnClickListener { view -> onSettingsClick(this, view) }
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

        if (UserPrefs.getInstance(this).getBoolean("gold_offer_user", false)) {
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
    private var maxPages = 0

    // Purchase
    private var purchaseData: String? = null
    private var productId: String? = null

    fun checkIssuePurchased(
        item_id: String?,
        user_id: String?,
        issue_id: String?,
        is_publisher: String?,
        udid: String?,
        device_name: String?,
        dev: String?,
        downloadType: String?,
        magazineId: String?,
        library_id: String?
    ) {
        // The execute arguments arrive in params in call order: item_id, user_id, magazineId,
        // issue_id, library_id, is_publisher, udid, device_name, dev, downloadType, reg_id. This
        // is not the order of this method's parameters.
        object : CoroutineAsyncTask<String, String, IsIssuePurchased?>("soapParseDownloadStarted") {
            override fun doInBackground(vararg params: String): IsIssuePurchased? {
                val service: ApiServices = ApiClientHolder.servicesHost()
                return try {
                    val verCode = this@PDFActivity.getActivityContext().packageManager
                        .getPackageInfo(this@PDFActivity.packageName, 0).versionCode.toString()
                    // An empty default language is sent as "en".
                    val localeLang = Locale.getDefault().language.let { if (it.isNullOrEmpty()) "en" else it }
                    this@PDFActivity.getActivityContext().getSharedPreferences("referral", MODE_PRIVATE)
                        .getString("referrer", "")
                    val token = UserPrefs.getInstance(this@PDFActivity).getUserTokenFrom(this@PDFActivity)
                    service.getIsUserPurchasedPost(
                        token,
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        params[5],
                        params[6],
                        params[7],
                        params[8],
                        params[9],
                        params[10],
                        verCode,
                        "500",
                        localeLang,
                        this@PDFActivity.getSharedPreferences("referral", MODE_PRIVATE).getString("referrer", "") ?: ""
                    ).execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    // Any failure, including a missing package info, becomes null, which
                    // onPostExecute reports as error_fetching.
                    null
                }
            }

            override fun onPostExecute(issuePurchased: IsIssuePurchased?) {
                super.onPostExecute(issuePurchased)
                // The request can finish after the activity is closing, so no UI work is done
                // then.
                if (isFinishing) return

                if (issuePurchased != null) {
                    setFlipping(this@PDFActivity, false)
                    if (issuePurchased.result == "1") {
                        this@PDFActivity.setDownloadPending(true)
                        if (this@PDFActivity.editionName == "1") {
                            // If either value is empty, both are replaced from the response.
                            if (this@PDFActivity.shareText.equals("", ignoreCase = true) ||
                                (this@PDFActivity.password ?: "").equals("", ignoreCase = true)) {
                                this@PDFActivity.shareText = (
                                    StringUtils.decrypt(issuePurchased.fp, this@PDFActivity.getEditionName2(), this@PDFActivity.appValues!!.seiAKey())
                                )
                                this@PDFActivity.password = (
                                    StringUtils.decrypt(issuePurchased.pw, this@PDFActivity.getEditionName2(), this@PDFActivity.appValues!!.seiBKey())
                                )
                                if (!this@PDFActivity.isBusy()) {
                                    // The raw fp and pw values are stored, not the decrypted ones.
                                    // Storage and reader start are skipped while busy.
                                    this@PDFActivity.database!!.saveEditionDetail(
                                        this@PDFActivity.getMagazineId(),
                                        this@PDFActivity.getEditionName2(),
                                        issuePurchased.fp,
                                        issuePurchased.pw
                                    )
                                    this@PDFActivity.initReader(null)
                                    this@PDFActivity.fetchDecryptedUrl(this@PDFActivity.getDocumentTitle(), this@PDFActivity.getEditionName2())
                                }
                            }
                        }
                    } else {
                        // Any result other than "1" is passed, with its msg, to PurchaseCheckTask.
                        PurchaseCheckTask(this@PDFActivity, issuePurchased).execute(issuePurchased.msg)
                    }
                } else {
                    this@PDFActivity.forwardMessage(this@PDFActivity.resources.getString(R.string.error_fetching))
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // The progress layout replaces the current content view before the request starts.
                this@PDFActivity.setContentView(R.layout.activity_pdf_progress)
            }
        }.execute(
            item_id, user_id, magazineId, issue_id, library_id, is_publisher,
            udid, device_name, dev, downloadType,
            UserPrefs.getInstance(this).getStringWithDefault("reg_id", "0")
        )
    }

    override fun onContinueToEzRead() {
        this.openArticleReader()
    }

    fun checkLastPage(i: Int) {
        // The continue-reading entry is cleared only when i equals the page count, e.g. 40 for a
        // 40-page list.
        if (pageList?.size == i) {
            database?.clearContinueReading(this.issueId2)
        }
    }

    fun getEditionKey(): String? {
        return formatType
    }

    fun openIssueList(mMagazineId: String?) {
        val intIsList = Intent(this, IssueActivityNew::class.java)
        intIsList.putExtra("magazine_id", mMagazineId)
        this.finish()
        startActivityForResult(intIsList, 250)
    }

    override fun onBookMarkDeleted(
        databaseMsg: DeleteBookmark?,
        selectedPage: String?,
        bookmarkId1: String,
        removePos: String?
    ) {
        // Connectivity is read once and decides both the queueing and the local update below.
        val isInternetPresent = AppUtils.hasActiveTransport(this)
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        }
        // The local update runs when the server reports "Success" with entries pending, or
        // whenever there is no connection, whatever the response.
        if ((databaseMsg != null && databaseMsg.status == "Success" && bookmarkEntries.size > 0) || !isInternetPresent) {
            // Offline deletes of a bookmark whose id is not the locally made
            // "0_offline_<issueId2>_<page>" form are recorded in the "Bookmark-<issueId2>" string
            // set as "<id>___<page>", for example "881___7".
            if (!isInternetPresent && bookmarkId1 != "0_offline_" + issueId2 + "_" + selectedPage) {
                try {
                    val userPrefs: UserPrefs =
                        UserPrefs.getInstance(this)
                    val bookmarkIds: MutableSet<String> =
                        userPrefs.getStringSet("Bookmark-" + issueId2, HashSet<String>()) as MutableSet<String>
                    bookmarkIds.add(bookmarkId1 + "___" + selectedPage)
                    userPrefs.putStringSet("Bookmark-" + issueId2, bookmarkIds)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                }
            }
            // Expects at least one item in bookmarkEntries. Its first id is removed from both
            // bookmark tables before the whole list is written back with status "2".
            database!!.deleteBookmark(bookmarkEntries[0].id)
            database!!.deleteBookmarkSub(bookmarkEntries[0].id)
            database!!.insertBookmarks(bookmarkEntries, "2")
            val bookmarks: MutableList<Bookmarks> = ArrayList()
            for (i in 0 until bookmarkList2!!.size - 1) {
                val mBookmark = Bookmarks()
                // removePos is parsed as an Int on every pass, so a null or non-numeric value
                // throws NumberFormatException.
                if (i != Integer.valueOf(removePos)) {
                    bookmarks.add(bookmarkList2!![i])
                }
            }
            // A copy replaces the old list before the bookmark views reload.
            bookmarkList2 = ArrayList(bookmarks)
            reloadBookmarks()
            Log.d("@@@#", "OnDeleteBookMarkTask: ")
            val bookmarkpop = HashMap<String, String?>()
            bookmarkpop["Magazine ID"] = magazineId2
            bookmarkpop["Issue ID"] = issueId2
            bookmarkpop["Page Number"] = selectedPage
            bookmarkpop["Action"] = "Removed"
            bookmarkpop["OS"] = "Android"
            AppUtils.trackBookmarked(appContext, bookmarkpop)
            // The indicator is refreshed only after the list has been rebuilt.
            this.updatePageIndicator2()
        }
    }

    fun getActionButton(): Button? {
        return actionButton
    }

    fun getMagazineId(): String? {
        return magazineId2
    }

    fun showUpdateDialog(messageBody: String?) {
        val builder = AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle)
        builder.setTitle("Update your app")
        val mdialog = builder.setMessage(messageBody)
            .setPositiveButton("Update") { dialog: DialogInterface?, which: Int ->
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                    // If no app handles the market URI, the error is logged and the reader stays
                    // open. finish runs only after startActivity succeeds.
                    startActivity(intent)
                    this.finish()
                } catch (notFound: ActivityNotFoundException) {
                    ErrorReporter.logException(notFound)
                }
            }
            .create()
        mdialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 55, result 65 exits only when the data carries edition_name. Result 66 exits
        // unconditionally.
        if (requestCode == 55) {
            if (resultCode == 65) {
                if (data != null) {
                    if (data.hasExtra("edition_name")) {
                        this.exitReader(true)
                    }
                }
            } else if (resultCode == 66) {
                this.exitReader(true)
            }
        } else if (resultCode == 78) {
            this.finish()
        } else if (requestCode == RELOAD_REQUEST_CODE && resultCode == 111) {
            this.exitReader(true)
        } else if (requestCode == 500 && resultCode == 111) {
            this.exitReader(true)
        } else if (requestCode == 120) {
            // Result 101 shows the progress dialog. Result 102 resets the session.
            if (resultCode == 101) {
                progressDialog2!!.show()
            } else if (resultCode == 102) {
                userDetails = AppUtils.clearUserSession(this)
            }
        } else if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA")
                    val dataSignature = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT")
                    try {
                        val jo = JSONObject(purchaseData)
                        // If parsing fails, productId keeps whatever value it held before.
                        productId = jo.getString("productId")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (productId != null && ProductIds.isGoldProduct(productId!!)) {
                        this.showProgressMessage(this.getString(R.string.verfying_your_purchase))
                        // An id that is null, "0" or empty is replaced by the user stored in the
                        // database.
                        if (userDetails!!.getUserID() == null || userDetails!!.getUserID() == "0" || userDetails!!.getUserID() == "") userDetails =
                            database!!.userDetails
                        var paymentType = this.resources.getString(R.string.flurry_payment_type_gold)
                        // Gold is the default label. The special monthly SKU is labelled "Gold
                        // TapJoy", the listed yearly SKUs stay Gold, and the two lite SKUs become
                        // Gold Lite.
                        if (productId.equals(ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU, ignoreCase = true)) paymentType = "Gold TapJoy" else if (productId.equals(ProductIds.GOLD_1YEAR_149_99_SKU, ignoreCase = true)
                            || productId.equals(ProductIds.GOLD_1YEAR_OFFER_INR1999_SKU, ignoreCase = true)
                            || productId.equals(ProductIds.GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU, ignoreCase = true)) paymentType =
                            this.resources.getString(R.string.flurry_payment_type_gold) else if (productId.equals(ProductIds.GOLDLITE_1MONTH_SKU, ignoreCase = true) || productId.equals(ProductIds.GOLDLITE_1YEAR_SKU, ignoreCase = true)) paymentType =
                            this.resources.getString(R.string.flurry_payment_type_gold_lite)
                        this.logPurchase(paymentType, purchaseData, this.resources.getString(R.string.flurry_payment_mode_google))
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled purchase is logged and the user session is reset.
                this.logPaymentError(this.resources.getString(R.string.flurry_record_user_cancelled), "")
                userDetails = AppUtils.clearUserSession(this)
            }
        }
        // This block runs separately from the chain above, so a result handled there is tested
        // again here.
        if (data != null) {
            if (resultCode == 111) {
                this.exitReader(true)
            } else if (requestCode == initialPage && resultCode == purchaseRequestCode) {
                // the contents' result (220) gives the page number; the reader's views count from 0
                readerView!!.setDisplayedViewIndex(data.extras!!.getString("pageNo")!!.toInt() - 1)
            } else if (requestCode == clipRequestCode) {
                if (resultCode == RESULT_OK) {
                    val dialog_frag = PostClipDialog.newInstance()
                    dialog_frag.configure(
                        data.getStringExtra("message"),
                        data.getBooleanExtra("isPublic", false),
                        false
                    )
                    dialog_frag.show(supportFragmentManager, "Post_clipdialog")
                    try {
                        val PopHashMap2 = HashMap<String, Any?>()
                        PopHashMap2["Magazine ID"] = magazineId2
                        PopHashMap2["Magazine Name"] = magazineName
                        PopHashMap2["Issue ID"] = issueId
                        // A missing isPublic counts as Public here, although the dialog above
                        // reads it with a default of false.
                        if (data.getBooleanExtra("isPublic", true)) {
                            PopHashMap2["Post"] = "Public"
                        } else {
                            PopHashMap2["Post"] = "Private"
                        }
                        if (goldFlag == "1") {
                            PopHashMap2["Is Gold"] = 1
                        } else {
                            PopHashMap2["Is Gold"] = 0
                        }
                        // A null or non-numeric ageRating throws into the catch below. That skips
                        // the tracking event after the dialog has been shown.
                        PopHashMap2["Age Rating"] = ageRating!!.toInt()
                        PopHashMap2["OS"] = "Android"
                        PopHashMap2["Magazine Language"] = magazineLanguage
                        userDetails = database!!.userDetails
                        PopHashMap2["Profile Name"] = userDetails!!.getNickName()
                        // Empty categories are stored back into the fields as "0", so later events
                        // see "0" too.
                        if (primaryCategory == null || primaryCategory == "") primaryCategory =
                            "0"
                        PopHashMap2["Primary Category"] = primaryCategory
                        if (secondaryCategory == null || secondaryCategory == "") secondaryCategory =
                            "0"
                        PopHashMap2["Secondary Category"] = secondaryCategory
                        PopHashMap2["Magazine Origin"] = magazineOrigin
                        PopHashMap2["Clip ID"] = data.getStringExtra("clip_id")
                        PopHashMap2["Clip Page No"] = clipPageNo
                        AppUtils.trackNewClips(this, PopHashMap2)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (data.getStringExtra("message") != null) {
                    val dialog_frag = PostClipDialog.newInstance()
                    dialog_frag.configure(data.getStringExtra("message"), false, true)
                    dialog_frag.show(supportFragmentManager, "Post_clipdialog")
                }
            } else if (resultCode == cropRequestCode) {
                // the crop screen's result: its data is the cropped clip's file
                cacheFile = File(data.data!!.path!!)
                if (!isFinishing) {
                    if (cropMode.equals("crop", ignoreCase = true)) {
                        this.openPostClip()
                    }
                    val clippinghashmap = HashMap<String, String>()
                    clippinghashmap["Action"] = "Done"
                    clippinghashmap["OS"] = "Android"
                    AppUtils.trackClippingPage(appContext, clippinghashmap)
                }
            }
        }
    }
    private var readerFlag = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Returns early when the stored code already matches the new orientation ("1" portrait,
        // "2" landscape). Code "3" never matches, so landscape in page mode 3 always runs the full
        // update.
        if ((orientation == "1" && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
            (orientation == "2" && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return
        }
        // Set only after the early return, so a matching orientation leaves it unchanged.
        configChanged = true
        if (isFromShare && tapTargetPrompt != null) {
            tapTargetPrompt!!.dismiss()
        }

        if (readerView != null) {
            val p = UserPrefs.getInstance(this)
            // Page mode falls back to the current viewMode when nothing is stored.
            isDownloading2 = p.getIntWithDefault("reader_page_mode", viewMode) == 3

            // Minimum zoom rises to zoomLimit only in landscape with page mode 3; the current
            // scale is reset to that minimum.
            ReaderView.minScale = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && isDownloading2) {
                ReaderView.zoomLimit
            } else {
                1f
            }
            ReaderView.scale = ReaderView.minScale
            // Requires displayMetrics to be set; screen size is refreshed because width and height
            // change on rotation.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            screenHeight = displayMetrics!!.heightPixels
            screenWidth = displayMetrics!!.widthPixels

            val isPdfSearch = readerView!!.displayedView is WebPageView
            var pages = 2

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                viewMode = 1
                landscapeOptionsView!!.visibility = View.GONE
                // Old option views are removed before the orientation layout is added, and
                // bindViews takes the new view.
                optionsContainer!!.removeAllViews()
                val infl = LayoutInflater.from(appContext)
                val `in` = infl.inflate(R.layout.pdf_reader_options_new, null)
                optionsContainer!!.gravity = Gravity.CENTER
                optionsContainer!!.addView(`in`)
                bindViews(`in`)
                bottomBar!!.orientation = LinearLayout.VERTICAL
                bottomBar!!.findViewById<View>(R.id.single_double_page_switch)!!.visibility = View.GONE
                pages = 2
            } else {
                viewMode = 2
                optionsContainer!!.removeAllViews()
                val infl = LayoutInflater.from(appContext)
                val `in` = infl.inflate(R.layout.pdf_reader_options_land, null)
                optionsContainer!!.gravity = Gravity.CENTER_HORIZONTAL
                optionsContainer!!.addView(`in`)
                bindViews(`in`)
                pages = 1
                landscapeOptionsView!!.visibility = View.VISIBLE
            }

            // With currentMode 0 no offset applies; otherwise later index maths subtracts the
            // counted pages.
            val extraDouble = if (currentMode == 0) 0 else {
                // Pages before the current view; e.g. displayedViewIndex 3 gives 5 when pages is
                // 2, or 3 when pages is 1.
                val pagesBefore = if (pages == 2) {
                    (readerView!!.displayedViewIndex * 2) - 1
                } else {
                    readerView!!.displayedViewIndex
                }
                countLocalPagesBefore(pagesBefore)
            }

            // In page mode 3 the index is reassigned unchanged, skipping the page conversion
            // below.
            if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && isDownloading2) {
                readerView!!.displayedViewIndex = readerView!!.displayedViewIndex
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait index doubles the clip page; e.g. clipPageNo 4, extraDouble 0 gives 7,
                // or 8 when a WebPageView is shown. Negative results are clamped to 0.
                var page = if (isPdfSearch) {
                    (clipPageNo * 2) - extraDouble
                } else {
                    (clipPageNo * 2) - 1 - extraDouble
                }
                if (page < 0) page = 0
                // Preview always uses the doubled index without the minus one, replacing the value
                // just computed.
                if (isPreview) {
                    page = (clipPageNo * 2) - extraDouble
                    if (page < 0) page = 0
                }
                readerView!!.displayedViewIndex = page
            } else {
                // Landscape index is the ceiling of half the adjusted clip page, then the offset
                // is added back; e.g. clipPageNo 7, extraDouble 0 gives 4, and clipPageNo 6 gives
                // 3.
                val page = if ((clipPageNo - extraDouble) % 2 == 0) {
                    (clipPageNo - extraDouble) / 2
                } else {
                    (clipPageNo - extraDouble) / 2 + 1
                }
                readerView!!.displayedViewIndex = page + extraDouble
            }

            // The code is parsed with toInt() when saved, so it must stay numeric: "1" portrait,
            // "3" landscape in page mode 3, "2" other landscape.
            orientation = if (viewMode == 1) {
                "1"
            } else if (viewMode == 2 && isDownloading2) {
                "3"
            } else {
                "2"
            }

            if (readerView != null) {
                val preferences = getPreferences(Context.MODE_PRIVATE)
                val editor = preferences.edit()
                // The saved page is keyed by magazine and issue and excludes added pages; e.g.
                // index 10 with addedPageCount 2 stores 8.
                if (viewMode == 1 || (viewMode == 2 && isDownloading2)) {
                    editor.putInt("page$magazineId2$issueId2", lastDisplayedPage - addedPageCount)
                } else {
                    editor.putInt("page$magazineId2$issueId2", readerView!!.displayedViewIndex - addedPageCount)
                }
                editor.putInt("currentAddPageCount", addedPageCount)
                editor.putInt("currentOrientation$magazineId2$issueId2", (orientation!!).toInt())
                editor.apply()
                // reader_page_mode is written only outside portrait, so a stored 2 or 3 survives a
                // turn to portrait and is read back on the next rotation.
                if (viewMode != 1) {
                    val userPrefs = UserPrefs.getInstance(this)
                    userPrefs.putInt("reader_page_mode", (orientation!!).toInt())
                }
            }

            refreshDisplayedPage()

            // Dialog width is a fraction of the real screen width; e.g. 1080 px portrait with
            // articleId "1" gives 972.
            if (dialogFragment2 != null && !isFinishing) {
                if (dialogFragment2!!.isAdded) {
                    val display = windowManager.defaultDisplay
                    val outMetrics = DisplayMetrics()
                    display.getRealMetrics(outMetrics)
                    val width = outMetrics.widthPixels
                    if (orientation == "1" && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (articleId.equals("1", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else if (articleId.equals("2", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .7).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .5).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        }
                    } else {
                        if (articleId.equals("1", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .5).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else if (articleId.equals("2", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .4).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .2).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        }
                    }
                }
            }
        }
    }

    fun refreshDisplayedPage() {
    }

    private var isDestroyed: Boolean = false
    private var flagP1: Boolean = false
    private var contentKey2: String? = null
    private val readTimer = Stopwatch()
    private var awaitingConnection: Boolean = false
    private var imageUrl2: String? = null
    private var mHasToShowSubscription: Boolean = false

    private lateinit var documentHelper: ImageLoader
    private var bitmap: Bitmap? = null

    private lateinit var analyticsHelper: AppShareHelper
    private var deviceType: String? = null

    private var gender: String? = null

    private var sizeDataReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf)

        // The timer starts before any setup, so the duration read in onDestroy covers the whole
        // session.
        readTimer.start()

        documentHelper = ImageLoader(applicationContext)

        // A "sizeData" broadcast stores the received intent and reloads the PDF. The receiver is
        // kept so that onDestroy can unregister it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                pendingIntent = intent
                showSelectionShowcase()
            }
        }.also { sizeDataReceiver = it }, IntentFilter("sizeData"))

        // When the native library cannot be loaded, the error is only logged and pdfiumCore stays
        // null. Anything that renders pages must cope with that.
        try {
            pdfiumCore = PdfiumCore(this)
        } catch (e: UnsatisfiedLinkError) {
            ErrorReporter.logException(e)
        }

        hawkUtil = HawkUtil.getInstance(this)
        issueSharePrefs = getSharedPreferences("ISSUE_SHARE_COUNT", MODE_PRIVATE)
        issueShareEditor = issueSharePrefs!!.edit()
        database = MagazineDatabase(this)
        // The database must be opened before getUserDetails and getMagazineData are called.
        database!!.openDatabase()
        analytics = DatabaseHelper(this)

        userDetails = database!!.getUserDetails()

        // isFromShare is read from the "showcase_shown_forclips" preference, which defaults to
        // false.
        isFromShare = UserPrefs.getInstance(this).getBoolean("showcase_shown_forclips", false)

        window.setBackgroundDrawable(
            ContextCompat.getDrawable(this, R.drawable.background_black_and_white_drawable)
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
            appVersionName = pInfo.versionName ?: ""
            lastPageIndex = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorReporter.logException(e)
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
            busy = UserPrefs.getInstance(this@PDFActivity)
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
            if (AppUtils.hasActiveTransport(this) && UserPrefs.getInstance(
                    this
                )
                    .getIntWithDefault("is_shop_enabled", 1) == 1
            ) {
                fetchRichMediaShop()
            }

            isLibrary = intent.getBooleanExtra("isLib", false)
            // Marks the home continue-reading list for a refresh.
            UserPrefs.getInstance(this)
                .setBoolean("home_contimue_read_refresh", true)
            guestEvrivo = UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "")
            FlurryAgent.onStartSession(this)
            if (intent.hasExtra("readType")) readType = intent.getStringExtra("readType")
            // The preference is written even when the "readType" extra is absent, so the stored
            // value can be null.
            UserPrefs.getInstance(this).putStringValue(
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
            loadingDialog = (
                    LoadingDialog(this)
                    )
            loadingDialog!!.setCanceledOnTouchOutside(false)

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
            setupViews()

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
                        getIssueDetails(savedInstanceState)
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
                        getIssueDetails(savedInstanceState)
                    }
                } else {
                    getIssueDetails(savedInstanceState)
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
            findViewById<View>(
                android.R.id.content
            )!!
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

        val totalDuration = "Duration : ${readTimer.formattedElapsed} "
        println(totalDuration)

        // With no articles loaded, magid, issid and totalpages fall back to "0". "pagesread" is
        // the size of bookmarkList.
        val analytics = mapOf(
            "magid" to (articles.firstOrNull()?.magid ?: "0"),
            "issid" to (articles.firstOrNull()?.issueid ?: "0"),
            "readtype" to TierResolver.tierLabel(readType).lowercase(),
            "duration" to readTimer.formattedElapsed,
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
                            trackAdCampaign(v.buildAdTrack())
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
        currentTask = object : CoroutineAsyncTask<Void?, Void?, Void?>("mDestroyTask") {
            override fun doInBackground(vararg params: Void?): Void? {
                if (isNetworkLoaded() && getIssueUrl() != null) {
                    val sequence: CharSequence? = getIssueUrl()
                    if (sequence!!.length != 0) {
                        renameAndDelete(File(getIssueUrl()!!))
                    }
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                setAsyncTask(this@PDFActivity, null)
            }
        }
        currentTask!!.execute()
        // The receiver was registered in onCreate on both the fresh and the relaunch path.
        unregisterReceiver(connectivityReceiver)
        sizeDataReceiver?.let { androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * The pending-connection flag is cleared first. The purchase is then synced with the current
     * user token, campaign id and login partner id.
     */
    override fun onInternetConnected(purchase: Purchase) {
        awaitingConnection = false

        val updatedToken: String = UserPrefs.getInstance(this)
            .getUserTokenFrom(this)
        val loginPartnerId: String =
            UserPrefs.getInstance(this@PDFActivity)
                .getStringPref("login_partner_id")
        val purchaseSyncTask: PurchaseSyncTask =
            PurchaseSyncTask(
                this@PDFActivity, purchase, updatedToken,
                getCampaignId(), loginPartnerId
            )
        purchaseSyncTask.execute()
    }
    private var runnable1: Runnable? = null
    private var show: Runnable? = null
    private var hide: Runnable? = null
    private var lastSyncTime = 0L
    private var android_id: String? = null
    private var notes: String? = null
    private var bookmarkType: Int = 0
    private var isScreenShot = false
    private var isRateDialogShown = false
    private var pdfList: ArrayList<PdfItem?> = ArrayList()
    private var ezreader: String? = null
    private var issueResults: ArrayList<*>? = null
    private var isViewOnly: String? = null
    private var pageNumberLink: String? = null
    private val articlesList = ArrayList<Articles?>()
    private val existedArray = ArrayList<Any?>()

    override fun onInternetNotConnected(purchase: Purchase) {
        val purchaseDialog = PurchaseDialogFragment(purchase, false, true, this)
        purchaseDialog.show(supportFragmentManager, "Check Network")
    }

    // The progress message shows even when doSync is false. The false argument marks an issue
    // sync, not a subscription sync.
    override fun onIssueSyncCompleted(doSync: Boolean) {
        showProgressMessage(
            resources.getString(R.string.verfying_your_purchase)
        )
        if (doSync) {
            updateSubscription(false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Set for every key, not only back.
        isPageNotReady = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Only the else-if branch finishes the activity. The first branch just sets
            // isFirstTime without setting a result, and a back press matching neither branch also
            // leaves without one.
            if (UserPrefs.getInstance(this).appCount > 10 && !isPreview && !UserPrefs.getInstance(this).isFirstTime) {
                UserPrefs.getInstance(this).isFirstTime = true
            } else if (System.currentTimeMillis() - UserPrefs.getInstance(this).getRateUsTime() <= 1296000000L // 15 days

                || isPreview ||

                !UserPrefs.getInstance(this).isRateDialogShown
            ) {
                if (readerView != null) {
                    // The view index is 0-based, and checkLastPage is given the 1-based number.
                    checkLastPage(readerView!!.displayedViewIndex + 1)
                }

                // A bookmark launch outside the issue screen returns code 104 with an empty
                // intent. Every other exit returns 150 with the built intent.
                if (sourceType.equals(
                        "bookmark",
                        ignoreCase = true
                    ) && !isIssueScreen
                ) {
                    buildResultIntent()
                    val resultIntent = Intent()
                    setResult(104, resultIntent)
                    finish()
                } else {
                    setResult(150, buildResultIntent())
                    finish()
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        var pageNo = "0"
        if (readerView != null) {
            addedPageCount = 0
            // Page index depends on the layout. Modes 1 and 2-while-downloading use the view index
            // as is; otherwise each view holds two pages, so view 3 maps to page 5, and view 0
            // maps to -1, which makes the loop below run zero times.
            currentPage = if (viewMode == 1) {
                readerView!!.displayedViewIndex
            } else if (viewMode == 2 && isDownloading2) {
                readerView!!.displayedViewIndex
            } else readerView!!.displayedViewIndex * 2 - 1

            if (currentMode != 0) {
                // Counts pages before currentPage whose devicePath is empty. Example: if 2 of the
                // first 9 pages have an empty path, addedPageCount is 2. The saved position below
                // subtracts this.
                for (k in 0 until currentPage) {
                    if (k < pdfList.size) if (pdfList[k]!!.devicePath == "") addedPageCount++
                }
            }
            try {
                // Read analytics are sent only for content not marked downloaded.
                if (!isDownloaded) {
                    if (isBookmarked4) {

                        recordSessionTime(lastSessionTime ?: "")
                        Log.e("@@@@OnPause", "" + bookmarkList.size + articleList.size)

                        try {
                            // Article ids containing a comma are skipped. The check runs only when
                            // articleList is non-empty, and articleList is read at the same index
                            // as bookmarkList.
                            for (i in bookmarkList.indices) {
                                if (articleList.size > 0) if (articleList[i] != null && articleList[i]!!.contains(
                                        ","
                                    )
                                ) {
                                    continue
                                }
                                analyticsHelper!!.recordPageRead(
                                    magazineId,
                                    issueId,
                                    userId,
                                    if (readType != null) readType else "0",
                                    bookmarkList[i].orientation,
                                    bookmarkList[i].isInteractive,
                                    articleList[i],
                                    bookmarkList[i].pageNo,
                                    articleId,
                                    platform,
                                    bookmarkList[i].dateTime,
                                    country,
                                    gender,
                                    accessMessage,
                                    formatType,
                                    defaultValue,
                                    userDetails,
                                    "",
                                    ""
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorReporter.logException(e)
                        }
                        // An early return here skips everything after it, including the Flurry
                        // log, clearing the lists, saving the page position, the shortcuts and
                        // ending the Flurry session.
                        if (calculateTotalDuration().contains(",")) {
                            return
                        }
                        if (isLibrary) {
                            FlurryAgent.onStartSession(this@PDFActivity)
                            FlurryTracker(this@PDFActivity).logLibrarySession(
                                magazineId,
                                issueId,
                                isViewOnly,
                                calculateTotalDuration()
                            )
                            FlurryAgent.onEndSession(this@PDFActivity)
                        }

                        // a set library id takes the place of the format type
                        var libraryOrFormat = formatType
                        // Applies only when libraryId is non-empty and not "0".
                        if (libraryId != null && libraryId!!.isNotEmpty() && !libraryId.equals(
                                "0",
                                ignoreCase = true
                            )
                        ) {
                            libraryOrFormat = libraryId
                        }

                        var language: String
                        // Language comes from the first article. If that is blank, it falls back
                        // to magazineLanguage, and then to an empty string.
                        if (articlesList.isNotEmpty()) {
                            language = articlesList[0]?.language ?: ""
                            if (language.isBlank()) {
                                language = magazineLanguage ?: ""
                            }
                        } else {
                            language = magazineLanguage ?: ""
                        }

                        analyticsHelper!!.recordReadSession(
                            magazineId,
                            issueId,
                            userId,
                            android_id,
                            readType,
                            elapsedSeconds(),
                            "" + bookmarkList.size,
                            articleId,
                            platform,
                            sessionTime,
                            issueTitle,
                            contentKey2,
                            country,
                            gender,
                            accessMessage,
                            libraryOrFormat,
                            pageNumberLink,
                            defaultValue,
                            magazineName,
                            category,
                            bookmarkList[0].orientation,
                            primaryCategory,
                            language
                        )


                    } else {
                        Log.e("@@@@OnPause", "issetfalse")
                    }
                    if (isDownloading4) {
                        for (i in eventList.indices) {

                            // pageHeights is read at the same index as eventList. Entries
                            // containing a comma are not recorded.
                            if (!pageHeights[i].contains(",")) {
                                analyticsHelper!!.recordPageEvent(
                                    magazineId,
                                    userId,
                                    issueId,
                                    eventList[i].isInteractive,
                                    pageHeights[i],
                                    eventList[i].pageNo,
                                    articleId,
                                    platform,
                                    eventList[i].dateTime,
                                    formatType,
                                    eventList[i].eventName,
                                    eventList[i].value
                                )
                            }
                        }
                    }

                    if (AppUtils.isVodafoneSpReferral(this@PDFActivity)) {
                        try {
                            val preferences = getSharedPreferences("referral", Context.MODE_PRIVATE)
                            val referrer = preferences.getString("referrer", "")
                            val map = JSONObject()
                            map.put("Magazine Name", magazineName)
                            map.put("Issue Name", issueName)
                            map.put("Time", elapsedSeconds())
                            map.put("Page Read", "" + bookmarkList.size)
                            map.put("P Category", primaryCategory)
                            map.put("S Category", secondaryCategory)
                            map.put("Type", isViewOnly)
                            map.put("Referrer", referrer)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorReporter.logException(e)
                        }
                    }


                    // Any readType not listed maps to an empty name.
                    var readTypeName = ""
                    if (readType == "1") {
                        readTypeName = "Gold"
                    } else if (readType == "2") {
                        readTypeName = "Gold Lite"
                    } else if (readType == "3") {
                        readTypeName = "Magazine Subscription"
                    } else if (readType == "4") {
                        readTypeName = "Single Issue"
                    } else if (readType == "5") {
                        readTypeName = "Free"
                    } else if (readType == "6") {
                        readTypeName = "Library"
                    } else if (readType == "7") {
                        readTypeName = "Preview"
                    } else if (readType == "16") {
                        readTypeName = "SRZ"
                    }

                    val hashMap = HashMap<String, Any?>()
                    hashMap["MagazineID"] = magazineId
                    hashMap["Magazine Name"] = magazineName
                    // Precedence: Gold needs both an active Gold record and goldFlag "1". After
                    // that SRZ wins if the magazine has smart-zone access. Otherwise the code
                    // mapped above is used.
                    if (database!!.hasActiveGoldAccess(userDetails!!.uuID, "1") && goldFlag == "1") {
                        hashMap["Read Type"] = "Gold"
                    } else {


                        if (database!!.isEvriVoAccessible(magazineId)) {
                            hashMap["Read Type"] = "SRZ"
                        } else {
                            hashMap["Read Type"] = readTypeName
                        }


                    }

                    if (goldFlag == "1") {
                        hashMap["Is Gold"] = 1
                    } else {
                        hashMap["Is Gold"] = 0
                    }

                    // A null or non-numeric ageRating throws here. The catch below then skips
                    // tracking and leaves the lists uncleared.
                    hashMap["Age Rating"] = Integer.parseInt(ageRating)
                    hashMap["Issue ID"] = issueId
                    hashMap["OS"] = "Android"
                    hashMap["Magazine Language"] = magazineLanguage
                    // A null or empty category is replaced with "0" and written back to the field,
                    // so later pauses see "0" too.
                    if (primaryCategory == null || primaryCategory == "") {

                        primaryCategory = "0"
                    }
                    hashMap["Primary Category"] = primaryCategory
                    if (secondaryCategory == null || secondaryCategory == "") {
                        secondaryCategory = "0"
                    }
                    hashMap["Secondary Category"] = secondaryCategory



                    hashMap["Magazine Origin"] = magazineOrigin
                    // Without an issue id no read is tracked. A tech error carrying the user id is
                    // sent instead.
                    if (issueId != null) {
                        AppUtils.trackMagazineRead(this, hashMap)
                    } else {
                        val jsonObject = StringBuffer()
                        if (userDetails != null) {
                            jsonObject.append(userDetails!!.userID)
                            jsonObject.append("Issue id is null ")
                        }
                        val jsonObject1 = HashMap<String, Any?>()
                        jsonObject1["userId"] = jsonObject
                        AppUtils.trackTechError(this, jsonObject1)
                    }
                    this.isOffline = true
                    //Handle campaign pages
                    val campaignSrzId =
                        UserPrefs.getInstance(this).getStringWithDefault("campaign_srz_id", "")

                    // The campaign page counter grows by the number of pages read, and only while
                    // a campaign id is stored.
                    if (campaignSrzId.length > 0) {
                        UserPrefs.getInstance(this).putInt(
                            "campaignPages",
                            UserPrefs.getInstance(this).getInt("campaignPages") + bookmarkList.size
                        )
                    }
                    // Clearing after sending keeps the next pause from recording the same pages
                    // again.
                    bookmarkList.clear()
                    eventList.clear()
                    articleList.clear()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }


            if (readerView != null) {
                val edit = getPreferences(Context.MODE_PRIVATE).edit()
                if (this.viewMode != 1 && (this.viewMode != 2 || !isDownloading2)) {
                    // In the two-page layout this saves the raw view index, not currentPage, minus
                    // the inserted pages. Example: view 5 with 2 inserted pages saves 3.
                    edit.putInt("page$magazineId$issueId", readerView!!.displayedViewIndex - addedPageCount)
                } else
                    edit.putInt("page$magazineId$issueId", currentPage - addedPageCount)


                edit.putInt("currentAddPageCount", addedPageCount)
                // orientation holds the reader's integer code ("1", "2" or "3"), set when it was
                // created and on each turn or page-mode change.
                edit.putInt("currentOrientation$magazineId$issueId", Integer.parseInt(orientation))

                edit.apply()
                // reader_page_mode is left unchanged while in mode 1.
                if (viewMode != 1) {
                    UserPrefs.getInstance(this).putInt("reader_page_mode", Integer.parseInt(orientation))
                }

                UserPrefs.getInstance(this).putInt("reader_orientation", Integer.parseInt(orientation))

            }
        }

        if (!isPreview) {
            // ShortcutManager exists from API 25.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val shortcutManager = getSystemService(ShortcutManager::class.java)

                // pageNo stays "0" unless the displayed view is a PageView.
                if (readerView != null && readerView!!.displayedView is PageView) {
                    pageNo = readerView!!.displayedViewIndex.toString()
                }

                val intentMag = Intent(this, IssueActivityNew::class.java)
                intentMag.putExtra("magazine_id", magazineId)
                intentMag.putExtra("isPush", "1")
                intentMag.putExtra("issueId", issueId)
                intentMag.putExtra("pNo", (pageNo))
                intentMag.action = Intent.ACTION_VIEW
                val shortcut = ShortcutHelper.newShortcutBuilder(this, "pdf")
                    .setShortLabel("Last read")
                    .setLongLabel("Last read (" + magazineName + ")")
                    .setIcon(Icon.createWithResource(appContext, R.drawable.app_shortcut_mag))
                    .setIntent(intentMag)
                    .build()
                with(UserPrefs.getInstance(this)) {
                    putStringValue("shortcut_issue_id", issueId
                    )
                    putStringValue("shortcut_issue_name", issueName
                    )
                    putStringValue("shortcut_mag_id", magazineId)
                    putStringValue("shortcut_mag_name", magazineName)
                    putStringValue("shortcut_page_no", pageNo)
                }

                val intentMycollection = Intent(this, HomeActivity::class.java)
                intentMycollection.putExtra("fragment", "mycollections")
                intentMycollection.action = Intent.ACTION_VIEW
                val mycollectionShortcut = ShortcutHelper.newShortcutBuilder(this, "mycollection")
                    .setShortLabel("My Collections")
                    .setLongLabel("My Collections")
                    .setIcon(Icon.createWithResource(appContext, R.drawable.app_shortcut_mycollection))
                    .setIntent(intentMycollection)
                    .build()

                val intentSearch = Intent(this, SearchNewActivity::class.java)
                intentSearch.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                intentSearch.action = Intent.ACTION_VIEW
                val searchShortcut = ShortcutHelper.newShortcutBuilder(this, "search")
                    .setShortLabel("Search")
                    .setLongLabel("Search")
                    .setIcon(Icon.createWithResource(appContext, R.drawable.app_shortcut_search))
                    .setIntent(intentSearch)
                    .build()

                // Replaces all dynamic shortcuts, so the list always holds exactly these three.
                shortcutManager!!.dynamicShortcuts =
                    ArrayUtils.asFixedList(*arrayOf(mycollectionShortcut, searchShortcut, shortcut)) as List<android.content.pm.ShortcutInfo>
            }
        }
        // Closes the timed PageRead event and the Flurry session opened in onResume.
        FlurryAgent.endTimedEvent("PageRead")

        FlurryAgent.onEndSession(this@PDFActivity)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        if (isMenuVisible) {

            showControls()
        } else {
            showControls()

        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        //flurryAnalytics
        try {

            // Each resume restarts the sync clock and marks the page as not ready until the reader
            // reports otherwise.
            lastSyncTime = System.currentTimeMillis()
            isPageNotReady = true

            FlurryAgent.onStartSession(appContext)
            FlurryAgent.logEvent("PageRead", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Pending callbacks are removed only when all four are set. If any one is null, none are
        // removed.
        if (handler != null && runnable1 != null && show != null && hide != null) {
            handler!!.removeCallbacks(runnable1!!)
            handler!!.removeCallbacks(show!!)
            handler!!.removeCallbacks(hide!!)
        }

        updatePageIndicator()
        // The database is created and opened once and then reused. onPause relies on it being
        // non-null.
        if (database == null) {
            database = MagazineDatabase(this)
            database!!.openDatabase()
        }

        startLoadTask()


        // super.onResume runs after the reader state is refreshed.
        super.onResume()
    }

    // Same as the issue sync, but passes true for a subscription.
    override fun onSubSyncCompleted(doSync: Boolean) {
        showProgressMessage(
            resources.getString(R.string.verfying_your_purchase)
        )
        if (doSync) {
            updateSubscription(true)
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The system can drop immersive flags when focus changes, so they are reapplied
            // whenever focus returns.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onToggled(isFavourite: Boolean) {


        // The dialog is dismissed only while the activity is not finishing. The icons are updated
        // either way.
        if (!isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }

        updateFavoriteIcons(isFavourite)
    }

    fun getPageNumber(): Int {
        return pageNumber?.toIntOrNull() ?: 0
    }
    private var shouldScrollToArticle = false
    private var magId: String? = null

    fun renderPatch(
        page: Int,
        density: Int,
        pageHeight: Int,
        startX: Int,
        startY: Int,
        patchX: Int,
        patchY: Int,
        campaignId: String
    ): Bitmap? {
        // Any failure in here, including a null pdfiumCore or appValues hitting !!, ends in a
        // catch below and makes the method return null.
        try {
            val pdfDocument: PdfDocument
            // An empty campaignId means an issue page read from pdfPath; any other value selects
            // that campaign's ad file.
            if (campaignId.isEmpty()) {
                val descriptor = ParcelFileDescriptor.open(
                    File("$pdfPath/$page.pdf"),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )

                // Only editionName "1" uses the password field; every other edition uses
                // appValues.wordKey().
                if (editionName == "1") {
                    if (password!!.contains("_v2_")) {
                        descriptor.close()
                        val oldBytes = readFileBytes(File("${pdfPath}/$page.pdf"))
                        // The array is one byte shorter than the file, e.g. 5 bytes
                        // [b0,b1,b2,b3,b4] become [b0,b2,b3,b4]. An empty file gives a size of -1,
                        // which throws and is caught.
                        val newBytes = ByteArray(oldBytes.size - 1)

                        // Copies the file without its second byte.
                        for (i in 0..<oldBytes.size -1) {
                            if (i >= 1) {
                                newBytes[i] = oldBytes[i + 1]
                            } else if (i < 1) {
                                newBytes[i] = oldBytes[i]
                            }
                        }

                        // The per-page password adds the page number plus one, e.g. "abc_v2_" for
                        // page 3 gives "abc_v2_4", while the file name uses page itself.
                        pdfDocument = pdfiumCore!!.newDocument(
                            newBytes, password + (page + 1)
                        )
                    } else {
                        pdfDocument = pdfiumCore!!.newDocument(descriptor, password)
                    }

                } else {
                    pdfDocument = pdfiumCore!!.newDocument(descriptor, appValues!!.wordKey())
                }
            } else {
                // Only viewMode 1 reads the portrait ad; any other value reads the "_land.pdf"
                // file, e.g. campaign "c1" gives ads/c1/c1_land.pdf.
                val adPath = if (viewMode == 1) {
                    EvrorexApp.storagePath + "/ads/" + campaignId + "/" + campaignId + ".pdf"
                } else {
                    EvrorexApp.storagePath + "/ads/" + campaignId + "/" + campaignId + "_land.pdf"
                }

                pdfDocument = pdfiumCore!!.newDocument(
                    ParcelFileDescriptor.open(
                        File(adPath), ParcelFileDescriptor.MODE_READ_ONLY
                    )
                )
            }
            // Page index 0 is always used, because the page number picks the file, not a page
            // inside it.
            pdfiumCore!!.openPage(pdfDocument, 0)

            // RGB_565 takes two bytes per pixel and has no alpha, so a 512x512 patch needs 512
            // KiB.
            val patch = Bitmap.createBitmap(patchX, patchY, Bitmap.Config.RGB_565)
            pdfiumCore!!.renderPageBitmap(
                pdfDocument, patch, 0,
                -startX, -startY, density, pageHeight, false
            )

            if (pdfiumCore != null && pdfDocument != null){
                pdfiumCore!!.closeDocument(pdfDocument)
            }

            return patch
        } catch (e: OutOfMemoryError) {
            ErrorReporter.logException(e)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
        }
        return null
    }

    fun measurePage(pageno: Int, campaignId: String, isPortrait: Boolean): PointF {
        try {
            // This local shadows the password field; for ad pages it stays empty.
            var password = ""
            val descriptor: ParcelFileDescriptor

            if (campaignId.isEmpty()) {
                descriptor = ParcelFileDescriptor.open(
                    File("$pdfPath/$pageno.pdf"),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
                if (editionName == "1") {
                    password = this.password ?: ""
                } else {
                    password = appValues!!.wordKey()
                }
            } else if (isPortrait) {
                descriptor = ParcelFileDescriptor.open(
                    File(
                        EvrorexApp.storagePath
                            + "/ads/" + campaignId + "/" + campaignId
                            + ".pdf"
                    ), ParcelFileDescriptor.MODE_READ_ONLY
                )
            } else {
                descriptor = ParcelFileDescriptor.open(
                    File(
                        EvrorexApp.storagePath
                            + "/ads/" + campaignId + "/" + campaignId
                            + "_land.pdf"
                    ), ParcelFileDescriptor.MODE_READ_ONLY
                )
            }

            val pdfDocument: PdfDocument
            if (password.endsWith("_v2_")) {
                pdfDocument = pdfiumCore!!.newDocument(descriptor, password)
            } else {
                pdfDocument = pdfiumCore!!.newDocument(descriptor, password)
            }

            pdfiumCore!!.openPage(pdfDocument, 0)

            val pageWidth = pdfiumCore!!.getPageWidthPoint(pdfDocument, 0)
            val pageHeight = pdfiumCore!!.getPageHeightPoint(pdfDocument, 0)

            if (campaignId.isEmpty()) {
                // Issue pages pass pageno; ads pass campaignId, with a separate call for each
                // orientation.
                pdfiumCore!!.setPageSize(pageno, PointF(pageWidth.toFloat(), pageHeight.toFloat()))
            } else {
                if (isPortrait) {
                    pdfiumCore!!.setAdPageSize(campaignId,PointF(pageWidth.toFloat(), pageHeight.toFloat()));
                } else {
                    pdfiumCore!!.setAdLandscapePageSize(campaignId, PointF(pageWidth.toFloat(), pageHeight.toFloat()));
                }
            }

            // Both fit sizes are computed for every page. Issue pages pass both results to H, as 1
            // and 2, while an ad passes only the one matching isPortrait to E.
            val portraitImageSizeFloat = computeFitSize(pageWidth, pageHeight, true)
            val bookmarkstoarray = pdfiumCore!!.mapPageLinks(
                pdfDocument,
                portraitImageSizeFloat.x.toInt(), portraitImageSizeFloat.y.toInt()
            )

            if (campaignId.isEmpty()) {
                pdfiumCore!!.setPageLinks(pageno, bookmarkstoarray, 1)
            } else {
                if (isPortrait) {
                    pdfiumCore!!.setAdPageLinks(campaignId, bookmarkstoarray, 1)
                }
            }

            val landscapeImageSizeFloat = computeFitSize(pageWidth, pageHeight, false)
            val contentsArray = pdfiumCore!!.mapPageLinks(
                pdfDocument,
                landscapeImageSizeFloat.x.toInt(), landscapeImageSizeFloat.y.toInt()
            )

            if (campaignId.isEmpty()) {
                pdfiumCore!!.setPageLinks(pageno, contentsArray, 2)
            } else {
                if (!isPortrait) {
                    pdfiumCore!!.setAdPageLinks(campaignId, contentsArray, 2)
                }
            }

            if (campaignId.isEmpty()) {
                val hasAnnots: Boolean = pdfiumCore!!.hasAnnotations(pdfDocument, 0)
                if (hasAnnots) {
                    // The same file is parsed again with the password resolved above; link bounds
                    // are only gathered for issue pages.
                    val annotMap = parseRectangles("$pdfPath/$pageno.pdf", password)
                    if (annotMap != null && annotMap.size > 0) {
                        val boundsPortrait: MutableList<PdfDocument.Link> = ArrayList<PdfDocument.Link>()
                        val boundsLandscape: MutableList<PdfDocument.Link> = ArrayList<PdfDocument.Link>()

                        for (item in annotMap) {
                            val portraitBounds = pdfiumCore!!.mapRectToDevice(
                                pdfDocument, 0, 0, 0,
                                portraitImageSizeFloat.x.toInt(), portraitImageSizeFloat.y.toInt(), 0, item.bounds
                            )
                            // Each rectangle's text gets a "MEDIA:" prefix, e.g. "clip1" becomes
                            // "MEDIA:clip1".
                            boundsPortrait.add(PdfDocument.Link(portraitBounds, 0, "MEDIA:" + item.text))

                            val landscapeBounds = pdfiumCore!!.mapRectToDevice(
                                pdfDocument, 0, 0, 0,
                                landscapeImageSizeFloat.x.toInt(), landscapeImageSizeFloat.y.toInt(), 0, item.bounds
                            )
                            boundsLandscape.add(PdfDocument.Link(landscapeBounds, 0, "MEDIA:" + item.text))
                        }

                        pdfiumCore!!.setSingleModeHighlightLinks(pageno, boundsPortrait)
                        pdfiumCore!!.setPageHighlightLinks(pageno, boundsLandscape)
                    }
                }
            }

            if (pdfiumCore != null && pdfDocument != null){
                pdfiumCore!!.closeDocument(pdfDocument)
            }

            return PointF(pageWidth.toFloat(), pageHeight.toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
            // On failure a size built from currentPage4 and displayHeight is returned, so callers
            // never receive null.
            return PointF(currentPage4.toFloat(), displayHeight.toFloat())
        }
    }

    // Collects the articles on the given pages into matchedArticles and returns how many matched.
    fun filterArticlesForPages(articles: ArrayList<Articles>, currentPages: ArrayList<Int>): Int {
        var count = 0
        val currentPg: Int
        var nextPg = -1
        matchedArticles.clear()
        // Only the first two entries of currentPages are used; with none, both pages stay -1.
        if (currentPages.size > 0) {
            currentPg = currentPages[0]
        } else {
            currentPg = -1
        }
        if (currentPages.size > 1) {
            nextPg = currentPages[1]
        }
        for (recyclerView in articles) {
            if (recyclerView.pages != null && !TextUtils.isEmpty(recyclerView.pages)) {
                // Page lists are matched as strings after splitting on commas, e.g. "3,4," gives
                // ["3","4"], so an entry written " 4" does not match 4.
                if (ArrayUtils.asFixedList(
                        *recyclerView.pages.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    )
                        .contains(currentPg.toString())
                ) {
                    matchedArticles.add(recyclerView)
                    count = count + 1
                    // The continue keeps an article from being added or counted twice when both
                    // pages match.
                    continue
                } else if (ArrayUtils.asFixedList(
                        *recyclerView.pages.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    )
                        .contains(nextPg.toString())
                ) {
                    matchedArticles.add(recyclerView)
                    count = count + 1
                    continue
                }
            }
            // Articles without a pages list are matched by their single pgno instead.
            if (((recyclerView.pages == null || TextUtils.isEmpty(recyclerView.pages)) && recyclerView.pgno == currentPg.toString()) || recyclerView.pgno == nextPg.toString()) {
                matchedArticles.add(recyclerView)
                count = count + 1
            }
        }
        return count
    }
    private var previousPage = 0
    private var isPageReady: Boolean = false
    private var isCreated = false
    private var mediaFlag = false
    private var articleIntentId: Int = 0
    private var addPageOffset: Int = 0
    private var isSlider: Boolean = false
    private var isOfflineBookmarked: Boolean = false
    private var thumbPosition = 0
    private var hasAccess: Boolean = false
    private var baseUrl: String? = null
    private var archiveId: String? = null
    private var subscriptionId: String? = null
    private var magazineIssues: ArrayList<Any?>? = null
    private var accessType: String? = null
    private var isReaderMode: Boolean = false


    /**
     * Initializes the reader view and adapter, inserts the interactive ad pages
     * and moves the reader to the page that should be shown first.
     */
    fun initReader(savedInstanceState: Bundle?) {
        // ReaderView callbacks: page change, tap, recycle, settle and view change.
        readerView = object : ReaderView(this@PDFActivity, orientationFlag, magazineId2, issueId2) {
            override fun onViewBound(position: Int, v: View) {
            }


            override fun onPageChanged(index: Int) {

                var position = 0
                if (getReaderView()!!.displayedView is PageView) {
                    val pageView = getReaderView()!!.displayedView as PageView
                    pageView.clearSelection()
                }
                getReaderView()!!.refreshLayout()

                updatePageLabel(index)

                if (getPageItems().size > 0) {

                    // This maps the displayed view to a page item. In spread layouts, view 0 is
                    // the cover and view n starts at item 2n-1, minus any blank pages before it.
                    // For example, view 3 with no blank pages gives item 5. Single-page and
                    // double-page mode 2 use the view index as is.
                    position = if (getViewMode() != 1 && (getViewMode() != 2 || !isDownloading2Active())) {
                        run {
                            if (getReaderView()!!.displayedViewIndex == 0) {
                                getReaderView()!!.displayedViewIndex * 2
                            } else {
                                getReaderView()!!.displayedViewIndex * 2 - 1 - countBlankPagesBefore()
                            }
                        }
                    } else {
                        getReaderView()!!.displayedViewIndex
                    }
                    // The last spread can point one past the final item, so the position is
                    // clamped to the last index.
                    if (position >= getPageItems().size) {
                        position = getPageItems().size - 1
                    }

                    if (index != 0) {

                        try {
                            val resultIntent = Intent("getSizeData")
                            val title = getPageItems()[position]?.title ?: "0"
                            // A blank title sends page 0. A non-numeric title throws and is caught
                            // below, so no broadcast is sent.
                            val pageNo = if (!title.isBlank()) {
                                Integer.parseInt(getPageItems()[position]?.title ?: "0")
                            } else {
                                0
                            }
                            resultIntent.putExtra("pageNo", pageNo)
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this@PDFActivity).sendBroadcast(resultIntent)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                setCurrentPage(index)


                val currentPageIndex = getReaderView()!!.displayedViewIndex
                val i = currentPageIndex - countLocalPagesBefore(getReaderView()!!.displayedViewIndex)
                val index1 = getReaderView()!!.displayedViewIndex
                if (shareTask == null) {
                    shareTask = PageRenderer()
                }

                // While the renderer is busy, only a page whose file is missing is queued through
                // setPageOffset. When it is idle, a silent download starts instead.
                if (shareTask!!.status == AsyncTaskStatus.RUNNING) {
                    if (getViewMode() == 2 && !isDownloading2Active()) {
                        val view = getReaderView()!!.displayedView
                        run {
                            // A queued pendingPage is used once and then reset to 0. -1 means
                            // there is nothing to queue.
                            position = if (view != null && view is PDFPageView && !isNetworkLoaded()) {
                                view.page
                            } else if (pendingPage != 0) {
                                val page = pendingPage
                                pendingPage = 0
                                page
                            } else {
                                -1
                            }
                        }

                        if (position != -1) {
                            val file = File("${getIssueUrl()}/$position.pdf")
                            if (!file.exists()) {
                                setPageOffset(position)
                            }
                        }
                    } else {

                        if (index1 < getPageItems().size) {
                            val file = File("${getIssueUrl()}/$index1.pdf")
                            if (!file.exists()) {
                                setPageOffset(index1)
                            }
                        }

                    }
                } else {
                    // i leaves out the local pages before this view, so the file name follows the
                    // issue's own page numbers.
                    val file = File("${getIssueUrl()}/$i.pdf")
                    if (!file.exists()) {

                        downloadTask = DynamicDownloadTask()
                        downloadTask!!.running = true
                        downloadTask!!.execute("" + index1, "" + index1)
                    }
                }

                if (getReaderView()!!.displayedView is SubscribeViewLayout) {

                    showControls()
                }

                if (isNetworkLoaded() && index == 7) {

                    val map = HashMap<String, String>()
                    map["Page"] = "Preview purchase options"
                    map["OS"] = "Android"

                    AppUtils.trackPageView(context, map)

                }


                if (getReaderView()!!.displayedView is PageView) {
                    ReaderView.touchLocked = false
                    val pageView = getReaderView()!!.displayedView as PageView

                    pageView.refreshEasyReadAreas()

                    // Callbacks of pending render and link tasks are detached so that results for
                    // the previous page do not land on this view.
                    val task = pageView.renderTask
                    task?.callback = null

                    val hyperLinkTask = pageView.linkTask

                    if (hyperLinkTask != null) {
                        hyperLinkTask.callback = null
                        refreshDisplayedPage()
                    }

                    // A page view is recorded only when the reader is not busy and the page asks
                    // to be tracked.
                    if (!isBusy() && pageView.shouldTrack) {
                        recordPageView()
                    }

                }

                // Page changes always hide the top and bottom bars.
                if (bottomLinear != null && topLinear != null) {
                    bottomLinear!!.visibility = View.GONE
                    topLinear!!.visibility = View.GONE

                }

                refreshBookmarkIcon()
            }


            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {

                // While text is being selected, a tap neither toggles the controls nor opens
                // links.
                if (!ReaderView.touchLocked) {
                    if (isReaderReady) {
                        showControls()
                    } else {


                        if (getReaderView()!!.displayedView is AdPageView) {
                            val adPdfView = getReaderView()!!.displayedView as AdPDFPageView

                            val interactiveLink = adPdfView.getLinkAt(e.x, e.y)
                            if (interactiveLink != null) {

                                val webUri = interactiveLink.url
                                val interactive = interactiveLink.interactive

                                if (webUri != null && webUri.length != 0) {

                                    // forwardOpenPage runs for every non-empty link. "mgevent"
                                    // links do nothing more. PDF, market and YouTube links only
                                    // send a WebLink event, and all other links open as an
                                    // interactive.
                                    handleLinkTap(webUri, interactive!!.campid, true)

                                    if (!webUri.startsWith("mgevent")) {
                                        if (webUri.endsWith(".pdf") || webUri.startsWith("market") || webUri.contains(
                                                "youtube.com"
                                            )
                                        ) {
                                            analyticsHelper.trackEvent(
                                                getMagazineId(),
                                                lastPageTime,
                                                getEditionName2(),
                                                "1",
                                                "0",
                                                "" + pageIndex,
                                                deviceId,
                                                "Android",
                                                "" + System.currentTimeMillis() / 1000,
                                                getEditionKey(),
                                                "WebLink",
                                                webUri
                                            )
                                        } else {

                                            trackInteraction(webUri, false, interactive)
                                        }
                                    }


                                } else {
                                    if (!isReaderReady)
                                        showControls()
                                    else
                                        showControls()
                                }

                            } else {


                                if (!isReaderReady)
                                    showControls()
                                else
                                    showControls()
                            }

                        } else {

                            if (getReaderView()!!.displayedView is PageView) {
                                val pdfView = getReaderView()!!.displayedView as PDFPageView

                                if (getPageItems().size > 0) {
                                    var index: Int = if (getViewMode() == 1 || (getViewMode() == 2 && isDownloading2Active())) {
                                        getReaderView()!!.displayedViewIndex
                                    } else {
                                        if (getReaderView()!!.displayedViewIndex == 0) {
                                            getReaderView()!!.displayedViewIndex * 2
                                        } else {
                                            getReaderView()!!.displayedViewIndex * 2 - 1 - countBlankPagesBefore()
                                        }
                                    }

                                    if (index >= getPageItems().size) {
                                        index = getPageItems().size - 1
                                    }
                                    // Only "pdf" items carry a numeric title. Other items leave
                                    // the current page unchanged.
                                    if (getPageItems()[index]!!.type == "pdf") {
                                        setCurrentPage(Integer.parseInt(getPageItems()[index]!!.title!!))
                                    }

                                    val interactives = pdfView.findLinkAt(e.x, e.y)

                                    val returnData = pdfView.findLinkPair(e.x, e.y)

                                    val clickablePages =
                                        pdfiumCore!!.getArticles(pageIndex, getViewMode() != 1, isNetworkLoaded())

                                    val pdfClips = pdfiumCore!!.getPdfClips(pageIndex, getViewMode() != 1)

                                    var productIds: Array<String>? = null
                                    if (returnData != null) {
                                        productIds = returnData.first as Array<String>?
                                    }

                                    // A tap is handled in this order: interactive, product,
                                    // article highlight, clip zoom. A later step acts only if none
                                    // of the earlier ones took the tap. If nothing did, the
                                    // controls are toggled.
                                    var adTouch = false

                                    if (interactives != null && interactives.isNotEmpty()) {
                                        handleLinkTap(interactives[0], interactives[1], false)
                                        adTouch = true
                                    }
                                    if (productIds != null && productIds.isNotEmpty()) {
                                        showEcommerceDialog(returnData)
                                        adTouch = true
                                    }

                                    if (clickablePages != null && clickablePages.size > 0) {
                                        for (a in clickablePages) {

                                            val articel = a as Articles

                                            // The tap is moved into unscaled page space: the view
                                            // origin is subtracted and the result divided by
                                            // currentScale. The article rect is divided by the
                                            // same scale. For example, at scale 2 a tap at x 300
                                            // on a view starting at 100 gives x 100.
                                            val mapX = (e.x - pdfView.left)
                                            val mapY = (e.y - pdfView.top)

                                            val x = mapX / ReaderView.scale
                                            val y = mapY / ReaderView.scale
                                            Log.e("click", x.toString() + "-" + y)
                                            Log.e("clickRect", articel.coOrdinatesRect.toString())
                                            val scale = ReaderView.scale
                                            articel.coOrdinatesRect.left = articel.coOrdinatesRect.left / scale
                                            articel.coOrdinatesRect.top = articel.coOrdinatesRect.top / scale
                                            articel.coOrdinatesRect.right = articel.coOrdinatesRect.right / scale
                                            articel.coOrdinatesRect.bottom =
                                                articel.coOrdinatesRect.bottom / scale

                                            if (articel.coOrdinatesRect.contains(x, y)) {

                                                var articleId = -1
                                                // This is the article's index in the list passed to
                                                // ArticleActivity. The last match wins, and -1 is
                                                // passed when there is no match.
                                                for (k in 0 until articles!!.size) {
                                                    if (articles!![k].artid == articel.artid) {
                                                        articleId = k
                                                    }
                                                }
                                                val intent = Intent(this@PDFActivity, ArticleActivity::class.java)
                                                intent.putExtra("articlemodel", articles)
                                                intent.putExtra("position", articleId)
                                                intent.putExtra("readType", readType)
                                                intent.putExtra("pagemodel", pageList)
                                                intent.putExtra("pdfClips", articleResults)

                                                // readType "3" or "4" opens the article as a full
                                                // read.
                                                if (readType.equals("3", ignoreCase = true)
                                                    || readType.equals(
                                                        "4",
                                                        ignoreCase = true
                                                    )
                                                )
                                                    intent.putExtra("isFullRead", true)
                                                intent.putExtra("from", "pdf")
                                                intent.putExtra("magazineName", magazineName)
                                                intent.putExtra("magazineId", getMagazineId())
                                                intent.putExtra("editionName", issueId)
                                                intent.putExtra("editionId", getEditionName2())
                                                intent.putExtra("isHighlight", true)
                                                intent.putExtra("isFrom", "Reader Highlight")
                                                intent.putExtra("isNewEzreadUi", isRotated)
                                                intent.putExtra("isFromReaderHighlight", true)

                                                // The article opens only once per tap. The highlight
                                                // event is still logged for every matching rect.
                                                if (!adTouch) {
                                                    this@PDFActivity.startActivity(intent)
                                                    adTouch = true
                                                }

                                                val event = HashMap<String, String>()
                                                event["OS"] = "Android"
                                                event["Engagement"] = "ezread+ highlighter"
                                                event["Page"] = "Magazine Reader Page"
                                                event["Landing Page"] = "ezread+"
                                                AppUtils.trackEngagement(this@PDFActivity, event)

                                            }
                                        }

                                    }

                                    if (pdfClips != null && pdfClips.size > 0) {
                                        for (o in pdfClips) {
                                            val article = o

                                            val mapX = (e.x - pdfView.left)
                                            val mapY = (e.y - pdfView.top)

                                            val x = mapX / ReaderView.scale
                                            val y = mapY / ReaderView.scale
                                            Log.e("click", x.toString() + "-" + y)
                                            val scale = ReaderView.scale
                                            article.coOrdinatesRect.left = article.coOrdinatesRect.left / scale
                                            article.coOrdinatesRect.top = article.coOrdinatesRect.top / scale
                                            article.coOrdinatesRect.right = article.coOrdinatesRect.right / scale
                                            article.coOrdinatesRect.bottom =
                                                article.coOrdinatesRect.bottom / scale

                                            // Zoom happens only when no earlier step used the tap.
                                            // zoomToRect reports whether it used it.
                                            if (article.coOrdinatesRect.contains(x, y) && !adTouch) {
                                                adTouch = getReaderView()!!.zoomToRect(e, article.coOrdinatesRect)
                                            }
                                        }

                                    }

                                    if (!adTouch) {
                                        if (!isReaderReady)
                                            showControls()
                                        else
                                            showControls()
                                    }

                                    refreshBookmarkIcon()
                                }
                            }

                        }
                    }
                }


                // The base handler always runs, whether or not the tap was used here.
                return super.onSingleTapConfirmed(e)
            }

            // Pages release their resources when they leave the screen. Ad and web pages report
            // their tracking data first.
            override fun onViewRecycled(v: View) {

                if (v is PageView) {
                    val pageView = v
                    pageView.releasePage()
                } else if (v is AdPageView) {

                    trackAdCampaign((v as AdPDFPageView).getCampaignTrack())

                    val adPageView = v
                    adPageView.releasePage()
                } else if (v is WebPageView) {

                    trackAdCampaign(v.buildAdTrack())

                    val webPageView = v
                    webPageView.setPage("0", null)
                }
            }

            override fun onViewSettled(v: View) {
                var view: View? = v
                // Pages loaded over the network are wrapped in a FrameLayout whose first child is
                // the page.
                if (isNetworkLoaded() && v is FrameLayout) {
                    view = v.getChildAt(0)
                }

                if (view is PageView) {
                    val pageView = view

                    // In double-page mode, a scale of exactly 1 is moved to minScale so the check
                    // below treats the page as being at base scale.
                    if (getViewMode() == 2 && isDownloading2Active() && ReaderView.scale == 1.0f) {
                        ReaderView.scale = ReaderView.minScale
                    }

                    // Only a page shown at (about) its base scale gets the full quality render
                    if (ReaderView.scale != ReaderView.minScale && (getViewMode() != 2 || !isDownloading2Active()
                                || !(ReaderView.scale < ReaderView.minScale + 0.05))
                    ) {
                        pageView.updateQuality(false)
                        return
                    }

                    pageView.renderHighQuality()
                    // A double page drops back to normal quality right after the high-quality
                    // render.
                    if (getViewMode() == 2 && isDownloading2Active()) {
                        pageView.updateQuality(false)
                    }
                    this@PDFActivity.updatePageIndicator2()
                    getActionButton()!!.visibility = View.GONE

                    if (isReaderReady) {
                        pageLayout!!.visibility = View.VISIBLE
                        shareIcon!!.isEnabled = true
                        shareIcon!!.isClickable = true
                        clippingLayout!!.isClickable = true
                        clippingLayout!!.isEnabled = true
                        if (isDownloading) {
                            bottomMenuLinear!!.visibility = View.VISIBLE
                            bottomLayout!!.visibility = View.VISIBLE
                            innerShareLayout!!.visibility = View.GONE

                            if (getViewMode() == 1) {
                                bottomBarLayout!!.orientation = LinearLayout.VERTICAL
                            }
                        } else {
                            bottomLayout!!.visibility = View.GONE
                            innerShareLayout!!.visibility = View.VISIBLE
                        }

                        if (getViewMode() == 2) {
                            viewSwitcher!!.visibility = View.VISIBLE
                        } else {
                            viewSwitcher!!.visibility = View.GONE
                        }

                    }

                    // isLoaded is a one-shot flag: overlays are refreshed on the first settle
                    // after loading, then it is cleared.
                    if (isLoaded) {
                        pageView.refreshEasyReadAreas()

                        isLoaded = false
                    }

                } else if (view is WebPageView) {

                    // Web pages are always shown at scale 1. The view index is set again after the
                    // scale change so the reader stays on the same page.
                    if (ReaderView.scale != 1.0f) {
                        val currentPage = getReaderView()!!.displayedViewIndex
                        ReaderView.scale = 1.0f
                        getReaderView()!!.displayedViewIndex = currentPage

                    }

                    val pageView = view
                    pageView.resumePage()
                    pageView.settled()

                    if (isLoaded) {
                        pageView.refreshEasyReadAreas()
                        isLoaded = false
                    }
                    if (!isReaderReady) {
                        getActionButton()!!.setBackgroundResource(R.drawable.show)
                    } else {
                        getActionButton()!!.setBackgroundResource(R.drawable.hide)
                        pageLayout!!.visibility = View.GONE
                        shareIcon!!.isEnabled = false
                        shareIcon!!.isClickable = false
                        clippingLayout!!.isClickable = false
                        clippingLayout!!.isEnabled = false
                        bottomMenuLinear!!.visibility = View.GONE
                        bottomLayout!!.visibility = View.GONE
                        innerShareLayout!!.visibility = View.VISIBLE
                        bottomBarLayout!!.orientation = LinearLayout.HORIZONTAL


                        viewSwitcher!!.visibility = View.GONE

                    }

                    shareIcon!!.visibility = View.GONE
                    getActionButton()!!.visibility = View.VISIBLE
                } else if (view is AdPDFPageView) {

                    if (ReaderView.scale != ReaderView.minScale && (getViewMode() != 2 || !isDownloading2Active()
                                || !(ReaderView.scale < ReaderView.minScale + 0.05))
                    ) {
                        val pageView = view
                        pageView.updateQuality(false)
                        return
                    }

                    val pageView = view
                    pageView.renderHighQuality()

                }

                // The current page is only shown again when the reader is ready.
                if (isReaderReady) {
                    showCurrentPage()
                }
            }

            override fun onViewChanged(v: View) {

                if (v is PageView) {
                    val pageView = v
                    pageView.updatePage()
                } else if (v is AdPageView) {
                    val adPageView = v
                    adPageView.updatePage()
                } else if (v is WebPageView) {
                    val webPageView = v
                    webPageView.updatePage()
                }
            }

        }

        val pageAdapter1: PdfPageAdapter
        if (issueFormat.equals("1", ignoreCase = true)) {
            pageAdapter1 = PdfPageAdapter(
                this@PDFActivity,
                pdfiumCore,
                pdfPath,
                pageList,
                articleCount,
                documentName,
                orientationFlag,
                articleId,
                magazineId2, issueId2, goldFlag, isFullscreen, contentKey, magazineName, isPreview
            )
        } else {
            pageAdapter1 = PdfPageAdapter(
                this@PDFActivity,
                pdfiumCore,
                pdfPath,
                pageList,
                articleCount,
                documentName,
                orientationFlag,
                articleId,
                magazineId2, issueId2, goldFlag, isFullscreen, contentKey, magazineName, isPreview
            )
        }

        pageAdapter = pageAdapter1
        readerView!!.setAdapter(pageAdapter)
        // The double-page scale is the minimum only in mode 2 with highlight mode on. Every other
        // mode uses 1. Reading always starts at scale 1.
        if (viewMode == 2 && isHighlightMode) {
            ReaderView.minScale = ReaderView.doublePageScale
        } else {
            ReaderView.minScale = 1f
        }
        ReaderView.scale = 1f
        initClipMode()

        // The name is shown before the category only when the magazine and issue ids differ and
        // the name is non-empty.
        if (issueId2 != null && magazineId2 != null && magazineName != null && magazineId2 != issueId2 && magazineName!!.isNotEmpty()) {
            docNameView!!.text = "$magazineName, $category"

        } else {
            docNameView!!.text = category
        }


        // Ad pages keyed by the position at which they are inserted into the page list
        val mMapPageNumbers = HashMap<Int, PdfItem>()

        val interactiveList =
            database!!.getInteractives(magazineId2, isPreview)

        if (interactiveList != null && interactiveList.size > 0) {

            val pageInserts = ArrayList<String>()
            var totalAdvertises = 0
            // With no placement given, ads are spaced 3 pages apart from the start.
            var addPage = 3
            var adAlign = 3

            for (i in 0 until interactiveList.size) {
                val interactive = interactiveList[i] as Interactive

                // The ad search starts from the page under the current view. In single-page mode
                // that is the view index. Otherwise view n covers pages 2n-1 and 2n, so view 0
                // gives -1.
                var page: Int = if (viewMode == 1) {
                    readerView!!.displayedViewIndex
                } else {
                    readerView!!.displayedViewIndex * 2 - 1
                }
                val skipAlign: Boolean

                // An ad with pread "1" goes to the front when the reader is on the first view. It
                // never advances addPage.
                if (interactive.pread != null && interactive.pread!!.isNotEmpty()
                    && interactive.pread == "1"
                ) {
                    if (readerView!!.displayedViewIndex == 0) {
                        page = 0
                    }
                    skipAlign = true

                } else if (interactive.page != null && interactive.page!!.isNotEmpty()
                    && interactive.page != "0"
                ) {

                    // A fixed-page ad placed before the current page pushes the displayed view
                    // forward: by 2 in spread mode outside highlight mode, otherwise by 1. This
                    // keeps the reader on the same content once the ad is inserted.
                    val adPage = Integer.parseInt(interactive.page!!)

                    if (adPage < page) {
                        if (viewMode != 1 && !isHighlightMode) {
                            readerView!!.setDisplayedViewIndex(readerView!!.displayedViewIndex + 2)
                        } else {
                            readerView!!.setDisplayedViewIndex(readerView!!.displayedViewIndex + 1)
                        }
                    }
                    page = adPage
                    skipAlign = true
                } else {
                    if (interactive.adafter != null && interactive.adafter!!.isNotEmpty()
                        && interactive.adafter != "0"
                    ) {

                        // adafter gives the spacing between repeated ads. The slot is the current
                        // page plus the ads placed so far, the running addPage and the local pages
                        // before it. An odd current page gets one more. For example, with page 4,
                        // no prior ads, addPage 3 and no local pages, the slot is 7. With page 5
                        // it would be 9.
                        adAlign = Integer.parseInt(interactive.adafter!!)
                        page = if (page % 2 == 0) {
                            page + totalAdvertises + addPage + countLocalPagesBefore(page)
                        } else {
                            page + totalAdvertises + addPage + 1 + countLocalPagesBefore(page)
                        }

                    } else if (lastPage != null && lastPage!!.isNotEmpty() && lastPage != "0") {

                        adAlign = Integer.parseInt(lastPage!!)
                        page = if (page % 2 == 0) {
                            page + totalAdvertises + addPage + countLocalPagesBefore(page)
                        } else {
                            page + totalAdvertises + addPage + 1 + countLocalPagesBefore(page)
                        }

                    } else {
                        page = 0
                    }
                    skipAlign = false
                }


                // Each rule above can land the ad on a page that is already taken. Here that means
                // the same page as an existing ad page, the page right after one, or a page
                // already chosen in this pass. The candidate then moves forward by adAlign, and
                // addPage moves with it so later ads keep their spacing.
                if (adPages != null && adPages!!.size != 0) {

                    var j = 0
                    while (j < adPages!!.size) {
                        if (Integer.parseInt(adPages!![j].page!!) != page) {
                            if (Integer.parseInt(adPages!![j].page!!) + 1 == page || pageInserts.contains("" + page)) {
                                page += adAlign
                                addPage += adAlign
                            }
                        } else {
                            page += adAlign
                            addPage += adAlign
                        }

                        // Past the end of the issue: start again near the beginning
                        if (page >= totalPages + articleCount) {
                            totalAdvertises += adAlign
                            page = adAlign
                            addPage = page
                            j = 1
                            continue
                        }
                        j++
                    }
                } else if (page >= totalPages + articleCount) {
                    totalAdvertises += adAlign
                    if (pageInserts.size > 0) {
                        page = adAlign
                        addPage = page

                        var j = 0
                        while (j < pageInserts.size) {
                            val test = Integer.parseInt(pageInserts[j])
                            if (test == page || test + 1 == page || test - 1 == page) {
                                page += adAlign
                                addPage += adAlign
                                j = 0
                            }
                            j++
                        }
                    } else {
                        page = adAlign
                        addPage = page
                    }
                }

                pageInserts.add("" + page)
                val pageItem: PdfItem =
                    if (interactive.type == "5") {

                        PdfItem(
                            interactive.title, "adpdf", "", interactive.path, interactive.thumb, "", "" + (page - 1),
                            true,
                            interactive,
                            interactive.campid,
                            false
                        )


                    } else {
                        PdfItem(
                            interactive.title,
                            "zip",
                            "",
                            interactive.path,
                            interactive.thumb,
                            "",
                            "" + (page - 1),
                            true,
                            interactive,
                            interactive.campid,
                            false
                        )
                    }


                // pageList[page] throws when the chosen page is past the list or the item is null.
                // The exception is caught and logged, the ad is dropped, and articleCount is not
                // raised. An item with an empty devicePath gets no ad either.
                try {
                    val devicePath = pageList[page]!!.devicePath
                    if (devicePath != null && devicePath.length != 0) {
                        val pageID = Integer.parseInt(devicePath)
                        if (interactive.pread != null && interactive.pread!!.isNotEmpty()
                            && interactive.pread == "1" && readerView!!.displayedViewIndex == 0
                        ) {
                            mMapPageNumbers[0] = pageItem
                        } else if (pageID % 2 == 1) {
                            mMapPageNumbers[page] = pageItem
                        } else {
                            mMapPageNumbers[page + 1] = pageItem
                        }
                        articleCount++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)

                }

                // Only ads placed by spacing (adafter or lastPage) advance the running offset.
                // Fixed-page and pread ads leave it alone.
                if (!skipAlign) {
                    addPage += adAlign
                }
            }

        }

        if (intent.action != null && intent.action == "ezReadthumbRedirection") {
            try {
                // thumbPosition is 1-based. Zero, negative or failing values open the first page.
                val position = thumbPosition
                if (position <= 0) {
                    currentPageIndex = 0
                } else {
                    currentPageIndex = position - 1
                }

            } catch (e: Exception) {
                currentPageIndex = 0
            }


            if (isPreview) {
                // Map the page number onto its index among the preview pages
                val length = pageIds!!.size
                // For example, with pageIds "1", "5", "9", page 5 gives index 4, which maps to
                // preview index 1. A page outside the preview opens index 0.
                var k = 0
                while (true) {
                    if (k >= length) {
                        currentPageIndex = 0
                        break
                    }
                    if (currentPageIndex == (Integer.parseInt(pageIds!![k]) - 1)) {
                        currentPageIndex = k
                        break
                    }
                    k++
                }
            }


        } else if (sourceType.equals("bookmark", ignoreCase = true)) {
            try {
                // The bookmark page extra is 1-based. A missing or non-numeric extra opens page 0.
                if (Integer.parseInt(intent.getStringExtra("page")!!) <= 0) {
                    currentPageIndex = 0
                } else {
                    currentPageIndex = ((Integer.parseInt(intent.getStringExtra("page")!!)) - 1)
                }

            } catch (e: Exception) {
                currentPageIndex = 0
            }


            if (isPreview) {
                val length = pageIds!!.size
                var k = 0
                while (true) {
                    if (k >= length) {
                        currentPageIndex = 0
                        break
                    }
                    if (currentPageIndex == (Integer.parseInt(pageIds!![k]) - 1)) {
                        currentPageIndex = k
                        break
                    }
                    k++
                }
            }
        } else {
            // The orientation saved for this issue defaults to the current one.
            val sharedPref = getPreferences(Context.MODE_PRIVATE)

            val sessionOrientation =
                sharedPref.getInt("currentOrientation$magazineId2$issueId2", Integer.parseInt(orientation))
            if (articleCount == 0) {
                addPageOffset = 0
            } else {

                val addPageCount = sharedPref.getInt("currentAddPageCount", 0)
                // In spread orientation the saved view index n is turned into page 2n-1.
                val pageNo: Int = if (sessionOrientation == 1) {
                    sharedPref.getInt("page$magazineId2$issueId2", 0)
                } else {
                    sharedPref.getInt("page$magazineId2$issueId2", 0) * 2 - 1
                }

                // Count the inserted ad pages before the last read page
                for (pages in 0 until pageNo + addPageCount) {
                    if (pages >= pageList.size) {
                        break
                    } else {
                        if (pageList[pages]!!.devicePath == "") {
                            addPageOffset++
                        }
                    }
                }
            }

        }

        // Ads are inserted only now, after the start page has been worked out from the unmodified
        // list. In preview mode a key is a list position. Otherwise it is a device page number,
        // and the ad goes in before the item with that number.
        if (mMapPageNumbers.size > 0) {
            if (isPreview) {
                for (pageNumber in mMapPageNumbers.keys) {
                    val pageInsert = pageNumber
                    if (pageInsert == 0) {
                        pageList.add(0, mMapPageNumbers[pageInsert])
                    } else {
                        for (j in 0 until pageList.size) {
                            if (j == pageInsert) {
                                try {
                                    pageList.add(j, mMapPageNumbers[pageInsert])
                                    break
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ErrorReporter.logException(e)
                                }

                            }
                        }
                    }

                }
            } else {


                for (pageNumber in mMapPageNumbers.keys) {
                    val pageInsert = pageNumber
                    if (pageInsert == 0) {
                        // Any insert at or before currentPageIndex shifts it by one, so the reader
                        // stays on the same content.
                        currentPageIndex += 1
                        pageList.add(0, mMapPageNumbers[pageInsert])
                    } else {
                        for (j in 0 until pageList.size) {
                            try {
                                // Items with an empty devicePath are ads and are never matched. A
                                // non-numeric devicePath throws, is logged, and the loop continues
                                // with the next item.
                                if (pageList[j]!!.devicePath!!.isNotEmpty()) {
                                    if (Integer.parseInt(pageList[j]!!.devicePath!!) == pageInsert) {

                                        if (pageInsert <= currentPageIndex) {
                                            currentPageIndex += 1
                                        }
                                        pageList.add(j, mMapPageNumbers[pageInsert])
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorReporter.logException(e)
                            }

                        }
                    }

                }
            }
        }

        if (intent.action != null && intent.action == "ezReadthumbRedirection" && intent.hasExtra(
                "pdfPos"
            )
        ) {
            // This turns a list index into a view index. In spread mode, view 0 is item 0 alone
            // and view n holds items 2n-1 and 2n, counted after taking out local pages. For
            // example, with no local pages, index 4 gives (4/2) = view 2, and index 3 gives 3/2 +
            // 1 = view 2.
            addPageOffset = countLocalPagesUpTo(currentPageIndex)
            if (viewMode == 1 || (viewMode == 2 && isHighlightMode)) {
                downloadProgress = currentPageIndex
                readerView!!.setDisplayedViewIndex(currentPageIndex)
            } else {
                if ((currentPageIndex - addPageOffset) % 2 == 0) {
                    downloadProgress = (currentPageIndex - addPageOffset) / 2 + addPageOffset
                    readerView!!.setDisplayedViewIndex(downloadProgress)
                } else {
                    downloadProgress = (currentPageIndex - addPageOffset) / 2 + 1 + addPageOffset
                    readerView!!.setDisplayedViewIndex(downloadProgress)
                }
            }
        } else if (sourceType.equals("bookmark", ignoreCase = true)) {
            addPageOffset = countLocalPagesUpTo(currentPageIndex)
            if (viewMode == 1 || (viewMode == 2 && isHighlightMode)) {
                downloadProgress = currentPageIndex
                readerView!!.setDisplayedViewIndex(currentPageIndex)
            } else {
                if ((currentPageIndex - addPageOffset) % 2 == 0) {
                    downloadProgress = (currentPageIndex - addPageOffset) / 2 + addPageOffset
                    readerView!!.setDisplayedViewIndex(downloadProgress)
                } else {
                    downloadProgress = (currentPageIndex - addPageOffset) / 2 + 1 + addPageOffset
                    readerView!!.setDisplayedViewIndex(downloadProgress)
                }
            }
        }
        // Open the page the user last read
        else {
            val prefs = getPreferences(Context.MODE_PRIVATE)
            val reader = UserPrefs.getInstance(this@PDFActivity)
            reader.getInt("reader_page_mode", Integer.parseInt(orientation))
            val readerOrientation = UserPrefs.getInstance(this@PDFActivity)
                .getInt("reader_orientation", Integer.parseInt(orientation))
            currentPageIndex = prefs.getInt("page$magazineId2$issueId2", 0)
            val file =
                File("${EvrorexApp.storagePath}/$magazineId2/$magazineId2/$issueId2/" + 0 + ".pdf")
            val folderExists = File("${EvrorexApp.storagePath}/$magazineId2/$magazineId2/$issueId2/" + 0)

            // The saved page is reused only when page 0's file and folder exist for this issue.
            // Otherwise reading starts at view 0.
            if (file.exists() && folderExists.exists()) {
                if (isPreview) {
                    readerView!!.setDisplayedViewIndex(0)
                } else {
                    // The saved index was stored in the orientation used at that time, so it is
                    // converted to the current one. Same orientation: used as is. Single now,
                    // spread before: view n becomes page 2n-1. Spread now, single before: the page
                    // is halved, and an odd page also moves up one view. With no local pages, page
                    // 6 gives view 3 and page 7 gives view 4.
                    if (readerOrientation == Integer.parseInt(orientation)) {
                        addPageOffset = countLocalPagesUpTo(currentPageIndex)
                        readerView!!.setDisplayedViewIndex(currentPageIndex + addPageOffset)
                    } else if (Integer.parseInt(orientation) == 1 && readerOrientation == 2) {
                        addPageOffset = countLocalPagesUpTo(currentPageIndex * 2)
                        readerView!!.setDisplayedViewIndex(currentPageIndex * 2 - 1 + addPageOffset)
                    } else if (Integer.parseInt(orientation) == 1 && readerOrientation == 3) {
                        addPageOffset = countLocalPagesUpTo(currentPageIndex)
                        readerView!!.setDisplayedViewIndex(currentPageIndex + addPageOffset)
                    } else {
                        if (currentPageIndex % 2 == 0) {
                            addPageOffset = countLocalPagesUpTo(currentPageIndex / 2)
                            readerView!!.setDisplayedViewIndex((currentPageIndex / 2) + addPageOffset)
                        } else {
                            addPageOffset = countLocalPagesUpTo(currentPageIndex / 2) + 1
                            readerView!!.setDisplayedViewIndex(
                                (currentPageIndex / 2) + 1 + addPageOffset
                            )
                        }

                    }
                }
            } else {
                currentPageIndex = 0
                readerView!!.setDisplayedViewIndex(0)
            }
        }
        // The adapter gets the ad count after placement. It is set again and notified because
        // pageList has changed since the first setAdapter.
        if (this@PDFActivity.pageAdapter != null) {
            this@PDFActivity.pageAdapter!!
                .setAdCount(articleCount)
        }
        readerView?.setAdapter(pageAdapter)
        pageAdapter!!.notifyDataSetChanged()

        // The reader view is added first, so rootView's controls draw on top of the pages.
        rootLayout2 = RelativeLayout(this@PDFActivity)
        rootLayout2!!.setBackgroundResource(R.drawable.tiled_background)
        rootLayout2!!.addView(readerView)
        rootLayout2!!.addView(rootView)

        setContentView(rootLayout2)

        composeView = rootView!!.findViewById(R.id.container)

        showSelectionShowcase()
        // isCreated becomes true only after the layout is in place.
        isCreated = true
    }
    private var magazineId3: String? = null

    fun getPageItems(): ArrayList<PdfItem?> {
        return pageList
    }

    private fun getActivityContext(): Context = this

    private fun getContext3(): Context = this

    fun getIssueUrl(): String? {
        return pdfPath
    }

    fun getDocumentTitle(): String? {
        return documentTitle
    }

    fun getMagazineName(): String? {
        return magazineName
    }

    /** An interactive web page has loaded: its page view is recorded as a settled page's is. */
    fun onWebPageSettled() {
        readerView?.let { recordSettledPageView(it.displayedViewIndex) }
    }

    /** The reader is back at its normal size. */
    fun onZoomReset() {
        isZoomed = false
    }

    /** The purchase banner offers "Subscribe now" to gold users and to those whose trial is used, as the article screen does. */
    fun shouldShowSubscribeNow(): Boolean {
        return AppUtils.isGoldUser(this) || AppUtils.isTrialConsumed(this)
    }

    /**
     * With no refresh requested, a pending renderer exists and a non-web page is shown, any
     * running page loader is stopped and nothing else happens. With a refresh requested, a
     * renderer is created only if none exists yet.
     */
    fun updateDisplayedPage(page: Int, poistion: Int, pageRefresh: Boolean) {

        if (!pageRefresh && pendingTask != null && (readerView!!.getDisplayedView() !is WebPageView) && (readerView!!.getDisplayedView() !is WebPageView)) {
            if (loadTask != null) {
                // The loader's running flag is cleared before cancel so that work checking the
                // flag stops even where cancellation alone would not interrupt it.
                loadTask!!.setRunning(false)
                loadTask!!.cancel(true)
                loadTask = null
            }
            return
        }

        if(pageRefresh && pendingTask == null){
            pendingTask = PageRenderer()
        }


    }



    fun createSharePendingIntent(): PendingIntent {
        val dhShareModel = DHShareModel(userDetails, "", magazineId3, "magazine", currentPage3.toString())
        val intent = Intent(this, ShareBroadcastReceiver::class.java).apply {
            putExtra("DHShareModel", dhShareModel)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the share always carries the page current at the latest call. Recent Android
        // versions require the mutability flag to be stated explicitly.
        return PendingIntent.getBroadcast(this, 0,
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onShopToggled(status: Boolean) {
        interactiveMode = (status)
        if (status) {
            // The shop is fetched only with an active network and the "is_shop_enabled" preference
            // at 1, which is also its default when unset. A model already loaded is never fetched
            // again.
            if (AppUtils.hasActiveTransport(this@PDFActivity) && UserPrefs.getInstance(
                    this@PDFActivity).getIntWithDefault(
                    "is_shop_enabled",
                    1
                ) == 1
            ) {
                if (shopModel == null) {
                    // The dialog is not shown while the activity is finishing, since its window
                    // would be going away.
                    if (!isFinishing && progressDialog != null && !(progressDialog!!).isShowing) {
                        (progressDialog!!).show()
                    }
                    fetchRichMediaShop()
                }
            }
        }
    }

    fun getCurrentPageIndex2(): Int {
        return readerView!!.getDisplayedViewIndex()
    }

    fun getViewMode(): Int {
        return viewMode
    }

    fun getPageCount(): Int = totalPages


    override fun onSettingsSheetDestroyed() {
        // Easy-read is treated as enabled unless the preference is stored as something other than
        // 1. When disabled, the pdfium state is reset and the page is only redrawn.
        if (UserPrefs.getInstance(this).getIntWithDefault("is_ezread_enabled", 1) == 1) {
            processArticlesAndClips()
            if (readerView != null && (readerView!!.getDisplayedView() as? PageView) != null) {
                (readerView!!.getDisplayedView() as PageView).refreshEasyReadAreas()
            }
        } else {
            pdfiumCore!!.reset()
            if (readerView != null && (readerView!!.getDisplayedView() as? PageView) != null) {
                (readerView!!.getDisplayedView() as PageView).invalidate()
            }
        }

    }

    fun showPurchaseDialog() {

        val builder = androidx.appcompat.app.AlertDialog.Builder(
            appContext,
            R.style.Theme_pdfPreview
        )
        builder.setTitle(
            java.lang.String.format(
                resources.getString(R.string.purchase_content_txt),
                magazineName
            )
        ).setPositiveButton(
            appContext.resources.getString(R.string.purchase_now)
        ) { d, which ->
            jumpToPage(
                this,
                d,
                which
            )
        }
            .setNegativeButton(
                android.R.string.no
            ) { d, which -> cancelDialog(d, which) }
            .create().show()
    }

    fun recordKinesisPage() {

        if (readerView!!.getDisplayedView() is WebPageView || readerView!!.getDisplayedView() is AdPageView) {
            interactiveFlag = "1"
            // In mode 1, or mode 2 while downloading, each view holds one page and the view index
            // is the page index. Otherwise view 0 is the single cover and view n holds pages 2n-1
            // and 2n, less any blank pages before it. For example, view 3 with no blanks gives
            // page 5.
            if (viewMode == 1 || (viewMode==2 && isDownloading2)) {
                currentPage3 = readerView!!.getDisplayedViewIndex()
            } else if (readerView!!.getDisplayedViewIndex() == 0) {
                currentPage3 = 2 * readerView!!.getDisplayedViewIndex()

            } else {
                currentPage3 = 2 * readerView!!.getDisplayedViewIndex() - 1 - countBlankPagesBefore()
            }

            // The page index is mapped to its ad page number. If the index is out of range or the
            // value is not numeric, the page count is recorded instead.
            try {
                val get = pageList!![currentPage3]
                currentPage3 = get!!.getAdPageNo().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                currentPage3 = pageList!!.size
            }


            // Session time is stored in seconds, the same unit as the id suffix.
            sessionTime = "" + (System.currentTimeMillis() / 1000)
            var getKinesis: GetKinesis = GetKinesis()
            getKinesis.setOrientation(orientation)
            getKinesis.setIsInteractive(interactiveFlag)
            getKinesis.setPageNo("" + currentPage3)
            getKinesis.setDateTime(sessionTime)
            println("@@@ getKinesis " + getKinesis.getPageNo())
            bookmarkList.add(getKinesis)

        } else {
            interactiveFlag = "0"
            // Single-page and cover views go through addKinesisEvent and return early, without
            // adding to the local list.
            if (viewMode == 1 || (viewMode==2 && isDownloading2)) {
                currentPage3 = readerView!!.getDisplayedViewIndex()
                addKinesisEvent()
                return
            }
            if (readerView!!.getDisplayedViewIndex() == 0) {
                currentPage3 = 2 * readerView!!.getDisplayedViewIndex()
                addKinesisEvent()
                bookmarkCount = 3
                return
            }

            currentPage3 = 2 * readerView!!.getDisplayedViewIndex() - 1 - countBlankPagesBefore()

            try {
                val get = pageList!![currentPage3]
                currentPage3 = get!!.getTitle().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                currentPage3 = pageList!!.size
            }
            // A spread produces two events: the left page and the page after it. Session time is
            // recorded once, before the second event.
            for (i in 0 until 2) {
                sessionTime = "" + (System.currentTimeMillis() / 1000)
                var getKinesis: GetKinesis = GetKinesis()
                getKinesis.setOrientation(orientation)
                getKinesis.setIsInteractive(interactiveFlag)
                if (i == 0) {
                    getKinesis.setPageNo("" + currentPage3)

                } else if (i == 1) {
                    recordSessionTime(lastSessionTime ?: "")
                    getKinesis.setPageNo("" + (currentPage3 + 1))
                }
                getKinesis.setDateTime(sessionTime)

                bookmarkList.add(getKinesis)


            }

        }



    }

    override fun retryPayment() {

    }



    fun getDisplayPageCount(): Int {
        return screenWidth
    }

    /**
     * Holds the activity weakly so that a registered receiver does not keep a destroyed activity
     * in memory.
     */
    private class ConnectivityReceiver(activity: PDFActivity) : BroadcastReceiver() {
        private var activityRef: WeakReference<PDFActivity>

        init {
            activityRef = WeakReference<PDFActivity>(activity)
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Registering for connectivity changes immediately delivers the last sticky broadcast.
            // Skipping it means only real changes are acted on.
            if (!isInitialStickyBroadcast) {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = cm.activeNetworkInfo
                val activity: PDFActivity = activityRef.get()!!
                // Acts only while pages are still pending, that is, while the issue is not fully
                // downloaded.
                if (getPendingPage(activity) < activity.getPageCount()) {
                    if (networkInfo != null && networkInfo.isConnected) {
                        if (getShareTask(activity) == null) {

                            if (activity.snackbar != null && activity.snackbar!!.isShown
                            ) {
                                activity.snackbar!!.dismiss()
                            }

                            activity.startPageRenderer()

                        }

                    } else {
                        val activity1 = activityRef.get()
                        if (activity1 != null) {
                            activity1.cancelPageTask()
                            val rootView = activity1.rootView
                            val msg = activity1.resources.getString(R.string.no_internet_pdf_download)
                            // The message stays indefinitely and is dismissed by the connected
                            // branch once the network returns.
                            activity1.showSnackbar(rootView, msg, Snackbar.LENGTH_INDEFINITE)
                        }
                    }

                }
            }

        }
    }

    inner class PageRenderer : CoroutineAsyncTask<Void?, String?, Void?>() {

        private var running: Boolean = true

        // The pages' remote folder, as the issue screen's download builds it: the issue details' path and the issue id
        // (the activity's pdfPath is the local folder that getIssueUrl() gives).
        private val pdfPath: String get() = StringUtils.buildIssuePath(documentTitle, issueId2)

        /**
         * Returns 0 for a missing path and the file length for a plain file. Otherwise it walks
         * the tree breadth-first with a queue instead of recursion. Directories that cannot be
         * listed, where listFiles returns null, are skipped. Each directory entry's own length is
         * counted too.
         */
        private fun calculateDirectorySize(): Long {

            val preferences = getPreferences2(this@PDFActivity)!!
            // The storage root comes from the "user_storage" preference and falls back to the app
            // folder.
            val dir = File(preferences.getString("user_storage", (this@PDFActivity.application as EvrorexApp).getEvrorexFolder()))
            var totalSize = 0L
            if (!dir.exists()) {
                return 0L
            } else if (!dir.isDirectory()) {
                return dir.length()
            } else {
                var dirs: LinkedList<File> = LinkedList<File>()
                dirs.add(dir)

                while (!dirs.isEmpty()) {
                    val currentDir = dirs.removeAt(0)
                    if (currentDir.exists()) {
                        val listFiles = currentDir.listFiles()
                        if (listFiles != null && listFiles.size != 0) {
                            val length = listFiles.size
                            for (i in 0 until length) {
                                val file = listFiles[i]
                                totalSize += file.length()
                                if (file.isDirectory()) {
                                    dirs.add(file)
                                }
                            }
                        }
                    }
                }
                return totalSize
            }



        }


        private fun onShowcasePromptClicked(activity: PDFActivity, prompt: MaterialTapTargetPrompt, state: Int) {
            if (state == 6) {
                // Until the long-press showcase preference is set, the text selection demo runs
                // instead of the reload.
                if (!UserPrefs.getInstance(activity)
                        .getBoolean("showcase_text_selection_longpress", false)
                ) {
                    activity.showTextSelectionDemo()
                    return
                }
                activity.showSelectionShowcase()
            }


        }

        private fun updatePageProgress(pageNo: String, downloaded: String, total: String) {

            if (getReaderView()!!.getDisplayedView() !is WebPageView && getReaderView()!!.getDisplayedView() != null) {
                val currentPageNo = "" + getReaderView()!!.getDisplayedViewIndex()
                val pageValue = pageNo.toFloat()
                // Example: 50 of 200 downloaded on page 3 gives 25 + 3 - 2 = 26. Results below
                // zero are clamped to 0. Any argument that is not numeric throws
                // NumberFormatException.
                var percentage: Int =
                    (downloaded.toInt().toFloat() / total.toInt() * 100.0f + pageValue).toInt() - 2

                if (percentage <= 0) {
                    percentage = 0
                }

                if (getViewMode() == 1 || (getViewMode() == 2 && isDownloading2Active())) {
                    val shownPage = currentPageNo.toInt()
                    // When loaded from the network, the shown index is one ahead of the download
                    // page number, so it is shifted back before comparing.
                    if ((if (isNetworkLoaded()) shownPage - 1 else shownPage) == pageNo.toInt()
                        && percentage < 100
                        && getReaderView()!!.getDisplayedView() is PDFPageView
                    ) {
                        (getReaderView()!!.getDisplayedView() as PDFPageView).updateProgress(
                            percentage,
                            1,
                            true,
                            getReaderView()!!.getDisplayedViewIndex()
                        )
                    }

                } else {
                    var page2Progress: Int
                    var page1Progress: Int
                    // View n shows pages 2n-1 and 2n. The boolean passed on tells the view which
                    // half of the spread the progress belongs to. Updates stop once the percentage
                    // reaches 100.
                    page2Progress = (2 * getReaderView()!!.getDisplayedViewIndex() - 1)
                    page1Progress = (2 * getReaderView()!!.getDisplayedViewIndex())

                    if (page2Progress == pageNo.toInt()
                        && percentage < 100
                        && getReaderView()!!.getDisplayedView() is PDFPageView
                    ) {
                        (getReaderView()!!.getDisplayedView() as PDFPageView).updateProgress(
                            percentage,
                            1,
                            true,
                            getReaderView()!!.getDisplayedViewIndex()
                        )
                    } else if (page1Progress == pageNo.toInt()
                        && percentage < 100
                        && getReaderView()!!.getDisplayedView() is PDFPageView
                    ) {
                        (getReaderView()!!.getDisplayedView() as PDFPageView).updateProgress(
                            percentage,
                            1,
                            false,
                            getReaderView()!!.getDisplayedViewIndex()
                        )
                    }
                }


            }
        }

        private var isActive = true

        /**
         * The ad image is stored as WEBP at quality 80, and a file left empty by a failed write is
         * removed.
         */
        fun storeAdImage(bitmap: Bitmap?, directory: String?, fileName: String?) {
            if (bitmap != null) {
                println("@@@ LoadPDFAsyncTask storeAdImage ")
                val file = File(directory, "" + fileName)
                try {
                    val outputStream = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 80, outputStream)
                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                }
                if (file.length() == 0L) {
                    file.delete()
                }
            }
        }

        fun storePageImage(bitmap: Bitmap?,pageNumber: Int,index: Int,tabIndex: Int) {
            if (bitmap != null) {
                try {
                    val file = File(documentName, "" + pageNumber)
                    println("@@@ storeImage thumbPath " + documentName)
                    var outputStream: FileOutputStream? = null
                    try {
                        outputStream = FileOutputStream(file)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        ErrorReporter.logException(e)
                    }

                    val userDetails = getUserDetails()
                    val userId = userDetails?.userID

                    // Watermark the page with the user id when a real user is signed in
                    if (userId != null && userId.isNotEmpty() && userId != "0") {

                        // The watermarks are only drawn when isNetworkLoaded() is false. Pages
                        // from the other path are written without them.
                        if (!isNetworkLoaded()) {
                            val width = bitmap.width
                            val height = bitmap.height
                            val canvas = Canvas(bitmap)

                            if (!bitmap.isRecycled) {
                                canvas.drawBitmap(bitmap,0.0f,0.0f,null)
                            } else {
                                Log.d(TAG, "doInBackground:mEntireBm null ")
                            }

                            // The small id text goes only on the pages at index size-3 and size-6.
                            // With 20 page items, that is index 17 and index 14.
                            if (getPageItems().size - 3 == index || getPageItems().size - 6 == index) {
                                val paint = Paint()
                                paint.color = Color.LTGRAY
                                paint.textSize = 18f
                                paint.alpha = 180
                                paint.isAntiAlias = true
                                canvas.drawText(getUserDetails()!!.userID,10f,(height - 10).toFloat(),paint)
                            }

                            // One coloured dot per digit of the user id, each on its own page
                            val lengthOfUserId = getUserDetails()!!.userID.length
                            for (i in 0 until lengthOfUserId) {
                                // Digit i of the user id is drawn on the page at index size/2+1+i.
                                // With 20 page items and a four-digit id, the dots land on indices
                                // 11 to 14, one digit per page.
                                if (getPageItems().size / 2 + 1 + i == index) {
                                    val paint2 = Paint()
                                    val positionX = width - 23
                                    val positionY = height - 28
                                    paint2.style = Paint.Style.FILL

                                    // Each digit 0 to 9 maps to one fixed colour. Any other
                                    // character leaves the paint at its default colour.
                                    when (getUserDetails()!!.userID.get(i)) {
                                        '0' -> paint2.color = Color.parseColor("#ffffff")
                                        '1' -> paint2.color = Color.parseColor("#000000")
                                        '2' -> paint2.color = Color.parseColor("#9400D3")
                                        '3' -> paint2.color = Color.parseColor("#42cfb5")
                                        '4' -> paint2.color = Color.parseColor("#0000FF")
                                        '5' -> paint2.color = Color.parseColor("#00FF00")
                                        '6' -> paint2.color = Color.parseColor("#FFFF00")
                                        '7' -> paint2.color = Color.parseColor("#FF7F00")
                                        '8' -> paint2.color = Color.parseColor("#FF0000")
                                        '9' -> paint2.color = Color.parseColor("#808080")
                                    }

                                    // The dot sits 23 px from the right edge and 28 px from the
                                    // bottom, with an 8 px radius. Readers of the dot depend on
                                    // this position and size.
                                    canvas.drawCircle(positionX.toFloat(),positionY.toFloat(),8.0f,paint2)
                                }
                            }

                            // The large faint rotated id goes on the last page and the middle
                            // page. With 20 page items, that is index 19 and index 10.
                            if (getPageItems().size - 1 == index || getPageItems().size / 2 == index) {
                                val paint3 = Paint()
                                paint3.isAntiAlias = true
                                paint3.style = Paint.Style.FILL
                                paint3.textSize = 110.0f
                                paint3.color = Color.LTGRAY
                                paint3.alpha = 30
                                paint3.textAlign = Paint.Align.CENTER
                                // The save and restore keep the -60 degree rotation from affecting
                                // anything drawn on this canvas afterwards.
                                canvas.save()
                                val xCoord = width / 2.0f
                                val yCoord = height / 2.0f
                                canvas.rotate(-60f,xCoord,yCoord)
                                canvas.drawText(getUserDetails()!!.userID, xCoord, yCoord, paint3)
                                canvas.restore()
                            }
                        }
                    }

                    // The stored page is the JPEG data prefixed with three space bytes
                    val outputBytes = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputBytes)
                    val bytes = outputBytes.toByteArray()
                    // A 1000-byte JPEG becomes a 1003-byte file. Code that decodes these files
                    // sees the three extra bytes before the JPEG data.
                    val padded = ByteArray(bytes.size + 3)
                    padded[0] = 32
                    padded[1] = 32
                    padded[2] = 32

                    val bytesLength = bytes.size
                    for (i in 0 until bytesLength) {
                        padded[i + 3] = bytes[i]
                    }

                    try {
                        outputStream!!.write(padded)
                        outputStream.flush()
                        outputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.logException(e)
                    }

                    // An empty file is removed so the existence checks in loadPortraitPage render
                    // the page again instead of treating it as present.
                    if (file.length() == 0L) {
                        file.delete()
                    }

                    // The thumbnail sits next to the page file as "<pageNumber>_1". It is built
                    // only when it is missing or zero bytes long.
                    val ThumbFile = File(documentName + "/" + pageNumber + "_1")

                    if (!ThumbFile.exists()) {
                        this.storeThumbImage(bitmap, pageNumber, index, tabIndex)
                    } else if (ThumbFile.length() == 0L) {
                        ThumbFile.delete()
                        this.storeThumbImage(bitmap, pageNumber, index, tabIndex)
                    }

                    // The caller's bitmap is recycled here, after the thumbnail has been scaled
                    // from it, so the caller must not use it after this call.
                    bitmap.recycle()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * When bitmap is null, the page is decoded from its file on disk and recycled at the end.
         * A bitmap passed in by the caller is left for the caller to recycle.
         */
        private fun storeThumbImage(bitmap: Bitmap?, pageNumber: Int, index: Int, tabIndex: Int) {
            var bitmap: Bitmap? = bitmap
            val scaledBitmap: Bitmap
            println("@@@ storeThumbImage ")

            var fromFile = false
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(documentName + "/" + pageNumber)
                fromFile = true
            }

            val outputFile = File(documentName, pageNumber.toString() + "_1")
            var outputStream: FileOutputStream? = null

            try {
                // Opening the stream creates the file, so an early return below can leave a
                // zero-length "_1" file behind.
                outputStream = FileOutputStream(outputFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }

            try {
                val scaledWidth: Int
                val scaledHeight: Float
                // The thumbnail is 90x120 dp when getMagazineId2 returns "1", and 125x160 dp
                // otherwise. At density 2.0 that gives 180x240 px or 250x320 px.
                if (this@PDFActivity.magazineId2.equals("1", ignoreCase = true)) {
                    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0f,
                        this@PDFActivity.resources.displayMetrics).toInt()
                    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0f,
                        this@PDFActivity.resources.displayMetrics)
                } else {
                    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125.0f,
                        this@PDFActivity.resources.displayMetrics).toInt()
                    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0f,
                        this@PDFActivity.resources.displayMetrics)
                }
                scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, scaledWidth, scaledHeight.toInt(), true)
            } catch (oom: OutOfMemoryError) {
                ErrorReporter.logException(oom)
                // On OutOfMemoryError the method returns without writing, and no "-1" progress is
                // published.
                System.gc()
                return
            }

            if (outputStream != null) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
            try {
                outputStream!!.flush()
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }

            if (outputFile.length() == 0L) {
                outputFile.delete()
            }

            scaledBitmap.recycle()
            if (fromFile) {
                bitmap!!.recycle()
            }
            // The "-1,index,tabIndex" progress message tells the UI that this page's thumbnail is
            // ready.
            this.publishProgress(*arrayOf("-1,$index,$tabIndex"))
        }

        /**
         * The file is copied and then the source is deleted, so it works as a move. If any
         * exception is thrown, the source is kept.
         */
        private fun copyFile(file: File, dstPath: File) {
            try {
                println("@@@ LoadPDFAsyncTask copyFile ")
                val input: InputStream = FileInputStream(file)
                val output: OutputStream = FileOutputStream(dstPath)
                val buf = ByteArray(1024)
                while (true) {
                    val len = input.read(buf)
                    // read() returns -1 at end of stream, which ends the loop.
                    if (len <= 0) {
                        break
                    }
                    output.write(buf, 0, len)
                }
                input.close()
                output.close()
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }
        }

        /**
         * Each call takes at most one step (render, move or make a thumbnail) and then returns.
         * The full page is handled before its thumbnail.
         */
        private fun loadPortraitPage(pageFile: File?, page: Int) {
            if (pageFile!!.exists()) {
                // When page 0 is the current page, the last page index is set to one past the last
                // visible page.
                if (page == 0) {
                    if (getCurrentPageIndex() == page) {
                        this@PDFActivity.lastPageIndex = getLastVisiblePage(this@PDFActivity) + 1
                    }
                }
                // The current page is always set to one past the pending page, whether or not any
                // file work follows.
                setCurrentPage(this@PDFActivity, getPendingPage(this@PDFActivity) + 1)
                getPendingPage(this@PDFActivity)
                try {
                    val outerFile =
                        File(documentName + "/" + getPageItems()[page]!!.devicePath)
                    if (!outerFile.exists()) {
                        if (!isBusy()) {
                            // Render the page, or move it over from the issue folder when it is already there
                            val outsideFile =
                                File(getIssueUrl() + "/" + getPageItems()[page]!!.devicePath)
                            // If the issue folder and the document folder are the same, there is
                            // no other copy to move, so the page is rendered from the PDF.
                            if (getIssueUrl()
                                    .equals(documentName, ignoreCase = true)
                            ) {
                                createImageFromPdf(
                                    getPageItems()[page]!!.devicePath.toInt(), page, false, -1, getIssueUrl()!!, false, "", false
                                )
                                return
                            } else if (outsideFile.exists()) {
                                val sourceFile = File(
                                    getIssueUrl() + "/" + getPageItems()[page]!!.devicePath
                                )
                                copyFile(
                                    sourceFile, File(
                                        documentName + "/" + getPageItems()[page]!!.devicePath
                                    )
                                )
                                return
                            }
                            createImageFromPdf(
                                getPageItems()[page]!!.devicePath.toInt(), page, false, -1, getIssueUrl()!!, false, "", false
                            )
                            return
                        }
                    } else if (!isBusy()) {
                        // A zero-length page is treated as missing. It is deleted and rendered
                        // again.
                        if (outerFile.length() == 0L) {
                            outerFile.delete()
                            createImageFromPdf(
                                getPageItems()[page]!!.devicePath.toInt(), page, false, -1, getIssueUrl()!!, false, "", false
                            )
                            return
                        }
                        if (isNetworkLoaded()) {
                            measurePage(
                                getPageItems()[page]!!.devicePath.toInt(), "", false
                            )
                        }
                        val previewFile = File(
                            documentName + "/" + getPageItems()[page]!!.devicePath + "_1"
                        )
                        if (!previewFile.exists() && !isBusy()) {
                            val outerPreviewFile =
                                File(getIssueUrl() + "/" + getPageItems()[page]!!.devicePath + "_1")
                            // Same rule as for the page: with one shared folder the thumbnail is
                            // built from the page file, otherwise it is moved across when present.
                            if (getIssueUrl().equals(documentName, ignoreCase = true)) {
                                storeThumbImage(null, getPageItems()[page]!!.devicePath.toInt(), page, -1)
                                return
                            } else if (outerPreviewFile.exists()) {
                                val sourceFile = File(
                                    getIssueUrl() + "/" + getPageItems()[page]!!.devicePath + "_1"
                                )
                                val destFile = File(
                                    documentName + "/" + getPageItems()[page]!!.devicePath + "_1"
                                )
                                copyFile(sourceFile, destFile)
                                return
                            }
                            storeThumbImage(null, getPageItems()[page]!!.devicePath.toInt(), page, -1)
                            return
                        } else if (isNetworkLoaded()) {
                            this.publishProgress(*arrayOf("-1," + getPageItems()[page]!!.devicePath + "," + page))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                }
            }
        }

        private fun formatSize(bytes: Long): String {
            var size = bytes.toDouble()
            var suffix: String? = null
            // Each step divides by 1024 only while the value is at least 1024. For example, 1536
            // bytes becomes 1.5 with suffix " KB", giving "1.5 KB".
            if (size >= 1024) {
                suffix = " KB"
                size /= 1024.0
                if (size >= 1024) {
                    suffix = " MB"
                    size /= 1024.0

                    if (size >= 1024) {
                        suffix = " GB"
                        size /= 1024.0
                    }
                }
            }
            val df = StringBuilder()
            // This truncates to two decimals rather than rounding. For example, 1234567 bytes /
            // 1024 / 1024 = 1.1774, which becomes 117 and then 1.17, giving "1.17 MB".
            var result: Double = (100 * size).toInt().toDouble()
            result /= 100.0
            df.append(result)
            if (suffix != null) df.append(suffix)
            else df.append(" GB")
            return df.toString()
        }

        private fun availableSpace(): String {
            val pref = PDFActivity.getPreferences2(this@PDFActivity)!!;
            val app = application as EvrorexApp;
            // If the preference "user_storage" is unset, this uses app.evrorexFolder, while
            // totalStorage falls back to EvrorexApp.storagePath.
            val userStorage = pref.getString("user_storage", app.evrorexFolder)

            val df = java.io.File(userStorage)
            val stat = StatFs(df.path)
            // blockSize is widened to Long first, so availableBlocks * blockSize is computed in
            // Long. An Int product would overflow once free space passes about 2 GB.
            val blockSize = stat.blockSize.toLong()
            return formatSize(stat.availableBlocks * blockSize)
        }

        private fun storageInfo(value: Int): String {
            val stat = StatFs(externalStoragePath)
            val blockSize = stat.blockSize.toLong()
            // A value of 1 returns the total size of the removable volume. Any other value returns
            // its available space.
            if (value == 1) return formatSize(stat.blockCount * blockSize)
            val bytesAvailable = stat.availableBlocks * blockSize
            stat.freeBlocks
            return formatSize(bytesAvailable)
        }

        // Path of the second external files dir (removable storage), or "" when there is none.
        private val externalStoragePath: String
            get() {
                val externalDirs = getExternalFilesDirs(null)
                if (externalDirs != null && externalDirs.size > 1) {
                    val objs = externalDirs[1]
                    var path = ""
                    if (objs != null) {
                        path = objs.absolutePath
                    }
                    return path
                }
                return ""
            }

        private fun downloadAd(url: String, cidString: Int) {
            var cid = cidString;
            var zipFile: File
            val packageFolder: File

            // Ads for an edition are kept under storagePath/<magazine id>/<magazine id>/<edition
            // name>/ads. The archive is named after the last URL segment.
            val apath: String = EvrorexApp.storagePath + "/" + getMagazineId() + "/" + getMagazineId() + "/" + getEditionName2() + "/ads"
            packageFolder = File(apath)

            if (!packageFolder.exists()) {
                packageFolder.mkdirs()
            }

            zipFile = File(packageFolder.path + "/" + fileNameFrom(url))

            var stream: InputStream? = null
            var output: OutputStream? = null
            var fileSize: Long = 0
            try {
                // The value "1" routes the download through the reader presenter's stream instead
                // of a direct HTTP connection. If that throws, stream stays null and fileSize
                // stays 0.
                if (getPdfUrl(this@PDFActivity) == "1") {
                    try {
                        val databaseHelper = analytics!!
                        val shareUrl = this@PDFActivity.shareUrl
                        stream = databaseHelper.openInputStream(shareUrl, url)
                        fileSize = databaseHelper.getContentLength().toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.logException(e)
                        fileSize = 0
                    }
                } else {
                    val cleanUrl = URL(url)
                    // The multi-argument URI constructor quotes characters that are illegal in
                    // each component, so a space in the path or query becomes %20 before the
                    // connection is opened.
                    var downloadUrl = URI(
                            cleanUrl.protocol, cleanUrl.userInfo, cleanUrl.host, cleanUrl.port,
                            cleanUrl.path, cleanUrl.query, cleanUrl.ref
                    ).toURL()
                    var conn = FirebasePerfUrlConnection.instrument(downloadUrl.openConnection()) as HttpURLConnection
                    // Automatic redirects are off, so only a single 301 hop is followed by hand.
                    // Any other 3xx response falls through, and the body is read from the original
                    // URL.
                    conn.instanceFollowRedirects = false
                    conn.connect()
                    if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        val redirectUrl = conn.getHeaderField("Location")
                        conn.disconnect()
                        downloadUrl = URL(redirectUrl)
                        conn =
                                FirebasePerfUrlConnection.instrument(downloadUrl.openConnection()) as HttpURLConnection
                        conn.instanceFollowRedirects = false
                        conn.connect()
                    }
                    // The body is read through a new stream on downloadUrl, not from conn, so this is a
                    // second request. fileSize still comes from conn's response headers.
                    stream = BufferedInputStream(FirebasePerfUrlConnection.openStream(downloadUrl))
                    // contentLength is -1 when the server sends no length. That never equals a
                    // file's length, so such a download is deleted by the size check.
                    fileSize = conn.contentLength.toLong()
                }

                zipFile.createNewFile()
                output = FileOutputStream(zipFile)

                val data = ByteArray(8192)
                var length: Int

                while (stream!!.read(data).also { length = it } != -1) {
                    output.write(data, 0, length)
                }

                if (zipFile.length() != fileSize) {
                    zipFile.delete()
                }

                extractZip(zipFile)
                // This is reported only after extractZip returns without throwing. The receiver
                // gets "-4," followed by cid.
                publishProgress("-4,$cid")
            } catch (e: Exception) {
                ErrorReporter.logException(e)
                e.printStackTrace()
            } finally {
                // The archive is always removed, whether or not extraction succeeded, so only
                // extracted contents remain in the ads folder.
                zipFile.delete()
                try {
                    output!!.flush()
                    output.close()
                    stream!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun downloadZip(url: String, componentId: String, cid: Int, extractFolder: String) {
            var zipFile: File
            val packageFolder: File
            // Component archives go to storagePath/ads/<extractFolder>/<componentId>.zip, separate
            // from the per-edition ads folder.
            packageFolder = File(EvrorexApp.storagePath + "/ads/" + extractFolder)
            if (!packageFolder.exists()) {
                packageFolder.mkdirs()
            }
            // A fixed name per componentId means a repeated download of the same component
            // overwrites the earlier archive.
            zipFile = File(packageFolder.path + "/" + componentId + ".zip")

            var stream: InputStream? = null
            var output: OutputStream? = null
            var fileSize: Long = 0
            try {
                val cleanUrl = URL(url)
                var downloadUrl = URI(
                        cleanUrl.protocol, cleanUrl.userInfo, cleanUrl.host, cleanUrl.port,
                        cleanUrl.path, cleanUrl.query, cleanUrl.ref
                ).toURL()
                var conn = FirebasePerfUrlConnection.instrument(downloadUrl.openConnection()) as HttpURLConnection
                conn.instanceFollowRedirects = false
                conn.connect()
                if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    val redirectUrl = conn.getHeaderField("Location")
                    conn.disconnect()
                    downloadUrl = URL(redirectUrl)
                    conn = FirebasePerfUrlConnection.instrument(downloadUrl.openConnection()) as HttpURLConnection
                    conn.instanceFollowRedirects = false
                    conn.connect()
                }
                stream = BufferedInputStream(FirebasePerfUrlConnection.openStream(downloadUrl))
                fileSize = conn.contentLength.toLong()
                zipFile.createNewFile()
                output = FileOutputStream(zipFile)
                val data = ByteArray(8192)
                var length: Int
                while (stream.read(data).also { length = it } != -1) {
                    output.write(data, 0, length)
                }

                if (zipFile.length() != fileSize) {
                    zipFile.delete()
                }

                extractZip(zipFile)
                publishProgress("-4,$cid")
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            } finally {
                zipFile.delete()
                try {
                    output!!.flush()
                    output.close()
                    stream!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The size comes from a HEAD request; the body is then fetched through a separate stream
        // into a temp file that is renamed to <fileName>.pdf only when the size matches.
        private fun downloadAdPage(folderName: String, adUrl: String, fileName: String) {
            var stream: InputStream? = null
            var output: OutputStream? = null
            var fileSize: Long = 0
            try {
                val adFolder = EvrorexApp.storagePath + "/ads/" + folderName
                val packageFolder = File(adFolder)
                if (!packageFolder.exists()) {
                    packageFolder.mkdirs()
                }

                val cleanUrl = URL(adUrl)
                var downloadUrl = URI(
                        cleanUrl.protocol, cleanUrl.userInfo, cleanUrl.host, cleanUrl.port,
                        cleanUrl.path, cleanUrl.query, cleanUrl.ref
                ).toURL()
                var conn = FirebasePerfUrlConnection.instrument(downloadUrl.openConnection()) as HttpURLConnection

                conn.requestMethod ="HEAD"
                conn.instanceFollowRedirects = false
                // These 30 s timeouts apply only to the HEAD connections. The body is read through
                // the separate stream opened below, which does not get them.
                conn.connectTimeout = 30 * 1000
                conn.readTimeout = 30 * 1000
                conn.connect()

                if (conn.responseCode ==  HttpURLConnection.HTTP_MOVED_PERM) {
                    val redirectUrl = conn.getHeaderField("Location")
                    conn.disconnect()
                    downloadUrl = URL(redirectUrl)
                    conn = FirebasePerfUrlConnection.instrument(downloadUrl.openConnection()) as HttpURLConnection
                    conn.requestMethod ="HEAD"
                    conn.instanceFollowRedirects = false
                    conn.connectTimeout = 30 * 1000
                    conn.readTimeout = 30 * 1000
                    conn.connect()
                }

                stream = BufferedInputStream(FirebasePerfUrlConnection.openStream(downloadUrl))
                fileSize = conn.contentLength.toLong()
                conn.disconnect()

                // The "temp" prefix keeps a partial file from ever being visible under the final
                // <fileName>.pdf name.
                var tempFile = File(adFolder + "/temp" + fileName)
                tempFile.createNewFile()
                output = FileOutputStream(adFolder + "/temp" + fileName)
                val data = ByteArray(8192)
                var length: Int

                // The copy also stops when running becomes false. A stopped download is then
                // shorter than fileSize, so it is deleted below and never renamed to .pdf.
                while (stream.read(data).also { length = it } != -1 && running) {
                    output.write(data, 0, length)
                }
                if (tempFile.length() != fileSize) {
                    tempFile.delete()
                }else{
                    tempFile.renameTo(File(adFolder + "/" + fileName + ".pdf"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            } finally {
                try {
                    if (output != null) {
                        output.flush()
                        output.close()
                    }
                    if (stream != null) {
                        stream.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun fileNameFrom(url: String): String {
            val question = url.lastIndexOf('?')
            return if (question > 1) {
                url.substring(url.lastIndexOf('/') + 1, question)
            } else url.substring(url.lastIndexOf('/') + 1)
        }

        private fun totalStorage(): String {
            val pref = PDFActivity.getPreferences2(this@PDFActivity)!!;
            val userStorage = pref.getString("user_storage", EvrorexApp.storagePath)
            val df = java.io.File(userStorage)
            val stat = StatFs(df.path)
            val blockSize = stat.blockSize.toLong()
            return formatSize(stat.blockCount * blockSize)
        }
        private var shouldContinue: Boolean = true

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            // A progress update with more than one value reports download progress. A single value
            // is a comma-separated code that starts with a negative number: -1, -3, -4, -5, -6 or
            // -7.
            if (values.isNotEmpty()) {
                if (values.size > 1) {
                    if (downloadTask != null && !downloadTask!!.running) {
                        updatePageProgress(values[0]!!, values[1]!!, values[2]!!)
                    } else {
                        updatePageProgress(values[0]!!, values[1]!!, values[2]!!)
                        // Each finished page is worth 100 / pageCount percent. With 20 pages and
                        // values[0] = "3", pageScale is 3 * 5 = 15.
                        pageScale = (values[0]!!.toFloat()) * (100.0f / getPageCount())
                        // The overall percent is pageScale plus the current page's fraction,
                        // values[1] / values[2], times one page's share. The numerator is
                        // converted to float first so the division does not truncate. With
                        // "3","50","100" and 20 pages this gives 15 + 0.5 * 5 = 17.5, shown as 17.
                        // selectedIndex only moves forward, and only when the last value is "0".
                        if (((values[1]!!.toInt().toFloat() / values[2]!!.toInt()) * (100.0f / getPageCount()) + pageScale).toInt() > selectedIndex
                            && values[values.size - 1].equals("0", ignoreCase = true)) {
                            selectedIndex =
                                (pageScale + (values[1]!!.toInt().toFloat() / values[2]!!.toInt()) * (100.0f / getPageCount())).toInt()
                            // Rounding can push the sum past 100, so it is capped.
                            if (selectedIndex > 100) {
                                selectedIndex = 100
                            }
                            currentPageText!!.text =
                                "$selectedIndex %"
                        }
                    }
                } else {
                    if (values[0]!!.startsWith("-1")) {
                        // Format: "-1,<page>,<thumbnail page>"
                        val downloadedData =
                            values[0]!!.split(",").dropLastWhile { it.isEmpty() }
                        // currentPage is the page that finished rendering. nextPage is the
                        // thumbnail to refresh, and -1 means currentPage itself.
                        val currentPage = downloadedData[1].toInt()
                        val nextPage = values[0]!!.split(",").dropLastWhile { it.isEmpty() }[2].toInt()
                        // && binds tighter than ||, so this is view mode 1, or view mode 2 with
                        // double pages. In these modes a view index equals a page index.
                        if (getViewMode() == 1 || getViewMode() == 2 && isDownloading2) {
                            // The displayed page and its immediate neighbours are refreshed, so a
                            // page is already up to date when it is swiped to.
                            if (currentPage == readerView!!.displayedViewIndex) {
                                readerView!!.refreshViewAt(pageAdapter, currentPage)
                            }
                            else if (currentPage == (readerView!!.displayedViewIndex - 1)) {
                                readerView!!.refreshViewAt(pageAdapter, currentPage)
                            } else if (currentPage == (readerView!!.displayedViewIndex + 1)) {
                                readerView!!.refreshViewAt(pageAdapter, currentPage)
                            }
                        } else {
                            // In the other modes two pages share one view. Even page n maps to
                            // view n / 2, and the last page maps to view size / 2 + 1.
                            if (currentPage == pageList.size - 1) {
                                readerView!!.refreshViewAt(pageAdapter, pageList.size / 2 + 1)
                            } else if (currentPage % 2 == 0) {
                                readerView!!.refreshViewAt(pageAdapter, currentPage / 2)
                            }
                        }

                        if (getViewMode() == 1
                            || (getViewMode() == 2 && isDownloading2)
                        ) {
                            if (currentPage == readerView!!.displayedViewIndex) {
                                if (readerView!!.displayedView !is WebPageView) {
                                    if (readerView!!.displayedView is PageView) {
                                        (readerView!!.displayedView as PDFPageView).refreshPage()
                                    } else if (readerView!!.displayedView is AdPageView) {
                                        (readerView!!.displayedView as AdPDFPageView).refreshAdPage()
                                    }
                                }
                            }
                        } else {
                            println("@@@ kinesis LoadPDFAsyncTask ")
                            // In paired mode the displayed view starts at page displayedViewIndex
                            // * 2.
                            if (currentPage == (readerView!!.displayedViewIndex * 2)
                                && readerView!!.displayedView !is WebPageView) {
                                if (readerView!!.displayedView is PageView) {
                                    (readerView!!.displayedView as PDFPageView).refreshPage()
                                } else if (readerView!!.displayedView is AdPageView) {
                                    (readerView!!.displayedView as AdPDFPageView).refreshAdPage()
                                }
                            } else if (currentPage == pageList.size - 1) {
                                if (readerView!!.displayedView !is WebPageView) {
                                    if (readerView!!.displayedView is PageView) {
                                        (readerView!!.displayedView as PDFPageView).refreshPage()
                                    } else if (readerView!!.displayedView is AdPageView) {
                                        (readerView!!.displayedView as AdPDFPageView).refreshAdPage()
                                    }
                                }
                            }
                        }
                        // Thumbnails are only touched once the reader is ready. A failure here is
                        // logged and does not stop progress handling.
                        if (isReaderReady) {
                            try {
                                val layoutManager = thumbnailList!!.layoutManager as CenterLayoutManager?
                                if (nextPage == -1) {
                                    // getChildAt takes an index among the attached children, so
                                    // the first visible adapter position is subtracted. A page
                                    // scrolled off screen gives null and is skipped.
                                    val view = thumbnailList!!.getChildAt(
                                        currentPage - layoutManager!!.findFirstVisibleItemPosition()
                                    )
                                    if (view != null) {
                                        val thumbImageView = view.findViewById<ImageView>(R.id.thumb_image)
                                        if (thumbImageView != null) {
                                            val pdfItem = pageList[currentPage]!!
                                            thumbImageView.setImageURI(Uri.parse(pdfItem.getThumbNailURL()))
                                        }
                                    }
                                } else {
                                    val view = thumbnailList!!.getChildAt(
                                        nextPage - layoutManager!!.findFirstVisibleItemPosition()
                                    )
                                    if (view != null) {
                                        val thumbImageView = view.findViewById<ImageView>(R.id.thumb_image)
                                        if (thumbImageView != null) {
                                            val pdfItem = pageList[nextPage]!!
                                            thumbImageView.setImageURI(Uri.parse(pdfItem.getThumbNailURL()))
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorReporter.logException(e)
                            }
                        }

                    } else if (values[0]!!.startsWith("-4")) {
                        val downloadedPage =
                            values[0]!!.split(",").dropLastWhile { it.isEmpty() }[1].toInt()
                        // "-4,<page>" only acts in view mode 1, and only while the page is still
                        // shown as a WebPageView. The adapter is re-attached so the view is
                        // rebuilt, and then the same page index is set again.
                        if (getViewMode() == 1) {
                            if (downloadedPage == readerView!!.displayedViewIndex) {
                                if (readerView!!.displayedView is WebPageView) {
                                    readerView?.setAdapter(pageAdapter)
                                    pageAdapter!!.notifyDataSetChanged()
                                    readerView!!.displayedViewIndex = downloadedPage
                                }
                            }
                        }
                    } else if (values[0] == "-3") {
                        // "-3" starts a purchase check for the current issue.
                        checkIssuePurchased(
                            searchQuery, lastPageTime,
                            getEditionName2(), "0",
                            androidId, "android", "android", readType, magazineId, coverUrl
                        )
                    } else if (values[0] == "-5") {
                        // "-5" only reacts when search is off and there is no active network
                        // transport.
                        if (!isSearchEnabled && !AppUtils.hasActiveTransport(
                                parentActivity
                            )
                        ) {
                            isScrollMode = true
                            if (rootView != null) {
                                val message = resources.getString(R.string.no_internet)
                                showOkSnackbar(message, rootView)
                            }
                            // Scroll mode stays on for 1.5 seconds and then turns off in onFinish.
                            // onTick is intentionally empty.
                            object : CountDownTimer(1500, 1000) {
                                override fun onTick(l: Long) {}
                                override fun onFinish() {
                                    isScrollMode = false
                                }
                            }.start()
                        }
                    }

                    else if (values[0] == "-6") {
                        // "-6" runs a memory details check.
                        MemoryDetailsTask().execute()
                    } else if (values[0] == "-7") {
                        // "-7" clears the download state before showing the offline-download
                        // error.
                        cancelPageTask()
                        showSnackbar(
                            rootView,
                            resources.getString(R.string.no_internet_pdf_download),
                            DialogInterface.BUTTON_NEGATIVE
                        )
                    }

                }
            }
        }

        fun setRunning(value: Boolean) {
            running = value
        }

        /**
         * Function to Illustrate Storage Reaching low
         *
         * @param storageLeft
         */
        fun showLowStorageDialog(storageLeft: String) {
            // The dialog is only shown while the activity is active. Its OK button finishes the
            // activity.
            if (this@PDFActivity.isActive) {
                AlertDialog.Builder(
                    this@PDFActivity.context,
                    R.style.MyAlertDialogStyle
                )
                    .setMessage(
                        "The storage space on your device is $storageLeft. Please clear up some space to view this content"
                    )
                    .setPositiveButton(
                        resources
                            .getString(R.string.ok_small)
                    ) { _: DialogInterface, _: Int ->
                        this@PDFActivity.finish()
                    }
                    .create().show()
                // The flag is cleared once the dialog is shown, not when it is dismissed.
                this@PDFActivity.isRestricted = false
            }
        }

        /**
         * Function to Extract Zip
         *
         * @param zipFile
         */
        fun extractZip(zipFile: File) {
            // The archive is extracted from the zip file's path.
            ZipExtractor(zipFile.path).extract()
        }

        fun createImageFromPdf(
            pageNumber: Int,
            nextPage: Int,
            isThumb: Boolean,
            imageHeight: Int,
            imagePath: String,
            isEncrypted: Boolean,
            campaignId: String,
            userPDFPage: Boolean
        ) {
            println("@@@ LoadPDFAsyncTask createImageFromPDF ")
            // The renderer passes itself to the new task.
            val pageRenderTask = PageRenderTask(
                this@PDFActivity,
                this
            )
            val pageInfo = PageInfo()
            pageInfo.setUrl(imagePath)
            pageInfo.setLocked(isEncrypted)
            pageInfo.setTitle(campaignId)
            pageInfo.setPageNumber(pageNumber)
            pageInfo.setHeight(nextPage)
            pageInfo.setLoaded(isThumb)
            pageInfo.setRotation(imageHeight)
            pageInfo.setDownloaded(userPDFPage)
            if (isThumb) {
                pageRenderTask.execute(pageInfo)
            } else {
                pageRenderTask.execute(pageInfo)
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            lastPageIndex = 0
            authorText!!.visibility = View.GONE
            downloadPercentageLayout!!.visibility = View.VISIBLE
            currentPosition = 0
            currentPageText!!.text = "$selectedIndex%"
            if (!isFromShare) {
                showControls()
                tapTargetPrompt = MaterialTapTargetPrompt.Builder(this@PDFActivity)
                    .setTarget(R.id.img_clipping)
                    .setPrimaryText(resources.getString(R.string.showcase_text))
                    .setPrimaryTextTypeface(SecondaryFontLoader.load(this@PDFActivity))
                    .setTextGravity(Gravity.NO_GRAVITY)
                    .setSecondaryTextTypeface(TypefaceProvider.getTypeface(this@PDFActivity))
                    .setPromptStateChangeListener({ prompt, state -> onShowcasePromptClicked(this@PDFActivity, prompt, state) })
                    .show()
                isPromptShown = true
                UserPrefs.getInstance(this@PDFActivity).setBoolean("showcase_shown_forclips", true)
            }
        }

        fun downloadFile(mURL: String, fileName: String, pageNum: Int, flag: Int): String {
            fullscreen = true
            var downloadURL = mURL
            downloadURL = downloadURL.replace("//".toRegex(), "/")
            downloadURL = downloadURL.replace("http:/", "http://")
            downloadURL = downloadURL.replace("https:/", "https://")
            println("@@@ downloadFile started ")
            var fileSize: Long = 0
            var connection: HttpURLConnection? = null
            var outputStream: FileOutputStream? = null
            var inputStream: InputStream? = null
            var file: File? = null
            try {
                try {
                    if (pdfUrl != "1") {
                        println("@@@ downloadFile issthree $pdfUrl")
                        var url = URL(downloadURL)
                        // The multi-argument URI constructor percent-encodes characters that are
                        // illegal in a URL, such as a space in the path becoming %20.
                        val uri = URI(
                            url.protocol,
                            url.userInfo,
                            url.host,
                            url.port,
                            url.path,
                            url.query,
                            url.ref
                        )
                        url = uri.toURL()
                        connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                        connection.requestMethod = "HEAD"
                        // Redirects are turned off so that a 301 reaches the check below. Only one
                        // hop is followed, and other 3xx codes are not handled here.
                        connection.instanceFollowRedirects = false
                        connection.connect()
                        // A single permanent redirect is followed by hand
                        if (connection.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                            val lURL = connection.getHeaderField("Location")
                            connection.disconnect()
                            url = URL(lURL)
                            connection = FirebasePerfUrlConnection.instrument(url
                                .openConnection()) as HttpURLConnection
                            connection.requestMethod = "HEAD"
                            connection.instanceFollowRedirects = false
                            connection.connect()
                        }
                        // The body is read through a separate GET stream on the final URL. The
                        // HEAD connection only supplies the status and the expected length.
                        inputStream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url))
                        // contentLength is -1 when the server sends no length or the length is too
                        // big for an Int. Such a download never matches the size check below, so
                        // it is deleted.
                        fileSize = connection.contentLength.toLong()
                        connection.disconnect()
                    } else {
                        // If opening fails, fileSize stays 0 and inputStream stays null. The copy
                        // loop then throws and ends in the generic "-5" branch.
                        try {
                            println("@@@  mURdownloadFileL $downloadURL")
                            val g: DatabaseHelper = analytics!!
                            inputStream = g.openInputStream(shareUrl, downloadURL)
                            fileSize = g.getContentLength().toLong()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorReporter.logException(e)
                            fileSize = 0
                        }
                    }
                    println("@@@ Download path ${getIssueUrl()}")
                    // Bytes go to a "temp"-prefixed file. It gets the real name only when its size
                    // matches, so a partial page never appears under the final name.
                    file = File("${getIssueUrl()}/temp$fileName")
                    if (file.exists()) {
                        file.delete()
                    }
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    outputStream = FileOutputStream("${getIssueUrl()}/temp$fileName")
                    val data = ByteArray(8192)
                    var count: Int
                    while ((inputStream!!.read(data).also { count = it }) != -1) {
                        // Stopping here leaves a short temp file, and the finally block deletes
                        // it.
                        if (!running) break
                        outputStream.write(data, 0, count)
                        // Progress values are page number, bytes written so far, total bytes and
                        // flag, all as strings. FileOutputStream is unbuffered, so file.length()
                        // tracks what has been written.
                        publishProgress("" + pageNum, file.length().toString() + "", fileSize.toString() + "", "" + flag)
                    }
                    if (file.length() != fileSize) {
                        file.delete()
                    } else {
                        file.renameTo(File("${getIssueUrl()}/$fileName"))
                        if (!isNetworkLoaded() && flag == 0) {
                            // The page index is the part of the name before the first dot, so
                            // "12.pdf" gives 12. A non-numeric name throws and is reported as
                            // "-5".
                            lastPageIndex = fileName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt()
                        }
                    }
                } catch (e: ConnectException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-7")
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-7")
                } catch (e: SocketException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-7")
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-7")
                } catch (e: InterruptedIOException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-5")
                    // connection is null on the readerPresenter path, so any failure while
                    // building this event is only logged.
                    try {
                        val bundle = Bundle()
                        bundle.putString("ReqUrl", downloadURL + "")
                        bundle.putString("RespCode", connection!!.responseCode.toString() + "")
                        bundle.putString("RespMessage", connection.responseMessage + "")
                        bundle.putString("ReqMethod", connection.requestMethod + "")
                        (applicationContext as EvrorexApp).firebaseAnalytics.logEvent("PDFDOWNLOAD", bundle)
                    } catch (e2: Exception) {
                        ErrorReporter.logException(e2)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-5")
                    val err = HashMap<String, String?>()
                    err["Action"] = "Waiting to Download"
                    err["Msg"] = "Directory not created"
                    err["Type"] = "Warning"
                    err["DeviceId"] = AppUtils.getDeviceId(getContext3())
                    err["UserId"] = if (getUserDetails() != null) getUserDetails()!!.userID ?: "0" else "0"
                    AppUtils.sendLogEvent(getContext3(), err)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                    publishProgress("-5")
                }
            } finally {
                try {
                    // This runs after errors and cancellation too. After a successful rename, file
                    // still names the temp path, which no longer exists, so this delete does
                    // nothing.
                    if (file != null) {
                        if (file.length() != fileSize) {
                            file.delete()
                        }
                    }
                    outputStream?.flush()
                    outputStream?.close()
                    inputStream?.close()
                    // The readerPresenter is released only for flag 0. Other flags leave it open.
                    if (pdfUrl == "1" && flag == 0) {
                        val g: DatabaseHelper = analytics!!
                        g.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                }
            }
            // Always returns "". Results are delivered only through publishProgress.
            return ""
        }

        private var run = true
        override fun doInBackground(vararg params: Void?): Void? {
            outer@ for (pageno in 0 until pageList.size) {
                if (running) {
                    // A page the reader jumped to is fetched before continuing in order
                    if (pendingPageIndex > 0) {
                        // The jump target is copied before the downloads, so the check after them
                        // can tell whether the reader jumped again in the meantime.
                        val pendingIndex = pendingPageIndex
                        // An empty devicePath means the page has no PDF of its own, so nothing is
                        // fetched or loaded.
                        if (pageList[pendingIndex]!!.devicePath != "") {
                            if (editionName == "1") {
                                // The remote file number is devicePath plus one, while the local
                                // name is devicePath itself. For example, devicePath "4" fetches
                                // ".../5.pdf" and stores it as "4.pdf". An edition flag of "1"
                                // adds the share segment to the remote path.
                                val filePath: String =
                                    pdfPath + "/" + shareText + "/" + (pageList[pendingIndex]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                downloadFile(
                                    filePath,
                                    pageList[pendingIndex]!!.devicePath + ".pdf",
                                    pendingIndex,
                                    0
                                )
                            } else {
                                val filePath: String =
                                    pdfPath + "/" + (pageList[pendingIndex]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                downloadFile(
                                    filePath,
                                    pageList[pendingIndex]!!.devicePath + ".pdf",
                                    pendingIndex,
                                    0
                                )
                            }
                            loadPortraitPage(
                                File(
                                    getIssueUrl(),
                                    pageList[pendingIndex]!!.devicePath.toInt().toString() + ".pdf"
                                ), pendingIndex
                            )
                            // In two-page view the facing page is needed as well
                            if (mode == 2 && !isDownloading2 && pendingIndex != totalPages - 1) {
                                if (pageList[pendingIndex + 1]!!.devicePath != null && (pageList[pendingIndex + 1]!!.devicePath != "")) {
                                    if (editionName == "1") {
                                        val filePath: String =
                                            pdfPath + "/" + shareText + "/" + (pageList[pendingIndex + 1]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                        downloadFile(
                                            filePath,
                                            pageList[pendingIndex + 1]!!.devicePath + ".pdf",
                                            pendingIndex + 1,
                                            0
                                        )
                                    } else {
                                        val filePath: String =
                                            pdfPath + "/" + (pageList[pendingIndex + 1]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                        downloadFile(
                                            filePath,
                                            pageList[pendingIndex + 1]!!.devicePath + ".pdf",
                                            pendingIndex + 1,
                                            0
                                        )
                                    }
                                    loadPortraitPage(
                                        File(
                                            getIssueUrl(),
                                            pageList[pendingIndex + 1]!!.devicePath.toInt()
                                                .toString() + ".pdf"
                                        ), pendingIndex + 1
                                    )
                                }
                            }
                            // pendingPageIndex is reset only when no newer jump arrived during the
                            // fetch. Otherwise the newer target keeps its offset.
                            if (pendingPageIndex == pendingIndex) {
                                pendingPageIndex = 0
                            }
                        }
                    }
                    // Pages already on disk skip the download and go straight to loadPage.
                    if (pageList[pageno]!!.devicePath != "") {
                        val loadFile = File(getIssueUrl(), "${pageList[pageno]!!.devicePath}.pdf")
                        if (!loadFile.exists()) {
                            // When isNetworkLoaded is false and the first page is missing after
                            // loading completed, flipping is stopped and "-3" is published before
                            // the download.
                            if (!isNetworkLoaded()) {
                                if (pageno == 0 && isDownloadCompleted) {
                                    isBookmarkShown = false
                                    publishProgress("-3")
                                }
                                if (editionName == "1") {

                                    val filePath: String =
                                        pdfPath + "/" + shareText + "/" + (pageList[pageno]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                    downloadFile(
                                        filePath,
                                        pageList[pageno]!!.devicePath + ".pdf",
                                        pageno,
                                        0
                                    )
                                } else {
                                    val filePath: String =
                                        pdfPath + "/" + (pageList[pageno]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                    downloadFile(
                                        filePath,
                                        pageList[pageno]!!.devicePath + ".pdf",
                                        pageno,
                                        0
                                    )
                                }
                            } else {
                                // The network-loaded branch always uses the path without the share
                                // segment, whatever editionName holds.
                                val filePath: String =
                                    pdfPath + "/" + (pageList[pageno]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                downloadFile(
                                    filePath,
                                    pageList[pageno]!!.devicePath + ".pdf",
                                    pageno,
                                    0
                                )
                            }
                        }
                        // loadPage runs whether or not a download happened in this pass.
                        loadPortraitPage(loadFile, pageno)
                    } else if (pageList[pageno]!!.type == "adpdf") {
                        val adImagePortrait =
                            EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId + "/" + pageList[pageno]!!.campaignId + ".pdf"
                        val ImageFilePortrait = File(adImagePortrait)
                        if (!ImageFilePortrait.exists()) {
                            downloadAdPage(
                                pageList[pageno]!!.campaignId,
                                pageList[pageno]!!.url,
                                pageList[pageno]!!.campaignId
                            )
                        }
                        val adImagePortrait1 =
                            EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId + "/" + pageList[pageno]!!.campaignId
                        val ImageFilePortrait1 = File(adImagePortrait1)
                        // The extension-less path is checked separately from the PDF. If it is
                        // missing, createImageFromPdf runs; otherwise measurePage is called. Both
                        // paths mark the page downloaded; only the portrait one marks it locked,
                        // and measurePage's final flag is true on the portrait path only.
                        if (!ImageFilePortrait1.exists()) {
                            createImageFromPdf(
                                -1, pageno,
                                false, -1,
                                EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId, true,
                                pageList[pageno]!!.campaignId, true
                            )
                        } else {
                            measurePage(-1, pageList[pageno]!!.campaignId, true)
                        }
                        val adImageLandscape =
                            EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId + "/" + pageList[pageno]!!.campaignId + "_land.pdf"
                        val landscapeFile = File(adImageLandscape)
                        if (!landscapeFile.exists()) {
                            // The landscape URL is the portrait URL with everything from its last
                            // ".pdf" replaced by "_land.pdf". For example, "a/ad.pdf" becomes
                            // "a/ad_land.pdf". The URL must contain ".pdf", because lastIndexOf
                            // returns -1 otherwise and substring then throws.
                            val extLand =
                                pageList[pageno]!!.url!!.substring(
                                    0,
                                    pageList[pageno]!!.url!!.lastIndexOf(".pdf")
                                )
                            downloadAdPage(
                                pageList[pageno]!!.campaignId,
                                "${extLand}_land.pdf",
                                pageList[pageno]!!.campaignId + "_land"
                            )
                        }
                        val adImageLandscape1 =
                            EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId + "/" + pageList[pageno]!!.campaignId + "_land"
                        val landscapeFile1 = File(adImageLandscape1)
                        if (!landscapeFile1.exists()) {
                            createImageFromPdf(
                                -1, pageno,
                                false, -1,
                                EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId, false,
                                pageList[pageno]!!.campaignId, true
                            )
                        } else {
                            measurePage(-1, pageList[pageno]!!.campaignId, false)
                        }
                    } else if (pageList[pageno]!!.type == "zip") {
                        if (pageList[pageno]!!.isDirectDownload) {
                            val zipName =
                                EvrorexApp.storagePath + "/ads/" + pageList[pageno]!!.campaignId + "/" + pageList[pageno]!!.title
                            val file = File(zipName)
                            // An index.html in the folder or one of its subfolders means the ad is already unpacked
                            if (file.exists() && file.isDirectory) {
                                // File.list() returns null when the path cannot be listed, so the
                                // subfolder scan is skipped in that case.
                                if (file.list() != null) {
                                    // A top-level index.html skips this page without downloading.
                                    if (File("$file/index.html").exists()) continue
                                    for (x in 0 until file.list().size) {
                                        if (File("$file/" + file.list()[x] + "/index.html").exists()) {
                                            // The labelled continue is needed: a plain continue
                                            // would only advance this inner loop and still fall
                                            // through to downloadZip.
                                            continue@outer
                                        }
                                    }
                                }
                            }
                            downloadZip(
                                pageList[pageno]!!.url,
                                pageList[pageno]!!.title,
                                pageno,
                                pageList[pageno]!!.campaignId
                            )

                        } else {
                            // Ads that are not direct downloads are unpacked under the issue
                            // folder, keyed by adPageNo rather than by campaign.
                            val adImage = getIssueUrl() + "/ads/" + pageList[pageno]!!.adPageNo
                            val file = File(adImage)
                            if (file.exists() && file.isDirectory) {
                                if (File("$file/index.html").exists()) continue
                                val entryCount = file.list().size
                                // The range is inclusive, so there is one extra pass at x ==
                                // entryCount. That pass is reached only if no subfolder holds
                                // index.html, and it is where the download starts. An empty folder
                                // downloads at once.
                                for (x in 0..entryCount) {
                                    if (x == entryCount) {
                                        if (editionName.equals(
                                                "1",
                                                ignoreCase = true
                                            )
                                        ) {
                                            val filePath: String =
                                                pdfPath + "/" + shareText + "/" + pageList[pageno]!!.adPageNo + ".zip"
                                            downloadAd(filePath, pageno)
                                        } else {
                                            val filePath: String =
                                                pdfPath + "/" + pageList[pageno]!!.adPageNo + ".zip"
                                            downloadAd(filePath, pageno)
                                        }
                                    } else if (File(
                                            "$file/" + file.list()[x] + "/index.html"
                                        ).exists()
                                    ) {
                                        break
                                    }
                                }
                            } else {
                                // A missing ad folder always triggers the zip download.
                                if (editionName.equals("1", ignoreCase = true)) {
                                    val filePath: String =
                                        pdfPath + "/" + shareText + "/" + pageList[pageno]!!.adPageNo + ".zip"
                                    downloadAd(filePath, pageno)
                                } else {
                                    val filePath: String =
                                        pdfPath + "/" + pageList[pageno]!!.adPageNo + ".zip"
                                    downloadAd(filePath, pageno)
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Runs after every page has been visited or skipped. It hides the toolbar widget, shows
         * the page count and reattaches the adapter, so pages loaded in the background are
         * displayed.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            downloadPercentageLayout!!.setVisibility(View.GONE)
            authorText!!.setVisibility(View.VISIBLE)
            val document = readerView
            if (document != null) {
                document.setAdapter(pageAdapter)
            }

            val adapter: BaseAdapter = pageAdapter!!
            adapter.notifyDataSetChanged()
        }

        /**
         * Produces three strings: a label or total, used space, and free space. An empty list
         * means no storage figures were available.
         */
        private inner class MemoryDetailsTask() : CoroutineAsyncTask<String?, Void?, List<String>>("GetMemoryDetails") {
            override fun doInBackground(vararg params: String?): List<String> {
                val memoryDetails: MutableList<String> = ArrayList()
                // With no totalSpace text, device-wide figures are used. Otherwise the app's own
                // usage is reported under the "Evrorex" label.
                if (externalStoragePath.length == 0) {
                    val totalMemory = calculateDirectorySize()
                    val totalEvrorexMemory = formatSize(totalMemory)
                    val usedMemory = totalStorage()
                    val freeMemory = availableSpace()
                    memoryDetails.add(totalEvrorexMemory)
                    memoryDetails.add(usedMemory)
                    memoryDetails.add(freeMemory)
                } else {
                    val usedEvrorexMemory = storageInfo(1)
                    val freeEvrorexMemory = storageInfo(2)
                    // An empty used or free text returns an empty list, so no dialog is shown.
                    if (usedEvrorexMemory.length == 0) return memoryDetails
                    if (freeEvrorexMemory.length == 0) return memoryDetails
                    memoryDetails.add("Evrorex")
                    memoryDetails.add(usedEvrorexMemory)
                    memoryDetails.add(freeEvrorexMemory)
                }
                return memoryDetails
            }

            override fun onPostExecute(memoryDetails: List<String>?) {
                // getOrNull guards against the empty list, and an empty first entry also
                // suppresses the dialog.
                if (memoryDetails?.getOrNull(0) != null) {
                    if (memoryDetails[0].length == 0) {
                        return
                    }
                    // The message puts entry 2 before "free of" and entry 1 after it. For example,
                    // ["Evrorex", "2 GB", "1 GB"] gives "1 GB free of 2 GB".
                    showLowStorageDialog(memoryDetails[2] + " free of " + memoryDetails[1])
                }
            }
        }
    }


    private var islandscape : Boolean = false

    private var autoHide = false

    private var secondaryFlag = false

    private var launchIntent: Intent? = null

    private inner class EasyReadLoadTask :
        CoroutineAsyncTask<String, Void, GetDetailedArticles>(
            "EasyReader"
        ) {


        override fun doInBackground(vararg params: String): GetDetailedArticles {
            val maglistsV1Service = ApiServiceFactory.maglistsV1Service()
            var detailsResult = GetDetailedArticles()
            return try {
                // The two parameters are passed in one order here and in the other order to the
                // database save, so callers must supply them in the order this call expects.
                val listCall = maglistsV1Service.getEasyReadByIssue(params[0], params[1], "8.70.0")
                val arrayList = ArrayList<Articles>()
                // A null body throws here and falls into the catch block, so the caller then
                // receives an empty result.
                detailsResult = listCall.execute().body()!!

                arrayList.addAll(detailsResult.getmArticlesList())

                val magazineDatabase = database
                magazineDatabase!!.saveEasyReadArticles(params[1], params[0], arrayList)

                // The shared lists are cleared before refilling so repeated loads replace the
                // articles rather than duplicate them. The database save happens first, so stored
                // articles survive even if a later step throws.
                if (getArticles(this@PDFActivity)!!.size > 0) {
                    getArticles(this@PDFActivity)!!.clear()
                }
                if (this@PDFActivity.articleResults.size > 0) {
                    this@PDFActivity.articleResults.clear()
                }
                if (this@PDFActivity.clipList.size > 0) {
                    this@PDFActivity.clipList.clear()
                }

                getArticles(this@PDFActivity)!!.addAll(arrayList)
                this@PDFActivity.articleResults.addAll(detailsResult.clips)
                markEasyReadArticles(arrayList)
                runOnUiThread { adapter?.notifyDataSetChanged() }
                detailsResult
            } catch (th: Exception) {
                th.printStackTrace()
                ErrorReporter.logException(th)
                detailsResult
            }



        }


        public override fun onPostExecute(detailsResult: GetDetailedArticles) {
            super.onPostExecute(detailsResult)
            // Auto-hide and the tabs button are enabled only when at least one article was loaded.
            // An empty or failed load leaves both off.
            setAutoHide(this@PDFActivity, getArticles(this@PDFActivity) != null && getArticles(this@PDFActivity)!!.size > 0)
            if (getArticles(this@PDFActivity) != null && getArticles(this@PDFActivity)!!.size > 0 && catalogIcon != null) {
                catalogIcon!!.visibility = View.VISIBLE
            }

            updatePageIndicator()

        }
    }
    private var textView: TextView? = null
    private var isStarted: Boolean = false
    private var heading: String? = null
    private var button: Button? = null
    private var isShown: Boolean = false
    private var width = 0
    private var height = 0
    private var position = 0
    private var layout: LinearLayout? = null
    private var isVisible: Boolean = false
    private var container: LinearLayout? = null
    private var name: String? = null
    private var path: String? = null
    private var offset = 0
    private var count = 0
    private var isDone: Boolean = false
    private var isChecked: Boolean = false
    private var url: String? = null
    private var text: String? = null
    private var label: String? = null
    private var isEnabled: Boolean = false
    private var key: String? = null
    private var value: String? = null


    var isFreeMode = false
    var isTopBottom = false
    var isAutoMode = false
    var isArticleView = false
    private var pageNo: String? = null
    private var ivLoader: ProgressBar? = null
    private var IssueBuy: Button? = null
    private var support: String? = null
    private var groupCode: String = ""
    private var documentAdapter: PdfPageAdapter? = null
    private var TBAR_wgt: LinearLayout? = null
    private var isOffline3 = false
    private var magIds: Array<String>? = null
    private var favorite = false
    private var isToolbarVisible = false
    private var isPageLoaded = false
    private var ruid: String? = null

    private inner class ShareTask : CoroutineAsyncTask<String, Void, String>(
        "ShareAsyncTack"
    ) {
        /**
         * Always overwritten at the start of createShareImage before it is read.
         */
        private var fileTimestamp = 1234567890L
        /**
         * Writes pageBitmap as a PNG with a grey caption and returns params[0], or "-1" when there
         * is no bitmap. The caller only checks the result against "-1".
         */
        fun createShareImage(vararg params: String): String {
            if (pageBitmap != null) {
                val path = EvrorexApp.storagePath + "/.ZinestandShare/"
                val mediaStorageDir = File(path)
                // Millisecond names keep each share in its own file. A leftover file with the same
                // name is deleted below.
                fileTimestamp = System.currentTimeMillis()
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs()
                }
                val imgFile = File(path, fileTimestamp.toString() + ".png")
                if (imgFile.exists()) {
                    imgFile.delete()
                }
                var fos: FileOutputStream? = null

                try {
                    fos = FileOutputStream(imgFile)

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    ErrorReporter.logException(e)
                }

                val out = BufferedOutputStream(fos)

                val userID = userDetails?.userID
                // A null, empty or "0" userID is treated as a guest, who gets the "Zinestand"
                // caption. Others get their userID. shareLink uses the same test for utm_ID.
                if (userDetails == null || userID == null || userID.isEmpty()
                    || userID == "0"
                ) {
                    // With a null config nothing is compressed, so the file stays empty but the
                    // task still returns params[0].
                    if (pageBitmap != null && pageBitmap!!.config != null) {
                        val bmOverlay = Bitmap.createBitmap(
                            pageBitmap!!.width,
                            pageBitmap!!.height, pageBitmap!!.config ?: Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bmOverlay)
                        if (pageBitmap != null && !pageBitmap!!.isRecycled) {
                            canvas.drawBitmap(pageBitmap!!, 0f, 0f, null)
                        } else {
                            Log.d(TAG, "doInBackground:mEntireBm null ")
                        }

                        val paint = Paint()
                        // As an Int this is 0xFF888888, an opaque mid grey.
                        paint.color = -0x777778
                        paint.textSize = 15f
                        paint.isAntiAlias = true

                        // The baseline sits 50 px in from the left and 50 px above the bottom
                        // edge. On a 1000 px tall page that is y = 950.
                        canvas.drawText(
                            "Zinestand",
                            50f,
                            pageBitmap!!.height - 50.toFloat(),
                            paint
                        )
                        // PNG is lossless, so the quality argument has no effect.
                        bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out)
                        bmOverlay.recycle()
                    }

                } else {
                    if (pageBitmap != null && pageBitmap!!.config != null) {
                        val bmOverlay = Bitmap.createBitmap(
                            pageBitmap!!.width,
                            pageBitmap!!.height, pageBitmap!!.config ?: Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bmOverlay)
                        if (!pageBitmap!!.isRecycled) {
                            canvas.drawBitmap(pageBitmap!!, 0f, 0f, null)
                        } else {
                            Log.d(TAG, "doInBackground: mEntireBm is recycled")
                        }

                        val paint = Paint()
                        paint.color = -0x777778
                        paint.textSize = 15f
                        paint.isAntiAlias = true

                        canvas.drawText(
                            userID,
                            50f,
                            pageBitmap!!.height - 50.toFloat(),
                            paint
                        )
                        bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out)
                        bmOverlay.recycle()
                    }
                }

                try {
                    out.flush()
                    out.close()

                    fos!!.flush()
                    fos.close()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ErrorReporter.logException(ex)
                }

                // Cleared after every run, so a second share without a newly set bitmap returns
                // "-1".
                pageBitmap = null
                return "" + params[0]
            } else {
                return "-1"
            }
        }

        override fun doInBackground(vararg params: String): String {
            return createShareImage(*params)
        }

        override fun onPreExecute() {
            if (loadingDialog != null && !loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        }

        override fun onPostExecute(shareUrl: String) {
            shareLink(shareUrl)
        }

        fun shareLink(shareUrl: String) {
            var shareUrl = shareUrl
            if (shareUrl != "-1") {
                var pageNumber: String?
                // one page per view index in these layouts, otherwise two
                if (viewMode == 1 || (viewMode == 2) && isDownloading2) {
                    if (mode != 0) {
                        val current = readerView!!.displayedViewIndex
                        val pageNum = current + 1
                        // With pageMode != 0, the count from countLocalPagesBefore is subtracted.
                        // Index 2 gives page 3; if that count is 1, page 2 is shared.
                        pageNumber = "" + (pageNum - countLocalPagesBefore(pageNum))
                    } else {
                        pageNumber = "" + (readerView!!.displayedViewIndex + 1)
                    }
                } else {
                    if (mode != 0) {
                        val current = readerView!!.displayedViewIndex
                        val pageNum = (current * 2) - 1
                        pageNumber = "" + (pageNum - countLocalPagesBefore(pageNum))
                    } else {
                        // Two pages per view, so index 3 maps to page 5.
                        pageNumber = "" + ((readerView!!.displayedViewIndex * 2) - 1)
                    }
                }
                // The value passed in is only a "-1" sentinel and is replaced here by the built
                // link.
                shareUrl =
                    "https://www.zinestand.example/share/mag/$magazineId/${getEditionName2()}/$pageNumber?mg_pf=android_zinestand"
                if (userDetails != null && userDetails!!.userID != null && userDetails!!.userID.length != 0 && !"0".equals(
                        userDetails!!.userID,
                        ignoreCase = true
                    )
                ) {
                    shareUrl = shareUrl + "&utm_ID=" + userDetails!!.userID
                }
                if (!isFinishing && loadingDialog != null && loadingDialog!!.isShowing) {
                    // Returning here also skips the share chooser, not just the dismiss.
                    if (isDestroyed) {
                        return
                    }
                    loadingDialog!!.dismiss()
                }
                val message = "Read " + magazineName + " on Zinestand " + shareUrl
                // The link is built either way, but the chooser opens only once the issue is ready
                // to read.
                if (isReaderReady) {
                    try {
                        val i = Intent(Intent.ACTION_SEND)
                        i.type = "text/plain"
                        i.putExtra(Intent.EXTRA_TEXT, message)
                        i.putExtra(Intent.EXTRA_SUBJECT, "$magazineName - $issueName")
                        val sharePendingIntent = createSharePendingIntent()
                        startActivity(
                            Intent.createChooser(
                                i,
                                "Share link",
                                sharePendingIntent?.intentSender
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private inner class ClipShareTask : CoroutineAsyncTask<Void, Void, Uri>(
        "ShareClipping"
    ) {
        /**
         * A fixed name, so each clip overwrites the previous one in the same directory.
         */
        private var clipFileName = "magclip"
        private var clipDirectory = ""
        private lateinit var pdfFile: File

        override fun doInBackground(vararg params: Void): Uri {
            return createClipImage(*params)
        }

        init {
            // Kept under the app-private filesDir, unlike the share images, which go under
            // EvrorexApp.storagePath.
            clipDirectory = this@PDFActivity.filesDir.absolutePath + "/ClippingImages/"
        }

        fun createClipImage(vararg voids: Void?): Uri {
            val path = clipDirectory
            var fos: FileOutputStream? = null
            var out: BufferedOutputStream? = null
            val mediaStorageDir = File(path)
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs()
            }

            val imgFile = File(path, "$clipFileName.png")
            if (imgFile.exists()) {
                val flag = imgFile.delete()
                Log.e("####", "deleted - $flag")
            }

            try {
                if (imgFile.absolutePath != null) {
                    fos = FileOutputStream(imgFile)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }


            try {
                out = BufferedOutputStream(fos)
                // If the displayed view is not a PageView, pageBitmap keeps whatever value it
                // already had.
                if (readerView!!.displayedView is PageView) {
                    val v = readerView!!.displayedView as PDFPageView
                    pageBitmap = v.pageImage.bitmap
                }
                // A null pageBitmap throws inside this try and is only logged. The Uri of the file
                // is still returned.
                pageBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()

                fos!!.flush()
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }
            // Cleared so the next share or clip does not pick up this page's bitmap.
            pageBitmap = null

            return Uri.fromFile(imgFile)
        }

        override fun onPostExecute(resultUri: Uri) {
            super.onPostExecute(resultUri)
            try {
                val cropDir = clipDirectory
                val mediaStorageDir = File(cropDir)
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs()
                }

                // pdfFile now points at the clip image rather than the issue file.
                pdfFile = File(clipDirectory, "$clipFileName.png")

                val sh =
                    getSharedPreferences("Crop_Restrict_Preference", MODE_PRIVATE)

                // A per-issue counter in Crop_Restrict_Preference keyed by issueId. It defaults to
                // 0 for an issue not yet recorded.
                val cropSwitch = sh.getInt(issueId, 0)
                // Counts 0..4 go straight to the crop screen. From 5 on, the user must confirm the
                // restriction dialog first.
                if (cropSwitch < 5) {
                    val details = CropimageDetailsModel(
                        (readerView!!.displayedView as PDFPageView).page.toString(),
                        magazineId,
                        getEditionName2(),
                        password,
                        editionName,
                        getIssueUrl(),
                        isDownloading2,
                        selectedPage
                    )
                    CropImage.activity(resultUri)
                        .setOutputUri(Uri.fromFile(pdfFile))
                        .setDetails(details)
                        .setOutputFormat(Bitmap.CompressFormat.PNG)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAutoZoomEnabled(true)
                        .setQuality(0)
                        .setFixAspectRatio(false)
                        .start(this@PDFActivity)
                } else {
                    val comparisonAlert = AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                    comparisonAlert.setTitle("Crop and Share Restriction")
                    comparisonAlert.setMessage("Since you've already cropped and shared 5 full pages from this issue, you can continue to crop and share 80% of the pages from now on.")
                        .setPositiveButton(
                            resources.getString(R.string.ok_small)
                        ) { dialog, which ->
                            val details = CropimageDetailsModel(
                                (readerView!!.displayedView as PDFPageView).page.toString(),
                                magazineId,
                                getEditionName2(),
                                password,
                                editionName,
                                getIssueUrl(),
                                isDownloading2,
                                selectedPage
                            )
                            // After the limit, quality is 80, and the aspect ratio is fixed only
                            // when issueName2 is "2".
                            CropImage.activity(resultUri)
                                .setOutputUri(Uri.fromFile(pdfFile))
                                .setDetails(details)
                                .setOutputFormat(Bitmap.CompressFormat.PNG)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAutoZoomEnabled(true)
                                .setQuality(80)
                                .setFixAspectRatio(formatType == "2")
                                .start(this@PDFActivity)

                            dialog.cancel()
                        }.create().show()
                }
                // Only IllegalArgumentException is caught here. If it is thrown earlier in this
                // block, this dismiss is skipped and the progress dialog stays up.
                progressDialog!!.dismiss()
            } catch (e: IllegalArgumentException) {
                ErrorReporter.logException(e)
            }
        }
    }

    private var isHeartClickedJustNow = false
    private var setAsBg = false
    private var isSearchViewExpanded = false
    private var serviceValues: Array<String>? = null
    private var issueRecycleView: RecyclerView? = null
    private var issueListView: RecyclerView? = null
    private var magazineNameRead: String? = null
    private var squareImg = false
    private var isrefresh = false
    private var counter = 0
    private var isTryAgain = false
    private var seekLay: LinearLayout? = null
    private var isHeartClicked = false
    private var token: String? = null
    private var isLoading = false
    private var fromWhere: String? = null

    inner class ThumbnailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val galleryLayout: LinearLayout = itemView.findViewById(R.id.layout_thumnail_gallery)!!
        val thumbImage: ImageView = itemView.findViewById(R.id.thumb_image)!!
        val pageNumberView: TextView = itemView.findViewById(R.id.page_no1)!!
        val thumbFrame: FrameLayout = itemView.findViewById(R.id.thumb_image_frame)!!
        val easyReadIcon: ImageView = itemView.findViewById(R.id.is_easy_read_available)!!
        val videoIcon: ImageView = itemView.findViewById(R.id.is_video_available)!!
        var thumbParams: LinearLayout.LayoutParams? = null
        var labelParams: LinearLayout.LayoutParams? = null
        private val topMargin: Int = AppUtils.scaleToDensity(15f, this@PDFActivity).toInt()

        /**
         * Each holder builds its own LayoutParams objects, so the gravity and margins that
         * bindThumbnail sets on them affect only this holder.
         */
        init {
            // A compactMode of "1" gives the smaller size set. Either way the label box is 15 dp
            // wider and 35 dp taller than the thumbnail frame. Sizes are in dp and converted with
            // the screen density, so 85 dp becomes 170 px at density 2.0.
            if (articleId == "1") {
                val layoutWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    85f,
                    resources.displayMetrics
                ).toInt()
                val layoutHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120f,
                    resources.displayMetrics
                ).toInt()
                thumbParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
                thumbParams!!.topMargin = topMargin

                val labelWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    resources.displayMetrics
                ).toInt()
                val labelHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    155f,
                    resources.displayMetrics
                ).toInt()
                labelParams = LinearLayout.LayoutParams(labelWidth, labelHeight)
            } else {
                val layoutWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    125f,
                    resources.displayMetrics
                ).toInt()
                val layoutHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    160f,
                    resources.displayMetrics
                ).toInt()
                thumbParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
                thumbParams!!.topMargin = topMargin

                val labelWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    140f,
                    resources.displayMetrics
                ).toInt()
                val labelHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    195f,
                    resources.displayMetrics
                ).toInt()
                labelParams = LinearLayout.LayoutParams(labelWidth, labelHeight)
            }
        }
    }

    /**
     * Feeds the page thumbnail strip. When a page is highlighted, its thumbnail and the next one
     * are coloured together as a spread.
     */
    inner class ThumbnailAdapter : RecyclerView.Adapter<ThumbnailHolder>() {
        private var selectedIndex = 0
        private var isHighlighted = false
        private var pendingScrollIndex = -1
        private val horizontalPadding = AppUtils.scaleToDensity(3f, this@PDFActivity).toInt()
        private val leftMarginSize = AppUtils.scaleToDensity(35f, this@PDFActivity).toInt()

        fun highlightPage(pageIndex: Int, highlight: Boolean) {
            // Clears any pair marker left from an earlier pass before every item is rebound.
            pendingScrollIndex = -1
            thumbnailList!!.scrollToPosition(pageIndex)
            selectedIndex = pageIndex
            isHighlighted = highlight
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pdfactivity_thumbnail, null)
            return ThumbnailHolder(view)
        }

        override fun onBindViewHolder(holder: ThumbnailHolder, position: Int) {
            bindThumbnail(holder, position)
        }

        fun bindThumbnail(holder: ThumbnailHolder, position: Int) {
            try {
                val pdfItem = pageList[position]

                holder.videoIcon.visibility = if (pdfItem!!.isVideoAvailable) View.VISIBLE else View.GONE
                holder.easyReadIcon.visibility = if (pageList[position]!!.isEasyRead) View.VISIBLE else View.GONE

                if (position == selectedIndex) {
                    if (isHighlighted) {
                        if (position == 0) {
                            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                        } else if (position == pageList.size - 1) {
                            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                        } else {
                            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                            // A highlighted middle page marks the next position, so that thumbnail
                            // is also coloured when it is bound. The first and last pages stand
                            // alone.
                            pendingScrollIndex = selectedIndex + 1
                        }
                    } else {
                        holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                    }
                } else {
                    holder.thumbImage.setBackgroundResource(R.drawable.borderxmlplain)
                }

                // This consumes the marker set above, so only one neighbour picks up the
                // highlight.
                if (pendingScrollIndex != -1 && pendingScrollIndex == position) {
                    pendingScrollIndex = -1
                    holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                }

                if (pdfItem!!.devicePath != "") {
                    // A non-numeric path throws here. The catch below ends binding for this item,
                    // so its padding, gravity, label and image are not updated.
                    val pageNum = Integer.parseInt(pdfItem!!.devicePath)
                    // The parity of the stored page number decides which side of a spread the page
                    // sits on. A reading direction of "1" mirrors the sides.
                    if (pageNum % 2 == 0) {
                        // Inner-edge padding is dropped on highlighted spreads so the two
                        // thumbnails touch. The first page has no partner on that side and keeps
                        // padding on all four edges.
                        if (position != 0 && isHighlighted) {
                            if (orientationFlag.equals("1", ignoreCase = true)) {
                                holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, 0, horizontalPadding)
                            } else {
                                holder.thumbImage.setPadding(0, horizontalPadding, horizontalPadding, horizontalPadding)
                            }
                        } else {
                            holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                        }
                        if (orientationFlag.equals("1", ignoreCase = true)) {
                            holder.thumbParams!!.gravity = Gravity.RIGHT
                        } else {
                            holder.thumbParams!!.gravity = Gravity.LEFT
                        }
                    } else {
                        // An odd page drops its other inner edge, except the last page, which
                        // keeps full padding.
                        if (position != pageList.size - 1 && isHighlighted) {
                            if (orientationFlag.equals("1", ignoreCase = true)) {
                                holder.thumbImage.setPadding(0, horizontalPadding, horizontalPadding, horizontalPadding)
                            } else {
                                holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, 0, horizontalPadding)
                            }
                        } else {
                            holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                        }
                        if (orientationFlag.equals("1", ignoreCase = true)) {
                            holder.thumbParams!!.gravity = Gravity.LEFT
                        } else {
                            holder.thumbParams!!.gravity = Gravity.RIGHT
                        }
                    }
                }

                // Only the first item gets the 35 dp start-side offset. The others reset it to 0
                // because holders are recycled and may still carry it from position 0.
                if (position == 0) {
                    if (orientationFlag.equals("1", ignoreCase = true)) {
                        holder.labelParams!!.rightMargin = leftMarginSize
                    } else {
                        holder.labelParams!!.leftMargin = leftMarginSize
                    }
                } else {
                    if (orientationFlag.equals("1", ignoreCase = true)) {
                        holder.labelParams!!.rightMargin = 0
                    } else {
                        holder.labelParams!!.leftMargin = 0
                    }
                }

                holder.galleryLayout.layoutParams = holder.labelParams
                holder.thumbFrame.layoutParams = holder.thumbParams
                holder.pageNumberView.text = pageList[position]!!.title

                if (isRotated) {
                    holder.pageNumberView.gravity = Gravity.START
                    holder.pageNumberView.gravity = Gravity.START
                    holder.pageNumberView.setPadding(AppUtils.scaleToDensity(12f, this@PDFActivity).toInt(), 0, 0, 0)
                } else {
                    holder.pageNumberView.setPadding(0, 0, 0, 0)
                    holder.pageNumberView.gravity = Gravity.CENTER
                }

                documentHelper!!.loadImageDefault(
                    pageList[position]!!.thumbNailURL, holder.thumbImage, 0
                )

                holder.itemView.setOnClickListener { onThumbnailClick(position, it) }

            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }
        }

        /**
         * Handles a tap on a thumbnail page item.
         */
        private fun onThumbnailClick(position: Int, view: View?) {
            val selectedPdfItem = pageList[position]
            // indexOf returns the first equal item, so targetPosition can be lower than position
            // when entries compare equal.
            val targetPosition = pageList.indexOf(selectedPdfItem)
            val viewIndex = getReaderView()!!.displayedViewIndex
            // Tapping the page already shown does nothing, not even tracking.
            if (targetPosition != viewIndex) {
                val params = HashMap<String, String>()
                params["OS"] = "Android"
                params["Engagement"] = "MRP - Thumbnail Click"
                params["Page"] = "Magazine Reader Page"
                AppUtils.trackEngagement(this@PDFActivity, params)
                autoFit = true
                // Zoom is reset to the minimum before jumping, so the new page opens fully fitted.
                ReaderView.scale = ReaderView.minScale

                // Pages without a device path up to the tapped one shift the reader index
                var blankPagesCount = 0

                if (mode != 0) {
                    if (targetPosition >= 0) {
                        // The range is inclusive of the tapped page, so a blank tapped page counts
                        // too. Page mode 0 skips the adjustment entirely.
                        for (i in 0..targetPosition) {
                            if (getPageItems()[i]!!.devicePath == "") {
                                blankPagesCount += 1
                            }
                        }
                    }
                }
                if (getViewMode() == 2) {
                    if (getReaderView()!!.displayedView != null && getReaderView()!!.displayedView is PDFPageView) {
                        if (position != 0) {
                            // The tab index is one behind the thumbnail position, less the local
                            // pages before it. The first thumbnail leaves the tab unchanged.
                            setCurrentPage(position - 1 - (countLocalPagesBefore(position - 1)))
                        }
                    }
                }

                // Here two pages share a view after a lone cover, so position 0 maps to view 0,
                // positions 1 and 2 to view 1, and 3 and 4 to view 2 (3/2+1 = 2, 4/2 = 2). Blank
                // pages then push the index further.
                if (getViewMode() != 1 && !(getViewMode() == 2 && isDownloading2Active())) {
                    // Views are rebound before the index is set, so the jump lands on freshly
                    // bound views.
                    getReaderView()!!.rebindViews()
                    if (position % 2 != 0) {
                        getReaderView()!!.displayedViewIndex = (position / 2) + 1 + blankPagesCount
                    } else {
                        getReaderView()!!.displayedViewIndex = (position / 2) + blankPagesCount
                    }
                } else {
                    // Mode 1, and mode 2 in double-page form, map thumbnails to views one to one.
                    getReaderView()!!.rebindViews()
                    getReaderView()!!.displayedViewIndex = blankPagesCount + position
                }
                for (i in 0 until articles.size) {
                    // pgno is compared as text with the zero-based thumbnail position. The first
                    // match refreshes and returns. Until a match is found, the share icon is
                    // hidden whenever the top bar is showing.
                    if (articles[i].pgno == position.toString()) {
                        updatePageIndicator()
                        return
                    } else if (topLinear != null && topLinear!!.visibility == View.VISIBLE) {
                        shareIcon!!.visibility = View.GONE
                    }
                }
            }
        }

        override fun getItemCount(): Int = pageList.size
    }
    private var stateFlag = false

    // Downloads the PDF of a page when it is missing, then renders it once the PDF is on disk.
    private inner class DynamicDownloadTask : CoroutineAsyncTask<String?, String, Void?>("dynamicDownload") {
        /**
         * Checked before each download and render step, so clearing it stops later steps mid-run.
         * It does not abort a transfer already in progress.
         */
        var running: Boolean = false

        /**
         * params[0] is the zero-based page index and names the local file. The remote file is
         * one-based, so index 4 saves 5.pdf locally as 4.pdf. params[1] is the spread number when
         * two pages are fetched.
         */
        override fun doInBackground(vararg params: String?): Void? {
            try {
                // Single-page layouts go to the else branch. This branch fetches a pair: the left
                // page params[0] and the right page params[0] + 1.
                if (viewMode != 1 && (viewMode != 2 || !isDownloading2)) {
                    if (viewMode == 2 && pdfPath != null) {
                        // "-1" leaves the left slot empty. Only the right page, index 0, is
                        // fetched.
                        if (!params[0].equals("-1", ignoreCase = true)) {
                            if (running && !File(getIssueUrl() + "/" + params[0] + ".pdf").exists()) {
                                if (editionName == "1") {
                                    // With editionName "1", files come from the "sgfiles" path
                                    // under the shareText folder instead of directly under
                                    // pdfPath.
                                    shareTask!!.downloadFile(
                                        pdfPath!!.replace("files", "sgfiles") + "/" + shareText + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                        params[0] + ".pdf",
                                        params[0]!!.toInt(),
                                        0
                                    )
                                } else {
                                    shareTask!!.downloadFile(
                                        pdfPath + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                        params[0] + ".pdf",
                                        params[0]!!.toInt(),
                                        1
                                    )
                                }
                            }
                            // The rendered page is stored under the bare index with no extension.
                            // It is rendered only once its PDF exists, because the download may
                            // have failed.
                            if (running && !File(getIssueUrl() + "/" + params[0]!!.toInt()).exists()) {
                                if (File(getIssueUrl() + "/" + params[0] + ".pdf").exists()) {
                                    // For spread 3 the left page number is 3 * 2 - 1 = 5, less the
                                    // local pages counted before it.
                                    shareTask!!.createImageFromPdf(
                                        params[0]!!.toInt(),
                                        params[1]!!.toInt() * 2 - 1,
                                        true,
                                        params[1]!!.toInt() * 2 - 1 - countLocalPagesBefore(params[1]!!.toInt() * 2 - 1),
                                        getIssueUrl()!!,
                                        false,
                                        "",
                                        false
                                    )
                                }
                            }
                        }
                        // A null spread counts as 0. When spread * 2 equals totalPages + pageMode,
                        // the spread has no right page and nothing more is fetched.
                        if (viewMode == 2 && (params[1]?.toInt() ?: 0) * 2 != totalPages + mode) {
                            if (running && !File("${getIssueUrl()}/${(params[0]?.toInt() ?: 0) + 1}.pdf").exists()) {
                                if (editionName == "1") {
                                    shareTask!!.downloadFile(
                                        pdfPath!!.replace("files", "sgfiles") + "/" + shareText + "/" + ((params[0]?.toInt() ?: 0) + 2) + ".pdf",
                                        "${(params[0]?.toInt() ?: 0) + 1}.pdf",
                                        (params[0]?.toInt() ?: 0) + 1,
                                        1
                                    )
                                } else {
                                    shareTask!!.downloadFile(
                                        "$pdfPath/${(params[0]?.toInt() ?: 0) + 2}.pdf",
                                        "${(params[0]?.toInt() ?: 0) + 1}.pdf",
                                        (params[0]?.toInt() ?: 0) + 1,
                                        1
                                    )
                                }
                            }
                            if (running && !File("${getIssueUrl()}/${(params[0]?.toInt() ?: 0) + 1}").exists()) {
                                if (File("${getIssueUrl()}/${(params[0]?.toInt() ?: 0) + 1}.pdf").exists()) {
                                    shareTask!!.createImageFromPdf(
                                        (params[0]?.toInt() ?: 0) + 1,
                                        (params[1]?.toInt() ?: 0) * 2,
                                        true,
                                        (params[1]?.toInt() ?: 0) * 2 - countLocalPagesBefore((params[1]?.toInt() ?: 0) * 2),
                                        getIssueUrl()!!,
                                        false,
                                        "",
                                        false
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Here a missing shareText skips the download even when editionName is not
                    // "1".
                    if (running && pdfPath != null && shareText.isNotEmpty()) {
                        // The page is fetched again if either the PDF or its temp copy is missing.
                        if (!File("${getIssueUrl()}/${params[0]}.pdf").exists() ||
                            !File("${getIssueUrl()}/temp${params[0]}.pdf").exists()
                        ) {
                            println("@@@ editionPdfURL dynamicDownload  $pdfPath")
                            if (editionName == "1") {
                                shareTask!!.downloadFile(
                                    pdfPath!!.replace("files", "sgfiles") + "/" + shareText + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                    params[0] + ".pdf",
                                    params[0]?.toInt() ?: 0,
                                    0
                                )
                            } else {
                                shareTask!!.downloadFile(
                                    pdfPath + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                    params[0] + ".pdf",
                                    params[0]!!.toInt(),
                                    1
                                )
                            }
                        }
                    }
                    if (running && !File("${getIssueUrl()}/${params[0]}").exists()) {
                        if (File("${getIssueUrl()}/${params[0]}.pdf").exists()) {
                            // Passes -1 instead of a local-page-adjusted number; single pages use
                            // params[1] as is.
                            shareTask!!.createImageFromPdf(
                                params[0]!!.toInt(),
                                params[1]!!.toInt(),
                                true,
                                -1,
                                getIssueUrl()!!,
                                false,
                                "",
                                false
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ErrorReporter.logException(ex)
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Clears the task's flag and the activity's loadTask reference on every completion,
            // including after a caught exception.
            running = false
            loadTask = null
        }
    }
}
