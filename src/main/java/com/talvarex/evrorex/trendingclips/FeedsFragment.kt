/*
 * Shows one tab of a clip feed in a staggered grid and loads further pages from the server as the
 * user scrolls. newInstance stores the tab title, nickname and ownership flag in the arguments.
 * onCreateView reads them, builds the grid and an adapter over feedItems, and either shows the
 * create-profile screen or calls fetchClips for the first page. The scroll listener then calls
 * loadMore, which appends pages using the server's nextPage cursor; currentPage and totalPages
 * decide when to stop. Deletes go through a confirm dialog and deleteClip, and results reach the
 * hosting activity through FeedsFragmentListener, which also shows and hides the loading indicator
 * around requests.
 */
package com.talvarex.evrorex.trendingclips

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClient2
import com.talvarex.evrorex.database.DatabaseHelper
import com.talvarex.evrorex.models.Like
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.ApiAsyncTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular
import retrofit2.Call
import java.io.IOException

/**
 * Fragment for a single tab; it also acts as the adapter's listener for delete confirmation and
 * for the undelete control's visibility.
 */
class FeedsFragment : Fragment(), FeedsAdapter.Listener {

    private var session: DatabaseHelper? = null
    /**
     * Despite its name, the scroll listener stores the first entry of findLastVisibleItemPositions
     * here, which is the last visible position in span 0.
     */
    private var firstVisiblePosition: Int = 0
    /**
     * Holds the layout manager's childCount, which is the number of attached child views rather
     * than a position.
     */
    var lastVisiblePosition: Int = 0
    var totalItemCount: Int = 0
    private var userDetails: UserDetails? = null
    private var isLoading: Boolean = false
    var rootView: View? = null
        private set
    var adapter: FeedsAdapter? = null
        private set
    private var context: Context? = null
    /**
     * Candidate page computed on each scroll as currentPage + 1 and compared with totalPages.
     */
    private var pageNumber: Int = 0
    private var totalPages: Int = 0
    /**
     * currentPage, totalPages and nextPage are overwritten from every successful response and
     * together drive pagination.
     */
    private var currentPage: Int = 0
    var isOwnAccount: Boolean = false
        private set
    /**
     * Set to true when the user's own MY POSTS list comes back empty or becomes empty after a
     * delete; the post button branches on it.
     */
    var isProfileNotCreated: Boolean = false
    private var listener: FeedsFragmentListener? = null
    private var spanCount: Int = 0
    private var isFirstLoad: Boolean = true
    private var selectedCategory : String = ""
    /**
     * Backing list for the adapter; it is replaced by fetchClips, appended to by loadMore and
     * shrunk by removeClip, and each change is followed by an adapter notification.
     */
    private val feedItems: ArrayList<ReaderClips> = ArrayList()
    /**
     * Server-supplied paging cursor; it starts empty and is sent back unchanged in the next
     * loadMore request.
     */
    private var nextPage: String = ""
    private var screenType = ""
    private var viewCache: HashMap<Any, Any>? = null
    private var nickName: String = ""
    /**
     * Staging list for one loaded page; the scroll listener clears it before each loadMore, and
     * loadMore appends a page only when it is empty.
     */
    private val pendingItems: ArrayList<ReaderClips> = ArrayList()


    companion object {
        private var SELECTED_CATEGORY = "selected_category"
        private var NICK_NAME = "nick_name"
        private var IS_OWN_ACCOUNT = "is_own_account"
        // The index order matters: FEED, DISCOVER and MY POSTS are compared by position across the
        // class to pick requests, analytics labels and empty states.
        private val TAB_TITLES = arrayOf("FEED", "DISCOVER", "MY POSTS")

        fun getTabTitles() : Array<String>{
            return TAB_TITLES
        }

        // For the user's own account the title at index i is stored, so i must be 0 to 2 or the
        // array access throws; for anyone else the tab is always MY POSTS. Example: newInstance(1,
        // name, true) stores DISCOVER, and newInstance(1, name, false) stores MY POSTS.
        fun newInstance(i: Int, nickName: String, isOwnAccount: Boolean): FeedsFragment {
            val fragment = FeedsFragment()
            val bundle = Bundle()
            if(isOwnAccount) {
                bundle.putString(SELECTED_CATEGORY, TAB_TITLES[i])
            } else {
                bundle.putString(SELECTED_CATEGORY, TAB_TITLES[2])
            }
            bundle.putString(NICK_NAME, nickName)
            bundle.putBoolean(IS_OWN_ACCOUNT, isOwnAccount)

            fragment.arguments = bundle
            return fragment
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_feeds, container, false)

        // The arguments must have been set by newInstance; the !! assertions throw if the bundle
        // or either string is missing.
        val args = arguments!!
        selectedCategory = args.getString(SELECTED_CATEGORY)!!
        nickName = args.getString(NICK_NAME)!!
        isOwnAccount = args.getBoolean(IS_OWN_ACCOUNT)

        // The user record is loaded before the adapter is built because the ownership check below
        // can change isOwnAccount, which the adapter receives.
        session = DatabaseHelper(activity)
        session?.open()
        userDetails = session?.loadUserDetails()

        // Viewing a profile whose nickname matches the signed-in user counts as the own account,
        // but the tab title chosen in newInstance is not changed.
        if(nickName == userDetails?.nickName) {
            isOwnAccount = true
        }

        listener?.showLoading()

        screenType = resources.getString(R.string.screen_type)
        // The screen_type resource picks the column count: "1" gives 2 columns, "2" gives 3, and
        // any other value gives 4.
        spanCount = if(screenType == "1") 2 else if(screenType == "2") 3 else 4
        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        rootView?.findViewById<RecyclerView>(R.id.recyclerviewFeeds)?.setLayoutManager(layoutManager)
        rootView?.findViewById<RecyclerView>(R.id.recyclerviewFeeds)?.setHasFixedSize(true)
        rootView?.findViewById<RecyclerView>(R.id.recyclerviewFeeds)?.setItemAnimator(null)

        // context is set in onAttach, which the fragment lifecycle runs before onCreateView, so
        // the !! holds here.
        adapter = FeedsAdapter(feedItems, context!!, isOwnAccount, selectedCategory, this)
        rootView?.findViewById<RecyclerView>(R.id.recyclerviewFeeds)?.setAdapter(adapter)

        rootView?.findViewById<RecyclerView>(R.id.recyclerviewFeeds)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Fires on every scroll step, so the values below are recomputed continuously and
                // loadMore relies on isLoading to ignore repeats.
                lastVisiblePosition = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                val lastItems = layoutManager.findLastVisibleItemPositions(null as IntArray?)
                if(lastItems != null && lastItems.size > 0) {
                    firstVisiblePosition = lastItems[0]
                }

                // Example: 8 attached children and a span-0 last position of 14 give 22, which is
                // at least 20, so the scroll-to-top button appears.
                if (lastVisiblePosition + firstVisiblePosition >= 20) {
                    rootView?.findViewById<Button>(R.id.btnScrollToTop)?.visibility = View.VISIBLE
                } else {
                    rootView?.findViewById<Button>(R.id.btnScrollToTop)?.visibility = View.GONE
                }

                // Request the next page once the end of the list has been reached
                if ((lastVisiblePosition + firstVisiblePosition >= totalItemCount)) {
                    // Example: after page 0 with totalPages 3, pageNumber becomes 1 and 3 > 1, so
                    // loadMore runs; after page 2, pageNumber becomes 3 and loading stops.
                    if(AppUtils.isNetworkAvailable(context)) {
                        pageNumber = currentPage

                        pageNumber++

                        if (totalPages > pageNumber) {
                            // Clearing here is what lets loadMore's response be appended, since
                            // loadMore only adds a page when pendingItems is empty.
                            pendingItems.clear()
                            if(AppUtils.isNetworkAvailable(context)) {
                                loadMore(pageNumber)
                            }
                        }
                    }
                }

            }
        })


        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 1f / displayMetrics.densityDpi
            }

        }

        // Scrolls back to the first item and logs an engagement event whose label depends on the
        // tab and, for MY POSTS, on whether the profile is the user's own.
        rootView?.findViewById<Button>(R.id.btnScrollToTop)?.setOnClickListener {
            rootView?.findViewById<RecyclerView>(R.id.recyclerviewFeeds)?.smoothScrollToPosition(0)
            if(selectedCategory == TAB_TITLES[0]) {
                val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CNP - Feed - Go To Top Click", "Page" to "Connect Page")
                AppUtils.trackEngagement(getContext(), eventMap)
            } else if(selectedCategory == TAB_TITLES[1]) {
                val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CNP - Discover - Page Up Click", "Page" to "Connect Page")
                AppUtils.trackEngagement(getContext(), eventMap)
            } else if(selectedCategory == TAB_TITLES[2]) {
                if(isOwnAccount) {
                    val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Page Up Click", "Page" to "Connect Page")
                    AppUtils.trackEngagement(getContext(), eventMap)
                } else {
                    val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CPP - Page Up Click", "Page" to "Connect Profile page")
                    AppUtils.trackEngagement(getContext(), eventMap)
                }

            }
        }

        // Without an empty own MY POSTS list this opens profile creation; otherwise it starts the
        // posting guide. Both paths cast the host to ClipProfileActivity and throw if it is
        // another activity.
        rootView?.findViewById<RelativeLayout>(R.id.post_button)?.setOnClickListener {
            if(!isProfileNotCreated) {
                val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Create Your Profile Click", "Page" to "Connect Page")
                AppUtils.trackEngagement(getContext(), eventMap)

                (activity as ClipProfileActivity).showCreateProfile()
            } else {
                val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Start Post Click", "Page" to "Connect Page", "Type" to "Search Page")
                AppUtils.trackEngagement(getContext(), eventMap)

                val intent = Intent(context, HowToPostClipActivity::class.java)
                intent.putExtra("key", "")
                intent.putExtra("activity", "profile")
                startActivity(intent)
                (context as ClipProfileActivity).overridePendingTransition(R.anim.enter, R.anim.exit)
            }

        }

        // An empty nickname on MY POSTS shows the create-profile screen and skips the network
        // fetch entirely, regardless of account ownership.
        if(nickName.equals("") && selectedCategory == "MY POSTS") {
            rootView?.findViewById<NestedScrollView>(R.id.profile_not_created)?.visibility = View.VISIBLE
        } else {
            listener?.showLoading()
            fetchClips()
        }

        // Taps the Done control: it tells the adapter to leave its edit state, redraws the list
        // and hides the control again until refreshUndeleteVisibility shows it.
        rootView?.findViewById<EvrorexTextViewHindRegular>(R.id.clipUndelete)?.setOnClickListener {
            val eventMap: HashMap<String, String> = hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Done", "Page" to "Connect Page")
            AppUtils.trackEngagement(getContext(), eventMap)

            adapter?.setProfileNotCreated(false)
            adapter?.notifyDataChanged()

            rootView?.findViewById<EvrorexTextViewHindRegular>(R.id.clipUndelete)?.visibility = View.GONE
        }

        return  rootView
    }

    /**
     * The host activity must implement FeedsFragmentListener, or this cast throws a
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        listener = context as FeedsFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        // Only context is cleared; later callbacks read text through context?. and skip it once
        // the fragment is detached.
        this.context = null
    }

    // The "nextpage" value is taken from the argument
    private fun buildRequestParams(nextPage: String): HashMap<String, String?> {
        // Always sends age_rating (falling back to "8" when no user or rating is known), storeID
        // and nextpage. FEED adds the category preference, the user's nickname and splcat "fd",
        // DISCOVER adds only splcat "na", and MY POSTS adds nothing more.
        val params : HashMap<String, String?> = hashMapOf()

        val ageRating : String = userDetails?.ageRating ?: "8"
        params["age_rating"] = ageRating

        params.put("storeID", userDetails?.storeID)
        params.put("nextpage", nextPage)

        if(selectedCategory == TAB_TITLES[0]) {
            params["cat"] = UserPrefs.getInstance(activity).getStringPref("mag_temp_selected")
            params["m_nickname"] = userDetails?.nickName ?: ""
            params["splcat"] = "fd"
        } else if(selectedCategory == TAB_TITLES[1]) {
            params["splcat"] = "na"
        }

        return params
    }

    /**
     * Matches are gathered first and removed afterwards, because removing from feedItems while
     * iterating it would throw a ConcurrentModificationException. Every entry with the same cid is
     * removed, not just the first.
     */
    fun removeClip(txt: ReaderClips) {
        val toBeDeleted = ArrayList<ReaderClips>()
        for (items in feedItems) {
            if(items.cid == txt.cid) {
                toBeDeleted.add(items)
            }
        }

        for(item in toBeDeleted) {
            // The index is looked up after earlier removals, so each notifyItemRemoved matches the
            // list as it stands at that moment.
            val index = feedItems.indexOf(item)
            feedItems.removeAt(index)
            adapter?.notifyItemRemoved(index)
        }
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    /**
     * Loads the first page and replaces the whole list. MY POSTS asks for the nickname's clips
     * with page "0", and the other tabs ask for trending clips with nextpage "0".
     */
    private fun fetchClips() {
        object : ApiAsyncTask<Void, Void, ReaderClipsResponse>() {
            override fun doInBackground(vararg voids: Void): ReaderClipsResponse? {
                try {
                    val params : HashMap<String, String?> = hashMapOf()

                    val ageRating : String = userDetails?.ageRating ?: "8"
                    params["age_rating"] = ageRating

                    params["page"] = "0"

                    return if(selectedCategory == TAB_TITLES[2]) {
                        // execute() runs the Retrofit call synchronously on the background thread;
                        // body() is null for an unsuccessful HTTP response, and exceptions are
                        // caught and also turned into null.
                        ApiClient2().apiServices.getClipsByNickName(nickName, params).execute().body()
                    } else {
                        ApiClient2().apiServicesKotlin.getTrendingClips(buildRequestParams("0")).execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

            }

            override fun onPostExecute(latestTrendGson: ReaderClipsResponse?) {
                super.onPostExecute(latestTrendGson)
                // A null response only hides the loading indicator and leaves the list and paging
                // state as they were.
                if (latestTrendGson != null) {
                    if (latestTrendGson.hits != null && latestTrendGson.hits!!.size > 0) {
                        // A non-empty response must carry page, nbPages and nextpage, or these
                        // assertions throw.
                        currentPage = latestTrendGson.page!!
                        totalPages = latestTrendGson.nbPages!!
                        nextPage = latestTrendGson.nextpage!!

                        feedItems.clear()

                        // Each clip is stamped with its page and cursor and with its index range
                        // within the list. Example: 30 hits give firstPosition 0, lastPosition 29
                        // and totalRecords 30.
                        for (clips in latestTrendGson.hits!!) {
                            clips.tempPage = currentPage
                            clips.tmpNextPage = nextPage
                            clips.firstPosition = 0
                            clips.lastPosition = latestTrendGson.hits!!.size - 1
                            clips.totalRecords = latestTrendGson.hits!!.size
                            feedItems.add(clips)
                        }

                        // The page size falls back to 30 when the server omits hitsPerPage.
                        adapter?.loadPage(currentPage, totalPages, nickName, latestTrendGson.hitsPerPage ?: 30)
                        adapter?.notifyDataChanged()

                    } else {
                        // An empty page matters only on MY POSTS: the user's own profile switches
                        // to the start-posting empty state, and another user's profile is reported
                        // to the host as not shared.
                        if(selectedCategory == TAB_TITLES[2]) {
                            if(isOwnAccount) {
                                isProfileNotCreated = true
                                rootView?.findViewById<NestedScrollView>(R.id.profile_not_created)?.visibility = View.VISIBLE
                                rootView?.findViewById<EvrorexTextViewHindMedium>(R.id.create_profile_button)?.text = context?.resources?.getString(R.string.start_posting)
                                rootView?.findViewById<EvrorexTextViewHindMedium>(R.id.empty_txt)?.text = context?.resources?.getString(R.string.start_posting_sub)
                                rootView?.findViewById<ImageView>(R.id.profile_image_empty)?.setImageResource(R.drawable.start_post)
                            } else {
                                context?.let { listener?.onNotShared(it.resources.getString(R.string.user_not_shared)) }
                            }
                        }
                    }
                }
                listener?.hideLoading()
            }
        }.executeOnExecutor(ApiAsyncTask.TASK_EXECUTOR)
    }

    /**
     * Appends the next page. isLoading stays true from here until the response arrives, so
     * repeated scroll events do not start parallel requests.
     */
    private fun loadMore(pageNumber: Int) {
        if (!isLoading) {
            isLoading = true
            listener?.showLoading()
            try {
                object : ApiAsyncTask<Void, Void, ReaderClipsResponse>() {
                    override fun doInBackground(vararg voids: Void): ReaderClipsResponse? {
                        try {
                            val params : HashMap<String, String?> = hashMapOf()

                            val ageRating : String = userDetails?.ageRating ?: "8"
                            params["age_rating"] = ageRating

                            // The request is driven by the stored nextPage cursor from the
                            // previous response.
                            params["nextpage"] = nextPage

                            return if(selectedCategory == TAB_TITLES[2]) {
                                ApiClient2().apiServices.getClipsByNickName(nickName, params).execute().body()
                            } else {
                                ApiClient2().apiServicesKotlin.getTrendingClips(buildRequestParams(nextPage)).execute().body()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }

                    }

                    override fun onPostExecute(latestTrendGson: ReaderClipsResponse?) {
                        super.onPostExecute(latestTrendGson)
                        // The flag is reset before the response is checked, so a failed or empty
                        // response still allows the next scroll to retry.
                        isLoading = false
                        if (latestTrendGson != null && latestTrendGson.hits != null) {
                            currentPage = latestTrendGson.page!!
                            totalPages = latestTrendGson.nbPages!!
                            nextPage = latestTrendGson.nextpage!!


                            // The page is appended only when pendingItems is empty; otherwise the
                            // response is dropped and hideLoading is not called from this branch.
                            if (pendingItems.size == 0) {
                                for (clips in latestTrendGson.hits!!) {
                                    clips.tempPage = currentPage
                                    clips.tmpNextPage = nextPage
                                    // Positions continue from the current list size. Example: 30
                                    // existing items and 30 hits give firstPosition 30,
                                    // lastPosition 59 and totalRecords 30.
                                    clips.firstPosition = feedItems.size
                                    clips.lastPosition = feedItems.size + latestTrendGson.hits!!.size - 1
                                    clips.totalRecords = latestTrendGson.hits!!.size
                                    pendingItems.add(clips)
                                }

                                feedItems.addAll(pendingItems)


                                adapter?.loadPage(currentPage, totalPages, nickName, latestTrendGson.hitsPerPage ?: 30)
                                adapter?.notifyDataChanged()


                                listener?.hideLoading()
                            }


                        } else {
                            listener?.hideLoading()
                        }

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: IOException) {
                println(e)
            }

        }
    }

    /**
     * Called from the adapter; only the positive button runs deleteClip, and both buttons close
     * the dialog.
     */
    override fun confirmDeleteClip(position: Int, currentClipId: String, items: ArrayList<ReaderClips>) {
        val alertDialogBuilder = AlertDialog.Builder(getContext(), R.style.AlertDialogCustom)
        alertDialogBuilder.setMessage(context!!.resources.getString(R.string.delete_post))
        alertDialogBuilder.setPositiveButton(context!!.resources.getString(R.string.yes), DialogInterface.OnClickListener { dialog, id ->
            deleteClip(position, currentClipId, items)
            dialog.dismiss()
        })
        alertDialogBuilder.setNegativeButton(context!!.resources.getString(R.string.cancel), DismissOnClickListener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Shows the Done control only on the MY POSTS tab.
     */
    override fun refreshUndeleteVisibility() {
        if(selectedCategory == TAB_TITLES[2]) {
            rootView?.findViewById<EvrorexTextViewHindRegular>(R.id.clipUndelete)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<EvrorexTextViewHindRegular>(R.id.clipUndelete)?.visibility = View.GONE
        }
    }

    /**
     * position indexes into the list passed by the adapter, not into feedItems; that list supplies
     * the clip handed to onClipDeleted.
     */
    private fun deleteClip(position: Int, clipId: String, clips: ArrayList<ReaderClips>) {
        listener?.showLoading()

        object : ApiAsyncTask<Void, Void, Like>() {
            override fun doInBackground(vararg voids: Void): Like? {
                try {
                    // The delete request is authorised with the stored user token and names the
                    // clip by id.
                    val token = UserPrefs.getInstance(getContext()).getUserToken(getContext())
                    return ApiClient2().apiServicesKotlin.deleteCurrentClip(token, clipId).execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

            }

            override fun onPostExecute(likeClipResponse: Like?) {
                super.onPostExecute(likeClipResponse)
                // Kotlin's equals on a nullable String returns false for a null response or
                // status, so network failures take the else branch.
                if (likeClipResponse?.status.equals("success", ignoreCase = true)) {
                    listener?.onClipDeleted(clips[position])

                    // feedItems is checked only after onClipDeleted returns, so any removal the
                    // host does synchronously in that callback is reflected here.
                    if (feedItems.size == 0) {
                        if(isOwnAccount) {
                            isProfileNotCreated = true
                            rootView?.findViewById<NestedScrollView>(R.id.profile_not_created)?.visibility = View.VISIBLE
                            rootView?.findViewById<EvrorexTextViewHindMedium>(R.id.create_profile_button)?.text = context?.resources?.getString(R.string.start_posting)
                            rootView?.findViewById<EvrorexTextViewHindMedium>(R.id.empty_txt)?.text = context?.resources?.getString(R.string.start_posting_sub)
                            rootView?.findViewById<ImageView>(R.id.profile_image_empty)?.setImageResource(R.drawable.start_post)

                            rootView?.findViewById<EvrorexTextViewHindRegular>(R.id.clipUndelete)?.visibility = View.GONE
                        }
                    }

                    listener?.hideLoading()
                } else {
                    listener?.hideLoading()
                }

            }
        }.executeOnExecutor(ApiAsyncTask.TASK_EXECUTOR)
    }

    /**
     * One shared stateless instance serves every dialog's cancel button.
     */
    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Must be implemented by the host activity, as onAttach shows; it receives delete and
     * not-shared results and controls the loading indicator.
     */
    interface FeedsFragmentListener {
        fun onClipDeleted(clip: ReaderClips)
        fun onNotShared(message: String)
        fun showLoading()
        fun hideLoading()
    }
}
