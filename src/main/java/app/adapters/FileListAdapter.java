/*
 * Shows files and directories from a shared list of ListItem objects and manages a multi-select
 * mode over them. A long press turns selectionMode on and reports the row to the
 * SelectionListener; after that, plain taps are reported too. Selection lives in each ListItem's
 * isSelected flag. toggleSelection flips one flag and refreshes that row, while selectAll,
 * setAllSelected and clearSelection rewrite every flag and refresh the whole list. deleteSelected
 * removes the selected entries both from disk and from the list the caller passed in.
 */
package app.adapters;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.ListItem;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Set by a long press; until then plain taps are ignored. setAllSelected and clearSelection
     * reset it.
     */
    private boolean selectionMode = false;
    private List items;
    private SelectionListener listener;
    /**
     * The list is kept by reference, so removals in deleteSelected also show in the caller's list.
     */
    public FileListAdapter(Context context, List items, SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemFrame;
        public ImageView iconView;
        public TextView nameView;
        public TextView detailsView;
        public TextView dateView;
        public ImageView removeButton;
        public FileViewHolder(View view) {
            super(view);
            itemFrame = (FrameLayout) view.findViewById(R.id.item_frame);
            iconView = (ImageView) view.findViewById(R.id.item_icon);
            nameView = (TextView) view
                    .findViewById(R.id.item_name);
            detailsView = (TextView) view
                    .findViewById(R.id.item_details);
            dateView = (TextView) view
                    .findViewById(R.id.item_date);
            removeButton = (ImageView) view.findViewById(R.id.mBtnRemove);
        }
    }

    public interface SelectionListener {
        void onItemAction(int position);
    }

    private void fillFileItem(final FileViewHolder holder,
                              ListItem listItem,
                              final int position) {
        // mMagazineName, when present, is shown instead of the file name.
        if (listItem.mMagazineName != null) {
            holder.nameView.setText(listItem.mMagazineName);
        } else {
            holder.nameView.setText(listItem.mName);
        }
        // Only files show a modification time, as month/day/year with a 24-hour clock. Directories
        // get an empty date so a recycled row does not keep an old one.
        if(!listItem.mIsDirectory){

            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String formattedDate = df.format(listItem.mModified);

            holder.dateView.setText(formattedDate);

        } else {
            holder.dateView.setText("");
        }

        // Converts bytes to mebibytes and rounds half up to two decimals: 5,000,000 bytes gives
        // 4.768…, shown as "4.77 mb". 1,572,864 bytes gives "1.5 mb" because the double prints
        // without a trailing zero.
        double size = (double)listItem.mSize / 1024.0 / 1024.0;

        double roundOff = new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).doubleValue();
        holder.detailsView.setText(roundOff + " mb");
        if (listItem.isSelected) {
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }
        holder.itemView.setActivated(listItem.isSelected);
        // The position is captured at bind time. The bulk methods call notifyDataSetChanged, so
        // rows are rebound with current positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    listener.onItemAction(position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click handler does not also
                // fire for it.
                selectionMode = true;
                listener.onItemAction(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearSelection() {
        int len = getItemCount();

        for (int i = 0; i < len; i++) {
            ListItem item = (ListItem) items.get(i);
            item.isSelected = false;
        }
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Deletes children first because File.delete only removes a directory once it is empty. The
     * results of delete are not checked.
     */
    void deleteRecursive(File path) {
        if (path.isDirectory()) {
            for (File child : path.listFiles())
                deleteRecursive(child);
        }

        path.delete();
    }

    public void deleteSelected() {
        // Iterator.remove avoids ConcurrentModificationException while removing during the walk.
        // Each selected path is deleted from disk before its entry leaves the list.
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ListItem item = (ListItem) iterator.next();
            if (item.isSelected) {
                deleteRecursive(new File(item.mPath));
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public int countSelected() {
        int len = getItemCount();
        int count = 0;
        for (int i = 0; i < len; i++) {
            ListItem item = (ListItem) items.get(i);
            if (item.isSelected) {
                count++;
            }
        }
        return count;
    }

    public void bindFileItem(final FileViewHolder holder, final int position) {
        ListItem item = (ListItem) items.get(position);
        fillFileItem(holder, item, position);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                context).inflate(R.layout.item_list_file_dir, parent, false);
        FileViewHolder holder = new FileViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
        bindFileItem(fileViewHolder, position);
    }

    /**
     * Unlike setAllSelected(true), this leaves selectionMode unchanged, so plain taps stay ignored
     * until a long press.
     */
    public void selectAll() {
        int len = getItemCount();

        for (int i = 0; i < len; i++) {
            ListItem item = (ListItem) items.get(i);
            item.isSelected = true;
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        int len = getItemCount();

        for (int i = 0; i < len; i++) {
            ListItem item = (ListItem) items.get(i);
            item.isSelected = selected;
        }
        if (selected) {
            selectionMode = true;
        } else {
            selectionMode = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds only this row and leaves selectionMode unchanged.
     */
    public void toggleSelection(int position) {
        ListItem item = (ListItem) items.get(position);
        if (item.isSelected) {
            item.isSelected = false;
        } else {
            item.isSelected = true;
        }
        notifyItemChanged(position);
    }
}
