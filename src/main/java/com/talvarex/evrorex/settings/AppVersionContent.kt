/*
 * Draws one full-width settings row made of an icon, the localized app version label and a
 * trailing arrow image. Tapping anywhere on the row calls the action lambda given to the
 * constructor. The activity is used only to get the application context for the brand typeface.
 */
package com.talvarex.evrorex.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

/**
 * Holds the click handler and the activity. Content must be called from a composable scope,
 * because it emits the row into the caller's layout.
 */
class AppVersionContent(
    private val action: () -> Unit,
    private val activity: SettingsNewActivity
) {
    // Run the passed action when the Row is clicked
    private fun runAction(function: () -> Unit) {
        // Invokes the lambda synchronously inside the click callback, so anything it throws
        // propagates out of that callback.
        function()
    }

    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { runAction(action) }, // Trigger the passed action lambda on click
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.app_version_icon),
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .size(30.dp)
            )

            // The explicit color argument takes precedence over the style's Unspecified color, so
            // the label renders in 0xFF262626.
            Text(
                text = stringResource(R.string.app_version),
                modifier = Modifier.padding(10.dp),
                style = TextStyle(
                    color = Color.Unspecified,
                    fontSize = 18.sp,
                    fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                ),
                color = Color(0xFF262626)
            )

            // The weighted spacer takes the width left over by the icon and label, which pushes
            // the arrow to the trailing edge.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(id = R.drawable.left_arrowss),
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .size(18.dp)
            )
        }
    }
}
