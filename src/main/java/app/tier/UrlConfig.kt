package app.tier

/**
 * The app's web pages (terms, privacy policy, the app page) that the payment, login and settings
 * screens open in a web view. Callers reach them through [links] or straight from the object.
 */
object UrlConfig {

    private const val SITE = "https://www.evrorex.com"

    @JvmField
    val links = Links()

    val privacyPolicyUrl: String get() = links.privacyPolicyUrl

    val privacyUrl: String get() = links.privacyUrl

    val termsUrl: String get() = links.termsUrl

    val termsOfUseUrl: String get() = links.termsOfUseUrl

    class Links {
        val primary = SITE
        val url = SITE
        val appUrl = "$SITE/app"
        val privacyPolicyUrl = "$SITE/privacy-policy"
        val privacyUrl = privacyPolicyUrl
        val termsUrl = "$SITE/terms"
        val termsOfUseUrl = termsUrl

        fun privacyPolicyUrl(): String = privacyPolicyUrl

        fun termsOfUseUrl(): String = termsOfUseUrl

        fun webPageUrl(): String = url
    }
}
