package fonts

import android.content.Context
import android.graphics.Typeface

/** The typeface of the settings rows and labels (Hind Medium from the assets), loaded once. */
object BrandTypeface {
    private var typeface: Typeface? = null

    @JvmStatic
    fun getInstance(context: Context): Typeface =
        typeface ?: Typeface.createFromAsset(context.assets, "Hind-Medium.ttf").also { typeface = it }

    @JvmStatic
    fun getTypeface(context: Context): Typeface = getInstance(context)
}
