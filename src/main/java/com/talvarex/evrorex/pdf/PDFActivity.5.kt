package com.talvarex.evrorex.pdf

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.AdvertisementCampignTrack
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.CurrentIssue
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.Values
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.crypto.StringUtils
import app.database.MagazineDatabase
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import reader.articles.EZReaderPlusDialogListener
import result.IntentSenderLauncher

/**
 * Reader screen for a magazine or book issue. It picks between full and preview reading, finds the
 * local folder for the issue, and handles bookmarks, purchase logging and ad-campaign tracking.
 */
class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {
    private var busy = false
    private var appValues: Values? = null
    private var cacheFile: File? = null
    private var currentTask: CoroutineAsyncTask<*, *, *>? = null
    private var userId: String? = null
    var userDetails: UserDetails? = null
    private var isBookmarked = false
    private var lastPageTitle: String? = null
    private var loadTask: PageRenderer? = null
    private var issueName: String? = null
    private var isActive = false
    private var androidId: String? = null
    private var contentKey: String? = null
    private var sourceType: String? = null
    private var isBookmarked4 = false
    private var isDownloading4 = false
    private var currentPage5 = 0
    private var logPurchaseFailure = false
    private var totalPages = 0
    private var downloadButton: LinearLayout? = null
    private var articleCount = 0
    private var bottomLayout2: LinearLayout? = null
    private var pageIds: Array<String>? = null
    private var bottomBar2: LinearLayout? = null
    private var isDownloaded2 = false
    private var progressDialog2: ProgressDialog? = null
    private var isFullscreen = false
    private var database: MagazineDatabase? = null
    private var isLocked = false
    private var pdfPath: String? = null
    private var documentName: String? = null
    private var readerView: ReaderView? = null
    private var rootView: View? = null
    private var fileName: String? = null
    private val initialPage = 0
    private val pageHeight = 0
    private var isPreview = false
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var documentTitle: String? = null
    private val articleList2: ArrayList<PdfItem> = ArrayList()
    private var orientationFlag: String? = null
    private var magazineName: String? = null
    private var issueTitle: String? = null
    private var category: String? = null
    private var pageList2: ArrayList<*>? = null
    private var editionName: String? = null
    private var shareUrlValue: String? = null
    private var purchaseLabel: String? = null
    private var libraryId: String? = null
    private var fingerprint: String? = null
    private var password: String? = null
    private var bookmarkFileType: String? = null
    private var readType: String? = null
    private var magazineOrigin: String? = null
    private var shareLink: String? = null
    private var mTitle: String? = null
    private val articles = ArrayList<Articles>()
    private val articleResults: ArrayList<Articles> = ArrayList()
    private var ageRating: String? = null
    private var bookmarkPageNo: String? = null
    private val activityLauncher: IntentSenderLauncher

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
                        val db = bookmarkDb!!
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
                                params[0]!!.count.toString() + "", editionName2
                            ).execute().body()
                        }
                    } catch (e: Exception) {
                        // Any failure, including a null user or a failed request, is logged here
                        // and not rethrown.
                        ErrorLogger.logException(e)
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
                            aType = tempArticleList[pos].aType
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
                bookmarkDb!!.saveIssue(magazineId, issueDate, b)
            }
        }.start()
    }

    private fun logPurchase(purchaseType: String, purchaseData: String, paymentMode: String) {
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
            checkPreviewAccess()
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
            PreferenceStore.getInstance(this).putBoolean("ispreview", true)

            // Spaces and dots are removed before splitting, and trailing empty pieces are dropped:
            // " 1, 2, 3," gives three page ids and totalPages 3.
            val data = lastPageTitle!!.trim { it <= ' ' }
                .replace(" ", "").replace(".", "")
                .split(",")
            val sb = data.dropLastWhile { it.isEmpty() }.toTypedArray()

            pageIds = sb
            totalPages = sb.size
        }

        // The article count is the page count plus any extra entries in pageList2.
        articleCount = totalPages

        if (pageList2 != null && pageList2!!.size > 0) {
            articleCount = totalPages + pageList2!!.size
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
                val list = database!!.getSeiSamplesByMagazine(magazineId2, issueId2)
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
        if (PreferenceStore.getInstance(this).getIntWithDefault("is_shop_enabled", 1) == 1) {
            checkLatestIssueAvailable()
        }
    }

    companion object {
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
    }
}
