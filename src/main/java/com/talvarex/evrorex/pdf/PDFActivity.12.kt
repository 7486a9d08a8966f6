package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.readershopmod.RichMediaShopModel
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.sendUserEventDefaults
import com.talvarex.evrorex.views.LoadingDialog
import com.flurry.android.FlurryAgent
import com.google.android.material.snackbar.Snackbar
import reader.articles.ArticleListDialog
import reader.articles.EZReaderPlusDialogListener
import java.io.File
import java.util.Random
import app.tabs.TabAdapter

class PDFActivity : AppCompatActivity(), ReaderSettingsSheet.ReaderSettingsListener,
        FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback,
        EZReaderPlusDialogListener, DeleteBookMarkTask.BookMarkDeleteListener,
        DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, AddBookMarkTask.BookMarkListener,
        AddOfflineBookMarkTask.OfflineBookMarkListener, MagazineMetaDataTask.MagazineDataListener,
        IssuesLoaderTask.IssuesListener {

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
            val pgno = articles.pgno.toInt()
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
            articleIntent.putExtra("isNewEzreadUi", isBookmarked3)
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
                authorText!!.text = pageList[page].title + "/" + totalPages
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
            ErrorLogger.logException(ex)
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
            textView.gravity = Gravity.FILL
            textView.setTextColor(Color.YELLOW)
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
            LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.convertDpToPixel(60.0f, this).toInt()
        )
        val backArrow = header.findViewById<ImageView>(R.id.backArrow)
        backArrow.visibility = View.VISIBLE
        header.setOnClickListener { finish() }
        backArrow.setOnClickListener { finish() }
        header.findViewById<View>(R.id.headerText).setOnClickListener { finish() }
        header.findViewById<View>(R.id.searchLinear).visibility = View.GONE
        header.findViewById<View>(R.id.btnSearchButton).visibility = View.GONE
        header.findViewById<View>(R.id.btnLogin).visibility = View.GONE
        header.findViewById<View>(R.id.menuButton).visibility = View.GONE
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
        AppUtils.trackErrorEvent(this, errorEvent)
    }

    private fun buildReaderIntent(
        magazineName: String,
        magazineId: String,
        issueId: String,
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
                sendUserEventDefaults(
                    this, "favorite", userDetails, null,
                    PreferenceStore.getInstance(appContext).getEventSource(), eventParams, false
                )
                // The refresh flag is set before the toggle request is made, whatever its outcome.
                PreferenceStore.getInstance(this).setBoolean("home_favourite_refresh", true)
                if (progressDialog != null) {
                    progressDialog!!.show()
                }
                val userId = PreferenceStore.getInstance(this).getUserId(this)
                val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                FavoriteToggleTask("UpdateUserFavourite").updateFavourite(this, magazineId2, userId, magazineName, androidId)
                return
            }
            openLoginScreen()
        }
    }

    /**
     * This refers to the activity itself, not the application context.
     */
    private val appContext: Context = this

    /**
     * Set when sharing is refused because the page is not a shareable or loaded page.
     */
    private var isPageNotReady = false

    private var snackbar: Snackbar? = null

    private var fetchTask: ClipShareTask? = null
    private var pendingTask: PageRenderer? = null
    private var progressDialog: LoadingDialog? = null

    private var pageScale = 0f
    private var orientation: String? = null

    private var issueSharePrefs: SharedPreferences? = null
    private var currentPosition = 0
    private var readType: String? = null
    private var currentPage = 0
    private var pageIndex = 0
    private var totalPages = 0
    private var currentMode = 0

    private var userDetails: UserDetails? = null

    /**
     * Whether the favourite can be toggled directly; otherwise the login screen is opened
     */
    private var isLoggedIn = false

    private var articleId2: String? = null

    private var articleId: String? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var issueName: String? = null
    private var magazineName: String? = null
    private var contentKey: String? = null

    private var fileName2: String? = null
    private var category: String? = null

    private var libraryId: String? = null
    private var fingerprint: String? = null
    private var password: String? = null

    private lateinit var pageNumbersL: Array<String?>
    private var idList: ArrayList<String>? = null

    private val articleList2 = ArrayList<Any>()

    private var pageList = ArrayList<MoreStoriesListener>()

    /**
     * Whether magazine is a library
     */
    private var isLibrary = false
    private var rootLayout2: RelativeLayout? = null
    private var readerView: ReaderView? = null

    private var isBookmarked = false

    private var isBookmarked2 = false

    private var authorText: TextView? = null
    private var bottomLayout2: LinearLayout? = null

    private var bottomMenuLinear: LinearLayout? = null

    private var bottomBar2: LinearLayout? = null

    private var bottomBarLayout2: LinearLayout? = null

    private var extraButtonsLayout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var binding: TabAdapter? = null

    private var pageBitmap: Bitmap? = null
    private var currentPage3 = 0

    private var viewMode = 0

    private var loadTask: LoadTask? = null
    private var downloadProgress = 0

    private var shopModel: RichMediaShopModel? = null
    private val articles = ArrayList<Articles>()
    private val articles2 = ArrayList<Articles>()
    private val matchedArticles = ArrayList<Articles>()
    private val articleResults = ArrayList<Any>()

    private var isBookmarked3 = false

    private var isNextPage = false
    private var rootView: View? = null
    private var isDownloading2 = false
    private var dialogFragment2: IssueDialogFragment? = null

    private var isPageLoadOn = false

    private var hasToShowEzRead = false

    companion object {
        // Five random characters followed by the current time in seconds
        private fun buildId(): String {
            val chars = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val r = Random()
            val code = StringBuilder()
            for (i in 0..4) {
                code.append(chars[r.nextInt(chars.length)])
            }
            return code.toString() + (System.currentTimeMillis() / 1000).toString()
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
                    activity.pendingTask = com.talvarex.evrorex.pdf.PageRenderer()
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
                insets.f(WindowInsetsCompat.Type.i())
            // Only the bottom padding is replaced, using the value read from the insets; left, top
            // and right keep their current padding.
            view.setPadding(
                view.paddingLeft, view.paddingTop, view.paddingRight, systemInsets.d
            )
            // Returning the insets unchanged lets child views still receive them.
            return insets
        }
    }
}
