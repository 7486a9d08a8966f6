/*
 * Draws a fixed-height white account card for a user with saved details. The top row shows a
 * profile image, the user's nickname and email stacked in a column, and a trailing arrow, and the
 * row calls onBackClick when tapped. Below a divider, a second row shows an icon, an "EVROREX" and
 * "GOLD" label, and the caller-supplied sequence as plan text. The user details are read from
 * SettingsNewActivity.getUserDetails on every composition, and fonts come from the passed context.
 */
package com.talvarex.evrorex.settings

import android.content.Context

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
import androidx.compose.foundation.layout.wrapContentWidth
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
import fonts.TypefaceProvider

/**
 * The activity is used only as the argument to getUserDetails, and the separate context feeds
 * every typeface lookup. The sequence is shown unchanged, apart from conversion to a plain string.
 */
class AccountScreenContent(
    private val onBackClick: () -> Unit,
    private val activity: SettingsNewActivity,
    private val context: Context,
    private val sequence: CharSequence
) {

    @Composable
    fun Draw() {
        // The 140dp height is fixed. The header row takes at least 90dp (a 70dp image plus 10dp
        // padding on each side), and the lower row needs 45dp (5dp top padding plus a 30dp icon
        // with 5dp on each side).
        Column(
            modifier = Modifier.fillMaxWidth().height(140.dp).background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The clickable modifier covers the whole row, so any tap on the header invokes
            // onBackClick.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onBackClick() }
                    .background(Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.usrprofile),
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp).size(70.dp)
                )


                // wrapContentWidth sizes the column to the longer of the name and email lines,
                // which leaves the remaining width to the spacer.
                Column(
                    modifier = Modifier.wrapContentWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    val nameFontFamily = FontFamily(BrandTypeface.getTypeface(context))
                    // getUserDetails is called here and again for the email, once per text, on
                    // each composition. If it returns null, or nickName is null, the !! throws
                    // during composition, so the card requires saved details.
                    Text(
                        text = SettingsNewActivity.getUserDetails(activity)?.nickName!!,
                        color = Color(0xFF262626),
                        style = TextStyle(
                            fontSize = 22.sp,
                            fontFamily = nameFontFamily
                        )
                    )
                    val emailFontFamily = FontFamily(TypefaceProvider.getTypeface(context))
                    // The same !! rule applies to usrEmail. A missing email throws rather than
                    // showing an empty line.
                    Text(
                        text = SettingsNewActivity.getUserDetails(activity)?.usrEmail!!,
                        color = Color(0xFF262626),
                        style = TextStyle(
                            fontSize = 16.sp,
                            fontFamily = emailFontFamily
                        )
                    )
                }

                // A weight of 1 takes up the leftover width, which places the arrow at the far
                // right.
                Spacer(Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.left_arrowss),
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp).size(18.dp),
                )
            }

            // The 90dp start inset matches the 70dp image plus its 10dp padding on each side,
            // which aligns the line with the name column.
            Divider(
                modifier = Modifier.fillMaxWidth().padding(start = 90.dp),
                color = Color(0xFFF6F6F6),
                thickness = 0.8.dp
            )

            // The 5dp top padding separates this row from the divider. The row has no click
            // handler of its own.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                Image(
                    painter = painterResource(id = R.drawable.onboard_gold_icon),
                    contentDescription = null,
                    modifier = Modifier.padding(5.dp).size(30.dp)
                )

                val fontFamily = FontFamily(TypefaceProvider.getTypeface(context))
                Text(
                    text = "EVROREX",
                    color = Color(0xFF333333),
                    style = TextStyle(
                        fontSize = 20.sp,
                        fontFamily = fontFamily
                    )
                )

                // The 8dp start padding sets the only gap between "EVROREX" and "GOLD", because
                // both texts use the same TypefaceProvider font.
                val goldFontFamily = FontFamily(TypefaceProvider.getTypeface(context))
                Text(
                    text = "GOLD",
                    modifier = Modifier.padding(start = 8.dp),
                    color = Color(0xFFFED600),
                    style = TextStyle(
                        fontSize = 20.sp,
                        fontFamily = goldFontFamily
                    )
                )


                // Padding gives this empty spacer a 10dp width. Together with the next text's 7dp
                // start padding, this puts 17dp between "GOLD" and the plan text.
                Spacer(Modifier.padding(start = 10.dp))

                val planFontFamily = FontFamily(TypefaceProvider.getTypeface(context))
                // toString flattens the CharSequence to its plain characters, so any spans it
                // carried are not rendered, and the text is drawn in the fixed colour and size set
                // here.
                Text(
                    text = sequence.toString(),
                    modifier = Modifier.padding(start = 7.dp),
                    color = Color(0xFF225FAC),
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontFamily = planFontFamily
                    )
                )
            }
        }
    }
}
