package deeplink

import app.nav.Route

/**
 * The compose screens a deep link can open in ComposeMainActivity. SharingActivity passes the
 * constant's name in the "compose_deeplink_route" extra; [route] is the NavHost destination.
 */
enum class DeepLinkRoute(val route: String) {
    SETTINGS_FAMILY_SHARING(Route.FamilySharing2.route),
}
