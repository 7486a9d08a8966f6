package com.talvarex.evrorex.pdf

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.evrorex.client.DatabaseHelper
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.PreferenceStore
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import reader.articles.EZReaderPlusDialogListener
import fonts.SecondaryFontLoader
import fonts.TypefaceProvider
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.UnknownHostException
import java.text.DecimalFormat
import java.util.Random

class PDFActivity : AppCompatActivity(), IssuesLoaderTask.IssuesListener,
    ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback,
    EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, MagazineMetaDataTask.MagazineDataListener {
    var decimalFormat: DecimalFormat? = null
    var isDownloaded = false
    private var magazineId: String? = null
    var documentTitle: String? = null
    val appContext: Context
    private var lastPageIndex = 0
    private val contentKey: String
    var isFreeMode = false
    var isTopBottom = false
    var isAutoMode = false
    var sessionTime: String? = null
    var isArticleView = false
    var autoFit = false
    var pageIndex = 0
    private var pageNo: String? = null
    var pageCount = 0
    private var issueName: String? = null
    var bottomLayout2: LinearLayout? = null
    private var issueId: String? = null
    private var progressBar: ProgressBar? = null

    inner class PageRenderer : CoroutineAsyncTask<String, String, String>() {
        // The copy loop stops once this is false
        private var running = true
        override fun onPreExecute() {
            super.onPreExecute()
            lastPageIndex = 0
            pageCountText!!.visibility = View.GONE
            toolbarLayout!!.visibility = View.VISIBLE
            currentPosition = 0
            currentPageText!!.text = "$selectedIndex%"
            if (!isFromShareFlag) {
                showControls2()
                tapTargetPrompt = MaterialTapTargetPrompt.Builder(this@PDFActivity)
                    .X(R.id.img_clipping)
                    .Q(resources.getString(R.string.showcase_text))
                    .S(SecondaryFontLoader.load(this@PDFActivity))
                    .P(0)
                    .V(TypefaceProvider.getTypeface(this@PDFActivity))
                    .U(this@PDFActivity::onShowcasePromptClicked)
                    .Y()
                tabsVisible = true
                PreferenceStore.getInstance(this@PDFActivity).setBoolean("showcase_shown_forclips", true)
            }
        }

        override fun onProgressUpdate(vararg values: String) {
            handleProgress(*values)
        }

        fun downloadFile(mURL: String, fileName: String, pageNum: Int, flag: Int): String {
            fullscreen = true
            var downloadURL = mURL
            downloadURL = downloadURL.replace("//".toRegex(), "/")
            downloadURL = downloadURL.replace("http:/", "http://")
            downloadURL = downloadURL.replace("https:/", "https://")
            println("@@@ downloadFile started ")
            var fileSize: Long = 0
            var connection: HttpURLConnection? = null
            var outputStream: FileOutputStream? = null
            var inputStream: InputStream? = null
            var file: File? = null
            try {
                try {
                    if (pdfUrl != "1") {
                        println("@@@ downloadFile issthree $pdfUrl")
                        var url = URL(downloadURL)
                        // The multi-argument URI constructor percent-encodes characters that are
                        // illegal in a URL, such as a space in the path becoming %20.
                        val uri = URI(
                            url.protocol,
                            url.userInfo,
                            url.host,
                            url.port,
                            url.path,
                            url.query,
                            url.ref
                        )
                        url = uri.toURL()
                        connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                        connection.requestMethod = "HEAD"
                        // Redirects are turned off so that a 301 reaches the check below. Only one
                        // hop is followed, and other 3xx codes are not handled here.
                        connection.instanceFollowRedirects = false
                        connection.connect()
                        // A single permanent redirect is followed by hand
                        if (connection.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                            val lURL = connection.getHeaderField("Location")
                            connection.disconnect()
                            url = URL(lURL)
                            connection = FirebasePerfUrlConnection.instrument(url
                                .openConnection()) as HttpURLConnection
                            connection.requestMethod = "HEAD"
                            connection.instanceFollowRedirects = false
                            connection.connect()
                        }
                        // The body is read through a separate GET stream on the final URL. The
                        // HEAD connection only supplies the status and the expected length.
                        inputStream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url))
                        // contentLength is -1 when the server sends no length or the length is too
                        // big for an Int. Such a download never matches the size check below, so
                        // it is deleted.
                        fileSize = connection.contentLength.toLong()
                        connection.disconnect()
                    } else {
                        // If opening fails, fileSize stays 0 and inputStream stays null. The copy
                        // loop then throws and ends in the generic "-5" branch.
                        try {
                            println("@@@  mURdownloadFileL $downloadURL")
                            val g: DatabaseHelper = readerPresenter!!
                            inputStream = g.openInputStream(shareUrl, downloadURL)
                            fileSize = g.getContentLength().toLong()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorLogger.logException(e)
                            fileSize = 0
                        }
                    }
                    println("@@@ Download path ${getIssueUrl()}")
                    // Bytes go to a "temp"-prefixed file. It gets the real name only when its size
                    // matches, so a partial page never appears under the final name.
                    file = File("${getIssueUrl()}/temp$fileName")
                    if (file.exists()) {
                        file.delete()
                    }
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    outputStream = FileOutputStream("${getIssueUrl()}/temp$fileName")
                    val data = ByteArray(8192)
                    var count: Int
                    while ((inputStream!!.read(data).also { count = it }) != -1) {
                        // Stopping here leaves a short temp file, and the finally block deletes
                        // it.
                        if (!running) break
                        outputStream.write(data, 0, count)
                        // Progress values are page number, bytes written so far, total bytes and
                        // flag, all as strings. FileOutputStream is unbuffered, so file.length()
                        // tracks what has been written.
                        publishProgress("" + pageNum, file.length().toString() + "", fileSize.toString() + "", "" + flag)
                    }
                    if (file.length() != fileSize) {
                        file.delete()
                    } else {
                        file.renameTo(File("${getIssueUrl()}/$fileName"))
                        if (!isNetworkLoaded() && flag == 0) {
                            // The page index is the part of the name before the first dot, so
                            // "12.pdf" gives 12. A non-numeric name throws and is reported as
                            // "-5".
                            lastPageIndex = fileName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt()
                        }
                    }
                } catch (e: ConnectException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-7")
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-7")
                } catch (e: SocketException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-7")
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-7")
                } catch (e: InterruptedIOException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-5")
                    // connection is null on the readerPresenter path, so any failure while
                    // building this event is only logged.
                    try {
                        val bundle = Bundle()
                        bundle.putString("ReqUrl", downloadURL + "")
                        bundle.putString("RespCode", connection!!.responseCode.toString() + "")
                        bundle.putString("RespMessage", connection.responseMessage + "")
                        bundle.putString("ReqMethod", connection.requestMethod + "")
                        (applicationContext as EvrorexApp).firebaseAnalytics.logEvent("PDFDOWNLOAD", bundle)
                    } catch (e2: Exception) {
                        ErrorLogger.logException(e2)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-5")
                    val err = HashMap<String, String?>()
                    err["Action"] = "Waiting to Download"
                    err["Msg"] = "Directory not created"
                    err["Type"] = "Warning"
                    err["DeviceId"] = AppUtils.getDeviceId(getContext3())
                    err["UserId"] = if (getUserDetails() != null) getUserDetails()!!.userID ?: "0" else "0"
                    AppUtils.sendLogEvent(getContext3(), err)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    publishProgress("-5")
                }
            } finally {
                try {
                    // This runs after errors and cancellation too. After a successful rename, file
                    // still names the temp path, which no longer exists, so this delete does
                    // nothing.
                    if (file != null) {
                        if (file.length() != fileSize) {
                            file.delete()
                        }
                    }
                    outputStream?.flush()
                    outputStream?.close()
                    inputStream?.close()
                    // The readerPresenter is released only for flag 0. Other flags leave it open.
                    if (pdfUrl == "1" && flag == 0) {
                        val g: DatabaseHelper = readerPresenter!!
                        g.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                }
            }
            // Always returns "". Results are delivered only through publishProgress.
            return ""
        }
    }

    private val articleResults: ArrayList<Any> = ArrayList()

    companion object {
        private val REQUEST_CODE_PAGE = 0

        // Builds 5 random characters, followed by the current Unix time in seconds.
        private fun buildId(): String {
            val idString = StringBuilder()
            val rand = Random()
            for (i in 0..4) {
                // The alphabet has 59 characters, so nextInt(59) can pick any of them.
                idString.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rand.nextInt(59)])
            }
            return idString.toString() + (System.currentTimeMillis() / 1000).toString()
        }
    }

}
