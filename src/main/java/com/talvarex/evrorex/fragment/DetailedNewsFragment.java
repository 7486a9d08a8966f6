/*
 * Shows one news article as an HTML page built in code inside a WebView, with a horizontal strip
 * of related magazines under it. onCreate takes the article from saved state or arguments.
 * onCreateView sets up the WebView, loading overlay and recycler, then either renders details
 * already in the arguments or calls loadNewsDetails. loadNewsDetails fetches the detail and
 * related magazines in the background, caches them in the pager adapter when one is attached, and
 * passes them to loadHtmlContent and showDetails on the main thread. sourceUrl, set by
 * loadHtmlContent, is the state the WebViewClient reads when the source link is tapped.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.NewsSourceActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.DetailArticleModel;
import com.talvarex.evrorex.models.NewsDetails;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.RelatedMagazine;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.views.CustomWebView;
import com.talvarex.evrorex.views.FlowLayout;
import com.flurry.android.FlurryAgent;

import app.adapters.NewsPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DetailedNewsFragment extends Fragment {

    /**
     * Made visible only when a fetch returns no detail model, and only while the fragment is still
     * added.
     */
    private RelativeLayout failureLayout;
    private CustomWebView webView;
    private FrameLayout animationLayout;
    /**
     * The feed entry being shown. Its src_id and url form the detail request path, and its url
     * keys the pager-adapter cache. Saved state takes precedence over arguments.
     */
    private NewsLiveModel.Article article;
    private LinearLayout relatedLayout;
    private RecyclerView relatedRecycler;
    private ImageLoader imageLoader;
    /**
     * Starts empty, so a source-link tap before loadHtmlContent runs falls back to
     * NewsSourceActivity. It can become null if the detail's weburl is null, and the link handler
     * checks for that.
     */
    private String sourceUrl = "";


    /**
     * Waits 200 ms, then fades the overlay out over the platform's long animation time. isAdded is
     * checked again inside the runnable because the fragment may be detached during the delay, and
     * getResources needs an attached fragment. new Handler() binds to the calling thread's looper,
     * so callers are on the main thread (onCreateView, onPostExecute).
     */
    private void hideLoadingLayout() {
        if (!isAdded()) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                animationLayout.animate().alpha(0f).setDuration(
                        getResources().getInteger(android.R.integer.config_longAnimTime)
                ).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Switching to GONE only after the fade keeps the fade visible, and
                        // afterwards the overlay takes no space or touches.
                        animationLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 200);
    }

    /**
     * Called from onPreExecute before the requests start. It fades alpha back to 1 and marks the
     * overlay VISIBLE once the animation ends.
     */
    private void showLoadingLayout() {
        animationLayout.animate().alpha(1f).setDuration(
                getResources().getInteger(android.R.integer.config_longAnimTime)
        ).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Sets 3 dp of space on each side of every related-magazine item. Neighbours end up 6 dp apart
     * (3 + 3), and the first and last items sit 3 dp from the edges. The density lookup uses the
     * fragment's activity, so it is built in onCreateView while attached.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration() {
            spacing = (int) AppUtils.scaleToDensity(3, getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = outRect.right = spacing;
        }
    }

    /**
     * Raw-typed adapter over RelatedMagazine objects. It copies the given list's elements into its
     * own ArrayList, so later changes to the caller's list don't change getItemCount. Elements are
     * cast to RelatedMagazine when bound, so any other element type throws ClassCastException
     * there.
     */
    private class RelatedMagazineAdapter extends RecyclerView.Adapter {

        List items;

        RelatedMagazineAdapter(List items) {
            this.items = new ArrayList();
            this.items.addAll(items);
        }

        @Override
        public RelatedMagazineAdapter.RelatedMagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.detailarticle_relatedmagazine_item, parent, false);
            return new RelatedMagazineAdapter.RelatedMagazineViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only this holder type, whatever
            // the viewType.
            bindItem((RelatedMagazineViewHolder) holder, position);
        }

        /**
         * position is final so the click listener can capture it. It stays valid because the
         * adapter's list is never changed after construction.
         */
        public void bindItem(RelatedMagazineViewHolder holder, final int position) {
            holder.title.setText(((RelatedMagazine) items.get(position)).getMagname());
            imageLoader.loadImageNoFade(((RelatedMagazine) items.get(position)).getImg(), holder.image);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Flurry code start
                    try {
                        // Each tap opens and closes its own analytics session around one event.
                        // Any exception here is only reported, so opening the issue screen still
                        // happens.
                        FlurryAgent.onStartSession(getActivity());
                        FlurryTracker t = new FlurryTracker(getActivity());
                        // Reads the source name from the fragment's article field, not from the
                        // magazine.
                        t.logMagazinesFromEvrorex(((RelatedMagazine) items.get(position)).getMagname(), article.getSrcname());
                        FlurryAgent.onEndSession(getActivity());
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                    //Flurry code end
                    Intent i = new Intent(getActivity(), IssueActivityNew.class);
                    // The magazine id from getMid is the only extra IssueActivityNew receives.
                    i.putExtra("magazine_id", ((RelatedMagazine) items.get(position)).getMid());
                    startActivity(i);
                }
            });
        }

        /**
         * Looks up the item's views once per inflated item. itemLayout is the click target set in
         * bindItem.
         */
        class RelatedMagazineViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;
            LinearLayout itemLayout;

            public RelatedMagazineViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.relatedMagazine_imageview);
                title = (TextView) itemView.findViewById(R.id.relatedMagazine_textview);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.related_magazine_item);
            }
        }
    }

    /**
     * Does nothing when the model is null. Otherwise it takes the first detail's comma-separated
     * tags and builds a styled Button for each non-blank tag. It then shows the related-magazine
     * strip only for a non-empty list.
     */
    private void showDetails(DetailArticleModel detailArticleModel, final List relatedMagazines) {
        if (detailArticleModel != null) {
            /**Build a button for each tag*/
            if (((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getTags() != null && isAdded()) {
                // The whole string is trimmed, but each piece is not. For example, "politics,
                // ,economy" splits into "politics", " ", "economy".
                String tagsString = ((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getTags().trim();
                if (tagsString != null && !tagsString.isEmpty()) {
                    String[] tags = tagsString.split(",");
                    for (String tag : tags) {
                        // Pieces that are blank after trimming are skipped, so the example yields
                        // buttons for "politics" and "economy". setText still uses the untrimmed
                        // piece.
                        if (!tag.trim().equalsIgnoreCase("")) {
                            Button btnPlace = new Button(getActivity());
                            btnPlace.setBackgroundResource(R.drawable.border_tags);
                            btnPlace.setText(tag);
                            btnPlace.setTextSize(14);
                            btnPlace.setBackgroundColor(Color.WHITE);
                            btnPlace.setTextColor(Color.BLACK);
                            btnPlace.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            // Horizontal padding is 10 dp scaled to density, while vertical
                            // padding is 5 raw pixels.
                            int padding = (int) AppUtils.scaleToDensity(10, getActivity());
                            btnPlace.setGravity(Gravity.CENTER);
                            btnPlace.setPadding(padding, 5, padding, 5);

                            // Height is the related_height resource value scaled as dp. The
                            // margins below are raw pixels.
                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    (int) AppUtils.scaleToDensity(getResources().getInteger(R.integer.related_height), getActivity()));
                            params.rightMargin = 20;
                            params.bottomMargin = 10;
                            params.topMargin = 10;
                            btnPlace.setLayoutParams(params);
                        }
                    }
                }
            }
            // With a null or empty list, no adapter is set and relatedLayout is never made
            // visible.
            if (relatedMagazines != null && relatedMagazines.size() > 0)
                relatedRecycler.setAdapter(new RelatedMagazineAdapter(relatedMagazines));

            // Reveals the strip one second after the details are shown. The list check is repeated
            // because the runnable is queued whatever the list holds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (relatedMagazines != null && relatedMagazines.size() > 0) {
                        relatedLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        }
    }

    /**
     * The two blocking calls run inside doInBackground, each in its own try. A failed article
     * request doesn't stop the related-magazine request, and the reverse also holds. A failed call
     * leaves that field as NewsDetails sets it by default.
     */
    private void loadNewsDetails(NewsLiveModel.Article article) {

        new CoroutineAsyncTask<NewsLiveModel.Article, Void, NewsDetails>("getNewsDetails") {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingLayout();
            }

            @Override
            public NewsDetails doInBackground(NewsLiveModel.Article... params) {
                NewsDetails newsDetails = new NewsDetails();
                // The request path is "src_id/url". For example, src_id 12 and url "abc" give
                // "12/abc". call.execute() blocks, which is why it runs in the background step.
                Call<DetailArticleModel> call = ApiServiceFactory.newsFeedsService().getNewsArticle(params[0].getSrc_id() + "/" + params[0].getUrl());
                try {
                    newsDetails.setDetailArticleModel(call.execute().body());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retrofit's body() is null for a non-success response. The ArrayList cast throws
                // into the catch below if the converter returned some other List type.
                Call<List<RelatedMagazine>> call2 = ApiServiceFactory.cdnLiveService().getRelatedMagazines("android", params[0].getUrl());
                try {
                    newsDetails.setRelatedMagazineList((ArrayList) call2.execute().body());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newsDetails;

            }

            @Override
            public void onPostExecute(final NewsDetails newsDetails) {
                super.onPostExecute(newsDetails);
                // Success depends only on the detail model. A missing related list still renders
                // the article. isAdded guards against the fragment having been removed while the
                // requests ran.
                if (newsDetails.getDetailArticleModel() != null && isAdded()) {
                    // pagerAdapter is set only through attachPagerAdapter. Without it the result
                    // is not cached anywhere.
                    if (pagerAdapter != null)
                        pagerAdapter.putDetails(DetailedNewsFragment.this.article.getUrl(), newsDetails);
                    // Order: the page starts loading, the overlay begins its delayed fade, then
                    // the tags and related strip are built.
                    loadHtmlContent(newsDetails.getDetailArticleModel());
                    hideLoadingLayout();
                    showDetails(newsDetails.getDetailArticleModel(), newsDetails.getRelatedMagazineList());
                } else {
                    // On failure the overlay is hidden and the failure layout shown. Nothing here
                    // retries the request.
                    if (isAdded()) {
                        hideLoadingLayout();
                        failureLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute(article);

    }

    /**
     * Builds one complete HTML document as a string: head with fonts and CSS, a header with
     * headline, date and source link, an optional lead image, the body markup, and a check_img
     * script run on body load. The result is loaded into the WebView. sourceUrl is set from the
     * first detail entry's weburl.
     */
    private void loadHtmlContent(DetailArticleModel detailArticleModel) {
        if (detailArticleModel != null) {
            String html = "", date_dateArticalSource = "";
            // True only for MODE_NIGHT_YES. Follow-system and every other mode render the light
            // page, whatever the system theme.
            boolean darkMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
            String object = "<!doctype html> \n" +
                    "<html> \n" +
                    "<head> \n" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><meta charset=\"utf-8\">\n\n" +

                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> \n\n" +

                    "<title>News Template</title> \n" +
                    "<link href='http://fonts.googleapis.com/css?family=Hind:300italic,400italic,700italic,400,700,300' rel='stylesheet' type='text/css'>\n" +
                    "<link href='http://fonts.googleapis.com/css?family=Hind:400,500,300' rel='stylesheet' type='text/css'>\n\n" +
                    "<style> \n" +
                    "body { padding: 0; margin: 0; margin-top: 3%; font-family: 'Hind', sans-serif; } \n" +
                    // dark mode styles are only included in night mode
                    (darkMode ? "body.darkmode {background:#000;color:#fff;} \n" +
                            "body.darkmode h1{color:#fff;opacity: 0.8} \n" +
                            "body.darkmode .wrp p{color:#fff;opacity: 0.8} \n" +
                            "body.darkmode hr{border-color:#fff;opacity: 0.8} \n" : "") +
                    "article { overflow:hidden; width: 82%; height: auto; min-height: 500px; margin: 0 auto; margin-top: 0px; padding: 0 7% 0 7% } \n" +
                    "h2, h3, h4, h5, h6{ color:rgba(26, 26, 26, 1); font-weight: normal; font-family: 'Lora', serif; } \n" +
                    "h1 { color: #101010; font-size: 30px; font-weight: normal; font-family: 'Lora', serif; margin: 0px; padding: 0px; } \n" +
                    ".dte { color: #717171; font-weight: 100; font-size: 15px; margin: 15px 0px 3px 0px; padding: 0px; font-family: 'Hind', sans-serif; } \n" +
                    "a { text-decoration: none; color: rgba(216, 25, 33, 0.88); } \n" +
                    "figure { width: 100%; height: auto; padding: 0; margin: 0; margin-bottom: 20px; } \n" +
                    "img { width: auto; height: auto; float: left; margin: 5px 20px 7px 0px; max-width:100%; } \n" +
                    "hr { margin-bottom: 10px; margin-top:0px; border: 0px solid #673AB7; border-bottom-width: 1px; clear:both } \n" +
                    "p, table { color: #1b1b1b; font-size: 18px; font-family: 'Hind', sans-serif; line-height: 25px; font-weight: 400; } \n" +
                    "ul li, ol li { color: #0c0c0c; font-size: 17px; font-family: 'Hind', sans-serif; line-height: 25px; font-weight: 400; margin-bottom: 6px; }\n" +
                    ".cat { color: #969696; font-size: 16px; margin: 0px; } \n" +
                    ".wrp{width:100%; overflow:hidden; } \n" +
                    "td{ padding:15px; } \n" +
                    "table { border: 1px solid #B3B3B3; } \n" +
                    "@media only screen and (max-width: 550px) { \n" +
                    "h1 { font-size: 23px; } \n" +
                    "img { height: auto; float: none; margin-bottom: 0;} \n" +
                    "hr{margin-bottom:5px;} \n" +
                    "article { width: 92%; height: auto; min-height: 500px; margin: 0 auto; margin-top: 0px; padding: 0 3% 0 3%;}\n" +
                    "} \n" +
                    "</style> \n\n" +
                    "</head> \n";

            // addeddate is read as seconds and multiplied by 1000 for Calendar. For example,
            // "1000" becomes 1000000 ms. It is formatted with the device's default locale and time
            // zone, and " | " is appended. A null or non-numeric value lands in the catch, leaving
            // the prefix empty so the header shows only the source name.
            try {
                DateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTimeInMillis(Long.parseLong(((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getAddeddate()) * 1000);
                date_dateArticalSource = (dateFormat2.format(c.getTime())) + " | ";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The two branches differ only in the darkmode class on body, which turns on the dark
            // rules added to the style block above. The headline goes through Html.fromHtml and is
            // concatenated as the Spanned's plain text, so entities are decoded and tags dropped.
            // The source link's fixed href is served with a trailing slash when tapped, since an
            // empty path normalises to "/". That exact string is what shouldOverrideUrlLoading
            // compares against.
            if (darkMode) {
                html = object + "<body onload='check_img()' class='darkmode'> \n" +
                        "\n" +
                        "<article> \n" +
                        "<h1>" + Html.fromHtml(((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getHeadline()) + "</h1> \n" +
                        "<h6 class=\"dte\">" + date_dateArticalSource + "<a href=\"http://article-source.example\">" + ((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getSrcname() + "</a></h6>\n" +
                        "<hr> \n" +
                        "<div class=\"wrp\">";
            } else {
                html = object + "<body onload='check_img()'> \n" +
                        "\n" +
                        "<article> \n" +
                        "<h1>" + Html.fromHtml(((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getHeadline()) + "</h1> \n" +
                        "<h6 class=\"dte\">" + date_dateArticalSource + "<a href=\"http://article-source.example\">" + ((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getSrcname() + "</a></h6>\n" +
                        "<hr> \n" +
                        "<div class=\"wrp\">";
            }

            // An empty highres string skips the lead image. getHighres must not return null here.
            if (!(((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getHighres()).equalsIgnoreCase(""))
                html += "<img src=" + ((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getHighres() + " />";
            // The body markup is inserted as received. The closing "</p>" follows whatever it ends
            // with.
            html += ((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getBody();
            // check_img loads each image's src into a new Image to read its natural width. Widths
            // of 300 px or less keep auto width; wider ones get width 100% and no float. For
            // example, a 250 px image stays floated left from the CSS, while an 800 px one spans
            // the column. Every image's max width is then capped to the .wrp div's width.
            html += "</p> \n" +
                    "</div> \n" +
                    "</article> \n" +
                    "</body> \n" +
                    "\n" +

                    "<script>\n" +
                    "function check_img() { var img_arr = document.getElementsByTagName('img'); for(var i=0; i<img_arr.length; i++){ var img = new Image(); img.src = img_arr[i].src; if(img.width <= 300){ img_arr[i].style.width = 'auto'; } else{ img_arr[i].style.width = '100%'; img_arr[i].style.cssFloat = 'none'; } } var img_arr = document.getElementsByTagName('img'); var max_width = document.getElementsByClassName('wrp')[0]; for(var i=0; i<img_arr.length; i++){ img_arr[i].style.maxWidth = max_width.offsetWidth+'px'; } } \n" +
                    "</script>\n\n" +

                    "</html>";
            // Set just before the page loads, and read by the WebViewClient when the source link
            // is tapped.
            sourceUrl = ((DetailArticleModel.Detail) detailArticleModel.getDetail().get(0)).getWeburl();
            // With a null base URL the page is loaded as about:blank. Each link tap then goes
            // through shouldOverrideUrlLoading below.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

    }

    /**
     * Stays null unless attachPagerAdapter is called. Here it is used only to cache fetched
     * details by article url.
     */
    private NewsPagerAdapter pagerAdapter;

    /**
     * The pager's adapter must be a NewsPagerAdapter or the cast throws. A pager with no adapter
     * leaves the field null.
     */
    public void attachPagerAdapter(ViewPager pager) {
        pagerAdapter = (NewsPagerAdapter) pager.getAdapter();
    }

    /**
     * When neither saved state nor arguments carry an article, it stays null and onCreateView
     * starts no fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader(getContext());
        if (savedInstanceState != null) {
            article = (NewsLiveModel.Article) savedInstanceState.getSerializable("article");

        } else if (getArguments() != null) {
            article = (NewsLiveModel.Article) getArguments().getSerializable("article");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detailed_news, container, false);

        failureLayout = (RelativeLayout) view.findViewById(R.id.detailed_news_internet_failure);
        webView = (CustomWebView) view.findViewById(R.id.detailNewsContent);
        // JavaScript must be on for the check_img onload script in the generated page to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        //allow javascript debugging
        if ((0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The page-start and page-finish callbacks only delegate to super. All routing happens in
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                        // Runs only if startActivity succeeded. ActivityNotFoundException skips
                        // it, so the activity stays open and the error is reported.
                        getActivity().finish();
                    } catch (ActivityNotFoundException e) {
                        ErrorReporter.logException(e);
                    }
                    return true;
                }

                if (url.equals("http://article-source.example/")) {
                    if (sourceUrl != null && !sourceUrl.isEmpty() && !sourceUrl.equals("")) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", sourceUrl);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), NewsSourceActivity.class);
                        // The fallback reads the fragment's article, so it needs a non-null
                        // article. fromWhere is passed as the string "2".
                        intent.putExtra("feedId", article.getSrc_id());
                        intent.putExtra("feedname", article.getSrcname());
                        intent.putExtra("fromWhere", "2");
                        startActivity(intent);
                    }
                    return true;

                } else {
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;

                }
            }
        });

        // The overlay's starting visibility comes from the layout, until showLoadingLayout or
        // hideLoadingLayout change it.
        animationLayout = (FrameLayout) view.findViewById(R.id.detailed_news_animate_layout);
        relatedLayout = (LinearLayout) view.findViewById(R.id.layout_relatedMagazine);
        relatedRecycler = (RecyclerView) view.findViewById(R.id.relatedMagazine_recycler);
        // A horizontal layout manager lays out the related magazines in one scrolling row.
        LinearLayoutManager linearHorizontal = new LinearLayoutManager(getActivity());
        linearHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedRecycler.setLayoutManager(linearHorizontal);
        relatedRecycler.addItemDecoration(new SpacingDecoration());

        // This dereferences getArguments() directly, so arguments are required here even though
        // onCreate accepts none. Details passed under "newsDetails" render at once without a
        // network call. If their model is null, the overlay still fades but the failure layout is
        // not shown. A null "newsDetails" value falls back to a fetch.
        if (getArguments().containsKey("newsDetails")) {
            NewsDetails details = (NewsDetails) getArguments().getSerializable("newsDetails");
            if (details != null) {
                loadHtmlContent(details.getDetailArticleModel());
                hideLoadingLayout();
                showDetails(details.getDetailArticleModel(), details.getRelatedMagazineList());
            } else loadNewsDetails(article);
        } else if (article != null)
            loadNewsDetails(article);

        return view;
    }

    /**
     * Only the article is saved, not the fetched details. After recreation the page is fetched
     * again, unless the arguments still carry "newsDetails".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("article", article);

    }
}
