/*
 * Caches Compose font families by name, built from Android Typefaces on the IO dispatcher.
 * preloadFont must run before getFont, which returns the default family for names not yet loaded.
 */
package com.talvarex.evrorex.newstoryreader

import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ArticleFonts {
    private val fonts = mutableMapOf<String, FontFamily>()

    fun getFont(fontName: String): FontFamily {
        // An unknown name falls back to FontFamily.Default, and that fallback is not cached.
        return fonts[fontName] ?: FontFamily.Default
    }

    suspend fun loadTypeface(typeface: Typeface): FontFamily =
        withContext(Dispatchers.IO) {
            try {
                FontFamily(typeface)
            } catch (e: IOException) {
                e.printStackTrace()
                FontFamily.Default
            }
        }

    suspend fun preloadFont(fontName: String, typeface: Typeface) {
        // An existing entry is kept, so preloading the same name with another typeface does
        // nothing.
        if (fonts[fontName] == null) {
            val loadedFont = loadTypeface(typeface)
            fonts[fontName] = loadedFont
        }
    }
}
