/*
 * Hosts a horizontal ViewPager2 of article detail pages inside a full-size Compose Box.
 * createViewPager attaches the adapter, the depth transformer and the page change callback, jumps
 * to the starting index and reports that article to the view model. The initial selection is
 * reported by hand because the callback is registered only after setCurrentItem.
 */
package com.talvarex.evrorex.news.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.viewpager2.widget.ViewPager2
import com.talvarex.evrorex.NewsDetailViewModel
import com.talvarex.evrorex.scaleTouchSlop
import com.talvarex.evrorex.models.Articles

@Composable
fun NewsDetailScreen(
    viewModel: NewsDetailViewModel,
    list: ArrayList<Articles>?,
    index: Int,
    pageFraction: Float,
) {

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Companion.Center
    ) {

        // A null list leaves the Box empty.
        list?.let { articles ->
            AndroidView(
                factory = { context ->
                    createViewPager(viewModel, articles,pageFraction, index, context)
                }, modifier = Modifier
                    .fillMaxSize()
            )
        }

    }
}

private fun createViewPager(
    viewModel: NewsDetailViewModel,
    list: ArrayList<Articles>,
    pageFraction: Float,
    index: Int,
    context: Context
): ViewPager2 {
    return ViewPager2(context).apply {
        orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val newsPagerAdapter = NewsDetailPagerAdapter(viewModel, list,pageFraction)
        adapter = newsPagerAdapter
        setPageTransformer(DepthPageTransformer())
        // An index at or past the end skips this block, so the pager stays on its first page and
        // nothing is reported. For example, index 5 with 5 articles is skipped.
        if (index < list.size) {
            // Passing false jumps straight to the page with no scroll animation.
            setCurrentItem(index, false)
            val curArticle = list.getOrNull(index)
            viewModel.onPageSelected(curArticle?.artid)
        }
        registerOnPageChangeCallback(
            NewsDetailPageChangeCallback(
                viewModel,
                list,
                newsPagerAdapter
            )
        )
        // Calls scaleTouchSlop with 3 once the pager is configured.
        scaleTouchSlop(3)
    }
}
