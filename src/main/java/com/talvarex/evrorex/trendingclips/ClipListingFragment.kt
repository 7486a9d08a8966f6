/*
 * Shows clips in a staggered grid for one of three tabs: the feed, discover, or one user's posts.
 * It loads the first page in the background when the view is built, and appends later pages as the
 * user scrolls near the end. The `clips` list is shared with the adapter and changed in place by
 * the load, follow-list and delete callbacks, and each change is followed by an adapter notify.
 * Each response sets the paging state (`page`, `totalPages`, `nextPage`), and the `nextPage`
 * cursor is sent with the next request. The host must implement IFeedsFragment, whose progress and
 * list-updated callbacks bracket each load and delete.
 */
package com.talvarex.evrorex.trendingclips

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.binding.ClipListingFragmentBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.JsonResponse
import com.talvarex.evrorex.models.Like
import com.talvarex.evrorex.models.Model
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FollowListTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class ClipListingFragment : Fragment(), ProfileClipsAdapter.IProfileClipAdapter, FollowListTask.FollowListListener, FollowListAdapter.IFollowListAdapter  {
    /**
     * Set on every scroll to the layout manager's attached child count, and used with
     * `firstVisibleItem` to decide paging and the scroll-to-top button.
     */
    var childCount = 0
    /**
     * Total adapter item count, refreshed on every scroll.
     */
    var itemCount = 0
    /**
     * First visible position in the first span; it keeps its previous value when the layout
     * manager reports no positions.
     */
    private var firstVisibleItem = 0
    /**
     * Lets only one loadMoreClips request run at a time; it is set before the task starts and
     * cleared when the task's onPostExecute runs.
     */
    private var isLoading = false
    private var nickName: String = ""
    /**
     * Starts from the fragment argument and is forced to true in onCreateView when the nickname
     * matches the locally stored user's nickname.
     */
    var isOwnProfile = false
        private set

    private var category : String = ""
    /**
     * Copied from the response's nbPages, and compared with page + 1 before another page is
     * requested.
     */
    private var totalPages = 0
    private var requestedPage = 0
    private var page = 0
    /**
     * Opaque paging cursor from the last response, sent back as "nextpage" on the next load.
     */
    private var nextPage = ""
    var firstLoad = true
    private lateinit var binding: ClipListingFragmentBinding
    private var listener: IFeedsFragment? = null
    /**
     * Typed as Any because it holds ReaderClips and, at the adapter's header offset, one
     * FollowListModel row.
     */
    private var clips = ArrayList<Any>()
    var adapter: ProfileClipsAdapter? = null
        private set
    /**
     * Set in onAttach and cleared in onDetach; the null checks on it let async callbacks skip UI
     * work after detach.
     */
    private var context: Context? = null
    /**
     * Chooses what the post button does: false asks the activity for login, true opens the posting
     * guide. It becomes true only when an own profile has no clips, either on load or after the
     * last delete.
     */
    var canPost = false

    private var userDetails: UserDetails?= null
    private var userSession: MagazineDatabase? = null
    private var columnCount = 0

    companion object {
        @JvmField
        val PAGE_SIZE = 8
        private const val CATEGORY_KEY = "selected_category"
        private const val NICK_NAME_KEY = "nick_name"
        private const val IS_OWN_ACCOUNT_KEY = "is_own_account"
        /**
         * Category names stored in arguments and compared everywhere; index 2 is the posts tab
         * that uses the nickname endpoint.
         */
        val tabs = arrayOf("FEED", "DISCOVER", "MY POSTS")


        /**
         * When isFrom is true, pageNo picks the tab and must be 0 to 2 or the array access throws;
         * otherwise the category is always "MY POSTS". For example, (1, "x", true) gives DISCOVER
         * and (1, "x", false) gives MY POSTS. isFrom is also stored as the own-account flag.
         */
        fun newInstance(pageNo: Int, nickName:String, isFrom:Boolean): ClipListingFragment {
            val f = ClipListingFragment()
            val b = Bundle()
            if (isFrom) {
                b.putString(CATEGORY_KEY, tabs[pageNo])
            } else {
                b.putString(CATEGORY_KEY, tabs[2])
            }
            b.putString(NICK_NAME_KEY, nickName)
            b.putBoolean(IS_OWN_ACCOUNT_KEY, isFrom)
            f.arguments = b
            return f
        }
    }

    /**
     * Places the follow list inside the clip list. A header offset of 0 means no follow row is
     * present yet. A non-empty result then sets the offset to 4 and inserts the row at index 4, so
     * with 10 clips, items 4..9 shift to 5..10. When the row exists, it is replaced, or, if the
     * new hits are empty, removed and the offset reset to 0.
     */
    override fun onFollowListLoaded(response: Model.FollowListModel) {
        hideLoader()
        if (response.hits != null){
            if (adapter!=null && adapter!!.headerOffset==0){
                if (response.hits.isNotEmpty()) {
                    adapter!!.headerOffset = 4
                    val insertPoint: Int = adapter!!.headerOffset
                    // With 4 or fewer items the row is not inserted, since index 4 would fall at
                    // or past the end.
                    if (insertPoint< clips!!.size) {
                        clips!!.add(insertPoint, response)
                        if (adapter!=null) {
                            adapter!!.notifyItemInserted(insertPoint)
                        }
                    }
                }
            }else if(adapter!=null) {
                val changePoint: Int = adapter!!.headerOffset
                if (response.hits.isNotEmpty()) {
                    if (changePoint < clips!!.size) {
                        clips!!.set(changePoint, response)
                        if (adapter!=null) {
                            adapter!!.notifyItemChanged(changePoint)
                        }
                    }
                } else if (changePoint < clips!!.size) {
                    // Removing shifts every later item, so the whole list is refreshed instead of
                    // a single item.
                    clips!!.removeAt(changePoint)
                    adapter?.notifyDataSetChanged();
                    adapter?.headerOffset = 0
                }

            }
        }
    }

    override fun onViewAllFollowers() {
        listener?.hideProgress()
    }

    /**
     * Chooses unfollow or follow from the hit's current state. Any HTTP response, including an
     * error status, reloads the follow list, and that reload hides the loader in
     * onFollowListLoaded. A network failure only hides the loader. `userID!!` throws if no token
     * is stored.
     */
    override fun onFollow(hit: Model.FollowListModel.Hit) {
        showLoader()
        val session = UserPrefs.getInstance(getContext())
        val userID = session.getUserTokenFrom(getContext())
        val observable: Call<JsonResponse>
        observable = if (hit.`is_following`) {
            ApiClientFactory().clipService().unFollowNickName(userID!!, hit.nickname)
        } else {
            ApiClientFactory().clipService().followNickName(userID!!, hit.nickname)
        }
        observable.enqueue(object : Callback<JsonResponse> {
            override fun onResponse(call: Call<JsonResponse>, response: Response<JsonResponse>) {
                loadFollowList()
            }

            override fun onFailure(call: Call<JsonResponse>, t: Throwable) {
                hideLoader()
            }
        })
    }

    /**
     * The cast throws ClassCastException unless the host activity implements IFeedsFragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        listener = context as IFeedsFragment
    }

    /**
     * Reads the arguments, whose `!!` on both strings holds when the fragment was built by
     * newInstance. It then opens the local database to decide own-profile status, builds the grid
     * with scroll paging and button handlers, and finally loads the first page or shows the
     * profile-not-created view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ClipListingFragmentBinding.inflate(inflater, container, false)
        val rootView = binding.root
        category= requireArguments().getString(CATEGORY_KEY)!!
        nickName = requireArguments().getString(NICK_NAME_KEY)!!
        isOwnProfile = requireArguments().getBoolean(IS_OWN_ACCOUNT_KEY)
        userSession = MagazineDatabase(activity)
        userSession!!.openDatabase()
        userDetails = userSession?.userDetails
        if (nickName == userDetails?.nickName) {
            isOwnProfile = true
        }
        listener?.displayProgress()
        val sizePreference = resources.getString(R.string.screen_type)
        // The screen_type resource maps "1" to 2 columns, "2" to 3 columns and anything else to 4
        // columns.
        columnCount = if(sizePreference == "1"){
            2
        }else if(sizePreference == "2"){
            3
        } else{
            4
        }
        val lm = StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        // 2 is StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, which lets items
        // move between spans to close gaps.
        lm.gapStrategy = 2
        binding.recyclerviewFeeds?.layoutManager = lm
        binding.recyclerviewFeeds?.setHasFixedSize(true)
        // With no item animator, the insert, change and remove notifies in this class redraw at
        // once without animation.
        binding.recyclerviewFeeds?.itemAnimator = null
        // The adapter gets this same `clips` instance, so every later mutation of `clips` must be
        // followed by a notify.
        adapter = ProfileClipsAdapter(userDetails, clips, this, isOwnProfile, category)
        binding.recyclerviewFeeds?.adapter = adapter
        binding.recyclerviewFeeds.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dy: Int, dx: Int) {
                super.onScrolled(recyclerView, dy, dx)
                childCount = lm.getChildCount()
                itemCount = lm.getItemCount()
                val firstPoisitions = lm.findFirstVisibleItemPositions(null)
                if (firstPoisitions != null && firstPoisitions.isNotEmpty()) {
                    firstVisibleItem = firstPoisitions[0]
                }
                // The scroll-to-top button appears once visible children plus the first visible
                // position reach 20; for example, 6 children starting at 14 gives 20.
                if ((childCount + firstVisibleItem)>=20){
                    binding.btnScrollToTop?.visibility = View.VISIBLE
                }else{
                    binding.btnScrollToTop?.visibility = View.GONE
                }
                // Paging triggers when the visible window reaches the last item. For example, 6
                // children starting at 34 with 40 items gives 40 >= 40.
                if (childCount + firstVisibleItem >= itemCount && AppUtils.isNetworkAvailable(context)) {
                    requestedPage = page
                    // This number is only used for the totalPages check: with page 2 and
                    // totalPages 3, 3 > 3 fails and nothing loads. The request itself sends the
                    // `nextPage` cursor.
                    requestedPage = page+1
                    if (totalPages > requestedPage && AppUtils.isNetworkAvailable(context)) {
                        loadMoreClips(requestedPage)
                    }
                }
            }
        })
        val smoothScroller: LinearSmoothScroller = SlowSmoothScroller(context)
        // Jumps straight to the top, then logs an engagement event named after the current tab
        // and, on the posts tab, after own versus other profile.
        binding.btnScrollToTop.setOnClickListener(View.OnClickListener {
            binding.recyclerviewFeeds?.scrollToPosition(0)
            if (category==tabs[0]) {
                val params = HashMap<String, String>()
                params["OS"] = "Android"
                params["Engagement"] = "CNP - Feed - Go To Top Click"
                params["Page"] = "Connect Page"
                AppUtils.trackEngagement(getContext(), params)
            } else if (category==tabs[1]) {
                val params2 = HashMap<String, String>()
                params2["OS"] = "Android"
                params2["Engagement"] = "CNP - Discover - Page Up Click"
                params2["Page"] = "Connect Page"
                AppUtils.trackEngagement(getContext(), params2)
            } else if (category==tabs[2]) {
                if (isOwnProfile) {
                    val params1 = HashMap<String, String>()
                    params1["OS"] = "Android"
                    params1["Engagement"] = "CNP - My Posts - Page Up Click"
                    params1["Page"] = "Connect Page"
                    AppUtils.trackEngagement(getContext(), params1)
                } else {
                    val params1 = HashMap<String, String>()
                    params1["OS"] = "Android"
                    params1["Engagement"] = "CPP - Page Up Click"
                    params1["Page"] = "Connect Profile page"
                    AppUtils.trackEngagement(getContext(), params1)
                }
            }
        })
        // The "Done" button leaves the adapter's selection mode and hides itself until
        // onSelectionStarted shows it again.
        binding.clipUndelete.setOnClickListener(View.OnClickListener {
            val params = HashMap<String, String>()
            params["OS"] = "Android"
            params["Engagement"] = "CNP - My Posts - Done"
            params["Page"] = "Connect Page"
            AppUtils.trackEngagement(getContext(), params)
            adapter?.isSelectionMode = false
            adapter?.notifyDataSetChanged()
            binding.clipUndelete?.visibility = View.GONE
        })
        // Both branches cast the host to ClipProfileActivity, so this button needs that activity
        // as host.
        binding.postButton.setOnClickListener(View.OnClickListener {
            if (!canPost) {
                val params = HashMap<String, String>()
                params["OS"] = "Android"
                params["Engagement"] = "CNP - My Posts - Create Your Profile Click"
                params["Page"] = "Connect Page"
                AppUtils.trackEngagement(getContext(), params)
                (activity as ClipProfileActivity).requireLogin()
            } else {
                val params2 = HashMap<String, String>()
                params2["OS"] = "Android"
                params2["Engagement"] = "CNP - My Posts - Start Post Click"
                params2["Page"] = "Connect Page"
                params2["Landing Page"] = "Search Page"
                AppUtils.trackEngagement(getContext(), params2)
                val i = Intent(context, HowToPostClipActivity::class.java)
                i.putExtra("key", "")
                i.putExtra("activity", "profile")
                startActivity(i)
                (context as ClipProfileActivity).overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        })
        // A posts tab with an empty nickname has no clips to fetch, so only the placeholder is
        // shown and no load starts.
        if (nickName == ""&& category==tabs[2]) {
            binding.profileNotCreated?.visibility = View.VISIBLE
        } else {
            listener?.displayProgress()
            loadProfileClips()
        }
        return rootView
    }

    /**
     * Runs only while attached; the task's result comes back through onFollowListLoaded.
     */
    private fun loadFollowList() {
        context?.let {
            var followListTask : FollowListTask = FollowListTask()
            followListTask.init(it,this,userDetails )
            followListTask.execute()
        }
    }


    fun onClipClick(txt: ReaderClips) {}
    /**
     * Touches the view only while the fragment is attached.
     */
    private fun showLoader() {
        if (getContext() != null) {
            binding.feedsListProgress.visibility = View.VISIBLE
        }
    }

    private fun hideLoader() {
        if (getContext() != null) {
            binding.feedsListProgress.visibility = View.GONE
        }
    }

    /**
     * Started through the activity, so the result for profileRefreshCode is delivered to the
     * activity rather than to this fragment.
     */
    override fun onProfileOpen(nickName: String?) {
        val myIntent = Intent(getContext(), ClipProfileActivity::class.java)
        myIntent.putExtra(NICK_NAME_KEY, nickName)
        myIntent.putExtra("from", "ownprofile")
        activity?.startActivityForResult(myIntent, ClipProfileActivity.profileRefreshCode)
        activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    override fun onDetach() {
        super.onDetach()
        context = null
    }

    /**
     * Callbacks the host implements. Loads and deletes call displayProgress first and
     * onListUpdated when they finish.
     */
    interface IFeedsFragment {
        fun onListUpdated()
        fun showMessage(msg: String)
        fun onClipDeleted(readerClips: ReaderClips)
        fun displayProgress()
        fun hideProgress()
    }

    /**
     * Fetches the first page. The posts tab calls the nickname endpoint with page "0"; other tabs
     * use buildRequestParams("0"). age_rating falls back to "8" when there are no user details or
     * no rating. Any exception is caught and yields null, which leaves the list unchanged.
     */
    private fun loadProfileClips() {
        object : CoroutineAsyncTask<Void?, Any?, Any?>("getProfileClips") {
            override fun doInBackground(vararg voids: Void?): ReaderClipsResponse? {
                try {
                    val params: HashMap<String, String> = HashMap()
                    if (userDetails != null) {
                        if (userDetails!!.ageRating != null) {
                            params["age_rating"] = userDetails?.ageRating?:""
                        } else {
                            params["age_rating"] = "8"
                        }
                    } else {
                        params["age_rating"] = "8"
                    }
                    params["page"] = "0"
                    var call: Call<ReaderClipsResponse>? = null
                    if (category == tabs[2]) {
                        call = ApiClientFactory().clipService().getClipsByNickName(nickName, params)
                    } else {
                        call = ApiClientFactory().clipService().getTrendingClips(buildRequestParams("0") as HashMap<String, String>)
                    }
                    return call!!.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(readerClipsResponse: Any?) {
                super.onPostExecute(readerClipsResponse)
                if (readerClipsResponse != null) {
                    val response = readerClipsResponse as ReaderClipsResponse?
                    if (response!!.hits != null && response.hits!!.size > 0) {
                        page = response.page!!
                        totalPages = response.nbPages!!
                        nextPage = response.nextpage
                        clips!!.clear()
                        // Blocked users are stored as a comma-separated string, and clips are
                        // dropped only on an exact nickname match.
                        val blockedNicknames = AppUtils.getBlockedUsers(context)
                        val blockedNicknameList = blockedNicknames.split(",").toTypedArray()
                        for (clip in response.hits!!) {
                            if (!blockedNicknameList.contains(clip.nickname)) {
                                clip.tempPage = page
                                clip.tmpNextPage = nextPage
                                clip.firstPosition = 0
                                // These positions count all hits before filtering. With 8 hits and
                                // 1 blocked, 7 clips are added, but each has lastPosition 7 and
                                // totalRecords 8.
                                clip.lastPosition = response.hits!!.size - 1
                                clip.totalRecords = response.hits!!.size
                                clips!!.add(clip)
                            }
                        }
                        if (adapter!=null) {
                            // The page size falls back to 30 when the response has no hitsPerPage.
                            adapter!!.setPagination(page, totalPages, nickName, response.hitsPerPage?:30)
                        }
                        adapter?.notifyDataSetChanged()
                        if (category==tabs[0]) {
                            val nickName = userDetails?.nickName
                            // String?.equals returns false for null against "", so the follow list
                            // also loads when no nickname is stored.
                            if (!nickName.equals("")) {
                                loadFollowList()
                            }
                        }
                    } else {
                        // An empty result on the posts tab shows the start-posting placeholder and
                        // enables posting for one's own profile; for another user it shows a
                        // message. Other tabs only report the update.
                        if (category==tabs[2]) {
                            if (isOwnProfile) {

                                canPost = true
                                binding.profileNotCreated?.visibility = View.VISIBLE
                                binding.txtStatus?.text = if(context!=null) context!!.resources.getString(R.string.start_posting) else null
                                binding.emptyText?.text = if(context!=null) context!!.resources.getString(R.string.start_posting_sub) else null
                                binding.profileImageEmpty?.setImageResource(R.drawable.start_post)
                            } else {
                                if (listener!=null && context!=null) listener?.showMessage(context!!.resources.getString(R.string.user_not_shared))
                            }
                        }
                    }
                }
                // Called on every outcome, including failure, so the host can always clear its
                // progress.
                if (listener != null) listener!!.onListUpdated()
            }
        }.execute()
    }

    /**
     * Appends the next page using the stored `nextPage` cursor on both endpoints. A call made
     * while a request is in flight returns at once.
     */
    private fun loadMoreClips(currentPageNumber: Int) {
        if (isLoading) {
            return
        }
        isLoading = true
        if (listener != null) listener!!.displayProgress()
        try {
            object : CoroutineAsyncTask<Void?, Any?, Any?>("getRemainingTrendingClips") {
                override fun doInBackground(vararg voids: Void?): ReaderClipsResponse? {
                    try {
                        val params: HashMap<String, String> = HashMap()
                        if (userDetails != null) {
                            if (userDetails!!.ageRating != null) {
                                params["age_rating"] = userDetails?.ageRating?:""
                            } else {
                                params["age_rating"] = "8"
                            }
                        } else {
                            params["age_rating"] = "8"
                        }
                        params["nextpage"] = nextPage
                        var call: Call<ReaderClipsResponse>? = null
                        if (category== tabs[2]) {
                            call = ApiClientFactory().clipService().getClipsByNickName(nickName, params)
                        } else {
                            call = ApiClientFactory().clipService().getTrendingClips(buildRequestParams(nextPage) as HashMap<String, String>)
                        }
                        return call!!.execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPostExecute(readerClipsResponse: Any?) {
                    super.onPostExecute(readerClipsResponse)
                    // Cleared before the null check, so a failed request still lets the next
                    // scroll retry.
                    isLoading = false
                    if (readerClipsResponse != null) {
                        val response = readerClipsResponse as ReaderClipsResponse?
                        if (response!!.hits != null) {
                            val loadedItemsCount = response.hits!!.size
                            page = response.page!!
                            totalPages = response.nbPages!!
                            nextPage = response.nextpage
                            val clipsList = ArrayList<ReaderClips>()
                            val blockedNicknames = AppUtils.getBlockedUsers(context)
                            val blockedNicknameList = blockedNicknames.split(",").toTypedArray()
                            for (clip in response.hits!!) {
                                if (!blockedNicknameList.contains(clip.nickname)) {
                                    clip.tempPage = page
                                    clip.tmpNextPage = nextPage
                                    // `clips` does not change inside this loop, because the batch
                                    // is added afterwards. With 16 items and 8 hits, every clip
                                    // gets firstPosition 16 and lastPosition 23. The size includes
                                    // the follow-list row when present.
                                    clip.firstPosition = clips!!.size
                                    clip.lastPosition = clips!!.size + response.hits!!.size - 1
                                    clip.totalRecords = response.hits!!.size
                                    clipsList.add(clip)
                                }
                            }
                            clips!!.addAll(clipsList)
                            if (adapter!=null) {
                                adapter!!.setPagination(page, totalPages, nickName, response.hitsPerPage?:30)
                            }
                            adapter?.notifyDataSetChanged()
                            if (listener != null) listener!!.onListUpdated()
                            // Returns early so onListUpdated is not called a second time below.
                            return
                        }
                    }
                    if (listener != null) listener!!.onListUpdated()
                }
            }.execute()
        } catch (e: IOException) {
            println(e)
        }
    }

    /**
     * The "Done" button for leaving selection mode is offered only on the posts tab.
     */
    override fun onSelectionStarted() {
        if (category == tabs[2]) {
            binding.clipUndelete?.visibility = View.VISIBLE
        } else{
            binding.clipUndelete?.visibility = View.GONE
        }
    }

    /**
     * On confirmation, the clip is removed from the list and the grid before the server call is
     * made. `position` must still be the clip's index in `clips` when the dialog is confirmed.
     */
    override fun onDeleteClip(currentClip: ReaderClips, position: Int) {
        val dialog = AlertDialog.Builder(getContext(), R.style.AlertDialogCustom)
        dialog.setMessage(context!!.resources.getString(R.string.delete_post))
        dialog.setPositiveButton(context!!.resources.getString(R.string.yes)) { di, i ->
            clips!!.removeAt(position)
            adapter?.notifyItemRemoved(position)
            deleteClip(currentClip)
            di.dismiss()
        }
        dialog.setNegativeButton(context!!.resources.getString(R.string.cancel)) { di, i -> di.dismiss() }
        dialog.create().show()
    }

    /**
     * Deletes on the server, and treats a status equal to "success", ignoring case, as success.
     * After success, if the adapter's list is empty on one's own profile, it shows the
     * start-posting placeholder and hides the "Done" button.
     */
    private fun deleteClip(currentClip: ReaderClips) {
        if (listener != null) listener!!.displayProgress()
        object : CoroutineAsyncTask<Void?, Int?, Like?>("deleteCurrentClip") {
            override fun doInBackground(vararg voids: Void?): Like? {
                try {
                    val userId = UserPrefs.getInstance(getContext()).getUserTokenFrom(getContext())
                    val cID = currentClip.cid
                    val call: Call<Like> = ApiClientFactory().clipService().deleteCurrentClip(userId, cID!!)
                    return call.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(like: Like?) {
                super.onPostExecute(like)
                if (like?.status != null && like.status.equals("success", ignoreCase = true)) {
                    if (listener != null) listener!!.onClipDeleted(currentClip)
                    if (adapter!=null) {
                        val previousTotal: Int? = adapter!!.clipsList?.size
                        if (previousTotal==0 && isOwnProfile){
                            canPost = true
                            binding.profileNotCreated?.visibility = View.VISIBLE
                            binding.txtStatus?.text = if(context!=null) context!!.resources.getString(R.string.start_posting) else null
                            binding.emptyText?.text = if(context!=null) context!!.resources.getString(R.string.start_posting_sub) else null
                            binding.profileImageEmpty?.setImageResource(R.drawable.start_post)
                            binding.clipUndelete?.visibility = View.GONE
                        }
                    }
                }
                if (listener != null) listener!!.onListUpdated()
            }
        }.execute()
    }

    /**
     * Builds the trending query. age_rating falls back to "8", storeID may be null, and nextpage
     * is the given cursor. The feed adds the selected category, the nickname and splcat "fd";
     * discover adds only splcat "na". Callers cast the result to a non-null map.
     */
    private fun buildRequestParams(page: String): HashMap<String, String?> {
        val params = HashMap<String, String?>()

        userDetails?.ageRating?.let { params["age_rating"] = it } ?: run { params["age_rating"] = "8" }

        params["storeID"] = userDetails?.storeID
        params["nextpage"] = page


        if (category==tabs[0]) {
            params["cat"] = UserPrefs.getInstance(activity).getStringPref("mag_temp_selected")
            params["m_nickname"] = (userDetails?.nickName)
            // A missing nickname becomes an empty string instead of a null value in the map.
            params["m_nickname"]?: run { params["m_nickname"] = ""}
            params["splcat"] = "fd"
        }else if (category==tabs[1]) {
            params["splcat"] = "na"
        }

        return params
    }

    /**
     * Returns milliseconds per pixel as 1 / densityDpi, which is one millisecond per inch of
     * travel against the library default of 25. At 480 dpi, each pixel takes about 0.0021 ms.
     */
    class SlowSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 1.0F / displayMetrics.densityDpi
        }
    }
}
