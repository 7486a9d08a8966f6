package app.story

import com.talvarex.evrorex.models.Articles

/** A "More Stories From" row: one article of the same magazine. */
data class IndexedImageItem(val article: Articles) : StoryListItem()

typealias EventBatch = IndexedImageItem

/** A "Related Stories" row: one related article. */
data class IndexedAdItem(val story: Articles) : StoryListItem()

typealias IssueSorter = IndexedAdItem

/** The header above the related stories. */
data class RelatedStoriesTitle(val title: String) : StoryListItem()
