/*
 * Shows a list of Category models as circular check boxes, with one category selected at a time. A
 * preselected id given at construction checks the matching row until the first click. Each click
 * resets every model's flag, marks the clicked one and reports the choice to the listener, if one
 * is set, with an engagement event unless it is the All entry. The whole list is then redrawn from
 * the model flags.
 */
package app.evrivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.CircleCheckBox;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private List categories;
    private Context context;
    private CategorySelectListener listener;
    /**
     * Compared case-insensitively to each category id while binding, so it must not be null; it is
     * emptied on the first click.
     */
    private String selectedCategoryId;
    private String landingPage;

    public CategoryAdapter(List categories, CategorySelectListener listener, String selectedCategoryId, Context context, String landingPage) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
        this.selectedCategoryId = selectedCategoryId;
        this.landingPage = landingPage;
    }

    private void clearSelection() {
        // Resets the flag on every model, including rows not currently on screen.
        for (Object m : categories) {
            ((Category) m).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores the type.
        return position;
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {
        holder.checkBox.setText(((Category) categories.get(position)).getName());
        final Category category = (Category) categories.get(position);
        // Rows matching the preselected id are forced checked and their model flag is set, so
        // clearSelection later sees the same state; other rows mirror their stored flag.
        if (selectedCategoryId.equalsIgnoreCase(category.getCategory_id())) {
            holder.checkBox.setChecked(true);
            category.setSelected(true);
        } else {
            holder.checkBox.setChecked(category.isSelected());
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the preselected id stops it from forcing its row checked on the rebind
                // that follows.
                selectedCategoryId = "";
                clearSelection();
                category.setSelected(true);
                if (listener != null) {

                    // The All entry reports an empty id and sends no engagement event.
                    if (category.getCategory_id().equalsIgnoreCase("All")) {
                        listener.onCategorySelected("");
                    } else {
                        HashMap<String, String> filterClickMap = new HashMap<>();
                        filterClickMap.put("OS", "Android");
                        filterClickMap.put("Engagement", "SRZ - Filter - Category - " + category.getName());
                        filterClickMap.put("Landing Page", landingPage);
                        filterClickMap.put("Page", "SRZ Page");
                        AppUtils.trackEngagement(context, filterClickMap);
                        listener.onCategorySelected(category.getCategory_id());


                    }
                }
                // Rebinds every row so only the clicked category stays checked; this also runs
                // when no listener is set.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.srz_cat_adapter, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        bindCategory(holder, position);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CircleCheckBox checkBox;
        TextView nameView;
        ImageView checkMark;
        RelativeLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            checkBox = (CircleCheckBox) itemView.findViewById(R.id.chbx);
            nameView = itemView.findViewById(R.id.txt_search_filter_lang);
            checkMark = itemView.findViewById(R.id.img_search_filter_check_mark);
            container = itemView.findViewById(R.id.relative_layout);
        }
    }

    public interface CategorySelectListener {
        void onCategorySelected(String selectedCategoryId);
    }
}
