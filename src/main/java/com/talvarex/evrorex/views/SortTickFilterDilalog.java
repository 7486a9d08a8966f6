/*
 * A single-choice list dialog: the row whose label equals selectedItem gets a visible tick and
 * blue text, and every other row is plain black. items, title and selectedItem are written to the
 * saved state, so a rebuilt instance still marks the current choice, but the listener is not
 * saved. A tap closes the dialog and passes the index and label to OnSortTickSelectListener. The
 * tick itself never moves, because the adapter's selectedItem is fixed when the adapter is built.
 */
package com.talvarex.evrorex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class SortTickFilterDilalog extends DialogFragment implements AdapterView.OnItemClickListener {

    private OnSortTickSelectListener listener;
    private Context context;
    private ListView listView;
    private String[] items;
    private TextView titleView;
    private String title;
    /**
     * Compared by equals against each label; a value that matches no label leaves every row
     * unticked, and so does null.
     */
    String selectedItem;


    @SuppressLint("ValidFragment")
    public SortTickFilterDilalog(Context context, String[] items, String title, String selectedItem) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.selectedItem = selectedItem;
    }


    public SortTickFilterDilalog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the three values the constructor set when the system rebuilds the dialog
        // through the empty constructor.
        if (savedInstanceState != null) {
            items = savedInstanceState.getStringArray("items");
            title = savedInstanceState.getString("title");
            selectedItem = savedInstanceState.getString("selectedItem");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("items", items);
        outState.putString("title", title);
        outState.putString("selectedItem", selectedItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_sort_list, null, false);
        listView = (ListView) view.findViewById(R.id.listView1);
        titleView = (TextView) view.findViewById(R.id.dialogtitle);
        // Requested before the view becomes the dialog's content, as window features must be.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView.setText(title);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter keeps its own selectedItem field, so reassigning this one later does not
        // change which row the adapter ticks.
        listView.setAdapter(new SortTickFilterAdapter(context, items, selectedItem));
        listView.setOnItemClickListener(this);
    }

    public void setOnSortTickSelectListener(OnSortTickSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            // items[position] matches the tapped row because the adapter lays out the array one
            // label per row, in order.
            listener.onSortTickSelected(position, items[position]);
        }
    }

    public interface OnSortTickSelectListener {
        void onSortTickSelected(int position, String item);
    }

    public class SortTickFilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;
        /**
         * Runs before the constructor body, so getActivity() must already return the host; the
         * context argument is not used.
         */
        private Context activityContext = getActivity();
        private AbsListView.LayoutParams layoutParams;
        private int itemWidth;
        String selectedItem;

        public SortTickFilterAdapter(Context context, String[] items, String selectedItem) {
            this.inflater = LayoutInflater.from(activityContext);
            this.items = items;
            itemWidth = (int) AppUtils.getScreenSize(activityContext).x;
            layoutParams = new AbsListView.LayoutParams(itemWidth, (int) AppUtils.scaleToDensity(60f, activityContext));
            this.selectedItem = selectedItem;
        }


        @Override
        public int getCount() {
            return items.length;
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortTickViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_sort_list_item, null);
                holder = new SortTickViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.sortfilterItemTxtView);
                holder.tickImage = (ImageView) convertView.findViewById(R.id.selected_tick);
                convertView.setTag(holder);
            } else {
                holder = (SortTickViewHolder) convertView.getTag();
            }
            // Both outcomes set visibility and colour because recycled rows keep the last row's
            // state. Example: with items {A, B} and selectedItem B, row 1 is ticked and blue and
            // row 0 is plain.
            if (items[position].equals(selectedItem)) {
                holder.tickImage.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(getResources().getColor(R.color.new_blue));
            } else {
                holder.tickImage.setVisibility(View.GONE);
                holder.titleView.setTextColor(getResources().getColor(R.color.black));
            }

            holder.titleView.setText(items[position]);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class SortTickViewHolder {
            private TextView titleView;
            private ImageView tickImage;
        }
    }

}
