/*
 * Drives a subscription popup: it starts an order on the orders service, exposes the outcome as
 * state, and sends analytics events for the popup. placeOrder sets progress in state, runs the
 * blocking network call on the IO dispatcher, then writes the request and response pair back to
 * state for whoever collects it. A StateFlow keeps its last value, so resetInitOrder clears that
 * pair to stop a later collector from seeing an old result again. The three tracking methods build
 * the same base attributes from the stored event section and the campaign id.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.utils.AnalyticsConfig
import com.talvarex.evrorex.utils.getCampaignId
import com.talvarex.evrorex.utils.trackUserEvent
import payment.OrderService
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NudgeViewModel : BaseViewModel() {

    /**
     * Pairs the latest accepted response with the request that produced it; null means no result
     * yet or cleared.
     */
    data class InitOrderState(
        val initOrderResponse: Pair<InitPlaceOrderRequest, InitPlaceOrderResponseNew>? = null,
        val progress: Boolean = false
    )

    private val _state = MutableStateFlow(InitOrderState())
    val state: StateFlow<InitOrderState> = _state

    private val _progress = MutableStateFlow(false)
    private val progress: StateFlow<Boolean> = _progress

    /**
     * Runs on creation, so each new instance sends one view engagement with an empty action and
     * one impression event.
     */
    init {
        trackEngagement("view", "")
        trackImpression()
    }

    fun placeOrder(initPlaceOrderRequest: InitPlaceOrderRequest) {
        viewModelScope.launch {

            // Progress is set before the IO work starts, and each later write uses copy so fields
            // not named keep their values.
            _state.value = _state.value.copy(progress = true)
            try {
                // A missing preference gives an empty partner id, which is still sent.
                val loginPartnerID = repository.prefs.getStringWithDefault("login_partner_id", "")

                val response = withContext(Dispatchers.IO) {
                    // The orders service takes the login partner as a header of each call.
                    val apiService = OrderService.create()
                    // A non-empty campaign id overwrites the request's own campaign_id, and this
                    // same changed request object is later stored in state.
                    if (getCampaignId().isNotEmpty()) initPlaceOrderRequest.campaign_id =  getCampaignId()

                    // execute() blocks the calling thread, which is why it sits inside
                    // withContext(Dispatchers.IO).
                    apiService.initPlaceOrder(
                        initPlaceOrderRequest.token,
                        loginPartnerID,
                        initPlaceOrderRequest
                    ).execute()
                }

                if (response.isSuccessful) {
                    val iporn = response.body()
                    // Only a body whose status is the string "true" is stored; a null body fails
                    // the check because null == "true" is false.
                    if (iporn?.status == "true") {
                        _state.value = _state.value.copy(
                            initOrderResponse = Pair(initPlaceOrderRequest, iporn),
                            progress = false
                        )

                    }
                } else {

                    // An HTTP error response clears progress but leaves any earlier
                    // initOrderResponse in place.
                    _state.value = _state.value.copy(progress = false)

                }
            } catch (e: Exception) {
                // Network and parsing exceptions end here as well, and also keep the earlier
                // response.
                e.printStackTrace()
                _state.value = _state.value.copy(progress = false)
            }

        }
    }

    fun resetInitOrder() {
        _state.value =
            _state.value.copy(initOrderResponse = null, progress = false)

    }

    fun trackNudgeAction(action: String) {

        // LinkedHashMap keeps the attributes in insertion order.
        val customAttributes: MutableMap<String, String> = LinkedHashMap()
        customAttributes["feature_name"] = "nudge"
        customAttributes["feature_type"] = "subscription_popup"
        customAttributes["ui_type"] = "popup"
        val referral = repository.prefs.eventSection
        // Only a leading "mg_" is removed, once. For example, "mg_mg_home" becomes "mg_home", and
        // a null referrer becomes "". The raw referrer is still passed as a separate argument to
        // trackUserEvent.
        customAttributes["referrer"] =
            if (referral != null) referral.replaceFirst("^mg_".toRegex(), "") else ""
        customAttributes["campaign_id"] = getCampaignId()
        customAttributes["readtype"] = ""
        customAttributes["action"] = action
        // Sent as "nudge_click", and action is the only attribute not also in the impression
        // event.
        trackUserEvent(
            repository.context,
            "nudge_click",
            repository.sessionStore.userDetails,
            null,
            repository.prefs.eventSection,
            customAttributes,
            true
        )
    }

    /**
     * Public, so a caller can send more impressions beyond the one sent from init.
     */
    fun trackImpression() {

        val customAttributes: MutableMap<String, String> = LinkedHashMap()
        customAttributes["feature_name"] = "nudge"
        customAttributes["feature_type"] = "subscription_popup"
        customAttributes["ui_type"] = "popup"
        val referral = repository.prefs.eventSection
        customAttributes["referrer"] =
            if (referral != null) referral.replaceFirst("^mg_".toRegex(), "") else ""
        customAttributes["campaign_id"] = getCampaignId()
        customAttributes["readtype"] = ""

        trackUserEvent(
            repository.context,
            "nudge_impression",
            repository.sessionStore.userDetails,
            null,
            repository.prefs.eventSection,
            customAttributes,
            true
        )
    }


    /**
     * Unlike the other two events, this adds interaction_type and takes action from the caller;
     * init passes "view" and "".
     */
    fun trackEngagement(interactionType: String, action: String) {

        val customAttributes: MutableMap<String, String> = LinkedHashMap()
        customAttributes["feature_name"] = "nudge"
        customAttributes["interaction_type"] = interactionType
        customAttributes["feature_type"] = "subscription_popup"
        customAttributes["ui_type"] = "popup"
        val referral = repository.prefs.eventSection
        customAttributes["referrer"] =
            if (referral != null) referral.replaceFirst("^mg_".toRegex(), "") else ""
        customAttributes["action"] = action;
        customAttributes["campaign_id"] = getCampaignId()
        customAttributes["readtype"] = ""
        trackUserEvent(
            repository.context,
            "engagement",
            repository.sessionStore.userDetails,
            null,
            repository.prefs.eventSection,
            customAttributes,
            true
        )
    }
}
