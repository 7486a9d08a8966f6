/*
 * Shows a paged list of users (followers, followed accounts, suggested accounts, or the users who
 * liked a clip) and lets the viewer follow or unfollow each one. onCreate picks the mode from the
 * intent extras "clipId" and "follow_status" and loads page 0 through loadUsers.
 * InfiniteScrollListener then calls loadPage for later pages, using currentPage and totalPages
 * from the last response. Rows are drawn by FollowersAdapter, whose follow button calls back into
 * onFollowClicked. That method either sends the viewer to login or profile setup and resumes in
 * onActivityResult, or runs ChangeFollowStatusTask. The task flips the row before the request and
 * flips it back on failure; a success sets followChanged, which onBackPressed reports to the
 * calling screen.
 */
package com.talvarex.evrorex

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.JsonResponse
import com.talvarex.evrorex.models.Model.FollowListModel
import com.talvarex.evrorex.models.Model.FollowListModel.Hit
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.trendingclips.ClipProfileActivity
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import app.binding.FollowListBinding
import app.binding.FollowUserDetailsItemBinding
import retrofit2.Call
import java.util.Locale

class FollowersListActivity : AppCompatActivity() {

    private lateinit var binding: FollowListBinding
    /**
     * Null until onCreate builds it near its end; the tasks reach it through ?. so a result
     * arriving while it is null is dropped.
     */
    var adapter: FollowersAdapter? = null
    /**
     * Reloaded from dbHelper in onCreate, onResume, onFollowClicked and onActivityResult, so a
     * login or profile change made in another screen is seen here.
     */
    lateinit var userDetails: UserDetails
    /**
     * Stored with selectedPosition so that onActivityResult can repeat the follow after the login
     * (123) or profile setup (124) screen returns. Those requests are only started from
     * onFollowClicked or onActivityResult, so it is set by then.
     */
    lateinit var selectedFollowUser: Hit
    /**
     * Becomes true after any follow change the server accepts, and is never reset; onBackPressed
     * reads it.
     */
    var followChanged = false
    private var selectedPosition: Int = 0
    /**
     * Page index from the last response; the scroll listener asks for currentPage + 1.
     */
    private var currentPage: Int = 0
    private var requestPage: Int = 0
    /**
     * nbPages from the last response; while it is 0 (before any response) the scroll listener
     * requests nothing.
     */
    private var totalPages: Int = 0
    lateinit var dbHelper: MagazineDatabase
    /**
     * Stops loadPage from starting a second request while one is running. loadUsers neither checks
     * nor sets it.
     */
    private var loading: Boolean = false
    /**
     * Read from "follow_status" only when there is no "clipId". In loadUsers, 0 means followers, 1
     * means following and any other value means suggestions. In loadPage, 0 means followers, 2
     * means suggestions and any other value means following.
     */
    private var followStatus: Int = 0
    /**
     * Token from UserPrefs, passed as the first argument of every service call.
     */
    var userId: String = ""
    private var screenType: String = ""
    /**
     * Set inside each request's doInBackground: true only in liked-users mode. loadPage's token
     * check therefore sees the value left by the previous request.
     */
    private var usingNextPage: Boolean = false
    /**
     * Device language code, sent as "lang" with liked-users requests; onCreate falls back to "en".
     */
    var language: String? = null

    // The follow state has already been toggled before this call, so a followed hit needs the follow request
    private fun buildFollowCall(selectedHit: Hit): Call<*> {
        return if (selectedHit.is_following) {
            ApiClientFactory().clipService().followNickName(userId, selectedHit.nickname)
        } else {
            ApiClientFactory().clipService().unFollowNickName(userId, selectedHit.nickname)
        }
    }

    /**
     * Gets the clicked row's Hit and adapter position at click time. onPreExecute flips the row on
     * the UI, doInBackground sends analytics and the request, and onPostExecute either keeps the
     * flip or undoes it.
     */
    inner class ChangeFollowStatusTask(private val hit: Hit, private val position: Int) : CoroutineAsyncTask<Void, String, JsonResponse>("changeFollowStatusFromAdapter") {
        override fun doInBackground(vararg params: Void): JsonResponse? {
            try {
                // Analytics are sent only for the follower and following lists, not for liked
                // users. A followStatus other than 0 or 1 matches no branch, so suggestions send
                // nothing.
                if (!intent.hasExtra("clipId")) {
                    when (followStatus) {
                        0 -> {
                            // onPreExecute has already flipped is_following, so true here means
                            // the viewer just tapped Follow.
                            if (hit.is_following) {
                                val map: HashMap<String, String?> = HashMap()
                                map["OS"] = "Android"
                                map["Engagement"] = "FSP - Follow Click"
                                map["Page"] = "Followers Page"
                                AppUtils.trackEngagement(this@FollowersListActivity, map)

                                val map1: HashMap<String, String?> = HashMap()
                                map1["Follower - Profile Name"] = userDetails.nickName
                                map1["Following - Profile Name"] = hit.nickname
                                map1["OS"] = "Android"
                                AppUtils.trackProfileFollowed(this@FollowersListActivity, map1)
                            } else {
                                val map: HashMap<String, String?> = HashMap()
                                map["OS"] = "Android"
                                map["Engagement"] = "FSP - Unfollow Click"
                                map["Page"] = "Followers Page"
                                AppUtils.trackEngagement(this@FollowersListActivity, map)

                                val map1: HashMap<String, String?> = HashMap()
                                map1["Un-Follower - Profile Name"] = userDetails.nickName
                                map1["Un-Following - Profile Name"] = hit.nickname
                                map1["OS"] = "Android"
                                AppUtils.trackProfileUnfollowed(this@FollowersListActivity, map1)
                            }
                        }
                        1 -> {
                            if (hit.is_following) {
                                val map: HashMap<String, String?> = HashMap()
                                map["OS"] = "Android"
                                map["Engagement"] = "FGP - Follow Click"
                                map["Page"] = "Following Page"
                                AppUtils.trackEngagement(this@FollowersListActivity, map)

                                val map1: HashMap<String, String?> = HashMap()
                                map1["Follower - Profile Name"] = userDetails.nickName
                                map1["Following - Profile Name"] = hit.nickname
                                map1["OS"] = "Android"
                                AppUtils.trackProfileFollowed(this@FollowersListActivity, map1)
                            } else {
                                val map: HashMap<String, String?> = HashMap()
                                map["OS"] = "Android"
                                map["Engagement"] = "FGP - Unfollow Click"
                                map["Page"] = "Following Page"
                                AppUtils.trackEngagement(this@FollowersListActivity, map)

                                val map1: HashMap<String, String?> = HashMap()
                                map1["Un-Follower - Profile Name"] = userDetails.nickName
                                map1["Un-Following - Profile Name"] = hit.nickname
                                map1["OS"] = "Android"
                                AppUtils.trackProfileUnfollowed(this@FollowersListActivity, map1)
                            }
                        }
                    }
                }
                // Runs the call synchronously on the background thread. A missing body, or a body
                // that is not a JsonResponse, gives null, just as a caught exception does.
                return buildFollowCall(hit).execute().body() as? JsonResponse
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Flips first so that the button shows the new state at once; bindUser draws from
            // is_following.
            hit.is_following = !hit.is_following
            adapter?.updateItem(hit, position)
        }

        override fun onPostExecute(result: JsonResponse?) {
            super.onPostExecute(result)

            // isFinishing is checked so that nothing touches the adapter or shows a toast after
            // the screen is closing.
            if (!isFinishing && result == null) {
                hit.is_following = !hit.is_following
                adapter?.updateItem(hit, position)
                Toast.makeText(this@FollowersListActivity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

            if (!isFinishing && result != null) {

                // Only a status of exactly "Success" keeps the flip and marks followChanged for
                // onBackPressed. Any other non-null result flips the row back and shows the server
                // message if there is one. A null result (an exception or no body) flips the row
                // back and shows the no-connection message.
                if (result.status != null && result.status == "Success") followChanged = true
                else {
                    // Undoes the flip from onPreExecute, so the row again matches the server
                    // state.
                    hit.is_following = !hit.is_following
                    adapter?.updateItem(hit, position)


                    if (result.msg != null) {
                        Toast.makeText(this@FollowersListActivity, result.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Loads a later page and appends it. Runs only when no other loadPage request is in flight,
     * and shows the overlay until the response comes back.
     */
    private fun loadPage(page: Int) {
        if (!loading) {
            loading = true

            showLoading()

            object : CoroutineAsyncTask<Void, String, FollowListModel>("getRemainingUsersList") {
                override fun doInBackground(vararg arr: Void): FollowListModel? {
                    var followModelList: Call<FollowListModel>? = null
                    try {
                        val map = java.util.HashMap<String, String>()
                        // In liked-users mode a non-empty token from the last response replaces
                        // the page number. Once the token is empty, the request falls back to
                        // "page".
                        if (usingNextPage && nextPageToken != "") {
                            map["nextpage"] = nextPageToken ?: ""
                        } else {
                            map["page"] = page.toString()
                        }
                        if (intent.hasExtra("clipId")) {
                            usingNextPage = true
                            // language is set to a non-null value in onCreate before any load
                            // starts.
                            map["lang"] = language!!
                            followModelList = ApiClientFactory().clipService().getClipLikeList(userId, intent?.getStringExtra("clipId") ?: "", map)
                        } else {
                            if (followStatus == 0) {
                                usingNextPage = false
                                // nick_name is the profile whose lists are shown; a missing extra
                                // is sent as an empty string.
                                followModelList = ApiClientFactory().clipService().getFollowers(userId, intent?.getStringExtra("nick_name") ?: "", map)
                            } else if (followStatus == 2) {
                                usingNextPage = false
                                map["nickname"] = intent?.getStringExtra("nick_name") ?: ""
                                // Uses the stored storeID, or the fixed value "4" when the user
                                // has none.
                                userDetails.storeID?.let {
                                    map["storeID"] = it
                                } ?: map.put("storeID", "4")
                                followModelList = ApiClientFactory().clipService().getUserSuggests(userId, map)
                            } else {
                                usingNextPage = false
                                followModelList = ApiClientFactory().clipService().getFollowing(userId, intent?.getStringExtra("nick_name") ?: "", map)

                            }
                        }
                        // One of the branches above always assigns the call. Any exception,
                        // including one from execute, is caught and gives null.
                        return followModelList!!.execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPreExecute() {
                    super.onPreExecute()
                }

                override fun onPostExecute(bookInfo: FollowListModel?) {
                    super.onPostExecute(bookInfo)

                    hideLoading()

                    // Cleared whether the request succeeded or not, so the next scroll can try
                    // again.
                    loading = false

                    if (!isFinishing) {
                        if (bookInfo != null && bookInfo.hits != null) {
                            // Example: a response with page 0 and nbPages 3 makes scrolling
                            // request page 1, then page 2. At page 2 requestPage becomes 3, which
                            // is not below 3, so loading stops.
                            currentPage = bookInfo.page
                            totalPages = bookInfo.nbPages
                            if (usingNextPage) {
                                // A null or empty token is stored as "", so the next request sends
                                // the page number.
                                nextPageToken = bookInfo.nextpage.let {
                                    if (it == null || it == "") {
                                        ""
                                    } else {
                                        it
                                    }
                                }
                            }
                            val followModelList: ArrayList<Hit> = ArrayList()
                            // Blocked users are read as one comma-separated string, and only exact
                            // nickname matches are dropped. For example, "a,b" hides rows with
                            // nickname a or b. Filtered hits never enter the adapter, so adapter
                            // positions match its own list.
                            val blockedUsers = AppUtils.getBlockedUsers(applicationContext);
                            val list = blockedUsers.split(",").toTypedArray()
                            for (hit in bookInfo.hits) {
                                if (!list.contains(hit.nickname)) followModelList.add(hit)
                            }
                            // Appends rather than replaces, so rows already loaded keep their
                            // positions.
                            adapter?.addItems(followModelList)
                        }
                    }
                    hideLoading()
                }
            }.execute()
        }
    }

    /**
     * Starts empty, so the first loadPage sends a page number.
     */
    private var nextPageToken: String? = ""

    /**
     * Pads the root by the system bar sizes so that content is not drawn under the status or
     * navigation bars. The insets are returned unchanged.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    private fun handleBackClick(it: View) {
        onBackPressed()
    }


    /**
     * Fades the content to 30% opacity and fades in the progress overlay over the platform's short
     * animation time.
     */
    private fun showLoading() {
        if (!isFinishing) {
            binding.frameProgressLayout.visibility = View.VISIBLE

            binding.contentLayout.animate().alpha(0.3f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(null)
            binding.frameProgressLayout.animate().alpha(1.0f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(ShowAnimationListener())
        }
    }

    /**
     * Restores the content's opacity. The overlay fades over the longer platform duration and is
     * then set to GONE, so it no longer takes space or touches.
     */
    private fun hideLoading() {
        if (!isFinishing) {
            binding.contentLayout.animate().alpha(1.0f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(null)

            binding.frameProgressLayout.animate().alpha(0.0f).setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.frameProgressLayout.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Follow flow has three outcomes. With no user id, the login screen opens with request 123.
     * With a nickname, the follow request runs. With an id but no nickname, the profile setup
     * screen opens with request 124. Both screens come back through onActivityResult.
     */
    fun onFollowClicked(selectedHit: Hit, selectedPosition: Int) {
        this@FollowersListActivity.selectedFollowUser = selectedHit
        this.selectedPosition = selectedPosition
        if (dbHelper == null) {
            dbHelper = MagazineDatabase(this)
            dbHelper.openDatabase()
        }
        // Reloaded on each click, because login may have happened since the last load.
        userDetails = dbHelper.userDetails

        // A null, "0" or empty id all count as not logged in.
        if (userDetails.userID == null || userDetails.userID == "0" || userDetails.userID == "") {
            val intent = Intent(this, LoginNewActivity::class.java)
            intent.putExtra("fromActivity", "Register")
            startActivityForResult(intent, 123)
            overridePendingTransition(R.anim.enter, R.anim.exit)
            return
        } else if (userDetails.nickName != null && userDetails.nickName != "") {

            // The token is read again here, since it can change with login.
            userId = UserPrefs.getInstance(this).getUserTokenFrom(this)

            // Without a connection no task runs, so the row is never flipped.
            if (AppUtils.hasActiveTransport(this)) ChangeFollowStatusTask(selectedHit, selectedPosition).execute()
            else Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else {
            startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), 124)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    /**
     * Loads page 0 for the current mode. It does not use the loading flag. The overlay is shown by
     * onCreate before this call and hidden when the response arrives.
     */
    fun loadUsers() {

        object : CoroutineAsyncTask<Void, String, FollowListModel>("getUsersList") {
            override fun doInBackground(vararg arr: Void): FollowListModel? {
                var followerListModel: Call<FollowListModel>? = null
                try {
                    val map = java.util.HashMap<String, String>()
                    // The first request always sends page "0", even in liked-users mode, where
                    // later pages may use a token.
                    map["page"] = "0"
                    if (intent.hasExtra("clipId")) {
                        usingNextPage = true
                        map["lang"] = language!!
                        followerListModel = ApiClientFactory().clipService().getClipLikeList(userId, intent?.getStringExtra("clipId")
                                ?: "", map)
                    } else {
                        if (followStatus == 0) {
                            usingNextPage = false
                            followerListModel = ApiClientFactory().clipService().getFollowers(userId, intent?.getStringExtra("nick_name")
                                    ?: "", map)
                        } else if (followStatus == 1) {
                            usingNextPage = false
                            followerListModel = ApiClientFactory().clipService().getFollowing(userId, intent?.getStringExtra("nick_name")
                                    ?: "", map)
                        } else {
                            // Suggestions send the profile nickname and a storeID in the query map
                            // rather than as path arguments.
                            map["nickname"] = intent?.getStringExtra("nick_name") ?: ""
                            userDetails.storeID?.let {
                                map["storeID"] = it
                            } ?: map.put("storeID", "4")
                            usingNextPage = false
                            followerListModel = ApiClientFactory().clipService().getUserSuggests(userId, map)
                        }
                    }
                    return followerListModel!!.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun onPostExecute(bookInfo: FollowListModel?) {
                super.onPostExecute(bookInfo)
                hideLoading()

                if (!isFinishing) {
                    if (bookInfo != null && bookInfo.hits != null) {
                        currentPage = bookInfo.page
                        totalPages = bookInfo.nbPages
                        if (usingNextPage) {
                            // The token is stored as returned, without the empty-string step that
                            // loadPage applies.
                            nextPageToken = bookInfo.nextpage
                        }
                        val followModelList: ArrayList<Hit> = ArrayList()
                        val blockedUsers = AppUtils.getBlockedUsers(applicationContext);
                        val list = blockedUsers.split(",").toTypedArray()
                        for (hit in bookInfo.hits) {
                            if (!list.contains(hit.nickname)) followModelList.add(hit)
                        }
                        adapter?.addItems(followModelList)
                    }
                }
            }
        }.execute()
    }

    /**
     * Holds the hit list it was given and appends to it in place. Rows whose nickname equals
     * ownNickname get no follow button. Its click handlers cast context to FollowersListActivity,
     * so it must be created with that activity.
     */
    class FollowersAdapter(private var items: ArrayList<Hit>, private val context: Context, private val ownNickname: String) : RecyclerView.Adapter<FollowersAdapter.UserViewHolder>() {
        class UserViewHolder(val binding: FollowUserDetailsItemBinding) : RecyclerView.ViewHolder(binding.rootView) {
            val profileImage: ImageView = binding.followProfilePic
            val username: TextView = binding.followUsername
            val usernameStatus: TextView = binding.followUsernameStatus
            val followButton: Button = binding.followButton
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
            val adapterBinding = FollowUserDetailsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return UserViewHolder(adapterBinding)
        }

        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
            bindUser(holder, position)
        }

        /**
         * Sets every view property in both branches, because holders are reused and would
         * otherwise keep another row's tick, bio or button style.
         */
        private fun bindUser(holder: UserViewHolder, position: Int) {
            holder.username.text = items[position].nickname

            if (items[position].isVerifiedProfile) {
                // Verified profiles get the tick drawable at the end of the name; other rows clear
                // all compound drawables.
                holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0)
            } else {
                holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            // A null or empty bio hides the status line, so it takes no space.
            if (items[position].bio != null && items[position].bio != "") {
                holder.usernameStatus.visibility = View.VISIBLE
                holder.usernameStatus.text = items[position].bio
            } else {
                holder.usernameStatus.visibility = View.GONE
            }
            // Loads the image into a circle crop and shows the circle placeholder until it
            // arrives.
            Glide.with(context).load(items[position].profile_image).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle)).into(holder.profileImage)
            // The viewer cannot follow themselves, so their own row has no button.
            if (items[position].nickname == ownNickname) {
                holder.followButton.visibility = View.GONE
            } else {
                holder.followButton.visibility = View.VISIBLE
                if (items[position].is_following) {
                    holder.followButton.background = ContextCompat.getDrawable(context, R.drawable.blue_stroke_noradius)
                    holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.magColor))
                    holder.followButton.text = context.resources.getString(R.string.following)
                } else {
                    holder.followButton.background = ContextCompat.getDrawable(context, R.drawable.blue_rounded_corner_small)
                    holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.followButton.text = context.resources.getString(R.string.follow)
                }
            }

            // Both listeners keep the position given at bind time. This stays valid because rows
            // are only appended or replaced, never removed or moved.
            holder.itemView.setOnClickListener {
                openProfile(this, position, it)
            }
            holder.followButton.setOnClickListener {
                onFollowButtonClick(this, position, it)
            }
        }

        companion object {
            /**
             * Opens the profile screen for the tapped row's nickname and applies the same
             * enter/exit animation as the rest of the screen.
             */
            private fun openProfile(adapter: FollowersAdapter, position: Int, v: View) {
                val intent = Intent(adapter.context, ClipProfileActivity::class.java)
                intent.putExtra("nick_name", adapter.items[position].nickname)
                adapter.context.startActivity(intent)
                (adapter.context as FollowersListActivity).overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            /**
             * Passes the Hit object itself, so the task's flip changes the very object that the
             * adapter's list holds.
             */
            private fun onFollowButtonClick(adapter: FollowersAdapter, position: Int, v: View) {
                val mainActivity = adapter.context as FollowersListActivity
                mainActivity.onFollowClicked(adapter.items[position], position)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * notifyDataSetChanged rebinds every row, not only the new ones.
         */
        fun addItems(itemList: List<Hit>) {
            this.items.addAll(itemList)
            notifyDataSetChanged()
        }

        /**
         * The Hit passed in is usually the same object already in the list, so the assignment
         * mostly serves to make notifyItemChanged redraw that row.
         */
        fun updateItem(itemList: Hit, position: Int) {
            this.items[position] = itemList
            notifyItemChanged(position)
        }
    }

    /**
     * Reloads the user and token first, because the login or profile setup screen may have changed
     * them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (dbHelper == null) {
            dbHelper = MagazineDatabase(this)
            dbHelper.openDatabase()
        }
        userDetails = dbHelper.userDetails
        userId = UserPrefs.getInstance(this).getUserTokenFrom(this)
        // Login returned 111. If the id or nickname is still missing, profile setup is opened
        // (124). Otherwise the login flag is stored and the saved follow is repeated.
        if (requestCode == 123 && resultCode == 111) {
            if (userDetails.userID == null || userDetails.userID?.length == 0 || userDetails.userID == "0" || userDetails.nickName == null || userDetails.nickName == "") {
                startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), 124)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            } else {
                userDetails.userID?.let {
                    if (userDetails.userID != null && userDetails.userID?.length != 0 && userDetails.userID != "0") {
                        UserPrefs.getInstance(this).setLoginTClips(true)
                    }
                }
                onFollowClicked(selectedFollowUser, selectedPosition)
            }
        } else if (requestCode == 124 && resultCode == 125) {
            onFollowClicked(selectedFollowUser, selectedPosition)
        }
    }

    /**
     * RESULT_OK, with this screen's own intent, is set only when the caller is in this app's
     * package and a follow change succeeded. Otherwise the result is left at its default.
     */
    override fun onBackPressed() {
        callingActivity?.let {
            if (it.packageName == "com.talvarex.evrorex" && followChanged) setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    /**
     * Order matters: the language and user must be loaded before loadUsers builds its request, and
     * the mode must be chosen before loadUsers reads followStatus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenType = resources.getString(R.string.screen_type)
        // A screen_type resource of "1" (case-insensitive) locks the screen to portrait.
        if (screenType.equals("1", true)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = FollowListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets -> applyWindowInsets(v, insets) }
        language = Locale.getDefault().language
        if (language == null || language.equals("", true)) language = "en"
        dbHelper = MagazineDatabase(this)
        dbHelper.openDatabase()
        userDetails = dbHelper.userDetails
        userId = UserPrefs.getInstance(this).getUserTokenFrom(this)
        if (intent.hasExtra("clipId")) {
            binding.followText.text = resources.getString(R.string.liked_users)
            val map: HashMap<String, String?> = HashMap()
            map["OS"] = "Android"
            map["Page"] = "Liked page"
            AppUtils.trackPageView(this, map)
        } else {
            // A missing extra means 0, the followers list.
            followStatus = intent.getIntExtra("follow_status", 0)
            if (followStatus == 0) {
                binding.followText.text = resources.getString(R.string.followers)
                val map: HashMap<String, String?> = HashMap()
                map["OS"] = "Android"
                map["Page"] = "Followers Page"
                AppUtils.trackPageView(this, map)
            } else if (followStatus == 1) {
                binding.followText.text = resources.getString(R.string.following)
                val map: HashMap<String, String?> = HashMap()
                map["OS"] = "Android"
                map["Page"] = "Following Page"
                AppUtils.trackPageView(this, map)
            } else {
                binding.followText.text = resources.getString(R.string.who_to_follow)
                val map: HashMap<String, String?> = HashMap()
                map["OS"] = "Android"
                map["Page"] = "Who To Follow Page"
                AppUtils.trackPageView(this, map)
            }
        }

        binding.back.setOnClickListener {
            handleBackClick(it)
        }
        // Without a connection, nothing is loaded and the overlay is never shown.
        if (AppUtils.hasActiveTransport(this)) {
            showLoading()
            loadUsers()
        }

        val layoutManager = LinearLayoutManager(this)

        binding.listFollow.layoutManager = layoutManager
        val userList = ArrayList<Hit>()
        // A missing nickname becomes "", which the adapter compares against each row's nickname.
        val userNick = if (userDetails.nickName == null || userDetails.nickName == "") "" else userDetails.nickName!!
        adapter = FollowersAdapter(userList, this, userNick)
        binding.listFollow.adapter = adapter

        // Later pages come only from scrolling, through this listener.
        binding.listFollow.addOnScrollListener(InfiniteScrollListener(layoutManager))
    }

    // Requests the next page once the end of the list is visible
    inner class InfiniteScrollListener(private val linearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // True when the last item is on screen. For example, with 20 items, 8 children shown
            // and the first visible at 12, 8 + 12 = 20.
            if (linearLayoutManager.childCount + linearLayoutManager.findFirstVisibleItemPosition() == linearLayoutManager.itemCount) {
                // The next page is always one past the last page received, not one past the last
                // page requested.
                requestPage = currentPage
                requestPage++
                if (totalPages > requestPage && AppUtils.hasActiveTransport(this@FollowersListActivity)) loadPage(requestPage)
            }
        }
    }

    /**
     * Has an empty onAnimationEnd. showLoading passes it so that it takes the place of the
     * listener hideLoading set on the overlay's animator, the one that would set the overlay to
     * GONE.
     */
    class ShowAnimationListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {}

    }

    /**
     * Reloads the user and token each time the screen returns, so a login made elsewhere applies
     * to the next follow.
     */
    override fun onResume() {
        super.onResume()
        if (dbHelper == null) {
            dbHelper = MagazineDatabase(this)
            dbHelper.openDatabase()
        }
        userDetails = dbHelper.userDetails
        userId = UserPrefs.getInstance(this).getUserTokenFrom(this)
    }
}
