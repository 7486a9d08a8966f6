/*
 * Shows a list of article cards in a RecyclerView and works out each card's size once, from the
 * screen metrics, when the adapter is built. Every view holder then reuses that one set of layout
 * params for its image, short description and outer container. Binding picks one of two layouts:
 * an image card when the article has a base image, otherwise a text card showing the short
 * description. A click first sends a fixed engagement event through AppUtils and then passes the
 * position and the whole item list to the optional listener. Recycling a view cancels its pending
 * Glide load.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticlesAdapter2 extends RecyclerView.Adapter {

    /**
     * Raw list of Articles. The constructor copies the caller's entries into it, so later adds or
     * removes on the caller's list are not seen here, but both lists share the same element
     * objects.
     */
    private ArrayList items = new ArrayList();
    private Context context;
    private ImageLoader imageLoader;
    private CdnUrls imageUrlBuilder;
    /**
     * Set by configureItemSize and read in each ArticleViewHolder constructor, so it must exist
     * before the first holder is created.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Optional; when it is null, a click is only tracked and nothing else happens.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(int position,ArrayList items);
    }
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The context must be an Activity, because configureItemSize casts it to reach the window
     * manager; any other Context throws ClassCastException here.
     */
    public ArticlesAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items.addAll(items);

        configureItemSize(context);
        this.imageLoader = new ImageLoader(context);
        this.imageUrlBuilder = new CdnUrls(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Items are 6 x 4 units, one unit being a fifth of the base container size
    public void configureItemSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int container_width;
        int container_height;
        // Any orientation other than portrait, including an undefined one, sizes from the screen
        // width instead of the height.
        if (AppUtils.getOrientation(context) != Configuration.ORIENTATION_PORTRAIT) {
            int width = metrics.widthPixels;
            container_width = width / 5;

            int magicCount = 5;
            int magicFactor = container_width / magicCount;
            container_width = magicFactor * 6;

            //calculating image size
            int image_container_width = container_width;
            int image_container_height = image_container_width * 2 / 3;

            itemLayoutParams = new RelativeLayout.LayoutParams(image_container_width, image_container_height);
        } else {
            // Read from resources, so its value follows the device's resource qualifiers; any
            // value other than "2" or "3" takes the height/4 branch.
            String screen_type = context.getResources().getString(R.string.screen_type);
            int height = metrics.heightPixels;
            if (screen_type.equals("2") || screen_type.equals("3")) {
                container_height = height / 5;
                int magicCount = 5;
                int magicFactor = container_height / magicCount;
                container_width = magicFactor * 6;
                //calculating image size
                int image_container_width = container_width;
                int image_container_height = image_container_width * 2 / 3;

                itemLayoutParams = new RelativeLayout.LayoutParams(image_container_width, image_container_height);
            } else {
                container_height = height / 4;
                int magicCount = 5;
                int magicFactor = container_height / magicCount;
                container_width = magicFactor * 6;
                //calculating image size
                int image_container_width = container_width;
                int image_container_height = image_container_width * 2 / 3;

                itemLayoutParams = new RelativeLayout.LayoutParams(image_container_width, image_container_height);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        ArticleViewHolder holder = (ArticleViewHolder) holder1;
        // TextUtils.isEmpty treats null as empty, so either test alone sends a missing or blank
        // base_img to the text-only branch.
        if(((Articles) items.get(position)).getBase_img() != null && !TextUtils.isEmpty(((Articles) items.get(position)).getBase_img())) {
            holder.descText.setVisibility(View.GONE);
            holder.shortDescText.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Titles may carry HTML markup, which Html.fromHtml turns into styled text.
            holder.titleText.setText(Html.fromHtml(((Articles) items.get(position)).getTitle()));
            holder.contentText.setText(((Articles) items.get(position)).getIssuename());
            holder.durationText.setText(AppUtils.formatReadTime(context,((Articles) items.get(position)).getTime_read()));
            // The stored base_img value is turned into a full URL by CdnUrls before ImageLoader
            // loads it into the view.
            imageLoader.loadImage(imageUrlBuilder.articleViewUrl(((Articles) items.get(position)).getBase_img()), holder.imageView);
        }else{
            // In the text layout the image view is only hidden; its old drawable stays until
            // onViewRecycled clears it.
            holder.imageView.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.descText.setVisibility(View.VISIBLE);
            holder.shortDescText.setVisibility(View.VISIBLE);
            holder.descText.setText(Html.fromHtml(((Articles) items.get(position)).getTitle()));
            holder.contentText.setText(((Articles) items.get(position)).getIssuename());
            holder.durationText.setText(AppUtils.formatReadTime(context,((Articles) items.get(position)).getTime_read()));
            holder.shortDescText.setText(((Articles) items.get(position)).getShort_desc());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the XML layout params resolve against
        // the parent without attaching the view, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new, parent, false);
        return new ArticleViewHolder(view);
    }

    /**
     * Non-static inner class, so each holder reads the adapter's itemLayoutParams, context,
     * listener and items directly.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText;
        private ImageView imageView;
        private TextView contentText;
        private TextView durationText;
        private RelativeLayout layout;
        private TextView descText, shortDescText;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.article_desc);
            shortDescText = itemView.findViewById(R.id.article_short_desc);
            imageView = itemView.findViewById(R.id.article_image);
            titleText = itemView.findViewById(R.id.article_title);
            contentText = itemView.findViewById(R.id.article_content);
            durationText = itemView.findViewById(R.id.article_duration);
            layout = itemView.findViewById(R.id.article_layout);

            // The same LayoutParams instance goes on both views in every holder, so changing that
            // object resizes all of them at once.
            imageView.setLayoutParams(itemLayoutParams);
            shortDescText.setLayoutParams(itemLayoutParams);
            // Only the width of the container's inflated params is replaced; its height stays as
            // the XML sets it.
            layout.getLayoutParams().width = itemLayoutParams.width;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Can be RecyclerView.NO_POSITION (-1) while an adapter update is pending; the value
            // is passed to the listener as is.
            int position = getAdapterPosition();
            final HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Engagement", "MP - Trending Stories - Story Click");
            map.put("Landing Page", "Stories Reader Page");
            map.put("Page", "Magazine Page");
            // Tracking runs before the listener and runs even when no listener is set.
            AppUtils.trackEngagement(context,map);
            if (listener != null) {
                // The listener receives the adapter's own list, so changes it makes to that list
                // affect what the adapter shows.
                listener.onItemClick(position,items);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder1) {
        // Glide.clear cancels any load still in flight, so a late result cannot land in the view
        // after it is rebound to another article.
        if (holder1 != null) {
            ArticleViewHolder holder = (ArticleViewHolder) holder1;
            if (holder.imageView != null) {
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setImageBitmap(null);
            }
        }
        super.onViewRecycled(holder1);
    }
}
