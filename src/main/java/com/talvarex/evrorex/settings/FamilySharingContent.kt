/*
 * Renders the family sharing entry of the settings screen as one tappable row. The row holds a
 * leading icon, the label set in the brand typeface and a trailing arrow pushed to the far edge.
 * The owner supplies onBack, which the row fires through runCallback on any tap. It also supplies
 * the activity, whose application context loads the font each time drawContent composes.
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

class FamilySharingContent(
    private val onBack: () -> Unit,
    private val activity: SettingsNewActivity
) {
    /**
     * Invokes the given lambda directly. The clickable wrapper calls it only on a tap, never while
     * composing.
     */
    private fun runCallback(callback: () -> Unit) {
        callback()
    }
    @Composable
    fun drawContent() {
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                runCallback(onBack)
            },
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(R.drawable.family_sharings),
                contentDescription = null,
                modifier = Modifier.padding(10.dp).size(30.dp)
            )

            Text("Family Sharing", color = Color(0xFF262626),
                modifier = Modifier.padding(10.dp), style = TextStyle(fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext)), fontSize =18.sp))
            // A weight of 1f takes all the width left in the row, so the arrow sits at the right
            // end however long the label is.
            Spacer(Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.left_arrowss),
                contentDescription = null,
                modifier = Modifier.padding(10.dp).size(18.dp)
            )
        }
    }
}
