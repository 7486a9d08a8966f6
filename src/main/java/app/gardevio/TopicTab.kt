package app.gardevio

/**
 * Holds one page of the topic strip. buildTabs in ArticlePageTopicTask sets the layout flags from
 * where the page sits in its block.
 */
data class TopicTab(
    val title: String,
    val page: Int,
    val showTitle: Boolean = false,
    val showIndicator: Boolean = false,

    // true on the first page of a topic block, unless it is a right page following another tab
    val showMargin: Boolean = false,

    // true if a right page follows a left page of a different, non-blank topic
    val showPadding: Boolean = false,

    // true for even pages from 2 on, which start a left-right pair
    val isPairPage: Boolean = false,

    // page type used to determine left/right alignment
    val pageType: String = "",

    // number of breaks between the topic's pages, set on its first page only
    val spaceCount: Int = 0
)
