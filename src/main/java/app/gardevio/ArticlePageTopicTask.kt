/*
 * Fetches the page-level topics of one issue in the background and turns them into one (topic,
 * page) pair for each page, from 1 up to the larger of the highest tagged page and pageCount.
 * doInBackground makes the network call and builds the pairs. onPostExecute passes them through
 * buildTabs and hands the tabs, with issueId, to the listener. Pages without a topic carry an
 * empty title.
 */
package app.gardevio

import android.content.Context
import android.util.Log
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.utils.AnalyticsConfig

class ArticlePageTopicTask(
    private val context: Context,
    private val issueId: String,
    private val pageCount: Int,
    private val listener: TopicsListener
) : CoroutineAsyncTask<String, Void, List<Pair<String, Int>>>("ArticlePageTopic") {

    interface TopicsListener {
        fun onTopicsLoaded(topics: List<TopicTab>, issueId: String)
    }

    override fun doInBackground(vararg params: String?): List<Pair<String, Int>> {
        val topicsList = mutableListOf<Pair<String, Int>>()

        try {
            // With useTestKey set, the request goes through the uncached service; otherwise it
            // uses the cached service built from context.
            val response = if (AnalyticsConfig.useTestKey) {
                ApiServiceFactory.evrorexMaglistsService()
            } else {
                ApiServiceFactory.evrorexMaglistsCached(context)
            }
                .getArticlePageLevelTopic(issueId)
                .execute()
                .body()

            // A null body or an empty topic list returns an empty list, which onPostExecute turns
            // into an empty tab list.
            if (response?.topic.isNullOrEmpty()) return topicsList

            //  Step 1: Build page → topic map
            val pageTopicMap = mutableMapOf<Int, String>()
            // The first topic in response order that lists a page keeps that page; later topics
            // naming the same page are ignored.
            response!!.topic.forEach { item ->
                val topicName = item.topic.toString()
                item.pageno.sorted().forEach { page ->
                    if (!pageTopicMap.containsKey(page)) {
                        pageTopicMap[page] = topicName
                    }
                }
            }

            //  Step 2: Always include page 1
            topicsList.add(Pair(pageTopicMap[1] ?: "", 1))

            //  Step 3: Determine max page
            val maxPage = pageTopicMap.keys.maxOrNull() ?: 1

            //  Step 4: Fill missing pages if maxPage < pageCount
            if (pageCount > maxPage) {
                for (p in (maxPage + 1)..pageCount) {
                    topicsList.add(Pair("", p))
                }
            }

            //  Step 5: Add the remaining pages from 2 to maxPage
            for (p in 2..maxPage) {
                // When maxPage is 1 this range is empty, so only page 1 and any blank pages up to
                // pageCount are present.
                topicsList.add(Pair(pageTopicMap[p] ?: "", p))
            }

        } catch (e: Exception) {
            // The exception is only logged; any pairs collected before it are still returned.
            Log.e("ArticlePageTopicTask", "Error fetching topics for issueId: $issueId", e)
        }

        // Example: topics on pages 1 to 3 with pageCount 5 add pages 1, 4, 5, then 2, 3, and this
        // sort restores the order 1 to 5.
        return topicsList.sortedBy { it.second }
    }

    /**
     * Groups consecutive pages sharing a topic into blocks and builds one tab per page.
     */
    private fun buildTabs(list: List<Pair<String, Int>>): List<TopicTab> {
        val topicData = list.map { it.first to it.second }

        data class Block(val title: String, val pages: MutableList<Int>)

        val blocks = mutableListOf<Block>()

        // Blocks follow list order, so a topic that reappears after another one starts a new
        // block, and runs of untitled pages form blocks with an empty title.
        topicData.forEach { (title, page) ->
            if (blocks.isNotEmpty() && blocks.last().title == title) {
                blocks.last().pages.add(page)
            } else {
                blocks.add(Block(title, mutableListOf(page)))
            }
        }

        val result = mutableListOf<TopicTab>()

        blocks.forEach { block ->
            val pages = block.pages.sorted()


            val gapCount = if (pages.size > 1) {
                // A pair is counted when its pages are not adjacent, or when an odd (right) page
                // is followed by an even (left) one; pages 2, 3, 4, 5 count only 3 to 4, giving 1.
                pages.zipWithNext().count { (a, b) -> !((b - a == 1) && !(a % 2 == 1 && b % 2 == 0)) }
            } else {
                0
            }


            // Reset for each block, so only a block's first page gets showTitle and a nonzero
            // spaceCount.
            var firstPageTop = true

            pages.forEach { page ->
                val isFirstPage = firstPageTop
                firstPageTop = false


                val pageType = if (page % 2 == 1) "right" else "left"


                val lastTab = result.lastOrNull()


                val showTitle = isFirstPage


                val showIndicator = block.title.isNotBlank()


                // Example: a block starting on page 3 after an earlier tab gets no margin, while a
                // block starting on page 4 does.
                val showMargin = if (lastTab != null && pageType == "right") false else isFirstPage


                val showPadding = lastTab != null &&
                        lastTab.pageType == "left" && pageType == "right" &&
                        lastTab.title.isNotBlank() &&
                        block.title.isNotBlank() &&
                        lastTab.title != block.title


                val isPairPage = page > 1 && (page - 2) % 2 == 0


                result.add(
                    TopicTab(
                        title = block.title,
                        page = page,
                        showTitle = showTitle,
                        showIndicator = showIndicator,
                        showMargin = showMargin,
                        showPadding = showPadding,
                        isPairPage = isPairPage,
                        pageType = pageType,
                        spaceCount = if (isFirstPage) gapCount else 0
                    )
                )
            }
        }
        return result
    }

    override fun onPostExecute(result: List<Pair<String, Int>>?) {
        super.onPostExecute(result)
        // A null result is treated as empty, so the listener is still called, with an empty tab
        // list.
        val topics = buildTabs(result ?: emptyList())
        listener.onTopicsLoaded(topics, issueId)
    }
}
