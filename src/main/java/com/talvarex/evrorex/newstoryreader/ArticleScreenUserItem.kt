/*
 * Shows the free-trial-ends item for the user, sending its action to the callback's share request.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.database.MagazineDatabase
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.compose.components.FreeTrailEndsItem
import com.talvarex.evrorex.models.UserDetails

@Composable
fun LazyItemScope.ArticleScreenUserItem(
    userDetails: UserDetails?,
    databaseHandler: MagazineDatabase?,
    callback: ArticleViewCallback
) {
    // Both values are force-unwrapped, so a null one throws during composition.
    FreeTrailEndsItem(userDetails!!, databaseHandler!!) { callback.onShareRequested() }
}
