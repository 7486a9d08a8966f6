/*
 * Opens one page's PDF on a background thread and records what the reader needs for it in the
 * activity's shared pdfiumCore. The PageInfo chooses the path: downloaded entries are opened by
 * title, and other pages are opened by page number with a key. From the opened document the task
 * stores the page size, link rectangles at two fitted sizes and media highlight links for
 * annotated pages. When a cached image is missing, it also renders a bitmap and hands it to the
 * renderer. All results travel through these side effects, and the task returns null.
 */
package com.talvarex.evrorex.pdf

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.ParcelFileDescriptor
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.utils.ErrorReporter
import com.evrorex.pdfium.PdfDocument
import java.io.File

internal class PageRenderTask(private val activity: PDFActivity, private val renderer: PDFActivity.PageRenderer) : CoroutineAsyncTask<PageInfo, Void?, Void?>("createImageFromPdf") {

    override fun doInBackground(vararg pages: PageInfo?): Void? {
        val pageInfo = pages[0]
        // Nothing is opened once the activity is finishing.
        if (!this.activity.isFinishing) {
            try {
                val doc: PdfDocument?
                var wordKey = ""
                // A null PageInfo falls into the else branch, where pageInfo!! throws and the
                // catch below logs it.
                if (pageInfo != null && pageInfo.isDownloaded() == true) {
                    // Locked downloaded pages use "<campaignId>.pdf" and unlocked ones use
                    // "<campaignId>_land.pdf".
                    var fileDescriptor = if (pageInfo.isLocked() == true) {
                        ParcelFileDescriptor.open(File(pageInfo.getUrl() + "/" + pageInfo.getTitle() + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY)
                    } else {
                        ParcelFileDescriptor.open(File(pageInfo.getUrl() + "/" + pageInfo.getTitle() + "_land.pdf"), ParcelFileDescriptor.MODE_READ_ONLY)
                    }
                    doc = activity.pdfiumCore!!.newDocument(fileDescriptor)
                } else {
                    var fileDescriptor: ParcelFileDescriptor
                    fileDescriptor = ParcelFileDescriptor.open(File(pageInfo!!.getUrl() + "/" + pageInfo.getPageNumber() + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY)
                    // The key chosen here is also passed to parseRectangles further down, so both
                    // reads of the page file use the same key.
                    wordKey = if (activity.editionName == "1") {
                        activity.password ?: ""
                    } else {
                        activity.appValues!!.wordKey()
                    }
                    // With a key containing "_v2_", the descriptor opened above is closed unused
                    // and the file under getIssueUrl() is read into memory instead.
                    if (wordKey.contains("_v2_")) {
                        fileDescriptor.close()
                        val pageNo = pageInfo.getPageNumber()
                        val pdfFile = File(activity.getIssueUrl() + "/" + pageNo + ".pdf")
                        val pdfData = activity.readFileBytes(pdfFile)
                        // The copy is one byte shorter and skips the byte at index 1: index 0 is
                        // kept and each later index i takes pdfData[i + 1], so [a, b, c, d]
                        // becomes [a, c, d]. An empty file gives a negative size here, which
                        // throws and is logged by the catch.
                        val pdfByte = ByteArray(pdfData.size - 1)
                        for (i in 0 until pdfData.size - 1) {
                            if (i >= 1) pdfByte[i] = pdfData[i + 1] else pdfByte[i] = pdfData[i]
                        }
                        // The password is the key followed by the page number plus one, so page 3
                        // is opened with the key and "4" appended.
                        doc = activity.pdfiumCore!!.newDocument(pdfByte, wordKey + (pageNo + 1))
                    } else {
                        doc = activity.pdfiumCore!!.newDocument(fileDescriptor, wordKey)
                    }
                }

                // Each file is treated as a single page, so index 0 is used for every call on the
                // document.
                activity.pdfiumCore!!.openPage(doc, 0)

                val width = activity.pdfiumCore!!.getPageWidthPoint(doc, 0)
                val height = activity.pdfiumCore!!.getPageHeightPoint(doc, 0)

                // Sizes are in PDF points and are keyed by title for downloaded pages (portrait or
                // landscape by lock state), or by page number otherwise.
                if (pageInfo.isDownloaded() == true) {
                    if (pageInfo.isLocked() == true) {
                        activity.pdfiumCore!!.setAdPageSize(pageInfo.getTitle(), PointF(width.toFloat(), height.toFloat()))
                    } else {
                        activity.pdfiumCore!!.setAdLandscapePageSize(pageInfo.getTitle(), PointF(width.toFloat(), height.toFloat()))
                    }
                } else {
                    activity.pdfiumCore!!.setPageSize(pageInfo.getPageNumber(), PointF(width.toFloat(), height.toFloat()))
                }

                // This fitted size sets the slot-1 links, the single-mode media rectangles and the
                // dimensions of the rendered bitmap.
                val sizeWithDpi = activity.computeFitSize(width, height, true)

                val widthWithDpi = sizeWithDpi.x.toInt()
                val heightWithDpi = sizeWithDpi.y.toInt()
                var bitmapList = activity.pdfiumCore!!.mapPageLinks(doc, widthWithDpi, heightWithDpi)
                // A locked downloaded page gets only slot-1 links, and an unlocked one gets only
                // slot-2 links. A regular page gets both slots.
                if (pageInfo.isDownloaded() == true && pageInfo.isLocked() == true) {
                    activity.pdfiumCore!!.setAdPageLinks(pageInfo.getTitle(), bitmapList, 1)
                } else if (pageInfo.isDownloaded() == false) {
                    activity.pdfiumCore!!.setPageLinks(pageInfo.getPageNumber(), bitmapList, 1)
                }

                val size = activity.computeFitSize(width, height, false)

                val widthWithDpi2 = size.x.toInt()
                val heightWithDpi2 = size.y.toInt()
                bitmapList = activity.pdfiumCore!!.mapPageLinks(doc, widthWithDpi2, heightWithDpi2)
                if (pageInfo.isDownloaded() == true && pageInfo.isLocked() == false) {
                    activity.pdfiumCore!!.setAdPageLinks(pageInfo.getTitle(), bitmapList, 2)
                } else if (pageInfo.isDownloaded() == false) {
                    activity.pdfiumCore!!.setPageLinks(pageInfo.getPageNumber(), bitmapList, 2)
                }

                if (pageInfo.isDownloaded() == false) {
                    // Media links exist only for regular pages whose first page has annotations
                    // and whose parsed rectangles are non-empty.
                    if (activity.pdfiumCore!!.hasAnnotations(doc, 0)) {
                        val textSelections = activity.parseRectangles(activity.getIssueUrl() + "/" + pageInfo.getPageNumber() + ".pdf", wordKey)

                        if (textSelections != null && textSelections.size > 0) {
                            val singleModeMediaLinks = ArrayList<PdfDocument.Link>()
                            val pageMediaLinks = ArrayList<PdfDocument.Link>()
                            // Each rectangle is mapped twice with no offset or rotation, once per
                            // fitted size. Both lists therefore hold the same texts in the same
                            // order.
                            for (textSelection in textSelections) {
                                val singleModeBounds = activity.pdfiumCore!!.mapRectToDevice(doc, 0, 0, 0, sizeWithDpi.x.toInt(), sizeWithDpi.y.toInt(), 0, textSelection.getBounds())
                                singleModeMediaLinks.add(PdfDocument.Link(singleModeBounds, 0, "MEDIA:" + textSelection.getText()))
                                val pageBounds = activity.pdfiumCore!!.mapRectToDevice(doc, 0, 0, 0, size.x.toInt(), size.y.toInt(), 0, textSelection.getBounds())
                                pageMediaLinks.add(PdfDocument.Link(pageBounds, 0, "MEDIA:" + textSelection.getText()))
                            }
                            activity.pdfiumCore!!.setSingleModeHighlightLinks(pageInfo.getPageNumber(), singleModeMediaLinks)
                            activity.pdfiumCore!!.setPageHighlightLinks(pageInfo.getPageNumber(), pageMediaLinks)
                        }
                    }
                }

                var file0ri = File(activity.documentName, pageInfo.getPageNumber().toString() + "")
                var file180 = File(activity.documentName + "/" + pageInfo.getPageNumber() + "_1")
                // A bitmap is rendered only when the "<page>" file or the "<page>_1" file under
                // documentName is missing. Otherwise the sizes and links above are still
                // refreshed, but no image is produced.
                if (!file0ri.exists() || !file180.exists()) {
                    // RGB_565 uses 2 bytes per pixel, so a 1000 × 1400 page needs about 2.8 MB.
                    val pageBitmap = Bitmap.createBitmap(widthWithDpi, heightWithDpi, Bitmap.Config.RGB_565)
                    activity.pdfiumCore!!.renderPageBitmap(doc, pageBitmap, 0, 0, 0, widthWithDpi, heightWithDpi, false)
                    if (pageInfo.isDownloaded()) {
                        println("@@@ LoadPDFAsyncTask renderImage add ")
                        if (pageInfo.isLocked()) {
                            renderer.storeAdImage(pageBitmap, pageInfo.getUrl(), pageInfo.getTitle())
                        } else {
                            renderer.storeAdImage(pageBitmap, pageInfo.getUrl(), pageInfo.getTitle() + "_land")
                        }
                    } else {
                        renderer.storePageImage(pageBitmap, pageInfo.getPageNumber(), pageInfo.getHeight(), pageInfo.getRotation())
                    }
                }
                if (activity.pdfiumCore != null && doc != null) {
                    activity.pdfiumCore!!.closeDocument(doc)
                }
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }
        }

        return null
    }
}
