package com.talvarex.evrorex.pdf

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.DHShareModel
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.GetKinesis
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.readershopmod.RichMediaShopModel
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.ShareBroadcastReceiver
import com.talvarex.evrorex.views.LoadingDialog
import com.google.android.material.snackbar.Snackbar
import com.evrorex.pdfium.PdfiumCore
import reader.articles.EZReaderPlusDialogListener
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import java.io.File
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.LinkedList
import java.util.Random

// Part of the PDF reader activity: page progress and recording, shop and settings callbacks,
// and the nested tasks, receiver and id generator that work with the activity's state.
// Members used here and declared in other parts of the class:
//   companion:
//   fun getPendingPage(activity: PDFActivity): Int
//   fun getTabsButton(activity: PDFActivity): ImageView?
//   fun refreshLayout(activity: PDFActivity)
//   fun reloadPdf(activity: PDFActivity)
//   fun addTempArticles(activity: PDFActivity, list: ArrayList<Articles>)
//   fun refreshLayout2(activity: PDFActivity)
//   fun showMessage(activity: PDFActivity, view: View, s1: String, i1: Int)
//   fun getRootView(activity: PDFActivity): View
//   fun getArticleResults(activity: PDFActivity): ArrayList<Any?>
//   fun getArticles(activity: PDFActivity): ArrayList<Articles>?
//   fun getShareTask(activity: PDFActivity): PageRenderer?
//   fun setAutoHide(activity: PDFActivity, autoHide: Boolean)
//   fun getClipList(activity: PDFActivity): ArrayList<Any?>
//   fun getSnackbar(activity: PDFActivity): Snackbar?
//   fun onNetworkLost(activity: PDFActivity)
//   fun onEasyReadLoaded(activity: PDFActivity)
//   fun getPreferences2(activity: PDFActivity): SharedPreferences?
//   fun jumpToPage(activity: PDFActivity, di: DialogInterface, i1: Int)   (by name)
//   fun cancelDialog(di: DialogInterface, i1: Int)   (by name)
//   instance:
//   fun processArticlesAndClips()
//   fun fetchRichMediaShop()
//   fun getBookmarkDb(): MagazineDatabase?
//   fun addKinesisEvent()
//   fun recordSessionTime(lastSessionTime: String?)
//   fun countBlankPagesBefore(): Int
//   fun isDoublePage(): Boolean
//   fun isNetworkLoaded(): Boolean
//   fun showTextSelectionDemo()
//   fun getReaderView(): ReaderView?
//   fun getPageCount(): Int
class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {

    companion object {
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
    }

    private lateinit var appContext: Context
    private var imageView: ImageView? = null
    private var pageIndicatorText: TextView? = null
    private var rootView: View? = null
    private var contentKey: String? = null
    private var downloadButton: LinearLayout? = null
    private var issueTitle: String? = null


    private var orientation: String? = null
    private var screenWidth = 0

    private var progressDialog : LoadingDialog?= null
    private var magazineId3: String? = null

    private var userDetails: UserDetails? = null

    fun getPageItems(): ArrayList<PdfItem>? {
        return pageList
    }

    private var pdfiumCore: PdfiumCore? = null

    private var pageList: ArrayList<PdfItem>? = null

    fun getIssueUrl(): String? {
        return pdfPath
    }

    fun getDocumentTitle(): String? {
        return documentTitle
    }

    private var pdfPath: String? = null
    private var documentTitle: String? = null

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

    private var isBookmarked3 = false

    private var flagA: Boolean = false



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

    private var interactiveFlag: String? = null

    private var isDownloading2 = false

    override fun onShopToggled(status: Boolean) {
        interactiveMode = (status)
        if (status) {
            // The shop is fetched only with an active network and the "is_shop_enabled" preference
            // at 1, which is also its default when unset. A model already loaded is never fetched
            // again.
            if (AppUtils.hasActiveTransport(this@PDFActivity) && PreferenceStore.getInstance(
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

    private var viewMode = 0

    private var userId: String? = null
    private var deviceId: String? = null
    private var sessionTime: String? = null


    override fun onSettingsSheetDestroyed() {
        // Easy-read is treated as enabled unless the preference is stored as something other than
        // 1. When disabled, the pdfium state is reset and the page is only redrawn.
        if (PreferenceStore.getInstance(this).getIntWithDefault("is_ezread_enabled", 1) == 1) {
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

    private var interactiveMode = false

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
                currentPage3 = get.getAdPageNo().toInt()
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
                currentPage3 = get.getTitle().toInt()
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
                    recordSessionTime(lastSessionTime)
                    getKinesis.setPageNo("" + (currentPage3 + 1))
                }
                getKinesis.setDateTime(sessionTime)

                bookmarkList.add(getKinesis)


            }

        }



    }

    private val bookmarkList: ArrayList<GetKinesis> = ArrayList()

    private var readerView: ReaderView? = null

    private var isDownloading = false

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

                            if (getSnackbar(activity) != null && getSnackbar(activity)!!.isShown
                            ) {
                                getSnackbar(activity)!!.dismiss()
                            }

                            refreshLayout2(activity)

                        }

                    } else {
                        val activity1 = activityRef.get()
                        if (activity1 != null) {
                            onNetworkLost(activity1)
                            val rootView = getRootView(activity1)
                            val msg = activity1.resources.getString(R.string.no_internet_pdf_download)
                            // The message stays indefinitely and is dismissed by the connected
                            // branch once the network returns.
                            showMessage(activity1, rootView, msg, Snackbar.LENGTH_INDEFINITE)
                        }
                    }

                }
            }

        }
    }

    private var pageList2: ArrayList<*>? = null


    private var pendingTask: com.talvarex.evrorex.pdf.PDFActivity.PageRenderer? = null

    private var loadTask: PageLoaderTask? = null

    inner class PageRenderer :
        CoroutineAsyncTask<Void, Void, Void>(
            "LoadPDFAsyncTask"
        ) {

        private var running: Boolean = true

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
                    val dir1 = dirs.removeAt(0)
                    if (dir1.exists()) {
                        val listFiles = dir1.listFiles()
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
                if (!PreferenceStore.getInstance(activity)
                        .getBoolean("showcase_text_selection_longpress", false)
                ) {
                    activity.showTextSelectionDemo()
                    return
                }
                PDFActivity.reloadPdf(activity)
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

                if (getViewMode() == 1 || (getViewMode() == 2 && isDoublePage())) {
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

    }


    private var islandscape : Boolean = false

    private var autoHide = false

    private var secondaryFlag = false

    private var bottomLayout2 : LinearLayout?=null

    private var bottomBar2 : LinearLayout? = null

    private var decimalFormat: DecimalFormat? = null

    private var magazineName: String? = null

    private var launchIntent: Intent? = null

    private var shopModel: RichMediaShopModel? = null

    private var currentPage3 = 0

    private var bookmarkCount = 0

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

                arrayList.addAll(com.talvarex.evrorex.models.Articles)

                val magazineDatabase = getBookmarkDb()
                magazineDatabase!!.saveEasyReadArticles(params[1], params[0], arrayList)

                // The shared lists are cleared before refilling so repeated loads replace the
                // articles rather than duplicate them. The database save happens first, so stored
                // articles survive even if a later step throws.
                if (getArticles(this@PDFActivity)!!.size > 0) {
                    getArticles(this@PDFActivity)!!.clear()
                }
                if (getArticleResults(this@PDFActivity).size > 0) {
                    getArticleResults(this@PDFActivity).clear()
                }
                if (getClipList(this@PDFActivity).size > 0) {
                    getClipList(this@PDFActivity).clear()
                }

                getArticles(this@PDFActivity)!!.addAll(arrayList)
                getArticleResults(this@PDFActivity).addAll(detailsResult.clips)
                addTempArticles(this@PDFActivity, arrayList)
                refreshLayout(this@PDFActivity)
                detailsResult
            } catch (th: Exception) {
                th.printStackTrace()
                ErrorLogger.logException(th)
                detailsResult
            }



        }


        public override fun onPostExecute(detailsResult: GetDetailedArticles) {
            super.onPostExecute(detailsResult)
            // Auto-hide and the tabs button are enabled only when at least one article was loaded.
            // An empty or failed load leaves both off.
            setAutoHide(this@PDFActivity, getArticles(this@PDFActivity) != null && getArticles(this@PDFActivity)!!.size > 0)
            if (getArticles(this@PDFActivity) != null && getArticles(this@PDFActivity)!!.size > 0 && getTabsButton(this@PDFActivity) != null) {
                getTabsButton(this@PDFActivity)!!.visibility = View.VISIBLE
            }

            onEasyReadLoaded(this@PDFActivity)

        }
    }

    private var lastSessionTime:String? = null

}
