package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.AsyncTaskStatus
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.AdvertisementPage
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.Interactive
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.PreferenceStore
import com.evrorex.pdfium.PdfiumCore
import app.database.MagazineDatabase
import reader.articles.EZReaderPlusDialogListener
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Random

/**
 * Reader screen for one magazine issue. It shows PDF pages, ad pages and web pages, and handles
 * the task and dialog callbacks for favorites, settings, issues, purchases, bookmarks and
 * metadata.
 */
class PDFActivity : AppCompatActivity(), FavoriteToggleTask.ToggleListener,
    ReaderSettingsSheet.ReaderSettingsListener, IssuesLoaderTask.IssuesListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback,
    EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, MagazineMetaDataTask.MagazineDataListener {

    companion object {
        /**
         * Generates a random alphanumeric ID + timestamp
         *
         * @return five random alphanumeric characters followed by the current time in seconds
         */
        private fun generate(): String {
            val sb = StringBuilder()
            val rand = Random()
            for (i in 0..4) {
                val index = rand.nextInt("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length)
                sb.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[index])
            }
            val time = (System.currentTimeMillis() / 1000).toString()
            return sb.toString() + time
        }
    }

    private var busy: Boolean = false
    private var currentPage = 0
    private var previousPage = 0
    private var autoFit: Boolean = false
    private var viewSwitcher: ViewSwitcher? = null
    private var isPageReady: Boolean = false
    private var docNameView: TextView? = null
    private var downloadProgress = 0
    private var imageView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var pageLabel: TextView? = null
    private var isHighlightMode = false
    private var contentKey: String? = null
    private var userId: String? = null
    private var editionId: String? = null
    private var isDownloaded = false
    private var isFullscreen = false
    private var isCreated = false
    private var documentName: String? = null
    private var isActive = false
    private var sessionTime: String? = null
    private var androidId: String? = null
    private var composeView: ComposeView? = null
    private var isDialogDismissed = false
    private var issueTitle: String? = null
    private var authToken: String? = null
    private var isSubscribed = false
    private var mediaFlag = false
    private var isOffline = false
    private var pageAdapter: PdfPageAdapter? = null
    private var pageCount = 0
    private var articleIntentId: Int = 0
    private var isBookmarked: Boolean = false
    private var addPageOffset: Int = 0
    private var lastPage: String? = null
    private var totalPages: Int = 0
    private var currentMode = 0
    private var controlLayout: LinearLayout? = null
    private var pageBitmap: Bitmap? = null
    private var pdfiumCore: PdfiumCore? = null
    private var pageIds: Array<String>? = null
    private var isSlider: Boolean = false
    private var isOfflineBookmarked: Boolean = false
    private var articleList: ArrayList<Any?>? = null
    private var database: MagazineDatabase? = null
    private var pdfPath: String? = null
    private var articleId: String? = null
    private var readerView: ReaderView? = null
    private var rootLayout2: RelativeLayout? = null
    private var thumbPosition = 0
    private var rootView: View? = null
    private var currentPageIndex = 0
    private var articleCount: Int = 0
    private var sourceType: String? = null
    private var viewMode = 0
    private var bottomBar: LinearLayout? = null
    private var hasAccess: Boolean = false
    private var isPreview: Boolean = false
    private var baseUrl: String? = null
    private var archiveId: String? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var subscriptionId: String? = null
    private var magazineIssues: ArrayList<Any?>? = null
    private var pageList = ArrayList<PdfItem?>()
    private var orientationFlag: String? = null
    private var magazineName: String? = null
    private var issueFormat: String? = null
    private var category: String? = null
    private var pageList2: ArrayList<AdvertisementPage>? = null
    private var goldFlag: String? = null
    private var orientation: String = ""
    private var fileName: String? = null
    private var accessType: String? = null
    private var isReaderMode: Boolean = false
    private var ageRating: String? = null
    private var magazineLanguage: String? = null
    private var currentFilePath: String? = null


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

                gotoPage(index)

                if (getPageItems().size > 0) {

                    // This maps the displayed view to a page item. In spread layouts, view 0 is
                    // the cover and view n starts at item 2n-1, minus any blank pages before it.
                    // For example, view 3 with no blank pages gives item 5. Single-page and
                    // double-page mode 2 use the view index as is.
                    position = if (getViewMode() != 1 && (getViewMode() != 2 || !isDoublePage())) {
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
                            f3.a_2.b(this@PDFActivity).d(resultIntent)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                setScrollPosition(index)


                val currentPageIndex = getReaderView()!!.displayedViewIndex
                val i = currentPageIndex - countLocalPagesBefore(getReaderView()!!.displayedViewIndex)
                val index1 = getReaderView()!!.displayedViewIndex
                if (shareTask == null) {
                    shareTask = PDFActivity.PageRenderer()
                }

                // While the renderer is busy, only a page whose file is missing is queued through
                // setPageOffset. When it is idle, a silent download starts instead.
                if (shareTask!!.status == AsyncTaskStatus.RUNNING) {
                    if (getViewMode() == 2 && !isDoublePage()) {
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

                        downloadTask = PageLoadTask()
                        downloadTask!!.setSilent(true)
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

                    AppUtils.logPageEvent(context, map)

                }


                if (getReaderView()!!.displayedView is PageView) {
                    ReaderView.isTextSelecting = false
                    val pageView = getReaderView()!!.displayedView as PageView

                    pageView.refreshOverlays()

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

                updateReaderState()
            }


            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {

                // While text is being selected, a tap neither toggles the controls nor opens
                // links.
                if (!ReaderView.isTextSelecting) {
                    if (isReaderReady()) {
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
                                    forwardOpenPage(webUri, interactive!!.campid, true)

                                    if (!webUri.startsWith("mgevent")) {
                                        if (webUri.endsWith(".pdf") || webUri.startsWith("market") || webUri.contains(
                                                "youtube.com"
                                            )
                                        ) {
                                            pdfHelper!!.sendEvent(
                                                getMagazineId(),
                                                getLastPageTime(),
                                                getEditionName2(),
                                                "1",
                                                "0",
                                                "" + getPageIndex(),
                                                deviceId,
                                                "Android",
                                                "" + System.currentTimeMillis() / 1000,
                                                getEditionKey(),
                                                "WebLink",
                                                webUri
                                            )
                                        } else {

                                            openInteractive(webUri, false, interactive)
                                        }
                                    }


                                } else {
                                    if (!isReaderReady())
                                        showControls2()
                                    else
                                        showControls()
                                }

                            } else {


                                if (!isReaderReady())
                                    showControls2()
                                else
                                    showControls()
                            }

                        } else {

                            if (getReaderView()!!.displayedView is PageView) {
                                val pdfView = getReaderView()!!.displayedView as PDFPageView

                                if (getPageItems().size > 0) {
                                    var index: Int = if (getViewMode() == 1 || (getViewMode() == 2 && isDoublePage())) {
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

                                    val interactives = pdfView.getInteractiveAt(e.x, e.y)

                                    val returnData = pdfView.getProductAt(e.x, e.y)

                                    val clickablePages =
                                        pdfiumCore!!.getArticles(getPageIndex(), getViewMode() != 1, isNetworkLoaded())

                                    val pdfClips = pdfiumCore!!.getPdfClips(getPageIndex(), getViewMode() != 1)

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
                                        forwardOpenPage(interactives[0], interactives[1], false)
                                        adTouch = true
                                    }
                                    if (productIds != null && productIds.isNotEmpty()) {
                                        dispatchEcommerce(returnData)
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

                                            val x = mapX / ReaderView.currentScale
                                            val y = mapY / ReaderView.currentScale
                                            Log.e("click", x.toString() + "-" + y)
                                            Log.e("clickRect", articel.coOrdinatesRect.toString())
                                            val scale = ReaderView.currentScale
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
                                                intent.putExtra("pagemodel", pageLinks)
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
                                                intent.putExtra("magazineName", pdfTitle)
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
                                                AppUtils.logEngagementEvent(this@PDFActivity, event)

                                            }
                                        }

                                    }

                                    if (pdfClips != null && pdfClips.size > 0) {
                                        for (o in pdfClips) {
                                            val article = o

                                            val mapX = (e.x - pdfView.left)
                                            val mapY = (e.y - pdfView.top)

                                            val x = mapX / ReaderView.currentScale
                                            val y = mapY / ReaderView.currentScale
                                            Log.e("click", x.toString() + "-" + y)
                                            val scale = ReaderView.currentScale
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
                                        if (!isReaderReady())
                                            showControls2()
                                        else
                                            showControls()
                                    }

                                    updateReaderState()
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

                    trackAdvertisement((v as AdPDFPageView).trackingData())

                    val adPageView = v
                    adPageView.releasePage()
                } else if (v is WebPageView) {

                    trackAdvertisement(v.trackingData())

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
                    if (getViewMode() == 2 && isDoublePage() && ReaderView.currentScale == 1.0f) {
                        ReaderView.currentScale = ReaderView.minScale
                    }

                    // Only a page shown at (about) its base scale gets the full quality render
                    if (ReaderView.currentScale != ReaderView.minScale && (getViewMode() != 2 || !isDoublePage()
                                || !(ReaderView.currentScale < ReaderView.minScale + 0.05))
                    ) {
                        pageView.updateQuality(false)
                        return
                    }

                    pageView.renderHighQuality()
                    // A double page drops back to normal quality right after the high-quality
                    // render.
                    if (getViewMode() == 2 && isDoublePage()) {
                        pageView.updateQuality(false)
                    }
                    this@PDFActivity.updatePageIndicator2()
                    getActionButton()!!.visibility = View.GONE

                    if (isReaderReady()) {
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
                            pageSwitcher!!.visibility = View.VISIBLE
                        } else {
                            pageSwitcher!!.visibility = View.GONE
                        }

                    }

                    // isLoaded is a one-shot flag: overlays are refreshed on the first settle
                    // after loading, then it is cleared.
                    if (isLoaded) {
                        pageView.refreshOverlays()

                        isLoaded = false
                    }

                } else if (view is WebPageView) {

                    // Web pages are always shown at scale 1. The view index is set again after the
                    // scale change so the reader stays on the same page.
                    if (ReaderView.currentScale != 1.0f) {
                        val currentPage = getReaderView()!!.displayedViewIndex
                        ReaderView.currentScale = 1.0f
                        getReaderView()!!.displayedViewIndex = currentPage

                    }

                    val pageView = view
                    pageView.resumePage()
                    pageView.settled()

                    if (isLoaded) {
                        pageView.refreshOverlays()
                        isLoaded = false
                    }
                    if (!isReaderReady()) {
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


                        pageSwitcher!!.visibility = View.GONE

                    }

                    shareIconView!!.visibility = View.GONE
                    getActionButton()!!.visibility = View.VISIBLE
                } else if (view is AdPDFPageView) {

                    if (ReaderView.currentScale != ReaderView.minScale && (getViewMode() != 2 || !isDoublePage()
                                || !(ReaderView.currentScale < ReaderView.minScale + 0.05))
                    ) {
                        val pageView = view
                        pageView.updateQuality(false)
                        return
                    }

                    val pageView = view
                    pageView.renderHighQuality()

                }

                // The current page is only shown again when the reader is ready.
                if (isReaderReady()) {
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
        ReaderView.currentScale = 1f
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
                if (pageList2 != null && pageList2!!.size != 0) {

                    var j = 0
                    while (j < pageList2!!.size) {
                        if (Integer.parseInt(pageList2!![j].page!!) != page) {
                            if (Integer.parseInt(pageList2!![j].page!!) + 1 == page || pageInserts.contains("" + page)) {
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
                    ErrorLogger.log(e)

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
                                    ErrorLogger.log(e)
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
                                ErrorLogger.log(e)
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
            val reader = PreferenceStore.getInstance(this@PDFActivity)
            reader.getInt("reader_page_mode", Integer.parseInt(orientation))
            val readerOrientation = PreferenceStore.getInstance(this@PDFActivity)
                .getInt("reader_orientation", Integer.parseInt(orientation))
            currentPageIndex = prefs.getInt("page$magazineId2$issueId2", 0)
            val file =
                File("${EvrorexApp.basePath}/$magazineId2/$magazineId2/$issueId2/" + 0 + ".pdf")
            val folderExists = File("${EvrorexApp.basePath}/$magazineId2/$magazineId2/$issueId2/" + 0)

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

}
