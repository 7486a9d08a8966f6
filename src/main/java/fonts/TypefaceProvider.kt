package fonts

import android.content.Context
import android.graphics.Typeface

/** The body typeface (Hind Regular from the assets), loaded once; getInstance and getTypeface give the same one. */
object TypefaceProvider {
    private var typeface: Typeface? = null

    fun getInstance(context: Context): Typeface =
        typeface ?: Typeface.createFromAsset(context.assets, "Hind-Regular.ttf").also { typeface = it }

    fun getTypeface(context: Context): Typeface = getInstance(context)
}
