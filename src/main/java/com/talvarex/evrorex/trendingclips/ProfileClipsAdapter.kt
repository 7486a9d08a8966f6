/*
 * Shows a mixed list of clip cards and "who to follow" rows in a RecyclerView and handles taps,
 * likes and deletion on them. onCreateViewHolder must run first, because it sets the activity
 * context, the Glide options, the display metrics, the screen type and the fragment callback that
 * binding and the click handlers read. Likes update the clip in place at once, redraw, then run a
 * background request whose result either logs analytics or undoes the change. Long-press selection
 * mode, the follow row's scroll position, the header offset and the values from setPagination are
 * shared across binds. These values are passed to the reader activity when a clip is opened.
 */
package com.talvarex.evrorex.trendingclips

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.Like
import com.talvarex.evrorex.models.Model.FollowListModel
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import androidx.core.content.ContextCompat

import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * clipsList holds ReaderClips and FollowListModel items side by side. selectedCategory is compared
 * with "MY POSTS" and with ClipListingFragment.tabs to choose the layout, the analytics labels and
 * the "from" extra. A null userDetails or an empty nickname sends like taps to the reader instead.
 */
class ProfileClipsAdapter(
    val userDetails: UserDetails?,
    val clipsList: ArrayList<Any>,
    private val fragment: Fragment,
    private val connectPage: Boolean,
    private var selectedCategory: String
) : RecyclerView.Adapter<ViewHolder>() {
    private lateinit var typeface: Typeface
    /**
     * Filled by setPagination; openClipReader forwards totalPages, nickname and hitsPerPage to the
     * reader activity.
     */
    private var pageNumber = 0
    private var totalPages = 0
    private var nickname: String = ""
    /**
     * Only onLongPressClip sets this here, but it is a public var, so other code can change it
     * too. While it is true, bind shows the delete icon and a card tap deletes instead of opening
     * the reader.
     */
    var isSelectionMode = false
    private var hitsPerPage = 0
    /**
     * Assigned from fragment.requireActivity() in onCreateViewHolder. Anything that reads it
     * before the first view holder exists throws UninitializedPropertyAccessException.
     */
    lateinit var context: Activity
    /**
     * Both option sets are built in onCreateViewHolder and force-unwrapped in onBindViewHolder.
     */
    private var clipImageOptions: RequestOptions? = null
    private var profileImageOptions: RequestOptions? = null
    /**
     * Read by calcImageHeight; while it is null the computed width is 0, so clip images get a
     * height of 0.
     */
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Comes from a string resource and picks the column divisor in calcImageHeight ("1" gives 2,
     * "2" gives 3, anything else 4).
     */
    private var screenType: String = ""
    /**
     * The fragment cast to the callback interface; the cast fails with ClassCastException if the
     * fragment does not implement it.
     */
    private lateinit var iProfileClipAdapter: IProfileClipAdapter

    /**
     * When it is non-zero, openClipReader subtracts one from the position of any clip at or after
     * this index, to skip one header row.
     */
    var headerOffset = 0
    /**
     * Last fully visible index in the follow row. The scroll listener writes it and each bind
     * restores it, so the row keeps its place across full refreshes such as those after a like.
     */
    var scrollPosition = 0

    private val viewTypeClip = 1
    private val viewTypeFollow = 2
    /**
     * Every entry gets a row, clips and follow blocks alike.
     */
    override fun getItemCount(): Int {
        return clipsList.size
    }

    /**
     * Defers to the base class, which reports no stable IDs.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }
    /**
     * Only FollowListModel entries get the follow layout. Any other type, ReaderClips or not, is
     * inflated as a clip card, and non-ReaderClips cards are left unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return if(clipsList[position] is FollowListModel) {
            viewTypeFollow
        } else {
            viewTypeClip
        }
    }

    /**
     * Implemented by the hosting fragment and reached through iProfileClipAdapter.
     */
    interface IProfileClipAdapter {
        fun onDeleteClip(clip: ReaderClips, position: Int)
        fun onViewAllFollowers()
        fun onSelectionStarted()
    }
    /**
     * Shows a toast and does nothing more when there is no network. With a non-empty nickname it
     * flips the like state based on isFavourited, after tracking the matching engagement event.
     * Without one it opens the reader instead.
     */
    fun onLikeToggle(currentClip: ReaderClips) {
        if(AppUtils.hasActiveTransport(context)) {
            if (userDetails?.nickName != null && userDetails!!.nickName != "") {
                if(currentClip.isFavourited) {
                    val map = HashMap<String, Any>()
                    map["OS"] = "Android"
                    map["Engagement"] = "CNP - Unlike Click"
                    map["Page"] = "Connect Page"
                    AppUtils.trackEngagement(context, map)
                    unlikeClip(currentClip)
                } else {
                    val map = HashMap<String, Any>()
                    map["OS"] = "Android"
                    map["Engagement"] = "CNP - Like Click"
                    map["Page"] = "Connect Page"
                    AppUtils.trackEngagement(context, map)
                    likeClip(currentClip)
                }
            } else {
                openClipReader(currentClip)
            }
        } else {
            Toast.makeText(context, context?.resources?.getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Uses the activity's resources, so context must already be set.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics: DisplayMetrics = context.getResources().getDisplayMetrics()
        // The density factor keeps its fraction and the result is rounded. At 480 dpi, 35 dp
        // becomes 105 px, and at 240 dpi the factor is 1.5 and 35 dp becomes 53 px.
        return Math.round(dp * displayMetrics.density)
    }

    /**
     * Clip rows are filled from the ReaderClips at this position; follow rows get a fresh
     * FollowListAdapter. A clip row whose entry is not a ReaderClips keeps whatever the recycled
     * holder last showed.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if(viewHolder is ClipViewHolder) {
            val model = clipsList[position]
            if (model is ReaderClips) {
                val clip = model

                // Re-evaluated on every bind, so the notifyDataSetChanged in onLongPressClip
                // reveals the delete icon on every visible card.
                if(isSelectionMode) {
                    viewHolder.deleteClip.visibility = View.VISIBLE
                } else {
                    viewHolder.deleteClip.visibility = View.GONE
                }

                // A non-empty color_code is parsed with Color.parseColor, which throws
                // IllegalArgumentException on unknown formats. An empty or null code falls back to
                // the grey resource. The color shows behind the image while it loads.
                val strColor: String? = clip.color_code
                val colorCode = if (!strColor.isNullOrEmpty()) {
                    Color.parseColor(strColor)
                } else {
                    ContextCompat.getColor(context, R.color.grey)
                }
                viewHolder.clipImage.setBackgroundColor(colorCode)
                // Height is recomputed only when image_height is present and not "0". Otherwise
                // the recycled view keeps the height it had from its previous bind.
                if (clip.image_height != null && clip.image_height != "0") {
                    val params = viewHolder.clipImage.layoutParams
                    params.height = calcImageHeight(
                        clip.image_height!!.toFloat(),
                        clip.image_width!!.toFloat()
                    ).toInt()
                    viewHolder.clipImage.requestLayout()
                }

                // Replaces escaped "\/" sequences with "/" so JSON-escaped URLs load.
                val clipImage: String? = clip.thumb_image?.replace("\\/", "/")
                val profileImage: String? = clip.profile_thumb?.replace("\\/", "/")
                // Clip images are cached on disk at original size and center-cropped; avatars use
                // a placeholder and a circle crop.
                Glide.with(context).load(clipImage).apply(clipImageOptions!!).into(viewHolder.clipImage)
                Glide.with(context).load(profileImage).apply(profileImageOptions!!).into(viewHolder.profileImage)

                val nickname: String? = clip.nickname
                viewHolder.profileName.text = nickname ?: "guest"

                // A liked clip gets a filled heart and a red count. Otherwise the outline heart is
                // shown, and the count color follows the app's default night mode: white87 when it
                // is on, black when it is not.
                if(clip.isFavourited) {
                    viewHolder.like_symbol.setImageResource(R.drawable.heart_fill)
                    viewHolder.like_count.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    viewHolder.like_symbol?.let {
                        viewHolder.like_symbol.setImageResource(R.drawable.heart_outline)
                    }
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        viewHolder.like_count?.setTextColor(ContextCompat.getColor(context, R.color.white87))
                    } else
                        viewHolder.like_count?.setTextColor(ContextCompat.getColor(context, R.color.black))
                }

                // An empty or "0" count is hidden with INVISIBLE rather than GONE, so the space it
                // takes up stays in the layout.
                if (!TextUtils.isEmpty(clip.total_likes) && clip.total_likes != "0") {
                    viewHolder.like_count.text = clip.total_likes
                    viewHolder.like_count.visibility = View.VISIBLE
                    viewHolder.like_symbol.visibility = View.VISIBLE
                } else {
                    viewHolder.like_count.visibility = View.INVISIBLE
                    viewHolder.like_symbol.visibility = View.INVISIBLE
                }
                // Converted to text so the same empty/"0" test as for likes applies.
                val commentCount = clip.total_comments.toString()
                if (!TextUtils.isEmpty(commentCount) && commentCount != "0") {
                    viewHolder.comments_count.text = commentCount
                    viewHolder.comments_count.visibility = View.VISIBLE
                    viewHolder.comments_symbol.visibility = View.VISIBLE
                } else {
                    viewHolder.comments_count?.visibility = View.INVISIBLE
                    viewHolder.comments_symbol?.visibility = View.INVISIBLE
                }

                // ad is read as seconds since the epoch and turned into a relative label. It stays
                // empty when ad is null or blank.
                var time = ""
                if (clip.ad != null && clip.ad != "") {
                    time = clip.ad?.let { formatTimeAgo(it.toLong()) }.toString()
                }
                // Other tabs show the author avatar, the name with a tick for verified profiles,
                // and the time in profilePosted. "MY POSTS" hides the avatar, puts the time in the
                // name field and enables long-press selection.
                if (selectedCategory != "MY POSTS") {
                    viewHolder.clipContent.visibility = View.VISIBLE
                    viewHolder.profileImage.visibility = View.VISIBLE
                    viewHolder.profileName.text = clip.nickname
                    clip.isVerifiedProfile
                    if (clip.isVerifiedProfile) {
                        viewHolder.profileName.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.feed_tick,
                            0
                        )
                    } else {
                        viewHolder.profileName
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    viewHolder.profilePosted.visibility = View.VISIBLE
                    viewHolder.profilePosted.text = time
                } else {
                    viewHolder.clipContent.visibility = View.VISIBLE
                    viewHolder.profileImage.visibility = View.GONE
                    viewHolder.profileName.text = time
                    // The lambda captures the position this row was bound with, not the adapter
                    // position at the time of the press.
                    viewHolder.cardView.setOnLongClickListener { view: View? ->
                        onLongPressClip(position, view)
                    }
                }
            }
        } else if(viewHolder is FollowUsersViewHolder) {
            // Blocked users are removed before the row is shown. AppUtils.getBlockedUsers returns
            // comma-separated nicknames, and a hit is dropped only when its nickname matches one
            // of them exactly.
            val followListItem = clipsList[position]
            if(followListItem is FollowListModel) {
                val hits = followListItem.hits as ArrayList<FollowListModel.Hit>
                val filteredList = ArrayList<FollowListModel.Hit>()
                val blockUsers: String = AppUtils.getBlockedUsers(context)
                val blockUserList = blockUsers.split(",").toTypedArray()
                for (item in hits) {
                    if (!blockUserList.contains(item.nickname)) {
                        filteredList.add(item)
                    }
                }
                // A new inner adapter is built on every bind, so the saved scrollPosition is
                // applied afterwards to restore the row's offset.
                val adapter = FollowListAdapter(filteredList as ArrayList<Any>, fragment)
                viewHolder.userRecycler.adapter = adapter
                viewHolder.userRecycler.scrollToPosition(scrollPosition)
            }
        }
    }

    /**
     * The shared fields are set up again for every holder created. That is harmless because each
     * value comes from the same fragment and resources, but binding and clicks rely on this having
     * run at least once.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = fragment.requireActivity()
        typeface = Typeface.createFromAsset(context.assets, "trending_clips_icon_new.ttf")
        clipImageOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(ColorDrawable(Color.TRANSPARENT))
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .centerCrop()
            .dontAnimate()
        profileImageOptions = RequestOptions()
            .placeholder(R.drawable.user_place_holder)
            .circleCrop()
        displayMetrics = context.resources.displayMetrics
        screenType = context.resources.getString(R.string.screen_type)
        iProfileClipAdapter = fragment as IProfileClipAdapter
        // The follow block uses who_to_follow; every other view type uses feeds_item_list.
        if(viewType == viewTypeFollow) {
            val view = LayoutInflater.from(context).inflate(R.layout.who_to_follow, parent, false)
            return FollowUsersViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.feeds_item_list, parent, false)
            return ClipViewHolder(view)
        }
    }

    /**
     * Acts only on the connect page. It enters selection mode, tells the host and redraws every
     * row so the delete icons appear. Returning true consumes the long press, so no click follows
     * it.
     */
    private fun onLongPressClip(i: Int, view: View?): Boolean {
        if (connectPage && i <= clipsList.size) {
            isSelectionMode = true
            // track the engagemnt event
            val map = HashMap<String, Any>()
            map["OS"] = "Android"
            map["Engagement"] = "CNP - My Posts - Long Press"
            map["Page"] = "Connect Page"
            AppUtils.trackEngagement(context, map)
            iProfileClipAdapter.onSelectionStarted()
            notifyDataSetChanged()
        }
        return true
    }
    /**
     * Works in whole seconds against the device clock. The divisions are integer divisions done
     * before toFloat, so Math.round changes nothing: 7199 s gives mins 119 and hrs 1, so "1" with
     * hr_ago. 90000 s gives hrs 25 and days 1, so "1" with day_ago. Future times give a negative
     * duration and show just_now.
     */
    fun formatTimeAgo(messageTime: Long): String {
        val currentTime = Calendar.getInstance().timeInMillis / 1000
        var timeType = ""
        val timeDur = currentTime - messageTime

        val mins = Math.round((timeDur / 60).toFloat())
        val hrs = Math.round((timeDur / 3600).toFloat())
        val days = Math.round((timeDur / 86400).toFloat())
        if (timeDur < 60) {
            timeType = context.resources.getString(R.string.just_now)
        } else if (mins < 60) {
            if (mins == 1) {
                timeType = "1 " + context.resources.getString(R.string.min_ago)
            } else {
                timeType = "$mins " + context.resources.getString(R.string.mins_ago)
            }

        } else if (hrs < 24) {
            if (hrs == 1) {
                timeType = "1 " + context.resources.getString(R.string.hr_ago)
            } else {
                timeType = "$hrs " + context.resources.getString(R.string.hrs_ago)
            }
        } else if (days <= 1) {
            // Days 8 to 13 show one week, 14 to 20 two weeks and 21 to 30 three weeks. Months
            // follow the bands below 61, 91 and 120 days.
            timeType = "1 " + context.resources.getString(R.string.day_ago)
        } else if (days < 7) {
            timeType = "$days " + context.resources.getString(R.string.days_ago)
        } else if (days < 14) {
            timeType = "1 " + context.resources.getString(R.string.week_ago)
        } else if (days < 21) {
            timeType = "2 " + context.resources.getString(R.string.weeks_ago)
        } else if (days < 31) {
            timeType = "3 " + context.resources.getString(R.string.weeks_ago)
        } else if (days < 61) {
            timeType = "1 " + context.resources.getString(R.string.month_ago)
        } else if (days < 91) {
            timeType = "2 " + context.resources.getString(R.string.months_ago)
        } else if (days < 120) {
            timeType = "3 " + context.resources.getString(R.string.months_ago)
        } else {
            // From 120 days on, the label is the month and year, with the seconds multiplied back
            // to milliseconds.
            return DateFormat.format("MMM yyyy", messageTime * 1000L).toString()
        }
        return timeType
    }
    /**
     * Stores the paging state that openClipReader later passes to the reader.
     */
    fun setPagination(pageNumber: Int, TotalPages: Int, nickname: String, hitsPerPage: Int) {
        this.pageNumber = pageNumber
        this.totalPages = TotalPages
        this.nickname = nickname
        this.hitsPerPage = hitsPerPage
    }
    /**
     * Scales the image so its width matches one column. For example, at 1080 px width and density
     * 3, dpToPx(35) is 105, giving 975. Screen type "1" divides by 2 to give 487 (integer). A
     * 600x800 image then gets ratio 487/800 = 0.60875 and a height of 365.25, which the caller
     * truncates to 365.
     */
    private fun calcImageHeight(imgHt: Float, imgWidth: Float): Float {
        val statusbarHeight = 0
        val titlebarHeight = 0
        val screenHeight: Int
        val screenWidth: Int

        if (displayMetrics != null) {
            screenHeight =
                (displayMetrics!!.heightPixels - statusbarHeight - titlebarHeight).toInt()
            screenWidth = (displayMetrics!!.widthPixels - dpToPx(35)).toInt()
        } else {
            screenHeight = (0 - statusbarHeight - titlebarHeight)
            screenWidth = 0
        }
        val divisor = when (screenType) {
            "1" -> 2
            "2" -> 3
            else -> 4
        }
        val maxHeight = screenWidth / divisor
        val ratio: Float = maxHeight / imgWidth
        return imgHt * ratio
    }

    /**
     * Collects the ReaderClips between the clip's firstPosition and lastPosition, skipping indexes
     * past the list end and non-clip entries. clipPosition is the adapter index of the clip with
     * the same cid, less one when a header sits before it. If no cid matches, it stays 0.
     */
    private fun openClipReader(clip: ReaderClips) {
        val clipId = clip.cid
        var clipPosition: Int = 0
        val clipList = ArrayList<ReaderClips>()
        for (i in (clip.firstPosition..clip.lastPosition)) {
            if(i < clipsList.size) {
                val model = clipsList[i]
                if (model is ReaderClips) {
                    val clipItem = model
                    clipList.add(clipItem)
                    if (clipItem.cid == clipId) {
                        if(headerOffset == 0 || i < headerOffset) {
                            clipPosition = i
                        } else {
                            clipPosition = i - 1  /* We have 1 header in that case so adjust the position accordingly */
                        }
                    }
                }
            }
        }
        val intent = Intent(context, TrendingClipsReaderActivity::class.java)
        intent.putExtra("item_position", clipPosition)
        intent.putExtra("isPagination", false)
        intent.putExtra("page", clip.tempPage)
        intent.putExtra("next_page", clip.tmpNextPage)
        intent.putExtra("total_pages", this.totalPages)
        intent.putExtra("nickname", nickname)
        intent.putExtra("hits_per_page", this.hitsPerPage)
        intent.putParcelableArrayListExtra("trending_clips", clipList)
        intent.putExtra("total_records", clip.totalRecords)
        // "from" is the lowercased tab name for the first two tabs and "profile" for any other
        // category.
        if(selectedCategory == ClipListingFragment.tabs[0]) {
            intent.putExtra("from", ClipListingFragment.tabs[0].lowercase())
        } else if(selectedCategory == ClipListingFragment.tabs[1]) {
            intent.putExtra("from", ClipListingFragment.tabs[1].lowercase())
        } else {
            intent.putExtra("from", "profile");
        }
        // Started for a result with profileRefreshCode, so the caller's activity can refresh when
        // the reader closes.
        context.startActivityForResult(intent, ClipProfileActivity.profileRefreshCode)
        context.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * The like shows at once: a count of "4" becomes "5" and the list redraws. AddLikeTask then
     * either confirms it or puts the count back to "4". total_likes and the stored token are
     * force-unwrapped.
     */
    private fun likeClip(clip: ReaderClips) {
        val authToken = UserPrefs.getInstance(context).getUserTokenFrom(context)
        clip.isFavourited = true
        clip.total_likes = (clip.total_likes!!.toInt() + 1).toString()
        notifyDataSetChanged()
        AddLikeTask(WeakReference(context), clip, authToken!!).execute()
    }

    /**
     * The reverse of likeClip: the count drops by one at once, and DeleteLikeTask adds it back if
     * the request does not succeed.
     */
    private fun unlikeClip(clip: ReaderClips) {
        val authToken = UserPrefs.getInstance(context).getUserTokenFrom(context)
        clip.isFavourited = false
        clip.total_likes = (clip.total_likes!!.toInt() - 1).toString()
        notifyDataSetChanged()
        DeleteLikeTask(WeakReference(context), clip, authToken!!).execute()
    }

    /**
     * Listeners are attached once, here, and look up adapterPosition at tap time, so they follow
     * the row's current item. NO_POSITION is skipped for rows that are being removed or not yet
     * laid out.
     */
    inner class ClipViewHolder(view: View) : ViewHolder(view) {
        var clipImage: ImageView = view.findViewById<View>(R.id.img) as ImageView
        val cardView: CardView = view.findViewById<View>(R.id.cardview) as CardView
        val profileImage: ImageView = view.findViewById<View>(R.id.profilePic) as ImageView
        val profileName: TextView = view.findViewById<View>(R.id.profileName) as TextView
        val profilePosted: TextView = view.findViewById<View>(R.id.profilePosted) as TextView
        val clipContent: LinearLayout = view.findViewById<View>(R.id.contentLayout) as LinearLayout
        val deleteClip : ImageView = view.findViewById<View>(R.id.deleteClip) as ImageView
        private val like_layout: LinearLayout = view.findViewById<View>(R.id.like_layout) as LinearLayout
        val like_symbol: ImageView = view.findViewById<View>(R.id.likesSymbol) as ImageView
        val like_count: TextView = view.findViewById<View>(R.id.likesCount) as TextView
        val comments_symbol: ImageView = view.findViewById<View>(R.id.commentSymbol) as ImageView
        val comments_count: TextView = view.findViewById<View>(R.id.commentCount) as TextView
        init {
            // Tapping the author area opens that author's profile for result, except when the
            // category is tabs[2].
            clipContent.setOnClickListener { v: View ->
                val position = adapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    val model = clipsList[position]
                    if (model is ReaderClips) {
                        if (selectedCategory != ClipListingFragment.tabs[2]) {
                            val intent = Intent(context, ClipProfileActivity::class.java)
                            intent.putExtra("nick_name", model.nickname)
                            context.startActivityForResult(
                                intent,
                                ClipProfileActivity.profileRefreshCode
                            )
                            context.overridePendingTransition(R.anim.enter, R.anim.exit)
                        }

                    }
                }
            }
            // Liking requires a non-empty userID. Without one the tap opens the reader, and
            // onLikeToggle applies its own nickname check as well.
            like_layout.setOnClickListener { v: View ->
                val position = adapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    val model = clipsList[position]
                    if (model is ReaderClips) {
                        if (userDetails?.userID != null && userDetails?.userID != "") {
                            onLikeToggle(model)
                        } else {
                            openClipReader(model)
                        }
                    }
                }
            }

            // Logs a profile-page or connect-page click event; on the connect page the label
            // depends on the tab. Then, in selection mode, the tap asks the host to delete the
            // clip, and otherwise it opens the reader.
            cardView.setOnClickListener { v: View? ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val model = clipsList[adapterPosition]
                    if (model is ReaderClips) {
                        if (!connectPage) {
                            val map = HashMap<String, Any>()
                            map["OS"] = "Android"
                            map["Engagement"] = "CPP - Clips Click"
                            map["Landing Page"] = "Clips Page"
                            map["Page"] = "Connect Profile page"
                            AppUtils.trackEngagement(context, map)
                        } else {
                            val map = HashMap<String, Any>()
                            if (selectedCategory == ClipListingFragment.tabs[0]) { map["Engagement"] = "CNP - Feed - Clips Click" }
                            else if (selectedCategory == ClipListingFragment.tabs[1]) {
                                map["Engagement"] = "CNP - Discover - Clips Click"
                            } else if (selectedCategory == ClipListingFragment.tabs[2]) { map["Engagement"] = "CNP - My Posts - Clips Click" }
                            map["OS"] = "Android"
                            map["Landing Page"] = "Clips Page"
                            map["Page"] = "Connect Page"
                            AppUtils.trackEngagement(context, map)
                        }
                        if(isSelectionMode) {
                            val map = HashMap<String, Any>()
                            map["OS"] = "Android"
                            map["Engagement"] = "CNP - My Posts - Remove"
                            map["Page"] = "Connect Page"
                            AppUtils.trackEngagement(context, map)
                            iProfileClipAdapter.onDeleteClip(model, position)
                        } else {
                            openClipReader(model)
                        }
                    }
                }
            }
            // The delete icon is visible only in selection mode and passes the clip and its
            // current position to the host.
            deleteClip.setOnClickListener { view: View? ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val clipItem = clipsList[position]
                    if(clipItem is ReaderClips) {

                        val map = HashMap<String, Any>()
                        map["OS"] = "Android"
                        map["Engagement"] = "CNP - My Posts - Remove"
                        map["Page"] = "Connect Page"
                        AppUtils.trackEngagement(context, map)

                        iProfileClipAdapter.onDeleteClip(clipItem, position)
                    }
                }
            }
        }

    }
    /**
     * Shows suggested users in a horizontal list with a "view all" link.
     */
    inner class FollowUsersViewHolder(view: View) : ViewHolder(view) {
        val userRecycler =  view.findViewById<View>(R.id.follow_user_recycler_view) as RecyclerView
        private val viewAll = view.findViewById<View>(R.id.viewall) as TextView
        private val section = view.findViewById<View>(R.id.section_parent_layout) as RelativeLayout
        init {
            (itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            userRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Without network the tap is ignored and no message is shown.
            viewAll.setOnClickListener { v: View? ->
                if (AppUtils.hasActiveTransport(context)) {
                    val map = HashMap<String, Any>()
                    map["OS"] = "Android"
                    map["Engagement"] = "CNP - Who To Follow - View All"
                    map["Landing Page"] = "Who To Follow Page"
                    map["Page"] = "Connect Page"
                    AppUtils.trackEngagement(context, map)
                    iProfileClipAdapter.onViewAllFollowers()
                }
            }
            // Saves the last fully visible index on every scroll so the next bind of this block
            // can return to it.
            userRecycler.addOnScrollListener(object : OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollPosition = (userRecycler.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                }
            })
        }
    }

    /* Adds a like to the clip and sets view states */
    inner class AddLikeTask(private val context: WeakReference<Context?>, private var current: ReaderClips, private val token: String) :
        CoroutineAsyncTask<Void, String, Like?>("AddLikeTask") {
        /* Performs the HTTP request that likes the clip */
        override fun doInBackground(vararg params: Void?): Like? {
            // Runs the call synchronously on the task's background thread. Any exception,
            // including a missing cid, is printed and turned into null.
            return try {
                val likeApi = ApiClientFactory().clipService()
                val likeCall = likeApi.doLike(token, current.cid!!)
                val response = likeCall.execute()
                response.body()
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        /* Reverts the view states back if the API returns an error response */
        override fun onPostExecute(like: Like?) {
            // Runs after the request. A status of "Success" or "success" logs the like with the
            // clip's details. Any other status undoes the earlier +1 and shows the already-liked
            // toast. A null result undoes it silently. current is the same object held in
            // clipsList, so the redraw shows the result.
            super.onPostExecute(like)
            if (like != null) {
                if (like.status == "Success" || like.status == "success") {
                    val map = HashMap<String, Any?>()
                    map["Clip Page No"] = current.page
                    map["Clip ID"] = current.cid
                    map["Profile Name"] = current.nickname
                    map["Magazine ID"] = current.mid
                    map["Magazine Name"] = current.magName
                    map["Is Gold"] = current.isGold
                    map["Issue ID"] = current.iid
                    map["OS"] = "Android"
                    map["Magazine Language"] = current.lang
                    map["Category"] = current.cat
                    map["Age Rating"] = current.AgeRat
                    map["Magazine Origin"] = current.Con
                    map["Post"] = "Public"
                    // The activity may be gone by now; context.get() then yields null and is
                    // passed on as is.
                    AppUtils.trackClipsLiked(context.get(), map)
                } else {
                    current.isFavourited = false
                    current.total_likes = (current.total_likes!!.toInt() - 1).toString()
                    Toast.makeText(context.get(), context.get()?.resources?.getString(R.string.alredy_liked),
                        Toast.LENGTH_SHORT).show()
                }
            } else {
                current.isFavourited = false
                current.total_likes = (current.total_likes!!.toInt() - 1).toString()
            }
            notifyDataSetChanged()
        }

    }

    /* Performs the API request to unlike the clip and sets view states */
    inner class DeleteLikeTask(private val context: WeakReference<Context?>, private var current: ReaderClips, private val token: String) :
        CoroutineAsyncTask<Void, String, Like?>("DeleteLikeTask") {
        /* Performs the HTTP request to remove a like from the clip */
        override fun doInBackground(vararg params: Void?): Like? {
            return try {
                // Uses clipServiceLegacy, unlike the service used by AddLikeTask.
                val likeApi = ApiClientFactory().clipServiceLegacy()
                val likeCall = likeApi.doUnLike(token, current.cid!!)
                val response = likeCall.execute()
                response.body()
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        /* Reverts the view states back if the API returns an error response */
        override fun onPostExecute(like: Like?) {
            // On success the unlike is logged. On any other status or a null result the clip is
            // set back to liked and its count raised by one, and no toast is shown.
            super.onPostExecute(like)
            if (like != null) {
                if (like.status == "Success" || like.status == "success") {
                    val map = HashMap<String, Any?>()
                    map["Clip Page No"] = current.page
                    map["Clip ID"] = current.cid
                    map["Profile Name"] = current.nickname
                    map["Magazine ID"] = current.mid
                    map["Magazine Name"] = current.magName
                    map["Is Gold"] = current.isGold
                    map["Issue ID"] = current.iid
                    map["OS"] = "Android"
                    map["Magazine Language"] = current.lang
                    map["Category"] = current.cat
                    map["Age Rating"] = current.AgeRat
                    map["Magazine Origin"] = current.Con
                    map["Post"] = "Public"
                    AppUtils.trackClipsUnliked(context.get(), map)
                } else {
                    current.isFavourited = true
                    current.total_likes = (current.total_likes!!.toInt() + 1).toString()
                }
            } else {
                current.isFavourited = true
                current.total_likes = (current.total_likes!!.toInt() + 1).toString()
            }
            notifyDataSetChanged()
        }

    }

}
