package com.talvarex.evrorex.pdf

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.ParcelFileDescriptor
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.utils.ErrorLogger
import com.evrorex.pdfium.a_2
import java.io.File

internal class PageRenderTask(private val activity: PDFActivity, private val renderer: PDFActivity.PageRenderer) : CoroutineAsyncTask<PageInfo, Void?, Void?>("createImageFromPdf") {

    /**
     * Nothing is rendered once the activity is closing; the task always returns null.
     */
    override fun doInBackground(vararg pages: PageInfo?): Void? {
        val pageInfo = pages[0]
        if (!this.activity.isClosing()) {
            try {
                val doc: a_2?
                var wordKey = ""
                if (pageInfo != null && pageInfo.isDownloaded() == true) {
                    // 268435456 is ParcelFileDescriptor.MODE_READ_ONLY. Locked downloaded pages
                    // use "<campaignId>.pdf" and unlocked ones use "<campaignId>_land.pdf".
                    var p0 = if (pageInfo.isLocked() == true) {
                        ParcelFileDescriptor.open(File(pageInfo.getFilePath() + "/" + pageInfo.getCampaignId() + ".pdf"), 268435456)
                    } else {
                        ParcelFileDescriptor.open(File(pageInfo.getFilePath() + "/" + pageInfo.getCampaignId() + "_land.pdf"), 268435456)
                    }
                    doc = activity.pdfiumCore!!.y(p0)
                } else {
                    var p0: ParcelFileDescriptor
                    p0 = ParcelFileDescriptor.open(File(pageInfo!!.getFilePath() + "/" + pageInfo.getWidth() + ".pdf"), 268435456)
                    wordKey = if (activity.wordKeyType == "1") {
                        activity.issueWordKey
                    } else {
                        activity.values!!.getWordKey()
                    }
                    // For "_v2_" keys, byte 1 of the file is dropped and the rest shifted down.
                    // For example, [b0,b1,b2,b3] becomes [b0,b2,b3]. An empty file makes a
                    // negative array size, which the Exception handler catches.
                    if (wordKey.contains("_v2_")) {
                        val pageNo = pageInfo.getWidth()
                        val pdfFile = File(activity.issueFolderPath + "/" + pageNo + ".pdf")
                        val pdfData = activity.readFileBytes(pdfFile)
                        val pdfByte = ByteArray(pdfData.size - 1)
                        for (i in 0 until pdfData.size - 1) {
                            if (i >= 1) pdfByte[i] = pdfData[i + 1] else pdfByte[i] = pdfData[i]
                        }
                        doc = activity.pdfiumCore!!.A(pdfByte, wordKey + (pageNo + 1))
                    } else {
                        doc = activity.pdfiumCore!!.z(p0, wordKey)
                    }
                }

                activity.pdfiumCore!!.B(doc, 0)

                val width = activity.pdfiumCore!!.o(doc, 0)
                val height = activity.pdfiumCore!!.k(doc, 0)

                if (pageInfo.isDownloaded() == true) {
                    if (pageInfo.isLocked() == true) {
                        activity.pdfiumCore!!.F(pageInfo.getCampaignId(), PointF(width.toFloat(), height.toFloat()))
                    } else {
                        activity.pdfiumCore!!.G(pageInfo.getCampaignId(), PointF(width.toFloat(), height.toFloat()))
                    }
                } else {
                    activity.pdfiumCore!!.I(pageInfo.getWidth(), PointF(width.toFloat(), height.toFloat()))
                }

                // Each page is sized twice: first with the true flag, then with false. Locked
                // campaign pages keep the first bitmap list and unlocked ones keep the second.
                // Non-downloaded pages keep both, tagged 1 and 2.
                val sizeWithDpi = activity.getImageSizeWithDpi(width, height, true)

                val widthWithDpi = sizeWithDpi.x.toInt()
                val getImageHeightWithDPI = sizeWithDpi.y.toInt()
                var bitmapList = activity.pdfiumCore!!.m(doc, widthWithDpi, getImageHeightWithDPI)
                if (pageInfo.isDownloaded() == true && pageInfo.isLocked() == true) {
                    activity.pdfiumCore!!.E(pageInfo.getCampaignId(), bitmapList, 1)
                } else if (pageInfo.isDownloaded() == false) {
                    activity.pdfiumCore!!.H(pageInfo.getWidth(), bitmapList, 1)
                }

                val size = activity.getImageSizeWithDpi(width, height, false)

                val widthWithDpi2 = size.x.toInt()
                val getImageHeightWithDPI2 = size.y.toInt()
                bitmapList = activity.pdfiumCore!!.m(doc, widthWithDpi2, getImageHeightWithDPI2)
                if (pageInfo.isDownloaded() == true && pageInfo.isLocked() == false) {
                    activity.pdfiumCore!!.E(pageInfo.getCampaignId(), bitmapList, 1)
                } else if (pageInfo.isDownloaded() == false) {
                    activity.pdfiumCore!!.H(pageInfo.getWidth(), bitmapList, 2)
                }

                if (pageInfo.isDownloaded() == false) {
                    if (activity.pdfiumCore!!.p(doc, 0)) {
                        // Each media link's bounds are mapped once for each of the two sizes, so
                        // the link lists stay aligned with both bitmap lists. Each entry is
                        // prefixed "MEDIA:".
                        val textSelections = activity.extractMediaLinks(activity.issueFolderPath + "/" + pageInfo.getWidth() + ".pdf", wordKey)

                        if (textSelections != null && textSelections.size > 0) {
                            val textSelectionList0ri = ArrayList<a_2.b_2>()
                            val textSelectionList180 = ArrayList<a_2.b_2>()
                            for (textSelection in textSelections) {
                                val boundsHundred = activity.pdfiumCore!!.w(doc, 0, 0, 0, sizeWithDpi.x.toInt(), sizeWithDpi.y.toInt(), 0, textSelection.getBounds())
                                textSelectionList0ri.add(a_2.b_2(boundsHundred, 0, "MEDIA:" + textSelection.getUrl()))
                                val boundsHundred180 = activity.pdfiumCore!!.w(doc, 0, 0, 0, size.x.toInt(), size.y.toInt(), 0, textSelection.getBounds())
                                textSelectionList180.add(a_2.b_2(boundsHundred180, 0, "MEDIA:" + textSelection.getUrl()))
                            }
                            activity.pdfiumCore!!.O(pageInfo.getWidth(), textSelectionList0ri)
                            activity.pdfiumCore!!.P(pageInfo.getWidth(), textSelectionList180)
                        }
                    }
                }

                var file0ri = File(activity.imageFolderPath, pageInfo.getWidth().toString() + "")
                var file180 = File(activity.imageFolderPath + "/" + pageInfo.getWidth() + "_1")
                // A full bitmap is drawn only when either cached image ("N" or "N_1") is missing.
                // It is drawn at the first size, in RGB_565.
                if (!file0ri.exists() || !file180.exists()) {
                    val pageBitmap = Bitmap.createBitmap(widthWithDpi, getImageHeightWithDPI, Bitmap.Config.RGB_565)
                    activity.pdfiumCore!!.D(doc, pageBitmap, 0, 0, 0, widthWithDpi, getImageHeightWithDPI, false)
                    if (pageInfo.isDownloaded()) {
                        println("@@@ LoadPDFAsyncTask renderImage add ")
                        if (pageInfo.isLocked()) {
                            renderer.onCampaignPageRendered(pageBitmap, pageInfo.getFilePath(), pageInfo.getCampaignId())
                        } else {
                            renderer.onCampaignPageRendered(pageBitmap, pageInfo.getFilePath(), pageInfo.getCampaignId() + "_land")
                        }
                    } else {
                        renderer.onPageRendered(pageBitmap, pageInfo.getWidth(), pageInfo.getHeight(), pageInfo.getRotation())
                    }
                }
                if (activity.pdfiumCore != null && doc != null) {
                    activity.pdfiumCore!!.b(doc)
                }
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            }
        }

        return null
    }
}
