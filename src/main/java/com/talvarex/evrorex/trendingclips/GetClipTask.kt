/*
 * Loads one clip by id in the background and hands the result to the reader activity.
 * doInBackground calls fetchClip, which runs the request synchronously and returns null on any
 * exception. onPostExecute passes that result to showClip, which fills the activity's paging
 * fields and clip list and then shows either the content or a deleted-clip message.
 */
package com.talvarex.evrorex.trendingclips

import android.view.View
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.ReaderClipsResponse

class GetClipTask(
    private val clipId: String,
    private val activity: TrendingClipsReaderActivity
) : CoroutineAsyncTask<Any?, Any?, Any?>("getClipByID") {

    fun fetchClip(vararg voids: Void?): ReaderClipsResponse? {
        try {
            val call = ApiClientFactory().clipService().getClipByID(clipId)
            // execute blocks the calling thread, and it is called from doInBackground; an
            // unsuccessful response gives a null body, just as an exception does.
            return call?.execute()?.body()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun showClip(readerClipsResponse: ReaderClipsResponse?) {
        super.onPostExecute(readerClipsResponse)
        if (readerClipsResponse != null) {
            // Only a present hits list updates the activity, and page and nbPages must then be
            // non-null because of the !!; hits are appended, so clips already held by the activity
            // stay.
            if (readerClipsResponse.hits?.size != null) {
                activity.page = readerClipsResponse.page!!
                activity.totalPages = readerClipsResponse.nbPages!!

                activity.clips.addAll(readerClipsResponse.hits!!)

                // The check covers the whole list after the append; for example, zero hits and no
                // clips already held show the deleted-clip message.
                if (activity.clips.size > 0) {
                    activity.initialization()
                    activity.bindCurrentClip()
                    activity.statusText.visibility = View.GONE
                    activity.contentLayout.visibility = View.VISIBLE
                } else {
                    activity.contentLayout.visibility = View.GONE
                    activity.statusText.visibility = View.VISIBLE
                    activity.statusText.text = activity.resources
                        .getString(R.string.clip_deleted_user)
                }
                activity.hideProgress()
            }
        } else {
            activity.hideProgress()
        }
    }

    override fun onPostExecute(result: Any?) {
        showClip(result as ReaderClipsResponse?)
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Any?): Any? {
        return fetchClip(*(params as Array<Void?>))
    }
}
