package deeplink

/** Reads the "compose_deeplink_route" extra: the name of a DeepLinkRoute constant, or null for none. */
object DeepLinkRouteParser {
    fun parse(name: String?): DeepLinkRoute? = DeepLinkRoute.entries.firstOrNull { it.name == name }
}
