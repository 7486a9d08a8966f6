/*
 * Builds each card in code as a vertical LinearLayout holding a center-cropped image and a title
 * of at most three lines. The picture is loaded with Glide. A tap starts ArticleActivity with the
 * whole article list, the tapped position and the list's heading. The constructor's context serves
 * both Glide and the launch. From an Activity the story opens for a result with request code 600;
 * from any other context it opens as a new task. refreshItems only rebinds the cards from the list
 * given at construction.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.models.Articles;

import java.util.ArrayList;

/**
 * Story cards under a story in the reader ("More Stories From" the same magazine, "Related Stories"):
 * each card shows the story's picture and title, and a tap opens the story in ArticleActivity with the
 * whole list, as the reader's own story lists do.
 */
public class ArticleCardAdapter extends RecyclerView.Adapter<ArticleCardAdapter.CardHolder> {

    private final Context context;
    /**
     * Held by reference and sent whole in the intent, so ArticleActivity receives every story of
     * this list, not only the tapped one.
     */
    private final ArrayList<Articles> articles;
    /** The list's heading; it goes with the opened story as its "isFrom". */
    private final String title;

    public ArticleCardAdapter(Context context, ArrayList<Articles> articles, String title,
                              ArticleCardListener.ItemsChangeListener listener) {
        this.context = context;
        this.articles = articles;
        this.title = title;
    }

    /** Redraws every card, after the magazine was added to (or removed from) the favourites. */
    public void refreshItems(boolean added) {
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 6 dp of padding on each side, converted for the screen density; at a density of 3.0 that
        // is 18 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                parent.getResources().getDisplayMetrics());
        card.setPadding(padding, padding, padding, padding);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With adjustViewBounds and a wrap-content height, the image's height follows the
        // picture's aspect ratio at the card's full width.
        image.setAdjustViewBounds(true);
        card.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(parent.getContext());
        titleView.setMaxLines(3);
        card.addView(titleView);
        return new CardHolder(card, image, titleView);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Articles article = articles.get(position);
        holder.titleView.setText(article.getTitle());
        // The thumbnail is preferred; a null or empty thumbnail falls back to the cover image.
        String picture = article.getThumb() != null && !article.getThumb().isEmpty() ? article.getThumb()
                : article.getCoverImage();
        // The load is tied to the context given to the constructor, not to the row's view.
        Glide.with(context).load(picture).into(holder.image);
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ArticleActivity.class);
            intent.putExtra("articlemodel", articles);
            // Read at tap time, so the index matches the current list even after changes since
            // binding. It indexes the articles list sent in the same intent.
            intent.putExtra("position", holder.getAdapterPosition());
            intent.putExtra("from", "articles");
            // The heading is sent trimmed of surrounding spaces.
            intent.putExtra("isFrom", title.trim());
            // startActivityForResult needs an Activity. From any other context the story starts in
            // a new task, since Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
            // from outside an Activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 600);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView titleView;

        CardHolder(LinearLayout card, ImageView image, TextView titleView) {
            super(card);
            this.image = image;
            this.titleView = titleView;
        }
    }
}
