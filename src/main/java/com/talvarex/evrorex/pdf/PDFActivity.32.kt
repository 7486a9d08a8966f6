package com.talvarex.evrorex.pdf

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.ErrorLogger
import app.evrorex.client.DatabaseHelper
import java.io.File
import java.util.Random
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(),
    MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener,
    PurchaseDialogFragment.PurchaseCallback,
    EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {

    private var isActive = false
    private var issueIds: Array<String>? = null
    private var contentKey: String? = null
    private var issueTitle: String? = null
    private var stateFlag = false
    private var isFullscreen = false
    private var currentPage5 = 0
    private var articleCount = 0
    private var bottomBar2: LinearLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private var isBookmarked4 = false
    private var analytics: DatabaseHelper? = null
    private var initialPage = 0
    private var pageHeight = 0
    private var maxPages = 0
    private var magazineName2: String? = null
    private var fileName2: String? = null
    private var ageRating: String? = null

    /**
     * Ids are not unique: two ids built in the same second share the suffix and differ only by the
     * random prefix.
     */
    companion object IdGenerator {
        // Five random characters followed by the current time in seconds.
        private fun buildId(): String {
            val builder = StringBuilder()
            val random = Random()
            val chars = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            repeat(5) {
                builder.append(chars[random.nextInt(chars.length)])
            }
            // Whole seconds since the epoch, so the suffix is ten digits for current clocks.
            val suffix = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + suffix
        }
    }

    // Downloads the PDF of a page when it is missing, then renders it once the PDF is on disk.
    private inner class DynamicDownloadTask : CoroutineAsyncTask<String?, String, Void?>("dynamicDownload") {
        /**
         * Checked before each download and render step, so clearing it stops later steps mid-run.
         * It does not abort a transfer already in progress.
         */
        var running: Boolean = false

        /**
         * params[0] is the zero-based page index and names the local file. The remote file is
         * one-based, so index 4 saves 5.pdf locally as 4.pdf. params[1] is the spread number when
         * two pages are fetched.
         */
        override fun doInBackground(vararg params: String?): Void? {
            try {
                // Single-page layouts go to the else branch. This branch fetches a pair: the left
                // page params[0] and the right page params[0] + 1.
                if (viewMode != 1 && (viewMode != 2 || !isDoublePage)) {
                    if (viewMode == 2 && pdfPath != null) {
                        // "-1" leaves the left slot empty. Only the right page, index 0, is
                        // fetched.
                        if (!params[0].equals("-1", ignoreCase = true)) {
                            if (running && !File(issueUrl + "/" + params[0] + ".pdf").exists()) {
                                if (editionName3 == "1") {
                                    // With editionName3 "1", files come from the "sgfiles" path
                                    // under the shareText folder instead of directly under
                                    // pdfPath.
                                    shareTask!!.downloadFile(
                                        pdfPath!!.replace("files", "sgfiles") + "/" + shareText + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                        params[0] + ".pdf",
                                        params[0]!!.toInt(),
                                        0
                                    )
                                } else {
                                    shareTask!!.downloadFile(
                                        pdfPath + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                        params[0] + ".pdf",
                                        params[0]!!.toInt(),
                                        1
                                    )
                                }
                            }
                            // The rendered page is stored under the bare index with no extension.
                            // It is rendered only once its PDF exists, because the download may
                            // have failed.
                            if (running && !File(issueUrl + "/" + params[0]!!.toInt()).exists()) {
                                if (File(issueUrl + "/" + params[0] + ".pdf").exists()) {
                                    // For spread 3 the left page number is 3 * 2 - 1 = 5, less the
                                    // local pages counted before it.
                                    shareTask!!.createImageFromPdf(
                                        params[0]!!.toInt(),
                                        params[1]!!.toInt() * 2 - 1,
                                        true,
                                        params[1]!!.toInt() * 2 - 1 - countLocalPagesBefore(params[1]!!.toInt() * 2 - 1),
                                        issueUrl,
                                        false,
                                        "",
                                        false
                                    )
                                }
                            }
                        }
                        // A null spread counts as 0. When spread * 2 equals pageCount + pageMode,
                        // the spread has no right page and nothing more is fetched.
                        if (viewMode == 2 && (params[1]?.toInt() ?: 0) * 2 != pageCount + pageMode) {
                            if (running && !File("$issueUrl/${(params[0]?.toInt() ?: 0) + 1}.pdf").exists()) {
                                if (editionName3 == "1") {
                                    shareTask!!.downloadFile(
                                        pdfPath!!.replace("files", "sgfiles") + "/" + shareText + "/" + ((params[0]?.toInt() ?: 0) + 2) + ".pdf",
                                        "${(params[0]?.toInt() ?: 0) + 1}.pdf",
                                        (params[0]?.toInt() ?: 0) + 1,
                                        1
                                    )
                                } else {
                                    shareTask!!.downloadFile(
                                        "$pdfPath/${(params[0]?.toInt() ?: 0) + 2}.pdf",
                                        "${(params[0]?.toInt() ?: 0) + 1}.pdf",
                                        (params[0]?.toInt() ?: 0) + 1,
                                        1
                                    )
                                }
                            }
                            if (running && !File("$issueUrl/${(params[0]?.toInt() ?: 0) + 1}").exists()) {
                                if (File("$issueUrl/${(params[0]?.toInt() ?: 0) + 1}.pdf").exists()) {
                                    shareTask!!.createImageFromPdf(
                                        (params[0]?.toInt() ?: 0) + 1,
                                        (params[1]?.toInt() ?: 0) * 2,
                                        true,
                                        (params[1]?.toInt() ?: 0) * 2 - countLocalPagesBefore((params[1]?.toInt() ?: 0) * 2),
                                        issueUrl,
                                        false,
                                        "",
                                        false
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Here a missing shareText skips the download even when editionName3 is not
                    // "1".
                    if (running && pdfPath != null && shareText.isNotEmpty()) {
                        // The page is fetched again if either the PDF or its temp copy is missing.
                        if (!File("$issueUrl/${params[0]}.pdf").exists() ||
                            !File("$issueUrl/temp${params[0]}.pdf").exists()
                        ) {
                            println("@@@ editionPdfURL dynamicDownload  $pdfPath")
                            if (editionName3 == "1") {
                                shareTask!!.downloadFile(
                                    pdfPath!!.replace("files", "sgfiles") + "/" + shareText + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                    params[0] + ".pdf",
                                    params[0]?.toInt() ?: 0,
                                    0
                                )
                            } else {
                                shareTask!!.downloadFile(
                                    pdfPath + "/" + (params[0]!!.toInt() + 1) + ".pdf",
                                    params[0] + ".pdf",
                                    params[0]!!.toInt(),
                                    1
                                )
                            }
                        }
                    }
                    if (running && !File("$issueUrl/${params[0]}").exists()) {
                        if (File("$issueUrl/${params[0]}.pdf").exists()) {
                            // Passes -1 instead of a local-page-adjusted number; single pages use
                            // params[1] as is.
                            shareTask!!.createImageFromPdf(
                                params[0]!!.toInt(),
                                params[1]!!.toInt(),
                                true,
                                -1,
                                issueUrl,
                                false,
                                "",
                                false
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ErrorLogger.logException(ex)
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Clears the task's flag and the activity's loadTask reference on every completion,
            // including after a caught exception.
            running = false
            loadTask = null
        }
    }
}
