/*
 * Wraps the row composables of this package so SettingsScreen places each menu row with one call.
 * Most wrappers pass their arguments straight to a composable function. The others build a content
 * object from the tap handler and context, then draw it through its draw method or by invoking it.
 * AppInfoItem alone builds its row here. Every row except the header takes its tap handler from
 * the caller, and none of these wrappers keeps state, so SettingsScreen decides what a tap does.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindRegular

// The rows of the settings menu, by the names SettingsScreen gives them; each draws the row
// composable of this package that shows it.

@Composable
fun SettingsHeader(context: Context) = TopBarLayout(context)

/**
 * isTablet reaches AccountScreenView unchanged here, while LoggedInAccountSection passes false in
 * its place.
 */
@Composable
fun AccountSection(navController: NavController, context: Context, db: MagazineDatabase, isTablet: Boolean, onClick: () -> Unit) =
    AccountScreenView(navController, context, db, isTablet, onClick)

/** The signed-in account row of the tablet menu; selectedMenu is the section shown beside it. */
@Composable
fun LoggedInAccountSection(navController: NavController, context: Context, selectedMenu: SettingsNavigator?, db: MagazineDatabase, onClick: () -> Unit) =
    AccountScreenView(navController, context, db, false, onClick)

/**
 * A new AccountRegisterContent is built at each call of this composable and drawn through
 * renderContent.
 */
@Composable
fun LoginSection(navController: NavController, context: Context, isTablet: Boolean, onClick: () -> Unit) =
    AccountRegisterContent(onClick, context).renderContent()

@Composable
fun PreferencesSection(context: Context, onParentalControlClick: () -> Unit, onLanguageClick: () -> Unit, db: MagazineDatabase) =
    ControlScreen(context, onParentalControlClick, onLanguageClick, db)

@Composable
fun FamilySharingItem(context: Context, onClick: () -> Unit) = FamilySharingScreenNew(context, onClick)

/**
 * The content classes take the handler before the context, while several wrappers list context
 * first, so keep each argument in its place when editing these calls.
 */
@Composable
fun LocationItem(onClick: () -> Unit, context: Context) = LocationScreenContent(onClick, context).drawContent()

@Composable
fun MemoryItem(onClick: () -> Unit, context: Context) = MemoryScreenContent(onClick, context).drawContent()

@Composable
fun HelpItem(onClick: () -> Unit, context: Context) = HelpAndSupportContent(onClick, context).content()

/**
 * The trailing () calls the result's invoke operator, which draws the row.
 */
@Composable
fun ShareAppItem(context: Context, onClick: () -> Unit) = ShareItem(onClick, context)()

@Composable
fun AppWebPageItem(context: Context, onClick: () -> Unit) = TermsItem(onClick, context)()

@Composable
fun PrimaryWebPageItem(context: Context, onClick: () -> Unit) = PrivacyPolicyContent(onClick, context).drawContent()

@Composable
fun OpenSourceLicensesItem(context: Context, onClick: () -> Unit) = OpenSourceLicensesContent(onClick, context).drawContent()

/** The app version row: its label and the installed version name. */
@Composable
fun AppInfoItem(context: Context, onClick: () -> Unit) {
    // Flags 0 asks for the basic package info; a null versionName becomes "", so the row then
    // shows the label followed by a single space.
    val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    // clickable comes before padding, so the 10 dp padding lies inside the tap area and the whole
    // row answers taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        TextHindRegular(text = stringResource(R.string.app_version) + " " + versionName, fontSize = 18.sp)
    }
}
