package app.resource

import android.net.Uri
import services.ApplicationContextProvider

/** Turns a [Uri] into a [T], or null when it does not handle the Uri. */
interface UriResolver<T> {
    fun resolve(uri: Uri, contextProvider: ApplicationContextProvider): T?
}
