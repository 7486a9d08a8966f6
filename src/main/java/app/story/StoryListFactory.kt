package app.story

import com.talvarex.evrorex.models.Articles

fun buildStoryList(
    category: String,
    moreArticles: List<Articles>,
    relatedArticles: List<Articles>
): List<StoryListItem> {
    /*
    ordered list of
    header title "More Stories From" followed by its articles,
    header title "Related Stories" followed by the related articles
     */
    val articles = mutableSetOf<StoryListItem>()
    if (moreArticles.isNotEmpty()) {
        // The header's magazine name and id come from the first article only.
        val magName = moreArticles.first().magname
        val magId = moreArticles.first().magid
        articles.add(
            MoreStoriesTitle(
                title = "More Stories From",
                category,
                magName,
                magId,
            ),
        )
    }
    for (article in moreArticles) {
        articles.add(EventBatch(article))
    }
    if (relatedArticles.isNotEmpty()) {
        articles.add(RelatedStoriesTitle(title = "Related Stories"))
        articles.addAll(relatedArticles.map { IssueSorter(it) })
    }

    // The set keeps insertion order, so headers stay above their articles; equal items appear only
    // once.
    return articles.toList()
}
