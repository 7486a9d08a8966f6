/*
 * Groups one optional record per event kind in a response; decoding fills only the kinds present
 * and leaves the others null.
 */
package app.data.response

import kotlinx.serialization.Serializable

/**
 * Null defaults make each key optional, so objects missing any of them still decode.
 */
@Serializable
data class Events(
    val utmVisited: UtmVisited? = null,
    val appLaunched: AppLaunched? = null,
    val appInstalled: AppInstalled? = null,
    val magazineViewed: MagazineViewed? = null,
    val magazineRead: MagazineRead? = null,
    val login: Login? = null,
    val profileViewed: ProfileViewed? = null,
    val identitySet: IdentitySet? = null,
    val reachableBy: ReachableBy? = null,
    val logs: Logs? = null,
    val appsflyerSource: AppsflyerSource? = null,
    val referrer: Referrer? = null,
    val deeplink: Deeplink? = null,
    val sessionConcluded: SessionConcluded? = null,
    val pageView: PageView? = null,
    val engagement: Engagement? = null,
)
