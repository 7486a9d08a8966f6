/*
 * Builds the app's navigation host. It reads a stored corporate-login flag and a launch-intent
 * extra, then picks one start destination from the boolean flags passed in, and a non-empty deep
 * link route replaces that choice. It registers the screen composables on the shared
 * NavHostController. The graph builder is remembered against the values the destinations capture,
 * and a new builder is created only when one of those keys changes. Routes with arguments append
 * path segments such as "/{rating}" to a Route constant, so callers must navigate with that same
 * path shape.
 */
package app.nav

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.activity.ComponentActivity
import com.talvarex.evrorex.compose.presentation.account.AccountScreen
import com.talvarex.evrorex.compose.presentation.calender.DatePickerIssueScreen
import com.talvarex.evrorex.compose.presentation.ezReadContent.EzReadContentScreen
import com.talvarex.evrorex.compose.presentation.familymember.AddFamilyMemberScreen
import com.talvarex.evrorex.compose.presentation.familymember.FamilySharingScreen
import com.talvarex.evrorex.compose.data.model.EzReadContentDataModel
import com.talvarex.evrorex.compose.presentation.language.LanguageSelectSettingsScreen
import com.talvarex.evrorex.compose.presentation.location.LocationScreen
import com.talvarex.evrorex.compose.presentation.memoryscreen.MemoryScreenView
import com.talvarex.evrorex.compose.presentation.onboarding.category.CategoryScreen
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectScreen
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalControlPasswordDialog
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalControlPinScreen
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalControlView
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalPinScreen
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalView
import com.talvarex.evrorex.compose.presentation.personas.PersonasScreen
import com.talvarex.evrorex.compose.presentation.settingsscreen.SettingsScreen
import com.talvarex.evrorex.models.IssueSearchResponse
import com.google.gson.Gson
import deeplink.DeepLinkRoute
import java.time.LocalDate
import java.util.ArrayList

/**
 * Only the date picker destination reads issueDates, and only the content reader receives
 * activity. onClick is forwarded as the completion callback to the category, both language and
 * personas screens.
 */
@Composable
fun AppNavHost(
    showDatePicker: Boolean,
    showSettings: Boolean,
    showOnboardingLanguage: Boolean,
    navController: NavHostController,
    startDate: LocalDate? = null,
    endDate: LocalDate? = null,
    publicationId: Int? = null,
    publicationName: String? = null,
    issueDates: ArrayList<*>,
    showLanguageSettings: Boolean = false,
    showCategory: Boolean = false,
    languageRoute: String?,
    showParentalPin: Boolean,
    ageRate: String,
    activityFrom: String,
    ezReadJson: String?,
    activity: ComponentActivity,
    deepLinkRoute: DeepLinkRoute? = null,
    onClick: () -> Unit
) {
    // The same context serves the preference read and the intent lookup. The safe cast to Activity
    // makes forceCategory false when the context is not an Activity.
    val context = LocalContext.current
// ------------------------------
// 1. Get Status from Context & Intent
// ------------------------------
    val sharedPref = context.getSharedPreferences("AccentureUser", Context.MODE_PRIVATE)
    // Defaults to false when the key was never written, so a fresh install takes the non-corporate
    // branches below.
    val isCorporateLogin = sharedPref.getBoolean("isAccentureLogin", false)

// The launching intent may force the category screen as start destination
    val forceCategory = (context as? Activity)?.intent?.getBooleanExtra("forceCategory", false) ?: false
    Log.d("ReferrerDebug", "Kotlin Flag: $isCorporateLogin")
// ------------------------------
// 2. Decide start destination
// ------------------------------
    val startRoute = when {
        showSettings -> Route.Settings2.route
        showDatePicker -> Route.DatePicker2.route
        showOnboardingLanguage -> Route.OnboardingLanguage.route
        forceCategory -> Route.Category2.route
        // Builds a concrete path such as ParentalPin/13 when ageRate is "13". This matches the
        // "/{rating}" pattern registered below, which reads the segment back as a string.
        showParentalPin -> Route.ParentalPin.route+"/${ageRate}"
        // An explicit languageRoute wins. When it is null, the fallback mirrors the corporate rule
        // further down: Personas for corporate logins and Category2 otherwise.
        showLanguageSettings -> languageRoute ?: if (isCorporateLogin) Route.Personas.route else Route.Category2.route
        // Only a non-null, non-empty payload selects the content reader, whose destination parses
        // it with Gson.
        !ezReadJson.isNullOrEmpty() -> Route.EzReadContent.route
        isCorporateLogin -> Route.Personas.route
        // showCategory leads to the onboarding language route, not to Category2.
        showCategory -> Route.OnboardingLanguage.route
        else -> Route.Category2.route

    }


// ✅ A deep link route, when present, overrides the start destination
    val finalRoute = if (deepLinkRoute?.route.isNullOrEmpty()) {
        startRoute
    } else {
        deepLinkRoute!!.route
    }


    // showSettings, showDatePicker, showParentalPin, ageRate and deepLinkRoute are not keys. None
    // of them is read inside the builder; they only shape the start destination.
    val graph: NavGraphBuilder.() -> Unit = remember(
        navController, showCategory, onClick,startDate,endDate,showLanguageSettings,showOnboardingLanguage,activityFrom,publicationId, publicationName, issueDates,ezReadJson,activity
    ) {


        {
            composable(Route.Settings2.route) {
                SettingsScreen(
                    navController
                )
            }

            // showCategory is passed straight through; it is the same flag that sends the start
            // destination to onboarding language.
            composable(Route.Category2.route) {
                CategoryScreen(
                    navController,
                    showCategory,
                    onClick = onClick

                )
            }


            // showLanguageSettings is passed as saveOnDone and showOnboardingLanguage as
            // sortByCode, so the same flags drive both start routing and this screen's behaviour.
            composable(Route.OnboardingLanguage.route) {
                LanguageSelectScreen(
                    navHostController = navController,
                    saveOnDone = showLanguageSettings,
                    sortByCode = showOnboardingLanguage,
                    onClick = onClick
                )
            }
            // Callers must supply a boolean segment, for example CustomizeLanguage/true. If the
            // arguments bundle is absent, fromSettings falls back to false.
            composable(
                route = Route.CustomizeLanguage.route + "/{fromSettings}",
                arguments = listOf(
                    navArgument("fromSettings") { type = NavType.BoolType }
                )
            ) { backStackEntry ->

                val fromSettings =
                    backStackEntry.arguments?.getBoolean("fromSettings") ?: false

                LanguageSelectSettingsScreen(
                    navHostController = navController,
                    isMultiSelect = showLanguageSettings,
                    fromSettings = fromSettings,
                    onClick = onClick,
                    showHeader = true
                )
            }
            // Parental and ParentalView both register ParentalControlView with the current
            // activityFrom, so either route shows the same screen.
            composable(route = Route.Parental.route) {
                ParentalControlView(navController, activityFrom)
            }
            composable(route = Route.ParentalPinView.route) {
                ParentalControlPinScreen(navController, activityFrom)
            }
            // Both segments are typed, so a path like ParentalPasswordView/18/true yields
            // ageRating 18 and createPass true. Without a bundle they fall back to 0 and false.
            composable(
                route = Route.ParentalPasswordView.route + "/{ageRating}/{createPass}",
                arguments = listOf(
                    navArgument("ageRating") { type = NavType.IntType },
                    navArgument("createPass") { type = NavType.BoolType }
                )
            ) { navBackStackEntry ->
                val ageRating = navBackStackEntry.arguments?.getInt("ageRating") ?: 0
                val createPass = navBackStackEntry.arguments?.getBoolean("createPass") ?: false

                // Dismissing pops this entry, which returns to whichever destination navigated
                // here.
                ParentalControlPasswordDialog(
                    ageRating,
                    createPass,
                    onDismiss = { navController.popBackStack() }
                )
            }
            composable(route = Route.ParentalView.route) {
                ParentalControlView(navController, activityFrom)
            }

            composable(route = Route.Account.route) {
                AccountScreen(navController)
            }
            // This route passes toolBar = true, whereas AddFamilyMember takes its toolbar flag
            // from the path.
            composable(route = Route.FamilySharing2.route) {
                FamilySharingScreen(navController, toolBar = true)
            }

            // A path such as AddFamilyMember/false hides the toolbar. If the bundle is absent, the
            // flag defaults to false.
            composable(
                route = Route.AddFamilyMember.route + "/{hasToolbar}",
                arguments = listOf(
                    navArgument("hasToolbar") { type = NavType.BoolType }
                )
            ) { navBackStackEntry ->

                // ✅ Extract arguments
                val hasToolbar = navBackStackEntry.arguments?.getBoolean("hasToolbar") ?: false


                // onBack pops this entry, so the previous destination on the stack is shown again.
                AddFamilyMemberScreen(
                    navController = navController,
                    toolBar = hasToolbar,
                    onBack = {
                        navController.popBackStack()
                    }
                )
            }


            composable(route = Route.MemoryScreen.route) {
                MemoryScreenView(
                    modifier = Modifier,
                    navHostController = navController,
                    isTablet = false
                )
            }

            composable(route = Route.LocationScreen.route) {
                LocationScreen(
                    navController = navController,
                    showTopBar = true )
            }
            composable(route = Route.ParentalDialog.route) {
                ParentalView(Modifier, navController, true)
            }

            // The picker renders only when both dates were provided; otherwise this destination
            // composes nothing. A null publicationId is passed on as 0.
            composable(route = Route.DatePicker2.route) {
                if(startDate!=null && endDate!=null ) {
                    DatePickerIssueScreen(
                        navHostController = navController,
                        magazineId = publicationId ?: 0,
                        magazineName = publicationName,
                        startLocalDate = startDate,
                        endLocalDate = endDate,
                        millis = System.currentTimeMillis(),
                        list = issueDates as ArrayList<IssueSearchResponse.EdtDetail>
                    )
                }
            }
            // Personas receives only onClick and no navController, so leaving it depends on the
            // caller's callback.
            composable(route = Route.Personas.route) {
                PersonasScreen(onClick = onClick)
            }
            // No navArgument is declared, so rating arrives as a string. If the bundle is absent,
            // it defaults to "1".
            composable(
                route = Route.ParentalPin.route + "/{rating}",
            ) { backStackEntry ->

                val rating = backStackEntry.arguments?.getString("rating") ?: "1"
                ParentalPinScreen(
                    navController = navController,
                    ageRate = rating,
                    activityFrom = activityFrom
                )
            }



            // The parse is remembered with ezReadJson as its key, so recompositions of this entry
            // reuse the parsed model. It is parsed again only when the JSON string changes. The
            // start route reaches this destination only when that string is non-empty.
            composable(route = Route.EzReadContent.route) {
                // ✅ Parse ezReadJson once when screen is composed
                val oezReadDataModel = remember(ezReadJson) {
                    Gson().fromJson(
                        ezReadJson,
                        EzReadContentDataModel::class.java
                    )
                }
                EzReadContentScreen(oezReadDataModel,activity)
            }
        }
    }

// ✅ NavHost with final start destination
    NavHost(
        navController = navController,
        startDestination = finalRoute,
        builder = graph
    )
}
