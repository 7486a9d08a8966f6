/*
 * Shows FreeArticleLayout in its on form with the state's current value; its callback reports true
 * to onChange.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.ArticleScreenItemOn(state: MutableState<Int>, onChange: (Boolean) -> Unit) {
    FreeArticleLayout(true, state.value, { onChange(true) })
}
