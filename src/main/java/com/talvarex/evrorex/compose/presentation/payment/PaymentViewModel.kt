/*
 * Fetches billing details for a ZIP code and requests a payment URL in viewModelScope, each result
 * going to its own StateFlow. Each request first sets its data flow to UiState.Loading, then to
 * UiState.Success with the response body. Both requests send failures to one shared error flow and
 * leave their data flow at Loading, so observers must watch both.
 */
package com.talvarex.evrorex.compose.presentation.payment

import androidx.lifecycle.viewModelScope

import com.talvarex.evrorex.api.ApiServicesKotlin
import com.talvarex.evrorex.api.KotlinApiFactory
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.payment.PaymentUrlRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PaymentViewModel : BaseViewModel() {
    /**
     * Starts at null and only ever moves to Loading and then Success.
     */
    private val billingDetailsState = MutableStateFlow<Any?>(null)
    private val paymentUrlState = MutableStateFlow<Any?>(null)
    /**
     * As a StateFlow, it skips a value equal to the current one, so the same message twice in a
     * row notifies observers only once.
     */
    private val errorState = MutableStateFlow<String?>(null)
    private val apiServices: ApiServicesKotlin = KotlinApiFactory().devService()
    /**
     * Payment calls use this separate cart service built with false, while billing uses the dev
     * service.
     */
    private val unauthenticatedApiServices: ApiServicesKotlin = KotlinApiFactory().cartService(false)

    fun fetchBillingDetails(zip:String) {
        viewModelScope.launch {
            billingDetailsState.emit(UiState.Loading)
            try {
                // The ZIP goes to getBillingDetails as the only entry of a map under the key zip.
                var headers = mapOf(Pair("zip",zip))

                val response = apiServices.getBillingDetails(headers)
                if (response.isSuccessful) {
                    response.body()?.let {
                        billingDetailsState.emit(UiState.Success(it))
                    } ?: errorState.emit("No data found for this ZIP code.")
                } else {
                    errorState.emit(response.errorBody()?.string() ?: "Unknown error occurred.")
                }
            } catch (e: Exception) {
                errorState.emit("Error fetching ZIP code: ${e.localizedMessage}")
            }
        }
    }

    fun getBillingDetailsState(): StateFlow<Any?> = billingDetailsState
    fun getErrors(): StateFlow<String?> = errorState

    fun requestPaymentUrl(paymentUrlRequest: PaymentUrlRequest) {
        viewModelScope.launch {
            try {
                paymentUrlState.emit(UiState.Loading)
                // The token is passed on its own and also inside the request object.
                val response = unauthenticatedApiServices.initPaymentOrder(paymentUrlRequest.token, paymentUrlRequest)
                if (response != null && response.isSuccessful) {
                    response.body()?.let {
                        paymentUrlState.emit(UiState.Success(it))
                    } ?: errorState.emit("No data found for this ZIP code.")
                } else {
                    // A missing response is reported like an unreadable error body
                    errorState.emit(response?.errorBody()?.string() ?: "Unknown error occurred.")
                }

            } catch (e: Exception) {
                errorState.emit("Error fetching ZIP code: ${e.localizedMessage}")
            }
        }
    }

    fun getPaymentUrl(): StateFlow<Any?> = paymentUrlState
    fun getUserId(): Int {
        // A null userID becomes 0, and toInt throws NumberFormatException on non-numeric text.
        val userID = repository.sessionStore.getUserDetails().userID ?: "0"
        return userID.toInt()
    }

}
