package fonts

import android.content.Context
import android.graphics.Typeface

/** The emphasis typeface (a selected tab, a followed topic, a title): Hind Bold, shared with HeaderTypeface. */
object PrimaryFontLoader {

    @JvmStatic
    fun getInstance(context: Context): Typeface = HeaderTypeface.getInstance(context)

    @JvmStatic
    fun load(context: Context): Typeface = getInstance(context)
}
