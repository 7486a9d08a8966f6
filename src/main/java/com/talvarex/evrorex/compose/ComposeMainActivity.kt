/*
 * Hosts the app's Compose screens in one activity, picking what to show from the launching
 * intent's extras. onCreate restores a pending deep link from UserPrefs, then either shows the
 * payment web view or builds AppNavHost with dates, magazine data and a filter list read from the
 * intent. The showDatePicker and showSettings flags read in onCreate choose among three analytics
 * cases, both for the page view sent when the content first composes and for the duration sent in
 * onPause. Those cases also write the shared currentSection value, except when it marks a
 * deep-link or push-notification entry.
 */
package com.talvarex.evrorex.compose

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.core.net.toUri
import androidx.navigation.compose.rememberNavController
import app.database.MagazineDatabase
import app.nav.AppNavHost
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.SharingActivity
import com.talvarex.evrorex.compose.presentation.payment.WebViewScreen
import com.talvarex.evrorex.models.IssueSearchResponse
import com.talvarex.evrorex.utils.ActivityLauncher
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.currentSection
import com.talvarex.evrorex.utils.pushCleverTapEvent
import com.talvarex.evrorex.utils.sendDHEvent
import com.talvarex.evrorex.utils.trackPageDuration
import com.talvarex.evrorex.utils.trackPageView
import deeplink.DeepLinkRouteParser
import java.time.LocalDate
import theme.AppScaffold

class ComposeMainActivity : ComponentActivity() {
    /**
     * Created in onCreate, so it is null until then; every use goes through ?. and then passes
     * null user details.
     */
    private var presenter: MagazineDatabase? = null
    private var showDatePicker: Boolean = false
    private var showSettings: Boolean = false
    private val prefs: UserPrefs = UserPrefs.getInstance(this)
    /**
     * This flag and pendingDeeplink are loaded from UserPrefs in onCreate and read by
     * openDeeplinkOrHome; both must be set for the stored link to be opened instead of going home.
     */
    private var shouldNavigateDeeplink: Boolean = false
    private var pendingDeeplink: Uri? = null

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = MagazineDatabase(this)
        // Both flags stay fixed for the activity's life and are read again in onPause, so the
        // page-view and page-duration events fall into the same case.
        showSettings = intent.getBooleanExtra("SHOW_SETTINGS", false)
        showDatePicker = intent.getBooleanExtra("DATE_PICKER", false)

        shouldNavigateDeeplink =
            prefs.getBoolean("key_should_navigate_deeplink", false)
        // A missing key gives null and leaves pendingDeeplink null, which sends openDeeplinkOrHome
        // down the home-screen path.
        prefs.getStringWithDefault("key_pending_deeplink", null)?.let {
            pendingDeeplink = it.toUri()
        }

        setContent {
            // These extras are read from the activity's intent each time this content lambda runs,
            // not cached in fields.
            val composeRoute = intent.getStringExtra("COMPOSE_ROUTE_KEY")
            val paymentScreen = intent.getBooleanExtra("PAYMENT_SCREEN", false)
            // A missing URL becomes an empty string, and a missing duration also becomes an empty
            // string further down, so WebViewScreen never gets null.
            val paymentUrl = intent.getStringExtra("PAYMENT_URL") ?: ""
            val subscriptionDuration = intent.getStringExtra("SUBSCRIPTION_DURATION")
            val navLanguage = intent.getBooleanExtra("navLanguage", false)
            val showLanguage = intent.getBooleanExtra("SHOW_LANGUAGE", false)
            val navEzReadContent = intent.getStringExtra("navEzReadContentExtra")
            // The parsed route goes to AppNavHost as deepLinkRoute.
            val deeplinkRoute = DeepLinkRouteParser.parse(
                intent.getStringExtra("compose_deeplink_route")
            )

            // Opens a stored pending deep link if one is due, otherwise goes back to the home screen.
            fun openDeeplinkOrHome(activity: ComposeMainActivity, showLanguage: Boolean) {
                // Uses the values loaded in onCreate, so a link stored in prefs after this
                // activity started is not seen here.
                if (activity.shouldNavigateDeeplink && activity.pendingDeeplink != null) {

                    // The stored URI is handed to SharingActivity as the intent's data. CLEAR_TOP
                    // with NO_ANIMATION and the zero transition below make the switch happen
                    // without a visible animation.
                    val intent = Intent(activity, SharingActivity::class.java).apply {
                        data = activity.pendingDeeplink
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                    activity.startActivity(intent)
                    activity.overridePendingTransition(0, 0)

                    // Clearing both keys before finishing makes the stored link open only once; a
                    // later launch sees no pending link and goes home.
                    activity.prefs.remove("key_pending_deeplink")
                    activity.prefs.putBoolean("key_should_navigate_deeplink", false)

                    // Finishing removes this activity, so Back from SharingActivity does not come
                    // back to it.
                    activity.finish()

                } else {
                    // The "BTM_NAV" extra picks the home bottom-navigation tab. With showLanguage
                    // true it asks for "BTM_NAV_STORIES", otherwise for "BTM_NAV_HOME".
                    ActivityLauncher.launchActivity(
                        activity,
                        HomeActivity::class.java,
                        "BTM_NAV",
                        if (showLanguage) "BTM_NAV_STORIES" else "BTM_NAV_HOME"
                    )
                }
            }

            AppScaffold {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {

                    // The payment flag has priority: when set, none of the navigation extras below
                    // are read and no page-view event is sent from this content.
                    if (paymentScreen) {
                        WebViewScreen(
                            subscriptionDuration ?: "",
                            paymentUrl,
                        )
                    } else {

                        val ageRate: String? = intent.getStringExtra("ageRate")
                        val forceCategory = intent.getBooleanExtra("forceCategory", false)
                        val parentalControlPin = intent.getBooleanExtra("parental_control_pin", false)
                        // A non-empty value must be an ISO-8601 local date (yyyy-MM-dd), or
                        // LocalDate.parse throws DateTimeParseException. Null or empty gives a
                        // null date.
                        val startDate: LocalDate? = if (!intent.getStringExtra("startDate").isNullOrEmpty())
                            LocalDate.parse(intent.getStringExtra("startDate") ?: "")
                        else null

                        val endDate: LocalDate? = if (!intent.getStringExtra("endDate").isNullOrEmpty())
                            LocalDate.parse(intent.getStringExtra("endDate") ?: "")
                        else null

                        // Defaults to "0" because it is later turned into an Int with toInt(),
                        // which throws NumberFormatException on any non-numeric text.
                        val magazineId = intent.getStringExtra("magazineId") ?: "0"
                        val magazineName = intent.getStringExtra("magazineName") ?: ""
                        val activityFrom = intent.getStringExtra("activityFrom") ?: ""

                        // On API 33 and later the typed overload checks the element class. Older
                        // releases only have the untyped, deprecated call. Either way a missing
                        // extra gives null, which becomes an empty list for AppNavHost.
                        val filterList: ArrayList<IssueSearchResponse.EdtDetail>? =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent.extras?.getParcelableArrayList(
                                    "filterList",
                                    IssueSearchResponse.EdtDetail::class.java
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                intent.extras?.getParcelableArrayList("filterList")
                            }

                        // The Unit key runs this once when the content enters composition;
                        // recompositions do not repeat it. A recreated activity composes again and
                        // sends a new page view.
                        LaunchedEffect(Unit) {
                            // Date picker comes before settings, and settings before the default
                            // page. onPause repeats this order so each start event pairs with a
                            // duration event of the same kind.
                            if (showDatePicker) {
                                val properties = hashMapOf<String, Any>()
                                properties["source_page"] = UserPrefs.getInstance(this@ComposeMainActivity).getEventSection()
                                properties["page"] = AppConstants.DATE_PICKER_PAGE
                                pushCleverTapEvent(this@ComposeMainActivity, properties)

                                val propertiesMG = hashMapOf<String, Any>()
                                propertiesMG["source_page"] = UserPrefs.getInstance(this@ComposeMainActivity).getEventSection()
                                propertiesMG["page"] = AppConstants.DATE_PICKER_PAGE
                                sendDHEvent(
                                    this@ComposeMainActivity,
                                    "page_view",
                                    presenter?.getUserDetails(),
                                    currentSection,
                                    AppConstants.DATE_PICKER_PAGE,
                                    propertiesMG,
                                    true
                                )
                            } else if (showSettings) {
                                // currentSection is shared state outside this class. It is
                                // overwritten with the page name unless it already marks a
                                // deep-link or push-notification entry, which keeps that source on
                                // later events.
                                if (currentSection != "mg_deeplink" && currentSection != "mg_pushNotification")
                                    currentSection = AppConstants.SETTINGS_PAGE
                                trackPageView(
                                    this@ComposeMainActivity,
                                    "page_view",
                                    presenter?.getUserDetails(),
                                    null,
                                    section = UserPrefs.getInstance(this@ComposeMainActivity).getEventSection() ?: AppConstants.SETTINGS_PAGE,
                                    ga = true,
                                )
                            } else {
                                if (currentSection != "mg_deeplink" && currentSection != "mg_pushNotification")
                                    currentSection = AppConstants.COMPOSE_PAGE
                                trackPageView(
                                    this@ComposeMainActivity,
                                    "page_view",
                                    presenter?.getUserDetails(),
                                    null,
                                    section = AppConstants.COMPOSE_PAGE,
                                    ga = true,
                                    pageSection = AppConstants.COMPOSE_PAGE
                                )
                            }
                        }

                        // The controller is remembered across recompositions, so the back stack
                        // inside AppNavHost survives them.
                        val navHostController = rememberNavController()
                        // onClick runs openDeeplinkOrHome with the showLanguage extra, so the nav
                        // host's exit action opens the pending link or goes home.
                        AppNavHost(
                            showDatePicker,
                            showSettings,
                            showLanguage,
                            navHostController,
                            startDate ?: null,
                            endDate ?: null,
                            magazineId.toInt(),
                            magazineName,
                            filterList ?: ArrayList<IssueSearchResponse.EdtDetail>(),
                            forceCategory,
                            navLanguage,
                            composeRoute,
                            parentalControlPin,
                            ageRate.toString(),
                            activityFrom,
                            navEzReadContent,
                            this,
                            deepLinkRoute = deeplinkRoute,
                            onClick = { openDeeplinkOrHome(this, showLanguage) },
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends the closing page-duration event on every pause, including when the activity only goes
     * to the background, using the same three-way choice as the LaunchedEffect in onCreate.
     */
    override fun onPause() {
        super.onPause()
        // In the date-picker case the same event properties are pushed again on pause.
        if (showDatePicker) {
            val properties = hashMapOf<String, Any>()
            properties["source_page"] = UserPrefs.getInstance(this).getEventSection()
            properties["page"] = AppConstants.DATE_PICKER_PAGE
            pushCleverTapEvent(this, properties)

            val propertiesMG = hashMapOf<String, Any>()
            propertiesMG["source_page"] = UserPrefs.getInstance(this).getEventSection()
            propertiesMG["page"] = AppConstants.DATE_PICKER_PAGE
            // The date-picker case passes currentSection as it stands, without the overwrite done
            // in the other two cases.
            trackPageDuration(
                this,
                "page_view",
                presenter?.getUserDetails(),
                currentSection,
                AppConstants.DATE_PICKER_PAGE,
                true
            )
        } else if (showSettings) {
            // Repeats the guard from onCreate, so a deep-link or push-notification marker set
            // since then is also kept here.
            if (currentSection != "mg_deeplink" && currentSection != "mg_pushNotification")
                currentSection = AppConstants.SETTINGS_PAGE
            trackPageDuration(
                this,
                "page_view",
                presenter?.getUserDetails(),
                null,
                section = UserPrefs.getInstance(this).getEventSection() ?: AppConstants.SETTINGS_PAGE,
                ga = true
            )
        } else {
            // The default case passes COMPOSE_PAGE as both section and pageSection, matching the
            // page view sent when the content first composed.
            if (currentSection != "mg_deeplink" && currentSection != "mg_pushNotification")
                currentSection = AppConstants.COMPOSE_PAGE
            trackPageDuration(
                this,
                "page_view",
                presenter?.getUserDetails(),
                null,
                section = AppConstants.COMPOSE_PAGE,
                ga = true,
                pageSection = AppConstants.COMPOSE_PAGE
            )
        }
    }
}
