/*
 * Binds each search result into a row that switches between an image layout and a text-only
 * layout, depending on whether the article has a base image. The adapter keeps the caller's list,
 * not a copy, and casts each element to Articles when binding. Rows load their images through one
 * ImageLoader and one CdnUrls, both built in the constructor and reused for every row.
 */
package searchadapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles found by search. It reads the list it is given, so the search screen adds to that
 * list and calls notifyDataSetChanged; a tap hands the list and the position to the listener.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder> {
    private final List items;
    private final Context context;
    private final ArticleClickListener listener;
    private final ImageLoader imageLoader;
    private final CdnUrls imageUrls;

    public interface ArticleClickListener {
        void onArticleClicked(ArrayList list, int position);
    }

    public ArticlesAdapter(List items, Context context, ArticleClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.imageLoader = new ImageLoader(context);
        this.imageUrls = new CdnUrls(context);
    }

    /** Shows the list again after the filter was switched on or off. */
    public void refresh(boolean enabled) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // The list is raw, so an element that is not an Articles fails here with a
        // ClassCastException.
        Articles article = (Articles) items.get(position);
        boolean hasImage = !TextUtils.isEmpty(article.getBase_img());
        // With an image, the image and titleText show; without one, descText and shortDescText
        // take their place. Both title views get the same text below, so only visibility decides
        // which one appears.
        holder.imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        holder.titleText.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        holder.descText.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        holder.shortDescText.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        if (article.getTitle() != null) {
            // Html.fromHtml renders tags and entities in the title, so a title holding &amp; shows
            // an ampersand.
            holder.titleText.setText(Html.fromHtml(article.getTitle()));
            holder.descText.setText(Html.fromHtml(article.getTitle()));
        }
        holder.shortDescText.setText(article.getShort_desc());
        holder.contentText.setText(article.getIssuename());
        holder.durationText.setText(AppUtils.formatReadTime(context, article.getTime_read()));
        if (hasImage) {
            // The image is requested only when there is a base image, so a text-only row starts no
            // load.
            imageLoader.loadImage(imageUrls.articleViewUrl(article.getBase_img()), holder.imageView);
        }
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than taken from position, so a row that moved since binding
            // reports its current index. NO_POSITION, which a row has while it is being removed or
            // laid out, drops the tap.
            int clicked = holder.getAdapterPosition();
            if (listener != null && clicked != RecyclerView.NO_POSITION) {
                // Passes a new ArrayList copy, so items the search screen adds later do not change
                // what the listener received.
                listener.onArticleClicked(new ArrayList(items), clicked);
            }
        });
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleText, descText, shortDescText, contentText, durationText;

        ArticleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.article_image);
            titleText = itemView.findViewById(R.id.article_title);
            descText = itemView.findViewById(R.id.article_desc);
            shortDescText = itemView.findViewById(R.id.article_short_desc);
            contentText = itemView.findViewById(R.id.article_content);
            durationText = itemView.findViewById(R.id.article_duration);
        }
    }
}
