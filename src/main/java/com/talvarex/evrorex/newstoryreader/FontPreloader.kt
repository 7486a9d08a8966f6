/*
 * Preloads each typeface in the map under its key through ArticleFonts, then sets the shared
 * fontLoaded state to true once every font is done.
 */
package com.talvarex.evrorex.newstoryreader

import android.graphics.Typeface
import androidx.compose.runtime.MutableState

class FontPreloader(
    private val fontMap: Map<String, Typeface>,
    private val fontLoaded: MutableState<Boolean>
) {
    suspend fun preload() {
        fontMap.forEach { (key, typeface) ->
            ArticleFonts.preloadFont(key, typeface)
        }
        fontLoaded.value = true
    }
}
