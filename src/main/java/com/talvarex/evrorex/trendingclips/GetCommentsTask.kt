/*
 * Fetches the comment data for one clip in the background and then updates the reader activity's
 * comment count. fetchComments returns null on any exception. showComments stores the count and
 * shows or hides the count text. When the activity's source is a comments notification or the
 * comments menu, it also opens the comments for the clip.
 */
package com.talvarex.evrorex.trendingclips

import android.view.View
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.GetCommentsResponse

class GetCommentsTask(
    private val clipId: String,
    private val activity: TrendingClipsReaderActivity
) : CoroutineAsyncTask<Any?, Any?, Any?>("getComments") {

    fun fetchComments(vararg voids: Void?): GetCommentsResponse? {
        try {
            val call=ApiClientFactory().clipService().getComments(clipId)
            return call.execute().body()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun showComments(getCommentsResponse: GetCommentsResponse?) {
        super.onPostExecute(getCommentsResponse)
        // Only a status of exactly "Success" with a clip present counts; anything else, including
        // null from a failed fetch, leaves the count text untouched.
        if (getCommentsResponse != null && getCommentsResponse.status == "Success" && getCommentsResponse.clip != null) {
            val clipComments = getCommentsResponse.clip
            activity.totalComments = clipComments?.total_comments.toString()
            // For example, total_comments 0 becomes "0" and the text is hidden with INVISIBLE,
            // which keeps its layout space; 12 shows "12".
            if (activity.totalComments.equals("0")) {
                activity.commentCountText.visibility = View.INVISIBLE
            } else {
                val txtTrendingTitle = activity.commentCountText
                txtTrendingTitle.text = clipComments?.total_comments.toString()
                activity.commentCountText.visibility = View.VISIBLE
            }

            if (activity.source == "notification_comments" || activity.source == "menu_comments") {
                activity.openComments(clipId, clipComments?.nickname.toString())
            }
        }
    }

    override fun doInBackground(vararg params: Any?): Any? {
        return fetchComments(*(params as Array<Void?>))
    }

    override fun onPostExecute(result: Any?) {
        showComments(result as GetCommentsResponse?)
    }
}
