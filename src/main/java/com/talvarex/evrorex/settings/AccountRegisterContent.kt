/*
 * Draws a fixed-height white settings card with two rows separated by a thin divider. The top row
 * shows a profile image, a sign-in prompt and a trailing arrow, and the whole row calls
 * onBackClick when tapped. The lower row shows a free-trial line and its own arrow. Both rows load
 * their fonts through the activity's application context each time Draw runs.
 */
package com.talvarex.evrorex.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
 * Holds only the tap callback and the activity. The activity is read only for its
 * applicationContext, which both font loaders receive.
 */
class AccountRegisterContent(
    private val onBackClick: () -> Unit,
    private val activity: SettingsNewActivity
) {

    @Composable
    fun Draw() {
        // The 150dp height is fixed and does not follow the content. The top row alone needs at
        // least 90dp, which is the 70dp image plus 10dp padding on each side.
        Column(
            modifier = Modifier.fillMaxWidth().height(150.dp).background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The clickable modifier spans the full width, so a tap on the image, the text, the
            // spacer or the arrow all reach onBackClick.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onBackClick() }.background(Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.usrprofile),
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp).size(70.dp)
                )

                // The FontFamily is built inside Draw, so it is created again on every composition
                // of this card.
                val fontFamily = FontFamily(BrandTypeface.getTypeface(activity.applicationContext))
                Text(
                    text = "Sign in Your Account",
                    color = Color(0xFF262626),
                    style = TextStyle(
                        fontSize = 22.sp,
                        fontFamily = fontFamily
                    )
                )

                // A weight of 1 takes up all the width that remains, which pushes the trailing
                // image to the right edge of the row.
                Spacer(Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.left_arrowss),
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp).size(18.dp)
                )
            }

            // The 90dp start inset equals the image's 70dp plus 10dp padding on each side, so the
            // line begins under the text rather than under the image.
            Divider(
                modifier = Modifier.fillMaxWidth().padding(start = 90.dp),
                thickness = 1.dp,
                color = Color(0xFFF6F6F6)
            )

            // This row sets no clickable modifier, so onBackClick is wired only to the row above.
            Row(
                modifier = Modifier.fillMaxWidth().background(Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {

                val gilroyMediumFontFamily = FontFamily(SecondaryFontLoader.getTypeface(activity.applicationContext))
                Text(
                    text = "Try Evrorex Gold Free 7 days ",
                    modifier = Modifier.padding(10.dp),
                    color = Color(0xFF262626),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontFamily = gilroyMediumFontFamily
                    )
                )

                Spacer(Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.left_arrowss),
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp).size(18.dp)
                )
            }
        }
    }
}
