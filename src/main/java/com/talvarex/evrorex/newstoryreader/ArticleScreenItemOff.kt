/*
 * Shows FreeArticleLayout in its off form with the state's current value; its callback reports
 * false to onChange.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.ArticleScreenItemOff(state: MutableState<Int>, onChange: (Boolean) -> Unit) {
    FreeArticleLayout(false, state.value, { onChange(false) })
}
