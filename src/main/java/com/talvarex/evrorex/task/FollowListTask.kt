/*
 * Fetches the first page of user suggestions for the current user's nickname and store, and passes
 * a non-null result to a listener. init must be called before execute, since the listener and
 * context are lateinit and userDetails supplies the nickname. Any failure inside doInBackground,
 * including a null userDetails or token, is caught and leaves the result null. In that case the
 * listener is not called.
 */
package com.talvarex.evrorex.task

import android.content.Context
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.Model
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.UserPrefs

class FollowListTask : CoroutineAsyncTask<Void, Void, Model.FollowListModel>("FollowListTask") {
    private lateinit var iFollowListTask: FollowListListener
    private var userDetails: UserDetails? = null
    private lateinit var context: Context
    override fun doInBackground(vararg params: Void?): Model.FollowListModel? {
        var model: Model.FollowListModel? = null
        try {
            val map = HashMap<String, String>()
            map["page"] = "0"
            map["nickname"] = userDetails!!.nickName
            if (userDetails?.storeID != null) {
                map["storeID"] = userDetails!!.storeID
            } else {
                // When the user has no storeID, the fixed value "4" is sent instead.
                map["storeID"] = "4"
            }
            val token: String? = UserPrefs.getInstance(context).getUserTokenFrom(context)
            model = ApiClientFactory().clipService().getUserSuggests(token!!, map).execute().body() as Model.FollowListModel?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return model
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    fun init(context: Context, iFollowListTask: FollowListListener, userDetails: UserDetails?) {
        this.userDetails = userDetails
        this.iFollowListTask = iFollowListTask
        this.context = context
    }

    override fun onPostExecute(result: Model.FollowListModel?) {
        super.onPostExecute(result)
        // Null results are dropped silently, so a caller waiting on onFollowListLoaded gets no
        // signal on failure.
        if (result != null) {
            iFollowListTask.onFollowListLoaded(result)
        }
    }

    interface FollowListListener {
        fun onFollowListLoaded(followListModel: Model.FollowListModel)
    }

}
