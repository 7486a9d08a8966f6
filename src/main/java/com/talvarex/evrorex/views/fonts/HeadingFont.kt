package com.talvarex.evrorex.views.fonts

import android.content.Context
import android.graphics.Typeface
import fonts.HeaderTypeface

/** The article headline typeface: Hind Bold, shared with HeaderTypeface. */
object HeadingFont {

    @JvmStatic
    fun getTypeface(context: Context): Typeface = HeaderTypeface.getInstance(context)
}
