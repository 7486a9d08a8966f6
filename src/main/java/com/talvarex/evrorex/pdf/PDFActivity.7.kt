package com.talvarex.evrorex.pdf

import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.R
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.AsyncTaskStatus
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.AdvertisementCampignTrack
import com.talvarex.evrorex.models.CurrentIssue
import com.talvarex.evrorex.models.readershopmod.RichMediaShopModel
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.views.LoadingDialog
import reader.articles.EZReaderPlusDialogListener
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// This file holds part of the reader activity class PDFActivity. This part covers page
// indicator updates, the overlay and indicator timers, fetching the rich media shop, sharing
// the current page, and small accessors that the other parts use.
//
// Members used here and declared elsewhere in the class:
// companion: private fun handleActivityResult(result: ActivityResult)
// companion: fun onRichMediaResult(activity: PDFActivity, model: RichMediaShopModel)
// private fun trackAdCampaign(track: AdvertisementCampignTrack)
// private fun showSnackbar(text: String, view: View?)
// companion: fun setRichMediaModel(activity: PDFActivity, model: RichMediaShopModel)
// fun handleLinkTap(name: String, pageNo: String, isFromShare: Boolean)
// protected fun countBlankPagesBefore(): Int
// fun setWasRotated(wasRotated: Boolean)
// fun filterArticlesForPages(articles: ArrayList<Any>, currentPages: ArrayList<Any>): Int
// PageRenderer.setKeepRunning(keepRunning: Boolean)
// ThumbnailAdapter.highlightPage(position: Int, isDoublePage: Boolean)
class PDFActivity : AppCompatActivity(),
    MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {
    private var displayWidth = 0
    private var isFavorite = false
    private var viewSwitcher: ViewSwitcher? = null
    private var imageView: ImageView? = null
    private var pageIndicatorText: TextView? = null
    private var authorText: TextView? = null
    private var currentPageText: TextView? = null
    private var currentPage3 = 0
    private var handler: Handler? = null
    private var hideRunnable: Runnable? = null
    private var isBookmarkShown = false
    private var showRunnable: Runnable? = null
    private var isDownloading2 = false
    private var hideRunnable2: Runnable? = null
    private var isDownloaded = false
    private var pageTask: ShareTask? = null
    private var pendingTask: PageRenderer? = null
    private var issueName: String? = null
    private var adapter: ThumbnailAdapter? = null
    private var currentIssue: CurrentIssue? = null
    private var isFinal = false
    private var thumbnailList: RecyclerView? = null
    private var editionId: String? = null
    private var composeView: ComposeView? = null
    private var extraButtonsLayout: LinearLayout? = null
    private var bookTitle: String? = null
    private var bottomBarLayout2: LinearLayout? = null
    private var issueTitle: String? = null
    private var contentKey: String? = null
    private var flagA = false
    private var displayHeight = 0
    private var currentPageLabel: String? = null
    private var adIndicator: ImageView? = null
    private var currentPage = 0
    private var totalPageCount = 0
    private var topBar2: LinearLayout? = null
    private var pageBitmap: Bitmap? = null
    private var progressDialog: LoadingDialog? = null
    private var controlLayout: LinearLayout? = null
    private var progressDialog2: ProgressDialog? = null
    private var readerView: ReaderView? = null
    private var rootView: View? = null
    private var currentPageIndex = 0
    private var viewMode = 0
    private var currentPosition = 0
    private var bottomLayout2: LinearLayout? = null
    private var issueId2: String? = null
    private val articleList2: ArrayList<Any> = ArrayList()
    private var destinationType: String? = null
    private var pageList: ArrayList<Any>? = null
    private var editionName: String? = null
    private var defaultEditionId: String? = null
    private val articles2: ArrayList<Any> = ArrayList()

    private fun cancelPageTask() {
        val task = pendingTask
        // Only a renderer that has not finished is stopped. It is told to stop looping before it
        // is cancelled. A finished task stays referenced in pendingTask.
        if (task != null && task.status != AsyncTaskStatus.FINISHED) {
            task.setKeepRunning(false)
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
            val useArticles: ArrayList<Any> = ArrayList()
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
        ApiServiceFactory.getApiService().getRichMediaShopDetails(issueId2)
            .enqueue(object : Callback<RichMediaShopModel?> {
                override fun onResponse(call: Call<RichMediaShopModel?>, response: Response<RichMediaShopModel?>) {
                    val model = response.body()
                    // The model is stored before onRichMediaResult runs, so that handler can read
                    // it back.
                    if (model != null && model.getData() != null) {
                        setRichMediaModel(this@PDFActivity, model)
                        setWasRotated(true)
                        onRichMediaResult(this@PDFActivity, model)
                    } else {
                        // A response with no body or no data is only logged, with the request URL,
                        // HTTP code and message. Logging errors are swallowed so the dialog below
                        // is still dismissed.
                        try {
                            val url = call.request().url()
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
                    ErrorLogger.logException(t)
                    // Analytics errors are caught so the dialog dismissal below always runs.
                    try {
                        val bundle = Bundle()
                        bundle.putString("ReqUrl", "${call.request().url()}")
                        bundle.putString("FailureMsg", "${t.localizedMessage}")
                        (this@PDFActivity.applicationContext as EvrorexApp).getFirebaseAnalytics().logEvent("ECOMMERCELINKFAILURE", bundle)
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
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

    companion object {

        /** Five random characters followed by the current time in seconds. */
        private fun generateId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // nextInt(59) spans every index of the 59-character alphabet. The result is five
                // characters followed by a ten-digit seconds value, e.g. 15 characters in all.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + timestamp
        }

        private fun dismissDialog(dialog: Dialog, view: View) = dialog.dismiss()

        /**
         * These companion accessors give the other parts of the class access to private state.
         * Each one maps to the field in its body, whatever the name suggests.
         */
        fun getLoadingDialog(activity: PDFActivity): LoadingDialog? = activity.progressDialog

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

        fun handleResultCallback(result: ActivityResult) = handleActivityResult(result)

        fun setAutoHide(activity: PDFActivity, value: Boolean) { activity.flagA = value }

        fun getThumbnailAdapter(activity: PDFActivity): ThumbnailAdapter? = activity.adapter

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
    }
}
