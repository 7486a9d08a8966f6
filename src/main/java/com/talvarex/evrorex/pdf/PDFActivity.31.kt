package com.talvarex.evrorex.pdf

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.ReaderSettingsSheet.ReaderSettingsListener
import com.talvarex.evrorex.fragment.IssueDialogFragment.OnConfirmListener
import com.talvarex.evrorex.PurchaseDialogFragment.PurchaseCallback
import com.talvarex.evrorex.task.IssuesLoaderTask.IssuesListener
import com.talvarex.evrorex.task.MagazineMetaDataTask.MagazineDataListener
import com.talvarex.evrorex.task.FavoriteToggleTask.ToggleListener
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import reader.articles.EZReaderPlusDialogListener
import app.bookmark.AddBookMarkTask.AddBookMarkListener
import app.bookmark.DeleteBookMarkTask.BookMarkDeleteListener
import app.bookmark.AddOfflineBookMarkTask.OfflineBookMarkAddListener
import app.bookmark.DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener
import java.util.HashMap
import java.util.Random

class PDFActivity : AppCompatActivity(), IssuesListener, ReaderSettingsListener, ToggleListener, OnConfirmListener, PurchaseCallback, AddBookMarkListener, BookMarkDeleteListener, OfflineBookMarkAddListener, OfflineBookMarkDeleteListener, MagazineDataListener, EZReaderPlusDialogListener {

    private var isHeartClickedJustNow = false
    private var setAsBg = false
    private var isSearchViewExpanded = false
    private var serviceValues: Array<String>? = null
    private var displayMetrics: DisplayMetrics? = null
    private var issueRecycleView: RecyclerView? = null
    private var issueListView: RecyclerView? = null
    private var actionButton: Button? = null
    private var magazineNameRead: String? = null
    private var issueName: String? = null
    private var squareImg = false
    private var isrefresh = false
    private var counter = 0
    private var isTryAgain = false
    private var seekLay: LinearLayout? = null
    private var isHeartClicked = false
    private var token: String? = null
    private val catid: String
    private val activityContext: Context
    private val REQ_CODE_PLUS_PAGE_VIEW: Int
    private val REQ_CODE_PLUS_PRODUCT_PURCHASE: Int
    private val REQ_CODE_LOGIN: Int
    private val REQ_CODE_SUBSCRIPTION: Int
    private var isLoading = false
    private var fromWhere: String? = null

    companion object {
        // Five random alphanumeric characters followed by the current Unix time in seconds
        private fun generate(): String {
            val idBuilder: StringBuilder = StringBuilder()
            val randomGenerator: Random = Random()
            for (i in 0 until 5) {
                val alphanumericSet = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                val randomIndex = randomGenerator.nextInt(alphanumericSet.length)
                idBuilder.append(alphanumericSet[randomIndex])
            }
            // Integer division drops the milliseconds, so 12345 ms gives "12" and the id changes
            // at most once a second apart from the random prefix.
            val seconds: String = (System.currentTimeMillis() / 1000).toString()
            return idBuilder.toString() + seconds
        }
    }

    inner class ThumbnailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val galleryLayout: LinearLayout = itemView.findViewById(R.id.layout_thumnail_gallery)
        val thumbImage: ImageView = itemView.findViewById(R.id.thumb_image)
        val pageNumberView: TextView = itemView.findViewById(R.id.page_no1)
        val thumbFrame: FrameLayout = itemView.findViewById(R.id.thumb_image_frame)
        val easyReadIcon: ImageView = itemView.findViewById(R.id.is_easy_read_available)
        val videoIcon: ImageView = itemView.findViewById(R.id.is_video_available)
        var thumbParams: LinearLayout.LayoutParams? = null
        var labelParams: LinearLayout.LayoutParams? = null
        private val topMargin: Int = AppUtils.convertDpToPixel(15f, this@PDFActivity).toInt()

        /**
         * Each holder builds its own LayoutParams objects, so the gravity and margins that
         * bindThumbnail sets on them affect only this holder.
         */
        init {
            // A compactMode of "1" gives the smaller size set. Either way the label box is 15 dp
            // wider and 35 dp taller than the thumbnail frame. Sizes are in dp and converted with
            // the screen density, so 85 dp becomes 170 px at density 2.0.
            if (compactMode == "1") {
                val layoutWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    85f,
                    resources.displayMetrics
                ).toInt()
                val layoutHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120f,
                    resources.displayMetrics
                ).toInt()
                thumbParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
                thumbParams!!.topMargin = topMargin

                val labelWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    resources.displayMetrics
                ).toInt()
                val labelHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    155f,
                    resources.displayMetrics
                ).toInt()
                labelParams = LinearLayout.LayoutParams(labelWidth, labelHeight)
            } else {
                val layoutWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    125f,
                    resources.displayMetrics
                ).toInt()
                val layoutHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    160f,
                    resources.displayMetrics
                ).toInt()
                thumbParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
                thumbParams!!.topMargin = topMargin

                val labelWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    140f,
                    resources.displayMetrics
                ).toInt()
                val labelHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    195f,
                    resources.displayMetrics
                ).toInt()
                labelParams = LinearLayout.LayoutParams(labelWidth, labelHeight)
            }
        }
    }

    /**
     * Feeds the page thumbnail strip. When a page is highlighted, its thumbnail and the next one
     * are coloured together as a spread.
     */
    inner class ThumbnailAdapter : RecyclerView.Adapter<ThumbnailHolder>() {
        private var selectedIndex = 0
        private var isHighlighted = false
        private var pendingScrollIndex = -1
        private val horizontalPadding = AppUtils.convertDpToPixel(3f, this@PDFActivity).toInt()
        private val leftMarginSize = AppUtils.convertDpToPixel(35f, this@PDFActivity).toInt()

        fun highlightPage(pageIndex: Int, highlight: Boolean) {
            // Clears any pair marker left from an earlier pass before every item is rebound.
            pendingScrollIndex = -1
            thumbnailList!!.scrollToPosition(pageIndex)
            selectedIndex = pageIndex
            isHighlighted = highlight
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pdfactivity_thumbnail, null)
            return ThumbnailHolder(view)
        }

        override fun onBindViewHolder(holder: ThumbnailHolder, position: Int) {
            bindThumbnail(holder, position)
        }

        fun bindThumbnail(holder: ThumbnailHolder, position: Int) {
            try {
                val pdfItem = pageLinks[position]

                holder.videoIcon.visibility = if (pdfItem.isVideoAvailable) View.VISIBLE else View.GONE
                holder.easyReadIcon.visibility = if (pageLinks[position].isEasyRead) View.VISIBLE else View.GONE

                if (position == selectedIndex) {
                    if (isHighlighted) {
                        if (position == 0) {
                            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                        } else if (position == pageLinks.size - 1) {
                            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                        } else {
                            holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                            // A highlighted middle page marks the next position, so that thumbnail
                            // is also coloured when it is bound. The first and last pages stand
                            // alone.
                            pendingScrollIndex = selectedIndex + 1
                        }
                    } else {
                        holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                    }
                } else {
                    holder.thumbImage.setBackgroundResource(R.drawable.borderxmlplain)
                }

                // This consumes the marker set above, so only one neighbour picks up the
                // highlight.
                if (pendingScrollIndex != -1 && pendingScrollIndex == position) {
                    pendingScrollIndex = -1
                    holder.thumbImage.setBackgroundColor(ContextCompat.getColor(this@PDFActivity, R.color.magColor))
                }

                if (pdfItem.devicePath != "") {
                    // A non-numeric path throws here. The catch below ends binding for this item,
                    // so its padding, gravity, label and image are not updated.
                    val pageNum = Integer.parseInt(pdfItem.devicePath)
                    // The parity of the stored page number decides which side of a spread the page
                    // sits on. A reading direction of "1" mirrors the sides.
                    if (pageNum % 2 == 0) {
                        // Inner-edge padding is dropped on highlighted spreads so the two
                        // thumbnails touch. The first page has no partner on that side and keeps
                        // padding on all four edges.
                        if (position != 0 && isHighlighted) {
                            if (getReadingDirection().equals("1", ignoreCase = true)) {
                                holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, 0, horizontalPadding)
                            } else {
                                holder.thumbImage.setPadding(0, horizontalPadding, horizontalPadding, horizontalPadding)
                            }
                        } else {
                            holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                        }
                        if (getReadingDirection().equals("1", ignoreCase = true)) {
                            holder.thumbParams!!.gravity = Gravity.RIGHT
                        } else {
                            holder.thumbParams!!.gravity = Gravity.LEFT
                        }
                    } else {
                        // An odd page drops its other inner edge, except the last page, which
                        // keeps full padding.
                        if (position != pageLinks.size - 1 && isHighlighted) {
                            if (getReadingDirection().equals("1", ignoreCase = true)) {
                                holder.thumbImage.setPadding(0, horizontalPadding, horizontalPadding, horizontalPadding)
                            } else {
                                holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, 0, horizontalPadding)
                            }
                        } else {
                            holder.thumbImage.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                        }
                        if (getReadingDirection().equals("1", ignoreCase = true)) {
                            holder.thumbParams!!.gravity = Gravity.LEFT
                        } else {
                            holder.thumbParams!!.gravity = Gravity.RIGHT
                        }
                    }
                }

                // Only the first item gets the 35 dp start-side offset. The others reset it to 0
                // because holders are recycled and may still carry it from position 0.
                if (position == 0) {
                    if (getReadingDirection().equals("1", ignoreCase = true)) {
                        holder.labelParams!!.rightMargin = leftMarginSize
                    } else {
                        holder.labelParams!!.leftMargin = leftMarginSize
                    }
                } else {
                    if (getReadingDirection().equals("1", ignoreCase = true)) {
                        holder.labelParams!!.rightMargin = 0
                    } else {
                        holder.labelParams!!.leftMargin = 0
                    }
                }

                holder.galleryLayout.layoutParams = holder.labelParams
                holder.thumbFrame.layoutParams = holder.thumbParams
                holder.pageNumberView.text = pageLinks[position].title

                if (isRotated) {
                    holder.pageNumberView.gravity = Gravity.START
                    holder.pageNumberView.gravity = Gravity.START
                    holder.pageNumberView.setPadding(AppUtils.convertDpToPixel(12f, this@PDFActivity).toInt(), 0, 0, 0)
                } else {
                    holder.pageNumberView.setPadding(0, 0, 0, 0)
                    holder.pageNumberView.gravity = Gravity.CENTER
                }

                documentHelper!!.loadImageDefault(
                    pageLinks[position].thumbNailURL, holder.thumbImage, 0
                )

                holder.itemView.setOnClickListener { onThumbnailClick(position, it) }

            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.logException(e)
            }
        }

        /**
         * Handles a tap on a thumbnail page item.
         */
        private fun onThumbnailClick(position: Int, view: View?) {
            val selectedPdfItem = pageLinks[position]
            // indexOf returns the first equal item, so targetPosition can be lower than position
            // when entries compare equal.
            val targetPosition = pageLinks.indexOf(selectedPdfItem)
            val viewIndex = getReaderView()!!.displayedViewIndex
            // Tapping the page already shown does nothing, not even tracking.
            if (targetPosition != viewIndex) {
                val params = HashMap<String, String>()
                params["OS"] = "Android"
                params["Engagement"] = "MRP - Thumbnail Click"
                params["Page"] = "Magazine Reader Page"
                AppUtils.trackEvent(this@PDFActivity, params)
                setAutoFit(true)
                // Zoom is reset to the minimum before jumping, so the new page opens fully fitted.
                ReaderView.scale = ReaderView.minScale

                // Pages without a device path up to the tapped one shift the reader index
                var blankPagesCount = 0

                if (getPageMode() != 0) {
                    if (targetPosition >= 0) {
                        // The range is inclusive of the tapped page, so a blank tapped page counts
                        // too. Page mode 0 skips the adjustment entirely.
                        for (i in 0..targetPosition) {
                            if (getPageItems()[i]!!.devicePath == "") {
                                blankPagesCount += 1
                            }
                        }
                    }
                }
                if (getReadingMode() == 2) {
                    if (getReaderView()!!.displayedView != null && getReaderView()!!.displayedView is PDFPageView) {
                        if (position != 0) {
                            // The tab index is one behind the thumbnail position, less the local
                            // pages before it. The first thumbnail leaves the tab unchanged.
                            setTabIndex(position - 1 - (countLocalPagesBefore(position - 1)))
                        }
                    }
                }

                // Here two pages share a view after a lone cover, so position 0 maps to view 0,
                // positions 1 and 2 to view 1, and 3 and 4 to view 2 (3/2+1 = 2, 4/2 = 2). Blank
                // pages then push the index further.
                if (getReadingMode() != 1 && !(getReadingMode() == 2 && isDoublePage())) {
                    // Views are rebound before the index is set, so the jump lands on freshly
                    // bound views.
                    getReaderView()!!.rebindViews()
                    if (position % 2 != 0) {
                        getReaderView()!!.displayedViewIndex = (position / 2) + 1 + blankPagesCount
                    } else {
                        getReaderView()!!.displayedViewIndex = (position / 2) + blankPagesCount
                    }
                } else {
                    // Mode 1, and mode 2 in double-page form, map thumbnails to views one to one.
                    getReaderView()!!.rebindViews()
                    getReaderView()!!.displayedViewIndex = blankPagesCount + position
                }
                for (i in 0 until articles.size) {
                    // pgno is compared as text with the zero-based thumbnail position. The first
                    // match refreshes and returns. Until a match is found, the share icon is
                    // hidden whenever the top bar is showing.
                    if (articles[i].pgno == position.toString()) {
                        forwardRefresh()
                        return
                    } else if (topLinear != null && topLinear!!.visibility == View.VISIBLE) {
                        shareIcon!!.visibility = View.GONE
                    }
                }
            }
        }

        override fun getItemCount(): Int = pageLinks.size
    }
}
