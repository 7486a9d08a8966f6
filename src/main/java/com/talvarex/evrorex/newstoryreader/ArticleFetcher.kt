/*
 * Fetches the current article and loads its story elements; the article must be non-null.
 */
package com.talvarex.evrorex.newstoryreader

import app.story.StoryElement

object ArticleFetcher {
    suspend fun fetch(): List<StoryElement> {
        val article = getCurrentArticle()
        return loadStoryDetails(article!!)
    }
}
