/*
 * Shows the news detail screen for a list of articles read from the launching intent. The activity
 * collects a serialized article list, a start position and an optional single article id into one
 * list. It registers that list with NewsDetailViewModel and renders NewsDetailScreen inside
 * AppScaffold. The window is set up so the content draws under a hidden status bar, and the status
 * bar height is passed down to the screen. A connectivity receiver lives from onCreate to
 * onDestroy, and onResume and onPause call into the view model's visit timing.
 */
package com.talvarex.evrorex.news.detail

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.talvarex.evrorex.NewsDetailViewModel
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.news.ui.NewsDetailScreen
import com.talvarex.evrorex.utils.InternetCheckReceiver
import java.io.Serializable
import theme.AppScaffold

class DhNewsDetailActivity : AppCompatActivity() {

    private lateinit var viewModel: NewsDetailViewModel
    private var networkReceiver: InternetCheckReceiver? = null
    /**
     * Filled once in onCreate; this same instance is passed both to viewModel.registerArticles and
     * to NewsDetailScreen.
     */
    private val articles = java.util.ArrayList<Articles>()
    /**
     * Index of the page shown first; stays 0 when the intent has no "position" extra.
     */
    private var position = 0

    override fun onBackPressed() {
        // When nothing sits below this activity in its task, going back would leave the app, so
        // the splash activity is started instead and this one finishes.
        if (isTaskRoot) {
            val launchIntent = Intent(this, com.talvarex.evrorex.SplashActivity::class.java)
            startActivity(launchIntent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate, ahead of the manual window flags set
        // below.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Full screen edge-to-edge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later the insets controller hides the status bar, and a swipe shows it
            // again only briefly.
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsetsCompat.Type.statusBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Before API 30 the same immersive, full-screen layout comes from the deprecated
            // system UI flags.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Extract intent data before any @Composable runs
        position = intent.extras!!.getInt("position", 0)
        val articlesExtras: Serializable? = intent?.getSerializableExtra("articlemodel")
        // Any Serializable that is a List is accepted here; anything else gives null, and no
        // articles are added from it.
        val articleList = articlesExtras as? List<Articles>
        val articleIds: String? = intent?.getStringExtra("articleId")

        if (articleList != null) {
            this.articles.addAll(articleList)
        }
        if (intent.hasExtra("position")) {
            position =
                intent.extras!!.getInt("position", 0)
        }
        // A lone articleId is added as a stub Articles holding only artid, after any listed
        // articles: with 3 listed articles plus an id the list has 4 entries and the stub is at
        // index 3.
        if (articleIds != null) {
            val article: Articles = Articles()
            article.artid = articleIds
            this.articles.add(article)
        }

        // The view model is scoped to this activity and gets the article list before setContent
        // builds the UI.
        viewModel = ViewModelProvider(this)[NewsDetailViewModel::class.java]
        viewModel.registerArticles(articles)

        setContent {
            AppScaffold(
                content = {
                    val density = LocalDensity.current
                    val context = LocalContext.current
                    val statusBarHeight =
                        remember {
                            // Looks up the platform's status_bar_height dimension by name;
                            // remember keeps the result for the life of this composition.
                            val resourceId =
                                context.resources.getIdentifier(
                                    "status_bar_height", "dimen", "android"
                                )
                            // getIdentifier returns 0 when the name is not found, so 24.dp is used
                            // as the fallback height.
                            if (resourceId > 0) {
                                // Pixels become dp through the current density: 72 px at density
                                // 3.0 gives 24 dp.
                                with(density) {
                                    context.resources.getDimensionPixelSize(
                                        resourceId
                                    ).toDp()
                                }
                            } else {
                                24.dp
                            }
                        }
                    NewsDetailScreen(
                        viewModel = viewModel,
                        list = articles,
                        index = position,
                        pageFraction = statusBarHeight.value,
                    )
                },
            )
        }

        // Listens for the system CONNECTIVITY_ACTION broadcast; onDestroy unregisters it.
        networkReceiver = InternetCheckReceiver()
        registerReceiver(
            networkReceiver, IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION
            )
        )
    }

    override fun onDestroy() {
        networkReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with startVisitTimer in onResume, so each time the screen is in the foreground it
        // is bracketed by one start call and one onLeaveScreen call.
        viewModel.onLeaveScreen()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startVisitTimer()
    }
}
