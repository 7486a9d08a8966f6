package reader.articles

import com.talvarex.evrorex.models.Articles

/**
 * Told which article row was tapped in an EZ-read list: the row itself, or its page thumbnail.
 */
interface ArticleClickListener {

    fun onArticleClick(selectedArticle: Articles, pos: Int)

    fun onThumbClick(selectedArticle: Articles, pos: Int)
}
