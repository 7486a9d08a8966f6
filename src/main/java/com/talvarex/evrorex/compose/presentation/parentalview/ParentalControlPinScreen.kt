/*
 * Shows a four-box PIN entry screen and checks the typed PIN against the value kept in UserPrefs
 * under "your_password". Each box holds one character in a remembered list. onPinDigitChanged
 * writes into that list and moves focus forward through the matching FocusRequester, and a
 * Backspace key handler moves focus back. Submit joins the boxes and passes the result to
 * confirmAndSavePin, which shows a toast on an empty or mismatched entry, or writes the PIN and an
 * "isChecked" flag and then navigates to the parental view.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH30
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.utils.UserPrefs
import androidx.navigation.NavController
import app.nav.Route
import app.nav.navigateTo

/**
 * Reads the stored PIN on each composition and keeps the typed digits in composition state; all
 * checking waits until the submit click.
 */
@Composable
fun ParentalControlPinScreen(
    navController: NavController,
    activityFrom: String,
) {

    // This store is separate from UserPrefs; in this screen only confirmAndSavePin uses it, to
    // write the "isChecked" flag after a correct PIN.
    val sharedPreferences = LocalContext.current.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
    // There are four entries, index 0 to 3, one per box, and an empty string marks an unfilled
    // box; remember keeps them across recompositions but not across configuration changes.
    val pinDigits = remember { mutableStateOf(List(4) { "" }) }
    val context = LocalContext.current
    // Index i focuses box i; the bounds checks index < 3 and index > 0 further down rely on this
    // list holding exactly four requesters.
    val focusRequesters = List(4) { FocusRequester() }

    // Non-digit characters are dropped before the comparison, so a stored "12-34" is compared as
    // "1234".
    val savedPassword = UserPrefs.getInstance(
        context
    ).getStringWithDefault("your_password","")?.filter {
        it.isDigit()
    }
    // Starts true and nothing in this file changes it; confirmAndSavePin only reads it and stores
    // it as "isChecked".
    var passwordVisible = rememberSaveable { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            Image(painter = painterResource(id = R.drawable.left_icon), contentDescription = "",
                modifier = Modifier.size(30.dp).padding(
                    start = 5.dp
                ))

            TextHindSemiBold(
                stringResource(R.string.parental_control_pin),
                modifier = Modifier.fillMaxWidth(),
                fontSize = 20.sp,
                color = Color.Black,
                maxLines = 1,
                textAlign = TextAlign.Center
            )
        }

        SpacerH10()

        TextHindRegular(
            stringResource(R.string.parental_control_password_content),
            modifier = Modifier.fillMaxWidth(),
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )


        Spacer(modifier = Modifier.padding(top = 30.dp))

        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()

        ) {

            TextHindMedium(
                stringResource(R.string.parental_control_content),

                modifier = Modifier.fillMaxWidth(),
                fontSize = 20.sp,
                textAlign = TextAlign.Center
            )

            // PIN input row
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each box closes over its own index, which selects both its entry in pinDigits
                // and its FocusRequester.
                repeat(4) { index ->
                    TextField(
                        value = pinDigits.value[index],
                        onValueChange = {
                            onPinDigitChanged(index, focusRequesters, pinDigits, it)
                        },
                        modifier = Modifier
                            .width(50.dp)
                            .height(70.dp)
                            .focusRequester(focusRequesters[index])
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.Backspace && pinDigits.value[index].isEmpty()) {
                                    // Acts only when Backspace is pressed in a box that is already
                                    // empty. The first press clears the digit through
                                    // onValueChange and a second press moves back; box 0 has no
                                    // box before it.
                                    if (index > 0) {
                                        focusRequesters[index - 1].requestFocus()
                                    }
                                }
                                false // returning false lets other handlers still process the key
                            },
                        textStyle = TextStyle(fontSize = 24.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        keyboardActions = KeyboardActions(
                            onNext = {
                                focusNextPinField(index, focusRequesters, this)
                            }
                        ),
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent,
                            cursorColor = Color.Black,
                            focusedIndicatorColor = colorResource(R.color.stroke_color_new),
                            unfocusedIndicatorColor = Color.Gray
                        )
                    )
                }
            }

            // The whole full-width text is clickable and goes to the Parental route without
            // checking the entry.
            TextHindMedium(
                stringResource(R.string.forgot_pin),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        navigateToForgotPin(navController)
                    },
                color = colorResource(
                    R.color.linkColorNew
                ),
                textAlign = TextAlign.Center
            )

            SpacerH30()

            // The colour only shows whether all four boxes are filled; the click is never
            // disabled, so boxes "1", "", "3", "4" are submitted as "134".
            filledButton(
                text = stringResource(R.string.submit),
                modifier = Modifier
                    .padding(10.dp)
                    .height(60.dp),
                containerColor = if (pinDigits.value.all { it.isNotEmpty() }) colorResource(
                    R.color.linkColorNew
                ) else colorResource(R.color.button_gradient_color),
                contentColor = Color.White,
                onClick = {
                    val enteredPin = pinDigits.value.joinToString("")
                    confirmAndSavePin(
                        enteredPin,
                        context,
                        savedPassword,sharedPreferences,
                        navController,passwordVisible
                    )
                }
            )
        }

    }

}

/**
 * Handles every text change in one box. Input is accepted only when it is at most one character
 * long, and nothing here limits it to digits.
 */
private fun onPinDigitChanged(
    index: Int,
    focusRequesters: List<FocusRequester>,
    pinDigits: MutableState<List<String>>,
    newValue: String
) {
    // If box 2 holds "5" and the user types "7", newValue is "57" and is dropped, so the box keeps
    // "5"; a pasted "1234" is ignored the same way.
    if (newValue.length <= 1) {
        // A new list is written into the state instead of editing the old one in place, so Compose
        // sees a changed value and recomposes the boxes.
        val newList = pinDigits.value.toMutableList()
        newList[index] = newValue
        pinDigits.value = newList

        // Clearing a box leaves focus where it is, and filling box 3, the last one, has no next
        // box to move to.
        if (newValue.isNotEmpty() && index < 3) {
            focusRequesters[index + 1].requestFocus()
        }
    }
}

/**
 * Handles the keyboard Next action for a box: it moves focus one box to the right and does nothing
 * on the last box.
 */
private fun focusNextPinField(
    index: Int,
    focusRequesters: List<FocusRequester>,
    keyboardActionScope: KeyboardActionScope
) {
    if (index < 3) {
        focusRequesters[index + 1].requestFocus()
    }
}

private fun navigateToForgotPin(navController: NavController) {
    navController.navigateTo(Route.Parental.route)
}

/**
 * Runs on every Submit click, and the order of the checks decides the outcome. An entry that is
 * blank after trimming gets the fill-all-fields toast, any other mismatch gets the no-match toast,
 * and only an exact match with the digit-filtered stored PIN saves and navigates.
 */
private fun confirmAndSavePin(
    pin: String,
    context: Context,
    savedPassword: String?,sharedPreferences: SharedPreferences,
    navController: NavController,passwordVisible: MutableState<Boolean>
) {
    // This holds only when all four boxes are empty or contain only whitespace, because any other
    // character leaves a non-empty string after trimming.
    if (pin.trim().isEmpty()) {
        Toast.makeText(context, context.getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_SHORT).show()
    } else if (savedPassword != pin.trim()) {
        Toast.makeText(context, context.getString(R.string.password_not_match), Toast.LENGTH_SHORT).show()
    } else {
        // Writes the untrimmed entry back under the key it was read from, so a stored "12-34"
        // becomes "1234" after a successful match.
        UserPrefs.getInstance(
            context
        ).putStringValue("your_password",pin)

        // apply() queues the write asynchronously, so the navigation that follows does not wait
        // for it to reach disk.
        val editor = sharedPreferences.edit()
        editor.putBoolean("isChecked", passwordVisible.value)  // Store boolean value
        editor.apply()
        // Navigation happens only on this success path; both failure branches keep the user on the
        // screen with the typed digits unchanged.
        navController.navigateTo(Route.ParentalView.route)
    }
}
