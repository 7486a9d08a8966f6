/*
 * On a More Stories tap, opens ArticleActivity with a copy of the current article list and the
 * stored position, then tells the listener an article opened.
 */
package com.talvarex.evrorex.newstoryreader

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.Articles

class OpenArticleAtPositionListener(
    private val context: Context,
    private val articleListener: ArticleWebViewLayout.ArticleOpenListener,
    private val articles: MutableState<List<Articles>>,
    private val position: Int,
) : MoreStoriesListener {

    override fun onStoryClick(index: Int) {
        val intent = Intent(context, ArticleActivity::class.java)
        // ArrayList is Serializable where List isn't, so it can go in the intent; it holds the
        // list as it is at tap time.
        intent.putExtra("articlemodel", ArrayList(articles.value))
        // The position is the one given to the constructor, not the tapped index.
        intent.putExtra("position", position)
        intent.putExtra("from", "articles")
        intent.putExtra("isFrom", "More Stories From")

        // If context isn't an Activity, nothing starts, yet onArticleOpen(true) is still called.
        val activity = context as? Activity
        activity?.startActivityForResult(intent, 600)
        // Called right after the start so the enter and exit animations apply to it.
        activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
        articleListener.onArticleOpen(true)
    }
}
