/*
 * Draws the settings screen header: a close icon followed by the Settings title, in one
 * start-aligned row. Tapping the icon logs a close engagement event with AppUtils. It then
 * finishes the hosting Activity, so the caller must pass an Activity as context.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.utils.AppUtils

@Composable
fun TopBarLayout(context: Context) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ){
        // Modifier order matters here. The padding comes before clickable and size comes after it,
        // so only the 23 dp icon square reacts to taps. The 15 dp top and end padding stays
        // outside the touch area.
        Icon(
            painter = painterResource(id = R.drawable.close_new_icon),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 15.dp, end = 15.dp)
                .clickable {
                    // Logging happens before finish() so the event is recorded while the screen
                    // still exists. The cast throws ClassCastException if context is not an
                    // Activity, and the screen then stays open.
                    AppUtils.trackEngagement(
                        context, hashMapOf(
                            "OS" to "Android",
                            "Landing Page" to "Settings Page",
                            "Engagement" to "SP - Close",
                            "Page" to "Home Page"
                        )
                    )
                    (context as Activity).finish()
                }
                .size(23.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
        // The title's 15 dp start padding adds to the icon's 15 dp end padding, giving 30 dp
        // between the icon and the 25 sp text.
        TextHindMedium(stringResource(R.string.settings), fontSize = 25.sp, modifier = Modifier.padding(
            start = 15.dp
        ))
    }
}
