/*
 * Backs the article list in ArticleListDialog, creating one ArticleSummaryViewHolder per row from
 * EzReadListItemBinding. Each row gets the same listener.
 */
package reader.articles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.EzReadListItemBinding
import com.talvarex.evrorex.models.Articles

class ArticleSummaryAdapter(
    private val data: List<Articles>,
    private val listener: ArticleClickListener
) : RecyclerView.Adapter<ArticleSummaryViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleSummaryViewHolder {
        val binding = EzReadListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ArticleSummaryViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: ArticleSummaryViewHolder, position: Int) {
        // The position is passed so that the holder can style the first row differently.
        holder.bind(data[position], position)
    }
}
