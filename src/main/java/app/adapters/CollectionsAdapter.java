/*
 * Binds a list of CollectionsData to rows, tints each row's background by the item's belongsTo
 * value, and forwards taps to the hosting context. The context given to the constructor doubles as
 * the CollectionClickListener. onBindViewHolder delegates to bindCollection, which reads the item
 * at the bound position and captures both for the click callback.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.CollectionsData;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List collections;
    private Context context;
    private CollectionClickListener listener;

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView nameView;
        public CollectionViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txt_colllection_name);
            container = (LinearLayout) view.findViewById(R.id.layout_collections);
        }
    }

    public CollectionsAdapter(List collections, Context _context) {
        this.collections = collections;
        this.context = _context;
        // The cast throws ClassCastException if the context does not implement
        // CollectionClickListener, so the null check in the click handler only matters when the
        // context itself is null.
        listener = (CollectionClickListener)context;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_list, parent, false);
        return new CollectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) viewHolder;
        bindCollection(collectionViewHolder, position);
    }



    public interface CollectionClickListener {
        void onCollectionSelected(CollectionsData collection, int position);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Returning the position makes every row its own view type, so holders are pooled per position
     * rather than shared across rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void bindCollection(final CollectionViewHolder holder, final int position) {
        final CollectionsData data = (CollectionsData) collections.get(position);

        // belongsTo selects the tint, ignoring case: null or empty uses collectionColor, "cat"
        // uses magColor and "lang" uses articleColor. Any other value leaves the background colour
        // as it was. The background must be a GradientDrawable or the cast throws.
        if (data.getBelongsTo() == null || data.getBelongsTo().equalsIgnoreCase("")) {
            ((GradientDrawable) holder.container.getBackground()).setColor(context.getResources().getColor(R.color.collectionColor));
        }else if (data.getBelongsTo() != null && data.getBelongsTo().equalsIgnoreCase("cat")) {
            ((GradientDrawable) holder.container.getBackground()).setColor(context.getResources().getColor(R.color.magColor));
        } else if (data.getBelongsTo() != null && data.getBelongsTo().equalsIgnoreCase("lang")) {
            ((GradientDrawable) holder.container.getBackground()).setColor(context.getResources().getColor(R.color.articleColor));
        }

        String collectionName = data.getName();
        StringBuilder nameBuilder = new StringBuilder();
        // Upper-cases the first character, so getName must return a string at least one character
        // long for substring(0, 1). The result is parsed as HTML below, so markup or entities in
        // the name are rendered rather than shown literally.
        collectionName = collectionName.substring(0, 1).toUpperCase()+collectionName.substring(1);
        nameBuilder.append(collectionName);

        holder.nameView.setText(Html.fromHtml(nameBuilder.toString()));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectionSelected(data, position);
                }
            }
        });
    }
}
