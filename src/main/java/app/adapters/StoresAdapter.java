/*
 * Presents a single-choice list of Stores rows, using the same row layout as the language list,
 * and highlights the row whose store id matches selectedStoreId. A tap logs a country-filter
 * engagement event and reports the store id, position and name to the StoreSelectListener. It
 * leaves selectedStoreId and the row marks unchanged, so the highlight moves only when the caller
 * passes a new selection to updateStores.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.utils.AppUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class StoresAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList stores;
    private int initialPosition, selectedPosition;
    private String selectedStoreId;
    private StoreSelectListener listener;

    /**
     * Holds the store id of the last bound matching row or tapped row. It starts as this fixed
     * filter string and is only sent out through the listener.
     */
    private String filterValue = "mag_lang='All'";
    private int defaultPosition = -1, defaultIndex = -1;

    public StoresAdapter(Context context, ArrayList stores, int position, StoreSelectListener listener, String selectedStoreId) {
        this.context = context;
        this.stores = stores;
        this.initialPosition = position;
        this.selectedPosition = position;
        this.listener = listener;
        this.selectedStoreId = selectedStoreId;
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public void bindStoreRow(StoreViewHolder holder, final int position) {

        final Stores store = (Stores) stores.get(position);
        holder.storeName.setText(store.getStore_name());
        // The comparison ignores case and needs a non-null selectedStoreId. Binding the matching
        // row also copies its id into filterValue.
        if (selectedStoreId.equalsIgnoreCase(store.getStore_id())) {
            holder.storeName.setTextColor(ContextCompat.getColor(context, R.color.magColor));
            holder.checkIcon.setImageResource(R.drawable.check_lang_selected);
            filterValue = store.getStore_id();
        } else {
            // Non-selected rows are reset through a text style because holders are reused and may
            // still carry the highlight color.
            holder.storeName.setTextAppearance(R.style.text_style_greyest_black_white);
            holder.checkIcon.setImageResource(R.drawable.check_lang);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Appending an empty string turns a null id into the text "null".
                filterValue = store.getStore_id() + "";

                HashMap<String, String> eventProperties1 = new HashMap<>();
                eventProperties1.put("OS", "Android");
                eventProperties1.put("Landing Page", "Newspaper Page");
                eventProperties1.put("Engagement", "NP - Country Filter - " + store.getStore_name());
                eventProperties1.put("Page", "Newspaper Filter Page");
                AppUtils.trackEngagement(context, eventProperties1);

                // The listener is optional; with none set, the tap only logs the event.
                if (listener != null)
                    listener.onStoreSelected(filterValue, selectedPosition, store.getStore_name());
            }
        });
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.newpaper_language_row, parent, false);
        return new StoreViewHolder(view);
    }

    /**
     * Copies the new items into the list given at construction, so that caller's list changes too.
     * The argument must be a different list object, since clearing first would empty it.
     */
    public void updateStores(String selectedStoreId, ArrayList stores, int position) {
        this.initialPosition = position;
        this.selectedPosition = position;
        this.selectedStoreId = selectedStoreId;
        this.stores.clear();
        this.stores.addAll(stores);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStoreRow((StoreViewHolder) holder, position);
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView storeName;
        ImageView checkIcon;
        LinearLayout container;

        public StoreViewHolder(View itemView) {
            super(itemView);
            storeName = (TextView) itemView.findViewById(R.id.txtLang);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_view);
            container = (LinearLayout) itemView.findViewById(R.id.lay_parent);
        }
    }

    public interface StoreSelectListener {
        void onStoreSelected(String value, int position, String storeName);
    }

}
