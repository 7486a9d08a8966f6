/*
 * Holds the state for the family-share screen: a snapshot list of members, a loading flag, and
 * three StateFlows for user details, the family list request and the invite request.
 * fetchFamilyShare sets Loading, loads the user details if none are stored yet, and asks the
 * repository for the list. On success it replaces selectedMembers with one model per child and
 * then publishes Success. getPlanType maps gold access levels to 0, 1 or 2, and addFamilyMember
 * calls the repository only when that result is 1. Two tracking methods send fixed analytics maps.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.FamilyShare
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class FamilyMemberViewModel : BaseViewModel() {

    /**
     * Each successful fetchFamilyShare refills this list. It is cleared first, so entries never
     * pile up across fetches.
     */
    val selectedMembers: SnapshotStateList<FamilyMemberModel> = mutableStateListOf()

    val loadingState: androidx.compose.runtime.MutableState<Boolean> =
        mutableStateOf(false)

    /**
     * Stays null until loadPlanDetails or fetchFamilyShare stores the session's details.
     */
    private val _userDetails = MutableStateFlow<UserDetails?>(null)
    val userDetailsFlow: StateFlow<UserDetails?> = _userDetails

    private val _familyShareState =
        MutableStateFlow<UiState?>(null)

    val familyShareState: StateFlow<UiState?> = _familyShareState
    private val _inviteState =
        MutableStateFlow<UiState?>(null)
    val inviteState: StateFlow<UiState?> = _inviteState

    /**
     * The read runs in a launched coroutine, so _userDetails changes only when that coroutine
     * runs, not before this method returns.
     */
    private fun loadPlanDetails() {
        viewModelScope.launch {
            _userDetails.value = repository.sessionStore.getUserDetails()
        }
    }

    /**
     * Sends one fixed map of four keys to eventTracker; nothing in it depends on the screen's
     * state.
     */
    fun trackFamilyPlanRemoved() {
        val map: HashMap<String, String?> = HashMap<String, String?>()
        map["OS"] = "Android"
        map["Landing Page"] = "Family Plan Page"
        map["Engagement"] = "SP - Family Plan - Remove"
        map["Page"] = "Settings Page"
        eventTracker.trackEvent(map)
    }

    fun trackGoldUpgradeClick() {
        val map: HashMap<String, String?> = HashMap<String, String?>()
        map["OS"] = "Android"
        map["Landing Page"] = "FSP - Gold Upgrade Page"
        map["Engagement"] = "Upgrade"
        map["Page"] = "Settings Page"
        eventTracker.trackEvent(map)
    }

    /**
     * Missing user or uu IDs are sent as empty strings, and a missing country code is sent as US.
     */
    fun fetchFamilyShare(deviceId: String, deviceType: String) {
        viewModelScope.launch {
            _familyShareState.value = UiState.Loading
            // the list is the signed-in user's: the details are loaded here too, not only by getPlanType
            if (_userDetails.value == null) _userDetails.value = repository.sessionStore.getUserDetails()

            repository.getFamilyList(
                _userDetails.value?.userID ?: "",
                deviceId,
                _userDetails.value?.uuID ?: "",
                deviceType,
                "Android",
                _userDetails.value?.country_Code ?: "US"
            ) { state ->
                when (state) {
                    is UiState.Success -> {
                      selectedMembers.clear()

                        // For example, a response with two childs gives two models, each built as
                        // (child, child, false). A null FamilyShare or null childs leaves the list
                        // empty.
                        var dataa= (state.data as FamilyShare?)?.childs?.map {
                            FamilyMemberModel(it, it, false)
                        }?.toMutableList()

                        selectedMembers.addAll(dataa ?: ArrayList())
                        // Success is published only after the list is refilled, so collectors find
                        // the members already in place.
                        _familyShareState.value = UiState.Success(state.data)
                    }

                    is UiState.Error -> {
                        // An error leaves selectedMembers as it was, and any other state is
                        // ignored.
                        _familyShareState.value =
                            UiState.Error(state.error)


                        println("Err : ${state.error}")
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Level "1" is checked first, so a user holding both "1" and "2" gets 1. Holding "2" or "4"
     * gives 2, and holding none gives 0. The checks pass a null uuID while no details are stored.
     */
    fun getPlanType(): Int {
        loadPlanDetails()
        return when {
            repository.sessionStore.hasActiveGoldAccess(_userDetails.value?.uuID, "1") -> {
                1
            }
            repository.sessionStore.hasActiveGoldAccess(_userDetails.value?.uuID, "2") || repository.sessionStore.hasActiveGoldAccess(
                _userDetails.value?.uuID, "4"
            ) -> {
                2
            }
            else -> 0
        }
    }

    fun addFamilyMember(emailId: String, isParent:String, device: String, androidId: String) {
        viewModelScope.launch {
            try {
                _inviteState.value =
                    UiState.Loading

                // The request is made only when the plan type is 1; for any other type,
                // _inviteState stays Loading.
                if (getPlanType() == 1) {
                    // In the callback, isParent is saved under "parent" in prefs for every state,
                    // before that state is mapped onto _inviteState.
                    repository.removeFamilyMember(
                        repository.sessionStore.getUserDetails()?.userID ?: "",
                        isParent,
                        emailId,
                        androidId,
                        device,
                        "Android",
                        repository.sessionStore.getUserDetails()?.country_Code ?: "US",
                        repository.sessionStore.getUserDetails()?.uuID ?: ""
                    ) { state ->
                        repository.prefs.putString("parent", isParent)

                        when (state) {
                            is UiState.Success -> {
                                _inviteState.value = UiState.Success(state.data!!)
                            }

                            is UiState.Error -> {
                                _inviteState.value =
                                    UiState.Error(state.error)
                            }

                            else -> Unit
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception thrown in the try block becomes an Error carrying its message, or
                // an empty message if it has none.
                _inviteState.value = UiState.Error(e.message ?: "")
            }
        }
    }
}
