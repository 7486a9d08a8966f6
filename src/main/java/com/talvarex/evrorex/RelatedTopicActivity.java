/*
 * Shows news articles for a keyword passed in the launching intent, under a horizontally scrolling
 * row of related videos at the top of the list. The first call to loadNewsByCategory fetches page
 * "0". When that page arrives and no adapter is attached yet, loadRelatedVideos fetches the videos
 * and only then builds NewsAdapter, wraps it in FooterLoadingAdapter and attaches it, so the video
 * row and the articles appear together. Later news pages are requested by the main list's scroll
 * listener and appended to the same adapter, and further video pages come from a scroll listener
 * on the inner horizontal list, keyed by nextPageToken. Whether recyclerView has an adapter is the
 * shared signal for "first load" in loading, progress display and error handling, and onNewIntent
 * detaches it to restart for a new keyword.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FooterLoadingAdapter;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.YouTubeModel;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CustomTypefaceSpan;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RelatedTopicActivity extends AppCompatActivity {

    private CoordinatorLayout rootLayout;
    private FrameLayout animateLayout;

    private Toolbar toolbar;
    private TextView headerText;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private NewsAdapter newsAdapter;
    private FooterLoadingAdapter adapterWrapper;
    private VideosAdapter videosAdapter;

    private ApiServices newsApi;
    private ApiServices videoApi;

    /**
     * Video results gathered across pages and read by VideosAdapter; each response's items are
     * appended, and onNewIntent clears the list for a new keyword.
     */
    private ArrayList videoItems;

    /**
     * Set while a news page request is running, so the scroll listener does not send a second
     * request for the same page; cleared once results are shown or the request fails.
     */
    private boolean isLoading;
    /**
     * Plays the same role for the video row's scroll listener, and is cleared at the end of every
     * video response, whether or not it succeeded.
     */
    private boolean isLoadingVideos;

    private String keyword;
    private String language;
    /**
     * Page number sent with the next news request. It starts at 0, goes up by one each time a
     * response reports more pages, and becomes -1 when a response reports none, which stops the
     * scroll listener from asking for more.
     */
    private int nextPage;
    private int verticalSpacing;
    private int horizontalSpacing;
    private String screenType;
    /**
     * Size factor for the title part of tab-layout rows; initViews assigns it only for screen
     * types "2" and "3".
     */
    private float textScale;
    /**
     * Token from the latest video response, passed back to fetch the next video page; when it is
     * empty or null, loadMoreVideos requests nothing.
     */
    private String nextPageToken;

    private ImageLoader imageLoader;

    private RelativeLayout internetFailureLayout;

    /**
     * View types returned by NewsAdapter: row 0 is always the video row, and every other row uses
     * the mobile or the tab layout, chosen by screen_type.
     */
    private final int viewTypeVideos = 0;
    private final int viewTypeTab = 1;
    private final int viewTypeMobile = 3;

    private final int animationDuration = 500;

    private final int requestCode = 111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_topic);
        videoItems = new ArrayList();

        // The language defaults to "en" when none is stored, and it is sent with every news
        // request.
        language = UserPrefs.getInstance(this).getStringWithDefault("lang_selected", "en");

        nextPage = 0;
        isLoading = false;
        isLoadingVideos = false;
        nextPageToken = "";

        // Orientation is locked to portrait only when screen_type is "1".
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        keyword = getIntent().getStringExtra("keyword");

        // Without a non-empty keyword, no views are set up and nothing loads. onNewIntent can
        // still set the screen up later, because it checks whether headerText has been assigned.
        if(keyword != null && !keyword.isEmpty())
        {
            initViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_related_topic, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DeepLinkPrefs.clearSrzDeepLink();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's back arrow arrives as android.R.id.home because initViews enables
        // home-as-up, and it simply finishes the activity.
        if(menuItem.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Finds the views, sets spacing for the screen type, wires the paging scroll listener and
     * starts the first news request. Each call adds another item decoration and another scroll
     * listener to the list, so it runs only when headerText is still unset.
     */
    private void initViews() {

        screenType = getResources().getString(R.string.screen_type);
        String uniqueId = "";
        // When the screen is opened with a non-empty uniqId, the matching entry is marked read in
        // the local database, which is opened first if it is closed.
        if(getIntent().hasExtra("uniqId"))
        {
            uniqueId = getIntent().getStringExtra("uniqId");

            if(uniqueId != null && !uniqueId.isEmpty())
            {
                MagazineDatabase magazineDatabase = new MagazineDatabase(this);
                if(!magazineDatabase.getDatabase().isOpen())
                {
                    magazineDatabase.openDatabase();
                }

                magazineDatabase.markNotificationRead(uniqueId);
            }
        }

        imageLoader = new ImageLoader(RelatedTopicActivity.this);
        // Screen types "2" and "3" get larger title text and wider side margins; any other value
        // gets small, equal spacing on all sides.
        if (screenType.equalsIgnoreCase("2")) {
            textScale = 1.1f;
            horizontalSpacing = (int) AppUtils.scaleToDensity(25, this);
            verticalSpacing = (int) AppUtils.scaleToDensity(4, this);
        } else if (screenType.equalsIgnoreCase("3")) {
            textScale = 1.15f;
            horizontalSpacing = (int) AppUtils.scaleToDensity(50, this);
            verticalSpacing = (int) AppUtils.scaleToDensity(4, this);
        } else {
            horizontalSpacing = (int) AppUtils.scaleToDensity(3, this);
            verticalSpacing = (int) AppUtils.scaleToDensity(3, this);
        }

        rootLayout = findViewById(R.id.related_activity_main);
        animateLayout = findViewById(R.id.related_activity_animate_layout);

        toolbar = findViewById(R.id.activity_related_toolbar);
        setSupportActionBar(toolbar);
        // The title display is off because the keyword is shown in headerText instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        headerText = findViewById(R.id.activity_related_headerText);

        recyclerView = findViewById(R.id.news_related_topic_list);

        internetFailureLayout = findViewById(R.id.related_topic_internet_failure);

        layoutManager = new LinearLayoutManager(RelatedTopicActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Gives every row except the video row at position 0 the spacing chosen above.
        recyclerView.addItemDecoration(new RelatedTopicActivity.SpacingItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the last item is on screen. For example, with 4
                // children visible from position 17 and 21 items in total, 4 + 17 == 21 sends a
                // request. The nextPage > 0 test skips this before the first page has reported
                // more results and after the last page, and isLoading blocks a duplicate while a
                // request is running.
                if ((visibleItemCount + pastVisibleItems == totalItemCount) && (nextPage > 0 && !isLoading)) {
                    loadNewsByCategory(keyword, language, "" + nextPage);
                }
            }
        });

        headerText.setText(keyword.toUpperCase());
        // Page "0" is requested first; its response then starts the video request that creates the
        // adapter.
        loadNewsByCategory(keyword, language, "0");

    }

    /**
     * Supplies the main list. Position 0 holds the video row, and positions 1 onward map to the
     * article at position - 1. The count stays 0 until the first page arrives, so the video row
     * never appears without articles.
     */
    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * All loaded articles across every page, in display order.
         */
        private List articles;
        /**
         * The first page's model, kept so it can be handed to the detail screen; the articles of
         * later pages are passed into it through setAddArticles.
         */
        private NewsLiveModel headerModel;

        /**
         * Appends one page of articles. The first call creates the list and stores the model as
         * headerModel.
         */
        public void addArticles(NewsLiveModel model) {
            if (articles == null) {
                articles = new ArrayList();
            }
            if (headerModel == null) {
                headerModel = model;
            } else {
                headerModel.setAddArticles(model.getArticles());
            }
            articles.addAll(model.getArticles());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            if (getItemViewType(position) == viewTypeTab) {

                // Row 0 is the video row, so for example adapter position 3 shows article 2.
                int pos = position - 1;

                NewsTabViewHolder holder = (NewsTabViewHolder) viewHolder;
                holder.dateText.setVisibility(View.VISIBLE);

                // The label shows the editorial-pick string for aType "1" and the trending string
                // for "2". Otherwise it shows a relative time from the article date, and it is
                // hidden when there is no date. Visibility is set back to VISIBLE first because a
                // recycled holder may have been hidden by an earlier row.
                if (((NewsLiveModel.Article) articles.get(pos)).getaType().equals("1")) {
                    holder.dateText.setText(getResources().getString(R.string.editorial_pick));
                } else if (((NewsLiveModel.Article) articles.get(pos)).getaType().equals("2")) {
                    holder.dateText.setText(getResources().getString(R.string.evrorex_trending));
                } else if (((NewsLiveModel.Article) articles.get(pos)).getDate() != null && !((NewsLiveModel.Article) articles.get(pos)).getDate().isEmpty()) {
                    holder.dateText.setText(AppUtils.getTimeAgo(((NewsLiveModel.Article) articles.get(pos)).getDate()));
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }

                // The title and the description are each decoded from HTML and trimmed; a null
                // description is treated as empty.
                String title = String.valueOf(Html.fromHtml(((NewsLiveModel.Article) articles.get(pos)).getTitle().trim()));
                String desc = "";

                if (((NewsLiveModel.Article) articles.get(pos)).getShortDesc() != null) {
                    desc = String.valueOf(Html.fromHtml(((NewsLiveModel.Article) articles.get(pos)).getShortDesc().trim()));
                }

                // The title's length is measured after its own HTML decoding. The joined string is
                // then parsed again, turning "<br>" into a line break. Spans up to title.length()
                // style the title, and the rest, from the break on, styles the description. For a
                // title "Hello" the title spans cover 0 to 5. titleEnd caps that at the text length, as
                // the second parse can shrink the title: "&lt;b&gt;x" gives "<b>x", then "x".
                SpannableString spannableString = new SpannableString(Html.fromHtml(title + "<br>" + desc));
                int titleEnd = Math.min(title.length(), spannableString.length());

                // The title range gets a dark colour, the textScale size and a monospace face. The
                // range from titleEnd to the end gets grey, 0.9 size and sans-serif.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new RelativeSizeSpan(textScale), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new CustomTypefaceSpan("", Typeface.MONOSPACE), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), titleEnd, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new RelativeSizeSpan(0.9f), titleEnd, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), titleEnd, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.titleText.setText(spannableString);

                // A thumbnail loads only for a non-empty URL. Otherwise the image view is hidden,
                // so a recycled row does not show an earlier row's picture.
                if (((NewsLiveModel.Article) articles.get(pos)).getThumb() != null && !((NewsLiveModel.Article) articles.get(pos)).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImageNoFade(((NewsLiveModel.Article) articles.get(pos)).getThumb(), holder.thumbnail);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);
                }

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen receives the shared headerModel and the article index,
                        // which is position - 1.
                        openNewsDetail(position - 1, headerModel);
                    }
                });
            } else if (getItemViewType(position) == viewTypeMobile) {

                int pos = position - 1;

                NewsMobileViewHolder holder = (NewsMobileViewHolder) viewHolder;
                holder.dateText.setVisibility(View.VISIBLE);

                if (((NewsLiveModel.Article) articles.get(pos)).getaType().equals("1")) {
                    holder.dateText.setText(getResources().getString(R.string.editorial_pick));
                } else if (((NewsLiveModel.Article) articles.get(pos)).getaType().equals("2")) {
                    holder.dateText.setText(getResources().getString(R.string.evrorex_trending));
                } else if (((NewsLiveModel.Article) articles.get(pos)).getDate() != null && !((NewsLiveModel.Article) articles.get(pos)).getDate().isEmpty()) {
                    holder.dateText.setText(AppUtils.getTimeAgo(((NewsLiveModel.Article) articles.get(pos)).getDate()));
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }

                // The mobile layout shows only the decoded title, with no description and no extra
                // spans.
                holder.titleText.setText(Html.fromHtml(((NewsLiveModel.Article) articles.get(pos)).getTitle()));

                if (((NewsLiveModel.Article) articles.get(pos)).getThumb() != null && !((NewsLiveModel.Article) articles.get(pos)).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImageNoFade(((NewsLiveModel.Article) articles.get(pos)).getThumb(), holder.thumbnail);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);
                }

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openNewsDetail(position - 1, headerModel);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (articles != null) {
                return articles.size() + 1;
            } else {
                return 0;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            // Only the three view types handled here are produced by getItemViewType, so the
            // holder is set for every type this adapter reports.
            RecyclerView.ViewHolder holder = null;

            if (viewType == viewTypeVideos) {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_related_videos_list, viewGroup, false);
                holder = new VideoListViewHolder(itemView);
            } else if (viewType == viewTypeMobile) {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_mobile_list_item, viewGroup, false);
                holder = new RelatedTopicActivity.NewsMobileViewHolder(itemView);
            } else if (viewType == viewTypeTab) {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_tab_list_item, viewGroup, false);
                holder = new RelatedTopicActivity.NewsTabViewHolder(itemView);
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {

            // Only screen type "1" uses the mobile row layout; every other value uses the tab
            // layout.
            if (position == 0) {
                return viewTypeVideos;
            } else if (screenType.equalsIgnoreCase("1")) {
                return viewTypeMobile;
            } else {
                return viewTypeTab;
            }
        }
    }

    /**
     * Feeds the horizontal video row from videoItems, one card per item.
     */
    private class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            if (videoItems != null) {
                return videoItems.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

            RelatedTopicActivity.VideoViewHolder holder = (RelatedTopicActivity.VideoViewHolder) viewHolder;

            holder.titleText.setText(((YouTubeModel.Items) videoItems.get(position)).getSnippet().getTitle());

            // Only the high-resolution thumbnail URL is checked; when it is null, the image view
            // is left unchanged.
            if(((YouTubeModel.Items) videoItems.get(position)).getSnippet().getThumbnails().getHigh().getUrl()!=null){
                imageLoader.loadImageNoFade(((YouTubeModel.Items) videoItems.get(position)).getSnippet().getThumbnails().getHigh().getUrl(), holder.thumbnail);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the video screen with the title and, under "url", the video id. The
                    // tap is logged as a video view inside a Flurry session that is started and
                    // ended around the log call.
                    Intent intent = new Intent(RelatedTopicActivity.this, YouTubeVideoActivity.class);

                    intent.putExtra("title", ((YouTubeModel.Items) videoItems.get(position)).getSnippet().getTitle());
                    intent.putExtra("url", ((YouTubeModel.Items) videoItems.get(position)).getId().getVideoId());
                    FlurryAgent.onStartSession(RelatedTopicActivity.this);
                    new FlurryTracker(RelatedTopicActivity.this).logVideo(((YouTubeModel.Items) videoItems.get(position)).getSnippet().getTitle());
                    FlurryAgent.onEndSession(RelatedTopicActivity.this);

                    startActivity(intent);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.universal_search_video, viewGroup, false);

            return (new RelatedTopicActivity.VideoViewHolder(itemView));
        }
    }

    // Item decoration
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The video row at position 0 keeps zero offsets. Every other row gets the horizontal
            // spacing on its left and right and the vertical spacing on its top and bottom.
            if (parent.getChildAdapterPosition(view) == 0) {

            } else {
                outRect.top = verticalSpacing;
                outRect.bottom = verticalSpacing;
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            }
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleText;
        LinearLayout itemLayout;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.youtube_video_image);
            titleText = itemView.findViewById(R.id.youtube_video_title);
            itemLayout = itemView.findViewById(R.id.related_video_item_layout);
        }
    }

    /**
     * The row at position 0 hosts its own horizontal RecyclerView of videos. Each time this holder
     * is created, it builds a new VideosAdapter and stores it in videosAdapter, which
     * loadRelatedVideos notifies when more videos arrive.
     */
    private class VideoListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView videoList;

        public VideoListViewHolder(@NonNull View itemView) {
            super(itemView);

            videoList = itemView.findViewById(R.id.related_video_list);
            final LinearLayoutManager manager = new LinearLayoutManager(RelatedTopicActivity.this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);

            videoList.setLayoutManager(manager);
            videoList.addItemDecoration(new UniformSpacingDecoration());
            videoList.setAdapter(videosAdapter = new VideosAdapter());

            videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    final int visibleItemCount = videoList.getChildCount();
                    final int totalVideoCount = manager.getItemCount();
                    final int firstVisible = manager.findFirstVisibleItemPosition();

                    boolean loadMore = false;

                    // When the last video card is on screen and no video request is running,
                    // loadMoreVideos asks for the next page. For example, with 3 cards visible
                    // from position 17 of 20, 3 + 17 == 20 triggers it.
                    if (!isLoadingVideos) {
                        if ((visibleItemCount + firstVisible) == totalVideoCount) {
                            loadMore = true;
                        }

                        if (loadMore) {
                            loadMoreVideos();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests the next video page only when the previous response supplied a token. No news model
     * is passed, since by then the adapter already exists.
     */
    private void loadMoreVideos() {
        if (nextPageToken != null && !nextPageToken.isEmpty()) {
            loadRelatedVideos(null, keyword, nextPageToken);
        }
    }

    /**
     * Gives equal spacing on all four sides of each video card, computed once per instance in the
     * initialiser.
     */
    public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        {
            spacing = (int) AppUtils.scaleToDensity(4, RelatedTopicActivity.this);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.right = spacing;
            outRect.left = spacing;
        }
    }

    /**
     * Row views for the tab layout; titleText holds both the title and the description.
     */
    private class NewsTabViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView dateText;
        private TextView titleText;
        CardView container;

        public NewsTabViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.subImg_type_two);
            dateText = itemView.findViewById(R.id.date_type_two);
            titleText = itemView.findViewById(R.id.subTitle_type_two);
            container = itemView.findViewById(R.id.news_tab_list_container);
        }
    }

    /**
     * Row views for the mobile layout.
     */
    private class NewsMobileViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView dateText;
        private TextView titleText;
        private CardView container;

        public NewsMobileViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.subImg);
            dateText = itemView.findViewById(R.id.date);
            titleText = itemView.findViewById(R.id.subTitle);
            container = itemView.findViewById(R.id.mobile_news_item_container);
        }
    }

    /**
     * Fetches one news page on a background task, using the keyword, the language and the page
     * string. Without an active network it only hides the progress overlay. It then shows the
     * full-screen failure layout if nothing is loaded yet, or a snackbar once a list is on screen.
     */
    private void loadNewsByCategory(final String keyword, String language, String nextURL) {
        if (AppUtils.hasActiveTransport(RelatedTopicActivity.this)) {

            final String url = nextURL;

            new CoroutineAsyncTask<String, Void, NewsLiveModel>("getNewsForCategories") {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();

                    // Marking the request as busy here stops the scroll listener from sending a
                    // duplicate.
                    isLoading = true;
                    displayProgress();
                }

                @Override
                public NewsLiveModel doInBackground(String... strings) {

                    // The service is created lazily on the background thread and reused for later
                    // pages.
                    if (newsApi == null) {
                        newsApi = ApiServiceFactory.cdnLiveService();
                    }

                    // The string array holds the keyword, language and page, in the order passed
                    // to execute; the other two arguments are empty strings.
                    Call<NewsLiveModel> apiCall = newsApi.getCategoryArticlesbyPage(strings[0], "" , strings[1] , "", strings[2]);

                    try {
                        // Any exception is printed and turns into a null result, which
                        // onPostExecute treats as a failure; a response that is not successful
                        // also gives a null body.
                        NewsLiveModel model = apiCall.execute().body();

                        return model;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                public void onPostExecute(NewsLiveModel model) {
                    super.onPostExecute(model);

                    if (model != null) {
                        // On the first page no adapter exists yet, so the video request builds it
                        // and also clears isLoading and the overlay. Later pages are appended and
                        // shown directly.
                        if (recyclerView.getAdapter() == null) {
                            loadRelatedVideos(model, keyword, nextPageToken);
                        } else {
                            newsAdapter.addArticles(model);
                            adapterWrapper.notifyDataSetChanged();
                            isLoading = false;

                            hideProgress();
                        }

                        // The response's next flag controls paging. "1" advances nextPage, so page
                        // "0" is followed by "1"; any other value sets -1 and ends paging.
                        if (model.getNext().equalsIgnoreCase("1")) {
                            nextPage++;
                        } else {
                            nextPage = -1;
                        }
                    } else {
                        // On failure, loading is cleared and nextPage is unchanged, so once a list
                        // is shown a later scroll to the end can request the same page again.
                        isLoading = false;
                        hideProgress();
                    }
                }
            }.execute(keyword, language, url);
        } else {
            hideProgress();

            // A missing adapter means nothing has been shown yet, so the list is replaced by the
            // failure layout.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setVisibility(View.GONE);
                internetFailureLayout.setVisibility(View.VISIBLE);
            } else {
                showNoInternetMessage();
            }
        }
    }

    /**
     * Fetches a page of videos for the query and appends them to videoItems. When called from the
     * first news response, it also builds and attaches the news adapter. It does this even if the
     * video request failed, so the articles still appear with an empty video row.
     */
    private void loadRelatedVideos(final NewsLiveModel model, String query, String pageToken) {

        // This local hides the field of the same name; the field is updated explicitly through
        // RelatedTopicActivity.this once the response arrives.
        final String nextPageToken = pageToken;
        new CoroutineAsyncTask<String, Void, YouTubeModel>("getRelatedVideos") {
            @Override
            public void onPreExecute() {
                super.onPreExecute();

                isLoadingVideos = true;
            }

            @Override
            public YouTubeModel doInBackground(String... strings) {
                if (videoApi == null) {
                    videoApi = ApiServiceFactory.googleApisService();
                }

                // The array holds the query and the page token, in the order passed to execute; an
                // empty token asks for the first page. The remaining arguments are fixed.
                Call<YouTubeModel> apiCall = videoApi.getYouTubeVideos(strings[0], "snippet", "20", "video", "", strings[1]);

                try {
                    YouTubeModel model = apiCall.execute().body();

                    return model;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(YouTubeModel youTubeModel) {
                super.onPostExecute(youTubeModel);
                if (youTubeModel != null) {
                    // The new token replaces the old one; if it is null or empty, loadMoreVideos
                    // stops requesting.
                    RelatedTopicActivity.this.nextPageToken = youTubeModel.getNextPageToken();
                    for (int i = 0; i < youTubeModel.getItems().size(); i++) {
                        videoItems.add(youTubeModel.getItems().get(i));
                    }
                }

                // Checked again here because this task may be the one that attaches the adapter.
                // With no adapter it builds one from the news model; otherwise it refreshes the
                // video row.
                if (recyclerView.getAdapter() == null) {
                    if (model != null) {
                        newsAdapter = new NewsAdapter();
                        newsAdapter.addArticles(model);

                        adapterWrapper = new FooterLoadingAdapter(newsAdapter);
                        recyclerView.setAdapter(adapterWrapper);
                        isLoading = false;
                    }
                } else {
                    videosAdapter.notifyDataSetChanged();
                }

                isLoadingVideos = false;

                hideProgress();
            }
        }.execute(query, nextPageToken);
    }

    private void showNoInternetMessage() {
        // Show a network error message to the user (snackbar)
        Snackbar snackbar;
        snackbar = Snackbar.make(findViewById(R.id.related_activity_main), getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Hands the detail screen the shared first-page model, the tapped article index and the
     * current language; the remaining extras are fixed values.
     */
    private void openNewsDetail(int position, NewsLiveModel model) {

        Intent intent = new Intent(RelatedTopicActivity.this, DetailedNewsActivity.class);
        intent.putExtra("newsModel", model);
        intent.putExtra("categoryId", "");
        intent.putExtra("tappedPosition", position);
        intent.putExtra("language", language);
        intent.putExtra("loadedCount", -1);
        intent.putExtra("fragmentPosition", 1);

        startActivity(intent);
    }

    /**
     * Fades the content back to full opacity and the overlay out over the long animation time,
     * hiding the overlay only when its fade ends.
     */
    private void hideProgress() {
        rootLayout.animate().alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        animateLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades the content to invisible on first load, when there is nothing to show behind the
     * overlay, and to half opacity when a list is already shown. Meanwhile the overlay fades in
     * over the short animation time.
     */
    private void displayProgress() {
        if (recyclerView.getAdapter() == null) {
            rootLayout.animate().alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
        } else {
            rootLayout.animate().alpha(0.50f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
        }

        animateLayout.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Handles a new keyword delivered to an instance that already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        keyword = intent.getStringExtra("keyword");

        if(keyword != null && !keyword.isEmpty())
        {
            // headerText is null only if initViews never ran, as when the activity first started
            // without a keyword. In that case a full setup runs, and it also starts loading.
            if(headerText == null)
            {
                initViews();
                return;
            }
            headerText.setText(keyword.toUpperCase());
            // Paging state and videos are reset, so the new keyword starts from page "0" with an
            // empty video token.
            nextPage = 0;
            nextPageToken = "";
            videoItems.clear();

            // Removing the adapter makes the next news response take the first-load path, which
            // fetches videos again and builds a new adapter.
            if(recyclerView.getAdapter() != null)
            {
                recyclerView.setAdapter(null);
            }

            loadNewsByCategory(keyword, language, "0");
        }
    }
}
