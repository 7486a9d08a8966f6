package com.evrorex.googleinapp.billing.coroutineAsyncTask

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The billing module's background task: [doInBackground] runs on the IO dispatcher, then
 * [onPostExecute] gets its result on the main thread. [status] goes PENDING, RUNNING, FINISHED.
 */
abstract class BillingCoroutineAsyncTask<Params, Progress, Result>(private val taskName: String) {

    var status: AsyncTaskStatus = AsyncTaskStatus.PENDING
        private set

    abstract fun doInBackground(vararg params: Params): Result?

    open fun onPreExecute() {}

    open fun onPostExecute(result: Result?) {}

    /** Runs the task; [taskName] names it in the log. */
    fun start(vararg params: Params) {
        Log.d("BillingCoroutineAsyncTask", "start $taskName")
        status = AsyncTaskStatus.RUNNING
        CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO) {
                doInBackground(*params)
            }
            status = AsyncTaskStatus.FINISHED
            onPostExecute(result)
        }
    }
}
