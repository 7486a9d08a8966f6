/*
 * Renders a settings card with two tappable rows, one for content preference (parental control)
 * and one for language, built from SettingsItem. Each tap first sends an engagement map through
 * AppUtils.trackEngagement and then acts. The parental row calls onParentalControlClick directly
 * when the isNewUser preference and a non-empty stored user ID both hold. Otherwise it starts
 * LoginNewActivity. When that activity returns, the launcher callback re-reads the preference and
 * the user from the database and continues if the check now passes. SettingsItem draws one row
 * with an icon, a single-line title and an arrow whose rotation follows its expanded flag.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import java.util.HashMap

@Composable
fun ControlScreen(
    context: Context, onParentalControlClick: () -> Unit,
    lanuageOnClick: () -> Unit,
    dbHelper: MagazineDatabase,
) {
    val isExpanded = remember { mutableStateOf(false) }
    val userDetails = dbHelper.userDetails
    // Keyed on userDetails, so the remembered user is rebuilt whenever a recomposition reads a
    // different value from the database.
    var user by remember(userDetails) { mutableStateOf(dbHelper.userDetails) }
    // True when the stored "isNewUser" string is "0" or absent, since the default is "0". It is
    // remembered without a key, so only the launcher callback refreshes it.
    var isNewUser by remember {
        mutableStateOf(
            UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0") == "0"
        )
    }

    // Define the launcher
    val getResult = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        isNewUser = UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0") == "0"
        // Writing both state holders here means later taps on the parental row test the values
        // current after login, not those from the first composition.
        user=dbHelper.userDetails
        // Opens the parental control screen only when the user is signed in after the login
        // screen returns.
        if (isNewUser && user?.userID != null && user?.userID != "") {
            onParentalControlClick()
        }
        println("Result Called -> $result")
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .padding(15.dp)
            .background(
                MaterialTheme.colorScheme.surface, RoundedCornerShape(6.dp)
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SettingsItem(
            iconRes = R.drawable.parental_control_new_logo,
            title = stringResource(id = R.string.content_preference)
        ) {
            // Both rows send the same four keys and differ only in the landing page and engagement
            // labels.
            val map = HashMap<String, String>()
            map["OS"] = "Android"
            map["Landing Page"] = "SP - Parental Control"
            map["Engagement"] = "SP - Parental Control"
            map["Page"] = "Settings Page"

            AppUtils.trackEngagement(context, map as HashMap<*, *>)
            // This is the same condition the launcher callback checks, so the parental screen
            // opens by either path only for a user with a non-empty ID.
            if (isNewUser && user!!.userID != null && user!!.userID != "") {
                onParentalControlClick()
            }else{
                // Not signed in yet: log in first, the result callback continues the flow
                val intent = Intent(context, LoginNewActivity::class.java)
                // Gives the login screen a title string taken from this context's resources.
                intent.putExtra("parental_title", context.getString(R.string.parental_title))

                // The callback above runs for any returned result. It never inspects the result
                // code and decides only from the refreshed preference and user.
                getResult.launch(intent)
            }
        }



        // Language Filter
        SettingsItem(
            iconRes = R.drawable.language_logo_new,
            title = stringResource(id = R.string.language)
        ) {
            val map = HashMap<String, String>()
            map["OS"] = "Android"
            map["Landing Page"] = "SP - Filter Language"
            map["Engagement"] = "SP - Filter Language"
            map["Page"] = "Settings Page"
            AppUtils.trackEngagement(context, map as HashMap<*, *>)
            lanuageOnClick()
        }
    }
}

@Composable
fun SettingsItem(
    iconRes: Int,
    title: String,
    tint: Color = MaterialTheme.colorScheme.onSurface,
    expanded: Boolean = false,
    onClick: () -> Unit
) {
    // Moves between 0 and 90 degrees over 300 ms whenever expanded changes. ControlScreen relies
    // on the default false, so its arrows stay at 0.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 90f else 0f,
        animationSpec = tween(durationMillis = 300), label = ""
    )

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(MaterialTheme.colorScheme.surface)
                .clickable { onClick() }
                .padding(horizontal = 16.dp, vertical = 8.dp)
            ,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = tint
            )

            Spacer(modifier = Modifier.width(8.dp))

            // Weight 1f gives the title all remaining width, pushing the arrow to the end, and a
            // long title is cut to one line.
            TextHindRegular(
                text = title,
                modifier = Modifier.weight(1f).padding(end = 8.dp),
                fontSize = 18.sp,
                maxLines = 1
            )

            // Arrow Icon
            Icon(
                painter = painterResource(id = R.drawable.arrow_left_new),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .graphicsLayer { rotationZ = rotation }, // Animate the rotation
                tint = tint
            )

        }
    }

}
