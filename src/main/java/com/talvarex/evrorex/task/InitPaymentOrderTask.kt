/*
 * Starts a payment order by posting a PaymentUrlRequest to initPaymentOrder, passing the request's
 * token as a separate first argument, and reports the response to an InitOrderListener.
 * doInBackground keeps the request in a field and returns the body only for a successful, non-null
 * response. HTTP errors and exceptions are tracked with the request URL and yield null.
 * onPostExecute then forwards the response only if it carries a non-blank userKey, and null
 * otherwise, so the listener sees the same null for every kind of failure.
 */
package com.talvarex.evrorex.task

import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.payment.PaymentUrlRequest
import com.talvarex.evrorex.models.payment.PaymentUrlResponse
import com.talvarex.evrorex.utils.EventTracker
import com.evrorex.googleinapp.billing.coroutineAsyncTask.BillingCoroutineAsyncTask

class InitPaymentOrderTask(taskName: String, private val initOrderStatusListener: InitOrderListener) : BillingCoroutineAsyncTask<PaymentUrlRequest, Void, PaymentUrlResponse>(taskName) {
    private var request: PaymentUrlRequest? = null

    /**
     * For Initiating an ORDER.
     */
    override fun doInBackground(vararg params: PaymentUrlRequest): PaymentUrlResponse? {
        request = params[0]
        var paymentResponse: PaymentUrlResponse? = null
        val call = ApiServiceFactory.magCartService(false).initPaymentOrder(request!!.token, request)
        try {
            val response = call.execute()
            if (response.isSuccessful && response.body() != null) {
                paymentResponse = response.body()
            } else {
                EventTracker().trackError(
                    Exception("InitOrder API failed | API URL: ${response.raw().request.url}"),
                    response.code().toString(),
                    response.raw().request.url.toString()
                )
            }
        } catch (e: Exception) {
            EventTracker().trackError(
                Exception("${e.message} | API URL: ${call.request().url}"),
                "EXCEPTION",
                call.request().url.toString()
            )
        }
        return paymentResponse
    }

    override fun onPostExecute(result: PaymentUrlResponse?) {
        super.onPostExecute(result)
        // A response without a usable userKey counts as failed, even when the HTTP call succeeded.
        if (result != null && !result.userKey.isNullOrBlank()) {
            initOrderStatusListener.onInitOrderResult(result)
        } else {
            initOrderStatusListener.onInitOrderResult(null)
        }
    }

    interface InitOrderListener {
        fun onInitOrderResult(response: PaymentUrlResponse?)
    }

}
