/*
 * Builds a settings section of three rows on a white background: parental control, language, and a
 * switch for showing only GOLD titles. The first two rows are clickable across their full width,
 * and each calls its own constructor lambda; an indented divider follows each of them. The third
 * row is not clickable, and only its switch reacts. The switch writes the new checked value into
 * the MutableState held by ref and then calls goldAction. Because the switch also reads that same
 * state, the caller that owns ref both sees and drives the switch position.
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
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import kotlin.jvm.internal.Ref
import fonts.BrandTypeface

/**
 * Content reads ref.element on each composition. Only writes to the MutableState's value trigger
 * recomposition; reassigning element itself is not observed.
 */
class ControlScreenContent(
    private val parentalControlAction: () -> Unit,
    private val activity: SettingsNewActivity,
    private val languageAction:() -> Unit,
    private val ref: Ref.ObjectRef<MutableState<Boolean>>,
    private val goldAction: () -> Unit

) {

    /**
     * Writes the state before calling onRun, so the callback already sees the new value when it
     * reads ref.element.value. For example, with the switch off, a tap sets the value to true and
     * only then runs goldAction. Reversing the order would let the callback act on the old checked
     * state.
     */
    private fun setValueAndRun(ref: Ref.ObjectRef<MutableState<Boolean>>,onRun : () -> Unit, value: Boolean) {
        ref.element.value = value
        onRun()
    }
    /**
     * Invokes the parental-control lambda synchronously inside the row's click handler.
     */
    private fun runParentalControlAction(function: () -> Unit) {
        function()
    }
    /**
     * Same pattern for the language row: the lambda passed in from Content is called directly on
     * click.
     */
    private fun runLanguageAction(languageAction: () -> Unit) {

        languageAction()
    }


    @Composable
    fun Content() {
        // Stacks the three rows from the top and centers them horizontally; each row fills the
        // full width itself.
        Column(
            modifier = Modifier
           .fillMaxWidth()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Column {
                // The whole row is the click target, so a tap on the icon, label, spacer or arrow
                // triggers parentalControlAction.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { runParentalControlAction(parentalControlAction) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.parental_control),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(10.dp)
                            .size(28.dp)
                    )

                    // The label is a literal string. The explicit color argument overrides the
                    // style's Unspecified color.
                    Text(
                        text = "Parental Control",
                        modifier = Modifier.padding(10.dp),
                        style = TextStyle(
                            color = Color.Unspecified,
                            fontSize = 18.sp,
                            fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                        ),
                        color = Color(0xFF262626)
                    )

                    // The weighted spacer absorbs the leftover width, so the arrow sits at the
                    // trailing edge.
                    Spacer(modifier = Modifier.weight(1f))

                    Image(
                        painter = painterResource(id = R.drawable.left_arrowss),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(10.dp)
                            .size(18.dp)
                    )
                }

                // The divider is indented by 55dp of start padding while startIndent stays 0, so
                // the line begins to the right of the icon area.
                Divider(
                    color = Color(0xFFf6f6f6),
                    thickness = 0.8.dp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 55.dp),
                    startIndent = 0.dp
                )
            }

            // Mirrors the parental-control row with the same paddings, arrow and divider, but uses
            // a 30dp icon and calls languageAction.
            Column {
                // Wrap Image Composables in Row to display them horizontally
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { runLanguageAction(languageAction)},
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.languages),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(10.dp)
                            .size(30.dp)
                    )

                    Text(
                        text = "Language",
                        modifier = Modifier.padding(10.dp),
                        style = TextStyle(
                            color = Color.Unspecified,
                            fontSize = 18.sp,
                            fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                        ),
                        color = Color(0xFF262626)
                    )

                    Spacer(modifier = Modifier.weight(1f))

                    Image(
                        painter = painterResource(id = R.drawable.left_arrowss),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(10.dp)
                            .size(18.dp)
                    )
                }

                Divider(
                    color = Color(0xFFf6f6f6),
                    thickness = 0.8.dp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 55.dp),
                    startIndent = 0.dp
                )
            }

            // Wrap Image Composables in Row to display them horizontally
            Row(
                modifier = Modifier
                    .fillMaxWidth(),

                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row has no clickable modifier, so tapping the icon or label does nothing;
                // only the switch changes the setting.
                Image(
                    painter = painterResource(id = R.drawable.onboard_gold_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(10.dp)
                        .size(30.dp)
                )

                Text(
                    text = " Display Only GOLD Titles",
                    modifier = Modifier.padding(10.dp),
                    style = TextStyle(
                        color = Color.Unspecified,
                        fontSize = 18.sp,
                        fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                    ),
                    color = Color(0xFF262626)
                )

                // The spacer and the full-width inner row together push the switch to the trailing
                // edge of this row.
                Spacer(modifier = Modifier.weight(1f))

                // Keep the switch at the end of the remaining space
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Reading ref.element.value during composition subscribes this Switch to that
                    // state. onCheckedChange does not toggle anything locally: it passes the
                    // requested value through setValueAndRun, so the switch moves only once the
                    // state has been written.
                    Switch(
                        checked = ref.element.value,
                        onCheckedChange = { setValueAndRun(ref,goldAction,it) },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.Gray,
                            checkedTrackColor = Color.Black,
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = Color.DarkGray
                        )
                    )
                }
            }

        }
    }


}
