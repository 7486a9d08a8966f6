/*
 * Shows clip images in zoomable PhotoView items inside a ViewPager2. Which clip is zoomed is
 * recorded in the isImagesScaled flag of each PdfClips. Scale and double-tap events update these
 * flags, and every bind reads them back to restore the zoom. Bind also turns pager swiping off
 * while any clip is flagged. Helpers that change flags across the list call notifyItemChanged on
 * each item, so bind reapplies the state.
 */
package app.adapters

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.MyStaggeredGridLayoutManager
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.PdfClips
import uk.co.senab.photoview.PhotoView

class ClipReaderAdapter(
    context: Context,
    private var clips: ArrayList<PdfClips>,
    private val requestOptions: RequestOptions,
    private val viewPager: ViewPager2,
    private val layoutManager: MyStaggeredGridLayoutManager
) : RecyclerView.Adapter<ClipReaderAdapter.ClipViewHolder>() {

    var context: Context = context
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.trending_clips_reader_list2, parent, false)
        return ClipViewHolder(view, requestOptions)
    }

    override fun onBindViewHolder(holder: ClipViewHolder, position: Int) {
        val model = clips[position]
        holder.bind(model)
    }

    override fun getItemCount(): Int = clips.size

    // ViewHolder inner class
    inner class ClipViewHolder(itemView: View, private val requestOptions: RequestOptions) :
        RecyclerView.ViewHolder(itemView) {

        val photoView: PhotoView = itemView.findViewById<PhotoView>(R.id.imgClipReader)!!

        init {
            photoView.apply {
                // Any pinch above the minimum scale flags this clip. Paging stays off while any
                // clip in the list is still flagged, not only this one.
                setOnScaleChangeListener { _, _, _ ->
                    if (scale > minimumScale) {
                        setClipScaled(absoluteAdapterPosition, true)
                    } else {
                        setClipScaled(absoluteAdapterPosition, false)
                    }
                    viewPager.isUserInputEnabled = !hasScaledClip()
                }

                setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
                    override fun onSingleTapConfirmed(e: android.view.MotionEvent): Boolean = true
                    // A double tap on an unzoomed clip flags only that clip and rebinds every
                    // item, and bind then animates it to mediumScale. A double tap on a zoomed
                    // clip clears every flag, so all items return to minimumScale.
                    override fun onDoubleTap(e: android.view.MotionEvent): Boolean {
                        if (scale <= minimumScale) {
                            scaleClipAt(absoluteAdapterPosition)
                        } else {
                            resetScaledImages()
                        }
                        return true
                    }

                    override fun onDoubleTapEvent(e: android.view.MotionEvent): Boolean = true
                })
            }
        }

        fun bind(clip: PdfClips) {
            Glide.with(context)
                .load(clip.img)
                .apply(requestOptions)
                .into(photoView)

            // A result of -1 means no clip is flagged. Otherwise only the item at the flagged
            // index gets medium scale, and every other item is reset, so recycled views do not
            // keep an earlier zoom.
            if (findScaledClipIndex() != -1 &&
                absoluteAdapterPosition == findScaledClipIndex()
            ) {
                photoView.setScale(photoView.mediumScale, true)
            } else {
                photoView.setScale(photoView.minimumScale)
            }

            if (hasScaledClip()) {
                // Keeps the zoomed clip in view and blocks pager swipes until the flags are
                // cleared.
                layoutManager.scrollToPosition(findScaledClipIndex())
                viewPager.isUserInputEnabled = false
            } else {
                viewPager.isUserInputEnabled = true
            }
        }
    }

    // ----- Helper Methods -----

    fun enableUserInput() {
        viewPager.isUserInputEnabled = true
    }

    fun findScaledClipIndex(): Int {
        return clips.indexOfFirst { it.isImagesScaled }
    }

    fun hasScaledClip(): Boolean {
        return clips.any { it.isImagesScaled }
    }

    fun setClipScaled(position: Int, isScaled: Boolean) {
        // absoluteAdapterPosition is NO_POSITION (-1) when the holder is not attached. The index
        // error that follows is caught and printed instead of being thrown out of the listener.
        try {
            clips[position].isImagesScaled = isScaled
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resetScaledImages() {
        for (i in clips.indices) {
            clips[i].isImagesScaled = false
            notifyItemChanged(i)
        }
    }

    fun scaleClipAt(position: Int) {
        for (i in clips.indices) {
            clips[i].isImagesScaled = (i == position)
            notifyItemChanged(i)
        }
    }

    /**
     * Takes the new list by reference and clears the flag on each of its items, so no clip starts
     * zoomed after the swap.
     */
    fun setClips(clips: ArrayList<PdfClips>) {
        this.clips = clips
        for (i in this.clips.indices) {
            this.clips[i].isImagesScaled = false
        }
        notifyDataSetChanged()
    }
}
