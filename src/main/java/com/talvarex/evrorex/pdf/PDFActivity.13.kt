package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.Intent
import android.os.ParcelFileDescriptor
import android.util.DisplayMetrics
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.evrorex.client.DatabaseHelper
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.GetKinesis
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.Values
import com.evrorex.pdfium.PdfiumCore
import com.evrorex.pdfium.a_2
import media.FileArray
import media.FileDictionary
import media.FileName
import media.FileObject
import media.FileStream
import media.FileString
import media.IndirectReference
import media.MediaFileReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(), IssuesLoaderTask.IssuesListener, IssueDialogFragment.OnConfirmListener, MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener,
        PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener, DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, FavoriteToggleTask.ToggleListener {



    private lateinit var  appContext: Context
    private var documentName: String? = null
    private var pdfPath: String? = null
    private var busy = false
    private var thumbnailList: RecyclerView? = null
    private var pageAdapter: PdfPageAdapter? = null

    private lateinit var decimalFormat:DecimalFormat
    private var displayMetrics: DisplayMetrics? = null
    private var fileName2: String? = null
    private var currentPage3: Int = 0
    private var bookmarkPageNo: String? = null
    private val bookmarkList = ArrayList<GetKinesis>()
    private var pageHeight: Int = 0
    private var orientation: String? = null
    private var interactiveFlag: String? = null
    private var lastSessionTime: String? = null
    private var sessionTime: String? = null
    private var androidId: String? = null
    private var currentMode: Int = 0
    private var flagH: Boolean = false
    private var eventName: String? = null
    private var eventValue:String? = null
    private val eventList = ArrayList<GetKinesis>()
    private val itemList = ArrayList<Any>()
    private var initialPage: Int = 0
    private var pageHeights: ArrayList<String> = ArrayList()
    private var analytics: DatabaseHelper? = null
    private var isDownloading: Boolean = false
    private var isOffline: Boolean = false
    private var displayHeight: Int = 0
    private var issueId: String? = null
    private var isBookmarked4: Boolean = false
    private var isDownloading2: Boolean = false
    private lateinit var magazineId: String
    private var issueTitle: String? = null
    private var clipPageNo: Int = 0
    private var lastPageIndex: Int = 0
    private var contentKey: String? = null
    private var userId: String? = null
    private var isActive: Boolean = false
    private var interactiveMode: Boolean = false
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private lateinit var magazineName2: String
    private lateinit var magazineId2: String
    private var isDownloaded: Boolean = false
    private var isDownloaded2: Boolean = false
    private var actionButton: Button? = null
    private var currentPage4: Int = 0
    private var isBookmarked2: Boolean = false
    private var currentPage5: Int = 0
    private var isPreview: Boolean = false


    private var pageList: ArrayList<PdfItem?> = ArrayList()
    private var readerView: ReaderView? = null
    private var bottomBar2: LinearLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private var accessMessage: String? = null
    private var ageRating: String? = null
    private var currencyCode: String? = null

    private var mPage = 0
    private var flagTwo: Boolean = false
    private var isBookmarked: Boolean = false
    private var currentPageIndex: Int = 0
    private var currentPage: Int = 0
    private var totalPages = 0
    private var textColor: String? = null
    private var viewMode: Int = 0

    private var isDownloading4: Boolean = false


    fun handleLinkTap(name: String?, pageNo: String?, isFromShare: Boolean) {

        // With no name and no page number there is nothing to record. A null name outside the
        // share path throws on name!! and leaves through the catch without adding an event.
        if (name == null && pageNo == null) {
            return
        }
        try {
            isDownloading4 = true
            if (isFromShare) {
                eventName = name
                eventValue = "0"
                pageHeights.add("0")
            } else {

                // Media links record the whole "MEDIA:" name as the value. Any name containing
                // "mp3" counts as audio, and every other media link counts as video. Unlike the
                // other link kinds, media links add no entry to pageHeights.
                if (name!!.startsWith("MEDIA:")) {
                    if (name.contains("mp3"))
                        eventName = "AudioTapped"
                    else
                        eventName = "VideoTapped"
                    eventValue = name
                } else {
                    if (name.startsWith("pageto")) {
                        eventName = "PageLink"
                        eventValue = pageNo
                    } else if (name.startsWith("mailto")) {
                        eventName = "Mail"
                        val webSiteLink = "" + name
                        eventValue = webSiteLink
                    } else {
                        eventName = "WebLink"
                        val webSiteLink = "" + name
                        eventValue = webSiteLink
                    }

                    pageHeights.add("0")

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logException(e)
            return
        }
        // Taps on web or ad pages are marked interactive ("1"). Taps on every other page view are
        // marked "0".
        interactiveFlag = if (readerView!!.displayedView is WebPageView) {
            "1"
        } else if (readerView!!.displayedView is AdPageView) {
            "1"
        } else {
            "0"
        }

        val getKinesis = GetKinesis()
        getKinesis.orientation = orientation
        getKinesis.isInteractive = interactiveFlag
        val newPageIndex = "" + currentPage3
        getKinesis.pageNo = newPageIndex
        // The time is stored in whole seconds since the epoch.
        getKinesis.dateTime = "" + System.currentTimeMillis() / 1000
        // The value is never left empty or null. Both cases are stored as "0".
        if (eventValue !== null) {
            if (eventValue == "") {
                getKinesis.value = "0"
            } else {
                getKinesis.value = eventValue
            }
        } else {
            getKinesis.value = "0"
        }
        getKinesis.eventName = eventName
        eventList.add(getKinesis)


    }

    /**
     * Pulls the embedded media file named mediaPath out of page 1 of the issue PDF named by
     * filePath, writes it under issueUrl, then opens VideoPlayer on it. Nothing is played if the
     * name isn't found.
     */
    private fun playRichMedia(mediaPath: String, filePath: String) {

        object : CoroutineAsyncTask<String?, String?, String?>("writeRichMedia") {
            override fun doInBackground(vararg params: String?): String? {

                var path = ""
                var doc: MediaFileReader? = null

                try {
                    // When editionName is "1" the document is opened with shareUrl as its key;
                    // otherwise the key comes from values.
                    val key = if (editionName == "1") shareUrl else values!!.wordKey()

                    val pdfPath = issueUrl + "/" +params[1]+".pdf"
                    doc = MediaFileReader(pdfPath, key.toByteArray())
                    val cat = doc.getPageN(1)

                    // Only annotations with rich media content are searched. The first name that
                    // matches, ignoring case, ends the search in that annotation.
                    if (cat.contains(FileName.ANNOTATIONS)) {
                        val names = cat.getAsArray(FileName.ANNOTATIONS)
                        val size = names.size()
                        for(incr in 0  until size) {
                            val e = names.getAsDict(incr)
                            if (e.contains(FileName.RICH_MEDIA_CONTENT)) {
                                val d = e.getAsDict(FileName.RICH_MEDIA_CONTENT)
                                val efd = d.getAsDict(FileName.ASSETS)
                                val embeddedFilesArray = efd.getDirectObject(FileName.NAMES) as FileArray
                                val embeddedFiles = embeddedFilesArray.getArrayList() as ArrayList<FileObject>
                                val embeddedFilesSize = embeddedFiles.size
                                var currentFileName = ""

                                // entries alternate between a file name string and its file specification
                                for (j in 0 until embeddedFilesSize) {
                                    // A dictionary or indirect entry belongs to the string that
                                    // came before it. One reached before any name has been seen is
                                    // compared as "", so it never matches a real media name.
                                    if (embeddedFiles[j].isDictionary() || embeddedFiles[j].isIndirect()) {
                                        if (currentFileName.equals(mediaPath, ignoreCase = true)) {
                                            val EFDictionary = MediaFileReader.resolveObject(embeddedFiles[j]) as FileDictionary
                                            val ff = EFDictionary.getAsDict(FileName.EMBEDDED_FILES)
                                            val fefobj = ff.getAsIndirectObject(FileName.FILE) as IndirectReference
                                            val filestream = MediaFileReader.resolveReference(fefobj) as FileDictionary
                                            val streamBytes = MediaFileReader.getStreamBytes(filestream as FileStream)
                                            // Both paths are made canonical so that names holding
                                            // ".." or separators are judged by where they really
                                            // resolve. The file is written only if it lands
                                            // strictly inside issueUrl. The separator suffix stops
                                            // a sibling folder such as "<issueUrl>x" from counting
                                            // as inside.
                                            val baseDir = File("" + issueUrl).canonicalFile
                                            val targetFile = File("" + issueUrl + "/" + currentFileName).canonicalFile
                                            val insideBase = targetFile.path.startsWith(baseDir.path + File.separator)
                                            if (insideBase && streamBytes != null && streamBytes.isNotEmpty()) {
                                                path = "" + issueUrl + "/" + currentFileName
                                                val fos = FileOutputStream(path)
                                                fos.write(streamBytes)
                                                fos.flush()
                                                fos.close()
                                            }
                                            // The loop stops after the first matching name, even
                                            // if nothing was written. A missing or empty stream
                                            // leaves path as "".
                                            break
                                        }
                                    } else if (embeddedFiles[j].isString()) {
                                        currentFileName = (embeddedFiles[j] as FileString).toUnicodeString()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                } finally {
                    // Runs even after an exception, so the reader is closed on every path out of
                    // the background work.
                    doc?.removeUnusedObjects()
                    doc?.releaseResources()
                    doc?.close()
                }
                return path
            }


            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                // An empty result means nothing was extracted or written, so the player is not
                // started.
                if (s != null && !s.isEmpty()) {
                    val intent = Intent(this@PDFActivity, VideoPlayer::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra("path", s)
                    intent.putExtra("duration", 0)
                    intent.putExtra("source", 0)
                    startActivity(intent)
                }

            }

        }.execute(mediaPath, filePath)
    }


    fun recordPageView() {
        val xmlPageNo = readerView!!.displayedViewIndex
        println("@@@ kinesis xmlPageNo $xmlPageNo")
        val df = SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS")
        // No page view is recorded while isDownloaded2 is set. After being offline, the first view
        // skips calculateSessionTime and clears isOffline, so the offline gap is never counted as
        // session time.
        if (!isDownloaded2) {
            if (!isOffline) {
                calculateSessionTime(lastSessionTime)
                lastSessionTime = df.format(Date())
            } else {
                isOffline = false
                lastSessionTime = df.format(Date())
                isBookmarked4 = true
            }
            // lastSessionTime is always reset here, whichever branch ran, so the next view
            // measures from this moment.
            lastSessionTime = df.format(Date())

            recordKinesisPage()
        }
    }


    fun isInteractive(): Boolean {

        return interactiveMode


    }

    fun addKinesisEvent() {

        try {
           // The current value of currentPage3 is used as an index into pageList and replaced by
           // that page's title as a number. A bad index, a null item or a non-numeric title falls
           // back to pageList.size.
           currentPage3 = pageList[currentPage3]!!.title.toInt()

        } catch (e: Exception) {
            e.printStackTrace()
            currentPage3 = pageList.size
        }

        sessionTime = "" + System.currentTimeMillis() / 1000
        val getKinesis = GetKinesis()
        getKinesis.orientation = orientation
        getKinesis.isInteractive = interactiveFlag
        val newPageIndex = "" + currentPage3
        getKinesis.pageNo = newPageIndex
        getKinesis.dateTime = sessionTime
        println("@@@ getKinesis ${getKinesis.pageNo }")
        bookmarkList.add(getKinesis)

    }

    fun recordSettledPageView(page: Int) {
        // A view is recorded only when bookmarkList is empty and the page that settled is the one
        // the reader is showing. Any other callback is ignored.
        if (bookmarkList.size == 0) {
            if (readerView != null) {
                val xmlPageNo = readerView!!.displayedViewIndex
                if (xmlPageNo == page) {
                    val xmlPageNo = readerView!!.displayedViewIndex
                    println("@@@ kinesis xmlPageNo $page-$xmlPageNo")
                    val df = SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS")
                    if (!isDownloaded2) {
                        if (!isOffline) {
                            calculateSessionTime(lastSessionTime)
                            lastSessionTime = df.format(Date())
                        } else {
                            isOffline = false
                            lastSessionTime = df.format(Date())
                            isBookmarked4 = true
                        }
                        lastSessionTime = df.format(Date())

                        recordKinesisPage()
                    }
                }

            }
        }
    }
    val documentTitle: String?
        get() = documentName
    val lastPageTime: String?
        get() = userId

    companion object {

        /**
         * Five random characters followed by the current epoch seconds. With a ten-digit seconds
         * value the id is 15 characters long. Ids made in the same second differ only in their
         * random prefix.
         */
        private fun buildId(): String {
            val candidates = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val size = candidates.length
            val builder = StringBuilder()
            val random = Random()
            // 0..4 is inclusive, so this gives five characters.
            for (i in 0..4) {
                builder.append(candidates[random.nextInt(size)])
            }

            val pw = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + pw

        }
    }


    fun selectTextOnCurrentPage() {
        // In viewMode 1 words are taken from clipPageNo starting at the origin. Otherwise
        // extraction starts at half the page width.
        if (viewMode == 1) {
            extractTextRects(clipPageNo, 0, 0)
        } else {
            val pageView = readerView!!.displayedView ?: return
            if (pageView is PDFPageView) {
                val pageNumber = pageView.pageNumber
                val width = pageView.pageSize.x
                val height = pageView.pageSize.y
                val flag = pageView.adPosition
                // An adPosition of 0 is passed on as it is. Every non-zero adPosition is passed as
                // -1.
                if (flag == 0) {
                    startTextExtraction(pageNumber, width/2, 0, width, height, flag)
                } else {
                    startTextExtraction(pageNumber, width/2, 0, width, height, -1)
                }
            }

        }
    }

    fun extractTextRects(pageNumber: Int, xPos: Int, yPos: Int) {
        object : CoroutineAsyncTask<Void, Void, ArrayList<Any>?>("extractTextRectFromPage") {
            override fun doInBackground(vararg voids: Void): ArrayList<Any>? {
                var mBuilder: a_2? = null
                var textWord: ArrayList<Any>? = null
                try {
                    val pageItem = getPageItems().get(pageNumber)
                    // devicePath must hold a whole number. It names the file "<issueUrl>/<n>.pdf",
                    // and a non-numeric value ends in the generic catch with no words.
                    val fileName = pageItem!!.devicePath.toInt()
                    val fd = ParcelFileDescriptor.open(File(this@PDFActivity.issueUrl +"/"+fileName+".pdf"), ParcelFileDescriptor.MODE_READ_ONLY)
                    val key = if (editionName == "1") shareUrl else values!!.wordKey()
                    val core = pdfiumCore!!
                    if (key.contains("_v2_")) {
                        val file = File(this@PDFActivity.issueUrl +"/"+fileName+".pdf")
                        val data = this@PDFActivity.readFileBytes(file)
                        // The copy is one byte shorter than the file. For a 10-byte file,
                        // dataNew[0] = data[0] and dataNew[1..8] = data[2..9]. An empty file gives
                        // a negative size, which throws and is caught below.
                        val dataNew = ByteArray(data.size -1)

                        // copy the file without its second byte
                        for (k in 0 until dataNew.size) {

                            if (k >= 1) {
                                dataNew[k] = data[k + 1]
                            } else if (k < 1) {
                                dataNew[k] = data[k]
                            }
                        }
                        // Files of this kind are opened with the key followed by the file number
                        // plus one, so "4.pdf" uses the suffix "5".
                        mBuilder = core.A(dataNew, key + (fileName+1).toString())
                    } else {
                        mBuilder = core.z(fd, key)
                    }
                    core.B(mBuilder, 0)

                    val pageWidth = core.o(mBuilder, 0)
                    val pageHeight = core.k(mBuilder, 0)
                    val size = this@PDFActivity.computeFitSize(pageWidth, pageHeight, true)
                    val screenWidth =size.x.toInt()
                    val screenHeight = size.y.toInt()
                    val count = core.c(mBuilder, 0)
                    // A page with no characters leaves textWord null, and the selection view is
                    // then cleared.
                    if (count > 0) {

                        val pageText = core.e(mBuilder, 0, 0, count)
                        textWord = this@PDFActivity.extractTextWords(mBuilder, 0, pageText!!, xPos, yPos, screenWidth,screenHeight)
                    }
                } catch (ex: FileNotFoundException) {
                    ex.printStackTrace()
                    ErrorLogger.logException(ex)

                } catch (ex: IOException) {
                    ex.printStackTrace()
                    ErrorLogger.logException(ex)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                } finally {
                    // core.b runs on the opened document whenever one was created, including after
                    // an exception.
                    val core = pdfiumCore
                    if (core != null && mBuilder != null) {
                        core.b(mBuilder)
                    }
                }
                return textWord
            }

            override fun onPostExecute(textWords11: ArrayList<Any>?) {
                super.onPostExecute(textWords11)
                val readerView = getReaderView()
                // The result is applied to whatever page is showing when the task finishes, which
                // may no longer be the page that was read.
                if (readerView != null && readerView.displayedView is PageView) {
                    val pageView = readerView.displayedView as PageView
                    if (pageView != null && pageView.mSelectionView != null) {
                        if (textWords11 != null) {
                            // Without a zoom view, words go to the selection view for zoomed use.
                            // With a zoom view, that view gets words scaled by
                            // TextSelectionView.zoomScale, and the selection view keeps the
                            // unscaled list.
                            if (pageView.mZoomSelectionView == null) {
                                pageView.mSelectionView?.setWordsWithZoom(textWords11!!, true)
                            } else {
                                val mZoomSelectionView = pageView.mZoomSelectionView
                                mZoomSelectionView?.setWordsScaled(textWords11, true, TextSelectionView.zoomScale)
                                pageView.mSelectionView?.setPageWords(textWords11!!)
                            }
                        } else {
                            // A null result clears any earlier words on the page.
                            val mSelectionView = pageView.mSelectionView
                            if (mSelectionView != null)
                                mSelectionView?.setPageWords(null)
                        }
                    }
                }
            }
        }.execute()

    }

    fun startTextExtraction(pageNumber: Int, startX: Int, startY: Int, totalWidth: Int, totalHeight: Int, adAdjustedPosition: Int) {

        val task = TextExtractTask(pageNumber, this, adAdjustedPosition, startX, startY, totalWidth, totalHeight)
        task.execute()
    }

}
