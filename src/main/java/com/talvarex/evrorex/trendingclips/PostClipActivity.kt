package com.talvarex.evrorex.trendingclips

import android.view.View

import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask

import java.util.ArrayList
import java.util.HashMap

/**
 * Fetches hashtag suggestions for tagQuery and shows them on the activity's hashtag list.
 */
class HashTagsTask internal constructor(private val tagQuery: String, private val activity: PostClipActivity) : CoroutineAsyncTask<Void?, Void?, ArrayList<*>>("getHashTags") {
    private var query = ""

    override fun doInBackground(vararg params: Void?): ArrayList<*> {
        val n: ArrayList<*> = ArrayList<Any>();
        try {
            val apiParameters = HashMap<String, String>();
            apiParameters["query"] = tagQuery;

            val service = ApiClientFactory().clipService()

            // The call is stored on the activity before it runs, so the activity holds the
            // in-flight request.
            activity.pendingCall = service.getHashTags(apiParameters)
            n.clear()
            val supportsData = activity.pendingCall!!.execute().body()!!
            return supportsData as ArrayList<*>

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return n
    }

    override fun onPreExecute() {
        super.onPreExecute()

    }

    override fun onPostExecute(data: ArrayList<*>?) {
        super.onPostExecute(data)
        // The UI is left alone once the activity is finishing.
        if (!activity.isFinishing) {
            if (data != null && data.size > 0) {
                val adapter = HashTagAdapter(data, activity, activity)
                activity.binding.recyclerViewHashTags.adapter = adapter
                activity.binding.recyclerViewHashTags.visibility = View.VISIBLE
                activity.binding.layoutSelection.visibility = View.GONE
            } else {
                activity.binding.recyclerViewHashTags.visibility = View.GONE
                activity.binding.layoutSelection.visibility = View.VISIBLE
            }

            // If the caret sits at the start of the description, the suggestions stay hidden
            // whatever was returned, and adding a hashtag is re-enabled.
            if (activity.binding.edtDescription.selectionStart == 0 || activity.binding.edtDescription.selectionEnd == 0) {
                activity.binding.recyclerViewHashTags.visibility = View.GONE
                activity.binding.layoutSelection.visibility = View.VISIBLE
                activity.canAddHashTag = true
            }
        }
    }

}
