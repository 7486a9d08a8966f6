/*
 * Extracts positioned words from two consecutive page PDFs, startIndex and startIndex + 1, for
 * text selection in a split view. Each page is opened with the edition's key, read at index 0, and
 * its words are laid out in a half-width region of the view. In mode 0 the words of the first page
 * that has any text are returned. Any other mode joins the left and right pages. onPostExecute
 * then hands the words to the displayed PageView's selection views.
 */
package com.talvarex.evrorex.pdf

import android.os.ParcelFileDescriptor
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.utils.ErrorReporter
import com.evrorex.pdfium.PdfDocument
import com.talvarex.evrorex.pdf.newimageview.TextWord
import java.io.File

internal class TextExtractTask(private val startIndex: Int, private val activity: PDFActivity, private val mode: Int, private val startX: Int, private val startY: Int, private val viewWidth: Int, private val viewHeight: Int) : CoroutineAsyncTask<Void, Void, ArrayList<Array<TextWord>>?>("extractTextRectFromPageForLandScape") {

    override fun doInBackground(vararg voids: Void?): ArrayList<Array<TextWord>> {
        var textSelections = ArrayList<Array<TextWord>>()
        var doc: PdfDocument? = null
        // Each pass first closes the previous document, so at most one is open at a time.
        for (i in 0..1) {
            try {
                closeDocument(doc)
                doc = null
                val docPageNo = startIndex + i
                val fileDescriptor = ParcelFileDescriptor.open(File(activity.getIssueUrl() + "/" + docPageNo + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY)
                // A null password throws here and reaches the Exception catch, which returns the
                // words gathered so far.
                val wordKey: String = if (activity.editionName == "1") {
                    activity.password!!
                } else {
                    activity.appValues!!.wordKey()
                }
                if (wordKey.contains("_v2_")) {
                    fileDescriptor.close()
                    val pageNo = docPageNo
                    val pdfFile = File(activity.getIssueUrl() + "/" + pageNo + ".pdf")
                    val pdfData = activity.readFileBytes(pdfFile)
                    // As in page rendering, the byte at index 1 is dropped before the document is
                    // opened from memory.
                    val pdfByte = ByteArray(pdfData.size - 1)
                    for (i1 in 0 until pdfData.size - 1) {
                        if (i1 >= 1) pdfByte[i1] = pdfData[i1 + 1] else pdfByte[i1] = pdfData[i1]
                    }
                    doc = activity.pdfiumCore!!.newDocument(pdfByte, wordKey + (docPageNo + 1))
                } else {
                    doc = activity.pdfiumCore!!.newDocument(fileDescriptor, wordKey)
                }
                activity.pdfiumCore!!.openPage(doc, 0)
                val charCount = activity.pdfiumCore!!.textPageCountChars(doc, 0)
                // A page with no characters adds nothing; in mode 0 the loop then tries the second
                // page.
                if (charCount > 0) {
                    val pageText = activity.pdfiumCore!!.textPageGetText(doc, 0, 0, charCount)
                    if (mode == 0) {
                        // With viewWidth 1080, each page gets a 540-wide region starting at
                        // startX.
                        textSelections = activity.extractTextWords(doc, 0, pageText, startX, startY, viewWidth / 2, viewHeight)
                        break
                    } else {
                        // Page 0 fills x 0 to viewWidth / 2 and page 1 is appended from viewWidth
                        // / 2. Both use startY, so with viewWidth 1080 the second page starts at x
                        // 540.
                        when (i) {
                            0 -> {
                                textSelections = ArrayList()
                                textSelections = activity.extractTextWords(doc, 0, pageText, 0, startY, viewWidth / 2, viewHeight)

                            }
                            1 -> {
                                textSelections.addAll(activity.extractTextWords(doc, 0, pageText, viewWidth / 2, startY, viewWidth / 2, viewHeight))
                            }
                            else -> {
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // If any step fails, the loop stops: the error is logged, the open document is
                // closed and the partial list is returned, so page 1 is not tried after a page-0
                // failure.
                ex.printStackTrace()
                ErrorReporter.logException(ex)
                closeDocument(doc)
                return textSelections
            } catch (t: Throwable) {
                // Errors such as OutOfMemoryError still close the document, then propagate.
                closeDocument(doc)
                throw t
            }
        }
        closeDocument(doc)
        return textSelections
    }

    private fun closeDocument(doc: PdfDocument?) {
        if (activity.pdfiumCore != null && doc != null) {
            activity.pdfiumCore!!.closeDocument(doc)
        }
    }

    override fun onPostExecute(textSelections: ArrayList<Array<TextWord>>?) {
        super.onPostExecute(textSelections)

        // doInBackground never returns null, so this check only matches the nullable signature.
        if (textSelections != null) {
            if (activity.getReaderView()!!.getDisplayedView() is PageView) {
                val pageView = activity.getReaderView()!!.getDisplayedView() as PageView
                if (pageView.pageSelectionView != null) {
                    // Without a zoom view, the page view takes the words with its zoom handling.
                    // With one, the zoom view gets them scaled by zoomScale and the page view gets
                    // them unscaled.
                    if (pageView.zoomSelectionView == null) {
                        pageView.pageSelectionView!!.setWordsWithZoom(textSelections, true)
                    } else {
                        pageView.zoomSelectionView!!.setWordsScaled(textSelections, true, TextSelectionView.zoomScale)
                        pageView.pageSelectionView!!.setPageWords(textSelections)
                    }
                }
            }
        }
    }

}
