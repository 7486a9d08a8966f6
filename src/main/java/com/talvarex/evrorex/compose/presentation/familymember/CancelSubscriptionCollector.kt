/*
 * Turns each UiState from a cancel-subscription request into UI effects: it toggles the shared
 * loading flag, shows a snackbar chosen by the response's flag code, and usually asks the view
 * model to fetch the family share again. The selected member decides the wording. When it is null,
 * the whole family plan is treated as removed. When it is set, that member's email leads the
 * message, and the stored "parent" preference may reset the database's gold state. Every Success
 * path ends in a refetch except flag "1" while offline, which shows a connectivity message
 * instead.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import com.talvarex.evrorex.utils.showSnackBar
import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.R
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.Flag
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import com.talvarex.evrorex.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.database.MagazineDatabase

/**
 * Flow collector for the result of cancelling a family subscription.
 */
class CancelSubscriptionCollector(
    private val viewModel: FamilyMemberViewModel,
    private val selectedMember: MutableState<FamilyMemberModel?>,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val database: MagazineDatabase,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>
) : FlowCollector<UiState?> {
    override suspend fun emit(value: UiState?) {
        // The preference is read on every emission, falling back to the literal "parent". Only the
        // value "2" changes behaviour below.
        val parent = viewModel.repository.prefs.getStringWithDefault(
            "parent",
            "parent"
        )
        when (value) {
            is UiState.Loading -> {
                // Loading and Success both set the flag to true; only Error sets it back to false
                // here.
                loadingState.value = true
            }
            is UiState.Success -> {
                loadingState.value = true
                // If data is null, or its flag is null, response?.flag is null and control falls
                // to the else branch, which only refetches.
                val response = value.data as Flag?
                when (response?.flag) {
                    "1" -> {
                        // A null selection takes the whole-plan path: it is reported to the view
                        // model for tracking, and no member email or database reset is involved.
                        if (selectedMember.value == null) {
                            viewModel.trackFamilyPlanRemoved()
                            // SnackbarHostState.showSnackbar suspends until the snackbar is
                            // dismissed or times out, so this emit, and the refetch after it,
                            // waits for that.
                            snackbarHostState.showSnackbar(
                                context.getString(
                                    R.string.subscription_has_been_cancelled_successfully
                                )
                            )
                        } else {
                            snackbarHostState.showSnackbar(
                                "${selectedMember.value?.emailId ?: ""} ${context.getString(
                                    R.string.subscription_has_been_cancelled_successfully
                                )}"
                            )
                            // The gold state is reset only when one member's subscription is
                            // cancelled and the stored parent value is exactly "2".
                            if (parent ==
                                "2"
                            ) {
                                database.resetGoldState()
                            }
                        }

                        // Only the success code checks connectivity before refetching. The error
                        // codes below refetch unconditionally.
                        if (AppUtils.hasActiveTransport(context)) {
                            viewModel.fetchFamilyShare(
                                com.talvarex.evrorex.utils.getAndroidId(context),
                                com.talvarex.evrorex.utils.getDeviceType(context)
                            )
                        } else {
                            showSnackBar(
                                coroutineScope = scope,
                                snackBarHostState = snackbarHostState,
                                message = context.getString(R.string.please_check_your_internet)
                            )
                        }
                    }
                    "0" -> {
                        // Each non-success code follows the same pattern: show its message, then
                        // refresh the family share so the list reflects the server's state.
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(
                                R.string.subscription_has_not_been_cancelled
                            )
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    "-6" -> {
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(R.string.user_id_is_missing)
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    "-2" -> {
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(
                                R.string.unique_device_id_is_missing
                            )
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    "-3" -> {
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(R.string.unique_dynamodb_id_is_missing)
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    "-4" -> {
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(R.string.is_parent_is_missing)
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    "-5" -> {
                        // Code "-5" shows the same message as "-2".
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(
                                R.string.unique_device_id_is_missing
                            )
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    "-1" -> {
                        showSnackBar(
                            coroutineScope = scope,
                            snackBarHostState = snackbarHostState,
                            message = context.getString(
                                R.string
                                    .user_id_Unique_dynamodb_id_is_not_matching
                            )
                        )
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                    else -> {
                        // Unknown or null flags refresh silently, with no snackbar.
                        viewModel.fetchFamilyShare(
                            com.talvarex.evrorex.utils.getAndroidId(context),
                            com.talvarex.evrorex.utils.getDeviceType(context)
                        )
                    }
                }
            }
            is UiState.Error -> {
                // Error only clears loading. It shows no message and triggers no refetch.
                loadingState.value = false
            }
            // A null emission leaves every state unchanged.
            null -> {}
        }
    }
}
