package com.talvarex.evrorex.pdf

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.talvarex.evrorex.PurchaseOptions
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.CurrentIssue
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.evrorex.pdfium.PdfiumCore
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import launcher.IntentSenderLauncher
import reader.articles.EZReaderPlusDialogListener
import java.util.HashMap
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener,
    PurchaseOptions.PurchaseCallback,
    EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener{

    var imageView: ImageView? = null
    var catalogIcon: ImageView? = null


    var isActive = false

    private var pageSource: String? = null


    var bottomBarLayout2: LinearLayout? = null


    var isBookmarked2: Boolean = false



    private var bottomBar2: LinearLayout? = null


    private var pdfiumCore: PdfiumCore? = null

    private var currentTask: CoroutineAsyncTask<*, *, *>? = null
    private var backgroundTask: BackgroundTask? = null
    private val intentSenderLauncher: IntentSenderLauncher

    val initialPage: Int
    var pageWidth: Int=0
    val pageHeight: Int

    private var fileName2: String? = null
    private var bookmarkFileType: String?=null







    /**
     * This loads the current issue's details from the network, and from the local database if that
     * yields nothing. The shared issue fields are then filled, and the loading dialog is shown
     * before the task and dismissed after it.
     */
    private fun getIssueDetails(savedInstanceState: Bundle?) {

        bookmarkFileType = "1"
        @SuppressLint("StaticFieldLeak")
        val task = object : CoroutineAsyncTask<Void, Void, CurrentIssue?>("getMagIssueDetails") {
            override suspend fun doInBackground(vararg params: Void): CurrentIssue? {
                // With no active transport, the task returns null before any request.
                // onPostExecute then reads the issue from the local database instead.
                if (!AppUtils.hasActiveTransport(this@PDFActivity)) {
                    return null
                }
                try {
                    val apiServices =
                        ApiServiceFactory.evrorexMagServices()

                    val params = java.util.HashMap<String, String>()
                    params["issid"] = getEditionName2()
                    // execute() is the blocking Retrofit call, so it must stay inside
                    // doInBackground. body() is null for a non-success response, which also leads
                    // to the database fallback.
                    val currentIssue = apiServices.getIssueDetails(params).execute().body()


                    // formats[0] assumes the response has at least one format. An empty list
                    // throws, and the catch below turns that into a null result. onPostExecute
                    // then falls back to the database.
                    if (currentIssue != null) {
                        setPdfName(currentIssue.editionName)
                        setPreview(
                            currentIssue.formats[0].preview
                        )
                        setSessionTimeOrPublished(currentIssue.editionPublished.toString())
                        setEditionCount(
                            currentIssue.formats[0].issthree.toString()
                        )
                        setPageSource(currentIssue.new_imgPath)
                        setShareUrl(currentIssue.formats[0].isSei.toString())
                        setStoreTitle(
                            currentIssue.formats[0].bucketname
                        )
                        setIssueTitle(currentIssue.formats[0].path)
                        setPageTitle(
                            currentIssue.formats[0].numberPages.toString()
                        )
                        setFileType(
                            currentIssue.formats[0].formatType
                        )

                        setCurrentFilePath(currentIssue.editionPrice)
                        // Thumbnails are replaced only when the response has at least one ad page.
                        // A null or empty list leaves the previous thumbnails in place.
                        if (currentIssue.advPages != null && currentIssue.advPages.size > 0) {
                            setThumbnails(currentIssue.advPages)
                        }
                        setSharePath(currentIssue.isSpecialIssue)
                        setSelectedPage(currentIssue.formats[0].isRhtLft)
                        setShareName(currentIssue.editionDescription)
                        setSessionTime(getEditionName2())
                        setIssueSource(getSourceId(this@PDFActivity))
                        setTapTargetVisible(this@PDFActivity, currentIssue.isIndexed)
                        setCurrentIssue(this@PDFActivity, currentIssue)
                        // editionId is overwritten with the requested id, even if the response
                        // carried a different value, before the issue goes to onPostExecute.
                        currentIssue.editionId=getEditionName2()
                        return currentIssue
                    } else {
                        return null
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // The loading dialog is shown only if it exists and is not already visible, so
                // repeated calls do not stack it.
                if (getLoadingDialog(this@PDFActivity)!=null && !getLoadingDialog(this@PDFActivity)!!.isShowing)
                    getLoadingDialog(this@PDFActivity)!!.show()
            }

            override fun onPostExecute(result: CurrentIssue?) {
                super.onPostExecute(result)
                // Returning here also skips the page-view tracking and the loading-dialog
                // dismissal at the end of this method.
                if (isFinishing) return
                if (result != null) {
                    onIssueSelected(this@PDFActivity, result)
                    refreshToolbar(this@PDFActivity)
                } else {//try to find in DB
                    // The database is opened lazily on the first fallback and kept in bookmarkDb
                    // for later calls.
                    if (bookmarkDb == null) {
                        bookmarkDb = MagazineDatabase(this@PDFActivity)
                        bookmarkDb!!.openDatabase()
                    }
                    val dbIssuesList = (bookmarkDb!!.getIssues(
                        getMagazineId(),
                        "0",
                        getEditionName2()
                    )
                            )
                    if (dbIssuesList != null && dbIssuesList.size > 0) {
                        // Only the first stored row is used, and only if it has at least one
                        // format. Otherwise an error message is shown instead.
                        if (dbIssuesList[0].formats != null && dbIssuesList[0].formats.size > 0) {
                            setPdfName(dbIssuesList[0].editionName);
                            setPageSource(dbIssuesList[0].editionImage);
                            setPreview(dbIssuesList[0].formats[0].preview);
                            setSessionTimeOrPublished(dbIssuesList[0].editionPublished);
                            // The format fields are copied only when hasAllFormatFields() passes.
                            // Inside that block, null values become "" rather than leaving the
                            // previous setting.
                            if (dbIssuesList[0].formats.hasAllFormatFields()) {
                                setEditionCount(dbIssuesList[0].formats[0].issthree ?: "")
                                // The share URL is updated only for a non-empty is_sei, which
                                // ignores case. An empty or null value keeps whatever was set
                                // before.
                                if (dbIssuesList[0].formats[0].is_sei != null && !dbIssuesList[0].formats[0].is_sei.equals(
                                        "",
                                        true
                                    )
                                ) {
                                    setShareUrl(dbIssuesList[0].formats[0].is_sei)
                                }
                                setStoreTitle(dbIssuesList[0].formats[0].bucketname ?: "")
                                setIssueTitle(dbIssuesList[0].formats[0].path ?: "")
                                setPageTitle(dbIssuesList[0].formats[0].number_pages ?: "")
                                setFileType(dbIssuesList[0].formats[0].format_type ?: "")


                                setSelectedPage(dbIssuesList[0].formats[0].is_rht_lft ?: "")
                            }
                            setCurrentFilePath(dbIssuesList[0].editionPrice);
                            if (dbIssuesList[0].advPages != null && dbIssuesList[0].advPages.size > 0) {
                                setThumbnails(dbIssuesList[0].advPages);
                            }
                            setSharePath(dbIssuesList[0].isSpecialIssue);
                            setShareName(dbIssuesList[0].editionDescription);
                            setSessionTime(dbIssuesList[0].editionId)
                            setIssueSource(getSourceId(this@PDFActivity))
                            // Flipping is enabled only when the stored downloadPercentage is
                            // exactly "0".
                            if (dbIssuesList[0].downloadPercentage == "0") {
                                setFlipping(this@PDFActivity, true)
                            }
                            val currentIssueObj = dbIssuesList[0]
                            // When the network result is null, a new CurrentIssue is filled field
                            // by field from the first stored row. Numeric text fields are parsed
                            // only when non-empty. A non-blank, non-numeric value throws
                            // NumberFormatException from toLong or toInt.
                            setCurrentIssue(this@PDFActivity, CurrentIssue())
                            getCurrentIssue(this@PDFActivity)!!.editionId = currentIssueObj.editionId
                            getCurrentIssue(this@PDFActivity)!!.editionName =
                                currentIssueObj.editionName
                            getCurrentIssue(this@PDFActivity)!!.editionDescription =
                                currentIssueObj.editionDescription
                            getCurrentIssue(this@PDFActivity)!!.editionImage =
                                currentIssueObj.editionImage

                            if (currentIssueObj.editionPublished != null && !currentIssueObj.editionPublished.equals(
                                    "",
                                    true
                                )
                            )
                                getCurrentIssue(this@PDFActivity)!!.editionPublished =
                                    currentIssueObj.editionPublished.toLong()
                            if (currentIssueObj.numberofSupplements != null && !currentIssueObj.numberofSupplements.equals(
                                    "",
                                    true
                                )
                            )
                                getCurrentIssue(this@PDFActivity)!!.numberofSupplements =
                                    currentIssueObj.numberofSupplements.toInt()
                            if (currentIssueObj.is_portrait != null && !currentIssueObj.is_portrait.equals(
                                    "",
                                    true
                                )
                            )
                                getCurrentIssue(this@PDFActivity)!!.isPortrait =
                                    currentIssueObj.is_portrait.toInt()
                            if (currentIssueObj.is_lndscape != null && !currentIssueObj.is_lndscape.equals(
                                    "",
                                    true
                                )
                            )
                                getCurrentIssue(this@PDFActivity)!!.isLndscape =
                                    currentIssueObj.is_lndscape.toInt()
                            getCurrentIssue(this@PDFActivity)!!.isSharing =
                                currentIssueObj.is_sharing
                            getCurrentIssue(this@PDFActivity)!!.isPreviewAvailable =
                                currentIssueObj.isPreviewAvailable
                            getCurrentIssue(this@PDFActivity)!!.editionPriceIdentifier =
                                currentIssueObj.editionPriceIdentifier
                            getCurrentIssue(this@PDFActivity)!!.editionPrice =
                                currentIssueObj.editionPrice
                            getCurrentIssue(this@PDFActivity)!!.downnloadPercentage =
                                currentIssueObj.downnloadPercentage
                            getCurrentIssue(this@PDFActivity)!!.isSpecialIssue =
                                currentIssueObj.isSpecialIssue
                            getCurrentIssue(this@PDFActivity)!!.isEzreadAvailable =
                                currentIssueObj.is_ezreadAvailable
                            getCurrentIssue(this@PDFActivity)!!.newsIdentifier =
                                currentIssueObj.newsIdentifier
                            refreshToolbar(this@PDFActivity)
                        } else {
                            // The message depends on connectivity at the moment of failure.
                            // Without transport it asks the user to check the connection, and
                            // otherwise it reports a fetch error.
                            if (!AppUtils.hasActiveTransport(this@PDFActivity))
                                forwardMessage(
                                    this@PDFActivity,
                                    context3.resources.getString(R.string.please_check_your_internet)
                                )
                            else
                                forwardMessage(
                                    this@PDFActivity,
                                    context3.resources.getString(R.string.error_fetching)
                                )
                        }
                    } else {
                        if (!AppUtils.hasActiveTransport(this@PDFActivity))
                            forwardMessage(
                                this@PDFActivity,
                                context3.resources.getString(R.string.please_check_your_internet)
                            )
                        else
                            forwardMessage(
                                this@PDFActivity,
                                context3.resources.getString(R.string.error_fetching)
                            )
                    }
                }
                if (getFileType(this@PDFActivity) == "1" || getFileType(this@PDFActivity) == "2" || getFileType(
                        this@PDFActivity
                    ) == "3" || getFileType(this@PDFActivity) == "4"
                    || getFileType(this@PDFActivity) == "5" || getFileType(this@PDFActivity) == "6" || getFileType(
                        this@PDFActivity
                    ) == "7"
                    || getFileType(this@PDFActivity) == "16"
                ) {
                } else {
                }

                // The page view is tracked after every completion, whether the issue came from the
                // network, the database, or neither.
                val properties = HashMap<String, String?>()
                properties["Page"] = "Magazine Reader Page"
                properties["OS"] = "Android"
                AppUtils.trackPageView(context3, properties)
                // The dialog is dismissed only while the activity is neither finishing nor
                // destroyed, so it never dismisses a dialog whose window is already gone.
                if (!isFinishing && getLoadingDialog(this@PDFActivity) != null && getLoadingDialog(this@PDFActivity)!!.isShowing && !isDestroyed)
                    getLoadingDialog(this@PDFActivity)!!.dismiss()

            }
        }
        task.execute()
    }



    private fun updateSubscription(isSubs: Boolean) {

    }


    companion object {

        // Five random alphanumeric characters followed by the current Unix time in seconds
        private fun generateRandomId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // The alphabet string has 59 characters, and nextInt(59) returns 0..58, so every
                // index is valid.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            // Milliseconds are divided by 1000 to give whole seconds. For example, 1500 ms becomes
            // "1", so the id is five characters followed by the seconds digits.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + timestamp
        }

        /**
         * This replaces the stored task reference without cancelling the previous task.
         */
        fun setAsyncTask(mainActivity: PDFActivity, asyncTask: CoroutineAsyncTask<*, *, *>?) {
            mainActivity.currentTask = asyncTask

        }


        private fun onEzreadClicked(mainActivity: PDFActivity?, view: View?) {
            // The EZ read contents open, and the engagement is tracked, only while the bottom bar
            // is visible. A null activity or unset bottomBarLayout2 throws here.
            if (mainActivity!!.bottomBarLayout2!!.visibility == View.VISIBLE) {
                mainActivity.openEzReadContents()
                val properties = java.util.HashMap<String, String>()
                properties["OS"] = "Android"
                properties["Engagement"] = "ezread+ listing"
                properties["Page"] = "Magazine Reader Page"
                properties["Landing Page"] = "ezread+"
                AppUtils.trackEngagement(
                    mainActivity,
                    properties
                )
            }
        }

    }

}
