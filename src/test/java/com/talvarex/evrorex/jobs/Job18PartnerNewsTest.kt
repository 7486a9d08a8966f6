package com.talvarex.evrorex.jobs

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.news.detail.DhNewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 18: a shared partner-news link opens the news detail with the item the news feed's host serves. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job18PartnerNewsTest {

    @Test
    fun aSharedNewsLinkShowsTheItemFromTheFeedHost() {
        val news = openLink("n501")
        assertTrue(AppRun.until { "Port traffic hits a record" in AppRun.texts(news) })
        assertTrue(AppRun.texts(news).any { it.startsWith("Harbor Wire") })
        assertTrue(AppRun.until { views(news.window.decorView, WebView::class.java)
            .any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Container volumes rose") == true } })
        assertEquals(1, AppRun.server.calls("n501").size)
    }

    @Test
    fun aLinkToNewsTheHostLacksShowsTheFetchError() {
        val news = openLink("n999")
        assertTrue(AppRun.until { news.getString(R.string.error_fetching) in AppRun.texts(news) })
    }

    /** A returning user opens https://www.publisher.example/articles/news/<id> from another app. */
    private fun openLink(id: String): DhNewsDetailActivity {
        Job08ArticleReaderTest.firstRun()
        val shown = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/articles/news/$id")))
        AppRun.show(shown, "job18-$id")
        return shown as DhNewsDetailActivity
    }
}
