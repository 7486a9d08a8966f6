/*
 * Feeds a RecyclerView one row per entry of data, each row inflated from EzreadContentItemBinding
 * and filled by ArticleViewHolder.bind. The click listener, the showDetails flag, the page
 * thumbnail list and the useArticleThumbs flag are handed to every holder it creates.
 */
package reader.articles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.EzreadContentItemBinding
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.pdf.PdfItem

class ArticleListAdapter(
    private val data: List<Articles>,
    private val listener: ArticleClickListener,
    private val showDetails: Boolean,
    private val thumbs: ArrayList<PdfItem>,
    private val useArticleThumbs: Boolean
) : RecyclerView.Adapter<ArticleViewHolder>() {

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        val binding = EzreadContentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // These settings are fixed when the holder is created rather than at bind time, and
        // RecyclerView reuses holders across positions, so they hold for every row.
        return ArticleViewHolder(binding, listener, showDetails, thumbs, useArticleThumbs)
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        holder.bind(data[position])
    }
}
