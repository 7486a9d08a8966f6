/*
 * Runs a parental-control PIN screen in Compose that steps the user through checking, setting,
 * resetting or re-entering a PIN, and keeps a local "PIN set" flag in shared preferences.
 * ParentalPinScreen holds all flow state: the stage number, the typed PIN, the confirmation, the
 * first entry, the error text and the reset token. It passes that state down to PinCodeView, which
 * picks the input layout and button for the stage and reports typing and clicks back through
 * callbacks. Clicks call ParentalControlViewModel methods, and each result returns through a flow
 * whose LaunchedEffect moves the stage, sets the error, or finishes the activity with result code
 * 901.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import com.talvarex.evrorex.compose.components.SpacerSmall
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.base.BaseScreen
import com.talvarex.evrorex.compose.components.SpacerH20
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.components.TitleText
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.ResetValidateResponse
import com.talvarex.evrorex.models.ValidatePinResponse
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.sendDHEvent
import app.database.MagazineDatabase
import theme.AppTheme

/**
 * Reads the "parental_pin" flag from the private "parental_prefs" file and returns false when it
 * was never written; setParentalPinSet writes the same file and key, so the two names must change
 * together.
 */
fun isParentalPinSet(context: Context): Boolean {
    return context.getSharedPreferences("parental_prefs", Context.MODE_PRIVATE)
        .getBoolean("parental_pin", false)
}

/**
 * Writes the flag with apply(), which updates the in-memory preferences at once and saves to disk
 * in the background, so a read right after this call already sees the new value.
 */
fun setParentalPinSet(context: Context, value: Boolean) {
    val sharedPreferences = context.getSharedPreferences("parental_prefs", Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()
    editor.putBoolean("parental_pin", value)
    editor.apply()
}

/**
 * Single-line text field with its own show/hide toggle. The visibility flag lives only inside this
 * composable and starts hidden each time it enters composition, while the text itself is owned by
 * the caller through password and onPasswordChange.
 */
@Composable
fun PasswordTextField(
    label: String = "Password",
    password: String,
    onPasswordChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    var passwordVisible by remember { mutableStateOf(false) }

    // Modifier order matters: the first padding spaces the field from its neighbours, the grey
    // rounded background fills what lies inside it, and the second padding keeps the text off the
    // background's edge.
    Box(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .fillMaxWidth()
            .background(Color(0xFFF7F7F7), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // PasswordVisualTransformation changes only what is drawn, so the value passed to
        // onPasswordChange is always the plain typed text whether or not it is masked.
        BasicTextField(
            value = password,
            onValueChange = onPasswordChange,
            textStyle = LocalTextStyle.current.copy(color = Color.Black, fontSize = 16.sp),
            singleLine = true,
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            decorationBox = { innerTextField ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // weight(1f) gives the text all the row width left after the 24dp icon button.
                    Box(modifier = Modifier.weight(1f)) {
                        // Placeholder while nothing has been typed
                        if (password.isEmpty()) {
                            Text(text = label, color = Color.Gray, fontSize = 16.sp)
                        }
                        // Drawn after the placeholder in the same Box, so typed text sits on top;
                        // the placeholder disappears once password is non-empty.
                        innerTextField()
                    }

                    // Flips only the local flag; the icon shows an open eye while the text is
                    // visible and a crossed eye while it is masked.
                    IconButton(
                        onClick = { passwordVisible = !passwordVisible },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = null
                        )
                    }
                }
            }
        )
    }
}

/**
 * Takes digits through an invisible BasicTextField and draws pinLength boxes that show them one
 * per box. Typing updates the local copy and the caller together, input longer than pinLength is
 * dropped, and the box at the index equal to the typed length gets a contrasting border to mark
 * where the next digit goes.
 */
@Composable
fun PinCodeTextField(
    enteredPin: String,
    previousPin: String,
    showKeyboard: Boolean = true,
    pinLength: Int,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    pinError: String,
    isNextBtnClicked: Boolean,
    isDarkTheme: Boolean,
    pinStage: Int,
    onPinChange: (String) -> Unit
) {
    // Local copy of the digits. The effects below clear it on a stage change, a non-empty error,
    // or when Next is pressed. A non-empty error also clears the caller's value.
    var enteredPinTxt by remember { mutableStateOf(enteredPin) }

    // Runs at first composition and again on every stage change, so each new step starts with
    // empty boxes even if the caller still holds the last stage's digits.
    LaunchedEffect(pinStage) {
        enteredPinTxt = ""
    }
    // Runs once per entry into composition and seeds the boxes with whatever value the caller
    // already holds.
    LaunchedEffect(Unit) {
        enteredPinTxt = enteredPin
    }
    // Only a field given showKeyboard true takes focus and opens the keyboard; in the two-field
    // layout that is the new-PIN field, while the confirmation field releases its requester
    // instead.
    LaunchedEffect(showKeyboard) {
        if (showKeyboard) {
            focusRequester.requestFocus()
            keyboardController?.show()
        } else {
            focusRequester.freeFocus()
        }
    }
    // Clears the caller too, so both copies stay equal. An empty error does nothing, so clearing
    // the message never wipes digits, and because the effect is keyed on the text, the same
    // message twice in a row clears only once.
    LaunchedEffect(pinError) {
        if (pinError.isNotEmpty()) {
            enteredPinTxt = ""
            onPinChange("")
        }
    }
    // Keyed on the flag, so it clears only when the flag changes to true; while it stays true,
    // later Next clicks do not clear here.
    LaunchedEffect(isNextBtnClicked) {
        if (isNextBtnClicked) {
            enteredPinTxt = ""
        }
    }

    // Hidden BasicTextField to capture input and focus
    BasicTextField(
        value = enteredPinTxt,
        onValueChange = { value ->
            if (value.length <= pinLength) {
                // Reached only when the edit fits pinLength; a longer edit, such as a pasted
                // 6-digit string with pinLength 4, is dropped whole and leaves both copies
                // unchanged.
                enteredPinTxt = value
                onPinChange(value)
            }
        },
        modifier = Modifier.focusRequester(focusRequester).alpha(0f),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
    )

    // The hidden field has zero alpha, so the visible row of boxes is what the user taps; a tap
    // anywhere on it refocuses the hidden field and reopens the keyboard.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .wrapContentWidth()
            .clickable {
                focusRequester.requestFocus()
                keyboardController?.show()
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Always draws pinLength boxes, and getOrNull leaves a box blank past the typed length:
        // with 2 digits typed and pinLength 4, boxes 2 and 3 are empty and box 2 is highlighted.
        for (i in 0 until pinLength) {
            val char = enteredPinTxt.getOrNull(i)?.toString() ?: ""
            // The box for the next digit is highlighted
            val lineColor = if (i == 0 && !showKeyboard && previousPin.length < pinLength) {
                // In the confirmation field (showKeyboard false), box 0 stays plain while the new
                // PIN above is still short; for example, with 2 of 4 new-PIN digits typed, only
                // the first field shows a cursor mark.
                colorResource(R.color.parental_divider)
            } else if (i == enteredPinTxt.length) {
                // Only the box at the next input position gets the white or black border; once all
                // digits are typed, the length equals pinLength and no box matches.
                if (isDarkTheme) Color.White else Color.Black
            } else {
                colorResource(R.color.parental_divider)
            }

            // Each box is 60dp with 5dp padding inside it, so the drawn box is 50dp and neighbours
            // sit 10dp apart; shadow, border and background share the 12dp corner shape.
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .padding(5.dp)
                    .shadow(1.dp, RoundedCornerShape(12.dp))
                    .border(1.dp, lineColor, RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.background, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = char,
                    color = if (isDarkTheme) Color.White else Color.Black,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Chooses the input for the stage: the password field when showPassword is set, two PIN rows at
 * stage 5, and one row otherwise. It checks whether a complete entry is acceptable, shows the
 * error, and shows the action button only when the rule at the bottom holds. It owns no PIN text,
 * and every change goes back through the callbacks.
 */
@Composable
fun PinCodeView(
    context: Context,
    pinLength: Int,
    enteredPin: String,
    confirmPin: String,
    pinError: String,
    pinStage: Int,
    firstPin: String,
    showPassword: Boolean = false,
    isDarkTheme: Boolean,
    onPinChange: (String) -> Unit,
    onConfirmPinChange: (String) -> Unit,
    onNextClick: () -> Unit,
    onConfirmClick: () -> Unit,
    onPinError: (String) -> Unit
) {
    // Shared by the password field, the single PIN row and the new-PIN row at stage 5.
    val focusRequester = remember { FocusRequester() }
    // Used only by the stage-5 confirmation row; the new-PIN row's callback requests it once a
    // full PIN is typed.
    val confirmFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Set on a Next click and passed to every PinCodeTextField so that each clears its boxes;
    // nothing in this composable sets it back to false.
    var isNextBtnClicked by remember { mutableStateOf(false) }

    // Recomputed only when confirmPin or enteredPin changes, so a change of pinStage or firstPin
    // alone keeps the cached result until one of the two PINs changes.
    val isPinValid = remember(confirmPin, enteredPin) {
        when {
            // Checked before the match rule: at stage 5 with pinLength 4, a 3-digit confirmation
            // gives false and hides the button.
            pinStage == 5 && confirmPin.length < pinLength -> false
            // Stages -1, 0, 1 and 4 accept any complete entry here, because the server or the next
            // step checks it.
            pinStage == -1 || pinStage == 0 || pinStage == 1 -> true
            // The repeat must equal the first entry; for example, 1234 followed by 1243 gives
            // false.
            pinStage == 2 -> enteredPin == firstPin
            pinStage == 4 -> true
            // Stage 5 is valid only when the confirmation is non-blank and equal to the new PIN;
            // stage 3 and unknown stages fall to false.
            pinStage == 5 -> confirmPin.isNotBlank() && enteredPin == confirmPin
            else -> false
        }
    }

    // trigger PIN validation checks when the PIN is complete
    LaunchedEffect(enteredPin, confirmPin, pinError) {
        // Acts only on a complete entry that isPinValid rejects; the message chosen below depends
        // on the stage.
        if (enteredPin.length == pinLength && !isPinValid) {
            val error = when (pinStage) {
                -1, 0 -> "Incorrect PIN"
                2 -> "PIN not matched"
                // At stage 5 the mismatch message is raised only once the confirmation is as long
                // as the new PIN, and focus returns to the new-PIN row. Both rows then clear
                // through their pinError effects, while a shorter confirmation yields an empty
                // error.
                5 -> if (confirmPin.length == enteredPin.length) {
                    confirmFocusRequester.freeFocus()
                    focusRequester.requestFocus()
                    "PIN not matched"
                } else {
                    ""
                }
                else -> ""
            }
            // Passing an empty string clears any earlier error instead of setting one.
            onPinError(error)
        }

        // If server error returned this pinError, surface it when appropriate
        if (pinStage == 4 && pinError.isNotBlank()) {
            // Stage 4 is not checked locally, so an error the parent already holds, such as a
            // failed OTP check, is passed back through onPinError, which writes the same text
            // again.
            onPinError(pinError)
        }
    }

    // Logs a page view each time the stage changes to 5, including after stepping back to stage 4
    // and forward again.
    LaunchedEffect(pinStage) {
        if (pinStage == 5) {
            val section = UserPrefs.getInstance(context).getEventSection()
            // The map's section has a leading "mg_" stripped, while sendDHEvent also receives the
            // unstripped section as its own argument.
            val map = hashMapOf<String, Any>(
                "feature_name" to "page",
                "interaction_type" to "view",
                "feature_type" to "reset_pin",
                "ui_type" to "fullscreen",
                "action" to "",
                "section" to Regex("^mg_").replaceFirst(section, ""),
                "status" to "",
                "message" to ""
            )
            sendDHEvent(context, "engagement", null, null,
                UserPrefs.getInstance(context).getEventSection(), map, true)
        }
    }
    // Scrollable, so the fields, error and button stay reachable when they are taller than the
    // space left.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The password field takes priority over the stage checks; the parent sets showPassword
        // only at stage 3, and the field writes into enteredPin just as the PIN rows do.
        if (showPassword) {
            PasswordTextField(
                "Password",
                enteredPin,
                { onPinChange(it) },
                Modifier.focusRequester(focusRequester)
            )
        } else if (pinStage == 5) {
            // New PIN and confirmation fields
            for (index in 0 until 2) {
                // Index 0 is the new PIN and index 1 is the confirmation. Only index 0 opens the
                // keyboard, and index 1 receives the new PIN as previousPin so its first box stays
                // plain until the new PIN is full.
                if (index == 1) {
                    SpacerSmall()
                }
                val label = if (index == 0) "New PIN" else "Confirm PIN"
                TextHindMedium(
                    label,
                    Modifier.padding(horizontal = 24.dp),
                    color = (if (isDarkTheme) Color.White else Color.Black).copy(alpha = 0.5f),
                    textAlign = TextAlign.Center
                )
                PinCodeTextField(
                    enteredPin = if (index == 1) confirmPin else enteredPin,
                    previousPin = if (index == 1) enteredPin else "",
                    showKeyboard = index == 0,
                    pinLength = pinLength,
                    focusRequester = if (index == 1) confirmFocusRequester else focusRequester,
                    keyboardController = keyboardController,
                    pinError = pinError,
                    isNextBtnClicked = isNextBtnClicked,
                    isDarkTheme = isDarkTheme,
                    pinStage = pinStage,
                    onPinChange = { newValue ->
                        if (index == 1) {
                            // Erasing the confirmation back to empty sends focus to the new-PIN
                            // row.
                            onConfirmPinChange(newValue)
                            if (newValue.isBlank()) {
                                focusRequester.requestFocus()
                                confirmFocusRequester.freeFocus()
                            }
                        } else {
                            // Focus jumps to the confirmation when the new PIN is full, such as at
                            // the 4th digit with pinLength 4; a shorter value releases it.
                            onPinChange(newValue)
                            if (newValue.length == pinLength) {
                                confirmFocusRequester.requestFocus()
                            } else {
                                confirmFocusRequester.freeFocus()
                            }
                        }
                    }
                )
            }
        } else {
            // One row for every other stage; it keeps the default showKeyboard of true, so it
            // takes focus and opens the keyboard on entry.
            PinCodeTextField(
                enteredPin = enteredPin,
                previousPin = "",
                pinLength = pinLength,
                focusRequester = focusRequester,
                keyboardController = keyboardController,
                pinError = pinError,
                isNextBtnClicked = isNextBtnClicked,
                isDarkTheme = isDarkTheme,
                pinStage = pinStage,
                onPinChange = onPinChange
            )
        }

        // Error message
        if (pinError.isNotEmpty()) {
            // Shown under the boxes whenever the error is non-empty, whether it was set locally or
            // by a server result in the parent.
            Text(
                text = pinError,
                modifier = Modifier.padding(top = 8.dp),
                color = Color.Red,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }

        SpacerH20()

        // && binds before ||, so the password field shows the button at once; otherwise the button
        // needs a complete entry that passes isPinValid.
        if (showPassword || enteredPin.length == pinLength && isPinValid) {
            // Stage 3 falls to the else branch and gets the same submit label as -1 and 5.
            val buttonText = when (pinStage) {
                -1, 5 -> stringResource(R.string.submit)
                0, 1 -> stringResource(R.string.next)
                2 -> stringResource(R.string.confirm)
                4 -> stringResource(R.string.verify)
                else -> stringResource(R.string.submit)
            }
            filledButton(
                buttonText,
                Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp),
                Modifier.padding(horizontal = 0.dp, vertical = 2.dp),
                colorResource(R.color.linkColorNew),
                Color.White
            ) {
                // Stages -1, 2, 3 and 5 go to onConfirmClick and hide the keyboard; stages 0, 1
                // and 4 go to onNextClick and set the Next flag that clears the boxes.
                when (pinStage) {
                    -1, 2, 3, 5 -> {
                        onConfirmClick()
                        focusRequester.requestFocus()
                        keyboardController?.hide()
                    }
                    0, 1, 4 -> {
                        onNextClick()
                        isNextBtnClicked = true
                    }
                }
            }
        }
    }
}

/**
 * Owns the flow state and links view-model results to it. From the callbacks: -1 checks an
 * existing PIN, 0 checks it through Next, 1 takes a new PIN, 2 repeats it, 3 asks for a saved
 * password, 4 takes a code checked against the user email, and 5 takes a new PIN with
 * confirmation. Each flow has its own LaunchedEffect keyed on its current value, so an effect
 * reruns only when that flow emits a different value.
 */
@Composable
fun ParentalPinScreen(
    navController: NavController,
    ageRate: String,
    activityFrom: String,
    setPinScreenViewModel: ParentalControlViewModel = viewModel()
) {
    val pinStatusState = setPinScreenViewModel.homePageFlow.collectAsState()
    val setPinState = setPinScreenViewModel.setPinFlow.collectAsState()
    val validatePinState = setPinScreenViewModel.validatePinFlow.collectAsState()
    val changeParentalPinState = setPinScreenViewModel.changePinFlow.collectAsState()
    val setContentPreferenceState = setPinScreenViewModel.contentPreferenceFlow.collectAsState()
    val resetInitiateState = setPinScreenViewModel.resetInitiateFlow.collectAsState()
    val resetValidateState = setPinScreenViewModel.resetValidateFlow.collectAsState()
    val resetConfirmState = setPinScreenViewModel.resetConfirmFlow.collectAsState()
    val context = LocalContext.current
    isParentalPinSet(context)
    val prefs = UserPrefs.getInstance(context)
    // A null status counts as not set; when the status later changes, the effect keyed on this
    // value recomputes the stage.
    val isPinAlreadySet = pinStatusState.value.isSecurityPinSet ?: false
    // Read once while the screen stays in composition. "0" is both the default and the value
    // written after a PIN is set, so either means there is no saved password to ask for.
    val isSavedPassword by remember {
        mutableStateOf(prefs.getStringWithDefault("your_password", "0"))
    }
    // Picks the starting stage: a saved password other than "0" or blank gives 3, otherwise an
    // existing PIN gives -1 and no PIN gives 1.
    var pinStage by remember {
        mutableIntStateOf(
            when {
                isSavedPassword != "0" && isSavedPassword.isNotBlank() -> 3
                else -> if (isPinAlreadySet) -1 else 1
            }
        )
    }
    // Holds the stage-1 entry so that stage 2 can compare the repeat against it.
    var firstPin by remember { mutableStateOf("") }
    var oldPin by remember { mutableStateOf("") }
    var enteredPin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf("") }
    // Filled by a successful code check and sent with the new PIN in resetConfirm.
    var resetToken by remember { mutableStateOf("") }
    // Chooses between the change-PIN branch and the content-preference branch when a PIN check
    // succeeds.
    var isChangingPin by remember { mutableStateOf(false) }
    // The database is opened once and kept for as long as the screen stays in composition;
    // userDetails is read once too, so its userID and usrEmail stay the first values read.
    val db = remember { MagazineDatabase(context).openDatabase() }
    val userDetails = remember { db.getUserDetails() }

    var showProgress by remember { mutableStateOf(false) }
    // Set true by a successful reset confirmation and set false when a reset step succeeds; its
    // effect below logs a popup view.
    var showDialog by remember { mutableStateOf(false) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // Read from preferences on each recomposition rather than remembered.
    val isDarkTheme = UserPrefs.getInstance(context).getBooleanDefaultFalse("dark_theme_enabled")

    // Also runs at first composition and repeats the starting rule; a later change of
    // isPinAlreadySet resets the stage by the same rule and drops the step the user had reached.
    LaunchedEffect(isPinAlreadySet) {
        pinStage = when {
            isSavedPassword != "0" && isSavedPassword.isNotBlank() -> 3
            else -> if (isPinAlreadySet) -1 else 1
        }
    }

    // After a PIN is set, the saved password becomes "0" so stage 3 is not offered again, and the
    // rating is stored locally. The content preference is then sent with the same PIN, and its
    // effect finishes the screen. ageRate.toInt() throws if ageRate is not a whole number.
    LaunchedEffect(setPinState.value) {
        val state = setPinState.value
        if (state is UiState.Success) {
            UserPrefs.getInstance(context).putStringValue("your_password", "0")
            val values = ContentValues()
            values.put("age_rating", ageRate)
            db.saveUserDetails(values)
            setPinScreenViewModel.setContentPreference(userDetails.userID ?: "", enteredPin, ageRate.toInt())
        } else if (state is UiState.Error) {
            showProgress = false
            val errorMessage = (setPinState.value as UiState.Error).error
            // A null or blank message shows no toast, but progress stops either way.
            if (!errorMessage.isNullOrBlank()) {
                Toast.makeText(context, (setPinState.value as UiState.Error).error ?: "",
                    Toast.LENGTH_SHORT).show()
            }
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    // The event map is built first because both outcomes log it; Loading and idle values build it
    // but send nothing.
    LaunchedEffect(setContentPreferenceState.value) {
        val map = HashMap<String, Any>()
        map["feature_name"] = "page"
        map["interaction_type"] = "action"
        map["feature_type"] = "parental_control_pin"
        map["ui_type"] = "fullscreen"
        val section = UserPrefs.getInstance(context).getEventSection()
        map["section"] = Regex("^mg_").replaceFirst(section, "")
        val state = setContentPreferenceState.value
        if (state is UiState.Success) {
            showProgress = false
            val values = ContentValues()
            values.put("age_rating", ageRate.toString())
            // The local flag is set only after the server accepts the preference, so a failed
            // request leaves it as it was.
            setParentalPinSet(context, true)
            db.saveUserDetails(values)
            map["status"] = "success"
            map["action"] = "submit"
            map["message"] = "Your preferences have been updated"
            sendDHEvent(context, "engagement", null, null,
                UserPrefs.getInstance(context).getEventSection(), map, true)
            // The result carries the message, the source (age_rating_card when the caller name
            // contains HomeActivity, settings otherwise) and a rating label, and is sent with code
            // 901; a context that is not an Activity gets no result and is not finished.
            val intent = Intent()
            intent.putExtra("message", "Your preferences have been updated")
            intent.putExtra("ratingFrom",
                if (activityFrom.contains("HomeActivity")) "age_rating_card" else "settings")
            intent.putExtra("ageRate", getAgeRatingLabel(ageRate.toInt()))
            (context as? Activity)?.setResult(901, intent)
            (context as? Activity)?.finish()
        } else if (state is UiState.Error) {
            showProgress = false
            val errorMessage = (setContentPreferenceState.value as UiState.Error).error
            if (!errorMessage.isNullOrBlank()) {
                // Failures are logged only when they carry a non-blank message; a blank one is
                // neither logged nor toasted.
                map["status"] = "failure"
                map["action"] = "submit"
                map["message"] = (setContentPreferenceState.value as UiState.Error).error ?: "failure"
                sendDHEvent(context, "engagement", null, null,
                    UserPrefs.getInstance(context).getEventSection(), map, true)
                Toast.makeText(context, (setContentPreferenceState.value as UiState.Error).error ?: "",
                    Toast.LENGTH_SHORT).show()
            }
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    LaunchedEffect(validatePinState.value) {
        val map = HashMap<String, Any>()
        map["feature_name"] = "page"
        map["interaction_type"] = "action"
        map["feature_type"] = "parental_control_pin"
        map["ui_type"] = "fullscreen"
        val section = UserPrefs.getInstance(context).getEventSection()
        map["section"] = Regex("^mg_").replaceFirst(section, "")
        val state = validatePinState.value
        if (state is UiState.Success) {
            showProgress = false
            // A successful call can still reject the PIN, so status must be exactly true; false or
            // null falls to the error branches below.
            if (((validatePinState.value as UiState.Success).data as ValidatePinResponse).status == true) {
                // In change-PIN mode a correct PIN clears both fields and moves to stage 1 for the
                // new PIN; otherwise the checked PIN is sent on with the age rating as the content
                // preference.
                if (isChangingPin) {
                    map["action"] = "change_pin"
                    enteredPin = ""
                    confirmPin = ""
                    pinStage = 1
                    map["status"] = "success"
                    map["message"] = "success"
                    sendDHEvent(context, "engagement", null, null,
                        UserPrefs.getInstance(context).getEventSection(), map, true)
                } else {
                    setPinScreenViewModel.setContentPreference(userDetails.userID ?: "", enteredPin,
                        ageRate.toInt())
                }
            } else if (isChangingPin) {
                pinError = "Incorrect old PIN"
                map["action"] = "change_pin"
                map["status"] = "failure"
                map["message"] = pinError
                sendDHEvent(context, "engagement", null, null,
                    UserPrefs.getInstance(context).getEventSection(), map, true)
            } else {
                pinError = "Incorrect PIN"
            }
        } else if (state is UiState.Error) {
            showProgress = false
            // A failed call in change-PIN mode always shows "Incorrect old PIN"; otherwise the
            // server message is shown, or "Incorrect PIN" when there is none.
            pinError = if (isChangingPin) {
                map["status"] = "failure"
                map["message"] = pinError
                sendDHEvent(context, "engagement", null, null,
                    UserPrefs.getInstance(context).getEventSection(), map, true)
                "Incorrect old PIN"
            } else {
                (validatePinState.value as UiState.Error).error ?: "Incorrect PIN"
            }
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    // Logs a popup view each time showDialog becomes true; the section is added only while
    // showSuccessDialog is false.
    LaunchedEffect(showDialog) {
        if (showDialog) {
            val map = HashMap<String, Any>()
            map["feature_name"] = "nudge"
            map["interaction_type"] = "view"
            map["feature_type"] = "parental_pin_reset"
            map["ui_type"] = "popup"
            map["action"] = ""
            if (!showSuccessDialog) {
                val section = UserPrefs.getInstance(context).getEventSection()
                map["section"] = Regex("^mg_").replaceFirst(section, "")
            }
            sendDHEvent(context, "engagement", null, null,
                UserPrefs.getInstance(context).getEventSection(), map, true)
        }
    }

    // Success shows the dialog, leaves change-PIN mode, logs success and sets showSuccessDialog. A
    // failure with a non-blank message is toasted and logged, and a blank one sends nothing.
    LaunchedEffect(resetConfirmState.value) {
        val map = HashMap<String, Any>()
        map["feature_name"] = "page"
        map["interaction_type"] = "action"
        map["feature_type"] = "reset_pin"
        map["ui_type"] = "fullscreen"
        val state = resetConfirmState.value
        if (state is UiState.Success) {
            showProgress = false
            showDialog = true
            map["status"] = "success"
            map["message"] = "success"
            map["action"] = "submit"
            val section = UserPrefs.getInstance(context).getEventSection()
            map["section"] = Regex("^mg_").replaceFirst(section, "")
            isChangingPin = false
            sendDHEvent(context, "engagement", null, null,
                UserPrefs.getInstance(context).getEventSection(), map, true)
            showSuccessDialog = true
        } else if (state is UiState.Error) {
            showProgress = false
            val errorMessage = (resetConfirmState.value as UiState.Error).error
            if (!errorMessage.isNullOrBlank()) {
                map["status"] = "failure"
                map["message"] = (resetConfirmState.value as UiState.Error).error ?: ""
                Toast.makeText(context, (resetConfirmState.value as UiState.Error).error ?: "",
                    Toast.LENGTH_SHORT).show()
                map["action"] = "submit"
                val section = UserPrefs.getInstance(context).getEventSection()
                map["section"] = Regex("^mg_").replaceFirst(section, "")
                sendDHEvent(context, "engagement", null, null,
                    UserPrefs.getInstance(context).getEventSection(), map, true)
            }
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    // Mirrors the first-time set: success resets the saved password to "0", stores the rating,
    // sets the local flag and returns code 901 with "PIN updated successfully" before finishing.
    LaunchedEffect(changeParentalPinState.value) {
        val state = changeParentalPinState.value
        if (state is UiState.Success) {
            showProgress = false
            UserPrefs.getInstance(context).putStringValue("your_password", "0")
            val values = ContentValues()
            values.put("age_rating", ageRate)
            db.saveUserDetails(values)
            setParentalPinSet(context, true)
            val intent = Intent()
            intent.putExtra("ratingFrom",
                if (activityFrom.contains("HomeActivity")) "age_rating_card" else "settings")
            intent.putExtra("ageRate", getAgeRatingLabel(ageRate.toInt()))
            intent.putExtra("message", "PIN updated successfully")
            (context as? Activity)?.setResult(901, intent)
            (context as? Activity)?.finish()
        } else if (state is UiState.Error) {
            showProgress = false
            val errorMessage = (changeParentalPinState.value as UiState.Error).error
            if (!errorMessage.isNullOrBlank()) {
                Toast.makeText(context, (changeParentalPinState.value as UiState.Error).error ?: "",
                    Toast.LENGTH_SHORT).show()
            }
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    // A successful reset request moves to stage 4 and clears every typed value and the error, so
    // the code is entered into empty boxes.
    LaunchedEffect(resetInitiateState.value) {
        val state = resetInitiateState.value
        if (state is UiState.Success) {
            showProgress = false
            showDialog = false
            pinStage = 4
            enteredPin = ""
            pinError = ""
            confirmPin = ""
            firstPin = ""
            oldPin = ""
        } else if (state is UiState.Error) {
            showProgress = false
            val errorMessage = (resetInitiateState.value as UiState.Error).error
            if (!errorMessage.isNullOrBlank()) {
                Toast.makeText(context, (resetInitiateState.value as UiState.Error).error ?: "",
                    Toast.LENGTH_SHORT).show()
            }
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    // A valid code stores the token, or an empty one if it is null, and moves to stage 5 with all
    // values cleared. An error shows the server text, or "Invalid OTP", and that non-empty error
    // also clears the boxes through PinCodeTextField.
    LaunchedEffect(resetValidateState.value) {
        val state = resetValidateState.value
        if (state is UiState.Success) {
            val token = ((resetValidateState.value as UiState.Success).data as ResetValidateResponse).token
            resetToken = token ?: ""
            showProgress = false
            showDialog = false
            pinStage = 5
            enteredPin = ""
            confirmPin = ""
            pinError = ""
            firstPin = ""
            oldPin = ""
        } else if (state is UiState.Error) {
            showProgress = false
            pinError = (resetValidateState.value as UiState.Error).error ?: "Invalid OTP"
        } else if (state is UiState.Loading) {
            showProgress = true
        }
    }

    BaseScreen {
        // Steps back through the flow, or closes the screen
        BackHandler {
            // Back steps: 0 returns to -1 and leaves change-PIN mode, 2 pops the navigation stack,
            // 4 returns to 0 and 5 to 4; any other stage, including 1 and 3, finishes the
            // activity.
            when (pinStage) {
                0 -> {
                    pinStage = -1
                    isChangingPin = false
                }
                2 -> navController.popBackStack()
                4 -> pinStage = 0
                5 -> pinStage = 4
                else -> (context as? Activity)?.finish()
            }
            // Every back press clears all typed values and the error, whichever branch ran.
            enteredPin = ""
            confirmPin = ""
            oldPin = ""
            firstPin = ""
            pinError = ""
        }

        AppTheme {
            Column(modifier = Modifier.fillMaxSize()) {
                TitleText("Parental Control")

                // pinLength is fixed at 4, so every box count, length check and stage-5 match uses
                // 4 digits. A non-empty entry clears the error, while clearing to empty keeps it,
                // so a field's own clear-on-error does not erase the message that caused it.
                PinCodeView(
                    context = context,
                    pinLength = 4,
                    enteredPin = enteredPin,
                    confirmPin = confirmPin,
                    pinError = pinError,
                    pinStage = pinStage,
                    firstPin = firstPin,
                    showPassword = pinStage == 3,
                    isDarkTheme = isDarkTheme,
                    onPinChange = {
                        enteredPin = it
                        if (it.isNotEmpty()) pinError = ""
                    },
                    onConfirmPinChange = { confirmPin = it },
                    onNextClick = {
                        when (pinStage) {
                            // Keeps the first entry and empties the field so the repeat starts
                            // blank at stage 2.
                            1 -> {
                                firstPin = enteredPin
                                enteredPin = ""
                                pinStage = 2
                            }
                            // Stage 0 checks the PIN with the server and stage 4 checks the typed
                            // code with the user email; a null userID or usrEmail is sent as an
                            // empty string.
                            0 -> setPinScreenViewModel.validatePin(userDetails.userID ?: "", enteredPin)
                            4 -> setPinScreenViewModel.validateResetOtp(userDetails.usrEmail ?: "", enteredPin)
                        }
                    },
                    onConfirmClick = {
                        when (pinStage) {
                            -1 -> setPinScreenViewModel.validatePin(userDetails.userID ?: "", enteredPin)
                            // Stage -1 checks the existing PIN, and success leads on to the
                            // content preference; stage 2 saves the confirmed PIN.
                            2 -> setPinScreenViewModel.setPin(userDetails.userID ?: "", enteredPin)
                            // The saved password, typed right, leads on to setting a new PIN.
                            3 -> if (enteredPin == isSavedPassword) {
                                enteredPin = ""
                                pinStage = 1
                            } else pinError = "Incorrect old password"
                            // Sends the new PIN together with the token stored by the code check
                            // at stage 4.
                            5 -> setPinScreenViewModel.resetConfirm(userDetails.userID ?: "", userDetails.usrEmail ?: "", resetToken, enteredPin)
                        }
                    },
                    onPinError = { pinError = it }
                )
            }
        }
    }

    // Logs one page view when the screen enters composition.
    LaunchedEffect(Unit) {
        val map = HashMap<String, Any>()
        map["feature_name"] = "page"
        map["interaction_type"] = "view"
        map["feature_type"] = "parental_control_pin"
        map["ui_type"] = "fullscreen"
        map["action"] = ""
        val section = UserPrefs.getInstance(context).getEventSection()
        // Strips only a leading "mg_", so a section such as "mg_home" becomes "home" and any other
        // section is kept unchanged.
        map["section"] = Regex("^mg_").replaceFirst(section, "")
        map["status"] = ""
        map["message"] = ""
        sendDHEvent(context, "engagement", null, null,
            UserPrefs.getInstance(context).getEventSection(), map, true)
    }
}
