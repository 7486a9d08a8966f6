package com.talvarex.evrorex.pdf

import android.view.View
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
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
import com.talvarex.evrorex.utils.EvrorexApp
import java.io.File
import java.util.Random
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineMetaDataListener,
    ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener,
    AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener,
    IssuesLoaderTask.IssuesListener {
    companion object {
        /** Five random letters or digits followed by the current time in seconds */
        private fun generateRandomId(): String {
            val uuid = StringBuilder()
            val rnd = Random()
            // Index range 0..4 is inclusive, so exactly five characters are drawn, each from the
            // same literal that supplies the bound for nextInt.
            for (i in 0..4) uuid.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rnd.nextInt("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length)])
            // Milliseconds are divided by 1000, so two ids made in the same second differ only in
            // their random prefix. The full id is five characters plus however many digits the
            // seconds value has.
            val x = (System.currentTimeMillis() / 1000).toString()
            return uuid.toString() + "" + x
        }
    }
    private var ivLoader: ProgressBar? = null
    private var isActive = false
    private var IssueBuy: Button? = null
    private var support: String? = null
    private var groupCode: String = ""
    private var screenWidth = 0
    private var screenHeight = 0
    private var documentAdapter: PdfPageAdapter? = null
    private var pageOffset = 0
    private var selectedPosition = 0
    private var TBAR_wgt: LinearLayout? = null
    private var isOffline3 = false
    private var favLayout: LinearLayout? = null
    private var magIds: Array<String>? = null
    private var bottomLayout3: LinearLayout? = null
    private var favorite = false
    private val firstRequestCode: Int
    private val secondRequestCode: Int
    private val thirdRequestCode: Int
    private val fourthRequestCode: Int
    private var isToolbarVisible = false
    private var isPageLoaded = false
    private var magId: String? = null
    private var issueTitle: String = ""
    private var ruid: String? = null
    private var isDownloading = false
    private var issueId: String? = null
    private var editionId: String? = null

    inner class PageRenderer : CoroutineAsyncTask<Void?, String?, Void?>() {

        private var run = true
        override fun doInBackground(vararg params: Void?): Void? {
            outer@ for (pageno in 0 until pageItems.size) {
                if (run) {
                    // A page the reader jumped to is fetched before continuing in order
                    if (pendingPageIndex > 0) {
                        // The jump target is copied before the downloads, so the check after them
                        // can tell whether the reader jumped again in the meantime.
                        val pendingIndex = pendingPageIndex
                        // An empty devicePath means the page has no PDF of its own, so nothing is
                        // fetched or loaded.
                        if (pageItems[pendingIndex]!!.devicePath != "") {
                            if (editionName3 == "1") {
                                // The remote file number is devicePath plus one, while the local
                                // name is devicePath itself. For example, devicePath "4" fetches
                                // ".../5.pdf" and stores it as "4.pdf". An edition flag of "1"
                                // adds the share segment to the remote path.
                                val filePath: String =
                                    pdfPath + "/" + share + "/" + (pageItems[pendingIndex]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                downloadFile(
                                    filePath,
                                    pageItems[pendingIndex]!!.devicePath + ".pdf",
                                    pendingIndex,
                                    0
                                )
                            } else {
                                val filePath: String =
                                    pdfPath + "/" + (pageItems[pendingIndex]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                downloadFile(
                                    filePath,
                                    pageItems[pendingIndex]!!.devicePath + ".pdf",
                                    pendingIndex,
                                    0
                                )
                            }
                            loadPage(
                                File(
                                    issueUrl,
                                    pageItems[pendingIndex]!!.devicePath.toInt().toString() + ".pdf"
                                ), pendingIndex
                            )
                            // In two-page view the facing page is needed as well
                            if (mode == 2 && !isDoublePage && pendingIndex != pageCount - 1) {
                                if (pageItems[pendingIndex + 1]!!.devicePath != null && (pageItems[pendingIndex + 1]!!.devicePath != "")) {
                                    if (editionName3 == "1") {
                                        val filePath: String =
                                            pdfPath + "/" + share + "/" + (pageItems[pendingIndex + 1]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                        downloadFile(
                                            filePath,
                                            pageItems[pendingIndex + 1]!!.devicePath + ".pdf",
                                            pendingIndex + 1,
                                            0
                                        )
                                    } else {
                                        val filePath: String =
                                            pdfPath + "/" + (pageItems[pendingIndex + 1]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                        downloadFile(
                                            filePath,
                                            pageItems[pendingIndex + 1]!!.devicePath + ".pdf",
                                            pendingIndex + 1,
                                            0
                                        )
                                    }
                                    loadPage(
                                        File(
                                            issueUrl,
                                            pageItems[pendingIndex + 1]!!.devicePath.toInt()
                                                .toString() + ".pdf"
                                        ), pendingIndex + 1
                                    )
                                }
                            }
                            // pageOffset is reset only when no newer jump arrived during the
                            // fetch. Otherwise the newer target keeps its offset.
                            if (pendingPageIndex == pendingIndex) {
                                pageOffset = 0
                            }
                        }
                    }
                    // Pages already on disk skip the download and go straight to loadPage.
                    if (pageItems[pageno]!!.devicePath != "") {
                        val loadFile = File(issueUrl, "${pageItems[pageno]!!.devicePath}.pdf")
                        if (!loadFile.exists()) {
                            // When isNetworkLoaded is false and the first page is missing after
                            // loading completed, flipping is stopped and "-3" is published before
                            // the download.
                            if (!isNetworkLoaded) {
                                if (pageno == 0 && isLoadingComplete) {
                                    flipping = false
                                    publishProgress("-3")
                                }
                                if (editionName3 == "1") {

                                    val filePath: String =
                                        pdfPath + "/" + share + "/" + (pageItems[pageno]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                    downloadFile(
                                        filePath,
                                        pageItems[pageno]!!.devicePath + ".pdf",
                                        pageno,
                                        0
                                    )
                                } else {
                                    val filePath: String =
                                        pdfPath + "/" + (pageItems[pageno]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                    downloadFile(
                                        filePath,
                                        pageItems[pageno]!!.devicePath + ".pdf",
                                        pageno,
                                        0
                                    )
                                }
                            } else {
                                // The network-loaded branch always uses the path without the share
                                // segment, whatever editionName3 holds.
                                val filePath: String =
                                    pdfPath + "/" + (pageItems[pageno]!!.devicePath.toInt() + 1).toString() + ".pdf"
                                downloadFile(
                                    filePath,
                                    pageItems[pageno]!!.devicePath + ".pdf",
                                    pageno,
                                    0
                                )
                            }
                        }
                        // loadPage runs whether or not a download happened in this pass.
                        loadPage(loadFile, pageno)
                    } else if (pageItems[pageno]!!.type == "adpdf") {
                        val adImagePortrait =
                            EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId + "/" + pageItems[pageno]!!.campaignId + ".pdf"
                        val ImageFilePortrait = File(adImagePortrait)
                        if (!ImageFilePortrait.exists()) {
                            downloadAdPage(
                                pageItems[pageno]!!.campaignId,
                                pageItems[pageno]!!.url,
                                pageItems[pageno]!!.campaignId
                            )
                        }
                        val adImagePortrait1 =
                            EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId + "/" + pageItems[pageno]!!.campaignId
                        val ImageFilePortrait1 = File(adImagePortrait1)
                        // The extension-less path is checked separately from the PDF. If it is
                        // missing, createImageFromPdf runs; otherwise measurePage is called. The
                        // final flag is true on the portrait path and false on the landscape path.
                        if (!ImageFilePortrait1.exists()) {
                            createImageFromPdf(
                                -1, pageno,
                                false, -1,
                                EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId, true,
                                pageItems[pageno]!!.campaignId, true
                            )
                        } else {
                            measurePage(-1, pageItems[pageno]!!.campaignId, true)
                        }
                        val adImageLandscape =
                            EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId + "/" + pageItems[pageno]!!.campaignId + "_land.pdf"
                        val landscapeFile = File(adImageLandscape)
                        if (!landscapeFile.exists()) {
                            // The landscape URL is the portrait URL with everything from its last
                            // ".pdf" replaced by "_land.pdf". For example, "a/ad.pdf" becomes
                            // "a/ad_land.pdf". The URL must contain ".pdf", because lastIndexOf
                            // returns -1 otherwise and substring then throws.
                            val extLand =
                                pageItems[pageno]!!.url!!.substring(
                                    0,
                                    pageItems[pageno]!!.url!!.lastIndexOf(".pdf")
                                )
                            downloadAdPage(
                                pageItems[pageno]!!.campaignId,
                                "${extLand}_land.pdf",
                                pageItems[pageno]!!.campaignId + "_land"
                            )
                        }
                        val adImageLandscape1 =
                            EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId + "/" + pageItems[pageno]!!.campaignId + "_land"
                        val landscapeFile1 = File(adImageLandscape1)
                        if (!landscapeFile1.exists()) {
                            createImageFromPdf(
                                -1, pageno,
                                false, -1,
                                EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId, true,
                                pageItems[pageno]!!.campaignId, false
                            )
                        } else {
                            measurePage(-1, pageItems[pageno]!!.campaignId, false)
                        }
                    } else if (pageItems[pageno]!!.type == "zip") {
                        if (pageItems[pageno]!!.isDirectDownload) {
                            val zipName =
                                EvrorexApp.p + "/ads/" + pageItems[pageno]!!.campaignId + "/" + pageItems[pageno]!!.title
                            val file = File(zipName)
                            // An index.html in the folder or one of its subfolders means the ad is already unpacked
                            if (file.exists() && file.isDirectory) {
                                // File.list() returns null when the path cannot be listed, so the
                                // subfolder scan is skipped in that case.
                                if (file.list() != null) {
                                    // A top-level index.html skips this page without downloading.
                                    if (File("$file/index.html").exists()) continue
                                    for (x in 0 until file.list().size) {
                                        if (File("$file/" + file.list()[x] + "/index.html").exists()) {
                                            // The labelled continue is needed: a plain continue
                                            // would only advance this inner loop and still fall
                                            // through to downloadZip.
                                            continue@outer
                                        }
                                    }
                                }
                            }
                            downloadZip(
                                pageItems[pageno]!!.url,
                                pageItems[pageno]!!.title,
                                pageno,
                                pageItems[pageno]!!.campaignId
                            )

                        } else {
                            // Ads that are not direct downloads are unpacked under the issue
                            // folder, keyed by adPageNo rather than by campaign.
                            val adImage = issueUrl + "/ads/" + pageItems[pageno]!!.adPageNo
                            val file = File(adImage)
                            if (file.exists() && file.isDirectory) {
                                if (File("$file/index.html").exists()) continue
                                val entryCount = file.list().size
                                // The range is inclusive, so there is one extra pass at x ==
                                // entryCount. That pass is reached only if no subfolder holds
                                // index.html, and it is where the download starts. An empty folder
                                // downloads at once.
                                for (x in 0..entryCount) {
                                    if (x == entryCount) {
                                        if (editionName3.equals(
                                                "1",
                                                ignoreCase = true
                                            )
                                        ) {
                                            val filePath: String =
                                                pdfPath + "/" + share + "/" + pageItems[pageno]!!.adPageNo + ".zip"
                                            downloadAd(filePath, pageno)
                                        } else {
                                            val filePath: String =
                                                pdfPath + "/" + pageItems[pageno]!!.adPageNo + ".zip"
                                            downloadAd(filePath, pageno)
                                        }
                                    } else if (File(
                                            "$file/" + file.list()[x] + "/index.html"
                                        ).exists()
                                    ) {
                                        break
                                    }
                                }
                            } else {
                                // A missing ad folder always triggers the zip download.
                                if (editionName3.equals("1", ignoreCase = true)) {
                                    val filePath: String =
                                        pdfPath + "/" + share + "/" + pageItems[pageno]!!.adPageNo + ".zip"
                                    downloadAd(filePath, pageno)
                                } else {
                                    val filePath: String =
                                        pdfPath + "/" + pageItems[pageno]!!.adPageNo + ".zip"
                                    downloadAd(filePath, pageno)
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Runs after every page has been visited or skipped. It hides the toolbar widget, shows
         * the page count and reattaches the adapter, so pages loaded in the background are
         * displayed.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            TBAR_wgt!!.setVisibility(View.GONE)
            pageCountText!!.setVisibility(View.VISIBLE)
            val document = readerView
            if (document != null) {
                document.setAdapter(documentAdapter)
            }

            val adapter: BaseAdapter = documentAdapter!!
            adapter.notifyDataSetChanged()
        }

        /**
         * Produces three strings: a label or total, used space, and free space. An empty list
         * means no storage figures were available.
         */
        private inner class MemoryDetailsTask() : CoroutineAsyncTask<String?, Void?, List<String>>("GetMemoryDetails") {
            override fun doInBackground(vararg params: String?): List<String> {
                val memoryDetails: MutableList<String> = ArrayList()
                // With no totalSpace text, device-wide figures are used. Otherwise the app's own
                // usage is reported under the "Evrorex" label.
                if (totalSpace.length == 0) {
                    val totalMemory = availableBytes
                    val totalEvrorexMemory = formatBytes(totalMemory)
                    val usedMemory = usedSpace
                    val freeMemory = freeSpace
                    memoryDetails.add(totalEvrorexMemory)
                    memoryDetails.add(usedMemory)
                    memoryDetails.add(freeMemory)
                } else {
                    val usedEvrorexMemory = storageText(1)
                    val freeEvrorexMemory = storageText(2)
                    // An empty used or free text returns an empty list, so no dialog is shown.
                    if (usedEvrorexMemory.length == 0) return memoryDetails
                    if (freeEvrorexMemory.length == 0) return memoryDetails
                    memoryDetails.add("Evrorex")
                    memoryDetails.add(usedEvrorexMemory)
                    memoryDetails.add(freeEvrorexMemory)
                }
                return memoryDetails
            }

            override fun onPostExecute(memoryDetails: List<String>?) {
                // getOrNull guards against the empty list, and an empty first entry also
                // suppresses the dialog.
                if (memoryDetails?.getOrNull(0) != null) {
                    if (memoryDetails[0].length == 0) {
                        return
                    }
                    // The message puts entry 2 before "free of" and entry 1 after it. For example,
                    // ["Evrorex", "2 GB", "1 GB"] gives "1 GB free of 2 GB".
                    showLowStorageDialog(memoryDetails[2] + " free of " + memoryDetails[1])
                }
            }
        }
    }
}
