/*
 * Feeds a ViewPager2 with one page per entry of displayItems, which mixes Articles and PdfClips;
 * setArticles and setClips load the two source lists and sortItems merges them by page number.
 * getItemViewType gives each entry one of four holders: a Compose story screen, an article page
 * that can switch to a grid of its matching clips, a plain article layout, or a zoomable clip
 * image. Bound article layouts go into layoutCache and fetched article data into articleCache,
 * both keyed by adapter position. Later calls such as playArticle, handleCurrentItem and
 * startSpeech use those caches to reach the page at a given position. Free-article access is
 * tracked through a count and a comma-separated id list in UserPrefs, written both by
 * consumeFreeArticle and by the Compose screen's callback, and speech is driven by intents sent to
 * SpeechService.
 */
package com.talvarex.evrorex

import adapter.ClipsAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.ArticleClip
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.PdfClips
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.newstoryreader.ArticleScreen
import com.talvarex.evrorex.utils.AnalyticsConfig
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.TouchImageView
import com.google.common.collect.Lists
import com.google.common.collect.Sets
import app.database.MagazineDatabase
import androidx.core.content.ContextCompat

/**
 * Every view holder reads this adapter's displayItems, layoutCache, context and pager. All Compose
 * pages share the three MutableState fields below, so a write to one of those states recomposes
 * every visible Compose page.
 */
@Suppress("DEPRECATION", "KotlinConstantConditions", "LiftReturnOrAssignment")
class ArticlePagerAdapter(
    private var context: Context, manager: FragmentManager?, pager: ViewPager2,
    startPosition: Int, magazineCurrency: String, freeIssue: Boolean,
    thumbListener: ArticleWebViewLayout.CoverListener, articleListener: ArticleViewCallback,
    ttsListener: ArticleWebViewLayout.ArticleOpenListener,
    index: Int, initialFreeCount: Int, database: MagazineDatabase, isSampleMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var magazineCurrency: String
    private var freeIssue: Boolean
    private lateinit var requestOptions: RequestOptions
    private var isUnlocked = false
    /**
     * A userType of 1 bypasses every free-article check here, and 0 makes ComposeViewHolder
     * request the preview JSON instead of the schema JSON.
     */
    private var userType = 0
    /**
     * Holds the last layout looked up from layoutCache by one of the position methods; it is null
     * when nothing was cached at that position.
     */
    private var currentLayout: ArticleWebViewLayout? = null
    /**
     * Only selectPage changes this, and handleCurrentItem and startSpeech act on whatever page it
     * names, so selectPage must run for the visible page before them.
     */
    private var currentPosition = 0
    private var startPosition = 0
    private var thumbListener: ArticleWebViewLayout.CoverListener?
    private var ttsListener: ArticleWebViewLayout.ArticleOpenListener?
    private var database: MagazineDatabase?
    private var articleListener: ArticleViewCallback?
    private var screenType = ""
    var magazineName = ""
    private var isLoginRequired = false
    private var pager: ViewPager2

    /**
     * One flag for all Compose pages. handleCurrentItem and the screen callbacks set it, and
     * binding a plain article or clip page resets it to false.
     */
    private val isFontDialog: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Counts the free articles opened; openArticle lets one more be consumed only while this is
     * below 10.
     */
    private var freeArticleCount: MutableState<Int> = mutableStateOf(0)
    /**
     * startSpeech sets this true and it is passed to each Compose page; nothing in this class sets
     * it back to false.
     */
    private val isTtsPlaying: MutableState<Boolean> = mutableStateOf(false)

    private var isSampleMode: Boolean

    // Data
    private var articleList = ArrayList<Articles>()
    private var clipList = ArrayList<PdfClips>()
    /**
     * Gives the pager order. Only sortItems fills it and nothing here clears it, and the keys of
     * both caches are positions in this list.
     */
    private var displayItems = ArrayList<Any>() // Either Article or PdfClips

    // Cache
    private val articleCache = SparseArray<GetArticle>()
    /**
     * Maps an adapter position to the ArticleWebViewLayout last bound there; the bind methods keep
     * each layout instance under at most one key.
     */
    private val layoutCache = SparseArray<ArticleWebViewLayout>()
    private val clipsCache = SparseArray<Any>()

    // View Types
    private val VIEW_TYPE_CLIP = 25
    /**
     * The four values only need to differ from one another; onCreateViewHolder reaches
     * VIEW_TYPE_CLIPS through its else branch.
     */
    private val VIEW_TYPE_ARTICLE = 24
    private val VIEW_TYPE_ARTICLE_NEW = 29
    private val VIEW_TYPE_CLIPS = 28

    private var userDetails: UserDetails? = null
    private var articleCounted = false

    /**
     * Splits the stored id list on commas, dropping trailing empty parts, so "a1,a2," gives a1 and
     * a2, and looks for an exact match. Returns true for userType 1, when the database reports
     * Article access, or when the id was already consumed; it returns false only when none of
     * these holds.
     */
    fun isArticleFree(artId: String): Boolean {
        val fId: String = UserPrefs.getInstance(context).getStringPref("free_article_id")!!
        val artList = fId.split(",".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var artValid = false
        for (id in artList) {
            if (id == artId) artValid = true
        }

        return if (userType == 1) {
            true
        } else if (!database!!.isEvriVoAccessible("Article") && !artValid) {
            false
        } else {
            true
        }
    }
    /**
     * Copies the constructor arguments into fields and builds the Glide options shared by every
     * ArticleClipsViewHolder; Integer.MIN_VALUE in override is Glide's original-size marker, so
     * images load at full resolution.
     */
    init {

        this.thumbListener = thumbListener
        this.articleListener = articleListener
        this.ttsListener = ttsListener
        this.startPosition = startPosition
        this.database = database
        this.magazineCurrency = magazineCurrency
        this.freeIssue = freeIssue
        this.pager = pager
        this.isSampleMode = isSampleMode
        // The starting count comes from the caller rather than from UserPrefs, which
        // consumeFreeArticle and the Compose callback write to later.
        freeArticleCount.value = initialFreeCount
        requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(ContextCompat.getDrawable(context, R.color.place_holder_grey))
            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
        screenType = context.getString(R.string.screen_type)
    }

    fun onPageChanged(position: Int) {
    }

    /**
     * Sends the pause action to SpeechService. From Android O on, startForegroundService is the
     * call for starting a service this way, and the service must then promptly call
     * startForeground.
     */
    fun pauseSpeech() {
        val playIntent = Intent(context, SpeechService::class.java)
        playIntent.action = "action_pause"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(playIntent)
        } else {
            context.startService(playIntent)
        }
    }

    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Has the layout bound at position load its article data. This does nothing for Compose or
     * clip pages, because those holders never put anything into layoutCache.
     */
    fun pauseLayout(position: Int) {
        currentLayout = layoutCache[position]
        currentLayout?.loadArticleData()
    }

    /**
     * Hands a freshly fetched GetArticle to the cached layout so it reloads; Compose pages cannot
     * be reached this way.
     */
    fun updateArticle(position: Int, article: GetArticle) {
        currentLayout = layoutCache[position]
        currentLayout?.setArticleAndReload(article)
    }

    /**
     * Replaces only the source list, and the same holds for setClips; displayItems changes only
     * when sortItems runs afterwards.
     */
    fun setArticles(list: ArrayList<Articles>) {
        articleList.clear()
        articleList.addAll(list)
    }

    fun setClips(list: ArrayList<PdfClips>) {
        clipList.clear()
        clipList.addAll(list)
    }

    /**
     * Stores the language and the translated url on the article object itself and rebinds every
     * page; a position holding a clip is ignored.
     */
    fun setTranslation(lang: String, url: String, position: Int) {
        val item = displayItems[position]
        if (item is Articles) {
            item.langCode = lang
            item.translatedUrl = url
            notifyDataSetChanged()
        }
    }

    fun setUserDetails(userDetails: UserDetails?) {
        this.userDetails = userDetails
    }

    fun setUserType(userType: Int) {
        this.userType = userType
    }

    /**
     * Flags an article that has clips so that its next bind shows the clip grid instead of the
     * article. The flag is read only for VIEW_TYPE_CLIPS items.
     */
    fun showClips(position: Int) {
        val item = displayItems[position]
        if (item is Articles) {

            if(item.clips.size >0)
            {
                item.isShowClips = true
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Appends to displayItems from articleList and clipList, so setArticles and setClips must come
     * first, and the caller must notify the adapter because nothing here does. With clips present,
     * items are grouped by page: articles on pages 3 and 1 plus a clip on page 1 give article(1),
     * clip(1), article(3).
     */
    fun sortItems() {
        if (clipList.size > 0) {
            try {
                val pageList = ArrayList<Int>()
                for (article in articleList) {
                    pageList.add(article.pgno.toInt())
                }
                for (clip in clipList) {
                    pageList.add(clip.page.toInt())
                }
                pageList.sort()
                // The set removes duplicate page numbers and the second sort restores order, since
                // a HashSet keeps none; for example 3,1,1 becomes 1,3.
                val uniqueList = Lists.newArrayList(Sets.newHashSet(pageList))
                uniqueList.sort()
                for (i in uniqueList) {
                    // Within one page, articles keep their articleList order and all of them come
                    // before that page's clips.
                    val arts: MutableList<Articles> = ArrayList<Articles>()
                    for (article in articleList) {
                        if (article.pgno == i.toString()) {
                            arts.add(article)
                        }
                    }
                    println("sortItems article size for page $i is ${arts.size}")
                    displayItems.addAll(arts)
                    val clips: MutableList<PdfClips> = ArrayList<PdfClips>()
                    for (clip in clipList) {
                        if (clip.page == i.toString()) {
                            clips.add(clip)
                        }
                    }
                    println("sortItems clip size for page $i is ${clips.size}")
                    displayItems.addAll(clips)
                }
                println("sortItems size ${displayItems.size}")
            } catch (e: Exception) {
                e.printStackTrace()
                // A page value that does not parse as an Int throws in the first two loops, before
                // anything is added, so the fallback lists all articles and then all clips without
                // sorting.
                displayItems.addAll(articleList)
                displayItems.addAll(clipList)
            }
        } else {
            // Without clips, the articles keep the order they were given in.
            displayItems.addAll(articleList)
            displayItems.addAll(clipList)
        }
    }

    /**
     * Gates an article behind login and the free quota, then starts speech for it. If the database
     * reports Article access and no user is logged in (null, empty or "0" id), it notifies the
     * listener and stops. When a non-null url is not free for this user, one of the 10 free slots
     * is consumed; the recursive call then finds the id in the free list and goes through.
     */
    fun openArticle(url: String?, artId: String?, isFree: String) {
        // Reopens the database if it is closed, since both access checks below go through it.
        if (!database!!.database.isOpen) {
            database!!.openDatabase()
        }
        if (database!!.isEvriVoAccessible("Article")) {
            if (userDetails == null || userDetails!!.userID == null || userDetails!!.userID.isEmpty() || userDetails!!.userID == "0") {
                if (articleListener != null) {
                    articleListener!!.onBookmarkToggled()
                    articleListener!!.onRetry()
                }
                return
            }
        }
        // && binds tighter than ||, so artId!! is evaluated only when url is non-null; isFree
        // matches "1" case-insensitively.
        if (url == null || !isArticleFree(artId!!) && userType != 1 && !isFree.equals(
                "1",
                true
            ) && !isUnlocked
        ) {
            // Below 10 consumed articles one more may be used, and at 10 or more a toast is shown
            // instead. In either case, when nothing opens, onBookmarkToggled is called before
            // returning.
            if (freeArticleCount.value < 10) {
                if (artId != null) {
                    val dilog = consumeFreeArticle(artId)
                    if (dilog) {
                        openArticle(url, artId, isFree)
                        return
                    }
                }
            } else {
                Toast.makeText(
                    context, context.resources
                        .getString(R.string.audio_gold), Toast.LENGTH_SHORT
                ).show()
            }
            articleListener?.onBookmarkToggled()
            return
        }
        // Reached only for a non-null url the user may read; the url goes through
        // ArticleWebViewLayout.sanitize before speech starts.
        startSpeech(ArticleWebViewLayout.sanitize(url))
    }

    /**
     * Toggles the font dialog on the page at currentPosition. Layout-based pages toggle it on
     * their cached layout, while a Compose page sets the shared state and is rebound so its screen
     * sees the flag.
     */
    fun handleCurrentItem() {
        val viewType = getItemViewType(currentPosition)
        when (viewType) {
            VIEW_TYPE_ARTICLE ->
            {
                currentLayout = layoutCache[currentPosition]
                currentLayout?.toggleFontDialog()
            }

            VIEW_TYPE_CLIP -> {
                currentLayout = layoutCache[currentPosition]
                currentLayout?.toggleFontDialog()
            }

            VIEW_TYPE_ARTICLE_NEW -> {
                isFontDialog.value = true
                notifyItemChanged(currentPosition)
            }

            VIEW_TYPE_CLIPS -> {
                currentLayout = layoutCache[currentPosition]
                currentLayout?.toggleFontDialog()
            }
        }
    }

    /**
     * Makes layoutPosition the current page, which handleCurrentItem and startSpeech then act on.
     */
    fun selectPage(clipid: String?, page: Int, layoutPosition: Int, pdfPosition: Int) {
        currentLayout = layoutCache[layoutPosition]
        currentPosition = layoutPosition
        if (currentLayout != null) {
            onItemBound(page)
        }
    }

    /**
     * Plays through SpeechService. A running service gets only the play action; otherwise a start
     * intent carries the user type, the GetArticle cached for currentPosition (null when none was
     * put), the position and the url of every article in articleList. isTtsPlaying is set true
     * even when url is null and nothing is sent.
     */
    fun startSpeech(url: String?) {
        try {
            isTtsPlaying.value = true
            if (url == null) {
                return
            }
            if (ArticleActivity.ttsServiceRunning) {
                val playIntent = Intent(context, SpeechService::class.java)
                playIntent.action = "action_play"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(playIntent)
                } else {
                    context.startService(playIntent)
                }
            } else {
                if (getArticleItems() != null) {
                    val playIntent = Intent(context, SpeechService::class.java)
                    // The url list is built from articleList, not displayItems, so it holds
                    // articles only and keeps their given order rather than the page-sorted one,
                    // while current_position still indexes displayItems.
                    val articles = articleList
                    val articleURLs = ArrayList<String>()
                    for (i in articles.indices) {
                        articleURLs.add(articles[i].url)
                    }
                    playIntent.putExtra("user_type", userType)
                    playIntent.putExtra("current_article", getArticle(currentPosition))
                    playIntent.putExtra("current_position", currentPosition)
                    playIntent.putStringArrayListExtra("article_url_list", articleURLs)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(playIntent)
                    } else {
                        context.startService(playIntent)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is reported here and not passed on to the caller.
            ErrorReporter.logException(e)
        }
    }

    override fun getItemCount(): Int {
        return displayItems.size
    }

    /**
     * The cases are checked in this order. A schema article is a Compose page even if it has
     * clips; an article with at least one clip id found in clipList is an article-and-clips page;
     * any other article is a plain article page; everything else, including clips and out-of-range
     * positions, is a clip page. For example, an article whose clip ids are all missing from
     * clipList falls through to VIEW_TYPE_ARTICLE.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position >= 0 && position < displayItems.size) {
            val item = displayItems[position]
            if (item is Articles && item.isHasSchema) {
                VIEW_TYPE_ARTICLE_NEW
            } else if (item is Articles && (item.clips?.size ?: 0) > 0 && ClipMatcher
                    .matchClips(item.clips ?: ArrayList(), clipList).isNotEmpty()
            ) {
                VIEW_TYPE_CLIPS
            } else if (item is Articles) {
                VIEW_TYPE_ARTICLE
            } else {
                VIEW_TYPE_CLIP
            }
        } else {
            VIEW_TYPE_CLIP
        }
    }


    /**
     * Pauses speech: the layout cached at position pauses its own, and without one SpeechService
     * gets the pause action.
     */
    fun startPlayback(position: Int) {
        val isPlaying: Boolean
        val layout = layoutCache[position]
        isPlaying = layout != null && layoutCache.size() > 0
        if (isPlaying) {
            layout?.pauseSpeech()
        } else {
            pauseSpeech()
        }
    }

    fun onItemBound(position: Int) {

    }

    /**
     * The holder casts rely on onCreateViewHolder having built the holder from the same
     * getItemViewType result. Plain article and clip binds reset the shared font-dialog flag, and
     * Compose binds pass the live states and a callback that caches any non-null GetArticle under
     * its index.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = displayItems[position]
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_ARTICLE -> {
                isFontDialog.value = false
                val viewHolder = holder as ArticleViewHolder
                viewHolder.bindArticle(item as Articles)
            }

            VIEW_TYPE_CLIP -> {
                isFontDialog.value = false
                val viewHolder1 = holder as ClipViewHolder
                viewHolder1.bindClip(item as PdfClips)
            }

            VIEW_TYPE_ARTICLE_NEW -> {
                val viewHolder = holder as ComposeViewHolder
                viewHolder.bindStory(
                    item as Articles, isFontDialog, position, thumbListener!!, userType,
                    articleListener!!, freeArticleCount, this,
                    isTtsPlaying, ttsListener!!,
                    isSampleMode, { article, index -> article?.let { putArticle(it, index) } }
                )
            }

            // Both branches use the same holder, and isShowClips decides between the matched clip
            // grid and the article layout.
            VIEW_TYPE_CLIPS -> {
                val articles = item as Articles
                if (articles.isShowClips) {
                    val viewHolder = holder as ArticleClipsViewHolder
                    viewHolder.bindClips(ClipMatcher.matchClips(articles.clips, clipList))
                } else {
                    val viewHolder = holder as ArticleClipsViewHolder
                    viewHolder.bindArticle(articles)
                }
            }
        }
    }

    /**
     * Delegates to the layout cached at currentIndex; with none cached, it falls back to
     * openArticle, and only when open is non-null.
     */
    fun playArticle(url: String?, lang: String?, currentIndex: Int, open: String?) {
        val layout = layoutCache[currentIndex]
        val isPlaying = layout != null && layoutCache.size() > 0
        if (isPlaying) {
            layout?.playArticle(url, lang, open)
        } else {
            if (open != null) {
                openArticle(url, lang, open)
            }
        }
    }

    /**
     * VIEW_TYPE_CLIPS and any unknown type get the article-and-clips layout, which receives the
     * adapter's shared Glide options.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CLIP -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.trending_clips_reader_list, parent, false)
                ClipViewHolder(view)
            }

            VIEW_TYPE_ARTICLE -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.article_dummy_list, parent, false)
                ArticleViewHolder(view)
            }

            VIEW_TYPE_ARTICLE_NEW -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.compose_story_reader, parent, false)
                ComposeViewHolder(view)
            }

            else -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_article_and_clips, parent, false)
                ArticleClipsViewHolder(view, requestOptions)
            }
        }
    }


    /**
     * Overwrites any earlier entry for position; getArticle, setArticleLanguage and startSpeech
     * read from here.
     */
    fun putArticle(article: GetArticle, position: Int) {
        articleCache.put(position, article)
    }

    /**
     * Uses up one free article for artId. When the quota is spent (count 10 or more) and no user
     * is logged in, it clears the activity's TTS flag, opens LoginNewActivity for result 111 and
     * returns false without counting; a logged-in user is still counted past 10. That path
     * requires context to be an ArticleActivity.
     */
    fun consumeFreeArticle(artId: String): Boolean {
        if (isLoginRequired || freeArticleCount.value >= 10) {
            if (userDetails == null || userDetails!!.userID == null || userDetails!!.userID.isEmpty() || userDetails!!.userID == "0") {
                val activity = (context as ArticleActivity)
                activity.ttsPlaying = false
                val intent = Intent(context, LoginNewActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivityForResult(intent, 111)
                return false
            }
        }
        freeArticleCount.value = freeArticleCount.value + 1
        // Both the count and the id list are saved to UserPrefs, so isArticleFree recognises this
        // article from then on.
        UserPrefs.getInstance(context).putInt("article_count", freeArticleCount.value)
        articleCounted = true
        var fId = UserPrefs.getInstance(context).getStringPref("free_article_id")
        // When more than one character is already stored, the id is appended after a comma;
        // otherwise the stored value is replaced. So "" becomes "a7", and "a7" becomes "a7,a9".
        if (fId.length > 1) {
            fId += ",$artId"
        } else {
            fId = artId
        }
        UserPrefs.getInstance(context).putString("free_article_id", fId)
        getArticleItems()
        return true
    }

    /**
     * Only articles already cached by putArticle can be changed; a missing entry or a blank code
     * is logged and otherwise ignored.
     */
    fun setArticleLanguage(position: Int, langCode: String) {
        val article = articleCache[position]
        if (article != null && !langCode.isBlank()) {
            article.langcode = langCode
        } else {
            Log.e("ChangeArticleLanguage", "Article or langCode is null at position: $position")
        }
    }

    fun getArticle(position: Int): GetArticle? {
        return articleCache[position]
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by a caller reach the adapter
     * directly and still need a notify call.
     */
    fun getItems(): List<Any?> {
        return displayItems
    }

    fun getLayout(index: Int): ArticleWebViewLayout? {
        return layoutCache[index]
    }

    /**
     * Builds a new list on each call, in page-sorted order, keeping only the Articles.
     */
    fun getArticleItems(): List<Articles> {
        return displayItems.filterIsInstance<Articles>()
    }

    /**
     * Returns the unsorted source list given to setArticles.
     */
    fun getArticles(): ArrayList<Articles> {
        return articleList
    }

    /**
     * Reverses showClips, so the next bind shows the article layout again.
     */
    fun hideClips(position: Int) {
        val item = displayItems[position]
        if (item is Articles) {
            if(item.clips.size >0) {
                item.isShowClips = false
                notifyItemChanged(position)
            }
        }
    }

    companion object ClipMatcher {
        // Collects the PDF clips whose id matches one of the article's clips, in the article's clip order.
        @JvmStatic
        fun matchClips(clipIds: ArrayList<ArticleClip>, mPdfClips: ArrayList<PdfClips>): ArrayList<PdfClips> {
            // Each article clip id adds every PDF clip with that id. An id listed twice adds its
            // clips twice, and an id with no match adds nothing; for example, ids c2,c1 against
            // clips c1,c2,c3 give c2,c1.
            val articleClips = ArrayList<PdfClips>()
            for (articleClip in clipIds) {
                val selectedClips: MutableList<PdfClips> = ArrayList<PdfClips>()
                for (pdfClip in mPdfClips) {
                    if (pdfClip.clipid == articleClip.cid) {
                        selectedClips.add(pdfClip)
                    }
                }
                articleClips.addAll(selectedClips)
            }
            return articleClips
        }
    }



    /**
     * A nested class rather than an inner one, so it reaches the adapter only through the
     * articlePagerAdapter parameter passed to bindStory.
     */
    class ComposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val composeView: ComposeView = itemView.findViewById(R.id.composeView)
        fun bindStory(article: Articles, isFontDialog: MutableState<Boolean>, position: Int,
            ithumbListener: ArticleWebViewLayout.CoverListener, userType: Int, iartListener: ArticleViewCallback,
            freeArticleCnt: MutableState<Int>, articlePagerAdapter: ArticlePagerAdapter,
            isTTSfreeArticleState: MutableState<Boolean>, ittsListener: ArticleWebViewLayout.ArticleOpenListener,
            isSampleMode: Boolean,
            callbackCurrentArticle: (GetArticle?, Int) -> Unit,
        ) {
            // Inside a ConstraintLayout, the ComposeView is forced to full width and content
            // height.
            val layoutParams = composeView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                composeView.layoutParams = layoutParams
            }

            // Reading isFontDialog.value and isTTSfreeArticleState.value inside this content
            // lambda makes Compose recompose the screen whenever either state changes.
            composeView.setContent {
                // The composition is disposed when the view tree's lifecycle owner is destroyed,
                // not when the view is detached.
                composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                // userType 0 requests the preview JSON and any other type the schema JSON, so
                // "x/a5.json" becomes "x/a5_preview.json?v=2". Every ".json" occurrence is
                // replaced, and a null url throws.
                val fineurl = if (userType==0) article.url!!.replace(".json", "_preview.json?v=2")
                          else article.url!!.replace(".json", "_schema.json?v=2")
                // The alternate host is used only in sample mode with the test key enabled.
                val baseUrl = if(isSampleMode && AnalyticsConfig.useTestKey){
                    "https://articles-alt.example"
                } else {
                    "https://articles.example"
                }
                // The lambdas after the state values write back into shared state: they count a
                // free article, replace the count with a given value, set or clear the font-dialog
                // flag, and cache a GetArticle by position.
                ArticleScreen(baseUrl + fineurl, isFontDialog.value, article, ithumbListener,
                    position, iartListener, ittsListener, userType,
                    articlePagerAdapter, isTTSfreeArticleState.value,
                { isState,artid->
                    if(freeArticleCnt.value<=10) {
                        // Reached while the count is at most 10, so from 10 it still rises to 11;
                        // the else branch only stores 11.
                        freeArticleCnt.value = freeArticleCnt.value + 1
                        UserPrefs.getInstance(itemView.context)
                            .putInt("article_count", freeArticleCnt.value)
                        val fId: String? =
                            UserPrefs.getInstance(itemView.context).getStringPref("free_article_id")
                        // A null or empty stored list is replaced by artid; otherwise artid is
                        // appended after a comma, so "a1" becomes "a1,a5".
                        if (fId == null || fId.length == 0) {
                            UserPrefs.getInstance(itemView.context)
                                .putString("free_article_id", artid)
                        } else {
                            UserPrefs.getInstance(itemView.context)
                                .putString("free_article_id", "$fId,$artid")
                        }
                    }else{
                        UserPrefs.getInstance(itemView.context)
                            .putInt("article_count", 11)
                    }
                    // Rebinds this page whichever branch ran.
                    articlePagerAdapter.notifyItemChanged(position)
                } ,
                    { isState,data->
                        freeArticleCnt.value = data
                },
                    { state->
                        isFontDialog.value = state
                },
                    {
                        isFontDialog.value = false
                },
                    { article, position ->
                        articlePagerAdapter.putArticle(article,position)

                    },
                    callbackCurrentArticle,
                    article.langCode
                )

            }
        }


    }

    /**
     * Shows one PDF clip image; it is an inner class so it can use the adapter's context for
     * Glide.
     */
    inner class ClipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clipImage: TouchImageView = itemView.findViewById(R.id.imgClipReader)
        private val clipBackground: ImageView = itemView.findViewById(R.id.imgClipBackground)
        fun bindClip(item: PdfClips) {
            val imgUrl = item.img
            // Uses the same settings as the adapter's shared requestOptions, but rebuilds them on
            // every bind.
            val options: RequestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ContextCompat.getDrawable(context, R.color.place_holder_grey))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
            Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(clipImage)
        }
    }

    /**
     * Holds both an article layout and a clip grid in one item and switches between them by
     * visibility, so both views stay inflated.
     */
    private inner class ArticleClipsViewHolder(itemView: View, requestOptions: RequestOptions) :
        RecyclerView.ViewHolder(itemView) {
        private val clipsRecycler: RecyclerView
        private val clipsLayoutManager: MyStaggeredGridLayoutManager
        private var clipsAdapter: ClipsAdapter
        private val articleLayout: ArticleWebViewLayout

        init {
            // One vertical span lays the clips out as a single column; gapStrategy 2 is
            // StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS.
            clipsLayoutManager = MyStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            clipsLayoutManager.gapStrategy = 2
            clipsRecycler = itemView.findViewById(R.id.recyclerClips)
            // The clip adapter starts empty and receives the pager and the layout manager;
            // bindClips fills it.
            clipsAdapter = ClipsAdapter(
                itemView.context, ArrayList(),
                requestOptions, pager, clipsLayoutManager
            )
            articleLayout = itemView.findViewById(R.id.articleWebViewLayout)
        }

        fun bindArticle(item: Articles) {
            clipsAdapter.enableUserInput()
            articleLayout.visibility = View.VISIBLE
            clipsRecycler.visibility = View.GONE
            // i serves as the page index, the layout's view id and its layoutCache key.
            val i: Int = adapterPosition
            var nextTitle = ""
            var thumbUrl = ""
            // The last page gets no thumbnail and an empty next title; every other page passes the
            // bound item's own title and thumb.
            if (i + 1 == displayItems.size) {
                nextTitle = "lastArticle"
            } else {
                nextTitle = item.title
                thumbUrl = item.thumb
            }
            articleLayout.setLastItem(displayItems.size - 1 == i)
            articleLayout.id = i
            articleLayout.magazineName = magazineName
            // context must implement both CoverListener and ArticleOpenListener, or these casts throw.
            articleLayout.setData(
                context, item, i, pager,
                if (i == displayItems.size - 1) "" else nextTitle,
                freeIssue, thumbUrl, context as ArticleWebViewLayout.CoverListener,
                context as ArticleWebViewLayout.ArticleOpenListener
            )
            // A recycled layout may still be cached under its previous position, so that entry is
            // removed first, and a layout moved from 2 to 7 ends up only under 7. append then
            // stores it, replacing any other layout held under i.
            val oldIndex = layoutCache.indexOfValue(articleLayout)
            if (oldIndex >= 0) layoutCache.removeAt(oldIndex)
            layoutCache.append(i, articleLayout)
        }

        /**
         * The layout manager and adapter are attached on every bind; setHasFixedSize tells
         * RecyclerView that changes to the clips do not resize the grid view itself.
         */
        fun bindClips(clips: ArrayList<PdfClips>) {
            articleLayout.visibility = View.GONE
            clipsRecycler.visibility = View.VISIBLE
            clipsAdapter.setClips(clips)
            clipsRecycler.layoutManager = clipsLayoutManager
            clipsRecycler.setHasFixedSize(true)
            clipsRecycler.adapter = clipsAdapter
        }
    }

    /**
     * Binds the same way as ArticleClipsViewHolder.bindArticle, without the clip grid.
     */
    private inner class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val articleLayout: ArticleWebViewLayout = itemView.findViewById(R.id.articleWebViewLayout)

        fun bindArticle(item: Articles) {
            val currentIndex: Int = adapterPosition
            var nextTitle = ""
            var thumbUrl = ""
            if (currentIndex + 1 == displayItems.size) {
                nextTitle = "lastArticle"
            } else {
                nextTitle = item.title
                thumbUrl = item.thumb
            }
            articleLayout.setLastItem(displayItems.size - 1 == currentIndex)
            articleLayout.id = currentIndex
            articleLayout.magazineName = magazineName
            // context must implement both CoverListener and ArticleOpenListener, or these casts throw.
            articleLayout.setData(
                context, item, currentIndex, pager,
                if (currentIndex == displayItems.size - 1) "" else nextTitle,
                freeIssue, thumbUrl, context as ArticleWebViewLayout.CoverListener,
                context as ArticleWebViewLayout.ArticleOpenListener
            )
            // Same re-keying as in ArticleClipsViewHolder: this layout's old position is dropped
            // before the new one is stored.
            val oldIndex = layoutCache.indexOfValue(articleLayout)
            if (oldIndex >= 0) layoutCache.removeAt(oldIndex)
            layoutCache.append(currentIndex, articleLayout)
        }
    }
}
