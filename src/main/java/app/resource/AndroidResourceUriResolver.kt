package app.resource

import android.content.ContentResolver
import android.net.Uri
import services.ApplicationContextProvider as ContextProvider

/**
 * Implement the [UriResolver] for getting [Uri]
 * from an Android resource identifier
 */
class AndroidResourceUriResolver : UriResolver<Uri> {

    /**
     * Returns true if this is an android.resource URI with a non-blank package
     * authority and exactly two path segments (resource type and resource name).
     */
    private fun Uri.isAndroidResourceUri(): Boolean {
        return when {
            scheme != ContentResolver.SCHEME_ANDROID_RESOURCE -> false
            authority.isNullOrBlank() -> false
            pathSegments.size != 2 -> false
            else -> true
        }
    }

    /**
     * Converts an android.resource URI given by resource type and name into one
     * that uses the numeric resource id.
     *
     * Returns null if [uri] is not such an android.resource URI.
     *
     * @throws IllegalStateException if the resource cannot be found.
     */
    override fun resolve(uri: Uri, contextProvider: ContextProvider): Uri? {
        if (!uri.isAndroidResourceUri()) return null
        // isAndroidResourceUri already rejected a null authority; the fallback only satisfies the
        // type.
        val authority = uri.authority ?: ""

        val resourceProvider = contextProvider.context
        // Throws NameNotFoundException when no package matches the authority.
        val res = resourceProvider.packageManager.getResourcesForApplication(authority)
        val segments = uri.pathSegments
        val type = segments[0]
        val pathSegmentResourceId = segments[1]
        // getIdentifier returns 0 when the type and name do not match a resource.
        val id = res.getIdentifier(pathSegmentResourceId, type, authority)
        check(id != 0) { "Invalid android.resource URI: $uri" }

        val uriPath = "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$id"
        return Uri.parse(uriPath)
    }
}
