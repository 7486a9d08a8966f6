/*
 * Binds a list of TopicTab entries to horizontal tab views, giving each tab a width from the run
 * of matching tabs that starts at it. Widths and margins are worked out in dp and converted with
 * the view's display density. updateVisibleIndicators acts only on the children attached when it
 * is called, so its result depends on the layout and scroll offset at that moment. onViewRecycled
 * undoes what it sets, so a reused holder starts with no title shift. setTabs swaps the list and
 * rebinds every item.
 */
package app.tabs

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gardevio.TopicTab
import com.talvarex.evrorex.R
import kotlin.math.min

class TabAdapter(
    private var tabs: List<TopicTab>,
    style: String?,
    private val onTabClick: (position: Int) -> Unit
) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {

    companion object

    /**
     * Width of one tab in dp: style "1" gives 85, and any other value, null included, gives 125.
     */
    private val tabViewWidth = if (style == "1") 85 else 125  // dp

    override fun getItemViewType(position: Int): Int {
        // The page number is used as the view type, so RecyclerView reuses holders only among tabs
        // with the same page.
        return tabs[position].page
    }

    fun setTabs(tabs: List<TopicTab>) {
        this.tabs = tabs
        notifyDataSetChanged()
    }

    //invoked to create new view when adapter needs a new holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tab_item, parent, false)
        return TabViewHolder(view)
    }

    //called when RecyclerView assigns data to a ViewHolder
    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tab = tabs[position]

        holder.title.text = if (tab.showTitle) tab.title else ""
        
        holder.indicatorContainer.visibility = View.VISIBLE

        // Counts the run starting at pos: blank tabs count while titles stay blank, and titled
        // tabs count while they match the title and have showIndicator. Pages must rise by one
        // each step. Example: titles A,A,A with pages 1,2,4 give 2, because page 4 is not 3.
        fun getTabsWidth(pos : Int): Int {
            var tabCount = 0
            var pageCount = -1
            for (i in pos until tabs.size) {
                if (tab.title.isBlank()) {
                    if (i!=pos && pageCount!=-1 && !tabs[i].page.equals(pageCount+1))
                        break
                    if (tabs[i].title.isBlank()) {
                        tabCount++
                        pageCount = tabs[i].page
                    }
                    else
                        break
                }
                else if (tabs[i].title.equals(tab.title) && tabs[i].showIndicator) {
                    if (i!=pos && pageCount!=-1 && !tabs[i].page.equals(pageCount+1))
                        break
                    tabCount++
                    pageCount = tabs[i].page
                }
                else
                    break
            }
            return tabCount
        }

        val tabCount = getTabsWidth(position)
        // Adds 30 dp per spaceCount, except at position 0; for example, spaceCount 2 adds 60 dp.
        val spaceWidth = if (tab.spaceCount != 0 && position > 0) tab.spaceCount * 30 else 0
        // Example with style "1", a run of 2 and spaceCount 2: 2*85+60 = 230 dp. A hidden title
        // gives 0.
        val width = dpToPx(holder.root, if (!tab.showTitle) 0 else tabCount * tabViewWidth + spaceWidth)
        // Unlike spaceWidth, this adds the spacing even at position 0.
        val defaultWidth = if (tab.title.isBlank()) tab.spaceCount*30 + tabCount*tabViewWidth else 0
        holder.indicatorContainer.visibility = if (tab.title.isBlank()) View.GONE else View.VISIBLE
        holder.root.updateLayoutParams {
            // Each titled tab with an indicator gets the width of the run starting at itself, so
            // in a run of three, the first is three tabs wide and the second is two. Titled tabs
            // without an indicator collapse to zero width.
            this.width = if (tab.title.isBlank()) dpToPx(holder.root, if (!tab.showTitle) 0 else defaultWidth) else if (tab.showIndicator) width else 0
            if (this is ViewGroup.MarginLayoutParams) {
                // The first item always gets 35 dp on the left, and other items get 30 dp only
                // when showMargin is set.
                leftMargin = if (position == 0) dpToPx(holder.root,35) else if (tab.showMargin) dpToPx(holder.root,30) else 0
                rightMargin = if (position == tabs.lastIndex && tab.pageType == "right") dpToPx(holder.root,37) else 0
            }
        }
        holder.root.setOnClickListener {
            // Reports the position captured at bind time, not the holder's current adapter
            // position.
            onTabClick(position)
        }
        holder.indicator.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            leftMargin = if (tab.showPadding) dpToPx(holder.root, 3) else 0
        }
    }

    override fun onViewRecycled(holder: TabViewHolder) {
        super.onViewRecycled(holder)
        holder.title.text = ""
        holder.indicator.visibility = View.INVISIBLE
        holder.indicatorContainer.visibility = View.INVISIBLE
        holder.title.translationX = 0f
    }

    // Updates indicator visibility and title offset for the tabs currently laid out
    fun updateVisibleIndicators(recyclerView: RecyclerView) {
        // Needs a LinearLayoutManager to read decorated edges; with any other layout manager,
        // nothing changes.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val isRtl = recyclerView.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // Calculate visible content bounds (accounting for padding)
        val startPadding = if (isRtl) recyclerView.paddingEnd else recyclerView.paddingStart
        val contentBoundStart = startPadding
        // In both directions, these come out as the left and right pixel edges of the padded area,
        // because paddingStart and paddingEnd swap sides in RTL.
        val contentBoundEnd = recyclerView.width - (if (isRtl) recyclerView.paddingStart else recyclerView.paddingEnd)

        // Loop through all visible items to update indicators
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)

            // Tabs without showIndicator are left in whatever state binding gave them.
            if (position != RecyclerView.NO_POSITION && tabs[position].showIndicator) {
                val holder = recyclerView.getChildViewHolder(child) as? TabViewHolder ?: continue
                val tab = tabs[position]
                if (tab.title.isBlank()) {
                    holder.indicator.visibility = View.INVISIBLE
                    continue
                }

                // Get absolute positions of the tab item in pixels (accounting for scroll position)
                val itemBoundStart = if (isRtl) {
                    layoutManager.getDecoratedRight(child)
                } else {
                    layoutManager.getDecoratedLeft(child)
                }

                val itemBoundEnd = if (isRtl) {
                    layoutManager.getDecoratedLeft(child)
                } else {
                    layoutManager.getDecoratedRight(child)
                }

                // Check if the item overlaps the visible content area
                val isVisible = if (isRtl) {
                    // In RTL, start is the right edge, so both branches are the same overlap test
                    // with the edges swapped.
                    itemBoundStart > contentBoundStart && itemBoundEnd < contentBoundEnd
                } else {
                    itemBoundStart < contentBoundEnd && itemBoundEnd > contentBoundStart
                }

                holder.indicator.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

                // Shift the title so it stays inside the visible area while the item is cut off
                val translationX = when {
                    // The shift is how far the item begins before the visible area, capped by the
                    // spare room beside the title. Example: left edge -40, content start 0, root
                    // 300, title 100, and the right edge inside the area give min(40, 200) = 40.
                    !isRtl && itemBoundStart < contentBoundStart ->  // LTR: item starts before the visible area, move the title right
                        min(
                            (contentBoundStart - itemBoundStart).toFloat(),
                            if (itemBoundEnd > contentBoundEnd)
                                maxOf(0f, (holder.root.width - holder.title.width).toFloat() - (itemBoundEnd - contentBoundEnd))
                            else
                                maxOf(0f, (holder.root.width - holder.title.width).toFloat())
                        )
                    // Mirror of the LTR case, except the shift is negative; here itemBoundStart is
                    // the item's right edge.
                    isRtl && itemBoundStart > contentBoundEnd ->  // RTL: item extends past the visible end, move the title left
                        -min(
                            (itemBoundStart - contentBoundEnd).toFloat(),
                            if (itemBoundEnd < contentBoundStart)
                                maxOf(0f, (holder.root.width - holder.title.width).toFloat() - (contentBoundStart - itemBoundEnd))
                            else
                                maxOf(0f, (holder.root.width - holder.title.width).toFloat())
                        )
                    else -> 0f  // No shift needed
                }
                holder.title.translationX = translationX
            }
        }
    }

    class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        /**
         * The !! throws at construction if tab_item lacks any of these ids.
         */
        val title: TextView = view.findViewById<TextView>(R.id.tab_title)!!
        val indicator: View = view.findViewById<View>(R.id.tab_indicator)!!
        val indicatorContainer: View = view.findViewById<View>(R.id.tab_indicator_container)!!
    }

    override fun getItemCount(): Int = tabs.size
    private fun dpToPx(view: View, dp: Int): Int {
        // toInt truncates the result; for example, 30 dp at density 2.625 is 78.75, which becomes
        // 78 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            view.resources.displayMetrics
        ).toInt()
    }
}
