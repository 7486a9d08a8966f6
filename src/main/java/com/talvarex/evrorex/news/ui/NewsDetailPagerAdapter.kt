/*
 * RecyclerView adapter behind the detail ViewPager2, with one full-size ComposeView per page. Each
 * holder renders PostDetailPageItem for its article, using the shared view model and page
 * fraction. stopPlayers calls WebViewRegistry.pauseAll; the page change callback invokes it when a
 * drag begins.
 */
package com.talvarex.evrorex.news.ui

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.NewsDetailViewModel
import com.talvarex.evrorex.models.Articles

class NewsDetailPagerAdapter(
    private val viewModel: NewsDetailViewModel,
    private val articles: List<Articles>,
    private val pageFraction: Float
) : RecyclerView.Adapter<NewsDetailPagerAdapter.NewsDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsDetailViewHolder {
        val composeView = ComposeView(parent.context).apply {
            // ViewPager2 requires every page to fill the pager in both directions and throws
            // otherwise.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return NewsDetailViewHolder(composeView, viewModel, pageFraction)
    }

    override fun onBindViewHolder(holder: NewsDetailViewHolder, position: Int) {
        holder.bind(articles[position])
    }

    override fun getItemCount() = articles.size


    class NewsDetailViewHolder(
        private val composeView: ComposeView,
        private val viewModel: NewsDetailViewModel,
        private val pageFraction: Float
    ) : RecyclerView.ViewHolder(composeView) {
        fun bind(article: Articles) {
            // setContent replaces whatever the recycled view showed before, so a rebound holder
            // shows only its new article.
            composeView.setContent {
                // A null article id is passed on as an empty string.
                PostDetailPageItem(viewModel, article.artid ?: "", article,pageFraction)
            }
        }
    }

    fun stopPlayers() { WebViewRegistry.pauseAll() }

}
