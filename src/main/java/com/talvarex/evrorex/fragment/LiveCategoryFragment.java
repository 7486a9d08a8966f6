/*
 * Shows one category page of the live news pager as a card list, fetching news pages in a
 * CoroutineAsyncTask and falling back to a copy cached on disk when there is no network. Position
 * 0 in the pager asks for top news and every other position asks for its category's articles. Each
 * page is handed to newsModel, pushed to the pager adapter, and shown through NewsAdapter wrapped
 * in a FooterLoadingAdapter, with row layouts chosen by the screen_type resource. loadedCount is
 * the page to fetch next, and the loading flag gates scroll-triggered loads. Pull-to-refresh
 * restarts both from page 0. A tap writes newsModel to the category's news file and opens
 * DetailedNewsActivity with that file's path.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.DetailedNewsActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.NewsListItem;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CustomTypefaceSpan;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.flurry.android.FlurryAgent;

import app.adapters.LiveCategoryPagerAdapter;

import adapters.FooterLoadingAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class LiveCategoryFragment extends Fragment {

    /**
     * Spacing for phone layouts: the first row gets double space above it and single space below,
     * and every other row gets single space on both sides. With a spacing of 3, the first row is
     * offset 6 above and 3 below, and later rows 3 above and 3 below.
     */
    public class MobileItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public MobileItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            }  else{
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    /**
     * Same spacing rule as MobileItemDecoration, used for every screen type except "1".
     * onCreateView builds it with a density-scaled spacing of 4 instead of 3.
     */
    public class TabItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public TabItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            }  else{
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    private FrameLayout animateLayout;
    private LinearLayoutManager layoutManager;
    private NewsAdapter adapter;
    /**
     * Set in onPreExecute and cleared by showNews or by a failed fetch, so a scroll cannot start a
     * second page load while one is running.
     */
    private boolean loading;
    private ApiServices apiServices;
    private ImageLoader imageLoader;
    private FooterLoadingAdapter wrapperAdapter;
    private ActionCallbacks actionCallbacks;
    private ViewPager viewPager;
    private RecyclerView newsRecycler;
    private RelativeLayout failureLayout;
    private String countryCode;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Read from the screen_type resource. "1" selects phone layouts, "2" large tablet layouts, and
     * any other value extra-large ones; it also sets padding and text scale in applyScreenType.
     */
    private String screenType;
    private String categoryId;
    /**
     * This fragment's index in the pager. Index 0 fetches top news instead of category articles,
     * and the value is also passed to the detail screen as "fragmentPosition".
     */
    private int position;
    /**
     * Pager index that is visible when this fragment is created; when it differs from position,
     * showNews delays attaching the adapter.
     */
    private int visiblePosition;
    /**
     * Page number to fetch next, or -1 once a response reports no further page. It starts from the
     * "count" argument, is reset to 0 on refresh, and scroll loads only run while it is above 0.
     */
    private int loadedCount;
    /**
     * Model passed in as "newLiveModel"; each fetched page is added to it. It is written to disk
     * before opening the detail screen, and a non-empty model lets the first load skip the
     * network.
     */
    private NewsLiveModel newsModel;
    private String userLanguage;
    /**
     * Relative size of titles in tablet rows: 1.0 for screen type "1", 1.1 for "2" and 1.15 for
     * "3", set in applyScreenType before any row is bound.
     */
    private float textScale;
    private final int zerothMobileType = 0;
    private final int zerothXlargeType = 1;
    private final int mobileListType = 3;
    private final int zerothLargeType = 4;
    private final int tabListType = 5;


    private String categoryName;



    /*
    view types:
    0 - zeroth item on mobile
    3 - mobile list item
    1 - zeroth item on extra large screens
    5 - tablet list item
    4 - zeroth item on large screens
     */



    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Stays null until addArticles() is first called. addArticles() must therefore run before this adapter is
         * attached, or getItemCount() will fail.
         */
        private List<NewsListItem> items;
        /**
         * Index given to the next appended item. It matches the item's index in items because clearItems()
         * resets both together.
         */
        private int nextListPosition = 0;

        /**
         * Each view type returned by getItemViewType has its own branch here. The large and
         * extra-large first rows use different layouts but share TopNewsHolder, because both
         * layouts use the same view ids.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == zerothXlargeType) {
                View viewThree = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_xlarge_zeroth_item, parent, false);
                viewHolder = new TopNewsHolder(viewThree);
            }else if (viewType == zerothMobileType) {
                View viewFour = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_zeroth_item, parent, false);
                viewHolder = new ZerothItemHolder(viewFour);
            } else if(viewType == zerothLargeType){
                View viewThree = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_large_zeroth_item, parent, false);
                viewHolder = new TopNewsHolder(viewThree);
            } else if(viewType == tabListType){
                View viewThree = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_list_item, parent, false);
                viewHolder = new TabListItemHolder(viewThree);
            } else if (viewType == mobileListType) {
                View viewFour = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_list_item, parent, false);
                viewHolder = new MobileItemHolder(viewFour);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // Phone rows: a label line, an HTML-decoded title and an optional thumbnail.
            if(getItemViewType(position)==mobileListType){
                MobileItemHolder mobileItemHolder = (MobileItemHolder) holder;


                // Holders are recycled, so a label hidden for an earlier article must be shown
                // again before the checks below decide.
                mobileItemHolder.date.setVisibility(View.VISIBLE);
                // Editorial picks (aType "1") show a fixed label instead of a date. Other articles
                // show relative time from their date, and the label is hidden when there is no
                // date.
                if(((NewsLiveModel.Article) items.get(position).getArticle()).getaType().equals("1")){
                    mobileItemHolder.date.setText(getActivity().getResources().getString(R.string.editorial_picks));
                }else if(((NewsLiveModel.Article) items.get(position).getArticle()).getDate()!=null&&!((NewsLiveModel.Article) items.get(position).getArticle()).getDate().isEmpty()){

                    mobileItemHolder.date.setText(AppUtils.getTimeAgo(((NewsLiveModel.Article) items.get(position).getArticle()).getDate()));
                }else{
                    mobileItemHolder.date.setVisibility(View.GONE);

                }

                mobileItemHolder.title.setText(Html.fromHtml(((NewsLiveModel.Article) items.get(position).getArticle()).getTitle()));
                // Visibility is set in both branches so a recycled holder never keeps an image
                // from an earlier row.
                if(((NewsLiveModel.Article) items.get(position).getArticle()).getThumb()!=null&&!((NewsLiveModel.Article) items.get(position).getArticle()).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadThumbImage(((NewsLiveModel.Article) items.get(position).getArticle()).getThumb(), mobileItemHolder.image);
                    mobileItemHolder.image.setVisibility(View.VISIBLE);

                }else{
                    mobileItemHolder.image.setVisibility(View.GONE);
                }


                // Opens the item's running list position, not the adapter position, so the index
                // matches the article's place in the full model across pages.
                mobileItemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(items.get(position).getListPosition());
                    }
                });






            }
            else if(getItemViewType(position)==tabListType) {
                TabListItemHolder tabListItemHolder = (TabListItemHolder) holder;
                tabListItemHolder.date.setVisibility(View.VISIBLE);

                // Tablet rows also label aType "2" as trending, a case phone rows do not check.
                if(((NewsLiveModel.Article) items.get(position).getArticle()).getaType().equals("1")){
                    tabListItemHolder.date.setText(getActivity().getResources().getString(R.string.editorial_picks));
                }
                else if(((NewsLiveModel.Article) items.get(position).getArticle()).getaType().equals("2")){
                    tabListItemHolder.date.setText(getActivity().getResources().getString(R.string.evrorex_trending));
                }else if(((NewsLiveModel.Article) items.get(position).getArticle()).getDate()!=null && !((NewsLiveModel.Article) items.get(position).getArticle()).getDate().isEmpty()){

                    tabListItemHolder.date.setText(AppUtils.getTimeAgo(((NewsLiveModel.Article) items.get(position).getArticle()).getDate()));
                }else{
                    tabListItemHolder.date.setVisibility(View.GONE);
                }

                // The short description is optional: a null or blank one becomes "", and the title
                // is still followed by the line break below.
                String topWhiteText = String.valueOf(Html.fromHtml(((NewsLiveModel.Article) items.get(position).getArticle()).getTitle().trim()));
                String bottomGreyText = ((NewsLiveModel.Article) items.get(position).getArticle()).getShortDesc() != null && ((NewsLiveModel.Article) items.get(position).getArticle()).getShortDesc().trim().length() > 0 ? String.valueOf(Html.fromHtml(((NewsLiveModel.Article) items.get(position).getArticle()).getShortDesc().trim())) : "";

                // A line break separates them, so the description starts just after the title.
                // For a 6-character title, the title spans cover 0–6 and the description spans
                // cover 6 to the end.
                SpannableString completeText = new SpannableString(topWhiteText+"\n"+bottomGreyText);

                // The title range is scaled by textScale and set in monospace, and the rest is
                // shrunk to 0.9 and set in sans-serif. Only the colours depend on night mode: both
                // parts are the same light colour at night, while by day the title is near-black
                // and the description grey.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    completeText.setSpan(new ForegroundColorSpan(Color.parseColor("#deffffff")), 0, topWhiteText.length(), 0);
                    completeText.setSpan(new RelativeSizeSpan(textScale), 0, topWhiteText.length(), 0);

                    Typeface monoFont = Typeface.MONOSPACE;
                    completeText.setSpan(new CustomTypefaceSpan("", monoFont), 0, topWhiteText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    completeText.setSpan(new ForegroundColorSpan(Color.parseColor("#deffffff")), topWhiteText.length(), completeText.length(), 0);
                    completeText.setSpan(new RelativeSizeSpan(0.9f), topWhiteText.length(), completeText.length(), 0);

                    Typeface sansFont = Typeface.SANS_SERIF;
                    completeText.setSpan(new CustomTypefaceSpan("", sansFont), topWhiteText.length(), completeText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    completeText.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, topWhiteText.length(), 0);
                    completeText.setSpan(new RelativeSizeSpan(textScale), 0, topWhiteText.length(), 0);

                    Typeface monoFont = Typeface.MONOSPACE;
                    completeText.setSpan(new CustomTypefaceSpan("", monoFont), 0, topWhiteText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    completeText.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), topWhiteText.length(), completeText.length(), 0);
                    completeText.setSpan(new RelativeSizeSpan(0.9f), topWhiteText.length(), completeText.length(), 0);

                    Typeface sansFont = Typeface.SANS_SERIF;
                    completeText.setSpan(new CustomTypefaceSpan("", sansFont), topWhiteText.length(), completeText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tabListItemHolder.title.setText(completeText);
                if(((NewsLiveModel.Article) items.get(position).getArticle()).getThumb()!=null&&!((NewsLiveModel.Article) items.get(position).getArticle()).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadThumbImage(((NewsLiveModel.Article) items.get(position).getArticle()).getThumb(), tabListItemHolder.image);
                    tabListItemHolder.image.setVisibility(View.VISIBLE);

                }else{
                    tabListItemHolder.image.setVisibility(View.GONE);
                }

                tabListItemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(items.get(position).getListPosition());
                    }
                });




            }else if (getItemViewType(position) == zerothXlargeType) {
                // First-row types always bind items.get(0) and open detail position 0, whatever
                // position they are bound at.
                TopNewsHolder topNewsHolder = (TopNewsHolder)holder;

                topNewsHolder.title.setText(Html.fromHtml(((NewsLiveModel.Article) items.get(0).getArticle()).getTitle()));
                imageLoader.loadImage(((NewsLiveModel.Article) items.get(0).getArticle()).getThumb(), topNewsHolder.image);
                topNewsHolder.category.setText(getActivity().getResources().getString(R.string.editorial_picks));

                topNewsHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(0);
                    }
                });


            }
            else if (getItemViewType(position) == zerothMobileType) {
                ZerothItemHolder zerothHolder = (ZerothItemHolder)holder;


                zerothHolder.title.setText(Html.fromHtml(((NewsLiveModel.Article) items.get(0).getArticle()).getTitle()));
                imageLoader.loadImage(((NewsLiveModel.Article) items.get(0).getArticle()).getThumb(), zerothHolder.image);
                zerothHolder.category.setText(getActivity().getResources().getString(R.string.editorial_picks));

                zerothHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(0);
                    }
                });
            }  else if (getItemViewType(position) == zerothLargeType) {
                TopNewsHolder topNewsHolder = (TopNewsHolder)holder;

                topNewsHolder.title.setText(Html.fromHtml(((NewsLiveModel.Article) items.get(0).getArticle()).getTitle()));
                imageLoader.loadImage(((NewsLiveModel.Article) items.get(0).getArticle()).getThumb(), topNewsHolder.image);
                topNewsHolder.category.setText(getActivity().getResources().getString(R.string.editorial_picks));

                topNewsHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(0);
                    }
                });

            }




        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Row 0 gets the larger first-row type for the screen and every later row the list type.
         * For example, screen type "2" gives 4 for row 0 and 5 for row 7.
         */
        @Override
        public int getItemViewType(int position) {


            if (screenType.equals("1"))

                if( position == 0) {
                    return zerothMobileType;
                } else {
                    return mobileListType;
                }
             else if (screenType.equals("2")){

                 if( position == 0) {
                     return zerothLargeType;
                 } else {
                     return tabListType;
                 }

            }
            else{
                if( position == 0) {
                    return zerothXlargeType;
                } else {
                    return tabListType;
                }
            }

        }

        public NewsAdapter() {

        }

        /**
         * Used on refresh, before the new first page is added, so list positions restart at 0 to
         * match the model rebuilt in handleResult.
         */
        public void clearItems() {
            items.clear();
            nextListPosition = 0;
        }

        /**
         * Appends a page of articles. Each one gets the next running list position, so positions
         * keep increasing across pages until clearItems() is called.
         */
        public void addArticles(List articles) {
            if (items == null) {
                items = new ArrayList<>();
            }
            for (NewsLiveModel.Article item : (List<NewsLiveModel.Article>) articles ) {
                NewsListItem categoryItem = new NewsListItem();
                categoryItem.setArticle(item);
                categoryItem.setListPosition(nextListPosition);
                items.add(categoryItem);
                nextListPosition++;
            }
        }

        /**
         * The RecyclerView holds the footer wrapper, not this adapter, so appended rows must be
         * announced on the wrapper to appear.
         */
        public void notifyWrapper() {
            wrapperAdapter.notifyDataSetChanged();
        }

        public class ZerothItemHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView category;
            public ImageView image;
            private CardView container;

            public ZerothItemHolder(View view) {
                super(view);
                container = view.findViewById(R.id.container);
                title = view.findViewById(R.id.newsContent);
                category = view.findViewById(R.id.categoryTitle);
                image = view.findViewById(R.id.mainImg);
            }
        }

        public class TopNewsHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView category;
            public ImageView image;
            public CardView container;

            public TopNewsHolder(View view) {
                super(view);
                title = view.findViewById(R.id.top_news_content_type_two);
                category = view.findViewById(R.id.top_news_category_title_type_two);
                image = view.findViewById(R.id.top_news_image_type_two);
                container = view.findViewById(R.id.news_tab_zeroth_container);
            }
        }
        public class TabListItemHolder extends RecyclerView.ViewHolder {
            private TextView title, date;
            private ImageView image;
            CardView container;

            public TabListItemHolder(View view) {
                super(view);
                image = view.findViewById(R.id.subImg_type_two);
                date = view.findViewById(R.id.date_type_two);
                title = view.findViewById(R.id.subTitle_type_two);
                container = view.findViewById(R.id.news_tab_list_container);
            }
        }

        public class MobileItemHolder extends RecyclerView.ViewHolder {
            private TextView title, date;
            private ImageView image;
            private CardView container;

            public MobileItemHolder(View view) {
                super(view);
                image = view.findViewById(R.id.subImg);
                date = view.findViewById(R.id.date);
                title = view.findViewById(R.id.subTitle);
                container = view.findViewById(R.id.mobile_news_item_container);
            }
        }






    }

    /**
     * Fades the list in and the loading overlay out, hiding the overlay once its fade ends. The
     * isAdded check guards getResources, which needs an attached fragment.
     */
    private void showContent() {
        if (isAdded()) {
            newsRecycler.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            animateLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Before the first adapter is attached the list is faded out entirely, since it has nothing to
     * show; later it is only dimmed to half while the overlay fades in.
     */
    private void showLoading() {
        if (newsRecycler.getAdapter() == null) {
            newsRecycler.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        } else {
            newsRecycler.animate().alpha(0.5f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        }
        animateLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads one page, where position is the page number as a string: "0" for the first page, or
     * loadedCount for later ones.
     */
    private void loadNews(final String position) {

        // A first-page request that is not a refresh reuses a non-empty newsModel already held,
        // such as one passed in as an argument, without a network call.
        if (newsModel != null && newsModel.getArticles().size() != 0 && position.equalsIgnoreCase("0") && !swipeRefresh.isRefreshing()) {
            showNews(newsModel);
        } else {

            // The network path runs only when AppUtils reports an active transport; otherwise the
            // offline branch below is taken.
            if (AppUtils.hasActiveTransport(getActivity())) {

                CoroutineAsyncTask<String, Void, NewsLiveModel> newsAsyncTask = new CoroutineAsyncTask<String, Void, NewsLiveModel>("getNewsForCategories") {
                    // params are, in order: the language, this fragment's pager position, the
                    // category id, the page number and the country code, matching the execute call
                    // below. The ApiServices instance is created on first use and then kept.
                    public NewsLiveModel fetchNews(String... params) {

                        if (apiServices == null) {
                            apiServices = ApiServiceFactory.cdnLiveService();
                        }

                        Call<NewsLiveModel> newsLiveModelCall = null;

                        // Pager position "0" asks for top news, using "en" when the language is
                        // empty; other positions ask for the category's articles by page.
                        if (params[1].equalsIgnoreCase("0")) {
                            if (params[0].equals("")) {
                                newsLiveModelCall = apiServices.getTopNews("en",params[3],params[4]);
                            } else {
                                newsLiveModelCall = apiServices.getTopNews(params[0],params[3],params[4]);
                            }
                        } else {
                            newsLiveModelCall = apiServices.getCategoryArticlesbyPage("", params[4], params[0], params[2], params[3]);
                        }
                        try {
                            NewsLiveModel result = newsLiveModelCall.execute().body();
                            // the first page is cached on disk for offline use
                            if (params[3].equals("0")){
                                saveNewsToFile(result);
                            }
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public NewsLiveModel doInBackground(String... params) {
                        return fetchNews(params);
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        if (!swipeRefresh.isRefreshing()) {
                            showLoading();
                        }
                        // Blocks further scroll-triggered loads until handleResult clears it.
                        loading = true;
                    }

                    // On success, newsModel is started fresh when none exists yet or a refresh is
                    // running, so a refresh replaces the earlier pages rather than adding to them.
                    public void handleResult(NewsLiveModel result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            if (newsModel == null || swipeRefresh.isRefreshing()) {
                                newsModel = new NewsLiveModel();
                            }



                            // The response's next flag drives paging. Starting from loadedCount 0,
                            // a first page with next "1" sets it to 1, so the next scroll to the
                            // end asks for page "1"; any other value sets -1 and paging stops.
                            if(result.getNext().equalsIgnoreCase("1")){
                                loadedCount = loadedCount + 1;
                            }else{
                                loadedCount = -1;
                            }


                            newsModel.setAddArticles(result.getArticles());

                            // The pager gets the whole updated model, while showNews gets only the
                            // new page, because the adapter appends to the rows it already holds.
                            updatePager(newsModel);
                            showNews(result);
                        } else {
                            // A failed fetch still has to clear the loading flag, the refresh
                            // spinner and the overlay, since showNews, which normally does this,
                            // is not called.
                            loading = false;
                            swipeRefresh.setRefreshing(false);
                            showContent();
                        }
                    }

                    @Override
                    public void onPostExecute(NewsLiveModel result) {
                        handleResult(result);
                    }

                };
                newsAsyncTask.execute(userLanguage, "" + this.position, categoryId, position, countryCode);
            } else {

                // Offline: when no list is shown yet, the cached file is tried and the failure
                // layout is shown if it cannot be read; when rows are already on screen, only a
                // toast appears.
                showContent();
                if(newsRecycler.getAdapter() == null){
                    NewsLiveModel loadedNews = loadNewsFromCache();
                    if(loadedNews != null){
                        newsModel = loadedNews;
                        showNews(loadedNews);


                        // Paging state is set from the cached page's next flag, the same way
                        // handleResult sets it for a fetched page.
                        if(loadedNews.getNext().equalsIgnoreCase("1")){
                            loadedCount = loadedCount + 1;
                        }else{
                            loadedCount = -1;
                        }

                    }else{
                        failureLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * The tap index is passed as "tappedPosition" together with the path of newsModel's file, the
     * category, the language, the paging state and this pager position.
     */
    private void openDetail(int position) {


        UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false );
        Intent intent = new Intent(getActivity(), DetailedNewsActivity.class);
        String newsModelPath = saveNewsToFile(newsModel);
        // saveNewsToFile returns "" when there is no category id or model, and then no activity is
        // started and no engagement is tracked.
        if (newsModelPath != null && !newsModelPath.isEmpty()){

            Map<String,String> analyticsParams = new HashMap<>();
            analyticsParams.put("OS","Android");
            analyticsParams.put("Landing Page","News Reader Page");
            analyticsParams.put("Engagement", "News Page - "+categoryName+"-News Click");
            analyticsParams.put("Page","News Page");
            AppUtils.trackEngagement(getActivity(),analyticsParams);

            intent.putExtra("newsModelPath", newsModelPath);
            intent.putExtra("categoryId",categoryId);
            intent.putExtra("tappedPosition",position);
            intent.putExtra("language", userLanguage);
            intent.putExtra("loadedCount", loadedCount);
            intent.putExtra("fragmentPosition", this.position);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Reads the model written by saveNewsToFile for this category. Any failure, such as a missing
     * file or a class that no longer matches, gives null, and the caller then shows the failure
     * layout.
     */
    private NewsLiveModel loadNewsFromCache() {
        String newsFilePathSaved = EvrorexApp.storagePath + "/news/" + categoryId;
        try (FileInputStream fis = new FileInputStream(newsFilePathSaved);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            NewsLiveModel newsArticlesFromFile = (NewsLiveModel) ois.readObject();
            return newsArticlesFromFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Screen types "3", "2" and "1" get side padding of 50, 25 and 10 density-scaled units and
     * title scales of 1.15, 1.1 and 1.0.
     */
    private void applyScreenType() {
        if (screenType.equalsIgnoreCase("3")) {
            int padding = (int)AppUtils.scaleToDensity(50,getActivity());
            newsRecycler.setPadding(padding, 0, padding, 0);
            textScale = 1.15f;
        } else if (screenType.equalsIgnoreCase("2")) {
            int padding = (int)AppUtils.scaleToDensity(25,getActivity());
            newsRecycler.setPadding(padding, 0, padding, 0);
            textScale = 1.1f;
        } else if(screenType.equalsIgnoreCase("1")){
            textScale = 1.0f;
            int padding = (int)AppUtils.scaleToDensity(10,getActivity());
            newsRecycler.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * The page to show is handled in one of three ways: it replaces all rows during a refresh, it
     * is appended when an adapter is already attached, or a new adapter is built around it.
     */
    private void showNews(NewsLiveModel newsModel) {
        if (newsRecycler.getAdapter() != null && adapter != null) {
            // During a refresh the overlay was never shown (onPreExecute skips it), so only the
            // data is replaced and no fade is run.
            if (swipeRefresh.isRefreshing()) {
                adapter.clearItems();
                adapter.addArticles(newsModel.getArticles());
                wrapperAdapter.notifyDataSetChanged();
            } else {
                adapter.addArticles(newsModel.getArticles());
                adapter.notifyWrapper();
                showContent();
            }
        } else {


            adapter = new NewsAdapter();
            adapter.addArticles(newsModel.getArticles());
            wrapperAdapter = new FooterLoadingAdapter(adapter);
            // A page that is not visible attaches its adapter 1200 ms later. The isAdded check
            // inside the delayed task covers a fragment removed in the meantime.
            if (position != visiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            newsRecycler.setAdapter(wrapperAdapter);
                            showContent();
                        }
                    }
                }, 1200);
            } else {
                if (isAdded()) {
                    newsRecycler.setAdapter(wrapperAdapter);
                    showContent();
                }
            }
        }

        // Reached on every success and cache path, so this is where scroll loads are allowed again
        // and the refresh spinner stops.
        loading = false;
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Shares the model and paging state with the pager adapter under this category id, once
     * setViewPager has been called and the pager has an adapter.
     */
    private void updatePager(NewsLiveModel newliveModel) {
        if (viewPager != null) {
            LiveCategoryPagerAdapter pagerAdapter = (LiveCategoryPagerAdapter) viewPager.getAdapter();
            if (pagerAdapter != null) {
                pagerAdapter.putLiveModel(categoryId, newliveModel, loadedCount);
            }
        }
    }

    /**
     * Writes the model with Java serialization to the news folder, in a file named after the
     * category id; loadNewsFromCache reads the same path. The path is returned so the detail
     * screen can read the same file.
     */
    private String saveNewsToFile(NewsLiveModel newsModelToSave) {
        if (categoryId != null && newsModelToSave != null) {

            String folderPath = EvrorexApp.storagePath + "/news";
            ensureDirectory(folderPath);

            String newsFilePathSaved = folderPath + "/" + categoryId;

            try (FileOutputStream fos1 = new FileOutputStream(newsFilePathSaved);
                 ObjectOutputStream oos1 = new ObjectOutputStream(fos1)) {
                oos1.writeObject(newsModelToSave);
                oos1.flush();
                oos1.close();
                fos1.flush();
                fos1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsFilePathSaved;
        }

        return "";
    }

    /**
     * Creates the news folder when missing. If the path exists as a plain file, it is deleted and
     * recreated as a directory so that the write can succeed.
     */
    private void ensureDirectory(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!folder.isDirectory()) {
            folder.delete();
            folder.mkdirs();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: every field here comes from the bundle, and getArguments() is
        // dereferenced without a null check.
        position = getArguments().getInt("position");
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
        visiblePosition = getArguments().getInt("visiblePosition");
        loadedCount = getArguments().getInt("count");
        userLanguage = getArguments().getString("userLanguage");
        countryCode = getArguments().getString("countryCode");

        newsModel = (NewsLiveModel) getArguments().getSerializable("newLiveModel");


        // actionCallbacks stays null unless the activity implements ActionCallbacks, and the
        // scroll hide/show hooks check for that.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        if (getActivity() instanceof ActionCallbacks) {
            actionCallbacks = (ActionCallbacks) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);

        newsRecycler = (RecyclerView) view.findViewById(R.id.news_list_recycle);
        failureLayout = (RelativeLayout) view.findViewById(R.id.news_list_fragment_failure);
        applyScreenType();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.news_refresh_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);

        animateLayout = (FrameLayout) view.findViewById(R.id.news_list_animate_layout);

        AnalyticsConfig.getApiKey();



        // The news-page event is logged inside its own session start and end. Any failure is only
        // printed, so it cannot stop the view from being built.
        try {
            FlurryAgent.onStartSession(getActivity());
            FlurryTracker tracker = new FlurryTracker(getActivity());
            tracker.logNewsPage(userLanguage);
            FlurryAgent.onEndSession(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scrolling that hides chrome calls onRefresh on the activity, and scrolling that shows it
        // calls onRetry. This listener is set in addition to the paging listener added below.
        newsRecycler.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (actionCallbacks != null) {
                    actionCallbacks.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if (actionCallbacks != null) {
                    actionCallbacks.onRetry();
                }
            }
        });

        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = newsRecycler.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                // Loads the next page when the last row is in view, no load is running and paging
                // has not stopped. For example, with the first visible row at 12, 8 rows on screen
                // and 20 items, it fetches page loadedCount.
                if ((firstItem + childCount) == itemCount && loadedCount > 0 && !loading) {
                    loadNews(loadedCount + "");
                }
            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is allowed only when the list has rows and its first row is fully
                // visible at the top. Otherwise the spinner is stopped at once, and without a
                // network a toast is shown instead.
                int itemcount = layoutManager.getItemCount();
                int firstCompletePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (itemcount > 0 && firstCompletePosition == 0) {
                    if (AppUtils.hasActiveTransport(getActivity())) {
                        loadedCount=0;
                        swipeRefresh.setRefreshing(true);
                        loadNews("0");
                    } else {
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The layout manager, decoration and first load are set up only while no layout manager
        // exists yet, so this runs once per fragment instance. The decoration spacing follows
        // screenType.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            newsRecycler.setLayoutManager(layoutManager);

            if (screenType.equalsIgnoreCase("1")) {
                newsRecycler.addItemDecoration(new MobileItemDecoration((int)AppUtils.scaleToDensity(3,getActivity())));
            } else{
                newsRecycler.addItemDecoration(new TabItemDecoration((int)AppUtils.scaleToDensity(4,getActivity())));
            }

            if (isAdded()) {
                loadNews("0");
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


}
