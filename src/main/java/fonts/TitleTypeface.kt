package fonts

import android.content.Context
import android.graphics.Typeface

/** The typeface of screen titles (Hind SemiBold from the assets), loaded once. */
object TitleTypeface {
    private var typeface: Typeface? = null

    fun getInstance(context: Context): Typeface =
        typeface ?: Typeface.createFromAsset(context.assets, "Hind-Semibold.ttf").also { typeface = it }
}
