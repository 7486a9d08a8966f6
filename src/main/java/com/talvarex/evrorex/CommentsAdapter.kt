/*
 * Renders a list of top-level comments. Each row has its own nested reply list, like and unlike
 * icons, a time-ago label and tappable @nickname links. bindComment gives each row a fresh reply
 * adapter on every bind. Tapping "view replies" runs loadReplies, which fetches the message's
 * replies on a background task, drops blocked nicknames and installs a new CommentReplyAdapter;
 * scrolling that list to its end runs loadRepliesPage with the stored cursor. Like, unlike and
 * reply taps go to the ListItemListener owner, which sends changed data back through updateComment
 * or updateCommentInList. The flags repliesVisible and replyExpanded, the paging cursor and the
 * reply adapter fields are shared by all rows, and onCreateViewHolder must run before any bind
 * because it loads the token and user details that later calls read.
 */
package com.talvarex.evrorex

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Data
import com.talvarex.evrorex.models.GetCommentsResponse
import com.talvarex.evrorex.models.PostCommentResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.trendingclips.ClipProfileActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.google.android.material.snackbar.Snackbar
import app.database.MagazineDatabase
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.regex.Pattern

/**
 * commentsList is changed in place by addComments, updateComment and updateCommentInList. context
 * is an Activity because the login screen is started with startActivityForResult. The adapter also
 * acts as PageItemListener for its reply adapters, so their like events come back through it.
 */
class CommentsAdapter(
    var commentsList: ArrayList<Data>,
    val context: Activity,
    val iCommentsListener: ListItemListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PageItemListener {

    /**
     * Opened in onCreateViewHolder only to read the signed-in user's details, whose nickname
     * decides whether a long-pressed reply may be deleted.
     */
    private lateinit var dbHelper: MagazineDatabase
    /**
     * Read in onCreateViewHolder and sent with every API call; while it is empty, like and unlike
     * taps open the login screen instead.
     */
    private  var accessToken: String = ""
    private lateinit var userDetails: UserDetails

    /**
     * Receives long presses on comment rows; while it is null, long presses are still consumed and
     * nothing else happens.
     */
    private var longClickListener: ItemLongClickListener? = null

    /**
     * Holds the single response of the latest loadReplies call; only its first element is read.
     */
    private lateinit var replyList: ArrayList<GetCommentsResponse>
    /**
     * Set by a like or unlike tap while replies are expanded, so the rebind that follows the
     * owner's update refetches replies. bindComment sets it back to false after one reload, so the
     * first row bound while it is true is the one that reloads.
     */
    private var repliesVisible: Boolean = false
    /**
     * True from any "view replies" tap until a "hide replies" tap on a row that has replies.
     */
    private var replyExpanded: Boolean = false
    /**
     * Message id whose replies the paging listener will request next; set only by a successful
     * loadReplies.
     */
    private var currentMessageId: String = ""

    /**
     * Cursor for the next reply page, taken from paging.next of the latest reply response; the
     * scroll listener clears it as soon as it starts a request.
     */
    private var nextPageCursor: String = ""
    /**
     * Staging list for one fetched page; it is filled, handed to the adapter and cleared within a
     * single onPostExecute.
     */
    private val pendingReplies = ArrayList<Data>()
    /**
     * Replaced on every bind, because each row's reply RecyclerView needs its own vertical
     * manager.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var replyListAdapter: CommentReplyAdapter
    /**
     * Adapter that new reply pages are appended to. It is set only after a successful loadReplies,
     * and loadRepliesPage reads it when the request starts.
     */
    private var pagingAdapter: CommentReplyAdapter? = null
    /**
     * Row position and new reply from updateComment, waiting for the next bind of that position;
     * cleared once that bind adds the reply.
     */
    private var postedReply: Pair<Int, Data>? = null
    private lateinit var requestOptions: RequestOptions

    /**
     * Called with the row view and its id, which bindComment sets to the row's adapter position.
     */
    interface ItemLongClickListener {
        fun onItemLongClick(v: View?, position: Int)
    }

    /**
     * Appends a page and redraws every row; nothing is filtered, so duplicates in the input appear
     * twice.
     */
    fun addComments(commentList: ArrayList<Data>) {

        commentsList.addAll(commentList)
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index. An empty list or a row whose cid is null leaves both the
     * list and postedReply unchanged, and the full refresh makes the target row bind again.
     */
    fun updateComment(comment: Data, replydata: Data, position: Int) {
        // replydata is kept for this position until the row is bound again, and the bind appends it
        // to the row's own reply adapter.
        if (commentsList.isNotEmpty() && commentsList[position].cid != null) {
            commentsList[position] = comment
            postedReply = Pair(position, replydata)
            notifyDataSetChanged()
        }
    }

    /**
     * Besides inflating the row, each call reopens the database and reloads the user details and
     * token, so a login made between holder creations is picked up by new rows. The long-click
     * listener is attached once per inflated view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(ColorDrawable(Color.TRANSPARENT))
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

        dbHelper = MagazineDatabase(context)
        dbHelper.openDatabase()
        userDetails = dbHelper.userDetails
        accessToken = UserPrefs.getInstance(context).getUserTokenFrom(context)

        val view: View = LayoutInflater.from(context).inflate(R.layout.row_user_clip_comment, parent, false)
        val holder = CommentViewHolder(view)
        view.setOnLongClickListener(CommentLongClickListener())
        return holder

    }

    /**
     * Every holder comes from onCreateViewHolder, which only creates CommentViewHolder, so this
     * cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as CommentViewHolder
        bindComment(viewHolder, position)
    }

    override fun getItemCount(): Int = commentsList.size


    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    private fun bindComment(holder: CommentViewHolder, position: Int) {

        // Wrap-content size used for reply lists of four replies or fewer.
        val clRReplies = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Fixed 1000 px height for longer lists, so they scroll inside the row and can reach the
        // end that triggers paging.
        val clRReplies1 = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 1000)

        // The label depends on reply_count. A count of 1 uses the singular string, 2 or more the
        // plural (for 3: view string + " 3 " + replies string), and 0 or below hides all reply
        // controls.
        if (commentsList[position].reply_count == 1) {
            holder.viewRepliesText.visibility = View.VISIBLE
            holder.hideRepliesText.visibility = View.GONE
            holder.viewDotsText.visibility = View.VISIBLE
            holder.viewRepliesText.text = context.resources.getString(R.string.view) + " " + commentsList[position].reply_count + " " + context.resources.getString(R.string.reply_small)
        } else if (commentsList[position].reply_count >= 2) {
            holder.viewRepliesText.visibility = View.VISIBLE
            holder.hideRepliesText.visibility = View.GONE
            holder.viewDotsText.visibility = View.VISIBLE
            holder.viewRepliesText.text = context.resources.getString(R.string.view) + " " + commentsList[position].reply_count + " " + context.resources.getString(R.string.replies)
        } else {
            holder.replyRecycler.layoutParams = clRReplies
            holder.viewRepliesText.visibility = View.GONE
            holder.hideRepliesText.visibility = View.GONE
            holder.viewDotsText.visibility = View.GONE
        }

        holder.commentDateText.text = formatTimeAgo(commentsList[position].dateTs).toString()
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        holder.replyRecycler.layoutManager = layoutManager
        holder.replyRecycler.setHasFixedSize(true)

        // The click lambdas capture position at bind time; rows are bound again after
        // notifyDataSetChanged, so the index is refreshed after adapter-driven list changes.
        holder.nicknameText.setOnClickListener { v -> onNicknameClick(position, v) }
        holder.avatar.setOnClickListener { v -> onAvatarClick(position, v) }

        val pendingDeleteList = ArrayList<Data>()
        // Each bind replaces replyListAdapter with a new adapter, empty but for a reply that
        // updateComment posted to this row. The field always points at the adapter created last,
        // by a bind or by loadReplies. updateCommentInList acts on that one.
        replyListAdapter = CommentReplyAdapter(pendingDeleteList, context, this)
        // Only a bind of the matching position uses the posted reply; binds of other rows leave it
        // waiting.
        if (postedReply?.first == position) {
            replyListAdapter.addComment(postedReply!!.second)
            postedReply = null
        }

        holder.replyRecycler.layoutParams = clRReplies
        holder.replyRecycler.adapter = replyListAdapter


        // Rebinds caused by a like or unlike tap refetch this row's replies and apply the same
        // four-reply height rule as onViewRepliesClick.
        if (repliesVisible) {
            val msgId = commentsList[position].msgId;
            loadReplies(msgId!!, holder, position);

            holder.viewRepliesText.visibility = View.GONE;

            if (commentsList[position].reply_count > 0) {
                if (commentsList[position].reply_count <= 4) {
                    holder.hideRepliesText.visibility = View.VISIBLE;
                    holder.replyRecycler.visibility = View.VISIBLE;
                    holder.viewDotsText.visibility = View.VISIBLE;
                    holder.replyRecycler.layoutParams = clRReplies
                } else {
                    holder.hideRepliesText.visibility = View.VISIBLE;
                    holder.replyRecycler.visibility = View.VISIBLE;
                    holder.viewDotsText.visibility = View.VISIBLE;
                    holder.replyRecycler.layoutParams = clRReplies1
                }
            }

            // Cleared after one reload so that later binds show collapsed replies again.
            repliesVisible = false;

        }

        // Loads the next page of replies once the reply list is scrolled to its end
        holder.replyRecycler.clearOnScrollListeners()
        holder.replyRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(-1) true and (1) false means the list has moved off its top
                // and sits at its bottom; a list too short to scroll never requests another page.
                if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    // Waiting for the idle state makes one request per finished scroll instead of
                    // one per scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (AppUtils.hasActiveTransport(context)) {
                            // Both values are set only by a successful loadReplies, so paging
                            // cannot start before the first reply page has loaded.
                            if (!TextUtils.isEmpty(nextPageCursor) && !TextUtils.isEmpty(currentMessageId))  {
                                loadRepliesPage(currentMessageId, nextPageCursor)
                                // Cleared at once so that further idle events do not resend the
                                // same cursor; loadRepliesPage already holds its own copy as a
                                // parameter, and its response sets the next cursor.
                                nextPageCursor = ""
                            }
                        }
                    }
                }
            }
        })

        holder.likeIcon.setOnClickListener { v -> onLikeClick(holder, position, v) }
        holder.unlikeIcon.setOnClickListener { v -> onUnlikeClick(holder, position, v) }

        // The filled icon shows only when the count is positive and the viewer has liked; every
        // other case shows the unfilled icon. The count text is set in both branches.
        if (commentsList[position].like_count > 0 && commentsList[position].isViwerLiked == true) {
            holder.likeIcon.visibility = View.VISIBLE
            holder.unlikeIcon.visibility = View.GONE
            holder.likesCountText.text = "" + commentsList[position].like_count
        } else {
            holder.likeIcon.visibility = View.GONE
            holder.unlikeIcon.visibility = View.VISIBLE
            holder.likesCountText.text = "" + commentsList[position].like_count
        }

        holder.viewRepliesText.setOnClickListener { v -> onViewRepliesClick(position, holder, clRReplies, clRReplies1, v) }
        holder.hideRepliesText.setOnClickListener { v -> onHideRepliesClick(position, holder, v) }
        val profile = commentsList[position].profile_thumb
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.color.place_holder_grey)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        // Avatars are cropped to a circle and show a grey placeholder until loaded.
        Glide.with(context).load(profile).apply(options).circleCrop().into(holder.avatar)

        holder.replyText.setOnClickListener { v -> onReplyNicknameClick(position, v) }

        holder.nicknameText.text = "@" + commentsList[position].nickname

        val spannable: Spannable
        spannable = SpannableString(commentsList[position].message)
        // Matches "@" followed by letters, digits, hyphens or dots. In "hi @ann.b!" the match is
        // "@ann.b": the span colours "@ann.b", while start skips the "@" so the profile opens for
        // "ann.b".
        val myPattern = "[@][a-zA-Z0-9-.]+"
        val compliedPattern = Pattern.compile(myPattern)
        val matcher = compliedPattern.matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start() + 1
            val end = matcher.end()
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(context, ClipProfileActivity::class.java)
                    // The nickname is cut from the message when tapped, using offsets computed at
                    // bind time.
                    val nickname: String? = commentsList[position].message?.substring(start, end)
                    intent.putExtra("nick_name", nickname)
                    context.startActivity(intent)
                    view.invalidate()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.BLUE
                }
            }
            // LinkMovementMethod is what lets the clickable spans receive taps; it is set only
            // when the message holds at least one match.
            holder.commentText.movementMethod = LinkMovementMethod.getInstance()
            spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.commentText.text = spannable
        // Without a key listener the text view cannot be edited.
        holder.commentText.keyListener = null

        // The row's id carries its position, and CommentLongClickListener reports that id as the
        // position.
        holder.itemView.id = position
    }

    @SuppressLint("StringFormatInvalid")
    fun formatTimeAgo(timestamp: Long): String {
        val now = Calendar.getInstance().timeInMillis / 1000
        val difference = now - timestamp

        val minutes = Math.round((difference / 60).toFloat())
        val hours = Math.round((difference / 3600).toFloat())
        val days = Math.round((difference / 86400).toFloat())

        return when {
            difference < 60 -> context.resources.getString(R.string.just_now)
            minutes < 60 -> if (minutes == 1) "1 " + context.resources.getString(R.string.min_ago) else "$minutes ${context.resources.getString(R.string.mins_ago)}"
            hours < 24 -> if (hours == 1) "1 ${context.resources.getString(R.string.hr_ago)}" else "$hours ${context.resources.getString(R.string.hrs_ago)}"
            // Reached only when hours are 24 or more, so days is 1 here; 24 to 47 hours reads as
            // one day ago.
            days <= 1 -> "1 ${context.resources.getString(R.string.day_ago)}"
            days < 7 -> "$days ${context.resources.getString(R.string.days_ago)}"
            days < 14 -> "1 ${context.resources.getString(R.string.week_ago)}"
            days < 21 -> "2 ${context.resources.getString(R.string.weeks_ago)}"
            days < 31 -> "3 ${context.resources.getString(R.string.weeks_ago)}"
            days < 61 -> "1 ${context.resources.getString(R.string.month_ago)}"
            days < 91 -> "2 ${context.resources.getString(R.string.months_ago)}"
            days < 120 -> "3 ${context.resources.getString(R.string.months_ago)}"
            else -> DateFormat.format("MMM yyyy", timestamp * 1000).toString()
        }
    }

    fun setLongClickListener(longClickListener: ItemLongClickListener?) {

        this.longClickListener = longClickListener
    }

    inner class CommentLongClickListener : View.OnLongClickListener {

        /**
         * Returning true consumes the long press, even when no listener is set.
         */
        override fun onLongClick(v: View): Boolean {
            longClickListener?.onItemLongClick(v, v.id)
            return true
        }

    }

    /**
     * Deletes a reply on a background task. The reply counts as removed only when status is true
     * and msg equals "Comment removed." exactly. In that case it is dropped from the list and the
     * adapter currently on the holder's reply list is told. Any other message or a false status
     * shows the not-authorized text, and a null response (exception or no body) shows the
     * connection text.
     */
    private fun deleteComment3(commentId: String, holder: CommentViewHolder, position: Int, list: ArrayList<Data>
    ) {
        object : CoroutineAsyncTask<Void, Void, PostCommentResponse>("deleteComments") {
            override fun doInBackground(vararg params: Void?): PostCommentResponse? {
                try {

                    val apiClient = ApiClientFactory()
                    val apiService = apiClient.clipService()
                    val getComments = apiService.deleteComment(accessToken, commentId)
                    val response = getComments.execute()
                    return response.body()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            @SuppressLint("InvalidAnalyticsName")
            override fun onPostExecute(response: PostCommentResponse?) {

                super.onPostExecute(response)
                if (response?.status == true) {
                    val msg = response.msg
                    if (msg == "Comment removed.") {

                        // position is the reply's index in the filtered list captured by the long
                        // press.
                        list.removeAt(position)
                        holder.replyRecycler.adapter?.notifyItemRemoved(position)

                        val map = HashMap<String, String>()
                        map["OS"] = "Android";
                        map["Engagement"] = "Delete";
                        map["Page"] = "Clip Comments page";
                        AppUtils.trackEngagement(context, map);

                        // The owner learns of a deleted reply through onError with "Delete".
                        iCommentsListener.onError("Delete")
                    } else {
                        showSnackbar("You are not authorized to delete this reply", holder.replyRecycler)
                    }
                } else if (response == null) {
                    showSnackbar("Could not delete this reply. Please check your connection", holder.replyRecycler)
                } else {
                    showSnackbar("You are not authorized to delete this reply", holder.replyRecycler)
                }
            }
        }.execute()
    }

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    private fun loadReplies(messageId: String, holder: CommentViewHolder, position: Int) {

        showReplyLoading(holder)
        // Read before the request, so hideReplyControls uses the count as it was when loading
        // began.
        val hasReplies = commentsList[position].reply_count > 0

        object : CoroutineAsyncTask<Void, Void, GetCommentsResponse>("getCommentsByMessageId") {
            override fun doInBackground(vararg params: Void?): GetCommentsResponse? {
                try {

                    val apiClient = ApiClientFactory()
                    val apiService = apiClient.clipService()
                    val getComments = apiService.getCommentsByMessageId(accessToken, messageId);
                    val response = getComments.execute();
                    return response.body()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            @SuppressLint("InvalidAnalyticsName")
            override fun onPostExecute(response: GetCommentsResponse?) {
                super.onPostExecute(response)

                if (response != null) {

                    // When the data list is empty nothing is installed, and the adapter from the
                    // last bind stays on the row.
                    if (!response.data?.isEmpty()!!) {

                        replyList = ArrayList()
                        replyList.addAll(listOf(response))

                        val filteredReplyList = ArrayList<Data>()
                        val blockedUsers = AppUtils.getBlockedUsers(context)
                        // The blocked list is one comma-separated string matched whole and without
                        // trimming, so "a,b" blocks exactly "a" and "b".
                        val arrBlockUsersList = blockedUsers.split(",").toTypedArray()

                        for (i in replyList[0].data!!.indices) {

                            if (!arrBlockUsersList.contains(replyList[0].data!![i].nickname)) {
                                filteredReplyList.addAll(listOf(replyList[0].data!![i]))
                            }
                        }

                        replyListAdapter = CommentReplyAdapter(filteredReplyList, context, this@CommentsAdapter)

                        replyListAdapter.setLongClickListener(object : CommentReplyAdapter.OnReplyLongClickListener {
                            override fun onReplyLongClick(view: View?, position: Int) {

                                // position here indexes filteredReplyList. Only replies whose
                                // nickname equals the signed-in nickname get the confirm dialog;
                                // all others show the not-authorized snackbar.
                                if (filteredReplyList[position].nickname == userDetails.nickName) {

                                    val dialogOnClickListener = DialogInterface.OnClickListener { dialog, which ->

                                        when (which) {
                                            DialogInterface.BUTTON_POSITIVE -> {

                                                if (filteredReplyList[position].msgId != null) {
                                                    deleteComment3(filteredReplyList[position].msgId.toString(), holder, position, filteredReplyList);
                                                }
                                            }

                                            DialogInterface.BUTTON_NEGATIVE -> {

                                            }
                                        }
                                    }

                                    val builder: AlertDialog.Builder = AlertDialog.Builder(view?.context)
                                    builder.setMessage(context.resources.getString(R.string.are_you_sure_delete_this_rly))
                                        .setPositiveButton(context.resources.getString(R.string.yes), dialogOnClickListener)
                                        .setNegativeButton(context.resources.getString(R.string.no), dialogOnClickListener).show()

                                } else {
                                    showSnackbar("You are not authorized to delete this reply", holder.replyRecycler);
                                }
                            }
                        })

                        // Replaces the empty adapter set during the bind; the new adapter is also
                        // stored in replyListAdapter, which updateCommentInList uses.
                        holder.replyRecycler.adapter = replyListAdapter

                        val paging = response.paging!!

                        if (!TextUtils.isEmpty(paging.next.toString()))
                            nextPageCursor = paging.next.toString()

                        currentMessageId = messageId
                        // From now on, pages fetched by scrolling are appended to this adapter.
                        pagingAdapter = replyListAdapter
                        // A visible "hide replies" makes hideReplyControls keep "view replies"
                        // hidden.
                        holder.hideRepliesText.visibility = View.VISIBLE;
                    }
                }

                hideReplyControls(holder, hasReplies);

            }
        }.execute()
    }

    /**
     * Fetches the reply page after nextPageCursor. The response is used only when its status is
     * "Success". Only items of type "reply" from unblocked nicknames are kept and appended to the
     * adapter captured when the call began, so a reload that finishes first does not redirect this
     * page.
     */
    private fun loadRepliesPage(messageId: String, nextPageCursor: String) {
        val targetAdapter = pagingAdapter
        object : CoroutineAsyncTask<Void, Void, GetCommentsResponse>("getCommentsByPaginationForReply") {
            override fun doInBackground(vararg params: Void?): GetCommentsResponse? {
                try {

                    val apiClient = ApiClientFactory()
                    val apiService = apiClient.clipService()
                    val getComments = apiService.getCommentsByPaginationForReply(accessToken, messageId, nextPageCursor);
                    val response = getComments.execute();
                    return response.body()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(response: GetCommentsResponse?) {
                super.onPostExecute(response)

                if (response != null && response.status == "Success") {

                    val paging = response.paging!!

                    if (!TextUtils.isEmpty(paging.next.toString()))
                        // Stored for the next scroll to the end.
                        this@CommentsAdapter.nextPageCursor = paging.next.toString();

                    val arrReplyList = ArrayList<GetCommentsResponse>()
                    arrReplyList.addAll(listOf(response))

                    if (!response.data?.isEmpty()!!) {

                        val tempPendingReplies = ArrayList<Data>()
                        val blockedUsers = AppUtils.getBlockedUsers(context);
                        val arrBlockUsersList = blockedUsers.split(",").toTypedArray()
                        for (i in arrReplyList[0].data!!.indices) {
                            // Items whose type is not exactly "reply" are skipped.
                            if (arrReplyList[0].data!![i].type.equals("reply")) {
                                if (!arrBlockUsersList.contains(arrReplyList[0].data!![i].nickname)){
                                    tempPendingReplies.addAll(listOf(arrReplyList[0].data!![i]));
                                }
                            }
                        }
                        pendingReplies.addAll(tempPendingReplies)

                        // Appends the filtered page and then empties the staging list, so the next
                        // page starts from nothing.
                        targetAdapter?.addComments(pendingReplies)
                        pendingReplies.clear()

                    }
                }
            }
        }.execute()
    }

    /**
     * Hides both toggles while loading, so a second load cannot be started from this row until it
     * ends.
     */
    private fun showReplyLoading(holder: CommentViewHolder) {
        holder.replyProgress.visibility = View.VISIBLE
        holder.viewRepliesText.visibility = View.GONE
        holder.hideRepliesText.visibility = View.GONE
    }

    private fun hideReplyControls(holder: CommentViewHolder, hasReplies: Boolean) {
        holder.replyProgress.visibility = View.GONE
        // After a failed or empty load "view replies" shows again, so the row can retry; a row
        // without replies keeps it hidden.
        holder.viewRepliesText.visibility = if (hasReplies && holder.hideRepliesText.visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * The engagement is logged on every tap, but the profile opens only while a network transport
     * is active.
     */
    private fun onNicknameClick(position: Int, v: View?) {

        val map = HashMap<String, String>()
        map["OS"] = "Android";
        map["Engagement"] = "Profile Click";
        map["Page"] = "Clip Comments page";
        map["Landing Page"] = "Connect Profile page";
        AppUtils.trackEngagement(context, map);

        if (AppUtils.hasActiveTransport(context)) {
            val intent = Intent(context, ClipProfileActivity::class.java)
            intent.putExtra("nick_name", commentsList[position].nickname)
            context.startActivity(intent)
        }
    }

    /**
     * Same flow as a nickname tap: log the engagement, then open the profile only when a network
     * transport is active.
     */
    private fun onAvatarClick(position: Int, v: View?) {

        val map = HashMap<String, String>()
        map["OS"] = "Android";
        map["Engagement"] = "Profile Click";
        map["Page"] = "Clip Comments page";
        map["Landing Page"] = "Connect Profile page";
        AppUtils.trackEngagement(context, map);

        if (AppUtils.hasActiveTransport(context)) {
            val intent = Intent(context, ClipProfileActivity::class.java)
            intent.putExtra("nick_name", commentsList[position].nickname)
            context.startActivity(intent)
        }
    }

    /**
     * Passes the message id, comment, position and nickname to the owner, which starts the reply;
     * a null msgId sends nothing.
     */
    private fun onReplyNicknameClick(position: Int, v: View?) {
        if (commentsList[position].msgId != null) {
            iCommentsListener.onItemSelected(commentsList[position].msgId.toString(), commentsList[position], position, commentsList[position].nickname.toString())
        }
    }

    /**
     * The icons swap at once, before the owner acts. Without a token, the login screen opens with
     * request code 134 and nothing is sent.
     */
    private fun onLikeClick(holder: CommentViewHolder, position: Int, v: View?) {
        if (!TextUtils.isEmpty(accessToken)) {
            holder.likeIcon.visibility = View.GONE
            holder.unlikeIcon.visibility = View.VISIBLE
            // The owner's update will rebind the row with an empty reply adapter, so an expanded
            // row is marked to refetch its replies.
            if (replyExpanded) repliesVisible = true
            if (commentsList[position].msgId != null) {
                iCommentsListener.onItemsLoaded(commentsList[position].msgId.toString(), commentsList[position], position, commentsList)
            }
        } else {
            val intent = Intent(context, LoginNewActivity::class.java)
            context.startActivityForResult(intent, 134)
        }
    }

    /**
     * Mirror of onLikeClick that shows the filled icon and reports through onItemsRefreshed
     * instead of onItemsLoaded.
     */
    private fun onUnlikeClick(holder: CommentViewHolder, position: Int, v: View?
    ) {

        if (!TextUtils.isEmpty(accessToken)) {
            holder.likeIcon.visibility = View.VISIBLE
            holder.unlikeIcon.visibility = View.GONE
            if (replyExpanded) repliesVisible = true
            if (commentsList[position].msgId != null ) {
                iCommentsListener.onItemsRefreshed(commentsList[position].msgId.toString(), commentsList[position], position, commentsList)
            }
        } else {
            val intent = Intent(context, LoginNewActivity::class.java)
            context.startActivityForResult(intent, 134)
        }
    }

    /**
     * Starts loadReplies and expands the row at once. "Hide replies" stays INVISIBLE until a
     * successful load makes it visible, and more than four replies get the fixed-height list.
     */
    @SuppressLint("SetTextI18n")
    private fun onViewRepliesClick(
        position: Int,
        holder: CommentViewHolder,
        clRReplies: ConstraintLayout.LayoutParams,
        clRReplies1: ConstraintLayout.LayoutParams,
        v: View?
    ) {

        val map = HashMap<String, String>()
        map["OS"] = "Android";
        map["Engagement"] = "View Reply";
        map["Page"] = "Clip Comments page";
        AppUtils.trackEngagement(context, map);

        var msgId: String? = null
        if (commentsList[position].msgId != null) {
            msgId = commentsList[position].msgId
        }

        loadReplies(msgId!!, holder, position);

        holder.viewDotsText.visibility = View.VISIBLE
        holder.viewRepliesText.visibility = View.GONE
        holder.hideRepliesText.visibility = View.INVISIBLE
        holder.replyRecycler.visibility = View.VISIBLE
        replyExpanded = true



        if (commentsList[position].reply_count <= 4) {
            holder.replyRecycler.layoutParams = clRReplies
        } else {

            holder.replyRecycler.layoutParams = clRReplies1
        }
    }

    /**
     * Acts only on rows that have replies. It collapses the list and clears both flags, so a later
     * like tap does not reopen replies on rebind.
     */
    @SuppressLint("SetTextI18n")
    private fun onHideRepliesClick(position: Int, holder: CommentViewHolder, v: View?
    ) {
        val map = HashMap<String, String>()
        map["OS"] = "Android";
        map["Engagement"] = "Hide Reply";
        map["Page"] = "Clip Comments page";
        AppUtils.trackEngagement(context, map);

        if (commentsList[position].reply_count > 0) {

            holder.viewRepliesText.visibility = View.VISIBLE
            holder.hideRepliesText.visibility = View.GONE
            holder.viewDotsText.visibility = View.VISIBLE
            holder.replyRecycler.visibility = View.GONE
            replyExpanded = false
            repliesVisible = false
        }
    }

    /**
     * Long snackbar with a dark grey background and white text, anchored to the row's reply list.
     */
    private fun showSnackbar(msg: String, recycler: RecyclerView) {
        val snack = Snackbar.make(recycler, msg, Snackbar.LENGTH_LONG)
        val view = snack.view
        val snackbarColor = Color.DKGRAY
        view.setBackgroundColor(snackbarColor)
        val tv = view.findViewById<View>(R.id.snackbar_text) as TextView
        tv.setTextColor(Color.WHITE)
        snack.show()
    }


    /**
     * For a reply, comment, position and commentList are passed unchanged to replaceComment. For
     * any other type, position indexes commentsList under the same empty and null-cid guard as
     * updateComment, and only that one row is redrawn.
     */
    fun updateCommentInList(comment: Data, position: Int, commentList: ArrayList<Data>) {
        if (comment.type == "reply") {
            replyListAdapter.replaceComment(comment, position, commentList)
        } else {
            if (commentsList.isNotEmpty() && commentsList[position].cid != null) {
                commentsList[position] = comment
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binds reuse them.
     */
    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.imgTrendingClipUser)
        val nicknameText: TextView = view.findViewById(R.id.txtNickName)
        val commentText: TextView = view.findViewById(R.id.txtComments)
        val replyText: TextView = view.findViewById(R.id.txtReply)
        val likeIcon: ImageView = view.findViewById(R.id.imgLike)
        val commentDateText: TextView = view.findViewById(R.id.commentDate)
        val unlikeIcon: ImageView = view.findViewById(R.id.imgUnLike)
        val commentLayout: ConstraintLayout =  view.findViewById(R.id.clCommentsLayout)
        val viewRepliesText: TextView = view.findViewById(R.id.txtViewReplies)
        val hideRepliesText: TextView =  view.findViewById(R.id.txtHideReplies)
        val likesCountText: TextView = view.findViewById(R.id.txtLikesCount)
        val replyRecycler: RecyclerView = view.findViewById(R.id.rvReplyComments)
        val replyProgress: ProgressBar = view.findViewById(R.id.progressBarReply)
        val viewDotsText: TextView =  view.findViewById(R.id.txtViewDots)
    }

    /**
     * PageItemListener events from reply adapters go unchanged to the owner's listener, so a reply
     * like takes the same owner path as a comment like; the list is cast on the assumption that it
     * holds Data.
     */
    override fun onPageLoaded(messageId: String, selected: Data, position: Int, commentList: ArrayList<*>) {

        @Suppress("UNCHECKED_CAST")
        iCommentsListener.onItemsLoaded(messageId,selected,position,commentList as ArrayList<Data>)
    }

    override fun onPageRefreshed(messageId: String, selected: Data, position: Int, commentList: ArrayList<*>) {

        @Suppress("UNCHECKED_CAST")
        iCommentsListener.onItemsRefreshed(messageId,selected,position,commentList as ArrayList<Data>)
    }
}
