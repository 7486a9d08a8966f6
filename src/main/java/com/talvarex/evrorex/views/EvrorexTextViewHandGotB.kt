/*
 * A text view that sets its typeface from FontLoader.load in both constructors, so inflated and
 * code-built instances use the same font.
 */
package com.talvarex.evrorex.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import fonts.PrimaryFontLoader as FontLoader

class EvrorexTextViewHandGotB : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = FontLoader.load(context)
    }

    constructor(context: Context) : super(context) {
        typeface = FontLoader.load(context)
    }
}
