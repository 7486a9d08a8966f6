/*
 * Renders one compact article row, showing the title, an optional subtitle, the formatted read
 * time and the page label. It forwards row taps to the listener. bind stores the article, so the
 * click handler set once in init always reports the row's current content.
 */
package reader.articles

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.EzReadListItemBinding
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.utils.AppUtils

class ArticleSummaryViewHolder(
    private val binding: EzReadListItemBinding,
    private val listener: ArticleClickListener
) : RecyclerView.ViewHolder(binding.root) {

    private var article: Articles? = null

    init {
        binding.root.setOnClickListener {
            // article is null until the first bind, so taps before that are ignored.
            // adapterPosition is read at tap time, not at bind time.
            article?.let { listener.onArticleClick(it, adapterPosition) }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(articles: Articles, position: Int) {
        article = articles

        // Show top view except for first item
        binding.topView.visibility = if (position == 0) View.GONE else View.VISIBLE

        // Set article title, subtitle, time read, and page number
        binding.textTitle.text = articles.title
        binding.textSubtitle.text = articles.short_desc
        binding.textTimeRead.text = AppUtils.formatReadTime(binding.root.context,articles.time_read)
        // The label is built as text with no parsing, so pgno "12" shows as "p.12".
        binding.textPageno.text = "p.${articles.pgno}"

        // Hide subtitle if empty
        binding.textSubtitle.visibility = if (articles.short_desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
