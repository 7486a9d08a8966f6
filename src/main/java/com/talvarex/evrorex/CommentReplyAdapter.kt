/*
 * Shows a list of reply comments as RecyclerView rows, each with an avatar, nickname, relative
 * date, like state and message text whose @mentions are clickable links. onCreateViewHolder
 * inflates a row and attaches a long-click listener, and onBindViewHolder fills that row from
 * comments[position]. The bind also stores the position in the row's view id, and the long-click
 * listener later reads it back from there. Like and unlike taps re-read the login token: with a
 * token they flip the icons and report to replyListener, and without one they open the login
 * screen.
 */
package com.talvarex.evrorex

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Data
import com.talvarex.evrorex.trendingclips.ClipProfileActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs

import java.util.Calendar
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.math.roundToInt

/**
 * comments is the live backing list: addComments and addComment append to it, and the like
 * callbacks pass this same list to replyListener along with the item and its position.
 */
class CommentReplyAdapter(
    val comments: ArrayList<Data>,
    val activity: Activity,
    private val replyListener: PageItemListener
    ): RecyclerView.Adapter<CommentReplyAdapter.ReplyViewHolder>() {

    private var requestOptions: RequestOptions? = null
    /**
     * Stays null until setLongClickListener is called, and long presses are still consumed while
     * it is null.
     */
    private var longClickListener: OnReplyLongClickListener? = null
    /**
     * Stays empty until the first onCreateViewHolder. It is read again when a new row view is
     * created and on each like or unlike tap. An empty token sends like and unlike taps to login instead.
     */
    private var loginToken = ""

    override fun getItemCount(): Int {
        return comments.size
    }

    fun addComments(commentList: ArrayList<Data>) {
        comments.addAll(commentList)
        notifyDataSetChanged()
    }

    fun addComment(comment: Data) {
        comments.add(comment)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
        // dateTs is read as seconds since the epoch, because formatTimeAgo compares it to the
        // current time in seconds.
        val dateStamp: Long = comments[position].dateTs
        val dateString: String = formatTimeAgo(dateStamp).toString()
        holder.dateView.setText(dateString)

        val imagePath: String? = comments[position].profile_thumb
        // Each bind builds its own options, which show a grey placeholder while loading and keep
        // the image's original size before the circle crop.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.color.place_holder_grey)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

        Glide.with(activity).load(imagePath).apply(requestOptions).circleCrop().into(holder.avatarView)

        // The liked icon shows only when both checks pass, so a reply with like_count 0 shows the
        // unliked icon even if isViwerLiked is true.
        if (comments[position].like_count > 0 && comments[position].isViwerLiked == true) {
            holder.likeView.visibility = View.VISIBLE
            holder.unlikeView.visibility = View.GONE
            holder.likeCountView.setText(comments[position].like_count.toString() + "" )
        } else {
            holder.likeView.visibility = View.GONE
            holder.unlikeView.visibility = View.VISIBLE
            holder.likeCountView.setText(comments[position].like_count.toString() + "" )
        }

        // Whichever of the nickname or avatar is tapped, the handler opens the profile for
        // comments[position].nickname, using the position captured at this bind.
        holder.nickNameView.setOnClickListener{view -> openProfileByAvatar(this, position, view)}

        holder.avatarView.setOnClickListener{view -> openProfileByName(this, position, view)}

        holder.likeView.setOnClickListener {
                view -> onLikeClick(this, holder, position, view)
        }

        holder.unlikeView.setOnClickListener {
                view -> onUnlikeClick(this, holder, position, view)
        }

        holder.nickNameView.setText("@"+comments[position].nickname)

        var messageText: Spannable = SpannableString(comments[position].message)

        // Matches '@' followed by one or more letters, digits, '-' or '.'; in "hi @ann.b!" the
        // match is "@ann.b", and the '!' stops it.
        val pattern = Pattern.compile("[@][a-zA-Z0-9-.]+")
        val matcher: Matcher = pattern.matcher(messageText)

        // Each @mention becomes a link to that user's profile
        while (matcher.find()) {
            // nickStart skips the '@', so the extra carries the bare nickname while the span covers the
            // whole mention. For "hey @sam", start is 4, end is 8, nickStart is 5, and the extra is "sam".
            val nickStart = matcher.start() + 1
            val nickEnd = matcher.end()

            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(activity, ClipProfileActivity::class.java)
                    intent.putExtra("nick_name", comments[position].message?.substring(nickStart, nickEnd))
                    activity.startActivity(intent)
                    view.invalidate()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.BLUE
                }
            }

            // This is set only when at least one mention is found, and without a movement method
            // the spans would not receive taps.
            holder.commentView.movementMethod = LinkMovementMethod.getInstance()
            messageText.setSpan(clickableSpan, matcher.start(), matcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }

        holder.commentView.text = messageText
        holder.commentView.setKeyListener(null)

        // Stores the bound position in the row's id so that ReplyLongClickListener can report it
        // without a reference to the holder.
        holder.itemView.id = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyViewHolder {

        requestOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(ColorDrawable(Color.TRANSPARENT))
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

        // The token is read here per created row view, and again on each like or unlike tap.
        loginToken = UserPrefs.getInstance(activity).getUserTokenFrom(activity)

        val itemView: View = LayoutInflater.from(activity)
            .inflate(R.layout.row_user_reply_comment, parent, false)

        val viewHolderReply = ReplyViewHolder(itemView)

        // Each created row gets its own listener instance, which learns the position only from
        // view.id at press time.
        itemView.setOnLongClickListener(ReplyLongClickListener())

        return viewHolderReply
    }

    interface OnReplyLongClickListener {
        fun onReplyLongClick(view: View?, position: Int)
    }

    fun setLongClickListener(listener: OnReplyLongClickListener) {
        longClickListener = listener
    }

    inner class ReplyLongClickListener : View.OnLongClickListener{
        override fun onLongClick(view: View): Boolean {
            if (longClickListener != null) {
                // view.id holds the position from this row's most recent onBindViewHolder.
                longClickListener!!.onReplyLongClick(view, view.id)
            }
            // Returning true consumes the long press even when no listener is set.
            return true
        }
    }


    class ReplyViewHolder(itemRowView: View): RecyclerView.ViewHolder(itemRowView) {

        val avatarView: ImageView = itemRowView.findViewById(R.id.imgReplyClipUser)
        val dateView: TextView = itemRowView.findViewById(R.id.commentReplyDate)
        val commentView: TextView = itemRowView.findViewById(R.id.txtReplyComments)
        val nickNameView: TextView = itemRowView.findViewById(R.id.txtReplyNickName)
        val likeView: ImageView = itemRowView.findViewById(R.id.imgReplyLike)
        val unlikeView: ImageView = itemRowView.findViewById(R.id.imgReplyUnLike)
        val likeCountView: TextView = itemRowView.findViewById(R.id.txtReplyLikesCount)
    }

    /**
     * The engagement event is tracked on every tap, but the profile screen opens only when
     * AppUtils.hasActiveTransport returns true.
     */
    private fun openProfileByAvatar(adapter: CommentReplyAdapter, position: Int, view: View){

        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Engagement"] = "Profile Click"
        map["Page"] = "Clip Comments page"
        map["Landing Page"] = "Connect Profile page"

        AppUtils.trackEngagement(adapter.activity, map)
        if (AppUtils.hasActiveTransport(adapter.activity)) {
            val intent = Intent(adapter.activity, ClipProfileActivity::class.java)
            intent.putExtra("nick_name", adapter.comments[position].nickname)
            adapter.activity.startActivity(intent)
        }

    }

    private fun openProfileByName(adapter: CommentReplyAdapter, position: Int, view: View){

        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Engagement"] = "Profile Click"
        map["Page"] = "Clip Comments page"
        map["Landing Page"] = "Connect Profile page"

        AppUtils.trackEngagement(adapter.activity, map)
        if (AppUtils.hasActiveTransport(adapter.activity)) {
            val intent = Intent(adapter.activity, ClipProfileActivity::class.java)
            intent.putExtra("nick_name", adapter.comments[position].nickname)
            adapter.activity.startActivity(intent)
        }

    }

    /**
     * Runs when the liked icon is tapped: the icons switch to the unliked state before the
     * callback. A null msgId still switches the icons but sends nothing. An empty token opens
     * LoginNewActivity with request code 134, and its result is delivered to the activity, not to
     * this adapter.
     */
    private fun onLikeClick(adapter: CommentReplyAdapter, holder: ReplyViewHolder, position: Int, view: View){

        adapter.loginToken = UserPrefs.getInstance(adapter.activity).getUserTokenFrom(adapter.activity)
        if(!TextUtils.isEmpty(adapter.loginToken)) {
            holder.likeView.visibility = View.GONE
            holder.unlikeView.visibility = View.VISIBLE
            val id = adapter.comments[position].msgId

            id?.let {
                adapter.replyListener.onPageLoaded(it, adapter.comments[position], position, adapter.comments)
            }
        } else {
            val intent = Intent(adapter.activity, LoginNewActivity::class.java)
            adapter.activity.startActivityForResult(intent, 134)
        }

    }

    /**
     * Mirrors onLikeClick for the unliked icon: the icons switch to the liked state, and
     * replyListener.onPageRefreshed receives the msgId, the item, its position and the list.
     */
    private fun onUnlikeClick(adapter: CommentReplyAdapter, holder: ReplyViewHolder, position: Int, view: View){
        adapter.loginToken = UserPrefs.getInstance(adapter.activity).getUserTokenFrom(adapter.activity)
        if(!TextUtils.isEmpty(adapter.loginToken)) {
            holder.likeView.visibility = View.VISIBLE
            holder.unlikeView.visibility = View.GONE

            val id = adapter.comments[position].msgId

            id?.let {
                adapter.replyListener.onPageRefreshed(it, adapter.comments[position], position, adapter.comments)
            }
        } else {
            val intent = Intent(adapter.activity, LoginNewActivity::class.java)
            adapter.activity.startActivityForResult(intent, 134)
        }

    }

    /**
     * Turns a timestamp in seconds into a relative label using fixed buckets. For example, 150 s
     * gives "2 " plus mins_ago, 5400 s gives "1 " plus hr_ago, 10 days gives "1 " plus week_ago,
     * and 120 days or more gives a month and year. A timestamp in the future makes timediff
     * negative and yields just_now.
     */
    fun formatTimeAgo(createdAt: Long): String {
        val now: Long = Calendar.getInstance().timeInMillis / 1000
        val timediff = now - createdAt
        // Long division truncates before toFloat, so roundToInt never rounds up: 119 s gives min
        // 1, and 7199 s gives hour 1.
        val min = (timediff / 60).toFloat().roundToInt()
        val hour = (timediff / 3600).toFloat().roundToInt()
        val dat = (timediff / 86400).toFloat().roundToInt()
        val timeAgo: String
        if (timediff < 60) {
            timeAgo = activity.resources.getString(R.string.just_now)
        } else if (min < 60) {
            timeAgo = if (min == 1) {
                "1 " + activity.resources.getString(R.string.min_ago)
            } else {
                min.toString() + " " + activity.resources.getString(R.string.mins_ago)
            }
        } else if (hour < 24) {
            timeAgo = if (hour == 1) {
                "1 " + activity.resources.getString(R.string.hr_ago)
            } else {
                hour.toString() + " " + activity.resources.getString(R.string.hrs_ago)
            }
        } else if (dat <= 1) {
            timeAgo = "1 " + activity.resources.getString(R.string.day_ago)
        } else if (dat < 7) {
            timeAgo = dat.toString() + " " + activity.resources.getString(R.string.days_ago)
        } else if (dat < 14) {
            timeAgo = "1 " + activity.resources.getString(R.string.week_ago)
        } else if (dat < 21) {
            timeAgo = "2 " + activity.resources.getString(R.string.weeks_ago)
        } else if (dat < 31) {
            timeAgo = "3 " + activity.resources.getString(R.string.weeks_ago)
        } else if (dat < 61) {
            timeAgo = "1 " + activity.resources.getString(R.string.month_ago)
        } else if (dat < 91) {
            timeAgo = "2 " + activity.resources.getString(R.string.months_ago)
        } else if (dat < 120) {
            timeAgo = "3 " + activity.resources.getString(R.string.months_ago)
        } else {
            // Reached at 120 days or more; createdAt is multiplied by 1000 because
            // DateFormat.format takes milliseconds.
            timeAgo = DateFormat.format(
                "MMM yyyy",
                createdAt * 1000
            ).toString()
        }
        return timeAgo
    }

    /**
     * Acts on the list passed in, which need not be comments, and then notifies this adapter at
     * that position. The slot is replaced only when the list is non-empty and the item already
     * there has a non-null cid. position must be a valid index of commentList.
     */
    fun replaceComment(comment: Data, position: Int, commentList: ArrayList<Data>) {
        if(!commentList.isEmpty() && commentList[position].cid != null) {
            commentList[position] = comment
            notifyItemChanged(position)
        }
    }
}
