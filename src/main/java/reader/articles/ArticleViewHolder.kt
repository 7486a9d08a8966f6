/*
 * Renders one detailed article row, made up of a page label or range, a thumbnail, text fields and
 * optional magazine and issue details. The click handlers are installed once in init and read the
 * article stored by the latest bind. Tapping the row calls onArticleClick, and tapping the
 * thumbnail calls onThumbClick. When no thumbnail URL can be found, the thumbnail and the page
 * label are both hidden.
 */
package reader.articles

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.EzreadContentItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.pdf.PdfItem
import com.talvarex.evrorex.utils.AppUtils

class ArticleViewHolder(
    private val binding: EzreadContentItemBinding,
    private val listener: ArticleClickListener,
    private val showDetails: Boolean,
    private val thumbs: ArrayList<PdfItem>,
    private val useArticleThumbs: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    private var article: Articles? = null

    init {
        binding.root.setOnClickListener {
            article?.let { listener.onArticleClick(it, adapterPosition) }
        }

        binding.imgThumb.setOnClickListener {
            // The thumbnail has its own listener, so that tap calls onThumbClick and not the row's
            // onArticleClick.
            article?.let { listener.onThumbClick(it, adapterPosition) }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(articles: Articles) {
        article = articles

        // Page number display
        val totalPages = articles.totalPages.toInt()
        if (totalPages == 1) {
            binding.textPgNo.text = "p.${articles.pgno}"
        } else {
            // The range is inclusive: pgno 12 with totalPages 3 shows "p.12-14". A pgno that does
            // not parse as an Int is shown alone.
            val startPage = articles.pgno.toIntOrNull()
            binding.textPgNo.text = if (startPage != null) "p.${articles.pgno}-${startPage + totalPages - 1}" else "p.${articles.pgno}"
        }

        // Thumbnail: the article's own thumb, or the page thumbnail with the article cover as fallback
        val thumbUrl = when {
            // With useArticleThumbs the article's own thumb is used as is, even when empty;
            // nothing falls back to the cover.
            useArticleThumbs -> articles.thumb
            else -> {
                // pgno is 1-based and thumbs is 0-based. pgno "5" gives index 4, which is used
                // only when thumbs has at least 5 items. A pgno that does not parse, or is out of
                // range such as "0", falls back to artCover.
                val idx = articles.pgno.toIntOrNull()?.minus(1)
                if (idx != null && idx in thumbs.indices) {
                    val clipUrl = thumbs[idx].thumbNailURL
                    if (!clipUrl.isNullOrEmpty()) clipUrl else articles.artCover
                } else {
                     articles.artCover
                }
            }
        }

        if (!thumbUrl.isNullOrEmpty()) {
            binding.imgThumb.visibility = View.VISIBLE
            binding.textPgNo.visibility = View.VISIBLE

            // Article thumbs are cropped to fill the view, while page thumbnails are scaled to fit
            // whole.
            val options = if (useArticleThumbs) {
                RequestOptions.centerCropTransform()
            } else {
                RequestOptions.fitCenterTransform()
            }

            // The same drawable is shown while loading and if loading fails, so a failed URL still
            // shows an image.
            Glide.with(binding.root.context)
                .load(thumbUrl)
                .apply(options)
                .placeholder(R.drawable.thumb_image_new)
                .error(R.drawable.thumb_image_new)
                .into(binding.imgThumb)
        } else {
            binding.imgThumb.visibility = View.GONE
            binding.textPgNo.visibility = View.GONE
        }

        // Text details
        binding.textTitle.text = articles.title
        binding.textSubtitle.text = articles.short_desc
        binding.textSubtitle.visibility = if (articles.short_desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.textTimeRead.text = AppUtils.formatReadTime(binding.root.context,articles.time_read)
        binding.viewDateLine.visibility = View.VISIBLE
        binding.textDate.text = articles.issuename
        binding.textMagname.text = articles.magname

        if(articles.issuename.isNullOrEmpty()){
            binding.viewDateLine.visibility = View.GONE
        }

        if(articles.magname.isNullOrEmpty() || articles.time_read .isNullOrEmpty()){
            binding.viewNameLine.visibility = View.GONE
        }

        // These last four assignments decide the final visibility of the detail views. The name
        // divider appears only when showDetails is set and both magname and time_read are
        // non-empty. The date divider appears only when showDetails is set and issuename is
        // non-empty.
        binding.textMagname.visibility = if (showDetails) View.VISIBLE else View.GONE
        binding.textDate.visibility = if (showDetails) View.VISIBLE else View.GONE
        binding.viewNameLine.visibility = if (showDetails && !articles.magname.isNullOrEmpty() && !articles.time_read.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.viewDateLine.visibility = if (showDetails && !articles.issuename.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
