/*
 * Shows a two-column grid of clips, with a row of category choices and a row of chosen-category
 * chips above it, and loads more clips as the user scrolls. Startup loads the categories first and
 * then the first unfiltered page. Later pages are fetched from the scroll listener, numbered one
 * past the last page the server returned. Picking or removing a category clears the shared clip
 * list, resets paging and bumps a generation counter so responses still in flight are dropped. The
 * adapter holds the same list object the activity fills, so each append or clear is followed by
 * notifyDataSetChanged.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular
import db.DatabaseHelper
import api.ApiClient
import databinding.ClipItemBinding
import databinding.TrendingClipsBinding

class TrendingClipsListActivity : AppCompatActivity(), CategoryListAdapter.CategoryClickListener,
    SelectedCategoryAdapter.CategoryChangeListener {
    private var binding: TrendingClipsBinding? = null
    /**
     * Page count reported by the last accepted response; no further page is requested once the
     * next page number reaches it.
     */
    private var totalPages = 0
    private var currentPage = 0
    /**
     * Page number of the last accepted response; the next request asks for this plus one.
     */
    private var responsePage = 0
    private var firstVisibleItem = 0
    var visibleItemCount = 0
    var totalItemCount = 0
    /**
     * The same list object is handed to ClipsAdapter, so clearing or appending here changes what
     * the grid shows.
     */
    private var trendingClips: ArrayList<ReaderClips>? = ArrayList()
    lateinit var trendingClipsListAdapter: ClipsAdapter
    lateinit var selectedCatAdapter: SelectedCategoryAdapter
    private var categoryNames: ArrayList<String> = ArrayList()
    /**
     * When this resource is "1" the screen is locked to portrait.
     */
    private var screenType: String = ""
    /**
     * Holds the hits of the last appended page; it is emptied when a page is requested, and a
     * response is appended only while it is still empty.
     */
    private var pageClips = ArrayList<ReaderClips>()
    /**
     * An empty string means no filter, so no "splcat" parameter is sent with later pages.
     */
    private var selectedCategory: String = ""
    /**
     * Page currently being fetched, or -1 when none is pending; this keeps repeated scroll events
     * from asking for the same page twice.
     */
    private var requestedPage = -1
    /**
     * Incremented on every category change; each request captures it and drops its response if the
     * value has changed since.
     */
    private var requestGeneration = 0

    private lateinit var dbHelper: DatabaseHelper
    private lateinit var userDetails: UserDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TrendingClipsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        screenType = resources.getString(R.string.screen_type)

        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The first chip is always "Featured Clips"; chosen category names are appended after it
        // and removed by index.
        categoryNames.add("Featured Clips")

        // The network check only toggles visibility and the offline message; initialization and
        // the first requests still run either way.
        if (com.talvarex.evrorex.utils.AppUtils.isNetworkAvailable(this)) {
            binding!!.messageText.visibility = View.VISIBLE
            binding!!.categoryRecyclerView.visibility = View.VISIBLE
            binding!!.selectedCategoryRecyclerView.visibility = View.VISIBLE
            binding!!.clipsRecyclerView.visibility = View.VISIBLE
        } else {
            binding!!.messageText.text = resources.getString(R.string.no_internet)
            binding!!.categoryRecyclerView.visibility = View.GONE
            binding!!.selectedCategoryRecyclerView.visibility = View.GONE
            binding!!.clipsRecyclerView.visibility = View.GONE
        }
        initialization()

    }

    //Initialization
    private fun initialization() {
        // The progress overlay stays up until the first page response, whether it succeeds or
        // fails, calls closeFragmentProgress.
        displayFragmentProgress()
        dbHelper = DatabaseHelper(this)
        dbHelper.open()
        // Read before any request starts because the background tasks take age rating and nickname
        // from userDetails.
        userDetails = dbHelper.userDetails

        // Two vertical columns whose items may differ in height.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        binding!!.clipsRecyclerView.layoutManager = layoutManager
        binding!!.categoryRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding!!.selectedCategoryRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        binding!!.clipsRecyclerView.setHasFixedSize(true)
        binding!!.categoryRecyclerView.setHasFixedSize(true)
        binding!!.selectedCategoryRecyclerView.setHasFixedSize(true)

        selectedCatAdapter = SelectedCategoryAdapter(categoryNames, this, this)
        binding!!.selectedCategoryRecyclerView.adapter = selectedCatAdapter

        trendingClipsListAdapter = ClipsAdapter(trendingClips!!, this)
        binding!!.clipsRecyclerView.adapter = trendingClipsListAdapter

        loadClipSections()

        binding!!.backButton.setOnClickListener { view -> onBackClick(view) }



        binding!!.clipsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // childCount is the number of attached child views and itemCount the number of
                // items in the adapter.
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                // One position is returned per column; only the first column's value is used.
                val firstVisibleItemPos = layoutManager.findFirstVisibleItemPositions(null)
                if (firstVisibleItemPos != null && firstVisibleItemPos.isNotEmpty()) {
                    firstVisibleItem = firstVisibleItemPos[0]
                }

                // For example, 6 visible items starting at position 14 sum to 20, so the
                // scroll-to-top button appears.
                if ((visibleItemCount + firstVisibleItem) >= 20) {
                    binding!!.scrollTopButton.visibility = View.VISIBLE
                } else {
                    binding!!.scrollTopButton.visibility = View.GONE
                }

                // Fires once the visible range reaches the end; for example, 6 visible from
                // position 14 with 20 items loaded gives 20 >= 20.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount && com.talvarex.evrorex.utils.AppUtils.isNetworkAvailable(
                        this@TrendingClipsListActivity
                    )
                ) {
                    // Worked example: the last response was page 0 with 3 pages, so page 1 is
                    // requested, then page 2; after page 2 arrives, 3 > 3 fails and loading stops.
                    currentPage = responsePage
                    currentPage += 1
                    if (totalPages > currentPage && requestedPage != currentPage) {
                        // onScrolled fires many times near the bottom, so a page already requested
                        // is not requested again. Emptying pageClips here lets only the first
                        // response that arrives afterwards be appended.
                        requestedPage = currentPage
                        pageClips.clear()

                        if (com.talvarex.evrorex.utils.AppUtils.isNetworkAvailable(this@TrendingClipsListActivity)) {
                            fetchRemainingClips(currentPage)

                        }
                    }
                }
            }
        })

        val smoothScroller: LinearSmoothScroller =
            object : LinearSmoothScroller(this) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    val MILLISECONDS_PER_INCH = 1f / displayMetrics.densityDpi
                    return MILLISECONDS_PER_INCH
                }
            }
        binding!!.scrollTopButton.setOnClickListener { onScrollTopClick(it) }
    }

    private fun loadClipSections() {
        // Both branches of onPostExecute start the first clip fetch, so the clips load even if the
        // category request fails or returns nothing.
        object : CoroutineAsyncTask<Void, Void, ArrayList<Any?>?>("getClipSections") {

            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void?): ArrayList<Any?>? {
                try {
                    val response = ApiClient().getApiService().getClipCategories().execute()
                    // Any exception, including a failed cast, is caught below and turns into null.
                    return response.body() as ArrayList<Any?>?
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(clipSectionsArrayList: ArrayList<Any?>?) {
                super.onPostExecute(clipSectionsArrayList)
                if (clipSectionsArrayList != null && clipSectionsArrayList.size > 0) {
                    // The category list is shown only when the server returned at least one
                    // category.
                    binding!!.categoryRecyclerView.adapter = CategoryListAdapter(
                        clipSectionsArrayList,
                        this@TrendingClipsListActivity,
                        this@TrendingClipsListActivity
                    )
                    fetchTrendingClips("")
                } else {
                    fetchTrendingClips("")
                }
            }
        }.execute()

    }

    /**
     * Fetches the first page: no "page" parameter is sent, and an empty category means no filter.
     */
    private fun fetchTrendingClips(category: String) {
        // Captured now so that a response arriving after a category change is ignored.
        val generation = requestGeneration
        object : CoroutineAsyncTask<Void, Void, ReaderClipsResponse?>("getTrendingClips") {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
                try {
                    val responseMap = HashMap<String, String?>()
                    // Falls back to a fixed "8" when the user record has no age rating.
                    if (userDetails.ageRating != null) {
                        responseMap["age_rating"] = userDetails.ageRating
                    } else responseMap["age_rating"] = "8"


                    if (category != "") {
                        responseMap["splcat"] = category
                        // The "fy" category also sends the user's nickname, or an empty string
                        // when there is none.
                        if (category == "fy") {
                            if (userDetails.nickName != null) {
                                responseMap["m_nickname"] = userDetails.nickName
                            } else responseMap["m_nickname"] = ""
                        }
                    }

                    val response =
                        ApiClient().getApiService().getTrendingClips(responseMap).execute()
                    return response.body() as ReaderClipsResponse?
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(clipsResponse: ReaderClipsResponse?) {
                super.onPostExecute(clipsResponse)
                // A newer category change has happened since this request began, so its result is
                // discarded.
                if (generation != requestGeneration) return

                val clipData = clipsResponse?.hits
                if (clipsResponse != null && clipData != null && clipData.size > 0) {
                    // page and nbPages are force-unwrapped, so a response with hits but without
                    // these fields throws here.
                    responsePage = clipsResponse.page!!
                    totalPages = clipsResponse.nbPages!!
                    trendingClips!!.addAll(clipData)
                    trendingClipsListAdapter.notifyDataSetChanged()
                    binding!!.clipsLayout.setVisibility(View.VISIBLE)
                    closeFragmentProgress()
                } else {
                    closeFragmentProgress()
                }


            }
        }.execute()
    }

    /**
     * Fetches page onPage using selectedCategory as it stands when the background work runs, with
     * the same age-rating and "fy" nickname rules as fetchTrendingClips.
     */
    private fun fetchRemainingClips(onPage: Int) {
        val generation = requestGeneration
        // Dims the content while the next page loads; each outcome of onPostExecute removes the
        // dimming.
        displayFragmentProgress()

        try {
            object :
                CoroutineAsyncTask<Void, Void, ReaderClipsResponse?>("getRemainingTrendingClips") {
                override fun onPreExecute() {
                    super.onPreExecute()
                }

                override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
                    try {
                        val responseMap = HashMap<String, String?>()
                        if (userDetails.ageRating != null) {
                            responseMap["age_rating"] = userDetails.ageRating
                        } else responseMap["age_rating"] = "8"

                        responseMap["page"] = onPage.toString()
                        if (selectedCategory != "") {
                            responseMap["splcat"] = selectedCategory
                            if (selectedCategory == "fy") {
                                if (userDetails.nickName != null) {
                                    responseMap["m_nickname"] = userDetails.nickName
                                } else responseMap["m_nickname"] = ""
                            }
                        }
                        val response =
                            ApiClient().getApiService().getTrendingClips(responseMap).execute()
                        return response.body() as ReaderClipsResponse?
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPostExecute(clipsResponse: ReaderClipsResponse?) {
                    super.onPostExecute(clipsResponse)
                    if (generation != requestGeneration) return
                    if (clipsResponse != null && clipsResponse.hits != null) {
                        val clipData = clipsResponse.hits
                        if (clipData != null) {
                            clipData.size
                        }
                        responsePage = clipsResponse.page!!
                        totalPages = clipsResponse.nbPages!!
                        val clipsData = clipsResponse.hits
                        // pageClips was emptied when this page was requested, so only the first
                        // response after that is appended; pageClips then points at those hits and
                        // any later response is skipped.
                        if (pageClips.size == 0) {
                            pageClips = clipsData!!
                            trendingClips!!.addAll(pageClips)
                            trendingClipsListAdapter.notifyDataSetChanged()
                        }
                        closeFragmentProgress()
                    } else {
                        // Clears the pending marker so the next scroll to the bottom can request
                        // the same page again.
                        requestedPage = -1
                        closeFragmentProgress()
                    }
                }
            }.execute()
        } catch (e: java.lang.Exception) {
            println(e)
        }

    }

    /**
     * Fades the content to 30% opacity over the platform's short animation time and shows the
     * spinner; does nothing once the activity is finishing.
     */
    private fun displayFragmentProgress() {
        if (!this@TrendingClipsListActivity.isFinishing) {
            binding!!.contentLayout.animate()
                .alpha(0.3f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)

            binding!!.progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Undoes displayFragmentProgress: full opacity and spinner hidden, again skipped when
     * finishing.
     */
    private fun closeFragmentProgress() {
        if (!this@TrendingClipsListActivity.isFinishing) {
            binding!!.contentLayout.animate()
                .alpha(1f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)

            binding!!.progressBar.visibility = View.GONE
        }
    }


    /**
     * Called by CategoryListAdapter; selectedCategory is the value sent as "splcat" and
     * categoryName the label shown as a chip.
     */
    override fun onCategorySelected(selectedCategory: String, categoryName: String) {
        val dataMap = HashMap<String, String>()
        dataMap["OS"] = "Android"
        dataMap["Engagement"] = "CLP - ${categoryName} Click"
        dataMap["Page"] = "Clips Listing Page"
        // Sends an analytics event naming the tapped category.
        com.talvarex.evrorex.utils.pushCleverTapEvent(this@TrendingClipsListActivity, dataMap)

        displayFragmentProgress()
        categoryNames.add(categoryName)
        selectedCatAdapter.notifyDataSetChanged()
        // The category row stays hidden while a category is chosen and returns in
        // onCategoryRemoved.
        binding!!.categoryRecyclerView.visibility = View.GONE
        trendingClips!!.clear()
        trendingClipsListAdapter.notifyDataSetChanged()
        binding!!.clipsLayout.setVisibility(View.GONE)
        this.selectedCategory = selectedCategory
        // Bumped before the new request so that any page still in flight for the old filter is
        // dropped on arrival.
        requestGeneration++
        responsePage = 0
        totalPages = 0
        requestedPage = -1
        fetchTrendingClips(selectedCategory)
    }

    /**
     * Called by SelectedCategoryAdapter with the chip's position; the list is reloaded with no
     * category filter.
     */
    override fun onCategoryRemoved(selectedCategory: String, index: Int) {
        displayFragmentProgress()
        categoryNames.removeAt(index)
        selectedCatAdapter.notifyDataSetChanged()
        trendingClips!!.clear()
        trendingClipsListAdapter.notifyDataSetChanged()
        binding!!.clipsLayout.setVisibility(View.GONE)

        // Later pages must be requested without the removed category
        this.selectedCategory = ""
        // Paging resets just as in onCategorySelected so the unfiltered list starts again from its
        // first page.
        requestGeneration++
        responsePage = 0
        totalPages = 0
        requestedPage = -1
        fetchTrendingClips("")
        binding!!.categoryRecyclerView.visibility = View.VISIBLE
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onScrollTopClick(view: View) {
        // Jumps straight to the top without animation.
        binding!!.clipsRecyclerView.scrollToPosition(0)
    }

    /**
     * clipsList is the activity's trendingClips object itself, not a copy, so the activity's
     * changes show up here after notifyDataSetChanged.
     */
    class ClipsAdapter(private var clipsList: ArrayList<ReaderClips>, private val context: Context) :
        RecyclerView.Adapter<ClipsAdapter.ClipViewHolder>() {


        override fun getItemCount(): Int {
            return clipsList.size
        }

        class ClipViewHolder(private val binding: ClipItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            val image: ImageView = binding.img
            val favIcon: TextView = binding.favIcon
            val favCount: EvrorexTextViewHindRegular = binding.txtFavCount
            private val cardView: CardView = binding.cardview

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
            // Loads the icon font from assets each time a holder is created; onBindViewHolder
            // reads it, which works because every bound holder was created first.
            typeface = Typeface.createFromAsset(context.assets, "trending_clips_icon_new.ttf")
            val binding = ClipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ClipViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ClipViewHolder, position: Int) {
            holder.favIcon.typeface = typeface
            var thumnail = clipsList[position].thumb_image
            // Turns escaped "\/" sequences in the URL into plain slashes before loading.
            thumnail = thumnail?.replace("\\/", "/")
            // Caches both source and transformed images on disk, shows a grey placeholder while
            // loading and keeps the image at its original size.
            val options = RequestOptions()
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL
                )
                .placeholder(R.color.place_holder_grey)
                .override(
                    Target.SIZE_ORIGINAL,
                    Target.SIZE_ORIGINAL
                )

            Glide.with(context).load(thumnail).apply(options).into(holder.image)

            holder.favCount.setText(clipsList[position].total_likes.toString())

            // A tap sends an analytics event and opens the reader at this position with the whole
            // current list, so the reader can page through every loaded clip.
            holder.image.setOnClickListener {

                val dataMap = HashMap<String, String>()
                dataMap["OS"] = "Android"
                dataMap["Engagement"] = "CLP - Clips Click"
                dataMap["Page"] = "Clips Listing Page"
                dataMap["Landing Page"] = "Clips Page"
                com.talvarex.evrorex.utils.pushCleverTapEvent(context, dataMap)

                val intent = Intent(context, TrendingClipsReaderActivity::class.java)
                intent.putExtra("item_position", position)
                intent.putExtra("isPagination", true)
                intent.putParcelableArrayListExtra("trending_clips", clipsList)
                context.startActivity(intent)
            }
        }

        override fun getItemId(id: Int): Long {
            return id.toLong()
        }

        /**
         * Every position is its own view type, so a holder is reused only for the same position
         * and a new one, with a fresh font load, is created for each new position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * Set in onCreateViewHolder and read in onBindViewHolder; it is shared by all holders of
         * this adapter.
         */
        lateinit var typeface: Typeface

    }


}
