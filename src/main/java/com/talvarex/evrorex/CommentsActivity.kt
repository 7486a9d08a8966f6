package com.talvarex.evrorex

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.Data
import com.talvarex.evrorex.models.GetCommentsResponse
import com.talvarex.evrorex.models.TagCommentResponse
import com.talvarex.evrorex.utils.AppUtils

class CommentsActivity {
    /**
     * Loads comments for a logged-in user. On success it fills the clip header, picks the singular
     * or plural label, and rebuilds the list from unblocked comments. Long-press lets the author
     * delete their own comment.
     */
    class CommentsRefreshTask(
        private val clipId: String,
        private val authToken: String,
        private val activity: CommentsActivity
    ) : CoroutineAsyncTask<Void, Void, GetCommentsResponse?>("getCommentsForLoggedInUser") {

        /**
         * Any failure, whether network or parsing, turns into null. onPostExecute then leaves the
         * views as they are and still hides the progress indicator.
         */
        override fun doInBackground(vararg params: Void): GetCommentsResponse? {
            return try {
                ApiClientFactory()
                    .clipService()
                    .getCommentsForLoggedInUser(clipId = clipId, authToken = authToken)
                    .execute()
                    .body()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: GetCommentsResponse?) {
            super.onPostExecute(result)
            if (result != null) {
                if (result.status == "Success") {
                    if (!TextUtils.isEmpty(result.paging!!.next.toString())) {
                        // nextPage is only overwritten when paging.next has text, so an earlier
                        // page cursor survives otherwise.
                        activity.nextPage = result.paging!!.next.toString()
                    }
                    if (result.clip != null) {
                        val props = result.clip?.profile_thumb
                        val requestOptions: RequestOptions = RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.a)
                            .placeholder(R.color.place_holder_grey)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        Glide.with(activity.baseContext)
                            .load(props)
                            .apply(requestOptions)
                            .d()
                            .into(activity.getUserImageFrom)
                        activity.getNicknameTextFrom.text = "@${result.clip?.nickname}"
                        if (result.clip?.isVerifiedProfile == true) {
                            activity.getNicknameTextFrom.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.hamburger_tick,
                                0
                            )
                        } else {
                            activity.getNicknameTextFrom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        activity.getCommentsTextFrom.text = result.clip?.total_comments.toString()
                        // The count is kept as text, the same string shown in getCommentsTextFrom.
                        activity.commentsCount = result.clip?.total_comments.toString()
                        val data = result.data!!
                        // The empty-state layout shows only for a zero-length data list, and only
                        // when the response carries a clip.
                        if (data.isEmpty()) {
                            activity.getNestedLayoutFrom.visibility = View.VISIBLE
                        } else {
                            activity.getNestedLayoutFrom.visibility = View.GONE
                        }
                        // Singular label for exactly one comment
                        if (result.clip?.total_comments!! == 1) {
                            activity.getCommentsLabelFrom.text =
                                activity.resources.getString(R.string.comment)
                        } else {
                            activity.getCommentsLabelFrom.text =
                                activity.resources.getString(R.string.comments)
                        }
                    }
                    // When data is empty the previous adapter stays attached. The list is not
                    // cleared.
                    if (!result.data?.isEmpty()!!) {
                        // A new list holding just this response, so index 0 below is always the
                        // current one.
                        activity.commentsList = ArrayList()
                        activity.commentsList.addAll(listOf(result))
                        var filteredList: ArrayList<Data>? = ArrayList()
                        // Blocked users are stored as one comma-joined string of nicknames, e.g.
                        // "ann,bob" becomes ["ann", "bob"]. A comment is hidden only on an exact
                        // whole-nickname match.
                        val blockedUsers =
                            AppUtils.getBlockedUser(activity.applicationContext)
                                .split(",")
                                .toTypedArray()
                        for (commentData in activity.commentsList.get(0).data!!) {
                            // Only entries of type "comment" from unblocked users are kept, in
                            // server order.
                            if (commentData.type == "comment" && !blockedUsers.contains(commentData.nickname)) {
                                filteredList.addAll(listOf(commentData))
                            }
                        }
                        activity.commentsListAdapter = CommentsAdapter(
                            filteredList,
                            activity,
                            activity,
                        )
                        activity.commentsListAdapter.setLongClickListener(
                            object : CommentsAdapter.ItemLongClickListener {
                                override fun onItemLongClick(view: View, position: Int) {
                                    // position indexes filteredList, the same list the adapter
                                    // displays, so hidden entries never shift it.
                                    val nickname = filteredList!![position].nickname
                                    // Only the author of a comment may delete it
                                    if (nickname.equals(activity.userDetails.nickName)) {
                                        // One listener serves both buttons. Only the positive one
                                        // deletes, and the negative one just closes the dialog.
                                        val listener = DialogInterface.OnClickListener { _, which ->
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                val msgId = filteredList!![position].msgId
                                                // An entry without msgId cannot be deleted and is
                                                // silently skipped.
                                                if (msgId != null) {
                                                    activity.deleteComment(msgId, position, filteredList)
                                                }
                                            }
                                        }
                                        AlertDialog.Builder(activity)
                                            .setMessage(activity.resources.getString(R.string.are_you_sure_delete_this_cmt))
                                            .setPositiveButton(activity.resources.getString(R.string.yes), listener)
                                            .setNegativeButton(activity.resources.getString(R.string.no), listener)
                                            .show()
                                        // Returning here keeps the "not authorized" message from
                                        // appearing for the author.
                                        return
                                    }
                                    activity.showMessage("You are not authorized to delete this comment")
                                }
                            }
                        )
                        // Scroll to the top before attaching the new adapter so the refreshed list
                        // starts at its first comment.
                        activity.getScrollViewFrom.scrollTo(0, 0)
                        activity.getClipCommentsRecyclerFrom.adapter = activity.commentsListAdapter
                    }
                }
            }
            // Runs on every path: null result, non-Success status, or an empty list.
            activity.hideProgress()
        }
    }

    /**
     * Anonymous variant: no auth token, no singular/plural label and no long-press delete.
     * Otherwise the same header and filtering as CommentsRefreshTask.
     */
    class CommentsFetchTask(
        private val clipId: String,
        private val activity: CommentsActivity
    ) : CoroutineAsyncTask<Void, Void, GetCommentsResponse?>("getComments") {

        override fun doInBackground(vararg params: Void): GetCommentsResponse? {
            return try {
                ApiClientFactory()
                    .clipService()
                    .getComments(clipId = clipId)
                    .execute().body()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(response: GetCommentsResponse?) {
            // Same flow as CommentsRefreshTask.onPostExecute without the delete handling.
            super.onPostExecute(response)
            if (response != null) {
                if (response.status == "Success") {
                    if (!TextUtils.isEmpty(response.paging!!.next.toString())) {
                        activity.nextPage = response.paging!!.next.toString()
                    }
                    if (response.clip != null) {
                        val props = response.clip?.profile_thumb
                        val requestOptions: RequestOptions = RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.a)
                            .placeholder(R.color.place_holder_grey)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        Glide.with(activity.baseContext)
                            .load(props)
                            .apply(requestOptions)
                            .d()
                            .into(activity.getUserImageFrom)
                        activity.getNicknameTextFrom.text = "@${response.clip?.nickname}"
                        if (response.clip?.isVerifiedProfile == true) {
                            activity.getNicknameTextFrom.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.hamburger_tick,
                                0
                            )
                        } else {
                            activity.getNicknameTextFrom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        activity.getCommentsTextFrom.text = response.clip?.total_comments.toString()
                        activity.commentsCount = response.clip?.total_comments.toString()
                    }
                    if (!response.data?.isEmpty()!!) {
                        activity.commentsList = ArrayList()
                        activity.commentsList.addAll(listOf(response))
                        val filteredList = ArrayList<Data>()
                        val blockedUsers =
                            AppUtils.getBlockedUser(activity.applicationContext)
                                .split(",")
                                .toTypedArray()
                        for (commentData in activity.commentsList.get(0).data!!) {
                            if (commentData.type == "comment") {
                                if (!blockedUsers.contains(commentData.nickname)) {
                                    filteredList.addAll(listOf(commentData))
                                }
                            }
                        }

                        if (response.data!!.isEmpty()) {
                            activity.getNestedLayoutFrom.visibility = View.VISIBLE
                        } else {
                            activity.getNestedLayoutFrom.visibility = View.GONE
                        }
                        activity.commentsListAdapter = CommentsAdapter(
                            filteredList,
                            activity,
                            activity,
                        )
                        activity.getClipCommentsRecyclerFrom.adapter = activity.commentsListAdapter
                    }
                }
            }
            // Runs on every path, like the refresh task.
            activity.hideProgress()
        }
    }

    /**
     * Looks up users matching a nickname for tagging in a comment.
     */
    class TagUsersTask(
        private val nickname: String,
        private val activity: CommentsActivity
    ) : CoroutineAsyncTask<Void, Void, TagCommentResponse?>("tagComments") {
        override fun doInBackground(vararg params: Void): TagCommentResponse? {
            return try {
                ApiClientFactory().clipService().tagCommentsByNickName(nickname, "0")
                    .execute()
                    .body()
            } catch (e: Exception) {
                e.printStackTrace()
                // Failures become null, which leaves the tag list views unchanged.
                null
            }

        }

        override fun onPostExecute(result: TagCommentResponse?) {
            super.onPostExecute(result)
            if (result != null) {
                // The tag list is shown only for a non-empty user list with status "Success".
                // Otherwise its views keep their previous visibility and adapter.
                if (!result.user!!.isEmpty()) {
                    if (result.status == "Success") {
                        // Replaced with a list holding only this response, so get(0) below is this
                        // result.
                        activity.tagList = ArrayList()
                        activity.tagList.addAll(listOf(result))
                        activity.tagListAdapter = TagCommentsAdapter(
                            activity.tagList.get(0).user!! as ArrayList<TagCommentResponse.User>,
                            activity.baseContext,
                            activity
                        )
                        activity.getTagUserListFrom.visibility = View.VISIBLE
                        activity.getTagUsersRecyclerFrom.visibility = View.VISIBLE
                        activity.getTagUsersRecyclerFrom.adapter = activity.tagListAdapter
                    }

                }
            }
            // Runs on every path, including a null result or an empty user list.
            activity.hideProgress()
        }
    }


}
