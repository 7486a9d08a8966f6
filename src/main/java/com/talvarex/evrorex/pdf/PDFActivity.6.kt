package com.talvarex.evrorex.pdf

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.Forex
import com.talvarex.evrorex.models.ForexPrice
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.IssueVersionNew
import com.talvarex.evrorex.models.PdfClips
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ArrayUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.PreferenceStore
import com.evrorex.pdfium.PdfiumCore
import reader.articles.EZReaderPlusDialogListener
import java.util.Calendar
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {

    /**
     * loadCurrencyData appends to prices and identifiers without clearing them, so a second call
     * duplicates every entry.
     */
    private val prices = ArrayList<String>()
    private val identifiers = ArrayList<String>()
    private val articles2 = ArrayList<Articles>()
    private val articleResults = ArrayList<PdfClips>()
    private var hasContinueReading = false
    private var downloadPercentageLayout: LinearLayout? = null
    private var imageView: ImageView? = null
    private var fullscreen = false
    private lateinit var currencyRates: DoubleArray
    private var userDetails: UserDetails? = null
    private var rootLayout: RelativeLayout? = null
    private var pageScale: Float = 0f
    private var loadTask: PageRenderer? = null
    private var currentPage5: Int = 0
    private var flagTwo = false
    private var isBookmarked2 = false
    private var forexPrice: ForexPrice? = null
    private var bottomBar2: LinearLayout? = null
    private var isBookmarked3 = false
    private var pdfiumCore: PdfiumCore? = null
    private var bottomLayout2: LinearLayout? = null
    private var isBookmarked4 = false
    private var magazineData: ArrayList<GetMagazineData>? = null
    private var database: MagazineDatabase? = null
    private var readerView: ReaderView? = null
    private var fileName2: String? = null
    private var category: String? = null
    private var bookmarkPageNo: String? = null
    private var isOffline = false
    private var currencyCode: String? = null
    private var exchangeRate: String? = null
    private var dcrRate: String? = null
    private var currencySymbol: String? = null
    private var authToken: String? = null
    private var ageRating: String? = null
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

        currencyRates.apply {
            for (i in prices.indices) {
                set(i, prices[i].toDouble())
            }
        }
        // Sorting puts the rates in ascending order, so currencyRates[i] no longer lines up with
        // identifiers[i] or prices[i].
        ArrayUtils.sort(currencyRates)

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
                ErrorLogger.logException(e)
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
                            val mService = ApiServiceFactory.getEvrorexMagServices()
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
                        val temp2 = if (ivn != null) ivn.edtDetails else null
                        if (ivn != null) {
                            if (temp2 != null && temp2.isNotEmpty()) {
                                setTagName(this@PDFActivity, temp2[0].editionId)
                            }
                        }
                        if (ivn != null) {
                            if (temp2 != null && temp2.isNotEmpty()) {
                                // if db is null initialize it
                                if (getBookmarkDb() == null) {
                                    setDatabase(MagazineDatabase(this@PDFActivity))
                                    getBookmarkDb()!!.openDatabase()
                                    setUserDetails(getBookmarkDb()!!.userDetails)
                                }
                                val offlineItemsList = getBookmarkDb()!!.getOnMyDeviceList2(
                                    getSearchQuery(this@PDFActivity), getUserDetails()!!.ageRating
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
                                            (getIssueName(this@PDFActivity)!!)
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
                                        getDialogFragment(this@PDFActivity)!!.show(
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
        val isEzReadEnabled = PreferenceStore.getInstance(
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
                                core.M(article)
                            }
                        }
                        pdfiumCore!!.M(article)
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
                        if (clip.artid.isEmpty()) pdfiumCore!!.K(clip)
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





    /**
     * These accessors expose private fields to callers outside the instance.
     */
    companion object {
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
    }
}
