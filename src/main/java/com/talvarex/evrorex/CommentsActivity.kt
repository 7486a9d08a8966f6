/*
 * Shows the comments on one clip, named by the cid extra, and lets the viewer post, reply to,
 * like, unlike and delete comments, follow the clip's author and tag users with @mentions.
 * onCreate reads the token and stored user, then loads the first page through CommentsRefreshTask
 * when a token exists or CommentsFetchTask when it does not; each builds a new commentsListAdapter
 * from the filtered comments and stores the next page key in nextPage, which the scroll listener
 * spends through fetchCommentsPage. Every network call runs as a CoroutineAsyncTask whose
 * onPostExecute updates the views, and a top-level post or a delete then reloads the whole list.
 * followState, isReplying with its reply fields, and commentText are shared state that the click
 * handlers, the text watcher and onTokenReceived read and change. Actions that need an account go
 * to LoginNewActivity or GetStartedClipsActivity, and on the matching result codes restartActivity
 * reloads the screen.
 */
package com.talvarex.evrorex

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Data
import com.talvarex.evrorex.models.GetCommentsResponse
import com.talvarex.evrorex.models.JsonResponse
import com.talvarex.evrorex.models.Paging
import com.talvarex.evrorex.models.PostCommentResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.trendingclips.ClipProfileActivity
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import com.talvarex.evrorex.trendingclips.TrendingClipsReaderActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.google.android.material.snackbar.Snackbar
import app.database.MagazineDatabase
import java.util.regex.Pattern
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.models.TagCommentResponse

/**
 * Passes itself as both listener arguments to CommentsAdapter and as the listener to
 * TagCommentsAdapter; the overrides near the end of the class are its side of ListItemListener and
 * TokenListener.
 */
class CommentsActivity : AppCompatActivity(), ListItemListener, TokenListener {

    private val clipCommentsRecycler by lazy {
        findViewById<RecyclerView>(R.id.rv_user_clip_comments)
    }

    /**
     * Built in onCreate as a manager that reports no vertical scrolling. The scroll listener reads
     * its first visible position, child count and item count, so it must be assigned before the
     * first scroll event arrives.
     */
    private var layoutManager: LinearLayoutManager? = null
    private val scrollView by lazy {
        findViewById<NestedScrollView>(R.id.nestedScrollView)
    }

    private val commentsText by lazy {
        findViewById<TextView>(R.id.tv_comments)
    }

    private val mainLayout by lazy {
        findViewById<ConstraintLayout>(R.id.clmainlayout)
    }

    private val nestedLayout by lazy {
        findViewById<ConstraintLayout>(R.id.cl_nested_layout)
    }

    /**
     * Read once in onCreate from UserPrefs. Empty means no signed-in session, and most actions
     * then send the user to LoginNewActivity; restartActivity is how a newly issued token gets
     * read.
     */
    private var authToken: String = ""
    /**
     * Set from the cid extra in onCreate and passed to every load and post; it stays empty when
     * that extra is absent, and then nothing loads.
     */
    private var clipId: String = ""
    /**
     * The clip author's nickname from the nickname extra. It is used for follow calls, profile
     * links and the own-clip check on the follow button; it stays empty without the extra, which
     * keeps the profile taps from doing anything.
     */
    private var nickname: String = ""
    /**
     * Page key for fetchCommentsPage. The refresh tasks and fetchCommentsPage store a key only
     * when it is non-empty, and the scroll listener empties it the moment it requests that page,
     * so further bottom events send nothing until a response supplies a new key.
     */
    private var nextPage: String = ""
    /**
     * Text form of the clip's total comment count from the last load that returned clip data.
     * Close and back return it to the caller under totalcomments; it is empty if no such load has
     * finished.
     */
    private var totalComments: String = ""
    /**
     * Read and written only inside onScrollToBottom.
     */
    private var isLoadingMore: Boolean = false
    private var pendingComments: List<Data>? = null
    private var replyPosition: Int = 0
    /**
     * 0 until a follow status arrives, 1 while the button shows following, 2 while it shows
     * follow. onFollowClick sends an unfollow for 1, a follow for 2 and no request for 0.
     */
    private var followState: Int = 0
    /**
     * Message id, Data and adapter position of the comment being replied to; onItemSelected sets
     * all three together and onSendClick hands them to postReplyComment.
     */
    private var replyMessageId: String = ""
    /**
     * Assigned only in onItemSelected, the same place that first sets isReplying to true.
     * onSendClick reads it only when isReplying is true, so it is initialized by then; the failure
     * path in postReplyComment sets isReplying again only after a reply that already used it.
     */
    private lateinit var replyselected: Data
    /**
     * Working copy of the input for mentions. afterTextChanged cuts a mention back to its @,
     * onTokenReceived appends the picked name and rebuilds the input from it, and onSendClick
     * overwrites it with the whole input before posting.
     */
    private var commentText: String = ""
    /**
     * Starts as an empty adapter in onCreate. Both refresh tasks replace it with a new adapter
     * whenever a page has comments, and the like, unlike, reply, delete and paging code acts on
     * whichever adapter is current at that moment.
     */
    private lateinit var commentsListAdapter: CommentsAdapter
    /**
     * Mention-suggestion adapter, replaced by TagUsersTask after each successful search.
     */
    private var commentsHandler: TagCommentsAdapter? = null
    /**
     * Loaded from MagazineDatabase once in onCreate. Its nickName, userID and usrEmail drive the
     * account gates, the own-comment delete check and the follow button's visibility.
     */
    private lateinit var userDetails: UserDetails
    private lateinit var dbHelper: MagazineDatabase
    private val commentInput by lazy {
        findViewById<EditText>(R.id.et_type_comments)
    }

    private val sendButton by lazy {
        findViewById<TextView>(R.id.tv_send)
    }

    private val progressLayout by lazy {
        findViewById<FrameLayout>(R.id.readerProgreeLayout)
    }

    private val tagUserList by lazy {
        findViewById<LinearLayout>(R.id.lltagUserList)
    }
    private val replyLayout by lazy {
        findViewById<LinearLayout>(R.id.llReplyComment)
    }

    private val tagUsersRecycler by lazy {
        findViewById<RecyclerView>(R.id.rv_user_tag_comments)
    }
    private val closeButton by lazy {
        findViewById<ImageView>(R.id.close_button)
    }

    private val userImage by lazy {
        findViewById<ImageView>(R.id.imgTrendingClipUser)
    }
    private val closeReplyButton by lazy {
        findViewById<ImageView>(R.id.close_button_reply)
    }
    private val followButton by lazy {
        findViewById<Button>(R.id.btn_follow)
    }
    private val nicknameText by lazy {
        findViewById<TextView>(R.id.tv_nickname)
    }
    private val commentsCountText by lazy {
        findViewById<TextView>(R.id.tv_comments_count)
    }

    private lateinit var queuedComments: ArrayList<Data>
    /**
     * Holds only the latest first-page response and is replaced on every load; the refresh tasks
     * read its first element when filtering.
     */
    private var commentsList: ArrayList<GetCommentsResponse> = ArrayList()
    private var tagList: ArrayList<TagCommentResponse> = ArrayList()
    /**
     * Scratch list for one page in fetchCommentsPage, emptied right after its items reach the
     * adapter.
     */
    private val newComments: MutableList<Data> = ArrayList()
    private val replyToUserText by lazy {
        findViewById<TextView>(R.id.tv_reply_to_user)
    }
    /**
     * True from choosing a comment to reply to until the next send or clear; it switches
     * onSendClick between postComment and postReplyComment.
     */
    private var isReplying: Boolean = false
    /**
     * Becomes notification when the intent carried a from extra; close and back then open
     * TrendingClipsReaderActivity instead of returning a result.
     */
    private var source: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments)
        // The database must be open before getUserDetails runs, and userDetails must be set before
        // the follow-button checks further down read it.
        dbHelper = MagazineDatabase(this);
        dbHelper.openDatabase()
        userDetails = dbHelper.getUserDetails()

        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)
        // Only the presence of from is tested, not its value.
        if (intent.hasExtra("from")) {
            source = "notification"
        }
        // With a totalcomments extra the empty-state nestedLayout starts hidden, otherwise shown;
        // CommentsRefreshTask later sets it from the data it loads.
        if (intent.hasExtra("totalcomments")) {
            nestedLayout.visibility = View.GONE
        } else nestedLayout.visibility = View.VISIBLE

        // Without cid nothing loads and the user sees only a toast. The follow status is requested
        // only when a nickname extra came as well.
        if (intent.hasExtra("cid")) {
            val intent = intent
            clipId = intent?.getStringExtra("cid").toString()
            if (getIntent().hasExtra("nickname")) {
                val intent = intent
                nickname = intent?.getStringExtra("nickname").toString()
                checkFollowStatus(nickname)
            }
            // A token selects the signed-in load, CommentsRefreshTask, which also wires long-press
            // delete; without a token the public load in CommentsFetchTask runs instead.
            if (AppUtils.hasActiveTransport(this)) {
                if (!authToken.isNullOrEmpty()) {
                    fetchCommentsByToken(authToken, clipId);
                } else {
                    fetchClipComments(clipId);
                }
            } else {
                showSnackbar(resources.getString(R.string.please_check_your_internet))
            }

        } else {
            Toast.makeText(this@CommentsActivity, resources.getString(R.string.no_clippings_are_available), Toast.LENGTH_SHORT).show()
        }

        // Net effect of these branches: the follow button is hidden only when an isFrom or from
        // extra exists and the viewer's own nickName equals the clip nickname, and shown in every
        // other case. Example: from present and both nicknames "ann" gives GONE; neither extra
        // present gives VISIBLE.
        if (intent.hasExtra("isFrom")) {
            if (userDetails.nickName != null && userDetails.nickName.equals(nickname)) {
                followButton.setVisibility(View.GONE)
            } else if (intent.hasExtra("from")) {
                if (userDetails.nickName != null && userDetails.nickName.equals(nickname)) {
                    followButton.setVisibility(View.GONE)
                } else
                    followButton.setVisibility(View.VISIBLE)

            } else {
                followButton.setVisibility(View.VISIBLE)
            }

        } else if (intent.hasExtra("from")) {
            if (userDetails.nickName != null && userDetails.nickName.equals(nickname)) {
                followButton.setVisibility(View.GONE)
            } else
                followButton.setVisibility(View.VISIBLE)
        } else {
            followButton.setVisibility(View.VISIBLE)
        }

        // The comments list sits inside a NestedScrollView, so it must not scroll on its own
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Tapping the author's image or nickname opens the same profile screen.
        userImage.setOnClickListener { view -> openProfileOfUser(view) }
        nicknameText.setOnClickListener { view -> openProfileFromNickname(view) }
        tagUsersRecycler.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        tagUsersRecycler.setHasFixedSize(true)
        clipCommentsRecycler.setLayoutManager(layoutManager)
        clipCommentsRecycler.setHasFixedSize(true)
        // An empty adapter so the list has one before any load finishes; the refresh tasks swap in
        // a new one.
        commentsListAdapter = CommentsAdapter(ArrayList(), this, this)
        clipCommentsRecycler.setAdapter(commentsListAdapter)

        followButton.setOnClickListener { view -> onFollowClick(view) }

        scrollView.setOnScrollChangeListener(object : ScrollBottomListener() {
            override fun onScrollToBottom() {
                // lastVisible is the first visible position plus the attached child count. The
                // flag is raised only when exactly 30 items lie beyond that, and it is cleared
                // again at the end of this same call.
                val lastVisible = layoutManager!!.findFirstVisibleItemPosition() + layoutManager!!.getChildCount()
                if (!isLoadingMore) {
                    if ((layoutManager!!.itemCount - lastVisible) == 30) {
                        isLoadingMore = true
                    }
                    if (AppUtils.hasActiveTransport(baseContext)) {
                        // A page is requested only when a key is waiting. Emptying nextPage right
                        // after the request stops later bottom events from repeating it until a
                        // response stores the next key.
                        if (!nextPage.isNullOrEmpty() && !clipId.isNullOrEmpty()) {
                            fetchCommentsPage(clipId, nextPage)
                            nextPage = ""
                        }
                    } else {
                        showSnackbar(resources.getString(R.string.please_check_your_internet))
                    }
                    isLoadingMore = false
                }
            }
        })
        closeReplyButton.setOnClickListener { view -> clearReplyInput(view) }
        closeButton.setOnClickListener { view -> onCloseClick(view) }
        commentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // after smaller than count means characters are being removed, so any open
                // suggestion list is hidden on every deletion.
                if (after < count) {
                    tagUserList.visibility = View.GONE
                    tagUsersRecycler.visibility = View.GONE
                }
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(charSequence)) {
                    tagUserList.visibility = View.GONE
                    tagUsersRecycler.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable) {
                if (TextUtils.isEmpty(editable)) {
                    tagUserList.visibility = View.GONE
                    tagUsersRecycler.visibility = View.GONE
                }
                // commentText first takes the full text and is cut back below only when the cursor
                // sits inside a mention.
                commentText = editable.toString()
                val text = editable.toString()
                // A mention is @ followed by letters, digits, hyphens or dots, and the first match
                // whose range holds the cursor, both ends included, is used. Example: "hi @ann"
                // with the cursor at 7 matches 3 to 7, searches "ann" and leaves commentText as
                // "hi @", ready for onTokenReceived to append the chosen name.
                val compile = Pattern.compile("[@][a-zA-Z0-9-.]+")
                val matcher = compile.matcher(text)
                val selectionStart = commentInput.getSelectionStart()
                while (matcher.find()) {
                    if (selectionStart >= matcher.start() && selectionStart <= matcher.end()) {
                        searchTagUsers(
                            text.substring(matcher.start() + 1, matcher.end())
                        )
                        commentText = text.removeRange(
                            matcher.start() + 1,
                            matcher.end()
                        )
                        // The lists are hidden here and TagUsersTask shows them again if its
                        // search returns users. The return ends the loop, so at most one search
                        // starts per edit.
                        tagUsersRecycler.visibility = View.GONE
                        tagUserList.visibility = View.GONE
                        return
                    }
                }
            }
        })
        sendButton.setOnClickListener { view -> onSendClick(view) }
    }

    // Calls onScrollToBottom when the view is scrolled down to the end of its last child
    abstract class ScrollBottomListener : NestedScrollView.OnScrollChangeListener {

        /**
         * Fires only while scrolling down, once scrollY reaches the last child's measured height
         * minus the viewport height, the largest offset. Example: content 2000 px and viewport 800
         * px fire at scrollY 1200 or more. The null check covers a view with no children.
         */
        override fun onScrollChange(
            nestedScrollView: NestedScrollView,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            if (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null && scrollY >= nestedScrollView.getChildAt(
                    nestedScrollView.getChildCount() - 1
                )
                    .getMeasuredHeight() - nestedScrollView.getMeasuredHeight() && scrollY > oldScrollY
            ) {
                onScrollToBottom()
            }
        }

        abstract fun onScrollToBottom()
    }

    /**
     * Opens ClipProfileActivity for the clip author only when the viewer has a nickName and the
     * clip nickname is known. The engagement event is sent before the network check, and offline
     * nothing else happens.
     */
    private fun openProfileOfUser(view: View) {
        if (userDetails.nickName != null && !userDetails.nickName.equals("") && !TextUtils.isEmpty(nickname)) {
            val map: HashMap<String, String> = HashMap<String, String>()
            map["OS"] = "Android"
            map["Engagement"] = "Profile Click"
            map["Page"] = "Clip Comments page"
            map["Landing Page"] = "Connect Profile page"
            AppUtils.trackEngagement(this, map)
            if (AppUtils.hasActiveTransport(this)) {
                val intent = Intent(this, ClipProfileActivity::class.java)
                intent.putExtra("nick_name", nickname)
                startActivity(intent)
            }
        }
    }

    /**
     * Same steps as openProfileOfUser, for taps on the nickname text.
     */
    private fun openProfileFromNickname(view: View) {
        if (userDetails.nickName != null && !userDetails.nickName.equals("") && !TextUtils.isEmpty(nickname)) {
            val map: HashMap<String, String> = HashMap<String, String>()
            map["OS"] = "Android"
            map["Engagement"] = "Profile Click"
            map["Page"] = "Clip Comments page"
            map["Landing Page"] = "Connect Profile page"
            AppUtils.trackEngagement(this, map)
            if (AppUtils.hasActiveTransport(this)) {
                val intent = Intent(this, ClipProfileActivity::class.java)
                intent.putExtra("nick_name", nickname)
                startActivity(intent)
            }
        }
    }

    /**
     * Relaunches this screen with only nickname and cid and closes the current one, so onCreate
     * reads the token and user details again. from, isFrom and totalcomments are not passed on, so
     * source starts empty in the new instance.
     */
    private fun restartActivity() {
        val intent = Intent(this@CommentsActivity, CommentsActivity::class.java)
        intent.putExtra("nickname", nickname)
        intent.putExtra("cid", clipId)
        startActivity(intent)
        finish()
    }

    /**
     * Sends the unfollow and sets the button from the server's isFollow answer: true gives the
     * following look, a snackbar and followState 1, false gives the follow look and followState 2.
     * A status other than Success shows msg, and a null response only hides the progress.
     */
    private fun unfollowNickname(nick: String) {
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()
            object : CoroutineAsyncTask<Void?, Void?, JsonResponse?>("unFollowNickname") {
                override fun doInBackground(vararg voids: Void?): JsonResponse? {
                    // Any exception becomes null, which onPostExecute treats as no answer.
                    return try {
                        val clipService = ApiClientFactory().clipService()
                        clipService.unFollowNickName(authToken, nick).execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                override fun onPostExecute(response: JsonResponse?) {
                    super.onPostExecute(response)
                    if (response != null) {

                        if (response.status == "Success") {
                            if (response.isFollow) {
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.background_comments_follow
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.following_rounded_corner_bg
                                        )
                                    )
                                } else {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.background_comments_follow
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.following_rounded_corner_bg
                                        )
                                    )
                                }
                                showTopSnackbar(
                                    resources.getString(R.string.start_seeing) + " " + nick
                                )

                                followButton.setText(getResources().getString(R.string.following))
                                followState = 1
                            } else {
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.white
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.follow_rounded_corner_bg
                                        )
                                    )
                                } else {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.white
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.follow_rounded_corner_bg
                                        )
                                    )
                                }
                                followButton.setText(getResources().getString(R.string.follow))
                                followState = 2
                            }

                        } else {
                            if (response.msg != null) {
                                Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                    hideProgressBar()
                }
            }.execute()
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Reads isFollow the opposite way from unfollowNickname: false here gives the following look,
     * the snackbar and followState 1, true gives the follow look and followState 2. Failure and
     * null responses are handled as in unfollowNickname.
     */
    private fun followNickname(nick: String) {
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()
            object : CoroutineAsyncTask<Void?, Void?, JsonResponse?>("followNickname") {
                override fun doInBackground(vararg voids: Void?): JsonResponse? {
                    return try {
                        val clipService = ApiClientFactory().clipService()
                        clipService.followNickName(authToken, nick).execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                override fun onPostExecute(response: JsonResponse?) {
                    super.onPostExecute(response)
                    if (response != null) {
                        if (response.status == "Success") {
                            if (!response.isFollow) {
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.background_comments_follow
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.following_rounded_corner_bg
                                        )
                                    )
                                } else {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.background_comments_follow
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.following_rounded_corner_bg
                                        )
                                    )
                                }
                                showTopSnackbar(
                                    resources.getString(R.string.start_seeing) + " " + nick
                                )
                                followButton.setText(getResources().getString(R.string.following))
                                followState = 1
                            } else {
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.white
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.follow_rounded_corner_bg
                                        )
                                    )
                                } else {
                                    followButton.setTextColor(
                                        ContextCompat.getColor(
                                            getBaseContext(),
                                            R.color.white
                                        )
                                    )
                                    followButton.setBackground(
                                        ContextCompat.getDrawable(
                                            getBaseContext(),
                                            R.drawable.follow_rounded_corner_bg
                                        )
                                    )
                                }
                                followButton.setText(getResources().getString(R.string.follow))
                                followState = 2
                            }
                        } else {
                            if (response.msg != null) {
                                Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                    hideProgressBar()
                }
            }.execute()
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * On a true status it marks the Data as not liked and lowers like_count by one, for example 5
     * to 4, changing that object in place before passing it with its position and list to the
     * adapter. A false status shows msg, and a null response only hides the progress.
     */
    private fun unlikeComment(
        messageId: String, data: Data,
        adapterPosition: Int, comments: ArrayList<Data>
    ) {
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()
            object : CoroutineAsyncTask<Void?, Void?, PostCommentResponse?>("unlikeComments") {

                override fun doInBackground(vararg voids: Void?): PostCommentResponse? {
                    return try {
                        val clipService = ApiClientFactory().clipService()
                        clipService.UnlikeComments(authToken, messageId).execute().body()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                override fun onPostExecute(response: PostCommentResponse?) {
                    super.onPostExecute(response)
                    if (response != null) {
                        if (response.status == true) {
                            if (!authToken.isNullOrEmpty()) {
                                data.isViwerLiked = false
                                data.like_count = data.like_count - 1
                                commentsListAdapter.updateCommentInList(data, adapterPosition, comments)
                            }
                        } else {
                            if (response.msg != null) {
                                Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                    hideProgressBar()
                }
            }.execute()
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Long snackbar anchored on mainLayout with white text; the text view is found by the Material
     * snackbar_text id.
     */
    private fun showSnackbar(text: String) {
        val snackbar =
            Snackbar.make(mainLayout, StringBuilder().append("").append(text).toString(), Snackbar.LENGTH_LONG)
        val view = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        view.gravity = Gravity.FILL_VERTICAL
        view.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * The isFinishing checks let task callbacks that arrive after the screen starts closing skip
     * the progress change.
     */
    private fun showProgress() {
        if (!isFinishing) {
            progressLayout.visibility = View.VISIBLE
        }
    }

    private fun hideProgressBar() {
        if (!isFinishing) {
            progressLayout.visibility = View.GONE
        }
    }

    /**
     * True only when userID is non-null, non-empty and not "0". Example: "42" gives true; null, ""
     * or "0" give false.
     */
    private fun hasLoggedInUser(): Boolean {
        return ((userDetails.userID == null || userDetails.userID.length == 0)
                || userDetails.userID.equals("0", ignoreCase = true)).not()
    }

    /**
     * Public load with no token; CommentsFetchTask hides the progress when it finishes.
     */
    private fun fetchClipComments(cid: String) {
        showProgress()
        CommentsFetchTask(cid, this).execute()
    }

    /**
     * Mirror of unlikeComment: on a true status it marks the Data as liked and raises like_count
     * by one, for example 5 to 6, then passes it to the adapter.
     */
    private fun likeComment(
        messageId: String, data: Data,
        adapterPosition: Int, comments: ArrayList<Data>
    ) {
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()
            object : CoroutineAsyncTask<Void?, Void?, PostCommentResponse?>("likeComments") {

                override fun doInBackground(vararg voids: Void?): PostCommentResponse? {
                    return try {
                        val clipService = ApiClientFactory().clipService()
                        clipService.likeComments(authToken, messageId).execute()
                            .body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                override fun onPostExecute(response: PostCommentResponse?) {
                    super.onPostExecute(response)
                    if (response != null) {

                        if (response.status == true) {
                            if (!authToken.isNullOrEmpty()) {
                                data.isViwerLiked = true
                                data.like_count = data.like_count + 1
                                commentsListAdapter.updateCommentInList(data, adapterPosition, comments)

                            }

                        } else {
                            if (response.msg != null) {
                                Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                    hideProgressBar()
                }


            }.execute()
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Offline this only shows a snackbar. After the gates, followState picks the request: the
     * unfollow path needs a token and hasLoggedInUser, the follow path only a token. Each path
     * logs an engagement event and a follow or unfollow event with both nicknames before sending.
     */
    private fun onFollowClick(view: View) {
        if (AppUtils.hasActiveTransport(this)) {
            // The gates run in this order: a guest evrivo user without an email, then a missing
            // token with no logged-in user, then a missing nickname. Each one leaves the method
            // before any follow request.
            if (UserPrefs.getInstance(this)
                    .getStringWithDefault(
                        "guest_evrivo",
                        ""
                    ).equals("1", ignoreCase = true)
            ) {
                if (userDetails.usrEmail == null || userDetails.usrEmail == "") {
                    val intent = Intent(this, LoginNewActivity::class.java)
                    startActivityForResult(intent, 134)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return

                }
            }
            if (TextUtils.isEmpty(authToken) && !hasLoggedInUser()) {
                val intent = Intent(this, LoginNewActivity::class.java)
                startActivityForResult(intent, 134)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            } else {
                if (userDetails.nickName == null || userDetails.nickName == "") {
                    val intent = Intent(this, GetStartedClipsActivity::class.java)
                    startActivityForResult(intent, 124)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return
                }
            }
            if (followState == 1) {
                if (!TextUtils.isEmpty(authToken) && hasLoggedInUser()) {
                    if (!nickname.isNullOrEmpty()) {
                        val map: HashMap<String, String> = HashMap<String, String>()
                        map["OS"] = "Android"
                        map["Engagement"] = "Unfollow"
                        map["Page"] = "Clip Comments page"
                        AppUtils.trackEngagement(this, map)

                        val mapMP: HashMap<String, String> = HashMap<String, String>()
                        mapMP["Un-Follower - Profile Name"] = userDetails.nickName
                        mapMP["Un-Following - Profile Name"] = nickname
                        mapMP["OS"] = "Android"
                        AppUtils.trackProfileUnfollowed(this, mapMP)

                        unfollowNickname(nickname)
                    } else {
                        Toast.makeText(
                            baseContext,
                            resources.getString(R.string.nick_name_not_available),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    val intent = Intent(this, LoginNewActivity::class.java)
                    startActivityForResult(intent, 134)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            } else if (followState == 2) {
                if (!TextUtils.isEmpty(authToken)) {
                    if (!nickname.isNullOrEmpty()) {
                        val map: HashMap<String, String> = HashMap<String, String>()
                        map["OS"] = "Android"
                        map["Engagement"] = "Follow"
                        map["Page"] = "Clip Comments page"
                        AppUtils.trackEngagement(this, map)

                        val mapMP: HashMap<String, String> = HashMap<String, String>()
                        mapMP["Follower - Profile Name"] = userDetails.nickName
                        mapMP["Following - Profile Name"] = nickname
                        mapMP["OS"] = "Android"
                        AppUtils.trackProfileFollowed(this, mapMP)


                        followNickname(nickname)
                    } else {
                        Toast.makeText(
                            baseContext,
                            resources.getString(R.string.nick_name_not_available),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    val intent = Intent(this, LoginNewActivity::class.java)
                    startActivityForResult(intent, 134)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            } else {
                if (TextUtils.isEmpty(authToken) && !hasLoggedInUser()) {
                    val intent = Intent(this, LoginNewActivity::class.java)
                    startActivityForResult(intent, 134)
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                    return
                }
            }
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Runs after a reply is posted. When the reply list for messageId is non-empty it adds one to
     * data.reply_count, for example 2 to 3, and passes only the first returned item to
     * adapter.updateComment at adapterPosition. An empty list or null response changes nothing,
     * and no progress is shown.
     */
    private fun fetchReplies(messageId: String, data: Data, adapterPosition: Int) {
        object : CoroutineAsyncTask<Void?, Void?, GetCommentsResponse?>("getCommentsByMessageId") {
            override fun doInBackground(vararg voids: Void?): GetCommentsResponse? {
                return try {
                    val clipService = ApiClientFactory().clipService()
                    clipService.getCommentsByMessageId(authToken, messageId)
                        .execute().body()

                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            override fun onPostExecute(response: GetCommentsResponse?) {
                super.onPostExecute(response)
                if (response != null) {
                    if (!response.data?.isEmpty()!!) {
                        val responses: ArrayList<GetCommentsResponse> = ArrayList()
                        responses.addAll(listOf(response))
                        val replies = (responses[0].data as ArrayList<Data>?)!!
                        data.reply_count += 1
                        if (!replies.isEmpty()) {
                            commentsListAdapter.updateComment(data, replies[0], adapterPosition)
                        }
                    }
                }
            }


        }.execute()
    }

    /**
     * Deletes commentId on the server; on confirmation it removes adapterPosition from the passed
     * list, notifies the adapter and reloads the full list through fetchCommentsByToken. No
     * connectivity check runs first, so an offline call arrives as null.
     */
    private fun deleteComment2(
        commentId: String,
        adapterPosition: Int,
        comments: ArrayList<Data>?
    ) {
        showProgress()
        object : CoroutineAsyncTask<Void?, Void?, PostCommentResponse?>("deleteComments") {

            override fun doInBackground(vararg voids: Void?): PostCommentResponse? {
                return try {
                    val clipService = ApiClientFactory().clipService()
                    clipService.deleteComment(authToken, commentId).execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            override fun onPostExecute(response: PostCommentResponse?) {
                super.onPostExecute(response)
                // A comment counts as deleted only when status is true and msg is exactly "Comment
                // removed.". No answer (a network failure) shows the connection message, any
                // other reply the not-authorized message.
                if (response != null && response.status == true) {
                    if (response.msg == "Comment removed.") {
                        comments!!.removeAt(adapterPosition)
                        commentsListAdapter.notifyItemRemoved(adapterPosition)

                        val map: HashMap<String, String> = HashMap<String, String>()
                        map["OS"] = "Android"
                        map["Engagement"] = "Delete"
                        map["Page"] = "Clip Comments page"
                        AppUtils.trackEngagement(this@CommentsActivity, map)
                        // The reload fetches the counts, header and paging again after the
                        // removal.
                        fetchCommentsByToken(authToken, clipId)
                    } else {
                        showTopSnackbar("You are not authorized to delete this comment")
                    }
                } else if (response == null) {
                    showTopSnackbar(resources.getString(R.string.please_check_your_internet))
                } else {
                    showTopSnackbar("You are not authorized to delete this comment")
                }
                hideProgressBar()
            }
        }.execute()
    }

    /**
     * Leaves reply mode so the next send posts a top-level comment; the input is cleared as well,
     * so any half-typed reply is discarded.
     */
    private fun clearReplyInput(view: View) {
        this.replyLayout!!.visibility = View.GONE
        commentInput!!.getText().clear()
        hideKeyboard()
        isReplying = false
    }

    /**
     * From a notification it opens TrendingClipsReaderActivity for the same clip with from set to
     * comments; otherwise it returns RESULT_OK carrying totalcomments. The screen finishes in both
     * cases.
     */
    private fun onCloseClick(view: View) {
        val map: HashMap<String, String> = HashMap<String, String>()
        map["OS"] = "Android"
        map["Engagement"] = "Close"
        map["Page"] = "Clip Comments page"
        AppUtils.trackEngagement(this, map)

        if (source.equals("notification")) {
            val intent = Intent(
                this,
                TrendingClipsReaderActivity::class.java
            )
            intent.putExtra("nickname", nickname)
            intent.putExtra("cid", clipId)
            intent.putExtra("from", "comments")
            startActivity(intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("totalcomments", totalComments)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Runs the same three account gates as onFollowClick, and each gate leaves before anything is
     * sent.
     */
    private fun onSendClick(view: View) {
        if (UserPrefs.getInstance(this)
                .getStringWithDefault(
                    "guest_evrivo",
                    ""
                ).equals("1", ignoreCase = true)
        ) {
            if (userDetails.usrEmail == null || userDetails.usrEmail == "") {
                val intent = Intent(this, LoginNewActivity::class.java)
                startActivityForResult(intent, 134)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return

            }
        }
        if (TextUtils.isEmpty(authToken) && !hasLoggedInUser()) {
            val intent = Intent(this, LoginNewActivity::class.java)
            startActivityForResult(intent, 134)
            overridePendingTransition(R.anim.enter, R.anim.exit)
            return
        } else {
            if (userDetails.nickName == null || userDetails.nickName == "") {
                val intent = Intent(this, GetStartedClipsActivity::class.java)
                startActivityForResult(intent, 124)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            }
        }
        // A top-level comment needs both a token and a logged-in user. The input is cleared as
        // soon as postComment starts, and postComment puts the text back if the call fails with no
        // answer.
        if (!isReplying) {
            if (!authToken.isNullOrEmpty() && hasLoggedInUser()) {

                commentText = commentInput.getText().toString()
                if (!commentText.isNullOrEmpty()) {

                    postComment(commentText, clipId)
                    commentInput!!.getText().clear()
                    hideKeyboard()

                    val map: HashMap<String, String> = HashMap<String, String>()
                    map["OS"] = "Android"
                    map["Engagement"] = "Send"
                    map["Page"] = "Clip Comments page"
                    AppUtils.trackEngagement(this, map)


                    tagUserList.visibility = View.GONE
                    tagUsersRecycler.visibility = View.GONE

                } else {
                    Toast.makeText(
                        baseContext,
                        resources.getString(R.string.type_a_comment),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                val intent = Intent(this, LoginNewActivity::class.java)
                startActivityForResult(intent, 134)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        } else {

            // Reply branch, using the message id, Data and position stored by onItemSelected.
            // isReplying is cleared at the end whether or not anything was sent.
            commentText = commentInput.getText().toString()
            if (!commentText.isNullOrEmpty()) {
                postReplyComment(
                    commentText,
                    clipId,
                    replyMessageId,
                    replyselected,
                    replyPosition
                )
                commentInput.getText().clear()
                this.replyLayout!!.visibility = View.GONE
                hideKeyboard()

                val map: HashMap<String, String> = HashMap<String, String>()
                map["OS"] = "Android"
                map["Engagement"] = "Send"
                map["Page"] = "Clip Comments page"
                AppUtils.trackEngagement(this, map)


                tagUserList.visibility = View.GONE
                tagUsersRecycler.visibility = View.GONE

            } else {
                Toast.makeText(
                    baseContext,
                    resources.getString(R.string.type_a_comment),
                    Toast.LENGTH_SHORT
                ).show()
            }
            isReplying = false
        }
    }

    /**
     * Without a token it does nothing, so followState stays 0. With one, isFollow true gives the
     * following look and followState 1, false the follow look and 2. No progress is shown, and a
     * null response changes nothing.
     */
    private fun checkFollowStatus(nick: String) {
        if (AppUtils.hasActiveTransport(this)) {
            if (!TextUtils.isEmpty(authToken)) {
                object : CoroutineAsyncTask<Void?, Void?, JsonResponse?>("getFollowStatus") {
                    override fun doInBackground(vararg voids: Void?): JsonResponse? {
                        return try {
                            val clipService = ApiClientFactory().clipService()
                            clipService.getFollowStatus(authToken, nick).execute().body()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }

                    override fun onPostExecute(response: JsonResponse?) {
                        super.onPostExecute(response)
                        if (response != null) {
                            if (response.status == "Success") {
                                if (response.isFollow) {
                                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                        followButton.setTextColor(
                                            ContextCompat.getColor(
                                                getBaseContext(),
                                                R.color.background_comments_follow
                                            )
                                        )
                                        followButton.setBackground(
                                            ContextCompat.getDrawable(
                                                getBaseContext(),
                                                R.drawable.following_rounded_corner_bg
                                            )
                                        )
                                    } else {
                                        followButton.setTextColor(
                                            ContextCompat.getColor(
                                                getBaseContext(),
                                                R.color.background_comments_follow
                                            )
                                        )
                                        followButton.setBackground(
                                            ContextCompat.getDrawable(
                                                getBaseContext(),
                                                R.drawable.following_rounded_corner_bg
                                            )
                                        )
                                    }

                                    followButton.setText(getResources().getString(R.string.following))
                                    followState = 1
                                } else {
                                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                        followButton.setTextColor(
                                            ContextCompat.getColor(
                                                getBaseContext(),
                                                R.color.white
                                            )
                                        )
                                        followButton.setBackground(
                                            ContextCompat.getDrawable(
                                                getBaseContext(),
                                                R.drawable.follow_rounded_corner_bg
                                            )
                                        )
                                    } else {
                                        followButton.setTextColor(
                                            ContextCompat.getColor(
                                                getBaseContext(),
                                                R.color.white
                                            )
                                        )
                                        followButton.setBackground(
                                            ContextCompat.getDrawable(
                                                getBaseContext(),
                                                R.drawable.follow_rounded_corner_bg
                                            )
                                        )
                                    }
                                    followButton.setText(getResources().getString(R.string.follow))
                                    followState = 2
                                }
                            } else {
                                if (response.msg != null) {
                                    Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                    }
                }.execute()
            }
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Posts message for cid, with cid both in the body and as its own argument. Success reloads
     * the whole list, so the new comment, count and paging all come from the server; a status
     * other than Success shows msg without restoring the text.
     */
    private fun postComment(message: String, cid: String) {
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()
            val body: HashMap<String, String> = HashMap<String, String>()
            body["message"] = message
            body["cid"] = cid
            object : CoroutineAsyncTask<Void?, Void?, PostCommentResponse?>("postComments") {
                override fun doInBackground(vararg voids: Void?): PostCommentResponse? {
                    return try {
                        val clipService = ApiClientFactory().clipService()
                        clipService.postComment(authToken, body, cid).execute().body()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                override fun onPostExecute(response: PostCommentResponse?) {
                    super.onPostExecute(response)
                    if (response != null) {

                        if (response.status == true) {
                            if (!authToken.isNullOrEmpty()) {
                                fetchCommentsByToken(authToken, cid)
                            }
                        } else {
                            if (response.msg != null) {
                                Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    } else {
                        // The message goes back into the input only if the user has typed nothing
                        // since, so newer text is never overwritten.
                        if (commentInput.text.isEmpty()) {
                            commentInput.setText(message)
                        }
                        showSnackbar(resources.getString(R.string.please_check_your_internet))
                    }
                    hideProgressBar()
                }
            }.execute()
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Posts a reply carrying msgId; on success fetchReplies updates just that comment instead of
     * reloading the list. No connectivity check runs first, so an offline send arrives as null and
     * takes the restore path below.
     */
    private fun postReplyComment(
        message: String,
        cid: String,
        messageId: String,
        data: Data,
        adapterPosition: Int
    ) {
        showProgress()
        val body: HashMap<String, String> = HashMap<String, String>()
        body["message"] = message
        body["cid"] = cid
        body["msgId"] = messageId
        object : CoroutineAsyncTask<Void?, Void?, PostCommentResponse?>("postReplyForComments") {
            override fun doInBackground(vararg voids: Void?): PostCommentResponse? {
                return try {
                    val clipService = ApiClientFactory().clipService()
                    clipService.postReplyForComment(authToken, body, cid).execute()
                        .body()

                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            override fun onPostExecute(response: PostCommentResponse?) {
                super.onPostExecute(response)
                if (response != null) {

                    if (response.status == true) {
                        if (!authToken.isNullOrEmpty()) {
                            fetchReplies(
                                messageId,
                                data,
                                adapterPosition
                            )
                        }
                    } else {
                        if (response.msg != null) {
                            Toast.makeText(baseContext, response.msg, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                } else {
                    // A network failure puts the cleared reply back, still a reply to the same message
                    if (commentInput.text.isEmpty()) {
                        isReplying = true
                        replyLayout.visibility = View.VISIBLE
                        commentInput.setText(message)
                    }
                    showSnackbar(resources.getString(R.string.please_check_your_internet))
                }
                hideProgressBar()
            }
        }.execute()

    }

    /**
     * Appends the next page to the current adapter. nextPage is overwritten only by a non-empty
     * key, so a last page leaves it empty after the scroll listener cleared it, and paging stops.
     */
    private fun fetchCommentsPage(cid: String, pageNum: String) {
        showProgress()
        object : CoroutineAsyncTask<Void?, Void?, GetCommentsResponse?>("getCommentsByPagination") {

            override fun doInBackground(vararg voids: Void?): GetCommentsResponse? {
                return try {
                    val clipService = ApiClientFactory().clipService()
                    clipService.getCommentsByPagination(authToken, cid, pageNum).execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            override fun onPostExecute(response: GetCommentsResponse?) {
                super.onPostExecute(response)
                if (response?.status == "Success") {
                    val paging: Paging = response.paging!!
                    if (!TextUtils.isEmpty(paging.next.toString())) {
                        nextPage = paging.next.toString()
                    }
                    val responses: ArrayList<GetCommentsResponse> = ArrayList()
                    responses.addAll(listOf(response))
                    val data = response.data
                    // Only entries whose type is "comment" from unblocked users are added.
                    // newComments is emptied after each page, so it never carries items over into
                    // the next page.
                    if (!data?.isEmpty()!!) {
                        val holder: ArrayList<Data> = ArrayList()
                        // The blocked list is one comma-separated string, and an entry matches
                        // only a whole nickname. Example: "ann,bob" blocks "bob" but not "bobby".
                        val blockedUsers =
                            AppUtils.getBlockedUsers(applicationContext)
                                .split(",")
                                .toTypedArray()
                        for (comment in responses[0].data!!) {
                            if (comment.type == "comment" && !blockedUsers.contains(comment.nickname)) {
                                holder.addAll(listOf(comment))
                            }
                        }
                        newComments.addAll(holder)
                        commentsListAdapter.addComments(newComments as ArrayList<Data>)
                        newComments.clear()
                    }
                }
                hideProgressBar()
            }
        }.execute()
    }

    /**
     * Shows progress here; CommentsRefreshTask hides it when it finishes.
     */
    private fun fetchCommentsByToken(token: String, cid: String) {
        showProgress()
        CommentsRefreshTask(cid, token, this@CommentsActivity).execute()
    }

    /**
     * Hides the soft keyboard through the comment input's window token; called after every send
     * and when reply mode is closed.
     */
    fun hideKeyboard() {
        val inputMethodManager =
            this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(commentInput!!.windowToken, 0)
    }

    /**
     * Like showSnackbar, but with a dark gray background and the default text gravity.
     */
    private fun showTopSnackbar(message: String) {
        val snackBar =
            Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG)
        snackBar.view.setBackgroundColor(Color.DKGRAY)
        (snackBar.view.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
        snackBar.show()
    }

    /**
     * Needs a token before searching; without one the user goes to LoginNewActivity, and offline
     * only a snackbar shows. TagUsersTask hides the progress when it returns.
     */
    private fun searchTagUsers(query: String) {
        if (AppUtils.hasActiveTransport(this)) {
            if (!TextUtils.isEmpty(authToken)) {
                showProgress()
                TagUsersTask(query, this).execute()
            } else {
                val intent = Intent(this, LoginNewActivity::class.java)
                startActivityForResult(intent, 134)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Unlikes the given comment when a token exists, otherwise goes to login; the position and
     * list pass straight through to the adapter update.
     */
    override fun onItemsLoaded(
        messageId: String, data: Data, position: Int,
        comments: ArrayList<Data>
    ) {
        if (!TextUtils.isEmpty(authToken)) {
            unlikeComment(messageId, data, position, comments)
        } else {
            val intent = Intent(this, LoginNewActivity::class.java)
            startActivityForResult(intent, 134)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    /**
     * Logs a Like event and likes the comment when a token exists, otherwise goes to login.
     */
    override fun onItemsRefreshed(
        messageId: String, data: Data, position: Int,
        comments: ArrayList<Data>
    ) {
        if (!TextUtils.isEmpty(authToken)) {
            val map: HashMap<String, String> = HashMap<String, String>()
            map["OS"] = "Android"
            map["Engagement"] = "Like"
            map["Page"] = "Clip Comments page"
            AppUtils.trackEngagement(this, map)


            likeComment(messageId, data, position, comments)
        } else {
            val intent = Intent(this, LoginNewActivity::class.java)
            startActivityForResult(intent, 134)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    override fun onItemSelected(
        messageId: String,
        data: Data,
        position: Int,
        nickName: String
    ) {
        if (AppUtils.hasActiveTransport(this)) {

            if (!TextUtils.isEmpty(authToken)) {
                isReplying = true
                this.replyMessageId = messageId
                this.replyselected = data
                this.replyPosition = position
                commentInput.requestFocus()
                this.replyLayout.visibility = View.VISIBLE
                this.replyToUserText.text = "@" + nickName
                if (commentInput.isAttachedToWindow && commentInput.hasFocus()) {
                    val inputMethodManager =
                        this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT)
                }
            } else {
                val intent = Intent(this, LoginNewActivity::class.java)
                startActivityForResult(intent, 134)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        } else {
            showSnackbar(resources.getString(R.string.please_check_your_internet))
        }
    }

    override fun onTokenReceived(name: String) {
        if (!TextUtils.isEmpty(name)) {
            tagUserList.visibility = View.GONE
            tagUsersRecycler.visibility = View.GONE
            commentText += name
            // A space and a tab are appended so the cursor, moved to the end below, sits past the
            // mention and the next keystroke falls outside its match range.
            val spannable: Spannable = SpannableString(commentText + " \t")
            val compile = Pattern.compile("[@][a-zA-Z0-9-.]+")
            val matcher = compile.matcher(spannable)
            while (matcher.find()) {
                // start skips the @ and is captured per match for the click handler. For "hi
                // @annabel" the match is 3 to 11, the blue span covers 3 to 11 and the profile
                // receives "annabel".
                val start = matcher.start() + 1
                val end = matcher.end()
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        val intent = Intent(view.context, ClipProfileActivity::class.java)
                        intent.putExtra(
                            "nick_name",
                            commentText.substring(start, end)
                        )
                        startActivity(intent)
                        view.invalidate()
                    }

                    override fun updateDrawState(textPaint: TextPaint) {
                        textPaint.color = Color.BLUE
                    }
                }
                // LinkMovementMethod lets taps on the spans reach onClick; it is set only when at
                // least one mention matched.
                commentInput.movementMethod = LinkMovementMethod.getInstance()
                spannable.setSpan(
                    clickableSpan,
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            commentInput!!.setText(spannable)
            commentInput!!.setSelection(commentInput.length())
        }
    }

    /**
     * Any error reported through TokenListener reloads the list through the signed-in path.
     */
    override fun onError(message: String) {
        fetchCommentsByToken(authToken, clipId)
    }

    /**
     * Restarts only for request 134 with result 111 or request 124 with result 125, the request
     * codes used when starting LoginNewActivity and GetStartedClipsActivity; any other result
     * leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 111 && requestCode == 134) {
            restartActivity()
        } else if (requestCode == 124 && resultCode == 125) {
            restartActivity()
        }
    }

    /**
     * Same choice as onCloseClick, except that super.onBackPressed does the closing.
     */
    override fun onBackPressed() {
        val map: HashMap<String, String> = HashMap<String, String>()
        map["OS"] = "Android"
        map["Engagement"] = "Close"
        map["Page"] = "Clip Comments page"
        AppUtils.trackEngagement(this, map)

        if (source.equals("notification")) {
            val intent = Intent(
                this,
                TrendingClipsReaderActivity::class.java
            )
            intent.putExtra("nickname", nickname)
            intent.putExtra("cid", clipId)
            intent.putExtra("from", "comments")
            startActivity(intent)
        } else {
            val intent = Intent()
            intent.putExtra("totalcomments", totalComments)
            setResult(RESULT_OK, intent)

        }
        super.onBackPressed()
    }

    /**
     * Loads the first page for a signed-in viewer and rebuilds the header and the list. As a
     * nested class it reaches the activity's private members through the activity reference.
     */
    class CommentsRefreshTask(
        private val clipId: String,
        private val authToken: String,
        private val activity: CommentsActivity
    ) : CoroutineAsyncTask<Void, Void, GetCommentsResponse?>("getCommentsForLoggedInUser") {

        override fun doInBackground(vararg params: Void): GetCommentsResponse? {
            return try {
                ApiClientFactory()
                    .clipService()
                    .getCommentsForLoggedInUser(authToken, clipId)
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
                    // paging is required whenever status is Success; nextPage changes only for a
                    // non-empty key.
                    if (!TextUtils.isEmpty(result.paging!!.next.toString())) {
                        activity.nextPage = result.paging!!.next.toString()
                    }
                    if (result.clip != null) {
                        val props = result.clip?.profile_thumb
                        // Full-size circular thumbnail, cached on disk, with a grey placeholder
                        // while it loads.
                        val requestOptions: RequestOptions = RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.color.place_holder_grey)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        Glide.with(activity.baseContext)
                            .load(props)
                            .apply(requestOptions)
                            .circleCrop()
                            .into(activity.userImage)
                        activity.nicknameText.text = "@${result.clip?.nickname}"
                        if (result.clip?.isVerifiedProfile == true) {
                            activity.nicknameText.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.hamburger_tick,
                                0
                            )
                        } else {
                            activity.nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        activity.commentsCountText.text = result.clip?.total_comments.toString()
                        // The count is kept as text, the same string shown in commentsCountText.
                        activity.totalComments = result.clip?.total_comments.toString()
                        // Shows the empty-state nestedLayout exactly when this page has no
                        // comments; this step runs only when clip data came back.
                        val data = result.data!!
                        if (data.isEmpty()) {
                            activity.nestedLayout.visibility = View.VISIBLE
                        } else {
                            activity.nestedLayout.visibility = View.GONE
                        }
                        // Singular label for exactly one comment
                        if (result.clip?.total_comments!! == 1) {
                            activity.commentsText.text =
                                activity.resources.getString(R.string.comment)
                        } else {
                            activity.commentsText.text =
                                activity.resources.getString(R.string.comments)
                        }
                    }
                    // Only a non-empty page replaces the adapter; an empty one leaves the current
                    // adapter and its items in place.
                    if (!result.data?.isEmpty()!!) {
                        activity.commentsList = ArrayList()
                        activity.commentsList.addAll(listOf(result))
                        var filteredList: ArrayList<Data> = ArrayList()
                        val blockedUsers =
                            AppUtils.getBlockedUsers(activity.applicationContext)
                                .split(",")
                                .toTypedArray()
                        for (commentData in activity.commentsList.get(0).data!!) {
                            if (commentData.type == "comment" && !blockedUsers.contains(commentData.nickname)) {
                                filteredList.addAll(listOf(commentData))
                            }
                        }
                        // A new adapter replaces the old one on every load, so pages added earlier
                        // by fetchCommentsPage are dropped and paging restarts from the key stored
                        // above.
                        activity.commentsListAdapter = CommentsAdapter(
                            filteredList,
                            activity,
                            activity,
                        )
                        // Long-press delete is wired only on this signed-in path.
                        activity.commentsListAdapter.setLongClickListener(
                            object : CommentsAdapter.ItemLongClickListener {
                                override fun onItemLongClick(view: View?, position: Int) {
                                    val nickname = filteredList!![position].nickname
                                    // Only the author of a comment may delete it
                                    if (nickname.equals(activity.userDetails.nickName)) {
                                        // The same filteredList given to the adapter goes to
                                        // deleteComment2, which removes the item at position from
                                        // it. A comment without msgId is never deleted.
                                        val listener = DialogInterface.OnClickListener { _, which ->
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                val msgId = filteredList!![position].msgId
                                                if (msgId != null) {
                                                    activity.deleteComment2(msgId, position, filteredList)
                                                }
                                            }
                                        }
                                        AlertDialog.Builder(activity)
                                            .setMessage(activity.resources.getString(R.string.are_you_sure_delete_this_cmt))
                                            .setPositiveButton(activity.resources.getString(R.string.yes), listener)
                                            .setNegativeButton(activity.resources.getString(R.string.no), listener)
                                            .show()
                                        return
                                    }
                                    activity.showSnackbar("You are not authorized to delete this comment")
                                }
                            }
                        )
                        // Scrolls to the top before the new list is attached, so a reload after
                        // posting shows the list from its start.
                        activity.scrollView.scrollTo(0, 0)
                        activity.clipCommentsRecycler.adapter = activity.commentsListAdapter
                    }
                }
            }
            activity.hideProgressBar()
        }
    }

    /**
     * Public first-page load used without a token: it fills the same header and applies the same
     * filter as CommentsRefreshTask, but sets no singular or plural label, wires no long-press
     * delete and does not scroll to the top.
     */
    class CommentsFetchTask(
        private val clipId: String,
        private val activity: CommentsActivity
    ) : CoroutineAsyncTask<Void, Void, GetCommentsResponse?>("getComments") {

        override fun doInBackground(vararg params: Void): GetCommentsResponse? {
            return try {
                ApiClientFactory()
                    .clipService()
                    .getComments(clipId)
                    .execute().body()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(response: GetCommentsResponse?) {
            super.onPostExecute(response)
            if (response != null) {
                if (response.status == "Success") {
                    if (!TextUtils.isEmpty(response.paging!!.next.toString())) {
                        activity.nextPage = response.paging!!.next.toString()
                    }
                    if (response.clip != null) {
                        val props = response.clip?.profile_thumb
                        val requestOptions: RequestOptions = RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.color.place_holder_grey)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        Glide.with(activity.baseContext)
                            .load(props)
                            .apply(requestOptions)
                            .circleCrop()
                            .into(activity.userImage)
                        activity.nicknameText.text = "@${response.clip?.nickname}"
                        if (response.clip?.isVerifiedProfile == true) {
                            activity.nicknameText.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.hamburger_tick,
                                0
                            )
                        } else {
                            activity.nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        activity.commentsCountText.text = response.clip?.total_comments.toString()
                        activity.totalComments = response.clip?.total_comments.toString()
                    }
                    if (!response.data?.isEmpty()!!) {
                        activity.commentsList = ArrayList()
                        activity.commentsList.addAll(listOf(response))
                        val filteredList = ArrayList<Data>()
                        val blockedUsers =
                            AppUtils.getBlockedUsers(activity.applicationContext)
                                .split(",")
                                .toTypedArray()
                        for (commentData in activity.commentsList.get(0).data!!) {
                            if (commentData.type == "comment") {
                                if (!blockedUsers.contains(commentData.nickname)) {
                                    filteredList.addAll(listOf(commentData))
                                }
                            }
                        }

                        // Reached only with non-empty data, so nestedLayout always ends GONE here;
                        // with no comments it keeps the visibility onCreate gave it.
                        if (response.data!!.isEmpty()) {
                            activity.nestedLayout.visibility = View.VISIBLE
                        } else {
                            activity.nestedLayout.visibility = View.GONE
                        }
                        activity.commentsListAdapter = CommentsAdapter(
                            filteredList,
                            activity,
                            activity,
                        )
                        activity.clipCommentsRecycler.adapter = activity.commentsListAdapter
                    }
                }
            }
            activity.hideProgressBar()
        }
    }

    /**
     * Searches users by nickname for a mention, passing "0" as the second argument, and shows them
     * through a new TagCommentsAdapter built with the activity.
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
                null
            }

        }

        override fun onPostExecute(result: TagCommentResponse?) {
            super.onPostExecute(result)
            if (result != null) {
                // The lists are shown only when users came back and status is Success; otherwise
                // they stay hidden as afterTextChanged left them. Progress is hidden in every
                // case.
                if (!result.user!!.isEmpty()) {
                    if (result.status == "Success") {
                        activity.tagList = ArrayList()
                        activity.tagList.addAll(listOf(result))
                        activity.commentsHandler = TagCommentsAdapter(
                            activity.tagList.get(0).user!! as ArrayList<TagCommentResponse.User>,
                            activity.baseContext,
                            activity
                        )
                        activity.tagUserList.visibility = View.VISIBLE
                        activity.tagUsersRecycler.visibility = View.VISIBLE
                        activity.tagUsersRecycler.adapter = activity.commentsHandler
                    }

                }
            }
            activity.hideProgressBar()
        }
    }


}
