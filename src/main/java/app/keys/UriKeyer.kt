/*
 * Builds a string key for a Uri, adding night mode for android.resource URIs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.keys

import android.net.Uri
import coil.util.nightMode
import services.ApplicationContextProvider as ContextProvider

class UriKeyer : Keyer {
    override fun keyFor(value: Any, contextProvider: ContextProvider): String{
        return keyForUri(value as Uri, contextProvider)
    }

    fun keyForUri(uri: Uri, contextProvider: ContextProvider): String {
        // Appending night mode gives the same resource URI a different key under each night-mode
        // setting.
        if (uri.scheme == "android.resource") {
            return uri.toString() + "-" + contextProvider.context.resources.configuration.nightMode
        }
        return uri.toString()
    }
}
