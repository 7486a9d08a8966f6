/*
 * Shows a list of hashtag strings, each with a "#" in front, and reports the tapped tag through
 * IHashTagAdapter.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.R

class HashTagAdapter(private val hashTags: ArrayList<String>, private val context: Context, private val iHashTagAdapter: IHashTagAdapter) : RecyclerView.Adapter<HashTagAdapter.HashTagViewHolder>() {
    interface IHashTagAdapter {
        fun onHashTagClicked(hashTag: String)
    }

    class HashTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation fail if the hash_tags_list layout lacks either id.
         */
        val hashTagText: TextView = itemView.findViewById<TextView>(R.id.txtHashTag)!!
        val layout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layoutHashTag)!!
    }

    override fun getItemCount(): Int {
        return hashTags.size
    }

    fun bindHashTag(holder: HashTagViewHolder, position: Int) {
        holder.hashTagText.text = "#" + hashTags[position]
        // The listener is replaced on every bind and keeps the bound position, and the tap reads
        // hashTags at that index. For example, "music" at position 2 shows "#music", and a tap
        // passes "music" without the "#".
        holder.layout.setOnClickListener { v: View -> onHashTagClick(this, position, v) }
    }

    private fun onHashTagClick(hashTagAdapter: HashTagAdapter, position: Int, v: View) {
        hashTagAdapter.iHashTagAdapter.onHashTagClicked(hashTagAdapter.hashTags[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashTagViewHolder {
        // The parent supplies layout params, and attachToRoot false leaves adding the view to
        // RecyclerView.
        val itemView = LayoutInflater.from(context).inflate(R.layout.hash_tags_list, parent, false)
        return HashTagViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: com.talvarex.evrorex.trendingclips.HashTagAdapter.HashTagViewHolder, position: Int) {
        bindHashTag(holder, position)
    }

}
