/*
 * Binds a list of CollectionsData items into filter-chip rows, each showing a capitalized title,
 * an optional close icon and a tint that marks disabled items. onCreateViewHolder inflates the row
 * and caches its three views in CollectionViewHolder. onBindViewHolder casts the holder and passes
 * it to bindCollection, which styles the row and wires its click to the CollectionSelectListener
 * given at construction. The list is held as passed, so getItemCount follows changes the caller
 * makes, and its elements must be CollectionsData for the cast in bindCollection to succeed.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.CollectionsData;

import androidx.core.content.ContextCompat;

import java.util.List;

public class CollectionsAdapter2 extends RecyclerView.Adapter {

    private List collections;
    private Context context;
    private CollectionSelectListener listener;

    public CollectionsAdapter2(List collections, Context context, CollectionSelectListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Holders are reused, so each call reassigns visibility, background, tints and the click
     * listener, and nothing carries over from the item the holder showed before.
     */
    public void bindCollection(CollectionViewHolder holder, final int position) {
        final CollectionsData collection = (CollectionsData) collections.get(position);
        if(collection.isShowArrow()) {
            holder.closeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.closeIcon.setVisibility(View.GONE);
        }
        String collectionTitle = collection.getDisplayName();
        String name = collection.getName();
        // The display name wins over the name. Whichever is used gets its first character
        // upper-cased, so "travel" becomes "Travel", and is then parsed as HTML, so any entities
        // or tags in it are rendered. If both are null or empty, the text is left as it was.
        if (collectionTitle != null && collectionTitle.length() > 0) {
            String title = collectionTitle.substring(0, 1).toUpperCase() + collectionTitle.substring(1);
            holder.collectionName.setText(Html.fromHtml(title));
        } else if (name != null && name.length() > 0){
            String title = name.substring(0, 1).toUpperCase() + name.substring(1);
            holder.collectionName.setText(Html.fromHtml(title));
        }

        // The background drawable is reset before tinting so each bind starts from the same base.
        holder.container.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.background_filter));
        // Selected colors apply only when the item is disabled and has a non-empty display name.
        // An item titled only through getName always gets the default colors.
        if (!collection.isEnabled() && collectionTitle != null && !TextUtils.isEmpty(collectionTitle)) {
            holder.container.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.filter_selected));
            holder.closeIcon.setImageTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.filter_selected_dark));
            holder.collectionName.setTextColor(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.filter_selected_dark));
        } else {
            holder.container.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.unlimited_filter_bg));
            holder.closeIcon.setImageTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.filter_text));
            holder.collectionName.setTextColor(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.filter_text));
        }
        holder.container.setClickable(true);
        holder.container.setFocusable(true);
        // The listener field is read at click time and may be null. The position passed is the one
        // captured at this bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCollectionSelected(collection, position);
            }
        });

    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unlimited_filter_item, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCollection((CollectionViewHolder) holder, position);
    }

    public interface CollectionSelectListener {
        void onCollectionSelected(CollectionsData collection, int position);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        private TextView collectionName;
        private LinearLayout container;
        private ImageView closeIcon;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            collectionName = (TextView) itemView.findViewById(R.id.txt_colllection_name);
            container = (LinearLayout) itemView.findViewById(R.id.layout_selected_collections);
            closeIcon = (ImageView) itemView.findViewById(R.id.img_close);
        }
    }
}
