/*
 * Calls the applyCoupon endpoint synchronously in the background and hands the outcome to a
 * listener on completion. A successful call yields its body. An HTTP error yields the error body
 * parsed as ApplyCouponResponse, so the listener can read the server's failure details. An
 * exception yields null. Failures are also reported to EventTracker with the status code or
 * EXCEPTION and the request URL.
 */
package com.talvarex.evrorex.task

import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.ApplyCouponRequest
import com.talvarex.evrorex.models.ApplyCouponResponse
import com.talvarex.evrorex.utils.EventTracker
import com.google.gson.Gson

class ApplyCouponTask(taskName: String, private val listener: ApplyCouponListener) : CoroutineAsyncTask<ApplyCouponRequest, Void, ApplyCouponResponse>(taskName) {
    override fun doInBackground(vararg params: ApplyCouponRequest): ApplyCouponResponse? {
        var responseModel: ApplyCouponResponse? = null
        // Only the first request in params is used.
        val call = ApiServiceFactory.prodOrdersService().applyCoupon(params[0])
        try {
            val response = call.execute()
            if (response.isSuccessful) {
                return response.body()
            } else {
                responseModel = Gson().fromJson(response.errorBody()?.string(), ApplyCouponResponse::class.java)
                EventTracker().trackError(
                    Exception("applyCoupon API failed"),
                    response.code().toString(),
                    call.request().url.toString()
                )
            }
        } catch (e: Exception) {
            EventTracker().trackError(
                e,
                "EXCEPTION",
                call.request().url.toString()
            )
        }
        return responseModel
    }

    override fun onPostExecute(result: ApplyCouponResponse?) {
        // The listener is notified before the base class's onPostExecute runs.
        listener.onCouponApplied(result)
        super.onPostExecute(result)
    }

    interface ApplyCouponListener {
        fun onCouponApplied(response: ApplyCouponResponse?)
    }
}
