/*
 * Shows the clips of one category in a two-column staggered grid, where the category is picked by
 * the index passed to newInstance. onCreateView reads the category, loads the user details from
 * the database, and binds the adapter to the shared clips list. It then fetches the first page
 * with an AsyncTask in loadClips. Scrolling near the end calls loadPage, which runs ClipsLoadTask,
 * and onClipsLoaded appends that page to the list. The shared paging state is clips, pageClips,
 * currentPage, totalPages and isLoading. The database opened in onCreateView is closed in
 * onDestroyView.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.talvarex.evrorex.R
import com.talvarex.evrorex.adapters.TrendingClipsAdapter2
import com.talvarex.evrorex.api.ApiClient2
import com.talvarex.evrorex.database.DatabaseHelper
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.MProgress

class TrendingClipsFragment : Fragment(), ClipsLoadTask.ClipsLoadListener {
    lateinit var trendingClipsListAdapter: TrendingClipsAdapter2
    lateinit var rootView: View
    private var context: Context? = null
    private lateinit var userDetails: UserDetails
    private lateinit var dbHelper: DatabaseHelper
    /**
     * Set in loadPage and cleared in onClipsLoaded, so only one ClipsLoadTask runs at a time;
     * loadClips neither checks nor sets it.
     */
    private var isLoading = false
    private var nextPage = 0
    /**
     * Taken from nbPages. A page is requested only while totalPages > nextPage: with page 0 loaded
     * and nbPages 3, pages 1 and 2 can load, but 3 cannot.
     */
    private var totalPages = 0
    /**
     * The adapter holds this same list instance, so every change must be followed by
     * notifyDataSetChanged.
     */
    private val clips = ArrayList<ReaderClips>()
    /**
     * Staging list for one appended page. The scroll listener clears it before loadPage, and
     * onClipsLoaded accepts a result only while it is empty.
     */
    private val pageClips = ArrayList<ReaderClips>()
    private var currentPage = 0
    private var firstVisiblePosition = 0
    /**
     * Holds layoutManager.childCount, the number of laid-out children, not a position;
     * lastVisibleIndex holds the total item count.
     */
    var firstVisibleIndex = 0
    var lastVisibleIndex = 0
    private var category = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trending_clips_list, container, false)
        // Throws if the fragment was created without arguments, so instances must come from
        // newInstance.
        category = arguments!!.getString(Companion.categoryKey)
        dbHelper = DatabaseHelper(activity)
        dbHelper.open()
        // Read once here; buildRequestParams later reads age rating, store ID and nickname from
        // it.
        userDetails = dbHelper.userDetails
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rootView.findViewById<RecyclerView>(R.id.recyclerviewTrendingClips)!!.setLayoutManager(layoutManager)
        rootView.findViewById<RecyclerView>(R.id.recyclerviewTrendingClips)!!.setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerviewTrendingClips)!!.setItemAnimator(null)
        // context is set in onAttach, which runs before onCreateView.
        trendingClipsListAdapter = TrendingClipsAdapter2(clips, context!!, category)
        rootView.findViewById<RecyclerView>(R.id.recyclerviewTrendingClips)!!.setAdapter(trendingClipsListAdapter)
        // The dimmed state is undone by hideLoading in both branches of loadClips' onPostExecute.
        showLoading()

        loadClips()

        rootView.findViewById<RecyclerView>(R.id.recyclerviewTrendingClips)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisibleIndex = layoutManager.childCount
                lastVisibleIndex =  layoutManager.itemCount

                // Returns one position per span; only the first span's position is used.
                var positions = layoutManager.findFirstVisibleItemPositions(null)
                if(positions != null && positions.size > 0){
                    firstVisiblePosition = positions[0]
                }

                // For example, 8 laid-out children with first position 12 gives 20, so the
                // scroll-to-top button appears.
                if(firstVisibleIndex + firstVisiblePosition >= 20){
                    rootView.findViewById<Button>(R.id.btnScrollToTop)!!.visibility = View.VISIBLE
                }
                else{
                    rootView.findViewById<Button>(R.id.btnScrollToTop)!!.visibility = View.GONE
                }
                // Near the end of the list: 8 children plus first position 22 against 30 items
                // gives 30 >= 30, so the next page is requested.
                if (firstVisibleIndex + firstVisiblePosition >= lastVisibleIndex) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        nextPage = currentPage
                        nextPage++
                        if (totalPages > nextPage) {
                            // Clearing lets onClipsLoaded accept the coming page.
                            pageClips.clear()
                            if (AppUtils.isNetworkAvailable(activity)) {
                                loadPage(nextPage)
                            }
                        }
                    }
                }
            }


        })

        val smoothScroller = object : LinearSmoothScroller(activity) {

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 1f / displayMetrics.densityDpi

            }

            override fun getVerticalSnapPreference(): Int {
                return -1
            }
        }

        // Uses RecyclerView's default smooth scroll back to position 0.
        rootView.findViewById<Button>(R.id.btnScrollToTop)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rootView.findViewById<RecyclerView>(R.id.recyclerviewTrendingClips)!!.smoothScrollToPosition(0)
            }

        })
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }


    override fun onDetach() {
        super.onDetach()
        // onCreateView and loadPage dereference context with !!, so they must run while the
        // fragment is attached.
        this.context = null
    }

    /**
     * Runs inside doInBackground. age_rating falls back to "8" when the user has none. lang is
     * sent only when the stored language is neither the preference default nor "All". For the "fy"
     * category the stored category ID goes in cat, and for "fl" the nickname goes in m_nickname,
     * empty when null.
     */
    private fun buildRequestParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (userDetails.ageRating != null) {
            params.put("age_rating", userDetails.ageRating)
        } else {
            params.put("age_rating", "8")
        }
        params.put("storeID", userDetails.storeID)
        var language = "" + UserPrefs.getInstance(activity).getStringWithDefault("store_language", "mag_lang='All'")
        if (!language.equals("mag_lang='All'", true) && !language.equals("All", true)) {
            params.put("lang", language);
        }
        if (category != "") {
            params.put("splcat", category)
            when (category) {
                // when matches the category against the array entries, so categories[1] is "fy"
                // and categories[2] is "fl".
                categories[1] -> {  //fy
                    var categoryID = UserPrefs.getInstance(activity).getStringPref("mag_temp_selected")
                    params.put("cat", categoryID)
                }

                categories[2] -> {  //fl
                    if (userDetails.nickName != null)
                        params.put("m_nickname", userDetails.nickName);
                    else
                        params.put("m_nickname", "");
                }
            }
        }
        return params
    }


    /**
     * Loads the first page and replaces the contents of clips instead of appending. It runs on the
     * thread pool, so it does not wait behind other AsyncTasks.
     */
    private fun loadClips() {
        object : AsyncTask<Void, Void, ReaderClipsResponse?>() {

            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
                try {
                    // call.execute() is synchronous on the worker thread. Any exception yields
                    // null, and onPostExecute then takes the empty path.
                    val call = ApiClient2().getService().getTrendingClips(buildRequestParams())
                    val result = call.execute()
                    return result.body()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(result: ReaderClipsResponse?) {
                super.onPostExecute(result)
                // Only a non-empty hits list counts as success. page and nbPages are
                // force-unwrapped and must be present.
                if (result != null && result.hits != null && result.hits!!.size > 0) {
                    currentPage = result.page!!
                    clips.clear()
                    totalPages = result.nbPages!!
                    for (clip in result.hits!!) {
                        clip.tempPage = currentPage
                        clip.firstPosition = 0
                        // Positions are relative to this page only: 30 hits give first 0 and last
                        // 29.
                        clip.lastPosition = result.hits!!.size - 1
                        clip.totalRecords = result.hits!!.size
                        clips.add(clip)
                    }
                    // A page size of 30 is assumed when hitsPerPage is absent.
                    trendingClipsListAdapter.setPageInfo(currentPage, totalPages, if (result.hitsPerPage != null) result.hitsPerPage!! else 30)
                    trendingClipsListAdapter.notifyDataSetChanged()
                    hideLoading()
                } else {
                    // An empty or failed result shows the no-follow message only for "fl"; other
                    // categories keep it hidden.
                    if (category.equals("fl")) {
                        rootView.findViewById<LinearLayout>(R.id.noFollowClipsFound)!!.visibility = View.VISIBLE
                    } else {
                        rootView.findViewById<LinearLayout>(R.id.noFollowClipsFound)!!.visibility = View.GONE
                    }
                    hideLoading()
                }
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * A call while a load is running is ignored and not queued.
     */
    private fun loadPage(pageNumber: Int) {
        if (!isLoading) {
            isLoading = true
            showLoading()
            val task = ClipsLoadTask()
            val listener : ClipsLoadTask.ClipsLoadListener = this
            // The task must be set up before it is executed; it reports back to this fragment
            // through onClipsLoaded.
            task.setup(listener, context!!, userDetails, pageNumber, category)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun onClipsLoaded(result: ReaderClipsResponse) {
        if (result.hits != null) {
            if (result.hits != null) {
                var count = result.hits!!.size
            }
            currentPage = result.page!!
            totalPages = result.nbPages!!
            // A page arriving after pageClips was already filled is dropped, so each cleared
            // scroll trigger appends at most once.
            if (pageClips.size == 0) {
                for (clip in result.hits!!) {
                    clip.tempPage = currentPage
                    // Positions continue from the current list: with 30 clips already shown and 30
                    // new hits, this page gets 30..59.
                    clip.firstPosition = clips.size
                    clip.lastPosition = clips.size + result.hits!!.size - 1
                    clip.totalRecords = result.hits!!.size
                    pageClips.add(clip)
                }
                clips.addAll(pageClips)
                trendingClipsListAdapter.setPageInfo(currentPage, totalPages, if (result.hitsPerPage != null) result.hitsPerPage!! else 30)
                trendingClipsListAdapter.notifyDataSetChanged()
                hideLoading()
            }
        }
        // Reset even when hits is null, so a later scroll can try again; currentPage then stays
        // unchanged.
        isLoading = false
        hideLoading()
    }

    /**
     * Fades the list to 0.3 alpha over the platform short animation time and shows the progress
     * view. It does nothing once the fragment is detached.
     */
    private fun showLoading() {
        if (getContext() != null) {
            if (rootView != null) {
                rootView.findViewById<RelativeLayout>(R.id.trendingClipsListLayout)!!.animate()
                        .alpha(0.3f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_shortAnimTime).toLong())
                        .setListener(null)
                rootView.findViewById<MProgress>(R.id.trendingClipsListProgress)!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reverses showLoading: full alpha and progress view gone, also skipped when detached.
     */
    private fun hideLoading() {
        if (getContext() != null) {
            if (rootView != null) {
                rootView.findViewById<RelativeLayout>(R.id.trendingClipsListLayout)!!.animate()
                        .alpha(1.0f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_shortAnimTime).toLong())
                        .setListener(null)
                rootView.findViewById<MProgress>(R.id.trendingClipsListProgress)!!.visibility = View.GONE

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the open in onCreateView; each view creation opens the helper once.
        dbHelper.close()

    }

    companion object {

        private var categoryKey = "selected_category"
        /**
         * Indexed by the position given to newInstance; only 0 to 3 are valid, and any other index
         * throws.
         */
        private val categories = arrayOf(
                "fe",
                "fy",
                "fl", "na")

        /**
         * Stores the category string, not the index, under categoryKey for onCreateView to read.
         */
        fun newInstance(categoryPosition: Int): TrendingClipsFragment {
            val fragment = TrendingClipsFragment()
            var args = Bundle()
            args.putString(categoryKey, categories[categoryPosition])
            fragment.setArguments(args)
            return fragment
        }
    }

}
