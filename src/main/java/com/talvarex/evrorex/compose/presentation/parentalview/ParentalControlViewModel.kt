/*
 * Drives the parental-control screens. Each public action builds a request model and hands it to
 * the shared repository together with a callback, then turns the callback's Success or Error into
 * a UiState on that action's own StateFlow. Every action first calls setLoading() and sets its
 * flow to Loading, and the callback calls reset() before publishing the outcome. Construction also
 * checks whether the signed-in user already has a security code and publishes the answer through
 * homePageFlow. The code forces no order between the actions, so each flow holds the latest state
 * written for its own action.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.ChangePinRequest
import com.talvarex.evrorex.models.ChangePinResponse
import com.talvarex.evrorex.models.ParentalSecurityCodeSetResponse
import com.talvarex.evrorex.models.ResetConfirmRequest
import com.talvarex.evrorex.models.ResetConfirmResponse
import com.talvarex.evrorex.models.ResetInitiateRequest
import com.talvarex.evrorex.models.ResetInitiateResponse
import com.talvarex.evrorex.models.ResetValidateRequest
import com.talvarex.evrorex.models.ResetValidateResponse
import com.talvarex.evrorex.models.SetContentPreferenceRequest
import com.talvarex.evrorex.models.SetContentPreferenceResponse
import com.talvarex.evrorex.models.SetPinRequest
import com.talvarex.evrorex.models.SetPinResponse
import com.talvarex.evrorex.models.ValidatePinRequest
import com.talvarex.evrorex.models.ValidatePinResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Keeps one private MutableStateFlow per remote action and exposes each through a matching
 * read-only StateFlow, so screens can observe the flows but not write to them.
 */
class ParentalControlViewModel : BaseViewModel() {

    /**
     * Snapshot for the parental home screen. isSecurityPinSet stays null until the lookup started
     * in init answers, then becomes true or false, or null if a successful response carries no
     * data.
     */
    data class ParentalHomePageState(
        val isSecurityPinSet: Boolean? = null,
    )


    /**
     * Starts at null, meaning setPin has not run yet. Afterwards it holds Loading, then either
     * Success wrapping a SetPinResponse or Error with the message. The same null, Loading, then
     * Success or Error cycle applies to each of the other action flows below.
     */
    private val setPinState = MutableStateFlow<UiState?>(null)
    /**
     * The getter hands out the backing flow typed as StateFlow, which hides the mutable API from
     * callers.
     */
    val setPinFlow: StateFlow<UiState?> get() = setPinState

    private val validatePinState = MutableStateFlow<UiState?>(null)
    val validatePinFlow: StateFlow<UiState?> get() = validatePinState

    private val contentPreferenceState = MutableStateFlow<UiState?>(null)
    val contentPreferenceFlow: StateFlow<UiState?> get() = contentPreferenceState

    private val changePinState = MutableStateFlow<UiState?>(null)
    val changePinFlow: StateFlow<UiState?> get() = changePinState

    /**
     * The three reset flows track initiateReset, validateResetOtp and resetConfirm separately.
     * Nothing here makes one step wait for another, so any ordering between them is left to the
     * caller.
     */
    private val resetInitiateState = MutableStateFlow<UiState?>(null)
    val resetInitiateFlow: StateFlow<UiState?> get() = resetInitiateState

    private val resetValidateState = MutableStateFlow<UiState?>(null)
    val resetValidateFlow: StateFlow<UiState?> get() = resetValidateState

    private val resetConfirmState = MutableStateFlow<UiState?>(null)
    val resetConfirmFlow: StateFlow<UiState?> get() = resetConfirmState

    /**
     * Unlike the action flows, this one is never null; it starts from a default
     * ParentalHomePageState.
     */
    private val homePageState =
        MutableStateFlow(
            ParentalHomePageState()
        )

    /**
     * Exposed by plain assignment rather than a getter; observers receive the same flow either
     * way.
     */
    val homePageFlow: StateFlow<ParentalHomePageState> = homePageState

    /**
     * Runs once per ViewModel instance, so the security-code check starts as soon as the ViewModel
     * is created, before any screen action.
     */
    init {
        viewModelScope.launch {
            setLoading()
            try {
                // A null userID makes the !! below throw a NullPointerException, which the catch
                // turns into isSecurityPinSet = false.
                val userID = repository.sessionStore.getUserDetails().userID
                repository.isSecurityCodeSet(userID!!) { state ->
                    if (state is UiState.Success) {
                        // This reset() pairs with the setLoading() at the start of the coroutine
                        // and is reached on the success, error and exception paths alike.
                        reset()
                        // The cast is to the nullable type, so a null data field yields
                        // isSecurityPinSet = null here, while the call below stores false for the
                        // same case.
                        homePageState.update {
                            it.copy(
                                isSecurityPinSet = (state.data as ParentalSecurityCodeSetResponse?)?.isSecurityCodeSet
                            )
                        }
                        // Passes the result to setParentalPinSet along with the repository context
                        // and turns a missing value into false. For example, a response with
                        // isSecurityCodeSet = true stores true, and null data stores false.
                        setParentalPinSet(
                            repository.context,
                            (state.data as ParentalSecurityCodeSetResponse?)?.isSecurityCodeSet
                                ?: false
                        )
                    } else if (state is UiState.Error) {
                        // A failed lookup is shown as "no PIN set" rather than left null, so the
                        // home screen still gets a definite answer on error.
                        reset()
                        homePageState.update {
                            it.copy(isSecurityPinSet = false)
                        }
                    }
                }
            } catch (e: Exception) {
                reset()
                homePageState.update {
                    it.copy(isSecurityPinSet = false)
                }
            }
        }
    }

    /**
     * Sends the final reset step. The request carries userId, email, token and the new pin, with
     * pin given twice to fill both of its pin slots; for example, pin "1234" is sent as "1234" and
     * "1234".
     */
    fun resetConfirm(userId: String, email: String, token: String, pin: String) {
        viewModelScope.launch {
            setLoading()
            // Loading is published before the repository call, so observers can react even if the
            // callback arrives much later.
            resetConfirmState.update {
                UiState.Loading
            }
            try {
                // The callback may be called with Loading, Success or Error; only Success and
                // Error change state.
                repository.confirmPasswordReset(
                    ResetConfirmRequest(userId, email, token, pin, pin)
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            resetConfirmState.update {
                                UiState.Success(state.data as ResetConfirmResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            resetConfirmState.update {
                                UiState.Error(state.error)
                            }
                            // Besides being published on the flow, the error text is printed to
                            // standard output.
                            println("Err : ${state.error}")
                        }

                        // A Loading from the repository is ignored because this flow was already
                        // set to Loading above.
                        UiState.Loading -> {}
                    }
                }
            } catch (e: Exception) {
                // An exception thrown while issuing the request becomes an Error carrying the
                // exception's message, or an empty string when the message is null.
                resetConfirmState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

    /**
     * Starts a reset from the email alone. The result lands on resetInitiateFlow, following the
     * same Loading then Success or Error pattern as resetConfirm.
     */
    fun initiateReset(email: String) {
        viewModelScope.launch {
            setLoading()
            resetInitiateState.update {
                UiState.Loading
            }
            try {
                repository.initiatePasswordReset(
                    ResetInitiateRequest(email)
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            resetInitiateState.update {
                                UiState.Success(state.data as ResetInitiateResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            resetInitiateState.update {
                                UiState.Error(state.error)
                            }
                            println("Err : ${state.error}")
                        }

                        UiState.Loading -> {

                        }
                    }
                }
            } catch (e: Exception) {
                resetInitiateState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

    /**
     * Sends the email and otp together in one ResetValidateRequest; the outcome is published on
     * resetValidateFlow.
     */
    fun validateResetOtp(email: String, otp: String) {
        viewModelScope.launch {
            setLoading()
            resetValidateState.update {
                UiState.Loading
            }
            try {
                repository.validatePasswordReset(
                    ResetValidateRequest(email, otp)
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            resetValidateState.update {
                                UiState.Success(state.data as ResetValidateResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            resetValidateState.update {
                                UiState.Error(state.error)
                            }
                            println("Err : ${state.error}")
                        }

                        UiState.Loading -> {}
                    }
                }
            } catch (e: Exception) {
                resetValidateState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

    /**
     * Sends userId, pin and the integer contentPreference unchanged in one request; no value is
     * checked here before the call.
     */
    fun setContentPreference(
        userId: String, pin: String, contentPreference: Int
    ) {
        viewModelScope.launch {
            setLoading()
            contentPreferenceState.update {
                UiState.Loading
            }
            try {
                repository.setContentPreference(
                    SetContentPreferenceRequest(
                        userId, pin, contentPreference
                    )
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            contentPreferenceState.update {
                                UiState.Success(state.data as SetContentPreferenceResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            contentPreferenceState.update {
                                UiState.Error(state.error)
                            }
                            println("Err : ${state.error}")
                        }

                        UiState.Loading -> {}
                    }
                }
            } catch (e: Exception) {
                contentPreferenceState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

    /**
     * Creates a PIN for userId. As in resetConfirm, pin is passed twice to SetPinRequest, so the
     * two pin slots always match.
     */
    fun setPin(userId: String, pin: String) {
        viewModelScope.launch {
            setLoading()
            setPinState.update {
                UiState.Loading
            }
            try {
                repository.setParentalPin(
                    SetPinRequest(userId, pin, pin)
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            setPinState.update {
                                UiState.Success(state.data as SetPinResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            setPinState.update {
                                UiState.Error(state.error)
                            }
                            println("Err : ${state.error}")
                        }

                        UiState.Loading -> {}
                    }
                }
            } catch (e: Exception) {
                setPinState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

    /**
     * Sends a single copy of the pin for checking. Success only means the call returned a
     * ValidatePinResponse; observers must inspect its contents.
     */
    fun validatePin(userId: String, pin: String) {
        viewModelScope.launch {
            setLoading()
            validatePinState.update {
                UiState.Loading
            }
            try {
                repository.validateParentalPin(
                    ValidatePinRequest(userId, pin)
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            validatePinState.update {
                                UiState.Success(state.data as ValidatePinResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            validatePinState.update {
                                UiState.Error(state.error)
                            }
                            println("Err : ${state.error}")
                        }

                        UiState.Loading -> {}
                    }
                }
            } catch (e: Exception) {
                validatePinState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

    /**
     * The parameter order differs from the request's. Here the new pin comes second and the old
     * pin third, while ChangePinRequest takes oldPin before the new pin, which it receives twice.
     * For example, changePin("u1", "5678", "1234") builds ChangePinRequest("u1", "1234", "5678",
     * "5678").
     */
    fun changePin(userId: String, pin: String, oldPin: String) {
        viewModelScope.launch {
            setLoading()
            changePinState.update {
                UiState.Loading
            }
            try {
                repository.changePin(
                    ChangePinRequest(userId, oldPin, pin, pin)
                ) { state ->
                    when (state) {
                        is UiState.Success -> {
                            reset()
                            changePinState.update {
                                UiState.Success(state.data as ChangePinResponse)
                            }
                        }

                        is UiState.Error -> {
                            reset()
                            changePinState.update {
                                UiState.Error(state.error)
                            }
                            println("Err : ${state.error}")
                        }

                        UiState.Loading -> {}
                    }
                }
            } catch (e: Exception) {
                changePinState.update {
                    UiState.Error(e.message.orEmpty())
                }
            }
        }
    }

}
