package fonts

import android.content.Context
import android.graphics.Typeface

/** The plain typeface beside PrimaryFontLoader's (an unselected tab, body lines): Hind Regular, shared with TypefaceProvider. */
object SecondaryFontLoader {

    @JvmStatic
    fun getInstance(context: Context): Typeface = TypefaceProvider.getInstance(context)

    @JvmStatic
    fun getTypeface(context: Context): Typeface = getInstance(context)

    @JvmStatic
    fun load(context: Context): Typeface = getInstance(context)

    @JvmStatic
    fun loadTypeface(context: Context): Typeface = getInstance(context)

    @JvmStatic
    fun loadFont(context: Context): Typeface = getInstance(context)
}
