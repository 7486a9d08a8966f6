/*
 * Shows a notice that a story is blocked in the reader's country, above a vertical list of rows
 * that each hold a horizontal strip of other stories. Rows load as a chain. loadRelatedArticles
 * fetches similar stories, and its onPostExecute asks for Top News or goes straight to followed
 * topics. The Top News reply in onArticlesLoaded may then ask for topics, which arrive in
 * onRecommendedReadsLoaded. Every step writes into one sections list that StoriesAdapter also
 * holds, and the flags sectionsLoaded and topNewsShown record which rows exist so that later rows
 * land at the right index.
 */
package com.talvarex.evrorex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.GeoStoriesBlockBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import app.database.MagazineDatabase
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.api.ApiServices
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.HomeSection
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.RecommendedReadsTask
import com.talvarex.evrorex.task.StoriesBasedTypeTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.UserPrefs
import retrofit2.Call
import retrofit2.Response

/**
 * Receives the Top News reply through onArticlesLoaded and the followed-topics reply through
 * onRecommendedReadsLoaded, because it passes itself as the listener to StoriesBasedTypeTask and
 * RecommendedReadsTask.
 */
class GeoBlockStoriesFragment : Fragment(), RecommendedReadsTask.RecommendedReadsListener, StoriesBasedTypeTask.StoriesListener {

    /**
     * Looked up again in each onViewCreated, so a view made again (back from the back stack) gets
     * its own list and texts.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var regionalTitleView: TextView
    private lateinit var regionalTextView: TextView

    private var glideRequests: RequestManager? = null
    /**
     * Set in onAttach; the database, the preferences and both adapters take their context from
     * this field.
     */
    private var context: Context? = null

    /**
     * Opened once per fragment instance in onViewCreated; userDetails is read at the same moment
     * and feeds every request below.
     */
    private var dbHelper: MagazineDatabase? = null
    private var userDetails: UserDetails? = null

    private var binding: GeoStoriesBlockBinding? = null

    private var magOrderId = ""

    /**
     * Filled from the fragment arguments in onCreate.
     */
    private var editionTitle = ""
    private var magazineId = ""
    private var keywords = ""
    private var editionId = ""
    private var publisherCategory = ""

    /**
     * Null until the first row is built; once it is set, onViewCreated reattaches it instead of
     * loading again. A callback that creates the first visible row replaces it with a new adapter.
     */
    private var adapter: StoriesAdapter? = null
    /**
     * Rows in display order. The same list object is handed to StoriesAdapter, so addSection there
     * inserts into this list too.
     */
    private val sections = ArrayList<HomeSection>()
    /**
     * True once the Similar row is in the list; false when the similar request failed or returned
     * no articles.
     */
    private var sectionsLoaded = false
    /**
     * True when no Trending row was added because Top News was skipped or came back empty;
     * onRecommendedReadsLoaded reads it to choose the topics row's index and clears it when topics
     * are empty.
     */
    private var topNewsShown = false

    companion object {
        // Method to create a new instance of the fragment
        fun newInstance(
            editionTitle: String?,
            magazineId: String?,
            keywords: String?,
            editionId: String?,
            publisherCategory: String?
        ): GeoBlockStoriesFragment {
            // Values go into the arguments bundle so a recreated fragment gets them back; onCreate
            // reads them under the same keys.
            val fragment = GeoBlockStoriesFragment()

            val args = Bundle().apply {
                putString("edition_title", editionTitle)
                putString("mid", magazineId)
                putString("pcat", publisherCategory)
                putString("keywords", keywords)
                putString("edition_id", editionId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // getString gives null for a missing key, and toString on null yields the text "null",
            // so an absent argument becomes that string rather than an empty one.
            editionTitle = getString("edition_title").toString()
            magazineId = getString("mid").toString()
            keywords = getString("keywords").toString()
            editionId = getString("edition_id").toString()
            publisherCategory= getString("pcat").toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Inflate the layout using ViewBinding
        binding = GeoStoriesBlockBinding.inflate(inflater, container, false)

        // The binding only supplies the root view; the views inside are found with findViewById in
        // onViewCreated.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the view tree while the fragment instance itself lives on.
        binding = null
    }

    override fun onViewCreated(view: View,
        savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize database
        if (dbHelper == null) {
            // The null check keeps a recreated view from opening the database again; userDetails
            // is read once and reused.
            dbHelper = MagazineDatabase(context)
            dbHelper!!.openDatabase()
            userDetails = dbHelper!!.getUserDetails()
        }

        magOrderId = UserPrefs.getInstance(context).getStringPref("mag_orderid")
        recyclerView = view.findViewById(R.id.homepage_recyclerview)
        regionalTitleView = view.findViewById(R.id.tv_regional_title)
        regionalTextView = view.findViewById(R.id.tv_regional_text)

        // Initialize layout manager
        val layoutManager = CustomLinearLayoutManager(context, 1)
        // A one-column grid, so rows stack vertically.
        recyclerView.layoutManager = layoutManager
        glideRequests = Glide.with(this)

        regionalTitleView.setText(R.string.the_publisher_has_not_made_this_story_available_in_your_country)
        regionalTextView.setText(R.string.while_we_are_working_with_the_publisher_to_make_it_available_in_your_country_you_can_now_explore_other_stories_that_we_think_you_d_like)

        // A view made again shows the rows already loaded rather than loading them a second time.
        if (adapter == null) loadRelatedArticles(keywords) else recyclerView.adapter = adapter
    }

    override fun onArticlesLoaded(userArticlesMain: GetDetailedArticles?, storiesType: Int) {
        // 10 is the type passed with "Top News" in loadRelatedArticles; replies of any other type
        // are ignored.
        if(storiesType == 10) {
            if (userArticlesMain != null && (userArticlesMain.getmArticlesList() != null) && (userArticlesMain.getmArticlesList().size > 0)) {
                val section1 = HomeSection("TRENDING STORIES","",25,userArticlesMain.getmArticlesList(), true)

                // With no Similar row the list is still empty, so Trending becomes row 0 under a
                // new adapter; otherwise it is inserted at index 1, right after Similar.
                if(!sectionsLoaded) {
                    sections.add(section1)
                    // If context is null the adapter stays null and the list shows nothing.
                    // Turning off change animations stops rows from cross-fading when updated; the
                    // cast relies on the item animator being a SimpleItemAnimator.
                    adapter = context?.let { StoriesAdapter(sections, it) }
                    ( recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                    recyclerView.adapter = adapter
                } else {
                    // addSection inserts into the shared list and notifies the adapter, so only
                    // the new row is laid out.
                    adapter!!.addSection(section1, 1)
                }

                // Topics are requested only for a user whose userID is not "0" (compared without
                // case) and who follows at least one item, as read from the database by uuID.
                var followingList: ArrayList<*>? = ArrayList<Any>()
                followingList = dbHelper!!.getFollowings(userDetails!!.uuID)
                if (userDetails != null && (userDetails!!.userID != null) && (userDetails!!.uuID != null)) {
                    if(!userDetails!!.userID.equals("0", true)) {
                        if((followingList != null) && (followingList.size > 0)) {
                            // The task reports back to onRecommendedReadsLoaded, with this
                            // fragment as its listener.
                            RecommendedReadsTask(
                                this@GeoBlockStoriesFragment,
                                userDetails!!.storeID,
                                userDetails!!.uuID,
                                userDetails!!.ageRating,
                                context
                            )
                        }
                    }
                }
            } else {
                // With an empty Top News list, topics are still requested, so they can be the only
                // later row; as when Top News is skipped, they go in after the similar row.
                topNewsShown = true
                var followingList: ArrayList<*>? = ArrayList<Any>()
                followingList = dbHelper!!.getFollowings(userDetails!!.uuID)
                if (userDetails != null && (userDetails!!.userID != null) && (userDetails!!.uuID != null)) {
                    if(!userDetails!!.userID.equals("0", true)) {
                        if((followingList != null) && (followingList.size > 0)) {
                            RecommendedReadsTask(
                                this@GeoBlockStoriesFragment,
                                userDetails!!.storeID,
                                userDetails!!.uuID,
                                userDetails!!.ageRating,
                                context
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the followed-topics row. If an adapter already shows rows, it inserts the new row into
     * it; if there is none, the topics row starts a new adapter as the only row.
     */
    override fun onRecommendedReadsLoaded(sectionList: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST")
        val homeSection = sectionList as ArrayList<HomeSection>?
        if(adapter != null) {
            // Only element 0 is read; a failed load gives an empty list, which adds no row.
            if (!homeSection.isNullOrEmpty() && ((homeSection[0] as HomeSection).sectionDataArrayList != null) && ((homeSection[0] as HomeSection).sectionDataArrayList!!.size > 0)) {
                // The title is fixed here; only the type and the article list are taken from the
                // reply's first section.
                val section1 = HomeSection(
                    "STORIES BASED ON THE TOPICS YOU FOLLOW",
                    "", (homeSection[0] as HomeSection).type,
                    (homeSection[0] as HomeSection).sectionDataArrayList!!, false
                )

                // Insert index depends on which rows exist. Similar plus Top News is [Similar,
                // Trending], so topics go to 2. Similar only, with Top News skipped or empty, is
                // [Similar], so 1. No similar row but Trending present is [Trending], so 1.
                if(sectionsLoaded && topNewsShown) {
                    adapter!!.addSection(section1, 1)
                } else if(!sectionsLoaded) {
                    adapter!!.addSection(section1, 1)
                } else {
                    // Example: Similar at 0 and Trending at 1 give a list of size 2, so index 2
                    // appends topics at the end.
                    adapter!!.addSection(section1, 2)
                }
            } else {
                topNewsShown = false
            }
        } else {
            if (!homeSection.isNullOrEmpty() && ((homeSection[0] as HomeSection).sectionDataArrayList != null) && ((homeSection[0] as HomeSection).sectionDataArrayList!!.size > 0)) {
                val section1 = HomeSection(
                    "STORIES BASED ON THE TOPICS YOU FOLLOW",
                    "", (homeSection[0] as HomeSection).type,
                    (homeSection[0] as HomeSection).sectionDataArrayList!!, false
                )

                // No earlier row created an adapter, so the topics row starts a new one.
                sections.add(section1)

                // If context is null the adapter stays null and the row is not shown.
                adapter = context?.let { StoriesAdapter(sections, it) }
                ( recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                recyclerView.adapter = adapter
            }
        }
    }

    // Fetch related articles asynchronously
    private fun loadRelatedArticles(keywords: String) {
        // doInBackground makes a blocking Retrofit call with execute, and its return value reaches
        // onPostExecute, which builds the Similar row and starts the next request.
        object : CoroutineAsyncTask<Void, Void, GetDetailedArticles>("getRelatedArticles") {
            override fun doInBackground(vararg params: Void?): GetDetailedArticles? {
                var relatedArticles: GetDetailedArticles? = null
                try {
                    val apiService: ApiServices = ApiServiceFactory.maglistsV1Service()
                    // A null userDetails throws here and is caught below like a network error.
                    val call: Call<GetDetailedArticles> = apiService.getRelatedArticles(
                        userDetails!!.storeID,
                        "",
                        editionId,
                        magazineId,
                        "0",
                        userDetails!!.ageRating,
                        "8.70.0")

                    // Execute the API call
                    val response: Response<GetDetailedArticles> = call.execute()

                    // body() is null for a response that did not succeed, which onPostExecute
                    // treats the same as a failure.
                    relatedArticles = response.body()
                } catch (ex: Exception) {
                    sectionsLoaded = false
                    // Handle network or parsing error
                    ex.printStackTrace()
                }
                // Null after any failure; onPostExecute then adds no row and starts no further
                // request, so the chain stops here.
                return relatedArticles
            }

            override fun onPostExecute(result: GetDetailedArticles?) {
                super.onPostExecute(result)
                if (result != null) {
                    if((result.getmArticlesList() != null) && result.getmArticlesList().size > 0) {
                        // The category name comes from the database by publisherCategory, and the
                        // title puts a tab between "SIMILAR" and that name.
                        val section = HomeSection(
                            "SIMILAR \t${dbHelper!!.getCategoryName(publisherCategory)} STORIES", "",
                            0, result.getmArticlesList(), false
                        )
                        sections.add(section)

                        // The Similar row comes from the first request, so it starts a new adapter
                        // with itself at index 0.
                        adapter = context?.let { StoriesAdapter(sections, it) }
                        ( recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                        recyclerView.adapter = adapter

                        // Set only after the row is in place; onArticlesLoaded and
                        // onRecommendedReadsLoaded read it to put their rows after this one.
                        sectionsLoaded = true

                        // The canShowNews preference decides whether a Top News request follows or
                        // topics are requested directly.
                        if (UserPrefs.getInstance(context).getBooleanDefaultTrue("canShowNews")) {
                            StoriesBasedTypeTask("getStoriesBasedTypeTask").startLoad(
                                userDetails, "Top News", 10, "0", this@GeoBlockStoriesFragment
                            )
                        } else {
                            // Recording that Top News is skipped makes a topics row go in at index
                            // 1, right after Similar.
                            topNewsShown = true

                            var followingList: ArrayList<*>? = ArrayList<Any>()
                            followingList = dbHelper!!.getFollowings(userDetails!!.uuID)
                            if (userDetails != null && (userDetails!!.userID != null) && (userDetails!!.uuID != null)) {
                                if (!userDetails!!.userID.equals("0", true)) {
                                    if ((followingList != null) && (followingList.size > 0)) {
                                        RecommendedReadsTask(
                                            this@GeoBlockStoriesFragment,
                                            userDetails!!.storeID,
                                            userDetails!!.uuID,
                                            userDetails!!.ageRating,
                                            context
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty similar list still lets the chain continue, so Trending or
                        // topics can fill the list alone.
                        sectionsLoaded = false

                        if (UserPrefs.getInstance(context).getBooleanDefaultTrue("canShowNews")) {
                            StoriesBasedTypeTask("getStoriesBasedTypeTask").startLoad(
                                userDetails, "Top News", 10, "0", this@GeoBlockStoriesFragment
                            )
                        } else {
                            // No row exists at this point, so a topics reply takes the new-adapter
                            // branch and does not need topNewsShown.
                            var followingList: ArrayList<*>? = ArrayList<Any>()
                            followingList = dbHelper!!.getFollowings(userDetails!!.uuID)
                            if (userDetails != null && (userDetails!!.userID != null) && (userDetails!!.uuID != null)) {
                                if (!userDetails!!.userID.equals("0", true)) {
                                    if ((followingList != null) && (followingList.size > 0)) {
                                        RecommendedReadsTask(
                                            this@GeoBlockStoriesFragment,
                                            userDetails!!.storeID,
                                            userDetails!!.uuID,
                                            userDetails!!.ageRating,
                                            context
                                        )
                                    }
                                }
                            }
                        }


                    }
                }
            }
        }.execute()
    }

    // Adapter for the story sections
    class StoriesAdapter(private val sections: ArrayList<HomeSection>,
        private val context: Context
    ) : RecyclerView.Adapter<StoriesAdapter.SectionViewHolder>() {

        /**
         * Holds only the adapter from the most recent bind; each row view gets its own.
         */
        private lateinit var articleAdapter: ArticlesAdapter

        inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.title)
            val rowRecyclerView: RecyclerView = view.findViewById(R.id.adapter_row)
        }

        override fun onCreateViewHolder(parent: ViewGroup,
            viewType: Int): SectionViewHolder {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.geo_stories_adapter, parent, false)

            return SectionViewHolder(view)
        }

        /**
         * Each bind sets a new horizontal layout manager and a new ArticlesAdapter, so a recycled
         * row view shows the newly bound section from scratch. Every section built in this file
         * carries a non-null article list, which the !! below relies on.
         */
        override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
            val item = sections[position]

            holder.titleView.text = item.title

            // Tells the inner list its size does not change with its contents.
            holder.rowRecyclerView.setHasFixedSize(true)
            holder.rowRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            articleAdapter = ArticlesAdapter(item.sectionDataArrayList!!, context, item)
            holder.rowRecyclerView.adapter = articleAdapter
        }

        override fun getItemCount(): Int = sections.size

        /**
         * A null section leaves the list unchanged; a section is inserted as a new row at index.
         */
        fun addSection(section: HomeSection?, index: Int) {
            // index must lie from 0 to the current size; a larger one makes ArrayList.add throw.
            section?.let {
                sections.add(index, it)
                notifyItemInserted(index)
            }
        }
    }

    // Adapter for articles within a section
    class ArticlesAdapter(
        private val items: ArrayList<Any>,
        private val context: Context,
        private val section: HomeSection
    ) : RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder>() {

        /**
         * Rebuilt on every bind from the current display size.
         */
        private lateinit var articleLayoutParams: RelativeLayout.LayoutParams
        private var imageLoader: ImageLoader? = null

        inner class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageView: ImageView = view.findViewById(R.id.article_image)
            val descView: TextView = view.findViewById(R.id.article_desc)
            val shortDescView: TextView = view.findViewById(R.id.article_short_desc)
            val titleView: TextView = view.findViewById(R.id.article_title)
            val contentView: TextView = view.findViewById(R.id.article_content)
            val durationView: TextView = view.findViewById(R.id.article_duration)
            val layoutView: RelativeLayout = view.findViewById(R.id.article_layout)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.articles_for_you_new, parent, false)
            return ArticleViewHolder(view)
        }

        override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
            // A new ImageLoader is created on every bind.
            imageLoader = ImageLoader(context)

            // The cast below requires the context to be an Activity; the metrics give the display
            // size in pixels.
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenType = context.resources.getString(R.string.screen_type)

            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels

            // Every tile is 6 by 4 units of tileSize, a 3:2 shape. In portrait the unit comes from
            // the height and is smaller on screen types "2" and "3"; in landscape it comes from
            // the width.
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (screenType == "2" || screenType == "3") {
                    // Integer division: a height of 2000 gives 2000/5/5 = 80, so tiles of 480 by
                    // 320.
                    val tileSize = height / 5 / 5
                    articleLayoutParams = RelativeLayout.LayoutParams(tileSize * 6, tileSize * 4)
                } else {
                    // A height of 2000 gives 2000/4/5 = 100, tiles of 600 by 400; 1999 gives 499/5
                    // = 99, tiles of 594 by 396.
                    val tileSize = height / 4 / 5
                    articleLayoutParams = RelativeLayout.LayoutParams(tileSize * 6, tileSize * 4)
                }
            } else {
                val tileSize = width / 5 / 5
                articleLayoutParams = RelativeLayout.LayoutParams(tileSize * 6, tileSize * 4)
            }

            holder.imageView.layoutParams = articleLayoutParams
            val params = holder.layoutView.layoutParams
            // The outer layout takes the image's width, so the tile and its text share one width;
            // its height is left unchanged.
            params.width = articleLayoutParams.width

            val item = items[position]

            // Items that are not Articles get the size but no text, image or click handler.
            if (item is Articles) {
                val article = Articles::class.java.cast(item)

                holder.descView.visibility = View.GONE
                holder.contentView.visibility = View.VISIBLE
                holder.titleView.visibility = View.VISIBLE
                holder.imageView.visibility = View.VISIBLE

                holder.titleView.text = article.title
                holder.contentView.text = article.magname
                holder.durationView.text = AppUtils.formatReadTime(context, article.time_read)

                imageLoader?.loadImage(article.thumb, holder.imageView)

                // position is captured at bind time, and the click passes that index to the
                // reader.
                holder.layoutView.setOnClickListener {
                    handleArticleClick(article, this, position, it)
                }
            }
        }

        companion object {
            private fun handleArticleClick(article: Articles,
                adapter: ArticlesAdapter,
                position: Int,
                view: View) {

                // A missing or empty artid opens pending articles, but only when the host is
                // HomeActivity; in any other host the tap does nothing.
                if (article.artid == null || article.artid == "" || article.artid == null) {
                    if (adapter.context is HomeActivity) {
                        adapter.context.openArticlesFromPending()
                    }
                } else {
                    val isNewUser = UserPrefs.getInstance(adapter.context).getStringPref("isNewUser")
                    // A user flagged as new by the preference value "1" is sent to login instead
                    // of the reader, and no engagement event is tracked.
                    if (isNewUser == "1") {
                        AppUtils.showLoginForPurchase(adapter.context)
                    } else {
                        // The section title, compared without case, picks the engagement label;
                        // any title other than the two checked here is reported under Topics.
                        if(adapter.section.title.equals("TRENDING STORIES", true)) {
                            val eventPropertiesListLoadedData = java.util.HashMap<String,String?>()
                            eventPropertiesListLoadedData["OS"] = "Android"
                            eventPropertiesListLoadedData["Engagement"] = "MP - Trending Stories - Story Click"
                            eventPropertiesListLoadedData["Page"] = "Magazine Page"
                            eventPropertiesListLoadedData["Landing Page"] = "Stories Reader Page"
                            AppUtils.trackEngagement(adapter.context,eventPropertiesListLoadedData)
                        } else if(adapter.section.title.equals("SIMILAR STORIES", true)) {
                            val eventPropertiesListLoadedData = java.util.HashMap<String,String?>()
                            eventPropertiesListLoadedData["OS"] = "Android"
                            eventPropertiesListLoadedData["Engagement"] = "MP - Similar Stories - Story Click"
                            eventPropertiesListLoadedData["Page"] = "Magazine Page"
                            eventPropertiesListLoadedData["Landing Page"] = "Stories Reader Page"
                            AppUtils.trackEngagement(adapter.context,eventPropertiesListLoadedData)
                        } else {
                            val eventPropertiesListLoadedData = java.util.HashMap<String,String?>()
                            eventPropertiesListLoadedData["OS"] = "Android"
                            eventPropertiesListLoadedData["Engagement"] = "MP - Topics Stories - Story Click"
                            eventPropertiesListLoadedData["Page"] = "Magazine Page"
                            eventPropertiesListLoadedData["Landing Page"] = "Stories Reader Page"
                            AppUtils.trackEngagement(adapter.context,eventPropertiesListLoadedData)
                        }

                        // The reader receives the whole row's list and the tapped index, with
                        // source tags in "from" and "isFrom". It is started for a result with
                        // request code 145, and the cast to Activity there also lets the next line
                        // call overridePendingTransition.
                        val intent = Intent(adapter.context, ArticleActivity::class.java).apply {
                            putExtra("articlemodel", adapter.items)
                            putExtra("position", position)
                            putExtra("from", "articles")
                            putExtra("isFrom", "Stories For You")
                        }

                        (adapter.context as Activity).startActivityForResult(intent, 145)
                        (adapter.context).overridePendingTransition(R.anim.enter, R.anim.exit)
                    }
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }

    // Custom layout manager extending GridLayoutManager; swallows layout index errors
    class CustomLinearLayoutManager(context: Context?, spanCount: Int) :
            GridLayoutManager(context, spanCount) {

        /**
         * If layout throws IndexOutOfBoundsException, the error is logged and that layout pass is
         * dropped instead of crashing the app.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }
    }
}
