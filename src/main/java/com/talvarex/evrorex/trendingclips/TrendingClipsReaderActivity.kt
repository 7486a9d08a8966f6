/*
 * Shows a swipeable pager of clip images together with the posting user's details, like count,
 * featured star, comments and a way to open the clip's magazine issue. onCreate reads the clip
 * list and paging state from intent extras, or loads a single clip or its comments by id for some
 * sources. initialization then wires the click listeners and the ClipPagerAdapter, and
 * bindCurrentClip refreshes the header views for `position` each time a page is selected. Like and
 * feature toggles run CoroutineAsyncTask network calls that update the shared `clips` entry and
 * its buttons. Reaching the last page while a next-page cursor exists calls loadNextPage and
 * fetchClips, which append the next batch to the adapter; sharing renders an off-screen layout to
 * a JPEG and offers it through a chooser.
 */
package com.talvarex.evrorex.trendingclips

import app.evrorex.client.AppShareHelper
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.talvarex.evrorex.CommentsActivity
import com.talvarex.evrorex.FollowersListActivity
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SplashActivity
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.ReportDialogFragment
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Like
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.ReaderSearchConnectResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.CustomViewPagerNew
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular
import com.talvarex.evrorex.views.TouchImageView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import androidx.core.content.ContextCompat
import app.database.MagazineDatabase
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import retrofit2.Call
import retrofit2.Response
import pager.PageTransformer

class TrendingClipsReaderActivity : AppCompatActivity(), HashTagHelper.HashTagListener,
    ReportDialogFragment.ReportListener {

    /**
     * Absolute index of the opened clip across all pages, read from the "item_position" extra. It
     * is used only to derive `position` in onCreate.
     */
    private var initialPosition = 0

    /**
     * Index into `clips` of the clip whose details fill the header. onPageSelected updates it, and
     * every click handler, like call and share reads `clips[position]`, so it has to stay inside
     * the list bounds.
     */
    private var position = 0
    /**
     * Starts from the "page" extra and is overwritten from each fetchClips reply. loadNextPage
     * counts forward from it.
     */
    internal var page = 0
    /**
     * Upper bound for pagination. loadNextPage fetches only while it is greater than the
     * incremented page number, and the "home" source forces it to 2 on the first call.
     */
    internal var totalPages = 0
    private var totalRecords = 0
    /**
     * Defaults to 30 when the extra is absent. It is used only to turn the absolute
     * `initialPosition` into a page-relative index.
     */
    private var hitsPerPage = 30

    /**
     * Starts at 1 for the first shown clip and is incremented on each online page selection.
     */
    private var viewCount = 1
    /**
     * Chooses the start-up path in onCreate, the back behaviour in onBackPressed, the fetch type
     * in loadNextPage and extra flags passed to CommentsActivity.
     */
    internal var source = ""
    private var nickname = ""
    /**
     * Server cursor sent as "nextpage" in every ClipRequestParams map. fetchClips replaces it from
     * each reply, and an empty value stops onPageSelected from asking for more.
     */
    private var nextPage = ""
    /**
     * Clip id from the intent, used by the sources that load a single clip or its comments by id.
     */
    private var cid = ""
    /**
     * Filled from the "mag_temp_selected" preference in initialization and sent as "cat" by the
     * feed and for-you parameter maps.
     */
    private var categoryIds = ""
    private var searchQuery = ""
    /**
     * The list the pager shows. ClipPagerAdapter.getCount reads this field directly, and addClips
     * appends fetched hits to it, so it is shared between the activity and the adapter.
     */
    internal var clips = ArrayList<ReaderClips>()
    /**
     * Holds the most recently fetched batch. loadNextPage clears it before each request, and
     * fetchClips appends a reply only while it is still empty.
     */
    private var remainingClips = ArrayList<ReaderClips>()
    /**
     * Maps a pager index to the TouchImageView that instantiateItem created for it. destroyItem
     * removes the entry, and shareClipImage reads the entry for the current item.
     */
    private var imageViews = HashMap<Int, ImageView>()
    private var token = ""
    /**
     * Forwarded as "totalcomments" to CommentsActivity when it is non-empty and not "0".
     */
    internal var totalComments = ""
    /**
     * Last value passed to setLikeCount. onLikesCountClicked opens the likers list only when it is
     * not "0".
     */
    private var likesCount = "0"
    /**
     * Set true by checkLikeStatus when the server reports a featured value of "true" or "false".
     * bindCurrentClip uses it to repeat the like-status query for clips that are already
     * favourited locally.
     */
    private var isLoginHash = false
    private var isPagination = false
    /**
     * Lets loadNextPage force `totalPages` to 2 exactly once for the "home" source.
     */
    private var isFirstLoad = true
    private var shouldFetch = true

    /**
     * Each view is looked up on first access and then cached. None of them may be touched before
     * setContentView in onCreate, because the lookup would find nothing and the non-null type
     * would fail.
     */
    internal val contentLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.contentLayout) }
    internal val commentCountText: TextView by lazy { findViewById<TextView>(R.id.txtCommentCount) }
    private val magazineNameText: TextView by lazy { findViewById<TextView>(R.id.txtMagazineName) }
    private val closeReaderLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutCloseReader) }
    private val commentButton: ImageView by lazy { findViewById<ImageView>(R.id.currentClipComment) }
    private val likesCountText: TextView by lazy { findViewById<TextView>(R.id.txtLikesCount) }
    private val magazineNameButton: Button by lazy { findViewById<Button>(R.id.btnMagazineName) }
    private val openProfileLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutOpenProfile) }
    private val starLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.starLayout) }
    private val shareButton: ImageView by lazy { findViewById<ImageView>(R.id.currentClipShare) }
    internal val statusText: TextView by lazy { findViewById<TextView>(R.id.txtStatus) }
    private val clipsPager: CustomViewPagerNew by lazy { findViewById<CustomViewPagerNew>(R.id.trendingClipsViewPager) }
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val userImage: ImageView by lazy { findViewById<ImageView>(R.id.imgUser) }
    private val nicknameText: TextView by lazy { findViewById<TextView>(R.id.txtNickName) }
    private val timePostedText: TextView by lazy { findViewById<TextView>(R.id.txtTimePosted) }
    private val descriptionText: TextView by lazy { findViewById<TextView>(R.id.txtDescription) }
    private val progressMessageText: TextView by lazy { findViewById<TextView>(R.id.txtProgressMsg) }
    private val readerProgressLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.readerProgreeLayout) }
    private val favButton: ImageView by lazy { findViewById<ImageView>(R.id.currentClipFav) }
    private val starButton: ImageView by lazy { findViewById<ImageView>(R.id.currentClipStar) }
    /**
     * Assigned only in initialization. fetchClips appends new batches through it.
     */
    private lateinit var swipePagerAdapter: ClipPagerAdapter

    /**
     * Opened in onCreate if needed. `userDetails_m` is re-read from it in onActivityResult,
     * onResume and bindCurrentClip, so a login made on another screen shows up here.
     */
    private lateinit var database_m: MagazineDatabase
    private lateinit var userDetails_m: UserDetails

    private lateinit var localStore: ImageLoader

    /**
     * Working copy of `page` in loadNextPage, which pre-increments it before comparing with
     * `totalPages`.
     */
    private var page_no = 0

    /**
     * "1" selects the phone layout, portrait lock and page margin; onResume and onPageSelected
     * report "1" as "Mobile" and anything else as "Tablet".
     */
    private var screenType = ""


    override fun onBackPressed() {
        // Coming from comments, the home activity is started with CLEAR_TOP and SINGLE_TOP, so
        // activities above an existing home instance are cleared. This one then finishes, and the
        // early return skips the exit animation.
        if (source == "comments") {
            val intent = Intent(this@TrendingClipsReaderActivity, HomeActivity::class.java);
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            super.onBackPressed()
            return
        } else {
            // Finishing the root activity would end the task, so SplashActivity is started before
            // this activity finishes.
            if (isTaskRoot) {
                val intent = Intent(this@TrendingClipsReaderActivity, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                super.onBackPressed()
            } else {
                // When another activity of the app started this one, it receives RESULT_OK before
                // this activity finishes.
                setResult(RESULT_OK)
                super.onBackPressed()
            }
        }

        // The exit animation is applied only on the non-comments paths, because the comments path
        // returns earlier.
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Reports a page view as soon as the activity is created, before any clip data is read.
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Page"] = "Clips Page"
        AppUtils.trackPageView(this@TrendingClipsReaderActivity, screenSelected)
        screenType = resources.getString(R.string.screen_type)
        // screen_type "1" locks the orientation to portrait and, below, picks the phone layout;
        // any other value uses the tablet layout and keeps rotation free.
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        if (screenType == "1") {
            setContentView(R.layout.activity_trending_clips_reader)
        } else {
            setContentView(R.layout.activity_trending_clips_reader_tab)
        }


        // The database is opened here because bindCurrentClip, onResume and the favourite checks
        // all read `userDetails_m` from it.
        database_m = MagazineDatabase(this@TrendingClipsReaderActivity)
        val isDatabaseOpen = database_m.database.isOpen
        if (!isDatabaseOpen) database_m.openDatabase()
        userDetails_m = database_m.userDetails
        localStore = ImageLoader(
            applicationContext
        )

        initialPosition = intent.getIntExtra("item_position", 0);

        // The token is read once here and again in onActivityResult and onResume. Every like,
        // feature and like-status call sends the value it holds at that moment.
        token = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getUserTokenFrom(this@TrendingClipsReaderActivity)
        // Each extra is read only when present, so an absent extra leaves the field default in
        // place, for example 30 hits per page.
        if (intent.hasExtra("trending_clips")) {
            clips = intent?.getParcelableArrayListExtra("trending_clips") ?: ArrayList()
        }
        if (intent.hasExtra("from")) {
            source = intent.getStringExtra("from") ?: ""
        }
        if (intent.hasExtra("page")) {
            page = intent.getIntExtra("page", 0)
        }
        if (intent.hasExtra("next_page")) {
            nextPage = intent.getStringExtra("next_page") ?: ""
        }
        if (intent.hasExtra("total_pages")) {
            totalPages = intent.getIntExtra("total_pages", 0)
        }
        if (intent.hasExtra("nickname")) {
            nickname = intent.getStringExtra("nickname") ?: ""
        }
        if (intent.hasExtra("cid")) {
            cid = intent.getStringExtra("cid") ?: ""
        }
        if (intent.hasExtra("total_records")) {
            totalRecords = intent.getIntExtra("total_records", 0)
        }
        if (intent.hasExtra("hits_per_page")) {
            hitsPerPage = intent.getIntExtra("hits_per_page", 30)
        }
        if (intent.hasExtra("query")) {
            searchQuery = intent.getStringExtra("query") ?: ""
        }

        // isPagination is read from the intent and not used further in the shown code.
        isPagination = intent.getBooleanExtra("isPagination", false)

        // Position of the selected clip within the currently loaded page
        position = initialPosition - (page * hitsPerPage)
        // For example, with item_position 35, page 1 and 30 hits per page, position is 35 - 30 =
        // 5, the sixth clip of the passed list.
        Log.v("REader", "mPosition" + position)

        // notification, menu and comments load one clip by id; menu_comments and
        // notification_comments load only the comments; any other source shows the passed list.
        // For "notification" nothing is shown when offline, while the other by-id sources show the
        // no-internet message.
        if (source == "notification") {
            if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                loadClipById(cid)
            }
        } else if (source == "menu") {
            if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                loadClipById(cid)
            } else {
                contentLayout.visibility = View.GONE
                statusText.visibility = View.VISIBLE
                statusText.text = resources.getString(R.string.no_internet)
            }
        } else if (source == "comments") {
            if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                loadClipById(cid)
            } else {
                contentLayout.visibility = View.GONE
                statusText.visibility = View.VISIBLE
                statusText.text = resources.getString(R.string.no_internet)
            }
        } else if (source == "menu_comments") {
            if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                loadComments(cid)
            } else {
                contentLayout.visibility = View.GONE
                statusText.visibility = View.VISIBLE
                statusText.text = resources.getString(R.string.no_internet)
            }
        } else if (source == "notification_comments") {
            if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                loadComments(cid)
            } else {
                contentLayout.visibility = View.GONE
                statusText.visibility = View.VISIBLE
                statusText.text = resources.getString(R.string.no_internet)
            }
        } else {
            if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                statusText.visibility = View.GONE
                contentLayout.visibility = View.VISIBLE
                // With an empty list the check becomes position <= -1, so initialization and
                // binding are skipped and only the empty content layout stays visible.
                if (position <= clips.size - 1) {
                    initialization()
                    bindCurrentClip()
                }
                contentLayout.visibility = View.VISIBLE
            } else {
                contentLayout.visibility = View.GONE
                statusText.visibility = View.VISIBLE
                statusText.text = resources.getString(R.string.no_internet)
            }
        }
    }

    /**
     * Reuses the profile menu and hides its two block entries, leaving the report entry.
     * bindCurrentClip installs the toolbar as the action bar for clips of other users while logged
     * in.
     */
    override fun onCreateOptionsMenu(options: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_connect_menu, options)
        options.findItem(R.id.blockedUser).isVisible = false
        options.findItem(R.id.block).isVisible = false
        return super.onCreateOptionsMenu(options)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Opens the report dialog for the current clip with its cid and nickname and the type
        // "clip". The reply comes back through onReportResponse or onReportSent.
        if (id == R.id.report) {
            val screenSelected = HashMap<String, Any>()
            screenSelected["OS"] = "Android"
            screenSelected["Engagement"] = "ClpsP - Report"
            screenSelected["Page"] = "Clips page"
            AppUtils.trackEngagement(this@TrendingClipsReaderActivity, screenSelected)
            val fragment = ReportDialogFragment(clips[position].cid, clips[position].nickname, "", "clip")
            fragment.setListener(this@TrendingClipsReaderActivity)
            fragment.show(supportFragmentManager, "profile_report")
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * User details and token are refreshed first, because each handled request code may follow a
     * login made on the screen that just closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        userDetails_m = database_m.userDetails
        token = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getUserTokenFrom(this@TrendingClipsReaderActivity)
        when (requestCode) {
            // Request 1 comes from onCommentsClicked. On RESULT_OK the returned "totalcomments"
            // value updates the count, and "0" hides it while keeping its space.
            1 -> if (resultCode == RESULT_OK) {
                val isFormed = data!!.getStringExtra("totalcomments")
                if (isFormed != "0") {
                    commentCountText.visibility = View.VISIBLE
                    commentCountText.text = isFormed
                } else {
                    commentCountText.visibility = View.INVISIBLE
                }
            }
            // Request 123 comes from the login screens started in handleFavouriteClick, and only
            // result code 111 continues the interrupted like.
            123 -> if (resultCode == 111) {
                if (!AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                    return
                }
                showProgress()
                // A real user id (non-empty and not "0") records the login flag in UserPrefs
                // before the nickname check.
                if (userDetails_m.userID != null && userDetails_m.userID.isNotEmpty() && userDetails_m.userID != "0") {
                    UserPrefs.getInstance(this@TrendingClipsReaderActivity).setLoginTClips(true)
                }
                // A user still without an id or nickname is sent to GetStartedClipsActivity with
                // request 124. Its result 125 is handled below by liking the clip directly.
                if (userDetails_m.userID == null || userDetails_m.userID == "" || userDetails_m.userID == "0" || userDetails_m.nickName == null || userDetails_m.nickName == "") {
                    val createNewIntent = Intent(this@TrendingClipsReaderActivity, GetStartedClipsActivity::class.java)
                    hideProgress()
                    startActivityForResult(createNewIntent, 124)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return
                }
                val currentClipId = clips[position].cid
                if (currentClipId != null) {
                    // isLoginFirstTime is true, so if the server says the clip is not yet liked,
                    // checkLikeStatus adds the like and completes the tap that started the login.
                    checkLikeStatus(currentClipId, position, true)
                }
                hideProgress()
            }
            // Request 124 comes from GetStartedClipsActivity, and result 125 adds the like for the
            // current clip when online.
            124 -> if (resultCode == 125) {
                if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                    val currentClipId = clips[position].cid
                    if (currentClipId != null) {
                        addToFavourites(currentClipId, position)
                    }
                } else {
                    Toast.makeText(this@TrendingClipsReaderActivity, resources.getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onReportResponse(jsonObject: JsonObject?) {
        // Requires a non-null JSON object with a string "message", which is shown to the user as
        // is.
        val responseMessage = jsonObject!!["message"].asString
        showSnackbar(responseMessage)
    }

    override fun onReportSent(reason: String?) {
        showSnackbar(reason!!)
    }

    /**
     * The snackbar is anchored to contentLayout and restyled to dark grey with white text before
     * it is shown.
     */
    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(contentLayout, message, Snackbar.LENGTH_LONG)
        val snackbarView = snackbar.view
        snackbarView.setBackgroundColor(Color.DKGRAY)
        (snackbarView.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Attaches a HashTagHelper in the magazine colour to the description. The activity is passed
     * as the HashTagListener for taps on the highlighted tags.
     */
    private fun applyBackgroundHelper() {
        val foregroundColor = resources.getColor(R.color.magColor)
        val hashTagHelper = HashTagHelper.HashTagHelperFactory.create(foregroundColor, this)
        hashTagHelper.attach(descriptionText, true)
    }

    /*Add to Favorites*/

    private fun addToFavourites(clipid: String, result: Int) {
        // The like is shown at once: onPreExecute marks the clip liked and adds one to
        // total_likes, and a failed or unsuccessful reply takes both back. For example, "4"
        // becomes "5" before the call and returns to "4" on failure. total_likes has to be a
        // numeric string. The button stays disabled until the reply arrives, so repeated taps
        // cannot stack requests.
        favButton.isEnabled = false
        object : CoroutineAsyncTask<Void, Void, Like>("addToFavourites") {
            /**
             * Any exception during the call yields null, which onPostExecute treats like an
             * unsuccessful status.
             */
            override fun doInBackground(vararg voids: Void?): Like? = try {
                val apiService = ApiClientFactory().clipService()
                val call = apiService.doLike(token, clipid)
                call.execute().body()
            } catch (exp: Exception) {
                exp.printStackTrace()
                null
            }

            override fun onPostExecute(results: Like?) {
                super.onPostExecute(results)
                // While the activity is finishing no list or view state is changed, but the
                // progress and button reset below still run.
                if (!this@TrendingClipsReaderActivity.isFinishing) {
                    if (results != null) {
                        // A status of "Success" or "success" keeps the optimistic change and only
                        // sends the liked-clip analytics event; every other status is undone.
                        if ((results.status != null) && results.status == "Success" || results.status == "success") {
                            val clip = clips[result]
                            val maps = HashMap<String, Any?>()
                            maps["Clip Page No"] = clip.page
                            maps["Clip ID"] = clip.cid
                            maps["Profile Name"] = clip.nickname
                            maps["Magazine ID"] = clip.mid
                            maps["Magazine Name"] = clip.magName
                            maps["Is Gold"] = clip.isGold
                            maps["Issue ID"] = clip.iid
                            maps["OS"] = "Android"
                            maps["Magazine Language"] = clip.lang
                            maps["Category"] = clip.cat
                            maps["Age Rating"] = clip.AgeRat
                            maps["Magazine Origin"] = clip.Con
                            maps["Post"] = "Public"
                            AppUtils.trackClipsLiked(this@TrendingClipsReaderActivity, maps)
                        } else {
                            clips[result].isFavourited = false
                            clips[result].total_likes = (clips[result].total_likes!!.toInt() - 1).toString()
                            favButton.setImageResource(R.drawable.heart_outline)
                            setLikeCount(clips[result].total_likes ?: "0")
                        }
                    } else {
                        clips[result].isFavourited = false
                        clips[result].total_likes = (clips[result].total_likes!!.toInt() - 1).toString()
                        favButton.setImageResource(R.drawable.heart_outline)
                        setLikeCount(clips[result].total_likes ?: "0")
                    }
                }
                hideProgress()
                favButton.isEnabled = true
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // `result` is the list index captured when the tap happened. The optimistic update
                // and any undo both apply to that index, even if the user has swiped away
                // meanwhile.
                clips[result].isFavourited = true
                clips[result].total_likes = (clips[result].total_likes!!.toInt() + 1).toString()
                favButton.setImageResource(R.drawable.heart_fill)
                setLikeCount(clips[result].total_likes ?: "0")
            }
        }.execute()
    }

    private fun removeFromFavourites(clipid: String, result: Int) {
        // Mirror of addToFavourites: onPreExecute removes the like and subtracts one, and a failed
        // reply puts the like and the count back. For example, "5" drops to "4" and returns to "5"
        // on failure.
        favButton.isEnabled = false
        object : CoroutineAsyncTask<Void, Void, Like>("deleteFromFavourites") {
            override fun doInBackground(vararg voids: Void?): Like? = try {
                val apiService = ApiClientFactory().clipService()
                val call = apiService.doUnLike(token, clipid)
                call.execute().body()
            } catch (exp: Exception) {
                exp.printStackTrace()
                null
            }

            override fun onPostExecute(results: Like?) {
                super.onPostExecute(results)
                if (!this@TrendingClipsReaderActivity.isFinishing) {
                    if (results != null) {
                        // Only the success path sends the unlike analytics event; the shown state
                        // is already correct from onPreExecute.
                        if ((results.status != null) && results.status == "Success" || results.status == "success") {
                            val clip = clips[result]
                            val maps = HashMap<String, Any?>()
                            maps["Clip Page No"] = clip.page
                            maps["Clip ID"] = clip.cid
                            maps["Profile Name"] = clip.nickname
                            maps["Magazine ID"] = clip.mid
                            maps["Magazine Name"] = clip.magName
                            maps["Is Gold"] = clip.isGold
                            maps["Issue ID"] = clip.iid
                            maps["OS"] = "Android"
                            maps["Magazine Language"] = clip.lang
                            maps["Category"] = clip.cat
                            maps["Age Rating"] = clip.AgeRat
                            maps["Magazine Origin"] = clip.Con
                            maps["Post"] = "Public"
                            AppUtils.trackClipsUnliked(this@TrendingClipsReaderActivity, maps)
                        } else {
                            clips[result].isFavourited = true
                            clips[result].total_likes = (clips[result].total_likes!!.toInt() + 1).toString()
                            favButton.setImageResource(R.drawable.heart_fill)
                            setLikeCount(clips[result].total_likes ?: "0")
                        }
                    } else {
                        clips[result].isFavourited = true
                        clips[result].total_likes = (clips[result].total_likes!!.toInt() + 1).toString()
                        favButton.setImageResource(R.drawable.heart_fill)
                        setLikeCount(clips[result].total_likes ?: "0")
                    }
                }
                hideProgress()
                favButton.isEnabled = true
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the main thread before the request, so the outline heart and the lowered
                // count appear without waiting for the network.
                clips[result].isFavourited = false
                clips[result].total_likes = (clips[result].total_likes!!.toInt() - 1).toString()
                favButton.setImageResource(R.drawable.heart_outline)
                setLikeCount(clips[result].total_likes ?: "0")
            }
        }.execute()
    }

    /**
     * Counts as logged in only when userID is non-null, non-empty and not "0".
     */
    private fun isLoginCheck(): Boolean {
        return (userDetails_m.userID != null && userDetails_m.userID != "" && userDetails_m.userID != "0")
    }

    /*Add to featured*/

    private fun addToFeatured(clipid: String, result: Int) {
        // Unlike the like toggle, nothing changes before the reply; the progress overlay covers
        // the wait and the star stays disabled. On success featured becomes "1" with a filled
        // star, and any failure forces "0" with an outline star.
        showProgress()
        starButton.isEnabled = false
        object : CoroutineAsyncTask<Void, Void, Like>("addToFeatured") {
            override fun doInBackground(vararg voids: Void): Like? {
                try {
                    val apiService = ApiClientFactory().clipService()
                    val call = apiService.doFeature(token, clipid)
                    return call.execute().body()
                } catch (exp: Exception) {
                    exp.printStackTrace()
                    return null
                }

            }

            override fun onPostExecute(results: Like?) {
                super.onPostExecute(results)
                if (!this@TrendingClipsReaderActivity.isFinishing) {
                    if (results != null) {
                        // Accepts either "Success" or "success" as the status.
                        if ((results.status != null && results.status == "Success") || results.status == "success") {
                            clips[result].featured = "1"
                            starButton.setImageResource(R.drawable.star_filled)
                        } else {
                            clips[result].featured = "0"
                            starButton.setImageResource(R.drawable.star_out_line)
                        }
                    } else {
                        clips[result].featured = "0"
                        starButton.setImageResource(R.drawable.star_out_line)
                    }
                }
                hideProgress()
                starButton.isEnabled = true
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }
        }.execute()
    }

    private fun removeFromFeatured(clipid: String, result: Int) {
        // Mirror of addToFeatured: success sets featured to "0" with an outline star, and any
        // failure restores "1" with a filled star.
        showProgress()
        starButton.isEnabled = false
        object : CoroutineAsyncTask<Void, Void, Like>("deleteFromFeatured") {
            override fun doInBackground(vararg voids: Void): Like? {
                try {
                    val apiService = ApiClientFactory().clipService()
                    val call = apiService.doUnFeature(token, clipid)
                    return call.execute().body()
                } catch (exp: Exception) {
                    exp.printStackTrace()
                    return null
                }

            }

            override fun onPostExecute(results: Like?) {
                super.onPostExecute(results)
                if (!this@TrendingClipsReaderActivity.isFinishing) {
                    if (results != null) {
                        if ((results.status != null && results.status == "Success") || results.status == "success") {
                            clips[result].featured = "0"
                            starButton.setImageResource(R.drawable.star_out_line)
                        } else {
                            clips[result].featured = "1"
                            starButton.setImageResource(R.drawable.star_filled)
                        }
                    } else {
                        clips[result].featured = "1"
                        starButton.setImageResource(R.drawable.star_filled)
                    }
                }
                hideProgress()
                starButton.isEnabled = true
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }
        }.execute()
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current millisecond time under
     * EvrorexApp.storagePath. A write IOException is logged, and null is returned.
     */
    private fun saveBitmapToUri(bitmap: Bitmap): Uri?
    {
        val shareFile: File
        val shareUri: Uri?

        val outputStream: OutputStream

        // Two saves within the same millisecond would produce the same file name, and the second
        // would overwrite the first.
        val pos = EvrorexApp.storagePath
        shareFile = File(pos, System.currentTimeMillis().toString() + ".jpg")

        try {
            outputStream = FileOutputStream(shareFile)
            outputStream.use {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) throw IOException("JPEG could not be written")
                it.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        // The provider authority depends on the app_specific_enabled preference and on whether the
        // app uses external storage. Only when the preference is set and external storage is not
        // in use is the second authority under the package name chosen. FileProvider.getUriForFile
        // throws if the file lies outside the paths declared for that authority, and
        // buildShareImage's catch handles it.
        if (UserPrefs.getInstance(this@TrendingClipsReaderActivity).getBoolean(
                "app_specific_enabled",
                false
            )
        ) {
            if ((applicationContext as EvrorexApp).isUsingExternalStorage()) {
                shareUri = FileProvider.getUriForFile(
                    this@TrendingClipsReaderActivity,
                    packageName + ".provider",
                    shareFile.absoluteFile
                )
            } else {
                shareUri = FileProvider.getUriForFile(
                    this@TrendingClipsReaderActivity,
                    "$packageName.magzterprovider",
                    shareFile.absoluteFile
                )
            }
        } else {
            shareUri = FileProvider.getUriForFile(
                this@TrendingClipsReaderActivity,
                packageName + ".provider",
                shareFile.absoluteFile
            )
        }

        return shareUri
    }

    /**
     * Internal, so other code in the module can call it. It always marks the comments screen as
     * opened from a notification, forwards the comment count when known, and finishes this
     * activity instead of waiting for a result as onCommentsClicked does.
     */
    internal fun openComments(cid: String?, nickname: String?) {
        val intent = Intent(this@TrendingClipsReaderActivity, CommentsActivity::class.java)
        if (source == "profile") {
            intent.putExtra("isFrom", "profile")
        }
        if (!TextUtils.isEmpty(totalComments) && totalComments != "0") {
            intent.putExtra("totalcomments", totalComments)
        }
        intent.putExtra("from", "notification")
        intent.putExtra("cid", cid)
        intent.putExtra("nickname", nickname)
        startActivity(intent)
        finish()
    }

    private fun openReader() {
        // The first test can only hold when the second does, so in effect a guest flag of exactly
        // "1" opens the issue directly without any login checks.
        if (!UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringWithDefault("guest_evrivo", "").equals("") &&
            UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringWithDefault("guest_evrivo", "") == "1"
        ) {
            // The execute arguments arrive as strings[0] = mid, [1] = iid, [2] = page and [3] =
            // magName. The database lookup runs off the main thread, and the PDF reader intent is
            // built from the same values.
            object : CoroutineAsyncTask<String, Boolean, Intent>("openReader") {
                override fun doInBackground(vararg strings: String): Intent {
                    database_m.getIssues(strings[0], "", strings[1])
                    val intent = Intent(this@TrendingClipsReaderActivity, PDFActivity::class.java)
                    intent.putExtra("magazineName", strings[3])
                    intent.putExtra("magazineId", strings[0])
                    intent.putExtra("editionId", strings[1])
                    intent.putExtra("page", strings[2])
                    intent.putExtra("user_selected", "bookmark")
                    intent.action = Intent.ACTION_VIEW
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    return intent
                }

                override fun onPostExecute(intent: Intent?) {
                    super.onPostExecute(intent)
                    if (!this@TrendingClipsReaderActivity.isFinishing) {
                        if (intent != null) {
                            // The "purchase" preference is set to 1 just before the reader starts,
                            // with request code 250.
                            UserPrefs.getInstance(this@TrendingClipsReaderActivity).putInt("purchase", 1)
                            startActivityForResult(intent, 250)
                        }
                    }
                }
            }.execute(clips[position].mid, clips[position].iid, clips[position].page, clips[position].magName)
            return
        } else if (UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringPref("isNewUser") == "1") {
            AppUtils.showLoginForPurchase(this@TrendingClipsReaderActivity)
            return
        }

        // Seconds since the epoch, matching the unit in which evrivo_valdity is compared.
        val currentDate = System.currentTimeMillis() / 1000L
        val strEvrivoName = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringPref("evrivo_name")
        val strEvrivoValdity = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getLong("evrivo_valdity")

        // When an evrivo name is stored and its validity still lies in the future, a user without
        // a real id must register first (request 126) before the issue opens.
        if (strEvrivoName != "" && strEvrivoValdity > currentDate) {
            if (userDetails_m.userID == null || userDetails_m.userID == "" || userDetails_m.userID == "0") {
                val intent = Intent(this@TrendingClipsReaderActivity, LoginNewActivity::class.java).putExtra("fromActivity", "Register")
                startActivityForResult(intent, 126)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            }
        }
        // The same reader-opening task as the guest path, reached by users who passed the checks
        // above.
        object : CoroutineAsyncTask<String, Boolean, Intent>("openReader") {
            override fun doInBackground(vararg strings: String): Intent {
                database_m.getIssues(strings[0], "", strings[1])
                val intent = Intent(
                    this@TrendingClipsReaderActivity,
                    PDFActivity::class.java
                )
                intent.putExtra("magazineName", strings[3])
                intent.putExtra("magazineId", strings[0])
                intent.putExtra("editionId", strings[1])
                intent.putExtra("page", strings[2])
                intent.putExtra("user_selected", "bookmark")
                intent.action = Intent.ACTION_VIEW
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                return intent
            }

            override fun onPostExecute(intent: Intent?) {
                super.onPostExecute(intent)
                if (!this@TrendingClipsReaderActivity.isFinishing) {
                    if (intent != null) {
                        UserPrefs.getInstance(this@TrendingClipsReaderActivity).putInt("purchase", 1)
                        startActivityForResult(intent, 250)
                    }
                }
            }
        }.execute(clips[position].mid, clips[position].iid, clips[position].page, clips[position].magName)
    }


    /**
     * Checks run in a fixed order: offline shows a toast, a guest without email or a user without
     * id goes to login (request 123), and a user without nickname goes to GetStartedClipsActivity
     * (request 124). onActivityResult continues the like after either screen. Only a fully set-up
     * user toggles directly, with the direction taken from isFavourited.
     */
    private fun handleFavouriteClick() {
        if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
            val isGuestUser = UserPrefs.getInstance(
                this@TrendingClipsReaderActivity
            ).getStringWithDefault(
                "guest_evrivo",
                ""
            ).equals("1", ignoreCase = true)
            if (isGuestUser && (userDetails_m.usrEmail == null || userDetails_m.usrEmail == "")) {
                val loginIntent = Intent(
                    this@TrendingClipsReaderActivity,
                    LoginNewActivity::class.java
                ).putExtra("fromActivity", "Register")
                startActivityForResult(loginIntent, 123)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            }
            if (userDetails_m.userID == null || userDetails_m.userID == "") {
                val loginIntent = Intent(
                    this@TrendingClipsReaderActivity,
                    LoginNewActivity::class.java
                ).putExtra("fromActivity", "Register")
                startActivityForResult(loginIntent, 123)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            }
            if (userDetails_m.nickName == null || userDetails_m.nickName == "") {
                val gettingStartedIntent = Intent(this@TrendingClipsReaderActivity, GetStartedClipsActivity::class.java)
                startActivityForResult(gettingStartedIntent, 124)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            }
            val isFormed = clips[position].cid
            // An already favourited clip is unliked; the return stops the like path below from
            // also running.
            if (clips[position].isFavourited) {
                val screenSelected = HashMap<String, Any>()
                screenSelected["OS"] = "Android"
                screenSelected["Engagement"] = "ClpsP - Unlike Click"
                screenSelected["Page"] = "Clips Page"
                AppUtils.trackEngagement(this@TrendingClipsReaderActivity, screenSelected)
                if (isFormed != null) {
                    removeFromFavourites(isFormed, position)
                }
                return
            }
            val screenSelected = HashMap<String, Any>()
            screenSelected["OS"] = "Android"
            screenSelected["Engagement"] = "ClpsP - Like Click"
            screenSelected["Page"] = "Clips Page"
            AppUtils.trackEngagement(this@TrendingClipsReaderActivity, screenSelected)
            if (isFormed != null) {
                addToFavourites(isFormed, position)
            }
        } else {
            Toast.makeText(this@TrendingClipsReaderActivity, resources.getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Works only online and for a user with a nickname. The direction comes from featured, where
     * "1" means currently featured; otherwise the tap does nothing.
     */
    private fun handleFeatureClick() {
        if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
            if (userDetails_m.nickName != null && userDetails_m.nickName != "") {
                val currentClipId = clips[position].cid
                if (clips[position].featured == "1") {
                    if (currentClipId != null) {
                        removeFromFeatured(currentClipId, position)
                    }
                } else {
                    if (currentClipId != null) {
                        addToFeatured(currentClipId, position)
                    }
                }
            }
        }
    }

    /**
     * Refreshes every header view for `clips[position]`, so callers must update `position` first.
     * It runs once from onCreate and again from onPageSelected for each selected page.
     */
    internal fun bindCurrentClip() {
        userDetails_m = database_m.userDetails
        val clipNickName = clips[position].nickname

        // The action bar, and with it the report menu, is installed only for a logged-in user
        // viewing someone else's clip.
        if (!clipNickName.equals(userDetails_m.nickName) && isLoginCheck()) {
            setSupportActionBar(toolbar)
        }

        // The placeholder is circle-cropped like the loaded thumbnail, and a half-size thumbnail
        // request shows first.
        val placeHolder = RequestOptions().placeholder(R.drawable.profile_android)
        placeHolder.circleCrop()
        Glide.with(this@TrendingClipsReaderActivity)
            .load(clips[position].profile_thumb).thumbnail(0.5f).apply(
            placeHolder
        ).into(userImage)
        nicknameText.text = "@" + clips[position].nickname

        if (clips[position].isVerifiedProfile) {
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hamburger_tick, 0)
        } else {
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
            if (!TextUtils.isEmpty(clips[position].cid)) {
                clips[position].cid?.let { loadComments(it) }
            }
        }

        // "ad" is parsed as seconds since the epoch for formatTimeAgo. A non-numeric value would
        // make toLong throw, and an absent or empty value leaves the previous text in place.
        if (clips[position].ad != null && clips[position].ad != "") {
            timePostedText.text = (clips[position].ad?.toLong()?.let { formatTimeAgo(it) }).toString()
        }

        setLikeCount(clips[position].total_likes ?: "0")
        val userDescription = clips[position].description

        if (userDescription != null && userDescription != "") {
            descriptionText.visibility = View.VISIBLE
            // Line breaks are turned into spaces so the description reads as one run of text. The
            // hashtag helper is posted, so it runs after the new text is set, on a later
            // main-thread turn.
            descriptionText.text = "" + userDescription.replace("\n", " ")
            descriptionText.post { applyBackgroundHelper() }
        } else {
            descriptionText.visibility = View.GONE
        }


        magazineNameText.text = "" + clips[position].magName
        magazineNameButton.text = "Read " + clips[position].magName
        // The heart is reset to outline first, so a previous clip's state never carries over while
        // the like status is still unknown.
        favButton.setImageResource(R.drawable.heart_outline)

        if (userDetails_m.userID != null && userDetails_m.userID != "" && userDetails_m.userID != "0") {
            if (userDetails_m.nickName != null && userDetails_m.nickName != "") {
                // A clip already favourited locally shows the filled heart at once. Otherwise the
                // server is asked, with isLoginHash cleared before the request.
                if (clips[position].isFavourited) {
                    favButton.setImageResource(R.drawable.heart_fill)
                } else {
                    if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                        isLoginHash = false
                        val cid = clips[position].cid
                        if (cid != null) {
                            checkLikeStatus(cid, position, false)
                        }
                    }
                }
                // The else branch above has just cleared isLoginHash, and the reply arrives later,
                // so this second query runs only for clips already favourited locally whose
                // previous like-status reply reported a featured value.
                if (isLoginHash && AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                    val cid = clips[position].cid
                    if (cid != null) {
                        checkLikeStatus(cid, position, false)
                    }
                }
            }
        }

        // Sends the clip-viewed analytics event with the same clip fields used by the like and
        // share events.
        if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
            val clip = clips[position]
            val maps = HashMap<String, Any?>()
            maps["Clip Page No"] = clip.page
            maps["Clip ID"] = clip.cid
            maps["Profile Name"] = clip.nickname
            maps["Magazine ID"] = clip.mid
            maps["Magazine Name"] = clip.magName
            maps["Is Gold"] = clip.isGold
            maps["Age Rating"] = clip.AgeRat
            maps["Issue ID"] = clip.iid
            maps["OS"] = "Android"
            maps["Magazine Language"] = clip.lang
            maps["Category"] = clip.cat
            maps["Magazine Origin"] = clip.Con
            maps["Post"] = "Public"
            AppUtils.trackClipsViewed(this@TrendingClipsReaderActivity, maps)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Reports a clip view through AppShareHelper each time the activity resumes, including the
     * first start and every return from another screen; onPageSelected reports further views on
     * each swipe. It uses the user details held before the refresh at the end of the method. The
     * user id and nickname default to "0", and the timestamp is in seconds.
     */
    override fun onResume() {
        super.onResume()
        // The size check keeps an empty or short list from indexing out of range, for example when
        // a by-id source has not loaded yet.
        if (clips.size > position) {
            val clip = clips[position]
            val helperShare = AppShareHelper(this@TrendingClipsReaderActivity)
            val mid = clip.mid
            val iid = clip.iid
            val userId = userDetails_m.userID ?: "0"
            val deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            val nickname = userDetails_m.nickName ?: "0"
            val cid = clip.cid
            val connectTo = clip.nickname
            val page = clip.page
            val origin = clip.Con
            val categories = clip.cat
            val rating = clip.AgeRat
            val language = clip.lang
            val screenType =
                if (resources.getString(R.string.screen_type) == "1") "Mobile" else "Tablet"
            val os = "Android"
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            val storeId = userDetails_m.storeID

            helperShare.sendClipView(
                mid,
                iid,
                userId,
                deviceId,
                nickname,
                cid,
                connectTo,
                page,
                origin,
                categories,
                rating,
                language,
                screenType,
                os,
                timestamp,
                storeId
            )
        }

        // User details and token are refreshed after the report, so actions taken after returning
        // see a login made on another screen.
        userDetails_m = database_m.userDetails
        token = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getUserTokenFrom(this@TrendingClipsReaderActivity)
    }

    /**
     * getCount reads the outer `clips`, while instantiateItem reads `curClips`. initialization
     * passes the same list for both, so clips appended by addClips are seen by both.
     */
    inner class ClipPagerAdapter(private var context: Context, private var curClips: ArrayList<ReaderClips>) : PagerAdapter() {
        private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount(): Int = clips.size

        /**
         * Page roots are compared by identity after a cast to LinearLayout, which assumes the item
         * layout's root is a LinearLayout; destroyItem makes the same cast.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj as LinearLayout

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = inflater.inflate(R.layout.trending_clips_reader_list, container, false)
            val clipImageView = itemView.findViewById<View>(R.id.imgClipReader) as TouchImageView
            val clipBackgroundImageView = itemView.findViewById<View>(R.id.imgClipBackground) as ImageView
            val imageUrl = curClips[position].image!!

            val adapterClipImage = imageUrl.replace("\\/".toRegex(), "/")

            val currentClip = curClips[position]
            // The background colour only fills the Glide placeholder while the image loads: grey
            // by default, or the clip's color_code. Color.parseColor throws for a string it cannot
            // parse.
            var bgColor = context.resources.getColor(R.color.grey)

            if (currentClip.color_code != null && currentClip.color_code != "") {
                bgColor = Color.parseColor(currentClip.color_code)
            }

            val placeHolder = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            // SIZE_ORIGINAL loads the image at full resolution, so the bitmap that shareClipImage
            // later reads from this view is the full image. DiskCacheStrategy.ALL caches both
            // source and result.
            val resize = placeHolder.placeholder(ColorDrawable(bgColor)).override(SIZE_ORIGINAL, SIZE_ORIGINAL)
            Glide.with(context).load(adapterClipImage).apply(resize).into(clipImageView)
            clipImageView.setOnClickListener {
                onClipTapped(this@TrendingClipsReaderActivity, it)
            }
            // Registered under the pager index so shareClipImage can find the drawable of the
            // current page.
            imageViews[position] = clipImageView
            container.addView(itemView)
            return itemView
        }

        /**
         * A tap on a clip image opens the magazine issue for `activity.position`, the header's
         * clip, when online.
         */
        private fun onClipTapped(activity: TrendingClipsReaderActivity, view: View) {
            if (AppUtils.isNetworkAvailable(activity)) {
                val screenSelected = HashMap<String, Any>()
                screenSelected["OS"] = "Android"
                screenSelected["Engagement"] = "ClpsP - Clips Tapped"
                screenSelected["Page"] = "Clips Page"
                screenSelected["Clip id"] = "" + activity.clips[activity.position].cid
                AppUtils.trackEngagement(activity, screenSelected)
                activity.openReader()
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Dropping the entry means shareClipImage can only find pages the pager still holds;
            // offscreenPageLimit keeps up to three pages on each side.
            imageViews.remove(position)
            container.removeView(obj as LinearLayout)
        }

        /**
         * The parameter has the same name as the activity field, and the batch it receives is
         * appended to the shared `clips`. notifyDataSetChanged then lets the pager grow getCount.
         */
        fun addClips(remainingClips: ArrayList<ReaderClips>) {
            clips.addAll(remainingClips)
            notifyDataSetChanged()
        }
    }

    /**
     * Builds the query maps for the clip listing endpoints from user details and the current
     * cursor. Every map carries the age rating and "nextpage", and most also carry the store id.
     * storeId and ageRating fall back to fixed values when the user details lack them.
     */
    class ClipRequestParams(
        private var userDetails: UserDetails,
        private var context: Context,
        private var nextPage: String,
        private var categoryIds: String,
        private var language: String,
        private var searchedQuery: String
    ) {

        fun ageRating(): String {
            if (userDetails.ageRating != null) {
                return userDetails.ageRating
            }
            return "8"
        }

        /**
         * splcat "na" without language; the language variant below adds "lang" and is used for the
         * "na" source.
         */
        fun newArrivalsParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["splcat"] = "na"
            map["nextpage"] = nextPage
            map["age_rating"] = ageRating()
            return map
        }

        /**
         * splcat "fe" with language. fetchClips uses it for both type 0 and type 4.
         */
        fun featuredParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["splcat"] = "fe"
            map["age_rating"] = ageRating()
            map["lang"] = language
            map["nextpage"] = nextPage
            return map
        }

        /**
         * splcat "fd" with categories and the user's nickname, used for fetch type 7.
         */
        fun feedParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["splcat"] = "fd"
            map["cat"] = categoryIds
            map["nextpage"] = nextPage
            map["age_rating"] = ageRating()
            map["m_nickname"] = nickname()
            return map
        }

        /**
         * splcat "fl" with the user's nickname and language, used for the "fl" source.
         */
        fun followingParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["splcat"] = "fl"
            map["m_nickname"] = nickname()
            map["nextpage"] = nextPage
            map["age_rating"] = ageRating()
            map["lang"] = language
            return map
        }

        /**
         * splcat "fy" with categories and language, used for the "fy" source.
         */
        fun forYouParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["splcat"] = "fy"
            map["cat"] = categoryIds
            map["nextpage"] = nextPage
            map["age_rating"] = ageRating()
            map["lang"] = language
            return map
        }

        /**
         * Only age rating and cursor; the hashtag endpoint receives the token and the tag value as
         * separate arguments.
         */
        fun hashtagParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["age_rating"] = ageRating()
            map["nextpage"] = nextPage
            return map
        }

        fun nickname(): String {
            if (userDetails.nickName != null) {
                return userDetails.nickName
            }
            return ""
        }

        /**
         * Same contents as hashtagParams; the nickname endpoint receives the nickname as a
         * separate argument.
         */
        fun nicknameClipsParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["age_rating"] = ageRating()
            map["nextpage"] = nextPage
            return map
        }

        fun newArrivalsLanguageParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["splcat"] = "na"
            map["nextpage"] = nextPage
            map["age_rating"] = ageRating()
            map["lang"] = language
            return map
        }

        /**
         * Sends the search query with store, cursor and age rating to the search endpoint used for
         * type 9.
         */
        fun searchParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["storeID"] = storeId()
            map["query"] = searchedQuery
            map["nextpage"] = nextPage
            map["age_rating"] = ageRating()
            return map
        }

        fun storeId(): String {
            if (userDetails.storeID != null) {
                return userDetails.storeID
            }
            return "4"
        }
    }

    private fun shareClipImage(imageURL: String) {
        showProgress()
        // Requires the current page to be instantiated, through the !! on the map lookup. Only a
        // loaded BitmapDrawable starts the task. A placeholder or other drawable type only hides
        // the progress again.
        val drawable: Drawable = imageViews[clipsPager.currentItem]!!.drawable
        try {
            if (drawable is BitmapDrawable) {
                // The background step only reads the bitmap from the drawable. Building the share
                // layout and saving it happen afterwards on the main thread in buildShareImage.
                object : CoroutineAsyncTask<BitmapDrawable, Int?, Bitmap?>("generateImageFromUrl") {
                    override fun doInBackground(vararg drawable: BitmapDrawable): Bitmap? {
                        return try {
                            val bitmapDrawable = drawable[0]
                            bitmapDrawable.bitmap
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            null
                        }
                    }

                    override fun onPostExecute(bitmap: Bitmap?) {
                        super.onPostExecute(bitmap)
                        if (bitmap != null) {
                            buildShareImage(bitmap)
                        } else {
                            hideProgress()
                            starLayout.isClickable = true
                        }
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                    }
                }.execute(drawable)
            } else {
                hideProgress()
                starLayout.isClickable = true
            }
        } catch (ex: IOException) {
            println(ex)
        }
    }

    /**
     * Renders an off-screen vertical layout to a bitmap: the clip image, a row with the app logo,
     * the app text image and a short nickname, then a column with a long nickname, the source
     * line, an optional evrivo line and a fixed closing line. The result is saved to a JPEG and
     * handed to a share chooser. Any exception hides the progress and makes the star layout
     * clickable again.
     */
    private fun buildShareImage(ivBitmapShare: Bitmap) {
        val llShare: LinearLayout
        val ivBitmap: ImageView
        val llUserDetails: LinearLayout
        val ivMagazine: ImageView
        val ivPlay: ImageView
        val tvNickName: EvrorexTextViewHindMedium
        val descriptionLayout: LinearLayout
        val tvShareDesc: EvrorexTextViewHindRegular
        val evriVoShare: EvrorexTextViewHindRegular
        val tvPlayEvrorex: EvrorexTextViewHindRegular
        val llEvriVoShare: LinearLayout
        try {
            llShare = LinearLayout(this@TrendingClipsReaderActivity)
            val shareParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            // Margins and the small fixed sizes are raw pixels, not density-scaled dimensions,
            // since the views are created in code.
            shareParams.setMargins(10, 10, 10, 10)
            llShare.layoutParams = shareParams
            llShare.orientation = LinearLayout.VERTICAL
            llShare.setBackgroundColor(resources.getColor(R.color.clip_share_bg_color))
            ivBitmap = ImageView(this@TrendingClipsReaderActivity)
            val ivBitmapParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            ivBitmapParams.setMargins(10, 10, 10, 10)
            ivBitmap.layoutParams = ivBitmapParams

            llUserDetails = LinearLayout(this@TrendingClipsReaderActivity)
            val llUserDetailsParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llUserDetailsParams.setMargins(20, 10, 10, 0)
            llUserDetails.layoutParams = llUserDetailsParams

            ivMagazine = ImageView(this@TrendingClipsReaderActivity)
            val ivMagazineParams = LinearLayout.LayoutParams(35, 35)
            ivMagazineParams.setMargins(0, 0, 5, 10)
            ivMagazine.layoutParams = ivMagazineParams
            ivMagazine.setImageResource(R.drawable.mag_logo_high_res)
            // The fixed ids 1 and 2 are set on the logo and text images of the off-screen row.
            ivMagazine.id = 1

            ivPlay = ImageView(this@TrendingClipsReaderActivity)
            val ivPlayParams = LinearLayout.LayoutParams(120, 25)
            ivPlayParams.setMargins(0, 5, 5, 0)
            ivPlay.layoutParams = ivPlayParams
            ivPlay.setImageResource(R.drawable.evrorex_text_grey)
            ivPlay.imageTintList = ContextCompat.getColorStateList(this@TrendingClipsReaderActivity, R.color.app_name_color)
            ivPlay.id = 2

            tvNickName = EvrorexTextViewHindMedium(this@TrendingClipsReaderActivity)
            tvNickName.textSize = 11f
            tvNickName.isSingleLine = true
            tvNickName.text = "@" + clips[position].nickname
            tvNickName.compoundDrawablePadding = resources.getDimension(R.dimen.dp5).toInt()
            if (clips[position].isVerifiedProfile) {
                tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0)
            } else {
                tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            tvNickName.setTextColor(resources.getColor(R.color.title_grey))
            tvNickName.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            llUserDetails.addView(ivMagazine)
            llUserDetails.addView(ivPlay)

            // Nicknames shorter than 15 characters stay in the top row. For example, a
            // 14-character name stays inline, while a 15-character one is moved into the
            // description column further down.
            if (clips[position].nickname!!.length < 15) {
                llUserDetails.addView(tvNickName)
            } else {
                tvNickName.visibility = View.INVISIBLE
            }

            descriptionLayout = LinearLayout(this@TrendingClipsReaderActivity)
            val descriptionLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            descriptionLayoutParams.setMargins(20, 0, 20, 10)
            descriptionLayout.layoutParams = descriptionLayoutParams
            descriptionLayout.orientation = LinearLayout.VERTICAL

            tvShareDesc = EvrorexTextViewHindRegular(this@TrendingClipsReaderActivity)
            evriVoShare = EvrorexTextViewHindRegular(this@TrendingClipsReaderActivity)
            tvPlayEvrorex = EvrorexTextViewHindRegular(this@TrendingClipsReaderActivity)

            tvShareDesc.textSize = 7f
            evriVoShare.textSize = 7f
            tvPlayEvrorex.textSize = 7f

            tvShareDesc.isSingleLine = true
            tvPlayEvrorex.isSingleLine = true

            // The magazine name is wrapped in a coloured font tag and the issue name follows as
            // plain text; both are inserted into the HTML as they are.
            val shareDesc = "Clipped from - <font color='#169bd5'>" + clips[position].magName + "</font>" + " - " + clips[position].issue_name
            val evrivoShare = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringWithDefault("evrivo_name", "")
            val currentDate = System.currentTimeMillis() / 1000L
            val strEvrivoValdity =
                UserPrefs.getInstance(this@TrendingClipsReaderActivity).getLong("evrivo_valdity")

            // From API 24 the flagged fromHtml overload is used, and older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvShareDesc.text = Html.fromHtml(shareDesc, Html.FROM_HTML_MODE_LEGACY)
                evriVoShare.text = Html.fromHtml(evrivoShare, Html.FROM_HTML_MODE_LEGACY)
                tvPlayEvrorex.text = Html.fromHtml("Read it digitally on the Periodix app", Html.FROM_HTML_MODE_LEGACY)
            } else {
                tvShareDesc.text = Html.fromHtml(shareDesc)
                evriVoShare.text = Html.fromHtml(evrivoShare)
                tvPlayEvrorex.text = Html.fromHtml("Read it digitally on the Periodix app")
            }
            tvShareDesc.setTextColor(resources.getColor(R.color.black))
            evriVoShare.setTextColor(resources.getColor(R.color.black))
            tvPlayEvrorex.setTextColor(resources.getColor(R.color.black))

            ivBitmap.setImageBitmap(ivBitmapShare)
            if (clips[position].nickname!!.length >= 15) {
                descriptionLayout.addView(tvNickName)
            }
            descriptionLayout.addView(tvShareDesc)

            // The evrivo line is added only when a name is stored and its validity, in seconds,
            // still lies in the future.
            if (evrivoShare!!.isNotEmpty() && strEvrivoValdity > currentDate) {
                llEvriVoShare = LinearLayout(this@TrendingClipsReaderActivity)
                llEvriVoShare.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                val ivSmartFab = ImageView(this@TrendingClipsReaderActivity)
                val params = LinearLayout.LayoutParams(15, 15)
                params.setMargins(0, 0, 5, 0)
                ivSmartFab.layoutParams = params
                ivSmartFab.setImageResource(R.drawable.smartfabcolor)
                llEvriVoShare.addView(ivSmartFab)
                llEvriVoShare.addView(evriVoShare)
                descriptionLayout.addView(llEvriVoShare)
            }

            descriptionLayout.addView(tvPlayEvrorex)

            llShare.addView(ivBitmap)
            llShare.addView(llUserDetails)
            llShare.addView(descriptionLayout)

            // With UNSPECIFIED specs every view takes its natural size, so the full-resolution
            // clip image largely sets the bitmap's dimensions. layout must run before draw, or the
            // children would have no positions to draw at.
            llShare.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            llShare.layout(0, 0, llShare.measuredWidth, llShare.measuredHeight)
            val returnedBitmap = Bitmap.createBitmap(llShare.measuredWidth, llShare.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            llShare.layout(llShare.left, llShare.top, llShare.right, llShare.bottom)
            llShare.draw(canvas)
            // A null Uri is turned into an exception so the catch below restores the progress and
            // the star layout.
            val imageUri = saveBitmapToUri(returnedBitmap) ?: throw IOException("Share image could not be saved")
            hideProgress()
            progressMessageText.text = ""
            // The share text is the description string followed by a fixed share address ending in
            // the clip id.
            val shareText = resources.getString(R.string.trending_clip_desc1) + " " + "https://www.periodix.example/share/clip/" + clips[position].cid
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The JPEG travels as EXTRA_STREAM next to the text, under the image/jpeg type.
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            startActivity(Intent.createChooser(shareIntent, "Share Post"))
            // Share clicks disable the star layout in onShareClicked. Here it becomes clickable
            // again once the chooser has been launched.
            starLayout.isClickable = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            hideProgress()
            starLayout.isClickable = true
        }
    }

    private fun showProgress() {
        // Both progress helpers do nothing once the activity is finishing, so late task callbacks
        // do not touch views of a closing screen.
        if (!isFinishing) {
            readerProgressLayout.visibility = View.VISIBLE
        }
    }

    internal fun hideProgress() {
        if (!isFinishing) {
            readerProgressLayout.visibility = View.GONE
        }
    }

    /**
     * The page number is pre-incremented and compared with totalPages. For example, page 0 with 3
     * total pages gives page_no 1, and 3 > 1 fetches; page 2 of 3 gives 3, which stops. The
     * requests themselves are addressed by the nextPage cursor held in the field.
     */
    private fun loadNextPage() {
        page_no = page

        // The first home call forces totalPages to 2, so page 0 can fetch once before the server's
        // nbPages takes over.
        if (source == "home" && isFirstLoad) {
            totalPages = 2
            isFirstLoad = false
        }

        if (totalPages > (++page_no)) {
            remainingClips.clear()
            if (source != null) {
                if (source == "home") {
                    fetchClips(page_no, 0)
                } else if (source == "profile") {
                    fetchClips(page_no, 1)
                } else if (source == "hashtag") {
                    fetchClips(page_no, 2)
                } else if (source == "fy") {
                    fetchClips(page_no, 3)
                } else if (source == "fe") {
                    fetchClips(page_no, 4)
                } else if (source == "fl") {
                    fetchClips(page_no, 5)
                } else if (source == "na") {
                    fetchClips(page_no, 6)
                } else if (source == ClipListingFragment.tabs[0].lowercase()) {
                    fetchClips(page_no, 7)
                } else if (source == ClipListingFragment.tabs[1].lowercase()) {
                    fetchClips(page_no, 8)
                } else if (source == "search") {
                    fetchClips(page_no, 9)
                }
            }
        }
    }

    /**
     * timeAgo is seconds since the epoch. Each unit uses integer division before rounding, so
     * values round down: 7,300 seconds gives 121 minutes and 2 hours, so "2 hrs ago". 10 days
     * reads "1 week", 45 days "1 month", and 130 days falls through to the month and year. A
     * future timestamp gives a negative difference and reads "just now".
     */
    fun formatTimeAgo(timeAgo: Long): String {
        val secondsAgo = Calendar.getInstance().timeInMillis / 1000 - timeAgo
        val minsAgo = Math.round((secondsAgo / 60).toFloat())
        val hoursAgo = Math.round((secondsAgo / 3600).toFloat())
        val daysAgo = Math.round((secondsAgo / 86400).toFloat())

        return when {
            secondsAgo < 60 -> resources.getString(R.string.just_now)
            minsAgo < 60 -> if (minsAgo == 1) "1 ${resources.getString(R.string.min_ago)}" else "$minsAgo ${resources.getString(R.string.mins_ago)}"
            hoursAgo < 24 -> if (hoursAgo == 1) "1 ${resources.getString(R.string.hr_ago)}" else "$hoursAgo ${resources.getString(R.string.hrs_ago)}"
            // Reached only from 24 hours on, where integer division gives 1 day for anything under
            // 48 hours.
            daysAgo <= 1 -> "1 ${resources.getString(R.string.day_ago)}"
            daysAgo < 7 -> "$daysAgo ${resources.getString(R.string.days_ago)}"
            daysAgo < 14 -> "1 ${resources.getString(R.string.week_ago)}"
            daysAgo < 21 -> "2 ${resources.getString(R.string.weeks_ago)}"
            daysAgo < 31 -> "3 ${resources.getString(R.string.weeks_ago)}"
            daysAgo < 61 -> "1 ${resources.getString(R.string.month_ago)}"
            daysAgo < 91 -> "2 ${resources.getString(R.string.months_ago)}"
            daysAgo < 120 -> "3 ${resources.getString(R.string.months_ago)}"
            else -> {
                DateFormat.format("MMM yyyy", timeAgo * 1000).toString()
            }
        }
    }

    /**
     * Type selects the endpoint and parameter map: 0 and 4 featured, 1 nickname, 2 hashtag, 3
     * for-you, 5 following, 6 new arrivals with language, 7 feed, 8 new arrivals, 9 search. Any
     * exception, missing call or empty body ends in a null result, which only hides the progress.
     */
    private fun fetchClips(page: Int, type: Int) {
        showProgress()

        object : CoroutineAsyncTask<Void, Void, ReaderClipsResponse?>("getRemainingTrendingClips") {
            override fun doInBackground(vararg voids: Void): ReaderClipsResponse? {
                val result: ReaderClipsResponse? = null
                var parentCall: Call<ReaderClipsResponse>? = null
                var parentSearchCall: Call<ReaderSearchConnectResponse>? = null
                try {
                    val apiService = ApiClientFactory().clipService()
                    // The store language preference defaults to "mag_lang='All'". That default and
                    // a plain "All" are both sent as an empty language.
                    val language = "" + UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringWithDefault("store_language", "mag_lang='All'")
                    val language_selection = if (language.equals("mag_lang='All'", ignoreCase = true) || language.equals("All", ignoreCase = true)) "" else language
                    val params = ClipRequestParams(
                        userDetails_m,
                        this@TrendingClipsReaderActivity,
                        nextPage,
                        categoryIds,
                        language_selection,
                        searchQuery
                    )

                    when (type) {
                        0 -> {
                            parentCall = apiService.getTrendingClips(params.featuredParams())
                        }
                        1 -> {
                            parentCall = apiService.getClipsByNickName(nickname, params.nicknameClipsParams())
                        }
                        2 -> {
                            parentCall = apiService.getClipByHashtag(token, nickname, params.hashtagParams())
                        }
                        3 -> {
                            parentCall = apiService.getTrendingClips(params.forYouParams())
                        }
                        4 -> {
                            parentCall = apiService.getTrendingClips(params.featuredParams())
                        }
                        5 -> {
                            parentCall = apiService.getTrendingClips(params.followingParams())

                        }
                        6 -> {
                            parentCall = apiService.getTrendingClips(params.newArrivalsLanguageParams())
                        }
                        7 -> {
                            parentCall = apiService.getTrendingClips(params.feedParams())
                        }
                        8 -> {
                            parentCall = apiService.getTrendingClips(params.newArrivalsParams())
                        }
                        9 -> {

                            parentSearchCall = apiService.getSearchConnectClips(params.searchParams())
                        }
                    }
                    // Search replies use a different wrapper, whose inner readerClipsResponse is
                    // returned so both paths share onPostExecute.
                    if (type == 9) {
                        if (parentSearchCall != null) {
                            val response: Response<ReaderSearchConnectResponse>? = parentSearchCall.execute()
                            val clipsResponse = response?.body()
                            return clipsResponse?.readerClipsResponse ?: result
                        }
                    } else {

                        if (parentCall != null) {
                            val response: Response<ReaderClipsResponse>? = parentCall.execute()
                            return response?.body()
                        }
                    }
                } catch (exp: Exception) {
                    exp.printStackTrace()
                }
                return result
            }

            override fun onPostExecute(clipsResponse: ReaderClipsResponse?) {
                super.onPostExecute(clipsResponse)
                if (clipsResponse != null) {
                    if (clipsResponse.hits != null) {
                        // A reply with hits must also carry page, nextpage and nbPages, since each
                        // is unwrapped with !!. These update the paging fields that loadNextPage
                        // and onPageSelected use next.
                        this@TrendingClipsReaderActivity.page = clipsResponse.page!!
                        nextPage = clipsResponse.nextpage!!
                        totalPages = clipsResponse.nbPages!!
                        // loadNextPage cleared the buffer before the request, so the first reply
                        // is appended. A second overlapping reply finds the buffer already filled
                        // and is dropped, which keeps the same batch from being appended twice.
                        if (remainingClips.size == 0) {
                            remainingClips = clipsResponse.hits!!
                            swipePagerAdapter.addClips(remainingClips)
                        }
                        hideProgress()
                        return
                    }
                }
                hideProgress()
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }
        }.execute()
    }

    /**
     * Must run before any page change, because it creates the adapter that fetchClips relies on
     * and registers the listeners that keep `position` current.
     */
    internal fun initialization() {

        if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
            if (!TextUtils.isEmpty(clips[position].cid)) {
                clips[position].cid?.let { loadComments(it) }
            }
        }
        categoryIds = UserPrefs.getInstance(this@TrendingClipsReaderActivity).getStringPref("mag_temp_selected")

        closeReaderLayout.setOnClickListener {
            onCloseClicked(this@TrendingClipsReaderActivity, it)
        }
        likesCountText.setOnClickListener {
            onLikesCountClicked(this@TrendingClipsReaderActivity, it)
        }
        magazineNameText.setOnClickListener {
            onMagazineNameClicked(this@TrendingClipsReaderActivity, it)
        }
        commentButton.setOnClickListener {
            onCommentsClicked(this@TrendingClipsReaderActivity, it)
        }
        magazineNameButton.setOnClickListener {
            onMagazineButtonClicked(this@TrendingClipsReaderActivity, it)
        }
        openProfileLayout.setOnClickListener {
            onProfileClicked(this@TrendingClipsReaderActivity, it)
        }
        favButton.setOnClickListener {
            onFavouriteButtonClicked(this@TrendingClipsReaderActivity, it)
        }
        starLayout.setOnClickListener {
            onFeatureButtonClicked(this@TrendingClipsReaderActivity, it)
        }
        shareButton.setOnClickListener {
            onShareClicked(this@TrendingClipsReaderActivity, it)
        }

        swipePagerAdapter = ClipPagerAdapter(this, clips)
        clipsPager.adapter = swipePagerAdapter
        // The current item is set before the page-change listener is added, so the first clip is
        // not bound here; onCreate calls bindCurrentClip right after this method.
        clipsPager.setCurrentItem(position, true)
        // With clipping off, neighbouring pages can draw into the pager's padding next to the
        // current page.
        clipsPager.clipToPadding = false
        clipsPager.clipChildren = false
        if (screenType == "1") {
            clipsPager.pageMargin = resources.getDimensionPixelOffset(R.dimen.pager_margin)
        }

        // Up to three pages on each side stay instantiated, so their image views remain in
        // imageViews.
        clipsPager.offscreenPageLimit = 3

        clipsPager.setPageTransformer(false, PageTransformer(this@TrendingClipsReaderActivity))

        clipsPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Offline, the content is hidden and `position` is not updated, so the header keeps
            // the previous clip. Online, `position` is set before bindCurrentClip because that
            // method reads the field.
            override fun onPageSelected(position: Int) {
                if (AppUtils.isNetworkAvailable(this@TrendingClipsReaderActivity)) {
                    statusText.visibility = View.GONE
                    contentLayout.visibility = View.VISIBLE
                    viewCount++
                    this@TrendingClipsReaderActivity.position = position
                    bindCurrentClip()

                    // For example, with 30 loaded clips, selecting index 29 while a cursor exists
                    // asks for the next batch.
                    if (this@TrendingClipsReaderActivity.position == clips.size - 1 && nextPage != "") {
                        loadNextPage()
                    }

                    // Each selected page is also reported through AppShareHelper with the same
                    // fields onResume sends.
                    val clip = clips[position]
                    val helperShare = AppShareHelper(this@TrendingClipsReaderActivity)
                    val mid = clip.mid
                    val iid = clip.iid
                    val userId = userDetails_m.userID ?: "0"
                    val deviceId = Settings.Secure.getString(this@TrendingClipsReaderActivity.contentResolver, Settings.Secure.ANDROID_ID)
                    val nickname = userDetails_m.nickName ?: "0"
                    val cid = clip.cid
                    val connectTo = clip.nickname
                    val page = clip.page
                    val origin = clip.Con
                    val categories = clip.cat
                    val rating = clip.AgeRat
                    val language = clip.lang
                    val screenType =
                        if (resources.getString(R.string.screen_type) == "1") "Mobile" else "Tablet"
                    val os = "Android"
                    val timestamp = (System.currentTimeMillis() / 1000).toString()
                    val storeId = userDetails_m.storeID
                    helperShare.sendClipView(
                        mid,
                        iid,
                        userId,
                        deviceId,
                        nickname,
                        cid,
                        connectTo,
                        page,
                        origin,
                        categories,
                        rating,
                        language,
                        screenType,
                        os,
                        timestamp,
                        storeId
                    )
                } else {
                    contentLayout.visibility = View.GONE
                    statusText.visibility = View.VISIBLE
                    statusText.text = resources.getString(R.string.no_internet)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Tracks the close tap and then follows onBackPressed, including its source-dependent
     * navigation.
     */
    private fun onCloseClicked(activity: TrendingClipsReaderActivity, view: View) {
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Engagement"] = "ClpsP - Close Click"
        screenSelected["Page"] = "Clips Page"
        AppUtils.trackEngagement(activity, screenSelected)
        activity.onBackPressed()
    }

    /**
     * Opens the list of users who liked the clip, only when online and when the last shown count
     * is not "0".
     */
    private fun onLikesCountClicked(activity: TrendingClipsReaderActivity, view: View) {
        if (AppUtils.isNetworkAvailable(activity) && activity.likesCount != "0") {
            val intent = Intent(activity, FollowersListActivity::class.java)
            intent.putExtra("clipId", activity.clips[activity.position].cid)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    private fun onMagazineNameClicked(activity: TrendingClipsReaderActivity, view: View) {
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Engagement"] = "ClpsP - Magazine Name Click"
        screenSelected["Page"] = "Clips Page"
        screenSelected["Landing Page"] = "Magazine Reader Page"
        screenSelected["Clip id"] = activity.clips[activity.position].cid.toString()
        AppUtils.trackEngagement(activity, screenSelected)
        activity.openReader()
    }

    /**
     * Started for result 1, so onActivityResult can update the comment count when the comments
     * screen closes. "from" is set to notification only when this screen itself came from
     * comments.
     */
    private fun onCommentsClicked(activity: TrendingClipsReaderActivity, view: View) {
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Engagement"] = "ClpsP - Comments"
        screenSelected["Page"] = "Clips page"
        screenSelected["Landing Page"] = "Clip Comments Page"
        AppUtils.trackEngagement(activity, screenSelected)
        val intent = Intent(activity, CommentsActivity::class.java)
        if (activity.source == "profile") {
            intent.putExtra("isFrom", "profile")
        }
        if (activity.source == "comments") {
            intent.putExtra("from", "notification")
        }
        if (!TextUtils.isEmpty(activity.totalComments) && activity.totalComments != "0") {
            intent.putExtra("totalcomments", activity.totalComments)
        }
        intent.putExtra("cid", activity.clips[activity.position].cid.toString())
        intent.putExtra("nickname", activity.clips[activity.position].nickname.toString())
        activity.startActivityForResult(intent, 1)
        activity.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    private fun onMagazineButtonClicked(activity: TrendingClipsReaderActivity, view: View) {
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Engagement"] = "ClpsP - Magazine Name Button Click"
        screenSelected["Page"] = "Clips Page"
        screenSelected["Landing Page"] = "Magazine Reader Page"
        screenSelected["Clip id"] = activity.clips[activity.position].cid.toString()
        AppUtils.trackEngagement(activity, screenSelected)
        activity.openReader()
    }

    /**
     * The tap is tracked even when offline, but the profile opens only online.
     */
    private fun onProfileClicked(activity: TrendingClipsReaderActivity, view: View) {
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Engagement"] = "ClpsP - Profile Click"
        screenSelected["Page"] = "Clips Page"
        screenSelected["Landing Page"] = "Connect Profile page"
        AppUtils.trackEngagement(activity, screenSelected)
        if (AppUtils.isNetworkAvailable(activity)) {
            val intent = Intent(activity, ClipProfileActivity::class.java)
            intent.putExtra("nick_name", activity.clips[activity.position].nickname)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    private fun onFavouriteButtonClicked(activity: TrendingClipsReaderActivity, view: View) {
        activity.handleFavouriteClick()
    }

    private fun onFeatureButtonClicked(activity: TrendingClipsReaderActivity, view: View) {
        activity.handleFeatureClick()
    }

    /**
     * The tap and the share are tracked before the online check. Offline, the star layout is made
     * clickable again at once, since no share runs.
     */
    private fun onShareClicked(activity: TrendingClipsReaderActivity, view: View) {
        activity.starLayout.isClickable = false
        val screenSelected = HashMap<String, Any>()
        screenSelected["OS"] = "Android"
        screenSelected["Engagement"] = "ClpsP - Share Click"
        screenSelected["Page"] = "Clips Page"
        AppUtils.trackEngagement(activity, screenSelected)
        if (AppUtils.isNetworkAvailable(activity)) {
            val clip = activity.clips[activity.position]
            val maps = HashMap<String, Any?>()
            maps["Clip Page No"] = clip.page
            maps["Clip ID"] = clip.cid
            maps["Profile Name"] = clip.nickname
            maps["Magazine ID"] = clip.mid
            maps["Magazine Name"] = clip.magName
            maps["Is Gold"] = clip.isGold
            maps["Age Rating"] = clip.AgeRat
            maps["Issue ID"] = clip.iid
            maps["OS"] = "Android"
            maps["Magazine Language"] = clip.lang
            maps["Category"] = clip.cat
            maps["Magazine Origin"] = clip.Con
            maps["Post"] = "Public"
            AppUtils.trackClipsShared(activity, maps)
            activity.shareClipImage("")
        } else {
            activity.starLayout.isClickable = true
        }
    }

    /**
     * Runs GetCommentsTask for the given clip id with this activity.
     */
    private fun loadComments(cid: String) {
        GetCommentsTask(cid, this@TrendingClipsReaderActivity).execute()
    }

    /**
     * An empty id shows the deleted-clip message instead of loading. Otherwise the progress
     * overlay is shown before GetClipTask starts.
     */
    private fun loadClipById(cid: String) {
        if (cid == "") {
            contentLayout.visibility = View.GONE
            statusText.visibility = View.VISIBLE
            statusText.text = resources.getString(R.string.clip_deleted_user)
        } else {
            showProgress()
            try {
                GetClipTask(cid, this@TrendingClipsReaderActivity).execute()
            } catch (ex: IOException) {
                println(ex)
            }
        }
    }

    /**
     * Stores the value for onLikesCountClicked. "0" hides the text but keeps its space, and every
     * other value, "1" included, is shown as given.
     */
    private fun setLikeCount(likeCnt: String) {
        likesCount = likeCnt
        when {
            likeCnt == "1" -> {
                likesCountText.visibility = View.VISIBLE
                likesCountText.text = "" + likeCnt
            }
            likeCnt == "0" -> {
                likesCountText.text = "0"
                likesCountText.visibility = View.INVISIBLE
            }
            else -> {
                likesCountText.visibility = View.VISIBLE
                likesCountText.text = "" + likeCnt
            }
        }
    }

    /**
     * `result` is the index whose flags are updated. A reply with like true marks the clip
     * favourited and takes the count from the server. Otherwise the clip is marked not favourited,
     * and with isLoginFirstTime the like is then added for the current `position`. A featured
     * value of "true" or "false" shows the star and sets isLoginHash; any other value hides the
     * star.
     */
    private fun checkLikeStatus(clipId: String, result: Int, isLoginFirstTime: Boolean) {
        object : CoroutineAsyncTask<Void, Void, Like>("isCurrentClipFavourited") {
            override fun doInBackground(vararg voids: Void): Like? {
                try {
                    val apiService = ApiClientFactory().clipService()
                    val call = apiService.getLikeStatus(token, clipId)
                    return call.execute().body()
                } catch (exp: Exception) {
                    exp.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(results: Like?) {
                super.onPostExecute(results)
                // A finishing activity ignores the reply entirely, and no progress is shown or
                // hidden by this task.
                if (!this@TrendingClipsReaderActivity.isFinishing) {
                    if (results != null) {
                        if (results.like == true) {
                            clips[result].isFavourited = true
                            favButton.setImageResource(R.drawable.heart_fill)
                            setLikeCount(results.total_likes ?: "0")
                        } else {
                            clips[result].isFavourited = false
                            favButton.setImageResource(R.drawable.heart_outline)

                            // This completes a like that began before a login: the clip the user
                            // tapped is liked now that a valid session exists.
                            if (isLoginFirstTime) {
                                clips[this@TrendingClipsReaderActivity.position].cid?.let {
                                    addToFavourites(it, this@TrendingClipsReaderActivity.position)
                                }
                            }
                        }

                        // featured arrives as the string "true" or "false" and is stored in the
                        // clip as "1" or "0", the form handleFeatureClick compares against.
                        if (results.featured == "true") {
                            starButton.setImageResource(R.drawable.star_filled)
                            clips[result].featured = "1"
                            starLayout.visibility = View.VISIBLE
                            starButton.visibility = View.VISIBLE
                            isLoginHash = true
                        } else if (results.featured == "false") {
                            starButton.setImageResource(R.drawable.star_out_line)
                            clips[result].featured = "0"
                            starLayout.visibility = View.VISIBLE
                            starButton.visibility = View.VISIBLE
                            isLoginHash = true
                        } else {
                            starLayout.visibility = View.GONE
                            starButton.visibility = View.GONE
                            isLoginHash = false
                        }
                    }
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }
        }.execute()
    }
}
