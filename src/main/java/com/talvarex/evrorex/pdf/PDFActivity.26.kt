package com.talvarex.evrorex.pdf

import android.content.Context
import android.os.StatFs
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsFragment
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import reader.articles.EZReaderPlusDialogListener
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsFragment.ReaderSettingsListener, FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {
    private lateinit var imageView: ImageView
    private var isDownloading2 = false
    private var isActive = false
    private var sessionTime: String? = null
    private var lastPageIndex = 0
    private var currentPage5 = 0
    private var flagTwo = false
    private var isBookmarked2 = false
    private var pageIds: Array<String?>? = null
    private var isBookmarked4 = false
    private var pdfPath: String? = null
    private var documentName: String? = null
    private var pageIndex = 0
    private var currentMode = 0
    private var viewMode = 0
    private val magazineId: String
    private val appContext: Context
    private var isPreview = false
    private var baseUrl: String? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var fileName2: String? = null
    private var bookmarkPageNo: String? = null
    private val articleResults: ArrayList<String?> = ArrayList()
    private var ageRating: String? = null

    companion object IdGenerator {
        // Five random characters followed by the current time in seconds.
        private fun generate(): String {
            val sb = StringBuilder()
            val random = Random()
            for (i in 0..4) {
                // The alphabet literal is 59 characters long, so nextInt(59) yields 0..58 and
                // reaches every character. Changing the string means changing this bound to match
                // its length.
                sb.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }

            // Whole seconds since the epoch, so two IDs made within the same second share this
            // suffix and differ only in the random prefix.
            val currentTimeSecond = (System.currentTimeMillis() / 1000).toString()
            return sb.toString() + currentTimeSecond
        }
    }

    /**
     * An inner class, so it can reach the activity through this@PDFActivity. Progress values are
     * strings such as "-4,<cid>".
     */
    inner class PageRenderer : CoroutineAsyncTask<Any, String, String>() {
        private var running = true

        private fun formatSize(bytes: Long): String {
            var size = bytes.toDouble()
            var suffix: String? = null
            // Each step divides by 1024 only while the value is at least 1024. For example, 1536
            // bytes becomes 1.5 with suffix " KB", giving "1.5 KB".
            if (size >= 1024) {
                suffix = " KB"
                size /= 1024.0
                if (size >= 1024) {
                    suffix = " MB"
                    size /= 1024.0

                    if (size >= 1024) {
                        suffix = " GB"
                        size /= 1024.0
                    }
                }
            }
            val df = StringBuilder()
            // This truncates to two decimals rather than rounding. For example, 1234567 bytes /
            // 1024 / 1024 = 1.1774, which becomes 117 and then 1.17, giving "1.17 MB".
            var result: Double = (100 * size).toInt().toDouble()
            result /= 100.0
            df.append(result)
            if (suffix != null) df.append(suffix)
            else df.append(" GB")
            return df.toString()
        }

        private fun availableSpace(): String {
            val pref = PDFActivity.getPreferences2(this@PDFActivity)!!;
            val app = application as EvrorexApp;
            // If the preference "user_storage" is unset, this uses app.evrorexFolder, while
            // totalStorage falls back to EvrorexApp.storagePath.
            val userStorage = pref.getString("user_storage", app.evrorexFolder)

            val df = java.io.File(userStorage)
            val stat = StatFs(df.path)
            // blockSize is widened to Long first, so availableBlocks * blockSize is computed in
            // Long. An Int product would overflow once free space passes about 2 GB.
            val blockSize = stat.blockSize.toLong()
            return formatSize(stat.availableBlocks * blockSize)
        }

        private fun storageInfo(value: Int): String {
            val stat = StatFs(externalStoragePath)
            val blockSize = stat.blockSize.toLong()
            // A value of 1 returns the total size of the removable volume. Any other value returns
            // its available space.
            if (value == 1) return formatSize(stat.blockCount * blockSize)
            val bytesAvailable = stat.availableBlocks * blockSize
            stat.freeBlocks
            return formatSize(bytesAvailable)
        }

        // Path of the second external files dir (removable storage), or "" when there is none.
        private val externalStoragePath: String
            get() {
                val externalDirs = getExternalFilesDirs(null)
                if (externalDirs != null && externalDirs.size > 1) {
                    val objs = externalDirs[1]
                    var path = ""
                    if (objs != null) {
                        path = objs.absolutePath
                    }
                    return path
                }
                return ""
            }

        private fun downloadAd(url: String, cidString: Int) {
            var cid = cidString;
            var file3: File
            val packageFolder: File

            // Ads for an edition are kept under storagePath/<magazine id>/<magazine id>/<edition
            // name>/ads. The archive is named after the last URL segment.
            val apath: String = EvrorexApp.storagePath + "/" + getMagazineId() + "/" + getMagazineId() + "/" + getEditionName2() + "/ads"
            packageFolder = File(apath)

            if (!packageFolder.exists()) {
                packageFolder.mkdirs()
            }

            file3 = File(packageFolder.path + "/" + fileNameFrom(url))

            var stream: InputStream? = null
            var output: OutputStream? = null
            var fileSize: Long = 0
            try {
                // The value "1" routes the download through the reader presenter's stream instead
                // of a direct HTTP connection. If that throws, stream stays null and fileSize
                // stays 0.
                if (getPdfUrl(this@PDFActivity) == "1") {
                    try {
                        val databaseHelper = getReaderPresenter(this@PDFActivity)!!
                        val shareUrl = getShareUrl(this@PDFActivity)
                        stream = databaseHelper.openInputStream(shareUrl, url)
                        fileSize = databaseHelper.getContentLength()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorLogger.logException(e)
                        fileSize = 0
                    }
                } else {
                    val cleanUrl = URL(url)
                    // The multi-argument URI constructor quotes characters that are illegal in
                    // each component, so a space in the path or query becomes %20 before the
                    // connection is opened.
                    var url2 = URI(
                            cleanUrl.protocol, cleanUrl.userInfo, cleanUrl.host, cleanUrl.port,
                            cleanUrl.path, cleanUrl.query, cleanUrl.ref
                    ).toURL()
                    var conn = FirebasePerfUrlConnection.instrument(url2.openConnection()) as HttpURLConnection
                    // Automatic redirects are off, so only a single 301 hop is followed by hand.
                    // Any other 3xx response falls through, and the body is read from the original
                    // URL.
                    conn.instanceFollowRedirects = false
                    conn.connect()
                    if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        val redirectUrl = conn.getHeaderField("Location")
                        conn.disconnect()
                        url2 = URL(redirectUrl)
                        conn =
                                FirebasePerfUrlConnection.instrument(url2.openConnection()) as HttpURLConnection
                        conn.instanceFollowRedirects = false
                        conn.connect()
                    }
                    // The body is read through a new stream on url2, not from conn, so this is a
                    // second request. fileSize still comes from conn's response headers.
                    stream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url2))
                    // contentLength is -1 when the server sends no length. That never equals a
                    // file's length, so such a download is deleted by the size check.
                    fileSize = conn.contentLength.toLong()
                }

                file3.createNewFile()
                output = FileOutputStream(file3)

                val data = ByteArray(8192)
                var length: Int

                while (stream!!.read(data).also { length = it } != -1) {
                    output.write(data, 0, length)
                }

                if (file3.length() != fileSize) {
                    file3.delete()
                }

                extractZip(file3)
                // This is reported only after extractZip returns without throwing. The receiver
                // gets "-4," followed by cid.
                publishProgress("-4,$cid")
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                e.printStackTrace()
            } finally {
                // The archive is always removed, whether or not extraction succeeded, so only
                // extracted contents remain in the ads folder.
                file3.delete()
                try {
                    output!!.flush()
                    output.close()
                    stream!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun downloadZip(url: String, componentId: String, cid: Int, extractFolder: String) {
            var file3: File
            val packageFolder: File
            // Component archives go to storagePath/ads/<extractFolder>/<componentId>.zip, separate
            // from the per-edition ads folder.
            packageFolder = File(EvrorexApp.storagePath + "/ads/" + extractFolder)
            if (!packageFolder.exists()) {
                packageFolder.mkdirs()
            }
            // A fixed name per componentId means a repeated download of the same component
            // overwrites the earlier archive.
            file3 = File(packageFolder.path + "/" + componentId + ".zip")

            var stream: InputStream? = null
            var output: OutputStream? = null
            var fileSize: Long = 0
            try {
                val cleanUrl = URL(url)
                var url2 = URI(
                        cleanUrl.protocol, cleanUrl.userInfo, cleanUrl.host, cleanUrl.port,
                        cleanUrl.path, cleanUrl.query, cleanUrl.ref
                ).toURL()
                var conn = FirebasePerfUrlConnection.instrument(url2.openConnection()) as HttpURLConnection
                conn.instanceFollowRedirects = false
                conn.connect()
                if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    val redirectUrl = conn.getHeaderField("Location")
                    conn.disconnect()
                    url2 = URL(redirectUrl)
                    conn = FirebasePerfUrlConnection.instrument(url2.openConnection()) as HttpURLConnection
                    conn.instanceFollowRedirects = false
                    conn.connect()
                }
                stream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url2))
                fileSize = conn.contentLength.toLong()
                file3.createNewFile()
                output = FileOutputStream(file3)
                val data = ByteArray(8192)
                var length: Int
                while (stream.read(data).also { length = it } != -1) {
                    output.write(data, 0, length)
                }

                if (file3.length() != fileSize) {
                    file3.delete()
                }

                extractZip(file3)
                publishProgress("-4,$cid")
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            } finally {
                file3.delete()
                try {
                    output!!.flush()
                    output.close()
                    stream!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The size comes from a HEAD request; the body is then fetched through a separate stream
        // into a temp file that is renamed to <fileName>.pdf only when the size matches.
        private fun downloadAdPage(folderName: String, adUrl: String, fileName: String) {
            var stream: InputStream? = null
            var output: OutputStream? = null
            var fileSize: Long = 0
            try {
                val adFolder = EvrorexApp.storagePath + "/ads/" + folderName
                val packageFolder = File(adFolder)
                if (!packageFolder.exists()) {
                    packageFolder.mkdirs()
                }

                val cleanUrl = URL(adUrl)
                var url2 = URI(
                        cleanUrl.protocol, cleanUrl.userInfo, cleanUrl.host, cleanUrl.port,
                        cleanUrl.path, cleanUrl.query, cleanUrl.ref
                ).toURL()
                var conn = FirebasePerfUrlConnection.instrument(url2.openConnection()) as HttpURLConnection

                conn.requestMethod ="HEAD"
                conn.instanceFollowRedirects = false
                // These 30 s timeouts apply only to the HEAD connections. The body is read through
                // the separate stream opened below, which does not get them.
                conn.connectTimeout = 30 * 1000
                conn.readTimeout = 30 * 1000
                conn.connect()

                if (conn.responseCode ==  HttpURLConnection.HTTP_MOVED_PERM) {
                    val redirectUrl = conn.getHeaderField("Location")
                    conn.disconnect()
                    url2 = URL(redirectUrl)
                    conn = FirebasePerfUrlConnection.instrument(url2.openConnection()) as HttpURLConnection
                    conn.requestMethod ="HEAD"
                    conn.instanceFollowRedirects = false
                    conn.connectTimeout = 30 * 1000
                    conn.readTimeout = 30 * 1000
                    conn.connect()
                }

                stream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url2))
                fileSize = conn.contentLength.toLong()
                conn.disconnect()

                // The "temp" prefix keeps a partial file from ever being visible under the final
                // <fileName>.pdf name.
                var file4 = File(adFolder + "/temp" + fileName)
                file4.createNewFile()
                output = FileOutputStream(adFolder + "/temp" + fileName)
                val data = ByteArray(8192)
                var length: Int

                // The copy also stops when running becomes false. A stopped download is then
                // shorter than fileSize, so it is deleted below and never renamed to .pdf.
                while (stream.read(data).also { length = it } != -1 && running) {
                    output.write(data, 0, length)
                }
                if (file4.length() != fileSize) {
                    file4.delete()
                }else{
                    file4.renameTo(File(adFolder + "/" + fileName + ".pdf"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            } finally {
                try {
                    if (output != null) {
                        output.flush()
                        output.close()
                    }
                    if (stream != null) {
                        stream.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun fileNameFrom(url: String): String {
            val question = url.lastIndexOf('?')
            return if (question > 1) {
                url.substring(url.lastIndexOf('/') + 1, question)
            } else url.substring(url.lastIndexOf('/') + 1)
        }

        private fun totalStorage(): String {
            val pref = PDFActivity.getPreferences2(this@PDFActivity)!!;
            val userStorage = pref.getString("user_storage", EvrorexApp.storagePath)
            val df = java.io.File(userStorage)
            val stat = StatFs(df.path)
            val blockSize = stat.blockSize.toLong()
            return formatSize(stat.blockCount * blockSize)
        }
    }


}
