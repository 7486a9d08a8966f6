package com.talvarex.evrorex.views.fonts

import android.content.Context
import android.graphics.Typeface
import fonts.TypefaceProvider

/** The article body typeface (sub-titles, authors, paragraphs): Hind Regular, shared with TypefaceProvider. */
object FontLoader {

    @JvmStatic
    fun getTypeface(context: Context): Typeface = TypefaceProvider.getInstance(context)
}
