package com.talvarex.evrorex.pdf

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.evrorex.client.DatabaseHelper
import com.talvarex.evrorex.ActivityTableOfContents
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.R
import com.talvarex.evrorex.UpdateEmailDialog
import com.talvarex.evrorex.compose.ComposeMainActivity
import com.talvarex.evrorex.compose.data.model.EzReadContentDataModel
import com.talvarex.evrorex.ezreadpluscontents.EZReadPlusContentsActivity
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.utils.UserPrefs
import com.flurry.android.FlurryAgent
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.database.MagazineDatabase
import reader.articles.EzReadInfoDialog
import ezread.FeedbackLauncher
import media.FileArray
import media.FileDictionary
import media.FileKey
import media.FileObject
import media.FileReference
import media.FileString
import media.PdfDocument
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener, PurchaseDialogFragment.PurchaseCallback,
    IssueDialogFragment.IssueDialogListener, IssuesLoaderTask.IssuesListener, FeedbackLauncher,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    AddBookMarkTask.BookMarkAddListener, DeleteBookMarkTask.BookMarkDeleteListener,
    FavoriteToggleTask.FavoriteListener {

    companion object {
        private const val READ_COUNT_KEY = "magz_read_count"
        private const val SKIP_COUNT_KEY = "magz_skip_read_count"
        private const val READ_LIST_KEY = "magz_read_list"
        private const val PREFS_REFERRAL = "referral"
        private const val KEY_REFERRER = "referrer"
        private val FILENAME_CHARS = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        private val UPDATE_EMAIL_REQUEST_CODE = 5

        // Five random characters followed by the current time in seconds
        private fun generate(): String {
            val sb = StringBuilder()
            val random = Random()
            val charSetSize = FILENAME_CHARS.length
            repeat(5) {
                sb.append(FILENAME_CHARS[random.nextInt(charSetSize)])
            }
            val fileSeed = System.currentTimeMillis() / 1000
            return sb.toString() + fileSeed
        }
    }

    private var currentPage = 0
    private var cacheFile: File? = null
    private var fullscreen = false
    private var isLoaded = false
    private var lastReadPage = 0
    private var language: String? = null
    private var startTime: Long = 0
    private var parentActivity: PDFActivity? = null
    private var userDetails: UserDetails? = null
    private var hasToUpdate = false
    private var configChanged = false
    private var isLibrary = false
    private var guestEvrivo: String? = null
    private var dialogFragment: IssueDialogFragment? = null
    private var pendingTask: PageRenderer? = null
    private var issueName: String? = null
    private var isActive = false
    private var fileName: String? = null
    private var thumbnailList: RecyclerView? = null
    private var recyclerView: RecyclerView? = null
    private var formatType: String? = null
    private var languageCode: String? = null
    private var pendingIntent: Intent? = null
    private var isBookmarked = false
    private var actionButton: Button? = null
    private var tagName: String? = null
    private var contentKey: String? = null
    private var isDownloading = false
    private var isHighlightMode = false
    private var adIndicator: ImageView? = null
    private var isBookmarkedState = false
    private var bookmarkIcon: ImageView? = null
    private var pageAdapter: PdfPageAdapter? = null
    private var pageHeight = 0
    private var isFullscreen = false
    private var isViewerReady = false
    private var totalPages = 0
    private var bottomBar: LinearLayout? = null
    private var bookmarkIcon2: ImageView? = null
    private var bottomBar2: LinearLayout? = null
    private var useComposeEzRead = false
    private var pageBitmap: Bitmap? = null
    private var downloadButton: LinearLayout? = null
    private var isMenuVisible = false
    private var progressDialog: ProgressDialog? = null
    private var isTextSelectionEnabled = false
    private var database: MagazineDatabase? = null
    private var isDownloaded = false
    private var analytics: DatabaseHelper? = null
    private var readerView: ReaderView? = null
    private var openedFrom: String? = null
    private var currentPosition = 0
    private lateinit var logTag: String
    private lateinit var appContext: Context
    private var startPage = 0
    private var maxPagesLocal = 0
    private var isRestricted = false
    private var isPreview = false
    private var issueTitle: String? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private lateinit var articles: ArrayList<Any>
    private var magazineName: String? = null
    private var sourceType: String? = null
    private var category: String? = null
    private var pageList: ArrayList<Any>? = null
    private var libraryId: String? = null
    private var categoryId: String? = null
    private var readType: String? = null
    private var ageRatingText: String? = null
    private lateinit var author: String
    private var searchQuery: String? = null
    private var articleList: ArrayList<Any>? = null
    private lateinit var articleResults: ArrayList<Any>
    private var ageRating: String? = null
    private lateinit var calendar: Lazy<Calendar>
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    /**
     * Reads only the annotations on page 1 that carry a DATA entry. Returns null when there are
     * none or an IOException occurs; other exceptions propagate after the document is released in
     * finally.
     */
    private fun parseRectangles(filePath: String, seiPassword: String): ArrayList<TextSelection>? {
        var rects: ArrayList<TextSelection>? = null
        var doc: PdfDocument? = null
        try {
            // The password is passed as its UTF-8 bytes.
            doc = PdfDocument(filePath, seiPassword.toByteArray(charset("UTF-8")))
            val p1 = doc.getPage(1)
            if (p1.contains(FileKey.ANNOTS)) {
                val arr = p1.getArray(FileKey.ANNOTS)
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
                                val quads = PdfDocument.resolve(quadPoint) as FileDictionary
                                val srefo = quads.getDictionary(FileKey.PROPERTIES)
                                val sRefOo = srefo.getReference(FileKey.REFERENCE) as FileReference
                                val sRef = PdfDocument.resolve(sRefOo) as FileDictionary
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
            ErrorLogger.logException(e)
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
            EZReadPlusContentsActivity.newIntent(
                this, articleList!!, articleResults, magazineName, issueName, articles, isPreview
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
        FlurryTracker(appContext).trackTableOfContents()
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
        UserPrefs.getInstance(this).setEzReadInfoHint(false)
    }

    private fun updateFavoriteIcons(isFav: Boolean) {
        if (isFav) {
            // Both icon sets are always kept in the same state.
            bookmarkIcon!!.setImageResource(R.drawable.pdf_fav_selected)
            bookmarkIcon2!!.setImageResource(R.drawable.pdf_fav_selected)
        } else {
            bookmarkIcon!!.setImageResource(R.drawable.pdf_fav)
            bookmarkIcon2!!.setImageResource(R.drawable.pdf_fav)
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
            if (lastReadPage - 1 == totalPages - 1) {
                readerProgress = 100
            } else {
                readerProgress = lastReadPage * 100 / totalPages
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
}
