/*
 * Lists tagged users in a RecyclerView, each row showing a circle-cropped avatar loaded with
 * Glide, the user's name and a verified tick when flagged. Tapping a name passes that name to the
 * TokenListener given at construction.
 */
package com.talvarex.evrorex

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.models.TagCommentResponse
import app.binding.UserTagCommentRowBinding
import java.util.ArrayList

class TagCommentsAdapter(
    private var tagList: ArrayList<TagCommentResponse.User>,
    private val context: Context,
    private val iTagCommentsListener: TokenListener,
) : RecyclerView.Adapter<TagCommentsAdapter.TagViewHolder>() {

    private var requestOptions: RequestOptions? = null
    override fun getItemCount(): Int {
        return tagList.size
    }

    /**
     * Avatars are cached on disk in every form, show a grey placeholder until loaded and are
     * requested at their original size before circleCrop.
     */
    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val img = tagList[position].profile_thumb
        val transformationRounded = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.color.place_holder_grey)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        Glide.with(context)
            .load(img)
            .apply(transformationRounded)
            .circleCrop()
            .into(holder.getImageView())

        holder.getNameView().text = tagList[position].name

        // Comparing with true treats a null flag as unverified. The else branch clears the tick,
        // since a recycled row may still hold one from an earlier user.
        if (tagList[position].isVerifiedProfile == true) {
            holder.getNameView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_tick, 0)
        } else {
            holder.getNameView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // The listener keeps the position from bind time, and rows with a null name ignore taps.
        holder.getNameView().setOnClickListener {
            if (tagList[position].name != null) {
                iTagCommentsListener.onTokenReceived(tagList[position].name!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(ColorDrawable(Color.TRANSPARENT))
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view =
            UserTagCommentRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TagViewHolder(view)
    }

    /**
     * Keeps the binding's avatar and name views and exposes them through the two getters for
     * onBindViewHolder.
     */
    class TagViewHolder(itemView: UserTagCommentRowBinding) :
        RecyclerView.ViewHolder(itemView.root) {
        fun getImageView(): ImageView {
            return imageView
        }

        fun getNameView(): TextView {
            return nameView
        }

        private var imageView: ImageView = itemView.imageTagUser
        private var nameView: TextView = itemView.textName

    }

}
