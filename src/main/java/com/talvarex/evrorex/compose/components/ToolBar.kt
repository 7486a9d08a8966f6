/*
 * Draws two top bars whose back control leaves the current screen. ExplorePlanToolBar finishes the
 * hosting activity, while Toolbar runs a caller callback and then pops the navigation back stack.
 * Each bar keeps a remembered MutableState<Boolean> flag that a tap sets to true before acting. A
 * coroutine from rememberCoroutineScope clears the flag after 500 ms, so taps inside that window
 * are ignored. The four private helpers only read or write the flag they are given, and
 * ExplorePlanToolBar picks a row or a column layout from isCompactScreen().
 */
package com.talvarex.evrorex.compose.components

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.newstoryreader.isCompactScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.navigation.NavController

@Composable
fun ExplorePlanToolBar() {
    // The scope is cancelled when this composable leaves composition, which also stops any pending
    // flag reset.
    val scope = rememberCoroutineScope()
    // This can be null when no activity hosts the composition, and then a tap only sets and later
    // clears the flag.
    val activity = LocalActivity.current
    // Because it is remembered, the guard survives the recompositions that the tap itself may
    // trigger.
    val isClicked = remember { mutableStateOf(false) }
    // Compact screens put the icon and title on one row, and other screens stack them in a column.
    if (isCompactScreen()) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back Icon
            Icon(
                painter = painterResource(R.drawable.back),
                contentDescription = "Back",
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 10.dp)
                    .clickableWithoutRipple {
                        // For example, a tap at 0 ms sets the flag and finishes the activity, and
                        // a second tap at 300 ms reads true and does nothing. After 500 ms the
                        // flag is false again.
                        if (isExplorePlanClicked(isClicked).not()) {
                            setExplorePlanClicked(isClicked, true)
                            activity?.finish()
                            // Blocks repeated taps for a short while
                            scope.launch {
                                delay(500)
                                setExplorePlanClicked(isClicked, false)
                            }
                        }
                    },
                tint = MaterialTheme.colorScheme.onSurface
            )
            // Centered Text
            Box(
                modifier = Modifier
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                TextHindSemiBold(
                    text = "Choose Your Plan",
                    fontSize = 20.sp,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            // This fixed 24 dp gap sits opposite the back icon, so the weighted title box does not
            // stretch to the right edge and the title lands nearer the row's middle.
            Spacer(modifier = Modifier.width(24.dp))
        }
    } else {
        // The wide layout has no weighting or centring, so the title sits under the icon at the
        // column's start.
        Column {
            Icon(
                painter = painterResource(R.drawable.back),
                contentDescription = "Back",
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 10.dp)
                    .clickableWithoutRipple {
                        // This uses the same 500 ms guard as the compact branch, and both branches
                        // share the one isClicked flag.
                        if (isExplorePlanClicked(isClicked).not()) {
                            setExplorePlanClicked(isClicked, true)
                            activity?.finish()
                            scope.launch {
                                delay(500)
                                setExplorePlanClicked(isClicked, false)
                            }
                        }
                    },
                tint = MaterialTheme.colorScheme.onSurface
            )
            TextHindSemiBold(
                text = "Choose Your Plan",
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Back arrow runs onBackClick first, then navController.popBackStack() unless isRootScreen is true. With the
 * defaults it only calls popBackStack().
 */
@Composable
fun Toolbar(
    text: String,
    navController: NavController,
    isRootScreen: Boolean = false,
    onBackClick: () -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    // Each Toolbar instance has its own flag, so one toolbar's guard does not block taps on
    // another.
    val isClicked = remember { mutableStateOf(false) }
    Row(
        horizontalArrangement = Arrangement.Start,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_backarrow),
            contentDescription = "Toolbar Back Arrow",
            modifier = Modifier.clickableWithoutRipple {
                if (isToolbarClicked(isClicked).not()) {
                    setToolbarClicked(isClicked, true)
                    // The caller's callback always runs before popBackStack(), even on root screens, where it
                    // is the only action.
                    onBackClick()
                    if (isRootScreen.not()) {
                        // The Boolean result of popBackStack(), which says whether anything was
                        // popped, is ignored here.
                        navController.popBackStack()
                    }
                    // Blocks repeated taps for a short while
                    scope.launch {
                        delay(500)
                        setToolbarClicked(isClicked, false)
                    }
                }
            },
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
        SpacerW10()
        // The title takes TextHindSemiBold's own default colour, whereas ExplorePlanToolBar passes
        // onSurface explicitly.
        TextHindSemiBold(text, fontSize = 20.sp)
    }
}

/**
 * These helpers act only on the state object passed in, so no flag is shared between bar
 * instances.
 */
private fun isExplorePlanClicked(isClicked: MutableState<Boolean>): Boolean {
    return isClicked.value
}

private fun setExplorePlanClicked(isClicked: MutableState<Boolean>, value: Boolean) {
    isClicked.value = value
}

/**
 * These work like the ExplorePlan pair but are called only from Toolbar.
 */
private fun isToolbarClicked(isClicked: MutableState<Boolean>): Boolean {
    return isClicked.value
}

private fun setToolbarClicked(isClicked: MutableState<Boolean>, value: Boolean) {
    isClicked.value = value
}
