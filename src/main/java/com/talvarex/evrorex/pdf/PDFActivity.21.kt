package com.talvarex.evrorex.pdf

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.database.MagazineDatabase
import com.android.billingclient.api.Purchase
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.ShortcutHelper
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetKinesis
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.search.SearchNewActivity
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.Analytics
import com.talvarex.evrorex.utils.ArrayUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import com.flurry.android.FlurryAgent
import java.util.Random
import kinesis.KinesisRecorder
import org.json.JSONObject
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(),
    MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    IssuesLoaderTask.IssuesListener,
    IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseCallback
    , EZReaderPlusDialogListener
    , AddBookMarkTask.AddBookMarkListener
    , DeleteBookMarkTask.BookMarkDeleteListener
    , AddOfflineBookMarkTask.OfflineBookMarkAddListener
    , DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener
    , FavoriteToggleTask.ToggleListener {

    private var isIssueScreen: Boolean = false
    private var handler: Handler? = null
    private var formatType: String? = null
    private var runnable1: Runnable? = null
    private var show: Runnable? = null
    private var isDownloading2: Boolean = false
    private var hide: Runnable? = null
    private var currentIssueId: String? = null
    private var addedPageCount: Int = 0
    private var userId: String? = null
    private var currentPage: Int = 0
    private var userDetails: UserDetails? = null
    private var isMenuVisible: Boolean = false
    private var isLibrary: Boolean = false
    private var category: String? = null
    private var analyticsHelper: KinesisRecorder? = null
    private var country: String? = null
    private var articleId: String? = null
    private var lastSyncTime = 0L
    private var sessionTime: String? = null
    private var selectedPage: Int = 0
    private var android_id: String? = null
    private var notes: String? = null
    private var issueTitle: String? = null
    private var contentKey2: String? = null
    private var bookmarkType: Int = 0
    private var isScreenShot = false
    private var isRateDialogShown = false
    private var pageNumber: Int = 0
    private var favLayout: LinearLayout? = null
    private var bookmarkLayout: LinearLayout? = null
    private var primaryCategory: String? = null
    private var progressDialog: LoadingDialog? = null
    private var secondaryCategory: String? = null
    private var isBookmarked4 = false
    private var progressDialog2: ProgressDialog? = null
    private var isDownloading4 = false
    private var database: MagazineDatabase? = null
    private var isDownloaded = false
    private var readerView: ReaderView? = null
    private var currentMode: Int = 0
    private var sourceType: String? = null
    private var viewMode: Int = 0
    private var bottomLayout: LinearLayout? = null
    private lateinit var appContext: Context
    private var isPreview = false
    private var magazineId: String? = null
    private var issueId: String? = null
    private var articleList: ArrayList<String?> = ArrayList()
    private var pageHeights: ArrayList<String> = ArrayList()
    private var pdfList: ArrayList<PageItem?> = ArrayList()
    private var magazineName: String? = null
    private var ezreader: String? = null
    private var issueName: String? = null
    private var issueResults: ArrayList<*>? = null
    private var isViewOnly: String? = null
    private var libraryId: String? = null
    private var goldFlag: String? = null
    private var platform: String? = null
    private var gender: String? = null
    private var pageOrientation: String? = null
    private var readType: String? = null
    private var accessMessage: String? = null
    private var pageNumberLink: String? = null
    private lateinit var defaultValue: String
    private val bookmarkList = ArrayList<GetKinesis>()
    private var isOffline = false
    private var lastSessionTime: String? = null
    private val eventList = ArrayList<GetKinesis>()
    private var isPageNotReady = false
    private val articlesList = ArrayList<Articles?>()
    private val existedArray = ArrayList<Any?>()
    private var ageRating: String? = null
    private var magazineLanguage: String? = null
    private var magazineOrigin: String? = null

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

                        recordSessionTime(lastSessionTime)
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
                            Analytics(this@PDFActivity).logLibrarySession(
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
                            calculateTimeSpent(),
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
                            val preferences = getSharedPreferences("referral", 0)
                            val referrer = preferences.getString("referrer", "")
                            val map = JSONObject()
                            map.put("Magazine Name", magazineName)
                            map.put("Issue Name", issueName)
                            map.put("Time", calculateTimeSpent())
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
                    if (database!!.isGoldActive(userDetails!!.uuID, "1") && goldFlag == "1") {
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
                    hashMap["Issue ID"] = currentIssueId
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
                    if (currentIssueId != null) {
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
                // pageOrientation must hold an integer string. This block is outside the try
                // above, so a parse failure is not caught here.
                edit.putInt("currentOrientation$magazineId$issueId", Integer.parseInt(pageOrientation))

                edit.apply()
                // reader_page_mode is left unchanged while in mode 1.
                if (viewMode != 1) {
                    UserPrefs.getInstance(this).putInt("reader_page_mode", Integer.parseInt(pageOrientation))
                }

                UserPrefs.getInstance(this).putInt("reader_orientation", Integer.parseInt(pageOrientation))

            }
        }

        if (!isPreview) {
            // ShortcutManager exists from API 25.
            if (Build.VERSION.SDK_INT >= 25) {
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
                intentSearch.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                intentSearch.action = Intent.ACTION_VIEW
                val searchShortcut = ShortcutHelper.newShortcutBuilder(this, "search")
                    .setShortLabel("Search")
                    .setLongLabel("Search")
                    .setIcon(Icon.createWithResource(appContext, R.drawable.app_shortcut_search))
                    .setIntent(intentSearch)
                    .build()

                // Replaces all dynamic shortcuts, so the list always holds exactly these three.
                shortcutManager.dynamicShortcuts =
                    ArrayUtils.asFixedList(arrayOf(mycollectionShortcut, searchShortcut, shortcut))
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
            showControls2()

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

        refreshReaderState()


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
        return pageNumber
    }

    companion object {
        /**
         * Builds 5 characters from a 59-character alphabet, so nextInt(59) covers each index
         * 0..58, then appends the current epoch seconds in decimal.
         */
        private fun generateRandomId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            val seconds = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + seconds
        }
    }

}
