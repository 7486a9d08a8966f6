/*
 * Turns one fetched article into the ordered elements an article screen shows. The order is a top
 * view, then the body text unless skipped, then a related-topics header with one row per
 * comma-separated keyword, and a featured-magazine card last. Elements collect in an
 * insertion-ordered set, so equal rows merge. For example, keywords "a,a,b" yield only two topic
 * rows, ("a", false) and ("b", true).
 */
package app.story

import com.talvarex.evrorex.models.GetArticle

class ArticleElementsMapper {
    private val elements = mutableSetOf<StoryElement>()
    private var article: GetArticle? = null

    fun toElements(getArticle: GetArticle, shouldTextBeSkipped: Boolean): List<StoryElement> {
        // The set is reused across calls, so it must be emptied first.
        elements.clear()
        article = getArticle
        runCatching { java.net.URLDecoder.decode(getArticle.articleContent, "UTF-8") }

        // A null or blank author falls back to the byline.
        val authorName =
            getArticle.author?.takeIf { it.isNotBlank() } ?: getArticle.magzByline

        elements.add(
            StoryElementTopView(
                title = getArticle.magzTitle,
                editionName = "${getArticle.magazineName} | ${getArticle.issueName}",
                shortDesc = getArticle.shortDesc ?: "",
                author = authorName.toString(),
                img = getArticle.prefImg,
                shopEnabled = getArticle.shoppable == "1",
            ),
        )

        if (!shouldTextBeSkipped) {
            elements.add(
                EventRecord(
                    getArticle.articleContent ?: "",
                ),
            )
        }

        val topics = getArticle.keywords.split(",")
        // split never returns an empty list, so the blank check is what drops empty keywords. For
        // example, "" splits to [""].
        if (getArticle.keywords?.isNotBlank() == true && topics.isNotEmpty()) {
            elements.add(ListItemHeader("Related Topics"))
            for ((index, topic) in topics.withIndex()) {
                elements.add(
                    StoryElementRelatedTopic(
                        topic,
                        index == topics.lastIndex,
                    ),
                )
            }
        }

        elements.add(
            StoryElementFeaturedMagazine(
                imageUrl = getArticle.coverImage,
                magazineName = getArticle.magazineName,
                title = getArticle.issueName,
            ),
        )

        // Copies the set so the next call's clear() leaves this result untouched.
        return elements.toList()
    }
}
