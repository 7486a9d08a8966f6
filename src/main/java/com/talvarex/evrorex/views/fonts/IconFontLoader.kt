package com.talvarex.evrorex.views.fonts

import android.content.Context
import android.graphics.Typeface

/** The icon typeface (trending_clips_icon_new.ttf from the assets, as the clips screens use it), loaded once. */
object IconFontLoader {
    private var typeface: Typeface? = null

    @JvmStatic
    fun getTypeface(context: Context): Typeface =
        typeface ?: Typeface.createFromAsset(context.assets, "trending_clips_icon_new.ttf").also { typeface = it }
}
