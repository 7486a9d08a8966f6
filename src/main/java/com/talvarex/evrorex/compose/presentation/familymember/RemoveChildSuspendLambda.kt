/*
 * Asks the view model to act on the selected child by calling addFamilyMember with that child's
 * email, isParent "1", and this device's type and Android id. With no child selected, an empty
 * email is sent.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that sends the selected child's email with flag "1" to the view model.
 */
class RemoveChildSuspendLambda(
    private val viewModel: FamilyMemberViewModel,
    private val selectedChildItem: MutableState<FamilyMemberModel?>,
    private val context: Context
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The suspend operator lets callers run this like a suspending block; the result arrives
        // through the view model, not as a return value.
        viewModel.addFamilyMember(
            emailId = selectedChildItem.value?.emailId ?: "",
            isParent = "1",
            device = com.talvarex.evrorex.utils.getDeviceType(context),
            androidId = com.talvarex.evrorex.utils.getAndroidId(context)
        )
    }
}
