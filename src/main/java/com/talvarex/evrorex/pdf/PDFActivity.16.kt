package com.talvarex.evrorex.pdf

import com.talvarex.evrorex.pdf.ThumbnailAdapter
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.PreferenceStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.crypto.StringUtils
import java.util.Random
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {
    private var bottomBarLayout: LinearLayout? = null
    private var landscapeOptionsView: LinearLayout? = null
    private var restricted = false
    private var viewSwitcher: ViewSwitcher? = null
    private var clippingLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var pageLabel: TextView? = null
    private var currentPage3 = 0
    private var handler: Handler? = null
    private var hideRunnable: Runnable? = null
    private var isDownloading2 = false
    private var issueId: String? = null
    private var isDownloading3 = false
    private var userDetails: UserDetails? = null
    private var rootLayout: RelativeLayout? = null
    private var bottomBar: LinearLayout? = null
    private var autoFit = false
    private var isDownloaded = false
    private var isNextPage = false
    private var isActive = false
    private var fileName: String? = null
    private var thumbnailList: RecyclerView? = null
    private var uuId: String? = null
    private var composeView: ComposeView? = null
    private var extraButtonsLayout: LinearLayout? = null
    private var androidId: String? = null
    private var adIndicator: ImageView? = null
    private var bookMarkCount = 0
    private var bottomBar2: LinearLayout? = null
    private var favLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var bottomMenuLinear: LinearLayout? = null
    private var controlLayout: LinearLayout? = null
    private var isBookmarked = false
    private var magazineData: ArrayList<Any>? = null
    private var docNameLayout: LinearLayout? = null
    private var thumbnailAdapter: ThumbnailAdapter? = null
    private var readerView: ReaderView? = null
    private var mode = 0
    private var optionsContainer: LinearLayout? = null
    private var viewMode = 0
    private var bottomLayout2: LinearLayout? = null
    private var isPreview = false
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var pageList = ArrayList<PdfItem?>()
    private var orientationFlag: String? = null
    private var magazineName: String? = null
    private var userId: String? = null
    private var defaultEditionId: String? = null
    private var isFavorite = false
    private val articles = ArrayList<Articles>()
    private var magazineId: String? = null

    companion object {
        // Five random characters followed by the current Unix time in seconds.
        private fun generate(): String {
            val sb = StringBuilder()
            val rand = Random()
            for (i in 0 until 5) {
                // The index range 0..58 matches the 59 characters in this string, so every
                // character can be picked. The result is 5 characters plus the decimal digits of
                // the seconds value.
                sb.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rand.nextInt(59)])
            }
            val timePart = (System.currentTimeMillis() / 1000).toString()
            return sb.toString() + timePart
        }
    }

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
                    ErrorLogger.logException(e)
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
                    ErrorLogger.logException(e)
                }
            }
        }.execute(encryptedURL, editionId, defaultEditionId)
    }

    val isRestricted: Boolean
        get() = restricted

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

    val isReaderReady: Boolean get() = isDownloaded

    fun purchaseIssue(mMagazineId: String?, issueId: String?, position: String) {
        val prefs = PreferenceStore.getInstance(this)
        prefs.putInt("purchase", 1)
        buildResultIntent()
        val intent1 = this.createReaderIntent(magazineName, mMagazineId, issueId, position)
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
                        pageSwitcher!!.visibility = View.VISIBLE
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
                        thumbnailAdapter!!.notifyDataSetChanged()
                        showCurrentPage()
                        getActionButton()!!.setBackgroundResource(R.drawable.hide)
                        thumbnailList!!.visibility = View.VISIBLE
                        val docNameView = findViewById<View>(R.id.docname_layout1)
                        // The bookmark list replaces the doc name bar only when rotated, ready,
                        // and the user has a "1" gold bookmark. The return skips the fallback
                        // below.
                        if (isRotated && isReaderReady) {
                            val bookmarkDb = getBookmarkDb()
                            if (bookmarkDb != null) {
                                val uuID = getUserDetails()?.uuID
                                if (bookmarkDb.hasGoldBookMark(uuID ?: "", "1")) {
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
            val intent1 = this.createReaderIntent(magazineName, magazineId2, fileName, "0")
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
                        hideRunnable = Runnable { hideHintIfListHidden(this) }
                        handler!!.postDelayed(hideRunnable!!, 3000)
                        break
                    } else if (extraButtonsLayout != null) {
                        adIndicator!!.visibility = View.GONE
                    }
                }
            }
            updatePageState()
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
            onShowcaseDismiss(this, it)
        }
    }

}
