package com.talvarex.evrorex.pdf

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.talvarex.evrorex.R
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.PurchaseDialogFragment
import reader.articles.EZReaderPlusDialogListener
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.PreferenceStore
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import java.util.ArrayList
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

    private var configChanged = false
    private var isFromShare = false
    private var isDownloading2 = false
    private var orientation: String? = null
    private var addedPageCount = 0
    private var lastDisplayedPage = 0
    private var currentMode = 0
    private var viewMode = 0
    private var clipPageNo = 0
    private var isPreview = false
    private var displayMetrics: DisplayMetrics? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var tapTargetPrompt: MaterialTapTargetPrompt? = null
    private var readerView: ReaderView? = null
    private var dialogFragment2: IssueDialogFragment? = null
    private var readerFlag = false

    private var articleId: String? = null
    private var pageList2: ArrayList<*>? = null
    private var issueTitle: String? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var contentKey: String? = null
    private var isFullscreen = false
    private var optionsContainer: LinearLayout? = null
    private var controlLayout: LinearLayout? = null
    private var landscapeOptionsView: LinearLayout? = null
    private var bottomBar: LinearLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private val appContext: Context = this

    companion object {
        // Five random characters followed by the current time in seconds
        private fun generateRandomId(): String {
            val builder = StringBuilder()
            val random = Random()
            for (i in 0 until 5) {
                // nextInt(59) spans indices 0 to 58, matching the 59 characters of this alphabet.
                builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(59)])
            }
            val seconds = (System.currentTimeMillis() / 1000).toString()
            return builder.toString() + seconds
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Returns early when the stored code already matches the new orientation ("1" portrait,
        // "2" landscape). Code "3" never matches, so landscape in page mode 3 always runs the full
        // update.
        if ((orientation == "1" && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
            (orientation == "2" && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return
        }
        // Set only after the early return, so a matching orientation leaves it unchanged.
        configChanged = true
        if (isFromShare && tapTargetPrompt != null) {
            tapTargetPrompt!!.l()
        }

        if (readerView != null) {
            val p = PreferenceStore.getInstance(this)
            // Page mode falls back to the current viewMode when nothing is stored.
            isDownloading2 = p.getIntWithDefault("reader_page_mode", viewMode) == 3

            // Minimum zoom rises to zoomLimit only in landscape with page mode 3; the current
            // scale is reset to that minimum.
            ReaderView.minScale = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && isDownloading2) {
                ReaderView.zoomLimit
            } else {
                1f
            }
            ReaderView.scale = ReaderView.minScale
            // Requires displayMetrics to be set; screen size is refreshed because width and height
            // change on rotation.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            screenHeight = displayMetrics!!.heightPixels
            screenWidth = displayMetrics!!.widthPixels

            val isPdfSearch = readerView!!.displayedView is WebPageView
            var pages = 2

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                viewMode = 1
                landscapeOptionsView!!.visibility = View.GONE
                // Old option views are removed before the orientation layout is added, and
                // bindViews takes the new view.
                optionsContainer!!.removeAllViews()
                val infl = LayoutInflater.from(appContext)
                val `in` = infl.inflate(R.layout.pdf_reader_options_new, null)
                optionsContainer!!.gravity = Gravity.CENTER
                optionsContainer!!.addView(`in`)
                bindViews(`in`)
                bottomBar!!.orientation = LinearLayout.VERTICAL
                bottomBar!!.findViewById<View>(R.id.single_double_page_switch).visibility = View.GONE
                pages = 2
            } else {
                viewMode = 2
                optionsContainer!!.removeAllViews()
                val infl = LayoutInflater.from(appContext)
                val `in` = infl.inflate(R.layout.pdf_reader_options_land, null)
                optionsContainer!!.gravity = Gravity.CENTER_HORIZONTAL
                optionsContainer!!.addView(`in`)
                bindViews(`in`)
                pages = 1
                landscapeOptionsView!!.visibility = View.VISIBLE
            }

            // With currentMode 0 no offset applies; otherwise later index maths subtracts the
            // counted pages.
            val extraDouble = if (currentMode == 0) 0 else {
                // Pages before the current view; e.g. displayedViewIndex 3 gives 5 when pages is
                // 2, or 3 when pages is 1.
                val pagesBefore = if (pages == 2) {
                    (readerView!!.displayedViewIndex * 2) - 1
                } else {
                    readerView!!.displayedViewIndex
                }
                countLocalPagesBefore(pagesBefore)
            }

            // In page mode 3 the index is reassigned unchanged, skipping the page conversion
            // below.
            if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && isDownloading2) {
                readerView!!.displayedViewIndex = readerView!!.displayedViewIndex
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait index doubles the clip page; e.g. clipPageNo 4, extraDouble 0 gives 7,
                // or 8 when a WebPageView is shown. Negative results are clamped to 0.
                var page = if (isPdfSearch) {
                    (clipPageNo * 2) - extraDouble
                } else {
                    (clipPageNo * 2) - 1 - extraDouble
                }
                if (page < 0) page = 0
                // Preview always uses the doubled index without the minus one, replacing the value
                // just computed.
                if (isPreview) {
                    page = (clipPageNo * 2) - extraDouble
                    if (page < 0) page = 0
                }
                readerView!!.displayedViewIndex = page
            } else {
                // Landscape index is the ceiling of half the adjusted clip page, then the offset
                // is added back; e.g. clipPageNo 7, extraDouble 0 gives 4, and clipPageNo 6 gives
                // 3.
                val page = if ((clipPageNo - extraDouble) % 2 == 0) {
                    (clipPageNo - extraDouble) / 2
                } else {
                    (clipPageNo - extraDouble) / 2 + 1
                }
                readerView!!.displayedViewIndex = page + extraDouble
            }

            // The code is parsed with toInt() when saved, so it must stay numeric: "1" portrait,
            // "3" landscape in page mode 3, "2" other landscape.
            orientation = if (viewMode == 1) {
                "1"
            } else if (viewMode == 2 && isDownloading2) {
                "3"
            } else {
                "2"
            }

            if (readerView != null) {
                val preferences = getPreferences(Context.MODE_PRIVATE)
                val editor = preferences.edit()
                // The saved page is keyed by magazine and issue and excludes added pages; e.g.
                // index 10 with addedPageCount 2 stores 8.
                if (viewMode == 1 || (viewMode == 2 && isDownloading2)) {
                    editor.putInt("page$magazineId2$issueId2", lastDisplayedPage - addedPageCount)
                } else {
                    editor.putInt("page$magazineId2$issueId2", readerView!!.displayedViewIndex - addedPageCount)
                }
                editor.putInt("currentAddPageCount", addedPageCount)
                editor.putInt("currentOrientation$magazineId2$issueId2", (orientation!!).toInt())
                editor.apply()
                // reader_page_mode is written only outside portrait, so a stored 2 or 3 survives a
                // turn to portrait and is read back on the next rotation.
                if (viewMode != 1) {
                    val p2 = PreferenceStore.getInstance(this)
                    p2.putInt("reader_page_mode", (orientation!!).toInt())
                }
            }

            refreshDisplayedPage()

            // Dialog width is a fraction of the real screen width; e.g. 1080 px portrait with
            // articleId "1" gives 972.
            if (dialogFragment2 != null && !isFinishing) {
                if (dialogFragment2!!.isAdded) {
                    val display = windowManager.defaultDisplay
                    val outMetrics = DisplayMetrics()
                    display.getRealMetrics(outMetrics)
                    val width = outMetrics.widthPixels
                    if (orientation == "1" && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (articleId.equals("1", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else if (articleId.equals("2", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .7).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .5).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        }
                    } else {
                        if (articleId.equals("1", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .5).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else if (articleId.equals("2", ignoreCase = true)) {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .4).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        } else {
                            dialogFragment2!!.dialog!!.window!!.setLayout((width * .2).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                        }
                    }
                }
            }
        }
    }

    private fun bindViews(inflated: View?) {
    }

    protected fun countLocalPagesBefore(currentItem: Int): Int {
        return 0
    }

    fun refreshDisplayedPage() {
    }
}
