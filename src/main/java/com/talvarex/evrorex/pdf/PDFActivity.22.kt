package com.talvarex.evrorex.pdf

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.ArrayUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.Values
import com.evrorex.pdfium.PdfDocument
import com.evrorex.pdfium.PdfiumCore
import reader.articles.EZReaderPlusDialogListener
import java.io.File
import java.util.Random

/**
 * Task and dialog callbacks come back to this activity through the listener interfaces it
 * implements.
 */
class PDFActivity:
    AppCompatActivity(),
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

    private var appValues: Values? = null
    private var currentPage = 0
    private var androidId: String? = null
    private var composeView: ComposeView? = null
    private var isBookmarked2 = false
    private var isFullscreen = false
    private var searchReader: SearchReader? = null
    private var currentPage4 = 0
    private var shouldScrollToArticle = false
    private var flagTwo = false
    private var displayHeight = 0
    private var bottomLayout: LinearLayout? = null
    private var pdfiumCore: PdfiumCore? = null
    private var topLayout: LinearLayout? = null
    private var pdfPath: String = ""
    private var viewMode = 0
    private var issueId: String? = null
    private var editionName: String = ""
    private var password: String = ""
    private var magId: String? = null
    private var isActive = false
    private val matchedArticles: ArrayList<Articles> = ArrayList()

    fun renderPatch(
        page: Int,
        density: Int,
        pageHeight: Int,
        startX: Int,
        startY: Int,
        patchX: Int,
        patchY: Int,
        campaignId: String
    ): Bitmap? {
        // Any failure in here, including a null pdfiumCore or appValues hitting !!, ends in a
        // catch below and makes the method return null.
        try {
            val pdfDocument: PdfDocument
            // An empty campaignId means an issue page read from pdfPath; any other value selects
            // that campaign's ad file.
            if (campaignId.isEmpty()) {
                val descriptor = ParcelFileDescriptor.open(
                    File("$pdfPath/$page.pdf"),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )

                // Only editionName "1" uses the password field; every other edition uses
                // appValues.wordKey().
                if (editionName == "1") {
                    if (password.contains("_v2_")) {
                        val oldBytes = readFileBytes(File("${pdfPath}/$page.pdf"))
                        // The array is one byte shorter than the file, e.g. 5 bytes
                        // [b0,b1,b2,b3,b4] become [b0,b2,b3,b4]. An empty file gives a size of -1,
                        // which throws and is caught.
                        val newBytes = ByteArray(oldBytes.size - 1)

                        // Copies the file without its second byte.
                        for (i in 0..<oldBytes.size -1) {
                            if (i >= 1) {
                                newBytes[i] = oldBytes[i + 1]
                            } else if (i < 1) {
                                newBytes[i] = oldBytes[i]
                            }
                        }

                        // The per-page password adds the page number plus one, e.g. "abc_v2_" for
                        // page 3 gives "abc_v2_4", while the file name uses page itself.
                        pdfDocument = pdfiumCore!!.A(
                            newBytes, password + (page + 1)
                        )
                    } else {
                        pdfDocument = pdfiumCore!!.z(descriptor, password)
                    }

                } else {
                    pdfDocument = pdfiumCore!!.z(descriptor, appValues!!.wordKey())
                }
            } else {
                // Only viewMode 1 reads the portrait ad; any other value reads the "_land.pdf"
                // file, e.g. campaign "c1" gives ads/c1/c1_land.pdf.
                val adPath = if (viewMode == 1) {
                    EvrorexApp.storagePath + "/ads/" + campaignId + "/" + campaignId + ".pdf"
                } else {
                    EvrorexApp.storagePath + "/ads/" + campaignId + "/" + campaignId + "_land.pdf"
                }

                pdfDocument = pdfiumCore!!.y(
                    ParcelFileDescriptor.open(
                        File(adPath), ParcelFileDescriptor.MODE_READ_ONLY
                    )
                )
            }
            // Page index 0 is always used, because the page number picks the file, not a page
            // inside it.
            pdfiumCore!!.B(pdfDocument, 0)

            // RGB_565 takes two bytes per pixel and has no alpha, so a 512x512 patch needs 512
            // KiB.
            val patch = Bitmap.createBitmap(patchX, patchY, Bitmap.Config.RGB_565)
            pdfiumCore!!.D(
                pdfDocument, patch, 0,
                -startX, -startY, density, pageHeight, false
            )

            if (pdfiumCore != null && pdfDocument != null){
                pdfiumCore!!.b(pdfDocument)
            }

            return patch
        } catch (e: OutOfMemoryError) {
            ErrorLogger.logException(e)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logException(e)
        }
        return null
    }

    fun measurePage(pageno: Int, campaignId: String, isPortrait: Boolean): PointF {
        try {
            // This local shadows the password field; for ad pages it stays empty.
            var password = ""
            val descriptor: ParcelFileDescriptor

            if (campaignId.isEmpty()) {
                descriptor = ParcelFileDescriptor.open(
                    File("$pdfPath/$pageno.pdf"),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
                if (editionName == "1") {
                    password = this.password
                } else {
                    password = appValues!!.wordKey()
                }
            } else if (isPortrait) {
                descriptor = ParcelFileDescriptor.open(
                    File(
                        EvrorexApp.storagePath
                            + "/ads/" + campaignId + "/" + campaignId
                            + ".pdf"
                    ), ParcelFileDescriptor.MODE_READ_ONLY
                )
            } else {
                descriptor = ParcelFileDescriptor.open(
                    File(
                        EvrorexApp.storagePath
                            + "/ads/" + campaignId + "/" + campaignId
                            + "_land.pdf"
                    ), ParcelFileDescriptor.MODE_READ_ONLY
                )
            }

            val pdfDocument: PdfDocument
            if (password.endsWith("_v2_")) {
                pdfDocument = pdfiumCore!!.z(descriptor, password)
            } else {
                pdfDocument = pdfiumCore!!.z(descriptor, password)
            }

            pdfiumCore!!.B(pdfDocument, 0)

            val pageWidth = pdfiumCore!!.o(pdfDocument, 0)
            val pageHeight = pdfiumCore!!.k(pdfDocument, 0)

            if (campaignId.isEmpty()) {
                // Issue pages pass pageno; ads pass campaignId, with a separate call for each
                // orientation.
                pdfiumCore!!.I(pageno, PointF(pageWidth.toFloat(), pageHeight.toFloat()))
            } else {
                if (isPortrait) {
                    pdfiumCore!!.F(campaignId,PointF(pageWidth.toFloat(), pageHeight.toFloat()));
                } else {
                    pdfiumCore!!.G(campaignId, PointF(pageWidth.toFloat(), pageHeight.toFloat()));
                }
            }

            // Both fit sizes are computed for every page. Issue pages pass both results to H, as 1
            // and 2, while an ad passes only the one matching isPortrait to E.
            val portraitImageSizeFloat = computeFitSize(pageWidth, pageHeight, true)
            val bookmarkstoarray = pdfiumCore!!.m(
                pdfDocument,
                portraitImageSizeFloat.x.toInt(), portraitImageSizeFloat.y.toInt()
            )

            if (campaignId.isEmpty()) {
                pdfiumCore!!.H(pageno, bookmarkstoarray, 1)
            } else {
                if (isPortrait) {
                    pdfiumCore!!.E(campaignId, bookmarkstoarray, 1)
                }
            }

            val landscapeImageSizeFloat = computeFitSize(pageWidth, pageHeight, false)
            val contentsArray = pdfiumCore!!.m(
                pdfDocument,
                landscapeImageSizeFloat.x.toInt(), landscapeImageSizeFloat.y.toInt()
            )

            if (campaignId.isEmpty()) {
                pdfiumCore!!.H(pageno, contentsArray, 2)
            } else {
                if (!isPortrait) {
                    pdfiumCore!!.E(campaignId, contentsArray, 2)
                }
            }

            if (campaignId.isEmpty()) {
                val hasAnnots: Boolean = pdfiumCore!!.p(pdfDocument, 0)
                if (hasAnnots) {
                    // The same file is parsed again with the password resolved above; link bounds
                    // are only gathered for issue pages.
                    val annotMap = parseRectangles("$pdfPath/$pageno.pdf", password)
                    if (annotMap != null && annotMap.size > 0) {
                        val boundsPortrait: MutableList<PdfDocument.Link> = ArrayList<PdfDocument.Link>()
                        val boundsLandscape: MutableList<PdfDocument.Link> = ArrayList<PdfDocument.Link>()

                        for (item in annotMap) {
                            val portraitBounds = pdfiumCore!!.w(
                                pdfDocument, 0, 0, 0,
                                portraitImageSizeFloat.x.toInt(), portraitImageSizeFloat.y.toInt(), 0, item.bounds
                            )
                            // Each rectangle's text gets a "MEDIA:" prefix, e.g. "clip1" becomes
                            // "MEDIA:clip1".
                            boundsPortrait.add(PdfDocument.Link(portraitBounds, 0, "MEDIA:" + item.text))

                            val landscapeBounds = pdfiumCore!!.w(
                                pdfDocument, 0, 0, 0,
                                landscapeImageSizeFloat.x.toInt(), landscapeImageSizeFloat.y.toInt(), 0, item.bounds
                            )
                            boundsLandscape.add(PdfDocument.Link(landscapeBounds, 0, "MEDIA:" + item.text))
                        }

                        pdfiumCore!!.O(pageno, boundsPortrait)
                        pdfiumCore!!.P(pageno, boundsLandscape)
                    }
                }
            }

            if (pdfiumCore != null && pdfDocument != null){
                pdfiumCore!!.b(pdfDocument)
            }

            return PointF(pageWidth.toFloat(), pageHeight.toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logException(e)
            // On failure a size built from currentPage4 and displayHeight is returned, so callers
            // never receive null.
            return PointF(currentPage4.toFloat(), displayHeight.toFloat())
        }
    }

    val pageIndex: Int
        get() {
            return currentPage
        }

    // Collects the articles on the given pages into matchedArticles and returns how many matched.
    fun filterArticlesForPages(articles: ArrayList<Articles>, currentPages: ArrayList<Int>): Int {
        var count = 0
        val currentPg: Int
        var nextPg = -1
        matchedArticles.clear()
        // Only the first two entries of currentPages are used; with none, both pages stay -1.
        if (currentPages.size > 0) {
            currentPg = currentPages[0]
        } else {
            currentPg = -1
        }
        if (currentPages.size > 1) {
            nextPg = currentPages[1]
        }
        for (recyclerView in articles) {
            if (recyclerView.pages != null && !TextUtils.isEmpty(recyclerView.pages)) {
                // Page lists are matched as strings after splitting on commas, e.g. "3,4," gives
                // ["3","4"], so an entry written " 4" does not match 4.
                if (ArrayUtils.asFixedList(
                        *recyclerView.pages.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    )
                        .contains(currentPg.toString())
                ) {
                    matchedArticles.add(recyclerView)
                    count = count + 1
                    // The continue keeps an article from being added or counted twice when both
                    // pages match.
                    continue
                } else if (ArrayUtils.asFixedList(
                        *recyclerView.pages.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    )
                        .contains(nextPg.toString())
                ) {
                    matchedArticles.add(recyclerView)
                    count = count + 1
                    continue
                }
            }
            // Articles without a pages list are matched by their single pgno instead.
            if (((recyclerView.pages == null || TextUtils.isEmpty(recyclerView.pages)) && recyclerView.pgno == currentPg.toString()) || recyclerView.pgno == nextPg.toString()) {
                matchedArticles.add(recyclerView)
                count = count + 1
            }
        }
        return count
    }

    companion object {
        // Five random alphanumeric characters followed by the Unix time in seconds.
        private fun generateId(): String {
            val characters =
                "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val builder = StringBuilder()
            val random = Random()
            for (i in 0..4) {
                builder.append(characters[random.nextInt(characters.length)])
            }
            // A seconds value of 10 digits gives a 15-character id; ids made in the same second
            // differ only in the five random characters.
            val timeStamp = System.currentTimeMillis() / 1000
            builder.append(timeStamp.toString())
            return builder.toString()
        }
    }

}
