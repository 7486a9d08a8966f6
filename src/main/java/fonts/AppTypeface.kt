package fonts

import android.content.Context
import android.graphics.Typeface

/** The typeface of the settings screen's text: the body typeface, shared with TypefaceProvider. */
object AppTypeface {

    @JvmStatic
    fun getInstance(context: Context): Typeface = TypefaceProvider.getInstance(context)
}
