/*
 * Shows a list of clip images as swipeable pages. getCount follows the clips list. For each
 * position, instantiateItem inflates a page, starts a Glide load of that clip's img into a
 * TouchImageView and adds the page to the container, and destroyItem later removes it. Because the
 * page view itself is returned as its key, isViewFromObject matches pages by identity.
 */
package app.adapters

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.PdfClips
import com.talvarex.evrorex.views.TouchImageView

class ClipsPagerAdapter(
    private val context: Context,
    private val clips: ArrayList<PdfClips>
) : PagerAdapter() {
    private val inflater: LayoutInflater

    init {
        // Looked up once here and reused by every instantiateItem call.
        this.inflater = context.getSystemService("layout_inflater") as LayoutInflater
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is cast to LinearLayout, so the root of the page layout must be a LinearLayout
        // or this throws ClassCastException.
        container.removeView(obj as LinearLayout)
    }

    override fun getCount(): Int {
        return clips.size
    }

    // POSITION_NONE: pages are always recreated on data changes
    override fun getItemPosition(obj: Any): Int {
        return -2
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = inflater.inflate(R.layout.trending_clips_reader_list, container, false)
        val reader_clips = itemView.findViewById<View>(R.id.imgClipReader) as TouchImageView
        val imgClipsBackground = itemView.findViewById<View>(R.id.imgClipBackground) as ImageView
        val imgUrl = clips[position].img

        val placeholder = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(ColorDrawable(context.resources.getColor(R.color.place_holder_grey)))
            .override(Int.MIN_VALUE, Int.MIN_VALUE)

        Glide.with(context).load(imgUrl).apply(placeholder).into(reader_clips)

        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === (obj as LinearLayout)
    }
}
