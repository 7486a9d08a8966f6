/*
 * Fetches the status of one payment order with a blocking HTTP call, logs a text summary of the
 * returned order and passes the order to a listener. The BillingCoroutineAsyncTask hooks only
 * delegate: doInBackground calls requestOrderStatus, which returns the response body or null after
 * reporting any failure to EventTracker. onPostExecute calls handleResponse, which builds the
 * summary from the order's fields, sends it as a log event and then notifies the listener.
 */
package com.talvarex.evrorex.task

import android.content.Context
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.payment.Order
import com.talvarex.evrorex.models.payment.PaymentOrderStatusRequest
import com.talvarex.evrorex.models.payment.PaymentOrderStatusResponse
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.EventTracker
import com.evrorex.googleinapp.billing.coroutineAsyncTask.BillingCoroutineAsyncTask

class OrderStatusTask(private val context: Context, taskName: String, private val orderStatusListener: OrderStatusListener) : BillingCoroutineAsyncTask<PaymentOrderStatusRequest?, Void, PaymentOrderStatusResponse>(taskName) {

    interface OrderStatusListener {
        fun onOrderResult(order: Order?)
    }

    /**
     * Holds the request passed to requestOrderStatus.
     */
    private var request: PaymentOrderStatusRequest? = null

    override fun doInBackground(vararg params: PaymentOrderStatusRequest?): PaymentOrderStatusResponse? {
        return requestOrderStatus(*params)
    }

    override fun onPostExecute(result: PaymentOrderStatusResponse?) {
        handleResponse(result)
    }

    fun requestOrderStatus(vararg params: PaymentOrderStatusRequest?): PaymentOrderStatusResponse? {
        // Only the first argument is used, and it must be present and non-null because its token
        // is read for the call.
        request = params[0]
        var call = ApiServiceFactory.magCartService(false)
            .fetchOrderStatus(request!!.token, "YOUR_KEY_TYPE", request)
        try {
            val response = call.execute()
            // A successful HTTP status with an empty body also counts as a failure and is reported
            // with the response code.
            if (response.isSuccessful && response.body() != null) {
                return response.body()
            } else {
                EventTracker().trackError(Exception("OrderStatus API failed | API URL: ${response.raw().request.url}"), response.code().toString(), response.raw().request.url.toString())
            }
        } catch (e: Exception) {
            // Network or parsing errors are reported with the label "EXCEPTION" and the call's
            // URL, and the method then returns null.
            EventTracker().trackError(Exception("${e.message} | API URL: ${call.request().url}"), "EXCEPTION", call.request().url.toString())
        }
        return null
    }

    fun handleResponse(result: PaymentOrderStatusResponse?) {
        super.onPostExecute(result)
        // Each missing field falls back to -1, an empty string or false, so a null result still
        // produces a summary filled with defaults.
        logOrderResponse(context, """{
      "id": ${result?.data?.order?.id ?: -1},
      "userId":  ${result?.data?.order?.userId ?: -1},
      "usrKey": " ${result?.data?.order?.usrKey ?: ""}",
      "transId": "${result?.data?.order?.transId ?: ""}",
      "totalAmount": "${result?.data?.order?.totalAmount ?: ""}",
      "status": ${result?.data?.order?.status ?: -1},
      "errorText": "${result?.data?.order?.errorText ?: ""}",
      "utmSource": "${result?.data?.order?.utmSource ?: ""}",
    "itemName": "${result?.data?.order?.itemName ?: ""}",
      "isTrial": "${result?.data?.order?.isTrial ?: ""}",
      "country": "${result?.data?.order?.country ?: ""}",
      "sku": "${result?.data?.order?.sku ?: ""}",
      "addedDate": ${result?.data?.order?.addedDate ?: -1},
      "paid": ${result?.data?.order?.paid ?: false},
      "orderType": ${result?.data?.order?.orderType ?: -1},
      "error": ${result?.data?.order?.error ?: ""},
      "errorCode": ${result?.data?.order?.errorCode ?: ""},
    },""")
        // The listener is called once either way, with null when the result, its data or its order
        // is missing.
        result?.data?.order?.let{
            orderStatusListener.onOrderResult(it)        
        } ?: orderStatusListener.onOrderResult(null)

    }

    /**
     * Adds fixed action, page and type labels and the device id to the message before sending it
     * through AppUtils.
     */
    private fun logOrderResponse(context: Context, order_response : String) {
        val eventParams: HashMap<String, Any> = HashMap()
        eventParams["Action"] = "Order Response"
        eventParams["Msg"] = order_response
        eventParams["Page"] = "Subscription Page"
        eventParams["Type"] = "Info"
        eventParams["DeviceId"] = AppUtils.getDeviceId(context)
        AppUtils.sendLogEvent(context,eventParams)
    }
}
