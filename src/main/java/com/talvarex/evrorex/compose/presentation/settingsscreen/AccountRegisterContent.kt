/*
 * Renders a fixed-height white settings block with two rows split by an inset divider: a tappable
 * sign-in row and a promotional row that reacts to nothing. The class keeps the click callback and
 * a Context, and renderContent must be called from a composable scope. The Context only supplies
 * the application context used to get each row's typeface on every composition. Only the first row
 * calls onClick.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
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
import fonts.SecondaryFontLoader

/**
 * onClick fires only from the first row, and activity is read only for its applicationContext when
 * loading fonts.
 */
class AccountRegisterContent(private val onClick: () -> Unit, private val activity: Context) {

    @Composable
    fun renderContent() {
        // The block is always 150 dp tall and white, so the two rows sit inside that height
        // instead of setting it.
        val modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .background(color = Color.White)

        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            // Because clickable comes before background on a full-width row, the whole row,
            // including its empty middle, is the tap target for onClick.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClick() }
                    .background(color = Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription leaves the icon out of accessibility services, so the
                // text beside it must carry the meaning.
                Image(
                    painter = painterResource(R.drawable.usrprofile),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(10.dp)
                        .size(70.dp)
                )
                // The typeface comes from the BrandTypeface singleton via the application context
                // and is wrapped in a FontFamily at 22 sp.
                Text(
                    text = "Sign in Your Account",
                    color = Color(0xFF262626),
                    style = TextStyle(
                        fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext)),
                        fontSize = 22.sp
                    )
                )
                // A weight of 1f takes all the width left over after the icon and text, which
                // pushes the arrow to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.left_arrowss),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(10.dp)
                        .size(18.dp)
                )
            }

            // The 90 dp start inset equals the icon's 10 dp padding, 70 dp size and 10 dp padding
            // (10 + 70 + 10), so the line begins under the title text.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 90.dp),
                color = Color(0xFFF6F6F6),
                thickness = 1.dp
            )

            // This row has no click handler
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This text uses the secondary font loader at 18 sp, so it is smaller than the 22
                // sp title above.
                Text(
                    text = "Try Evrorex Gold Free 7 days ",
                    modifier = Modifier.padding(10.dp),
                    color = Color(0xFF262626),
                    style = TextStyle(
                        fontFamily = FontFamily(SecondaryFontLoader.getInstance(activity.applicationContext)),
                        fontSize = 18.sp
                    )
                )
                Spacer(modifier = Modifier.weight(1f))
                // This arrow is only drawn, because a tap on this row does nothing.
                Image(
                    painter = painterResource(R.drawable.left_arrowss),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(10.dp)
                        .size(18.dp)
                )
            }
        }
    }
}
