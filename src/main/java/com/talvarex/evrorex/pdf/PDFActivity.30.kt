package com.talvarex.evrorex.pdf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.clip.CropImage
import com.talvarex.evrorex.clip.CropImageView
import com.talvarex.evrorex.clip.CropimageDetailsModel
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import reader.articles.EZReaderPlusDialogListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Random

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

    companion object {
        // five random characters followed by the current time in seconds
        private fun buildId(): String {
            val chars = StringBuilder()
            val ran = Random()
            // The pool is 23 + 26 + 10 = 59 characters, so nextInt(59) picks indexes 0..58 and
            // every index is in range.
            for (i in 0..4) {
                val chars1 =
                    ("abcdefghijklmnopqrswxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789").toCharArray()
                chars.append(chars1[ran.nextInt(59)])
            }
            return chars.toString() + (System.currentTimeMillis() / 1000).toString()
        }
    }

    private inner class ShareTask : CoroutineAsyncTask<String, Void, String>(
        "ShareAsyncTack"
    ) {
        /**
         * Always overwritten at the start of createShareImage before it is read.
         */
        private var fileTimestamp = 1234567890L
        /**
         * Writes pageBitmap as a PNG with a grey caption and returns params[0], or "-1" when there
         * is no bitmap. The caller only checks the result against "-1".
         */
        fun createShareImage(vararg params: String): String {
            if (pageBitmap != null) {
                val path = EvrorexApp.storagePath + "/.ZinestandShare/"
                val mediaStorageDir = File(path)
                // Millisecond names keep each share in its own file. A leftover file with the same
                // name is deleted below.
                fileTimestamp = System.currentTimeMillis()
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs()
                }
                val imgFile = File(path, fileTimestamp.toString() + ".png")
                if (imgFile.exists()) {
                    imgFile.delete()
                }
                var fos: FileOutputStream? = null

                try {
                    fos = FileOutputStream(imgFile)

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                }

                val out = BufferedOutputStream(fos)

                val userID = userDetails?.userID
                // A null, empty or "0" userID is treated as a guest, who gets the "Zinestand"
                // caption. Others get their userID. shareLink uses the same test for utm_ID.
                if (userDetails == null || userID == null || userID.isEmpty()
                    || userID == "0"
                ) {
                    // With a null config nothing is compressed, so the file stays empty but the
                    // task still returns params[0].
                    if (pageBitmap != null && pageBitmap!!.config != null) {
                        val bmOverlay = Bitmap.createBitmap(
                            pageBitmap!!.width,
                            pageBitmap!!.height, pageBitmap!!.config ?: Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bmOverlay)
                        if (pageBitmap != null && !pageBitmap!!.isRecycled) {
                            canvas.drawBitmap(pageBitmap!!, 0f, 0f, null)
                        } else {
                            Log.d(TAG, "doInBackground:mEntireBm null ")
                        }

                        val paint = Paint()
                        // As an Int this is 0xFF888888, an opaque mid grey.
                        paint.color = -0x777778
                        paint.textSize = 15f
                        paint.isAntiAlias = true

                        // The baseline sits 50 px in from the left and 50 px above the bottom
                        // edge. On a 1000 px tall page that is y = 950.
                        canvas.drawText(
                            "Zinestand",
                            50f,
                            pageBitmap!!.height - 50.toFloat(),
                            paint
                        )
                        // PNG is lossless, so the quality argument has no effect.
                        bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out)
                        bmOverlay.recycle()
                    }

                } else {
                    if (pageBitmap != null && pageBitmap!!.config != null) {
                        val bmOverlay = Bitmap.createBitmap(
                            pageBitmap!!.width,
                            pageBitmap!!.height, pageBitmap!!.config ?: Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bmOverlay)
                        if (!pageBitmap!!.isRecycled) {
                            canvas.drawBitmap(pageBitmap!!, 0f, 0f, null)
                        } else {
                            Log.d(TAG, "doInBackground: mEntireBm is recycled")
                        }

                        val paint = Paint()
                        paint.color = -0x777778
                        paint.textSize = 15f
                        paint.isAntiAlias = true

                        canvas.drawText(
                            userID,
                            50f,
                            pageBitmap!!.height - 50.toFloat(),
                            paint
                        )
                        bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out)
                        bmOverlay.recycle()
                    }
                }

                try {
                    out.flush()
                    out.close()

                    fos!!.flush()
                    fos.close()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ErrorLogger.logException(ex)
                }

                // Cleared after every run, so a second share without a newly set bitmap returns
                // "-1".
                pageBitmap = null
                return "" + params[0]
            } else {
                return "-1"
            }
        }

        override fun doInBackground(vararg params: String): String {
            return createShareImage(*params)
        }

        override fun onPreExecute() {
            if (loadingDialog != null && !loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        }

        override fun onPostExecute(shareUrl: String) {
            shareLink(shareUrl)
        }

        fun shareLink(shareUrl: String) {
            var shareUrl = shareUrl
            if (shareUrl != "-1") {
                var pageNumber: String?
                // one page per view index in these layouts, otherwise two
                if (viewMode == 1 || (viewMode == 2) && isDoublePage) {
                    if (pageMode != 0) {
                        val current = readerView!!.displayedViewIndex
                        val pageNum = current + 1
                        // With pageMode != 0, the count from countLocalPagesBefore is subtracted.
                        // Index 2 gives page 3; if that count is 1, page 2 is shared.
                        pageNumber = "" + (pageNum - countLocalPagesBefore(pageNum))
                    } else {
                        pageNumber = "" + (readerView!!.displayedViewIndex + 1)
                    }
                } else {
                    if (pageMode != 0) {
                        val current = readerView!!.displayedViewIndex
                        val pageNum = (current * 2) - 1
                        pageNumber = "" + (pageNum - countLocalPagesBefore(pageNum))
                    } else {
                        // Two pages per view, so index 3 maps to page 5.
                        pageNumber = "" + ((readerView!!.displayedViewIndex * 2) - 1)
                    }
                }
                // The value passed in is only a "-1" sentinel and is replaced here by the built
                // link.
                shareUrl =
                    "https://www.zinestand.example/share/mag/$magazineId/$editionName2/$pageNumber?mg_pf=android_zinestand"
                if (userDetails != null && userDetails!!.userID != null && userDetails!!.userID.length != 0 && !"0".equals(
                        userDetails!!.userID,
                        ignoreCase = true
                    )
                ) {
                    shareUrl = shareUrl + "&utm_ID=" + userDetails!!.userID
                }
                if (!isFinishing && loadingDialog != null && loadingDialog!!.isShowing) {
                    // Returning here also skips the share chooser, not just the dismiss.
                    if (isDestroyed) {
                        return
                    }
                    loadingDialog!!.dismiss()
                }
                val message = "Read " + pdfTitle + " on Zinestand " + shareUrl
                // The link is built either way, but the chooser opens only once the issue is ready
                // to read.
                if (isReadyToRead) {
                    try {
                        val i = Intent(Intent.ACTION_SEND)
                        i.type = "text/plain"
                        i.putExtra(Intent.EXTRA_TEXT, message)
                        i.putExtra(Intent.EXTRA_SUBJECT, "$pdfTitle - $sourceId")
                        val sharePendingIntent = createSharePendingIntent()
                        startActivity(
                            Intent.createChooser(
                                i,
                                "Share link",
                                sharePendingIntent?.intentSender
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private inner class ClipShareTask : CoroutineAsyncTask<Void, Void, Uri>(
        "ShareClipping"
    ) {
        /**
         * A fixed name, so each clip overwrites the previous one in the same directory.
         */
        private var clipFileName = "magclip"
        private var clipDirectory = ""

        override fun doInBackground(vararg params: Void): Uri {
            return createClipImage(*params)
        }

        init {
            // Kept under the app-private filesDir, unlike the share images, which go under
            // EvrorexApp.storagePath.
            clipDirectory = this@PDFActivity.filesDir.absolutePath + "/ClippingImages/"
        }

        fun createClipImage(vararg voids: Void?): Uri {
            val path = clipDirectory
            var fos: FileOutputStream? = null
            var out: BufferedOutputStream? = null
            val mediaStorageDir = File(path)
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs()
            }

            val imgFile = File(path, "$clipFileName.png")
            if (imgFile.exists()) {
                val flag = imgFile.delete()
                Log.e("####", "deleted - $flag")
            }

            try {
                if (imgFile.absolutePath != null) {
                    fos = FileOutputStream(imgFile)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            }


            try {
                out = BufferedOutputStream(fos)
                // If the displayed view is not a PageView, pageBitmap keeps whatever value it
                // already had.
                if (readerView!!.displayedView is PageView) {
                    val v = readerView!!.displayedView as PDFPageView
                    pageBitmap = v.pageImage.bitmap
                }
                // A null pageBitmap throws inside this try and is only logged. The Uri of the file
                // is still returned.
                pageBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()

                fos!!.flush()
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logException(e)
            }
            // Cleared so the next share or clip does not pick up this page's bitmap.
            pageBitmap = null

            return Uri.fromFile(imgFile)
        }

        override fun onPostExecute(resultUri: Uri) {
            super.onPostExecute(resultUri)
            try {
                val cropDir = clipDirectory
                val mediaStorageDir = File(cropDir)
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs()
                }

                // pdfFile now points at the clip image rather than the issue file.
                pdfFile = File(clipDirectory, "$clipFileName.png")

                val sh =
                    getSharedPreferences("Crop_Restrict_Preference", MODE_PRIVATE)

                // A per-issue counter in Crop_Restrict_Preference keyed by issueId. It defaults to
                // 0 for an issue not yet recorded.
                val cropSwitch = sh.getInt(issueId, 0)
                // Counts 0..4 go straight to the crop screen. From 5 on, the user must confirm the
                // restriction dialog first.
                if (cropSwitch < 5) {
                    val details = CropimageDetailsModel(
                        (readerView!!.displayedView as PDFPageView).page.toString(),
                        magazineId,
                        editionName2,
                        shareUrl2,
                        editionName3,
                        issueUrl,
                        isDoublePage,
                        selectedPage,
                        issueName2
                    )
                    CropImage.activity(resultUri)
                        .setOutputUri(Uri.fromFile(outputFile))
                        .setDetails(details)
                        .setOutputFormat(Bitmap.CompressFormat.PNG)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAutoZoomEnabled(true)
                        .setQuality(0)
                        .setFixAspectRatio(false)
                        .start(this@PDFActivity)
                } else {
                    val comparisonAlert = AlertDialog.Builder(context3, R.style.MyAlertDialogStyle)
                    comparisonAlert.setTitle("Crop and Share Restriction")
                    comparisonAlert.setMessage("Since you've already cropped and shared 5 full pages from this issue, you can continue to crop and share 80% of the pages from now on.")
                        .setPositiveButton(
                            resources.getString(R.string.ok_small)
                        ) { dialog, which ->
                            val details = CropimageDetailsModel(
                                (readerView!!.displayedView as PDFPageView).page.toString(),
                                magazineId,
                                editionName2,
                                shareUrl2,
                                editionName3,
                                issueUrl,
                                isDoublePage,
                                selectedPage,
                                issueName2
                            )
                            // After the limit, quality is 80, and the aspect ratio is fixed only
                            // when issueName2 is "2".
                            CropImage.activity(resultUri)
                                .setOutputUri(Uri.fromFile(outputFile))
                                .setDetails(details)
                                .setOutputFormat(Bitmap.CompressFormat.PNG)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAutoZoomEnabled(true)
                                .setQuality(80)
                                .setFixAspectRatio(issueName2 == "2")
                                .start(this@PDFActivity)

                            dialog.cancel()
                        }.create().show()
                }
                // Only IllegalArgumentException is caught here. If it is thrown earlier in this
                // block, this dismiss is skipped and the progress dialog stays up.
                progressDialog!!.dismiss()
            } catch (e: IllegalArgumentException) {
                ErrorLogger.logException(e)
            }
        }
    }
}
