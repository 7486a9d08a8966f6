/*
 * Shows a list of follow suggestions, each entry a Hit, with avatar, nickname, a verified tick and
 * a follow button whose look follows is_following. The activity and the click listener come from
 * the hosting fragment when a view holder is created, so the fragment must be attached and
 * implement IFollowListAdapter by then. A row tap or a button tap first logs an engagement map
 * through AppUtils and then reports to that listener.
 */
package com.talvarex.evrorex.trendingclips

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.FollowSuggestionItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Model
import com.talvarex.evrorex.models.Model.FollowListModel.Hit
import com.talvarex.evrorex.utils.AppUtils
import androidx.core.content.ContextCompat
import java.util.HashMap

/**
 * Every entry must be a Hit, because each access casts it; any other type fails when the row is
 * bound or clicked.
 */
class FollowListAdapter(val items: ArrayList<Any>, private val fragment: Fragment) : RecyclerView.Adapter<FollowListAdapter.FollowViewHolder>() {
    /**
     * Both lateinit fields are set in onCreateViewHolder, so reading them before the first holder
     * exists throws.
     */
    lateinit var iFollowListAdapter: IFollowListAdapter
    lateinit var context: Activity

    interface IFollowListAdapter {
        fun onProfileOpen(userId: String?)
        fun onFollow(hit: Model.FollowListModel.Hit)
    }

    inner class FollowViewHolder(private val binding: FollowSuggestionItemBinding) : RecyclerView.ViewHolder(
            binding.root) {
        val profilePic: ImageView
        val username: TextView
        val followButton: TextView

        /**
         * Reads adapterPosition when the click fires, not a value stored at bind time, so the row
         * maps to its current item after moves; NO_POSITION, as during a pending layout, drops the
         * click.
         */
        private fun onProfileClick(holder: FollowViewHolder, followListAdapter: FollowListAdapter, v: View) {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val map: HashMap<String, String> = HashMap()
                map["OS"] = "Android"
                map["Engagement"] = "CNP - Who To Follow - Profile Click"
                map["Page"] = "Connect Page"
                map["Landing Page"] = "Connect Profile page"
                AppUtils.trackEngagement(context, map)
                // The nickname is what gets passed as the userId argument.
                followListAdapter.iFollowListAdapter.onProfileOpen((items[position] as Hit).nickname)
            }
        }

        private fun onFollowClick(holder: FollowViewHolder, followListAdapter: FollowListAdapter, v: View) {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val map: HashMap<String, String> = HashMap()
                map["OS"] = "Android"
                map["Engagement"] = "CNP - Who To Follow - Follow Click"
                map["Page"] = "Connect Page"
                map["Landing Page"] = "Connect Profile page"
                AppUtils.trackEngagement(context, map)
                // The callback runs before the flag flips, so it sees the state from before the
                // tap; for example, is_following false means the tap asks to follow.
                followListAdapter.iFollowListAdapter.onFollow(items[position] as Hit)
                (items[position] as Hit).is_following = !(items[position] as Hit).is_following
            }
        }

        init {
            profilePic = binding.followProfilePic
            username = binding.followUsername
            followButton = binding.followButton
            // Listeners are attached once per holder, not on each bind, which is why both handlers
            // look up the position at click time.
            itemView.setOnClickListener { v: View -> onProfileClick(this, this@FollowListAdapter, v) }
            followButton.setOnClickListener { v: View -> onFollowClick(this, this@FollowListAdapter, v) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindFollowItem(holder: FollowViewHolder, position: Int) {
        holder.username.text = (items[position] as Hit).nickname
        // Both branches set the drawables because holders are recycled; without the clear, a tick
        // from a verified row would stay on the reused row.
        if ((items[position] as Hit).isVerifiedProfile) {
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0)
        } else {
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The circle placeholder shows while the image loads, and the loaded image is cropped to a
        // circle.
        Glide.with(context).load((items[position] as Hit).profile_image).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle)).into(holder.profilePic)
        // Each branch sets background, text colour and label together, so a recycled holder never
        // keeps part of another row's state.
        if ((items[position] as Hit).is_following) {
            holder.followButton.background = ContextCompat.getDrawable(context, R.drawable.blue_stroke_noradius)
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.magColor))
            holder.followButton.text = context.resources.getString(R.string.following)
        } else {
            holder.followButton.background = ContextCompat.getDrawable(context, R.drawable.blue_rounded_corner_small)
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.followButton.text = context.resources.getString(R.string.follow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowViewHolder {
        // The !! throws if the fragment is detached when views are created, and the cast throws if
        // it does not implement the interface; both fields are set again with the same values for
        // every new holder.
        context = fragment.activity!!
        iFollowListAdapter = fragment as IFollowListAdapter
        val binding = FollowSuggestionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FollowViewHolder(binding)
    }

    override fun onBindViewHolder(holder: com.talvarex.evrorex.trendingclips.FollowListAdapter.FollowViewHolder, position: Int) {
        bindFollowItem(holder, position)
    }
}
