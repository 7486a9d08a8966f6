/*
 * Feeds a RecyclerView with article cards, plus a header row at adapter position 0 when the
 * adapter is in grid mode and the config store has a non-blank feed header. That header row shifts
 * every article index down by one. getItemViewType reports each article's own item type, or 511
 * for the header, and onCreateViewHolder picks a layout from that type. bindArticle fills the
 * shared ArticleViewHolder and waits until after layout to set image-card visibility and
 * description line limits. A click on a card logs engagement and a data-item event, then opens a
 * detail screen with a window of nearby articles, so the Context must be an Activity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.DhServices;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.news.detail.DhNewsDetailActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.AppUtils2;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ArticlesAdapter extends RecyclerView.Adapter {
    private ArrayList<Articles> articles;
    Context context;
    private boolean footerVisible = true;
    /**
     * Selects the rendering: 16 turns on grid mode (header row, date subtitle, news detail
     * screen), 14 loads the thumbnail directly, and 10 adds a read type to click tracking.
     */
    private int displayType;
    private String sectionName;
    /**
     * Called on every non-header bind with whether the card has an image, so it must be non-null.
     */
    private ImageLoadListener loadListener;
    private ImageLoader imageLoader;
    private CdnUrls imageUrls;

    public interface ImageLoadListener{
        public void setImageLoaded(boolean loaded);
    }
    public ArticlesAdapter(Context context, Fragment fragment, ArrayList<Articles> articles, int displayType, String sectionName, ImageLoadListener listener) {
        this.articles = articles;
        this.context = context;
        this.displayType = displayType;
        this.sectionName = sectionName;
        this.loadListener = listener;
        this.imageLoader = new ImageLoader(context);
        this.imageUrls = new CdnUrls(context);
    }

    /**
     * One holder type serves all four layouts, including the header layout; bindArticle sets the
     * article field, while clicks read the item from the list again by position.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public TextView titleView;
        public TextView minReadView;
        public ImageView mainImage;
        public Articles article;
        public TextView magNameView;
        public CardView imageCard;
        public TextView descriptionView;

        public ArticleViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.article_title);
            minReadView = (TextView) view.findViewById(R.id.min_read);
            magNameView = (TextView) view.findViewById(R.id.mag_name);
            imageCard = (CardView) view.findViewById(R.id.image_Card);
            descriptionView = (TextView) view.findViewById(R.id.short_description);
            mainImage = (ImageView) view.findViewById(R.id.mainImg);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position counts the header row, so it is shifted down by one. A
                    // result below zero means either the header itself was clicked (0 - 1) or the
                    // holder has no position (RecyclerView.NO_POSITION is -1), and the click is
                    // ignored.
                    int articlePosition = getAdapterPosition();
                    if (hasHeaderRow()) articlePosition--;
                    if (articlePosition < 0) return;
                    trackClick();
                    // User details are optional for the event; if the database cannot be opened,
                    // the event is sent with null details.
                    MagazineDatabase database = new MagazineDatabase(context).openDatabase();
                    UserDetails details = null;
                    if (database != null) {
                        details = database.getUserDetails();
                    }
                    Articles article = articles.get(articlePosition);
                    // Grid mode reports the default source and marks the event as started from
                    // live; other modes take the section stored in user prefs and pass no
                    // initiator.
                    String source = isGridMode() ? AppConstants.SOURCE_DEFAULT : UserPrefs.getInstance(context).getEventSection();
                    String event_init_from = isGridMode() ? AppConstants.SOURCE_LIVE : null;
                    // The language code is sent only in grid mode; the position field uses the raw
                    // adapter position, so with a header row it is one more than the article
                    // index.
                    AnalyticsModel analyticsModel = new AnalyticsModel(
                            article.getMagid(), article.getMagname(), article.getIssueid(),
                            isGridMode() ? article.getLangCode() : "", "article",
                            "", "0", getAdapterPosition() + "", "",
                            UtilsKt.getCurrentSection(),
                            null, null, null, null, null, article.getArtid());
                    analyticsModel.setDynamicParams(article.experiment);
                    UtilsKt.sendDataItemEvent(context, source, analyticsModel, details, "card_click", true, "", event_init_from);
                    // A guest flag of "1" in prefs takes this branch; getStringPref must return
                    // non-null for the equals call.
                    if (UserPrefs.getInstance(context).getStringPref("guest_evrivo").equals("1")) {

                        Intent intent = new Intent(context, isGridMode()?DhNewsDetailActivity.class:ArticleActivity.class);
                        Articles currentArticle = articles.get(articlePosition);
                        ArrayList<Articles> articleList = new ArrayList<>();
                        // Window of neighbours passed to the detail screen: from 20 before the
                        // clicked article (clamped at 0) to 20 after it, end exclusive. For
                        // position 5 in 100 articles the window is 0..25 and the clicked index is
                        // 5; for position 50 in 60 articles it is 30..60 and the index is 20.
                        int rangeStart = articlePosition-20>0 ? articlePosition-20 : 0;
                        int rangeEnd = articles.size() > articlePosition+20 ? articlePosition+20 : articles.size();
                        articleList.addAll(articles.subList(rangeStart,rangeEnd));
                        intent.putExtra("articlemodel", articleList);
                        // The position extra is the clicked article's index within the window,
                        // found with indexOf, not its index in the full list.
                        intent.putExtra("position",articleList.indexOf(currentArticle));
                        // These extras tell the detail screen whether the list was opened inside
                        // the issue reader or from an article listing.
                        if (context instanceof IssueActivityNew) {
                            intent.putExtra("from", "pdf");
                            intent.putExtra("isFrom", "Reader");
                        } else {
                            intent.putExtra("from", "articles");
                            intent.putExtra("isFrom", "Articles");
                        }

                        ((Activity) context).startActivityForResult(intent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        // Non-guest path; it builds the same window, extras and request code as
                        // the guest branch above.
                        Intent intent = new Intent(context, isGridMode()? DhNewsDetailActivity.class:ArticleActivity.class);
                        Articles currentArticle = articles.get(articlePosition);
                        ArrayList<Articles> articleList = new ArrayList<>();
                        int rangeStart = articlePosition-20>0 ? articlePosition-20 : 0;
                        int rangeEnd = articles.size() > articlePosition+20 ? articlePosition+20 : articles.size();
                        articleList.addAll(articles.subList(rangeStart,rangeEnd));
                        intent.putExtra("articlemodel", articleList);
                        intent.putExtra("position",articleList.indexOf(currentArticle));
                        if (context instanceof IssueActivityNew) {
                            intent.putExtra("from", "pdf");
                            intent.putExtra("isFrom", "Reader");
                        } else {
                            intent.putExtra("from", "articles");
                            intent.putExtra("isFrom", "Articles");
                        }

                        ((Activity) context).startActivityForResult(intent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                }
            });
        }

        /**
         * Sends a flat engagement map whose engagement label embeds the section name. Display type
         * 10 adds a ReadType, and only the exact section "StoryP - Latest" is reported as the
         * Stories Page.
         */
        private void trackClick() {
            HashMap<String, String> values = new HashMap<>();
            values.put("OS", "Android");
            values.put("Landing Page", "Stories Reader Page");
            values.put("Engagement", sectionName + " - Story Click");
            if (displayType == 10)
                values.put("ReadType", "COVID");
            if (sectionName.equals("StoryP - Latest"))
                values.put("Page", "Stories Page");
            else
                values.put("Page", "Stories Listing Page");
            AppUtils.trackEngagement(context, values);
        }
    }

    private boolean isGridMode() {
        return displayType==16;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0 && hasHeaderRow();
    }

    /**
     * Read from the config store on each call rather than cached, so the count, view types,
     * binding and clicks all use the current header state.
     */
    private boolean hasHeaderRow() {
        return isGridMode() && (!AppUtils2.isBlank(DhServices.INSTANCE.getConfigStore().getFeedHeader()));
    }

    @Override
    public int getItemCount() {
        if (hasHeaderRow()) return articles.size() + 1;
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeaderRow()) {
            // 511 is the header view type, which onCreateViewHolder maps to the header layout.
            if(position == 0) return 511;
            return articles.get(position-1).getItem_type();
        }

        return articles.get(position).getItem_type();
    }

    /**
     * With a header row the article index is adapterPosition - 1, so adapter
     * position 3 binds articles.get(2). The header row only gets the config message in its title.
     */
    public void bindArticle(ArticleViewHolder holder, int adapterPosition) {
        if (isHeaderPosition(adapterPosition)) {
            holder.titleView.setText(DhServices.INSTANCE.getConfigStore().getFeedHeader());
            return;
        }

        int itemPosition = adapterPosition;
        if (hasHeaderRow()) itemPosition--;

        final int position = itemPosition;
        holder.article = articles.get(position);
        holder.magNameView.setText(articles.get(position).getMagname().toUpperCase(Locale.ENGLISH));
        holder.titleView.setText(articles.get(position).getTitle());
        // Grid cards show the article date under the title; other modes show a formatted read
        // time.
        final String subtitle = isGridMode() ? articles.get(position).getDateString()
                : AppUtils.formatReadTime(context, articles.get(position).getTime_read());
        holder.minReadView.setText(subtitle);
        holder.descriptionView.setVisibility(View.VISIBLE);
        // This runs after the current bind, so this thumb-based visibility is applied after the
        // base-image branch below and decides the final state of the image card. The size check
        // skips the update if the list has shrunk below this position by the time the runnable
        // runs.
        holder.imageCard.post(new Runnable() {
            @Override
            public void run() {

                if(articles.size()<=position){
                    return;
                }
                if (articles.get(position).getThumb() == null || articles.get(position).getThumb().isEmpty() || articles.get(position).getThumb().isBlank()) {

                    holder.imageCard.setVisibility(View.GONE);
                } else {

                    holder.imageCard.setVisibility(View.VISIBLE);
                }
            }
        });
        // The line count is only known after the title is laid out, hence the post. Title and
        // description share five lines: a title of 1 to 4 lines leaves 4 to 1 lines for the
        // description. Any other count (0 or more than 4) caps the title at 4 lines and hides the
        // description.
        holder.titleView.post(new Runnable() {
            @Override
            public void run() {
                if (holder.titleView.getLineCount() == 1) {
                    holder.descriptionView.setMaxLines(4);
                } else if (holder.titleView.getLineCount() == 2) {
                    holder.descriptionView.setMaxLines(3);
                } else if (holder.titleView.getLineCount() == 3) {
                    holder.descriptionView.setMaxLines(2);
                } else if (holder.titleView.getLineCount() == 4) {
                    holder.descriptionView.setMaxLines(1);
                } else {
                    holder.titleView.setMaxLines(4);
                    holder.descriptionView.setVisibility(View.GONE);
                }
            }
        });
        // The short description is parsed as HTML, so tags in it render as styled text.
        holder.descriptionView.setText(Html.fromHtml(articles.get(position).getShort_desc().trim()));
        // Type 14 always loads the thumbnail URL as is. Other types need a base image and report
        // false to the listener when it is empty. Otherwise they load from the whole article in
        // grid mode, or through the CDN article-view URL.
        if (displayType == 14){
            loadListener.setImageLoaded(true);
            imageLoader.loadImage(articles.get(position).getThumb(), holder.mainImage);
        } else if (articles.get(position).getBase_img() == null || TextUtils.isEmpty(articles.get(position).getBase_img())) {
            loadListener.setImageLoaded(false);
        } else {
            holder.imageCard.setVisibility(View.VISIBLE);
            loadListener.setImageLoaded(true);
            if(isGridMode()){
                imageLoader.loadArticleImage(articles.get(position), holder.mainImage);
            }else{
                imageLoader.loadImage(imageUrls.articleViewUrl(articles.get(position).getBase_img()), holder.mainImage);
            }
        }
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // View types 51 and 52 select the big and medium card layouts, 511 the header row, and
        // every other type the default card layout.
        if (i == 51) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.stories_list_item_big, viewGroup, false);

            return new ArticleViewHolder(view);
        } else if (i == 52) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.stories_list_item_medium, viewGroup, false);

            return new ArticleViewHolder(view);
        } else if(i == 511) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.stories_list_item_header_title, viewGroup, false);

            return new ArticleViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.stories_list_item, viewGroup, false);

            return new ArticleViewHolder(view);
        }


    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ArticleViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArticle((ArticleViewHolder) holder, position);
    }
}
