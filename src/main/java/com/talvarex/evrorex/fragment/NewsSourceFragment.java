/*
 * Shows the articles of one news source as a tab strip over a swipeable pager, with one page per
 * top-level category of that source. onCreate settles the source id and the fromWhere flag from
 * saved state, the host intent or the arguments. When a network transport is active, onCreateView
 * binds the views and calls loadSourceFeeds, whose response fills the shared categories list and
 * then calls populateTabs. populateTabs puts MyPagerAdapter over that same list, and each page it
 * builds fetches its category's articles and shows them through NewsLiveAdapter. Tapping an
 * article opens DetailedNewsActivity with the whole article model and the tapped index.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.DetailedNewsActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetCategoriesFeeds;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.NewsSourceFeedModel;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CustomTypefaceSpan;
import com.talvarex.evrorex.utils.ImageLoader;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewsSourceFragment extends Fragment {

    private LinearLayout backButton;
    /**
     * Resource string read in onCreate. "1" selects the mobile row layout, padding and spacing,
     * and any other value selects the tablet ones.
     */
    private String screenType;
    private ImageLoader imageLoader;
    /**
     * Source id sent with both requests. It keeps this default only when saved state, the intent
     * and the arguments all fail to supply one.
     */
    private String feedId = "5";
    /**
     * internetFailureLayout replaces the tabs and pager when the device is offline or the category
     * request fails or comes back empty. animationLayout is shown while the category list loads.
     */
    private RelativeLayout internetFailureLayout, animationLayout;
    private ViewPager sourceViewPager;
    private TabLayout tabLayout;
    /**
     * Size factor for the title in tablet rows. instantiateItem sets it to 1.15 for screen type
     * "3" and 1.1 for "2", and it is read only when binding tablet rows.
     */
    private float textScale;
    /**
     * Raw list holding GetCategoriesFeeds items, refilled on each category response. The pager
     * adapter keeps a reference to this same list object, so refilling it changes what the adapter
     * reads.
     */
    private List categories = new ArrayList();
    /**
     * A value of 1 selects the magazine tab colours in onCreateView. The value is also passed on
     * to the detail screen and saved across recreation.
     */
    private int fromWhere = 0;

    public NewsSourceFragment() {

    }

    /**
     * Fades the content fully in and the loading view out over the long animation time. The
     * loading view is set to GONE only in the end callback, once its fade has finished, so it
     * stops taking layout space only after it has faded.
     */
    private void fadeInContent(final View contentView, final View animateView) {
        // getResources needs an attached fragment, so a call made after detach returns here before
        // touching resources.
        if (!isAdded())
            return;
        contentView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        animateView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animateView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs the reverse of fadeInContent over the short animation time. The content dims to 30%
     * opacity instead of vanishing, so it stays faintly visible behind the loading view, which
     * fades to full opacity and is marked VISIBLE in the end callback.
     */
    private void fadeOutContent(final View contentView, final View animateView) {
        contentView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        animateView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animateView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the source's category tree. The network check makes this a no-op when offline, and
     * onCreateView already shows the failure view in that case.
     */
    private void loadSourceFeeds() {
        if (!AppUtils.hasActiveTransport(getActivity()))
            return;
        // On Android, Retrofit's enqueue runs the call off the main thread and delivers both
        // callbacks on the main thread, so the views can be changed directly inside them.
        Call<NewsSourceFeedModel> getSourceFeeds = ApiServiceFactory.newsFeedsService().getSourceFeeds(feedId);

        getSourceFeeds.enqueue(new retrofit2.Callback<NewsSourceFeedModel>() {
            @Override
            public void onFailure(Call<NewsSourceFeedModel> call, Throwable t) {
                t.printStackTrace();
                internetFailureLayout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                sourceViewPager.setVisibility(View.GONE);
                animationLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<NewsSourceFeedModel> call, retrofit2.Response<NewsSourceFeedModel> response) {
                // The response may arrive after the fragment has been detached, and returning here
                // leaves its views untouched.
                if (!isAdded())
                    return;
                // A missing body or an empty category list is shown the same way as a network
                // error.
                if (response == null || response.body() == null || response.body().getCategory() == null || response.body().getCategory().size() <= 0) {
                    internetFailureLayout.setVisibility(View.VISIBLE);
                    animationLayout.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                    sourceViewPager.setVisibility(View.GONE);
                } else {
                    // Only categories without sub-categories become tabs
                    categories.clear();
                    // For categories A (no subs), B (two subs) and C (no subs), the list becomes A
                    // then C. Tab index and page index i therefore both map to categories.get(i).
                    // getSub() must be non-null for every category.
                    for (int i = 0; i < response.body().getCategory().size(); i++) {
                        if (response.body().getCategory().get(i).getSub().size() == 0)
                            categories.add(response.body().getCategory().get(i));
                    }
                    // populateTabs hides the failure view and shows the tabs and pager before the
                    // loading view is hidden on the next line.
                    populateTabs();
                    animationLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the whole NewsLiveModel of the tab together with the tapped index, rather than a
     * single article. It also passes the fixed language "en", an empty category id and fromWhere.
     */
    private void openDetailedNews(int tapped, NewsLiveModel cat_model) {
        Intent intent_details= new Intent(getActivity(), DetailedNewsActivity.class);
        intent_details.putExtra("newsModel",cat_model);
        intent_details.putExtra("language","en");
        intent_details.putExtra("tappedPosition", tapped);
        intent_details.putExtra("fromWhere",fromWhere);
        intent_details.putExtra("categoryId","");
        getActivity().startActivity(intent_details);

    }

    /**
     * Adds spacing above and below every row, so two neighbouring rows sit 2×spacing apart, and
     * gives the first row 2×spacing on top to match. With spacing 3, the first row gets 6 above
     * and 3 below, later rows get 3 and 3, and every gap is 6.
     */
    public class MobileSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public MobileSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For a view being removed, getChildAdapterPosition can return NO_POSITION (-1), and
            // that case falls to the else branch.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    /**
     * Uses the same offset rule as MobileSpacingDecoration. It is built with spacing 4 instead of
     * 3, so tablet rows sit 8 apart and the first row starts 8 below the top.
     */
    public class TabletSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public TabletSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so screenType is already set before any page or row is built.
        screenType = getActivity().getResources().getString(R.string.screen_type);

        // Resolves feedId and fromWhere in priority order. Saved state comes first, so a recreated
        // fragment keeps its source, then a "feedId" extra on the host activity's intent, then the
        // fragment arguments.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getString("feedId");
            fromWhere = savedInstanceState.getInt("fromWhere");
        } else if(getActivity().getIntent()!=null && getActivity().getIntent().hasExtra("feedId")) {
            feedId = getActivity().getIntent().getStringExtra("feedId");
            // fromWhere is taken from the intent only when the intent also carries feedId, and a
            // missing fromWhere extra gives 0.
            fromWhere = getActivity().getIntent().getIntExtra("fromWhere",0);
        }
        else if (getArguments() != null) {
            feedId = getArguments().getString("feedId");
            fromWhere = getArguments().getInt("fromWhere",0);
        }

        // One loader serves every row of every page.
        imageLoader = new ImageLoader(getContext());
    }
    /**
     * Builds one page view per category. The key object of each page is its root view, which
     * destroyItem and isViewFromObject compare against.
     */
    public class MyPagerAdapter extends androidx.viewpager.widget.PagerAdapter {


        /**
         * Shadows the fragment's field of the same name. Inside this adapter, including the task
         * in instantiateItem, categories means this list.
         */
        private List<GetCategoriesFeeds> categories;

        private LayoutInflater inflater;

        public MyPagerAdapter(FragmentManager manager, List<GetCategoriesFeeds> categories) {
            this.categories = categories;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Builds the article list page for the given category and adds it to the container.
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflating with a null parent leaves out the container's layout params. The view is
            // attached later with addView.
            View layoutView = inflater.inflate(R.layout.source_fragment, null);
            final RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.mSourceRecycleView);


            // A one-span GridLayoutManager is a LinearLayoutManager subclass, so the cast holds
            // and the list is a single vertical column.
            RecyclerView.LayoutManager llm = new GridLayoutManager(getActivity(), 1);
            ((LinearLayoutManager) llm).setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.smoothScrollToPosition(position);
            int padding;
            // Side padding depends on screen type: 50, 25 and 10 density-scaled units for "3", "2"
            // and "1". Any other value keeps the layout's own padding, and textScale is set only
            // for "3" and "2".
            if (screenType.equalsIgnoreCase("3")) {
                padding = (int) AppUtils.scaleToDensity(50, getActivity());
                recyclerView.setPadding(padding, 0, padding, 0);
                textScale = 1.15f;
            } else if (screenType.equalsIgnoreCase("2")) {
                padding = (int) AppUtils.scaleToDensity(25, getActivity());
                recyclerView.setPadding(padding, 0, padding, 0);
                textScale = 1.1f;

            } else if (screenType.equalsIgnoreCase("1")){
                padding = (int) AppUtils.scaleToDensity(10, getActivity());
                recyclerView.setPadding(padding, 0, padding, 0);
            }

            // Each page is a fresh inflate, so every page's list gets exactly one decoration.
            if(screenType.equalsIgnoreCase("1")) {
                recyclerView.addItemDecoration(new MobileSpacingDecoration((int) AppUtils.scaleToDensity(3, getActivity())));
            }
            else {
                recyclerView.addItemDecoration(new TabletSpacingDecoration((int) AppUtils.scaleToDensity(4, getActivity())));
            }
            final FrameLayout animationLayout = (FrameLayout) layoutView.findViewById(R.id.source_list_animate_layout);
            // onPreExecute dims the list behind the page's loading view, and doInBackground queues
            // the article request for this page's category. The Retrofit response reaches
            // onProgressUpdate through publishProgress, which builds the list adapter there, and
            // onPostExecute fades the list back in.
            new CoroutineAsyncTask<Integer, NewsLiveModel, Void>("mSourceListView") {

                @Override
                public Void doInBackground(Integer... params) {
                    // Returns without making a request when the fragment is detached or offline,
                    // and the list then gets no adapter.
                    if (!isAdded() || !AppUtils.hasActiveTransport(getActivity()))
                        return null;
                    // position is the page index, so categories.get(position) is the category
                    // whose tab sits at that index.
                    Call<NewsLiveModel> getSourceArticles = ApiServiceFactory.newsFeedsService().getLiveSource(feedId, categories.get(position).getId());

                    getSourceArticles.enqueue(new retrofit2.Callback<NewsLiveModel>() {
                        @Override
                        public void onFailure(Call<NewsLiveModel> call, Throwable t) {
                            t.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call<NewsLiveModel> call, retrofit2.Response<NewsLiveModel> response) {
                            // Only the body is checked here, so getArticles() must be non-null for
                            // the loop below.
                            if (!isAdded() || response.body() == null)
                                return;

                            // Stamps each article with this source's id and an empty source name,
                            // so the models later passed to the detail screen carry the source id.
                            for( int i=0; i<response.body().getArticles().size(); i++ ){
                                response.body().getArticles().get(i).setSrc_id(feedId);
                                response.body().getArticles().get(i).setSrcname("");
                            }
                            // values[0] in onProgressUpdate is this body.
                            publishProgress(response.body());
                        }
                    });
                    return null;
                }

                @Override
                public void onProgressUpdate(NewsLiveModel... values) {
                    super.onProgressUpdate(values);

                    // Each response installs a new adapter instead of updating an old one. The row
                    // adapter is wrapped in adapters.FooterLoadingAdapter.
                    NewsLiveAdapter adapter = new NewsLiveAdapter(getActivity(), values[0]);
                    recyclerView.setAdapter(new adapters.FooterLoadingAdapter(adapter));
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // Runs before the request, so the loading view covers the page while the
                    // request is pending.
                    fadeOutContent(recyclerView, animationLayout);
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    fadeInContent(recyclerView, animationLayout);
                }

            }.execute(new Integer[]{position});


            container.addView(layoutView);

            return layoutView;
        }

        // Removes the page view from its container.
        @Override
        public void destroyItem(ViewGroup container, int position,
                      Object object) {
            // The cast expects the root of source_fragment to be a FrameLayout, the same view
            // instantiateItem returned.
            container.removeView((FrameLayout) object);
        }

        @Override
        public int getCount() {
            // Equals the number of tabs, because both come from the same list.
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are set in populateTabs from the category names, so pages carry no title
            // of their own.
            return "";
        }

        // Returns true if the given page view belongs to the given object.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (FrameLayout) object;
        }

    }

    /**
     * Binds the articles of one NewsLiveModel as rows. The row layout, holder and styling depend
     * only on screenType.
     */
    private class NewsLiveAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        private NewsLiveModel LiveModel;

        private Context _context;


        public NewsLiveAdapter(Context context, NewsLiveModel liveModel) {
            _context = context;
            LiveModel = liveModel;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // 1 = mobile list item, 2 = tablet list item
        @Override
        public int getItemViewType(int position) {


            // screenType does not change for the fragment, so every row of an adapter has the same
            // type.
            if(screenType.equalsIgnoreCase("1")){
                return 1;
            }else {
                return 2;
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any type other than 2 gets the mobile layout.
            if(viewType==2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_list_item, parent, false);
                return new TabViewHolder(v);
            }else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_list_item, parent, false);
                return new MobileViewHolder(v);
            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Checks the view type again instead of the holder class. Both depend only on
            // screenType, so the cast matches the holder made in onCreateViewHolder.
            if(getItemViewType(position)==1){
                final MobileViewHolder mViewHolder = (MobileViewHolder) holder;

                // A missing or empty date hides the date view, so a recycled row does not keep an
                // earlier row's date.
                if (LiveModel.getArticles().get(position).getAddeddate() != null && !LiveModel.getArticles().get(position).getAddeddate().isEmpty()) {
                    mViewHolder.dateView.setText(AppUtils.getTimeAgo(LiveModel.getArticles().get(position).getAddeddate()));
                    mViewHolder.dateView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.dateView.setVisibility(View.GONE);
                }

                // Mobile rows show only the HTML-decoded title and no description.
                mViewHolder.titleView.setText(Html.fromHtml(LiveModel.getArticles().get(position).getTitle()));


                // A null or empty thumbnail URL hides the image, so a recycled row does not show
                // an earlier image.
                if (LiveModel.getArticles().get(position).getThumb() != null && !LiveModel.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImageNoFade(LiveModel.getArticles().get(position).getThumb(), mViewHolder.image);
                    mViewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.image.setVisibility(View.GONE);
                }

                mViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time, so the index sent is where the
                        // article sat when the row was bound.
                        openDetailedNews(position,LiveModel);
                    }
                });

            }else{

                final TabViewHolder mViewHolder = (TabViewHolder) holder;

                if (LiveModel.getArticles().get(position).getAddeddate() != null && !LiveModel.getArticles().get(position).getAddeddate().isEmpty()) {
                    mViewHolder.dateView.setText(AppUtils.getTimeAgo(LiveModel.getArticles().get(position).getAddeddate()));
                    mViewHolder.dateView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.dateView.setVisibility(View.GONE);
                }
                // Title and description are each HTML-decoded to plain text, joined with "<br>"
                // and decoded again, so the title fills [0, titleString.length()) and the
                // description starts at that offset. For example, title "Hi" and description "Yo"
                // give "Hi\nYo", with the title at 0–2 and the rest at 2–6.
                // titleEnd caps that offset at the text length, as the second decode can shrink
                // the title: "&lt;b&gt;x" gives "<b>x", then "x".
                String titleString = String.valueOf(Html.fromHtml(LiveModel.getArticles().get(position).getTitle().trim()));
                // A missing short description becomes an empty string, which leaves only the title
                // and a line break.
                String descString = LiveModel.getArticles().get(position).getShortDesc() != null ? String.valueOf(Html.fromHtml(LiveModel.getArticles().get(position).getShortDesc().trim())) : "";
                SpannableString spannable = new SpannableString(Html.fromHtml(titleString+"<br>"+descString));
                int titleEnd = Math.min(titleString.length(), spannable.length());
                // Title styled first, short description after it
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, titleEnd, 0);
                // Scales the title by textScale, for example 1.15 on screen type "3".
                spannable.setSpan(new RelativeSizeSpan(textScale), 0, titleEnd, 0);
                spannable.setSpan(new CustomTypefaceSpan("", Typeface.MONOSPACE), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The description spans run from titleEnd to the end of the text, so the line
                // break and everything after it get the grey colour, 0.9 size and sans-serif face.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), titleEnd, spannable.length(), 0);
                spannable.setSpan(new RelativeSizeSpan(0.9f), titleEnd, spannable.length(), 0);
                spannable.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), titleEnd, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mViewHolder.titleView.setText(spannable);

                if (LiveModel.getArticles().get(position).getThumb() != null && !LiveModel.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImageNoFade(LiveModel.getArticles().get(position).getThumb(), mViewHolder.image);
                    mViewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.image.setVisibility(View.GONE);
                }

                mViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailedNews(position,LiveModel);
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // Row count equals the article count, so getArticles() must be non-null.
            return LiveModel.getArticles().size();
        }

        /**
         * Holds the views of news_mobile_list_item by their ids, with the card as the click
         * target.
         */
        public class MobileViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView dateView;
            private TextView titleView;
            private CardView container;


            public MobileViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.subImg);
                dateView = (TextView) itemView.findViewById(R.id.date);
                titleView = (TextView) itemView.findViewById(R.id.subTitle);
                container = (CardView) itemView.findViewById(R.id.mobile_news_item_container);
            }
        }

        /**
         * Holds the views of news_tab_list_item through its _type_two ids, again with the card as
         * the click target.
         */
        public class TabViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView dateView;
            private TextView titleView;
            CardView container;


            public TabViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.subImg_type_two);
                dateView = (TextView) itemView.findViewById(R.id.date_type_two);
                titleView = (TextView) itemView.findViewById(R.id.subTitle_type_two);
                container =  (CardView) itemView.findViewById(R.id.news_tab_list_container);
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the fragment system attaches the returned
        // view.
        View layout = inflater.inflate(R.layout.source_article, null);
        FrameLayout frame = (FrameLayout) layout.findViewById(R.id.mFrameSourceArticle);
        frame.setVisibility(View.GONE);

        tabLayout = (TabLayout) layout.findViewById(R.id.sourceTabLyout);
        sourceViewPager = (ViewPager) layout.findViewById(R.id.viewpager_source);
        backButton = (LinearLayout) layout.findViewById(R.id.mLinearSource_BackButton);
        animationLayout = (RelativeLayout) layout.findViewById(R.id.source_article_animation_layout);
        internetFailureLayout = (RelativeLayout) layout.findViewById(R.id.source_article_internet_failure);

        // fromWhere 1 selects magColor with magazineAscentColor, and every other value selects
        // newsColor with newsAscentColor.
        if (fromWhere == 1) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.magColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.magazineAscentColor));
        } else {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.newsColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.newsAscentColor));
        }
        // When offline at creation, the failure view replaces the tabs and pager and no request is
        // made. Otherwise the loading view stays up until loadSourceFeeds gets a response.
        if (!AppUtils.hasActiveTransport(getActivity())) {
            internetFailureLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            sourceViewPager.setVisibility(View.GONE);
        } else {
            animationLayout.setVisibility(View.VISIBLE);
            loadSourceFeeds();
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the two keys onCreate reads first, so a recreated fragment reloads the same
        // source.
        outState.putString("feedId", feedId);
        outState.putInt("fromWhere", fromWhere);
    }

    /**
     * Builds one tab per category in list order and puts a new pager adapter over the same list,
     * so tab i and page i show categories.get(i).
     */
    public void populateTabs() {
        // Clears tabs left from an earlier call before adding new ones.
        tabLayout.removeAllTabs();
        for (int i = 0; i < categories.size(); i++) {
            // The raw list requires a cast, and every element is a GetCategoriesFeeds added in
            // loadSourceFeeds.
            tabLayout.addTab(tabLayout.newTab().setText(((GetCategoriesFeeds)categories.get(i)).getName()));
        }
        internetFailureLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        sourceViewPager.setVisibility(View.VISIBLE);
        sourceViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), categories));
        // Swipes select the matching tab through this listener, and tab taps move the pager
        // through the listener below. Together they keep the tab index and page index equal.
        sourceViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                sourceViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab arg0) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {

            }

        });
    }

}
