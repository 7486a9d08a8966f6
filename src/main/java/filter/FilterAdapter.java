/*
 * Lists place-type chips in a RecyclerView and marks one as selected. A tap moves the mark to the
 * tapped row, redraws the old and new rows, and passes the tapped type's text to the listener. The
 * geo data and landing page given to the constructor are not kept.
 */
package filter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.geofencing.mylocation.GeoModel;

import java.util.List;

import app.evrivo.OnFilterSelectedListener;

/**
 * The Smart Reading Zone's row of place types (library, cafe ...) above the map. A tap marks the
 * type and hands it to the listener, which shows only the places of that type.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final Context context;
    private final List<String> categories;
    private final OnFilterSelectedListener listener;
    /**
     * Stays NO_POSITION until the first tap, so at first no chip is marked.
     */
    private int selected = RecyclerView.NO_POSITION;

    public FilterAdapter(Context context, List<String> categories, List<GeoModel.data> geoData,
                         OnFilterSelectedListener listener, String landingPage) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(context);
        // The value is 8 dp in pixels. At density 2 it is 16 px, which gives 16 px top and bottom
        // padding and 32 px left and right.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        chip.setPadding(padding * 2, padding, padding * 2, padding);
        return new ViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String type = categories.get(position);
        holder.chip.setText(type);
        boolean isSelected = position == selected;
        // The selected chip is dark with white text; the others are light grey with dark text.
        holder.chip.setBackgroundColor(isSelected ? Color.rgb(0x21, 0x21, 0x21) : Color.rgb(0xEE, 0xEE, 0xEE));
        holder.chip.setTextColor(isSelected ? Color.WHITE : Color.rgb(0x21, 0x21, 0x21));
        holder.chip.setOnClickListener(v -> {
            int previous = selected;
            // The position is read at tap time rather than at bind time, so it stays correct if
            // rows have moved since binding.
            selected = holder.getBindingAdapterPosition();
            // Both the old and the new row are redrawn so that only one chip stays marked. Tapping
            // the marked chip again just redraws that chip.
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
            notifyItemChanged(selected);
            listener.onSelected(type);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView chip;

        ViewHolder(TextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
