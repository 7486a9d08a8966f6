/*
 * Mirrors each family-share UiState into the screen's state holders. Loading raises the loading
 * flag, and Error clears it. Success clears it, stores the share, resets the selected member to
 * the current user, and records the share's type.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.FamilyShare
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for the family share state.
 */
class ShareStateCollector(
    private val selectedMember: MutableState<FamilyMemberModel?>,
    private val viewModel: FamilyMemberViewModel,
    private val loadingState: MutableState<Boolean>,
    private val familyShareState: MutableState<FamilyShare?>,
    private val userTypeState: MutableState<String>
) : FlowCollector<UiState?> {
    override suspend fun emit(value: UiState?) {
        when (value) {
            is UiState.Loading -> {
                loadingState.value = true
            }
            is UiState.Success -> {
                loadingState.value = false
                val shareList = value.data as FamilyShare?
                familyShareState.value = shareList
                // After every successful load, the selection points back at the signed-in user's
                // email, or an empty string when no user details are held.
                selectedMember.value = FamilyMemberModel(
                    emailId = viewModel.userDetailsFlow.value?.usrEmail ?: ""
                )
                // A null share or null type stores "-1".
                userTypeState.value = shareList?.type
                        ?: "-1"
            }
            is UiState.Error -> {
                loadingState.value = false
            }
            null -> {}
        }
    }
}
