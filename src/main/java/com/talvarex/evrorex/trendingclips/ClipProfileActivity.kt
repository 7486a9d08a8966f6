/*
 * Shows a clip user's profile: a header with name, bio, counts and picture, follow and
 * notification controls, and a pager of clip-list fragments. onCreate checks transport, then
 * initialize takes the nickname from the intent or the local database and decides whether this is
 * the viewer's own profile. It then either builds the create-profile pager at once or fetches
 * details through loadProfileDetails, whose result fills the header and then builds the pager.
 * Follow and notification changes update the header before their requests run, and toggleFollow
 * puts the header back when no response body arrives. Actions that need an account launch login or
 * get-started screens, and onActivityResult then repeats the pending action or recreates the
 * screen with the new nickname.
 */
package com.talvarex.evrorex.trendingclips

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.BlockedListUserActivity
import com.talvarex.evrorex.FollowersListActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.fragment.ReportDialogFragment
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.ClipsProfileDetailsModel
import com.talvarex.evrorex.models.JsonResponse
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.search.SearchNewActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import app.binding.ClipProfileBinding
import app.database.MagazineDatabase
import androidx.core.content.ContextCompat
import dialog.ZoomDialogFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity is the callback target for its ClipListingFragment pages (IFeedsFragment), for the
 * HashTagHelper attached to the bio, and for the outcome of the report dialog it opens from the
 * menu.
 */
class ClipProfileActivity : AppCompatActivity(), ClipListingFragment.IFeedsFragment,
    HashTagHelper.HashTagListener, ReportDialogFragment.ReportListener {

    private lateinit var binding : ClipProfileBinding
    /**
     * Opened in onCreate, reopened by setupListeners and getSavedNickName when found closed, and
     * closed in onDestroy.
     */
    private lateinit var database: MagazineDatabase
    /**
     * Snapshot of the stored user. It is re-read in onResume, onActivityResult, getSavedNickName,
     * requireLogin and the follow-button listener, and it may be stale between those points.
     */
    private lateinit var userDetails: UserDetails
    /**
     * Filled from the screen_type string resource. Only the value "1", case ignored, locks the
     * orientation to portrait.
     */
    private var screenType: String = ""
    /**
     * Read from UserPrefs in initialize, onResume, onActivityResult and just before follow or
     * notification requests. After a load, an empty token leaves the follow controls hidden on
     * another user's profile.
     */
    private var authToken : String = ""
    /**
     * The profile being shown. An empty value means the viewer has no nickname yet, which selects
     * the create-profile layout and makes ownProfile true.
     */
    private var nickName : String = ""
    /**
     * Set by initialize or markOwnProfile. It chooses the analytics labels, the tab count, the
     * menu items, and whether loaded counts are written back to the database.
     */
    private var ownProfile : Boolean = false
    /**
     * Stays null until a successful load of another user's profile. After that, 1 means following
     * and 2 means not following. toggleFollow and changeNotificationStatus flip it before their
     * requests go out.
     */
    private var followStatus: Int? = null
    /**
     * "all" shows the blue bell icon and any other value shows the outline icon.
     * changeNotificationStatus switches it between "all" and "none".
     */
    private var notificationStatus: String? = null
    /**
     * Set from the last successful load after escaped slashes are unescaped. The zoom dialog opens
     * only when it is non-null, and it is handed to the edit screen.
     */
    private var profileImageUrl : String? = null
    private var clipList : ArrayList<ReaderClips> = ArrayList()
    private var pagerAdapter: ProfilePagerAdapter? = null
    private var tabFragments : ArrayList<ClipListingFragment> = ArrayList()
    /**
     * Taken from the "from" extra. "pdf" opens the pager on its third page. "ownprofile" makes a
     * successful follow or notification response set the followed flag in UserPrefs.
     */
    private var fromSource : String = ""
    /**
     * Taken from the last successful load. It stays 0 before any load succeeds, so
     * openPostOrSearch opens the how-to screen in that case.
     */
    private var totalPosts : Int = 0
    /**
     * Records which action sent the user to login or get-started: the follow button sets true and
     * the notification icon sets false. reloadProfile turns this into followStatus argument 0 or
     * 1, so loadProfileDetails repeats that action after the reload.
     */
    private var getStartedPending : Boolean = true
    private var pendingResume : Boolean = true
    /**
     * Both buttons of the block dialog use this listener. Positive blocks the shown nickname
     * through AppUtils.blockUser and closes the screen. Negative adds nothing beyond the dialog's
     * own dismissal.
     */
    private val blockDialogListener =
        DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    AppUtils.blockUser(this,nickName)
                    finish()
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                }
            }
        }
    /**
     * The bio last shown, or "" when it was hidden. It is passed to the edit screen as the "bio"
     * extra.
     */
    private var bio: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the value "1" of this resource, compared without case, forces portrait. Every other
        // value leaves orientation to the system.
        screenType = resources.getString(R.string.screen_type)

        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = ClipProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Clearing the refresh flag here keeps this fresh instance from recreating itself on its
        // first onResume. onResume recreates only if the flag is set again later.
        UserPrefs.getInstance(this).setClipProfileRefresh(false)

        // The database is opened before initialize runs, because initialize, the listeners and the
        // menu all read userDetails from it.
        database = MagazineDatabase(this)
        database.openDatabase()
        userDetails = database.getUserDetails()

        // initialize, and with it the nickname, listeners, menu toolbar and pager, runs only when
        // hasActiveTransport returns true. Otherwise the header and pager stay hidden and only the
        // no-internet text is shown.
        if (AppUtils.hasActiveTransport(this)) {
            binding.coordinatorLayout.isVisible = true
            binding.appBar.isVisible = true
            binding.profileViewPager.isVisible = true

            binding.txtStatus.isVisible = false
            binding.frameTxtStatusLayout.isVisible =false

            initialize()
        }else{

            binding.coordinatorLayout.isVisible = true
            binding.appBar.isVisible = false
            binding.profileViewPager.isVisible = false

            binding.txtStatus.isVisible = true
            binding.frameTxtStatusLayout.isVisible =true
            binding.txtStatus.setText(resources.getString(R.string.no_internet))
        }


        // This reads ownProfile after initialize has set it. Without transport, initialize never
        // ran, so the flag is still false and the profile-page label is tracked.
        if(ownProfile){
            val eventProperties = HashMap<String, String>()
            eventProperties["OS"] = "Android"
            eventProperties["Page"] = "Connect Page"

            AppUtils.trackPageView(this, eventProperties)
        }else{
            val eventProperties = HashMap<String, String>()
            eventProperties["OS"] = "Android"
            eventProperties["Page"] = "Connect Profile Page"

            AppUtils.trackPageView(this, eventProperties)
        }
    }

    /**
     * Resolves the nickname and ownership, wires the listeners, and starts either the
     * create-profile pager or a details load. It is called only from onCreate, after the database
     * is open.
     */
    private fun initialize(){

        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)

        // Without a "nick_name" extra, the saved nickname is used, and the comparison below then
        // treats the screen as the viewer's own profile. getSavedNickName also refreshes
        // userDetails as a side effect.
        nickName = if (intent.hasExtra("nick_name")){
            intent?.getStringExtra("nick_name")?: ""
        }else{
            getSavedNickName()
        }

        if (intent.hasExtra("from")){
            fromSource = intent?.getStringExtra("from")?: ""
        }

        val profileProperties = HashMap<String, String>()
        profileProperties["OS"] = "Android"
        profileProperties["Profile Name"] = nickName
        AppUtils.trackProfileViewed(this, profileProperties)

        // setupListeners runs before the branch below. In the empty-nickname case, the profile
        // image listener set there replaces the zoom listener that setupListeners installed.
        setupListeners()

        // Empty nickname: the viewer owns this profile but has no name yet. No details request is
        // made, the pager is built at once, and both the picture and the create button lead into
        // requireLogin.
        if (nickName == ""){
            ownProfile = true

            binding.nickName.text = resources.getString(R.string.your_profile)
            binding.createButton.isVisible = true
            binding.followButton.isVisible = false
            binding.notificationIcon.isVisible = false
            binding.editButton.isVisible = false
            binding.profileImage.setImageResource(R.drawable.create_profile)

            setupViewPager()

            binding.profileImage.setOnClickListener {
                val eventProperties = HashMap<String, String>()
                eventProperties["OS"] = "Android"
                eventProperties["Engagement"] = "CNP - Create Your Profile Click"
                eventProperties["Page"] = "Connect Page"
                AppUtils.trackEngagement(this, eventProperties)

                requireLogin()
            }
            binding.createButton.setOnClickListener {
                val eventProperties = HashMap<String, String>()
                eventProperties["OS"] = "Android"
                eventProperties["Engagement"] = "CNP - Create Your Profile Click"
                eventProperties["Page"] = "Connect Page"
                AppUtils.trackEngagement(this, eventProperties)

                requireLogin()
            }
        }else{
            // A nickname equal to the stored one marks the viewer's own profile and keeps the
            // three-tab layout. For any other user the tab strip and its underline are hidden,
            // because that adapter has a single page.
            if (nickName == getSavedNickName()){
                ownProfile = true
            }else{
                binding.profileTabLayout.isVisible = false
                binding.tabUnderView.isVisible = false
            }

            // Passing setupPager true builds the pager only after the header is filled.
            // followStatus 2 asks for no follow-up action once the load completes.
            showProgress()
            loadProfileDetails(true,2)
        }

        // The toolbar becomes the action bar only when the stored user has a usable id. That
        // action bar hosts the block, report and blocked-list items from onCreateOptionsMenu.
        if (hasUserId()){
            setSupportActionBar(binding.toolbar)
        }
    }

    /**
     * Attaches every header listener. Several handlers branch on ownProfile, nickName and
     * userDetails when clicked, not when attached, so they follow later changes to those fields.
     */
    private fun setupListeners(){

        if (!database.database.isOpen) {
            database.openDatabase()
        }

        binding.back.setOnClickListener {
            onBackPressed()
        }

        // Nothing happens while the displayed followers text is exactly "0". The follow_status
        // extra is 0 for followers and 1 for following (see the next listener). Both use request
        // code 101, which onActivityResult takes no action on.
        binding.followersLayout.setOnClickListener {
            if (binding.followersCountText.text != "0") {
                if (!ownProfile) {
                    val eventProperties = HashMap<String, String>()
                    eventProperties["OS"] = "Android"
                    eventProperties["Engagement"] = "CPP - Followers Click"
                    eventProperties["Landing Page"] = "Clips Followers Page"
                    eventProperties["Page"] = "Connect Profile page"
                    AppUtils.trackEngagement(this, eventProperties)
                } else {
                    val eventProperties = HashMap<String, String>()
                    eventProperties["OS"] = "Android"
                    eventProperties["Engagement"] = "CNP - Followers Click"
                    eventProperties["Landing Page"] = "Followers Page"
                    eventProperties["Page"] = "Connect Page"
                    AppUtils.trackEngagement(this, eventProperties)
                }

                if (AppUtils.hasActiveTransport(this)) {
                    val followersIntent = Intent(this, FollowersListActivity::class.java)
                    followersIntent.putExtra("nick_name", nickName)
                    followersIntent.putExtra("follow_status", 0)
                    startActivityForResult(followersIntent, 101)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            }
        }

        binding.followingLayout.setOnClickListener {
            if (binding.followingCountText.text != "0") {
                if (!ownProfile) {
                    val eventProperties = HashMap<String, String>()
                    eventProperties["OS"] = "Android"
                    eventProperties["Engagement"] = "CPP - Following Click"
                    eventProperties["Landing Page"] = "Clips Following Page"
                    eventProperties["Page"] = "Connect Profile page"
                    AppUtils.trackEngagement(this, eventProperties)
                } else {
                    val eventProperties = HashMap<String, String>()
                    eventProperties["OS"] = "Android"
                    eventProperties["Engagement"] = "CNP - Following Click"
                    eventProperties["Landing Page"] = "Following Page"
                    eventProperties["Page"] = "Connect Page"
                    AppUtils.trackEngagement(this, eventProperties)
                }

                if (AppUtils.hasActiveTransport(this)) {
                    val followingIntent = Intent(this, FollowersListActivity::class.java)
                    followingIntent.putExtra("nick_name", nickName)
                    followingIntent.putExtra("follow_status", 1)
                    startActivityForResult(followingIntent, 101)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            }
        }

        // Checks run in a fixed order. First, a guest without an email goes to registration. Next,
        // a user with an id and a nickname follows or unfollows straight away. A user with an id
        // but no nickname goes to get-started. Anyone else goes to login. Every detour sets
        // getStartedPending so the follow can be repeated after returning.
        binding.followButton.setOnClickListener {
            if (AppUtils.hasActiveTransport(this)) {
                userDetails = database.getUserDetails()

                // guest users need a registered e-mail before following
                if (UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "").equals("1", ignoreCase = true)
                    && (userDetails.usrEmail == null || userDetails.usrEmail == "")) {
                    // A true value makes reloadProfile pass 0 after login, so loadProfileDetails
                    // calls toggleFollow once it sees the profile is not followed.
                    getStartedPending = true
                    val loginIntent = Intent(this, LoginNewActivity::class.java)
                    loginIntent.putExtra("fromActivity", "Register")
                    startActivityForResult(loginIntent, REQUEST_LOGIN)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return@setOnClickListener
                }

                // An id counts only when it is non-null, non-empty and not "0". The same
                // three-part test recurs in isUserLoggedIn, hasUserId and onActivityResult.
                if (userDetails.userID != null && userDetails.userID != "0" && userDetails.userID != "") {
                    if (userDetails.nickName != null && userDetails.nickName != "") {
                        // The token is re-read right before the request, because login may have
                        // changed it since initialize.
                        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)
                        toggleFollow()
                        return@setOnClickListener
                    }
                    getStartedPending = true
                    startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), REQUEST_LOGIN)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return@setOnClickListener
                }

                getStartedPending = true
                val loginIntent = Intent(this, LoginNewActivity::class.java)
                loginIntent.putExtra("fromActivity", "Register")
                startActivityForResult(loginIntent, REQUEST_LOGIN)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }

        binding.editButton.setOnClickListener {
            val eventProperties = HashMap<String, String>()
            eventProperties["OS"] = "Android"
            eventProperties["Engagement"] = "CNP - Edit Profile Click"
            eventProperties["Landing Page"] = "Connect Signup Page"
            eventProperties["Page"] = "Connect Page"
            AppUtils.trackEngagement(this, eventProperties)

            // Request code 100. A RESULT_OK return makes onActivityResult reload the details with
            // setupPager false, which refreshes the header and keeps the existing pager.
            val editIntent = Intent(this, GetStartedClipsActivity::class.java)
            editIntent.putExtra("nick_name", nickName)
            editIntent.putExtra("from_edit", true)
            editIntent.putExtra("bio", bio)
            editIntent.putExtra("profile_pic", profileImageUrl)
            startActivityForResult(editIntent, 100)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        // The header post button and the collapsed-toolbar post icon fire the same analytics event
        // and both go through openPostOrSearch.
        binding.postButton.setOnClickListener {
            val eventProperties = HashMap<String, String>()
            eventProperties["OS"] = "Android"
            eventProperties["Engagement"] = "CNP - Post Click"
            eventProperties["Landing Page"] = "Search Page"
            eventProperties["Page"] = "Connect Page"
            AppUtils.trackEngagement(this, eventProperties)

            openPostOrSearch()
        }

        binding.postIcon.setOnClickListener {
            val eventProperties = HashMap<String, String>()
            eventProperties["OS"] = "Android"
            eventProperties["Engagement"] = "CNP - Post Click"
            eventProperties["Landing Page"] = "Search Page"
            eventProperties["Page"] = "Connect Page"
            AppUtils.trackEngagement(this, eventProperties)

            openPostOrSearch()
        }

        // Same checks and order as the follow button, but getStartedPending is set to false so the
        // repeated action is the notification change. The guest and id checks use userDetails as
        // last refreshed; it is not re-read here.
        binding.notificationIcon.setOnClickListener {
            if (AppUtils.hasActiveTransport(this)) {

                // guest users need a registered e-mail before changing notifications
                if (UserPrefs.getInstance(this).getStringWithDefault("guest_evrivo", "").equals("1", ignoreCase = true)
                    && (userDetails.usrEmail == null || userDetails.usrEmail == "")) {
                    getStartedPending = false
                    val loginIntent = Intent(this, LoginNewActivity::class.java)
                    loginIntent.putExtra("fromActivity", "Register")
                    startActivityForResult(loginIntent, REQUEST_LOGIN)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return@setOnClickListener
                }

                // With a named account, changeNotificationStatus runs directly. It also marks the
                // profile as followed when notifications are turned on.
                if (userDetails.userID != null && userDetails.userID != "0" && userDetails.userID != "") {
                    if (userDetails.nickName != null && userDetails.nickName != "") {
                        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)
                        changeNotificationStatus()
                        return@setOnClickListener
                    }
                    getStartedPending = false
                    startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), REQUEST_LOGIN)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return@setOnClickListener
                }

                getStartedPending = false
                val loginIntent = Intent(this, LoginNewActivity::class.java)
                loginIntent.putExtra("fromActivity", "Register")
                startActivityForResult(loginIntent, REQUEST_LOGIN)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }

        // the toolbar post icon shows only when the app bar is collapsed on the own profile
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (binding.toolbarLayout.height + verticalOffset < 2 * ViewCompat.getMinimumHeight(binding.toolbarLayout)
                && ownProfile && nickName != "") {
                // verticalOffset is 0 when the bar is expanded and grows more negative as it
                // collapses. With height 600 and minimum height 150 the threshold is 300: an
                // offset of -350 gives 250 and shows the icon, while -200 gives 400 and hides it.
                binding.postIcon.isVisible = true
            } else {
                binding.postIcon.isVisible = false
            }
        })

        // Zoom opens only after a load has set profileImageUrl. Before that, or on the
        // empty-nickname profile whose listener is replaced, taps do nothing here.
        binding.profileImage.setOnClickListener {
            if (profileImageUrl != null) {
                if (!ownProfile) {
                    val eventProperties = HashMap<String, String>()
                    eventProperties["OS"] = "Android"
                    eventProperties["Engagement"] = "CPP - Profile Pic Click"
                    eventProperties["Page"] = "Connect Profile page"
                    AppUtils.trackEngagement(this, eventProperties)
                } else {
                    val eventProperties = HashMap<String, String>()
                    eventProperties["OS"] = "Android"
                    eventProperties["Engagement"] = "CNP - Profile Pic Click"
                    eventProperties["Page"] = "Connect Page"
                    AppUtils.trackEngagement(this, eventProperties)
                }

                val zoomDialog = ZoomDialogFragment()
                zoomDialog.setImageUrl(profileImageUrl!!, false)
                zoomDialog.show(supportFragmentManager, "zoomDialog")
            }
        }
    }

    /**
     * Fetches the profile for nickName on a background task and applies it to the header.
     * setupPager chooses between building the pager and just hiding progress. The followStatus
     * parameter (0 follow, 1 notifications, 2 nothing) names an action to repeat when the loaded
     * profile turns out not to be followed.
     */
    private fun loadProfileDetails(setupPager: Boolean,followStatus: Int){
        val profileTask = object:CoroutineAsyncTask<Void?, Void?, ClipsProfileDetailsModel?>("getProfileDetails"){
            // Any exception is printed and swallowed, so a failed call reaches onPostExecute as
            // null, the same as a missing body.
            override fun doInBackground(vararg voids: Void?): ClipsProfileDetailsModel? {
                try{
                    val getDetails = ApiClientFactory().clipService().getClipProfileDetails(authToken,nickName)
                    val response = getDetails?.execute()
                    return response?.body()
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(result: ClipsProfileDetailsModel?) {
                super.onPostExecute(result)

                Log.d("onPostExecute", "onPostExecute: $result")

                // The task can finish after the screen has finished, for example after
                // markOwnProfile recreated it. In that case no views are touched.
                if(!isFinishing) {
                    if (result != null && result.status == "Success") {

                        // Only bios longer than one character are shown. A one-letter bio such as
                        // "a" is hidden and stored in bio as "".
                        if (result.bio != null && result.bio != "" && result.bio.length>1){
                            binding.nickNameBio.isVisible = true
                            binding.nickNameBio.text = result.bio
                            bio = result.bio
                            // Posted to the bio view's queue so the hashtag highlight is applied
                            // after this callback returns, to the text just set.
                            binding.nickNameBio.post { applyHighlight() }
                        }else{
                            binding.nickNameBio.isVisible = false
                            binding.nickNameBio.text = ""
                            bio = ""
                        }

                        binding.nickName.text = "@" + result.nickname

                        result.isVerifiedProfile

                        if (result.isVerifiedProfile){
                            binding.nickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_tick, 0)
                        }else{
                            binding.nickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }

                        binding.followingCountText.text = AppUtils.formatCount(result.following_count)

                        binding.followersCountText.text = AppUtils.formatCount(result.followers_count)
                        // The tag keeps the raw count because the formatted text cannot be parsed
                        // back. toggleFollow and changeNotificationStatus read it with
                        // toString().toLong() to add or subtract one.
                        binding.followersCountText.tag = result.followers_count

                        binding.likesCountText.text = AppUtils.formatCount(result.total_likes)

                        // Turns escaped slashes "\/" in the returned image address into plain "/".
                        profileImageUrl = result.profile_image.replace("\\/","/")

                        // On the viewer's own profile, the picture address and the three counts
                        // are written back to the stored user details, so later reads of
                        // userDetails see the server's values.
                        if (ownProfile){
                            val editValues = ContentValues()
                            editValues.put("profile_pic_url", profileImageUrl)
                            editValues.put("followers_count", result.followers_count)
                            editValues.put("following_count", result.following_count)
                            editValues.put("total_likes", result.total_likes)
                            database.saveUserDetails(editValues)
                        }

                        totalPosts = result.total_post

                        // DiskCacheStrategy.NONE keeps nothing on disk, so each load fetches the
                        // picture again. The placeholder shows while it loads or if it fails.
                        val requestBuilder = Glide.with(this@ClipProfileActivity)
                            .load(profileImageUrl)
                            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle).diskCacheStrategy(
                                DiskCacheStrategy.NONE))

                        requestBuilder.into(binding.profileImage)


                        // Follow controls appear only for a viewer with a token looking at someone
                        // else's profile. With an empty token on another user's profile, neither
                        // branch runs and the controls keep their earlier visibility.
                        if (authToken != "" && !ownProfile){

                            binding.followButton.isVisible = true
                            binding.notificationIcon.isVisible = true

                            if (result.is_following){

                                //already following
                                this@ClipProfileActivity.followStatus = 1

                                binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity, R.drawable.blue_stroke_background)
                                binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.magColor))
                                binding.followButton.text = resources.getString(R.string.following)


                            }else{

                                //not a follower but can follow
                                this@ClipProfileActivity.followStatus = 2

                                binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity, R.drawable.edittext_rect)

                                if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                                    binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.white87))
                                }else {
                                    binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.new_grey))
                                }

                                binding.followButton.text = resources.getString(R.string.follow)

                            }


                            // set notification icon
                            notificationStatus = result.notification

                            // Any notification value other than "all", including null, shows the
                            // outline icon.
                            if (notificationStatus == "all"){
                                binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)
                            }else{
                                binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                            }


                        }else if (ownProfile){

                            // The own profile swaps follow and notification controls for edit and
                            // post buttons.
                            binding.notificationIcon.isVisible = false

                            binding.followButton.isVisible = false
                            binding.editButton.isVisible = true
                            binding.postButton.isVisible = true
                        }

                        // When the pager is built, the progress overlay stays up until a page
                        // fragment calls onListUpdated.
                        if (setupPager){
                            if(ownProfile){
                                binding.createButton.isVisible = false
                                setupViewPager()
                            }else{
                                setupViewPager()
                            }
                        }else{
                            hideProgress2()
                        }

                        // The parameter followStatus shadows the field, so the field is read
                        // through the qualified this. Example: after a logged-out follow tap,
                        // reloadProfile passes 0. If the server reports is_following false, the
                        // field is 2 and toggleFollow follows the profile.
                        val status = this@ClipProfileActivity.followStatus

                        if (followStatus == 0 && status != null && status == 2){
                            toggleFollow()
                        }else if (followStatus == 1 && status != null && status == 2){
                            changeNotificationStatus()
                        }

                    } else {
                        // A null result has a null nickname but no "Failure" status, so it only
                        // hides progress. Only an explicit "Failure" without a nickname shows the
                        // toast and closes the screen.
                        if (result?.nickname == null && result?.status == "Failure"){
                            Toast.makeText(
                                baseContext,
                                resources.getString(R.string.nick_name_not_available),
                                Toast.LENGTH_LONG
                            ).show()

                            finish()
                        }else{
                            hideProgress2()
                        }
                    }

                    // This covers every outcome when setupPager is false, including a failed load.
                    if(!setupPager){
                        hideProgress2()
                    }
                }
            }
        }
        profileTask.execute()
    }


    /**
     * Used when the viewer's own profile had no nickname. If the stored user now has both an id
     * and a nickname, the login flag is set and the screen restarts under that name. Otherwise
     * openProfile decides whether get-started opens again.
     */
    private fun checkNickNameSetup(openProfile:Boolean) {

        if (ownProfile && nickName == ""){

            // This local shadows the field. The assignment below goes to the field through this,
            // so recreateActivity passes the new name on.
            var nickName = ""

            if (userDetails.nickName != null) {
                nickName = userDetails.nickName
            }

            if (userDetails.userID != null && userDetails.userID.isNotEmpty() && userDetails.userID != "0" && nickName != ""){
                UserPrefs.getInstance(this).setLoginTClips(true)

                this.nickName = nickName

                recreateActivity()
            }else{
                // The RESULT_RETRY path passes false, so a retry never reopens the get-started
                // screen by itself.
                if (openProfile) {
                    startActivityForResult(
                        Intent(this, GetStartedClipsActivity::class.java),
                        REQUEST_GET_STARTED
                    )
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            }
        }
    }

    /**
     * Turns getStartedPending into the action to repeat: true (set by the follow button) passes 0
     * and later calls toggleFollow, while false passes 1 and later calls changeNotificationStatus.
     * Both reload without rebuilding the pager.
     */
    private fun reloadProfile() {
        if (getStartedPending) {
            loadProfileDetails(false,0)
        }else{
            loadProfileDetails(false,1)
        }
    }

    /**
     * Builds the adapter, links tabs and pages in both directions, and picks the first page. It
     * runs once per instance, either from initialize for an empty nickname or from the first load
     * with setupPager true.
     */
    private fun setupViewPager() {

        pagerAdapter = ProfilePagerAdapter(supportFragmentManager)
        binding.profileViewPager.adapter = pagerAdapter

        // Tracks each page change. The labels always use the first three tab titles and the
        // own-profile prefix, and positions outside 0 to 2 send no engagement name.
        binding.profileViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val eventProperties = HashMap<String, String>()
                eventProperties["OS"] = "Android"

                when (position) {
                    0 -> {
                        eventProperties["Engagement"] = "CNP - " + resources.getString(R.string.connect_Tab1) + " Click"
                    }
                    1 -> {
                        eventProperties["Engagement"] = "CNP - " + resources.getString(R.string.connect_Tab2) + " Click"
                    }
                    2 -> {
                        eventProperties["Engagement"] = "CNP - " + resources.getString(R.string.connect_Tab3) + " Click"
                    }
                }

                eventProperties["Page"] = "Connect Page"
                AppUtils.trackEngagement(this@ClipProfileActivity,eventProperties)
            }
        })
        // Keeps the tab indicator in step with swipes. The tab-selected listener added below moves
        // the pager when a tab is tapped.
        binding.profileViewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(binding.profileTabLayout)
        )


        // A "pdf" source asks for the third page. This is set before the tabs exist, and the
        // focused_tab extra below can override it on the viewer's own profile.
        if (fromSource == "pdf") {
            binding.profileViewPager.currentItem = 2
        }


        //Dynamically addding tabs
        val adapter = pagerAdapter
        if (adapter != null) {
            // One tab per adapter page: three on the viewer's own profile, one otherwise. Titles
            // come from getPageTitle.
            val totalTabs = adapter.count
            for (i in 0 until totalTabs) {
                binding.profileTabLayout.addTab(binding.profileTabLayout.newTab().setText(adapter.getPageTitle(i)))
            }
        }

        // focused_tab applies only to the viewer's own profile and defaults to page 0 when the
        // extra holds no int.
        if (intent.hasExtra("focused_tab") && ownProfile){
            binding.profileViewPager.currentItem = intent.getIntExtra("focused_tab", 0)
        }

        binding.profileTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.profileViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }


    /**
     * Fragment callback. It reveals the status text with the given message, and nothing in this
     * class hides it again afterwards.
     */
    override fun showMessage(txt: String) {
        binding.txtStatus.isVisible = true
        binding.frameTxtStatusLayout.isVisible = true
        binding.txtStatus.text = txt
    }

    override fun displayProgress() {
        showProgress()
    }

    override fun hideProgress() {
        val followersIntent = Intent(this, FollowersListActivity::class.java)
        followersIntent.putExtra("nick_name", nickName)
        followersIntent.putExtra("follow_status", 2)
        startActivityForResult(followersIntent, 101)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * Fragment callback that ends the progress overlay, which stays up while the pager's first
     * list loads.
     */
    override fun onListUpdated() {
        hideProgress2()
    }

    /**
     * Both overlay helpers skip view changes once the activity is finishing, because they can be
     * reached from background-task callbacks.
     */
    private fun showProgress() {
        if (!this.isFinishing) {
            binding.frameProgressLayout.isVisible = true
        }
    }

    private fun hideProgress2() {
        if (!this.isFinishing) {
            binding.frameProgressLayout.isVisible = false
        }
    }

    /**
     * Long snackbar anchored on the coordinator layout. Its text view is found by the Material
     * snackbar_text id so it can be colored white on the dark-grey background.
     */
    private fun showMessage2(message: String) {
        val snackbar = Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        snackBarView.setBackgroundColor(Color.DKGRAY)
        val textView = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * With transport, a stored id plus a non-null email goes to get-started; anything else goes to
     * registration. Both use REQUEST_GET_STARTED, so onActivityResult follows up through
     * checkNickNameSetup. An empty email string still passes the non-null check.
     */
    fun requireLogin(){

        if (AppUtils.hasActiveTransport(this)) {

            userDetails = database.getUserDetails()

            if (userDetails.userID != null && userDetails.userID != "0" && userDetails.userID != "" && userDetails.usrEmail != null) {
                startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), REQUEST_GET_STARTED)
                overridePendingTransition(R.anim.enter,R.anim.exit)
            }else{
                val loginIntent = Intent(this, LoginNewActivity::class.java)
                loginIntent.putExtra("fromActivity", "Register")
                startActivityForResult(loginIntent, REQUEST_GET_STARTED)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }
    /**
     * Plain accessors over the profile state. The setters change only the stored fields and
     * refresh no view.
     */
    fun getAuthToken(): String {
        return authToken
    }

    fun getNickName(): String {
        return nickName
    }

    fun isOwnProfile(): Boolean {
        return ownProfile
    }

    fun getFromSource(): String {
        return fromSource
    }

    fun getFollowStatus(): Int? {
        return followStatus
    }

    fun setFollowStatus(status: Int?) {
        this.followStatus = status
    }

    fun getProfileImageUrl(): String? {
        return profileImageUrl
    }

    fun setProfileImageUrl(url: String?) {
        profileImageUrl = url
    }

    fun getNotificationStatus(): String? {
        return notificationStatus
    }

    fun setNotificationStatus(status: String?) {
        this.notificationStatus = status
    }

    fun setBio(bio: String) {
        this.bio = bio
    }

    fun setTotalPosts(count: Int) {
        totalPosts = count
    }

    /**
     * Reopens the database if needed, refreshes userDetails as a side effect, and returns the
     * stored nickname, or "" when it is null or empty.
     */
    fun getSavedNickName(): String {

        if (!database.database.isOpen) {
            database.openDatabase()
        }

        userDetails = database.getUserDetails()

        if (userDetails.nickName != null && userDetails.nickName != "") {
            return userDetails.nickName
        }

        return ""
    }

    /**
     * Starts a new instance carrying only the "nick_name" extra, then finishes this one. The from
     * and focused_tab extras are not passed on, so the new screen opens with an empty source and
     * the default tab.
     */
    private fun recreateActivity(){
        val intent = Intent(this, ClipProfileActivity::class.java)
        intent.putExtra("nick_name", nickName)
        startActivity(intent)
        finish()
    }

    /**
     * True only when the stored user has a usable id and a non-empty nickname. hasUserId below
     * checks the id alone.
     */
    private fun isUserLoggedIn() : Boolean{
        if (userDetails.userID != null && userDetails.userID != "" && userDetails.userID != "0" && userDetails.nickName != null && userDetails.nickName != "") {
            return true
        }
        return false
    }

    private fun hasUserId() : Boolean{
        if (userDetails.userID != null && userDetails.userID.isNotEmpty() && !userDetails.userID.equals("0", ignoreCase = true)) {
            return true
        }
        return false
    }

    /**
     * getSavedNickName refreshes userDetails before comparing. When both names are empty they also
     * match, so the screen is recreated with an empty nickname and shows the create-profile
     * layout.
     */
    private fun markOwnProfile(){
        if (nickName == getSavedNickName()){
            ownProfile = true
            recreateActivity()
        }
    }

    /**
     * Uses REQUEST_LOGIN, so its result goes through the same login branch in onActivityResult,
     * and getStartedPending keeps the action chosen earlier.
     */
    private fun openGetStarted(){
        startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), REQUEST_LOGIN)
        overridePendingTransition(R.anim.enter,R.anim.exit)
    }

    /**
     * Same as the success branch of checkNickNameSetup, without the ownership check and without
     * reopening get-started. It is called when a nickNameCode result returns RESULT_OK on an
     * unnamed own profile.
     */
    private fun applyNickName(){

        var nickName = ""

        if (userDetails.nickName != null) {
            nickName = userDetails.nickName
        }

        if (userDetails.userID != null && userDetails.userID.isNotEmpty() && userDetails.userID != "0" && nickName != ""){
            UserPrefs.getInstance(this).setLoginTClips(true)

            this.nickName = nickName

            recreateActivity()
        }
    }


    /**
     * Chooses by the post count from the last load. Zero, which is also the value before any load
     * succeeds, opens the how-to screen; any other count opens search. Both pass the same "key"
     * and "activity" extras.
     */
    fun openPostOrSearch(){

        if (totalPosts == 0) {
            val intent = Intent(this, HowToPostClipActivity::class.java)
            intent.putExtra("key", "")
            intent.putExtra("activity", "profile")
            startActivity(intent)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        } else {
            val searchIntent = Intent(this, SearchNewActivity::class.java)
            searchIntent.putExtra("key", "")
            searchIntent.putExtra("activity", "profile")
            startActivity(searchIntent)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    /**
     * Switches notifications for the shown profile. onPreExecute flips notificationStatus and the
     * icon first, then doInBackground sends the new value.
     */
    fun changeNotificationStatus(){
        val notificationChangeTask = object : CoroutineAsyncTask<Void?, Void?, JsonResponse?>("notificationStatusChange"){
            override fun doInBackground(vararg voids: Void?): JsonResponse? {
                try{
                    val requestJSONObject = JSONObject()

                    // The status was already flipped in onPreExecute, so "none" here means
                    // notifications are being turned off and "none" is sent. Any other value sends
                    // "all".
                    if (notificationStatus == "none"){
                        requestJSONObject.put("notification", "none")

                        // tracking notification disabled click
                        val eventProperties = HashMap<String, String>()
                        eventProperties["OS"] = "Android"
                        eventProperties["Engagement"] = "CPP - Notification Disabled Click"

                        eventProperties["Page"] = "Connect Profile page"
                        AppUtils.trackEngagement(this@ClipProfileActivity, eventProperties)

                    }else{

                        // tracking notification enabled click
                        val eventProperties = HashMap<String, String>()
                        eventProperties["OS"] = "Android"
                        eventProperties["Engagement"] = "CPP - Notification Enabled Click"

                        eventProperties["Page"] = "Connect Profile page"
                        AppUtils.trackEngagement(this@ClipProfileActivity, eventProperties)

                        requestJSONObject.put("notification", "all")
                    }

                    // The body is a JSON object with the single key "notification", sent with a
                    // UTF-8 JSON media type.
                    val request = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), requestJSONObject.toString())

                    val notificationRequest = ApiClientFactory().clipService().updateNotification(authToken,nickName,request)
                    val response = notificationRequest!!.execute()

                    return response.body()
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
                return null
            }

            // A successful response only sets the followed flag, and only when the screen was
            // opened from "ownprofile". The progress overlay is hidden whatever the result.
            override fun onPostExecute(result: JsonResponse?) {
                super.onPostExecute(result)

                if (!this@ClipProfileActivity.isFinishing) {
                    if (result != null && result.status != null && result.status == "Success" && fromSource == "ownprofile") {
                        UserPrefs.getInstance(this@ClipProfileActivity).setUserFollowed(true)
                    }
                }
                hideProgress2()
            }

            override fun onPreExecute() {
                super.onPreExecute()

                // Turning notifications off changes only the status and the icon; the follow state
                // and the count stay as they are.
                if (notificationStatus == "all") {

                    notificationStatus = "none"
                    binding.notificationIcon.setImageResource(R.drawable.notification_outline)

                } else {
                    notificationStatus = "all"
                    binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)

                    // Turning notifications on for an unfollowed profile also counts as a follow.
                    // The tag rises by one (10 becomes 11), followStatus becomes 1 and the button
                    // reads Following.
                    if (followStatus != null && followStatus == 2) {
                        var currentFollowers = binding.followersCountText.tag.toString().toLong()
                        currentFollowers++
                        binding.followersCountText.text = AppUtils.formatCount(currentFollowers)
                        binding.followersCountText.tag = currentFollowers
                    }

                    followStatus = 1

                    binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity, R.drawable.blue_stroke_background)
                    binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.magColor))
                    binding.followButton.text = resources.getString(R.string.following)


                    showMessage2(resources.getString(R.string.get_notified) + " " + nickName + " " + resources.getString(R.string.get_notified_1))


                }
            }
        }
        notificationChangeTask.execute()
    }

    /**
     * Follows or unfollows the shown profile. onPreExecute updates the button, count and status
     * from the current followStatus, doInBackground sends the matching request, and onPostExecute
     * restores the snapshot if no body came back.
     */
    fun toggleFollow(){

        val followTask = object:CoroutineAsyncTask<Void?, Void?, JsonResponse?>("changeFollowStatus"){
            // Snapshot filled in onPreExecute and used by onPostExecute to restore the header
            // after a null result.
            private var previousStatus: Int? = null
            private var previousNotification: String? = null
            private var previousFollowers: Any? = null
            override fun doInBackground(vararg voids: Void?): JsonResponse? {
                try{

                    // onPreExecute has already flipped the status, so 1 here means the tap was a
                    // follow and followNickName is called; any other value calls unFollowNickName.
                    // Example: a status of 2 becomes 1 before this runs, so a follow is sent.
                    val response = if(followStatus != null && followStatus == 1){
                        // tracking follow click
                        val eventProperties = HashMap<String, String>()
                        eventProperties["OS"] = "Android"
                        eventProperties["Engagement"] = "CPP - Follow Click"


                        eventProperties["Page"] = "Connect Profile page"
                        AppUtils.trackEngagement(this@ClipProfileActivity, eventProperties)

                        val followingProperties: HashMap<String, String> = HashMap()
                        followingProperties["Follower - Profile Name"] = userDetails.nickName
                        followingProperties["Following - Profile Name"] = nickName
                        followingProperties["OS"] = "Android"


                        AppUtils.trackProfileFollowed(this@ClipProfileActivity, followingProperties)

                        val followReq = ApiClientFactory().clipService().followNickName(authToken,nickName)
                        followReq.execute()
                    }else{
                        // tracking unfollow click
                        val eventProperties = HashMap<String, String>()
                        eventProperties["OS"] = "Android"
                        eventProperties["Engagement"] = "CPP - Unfollow Click"

                        eventProperties["Page"] = "Connect Profile page"
                        AppUtils.trackEngagement(this@ClipProfileActivity, eventProperties)

                        val unfollowingProperties: HashMap<String, String> = HashMap()
                        unfollowingProperties["Un-Follower - Profile Name"] = userDetails.nickName
                        unfollowingProperties["Un-Following - Profile Name"] = nickName
                        unfollowingProperties["OS"] = "Android"

                        AppUtils.trackProfileUnfollowed(this@ClipProfileActivity, unfollowingProperties)

                        val unfollowReq = ApiClientFactory().clipService().unFollowNickName(authToken,nickName)
                        unfollowReq.execute()
                    }

                    // The body of whichever call ran. A null body, or an exception caught below,
                    // reaches onPostExecute as null.
                    return response.body()
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
                return null
            }

            // The button, the count and followStatus change before the request goes out, and
            // onPostExecute restores them if no response arrives. From 2 (not following) the state becomes 1
            // (following) and the follower count rises by one. From any other value it becomes 2,
            // notifications are set to "none" and the count drops by one.
            override fun onPreExecute() {
                super.onPreExecute()

                previousStatus = followStatus
                previousNotification = notificationStatus
                previousFollowers = binding.followersCountText.tag

                if (followStatus != null && followStatus == 2){
                    var currentFollowers = binding.followersCountText.tag.toString().toLong()
                    currentFollowers++
                    binding.followersCountText.text = AppUtils.formatCount(currentFollowers)
                    binding.followersCountText.tag = currentFollowers

                    followStatus = 1

                    binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity,R.drawable.blue_stroke_background)
                    binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity,R.color.magColor))
                    binding.followButton.text = resources.getString(R.string.following)

                    showMessage2(resources.getString(R.string.start_seeing) + " " + nickName)

                    binding.notificationIcon.isVisible = true

                }else{
                    notificationStatus = "none"
                    binding.notificationIcon.setImageResource(R.drawable.notification_outline)

                    var currentFollowers = binding.followersCountText.tag.toString().toLong()
                    currentFollowers--
                    binding.followersCountText.text = AppUtils.formatCount(currentFollowers)
                    binding.followersCountText.tag = currentFollowers

                    followStatus = 2

                    binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity,R.drawable.edittext_rect)

                    if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                        binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.white87))
                    }else {
                        binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.new_grey))
                    }
                    binding.followButton.text = resources.getString(R.string.follow)
                }
            }

            override fun onPostExecute(result: JsonResponse?) {
                super.onPostExecute(result)

                if (!this@ClipProfileActivity.isFinishing) {
                    // Only a null result rolls back. Example: a follow tap raised the tag from 10
                    // to 11 with status 1; a null result restores 10, status 2 and the Follow
                    // button. A non-null body with any status keeps the new header.
                    if (result == null) {
                        followStatus = previousStatus
                        notificationStatus = previousNotification
                        binding.followersCountText.tag = previousFollowers
                        binding.followersCountText.text = AppUtils.formatCount(previousFollowers.toString().toLong())

                        if (followStatus == 1) {
                            binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity,R.drawable.blue_stroke_background)
                            binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity,R.color.magColor))
                            binding.followButton.text = resources.getString(R.string.following)
                        } else {
                            binding.followButton.background = ContextCompat.getDrawable(this@ClipProfileActivity,R.drawable.edittext_rect)
                            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                                binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.white87))
                            }else {
                                binding.followButton.setTextColor(ContextCompat.getColor(this@ClipProfileActivity, R.color.new_grey))
                            }
                            binding.followButton.text = resources.getString(R.string.follow)
                        }

                        if (notificationStatus == "all") {
                            binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)
                        } else {
                            binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                        }
                    }
                    // Sets the followed flag only for a successful response on a screen opened
                    // from "ownprofile".
                    if (result != null && result.status != null && result.status == "Success" && fromSource == "ownprofile") {
                        UserPrefs.getInstance(this@ClipProfileActivity).setUserFollowed(true)
                    }
                }

                hideProgress2()
            }
        }
        followTask.execute()
    }

    override fun onBackPressed() {
        // The result is set before super, which finishes the activity, so the caller receives
        // RESULT_OK on a back press.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    /**
     * Routes results from the edit, login, get-started and refresh flows. User details and token
     * are re-read first, so every branch sees the values stored after the launched screen closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        userDetails = database.getUserDetails()
        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)

        if (resultCode == Activity.RESULT_OK) {

            // Back from editing: the header reloads with setupPager false and no follow-up action.
            if (requestCode == 100) {
                showProgress()
                loadProfileDetails(false,2)
            }else if (requestCode == 101 && ownProfile){
                // returning from the followers list needs no action
            } else if (requestCode == nickNameCode && ownProfile && nickName == "") {
                // Applies a newly chosen nickname, but only while this is an unnamed own profile.
                applyNickName()
            }
        }

        // These custom result codes are checked separately from the RESULT_OK block above. Both
        // get-started outcomes run checkNickNameSetup, and only RESULT_LOGIN_OK lets it reopen
        // get-started.
        if (requestCode == REQUEST_GET_STARTED && resultCode == RESULT_LOGIN_OK) {

            if (userDetails.userID != null && userDetails.userID.isNotEmpty() && userDetails.userID != "0") {
                UserPrefs.getInstance(this).setLoginTClips(true)
            }

            checkNickNameSetup(true)
        }else if (requestCode == REQUEST_GET_STARTED && resultCode == RESULT_RETRY){
            showProgress()
            checkNickNameSetup(false)
        }else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_LOGIN_OK) {

            if (userDetails.userID != null && userDetails.userID != "" && userDetails.userID != "0") {
                UserPrefs.getInstance(this).setLoginTClips(true)
            }

            // A user with both an id and a nickname gets markOwnProfile, which may recreate the
            // screen, and then reloadProfile, which repeats the pending follow or notification
            // action. Without a nickname, get-started opens next.
            if (isUserLoggedIn()){
                showProgress()
                markOwnProfile()
                reloadProfile()
            }else{
                openGetStarted()
            }

        }else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_RETRY){
            showProgress()
            markOwnProfile()
            reloadProfile()
        }else if (requestCode == profileRefreshCode && resultCode == Activity.RESULT_OK){

            // The followed flag is cleared before recreating, so the new instance does not react
            // to it again.
            if (UserPrefs.getInstance(this).isUserFollowed()){
                UserPrefs.getInstance(this).setUserFollowed(false)
                recreateActivity()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_connect_menu, menu)

        // The viewer's own profile offers the blocked list instead of report, while other profiles
        // offer block. Items not touched here keep their visibility from the menu resource.
        if (ownProfile) {
            menu.findItem(R.id.blockedUser).isVisible = true
            menu.findItem(R.id.report).isVisible = false
        } else {
            menu.findItem(R.id.blockedUser).isVisible = false
            menu.findItem(R.id.block).isVisible = true
        }

        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.block -> {

                val eventBlockProperties = HashMap<String, String>()
                eventBlockProperties["OS"] = "Android"
                eventBlockProperties["Engagement"] = "CNP - Block"
                eventBlockProperties["Page"] = "Connect Profile Page"
                AppUtils.trackEngagement(this, eventBlockProperties)

                // Blocking needs confirmation. blockDialogListener handles both buttons.
                AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.are_you_sure_block_this_user))
                    .setPositiveButton(resources.getString(R.string.yes), blockDialogListener)
                    .setNegativeButton(resources.getString(R.string.no), blockDialogListener)
                    .show()

            }

            R.id.blockedUser -> {
                startActivity(Intent(this, BlockedListUserActivity::class.java))
            }

            R.id.report -> {
                val eventReportProperties = HashMap<String, String>()
                eventReportProperties["OS"] = "Android"
                eventReportProperties["Engagement"] = "CNP - Report"
                eventReportProperties["Page"] = "Connect Profile Page"
                AppUtils.trackEngagement(this, eventReportProperties)

                var reportDialog: ReportDialogFragment
                // The dialog is given the shown nickname and "profile" as its context, and its
                // outcome comes back through onReportSent or onReportResponse.
                reportDialog = ReportDialogFragment("", nickName, "", "profile")
                reportDialog.setListener(this)
                reportDialog.show(supportFragmentManager, "profile_report")
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()

        // Details and token are re-read on every resume, so changes made on other screens apply to
        // the next click or request.
        userDetails = database.getUserDetails()!!
        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)

        // Own profiles restart when another screen has set the refresh flag. The flag is cleared
        // first so the new instance does not loop.
        if (ownProfile && UserPrefs.getInstance(this).getClipProfileRefresh()) {
            UserPrefs.getInstance(this).setClipProfileRefresh(false)
            recreateActivity()
        }
    }

    override fun onDestroy() {
        // The isInitialized check keeps onDestroy from reading the lateinit database if onCreate
        // stopped before assigning it.
        if (::database.isInitialized && database.database.isOpen) {
            database.database.close()
        }
        super.onDestroy()
    }

    private fun applyHighlight() {
        // The helper is created with the app's magazine color and this activity as listener, then
        // attached to the bio text.
        HashTagHelper.HashTagHelperFactory.create(resources.getColor(R.color.magazineColor), this)
            .attachLimited(binding.nickNameBio, true)
    }

    override fun onClipDeleted(reader: ReaderClips) {

        // Every attached fragment that is a ClipListingFragment receives the clip through
        // onClipClick. Other fragment types fail the cast, and the exception is swallowed.
        for (fragment in supportFragmentManager.fragments){
            try {
                val clipFragment = fragment as ClipListingFragment
                clipFragment.onClipClick(reader)
            }catch (e: Exception){
            }
        }
    }

    override fun onReportSent(message: String?) {
        showMessage2(message!!)
    }

    override fun onReportResponse(jsonObject: JsonObject?) {
        // Shows the "message" string of the report response in a snackbar.
        val msg = jsonObject!!["message"].asString
        showMessage2(msg)
    }

    /**
     * One ClipListingFragment per page, created with its position, the shown nickname and the
     * ownership flag. The viewer's own profile has three pages; every other profile has a single
     * page titled with the fourth tab string.
     */
    inner class ProfilePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return ClipListingFragment.newInstance(position, getNickName(),isOwnProfile())
        }

        override fun getPageTitle(position: Int): CharSequence? {
            if (isOwnProfile()) {
                if (position == 0) {
                    return resources.getString(R.string.connect_Tab1)
                }
                else if (position == 1) {
                    return resources.getString(R.string.connect_Tab2)
                }
                else if (position == 2) {
                    return resources.getString(R.string.connect_Tab3)
                }
            }else{
                if (position == 0) {
                    return resources.getString(R.string.connect_Tab4)
                }
            }

            // Positions without a title, such as 1 on another user's profile, return null.
            return null
        }

        override fun getCount(): Int {
            if (isOwnProfile()) {
                return 3
            }
            return 1
        }
    }


    /**
     * Request and result codes for the login and get-started flows. RESULT_LOGIN_OK and
     * RESULT_RETRY are compared against resultCode, the REQUEST constants against requestCode, and
     * all of them differ from 100 and 101, which are used for the edit screen and the follower
     * lists.
     */
    companion object{

        private const val REQUEST_GET_STARTED = 123
        private const val RESULT_RETRY = 125
        private const val RESULT_LOGIN_OK = 111
        private const val REQUEST_LOGIN = 124
        val nickNameCode = 127
        val profileRefreshCode = 128
        private const val REQUEST_UNUSED = 129
    }
}
