package com.talvarex.evrorex.pdf

import android.content.DialogInterface
import android.net.Uri
import android.os.CountDownTimer
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseHelper
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import reader.articles.EZReaderPlusDialogListener
import unzip.ZipExtractor
import java.io.File
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener, PurchaseHelper.PurchaseCallback, EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {

    companion object {
        // Five random letters or digits followed by the current time in seconds
        private fun buildId(): String {
            val allowedChars = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val idLength = 5
            val random = Random()
            val result = StringBuilder()
            for (i in 0 until idLength) {
                result.append(allowedChars[random.nextInt(allowedChars.length)])
            }
            // Dividing by 1000 truncates milliseconds to whole seconds, so ids built within the
            // same second share the suffix and differ only in the five-character prefix.
            val time = System.currentTimeMillis() / 1000
            return result.toString() + time
        }
    }

    inner class PageRenderer : CoroutineAsyncTask<Void, String, Void>() {
        private var shouldContinue: Boolean = true

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            // A progress update with more than one value reports download progress. A single value
            // is a comma-separated code that starts with a negative number: -1, -3, -4, -5, -6 or
            // -7.
            if (values.isNotEmpty()) {
                if (values.size > 1) {
                    if (downloadTask != null && downloadTask!!.isCompleted()) {
                        updatePageProgress(values[0]!!, values[1]!!, values[2]!!)
                    } else {
                        updatePageProgress(values[0]!!, values[1]!!, values[2]!!)
                        // Each finished page is worth 100 / pageCount percent. With 20 pages and
                        // values[0] = "3", pageScale is 3 * 5 = 15.
                        pageScale = (values[0]!!.toFloat()) * (100.0f / getPageCount())
                        // The overall percent is pageScale plus the current page's fraction,
                        // values[1] / values[2], times one page's share. The numerator is
                        // converted to float first so the division does not truncate. With
                        // "3","50","100" and 20 pages this gives 15 + 0.5 * 5 = 17.5, shown as 17.
                        // selectedIndex only moves forward, and only when the last value is "0".
                        if (((values[1]!!.toInt().toFloat() / values[2]!!.toInt()) * (100.0f / getPageCount()) + pageScale).toInt() > selectedIndex
                            && values[values.size - 1].equals("0", ignoreCase = true)) {
                            selectedIndex =
                                (pageScale + (values[1]!!.toInt().toFloat() / values[2]!!.toInt()) * (100.0f / getPageCount())).toInt()
                            // Rounding can push the sum past 100, so it is capped.
                            if (selectedIndex > 100) {
                                selectedIndex = 100
                            }
                            currentPageText!!.text =
                                "$selectedIndex %"
                        }
                    }
                } else {
                    if (values[0]!!.startsWith("-1")) {
                        // Format: "-1,<page>,<thumbnail page>"
                        val downloadedData =
                            values[0]!!.split(",").dropLastWhile { it.isEmpty() }
                        // currentPage is the page that finished rendering. nextPage is the
                        // thumbnail to refresh, and -1 means currentPage itself.
                        val currentPage = downloadedData[1].toInt()
                        val nextPage = values[0]!!.split(",").dropLastWhile { it.isEmpty() }[2].toInt()
                        // && binds tighter than ||, so this is view mode 1, or view mode 2 with
                        // double pages. In these modes a view index equals a page index.
                        if (getViewMode() == 1 || getViewMode() == 2 && isDoublePage) {
                            // The displayed page and its immediate neighbours are refreshed, so a
                            // page is already up to date when it is swiped to.
                            if (currentPage == readerView!!.displayedViewIndex) {
                                readerView!!.updateView(pageAdapter, currentPage)
                            }
                            else if (currentPage == (readerView!!.displayedViewIndex - 1)) {
                                readerView!!.updateView(pageAdapter, currentPage)
                            } else if (currentPage == (readerView!!.displayedViewIndex + 1)) {
                                readerView!!.updateView(pageAdapter, currentPage)
                            }
                        } else {
                            // In the other modes two pages share one view. Even page n maps to
                            // view n / 2, and the last page maps to view size / 2 + 1.
                            if (currentPage == pageItems.size - 1) {
                                readerView!!.updateView(pageAdapter, pageItems.size / 2 + 1)
                            } else if (currentPage % 2 == 0) {
                                readerView!!.updateView(pageAdapter, currentPage / 2)
                            }
                        }

                        if (getViewMode() == 1
                            || (getViewMode() == 2 && isDoublePage)
                        ) {
                            if (currentPage == readerView!!.displayedViewIndex) {
                                if (readerView!!.displayedView !is WebPageView) {
                                    if (readerView!!.displayedView is PageView) {
                                        (readerView!!.displayedView as PDFPageView).refreshPage()
                                    } else if (readerView!!.displayedView is AdPageView) {
                                        (readerView!!.displayedView as AdPDFPageView).refreshAdPage()
                                    }
                                }
                            }
                        } else {
                            println("@@@ kinesis LoadPDFAsyncTask ")
                            // In paired mode the displayed view starts at page displayedViewIndex
                            // * 2.
                            if (currentPage == (readerView!!.displayedViewIndex * 2)
                                && readerView!!.displayedView !is WebPageView) {
                                if (readerView!!.displayedView is PageView) {
                                    (readerView!!.displayedView as PDFPageView).refreshPage()
                                } else if (readerView!!.displayedView is AdPageView) {
                                    (readerView!!.displayedView as AdPDFPageView).refreshAdPage()
                                }
                            } else if (currentPage == pageItems.size - 1) {
                                if (readerView!!.displayedView !is WebPageView) {
                                    if (readerView!!.displayedView is PageView) {
                                        (readerView!!.displayedView as PDFPageView).refreshPage()
                                    } else if (readerView!!.displayedView is AdPageView) {
                                        (readerView!!.displayedView as AdPDFPageView).refreshAdPage()
                                    }
                                }
                            }
                        }
                        // Thumbnails are only touched once the reader is ready. A failure here is
                        // logged and does not stop progress handling.
                        if (isReaderReady()) {
                            try {
                                val layoutManager = thumbnailList!!.layoutManager as CenterLayoutManager?
                                if (nextPage == -1) {
                                    // getChildAt takes an index among the attached children, so
                                    // the first visible adapter position is subtracted. A page
                                    // scrolled off screen gives null and is skipped.
                                    val view = thumbnailList!!.getChildAt(
                                        currentPage - layoutManager!!.findFirstVisibleItemPosition()
                                    )
                                    if (view != null) {
                                        val thumbImageView = view.findViewById<ImageView>(R.id.thumb_image)
                                        if (thumbImageView != null) {
                                            val pdfItem = pageItems[currentPage]!!
                                            thumbImageView.setImageURI(Uri.parse(pdfItem.getThumbNailURL()))
                                        }
                                    }
                                } else {
                                    val view = thumbnailList!!.getChildAt(
                                        nextPage - layoutManager!!.findFirstVisibleItemPosition()
                                    )
                                    if (view != null) {
                                        val thumbImageView = view.findViewById<ImageView>(R.id.thumb_image)
                                        if (thumbImageView != null) {
                                            val pdfItem = pageItems[nextPage]!!
                                            thumbImageView.setImageURI(Uri.parse(pdfItem.getThumbNailURL()))
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorLogger.logException(e)
                            }
                        }

                    } else if (values[0]!!.startsWith("-4")) {
                        val downloadedPage =
                            values[0]!!.split(",").dropLastWhile { it.isEmpty() }[1].toInt()
                        // "-4,<page>" only acts in view mode 1, and only while the page is still
                        // shown as a WebPageView. The adapter is re-attached so the view is
                        // rebuilt, and then the same page index is set again.
                        if (getViewMode() == 1) {
                            if (downloadedPage == readerView!!.displayedViewIndex) {
                                if (readerView!!.displayedView is WebPageView) {
                                    readerView?.setAdapter(pageAdapter)
                                    pageAdapter!!.notifyDataSetChanged()
                                    readerView!!.displayedViewIndex = downloadedPage
                                }
                            }
                        }
                    } else if (values[0] == "-3") {
                        // "-3" starts a purchase check for the current issue.
                        checkIssuePurchased(
                            searchQuery, lastPageTime,
                            editionName2, "0",
                            udid, "android", "android", downloadType, magazineId, coverUrl
                        )
                    } else if (values[0] == "-5") {
                        // "-5" only reacts when search is off and there is no active network
                        // transport.
                        if (!isSearchEnabled && !AppUtils.hasActiveTransport(
                                parentActivity
                            )
                        ) {
                            isScrollMode = true
                            if (rootView != null) {
                                val message = resources.getString(R.string.no_internet)
                                showMessageView(message, rootView)
                            }
                            // Scroll mode stays on for 1.5 seconds and then turns off in onFinish.
                            // onTick is intentionally empty.
                            object : CountDownTimer(1500, 1000) {
                                override fun onTick(l: Long) {}
                                override fun onFinish() {
                                    isScrollMode = false
                                }
                            }.start()
                        }
                    }

                    else if (values[0] == "-6") {
                        // "-6" runs a memory details check.
                        MemoryDetailsTask().execute()
                    } else if (values[0] == "-7") {
                        // "-7" clears the download state before showing the offline-download
                        // error.
                        resetDownloadState()
                        showMessage(
                            rootView,
                            resources.getString(R.string.no_internet_pdf_download),
                            DialogInterface.BUTTON_NEGATIVE
                        )
                    }

                }
            }
        }

        fun setShouldContinue(value: Boolean) {
            shouldContinue = value
        }

        /**
         * Function to Illustrate Storage Reaching low
         *
         * @param storageLeft
         */
        fun showLowStorageDialog(storageLeft: String) {
            // The dialog is only shown while the activity is active. Its OK button finishes the
            // activity.
            if (this@PDFActivity.isActive) {
                AlertDialog.Builder(
                    this@PDFActivity.context,
                    R.style.MyAlertDialogStyle
                )
                    .setMessage(
                        "The storage space on your device is $storageLeft. Please clear up some space to view this content"
                    )
                    .setPositiveButton(
                        resources
                            .getString(R.string.ok_small)
                    ) { _: DialogInterface, _: Int ->
                        this@PDFActivity.finish()
                    }
                    .create().show()
                // The flag is cleared once the dialog is shown, not when it is dismissed.
                this@PDFActivity.isRestricted = false
            }
        }

        /**
         * Function to Extract Zip
         *
         * @param zipFile
         */
        fun extractZip(zipFile: File) {
            // The archive is extracted from the zip file's path.
            ZipExtractor(zipFile.path).extract()
        }

        fun createImageFromPdf(
            pageNumber: Int,
            nextPage: Int,
            isThumb: Boolean,
            imageHeight: Int,
            imagePath: String,
            isEncrypted: Boolean,
            campaignId: String,
            userPDFPage: Boolean
        ) {
            println("@@@ LoadPDFAsyncTask createImageFromPDF ")
            // The renderer passes itself to the new task.
            val pageRenderTask = PageRenderTask(
                this@PDFActivity,
                this
            )
            val pageInfo = PageInfo()
            pageInfo.setImagePath(imagePath)
            pageInfo.setEncrypted(isEncrypted)
            pageInfo.setCampaignId(campaignId)
            pageInfo.setPageNumber(pageNumber)
            pageInfo.setNextPage(nextPage)
            pageInfo.setThumb(isThumb)
            pageInfo.setImageHeight(imageHeight)
            pageInfo.setUserPdfPage(userPDFPage)
            if (isThumb) {
                pageRenderTask.execute(pageInfo)
            } else {
                pageRenderTask.execute(pageInfo)
            }
        }

    }
}
