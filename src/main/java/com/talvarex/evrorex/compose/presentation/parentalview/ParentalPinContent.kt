/*
 * Runs a parental-control PIN screen as a small state machine keyed by an integer stage: -1 checks
 * the current PIN, 0 takes the old PIN during a change, 1 and 2 take and confirm a new PIN, 3
 * takes a password, 4 takes a five-character OTP and 5 takes and confirms a reset PIN. Content
 * draws the header, a title chosen by stage, PinCodeView and a two-purpose dialog, and gives
 * PinCodeView lambdas that forward to the private handlers. The handlers read and write the shared
 * state holders through the getter and setter pairs at the bottom, move the stage, call
 * ParentalControlViewModel and send engagement events that share one set of map entries.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindLinkText
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.ItemSpacer
import com.talvarex.evrorex.compose.components.MDialog
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.SectionSpacer
import com.talvarex.evrorex.compose.components.StatusBarSpacer
import com.talvarex.evrorex.compose.presentation.parentalview.ContentRatingHelper
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalControlViewModel
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.sendDHEvent
import java.util.HashMap

/**
 * Creates no state of its own: each mutable field is a Compose state holder passed in, so a write
 * here is seen by anyone else holding the same holder and recomposes whatever reads it. isSetup
 * and changingPin together decide the title text and which links appear.
 */
private class ParentalPinContent(
    private val context: Context,
    private val viewModel: ParentalControlViewModel,
    private val details: UserDetails,
    private val navController: NavController,
    private val isSetup: Boolean,
    private val isDark: Boolean,
    private val ratingText: String,
    private val stage: MutableIntState,
    private val enteredPin: MutableState<String>,
    private val confirmPin: MutableState<String>,
    private val oldPin: MutableState<String>,
    private val firstPin: MutableState<String>,
    private val pinError: MutableState<String>,
    private val changingPin: MutableState<Boolean>,
    private val savedPassword: MutableState<String>,
    private val resetToken: MutableState<String>,
    private val dialogShown: MutableState<Boolean>,
    private val successDialogShown: MutableState<Boolean>,
    private val secondaryFlag: MutableState<Boolean>,
) {
    /**
     * The parameters shadow the fields of the same name, and Content passes the fields in. Stage 0
     * returns to -1, 4 returns to 0 and 5 returns to 4, each clearing every typed value and the
     * error. Stage 2 pops the back stack, and any other stage, such as -1, 1 or 3, finishes the
     * host activity.
     */
    private fun onBackPressed(
        navController: NavController,
        context: Context,
        stage: MutableIntState,
        enteredPin: MutableState<String>,
        confirmPin: MutableState<String>,
        oldPin: MutableState<String>,
        firstPin: MutableState<String>,
        pinError: MutableState<String>,
        changingPin: MutableState<Boolean>
    ) {
        when (getPinStage(stage)) {
            0 -> {
                setPinStage(stage, -1)
                // Leaving stage 0 also ends change mode, so the Change PIN link shows again and
                // Forgot PIN? is hidden.
                setChangingPin(changingPin, false)
                setEnteredPin(enteredPin, "")
                setConfirmPin(confirmPin, "")
                setOldPin(oldPin, "")
                setFirstPin(firstPin, "")
                setPinError(pinError, "")
            }
            // Stage 2 leaves the screen through navController instead of stepping back to 1, and
            // no field is cleared on this path.
            2 -> navController.popBackStack()
            4 -> {
                setPinStage(
                    stage,
                    0
                )
                setEnteredPin(enteredPin, "")
                setConfirmPin(confirmPin, "")
                setOldPin(oldPin, "")
                setFirstPin(firstPin, "")
                setPinError(pinError, "")
            }
            5 -> {
                setPinStage(stage, 4)
                setEnteredPin(enteredPin, "")
                setConfirmPin(confirmPin, "")
                setOldPin(oldPin, "")
                setFirstPin(firstPin, "")
                setPinError(pinError, "")
            }
            else -> {
                (context as? Activity)?.finish()
            }
        }
    }

    /**
     * Content hands this to PinCodeView as onPinError. An empty message means no error. The
     * message is stored so the view shows it, a failure event is sent when it is non-empty, and
     * the input just used is cleared so the user can type again.
     */
    private fun onSubmitResult(
        context: Context,
        pinError: MutableState<String>,
        stage: MutableIntState,
        enteredPin: MutableState<String>,
        confirmPin: MutableState<String>,
        oldPin: MutableState<String>,
        it: String
    ) {
        setPinError(pinError, it)

        if (it != "") {
            println("Error : $it")

            val map: MutableMap<String, String> = HashMap()
            map["feature_name"] = "page"
            map["interaction_type"] = "action"
            map["feature_type"] = "parental_control_pin"
            map["ui_type"] = "fullscreen"
            val section = UserPrefs.getInstance(context).eventSection
            // Removes only a leading mg_ prefix: mg_home becomes home, and home_mg_x stays
            // unchanged.
            map["section"] = section.replaceFirst("^mg_".toRegex(), "")
            map["status"] = "failure"
            map["message"] = getPinError(pinError)
            // Stages 4 and 5 have no name in this table, so they send an empty action.
            map["action"] =
                when (getPinStage(stage)) {
                    -1 -> "submit"
                    0 -> "change_pin"
                    1 -> "next"
                    2 -> "confirm"
                    3 -> "change_password"
                    else -> ""

                }
            // The fifth argument is the section with its prefix, while the map carries the
            // stripped form.
            sendDHEvent(
                context,
                "engagement",
                null,
                null,
                UserPrefs.getInstance(context).eventSection,
                map,
                true
            )
        }
        // Clearing runs only once one of the three inputs holds at least four characters, so a
        // short partial entry is kept. It runs whether the message is empty or not.
        if (getEnteredPin(enteredPin).length >= 4 || getConfirmPin(confirmPin).length >= 4 || getOldPin(
                oldPin
            ).length >= 4
        ) {
            when (getPinStage(stage)) {
                0 -> {
                    // At stage 0 only oldPin is cleared, and enteredPin keeps what was typed.
                    setOldPin(oldPin, "")
                }

                5 -> {
                    // At stage 5 both fields are cleared only when the message is not blank.
                    if (!it.isBlank()) {
                        setConfirmPin(confirmPin, "")
                        setEnteredPin(enteredPin, "")
                    }
                }

                else -> {
                    if (getPinStage(stage) == 4) {
                        // The OTP is five characters long, so a partial 1234 is kept even though
                        // it passed the length-4 check above, while a full 12345 is cleared.
                        if (getEnteredPin(enteredPin).length >= 5) {
                            setEnteredPin(enteredPin, "")
                        }
                    } else {
                        setEnteredPin(enteredPin, "")
                    }
                }
            }
        }
    }

    /**
     * Enters change mode at stage 0, where the old PIN is typed. oldPin and firstPin are left
     * unchanged here.
     */
    private fun onChangePinClick(
        enteredPin: MutableState<String>,
        pinError: MutableState<String>,
        confirmPin: MutableState<String>,
        changingPin: MutableState<Boolean>,
        stage: MutableIntState
    ) {
        setEnteredPin(enteredPin, "")
        setPinError(pinError, "")
        setConfirmPin(confirmPin, "")
        setChangingPin(changingPin, true)
        setPinStage(stage, 0)
    }

    /**
     * Opens the OTP request dialog without changing the stage, so stage 0 and change mode stay as
     * they were.
     */
    private fun onForgotPinClick(
        dialogShown: MutableState<Boolean>,
        enteredPin: MutableState<String>,
        pinError: MutableState<String>,
        confirmPin: MutableState<String>
    ) {
        setDialogShown(dialogShown, true)
        setEnteredPin(enteredPin, "")
        setPinError(pinError, "")
        setConfirmPin(confirmPin, "")
    }

    /**
     * Each change from PinCodeView is stored and clears any shown error, so an error disappears as
     * soon as typing resumes. Only the length is logged, not the PIN itself.
     */
    private fun onPinEntered(
        enteredPin: MutableState<String>,
        pinError: MutableState<String>,
        it: String
    ) {
        setEnteredPin(enteredPin, it)
        setPinError(pinError, "")
        Log.d("Entered Pin", getEnteredPin(enteredPin).length.toString())
    }

    /**
     * Same as onPinEntered, but for the second field used when the stage needs two entries.
     */
    private fun onConfirmPinEntered(
        confirmPin: MutableState<String>,
        pinError: MutableState<String>,
        it: String
    ) {
        setConfirmPin(confirmPin, it)
        setPinError(pinError, "")
        Log.d("Entered Pin", getConfirmPin(confirmPin).length.toString())
    }

    /**
     * Handles PinCodeView's next action. The event is sent for every stage, and at stage 0 or any
     * stage other than 1 and 4 the map has no action entry.
     */
    private fun onSendOtpClick(
        context: Context,
        viewModel: ParentalControlViewModel,
        details: UserDetails,
        stage: MutableIntState,
        enteredPin: MutableState<String>,
        oldPin: MutableState<String>,
        firstPin: MutableState<String>,
        confirmPin: MutableState<String>
    ) {
        val map: MutableMap<String, String> = HashMap()
        map["feature_name"] = "page"
        map["interaction_type"] = "action"
        map["feature_type"] = "parental_control_pin"
        map["ui_type"] = "fullscreen"
        map["section"] = UserPrefs.getInstance(context).eventSection
            .replaceFirst("^mg_".toRegex(), "")

        when (getPinStage(stage)) {
            0 -> {
                // Copies the typed PIN into oldPin before validating it, because a later changePin
                // in onConfirmClick sends this value.
                setOldPin(oldPin, getEnteredPin(enteredPin))
                // A null userID is sent as an empty string.
                viewModel.validatePin(details.userID ?: "", getEnteredPin(enteredPin))
            }

            1 -> {
                map["action"] = "next"
                // Moves the new PIN into firstPin and clears the field, so stage 2 can compare a
                // fresh entry against it.
                setFirstPin(firstPin, getEnteredPin(enteredPin))
                setEnteredPin(enteredPin, "")
                setConfirmPin(confirmPin, "")
                setPinStage(stage, 2)
            }

            4 -> {
                map["action"] = "enter_otp"
                // The typed OTP is sent with the user's email, or an empty string when the email
                // is null.
                viewModel.validateResetOtp(
                    details.usrEmail ?: "",
                    getEnteredPin(enteredPin)
                )
            }
        }
        sendDHEvent(
            context,
            "engagement",
            null,
            null,
            UserPrefs.getInstance(context).eventSection,
            map,
            true
        )
    }

    /**
     * Handles PinCodeView's confirm action. It stores the rating first and then acts on the stage.
     * Stages 0, 1 and 4 do nothing beyond storing the rating.
     */
    private fun onConfirmClick(
        ratingText: String,
        context: Context,
        viewModel: ParentalControlViewModel,
        details: UserDetails,
        stage: MutableIntState,
        enteredPin: MutableState<String>,
        firstPin: MutableState<String>,
        changingPin: MutableState<Boolean>,
        confirmPin: MutableState<String>,
        oldPin: MutableState<String>,
        savedPassword: MutableState<String>,
        pinError: MutableState<String>,
        resetToken: MutableState<String>
    ) {
        // Runs before the stage check on every confirm. toInt throws NumberFormatException when
        // ratingText is not a whole number.
        ContentRatingHelper.setRating(ratingText.toInt())
        val map: MutableMap<String, String> = HashMap()
        map["feature_name"] = "page"
        map["interaction_type"] = "action"
        map["feature_type"] = "parental_control_pin"
        map["ui_type"] = "fullscreen"
        val section = UserPrefs.getInstance(context).eventSection
        map["section"] = section.replaceFirst("^mg_".toRegex(), "")
        when (getPinStage(stage)) {
            2 -> {
                // The second entry must equal firstPin exactly. With a first entry of 1234 and a
                // confirm of 1243, the error becomes PIN not matched and the view model is not
                // called.
                if (getEnteredPin(enteredPin) == getFirstPin(firstPin)) {
                    map["action"] = "confirm"
                    // Change mode sends oldPin, captured at stage 0, together with the new PIN,
                    // while first-time setup sends only the new PIN.
                    if (isChangingPin(changingPin))
                        viewModel.changePin(
                            details.userID ?: "",
                            getEnteredPin(enteredPin),
                            getOldPin(oldPin)
                        )
                    else
                        viewModel.setPin(
                            details.userID ?: "",
                            getEnteredPin(enteredPin)
                        )
                    // The status records only that the two entries matched, not any result from
                    // the view model.
                    map["status"] = "success"
                    map["message"] = "PIN updated successfully"
                } else {
                    setPinError(pinError, "PIN not matched")
                    map["status"] = "failure"
                    map["message"] = getPinError(pinError)
                }
                sendDHEvent(
                    context,
                    "engagement",
                    null,
                    null,
                    UserPrefs.getInstance(context).eventSection,
                    map,
                    true
                )
            }
            3 -> {
                map["action"] = "change_password"
                // On a match savedPassword is cleared, which also turns off showPassword in
                // Content, because that flag needs a non-blank value other than 0.
                if (getEnteredPin(enteredPin) == getSavedPassword(savedPassword)) {
                    setEnteredPin(enteredPin, "")
                    map["status"] = "success"
                    map["message"] = "success"
                    setPinStage(stage, 1)
                    setSavedPassword(savedPassword, "")
                } else {
                    setPinError(pinError, "Incorrect old password")
                    map["status"] = "failure"
                    map["message"] = getPinError(pinError)
                }
                sendDHEvent(
                    context,
                    "engagement",
                    null,
                    null,
                    UserPrefs.getInstance(context).eventSection,
                    map,
                    true
                )
            }
            5 -> {
                map["action"] = "reset_pin"
                // Stage 5 compares the two fields that PinCodeView fills, not firstPin.
                if (getEnteredPin(enteredPin) == getConfirmPin(confirmPin)) {
                    map["status"] = "success"
                    map["message"] = "success"
                    // Sends the reset token held in resetToken, together with the new PIN and the
                    // user's id and email, with empty strings for null values.
                    viewModel.resetConfirm(
                        details.userID ?: "",
                        details.usrEmail ?: "",
                        getResetToken(resetToken),
                        getEnteredPin(enteredPin)
                    )
                } else {
                    setPinError(pinError, "PIN do not match")
                    map["status"] = "failure"
                    map["message"] = getPinError(pinError)
                }
                sendDHEvent(
                    context,
                    "engagement",
                    null,
                    null,
                    UserPrefs.getInstance(context).eventSection,
                    map,
                    true
                )
            }
            -1 -> {
                // Stage -1 validates the current PIN and sends no event here.
                viewModel.validatePin(details.userID ?: "", getEnteredPin(enteredPin))
            }
        }
    }

    /**
     * The getters read state values during composition, so any write through the setters
     * recomposes this screen.
     */
    @Composable
    fun Content() {
        // A Box stacks its children, so the dialog and progress bar are drawn over the column.
        Box {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {

                StatusBarSpacer()

                // The back arrow runs the same stage-by-stage step back as onBackPressed.
                Icon(
                    painter = painterResource(R.drawable.arrow_back_new_icon),
                    contentDescription = "backIcon",
                    tint = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .clickable {
                            onBackPressed(
                                navController = navController,
                                context = context,
                                stage = stage,
                                enteredPin = enteredPin,
                                confirmPin = confirmPin,
                                oldPin = oldPin,
                                firstPin = firstPin,
                                pinError = pinError,
                                changingPin = changingPin
                            )
                        }
                )

                SectionSpacer()

                // Decorative header image
                Icon(
                    painter = painterResource(id = R.drawable.parental_pin),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally),
                    tint = MaterialTheme.colorScheme.primary
                )


                ItemSpacer()

                // The first matching branch wins, and the order matters. The branches for setup
                // that is not yet done come before the general stage branches. Stage 0 outside
                // change mode reaches no branch and falls through to the final else.
                val titleMessage = when {
                    // A missing your_password reads as 0, so this title appears only when some
                    // other value is stored.
                    !isSetup && getPinStage(stage) == 1 && UserPrefs.getInstance(context).getStringWithDefault(
                        "your_password",
                        "0"
                    ) != "0" ->
                        stringResource(R.string.password_expired)

                    !isSetup && getPinStage(stage) == 1 -> stringResource(R.string.secure_pin_content)

                    !isSetup && getPinStage(stage) == 2 -> stringResource(R.string.enter_pin_confirm)

                    getPinStage(stage) == -1 -> stringResource(R.string.pin_manage_content)

                    isChangingPin(changingPin) && getPinStage(stage) == 0 -> stringResource(R.string.enter_old_pin)
                    // Stages 1 and 2 reach these lines only when isSetup is true, because the
                    // branches above catch them otherwise.
                    getPinStage(stage) == 1 -> stringResource(R.string.enter_new_pin)
                    getPinStage(stage) == 2 -> stringResource(R.string.confirm_new_pin)
                    getPinStage(stage) == 3 -> stringResource(R.string.enter_password_to_manage)
                    getPinStage(stage) == 4 -> stringResource(R.string.enter_otp_pin)
                    getPinStage(stage) == 5 -> stringResource(R.string.reset_pin_content)
                    else -> stringResource(R.string.enter_pin_access)
                }

                HindText(
                    text = titleMessage,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .align(Alignment.CenterHorizontally)
                )

                // OTP Instructions (only show for OTP stage)
                if (getPinStage(stage) == 4) {
                    ItemSpacer()
                    // The hint is drawn at half opacity in the theme's text colour, white when
                    // dark and black otherwise.
                    HindText(
                        text = "Please enter the OTP sent to your email address.",
                        color = (if (isDark) Color.White else Color.Black).copy(alpha = 0.5f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                    )
                }

                SectionSpacer()

                // Stage 4 takes a five-character OTP and every other stage a four-character PIN,
                // matching the length checks in onSubmitResult.
                val pinLength = if (getPinStage(stage) == 4) 5 else 4
                // A blank value and 0 both count as no stored password. The result is passed to
                // PinCodeView as showPassword.
                val isOTPSent =
                    !getSavedPassword(savedPassword).isBlank() && getSavedPassword(savedPassword) != "0"
                // These lambdas are rebuilt on each recomposition and only forward to the private
                // handlers with the current holders.
                val onPinEntered: (String) -> Unit = { onPinEntered(enteredPin, pinError, it) }
                val onConfirmPinEntered: (String) -> Unit =
                    { onConfirmPinEntered(confirmPin, pinError, it) }

                val onForgotPinConfirmAndSendOTP: () -> Unit = {
                    onSendOtpClick(
                        context = context,
                        viewModel = viewModel,
                        details = details,
                        stage = stage,
                        enteredPin = enteredPin,
                        oldPin = oldPin,
                        firstPin = firstPin,
                        confirmPin = confirmPin,
                    )
                }
                val onConfirmClicked: () -> Unit = {
                    onConfirmClick(
                        ratingText = ratingText,
                        context = context,
                        viewModel = viewModel,
                        details = details,
                        stage = stage,
                        enteredPin = enteredPin,
                        firstPin = firstPin,
                        changingPin = changingPin,
                        confirmPin = confirmPin,
                        oldPin = oldPin,
                        savedPassword = savedPassword,
                        pinError = pinError,
                        resetToken = resetToken
                    )
                }

                val onSubmitResult: (String) -> Unit = {
                    onSubmitResult(
                        context = context,
                        pinError = pinError,
                        stage = stage,
                        enteredPin = enteredPin,
                        confirmPin = confirmPin,
                        oldPin = oldPin,
                        it = it
                    )
                }

                // PinCodeView receives plain current values and callbacks, so every change comes
                // back through the handlers above.
                PinCodeView(
                    context = context,
                    pinLength = pinLength,
                    enteredPin = getEnteredPin(enteredPin),
                    confirmPin = getConfirmPin(confirmPin),
                    pinError = getPinError(pinError),
                    pinStage = getPinStage(stage),
                    firstPin = getFirstPin(firstPin),
                    showPassword = isOTPSent,
                    isDarkTheme = isDark,
                    onPinChange = onPinEntered,
                    onConfirmPinChange = onConfirmPinEntered,
                    onNextClick = onForgotPinConfirmAndSendOTP,
                    onConfirmClick = onConfirmClicked,
                    onPinError = onSubmitResult,
                )


                // Change PIN is offered only after a PIN exists and while change mode is off.
                if (isSetup && !isChangingPin(changingPin)) {
                    ItemSpacer()
                    HindLinkText(
                        text = "Change PIN",
                        fontSize = 16.sp,
                        color = colorResource(R.color.linkColorNew),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                onChangePinClick(
                                    enteredPin, pinError, confirmPin, changingPin, stage
                                )
                            },
                    )
                }


                // Forgot PIN? appears only while the old PIN is being asked for in change mode.
                if (isChangingPin(changingPin) && getPinStage(stage) == 0) {
                    SectionSpacer()
                    HindLinkText(
                        text = "Forgot PIN?",
                        fontSize = 16.sp,
                        color = colorResource(R.color.linkColorNew),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                onForgotPinClick(
                                    dialogShown,
                                    enteredPin,
                                    pinError,
                                    confirmPin
                                )
                            },
                    )
                }
            }


            // One dialog serves two purposes, chosen by successDialogShown: asking to send a reset
            // OTP, or telling the user the reset is done.
            val dialogTitle = if (isSuccessDialogShown(successDialogShown))
                "PIN Reset Successful"
            else
                "Request OTP"

            val dialogConfirmText = if (isSuccessDialogShown(successDialogShown))
                "Return to App"
            else
                "Request OTP"

            val dialogMessage = if (isSuccessDialogShown(successDialogShown)) {
                "You can now log in with your \nnew PIN."
            } else {
                "We’ll send an OTP to your email address to reset your PIN."
            }

            val dialogImage = if (isSuccessDialogShown(successDialogShown)) {
                R.drawable.ic_alert_circle
            } else {
                R.drawable.parental_pin
            }

            // MDialog calls this with true for its button and false for a dismissal. The section
            // entry is added only for the OTP request dialog.
            val onResetDialogAction: (Boolean) -> Unit = { returnToApp ->
                var map: MutableMap<String, String> = HashMap()
                map["feature_name"] = "nudge"
                map["interaction_type"] = "action"
                map["feature_type"] = "parental_pin_reset"
                map["ui_type"] = "popup"
                map["action"] =
                    if (isSuccessDialogShown(successDialogShown)) {
                        // On the success notice the button sends return_to_app, and on the request
                        // dialog it sends done.
                        if (returnToApp) "return_to_app" else "dismiss"
                    } else {
                        if (returnToApp) "done" else "dismiss"
                    }
                if (!isSuccessDialogShown(successDialogShown))
                    map["section"] = UserPrefs.getInstance(context).eventSection
                        .replaceFirst("^mg_".toRegex(), "")

                sendDHEvent(
                    context,
                    "engagement",
                    null,
                    null,
                    UserPrefs.getInstance(context).eventSection,
                    map,
                    true
                )

                // Handle reset or dismiss based on dialog state
                if (returnToApp && !isSuccessDialogShown(successDialogShown)) {
                    // On a confirmed OTP request the reset is started and dialogShown is not
                    // cleared here.
                    viewModel.initiateReset(details.usrEmail ?: "")
                } else {
                    setDialogShown(dialogShown, false)
                }

                if (isSuccessDialogShown(successDialogShown)) {
                    // After the success notice, either choice returns the screen to stage -1 with
                    // every input and the error cleared.
                    setSuccessDialogShown(successDialogShown, false)
                    setDialogShown(dialogShown, false)
                    setPinStage(
                        stage,
                        -1
                    )
                    setEnteredPin(enteredPin, "")
                    setConfirmPin(confirmPin, "")
                    setPinError(pinError, "")
                    setFirstPin(firstPin, "")
                    setOldPin(oldPin, "")
                }
            }

            // The dialog is composed only while dialogShown is true. It is closed by clearing that
            // flag.
            if (isDialogShown(dialogShown)) {
                val onActionSelected: (Boolean) -> Unit = onResetDialogAction
                MDialog(
                    titleText = dialogTitle,
                    buttonText = dialogConfirmText,
                    desc = dialogMessage,
                    isAlert = false,
                    iconRes = dialogImage,
                    onDismiss = onActionSelected
                )
            }
            // Shows a progress indicator while secondaryFlag is true. This class only reads that
            // flag.
            MProgressBar(isShow = secondaryFlag.value)
        }
    }
}

// Reads and writes of the screen's remembered state, one pair a field.
private fun getPinStage(stage: MutableIntState): Int = stage.intValue
/**
 * Writing intValue notifies Compose, so Content recomposes with the new stage.
 */
private fun setPinStage(stage: MutableIntState, value: Int) { stage.intValue = value }
private fun getEnteredPin(state: MutableState<String>): String = state.value
private fun setEnteredPin(state: MutableState<String>, value: String) { state.value = value }
private fun getConfirmPin(state: MutableState<String>): String = state.value
private fun setConfirmPin(state: MutableState<String>, value: String) { state.value = value }
private fun getOldPin(state: MutableState<String>): String = state.value
private fun setOldPin(state: MutableState<String>, value: String) { state.value = value }
private fun getFirstPin(state: MutableState<String>): String = state.value
private fun setFirstPin(state: MutableState<String>, value: String) { state.value = value }
private fun getPinError(state: MutableState<String>): String = state.value
private fun setPinError(state: MutableState<String>, value: String) { state.value = value }
/**
 * resetToken has only a reader here, and onConfirmClick passes its value to resetConfirm.
 */
private fun getResetToken(state: MutableState<String>): String = state.value
private fun getSavedPassword(state: MutableState<String>): String = state.value
private fun setSavedPassword(state: MutableState<String>, value: String) { state.value = value }
/**
 * The change mode flag decides the title at stage 0, which links show, and whether onConfirmClick
 * calls changePin or setPin.
 */
private fun isChangingPin(state: MutableState<Boolean>): Boolean = state.value
private fun setChangingPin(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isDialogShown(state: MutableState<Boolean>): Boolean = state.value
private fun setDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Selects the title, text, image and action names of the shared dialog, and whether its action
 * resets the screen.
 */
private fun isSuccessDialogShown(state: MutableState<Boolean>): Boolean = state.value
private fun setSuccessDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
