/*
 * Builds the settings screen and the actions behind its rows. SettingsScreen reads the user, the
 * app configs and a preference flag from MagazineDatabase and UserPrefs, then picks a layout. On
 * wide, large-layout screens a fixed menu column drives a detail pane through the selectedMenu
 * state. On other screens the same rows navigate to routes through the NavHostController. Row taps
 * call private helpers that track analytics, start WebPageActivity with a "url" extra, or open a
 * share chooser.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.compose.presentation.account.AccountScreen
import com.talvarex.evrorex.compose.presentation.familymember.FamilySharingScreen
import com.talvarex.evrorex.compose.presentation.language.LanguageSelectSettingsScreen
import com.talvarex.evrorex.compose.presentation.location.LocationScreen
import com.talvarex.evrorex.compose.presentation.memoryscreen.MemoryScreenView
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalView
import com.talvarex.evrorex.models.AppConfigModel
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.WebPageActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.UserPrefs
import app.nav.Route
import app.nav.navigateTo
import app.tier.UrlConfig
import app.database.MagazineDatabase

/**
 * Both parameters have defaults, so the screen can be called with no arguments; every navigation
 * call in both layouts goes through whichever controller is passed here.
 */
@Composable
fun SettingsScreen(
    navController: NavHostController = rememberNavController(),
    viewModel: BaseViewModel = viewModel()
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Opened once when the screen enters composition and kept across recompositions; the row
    // handlers below share this one instance.
    val db = remember { MagazineDatabase(context).openDatabase() }

    // Starts with a single default AppConfigModel so index 0 exists before the load effect
    // replaces the contents; shareApp reads that first element.
    val mAppConfigList = remember { mutableStateListOf(AppConfigModel()) }
    // Keyed on a fresh database read, so each recomposition queries the user details and rebuilds
    // the state whenever that read differs from the previous key.
    val userDetails = remember(db.getUserDetails()) { mutableStateOf(db.getUserDetails()) }
    // The flag is true when the stored "isNewUser" preference is "0", which is also the default
    // when it is unset. It is recreated whenever the stored string changes between recompositions.
    // For example, a stored "1" gives false, which shows LoginSection in the tablet menu.
    val isNewUser = remember(UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0")) {
        mutableStateOf(
            UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0") == "0"
        )
    }
    // Null until the effect below runs; on tablets it chooses which detail composable fills the
    // right pane, and a null value leaves that pane empty.
    val selectedMenu = remember { mutableStateOf<SettingsNavigator?>(null) }
    val smallestScreenWidthDp = configuration.smallestScreenWidthDp
    val defaultMenu = remember { mutableStateOf(SettingsNavigator.ACCOUNT) }

    // Requires both a large or larger screen-layout bucket and a current width above 600dp. For
    // example, a large tablet in portrait that is exactly 600dp wide fails the second test and
    // gets the single-column layout.
    val isTablet = isTabletDevice() &&
        configuration.screenWidthDp > 600

    // Runs once per entry into composition and replaces the placeholder entry with the stored
    // configs; an empty result leaves the list empty.
    LaunchedEffect(Unit) {
        mAppConfigList.clear()
        mAppConfigList.addAll(db?.getAppConfigs().orEmpty())
    }

    // Re-reads the user once on entry, so the state holds the current row whatever the keyed
    // remember above last produced.
    LaunchedEffect(Unit) {
        userDetails.value = db.getUserDetails()
    }

    // Re-runs whenever the flag flips, so logging in or out puts the tablet detail pane back on
    // ACCOUNT.
    LaunchedEffect(isNewUser.value) {
        selectedMenu.value = if (isNewUser.value) {
            if (userDetails.value?.userID != null && userDetails.value.userID != "") {
                SettingsNavigator.ACCOUNT
            } else {
                SettingsNavigator.ACCOUNT
            }
        } else {
            SettingsNavigator.ACCOUNT
        }
    }

    Scaffold { padding ->
        if (isTablet) {
            // Two panes: menu on the left, selected section on the right
            Row(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Fixed 300dp menu column with its own scroll state, independent of the detail
                // pane.
                Column(
                    modifier = Modifier.fillMaxHeight()
                        .width(300.dp)
                        .background(MaterialTheme.colorScheme.background)
                        .verticalScroll(rememberScrollState())
                ) {
                    SettingsHeader(context)
                    // The signed-in section shows only when the flag is true and the user has a
                    // non-empty userID; otherwise the login row is shown.
                    if (isNewUser.value && !userDetails.value?.userID.isNullOrEmpty()) {
                        LoggedInAccountSection(navController, context, selectedMenu.value, db!!) {
                            selectedMenu.value = SettingsNavigator.ACCOUNT
                        }
                    } else {
                        // Besides tracking the click, the handler shows the account pane and sets
                        // the flag to false, which changes the key of the selection effect above.
                        LoginSection(navController, context, isTablet) {
                            AppUtils.trackEngagement(context, hashMapOf(
                                "OS" to "Android",
                                "Type" to "Sign In Page",
                                "Action" to "SP - My Account - Login Click",
                                "Page" to "Settings Page"
                            ))
                            selectedMenu.value = SettingsNavigator.ACCOUNT
                            isNewUser.value = false
                        }
                    }
                    PreferencesSection(
                        context,
                        {
                            // Parental controls open only for a signed-in user: isUserLoggedIn
                            // needs user details with a userID that is non-empty and not "0" in
                            // any case. For example, a userID of "0" makes the tap do nothing.
                            if (isUserLoggedIn(db)) {
                                selectedMenu.value = SettingsNavigator.PARENTALCONTROL
                            }
                        },
                        {
                            AppUtils.trackEngagement(context, hashMapOf(
                                "OS" to "Android",
                                "Type" to "Language Page",
                                "Action" to "HBP - Language",
                                "Page" to "Hamburger Page"
                            ))
                            selectedMenu.value = SettingsNavigator.LANGUAGE
                        },
                        db!!
                    )
                    FamilySharingItem(context) { selectedMenu.value = SettingsNavigator.FAMILYSHARING }
                    LocationItem({ selectedMenu.value = SettingsNavigator.LOCATION }, context)
                    MemoryItem({ selectedMenu.value = SettingsNavigator.MEMORY }, context)
                    Spacer(modifier = Modifier.padding(top = 15.dp))
                    // Passes the current user state and the view model, so the help URL carries
                    // account details and the current page state.
                    HelpItem({ openHelpPage(context, db!!, userDetails.value, viewModel) }, context)
                    Spacer(modifier = Modifier.padding(top = 15.dp))
                    // Shares from the config list loaded by the first effect; before that load
                    // finishes, the list still holds the placeholder entry.
                    ShareAppItem(context) { shareApp(mAppConfigList, context) }
                    AppWebPageItem(context) { openAppWebPage(context) }
                    PrimaryWebPageItem(context) { openPrimaryWebPage(context) }
                    OpenSourceLicensesItem(context) { openOpenSourceLicenses(context) }
                    AppInfoItem(context) {}
                }
                // Detail pane for the tablet layout; wrapContentSize centres the chosen screen
                // inside the remaining space.
                Column(
                    modifier = Modifier.fillMaxSize()
                        .wrapContentSize()
                        .background(MaterialTheme.colorScheme.background)
                ) {
                    when (selectedMenu.value) {
                        // The callback re-reads both the user details and the flag after account
                        // changes. This switches the menu between LoggedInAccountSection and
                        // LoginSection, and a changed flag re-runs the selection effect.
                        SettingsNavigator.ACCOUNT -> AccountScreen(navController) {
                            userDetails.value = db.getUserDetails()
                            isNewUser.value = UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0") == "0"
                        }

                        SettingsNavigator.PARENTALCONTROL -> ParentalView(Modifier, navController, false)

                        SettingsNavigator.FAMILYSHARING -> FamilySharingScreen(
                            navController = navController,
                            isTablet = false
                        )

                        SettingsNavigator.MEMORY -> MemoryScreenView(
                            Modifier,
                            navController,
                            isTablet = false
                        )

                        SettingsNavigator.LOCATION -> LocationScreen(
                            navController = navController,
                            showTopBar = false
                        )

                        SettingsNavigator.LANGUAGE -> LanguageSelectSettingsScreen(
                            navHostController = navController,
                            fromSettings = true,
                            onClick = {},
                            showHeader = false
                        )

                        else -> {
                            // Nothing selected: the right pane stays empty
                        }
                    }
                }
            }
        } else {
            // Single-column layout: each menu row navigates to a separate route instead of filling
            // a pane, and the whole column scrolls.
            Column(
                modifier = Modifier.fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .background(MaterialTheme.colorScheme.background)
            ) {
                SettingsHeader(context)
                // Here the account row only navigates to the account route; the tablet login flag
                // is not consulted in this branch.
                AccountSection(navController, context, db!!, isTablet) {
                    navController.navigateTo(Route.Account.route)
                }
                PreferencesSection(
                    context,
                    {
                        // Uses the same login check as the tablet menu, but leads to the parental
                        // route instead of a pane.
                        if (isUserLoggedIn(db)) {
                            navController.navigateTo(Route.Parental.route)
                        }
                    },
                    {
                        val map = HashMap<String, String>()
                        map["OS"] = "Android"
                        map["Type"] = "Language Page"
                        map["Action"] = "HBP - Language"
                        map["Page"] = "Hamburger Page"
                        AppUtils.trackEngagement(context, map)
                        // Appends "/true" as a path segment of the language route, while the
                        // tablet pane passes fromSettings = true directly.
                        navController.navigateTo(Route.CustomizeLanguage.route + "/true")
                    },
                    db
                )
                FamilySharingItem(context) { navController.navigate(Route.FamilySharing2.route) }
                LocationItem({ navController.navigate(Route.LocationScreen.route) }, context)
                MemoryItem({ navController.navigate(Route.MemoryScreen.route) }, context)
                Spacer(modifier = Modifier.padding(top = 15.dp))
                HelpItem({ openHelpPage(context, db!!, userDetails.value, viewModel) }, context)
                Spacer(modifier = Modifier.padding(top = 15.dp))
                ShareAppItem(context) { shareApp(mAppConfigList, context) }
                AppWebPageItem(context) { openAppWebPage(context) }
                PrimaryWebPageItem(context) { openPrimaryWebPage(context) }
                OpenSourceLicensesItem(context) { openOpenSourceLicenses(context) }
                AppInfoItem(context) {}
            }
        }
    }
}

/* ------------------------------ Helper functions ------------------------------ */

private fun isUserLoggedIn(db: MagazineDatabase): Boolean =
    db.getUserDetails() != null && db.getUserDetails().userID != null &&
        db.getUserDetails().userID.isNotEmpty() && !db.getUserDetails().userID.equals("0", ignoreCase = true)


    /**
     * Opens a bundled HTML asset in WebPageActivity through the same "url" extra that the other
     * web rows use.
     */
    private fun openOpenSourceLicenses(context: Context) {
        val intent = Intent(context, WebPageActivity::class.java)
        intent.putExtra("url", "file:///android_asset/Evrorex_Open_Source_Licenses.html")
        context.startActivity(intent)
    }

    /**
     * The address is read from UrlConfig.links at click time, not when the screen is composed.
     */
    private fun openAppWebPage(context: Context) {
        val intent = Intent(context, WebPageActivity::class.java)
        intent.putExtra("url", UrlConfig.links.appUrl)
        context.startActivity(intent)
    }

    /**
     * Builds the share text from the first config entry and hands it to the system chooser. Any
     * failure, such as an empty list making index 0 throw, is logged through ErrorReporter instead
     * of crashing.
     */
    private fun shareApp(mAppConfigList: SnapshotStateList<AppConfigModel>, context: Context) {
        try {
            // Fills in the free-trial days and the magazine count from entry 0; with the
            // placeholder AppConfigModel, the text uses whatever its fields hold.
            val shareBody =
                "Download the Folio app and get ${mAppConfigList[0].free_trial} days of free unlimited access to ${mAppConfigList[0].mags}+ magazines, newspapers and curated premium stories! https://www.folio.example/app?pid=hamb-page&c=shareappand"
            val sharingIntent = Intent(Intent.ACTION_SEND).apply {
                // The new-task flag is set on the inner send intent, while the chooser that wraps
                // it is what gets started.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(Intent.EXTRA_TEXT, shareBody)
                putExtra(Intent.EXTRA_SUBJECT, "Share Folio App")
                type = "text/plain"
            }
            context.startActivity(Intent.createChooser(sharingIntent, "Share with"))
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    private fun openPrimaryWebPage(context: Context) {
        val intent = Intent(context, WebPageActivity::class.java)
        intent.putExtra("url", UrlConfig.links.primary)
        context.startActivity(intent)
    }

    /**
     * Tracks an engagement and a page view, then builds a help URL from account, device and
     * preference values. It opens that URL in WebPageActivity and passes the current view-model
     * state as "identifier".
     */
    fun openHelpPage(context: Context, dbHelper: MagazineDatabase, userDetails: UserDetails, viewModel: BaseViewModel) {
        AppUtils.trackEngagement(context, hashMapOf(
            "OS" to "Android",
            "Type" to "Help Page",
            "Action" to "HBP - Help",
            "Page" to "Hamburger Page"
        ))

        AppUtils.trackPageView(context, hashMapOf(
            "OS" to "Android",
            "Page" to "Help"
        ))

        // Reopens the helper's database if it was closed before the lookups below.
        if (!dbHelper.database.isOpen) {
            dbHelper.openDatabase()
        }

        // A missing or empty token becomes "0", as do a missing username and uuid. For example, a
        // signed-out user with no token gets "0" in both the user and token segments.
        val token = UserPrefs.getInstance(context).getUserTokenFrom(context).let {
            if (it.isNullOrEmpty()) "0" else it
        }

        val username = userDetails.userID.takeIf { !it.isNullOrEmpty() } ?: "0"
        val selectedLang = UserPrefs.getInstance(context)
            .getStringWithDefault("lang_selected", "en")

        // A uuID of "0" and a missing one both end up as "0"; only another value passes through.
        val uuid = userDetails.uuID?.takeIf { !it.isNullOrEmpty() && it != "0" } ?: "0"
        // storeID falls back only on null, so an empty string passes through as an empty path
        // segment.
        val storeid = userDetails.storeID ?: "0"
        val osVersion = Build.VERSION.RELEASE
        // The device's ANDROID_ID and the OS release go into the URL as they are.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        val customCheck = context.resources.getString(R.string.screen_type)
        // The layout type comes from a string resource, not from isTabletDevice: "1" means phone
        // and any other value means tablet.
        val screenType = if (customCheck == "1") "phone" else "tablet"

        // A null state value becomes an empty string, and toString below turns the state into the
        // extra.
        val currentpage = viewModel.stateFlow.value ?: ""
        // Segment order is fixed: user, platform, screen type, two literal segments, language,
        // uuid, a literal number, OS version, device id, store id and token.
        val url = "https://apphelp.example/helpandsupport/${username}/android/${screenType}/normal/st/${selectedLang}/${uuid}/860331/${osVersion}/${androidId}/${storeid}/${token}"
        val intent = Intent(context, WebPageActivity::class.java).apply {
            putExtra("url", url)
            putExtra("identifier", currentpage.toString())
        }

        context.startActivity(intent)
    }

/**
 * Checks only the configured screen-layout size bucket, ignoring the current width, so
 * SettingsScreen adds its own width test on top.
 */
@Composable
fun isTabletDevice(): Boolean {
    return (LocalContext.current.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
