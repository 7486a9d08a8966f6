package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.gardevio.ArticlePageTopicTask
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.ComposeMainActivity
import com.talvarex.evrorex.compose.data.model.EzReadContentDataModel
import com.talvarex.evrorex.ezreadpluscontents.EZReadPlusContentsActivity
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.AdvertisementPage
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.newimageview.TextWord
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.PreferenceStore
import com.google.gson.Gson
import com.evrorex.pdfium.PdfDocument
import app.database.MagazineDatabase
import reader.DeleteTabDialog
import reader.ReaderMenuSheet
import reader.ReaderTabAdapter
import reader.ReaderTipsDialog
import search.SearchTaskResult
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback, SearchTaskResult,
    ReaderTabAdapter.ClipTabListener, DeleteTabDialog.DeleteClickListener,
    ReaderMenuSheet.MenuListener, ReaderTipsDialog.TipsListener, IssuesLoaderTask.IssuesLoaderListener {

    private val context: Context = this
    private var scrollSwitchLayout: LinearLayout? = null
    private var clippingLayout: LinearLayout? = null
    private var innerShareLayout: LinearLayout? = null
    private var topOptionsLayout: LinearLayout? = null
    private var shareShowMoreLayout: LinearLayout? = null
    private var bookmarkLayout: LinearLayout? = null
    private var favLayout: LinearLayout? = null
    private var favLayoutDummy: LinearLayout? = null
    private var searchLayout: LinearLayout? = null
    private var landscapeOptionsView: LinearLayout? = null
    private var bookmarkButton: ImageView? = null
    private var favButton: ImageView? = null
    private var favButtonDummy: ImageView? = null
    private var catalogIcon: ImageView? = null
    private var imageView2: ImageView? = null
    private var userDetails: UserDetails? = null
    private var database: MagazineDatabase? = null
    private var readerView: ReaderView? = null
    private var pageAdapter: PdfPageAdapter? = null
    private var magazineId: String? = null
    private var issueId: String? = null
    private var magazineName: String? = null
    private var issueName: String? = null
    private var documentName: String? = null
    private var pageIds: Array<String>? = null
    private var isPreview = false
    private var isDownloading = false
    private var isBookmarked = false
    private var totalPages = 0
    private var pageIndex = 0
    private var pageOffset = 0
    private var currentPage5 = 0
    private var clipPageNo = 0
    private var viewMode = 0
    private var pageList: ArrayList<PdfItem?> = ArrayList()
    private val articleList2 = ArrayList<PdfItem>()
    private var pageList2: ArrayList<AdvertisementPage>? = null
    private lateinit var pageNumbersL: Array<String?>
    private val articles2: ArrayList<Any>? = ArrayList()
    private val articleResults = ArrayList<Any>()
    /**
     * Registered as a field initializer because AndroidX allows registration only before the
     * activity reaches STARTED.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            result.data
        }
    }

    companion object {
        // Five random characters followed by the current time in seconds.
        private fun generateUniqueId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // nextInt(59) returns 0..58, one index for each character of the 59-character
                // alphabet.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            val seconds = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + seconds
        }
    }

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
        if (!isPreview && pageList2 != null) {
            // Ad pages are inserted after the page they belong to, shifted by the ads already added.
            var adPageOffset = 0
            val adCount = pageList2!!.size
            for (adIndex in 0 until adCount) {
                for (i2 in 0 until totalPages) {
                    // Throws NumberFormatException if an ad's page is not an integer.
                    if (Integer.parseInt(pageList2!![adIndex].page) != i2) {
                        continue
                    }
                    val adPage = pageList2!![adIndex]
                    var pdfItem: PdfItem? = null
                    if (adPage.pagetype.contains("2")) {
                        pdfItem = PdfItem(adPage.title, "zip", "", adPage.url, "", "", this.pageList2!![adIndex].page, false, null, "", false)
                    } else if (AppUtils.hasActiveTransport(this)) {
                        pdfItem = PdfItem(adPage.title, "url", "", adPage.url, "", "", this.pageList2!![adIndex].page, false, null, "", false)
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
                currentPage5 = Integer.parseInt(pdfItem.title)
                // A numeric title n labels the spread "n-(n+1)", so title "2" gives "2-3". Entry 0
                // of pageNumbersL is never set.
                pageNumbersL[spreadIndex] = "" + currentPage5 + "-" + ((currentPage5 + 1))
            } catch (ex: Exception) {
                ex.printStackTrace()
                ErrorLogger.logException(ex)
                try {
                    val pdfItem = pageList[spreadIndex * 2 - 1 - pageOffset]!!
                    pageNumbersL[spreadIndex] = "" + pdfItem.title
                    pageOffset++
                } catch (ex1: Exception) {
                    ex1.printStackTrace()
                    ErrorLogger.logException(ex)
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
                    override fun onTopicsLoaded(tabs: MutableList<Any>, issueId: String) {
                        // The task finishes after the activity may have closed, so its views are
                        // not touched then.
                        if (isFinishing || isDestroyed) return

                        val tabRecyclerView = findViewById<RecyclerView>(R.id.tab_recycler_view)
                        val docNameLayout = findViewById<View>(R.id.docname_layout1)

                        // Tabs appear only when there are at least two and the user has active
                        // gold access. With one tab or none, the document name is shown.
                        if (tabs.size > 1) {
                            setDownloading(this@PDFActivity, true)

                            getBinding(this@PDFActivity)?.setTabs(tabs)

                            if (isReaderReady()) {
                                val bookmarkDb = getBookmarkDb()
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
                            if (isReaderReady()) {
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
        PreferenceStore.getInstance(this).setBoolean("home_fragment_refresh", true)
        PreferenceStore.getInstance(this).putInt("purchase", 1)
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
        ReaderView.currentScale = ReaderView.minScale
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
        favButton = view.findViewById<View>(R.id.fav_button) as ImageView
        favButtonDummy = view.findViewById<View>(R.id.fav_button_dummy) as ImageView
        val layoutSwitchLandscape = view.findViewById<LinearLayout>(R.id.single_double_page_switch)
        landscapeOptionsView = layoutSwitchLandscape
        // The single-page icon is shown only in view mode 2 while isDownloading.
        if (viewMode == 2 && isDownloading) {
            layoutSwitchLandscape!!.findViewById<ImageView>(R.id.single_double_page_image)
                .setImageResource(R.drawable.single_page_mode)
        }
        val imageView = scrollSwitchLayout!!.findViewById<ImageView>(R.id.scroll_switch_image)
        if (ReaderView.vertical) {
            imageView.setImageResource(R.drawable.scroll_up_down)
        } else {
            imageView.setImageResource(R.drawable.scroll_left_right)
        }
        scrollSwitchLayout!!.setOnClickListener(View.OnClickListener { v: View -> onScrollToggle(this, v) })
        shareShowMoreLayout!!.setOnClickListener(View.OnClickListener { v: View -> onShareClick(this, v) })
        clippingLayout!!.setOnClickListener(View.OnClickListener { v: View -> onCropClick(this, v) })
        bookmarkLayout!!.setOnClickListener(View.OnClickListener { v: View -> onBookmarkClick(this, v) })
        favLayout!!.setOnClickListener(View.OnClickListener { v: View -> onDownloadClick(this, v) })
        favLayoutDummy!!.setOnClickListener(View.OnClickListener { v: View -> onRetryClick(this, v) })
        searchLayout!!.setOnClickListener(View.OnClickListener { v: View -> onSearchClick(this, v) })
        landscapeOptionsView!!.setOnClickListener(View.OnClickListener { v: View -> onViewModeToggle(this, v) })
        // imageView2 and database must be set before this runs, or the !! throws.
        imageView2!!.setOnClickListener(View.OnClickListener { v: View -> onBookmarkClicked(this, v) })
        updateFavoriteIcons(database!!.isFavorite(magazineId))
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
}
