package com.talvarex.evrorex.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.util.TypedValue
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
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
import reader.articles.EZReaderPlusDialogListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener, ReaderSettingsSheet.ReaderSettingsListener,
    FavoriteToggleTask.ToggleListener, IssueDialogFragment.OnConfirmListener,PurchaseDialogFragment.PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkTask.AddBookMarkListener, DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {
    private var isLoaded: Boolean = false
    private var textView: TextView? = null
    private var totalPages = 0
    private var androidId: String? = null
    private var isStarted: Boolean = false
    private var heading: String? = null
    private var composeView: ComposeView? = null
    private var button: Button? = null
    private var isShown: Boolean = false
    private var currentPageIndex = 0
    private var currentPage3 = 0
    private var currentPage4 = 0
    private var width = 0
    private var height = 0
    private var position = 0
    private var layout: LinearLayout? = null
    private var isVisible: Boolean = false
    private var container: LinearLayout? = null
    private var isReady: Boolean = false
    private var name: String? = null
    private var path: String? = null
    private var offset = 0
    private var count = 0
    private val initialPage: Int
    private val clipRequestCode: Int
    private val requestCode: Int
    private var isDone: Boolean = false
    private var isChecked: Boolean = false
    private var url: String? = null
    private var text: String? = null
    private var label: String? = null
    private var isEnabled: Boolean = false
    private var key: String? = null
    private var value: String? = null

    companion object {
        // Five random characters followed by the current time in seconds
        private fun generate(): String {
            val js = StringBuilder()
            val rand = Random()
            // Each result is five random characters followed by the time in seconds. Two calls
            // within the same second differ only in those five characters.
            for (x in 0..4) {
                js.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rand.nextInt(
                    "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length)])
            }
            val time = System.currentTimeMillis() / 1000
            return "" + js.toString() + time
        }
    }

    inner class PageRenderer : CoroutineAsyncTask<Void?, String?, Void?>() {
        private var isActive = true

        /**
         * The ad image is stored as WEBP at quality 80, and a file left empty by a failed write is
         * removed.
         */
        private fun storeAdImage(bitmap: Bitmap?, directory: String?, fileName: String?) {
            if (bitmap != null) {
                println("@@@ LoadPDFAsyncTask storeAdImage ")
                val file = File(directory, "" + fileName)
                try {
                    val outputStream = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 80, outputStream)
                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                }
                if (file.length() == 0L) {
                    file.delete()
                }
            }
        }

        private fun storePageImage(bitmap: Bitmap?,pageNumber: Int,index: Int,tabIndex: Int) {
            if (bitmap != null) {
                try {
                    val file = File(getDocumentName(), "" + pageNumber)
                    println("@@@ storeImage thumbPath " + getDocumentName())
                    var outputStream: FileOutputStream? = null
                    try {
                        outputStream = FileOutputStream(file)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        ErrorLogger.logException(e)
                    }

                    val userDetails = getUserDetails()
                    val userId = userDetails?.userID

                    // Watermark the page with the user id when a real user is signed in
                    if (userId != null && userId.isNotEmpty() && userId != "0") {

                        // The watermarks are only drawn when isNetworkLoaded() is false. Pages
                        // from the other path are written without them.
                        if (!isNetworkLoaded()) {
                            val width = bitmap.width
                            val height = bitmap.height
                            val canvas = Canvas(bitmap)

                            if (!bitmap.isRecycled) {
                                canvas.drawBitmap(bitmap,0.0f,0.0f,null)
                            } else {
                                Log.d(TAG, "doInBackground:mEntireBm null ")
                            }

                            // The small id text goes only on the pages at index size-3 and size-6.
                            // With 20 page items, that is index 17 and index 14.
                            if (getPageItems().size - 3 == index || getPageItems().size - 6 == index) {
                                val paint = Paint()
                                paint.color = Color.LTGRAY
                                paint.textSize = 18f
                                paint.alpha = 180
                                paint.isAntiAlias = true
                                canvas.drawText(getUserDetails()!!.userID,10f,(height - 10).toFloat(),paint)
                            }

                            // One coloured dot per digit of the user id, each on its own page
                            val lengthOfUserId = getUserDetails()!!.userID.length
                            for (i in 0 until lengthOfUserId) {
                                // Digit i of the user id is drawn on the page at index size/2+1+i.
                                // With 20 page items and a four-digit id, the dots land on indices
                                // 11 to 14, one digit per page.
                                if (getPageItems().size / 2 + 1 + i == index) {
                                    val paint2 = Paint()
                                    val positionX = width - 23
                                    val positionY = height - 28
                                    paint2.style = Paint.Style.FILL

                                    // Each digit 0 to 9 maps to one fixed colour. Any other
                                    // character leaves the paint at its default colour.
                                    when (getUserDetails()!!.userID.get(i)) {
                                        '0' -> paint2.color = Color.parseColor("#ffffff")
                                        '1' -> paint2.color = Color.parseColor("#000000")
                                        '2' -> paint2.color = Color.parseColor("#9400D3")
                                        '3' -> paint2.color = Color.parseColor("#42cfb5")
                                        '4' -> paint2.color = Color.parseColor("#0000FF")
                                        '5' -> paint2.color = Color.parseColor("#00FF00")
                                        '6' -> paint2.color = Color.parseColor("#FFFF00")
                                        '7' -> paint2.color = Color.parseColor("#FF7F00")
                                        '8' -> paint2.color = Color.parseColor("#FF0000")
                                        '9' -> paint2.color = Color.parseColor("#808080")
                                    }

                                    // The dot sits 23 px from the right edge and 28 px from the
                                    // bottom, with an 8 px radius. Readers of the dot depend on
                                    // this position and size.
                                    canvas.drawCircle(positionX.toFloat(),positionY.toFloat(),8.0f,paint2)
                                }
                            }

                            // The large faint rotated id goes on the last page and the middle
                            // page. With 20 page items, that is index 19 and index 10.
                            if (getPageItems().size - 1 == index || getPageItems().size / 2 == index) {
                                val paint3 = Paint()
                                paint3.isAntiAlias = true
                                paint3.style = Paint.Style.FILL
                                paint3.textSize = 110.0f
                                paint3.color = Color.LTGRAY
                                paint3.alpha = 30
                                paint3.textAlign = Paint.Align.CENTER
                                // The save and restore keep the -60 degree rotation from affecting
                                // anything drawn on this canvas afterwards.
                                canvas.save()
                                val xCoord = width / 2.0f
                                val yCoord = height / 2.0f
                                canvas.rotate(-60f,xCoord,yCoord)
                                canvas.drawText(getUserDetails()!!.userID, xCoord, yCoord, paint3)
                                canvas.restore()
                            }
                        }
                    }

                    // The stored page is the JPEG data prefixed with three space bytes
                    val outputBytes = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputBytes)
                    val bytes = outputBytes.toByteArray()
                    // A 1000-byte JPEG becomes a 1003-byte file. Code that decodes these files
                    // sees the three extra bytes before the JPEG data.
                    val padded = ByteArray(bytes.size + 3)
                    padded[0] = 32
                    padded[1] = 32
                    padded[2] = 32

                    val bytesLength = bytes.size
                    for (i in 0 until bytesLength) {
                        padded[i + 3] = bytes[i]
                    }

                    try {
                        outputStream!!.write(padded)
                        outputStream.flush()
                        outputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorLogger.logException(e)
                    }

                    // An empty file is removed so the existence checks in loadPortraitPage render
                    // the page again instead of treating it as present.
                    if (file.length() == 0L) {
                        file.delete()
                    }

                    // The thumbnail sits next to the page file as "<pageNumber>_1". It is built
                    // only when it is missing or zero bytes long.
                    val ThumbFile = File(getDocumentName() + "/" + pageNumber + "_1")

                    if (!ThumbFile.exists()) {
                        this.storeThumbImage(bitmap, pageNumber, index, tabIndex)
                    } else if (ThumbFile.length() == 0L) {
                        ThumbFile.delete()
                        this.storeThumbImage(bitmap, pageNumber, index, tabIndex)
                    }

                    // The caller's bitmap is recycled here, after the thumbnail has been scaled
                    // from it, so the caller must not use it after this call.
                    bitmap.recycle()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * When bitmap is null, the page is decoded from its file on disk and recycled at the end.
         * A bitmap passed in by the caller is left for the caller to recycle.
         */
        private fun storeThumbImage(bitmap: Bitmap?, pageNumber: Int, index: Int, tabIndex: Int) {
            var bitmap: Bitmap? = bitmap
            val scaledBitmap: Bitmap
            println("@@@ storeThumbImage ")

            var fromFile = false
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(getDocumentName() + "/" + pageNumber)
                fromFile = true
            }

            val outputFile = File(getDocumentName(), pageNumber.toString() + "_1")
            var outputStream: FileOutputStream? = null

            try {
                // Opening the stream creates the file, so an early return below can leave a
                // zero-length "_1" file behind.
                outputStream = FileOutputStream(outputFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            }

            try {
                val scaledWidth: Int
                val scaledHeight: Float
                // The thumbnail is 90x120 dp when getMagazineId2 returns "1", and 125x160 dp
                // otherwise. At density 2.0 that gives 180x240 px or 250x320 px.
                if (getMagazineId2(this@PDFActivity).equals("1", ignoreCase = true)) {
                    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0f,
                        this@PDFActivity.resources.displayMetrics).toInt()
                    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0f,
                        this@PDFActivity.resources.displayMetrics)
                } else {
                    scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125.0f,
                        this@PDFActivity.resources.displayMetrics).toInt()
                    scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0f,
                        this@PDFActivity.resources.displayMetrics)
                }
                scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, scaledWidth, scaledHeight.toInt(), true)
            } catch (oom: OutOfMemoryError) {
                ErrorLogger.logException(oom)
                // On OutOfMemoryError the method returns without writing, and no "-1" progress is
                // published.
                System.gc()
                return
            }

            if (outputStream != null) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
            try {
                outputStream!!.flush()
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            }

            if (outputFile.length() == 0L) {
                outputFile.delete()
            }

            scaledBitmap.recycle()
            if (fromFile) {
                bitmap!!.recycle()
            }
            // The "-1,index,tabIndex" progress message tells the UI that this page's thumbnail is
            // ready.
            this.publishProgress(*arrayOf("-1,$index,$tabIndex"))
        }

        /**
         * The file is copied and then the source is deleted, so it works as a move. If any
         * exception is thrown, the source is kept.
         */
        private fun copyFile(file: File, dstPath: File) {
            try {
                println("@@@ LoadPDFAsyncTask copyFile ")
                val input: InputStream = FileInputStream(file)
                val output: OutputStream = FileOutputStream(dstPath)
                val buf = ByteArray(1024)
                while (true) {
                    val len = input.read(buf)
                    // read() returns -1 at end of stream, which ends the loop.
                    if (len <= 0) {
                        break
                    }
                    output.write(buf, 0, len)
                }
                input.close()
                output.close()
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            }
        }

        /**
         * Each call takes at most one step (render, move or make a thumbnail) and then returns.
         * The full page is handled before its thumbnail.
         */
        private fun loadPortraitPage(pageFile: File?, page: Int) {
            if (pageFile!!.exists()) {
                // When page 0 is the current page, the last page index is set to one past the last
                // visible page.
                if (page == 0) {
                    if (getCurrentPageIndex() == page) {
                        setLastPageIndex(this@PDFActivity, getLastVisiblePage(this@PDFActivity) + 1)
                    }
                }
                // The current page is always set to one past the pending page, whether or not any
                // file work follows.
                setCurrentPage(this@PDFActivity, getPendingPage(this@PDFActivity) + 1)
                getPendingPage(this@PDFActivity)
                try {
                    val outerFile =
                        File(getDocumentName() + "/" + getPageItems()[page]!!.devicePath)
                    if (!outerFile.exists()) {
                        if (!isBusy()) {
                            // Render the page, or move it over from the issue folder when it is already there
                            val outsideFile =
                                File(getIssueUrl() + "/" + getPageItems()[page]!!.devicePath)
                            // If the issue folder and the document folder are the same, there is
                            // no other copy to move, so the page is rendered from the PDF.
                            if (getIssueUrl()
                                    .equals(getDocumentName(), ignoreCase = true)
                            ) {
                                createImageFromPdf(
                                    getPageItems()[page]!!.devicePath.toInt(), page, false, -1, getIssueUrl(), false, "", false
                                )
                                return
                            } else if (outsideFile.exists()) {
                                val sourceFile = File(
                                    getIssueUrl() + "/" + getPageItems()[page]!!.devicePath
                                )
                                copyFile(
                                    sourceFile, File(
                                        getDocumentName() + "/" + getPageItems()[page]!!.devicePath
                                    )
                                )
                                return
                            }
                            createImageFromPdf(
                                getPageItems()[page]!!.devicePath.toInt(), page, false, -1, getIssueUrl(), false, "", false
                            )
                            return
                        }
                    } else if (!isBusy()) {
                        // A zero-length page is treated as missing. It is deleted and rendered
                        // again.
                        if (outerFile.length() == 0L) {
                            outerFile.delete()
                            createImageFromPdf(
                                getPageItems()[page]!!.devicePath.toInt(), page, false, -1, getIssueUrl(), false, "", false
                            )
                            return
                        }
                        if (isNetworkLoaded()) {
                            measurePage(
                                getPageItems()[page]!!.devicePath.toInt(), "", false
                            )
                        }
                        val previewFile = File(
                            getDocumentName() + "/" + getPageItems()[page]!!.devicePath + "_1"
                        )
                        if (!previewFile.exists() && !isBusy()) {
                            val outerPreviewFile =
                                File(getIssueUrl() + "/" + getPageItems()[page]!!.devicePath + "_1")
                            // Same rule as for the page: with one shared folder the thumbnail is
                            // built from the page file, otherwise it is moved across when present.
                            if (getIssueUrl().equals(getDocumentName(), ignoreCase = true)) {
                                storeThumbImage(null, getPageItems()[page]!!.devicePath.toInt(), page, -1)
                                return
                            } else if (outerPreviewFile.exists()) {
                                val sourceFile = File(
                                    getIssueUrl() + "/" + getPageItems()[page]!!.devicePath + "_1"
                                )
                                val destFile = File(
                                    getDocumentName() + "/" + getPageItems()[page]!!.devicePath + "_1"
                                )
                                copyFile(sourceFile, destFile)
                                return
                            }
                            storeThumbImage(null, getPageItems()[page]!!.devicePath.toInt(), page, -1)
                            return
                        } else if (isNetworkLoaded()) {
                            this.publishProgress(*arrayOf("-1," + getPageItems()[page]!!.devicePath + "," + page))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                }
            }
        }
    }

}
