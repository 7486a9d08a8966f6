/*
 * Draws a full-width settings row for terms and conditions: an icon, a label and a trailing arrow,
 * with the whole row acting as one tap target that calls onBack. The class implements the
 * @Composable () -> Unit function type, so an instance can be passed wherever a composable lambda
 * is expected, and it is rendered by calling invoke.
 */
package com.talvarex.evrorex.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

class TermsScreen(private val onBack: () -> Unit,private val activity: SettingsNewActivity) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable() {
                    onBack.invoke()
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The activity serves here only as a context source, for loading the brand font
            // through its application context.
            val context = activity
            Image(
                painter = painterResource(id = R.drawable.terms_icon),
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .size(30.dp)
            )
            Text(
                text = "Terms & Condition",
                color = Color(0xFF262626),
                style = TextStyle(
                    fontFamily = FontFamily(BrandTypeface.getInstance(context.applicationContext)),
                    fontSize = 18.sp
                ),
                modifier = Modifier.padding(10.dp)
            )
            // Weight 1f takes all the width left after the icon and label, which pushes the arrow
            // image to the far end of the row.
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
