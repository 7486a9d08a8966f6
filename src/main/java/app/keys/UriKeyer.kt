package app.keys

import android.net.Uri
import coil.util.k_2
import app.provider.ContextProvider

class UriKeyer : Keyer {
    override fun keyFor(value: Any, contextProvider: ContextProvider): String{
        // A value that is not a Uri throws ClassCastException here.
        return keyForUri(value as Uri, contextProvider)
    }

    fun keyForUri(uri: Uri, contextProvider: ContextProvider): String {
        // Only android.resource URIs get a configuration-based suffix.
        if (uri.scheme == "android.resource") {
            return uri.toString() + "-" + k_2.k(contextProvider.context.resources.configuration)
        }
        return uri.toString()
    }
}
