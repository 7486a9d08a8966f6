/*
 * Draws a settings block of three rows: parental control, language, and a toggle for showing only
 * GOLD titles. Each row has an icon, a label in the brand typeface and a trailing image or switch.
 * The class implements Function2 of Composer and Int, so an instance can be passed wherever a
 * composable of that shape is expected, and invoke hands the caller's composer on to content.
 * Tapping a row forwards to the matching constructor callback. Flipping the switch first writes
 * the new value into the caller-owned MutableState in switchState, then runs switchCallback.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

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
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref
import com.talvarex.evrorex.R
import fonts.BrandTypeface

/**
 * The click lambdas are never run during composition, only from a row's clickable or the switch's
 * change handler. activity is used only to reach applicationContext for the typeface.
 */
class ControlScreenContent(
    private val parentalControlClick: () -> Unit,
    private val activity: Context,
    private val languageClick: () -> Unit,
    private val switchState: Ref.ObjectRef<MutableState<Boolean>>,
    private val switchCallback: () -> Unit
) : Function2<Composer, Int, Unit> {
    /**
     * Keeps the toggle and the caller's state in step: the Switch reads switchState.element.value
     * on each composition, so it moves only after this write. Example: the user flips an off
     * switch, isChecked is true, the state becomes true, the Switch recomposes as checked, and
     * then onSwitch runs.
     */
    private fun onSwitchChanged(
        switchState: Ref.ObjectRef<MutableState<Boolean>>,
        onSwitch: () -> Unit,
        isChecked: Boolean
    ) {
        // The write comes before onSwitch, so the callback already sees the new value if it reads
        // the shared state.
        switchState.element.value = isChecked
        onSwitch()
    }

    /**
     * A thin forwarder: the row's clickable passes in parentalControlClick, and nothing is checked
     * or stored.
     */
    private fun onParentalControlClick(onClick: () -> Unit){
        onClick.invoke()
    }

    private fun onLanguageClick(onClick: () -> Unit){
        onClick.invoke()
    }

    // Composable body, run with the caller's composer from invoke
    private val body: @Composable () -> Unit = { content() }

    /**
     * Casts the composable lambda to a (Composer, Int) function and calls it with the caller's
     * composer and change flags, so content composes into the caller's tree.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (body as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    /**
     * Stacks the three rows in a full-width white column. Each of the first two rows is grouped
     * with its divider in a nested Column.
     */
    @Composable
    fun content() {
        Column(
            modifier = Modifier.fillMaxWidth().background(Color.White),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column {
                // The whole row width is the tap target, not only the icon or label.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onParentalControlClick(parentalControlClick) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painterResource(R.drawable.parental_control),
                        null,
                        Modifier.padding(10.dp).size(28.dp)
                    )
                    // The typeface is looked up from the application context on each composition.
                    // All three labels share this colour, size and font family.
                    Text(
                        text = "Parental Control",
                        modifier = Modifier.padding(10.dp),
                        color = Color(0xFF262626),
                        style = TextStyle(
                            fontSize = 18.sp,
                            fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                        )
                    )
                    // The weighted spacer takes the width left over after the fixed children,
                    // which pushes the trailing image to the row's right edge.
                    Spacer(Modifier.weight(1.0f))
                    Image(
                        painterResource(R.drawable.left_arrowss),
                        null,
                        Modifier.padding(10.dp).size(16.dp)
                    )
                }
                // The 55 dp start padding leaves the icon area (10 + 28 + 10 = 48 dp wide) without
                // a line, so the divider begins to the right of the icon.
                Divider(
                    modifier = Modifier.fillMaxWidth().padding(start = 55.dp),
                    color = Color(0xFFF6F6F6),
                    thickness = 0.8.dp
                )
            }
            // Same structure as the block above, but here the icon is 30 dp and the trailing image
            // 18 dp, not 28 and 16.
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onLanguageClick(languageClick) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painterResource(R.drawable.languages),
                        null,
                        Modifier.padding(10.dp).size(30.dp)
                    )
                    Text(
                        text = "Language",
                        modifier = Modifier.padding(10.dp),
                        color = Color(0xFF262626),
                        style = TextStyle(
                            fontSize = 18.sp,
                            fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                        )
                    )
                    Spacer(Modifier.weight(1.0f))
                    Image(
                        painterResource(R.drawable.left_arrowss),
                        null,
                        Modifier.padding(10.dp).size(18.dp)
                    )
                }
                Divider(
                    modifier = Modifier.fillMaxWidth().padding(start = 55.dp),
                    color = Color(0xFFF6F6F6),
                    thickness = 0.8.dp
                )
            }
            // This row has no clickable modifier, so only the Switch reacts to touch.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painterResource(R.drawable.onboard_gold_icon),
                    null,
                    Modifier.padding(10.dp).size(30.dp)
                )
                Text(
                    text = " Display Only GOLD Titles",
                    modifier = Modifier.padding(10.dp),
                    color = Color(0xFF262626),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                    )
                )
                Spacer(Modifier.weight(1.0f))
                // In the outer Row, children without weight are measured before the weighted
                // Spacer. So this full-width Row takes the remaining width, and Arrangement.End
                // places the Switch at its right end, inside a fixed 40 dp height.
                Row(
                    modifier = Modifier.fillMaxWidth().height(40.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // checked reads the caller's state, and every change goes through
                    // onSwitchChanged, so the state write and switchCallback always happen
                    // together and in that order. Checked shows a gray thumb on a black track;
                    // unchecked shows a white thumb on a dark gray track.
                    Switch(
                        checked = switchState.element.value,
                        onCheckedChange = { isChecked: Boolean ->
                            onSwitchChanged(
                                switchState,
                                switchCallback,
                                isChecked
                            )
                        },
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
