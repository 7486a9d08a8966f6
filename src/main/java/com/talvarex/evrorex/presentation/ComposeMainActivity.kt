/*
 * Picks one of two screens from the extras on the launching intent and shows it inside the app
 * theme. When the payment flag is set, a payment web view gets the URL and subscription duration.
 * Otherwise the remaining extras are parsed into flags, optional dates, a publication id and name,
 * and an issue-date list, which all go into AppNavHost. Before that, one analytics effect logs a
 * page view picked by the date-picker and settings flags, and it may also update the shared
 * currentPage value in the utils package. The host's click callback opens HomeActivity.
 */
package com.talvarex.evrorex.presentation

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.database.MagazineDatabase
import app.nav.AppNavHost
import com.clevertap.android.sdk.isNotNullAndBlank
import com.talvarex.evrorex.AnalyticsEvents
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.models.IssueSearchResponse
import com.talvarex.evrorex.presentation.payment.WebViewScreen
import com.talvarex.evrorex.utils.ActivityLauncher
import com.talvarex.evrorex.utils.UserPrefs
import java.time.LocalDate
import theme.AppTheme

/**
 * Holds no fields; all input comes from the intent, and all UI is built in onCreate.
 */
class ComposeMainActivity : ComponentActivity() {


    /**
     * Used only as the onClick callback given to AppNavHost. It passes this activity, the
     * HomeActivity class and the two bottom-navigation strings to ActivityLauncher.
     */
    private fun navigateToHome(activity: ComposeMainActivity) {
        // Navigate to HomeActivity
        ActivityLauncher.launchActivity(activity, HomeActivity::class.java, "BTM_NAV", "BTM_NAV_HOME")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass must run before setContent so the activity is set up before it gets
        // Compose content.
        super.onCreate(savedInstanceState)
        val activity = this // Reference the activity context

        // The extras are read inside the composable lambda, so they are read again from the
        // current intent whenever this lambda recomposes.
        setContent {
            val routeKey = intent.getStringExtra("COMPOSE_ROUTE_KEY")
            val isPayment = intent.getBooleanExtra("PAYMENT_SCREEN", false)
            // A missing URL becomes an empty string, so WebViewScreen always gets a non-null URL.
            val paymentUrl = intent.getStringExtra("PAYMENT_URL") ?: ""
            val subscriptionDuration = intent.getStringExtra("SUBSCRIPTION_DURATION")
            // Passed to AppNavHost as showLanguageSettings; routeKey goes with it as
            // languageRoute.
            val navLanguage = intent.getBooleanExtra("navLanguage", false)

            AppTheme {
                Scaffold { innerPadding ->
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        // In the payment branch none of the other extras are read and no analytics
                        // effect runs.
                        if (isPayment) {
                            // The "SUBSCRIPTION_DURATION" extra is passed on as the
                            // subscription duration; if it is absent, an empty string is sent.
                            WebViewScreen(subscriptionDuration ?: "", paymentUrl)
                        } else {
                            val showSetting =
                                activity.intent.getBooleanExtra("SHOW_SETTINGS", false)
                            val intentDate = activity.intent.getBooleanExtra("DATE_PICKER", false)
                            // May be null. Later, ageRate.toString() turns a null value into the
                            // four-letter text "null", not an empty string.
                            val ageRate = activity.intent.getStringExtra("ageRate")

                            val forceCategory =
                                activity.intent.getBooleanExtra("forceCategory", false)
                            val getPinProp =
                                activity.intent.getBooleanExtra("parental_control_pin", false)
                            // Only text that passes the isNotNullAndBlank check is parsed.
                            // LocalDate.parse expects ISO year-month-day form and throws
                            // DateTimeParseException on anything else, which fails this
                            // composition. Otherwise the date is null.
                            val selfStartDate =
                                if (activity.intent.getStringExtra("startDate").isNotNullAndBlank()) {
                                    LocalDate.parse(
                                        activity.intent.getStringExtra("startDate") ?: ""
                                    )
                                } else {
                                    null
                                }
                            // Same rule as the start date. The two dates are parsed separately, so
                            // one can be null while the other is set.
                            val selfEndDate =
                                if (activity.intent.getStringExtra("endDate").isNotNullAndBlank()) {
                                    LocalDate.parse(
                                        activity.intent.getStringExtra("endDate") ?: ""
                                    )
                                } else {
                                    null
                                }
                            // Defaults to "0" so that Integer.parseInt below gets a number. A
                            // non-numeric extra makes parseInt throw NumberFormatException.
                            val magazineId = activity.intent.getStringExtra("magazineId") ?: "0"
                            val magName = activity.intent.getStringExtra("magazineName") ?: ""
                            val activityFrom =
                                ((activity.intent.getStringExtra("activityFrom")) ?: "")
                            // From Android 13 (TIRAMISU) the typed getParcelableArrayList overload
                            // is used; older versions use the untyped overload. Both give null
                            // when the extra or the extras bundle is missing, and null is swapped
                            // for an empty list when AppNavHost is called.
                            val filterList: ArrayList<IssueSearchResponse.EdtDetail>? =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.extras?.getParcelableArrayList(
                                    "filterList",
                                    IssueSearchResponse.EdtDetail::class.java
                                ) else intent.extras?.getParcelableArrayList("filterList")
                            // A new MagazineDatabase is made each time this branch composes. The
                            // effect below only uses it to get the user details sent with each
                            // page view.
                            val userSession = MagazineDatabase(activity)
                            // Branch order matters: when both DATE_PICKER and SHOW_SETTINGS are
                            // set, only the calendar events are logged. They run once, in an
                            // effect, not again when this scope recomposes.
                            LaunchedEffect(Unit) {
                                when {
                                    // The calendar event is sent twice: once to CleverTap as the
                                    // Any-valued event map, and once through trackUserEvent with
                                    // the String-valued offers map. Both carry the same
                                    // source_page and page keys.
                                    intentDate -> {
                                        val event: HashMap<String, Any> =
                                            HashMap<String, Any>().apply {
                                                put(
                                                    "source_page",
                                                    UserPrefs.getInstance(activity).getEventSection()
                                                )
                                                put(
                                                    "page",
                                                    AnalyticsEvents.CALENDAR_CLICKED
                                                )
                                            }
                                        // Holds the same two values as event but with String
                                        // types, as trackUserEvent needs.
                                        val offers: HashMap<String, String> = HashMap<String, String>()
                                        offers["source_page"] =
                                            UserPrefs.getInstance(activity).getEventSection()
                                        offers["page"] = AnalyticsEvents.CALENDAR_CLICKED
                                        com.talvarex.evrorex.utils.pushCleverTapEvent(activity, event)
                                        com.talvarex.evrorex.utils.trackUserEvent(
                                            activity,
                                            "page_view",
                                            userSession.getUserDetails(),
                                            com.talvarex.evrorex.utils.currentSection,
                                            AnalyticsEvents.CALENDAR_CLICKED,
                                            offers,
                                            true
                                        )
                                    }

                                    showSetting -> {
                                        // currentPage is left unchanged when currentSection is
                                        // "mg_deeplink" or "mg_pushNotification". For any other
                                        // section it is set before the page view is tracked.
                                        if (com.talvarex.evrorex.utils.currentSection != "mg_deeplink" && com.talvarex.evrorex.utils.currentSection != "mg_pushNotification"){
                                            com.talvarex.evrorex.utils.currentPage = AnalyticsEvents.CALENDAR_BACK_TO_HOME
                                        }
                                        com.talvarex.evrorex.utils.trackPageView(
                                            activity,
                                            "page_view",
                                            userSession.getUserDetails(),
                                            null,
                                            AnalyticsEvents.CALENDAR_BACK_TO_HOME,
                                            true
                                        )
                                    }

                                    else -> {
                                        // This branch runs when neither DATE_PICKER nor
                                        // SHOW_SETTINGS is set. Like the settings branch, it only
                                        // overwrites currentPage outside the two excluded
                                        // sections.
                                        if (com.talvarex.evrorex.utils.currentSection != "mg_deeplink" && com.talvarex.evrorex.utils.currentSection != "mg_pushNotification"){
                                            com.talvarex.evrorex.utils.currentPage = AnalyticsEvents.CALENDAR_BACK_TO_SETTINGS
                                        }
                                        com.talvarex.evrorex.utils.trackPageView(
                                            activity,
                                            "page_view",
                                            userSession.getUserDetails(),
                                            null,
                                            AnalyticsEvents.CALENDAR_BACK_TO_SETTINGS,
                                            true
                                        )
                                    }
                                }
                            }
                            // rememberNavController keeps the same controller across
                            // recompositions, so the navigation state survives them.
                            val navController: NavHostController = rememberNavController()

                            // showOnboardingLanguage is always false here and ezReadJson is always
                            // null. Every other argument comes from the intent, the parsed values
                            // above or this activity. For example, an intent with only
                            // DATE_PICKER=true gives showDatePicker true, null dates,
                            // publicationId 0, an empty name and an empty issue list.
                            AppNavHost(
                                showDatePicker = intentDate,
                                showSettings = showSetting,
                                showOnboardingLanguage = false,
                                navController = navController,
                                startDate = selfStartDate,
                                endDate = selfEndDate,
                                publicationId = Integer.parseInt(magazineId),
                                publicationName = magName,
                                issueDates = filterList ?: ArrayList<IssueSearchResponse.EdtDetail>(),
                                showCategory = forceCategory,
                                showLanguageSettings = navLanguage,
                                languageRoute = routeKey,
                                showParentalPin = getPinProp,
                                ageRate = ageRate.toString(),
                                activityFrom = activityFrom,
                                ezReadJson = null,
                                activity = activity,
                                onClick = {
                                    navigateToHome(activity)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
