/*
 * Shows the wrapped adapter's items followed by one extra row holding a centered ProgressBar, so
 * the count is always the wrapped count plus one. For every position before the last, view type,
 * holder creation and binding are handed to the wrapped adapter. The last position gets a reserved
 * footer type. An observer registered in the constructor turns each change, insertion and removal
 * in the wrapped adapter into notifyDataSetChanged on this adapter.
 */
package adapters;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list adapter and adds one row after its items: a spinner that shows while the next page
 * loads. Changes of the wrapped adapter are passed on as a full refresh.
 */
public class FooterLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Integer.MIN_VALUE is the footer's reserved view type, so the wrapped adapter must not use
     * that value for its own rows.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;

    @SuppressWarnings("unchecked")
    public FooterLoadingAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> wrapped) {
        // An unchecked cast that lets the wrapped adapter receive holders typed as plain
        // ViewHolder. It holds because every non-footer holder passed back to it is one that it
        // created.
        this.wrapped = (RecyclerView.Adapter<RecyclerView.ViewHolder>) wrapped;
        // Each event becomes a full refresh, so the range details are dropped and the wrapped
        // list's item animations are not played.
        this.wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the wrapped count. With 10 items, positions 0 to 9 go to the wrapped
        // adapter and position 10 is the footer.
        return position == wrapped.getItemCount() ? TYPE_FOOTER : wrapped.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return wrapped.onCreateViewHolder(parent, viewType);
        }
        FrameLayout footer = new FrameLayout(parent.getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // An anonymous subclass, because ViewHolder is abstract and the footer needs no fields of
        // its own.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer position is skipped, since its spinner has nothing to bind.
        if (position < wrapped.getItemCount()) {
            wrapped.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty wrapped adapter still gives one row: the spinner.
        return wrapped.getItemCount() + 1;
    }
}
