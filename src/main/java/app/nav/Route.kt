/*
 * Lists the navigation destinations as data objects, each carrying a fixed route string.
 */
package app.nav

/**
 * Object names do not predict their strings: ParentalPin holds "PARENTAL_PIN_VIEW", while
 * ParentalPinView holds "PINVIEW". No string here contains a slash, so a slash can separate
 * appended arguments.
 */
sealed class Route(val route: String) {
    data object EzReadContent : Route("EZ_READ_CONTENT")

    data object Account : Route("ACCOUNT")

    data object Personas : Route("PERSONAS")

    data object Parental : Route("PARENTAL")

    data object ParentalPinView : Route("PINVIEW")

    data object ParentalDialog : Route("PARENTAL_DIALOG_VIEW")

    data object ParentalView : Route("PARENTALVIEW")

    data object CustomizeLanguage : Route("CUSTOMIZEDLANGUAGE")

    data object ParentalPin : Route("PARENTAL_PIN_VIEW")

    data object ParentalPasswordView : Route("PASSWORD_VIEW")

    data object DatePicker2 : Route("DATE_PICKER")

    data object OnboardingLanguage : Route("ONBOARDING_LANGUAGE")

    data object Settings2 : Route("SETTINGS")

    data object FamilySharing2 : Route("FAMILY_SHARING")

    data object AddFamilyMember : Route("ADD_FAMILY_MEMBER")

    data object  Category2 :  Route("CATEGORY")

    data object MemoryScreen : Route("MEMORY")

    data object LocationScreen : Route("LOCATION")
}
