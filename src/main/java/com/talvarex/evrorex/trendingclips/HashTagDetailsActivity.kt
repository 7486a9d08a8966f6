/*
 * Shows a grid of clips tagged with one hashtag and lets a signed-in user follow the tag or turn
 * its notifications on and off. The activity reads the tag from its intent and loads page 0 in a
 * background task. It appends later pages when the grid is scrolled to its end, and after the
 * first page it asks the server for the follow status. The nested adapter shares the activity's
 * clip list, binds each card and, on tap, hands a page-sized slice of that list to the reader
 * screen. Follow and notification taps switch the UI first and then send the request, while users
 * without a login or a nickname go to other screens and the action is picked up again in
 * onActivityResult.
 */
package com.talvarex.evrorex.trendingclips

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.JsonResponse
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import app.database.MagazineDatabase
import app.binding.HashTagBinding
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import java.io.IOException
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Keeps the paging cursor, the follow state and the clip list as fields, so the background tasks,
 * the scroll listener, the click listeners and onActivityResult all work on the same values.
 */
class HashTagDetailsActivity : AppCompatActivity() {

    /**
     * Page requested by the scroll listener. It is set to page + 1 just before loadMoreClips, so
     * with page 0 it becomes 1.
     */
    private var currentPage = 0
    /**
     * Number of pages the server reports (nbPages). More pages are fetched only while it is
     * greater than currentPage.
     */
    private var totalPages = 0
    /**
     * Last page number the server returned. Each response overwrites it, and the next request asks
     * for one more.
     */
    private var page = 0
    /**
     * Next-page value from the last response, copied onto every clip of that response as
     * tmpNextPage.
     */
    private var nextPage = ""
    /**
     * Adapter position of the first visible item in the first span. It is added to
     * visibleItemCount to tell how far down the grid is.
     */
    private var scrollOffset = 0

    /**
     * Child and item counts from the layout manager, refreshed on every scroll event.
     */
    var visibleItemCount = 0
    var totalItemCount = 0

    /**
     * The same list instance is handed to ClipsAdapter, so appending here and calling
     * notifyDataSetChanged is what updates the grid. The private setter keeps the reference from
     * being swapped out from under the adapter.
     */
    var clips: ArrayList<ReaderClips> = ArrayList()
        private set
    var clipsAdapter: ClipsAdapter? = null
        private set
    private var screenType = ""

    /**
     * Set while a next-page request is in flight. loadMoreClips returns at once while it is true,
     * and the request's onPostExecute clears it whether or not a result came back.
     */
    private var isLoading = false
    /**
     * 1 means the tag is followed, 2 means it is not, and null means no status has been fetched
     * yet. The UI and toggleFollow branch on these values.
     */
    var followStatus: Int? = null
    /**
     * Server notification value for the tag. Only "all" is shown as enabled; any other value or
     * null is shown as disabled.
     */
    var notificationSetting: String? = null
    lateinit var dbHelper: MagazineDatabase
    lateinit var userDetails: UserDetails
    /**
     * Read again from UserPrefs in setupViews, onResume, the click listeners and onActivityResult,
     * so each request uses the token current at that moment.
     */
    var authToken: String = ""
        private set
    var hashtag = ""
        private set
    /**
     * Staging list for one next page. The scroll listener clears it before a load, and the
     * response is appended to clips only while it is empty.
     */
    private val pageClips = ArrayList<ReaderClips>()
    private lateinit var binding: HashTagBinding

    /**
     * Columns of the staggered grid, chosen from screenType in setupViews. The adapter repeats the
     * same mapping when it sizes images.
     */
    private var spanCount = 0

    /**
     * Remembers which control sent the user to login or setup: true for the follow button, false
     * for the notification icon. onActivityResult uses it to choose fetchFollowStatus(0) or
     * fetchFollowStatus(1).
     */
    private var pendingFollow: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated first because setContentView and every listener need it.
        binding = HashTagBinding.inflate(layoutInflater)
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Page"] = "Hashtag Page"
        AppUtils.trackPageView(this, map)
        screenType = resources.getString(R.string.screen_type)
        // A screen_type of "1" locks the screen to portrait. Other values leave orientation free
        // and, in setupViews, give wider grids.
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(binding.root)

        // Pads the root by the system-bar insets so content is not drawn under the status or
        // navigation bars. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom)

            insets
        }

        // Opens the local database and reads the stored user, whose age rating and nickname the
        // requests and analytics use.
        dbHelper = MagazineDatabase(this)
        dbHelper.openDatabase()
        userDetails = dbHelper.userDetails

        // Without an active network the grid stays hidden and setupViews never runs, so no
        // request, adapter or click listener is set up on this visit.
        if (AppUtils.hasActiveTransport(this)) {
            binding.contentLayout.visibility = View.VISIBLE
            binding.noClipsFound.visibility = View.GONE
            setupViews()
        } else {
            binding.contentLayout.visibility = View.GONE
            binding.noClipsFound.visibility = View.VISIBLE
            binding.noClipsFound.text = resources.getString(R.string.no_internet)
        }
    }

    override fun onResume() {
        super.onResume()

        if (dbHelper == null) {
            dbHelper = MagazineDatabase(this)
            dbHelper.openDatabase()
        }
        // Re-reads the user and the token on each resume, so a login made in another screen is
        // seen by the next request.
        userDetails = dbHelper.userDetails

        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)
    }

    /**
     * Order matters here. The hashtag extra must be read before fetchHashtagClips starts, because
     * its background task reads the hashtag field.
     */
    private fun setupViews() {

        supportActionBar?.title = ""

        setupToolbar()

        val userPrefs = UserPrefs.getInstance(this)
        authToken = userPrefs.getUserTokenFrom(this)

        // Get arguments passed to the activity by the intent
        intent?.getStringExtra("hashtag")?.let { hashtag = it }

        // Call the method to fetch the details for selected hashtag
        showLoading()
        // The request starts before the adapter exists. Its result goes into clips, which the
        // adapter below wraps, so the grid shows it either way.
        fetchHashtagClips()

        // A screen_type of "1" gives 2 columns, "2" gives 3, and any other value gives 4.
        // calculateImageHeight in the adapter must keep the same mapping.
        spanCount = when (screenType) {
            "1" -> 2
            "2" -> 3
            else -> 4
        }

        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

        binding.recyclerview.layoutManager = layoutManager
        // No item animator is set, so list refreshes appear without animation.
        binding.recyclerview.itemAnimator = null

        clipsAdapter = ClipsAdapter(clips, this)

        binding.recyclerview.adapter = clipsAdapter

        // Add a scroll listener to the RecyclerView
        binding.recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on each scroll step. It shows the scroll-to-top button once the first visible
            // position plus the visible count reaches 20, and asks for the next page when that sum
            // reaches the item count. Example: with 30 items, a first visible position of 24 and 6
            // children give 30, which triggers a load.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount

                // In a staggered grid each span has its own first visible position. Only the first
                // span's position is used.
                val firstVisibleItem: IntArray? = layoutManager.findFirstVisibleItemPositions(null)
                if (firstVisibleItem != null && firstVisibleItem.isNotEmpty()) {
                    scrollOffset = firstVisibleItem[0]
                }

                if ((visibleItemCount + scrollOffset) >= 20) {
                    binding.btnScrollToTop.visibility = View.VISIBLE
                } else {
                    binding.btnScrollToTop.visibility = View.GONE
                }

                // Load more clips when we have reached the end of the list
                if (visibleItemCount + scrollOffset >= totalItemCount && AppUtils.hasActiveTransport(this@HashTagDetailsActivity)) {
                    // The next page is one past the last page received. With page 0 and totalPages
                    // 3, currentPage becomes 1 and page 1 is requested. Once page 2 has arrived, 3
                    // is not less than 3 and loading stops.
                    currentPage = page
                    currentPage += 1

                    if (totalPages > currentPage) {
                        // Clearing before the call lets the coming response pass the empty-list
                        // check in loadMoreClips.
                        pageClips.clear()
                        if (AppUtils.hasActiveTransport(this@HashTagDetailsActivity)) {
                            loadMoreClips(currentPage)
                        }
                    }
                }
            }
        })

        object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 1f / displayMetrics.densityDpi
            }
        }

        // Jumps straight to the first item without a smooth scroll.
        binding.btnScrollToTop.setOnClickListener(View.OnClickListener { binding.recyclerview.scrollToPosition(0) })
    }

    /**
     * Loads page 0 of the tag's clips in the background, fills the list and the headers, reports
     * the view to analytics and then asks for the follow status.
     */
    private fun fetchHashtagClips() {
        @SuppressLint("StaticFieldLeak") val getHashTags: CoroutineAsyncTask<Void, Void, ReaderClipsResponse?> = object : CoroutineAsyncTask<Void, Void, ReaderClipsResponse?>("getHashTagDetails") {
            override fun doInBackground(vararg voids: Void): ReaderClipsResponse? {
                try {
                    val params: HashMap<String, String> = HashMap()
                    // The first request asks for page 0; later pages come from loadMoreClips.
                    params["page"] = "0"

                    userDetails
                    val ageRating = userDetails!!.ageRating
                    // A missing age rating is replaced by the fixed value below, so the parameter
                    // is always sent.
                    if (ageRating != null) {
                        params["age_rating"] = ageRating
                    } else {
                        params["age_rating"] = "8"
                    }
                    val call = ApiClientFactory().clipService().getClipByHashtag(authToken, hashtag, params)
                    // Any exception, such as a network failure, is printed and becomes a null
                    // result. Retrofit also gives a null body for a non-success HTTP status.
                    val response = call!!.execute()
                    return response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(result: ReaderClipsResponse?) {
                super.onPostExecute(result)
                hideLoading()

                // Only a non-null result on a still-open activity changes the views. On null, the
                // loader is hidden and nothing else happens, including no follow-status fetch.
                if (!this@HashTagDetailsActivity.isFinishing && result != null) {
                    // Line breaks in the tag are shown as spaces in both headers.
                    binding.nickName.text = "#" + hashtag.replace("\n", " ")

                    binding.nickNameToolbar.text = "#" + hashtag.replace("\n", " ")

                    if (result.hits != null && result.hits!!.size > 0) {
                        // The paging fields are read with !!, so a response with hits must also
                        // carry page, nbPages and nextpage.
                        page = result.page!!
                        totalPages = result.nbPages!!
                        nextPage = result.nextpage!!

                        // Loop through the clips of the hashtag and add them to the clips list with attributes such as positions and counts
                        for (clip in result.hits!!) {
                            // Each clip of page 0 records its page and the range 0 to size-1.
                            // Example: 30 hits give firstPosition 0, lastPosition 29 and
                            // totalRecords 30. The adapter treats firstPosition 0 as the first
                            // page.
                            clip.tempPage = page
                            clip.tmpNextPage = nextPage
                            clip.firstPosition = 0
                            clip.lastPosition = result.hits!!.size - 1
                            clip.totalRecords = result.hits!!.size
                            clips.add(clip)
                        }

                        // Set the updated details to the clips adapter
                        clipsAdapter?.updatePageDetails(page, totalPages, hashtag, result.hitsPerPage ?: 30)
                        // A full refresh, since the list may have gone from empty to a whole page.
                        clipsAdapter?.notifyDataSetChanged()

                        // Analytics event for the tag. Clips Available is the list size after this
                        // page, and a missing or empty nickname is reported as "0".
                        val properties = HashMap<String, Any?>()
                        properties["Hashtag"] = hashtag
                        properties["OS"] = "Android"
                        properties["Clips Available"] = clips.size

                        val nick = userDetails.nickName
                        if (nick != null && !nick.isEmpty()) {
                            properties["Profile Name"] = nick
                        } else {
                            properties["Profile Name"] = "0"
                        }
                        AppUtils.trackHashtagViewed(this@HashTagDetailsActivity, properties)

                    } else {
                        // Empty hits keep the grid empty and show the no-clips text. The follow
                        // status is still fetched after this.
                        binding.noClipsFound.visibility = View.VISIBLE
                    }

                    // Fetch the follow status of the hashtag
                    fetchFollowStatus(2)
                }
            }
        }

        getHashTags.execute()
    }

    /**
     * Fetches one later page and appends it to clips. The isLoading flag keeps scroll events that
     * arrive during the request from starting another.
     */
    private fun loadMoreClips(currentPage: Int) {
        if (isLoading) return
        isLoading = true
        showLoading()

        try {
            object : CoroutineAsyncTask<Void, Void, ReaderClipsResponse?>("getRemainingTrendingClips") {
                override fun doInBackground(vararg voids: Void): ReaderClipsResponse? {
                    try {
                        val params = HashMap<String, String>()

                        userDetails
                        val ageRating = userDetails.ageRating
                        if (ageRating != null) {
                            params["age_rating"] = ageRating
                        } else {
                            params["age_rating"] = "8"
                        }
                        // The page number is sent as text, for example "1" for the second page.
                        params["page"] = "" + currentPage

                        val call =
                            ApiClientFactory().clipService().getClipByHashtag(
                                authToken,
                                hashtag,
                                params
                            )
                        val response = call.execute()
                        return response.body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPostExecute(result: ReaderClipsResponse?) {
                    super.onPostExecute(result)
                    // Cleared first, so even a failed request lets the next scroll try again.
                    isLoading = false

                    if (result != null && result.hits != null) {
                        val clipsSize = result.hits?.size

                        // The new page number replaces page, so the next scroll asks for page + 1.
                        page = result.page!!
                        totalPages = result.nbPages!!
                        nextPage = result.nextpage!!

                        // Appends only when the staging list is empty, which the scroll listener's
                        // clear() arranges before each load.
                        if (pageClips.size == 0) {
                            // Loop through the clips of the next page and add them to the clips list with attributes such as positions and counts
                            for (clip in result.hits!!) {
                                clip.tempPage = page
                                clip.tmpNextPage = nextPage
                                // Positions continue from the current list size. Example: with 30
                                // clips loaded and 30 hits, each new clip gets firstPosition 30
                                // and lastPosition 59. The adapter later turns that into
                                // subList(30, 60) for the reader.
                                clip.firstPosition = clips.size
                                clip.lastPosition = clips.size + result.hits!!.size - 1
                                // totalRecords holds the size of this page only, not the size of
                                // the whole list.
                                clip.totalRecords = result.hits!!.size
                                pageClips.add(clip)
                            }

                            clips.addAll(pageClips)

                            // Set the updated details to the clips adapter
                            clipsAdapter?.updatePageDetails(page, totalPages, hashtag, result.hitsPerPage ?: 30)
                            clipsAdapter?.notifyDataSetChanged()

                            hideLoading()
                        }
                    } else {
                        // A null result, or one without hits, hides the loader and leaves the
                        // paging fields as they were. The same page is then requested again at the
                        // next scroll to the end.
                        hideLoading()
                    }
                }
            }.execute()
        } catch (e: IOException) {
            // Only an IOException thrown while creating or starting the task is caught here.
            // Request errors are handled inside doInBackground.
            println(e)
        }
    }

    /**
     * Both loader helpers leave the view alone once the activity is finishing.
     */
    private fun showLoading() {
        if (!this.isFinishing) {
            binding.frameProgressLayout.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        if (!this.isFinishing) {
            binding.frameProgressLayout.visibility = View.GONE
        }
    }

    /**
     * Reads whether the user follows the tag and whether notifications are on, then redraws the
     * follow button and the icon. fetchType then decides the next step. 0 follows the tag if it is
     * not followed yet, 1 calls updateNotificationStatus for a tag that is not followed, and 2
     * (the initial load) only updates the UI.
     */
    @SuppressLint("StaticFieldLeak")
    private fun fetchFollowStatus(fetchType: Int) {
        val fetchHashtagFollowStatus = object : CoroutineAsyncTask<Void, Void, JsonResponse?>("getFollowStatus") {
            override fun doInBackground(vararg params: Void): JsonResponse? {

                try {
                    val call = ApiClientFactory().clipService().getHashtagFollowStatus(authToken, hashtag)
                    val response = call!!.execute()
                    return response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(jsonResponse: JsonResponse?) {
                super.onPostExecute(jsonResponse)

                // Hides the loader shown by onActivityResult, even when the request failed.
                hideLoading()

                if ((!this@HashTagDetailsActivity.isFinishing) && (jsonResponse != null)) {
                    notificationSetting = jsonResponse.notification

                    // Only the exact value "all" lights the icon. A null value compares unequal
                    // and shows notifications as off.
                    if (notificationSetting.equals("all")) {
                        binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)
                    } else {
                        binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                    }

                    if (jsonResponse.isFollow) {
                        followStatus = 1

                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.blue_stroke_background)
                        binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.magColor))
                        binding.followButton.text = resources.getString(R.string.following)
                    } else {
                        followStatus = 2

                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.edittext_rect)
                        // Any night mode other than MODE_NIGHT_YES, including follow-system, gives
                        // the grey text colour.
                        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                            binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.white87))
                        } else {
                            binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.new_grey))
                        }
                        binding.followButton.text = resources.getString(R.string.follow)
                    }

                    // The return keeps fetchType 0 from also reaching the notification branch.
                    // Both branches act only when the tag is not followed, so a user who already
                    // follows sees just the refreshed state.
                    if (fetchType == 0 && followStatus != null && followStatus == 2) {
                        toggleFollow()
                        return
                    }

                    if (fetchType == 1 && followStatus != null && followStatus == 2) {
                        updateNotificationStatus()
                    }
                }
            }
        }
        fetchHashtagFollowStatus.execute()
    }

    /**
     * Flips the notification setting in onPreExecute and sends the new value to the server.
     * Turning notifications on also shows the tag as followed and confirms it with a snackbar.
     */
    private fun updateNotificationStatus() {
        val changeNotificationStatus = object : CoroutineAsyncTask<Void, Void, JsonResponse?>("notificationStatusChange") {
            override fun doInBackground(vararg params: Void): JsonResponse? {
                try {
                    val postParams = JSONObject()
                    // The body carries the value set in onPreExecute, for example
                    // {"notification":"all"} after notifications are turned on.
                    postParams.put("notification", notificationSetting)
                    val body: RequestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), postParams
                        .toString()
                    )

                    val changeNotificationStatus = ApiClientFactory().clipService()
                        .followHashtagNotification(authToken, hashtag, body)

                    val response = changeNotificationStatus!!.execute()
                    return response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()

                // Switch the notification state in the UI before the request completes
                if (notificationSetting.equals("all")) {
                    // Any value other than "all", including null, counts as off and is switched to
                    // "all" in the else branch.
                    notificationSetting = "none"
                    binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                } else {
                    notificationSetting = "all"
                    binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)

                    // Turning notifications on also sets followStatus to 1. A later follow tap
                    // therefore takes the unfollow path.
                    followStatus = 1
                    binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.blue_stroke_background)
                    binding.followButton.setTextColor(resources.getColor(R.color.magColor))
                    binding.followButton.text = "Following"

                    showSnackbar(resources.getString(R.string.get_notified_hashtag) + hashtag)
                }
            }

            override fun onPostExecute(jsonResponse: JsonResponse?) {
                super.onPostExecute(jsonResponse)
                // The reply does not change the state switched in onPreExecute; only the loader is
                // hidden.
                if (!this@HashTagDetailsActivity.isFinishing) {
                    if ((jsonResponse != null) && (jsonResponse.status != null)) {
                        if (jsonResponse.status == "Success") {
                        }
                    }
                    hideLoading()
                }
            }
        }
        changeNotificationStatus.execute()
    }

    /**
     * Switches the tag between followed and not followed. onPreExecute flips the UI and
     * followStatus and saves the old values. doInBackground sends follow or unfollow based on the
     * new value, and onPostExecute restores the saved values when no reply body came back.
     */
    private fun toggleFollow() {
        @SuppressLint("StaticFieldLeak") val fetchHashtagUserFollowStatus: CoroutineAsyncTask<Void, Void, JsonResponse?> =
            object : CoroutineAsyncTask<Void, Void, JsonResponse?>("changeFollowStatus") {
                // Snapshot of the state before the tap. It is kept per task, so a failed request
                // undoes only its own change.
                private var previousFollowStatus: Int? = null
                private var previousNotification: String? = null

                override fun doInBackground(vararg params: Void): JsonResponse? {
                    try {
                        val call: Call<JsonResponse>

                        // Tests the value already flipped in onPreExecute. Anything other than 1
                        // here means the tap turned following off, so the unfollow event and
                        // request are sent. Example: a followed tag (1) becomes 2 in onPreExecute
                        // and lands in this branch.
                        if (followStatus == null || followStatus != 1) {
                            val properties = HashMap<String, String>()
                            properties["OS"] = "Android"
                            properties["Engagement"] = "HashP - Unfollow Click"
                            properties["Page"] = "Hashtag Page"
                            AppUtils.trackEngagement(this@HashTagDetailsActivity, properties)

                            val hashtagEvent = HashMap<String, Any?>()
                            hashtagEvent["Hashtag"] = hashtag
                            hashtagEvent["OS"] = "Android"
                            hashtagEvent["Clips Available"] = clipsAdapter?.itemCount
                            hashtagEvent["Profile Name"] = userDetails.nickName
                            AppUtils.trackHashtagUnfollowed(
                                this@HashTagDetailsActivity,
                                hashtagEvent
                            )
                            call = ApiClientFactory().clipService()
                                .unFollowHashtag(authToken, hashtag)
                        } else {
                            // Reached only when onPreExecute set followStatus to 1, which means
                            // the tag was not followed before the tap.
                            val properties = HashMap<String, String>()
                            properties["OS"] = "Android"
                            properties["Engagement"] = "HashP - Follow Click"
                            properties["Page"] = "Hashtag Page"
                            AppUtils.trackEngagement(this@HashTagDetailsActivity, properties)

                            val hashtagEvent = HashMap<String, Any?>()
                            hashtagEvent["Hashtag"] = hashtag
                            hashtagEvent["OS"] = "Android"
                            hashtagEvent["Clips Available"] = clipsAdapter?.itemCount
                            hashtagEvent["Profile Name"] = userDetails.nickName
                            AppUtils.trackHashtagFollowed(this@HashTagDetailsActivity, hashtagEvent)
                            call = ApiClientFactory().clipService()
                                .followHashtag(authToken, hashtag)
                        }

                        // An exception returns null, and a non-success HTTP status also gives a
                        // null body. Both cases roll back in onPostExecute.
                        val response = call.execute()
                        return response.body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return null
                }

                override fun onPreExecute() {
                    super.onPreExecute()

                    // Switch the follow state in the UI before the request completes
                    previousFollowStatus = followStatus
                    previousNotification = notificationSetting
                    // Any state other than 2, including null, is treated as followed and turned
                    // into not followed. Unfollowing also shows notifications as off and sets them
                    // to "none".
                    if (followStatus == null || followStatus != 2) {
                        binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                        notificationSetting = "none"
                        followStatus = 2

                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.edittext_rect)
                        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                            binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.white87))
                        } else {
                            binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.new_grey))
                        }
                        binding.followButton.text = resources.getString(R.string.follow)
                    } else {
                        // From not followed (2) the tag becomes followed. notificationSetting is
                        // left as it was.
                        followStatus = 1
                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.blue_stroke_background)
                        binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.magazineColor))
                        binding.followButton.text =
                            resources.getString(R.string.following)

                        showSnackbar(
                            resources.getString(R.string.start_seeing_hashtag) + " " + hashtag
                        )
                    }
                }

                override fun onPostExecute(jsonResponse: JsonResponse?) {
                    super.onPostExecute(jsonResponse)
                    hideLoading()

                    // A failed request restores the state shown before the click.
                    if ((!isFinishing) && (jsonResponse == null)) {
                        followStatus = previousFollowStatus
                        notificationSetting = previousNotification
                        // Redraws the button and the icon from the restored fields.
                        showFollowState()
                    }

                    if ((!isFinishing) && (jsonResponse != null)) {
                        if (jsonResponse.status != null) {
                            if (jsonResponse.status == "Success") {
                            }
                        }
                    }
                }
            }
        fetchHashtagUserFollowStatus.execute()
    }

    /**
     * Draws the follow button and the notification icon from followStatus and notificationSetting
     * alone, so state restored after a failed toggle looks as it did before the tap. A null
     * followStatus is drawn as not followed.
     */
    private fun showFollowState() {
        binding.notificationIcon.setImageResource(if (notificationSetting.equals("all")) R.drawable.notification_outline_blue else R.drawable.notification_outline)
        if (followStatus == 1) {
            binding.followButton.background = ContextCompat.getDrawable(this, R.drawable.blue_stroke_background)
            binding.followButton.setTextColor(ContextCompat.getColor(this, R.color.magColor))
            binding.followButton.text = resources.getString(R.string.following)
        } else {
            binding.followButton.background = ContextCompat.getDrawable(this, R.drawable.edittext_rect)
            binding.followButton.setTextColor(ContextCompat.getColor(this, if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) R.color.white87 else R.color.new_grey))
            binding.followButton.text = resources.getString(R.string.follow)
        }
    }

    /**
     * Shows a long snackbar on the coordinator layout with a dark grey background. The text view
     * is looked up by the Material snackbar_text id so its text can be made white.
     */
    private fun showSnackbar(message: String) {
        val snackbar =
            Snackbar.make(binding.coordinateLayout, message, Snackbar.LENGTH_LONG)
        val snackbarView: View = snackbar.view
        snackbarView.setBackgroundColor(Color.DKGRAY)
        val textView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Wires the back buttons, the follow and notification taps and the collapsing-title behaviour.
     * It is called only from setupViews, so none of it is set up when the activity opens offline.
     */
    fun setupToolbar() {
        val tf = Typeface.createFromAsset(this.assets, "trendz_clips_new.ttf")

        // Both back targets finish with the same reverse transition that onBackPressed uses.
        binding.back.setOnClickListener(View.OnClickListener {
            finish()
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        })

        binding.layoutBack.setOnClickListener(View.OnClickListener {
            finish()
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        })

        // Taps are ignored while offline. A user counts as signed in when userID is non-null, not
        // empty and not "0". A signed-in user without a nickname goes to setup (request 124), and
        // a signed-out user goes to login (request 123).
        binding.notificationIcon.setOnClickListener(View.OnClickListener {
            if (AppUtils.hasActiveTransport(this@HashTagDetailsActivity)) {
                if (dbHelper == null) {
                    dbHelper = MagazineDatabase(this)
                    dbHelper.openDatabase()
                }
                userDetails = dbHelper.userDetails

                if ((userDetails != null) && (userDetails.userID != null) && !userDetails.userID.equals(
                        "0"
                    ) && !userDetails.userID.equals("")
                ) {
                    if ((userDetails.nickName != null) && !userDetails.nickName.equals(
                            ""
                        )
                    ) {
                        authToken =
                            UserPrefs.getInstance(this@HashTagDetailsActivity).getUserTokenFrom(
                                this@HashTagDetailsActivity
                            )

                        // The event names the action about to happen, so a setting that is
                        // currently "all" logs a disable click.
                        if (notificationSetting.equals("all")) {
                            val engagement = HashMap<String, String>()
                            engagement["OS"] = "Android"
                            engagement["Engagement"] = "HashP - Notification Disabled Click"
                            engagement["Page"] = "Hashtag Page"
                            AppUtils.trackEngagement(this@HashTagDetailsActivity, engagement)
                        } else {
                            val engagement = HashMap<String, String>()
                            engagement["OS"] = "Android"
                            engagement["Engagement"] = "HashP - Notification Enabled Click"
                            engagement["Page"] = "Hashtag Page"
                            AppUtils.trackEngagement(this@HashTagDetailsActivity, engagement)
                        }

                        // The token was refreshed just above, so the request uses the current
                        // login.
                        updateNotificationStatus()
                        return@OnClickListener
                    } else {
                        // False sends the return path in onActivityResult to fetchFollowStatus(1),
                        // which resumes the notification action.
                        pendingFollow = false
                        startActivityForResult(
                            Intent(
                                this@HashTagDetailsActivity,
                                GetStartedClipsActivity::class.java
                            ), 124
                        )
                        overridePendingTransition(R.anim.enter, R.anim.exit)
                        return@OnClickListener
                    }
                } else {
                    pendingFollow = false
                    val loginIntent = Intent(
                        this@HashTagDetailsActivity,
                        LoginNewActivity::class.java
                    )
                    loginIntent.putExtra("fromActivity", "Register")
                    startActivityForResult(loginIntent, 123)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return@OnClickListener
                }
            }
        })

        // Uses the same sign-in checks as the notification icon.
        binding.followButton.setOnClickListener(View.OnClickListener {
            if (AppUtils.hasActiveTransport(this@HashTagDetailsActivity)) {
                if (dbHelper == null) {
                    dbHelper = MagazineDatabase(this)
                    dbHelper.openDatabase()
                }
                userDetails = dbHelper.userDetails

                if ((userDetails != null) && (userDetails.userID != null) && !userDetails.userID.equals(
                        "0"
                    ) && !userDetails.userID.equals("")
                ) {
                    if ((userDetails.nickName != null) && !userDetails.nickName.equals(
                            ""
                        )
                    ) {
                        authToken =
                            UserPrefs.getInstance(this@HashTagDetailsActivity).getUserTokenFrom(
                                this@HashTagDetailsActivity
                            )

                        toggleFollow()
                        return@OnClickListener
                    } else {
                        // True makes a completed login or setup lead to fetchFollowStatus(0),
                        // which follows the tag if it is not followed yet.
                        pendingFollow = true
                        startActivityForResult(
                            Intent(
                                this@HashTagDetailsActivity,
                                GetStartedClipsActivity::class.java
                            ), 124
                        )
                        overridePendingTransition(R.anim.enter, R.anim.exit)
                        return@OnClickListener
                    }
                } else {
                    pendingFollow = true
                    val loginIntent: Intent = Intent(
                        this@HashTagDetailsActivity,
                        LoginNewActivity::class.java
                    )
                    loginIntent.putExtra("fromActivity", "Register")
                    startActivityForResult(loginIntent, 123)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return@OnClickListener
                }
            }
        })

        // Shows the small toolbar title only while the app bar is fully collapsed.
        binding.appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var isShow: Boolean = false
            private var scrollRange: Int = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is read on the first offset event and reused after that.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range. With a
                // range of 300, an offset of -300 sums to 0 and shows the title, and the next
                // other offset hides it once.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true
                    binding.nickNameToolbar.visibility = View.VISIBLE
                } else if (isShow) {
                    isShow = false
                    binding.nickNameToolbar.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Reloads the user and the token first, since the login or setup screens may have changed
     * them, then resumes the action recorded in pendingFollow. Login (123) must return 111 and
     * setup (124) must return 125; other codes do nothing beyond the reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (dbHelper == null) {
            dbHelper = MagazineDatabase(this)
            dbHelper.openDatabase()
        }
        userDetails = dbHelper.userDetails

        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)

        if ((requestCode == 123) && (resultCode == 111)) {
            // Mark the clips login in the preferences when the user has an id
            if ((userDetails.userID != null) && (userDetails.userID.length != 0) && !userDetails.userID.equals("0")) {
                UserPrefs.getInstance(this).setLoginTClips(true)
            }

            // A login that left no nickname goes on to setup with request 124. Its 125 result
            // comes back here to finish the action.
            if ((userDetails.userID != null) && (userDetails.userID.length != 0) && !userDetails.userID.equals(
                    "0"
                ) && (userDetails.nickName != null) && (userDetails.nickName != "")
            ) {
                // Show the loading view and make the API call to check follow status
                showLoading()

                if (pendingFollow) {
                    fetchFollowStatus(0)
                } else {
                    fetchFollowStatus(1)
                }
            } else {
                startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), 124)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
            // The return keeps the request-124 check below from running for a login result.
            return
        }
        if (requestCode == 124 && resultCode == 125) {
            // No user check is made here; the setup result code alone leads to the status fetch.
            showLoading()

            if (pendingFollow) {
                fetchFollowStatus(0)
            } else {
                fetchFollowStatus(1)
            }
        }
    }

    /**
     * Binds clips from the activity's list into staggered-grid cards. The list is the activity's
     * own instance and is not copied. Page details arrive through updatePageDetails and go to the
     * reader when a card is tapped. The context must be a HashTagDetailsActivity, because the card
     * click casts it to one.
     */
    class ClipsAdapter(private var clipItems: ArrayList<ReaderClips>, private val context: Context) : RecyclerView.Adapter<ClipsAdapter.ClipViewHolder>() {

        /**
         * Looks up every child view once per inflated card. The !! makes a layout that lacks any
         * of these ids fail when the holder is created.
         */
        class ClipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val clipImage: ImageView = view.findViewById<ImageView>(R.id.img)!!
            val cardView: CardView = view.findViewById<CardView>(R.id.cardview)!!
            val profilePic: ImageView = view.findViewById<ImageView>(R.id.profilePic)!!
            val profileName: TextView = view.findViewById<TextView>(R.id.profileName)!!
            val profilePosted: TextView = view.findViewById<TextView>(R.id.profilePosted)!!
            val likesCount: TextView = view.findViewById<TextView>(R.id.likesCount)!!
            val likesSymbol: ImageView = view.findViewById<ImageView>(R.id.likesSymbol)!!
            val contentLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.contentLayout)!!
        }

        private var typeface: Typeface? = null
        private var profileGlideOptions: RequestOptions? = null
        private var thumbGlideOptions: RequestOptions? = null
        /**
         * Screen metrics for calculateImageHeight, set in onCreateViewHolder.
         */
        private var displayMetrics: DisplayMetrics? = null
        private var page = 0
        private var totalPages = 0
        private var hashtagName = ""
        /**
         * Page size from the last response (30 when the server sent none), passed on to the
         * reader.
         */
        private var hitsPerPage = 0

        private var screenType: String = ""

        override fun getItemCount(): Int {
            Log.e("item_size", clipItems.size.toString())

            return clipItems.size
        }

        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * The options, metrics and screenType are rebuilt each time a holder is created.
         * onBindViewHolder reads the Glide options with !!, which works because RecyclerView
         * creates a holder before it binds one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
            typeface = Typeface.createFromAsset(context.assets, "trending_clips_icon_new.ttf")
            profileGlideOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ColorDrawable(Color.TRANSPARENT)).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate().dontTransform()
            thumbGlideOptions = RequestOptions().placeholder(R.drawable.user_place_holder).circleCrop()
            displayMetrics = context.resources.displayMetrics
            screenType = context.resources.getString(R.string.screen_type)

            // Inflate the clip item layout
            val view = LayoutInflater.from(context).inflate(R.layout.feeds_item_list, parent, false)
            return ClipViewHolder(view)
        }

        /**
         * Fills one card from clipItems[i] and sets the tap handlers for the profile row and the
         * card.
         */
        override fun onBindViewHolder(holder: ClipViewHolder, i: Int) {
            // Set color code for the background
            val colorCode = if (!(clipItems[i].color_code == null || clipItems[i].color_code.equals("", ignoreCase = true))) Color.parseColor(clipItems[i].color_code) else ContextCompat.getColor(context, R.color.grey)
            holder.clipImage.setBackgroundColor(colorCode)

            // Set image height if available
            if (clipItems[i].image_height != null && !clipItems[i].image_height.equals("0", ignoreCase = true)) {
                // The height follows the image's aspect ratio at the column width, so a clip with
                // a non-zero height must also have a width.
                val layoutParams = holder.clipImage.layoutParams
                val height = calculateImageHeight(
                    clipItems[i].image_height!!.toFloat(),
                    clipItems[i].image_width!!.toFloat()
                )
                layoutParams.height = height.toInt()
                holder.clipImage.requestLayout()
            }

            // Load thumbnails
            var thumbNail: String? = null
            if (clipItems[i].thumb_image != null) {
                // Each backslash-slash pair in the URL becomes a plain slash before the image is
                // loaded.
                thumbNail = clipItems[i].thumb_image!!.replace("\\/", "/")
            }

            var profilePicNail: String? = null
            if (clipItems[i].profile_thumb != null) {
                profilePicNail = clipItems[i].profile_thumb!!.replace("\\/", "/")
            }

            // Glide load image
            Glide.with(context).load(thumbNail).apply(profileGlideOptions!!).into(holder.clipImage)

            // Load profile pic
            Glide.with(context).load(profilePicNail).apply(thumbGlideOptions!!).into(holder.profilePic)

            // Set user nickname
            holder.profileName.text = clipItems[i].nickname ?: "guest"

            // Set engagement stats
            holder.likesCount.text = clipItems[i].total_likes
            holder.likesCount.visibility = View.VISIBLE
            holder.likesSymbol.visibility = View.VISIBLE

            // Process clip time for profile posted
            var profileTime: String? = null
            // ad holds a Unix time in seconds. A missing or empty value leaves profileTime null,
            // so the posted text is cleared.
            if (clipItems[i].ad != null && !clipItems[i].ad.equals("")) {
                val unixTime = clipItems[i].ad!!.toLong()
                profileTime = formatTimeAgo(unixTime)
            }

            // Set profile stats
            holder.contentLayout.visibility = View.VISIBLE
            holder.profilePic.visibility = View.VISIBLE
            holder.profileName.text = clipItems[i].nickname ?: "guest"

            val isVerified = clipItems[i].isVerifiedProfile

            // The badge is set or cleared on every bind, so a recycled view does not keep the
            // previous clip's tick.
            if (isVerified) {
                holder.profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0)
            } else {
                // Clear the verified badge
                holder.profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            holder.profilePosted.visibility = View.VISIBLE
            holder.profilePosted.text = profileTime

            // Uses adapterPosition at click time to pick the profile, and casts the context to
            // Activity so it can be started for a result.
            holder.contentLayout.setOnClickListener {
                val intent = Intent(context, ClipProfileActivity::class.java)
                intent.putExtra("nick_name", clipItems[holder.adapterPosition].nickname)
                (context as Activity).startActivityForResult(intent, ClipProfileActivity.profileRefreshCode)
                context.overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            holder.cardView.setOnClickListener {
                val engagement = HashMap<String, String>()
                engagement["OS"] = "Android"
                engagement["Engagement"] = "HashP - Clips Click"
                engagement["Landing Page"] = "Clips Page"
                engagement["Page"] = "Hashtag Page"
                AppUtils.trackEngagement(context, engagement)

                // Pass the first page or the page of the selected clip to the reader
                val readerClips = ArrayList<ReaderClips>()
                // firstPosition 0 marks first-page clips, which send up to the first 30 items.
                // Later pages send exactly their own range. Example: a clip with positions 30 to
                // 59 sends subList(30, 60), which is 30 clips.
                if (clipItems[i].firstPosition == 0) {
                    readerClips.addAll(clipItems.take(30))
                } else {
                    readerClips.addAll(clipItems.subList(clipItems[i].firstPosition, clipItems[i].lastPosition + 1))
                }

                val clipReaderIntent = Intent(context, TrendingClipsReaderActivity::class.java)
                // item_position is the absolute adapter position, while trending_clips holds only
                // the slice built above.
                clipReaderIntent.putExtra("item_position", holder.adapterPosition)
                clipReaderIntent.putExtra("isPagination", false)
                clipReaderIntent.putExtra("from", "hashtag")
                clipReaderIntent.putExtra("page", clipItems[i].tempPage)
                clipReaderIntent.putExtra("next_page", clipItems[i].tmpNextPage)
                clipReaderIntent.putExtra("total_pages", totalPages)
                clipReaderIntent.putExtra("nickname", hashtagName)
                clipReaderIntent.putExtra("hits_per_page", hitsPerPage)
                clipReaderIntent.putParcelableArrayListExtra("trending_clips", readerClips)
                clipReaderIntent.putExtra("total_records", clipItems[i].totalRecords)
                context.startActivity(clipReaderIntent)
                (context as HashTagDetailsActivity).overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }


        /**
         * Turns a Unix time in seconds into a relative label. Each unit uses whole-number
         * division, so values round down: 5400 s gives 90 minutes and 1 hour, which yields "1 hr
         * ago". 200000 s gives 2 days. At 120 days or more the month and year are shown, and a
         * future time gives a negative difference and "just now".
         */
        fun formatTimeAgo(unixTime: Long): String {
            val nowUnix = Calendar.getInstance().timeInMillis / 1000

            val diffTime = nowUnix - unixTime
            val minutes = (diffTime / 60).toFloat().roundToInt()
            val hours = (diffTime / 3600).toFloat().roundToInt()
            val days = (diffTime / 86400).toFloat().roundToInt()

            return when {
                diffTime < 60 -> "${context.resources.getString(R.string.just_now)}"
                minutes < 60 -> if (minutes == 1) "1 ${context.resources.getString(R.string.min_ago)}" else "$minutes ${context.resources.getString(R.string.mins_ago)}"
                hours < 24 -> if (hours == 1) "1 ${context.resources.getString(R.string.hr_ago)}" else "$hours ${context.resources.getString(R.string.hrs_ago)}"
                // Reached only with at least 24 hours, so days is exactly 1 here.
                days <= 1 -> "1 ${context.resources.getString(R.string.day_ago)}"
                days < 7 -> "$days ${context.resources.getString(R.string.days_ago)}"
                days < 14 -> "1 ${context.resources.getString(R.string.week_ago)}"
                days < 21 -> "2 ${context.resources.getString(R.string.weeks_ago)}"
                days < 31 -> "3 ${context.resources.getString(R.string.weeks_ago)}"
                days < 61 -> "1 ${context.resources.getString(R.string.month_ago)}"
                days < 91 -> "2 ${context.resources.getString(R.string.months_ago)}"
                days < 120 -> "3 ${context.resources.getString(R.string.months_ago)}"
                else -> DateFormat.format("MMM yyyy", unixTime * 1000L).toString()
            }
        }

        /**
         * Scales the image height to the column width. Example: a 1080 px screen at density 2.625
         * loses 92 px to the margin, leaving 988 px. Divided into 2 columns that gives 494
         * (integer division), and the ratio 494 / 720 is about 0.686. A 720 x 1280 image therefore
         * gets about 878 px.
         */
        private fun calculateImageHeight(imgHeight: Float, imgWidth: Float): Float {
            val screenHeight = displayMetrics?.heightPixels ?: 0
            val screenWidth = displayMetrics?.widthPixels?.minus(dpToPx(35)) ?: 0

            // Use dynamic spanCount logic
            val spanCount = when (screenType) {
                "1" -> 2
                "2" -> 3
                else -> 4
            }

            val columnWidth = screenWidth / spanCount
            val ratio = columnWidth / imgWidth
            return imgHeight * ratio
        }

        fun dpToPx(dp: Int): Int {
            // The density factor keeps its fraction, so 420 dpi gives 2.625 and 35 dp becomes 92 px.
            return Math.round(dp * context.resources.displayMetrics.density)
        }

        /**
         * Called after each page arrives. It stores the paging values that the next card tap
         * passes to the reader.
         */
        fun updatePageDetails(page: Int, totalPages: Int, nickname: String, hitsPerPage: Int) {
            this.page = page
            this.totalPages = totalPages
            this.hashtagName = nickname
            this.hitsPerPage = hitsPerPage
        }
    }

    /**
     * Uses the same reverse transition as the toolbar back buttons.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

}
