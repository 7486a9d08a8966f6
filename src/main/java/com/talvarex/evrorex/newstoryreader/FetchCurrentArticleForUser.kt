package com.talvarex.evrorex.newstoryreader

import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.UserDetails

/**
 * Fetches details for the current article for a specific user
 */
suspend fun fetchCurrentArticleForUser(
    articles: Articles,
    userDetails: UserDetails?
): GetDetailedArticles? {
    // Needs a current article and non-null userDetails; otherwise NullPointerException is thrown
    // before any fetch.
    val currentArticle = getCurrentArticle()!!
    return fetchRelatedArticles(articles, currentArticle, userDetails!!)
}
