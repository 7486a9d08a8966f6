package com.talvarex.evrorex.pdf

import android.app.ProgressDialog
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import app.database.MagazineDatabase
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.AddBookMarkModel
import com.talvarex.evrorex.models.Bookmarks
import com.talvarex.evrorex.models.DeleteBookmark
import com.talvarex.evrorex.models.Formats
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.newimageview.TextChar
import com.talvarex.evrorex.pdf.newimageview.TextWord
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evrorex.pdfium.a_2
import com.evrorex.pdfium.PdfiumCore
import java.util.Calendar
import java.util.Random
import kotlin.math.floor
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

    private var busy = false
    private var selectedPage: String? = null
    private var savedState: Bundle? = null
    private var isDownloading = false
    private var currentPage3 = 0
    private var formatType: String? = null
    private var isDownloading2 = false

    private var newRequest = false

    private var userDetails: UserDetails? = null
    private var interactiveMode = false
    private var issueIds: Array<String?>? = null
    private var sessionTime: String? = null
    private var androidId: String? = null
    private var composeView: ComposeView? = null
    private var contentKey: String? = null
    private var issueTitle: String? = null
    private var flagA = false
    private var displayWidth = 0
    private var currentPage5 = 0
    private var flagTwo = false
    private var displayHeight = 0
    private var totalPages = 0

    private var bottomLayout: LinearLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private var progressDialog: LoadingDialog? = null
    private var pdfiumCore: PdfiumCore? = null
    private var bottomLayout3: LinearLayout? = null
    private var isBookmarked4 = false
    private var progressDialog2: ProgressDialog? = null
    private var magazineData: ArrayList<GetMagazineData?>? = null
    private var database: MagazineDatabase? = null
    private var readerView: ReaderView? = null
    private var bookmarkFound = false
    private var currentMode = 0

    private var viewMode = 0

    private val appContext: Context = this

    private var isPreview = false
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var pageList: ArrayList<PdfItem?> = ArrayList()
    private var magazineName: String? = null
    private var fileName2: String? = null
    private var category: String? = null
    private var bookmarkList2: ArrayList<Bookmarks> = ArrayList()
    private var pageList2: ArrayList<Any> = ArrayList()
    private var bookmarkFileType: String? = null
    private var goldFlag: String? = null
    private var readType: String? = null
    private var bookmarkPageNo: String? = null
    private val bookmarkEntries = ArrayList<Bookmarks>()
    private var isOffline = false
    private val bookmarkedPages = ArrayList<String>()
    private var ageRating: String? = null
    /**
     * The Calendar is created on the first getCalendar call.
     */
    private val calendar: Lazy<Calendar> = lazy { Calendar.getInstance() }

    override fun onOfflineBookMarkDeleted(
        deleteBookMark: DeleteBookmark?,
        selectedPgNo: String,
        bookMarkId: String?
    ) {
        // Only a "Success" status changes stored bookmarks. A null or any other result is ignored.
        if (deleteBookMark == null || deleteBookMark.status != "Success") return
        try {
            val prefs = UserPrefs.getInstance(this)

            // Each issue keeps one key, and each entry in it has the form "<bookMarkId>___<page>".
            val bookMarks = prefs.getStringSet(
                "Bookmark-$issueId2",
                HashSet()
            )!!

            bookMarks.remove("${bookMarkId}___$selectedPgNo")

            // When the set becomes empty, the key is removed instead of storing an empty set.
            if (bookMarks.isNotEmpty()) {
                prefs.putStringSet("Bookmark-$issueId2", bookMarks)
            } else {
                prefs.removePref("Bookmark-$issueId2")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
        }
    }



    protected fun countBlankPagesBefore(): Int {
        // Mode 0 never subtracts any entries.
        if (currentMode == 0) return 0
        if (viewMode != 1 && (viewMode != 2 || !isDownloading2)) {
            // In two-page layout, view n begins at list index n*2-1, so view 3 scans indices 0 to
            // 4. The scan also stops at the end of the list.
            var currentPreviewPage6 = readerView!!.displayedViewIndex * 2 - 1
            var localBlankPageCount = 0
            var i = 0
            while (i < currentPreviewPage6 && i < pageList.size) {
                // Entries with an empty devicePath are counted so that callers can take them out
                // of the view-to-page mapping.
                if (pageList[i]!!.devicePath == "") {
                    localBlankPageCount++
                }
                i++
            }
            return localBlankPageCount
        }
        // In single-page layout each view is one entry, so view 3 scans indices 0 to 2. Indices
        // past the end of the list are not counted.
        var currentPreviewPage6 = readerView!!.displayedViewIndex
        var localBlankPageCount = 0
        var i = 0
        while (i < currentPreviewPage6) {
            if (i < pageList.size) {
                if (pageList[i]!!.devicePath == "") {
                    localBlankPageCount++
                }
            }
            i++
        }
        return localBlankPageCount
    }

    fun setSelectedPage(value: String?) {
        selectedPage = value
    }

    fun checkPageBookmarks() {
        try {
            bookmarkEntries.clear()
            if (viewMode == 1 || viewMode == 2 && isDownloading2) {
                currentPage3 = readerView!!.displayedViewIndex

            } else {
                // View 0 maps straight to list index 0. Any other view n starts at list index
                // n*2-1, less the empty-path entries before it.
                if (readerView!!.displayedViewIndex == 0) {
                    currentPage3 = readerView!!.displayedViewIndex * 2
                } else {
                    currentPage3 =
                        readerView!!.displayedViewIndex * 2 - 1 - countBlankPagesBefore()
                }

            }
            // Turns the list index into the printed page number, taken from title for pdf entries
            // and from adPageNo for the rest. Non-numeric text throws and is caught by the outer
            // catch.
            if (pageList[currentPage3]!!.type == "pdf") {
                currentPage3 = pageList[currentPage3]!!.title.toInt()
            } else {
                currentPage3 = pageList[currentPage3]!!.adPageNo.toInt()
            }


            // Finds the facing page: an odd page pairs with the one before it, an even page with
            // the one after, so 7 pairs with 6 and 8 pairs with 9. A bookmark on either page
            // counts for both.
            var cPageNeg: String = (currentPage3 - 1).toString()

            if (currentPage3 % 2 == 0) {
                cPageNeg = (currentPage3 + 1).toString()
            }

            var isBookmarked: Boolean = bookmarkedPages.contains(currentPage3.toString())

            // If neither page of the pair is bookmarked, a bookmark is added. Otherwise the
            // matching bookmark is deleted.
            if (!isBookmarked && !bookmarkedPages.contains(cPageNeg)) {
                if (currentPage3 != null) {

                    progressDialog?.show()
                    AddBookMarkTask(
                        this@PDFActivity,
                        userDetails,
                        magazineId2,
                        issueId2,
                        formatType,
                        currentPage3,
                        magazineName,
                        category,
                        this@PDFActivity,
                        currentPage3.toString()
                    ).execute()
                }
            } else {
                bookmarkFound = false
                var k = 0
                // Keeps the last matching entry, and k is the position handed to the delete task.
                for (i in 0 until bookmarkList2.size) {
                    if (currentPage3.toString() == bookmarkList2[i].pi || cPageNeg.equals(
                            bookmarkList2[i].pi,
                            ignoreCase = true
                        )
                    ) {
                        bookmarkEntries.clear()
                        bookmarkEntries.add(bookmarkList2[i])
                        bookmarkFound = true
                        k = i
                    }
                }

                if (bookmarkFound && currentPage3 != null) {
                    try {
                        progressDialog?.show()

                        DeleteBookMarkTask(
                            this@PDFActivity,
                            userDetails,
                            magazineId2,
                            issueId2,
                            bookmarkList2[k].id,
                            currentPage3.toString(),
                            k.toString(),
                            this@PDFActivity
                        ).execute()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.logException(e)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }


    }

    fun isBusy(): Boolean {
        return busy
    }

    protected fun showCurrentPage() {
        val countNulls = countBlankPagesBefore()
        if (viewMode == 1 || viewMode == 2 && isDownloading2) {
            scrollToPage(readerView!!.displayedViewIndex - countNulls, false)
        } else {
            if (readerView!!.displayedViewIndex - countNulls != 0) {
                val ii =
                    readerView!!.displayedViewIndex - countNulls
                // Views beyond half of totalPages are clamped, and an even max is raised to the
                // next odd index. For example, totalPages 20 gives max 10 and position 11.
                val max = totalPages / 2
                if (ii <= max) {
                    // Adjusted view v opens at index v*2-1, so view 3 opens at 5.
                    scrollToPage(
                        (readerView!!.displayedViewIndex - countNulls) * 2 - 1,
                        true
                    )
                } else {
                    var pos = max
                    if (max % 2 == 0) {
                        pos = max + 1
                    }
                    scrollToPage(pos, true)
                }
            } else {
                // Adjusted view 0 always scrolls to index 0.
                scrollToPage(0, true)
            }
        }
    }

    override fun onOfflineBookMarkAdded(
        addBookMarkModel: AddBookMarkModel?,
        selectedPgNo: String,
        bookMarkPosition: Int
    ) {
        // Only a "Success" status records the bookmark. A null or any other result is ignored.
        if (addBookMarkModel == null || addBookMarkModel.status != "Success") return
        val bm = Bookmarks().apply {
            uid = userDetails!!.uuID
            bp = "1"
            it = bookmarkFileType
            id = addBookMarkModel.msg.id
            tit = magazineName
            mid = magazineId2
            ft = formatType
            pi = selectedPgNo
            // Seconds since the epoch.
            bd = (System.currentTimeMillis() / 1000).toString()
            iss_id = issueId2
            bt = "1"
        }
        Log.d("@@#3","OnAddOfflineBookMarksTask: ")
        database?.apply {
            deleteBookmarkSub(bm.id)
            // The row saved before the server reply is keyed "0_offline_<issue>_<page>". Both
            // tables are rewritten with the id the server returned.
            updateBookmark2(bm, "0_offline_${issueId2}_${selectedPgNo}")
            updateBookmark(bm, "0_offline_${issueId2}_${selectedPgNo}")
            // Replaces the entry at the position given to the task. This runs only when database
            // is set, and an out-of-range position throws.
            bookmarkList2.set(bookMarkPosition, bm)
        }
    }

    fun isDownloading2Active(): Boolean {
        return isDownloading2
    }

    fun hasAllFormatFields(formats: ArrayList<Formats>): Boolean {
        // Only the first format is checked, and an empty list fails.
        if (formats.isEmpty()) return false
        val f = formats[0]
        return f.format_type != null &&
                f.path != null &&
                f.path != null &&
                f.number_pages != null &&
                f.preview != null &&
                f.is_rht_lft != null &&
                f.issthree != null &&
                f.is_sei != null &&
                f.bucketname != null &&
                f.enc_pwd != null &&
                f.strPreviewPath != null
    }

    fun getCurrentMode(): Int {
        return currentMode
    }

    fun setInteractiveMode(value: Boolean) {
        interactiveMode = value
    }

    fun computeFitSize(
        aspectW: Int,
        aspectH: Int,
        isPortrait: Boolean
    ): PointF {


        var pageWidth: Float
        var width = displayWidth.toFloat()
        var height = displayHeight.toFloat()
        // Landscape swaps the stored display width and height.
        if (isPortrait) {
            width = displayWidth.toFloat()
            height = displayHeight.toFloat()
        } else {
            width = displayHeight.toFloat()
            height = displayWidth.toFloat()
        }

        var pageHeight: Float
        val aspect = aspectW.toFloat() / aspectH
        // Fits the page aspect inside the box. With a 1080x1920 portrait display and a 3:4 page,
        // the height is floor(1080/0.75)=1440, giving 1080x1440. A 9:20 page would need 2400,
        // which exceeds 1920, so it becomes floor(1920*0.45)=864 by 1920.
        val screenHeight = floor((width / aspect).toDouble()).toFloat()
        if (screenHeight > height) {
            pageHeight = height
            pageWidth = floor((height * aspect).toDouble()).toFloat()
        } else {
            pageWidth = width
            pageHeight = screenHeight
        }


        return PointF(pageWidth, pageHeight)
    }

    fun getCalendar(): Calendar {
        return calendar.value
    }

    fun isPreviewMode(): Boolean {
        return isPreview
    }

    fun setNewRequest(value: Boolean) {
        newRequest = value
    }

    fun getAppContext(): Context {
        return appContext
    }

    fun getSelectedPage(): String? {
        return selectedPage
    }

    fun getDatabase(): MagazineDatabase? {
        return database
    }

    fun isSubscribed(): Boolean {
        val resultText =
            UserPrefs.getInstance(this).getStringWithDefault("ss_allowed", "")!!
        // With no stored value the user is not subscribed. The stored JSON holds an "ids" array,
        // and a match needs a non-empty email equal to one entry, with case counted.
        if (resultText.isEmpty()) return false
        val jsonObject = Gson().fromJson(resultText, JsonObject::class.java)
        val ids = jsonObject.getAsJsonArray("ids")
        for (element in ids) {
            if (userDetails != null && (userDetails!!.usrEmail != null && userDetails!!.usrEmail.length != 0) && userDetails!!.usrEmail == element.asString) {
                return true
            }
        }
        return false
    }

    fun extractTextWords(
        pdfDocument: a_2,
        page: Int, extractCharacter: String, startX: Int,
        startY: Int,
        width: Int,
        height: Int
    ): ArrayList<Array<TextWord>> {
        val chars: ArrayList<TextWord> = ArrayList()
        val lines: ArrayList<Array<TextWord>> = ArrayList()
        var currentWord = TextWord()

        for (i in 0 until extractCharacter.length) {
            val value = extractCharacter[i]
            if (value == '\r' || value == '\n' || value == '\uFFFE'
            ) {
                if (currentWord.text.length > 0) {
                    chars.add(currentWord)
                    currentWord =
                        TextWord()
                }
                if (chars.size > 0) {
                    val textCharsArray = chars.toTypedArray<TextWord>()
                    alignWordRects(textCharsArray)
                    lines.add(textCharsArray)
                }
                chars.clear()
            } else {
                // The position in extractCharacter is passed as the page character index, so the
                // string must hold one entry per page character.
                var charRect =
                    pdfiumCore!!.x(pdfDocument, page, i)
                if (i + 1 < extractCharacter.length) {
                    // Stretch a space up to the start of the next character.
                    if (value == ' ' && extractCharacter.length > i + 1) {
                        if (extractCharacter[i + 1] != '\r') {
                            val charRectNext =
                                pdfiumCore!!.x(pdfDocument, page, i + 1)
                            charRect.top = charRectNext.top
                            charRect.right = charRectNext.left
                        }
                    }
                }
                val charRect2: RectF = pdfiumCore!!.u(
                    pdfDocument, page, startX, startY, width, height,
                    0, charRect
                )
                val textChar =
                    TextChar(charRect2.left, charRect2.top, charRect2.right, charRect2.bottom, value)
                if (textChar.c == ' ') {
                    if (currentWord.text.length > 0) {
                        chars.add(currentWord)
                        currentWord = TextWord()
                    }
                } else {
                    currentWord.append(textChar)
                }
                // Each space also becomes a one-character word of its own, so the gaps between
                // words keep a box.
                if (textChar.c == ' ') {
                    val word = TextWord()
                    word.append(textChar)
                    chars.add(word)
                }
            }
        }

        // Flushes the last word and line, because the text need not end with a line break.
        if (currentWord.text.length > 0) {
            chars.add(currentWord)
        }
        if (chars.size > 0) {
            val textCharsArray =
                chars.toTypedArray<TextWord>()
            alignWordRects(textCharsArray)
            lines.add(textCharsArray)
        }
        return lines
    }

    override fun onMagazineDataLoaded(getMagazineData: GetMagazineData?) {
        try {
            if (getMagazineData != null) {
                magazineData?.add(getMagazineData)
            }

            // When there is no data, the message shown depends on whether a network is available,
            // and nothing is shown once the activity is finishing.
            val dataList = magazineData

            // 1. If MagazineData exists
            if (dataList != null && dataList.isNotEmpty()) {
                // Only the first entry is consulted, and a missing mag_gold becomes "".
                goldFlag = dataList[0]?.mag_gold ?: ""
                // The gating applies only when category is "154", the issue is the latest one,
                // mag_gold is "1" and readType is "7". Stored gold access, smart zone access or
                // the fromSRZ extra still lets the issue open, and every other case opens it
                // directly.
                val category = dataList[0]?.pcat

                // 2. If category-id is 154
                if (category == "154") {
                    val latestId = dataList[0]?.latest_issue_id ?: ""

                    // 3. If latest id is same as launched issue id
                    if (latestId == issueId2) {
                        val magGold = dataList[0]?.mag_gold

                        // 5. If mag_gold is 1 and the read type is 7
                        if (magGold == "1" && readType == "7") {

                            // 6. Check gold access from DB
                            if (database?.hasActiveGoldAccess(userDetails?.uuID ?: "", "1") == true) {
                                loadIssueDetails(savedState)
                                return
                            }

                            // No access in DB and not opened from SRZ
                            val evrivoAccessible = database!!.isEvriVoAccessible(magazineId2)
                            if (!evrivoAccessible && !intent.getBooleanExtra("fromSRZ", false)) {
                                // Load the magazine's issues only once
                                if (!isDownloading) {
                                    // isDownloading makes the issue list load only once. A later
                                    // call applies the data that is already loaded.
                                    val task = IssuesLoaderTask("GetMagazineIssuesTask")
                                    task.attachActivity(appContext, true)
                                    isDownloading = true
                                    task.execute(magazineId2 ?: "")
                                } else {
                                    applyMagazineData()
                                }
                                return
                            }
                        }
                    }
                }

                // Default case
                loadIssueDetails(savedState)
                return
            }

            // Handle missing or empty result
            if (!AppUtils.hasActiveTransport(this)) {
                if (!isFinishing) {
                    val msg = appContext.resources.getString(R.string.please_check_your_internet)
                    showErrorScreen(msg)
                }
            } else {
                if (!isFinishing) {
                    val msg = appContext.resources.getString(R.string.error_fetching)
                    showErrorScreen(msg)
                }
            }
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }


    companion object {
        private val MAX_ZOOM: Int

        /**
         * Builds five random characters followed by the current time in epoch seconds.
         */
        private fun buildId(): String {
            val CHAR_LIST = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val RANDOM_STRING_LENGTH = 5
            val stringBuilder = StringBuilder()
            val rnd = Random()
            var i = 0
            while (i < RANDOM_STRING_LENGTH) {
                val index = rnd.nextInt(CHAR_LIST.length)
                stringBuilder.append(CHAR_LIST[index])
                i++
            }
            val currentTs = (System.currentTimeMillis() / 1000).toString()
            return stringBuilder.toString() + currentTs
        }
    }
}
