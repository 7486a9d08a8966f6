/*
 * Lists the collections currently chosen, each with a close icon, and reports a tap on a row to
 * the RemoveCollectionListener given to the constructor. The item whose isFirst is true is fixed:
 * its close icon is hidden and taps on it are not reported, so only the other entries can be
 * removed through the listener.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.CollectionsData;

import java.util.List;

public class SelectedCollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List collections;
    private Context context;
    /**
     * May be null; the click handler checks it before calling.
     */
    private RemoveCollectionListener listener;

    public class SelectedCollectionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView nameView;
        private ImageView closeButton;

        public SelectedCollectionViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txt_colllection_name);
            container = (LinearLayout) view.findViewById(R.id.layout_selected_collections);
            closeButton = (ImageView) view.findViewById(R.id.img_close);
        }
    }

    public SelectedCollectionsAdapter(List collections, Context _context, RemoveCollectionListener listener) {
        this.collections = collections;
        this.context = _context;
        this.listener = listener;
    }

    @Override
    public SelectedCollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_selected_list, parent, false);
        return new SelectedCollectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectedCollectionViewHolder collectionViewHolder = (SelectedCollectionViewHolder) viewHolder;
        bindCollection(collectionViewHolder, position);
    }

    public interface RemoveCollectionListener {
        /**
         * Receives the tapped item and its bound position. The adapter itself removes nothing from
         * its list.
         */
        void onCollectionRemoved(CollectionsData collection, int position);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public void bindCollection(final SelectedCollectionViewHolder tagViewHolder, final int position) {
        final CollectionsData data = (CollectionsData) collections.get(position);
        // Both branches set the visibility, so a recycled holder does not keep the previous item's
        // state.
        if (data.isFirst()) {
            tagViewHolder.closeButton.setVisibility(View.GONE);
        } else {
            tagViewHolder.closeButton.setVisibility(View.VISIBLE);
        }

        String collectionName = data.getName();


        // A null or empty name clears the text. Otherwise the first letter is
        // upper-cased and the name is parsed as HTML.
        if (collectionName != null && collectionName.length() > 0) {
            StringBuilder nameBuilder = new StringBuilder();
            collectionName = collectionName.substring(0, 1).toUpperCase() + collectionName.substring(1);
            nameBuilder.append(collectionName);
            tagViewHolder.nameView.setText(Html.fromHtml(nameBuilder.toString()));
        } else {
            tagViewHolder.nameView.setText("");
        }


       

        // The whole row, not just the close icon, triggers removal, and it passes the position
        // captured when the row was bound.
        tagViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !data.isFirst()) {
                    listener.onCollectionRemoved(data, position);
                }
            }
        });
    }
}
