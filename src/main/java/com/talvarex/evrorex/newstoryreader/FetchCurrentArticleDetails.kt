/*
 * Fetches details for the current article and user, and throws if either of them is null.
 */
package com.talvarex.evrorex.newstoryreader

import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.UserDetails

suspend fun fetchCurrentArticleDetails(userDetails: UserDetails?): GetDetailedArticles? {
    val currentArticle = getCurrentArticle()!!
    return fetchArticleDetails(currentArticle, userDetails!!)
}
