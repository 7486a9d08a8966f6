/*
 * Pager listener for the article detail screen. It pauses web content through the adapter as soon
 * as the user starts dragging, and reports the selected article's id to the view model.
 */
package com.talvarex.evrorex.news.ui

import androidx.viewpager2.widget.ViewPager2
import com.talvarex.evrorex.NewsDetailViewModel
import com.talvarex.evrorex.models.Articles

class NewsDetailPageChangeCallback(
    private val viewModel: NewsDetailViewModel,
    private val articles: ArrayList<Articles>,
    private val  adapter: NewsDetailPagerAdapter
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            adapter.stopPlayers()
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // getOrNull returns null for a position outside the list, so the view model receives a
        // null id instead of the lookup throwing.
        val curArticle = articles.getOrNull(position)
        viewModel.onPageSelected(curArticle?.artid)
    }

}
