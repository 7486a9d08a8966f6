package fonts

import android.content.Context
import android.graphics.Typeface

/** The typeface of section headers (Hind Bold from the assets), loaded once. */
object HeaderTypeface {
    private var typeface: Typeface? = null

    fun getInstance(context: Context): Typeface =
        typeface ?: Typeface.createFromAsset(context.assets, "Hind-Bold.ttf").also { typeface = it }
}
