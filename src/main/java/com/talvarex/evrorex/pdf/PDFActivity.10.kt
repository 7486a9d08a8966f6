package com.talvarex.evrorex.pdf

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.AddBookMarkTask.AddBookMarkListener
import app.bookmark.DeleteBookMarkTask.BookMarkDeleteListener
import app.bookmark.AddOfflineBookMarkTask.OfflineBookMarkAddListener
import app.bookmark.DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener
import app.database.MagazineDatabase
import com.talvarex.evrorex.PurchaseDialogFragment.PurchaseCallback
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.IssueDialogFragment.OnConfirmListener
import com.talvarex.evrorex.fragment.ReaderSettingsSheet.ReaderSettingsListener
import com.talvarex.evrorex.models.Bookmarks
import com.talvarex.evrorex.models.GetMagazineData
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask.ToggleListener
import com.talvarex.evrorex.task.IssuesLoaderTask.IssuesListener
import com.talvarex.evrorex.task.MagazineMetaDataTask.MagazineDataListener
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.utils.PreferenceStore
import com.flurry.android.FlurryAgent
import reader.articles.EZReaderPlusDialogListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Random

class PDFActivity : AppCompatActivity(), MagazineDataListener,
    ReaderSettingsListener, ToggleListener,
    OnConfirmListener, PurchaseCallback, EZReaderPlusDialogListener,
    AddBookMarkListener,
    BookMarkDeleteListener,
    OfflineBookMarkAddListener,
    OfflineBookMarkDeleteListener,
    IssuesListener {
    private var currentPage = 0
    private var landscapeOptionsView: LinearLayout? = null

    private var autoFit = false

    private var totalPages = 0

    private var firstTime = true
    private var viewSwitcher: ViewSwitcher? = null

    private var userDetails: UserDetails? = null

    private var isBookmarked = false

    private var isReady = false

    private var isDownloaded = false

    private var fetchTask: ClipShareTask? = null
    private var pendingTask: PageRenderer? = null

    private var bookmarkButton: ImageView? = null
    private var actionButton: Button? = null

    companion object {
        // Five random characters followed by the current Unix time in seconds.
        private fun generateId(): String {
            val sb = StringBuilder()
            val rng = Random()
            for (i in 0..4) {
                // rng.nextInt(59) returns 0..58, matching the 59 characters of this alphabet.
                sb
                    .append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rng.nextInt(59)]
                    )
            }
            return sb.toString() + (System.currentTimeMillis() / 1000).toString()
        }
    }

    private var contentKey: String? = null

    private var issueTitle: String? = null

    private var bookTitle: String? = null

    private var isHighlightMode = false

    private var bottomBar2: LinearLayout? = null

    private var isBookmarked3 = false

    private var bottomLayout2: LinearLayout? = null

    private var selectedIndex = 0

    private var isBookmarked4 = false

    private var magazineData: ArrayList<GetMagazineData>? = null

    private var database: MagazineDatabase? = null

    private var lastPageTitle: String? = null
    private var issueSharePrefs: SharedPreferences? = null
    private var currentMode = 0
    private var sourceType: String? = null
    private var issueShareEditor: SharedPreferences.Editor? = null
    private var viewMode = 0

    private var isFromShare = false
    private var thumbnailList: RecyclerView? = null

    private var loadTask: LoadTask? = null
    private var orientation = ""
    private var touchRunnable: Runnable? = null

    private var fileName2: String? = null

    private var category: String? = null

    private var readType: String? = null

    private var magazineId2 = ""

    private var issueId2 = ""

    private var pageList = ArrayList<PdfItem>()
    private var bookmarkFileType = ""

    private var bookmarkList2 = ArrayList<Bookmarks>()

    private val bookmarkedPages = ArrayList<String>()
    private val articles = ArrayList<Any>()
    private var articleAvailable: String? = null

    private var isPreview = false

    private var goldFlag: String? = null

    private var startTime = 0L

    private fun resolvePreview() {
        if (database == null) {
            database = MagazineDatabase(this)
            database!!.openDatabase()
            userDetails = database!!.userDetails
        }
        if (currentFilePath.contains("free") || currentFilePath.contains("Free") || currentFilePath.contains(
                "FREE"
            )
        ) {
            if (isBookmarked) {
                isPreview = false
                PreferenceStore.getInstance(this).putBoolean("ispreview", false)
                readType = "5"
            }
        }
        else if (goldFlag.equals("1", ignoreCase = true) && isBookmarked) {
            val gold = database!!.hasActiveGoldAccess(userDetails!!.uuID, "1")
            if (gold) {
                isPreview = false
                PreferenceStore.getInstance(this).putBoolean("ispreview", false)
                readType = "1"
                PreferenceStore.getInstance(this).putStringValue("Article_Read_Type", "1")
            } else {
                val goldList = database!!.getMagGold(userDetails!!.uuID, "2")
                if (goldList.size > 0) {
                    // Only the last gold entry in the list is consulted; earlier entries are
                    // ignored.
                    val goldItem = goldList[goldList.size - 1]
                    val ids =
                        goldItem.mids.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (mid in ids) {
                        if (mid == magazineId2) {
                            isPreview = false
                            PreferenceStore.getInstance(this).putBoolean("ispreview", false)
                            readType = "2"
                            articleAvailable = magazineData?.get(0)?.isArticleAvailable ?: "0"
                            break
                        }
                    }
                }
                // The preview fallback runs only when no magazine id in that entry matched.
                if (isPreview) {
                    handlePreviewAccess()
                }
            }
        }
        else {
            handlePreviewAccess()
        }
        // Purchase and subscription checks run after the branches above and can still lift preview
        // in any of them.
        if (isPreview) {
            if (database!!.getPurchasedIssueIds(magazineId2).contains(issueId2)) {
                isPreview = false
                PreferenceStore.getInstance(this).putBoolean("ispreview", false)
                readType = "4"
            } else if (fileName2.equals("0", ignoreCase = true)) {
                if (bookTitle != null && !bookTitle!!.isEmpty()) {
                    // bookTitle must be a numeric string here; toLong throws NumberFormatException
                    // otherwise.
                    val issueTime = bookTitle!!.toLong()
                    val issues = database!!.getSubscribedIssues(magazineId2)
                    for (i in issues.indices) {
                        val startTime = issues[i].startDate.toLong()
                        val startCompare = java.lang.Long.valueOf(issueTime).compareTo(startTime)
                        val endTime = issues[i].endDate.toLong()
                        val endCompare = java.lang.Long.valueOf(issueTime).compareTo(endTime)
                        // Long.compareTo yields only -1, 0 or 1, so this accepts startDate <=
                        // issueTime <= endDate, inclusive at both ends.
                        if (startCompare != -1 && endCompare != 1) {
                            isPreview = false
                            PreferenceStore.getInstance(this).putBoolean("ispreview", false)
                            readType = "3"
                            break
                        }
                    }
                }
            }
        }

        // isHighlightMode is set afterwards so the load task starts at most once per activity
        // instance.
        if (articleAvailable == "1" && !isHighlightMode) {
            val task = EasyReadLoadTask()
            task.execute(issueId2, magazineId2, userDetails!!.storeID)
            println("PdfActivity EasyReader called $issueId2,$magazineId2")
            isHighlightMode = true
        }

        if (isPreview && this.sourceType.equals("bookmark", ignoreCase = true) && isFromShare) {
            showPurchaseDialog()
        }
    }

    private fun checkShareLimit(): Boolean {
        // A failure in analytics logging is only logged and never stops the limit check.
        try {
            FlurryAgent.onStartSession(this)
            val tracker = FlurryTracker(this)
            tracker.logShareIssue(userDetails!!.userID, issueId2)
            FlurryAgent.onEndSession(this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        val prefs = issueSharePrefs

        var counter = prefs!!.getInt(issueId2, 0)

        val df = SimpleDateFormat("dd/MM/yyyy")

        val now = Calendar.getInstance().time
        val Currentdate = df.format(now)

        val prevDate = prefs.getString("Date-$issueId2", "")

        // The counter resets only when the stored date is an earlier day; a date that fails to
        // parse keeps the old count.
        if (prevDate != "") {
            try {
                val d1 = SimpleDateFormat("dd/MM/yyyy").parse(prevDate)
                val d2 = SimpleDateFormat("dd/MM/yyyy").parse(Currentdate)

                if (d2.after(d1) && d2 != d1) {

                    counter = 0

                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // Ten shares per issue per day: with counter at 10 the dialog is shown, false is returned
        // and nothing is written.
        if (counter >= 10) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
            builder.setTitle(this.resources.getString(R.string.sharing_limit_reached))
            builder.setMessage(this.resources.getString(R.string.already_shared))
            builder.setPositiveButton(this.resources.getString(R.string.ok_small)) { dialog, which ->
                dismissDialog(
                    dialog,
                    which
                )
            }

            val alert = builder.create()
            alert.show()
            return false
        } else {
            val editor = issueShareEditor

            // The count and today's date are written together so the next call can tell whether
            // the day has changed; apply writes asynchronously.
            editor!!.putInt(issueId2, counter + 1)

            editor.putString("Date-$issueId2", Currentdate)

            editor.apply()


            return true
        }

    }

    private fun elapsedSeconds(): String {
        // Integer division truncates, e.g. 2999 ms gives "2".
        return ((System.currentTimeMillis() - startTime) / 1000).toString()
    }

    private var currentFilePath = ""

    private fun refreshBookmarkIcon() {
        if (database == null) {
            database = MagazineDatabase(this)
            database!!.openDatabase()
        }
        bookmarkedPages.clear()
        bookmarkList2 = database!!.getBookmarks(
            database!!.userDetails.uuID,
            bookmarkFileType,
            issueId2,
            userDetails!!.ageRating
        )
        for (bookmark in bookmarkList2) {
            bookmarkedPages.add(bookmark.pi)
        }
        if (this.findViewById<View?>(R.id.bookmarkButton) != null) {
            bookmarkButton = this.findViewById<View?>(R.id.bookmarkButton) as ImageView?
            // Index of the facing page in a two-page spread
            var pi = 0
            // pi is only paired when the current page is not among the last currentMode entries;
            // otherwise it stays 0 and page 0 is checked as the facing page.
            if (currentPage < pageList.size - currentMode) {
                // Even pages pair with the next page and odd pages with the previous one, e.g. 4
                // pairs with 5 and 7 pairs with 6.
                pi = if (currentPage % 2 == 0) {
                    currentPage + 1
                } else {
                    currentPage - 1
                }
            }
            val nextPi = pi.toString()
            if (!bookmarkedPages.contains("" + currentPage) && !bookmarkedPages.contains(nextPi)) {
                bookmarkButton!!.setImageResource(R.drawable.bookmark)
            } else if (currentPage > pageList.size || pi > pageList.size) {
                bookmarkButton!!.setImageResource(R.drawable.bookmark_done)
            } else {
                // Each index is bounds-checked before use, and only "pdf" items turn the icon on;
                // if neither page is a "pdf" item, the icon keeps its previous image.
                if (currentPage < pageList.size) {
                    val item = pageList[currentPage]

                    if (item.type == "pdf") bookmarkButton!!.setImageResource(R.drawable.bookmark_done)
                }
                if (pi < pageList.size) {
                    val item = pageList[pi]

                    if (item.type == "pdf") bookmarkButton!!.setImageResource(R.drawable.bookmark_done)
                }
            }
        }
    }

    private var coverImage: String? = null

    private var articleId: String? = null

    private fun saveOrientationAndFinish(view: View?) {
        val prefs = getPreferences(MODE_PRIVATE)

        val edit = prefs.edit()
        // Orientation is saved per magazine and issue; orientation must hold an integer string by
        // now, since toInt throws on "".
        edit.putInt(
            "currentOrientation" + magazineId2 + issueId2,
            orientation.toInt()
        )
        edit.apply()
        // View mode 1 leaves the global page mode untouched; the global orientation is written in
        // every mode.
        if (this.viewMode != 1)
            PreferenceStore.getInstance(this).putInt("reader_page_mode", orientation.toInt())
        PreferenceStore.getInstance(this).putInt("reader_orientation",orientation.toInt())

        // Bookmark callers outside the issue screen get result code 104 with an empty Intent; all
        // others get 150 with the built intent.
        if (this.sourceType.equals("bookmark", ignoreCase = true) && !isIssueScreen) {
            buildResultIntent()
            setResult(104, Intent())
            finish()
        } else {
            val intent = buildResultIntent()
            setResult(150, intent)
            finish()
        }
    }

    private fun showHud(view: View?) {
        if (isDownloaded) {
            actionButton!!.setBackgroundResource(R.drawable.hide)
            showControls()
        } else {
            actionButton!!.setBackgroundResource(R.drawable.show)
            showControls2()
        }
    }

    private var isIssueScreen = false

    private fun openPlayStore(dialog: DialogInterface, which: Int) {
        val packageName = this.packageName
        // The market: scheme needs an installed store app; without one the web listing is opened
        // instead.
        try {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
        dialog.cancel()
        finish()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onExitClick(view: View?) {

        // After more than 10 app launches, outside preview, the first time this runs sets the flag
        // and returns, so the reader stays open.
        if (PreferenceStore.getInstance(this).getAppCount() > 10 && !isPreview && PreferenceStore.getInstance(this).isFirstTime()==false) {
            PreferenceStore.getInstance(this).setFirstTime(true)
            return
        }
        var time = System.currentTimeMillis() - PreferenceStore.getInstance(this).getRateUsTime()
        // 15 days in milliseconds is 1,296,000,000; past that, outside preview and with the rate
        // dialog flag set, exit is skipped.
        if (time > (15L * 24L * 60L * 60L * 1000L) && !isPreview && PreferenceStore.getInstance(
                this
            ).isRateDialogShown()!!
        ) return

        if (this.sourceType.equals("bookmark", ignoreCase = true) && !isIssueScreen) {
            buildResultIntent()
            setResult(104, Intent())
            finish()
        } else {
            val intent = buildResultIntent()
            setResult(150, intent)
            finish()
        }
    }
}
