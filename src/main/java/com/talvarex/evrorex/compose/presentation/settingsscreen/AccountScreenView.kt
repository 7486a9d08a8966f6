/*
 * Renders the account section of the settings screen, showing a signed-in view or a sign-up prompt
 * based on a stored preference and the database's user record. Tapping sign-up logs an engagement
 * event and starts the login activity through a result launcher. The launcher's callback rereads
 * both the preference and the user record, so the section recomposes with the new state.
 * buildValidityText separately turns a stored expiry time into a colored label.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.Pair
import androidx.navigation.NavController
import app.database.MagazineDatabase

@Composable
fun AccountScreenView(
    navController: NavController,
    context: Context,
    dbHelper: MagazineDatabase,
    isChinese: Boolean,
    onAccountScreenClick: () -> Unit
) {
    val currentUserDetails = dbHelper.userDetails
    // Keyed on the user object read from the database at each composition, so a different object
    // replaces the held state. The launcher callback also writes this state directly.
    val userDetails = remember(currentUserDetails) { mutableStateOf<UserDetails?>(dbHelper.userDetails) }
    // True when the stored flag is "0" or absent, since the default is also "0". It is remembered
    // without keys, so only the launcher callback refreshes it.
    val isNewUser = remember {
        mutableStateOf(UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0") == "0")
    }

    // The result code and data are not inspected, so any return from the login activity, including
    // a cancel, triggers the reread.
    val loginNew = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            isNewUser.value = UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0") == "0"
            userDetails.value = dbHelper.userDetails
            println("Result Called -> $result")
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The signed-in view needs the flag to be true and the user ID to be neither null nor
        // empty. If either condition fails, the sign-up view is shown.
        if (isNewUser.value && userDetails.value!!.userID != null && userDetails.value!!.userID != "") {
            SignInView(navController, dbHelper)
        } else {
            SignUpView(navController, context, isChinese) {
                val screenviews = HashMap<String, String>()
                screenviews["OS"] = "Android"
                screenviews["Type"] = "Sign In Page"
                screenviews["Action"] = "SP - My Account - Login Click"
                screenviews["Page"] = "Settings Page"
                AppUtils.trackEngagement(context, screenviews)
                // The intent is launched through the result launcher rather than started directly,
                // so onResult fires when the login activity returns.
                val i = Intent(context, LoginNewActivity::class.java)
                loginNew.launch(i)
            }
        }
    }
}

// Builds the subscription validity label and its color from the stored expiry time.
fun buildValidityText(
    userDetails: UserDetails?,
    dbHelper: MagazineDatabase
): Pair<AnnotatedString, Color> {
    val uuid = userDetails?.uuID ?: ""
    // The lookup uses the user's uuID, or an empty string when no user is passed.
    val expiryTime = dbHelper.getGoldExpiry(uuid, "1")

    // A zero expiry returns an empty label, so callers draw no visible validity text.
    if (expiryTime == 0L) return Pair(AnnotatedString(""), Color.Black)

    val currentTime = System.currentTimeMillis()
    val expiryDate = Date(expiryTime!!)
    val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    val expiryDateStr = sdf.format(expiryDate)

    // The comparison is strict, so an expiry equal to the current millisecond still counts as
    // valid.
    val isExpired = currentTime > expiryTime
    val textColor = if (isExpired) Color(0xFFCC0000) else Color(0xFF00AAFF)

    // An expired label is a single plain span. A valid label splits into a prefix that inherits
    // the surrounding color and a date span with its own color.
    val annotatedText = if (isExpired) {
        AnnotatedString("Expired on $expiryDateStr")
    } else {
        buildAnnotatedString {
            withStyle(SpanStyle(color = Color.Unspecified)) {
                append("Valid till ")
            }
            withStyle(SpanStyle(color = Color(0xFF1353B5))) {
                append(expiryDateStr)
            }
        }
    }

    return Pair(annotatedText, textColor)

}
